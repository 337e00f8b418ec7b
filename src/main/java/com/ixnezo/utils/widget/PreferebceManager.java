package com.ixnezo.utils.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers where the floating button was left: its x and y and whether it sits on the right
 * edge of the screen.
 */
public class PreferebceManager {

    private static final String PREF_NAME = "float_point_pref";
    private static final String KEY_FLOAT_X = "float_x";
    private static final String KEY_FLOAT_Y = "float_y";
    private static final String KEY_DISPLAY_RIGHT = "display_right";

    private final SharedPreferences pref;

    public PreferebceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public float getFloatX() {
        return pref.getFloat(KEY_FLOAT_X, 0f);
    }

    public void setFloatX(float x) {
        pref.edit().putFloat(KEY_FLOAT_X, x).apply();
    }

    public float getFloatY() {
        return pref.getFloat(KEY_FLOAT_Y, 0f);
    }

    public void setFloatY(float y) {
        pref.edit().putFloat(KEY_FLOAT_Y, y).apply();
    }

    public boolean isDisplayRight() {
        return pref.getBoolean(KEY_DISPLAY_RIGHT, false);
    }

    public void setDisplayRight(boolean right) {
        pref.edit().putBoolean(KEY_DISPLAY_RIGHT, right).apply();
    }
}
