package com.ixnezo.Bitmap;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory cache that keeps the most recently used entries within a size budget. A Bitmap
 * value counts its byte size, any other value 1; the least recently used entries go first
 * when the budget is passed.
 */
public class LruMemoryCache<K, V> {
	private final LinkedHashMap<K, V> map;
	private int size;
	private int maxSize;

	public LruMemoryCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	public final synchronized V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		return map.get(key);
	}

	public final synchronized boolean containsKey(K key) {
		return key != null && map.containsKey(key);
	}

	/** Caches value for key; returns the value it replaced, if any. */
	public final synchronized V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		size += sizeOf(value);
		V previous = map.put(key, value);
		if (previous != null) {
			size -= sizeOf(previous);
		}
		trimToSize(maxSize);
		return previous;
	}

	public final synchronized V remove(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		V previous = map.remove(key);
		if (previous != null) {
			size -= sizeOf(previous);
		}
		return previous;
	}

	/** Changes the budget, dropping the least recently used entries that no longer fit. */
	public final synchronized void setMaxSize(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		trimToSize(maxSize);
	}

	public final synchronized void evictAll() {
		trimToSize(-1);
	}

	/** The budget used, in the units of sizeOf. */
	public final synchronized int size() {
		return size;
	}

	private void trimToSize(int max) {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > max && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			it.remove();
			size -= sizeOf(eldest.getValue());
		}
		if (map.isEmpty()) {
			size = 0;
		}
	}

	private int sizeOf(V value) {
		if (value instanceof Bitmap) {
			return ((Bitmap) value).getByteCount();
		}
		return 1;
	}
}
