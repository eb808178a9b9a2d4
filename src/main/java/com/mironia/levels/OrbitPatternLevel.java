package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Round room of radius 40 built like CirclePatternLevel's. It has one 5x8 group below the centre
 * and two 4x8 groups mirrored about x 0.
 */
final class OrbitPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  OrbitPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, -1);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_SPINNER, paramInt, this.owner.getLevelCount(), this.name, this.title, 130.0F);
    // 36 vertices, one every 10 degrees, starting at (0, 40) and winding in the same order as
    // CirclePatternLevel.
    for (int i = 0;; i += 10)
    {
      if (i >= 360)
      {
        localLevelScene.addPiece(100.0F, true);
        localLevelScene.addPiece(30.0F, false);
        localLevelScene.addPiece(100.0F, true);
        localLevelScene.addPiece(30.0F, false);
        localLevelScene.resetHalfWidth();
        localLevelScene.setStartPosition(0.0F, 0.0F);
        BlockModel localBlockModel1 = new BlockModel(this.owner.game, false);
        BlockModel localBlockModel2 = new BlockModel(this.owner.game, true);
        GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
        BlockGroup localBlockGroup1 = new BlockGroup(localLevelScene, 5, 8, 2001, 0.9F, 2.0F, LevelRegistry.blockTypes, 800, 17);
        localBlockGroup1.setModels(localBlockModel1, localBlockModel2, localGridMesh);
        localBlockGroup1.setBasePosition(0.0F, -20.0F);
        localLevelScene.addBlockGroup(localBlockGroup1);
        // This group and the next share 2010 and differ only in the sign of the x offset. The
        // first group uses 2001.
        BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 4, 8, 2010, 0.4F, 1.0F, LevelRegistry.blockTypes, 800, 17);
        localBlockGroup2.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
        localBlockGroup2.setBasePosition(15.0F, 10.0F);
        localLevelScene.addBlockGroup(localBlockGroup2);
        BlockGroup localBlockGroup3 = new BlockGroup(localLevelScene, 4, 8, 2010, 0.4F, 1.0F, LevelRegistry.blockTypes, 800, 17);
        localBlockGroup3.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
        localBlockGroup3.setBasePosition(-15.0F, 10.0F);
        localLevelScene.addBlockGroup(localBlockGroup3);
        // The scroll target is the origin, which is also the centre.
        localLevelScene.setStartPosition(0.0F, 0.0F);
        // The last argument is 0 here, while the other levels pass 1.
        localLevelScene.setPhaseTrigger(0, 0.05F, 10.0F, 0);
        localLevelScene.setTriggerAutoStart(0);
        localLevelScene.addPowerupType(1);
        localLevelScene.addPowerupType(4);
        localLevelScene.addPowerupType(2);
        localLevelScene.addPowerupType(3);
        localLevelScene.addPowerupType(7);
        return localLevelScene;
      }
      localLevelScene.addPoint((float)Math.sin((360 - i) * 0.017453292F) * 40.0F, (float)Math.cos((360 - i) * 0.017453292F) * 40.0F);
    }
  }
}
