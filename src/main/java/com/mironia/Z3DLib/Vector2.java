/*
 * 2-D vector math, in place, on a float slice; Vector3 reuses the same storage and methods for its
 * first two components. Temporaries live in a free list linked through next: obtain pops one and
 * zeroes it, and release pushes it back, so a vector must not be used or released again after
 * release. Most operations write through set, and Vector3 overrides scale and lengthSquared, so
 * its length and normalize cover all three components.
 */
package com.mironia.Z3DLib;

/**
 * Mutable 2-D float vector. x and y are values[offset] and values[offset + 1]. Temporaries come
 * from obtain() and go back with release(); the mutators return this so that calls chain.
 */
public class Vector2 {
	/** (0, 1): the top face of a block is +y in group space. */
	public static final Vector2	UP = new Vector2(0, 1);
	/**
	 * Head of Vector2's free list, kept apart from Vector3's.
	 */
	private static Vector2		pool;

	public float[]	values;
	public int		offset;
	Vector2			next;

	public Vector2() {
		values = new float[2];
	}
	public Vector2(float x, float y) {
		this();
		set(x, y);
	}
	/**
	 * Lets Vector3 allocate three floats.
	 */
	Vector2(int size) {
		values = new float[size];
	}

	/** A pooled vector, zeroed. */
	public static Vector2 obtain() {
		Vector2 v = pool;
		if(v == null)
			return new Vector2();
		pool = v.next;
		v.next = null;
		// Pooled vectors keep their old contents, so obtain zeroes them.
		return v.set(0, 0);
	}
	public static Vector2 obtain(float x, float y) {
		return obtain().set(x, y);
	}
	/** A pooled copy of x and y. */
	public Vector2 copy() {
		return obtain(getX(), getY());
	}
	public void release() {
		next = pool;
		pool = this;
	}

	public final float getX() { return values[offset]; }
	public final float getY() { return values[offset + 1]; }

	public final Vector2 set(float x, float y) {
		values[offset] = x;
		values[offset + 1] = y;
		return this;
	}
	public final Vector2 setFrom(Vector2 v) 			{ return set(v.getX(), v.getY()); }
	public final Vector2 translate(float dx, float dy) { return set(getX() + dx, getY() + dy); }
	public final Vector2 add(Vector2 v) 				{ return translate(v.getX(), v.getY()); }
	public final Vector2 subtract(Vector2 v) 			{ return translate(-v.getX(), -v.getY()); }
	public final Vector2 negate() 						{ return set(-getX(), -getY()); }
	public Vector2 scale(float s) 						{ return set(getX() * s, getY() * s); }
	public float length() 								{ return (float) Math.sqrt(lengthSquared()); }
	public float lengthSquared() 						{ return getX() * getX() + getY() * getY(); }
	public final float dot(Vector2 v) 					{ return getX() * v.getX() + getY() * v.getY(); }

	/** Unit length; a zero vector stays zero. */
	public Vector2 normalize() {
		float length = length();
		// Uses the overridable length and scale, so a Vector3 is normalised in all three
		// components.
		return length == 0 ? this : scale(1 / length);
	}
	/** Sets the length to s and keeps the direction. */
	public final Vector2 setLength(float s) 			{ return normalize().scale(s); }
	public final Vector2 setScaled(Vector2 v, float s) { return set(v.getX() * s, v.getY() * s); }
	/** this = (v.x * s, v.y * s); a Vector3 also gets z = 0. */
	public Vector2 setScaledXY(Vector2 v, float s) 	{ return set(v.getX() * s, v.getY() * s); }
	public final Vector2 setDifference(Vector2 a, Vector2 b) { return set(a.getX() - b.getX(), a.getY() - b.getY()); }
	public final Vector2 setSum(Vector2 a, Vector2 b) 	{ return set(a.getX() + b.getX(), a.getY() + b.getY()); }
	/** a + (b - a) * t. */
	public final Vector2 setLerp(Vector2 a, Vector2 b, float t) {
		return set(a.getX() + (b.getX() - a.getX()) * t, a.getY() + (b.getY() - a.getY()) * t);
	}
	/** Moves the fraction t of the way to target. */
	public final Vector2 lerpTo(Vector2 target, float t) { return setLerp(this, target, t); }

	/** Transforms this as the point (x, y, 0, 1), translation included. */
	public Vector2 transform(Matrix m) 				{ return setTransformed(m, this); }
	public final Vector2 setTransformed(Matrix m, Vector2 v) {
		float[] d = m.data;
		int o = m.offset;
		// x and y are read first, so v may be this.
		float x = v.getX(), y = v.getY();
		return set(d[o] * x + d[o + 4] * y + d[o + 12], d[o + 1] * x + d[o + 5] * y + d[o + 13]);
	}

	/** The angle between the two vectors in degrees, 0 to 180, whatever their order. */
	public final float angleTo(Vector2 v) {
		float cross = getX() * v.getY() - getY() * v.getX();
		// atan2 of |cross| and dot needs no unit vectors: (1,0) and (0,1) give 90, and (1,0) and
		// (-1,0) give 180.
		return (float) Math.toDegrees(Math.atan2(Math.abs(cross), dot(v)));
	}

	/** Squared distance from this point to the box [min, max]; 0 inside. */
	public final float distanceSqToBox(Vector2 min, Vector2 max) {
		float dx = Math.max(Math.max(min.getX() - getX(), getX() - max.getX()), 0);
		// On each axis this is the gap to the nearer side, or 0 inside: (3,1) against the box
		// (0,0)-(2,2) gives dx 1 and dy 0, so the result is 1.
		float dy = Math.max(Math.max(min.getY() - getY(), getY() - max.getY()), 0);
		return dx * dx + dy * dy;
	}
}
