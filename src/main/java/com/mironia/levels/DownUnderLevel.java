/*
 * Builds a square arena holding three block groups, with no events set up. The groups stay placed
 * only by their offsets. The scene gets a start position, an initial phase and five powerup types
 * before it is returned.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class DownUnderLevel extends LevelFactory {

	private LevelRegistry registry;

	DownUnderLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_CLOSED, num, this.registry.getLevelCount(), this.name, this.title, 280);
		// An 80 by 80 square centred on the origin, corners counterclockwise with y up.
		scene.addPoint(-40, -40);
		scene.addPoint(40, -40);
		scene.addPoint(40, 40);
		scene.addPoint(-40, 40);
		scene.addPiece(1, true);
		scene.addPiece(10000, false);
		scene.stop();
		scene.resetHalfWidth();
		// Start is the origin here and is set to (0, 20) once the groups are added.
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		// model2 goes only to the 20 by 2 group; each 6 by 8 group builds its own model with true,
		// so three such models exist per build.
		final BlockModel model2 = new BlockModel(this.registry.game, true);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		// The 20 by 2 group sits at y -10. The two 6 by 8 groups below sit at x 20 and x -20,
		// mirroring each other about x = 0.
		BlockGroup g = new BlockGroup(scene, 20, 2, 999, 0.5f, 1f, LevelRegistry.blockTypes, 9, 17);
		g.setModels(model, model2, mesh);
		g.setOffset(0, -10);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 999, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(20, 0);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 999, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(-20, 0);
		g.setBasePosition(0, 0);
		scene.addBlockGroup(g);

		// No event is scheduled or armed in this build.
		scene.setStartPosition(0, 20);
		scene.setInitialPhase(-0.5f);
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		return scene;
	}
}
