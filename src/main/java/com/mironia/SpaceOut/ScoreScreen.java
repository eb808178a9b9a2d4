/*
 * Stores what SpaceOut.showResults passes in: the level name, the total score, the pips achieved
 * and achievable, and the saucer hits and counts per tier. They are kept in protected fields that
 * subclasses can read, and addWidget attaches widgets as children so that drawing this node draws
 * them too.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.FrameClock;
import com.mironia.Z3DLib.scene.SceneNode;

/**
 * The results shown at the end of a level. Its widgets are its children, so the game draws the
 * whole screen with draw(GlRenderer); levels.ResultsScreen lays them out and fills them in.
 */
public class ScoreScreen extends SceneNode {
	protected String levelName;
	protected long totalScore;
	protected int achieved;
	protected int achievable;
	// Indices 0 to 2 are the saucer tiers 20, 50 and 100.
	protected int[] targetHits = new int[3];
	protected int[] targetCounts = new int[3];

	public void setResults(long score, int achieved, int achievable, String levelName) {
		this.totalScore = score;
		this.achieved = achieved;
		this.achievable = achievable;
		this.levelName = levelName;
	}

	/**
	 * index must be 0, 1 or 2, one per saucer tier; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTargetResult(int index, int hits, int count) {
		targetHits[index] = hits;
		targetCounts[index] = count;
	}

	public void setWorldStats(int rank, long score) {
	}

	public void update(FrameClock ticker) {
	}

	public final void addWidget(SceneNode widget) {
		addChild(widget);
	}
}
