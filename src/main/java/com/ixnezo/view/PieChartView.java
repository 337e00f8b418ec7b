package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * A pie chart: one slice per value, in the colour of its index, with a legend of titles and
 * shares below. With all values zero an empty grey ring is drawn.
 */
public class PieChartView extends View {

    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private int dataCount = 0;
    private float[] data = new float[0];
    private String[] titles = new String[0];
    private int[] colors = new int[] { 0xFF3399FF, 0xFF99CCFF };

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChartView(Context context) {
        super(context);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setDataCount(int count) {
        dataCount = Math.max(0, count);
        float[] d = new float[dataCount];
        System.arraycopy(data, 0, d, 0, Math.min(data.length, dataCount));
        data = d;
        invalidate();
    }

    public void setDataTitle(String[] titles) {
        this.titles = titles != null ? titles : new String[0];
        invalidate();
    }

    public void setColor(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
        invalidate();
    }

    /**
     * Sets the values; only the first dataCount are used.
     */
    public void setData(float[] values) {
        if (values == null) {
            values = new float[0];
        }
        if (dataCount == 0) {
            dataCount = values.length;
        }
        data = new float[dataCount];
        System.arraycopy(values, 0, data, 0, Math.min(values.length, dataCount));
        invalidate();
    }

    private int colorAt(int i) {
        return colors[i % colors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float lineHeight = textPaint.getFontSpacing();
        int legendLines = titles.length > 0 ? dataCount : 0;
        float legendHeight = legendLines * lineHeight;
        float diameter = Math.min(w, h - legendHeight);
        if (diameter <= 0) {
            diameter = Math.min(w, h);
            legendLines = 0;
        }
        float left = getPaddingLeft() + (w - diameter) / 2f;
        float top = getPaddingTop();
        oval.set(left, top, left + diameter, top + diameter);

        float total = 0;
        for (float v : data) {
            total += Math.max(0, v);
        }
        if (total <= 0) {
            slicePaint.setColor(EMPTY_COLOR);
            canvas.drawOval(oval, slicePaint);
        } else {
            float start = -90f;
            for (int i = 0; i < data.length; i++) {
                float sweep = Math.max(0, data[i]) / total * 360f;
                if (sweep <= 0) {
                    continue;
                }
                slicePaint.setColor(colorAt(i));
                canvas.drawArc(oval, start, sweep, true, slicePaint);
                start += sweep;
            }
        }

        // legend: a colour square, the title and its share
        float y = top + diameter + lineHeight;
        float box = textPaint.getTextSize() * 0.8f;
        for (int i = 0; i < legendLines; i++) {
            String title = i < titles.length && titles[i] != null ? titles[i] : "";
            float share = total > 0 ? Math.max(0, data[i]) * 100f / total : 0f;
            String text = String.format(Locale.US, "%s %.1f%%", title, share);
            float textWidth = textPaint.measureText(text);
            float x = getPaddingLeft() + (w - textWidth - box * 1.5f) / 2f;
            slicePaint.setColor(colorAt(i));
            canvas.drawRect(x, y - box, x + box, y, slicePaint);
            canvas.drawText(text, x + box * 1.5f, y, textPaint);
            y += lineHeight;
        }
    }
}
