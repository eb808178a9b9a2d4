package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Ten single-column groups in a row. Each rocks between two rotations through its own event slots.
 */
final class LadderPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  LadderPatternLevel(LevelRegistry paramLevelRegistry, String paramString1, String paramString2)
  {
    super(paramLevelRegistry, paramString1, paramString2, -1);
    this.owner = paramLevelRegistry;
  }
  
  @Override
  public final LevelScene build(GlRenderer paramGlRenderer, int paramInt)
  {
    LevelScene localLevelScene = new LevelScene(this.owner.game, paramGlRenderer, Constants.SCENE_STYLE_SPINNER, paramInt, this.owner.getLevelCount(), this.name, this.title, 100.0F);
    localLevelScene.addPoint(0.0F, 0.0F);
    localLevelScene.addPoint(80.0F, 0.0F);
    localLevelScene.addPoint(80.0F, 50.0F);
    localLevelScene.addPoint(0.0F, 50.0F);
    localLevelScene.addPiece(65.0F, true);
    localLevelScene.addPiece(195.0F, false);
    localLevelScene.resetHalfWidth();
    localLevelScene.setStartPosition(0.0F, 0.0F);
    BlockModel localBlockModel = new BlockModel(this.owner.game, false);
    GridMesh localGridMesh = new GridMesh(paramGlRenderer, this.owner.theme, 4, 4, false);
    Vector2 localTransform = Vector2.obtain();
    int i = 0;
    // Each block group uses three consecutive event slots.
    for (int j = 0; j < 10; j++)
    {
      BlockGroup localBlockGroup = new BlockGroup(localLevelScene, 1, 8, 943563459, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
      localBlockGroup.setModels(localBlockModel, null, localGridMesh);
      // x offsets run 24, 28 ... 60 in steps of 4.
      localBlockGroup.setBasePosition(4 * j + 24, 10.0F);
      localLevelScene.addBlockGroup(localBlockGroup);
      localLevelScene.setTriggerAutoStart(i);
      // For group j the slots are 3j, 3j+1 and 3j+2. Slot 3j waits, then hands on to 3j+1.
      int k = i + 1;
      // The wait shrinks with j: 2.0 for the first group, down to 0.2 for the last.
      localLevelScene.setDelayTrigger(i, 0.2F *(10.0F - j), k);
      localTransform.set(0.0F, 10.0F);
      i = k + 1;
      localLevelScene.setMoveTrigger(k, j, localTransform, 1.0F, i);
      // The return move goes back down by the same 10.
      localTransform.set(0.0F, -10.0F);
      int m = i + 1;
      // Points back at slot k, so slots k and i hand on to each other in a loop.
      localLevelScene.setMoveTrigger(i, j, localTransform, 1.0F, k);
      localLevelScene.setTriggerEaseInOut(k, 0.25F, 0.25F);
      localLevelScene.setTriggerEaseInOut(i, 0.25F, 0.25F);
      i = m;
    }
    // Released only after the loop, since every pass uses it.
    localTransform.release();
    localLevelScene.setStartPosition(40.0F, 40.0F);
    localLevelScene.setInitialPhase(0.22115384F);
    localLevelScene.addPowerupType(1);
    localLevelScene.addPowerupType(3);
    localLevelScene.addPowerupType(5);
    localLevelScene.addPowerupType(7);
    return localLevelScene;
  }
}
