/*
 * Builds "The Carousel": an octagonal outline, four 6 by 8 block groups placed on orbits around
 * one pivot, a frozen two-block group near the bottom edge, and four orbit triggers that start on
 * their own. Groups get their indexes from the order in which they are added, and the triggers
 * name groups 0 to 3 by index, so the four arms have to be added before the fixed group. No saucer
 * is set up here, in line with the tier of -1 handed to the superclass.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class CarouselLevel extends LevelFactory {
	private LevelRegistry registry;

	CarouselLevel(LevelRegistry registry, String id, String title) {
		// Saucer tier -1: no saucer.
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer glRenderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, glRenderer, Constants.SCENE_STYLE, levelNumber, registry.getLevelCount(), name, title, 190.0f);

		// Octagonal outline
		scene.addPoint(20.0f, 0.0f);
		// The square from 0 to 100 on both axes with each corner cut off by 20, listed
		// counterclockwise starting on the bottom edge.
		scene.addPoint(80.0f, 0.0f);
		scene.addPoint(100.0f, 20.0f);
		scene.addPoint(100.0f, 80.0f);
		scene.addPoint(80.0f, 100.0f);
		scene.addPoint(20.0f, 100.0f);
		scene.addPoint(0.0f, 80.0f);
		scene.addPoint(0.0f, 20.0f);
		scene.addPiece(70.0f, true);
		scene.addPiece(210.0f, false);
		scene.resetHalfWidth();
		scene.setStartPosition(50.0f, 40.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);

		// The pivot (50, 40) is the same point as the first start position; it comes from
		// Vector2.obtain and is released only after every setOrbit call and the fixed group are
		// done.
		Vector2 pivot = Vector2.obtain(50.0f, 40.0f);
		// Four identical arms share pivot and distance 30, differing only by a quarter-turn angle.
		// Their add order makes them groups 0 to 3, which the scroll events below target.
		BlockGroup group = new BlockGroup(scene, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		group.setModels(blockModel, null, mesh);
		group.setOrbit(pivot, 30.0f, 0.0f);
		scene.addBlockGroup(group);
		
		BlockGroup group1 = new BlockGroup(scene, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		group1.setModels(blockModel, null, mesh);
		group1.setOrbit(pivot, 30.0f, 90.0f);
		scene.addBlockGroup(group1);
		
		BlockGroup group2 = new BlockGroup(scene, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		group2.setModels(blockModel, null, mesh);
		group2.setOrbit(pivot, 30.0f, 180.0f);
		scene.addBlockGroup(group2);
		
		BlockGroup group3 = new BlockGroup(scene, 6, 8, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0300, 17);
		group3.setModels(blockModel, null, mesh);
		group3.setOrbit(pivot, 30.0f, 270.0f);
		scene.addBlockGroup(group3);

		// This second model is built with true and passed as the second model argument, where the
		// four arms pass null.
		BlockModel blockModelFixed = new BlockModel(registry.game, true);
		BlockGroup fixedGroup = new BlockGroup(scene, 2, 1, 44556677, 0.4f, 1.0f, registry.blockTypes, 0x0001, 17);
		fixedGroup.setModels(blockModel, blockModelFixed, mesh);
		fixedGroup.setBasePosition(50.0f, 1.0f);
		// The fixed group is added fifth, so it becomes group 4 and none of the four triggers
		// below refer to it.
		fixedGroup.freeze();
		scene.addBlockGroup(fixedGroup);

		pivot.release();
	
		scene.setStartPosition(40.0f, 40.0f);
		// Trigger i drives group i, with 15 and 72 the same for all four, and its last argument is
		// i itself; in Caterpillar2Level that argument names the trigger that runs next, so each
		// trigger here chains back into itself.
		scene.setOrbitTrigger(0, 0, 15.0f, 72.0f, 0);
		scene.setTriggerAutoStart(0);
		scene.setOrbitTrigger(1, 1, 15.0f, 72.0f, 1);
		scene.setTriggerAutoStart(1);
		scene.setOrbitTrigger(2, 2, 15.0f, 72.0f, 2);
		scene.setTriggerAutoStart(2);
		scene.setOrbitTrigger(3, 3, 15.0f, 72.0f, 3);
		scene.setTriggerAutoStart(3);
		scene.setInitialPhase(0.04f);
	
		scene.addPowerupType(1);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);
		return scene;
	}
}
