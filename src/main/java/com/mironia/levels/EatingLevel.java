/*
 * Builds one level as a new LevelScene on each call. The track outline is laid down point by
 * point, and its length is then read to size the pieces, the initial phase and the trigger speeds.
 * Five block groups, message, scale and phase triggers, and powerup types are attached before the
 * scene is returned. The registry supplies the game, theme and level count.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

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
		LevelScene scene = new LevelScene(registry.game, renderer, Constants.STYLE_EATING, levelNumber, registry.getLevelCount(), name, title,
				310.f);
		scene.setDifficulty(0.75f);
		// The outline spans x 0–190 and y 0–45, with one-unit dips to y -1 at x 80 and 110, and an
		// inner pocket between x 80 and 110 that rises only to y 5.
		scene.addPoint(0, 0);
		scene.addPoint(79, 0);
		scene.addPoint(80, -1);
		scene.addPoint(81, 0);
		scene.addPoint(109, 0);
		scene.addPoint(110, -1);
		scene.addPoint(111, 0);
		scene.addPoint(190, 0);
		scene.addPoint(190, 45);
		scene.addPoint(110, 45);	
		scene.addPoint(110, 1);	
		scene.addPoint(108, 3);	
		scene.addPoint(100, 5);	
		scene.addPoint(90, 5);	
		scene.addPoint(82, 3);	
		scene.addPoint(80, 1);
		scene.addPoint(80, 45);
		scene.addPoint(0, 45);
		// Every point must be added before this read, because the piece lengths, phase and speed
		// below all derive from this local copy; points added afterwards would not be reflected in
		// it.
		float pathLength = scene.getPathLength();
		// initial segment both sides.
		scene.addPiece(10.f, false);
		scene.addPiece(10, true);
		scene.addPiece(10.f, false);
		scene.addPiece(10, true);
		scene.addPiece(10.f, false);
		// Lengths sum to pathLength: 5 × 10 + (pathLength/2 - 100) + 50 + pathLength/2 = pathLength.
		scene.addPiece(pathLength/2 - 50 - 50, true);
		scene.addPiece(50, false);
		scene.addPiece(pathLength/2, true);
		scene.resetHalfWidth();
		scene.setStartPosition(95, 0);
		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh gridMesh = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup group = new BlockGroup(scene, 8, 8, 29092909,
				0.4f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setBasePosition(30,10);
		scene.addBlockGroup(group);
		group = new BlockGroup(scene, 8, 8, 29092909,
				0.4f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setBasePosition(160,10);
		scene.addBlockGroup(group);
		BlockModel overlayModel = new BlockModel(registry.game, true);
		// Each single-block group gets its own fresh overlayModel while sharing the solid model
		// and mesh; the two timed blocks use swapped arguments (0,1) and (1,0).
		group = new BlockGroup(scene, 1, 1, 29092909,
				0.5f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(blockModel, overlayModel, gridMesh);
		group.setBasePosition(70, 0.6f);
		group.addTimedBlock(0,1);
		scene.addBlockGroup(group);
		overlayModel = new BlockModel(registry.game, true);
		group = new BlockGroup(scene, 1, 1, 29092909,
				0.5f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(blockModel, overlayModel, gridMesh);
		group.setBasePosition(120, 0.6f);
		group.addTimedBlock(1,0);
		scene.addBlockGroup(group);
		
		// A fifth 8×8 group shrunk to 1/12 scale sits at (95, 1), inside the pocket between x 80
		// and 110.
		group = new BlockGroup(scene, 8, 8, 29092909,
				0.4f, 1.6f, LevelRegistry.blockTypes, 
				768, 17);
		group.setModels(blockModel, null, gridMesh);
		group.setScale(1.f/12);
		group.setBasePosition(95, 1);
		scene.addBlockGroup(group);
		
		scene.setStartPosition(40, 30);
		scene.setupSaucer(115, 40, 50, 0);
		scene.setInitialPhase(45.f/pathLength);
		scene.setMessageTrigger(0, "Glug, glug, glug...", 2);
		// Scale triggers 2 and 3 carry opposite amounts (+2, -2) with mirrored easing (2,0) and
		// (0,2); the message triggers above pass 2 and 3 as their last argument.
		scene.setScaleTrigger(2, 2.f, 6);
		scene.setTriggerEaseInOut(2, 2.f, 0);
		scene.setMessageTrigger(1, "Munch, munch, munch...", 3);
		scene.setScaleTrigger(3, -2.f, 6);
		scene.setTriggerEaseInOut(3, 0, 2.f);
		// Speed is 89.25 path units as a fraction of pathLength: with pathLength 357 it is 0.25,
		// so triggers 4 and 5 run at ±0.025, naming each other, with only 4 auto-started.
		float speed = 89.25f/pathLength;
		scene.setPhaseTrigger(4, -speed/10, 10.0f, 5);
		scene.setTriggerEaseInOut(4, 1, 1);
		scene.setPhaseTrigger(5, speed/10, 10.0f, 4);
		scene.setTriggerEaseInOut(5, 1, 1);
		scene.setTriggerAutoStart(4);
		
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		scene.enableBonus();
		return scene;
	}
}
