/*
 * Builds the tower level: a rectangular playfield, five stacked block groups that each slide
 * sideways on a looping chain of move triggers, and a frozen sixth group driven by a follow
 * trigger. build creates the LevelScene and gives it its outline and pieces, then adds the groups
 * in order and wires the triggers by index. The group indices in the triggers count groups in the
 * order addBlockGroup receives them.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class BlockTowerLevel extends LevelFactory {

	private LevelRegistry registry;

	BlockTowerLevel(LevelRegistry registry, String name, String title) {
		super(registry, name, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
	LevelScene scene = new LevelScene(registry.game, renderer,Constants.BACKGROUND_TOWER, levelNumber, registry.getLevelCount(),name,
				title, 480f);

		// Corners run from (-10, -10) to (160, 90), written as offsets from 60 and 80.
		scene.addPoint(-10, -10);
		scene.addPoint(60 + 100, -10);
		scene.addPoint(60 + 100, 80 + 10);
		scene.addPoint(-10, 80 + 10);
		scene.addPiece(1f, true);
		scene.addPiece(10000f, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(60 + 40, 40);

		BlockModel regularModel = new BlockModel(registry.game, false);
		BlockModel invulnerableModel = new BlockModel(registry.game, true);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g;
		int step = 0;

		Vector2 move = Vector2.obtain(10, 0);
		// Group i sits at (30i, 12i + 10), e.g. i = 4 at (120, 58), and owns trigger indices 3i to
		// 3i + 2.
		for (int i = 0; i < 5; i++) {
			g = new BlockGroup(scene, 4, 8, 0x62407A, 1.5f, 5f,
					registry.blockTypes, 256 * 3, 17);
			g.setModels(regularModel, null, grid);
			g.setBasePosition(30 * i, 12 * i + 10);
			scene.addBlockGroup(g);

			scene.setTriggerAutoStart(step);
			// The opening move lasts (5 - i) * 3, from 15 for the bottom group down to 3 for the
			// top. After it, triggers step + 1 and step + 2 point at each other, so the group
			// keeps swinging.
			scene.setMoveTrigger(step, i, move, (5 - i) * 3, step + 1);
			scene.setMoveTrigger(step + 1, i, move.negate(), 15, step + 2);
			scene.setMoveTrigger(step + 2, i, move.negate(), 15, step + 1);
			step += 3;
		}
		move.release();

		g = new BlockGroup(scene, 4, 2, 0x0B, 1.5f, 1f, registry.blockTypes, 9, 17);
		g.setModels(regularModel, invulnerableModel, grid);
		g.setBasePosition(75, 0);
		g.freeze();
		scene.addBlockGroup(g);

		scene.setTriggerAutoStart(step);
		// After the loop step is 15; group index 5 is the frozen group added just above, and this
		// trigger names itself as its successor.
		scene.setFollowTrigger(step, 5, 10, 140, step);

		scene.setStartPosition(60f + 15, 60);
		scene.setInitialPhase(0.21323529f);
		scene.setStepLimit(60f);
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);

		return scene;
	}

}
