/*
 * Runs the GL back end through a Renderer whose context serves raw resources from the raw map, on
 * a StandInGL that records every call into two parallel lists. setUp gives the renderer a created
 * 200 by 100 surface and stores a blank 4 by 4 PNG as resource 1. Each test installs a frame
 * callback, empties the record, runs onDrawFrame and reads the recorded names and arguments, so an
 * assertion sees one frame's calls in the order they were issued. The DDS test instead calls
 * loadTexture on the back end directly, after clearing the record itself.
 */
package com.mironia.Z3DLib.texture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.scene.FontAtlas;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.scene.Sphere;
import com.mironia.Z3DLib.scene.Sprite;
import com.mironia.Z3DLib.scene.TextLabel;
import com.mironia.Z3DLib.stub.StandInGL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The back end through the Renderer, on the stand-in GL with a recording of its calls. */
@RunWith(RobolectricTestRunner.class)
public class Gl11RendererTest {
	/**
	 * Parallel to args: entry i of each list describes the same GL call.
	 */
	private final List<String> names = new ArrayList<>();
	private final List<Object[]> args = new ArrayList<>();
	/**
	 * Filled by setUp and by tests before anything loads; openRawResource reads from it by id.
	 */
	private final Map<Integer, byte[]> raw = new HashMap<>();
	/**
	 * The listener only appends, so the lists grow until clear() empties both together.
	 */
	private final GL11 gl = StandInGL.create((name, a) -> { names.add(name); args.add(a); });
	private Renderer renderer;
	private Context context;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		// raw resources made by the test: id -> bytes, in reads of at most 16 bytes as streams may give
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(raw.get(id)) {
					@Override
					public synchronized int read(byte[] b, int off, int len) {
						// Near the end super.read gives fewer than 16, and -1 once drained, so a
						// reader must loop until it has the whole length it wants.
						return super.read(b, off, Math.min(len, 16));
					}
				};
			}
		};
		context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		// The surface is created once here; uploadsOncePerContext calls onSurfaceCreated again to
		// stand for a new GL context.
		renderer = new Renderer(context);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 200, 100);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank ARGB bitmap compressed to PNG serves as resource 1 for the Sprite and for the
		// bitmap path of loadTexture.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		raw.put(1, png.toByteArray());
	}

	/**
	 * Returns the arguments of every recorded call with that name in call order, or an empty list
	 * when there was none.
	 */
	private List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<>();
		for (int i = 0; i < names.size(); i++)
			if (names.get(i).equals(name)) found.add(args.get(i));
		return found;
	}

	private void clear() {
		names.clear();
		args.clear();
	}

	/**
	 * Nodes draw in the order given, and clear() runs after the callback is set and before
	 * onDrawFrame, so the record holds exactly that frame.
	 */
	private void frame(SceneNode... nodes) {
		renderer.setFrameCallback(() -> {
			for (SceneNode node : nodes) node.draw(renderer.getRenderer());
		});
		clear();
		renderer.onDrawFrame(gl);
	}

	private TextLabel label(FontAtlas font, String text) {
		TextLabel label = new TextLabel(font);
		label.setText(text);
		return label;
	}

	/** The render order is the first key: a nearer, later node with a lower order draws first. */
	@Test
	public void flushIssuesDrawsInLayerOrder() {
		FontAtlas font = new FontAtlas(Typeface.DEFAULT, 32, "A");
		TextLabel far = label(font, "A"), near = label(font, "A");
		far.setLayer(8);
		far.setPosition(0, 0, -100);
		far.setColor(1, 0, 0);
		near.setLayer(3);
		near.setColor(0, 0, 1);
		frame(far, near);
		List<Float> reds = new ArrayList<>();
		float red = -1;
		// Each glDrawArrays is paired with the red of the last glColor4f before it; -1 would
		// remain only for a draw issued before any colour.
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equals("glColor4f")) red = (Float) args.get(i)[0];
			if (names.get(i).equals("glDrawArrays")) reds.add(red);
		}
		// Near (red 0, layer 3) drew before far (red 1, layer 8), though it was drawn second and
		// sits nearer.
		assertEquals(List.of(0f, 1f), reds);
	}

	/** The overlay draws over the scene, with the depth test off, even when drawn first. */
	@Test
	public void overlayDrawsAfterTheSceneWithoutDepthTest() {
		FontAtlas font = new FontAtlas(Typeface.DEFAULT, 32, "A");
		TextLabel scene = label(font, "A"), hud = label(font, "A");
		scene.setLayer(8);
		scene.setColor(1, 0, 0);
		hud.setColor(0, 0, 1);
		renderer.setFrameCallback(() -> {
			renderer.drawOverlay(hud);
			scene.draw(renderer.getRenderer());
		});
		clear();
		renderer.onDrawFrame(gl);
		List<String> seen = new ArrayList<>();
		String depth = "", red = "";
		for (int i = 0; i < names.size(); i++) {
			// Any one-argument gl call whose argument is GL_DEPTH_TEST, such as glEnable or
			// glDisable, sets the depth state paired with each later draw.
			if (names.get(i).startsWith("gl") && args.get(i).length == 1 && GL11.GL_DEPTH_TEST == (Integer) args.get(i)[0])
				depth = names.get(i);
			if (names.get(i).equals("glColor4f")) red = args.get(i)[0].toString();
			if (names.get(i).equals("glDrawArrays")) seen.add(red + " " + depth);
		}
		// The scene label (red 1) drew with depth on, then the overlay label (red 0) with depth
		// off, despite the callback drawing the overlay first.
		assertEquals(List.of("1.0 glEnable", "0.0 glDisable"), seen);
	}

	/** A label draws quad slot * 4 of its font for each known glyph, and skips the others. */
	@Test
	public void textLabelDrawsOneQuadPerKnownGlyph() {
		// The font knows A and B; of "ABxA\nB", x has no glyph and the newline only breaks the
		// line, leaving four quads: A, B, A, B.
		frame(label(new FontAtlas(Typeface.DEFAULT, 32, "AB"), "ABxA\nB"));
		List<Integer> firsts = new ArrayList<>();
		for (Object[] a : calls("glDrawArrays")) {
			// 5 is GL_TRIANGLE_STRIP, and a count of 4 vertices is one quad.
			assertEquals(5, a[0]);
			assertEquals(4, a[2]);
			firsts.add((Integer) a[1]);
		}
		// A starts at vertex 4 and B at 8, so A holds slot 1 and B slot 2 of the font's quads.
		assertEquals(List.of(4, 8, 4, 8), firsts);
	}

	/**
	 * Counts over the last frame: array-buffer uploads, element-buffer uploads, textures generated
	 * and indexed draws, in that order.
	 */
	private int[] uploads() {
		int vertices = 0, indices = 0;
		for (Object[] a : calls("glBufferData")) {
			if ((Integer) a[0] == GL11.GL_ARRAY_BUFFER) vertices++;
			if ((Integer) a[0] == GL11.GL_ELEMENT_ARRAY_BUFFER) indices++;
		}
		return new int[] {vertices, indices, calls("glGenTextures").size(), calls("glDrawElements").size()};
	}

	/** Buffers and textures go up once per GL context, and again after a new surface. */
	@Test
	public void uploadsOncePerContext() {
		Sphere sphere = new Sphere(1);
		frame(sphere);
		// The first frame uploads the sphere's vertices, indices and texture once each and draws
		// it once.
		assertArrayEquals(new int[] {1, 1, 1, 1}, uploads());
		frame(sphere);
		// The second frame only draws, reusing what went up before.
		assertArrayEquals(new int[] {0, 0, 0, 1}, uploads());
		// A new surface means a new context, so everything must go up again on the next frame.
		renderer.onSurfaceCreated(gl, null);
		frame(sphere);
		assertArrayEquals(new int[] {1, 1, 1, 1}, uploads());
	}

	/** An edited single-buffered node goes up again into its own buffer and draws from it. */
	@Test
	public void editedVerticesUploadIntoTheirBuffer() {
		// The initializer block sets resourceId to 1, the PNG from setUp, before the sprite first
		// draws.
		Sprite sprite = new Sprite() {
			{
				resourceId = 1;
			}
		};
		frame(sprite);
		// The buffer name is taken from the first glBindBuffer of the first frame.
		int id = (Integer) calls("glBindBuffer").get(0)[1];
		sprite.mirrorTexCoords();
		frame(sprite);
		List<Integer> bound = new ArrayList<>();
		for (Object[] a : calls("glBindBuffer"))
			if ((Integer) a[0] == GL11.GL_ARRAY_BUFFER && (Integer) a[1] != 0) bound.add((Integer) a[1]);
		assertEquals(List.of(id, id), bound);
	}

	/**
	 * Builds a 128-byte little-endian DDS header followed by dataBytes of the value 7, so the
	 * uploaded bytes can be checked.
	 */
	private static byte[] dds(String fourCC, int side, int dataBytes) {
		ByteBuffer b = ByteBuffer.allocate(128 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
		b.put("DDS ".getBytes());
		// Height and width at 12 and 16 are both side, and 4 at 28 is the mip count, giving levels
		// 0 to 3.
		b.putInt(8, 4).putInt(12, side).putInt(16, side).putInt(28, 4);
		b.position(84);
		b.put(fourCC.getBytes());
		for (int i = 128; i < b.capacity(); i++) b.put(i, (byte) 7);
		return b.array();
	}

	/** ETC and ATC DDS resources upload every mip level whole, and nothing once released; others go the bitmap way. */
	@Test
	public void loadsCompressedTexturesWithTheirMips() {
		// ETC data is 32 bytes for 8 by 8, then 8 for each smaller level, since no level takes
		// less than one 8-byte block: 32 + 8 * 3 = 56.
		raw.put(2, dds("ETC ", 8, 56));
		// ATCA levels use 16-byte blocks: 64 for 8 by 8, then 16 for each of the three smaller
		// levels.
		raw.put(3, dds("ATCA", 8, 64 + 16 * 3));
		GlRenderer backEnd = renderer.getRenderer();
		clear();
		backEnd.loadTexture(2);
		backEnd.loadTexture(3);
		List<String> levels = new ArrayList<>();
		for (Object[] a : calls("glCompressedTexImage2D"))
			levels.add(a[1] + ":" + a[2] + ":" + a[3] + "x" + a[4] + ":" + a[6]);
		assertEquals(List.of("0:36196:8x8:32", "1:36196:4x4:8", "2:36196:2x2:8", "3:36196:1x1:8",
				"0:35987:8x8:64", "1:35987:4x4:16", "2:35987:2x2:16", "3:35987:1x1:16"), levels);

		// The resource streams hand out 16 bytes a read, yet every level comes whole.
		assertEquals(7, ((ByteBuffer) calls("glCompressedTexImage2D").get(7)[7]).get(15));
		// A separately built texture of resource 2 loads, then is released before any upload.
		CompressedTexture texture = new CompressedTexture(context, 2);
		assertTrue(texture.load());
		texture.release();
		// After release, upload returns 0 and issues no compressed upload.
		assertEquals(0, texture.upload(gl, 1, Integer.MAX_VALUE, false));

		clear();
		// Resource 1 is a PNG, not a DDS, so it takes the bitmap path.
		backEnd.loadTexture(1);
		backEnd.loadTexture(1);
		assertEquals(0, calls("glCompressedTexImage2D").size());
		// The two loads of the same id generate only one texture name.
		assertEquals(1, calls("glGenTextures").size());
		// The second glTexParameterx call of the bitmap path sets GL_LINEAR.
		assertEquals(GL11.GL_LINEAR, calls("glTexParameterx").get(1)[2]);
	}
}
