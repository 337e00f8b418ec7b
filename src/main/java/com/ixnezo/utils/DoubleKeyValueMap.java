/*
 * Stores values under a pair of keys as an outer ConcurrentHashMap from K1 to inner
 * ConcurrentHashMaps from K2 to V. put creates an inner map on the first value for a K1, while
 * remove(k1, k2) can leave an empty inner map, so containsKey(k1) may stay true with no values
 * behind it. size counts values across all inner maps, not first keys.
 */
package com.ixnezo.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DoubleKeyValueMap<K1, K2, V> {

	private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

	public void clear() {
		if (k1_k2V_map.size() > 0) {
			for (ConcurrentHashMap<K2, V> item : k1_k2V_map.values()) {
				item.clear();
			}
			k1_k2V_map.clear();
		}
	}

	public boolean containsKey(K1 key) {
		return k1_k2V_map.containsKey(key);
	}

	/**
	 * A null k1 throws NullPointerException, since ConcurrentHashMap rejects null keys; the same
	 * holds for get and remove.
	 */
	public boolean containsKey(K1 k1, K2 k2) {
		boolean result = false;
		if (k1_k2V_map.containsKey(k1)) {
			result = k1_k2V_map.get(k1).containsKey(k2);
		}
		return result;
	}

	public V get(K1 k1, K2 k2) {
		ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
		V result = null;
		if (k2V_map != null) {
			result = k2V_map.get(k2);
		}
		return result;
	}

	/**
	 * Returns the live inner map, so changes made through it act on this structure; null when k1
	 * is unknown.
	 */
	public ConcurrentHashMap<K2, V> get(K1 k1) {
		return k1_k2V_map.get(k1);
	}

	/**
	 * Copies every inner map's values into a new list, which is empty when there are no keys.
	 */
	public Collection<V> getAllValues() {
		Collection<V> values = null;
		Set<K1> k1s = k1_k2V_map.keySet();
		if (k1s != null) {
			values = new ArrayList<V>();
			for (K1 k1 : k1s) {
				ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
				Collection<V> collection = k2V_map.values();
				if (collection != null) {
					values.addAll(collection);
				}
			}
		}
		return values;
	}

	public Collection<V> getAllValues(K1 k1) {
		ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
		Collection<V> values = null;
		if (k2V_map != null) {
			values = k2V_map.values();
		}
		return values;
	}

	public Set<K1> getFirstKeys() {
		return k1_k2V_map.keySet();
	}

	/**
	 * A null key or value is silently ignored instead of throwing; an existing value for the same
	 * pair is replaced.
	 */
	public void put(K1 k1, K2 k2, V v) {
		if (k1 != null && k2 != null && v != null) {
			if (k1_k2V_map.containsKey(k1)) {
				ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
				if (k2V_map != null) {
					k2V_map.put(k2, v);
				} else {
					k2V_map = new ConcurrentHashMap<K2, V>();
					k2V_map.put(k2, v);
					k1_k2V_map.put(k1, k2V_map);
				}
			} else {
				ConcurrentHashMap<K2, V> k2V_map = new ConcurrentHashMap<K2, V>();
				k2V_map.put(k2, v);
				k1_k2V_map.put(k1, k2V_map);
			}
		}
	}

	public void remove(K1 k1) {
		k1_k2V_map.remove(k1);
	}

	public void remove(K1 k1, K2 k2) {
		ConcurrentHashMap<K2, V> k2V_map = k1_k2V_map.get(k1);
		if (k2V_map != null) {
			k2V_map.remove(k2);
		}
	}

	/**
	 * Example: {a:{x:1, y:2}, b:{z:3}} gives 3.
	 */
	public int size() {
		int total_second_keys = 0;
		if (k1_k2V_map.size() == 0)
			return total_second_keys;
		for (ConcurrentHashMap<K2, V> item : k1_k2V_map.values()) {
			total_second_keys += item.size();
		}
		return total_second_keys;
	}
}
