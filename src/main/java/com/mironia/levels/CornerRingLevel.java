/*
 * Builds a circular arena scene: build lays a 36-point outline of radius 70, places four block
 * groups one per quadrant around the centre on a shared block model and grid, gives each group its
 * own auto-started turn trigger, then adds a saucer, a burst and the powerup list. build reads the
 * registry's game, theme and level count through the field the constructor sets. Each call creates
 * new models and a new grid.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Circular level with four block groups near the centre, each
 * pivoted by its own trigger.
 */
final class CornerRingLevel extends LevelFactory
{
    private LevelRegistry owner;

    CornerRingLevel(LevelRegistry owner, String key, String title)
    {
        // Saucer tier 50, as setupSaucer below. The other levels here pass -1 or 20.
        super(owner, key, title, 50);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_RING, levelIndex, owner.getLevelCount(),
            name, title, 300);

        // 36-vertex circle (70 unit radius)
        for (int deg = 0; deg < 360; deg += 10)
        {
            // deg runs 0 to 350 in steps of 10, giving 36 points; 0.017453292 turns degrees into
            // radians and (360 - deg) runs the angle backwards, so deg 0 gives (0, 70) and deg 90
            // gives (-70, 0), tracing the circle counter-clockwise from the top.
            scene.addPoint(
                (float)Math.sin(
                    (360 - deg) * 0.017453292f) * 70f,
                (float)Math.cos(
                    (360 - deg) * 0.017453292f) * 70f);
        }
        scene.addPiece(1, true);
        scene.addPiece(10000, false);
        scene.stop();
        scene.resetHalfWidth();

        scene.setStartPosition(0, 0);

        BlockModel blockModel = new BlockModel(owner.game, false);
        GridMesh grid = new GridMesh(renderer, owner.theme, 4, 4, false);

        // Each group gets its own overlay model but shares blockModel and grid.
        BlockModel overlayModel0 = new BlockModel(owner.game, true);
        // The groups sit at (10, 10), (10, -10), (-10, -10) and (-10, 10); diagonally opposite
        // groups 0 and 2 share 12 and 88881111, while groups 1 and 3 share 8 and 11118888.
        BlockGroup bg0 = new BlockGroup(scene, 4, 12, 88881111,
                0.3f, 2.0f, LevelRegistry.blockTypes,
                768, 17);
        bg0.setModels(blockModel, overlayModel0, grid);
        bg0.setBasePosition(10, 10);
        scene.addBlockGroup(bg0);

        BlockModel overlayModel1 = new BlockModel(owner.game, true);
        BlockGroup bg1 = new BlockGroup(scene, 4, 8, 11118888,
                0.3f, 2.0f, LevelRegistry.blockTypes,
                768, 17);
        bg1.setModels(blockModel, overlayModel1, grid);
        bg1.setBasePosition(10, -10);
        scene.addBlockGroup(bg1);

        BlockModel overlayModel2 = new BlockModel(owner.game, true);
        BlockGroup bg2 = new BlockGroup(scene, 4, 12, 88881111,
                0.3f, 2.0f, LevelRegistry.blockTypes,
                768, 17);
        bg2.setModels(blockModel, overlayModel2, grid);
        bg2.setBasePosition(-10, -10);
        scene.addBlockGroup(bg2);

        BlockModel overlayModel3 = new BlockModel(owner.game, true);
        BlockGroup bg3 = new BlockGroup(scene, 4, 8, 11118888,
                0.3f, 2.0f, LevelRegistry.blockTypes,
                768, 17);
        bg3.setModels(blockModel, overlayModel3, grid);
        bg3.setBasePosition(-10, 10);
        scene.addBlockGroup(bg3);

        // One pivot trigger per group
        for (int i = 0; i < 4; i++)
        {
            // Trigger i acts on group i, counting groups in the order addBlockGroup received them,
            // with a turn of -360; each trigger is auto-started, so all four start together.
            scene.setTurnTrigger(
                i, i, -360, -1, -1);
            scene.setTriggerEaseIn(i, 10, false);
            scene.setTriggerAutoStart(i);
        }

        scene.setSpawnInterval(50);

        scene.setStartPosition(0, 40);
        scene.setupSaucer(40, -40, 50, 0);
        scene.addBurst(0.7f, 80, 5.0f, Constants.FIELD_HEAVY);

        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(7);

        return scene;
    }
}
