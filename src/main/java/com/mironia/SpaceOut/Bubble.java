/*
 * Draws and animates a moving panel: a rectangle with an arrow and an offset outline, whose centre
 * travels along a quadratic Bezier from the cursor point, through the anchor, to the buffer point.
 * start begins the first leg, from cursor to anchor. When that leg ends, a pending replay carries
 * straight on; otherwise the bubble sets returning and waits until update or restart begins the
 * second leg, from anchor to buffer, after which it hides. While it moves, animate rewrites the
 * centre and the arrow target and marks the mesh dirty, and draw rebuilds and uploads the vertices
 * before rendering.
 */
package com.mironia.SpaceOut;

import android.util.FloatMath;

import com.mironia.Z3DLib.MathUtil;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Native;
import com.mironia.Z3DLib.PickQuery;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.opengles.GL11;

public final class Bubble extends SceneNode
{
	/**
	 * Curve points: cursor is the start, anchor is passed through at the curve's midpoint, and
	 * buffer is the end; center is the position currently drawn.
	 */
	private float anchorX;
	private float bufferX;
	private float cursorX;
	private float centerX;

	private float anchorY;
	private float bufferY;
	private float cursorY;
	private float centerY;

	private float width;
	private float height;

	private boolean active;
	private boolean returning;
	private float progress;
	private float phase;
	private boolean replayPending;

	/**
	 * Derived in recomputeControlPoint from anchor, cursor and buffer; never set directly.
	 */
	private float controlX;
	private float controlY;

	/**
	 * Point the arrow aims at; animate keeps it within 0.1 of the origin.
	 */
	private float targetX;
	private float targetY;

	private boolean meshDirty;
	/**
	 * Holds 22 vertices of 3 floats: 0-3 the inner rectangle, 4-7 the rectangle grown by 0.01,
	 * 8-14 the arrow polygon and 15-21 the arrow outline.
	 */
	private float[] vertices;
	private boolean boosted;
	/**
	 * Receives two projected screen points in traverse, at offsets 0 and 4.
	 */
	private float[] hitBuffer;

	public Bubble(float x, float y, float w, float h)
	{
		meshDirty = false;

		progress = 0;
		phase = 0;
		replayPending = false;
		boosted = false;
		hitBuffer = new float[8];

		targetX = 0;
		targetY = 0;

		active = false;
		returning = false;

		anchorX = x;
		bufferX = x;
		cursorX = x;
		centerX = x;
		anchorY = y;
		bufferY = y;
		cursorY = y;
		centerY = y;

		width = w;
		height = h;

		visible = false;

		layer = 1;
		vertexMultiBuffered = true;

		vertices = new float[66];
		// The index array holds four strip runs: 0-3 the inner rectangle, 4-7 the outer one, 8-20
		// the arrow and 21-33 its outline; draw addresses them by these offsets.
		short[] indices = new short[34];

		buildVertices();

		indices[0] = 1; indices[1] = 2; indices[2] = 0; indices[3] = 3;
		indices[4] = 5; indices[5] = 6; indices[6] = 4; indices[7] = 7;
		indices[8] = 11; indices[9] = 10; indices[10] = 12; indices[11] = 13;
		indices[12] = 13; indices[13] = 10; indices[14] = 8; indices[15] = 9;
		indices[16] = 9; indices[17] = 13; indices[18] = 13; indices[19] = 8;
		indices[20] = 14; indices[21] = 18; indices[22] = 17; indices[23] = 19;
		indices[24] = 20; indices[25] = 20; indices[26] = 17; indices[27] = 15;
		indices[28] = 16; indices[29] = 16; indices[30] = 20; indices[31] = 20;
		indices[32] = 15; indices[33] = 21;

		setVertexArray(vertices);
		setIndexArray(indices);

		tag = 1100;
	}

	private void setVertex(int index, float x, float y, float z)
	{
		vertices[index * 3 + 0] = x;
		vertices[index * 3 + 1] = y;
		vertices[index * 3 + 2] = z;
	}

	// Control point chosen so the curve passes through the anchor at its midpoint.
	private void recomputeControlPoint()
	{
		// Example: cursor (0,0), buffer (4,0) and anchor (2,2) give control (2,4), and at t=0.5
		// the curve is 0.5*(2,4) + 0.25*(4,0) = (2,2).
		controlX = anchorX * 2 - (cursorX + bufferX) * 0.5f;
		controlY = anchorY * 2 - (cursorY + bufferY) * 0.5f;
	}

	private void buildVertices()
	{
		float halfWidth = width * 0.5f;
		float halfHeight = height * 0.5f;

		// Depths are 1.0 for the rectangle, 0.8 for the arrow, 0.6 for the enlarged rectangle and
		// 0.4 for the outline.
		setVertex(0, centerX - halfWidth, centerY - halfHeight, 1.0f);
		setVertex(1, centerX + halfWidth, centerY - halfHeight, 1.0f);
		setVertex(2, centerX + halfWidth, centerY + halfHeight, 1.0f);
		setVertex(3, centerX - halfWidth, centerY + halfHeight, 1.0f);

		setVertex(4, centerX - halfWidth - 0.01f, centerY - halfHeight - 0.01f, 0.6f);
		setVertex(5, centerX + halfWidth + 0.01f, centerY - halfHeight - 0.01f, 0.6f);
		setVertex(6, centerX + halfWidth + 0.01f, centerY + halfHeight + 0.01f, 0.6f);
		setVertex(7, centerX - halfWidth - 0.01f, halfHeight + centerY + 0.01f, 0.6f);

		// dir runs from the centre to the target and perp is its clockwise normal; the arrow's
		// head is at the target, with barbs 0.1 and a neck 0.05 either side at 0.15 back along
		// dir, and a base 0.1 either side of the centre.
		Vector2 dir = Vector2.obtain(targetX - centerX, targetY - centerY).normalize();
		Vector2 perp = Vector2.obtain(dir.getY(), -dir.getX());
		Vector2 tip = Vector2.obtain();
		Vector2 offset = Vector2.obtain();

		setVertex(8, targetX, targetY, 0.8f);

		tip.setScaled(dir, -0.15f);
		offset.setScaled(perp, 0.1f);
		tip.translate(targetX, targetY);
		tip.add(offset);
		setVertex(9, tip.getX(), tip.getY(), 0.8f);

		tip.setScaled(dir, -0.15f);
		offset.setScaled(perp, 0.05f);
		tip.translate(targetX, targetY);
		tip.add(offset);
		setVertex(10, tip.getX(), tip.getY(), 0.8f);

		tip.setScaled(perp, 0.1f);
		tip.translate(centerX, centerY);
		setVertex(11, tip.getX(), tip.getY(), 0.8f);

		tip.setScaled(perp, -0.1f);
		tip.translate(centerX, centerY);
		setVertex(12, tip.getX(), tip.getY(), 0.8f);

		tip.setScaled(dir, -0.15f);
		offset.setScaled(perp, -0.05f);
		tip.translate(targetX, targetY);
		tip.add(offset);
		setVertex(13, tip.getX(), tip.getY(), 0.8f);

		tip.setScaled(dir, -0.15f);
		offset.setScaled(perp, -0.1f);
		tip.translate(targetX, targetY);
		tip.add(offset);
		setVertex(14, tip.getX(), tip.getY(), 0.8f);

		Vector2 v0 = Vector2.obtain();
		Vector2 v1 = Vector2.obtain();

		// Outline: push each edge of the arrow outward and intersect it with the next edge.
		float thickness = 0.01f;
		// Walks the arrow polygon 8..14 cyclically: for i = 0, previous becomes 14 and next is 9;
		// for i = 6, next wraps to 8.
		for (int i = 0; i < 7; i++)
		{
			int previous = i + 8 - 1;
			if (i == 0)
				previous += 7;
			int current = i + 8;
			int next = (i + 1) % 7 + 8;

			v0.set(vertices[previous * 3], vertices[previous * 3 + 1]);
			v1.set(vertices[current * 3], vertices[current * 3 + 1]);
			tip.setFrom(v1);
			offset.set(vertices[next * 3], vertices[next * 3 + 1]);

			dir.setDifference(v1, v0).normalize();
			// Shifts the incoming edge by 0.01 along its left normal (-y, x); the outgoing edge is
			// shifted the same way below, and the crossing of the two shifted lines is the outline
			// corner.
			perp.set(-dir.getY(), dir.getX()).scale(thickness);

			v0.add(perp);
			v1.add(perp);

			dir.setDifference(offset, tip).normalize();
			perp.set(-dir.getY(), dir.getX()).scale(thickness);

			tip.add(perp);
			offset.add(perp);

			float t0 = MathUtil.intersectLines(v0, v1, tip, offset);

			// t0 is a parameter along v0->v1, so the corner is v0 + t0*(v1 - v0).
			tip.setDifference(v1, v0).scale(t0).add(v0);
			setVertex(15 + i, tip.getX(), tip.getY(), 0.4f);
		}

		// dir and perp served as scratch inside the loop, so all six pooled vectors are released
		// only after it.
		v0.release();
		v1.release();
		tip.release();
		offset.release();
		perp.release();
		dir.release();
	}

	@Override
	public void update()
	{
		// Picks up a bubble that finished its first leg and starts the second leg through restart.
		if (returning)
			restart();
	}

	public void start()
	{
		// Progress 0 puts the bubble at the start of the first leg; phase 0 restarts the arrow's
		// wobble.
		active = true;
		progress = 0;
		phase = 0;
	}

	public void setBufferY(float y)
	{
		// The buffer point always lies on x = 0; only its y is taken.
		bufferX = 0;
		bufferY = y;
		recomputeControlPoint();
	}

	public void setCursor(float x, float y)
	{
		cursorX = x;
		cursorY = y;
		recomputeControlPoint();
	}

	@Override
	public void draw(GlRenderer renderer)
	{
		if (!visible)
			return;

		float alpha = color[3];
		// A boosted bubble is bound at a quarter of its alpha, and the stored alpha is put back
		// right after binding, so the reduction affects only this draw.
		if (boosted)
			color[3] *= 0.25f;
		bindState(renderer);
		color[3] = alpha;

		// Rebuilds the geometry that animate moved and uploads it, flagging the buffer for resend.
		if (meshDirty)
		{
			buildVertices();
			Native.put(vertexBuffer, vertices, vertices.length);
			vertexDirty = true;
		}

		renderer.pushDrawMode(7);
		bindPlainVertices(renderer);

		// Two passes: first the inner rectangle and arrow with colour multiplied by (0,0,0,0.5),
		// then the enlarged rectangle and outline with (1,1,1,0.5); each pass pops its colour.
		renderer.multiplyColor(0, 0, 0, 0.5f);
		drawIndices(renderer, GL11.GL_TRIANGLE_STRIP, 4, 0);
		drawIndices(renderer, GL11.GL_TRIANGLE_STRIP, 13, 8);
		renderer.popColor();

		renderer.multiplyColor(1, 1, 1, 0.5f);
		drawIndices(renderer, GL11.GL_TRIANGLE_STRIP, 4, 4);
		drawIndices(renderer, GL11.GL_TRIANGLE_STRIP, 13, 21);
		renderer.popColor();

		renderer.popDrawMode();

		// Children are drawn at the bubble's centre, at z 2 and on layer 2, so they move with it.
		renderer.currentMatrix().setTranslation(centerX, centerY, 2);
		renderer.pushLayer(2);
		drawChildren(renderer);
		renderer.popLayer();

		unbindState(renderer);
	}

	@Override
	public void traverse(Renderer engine, PickQuery query, Matrix projection, int[] viewport)
	{
		if (!visible)
			return;

		GlRenderer renderer = engine.getRenderer();
		bindState(renderer);

		Matrix matrix = renderer.currentMatrix();
		float halfWidth = width * 0.5f;
		float halfHeight = height * 0.5f;

		// Projects the centre and one corner (centre plus half size) at z -50 to the screen; their
		// difference is the on-screen half size.
		Vector3 start = Vector3.obtain(centerX, centerY, -50);
		Vector3 end = Vector3.obtain(centerX + halfWidth, centerY + halfHeight, -50);
		Vector3 hitPoint = Vector3.obtain();

		if (MathUtil.project(start, matrix, projection, viewport, hitBuffer, 0) == 1 &&
				MathUtil.project(end, matrix, projection, viewport, hitBuffer, 4) == 1)
		{
			float extentX = hitBuffer[4] - hitBuffer[0];
			float extentY = hitBuffer[5] - hitBuffer[1];

			// The screen box spans the projected centre plus or minus that half size; for example,
			// centre (100,200) and corner (130,220) give a box from (70,180) to (130,220).
			start.set(hitBuffer[0] - extentX, hitBuffer[1] - extentY, 0);
			end.set(extentX + hitBuffer[0], extentY + hitBuffer[1], 0);
			hitPoint.set(query.getX(), query.getY(), 0);

			// Inside the box, the hit distance is the query's screen distance from the projected
			// centre; the bubble wins if no hit is recorded yet (distance 0) or if it is closer
			// than the recorded one.
			if (hitPoint.distanceToBox(start, end) == 0)
			{
				float dx = query.getX() - hitBuffer[0];
				float dy = query.getY() - hitBuffer[1];
				float radius = FloatMath.sqrt(dx * dx + dy * dy);

				if (query.getHitDistance() == 0 || radius < query.getHitDistance())
				{
					query.setHitTag(tag);
					query.setHitDistance(radius);
					query.setHitNode(this);
				}
			}
		}

		start.release();
		end.release();
		hitPoint.release();

		unbindState(renderer);
		// Children are tested after the bubble's own rectangle.
		super.traverse(engine, query, projection, viewport);
	}

	public void setBoosted(boolean enabled)
	{
		boosted = enabled;
	}

	public void animate(float deltaTime)
	{
		// The arrow wobbles both while the bubble moves and while it waits to return.
		if (returning || active)
		{
			phase += deltaTime;

			// One full turn per unit of phase; the target lies on the line through the origin and
			// the centre, sin(angle)*0.1 from the origin. Phase 0.25 puts it 0.1 away on the side
			// opposite the centre, and 0.75 puts it 0.1 toward the centre.
			float timeInCycle = phase - FloatMath.floor(phase);
			float angle = timeInCycle * 0.017453292f * 360;

			Vector2 toCenter = Vector2.obtain(-centerX, -centerY).normalize().scale(FloatMath.sin(angle) * 0.1f);

			targetX = toCenter.getX();
			targetY = toCenter.getY();

			meshDirty = true;
			toCenter.release();
		}

		if (active)
		{
			// Quadratic Bezier from the cursor through the control point to the buffer position.
			Vector2 start = Vector2.obtain();
			Vector2 middle = Vector2.obtain();
			Vector2 end = Vector2.obtain();

			start.set(cursorX, cursorY);
			middle.set(controlX, controlY);
			end.set(bufferX, bufferY);

			float t;
			if (progress < 1)
			{
				visible = true;
				progress += deltaTime;

				if (progress > 1)
				{
					progress = 1;
					if (replayPending)
						replayPending = false;
					else
					{
						active = false;
						returning = true;
						phase = 0;
					}
				}

				float a = progress;
				a = MathUtil.remap(1, 0, 0, 1, a);
				// 1 - a*a is at most 1, so after halving the Bezier parameter stays at or below
				// 0.5, where the curve passes through the anchor; the alpha is twice that
				// parameter and reaches 1 exactly there.
				a = 1 - a * a;
				setAlpha(a);
				a *= 0.5f;
				float u = 1 - a;

				// Bernstein weights are u^2, 2au and a^2 for start, control and end, and their sum
				// below is the point on the curve.
				t = a * a;
				start.scale(u * u);
				middle.scale(a * u * 2);
				end.scale(t);
			}
			else
			{
				progress += deltaTime;

				// The second leg ends at progress 2, which hides the bubble.
				if (progress > 2.0f)
				{
					progress = 2.0f;
					active = false;
					visible = false;
				}

				float a = progress;
				a = MathUtil.remap(0, 1, 1, 2, a);
				a *= a;
				setAlpha(1 - a);
				// For squares between 0 and 1, mapping to 0.5..1 runs the second leg from the
				// anchor to the buffer point, while the alpha, 1 minus the same square, fades out.
				a = a * 0.5f + 0.5f;

				float u = 1 - a;
				t = a * a;
				start.scale(u * u);
				middle.scale(a * u * 2);
				end.scale(t);
			}

			start.add(middle);
			start.add(end);

			centerX = start.getX();
			centerY = start.getY();

			start.release();
			middle.release();
			end.release();

			// Makes draw rebuild the rectangle and arrow around the new centre.
			meshDirty = true;
		}
	}

	public void reset()
	{
		active = false;
		visible = false;
		returning = false;
		replayPending = false;

		progress = 0;
		// Snaps back to the cursor point, the first leg's start, and clears the arrow target.
		centerX = cursorX;
		centerY = cursorY;
		targetY = 0;
		targetX = 0;
	}

	public void restart()
	{
		// During a leg, restart only flags a replay, which is consumed when the first leg ends;
		// otherwise it jumps straight to the second leg at progress 1.
		if (active)
			replayPending = true;
		else
		{
			active = true;
			progress = 1;
			returning = false;
		}
	}
}
