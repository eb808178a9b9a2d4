/*
 * Builds a radial-arena level with a triangular outline and three block groups a third of a turn
 * apart, each swinging back and forth along its own direction. build adds the outline and groups,
 * then takes a vector and a matrix from pools and works out each group's direction by repeated 120
 * degree turns. It sets three move triggers per group before releasing the two objects. A fresh
 * scene is built on each call and returned.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TriangleLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    TriangleLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 330.0f);
        // i takes only 60, 180 and 300, giving three corners at radius 40: (34.64, 20), (0, -40)
        // and (-34.64, 20).
        for (i = 60; i < 360; i += 120) {
            levelScene.addPoint((float) Math.sin(i * 0.017453292f) * 40.0f, (float) Math.cos(i * 0.017453292f) * 40.0f);
        }
        // The bounds of radius 70 lie outside the corners, which sit at radius 40.
        levelScene.setCircleBounds(70.0f);
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        // All three groups share blockModel and gridMesh, pass null as the second model and sit at
        // offset (0, -30); only their spins differ: 0, 120 and 240.
        BlockGroup blockGroup = new BlockGroup(levelScene, 6, 8, 2002, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        blockGroup.setOffset(0.0f, -30.0f);
        blockGroup.setBasePosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 6, 8, 2002, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setOffset(0.0f, -30.0f);
        blockGroup2.setBasePosition(0.0f, 0.0f);
        blockGroup2.setSpin(120.0f);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 6, 8, 2002, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setOffset(0.0f, -30.0f);
        blockGroup3.setBasePosition(0.0f, 0.0f);
        blockGroup3.setSpin(240.0f);
        levelScene.addBlockGroup(blockGroup3);
        levelScene.setStartPosition(0.0f, 50.0f);
        // Both objects come from pools and go back via release after the last move is set.
        Vector2 offset = Vector2.obtain();
        Matrix rotation = Matrix.obtain();
        rotation.setIdentity();
        // The turn is about the z axis (0, 0, 1), so only x and y of the offset change, and its
        // length stays 5.75.
        rotation.rotate(120.0f, 0.0f, 0.0f, 1.0f);
        offset.set(-5.75f, 0.0f);
        // For each group, a 5-long first move leads into two 10-long moves that name each other
        // and so alternate for good (1 and 2, 4 and 5, 7 and 8), each negate turning the offset
        // round.
        levelScene.setMoveTrigger(0, 0, offset, 5.0f, 1);
        levelScene.setTriggerEaseInOut(0, 2.0f, 2.0f);
        levelScene.setMoveTrigger(1, 0, offset.negate(), 10.0f, 2);
        levelScene.setTriggerEaseInOut(1, 2.0f, 2.0f);
        levelScene.setMoveTrigger(2, 0, offset.negate(), 10.0f, 1);
        levelScene.setTriggerEaseInOut(2, 2.0f, 2.0f);
        levelScene.setTriggerAutoStart(0);
        // each further group moves along the offset turned by another 120 degrees
        offset.transform(rotation);
        levelScene.setMoveTrigger(3, 1, offset.copy(), 5.0f, 4);
        levelScene.setTriggerEaseInOut(3, 2.0f, 2.0f);
        levelScene.setMoveTrigger(4, 1, offset.negate(), 10.0f, 5);
        levelScene.setTriggerEaseInOut(4, 2.0f, 2.0f);
        levelScene.setMoveTrigger(5, 1, offset.negate(), 10.0f, 4);
        levelScene.setTriggerEaseInOut(5, 2.0f, 2.0f);
        levelScene.setTriggerAutoStart(3);
        // The second transform brings the total turn to 240 degrees, matching group 2's spin of
        // 240, just as the first matched group 1's spin of 120.
        offset.transform(rotation);
        levelScene.setMoveTrigger(6, 2, offset.copy(), 5.0f, 7);
        levelScene.setTriggerEaseInOut(6, 2.0f, 2.0f);
        levelScene.setMoveTrigger(7, 2, offset.negate(), 10.0f, 8);
        levelScene.setTriggerEaseInOut(7, 2.0f, 2.0f);
        levelScene.setMoveTrigger(8, 2, offset.negate(), 10.0f, 7);
        levelScene.setTriggerEaseInOut(8, 2.0f, 2.0f);
        levelScene.setTriggerAutoStart(6);
        // Both objects are released after the last transform and the last setMoveTrigger call, and
        // neither is used again in build.
        rotation.release();
        offset.release();
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(5);
        levelScene.addPowerupType(7);
        return levelScene;
    }
}
