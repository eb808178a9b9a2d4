/*
 * Builds a level from an 80 by 45 rectangle, four alternating pieces and two 6 by 8 block groups
 * placed side by side at x = 60 and x = 20, then drives it with two phase-trigger slots after
 * setting an initial phase of -0.5.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class ZigzagPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  ZigzagPatternLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, -1);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    // The outline points match the 80 by 45 rectangle of BoxPatternLevel, but the scene style and
    // the pieces differ.
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_ZIGZAG, levelNumber, this.owner.getLevelCount(), this.name, this.title, 100.0F);
    scene.addPoint(0.0F, 0.0F);
    scene.addPoint(80.0F, 0.0F);
    scene.addPoint(80.0F, 45.0F);
    scene.addPoint(0.0F, 45.0F);
    scene.addPiece(100.0F, true);
    scene.addPiece(10.0F, false);
    scene.addPiece(100.0F, true);
    scene.addPiece(10.0F, false);
    scene.resetHalfWidth();
    scene.setStartPosition(40.0F, 30.0F);
    BlockModel blockModel = new BlockModel(this.owner.game, false);
    BlockModel blockModel2 = new BlockModel(this.owner.game, true);
    GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
    BlockGroup blockGroup1 = new BlockGroup(scene, 6, 8, 100372, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    blockGroup1.setModels(blockModel, blockModel2, mesh);
    blockGroup1.setBasePosition(60.0F, 10.0F);
    scene.addBlockGroup(blockGroup1);
    BlockGroup blockGroup2 = new BlockGroup(scene, 6, 8, 140674, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    // Each group gets its own BlockModel built with true, while both share blockModel and mesh.
    blockGroup2.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
    blockGroup2.setBasePosition(20.0F, 10.0F);
    scene.addBlockGroup(blockGroup2);
    scene.setStartPosition(15.0F, 30.0F);
    scene.setInitialPhase(-0.5F);
    // As in ChainPatternLevel, slot 0 names slot 1 and slot 1 names itself; only slot 0 is given
    // an ease-in, and slot 0 is the one auto-started.
    scene.setPhaseTrigger(0, 0.05F, 5.0F, 1);
    scene.setPhaseTrigger(1, 0.05F, 5.0F, 1);
    scene.setTriggerEaseIn(0, 4.0F, false);
    scene.setTriggerAutoStart(0);
    scene.addPowerupType(1);
    scene.addPowerupType(3);
    scene.addPowerupType(2);
    scene.addPowerupType(7);
    return scene;
  }
}
