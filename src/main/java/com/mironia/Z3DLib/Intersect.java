/*
 * sweepCircleBox turns a moving circle against a box into a moving point against the box grown by
 * the radius. That grown shape is tested as two rectangles with sweepRect and four circles with
 * sweepCircle, and earliest keeps the first hit, with -1 meaning none.
 */
package com.mironia.Z3DLib;

/** Swept-shape tests. */
public final class Intersect {
	/**
	 * Sweeps a circle of the given radius from start to end against the box [min, max]. Returns
	 * the fraction of the path, 0 to 1, at which the circle first touches the box (0 when it
	 * starts touching), or -1 on a miss. The touching region is the box grown by radius with
	 * rounded corners: two grown rectangles and four corner circles.
	 */
	public static float sweepCircleBox(Vector2 min, Vector2 max, Vector2 start, Vector2 end, float radius) {
		float x0 = min.getX(), y0 = min.getY(), x1 = max.getX(), y1 = max.getY();
		float sx = start.getX(), sy = start.getY();
		float dx = end.getX() - sx, dy = end.getY() - sy;
		float t = earliest(-1, sweepRect(sx, sy, dx, dy, x0 - radius, y0, x1 + radius, y1));
		t = earliest(t, sweepRect(sx, sy, dx, dy, x0, y0 - radius, x1, y1 + radius));
		t = earliest(t, sweepCircle(sx - x0, sy - y0, dx, dy, radius));
		t = earliest(t, sweepCircle(sx - x1, sy - y0, dx, dy, radius));
		t = earliest(t, sweepCircle(sx - x0, sy - y1, dx, dy, radius));
		return earliest(t, sweepCircle(sx - x1, sy - y1, dx, dy, radius));
	}

	private static float earliest(float a, float b) {
		return (a == -1 || (b != -1 && b < a)) ? b : a;
	}

	/** Entry fraction of the segment (sx, sy) + t (dx, dy) into the rectangle, or -1. */
	private static float sweepRect(float sx, float sy, float dx, float dy, float x0, float y0, float x1, float y1) {
		// Slab test: each axis narrows [enter, exit] from [0, 1]. With sx 0, dx 10 and x from 2 to
		// 4, the x slab gives 0.2 to 0.4; a box behind the start leaves exit below enter and
		// returns -1.
		float enter = 0, exit = 1;
		if(dx == 0) {
			if(sx < x0 || sx > x1)
				return -1;
		} else {
			float ta = (x0 - sx) / dx, tb = (x1 - sx) / dx;
			enter = Math.max(enter, Math.min(ta, tb));
			exit = Math.min(exit, Math.max(ta, tb));
		}
		if(dy == 0) {
			if(sy < y0 || sy > y1)
				return -1;
		} else {
			float ta = (y0 - sy) / dy, tb = (y1 - sy) / dy;
			enter = Math.max(enter, Math.min(ta, tb));
			exit = Math.min(exit, Math.max(ta, tb));
		}
		return enter <= exit ? enter : -1;
	}

	/** Entry fraction of the segment from (px, py), relative to the circle's centre, or -1. */
	private static float sweepCircle(float px, float py, float dx, float dy, float radius) {
		float c = px * px + py * py - radius * radius;
		if(c <= 0)
			return 0;
		float a = dx * dx + dy * dy, b = px * dx + py * dy;
		float disc = b * b - a * c;
		// With no motion, or motion that is not towards the centre (b at or above 0), the point
		// cannot enter a circle it starts outside.
		if(a == 0 || b >= 0 || disc < 0)
			return -1;
		// Smaller root of the quadratic: from (-3, 0) moving by (4, 0) against radius 1, c is 8, a
		// is 16, b is -12 and disc is 16, so t is 0.5.
		float t = (-b - (float) Math.sqrt(disc)) / a;
		return t <= 1 ? t : -1;
	}
}
