/*
 * Builds an open rectangular level, 100 by 60, with two block groups facing each other, and
 * scripts gravity to flip back and forth. The first group sits low at y = 10, and the second, spun
 * by 180, sits high at y = 50. The player starts midway between them at (50, 30). The triggers
 * form a loop of two halves started from trigger 0, and each half also fires a delayed phase
 * nudge.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class GravityFlipLevel extends LevelFactory {

	private LevelRegistry registry;

	GravityFlipLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_OPEN, num, this.registry.getLevelCount(), this.name, this.title, 280);
		scene.addPoint(0, 0);
		scene.addPoint(100, 0);
		scene.addPoint(100, 60);
		scene.addPoint(0, 60);
		scene.addPiece(100, true);
		scene.addPiece(100, false);
		scene.resetHalfWidth();
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 12, 6, 1984, 0.4f, 2.0f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setBasePosition(50, 10);
		scene.addBlockGroup(g);
		g = new BlockGroup(scene, 12, 6, 1984, 0.4f, 2.0f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setBasePosition(50, 50);
		g.setSpin(180);
		scene.addBlockGroup(g);

		scene.setStartPosition(50, 30);
		scene.setInitialPhase(0.09375f);
		scene.setupSaucer(50, -10, 20, 0);
		scene.setDelayTrigger(0, 10, 1);
		scene.setMessageTrigger(1, "Gravity Flip in 5...", 2);
		// Trigger 2 runs countdown 3 into mirror 4, which leads to delay 5. In parallel it starts
		// delay 10, which leads to the phase trigger at 11.
		scene.setGroupTrigger(2, new int[]{3, 10});
		scene.setCountdownTrigger(3, 5, 4);
		scene.setMirrorTrigger(4, 5);

		scene.setDelayTrigger(5, 10, 6);
		scene.setMessageTrigger(6, "Gravity Flip in 5...", 7);
		scene.setGroupTrigger(7, new int[]{8, 12});
		scene.setCountdownTrigger(8, 5, 9);
		// Mirror 9 names trigger 0 as its successor, which closes the loop.
		scene.setMirrorTrigger(9, 0);

		scene.setDelayTrigger(10, 3, 11);
		// The phase moves by +0.125 in the first half and by -0.125 in the second, so each full
		// cycle leaves it where it began.
		scene.setPhaseTrigger(11, 0.125f, 4, -1);
		scene.setTriggerEaseInOut(11, 1.5f, 1.5f);
		scene.setDelayTrigger(12, 3, 13);
		scene.setPhaseTrigger(13, -0.125f, 4, -1);
		scene.setTriggerEaseInOut(13, 1.5f, 1.5f);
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
