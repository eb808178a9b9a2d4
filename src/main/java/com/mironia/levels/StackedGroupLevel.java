package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds four groups centred on x=40, stacked downward, each later one set to half the scale of
 * the one before: 0.5, 0.25, 0.125.
 */
final class StackedGroupLevel extends LevelFactory
{
	private LevelRegistry registry;
	StackedGroupLevel(LevelRegistry registry, String p_name, String p_title)
	{
		super(registry, p_name, p_title, -1);
		this.registry = registry;
	}
	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene ls = new LevelScene(registry.game, renderer, Constants.STYLE_STACKED, levelNumber, registry.getLevelCount(), name, title,
				370.f);
		ls.addPoint(0, -30);
		ls.addPoint(80, -30);
		ls.addPoint(80, 45);
		ls.addPoint(0, 45);
		// initial segments both sides.
		ls.addPiece(50, false);
		ls.addPiece(100, true);
		ls.resetHalfWidth();
		ls.setStartPosition(40, 22.5f);
		BlockModel m1 = new BlockModel(registry.game, false);
		BlockModel m1b = new BlockModel(registry.game, true);
		GridMesh gridMesh = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup group = new BlockGroup(ls, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 769, 17);
		group.setModels(m1, m1b, gridMesh);
		group.addNormalBlock(3, 0);
		group.addNormalBlock(4, 0);
		group.setBasePosition(40,10);
		ls.addBlockGroup(group);
		group = new BlockGroup(ls, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 769, 17);
		// m1 and gridMesh are shared by every group, but each group gets its own m1b instance.
		m1b = new BlockModel(registry.game, true);
		group.setModels(m1, m1b, gridMesh);
		group.addNormalBlock(3, 0);
		group.addNormalBlock(4, 0);
		group.setScale(0.5f);
		group.setBasePosition(40, -10);
		ls.addBlockGroup(group);
		group = new BlockGroup(ls, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 769, 17);
		m1b = new BlockModel(registry.game, true);
		group.setModels(m1, m1b, gridMesh);
		group.addNormalBlock(3, 0);
		group.addNormalBlock(4, 0);
		group.setScale(0.25f);
		group.setBasePosition(40, -20);
		ls.addBlockGroup(group);
		// The last group differs: 768 instead of 769, no normal blocks, and null as its second
		// model.
		group = new BlockGroup(ls, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 768,
				17);
		m1b = null;
		group.setModels(m1, m1b, gridMesh);
		group.setScale(0.125f);
		group.setBasePosition(40, -27);
		ls.addBlockGroup(group);
		ls.setStartPosition(40, 30);
		ls.setInitialScale(1.0f);		
		ls.setScaleTrigger(0, 0.03888889f, 180.f);
		ls.setTriggerEaseInOut(0, 90, 2.f);
		ls.setTriggerAutoStart(0);
		// Works out to -(45)/1000 = -0.045.
		ls.setInitialPhase(-(50.f-5.f)/1000.f);
		// Events 1 and 2 scroll in opposite directions, and each names the other as its last
		// argument.
		ls.setPhaseTrigger(1, 0.1f, 5.0f, 2);
		ls.setPhaseTrigger(2, -0.1f, 5, 1);
		ls.setTriggerEaseInOut(1, 2, 2);
		ls.setTriggerEaseInOut(2, 2, 2);
		
		ls.setTriggerAutoStart(1);
		
		ls.addPowerupType(1);
		ls.addPowerupType(4);
		ls.addPowerupType(3);
		ls.addPowerupType(5);
		return ls;
	}
}
