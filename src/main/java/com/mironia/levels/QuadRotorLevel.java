package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds a small round arena with four 5 x 7 rotors, each with its middle cell empty, plus a bonus
 * target.
 */
final class QuadRotorLevel extends LevelFactory {
    private LevelRegistry owner;

    QuadRotorLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, 50);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.context, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 170.0f);
        for (i = 0; i < 360; i += 10) {
            levelScene.addVertex((float) Math.sin(i * 0.017453292f) * 20.0f, (float) Math.cos(i * 0.017453292f) * 20.0f);
        }
        // The play radius of 60 is three times the radius-20 outline.
        levelScene.setPlayRadius(60.0f);
        levelScene.closeOutline();
        levelScene.setCenter(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.context, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.blockTexture, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        // Each group sits 30 below its pivot. Rotations of 0, 90, 180 and 270 place one group in
        // each quarter.
        blockGroup.setPivotOffset(0.0f, -30.0f);
        blockGroup.setPosition(0.0f, 0.0f);
        // In a 5 x 7 grid, (2, 3) is the middle cell when counting from 0.
        blockGroup.clearCell(2, 3);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setPivotOffset(0.0f, -30.0f);
        blockGroup2.setPosition(0.0f, 0.0f);
        blockGroup2.setRotation(90.0f);
        blockGroup2.clearCell(2, 3);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setPivotOffset(0.0f, -30.0f);
        blockGroup3.setPosition(0.0f, 0.0f);
        blockGroup3.setRotation(180.0f);
        blockGroup3.clearCell(2, 3);
        levelScene.addBlockGroup(blockGroup3);
        BlockGroup blockGroup4 = new BlockGroup(levelScene, 5, 7, 2001, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup4.setModels(blockModel, null, gridMesh);
        blockGroup4.setPivotOffset(0.0f, -30.0f);
        blockGroup4.setPosition(0.0f, 0.0f);
        blockGroup4.setRotation(270.0f);
        blockGroup4.clearCell(2, 3);
        levelScene.addBlockGroup(blockGroup4);
        levelScene.setLaunchPoint(0.0f, 50.0f);
        // per group: a delayed first rotation, then a rotation that repeats itself
        for (i = 0; i < 4; i++) {
            // Group i uses event ids 2i and 2i + 1, so groups 0 to 3 take ids 0 to 7 without
            // overlap. Each event turns 10 over 10, and the first one waits 5.
            levelScene.addRotateEvent(i * 2, i, 10.0f, 10.0f, (i * 2) + 1);
            levelScene.addRotateEvent((i * 2) + 1, i, 10.0f, 10.0f, (i * 2) + 1);
            levelScene.setEventDelay(i * 2, 5.0f, false);
            levelScene.startEvent(i * 2);
        }
        levelScene.addBonusTarget(0.0f, -40.0f, 50, 180.0f);
        levelScene.enablePowerUp(1);
        levelScene.enablePowerUp(4);
        levelScene.enablePowerUp(3);
        levelScene.enablePowerUp(5);
        levelScene.enablePowerUp(7);
        return levelScene;
    }
}
