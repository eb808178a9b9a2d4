/*
 * Assembles a fresh LevelScene per build call, adding each group and then giving it its numbered
 * steps, so the group number in a step equals the count of groups added before it. The rows are
 * moved only by step chains. Each crossing loop pairs a left leg with a return leg, with a toggle
 * step on each side of the left leg and a wait. Some rows also run a turning or bobbing chain of
 * their own. Three pooled vectors are reset and shared across many steps and handed back once the
 * last step is set.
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
 * Builds a 100 by 70 rectangle (x 50 to 150, y 5 to 75) edged by two frozen groups. Eleven rows
 * start at x 200, beyond the right edge, and loop on staggered chains.
 */
final class SpaceJunkLevel extends LevelFactory
{
    /**
     * Read in build for the game, the theme and the level count.
     */
    private LevelRegistry registry;
    
    SpaceJunkLevel(final LevelRegistry registry, final String name, final String title) {
        super(registry, name, title, 50);
        this.registry = registry;
    }
    
    @Override
    public final LevelScene build(final GlRenderer gl, final int levelIndex) {
        final LevelScene scene = new LevelScene(this.registry.game, gl, Constants.MODE_ALTERNATE, levelIndex, this.registry.getLevelCount(), this.name, this.title, 480.0f);
        scene.addPoint(50.0f, 5.0f);
        scene.addPoint(150.0f, 5.0f);
        scene.addPoint(150.0f, 75.0f);
        scene.addPoint(50.0f, 75.0f);
        // 95 + 75 + 95 + 75 = 340, the perimeter 2 × (100 + 70) of the outline, with two false
        // pieces of 75 each.
        scene.addPiece(95.0f, true);
        scene.addPiece(75.0f, false);
        scene.addPiece(95.0f, true);
        scene.addPiece(75.0f, false);
        scene.resetHalfWidth();
        scene.setStartPosition(100.0f, 40.0f);
        final BlockModel generic = new BlockModel(this.registry.game, false);
        final BlockModel overlayModel = new BlockModel(this.registry.game, true);
        final GridMesh genericMesh = new GridMesh(gl, this.registry.theme, 4, 4, false);
        // Group 0 at y 6 and group 1 at y 74 sit one unit inside the bottom and top edges.
        final BlockGroup conveyorA = new BlockGroup(scene, 20, 1, 2009, 1.5f, 1.0f, LevelRegistry.blockTypes, 9, 17);
        // Both edge groups are 20 columns by 1 row and take the second model as overlay, unlike
        // the rows, which pass null.
        conveyorA.setModels(generic, overlayModel, genericMesh);
        conveyorA.setBasePosition(100.0f, 6.0f);
        conveyorA.freeze();
        scene.addBlockGroup(conveyorA);
        final BlockGroup conveyorB = new BlockGroup(scene, 20, 1, 2009, 1.5f, 1.0f, LevelRegistry.blockTypes, 9, 17);
        conveyorB.setModels(generic, overlayModel, genericMesh);
        conveyorB.setBasePosition(100.0f, 74.0f);
        // Only the top group is spun; both are frozen before they are added.
        conveyorB.setSpin(180.0f);
        conveyorB.freeze();
        scene.addBlockGroup(conveyorB);
        // Move vectors are velocities: in LevelPlayTest a (10, 0) step lasting 1 moves a group 10
        // units, so a step's shift is vector × duration.
        final Vector2 leftMove = Vector2.obtain();
        final Vector2 rightMove = Vector2.obtain();
        final Vector2 verticalMove = Vector2.obtain();
        // rightMove keeps this value for every step that uses it.
        rightMove.set(80.0f, 0.0f);
        // Group 2. Each later distanceRowN is group N + 1, the number its steps use.
        final BlockGroup junk = new BlockGroup(scene, 2, 6, 325270, 0.5f, 1.0f, LevelRegistry.blockTypes, 768, 17);
        junk.setModels(generic, null, genericMesh);
        junk.setBasePosition(200.0f, 50.0f);
        scene.addBlockGroup(junk);
        // Worked for any row starting at x 200: the left leg, -20 × 10 = -200, ends at x 0, 50
        // past the left edge at x 50, and the right leg, 80 × 2.5 = 200, brings it back to 200.
        leftMove.set(-20.0f, 0.0f);
        // Step indices run 0 to 74 with no gaps or reuse, so each new step needs a fresh index.
        scene.setTriggerAutoStart(0);
        // The left and right legs are the same size: 20 × 10 and 80 × 2.5 are both 200. Keep the
        // products equal when changing either.
        scene.setMoveTrigger(0, 2, leftMove, 10.0f, 1);
        // Toggle steps take (step, group, next).
        scene.setToggleTrigger(1, 2, 2);
        scene.setMoveTrigger(2, 2, rightMove, 2.5f, 3);
        // One loop takes 10 + 2.5 + 7.5 = 20, the same for every row but group 12.
        scene.setDelayTrigger(3, 7.5f, 4);
        // Step 4 leads back to step 0, so group 2's loop begins on its left leg and has no opening
        // wait.
        scene.setToggleTrigger(4, 2, 0);
        final BlockGroup junk2 = new BlockGroup(scene, 3, 9, 325270, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        junk2.setModels(generic, null, genericMesh);
        junk2.setBasePosition(200.0f, 20.0f);
        // Every row after group 2 is deactivated before it is added; group 2 alone is not.
        junk2.deactivate();
        scene.addBlockGroup(junk2);
        scene.setTriggerAutoStart(5);
        // This opening wait runs once, because the loop returns to step 6, not 5. Opening waits
        // grow 0, 2.5, 2.5, 5, 7.5, 7.5, 10, 12.5, 15, 17.5, 20 across groups 2 to 12.
        scene.setDelayTrigger(5, 2.5f, 6);
        // From here each row runs toggle, left leg, toggle, right leg, wait, then back to its
        // first toggle; groups 6 and 7 instead go back to their opening wait.
        scene.setToggleTrigger(6, 3, 7);
        scene.setMoveTrigger(7, 3, leftMove, 10.0f, 8);
        scene.setToggleTrigger(8, 3, 9);
        scene.setMoveTrigger(9, 3, rightMove, 2.5f, 10);
        scene.setDelayTrigger(10, 7.5f, 6);
        // Group 3 gets three chains, each with its own setTriggerAutoStart call: the crossing from
        // step 5, a turn from step 11 and a bob from step 12.
        scene.setTriggerAutoStart(11);
        // The rotate step names itself as next, so it repeats.
        scene.setTurnTrigger(11, 3, -60.0f, 10.0f, 11);
        scene.setTriggerAutoStart(12);
        // set() gives verticalMove a new value here and at each later reuse, so an earlier
        // negate() does not carry over.
        verticalMove.set(0.0f, 4.0f);
        // 4 × 10 = 40, so group 3 bobs from its base y 20 up to y 60 and, on step 13, back down.
        scene.setMoveTrigger(12, 3, verticalMove, 10.0f, 13);
        // Easing is set on step 12 after that step has been added.
        scene.setTriggerEaseInOut(12, 4.0f, 4.0f);
        // Up and back are the same size, 4 × 10 each way.
        scene.setMoveTrigger(13, 3, verticalMove.negate(), 10.0f, 12);
        // Ease values of 4 on these 10-long steps and 2 on the 5-long bobs of groups 5 and 11 keep
        // the same ratio to the step length, 0.4.
        scene.setTriggerEaseInOut(13, 4.0f, 4.0f);
        final BlockGroup junk3 = new BlockGroup(scene, 3, 9, 325270, 0.4f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        junk3.setModels(generic, null, genericMesh);
        junk3.setBasePosition(200.0f, 60.0f);
        junk3.deactivate();
        scene.addBlockGroup(junk3);
        scene.setTriggerAutoStart(14);
        scene.setDelayTrigger(14, 2.5f, 15);
        scene.setToggleTrigger(15, 4, 16);
        scene.setMoveTrigger(16, 4, leftMove, 10.0f, 17);
        scene.setToggleTrigger(17, 4, 18);
        scene.setMoveTrigger(18, 4, rightMove, 2.5f, 19);
        scene.setDelayTrigger(19, 7.5f, 15);
        scene.setTriggerAutoStart(20);
        // Group 4 turns +60 per 10 where group 3 turns -60.
        scene.setTurnTrigger(20, 4, 60.0f, 10.0f, 20);
        final BlockGroup junk4 = new BlockGroup(scene, 3, 6, 325270, 0.5f, 1.0f, LevelRegistry.blockTypes, 768, 17);
        junk4.setModels(generic, null, genericMesh);
        junk4.setBasePosition(200.0f, 60.0f);
        junk4.deactivate();
        scene.addBlockGroup(junk4);
        scene.setTriggerAutoStart(21);
        scene.setDelayTrigger(21, 5.0f, 22);
        scene.setToggleTrigger(22, 5, 23);
        scene.setMoveTrigger(23, 5, leftMove, 10.0f, 24);
        scene.setToggleTrigger(24, 5, 25);
        scene.setMoveTrigger(25, 5, rightMove, 2.5f, 26);
        scene.setDelayTrigger(26, 7.5f, 22);
        scene.setTriggerAutoStart(27);
        verticalMove.set(0.0f, -8.0f);
        // -8 × 5 = -40 takes group 5 from its base y 60 down to y 20, and step 28 brings it back.
        scene.setMoveTrigger(27, 5, verticalMove, 5.0f, 28);
        scene.setTriggerEaseInOut(27, 2.0f, 2.0f);
        scene.setMoveTrigger(28, 5, verticalMove.negate(), 5.0f, 27);
        scene.setTriggerEaseInOut(28, 2.0f, 2.0f);
        scene.setTriggerAutoStart(29);
        // Group 5 turns 30 per 10.
        scene.setTurnTrigger(29, 5, 30.0f, 10.0f, 29);
        final BlockGroup junk5 = new BlockGroup(scene, 4, 3, 325270, 0.5f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        junk5.setModels(generic, null, genericMesh);
        junk5.setBasePosition(200.0f, 60.0f);
        junk5.deactivate();
        scene.addBlockGroup(junk5);
        scene.setTriggerAutoStart(30);
        // Here the wait opens the loop, since step 34 returns to 30: 7.5 + 10 + 2.5 = 20.
        scene.setDelayTrigger(30, 7.5f, 31);
        scene.setToggleTrigger(31, 6, 32);
        scene.setMoveTrigger(32, 6, leftMove, 10.0f, 33);
        scene.setToggleTrigger(33, 6, 34);
        scene.setMoveTrigger(34, 6, rightMove, 2.5f, 30);
        final BlockGroup junk6 = new BlockGroup(scene, 4, 3, 325270, 0.5f, 1.5f, LevelRegistry.blockTypes, 768, 17);
        junk6.setModels(generic, null, genericMesh);
        junk6.setBasePosition(200.0f, 20.0f);
        junk6.deactivate();
        scene.addBlockGroup(junk6);
        scene.setTriggerAutoStart(35);
        scene.setDelayTrigger(35, 7.5f, 36);
        scene.setToggleTrigger(36, 7, 37);
        scene.setMoveTrigger(37, 7, leftMove, 10.0f, 38);
        scene.setToggleTrigger(38, 7, 39);
        // Group 7 has group 6's shape: step 39 leads back to 35, its wait.
        scene.setMoveTrigger(39, 7, rightMove, 2.5f, 35);
        final BlockGroup junk7 = new BlockGroup(scene, 2, 6, 325270, 0.5f, 2.0f, LevelRegistry.blockTypes, 768, 17);
        junk7.setModels(generic, null, genericMesh);
        junk7.setBasePosition(200.0f, 50.0f);
        junk7.deactivate();
        scene.addBlockGroup(junk7);
        scene.setTriggerAutoStart(40);
        scene.setDelayTrigger(40, 10.0f, 41);
        scene.setToggleTrigger(41, 8, 42);
        scene.setMoveTrigger(42, 8, leftMove, 10.0f, 43);
        scene.setToggleTrigger(43, 8, 44);
        scene.setMoveTrigger(44, 8, rightMove, 2.5f, 45);
        scene.setDelayTrigger(45, 7.5f, 41);
        scene.setTriggerAutoStart(46);
        // Group 8 turns half round, -180, per 10.
        scene.setTurnTrigger(46, 8, -180.0f, 10.0f, 46);
        final BlockGroup junk8 = new BlockGroup(scene, 16, 2, 325270, 0.5f, 0.5f, LevelRegistry.blockTypes, 768, 17);
        junk8.setModels(generic, null, genericMesh);
        junk8.setBasePosition(200.0f, 40.0f);
        // Group 9, 16 by 2, starts spun 90 and has no turning chain.
        junk8.setSpin(90.0f);
        junk8.deactivate();
        scene.addBlockGroup(junk8);
        scene.setTriggerAutoStart(47);
        scene.setDelayTrigger(47, 12.5f, 48);
        scene.setToggleTrigger(48, 9, 49);
        scene.setMoveTrigger(49, 9, leftMove, 10.0f, 50);
        scene.setToggleTrigger(50, 9, 51);
        scene.setMoveTrigger(51, 9, rightMove, 2.5f, 52);
        scene.setDelayTrigger(52, 7.5f, 48);
        final BlockGroup junk9 = new BlockGroup(scene, 3, 3, 325270, 0.5f, 1.0f, LevelRegistry.blockTypes, 768, 17);
        junk9.setModels(generic, null, genericMesh);
        junk9.setBasePosition(200.0f, 20.0f);
        junk9.deactivate();
        scene.addBlockGroup(junk9);
        scene.setTriggerAutoStart(53);
        scene.setDelayTrigger(53, 15.0f, 54);
        scene.setToggleTrigger(54, 10, 55);
        scene.setMoveTrigger(55, 10, leftMove, 10.0f, 56);
        scene.setToggleTrigger(56, 10, 57);
        scene.setMoveTrigger(57, 10, rightMove, 2.5f, 58);
        scene.setDelayTrigger(58, 7.5f, 54);
        scene.setTriggerAutoStart(59);
        // Group 10 turns a full -360 per 10, as group 12 does.
        scene.setTurnTrigger(59, 10, -360.0f, 10.0f, 59);
        final BlockGroup junk10 = new BlockGroup(scene, 3, 6, 325270, 0.5f, 0.5f, LevelRegistry.blockTypes, 768, 17);
        junk10.setModels(generic, null, genericMesh);
        junk10.setBasePosition(200.0f, 20.0f);
        junk10.deactivate();
        scene.addBlockGroup(junk10);
        scene.setTriggerAutoStart(60);
        scene.setDelayTrigger(60, 17.5f, 61);
        scene.setToggleTrigger(61, 11, 62);
        scene.setMoveTrigger(62, 11, leftMove, 10.0f, 63);
        scene.setToggleTrigger(63, 11, 64);
        scene.setMoveTrigger(64, 11, rightMove, 2.5f, 65);
        scene.setDelayTrigger(65, 7.5f, 61);
        scene.setTriggerAutoStart(66);
        verticalMove.set(0.0f, 8.0f);
        // 8 × 5 = 40 lifts group 11 from its base y 20 to y 60, and step 67 lowers it back.
        scene.setMoveTrigger(66, 11, verticalMove, 5.0f, 67);
        scene.setTriggerEaseInOut(66, 2.0f, 2.0f);
        scene.setMoveTrigger(67, 11, verticalMove.negate(), 5.0f, 66);
        scene.setTriggerEaseInOut(67, 2.0f, 2.0f);
        final BlockGroup junk11 = new BlockGroup(scene, 6, 2, 325270, 0.5f, 0.5f, LevelRegistry.blockTypes, 768, 17);
        junk11.setModels(generic, null, genericMesh);
        junk11.setBasePosition(200.0f, 40.0f);
        junk11.deactivate();
        scene.addBlockGroup(junk11);
        scene.setTriggerAutoStart(68);
        scene.setDelayTrigger(68, 20.0f, 69);
        scene.setToggleTrigger(69, 12, 70);
        // Twice the vector for half the time, so 40 × 5 still covers 200. This loop lasts 5 + 2.5
        // + 7.5 = 15, and leftMove is not used for any later step.
        scene.setMoveTrigger(70, 12, leftMove.scale(2.0f), 5.0f, 71);
        // The return leg keeps rightMove at 80 × 2.5 = 200, so group 12 still ends each loop back
        // at x 200.
        scene.setToggleTrigger(71, 12, 72);
        scene.setMoveTrigger(72, 12, rightMove, 2.5f, 73);
        scene.setDelayTrigger(73, 7.5f, 69);
        scene.setTriggerAutoStart(74);
        scene.setTurnTrigger(74, 12, -360.0f, 10.0f, 74);
        // Released only after every step that uses these vectors has been added.
        leftMove.release();
        rightMove.release();
        verticalMove.release();
        // The second start position of this build; the first, (100, 40), was set with the outline.
        scene.setStartPosition(100.0f, 30.0f);
        // The vortex at (100, 80) is centred in x and 5 beyond the top edge at 75.
        scene.setupSaucer(100.0f, 80.0f, 50, 0.0f);
        scene.setInitialPhase(0.21323529f);
        scene.setStepLimit(60.0f);
        // Six types are enabled; of these, LevelPlayTest shows 2 closing the gaps while its boost
        // lasts and 4 bringing back a ball lost through a gap.
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(5);
        scene.addPowerupType(7);
        return scene;
    }
}
