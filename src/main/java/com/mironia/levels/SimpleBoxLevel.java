package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SimpleBoxLevel extends LevelFactory {

	private LevelRegistry game;

	SimpleBoxLevel(LevelRegistry game, String name, String description) {
		super(game, name, description, 20);
		this.game = game;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int estLines) {
		LevelScene scene = new LevelScene(game.game, renderer, Constants.BACKGROUND_DEFAULT, estLines,
				game.getLevelCount(), this.name, mLevelName, 40f);
		// The box is 100 by 45.
		scene.addVertex(0, 0);
		scene.addVertex(100, 0);
		scene.addVertex(100, 45);
		scene.addVertex(0, 45);
		scene.setBoundary(1f, true);
		scene.setBoundary(10000f, false);
		scene.stop();
		scene.closePolygon();
		// This is the centre of the box.
		scene.setStartPosition(50, 22.5f);

		BlockModel regularModel = new BlockModel(game.game, false);

		GridMesh grid = new GridMesh(renderer, game.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 20, 2, 0x392FA, 0.4f, 1f,
				game.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		// x 50 centres the row horizontally in the box.
		g.setOffset2(50, 10);
		scene.addBlockGroup(g);

		// At y -10 the vortex lies below the floor at y 0, outside the box.
		scene.setVortex(50, -10, 20, 0f);

		scene.setScrollTarget(50, 30);
		scene.setIntensity(0.045f);

		scene.pushPendingEvent(1);
		scene.pushPendingEvent(4);
		scene.pushPendingEvent(3);
		scene.pushPendingEvent(2);
		scene.setBallLimit(10);
		return scene;
	}

}
