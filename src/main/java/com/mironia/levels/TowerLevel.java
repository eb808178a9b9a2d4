/*
 * Builds a level inside a 70 by 80 rectangle with two 1x30 block columns based at x 30 and x 40,
 * both from y 30. It also places a saucer at (35, 0) with 50, sets a spawn interval of 10 and
 * offers five powerup types.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TowerLevel extends LevelFactory
{
  private LevelRegistry registry;

  TowerLevel(LevelRegistry registry, String id, String title)
  {
    // The id parameter is passed as the factory's name, which build reads as this.name.
    super(registry, id, title, 50);
    this.registry = registry;
  }

  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene level = new LevelScene(this.registry.game, renderer, Constants.levelStyle, levelNumber, this.registry.getLevelCount(), this.name, this.title, 120.0F);

    level.addPoint(0.0F, 0.0F);
    level.addPoint(70.0F, 0.0F);
    level.addPoint(70.0F, 80.0F);
    level.addPoint(0.0F, 80.0F);
    level.addPiece(1.0F, true);
    level.addPiece(10000.0F, false);
    level.stop();
    level.resetHalfWidth();

    level.setStartPosition(35.0F, 40.0F);

    // One model and one mesh are shared by both columns, and neither column gets a fixed-block
    // model.
    BlockModel blockModel = new BlockModel(this.registry.game, false);
    GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);

    BlockGroup left = new BlockGroup(level, 1, 30, 12321, 0.4F, 2.0F, LevelRegistry.blockTypes, 768, 17);
    left.setModels(blockModel, null, mesh);
    left.setBasePosition(30.0F, 30.0F);
    level.addBlockGroup(left);

    BlockGroup right = new BlockGroup(level, 1, 30, 12321, 0.4F, 2.0F, LevelRegistry.blockTypes, 768, 17);
    right.setModels(blockModel, null, mesh);
    right.setBasePosition(40.0F, 30.0F);
    level.addBlockGroup(right);

    level.setStartPosition(30.0F, 60.0F);
    level.setInitialPhase(0.0F);
    // The saucer is placed at the rectangle's bottom edge, midway between the two columns.
    level.setupSaucer(35.0F, 0.0F, 50, 0.0F);
    level.setSpawnInterval(10);
    level.addPowerupType(1);
    level.addPowerupType(4);
    level.addPowerupType(3);
    level.addPowerupType(2);
    level.addPowerupType(5);

    return level;
  }
}
