/*
 * Builds a radial-arena level whose outline is a 36-point circle of radius 20. Three 5 by 8 block
 * groups sit a third of a turn apart at offset (0, -30), with a burst effect and a saucer. No
 * trigger is set in build. A fresh scene is made on each call and returned.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TripleBlockLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    TripleBlockLevel(LevelRegistry owner, String name, String title) {
        // Passes 50 where most levels here pass -1; setupSaucer below gets 50 as well.
        super(owner, name, title, 50);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 190.0f);
        // i runs 0 to 350 in steps of 10 for 36 points; 0.017453292 is pi / 180, and i = 90 gives
        // (20, 0).
        for (i = 0; i < 360; i += 10) {
            levelScene.addPoint((float) Math.sin(i * 0.017453292f) * 20.0f, (float) Math.cos(i * 0.017453292f) * 20.0f);
        }
        levelScene.setCircleBounds(70.0f);
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 5, 8, 2100, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        blockGroup.setOffset(0.0f, -30.0f);
        blockGroup.setBasePosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 5, 8, 2100, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setOffset(0.0f, -30.0f);
        blockGroup2.setBasePosition(0.0f, 0.0f);
        // The groups share models, grid size and offset and differ only in spin: 0, 120 and 240.
        blockGroup2.setSpin(120.0f);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 5, 8, 2100, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setOffset(0.0f, -30.0f);
        blockGroup3.setBasePosition(0.0f, 0.0f);
        blockGroup3.setSpin(240.0f);
        levelScene.addBlockGroup(blockGroup3);
        levelScene.addBurst(0.5f, 80.0f, 6.0f, Constants.EFFECT_STYLE);
        // This is the last start position set; the (0, 0) call above comes before the groups are
        // added.
        levelScene.setStartPosition(0.0f, 50.0f);
        levelScene.setupSaucer(0.0f, 70.0f, 50, 0.0f);
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(5);
        return levelScene;
    }
}
