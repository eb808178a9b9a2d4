/*
 * Builds a 100 by 100 square level holding one 10 by 30 block group, a saucer and the enabled
 * powerup types. The group takes its cells from a fixed layout string rather than from the
 * registry's block types. Each call to build creates a new LevelScene and new models, so scenes
 * share no state.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class PatternLevel extends LevelFactory
{
	/**
	 * Kept so build can read game, theme and the level count from the registry.
	 */
	private LevelRegistry owner;
	
	PatternLevel(LevelRegistry owner, String name, String title)
	{
		super(owner, name, title, 20);
		
		this.owner = owner;
	}

	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene scene = new LevelScene(owner.game, renderer, Constants.STANDARD_TEXTURE, levelNumber, owner.getLevelCount(), name, title, 120);
		
		// level boundary
		scene.addPoint(0, 0);
		scene.addPoint(100, 0);
		scene.addPoint(100, 100);
		scene.addPoint(0, 100);
		scene.addPiece(1, true);
		scene.addPiece(10000, false);
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(25, 60);
		
		// blocks
		BlockModel model = new BlockModel(owner.game, false);
		// model and gridMesh are created per build and handed to the single group below.
		GridMesh gridMesh = new GridMesh(renderer, owner.theme, 4, 4, false);
		
		// Index 0 holds the standard texture and index 1 the accent texture. The group reads its
		// block types only from this two-entry table.
		int[] types = new int[2];
		types[0] = Constants.STANDARD_TEXTURE;
		types[1] = Constants.ACCENT_TEXTURE;
		// Block types come from the two-entry types array here, not LevelRegistry.blockTypes. The
		// 10 and 30 must match the layout string below, which is 300 characters at one per cell.
		BlockGroup group = new BlockGroup(scene, 10, 30, 1934, 0.4f, 4.0f, types, 512, 17);
		group.setModels(model, null, gridMesh);
		group.setBasePosition(50, 50);
		// 10 x 30 layout, one character per cell
		group.setPattern("0000BB000000BB11BB000B111111B00B111111B0B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111B1111111111B11111111BB11111111B0B111111B00B111111B000BB11BB000000BB0000");
		scene.addBlockGroup(group);
		
		scene.setStartPosition(50, 80);
		scene.setupSaucer(50, 10, 20, 180);
		scene.setInitialPhase(0);
		
		// enabled features
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		
		return scene;
	}
}
