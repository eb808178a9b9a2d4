/*
 * Builds one level scene: a rectangular boundary, ten block groups added in a fixed order, and a
 * looping chain of move steps for each of the six obstacle rows. Each call to build makes fresh
 * block models and one grid mesh that every group shares. The groups must be added before the
 * loop, because the steps name groups by their add order. The two direction vectors are changed
 * inside the loop and released only after it ends. The scene is returned with four powerup types
 * added.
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
 * Builds a 120 by 100 rectangle (x -20 to 100, y 0 to 100). It holds a frozen divider, three side
 * bars and six obstacle rows that loop on step chains.
 */
final class BlockInvadersLevel extends LevelFactory
{
    /**
     * Kept for the game, the level count and the theme, which build reads on every call.
     */
    private LevelRegistry registry;
    
    /**
     * The name and title go to the superclass, and build reads them back as this.name and
     * this.title.
     */
    BlockInvadersLevel(final LevelRegistry registry, final String name, final String title) {
        super(registry, name, title, -1);
        this.registry = registry;
    }
    
    @Override
    public final LevelScene build(final GlRenderer gl, final int levelIndex) {
        // The level count is read from the registry each time build runs.
        final LevelScene scene = new LevelScene(this.registry.game, gl, Constants.MODE_STANDARD, levelIndex, this.registry.getLevelCount(), this.name, this.title, 420.0f);
        // Corners are given counterclockwise from the bottom left, with y up.
        scene.addPoint(-20.0f, 0.0f);
        scene.addPoint(100.0f, 0.0f);
        scene.addPoint(100.0f, 100.0f);
        scene.addPoint(-20.0f, 100.0f);
        scene.addPiece(1.0f, true);
        scene.addPiece(10000.0f, false);
        scene.stop();
        scene.resetHalfWidth();
        scene.setStartPosition(40.0f, 40.0f);
        // Only the divider gets the model built with true; every other group is given null in that
        // slot.
        final BlockModel generic = new BlockModel(this.registry.game, false);
        final BlockModel overlayModel = new BlockModel(this.registry.game, true);
        // This one mesh object is passed to all ten groups.
        final GridMesh genericMesh = new GridMesh(gl, this.registry.theme, 4, 4, false);
        // Group 0. The side bars become groups 1 to 3 and the obstacles groups 4 to 9, the numbers
        // the loop below relies on.
        final BlockGroup divider = new BlockGroup(scene, 20, 2, 2009, 1.5f, 1.5f, LevelRegistry.blockTypes, 9, 17);
        divider.setModels(generic, overlayModel, genericMesh);
        // At y 10 the divider sits below the side bars at y 25 and below every obstacle row.
        divider.setBasePosition(40.0f, 10.0f);
        divider.freeze();
        scene.addBlockGroup(divider);
        // One type array is shared by all three side bars.
        final int[] sideBarTypes = { Constants.BLOCK_BLUE };
        // Side bars sit at x 10, 40 and 70, thirty apart, and differ from the divider in grid size
        // and in the first of the two trailing ints.
        final BlockGroup sideBar = new BlockGroup(scene, 3, 9, 2009, 1.5f, 1.5f, sideBarTypes, 0, 17);
        sideBar.setModels(generic, null, genericMesh);
        sideBar.setBasePosition(10.0f, 25.0f);
        // 27 characters, one per cell of the 3 by 9 grid.
        sideBar.setPattern("101111111111111111111111010");
        scene.addBlockGroup(sideBar);
        final BlockGroup sideBar2 = new BlockGroup(scene, 3, 9, 2009, 1.5f, 1.5f, sideBarTypes, 0, 17);
        sideBar2.setModels(generic, null, genericMesh);
        sideBar2.setBasePosition(40.0f, 25.0f);
        sideBar2.setPattern("101111111111111111111111010");
        scene.addBlockGroup(sideBar2);
        final BlockGroup sideBar3 = new BlockGroup(scene, 3, 9, 2009, 1.5f, 1.5f, sideBarTypes, 0, 17);
        sideBar3.setModels(generic, null, genericMesh);
        sideBar3.setBasePosition(70.0f, 25.0f);
        sideBar3.setPattern("101111111111111111111111010");
        scene.addBlockGroup(sideBar3);
        // Obstacle rows share x 20 and one pattern and differ only in base height; their second
        // float, 5.0, is larger than the 1.5 the side bars use.
        final BlockGroup obstacle = new BlockGroup(scene, 16, 2, 2009, 1.5f, 5.0f, LevelRegistry.blockTypes, 0, 17);
        obstacle.setModels(generic, null, genericMesh);
        // The first obstacle sits at y 76, above the other five, which step from 46 to 70 in
        // sixes.
        obstacle.setBasePosition(20.0f, 76.0f);
        // 32 characters, one per cell of the 16 by 2 grid.
        obstacle.setPattern("10010010010010011001001001001001");
        scene.addBlockGroup(obstacle);
        final BlockGroup obstacle2 = new BlockGroup(scene, 16, 2, 2009, 1.5f, 5.0f, LevelRegistry.blockTypes, 0, 17);
        obstacle2.setModels(generic, null, genericMesh);
        obstacle2.setBasePosition(20.0f, 46.0f);
        obstacle2.setPattern("10010010010010011001001001001001");
        scene.addBlockGroup(obstacle2);
        final BlockGroup obstacle3 = new BlockGroup(scene, 16, 2, 2009, 1.5f, 5.0f, LevelRegistry.blockTypes, 0, 17);
        obstacle3.setModels(generic, null, genericMesh);
        obstacle3.setBasePosition(20.0f, 52.0f);
        obstacle3.setPattern("10010010010010011001001001001001");
        scene.addBlockGroup(obstacle3);
        final BlockGroup obstacle4 = new BlockGroup(scene, 16, 2, 2009, 1.5f, 5.0f, LevelRegistry.blockTypes, 0, 17);
        obstacle4.setModels(generic, null, genericMesh);
        obstacle4.setBasePosition(20.0f, 58.0f);
        obstacle4.setPattern("10010010010010011001001001001001");
        scene.addBlockGroup(obstacle4);
        final BlockGroup obstacle5 = new BlockGroup(scene, 16, 2, 2009, 1.5f, 5.0f, LevelRegistry.blockTypes, 0, 17);
        obstacle5.setModels(generic, null, genericMesh);
        obstacle5.setBasePosition(20.0f, 64.0f);
        obstacle5.setPattern("10010010010010011001001001001001");
        scene.addBlockGroup(obstacle5);
        final BlockGroup obstacle6 = new BlockGroup(scene, 16, 2, 2009, 1.5f, 5.0f, LevelRegistry.blockTypes, 0, 17);
        obstacle6.setModels(generic, null, genericMesh);
        obstacle6.setBasePosition(20.0f, 70.0f);
        obstacle6.setPattern("10010010010010011001001001001001");
        scene.addBlockGroup(obstacle6);
        scene.setStartPosition(40.0f, 40.0f);
        scene.setInitialPhase(0.0f);
        // Both vectors are created once and read by all 48 move steps.
        final Vector2 right = Vector2.obtain(4.0f, 0.0f);
        final Vector2 downV = Vector2.obtain(0.0f, -2.0f);
        // each obstacle row zig-zags down and returns to its start in a loop
        for (int i = 0; i < 6; ++i) {
            // Eight step indices per row, 0 to 47 in all. The last step of each row points back to
            // ni, so the chain repeats.
            final int ni = i * 8;
            // Obstacle row i is group i + 4 because the divider and side bars were added first.
            scene.setMoveTrigger(ni, i + 4, right, 10.0f, ni + 1);
            // For row i = 2, ni is 16, steps 16 to 23 all move group 6, and step 23 names 16 as
            // its next step.
            scene.setMoveTrigger(ni + 1, i + 4, downV, 2.0f, ni + 2);
            // Steps ni, ni + 2, ni + 4 and ni + 6 move across for 10 each, and ni + 1, ni + 3 and
            // ni + 5 move down for 2 each, so one loop's durations add up to 4 × 10 + 3 × 2 + 6 =
            // 52.
            scene.setMoveTrigger(ni + 2, i + 4, right.negate(), 10.0f, ni + 3);
            scene.setMoveTrigger(ni + 3, i + 4, downV, 2.0f, ni + 4);
            scene.setMoveTrigger(ni + 4, i + 4, right.negate(), 10.0f, ni + 5);
            scene.setMoveTrigger(ni + 5, i + 4, downV, 2.0f, ni + 6);
            scene.setMoveTrigger(ni + 6, i + 4, right.negate(), 10.0f, ni + 7);
            // The three downward steps of 2.0 sum to the 6.0 of this step with downV negated. Keep
            // them equal or the row's height drifts each loop.
            scene.setMoveTrigger(ni + 7, i + 4, downV.negate(), 6.0f, ni);
            // Each pass negates right four times and downV twice, so both vectors enter the next
            // pass with their starting signs.
            right.negate();
            downV.negate();
            // Armed only after all eight steps of the row are in place.
            scene.setTriggerAutoStart(ni);
        }
        // Released only after every row's steps have been added.
        right.release();
        downV.release();
        scene.addPowerupType(1);
        scene.addPowerupType(3);
        scene.addPowerupType(5);
        scene.addPowerupType(7);
        // Every row's first step has been armed before the scene is returned.
        return scene;
    }
}
