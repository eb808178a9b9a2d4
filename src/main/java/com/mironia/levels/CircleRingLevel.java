/*
 * Builds a circular level: a 36-point ring of radius 55, a 20-by-2 block group above the centre
 * and two 6-by-8 groups to either side, all based at the origin. Each of the three groups gets its
 * own three-trigger turn loop, started automatically, so the groups rock independently.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class CircleRingLevel extends LevelFactory {

	private LevelRegistry registry;

	CircleRingLevel(LevelRegistry registry, String name, String title) {
		super(registry, name, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
	LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_DEFAULT, levelNumber,registry.getLevelCount(),
				name, title, 160f);
		// circle of radius 55, one vertex every 10 degrees
		for (int i = 0; i < 360; i += 10) {
			// The angle runs backwards, 360 - i degrees, converted to radians. i = 0 gives (0, 55)
			// and i = 90 gives (-55, 0), so points go from the top toward negative x.
			float x = 55f * (float) Math.sin((360 - i)
					* 0.017453292f);
			float y = 55f * (float) Math.cos((360 - i)
					* 0.017453292f);
			scene.addPoint(x, y);
		}

		scene.addPiece(1f, true);
		scene.addPiece(10000f, false);
		scene.stop();
		scene.resetHalfWidth();

		scene.setStartPosition(0, 0);

		BlockModel regularModel = new BlockModel(registry.game, false);
		BlockModel invulnerableModel = new BlockModel(registry.game, true);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 20, 2, 0xD69196, 0.5f, 1f,
				registry.blockTypes, 9, 17);
		g.setModels(regularModel, invulnerableModel, grid);
		g.setOffset(0, 10);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		// The two side groups are mirror placements, offset 20 right and 20 left, and each gets a
		// fresh invulnerable model rather than the shared one.
		g = new BlockGroup(scene, 6, 8, 0xD69196, 0.4f, 1.5f, registry.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, new BlockModel(registry.game, true), grid);
		g.setOffset(20, 0);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 0xD69196, 0.4f, 1.5f, registry.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, new BlockModel(registry.game, true), grid);
		g.setOffset(-20, 0);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		// 50, the step limit of the other torque levels.
		scene.setStepLimit(50);
		scene.setStartPosition(0, 10);
		scene.setInitialPhase(-0.5f);

		for (int group = 0; group < 3; group++) {
			// Group g uses trigger indices 3g to 3g + 2, e.g. group 2 uses 6, 7 and 8.
			int base = group * 3;
			// The first turn runs 4.5, half the 9 of the repeating turns, and only hands on to
			// base + 1. From then on base + 1 and base + 2 alternate +10 and -10 without end.
			scene.setTurnTrigger(base, group, -10f, 4.5f, base + 1);
			scene.setTriggerEaseInOut(base, 1, 2);
			scene.setTurnTrigger(base + 1, group, 10f, 9f, base + 2);
			scene.setTriggerEaseInOut(base + 1, 2, 2);
			scene.setTurnTrigger(base + 2, group, -10f, 9f, base + 1);
			scene.setTriggerEaseInOut(base + 2, 2, 2);
			scene.setTriggerAutoStart(base);
		}

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		scene.setSpawnInterval(15);

		return scene;
	}

}
