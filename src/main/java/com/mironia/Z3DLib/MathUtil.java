/*
 * Geometry helpers on the engine's vectors and matrices: a 2-D line intersection, a linear remap,
 * a projection to window coordinates through GLU, and a software sphere map. The sphere map reads
 * the interleaved layout of 8 floats a vertex and rewrites only the texture coordinates, in place,
 * using the column-major Matrix data directly.
 */
package com.mironia.Z3DLib;

import android.opengl.GLU;

import java.nio.FloatBuffer;

/** Geometry helpers. */
public final class MathUtil {
	/**
	 * The parameter t on the line a0 -> a1 where it meets the line b0 -> b1, so the point is
	 * a0 + t (a1 - a0).
	 */
	public static float intersectLines(Vector2 a0, Vector2 a1, Vector2 b0, Vector2 b1) {
		float ax = a1.getX() - a0.getX(), ay = a1.getY() - a0.getY();
		float bx = b1.getX() - b0.getX(), by = b1.getY() - b0.getY();
		float dx = b0.getX() - a0.getX(), dy = b0.getY() - a0.getY();
		// Cross products give t = (d x b) / (a x b): for a0 (0,0), a1 (2,0), b0 (1,-1) and b1
		// (1,1) this is 2 / 4 = 0.5, the point (1, 0). Parallel lines make the divisor 0, so the
		// float result is infinite or NaN.
		return (dx * by - dy * bx) / (ax * by - ay * bx);
	}

	/**
	 * Projects obj to window coordinates as gluProject does: x, y and depth go to
	 * out[outOffset..outOffset + 2]. Returns 1, or 0 when the point cannot be projected.
	 */
	public static int project(Vector3 obj, Matrix modelView, Matrix projection, int[] viewport,
			float[] out, int outOffset) {
		return GLU.gluProject(obj.getX(), obj.getY(), obj.getZ(), modelView.data, modelView.offset,
				projection.data, projection.offset, viewport, 0, out, outOffset);
	}

	/** Maps x linearly from [inA, inB] to [outA, outB]: remap(1, 0, 0, 1, p) is 1 - p. */
	public static float remap(float outA, float outB, float inA, float inB, float x) {
		// For example remap(0, 100, 2, 4, 3) is 0 + (1 / 2) * 100 = 50.
		return outA + (x - inA) / (inB - inA) * (outB - outA);
	}

	/**
	 * Writes sphere-map texture coordinates for the model-view matrix m into interleaved vertices
	 * of 8 floats (position, texture coordinates, normal: the bindTexturedVertices layout), as
	 * GL_SPHERE_MAP texture generation would; OpenGL ES 1.1 has none. The positions and normals
	 * are only read, so the buffer can be rewritten every frame. Its position is unchanged.
	 */
	public static void writeSphereMap(Matrix m, FloatBuffer vertices) {
		float[] d = m.data;
		int o = m.offset;
		// Absolute get and put are used throughout, which is why the position is left alone; a
		// trailing group of fewer than 8 floats is skipped.
		for(int i = 0; i + 8 <= vertices.capacity(); i += 8) {
			float px = vertices.get(i), py = vertices.get(i + 1), pz = vertices.get(i + 2);
			float nx = vertices.get(i + 5), ny = vertices.get(i + 6), nz = vertices.get(i + 7);
			// Eye-space direction to the vertex and eye-space normal, both of unit length.
			float ex = d[o] * px + d[o + 4] * py + d[o + 8] * pz + d[o + 12];
			float ey = d[o + 1] * px + d[o + 5] * py + d[o + 9] * pz + d[o + 13];
			float ez = d[o + 2] * px + d[o + 6] * py + d[o + 10] * pz + d[o + 14];
			float el = (float) Math.sqrt(ex * ex + ey * ey + ez * ez);
			float mx = d[o] * nx + d[o + 4] * ny + d[o + 8] * nz;
			float my = d[o + 1] * nx + d[o + 5] * ny + d[o + 9] * nz;
			float mz = d[o + 2] * nx + d[o + 6] * ny + d[o + 10] * nz;
			float ml = (float) Math.sqrt(mx * mx + my * my + mz * mz);
			ex /= el; ey /= el; ez /= el;
			mx /= ml; my /= ml; mz /= ml;
			// Reflected view vector r = e - 2 (n.e) n.
			float dot = 2 * (ex * mx + ey * my + ez * mz);
			// The +1 on z and p = 2|r| give the sphere-map coordinates: a vertex straight ahead (e
			// = (0,0,-1)) with a normal facing the eye (n = (0,0,1)) gives r = (0,0,1), then
			// (0,0,2) after the +1, p = 4, and texture coordinates (0.5, 0.5), the centre of the
			// map.
			float rx = ex - dot * mx, ry = ey - dot * my, rz = ez - dot * mz + 1;
			float p = 2 * (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
			vertices.put(i + 3, rx / p + 0.5f);
			vertices.put(i + 4, ry / p + 0.5f);
		}
	}
}
