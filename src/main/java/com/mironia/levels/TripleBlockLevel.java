package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds a small round arena with three 5 x 8 groups a third of a turn apart, an effect and a
 * bonus target. No events move the groups.
 */
final class TripleBlockLevel extends LevelFactory {
    private LevelRegistry owner;

    TripleBlockLevel(LevelRegistry owner, String name, String title) {
        super(owner, name, title, 50);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int index) {
        int i;
        LevelScene levelScene = new LevelScene(this.owner.context, renderer, Constants.RADIAL_ARENA, index, this.owner.getLevelCount(), this.name, this.title, 190.0f);
        for (i = 0; i < 360; i += 10) {
            levelScene.addVertex((float) Math.sin(i * 0.017453292f) * 20.0f, (float) Math.cos(i * 0.017453292f) * 20.0f);
        }
        levelScene.setPlayRadius(70.0f);
        levelScene.closeOutline();
        levelScene.setCenter(0.0f, 0.0f);
        BlockModel blockModel = new BlockModel(this.owner.context, false);
        GridMesh gridMesh = new GridMesh(renderer, this.owner.blockTexture, 4, 4, false);
        BlockGroup blockGroup = new BlockGroup(levelScene, 5, 8, 2100, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup.setModels(blockModel, null, gridMesh);
        blockGroup.setPivotOffset(0.0f, -30.0f);
        blockGroup.setPosition(0.0f, 0.0f);
        levelScene.addBlockGroup(blockGroup);
        BlockGroup blockGroup2 = new BlockGroup(levelScene, 5, 8, 2100, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup2.setModels(blockModel, null, gridMesh);
        blockGroup2.setPivotOffset(0.0f, -30.0f);
        blockGroup2.setPosition(0.0f, 0.0f);
        blockGroup2.setRotation(120.0f);
        levelScene.addBlockGroup(blockGroup2);
        BlockGroup blockGroup3 = new BlockGroup(levelScene, 5, 8, 2100, 0.4f, 1.5f, LevelRegistry.blockStyle, 768, 17);
        blockGroup3.setModels(blockModel, null, gridMesh);
        blockGroup3.setPivotOffset(0.0f, -30.0f);
        blockGroup3.setPosition(0.0f, 0.0f);
        blockGroup3.setRotation(240.0f);
        levelScene.addBlockGroup(blockGroup3);
        levelScene.addEffect(0.5f, 80.0f, 6.0f, Constants.EFFECT_STYLE);
        levelScene.setLaunchPoint(0.0f, 50.0f);
        // The target at (0, 70) is 70 from the centre, the same as the play radius.
        levelScene.addBonusTarget(0.0f, 70.0f, 50, 0.0f);
        levelScene.enablePowerUp(1);
        levelScene.enablePowerUp(4);
        levelScene.enablePowerUp(3);
        levelScene.enablePowerUp(5);
        return levelScene;
    }
}
