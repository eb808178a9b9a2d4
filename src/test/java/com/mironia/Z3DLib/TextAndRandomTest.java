package com.mironia.Z3DLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextAndRandomTest {
	private static String text(TextBuffer b) {
		return b.getBuilder().toString();
	}

	@Test
	public void scoresGroupThousandsAndCountsDoNot() {
		TextBuffer b = TextBuffer.shared;
		assertEquals("0", text(b.clear().append(0L)));
		assertEquals("999", text(b.clear().append(999L)));
		assertEquals("1,000", text(b.clear().append(1000L)));
		assertEquals("1,234,567", text(b.clear().append(1234567L)));
		assertEquals("-12,345", text(b.clear().append(-12345L)));
		assertEquals("Level 3 Complete!", text(b.clear().append("Level ").append(3).append(" Complete!")));
		assertEquals("12345", text(b.clear().append(12345)));
		assertEquals("1,121st", text(b.clear().append(1121, true).append("st")));
	}

	@Test
	public void sameSeedSameSequence() {
		SeededRandom a = new SeededRandom(17), b = new SeededRandom(17);
		int[] first = new int[20];
		boolean differs = false;
		for(int i = 0; i < 20; i++) {
			first[i] = a.nextInt(1000);
			assertEquals(first[i], b.nextInt(1000));
		}
		// Reseeding replays the draws, as the rebuild and the best-score prediction need.
		a.setSeed(17);
		SeededRandom other = new SeededRandom(18);
		for(int i = 0; i < 20; i++) {
			assertEquals(first[i], a.nextInt(1000));
			differs |= other.nextInt(1000) != first[i];
		}
		assertTrue(differs);
	}

	@Test
	public void intIntMapGrowsAndAnswersMinusOne() {
		IntIntMap map = new IntIntMap(6);
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789. -'\":;,?!&*()=%/";
		for(int i = 0; i < chars.length(); i++)
			map.put(chars.codePointAt(i), i + 1);
		for(int i = 0; i < chars.length(); i++)
			assertEquals(i + 1, map.get(chars.codePointAt(i)));
		assertEquals(-1, map.get('#'));
		assertFalse(map.containsKey('#'));
		map.put('A', 99);
		assertEquals(99, map.get('A'));
	}
}
