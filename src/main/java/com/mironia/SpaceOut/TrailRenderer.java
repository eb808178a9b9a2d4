/*
 * Keeps a short position history per actor and draws a fading, spinning sprite at each recorded
 * point. The two history arrays give each actor index five consecutive slots, newest first.
 * Float.MIN_VALUE marks an empty slot, which draw skips. recordPositions is called with the
 * current time, and draw reuses that time to set the spin.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.scene.Sprite;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.opengles.GL11;

public final class TrailRenderer extends Sprite {
	
	private static final int TRAIL_PTS = 80;
	private static final int TRAIL_LEN = 5;
	private float worldScale = 1.f;
	private float[] xHistory;
	private float[] yHistory;
	private long time;
	private long lastBucket;
	
	public TrailRenderer( GlRenderer renderer ) 
	{
		super();
		
		resourceId = Constants.TRAIL_TEXTURE;
		renderer.loadTexture( resourceId );
		setPosition( 0.f, 0.f, 2 );
		xHistory = new float[TRAIL_PTS];
		yHistory = new float[TRAIL_PTS];
		for( int i=0 ; i<TRAIL_PTS ; ++i ) {
			xHistory[i] = Float.MIN_VALUE;
			yHistory[i] = Float.MIN_VALUE;
		}
		layer = 7;
	}
	
	public final void setWorldScale( float scale ) {
		worldScale = scale;
	}
	
	public final void recordPositions( long time, Actor[] actors ) 
	{
		this.time = time;
		// Time is grouped into 25 ms buckets. Calls at 1000 and 1010 ms both fall in bucket 40, so
		// the second only overwrites the newest slot, while a call at 1025 ms first shifts the
		// history one slot older.
		time /= 25;
		int len = actors.length;
		for( int j=0 ; j<len ; ++j ) 
		{
			if ( actors[j].inPlay ) 
			{
				final int offs = j*TRAIL_LEN;
				if ( time > lastBucket ) {
					for( int i=TRAIL_LEN-1 ; i>0 ; --i ) {
						xHistory[offs+i] = xHistory[offs+i-1];
						yHistory[offs+i] = yHistory[offs+i-1];
					}
				}
				xHistory[offs] = actors[j].position.getX();
				yHistory[offs] = actors[j].position.getY();
			}
			else {
				// An actor out of play loses its whole trail at once.
				final int offs = j*TRAIL_LEN;
				for( int i=0 ; i<TRAIL_LEN ; ++i ) {
					xHistory[offs+i] = Float.MIN_VALUE;
					yHistory[offs+i] = Float.MIN_VALUE;
				}
			}
		}
		// Set only after the loop, so every actor gets the same shift decision for this bucket.
		lastBucket = time;
	}
	
	@Override
	public final void draw( GlRenderer renderer ) 
	{
		if ( !visible )
			return;
		
		bindState( renderer );
		bindTexturedVertices( renderer );
		renderer.bindTexture( resourceId );

		renderer.pushDrawMode( 0 );

		final int len = xHistory.length;
		// The spin completes once every 2000 ms, so time 500 gives 90 degrees.
		float degrees = ( ( time % 2000 ) / 2000.f ) * 360;
		// Size is inverse to worldScale, e.g. worldScale 2 gives 2.5.
		float scale = 5.f / worldScale;
		for( int i=0 ; i<len ; ++i ) 
		{
			if ( xHistory[i] != Float.MIN_VALUE ) 
			{
				renderer.pushMatrix();
				// The slot within its actor's five, newest first, gives alphas 1, 0.8, 0.6, 0.4, 0.2.
				float alpha = 1 - ( i % TRAIL_LEN ) *.2f;
				// Each older slot is turned 36 degrees less, because 180 * alpha drops from 180 to
				// 144, 108 and so on.
				renderer.currentMatrix().translate( xHistory[i], yHistory[i], 0.f ).scale( scale, scale, scale ).rotate( 180 * alpha + degrees, 0, 0, 1 );
				renderer.setAlphaScale( alpha );
				renderer.drawArrays( GL11.GL_TRIANGLE_STRIP, 0, 4 );
				renderer.popMatrix();
			}
		}
		renderer.popDrawMode();
		
		unbindState( renderer );
	}
	
	public final void clear() 
	{
		int len = xHistory.length;
		for( int i=0 ; i<len ; ++i ) {
			xHistory[i] = Float.MIN_VALUE;
			yHistory[i] = Float.MIN_VALUE;
		}
	}
}
