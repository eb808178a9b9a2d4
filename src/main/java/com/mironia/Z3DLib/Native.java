/*
 * Copies a prefix of a float array into a FloatBuffer with the buffer's relative bulk put.
 */
package com.mironia.Z3DLib;

import java.nio.FloatBuffer;

/** Buffer helper, in plain Java. */
public final class Native {
	/** Puts src[0..count) into dst at its position and advances it, as dst.put(src, 0, count). */
	public static void put(FloatBuffer dst, float[] src, int count) {
		dst.put(src, 0, count);
	}
}
