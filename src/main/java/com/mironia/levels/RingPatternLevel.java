package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * A 140 by 70 box with a half disc of radius 40 cut up into its bottom edge.
 */
final class RingPatternLevel extends LevelFactory
{
  private LevelRegistry owner;

  RingPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, 100);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_SPINNER, paramInt, this.owner.getLevelCount(), this.name, this.title, 130.0F);
    // Angles -90 to 90 in steps of 10 give 19 vertices: -90 yields (-40, 0), 0 yields (0, 40) and
    // 90 yields (40, 0). 0.017453292 converts degrees to radians.
    for (int i = -90;; i += 10)
    {
      if (i > 90)
      {
        // These continue from the arc's end at (40, 0) out to (70, 0), around the box, and back to
        // (-70, 0). The outline never crosses itself.
        localLevelScene.addPoint(70.0F, 0.0F);
        localLevelScene.addPoint(70.0F, 70.0F);
        localLevelScene.addPoint(-70.0F, 70.0F);
        localLevelScene.addPoint(-70.0F, 0.0F);
        localLevelScene.addPiece(100.0F, true);
        localLevelScene.addPiece(120.0F, false);
        localLevelScene.resetHalfWidth();
        localLevelScene.setStartPosition(0.0F, 0.0F);
        BlockModel localBlockModel1 = new BlockModel(this.owner.game, false);
        BlockModel localBlockModel2 = new BlockModel(this.owner.game, true);
        GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
        BlockGroup localBlockGroup1 = new BlockGroup(localLevelScene, 6, 8, 345345345, 0.4F, 1.3F, LevelRegistry.blockTypes, 768, 17);
        localBlockGroup1.setModels(localBlockModel1, localBlockModel2, localGridMesh);
        // The two groups mirror each other about x 0.
        localBlockGroup1.setBasePosition(-55.0F, 10.0F);
        localLevelScene.addBlockGroup(localBlockGroup1);
        BlockGroup localBlockGroup2 = new BlockGroup(localLevelScene, 6, 8, 345345345, 0.4F, 1.3F, LevelRegistry.blockTypes, 768, 17);
        localBlockGroup2.setModels(localBlockModel1, new BlockModel(this.owner.game, true), localGridMesh);
        localBlockGroup2.setBasePosition(55.0F, 10.0F);
        localLevelScene.addBlockGroup(localBlockGroup2);
        localLevelScene.setStartPosition(0.0F, 55.0F);
        localLevelScene.setInitialPhase(-0.027F);
        localLevelScene.setupSaucer(0.0F, 30.0F, 100, 0.0F);
        localLevelScene.addPowerupType(1);
        localLevelScene.addPowerupType(4);
        localLevelScene.addPowerupType(3);
        localLevelScene.addPowerupType(5);
        localLevelScene.setSpawnInterval(15);
        return localLevelScene;
      }
      localLevelScene.addPoint((float)Math.sin(i * 0.017453292F) * 40.0F, (float)Math.cos(i * 0.017453292F) * 40.0F);
    }
  }
}
