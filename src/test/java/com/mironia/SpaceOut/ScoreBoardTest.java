package com.mironia.SpaceOut;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreBoardTest {

	@Test
	public void ranksAmongTheLevelsScoresKeptOnceAcrossRestarts() {
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SpaceOut", Context.MODE_PRIVATE);
		ScoreBoard board = new ScoreBoard(saved);
		board.submit(null, "intro1", 1L, 300, "Market", "Full");
		board.submit(null, "intro1", 2L, 500, "Market", "Full");
		board.submit(null, "intro2", 3L, 900, "Market", "Full");
		// The same submission twice counts once.
		board.submit(null, "intro1", 2L, 500, "Market", "Full");
		board = new ScoreBoard(saved);
		assertEquals(1, board.getRank("intro1", 600));
		assertEquals(2, board.getRank("intro1", 300));
		assertEquals(3, board.getRank("intro1", 100));
		assertEquals(-1, board.getRank("simple1", 100));
		assertEquals(500L, board.getHighScore("intro1"));
		assertEquals(0L, board.getHighScore("simple1"));
	}
}
