/*
 * Shows a device's communication history as a timeline list grouped by calendar day, with a header
 * showing the date of the day being scrolled through. The device handle comes from the launching
 * intent, and the device and user are looked up again on each resume before a history query is
 * started through DevCommHistoryQueryHelper. SDK callbacks drive the data flow: a summary event
 * restarts the query, and each item event pulls the fetched records and rebuilds the list. The
 * rebuild clears and refills three shared lists, mHistoryList, groupData and childData, which the
 * nested adapter and the header logic then read by position.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.common.DevCommHistoryQueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AirPlugHistoryActivity extends BaseActivity {
    // 列表头
    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    // 置顶view
    private ImageView ivToTop;

    // 从其他activity中获取的数据
    private int handle;
    protected DevInfo devInfo;

    /**
     * Formats the HH:mm:ss time shown on each child row.
     */
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    /**
     * Month-and-year pattern taken from a string resource, so the layout of this text can differ
     * by language.
     */
    private SimpleDateFormat group_sdf_ym;
    // list数据
    private ExpandableListView listview;
    /**
     * Flat copy of every record from the query helper, in the helper's order; grouping relies on
     * that order.
     */
    private List<AirPlugHistoryItem> mHistoryList;
    /**
     * One entry per group, holding the timestamp in seconds of the first record of that group; it
     * runs parallel to childData.
     */
    private List<Integer> groupData;
    /**
     * Records of each group, at the same index as groupData. When there are no records it holds
     * one empty list while groupData is empty.
     */
    private List<List<AirPlugHistoryItem>> childData;
    // 滑动时的当前位置
    private int lastVisibleItemPosition = 0;

    private ListItemAdapter listAdapter;


    /**
     * Created lazily in onResume, and only once, so later resumes reuse the same helper and its
     * fetched records.
     */
    public DevCommHistoryQueryHelper devCommHistoryQueryHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();

        initResources();

        // setDefaultHead writes to header TextViews that come from this layout, so it has to run
        // after setContentView.
        setContentView(R.layout.page_gatelock_hisrec);

        setDefaultHead();

        // 获得devInfo
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (devCommHistoryQueryHelper == null) {
            devCommHistoryQueryHelper = new DevCommHistoryQueryHelper(this, handle, isPhoneUser, AirPlugHistoryItem.class);
        }

        // Each resume first checks that the device is still known, then starts a new query and
        // shows whatever the helper already holds.
        if (refreshDevInfo() && devCommHistoryQueryHelper != null) {
            // 刷新列表数据
            if (devCommHistoryQueryHelper != null) {
                devCommHistoryQueryHelper.startQueryHistory();
            }
            refreshHistoryListItemData();
        }
    }

    /**
     * 替换文字框里面的内容
     *
     * @param value
     */
    private void changeHeadView(int value) {
        int day;
        // With no groups there is no date to show, so the header keeps its current text.
        if (groupData.size() == 0) {
            return;
        }
        int num = childData.get(0).size();
        for (day = 0; day < groupData.size(); day++) {
            if (value <= num) {
                break;
            }
            if (day + 1 >= childData.size()) {
                break;
            }
            num += (childData.get(day + 1).size() + 1);
        }
        // 超出分组范围时回到第一组
        if (day >= groupData.size()) {
            day = 0;
        }
        // 设置文本框字符
        String tmp_day = Timer.getTime(groupData.get(day), "dd");
        String tmp_mouth = Timer.getTime(groupData.get(day), "MM");
        String tmp_year = Timer.getTime(groupData.get(day), "yyyy" + getString(R.string.rf_ds_year_none));
        String tmp_week = Timer.getTime(groupData.get(day), "E");
        tvHeadDay.setText(tmp_day);
        tvHeadMouth.setText(tmp_mouth);
        tvHeadYear.setText(tmp_year);
        tvHeadWeek.setText(tmp_week);
    }

    // 转换为像素,dp转px
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example 1dp at density 2.75 gives 3.25,
        // which truncates to 3.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds the key that decides which records share a group; a negative timestamp maps to the
     * fixed key "00".
     */
    private String getDateType(int time) {
        if (time < 0) {
            return "00";
        }
        return Timer.getTime(time, "yyyyMMdd");
    }

    /**
     * 设置当前头部日期
     */
    private void setDefaultHead() {
        // The milliseconds are turned into whole seconds to match the record timestamps that
        // Timer.getTime is given elsewhere.
        long system_s = System.currentTimeMillis();
        int system_tim = (int) (system_s / 1000);
        String tmp_day = Timer.getTime(system_tim, "dd");
        String tmp_mouth = Timer.getTime(system_tim, "MM");
        String tmp_year = Timer.getTime(system_tim, "yyyy" + getString(R.string.rf_ds_year_none));
        String tmp_week = Timer.getTime(system_tim, "E");
        tvHeadDay.setText(tmp_day);
        tvHeadMouth.setText(tmp_mouth);
        tvHeadYear.setText(tmp_year);
        tvHeadWeek.setText(tmp_week);
    }

    private void setBtnOnClick() {
        // 回到顶部
        ivToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumping to the top also resets the header to group 0, since no scroll event is
                // needed to update it.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 设置ListView的触摸事件
     */
    private void setListTouchClick() {

        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning true consumes the click, so users cannot collapse a day; groups are
                // expanded in code after each refresh.
                return true;
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only recorded here; the header is updated once scrolling stops, not on every
                // scroll frame.
                lastVisibleItemPosition = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    /**
                     * scrollState有三种状态，分别是OnScrollListener. SCROLL_STATE_IDLE、
                     * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL、
                     * OnScrollListener.SCROLL_STATE_FLING。
                     * 当屏幕停止滚动时为OnScrollListener.SCROLL_STATE_IDLE状态。
                     * 当屏幕滚动且用户使用的触碰或手指还在屏幕上时为
                     * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL状态。
                     * 由于用户的操作，屏幕产生惯性滑动时为OnScrollListener.SCROLL_STATE_FLING状态。
                     */
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        // Checked after the "show" branch, so at the top of the list the button is
                        // hidden even when the last visible position is above 0.
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }
        });
    }

    private void initResources() {
        // All three lists are created here, before any refresh reads or clears them.
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        mHistoryList = new ArrayList<AirPlugHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<AirPlugHistoryItem>>();
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

    /**
     * Returns true only when both a user and a device are found. For phone users both come from
     * CLib lookups by handle. Otherwise the device is the user's master device, and devInfo keeps
     * its previous value when no user is found, although the method still returns false.
     */
    private boolean refreshDevInfo() {
        UserInfo userInfo = null;
        if (isPhoneUser) {
            userInfo = CLib.UserLookup(handle);
            devInfo = CLib.DevLookup(handle);
        } else {
            userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }
        if (devInfo != null && userInfo != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Rebuilds the list from the helper's current records. Clearing all three lists first keeps
     * groups from being duplicated across repeated callbacks.
     */
    private void refreshHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        childData.clear();

        List<AirPlugHistoryItem> queryDatas = devCommHistoryQueryHelper.getAllHistories();
        if (devCommHistoryQueryHelper != null && queryDatas != null) {
            mHistoryList.addAll(queryDatas);
        }
        addHistoryGroupInfo();

        // The adapter is set in initSubView; if it is still null, the data is rebuilt but nothing
        // is redrawn.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded, since group clicks are consumed and would otherwise never
            // open them.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * Splits mHistoryList into runs of neighbouring records that share a date key and skips
     * records whose timestamp is 0. Only adjacent records are merged: dates A, A, B, A give three
     * groups [A,A], [B], [A]. Each group's first record supplies its groupData timestamp.
     */
    private void addHistoryGroupInfo() {
        String position = "";
        List<AirPlugHistoryItem> tmp_list = new ArrayList<AirPlugHistoryItem>();
        AirPlugHistoryItem gat_his;
        String date;
        for (AirPlugHistoryItem aMSpecialRecordBean : mHistoryList) {
            gat_his = aMSpecialRecordBean;
            if (gat_his.timestamp == 0) {
                continue;
            }
            // Groups are keyed on the calendar date ("yyyyMMdd"), so the same day number in two
            // adjacent months starts a new group.
            date = getDateType(gat_his.timestamp);
            // The first counted record opens the first group; the equals check below then adds it
            // to that group.
            if (position.equals("")) {
                groupData.add(gat_his.timestamp);
                position = date;
            }
            if (position.equals(date)) {
                tmp_list.add(gat_his);
            } else {

                groupData.add(gat_his.timestamp);
                childData.add(tmp_list);

                tmp_list = new ArrayList<AirPlugHistoryItem>();
                tmp_list.add(gat_his);
                position = date;
            }
        }
        // The last open run is always appended, including the empty one when no record was
        // counted.
        childData.add(tmp_list);
    }

    private Drawable buildRectangleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Rounded outline of the record's colour with a transparent fill, used as the child row
        // background.
        drawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        drawable.setStroke(dip2px(getApplicationContext(), 1), color);
        drawable.setColor(Color.parseColor("#00000000"));// 内部透明
        return drawable;
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errNo) {
        super.CallbackHandler(event, handle, errNo);
        Log.Activity.e("---xxxddd event = " + event
                + " ,handel = " + handle + " ,error no = " + errNo);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // Login and user-change events are handed to the base class status check, together
                // with the current device.
                checkStatus(event, handle, devInfo);
                break;
            case CLib.SAE_DEV_COMM_HISTORY_SUMMARY:
                if (devCommHistoryQueryHelper != null) {
                    devCommHistoryQueryHelper.startQueryHistory();
                }
                break;
            case CLib.SAE_DEV_COMM_HISTORY_ITEM:
                if (devCommHistoryQueryHelper != null) {
                    // Pulls the newly fetched records into the helper before rebuilding, so the
                    // rebuild sees them.
                    devCommHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistoryListItemData();
                }
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Reads groupData and childData directly, so it must be notified after every rebuild of those
     * lists.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            OperGroupItemHodler hodler = null;
            View v = convertView;
            if (convertView != null) {
                hodler = (OperGroupItemHodler) convertView.getTag();
            } else {
                hodler = new OperGroupItemHodler(parent);
                v = hodler.view;
                v.setTag(hodler);
            }
            // The first group's date is already shown in the page header, so its row hides its
            // date line and does not set its text.
            if (groupPosition == 0) {
                hodler.liview.setVisibility(View.GONE);
            } else {
                hodler.liview.setVisibility(View.VISIBLE);
                Date gdate = new Date(
                        Long.valueOf(groupData.get(groupPosition) * 1000L));
                String Time = group_sdf_d.format(gdate);
                String yearTime = group_sdf_ym.format(gdate);
                hodler.tvdItemDay.setText(Time);
                hodler.tvdItemYm.setText(yearTime);
            }
            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            OperChildItemHodler hodler = null;
            View view = convertView;
            if(convertView != null) {
                hodler = (OperChildItemHodler) convertView.getTag();
            }else{
                hodler = new OperChildItemHodler(parent);
                view = hodler.view;
                view.setTag(hodler);
            }
            // Chooses the connector lines of the timeline: both are hidden when there is exactly
            // one record, the top line is hidden on the very first record, and the bottom line is
            // hidden on the last record of the last group.
            if (1 == groupData.size() && !childData.isEmpty()
                    && childData.get(0).size() == 1) {
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1
                    && !childData.isEmpty()
                    && childPosition == childData.get(groupPosition).size() - 1) {
                // 最后一个
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }
            AirPlugHistoryItem aci = childData.get(groupPosition).get(childPosition);
            if (aci != null) {
                // The outline colour depends on the record type, through getItemUiData.
                hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(getItemUiData(aci)));
                if(aci.onoff) {
                    hodler.tvItemTitle.setText(getString(R.string.guard_title_on));

                } else {
                    hodler.tvItemTitle.setText(getString(R.string.guard_title_off));

                }
                hodler.tvItemDes.setText(aci.buildAlarmStatusDesc(AirPlugHistoryActivity.this));
                // Time of day followed by the communication type text, for example "08:15:30" plus
                // that message.
                String time = getItemTime(aci.timestamp) + " " + aci.getDevCommTypeMsg(AirPlugHistoryActivity.this);
                hodler.tvItemTime.setText(time);
            }
            return view;
        }


        @Override
        public long getGroupId(int groupPosition) {
            // IDs are positions, which matches hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * 重载数据变化方法
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Shows the empty-history view only when there are no groups, and hides it otherwise.
            View tmpView = findViewById(R.id.lil_no_history);
            if (tmpView == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (getGroupCount() == 0) {
                tmpView.setVisibility(View.VISIBLE);
            } else {
                tmpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the looked-up views of a group row; it is stored as the row's tag so that recycled
     * rows skip the lookups.
     */
    private class OperGroupItemHodler {

        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent) {
            // Inflated with the parent for its layout params, but attachToRoot is false because
            // the list adds the row itself.
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);

            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }

    }
    private class OperChildItemHodler {
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;
        public OperChildItemHodler(ViewGroup parent) {
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            this.iconTop = subFindViewById(R.id.hr_item_topline, view);
            this.iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            this.rlbg = subFindViewById(R.id.hr_title_rl, view);
            this.tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            this.tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            this.tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }

    }

    /**
     * Maps record types 11 to 19 to fixed colours; any other type gets the default colour.
     */
    protected int getItemUiData(AirPlugHistoryItem info) {
        int color = 0xFF7EE488;
        switch (info.type) {
            case 12:
                return 0xFF684FE9;
            case 13:
                return 0xFF51FF5C;
            case 14:
                return 0xFF4243FF;
            case 15:
                return 0xFFFFF1C2;
            case 16:
                return 0xFFFFFFFF;
            case 17:
                return 0xFFFE6EE4;
            case 18:
                return 0xFF28EDFF;
            case 19:
                return 0xFF0141D4;
            case 11:
                return 0xFFFFFF00;

        }
        return color;
    }
    /**
     * Formats a timestamp in seconds as HH:mm:ss, using the same long multiplication as the group
     * rows.
     */
    protected String getItemTime(int timestamp) {
        Date date = 	new Date(Long.valueOf(timestamp * 1000L));
        return child_sdf.format(date);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitleVisibility(false);
        // 列表头
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        // 置顶view
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        // 列表
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        // The adapter is attached before any data refresh, so refreshHistoryListItemData can
        // notify it and expand its groups.
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null);
        listview.setDivider(null);// 设置分割线为空
        setBtnOnClick();
        setListTouchClick();
    }
}
