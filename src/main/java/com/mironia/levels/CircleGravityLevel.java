/*
 * Builds an open-style level whose wall is a 36-point circle of radius 40, places four identical
 * block groups around the centre, and then scripts a repeating gravity roll. build creates the
 * LevelScene and adds the wall points and pieces, then the block groups, then wires numbered
 * triggers into a chain that trigger 0 starts automatically. The last argument of each trigger
 * names the trigger that follows it, so the ids used below must stay consistent with each other.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class CircleGravityLevel extends LevelFactory {

	/**
	 * Kept so that build can reach the game, the theme and the level count.
	 */
	private LevelRegistry registry;

	CircleGravityLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_OPEN, num, this.registry.getLevelCount(), this.name, this.title, 280);
		// circular wall, one vertex every 10 degrees
		for (int i = 0; i < 360; i += 10) {
			// Angles run i = 0, 10, ..., 350 and the pi/180 factor converts them to radians. Using
			// 360 - i negates x, so i = 90 gives (-40, 0) and the points run from (0, 40) towards
			// (-40, 0).
			scene.addPoint((float) Math.sin((360 - i) * 0.017453292f) * 40, (float) Math.cos((360 - i) * 0.017453292f) * 40);
		}
		scene.addPiece(100, true);
		scene.addPiece(300, false);
		scene.resetHalfWidth();
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 5, 6, 1930, 0.4f, 3.0f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(0, 30);
		scene.addBlockGroup(g);
		// The same group is repeated with spins of 90, 180 and 270 and the same (0, 30) offset, so
		// the four copies differ only in spin. All four share one BlockModel and one GridMesh.
		g = new BlockGroup(scene, 5, 6, 1930, 0.4f, 3.0f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(0, 30);
		g.setSpin(90);
		scene.addBlockGroup(g);
		g = new BlockGroup(scene, 5, 6, 1930, 0.4f, 3.0f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(0, 30);
		g.setSpin(180);
		scene.addBlockGroup(g);
		g = new BlockGroup(scene, 5, 6, 1930, 0.4f, 3.0f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(0, 30);
		g.setSpin(270);
		scene.addBlockGroup(g);

		scene.setStartPosition(0, 0);
		scene.setInitialPhase(0.4027778f);
		scene.setDelayTrigger(0, 10, 1);
		scene.setMessageTrigger(1, "Gravity Roll in 5...", 2);
		// Trigger 2 starts two branches at once. In one, 3 counts down 5 into the gravity rotation
		// at 4, whose trailing 0 loops back to trigger 0. In the other, 5 waits 3.5 and fires the
		// phase change at 6, which ends with -1.
		scene.setGroupTrigger(2, new int[]{3, 5});
		scene.setCountdownTrigger(3, 5, 4);
		scene.setGravityRotationTrigger(4, 90, 1, 0);
		scene.setDelayTrigger(5, 3.5f, 6);
		scene.setPhaseTrigger(6, 0.0625f, 4, -1);
		scene.setTriggerEaseInOut(6, 1.5f, 1.5f);
		scene.setTriggerAutoStart(0);
		scene.addPowerupType(1);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		scene.addPowerupType(3);
		scene.addPowerupType(4);
		scene.addPowerupType(7);
		return scene;
	}
}
