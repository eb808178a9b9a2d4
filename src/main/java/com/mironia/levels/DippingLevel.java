/*
 * Builds an irregular basin level with two 6-by-8 groups and a saucer. The first group runs a
 * timed cycle: wait, show a message, count down, tip by 45, pause, then ease back by -10 and start
 * again. Unlike the box levels, it sets pieces of 85 and 200 and does not call stop() before
 * resetHalfWidth.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class DippingLevel extends LevelFactory {
	
	private LevelRegistry registry;

	DippingLevel(LevelRegistry registry,String name, String title) {
		super(registry, name, title, 20);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_DEFAULT, levelNumber, registry.getLevelCount(),
				name, title, 220f);
		scene.addPoint(7, -10);
		scene.addPoint(27, -6);
		scene.addPoint(43, -15);
		scene.addPoint(57.5f, -27.5f);
		scene.addPoint(61f, -39f);
		scene.addPoint(88f, -40f);
		scene.addPoint(93f, -20f);
		scene.addPoint(100f, -20f);
		scene.addPoint(100f, 30f);
		scene.addPoint(-20f, 30f);
		scene.addPoint(-20f, -20f);
		scene.addPoint(25f, -20f);
		scene.addPiece(85f, true);
		scene.addPiece(200f, false);
		scene.resetHalfWidth();

		scene.setStartPosition(40f, -5f);

		BlockModel regularModel = new BlockModel(registry.game, false);
		BlockModel invulnerableModel = new BlockModel(registry.game, true);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 8, 0x0470C6, 0.4f, 2.5f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, invulnerableModel, grid);
		g.setOffset(6, -7.92f);
		// Base (7, -10) is the first outline point, so group 0 is anchored at the basin's left
		// rim, with offset (6, -7.92).
		g.setBasePosition(7, -10);
		scene.addBlockGroup(g);
		
		g = new BlockGroup(scene, 6, 8, 0x0470C6, 0.4f, 2.5f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, new BlockModel(registry.game, true), grid);
		g.setBasePosition(75, -30);
		scene.addBlockGroup(g);
		
		scene.setStartPosition(50, 10);
		// 9 / 200 is 0.045.
		scene.setInitialPhase(9f / 200f);
		scene.setupSaucer(100, -10, 20, 0f);
		
		int step = 0;
		// Chain 0 to 5: delay 15, message, countdown 5, turn 45 over 2 with ease-in, delay 2, turn
		// -10 over 9 with ease-in-out, then back to 0. The message and countdown therefore repeat
		// every cycle.
		scene.setDelayTrigger(step, 15, step+1);
		// The text says 5, matching the countdown length given to trigger step + 2; change both
		// together.
		scene.setMessageTrigger(step + 1, "Dipping in 5...", step+2);
		scene.setCountdownTrigger(step + 2, 5, step+3);
		scene.setTurnTrigger(step + 3, 0, 45f, 2, step+4);
		scene.setTriggerEaseIn(step+3, 2.f, true);
		scene.setDelayTrigger(step + 4, 2, step+5);
		scene.setTurnTrigger(step + 5, 0, -10f, 9, step+0);
		scene.setTriggerEaseInOut(step + 5, 1, 1);
		scene.setTriggerAutoStart(step);
		
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);

		return scene;
	}

}
