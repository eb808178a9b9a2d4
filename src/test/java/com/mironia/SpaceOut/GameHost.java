package com.mironia.SpaceOut;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.mironia.SpaceOutFull.SpaceOutFull;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.scene.TextLabel;
import com.mironia.Z3DLib.stub.StandInGL;

/**
 * Plays the device's and the GL host's part for SpaceOutFull under Robolectric, for the tests and
 * the start command: it starts the activity as Android does, creates and sizes the surface with the
 * stand-in GL, draws frames at a steady rate, tilts the accelerometer and taps the screen.
 */
public final class GameHost {
	/**
	 * About 30 frames a second: 1000 / 33 ≈ 30.3.
	 */
	public static final int FRAME_MS = 33;

	public final ActivityController<SpaceOutFull> controller;
	public final SpaceOutFull game;
	/**
	 * The same object as game, typed as SpaceOut; screen, level and levelId are read through it.
	 */
	private final SpaceOut base;
	public final Renderer renderer;
	public final GL11 gl = StandInGL.create();
	private final SensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	public GameHost() {
		controller = Robolectric.buildActivity(SpaceOutFull.class);
		game = controller.get();
		base = game;
		sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// Added before setup(), so the accelerometer is already present while the activity starts.
		shadowOf(sensors).addSensor(accelerometer);
		controller.setup();
		renderer = game.renderer;
		renderer.onSurfaceCreated(gl, null);
		// Width 800 and height 400; tap's (400, 200) is the centre of this surface.
		renderer.onSurfaceChanged(gl, 800, 400);
	}

	/** Draws n frames, FRAME_MS apart; what the main thread was handed meanwhile runs first. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Advances the main looper's clock by FRAME_MS, running whatever was posted and is
			// due, before the frame is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			renderer.onDrawFrame(gl);
		}
	}

	/** The accelerometer's reading, in m/s^2: it reads (0, 9.81, 0) for a device held upright. */
	public void tilt(float x, float y, float z) {
		// Each event carries the current elapsed-realtime timestamp in nanoseconds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	public void tap() {
		long now = SystemClock.uptimeMillis();
		// Down then up at the same instant and the same point, the centre of the surface.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 200, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 200, 0));
	}

	/** Stops the activity as Android does when it is closed. */
	public void close() {
		// pause, stop and destroy, in the order Android calls them.
		controller.pause().stop().destroy();
	}

	public int screen() {
		return base.screen;
	}

	public LevelScene level() {
		return base.level;
	}

	public int levelId() {
		return base.levelId;
	}

	public ScoreScreen scoreScreen() {
		return game.scoreScreen;
	}

	/** The overlay over the scene: the title card, the HUD or the results. */
	public SceneNode overlay() {
		// TITLE shows the level's HUD root, PLAY the game's HUD, and any other screen the score
		// screen.
		return base.screen == SpaceOut.TITLE ? base.level.getHudRoot() : base.screen == SpaceOut.PLAY ? game.hud : game.scoreScreen;
	}

	/** The texts of the visible labels under a node, as the player reads them. */
	public static String texts(SceneNode node) {
		StringBuilder out = new StringBuilder();
		collect(node, out);
		// Each label is followed by " | ", and trim only drops the final space, so labels A and B
		// give "A | B |".
		return out.toString().trim();
	}

	private static void collect(SceneNode node, StringBuilder out) {
		// An invisible node hides its whole subtree, children included.
		if (!node.visible) {
			return;
		}
		try {
			if (node instanceof TextLabel) {
				// text and children are private, so both are read by reflection on each visit.
				Field text = TextLabel.class.getDeclaredField("text");
				text.setAccessible(true);
				out.append(text.get(node)).append(" | ");
			}
			Field field = SceneNode.class.getDeclaredField("children");
			field.setAccessible(true);
			List<?> children = (List<?>) field.get(node);
			if (children != null) {
				for (Object child : children) {
					collect((SceneNode) child, out);
				}
			}
		} catch (ReflectiveOperationException e) {
			// A missing field means the scene classes no longer match this walk; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
