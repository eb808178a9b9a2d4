/*
 * A plain holder for an angle in degrees and an axis, which Vector3.rotate passes to
 * Matrix.rotate.
 */
package com.mironia.Z3DLib;

/** A rotation of angle degrees about the axis (x, y, z), as glRotatef takes it. */
public final class Rotation {
	public float	angle;
	public float	x;
	public float	y;
	public float	z;

	public Rotation(float angle, float x, float y, float z) {
		this.angle = angle;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
