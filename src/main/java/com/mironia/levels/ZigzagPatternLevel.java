package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * 80x45 room with two 6x8 groups mirrored about x 40, the centre's x.
 */
final class ZigzagPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  ZigzagPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, -1);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_ZIGZAG, paramInt, this.owner.getLevelCount(), this.name, this.title, 100.0F);
    localLevelScene.addPoint(0.0F, 0.0F);
    localLevelScene.addPoint(80.0F, 0.0F);
    localLevelScene.addPoint(80.0F, 45.0F);
    localLevelScene.addPoint(0.0F, 45.0F);
    // The arcs alternate 100 with true and 10 with false, twice.
    localLevelScene.addPiece(100.0F, true);
    localLevelScene.addPiece(10.0F, false);
    localLevelScene.addPiece(100.0F, true);
    localLevelScene.addPiece(10.0F, false);
    localLevelScene.resetHalfWidth();
    localLevelScene.setStartPosition(40.0F, 30.0F);
    BlockModel localBlockModel1 = new BlockModel(this.owner.game, false);
    BlockModel localBlockModel2 = new BlockModel(this.owner.game, true);
    GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
    BlockGroup localBlockGroup1 = new BlockGroup(localLevelScene, 6, 8, 100372, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup1.setModels(localBlockModel1, localBlockModel2, localGridMesh);
    localBlockGroup1.setBasePosition(60.0F, 10.0F);
    localLevelScene.addBlockGroup(localBlockGroup1);
    // Its third int differs from the first group's, unlike the paired groups in other levels,
    // which share one value.
    BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 6, 8, 140674, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup2.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
    localBlockGroup2.setBasePosition(20.0F, 10.0F);
    localLevelScene.addBlockGroup(localBlockGroup2);
    localLevelScene.setStartPosition(15.0F, 30.0F);
    localLevelScene.setInitialPhase(-0.5F);
    // Slots 0 and 1 get the same scroll settings. Only slot 0 also gets a slide and is armed.
    localLevelScene.setPhaseTrigger(0, 0.05F, 5.0F, 1);
    localLevelScene.setPhaseTrigger(1, 0.05F, 5.0F, 1);
    localLevelScene.setTriggerEaseIn(0, 4.0F, false);
    localLevelScene.setTriggerAutoStart(0);
    localLevelScene.addPowerupType(1);
    localLevelScene.addPowerupType(3);
    localLevelScene.addPowerupType(2);
    localLevelScene.addPowerupType(7);
    return localLevelScene;
  }
}
