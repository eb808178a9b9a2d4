/*
 * Builds the gravity stage: a 100 by 60 rectangle with six block groups in mirrored pairs about x
 * = 50, then a long script of gravity rotation, mirror, delay, message and countdown triggers.
 * Each trigger hands control on through its last argument, and -1 ends a chain, so the script
 * forms runs that end at triggers 4, 28 and 35. No trigger here is marked with
 * setTriggerAutoStart.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class GravityLevel
    extends LevelFactory
{
    /**
     * Kept for host.game, host.theme and host.getLevelCount() in build.
     */
    private LevelRegistry host;

    GravityLevel(LevelRegistry host, String name, String title)
    {
        super(host, name, title, 50);
        this.host = host;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            host.game, renderer, Constants.SHAPE_B,
            levelIndex, host.getLevelCount(), name,
            title, 390f);
        // Against this 100-wide rectangle, the group pairs at x 20/80 and x 30/70 sit 30 and 20
        // units either side of its centre line.
        scene.addPoint(0f, 0f);
        scene.addPoint(100f, 0f);
        scene.addPoint(100f, 60f);
        scene.addPoint(0f, 60f);
        scene.addPiece(222f, false);
        scene.addPiece(98f, true);
        scene.resetHalfWidth();
        scene.setStartPosition(0f, 0f);

        BlockModel model0 = new BlockModel(host.game, false);
        GridMesh sharedMesh = new GridMesh(renderer, host.theme, 4, 4, false);

        // All six groups receive this one seed.
        int seed = 1969790;

        BlockGroup bg0 = new BlockGroup(scene, 6, 6, seed, 0.4f, 3.5f,
            LevelRegistry.blockTypes, 512, 33);
        bg0.setModels(model0, null, sharedMesh);
        bg0.setBasePosition(20f, 20f);
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 6, 6, seed, 0.4f, 3.5f,
            LevelRegistry.blockTypes, 512, 33);
        bg1.setModels(model0, null, sharedMesh);
        bg1.setBasePosition(80f, 20f);
        scene.addBlockGroup(bg1);

        BlockGroup bg2 = new BlockGroup(scene, 6, 6, seed, 0.5f, 3.5f,
            LevelRegistry.blockTypes, 768, 17);
        bg2.setModels(model0, null, sharedMesh);
        bg2.setBasePosition(20f, 10f);
        scene.addBlockGroup(bg2);

        BlockGroup bg3 = new BlockGroup(scene, 6, 6, seed, 0.5f, 3.5f,
            LevelRegistry.blockTypes, 768, 17);
        bg3.setModels(model0, null, sharedMesh);
        bg3.setBasePosition(80f, 10f);
        scene.addBlockGroup(bg3);

        // The two top groups each get their own second BlockModel, while all six share model0 and
        // sharedMesh.
        BlockModel model1 = new BlockModel(host.game, true);
        BlockGroup bg4 = new BlockGroup(scene, 10, 2, seed, 0.4f, 2f,
            LevelRegistry.blockTypes, 776, 17);
        bg4.setModels(model0, model1, sharedMesh);
        bg4.setBasePosition(30f, 50f);
        bg4.addMovingBlock(5, 0, 5, 20f);
        scene.addBlockGroup(bg4);

        BlockModel model2 = new BlockModel(host.game, true);
        BlockGroup bg5 = new BlockGroup(scene, 10, 2, seed, 0.4f, 2f,
            LevelRegistry.blockTypes, 776, 17);
        bg5.setModels(model0, model2, sharedMesh);
        bg5.setBasePosition(70f, 50f);
        bg5.addMovingBlock(4, 11, 29, 36f);
        scene.addBlockGroup(bg5);

        // Overrides the (0, 0) start set right after the outline.
        scene.setStartPosition(50f, 30f);
        scene.setStartRotated();

        // Spin to -180
        scene.setGravityRotationTrigger(0, -180f, 1f, 1);
        // Trigger 0 hands on to this 10-second delay, then a message, a countdown of 3 and a
        // mirror that ends the run.
        scene.setDelayTrigger(1, 10f, 2);
        scene.setMessageTrigger(2, "Gravity unstable...", 3);
        scene.setCountdownTrigger(3, 3, 4);
        scene.setMirrorTrigger(4, -1);

        // This repeats the delay, message and countdown pattern of 1 to 3, but a mirror opens it
        // and a 360 gravity rotation over 0.5 follows it.
        scene.setMirrorTrigger(5, 6);
        scene.setDelayTrigger(6, 10f, 7);
        scene.setMessageTrigger(7, "Gravity unstable...", 8);
        scene.setCountdownTrigger(8, 3, 9);

        scene.setGravityRotationTrigger(9, 360f, 0.5f, 10);
        scene.setupMirrorXTrigger();
        // From here the delays between messages shrink from 8 to 4 to 2. Each of the first two
        // messages is followed by two mirrors with a 1 delay between them. The last message is
        // followed by three mirrors, each 1 apart, and the one at 28 ends the run.
        scene.setMirrorTrigger(11, 12);
        scene.setDelayTrigger(12, 8f, 13);
        scene.setMessageTrigger(13, "Gravity malfunction...", 14);

        scene.setMirrorTrigger(14, 15);
        scene.setDelayTrigger(15, 1f, 16);
        scene.setMirrorTrigger(16, 17);

        scene.setDelayTrigger(17, 4f, 18);
        scene.setMessageTrigger(18, "Gravity malfunction!", 19);

        scene.setMirrorTrigger(19, 20);
        scene.setDelayTrigger(20, 1f, 21);
        scene.setMirrorTrigger(21, 22);

        scene.setDelayTrigger(22, 2f, 23);
        scene.setMessageTrigger(23, "ERROR, ERROR!!!", 24);

        scene.setMirrorTrigger(24, 25);
        scene.setDelayTrigger(25, 1f, 26);
        scene.setMirrorTrigger(26, 27);
        scene.setDelayTrigger(27, 1f, 28);

        scene.setMirrorTrigger(28, -1);
        scene.setGravityRotationTrigger(29, 360f, 0.5f, 30);
        scene.setMessageTrigger(30, "Gravity swing operational", 31);

        // The swing is three eased steps: +5 over 9, -5 over 18 and +5 over 9, each with 3 of ease
        // in and out. The middle step lasts as long as the outer two together. The message and the
        // mirror at 35 then close the run.
        scene.setGravityRotationTrigger(31, 5f, 9f, 32);
        scene.setTriggerEaseInOut(31, 3f, 3f);
        scene.setGravityRotationTrigger(32, -5f, 18f, 33);
        scene.setTriggerEaseInOut(32, 3f, 3f);
        scene.setGravityRotationTrigger(33, 5f, 9f, 34);
        scene.setTriggerEaseInOut(33, 3f, 3f);
        scene.setMessageTrigger(34, "Gravity swing shut down", 35);
        scene.setMirrorTrigger(35, -1);

        scene.setInitialPhase(0.496875f);
        scene.setupSaucer(50f, 70f, 50, 0f);
        scene.addPowerupType(1);
        scene.addPowerupType(2);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(4);
        scene.addPowerupType(7);

        return scene;
    }
}
