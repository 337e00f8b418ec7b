/*
 * Shows door-opening history rows and narrows them with a text constraint. The constructor gives
 * the base adapter its own copy of the list to display and keeps a second full copy in
 * mAllDataSource. HistoryFilter always works from that full copy, then clears and refills the
 * displayed list in publishResults, so a narrow filter can later be widened again. setAllData only
 * replaces the full copy, so the visible rows change on the next filter call.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HutlonHistoryAdapter extends BaseListAdapter<HutlonHistory> implements Filterable {
    
    private long mSn = 0;
    /**
     * Unfiltered records, kept apart from the displayed list so that filtering never removes
     * anything from them.
     */
    private List<HutlonHistory> mAllDataSource = null;;
    private HistoryFilter mHistoryFilter = null;
    
    public HutlonHistoryAdapter(Context context, long sn, List<HutlonHistory> histories) {
        // The base class gets a new list, so clearing the displayed rows during filtering leaves
        // the caller's list and mAllDataSource untouched.
        super(context, new ArrayList<HutlonHistory>(histories));
        mSn = sn;
        mAllDataSource = new ArrayList<HutlonHistory>();
        setAllData(histories);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so all callers share one filter per adapter.
        if (mHistoryFilter == null) {
            mHistoryFilter = new HistoryFilter();
        }
        return mHistoryFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_opendoor, null);
            holder.IvIcon = (ImageView) convertView.findViewById(R.id.opendoor_icon);
            holder.TxtName = (TextView) convertView.findViewById(R.id.opendoor_name);
            holder.TxtDate = (TextView) convertView.findViewById(R.id.opendoor_date);
            holder.IvCategory = (ImageView) convertView.findViewById(R.id.opendoor_category);
            holder.mLine = convertView.findViewById(R.id.history_item_buttom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HutlonHistory ow_his = mDataSource.get(position);
        holder.TxtName.setText(ow_his.name);
        holder.TxtDate.setText(HtlHelper.getHutlonDate(mContext,ow_his.date));
        HtlHelper.setHistoryUserProtrait(mContext, mSn, ow_his.icon, holder.IvIcon);
        holder.IvCategory.setImageResource(HtlHelper.getHistoryCatagory(ow_his.category));
        // Only the last row hides its bottom divider. INVISIBLE keeps the divider's space, so rows
        // keep one height, and the else branch restores the divider on a recycled view.
        if(position == getCount() - 1){
            holder.mLine.setVisibility(View.INVISIBLE);
        } else {
            holder.mLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    
    class ViewHolder {
        public ImageView IvIcon;
        public TextView TxtName;
        public TextView TxtDate;
        public ImageView IvCategory;
        public View mLine;
    }
    
    class HistoryFilter extends Filter {
        
        /**
         *  判断当前条目是否符合过滤需求。
         *  
         *  注意：当没有指定日期时，时间段保持默认值，即起止时间分别为整数的最小值和最大值。
         * @param history 历史记录条目。
         * @param dateRange 起止时间的组合，是从过滤条件中解析出来的。
         * @param catagoty 开门类别。0表示所有类别，由过滤条件解析来。
         * @param contains 名字中包含的字串，由过滤条件解析来。
         * @return true，满足过滤所有设定的条件。false，有一个及以上条件不满足。
         */
        private boolean isValid(HutlonHistory history, int[] dateRange, String catagoty, String contains) {
            // A single-pass do-while(false): each failed check breaks out with isValid still
            // false, so a record passes only if it reaches the name check and that check succeeds.
            boolean isValid = false;
            do {
                if (history == null 
                        || dateRange == null || dateRange.length != 2) {
                    break;
                }
                
                // Both bounds are strict, so a record whose seconds equal the start or the end is
                // left out. With no date, the range is the whole int range.
                if (history.date <= dateRange[0]
                        || history.date >= dateRange[1]) {
                    break;
                }
                
                // A category of "0" skips this check. Any other value must equal the record's
                // category, ignoring case.
                if (!"0".equals(catagoty) && !isValidCategory(catagoty, history.category)) {
                    break;
                }
                
                // An empty name constraint accepts every record that got this far.
                if(TextUtils.isEmpty(contains) || history.name.contains(contains)) {
                    isValid = true;
                }
            } while(false);
            
            return isValid;
        }
        
        /**
         * 比较指定的开门类别是否一致。
         * @param catagoryString 开门类别
         * @param catagoryInHistory 历史条目内记的开门类别
         * @return 
         * true, 完全一致；
         * false, 不一致。
         */
        private boolean isValidCategory(String catagoryString, String catagoryInHistory) {
            return catagoryString.equalsIgnoreCase(catagoryInHistory);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            //
            //   xxxx-xx-xx#x#xxx
            //         ^    ^  ^
            //      date0  条件 名称过滤。 
            //   date0, 代表该日的开始与结束时间。 
            
            int[] dateRage = new int []{Integer.MIN_VALUE,Integer.MAX_VALUE};
            // The constraint is date#category#name. The date part must be four digits, a dash, one
            // or two digits, a dash, one or two digits; otherwise the full int range is kept.
            String[] argsStrings = constraint.toString().split("#");
            if ( argsStrings != null 
                    && argsStrings.length >= 2 
                    && !TextUtils.isEmpty(argsStrings[0]) 
                    && argsStrings[0].matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    String date0 = argsStrings[0];
                    special:{
                        String dateArgs[] = date0.split("-");
                        // Calendar months are zero-based, so a month part of 3 is set as 2. The
                        // hours, minutes and seconds are zeroed, and the millisecond field left in
                        // place is dropped by the division by 1000.
                        calendar.set(Integer.valueOf(dateArgs[0]), Integer.valueOf(dateArgs[1]) - 1, Integer.valueOf(dateArgs[2]), 0, 0, 0);
                        dateRage[0] = (int) (calendar.getTimeInMillis() / 1000);
                        // Adding one day lets Calendar roll over month and year ends, so the range
                        // runs from local midnight to the next local midnight, in epoch seconds.
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        dateRage[1] = (int) (calendar.getTimeInMillis() / 1000);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    dateRage[0] = Integer.MIN_VALUE;
                    dateRage[1] = Integer.MAX_VALUE;
                }
            }
            String categorString = argsStrings[1];
            // With only two parts, no name filter is applied.
            String contains = argsStrings.length == 3 ? argsStrings[2] : "";
            
            List<HutlonHistory> filterHistories = new ArrayList<HutlonHistory>();
            // Runs on the Filter's worker thread and reads only mAllDataSource, never the
            // displayed list.
            for (HutlonHistory history : mAllDataSource) {
                if (isValid(history, dateRage, categorString, contains)) {
                    filterHistories.add(history);
                }
            }
            results.values = filterHistories;
            results.count = filterHistories.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and refills the displayed list in place rather than swapping
            // in a new list object.
            if (null != results && null != results.values) {
                mDataSource.clear();
                mDataSource.addAll((List<HutlonHistory>) results.values);
            }
            // An empty result invalidates the data set instead of only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
        
        
    }
    
    /**
     * 设置全部数据集，同时存在filter的原始数据中。
     */
    public void setAllData(List<HutlonHistory> datas) {
        mAllDataSource.clear();
        mAllDataSource.addAll(datas);
    }
}
