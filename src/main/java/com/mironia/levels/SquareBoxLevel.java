/*
 * Builds a closed square level, 80 by 80 and centred on the origin, with a central strip and two
 * long groups, one above it and one below it. The wall, pieces and saucer are set the same way as
 * in the other closed levels. Unlike the other levels, it sets no triggers and auto-starts none,
 * so the block layout never moves.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SquareBoxLevel extends LevelFactory {

	private LevelRegistry registry;

	SquareBoxLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_CLOSED, num, this.registry.getLevelCount(), this.name, this.title, 190);
		scene.addPoint(-40, -40);
		scene.addPoint(40, -40);
		scene.addPoint(40, 40);
		scene.addPoint(-40, 40);
		scene.addPiece(1, true);
		scene.addPiece(10000, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		final BlockModel model2 = new BlockModel(this.registry.game, true);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 20, 2, 11001100, 0.5f, 1f, LevelRegistry.blockTypes, 9, 17);
		g.setModels(model, model2, mesh);
		g.setBasePosition(0, 0);
		// Cells (9, 0), (9, 1), (10, 0) and (10, 1) are the middle two of the strip's twenty
		// columns, across both of its rows, and are given normal blocks explicitly.
		g.addNormalBlock(9, 0);
		g.addNormalBlock(9, 1);
		g.addNormalBlock(10, 0);
		g.addNormalBlock(10, 1);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 18, 2, 11001100, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		// The two 18x2 groups mirror each other, at y = -10 and y = 10.
		g.setBasePosition(0, -10);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 18, 2, 11001100, 0.4f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setBasePosition(0, 10);
		scene.addBlockGroup(g);

		scene.setStartPosition(0, 20);
		scene.setInitialPhase(-0.5f);
		// The saucer's x of 47.5 lies beyond the square's wall at x = 40.
		scene.setupSaucer(47.5f, 0, 20, 0);
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		return scene;
	}
}
