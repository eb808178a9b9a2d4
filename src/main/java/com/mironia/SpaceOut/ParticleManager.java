/*
 * Runs a fixed-size particle pool in parallel arrays: initialize allocates them and must come
 * before emit or update, emit fills free slots, and update ages, moves and compacts the live ones
 * and rebuilds the vertex array that draw then submits. Live particles always occupy slots 0 to
 * count - 1. Each frame the quads are sorted by fade band so that draw can set one alpha per band.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.Buffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

/**
 * A pool of textured particles: each one flies from where it was emitted, falls with the gravity
 * that update gets and fades out over its life. The live particles are written as camera-facing
 * quads into one vertex buffer, grouped by fade band, and drawn with one call per band.
 */
public class ParticleManager extends SceneNode {
	/** Seconds that a particle lives at most; each one gets half to all of it. */
	protected static final float LIFE = 1.2f;
	/** Share of the gravity vector that pulls particles. */
	protected static final float GRAVITY_FACTOR = 0.5f;
	/** Alpha bands: a particle with a share of life left in (1 - (b+1)/4, 1 - b/4] draws in band b. */
	private static final int BANDS = 4;
	// 6 vertices of 8 floats (position, texture coordinates, normal) per particle
	private static final int FLOATS_PER_PARTICLE = 48;

	protected final int texture;
	protected final int capacity;
	protected final float size;
	protected int count;
	/**
	 * Per-particle arrays indexed by slot; only the first count entries are live.
	 */
	protected float[] px, py, pz, vx, vy, vz, life, maxLife, psize;
	protected final Random random = new Random();

	private float[] vertices;
	/**
	 * Index, in particles, of each band's first quad; bandStart[BANDS] ends up as the total count.
	 */
	private final int[] bandStart = new int[BANDS + 1];
	private final int[] bandNext = new int[BANDS];

	public ParticleManager(int texture, int capacity, float size) {
		this.texture = texture;
		this.capacity = capacity;
		this.size = size;
	}

	public void initialize() {
		px = new float[capacity];
		py = new float[capacity];
		pz = new float[capacity];
		vx = new float[capacity];
		vy = new float[capacity];
		vz = new float[capacity];
		life = new float[capacity];
		maxLife = new float[capacity];
		psize = new float[capacity];
		vertices = new float[capacity * FLOATS_PER_PARTICLE];
		allocVertexBuffer(vertices.length);
		// The quads are rewritten every frame, so two buffers take turns.
		vertexMultiBuffered = true;
		count = 0;
	}

	/**
	 * Emits up to count particles at (x, y, z) in random directions at half to all of speed. When
	 * the pool is full the rest are dropped.
	 */
	public void emit(float x, float y, int count, float z, float speed, float size) {
		// Stops as soon as the pool is full, so asking for 10 with 3 slots free emits 3.
		for (int i = 0; i < count && this.count < capacity; i++) {
			int p = this.count++;
			// A uniform direction on the sphere: z uniform in [-1, 1], angle uniform.
			float dz = random.nextFloat() * 2 - 1;
			float angle = random.nextFloat() * 6.2831855f;
			float r = (float) Math.sqrt(1 - dz * dz);
			// The speed factor runs from 0.5 to 1, so speed 20 gives 10 to 20 units/s.
			float s = speed * (0.5f + 0.5f * random.nextFloat());
			px[p] = x;
			py[p] = y;
			pz[p] = z;
			vx[p] = r * (float) Math.cos(angle) * s;
			vy[p] = r * (float) Math.sin(angle) * s;
			vz[p] = dz * s;
			// maxLife keeps the starting life so that the share left, life / maxLife, can pick a
			// band.
			maxLife[p] = life[p] = LIFE * (0.5f + 0.5f * random.nextFloat());
			psize[p] = size;
		}
	}

	/**
	 * Moves the particles under gravity, drops the expired ones and rebuilds the quads so that
	 * they face eye.
	 */
	public void update(Vector3 gravity, float dt, Vector3 eye) {
		float gx = gravity.getX() * GRAVITY_FACTOR;
		float gy = gravity.getY() * GRAVITY_FACTOR;
		float gz = gravity.getZ() * GRAVITY_FACTOR;
		// p advances only when the particle survives, because remove puts the last particle into
		// slot p and that particle still has to be stepped this frame.
		for (int p = 0; p < count; ) {
			life[p] -= dt;
			if (life[p] <= 0) {
				remove(p);
				continue;
			}
			vx[p] += gx * dt;
			vy[p] += gy * dt;
			vz[p] += gz * dt;
			px[p] += vx[p] * dt;
			py[p] += vy[p] * dt;
			pz[p] += vz[p] * dt;
			p++;
		}
		buildQuads(eye);
	}

	public void clear() {
		count = 0;
	}

	/** Moves the last particle into slot p. */
	protected final void remove(int p) {
		int last = --count;
		px[p] = px[last];
		py[p] = py[last];
		pz[p] = pz[last];
		vx[p] = vx[last];
		vy[p] = vy[last];
		vz[p] = vz[last];
		life[p] = life[last];
		maxLife[p] = maxLife[last];
		psize[p] = psize[last];
	}

	private static int band(float lifeShare) {
		// Share 1 gives band 0; share 0.6 gives 0.4 * 4 = 1.6, band 1; share 0.1 gives 3.6, band
		// 3.
		int b = (int) ((1 - lifeShare) * BANDS);
		return b < 0 ? 0 : (b >= BANDS ? BANDS - 1 : b);
	}

	/**
	 * Writes one quad of two triangles per particle, facing the direction from this node to eye,
	 * sorted by fade band.
	 */
	protected final void buildQuads(Vector3 eye) {
		// The quad normal points at the eye; right and up span the quad.
		float nx = eye.getX() - position.getX();
		float ny = eye.getY() - position.getY();
		float nz = eye.getZ() - position.getZ();
		float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// All quads share one normal taken from the node's position, not each particle's; if the
		// eye sits on the node the normal falls back to +z.
		if (len < 1e-6f) {
			nx = 0; ny = 0; nz = 1;
		} else {
			nx /= len; ny /= len; nz /= len;
		}
		// right = (0,1,0) x n, up = n x right
		float rx = nz, ry = 0, rz = -nx;
		len = (float) Math.sqrt(rx * rx + rz * rz);
		// A normal straight up or down makes (0,1,0) x n vanish, so right then falls back to +x.
		if (len < 1e-6f) {
			rx = 1; rz = 0;
		} else {
			rx /= len; rz /= len;
		}
		// up = n x right completes the frame; it is unit length because n and right are orthogonal
		// unit vectors.
		float ux = ny * rz - nz * ry, uy = nz * rx - nx * rz, uz = nx * ry - ny * rx;

		int[] start = bandStart;
		// Counting sort by band: start[b + 1] first counts band b, then the running sum turns
		// counts into first slots, so counts 2, 0, 3, 1 give starts 0, 2, 2, 5 and a total of 6.
		for (int b = 0; b <= BANDS; b++) {
			start[b] = 0;
		}
		for (int p = 0; p < count; p++) {
			start[band(life[p] / maxLife[p]) + 1]++;
		}
		for (int b = 1; b <= BANDS; b++) {
			start[b] += start[b - 1];
		}
		int[] next = bandNext;
		System.arraycopy(start, 0, next, 0, BANDS);
		for (int p = 0; p < count; p++) {
			// Each particle takes the next free quad of its band; its 48 floats start at that slot
			// times 48.
			int pos = next[band(life[p] / maxLife[p])]++ * FLOATS_PER_PARTICLE;
			float h = psize[p] * 0.5f;
			float ax = rx * h, ay = ry * h, az = rz * h;
			float bx = ux * h, by = uy * h, bz = uz * h;
			// corners: 0 (-,-), 1 (+,-), 2 (-,+), 3 (+,+); triangles 0 1 2 and 2 1 3
			pos = corner(pos, p, -ax - bx, -ay - by, -az - bz, 0, 1, nx, ny, nz);
			pos = corner(pos, p, ax - bx, ay - by, az - bz, 1, 1, nx, ny, nz);
			pos = corner(pos, p, -ax + bx, -ay + by, -az + bz, 0, 0, nx, ny, nz);
			pos = corner(pos, p, -ax + bx, -ay + by, -az + bz, 0, 0, nx, ny, nz);
			pos = corner(pos, p, ax - bx, ay - by, az - bz, 1, 1, nx, ny, nz);
			corner(pos, p, ax + bx, ay + by, az + bz, 1, 0, nx, ny, nz);
		}
		((Buffer) vertexBuffer).position(0);
		// Only the count * 48 live floats are copied, and the buffer is rewound before and after
		// so that the draw reads from vertex 0.
		vertexBuffer.put(vertices, 0, count * FLOATS_PER_PARTICLE);
		((Buffer) vertexBuffer).position(0);
		vertexDirty = true;
	}

	private int corner(int pos, int p, float dx, float dy, float dz, float u, float v, float nx, float ny, float nz) {
		float[] out = vertices;
		out[pos++] = px[p] + dx;
		out[pos++] = py[p] + dy;
		out[pos++] = pz[p] + dz;
		out[pos++] = u;
		out[pos++] = v;
		out[pos++] = nx;
		out[pos++] = ny;
		out[pos++] = nz;
		return pos;
	}

	@Override
	public void draw(GlRenderer renderer) {
		if (!visible || count == 0) {
			return;
		}
		bindState(renderer);
		bindTexturedVertices(renderer);
		renderer.bindTexture(texture);
		renderer.pushDrawMode(0);
		for (int b = 0; b < BANDS; b++) {
			// A band's vertices start at bandStart[b] * 6, six vertices per quad; an empty band
			// draws nothing.
			int n = bandStart[b + 1] - bandStart[b];
			if (n > 0) {
				// Band 0 draws at full alpha, band 3 at a quarter.
				renderer.multiplyColor(1, 1, 1, 1 - b / (float) BANDS);
				renderer.drawArrays(GL11.GL_TRIANGLES, bandStart[b] * 6, n * 6);
				renderer.popColor();
			}
		}
		renderer.popDrawMode();
		unbindState(renderer);
	}
}
