/*
 * Builds a tall rectangular arena holding seven single-colour block groups, then gives each one a
 * timed chain that makes it fall. Group 0 starts active at y 50, and the other six start
 * deactivated at y 100. Each chain waits, toggles the group if it was deactivated, then moves it
 * down with the shared down vector for a time that ends at its target height. Steps address groups
 * by add order, so the group list, nodeCoords and the per-group start height must stay in the same
 * order.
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
 * Builds a 124 by 150 rectangle (x -30 to 94, y -30 to 120) holding seven block groups, each
 * driven by its own timed step chain.
 */
final class FallingBlocksLevel extends LevelFactory
{
    private LevelRegistry registry;
    
    FallingBlocksLevel(final LevelRegistry registry, final String name, final String title) {
        super(registry, name, title, -1);
        this.registry = registry;
    }
    
    @Override
    public final LevelScene build(final GlRenderer gl, final int levelIndex) {
        final LevelScene scene = new LevelScene(this.registry.game, gl, Constants.MODE_STANDARD, levelIndex, this.registry.getLevelCount(), this.name, this.title, 630.0f);
        scene.addPoint(-30.0f, -30.0f);
        scene.addPoint(94.0f, -30.0f);
        scene.addPoint(94.0f, 120.0f);
        scene.addPoint(-30.0f, 120.0f);
        scene.addPiece(1.0f, true);
        scene.addPiece(10000.0f, false);
        scene.stop();
        scene.resetHalfWidth();
        // Start is (45, 100) here and is set again to (15, 70) after the chains are built.
        scene.setStartPosition(45.0f, 100.0f);
        final BlockModel generic = new BlockModel(this.registry.game, false);
        final GridMesh genericMesh = new GridMesh(gl, this.registry.theme, 4, 4, false);
        // Steps below name groups by the order of addBlockGroup, so this is group 0 and group7 is
        // group 6. Reordering the adds re-targets the steps.
        final BlockGroup group = new BlockGroup(scene, 6, 12, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_RED }, 768, 17);
        group.setModels(generic, null, genericMesh);
        group.setBasePosition(20.0f, 50.0f);
        // 72 characters, one per cell of the 6 by 12 grid.
        group.setPattern("111111111111111111111111111111111111001100001100001100001100001100001100");
        scene.addBlockGroup(group);
        // Same layout as group 0, but the two-wide columns in the lower 36 cells sit two places
        // further right in each six-cell row.
        final BlockGroup group2 = new BlockGroup(scene, 6, 12, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_ORANGE }, 768, 17);
        group2.setModels(generic, null, genericMesh);
        group2.setBasePosition(52.0f, 100.0f);
        group2.deactivate();
        group2.setPattern("111111111111111111111111111111111111000011000011000011000011000011000011");
        scene.addBlockGroup(group2);
        // No pattern is set for this 2 by 24 group.
        final BlockGroup group3 = new BlockGroup(scene, 2, 24, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_YELLOW }, 768, 17);
        group3.setModels(generic, null, genericMesh);
        group3.setBasePosition(4.0f, 100.0f);
        group3.deactivate();
        scene.addBlockGroup(group3);
        final BlockGroup group4 = new BlockGroup(scene, 6, 12, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_GREEN }, 768, 17);
        group4.setModels(generic, null, genericMesh);
        group4.setBasePosition(44.0f, 100.0f);
        group4.deactivate();
        group4.setPattern("110000110000110000110000110000110000");
        scene.addBlockGroup(group4);
        final BlockGroup group5 = new BlockGroup(scene, 6, 12, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_CYAN }, 768, 17);
        group5.setModels(generic, null, genericMesh);
        group5.setBasePosition(52.0f, 100.0f);
        group5.deactivate();
        group5.setPattern("111111111111111111111111111111111111001100001100001100001100001100001100");
        scene.addBlockGroup(group5);
        // 4 by 18 is 72 cells, matching the 72-character pattern: 24 of alternating pairs, 24
        // solid, then 24 alternating.
        final BlockGroup group6 = new BlockGroup(scene, 4, 18, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_BLUE }, 768, 17);
        group6.setModels(generic, null, genericMesh);
        group6.setBasePosition(16.0f, 100.0f);
        group6.deactivate();
        group6.setPattern("110011001100110011001100111111111111111111111111110011001100110011001100");
        scene.addBlockGroup(group6);
        // Its 72 characters hold 48 of alternating pairs and then 24 solid, so the solid band
        // comes at the end instead of the middle.
        final BlockGroup group7 = new BlockGroup(scene, 4, 18, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_PURPLE }, 768, 17);
        group7.setModels(generic, null, genericMesh);
        group7.setBasePosition(24.0f, 100.0f);
        group7.deactivate();
        group7.setPattern("001100110011001100110011001100110011001100110011111111111111111111111111");
        scene.addBlockGroup(group7);
        // One x, y pair per group, in the order the groups were added. The x values repeat each
        // group's offset x, and only the y values are read below.
        final float[] nodeCoords = { 20.0f, 8.0f, 52.0f, 8.0f, 4.0f, 16.0f, 44.0f, 8.0f, 52.0f, 24.0f, 16.0f, 20.0f, 24.0f, 20.0f };
        // down is (0, -5); its length, 5, is the divisor of every duration.
        final Vector2 down = Vector2.obtain(0.0f, -5.0f);
        // each group waits, then slides down from its start height to its target height
        for (int i = 0; i < 7; ++i) {
            // Target heights for groups 0 to 6 are 8, 8, 16, 8, 24, 20 and 20.
            final float endY = nodeCoords[i * 2 + 1];
            // Must match the base y given to each group above, 50 for group 0 and 100 for the
            // rest, or the computed duration no longer spans the real drop.
            final float startY = (i == 0) ? 50.0f : 100.0f;
            // Each group owns three step indices, ni to ni + 2. Group 0 has no group step, which
            // leaves index 2 unused.
            final int ni = i * 3;
            // The height gap is measured in lengths of down, which is 5. Group 1 gives (100 - 8) /
            // 5 = 18.4 and group 0 gives (50 - 8) / 5 = 8.4.
            final float duration = (startY - endY) / down.length();
            // Waits run 10, 10, 20, 30, 40, 50 and 60, so groups 0 and 1 start together and the
            // rest follow ten apart.
            scene.setDelayTrigger(ni, (i == 0) ? 10 : (i * 10), ni + 1);
            // Group 0 is active from the start, so its move follows the wait directly at index 1.
            if (i == 0) {
                // A next index of -1 names no step, so nothing is chained after this move.
                scene.setMoveTrigger(ni + 1, i, down, duration, -1);
            }
            else {
                // Only groups 1 to 6, the ones deactivated above, get a toggle before their move.
                scene.setToggleTrigger(ni + 1, i, ni + 2);
                scene.setMoveTrigger(ni + 2, i, down, duration, -1);
            }
            // Arming the wait at ni starts the chain, and every step it leads to is already added.
            scene.setTriggerAutoStart(ni);
        }
        // Released only after every step that reads down has been added.
        down.release();
        scene.setStartPosition(15.0f, 70.0f);
        scene.setInitialPhase(0.0f);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(5);
        return scene;
    }
}
