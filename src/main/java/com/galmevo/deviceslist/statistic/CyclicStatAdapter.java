/*
 * Pager adapter that shows a list of PagerHolder entries as an endlessly repeating sequence of
 * pages. While isInfiniteLoop holds, getCount reports Integer.MAX_VALUE and getView maps each
 * large position back into the list by modulo. Recycled views are reused through a ViewHolder
 * stored in the view's tag. Each page shows either a type description with working and total
 * counts or only a no-device tip.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.viewpager.RecyclingPagerAdapter;
import com.galmevo.airplug.R;

import java.util.List;

public class CyclicStatAdapter extends RecyclingPagerAdapter {
    private Context context;
    private boolean isInfiniteLoop = true;
    private List<DevStatisticNewFragment.PagerHolder> mDataList;

    /**
     * Caches the three text views found once per inflated view so recycled views skip
     * findViewById.
     */
    static private class ViewHolder {
        TextView mTvType;
        TextView mTvWorking;
        TextView mTvTotal;
    }

    public CyclicStatAdapter(Context context, List<DevStatisticNewFragment.PagerHolder> list) {
        this.context = context;
        this.mDataList = list;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    private int getPosition(int position) {
        // Wraps a pager position into the list: with 3 entries, position 7 maps to 1. When
        // looping, the list must be non-empty.
        return isInfiniteLoop ? position % mDataList.size() : position;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View v = convertView;
        ViewHolder holder = null;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.layout_statistic_pager_item, null);
            holder.mTvType = (TextView) v.findViewById(R.id.tv_dev_stat_dev_type);
            holder.mTvWorking = (TextView) v.findViewById(R.id.tv_dev_stat_dev_count);
            holder.mTvTotal = (TextView) v.findViewById(R.id.tv_dev_stat_dev_total);
            // Stores the holder so a recycled convertView can reuse it in the else branch.
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        final DevStatisticNewFragment.PagerHolder data = mDataList.get(getPosition(position));
        // An empty entry clears the type and total fields and shows the tip in the middle field.
        if (data.isEmpty) {
            holder.mTvType.setText("");
            holder.mTvWorking.setText(data.mNoDevTips);
            holder.mTvTotal.setText("");
        } else {
            holder.mTvType.setText(data.mTypeDesc);
            // Both counts are formatted with String.format in the default locale, using the
            // entry's own format strings.
            holder.mTvWorking.setText(String.format(data.getFormat(), data.mData.working));
            holder.mTvTotal.setText(String.format(data.mTotalFormat, data.mData.total));
        }

        return v;
    }
}
