package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Round room of radius 50 holding four 5x16 groups around the origin and one 18x2 group at offset
 * (0, 0).
 */
final class CirclePatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  CirclePatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, -1);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_CIRCLE, paramInt, this.owner.getLevelCount(), this.name, this.title, 280.0F);
    // The angle 360 - i runs 360, 350 ... 10, giving 36 vertices. They start at (0, 50) and wind
    // opposite to RingPatternLevel's arc.
    for (int i = 0;; i += 10)
    {
      if (i >= 360)
      {
        localLevelScene.addPiece(1.0F, true);
        localLevelScene.addPiece(10000.0F, false);
        localLevelScene.stop();
        localLevelScene.resetHalfWidth();
        localLevelScene.setStartPosition(0.0F, 0.0F);
        BlockModel localBlockModel = new BlockModel(this.owner.game, false);
        GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
        int[] arrayOfInt = new int[1];
        arrayOfInt[0] = Constants.BLOCK_TYPE_PRIMARY;
        // The primary groups sit on one diagonal, (12, -13.2) and (-12, 13.2). The secondary
        // groups sit on the other.
        BlockGroup localBlockGroup = new BlockGroup(localLevelScene, 5, 16, 666, 0.7F, 1.0F, arrayOfInt, 16, 34);
        localBlockGroup.setModels(localBlockModel, null, localGridMesh);
        localBlockGroup.setOffset(12.0F, -13.200001F);
        localBlockGroup.setBasePosition(0.0F, 0.0F);
        localLevelScene.addBlockGroup(localBlockGroup);
        localBlockGroup = new BlockGroup(localLevelScene, 5, 16, 666, 0.7F, 1.0F, arrayOfInt, 16, 0);
        localBlockGroup.setModels(localBlockModel, null, localGridMesh);
        localBlockGroup.setOffset(-12.0F, 13.200001F);
        localBlockGroup.setBasePosition(0.0F, 0.0F);
        localLevelScene.addBlockGroup(localBlockGroup);
        // A new array rather than a write to element 0. The array already passed to the two
        // primary groups stays unchanged.
        arrayOfInt = new int[1];
        arrayOfInt[0] = Constants.BLOCK_TYPE_SECONDARY;
        localBlockGroup = new BlockGroup(localLevelScene, 5, 16, 666, 0.7F, 0.9F, arrayOfInt, 16, 32);
        localBlockGroup.setModels(localBlockModel, null, localGridMesh);
        localBlockGroup.setOffset(-12.0F, -13.200001F);
        localBlockGroup.setBasePosition(0.0F, 0.0F);
        localLevelScene.addBlockGroup(localBlockGroup);
        localBlockGroup = new BlockGroup(localLevelScene, 5, 16, 666, 0.7F, 0.9F, arrayOfInt, 16, 2);
        localBlockGroup.setModels(localBlockModel, null, localGridMesh);
        localBlockGroup.setOffset(12.0F, 13.200001F);
        localBlockGroup.setBasePosition(0.0F, 0.0F);
        localLevelScene.addBlockGroup(localBlockGroup);
        BlockModel localBlockModel2 = new BlockModel(this.owner.game, true);
        // Reuses the secondary-type array and the secondary groups' 0.9.
        BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 18, 2, 666, 0.7F, 0.9F, arrayOfInt, 25, 2);
        localBlockGroup2.setModels(localBlockModel, localBlockModel2, localGridMesh);
        localBlockGroup2.setBasePosition(0.0F, 0.0F);
        localLevelScene.addBlockGroup(localBlockGroup2);
        localLevelScene.setStartPosition(0.0F, 30.0F);
        localLevelScene.addBurst(0.45F, 60.0F, 3.0F, Constants.BURST_KIND);
        localLevelScene.addPowerupType(1);
        localLevelScene.addPowerupType(4);
        localLevelScene.addPowerupType(5);
        localLevelScene.addPowerupType(3);
        localLevelScene.addPowerupType(2);
        return localLevelScene;
      }
      localLevelScene.addPoint((float)Math.sin((360 - i) * 0.017453292F) * 50.0F, (float)Math.cos((360 - i) * 0.017453292F) * 50.0F);
    }
  }
}
