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
		LevelScene s = new LevelScene(registry.game, glRenderer, Constants.BLOCK_STYLE_04, levelNumber, registry.getLevelCount(), name, title, 160.0f);
		s.addPoint(0.0f, 0.0f);
		s.addPoint(80.0f, 0.0f);
		s.addPoint(80.0f, 45.0f);
		s.addPoint(0.0f, 45.0f);
		s.addPiece(30.0f, true);
		s.addPiece(220.0f, false);
		s.resetHalfWidth();
		s.setStartPosition(40.0f, 30.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		BlockModel blockModelFixed = new BlockModel(registry.game, true);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);
		// Two 6 by 8 groups side by side at x = 60 and x = 20, at the same height.
		BlockGroup d = new BlockGroup(s, 6, 8, 99999999, 0.4f, 1.5f, LevelRegistry.blockTypes, 0x0300, 17);
		d.setModels(blockModel, blockModelFixed, mesh);
		d.setBasePosition(60.0f, 10.0f);
		s.addBlockGroup(d);

		BlockGroup d2 = new BlockGroup(s, 6, 8, 1234123455, 0.4f, 1.5f, LevelRegistry.blockTypes, 0x0300, 17);
		d2.setModels(blockModel, new BlockModel(registry.game, true), mesh);
		d2.setBasePosition(20.0f, 10.0f);
		s.addBlockGroup(d2);

		s.setStartPosition(60.0f, 30.0f);
		s.setInitialPhase(0.2f);
		s.setupSaucer(-7.5f, 10.0f, 20, 0.0f);
		// Event 0 scrolls at 0.04 for 4.0 and hands over to event 1, which reverses at -0.04 and
		// hands back, so the scroll swings back and forth with no net drift per cycle. Only event
		// 0 is armed; event 1 starts through the chain.
		s.setPhaseTrigger(0, 0.04f, 4.0f, 1);
		s.setPhaseTrigger(1, -0.04f, 4.0f, 0);
		// Both slots get the same easing, keeping the two half-swings symmetric.
		s.setTriggerEaseInOut(0, 1.0f, 1.0f);
		s.setTriggerEaseInOut(1, 1.0f, 1.0f);
		s.setTriggerAutoStart(0);

		s.addPowerupType(1);
		s.addPowerupType(4);
		s.addPowerupType(3);
		s.addPowerupType(7);
		return s;
	}
}
