/*
 * Builds the simplest level: a 100-by-45 box, one 20-by-2 block group and a saucer, with four
 * powerup types and a spawn interval of 10. The start position is set twice, first at the box
 * centre (50, 22.5) and finally at (50, 30).
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SimpleBoxLevel extends LevelFactory {

	private LevelRegistry registry;

	SimpleBoxLevel(LevelRegistry registry, String name, String description) {
		super(registry, name, description, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_DEFAULT, levelNumber,
				registry.getLevelCount(), this.name, title, 40f);
		scene.addPoint(0, 0);
		scene.addPoint(100, 0);
		scene.addPoint(100, 45);
		scene.addPoint(0, 45);
		scene.addPiece(1f, true);
		scene.addPiece(10000f, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(50, 22.5f);

		BlockModel regularModel = new BlockModel(registry.game, false);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 20, 2, 0x392FA, 0.4f, 1f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		// The group is centred on x = 50, the box's midline, 10 above the floor.
		g.setBasePosition(50, 10);
		scene.addBlockGroup(g);

		// The saucer's y of -10 puts it below the box floor at y = 0.
		scene.setupSaucer(50, -10, 20, 0f);

		scene.setStartPosition(50, 30);
		scene.setInitialPhase(0.045f);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.setSpawnInterval(10);
		return scene;
	}

}
