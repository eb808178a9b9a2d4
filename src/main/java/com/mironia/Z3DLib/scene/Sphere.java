/*
 * Builds a textured unit sphere drawn as one triangle strip. The constructor fills interleaved
 * position, UV and normal data column by column, and its indices run up one column and down the
 * next. draw binds the node state, the vertices and the texture, then draws the strip and the
 * children.
 */
package com.mironia.Z3DLib.scene;

import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

public final class Sphere extends SceneNode {
	private int	resourceId;
	private int indexCount = 0;
	
	public Sphere(int resource) {
		this(resource, 20, 40);
	}
	/**
	 * lowDetail's value is ignored; this overload always selects 10 stacks and 20 slices.
	 */
	public Sphere(int resource, byte lowDetail) {
		this(resource, 10, 20);
	}
	private Sphere(int resource, int stacks, int slices) {
		resourceId = resource;
		int		idx;
		int		off = 0;
		int		v;
		boolean	wind = true;
		// With the defaults of 20 stacks and 40 slices, the steps are 4.5° of latitude and 18° of
		// longitude, giving 21 columns of 41 vertices.
		float	d0 = 180.0f / slices;
		float	d1 = 360.0f / stacks;
		float	u, x, y, z, f0;
		
		allocInterleavedBuffer((slices+1) * (stacks+1));
		allocIndexBuffer((stacks+1) * (slices+1) * 2);
		
		for(u=0; u < 360.0f + d1; u+= d1) {
			for(f0=-90.0f, v=0; f0 < 90.0f + d0; f0+= d0, ++off, ++v) {
				// degrees to radians
				double rU = u * 0.017453292519943295;
				double rV = f0 * 0.017453292519943295;
				x = (float)(Math.cos(rV) * Math.cos(rU));
				z = (float)(Math.cos(rV) * Math.sin(rU));
				y = (float)(-Math.sin(rV));
				vertexBuffer.put(x);
				vertexBuffer.put(y);
				vertexBuffer.put(z);
				
				vertexBuffer.put(1-u/360.0f);
				vertexBuffer.put((f0+90)/180.0f);
				
				vertexBuffer.put(x);
				vertexBuffer.put(y);
				vertexBuffer.put(z);
				if(u < 360.0f) {
					if(wind) {
						indexBuffer.put((short)off);
						indexBuffer.put((short)(off + slices + 1));
					} else {
						// (off - v) is the first vertex of the current column
						idx = (off - v) + slices + 1 - v -1;
						// idx is the current column's start plus slices minus v. With 40 slices,
						// the second column starts at 41, so v = 0 gives idx 81, its top vertex,
						// paired with 122 in the next column.
						indexBuffer.put((short)(idx + slices + 1));
						indexBuffer.put((short)idx);
					}
				}
			}
			wind = !wind;
		}
		
		// Equals stacks·(slices+1)·2, for example 20·41·2 = 1640.
		indexCount = indexBuffer.position();
		((Buffer) vertexBuffer).position(0);
		((Buffer) indexBuffer).position(0);
	}
	
	@Override
	public final void draw(GlRenderer renderer) {
		bindState(renderer);
		bindTexturedVertices(renderer);
		renderer.bindTexture(resourceId);
		drawIndices(renderer, GL11.GL_TRIANGLE_STRIP, indexCount, 0);
		drawChildren(renderer);
		unbindState(renderer);
	}
}
