/*
 * Builds a radial-arena level with a circular outline of radius 50 and five block groups: one 6 by
 * 18 group at the origin and four 4 by 8 groups offset from it at quarter turns. A chain of
 * triggers (a delay, a message, a countdown) reaches a group trigger naming five turn triggers,
 * one per group. The first of those leads back to the delay, so the cycle repeats. A fresh scene
 * is built on each call and returned.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SpinningRingLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    SpinningRingLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 270.0f);
        // circular outline, walked in reverse angle order
        for (i = 0; i < 360; i += 10) {
            // With 360 - i the angles run 360, 350, ..., 10. The first point is still (0, 50), but
            // the rest go round the opposite way from the forward loops in the other radial
            // levels.
            levelScene.addPoint((float) Math.sin((360 - i) * 0.017453292f) * 50.0f, (float) Math.cos((360 - i) * 0.017453292f) * 50.0f);
        }
        // One true piece of length 1 is followed by a false one of 10000, far longer than the
        // circumference of about 314 (2 * pi * 50).
        levelScene.addPiece(1.0f, true);
        levelScene.addPiece(10000.0f, false);
        levelScene.stop();
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockModel blockModel2 = new BlockModel(this.owner.game, true);
        // This group alone passes 0.0f where the four smaller ones pass 0.4f, and it takes
        // blockModel2 where they pass null.
        BlockGroup blockGroup = new BlockGroup(levelScene, 6, 18, 29384756, 0.0f, 1.5f, LevelRegistry.blockTypes, 1823, 17);
        blockGroup.setModels(blockModel, blockModel2, gridMesh);
        blockGroup.setBasePosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockTypes, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setOffset(0.0f, -20.0f);
        blockGroup2.setBasePosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockTypes, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setOffset(0.0f, -20.0f);
        blockGroup3.setBasePosition(0.0f, 0.0f);
        blockGroup3.setSpin(90.0f);
        levelScene.addBlockGroup(blockGroup3);
        BlockGroup blockGroup4 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockTypes, 768, 17);
        blockGroup4.setModels(blockModel, null, gridMesh);
        blockGroup4.setOffset(0.0f, -20.0f);
        blockGroup4.setBasePosition(0.0f, 0.0f);
        blockGroup4.setSpin(180.0f);
        levelScene.addBlockGroup(blockGroup4);
        BlockGroup blockGroup5 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockTypes, 768, 17);
        blockGroup5.setModels(blockModel, null, gridMesh);
        blockGroup5.setOffset(0.0f, -20.0f);
        blockGroup5.setBasePosition(0.0f, 0.0f);
        blockGroup5.setSpin(270.0f);
        levelScene.addBlockGroup(blockGroup5);
        // Trigger 0 names 1, 1 names 2, 2 names 3, and 3 names turn triggers 4 to 8. The countdown
        // of 5 matches the number in the message text.
        levelScene.setDelayTrigger(0, 15.0f, 1);
        levelScene.setMessageTrigger(1, "Rotating in 5...", 2);
        levelScene.setCountdownTrigger(2, 5, 3);
        levelScene.setGroupTrigger(3, new int[]{4, 5, 6, 7, 8});
        i = 0;
        while (i < 5) {
            // Trigger i + 4 turns group i, so triggers 4 to 8 cover groups 0 to 4. Only trigger 4
            // names a next trigger, 0, which restarts the chain at the delay; the rest pass -1.
            levelScene.setTurnTrigger(i + 4, i, -45.0f, 2.0f, i == 0 ? 0 : -1);
            levelScene.setTriggerEaseInOut(i + 4, 1.0f, 1.0f);
            i++;
        }
        levelScene.setTriggerAutoStart(0);
        // This is the last start position set; the (0, 0) call above comes before the groups are
        // added.
        levelScene.setStartPosition(0.0f, 40.0f);
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(5);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(2);
        levelScene.addPowerupType(7);
        return levelScene;
    }
}
