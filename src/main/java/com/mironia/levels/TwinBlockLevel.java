/*
 * Builds a radial-arena level with an elliptical outline and two 8 by 8 block groups. Each group
 * orbits the origin at 50 and swings back and forth through its own pair of orbit triggers. The
 * two pairs use opposite signs, and both start automatically. A fresh scene is built on each call
 * and returned.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TwinBlockLevel extends LevelFactory {
    /**
     * Registry this factory was made with; build reads the game, theme and level count from it.
     */
    private LevelRegistry owner;

    TwinBlockLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.game, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 250.0f);
        // elliptical outline, stretched along x
        for (i = 0; i < 360; i += 10) {
            // The x radius is 20 * 2.5 = 50 and the y radius is 20, so i = 90 gives (50, 0) and i
            // = 0 gives (0, 20).
            levelScene.addPoint((float) Math.sin(i * 0.017453292f) * 20.0f * 2.5f, (float) Math.cos(i * 0.017453292f) * 20.0f);
        }
        levelScene.setCircleBounds(80.0f);
        levelScene.resetHalfWidth();
        levelScene.setStartPosition(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.game, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.theme, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 8, 8, 2001, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        blockGroup.setBasePosition(0.0f, 0.0f);
        // Both groups orbit (0, 0) with 50. The third argument is -60 here and 240 for the second
        // group, which is also spun 180.
        blockGroup.setOrbit(new Vector2(0.0f, 0.0f), 50.0f, -60.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 8, 8, 2001, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setBasePosition(0.0f, 0.0f);
        blockGroup2.setSpin(180.0f);
        blockGroup2.setOrbit(new Vector2(0.0f, 0.0f), 50.0f, 240.0f);
        levelScene.addBlockGroup(blockGroup2);
        // Triggers 0 and 1 name each other, so group 0 alternates between 10 and -10, with 12 for
        // each. Triggers 2 and 3 do the same for group 1 but start from -10, so the two groups
        // start in opposite senses.
        levelScene.setOrbitTrigger(0, 0, 10.0f, 12.0f, 1);
        levelScene.setOrbitTrigger(1, 0, -10.0f, 12.0f, 0);
        levelScene.setTriggerEaseInOut(0, 4.0f, 4.0f);
        levelScene.setTriggerEaseInOut(1, 4.0f, 4.0f);
        levelScene.setTriggerAutoStart(0);
        levelScene.setOrbitTrigger(2, 1, -10.0f, 12.0f, 3);
        levelScene.setOrbitTrigger(3, 1, 10.0f, 12.0f, 2);
        levelScene.setTriggerEaseInOut(2, 4.0f, 4.0f);
        levelScene.setTriggerEaseInOut(3, 4.0f, 4.0f);
        levelScene.setTriggerAutoStart(2);
        // This is the last start position set; the (0, 0) call above comes before the groups are
        // added.
        levelScene.setStartPosition(0.0f, 50.0f);
        levelScene.addPowerupType(1);
        levelScene.addPowerupType(4);
        levelScene.addPowerupType(3);
        levelScene.addPowerupType(5);
        levelScene.addPowerupType(7);
        return levelScene;
    }
}
