package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.render.GlRenderer;

final class SeesawLevel extends LevelFactory
{
	private LevelRegistry owner;
	
	SeesawLevel(LevelRegistry owner, String name, String title)
	{
		super(owner, name, title, 20);
		
		this.owner = owner;
	}

	@Override
	public LevelScene build(GlRenderer renderer, int textMode)
	{
		LevelScene scene = new LevelScene(owner.game, renderer, Constants.ALTERNATE_TEXTURE, textMode, owner.getLevelCount(), name, title, 150);
		
		// level boundary
		scene.addBoundaryPoint(0, 0);
		scene.addBoundaryPoint(80, 0);
		scene.addBoundaryPoint(80, 45);
		scene.addBoundaryPoint(0, 45);
		scene.setBoundaryLimit(70, true);
		scene.setBoundaryLimit(170, false);
		scene.closeBoundary();
		scene.setFocusPoint(40, 30);
		
		// blocks
		BlockModel model1 = new BlockModel(owner.game, false);
		BlockModel model2 = new BlockModel(owner.game, true);
		GridMesh gridMesh = new GridMesh(renderer, owner.theme, 4, 4, false);
		
		// group1 at x = 60 and group2 at x = 20 sit 20 either side of the focus x of 40. Their two
		// float arguments are swapped.
		BlockGroup group1 = new BlockGroup(scene, 4, 12, 888888, 1.0f, 2.0f, LevelRegistry.blockTypes, 768, 17);
		group1.setModels(model1, model2, gridMesh);
		group1.setPosition(60, 12);
		scene.addBlockGroup(group1);
		
		BlockGroup group2 = new BlockGroup(scene, 4, 12, 34343434, 2.0f, 1.0f, LevelRegistry.blockTypes, 768, 17);
		group2.setModels(model1, new BlockModel(owner.game, true), gridMesh);
		group2.setPosition(20, 12);
		scene.addBlockGroup(group2);
		
		scene.setStartPosition(40, 30);
		scene.setStartSpeed(0.2f);
		
		// motion steps: the last argument is the next step
		scene.addExit(40, -10, 20, 0);
		// These are two separate loops. Step 0 rotates 180 and step 1 waits 20 before returning to
		// 0. Step 2 rotates -180 and step 3 waits before returning to 2.
		scene.addRotationStep(0, 1, 180, 20, 1);
		scene.setStepEasing(0, 10, 5);
		scene.addWaitStep(1, 20, 0);
		
		scene.addRotationStep(2, 0, -180, 20, 3);
		scene.setStepEasing(2, 10, 5);
		scene.addWaitStep(3, 20, 2);
		
		// Chain 0 starts with its rotation. The other chain is entered at its wait step 3, so its
		// -180 rotation begins 20 later.
		scene.startMotion(0);
		scene.startMotion(3);
		
		// enabled features
		scene.enableFeature(1);
		scene.enableFeature(4);
		scene.enableFeature(3);
		scene.enableFeature(5);
		scene.enableFeature(7);
		
		return scene;
	}
}
