/*
 * Scales pixel sizes drawn for a 1440x2560 design screen to the screen size MyUtils reports,
 * through one lazily created shared instance.
 */
package com.galmevo.linkage.menu;

import com.ixnezo.utils.MyUtils;

/**
 * 视图尺寸计算工具类
 */
public class ViewSizeUtils {

	private static final float DESIGN_SCREEEN_W = 1440;
	private static final float DESIGN_SCREEEN_H = 2560;
	/**
	 * The screen size is read once, when the instance is created.
	 */
	private float screenWidth = MyUtils.getGuideScreenWidth();
	private float screenHeight = MyUtils.getGuideScreenHeight();

	private ViewSizeUtils() {

	}

	private static ViewSizeUtils mInstance;

	public static ViewSizeUtils getInstance() {
		if (mInstance == null) {
			mInstance = new ViewSizeUtils();
		}
		return mInstance;
	}

	public int getDesiredHeight(int designHeight) {
		// Float division, then truncation: with screen height 1920 and design 224, 2560/224 is
		// about 11.43, and 1920/11.43 gives 168.
		int desiredHeight = (int) (screenHeight / (DESIGN_SCREEEN_H / designHeight));
		return desiredHeight;
	}

	public int getDesiredWidth(int designWidth) {
		// A design width of 0 makes the divisor Infinity and gives 0.
		int desiredWidth = (int) (screenWidth / (DESIGN_SCREEEN_W / designWidth));
		return desiredWidth;
	}

	public float getScreenH() {
		return screenHeight;
	}

	public float getScreenW() {
		return screenWidth;
	}
}
