/*
 * Plays the real levels headlessly: Robolectric builds Host, whose setupGame only keeps the
 * Renderer, which gets an 800 by 400 surface on a silent StandInGL. Its frame callback advances a
 * shared clock by 20 ms, updates the current scene with gravity pointing down, then draws it.
 * start builds a level from LevelRegistry by id and resets the clock, level finds an id by key,
 * and idle drives only the triggers and groups in 50 ms ticks. Tests read group positions and
 * angles after known times and compare them with traced ease and hand-over timings.
 */
package com.mironia.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.SpaceOut.SpaceOut;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.stub.StandInGL;

/**
 * The levels as the game gets them from LevelRegistry: every one builds, starts and plays, and the
 * trigger rules that their moving parts rest on hold in the levels that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	/** The base activity with nothing of its own to run: the tests pick the levels. */
	public static class Host extends SpaceOut {
		/**
		 * Set when activity setup calls setupGame; setUp reads it straight after.
		 */
		Renderer given;

		@Override
		public void setupGame(Renderer renderer) {
			given = renderer;
		}
	}

	private static final int FRAME_MS = 20;
	private final GL11 gl = StandInGL.create();
	private final Vector3 down = new Vector3(0, -1, 0);
	private Renderer renderer;
	private LevelRegistry registry;
	private LevelScene scene;
	private long time;

	@Before
	public void setUp() {
		Host game = Robolectric.buildActivity(Host.class).setup().get();
		renderer = game.given;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 400);
		renderer.setFrameCallback(new Runnable() {
			@Override
			public void run() {
				// The clock moves before update, so the first frame's update already sees 20 ms.
				time += FRAME_MS;
				scene.update(renderer, down, time, FRAME_MS);
				scene.draw(renderer.getRenderer());
			}
		});
		registry = new LevelRegistry(game);
	}

	/** Builds and starts the level with the given key, as the game does before its title card. */
	private LevelScene level(String key) {
		// Ids run from 1 to getLevelCount inclusive; a key that matches none throws
		// IllegalArgumentException.
		for (int id = 1; id <= registry.getLevelCount(); id++) {
			if (registry.getLevelId(id).equals(key)) {
				return start(id);
			}
		}
		throw new IllegalArgumentException(key);
	}

	private LevelScene start(int id) {
		scene = registry.createLevel(renderer.getRenderer(), id);
		// Resetting the clock per level lets each one start its timings from 0.
		time = 0;
		scene.start(renderer, 1, true, true, false);
		return scene;
	}

	/** The title card's preview, in which only the triggers and the groups move. */
	private void idle(int ms) {
		// Ticks are 50 ms, so a length that is not a multiple rounds up: idle(2550) runs 51 ticks,
		// idle(1) one tick of 50.
		for (int t = 0; t < ms; t += 50) {
			time += 50;
			scene.updateIdle(renderer, time);
		}
	}

	private static List<BlockGroup> groups(LevelScene scene) {
		List<BlockGroup> groups = new ArrayList<BlockGroup>();
		try {
			// getChild is walked until it throws IndexOutOfBoundsException, which ends the list;
			// indices into the result count only BlockGroups, in child order.
			for (int i = 0;; i++) {
				if (scene.getChild(i) instanceof BlockGroup) {
					groups.add((BlockGroup) scene.getChild(i));
				}
			}
		} catch (IndexOutOfBoundsException end) {
			return groups;
		}
	}

	/** The group's turn about z in degrees, as it is drawn. */
	private static float angle(BlockGroup group) {
		Matrix m = new Matrix().setIdentity();
		group.applyTransform(m);
		// atan2 of the first two entries, read as the turned x axis, gives the turn in degrees in
		// (-180, 180]; a positive x scale leaves it unchanged.
		return (float) Math.toDegrees(Math.atan2(m.data[m.offset + 1], m.data[m.offset]));
	}

	@Test
	public void everyLevelBuildsStartsAndPlaysUnderGravity() {
		assertEquals(70, registry.getLevelCount());
		for (int id = 1; id <= registry.getLevelCount(); id++) {
			String key = registry.getLevelId(id);
			start(id);
			assertEquals(key, scene.getLevelLabel());
			assertEquals(id, scene.getLevelNumber());
			// A ball that starts outside its arena is lost after its 3 s fade; blocks stand.
			for (int frame = 0; frame < 3500 / FRAME_MS; frame++) {
				renderer.onDrawFrame(gl);
			}
			// The message names key and title, so the level that fails is identified.
			assertEquals(key + " " + registry.getLevelTitle(id), 1, scene.getState());
		}
	}

	@Test
	public void armedChainsAndAddedGroupsTakePart() {
		// Space Junk: group 3 turns, rocks sideways and rises 4 a second on its eased chain.
		level("classic5");
		idle(5000);
		// 5 s in, group 3 has climbed above 30.
		assertTrue(groups(scene).get(3).getPosition().getY() > 30);
		// Curse of Cassiopeia: the two arms and the bar above the start.
		level("constel4");
		assertEquals(3, groups(scene).size());
		assertEquals(20, groups(scene).get(2).getPosition().getY(), 0.001f);
	}

	@Test
	public void easedMovesHandOverAlongTheirChains() {
		// The Wave: group 0 rises 30 in 10 s, eased in and out over 3 s each, then its partner move
		// takes it back; group 1 waits 2.5 s before the same pair.
		level("simple5");
		List<BlockGroup> groups = groups(scene);
		BlockGroup first = groups.get(0), second = groups.get(1);
		// Group 0 begins at y 10, before any tick.
		assertEquals(10, first.getPosition().getY(), 0.001f);
		idle(1500);
		// Cruise 30 / 7 per second reached at 3 s: 0.5 * 1.5^2 * (30 / 7) / 3 = 1.607 by now.
		assertEquals(11.607f, first.getPosition().getY(), 0.01f);
		assertEquals(10, second.getPosition().getY(), 0.001f);
		// 1500 + 8500 = 10 s, the end of the rise: 10 + 30 = 40.
		idle(8500);
		assertEquals(40, first.getPosition().getY(), 0.01f);
		// The wait ended at 2.5 s and its move took over from the next tick on.
		idle(2550);
		// 10000 + 2550 ms is the 2.5 s wait, one 50 ms tick and the 10 s move, so group 1 has just
		// reached 40.
		assertEquals(40, second.getPosition().getY(), 0.01f);
		idle(7450);
		// 12550 + 7450 = 20 s, when group 0's 10 s return from its 10 s top ends, back at 10.
		assertEquals(10, first.getPosition().getY(), 0.01f);
		assertEquals(20, first.getPosition().getX(), 0.001f);
	}

	@Test
	public void pausedChainHoldsItsPlaceAndResumes() {
		level("simple5");
		BlockGroup first = groups(scene).get(0);
		idle(1500);
		// Pausing chain 1 at 1.5 s must freeze group 0 where it stands.
		scene.setTriggerChainPaused(1, true);
		idle(2000);
		// Two paused seconds leave y at its 1.5 s value, so paused time does not count towards the
		// ease.
		assertEquals(11.607f, first.getPosition().getY(), 0.01f);
		scene.setTriggerChainPaused(1, false);
		// After resuming, 1.5 + 8.5 = 10 s of unpaused time completes the rise to 40.
		idle(8500);
		assertEquals(40, first.getPosition().getY(), 0.01f);
	}

	@Test
	public void groupTriggerStartsEveryChild() {
		// The Fountain: trigger 0 starts the two turns, each eased in over 8 s towards 360 per s,
		// one on group 0 and one the other way on group 1.
		level("switch2");
		List<BlockGroup> groups = groups(scene);
		idle(1000);
		// 0.5 * 1^2 * 360 / 8
		assertEquals(22.5f, angle(groups.get(0)), 0.1f);
		assertEquals(-22.5f, angle(groups.get(1)), 0.1f);
		// Group 2 is not in trigger 0 and never turns.
		assertEquals(0, angle(groups.get(2)), 0.001f);
	}

	@Test
	public void oneShotTriggersFireOnceAndHandOverAtOnce() {
		// Pinball Wizard: a tap starts group trigger 0, whose children set each flipper's rest
		// angle at once and hand over to a 60 degree kick of 0.25 s and back.
		level("classic4");
		List<BlockGroup> groups = groups(scene);
		idle(1000);
		// Before any tap, the children have already set group 0 to its rest angle of -30.
		assertEquals(-30, angle(groups.get(0)), 0.01f);
		// Each call counts as one tap.
		scene.updateTriggerRepeat();
		idle(300);
		// 300 ms after the tap group 0 stands 60 degrees on at 30, while group 1 has kicked the
		// other way from 30 to -30.
		assertEquals(30, angle(groups.get(0)), 0.01f);
		assertEquals(-30, angle(groups.get(1)), 0.01f);
		// 550 ms after the tap both flippers are back at rest.
		idle(250);
		assertEquals(-30, angle(groups.get(0)), 0.01f);
		assertEquals(30, angle(groups.get(1)), 0.01f);
		// The chain has ended: nothing turns the flippers until the next tap.
		idle(1000);
		assertEquals(-30, angle(groups.get(0)), 0.01f);
		// Taps closer than 750 ms apart start it only once.
		scene.updateTriggerRepeat();
		idle(100);
		scene.updateTriggerRepeat();
		idle(500);
		// 600 ms after the first of the close taps, group 0 is back at -30, just as it was 550 ms
		// after the single tap above.
		assertEquals(-30, angle(groups.get(0)), 0.01f);
		assertTrue(angle(groups.get(1)) > 29.9f);
	}
}
