/*
 * Builds the sphere geometry in fixed-size arrays. Each half writes its pole and four equator
 * points and four triangles around the pole; subdivide then splits those triangles twice in place,
 * appending new faces and midpoints after them. vertexCursor, uvCursor and faceCount carry the
 * write positions from one half to the next. The edge cache links triangles that share an edge so
 * each midpoint is created once, and it is dropped after construction. Front faces fill the first
 * half of the index array and back faces the second, which lets draw switch textures halfway.
 */
package com.mironia.Z3DLib.scene;

import com.mironia.Z3DLib.IntIntMap;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Unit sphere built from two four-sided pyramids, front pole z = 1 and back pole z = -1, each
 * subdivided twice. The halves share no vertices, and each half is drawn with its own texture.
 */
public final class SphereMesh extends SceneNode
{
    /**
     * Number of indices drawn: 384 once built, which is 128 faces times 3.
     */
    private int indexCount;
    private int frontTexture;
    private int backTexture;
    /**
     * Triangles written so far, which is also the next free triangle slot.
     */
    private int faceCount;
    /**
     * Next free float in positions, three per vertex.
     */
    private int vertexCursor;
    /**
     * Next free float in uvs, two per vertex.
     */
    private int uvCursor;
    private EdgeCache edgeCache;
    private IntIntMap scratchMap;

    /**
     * faceUvs is read up to index 15: u, v pairs for the front half's four equator points at 0 to
     * 7, and for the back half's at 8 to 15.
     */
    public SphereMesh(int frontTexture, int backTexture, float faceUvs[])
    {
        indexCount = 0;
        this.frontTexture = frontTexture;
        this.backTexture = backTexture;
        // Sizes fit 82 vertices and 128 triangles. Per half that is 5 starting points, 8 midpoints
        // in the first pass and 28 in the second, with 4 faces growing to 16 and then 64. These
        // counts hold only if every shared edge gets a single midpoint.
        float positions[] = new float[246];
        float uvs[] = new float[164];
        short indices[] = new short[384];
        faceCount = 0;
        vertexCursor = 0;
        uvCursor = 0;
        // diag = 1/√2 puts the equator points on the unit circle at the diagonals, for example
        // (-0.707, -0.707, 0).
        float diag = 1.0F / (float)Math.sqrt(2D);
        // Front half: pole followed by four equator points
        positions[vertexCursor++] = 0.0F;
        positions[vertexCursor++] = 0.0F;
        positions[vertexCursor++] = 1.0F;
        // The pole's uv is the average of the four corner uvs.
        uvs[uvCursor++] = (faceUvs[0] + faceUvs[2] + faceUvs[4] + faceUvs[6]) / 4F;
        uvs[uvCursor++] = (faceUvs[1] + faceUvs[3] + faceUvs[5] + faceUvs[7]) / 4F;
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[0];
        uvs[uvCursor++] = faceUvs[1];
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[2];
        uvs[uvCursor++] = faceUvs[3];
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[4];
        uvs[uvCursor++] = faceUvs[5];
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[6];
        uvs[uvCursor++] = faceUvs[7];
        // With the first two corners swapped, face 0 is stored as 2, 0, 3. Its counter-clockwise
        // normal points toward -x and -z, into the sphere, matching the inward normals built
        // below; subdivision keeps each parent's order.
        putTriangle(indices, faceCount++, false, 0, 2, 3);
        putTriangle(indices, faceCount++, false, 0, 3, 4);
        putTriangle(indices, faceCount++, false, 0, 4, 1);
        putTriangle(indices, faceCount++, false, 0, 1, 2);
        edgeCache = new EdgeCache(this);
        subdivide(0, positions, uvs, indices);
        // Back half: pole followed by four equator points
        positions[vertexCursor++] = 0.0F;
        positions[vertexCursor++] = 0.0F;
        positions[vertexCursor++] = -1F;
        uvs[uvCursor++] = (faceUvs[8] + faceUvs[10] + faceUvs[12] + faceUvs[14]) / 4F;
        uvs[uvCursor++] = (faceUvs[9] + faceUvs[11] + faceUvs[13] + faceUvs[15]) / 4F;
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[8];
        uvs[uvCursor++] = faceUvs[9];
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[10];
        uvs[uvCursor++] = faceUvs[11];
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[12];
        uvs[uvCursor++] = faceUvs[13];
        positions[vertexCursor++] = -diag;
        positions[vertexCursor++] = diag;
        positions[vertexCursor++] = 0.0F;
        uvs[uvCursor++] = faceUvs[14];
        uvs[uvCursor++] = faceUvs[15];
        int vertexCount = vertexCursor / 3;
        // Back faces list the equator points in the reverse order of the front ones, so after the
        // z flip they also wind inward.
        putTriangle(indices, faceCount++, false, vertexCount - 5, vertexCount - 2, vertexCount - 3);
        putTriangle(indices, faceCount++, false, vertexCount - 5, vertexCount - 1, vertexCount - 2);
        putTriangle(indices, faceCount++, false, vertexCount - 5, vertexCount - 4, vertexCount - 1);
        putTriangle(indices, faceCount++, false, vertexCount - 5, vertexCount - 3, vertexCount - 4);
        // firstFace 64 limits both passes to the back half, whose faces 64 to 67 fill slots up to
        // 127 with their children.
        subdivide(faceCount - 4, positions, uvs, indices);
        edgeCache = null;
        scratchMap = null;
        int count = positions.length;
        // Negated positions are unit vectors pointing at the center, because every vertex lies on
        // the unit sphere.
        float normals[] = new float[count];
        for(int x = 0; x < count; x++)
            normals[x] = -positions[x];

        setInterleavedData(positions, uvs, normals);
        setIndexArray(indices);
        indexCount = faceCount * 3;
    }

    // Writes a triangle; without keepOrder the first two corners are swapped
    private static void putTriangle(short indices[], int face, boolean keepOrder, int first, int second, int third)
    {
        if(keepOrder)
        {
            indices[face * 3 + 0] = (short)first;
            indices[face * 3 + 1] = (short)second;
            indices[face * 3 + 2] = (short)third;
        } else
        {
            indices[face * 3 + 0] = (short)second;
            indices[face * 3 + 1] = (short)first;
            indices[face * 3 + 2] = (short)third;
        }
    }

    // Two passes, each splitting every face from firstFace on into four;
    // edge midpoints are shared through the edge cache and pushed onto the unit sphere
    private void subdivide(int firstFace, float positions[], float uvs[], short indices[])
    {
        int faceEnd = faceCount;
        int vertexPos = vertexCursor;
        int uvPos = uvCursor;
        for(int pass = 0; pass < 2; pass++)
        {
            // New faces go after all faces of the previous pass, and faceEnd grows after each
            // pass, so the second pass also splits the faces the first pass appended. Example: for
            // the front half, faces 0 to 3 become 0 to 15 after pass 1, and pass 2 covers 0 to 15
            // and appends 16 to 63.
            int newFace = faceEnd;
            for(int face = firstFace; face < faceEnd; face++)
            {
                // New vertex numbers follow from the current float position in positions;
                // nextVertex advances only when a midpoint is actually created.
                int nextVertex = vertexPos / 3;
                int v0 = indices[face * 3 + 0];
                int v1 = indices[face * 3 + 1];
                int v2 = indices[face * 3 + 2];
                int mid01 = edgeCache.get(v0, v1);
                if(mid01 == -1)
                {
                    positions[vertexPos++] = (positions[v0 * 3] + positions[v1 * 3]) / 2.0F;
                    positions[vertexPos++] = (positions[v0 * 3 + 1] + positions[v1 * 3 + 1]) / 2.0F;
                    positions[vertexPos++] = (positions[v0 * 3 + 2] + positions[v1 * 3 + 2]) / 2.0F;
                    mid01 = nextVertex++;
                    // A midpoint's UV is the plain average of its ends and is not adjusted when
                    // the position is pushed outward.
                    uvs[uvPos++] = (uvs[v0 * 2] + uvs[v1 * 2]) / 2.0F;
                    uvs[uvPos++] = (uvs[v0 * 2 + 1] + uvs[v1 * 2 + 1]) / 2.0F;
                    Vector3.normalize(positions, vertexPos - 3);
                    edgeCache.put(v0, v1, mid01);
                }
                int mid12 = edgeCache.get(v1, v2);
                if(mid12 == -1)
                {
                    positions[vertexPos++] = (positions[v1 * 3] + positions[v2 * 3]) / 2.0F;
                    positions[vertexPos++] = (positions[v1 * 3 + 1] + positions[v2 * 3 + 1]) / 2.0F;
                    positions[vertexPos++] = (positions[v1 * 3 + 2] + positions[v2 * 3 + 2]) / 2.0F;
                    mid12 = nextVertex++;
                    uvs[uvPos++] = (uvs[v1 * 2] + uvs[v2 * 2]) / 2.0F;
                    uvs[uvPos++] = (uvs[v1 * 2 + 1] + uvs[v2 * 2 + 1]) / 2.0F;
                    Vector3.normalize(positions, vertexPos - 3);
                    edgeCache.put(v1, v2, mid12);
                }
                int mid20 = edgeCache.get(v2, v0);
                if(mid20 == -1)
                {
                    positions[vertexPos++] = (positions[v2 * 3] + positions[v0 * 3]) / 2.0F;
                    positions[vertexPos++] = (positions[v2 * 3 + 1] + positions[v0 * 3 + 1]) / 2.0F;
                    positions[vertexPos++] = (positions[v2 * 3 + 2] + positions[v0 * 3 + 2]) / 2.0F;
                    mid20 = nextVertex++;
                    uvs[uvPos++] = (uvs[v2 * 2] + uvs[v0 * 2]) / 2.0F;
                    uvs[uvPos++] = (uvs[v2 * 2 + 1] + uvs[v0 * 2 + 1]) / 2.0F;
                    Vector3.normalize(positions, vertexPos - 3);
                    edgeCache.put(v2, v0, mid20);
                }
                putTriangle(indices, newFace++, true, v0, mid01, mid20);
                putTriangle(indices, newFace++, true, mid01, v1, mid12);
                putTriangle(indices, newFace++, true, mid12, v2, mid20);
                // The original face slot is reused for the middle triangle, so every face keeps
                // its slot and its winding.
                indices[face * 3 + 0] = (short)mid01;
                indices[face * 3 + 1] = (short)mid12;
                indices[face * 3 + 2] = (short)mid20;
            }

            // Each pass starts with an empty cache, because the edges it sees are those of the
            // faces the previous pass produced.
            edgeCache.clear();
            faceEnd = newFace;
        }

        faceCount = faceEnd;
        vertexCursor = vertexPos;
        uvCursor = uvPos;
    }

    /**
     * Changes only the texture ids; the geometry and the UVs built from faceUvs stay as they are.
     */
    public final void setTextures(int front, int back)
    {
        frontTexture = front;
        backTexture = back;
    }

    @Override
    public final void draw(GlRenderer glrenderer)
    {
        bindState(glrenderer);
        bindTexturedVertices(glrenderer);
        // The first half of the indices (front, 192 for the default build) uses frontTexture, the
        // second half uses backTexture.
        glrenderer.bindTexture(frontTexture);
        drawIndices(glrenderer, GL11.GL_TRIANGLES, indexCount / 2, 0);
        glrenderer.bindTexture(backTexture);
        drawIndices(glrenderer, GL11.GL_TRIANGLES, indexCount / 2, indexCount / 2);
        // Children are drawn after both halves.
        drawChildren(glrenderer);
        unbindState(glrenderer);
    }
}
