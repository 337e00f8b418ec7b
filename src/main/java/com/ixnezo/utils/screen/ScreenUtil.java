package com.ixnezo.utils.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions (dp, sp and px).
 */
public class ScreenUtil {
    /** scaledDensity of the text size table (initTextSizeTable), 0 until it is made */
    private static float sTextScale = 0;

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px / metrics(context).density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * metrics(context).scaledDensity);
    }

    public static int px2sp(Context context, float px) {
        return Math.round(px / metrics(context).scaledDensity);
    }

    /** Readies getTextSp for the text scale (font size setting) of context. */
    public static void initTextSizeTable(Context context) {
        sTextScale = metrics(context).scaledDensity;
    }

    /** A text size in px as sp, at the scale of initTextSizeTable (the system's before it). */
    public static float getTextSp(int px) {
        float scale = sTextScale > 0 ? sTextScale : Resources.getSystem().getDisplayMetrics().scaledDensity;
        return px / scale;
    }

    /** Width in px of text drawn at textSize px. */
    public static float getTextWidth(String text, float textSize) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Height of the status bar in px (0 where the system gives none). */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }
}
