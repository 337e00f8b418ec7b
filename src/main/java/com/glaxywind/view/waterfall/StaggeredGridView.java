package com.glaxywind.view.waterfall;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A vertically scrolling "waterfall" grid: the adapter's items are put in columns (two upright,
 * three on their side), each item under the shortest column so far, so items of different
 * heights pack without gaps. Header views come above the columns and footer views below. The
 * grid is rebuilt whenever the adapter reports a change.
 */
public class StaggeredGridView extends ScrollView {

    private static final int COLUMN_COUNT_PORTRAIT = 2;
    private static final int COLUMN_COUNT_LANDSCAPE = 3;

    private final LinearLayout content;
    private final LinearLayout headerContainer;
    private final LinearLayout columnsContainer;
    private final LinearLayout footerContainer;
    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();

    private ListAdapter adapter;
    private int columnCount;
    private int builtWidth = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        columnsContainer = new LinearLayout(context);
        columnsContainer.setOrientation(LinearLayout.HORIZONTAL);
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(columnsContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(footerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        columnCount = currentColumnCount();
    }

    private int currentColumnCount() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? COLUMN_COUNT_LANDSCAPE : COLUMN_COUNT_PORTRAIT;
    }

    public void addHeaderView(View v) {
        if (v == null || headers.contains(v)) {
            return;
        }
        headers.add(v);
        detach(v);
        headerContainer.addView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean removeHeaderView(View v) {
        if (v != null && headers.remove(v)) {
            headerContainer.removeView(v);
            return true;
        }
        return false;
    }

    public void addFooterView(View v) {
        if (v == null || footers.contains(v)) {
            return;
        }
        footers.add(v);
        detach(v);
        footerContainer.addView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean removeFooterView(View v) {
        if (v != null && footers.remove(v)) {
            footerContainer.removeView(v);
            return true;
        }
        return false;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    /**
     * The adapter path of old platforms; it works the same as setAdapter.
     */
    public void setAdapterSDK8(ListAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cols = currentColumnCount();
        if (w != builtWidth || cols != columnCount) {
            columnCount = cols;
            post(new Runnable() {
                @Override
                public void run() {
                    rebuild();
                }
            });
        }
    }

    /** Deals every item out again, each to the column that is shortest so far. */
    private void rebuild() {
        columnsContainer.removeAllViews();
        if (adapter == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        builtWidth = getWidth();
        LinearLayout[] columns = new LinearLayout[columnCount];
        int[] heights = new int[columnCount];
        for (int c = 0; c < columnCount; c++) {
            columns[c] = new LinearLayout(getContext());
            columns[c].setOrientation(LinearLayout.VERTICAL);
            columnsContainer.addView(columns[c], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        int columnWidth = width > 0 ? width / columnCount : 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int shortest = 0;
            for (int c = 1; c < columnCount; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            View item = adapter.getView(i, null, columns[shortest]);
            if (item == null) {
                continue;
            }
            detach(item);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null && lp.height >= 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                llp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            }
            columns[shortest].addView(item, llp);
            if (columnWidth > 0) {
                item.measure(MeasureSpec.makeMeasureSpec(columnWidth - llp.leftMargin - llp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heights[shortest] += item.getMeasuredHeight() + llp.topMargin + llp.bottomMargin;
            } else {
                heights[shortest] += 1;
            }
        }
        requestLayout();
    }
}
