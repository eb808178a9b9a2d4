/*
 * Builds a level with a jagged floor and two 6-by-8 groups whose spins follow the slopes of two
 * floor edges. Temporary Vector2 values are obtained from the pool while the outline is added, and
 * released once both spins are set.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class RotorLevel extends LevelFactory {

	private LevelRegistry registry;

	RotorLevel(LevelRegistry registry, String name, String title) {
		super(registry, name, title, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_DEFAULT, levelNumber,
				registry.getLevelCount(),name, title, 180f);
		Vector2 up = Vector2.obtain(0, 1);
		scene.addPoint(7, -7);
		scene.addPoint(30, -24);
		// (-23, 17) is the first point minus the second: (7 - 30, -7 - -24).
		Vector2 leftDir = Vector2.obtain(-23, 17);
		scene.addPoint(48, -15);
		scene.addPoint(68, -33);
		scene.addPoint(88, -8);
		// (20, 25) is (88, -8) minus (68, -33), the edge rising to the right.
		Vector2 rightDir = Vector2.obtain(20, 25);
		scene.addPoint(88, 30);
		scene.addPoint(7, 30);
		scene.addPiece(100f, true);
		scene.addPiece(148f, false);
		scene.resetHalfWidth();

		scene.setStartPosition(48, 0);

		BlockModel regularModel = new BlockModel(registry.game, false);
		BlockModel invulnerableModel = new BlockModel(registry.game, true);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 8, 0x0226E5, 0.4f, 2f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, invulnerableModel, grid);
		g.setBasePosition(20, -5);
		// The left group adds 90 to the edge's angle from up, while the right group negates the
		// angle first, so the two groups lean in mirrored directions.
		g.setSpin(leftDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 123454321, 0.4f, 2f, registry.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, new BlockModel(registry.game, true), grid);
		g.setBasePosition(75, -10);
		g.setSpin(-rightDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		// Released only after both setSpin calls, since both read these vectors.
		leftDir.release();
		rightDir.release();
		up.release();
 

		scene.setStartPosition(48f, 10);
		scene.setupSaucer(48, -25, 20, 0f);
		scene.setInitialPhase(0.141f);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.setSpawnInterval(15);

		return scene;
	}

}
