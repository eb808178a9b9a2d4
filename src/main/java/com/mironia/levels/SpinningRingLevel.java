package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds a round arena with five block groups. A repeating timed cycle turns all five at once. The
 * owner supplies the context, the block texture and the level count.
 */
final class SpinningRingLevel extends LevelFactory {
    private LevelRegistry owner;

    SpinningRingLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.context, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 270.0f);
        // circular outline, walked in reverse angle order
        for (i = 0; i < 360; i += 10) {
            // 0.017453292 is pi/180, which converts degrees to radians. x takes sin and y takes
            // cos, so i = 0 starts at (0, 50). The 36 points, 10 degrees apart, lie on a radius-50
            // circle.
            levelScene.addVertex((float) Math.sin((360 - i) * 0.017453292f) * 50.0f, (float) Math.cos((360 - i) * 0.017453292f) * 50.0f);
        }
        levelScene.addEdge(1.0f, true);
        levelScene.addEdge(10000.0f, false);
        levelScene.stop();
        levelScene.closeOutline();
        levelScene.setCenter(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.context, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.blockTexture, 4, 4, false);
        BlockModel blockModel2 = new BlockModel(this.owner.context, true);
        // Group numbers follow addBlockGroup order. This group is 0, the four below are 1 to 4,
        // and the rotate events address them by those numbers.
        BlockGroup blockGroup = new BlockGroup(levelScene, 6, 18, 29384756, 0.0f, 1.5f, LevelRegistry.blockStyle, 1823, 17);
        blockGroup.setModels(blockModel, blockModel2, gridMesh);
        blockGroup.setPosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockStyle, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        // Each 4 x 8 group sits 20 below its pivot. The rotations of 0, 90, 180 and 270 spread the
        // four around the centre.
        blockGroup2.setPivotOffset(0.0f, -20.0f);
        blockGroup2.setPosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockStyle, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setPivotOffset(0.0f, -20.0f);
        blockGroup3.setPosition(0.0f, 0.0f);
        blockGroup3.setRotation(90.0f);
        levelScene.addBlockGroup(blockGroup3);
        BlockGroup blockGroup4 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockStyle, 768, 17);
        blockGroup4.setModels(blockModel, null, gridMesh);
        blockGroup4.setPivotOffset(0.0f, -20.0f);
        blockGroup4.setPosition(0.0f, 0.0f);
        blockGroup4.setRotation(180.0f);
        levelScene.addBlockGroup(blockGroup4);
        BlockGroup blockGroup5 = new BlockGroup(levelScene, 4, 8, 29384756, 0.4f, 2.0f, LevelRegistry.blockStyle, 768, 17);
        blockGroup5.setModels(blockModel, null, gridMesh);
        blockGroup5.setPivotOffset(0.0f, -20.0f);
        blockGroup5.setPosition(0.0f, 0.0f);
        blockGroup5.setRotation(270.0f);
        levelScene.addBlockGroup(blockGroup5);
        // The last argument names the event that follows. Timer 0 waits 15, then message 1 runs,
        // then countdown 2 counts from 5, then event 3 starts events 4 to 8 together.
        levelScene.addTimerEvent(0, 15.0f, 1);
        levelScene.addMessageEvent(1, "Rotating in 5...", 2);
        levelScene.addCountdownEvent(2, 5, 3);
        levelScene.addParallelEvents(3, new int[]{4, 5, 6, 7, 8});
        i = 0;
        while (i < 5) {
            // Event i + 4 turns group i by -45 over 2. Only the first of these leads back to timer
            // 0, so the cycle restarts once rather than five times. The rest end with -1.
            levelScene.addRotateEvent(i + 4, i, -45.0f, 2.0f, i == 0 ? 0 : -1);
            levelScene.setEventEasing(i + 4, 1.0f, 1.0f);
            i++;
        }
        levelScene.startEvent(0);
        // (0, 40) lies inside the radius-50 outline.
        levelScene.setLaunchPoint(0.0f, 40.0f);
        levelScene.enablePowerUp(1);
        levelScene.enablePowerUp(4);
        levelScene.enablePowerUp(5);
        levelScene.enablePowerUp(3);
        levelScene.enablePowerUp(2);
        levelScene.enablePowerUp(7);
        return levelScene;
    }
}
