package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Square room 60 wide around the origin. Every block group sits at (0, -80) or (0, -31) and
 * differs only by spin.
 */
final class SpinnerPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  SpinnerPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2) {
		super(paramLevelRegistry, paramString1, paramString2, 20);
		this.owner = paramLevelRegistry;
	}
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_SPINNER, paramInt, this.owner.getLevelCount(), this.name, this.title, 500.0F);
    localLevelScene.addPoint(-30.0F, -30.0F);
    localLevelScene.addPoint(-30.0F, 30.0F);
    localLevelScene.addPoint(30.0F, 30.0F);
    localLevelScene.addPoint(30.0F, -30.0F);
    localLevelScene.setCircleBounds(110.0F);
    localLevelScene.resetHalfWidth();
    localLevelScene.setStartPosition(0.0F, 0.0F);
    // This model and the one GridMesh are shared by every group below. The true-flagged models are
    // made fresh for each frozen row.
    BlockModel localBlockModel1 = new BlockModel(this.owner.game, false);
    GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
    // Large 8x8 groups and 8x1 frozen rows come in pairs with matching spin: 0, 90 and 270.
    BlockGroup localBlockGroup1 = new BlockGroup(localLevelScene, 8, 8, 1974, 0.4F, 3.5F, LevelRegistry.blockTypes, 512, 17);
    localBlockGroup1.setModels(localBlockModel1, null, localGridMesh);
    localBlockGroup1.setOffset(0.0F, -80.0F);
    localBlockGroup1.setBasePosition(0.0F, 0.0F);
    localLevelScene.addBlockGroup(localBlockGroup1);
    BlockModel localBlockModel2 = new BlockModel(this.owner.game, true);
    // Single-row partner of the group above. It is frozen after its models and position are set
    // and before it is added.
    BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 8, 1, 1974, 0.5F, 4.5F, LevelRegistry.blockTypes, 1, 1);
    localBlockGroup2.setModels(localBlockModel1, localBlockModel2, localGridMesh);
    localBlockGroup2.setOffset(0.0F, -31.0F);
    localBlockGroup2.setBasePosition(0.0F, 0.0F);
    localBlockGroup2.freeze();
    localLevelScene.addBlockGroup(localBlockGroup2);
    BlockGroup localBlockGroup3 = new BlockGroup(localLevelScene, 8, 8, 1974, 0.4F, 3.5F, LevelRegistry.blockTypes, 512, 17);
    localBlockGroup3.setModels(localBlockModel1, null, localGridMesh);
    localBlockGroup3.setOffset(0.0F, -80.0F);
    localBlockGroup3.setBasePosition(0.0F, 0.0F);
    localBlockGroup3.setSpin(90.0F);
    localLevelScene.addBlockGroup(localBlockGroup3);
    BlockModel localBlockModel3 = new BlockModel(this.owner.game, true);
    BlockGroup localBlockGroup4 = new BlockGroup(localLevelScene, 8, 1, 1974, 0.5F, 4.5F, LevelRegistry.blockTypes, 1, 1);
    localBlockGroup4.setModels(localBlockModel1, localBlockModel3, localGridMesh);
    localBlockGroup4.setOffset(0.0F, -31.0F);
    localBlockGroup4.setBasePosition(0.0F, 0.0F);
    localBlockGroup4.setSpin(90.0F);
    localBlockGroup4.freeze();
    localLevelScene.addBlockGroup(localBlockGroup4);
    BlockGroup localBlockGroup5 = new BlockGroup(localLevelScene, 8, 8, 1974, 0.4F, 3.5F, LevelRegistry.blockTypes, 512, 17);
    localBlockGroup5.setModels(localBlockModel1, null, localGridMesh);
    localBlockGroup5.setOffset(0.0F, -80.0F);
    localBlockGroup5.setBasePosition(0.0F, 0.0F);
    localBlockGroup5.setSpin(270.0F);
    localLevelScene.addBlockGroup(localBlockGroup5);
    BlockModel localBlockModel4 = new BlockModel(this.owner.game, true);
    // Reusing the variable leaves the group added above in the scene, since the scene was already
    // given that reference.
    localBlockGroup5 = new BlockGroup(localLevelScene, 8, 1, 1974, 0.5F, 4.5F, LevelRegistry.blockTypes, 1, 1);
    localBlockGroup5.setModels(localBlockModel1, localBlockModel4, localGridMesh);
    localBlockGroup5.setOffset(0.0F, -31.0F);
    localBlockGroup5.setBasePosition(0.0F, 0.0F);
    localBlockGroup5.setSpin(270.0F);
    localBlockGroup5.freeze();
    localLevelScene.addBlockGroup(localBlockGroup5);
    // The vortex at y -45 lies between the frozen rows at -31 and the large groups at -80.
    localLevelScene.setupSaucer(0.0F, -45.0F, 20, 180.0F);
    localLevelScene.setStartPosition(0.0F, 50.0F);
    localLevelScene.addPowerupType(1);
    localLevelScene.addPowerupType(4);
    localLevelScene.addPowerupType(3);
    localLevelScene.addPowerupType(5);
    return localLevelScene;
  }
}
