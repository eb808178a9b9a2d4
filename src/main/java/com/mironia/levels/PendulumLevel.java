package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class PendulumLevel extends LevelFactory
{
	private LevelRegistry owner;
	
	PendulumLevel(LevelRegistry owner, String name, String title)
	{
		super(owner, name, title, 20);
		
		this.owner = owner;
	}

	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene scene = new LevelScene(owner.game, renderer, Constants.STANDARD_TEXTURE, levelNumber, owner.getLevelCount(), name, title, 110);
		
		// level boundary
		Vector2 up = Vector2.obtain(0, 1);
		scene.addPoint(12, -59);
		scene.addPoint(72.5f, -45);
		// leftDir and rightDir are never added to the boundary. They only set the two group rotations
		// below, and they return to the pool at the end of build.
		Vector2 leftDir = Vector2.obtain(60.5f, 14);
		scene.addPoint(120, -62);
		scene.addPoint(118, -8);
		Vector2 rightDir = Vector2.obtain(-2, 54);
		scene.addPoint(65, -29);
		scene.addPoint(25, -13);
		scene.addPiece(100, true);
		scene.addPiece(10, false);
		scene.resetHalfWidth();
		scene.setStartPosition(66, -25);
		
		// blocks
		BlockModel model1 = new BlockModel(owner.game, false);
		BlockModel model2 = new BlockModel(owner.game, true);
		GridMesh gridMesh = new GridMesh(renderer, owner.theme, 4, 4, false);
		
		BlockGroup group1 = new BlockGroup(scene, 6, 8, 98775522, 0.4f, 1.2f, LevelRegistry.blockTypes, 768, 17);
		group1.setModels(model1, model2, gridMesh);
		group1.setBasePosition(35, -43);
		group1.setSpin(-leftDir.angleTo(up) + 90);
		scene.addBlockGroup(group1);
		
		BlockGroup group2 = new BlockGroup(scene, 6, 8, 22556789, 0.4f, 1.2f, LevelRegistry.blockTypes, 768, 17);
		// group2 shares model1 and gridMesh with group1 but gets its own second model.
		group2.setModels(model1, new BlockModel(owner.game, true), gridMesh);
		group2.setBasePosition(110, -35);
		group2.setSpin(rightDir.angleTo(up) + 90);
		scene.addBlockGroup(group2);
		
		// Released only after both setSpin calls have read leftDir, rightDir and up.
		leftDir.release();
		rightDir.release();
		up.release();
		
		scene.setStartPosition(68, -35);
		scene.setInitialPhase(0.141f);
		
		// motion steps: (step, speed, duration, next step)
		scene.setupSaucer(65, -20, 20, 0);
		// Steps 0 and 1 name each other as next. The spin alternates between -0.05 and 0.05 for 10
		// each, with the same easing, and never ends.
		scene.setPhaseTrigger(0, -0.05f, 10, 1);
		scene.setPhaseTrigger(1, 0.05f, 10, 0);
		scene.setTriggerEaseInOut(0, 2, 2);
		scene.setTriggerEaseInOut(1, 2, 2);
		
		// Only step 0 is started. Step 1 runs because step 0 hands over to it.
		scene.setTriggerAutoStart(0);
		
		// enabled features
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		
		scene.setSpawnInterval(0x0F);
		
		return scene;
	}
}
