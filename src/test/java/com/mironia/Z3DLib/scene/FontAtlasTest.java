package com.mironia.Z3DLib.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontAtlasTest {
	private final FontAtlas font = new FontAtlas();

	{
		// glyph slots as the Typeface constructor fills them: 'a' in slot 1, 'b' in slot 2
		font.charIndex.put('a', 1);
		font.charIndex.put('b', 2);
		font.glyphWidths = new float[] {0.5f, 0.25f};
		font.lineSpacing = 32;
	}

	private float width(String text, float spacing) {
		return font.measureWidth(new StringBuilder(text), spacing);
	}

	/** Widths add per known glyph, the widest line wins, unknown characters add nothing. */
	@Test
	public void measuresTheWidestLine() {
		assertEquals(0.75f, width("ab", 0), 1e-6f);
		assertEquals(0.75f, width("ab\na", 0), 1e-6f);
		assertEquals(1.25f, width("a\r\nb?aa", 0), 1e-6f);
		// spacing is in pixels, one gap per glyph, in line units; tracking adds the same way
		assertEquals(0.75f + 16 / 32f, width("ab", 8), 1e-6f);
		font.setTracking(16);
		assertEquals(0.75f + 32 / 32f, width("ab", 0), 1e-6f);
	}

	/** Every CR and every LF counts one line height. */
	@Test
	public void countsLineBreaks() {
		assertEquals(0, font.countLines(new StringBuilder("ab")), 0);
		assertEquals(3, font.countLines(new StringBuilder("a\r\nb\n")), 0);
		font.setLineHeight(0.5f);
		assertEquals(1, font.countLines(new StringBuilder("a\nb\n")), 0);
	}
}
