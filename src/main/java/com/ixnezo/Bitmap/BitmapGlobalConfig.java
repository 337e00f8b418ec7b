package com.ixnezo.Bitmap;

import android.content.Context;

/**
 * Settings shared by every bitmap display: the memory cache and its size (an eighth of the
 * memory the process may use).
 */
public class BitmapGlobalConfig {
	private static final int MIN_MEMORY_CACHE_SIZE = 1024 * 1024 * 2;

	private boolean memoryCacheEnabled = true;
	private int memoryCacheSize;
	private BitmapCache bitmapCache;

	public BitmapGlobalConfig(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		long max = Runtime.getRuntime().maxMemory() / 8;
		memoryCacheSize = (int) Math.max(MIN_MEMORY_CACHE_SIZE, Math.min(max, Integer.MAX_VALUE));
	}

	/** The cache, made (with its memory part) on first use. */
	public synchronized BitmapCache getBitmapCache() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache(this);
			bitmapCache.initMemoryCache();
		}
		return bitmapCache;
	}

	public int getMemoryCacheSize() {
		return memoryCacheSize;
	}

	public boolean isMemoryCacheEnabled() {
		return memoryCacheEnabled;
	}

	public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
		this.memoryCacheEnabled = memoryCacheEnabled;
	}

	public void clearCache() {
		getBitmapCache().clearCache();
	}

	public void clearCache(String uri) {
		getBitmapCache().clearCache(uri);
	}

	public void clearMemoryCache() {
		getBitmapCache().clearMemoryCache();
	}

	public void clearMemoryCache(String uri) {
		getBitmapCache().clearMemoryCache(uri);
	}
}
