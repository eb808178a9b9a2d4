/*
 * Builds "Caterpillar 2": a 120 by 100 rectangle with twenty block groups in a row, each moving up
 * and back down through its own chain of three triggers. Group jj belongs with triggers 3*jj to
 * 3*jj+2, because one group is added per pass and timeNdx advances by three per pass. Start delays
 * shrink and move heights decay along the row.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class Caterpillar2Level extends LevelFactory {
	private LevelRegistry registry;

	Caterpillar2Level(LevelRegistry registry, String id, String title) {
		// Saucer tier 4*5 = 20.
		super(registry, id, title, 4*5);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer glRenderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, glRenderer, Constants.SCENE_STYLE, levelNumber, registry.getLevelCount(), name, title, 480.0f);
		scene.addPoint(0.0f, 0.0f);
		scene.addPoint(120.0f, 0.0f);
		scene.addPoint(120.0f, 100.0f);
		scene.addPoint(0.0f, 100.0f);
		scene.addPiece(1.0f, true);
		scene.addPiece(10000.0f, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(0.0f, 0.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);

		Vector2 move = Vector2.obtain();
		int times = 20;
		int timeNdx = 0;
		float radius = 30.0f;
		for(int jj = 0;jj < times;jj++) {
			BlockGroup group = new BlockGroup(scene, 1, 8, 0x42a1ba, 0.5f, 3.5f, registry.blockTypes, 0x0300, 17);
			group.setModels(blockModel, null, mesh);
			// x runs 20, 24, ... 96 for jj 0 to 19, all at y 40.
			group.setBasePosition(jj*4+20, 40.0f);
			scene.addBlockGroup(group);
			
			// Step chain: wait -> first move -> second move, which links back to the first move
			scene.setTriggerAutoStart(timeNdx);
			int firstMoveNdx = timeNdx + 1;
			// The delay (20 - jj) * 0.2 is 4.0 for jj 0 and 0.2 for jj 19, so the group with the
			// highest x waits least.
			scene.setDelayTrigger(timeNdx, (20.0f - jj)*0.2f, firstMoveNdx);
			// The first move goes up by radius and the second comes back down by the same
			// amount.
			move.set(0.0f, radius);
			int secondMoveNdx = firstMoveNdx + 1;
			scene.setMoveTrigger(firstMoveNdx, jj, move, 1.0f, secondMoveNdx);
			move.set(0.0f, -radius);
			// For jj 0 the triggers are 0 (wait), 1 and 2 (moves); after this line timeNdx is 3,
			// the wait index for jj 1.
			timeNdx = secondMoveNdx + 1;
			scene.setMoveTrigger(secondMoveNdx, jj, move, 1.0f, timeNdx - 2);

			// After the reassignment above, timeNdx - 2 and timeNdx - 1 are this pass's first and
			// second move.
			scene.setTriggerEaseInOut(timeNdx - 2, 0.25f, 0.25f);
			scene.setTriggerEaseInOut(timeNdx - 1, 0.25f, 0.25f);

			// Radius falls by a tenth each pass: 30, 27, 24.3, down to about 4.05 for jj 19.
			radius *= 0.9f;
		}
		// move is set again before each setMoveTrigger call and released once, after the loop.
		move.release();
	
		scene.setStartPosition(90.0f, 60.0f);
		scene.setupSaucer(20.0f, 100.0f, 20, 0.0f);
		scene.setInitialPhase(0.20192307f);
	
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		return scene;
	}
}
