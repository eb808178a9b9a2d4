/*
 * Builds a level in a 100 by 100 square arena that holds one 12 by 36 block group laid out from a
 * pattern string and turned by a pair of chained triggers. No pieces are added; stop() follows
 * straight after the four corner points. The scene is created, filled and returned on each call to
 * build.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class PatternWallLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    PatternWallLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.SQUARE_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 490.0f);
        levelScene.addPoint(0.0f, 0.0f);
        levelScene.addPoint(100.0f, 0.0f);
        levelScene.addPoint(100.0f, 100.0f);
        levelScene.addPoint(0.0f, 100.0f);
        levelScene.stop();
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(50.0f, 50.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        // 12 by 36 gives 432 cells for the pattern string below to cover. The second model passed
        // to setModels is null, as no second BlockModel is made here.
        BlockGroup blockGroup = new BlockGroup(levelScene, 12, 36, 999472, 0.8f, 1.5f, LevelRegistry.blockTypes, 512, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        blockGroup.setBasePosition(50.0f, 50.0f);
        // one character per cell of the 12 x 36 grid, '0' leaves the cell empty
        blockGroup.setPattern("111111111111111111111111111111111111111111111111111111111111111111111111110000000011110000000011110000000011110000000011110000000011110000000011111100001111111100001111111100001111111100001111111100001111111100001111111100001111111100001111111100001111111100001111111100001111111100001111110000000011110000000011110000000011110000000011110000000011111111111111111111111111111111111111111111111111111111111111111111111111");
        levelScene.addBlockGroup(blockGroup);
        levelScene.setStartPosition(50.0f, 50.0f);
        // Trigger 0 eases in over 8 and names trigger 1; trigger 1 names itself, so after the
        // first turn of group 0 the same turn keeps repeating. Only trigger 0 is auto-started.
        levelScene.setTurnTrigger(0, 0, 20.0f, 10.0f, 1);
        levelScene.setTriggerEaseIn(0, 8.0f, false);
        levelScene.setTurnTrigger(1, 0, 20.0f, 10.0f, 1);
        levelScene.setTriggerAutoStart(0);
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(5);
        levelScene.addPowerupType(7);
        return levelScene;
    }
}
