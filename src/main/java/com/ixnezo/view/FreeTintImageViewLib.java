package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is tinted by a ColorStateList following the view's state (so a tab
 * icon takes the selected colour when setSelected(true)). A null list shows the picture as it is.
 */
public class FreeTintImageViewLib extends ImageView {

    private ColorStateList tint;

    public FreeTintImageViewLib(Context context) {
        super(context);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeTintImageViewLib(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorStateList(ColorStateList tint) {
        this.tint = tint;
        updateTintColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTintColor();
    }

    private void updateTintColor() {
        if (tint == null) {
            clearColorFilter();
            return;
        }
        int color = tint.getColorForState(getDrawableState(), tint.getDefaultColor());
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
