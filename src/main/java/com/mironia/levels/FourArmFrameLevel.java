/*
 * Builds one square-arena level on each call to build: an 80 by 80 outline cut into eight pieces,
 * four block groups set a quarter turn apart about its centre, a start position, an initial phase
 * and five powerup types. build creates the LevelScene, fills it step by step in the order shown
 * and returns it. The registry held in owner supplies the game, the theme, the level count and the
 * shared block type table.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class FourArmFrameLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it,
     * and the base class receives it too.
     */
    private LevelRegistry owner;

    FourArmFrameLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.SQUARE_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 170.0f);
        levelScene.addPoint(0.0f, 0.0f);
        levelScene.addPoint(80.0f, 0.0f);
        levelScene.addPoint(80.0f, 80.0f);
        levelScene.addPoint(0.0f, 80.0f);
        // Lengths alternate 60 and 20, each pair adding to 80, the side of the outline; the eight
        // pieces sum to 320, its perimeter. true and false alternate with them.
        levelScene.addPiece(60.0f, true);
        levelScene.addPiece(20.0f, false);
        levelScene.addPiece(60.0f, true);
        levelScene.addPiece(20.0f, false);
        levelScene.addPiece(60.0f, true);
        levelScene.addPiece(20.0f, false);
        levelScene.addPiece(60.0f, true);
        levelScene.addPiece(20.0f, false);
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(40.0f, 40.0f);
        // blockModel and gridMesh are shared by all four groups, but blockModel2 goes only to the
        // first; each later group gets its own new BlockModel made with true.
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        BlockModel blockModel2 = new BlockModel(this.owner.game, true);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 6, 8, 987654321, 0.4f, 1.0f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, blockModel2, gridMesh);
        // The four base positions (20, 12), (68, 20), (60, 68) and (12, 60) and the spins 0, 90,
        // 180 and 270 form the same quarter-turn layout about (40, 40) as in SquareFrameLevel.
        blockGroup.setBasePosition(20.0f, 12.0f);
        levelScene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(levelScene, 6, 8, 987654321, 0.4f, 1.0f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, new BlockModel(this.owner.game, true), gridMesh);
        blockGroup.setBasePosition(68.0f, 20.0f);
        blockGroup.setSpin(90.0f);
        levelScene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(levelScene, 6, 8, 987654321, 0.4f, 1.0f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, new BlockModel(this.owner.game, true), gridMesh);
        blockGroup.setBasePosition(60.0f, 68.0f);
        blockGroup.setSpin(180.0f);
        levelScene.addBlockGroup(blockGroup);
        blockGroup = new BlockGroup(levelScene, 6, 8, 987654321, 0.4f, 1.0f, LevelRegistry.blockTypes, 769, 17);
        blockGroup.setModels(blockModel, new BlockModel(this.owner.game, true), gridMesh);
        blockGroup.setBasePosition(12.0f, 60.0f);
        blockGroup.setSpin(270.0f);
        levelScene.addBlockGroup(blockGroup);
        // This is the last start position set in build; the (40, 40) call above comes before any
        // block group is added.
        levelScene.setStartPosition(25.0f, 30.0f);
        levelScene.setInitialPhase(-0.03125f);
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(2);
        levelScene.addPowerupType(5);
        return levelScene;
    }
}
