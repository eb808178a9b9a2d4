/*
 * Builds a level scene from a rectangular outline and four copies of the same 8×12 block group
 * stacked at x 40, each at half the scale of the one above it. It then attaches an auto-started
 * scale trigger and a pair of phase triggers before returning the scene.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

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
		LevelScene scene = new LevelScene(registry.game, renderer, Constants.STYLE_STACKED, levelNumber, registry.getLevelCount(), name, title,
				370.f);
		// Rectangle from x 0 to 80 and y -30 to 45; every group sits on its centre line x = 40.
		scene.addPoint(0, -30);
		scene.addPoint(80, -30);
		scene.addPoint(80, 45);
		scene.addPoint(0, 45);
		// initial pieces both sides.
		scene.addPiece(50, false);
		scene.addPiece(100, true);
		scene.resetHalfWidth();
		scene.setStartPosition(40, 22.5f);
		BlockModel blockModel = new BlockModel(registry.game, false);
		BlockModel overlayModel = new BlockModel(registry.game, true);
		GridMesh gridMesh = new GridMesh(renderer, registry.theme, 4, 4, false);
		// The first three groups each get normal blocks at (3,0) and (4,0) plus an overlay model;
		// the smallest group has neither and passes 768 instead of 769.
		BlockGroup group = new BlockGroup(scene, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 769, 17);
		group.setModels(blockModel, overlayModel, gridMesh);
		group.addNormalBlock(3, 0);
		group.addNormalBlock(4, 0);
		group.setBasePosition(40,10);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 769, 17);
		// blockModel and gridMesh are shared by every group, but each group gets its own overlayModel instance.
		overlayModel = new BlockModel(registry.game, true);
		group.setModels(blockModel, overlayModel, gridMesh);
		group.addNormalBlock(3, 0);
		group.addNormalBlock(4, 0);
		// Scales halve from 1 to 0.5, 0.25 and 0.125 while base y falls from 10 to -10, -20 and
		// -27, so each smaller copy sits lower and closer to the previous one.
		group.setScale(0.5f);
		group.setBasePosition(40, -10);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 769, 17);
		overlayModel = new BlockModel(registry.game, true);
		group.setModels(blockModel, overlayModel, gridMesh);
		group.addNormalBlock(3, 0);
		group.addNormalBlock(4, 0);
		group.setScale(0.25f);
		group.setBasePosition(40, -20);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 8, 12, 78689436,
				0.5f, 1.0f, LevelRegistry.blockTypes, 768,
				17);
		group.setModels(blockModel, null, gridMesh);
		group.setScale(0.125f);
		group.setBasePosition(40, -27);
		scene.addBlockGroup(group);
		scene.setStartPosition(40, 30);
		scene.setInitialScale(1.0f);		
		// 0.03888889 is 7/180, paired with the 180 passed alongside it; the trigger starts
		// automatically from the initial scale of 1.0.
		scene.setScaleTrigger(0, 0.03888889f, 180.f);
		scene.setTriggerEaseInOut(0, 90, 2.f);
		scene.setTriggerAutoStart(0);
		// Evaluates to -(50 - 5)/1000 = -0.045.
		scene.setInitialPhase(-(50.f-5.f)/1000.f);
		// Phase triggers 1 and 2 name each other as their last argument and carry opposite rates
		// of ±0.1 with equal easing of 2; only trigger 1 is auto-started.
		scene.setPhaseTrigger(1, 0.1f, 5.0f, 2);
		scene.setPhaseTrigger(2, -0.1f, 5, 1);
		scene.setTriggerEaseInOut(1, 2, 2);
		scene.setTriggerEaseInOut(2, 2, 2);
		
		scene.setTriggerAutoStart(1);
		
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		return scene;
	}
}
