/*
 * Draws a border of dashed lines on any chosen set of the four edges. Inside the border it fills a
 * background colour for the disabled, selected or pressed state, but only when that state has been
 * switched on. The edges come from a four-bit mask, built by setDrawDottedLine or, for grid cells,
 * by warpDottedLineDrawable. setState reduces the view's state list to one attribute stored in
 * curState. draw then strokes the chosen edges, shrinks mRect past each drawn edge and lets
 * drawBackgroud fill that rect when curState matches an enabled state.
 */
package com.ixnezo.drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 虚线边框Drawable
 * 
 */
public class DottedLineDrawable extends Drawable {
    private static final String TAG = "DottedLineDrawable";
    /**
     * While true, a null state list passed to setState or onStateChange is logged.
     */
    private static final boolean DEBUG = true;

    // 属性
    private int strokeWidth; // 线条宽度
    private int space; // 线条的dash宽度
    private int dottLineColor;
    /**
     * Bit 3 is the left edge, bit 2 the top, bit 1 the right and bit 0 the bottom; the default 0xF
     * draws all four.
     */
    private int drawLinePosition = 0xF; // 绘制边线的位置
    private boolean dottedLineEnable = true; // 是否绘制虚线边框

    /**
     * Each flag turns on the background fill for its state; the matching colour is used only while
     * the flag is true.
     */
    private boolean stateDisable;
    private int stateDisableColor; // disable状态背景颜色
    private boolean statePressed;
    private int statePressedColor; // pressed状态背景颜色
    private boolean stateSelected;
    private int stateSelectedColor; // selected状态背景颜色

    /**
     * Candidate states in priority order; following StateSet's rule for negative values, the first
     * entry matches when the view is not enabled.
     */
    private int[] mStates = new int[] { -android.R.attr.state_enabled, android.R.attr.state_selected,
            android.R.attr.state_pressed };

    // 变量
    private static final int FLAG_NO_STATE = 0;
    /**
     * Holds one entry of mStates or FLAG_NO_STATE, never a full state list.
     */
    private int curState = FLAG_NO_STATE; // 当前状态
    private Paint mPaint;
    /**
     * Reused on every draw as the background rectangle, starting from the bounds and cut back past
     * each drawn edge.
     */
    private Rect mRect;

    public DottedLineDrawable(Context context) {
        // Uses a 4dp dash converted to pixels and light grey lines.
        this(ScreenUtil.dp2px(context, 4.0f), 0xFFBFBFBF); // 4dp的点块
    }

    public DottedLineDrawable(int dottedLineWidth, int lineColor) {
        initData(dottedLineWidth, lineColor);
    }

    /**
     * Picks a fill colour only when curState matches a state whose flag is on. Otherwise it resets
     * curState to FLAG_NO_STATE and draws nothing, so a state without a configured colour leaves
     * the area unfilled.
     */
    private void drawBackgroud(Canvas canvas) {
        int backgroundColor = 0;
        if (stateDisable && curState == mStates[0]) {
            backgroundColor = stateDisableColor;
        } else if (stateSelected && curState == mStates[1]) {
            backgroundColor = stateSelectedColor;
        } else if (statePressed && curState == mStates[2]) {
            backgroundColor = statePressedColor;
        } else {
            curState = FLAG_NO_STATE;
            return;
        }

        mPaint.setColor(backgroundColor);
        // The style must be switched away from the one used for the edges, because one paint
        // serves both.
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mRect, mPaint);
    }

    private void initData(int dottedLineWidth, int lineColor) {
        space = dottedLineWidth / 2; // 点块和点块之间的距离
        dottLineColor = lineColor;
        strokeWidth = 2;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 参数一表示“线”的宽度，参数二表示“间隔”的宽度
        DashPathEffect effects = new DashPathEffect(new float[] { dottedLineWidth, dottedLineWidth }, 0);
        mPaint.setPathEffect(effects);
        mPaint.setColor(dottLineColor);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        mRect = new Rect();
    }

    /**
     * 设置边框：不画左边框，画上边框，非每行最后一个有右边框，最后一行有底边框
     * 
     * @param size
     *            一共有几个item
     * @param index
     *            第几个item
     * @param cols
     *            几列
     * @param drawable
     *            边框的drawable
     */
    public static void warpDottedLineDrawable(int size, int index, int cols, DottedLineDrawable drawable) {
        // Top is always drawn, left never, right unless the cell is last in its row, and bottom
        // only in the last row. yIndexMax is the last row index: for size 7 and cols 3 it is 7/3 +
        // 0 = 2, so index 6 gets a bottom edge and index 5 (5 % 3 = 2) gets no right edge. For
        // size 6 it is 6/3 - 1 = 1. A cols of 0 makes the division throw.
        int yIndexMax = size / cols + (size % cols == 0 ? -1 : 0);
        int yIndex = index / cols;

        boolean hasFrameR = index % cols < cols - 1; // 每行的最后一个没有右边框
        boolean hasFrameB = yIndex == yIndexMax; // 最后一行有底边框

        drawable.setDrawDottedLine(false, true, hasFrameR, hasFrameB);
    }

    /**
     * Colour and style are set again on every call, because drawBackgroud leaves the shared paint
     * changed.
     */
    public void draw(Canvas canvas) {
        Rect bounds = getBounds(); // 获得绘制的区域
        mRect.set(bounds);
        int w = mRect.width();
        int h = mRect.height();

        int strokeTimes = 3; // 画笔宽度的倍数
        // Background inset past a drawn edge; with the default stroke of 2 this is 2 * 3 + 1 =
        // 7px.
        int space0 = strokeWidth * strokeTimes + 1; // "+1" 避免画笔的宽度小于1时画不出边线
        int iSpace = space; // 点(线)块之间的距离
        // With dashes off, the lines sit on the outer edges instead of being inset by space.
        if (!dottedLineEnable) {
            iSpace = 0;
        }

        mPaint.setColor(dottLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The shift moves the tested bit into bit 0; mask 0x6 passes only the top and right tests.
        if ((drawLinePosition >> 3 & 0x1) == 1) { // draw left border
            canvas.drawLine(iSpace, iSpace, iSpace, h - iSpace, mPaint);
            mRect.left = space0; // 去线宽
        }

        if ((drawLinePosition >> 2 & 0x1) == 1) { // draw top border
            canvas.drawLine(iSpace, iSpace, w - iSpace, iSpace, mPaint);
            mRect.top = space0; // 去线宽
        }

        if ((drawLinePosition >> 1 & 0x1) == 1) { // draw right border
            canvas.drawLine(w - iSpace, iSpace, w - iSpace, h - iSpace, mPaint);
            mRect.right -= space0; // 去线宽
        }

        if ((drawLinePosition & 0x1) == 1) { // draw buttom border
            canvas.drawLine(iSpace, h - iSpace, w - iSpace, h - iSpace, mPaint);
            mRect.bottom -= space0; // 去线宽
        }

        // Without dashes, the background is inset by space0 on all four sides, whether or not each
        // edge was drawn.
        if (!dottedLineEnable) {
            mRect.set(space0, space0, w - space0, h - space0);
        }

        // Runs after the edges so that it fills the rect already shrunk past them.
        drawBackgroud(canvas);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * 获取是否绘制不可用状态背景色
     * 
     * @return
     */
    public boolean isStateDisable() {
        return stateDisable;
    }

    /**
     * 获取是否绘制按下状态时的背景色
     * 
     * @return
     */
    public boolean isStatePressed() {
        return statePressed;
    }

    public boolean isStateSelected() {
        return stateSelected;
    }

    @Override
    public boolean isStateful() {
        // Must be true so the framework passes view state changes to setState.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        if (stateSet != null) {
            curState = stateSet[0];
            invalidateSelf();
            return true;
        } else {
            if (DEBUG) {
                Log.d(TAG, "stateSet[] is null");
            }
            return false;
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * 控制是否绘制虚线边框、背景，默认开启
     * 
     * @param enable
     */
    public void setDottedLineEnable(boolean enable) {
        // Rebuilds the dash from space rather than the constructor width, so right after
        // construction it uses half the original dash length. False removes the effect and the
        // edges become solid lines.
        dottedLineEnable = enable;
        if (dottedLineEnable) {
            // 参数一表示“线”的宽度，参数二表示“间隔”的宽度
            DashPathEffect effects = new DashPathEffect(new float[] { space, space }, 0);
            mPaint.setPathEffect(effects);
        } else {
            mPaint.setPathEffect(null);
        }
    }

    /**
     * 设置点(线)块宽度
     * 
     * <br/>
     * <b>注意:</b>
     * <li>请使用原生单位Px，而不是Dp、Sp等</li>
     * 
     * @param width
     *            单位px
     */
    public void setDottedSpace(int width) {
        // Only stored: the paint's dash changes at the next setDottedLineEnable(true), while the
        // inset used by draw changes at once.
        space = width;
    }

    /**
     * 绘制虚线边框的边
     * 
     * @param is_l
     * @param is_t
     * @param is_r
     * @param is_b
     */
    public void setDrawDottedLine(boolean is_l, boolean is_t, boolean is_r, boolean is_b) {
        // Builds the mask edge by edge, so (false, true, true, false) gives 0x4 | 0x2 = 0x6. All
        // false yields 0 and no edges are drawn.
        int pos = 0;
        if (is_l) { // left border
            pos = pos | (is_l ? 0x1 : 0x0) << 3;
        }

        if (is_t) { // top border
            pos = pos | (is_t ? 0x1 : 0x0) << 2;
        }

        if (is_r) { // right border
            pos = pos | (is_r ? 0x1 : 0x0) << 1;
        }

        if (is_b) { // buttom border
            pos = pos | (is_b ? 0x1 : 0x0);
        }

        drawLinePosition = pos;
    }

    /**
     * 设置区域边框的颜色，默认0xFFBFBFBF
     * 
     * @param color
     */
    public void setLineColor(int color) {
        // Read again on every draw, so the new colour shows after the next redraw.
        dottLineColor = color;
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Starts as the normal state, so a list with no match leaves FLAG_NO_STATE.
        int[] new_states = new int[] { FLAG_NO_STATE }; // 默认是正常状态的
        if (stateSet != null) {
            for (int i = 0; i < stateSet.length; i++) {
                for (int j = 0; j < mStates.length; j++) {
                    // The first mStates entry that matches wins, so disabled beats selected and
                    // selected beats pressed. An empty stateSet skips the loops and resets to the
                    // normal state.
                    if (StateSet.stateSetMatches(new int[] { mStates[j] }, stateSet)) {
                        new_states[0] = mStates[j];
                        return onStateChange(new_states);
                    }
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "stateSet[] is null");
            }
            return onStateChange(new_states); // 设置默认状态
        }

        return onStateChange(new_states); // 设置默认状态
    }

    /**
     * 是否使用不可用状态颜色
     * 
     * <br/>
     * 颜色16进制以0xFF开始
     * 
     * @param disable
     * @param disableColor
     */
    public void setStateDisable(boolean disable, int disableColor) {
        stateDisable = disable;
        stateDisableColor = disableColor;
    }

    /**
     * 是否使用按下状态颜色
     * 
     * <br/>
     * 颜色16进制以0xFF开始
     * 
     * @param pressed
     * @param pressedColor
     */
    public void setStatePressed(boolean pressed, int pressedColor) {
        statePressed = pressed;
        statePressedColor = pressedColor;
    }

    /**
     * 是否使用选中状态颜色
     * 
     * <br/>
     * 颜色16进制以0xFF开始
     * 
     * @param selected
     * @param selectedColor
     */
    public void setStateSelected(boolean selected, int selectedColor) {
        stateSelected = selected;
        stateSelectedColor = selectedColor;
    }

    /**
     * 边线宽度
     * 
     * @param w
     *            单位px
     */
    public void setStrokeWidth(int w) {
        strokeWidth = w;
        // Also feeds space0 in draw, so a wider stroke pushes the background further in: width 4
        // gives a 13px inset.
        mPaint.setStrokeWidth(w);
    }

    @SuppressLint("NewApi")
    public void setTargetViewDrawable(View view) {
        // Moves the view to a software layer so the paint's path effect is drawn by the software
        // pipeline; setLayerType exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        view.setBackgroundDrawable(this);
    }
}
