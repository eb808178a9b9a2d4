/*
 * 3-D vector math over a three-float slice. It extends Vector2, so x and y code is shared and a
 * Vector3 passes wherever a Vector2 is read. It keeps its own free list, apart from Vector2's, so
 * obtain always returns a three-float vector. Transforms read column-major Matrix data directly
 * and treat the vector as a point with w = 1, and rotate borrows a pooled matrix from Matrix.
 */
package com.mironia.Z3DLib;

/**
 * Mutable 3-D float vector: x, y and z are values[offset..offset + 2]. It is a Vector2, so it can
 * be passed where x and y are read. Pooled through obtain()/release() like Vector2.
 */
public class Vector3 extends Vector2 {
	/**
	 * A shared instance like Vector2.UP, so a mutator called on it changes it for every user.
	 */
	public static final Vector3	UP = new Vector3(0, 1, 0);
	/** The z axis, out of the play plane. */
	public static final Vector3	FORWARD = new Vector3(0, 0, 1);
	/**
	 * Only Vector3.release pushes here, so every entry is a Vector3 and the cast in obtain holds.
	 */
	private static Vector2		pool;

	public Vector3() {
		super(3);
	}
	public Vector3(float x, float y, float z) {
		super(3);
		set(x, y, z);
	}

	/** A pooled vector, zeroed. */
	public static Vector3 obtain() {
		Vector3 v = (Vector3) pool;
		if(v == null)
			return new Vector3();
		pool = v.next;
		v.next = null;
		return v.set(0, 0, 0);
	}
	public static Vector3 obtain(float x, float y, float z) {
		return obtain().set(x, y, z);
	}
	public static Vector3 obtain(Vector3 v) {
		return obtain().copyFrom(v);
	}
	@Override
	public void release() {
		next = pool;
		pool = this;
	}

	public final float getZ() { return values[offset + 2]; }

	public final Vector3 set(float x, float y, float z) {
		values[offset] = x;
		values[offset + 1] = y;
		values[offset + 2] = z;
		return this;
	}
	/** Index 0 is x, 1 is y, 2 is z. */
	public final void setComponent(int index, float value) 	{ values[offset + index] = value; }
	public final Vector3 copyFrom(Vector3 v) 				{ return set(v.getX(), v.getY(), v.getZ()); }
	public final Vector3 translate(float dx, float dy, float dz) { return set(getX() + dx, getY() + dy, getZ() + dz); }
	public final Vector3 add(Vector3 v) 					{ return translate(v.getX(), v.getY(), v.getZ()); }
	public final Vector3 subtract(Vector3 v) 				{ return translate(-v.getX(), -v.getY(), -v.getZ()); }
	public final Vector3 addXY(Vector2 v) 					{ return translate(v.getX(), v.getY(), 0); }
	public final Vector3 subtractXY(Vector2 v) 				{ return translate(-v.getX(), -v.getY(), 0); }
	@Override
	public final Vector3 scale(float s) 					{ return set(getX() * s, getY() * s, getZ() * s); }
	/**
	 * Makes the inherited length, normalize and setLength use all three components.
	 */
	@Override
	public final float lengthSquared() 						{ return super.lengthSquared() + getZ() * getZ(); }
	@Override
	public final Vector3 normalize() 						{ return (Vector3) super.normalize(); }
	public final Vector3 setScaled(Vector3 v, float s) 	{ return set(v.getX() * s, v.getY() * s, v.getZ() * s); }
	/**
	 * z becomes 0, so the result lies in the xy plane.
	 */
	@Override
	public final Vector3 setScaledXY(Vector2 v, float s) 	{ return set(v.getX() * s, v.getY() * s, 0); }
	/** Moves the fraction t of the way to target. */
	public final Vector3 lerpTo(Vector3 target, float t) {
		return translate((target.getX() - getX()) * t, (target.getY() - getY()) * t, (target.getZ() - getZ()) * t);
	}
	/** a x b. */
	public final Vector3 setCross(Vector3 a, Vector3 b) {
		// All arguments are evaluated before set writes, so a or b may be this.
		return set(a.getY() * b.getZ() - a.getZ() * b.getY(),
				a.getZ() * b.getX() - a.getX() * b.getZ(),
				a.getX() * b.getY() - a.getY() * b.getX());
	}

	/** Transforms this as the point (x, y, z, 1), translation included. */
	@Override
	public final Vector3 transform(Matrix m) {
		float[] d = m.data;
		int o = m.offset;
		// Read before set, since otherwise the new x would feed y and z.
		float x = getX(), y = getY(), z = getZ();
		return set(d[o] * x + d[o + 4] * y + d[o + 8] * z + d[o + 12],
				d[o + 1] * x + d[o + 5] * y + d[o + 9] * z + d[o + 13],
				d[o + 2] * x + d[o + 6] * y + d[o + 10] * z + d[o + 14]);
	}
	/** Rotates this about the origin by rotation. */
	public final Vector3 rotate(Rotation rotation) {
		Matrix m = Matrix.obtain().rotate(rotation.angle, rotation.x, rotation.y, rotation.z);
		transform(m);
		m.release();
		return this;
	}

	/** Distance from this point to the box with the corners a and b (in any order); 0 inside. */
	public final float distanceToBox(Vector3 a, Vector3 b) {
		float sum = 0;
		for(int i = 0; i < 3; i++) {
			float p = values[offset + i], u = a.values[a.offset + i], v = b.values[b.offset + i];
			// Taking the min and max on each axis lets the corners come in any order: p 5 between
			// corners 4 and 0 gives max(max(0 - 5, 5 - 4), 0) = 1.
			float d = Math.max(Math.max(Math.min(u, v) - p, p - Math.max(u, v)), 0);
			sum += d * d;
		}
		return (float) Math.sqrt(sum);
	}

	/** Normalises the three floats at a[offset..offset + 2] in place. */
	public static void normalize(float[] a, int offset) {
		float length = (float) Math.sqrt(a[offset] * a[offset] + a[offset + 1] * a[offset + 1] + a[offset + 2] * a[offset + 2]);
		// A zero vector is left as it is instead of being divided by zero.
		if(length != 0) {
			a[offset] /= length;
			a[offset + 1] /= length;
			a[offset + 2] /= length;
		}
	}
}
