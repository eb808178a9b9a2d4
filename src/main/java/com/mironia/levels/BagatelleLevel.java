/*
 * Builds the "Bagatelle" scene: an outline made of an upper half circle of radius 40 closed by two
 * bottom corners, ten identical block groups in two columns, a saucer setup below the arc, and a
 * list of powerup types. Every object is created inside build and attached to a new LevelScene, so
 * each call returns a separate scene.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class BagatelleLevel extends LevelFactory {
	private LevelRegistry registry;

	BagatelleLevel(LevelRegistry registry, String id, String title) {
		super(registry, id, title, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer glRenderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, glRenderer, Constants.BLOCK_STYLE_23, levelNumber, registry.getLevelCount(), name, title, 140.0f);

		// Upper half circle, then the two bottom corners
		for(int ang = 90; ang >= -90; ang -= 10) {
			// ang runs from 90 to -90 in steps of 10, giving 19 points; 0.017453292 converts
			// degrees to radians, so ang 90 gives (40, 0), ang 0 gives (0, 40) and ang -90 gives
			// (-40, 0), tracing the arc right to left before the corners continue from the left
			// side.
			scene.addPoint((float) Math.sin(ang * 0.017453292f) * 40.0f, (float) Math.cos(ang * 0.017453292f) * 40.0f); 
		}
		scene.addPoint(-40.0f, -40.0f);
		scene.addPoint( 40.0f, -40.0f);
		scene.addPiece(10.0f, false);
		scene.addPiece(10.0f, true);
		scene.addPiece(10.0f, false);
		scene.addPiece(150.0f, true);
		scene.resetHalfWidth();
		scene.setStartPosition(0.0f, 0.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);

		for(int jj = 0;jj < 10;jj++) {
			// All ten groups are built with identical arguments and share one BlockModel and one
			// GridMesh; only the base position set below differs.
			BlockGroup group = new BlockGroup(scene, 7, 2, 0x000007ae, 0.5f, 2.0f, registry.blockTypes, 0x0300, 17);
			group.setModels(blockModel, null, mesh);
			// Eight blocks: first index 1, 2, 4 and 5, each with second index 0 and 1, so index 3
			// stays empty between two pairs.
			group.addNormalBlock(1, 0);
			group.addNormalBlock(1, 1);
			group.addNormalBlock(2, 0);
			group.addNormalBlock(2, 1);
			group.addNormalBlock(4, 0);
			group.addNormalBlock(4, 1);
			group.addNormalBlock(5, 0);
			group.addNormalBlock(5, 1);
			// Even jj goes to x -18 and odd jj to x 18, and jj >>> 1 pairs them into rows: jj 0
			// and 1 sit at y 10, jj 2 and 3 at y 0, down to jj 8 and 9 at y -30.
			group.setBasePosition((jj % 2 == 0) ? -18.0f : 18.0f, 10 - ((jj >>> 1) * 10));
			scene.addBlockGroup(group);
		}

		scene.setStartPosition(0.0f, 35.0f);
		scene.setInitialPhase(0.777f);
		scene.setupSaucer(0.0f, -50.0f, 20, 0.0f);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);

		scene.setSpawnInterval(10);
		return scene;
	}
}
