/*
 * Builds a 160 by 45 rectangular scene with two block groups near its ends, sharing one block
 * model and grid, plus a start position, an initial phase, four powerup types and a spawn
 * interval. No trigger of any kind is set in this build.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Wide rectangular level with a block group near each end.
 */
final class WideBarLevel extends LevelFactory
{
    private LevelRegistry owner;

    WideBarLevel(LevelRegistry owner, String key, String title)
    {
        super(owner, key, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_PANEL, levelIndex, owner.getLevelCount(),
            name, title, 90);

        // Rectangle (160 x 45)
        scene.addPoint(0, 0);
        scene.addPoint(160, 0);
        scene.addPoint(160, 45);
        scene.addPoint(0, 45);
        scene.addPiece(100, true);
        scene.addPiece(30, false);
        scene.resetHalfWidth();

        scene.setStartPosition(40, 30);

        BlockModel blockModel = new BlockModel(owner.game, false);
        BlockModel overlayModel = new BlockModel(owner.game, true);
        GridMesh grid = new GridMesh(renderer, owner.theme, 4, 4, false);

        BlockGroup bg0 = new BlockGroup(scene, 6, 8, 170945,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        // Only group 0 uses overlayModel; group 1 gets its own overlay model.
        bg0.setModels(blockModel, overlayModel, grid);
        // x 140 here and x 20 for group 1 are each 20 in from an end of the 160-wide outline.
        bg0.setBasePosition(140, 10);
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 6, 8, 170945,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bg1.setModels(blockModel,
                new BlockModel(owner.game, true), grid);
        bg1.setBasePosition(20, 10);
        scene.addBlockGroup(bg1);

        // Second start position call, made after the groups are added; the first used (40, 30).
        scene.setStartPosition(15, 30);

        // No phase trigger follows, unlike the box levels, so this value is the only phase setting
        // here.
        scene.setInitialPhase(0.42f);

        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(5);

        scene.setSpawnInterval(15);

        return scene;
    }
}
