/*
 * Builds a level scene on a rectangular outline with four spinning block groups, each holding a
 * bomb block, then sets the start position, phase and powerup types and returns the scene. Both
 * pieces are added and stop() is called before any block group is placed.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class RotatingGroupLevel extends LevelFactory
{
	private LevelRegistry registry;
	RotatingGroupLevel(LevelRegistry registry, String p_name, String p_title)
	{
		super(registry, p_name, p_title, -1);
		this.registry = registry;
	}
	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene scene = new LevelScene(registry.game, renderer, Constants.STYLE_ROTATING, levelNumber, registry.getLevelCount(), name, title,
				456.f);
		// The outline is a rectangle 80 wide (x 10–90) and 120 tall (y 0–120).
		scene.addPoint(10, 0);
		scene.addPoint(90, 0);
		scene.addPoint(90, 120);
		scene.addPoint(10, 120);
		// initial pieces both sides.
		scene.addPiece(1.0f, true);
		scene.addPiece(10000.f, false);
		// stop() is called after both pieces are added and before the path is closed.
		scene.stop();
		scene.resetHalfWidth();
		scene.setStartPosition(25, 60);
		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh gridMesh = new GridMesh(renderer, registry.theme, 4, 4, false);
		// The four groups alternate spin -30 and +30 and x 30 and 70, while y steps down by 20
		// from 80 to 20, so neighbouring groups turn in opposite directions.
		BlockGroup group = new BlockGroup(scene, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setBasePosition(30,80);
		group.setSpin(-30);
		group.addBombBlock(2, 4);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setBasePosition(70, 60);
		group.setSpin(30);
		group.addBombBlock(2, 4);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setBasePosition(30,40);
		group.setSpin(-30);
		group.addBombBlock(2, 4);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setBasePosition(70, 20);
		group.setSpin(30);
		group.addBombBlock(2, 4);
		scene.addBlockGroup(group);
		// A second start-position call, made after all groups are added, with (40, 100) instead of
		// the earlier (25, 60).
		scene.setStartPosition(40, 100);
		scene.setInitialPhase(0);
		
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		return scene;
	}
}
