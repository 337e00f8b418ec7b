package com.ixnezo.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Size and placement of floating panels.
 */
public class LocationUtils {

    /** The view's width, measured first when it has not been laid out yet. */
    public static int getWidth(View view) {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        measure(view);
        return view.getMeasuredWidth();
    }

    /** The view's height, measured first when it has not been laid out yet. */
    public static int getHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        measure(view);
        return view.getMeasuredHeight();
    }

    /** Places the view with its top-left corner at (x, y) in its parent, through its margins. */
    public static void setLayout(View view, int x, int y) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            margin.setMargins(x, y, margin.rightMargin, margin.bottomMargin);
            view.setLayoutParams(margin);
        } else {
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                    lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            margin.setMargins(x, y, 0, 0);
            view.setLayoutParams(margin);
        }
    }

    private static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
