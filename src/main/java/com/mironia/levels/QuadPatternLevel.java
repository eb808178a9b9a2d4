/*
 * Builds a level from a square outline spanning -20 to 100 on both axes, centred on (40, 40),
 * holding four 6 by 8 block groups, each turned a further 90 degrees and each carrying bomb blocks
 * at (1, 3) and (4, 3). A saucer at (-7.5, 60) and five power-up types complete the scene.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class QuadPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  QuadPatternLevel(LevelRegistry registry, String name, String title)
  {
    // 20 matches the third argument of setupSaucer below.
    super(registry, name,title, 20);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_CHAIN, levelNumber, this.owner.getLevelCount(), this.name, this.title, 410.0F);
    scene.addPoint(-20.0F, -20.0F);
    scene.addPoint(100.0F, -20.0F);
    scene.addPoint(100.0F, 100.0F);
    scene.addPoint(-20.0F, 100.0F);
    // Marks the outline closed, as CirclePatternLevel does.
    scene.stop();
    scene.resetHalfWidth();
    scene.setStartPosition(40.0F, 40.0F);
    BlockModel blockModel = new BlockModel(this.owner.game, false);
    BlockModel blockModel2 = new BlockModel(this.owner.game, true);
    GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
    // blockGroup1 takes the shared blockModel2; the other three groups each get their own
    // BlockModel built with true.
    BlockGroup blockGroup1 = new BlockGroup(scene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    blockGroup1.setModels(blockModel, blockModel2, mesh);
    blockGroup1.setBasePosition(20.0F, 12.0F);
    blockGroup1.addBombBlock(1, 3);
    blockGroup1.addBombBlock(4, 3);
    scene.addBlockGroup(blockGroup1);
    BlockGroup blockGroup2 = new BlockGroup(scene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    blockGroup2.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
    // Each base is the previous one turned a quarter about (40, 40): (20, 12) is offset (-20,
    // -28), and mapping (x, y) to (-y, x) gives (28, -20), which is (68, 20); repeating gives (60,
    // 68) and (12, 60).
    blockGroup2.setBasePosition(68.0F, 20.0F);
    blockGroup2.setSpin(90.0F);
    blockGroup2.addBombBlock(1, 3);
    blockGroup2.addBombBlock(4, 3);
    scene.addBlockGroup(blockGroup2);
    BlockGroup blockGroup3 = new BlockGroup(scene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    blockGroup3.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
    blockGroup3.setBasePosition(60.0F, 68.0F);
    blockGroup3.setSpin(180.0F);
    blockGroup3.addBombBlock(1, 3);
    blockGroup3.addBombBlock(4, 3);
    scene.addBlockGroup(blockGroup3);
    BlockGroup blockGroup4 = new BlockGroup(scene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    blockGroup4.setModels(blockModel, new BlockModel(this.owner.game, true), mesh);
    blockGroup4.setBasePosition(12.0F, 60.0F);
    blockGroup4.setSpin(270.0F);
    blockGroup4.addBombBlock(1, 3);
    blockGroup4.addBombBlock(4, 3);
    scene.addBlockGroup(blockGroup4);
    // The start position is set a second time after all groups are added, as every level in this
    // package does.
    scene.setStartPosition(25.0F, 30.0F);
    scene.setupSaucer(-7.5F, 60.0F, 20, 90.0F);
    scene.addPowerupType(1);
    scene.addPowerupType(4);
    scene.addPowerupType(3);
    scene.addPowerupType(5);
    scene.addPowerupType(7);
    return scene;
  }
}
