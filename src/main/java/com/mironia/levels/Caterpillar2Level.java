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
		LevelScene s = new LevelScene(registry.game, glRenderer, Constants.SCENE_STYLE, levelNumber, registry.getLevelCount(), name, title, 480.0f);
		s.addPoint(0.0f, 0.0f);
		s.addPoint(120.0f, 0.0f);
		s.addPoint(120.0f, 100.0f);
		s.addPoint(0.0f, 100.0f);
		s.addPiece(1.0f, true);
		s.addPiece(10000.0f, false);
		s.stop();
		s.resetHalfWidth();
		s.setStartPosition(0.0f, 0.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);

		Vector2 xForm = Vector2.obtain();
		int times = 20;
		int timeNdx = 0;
		float radius = 30.0f;
		// Builds 20 segments in a row at y = 40, x = 20 + 4*jj, so x runs from 20 to 96. Each
		// segment owns three consecutive event slots, 3*jj to 3*jj + 2.
		for(int jj = 0;jj < times;jj++) {
			BlockGroup d = new BlockGroup(s, 1, 8, 0x42a1ba, 0.5f, 3.5f, registry.blockTypes, 0x0300, 17);
			d.setModels(blockModel, null, mesh);
			d.setBasePosition(jj*4+20, 40.0f);
			s.addBlockGroup(d);
			
			// Step chain: wait -> first move -> second move, which links back to the first move
			s.setTriggerAutoStart(timeNdx);
			int firstMoveNdx = timeNdx + 1;
			// The wait shortens with jj: 4.0 for jj = 0 and 0.2 for jj = 19, so segments further
			// along start sooner.
			s.setDelayTrigger(timeNdx, (20.0f - jj)*0.2f, firstMoveNdx);
			// The first move goes up by radius and the second comes back down by the same
			// amount.
			xForm.set(0.0f, radius);
			int secondMoveNdx = firstMoveNdx + 1;
			s.setMoveTrigger(firstMoveNdx, jj, xForm, 1.0f, secondMoveNdx);
			xForm.set(0.0f, -radius);
			timeNdx = secondMoveNdx + 1;
			// timeNdx - 2 is firstMoveNdx, so the two moves alternate endlessly and the wait runs
			// only once.
			s.setMoveTrigger(secondMoveNdx, jj, xForm, 1.0f, timeNdx - 2);

			s.setTriggerEaseInOut(timeNdx - 2, 0.25f, 0.25f);
			s.setTriggerEaseInOut(timeNdx - 1, 0.25f, 0.25f);

			// Each segment's swing is 90% of the previous one: 30, 27, 24.3, down to about 4.05
			// for the last.
			radius *= 0.9f;
		}
		xForm.release();
	
		s.setStartPosition(90.0f, 60.0f);
		s.setupSaucer(20.0f, 100.0f, 20, 0.0f);
		s.setInitialPhase(0.20192307f);
	
		s.addPowerupType(1);
		s.addPowerupType(4);
		s.addPowerupType(3);
		s.addPowerupType(5);
		s.addPowerupType(7);
		return s;
	}
}
