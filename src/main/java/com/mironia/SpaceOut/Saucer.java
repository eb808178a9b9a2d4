/*
 * A spinning saucer mesh with its own spark emitter, which fades in as a point comes near and is
 * captured when the point comes within 3.5 units. update resets the nearest distance;
 * checkProximity calls after it lower that distance and raise a danger value, which update decays
 * and uses as alpha. Capture starts a five-second pull in which the saucer grows and then fades,
 * while getTimeScale and isPulling report the phase. The tier sets colour, score and spark rate,
 * and a shared static flag turns all saucers off.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.MathUtil;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.opengles.GL11;

public final class Saucer extends SceneNode
{
	private int tier;
	private float[] vertexData;
	private int writeIndex;
	/**
	 * Closest distance seen since the last update, which resets it to 1000.
	 */
	private float nearestDist;
	private int vertexCount;
	private int sparkCounter;
	private boolean captured;
	private ParticleManager sparks;
	private static final Vector3 defaultEye = new Vector3(0, 0, 200);
	/**
	 * Proximity threat from 0 to 1, raised only by checkProximity and decayed in update.
	 */
	private float danger;
	private float sparkTimer;
	private float sparkTime;
	private float pullTimer;
	private boolean alwaysShown;
	/**
	 * Shared by every saucer: hides them, zeroes their score and skips proximity checks.
	 */
	private static boolean disabled = false;

	/**
	 * Passes alwaysShown true, so this saucer keeps full alpha instead of following danger.
	 */
	public Saucer(int tier, float x, float y, boolean captured)
	{
		sparkCounter = 0;
		sparkTimer = 0;
		sparkTime = 0;
		this.captured = false;
		pullTimer = 0;
		danger = 0;
		alwaysShown = false;
		init(tier, x, y, captured, true);
	}

	/**
	 * Differs from the other constructor only in passing alwaysShown false.
	 */
	public Saucer(int tier, float x, float y, boolean captured, byte unused)
	{
		sparkCounter = 0;
		sparkTimer = 0;
		sparkTime = 0;
		this.captured = false;
		pullTimer = 0;
		danger = 0;
		alwaysShown = false;
		init(tier, x, y, captured, false);
	}

	// Each vertex: position, texture coordinates, normal.
	private void addTriangle(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz)
	{
		Vector3 edge1 = Vector3.obtain(bx - ax, by - ay, bz - az);
		Vector3 edge2 = Vector3.obtain(cx - ax, cy - ay, cz - az);
		Vector3 normal = Vector3.obtain();

		// Flat shading: one face normal, from the cross product of the two edges, is written for
		// all three vertices, and the texture coordinates are written as 0.
		normal.setCross(edge1, edge2).normalize();

		vertexData[writeIndex++] = ax;
		vertexData[writeIndex++] = ay;
		vertexData[writeIndex++] = az;
		vertexData[writeIndex++] = 0;
		vertexData[writeIndex++] = 0;
		vertexData[writeIndex++] = normal.getX();
		vertexData[writeIndex++] = normal.getY();
		vertexData[writeIndex++] = normal.getZ();

		vertexData[writeIndex++] = bx;
		vertexData[writeIndex++] = by;
		vertexData[writeIndex++] = bz;
		vertexData[writeIndex++] = 0;
		vertexData[writeIndex++] = 0;
		vertexData[writeIndex++] = normal.getX();
		vertexData[writeIndex++] = normal.getY();
		vertexData[writeIndex++] = normal.getZ();

		vertexData[writeIndex++] = cx;
		vertexData[writeIndex++] = cy;
		vertexData[writeIndex++] = cz;
		vertexData[writeIndex++] = 0;
		vertexData[writeIndex++] = 0;
		vertexData[writeIndex++] = normal.getX();
		vertexData[writeIndex++] = normal.getY();
		vertexData[writeIndex++] = normal.getZ();

		normal.release();
		edge1.release();
		edge2.release();
	}

	private void init(int tier, float x, float y, boolean captured, boolean alwaysShown)
	{
		setTier(tier);
		vertexMultiBuffered = true;

		this.captured = captured;
		// 44 triangles (11 segments x 4) x 3 vertices x 8 floats = 1056, matching vertexCount 132.
		vertexData = new float[1056];
		writeIndex = 0;

		int segmentCount = 11;

		for (int i = 0; i < segmentCount; i++)
		{
			// 36 degrees per segment; the top ring is turned a further 18 degrees (pi/10) against
			// the widest ring.
			float angle0 = 36.0f * i * 0.017453292f;
			float angle1 = 36.0f * (i + 1) * 0.017453292f;

			float s0 = (float)Math.sin(angle0);
			float c0 = (float)Math.cos(angle0);
			float s1 = (float)Math.sin(angle1);
			float c1 = (float)Math.cos(angle1);

			float topSin0 = (float)Math.sin(0.31415927f + angle0);
			float topCos0 = (float)Math.cos(angle0 + 0.31415927f);
			float topSin1 = (float)Math.sin(0.31415927f + angle1);
			float topCos1 = (float)Math.cos(0.31415927f + angle1);

			// Four faces per segment: a lower cone to (0,-0.5,0), two triangles joining the
			// radius-0.6 ring to the radius-0.5 ring, and a cap to (0,0.5,0).
			addTriangle(
					0, -0.5f, 0,
					s1 * 0.6f, 0.1f, c1 * 0.6f,
					s0 * 0.6f, 0.1f, c0 * 0.6f);

			addTriangle(
					s0 * 0.6f, 0.1f, c0 * 0.6f,
					s1 * 0.6f, 0.1f, c1 * 0.6f,
					topSin0 * 0.5f, 0.35f, topCos0 * 0.5f);

			addTriangle(
					s1 * 0.6f, 0.1f, c1 * 0.6f,
					topSin1 * 0.5f, 0.35f, topCos1 * 0.5f,
					topSin0 * 0.5f, 0.35f, topCos0 * 0.5f);

			addTriangle(
					topSin0 * 0.5f, 0.35f, topCos0 * 0.5f,
					topSin1 * 0.5f, 0.35f, topCos1 * 0.5f,
					0, 0.5f, 0);
		}

		vertexCount = 132;
		setVertexArray(vertexData);
		vertexData = null;

		setUniformScale(3.5f);
		setLayer(12);
		// The sparks are a child placed at the saucer's x and y.
		sparks = new ParticleManager(Assets.sparkTexture, 250, 2.5f);
		sparks.initialize();
		sparks.setLayer(9);
		setPosition(x, y, 2);
		sparks.translateXY(x, y);
		addChild(sparks);

		this.alwaysShown = alwaysShown;
	}

	public int getScore()
	{
		if (disabled)
			return 0;

		if (tier == 20)
			return 100000;
		else if (tier == 50)
			return 250000;
		else if (tier == 100)
			return 1000000;

		return 0;
	}

	public void setSparkTime(float time)
	{
		sparkTime = time;
	}

	public void setTier(int value)
	{
		tier = value;

		// Each colour has alpha 0, so a new saucer stays hidden until setAlpha is called.
		if (value == 100)
			setColor(0.6f, 0.6f, 0.6f, 0);
		else if (value == 50)
			setColor(0.75f, 0.25f, 0.25f, 0);
		else if (value == 20)
			setColor(0.35f, 0.75f, 0.35f, 0);
	}

	@Override
	public void draw(GlRenderer renderer)
	{
		if (!visible || disabled)
			return;

		// A captured saucer is drawn only while its pull lasts; the sparks below are drawn either
		// way.
		if (!captured || pullTimer > 0)
		{
			if (color[3] > 0)
			{
				bindState(renderer);
				Matrix matrix = Matrix.obtain();
				matrix.setIdentity();

				float scale = 1;
				// Above layer 10000, the mesh is pushed 45 along z and scaled 5 times.
				if (renderer.getLayer() > 10000)
				{
					matrix.setTranslation(0, 0, 45);
					scale = 5;
				}

				matrix.multiply(renderer.currentMatrix());
				matrix.scale(scale, scale, scale);
				// The vertex data is rewritten from the combined matrix on each draw, so the
				// buffer is flagged for upload.
				MathUtil.writeSphereMap(matrix, vertexBuffer);
				matrix.release();
				vertexDirty = true;

				renderer.pushDrawMode(3);
				bindTexturedVertices(renderer);
				renderer.bindTexture(SpaceOut.saucerTexture);
				renderer.drawArrays(GL11.GL_TRIANGLES, 0, vertexCount);
				renderer.popDrawMode();

				unbindState(renderer);
			}
		}

		sparks.draw(renderer);
	}

	public void checkProximity(Vector2 point, Stage stage, LevelScene level)
	{
		if (disabled)
			return;

		Vector2 temp = Vector2.obtain();
		float distance = temp.setDifference(point, position).length();
		temp.release();

		// Threat is 1 inside 5 units and falls linearly to 0 at 15; for example, distance 10 gives
		// 0.5, and danger keeps the largest threat.
		if (distance < nearestDist && !captured && !disabled)
		{
			nearestDist = distance;

			float threat = 1;
			if (distance < 5)
				threat = 1;
			else if (distance < 15)
				threat = 1 - (distance - 5) / 10;
			else
				threat = 0;

			if (threat > danger)
				danger = threat;
		}

		// Capture happens once; later calls within range only keep the sparks going for 3 more
		// seconds.
		if (distance < 3.5f)
		{
			if (!captured)
			{
				SpaceOut.sounds.play(Assets.alarmSound);
				SpaceOut.sounds.play(Assets.captureSound);
				captured = true;
				pullTimer = 5;
				stage.collectSaucer(tier);
				level.setSaucerCaptured(true);
			}

			sparkTime = 3;
		}
	}

	public void update(Vector3 gravity, float deltaTime, Vector3 eye)
	{
		// Reset here so that the checkProximity calls after this one track the nearest point of
		// the new frame.
		nearestDist = 1000;
		rotateY(deltaTime * 60);

		if (pullTimer > 0)
		{
			pullTimer -= deltaTime;
			if (pullTimer < 0)
				pullTimer = 0;

			// Over the first 3 of the 5 seconds the scale grows from 3.5 to 33.5 (pullTimer 3.5
			// gives t 0.5 and scale 18.5); the alpha stays 1 until the last 2 seconds, then falls
			// to 0.
			float t = 1;
			if (pullTimer > 2)
				t = (5 - pullTimer) / 3;

			setUniformScale(3.5f + t * 30);

			t = 1;
			if (pullTimer < 2)
				t = pullTimer / 2;
			setAlpha(t);

			// Second call, so rotateY runs twice per frame while pulling.
			rotateY(deltaTime * 60);
		}
		else
		{
			if (alwaysShown)
				setAlpha(1);
			else
			{
				// Danger decays by 1 every 5 seconds, so the saucer fades out when nothing is
				// near.
				danger -= deltaTime / 5f;
				if (danger < 0)
					danger = 0;

				setAlpha(danger);
			}
		}

		if (sparkTime > 0)
		{
			sparkTime -= deltaTime;
			if (sparkTime < 0)
				sparkTime = 0;

			// Spark rate is tier per second, or 2 per second once captured and in the last 2
			// seconds of the pull.
			if (captured && pullTimer <= 2)
				sparkTimer += deltaTime * 2;
			else
				sparkTimer += deltaTime * tier;

			// sparkCounter counts the sparks emitted so far, so each frame emits the whole sparks
			// accrued since; tier 20 over 0.05 s adds 1 and emits one.
			if (sparkTimer > sparkCounter)
			{
				int emit = (int)sparkTimer - sparkCounter;
				sparkCounter += emit;
				if (emit > 0)
					sparks.emit(0, 0, emit, 0, 20, 2.5f);
			}
		}

		// Without an eye, the sparks use (0, 0, 200).
		if (eye != null)
			sparks.update(gravity, deltaTime, eye);
		else
			sparks.update(gravity, deltaTime, defaultEye);
	}

	public void reset()
	{
		// Clears the sparks and the pull, hides the saucer and restores its base scale; captured
		// and danger are left as they are.
		sparkCounter = 0;
		sparkTimer = 0;
		sparkTime = 0;
		sparks.clear();

		pullTimer = 0;
		setAlpha(0);
		setUniformScale(3.5f);
	}

	public void setSparkScale(float scale)
	{
		sparks.setUniformScale(scale);
	}

	public void setCaptured(boolean enabled)
	{
		captured = enabled;
	}

	public float getTimeScale()
	{
		// Slows time to 0.01 during the first 3 seconds of the pull, then ramps back: pullTimer 1
		// gives 0.5, and 0 gives 1.
		if (pullTimer > 0)
		{
			if (pullTimer > 2)
				return 0.01f;
			return 1 - pullTimer / 2;
		}

		return 1;
	}

	public boolean isPulling()
	{
		// True only during the growth phase, the first 3 seconds of the pull.
		return pullTimer > 2;
	}

	public boolean isCaptured()
	{
		return captured;
	}

	public int getTier()
	{
		return tier;
	}

	@Override
	public void setAlpha(float value)
	{
		// Stored alpha is 0.8 of the requested value.
		color[3] = 0.8f * value;
	}

	protected static void setDisabled(boolean off)
	{
		disabled = off;
	}
}
