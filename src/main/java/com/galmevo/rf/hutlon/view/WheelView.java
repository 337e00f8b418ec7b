package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of text items for the Hutlon lock pages. The list is padded with {@link #setOffset
 * offset} blank rows at each end, so the chosen item sits in the middle row between two lines.
 * The listener gets the index in the padded list (list index + offset) and the item's text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SCROLL_CHECK_DELAY = 50;

    private LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int displayItemCount;
    private int selectedIndex = 1;
    private int itemHeight;
    private int initialY;

    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    private int lineColor = Color.LTGRAY;
    private String label;
    private boolean lastNoLabel;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (initialY - newY == 0) {
                if (itemHeight == 0)
                    return;
                final int remainder = initialY % itemHeight;
                final int divided = initialY / itemHeight;
                if (remainder == 0) {
                    selectedIndex = divided + offset;
                    onSeletedCallBack();
                } else if (remainder > itemHeight / 2) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder + itemHeight);
                            selectedIndex = divided + offset + 1;
                            onSeletedCallBack();
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder);
                            selectedIndex = divided + offset;
                            onSeletedCallBack();
                        }
                    });
                }
            } else {
                initialY = getScrollY();
                postDelayed(this, SCROLL_CHECK_DELAY);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++)
            items.add("");
        items.addAll(list);
        for (int i = 0; i < offset; i++)
            items.add("");
        initData();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelectItemValueColor(int color) {
        selectColor = color;
        refreshItemView(getScrollY());
    }

    public void setUnSelectItemValueColor(int color) {
        unSelectColor = color;
        refreshItemView(getScrollY());
    }

    /**
     * Text shown after the chosen item, e.g. a unit.
     */
    public void setLabel(String label) {
        this.label = label;
        refreshItemView(getScrollY());
    }

    /**
     * The last item (e.g. "no limit") is shown without the label.
     */
    public void setLastNoLabel(boolean lastNoLabel) {
        this.lastNoLabel = lastNoLabel;
    }

    public void setLineColor(int color) {
        lineColor = color;
        setBackgroundDrawable(null);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    /**
     * Scrolls to the item at this index of the list given to {@link #setItems}.
     */
    public void setSeletion(int position) {
        final int p = position;
        selectedIndex = p + offset;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
                refreshItemView(p * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        return selectedIndex < items.size() ? items.get(selectedIndex) : "";
    }

    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    private void initData() {
        displayItemCount = offset * 2 + 1;
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        refreshItemView(0);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
            views.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * displayItemCount));
            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = itemHeight * displayItemCount;
                setLayoutParams(lp);
            }
        }
        return tv;
    }

    private void refreshItemView(int y) {
        if (views == null || itemHeight == 0)
            return;
        int position = y / itemHeight + offset;
        int remainder = y % itemHeight;
        if (remainder > itemHeight / 2)
            position++;
        int childSize = views.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) views.getChildAt(i);
            String text = items.get(i);
            if (position == i) {
                boolean isLast = i == items.size() - offset - 1;
                if (label != null && text.length() > 0 && !(lastNoLabel && isLast))
                    text = text + label;
                itemView.setTextColor(selectColor);
            } else {
                itemView.setTextColor(unSelectColor);
            }
            itemView.setText(text);
        }
    }

    private void onSeletedCallBack() {
        if (onWheelViewListener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY / 3);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The two lines round the middle row are drawn over whatever background is given.
        final Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(2f);
        final Drawable base = background;
        super.setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                if (base != null) {
                    base.setBounds(getBounds());
                    base.draw(canvas);
                }
                if (itemHeight == 0)
                    return;
                int top = itemHeight * offset;
                int bottom = itemHeight * (offset + 1);
                int w = getBounds().width();
                canvas.drawLine(w / 6f, top, w * 5 / 6f, top, paint);
                canvas.drawLine(w / 6f, bottom, w * 5 / 6f, bottom, paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(android.graphics.ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return android.graphics.PixelFormat.TRANSLUCENT;
            }
        });
    }
}
