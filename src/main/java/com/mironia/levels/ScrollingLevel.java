/*
 * Builds a vertical stage: a 150 by 340 rectangle holding seven 8 by 24 block groups stacked from
 * y 280 down to 52.5, each with a single block shape and a fixed pattern string. A loop then gives
 * group ids 1 to 6 a four-trigger chain each: an auto-started delay that grows by 5 per group, one
 * move along motionPath eased out, and two eased moves that hand control back and forth between
 * themselves. Group id 0 gets no move.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class ScrollingLevel
    extends LevelFactory
{
    private LevelRegistry host;

    ScrollingLevel(LevelRegistry host, String name, String title)
    {
        super(host, name, title, 100);
        this.host = host;
    }

    @Override
    public final LevelScene build(GlRenderer renderer, int levelIndex)
    {
        LevelScene scene = new LevelScene(
            host.game, renderer, Constants.SHAPE_UPPER_K,
            levelIndex, host.getLevelCount(), name,
            title, 600f);

        // x runs from -25 to 125, so the 150-wide outline is centred on x = 50, the x that every
        // group, the start and the saucer use.
        scene.addPoint(-25f, 0f);
        scene.addPoint(125f, 0f);
        scene.addPoint(125f, 340f);
        scene.addPoint(-25f, 340f);

        scene.addPiece(1f, true);
        scene.addPiece(10000f, false);
        scene.stop();
        scene.resetHalfWidth();

        // Replaced further down by setStartPosition(50, 320).
        scene.setStartPosition(50f, 50f);
        BlockModel model0 = new BlockModel(host.game, false);
        BlockModel model1 = new BlockModel(host.game, true);
        BlockModel model2 = new BlockModel(host.game, true);

        GridMesh sharedMesh = new GridMesh(renderer, host.theme, 4, 4, false);

        // All seven groups share this seed, size and spacing.
        int seed = 4365466;
        float size = 0.8f;
        float spacing = 5f;

        // Bases step down by 35 from 280 to 210, then by 52.5 to 157.5, then by 35 again to 52.5.
        // Each group passes its own one-element shape array in place of LevelRegistry.blockTypes.
        BlockGroup bg0 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_M }, 768, 17);
        bg0.setModels(model0, null, sharedMesh);
        bg0.setBasePosition(50f, 280f);
        bg0.setPattern("000110000001100000011000000110000001100000011000000110000001100000011000000110000001100000011000000110000001100000011000000110000001100000011000111111111111111111111111111111111111111111111111");
        scene.addBlockGroup(bg0);

        BlockGroup bg1 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_L }, 768, 17);
        bg1.setModels(model0, null, sharedMesh);
        bg1.setBasePosition(50f, 245f);
        bg1.setPattern("11000011110000111100001111000011110000111100001111000011110000111100001111B11B111111111111111111111111111111111111B11B11110000111100001111000011110000111100001111000011110000111100001111000011");
        scene.addBlockGroup(bg1);

        BlockGroup bg2 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_K }, 768, 17);
        // Only bg2 and bg3 get a second BlockModel, each its own.
        bg2.setModels(model0, model1, sharedMesh);
        bg2.setBasePosition(50f, 210f);
        bg2.setPattern("========111111111111111111111111111111111111111111000000110000001100000011====00111111001111110011111100111111001111110011000000110000001100000011======1111111111111111111111111111111111111111");
        scene.addBlockGroup(bg2);

        BlockGroup bg3 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_I }, 768, 17);
        bg3.setModels(model0, model2, sharedMesh);
        bg3.setBasePosition(50f, 157.5f);
        bg3.setPattern("1111111111111111B111111B1111111111111111B111111B1100000011000000B10000001111110011111100B1111B001111110011111100B1111B001100000011000000B10000001111111111111111B111111B1111111111111111========");
        scene.addBlockGroup(bg3);

        BlockGroup bg4 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_E }, 768, 17);
        bg4.setModels(model0, null, sharedMesh);
        bg4.setBasePosition(50f, 122.5f);
        bg4.setPattern("110000111100001111000011110001111100011111000111110011111100111111001111110110111101101111011011110110111101101111011011111100111111001111110011111000111110001111100011110000111100001111000011");
        scene.addBlockGroup(bg4);

        BlockGroup bg5 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_H }, 768, 17);
        bg5.setModels(model0, null, sharedMesh);
        bg5.setBasePosition(50f, 87.5f);
        bg5.setPattern("111111001111110011111100111111101111111011BBB1101B000B111B000B111B000B111B0000B11B0000B11B0000B11B0000B11B0000B11B0000B11B000B111B000B111B000B1111BBB1101111111011111110111111001111110011111100");
        scene.addBlockGroup(bg5);

        BlockGroup bg6 = new BlockGroup(scene, 8, 24, seed, size, spacing,
            new int[] { Constants.SHAPE_N }, 768, 17);
        bg6.setModels(model0, null, sharedMesh);
        bg6.setBasePosition(50f, 52.5f);
        bg6.setPattern("000110000001100000011000000000000000000000000000000110000001100000011000000111000001110000011100000001100000011000000110110000111100001111000011111111111111111111111111001111000011110000111100");
        scene.addBlockGroup(bg6);

        // The saucer at y 20 is below the lowest group at 52.5, and the start at y 320 is above
        // the highest at 280.
        scene.setupSaucer(50f, 20f, 100, 0f);
        scene.setStartPosition(50f, 320f);

        // Taken from the pool, pointing along +x with length 0.25 before the loop.
        Vector2 motionPath = Vector2.obtain(0.25f, 0f);
        // Next free trigger id, advanced by 4 on each pass.
        int delayEvent = 0;

        // Each group waits, then moves through three linked motion events
        for (int groupIndex = 1; groupIndex < 7; ++groupIndex)
        {
            // Each pass uses four event ids starting at delayEvent. For group 1 these are 0 to
            // 3, and for group 6 they are 20 to 23.
            scene.setTriggerAutoStart(delayEvent);
            int moveEvent = delayEvent + 1;
            // Worked: group 1 waits 35 and group 6 waits 60 (6 * 5 + 30).
            scene.setDelayTrigger(delayEvent, groupIndex * 5 + 30, moveEvent);
            int backEvent = moveEvent + 1;
            scene.setMoveTrigger(moveEvent, groupIndex, motionPath, 10f, backEvent);
            // backEvent - 1 is moveEvent, so the ease out of 4 goes on the first move. Likewise
            // nextEvent - 1 is backEvent and delayEvent - 1 is nextEvent below, so each
            // back-and-forth move gets ease in and out of 4.
            scene.setTriggerEaseOut(backEvent - 1, 4f);
            int nextEvent = backEvent + 1;
            // Only the first move of each group receives motionPath as it is; the later moves
            // get it turned round, so the group swings back and forth.
            scene.setMoveTrigger(backEvent, groupIndex, motionPath.negate(), 20f, nextEvent);
            scene.setTriggerEaseInOut(nextEvent - 1, 4f, 4f);
            // Leaves delayEvent four past its value at the top of the pass, ready for the next
            // group.
            delayEvent = nextEvent + 1;
            // The successor here is delayEvent - 2, which equals backEvent. So after the
            // first move, backEvent and nextEvent alternate.
            scene.setMoveTrigger(nextEvent, groupIndex, motionPath.negate(), 20f, delayEvent - 2);
            scene.setTriggerEaseInOut(delayEvent - 1, 4f, 4f);
            // This runs after group 1's events are scheduled, so it changes the instance that
            // group 1's first move holds. Groups 2 to 6 copy a path already set to 1.8.
            motionPath.setLength(1.8f);
        }

        scene.setInitialPhase(0.16f);
        scene.addPowerupType(1);
        scene.addPowerupType(4);
        scene.addPowerupType(3);
        scene.addPowerupType(5);
        scene.addPowerupType(7);

        return scene;
    }
}
