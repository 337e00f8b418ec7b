package com.ixnezo.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog shown at a given place on the screen (next to the view that opened it), with a given
 * size.
 */
public class GWDialog extends Dialog {

    public GWDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Shows the dialog width x height px with its top left corner at (x, y) on the screen, moved
     * in as far as needed to stay on the screen.
     */
    public void showDialog(int x, int y, int width, int height) {
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int left = Math.max(0, Math.min(x, dm.widthPixels - width));
            int top = Math.max(0, Math.min(y, dm.heightPixels - height));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.x = left;
            lp.y = top;
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
        show();
    }
}
