/*
 * Keeps parallel key, value and used arrays whose length is always a power of two, so slot can
 * mask the hash instead of taking a remainder. slot probes linearly from the hashed position to
 * the key or the first free slot. put grows the table before it passes three-quarters full, so a
 * free slot always ends a probe. There is no removal.
 */
package com.mironia.Z3DLib;

/** Map from int to int with open addressing; it grows as keys are added. */
public final class IntIntMap {
	private int[]		keys;
	private int[]		values;
	private boolean[]	used;
	private int			size;

	public IntIntMap(int capacity) {
		int length = 8;
		while(length < capacity * 2)
			length *= 2;
		keys = new int[length];
		values = new int[length];
		used = new boolean[length];
	}

	private int slot(int key) {
		int mask = keys.length - 1;
		int h = key * 0x9E3779B9;
		int i = (h ^ h >>> 16) & mask;
		while(used[i] && keys[i] != key)
			i = (i + 1) & mask;
		return i;
	}

	public void put(int key, int value) {
		int i = slot(key);
		if(!used[i]) {
			// With length 16, the 13th key triggers growth, since 13 times 4 is 52, which is more
			// than 48.
			if((size + 1) * 4 > keys.length * 3) {
				grow();
				i = slot(key);
			}
			used[i] = true;
			keys[i] = key;
			size++;
		}
		values[i] = value;
	}
	/** The value for key, or -1 when the key is absent. */
	public int get(int key) {
		int i = slot(key);
		// A stored -1 reads the same as a missing key; containsKey tells them apart.
		return used[i] ? values[i] : -1;
	}
	public boolean containsKey(int key) {
		return used[slot(key)];
	}

	private void grow() {
		int[] oldKeys = keys, oldValues = values;
		boolean[] oldUsed = used;
		keys = new int[oldKeys.length * 2];
		values = new int[oldKeys.length * 2];
		used = new boolean[oldKeys.length * 2];
		for(int i = 0; i < oldKeys.length; i++) {
			if(oldUsed[i]) {
				int j = slot(oldKeys[i]);
				used[j] = true;
				keys[j] = oldKeys[i];
				values[j] = oldValues[i];
			}
		}
	}
}
