/*
 * Builds a fresh level scene on each call to build: a closed boundary polygon, four fixed block
 * groups, four block groups driven by looping move triggers, a frozen one-row group and a saucer,
 * followed by the enabled powerup types. Every group shares one BlockModel and one GridMesh, and
 * each moving group also gets its own second model. The direction vectors come from the Vector2
 * pool and go back to it once all triggers are set.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class BoxesLevel extends LevelFactory
{
	/**
	 * Kept so build can reach game, theme and the level count through the registry.
	 */
	private LevelRegistry owner;
	
	BoxesLevel(LevelRegistry owner, String name, String title)
	{
		super(owner, name, title, 50);
		
		this.owner = owner;
	}

	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene scene = new LevelScene(owner.game, renderer, Constants.STANDARD_TEXTURE, levelNumber, owner.getLevelCount(), name, title, 600);
		
		// level boundary
		scene.addPoint(-20, 0);
		scene.addPoint(20, 0);
		scene.addPoint(30, 10);
		scene.addPoint(60, 10);
		scene.addPoint(70, 0);
		scene.addPoint(110, 0);
		scene.addPoint(110, 120);
		scene.addPoint(-20, 120);
		scene.addPiece(120, true);
		scene.addPiece(410, false);
		scene.resetHalfWidth();
		scene.setStartPosition(100, 50);
		
		// blocks
		BlockModel model1 = new BlockModel(owner.game, false);
		GridMesh gridMesh = new GridMesh(renderer, owner.theme, 4, 4, false);
		BlockGroup group = new BlockGroup(scene, 5, 12, 563898756, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(model1, null, gridMesh);
		group.setBasePosition(10, 30);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 5, 12, 563898756, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(model1, null, gridMesh);
		group.setBasePosition(10, 70);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 5, 12, 563898756, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(model1, null, gridMesh);
		group.setBasePosition(80, 30);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 5, 12, 563898756, 0.4f, 3.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(model1, null, gridMesh);
		group.setBasePosition(80, 70);
		scene.addBlockGroup(group);
		
		// vertically moving blocks
		Vector2 up = Vector2.obtain(0, 5);
		float upLen = up.length();
		Vector2 down = Vector2.obtain(0, -80);
		Vector2 right = Vector2.obtain(-2.5f, 0);
		// joint advances by 8 per iteration, so row i owns trigger indices 8i to 8i + 7. Indices
		// 8i to 8i + 4 form the vertical chain, whose last move points back to 8i + 1. Indices 8i
		// + 5 to 8i + 7 form the sideways chain, which swings between 8i + 6 and 8i + 7 after its
		// first move.
		int joint = 0;
		for (int i=0; i < 4; i++)
		{
			BlockModel model2 = new BlockModel(owner.game, true);
			group = new BlockGroup(scene, 4, 2, 563898756, 0.6f, 3.5f, LevelRegistry.blockTypes, 9, 17);
			group.setModels(model1, model2, gridMesh);
			group.setBasePosition(45, 14 + 21.25f * i);
			scene.addBlockGroup(group);
			
			// each step names the index of the step that follows it
			scene.setTriggerAutoStart(joint++);
			scene.setMoveTrigger(joint - 1, i + 4, up, (80 - 21.25f * i) / upLen, joint++);
			scene.setToggleTrigger(joint - 1, i + 4, joint++);
			scene.setMoveTrigger(joint - 1, i + 4, down, 1, joint++);
			scene.setToggleTrigger(joint - 1, i + 4, joint++);
			scene.setMoveTrigger(joint - 1, i + 4, up, 80 / upLen, joint - 4);
			
			scene.setTriggerAutoStart(joint++);
			scene.setMoveTrigger(joint - 1, i, right, 5, joint++);
			scene.setTriggerEaseOut(joint - 2, 2);
			scene.setMoveTrigger(joint - 1, i, right.negate(), 10, joint++);
			scene.setTriggerEaseInOut(joint - 2, 2, 2);
			scene.setMoveTrigger(joint - 1, i, right.negate(), 10, joint - 2);
			scene.setTriggerEaseInOut(joint - 1, 2, 2);
			// i & 0x1 is zero for even i, so right is flipped after rows 0 and 2 only.
			if (0 == (i & 0x1))
				right.negate();
		}
		
		// Released only after the loop, because every iteration passes these vectors to
		// setMoveTrigger.
		right.release();
		down.release();
		up.release();
		
		// horizontal tooth
		scene.setStartPosition(80, 15);
		group = new BlockGroup(scene, 8, 1, 563898756, 0.4f, 3.5f, LevelRegistry.blockTypes, 1, 17);
		group.setModels(model1, null, gridMesh);
		group.setBasePosition(-40, 70);
		group.freeze();
		scene.addBlockGroup(group);
		
		scene.setupSaucer(-40, 80, 50, 0);
		scene.setInitialPhase(0.2575f);
		scene.setSpawnInterval(60);
		
		// enabled features
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
				
		return scene;
	}
}
