package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SwingArmLevel extends LevelFactory {

	@SuppressWarnings("unused")
	private LevelRegistry game;

	SwingArmLevel(LevelRegistry game, String group, String name) {
		super(game, group, name, -1);
		this.game = game;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int estLines) {
	LevelScene scene = new LevelScene(game.game, renderer, Constants.BACKGROUND_DEFAULT, estLines, game.getLevelCount(),name,
				mLevelName, 220f);
		Vector2 up = Vector2.obtain(0, 1);
		scene.addVertex(12, -59f);
		scene.addVertex(72.5f, -45);
		// (72.5, -45) minus (12, -59) gives (60.5, 14), the first wall edge.
		Vector2 leftDir = Vector2.obtain(60.5f, 14);
		scene.addVertex(120, -62);
		scene.addVertex(118, -8);
		// (118, -8) minus (120, -62) gives (-2, 54).
		Vector2 rightDir = Vector2.obtain(-2, 54);
		scene.addVertex(65, -29);
		scene.addVertex(25, -13);
		// The inner and outer limits are both 100.
		scene.setBoundary(100f, true);
		scene.setBoundary(100f, false);
		scene.closePolygon();

		scene.setStartPosition(66, -25);

		BlockModel regularModel = new BlockModel(game.game, false);

		GridMesh grid = new GridMesh(renderer, game.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 8, 22771234, 0.4f, 3f,
				game.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setOffset2(35, -43);
		// The signs differ per side: the left angle is negated here and the right one is not.
		g.setSpin(-leftDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 98, 0.4f, 3f, game.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setOffset2(110, -35);
		g.setSpin(rightDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		leftDir.release();
		rightDir.release();
		up.release();

		scene.setScrollTarget(68f, -35f);

		scene.setIntensity(0.141f);
		
		// Step 0 hands on to step 1, which names itself, so after the first pass only step 1
		// repeats. The slide is attached to step 0 alone.
		scene.scheduleScroll(0,-0.25f,10,1);
		scene.scheduleScroll(1,-0.25f,10,1);
		scene.scheduleSlide(0,5f,false);
		scene.armTrigger(0);
 
		scene.pushPendingEvent(1);
		scene.pushPendingEvent(4);
		scene.pushPendingEvent(3);
		scene.pushPendingEvent(2);
		scene.pushPendingEvent(5);
		scene.pushPendingEvent(7);

		return scene;
	}

}
