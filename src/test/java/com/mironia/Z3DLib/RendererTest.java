package com.mironia.Z3DLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.mironia.Z3DLib.stub.StandInGL;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Object[]> diffuse = new ArrayList<>();
	private final GL11 gl = StandInGL.create((name, a) -> {
		if (name.equals("glLightfv") && (Integer) a[1] == GL11.GL_DIFFUSE) diffuse.add(a);
	});
	private final Renderer renderer = new Renderer(context);

	private boolean visible(float x, float y, float z, float radius) {
		Vector3 center = new Vector3(x, y, z).transform(renderer.getRenderer().currentMatrix());
		return renderer.isSphereVisible(center, radius);
	}

	/** lookAt starts the frame's matrix stack, and the sphere test is against its frustum. */
	@Test
	public void culledAgainstTheCameraFrustum() {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 200, 100);
		boolean[] seen = new boolean[6];
		renderer.setFrameCallback(() -> {
			renderer.lookAt(new Vector3(0, 0, 100), new Vector3(), Vector3.UP);
			seen[0] = visible(0, 0, 0, 1);
			seen[1] = visible(0, 0, 200, 1);
			// a 2:1 view: at distance 100 the edges are at x = 50, y = 25
			seen[2] = visible(60, 0, 0, 20);
			seen[3] = visible(80, 0, 0, 20);
			seen[4] = visible(0, 30, 0, 10);
			seen[5] = visible(0, 40, 0, 10);
		});
		renderer.onDrawFrame(gl);
		assertTrue(seen[0] && seen[2] && seen[4]);
		assertFalse(seen[1] || seen[3] || seen[5]);
	}

	/** The light intensity reaches the GL light; vibrate reaches the device. */
	@Test
	public void lightAndVibration() {
		renderer.onSurfaceCreated(gl, null);
		renderer.getLight().setIntensity(0.5f);
		renderer.onDrawFrame(gl);
		assertEquals(0.5f, ((float[]) diffuse.get(0)[2])[0], 0);
		renderer.vibrate(100);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}
}
