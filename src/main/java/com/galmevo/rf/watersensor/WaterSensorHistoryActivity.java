/*
 * Shows a water or gas sensor's event history as an always-expanded ExpandableListView grouped by
 * day, with a header above the list that names the date of the group at the top. It has two data
 * paths, chosen by isSupportNewHistory. The legacy path turns the device's history array into
 * datalist, merges the locally cached records into it, asks the library for newer records from
 * lastTime, and saves the result in onStop. The new path copies records from WaterSensorTab's
 * shared query helper whenever an item event arrives. Both paths fill groupData with one timestamp
 * per day and a matching list of child lists, which ListItemAdapter and changeHeadView then read.
 */
package com.galmevo.rf.watersensor;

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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterSensorHistoryActivity extends BaseActivity{

    /**
     * Object handle taken from the intent extras. initData uses it to look the object up, and the
     * legacy path passes it to the library history query.
     */
    private int handle;
    /**
     * Records cached on the device for this serial number. onResume reloads them, and
     * refreshListItemData merges them into datalist.
     */
    private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<>();
    /**
     * Merged legacy records that the day groups are built from. onStop saves at most the first
     * DOORLOCAL_INFO_NUM of them.
     */
    private List<CommHistoryUtils.CommHistory> datalist;

    private ExpandableListView listview;
    private ListItemAdapter listAdapter;

    private Drawable violetDrawable;
    private Drawable blueDrawable;
    private Drawable redDrawable;
    private Drawable lightRedDrawable;
    private Drawable yellowDrawable;
    private Drawable brownDrawable;
    private Drawable greenDrawable;
    private Drawable blackDrawable;
    private Drawable pinkDrawable;

    private SimpleDateFormat group_sdf_ym;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat child_sdf;
    private boolean isShowTitle;

    private TextView tvHeadYear;
    private TextView tvHeadMouth;
    private TextView tvHeadDay;
    private TextView tvHeadWeek;
    private View headLine;
    private CommHistoryUtils commHistory;
    private int lastVisibleItemPosition = 0;
    private ImageView ivToTop;

    /** 历史记录查询起始时间 */
    private int lastTime = 0;
    /**
     * One entry per day group, holding the timestamp of that group's first record. Index i matches
     * childData.get(i) or newHischildData.get(i), depending on the path. A negative value marks
     * records whose time was never synchronised.
     */
    private List<Integer> groupData;
    private List<List<CommHistoryUtils.CommHistory>> childData;
    /**
     * Read from the detector stat in initData. Every refresh, callback and adapter method branches
     * on it.
     */
    private boolean isSupportNewHistory = false;//是否支持新历史纪录
    private List<List<RfCommHistoryItem>> newHischildData;
    /**
     * Flat copy of the shared helper's histories, rebuilt on each new-path refresh before it is
     * grouped by day.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();

    /**
     * Raw device records. initData reports success only when this is non-null.
     */
    protected CommDetectorHistory[] historyList;
    protected DevInfo devInfo;
    protected Obj obj;

    /**
     * Looks the object up again on every call, so login events can pick up a changed object. Only
     * a Slave with rf data supplies historyList and the new-history flag. historyList is not reset
     * here, so a value found by an earlier call is kept when the lookup finds nothing.
     */
    protected boolean initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;

            if (obj instanceof Slave) {
                Slave slave = ((Slave) obj);
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null){
                    if(slave.dev_type == Slave.IJ_RFGW && slave.ext_type == Slave.RF_EXT_TYPE_QSJC || slave.ext_type == Slave.RF_EXT_TYPE_GAS){
                        historyList = ((CommDetector)slave.rfdev.dev_priv_data).his;
                        CommDetectorStat stat = ((CommDetector)slave.rfdev.dev_priv_data).stat;
                        if (stat != null){
                            isSupportNewHistory = stat.is_support_new_history;
                        }
                    }
                }
            }
        }
        return historyList != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, because initData looks the object up by handle.
        getExtraData();
        initData();
        // The child rows show only the time of day. The group rows show the day and the
        // year-month, each formatted in the default locale.
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),
                                            Locale.getDefault());
        commHistory = new CommHistoryUtils(this);
        datalist = new ArrayList<>();
        setContentView(R.layout.page_gatelock_hisrec);
        if (isShowTitle) {
            setTitle(getString(R.string.title_hisrec));
            setTitleVisibility(true);
        }
        else {
            setTitleVisibility(false);
        }
        // Shows today's date until a refresh moves the header to a record's date. It uses the
        // header views that initSubView looks up, so those must already be assigned.
        setDefaultHead();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        // Ring backgrounds for the event rows. getItemUiData picks one of them for each event type
        // and value.
        violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);  // 紫色
        redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);  // 红色
        blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);  // 蓝色
        lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);  // 浅红色
        yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);  // 黄色
        brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);  // 棕色
        greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);  // 绿色
        blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);  // 黑色
        pinkDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_pink_color);  // 粉色

        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = subFindViewById(R.id.hr_headview);

        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
        newHischildData = new ArrayList<List<RfCommHistoryItem>>();
        // The adapter is set before the listeners, and they in turn need listview and ivToTop to
        // be assigned already.
        listview = (ExpandableListView) this.subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null); //去掉ExpandableListView的默认分组图标
        listview.setDivider(null); //去掉ExpandableListView的默认分隔线
        // Both helpers attach listeners to views found above, so they must run after those
        // lookups.
        setBtnOnClick();
        setListTouchClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no object there is nothing to load, so only the offline toast is shown.
        if (obj == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
        else if (isSupportNewHistory){
            // Tells the shared helper the history page is showing again, then draws whatever
            // histories it already holds.
            if (WaterSensorTab.sharedHistoryQueryHelper != null) {
                WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            }
            refreshNewHistoryListItemData();
        }
        else {
            // If commHistory is null, locallist stays empty and lastTime keeps its value.
            locallist.clear();
            if (commHistory != null) {
                lastTime = commHistory.getHistoryLastTime(obj.sn);
                locallist = commHistory.getHistoryJsonData(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
            // Asks the library for device records starting at lastTime. The list is drawn at once
            // from memory, and it is drawn again when UE_INFO_MODIFY arrives.
            CLib.ClRFDevQueryHistory(handle, lastTime);
            refreshListItemData();
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format(
                "--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                initData();
                checkStatus(event, obj_handle, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                if (!isSupportNewHistory) {
                    refreshListItemData();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                if (isSupportNewHistory) {
                    if (WaterSensorTab.sharedHistoryQueryHelper != null) {
                        WaterSensorTab.sharedHistoryQueryHelper.startQueryHistory();
                    }
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                if (isSupportNewHistory && WaterSensorTab.sharedHistoryQueryHelper != null) {
                    WaterSensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistoryListItemData();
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
     * Colour, title and description for one event row. Any field can stay null when getItemUiData
     * finds no match.
     */
    public static class HistoryUiData {
        Drawable draw;
        String title;
        String desc;
    }

    /**
     * Maps a legacy record by info_type. Type 0 is the alarm state (0 gives pink safe, 1 gives red
     * alarm), type 1 is power (1 gives green low, 0 gives yellow normal), and type 2 is pause (1
     * gives violet paused, 0 gives blue resumed). For example, info_type 1 with value 0 shows the
     * normal-power text on yellow. Any other type or value leaves all three fields null.
     */
    protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory iter) {
        HistoryUiData dataRes = new HistoryUiData();
        switch (iter.info_type) {
            case 0:
                if (iter.value == 0) { // 安全
                    dataRes.draw = pinkDrawable;
                    dataRes.title = getString(R.string.guard_title_safe);
                    dataRes.desc = getString(R.string.guard_desp_safe);
                } else if (iter.value == 1) {
                    dataRes.draw = redDrawable;
                    dataRes.title = getString(R.string.guard_title_alarm);
                    dataRes.desc = getString(R.string.guard_desp_alarm);
                }

                break;
            case 1:
                if (iter.value == 1) {//低电压
                    dataRes.draw = greenDrawable;
                    dataRes.title = getString(R.string.guard_title_low_power);
                    dataRes.desc = getString(R.string.guard_desp_low_power);
                } else if (iter.value == 0) {
                    dataRes.draw = yellowDrawable;
                    dataRes.title = getString(R.string.guard_title_normal_power);
                    dataRes.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            case 2:
                if (iter.value == 1) {//暂停
                    dataRes.draw = violetDrawable;
                    dataRes.title = getString(R.string.guard_title_pause);
                    dataRes.desc = getString(R.string.guard_desp_pause);
                } else if (iter.value == 0) {
                    dataRes.draw = blueDrawable;
                    dataRes.title = getString(R.string.guard_title_pause_canel);
                    dataRes.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;

        }
        return dataRes;
    }

    /**
     * Maps a new-path record. The numbering differs from the legacy overload: type 1 is pause and
     * type 3 is power, while type 2 and any unknown type fall to the red alarm default. A value
     * other than 0 or 1 for types 0, 1 or 3 leaves the fields null.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem iter) {

        HistoryUiData dataRes = new HistoryUiData();
        switch (iter.type) {
            case 0:
                if (iter.value == 0) { // 安全
                    dataRes.draw = pinkDrawable;
                    dataRes.title = getString(R.string.guard_title_safe);
                    dataRes.desc = getString(R.string.guard_desp_safe);
                } else if (iter.value == 1) {
                    dataRes.draw = redDrawable;
                    dataRes.title = getString(R.string.guard_title_alarm);
                    dataRes.desc = getString(R.string.guard_desp_alarm);
                }

                break;
            case 1:
                if (iter.value == 1) {//暂停
                    dataRes.draw = violetDrawable;
                    dataRes.title = getString(R.string.guard_title_pause);
                    dataRes.desc = getString(R.string.guard_desp_pause);
                } else if (iter.value == 0) {
                    dataRes.draw = blueDrawable;
                    dataRes.title = getString(R.string.guard_title_pause_canel);
                    dataRes.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;
            case 3:
                if (iter.value == 1) {//低电压
                    dataRes.draw = greenDrawable;
                    dataRes.title = getString(R.string.guard_title_low_power);
                    dataRes.desc = getString(R.string.guard_desp_low_power);
                } else if (iter.value == 0) {
                    dataRes.draw = yellowDrawable;
                    dataRes.title = getString(R.string.guard_title_normal_power);
                    dataRes.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            default:
                dataRes.draw = redDrawable;
                dataRes.title = getString(R.string.guard_title_alarm);
                dataRes.desc = getString(R.string.guard_desp_alarm);
                break;

        }
        return dataRes;
    }

    protected String getItemTime(int time_stamp) {

        // Multiplying by 1000L widens to long before the product is formed, so large second counts
        // cannot overflow an int. For example, 3600 becomes 3,600,000 ms, which is formatted as
        // HH:mm:ss in the local time zone.
        Date date = new Date(Long.valueOf(time_stamp * 1000L));
        return child_sdf.format(date);
    }

    /**
     * 从intent取得额外数据
     */
    private void getExtraData() {
        // Without extras, handle stays 0 and isShowTitle stays false.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            handle = b.getInt("handle");
            isShowTitle = b.getBoolean("isShowTitle");
        }
    }

    /**
     * Stops when initData finds no device history. Otherwise it rebuilds datalist from the valid
     * device records, orders it (reverse first, then the natural order of CommHistory), takes
     * lastTime from the first entry, merges in the cached records, and regroups and redraws the
     * list.
     */
    private void refreshListItemData() {
        if (!initData() || obj == null) {
            return;
        }
        datalist.clear();
        groupData.clear();
        childData.clear();

        if (historyList != null) {
            for (CommDetectorHistory iter : historyList) {
                if (iter.is_valid) {
                    datalist.add(new CommHistoryUtils.CommHistory(iter));
                }
            }
        }

        if (datalist.size() > 0) {
            Collections.reverse(datalist);// 翻转List
            Collections.sort(datalist);// 排序
            // onStop saves this value, and the next onResume queries from it.
            lastTime = datalist.get(0).time_stamp;
        }
        StringBuffer localAddData = new StringBuffer();
        for (int i = 0; i < datalist.size(); i++) {
            localAddData.append(i + " " + datalist.get(i).time_stamp + "\n");
        }
        StringBuffer localData = new StringBuffer();
        for (int i = 0; i < locallist.size(); i++) {
            localData.append(i + " " + locallist.get(i).time_stamp + "\n");
        }
        // locallist is the "added" list and datalist is the target, so cached records are appended
        // after the device records, and any overlap between them is removed.
        combineHistoryList(locallist, datalist);

        addGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded because group clicks are consumed, so a user cannot open a
            // collapsed group.
            for (int i = 0; i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * The new-path counterpart of refreshListItemData. It replaces mHistoryList with the helper's
     * current histories and regroups them into groupData and newHischildData.
     */
    private void refreshNewHistoryListItemData() {
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();
        if (WaterSensorTab.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(WaterSensorTab.sharedHistoryQueryHelper.getAllHistories());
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
     * Groups consecutive records by calendar date. groupData stores the first timestamp of
     * each group, and childData holds the matching child lists in the same order.
     */
    private void addGroupInfo() {
        // An empty lastType means no group has been started yet. Only neighbouring records are
        // grouped, so days A, A, B, A give groupData [tA1, tB, tA3] and three child lists.
        String lastType = "";
        List<CommHistoryUtils.CommHistory> data = new ArrayList<CommHistoryUtils.CommHistory>();
        String type;
        for (CommHistoryUtils.CommHistory iter : datalist) {
            type = Timer.getTime(iter.time_stamp, "yyyyMMdd");// 按日组装时间
            if (lastType.equals("")) {// 第一项数据,则对lastType初始化
                groupData.add(iter.time_stamp);
                lastType = type;
            }
            if (lastType.equals(type)) {// 将同一天数据放入一个子列表
                data.add(iter);
            }
            else {// 不同天，则另开一个子列表存放
                groupData.add(iter.time_stamp);
                childData.add(data);
                data = new ArrayList<CommHistoryUtils.CommHistory>();
                data.add(iter);
                lastType = type;// 重新标记
            }

        }
        // Adds the last open group. When datalist is empty this still adds one empty list, so
        // childData then has one more entry than groupData.
        childData.add(data);
    }

    /**
     * Works like addGroupInfo but skips records with timestamp 0. All negative timestamps share
     * one day key, so neighbouring unsynchronised records form a single group.
     */
    private void addNewHistoryGroupInfo(){
        String lastType = "";
        List<RfCommHistoryItem> data = new ArrayList<RfCommHistoryItem>();
        String type;
        for (RfCommHistoryItem iter : mHistoryList) {
            if (iter.timestamp == 0) {
                continue;
            }
            type = getDateType(iter.timestamp);
            if (lastType.equals("")) {// 第一项数据,则对lastType初始化
                groupData.add(iter.timestamp);
                lastType = type;
            }
            if (lastType.equals(type)) {// 将同一天数据放入一个子列表
                data.add(iter);
            }
            else {// 不同天，则另开一个子列表存放
                groupData.add(iter.timestamp);
                newHischildData.add(data);
                data = new ArrayList<>();
                data.add(iter);
                lastType = type;// 重新标记
            }
        }
        newHischildData.add(data);
    }

    private String getDateType(int timestamp){
        // Negative timestamps map to the fixed key "00" instead of being formatted as a date.
        return timestamp < 0 ? "00" : Timer.getTime(timestamp, "yyyyMMdd");
    }

    /**
     * 动态改变顶部日期
     */
    private void changeHeadView(int currentFirstID) {
        int currentVisibleItemCount = 0;
        if(groupData.size() == 0) {
            return;
        }
        currentVisibleItemCount += isSupportNewHistory ? newHischildData.get(0).size() : childData.get(0).size();
        int i;
        for(i = 0; i < groupData.size(); i++) {
            if(currentFirstID > currentVisibleItemCount) {
                if(isSupportNewHistory) {
                    if (i + 1 < newHischildData.size()) {
                        currentVisibleItemCount = currentVisibleItemCount + newHischildData.get(i + 1).size() + 1;
                    } else {
                        break;
                    }
                }
                else {
                    // As in the new-history branch, the walk stops at the last group.
                    if (i + 1 < childData.size()) {
                        currentVisibleItemCount = currentVisibleItemCount + childData.get(i + 1).size() + 1;
                    } else {
                        break;
                    }
                }
            }
            else {
                break;
            }
        }
        // Falls back to the first group if the walk runs past the last index.
        if (i >= groupData.size()) {
            i = 0;
        }

        // A group of unsynchronised records replaces the date with a device label and an
        // unsynchronised-time text. It hides the day, the year and the line, and swaps the text
        // sizes.
        if (groupData.get(i) < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
            return;
        }
        // The visibility and sizes are set back every time, because an earlier unsynchronised
        // group may have changed them.
        headLine.setVisibility(View.VISIBLE);
        tvHeadDay.setVisibility(View.VISIBLE);
        tvHeadYear.setVisibility(View.VISIBLE);
        tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP,20.0f);
        tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP,10.0f);
        String day = Timer.getTime(groupData.get(i),"dd");
        String month = Timer.getTime(groupData.get(i),"MM");
        String year = Timer.getTime(groupData.get(i),"yyyy"+getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(groupData.get(i),"E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(month);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private void setDefaultHead() {
        // The current time in whole seconds, the same unit that Timer.getTime receives for record
        // timestamps.
        int curtime = (int) (System.currentTimeMillis() / 1000);
        String day = Timer.getTime(curtime,"dd");
        String month = Timer.getTime(curtime,"MM");
        String year = Timer.getTime(curtime,"yyyy"+getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(curtime,"E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(month);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);

    }

    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the groups that the refreshes expanded
                // stay open.
                return true; // 消费点击，分组不可折叠
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_FLING:列表在滑动过程中被手指释放，并被依靠自身的惯性快速滑动
                // SCROLL_STATE_IDLE:列表滑动停止,就是列表盘不滑动或者刚用手指抬起
                // SCROLL_STATE_TOUCH_SCROLL:列表在滑动，且被手指按着
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_IDLE:
                        // When scrolling stops, the to-top button is shown if the last visible
                        // position is past 0, and hidden if the first visible position is 0. The
                        // second check runs later, so it wins when the list sits at the top.
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        // The header is recomputed only when scrolling is idle. This case then
                        // falls through to default, which only breaks.
                        changeHeadView(lastVisibleItemPosition);
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stores the first visible flat position on every scroll, for the idle handler and
                // the refreshes to use.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to the first row, sets the header for position 0 straight away, and hides
                // the button.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The new path never fills datalist, so it saves nothing here and returns.
        if (commHistory == null || datalist.isEmpty() || obj == null) {
            return;
        }

        // Caps the saved cache at DOORLOCAL_INFO_NUM records taken from the front of datalist.
        // lastTime is saved as well, so the next query continues from where this one stopped.
        if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
            commHistory.saveHistoryToJSON(obj.sn,
                    datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
        }
        else {
            commHistory.saveHistoryToJSON(obj.sn, datalist);
        }
        commHistory.saveLastTimeToJSON(obj.sn, lastTime);
        Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
    }

    /**
     * 合并两条历史记录
     */
    public static void combineHistoryList(
            List<CommHistoryUtils.CommHistory> added,
            List<CommHistoryUtils.CommHistory> target) {

        // Merges the records in added onto the end of target, dropping the part they share. If
        // added's first timestamp is below target's last, all of added is appended. Otherwise the
        // method looks in target for a record equal to added's first record. When the records that
        // follow also match until either list ends, only the rest of added is appended.
        if (added == null || added.isEmpty()) {
            return;
        }
        if (target == null) {
            target = new ArrayList<CommHistoryUtils.CommHistory>();
        }
        if (target.isEmpty()) {
            target.addAll(added);
            return;
        }
        if (added.get(0).time_stamp < target.get(target.size() - 1).time_stamp) {
            target.addAll(added);
            return;
        }

        int target_size = target.size();
        int added_size = added.size();
        CommHistoryUtils.CommHistory haduid = added.get(0);
        // For example, with target [a, b, c] and added [b, c, d], b matches at index 1. Next c
        // matches c, then internalIndex reaches 2 at the end of target, so only [d] is appended,
        // giving [a, b, c, d].
        for (int targetIndex = 0; targetIndex < target_size; targetIndex++) {
            CommHistoryUtils.CommHistory tmpn = target.get(targetIndex);
            if (haduid.equals(tmpn)) {
                boolean needAdd = true;
                int internalIndex;
                for (internalIndex = 1; targetIndex + internalIndex < target_size
                        && internalIndex < added_size; internalIndex++) {
                    CommHistoryUtils.CommHistory addn = added.get(internalIndex);
                    tmpn = target.get(targetIndex + internalIndex);
                    if (!addn.equals(tmpn)) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    target.addAll(added.subList(internalIndex, added_size));
                    return;
                }
            }
        }
        // No overlap that fully matches was found, so all of added is appended.
        target.addAll(added);
    }
    /**
     * Inflates one group row and keeps its views. getGroupView stores it as the row's tag and
     * reads it back when the row is reused.
     */
    private class OperGroupItemHodler {
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        private View liview;
        private View view;
        private LinearLayout llBackgroud;

        public OperGroupItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
        }
    }

    /**
     * Inflates one event row with its top and bottom timeline segments. getChildView stores it as
     * the row's tag and reads it back when the row is reused.
     */
    private class OperChildItemHodler {
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;
        private View rlbg;
        private View iconTop;
        private View iconBottom;
        private View view;

        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }
    }

    /**
     * Reads groupData and whichever child list isSupportNewHistory selects. getChild returns null,
     * so rows are bound straight from those lists by position.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Needs a child list at every group index. The grouping methods add one list for each
            // group they start.
            return isSupportNewHistory ? newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler holder;
            if (convertView != null) {
                holder = (OperGroupItemHodler) convertView.getTag();
            }
            else {
                holder = new OperGroupItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }
            
            // The first group's date strip is hidden. When the list is at the top, the header
            // above it already shows group 0's date.
            if(groupPosition == 0) {
                holder.liview.setVisibility(View.GONE);
            }else {
                holder.liview.setVisibility(View.VISIBLE);
                String ymText;
                String dayText;

                // The value is widened to long before it is multiplied into milliseconds. A
                // negative result gives the unsynchronised style.
                long timeStamp = (long) (groupData.get(groupPosition)) * 1000L;
                if (timeStamp < 0) {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    dayText = getString(R.string.lock_time_unsynchronous);
                    holder.tvdItemYm.setVisibility(View.GONE);
                    // The background, colour and visibility are set on every bind, because a
                    // reused row may still carry the other style.
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                }
                else{
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    holder.tvdItemYm.setVisibility(View.VISIBLE);
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    dayText = group_sdf_d.format(new Date(timeStamp));
                    ymText = group_sdf_ym.format(new Date(timeStamp));
                    holder.tvdItemYm.setText(ymText);
                }
                holder.tvdItemDay.setText(dayText);
            }
            
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            OperChildItemHodler holder;
            if(convertView != null) {
                holder = (OperChildItemHodler) convertView.getTag();
            }else {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // The timeline line is drawn so that it starts at the first record and ends at the
            // last. A single record hides both segments, the first child of the first group has no
            // top segment, and the last child of the last group has no bottom segment. The isEmpty
            // tests rely on the list of the path not in use staying empty.
            if (1 == groupData.size() &&
               (!childData.isEmpty() && childData.get(0).size() == 1 ||
                       !newHischildData.isEmpty() && newHischildData.get(0).size() == 1)) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else if (groupPosition == 0 && childPosition == 0) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }
            else if (groupPosition == groupData.size() - 1 &&
                    (!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1 ||
                    !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }

            if (isSupportNewHistory) {
                RfCommHistoryItem data = newHischildData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(data);
                int time_stamp = data.timestamp;

                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);
                holder.rlbg.setBackgroundDrawable(uiData.draw);

                // Unsynchronised records have no time to show, so the time is hidden and the
                // background is disabled. Both are set back to normal for timed rows because rows
                // are reused.
                if (time_stamp < 0) {
                    holder.tvItemTime.setVisibility(View.GONE);
                    holder.rlbg.setEnabled(false);
                }
                else {
                    holder.tvItemTime.setVisibility(View.VISIBLE);
                    holder.tvItemTime.setText(getItemTime(time_stamp));
                    holder.rlbg.setEnabled(true);
                }
            }
            else {
                CommHistoryUtils.CommHistory chidrenData = childData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(chidrenData);
                int time_stamp = chidrenData.time_stamp;

                holder.rlbg.setBackgroundDrawable(uiData.draw);
                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);
                holder.tvItemTime.setText(getItemTime(time_stamp));
            }
            return convertView;
        }
        
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            View lilNoHistory = findViewById(R.id.lil_no_history);

            if (lilNoHistory == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if(getGroupCount() == 0) {
                lilNoHistory.setVisibility(View.VISIBLE);
            } else {
                lilNoHistory.setVisibility(View.GONE);
            }
            
            
        }
    }
}
