/*
 * Builds a stepped outline, three block groups that differ only in x, and a set of auto-started
 * events. These are phase event 0, plus a pulse and a move for each of groups 1 and 2, all eased
 * alike. The path vector is reused between the two moves and released only after both are set.
 * Easing is applied only after all four events exist.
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
 * Builds a stepped outline, three block groups made from the same arguments
 * except offset, and a short chain of drift and rotate events.
 */
final class LittleBigLevel
    extends LevelFactory
{
    private LevelRegistry host;

    /**
     * The registry is both passed to the superclass and kept as host for build.
     */
    LittleBigLevel(LevelRegistry host, String name, String title)
    {
        super(host, name, title, -1);
        this.host = host;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            host.game, renderer, Constants.SHAPE_H,
            levelIndex, host.getLevelCount(), name,
            title, 210f);
        // The outline steps down on the left from (0,100) to (80,0), runs across to (200,0) and
        // rises to (200,100).
        scene.addPoint(0f, 100f);
        scene.addPoint(0f, 55f);
        scene.addPoint(30f, 55f);
        scene.addPoint(30f, 35f);
        scene.addPoint(80f, 35f);
        scene.addPoint(80f, 0f);
        scene.addPoint(200f, 0f);
        scene.addPoint(200f, 100f);
        scene.addPiece(100f, true);
        scene.addPiece(100f, false);
        scene.addPiece(100f, true);
        scene.addPiece(100f, false);
        scene.resetHalfWidth();
        scene.setStartPosition(100f, 50f);

        BlockModel model0 = new BlockModel(host.game, false);
        GridMesh sharedMesh = new GridMesh(renderer, host.theme, 4, 4, false);

        // All three groups use this seed and the same sizes. Only the x offset differs: 20, 50 and
        // 80, which are 30 units apart.
        int seed = 763311;
        // bg0, bg1 and bg2 are groups 0, 1 and 2; the events below address only 1 and 2, so bg0
        // gets no event.
        BlockGroup bg0 = new BlockGroup(scene, 6, 12, seed, 0.4f, 1f,
            LevelRegistry.blockTypes, 768, 17);
        bg0.setModels(model0, null, sharedMesh);
        bg0.setBasePosition(20f, 70f);
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 6, 12, seed, 0.4f, 1f,
            LevelRegistry.blockTypes, 768, 17);
        bg1.setModels(model0, null, sharedMesh);
        bg1.setBasePosition(50f, 70f);
        scene.addBlockGroup(bg1);

        BlockGroup bg2 = new BlockGroup(scene, 6, 12, seed, 0.4f, 1f,
            LevelRegistry.blockTypes, 768, 17);
        bg2.setModels(model0, null, sharedMesh);
        bg2.setBasePosition(80f, 70f);
        scene.addBlockGroup(bg2);
        // Start is (100, 50) before the groups are added and (30, 90) after.
        scene.setStartPosition(30f, 90f);
        scene.setInitialPhase(0f);
        // Event 0 is the only event left out of the easing loop below.
        scene.setPhaseTrigger(0, 0.02f, 10f, 0);
        scene.setTriggerAutoStart(0);

        // This one path instance goes to both rotate events 2 and 4. The point added before event
        // 4, and the reset below, both act on that same object after event 2 has received it.
        Vector2 motionPath = Vector2.obtain();

        // A drift speed of 0.25/15 is about 0.0167. Event 3 below uses 0.75/15, which is three
        // times faster at 0.05.
        scene.setPulseTrigger(1, 1, 0.25f / 15f, 60f);
        scene.setTriggerAutoStart(1);

        motionPath.translate(10f, -10f).setLength(0.25f / 15f);
        // The path is handed over right after setLength, so at this point its length is 0.25 / 15
        // for the 60 the move runs.
        scene.setMoveTrigger(2, 1, motionPath, 60f, -1);
        scene.setTriggerAutoStart(2);
        // Event 3 pulses bg2, at x 80, for the same 60 as event 1.
        scene.setPulseTrigger(3, 2, 0.75f / 15f, 60f);
        scene.setTriggerAutoStart(3);

        // The second translate starts from the already scaled vector and adds (60, -30) to it
        // before setLength scales it to 0.25 / 15 again.
        motionPath.translate(60f, -30f).setLength(0.25f / 15f);
        scene.setMoveTrigger(4, 2, motionPath, 60f, -1);
        scene.setTriggerAutoStart(4);

        motionPath.release();

        // Gives events 1 to 4 the same easing of 30 and 6. The bound 5 is exclusive.
        for (int x = 1; x < 5; ++x)
        {
            scene.setTriggerEaseInOut(x, 30f, 6f);
        }

        // Pending events are pushed in this order, not by number, so keep the sequence when
        // editing.
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(7);

        return scene;
    }
}
