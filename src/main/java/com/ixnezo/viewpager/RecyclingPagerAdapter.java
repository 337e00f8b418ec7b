package com.ixnezo.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that hands out pages the way a ListAdapter does: getView(position, convertView,
 * container), with convertView a page that was destroyed earlier and may be reused.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View convertView = null;
        ArrayList<View> scrap = scrapViews.get(viewType);
        if (scrap != null && !scrap.isEmpty()) {
            convertView = scrap.remove(scrap.size() - 1);
        }
        View view = getView(position, convertView, container);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    /**
     * Takes the page out of the container and keeps it for reuse.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).removeView(view);
        }
        int viewType = getItemViewType(position);
        ArrayList<View> scrap = scrapViews.get(viewType);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            scrapViews.put(viewType, scrap);
        }
        scrap.add(view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The kind of page at position; only pages of the same kind are reused for each other.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Makes (or fills convertView as) the page at position.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
