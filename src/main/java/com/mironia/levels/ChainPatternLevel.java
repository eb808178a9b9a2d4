/*
 * Builds a level whose eight-point outline joins a box spanning x 0 to 40 with one spanning x 120
 * to 160 through two slanted edges, then makes 56 addPiece calls of 10 alternating true and false.
 * One 8 by 8 block group sits in each box, a saucer waits at (170, -20) past the right edge, and
 * two phase-trigger slots run from auto-started slot 0.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class ChainPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  ChainPatternLevel(LevelRegistry registry, String name, String title)
  {
    // 20 is the same value later given as the third argument of setupSaucer; levels without a
    // saucer pass -1.
    super(registry, name, title, 20);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_CHAIN, levelNumber, this.owner.getLevelCount(), this.name, this.title, 250.0F);
    scene.addPoint(0.0F, 0.0F);
    scene.addPoint(40.0F, 0.0F);
    scene.addPoint(120.0F, -30.0F);
    scene.addPoint(160.0F, -30.0F);
    scene.addPoint(160.0F, 15.0F);
    scene.addPoint(120.0F, 15.0F);
    scene.addPoint(40.0F, 45.0F);
    scene.addPoint(0.0F, 45.0F);
    // The if block is the code that follows the loop: pieces are added for i = 0 to 27, and at i =
    // 28 setup finishes and returns, so the loop never exits on its own.
    for (int i = 0;; i++)
    {
      if (i >= 28)
      {
        scene.resetHalfWidth();
        scene.setStartPosition(50.0F, 22.5F);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup1 = new BlockGroup(scene, 8, 8, 1765, 0.4F, 2.5F, LevelRegistry.blockTypes, 512, 17);
        blockGroup1.setModels(blockModel, null, mesh);
        blockGroup1.setBasePosition(20.0F, 10.0F);
        scene.addBlockGroup(blockGroup1);
        BlockGroup blockGroup2 = new BlockGroup(scene, 8, 8, 1765, 0.4F, 2.5F, LevelRegistry.blockTypes, 512, 17);
        blockGroup2.setModels(blockModel, null, mesh);
        blockGroup2.setBasePosition(140.0F, -20.0F);
        scene.addBlockGroup(blockGroup2);
        scene.setStartPosition(10.0F, 30.0F);
        scene.setupSaucer(170.0F, -20.0F, 20, 0.0F);
        // As in LadderPatternLevel, the last argument is a slot index: slot 0 names slot 1, and
        // slot 1 names itself.
        scene.setPhaseTrigger(0, 0.08F, 2.0F, 1);
        scene.setTriggerEaseIn(0, 1.0F, false);
        scene.setPhaseTrigger(1, 0.08F, 10.0F, 1);
        scene.setTriggerAutoStart(0);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(5);
        scene.addPowerupType(7);
        return scene;
      }
      scene.addPiece(10.0F, true);
      scene.addPiece(10.0F, false);
    }
  }
}
