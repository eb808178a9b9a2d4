package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds a triangular arena with three block groups, 120 degrees apart, that keep sliding by their
 * own offset.
 */
final class TriangleLevel extends LevelFactory {
    private LevelRegistry owner;

    TriangleLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.context, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 330.0f);
        for (i = 60; i < 360; i += 120) {
            // Angles 60, 180 and 300 at radius 40 give about (34.6, 20), (0, -40) and (-34.6, 20).
            // That is a flat top edge with the point at the bottom.
            levelScene.addVertex((float) Math.sin(i * 0.017453292f) * 40.0f, (float) Math.cos(i * 0.017453292f) * 40.0f);
        }
        levelScene.setPlayRadius(70.0f);
        levelScene.closeOutline();
        levelScene.setCenter(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.context, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.blockTexture, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 6, 8, 2002, 0.4f, 2.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        // Each group sits 30 below its pivot. Rotations of 0, 120 and 240 spread the three around
        // the centre.
        blockGroup.setPivotOffset(0.0f, -30.0f);
        blockGroup.setPosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 6, 8, 2002, 0.4f, 2.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setPivotOffset(0.0f, -30.0f);
        blockGroup2.setPosition(0.0f, 0.0f);
        blockGroup2.setRotation(120.0f);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 6, 8, 2002, 0.4f, 2.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setPivotOffset(0.0f, -30.0f);
        blockGroup3.setPosition(0.0f, 0.0f);
        blockGroup3.setRotation(240.0f);
        levelScene.addBlockGroup(blockGroup3);
        levelScene.setLaunchPoint(0.0f, 50.0f);
        // Both objects come from pools and go back via recycle after the last copy is taken.
        Vector2 offset = Vector2.obtain();
        Matrix rotation = Matrix.obtain();
        rotation.setIdentity();
        // A turn about the z axis by 120 degrees, the angle between neighbouring groups.
        rotation.rotate(120.0f, 0.0f, 0.0f, 1.0f);
        offset.set(-5.75f, 0.0f);
        // For each group, a 5-long first move leads into two 10-long moves that name each other
        // and so alternate for good (1 and 2, 4 and 5, 7 and 8).
        levelScene.addMoveEvent(0, 0, offset, 5.0f, 1);
        levelScene.setEventEasing(0, 2.0f, 2.0f);
        levelScene.addMoveEvent(1, 0, offset.copy(), 10.0f, 2);
        levelScene.setEventEasing(1, 2.0f, 2.0f);
        levelScene.addMoveEvent(2, 0, offset.copy(), 10.0f, 1);
        levelScene.setEventEasing(2, 2.0f, 2.0f);
        levelScene.startEvent(0);
        // each further group moves along the offset turned by another 120 degrees
        offset.transform(rotation);
        // Events 3 to 5 drive group 1 and events 6 to 8 drive group 2. They use the same timings
        // and easing as group 0.
        levelScene.addMoveEvent(3, 1, offset.copy(), 5.0f, 4);
        levelScene.setEventEasing(3, 2.0f, 2.0f);
        levelScene.addMoveEvent(4, 1, offset.copy(), 10.0f, 5);
        levelScene.setEventEasing(4, 2.0f, 2.0f);
        levelScene.addMoveEvent(5, 1, offset.copy(), 10.0f, 4);
        levelScene.setEventEasing(5, 2.0f, 2.0f);
        levelScene.startEvent(3);
        offset.transform(rotation);
        levelScene.addMoveEvent(6, 2, offset.copy(), 5.0f, 7);
        levelScene.setEventEasing(6, 2.0f, 2.0f);
        levelScene.addMoveEvent(7, 2, offset.copy(), 10.0f, 8);
        levelScene.setEventEasing(7, 2.0f, 2.0f);
        levelScene.addMoveEvent(8, 2, offset.copy(), 10.0f, 7);
        levelScene.setEventEasing(8, 2.0f, 2.0f);
        levelScene.startEvent(6);
        rotation.recycle();
        offset.recycle();
        levelScene.enablePowerUp(1);
        levelScene.enablePowerUp(4);
        levelScene.enablePowerUp(3);
        levelScene.enablePowerUp(5);
        levelScene.enablePowerUp(7);
        return levelScene;
    }
}
