/*
 * Builds the restart stage: a six-point outline, two large groups that turn without end, and a
 * frozen row and a single moving block on the centre line. Trigger 0 auto-starts and sets both
 * turning groups going. A separate chain from trigger 5 pauses, waits, shows a message and a
 * countdown of 3, then clears the pause.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class RestartLevel
    extends LevelFactory
{
    /**
     * Kept for host.game, host.theme and host.getLevelCount() in build.
     */
    private LevelRegistry host;

    RestartLevel(LevelRegistry host, String name, String title)
    {
        super(host, name, title, 20);
        this.host = host;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            host.game, renderer, Constants.SHAPE_UPPER_K,
            levelIndex, host.getLevelCount(), name,
            title, 600f);
        
        // The outline is 125 wide and 100 tall, with both bottom corners cut at 45 degrees. 62.5,
        // its middle, is the x used for bg2, bg3, the start and the saucer.
        scene.addPoint(0f, 40f);
        scene.addPoint(40f, 0f);
        scene.addPoint(85f, 0f);
        scene.addPoint(125f, 40f);
        scene.addPoint(125f, 100f);
        scene.addPoint(0f, 100f);
        scene.addPiece(100f, true);
        scene.addPiece(160f, false);
        scene.resetHalfWidth();
        scene.setStartPosition(100f, 50f);

        BlockModel model0 = new BlockModel(host.game, false);
        GridMesh sharedMesh = new GridMesh(renderer, host.theme, 4, 4, false);

        int seed = 143261659;

        // bg0 and bg1 sit 17.5 either side of that middle, at 45 and 80.
        BlockGroup bg0 = new BlockGroup(scene, 7, 21, seed, 0.6f, 3.5f,
            LevelRegistry.blockTypes, 768, 17);
        bg0.setModels(model0, null, sharedMesh);
        bg0.setBasePosition(45f, 30f);
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 7, 21, seed, 0.6f, 3.5f,
            LevelRegistry.blockTypes, 768, 17);
        bg1.setModels(model0, null, sharedMesh);
        bg1.setBasePosition(80f, 30f);
        scene.addBlockGroup(bg1);

        BlockModel model1 = new BlockModel(host.game, true);
        BlockGroup bg2 = new BlockGroup(scene, 6, 1, seed, 0f, 0f,
            LevelRegistry.blockTypes, 1, 17);
        bg2.setModels(model0, model1, sharedMesh);
        bg2.setBasePosition(62.5f, 1f);
        bg2.freeze();
        scene.addBlockGroup(bg2);

        BlockModel model2 = new BlockModel(host.game, true);
        BlockGroup bg3 = new BlockGroup(scene, 1, 1, seed, 0f, 0f, LevelRegistry.blockTypes, 0, 17);
        bg3.setModels(model0, model2, sharedMesh);
        bg3.setBasePosition(62.5f, 50f);
        bg3.addMovingBlock(0, 5, 5, 10f);
        scene.addBlockGroup(bg3);

        scene.setStartPosition(62.5f, 40f);
        scene.setupSaucer(62.5f, 95f, 20, 0f);
        scene.setInitialPhase(0.15f);
        scene.setStepLimit(60f);
        scene.setGroupTrigger(0, new int[] { 1, 3 });
        // Trigger 1 turns group 0 once with an ease in of 8, then hands on to trigger 2. Trigger 2
        // names itself as successor, so every later 360 turn repeats without ease. Triggers 3 and
        // 4 do the same for group 1 in the other direction.
        scene.setTurnTrigger(1, 0, 360f, 10f, 2);
        scene.setTriggerEaseIn(1, 8f, false);
        scene.setTurnTrigger(2, 0, 360f, 10f, 2);
        scene.setTurnTrigger(3, 1, -360f, 10f, 4);
        scene.setTriggerEaseIn(3, 8f, false);
        scene.setTurnTrigger(4, 1, -360f, 10f, 4);
        scene.setTriggerAutoStart(0);
        // This chain starts at 5 and is not linked to triggers 0 to 4. It ends at 9, where
        // setPauseTrigger with false undoes the pause set here.
        scene.setPauseTrigger(5, true, 6);

        scene.setDelayTrigger(6, 10f, 7);
        scene.setMessageTrigger(7, "Restarting in 3...", 8);
        scene.setCountdownTrigger(8, 3, 9);
        scene.setPauseTrigger(9, false, -1);

        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(5);

        return scene;
    }
}
