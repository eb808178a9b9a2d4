/*
 * java.util.Random with an int seed; the constructor and setSeed both widen it to the long seed.
 */
package com.mironia.Z3DLib;

import java.util.Random;

/** Random numbers that repeat exactly for the same seed, so a layout can be rebuilt or replayed. */
public final class SeededRandom extends Random {
	public SeededRandom(int seed) {
		super(seed);
	}
	public void setSeed(int seed) {
		super.setSeed(seed);
	}
}
