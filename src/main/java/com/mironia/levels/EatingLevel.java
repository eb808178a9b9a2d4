package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Builds a floor with a pocket between x=80 and x=110, two 8x8 groups on either side, two linked
 * 1x1 groups, and a tiny group beside the start.
 */
final class EatingLevel extends LevelFactory
{
	private LevelRegistry registry;

	EatingLevel(LevelRegistry registry, String p_name, String p_title)
	{
		super(registry, p_name, p_title, 50);
		this.registry = registry;
	}
	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene ls = new LevelScene(registry.game, renderer, Constants.STYLE_EATING, levelNumber, registry.getLevelCount(), name, title,
				310.f);
		ls.setDifficulty(0.75f);
		ls.addPoint(0, 0);
		ls.addPoint(79, 0);
		// The floor dips one unit at x=80 and x=110, under the ends of the inner wall traced
		// below.
		ls.addPoint(80, -1);
		ls.addPoint(81, 0);
		ls.addPoint(109, 0);
		ls.addPoint(110, -1);
		ls.addPoint(111, 0);
		ls.addPoint(190, 0);
		ls.addPoint(190, 45);
		ls.addPoint(110, 45);	
		ls.addPoint(110, 1);	
		ls.addPoint(108, 3);	
		ls.addPoint(100, 5);	
		ls.addPoint(90, 5);	
		ls.addPoint(82, 3);	
		ls.addPoint(80, 1);
		ls.addPoint(80, 45);
		ls.addPoint(0, 45);
		float pw = ls.getPathLength();
		// initial segment both sides.
		ls.addPiece(10.f, false);
		ls.addPiece(10, true);
		ls.addPiece(10.f, false);
		ls.addPiece(10, true);
		ls.addPiece(10.f, false);
		// Lengths sum to pw: 5 × 10 + (pw/2 - 100) + 50 + pw/2 = pw.
		ls.addPiece(pw/2 - 50 - 50, true);
		ls.addPiece(50, false);
		ls.addPiece(pw/2, true);
		ls.resetHalfWidth();
		ls.setStartPosition(95, 0);
		BlockModel m1 = new BlockModel(registry.game, false);
		GridMesh gridMesh = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup group = new BlockGroup(ls, 8, 8, 29092909,
				0.4f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(m1, null, gridMesh);
		group.setBasePosition(30,10);
		ls.addBlockGroup(group);
		group = new BlockGroup(ls, 8, 8, 29092909,
				0.4f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(m1, null, gridMesh);
		group.setBasePosition(160,10);
		ls.addBlockGroup(group);
		BlockModel m1b = new BlockModel(registry.game, true);
		group = new BlockGroup(ls, 1, 1, 29092909,
				0.5f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(m1, m1b, gridMesh);
		group.setBasePosition(70, 0.6f);
		// The two 1x1 groups take mirrored arguments, 0,1 here and 1,0 below.
		group.addTimedBlock(0,1);
		ls.addBlockGroup(group);
		m1b = new BlockModel(registry.game, true);
		group = new BlockGroup(ls, 1, 1, 29092909,
				0.5f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(m1, m1b, gridMesh);
		group.setBasePosition(120, 0.6f);
		group.addTimedBlock(1,0);
		ls.addBlockGroup(group);
		
		group = new BlockGroup(ls, 8, 8, 29092909,
				0.4f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(m1, null, gridMesh);
		// At 1/12 scale this group sits at 95,1, just above the start position 95,0.
		group.setScale(1.f/12);
		group.setBasePosition(95, 1);
		ls.addBlockGroup(group);
		
		ls.setStartPosition(40, 30);
		ls.setupSaucer(115, 40, 50, 0);
		ls.setInitialPhase(45.f/pw);
		ls.setMessageTrigger(0, "Glug, glug, glug...", 2);
		ls.setScaleTrigger(2, 2.f, 6);
		ls.setTriggerEaseInOut(2, 2.f, 0);
		ls.setMessageTrigger(1, "Munch, munch, munch...", 3);
		ls.setScaleTrigger(3, -2.f, 6);
		ls.setTriggerEaseInOut(3, 0, 2.f);
		// Same ratio form as the intensity above; the scrolls use a tenth of it, in opposite
		// directions, each event naming the other.
		float speed = 89.25f/pw;
		ls.setPhaseTrigger(4, -speed/10, 10.0f, 5);
		ls.setTriggerEaseInOut(4, 1, 1);
		ls.setPhaseTrigger(5, speed/10, 10.0f, 4);
		ls.setTriggerEaseInOut(5, 1, 1);
		ls.setTriggerAutoStart(4);
		
		ls.addPowerupType(4);
		ls.addPowerupType(3);
		ls.addPowerupType(2);
		ls.addPowerupType(5);
		ls.enableBonus();
		return ls;
	}
}
