package com.ixnezo.Bitmap;

import android.graphics.Bitmap;

public class BitmapCache {

	private LruMemoryCache<String, Bitmap> mMemoryCache;

	private BitmapGlobalConfig globalConfig;

	public BitmapCache(BitmapGlobalConfig globalConfig) {
		if (globalConfig == null) {
			throw new IllegalArgumentException("globalConfig may not be null");
		}
		this.globalConfig = globalConfig;
		this.globalConfig.setMemoryCacheEnabled(true);
	}

	public void addBitmapToMemoryCache(String uri, BitmapDisplayConfig config,
			Bitmap bitmap) {
		if (uri != null && bitmap != null && globalConfig.isMemoryCacheEnabled() && mMemoryCache != null) {
			// Add the bitmap to cache
			mMemoryCache.put(uri, bitmap);
		}
	}

	public void clearCache() {
		clearMemoryCache();
	}

	public void clearCache(String uri) {
		if (uri != null) {
			clearMemoryCache(uri);
		}
	}

	public void clearMemoryCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	public void clearMemoryCache(String uri) {
		if (uri != null && mMemoryCache != null) {
			while (mMemoryCache.containsKey(uri)) {
				mMemoryCache.remove(uri);
			}
		}
	}

	public boolean containsKey(String uri){
		if(uri == null || mMemoryCache == null) return false;
		return mMemoryCache.containsKey(uri);
	}

	public Bitmap getBitmapFromMemCache(String data, BitmapDisplayConfig config) {
		return (data != null && mMemoryCache != null && globalConfig
				.isMemoryCacheEnabled()) ? mMemoryCache.get(data) : null;
	}

	public int getCacheSize() {
		return mMemoryCache == null ? 0 : mMemoryCache.size();
	}

	public void initMemoryCache() {

		if (mMemoryCache != null) {
			try {
				clearMemoryCache();
			} catch (Throwable e) {
			}
		}
		mMemoryCache = new LruMemoryCache<String, Bitmap>(globalConfig.getMemoryCacheSize());

	}

	//删除图片
	public void removeBimap(String data) {
		Bitmap bitmap;
		if ((data != null && mMemoryCache != null && globalConfig.isMemoryCacheEnabled())) {
			bitmap = mMemoryCache.remove(data);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	public void setMemoryCacheSize(int maxSize) {
		if (mMemoryCache != null) {
			mMemoryCache.setMaxSize(maxSize);
		}
	}

}
