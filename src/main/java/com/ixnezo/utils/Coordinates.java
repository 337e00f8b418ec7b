package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart of measurements: one or more series of points (pointData) over an x axis of
 * point slots and a y axis from min to max. When a series has more points than the x axis
 * shows, the chart is dragged sideways; mPointBase is the index of the first point shown, and
 * a listener hears of each change (so a list can keep it). A tap is a click.
 */
public class Coordinates extends View {

    /** One measurement: its value (Data), the date text under it, and what it is. */
    public static class pointData {
        public String Date;
        public int type;
        public int fm_id;
        public float Data;
        public String name;
    }

    /** Told when the first point shown changes by dragging. */
    public interface mPointBaseListener {
        void onmPointBaseChanged(int position, float mPointBase_new);
    }

    private static final int DEFAULT_HEIGHT_DP = 200;

    private final List<ArrayList<pointData>> series = new ArrayList<ArrayList<pointData>>();
    private final List<Integer> colors = new ArrayList<Integer>();

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int xStart = 0;
    private int xEnd = 6;
    private float xStep = 1.0f;
    private int yMin = 0;
    private int yMax = 100;
    private float yStep = 10.0f;
    private int titleHeight = 0;
    private int padLeft = 0, padTop = 0, padRight = 0, padBottom = 0;
    private String xName = "", xUnit = "", yName = "", yUnit = "";

    private float mPointBase = -1;
    private mPointBaseListener listener = null;
    private int listenerPosition = 0;

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private float downX;
    private float downBase;
    private boolean dragging = false;

    public Coordinates(Context context) {
        this(context, null);
    }

    public Coordinates(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        gridPaint.setColor(0x33888888);
        gridPaint.setStrokeWidth(density / 2);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    /** Adds a series drawn in color (ARGB); null is ignored. */
    public void addPointData(ArrayList<pointData> points, int color) {
        if (points == null) {
            return;
        }
        series.add(points);
        colors.add(color);
        invalidate();
    }

    public void setScaleXY(float sx, float sy) {
        scaleX = sx > 0 ? sx : 1.0f;
        scaleY = sy > 0 ? sy : 1.0f;
        invalidate();
    }

    /** The x axis: point slots from start to end, step apart. */
    public void setXAxisValue(int start, int end, float step) {
        xStart = start;
        xEnd = end > start ? end : start + 1;
        xStep = step > 0 ? step : 1.0f;
        invalidate();
    }

    /** The y axis from min to max, with a grid line every step. */
    public void setYAxisValue(int min, int max, float step) {
        yMin = min;
        yMax = max > min ? max : min + 1;
        yStep = step > 0 ? step : (yMax - yMin) / 10.0f;
        invalidate();
    }

    /** Space in dp kept above the chart. */
    public void setTitleHeight(int dp) {
        titleHeight = Math.round(dp * density);
        invalidate();
    }

    /** Names and units of the x and y axes. */
    public void setAxisNamePrickleXY(String xName, String xUnit, String yName, String yUnit) {
        this.xName = xName == null ? "" : xName;
        this.xUnit = xUnit == null ? "" : xUnit;
        this.yName = yName == null ? "" : yName;
        this.yUnit = yUnit == null ? "" : yUnit;
        invalidate();
    }

    /** Extra padding (px) around the chart, inside the view's own padding. */
    public void setCoordinatesPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        invalidate();
    }

    /** Index of the first point shown; below 0 shows from the first point. */
    public void setmPointBase(float base) {
        mPointBase = base;
        invalidate();
    }

    public void setmPointBaseListener(mPointBaseListener listener, int position) {
        this.listener = listener;
        this.listenerPosition = position;
    }

    private int visibleSlots() {
        return Math.max(1, Math.round((xEnd - xStart) / xStep));
    }

    private int maxPoints() {
        int n = 0;
        for (ArrayList<pointData> s : series) {
            n = Math.max(n, s.size());
        }
        return n;
    }

    private float maxBase() {
        return Math.max(0, maxPoints() - visibleSlots());
    }

    private float base() {
        return mPointBase < 0 ? 0 : Math.min(mPointBase, maxBase());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wantH = Math.round(DEFAULT_HEIGHT_DP * density * scaleY);
        int h = resolveSize(Math.max(wantH, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textH = textPaint.getTextSize();
        float left = getPaddingLeft() + padLeft + textPaint.measureText(String.valueOf(yMax) + "0") + 4 * density;
        float top = getPaddingTop() + padTop + titleHeight + textH;
        float right = getWidth() - getPaddingRight() - padRight - 8 * density;
        float bottom = getHeight() - getPaddingBottom() - padBottom - textH * 2;
        if (right <= left || bottom <= top) {
            return;
        }
        float plotW = (right - left) * scaleX;
        float yRange = yMax - yMin;

        // y grid and labels
        canvas.drawText(yName + (yUnit.length() > 0 ? "(" + yUnit + ")" : ""), left, top - textH / 2, textPaint);
        for (float v = yMin; v <= yMax + 0.0001f; v += yStep) {
            float y = bottom - (v - yMin) / yRange * (bottom - top);
            canvas.drawLine(left, y, right, y, gridPaint);
            String label = (yStep < 1 && v != Math.floor(v)) ? String.format("%.1f", v) : String.valueOf(Math.round(v));
            canvas.drawText(label, left - textPaint.measureText(label) - 2 * density, y + textH / 3, textPaint);
        }
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        String xLabel = xName + (xUnit.length() > 0 ? "(" + xUnit + ")" : "");
        canvas.drawText(xLabel, right - textPaint.measureText(xLabel), bottom + textH * 2, textPaint);

        int slots = visibleSlots();
        float slotW = plotW / (slots + 1);
        int first = (int) Math.floor(base());
        canvas.save();
        canvas.clipRect(left, top - textH, right, bottom + textH * 2);
        for (int si = 0; si < series.size(); si++) {
            ArrayList<pointData> pts = series.get(si);
            linePaint.setColor(colors.get(si));
            Path path = new Path();
            boolean started = false;
            for (int i = first; i < pts.size() && i <= first + slots; i++) {
                pointData p = pts.get(i);
                float x = left + slotW * (i - base() + 1);
                float y = bottom - (Math.max(yMin, Math.min(yMax, p.Data)) - yMin) / yRange * (bottom - top);
                if (!started) {
                    path.moveTo(x, y);
                    started = true;
                } else {
                    path.lineTo(x, y);
                }
                dotPaint.setColor(colors.get(si));
                canvas.drawCircle(x, y, 3 * density, dotPaint);
                String value = String.valueOf(p.Data);
                canvas.drawText(value, x - textPaint.measureText(value) / 2, y - 4 * density, textPaint);
                if (si == 0 && p.Date != null) {
                    canvas.drawText(p.Date, x - textPaint.measureText(p.Date) / 2, bottom + textH, textPaint);
                }
            }
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downBase = base();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(maxBase() > 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && maxBase() > 0) {
                    dragging = true;
                }
                if (dragging) {
                    float slotW = getWidth() * scaleX / (visibleSlots() + 1);
                    float newBase = Math.max(0, Math.min(maxBase(), downBase - dx / slotW));
                    if (newBase != mPointBase) {
                        mPointBase = newBase;
                        if (listener != null) {
                            listener.onmPointBaseChanged(listenerPosition, mPointBase);
                        }
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!dragging) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
