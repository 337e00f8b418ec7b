/*
 * Shows and edits the curtain-motor timers of one device, picked by the "handle" extra.
 * refreshDevAndTimers looks the handle up first as an RF slave, then as a Wi-Fi device, and
 * rebuilds the static mTimers from that device's timer info. It keeps only valid motor timers,
 * drops any the user deleted locally, then sorts and binds them to the swipe list. Edits come back
 * through onActivityResult or a broadcast and are applied to mTimers at once. isCacheWaitToRefresh
 * and the delete cache hold that local state until the command handler's doRefresh rebuilds from
 * the device.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 窗帘定时器列表Activity
 * </p>
 */
public class ZhCurtainTimerListActivity extends BaseActivity {
    /**
     * Request code for the edit page; onActivityResult hands only this code, with RESULT_OK, to
     * handleEditTimer.
     */
    public static final int REQ_CODE_CURTAIN_EDIT_TIMER = 15003;
    /**
     * Broadcast action that carries the same extras as the edit result; both routes end in
     * handleEditTimer.
     */
    public static final String ACTION_CURTAIN_EDIT_TIMER = "ACTION_CURTAIN_EDIT_TIMER";
    /**
     * Chosen in refreshDevAndTimers (RF slave found or not) and passed to timer.modify and
     * timer.del.
     */
    public static final int TYPE_RF_DEV = 0;
    public static final int TYPE_WIFI_DEV = 1;
    /**
     * Limit checked by isReachMaxSize and written into the max-timer tip through String.format.
     */
    public static final int CURTAIN_TIMER_MAX = 5;
    /**
     * 10 * 1000 = 10000 ms between automatic refreshes.
     */
    public static final int REFRESH_DELAY = 10 * 1000;
    private SwipeList mLvTimer;
    private TimerListAdapter mAdapter;

    /**
     * Timers removed by the delete button; filterDelTimer hides matches in each rebuild until
     * doRefresh clears this list.
     */
    private ArrayList<CommTimer> mDelTimersCache = new ArrayList<CommTimer>();
    private CommTimerInfo mCommTimerInfo;
    /**
     * Timer appended locally by the last accepted add; delDumpCacheTimer looks for it when the
     * device reports a time conflict.
     */
    private CommTimerExtZhMotor mLastNewTimer;
    /**
     * Static list that is also the adapter's backing list, so rebuilding it and calling
     * notifyDataSetChanged redraws the rows.
     */
    public static ArrayList<CommTimer> mTimers = new ArrayList<CommTimer>();
    /**
     * Swipe reveal width, the sum of both slide container dimensions, set on every row in
     * refreshTimerList.
     */
    private int mSlideWidth = 0;
    private DevInfo mDev;
    private Bundle mExtras;
    private int mDevType = TYPE_RF_DEV;
    /**
     * True from an accepted local edit until the next doRefresh; while set, row taps re-read the
     * id before editing, and the edit page gets it as "isEditCacheTimer".
     */
    private boolean isCacheWaitToRefresh = false;
    /**
     * Device handle from the "handle" extra; Bundle.getInt gives 0 when the key is absent.
     */
    private int mHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras first, since mHandle and mExtras are used by later lookups and by
        // gotoTimerEditPage.
        getExtraData();
        setContentView(R.layout.timerlist);

        addTittleBtn();
        // 设置自动刷新时间
        mCmdHandler.setRefreshDelayMs(REFRESH_DELAY);
        // 600 ms command delay for the shared command handler.
        mCmdHandler.setCmdDelayMs(600);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(ACTION_CURTAIN_EDIT_TIMER));

    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.curtain_page_timer_list));
        mLvTimer = (SwipeList) findViewById(R.id.swipe_list);
        // Adds the second slide container width to the first to get the full swipe distance.
        mSlideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        mSlideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);

        // Only the on/off empty-state entry is kept; the period entry and its separator are
        // hidden, and a tap on on/off reaches baseViewOnClickListerCallBack.
        View onOffView = findViewById(R.id.rl_timer_empty_style_onoff);
        findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
        findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
        setOnClickListner(onOffView);
        ((LinearLayout)findViewById(R.id.ll_timer_page)).setBackgroundColor(0xFFF2F2F2);
        ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
        ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xFF858585);
        ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xFF474747);
        ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xFF474747);
        ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
        findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFE5E5E5);
        findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFE5E5E5);
        ((LinearLayout)findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xFFFFFFFF);
        findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFE5E5E5);
    }

    @Override
    protected void CallbackHandler(int event, int handle, int err) {
        // Login state changes rebuild the list from the device before the status check runs with
        // the new mDev.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                refreshDevAndTimers();
                refreshTimerList();
                checkStatus(event, handle, mDev);
                break;
            case CLib.UE_INFO_MODIFY:
                mCmdHandler.doCmdRefresh();
                break;
            // The device rejected a time; the locally appended new timer is removed before the
            // alert so the list no longer shows it.
            case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
                delDumpCacheTimer();
                AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
                break;
            default:
                break;
        }
    }

    /**
     * Removes the first entry of mTimers that isSameTimer matches with mLastNewTimer; does nothing
     * when no add has been made yet.
     */
    private void delDumpCacheTimer() {
        if (null == mLastNewTimer) {
            return;
        }
        int position = -1;
        for (int i = 0; i < mTimers.size(); i++) {
             if (isSameTimer(mTimers.get(i), mLastNewTimer)) {
                 position = i;
                 break;
             }
        }
        if (position != -1 && position < mTimers.size()) {
            mTimers.remove(position);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Without extras, mExtras stays null and mHandle stays 0.
     */
    private void getExtraData() {
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mHandle = mExtras.getInt("handle");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mCmdHandler.doRefreshNow();
        // Passes event 0 with the current handle and device so the status check runs on every
        // return to the page.
        checkStatus(0, mHandle, mDev);
    }

    private void addTittleBtn() {
        cleranTitleButton();
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same limit check that gotoTimerEditPage repeats for adds, so both entry points
                // show the same tip.
                if (isReachMaxSize()) {
                    String maxTip = String.format(getString(R.string.v3_board_max_timer), CURTAIN_TIMER_MAX);
                    AlertToast.showCenterTips(ZhCurtainTimerListActivity.this, maxTip, 3 * 1000);
                } else {
                    gotoTimerEditPage(0, 0, true);
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {

        switch (view.getId()) {
            case R.id.rl_timer_empty_style_onoff:
                gotoTimerEditPage(0, 0, true);
                break;

            default:
                break;
        }
    }

    /**
     * Three checks in order, any of which returns true. First the cached info's raw entry count.
     * Then a fresh lookup, counting only ids above 0. Last, local mTimers, which also holds adds
     * the device has not confirmed. Example: fresh info has 5 entries but only 4 with id > 0, and
     * mTimers has 4, so the result is false.
     */
    private boolean isReachMaxSize() {
        boolean maxSize = false;

        if((mCommTimerInfo != null)
                && (mCommTimerInfo.timers != null)
                && (mCommTimerInfo.timers.size() >= CURTAIN_TIMER_MAX)) {
            maxSize = true;
            return maxSize;
        }

        // Same RF-slave-then-Wi-Fi lookup order as refreshDevAndTimers, done again so the count
        // reflects the latest device data.
        Slave dev = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        CommTimerInfo cmtimerinfo = null;
        if(dev != null) {
            cmtimerinfo = dev.comm_timer;
        } else {
            DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if((devInfo != null) && (devInfo.com_udp_info != null)) {
                cmtimerinfo = devInfo.com_udp_info.comm_timer;
            }
        }

        if((cmtimerinfo != null)
                && (cmtimerinfo.timers != null)
                && (cmtimerinfo.timers.size() >= CURTAIN_TIMER_MAX)) {
            int index = 0;
            // Entries with id 0 or below are not counted toward the limit.
            for (CommTimer timer : cmtimerinfo.timers) { // 过滤无效定时器
                if(timer.id > 0){
                    index++;
                }
            }
            if(index >= CURTAIN_TIMER_MAX) {
                maxSize = true;
                return maxSize;
            }
        }

        // 本地有些定时器还没有刷新, 也算在误差范围内
        if(mTimers != null && mTimers.size() >= CURTAIN_TIMER_MAX) {
            maxSize = true;
        }
        return maxSize;
    }

    /**
     * Clears mTimers before any early return, so offline or missing devices leave an empty list
     * and refreshTimerList shows the empty view. When the Wi-Fi device has no com_udp_info,
     * mCommTimerInfo keeps its previous value.
     */
    private void refreshDevAndTimers() {
        mTimers.clear();
        Slave dev = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if(dev != null) {
            this.mDevType = TYPE_RF_DEV;
            // An RF slave is wrapped as a virtual DevInfo so status checks and the online test use
            // one type.
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, dev.dev_info);
            mCommTimerInfo = dev.comm_timer;
        } else {
            this.mDevType = TYPE_WIFI_DEV;
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if(mDev != null && mDev.com_udp_info != null) {
                mCommTimerInfo = mDev.com_udp_info.comm_timer;
            }
        }

        if (null == mDev) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            return;
        }
        // Offline devices get an alert and no timers.
        if (!mDev.is_online) {
            AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.sys_dev_offline));
            return;
        }

        if((mCommTimerInfo == null)
                || (mCommTimerInfo.timers == null)
                || (mCommTimerInfo.timers.size() == 0)){
            return;
        }

        Log.Activity.i("zh timer size:"+ mCommTimerInfo.timers.size());
        Log.Activity.i("mTimers size:"+ mTimers.size());

        for (CommTimer timer : mCommTimerInfo.timers) {
            Log.Activity.d("zh timer.id:"+ timer.id);
            Log.Activity.d("zh timer.hour:"+ timer.hour);
            Log.Activity.d("zh timer.min:"+ timer.min);
            Log.Activity.d("zh timer.week:"+ timer.week +"\n");
            // Invalid entries are skipped, so mTimers holds only CommTimerExtZhMotor objects that
            // passed isTimerValid.
            if(isTimerValid(timer)){
                mTimers.add(timer);
            }
        }

        Log.Activity.i("mTimers size:"+ mTimers.size());

        // Runs after the valid timers are collected, so locally deleted timers stay hidden until
        // doRefresh empties the cache.
        filterDelTimer();

        Log.Activity.i("after filterDelTimer mTimers size:"+ mTimers.size());

    }

    /**
     * Only CommTimerExtZhMotor with id > 0, type 0x01, hour 0–23, minute 0–59, location 0–100 and
     * a week mask within seven bits (0–0x7F) passes. Example: hour 24 or location 101 returns
     * false.
     */
    private boolean isTimerValid(CommTimer zhTimer) {
        boolean valid = false;

        if(zhTimer == null || !(zhTimer instanceof CommTimerExtZhMotor)) {
            return valid;
        }

        CommTimerExtZhMotor timer = (CommTimerExtZhMotor) zhTimer;

        valid = timer.id > 0
                && timer.type == 0x01
                && (timer.hour >= 0 && timer.hour <= 23)
                && (timer.min >= 0 && timer.min <= 59)
                && (timer.location >= 0 && timer.location <= 100)
                && (timer.week >= 0 && timer.week <= 0x7F);

        return valid;
    }

    /**
     * Only reached after refreshDevAndTimers confirmed mCommTimerInfo.timers is non-empty. For
     * each device timer matching any cached deletion, removes that timer object from mTimers.
     */
    private void filterDelTimer() {
        if(mDelTimersCache == null || mDelTimersCache.isEmpty()){
            return;
        }

        for (CommTimer timer : mCommTimerInfo.timers) {
            for (CommTimer delTimer : mDelTimersCache) {
                if(isSameTimer(timer, delTimer)) {
                    mTimers.remove(timer);
                    break;
                }
            }
        }
    }

    /**
     * 比较两个定时器是否相同, 用于定时器的过滤
     */
    private boolean isSameTimer(CommTimer timerA, CommTimer timerB) {
        // Matching needs equal hour, minute, id and type plus a week match from isWeekConflict,
        // that is a shared weekday or equal masks.
        return (timerA.hour == timerB.hour) &&
                (timerA.min == timerB.min) &&
                (timerA.id == timerB.id) &&
                (timerA.type == timerB.type) &&
                isWeekConflict(timerA.week, timerB.week);
    }

    /**
     * 判断两个定时器的星期是否有冲突
     */
    private boolean isWeekConflict(int left, int right) {
        // Returns true when both masks have at least one weekday bit set in common, or when the
        // masks are equal (for example both 0x00). Masks with no shared day, such as 0x01 and
        // 0x02, give false.
        int leftBits[] = new int[7];
        int rightBits[] = new int[7];
        // Isolates bit i of each mask. Example: left 0x05, right 0x04 gives leftBits[2] =
        // rightBits[2] = 4, so the next loop returns true.
        for (int i = 0; i < leftBits.length; i++) {
            leftBits[i] = (1 << i) & left;
            rightBits[i] = (1 << i) & right;
        }

        for (int i = 0; i < leftBits.length; i++) {
            // A set bit in left equal to the same bit in right means both masks include that
            // weekday.
            if (leftBits[i] != 0 && leftBits[i] == rightBits[i]) {
                return true;
            }
        }
        // Reached only with no shared day; two empty masks (0 and 0) still count as a conflict
        // here.
        return left == right;
    }

    /**
     * Collections.sort needs CommTimer to be Comparable; the sort runs before the adapter is
     * notified, so row positions follow the sorted order.
     */
    private void refreshTimerList() {
        if (!mTimers.isEmpty()) {
            showEmptyView(false);
            Collections.sort(mTimers);
            // The adapter is created once over mTimers itself, so later changes only need
            // notifyDataSetChanged.
            if (mAdapter == null) {
                mAdapter = new TimerListAdapter(this, mTimers);
                mLvTimer.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // Slide width is set per row index after every rebuild, covering rows added since the
            // last call.
            for (int i = 0; i < mTimers.size(); i++) {
                mLvTimer.setSlideWidth(i, mSlideWidth);
            }
        } else {
            showEmptyView(true);
        }
    }

    /**
     * Adds pass timerId 0. Every caller in this class passes style 0.
     */
    private void gotoTimerEditPage(int timerId, int style, boolean isAdd) {

        if(isAdd && isReachMaxSize()) {
            String maxTip = String.format(getString(R.string.v3_board_max_timer), ZhCurtainTimerListActivity.this.CURTAIN_TIMER_MAX);
            AlertToast.showCenterTips(ZhCurtainTimerListActivity.this, maxTip, 3 * 1000);
            return;
        }
        Log.Activity.d("gotoTimerEditPage tid:" + timerId);
        Intent intent = new Intent(this, ZhCurtainTimerEditActivity.class);
        // Writes into the activity's own extras bundle, so "handle" and the other original extras
        // go to the edit page, and values from the last call stay until overwritten.
        mExtras.putInt("TimerId", timerId);
        mExtras.putInt("style", style);
        mExtras.putBoolean("isEditCacheTimer", isCacheWaitToRefresh);
        intent.putExtras(mExtras);

        startActivityForResult(intent, REQ_CODE_CURTAIN_EDIT_TIMER);
    }

    private void showEmptyView(boolean showEmtpy) {
        if (showEmtpy) {
            mLvTimer.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
        } else {
            mLvTimer.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Rows are bound to mTimers; swipe actions change that list directly.
     */
    private class TimerListAdapter extends ArrayAdapter<CommTimer> {

        public TimerListAdapter(Context context, List<CommTimer> objData) {
            super(context, R.layout.list_style_timer_list, objData);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_style_timer_list, parent, false);
            }

            ImageView timerEnable = (ImageView) view.findViewById(R.id.image_left);
            TextView timerTime = (TextView) view.findViewById(R.id.timer_time);
            TextView timeTo = (TextView) view.findViewById(R.id.time_to);
            TextView nextDay = (TextView) view.findViewById(R.id.next_day);
            TextView weekRepeat = (TextView) view.findViewById(R.id.week_repeat);
            TextView timerAction = (TextView) view.findViewById(R.id.timer_action);
            ImageView lampColor = (ImageView) view.findViewById(R.id.lamp_color);
            CheckBox checkboxView = (CheckBox) view.findViewById(R.id.timer_enable);
            View containerViewNormal = view.findViewById(R.id.rl_normal_container);
            // Lamp colour, time-to and next-day views are hidden for every curtain row.
            lampColor.setVisibility(View.GONE);
            timeTo.setVisibility(View.GONE);
            nextDay.setVisibility(View.GONE);
            final CommTimer timer = getItem(position);

            // ARGB colours; only the alpha byte differs, giving black at different strengths.
            int txtColorEnable = 0xDA000000;
            int itemBgColorDisable = 0x0C000000;
            int txtColorDisable = 0x9A000000;
            int bgColorDel = 0x33000000;
            int splitLineColorDisable = 0x1A000000;

            // Every row gets the same background; the enabled state changes only the time colour
            // and the icon.
            containerViewNormal.setBackgroundColor(itemBgColorDisable);
            nextDay.setTextColor(txtColorDisable);
            timeTo.setTextColor(txtColorDisable);
            weekRepeat.setTextColor(txtColorDisable);
            timerAction.setTextColor(txtColorDisable);
            if (timer.enable) {
                timerTime.setTextColor(txtColorEnable);
            } else {
                timerEnable.setColorFilter(txtColorDisable);
                timerTime.setTextColor(txtColorDisable);
            }

            checkboxView.setButtonDrawable(R.drawable.curtain_timer_checkbox_selector);
            int splitLineColor = splitLineColorDisable;
            int delBgColor = bgColorDel;

            view.findViewById(R.id.seperator).setBackgroundColor(splitLineColor);
            view.findViewById(R.id.view_line).setBackgroundColor(splitLineColor);
            view.findViewById(R.id.timer_slide_edit_bottom).setBackgroundColor(splitLineColor);
            view.findViewById(R.id.timer_slide_del_bottom).setBackgroundColor(splitLineColor);

            RelativeLayout leftView = (RelativeLayout) view.findViewById(R.id.rl_slide_container1);
            leftView.setBackgroundColor(delBgColor);

            if (timer.enable) {
                timerEnable.setImageResource(R.drawable.one_way_timer_enable);
                // Clears the grey filter a recycled row may still carry from a disabled timer.
                timerEnable.clearColorFilter();
            } else {
                timerEnable.setImageResource(R.drawable.one_way_timer_disable);
            }
            int temp = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
            timerTime.setTextSize(ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, temp));
            // Two-digit fields, e.g. hour 7, minute 5 shows "07:05".
            timerTime.setText(String.format("%02d:%02d", timer.hour, timer.min));

            String tmp = TimeUtils.getWeek(timer.week, ZhCurtainTimerListActivity.this);
            // With no repeat day, the week text is hidden and the action text is centred
            // vertically. Otherwise the action text is aligned to the bottom of the icon.
            if (tmp.equals(getString(R.string.timer_week_no_day))) {
                weekRepeat.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int leftMarig4 = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, leftMarig4);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                timerAction.setLayoutParams(params);
            } else {
                weekRepeat.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int leftMarig4 = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, leftMarig4);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timerAction.setLayoutParams(params);
            }
            weekRepeat.setText(tmp);

            if(timer instanceof CommTimerExtZhMotor) {
                CommTimerExtZhMotor zhTimer = (CommTimerExtZhMotor) timer;
                // 0 shows the closed text, 100 the fully open text, anything else the open text
                // plus the percent, e.g. location 40 adds "40%".
                if(zhTimer.location == 0) {
                    timerAction.setText(R.string.curtain_dev_desc_close);
                } else if(zhTimer.location == 100){
                    timerAction.setText(R.string.curtain_dev_desc_full_open);
                } else {
                    timerAction.setText(getString(R.string.curtain_dev_desc_open) + zhTimer.location + "%");
                }
            }

            checkboxView.setChecked(timer.enable);
            checkboxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the shared timer object, sends modify with the current
                    // handle and device type, then redraws.
                    timer.enable = !timer.enable;
                    timer.modify(mHandle, mDevType);
                    ZhCurtainTimerListActivity.this.mAdapter.notifyDataSetChanged();
                }
            });

            containerViewNormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte tid = timer.id;
                    // After a local edit, the row's id may not match the device's id, so the list
                    // is rebuilt and the id at this position is used instead. 0 means the row is
                    // gone.
                    if(isCacheWaitToRefresh) { // 缓存的定时器id可能和正式定时器id不一致
                        tid = checkTimerDataNow(position);
                        if(tid <= 0) {
                            AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.curtain_timer_null_tips));
                            return;
                        }
                    }
                    gotoTimerEditPage(tid, 0, false);
                }
            });

            // Container 1 is the edit action, also given the delete background colour above;
            // container 2 is delete.
            View slideNewContainerEdit = view.findViewById(R.id.rl_slide_container1);
            View slideNewContainerDel = view.findViewById(R.id.rl_slide_container2);
            slideNewContainerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLvTimer.cancelSwipe();
                    byte tid = timer.id;
                    if(isCacheWaitToRefresh) { // 缓存的定时器id可能和正式定时器id不一致
                        tid = checkTimerDataNow(position);
                        if(tid <= 0) {
                            AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.curtain_timer_null_tips));
                            return;
                        }
                    }
                    gotoTimerEditPage(tid, 0, false);
                }
            });
            slideNewContainerDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLvTimer.cancelSwipe();

                    // A non-zero return only shows an alert; the row is still removed locally and
                    // cached as deleted.
                    int ret = timer.del(mHandle, mDevType);
                    if (0 != ret) {
                        AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_fail));
                    }
                    // Checks the position against the current size, since the list may have shrunk
                    // since this row was bound.
                    if(mTimers.size() > position) {
                        CommTimer delTimer = mTimers.remove(position);
                        // 添加到删除定时器缓存, 以便过滤
                        mDelTimersCache.add(delTimer);
                    }
                    ZhCurtainTimerListActivity.this.mAdapter.notifyDataSetChanged();
                    if (mTimers.isEmpty()) {
                        showEmptyView(true);
                    }
                }
            });

            return view;
        }

        // 编辑定时器之前, 检测最新定时器的数据, 确保id准确
        private byte checkTimerDataNow(int position) {
            // This clears and rebuilds mTimers, the list backing this adapter, then sorts it again
            // as the list shows it, so the caller reads the id at the tapped position.
            refreshDevAndTimers();
            refreshTimerList();
            // Returns 0 when the rebuilt list no longer reaches the tapped position; callers treat
            // 0 or below as missing.
            if((!mTimers.isEmpty()) && mTimers.size() > position) {
                return mTimers.get(position).id;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed edits change nothing.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CURTAIN_EDIT_TIMER: // 编辑定时器
                    handleEditTimer(intent);
                    break;
            }
        }
    }

    /**
     * Missing extras default to 0, so an add without a "TimerId" gets id 0.
     */
    private void handleEditTimer(Intent intent) {
        if (null == intent) {
            return;
        }
        boolean isAdd = intent.getBooleanExtra("IsAddNew", false);
        byte timerId = intent.getByteExtra("TimerId", (byte) 0);
        byte hour = intent.getByteExtra("Hour", (byte) 0);
        byte min = intent.getByteExtra("Min", (byte) 0);
        byte week = intent.getByteExtra("Week", (byte) 0);

        // Checks against all current timers, including the one being edited. Example: an existing
        // 07:30 with week 0x03 and an incoming 07:30 with 0x02 share a day, so the edit is dropped
        // without a message.
        boolean timeConflict = false;
        for (CommTimer timer : mTimers) {
            // 时间相同即不允许设置
            if ((timer.hour == hour) && (timer.min == min) && isWeekConflict(timer.week, week)) {
                timeConflict = true;
                break;
            }
        }

        // Edits update the timer with the same id in place; the location is set through the motor
        // timer cast.
        if ((!isAdd) && (!timeConflict)) {
            for (CommTimer timer : mTimers) {
                if (timer.id == timerId) {
                    timer.hour = intent.getByteExtra("Hour", (byte) 0);
                    timer.min = intent.getByteExtra("Min", (byte) 0);
                    timer.week = intent.getByteExtra("Week", (byte) 0);

                    CommTimerExtZhMotor zhTimer = (CommTimerExtZhMotor) timer;
                    if(zhTimer != null) {
                        zhTimer.location = intent.getByteExtra("Location", (byte) 0);
                    }
                    break;
                }
            }
        } else if(!timeConflict) {
            // Adds append a new local motor timer and keep it in mLastNewTimer, so a later
            // conflict event can remove it.
            mLastNewTimer = new CommTimerExtZhMotor((byte)0);
            mLastNewTimer.id = timerId;
            mLastNewTimer.hour = hour;
            mLastNewTimer.min = min;
            mLastNewTimer.week = week;
            mLastNewTimer.location = intent.getByteExtra("Location", (byte) 0);
            mTimers.add(mLastNewTimer);
        }

        // Any accepted change marks the list as cached, passes the handle to the command handler
        // and redraws from mTimers.
        if(!timeConflict){
            isCacheWaitToRefresh = true;
            mCmdHandler.onHappened(mHandle, null);
            refreshTimerList();
        }
    }

    // 广播接收器
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the edit action is handled; the extras are read as in onActivityResult.
            if(ACTION_CURTAIN_EDIT_TIMER.equals(intent.getAction())) {
                handleEditTimer(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    // 自定义命令处理器
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doFirst(int handle, Object data) {
            Log.Activity.d("CommCmdHandler--doFirst");
        }

        @Override
        public void doLast(int handle, Object data) {
            Log.Activity.d("CommCmdHandler--doLast");
        }

        // Clears the cache flag and the delete cache before rebuilding, so filterDelTimer filters
        // nothing here and every valid timer the device reports is shown.
        @Override
        public void doRefresh() {
            Log.Activity.d("CommCmdHandler--doRefresh");

            // 刷新页面, 清空缓存等待刷新标志
            isCacheWaitToRefresh = false;
            // 清空已删除的定时缓存
            mDelTimersCache.clear();

            refreshDevAndTimers();
            refreshTimerList();
        }
    };
}
