/*
 * Touch-picking node that projects a short line from its own space to screen coordinates and, when
 * the pick query's touch point falls in the region derived from it, records itself as the hit if
 * it is nearer than any hit recorded so far. Mode 0 tests a circle around the projected start
 * point, whose radius is the projected line length. Segment mode tests the touch with
 * distanceToBox against two corners mirrored around the start point. The static scratch array is
 * shared by all sensors, so its values hold only within one traverse call. Children are traversed
 * only while the node is both visible and enabled.
 */
package com.mironia.Z3DLib.scene;

import com.mironia.Z3DLib.MathUtil;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.PickQuery;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.texture.GlRenderer;

public final class LineSensor extends SceneNode
{
    // Projected screen coordinates: start point at 0..1, end point at 4..5
    private static float[] scratch = new float[8];
    /**
     * 0 selects the circle test; 1, set by setSegmentMode, selects the mirrored-corner test.
     */
    private int mode = 0;
    /**
     * Defaults to about 0.707 along x; in segment mode the end point is also offset by tipOffset
     * in y.
     */
    private float length = (float) Math.sqrt(0.5);
    private float tipOffset;
    private boolean enabled = true;

    public LineSensor()
    {
    }

    public LineSensor(SceneNode scenenode)
    {
        super(scenenode);
    }

    public final void setSegmentMode()
    {
        mode = 1;
        length = 0.3F;
        tipOffset = 0.25F;
    }

    /**
     * Switches back to the circle test with the given length.
     */
    public final void setLength(float newLength)
    {
        mode = 0;
        length = newLength;
    }

    public final void setEnabled(boolean isEnabled)
    {
        enabled = isEnabled;
    }

    @Override
    public final void traverse(Renderer engine, PickQuery query, Matrix projectionMatrix, int viewport[])
    {
        if(visible && enabled)
        {
            GlRenderer glrenderer = engine.getRenderer();
            bindState(glrenderer);
            Matrix modelView = glrenderer.currentMatrix();
            // Both tests project points placed at z = -50 and continue only when MathUtil.project
            // returns 1 for both points.
            if(mode == 0)
            {
                Vector3 start = Vector3.obtain(0.0F, 0.0F, -50F);
                Vector3 end = Vector3.obtain(length, 0.0F, -50F);
                if(MathUtil.project(start, modelView, projectionMatrix, viewport, scratch, 0) == 1 && MathUtil.project(end, modelView, projectionMatrix, viewport, scratch, 4) == 1)
                {
                    float dx = scratch[4] - scratch[0];
                    float dy = scratch[5] - scratch[1];
                    float touchDx = query.getX() - scratch[0];
                    float touchDy = query.getY() - scratch[1];
                    float touchDistSq = touchDx * touchDx + touchDy * touchDy;
                    // Example: a start at (100,100) and an end at (160,180) give a radius of 100;
                    // a touch at (130,140) is 50 away, so it hits.
                    float lineLengthSq = dx * dx + dy * dy;
                    // Hit when the touch lies within the projected length around the start point
                    if(touchDistSq < lineLengthSq)
                    {
                        float distance = (float) Math.sqrt(touchDistSq);
                        // A recorded hit distance of 0 counts as no hit yet; otherwise only a
                        // nearer sensor replaces the recorded one.
                        if(query.getHitDistance() == 0.0F || distance < query.getHitDistance())
                        {
                            query.setHitTag(tag);
                            query.setHitDistance(distance);
                            query.setHitNode(this);
                        }
                    }
                }
                // Pooled vectors are returned whether or not the projection succeeded.
                start.release();
                end.release();
            } else
            {
                Vector3 start = Vector3.obtain(0.0F, 0.0F, -50F);
                Vector3 end = Vector3.obtain(length, tipOffset, -50F);
                Vector3 touch = Vector3.obtain();
                if(MathUtil.project(start, modelView, projectionMatrix, viewport, scratch, 0) == 1 && MathUtil.project(end, modelView, projectionMatrix, viewport, scratch, 4) == 1)
                {
                    float dx = scratch[4] - scratch[0];
                    float dy = scratch[5] - scratch[1];
                    // Screen segment mirrored around the projected start point
                    start.set(scratch[0] - dx, scratch[1] - dy, 0.0F);
                    end.set(dx + scratch[0], dy + scratch[1], 0.0F);
                    touch.set(query.getX(), query.getY(), 0.0F);
                    // Example: a start at (100,100) and an end at (130,120) give corners (70,80)
                    // and (130,120); the stored distance is still measured from the projected
                    // start point.
                    if(touch.distanceToBox(start, end) == 0.0F)
                    {
                        float touchDx = query.getX() - scratch[0];
                        float touchDy = query.getY() - scratch[1];
                        float distance = (float) Math.sqrt(touchDx * touchDx + touchDy * touchDy);
                        if(query.getHitDistance() == 0.0F || distance < query.getHitDistance())
                        {
                            query.setHitTag(tag);
                            query.setHitDistance(distance);
                            query.setHitNode(this);
                        }
                    }
                }
                start.release();
                end.release();
                touch.release();
            }
            // State is unbound before the children are traversed.
            unbindState(glrenderer);
            super.traverse(engine, query, projectionMatrix, viewport);
        }
    }
}
