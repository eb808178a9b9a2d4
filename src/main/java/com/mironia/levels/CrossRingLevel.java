package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Circular level with four block groups on the diagonals, each
 * moved back and forth by its own pair of triggers.
 */
final class CrossRingLevel extends LevelFactory
{
    private LevelRegistry owner;

    CrossRingLevel(LevelRegistry owner, String key, String title)
    {
        super(owner, key, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_CROSS, levelIndex, owner.getLevelCount(),
            name, title, 120);

        // 36-vertex circle (70 unit radius)
        for (int deg = 0; deg < 360; deg += 10)
        {
            // 0.017453292 is pi/180, which turns degrees into radians. Using sin for x and cos for
            // y at 360 - deg puts the first vertex at (0, 70), and each step of 10 degrees moves
            // toward negative x.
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

        // sin(pi/4) is about 0.7071, so offset is about 31.82. Each group's centre is then 45
        // units from the origin on a diagonal.
        float offset = 45f * (float)Math.sin(0.7853981852531433);

        // Block 0: +X, +Y
        BlockGroup bg0 = new BlockGroup(scene, 4, 8, 67689,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                784, 17);
        // No group in this level is given an overlay model.
        bg0.setModels(blockModel, null, grid);
        bg0.setBasePosition(offset, offset);
        scene.addBlockGroup(bg0);

        // Block 1: -X, +Y
        BlockGroup bg1 = new BlockGroup(scene, 4, 8, 67689,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                784, 17);
        bg1.setModels(blockModel, null, grid);
        bg1.setBasePosition(-offset, offset);
        scene.addBlockGroup(bg1);

        // Block 2: -X, -Y
        BlockGroup bg2 = new BlockGroup(scene, 4, 8, 67689,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                784, 17);
        bg2.setModels(blockModel, null, grid);
        bg2.setBasePosition(-offset, -offset);
        scene.addBlockGroup(bg2);

        // Block 3: +X, -Y
        BlockGroup bg3 = new BlockGroup(scene, 4, 8, 67689,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                784, 17);
        bg3.setModels(blockModel, null, grid);
        bg3.setBasePosition(offset, -offset);
        scene.addBlockGroup(bg3);

        // Two linked triggers per group: one way, then the reverse
        Vector2 move = Vector2.obtain();

        for (int s = 0; s < 4; s++)
        {
            // Group s owns triggers 2s and 2s+1; for s = 3 these are 6 and 7.
            int triggerEnter = s * 2;
            int triggerExit = triggerEnter + 1;

            // The signs give the quadrant of group s: s0 (+,+), s1 (-,+), s2 (-,-), s3 (+,-).
            // These match the offsets above.
            int dx = (s == 0 || s == 3) ? 1 : -1;
            int dy = (s & 2) == 0 ? 1 : -1;
            // The vector points from the group toward the centre, e.g. (-2, -2) for group 0.
            move.set(
                -(2 * dx), -(2 * dy));

            scene.setMoveTrigger(
                triggerEnter, s, move, 10, triggerExit);
            scene.setTriggerEaseInOut(
                triggerEnter, 2.0f, 2.0f);

            // Negated in place so the exit move runs the opposite way. The next pass resets it
            // with set.
            move.negate();
            scene.setMoveTrigger(
                triggerExit, s, move, 10, triggerEnter);
            scene.setTriggerEaseInOut(
                triggerExit, 2.0f, 2.0f);

            // Only the enter trigger is armed. The exit trigger is reached through the chain and
            // hands back to enter.
            scene.setTriggerAutoStart(triggerEnter);
        }
        // Released once, after the last move that uses it.
        move.release();

        scene.setStartPosition(0, 20);
        scene.addBurst(0.55f, 80, 5.0f, Constants.FIELD_LIGHT);

        scene.addPowerupType(1);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(4);
        scene.addPowerupType(2);

        return scene;
    }
}
