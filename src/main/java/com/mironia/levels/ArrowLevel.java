/*
 * Builds a level inside a 130 by 65 rectangle with four 5x10 block groups placed diagonally from
 * (20, 40) down to (110, 10). Only group0 starts active. The other three begin deactivated at
 * scale 0.1. The trigger numbers link each group to the next one.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class ArrowLevel extends LevelFactory
{
  private LevelRegistry registry;

  ArrowLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, 20);
    this.registry = registry;
  }

  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene level = new LevelScene(this.registry.game, renderer, Constants.levelStyle, levelNumber, this.registry.getLevelCount(), this.name, this.title, 200.0F);

    level.addPoint(0.0F, 0.0F);
    level.addPoint(130.0F, 0.0F);
    level.addPoint(130.0F, 65.0F);
    level.addPoint(0.0F, 65.0F);
    level.addPiece(100.0F, true);
    level.addPiece(100.0F, false);
    level.resetHalfWidth();

    level.setStartPosition(45.0F, 32.5F);

    // One model and one mesh are shared by all four groups.
    BlockModel blockModel = new BlockModel(this.registry.game, false);
    GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);

    BlockGroup group0 = new BlockGroup(level, 5, 10, 2011, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    group0.setModels(blockModel, null, mesh);
    group0.setBasePosition(20.0F, 40.0F);
    // Trigger 2 is set up below as a toggle of group 1 that names 5 next. Trigger 5 is a message
    // that names 8, and trigger 8 pulses group 1. Groups 1 and 2 repeat this pattern with 3, 6, 9
    // and 4, 7, 10.
    group0.setClearTrigger(2);
    level.addBlockGroup(group0);

    BlockGroup group1 = new BlockGroup(level, 5, 10, 2011, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    group1.setModels(blockModel, null, mesh);
    group1.setBasePosition(50.0F, 30.0F);
    group1.deactivate();
    group1.setScale(0.1F);
    group1.setClearTrigger(3);
    level.addBlockGroup(group1);

    BlockGroup group2 = new BlockGroup(level, 5, 10, 2011, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    group2.setModels(blockModel, null, mesh);
    group2.setBasePosition(80.0F, 20.0F);
    group2.deactivate();
    group2.setScale(0.1F);
    group2.setClearTrigger(4);
    level.addBlockGroup(group2);

    BlockGroup group3 = new BlockGroup(level, 5, 10, 2011, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    group3.setModels(blockModel, null, mesh);
    group3.setBasePosition(110.0F, 10.0F);
    group3.deactivate();
    group3.setScale(0.1F);
    // group3 gets no clear trigger, so the chain ends here.
    level.addBlockGroup(group3);

    level.setStartPosition(20.0F, 60.0F);
    level.setInitialPhase(0.0F);
    level.setupSaucer(20.0F, 10.0F, 20, 0.0F);

    // Triggers 0 and 1 name each other as their last argument and use opposite rates, 0.2 and
    // -0.2. Both ease in and out over 10, and trigger 0 is the one auto-started.
    level.setPhaseTrigger(0, 0.2F, 30.0F, 1);
    level.setPhaseTrigger(1, -0.2F, 30.0F, 0);
    level.setTriggerEaseInOut(0, 10.0F, 10.0F);
    level.setTriggerEaseInOut(1, 10.0F, 10.0F);
    level.setTriggerAutoStart(0);
    level.setToggleTrigger(2, 1, 5);
    level.setToggleTrigger(3, 2, 6);
    level.setToggleTrigger(4, 3, 7);
    level.setMessageTrigger(5, "Right, right, right!", 8);
    level.setMessageTrigger(6, "Right, right, right!", 9);
    level.setMessageTrigger(7, "Right, right, right!", 10);
    level.setPulseTrigger(8, 1, 0.9F, 1.0F);
    level.setPulseTrigger(9, 2, 0.9F, 1.0F);
    level.setPulseTrigger(10, 3, 0.9F, 1.0F);
    // The level offers powerup types 1, 4 and 2.
    level.addPowerupType(1);
    level.addPowerupType(4);
    level.addPowerupType(2);

    return level;
  }
}
