package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Single 80x45 room with one 16x4 group near the top edge. It has no arcs and no scheduled
 * scrolls.
 */
final class BoxPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  BoxPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    // Passes -1 where other levels pass 20 or 100.
    super(paramLevelRegistry, paramString1, paramString2, -1);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_CHAIN, paramInt, this.owner.getLevelCount(), this.name, this.title, 80.0F);
    localLevelScene.addPoint(0.0F, 0.0F);
    localLevelScene.addPoint(80.0F, 0.0F);
    localLevelScene.addPoint(80.0F, 45.0F);
    localLevelScene.addPoint(0.0F, 45.0F);
    localLevelScene.resetHalfWidth();
    localLevelScene.setStartPosition(40.0F, 30.0F);
    BlockModel localBlockModel = new BlockModel(this.owner.game, false);
    GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
    BlockGroup localBlockGroup = new BlockGroup(localLevelScene, 16, 4, 4567532, 0.4F, 0.5F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup.setModels(localBlockModel, null, localGridMesh);
    localBlockGroup.setBasePosition(40.0F, 38.0F);
    localLevelScene.addBlockGroup(localBlockGroup);
    localLevelScene.setStartPosition(20.0F, 20.0F);
    localLevelScene.addPowerupType(1);
    localLevelScene.addPowerupType(3);
    localLevelScene.addPowerupType(5);
    // Of the levels here, only this one and RingPatternLevel set fuel, both to 15.
    localLevelScene.setSpawnInterval(15);
    return localLevelScene;
  }
}
