/*
 * Builds a level from a six-point outline, an 80 by 60 rectangle whose corner at (80, 0) is cut by
 * a slant from (40, 0) to (60, 20), holding one 8 by 8 block group at (20, 10) and three power-up
 * types.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class StepPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  StepPatternLevel(LevelRegistry registry, String name, String title)
  {
    // -1, as in the other levels that never call setupSaucer.
    super(registry, name, title, -1);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_STEP, levelNumber, this.owner.getLevelCount(), this.name, this.title, 60.0F);
    scene.addPoint(0.0F, 0.0F);
    scene.addPoint(40.0F, 0.0F);
    scene.addPoint(60.0F, 20.0F);
    scene.addPoint(80.0F, 20.0F);
    scene.addPoint(80.0F, 60.0F);
    scene.addPoint(0.0F, 60.0F);
    scene.resetHalfWidth();
    scene.setStartPosition(40.0F, 30.0F);
    BlockModel blockModel = new BlockModel(this.owner.game, false);
    GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
    BlockGroup blockGroup = new BlockGroup(scene, 8, 8, 1914369, 0.4F, 0.5F, LevelRegistry.blockTypes, 768, 17);
    blockGroup.setModels(blockModel, null, mesh);
    blockGroup.setBasePosition(20.0F, 10.0F);
    scene.addBlockGroup(blockGroup);
    // This second start position, (70, 40), lies in the part of the outline right of x = 60,
    // between y = 20 and 60.
    scene.setStartPosition(70.0F, 40.0F);
    scene.addPowerupType(1);
    scene.addPowerupType(3);
    scene.addPowerupType(5);
    return scene;
  }
}
