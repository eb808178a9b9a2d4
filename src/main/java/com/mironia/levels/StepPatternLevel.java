package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Room 80 by 60 whose lower-right corner is cut by a diagonal from (40, 0) to (60, 20).
 */
final class StepPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  StepPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, -1);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_STEP, paramInt, this.owner.getLevelCount(), this.name, this.title, 60.0F);
    localLevelScene.addPoint(0.0F, 0.0F);
    localLevelScene.addPoint(40.0F, 0.0F);
    localLevelScene.addPoint(60.0F, 20.0F);
    localLevelScene.addPoint(80.0F, 20.0F);
    localLevelScene.addPoint(80.0F, 60.0F);
    localLevelScene.addPoint(0.0F, 60.0F);
    localLevelScene.resetHalfWidth();
    // (40, 30) is the middle of the 80 by 60 bounding box.
    localLevelScene.setStartPosition(40.0F, 30.0F);
    BlockModel localBlockModel = new BlockModel(this.owner.game, false);
    GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
    BlockGroup localBlockGroup = new BlockGroup(localLevelScene, 8, 8, 1914369, 0.4F, 0.5F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup.setModels(localBlockModel, null, localGridMesh);
    localBlockGroup.setBasePosition(20.0F, 10.0F);
    localLevelScene.addBlockGroup(localBlockGroup);
    // The scroll target lies in the right part, above the step at y 20.
    localLevelScene.setStartPosition(70.0F, 40.0F);
    localLevelScene.addPowerupType(1);
    localLevelScene.addPowerupType(3);
    localLevelScene.addPowerupType(5);
    return localLevelScene;
  }
}
