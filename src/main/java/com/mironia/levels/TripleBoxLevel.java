/*
 * Builds a 100 by 60 rectangular scene with three block groups along y = 50 on one shared block
 * model and grid, then a saucer, a self-repeating phase timeline and a rotated start. build reads
 * game, theme and level count from the registry the constructor stores.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Rectangular level with three block groups along the top.
 */
final class TripleBoxLevel extends LevelFactory
{
    private LevelRegistry owner;

    TripleBoxLevel(LevelRegistry owner, String key, String title)
    {
        // 20 matches the third argument passed to setupSaucer in build.
        super(owner, key, title, 20);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_BOX, levelIndex, owner.getLevelCount(),
            name, title, 220);

        // Rectangle (100 x 60)
        scene.addPoint(0, 0);
        scene.addPoint(100, 0);
        scene.addPoint(100, 60);
        scene.addPoint(0, 60);
        // Three pairs of 100 true then 30 false.
        scene.addPiece(100, true);
        scene.addPiece(30, false);
        scene.addPiece(100, true);
        scene.addPiece(30, false);
        scene.addPiece(100, true);
        scene.addPiece(30, false);
        scene.resetHalfWidth();

        scene.setStartPosition(0, 0);

        BlockModel blockModel = new BlockModel(owner.game, false);
        GridMesh grid = new GridMesh(renderer, owner.theme, 4, 4, false);

        // Block 0: left group
        BlockGroup bg0 = new BlockGroup(scene, 6, 6, 43786,
                0.4f, 3.5f, LevelRegistry.blockTypes,
                768, 17);
        bg0.setModels(blockModel, null, grid);
        // Groups sit at x 20, 80 and 50 on y 50, which is 10 below the outline's top edge at 60.
        bg0.setBasePosition(20, 50);
        scene.addBlockGroup(bg0);

        // Block 1: right group
        BlockGroup bg1 = new BlockGroup(scene, 6, 6, 43786,
                0.4f, 3.5f, LevelRegistry.blockTypes,
                768, 17);
        bg1.setModels(blockModel, null, grid);
        bg1.setBasePosition(80, 50);
        scene.addBlockGroup(bg1);

        // Block 2: centre group
        BlockGroup bg2 = new BlockGroup(scene, 6, 1, 43786,
                0.4f, 1.5f, LevelRegistry.blockTypes,
                768, 17);
        bg2.setModels(blockModel, null, grid);
        bg2.setBasePosition(50, 50);
        scene.addBlockGroup(bg2);

        scene.setStartPosition(10, 20);

        scene.setInitialPhase(0);

        // x 50 is the outline's centre; y 70 lies 10 beyond its top edge.
        scene.setupSaucer(50, 70, 20, 180);

        // Same chain as DoubleBoxLevel, trigger 0 then trigger 1 repeating, but stepping +0.1
        // rather than -0.05; only trigger 0 eases in.
        scene.setPhaseTrigger(0, 0.1f, 10, 1);
        scene.setTriggerEaseIn(0, 5.0f, false);
        scene.setPhaseTrigger(1, 0.1f, 10, 1);
        scene.setTriggerAutoStart(0);

        // Calls setStartRotated, where DoubleBoxLevel calls setStartMirrorX.
        scene.setStartRotated();

        // Only four powerup types are registered; 3 and 5 are not among them.
        scene.addPowerupType(1);
        scene.addPowerupType(2);
        scene.addPowerupType(4);
        scene.addPowerupType(7);

        return scene;
    }
}
