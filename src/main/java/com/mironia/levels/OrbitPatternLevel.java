/*
 * Builds a level around a 36-point circle of radius 40 followed by four alternating pieces, with
 * three block groups: a 5 by 8 group at (0, -20) and two 4 by 8 groups mirrored at (15, 10) and
 * (-15, 10). A single phase trigger in slot 0 is auto-started.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class OrbitPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  OrbitPatternLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, -1);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_SPINNER, levelNumber, this.owner.getLevelCount(), this.name, this.title, 130.0F);
    // Angles step by 10 from 0 to 350, giving 36 points; the if block runs once after that and
    // returns.
    for (int i = 0;; i += 10)
    {
      if (i >= 360)
      {
        scene.addPiece(100.0F, true);
        scene.addPiece(30.0F, false);
        scene.addPiece(100.0F, true);
        scene.addPiece(30.0F, false);
        scene.resetHalfWidth();
        scene.setStartPosition(0.0F, 0.0F);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        BlockModel blockModel2 = new BlockModel(this.owner.game, true);
        GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup1 = new BlockGroup(scene, 5, 8, 2001, 0.9F, 2.0F, LevelRegistry.blockTypes, 800, 17);
        blockGroup1.setModels(blockModel, blockModel2, mesh);
        blockGroup1.setBasePosition(0.0F, -20.0F);
        scene.addBlockGroup(blockGroup1);
        BlockGroup blockGroup2 = new BlockGroup(scene, 4, 8, 2010, 0.4F, 1.0F, LevelRegistry.blockTypes, 800, 17);
        // All three groups share blockModel and mesh, but each gets its own BlockModel built with
        // true.
        blockGroup2.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
        blockGroup2.setBasePosition(15.0F, 10.0F);
        scene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(scene, 4, 8, 2010, 0.4F, 1.0F, LevelRegistry.blockTypes, 800, 17);
        blockGroup3.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
        blockGroup3.setBasePosition(-15.0F, 10.0F);
        scene.addBlockGroup(blockGroup3);
        scene.setStartPosition(0.0F, 0.0F);
        // Unlike slot 0 in ChainPatternLevel, the last argument here is 0, so slot 0 names itself.
        scene.setPhaseTrigger(0, 0.05F, 10.0F, 0);
        scene.setTriggerAutoStart(0);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(2);
        scene.addPowerupType(3);
        scene.addPowerupType(7);
        return scene;
      }
      // Same point order as CirclePatternLevel: i = 0 gives (0, 40) and i = 90 gives (-40, 0).
      scene.addPoint((float)Math.sin((360 - i) * 0.017453292F) * 40.0F, (float)Math.cos((360 - i) * 0.017453292F) * 40.0F);
    }
  }
}
