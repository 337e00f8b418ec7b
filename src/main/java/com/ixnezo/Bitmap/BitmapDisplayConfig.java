package com.ixnezo.Bitmap;

import android.view.animation.Animation;

/**
 * How a bitmap is shown: the animation played when a cached bitmap is set (none by default).
 */
public class BitmapDisplayConfig {
	private Animation animation;

	public Animation getAnimation() {
		return animation;
	}

	/** A copy of this config, so the default one is never changed by a caller. */
	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.animation = this.animation;
		return config;
	}
}
