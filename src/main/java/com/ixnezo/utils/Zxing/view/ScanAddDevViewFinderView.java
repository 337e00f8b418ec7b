package com.ixnezo.utils.Zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixnezo.utils.Zxing.camera.CameraManager;

/**
 * Drawn over the camera preview of the scanner: darkens the screen outside the scanning window,
 * marks the window's corners and moves a scan line down through it.
 */
public final class ScanAddDevViewFinderView extends View {
    private static final long ANIMATION_DELAY = 15L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xff28aae5;
    private static final int LINE_COLOR = 0xff28aae5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerLength;
    private final int cornerWidth;
    private final int lineHeight;
    private final int lineStep;
    private final int descMargin;
    private int lineTop = -1;

    public ScanAddDevViewFinderView(Context context) {
        this(context, null);
    }

    public ScanAddDevViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerLength = dp(20);
        cornerWidth = dp(3);
        lineHeight = dp(2);
        lineStep = dp(3);
        descMargin = dp(24);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private Rect getFrame() {
        CameraManager manager = CameraManager.get();
        if (manager != null)
            return manager.getFramingRect();
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 3;
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * Top margin for the hint text under the scanning window.
     */
    public int getScanDescTopMargin() {
        return getFrame().bottom + descMargin;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        if (lineTop < frame.top || lineTop + lineHeight > frame.bottom)
            lineTop = frame.top;
        paint.setColor(LINE_COLOR);
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + lineHeight, paint);
        lineTop += lineStep;

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
