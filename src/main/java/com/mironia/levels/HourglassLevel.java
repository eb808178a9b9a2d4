/*
 * Builds "The Hourglass": an outline of two half circles of radius 20 centred at y 40 and y -40,
 * joined by a neck 6 wide, with one 6 by 8 block group in each bulb. The outline is walked in one
 * direction: upper arc right to left, left neck downward, lower arc left to right, right neck
 * upward; reordering these point runs would change the shape. No saucer is set up, in line with
 * tier -1.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

final class HourglassLevel extends LevelFactory {
	private LevelRegistry registry;

	HourglassLevel(LevelRegistry registry, String id, String title) {
		// Saucer tier -1: no saucer.
		super(registry, id, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer glRenderer, int levelNumber) {
		LevelScene scene = new LevelScene(registry.game, glRenderer, Constants.BLOCK_STYLE_23, levelNumber, registry.getLevelCount(), name, title, 200.0f);
	
		// Upper bulb, left neck, lower bulb, right neck
		for(int ang = 90; ang >= -90; ang -= 10) {
			// ang from 90 to -90 gives 19 points from (20, 40) through (0, 60) to (-20, 40).
			scene.addPoint((float) Math.sin(ang * 0.017453292f) * 20.0f, (float) Math.cos(ang * 0.017453292f) * 20.0f + 40.0f); 
		}
		scene.addPoint(-20.0f, 30.0f);
		// The left side narrows from x -20 at y 30 to x -3 between y 10 and y -10, then widens
		// again to x -20 at y -30.
		scene.addPoint( -3.0f, 10.0f);
		scene.addPoint( -3.0f,-10.0f);
		scene.addPoint(-20.0f,-30.0f);
		for(int ang = 270; ang >= 90; ang -= 10) {
			// ang from 270 to 90 gives 19 points from (-20, -40) through (0, -60) to (20, -40),
			// continuing from the bottom of the left neck.
			scene.addPoint((float) Math.sin(ang * 0.017453292f) * 20.0f, (float) Math.cos(ang * 0.017453292f) * 20.0f - 40.0f); 
		}
		scene.addPoint(20.0f,-30.0f);
		scene.addPoint( 3.0f,-10.0f);
		scene.addPoint( 3.0f, 10.0f);
		scene.addPoint(20.0f, 30.0f);

		// Four pieces with lengths 200, 40, 200, 40, alternating the flag true and false.
		scene.addPiece(200.0f, true);
		scene.addPiece(40.0f, false);
		scene.addPiece(200.0f, true);
		scene.addPiece(40.0f, false);
		scene.resetHalfWidth();
		scene.setStartPosition(0.0f, 0.0f);

		BlockModel blockModel = new BlockModel(registry.game, false);
		GridMesh mesh = new GridMesh(glRenderer, registry.theme, 4, 4, false);
		BlockGroup group = new BlockGroup(scene, 6, 8, 0x000007ae, 0.4f, 2.3f, LevelRegistry.blockTypes, 0x0300, 17);
		group.setModels(blockModel, null, mesh);
		// y 35 lies in the upper bulb, and group2's y -45 lies in the lower one.
		group.setBasePosition(0.0f, 35.0f);
		scene.addBlockGroup(group);

		BlockGroup group2 = new BlockGroup(scene, 6, 8, 0x7dc, 0.4f, 2.3f, LevelRegistry.blockTypes, 0x0300, 17);
		group2.setModels(blockModel, null, mesh);
		group2.setBasePosition(0.0f, -45.0f);
		scene.addBlockGroup(group2);

		scene.setStartPosition(0.0f, 0.0f);
		scene.setInitialPhase(0.173f);
		
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);

		scene.setSpawnInterval(15);
		return scene;
	}
}
