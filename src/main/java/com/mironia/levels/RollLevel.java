/*
 * Builds an open rectangular level, 100 by 60, with two 6x6 block groups and a one-row group
 * between them, and makes the phase drift without end. The pieces alternate a length of 100 with
 * true and a length of 30 with false, three times over. Two phase triggers, one of which loops on
 * itself, drive the motion from trigger 0. The level also turns on a starting Y mirror and a spawn
 * interval of 12.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class RollLevel extends LevelFactory {

	private LevelRegistry registry;

	RollLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_OPEN, num, this.registry.getLevelCount(), this.name, this.title, 150f);
		scene.addPoint(0, 0);
		scene.addPoint(100, 0);
		scene.addPoint(100, 60);
		scene.addPoint(0, 60);
		scene.addPiece(100, true);
		scene.addPiece(30, false);
		scene.addPiece(100, true);
		scene.addPiece(30, false);
		scene.addPiece(100, true);
		scene.addPiece(30, false);
		scene.resetHalfWidth();
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 6, 43786, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setBasePosition(20, 50);
		scene.addBlockGroup(g);
		g = new BlockGroup(scene, 6, 6, 43786, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setBasePosition(80, 50);
		scene.addBlockGroup(g);
		// This row of six sits at x = 50, halfway between the two larger groups at x = 20 and x =
		// 80.
		g = new BlockGroup(scene, 6, 1, 43786, 0.4f, 0.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setBasePosition(50, 50);
		scene.addBlockGroup(g);

		scene.setStartPosition(10, 20);
		scene.setInitialPhase(0);
		// Trigger 0 eases in over 5 and then hands off to trigger 1. Trigger 1 names itself as its
		// successor, so after the first step the phase keeps rising by 0.05 over each 10 with no
		// ease.
		scene.setPhaseTrigger(0, 0.05f, 10f, 1);
		scene.setTriggerEaseIn(0, 5, false);
		scene.setPhaseTrigger(1, 0.05f, 10f, 1);
		scene.setStartMirrorY();
		scene.setTriggerAutoStart(0);
		scene.addPowerupType(1);
		scene.addPowerupType(2);
		scene.addPowerupType(4);
		scene.addPowerupType(7);
		scene.setSpawnInterval(12);
		return scene;
	}
}
