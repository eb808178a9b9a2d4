/*
 * Builds the flipper stage as a LevelScene: a wall outline with a pit along the bottom and a
 * dome-shaped arc on top, frozen groups near the pit corners and at the right, and five groups
 * placed inside the dome. Trigger 0 fans out to two three-step chains, one per corner group, that
 * rotate it, turn it 240 and turn it back. The five inner groups get turn triggers that name
 * themselves as successor and are auto-started. The method ends by listing the powerup types.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class FlipperLevel
    extends LevelFactory
{
    /**
     * Kept for host.game, host.theme and host.getLevelCount() in build.
     */
    private LevelRegistry host;

    FlipperLevel(LevelRegistry host, String name, String title)
    {
        super(host, name, title, 50);
        this.host = host;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            host.game, renderer, Constants.SHAPE_H,
            levelIndex, host.getLevelCount(), name,
            title, 250f);
        scene.setDifficulty(0.5f);
        // The floor runs left to right: out to (16, -8), down into a pit 25 deep between x 16 and
        // 64, back up to (80, 0), and across to (88, 0), where the arc continues.
        scene.addPoint(0f, 0f);
        scene.addPoint(16f, -8f);
        scene.addPoint(16f, -25f);
        scene.addPoint(64f, -25f);
        scene.addPoint(64f, -8f);
        scene.addPoint(80f, 0f);
        scene.addPoint(88f, 0f);

        float radius = 44f;
        float x;
        float y;
        // Arc in 5 degree steps; 0.017453292f converts degrees to radians
        for (int k = 90; k >= -90; k -= 5)
        {
            // Worked: k = 90 gives x = 44 and y = 0, so the first arc point is (88, 64), straight
            // above the last floor point. k = -90 ends at (0, 64), above the first.
            x = radius * (float)Math.sin(k * 0.017453292f);
            y = radius * (float)Math.cos(k * 0.017453292f);
            // k = 0 adds nothing, and k = 5 and k = -5 each add two points 6 apart, so the top of
            // the arc gets a notch between x ≈ 40.2 and x ≈ 47.8 (44 ± 44·sin 5°). The saucer is
            // set at (44, 110), inside it. At k = 5 the points go 64 then 70, and at k = -5 they
            // go 70 then 64, so the outline climbs one side of the notch and descends the other.
            // Over the 37 values of k, 38 points are added.
            if (k == 5)
            {
                scene.addPoint(radius + x, 64f + y);
                scene.addPoint(radius + x, 70f + y);
            }
            else if (k == -5)
            {
                scene.addPoint(radius + x, 70f + y);
                scene.addPoint(radius + x, 64f + y);
            }
            else if (k != 0)
            {
                scene.addPoint(radius + x, 64f + y);
            }
        }

        scene.addPiece(250f, true);
        scene.addPiece(56f, false);
        scene.resetHalfWidth();
        scene.setStartPosition(40f, 50f);

        BlockModel model0 = new BlockModel(host.game, false);
        BlockModel model1 = new BlockModel(host.game, true);
        GridMesh sharedMesh = new GridMesh(renderer, host.theme, 4, 4, false);

        // bg0 and bg1 mirror each other: bases at x 14 and 66 next to the pit corners (16, -8) and
        // (64, -8), offsets -12 and 12, and spins -30 and 30. Each gets its own second BlockModel
        // while sharing model0 and sharedMesh. All three frozen groups use seed 2009.
        BlockGroup bg0 = new BlockGroup(scene, 6, 2, 2009, 1.5f, 1.5f,
            LevelRegistry.blockTypes, 9, 17);
        bg0.setModels(model0, model1, sharedMesh);
        bg0.setBasePosition(14f, -6f);
        bg0.setOffset(-12f, 0f);
        bg0.freeze();
        bg0.setSpin(-30f);
        scene.addBlockGroup(bg0);

        BlockModel model2 = new BlockModel(host.game, true);
        BlockGroup bg1 = new BlockGroup(scene, 6, 2, 2009, 1.5f, 1.5f, LevelRegistry.blockTypes, 9, 17);
        bg1.setModels(model0, model2, sharedMesh);
        bg1.setBasePosition(66f, -6f);
        bg1.setOffset(12f, 0f);
        bg1.freeze();
        bg1.setSpin(30f);
        scene.addBlockGroup(bg1);
        BlockModel model3 = new BlockModel(host.game, true);
        BlockGroup bg2 = new BlockGroup(scene, 2, 1, 2009, 1.5f, 1.5f, LevelRegistry.blockTypes, 9, 17);
        bg2.setModels(model0, model3, sharedMesh);
        bg2.setBasePosition(84f, 0.7f);
        bg2.freeze();
        scene.addBlockGroup(bg2);

        // bg3 to bg7 differ only in seed and base position, and every base lies inside the outline
        // under the dome.
        BlockGroup bg3 = new BlockGroup(scene, 3, 9, 2009, 0.4f, 1.5f,
            LevelRegistry.blockTypes, 784, 17);
        bg3.setModels(model0, null, sharedMesh);
        bg3.setBasePosition(40f, 80f);
        scene.addBlockGroup(bg3);

        BlockGroup bg4 = new BlockGroup(scene, 3, 9, 12345, 0.4f, 1.5f,
            LevelRegistry.blockTypes, 784, 17);
        bg4.setModels(model0, null, sharedMesh);
        bg4.setBasePosition(20f, 60f);
        scene.addBlockGroup(bg4);

        BlockGroup bg5 = new BlockGroup(scene, 3, 9, 97554, 0.4f, 1.5f,
            LevelRegistry.blockTypes, 784, 17);
        bg5.setModels(model0, null, sharedMesh);
        bg5.setBasePosition(60f, 60f);
        scene.addBlockGroup(bg5);

        BlockGroup bg6 = new BlockGroup(scene, 3, 9, 45766783, 0.4f, 1.5f,
            LevelRegistry.blockTypes, 784, 17);
        bg6.setModels(model0, null, sharedMesh);
        bg6.setBasePosition(60f, 30f);
        scene.addBlockGroup(bg6);

        BlockGroup bg7 = new BlockGroup(scene, 3, 9, 673638, 0.4f, 1.5f,
            LevelRegistry.blockTypes, 784, 17);
        bg7.setModels(model0, null, sharedMesh);
        bg7.setBasePosition(20f, 30f);
        scene.addBlockGroup(bg7);

        scene.enableTriggerRepeat();
        scene.setStartPosition(84f, 10f);
        scene.setInitialPhase(0.396875f);

        // Trigger 0 starts both 1 and 4. Chain 1→2→3 acts on group 0, and 4→5→6 acts on group 1
        // with every sign flipped. Each chain ends with -1, and the ±30 rotation matches the spins
        // given to bg0 and bg1. The 240 and -240 turns cancel, and each takes 0.25.
        scene.setGroupTrigger(0, new int[] { 1, 4 });
        scene.setRotationTrigger(1, 0, -30f, 2);
        scene.setTurnTrigger(2, 0, 240f, 0.25f, 3);
        scene.setTurnTrigger(3, 0, -240f, 0.25f, -1);
        scene.setRotationTrigger(4, 1, 30f, 5);
        scene.setTurnTrigger(5, 1, -240f, 0.25f, 6);
        scene.setTurnTrigger(6, 1, 240f, 0.25f, -1);
        scene.setMessageTrigger(7, "Tap screen to operate flippers", -1);
        scene.setTriggerAutoStart(7);
        scene.setupSaucer(44f, 110f, 50, 0f);

        for (int index = 0; index < 5; ++index)
        {
            // Worked: index 0 sets trigger 8 to turn group 3 by 180, and index 4 sets trigger 12
            // on group 7, also 180. Indexes 1 and 3 use -180, so neighbouring groups turn opposite
            // ways. Passing event as its own successor makes each turn chain back to itself.
            int event = index + 8;
            int group = index + 3;
            int angle = index % 2 == 0 ? 180 : -180;
            scene.setTurnTrigger(event, group, angle, 10f, event);
            scene.setTriggerAutoStart(event);
        }

        scene.setStepLimit(60f);
        // The pooled vector is obtained and released around its single use.
        Vector2 motion = Vector2.obtain(0f, -1f);
        scene.setShipOffset(motion);
        motion.release();
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(5);

        return scene;
    }
}
