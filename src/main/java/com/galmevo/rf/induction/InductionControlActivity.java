/*
 * Shows one body-detection RF device: its detection count, a guard switch, a battery icon and a
 * horizontal timeline of detection times grouped by day. refreshDevInfo looks the device up by the
 * handle taken from the intent extras, caches devInfo and bodyInfo, and decides whether the device
 * uses the newer history mechanism. With new history, a CommHistoryQueryHelper collects items and
 * SDK callbacks rebuild the timeline; otherwise onResume sends a query starting from a locally
 * stored time, and the device's history is merged with locally saved JSON and written back on
 * pause. Both paths fill mData through setDataToMapList, and HorizontalAdapter renders mData.
 * Toggling the switch sends control commands and blocks event-driven refreshes until
 * refreshRunnable fires 10 seconds later.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.ixnezo.clib.RFDevStatu;

/**
 * 人体感应
 *
 */
public class InductionControlActivity extends BaseActivity {

    private LinearLayout lin_mid;
    private TextView txt_title;
    private TextView txt_unit;
    private TextView txt_count;
    private TextView tv_battery;
    private ImageView img_battery;

    private AnimSwitchView induction_switch;
    private HorizontalListView horList;
    private HorizontalAdapter horAdapter;
    /**
     * Both formatters are created in onCreate and shared by every setDataToMapList call;
     * simpleDateFormat puts a localized month word between month and day.
     */
    SimpleDateFormat simpleTimeFormat = null;
    SimpleDateFormat simpleDateFormat = null;
    Date tDate = new Date();
    /**
     * Timeline rows read by HorizontalAdapter: each map holds a "time" string, and day-header rows
     * also hold "date" = true.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Device handle from the intent extras; it stays 0 when the activity is started without
     * extras.
     */
    private int handle;
    private Bundle Extras;

    private Obj obj;
    private DevInfo devInfo = null;
    private HmBodyInfo bodyInfo;
    private boolean protectState = true;
    public CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    // 获得屏幕宽高
    private int screenWidth;

    private DoorHistoryLocalUtil doorHistory;
    private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
    private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
    private SoundUtls soundUtls;
    /**
     * Start time for the old-style history query, read from local storage in sendHistoryCmd and
     * written back in onPause.
     */
    private int lastTime = 0;

    /**
     * Copied from bodyInfo on every refreshDevInfo call; selects the new (helper-based) or old
     * (datalist-based) history path everywhere else.
     */
    private boolean mIsSupportNewHistory = false;
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();

    /**
     * While true, the next refreshDevInfo on a new-history device converts stored history and
     * creates and starts a query helper; onStop sets it back to true.
     */
    private boolean isFrist = true;
    /**
     * Gate for refreshUI: when false the screen keeps its current state, so a switch animation is
     * not overwritten by a device update arriving before the command has taken effect.
     */
    private boolean isEventRefresh = true;
    private Handler postHandler = new Handler();
    /**
     * Re-enables refreshes and redraws; it is always posted with removeCallbacks first, so at most
     * one is pending.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            isEventRefresh = true;
            refreshUI();
        }
    };

    /**
     * Only events whose object handle matches this screen's device are handled; all others are
     * passed to the base class and then ignored.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {

        Log.CLib.i(String.format("--hhhh--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                                 event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        if (obj_handle == handle) {
            switch (event) {
                // Alarm events only flash the middle panel; changeMidbgOnce refreshes the data
                // afterwards.
                case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
                    if (obj_handle == handle)
                        changeMidbgOnce();
                    break;

                // A failed control command re-enables refreshes at once, so the switch and count
                // return to the device's reported state instead of waiting for the 10 second
                // runnable.
                case CLib.SAE_COMMON_CTRL_FAILED:
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                    isEventRefresh = true;
                    if (refreshDevInfo()) {
                        refreshUI();
                    }
                    if (obj_handle == handle)
                        changeMidbgOnce();
                    break;
                // Login and user-info events re-check status and, if the device is still found,
                // schedule a refresh in 10 seconds, replacing any one already pending.
                case CLib.UE_LOGOUT:
                case CLib.UE_LOGIN_OFFLINE:
                case CLib.UE_LOGIN_ONLINE:
                case CLib.UE_INFO_MODIFY:
                case CLib.UE_LOGIN_ERROR:
                    checkStatus(event, obj_handle, devInfo);
                    if (refreshDevInfo()) {
                        postHandler.removeCallbacks(refreshRunnable);
                        postHandler.postDelayed(refreshRunnable, 10000);
                    }
                    break;
                // A new history item: the helper pulls the items from the SDK and the timeline is
                // rebuilt from the helper's full list.
                case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM: //新history数据的回调
                    if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
                        sharedHistoryQueryHelper.obtainHisFromSDK();
                        refreshNewHistoryListItemData();
                    }
                    break;
                // A history summary restarts the helper's query, which later produces item events.
                case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                    if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
                        sharedHistoryQueryHelper.startQueryHistory();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches the middle panel to the alternate background for one second, then restores it and
     * refreshes; the refresh still does nothing while isEventRefresh is false.
     */
    private void changeMidbgOnce() {
        lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
                refreshDevInfo();
                refreshUI();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doorHistory = new DoorHistoryLocalUtil(this);
        simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        simpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
        setContentView(R.layout.page_rf_induction);
        // The handle must be read before refreshDevInfo, which looks the device up by it.
        getExtraData();
        initSound();
        // If the device is not found or no body-detection data was ever read, a toast is shown and
        // the activity finishes.
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            refreshUI();
        }
        if (TextUtils.isEmpty(mGroupTitle))
            setTitleVisibility(false);
        else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
    }

    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundUtls.release();
    }

    /**
     * Only the old history path persists here: at most DOORLOCAL_INFO_NUM entries from the head of
     * datalist, plus lastTime, and only when datalist is not empty.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsSupportNewHistory) {
            if (null != doorHistory && !datalist.isEmpty() && obj != null) {
                if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                    doorHistory.saveNewHistoryToJSON(obj.sn,
                                                     datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                } else {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
                }
                doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
                Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
            }
        }
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    /**
     * refreshDevInfo runs first, so after a stop a new helper already exists when the branch is
     * chosen; if helper creation failed the old query command is sent instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshDevInfo()) {
            if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
                refreshNewHistoryListItemData();
            } else {
                sendHistoryCmd();//旧history数据拉取命令
            }
            isEventRefresh = true;
            refreshUI();

            // Status is checked with event 0 after each successful resume.
            checkStatus(0, handle, devInfo);
        }
    }

    /**
     * The query helper is dropped on stop and isFrist is set again, so refreshDevInfo builds a new
     * helper when the screen resumes.
     */
    @Override
    protected void onStop() {
        // Unsent history counts are cleared and all histories saved before the helper is dropped.
        super.onStop();
        if (sharedHistoryQueryHelper != null) {
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
            isFrist = true;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        lin_mid = (LinearLayout) findViewById(R.id.lin_mid);
        txt_title = (TextView) findViewById(R.id.txt_center_title);
        txt_unit = (TextView) findViewById(R.id.txt_count_unit);
        txt_count = (TextView) findViewById(R.id.txt_count);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        img_battery = (ImageView) findViewById(R.id.img_battery);

        induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);
        induction_switch.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
        induction_switch.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
        induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced),
                                        getString(R.string.rf_ds_switch_unproteced));
        // Each user toggle plays a sound and sends the new guard state; the switch is animated by
        // the view itself, while refreshUI later sets it with immeSwitch from device data.
        induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean status) {
                soundUtls.playSound(1);
                sendSwitchCmd(status);
            }
        });

        horList = (HorizontalListView) findViewById(R.id.horList);
        horAdapter = new HorizontalAdapter(InductionControlActivity.this);
        horList.setAdapter(horAdapter);
        setViewsByScreen();

    }

    /**
     * Only the raw values 103 and 102 show an icon (the ds_power_0 and ds_power_4 drawables);
     * every other value hides it, keeping its space in the layout.
     */
    private void setBattery(int battery) {
        if (battery == 103) {
            img_battery.setImageResource(R.drawable.ds_power_0);
            img_battery.setVisibility(View.VISIBLE);
        } else if (battery == 102) {
            img_battery.setImageResource(R.drawable.ds_power_4);
            img_battery.setVisibility(View.VISIBLE);
        } else {
            img_battery.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when bodyInfo is non-null; because bodyInfo is never cleared, once it has
     * been set a later call returns true whenever the object is found, even if its private data is
     * missing.
     */
    private boolean refreshDevInfo() {
        boolean ret = false;
        // The object is fetched again on every call, so obj, devInfo and bodyInfo always reflect
        // the latest SDK state.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null) {
            if (obj.getObjName() != null)
                setTitle(obj.getObjName());

            if (obj.dev_info != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    Slave slave = (Slave) obj;
                    if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                        // Private data is cast to HmBodyInfo only when the RF device type is the
                        // body-detection type.
                        if (slave.rfdev.dev_type == RFDevStatu.D_T_HM_BODY_DETECT) {
                            bodyInfo = (HmBodyInfo) slave.rfdev.dev_priv_data;
                            if (bodyInfo != null) {
                                mIsSupportNewHistory = bodyInfo.is_support_new_history;
                                System.out.println("--hhh-mIsSupportNewHistory: " + mIsSupportNewHistory);
                                // Converting the history format and starting the full query happen
                                // while isFrist is true: once after creation and again after a stop.
                                if (isFrist && mIsSupportNewHistory) {
                                    isFrist = false;
                                    //进行历史数据格式变换
                                    HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
                                    //开始查询设备所有历史数据
                                    try {
                                        // If construction throws, the helper stays null and the
                                        // screen falls back to the old query command and old list
                                        // handling in onResume and the callbacks.
                                        sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(),
                                                                                              handle, isPhoneUser);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        sharedHistoryQueryHelper = null;
                                    }
                                    if (sharedHistoryQueryHelper != null) {
                                        sharedHistoryQueryHelper.startQueryHistory();
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Runs whenever the object is found, even when it is not a body-detection slave.
            checkStatus(0, handle, devInfo);
            ret = (bodyInfo != null);
        }
        return ret;
    }

    /**
     * Sizes are derived from screen width in pixels; for a 1080 px width the middle panel is 648 x
     * 648, the count text 154 px for en/es and 216 px otherwise, the title 54 px and the unit 49
     * px, each converted to dip for setTextSize.
     */
    private void setViewsByScreen() {

        screenWidth = MyUtils.getGuideScreenWidth();

        int midSize = (int) (screenWidth * 0.6f);
        setLayoutParams(midSize, midSize, lin_mid);

        int countSize;
        if (language.equals("en") || language.equals("es"))
            countSize = screenWidth / 7;
        else
            countSize = screenWidth / 5;
        txt_count.setTextSize(MyUtils.px2dip(this, countSize));

        int titleSize = screenWidth / 20;
        txt_title.setTextSize(MyUtils.px2dip(this, titleSize));

        int unitTextSize = screenWidth / 22;
        txt_unit.setTextSize(MyUtils.px2dip(this, unitTextSize));
    }

    /**
     * Copies the helper's histories into mHistoryList, rebuilds mData from them, then scrolls and
     * notifies the adapter.
     */
    private void refreshNewHistoryListItemData() {
        mHistoryList.clear();
        if (sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(sharedHistoryQueryHelper.getAllHistories());
        }
        setNewTimes();
        horList.scrollTo(horList.getNextX());
        horAdapter.notifyDataSetChanged();
    }

    private void setSwitch(boolean is_guard) {
        induction_switch.animSwitch(is_guard);
    }


    /**
     * Renders mData as a horizontal strip; item ids are all 0, so the list relies on position
     * only.
     */
    public class HorizontalAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public HorizontalAdapter(Context con) {
            context = con;
            mInflater = LayoutInflater.from(con);
        }


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.liststyle_rf_induction, null);
                holder.img_hline = (ImageView) convertView.findViewById(R.id.img_line_top);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.img_vline = (ImageView) convertView.findViewById(R.id.img_vline);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows without a "time" value keep whatever text a recycled view already had.
            if (mData.get(position).get("time") != null)
                holder.txt_time.setText((String) mData.get(position).get("time"));

            // The last row hides its vertical connector line so the timeline ends cleanly.
            if (position == mData.size() - 1) {
                holder.img_vline.setVisibility(View.INVISIBLE);
            } else {
                holder.img_vline.setVisibility(View.VISIBLE);
            }
            // Header rows, marked by the "date" key, get the white horizontal line.
            if (mData.get(position).get("date") != null) {
                //如果是Map为date的就表示是日期
                holder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
            } else {
                holder.img_hline.setImageResource(R.drawable.induction_time_horline);
            }

            return convertView;
        }

    }

    public final class ViewHolder {
        TextView txt_time;
        ImageView img_hline;
        ImageView img_vline;
    }

    /**
     * Caps the display at three digits: 1500 shows "999", 999 shows "999", 42 shows "42".
     */
    private void setCount(int num) {
        if (num >= 1000)
            txt_count.setText("999");
        else
            txt_count.setText("" + num);
    }

    /**
     * Grouping state carried between setDataToMapList calls; callers reset all three before
     * rebuilding mData so the first entry always gets a header.
     */
    String day = "";
    String day_bak = "";
    String time = "";

    /**
     * Timestamps are in seconds, and the multiplication uses 1000L so the millisecond value is
     * computed as a long instead of overflowing int.
     */
    private void setDataToMapList(int timestamp) {
        tDate.setTime(timestamp * 1000L);
        day = simpleDateFormat.format(tDate);
        time = simpleTimeFormat.format(tDate);
        System.out.println("--hhhh-day； " + day + "，time： " + time);
        // A header row is added only when the day differs from the previous entry's day: entries
        // at 08:05 and 09:10 on one day and 07:00 on the next give header, 08:05, 09:10, header,
        // 07:00; if entries are not grouped by day, a day can get several headers.
        if (day_bak.equals("")) {
            day_bak = day;
            Map<String, Object> map_date = new HashMap<String, Object>();
            map_date.put("time", day);
            map_date.put("date", true);
            mData.add(map_date);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("time", time);
            mData.add(map);
        } else {
            if (day_bak.equals(day)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("time", time);
                mData.add(map);
            } else {
                Map<String, Object> map_date = new HashMap<String, Object>();
                map_date.put("time", day);
                map_date.put("date", true);
                mData.add(map_date);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("time", time);
                mData.add(map);
                day_bak = day;
            }
        }
    }

    /**
     * Rebuilds mData from mHistoryList and widens the list to 80 dp per row, so 5 rows make it 400
     * dp wide.
     */
    private void setNewTimes() {
        if (mHistoryList != null) {
            day = "";
            day_bak = "";
            time = "";
            mData.clear();
            for (RfCommHistoryItem timeitem : mHistoryList) {
                if (timeitem.timestamp != 0 && timeitem != null) {
                    setDataToMapList(timeitem.timestamp);
                }
            }

            setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
        }
    }

    /**
     * getHistoryData refreshes datalist and clears mData before the rows are rebuilt in datalist
     * order.
     */
    private void setOldTimes() {
        getHistoryData(bodyInfo.his);
        if (datalist != null) {
            day = "";
            day_bak = "";
            time = "";
            for (int i = 0; i < datalist.size(); i++) {
                RFDoorHistoryInfo timeitem = datalist.get(i);
                if (timeitem != null && timeitem.time_stamp != 0) {
                    setDataToMapList(timeitem.time_stamp);
                }
            }

            setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
        }
    }

    /**
     * Assumes every view already has layout params, which holds for views inflated from the
     * layout.
     */
    private void setLayoutParams(int w, int h, View... v) {
        for (View tv : v) {
            ViewGroup.LayoutParams tLayoutParams = tv.getLayoutParams();
            tLayoutParams.height = h;
            tLayoutParams.width = w;
            tv.setLayoutParams(tLayoutParams);
        }
    }

    /**
     * Keeps only valid entries from the device, sorts them, saves up to DOORLOCAL_INFO_NUM of them
     * and the first entry's timestamp as the last query time, and then appends stored entries.
     */
    private void getHistoryData(RFDoorHistoryInfo[] entries) {
        if (bodyInfo != null) {
            if (obj == null)
                return;
            if (datalist != null) {
                datalist.clear();
            } else {
                datalist = new ArrayList<RFDoorHistoryInfo>();
            }
            mData.clear();
            if (entries != null) {
                for (RFDoorHistoryInfo aData : entries) {
                    if (aData.is_valid) {
                        datalist.add(aData);
                    }
                }
            }
            if (datalist.size() > 0) {
                Collections.sort(datalist);
                if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                    doorHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                } else {
                    doorHistory.saveHistoryToJSON(obj.sn, datalist);
                }
                Log.Activity.e("DoorLockRecordActivity datalist.size = " + datalist.size());
                if (null != doorHistory) {
                    doorHistory.saveLastTimeToJSON(obj.sn, datalist.get(0).time_stamp);
                }
            }
            // 从本地获取历史查询数据
            locallist = doorHistory.getHistoryJsonData(obj.sn);
            // Stored entries are appended while their timestamps are absent from datalist; the
            // loop stops entirely at the first stored entry whose timestamp is already present, so
            // later stored entries are not added.
            for (RFDoorHistoryInfo info : locallist) {
                boolean isInData = true;
                boolean needBreak = false;
                for (int j = 0; j < datalist.size(); j++) {
                    if (info.time_stamp == datalist.get(j).time_stamp) {
                        needBreak = true;
                        isInData = false;
                        break;
                    } else {
                        isInData = true;
                    }
                }
                if (needBreak) {
                    break;
                }
                if (isInData) {
                    datalist.add(info);
                }
            }
        }
    }

    /**
     * Starts a fresh datalist and asks the device for history from the stored last time; the
     * returned code is only logged, and the results arrive later through bodyInfo.his.
     */
    private void sendHistoryCmd() {
        doorHistory = new DoorHistoryLocalUtil(this);
        datalist = new ArrayList<RFDoorHistoryInfo>();
        if (null != doorHistory && obj != null) {
            lastTime = doorHistory.getDoorLastTime(obj.sn);
        }
        Log.Activity.e("--DoorHistoryLocalUtil obj = " + lastTime);
        int code = CLib.ClRFDevQueryHistory(handle, lastTime);
        System.out.println("---cmd ClRFDevQueryHistory: " + code + ", lastTime: " + lastTime);

    }

    /**
     * Relies on bodyInfo being set, as it is whenever refreshDevInfo has returned true.
     */
    private void refreshUI() {
        if (isEventRefresh) {
            setCount(bodyInfo.detectd_num);
            induction_switch.immeSwitch(bodyInfo.is_guard);
            setBattery(bodyInfo.battary);
            setHistorys();
        }
    }

    /**
     * Rebuilds rows by whichever history path the device supports, then scrolls and notifies the
     * adapter.
     */
    private void setHistorys() {
        if (mIsSupportNewHistory) {
            setNewTimes();
        } else {
            setOldTimes();
        }
        horList.scrollTo(horList.getNextX());
        horAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the guard state to this device, or to every handle in the group when group handles are
     * present.
     */
    private void sendSwitchCmd(boolean isOpen) {
        int buz = isOpen ? 1 : 0;
        System.out.println("---cmd action: " + buz);
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 1, (byte) buz);
        } else {
            for (int tHandle : mGroupHandles) {
                CLib.ClRFDevComCtrl(tHandle, (byte) 0, (byte) 0, (byte) 1, (byte) buz);
            }
        }
        // Blocks event refreshes for 10 seconds so device updates do not undo the switch animation
        // before the command takes effect.
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 10000);
        isEventRefresh = false;//屏蔽返回时事件刷新
    }
}
