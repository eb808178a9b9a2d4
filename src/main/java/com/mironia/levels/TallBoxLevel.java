/*
 * Builds a tall level: a 90-by-45 box with a 40-wide well sunk to y = -30 in its floor, one
 * 8-by-12 group in the well, and a saucer near the top right. It also sets an initial scale of 8
 * and three powerup types.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TallBoxLevel extends LevelFactory {

	private LevelRegistry registry;

	TallBoxLevel(LevelRegistry registry,String name, String title) {
		super(registry, name, title, 50);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
	LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_TALL, levelNumber, registry.getLevelCount(),
				name, title, 170f);
		scene.addPoint(0,0);
		scene.addPoint(20,0);
		// Points (25, -5) to (65, -5) cut the well; the 5-unit diagonals at each side join it to
		// the floor at y = 0.
		scene.addPoint(25,-5); 
		scene.addPoint(25,-30); 
		scene.addPoint(65,-30); 
		scene.addPoint(65,-5); 
		scene.addPoint(70,0);
		scene.addPoint(90,0); 
		scene.addPoint(90,45); 
		scene.addPoint(0,45); 
		scene.addPiece(100f, true); 
		scene.addPiece(90, false);
		scene.resetHalfWidth();

		scene.setStartPosition(45, 20);

		BlockModel regularModel = new BlockModel(registry.game, false);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 8, 12, 0x0F1A89, 0.4f, 2f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		// x = 45 is midway between the well walls at 25 and 65.
		g.setBasePosition(45, -20f);
		scene.addBlockGroup(g); 

		scene.setStartPosition(10f, 10);
		scene.setInitialPhase(0.1f);
		scene.setupSaucer(85,5,50,0);
		scene.setInitialScale(8);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.setSpawnInterval(15);

		return scene;
	}

}
