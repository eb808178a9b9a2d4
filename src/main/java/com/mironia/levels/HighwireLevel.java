/*
 * Builds "Highwire": an 80 by 45 rectangle, two 6 by 8 block groups side by side, a saucer setup,
 * and a pair of phase triggers that hand control back and forth. Trigger 0 takes 0.04 and 4.0 and
 * passes on to trigger 1, which takes -0.04 and passes back to trigger 0, so the two steps are
 * equal and opposite; both use ease in and out of 1.0, and only trigger 0 starts on its own.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class HighwireLevel extends LevelFactory {
	private LevelRegistry registry;

	HighwireLevel(LevelRegistry registry, String id, String title) {
		// Saucer tier 4*5 = 20.
		super(registry, id, title, 4*5);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer glRenderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, glRenderer, Constants.BLOCK_STYLE_04, levelNumber, registry.getLevelCount(), name, title, 160.0f);
		scene.addPoint(0.0f, 0.0f);
		scene.addPoint(80.0f, 0.0f);
		scene.addPoint(80.0f, 45.0f);
		scene.addPoint(0.0f, 45.0f);
		scene.addPiece(30.0f, true);
		scene.addPiece(220.0f, false);
		scene.resetHalfWidth();
		scene.setStartPosition(40.0f, 30.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		BlockModel blockModelFixed = new BlockModel(registry.game, true);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);
		// The first group uses the fixed model created above, while group2 gets its own new fixed
		// model; both share blockModel and mesh.
		BlockGroup group = new BlockGroup(scene, 6, 8, 99999999, 0.4f, 1.5f, LevelRegistry.blockTypes, 0x0300, 17);
		group.setModels(blockModel, blockModelFixed, mesh);
		// The groups sit at x 60 and x 20, one on each side of the rectangle's middle x of 40.
		group.setBasePosition(60.0f, 10.0f);
		scene.addBlockGroup(group);

		BlockGroup group2 = new BlockGroup(scene, 6, 8, 1234123455, 0.4f, 1.5f, LevelRegistry.blockTypes, 0x0300, 17);
		group2.setModels(blockModel, new BlockModel(registry.game, true), mesh);
		group2.setBasePosition(20.0f, 10.0f);
		scene.addBlockGroup(group2);

		scene.setStartPosition(60.0f, 30.0f);
		scene.setInitialPhase(0.2f);
		scene.setupSaucer(-7.5f, 10.0f, 20, 0.0f);
		scene.setPhaseTrigger(0, 0.04f, 4.0f, 1);
		scene.setPhaseTrigger(1, -0.04f, 4.0f, 0);
		scene.setTriggerEaseInOut(0, 1.0f, 1.0f);
		scene.setTriggerEaseInOut(1, 1.0f, 1.0f);
		scene.setTriggerAutoStart(0);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(7);
		return scene;
	}
}
