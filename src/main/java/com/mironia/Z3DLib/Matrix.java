/*
 * Column-major 4x4 matrix math on a float slice, used for the model-view and projection matrices
 * handed to GL. A static free list lets temporaries, such as the factor inside rotate, be obtained
 * and released without allocation, and one static scratch array holds the inputs of multiply and
 * invert. The mutators work in place and compose by post-multiplication, so in a chain the last
 * transform is the first one applied to points.
 */
package com.mironia.Z3DLib;

/**
 * 4x4 float matrix in OpenGL's column-major order: row r, column c is data[offset + c * 4 + r].
 * It owns 16 floats or wraps a slice of another array without copying. translate, rotate and
 * scale post-multiply like glTranslatef, glRotatef and glScalef; the mutators return this.
 */
public class Matrix {
	/**
	 * Shared by every matrix: multiply copies both operands into its 32 floats before writing, so
	 * m may be this; invert uses the same floats as a 4x8 augmented array.
	 */
	private static final float[]	scratch = new float[32];
	/**
	 * Head of the free list linked through next; release pushes onto it and obtain pops from it.
	 */
	private static Matrix			pool;

	public float[]	data;
	public int		offset;
	private Matrix	next;

	public Matrix() {
		this(new float[16], 0);
	}
	public Matrix(float[] data, int offset) {
		this.data = data;
		this.offset = offset;
	}

	/** A pooled matrix, set to the identity. */
	public static Matrix obtain() {
		Matrix m = pool;
		if(m == null)
			return new Matrix().setIdentity();
		pool = m.next;
		m.next = null;
		return m.setIdentity();
	}
	/**
	 * Once pushed, the matrix may be handed out again, so the caller must stop using it and
	 * release it only once.
	 */
	public void release() {
		next = pool;
		pool = this;
	}

	public final Matrix setIdentity() {
		// i % 5 == 0 picks 0, 5, 10 and 15, the diagonal.
		for(int i = 0; i < 16; i++)
			data[offset + i] = (i % 5 == 0) ? 1 : 0;
		return this;
	}
	public final Matrix set(Matrix m) {
		System.arraycopy(m.data, m.offset, data, offset, 16);
		return this;
	}

	/** this = this * m. */
	public final Matrix multiply(Matrix m) {
		float[] a = scratch;
		System.arraycopy(data, offset, a, 0, 16);
		System.arraycopy(m.data, m.offset, a, 16, 16);
		for(int c = 0; c < 4; c++) {
			for(int r = 0; r < 4; r++) {
				// Row r of this (a[r], a[4 + r], a[8 + r], a[12 + r]) dotted with column c of m
				// (a[16 + c * 4] onward).
				data[offset + c * 4 + r] = a[r] * a[16 + c * 4] + a[4 + r] * a[17 + c * 4]
						+ a[8 + r] * a[18 + c * 4] + a[12 + r] * a[19 + c * 4];
			}
		}
		return this;
	}

	public final Matrix translate(float x, float y, float z) {
		// Adds x, y and z times the first three columns to the translation column, which equals
		// this * T without building T.
		for(int r = 0; r < 4; r++)
			data[offset + 12 + r] += data[offset + r] * x + data[offset + 4 + r] * y + data[offset + 8 + r] * z;
		return this;
	}
	public final Matrix translate(Vector3 v) {
		return translate(v.getX(), v.getY(), v.getZ());
	}
	/**
	 * Post-multiplies a translation by -v: local coordinates are then taken relative to v, so the
	 * point v of the node's own (scaled) frame lands on its origin.
	 */
	public final Matrix translateLocal(Vector3 v) {
		return translate(-v.getX(), -v.getY(), -v.getZ());
	}

	public final Matrix scale(float x, float y, float z) {
		for(int r = 0; r < 4; r++) {
			data[offset + r] *= x;
			data[offset + 4 + r] *= y;
			data[offset + 8 + r] *= z;
		}
		return this;
	}

	/** Rotates by deg degrees about the axis (x, y, z), as glRotatef does. */
	public final Matrix rotate(float deg, float x, float y, float z) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		x /= length;
		y /= length;
		z /= length;
		double rad = Math.toRadians(deg);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		Matrix r = obtain();
		float[] d = r.data;
		// The glRotatef matrix for the unit axis; the pooled identity supplies the zero
		// translation and the 1 at index 15.
		d[0] = x * x * t + c;		d[4] = x * y * t - z * s;	d[8] = x * z * t + y * s;
		d[1] = y * x * t + z * s;	d[5] = y * y * t + c;		d[9] = y * z * t - x * s;
		d[2] = z * x * t - y * s;	d[6] = z * y * t + x * s;	d[10] = z * z * t + c;
		multiply(r);
		r.release();
		return this;
	}

	/** Sets only the translation column. */
	public final Matrix setTranslation(float x, float y, float z) {
		data[offset + 12] = x;
		data[offset + 13] = y;
		data[offset + 14] = z;
		return this;
	}
	/** Sets the whole matrix to a rotation of deg degrees about the z axis. */
	public final Matrix setRotation(float deg) {
		return setIdentity().rotate(deg, 0, 0, 1);
	}

	/** Sets the rotation part to the rows a, b and c, with no translation. */
	public final Matrix compose(Vector3 a, Vector3 b, Vector3 c) {
		// The upper 3x3 gets a, b and c as rows, so a point p maps to (a.p, b.p, c.p).
		setIdentity();
		setRow(0, a);
		setRow(1, b);
		setRow(2, c);
		return this;
	}
	private void setRow(int r, Vector3 v) {
		data[offset + r] = v.getX();
		data[offset + 4 + r] = v.getY();
		data[offset + 8 + r] = v.getZ();
	}

	public final Matrix transpose() {
		for(int r = 0; r < 4; r++) {
			for(int c = r + 1; c < 4; c++) {
				float f = data[offset + c * 4 + r];
				data[offset + c * 4 + r] = data[offset + r * 4 + c];
				data[offset + r * 4 + c] = f;
			}
		}
		return this;
	}

	/** Inverts in place by Gauss-Jordan elimination with partial pivoting. */
	public final Matrix invert() {
		float[] a = scratch;
		// a holds the rows of [this | identity], 8 floats a row.
		for(int r = 0; r < 4; r++) {
			for(int c = 0; c < 4; c++) {
				a[r * 8 + c] = data[offset + c * 4 + r];
				a[r * 8 + 4 + c] = (r == c) ? 1 : 0;
			}
		}
		for(int col = 0; col < 4; col++) {
			int pivot = col;
			for(int r = col + 1; r < 4; r++) {
				// Partial pivoting: the row with the largest entry in this column becomes the
				// pivot, which keeps rounding small and avoids a zero pivot while another row
				// still has a nonzero entry there.
				if(Math.abs(a[r * 8 + col]) > Math.abs(a[pivot * 8 + col]))
					pivot = r;
			}
			for(int c = 0; c < 8; c++) {
				float f = a[col * 8 + c];
				a[col * 8 + c] = a[pivot * 8 + c];
				a[pivot * 8 + c] = f;
			}
			float p = a[col * 8 + col];
			for(int c = 0; c < 8; c++)
				a[col * 8 + c] /= p;
			// Every other row loses f times the pivot row, clearing this column; after four
			// columns the left half is the identity and the right half holds the inverse.
			for(int r = 0; r < 4; r++) {
				float f = a[r * 8 + col];
				if(r != col && f != 0) {
					for(int c = 0; c < 8; c++)
						a[r * 8 + c] -= f * a[col * 8 + c];
				}
			}
		}
		for(int r = 0; r < 4; r++) {
			for(int c = 0; c < 4; c++)
				data[offset + c * 4 + r] = a[r * 8 + 4 + c];
		}
		return this;
	}
}
