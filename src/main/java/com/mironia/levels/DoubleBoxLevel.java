/*
 * Builds a 100 by 60 rectangular scene: build lays the outline and ten alternating pieces, places
 * three block groups along y = 20 on one shared block model and grid with no overlay model, then
 * starts a phase timeline and mirrors the start. All state goes into the returned scene; the
 * factory keeps only the registry it reads game, theme and level count from.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Rectangular level with three block groups along the bottom.
 */
final class DoubleBoxLevel extends LevelFactory
{
    private LevelRegistry owner;

    DoubleBoxLevel(LevelRegistry owner, String key, String title)
    {
        super(owner, key, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_BOX, levelIndex, owner.getLevelCount(),
            name, title, 340);

        // Rectangle (100 x 60)
        scene.addPoint(0, 0);
        scene.addPoint(100, 0);
        scene.addPoint(100, 60);
        scene.addPoint(0, 60);
        // Five identical pairs of 100 true then 100 false, added in this order.
        scene.addPiece(100, true);
        scene.addPiece(100, false);
        scene.addPiece(100, true);
        scene.addPiece(100, false);
        scene.addPiece(100, true);
        scene.addPiece(100, false);
        scene.addPiece(100, true);
        scene.addPiece(100, false);
        scene.addPiece(100, true);
        scene.addPiece(100, false);
        scene.resetHalfWidth();

        scene.setStartPosition(0, 0);

        BlockModel blockModel = new BlockModel(owner.game, false);
        GridMesh grid = new GridMesh(renderer, owner.theme, 4, 4, false);

        // Block 0: left group
        BlockGroup bg0 = new BlockGroup(scene, 6, 18, 47994207,
                0.35f, 1.5f, LevelRegistry.blockTypes,
                784, 17);
        bg0.setModels(blockModel, null, grid);
        // x 20 here and x 80 for group 1 sit 30 either side of x 50, the outline's centre, where
        // group 2 goes.
        bg0.setBasePosition(20, 20);
        scene.addBlockGroup(bg0);

        // Block 1: right group
        BlockGroup bg1 = new BlockGroup(scene, 6, 18, 47994207,
                0.35f, 1.5f, LevelRegistry.blockTypes,
                784, 17);
        bg1.setModels(blockModel, null, grid);
        bg1.setBasePosition(80, 20);
        scene.addBlockGroup(bg1);

        // Block 2: centre group
        BlockGroup bg2 = new BlockGroup(scene, 9, 2, 47994207,
                0.4f, 0.5f, LevelRegistry.blockTypes,
                768, 17);
        bg2.setModels(blockModel, null, grid);
        bg2.setBasePosition(50, 20);
        scene.addBlockGroup(bg2);

        scene.setStartPosition(50, 40);

        scene.setInitialPhase(0);

        // Trigger 0 names 1 as next and trigger 1 names itself, so the chain runs 0, 1, 1, 1 and
        // so on with the same -0.05 step over 10; the ease-in is set only on trigger 0, so only
        // the first run eases in.
        scene.setPhaseTrigger(0, -0.05f, 10, 1);
        scene.setTriggerEaseIn(0,   5.0f, false);
        scene.setPhaseTrigger(1, -0.05f, 10, 1);
        scene.setTriggerAutoStart(0);

        // Calls setStartMirrorX, where TripleBoxLevel calls setStartRotated.
        scene.setStartMirrorX();

        scene.addPowerupType(1);
        scene.addPowerupType(2);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(4);
        scene.addPowerupType(7);

        return scene;
    }
}
