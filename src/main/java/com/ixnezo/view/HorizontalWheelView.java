package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A horizontal number picker: the values 0..maxValue (shown as the displayed values when given)
 * lie side by side, the chosen one in the middle, larger and in the normal text colour. It is
 * dragged or flung sideways and always comes to rest on a value. OnValueChangeListener hears
 * every step, OnValueChangeFinishListener the value it comes to rest on.
 */
public class HorizontalWheelView extends View {

    /** the wheel is not moving */
    public static final int SCROLL_STATE_IDLE = 0;
    /** the wheel follows a finger */
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    /** the wheel runs on after a fling or is being brought to a value */
    public static final int SCROLL_STATE_FLING = 2;

    private static final int SNAP_DURATION = 300;
    /** time between two steps of a scrolling animation, in ms */
    private static final int FRAME_DELAY = 16;
    private static final int DEFAULT_ITEM_COUNT = 5;

    /** Called on every change of the value, also while it is scrolling. */
    public interface OnValueChangeListener {
        void onValueChange(HorizontalWheelView picker, int oldVal, int newVal);
    }

    /** Called once the wheel has come to rest, with its value. */
    public interface OnValueChangeFinishListener {
        void onValueChange(HorizontalWheelView picker, int value);
    }

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private boolean wrapSelectorWheel = false;
    private int wheelItemCount = DEFAULT_ITEM_COUNT;

    private int normalTextColor = Color.BLACK;
    private int unableTextColor = Color.LTGRAY;
    private int otherTextColor = Color.GRAY;
    private boolean soundEnable = false;

    private OnValueChangeListener onValueChangeListener;
    private OnValueChangeFinishListener onValueChangeFinishListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private float selectedTextSize;

    /** how far the items are moved from their rest place, in px (positive: to the right) */
    private float offset = 0;
    private int scrollState = SCROLL_STATE_IDLE;
    private Scroller scroller;
    /** runs the scrolling animation, also while the view is not attached to a window */
    private final Handler animHandler = new Handler(Looper.getMainLooper());
    private int lastScrollerX;
    private VelocityTracker velocityTracker;
    private float lastTouchX;
    private float downX;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public HorizontalWheelView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity() / 4;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        selectedTextSize = textSize * 1.5f;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ------------------------------------------------------------------ values

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(minValue, maxValue);
        if (value > this.maxValue) {
            value = this.maxValue;
        }
        invalidate();
    }

    /**
     * Sets the value without telling the listeners (as NumberPicker does).
     */
    public void setValue(int value) {
        if (scrollState != SCROLL_STATE_IDLE) {
            scroller.forceFinished(true);
            animHandler.removeCallbacks(scrollRunnable);
            scrollState = SCROLL_STATE_IDLE;
        }
        offset = 0;
        this.value = clamp(value);
        invalidate();
    }

    /**
     * Scrolls the wheel to value, telling the listeners on the way as if it had been moved by
     * hand.
     */
    public void scrollChangeValue(int value) {
        int target = clamp(value);
        if (target == this.value && offset == 0) {
            return;
        }
        float itemWidth = getItemWidth();
        if (itemWidth <= 0) {
            changeValue(target);
            notifyFinish();
            return;
        }
        scroller.forceFinished(true);
        lastScrollerX = 0;
        // moving the items to the left brings the higher values in
        int distance = (int) ((target - this.value) * itemWidth + offset);
        snapAfterScroll = false;
        scroller.startScroll(0, 0, distance, 0, SNAP_DURATION);
        scrollState = SCROLL_STATE_FLING;
        animHandler.post(scrollRunnable);
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    public void setWrapSelectorWheel(boolean wrap) {
        this.wrapSelectorWheel = wrap;
        invalidate();
    }

    /**
     * Sets how many values are seen at once across the view.
     */
    public void setWheelItemCount(int count) {
        wheelItemCount = Math.max(1, count);
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    /**
     * Sets the text colour used while the wheel is disabled.
     */
    public void setUnableTextColor(int color) {
        unableTextColor = color;
        invalidate();
    }

    /**
     * With true each step of the wheel plays the system click sound.
     */
    public void setDefaultSoundEnable(boolean enable) {
        soundEnable = enable;
        setSoundEffectsEnabled(enable);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener) {
        onValueChangeFinishListener = listener;
    }

    /**
     * Returns SCROLL_STATE_IDLE (0) while the wheel stands still.
     */
    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private int count() {
        return maxValue - minValue + 1;
    }

    private int clamp(int v) {
        if (wrapSelectorWheel) {
            int n = count();
            int i = (v - minValue) % n;
            if (i < 0) {
                i += n;
            }
            return minValue + i;
        }
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private String textOf(int v) {
        if (displayedValues != null) {
            int i = v - minValue;
            if (i >= 0 && i < displayedValues.length) {
                return displayedValues[i];
            }
            return "";
        }
        return String.valueOf(v);
    }

    private float getItemWidth() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return w > 0 ? (float) w / wheelItemCount : 0;
    }

    private void changeValue(int newValue) {
        if (newValue == value) {
            return;
        }
        int old = value;
        value = newValue;
        if (soundEnable) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, old, newValue);
        }
    }

    private void notifyFinish() {
        if (onValueChangeFinishListener != null) {
            onValueChangeFinishListener.onValueChange(this, value);
        }
    }

    // ------------------------------------------------------------------ measuring and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (selectedTextSize * 3 * wheelItemCount), widthMeasureSpec);
        int height = resolveSize((int) (selectedTextSize * 2) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemWidth = getItemWidth();
        if (itemWidth <= 0 || count() <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int half = wheelItemCount / 2 + 1;
        boolean enabled = isEnabled();
        for (int i = -half; i <= half; i++) {
            int v = value + i;
            if (wrapSelectorWheel) {
                v = clamp(v);
            } else if (v < minValue || v > maxValue) {
                continue;
            }
            float x = centerX + i * itemWidth + offset;
            float dist = Math.min(1f, Math.abs(x - centerX) / itemWidth);
            // the value in the middle grows to the selected size
            textPaint.setTextSize(selectedTextSize - (selectedTextSize - textSize) * dist);
            if (!enabled) {
                textPaint.setColor(unableTextColor);
            } else {
                textPaint.setColor(dist < 0.5f ? normalTextColor : otherTextColor);
            }
            float fade = Math.min(1f, Math.abs(x - centerX) / (itemWidth * half));
            textPaint.setAlpha((int) (255 * (1f - 0.6f * fade)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(textOf(v), x, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    // ------------------------------------------------------------------ touch and scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                animHandler.removeCallbacks(scrollRunnable);
                lastTouchX = event.getX();
                downX = lastTouchX;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL
                        && Math.abs(event.getX() - downX) > touchSlop) {
                    scrollState = SCROLL_STATE_TOUCH_SCROLL;
                }
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    moveBy(event.getX() - lastTouchX);
                }
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vx = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && Math.abs(vx) > minFlingVelocity) {
                    fling(vx);
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    snap();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap on a side value moves to it
                    float itemWidth = getItemWidth();
                    float centerX = getWidth() / 2f;
                    int steps = itemWidth > 0 ? Math.round((event.getX() - centerX) / itemWidth) : 0;
                    if (steps != 0) {
                        scrollChangeValue(value + steps);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the items by dx px and makes the value that passes the middle the current one.
     */
    private void moveBy(float dx) {
        float itemWidth = getItemWidth();
        if (itemWidth <= 0) {
            return;
        }
        offset += dx;
        while (offset > itemWidth / 2f) {
            if (!wrapSelectorWheel && value <= minValue) {
                offset = Math.min(offset, itemWidth / 2f);
                break;
            }
            offset -= itemWidth;
            changeValue(clamp(value - 1));
        }
        while (offset < -itemWidth / 2f) {
            if (!wrapSelectorWheel && value >= maxValue) {
                offset = Math.max(offset, -itemWidth / 2f);
                break;
            }
            offset += itemWidth;
            changeValue(clamp(value + 1));
        }
        invalidate();
    }

    private void fling(int velocityX) {
        scroller.forceFinished(true);
        lastScrollerX = 0;
        scroller.fling(0, 0, -velocityX, 0, -0x3FFFFFFF, 0x3FFFFFFF, 0, 0);
        scrollState = SCROLL_STATE_FLING;
        snapAfterScroll = true;
        animHandler.post(scrollRunnable);
    }

    private boolean snapAfterScroll = false;

    private void snap() {
        scroller.forceFinished(true);
        lastScrollerX = 0;
        snapAfterScroll = false;
        if (Math.abs(offset) < 1) {
            offset = 0;
            scrollState = SCROLL_STATE_IDLE;
            invalidate();
            notifyFinish();
            return;
        }
        scroller.startScroll(0, 0, (int) offset, 0, SNAP_DURATION);
        scrollState = SCROLL_STATE_FLING;
        animHandler.post(scrollRunnable);
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int dx = x - lastScrollerX;
            lastScrollerX = x;
            float before = offset;
            int valueBefore = value;
            if (dx != 0) {
                moveBy(-dx);
            }
            boolean stuck = dx != 0 && before == offset && valueBefore == value;
            if (more && !stuck) {
                animHandler.postDelayed(this, FRAME_DELAY);
            } else if (snapAfterScroll) {
                snap();
            } else {
                offset = 0;
                scrollState = SCROLL_STATE_IDLE;
                invalidate();
                notifyFinish();
            }
        }
    };
}
