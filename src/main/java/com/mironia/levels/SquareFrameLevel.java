/*
 * Builds a square-arena level: an 80 by 80 outline cut into eight equal pieces, four 6 by 8 block
 * groups placed at quarter turns about its centre, and a pair of phase triggers. The triggers
 * start from an initial phase and then keep running. build creates the LevelScene, fills it in the
 * order shown and returns it. The registry in owner supplies the game, theme, level count and
 * block type table.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SquareFrameLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    SquareFrameLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.SQUARE_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 290.0f);
        levelScene.addPoint(0.0f, 0.0f);
        levelScene.addPoint(80.0f, 0.0f);
        levelScene.addPoint(80.0f, 80.0f);
        levelScene.addPoint(0.0f, 80.0f);
        // Eight pieces of 40 alternate true and false, two per side of 80, adding up to the
        // perimeter of 320.
        levelScene.addPiece(40.0f, true);
        levelScene.addPiece(40.0f, false);
        levelScene.addPiece(40.0f, true);
        levelScene.addPiece(40.0f, false);
        levelScene.addPiece(40.0f, true);
        levelScene.addPiece(40.0f, false);
        levelScene.addPiece(40.0f, true);
        levelScene.addPiece(40.0f, false);
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(40.0f, 40.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        // blockModel and gridMesh are shared by all four groups; blockModel2 goes only to the
        // first, and each later group gets its own new BlockModel made with true.
        BlockModel blockModel2 = new BlockModel(this.owner.game, true);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 6, 8, 765890123, 0.4f, 1.5f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, blockModel2, gridMesh);
        // Each position is the previous one turned 90 degrees about the centre (40, 40). (20, 12)
        // is (-20, -28) from it, which turns to (28, -20), giving (68, 20). The same turn gives
        // (60, 68), then (12, 60). The setSpin values follow the same steps.
        blockGroup.setBasePosition(20.0f, 12.0f);
        levelScene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(levelScene, 6, 8, 765890123, 0.4f, 1.5f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, new BlockModel(this.owner.game, true), gridMesh);
        blockGroup.setBasePosition(68.0f, 20.0f);
        blockGroup.setSpin(90.0f);
        levelScene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(levelScene, 6, 8, 765890123, 0.4f, 1.5f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, new BlockModel(this.owner.game, true), gridMesh);
        blockGroup.setBasePosition(60.0f, 68.0f);
        blockGroup.setSpin(180.0f);
        levelScene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(levelScene, 6, 8, 765890123, 0.4f, 1.5f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, new BlockModel(this.owner.game, true), gridMesh);
        blockGroup.setBasePosition(12.0f, 60.0f);
        blockGroup.setSpin(270.0f);
        levelScene.addBlockGroup(blockGroup);
        // This is the last start position set; the (40, 40) call above comes before the groups are
        // added.
        levelScene.setStartPosition(25.0f, 30.0f);
        levelScene.setInitialPhase(0.125f);
        // Trigger 0 eases in over 6 and names trigger 1, which names itself. After the eased first
        // step, the same phase change repeats with the same 0.08 and 8.
        levelScene.setPhaseTrigger(0, 0.08f, 8.0f, 1);
        levelScene.setPhaseTrigger(1, 0.08f, 8.0f, 1);
        levelScene.setTriggerEaseIn(0, 6.0f, false);
        levelScene.setTriggerAutoStart(0);
        // Six powerup types are added, in the order 1, 4, 3, 2, 5, 7.
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(2);
        levelScene.addPowerupType(5);
        levelScene.addPowerupType(7);
        return levelScene;
    }
}
