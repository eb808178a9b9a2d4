/*
 * Draws a bitmap as a quad centred on the node. The constructor reads the image's pixel size into
 * scale and stores a unit square as four interleaved strip vertices, and draw binds state,
 * vertices and texture before drawArrays.
 */
package com.mironia.Z3DLib.scene;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

public class Sprite extends SceneNode {
	private float	width;
	private float	height;
	protected int	resourceId;
	
	protected Sprite() {
		loadTexture(null, 0);
	}
	public Sprite(Context context, int resource) {
		loadTexture(context, resource);
	}
	private void loadTexture(Context context, int resource) {
		resourceId = resource;
		
		position.set(0, 0, 0);
		// Zeroed so that the checks below always take the bitmap size; scale[2] keeps the 1 set by
		// resetTransform.
		scale[0] = 0.0f;
		scale[1] = 0.0f;
		
		if(context != null) {
			BitmapFactory.Options	opts = new BitmapFactory.Options();			
			// Only the width and height are read; no pixels are decoded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resource, opts);
			width		= opts.outWidth;
			height		= opts.outHeight;	
		} else {
			width = height = 1.0f;
		}

		if(scale[0] == 0.0f)
			scale[0] = width;
		
		if(scale[1] == 0.0f)
			scale[1] = height;

		float	vertices[] = {
				+0.5f, +0.5f, 0.0f, //右上
				-0.5f, +0.5f, 0.0f, //左上
				+0.5f, -0.5f, 0.0f, //右下
				-0.5f, -0.5f, 0.0f, //左下
		};
		
		float	uvs[] = {
				1.0f, 0.0f,
				0.0f, 0.0f,
				1.0f, 1.0f,
				0.0f, 1.0f,
		};
		
		float	normals[] = {
				0.0f, 0.0f, 1.0f,
				0.0f, 0.0f, 1.0f,
				0.0f, 0.0f, 1.0f,
				0.0f, 0.0f, 1.0f,
		};
		
		setInterleavedData(vertices, uvs, normals);	
	}
	public final void mirrorTexCoords() {
		// Each vertex is 8 floats with its UV at 3 and 4, so indices 3, 11, 19 and 27 hold the u
		// values; swapping them flips the image horizontally.
		vertexBuffer.put(3, 0.0f);
		vertexBuffer.put(4, 0.0f);
		              
		vertexBuffer.put(11, 1.0f);
		vertexBuffer.put(12, 0.0f);
		              
		vertexBuffer.put(19, 0.0f);
		vertexBuffer.put(20, 1.0f);
		              
		vertexBuffer.put(27, 1.0f);
		vertexBuffer.put(28, 1.0f);
		              
		((Buffer) vertexBuffer).position(0);
		// Makes the next bindTexturedVertices upload the edited data.
		vertexDirty = true;
	}
	
	@Override
	public void draw(GlRenderer gl) {
		bindState(gl);
		
		bindTexturedVertices(gl);
		gl.bindTexture(resourceId);
		gl.drawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
		drawChildren(gl);
		
		unbindState(gl);
	}
}
