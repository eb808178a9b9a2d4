/*
 * Builds a level inside a 70 by 200 rectangle with four 6x10 block groups at (50, 150), (20, 120),
 * (20, 10) and (50, 10). Only group0 starts active, and the others begin deactivated at scale 0.1.
 * Clearing one group leads on to the next through numbered triggers. Unlike the arrow level, it
 * sets no phase triggers.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class CommandLevel extends LevelFactory
{
  private LevelRegistry registry;

  CommandLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, 20);
    this.registry = registry;
  }

  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene level = new LevelScene(this.registry.game, renderer, Constants.levelStyle, levelNumber, this.registry.getLevelCount(), this.name, this.title, 430.0F);

    level.addPoint(0.0F, 0.0F);
    level.addPoint(70.0F, 0.0F);
    level.addPoint(70.0F, 200.0F);
    level.addPoint(0.0F, 200.0F);
    level.addPiece(1.0F, true);
    level.addPiece(10000.0F, false);
    level.stop();
    level.resetHalfWidth();

    level.setStartPosition(45.0F, 32.5F);

    // One model and one mesh are shared by all four groups.
    BlockModel blockModel = new BlockModel(this.registry.game, false);
    GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);

    BlockGroup group0 = new BlockGroup(level, 6, 10, 2009, 0.5F, 1.5F, LevelRegistry.blockTypes, 768, 17);
    group0.setModels(blockModel, null, mesh);
    group0.setBasePosition(50.0F, 150.0F);
    // Trigger 2 is set up below as a toggle of group 1 that names 5 next. Trigger 5 is a message
    // that names 8, and trigger 8 pulses group 1. Groups 1 and 2 repeat this pattern with 3, 6, 9
    // and 4, 7, 10.
    group0.setClearTrigger(2);
    level.addBlockGroup(group0);

    BlockGroup group1 = new BlockGroup(level, 6, 10, 2009, 0.5F, 1.5F, LevelRegistry.blockTypes, 768, 17);
    group1.setModels(blockModel, null, mesh);
    group1.setBasePosition(20.0F, 120.0F);
    group1.deactivate();
    group1.setScale(0.1F);
    group1.setClearTrigger(3);
    level.addBlockGroup(group1);

    BlockGroup group2 = new BlockGroup(level, 6, 10, 2009, 0.5F, 1.5F, LevelRegistry.blockTypes, 768, 17);
    group2.setModels(blockModel, null, mesh);
    group2.setBasePosition(20.0F, 10.0F);
    group2.deactivate();
    group2.setScale(0.1F);
    group2.setClearTrigger(4);
    level.addBlockGroup(group2);

    BlockGroup group3 = new BlockGroup(level, 6, 10, 2009, 0.5F, 1.5F, LevelRegistry.blockTypes, 768, 17);
    group3.setModels(blockModel, null, mesh);
    group3.setBasePosition(50.0F, 10.0F);
    group3.deactivate();
    group3.setScale(0.1F);
    // group3 gets no clear trigger, so it does not start another step.
    level.addBlockGroup(group3);

    level.setStartPosition(50.0F, 170.0F);
    level.setupSaucer(50.0F, 190.0F, 20, 0.0F);
    level.setInitialPhase(0.0F);

    level.setToggleTrigger(2, 1, 5);
    level.setToggleTrigger(3, 2, 6);
    level.setToggleTrigger(4, 3, 7);
    // Each message names the pulse trigger for the same group: 5 to 8, 6 to 9 and 7 to 10.
    level.setMessageTrigger(5, "Down left, down left!", 8);
    level.setMessageTrigger(6, "Down, down, down!", 9);
    level.setMessageTrigger(7, "Right, right, right!", 10);
    level.setPulseTrigger(8, 1, 0.9F, 1.0F);
    level.setPulseTrigger(9, 2, 0.9F, 1.0F);
    level.setPulseTrigger(10, 3, 0.9F, 1.0F);
    // The level offers powerup types 1, 4, 3 and 5.
    level.addPowerupType(1);
    level.addPowerupType(4);
    level.addPowerupType(3);
    level.addPowerupType(5);

    return level;
  }
}
