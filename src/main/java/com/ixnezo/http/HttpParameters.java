/*
 * Ordered string parameter list. mKeys holds each key once in insertion order and mParameters
 * holds the values, so lookup works both by position and by key. Every mutator updates both
 * members together.
 */
package com.ixnezo.http;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class HttpParameters {
	private Bundle mParameters;
	private List<String> mKeys;

	public HttpParameters() {
		mParameters = new Bundle();
		mKeys = new ArrayList<String>();
	}

	/**
	 * Re-adding a key replaces its value but keeps its first position. For example, adding a=1,
	 * b=2, a=3 gives keys [a, b] and value 3 at position 0.
	 */
	public void add(String key, String value) {
		if (mKeys.contains(key)) {
			mParameters.putString(key, value);
		} else {
			mKeys.add(key);
			mParameters.putString(key, value);
		}
	}

	/**
	 * Copies by position, so the other list's order is kept and its values win on shared keys.
	 */
	public void addAll(HttpParameters parameters) {
		for (int loc = 0; loc < parameters.size(); loc++) {
			String key = parameters.getKey(loc);
			String value = parameters.getValue(loc);
			this.add(key, value);
		}
	}

	public void clear() {
		mKeys.clear();
		mParameters.clear();
	}

	/**
	 * An out-of-range position gives an empty string rather than an exception.
	 */
	public String getKey(int location) {
		String key = "";

		if (location >= 0 && location < mKeys.size()) {
			key = mKeys.get(location);
		}

		return key;
	}

	public int getLocation(String key) {
		int loc = -1;

		if (mKeys.contains(key)) {
			loc = mKeys.indexOf(key);
		}

		return loc;
	}

	/**
	 * Unlike getKey, an out-of-range position throws from List.get.
	 */
	public String getValue(int location) {
		String key = mKeys.get(location);
		String value = mParameters.getString(key);

		return value;
	}

	public String getValue(String key) {
		String value = mParameters.getString(key);

		return value;
	}

	/**
	 * key is a String, so mKeys.remove removes it by value, not by index.
	 */
	public void remove(int location) {
		String key = mKeys.get(location);
		mParameters.remove(key);
		mKeys.remove(key);
	}

	public void remove(String key) {
		mKeys.remove(key);
		mParameters.remove(key);
	}

	public int size() {
		return mKeys.size();
	}
}
