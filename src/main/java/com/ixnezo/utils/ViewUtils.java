package com.ixnezo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Drawables built in code and soft keyboard helpers.
 * The state builders take their states in one order: disabled, selected, pressed, normal;
 * a null drawable leaves its state out, and the normal one is the fallback of every state.
 */
public class ViewUtils {

    /** A rounded rectangle: stroke of strokeColor and strokeWidth px, filled with fillColor. */
    public static GradientDrawable buildShapeStrokeDrawable(int strokeColor, int fillColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** A circle (oval): stroke of strokeColor and strokeWidth px, filled with fillColor. */
    public static GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, float strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke(Math.round(strokeWidth), strokeColor);
        return drawable;
    }

    public static StateListDrawable buildStateListDrawable(Drawable disabled, Drawable selected, Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    /** Flat colours in the order disabled, selected, pressed, normal; 0 draws nothing. */
    public static StateListDrawable buildColorBackgroundDrawable(int disabled, int selected, int pressed, int normal) {
        return buildStateListDrawable(new ColorDrawable(disabled), new ColorDrawable(selected),
                new ColorDrawable(pressed), new ColorDrawable(normal));
    }

    /** Text colours in the order disabled, selected, pressed, normal. */
    public static ColorStateList buildColorStateListDrawable(int disabled, int selected, int pressed, int normal) {
        int[][] states = new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {}};
        return new ColorStateList(states, new int[]{disabled, selected, pressed, normal});
    }

    /** Normal, focused and pressed looks (pressed first, as a pressed view may hold focus). */
    public static StateListDrawable buildFocuseStateDrawable(Drawable normal, Drawable focused, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    /** Hides the soft keyboard shown for the window of the given view. */
    public static void tryHideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and shows the soft keyboard for it after delayMs. */
    public static void tryShowSoftInput(final View view, long delayMs) {
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMs);
    }
}
