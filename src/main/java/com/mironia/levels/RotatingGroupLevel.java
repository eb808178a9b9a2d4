package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Four 5x10 groups alternate between x=30 and x=70, going down from y=80 to y=20, with spin -30
 * and 30 in turn and one fixed block at 2,4 each.
 */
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
		LevelScene ls = new LevelScene(registry.game, renderer, Constants.STYLE_ROTATING, levelNumber, registry.getLevelCount(), name, title,
				456.f);
		// The area spans x 10 to 90 and y 0 to 120, and the start position 25,60 is in its left
		// half.
		ls.addPoint(10, 0);
		ls.addPoint(90, 0);
		ls.addPoint(90, 120);
		ls.addPoint(10, 120);
		// initial segments both sides.
		ls.addPiece(1.0f, true);
		ls.addPiece(10000.f, false);
		// stop() is called after both segments are added and before the path is closed.
		ls.stop();
		ls.resetHalfWidth();
		ls.setStartPosition(25, 60);
		BlockModel m1 = new BlockModel(registry.game, false);
		GridMesh gridMesh = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup group = new BlockGroup(ls, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(m1, null, gridMesh);
		group.setBasePosition(30,80);
		group.setSpin(-30);
		group.addBombBlock(2, 4);
		ls.addBlockGroup(group);
		group = new BlockGroup(ls, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(m1, null, gridMesh);
		group.setBasePosition(70, 60);
		group.setSpin(30);
		group.addBombBlock(2, 4);
		ls.addBlockGroup(group);
		group = new BlockGroup(ls, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(m1, null, gridMesh);
		group.setBasePosition(30,40);
		group.setSpin(-30);
		group.addBombBlock(2, 4);
		ls.addBlockGroup(group);
		group = new BlockGroup(ls, 5, 10, 0x7D0,
				0.5f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(m1, null, gridMesh);
		group.setBasePosition(70, 20);
		group.setSpin(30);
		group.addBombBlock(2, 4);
		ls.addBlockGroup(group);
		ls.setStartPosition(40, 100);
		ls.setInitialPhase(0);
		
		ls.addPowerupType(1);
		ls.addPowerupType(4);
		ls.addPowerupType(3);
		ls.addPowerupType(5);
		return ls;
	}
}
