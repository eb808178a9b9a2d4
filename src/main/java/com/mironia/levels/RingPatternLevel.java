/*
 * Builds a level whose outline runs along a 19-point arc of radius 40 from (-40, 0) over (0, 40)
 * to (40, 0), then out and around through (70, 0), (70, 70), (-70, 70) and (-70, 0). Two 6 by 8
 * groups sit either side of the arc, and a saucer waits at (0, 30), inside the arc's top at (0,
 * 40).
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class RingPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  RingPatternLevel(LevelRegistry registry, String name, String title)
  {
    // 100 matches the third argument of setupSaucer below.
    super(registry, name, title, 100);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_SPINNER, levelNumber, this.owner.getLevelCount(), this.name, this.title, 130.0F);
    // i runs from -90 through 90 inclusive in steps of 10, so 19 points; the if block is the code
    // after the loop and returns.
    for (int i = -90;; i += 10)
    {
      if (i > 90)
      {
        scene.addPoint(70.0F, 0.0F);
        scene.addPoint(70.0F, 70.0F);
        scene.addPoint(-70.0F, 70.0F);
        scene.addPoint(-70.0F, 0.0F);
        scene.addPiece(100.0F, true);
        scene.addPiece(120.0F, false);
        scene.resetHalfWidth();
        scene.setStartPosition(0.0F, 0.0F);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        BlockModel blockModel2 = new BlockModel(this.owner.game, true);
        GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup1 = new BlockGroup(scene, 6, 8, 345345345, 0.4F, 1.3F, LevelRegistry.blockTypes, 768, 17);
        blockGroup1.setModels(blockModel, blockModel2, mesh);
        blockGroup1.setBasePosition(-55.0F, 10.0F);
        scene.addBlockGroup(blockGroup1);
        BlockGroup blockGroup2 = new BlockGroup(scene, 6, 8, 345345345, 0.4F, 1.3F, LevelRegistry.blockTypes, 768, 17);
        blockGroup2.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
        // x = 55 and x = -55 put both groups beyond the arc's radius of 40.
        blockGroup2.setBasePosition(55.0F, 10.0F);
        scene.addBlockGroup(blockGroup2);
        scene.setStartPosition(0.0F, 55.0F);
        scene.setInitialPhase(-0.027F);
        scene.setupSaucer(0.0F, 30.0F, 100, 0.0F);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(5);
        scene.setSpawnInterval(15);
        return scene;
      }
      // Here the angle is i itself: i = -90 gives (-40, 0) and i = 0 gives (0, 40).
      scene.addPoint((float)Math.sin(i * 0.017453292F) * 40.0F, (float)Math.cos(i * 0.017453292F) * 40.0F);
    }
  }
}
