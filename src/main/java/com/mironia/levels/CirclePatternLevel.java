/*
 * Builds a level around a 36-point circle of radius 50, then adds four 5 by 16 block groups that
 * share base position (0, 0) and differ only in offset, placing PRIMARY groups on one diagonal and
 * SECONDARY groups on the other. A fifth 18 by 2 group, the only one here with a second
 * BlockModel, uses base (0, 0) with no offset, and a burst and five power-up types finish the
 * scene.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class CirclePatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  CirclePatternLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, -1);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_CIRCLE, levelNumber, this.owner.getLevelCount(), this.name, this.title, 280.0F);
    // Angles run 0 to 350 in steps of 10; the if block is the code after the loop and returns.
    for (int i = 0;; i += 10)
    {
      if (i >= 360)
      {
        scene.addPiece(1.0F, true);
        scene.addPiece(10000.0F, false);
        scene.stop();
        scene.resetHalfWidth();
        scene.setStartPosition(0.0F, 0.0F);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        int[] types = new int[1];
        types[0] = Constants.BLOCK_TYPE_PRIMARY;
        BlockGroup blockGroup = new BlockGroup(scene, 5, 16, 666, 0.7F, 1.0F, types, 16, 34);
        blockGroup.setModels(blockModel, null, mesh);
        // Offsets (12, -13.2) and (-12, 13.2) are mirror images through the shared base (0, 0).
        blockGroup.setOffset(12.0F, -13.200001F);
        blockGroup.setBasePosition(0.0F, 0.0F);
        scene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(scene, 5, 16, 666, 0.7F, 1.0F, types, 16, 0);
        blockGroup.setModels(blockModel, null, mesh);
        blockGroup.setOffset(-12.0F, 13.200001F);
        blockGroup.setBasePosition(0.0F, 0.0F);
        scene.addBlockGroup(blockGroup);
        // A new array is made rather than overwriting types[0], so the array already handed to the
        // first two groups still holds PRIMARY.
        types = new int[1];
        types[0] = Constants.BLOCK_TYPE_SECONDARY;
        blockGroup = new BlockGroup(scene, 5, 16, 666, 0.7F, 0.9F, types, 16, 32);
        blockGroup.setModels(blockModel, null, mesh);
        blockGroup.setOffset(-12.0F, -13.200001F);
        blockGroup.setBasePosition(0.0F, 0.0F);
        scene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(scene, 5, 16, 666, 0.7F, 0.9F, types, 16, 2);
        blockGroup.setModels(blockModel, null, mesh);
        blockGroup.setOffset(12.0F, 13.200001F);
        blockGroup.setBasePosition(0.0F, 0.0F);
        scene.addBlockGroup(blockGroup);
        BlockModel blockModel2 = new BlockModel(this.owner.game, true);
        BlockGroup blockGroup2 = new BlockGroup(scene, 18, 2, 666, 0.7F, 0.9F, types, 25, 2);
        blockGroup2.setModels(blockModel, blockModel2, mesh);
        blockGroup2.setBasePosition(0.0F, 0.0F);
        scene.addBlockGroup(blockGroup2);
        scene.setStartPosition(0.0F, 30.0F);
        scene.addBurst(0.45F, 60.0F, 3.0F, Constants.BURST_KIND);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        return scene;
      }
      // 0.017453292 converts degrees to radians. With x from sin and y from cos of 360 - i, i = 0
      // gives (0, 50) and i = 90 gives (-50, 0).
      scene.addPoint((float)Math.sin((360 - i) * 0.017453292F) * 50.0F, (float)Math.cos((360 - i) * 0.017453292F) * 50.0F);
    }
  }
}
