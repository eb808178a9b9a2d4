/*
 * Builds a circular arena of radius 70 with five block groups: a central one at the origin and
 * four arms that share an offset and differ only by spin. Every group shares one block model and
 * grid but gets its own overlay model. A loop then gives each group a pair of turn triggers, the
 * first auto-started and the second naming itself as next. build reads game, theme and level count
 * from the registry the constructor stores.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Circular level with a central block group and four arms set
 * 90 degrees apart, each pivoted by its own pair of triggers.
 */
final class RotatingFanLevel extends LevelFactory
{
    private LevelRegistry owner;

    RotatingFanLevel(LevelRegistry owner, String key, String title)
    {
        super(owner, key, title, -1);
        this.owner = owner;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            owner.game, renderer,
            Constants.THEME_RING, levelIndex, owner.getLevelCount(),
            name, title, 140);

        // 36-vertex circle (70 unit radius)
        for (int deg = 0; deg < 360; deg += 10)
        {
            // 36 points for deg 0 to 350; (360 - deg) converted to radians puts deg 0 at (0, 70)
            // and deg 90 at (-70, 0).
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

        // Central group
        BlockModel pivotModel = new BlockModel(owner.game, true);
        // The central group differs from the arms in its arguments 6, 18, 0.0, 1.5 and 1823
        // against the arms' 4, 8, 0.4, 1.0 and 768.
        BlockGroup bgPivot = new BlockGroup(scene, 6, 18, 43211234,
                0.0f, 1.5f, LevelRegistry.blockTypes,
                1823, 17);
        bgPivot.setModels(blockModel, pivotModel, grid);
        bgPivot.setBasePosition(0, 0);
        scene.addBlockGroup(bgPivot);

        // Arms, each turned a further 90 degrees
        BlockModel armModel1 = new BlockModel(owner.game, true);
        // All arms share local offset (0, -20) and base position (0, 0). They differ only in setSpin:
        // none here, then 90, 180 and 270.
        BlockGroup bgArm1 = new BlockGroup(scene, 4, 8, 43211234,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        // Each arm gets its own overlay model.
        bgArm1.setModels(blockModel, armModel1, grid);
        bgArm1.setOffset(0, -20);
        bgArm1.setBasePosition(0, 0);
        scene.addBlockGroup(bgArm1);

        BlockModel armModel2 = new BlockModel(owner.game, true);
        BlockGroup bgArm2 = new BlockGroup(scene, 4, 8, 43211234,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bgArm2.setModels(blockModel, armModel2, grid);
        bgArm2.setOffset(0, -20);
        bgArm2.setBasePosition(0, 0);
        bgArm2.setSpin(90);
        scene.addBlockGroup(bgArm2);

        BlockModel armModel3 = new BlockModel(owner.game, true);
        BlockGroup bgArm3 = new BlockGroup(scene, 4, 8, 43211234,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bgArm3.setModels(blockModel, armModel3, grid);
        bgArm3.setOffset(0, -20);
        bgArm3.setBasePosition(0, 0);
        bgArm3.setSpin(180);
        scene.addBlockGroup(bgArm3);

        BlockModel armModel4 = new BlockModel(owner.game, true);
        BlockGroup bgArm4 = new BlockGroup(scene, 4, 8, 43211234,
                0.4f, 1.0f, LevelRegistry.blockTypes,
                768, 17);
        bgArm4.setModels(blockModel, armModel4, grid);
        bgArm4.setOffset(0, -20);
        bgArm4.setBasePosition(0, 0);
        bgArm4.setSpin(270);
        scene.addBlockGroup(bgArm4);

        // Two pivot triggers per group
        for (int i = 0; i < 5; i++)
        {
            // i runs 0 to 4 to match the five groups in add order, so i = 0 is the central group
            // and i = 4 is bgArm4; group i uses triggers 2i and 2i + 1, e.g. group 2 uses 4 and 5.
            // The first turns -5 with 10 and hands to the second, which turns -5 with 50 and names
            // itself, so the chain runs 4, 5, 5, 5.
            int arm = i * 2;
            scene.setTurnTrigger(
                arm, i, -5, 10, arm + 1);
            // Only the first trigger of each pair eases in; the self-repeating one has no easing
            // set.
            scene.setTriggerEaseIn(arm, 2, false);
            scene.setTurnTrigger(
                arm + 1, i, -5, 50, arm + 1);
            scene.setTriggerAutoStart(arm);
        }

        scene.setStartPosition(0, 40);
        scene.addBurst(0.55f, 80, 5.0f, Constants.FIELD_LIGHT);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(5);
        scene.addPowerupType(3);
        scene.addPowerupType(2);
        scene.addPowerupType(7);

        return scene;
    }
}
