/*
 * Builds one level scene: an 80 by 45 rectangular outline, a single 16 by 4 block group with base
 * position (40, 38) close to the y = 45 edge, three power-up types and a spawn interval of 15. The
 * registry passed in supplies the game, theme and level count that each build call needs.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class BoxPatternLevel extends LevelFactory
{
  /**
   * LevelFactory keeps its registry private, so the subclass stores it again to reach game, theme
   * and getLevelCount.
   */
  private LevelRegistry owner;

  BoxPatternLevel(LevelRegistry registry, String name, String title)
  {
    // -1 here, as in every level in this package that never calls setupSaucer.
    super(registry, name, title, -1);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_CHAIN, levelNumber, this.owner.getLevelCount(), this.name, this.title, 80.0F);
    scene.addPoint(0.0F, 0.0F);
    scene.addPoint(80.0F, 0.0F);
    scene.addPoint(80.0F, 45.0F);
    scene.addPoint(0.0F, 45.0F);
    scene.resetHalfWidth();
    scene.setStartPosition(40.0F, 30.0F);
    BlockModel blockModel = new BlockModel(this.owner.game, false);
    GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
    BlockGroup blockGroup = new BlockGroup(scene, 16, 4, 4567532, 0.4F, 0.5F, LevelRegistry.blockTypes, 768, 17);
    blockGroup.setModels(blockModel, null, mesh);
    blockGroup.setBasePosition(40.0F, 38.0F);
    scene.addBlockGroup(blockGroup);
    scene.setStartPosition(20.0F, 20.0F);
    scene.addPowerupType(1);
    scene.addPowerupType(3);
    scene.addPowerupType(5);
    scene.setSpawnInterval(15);
    return scene;
  }
}
