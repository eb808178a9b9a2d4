/*
 * Builds a level from a 60 by 60 square centred on the origin with circular bounds of 110, around
 * which six block groups share base (0, 0). They come in pairs, each an 8 by 8 group offset to (0,
 * -80) and a frozen 8 by 1 row offset to (0, -31); the first pair has no setSpin call and the
 * others get 90 and 270, so no pair is turned 180 degrees.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SpinnerPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  SpinnerPatternLevel(LevelRegistry registry, String name, String title) {
		// 20 matches the third argument of setupSaucer below.
		super(registry, name, title, 20);
		this.owner = registry;
	}
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_SPINNER, levelNumber, this.owner.getLevelCount(), this.name, this.title, 500.0F);
    scene.addPoint(-30.0F, -30.0F);
    scene.addPoint(-30.0F, 30.0F);
    scene.addPoint(30.0F, 30.0F);
    scene.addPoint(30.0F, -30.0F);
    scene.setCircleBounds(110.0F);
    scene.resetHalfWidth();
    scene.setStartPosition(0.0F, 0.0F);
    BlockModel blockModel = new BlockModel(this.owner.game, false);
    GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
    BlockGroup blockGroup1 = new BlockGroup(scene, 8, 8, 1974, 0.4F, 3.5F, LevelRegistry.blockTypes, 512, 17);
    blockGroup1.setModels(blockModel, null, mesh);
    blockGroup1.setOffset(0.0F, -80.0F);
    blockGroup1.setBasePosition(0.0F, 0.0F);
    scene.addBlockGroup(blockGroup1);
    // Each frozen row gets its own BlockModel built with true, while all six groups share
    // blockModel and mesh.
    BlockModel blockModel2 = new BlockModel(this.owner.game, true);
    // The 8 by 1 rows pass 1 and 1 as the last two arguments where the 8 by 8 groups pass 512 and
    // 17.
    BlockGroup blockGroup2 = new BlockGroup(scene, 8, 1, 1974, 0.5F, 4.5F, LevelRegistry.blockTypes, 1, 1);
    blockGroup2.setModels(blockModel, blockModel2, mesh);
    // (0, -31) lies just past the square's edge at y = -30, given base (0, 0).
    blockGroup2.setOffset(0.0F, -31.0F);
    blockGroup2.setBasePosition(0.0F, 0.0F);
    // Only the three 8 by 1 rows are frozen; the 8 by 8 groups are not.
    blockGroup2.freeze();
    scene.addBlockGroup(blockGroup2);
    BlockGroup blockGroup3 = new BlockGroup(scene, 8, 8, 1974, 0.4F, 3.5F, LevelRegistry.blockTypes, 512, 17);
    blockGroup3.setModels(blockModel, null, mesh);
    blockGroup3.setOffset(0.0F, -80.0F);
    blockGroup3.setBasePosition(0.0F, 0.0F);
    blockGroup3.setSpin(90.0F);
    scene.addBlockGroup(blockGroup3);
    BlockModel blockModel3 = new BlockModel(this.owner.game, true);
    BlockGroup blockGroup4 = new BlockGroup(scene, 8, 1, 1974, 0.5F, 4.5F, LevelRegistry.blockTypes, 1, 1);
    blockGroup4.setModels(blockModel, blockModel3, mesh);
    blockGroup4.setOffset(0.0F, -31.0F);
    blockGroup4.setBasePosition(0.0F, 0.0F);
    blockGroup4.setSpin(90.0F);
    blockGroup4.freeze();
    scene.addBlockGroup(blockGroup4);
    BlockGroup blockGroup5 = new BlockGroup(scene, 8, 8, 1974, 0.4F, 3.5F, LevelRegistry.blockTypes, 512, 17);
    blockGroup5.setModels(blockModel, null, mesh);
    blockGroup5.setOffset(0.0F, -80.0F);
    blockGroup5.setBasePosition(0.0F, 0.0F);
    blockGroup5.setSpin(270.0F);
    scene.addBlockGroup(blockGroup5);
    BlockModel blockModel4 = new BlockModel(this.owner.game, true);
    // blockGroup5 is reused for the sixth group once the fifth has been added to the scene.
    blockGroup5 = new BlockGroup(scene, 8, 1, 1974, 0.5F, 4.5F, LevelRegistry.blockTypes, 1, 1);
    blockGroup5.setModels(blockModel, blockModel4, mesh);
    blockGroup5.setOffset(0.0F, -31.0F);
    blockGroup5.setBasePosition(0.0F, 0.0F);
    blockGroup5.setSpin(270.0F);
    blockGroup5.freeze();
    scene.addBlockGroup(blockGroup5);
    // The saucer is set up after all six groups, and the start position is set again after that.
    scene.setupSaucer(0.0F, -45.0F, 20, 180.0F);
    scene.setStartPosition(0.0F, 50.0F);
    scene.addPowerupType(1);
    scene.addPowerupType(4);
    scene.addPowerupType(3);
    scene.addPowerupType(5);
    return scene;
  }
}
