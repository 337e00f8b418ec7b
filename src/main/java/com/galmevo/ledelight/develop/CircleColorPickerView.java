package com.galmevo.ledelight.develop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round colour picker: the hue runs round the circle and the saturation grows from the white
 * centre to the edge; a ring marks the chosen colour. A touch picks the colour under the finger.
 */
public class CircleColorPickerView extends View {

    public interface OnColorChangedListener {
        /**
         * @param color    the colour, RGB
         * @param fromUser picked by a touch rather than set by code
         */
        void onColorChanged(int color, boolean fromUser);
    }

    private static final int[] HUE_COLORS = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff,
            0xff0000ff, 0xffff00ff, 0xffff0000};

    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mHsv = {0f, 1f, 1f};
    private OnColorChangedListener mListener;
    private float mRadius;
    private float mCx;
    private float mCy;

    public CircleColorPickerView(Context context) {
        this(context, null);
    }

    public CircleColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStrokeWidth(4f);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Shows a colour without telling the listener it was a touch.
     */
    public void setRgbValue(int color) {
        Color.colorToHSV(color, mHsv);
        mHsv[2] = 1f;
        invalidate();
    }

    public int getRgbValue() {
        return Color.HSVToColor(mHsv) & 0x00ffffff;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCx = w / 2f;
        mCy = h / 2f;
        mRadius = Math.min(w, h) / 2f - mMarkPaint.getStrokeWidth() * 3;
        if (mRadius <= 0)
            return;
        Shader sweep = new SweepGradient(mCx, mCy, HUE_COLORS, null);
        Shader radial = new RadialGradient(mCx, mCy, mRadius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRadius <= 0)
            return;
        canvas.drawCircle(mCx, mCy, mRadius, mWheelPaint);
        double angle = Math.toRadians(mHsv[0]);
        float r = mHsv[1] * mRadius;
        float x = mCx + (float) (r * Math.cos(angle));
        float y = mCy + (float) (r * Math.sin(angle));
        canvas.drawCircle(x, y, mMarkPaint.getStrokeWidth() * 3, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRadius <= 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mCx;
                float dy = event.getY() - mCy;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0)
                    hue += 360f;
                mHsv[0] = hue;
                mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / mRadius);
                mHsv[2] = 1f;
                invalidate();
                if (mListener != null)
                    mListener.onColorChanged(getRgbValue(), true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
