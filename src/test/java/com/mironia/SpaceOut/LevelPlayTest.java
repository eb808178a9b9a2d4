/*
 * Plays hand-built levels through the real renderer. setUp starts the activity and sizes the
 * surface, then installs a frame callback that advances a fake clock by 20 ms and updates and
 * draws whatever scene the scene field holds at that moment. Each case builds an arena, adds
 * groups or steps, calls start and drives frames, reading private state such as the ball array and
 * the count in play by reflection. Because arena replaces the scene, one case can build and play
 * several levels in turn with the same game.
 */
package com.mironia.SpaceOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mironia.SpaceOutFull.SpaceOutFull;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.stub.StandInGL;

/**
 * Levels built the way a level class builds them (outline, pieces, block groups, start position)
 * and played frame by frame under gravity through the renderer, as the game runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {
	/**
	 * Each frame is one 20 ms update, so 50 frames make a second of play.
	 */
	private static final int FRAME_MS = 20;
	/**
	 * Unit gravity straight down, passed to every update and to applyPowerup.
	 */
	private final Vector3 down = new Vector3(0, -1, 0);
	private final GL11 gl = StandInGL.create();
	private SpaceOut game;
	private LevelScene scene;
	/**
	 * The fake clock, advanced only by the frame callback and reset by start.
	 */
	private long time;

	@Before
	public void setUp() {
		// The game as Android starts it, behind its licence check; the tests make their own levels.
		game = Robolectric.buildActivity(SpaceOutFull.class).setup().get();
		game.renderer.onSurfaceCreated(gl, null);
		game.renderer.onSurfaceChanged(gl, 800, 400);
		game.renderer.setFrameCallback(new Runnable() {
			@Override
			public void run() {
				time += FRAME_MS;
				// The callback reads the scene field when it runs, so the scene arena made last is
				// the one played.
				scene.update(game.renderer, down, time, FRAME_MS);
				scene.draw(game.renderer.getRenderer());
			}
		});
	}

	/** A 100 by 100 box; with a gap, the floor is open and the other walls solid. */
	private LevelScene arena(boolean floorGap, float startX, float startY) {
		scene = new LevelScene(game, game.renderer.getRenderer(), Constants.SQUARE_ARENA, 1, 1, "test", "Test", 170);
		scene.addPoint(0, 0);
		scene.addPoint(100, 0);
		scene.addPoint(100, 100);
		scene.addPoint(0, 100);
		// The pieces run from the start of segment 0, the left wall from the last point down.
		if (floorGap) {
			// 100 + 100 + 200 covers the 400 of the outline: left wall solid, floor open, right
			// wall and top solid.
			scene.addPiece(100, true);
			scene.addPiece(100, false);
			scene.addPiece(200, true);
		} else {
			scene.addPiece(1, true);
		}
		scene.resetHalfWidth();
		scene.setStartPosition(startX, startY);
		return scene;
	}

	/** Blocks of health maxHit + 1 at the centre of the group, placed at (x, y). */
	private BlockGroup group(int columns, int rows, float maxHit, float x, float y) {
		BlockGroup group = new BlockGroup(scene, columns, rows, 7, 1.0f, maxHit, new int[] { Constants.BLOCK_RED }, 0, 17);
		// Each group gets its own models and mesh.
		group.setModels(new BlockModel(game, false), new BlockModel(game, true),
				new GridMesh(game.renderer.getRenderer(), Constants.MESH_STYLE, 4, 4, false));
		group.setBasePosition(x, y);
		scene.addBlockGroup(group);
		return group;
	}

	private void start(int mode) {
		scene.start(game.renderer, mode, true, true, false);
		// time restarts at 0 with the scene, so trigger timing counts from the restart.
		time = 0;
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.renderer.onDrawFrame(gl);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = LevelScene.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private Actor ball(int index) throws Exception {
		return ((Actor[]) field(scene, "balls"))[index];
	}

	private int ballsInPlay() throws Exception {
		return (Integer) field(scene, "aliveCount");
	}

	@Test
	public void ballBouncesOffSolidWallsAndLeavesThroughGaps() throws Exception {
		arena(false, 50, 60);
		group(1, 1, 1, 10, 90);
		start(1);
		float lowest = Float.MAX_VALUE;
		boolean rose = false;
		// 150 frames are 3 seconds of play.
		for (int i = 0; i < 150; i++) {
			frames(1);
			lowest = Math.min(lowest, ball(0).position.getY());
			rose |= ball(0).velocity.getY() > 0;
		}
		assertTrue("rests on the floor, not through it: " + lowest, lowest > 0.5f && lowest < 3);
		assertTrue(rose);
		assertEquals(1, scene.getState());

		arena(true, 50, 60);
		group(1, 1, 1, 10, 90);
		start(1);
		frames(60);
		assertTrue(ball(0).position.getY() < 0);
		assertEquals(1, scene.getState());
		// A lost ball fades for 3 seconds before it leaves play.
		frames(160);
		// 160 frames are 3.2 seconds, just past the 3-second fade, so no ball is left and the
		// state moves from 1 to 2.
		assertEquals(0, ballsInPlay());
		assertEquals(2, scene.getState());
	}

	@Test
	public void hitBlockLosesHealthScoresAndTheComboBanks() {
		arena(false, 50, 60);
		BlockGroup target = group(1, 1, 1, 50, 20);
		start(1);
		// maxHit 1 gives the single block a health of 2, the two hits it takes.
		assertEquals(2, target.totalHits);
		int i = 0;
		while (scene.getScore() == 0 && i++ < 200) {
			frames(1);
		}
		// One point of health at 20 points in mode 1; the block stands with one left.
		assertEquals(20, scene.getScore());
		assertEquals(1, target.activeCount);
		assertEquals(1, scene.getState());
		while (scene.getState() == 1 && i++ < 400) {
			frames(1);
		}
		assertEquals(0, target.activeCount);
		assertEquals(3, scene.getState());
		// Two hits: 20 + 20, and the combo of 2 banks (2 - 1) * 10 when the level is cleared.
		assertEquals(50, scene.getScore());
	}

	@Test
	public void destroyedBlockSpawnsAMeteorThatTheBallCollects() {
		arena(false, 50, 90);
		scene.setSpawnInterval(1);
		// A column of 25 blocks of health 1, so that 20 are left when a block breaks.
		group(1, 25, 0, 50, 20);
		// Health 1 each, so every hit breaks a block.
		start(2);
		int i = 0;
		while (scene.getScore() == 0 && i++ < 200) {
			frames(1);
		}
		// Mode 2 pays 50 a block and leaves the multiplier to the meteors.
		assertEquals(50, scene.getScore());
		long first = scene.getScore();
		while (scene.getScore() == first && i++ < 400) {
			frames(1);
		}
		// The meteor of the first block was collected at once: the next block pays double or triple.
		long second = scene.getScore() - first;
		assertTrue("second block paid " + second, second == 100 || second == 150);
	}

	@Test
	public void triggerChainRunsAndHandsOverToItsNext() {
		arena(false, 50, 60);
		BlockGroup mover = group(1, 1, 1, 20, 80);
		scene.setMoveTrigger(0, 0, new Vector2(10, 0), 1, 1);
		// Next step -1 ends the chain after the downward move.
		scene.setMoveTrigger(1, 0, new Vector2(0, -10), 1, -1);
		scene.setTriggerAutoStart(0);
		start(1);
		// 25 frames are 0.5 s into the first 1 s move: 10 × 0.5 = 5, so x is 25.
		frames(25);
		assertEquals(25, mover.getPosition().getX(), 0.3f);
		assertEquals(80, mover.getPosition().getY(), 0.01f);
		// At 1.5 s the first move is done at x 30 and the second is halfway, y 80 − 5 = 75.
		frames(50);
		assertEquals(30, mover.getPosition().getX(), 0.01f);
		assertEquals(75, mover.getPosition().getY(), 0.3f);
		// By 3.5 s both moves are done and, with no next step, the group stays at (30, 70).
		frames(100);
		assertEquals(30, mover.getPosition().getX(), 0.01f);
		assertEquals(70, mover.getPosition().getY(), 0.01f);
		// A restart rewinds the chain and puts the group back.
		start(1);
		assertEquals(20, mover.getPosition().getX(), 0.01f);
	}

	@Test
	public void ballBouncingOnAMovingGroupRidesAlongWithIt() throws Exception {
		// The bar moves right at 10 a second; a bounce carries the ball one 20 ms step of that, 0.2.
		arena(false, 40, 30);
		// maxHit 1000 keeps the ten-column bar standing through every bounce.
		group(10, 1, 1000, 40, 20);
		scene.setMoveTrigger(0, 0, new Vector2(10, 0), 1, -1);
		scene.setTriggerAutoStart(0);
		start(1);
		frames(30);
		assertTrue(scene.getScore() > 0);
		// After 30 frames, 0.6 s, the move is still running, and x is 40 plus the one 0.2 carried
		// by the bounce.
		assertEquals(40.2f, ball(0).position.getX(), 0.01f);
	}

	@Test
	public void powerupsActAsApplyPowerupSays() throws Exception {
		// 16, the big shock, clears every block two seconds on.
		arena(false, 50, 60);
		BlockGroup far = group(5, 5, 3, 20, 80);
		start(1);
		scene.applyPowerup(down, 16);
		// 90 frames, 1.8 s, fall short of the two seconds; 20 more, 2.2 s, pass it.
		frames(90);
		assertEquals(1, scene.getState());
		frames(20);
		assertEquals(0, far.activeCount);
		assertTrue(scene.getScore() > 0);
		assertEquals(3, scene.getState());

		// 1 splits every ball in play in two.
		start(1);
		scene.applyPowerup(down, 1);
		assertEquals(2, ballsInPlay());
		// Each split doubles the balls in play: 1, 2, 4.
		scene.applyPowerup(down, 1);
		assertEquals(4, ballsInPlay());

		// 6 doubles the multiplier that block points are paid at.
		start(1);
		scene.applyPowerup(down, 6);
		// One point of health pays 20 in mode 1, so doubled it pays 40.
		scene.addBlockScore(1);
		assertEquals(40, scene.getScore());

		// 5 shields the balls: a ball of power 5 breaks a block of health 2 without bouncing.
		arena(false, 50, 60);
		BlockGroup target = group(1, 1, 1, 50, 20);
		start(1);
		scene.applyPowerup(down, 5);
		assertEquals(10, scene.shieldTime, 0);
		int i = 0;
		while (target.activeCount > 0 && i++ < 200) {
			frames(1);
		}
		// The health-2 block breaks in one pass for 2 × 20 = 40, and the ball is still moving
		// down.
		assertEquals(40, scene.getScore());
		assertTrue(ball(0).velocity.getY() < 0);

		// 4 sets a checkpoint: a ball that falls out through a gap comes back to it.
		arena(true, 50, 60);
		group(1, 1, 1, 10, 90);
		start(1);
		scene.applyPowerup(down, 4);
		// 250 frames are 5 seconds, well past the 3-second fade a lost ball would otherwise end
		// with.
		frames(250);
		assertEquals(1, ballsInPlay());
		assertEquals(1, scene.getState());

		// 2, the speed boost, closes the gaps while it lasts.
		start(1);
		scene.applyPowerup(down, 2);
		// 300 frames, 6 seconds, in the previous arena, whose floor gap is open.
		frames(300);
		assertTrue(scene.collapsed);
		assertTrue(ball(0).position.getY() > 0);
		assertEquals(1, scene.getState());

		// 7 slows time to a stop, and the fuel with it.
		start(1);
		frames(100);
		// Fuel drained in 2 seconds of normal play, the baseline for the slowed run.
		float drained = scene.getMaxFuel() - scene.getFuel();
		start(1);
		scene.applyPowerup(down, 7);
		frames(100);
		assertTrue(scene.getMaxFuel() - scene.getFuel() < drained / 2);

		// 3 counts down five seconds, then breaks the blocks near the balls.
		arena(false, 50, 60);
		BlockGroup near = group(1, 1, 3, 60, 3);
		start(1);
		scene.applyPowerup(down, 3);
		// 270 frames are 5.4 s, past the five-second countdown; the block at (60, 3) lies near
		// where the ball rests on the floor.
		frames(270);
		assertEquals(0, near.activeCount);
	}

	@Test
	public void specialBlocksActOnTheirHits() throws Exception {
		// A bomb on top of a column goes off when hit and breaks the blocks within its blast.
		arena(false, 50, 60);
		BlockGroup column = group(1, 3, 0, 50, 20);
		column.addBombBlock(0, 2);
		start(1);
		// Three rows, but two counted blocks once the bomb is placed.
		assertEquals(2, column.activeCount);
		int i = 0;
		while (column.activeCount > 0 && i++ < 200) {
			frames(1);
		}
		assertEquals(0, column.activeCount);
		assertTrue(scene.getScore() >= 40);

		// An on switch sets the paused chain of trigger 0 running.
		arena(false, 50, 60);
		BlockGroup board = group(5, 7, 0, 50, 20);
		board.addSwitchBlock(true);
		// Duration and next are both -1 on step 0; the phase stays 0 until the switch runs it.
		scene.setPhaseTrigger(0, 0.1f, -1, -1);
		scene.setFirstTriggerAutoPaused();
		start(1);
		Matrix transform = new Matrix().setIdentity();
		// The first start has placed the board, so its transform maps a group-local cell to scene
		// coordinates.
		board.applyTransform(transform);
		Vector2 cell = new Vector2(16, 6 * 1.32f).transform(transform);
		scene.setStartPosition(cell.getX(), cell.getY() + 10);
		// Restarts with the ball 10 above that cell, so it falls onto the switch.
		start(1);
		frames(10);
		assertEquals(0, scene.phase, 0);
		frames(60);
		assertTrue(scene.phase > 0.01f);

		// A timed block stands until hit, then lets balls through for its ten seconds.
		arena(false, 50, 60);
		BlockGroup gate = group(1, 1, 0, 50, 20);
		gate.addTimedBlock(3, 1);
		start(1);
		i = 0;
		// Frames until the ball first moves upward, its bounce off the standing gate.
		while (ball(0).velocity.getY() <= 0 && i++ < 100) {
			frames(1);
		}
		assertTrue(ball(0).position.getY() > 20);
		frames(100);
		// Two seconds after the hit the ball is below the gate's y 20, within the ten seconds it
		// lets balls through.
		assertTrue(ball(0).position.getY() < 19);
	}
}
