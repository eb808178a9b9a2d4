/*
 * Builds a level whose two 6-by-8 groups are spun along two slanted edges of the outline, then
 * swings the scene's phase with two phase triggers. Only trigger 0 auto-starts. It eases in over 5
 * and hands on to trigger 1, which names itself as successor and so repeats.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class SwingArmLevel extends LevelFactory {

	private LevelRegistry registry;

	SwingArmLevel(LevelRegistry registry, String name, String title) {
		super(registry, name, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
	LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_DEFAULT, levelNumber, registry.getLevelCount(),name,
				title, 220f);
		Vector2 up = Vector2.obtain(0, 1);
		scene.addPoint(12, -59f);
		scene.addPoint(72.5f, -45);
		// (60.5, 14) is (72.5, -45) minus (12, -59), the edge just added.
		Vector2 leftDir = Vector2.obtain(60.5f, 14);
		scene.addPoint(120, -62);
		scene.addPoint(118, -8);
		// (-2, 54) is (118, -8) minus (120, -62), a nearly vertical edge.
		Vector2 rightDir = Vector2.obtain(-2, 54);
		scene.addPoint(65, -29);
		scene.addPoint(25, -13);
		scene.addPiece(100f, true);
		scene.addPiece(100f, false);
		scene.resetHalfWidth();

		scene.setStartPosition(66, -25);

		BlockModel regularModel = new BlockModel(registry.game, false);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 8, 22771234, 0.4f, 3f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(35, -43);
		// Signs are the reverse of the rotor levels: here the left spin negates the angle and the
		// right one does not.
		g.setSpin(-leftDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 98, 0.4f, 3f, registry.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(110, -35);
		g.setSpin(rightDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		leftDir.release();
		rightDir.release();
		up.release();

		scene.setStartPosition(68f, -35f);

		scene.setInitialPhase(0.141f);
		
		// Each trigger shifts the phase by -0.25 over 10.
		scene.setPhaseTrigger(0,-0.25f,10,1);
		scene.setPhaseTrigger(1,-0.25f,10,1);
		scene.setTriggerEaseIn(0,5f,false);
		scene.setTriggerAutoStart(0);
 
		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(2);
		scene.addPowerupType(5);
		scene.addPowerupType(7);

		return scene;
	}

}
