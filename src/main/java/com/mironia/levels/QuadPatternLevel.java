package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Square room from -20 to 100 on both axes, centred at (40, 40). It holds four copies of one 6x8
 * group turned in 90-degree steps.
 */
final class QuadPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  QuadPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1,paramString2, 20);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_CHAIN, paramInt, this.owner.getLevelCount(), this.name, this.title, 410.0F);
    localLevelScene.addPoint(-20.0F, -20.0F);
    localLevelScene.addPoint(100.0F, -20.0F);
    localLevelScene.addPoint(100.0F, 100.0F);
    localLevelScene.addPoint(-20.0F, 100.0F);
    // Marks the outline closed before closePath, as CirclePatternLevel does.
    localLevelScene.stop();
    localLevelScene.resetHalfWidth();
    localLevelScene.setStartPosition(40.0F, 40.0F);
    BlockModel localBlockModel1 = new BlockModel(this.owner.game, false);
    BlockModel localBlockModel2 = new BlockModel(this.owner.game, true);
    GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
    // Every group shares 44556677, the false model and the mesh. Each gets its own true model.
    BlockGroup localBlockGroup1 = new BlockGroup(localLevelScene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup1.setModels(localBlockModel1, localBlockModel2, localGridMesh);
    localBlockGroup1.setBasePosition(20.0F, 12.0F);
    // Columns 1 and 4 mirror each other across six columns, so the fixed blocks in row 3 sit
    // symmetrically.
    localBlockGroup1.addBombBlock(1, 3);
    localBlockGroup1.addBombBlock(4, 3);
    localLevelScene.addBlockGroup(localBlockGroup1);
    BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup2.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
    // Each offset is the previous one turned 90 degrees about (40, 40). (20, 12) lies at (-20,
    // -28) from the centre, which turns to (28, -20), giving (68, 20). The next turns give (60,
    // 68) and (12, 60).
    localBlockGroup2.setBasePosition(68.0F, 20.0F);
    localBlockGroup2.setSpin(90.0F);
    localBlockGroup2.addBombBlock(1, 3);
    localBlockGroup2.addBombBlock(4, 3);
    localLevelScene.addBlockGroup(localBlockGroup2);
    BlockGroup localBlockGroup3 = new BlockGroup(localLevelScene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup3.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
    localBlockGroup3.setBasePosition(60.0F, 68.0F);
    localBlockGroup3.setSpin(180.0F);
    localBlockGroup3.addBombBlock(1, 3);
    localBlockGroup3.addBombBlock(4, 3);
    localLevelScene.addBlockGroup(localBlockGroup3);
    BlockGroup localBlockGroup4 = new BlockGroup(localLevelScene, 6, 8, 44556677, 0.4F, 2.5F, LevelRegistry.blockTypes, 768, 17);
    localBlockGroup4.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
    localBlockGroup4.setBasePosition(12.0F, 60.0F);
    localBlockGroup4.setSpin(270.0F);
    localBlockGroup4.addBombBlock(1, 3);
    localBlockGroup4.addBombBlock(4, 3);
    localLevelScene.addBlockGroup(localBlockGroup4);
    localLevelScene.setStartPosition(25.0F, 30.0F);
    localLevelScene.setupSaucer(-7.5F, 60.0F, 20, 90.0F);
    localLevelScene.addPowerupType(1);
    localLevelScene.addPowerupType(4);
    localLevelScene.addPowerupType(3);
    localLevelScene.addPowerupType(5);
    localLevelScene.addPowerupType(7);
    return localLevelScene;
  }
}
