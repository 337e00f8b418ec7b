package com.galmevo.rf.light;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.ledelight.develop.VerticalProgressBar;

/**
 * Vertical bar of the RF light strip page (brightness, belt speed); the speed bar can show the
 * paused state, drawn dimmed.
 */
public class RFLightVerticalProgressBar extends VerticalProgressBar {
    private boolean mPaused;

    public RFLightVerticalProgressBar(Context context) {
        super(context);
    }

    public RFLightVerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPausedStatus(boolean paused) {
        mPaused = paused;
        mBarPaint.setAlpha(paused ? 0x66 : 0xff);
        invalidate();
    }

    public boolean getPausedStatus() {
        return mPaused;
    }
}
