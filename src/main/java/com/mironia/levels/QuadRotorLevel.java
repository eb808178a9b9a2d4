/*
 * Builds a radial-arena level in which four identical block groups, a quarter turn apart about the
 * origin, each start turning after an eased first rotation and then keep turning. build lays a
 * 36-point circle of radius 20 as the outline, adds the four groups, gives each group a pair of
 * turn triggers, sets up a saucer and adds powerup types. A fresh scene is made on each call and
 * returned.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class QuadRotorLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    QuadRotorLevel(LevelRegistry owner, String name, String title) {
        // Passes 50 to the base class where most levels here pass -1; the same 50 appears again in
        // setupSaucer below.
        super(owner, name, title, 50);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 170.0f);
        for (i = 0; i < 360; i += 10) {
            // 0.017453292 is pi / 180, turning degrees into radians. i runs 0, 10, ..., 350 for 36
            // points; i = 90 gives (20, 0) at radius 20.
            levelScene.addPoint((float) Math.sin(i * 0.017453292f) * 20.0f, (float) Math.cos(i * 0.017453292f) * 20.0f);
        }
        levelScene.setCircleBounds(60.0f);
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        blockGroup.setOffset(0.0f, -30.0f);
        blockGroup.setBasePosition(0.0f, 0.0f);
        // 2 and 3 are the middle indices of the ranges 0..4 and 0..6 set by the 5 and 7 grid
        // sizes, so each group gets one block in the middle of its grid.
        blockGroup.addNormalBlock(2, 3);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setOffset(0.0f, -30.0f);
        blockGroup2.setBasePosition(0.0f, 0.0f);
        blockGroup2.setSpin(90.0f);
        blockGroup2.addNormalBlock(2, 3);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setOffset(0.0f, -30.0f);
        blockGroup3.setBasePosition(0.0f, 0.0f);
        blockGroup3.setSpin(180.0f);
        blockGroup3.addNormalBlock(2, 3);
        levelScene.addBlockGroup(blockGroup3);
        BlockGroup blockGroup4 = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup4.setModels(blockModel, null, gridMesh);
        blockGroup4.setOffset(0.0f, -30.0f);
        blockGroup4.setBasePosition(0.0f, 0.0f);
        blockGroup4.setSpin(270.0f);
        blockGroup4.addNormalBlock(2, 3);
        levelScene.addBlockGroup(blockGroup4);
        levelScene.setStartPosition(0.0f, 50.0f);
        // per group: a delayed first rotation, then a rotation that repeats itself
        for (i = 0; i < 4; i++) {
            // Both triggers of group i name 2i + 1 next, so 2i runs once and 2i + 1 then follows
            // itself; for i = 2, trigger 4 hands over to 5, which repeats. Only the first trigger
            // of each pair gets the ease-in and the auto-start.
            levelScene.setTurnTrigger(i * 2, i, 10.0f, 10.0f, (i * 2) + 1);
            levelScene.setTurnTrigger((i * 2) + 1, i, 10.0f, 10.0f, (i * 2) + 1);
            levelScene.setTriggerEaseIn(i * 2, 5.0f, false);
            levelScene.setTriggerAutoStart(i * 2);
        }
        // The saucer is set after every group and trigger, at (0, -40), with the same 50 that was
        // given to the base class.
        levelScene.setupSaucer(0.0f, -40.0f, 50, 180.0f);
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(5);
        levelScene.addPowerupType(7);
        return levelScene;
    }
}
