package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * A grouped bar chart: groupCount groups side by side, each of dataCount bars (one per series),
 * scaled to the largest value, with the value above each bar and the group title below. Bars are
 * drawn in their series' colour, or in its gradual colours (left to right) when given.
 */
public class BarChartView extends View {

    private int groupCount = 0;
    private int dataCount = 0;
    private float[][] groupData = new float[0][];
    private String[] groupTitles = new String[0];
    private int[] barColors = new int[] { 0xFF3399FF, 0xFF99CCFF };
    private int[][] gradualColors;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setGroupCount(int count) {
        groupCount = Math.max(0, count);
        float[][] d = new float[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            d[i] = i < groupData.length ? groupData[i] : null;
        }
        groupData = d;
        invalidate();
    }

    public void setDataCount(int count) {
        dataCount = Math.max(0, count);
        invalidate();
    }

    /**
     * Sets the values (one per series) of group index.
     */
    public void setGroupData(int index, float[] data) {
        if (index < 0) {
            return;
        }
        if (index >= groupCount) {
            setGroupCount(index + 1);
        }
        groupData[index] = data;
        invalidate();
    }

    public void setBarColor(int[] colors) {
        if (colors != null && colors.length > 0) {
            barColors = colors;
        }
        invalidate();
    }

    /**
     * Sets, per series, the colours a bar shades through from its left to its right edge.
     */
    public void setGradualColor(int[][] colors) {
        gradualColors = colors;
        invalidate();
    }

    public void setGroupTitle(String[] titles) {
        groupTitles = titles != null ? titles : new String[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0 || groupCount == 0) {
            return;
        }
        int series = dataCount;
        if (series == 0) {
            for (float[] g : groupData) {
                if (g != null) {
                    series = Math.max(series, g.length);
                }
            }
        }
        if (series == 0) {
            return;
        }
        float max = 0;
        for (float[] g : groupData) {
            if (g == null) {
                continue;
            }
            for (int i = 0; i < Math.min(series, g.length); i++) {
                max = Math.max(max, g[i]);
            }
        }
        float lineHeight = textPaint.getFontSpacing();
        float baseY = getPaddingTop() + h - lineHeight * 1.3f;
        float topY = getPaddingTop() + lineHeight * 1.2f;
        float chartHeight = baseY - topY;

        float groupWidth = (float) w / groupCount;
        float barWidth = groupWidth * 0.6f / series;
        canvas.drawLine(getPaddingLeft(), baseY, getPaddingLeft() + w, baseY, axisPaint);

        for (int g = 0; g < groupCount; g++) {
            float groupLeft = getPaddingLeft() + g * groupWidth + groupWidth * 0.2f;
            float[] values = groupData[g];
            for (int s = 0; s < series; s++) {
                float v = values != null && s < values.length ? values[s] : 0f;
                float barHeight = max > 0 ? Math.max(0, v) / max * chartHeight : 0;
                float left = groupLeft + s * barWidth;
                float right = left + barWidth * 0.9f;
                float top = baseY - barHeight;
                if (gradualColors != null && s < gradualColors.length && gradualColors[s] != null
                        && gradualColors[s].length >= 2) {
                    barPaint.setShader(new LinearGradient(left, 0, right, 0, gradualColors[s], null,
                            Shader.TileMode.CLAMP));
                } else {
                    barPaint.setShader(null);
                    barPaint.setColor(barColors[s % barColors.length]);
                }
                canvas.drawRect(left, top, right, baseY, barPaint);
                canvas.drawText(String.format(Locale.US, "%.1f", v), (left + right) / 2f,
                        top - lineHeight * 0.2f, textPaint);
            }
            if (g < groupTitles.length && groupTitles[g] != null) {
                canvas.drawText(groupTitles[g], getPaddingLeft() + g * groupWidth + groupWidth / 2f,
                        baseY + lineHeight, textPaint);
            }
        }
        barPaint.setShader(null);
    }
}
