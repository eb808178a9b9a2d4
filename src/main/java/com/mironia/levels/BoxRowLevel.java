package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Rectangular level with a row of four block groups that are
 * moved up and down one after another, followed by a shared scroll timeline.
 */
final class BoxRowLevel extends LevelFactory
{
    /**
     * Kept so build can read the game, theme and level count from it.
     */
    private LevelRegistry owner;

    BoxRowLevel(LevelRegistry owner, String key, String title)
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
            name, title, 150);

        // The outline is a 115 by 70 rectangle.
        scene.addPoint(0, 0);
        scene.addPoint(115, 0);
        scene.addPoint(115, 70);
        scene.addPoint(0, 70);
        scene.addPiece(170, true);
        scene.addPiece(70, false);
        scene.resetHalfWidth();

        // 57.5 is half of the 115 width, so the collector sits on the vertical centre line.
        scene.setStartPosition(57.5f, 40);

        // The block model and the grid are shared by all four groups. Only group 0 uses overlayModel;
        // each of the others gets a new overlay model.
        BlockModel blockModel = new BlockModel(owner.game, false);
        BlockModel overlayModel = new BlockModel(owner.game, true);
        GridMesh grid = new GridMesh(renderer, owner.theme, 4, 4, false);

        // Four groups in a row
        BlockGroup bg0 = new BlockGroup(scene, 5, 8, 345345345,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bg0.setModels(blockModel, overlayModel, grid);
        // Groups step 25 units apart in x (20, 45, 70, 95), all at y 10.
        bg0.setBasePosition(20, 10);
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 5, 8, 345345345,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bg1.setModels(blockModel,
                new BlockModel(owner.game, true), grid);
        bg1.setBasePosition(45, 10);
        scene.addBlockGroup(bg1);

        BlockGroup bg2 = new BlockGroup(scene, 5, 8, 345345345,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bg2.setModels(blockModel,
                new BlockModel(owner.game, true), grid);
        bg2.setBasePosition(70, 10);
        scene.addBlockGroup(bg2);

        BlockGroup bg3 = new BlockGroup(scene, 5, 8, 345345345,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bg3.setModels(blockModel,
                new BlockModel(owner.game, true), grid);
        bg3.setBasePosition(95, 10);
        scene.addBlockGroup(bg3);

        scene.setStartPosition(20, 40);

        // down is a negated copy, (0, -3). Both come from Vector2.obtain and are released only
        // after the last schedule call that passes them.
        Vector2 up = Vector2.obtain(0, 3);
        Vector2 down = up.copy().negate();

        // Stage 1: group 0
        scene.setDelayTrigger(0, 0, 1);
        // Stage k uses triggers 3k, 3k+1 and 3k+2, and its waits are 0, 2.5, 5 and 7.5, so stages
        // start 2.5 apart. The two moves name each other as the next trigger, so they
        // alternate on the same group.
        scene.setMoveTrigger(
            1, 0, up, 10, 2);
        scene.setMoveTrigger(
            2, 0, down, 10, 1);
        scene.setTriggerEaseInOut(1, 3, 3);
        scene.setTriggerEaseInOut(2, 3, 3);
        // Only the wait trigger of each stage is armed. The moves are reached through the
        // chain.
        scene.setTriggerAutoStart(1);

        // Stage 2: group 1
        scene.setDelayTrigger(3, 2.5f, 4);
        scene.setMoveTrigger(
            4, 1, up, 10, 5);
        scene.setMoveTrigger(
            5, 1, down, 10, 4);
        scene.setTriggerEaseInOut(4, 3, 3);
        scene.setTriggerEaseInOut(5, 3, 3);
        scene.setTriggerAutoStart(3);

        // Stage 3: group 2
        scene.setDelayTrigger(6, 5, 7);
        scene.setMoveTrigger(
            7, 2, up, 10, 8);
        scene.setMoveTrigger(
            8, 2, down, 10, 7);
        scene.setTriggerEaseInOut(7, 3, 3);
        scene.setTriggerEaseInOut(8, 3, 3);
        scene.setTriggerAutoStart(6);

        // Stage 4: group 3
        scene.setDelayTrigger(9, 7.5f, 10);
        scene.setMoveTrigger(
            10, 3, up, 10, 11);
        scene.setMoveTrigger(
            11, 3, down, 10, 10);
        scene.setTriggerEaseInOut(10, 3, 3);
        scene.setTriggerEaseInOut(11, 3, 3);
        scene.setTriggerAutoStart(9);

        // Clean up temporaries
        up.release();
        down.release();

        scene.setInitialPhase(0.2f);

        // Scroll back and forth, 8.5s each way
        scene.setPhaseTrigger(12, -0.05f, 8.5f, 13);
        scene.setPhaseTrigger(13, 0.05f, 8.5f, 12);
        scene.setTriggerEaseInOut(12, 2, 2);
        scene.setTriggerEaseInOut(13, 2, 2);
        scene.setTriggerAutoStart(12);

        // The order of the pushed events differs from level to level.
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(5);
        scene.addPowerupType(7);

        return scene;
    }
}
