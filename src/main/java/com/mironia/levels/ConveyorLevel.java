/*
 * Builds a 200-by-45 box with two 20-by-1 rows of default blocks seeded with bomb blocks, a frozen
 * 10-by-1 row off the left edge, and a saucer left of the box. All three rows share one
 * single-entry type array instead of the registry's block types.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class ConveyorLevel extends LevelFactory {

	private LevelRegistry registry;

	ConveyorLevel(LevelRegistry registry, String name, String title) {
		super(registry, name, title, 100);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, renderer,
				Constants.BACKGROUND_DEFAULT, levelNumber, registry.getLevelCount(),
				name, title, 60f);
		scene.addPoint(0, 0);
		scene.addPoint(200, 0);
		scene.addPoint(200, 45);
		scene.addPoint(0, 45);
		scene.addPiece(1f, true);
		scene.addPiece(10000f, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(100, 22.5f);

		BlockModel regularModel = new BlockModel(registry.game, false);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		// all three groups share one block type array
		int[] types = { Constants.BLOCK_TYPE_DEFAULT };
		BlockGroup g = new BlockGroup(scene, 20, 1, 0x2A, 0.4f, 2f,
				types, 256 * 3,
				17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(60, 10);
		// Bombs sit every fifth column, at 4, 9, 14 and 19; 19 is the row's final column, since
		// the row is 20 wide.
		g.addBombBlock(4, 0);
		g.addBombBlock(9, 0);
		g.addBombBlock(14, 0);
		g.addBombBlock(19, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 20, 1, 0x2A, 0.4f, 2f,
				types, 256 * 3,
				17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(140, 10);
		// This row's bombs start one column earlier, at 3, 8 and 13, so they are out of step with
		// the first row.
		g.addBombBlock(3, 0);
		g.addBombBlock(8, 0);
		g.addBombBlock(13, 0);
		scene.addBlockGroup(g);

		// Unlike the other rows, this one passes 1 where they pass 256 * 3, and it is frozen. Its
		// base x of -15 puts it outside the box's 0 to 200 span.
		g = new BlockGroup(scene, 10, 1, 0x2A, 0.4f, 2f,
				types, 1,
				17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(-15, 10);
		g.freeze();
		scene.addBlockGroup(g);

		scene.setupSaucer(-30, 20, 100, 0f);
		scene.setStartPosition(22, 30);
		scene.setInitialPhase(0);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(7);
		scene.setSpawnInterval(5);
		return scene;
	}

}
