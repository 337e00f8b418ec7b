package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines are justified: every wrapped line but the last of each paragraph is
 * stretched to the full width by spreading its characters.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        String text = getText().toString();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float baseline = layout.getLineBaseline(i) + getPaddingTop();
            String line = text.substring(lineStart, lineEnd);
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String shown = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (lastOfParagraph || shown.length() < 2) {
                canvas.drawText(shown, getPaddingLeft(), baseline, paint);
            } else {
                drawScaledText(canvas, shown, baseline, paint.measureText(shown), viewWidth, paint);
            }
        }
    }

    private void drawScaledText(Canvas canvas, String line, float baseline, float lineWidth,
            int viewWidth, TextPaint paint) {
        float x = getPaddingLeft();
        // a wrapped line usually ends in the space it was broken at
        String trimmed = line.replaceAll("\\s+$", "");
        float width = paint.measureText(trimmed);
        int gaps = trimmed.length() - 1;
        float extra = gaps > 0 ? (viewWidth - width) / gaps : 0;
        if (extra < 0) {
            extra = 0;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            String c = String.valueOf(trimmed.charAt(i));
            float cw = paint.measureText(c);
            canvas.drawText(c, x, baseline, paint);
            x += cw + extra;
        }
    }
}
