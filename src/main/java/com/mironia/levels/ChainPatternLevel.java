package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds a two-lobed room: a 40-wide left band and a right band from x 120 to 160, shifted down by
 * 30, joined by slanted edges.
 */
final class ChainPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  ChainPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, 20);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_CHAIN, paramInt, this.owner.getLevelCount(), this.name, this.title, 250.0F);
    localLevelScene.addPoint(0.0F, 0.0F);
    localLevelScene.addPoint(40.0F, 0.0F);
    localLevelScene.addPoint(120.0F, -30.0F);
    localLevelScene.addPoint(160.0F, -30.0F);
    localLevelScene.addPoint(160.0F, 15.0F);
    localLevelScene.addPoint(120.0F, 15.0F);
    localLevelScene.addPoint(40.0F, 45.0F);
    localLevelScene.addPoint(0.0F, 45.0F);
    // Runs 28 times, so 56 arcs are added, all with 10, alternating true and false.
    for (int i = 0;; i++)
    {
      if (i >= 28)
      {
        localLevelScene.resetHalfWidth();
        // 22.5 is half the 45-unit height of each band.
        localLevelScene.setStartPosition(50.0F, 22.5F);
        BlockModel localBlockModel = new BlockModel(this.owner.game, false);
        GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
        BlockGroup localBlockGroup1 = new BlockGroup(localLevelScene, 8, 8, 1765, 0.4F, 2.5F, LevelRegistry.blockTypes, 512, 17);
        localBlockGroup1.setModels(localBlockModel, null, localGridMesh);
        localBlockGroup1.setBasePosition(20.0F, 10.0F);
        localLevelScene.addBlockGroup(localBlockGroup1);
        BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 8, 8, 1765, 0.4F, 2.5F, LevelRegistry.blockTypes, 512, 17);
        localBlockGroup2.setModels(localBlockModel, null, localGridMesh);
        // Same layout as the first group, shifted by (120, -30), the offset of the right lobe.
        localBlockGroup2.setBasePosition(140.0F, -20.0F);
        localLevelScene.addBlockGroup(localBlockGroup2);
        localLevelScene.setStartPosition(10.0F, 30.0F);
        // Placed at x 170, past the right edge at x 160.
        localLevelScene.setupSaucer(170.0F, -20.0F, 20, 0.0F);
        localLevelScene.setPhaseTrigger(0, 0.08F, 2.0F, 1);
        localLevelScene.setTriggerEaseIn(0, 1.0F, false);
        localLevelScene.setPhaseTrigger(1, 0.08F, 10.0F, 1);
        localLevelScene.setTriggerAutoStart(0);
        localLevelScene.addPowerupType(1);
        localLevelScene.addPowerupType(4);
        localLevelScene.addPowerupType(3);
        localLevelScene.addPowerupType(5);
        localLevelScene.addPowerupType(7);
        return localLevelScene;
      }
      localLevelScene.addPiece(10.0F, true);
      localLevelScene.addPiece(10.0F, false);
    }
  }
}
