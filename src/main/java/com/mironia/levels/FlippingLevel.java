/*
 * Builds a closed circular level of radius 55 with one central strip and two side groups, and
 * scripts them to tilt back and forth. After the geometry and the three block groups are added, a
 * loop writes two near-identical warning chains of thirteen triggers each, at ids 0-12 and 13-25.
 * A second loop writes the six turn triggers that those chains fan out to. The two chains hand
 * over to each other through the turn triggers, so the whole script keeps cycling once trigger 0
 * is auto-started.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class FlippingLevel extends LevelFactory {

	private LevelRegistry registry;

	FlippingLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_CLOSED, num, this.registry.getLevelCount(), this.name, this.title, 220);
		// circular wall, one vertex every 10 degrees
		for (int i = 0; i < 360; i += 10) {
			scene.addPoint(55 * (float) Math.sin((360 - i) * 0.017453292f), 55 * (float) Math.cos((360 - i) * 0.017453292f));
		}
		scene.addPiece(1, true);
		scene.addPiece(10000, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		final BlockModel model2 = new BlockModel(this.registry.game, true);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 20, 2, 10101010, 0.5f, 1f, LevelRegistry.blockTypes, 9, 17);
		g.setModels(model, model2, mesh);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 10101010, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(20, -10);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 10101010, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(-20, -10);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		scene.setStartPosition(0, 20);
		scene.setInitialPhase(-0.5f);
		scene.setStepLimit(50);
		// With id = 0 and then id = 13, each pass builds a delay of 15 and a message, then five
		// vibrate triggers separated by delays of 1, ending in a group trigger at id + 12.
		for (int i = 0; i < 2; ++i) {
			final int id = i * 13;
			scene.setDelayTrigger(id, 15, id + 1);
			if (i == 0) {
				// These message ids are written as literals, but they equal id + 1 and point to id
				// + 2, so they fit the rest of the chain.
				scene.setMessageTrigger(1, "Flipping in 5...", 2);
			} else {
				scene.setMessageTrigger(14, "Flopping in 5...", 15);
			}
			scene.setVibrateTrigger(id + 2, id + 3);
			scene.setDelayTrigger(id + 3, 1, id + 4);
			scene.setVibrateTrigger(id + 4, id + 5);
			scene.setDelayTrigger(id + 5, 1, id + 6);
			scene.setVibrateTrigger(id + 6, id + 7);
			scene.setDelayTrigger(id + 7, 1, id + 8);
			scene.setVibrateTrigger(id + 8, id + 9);
			scene.setDelayTrigger(id + 9, 1, id + 10);
			scene.setVibrateTrigger(id + 10, id + 11);
			scene.setDelayTrigger(id + 11, 1, id + 12);
			if (i == 0) {
				// Group 12 fans out to the even turn triggers 26, 28 and 30, and group 25 fans out
				// to the odd ones 27, 29 and 31.
				scene.setGroupTrigger(12, new int[]{26, 28, 30});
			} else {
				scene.setGroupTrigger(25, new int[]{27, 29, 31});
			}
		}
		for (int i = 0; i < 3; i++) {
			// For i = 0 to 2, the turn's second argument is the group index, matching the three
			// groups added above. Even ids turn by -45 and odd ids by +45, over 4. Only group 0's
			// turns carry on: 26 leads to 13, the "Flopping" chain, and 27 leads back to 0, so the
			// loop is not restarted three times.
			scene.setTurnTrigger(26 + i * 2, i, -45, 4, i == 0 ? 13 : -1);
			scene.setTriggerEaseInOut(26 + i * 2, 1, 1);
			scene.setTurnTrigger(27 + i * 2, i, 45, 4, i == 0 ? 0 : -1);
			scene.setTriggerEaseInOut(27 + i * 2, 1, 1);
		}
		scene.setTriggerAutoStart(0);
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		return scene;
	}
}
