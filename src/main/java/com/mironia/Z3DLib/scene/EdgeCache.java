/*
 * Caches one int value per unordered vertex pair in fixed-size hash buckets. put and get fold the
 * pair into one key with the smaller index in the high 16 bits, so (3,5) and (5,3) reach the same
 * entry, and clear empties every bucket at once.
 */
package com.mironia.Z3DLib.scene;

/***
可以对传递的(V1, V2)确认是否己经存在缓存中，如果存在就返回在缓存中的权相位置。
***/
public final class EdgeCache {	
	private int[]		values;
	private int[]		keys;
	private int[]		bucketCounts;
	private int			mask;
	private int			bucketCapacity;
	private SphereMesh owner;
	
	protected EdgeCache(SphereMesh sphere) {
		owner = sphere;
		int		capacity = 796;
		int		buckets = 128;
		
		values			= new int[capacity];
		keys			= new int[capacity];
		bucketCounts	= new int[buckets];
		mask			= buckets -1;
		// 796 / 128 = 6, so each bucket owns a run of 6 adjacent key and value slots.
		bucketCapacity	= capacity / buckets;
		clear();
	}
	protected final int get(int v1, int v2) {
		int		key;
		int		bucket;
		int		scan;
		int		end;
		
		if(v1 < v2) {
			key = (v1 << 16) | v2;
		} else {
			key = (v2 << 16) | v1; 
		}
		
		// Example: (5,3) gives key (3<<16)|5 = 196613, bucket 5, and slots 30 to 35 are scanned.
		bucket	= key & mask;
		scan	= bucket * bucketCapacity;
		end		= scan + bucketCounts[bucket];
		
		for(; scan < end; ++scan) {
			if(keys[scan] == key)
				return values[scan];
		}
		// -1 means the pair has not been stored since the last clear.
		return -1;	
	}
	
	/**
	 * Only the counts are reset; old keys stay in the arrays but lie past each count, so get never
	 * reaches them.
	 */
	protected final void clear() {
		int i;
		for(i=0; i<bucketCounts.length; ++i) {
			bucketCounts[i] = 0;
		}
	}
	
	protected final void put(int v1, int v2, int val) {
		int		bucket;
		int		off;
		int		key;
		
		if(v1 < v2) {
			key = (v1 << 16) | v2;
		} else {
			key = (v2 << 16) | v1;
		}
		bucket	= (key & mask);
		off		= (bucket * bucketCapacity) + bucketCounts[bucket];
		keys[off]	= key;
		values[off] = val;
		bucketCounts[bucket] += 1;
	}
}
