/*
 * Builds label text in one reusable StringBuilder; clear and the appends chain, and with the
 * shared instance each text must be used before the next fill.
 */
package com.mironia.Z3DLib;

/**
 * Reusable text builder, so labels can be refilled every frame without new strings. Numbers are
 * written with thousands grouped by commas where asked: scores always, e.g. "1,234,567".
 */
public final class TextBuffer {
	/** One buffer that every label fills and reads in turn. */
	public static final TextBuffer	shared = new TextBuffer();

	private final StringBuilder	builder = new StringBuilder();

	public StringBuilder getBuilder() {
		return builder;
	}
	public TextBuffer clear() {
		builder.setLength(0);
		return this;
	}
	public TextBuffer append(String text) {
		builder.append(text);
		return this;
	}
	/** Plain digits. */
	public TextBuffer append(int value) {
		return append(value, false);
	}
	/** Digits, grouped in thousands when grouped is set. */
	public TextBuffer append(int value, boolean grouped) {
		if(grouped)
			return append((long) value);
		builder.append(value);
		return this;
	}
	/** Digits grouped in thousands: 1234567 gives "1,234,567". */
	public TextBuffer append(long value) {
		int start = builder.length();
		builder.append(value);
		// Skips the minus sign, so no comma follows it.
		int first = start + (value < 0 ? 1 : 0);
		// Commas go in from the right so earlier indices stay valid: -1234567 becomes -1234,567
		// and then -1,234,567; 123 gets none, since i starts at its first digit.
		for(int i = builder.length() - 3; i > first; i -= 3)
			builder.insert(i, ',');
		return this;
	}
}
