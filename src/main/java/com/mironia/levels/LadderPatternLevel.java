/*
 * Builds a level from an 80 by 50 rectangle and ten 1 by 8 block groups spaced 4 apart from x = 24
 * to 60. Each group gets its own trigger chain: an auto-started delay slot whose last argument
 * names the up-move slot, and an up move of 10 and a down move of 10 whose slots name each other.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Ten single-column groups in a row. Each rocks between two moves through its own event slots.
 */
final class LadderPatternLevel
  extends LevelFactory
{
  private LevelRegistry owner;

  LadderPatternLevel(LevelRegistry registry, String name, String title)
  {
    super(registry, name, title, -1);
    this.owner = registry;
  }
  
  @Override
  public final LevelScene build(GlRenderer renderer, int levelNumber)
  {
    LevelScene scene = new LevelScene(this.owner.game, renderer, Constants.SCENE_STYLE_SPINNER, levelNumber, this.owner.getLevelCount(), this.name, this.title, 100.0F);
    scene.addPoint(0.0F, 0.0F);
    scene.addPoint(80.0F, 0.0F);
    scene.addPoint(80.0F, 50.0F);
    scene.addPoint(0.0F, 50.0F);
    scene.addPiece(65.0F, true);
    scene.addPiece(195.0F, false);
    scene.resetHalfWidth();
    scene.setStartPosition(0.0F, 0.0F);
    BlockModel blockModel = new BlockModel(this.owner.game, false);
    GridMesh mesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
    Vector2 move = Vector2.obtain();
    int i = 0;
    // Each block group uses three consecutive event slots.
    for (int j = 0; j < 10; j++)
    {
      BlockGroup blockGroup = new BlockGroup(scene, 1, 8, 943563459, 0.5F, 1.0F, LevelRegistry.blockTypes, 768, 17);
      blockGroup.setModels(blockModel, null, mesh);
      // 4 * j + 24 is an int widened to float: j = 0 gives 24, j = 9 gives 60.
      blockGroup.setBasePosition(4 * j + 24, 10.0F);
      scene.addBlockGroup(blockGroup);
      scene.setTriggerAutoStart(i);
      int k = i + 1;
      // The delay shrinks with j, from 2.0 for j = 0 down to 0.2 for j = 9, so groups with larger
      // x get shorter delays.
      scene.setDelayTrigger(i, 0.2F *(10.0F - j), k);
      move.set(0.0F, 10.0F);
      i = k + 1;
      // j equals the number of groups added before this one; the last argument, i, is the slot of
      // the return move set up next.
      scene.setMoveTrigger(k, j, move, 1.0F, i);
      // The return move goes back down by the same 10.
      move.set(0.0F, -10.0F);
      int m = i + 1;
      scene.setMoveTrigger(i, j, move, 1.0F, k);
      scene.setTriggerEaseInOut(k, 0.25F, 0.25F);
      scene.setTriggerEaseInOut(i, 0.25F, 0.25F);
      i = m;
    }
    move.release();
    scene.setStartPosition(40.0F, 40.0F);
    scene.setInitialPhase(0.22115384F);
    scene.addPowerupType(1);
    scene.addPowerupType(3);
    scene.addPowerupType(5);
    scene.addPowerupType(7);
    return scene;
  }
}
