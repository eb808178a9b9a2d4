package com.mironia.SpaceOut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.levels.LevelRegistry;

@RunWith(RobolectricTestRunner.class)
public class SpaceOutFlowTest {

	/** The stand-in's refusals set statics that outlive the activity; other tests start without them. */
	@After
	public void forgetTheRefusals() {
		Saucer.setDisabled(false);
		DangerMeter.setSuppressed(false);
	}

	/** Marks every level but the one with the given id as cleared, so that the game begins there. */
	private static void clearAllBut(String id) {
		LevelCatalog levels = new LevelRegistry(null);
		SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("SpaceOut", Context.MODE_PRIVATE).edit();
		for (int i = 1; i <= levels.getLevelCount(); i++) {
			if (!levels.getLevelId(i).equals(id)) {
				saved.putLong("high." + levels.getLevelId(i), 1L);
			}
		}
		saved.commit();
	}

	private static List<?> groups(LevelScene level) throws ReflectiveOperationException {
		java.lang.reflect.Field children = SceneNode.class.getDeclaredField("children");
		children.setAccessible(true);
		return (List<?>) children.get(level);
	}

	/** Breaks every block of the level, as a blast that reaches them all does. */
	private static void breakAllBlocks(LevelScene level) throws ReflectiveOperationException {
		for (Object node : groups(level)) {
			if (node instanceof BlockGroup) {
				((BlockGroup) node).collideBall(((BlockGroup) node).getPosition(), Vector3.obtain(0, -1, 0), 10000.0f);
			}
		}
	}

	private static GameHost startPlaying() {
		GameHost host = new GameHost();
		host.frames(1);
		assertEquals(SpaceOut.TITLE, host.screen());
		host.tap();
		host.frames(1);
		assertEquals(SpaceOut.PLAY, host.screen());
		return host;
	}

	@Test
	public void clearedLevelShowsResultsThenTheNextLevel() throws Exception {
		// The saucer of a tier-50 level was collected before.
		RuntimeEnvironment.getApplication().getSharedPreferences("SpaceOut", Context.MODE_PRIVATE).edit()
				.putBoolean("saucer.classic4", true).commit();
		GameHost host = new GameHost();
		host.frames(3);
		assertEquals(1, host.levelId());
		assertTrue(GameHost.texts(host.overlay()), GameHost.texts(host.overlay()).contains("Level 1 / 70"));
		host.tilt(2.0f, 9.0f, 1.0f);
		host.tap();
		host.frames(10);
		assertEquals(SpaceOut.PLAY, host.screen());
		breakAllBlocks(host.level());
		host.frames(1);
		assertEquals(SpaceOut.RESULTS, host.screen());
		ScoreScreen results = host.scoreScreen();
		assertTrue(results.totalScore > 0);
		assertEquals(host.level().getHighScore(), results.totalScore);
		assertArrayEquals(new int[] { 20, 10, 4 }, results.targetCounts);
		assertArrayEquals(new int[] { 0, 1, 0 }, results.targetHits);
		assertEquals(280, results.achievable);
		assertTrue(GameHost.texts(results), GameHost.texts(results).contains("1st"));
		host.tap();
		host.frames(1);
		assertEquals(2, host.levelId());
		assertEquals(SpaceOut.TITLE, host.screen());
	}

	@Test
	public void lostLevelReturnsToItsTitleCard() {
		// "Mind the Gap" has a gap low in its left wall, and fuel for 100 s.
		clearAllBut("simple1");
		GameHost host = startPlaying();
		LevelScene level = host.level();
		host.tilt(7.0f, 7.0f, 0.0f);
		for (int i = 0; i < 1200 && host.screen() == SpaceOut.PLAY; i++) {
			host.frames(1);
		}
		assertEquals(SpaceOut.TITLE, host.screen());
		assertTrue(level == host.level());
	}

	@Test
	public void newHighScoreIsSavedAndShownAfterARestart() throws Exception {
		clearAllBut("intro1");
		GameHost host = startPlaying();
		breakAllBlocks(host.level());
		host.frames(1);
		long score = host.scoreScreen().totalScore;
		host.close();
		host = new GameHost();
		host.frames(1);
		assertEquals(1, host.levelId());
		assertEquals(score, host.level().getHighScore());
		assertTrue(GameHost.texts(host.overlay()).contains(String.format(java.util.Locale.US, "%,d", score)));
	}

	private static Actor[] balls(LevelScene level) throws ReflectiveOperationException {
		java.lang.reflect.Field balls = LevelScene.class.getDeclaredField("balls");
		balls.setAccessible(true);
		return (Actor[]) balls.get(level);
	}

	private static int inPlay(LevelScene level) throws ReflectiveOperationException {
		int count = 0;
		for (Actor ball : balls(level)) {
			count += ball.inPlay ? 1 : 0;
		}
		return count;
	}

	@Test
	public void aPowerUpComesEvery20SecondsOfPlayAndAShakeKicks() throws Exception {
		GameHost host = startPlaying();
		// The first level's first power-up splits the ball.
		host.frames(580);
		assertEquals(1, inPlay(host.level()));
		host.frames(40);
		assertEquals(2, inPlay(host.level()));
		assertEquals(0.0f, balls(host.level())[0].kickTime, 0.0f);
		host.tilt(0.0f, 40.0f, 0.0f);
		host.frames(1);
		assertTrue(balls(host.level())[0].kickTime > 0.0f);
	}

	@Test
	public void tapOperatesTheFlippers() throws Exception {
		clearAllBut("classic4");
		GameHost host = startPlaying();
		host.frames(30);
		assertTrue(GameHost.texts(host.game.hud).contains("Tap screen to operate flippers"));
		BlockGroup flipper = (BlockGroup) groups(host.level()).stream().filter(n -> n instanceof BlockGroup).findFirst().get();
		Matrix before = Matrix.obtain().setIdentity();
		flipper.applyTransform(before);
		host.tap();
		host.frames(4);
		Matrix after = Matrix.obtain().setIdentity();
		flipper.applyTransform(after);
		assertNotEquals(before.data[before.offset], after.data[after.offset], 0.01f);
	}
}
