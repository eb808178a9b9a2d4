/*
 * Builds an 80 by 45 arena with two 4 by 12 block groups and a saucer. Two independent loops each
 * turn one group by 180 degrees with easing, wait, and repeat. Groups are numbered by add order,
 * so group1 is 0 and group2 is 1.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class GrinderLevel extends LevelFactory
{
	private LevelRegistry owner;
	
	GrinderLevel(LevelRegistry owner, String name, String title)
	{
		// Passes 20 to the superclass where the other levels here pass -1.
		super(owner, name, title, 20);
		
		this.owner = owner;
	}

	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene scene = new LevelScene(owner.game, renderer, Constants.ALTERNATE_TEXTURE, levelNumber, owner.getLevelCount(), name, title, 150);
		
		// level boundary
		scene.addPoint(0, 0);
		scene.addPoint(80, 0);
		scene.addPoint(80, 45);
		scene.addPoint(0, 45);
		scene.addPiece(70, true);
		scene.addPiece(170, false);
		scene.resetHalfWidth();
		scene.setStartPosition(40, 30);
		
		// blocks
		BlockModel model1 = new BlockModel(owner.game, false);
		BlockModel model2 = new BlockModel(owner.game, true);
		GridMesh gridMesh = new GridMesh(renderer, owner.theme, 4, 4, false);
		
		// group1 at x = 60 and group2 at x = 20 sit 20 either side of the focus x of 40. Their two
		// float arguments are swapped.
		BlockGroup group1 = new BlockGroup(scene, 4, 12, 888888, 1.0f, 2.0f, LevelRegistry.blockTypes, 768, 17);
		group1.setModels(model1, model2, gridMesh);
		group1.setBasePosition(60, 12);
		scene.addBlockGroup(group1);
		
		BlockGroup group2 = new BlockGroup(scene, 4, 12, 34343434, 2.0f, 1.0f, LevelRegistry.blockTypes, 768, 17);
		group2.setModels(model1, new BlockModel(owner.game, true), gridMesh);
		group2.setBasePosition(20, 12);
		scene.addBlockGroup(group2);
		
		scene.setStartPosition(40, 30);
		scene.setInitialPhase(0.2f);
		
		// motion steps: the last argument is the next step
		scene.setupSaucer(40, -10, 20, 0);
		// These are two separate loops. Step 0 rotates 180 and step 1 waits 20 before returning to
		// 0. Step 2 rotates -180 and step 3 waits before returning to 2.
		scene.setTurnTrigger(0, 1, 180, 20, 1);
		// Both turns get the same easing of 10 and 5 over their duration of 20.
		scene.setTriggerEaseInOut(0, 10, 5);
		scene.setDelayTrigger(1, 20, 0);
		
		scene.setTurnTrigger(2, 0, -180, 20, 3);
		scene.setTriggerEaseInOut(2, 10, 5);
		scene.setDelayTrigger(3, 20, 2);
		
		// Chain 0 starts with its rotation. The other chain is entered at its wait step 3, so its
		// -180 rotation begins 20 later.
		scene.setTriggerAutoStart(0);
		// Both loops are 40 long, 20 turning and 20 waiting, so the second keeps its offset of 20
		// from the first on every pass.
		scene.setTriggerAutoStart(3);
		
		// enabled features
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		
		return scene;
	}
}
