/*
 * Builds a level inside a 50 by 120 rectangle with two 1x30 block columns centered at x 25, one
 * based at y 30 and one at y 70. Both use only Constants.fixedBlockType, and both get the same
 * pattern of bomb and solid blocks.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class PillarLevel extends LevelFactory
{
  private LevelRegistry registry;

  PillarLevel(LevelRegistry registry, String name, String title)
  {
    // -1 is passed where the arrow and command levels pass 20.
    super(registry, name, title, -1);
    this.registry = registry;
  }

  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene level = new LevelScene(this.registry.game, renderer, Constants.levelStyle, levelNumber, this.registry.getLevelCount(), this.name, this.title, 170.0F);

    level.addPoint(0.0F, 0.0F);
    level.addPoint(50.0F, 0.0F);
    level.addPoint(50.0F, 120.0F);
    level.addPoint(0.0F, 120.0F);
    level.addPiece(1.0F, true);
    level.addPiece(10000.0F, false);
    level.stop();
    level.resetHalfWidth();
    level.setStartPosition(25.0F, 60.0F);

    BlockModel normalModel = new BlockModel(this.registry.game, false);
    BlockModel fixedModel = new BlockModel(this.registry.game, true);
    GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
    // Both groups take their block types from this single-entry array instead of
    // LevelRegistry.blockTypes.
    int[] fixedTypes = { Constants.fixedBlockType };

    BlockGroup lower = new BlockGroup(level, 1, 30, 42, 0.4F, 4.0F, fixedTypes, 768, 17);
    lower.setModels(normalModel, fixedModel, mesh);
    lower.setBasePosition(25.0F, 30.0F);
    // Bomb blocks sit at positions 4, 14 and 24 and solid blocks at 9 and 19, so the two kinds
    // alternate every five positions along the 30.
    lower.addBombBlock(0, 4);
    lower.addSolidBlock(9);
    lower.addBombBlock(0, 14);
    lower.addSolidBlock(19);
    lower.addBombBlock(0, 24);
    level.addBlockGroup(lower);

    BlockGroup upper = new BlockGroup(level, 1, 30, 42, 0.4F, 4.0F, fixedTypes, 768, 17);
    // Unlike lower, this group gets a new fixed BlockModel instead of sharing fixedModel.
    upper.setModels(normalModel, new BlockModel(this.registry.game, true), mesh);
    upper.setBasePosition(25.0F, 70.0F);
    upper.addBombBlock(0, 4);
    upper.addSolidBlock(9);
    upper.addBombBlock(0, 14);
    upper.addSolidBlock(19);
    upper.addBombBlock(0, 24);
    level.addBlockGroup(upper);

    level.setStartPosition(25.0F, 100.0F);
    level.setInitialPhase(0.0F);
    level.addPowerupType(1);
    level.addPowerupType(4);
    level.addPowerupType(2);
    level.addPowerupType(7);
    // The level offers powerup types 1, 4, 2 and 7 and sets a spawn interval of 10.
    level.setSpawnInterval(10);

    return level;
  }
}
