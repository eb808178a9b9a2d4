package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Small circular level with two block groups that spin and pivot
 * around the centre.
 */
final class TwinGearLevel extends LevelFactory
{
    private LevelRegistry owner;

    TwinGearLevel(LevelRegistry owner, String key, String title)
    {
        super(owner, key, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_RING, levelIndex, owner.getLevelCount(),
            name, title, 220);

        // 36-vertex circle (30 unit radius)
        for(int deg = 0; deg < 360; deg += 10)
        {
            // Same circle construction as the larger rings, at radius 30.
            scene.addPoint(
                (float)Math.sin(
                    (360 - deg) * 0.017453292f) * 30f,
                (float)Math.cos(
                    (360 - deg) * 0.017453292f) * 30f);
        }
        scene.addPiece(270, true);
        scene.addPiece(90, false);
        scene.resetHalfWidth();

        scene.setStartPosition(0, 0);

        BlockModel blockModel = new BlockModel(owner.game, false);
        BlockModel overlayModel = new BlockModel(owner.game, true);
        GridMesh grid = new GridMesh(renderer, owner.theme, 4, 4, false);

        // The two groups differ only in their last constructor argument (2 here, 0 below), their
        // overlay model, and the sign of x in the local offset.
        BlockGroup bg0 = new BlockGroup(scene, 6, 21, 1974,
                0.6f, 1.5f, LevelRegistry.blockTypes,
                16, 2);
        bg0.setModels(blockModel, overlayModel, grid);
        // The local offsets mirror each other about the y axis, while both groups share the origin
        // as base position.
        bg0.setOffset(12, 13.860001f);
        bg0.setBasePosition(0, 0);
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 6, 21, 1974,
                0.6f, 1.5f, LevelRegistry.blockTypes,
                16, 0);
        bg1.setModels(blockModel,
                new BlockModel(owner.game, true), grid);
        bg1.setOffset(-12, 13.860001f);
        bg1.setBasePosition(0, 0);
        scene.addBlockGroup(bg1);

        scene.setStartPosition(0, 20);

        // Trigger 0 names itself as the next trigger, so the spin repeats.
        scene.setGravityRotationTrigger(0, 10, 18, 0);
        scene.setTriggerAutoStart(0);

        // One pivot trigger per group
        scene.setTurnTrigger(
            1, 0, 10, 18, 1);
        scene.setTurnTrigger(
            2, 1, 10, 18, 2);
        scene.setTriggerAutoStart(1);
        scene.setTriggerAutoStart(2);

        scene.setInitialPhase(0.15277778f);

        // 18 is the same value the spin and pivots use above. Trigger 3 also names itself and
        // repeats.
        scene.setPhaseTrigger(3, 0.027777778f, 18, 3);
        scene.setTriggerAutoStart(3);

        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(7);

        return scene;
    }
}
