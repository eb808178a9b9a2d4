/*
 * Assembles a fresh LevelScene per build call. It sets an eight-point outline with a raised
 * stretch of floor, two block groups built from identical arguments and placed either side of the
 * exit, and a phase swing on steps 0 and 1 that starts paused. The right group carries an on
 * switch, which by LevelPlayTest's switch case is what sets that paused chain running.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TrailBlazerLevel extends LevelFactory
{
	/**
	 * Read in build for the game, the theme and the level count.
	 */
	private LevelRegistry owner;
	
	TrailBlazerLevel(LevelRegistry owner, String name, String title)
	{
		// 20 recurs as the third setupSaucer argument below.
		super(owner, name, title, 20);
		
		this.owner = owner;
	}

	@Override
	public LevelScene build(GlRenderer renderer, int levelNumber)
	{
		LevelScene scene = new LevelScene(owner.game, renderer, Constants.STANDARD_TEXTURE, levelNumber, owner.getLevelCount(), name, title, 280);
		
		// level boundary
		scene.addPoint(0, 0);
		scene.addPoint(50, 0);
		// The floor rises to y = 25 between x = 75 and 100. The exit below sits over its middle at
		// 87.5.
		scene.addPoint(75, 25);
		scene.addPoint(100, 25);
		scene.addPoint(125, 0);
		scene.addPoint(175, 0);
		scene.addPoint(175, 80);
		scene.addPoint(0, 80);
		scene.addPiece(50, true);
		scene.addPiece(800, false);
		scene.resetHalfWidth();
		scene.setStartPosition(100, 50);
		
		// blocks
		BlockModel model = new BlockModel(owner.game, false);
		BlockModel model2 = new BlockModel(owner.game, true);
		GridMesh gridMesh = new GridMesh(renderer, owner.theme, 4, 4, false);
		
		// Both groups use identical construction arguments, so they differ only in position,
		// second model and switch flag. x = 20 and x = 155 are each 67.5 from the exit's x.
		BlockGroup group = new BlockGroup(scene, 9, 13, 765289157, 0.3f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(model, model2, gridMesh);
		group.setBasePosition(20, 10);
		// The left group's switch gets false and the right group's true; only the true one is the
		// on switch that LevelPlayTest shows starting a paused chain.
		group.addSwitchBlock(false);
		scene.addBlockGroup(group);
		
		// A separate model here gives each group its own overlay model, while both share model and
		// gridMesh.
		BlockModel model3 = new BlockModel(owner.game, true);
		group = new BlockGroup(scene, 9, 13, 765289157, 0.3f, 2.5f, LevelRegistry.blockTypes, 768, 17);
		group.setModels(model, model3, gridMesh);
		group.setBasePosition(155, 10);
		group.addSwitchBlock(true);
		scene.addBlockGroup(group);
				
		scene.setStartPosition(20, 30);
		scene.setInitialPhase(0.16f);
		
		// motion steps: (step, speed, duration, next step)
		scene.setupSaucer(87.5f, 45, 20, 0);
		// Steps 0 and 1 name each other, alternating between 0.021 and -0.021 for 14 each with the
		// same easing, so the spin swings back and forth without end.
		scene.setPhaseTrigger(0, 0.021f, 14, 1);
		scene.setTriggerEaseInOut(0, 3, 3);
		scene.setPhaseTrigger(1, -0.021f, 14, 0);
		scene.setTriggerEaseInOut(1, 3, 3);
		
		// Pauses the chain that begins at step 0, so the swing stays still until the right group's
		// switch sets it off.
		scene.setFirstTriggerAutoPaused();
		
		// enabled features
		scene.addPowerupType(1);
		// With 1, 3 and 5, type 4 is enabled, the checkpoint that LevelPlayTest shows returning a
		// ball lost through a gap.
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		
		return scene;
	}
}
