/*
 * Shows the stored history records of an RF Ch2o device as an expandable list grouped by calendar
 * day, with a header above the list naming the date of the group at the current scroll position.
 * onCreate reads the device handle and builds the date formats. Each onResume copies the records
 * from Ch2oTabActivity.sharedHistoryQueryHelper into mHistoryList, regroups them with
 * addNewHistoryGroupInfo, expands every group and refreshes the header. ListItemAdapter reads
 * groupData and newHischildData, which must stay index-aligned, and getItemUiData picks each row's
 * colour and text. Device callbacks only ask the shared helper to fetch or query history; within
 * this class the list is rebuilt only in onResume.
 */
package com.galmevo.rf.ch2o;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ch2oHistoryActivity extends BaseActivity {
    private ExpandableListView listview;
    private List<List<CommHistoryUtils.CommHistory>> childData;// 二级参数
    /**
     * Records of each day group, at the same index as that group's timestamp in groupData; filled
     * by addNewHistoryGroupInfo and cleared on every refresh.
     */
    private List<List<RfCommHistoryItem>> newHischildData;
    private ListItemAdapter listAdapter;

    private TextView tvHeadDay;
    private TextView tvHeadYear;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private ImageView ivToTop;
    /**
     * Timestamp in seconds of the first record in each day group; a negative value marks the
     * single group of records whose time is not synchronised.
     */
    private List<Integer> groupData;// 一级参数
    protected Obj mObj;
    protected DevInfo mDev;
    private int mHandle;
    /**
     * Set by onScroll to the first visible flat position, where group rows and child rows are
     * counted together, and read by changeHeadView when scrolling stops or data reloads.
     */
    private int lastVisibleItemPosition = 0;
    private int lastTime = 0;
    private View headLine;
    protected CommDetectorHistory[] historyList;
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;
    private boolean isShowTitle;
    private RFCh2oStat mCh2oStat;
    /**
     * This activity's own copy of the shared helper's histories, refilled on each refresh so that
     * grouping iterates a list the activity controls.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    private Drawable purpleDrawable;
    private Drawable yellowDrawable;
    private Drawable pinkDrawable;

    /**
     * Holds an inflated day-group row and its views so getGroupView can reuse the row through its
     * tag instead of searching the views again.
     */
    private class OperGroupItemHodler {

        private View view;

        private View liview;

        private TextView tvdItemDay;

        private TextView tvdItemYm;

        private LinearLayout llBackgroud;

        public OperGroupItemHodler(ViewGroup prarent) {
            view = LayoutInflater.from(prarent.getContext()).inflate(
                    R.layout.liststyle_gatelock_record_item_group, prarent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
        }
    }

    /**
     * Holds an inflated record row and its views so getChildView can reuse the row through its
     * tag.
     */
    private class OperChildItemHodler {

        private View view;

        private View iconBottom;

        private View iconTop;

        private View rlbg;

        private TextView tvItemTitle;

        private TextView tvItemTime;

        private TextView tvItemDes;

        public OperChildItemHodler(ViewGroup prarent) {
            view = LayoutInflater.from(prarent.getContext()).inflate(
                    R.layout.liststyle_gatelock_record_item_child, prarent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }

    }

    /**
     * Resolves the slave object for mHandle and caches its device info and state. mCh2oStat is
     * reset to null when the object or its info is missing, and the result is true only for a
     * non-null, valid state. Login events call this again so mDev is current for checkStatus.
     */
    protected boolean initData() {
        mObj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (mObj != null && mObj.dev_info != null) {
            mDev = mObj.dev_info;
            mCh2oStat = RFCh2oDev.getState(mHandle);
        } else {
            mCh2oStat = null;
        }
        return ((mCh2oStat != null) && (mCh2oStat.valid));
    }

    /**
     * Reads the device handle and the title flag from the launching intent; without extras mHandle
     * stays 0 and the title stays hidden.
     */
    private void getExtraData() {
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            mHandle = bd.getInt("handle");
            isShowTitle = bd.getBoolean("isShowTitle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Loaded once here and reused by getItemUiData for every row.
        purpleDrawable = getResources()
                .getDrawable(R.drawable.shape_circle_hollow_purple_color);
        yellowDrawable = getResources()
                .getDrawable(R.drawable.shape_circle_hollow_yellow_color);
        pinkDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_pink_ch2o);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = subFindViewById(R.id.hr_headview);
        // The lists are created before the adapter is attached because the adapter's counts read
        // them directly.
        groupData = new ArrayList<>();
        childData = new ArrayList<>();
        newHischildData = new ArrayList<>();
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null); // 去掉默认带的箭头
        listview.setDivider(null);
        setBtnOnClick();
        setListTouchClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must be read before initData, which looks the device up by it.
        getExtraData();
        initData();
        // Used by getItemTime for the row time and by getGroupView for the day and year-month
        // labels; the year-month pattern comes from a string resource.
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),
                Locale.getDefault());
        setContentView(R.layout.page_gatelock_hisrec);
        if (isShowTitle) {
            setTitle(getString(R.string.title_hisrec));
            setTitleVisibility(true);
        } else {
            setTitleVisibility(false);
        }
        // Shows today's date in the header until a refresh maps the scroll position to a group; it
        // needs the header views, so it runs after setContentView.
        setDefaultHead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a device object nothing is loaded, and the list keeps its previous contents.
        if (mObj == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }
        if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
            Ch2oTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
        }
        refreshNewHistoryListItemData();
    }

    /**
     * Rebuilds all grouping from scratch: clear, copy the shared histories, regroup, then notify.
     * Every group is expanded after the notify because group clicks are consumed in
     * setListTouchClick, so groups are never toggled by the user, and children show only under
     * expanded groups. The header is then recomputed for the last remembered scroll position.
     */
    private void refreshNewHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();
        if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(Ch2oTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }
        addNewHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * @param list 新的列表
     * @param tar 要刷新到的老的列表数据
     */
    public static void combineHistoryList(List<CommHistory> list, List<CommHistory> tar) {
        // Appends to tar only the part of list not already at its end. Example: tar [A,B,C] and
        // list [B,C,D]: B matches tar[1], C matches tar[2], the walk stops at tar's end with j =
        // 2, and only [D] is appended.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (tar == null) {
            tar = new ArrayList<CommHistory>();
        }

        if (tar.isEmpty()) {
            tar.addAll(list);
        } else {
            // A batch whose first time_stamp is smaller than tar's last one is appended whole,
            // without looking for overlap.
            if (list.get(0).time_stamp < tar.get(tar.size() - 1).time_stamp) {
                tar.addAll(list);
            } else {
                int indexStart = -1;
                int tarSize = tar.size();
                int listSize = list.size();
                CommHistory fristList = list.get(0);
                // Tries every position where list's first item appears; a mismatch further on
                // moves to the next such position. If no position lines up, the whole list is
                // appended below.
                for (int i = 0; i < tarSize; i++) {
                    if (fristList.equals(tar.get(i))) {
                        indexStart = i;

                        boolean indexNotEq = false;
                        int j = 1;
                        // Compares item by item until either list runs out; reaching the end of
                        // tar still counts as a full overlap.
                        while (j + indexStart < tarSize && j < listSize) {
                            CommHistory listChild = list.get(j);
                            CommHistory tarChild = tar.get(j + indexStart);
                            if (!listChild.equals(tarChild)) {
                                indexNotEq = true;
                                break;
                            }
                            j++;
                        }
                        // j is the first list index not matched in tar; when list lies wholly
                        // inside tar, j equals listSize and nothing is added.
                        if (!indexNotEq) {
                            tar.addAll(list.subList(j, listSize));
                            return;
                        }
                    }
                }
                tar.addAll(list);
            }

        }
    }

    /**
     * The to-top button jumps to flat position 0, sets the header to group 0 directly, and hides
     * itself until a later idle scroll shows it again.
     */
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Uses groupData for group rows and newHischildData for record rows; getChild returns null, so
     * rows are bound only by position in getChildView.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            OperChildItemHodler hold;
            if (convertView != null) {
                hold = (OperChildItemHodler) convertView.getTag();
            } else {
                hold = new OperChildItemHodler(parent);
                convertView = hold.view;
                convertView.setTag(hold);
            }

            // The lines above and below each row's marker join into one timeline across all
            // groups. A lone record shows neither line, the very first row has no top line, the
            // last row of the last group has no bottom line, and every other row shows both.
            if (groupData.size() == 1 && ((!childData.isEmpty() && childData.get(0).size() == 1)
                    || !newHischildData.isEmpty() && newHischildData.get(0).size() == 1)) {
                hold.iconTop.setVisibility(View.INVISIBLE);
                hold.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                if (groupPosition == 0 && childPosition == 0) {
                    hold.iconTop.setVisibility(View.INVISIBLE);
                    hold.iconBottom.setVisibility(View.VISIBLE);
                } else {
                    if (groupPosition == groupData.size() - 1 &&
                            ((!newHischildData.isEmpty() && childPosition == (newHischildData
                                    .get(groupPosition).size() - 1)) ||
                            (!childData.isEmpty()
                                    && childPosition == (childData.get(groupPosition).size() - 1)))
                            ) {
                        hold.iconTop.setVisibility(View.VISIBLE);
                        hold.iconBottom.setVisibility(View.INVISIBLE);
                    } else {
                        hold.iconTop.setVisibility(View.VISIBLE);
                        hold.iconBottom.setVisibility(View.VISIBLE);
                    }
                }
            }

            RfCommHistoryItem itemData = newHischildData.get(groupPosition).get(childPosition);
            HistoryUiData uiData = getItemUiData(itemData);
            int time = itemData.timestamp;
            hold.tvItemTitle.setText(uiData.title);
            hold.tvItemDes.setText(uiData.desc);
            hold.rlbg.setBackgroundDrawable(uiData.draw);
            // A negative timestamp means the record time is not synchronised, so the time label is
            // hidden and the row background is disabled.
            if (time < 0) {
                hold.tvItemTime.setVisibility(View.GONE);
                hold.rlbg.setEnabled(false);
            } else {
                hold.tvItemTime.setVisibility(View.VISIBLE);
                hold.tvItemTime.setText(getItemTime(time));
                hold.rlbg.setEnabled(true);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return newHischildData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            OperGroupItemHodler hold;
            if (convertView != null) {
                hold = (OperGroupItemHodler) convertView.getTag();
            } else {
                hold = new OperGroupItemHodler(parent);
                convertView = hold.view;
                convertView.setTag(hold);
            }

            // The row for group 0 hides its date block (liview) and leaves its labels unset.
            if (groupPosition == 0) {
                hold.liview.setVisibility(View.GONE);
            } else {
                hold.liview.setVisibility(View.VISIBLE);

                String day;
                String ym;
                // The seconds value is multiplied by a long, so the product is computed in long;
                // for example 1700000000 becomes 1700000000000 without int overflow.
                long groupTimeL = groupData.get(groupPosition) * 1000L;
                // Every negative time lands in one group, because getDateType gives all of them
                // the same key. That group gets a blue background, grey day text and no year-month
                // label.
                if (groupTimeL < 0) {
                    hold.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    day = getString(R.string.lock_time_unsynchronous);
                    hold.tvdItemYm.setVisibility(View.GONE);
                    hold.tvdItemDay.setTextColor(
                            getResources().getColor(R.color.background_grayer));
                } else {
                    hold.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    hold.tvdItemYm.setVisibility(View.VISIBLE);
                    hold.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    day = group_sdf_d.format(new Date(groupTimeL));
                    ym = group_sdf_ym.format(new Date(groupTimeL));
                    hold.tvdItemYm.setText(ym);
                }
                hold.tvdItemDay.setText(day);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable, so tapping a record does nothing.
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            View lilNoHistory = findViewById(R.id.lil_no_history);
            if (lilNoHistory == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (getGroupCount() == 0) {
                lilNoHistory.setVisibility(View.VISIBLE);
            } else {
                lilNoHistory.setVisibility(View.GONE);
            }
        }
    }

    private void setListTouchClick() {
        // GroupclickListener
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Consuming every group click keeps groups from collapsing, so the rows expanded
                // by a refresh stay on screen.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    // 停止滑动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling settles, the to-top button appears once the list is past
                        // its first row and is removed again while position 0 is visible; the
                        // header then follows the remembered first visible position.
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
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

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Only records the position here; the header is updated once scrolling settles.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Maps a flat list position to its group. Each group takes one header row plus its children,
     * so group 0 covers positions 0 to n0, and each later group k ends n_k + 1 rows after the
     * previous one. Example: child counts 3 and 2 give group 0 positions 0–3 and group 1 positions
     * 4–6, so position 5 yields i = 1. Past the last group the loop stops at the last index, and
     * an out-of-range i falls back to 0.
     */
    private void changeHeadView(int lastVisiblePosition) {
        if (groupData.size() == 0) {
            return;
        }
        int newItemGroupTotal = newHischildData.get(0).size();
        int i = 0;
        for (; i < groupData.size(); i++) {
            if (lastVisiblePosition <= newItemGroupTotal) {
                break;
            }
            if ((i + 1) < newHischildData.size()) {
                newItemGroupTotal += newHischildData.get(i + 1).size() + 1;
            } else {
                break;
            }
        }
        if (i >= groupData.size()) {
            i = 0;
        }
        // A dated group shows day, month, year and weekday. The negative-time group instead shows
        // two fixed labels, with the month and week text resized to fit them.
        if (!(groupData.get(i) < 0)) {
            headLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            String day = Timer.getTime(groupData.get(i), "dd");
            String mouth = Timer.getTime(groupData.get(i), "MM");
            String year = Timer.getTime(groupData.get(i), "yyyy" + getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(i), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(mouth);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        } else {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
        }
    }

    /**
     * Fills the header from the current time in seconds, the same unit that Timer.getTime receives
     * for group timestamps.
     */
    private void setDefaultHead() {
        int time = (int) (System.currentTimeMillis() / 1000L);
        String day = Timer.getTime(time, "dd");
        String mouth = Timer.getTime(time, "MM");
        String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    /**
     * Splits the histories into groups whenever the calendar date changes between consecutive
     * items. This relies on the list already being in time order. Items with timestamp 0 are
     * skipped. groupData stores the first timestamp of each group, and newHischildData stores that
     * group's items at the same index.
     */
    private void addNewHistoryGroupInfo() {
        // An empty string means no group has started yet; the first kept item opens the first
        // group and, since its key then matches, is also added to it.
        String groupType = "";
        List<RfCommHistoryItem> childList = new ArrayList<RfCommHistoryItem>();
        for (RfCommHistoryItem item : mHistoryList) {
            int time = item.timestamp;
            if (time == 0) {
                continue;
            }

            String curType = getDateType(time);
            if (groupType.equals("")) {
                groupData.add(time);
                groupType = curType;
            }
            if (groupType.equals(curType)) {

                childList.add(item);
            } else {
                // A date change closes the running childList and starts a new group keyed by this
                // item's time.
                groupData.add(time);
                newHischildData.add(childList);
                childList = new ArrayList<RfCommHistoryItem>();
                childList.add(item);
                groupType = curType;
            }
        }
        // The last group is added after the loop. With no kept items this adds one empty list
        // while groupData stays empty, and getGroupCount then reports no groups.
        newHischildData.add(childList);
    }

    /**
     * Day key for grouping: yyyyMMdd for real times and the shared key "00" for every negative
     * time, so unsynchronised records form one group.
     */
    private String getDateType(int time) {
        String curType = "00";
        if (time < 0) {
        } else {
            curType = Timer.getTime(time, "yyyyMMdd");
        }
        return curType;
    }

    @Override
    protected void CallbackHandler(int event, int handle, int value) {

        Log.CLib.i(
                String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                        event, handle, value));
        super.CallbackHandler(event, handle, value);
        if (handle == mHandle) {
            switch (event) {
                case CLib.UE_LOGOUT:
                case CLib.UE_LOGIN_OFFLINE:
                case CLib.UE_LOGIN_ONLINE:
                case CLib.UE_LOGIN_ERROR:
                    initData();
                    checkStatus(event, handle, mDev);
                    break;
                case CLib.SAE_COMMON_CTRL_FAILED:
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                    break;
                case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                    if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
                        Ch2oTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    }
                    break;
                case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                    if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
                        Ch2oTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formats a seconds timestamp as HH:mm:ss. The multiplication by 1000L is done in long, so for
     * example 3600 becomes 3600000 milliseconds.
     */
    protected String getItemTime(int time) {
        Date date = new Date(Long.valueOf(time * 1000L));
        return child_sdf.format(date);
    }

    /**
     * Picks the drawable, title and description from the record type; unknown types fall back to
     * the generic alarm look.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem his) {
        HistoryUiData uiData = new HistoryUiData();
        switch (his.type) {
            case RfCommHistoryItem.TYPE_CH2O_EXCEED:
                // The reading is rebuilt from two bytes: the low byte from value and the high byte
                // from ex_value. Example: value 0x34 and ex_value 0x12 give 0x1234 (4660), which
                // RFCh2oStat.getDensityMgPerStere converts before it is formatted into the alarm
                // text.
                int value = his.value & 0xff | (his.ex_value << 8) & 0xFF00;
                uiData.draw = yellowDrawable;
                uiData.title = getString(R.string.guard_title_alarm);
                String descFormat = getString(R.string.hcho_history_desc_alrm);
                uiData.desc = String.format(Locale.getDefault(), descFormat, RFCh2oStat.getDensityMgPerStere(value));
                break;
            case RfCommHistoryItem.TYPE_CH2O_SAFE:
                uiData.draw = purpleDrawable;
                uiData.title = getString(R.string.guard_title_normal_power);
                uiData.desc = getString(R.string.hcho_history_desc_normal);
                break;
            case RfCommHistoryItem.TYPE_LOW_POWER:
                // A value of 1 shows the low-battery look; any other value shows the normal-power
                // text.
                if (his.value == 1) {
                    uiData.draw = pinkDrawable;
                    uiData.title = getString(R.string.guard_title_low_title_battery);
                    uiData.desc = getString(R.string.guard_desp_low_power);
                } else {
                    uiData.draw = purpleDrawable;
                    uiData.title = getString(R.string.guard_title_low_title_battery);
                    uiData.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            default:
                uiData.draw = yellowDrawable;
                uiData.title = getString(R.string.guard_title_alarm);
                uiData.desc = getString(R.string.guard_desp_alarm);
                break;
        }
        return uiData;
    }

    /**
     * Per-row display data returned by getItemUiData and applied in getChildView.
     */
    public static class HistoryUiData {
        Drawable draw;
        String desc;
        String title;
    }
}
