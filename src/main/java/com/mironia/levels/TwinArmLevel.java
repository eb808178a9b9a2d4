package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TwinArmLevel extends LevelFactory {

	@SuppressWarnings("unused")
	private LevelRegistry game;

	TwinArmLevel(LevelRegistry game, String group, String name) {
		super(game, group, name, -1);
		this.game = game;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int estLines) {
	LevelScene scene = new LevelScene(game.game, renderer, Constants.BACKGROUND_DEFAULT, estLines,game.getLevelCount(), name,
				mLevelName, 280f);
		Vector2 up = Vector2.obtain(0, 1);
		scene.addVertex(7, -7);
		scene.addVertex(30, -24);
		// (7, -7) minus (30, -24) gives (-23, 17), the left edge.
		Vector2 leftDir = Vector2.obtain(-23, 17);
		scene.addVertex(48, -15);
		scene.addVertex(68, -33);
		scene.addVertex(88, -8);
		// (88, -8) minus (68, -33) gives (20, 25). Past this edge the polygon widens out to (145,
		// 50) and (-50, 50).
		Vector2 rightDir = Vector2.obtain(20, 25);
		scene.addVertex(145, 50);
		scene.addVertex(-50, 50);
		scene.setBoundary(100f, true);
		// The outer limit is 335.
		scene.setBoundary(100f + 235f, false);
		scene.closePolygon();

		scene.setStartPosition(48, 0);

		BlockModel regularModel = new BlockModel(game.game, false);

		GridMesh grid = new GridMesh(renderer, game.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 8, 0xB7121B, 0.4f, 3.5f,
				game.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setOffset2(20, -5f);
		g.setSpin(leftDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 987612345, 0.4f, 3.5f,
				game.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setOffset2(75, -10);
		g.setSpin(-rightDir.angleTo(up) + 90f);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 10, 1, 0x35CEE, 0.5f, 4f, game.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setOffset2(48, 20);

		// After the spins are set, both vectors are cut to length 3, so leftDir becomes about
		// (-2.41, 1.78). Angles do not depend on length.
		leftDir.normalize().scale(3);
		rightDir.normalize().scale(3);
		// These are two separate two-step loops. Steps 0 and 1 rock group 0 along the left edge,
		// and steps 2 and 3 rock group 1 along the right. Every step gets the same easing.
		scene.scheduleBlockRotate(0, 0, leftDir, 10, 1);
		scene.scheduleBlockRotate(1, 0, leftDir.negate(), 10, 0);
		scene.scheduleBlockRotate(2, 1, rightDir, 10, 3);
		scene.scheduleBlockRotate(3, 1, rightDir.negate(), 10, 2);
		scene.scheduleEaseTo(0, 2, 2);
		scene.scheduleEaseTo(1, 2, 2);
		scene.scheduleEaseTo(2, 2, 2);
		scene.scheduleEaseTo(3, 2, 2);
		// Both loops need arming, because steps 1 and 3 are reached only through 0 and 2.
		scene.armTrigger(0);
		scene.armTrigger(2);

		leftDir.release();
		rightDir.release();
		up.release();

		scene.setScrollTarget(48f, 10);
		scene.setIntensity(0.175f);

		scene.pushPendingEvent(1);
		scene.pushPendingEvent(4);
		scene.pushPendingEvent(3);
		scene.pushPendingEvent(5);
		scene.pushPendingEvent(7);

		return scene;
	}

}
