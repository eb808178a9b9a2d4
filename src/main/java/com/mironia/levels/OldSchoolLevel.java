/*
 * Assembles a fresh LevelScene on each build call in a set order. The outline points and pieces
 * come first, then the block groups, whose order of addition gives the group numbers that steps
 * name. Start, phase, saucer, the one trigger step and the enabled powerups follow. All six groups
 * share one generic block model and one grid mesh; only the divider also gets the second,
 * true-flagged model, and each row passes null in its place.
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
 * Builds an 80 by 80 square with a frozen divider and five single-colour rows between y 56 and 72.
 */
final class OldSchoolLevel extends LevelFactory
{
    /**
     * Read in build for the game, the theme and the level count.
     */
    private LevelRegistry registry;
    
    OldSchoolLevel(final LevelRegistry registry, final String name, final String title) {
        // The 100 is also the third setupSaucer argument below, as 50 and 20 are in the other two
        // levels.
        super(registry, name, title, 100);
        this.registry = registry;
    }
    
    @Override
    public final LevelScene build(final GlRenderer gl, final int levelIndex) {
        final LevelScene scene = new LevelScene(this.registry.game, gl, Constants.MODE_STANDARD, levelIndex, this.registry.getLevelCount(), this.name, this.title, 400.0f);
        scene.addPoint(0.0f, 0.0f);
        scene.addPoint(80.0f, 0.0f);
        scene.addPoint(80.0f, 80.0f);
        scene.addPoint(0.0f, 80.0f);
        // The piece lengths, 250 and 70, add up to 320, the perimeter of the 80 by 80 outline, so
        // the false piece takes the last 70 units of it.
        scene.addPiece(250.0f, true);
        scene.addPiece(70.0f, false);
        scene.resetHalfWidth();
        // The ship starts between the divider at y 10 and the lowest row at y 56.
        scene.setStartPosition(40.0f, 50.0f);
        final BlockModel generic = new BlockModel(this.registry.game, false);
        final BlockModel overlayModel = new BlockModel(this.registry.game, true);
        final GridMesh genericMesh = new GridMesh(gl, this.registry.theme, 4, 4, false);
        // Group 0. The rows follow as groups 1 to 5 in the order added.
        final BlockGroup divider = new BlockGroup(scene, 3, 2, 2009, 1.5f, 1.5f, LevelRegistry.blockTypes, 9, 17);
        divider.setModels(generic, overlayModel, genericMesh);
        divider.setBasePosition(40.0f, 10.0f);
        divider.freeze();
        scene.addBlockGroup(divider);
        // Twenty columns by two rows, reading the constructor as LevelPlayTest's group helper
        // does. The rows stack 4 apart at x 40, the square's middle, each with a one-colour type
        // list.
        final BlockGroup row = new BlockGroup(scene, 20, 2, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_YELLOW }, 0, 17);
        row.setModels(generic, null, genericMesh);
        row.setBasePosition(40.0f, 60.0f);
        scene.addBlockGroup(row);
        final BlockGroup row2 = new BlockGroup(scene, 20, 2, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_BLUE }, 0, 17);
        row2.setModels(generic, null, genericMesh);
        row2.setBasePosition(40.0f, 64.0f);
        scene.addBlockGroup(row2);
        final BlockGroup row3 = new BlockGroup(scene, 20, 2, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_WHITE }, 0, 17);
        row3.setModels(generic, null, genericMesh);
        row3.setBasePosition(40.0f, 68.0f);
        scene.addBlockGroup(row3);
        final BlockGroup row4 = new BlockGroup(scene, 20, 2, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_GREY }, 0, 17);
        row4.setModels(generic, null, genericMesh);
        row4.setBasePosition(40.0f, 72.0f);
        scene.addBlockGroup(row4);
        final BlockGroup row5 = new BlockGroup(scene, 20, 2, 2009, 1.5f, 1.5f, new int[] { Constants.BLOCK_PINK }, 0, 17);
        row5.setModels(generic, null, genericMesh);
        // Added last, so this row is group 5 even though it sits lowest, at y 56.
        row5.setBasePosition(40.0f, 56.0f);
        scene.addBlockGroup(row5);
        // The scroll target (40, 40) is the centre of the square.
        scene.setStartPosition(40.0f, 40.0f);
        scene.setInitialPhase(0.48125f);
        // The vortex x of 40 is the middle of the bottom edge at y 0.
        scene.setupSaucer(40.0f, 0.0f, 100, 0.0f);
        // Step 0 is the only step in this scene and is armed right after it is scheduled.
        scene.setFollowTrigger(0, 0, 12.0f, 68.0f, 0);
        // This auto-starts the chain at step 0, the follow step above, which acts on group 0, the
        // divider, and names itself as next.
        scene.setTriggerAutoStart(0);
        // Taken from Vector2's pool; the release below hands it back.
        final Vector2 shipOffset = Vector2.obtain(0.0f, -1.0f);
        scene.setShipOffset(shipOffset);
        // shipOffset is released straight after it is handed to the scene.
        shipOffset.release();
        // By what LevelPlayTest checks through applyPowerup, 1 splits every ball in two, 3 counts
        // down and then breaks blocks near the balls, and 5 shields the balls.
        scene.addPowerupType(1);
        scene.addPowerupType(3);
        scene.addPowerupType(5);
        return scene;
    }
}
