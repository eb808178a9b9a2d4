package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TallBoxLevel extends LevelFactory {

	@SuppressWarnings("unused")
	private LevelRegistry game;

	TallBoxLevel(LevelRegistry game,String group, String name) {
		super(game, group, name, 50);
		this.game = game;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int estLines) {
	LevelScene scene = new LevelScene(game.game, renderer, Constants.BACKGROUND_TALL, estLines, game.getLevelCount(),
				name, mLevelName, 170f);
		scene.addVertex(0,0);
		scene.addVertex(20,0);
		// The vertices from (20, 0) to (70, 0) cut a pit 40 wide, from x 25 to 65 and down to y
		// -30, with 5-unit chamfers at its rim.
		scene.addVertex(25,-5); 
		scene.addVertex(25,-30); 
		scene.addVertex(65,-30); 
		scene.addVertex(65,-5); 
		scene.addVertex(70,0);
		scene.addVertex(90,0); 
		scene.addVertex(90,45); 
		scene.addVertex(0,45); 
		scene.setBoundary(100f, true); 
		scene.setBoundary(90, false);
		scene.closePolygon();

		scene.setStartPosition(45, 20);

		BlockModel regularModel = new BlockModel(game.game, false);

		GridMesh grid = new GridMesh(renderer, game.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 8, 12, 0x0F1A89, 0.4f, 2f,
				game.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		// The group is centred in the pit: x 45 is midway between 25 and 65.
		g.setOffset2(45, -20f);
		scene.addBlockGroup(g); 

		// No steps are scheduled or armed in this level.
		scene.setScrollTarget(10f, 10);
		scene.setIntensity(0.1f);
		scene.setVortex(85,5,50,0);
		scene.setSpeedFactor(8);

		scene.pushPendingEvent(1);
		scene.pushPendingEvent(4);
		scene.pushPendingEvent(3);
		scene.setBallLimit(15);

		return scene;
	}

}
