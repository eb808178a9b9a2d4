package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class CarouselLevel extends LevelFactory {
	private LevelRegistry registry;

	CarouselLevel(LevelRegistry registry, String id, String title) {
		// Saucer tier -1: no saucer.
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer glRenderer, int levelNumber) {
		LevelScene s = new LevelScene(registry.game, glRenderer, Constants.SCENE_STYLE, levelNumber, registry.getLevelCount(), name, title, 190.0f);

		// Octagonal outline
		s.addPoint(20.0f, 0.0f);
		s.addPoint(80.0f, 0.0f);
		s.addPoint(100.0f, 20.0f);
		s.addPoint(100.0f, 80.0f);
		s.addPoint(80.0f, 100.0f);
		s.addPoint(20.0f, 100.0f);
		s.addPoint(0.0f, 80.0f);
		s.addPoint(0.0f, 20.0f);
		s.addPiece(70.0f, true);
		s.addPiece(210.0f, false);
		s.resetHalfWidth();
		s.setStartPosition(50.0f, 40.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);

		// Pivot at (50, 40), the same point as the start position.
		Vector2 xForm = Vector2.obtain(50.0f, 40.0f);
		// Four identical arms share xForm and distance 30, differing only by a quarter-turn angle.
		// Their add order makes them groups 0 to 3, which the scroll events below target.
		BlockGroup d = new BlockGroup(s, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		d.setModels(blockModel, null, mesh);
		d.setOrbit(xForm, 30.0f, 0.0f);
		s.addBlockGroup(d);
		
		BlockGroup d1 = new BlockGroup(s, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		d1.setModels(blockModel, null, mesh);
		d1.setOrbit(xForm, 30.0f, 90.0f);
		s.addBlockGroup(d1);
		
		BlockGroup d2 = new BlockGroup(s, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		d2.setModels(blockModel, null, mesh);
		d2.setOrbit(xForm, 30.0f, 180.0f);
		s.addBlockGroup(d2);
		
		BlockGroup d3 = new BlockGroup(s, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		d3.setModels(blockModel, null, mesh);
		d3.setOrbit(xForm, 30.0f, 270.0f);
		s.addBlockGroup(d3);

		// Fixed row at (50, 1), just above the bottom edge, with flag 0x0001 instead of 0x0300 and
		// frozen. Added fifth, it is group 4 and has no scroll event.
		BlockModel blockModelFixed = new BlockModel(registry.game, true);
		BlockGroup dFixed = new BlockGroup(s, 2, 1, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0001, 17);
		dFixed.setModels(blockModel, blockModelFixed, mesh);
		dFixed.setBasePosition(50.0f, 1.0f);
		dFixed.freeze();
		s.addBlockGroup(dFixed);

		xForm.release();
	
		s.setStartPosition(40.0f, 40.0f);
		// Each event names itself as the next event, so group i keeps scrolling on its own loop;
		// all four are armed at once.
		s.setOrbitTrigger(0, 0, 15.0f, 72.0f, 0);
		s.setTriggerAutoStart(0);
		s.setOrbitTrigger(1, 1, 15.0f, 72.0f, 1);
		s.setTriggerAutoStart(1);
		s.setOrbitTrigger(2, 2, 15.0f, 72.0f, 2);
		s.setTriggerAutoStart(2);
		s.setOrbitTrigger(3, 3, 15.0f, 72.0f, 3);
		s.setTriggerAutoStart(3);
		s.setInitialPhase(0.04f);
	
		s.addPowerupType(1);
		s.addPowerupType(3);
		s.addPowerupType(5);
		s.addPowerupType(7);
		return s;
	}
}
