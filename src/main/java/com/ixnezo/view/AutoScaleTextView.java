package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * A one-line TextView that shrinks its text, down to minTextSize, until it fits its width.
 */
public class AutoScaleTextView extends TextView {

    private Paint textPaint;
    private float preferredTextSize;
    private float minTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float defMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, defMin);
        a.recycle();
        textPaint = new Paint();
        preferredTextSize = getTextSize();
        setSingleLine(true);
    }

    private void refitText(String text, int textWidth) {
        // TextView's constructor sets the text before our fields exist
        if (textPaint == null || preferredTextSize <= 0 || textWidth <= 0 || text == null || text.isEmpty()) {
            return;
        }
        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        float size = preferredTextSize;
        textPaint.set(getPaint());
        textPaint.setTextSize(size);
        while (size > minTextSize && textPaint.measureText(text) > targetWidth) {
            size = Math.max(minTextSize, size - 1);
            textPaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (textPaint == null) {
            return;
        }
        preferredTextSize = getTextSize();
        refitText(getText().toString(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
