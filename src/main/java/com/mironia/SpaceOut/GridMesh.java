/*
 * Builds one textured unit quad per cell of a width by height grid and draws one of them at a
 * time. Every quad sits at the same position, but each is mapped to its own region of the texture.
 * The constructor packs all cells into a single vertex array, row by row, so cell i sits at x = i
 * % width and y = i / width. setFrame chooses which cell draw shows, and drawFrame can also be
 * called directly with any cell index.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.opengles.GL11;

public class GridMesh extends SceneNode {
	
	protected int texture;
	/**
	 * Stays 0 until setFrame is called, so nothing is drawn before then.
	 */
	protected int frame = 0;
	protected boolean doubleSided;
	
	public GridMesh( GlRenderer renderer, int textureId, int width, int height, boolean doubleSided ) 
	{
		texture = textureId;
		this.doubleSided = doubleSided;
		renderer.loadTexture( textureId );
		
		int gridSize = width * height;
		// Each cell writes 4 vertices for its front face, plus 4 more for a back face when
		// double-sided; drawFrame uses the same count to step between cells.
		int quadPointCount = (doubleSided ? 8 : 4 );
		int pos = 0;
		// 8 floats per vertex: position, texture coordinates, normal
		float[] vertexArray = new float[ gridSize * 8 * quadPointCount ];
		float dx = 1.f / width;
		float dy = 1.f / height;

		int x = 0;
		int y = 0;
		for ( int i=0 ; i<gridSize ; ++i) 
		{
			// Wraps to the next row once x passes the last column. For example, width 4 and height
			// 2 give dx 0.25 and dy 0.5, and cell 5 lands at x 1, y 1, so its texture spans u 0.25
			// to 0.5 and v 0.5 to 1.
			if ( x >= width ) {
				x = 0;
				++y;
			}
			
			vertexArray[pos++] = 0.5f;
			vertexArray[pos++] = 0.5f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = dx * (x+1);
			vertexArray[pos++] = dy * y;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 1.0f;
	
			vertexArray[pos++] = -0.5f;
			vertexArray[pos++] = 0.5f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = dx * x;
			vertexArray[pos++] = dy * y;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 1.0f;
	
			vertexArray[pos++] = 0.5f;
			vertexArray[pos++] = -0.5f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = dx * (x+1);
			vertexArray[pos++] = dy * (y+1);
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 1.0f;
	
			vertexArray[pos++] = -0.5f;
			vertexArray[pos++] = -0.5f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = dx * x;
			vertexArray[pos++] = dy * (y+1);
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 0.0f;
			vertexArray[pos++] = 1.0f;

			// The back face repeats the corners wound the opposite way, with normal -1 and u
			// swapped so the image is mirrored. Its first vertex equals the front's last one, so
			// the strip's joining triangles have zero area.
			if ( doubleSided  ) {
				vertexArray[pos++] = -0.5f;
				vertexArray[pos++] = -0.5f;
				vertexArray[pos++] = 0.0f;				
				vertexArray[pos++] = dx * (x+1);
				vertexArray[pos++] = dy * (y+1);
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = -1.0f;
		
				vertexArray[pos++] = -0.5f;
				vertexArray[pos++] = 0.5f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = dx * (x+1);
				vertexArray[pos++] = dy * y;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = -1.0f;
		
				vertexArray[pos++] = 0.5f;
				vertexArray[pos++] = -0.5f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = dx * x;
				vertexArray[pos++] = dy * (y+1);
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = -1.0f;
		
				vertexArray[pos++] = 0.5f;
				vertexArray[pos++] = 0.5f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = dx * x;
				vertexArray[pos++] = dy * y;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = 0.0f;
				vertexArray[pos++] = -1.0f; 
			}
			
			++x;
		}
		setVertexArray( vertexArray );
	}
	
	public final void setFrame( int frame ) {
		this.frame = frame;
	}
	
	@Override
	public void draw( GlRenderer renderer ) 
	{
		bindState( renderer );

		bindTexturedVertices( renderer );
		renderer.bindTexture( texture );

		renderer.pushDrawMode( 0 );
		drawFrame( renderer, frame );
		renderer.popDrawMode();
		
		unbindState( renderer );
	}

	public final void drawFrame( GlRenderer renderer, int frame )
	{
		// frame counts cells, so it is multiplied by the vertices written per cell to match
		// vertexArray.
		renderer.drawArrays( GL11.GL_TRIANGLE_STRIP, frame * (doubleSided ? 8 : 4), doubleSided ? 8 : 4 );
	}
}
