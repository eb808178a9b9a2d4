/*
 * Builds a closed circular level of radius 55 with a ring of four segments around two central
 * block groups, and keeps all of them swinging with self-looping turn triggers. The six block
 * groups are added in order, so their indexes 0 to 5 are the ones the turn triggers below address.
 * Every trigger pair is auto-started, so all six groups move at once from the start.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class RingLevel extends LevelFactory {

	private LevelRegistry registry;

	RingLevel(final LevelRegistry registry, final String id, final String title) {
		super(registry, id, title, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(final GlRenderer renderer, final int num) {
		final LevelScene scene = new LevelScene(this.registry.game, renderer, Constants.SCENE_STYLE_CLOSED, num, this.registry.getLevelCount(), this.name, this.title, 280);
		// circular wall, one vertex every 10 degrees
		for (int i = 0; i < 360; i += 10) {
			scene.addPoint(55 * (float) Math.sin((360 - i) * 0.017453292f), 55 * (float) Math.cos((360 - i) * 0.017453292f));
		}
		scene.addPiece(1, true);
		scene.addPiece(10000, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(0, 0);

		final BlockModel model = new BlockModel(this.registry.game, false);
		final BlockModel model2 = new BlockModel(this.registry.game, true);
		final GridMesh mesh = new GridMesh(renderer, this.registry.theme, 4, 4, false);
		// This one-entry type array makes every block in the four ring groups the ring type. The
		// central groups instead use the registry's shared block types.
		final int[] ringTypes = {Constants.RING_BLOCK_TYPE};
		BlockGroup g = new BlockGroup(scene, 12, 2, 77771, 0, 1f, ringTypes, 9, 17);
		g.setModels(model, model2, mesh);
		g.setOffset(0, 28);
		scene.addBlockGroup(g);
		// Copies at spins 90, 180 and 270, with the same (0, 28) offset, complete the ring as
		// groups 0 to 3.
		g = new BlockGroup(scene, 12, 2, 77771, 0, 1f, ringTypes, 9, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(0, 28);
		g.setSpin(90);
		scene.addBlockGroup(g);
		g = new BlockGroup(scene, 12, 2, 77771, 0, 1f, ringTypes, 9, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(0, 28);
		g.setSpin(180);
		scene.addBlockGroup(g);
		g = new BlockGroup(scene, 12, 2, 77771, 0, 1f, ringTypes, 9, 17);
		g.setModels(model, new BlockModel(this.registry.game, true), mesh);
		g.setOffset(0, 28);
		g.setSpin(270);
		scene.addBlockGroup(g);

		// Groups 4 and 5 sit inside the ring, at (0, -10) and (0, 10).
		g = new BlockGroup(scene, 6, 8, 77771, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(0, -10);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 77771, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		g.setModels(model, null, mesh);
		g.setOffset(0, 10);
		scene.addBlockGroup(g);

		scene.setStartPosition(10, 0);
		scene.setStepLimit(100);
		scene.setInitialPhase(-0.5f);
		scene.setupSaucer(0, 40, 20, 0);
		for (int i = 0; i < 6; ++i) {
			final int start = i * 2;
			final int next = start + 1;
			// For group i, trigger 2i turns it by +90 over 60 and hands off to 2i + 1, which turns
			// it back by -90 and hands back to 2i. For example, i = 3 uses triggers 6 and 7.
			scene.setTurnTrigger(start, i, 90, 60, next);
			scene.setTriggerEaseInOut(start, 20, 20);
			scene.setTurnTrigger(next, i, -90, 60, start);
			scene.setTriggerEaseInOut(next, 20, 20);
			scene.setTriggerAutoStart(start);
		}
		scene.addPowerupType(1);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		return scene;
	}
}
