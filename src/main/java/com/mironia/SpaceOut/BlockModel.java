/*
 * Builds the block mesh once in the constructor: every face of every damage level is generated
 * from FACES into mesh, repacked into the node's vertex array at 8 or 10 floats a vertex, and
 * given an index array with one run of 30 indices per level. A single block is drawn with
 * drawLevel, which picks its level's index run. A batched group instead calls writeBlock to copy a
 * level's 10-float vertices, shifted to the cell, into a shared buffer.
 */
package com.mironia.SpaceOut;

import android.content.Context;

import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * The block mesh: a box of 4 by 1.32 by 4 units (the block spacing of BlockGroup) centred on the
 * origin, with its top face towards +z and its four sides; the back face is never seen. The mesh
 * is held at four damage levels, one per remaining hit (level = health - 1). The levels share the
 * shape; each maps its second texture coordinates into its own cell of the first row of the
 * group's 4x4 secondary texture, where the damage shows.
 *
 * Vertices are 10 floats: position, texture coordinates, secondary texture coordinates, normal
 * (the 40-byte layout of bindMultiTexturedVertices). The overlay model, drawn over blocks that
 * are not shown, has no secondary coordinates: 8 floats, the layout of bindTexturedVertices.
 */
public class BlockModel extends SceneNode {
	private static final int LEVELS = 4;
	private static final float HALF_X = 2.0f, HALF_Y = 0.66f, HALF_Z = 2.0f;
	/** Alpha of the overlay model's material. */
	private static final float OVERLAY_ALPHA = 0.5f;
	// Face normals with two tangents each, chosen so that tangent1 x tangent2 = normal; the top
	// face comes first so that its 6 indices lead each level.
	private static final float[][] FACES = {
		{ 0, 0, 1, 1, 0, 0, 0, 1, 0 },
		{ -1, 0, 0, 0, 0, 1, 0, 1, 0 },
		{ 1, 0, 0, 0, 1, 0, 0, 0, 1 },
		{ 0, -1, 0, 1, 0, 0, 0, 0, 1 },
		{ 0, 1, 0, 0, 0, 1, 1, 0, 0 },
	};
	/**
	 * 5 faces of 2 triangles each give 30 indices; with 20 vertices a level, the four levels use
	 * 80 vertices, well within short range.
	 */
	private static final int INDICES_PER_BLOCK = FACES.length * 6;

	/** Vertices per block at one level. */
	public final int vertexCount = FACES.length * 4;
	private final boolean overlay;
	/** All levels, 10 floats per vertex. */
	private final float[] mesh = new float[LEVELS * FACES.length * 4 * 10];
	/** Indices of one level, from vertex 0 of that level. */
	private final short[] faceIndices = new short[INDICES_PER_BLOCK];

	public BlockModel(Context context, boolean overlay) {
		this.overlay = overlay;
		int pos = 0;
		for (int level = 0; level < LEVELS; level++) {
			for (float[] f : FACES) {
				for (int corner = 0; corner < 4; corner++) {
					// The corner bits pick the tangent signs: 0 is (-,-), 1 (+,-), 2 (-,+), 3
					// (+,+).
					float s1 = (corner & 1) == 0 ? -1 : 1;
					float s2 = (corner & 2) == 0 ? -1 : 1;
					// Centre of the face plus the two tangents, scaled to the half extents.
					float x = f[0] + s1 * f[3] + s2 * f[6];
					float y = f[1] + s1 * f[4] + s2 * f[7];
					float z = f[2] + s1 * f[5] + s2 * f[8];
					// u runs with the first tangent and v against the second, so corner 0 maps to
					// (0, 1) and corner 3 to (1, 0).
					float u = (s1 + 1) * 0.5f;
					float v = (1 - s2) * 0.5f;
					// For the top face's corner 3 the sums are (1, 1, 1), scaled to (2.0, 0.66,
					// 2.0).
					mesh[pos++] = x * HALF_X;
					mesh[pos++] = y * HALF_Y;
					mesh[pos++] = z * HALF_Z;
					mesh[pos++] = u;
					mesh[pos++] = v;
					// Secondary coordinates squeeze the face into cell level of the first row:
					// level 2 gets u 0.5 to 0.75 and v 0 to 0.25.
					mesh[pos++] = (level + u) * 0.25f;
					mesh[pos++] = v * 0.25f;
					// The face centre doubles as its normal.
					mesh[pos++] = f[0];
					mesh[pos++] = f[1];
					mesh[pos++] = f[2];
				}
			}
		}
		// Corners (-,-), (+,-), (-,+), (+,+): triangles 0 1 2 and 2 1 3 turn counter-clockwise
		// seen from outside.
		for (int face = 0; face < FACES.length; face++) {
			int base = face * 4;
			int i = face * 6;
			faceIndices[i] = (short) base;
			faceIndices[i + 1] = (short) (base + 1);
			faceIndices[i + 2] = (short) (base + 2);
			faceIndices[i + 3] = (short) (base + 2);
			faceIndices[i + 4] = (short) (base + 1);
			faceIndices[i + 5] = (short) (base + 3);
		}

		// The overlay keeps floats 0..4 (position, texture coordinates) and 7..9 (normal),
		// dropping the secondary pair to fit the 8-float layout.
		int stride = overlay ? 8 : 10;
		int vertices = LEVELS * vertexCount;
		float[] data = new float[vertices * stride];
		for (int v = 0; v < vertices; v++) {
			int src = v * 10;
			int dst = v * stride;
			System.arraycopy(mesh, src, data, dst, 5);
			if (overlay) {
				System.arraycopy(mesh, src + 7, data, dst + 5, 3);
			} else {
				System.arraycopy(mesh, src + 5, data, dst + 5, 5);
			}
		}
		setVertexArray(data);
		short[] indices = new short[LEVELS * INDICES_PER_BLOCK];
		for (int level = 0; level < LEVELS; level++) {
			for (int i = 0; i < INDICES_PER_BLOCK; i++) {
				// Each level's copy of the face indices is shifted by level * 20, so level 1
				// begins at vertex 20 and level 3 at vertex 60.
				indices[level * INDICES_PER_BLOCK + i] = (short) (faceIndices[i] + level * vertexCount);
			}
		}
		setIndexArray(indices);
	}

	public int getIndicesPerBlock() {
		return INDICES_PER_BLOCK;
	}

	/**
	 * Writes the block of mesh level meshLevel moved to (x, y) into dst from float dstOffset, and
	 * its indices into indices from slot * indicesPerBlock, numbered for vertices that start at
	 * slot * vertexCount.
	 */
	public void writeBlock(FloatBuffer dst, int dstOffset, int meshLevel, float x, float y, short[] indices, int slot,
			int indicesPerBlock) {
		int level = clampLevel(meshLevel);
		// Reads from mesh, so it always writes 10 floats per vertex whatever overlay is; level 3
		// starts at float 600.
		int src = level * vertexCount * 10;
		for (int v = 0; v < vertexCount; v++) {
			for (int k = 0; k < 10; k++) {
				float value = mesh[src++];
				// Only x and y are shifted; z stays as built.
				if (k == 0) {
					value += x;
				} else if (k == 1) {
					value += y;
				}
				dst.put(dstOffset++, value);
			}
		}
		// Indices are shorts, so slot * 20 + 19 must stay below 32768, which allows slots 0 to
		// 1637.
		int first = slot * vertexCount;
		for (int i = 0; i < indicesPerBlock; i++) {
			indices[slot * indicesPerBlock + i] = (short) (first + faceIndices[i]);
		}
	}

	/**
	 * Sets the colour of the model's material: the overlay is half transparent.
	 */
	public void applyMaterial(GlRenderer renderer) {
		renderer.setAlphaScale(overlay ? OVERLAY_ALPHA : 1.0f);
	}

	/**
	 * Draws one block at the level for health (health - 1, kept within 0..3) with the layout and
	 * texture already set; topOnly draws just the face towards the camera.
	 */
	public void drawLevel(GlRenderer renderer, int health, boolean topOnly) {
		// health 3 picks level 2 and index offset 60; health 0 or -1 clamps to level 0. topOnly
		// works because the top face's 6 indices lead each level.
		drawIndices(renderer, GL11.GL_TRIANGLES, topOnly ? 6 : INDICES_PER_BLOCK, clampLevel(health - 1) * INDICES_PER_BLOCK);
	}

	private static int clampLevel(int level) {
		return level < 0 ? 0 : (level >= LEVELS ? LEVELS - 1 : level);
	}
}
