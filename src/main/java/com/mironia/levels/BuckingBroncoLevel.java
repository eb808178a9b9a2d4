/*
 * Builds a circular arena and three block groups that share one seed and base position and are
 * placed only by offset. Each group then gets a looping chain of turn and delay events. Groups are
 * numbered by add order: 0 for the 20 by 2 group, 1 for the one at x 20 and 2 for the one at x
 * -20. The loop passes i as that number.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class BuckingBroncoLevel extends LevelFactory {

	private LevelRegistry registry;

	BuckingBroncoLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_CLOSED, num, this.registry.getLevelCount(), this.name, this.title, 280);
		// circular wall, one vertex every 10 degrees
		for (int i = 0; i < 360; i += 10) {
			// The same degree-to-radian step on a radius of 55: 36 vertices counterclockwise from
			// (0, 55).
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
		// All three groups pass 34213421 and set base (0, 0), so only setOffset tells them apart.
		BlockGroup g = new BlockGroup(scene, 20, 2, 34213421, 0.5f, 1f, LevelRegistry.blockTypes, 9, 17);
		g.setModels(model, model2, mesh);
		g.setOffset(0, 10);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 34213421, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(20, 0);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 34213421, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(-20, 0);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		// Start moves to (0, 10) once the groups exist; it was the origin before.
		scene.setStartPosition(0, 10);
		scene.setStepLimit(50);
		scene.setInitialPhase(-0.5f);
		for (int i = 0; i < 3; ++i) {
			// Nine ids per group: i = 1 uses 9 to 17, and i = 2 uses 18 to 26. Event id+0 runs
			// once when armed. id+8 names id+1, so ids 1 to 8 loop. One loop's angles sum to +40
			// (40 + 40 - 40 + 40 - 40), and the entry's -40 cancels the first loop.
			final int id = i * 9;
			// For i = 1 the group turned is the one offset to x 20, using ids 9 to 17.
			scene.setTurnTrigger(id, i, -40, 1.5f, id + 1);
			// Shares the pivot's id, like the slide at id + 4.
			scene.setTriggerEaseIn(id, 1, true);
			// The three waits in one loop add up to 0.875, and the loop's five turn durations add
			// up to 7.
			scene.setDelayTrigger(id + 1, 0.5f, id + 2);
			scene.setTurnTrigger(id + 2, i, 40, 1, id + 3);
			scene.setDelayTrigger(id + 3, 0.25f, id + 4);
			scene.setTurnTrigger(id + 4, i, 40, 2, id + 5);
			scene.setTriggerEaseIn(id + 4, 0.5f, true);
			scene.setTurnTrigger(id + 5, i, -40, 1.5f, id + 6);
			scene.setDelayTrigger(id + 6, 0.125f, id + 7);
			scene.setTurnTrigger(id + 7, i, 40, 0.5f, id + 8);
			scene.setTurnTrigger(id + 8, i, -40, 2, id + 1);
			scene.setTriggerAutoStart(id);
		}
		scene.addPowerupType(1);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		scene.setSpawnInterval(15);
		return scene;
	}
}
