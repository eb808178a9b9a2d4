/*
 * Builds a level whose outline is a 36-point circle of radius 55 around the origin. Three block
 * groups sit inside it: a 20x2 group offset 10 on y, and two 6x8 groups offset 20 on either side
 * of x. Each group gets a pair of turn triggers, and the first trigger of each pair is
 * auto-started.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SpiralLevel extends LevelFactory
{
  private LevelRegistry registry;

  SpiralLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, -1);
    this.registry = registry;
  }

  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene level = new LevelScene(this.registry.game, renderer, Constants.levelStyle, levelNumber, this.registry.getLevelCount(), this.name, this.title, 180.0F);

    for (int i = 0; i < 360; i += 10) {
      // Multiplying by 0.017453292 converts degrees to radians. i = 0 gives (0, 55), and i = 10
      // uses 350 degrees, giving roughly (-9.55, 54.16).
      float angle = (360 - i) * 0.017453292F;
      level.addPoint(55.0F * (float)Math.sin(angle), 55.0F * (float)Math.cos(angle));
    }
    level.addPiece(1.0F, true);
    level.addPiece(10000.0F, false);
    level.stop();
    level.resetHalfWidth();

    level.setStartPosition(0.0F, 0.0F);

    BlockModel normalModel = new BlockModel(this.registry.game, false);
    BlockModel fixedModel = new BlockModel(this.registry.game, true);
    GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);

    // Unlike the other two groups, this one passes 9 instead of 768 as its eighth argument.
    BlockGroup inner = new BlockGroup(level, 20, 2, 765765, 0.5F, 1.0F, LevelRegistry.blockTypes, 9, 17);
    inner.setModels(normalModel, fixedModel, mesh);
    inner.setOffset(0.0F, 10.0F);
    inner.setBasePosition(0.0F, 0.0F);
    level.addBlockGroup(inner);

    BlockGroup middleLeft = new BlockGroup(level, 6, 8, 765765, 0.4F, 2.0F, LevelRegistry.blockTypes, 768, 17);
    // Each side group gets its own new fixed BlockModel instead of sharing fixedModel.
    middleLeft.setModels(normalModel, new BlockModel(this.registry.game, true), mesh);
    middleLeft.setOffset(20.0F, 0.0F);
    middleLeft.setBasePosition(0.0F, 0.0F);
    level.addBlockGroup(middleLeft);

    BlockGroup middleRight = new BlockGroup(level, 6, 8, 765765, 0.4F, 2.0F, LevelRegistry.blockTypes, 768, 17);
    middleRight.setModels(normalModel, new BlockModel(this.registry.game, true), mesh);
    middleRight.setOffset(-20.0F, 0.0F);
    middleRight.setBasePosition(0.0F, 0.0F);
    level.addBlockGroup(middleRight);

    level.setStartPosition(0.0F, 10.0F);
    level.setStepLimit(50.0F);
    level.setInitialPhase(-0.5F);

    for (int pair = 0; pair < 3; pair++) {
      // For pair p, triggers 2p and 2p+1 both act on group p with -10, using 9 and 18. Both name
      // 2p+1 as their last argument, so the odd trigger names itself. Only the even trigger gets
      // the 6 ease-in. For example, pair 1 uses triggers 2 and 3 on group 1.
      level.setTurnTrigger(pair * 2, pair, -10.0F, 9.0F, pair * 2 + 1);
      level.setTriggerEaseIn(pair * 2, 6.0F, false);
      level.setTurnTrigger(pair * 2 + 1, pair, -10.0F, 18.0F, pair * 2 + 1);
      level.setTriggerAutoStart(pair * 2);
    }

    // The level offers powerup types 1, 3, 2, 5 and 7.
    level.addPowerupType(1);
    level.addPowerupType(3);
    level.addPowerupType(2);
    level.addPowerupType(5);
    level.addPowerupType(7);

    return level;
  }
}
