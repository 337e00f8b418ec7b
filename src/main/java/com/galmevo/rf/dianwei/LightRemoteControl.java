/*
 * Lists the lamps an RF gateway has paired with one remote control and lets the user drive them as
 * key groups A to D, all groups at once, or one lamp at a time. refreshListData loads the gateway
 * by handle and turns its matching slaves into ListData rows. While doing so it ORs each lamp's
 * type into a per-key page-style mask, which the group buttons later turn into a page type for
 * UIHelper.showRFLightPage. ExpandAdapter shows every row under a single placeholder group, and
 * ChildViewHolder sizes each row from the item height and wires its swipe actions. A Handler polls
 * the slaves visible after scrolling every five seconds, while localPower, isPowerClicked and
 * needNotRefreshSns decide whether a rebuilt row shows the power just sent or the power the device
 * reported.
 */
package com.galmevo.rf.dianwei;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Needs the extras handle and remote_control_id to work. Both stay 0 when the extras are absent,
 * and with either at 0 CallbackHandler ignores every event.
 */
public class LightRemoteControl extends BaseActivity {

    /**
     * Only gates debug and error log lines. Control flow is the same either way.
     */
    private static boolean DEBUG = true;

    /**
     * Key indexes of the remote. They index rmtCtrlInfo.key, are passed to setEachPage, and are
     * sent to CLib as rmt_key_id.
     */
    public static final byte SF_REMOTE_GRO_A = 0;
    public static final byte SF_REMOTE_GRO_B = 1;
    public static final byte SF_REMOTE_GRO_C = 2;
    public static final byte SF_REMOTE_GRO_D = 3;
    /**
     * Group id for all keys at once. It is only passed as a group or rmt_key_id and is never used
     * as an index into rmtCtrlInfo.key.
     */
    public static final byte SF_REMOTE_GRO_ALL = (byte)7;

    /**
     * Reloaded on every refreshListData from handle. A missing or non-RF gateway closes the
     * activity.
     */
    private DevInfo gwDev;
    private int handle;
    /**
     * Compared with RFRmtCtrlInfo.r_id to find this remote, and with each lamp's r_info remote_id
     * to decide whether that lamp belongs in the list.
     */
    private int rmtCtrlId;

    private SwipeListView panelList;
    private ExpandAdapter listAdapter;
    /**
     * Keyed by slave handle. A value of 1 means the row keeps the power state the slave itself
     * reports instead of being overwritten by localPower. onItemClick and a successful
     * onPowerClick set it, and the panel power button clears it.
     */
    private SparseIntArray needNotRefreshSns = new SparseIntArray();
    /**
     * Holds at most one placeholder entry. childData.get(0) is the only row list, and
     * ExpandAdapter and ChildViewHolder index both lists with the same group position.
     */
    private List<String> groupData = new ArrayList<String>();
    private List<List<ListData>> childData = new ArrayList<List<ListData>>();

    /**
     * Chosen in initPanelConfirmBtn by r_id. The group button handler reads key[].lamp_type and
     * lamp_type from it.
     */
    private RFRmtCtrlInfo rmtCtrlInfo;

    private ImageView vCtrlALL;
    private ImageView vCtrlA;
    private ImageView vCtrlB;
    private ImageView vCtrlC;
    private ImageView vCtrlD;
    /**
     * Bit masks built by setPageStyle, one per key. Each is reset by clearPageStyle on every list
     * rebuild and read when the matching group button is tapped.
     */
    private int aPageStyle, bPageStyle, cPageStyle, dPageStyle;

    private ImageView vCtrlPower;
    // 本地记录的电源状态, 仅当isPowerClicked为true时生效.
    private boolean localPower = true;
    // 电源按钮是否被点击过
    private boolean isPowerClicked = false;

    // 按钮不可用或电源关闭时显示的透明度.
    private int alpha = 102;
    // 为true时列表项显示侧滑操作项
    private boolean isReplaceIswujia = true;

    /**
     * Default row height in dp. It is used only when the list_item_height extra is missing.
     */
    private static int LIST_ITEM_DP = 72;
    /**
     * Row height in pixels. Every size in ChildViewHolder.setLayout is a ratio of this value.
     */
    private int listItemHeight;

    private SoundUtls soundUtls;

    /**
     * Pressed overlay, border color and border width for the panel buttons, set by getResourceData
     * before any button is styled.
     */
    private int strokeWidth, lineColor, normalPressedColor;

    // 需要查询的可见设备handle
    private ArrayList<Integer> visibleSlaves = new ArrayList<Integer>();

    /**
     * Runs on the thread that created the activity, so queryRunnable and the UI fields it touches
     * share that thread.
     */
    private Handler queryHandler = new Handler();

    /**
     * Every 5000 ms, sends one CLib.ClRFGWDevWorkQuery for all visible handles and schedules
     * itself again. When visibleSlaves is empty it does not reschedule, and polling stays stopped
     * until startQuery runs again.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (visibleSlaves.size() > 0) {
                int[] handles = new int[visibleSlaves.size()];
                for (int i = 0; i < visibleSlaves.size(); i++) {
                    handles[i] = visibleSlaves.get(i);
                }
                // Clearing the flag makes the next rebuild show the power each slave reports
                // rather than the locally toggled value.
                isPowerClicked = false;
                CLib.ClRFGWDevWorkQuery(handle, handles);
                queryHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Removing any pending post first keeps at most one queryRunnable queued. The first query
     * happens 5 s after start, not immediately.
     */
    private void startQuery() {
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, 5000);
    }

    /**
     * Called from onPause so no queries are sent while the page is hidden.
     */
    private void stopQuery() {
        queryHandler.removeCallbacks(queryRunnable);
    }

    /**
     * Must run before a rebuild. The masks are only ever ORed, so without a reset, bits from lamps
     * that have left would remain.
     */
    private void clearPageStyle() {
        aPageStyle = 0;
        bPageStyle = 0;
        cPageStyle = 0;
        dPageStyle = 0;
    }

    /**
     * Union of the four key masks, used by the ALL button. For example, A holding a type-2 lamp
     * (2) and B a type-5 lamp (16) gives 18.
     */
    private int getAllPageStyle() {
        return aPageStyle | bPageStyle | cPageStyle | dPageStyle;
    }

    /**
     * ORs into the mask of one key. SF_REMOTE_GRO_ALL or any other id matches no case and is
     * dropped.
     */
    private void setEachPage(int pageStyle, byte rmt_key_id) {
        switch (rmt_key_id) {
            case SF_REMOTE_GRO_A:
                aPageStyle |= pageStyle;
                break;
            case SF_REMOTE_GRO_B:
                bPageStyle |= pageStyle;
                break;
            case SF_REMOTE_GRO_C:
                cPageStyle |= pageStyle;
                break;
            case SF_REMOTE_GRO_D:
                dPageStyle |= pageStyle;
                break;
            default:
                break;
        }
    }

    /**
     * Maps a lamp type to style bits and ORs them into the key's mask. Types 1 and 3 give 3, type
     * 4 gives 12, and type 7 gives 33. An unknown type gives 0 and leaves the mask unchanged.
     */
    private void setPageStyle(int lamptype, byte rmt_key_id) {
        int pageStyle = 0;
        switch (lamptype) {
            case 1:
            case 3:
                pageStyle = 3;
                break;
            case 2:
                pageStyle = 2;
                break;
            case 4:
                pageStyle = 12;
                break;
            case 5:
                pageStyle = 16;
                break;
            case 6:
                pageStyle = 32;
                break;
            case 7:
                pageStyle = 33;
                break;
            case 8:
                pageStyle = 1;
                break;
            case 9:
                pageStyle = 64;
                break;
            default:
                break;
        }
        setEachPage(pageStyle, rmt_key_id);
    }

    /**
     * Gives a panel button a DottedLineDrawable background with the configured stroke, color and
     * pressed color. The four flags choose which edges get a line, following each button's row in
     * the panel as the call sites note.
     */
    private void initPanelBackgroud(View v, boolean top, boolean left, boolean right, boolean bottom) {
        DottedLineDrawable drawable = new DottedLineDrawable(this);
        drawable.setDottedLineEnable(false);
        drawable.setStatePressed(true, normalPressedColor);
        drawable.setDrawDottedLine(top, left, right, bottom);
        drawable.setStrokeWidth(strokeWidth);
        drawable.setLineColor(lineColor);
        drawable.setTargetViewDrawable(v);
        // Made clickable so the pressed state of the drawable can show.
        v.setClickable(true);
    }

    /**
     * Reads the remotes stored in the gateway's RFDevGwInfo and picks the one whose r_id equals
     * rmtCtrlId. Each key with real_count 0 is disabled and dimmed. If no remote matches, the
     * activity finishes. If the gateway info is missing, nothing changes.
     */
    private void initPanelConfirmBtn() {
        if (gwDev != null && gwDev.com_udp_info != null && gwDev.com_udp_info.device_info != null
                && gwDev.com_udp_info.device_info instanceof RFDevGwInfo) {
            RFDevGwInfo info = (RFDevGwInfo) gwDev.com_udp_info.device_info;
            if (info.rmtCtrlInfos != null) {
                // The first match wins. A duplicate r_id later in the array is never looked at.
                for (RFRmtCtrlInfo item : info.rmtCtrlInfos) {
                    if (item.r_id == rmtCtrlId) {
                        rmtCtrlInfo = item;
                        break;
                    }
                }

                if (rmtCtrlInfo != null) {
                    // 根据实际情况设置透明度, 从而判断能不能按
                    if (rmtCtrlInfo.key[SF_REMOTE_GRO_A].real_count == 0) {
                        vCtrlA.setEnabled(false);
                        vCtrlA.setAlpha(alpha);
                    }
                    if (rmtCtrlInfo.key[SF_REMOTE_GRO_B].real_count == 0) {
                        vCtrlB.setEnabled(false);
                        vCtrlB.setAlpha(alpha);
                    }
                    if (rmtCtrlInfo.key[SF_REMOTE_GRO_C].real_count == 0) {
                        vCtrlC.setEnabled(false);
                        vCtrlC.setAlpha(alpha);
                    }
                    if (rmtCtrlInfo.key[SF_REMOTE_GRO_D].real_count == 0) {
                        vCtrlD.setEnabled(false);
                        vCtrlD.setAlpha(alpha);
                    }
                } else {
                    finish();
                    Log.Activity.e("can not find remote ctrl, rmt_id=" + rmtCtrlId);
                }
            }
        }
    }

    /**
     * Returns false only when no RFLightDev type class is registered. Otherwise it returns true,
     * and a slave whose type does not match only produces a debug log.
     */
    private boolean isSupportSlave(@NonNull Slave slave) {
        boolean bRet = true;
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (devTypeClass == null) {
            return false;
        }

        if (!devTypeClass.isMyDev(slave.dev_type, slave.ext_type)) {
            if (DEBUG) Log.Activity.d("one not support slave, slave sn=" + slave.sn);
        }

        return bRet;
    }

    // 根据子设备状态列表生成数据列表
    private ListData buildListData(@NonNull Slave slave) {
        if (slave.status != 2) {
            // 不是正常状态的子设备不显示
            return null;
        }

        if (slave.rfdev.dev_priv_data == null || !(slave.rfdev.dev_priv_data instanceof RFLightState)) {
            if (DEBUG) Log.Activity.e("Slave rfdev.dev_priv_data is null!");
            return null;
        }
        RFLightState lightState = (RFLightState) slave.rfdev.dev_priv_data;
        if (lightState.r_info == null) {
            if (DEBUG) Log.Activity.e("Slave RFLightState r_info is null");
            return null;
        }

        // Only the first r_info entry whose remote_id matches is used. A non-matching entry is
        // logged and the search goes on.
        for (int i = 0; i < lightState.r_info.length; i++) {
            if (lightState.r_info[i].remote_id == rmtCtrlId) {
                // 存取电源状态
                if (needNotRefreshSns.get(slave.handle, 0) == 0 && isPowerClicked) {
                    lightState.power = localPower;
                }

                // 更新控制面板界面的背景图片
                setPageStyle(lightState.lamp_type, lightState.r_info[i].getABCDKeyId());

                return new ListData(slave, lightState, lightState.r_info[i].getABCDKeyId());
            } else {
                if (DEBUG)
                    Log.Activity.e("remote_id is not correct,sn=" + slave.sn + ",rmt_id=" + lightState.r_info[i].remote_id);
            }
        }

        return null;
    }

    // 刷新子设备列表数据
    private void refreshListData() {
        // 更新整个设备列表
        gwDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // MyUtils.getDevByHandle is given isPhoneUser along with the handle. A missing or non-RF
        // gateway closes the page without changing the lists.
        if (gwDev == null || !gwDev.isRFGwDev()) {
            if (DEBUG) Log.Activity.e("error param or devinfo is null, handle=" + handle);
            finish();
            return;
        }

        // 清除界面状态
        groupData.clear();
        childData.clear();
        clearPageStyle();

        // The lists are already cleared at this point, so a gateway with no slaves leaves an empty
        // list without the toast below.
        if (gwDev.num_slave <= 0) {
            Log.Activity.e("gateway has no slave!");
            return;
        }

        // 先把支持的slave都筛选出来
        ArrayList<Slave> slaveList = new ArrayList<Slave>(gwDev.num_slave);
        // Scans objs from idx_slave up to num_slave. Only entries that are Slave instances are
        // considered.
        for (int i = gwDev.idx_slave; i < gwDev.num_slave; i++) {
            if (gwDev.objs[i] instanceof Slave) {
                Slave slave = (Slave)gwDev.objs[i];
                if (!isSupportSlave(slave)) {
                    continue;
                }
                slaveList.add(slave);
            }
        }

        // 根据筛选出来的slave创建ListData
        if (slaveList.size() > 0) {
            ArrayList<ListData> childList = new ArrayList<ListData>(slaveList.size());
            for (Slave slave : slaveList) {
                // 子ListData创建
                ListData data = buildListData(slave);
                if (data == null) {
                    continue;
                }
                childList.add(data);
            }
            groupData.add("NonNull");
            childData.add(childList);
        }

        // No listable lamp for this remote is treated as terminal: the page shows a toast and
        // closes.
        if (childData.size() == 0 || childData.get(0).size() == 0) {
            AlertToast.showAlertCenter(this, getString(R.string.rf_rmt_nolight));
            finish();
            return;
        }
    }

    /**
     * Rebuilds the data and expands every group so the rows are visible, then notifies the
     * adapter. It relies on listAdapter and panelList having been created in initSubView.
     */
    private void showAllDev() {
        refreshListData();
        for (int i = 0, size = listAdapter.getGroupCount(); i < size; i++) {
            panelList.expandGroup(i);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles localPower and sends the new power state to every key of this remote.
     * refreshPowerStatus runs first, so the list is rebuilt with the new value before the command
     * is sent. The return code is only logged.
     */
    private void sendCmd(byte rmt_key_id) {
        // A fresh state object carries only power and ctrl_mode. The 3 passed to the constructor
        // is kept as given.
        RFLightState lightState = new RFLightState(3);
        localPower = !localPower;
        lightState.power = localPower;
        lightState.ctrl_mode = 13;
        refreshPowerStatus();
        int ret = CLib.ClRFLampRmtCtrl(handle, rmtCtrlId, rmt_key_id, lightState);
        Log.Activity.d("all ctrl ret=" + ret);
    }

    private void setTitleStr() {
        // A remote name saved locally under "rf_rmt_id_" plus the id takes priority. An empty
        // stored value falls back to the generic remote control title.
        String title = LocalInfoStoreUtils.getInstance(this).restoreString(
                "rf_rmt_id_" + String.valueOf(rmtCtrlId), "");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.remote_control);
        }
        setTitle(title);
    }

    // 刷新电源状态
    private void refreshPowerStatus() {
        // The power icon is fully opaque when on and uses the dimmed alpha (102 of 255) when off.
        // Then the rows are rebuilt so they reflect localPower.
        if (localPower) {
            vCtrlPower.setAlpha(255);
        } else {
            vCtrlPower.setAlpha(alpha);
        }
        showAllDev();
    }

    @Override
    protected void CallbackHandler(int type, int handle, int result) {
        super.CallbackHandler(type, handle, result);
        // Events arriving before valid extras are loaded, or after they were found missing, are
        // ignored.
        if (this.handle == 0 || rmtCtrlId == 0) {
            return;
        }

        switch (type) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // Each of these session events rebuilds the list from the gateway and then hands
                // the gateway to checkStatus.
                showAllDev();
                checkStatus(type, handle, gwDev);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        vCtrlA = (ImageView) findViewById(R.id.lede_rmt_ctrl_a);
        vCtrlB = (ImageView) findViewById(R.id.lede_rmt_ctrl_b);
        vCtrlC = (ImageView) findViewById(R.id.lede_rmt_ctrl_c);
        vCtrlD = (ImageView) findViewById(R.id.lede_rmt_ctrl_d);
        vCtrlALL = (ImageView) findViewById(R.id.lede_rmt_ctrl_all);
        vCtrlPower = (ImageView) findViewById(R.id.lede_rmt_ctrl_power);
        panelList = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);

        // 正方形灯组 -- 最上一排
        initPanelBackgroud(vCtrlA, false, true, true, true);
        initPanelBackgroud(vCtrlB, false, true, true, true);
        initPanelBackgroud(vCtrlALL, false, true, false, true);

        // 正方形灯组 -- 最下一排
        initPanelBackgroud(vCtrlC, false, false, true, true);
        initPanelBackgroud(vCtrlD, false, false, true, true);

        // 最后一个特殊处理
        initPanelBackgroud(vCtrlPower, false, false, false, true);

        setSubViewOnClickListener(vCtrlA);
        setSubViewOnClickListener(vCtrlB);
        setSubViewOnClickListener(vCtrlC);
        setSubViewOnClickListener(vCtrlD);
        setSubViewOnClickListener(vCtrlALL);
        setSubViewOnClickListener(vCtrlPower);

        // The adapter reads childData and groupData directly, so showAllDev has to notify it after
        // each rebuild.
        listAdapter = new ExpandAdapter();
        panelList.setAdapter(listAdapter);
        panelList.setUnScrollPos(Integer.MAX_VALUE);

        // 根据遥控器按键信息设置按钮是否可用
        initPanelConfirmBtn();

        panelList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 记录滚动的位置
            private int firstVisibleItem = 0;
            private int visibleItemCount = 0;
            private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            // Turns the visible window of the flattened list into child indexes. Position 0 is the
            // group header. When the header is on screen (first is 0) the count drops by one;
            // otherwise the first child index is first minus 1. For example, first 0 and count 5
            // give children 0 to 3, and first 3 and count 5 give children 2 to 6.
            private void storeHandles() {
                int first = firstVisibleItem;
                int cnt = visibleItemCount;

                visibleSlaves.clear();
                // With one or no visible item, visibleSlaves stays empty, and queryRunnable stops
                // rescheduling on its next run.
                if (cnt > 1) {
                    if (first > 0) {
                        first -= 1;
                    } else {
                        cnt -= 1;
                    }

                    if (childData.size() > 0) {
                        List<ListData> childList = childData.get(0);
                        for(int i = first, size = first + cnt; i < size; i++) {
                            Slave slave = childList.get(i).slave;
                            if (slave != null) {
                                visibleSlaves.add(slave.handle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    storeHandles();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    storeHandles();
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // An empty list is reported as offline, and no command or page is started.
        if (groupData.size() == 0) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }

        byte group = 0x00;
        // Defaults used if a branch does not overwrite them. An unknown view id returns before
        // they matter.
        int pageType = 2;
        int pageStyle = 0;
        int res = v.getId();
        String title = getTitleString();

        if (res == R.id.lede_rmt_ctrl_a) {
            group = SF_REMOTE_GRO_A;
            pageType = rmtCtrlInfo.key[SF_REMOTE_GRO_A].lamp_type;
            pageStyle = aPageStyle;
            title += "-A";
        } else if (res == R.id.lede_rmt_ctrl_b) {
            group = SF_REMOTE_GRO_B;
            pageType = rmtCtrlInfo.key[SF_REMOTE_GRO_B].lamp_type;
            pageStyle = bPageStyle;
            title += "-B";
        } else if (res == R.id.lede_rmt_ctrl_c) {
            group = SF_REMOTE_GRO_C;
            pageType = rmtCtrlInfo.key[SF_REMOTE_GRO_C].lamp_type;
            pageStyle = cPageStyle;
            title += "-C";
        } else if (res == R.id.lede_rmt_ctrl_d) {
            group = SF_REMOTE_GRO_D;
            pageType = rmtCtrlInfo.key[SF_REMOTE_GRO_D].lamp_type;
            pageStyle = dPageStyle;
            title += "-D";
        } else if (res == R.id.lede_rmt_ctrl_all) {
            group = SF_REMOTE_GRO_ALL;
            pageType = rmtCtrlInfo.lamp_type;
            pageStyle = getAllPageStyle();
            title += "-" + getString(R.string.rf_light_all);
        } else if (res == R.id.lede_rmt_ctrl_power) {
            // 只有点电源按钮才进入sendCmd函数, 其它按钮进入showRFLightPage
            soundUtls.playSound(1);
            // change the power bt
            isPowerClicked = true;
            needNotRefreshSns.clear();
            sendCmd(SF_REMOTE_GRO_ALL);
            return;
        } else {
            return;
        }

        // 根据页面样式决定显示的页面类型
        if ((pageStyle & 1) == 1 || pageStyle == 16 || pageStyle == 8 || pageStyle == 64) {
            if (pageStyle == 16) {
                pageType = 5;
            } else if (pageStyle == 8) {
                pageType = 6;
            } else if (pageStyle == 33) {
                pageType = 7;
            } else if (pageStyle == 64) {
                pageType = 9;
            } else {
                pageType = 3;
            }
        } else {
            pageType = 2;
        }

        UIHelper.showRFLightPage(this, handle, rmtCtrlId, group, pageType, title, pageStyle);
    }

    /**
     * Opens an edit dialog prefilled with the slave's current name, limited by the library's
     * maximum user name length when that limit is available. On OK a non-empty name is passed to
     * RFDevGwInfo.RFGWDevModeName.
     */
    protected void modName(final ListData listData) {
        int color = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(LightRemoteControl.this);
        dialog.setEditText(listData.slave.getObjName());
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(color);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getTypeString();
                if (name != null && name.length() > 0) {
                    RFDevGwInfo.RFGWDevModeName(listData.slave, name);
                    dialog.dismiss();
                } else {
                    AlertToast.showAlert(LightRemoteControl.this, getString(R.string.slave_input_name));
                    return;
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a strip menu titled with the slave's serial number. Its single rename entry leads to
     * modName.
     */
    private void onClickEditImg(final ListData listData) {
        StripDialog stripDialog = new StripDialog(LightRemoteControl.this);
        stripDialog.setStripTitle(String.valueOf(listData.slave.sn));
        String[] items = new String[]{getString(R.string.v3_list_long_rename2)};
        int[] colors = new int[]{getResources().getColor(R.color.strip_text)};
        stripDialog.setItems(items, colors);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String text, int position) {
                dialog.dismiss();
                // Matches the chosen item by its text, so the label here must match the string put
                // into items above.
                if (text.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(listData);
                }
            }
        });
        stripDialog.show();
    }

    /**
     * @ClassName: ChildViewHolder
     * @Description: dev_list_item.xml 对应的ViewHolder类
     *
     */
    private class ChildViewHolder {
        /**
         * Views of one dev_list_item row, looked up once in initHolderView and reused when the
         * adapter recycles the row.
         */
        public View bar, divider, bottomDivider;
        public TextView title;

        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;

        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;

        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;

        public ImageButton btn_long_click;
        public Button btn_long_click_area;
        public BaseButton image;
        public ImageView upgradeTab, upgradeClicker;
        public TextView txt_desp_line2, txt_desp_line3;

        /**
         * Position of the row now bound, set by setData. getListData, getListPos and isBottomItem
         * read these indexes, so setData has to run before those methods.
         */
        private int groupIndex, childIndex;
        private float itemHeight;

        /**
         * Each ratio is multiplied by itemHeight in setLayout. For example, a 216 px row gives a
         * 140 px icon with 36 px side margins.
         */
        private final static float TOP_PADDING_RATE = 0.25f;
        private final static float BOTTOM_PADDING_RATE = 0.25f;
        private final static float IMG_LEFT_MARGIN_RATE = 0.167f;
        private final static float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private final static float TITLE_TEXT_RATE = 0.233f;
        private final static float DESC_TEXT_RATE = 0.183f;
        private final static float IMG_RATE = 0.65f;
        private final static float TAB_IMG_HW_RATE = 0.68f;
        private final static float TAB_IMG_HEIGHT_RATE = 0.2f;

        private final static float DEL_WIDTH_RATE = 1.2f;
        private final static float SLIDE_TEXT_SIZE = 0.14f;
        private final static float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        private final static float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private final static float SLIDE_IMG_WIDTH_RATE = 0.5f;

        private final static float BUTTON_RATE = 0.4f;
        private final static float BUTTON_ARROW_RATE = 0.25f;
        private final static float BUTTON_ARROW_AREA_RATE = 0.575f;
        private final static float BUTTON_RIGHT_MARGIN_RATE = 0.167f;

        /**
         * True only for the last child of the last group. Only that row turns on its bottom
         * divider.
         */
        public boolean isBottomItem() {
            return groupIndex == groupData.size() - 1 && childIndex == childData.get(groupIndex).size() - 1;
        }

        private ListData getListData() {
            return childData.get(groupIndex).get(childIndex);
        }

        /**
         * Only closes the swipe menu. Slide actions mapped here do nothing else.
         */
        private void setDelCallback(View rightImgContainer1, ListData listData) {
            rightImgContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                }
            });
        }

        /**
         * Closes the swipe menu first, then toggles that lamp through ListData.onPowerClick.
         */
        private void setPowerback(View button, final ListData listData) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    listData.onPowerClick();
                }
            });
        }

        private void setModPwdCallback(View rightImgContainer1, ListData listData) {
            rightImgContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                }
            });
        }

        private void setEditCallback(View rightImgContainer1, final ListData listData) {
            rightImgContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    onClickEditImg(listData);
                }
            });
        }

        private void setRenameCallback(View rightImgContainer1, final ListData listData) {
            rightImgContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    modName(listData);
                }
            });
        }

        /**
         * Wires a slide container for one action. Action 0 leaves the container's listener as it
         * was, and an action with no case makes the container unclickable.
         */
        private void setSlideCallback(View rightImgContainer1, int action, ListData listData) {
            switch (action) {
                case WuDev.SLIDE_ACTION_POWER:
                    setPowerback(rightImgContainer1, listData);
                    break;
                case WuDev.SLIDE_ACTION_MOD_PWD:
                    setModPwdCallback(rightImgContainer1, listData);
                    break;
                case WuDev.SLIDE_ACTION_DEL:
                    setDelCallback(rightImgContainer1, listData);
                    break;
                case WuDev.SLIDE_ACTION_EDIT:
                    setEditCallback(rightImgContainer1, listData);
                    break;
                case WuDev.SLIDE_ACTION_RENAME:
                    setRenameCallback(rightImgContainer1, listData);
                    break;
                case 0:
                    break;
                default:
                    rightImgContainer1.setClickable(false);
                    break;
            }
        }

        /**
         * Flattened list position of this row, counting one header row per group before it. For
         * example, group 0 and child 2 give 0 + 2 + 1 = 3. SwipeListView.setSlideWidth is keyed by
         * this position.
         */
        private int getListPos() {
            int pos = 0;
            for (int i = 0; i < groupIndex; i++) {
                pos += childData.get(i).size() + 1;
            }
            return pos + childIndex + 1;
        }

        /**
         * Must run once per new row view before any other holder method, because they all use
         * these references.
         */
        public void initHolderView(View rootView) {
            image = (BaseButton) rootView.findViewById(R.id.img_list_defualt);
            title = (TextView) rootView.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) rootView.findViewById(R.id.tab);
            upgradeClicker = (ImageView) rootView.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) rootView.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) rootView.findViewById(R.id.txt_list_defualt_desp3);
            btn_long_click = (ImageButton) rootView.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) rootView.findViewById(R.id.right_arrow_click_area);
            divider = rootView.findViewById(R.id.top_divider);
            bottomDivider = rootView.findViewById(R.id.bottom_divider);

            rightImgContainer1 = (RelativeLayout) rootView.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) rootView.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) rootView.findViewById(R.id.slide_img3_container);

            rightImg1 = (ImageView) rootView.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) rootView.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) rootView.findViewById(R.id.slide_img3);

            rightText1 = (TextView) rootView.findViewById(R.id.slide_text1);
            rightText2 = (TextView) rootView.findViewById(R.id.slide_text2);
            rightText3 = (TextView) rootView.findViewById(R.id.slide_text3);
            bar = rootView.findViewById(R.id.rel_list_defualt);
        }

        // 根据条目的高度调整内部view的间距
        @SuppressWarnings("deprecation")
        public void setLayout(View rootView, boolean line2) {
            // Sizes every part of the row from itemHeight, so the row scales with the
            // list_item_height extra. It also tells the list how far this row may slide open.
            getActivitySize();
            ScreenUtil.initTextSizeTable(LightRemoteControl.this);

            // Read on every bind, so a change to listItemHeight shows up on the next getChildView.
            itemHeight = getItemHeight();

            // 标题文字相对于尺寸的比率在设计稿中为0.29 -> 55:255
            float titleFontHeight = itemHeight * 0.29125f;
            float descFontHeight = itemHeight * 0.22874999f;

            float titleFontSize = ScreenUtil.getTextSp((int)titleFontHeight);
            float descFontSize = ScreenUtil.getTextSp((int)descFontHeight);

            // 设置标题文字位置 相对于父布局的bottom
            float titleTopMargin = itemHeight * 0.19175f;
            float descBottomMargin = itemHeight * 0.20425001f;

            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) rootView.getLayoutParams();
            // A fresh row view has no list layout params yet, so new ones are created. A recycled
            // row only gets its height and width updated.
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
            } else {
                layoutParams.height = (int) itemHeight;
                layoutParams.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            rootView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams barParams = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
            barParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            barParams.width = width;
            bar.setLayoutParams(barParams);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            imgParams.height = (int) (itemHeight * IMG_RATE);
            imgParams.width = imgParams.height;
            imgParams.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            imgParams.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(imgParams);

            divider.setVisibility(View.VISIBLE);

            if (isBottomItem()) {
                bottomDivider.setVisibility(View.VISIBLE);
            }

            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            titleParams.topMargin = (int) titleTopMargin;
            title.setLayoutParams(titleParams);
            title.setTextSize(titleFontSize);

            // 小X倒钩
            RelativeLayout.LayoutParams upgradeParams = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
            // Acts as a first-time guard. Once the width is set to a pixel value it is no longer
            // MATCH_PARENT, so a recycled row is not resized again.
            if (upgradeParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                upgradeParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
                upgradeParams.width = (int) (upgradeParams.height / TAB_IMG_HW_RATE);
                upgradeParams.leftMargin = (int) (upgradeParams.height * 0.2f);
                upgradeParams.bottomMargin = (int) (titleFontHeight * 0.2f);
                upgradeTab.setLayoutParams(upgradeParams);
                upgradeTab.setImageResource(R.drawable.update_tab);
            }

            RelativeLayout.LayoutParams clickerParams = (RelativeLayout.LayoutParams) upgradeClicker
                    .getLayoutParams();
            // The tap area is twice the tab's size. For a 216 px row: height 0.2 × 216 × 2 = 86,
            // width 86 / 0.68 × 2 = 252.
            clickerParams.height = (int) (TAB_IMG_HEIGHT_RATE * itemHeight * 2);
            clickerParams.width = (int) (clickerParams.height / TAB_IMG_HW_RATE * 2);
            clickerParams.leftMargin = (int) (clickerParams.height * 0.2f);
            clickerParams.bottomMargin = (int) (titleFontHeight * 0.2f);
            upgradeClicker.setLayoutParams(clickerParams);

            // 此处改变文字大小
            if (line2) {
                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
                descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descParams.bottomMargin = (int) descBottomMargin;
                txt_desp_line2.setLayoutParams(descParams);
                txt_desp_line2.setTextSize(descFontSize);
            } else {
                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
                descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descParams.bottomMargin = (int) descBottomMargin;
                txt_desp_line3.setLayoutParams(descParams);
                txt_desp_line3.setTextSize(descFontSize);
            }

            // When the flag is false, the slide width is set to 0 and the arrow button is widened
            // to the full row height plus padding on both sides.
            if (!isReplaceIswujia) {
                // 删除侧滑点击事件, 扩大竖向点击事件范围
                int pad = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
                RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                btnParams.height = (int) itemHeight;
                btnParams.width = (int) (itemHeight * BUTTON_RATE) + 2 * pad;
                btn_long_click.setLayoutParams(btnParams);
                btn_long_click.setPadding(pad, 0, pad, 0);
                panelList.setSlideWidth(getListPos(), 0);
            } else {
                // sets the arrow
                RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                btnParams.height = (int) (itemHeight * BUTTON_ARROW_RATE);
                btnParams.width = btnParams.height;
                btnParams.rightMargin = (int) (itemHeight * 0.167f);
                btn_long_click.setLayoutParams(btnParams);

                // arrow area
                RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) btn_long_click_area
                        .getLayoutParams();
                rParams.height = (int) itemHeight;
                rParams.width = (int) (rParams.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(rParams);

                // sets the slide pic
                // 1
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
                // Each slide button is 1.2 row heights wide. The total slide width below must use
                // the same width so the opened menu fits exactly.
                lParams.width = (int) (DEL_WIDTH_RATE * itemHeight);
                rightImgContainer1.setLayoutParams(lParams);

                RelativeLayout.LayoutParams sParams = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
                sParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                sParams.height = sParams.width;
                sParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                sParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(sParams);

                int tSize = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText1.setTextSize(tSize);

                // 2
                lParams = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                lParams.width = (int) (DEL_WIDTH_RATE * itemHeight);
                rightImgContainer2.setLayoutParams(lParams);

                sParams = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
                sParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                sParams.height = sParams.width;
                sParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                sParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(sParams);

                tSize = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(tSize);

                // 3
                lParams = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                lParams.width = (int) (DEL_WIDTH_RATE * itemHeight);
                rightImgContainer3.setLayoutParams(lParams);

                sParams = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
                sParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                sParams.height = sParams.width;
                sParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                sParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(sParams);

                tSize = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(tSize);

                // Slide width is the number of set actions times one button width. For example, a
                // 216 px row with two actions gives 2 × 259 = 518 px.
                BitSet editSet = getListData().editSet;
                if (editSet != null) {
                    panelList.setSlideWidth(getListPos(),
                            editSet.cardinality() * (int) (DEL_WIDTH_RATE * itemHeight));
                } else {
                    panelList.setSlideWidth(getListPos(), 0);
                }
            }
        }

        /**
         * A tap on the row first closes an open swipe menu. Only a tap with no menu open opens the
         * lamp's own page.
         */
        public void setBarClickNormal() {
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (panelList.isSwiped()) {
                        panelList.cancelSwipe();
                    } else {
                        getListData().onItemClick();
                    }
                }
            });
        }

        /**
         * The arrow either closes an open swipe menu or opens the menu of this row.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (panelList.isSwiped()) {
                        panelList.cancelSwipe();
                    } else {
                        panelList.showRight();
                    }
                }
            });
        }

        /**
         * Gathers the set action bits from highest to lowest, so the highest action goes in the
         * rightmost container (3), the next in 2, then 1. All containers are hidden first, so a
         * recycled row shows only the current actions.
         */
        public void setSlideImges(ListData listData) {
            BitSet editSet = listData.editSet;
            int[] sAction = WuDev.getSlideActionsDrawbles();
            int[] drawables = new int[editSet.cardinality()];
            int[] actions = new int[editSet.cardinality()];
            int index = 0;

            // 从最大的动作编号开始倒序收集
            for (int i = WuDev.SLIDE_ACTION_MAX; i >= 0; i--) {
                if (editSet.get(i)) {
                    drawables[index] = sAction[i];
                    actions[index] = i;
                    index++;
                }
            }

            rightImgContainer1.setVisibility(View.GONE);
            rightImgContainer2.setVisibility(View.GONE);
            rightImgContainer3.setVisibility(View.GONE);

            RelativeLayout container = null;
            ImageView sImg = null;
            TextView sText = null;

            // For example, the bits 10 and 5 set in ListData fill container 3 with action 10 and
            // container 2 with action 5.
            for (int i = 0; i < actions.length; i++) {
                if (i == 0) {
                    sImg = rightImg3;
                    sText = rightText3;
                    container = rightImgContainer3;
                } else if (i == 1) {
                    sImg = rightImg2;
                    sText = rightText2;
                    container = rightImgContainer2;
                } else if (i == 2) {
                    sImg = rightImg1;
                    sText = rightText1;
                    container = rightImgContainer1;
                } else {
                    sImg = null;
                    sText = null;
                    container = null;
                }

                // Resets the tint each time because containers are shared by recycled rows. The
                // power and upgrade branches then override the white defaults.
                sImg.setBackgroundColor(getResources().getColor(R.color.transparent));

                sImg.clearColorFilter();
                container.setVisibility(View.VISIBLE);
                sImg.setImageResource(drawables[i]);
                sImg.setColorFilter(Color.WHITE);
                sText.setTextColor(Color.WHITE);

                // 对编辑的底色和图标单独处理
                if (actions[i] == WuDev.SLIDE_ACTION_EDIT) {
                    container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    sText.setText(getString(R.string.common_edit));
                } else if (actions[i] == WuDev.SLIDE_ACTION_POWER) {
                    sText.setTextColor(getResources().getColor(R.color.white));

                    // A status of 0, returned while the lamp is on, shows the power-off color and
                    // label. A status of 1 shows the power-on ones.
                    int powerStatus = listData.getPowerStatus();
                    if (powerStatus == 0) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                        sText.setText(getString(R.string.timer_poweroff));
                    } else if (powerStatus == 1) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        sText.setText(getString(R.string.timer_poweron));
                    } else {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        sText.setText(getString(R.string.timer_power));
                    }
                } else if (actions[i] == 0) {
                    container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    sImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                    sText.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                    sText.setText(getString(R.string.common_upgrade));
                }
                // Wires the click last, after the container's look matches the action.
                setSlideCallback(container, actions[i], listData);
            }
        }

        /**
         * Only records the indexes. It must be called on every bind, before the holder methods
         * that read this row's data.
         */
        public void setData(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
    }

    /**
     * @ClassName: ListData
     * @Description: 列表项数据实体类
     *
     */
    private class ListData {
        /**
         * Row data for one lamp: its slave, its state, the icon and text to show, and the set of
         * swipe actions.
         */
        public Slave slave;
        public int icon;
        public int ic_color;

        public SpannableStringBuilder title;
        public SpannableStringBuilder desc;

        public RFLightState lightState;

        public BitSet editSet;

        /**
         * Builds the row's look from the lamp state. Lamp type 5 gets the switch icon, RGB types
         * get the RGB group icon, and other types get the plain A-D icon, all tinted warm orange.
         * When the state holds no valid data yet, it also asks the gateway for the slave's status.
         */
        public ListData(Slave slv, RFLightState state, byte rmt_key_id) {
            lightState = state;
            slave = slv;
            if (state.lamp_type == 5) {
                this.icon = R.drawable.img_rf_light_sw;
            } else if (state.isRGBType()) {
                // RGB: A b c d D
                this.icon = getRGBIcByKeyId(rmt_key_id);
            } else {
                // ABCD
                this.icon = getIcByKeyId(rmt_key_id);
            }
            this.ic_color = getResources().getColor(R.color.orange_warm);
            this.title = getTitleTxt(slv, state);
            this.desc = getDevDescTextAndColor(state);
            // 设定编辑项
            editSet = new BitSet();
            editSet.set(10);
            editSet.set(5);
            if (lightState.isDataInvalid()) {
                // Only starts a query. The row keeps the invalid state until a later rebuild picks
                // up the reply.
                RFSlaveDev.querySlaveStatus(slv, gwDev.handle, gwDev.sn);
            }
        }

        // ABCD 图标设置
        private int getIcByKeyId(int remote_id) {
            // Maps key ids 0 to 3 to the A-D icons. Any other id keeps the A icon.
            int id = R.drawable.lede_rmt_ctrl_group_a;
            switch (remote_id) {
                case 0:
                    id = R.drawable.lede_rmt_ctrl_group_a;
                    break;
                case 1:
                    id = R.drawable.lede_rmt_ctrl_group_b;
                    break;
                case 2:
                    id = R.drawable.lede_rmt_ctrl_group_c;
                    break;
                case 3:
                    id = R.drawable.lede_rmt_ctrl_group_d;
                    break;
                default:
                    break;
            }
            return id;
        }

        // ABCD 图标设置
        private int getRGBIcByKeyId(int remote_id) {
            // Same mapping as getIcByKeyId but with the RGB icons. Unknown ids keep the RGB A
            // icon.
            int id = R.drawable.lede_rmt_ctrl_group_rgb_a;
            switch (remote_id) {
                case 0:
                    id = R.drawable.lede_rmt_ctrl_group_rgb_a;
                    break;
                case 1:
                    id = R.drawable.lede_rmt_ctrl_group_rgb_b;
                    break;
                case 2:
                    id = R.drawable.lede_rmt_ctrl_group_rgb_c;
                    break;
                case 3:
                    id = R.drawable.lede_rmt_ctrl_group_rgb_d;
                    break;
                default:
                    break;
            }
            return id;
        }

        /**
         * xxx [xxxx] 生成样式串
         */
        private SpannableStringBuilder getTitleTxt(@NonNull Slave slave, @NonNull RFLightState state) {
            // When the slave has no custom name (its object name equals its formatted serial), the
            // title becomes the type name followed by " [last four serial digits]". Otherwise the
            // title is the slave's name.
            SpannableStringBuilder title;
            if (slave.getObjName().equals(MyUtils.FormatSn(slave.sn))) {
                StringBuffer sb = new StringBuffer();
                String name = getTypeName(state);
                int color = getResources().getColor(R.color.gray);

                //设置大小和前景色
                sb.append(name);
                int nStart = sb.length();
                sb.append(" [" + MyUtils.formatSnLast4Show(slave.sn) + "]");
                int nEnd = sb.length();

                // The spans start at nStart + 1, so the space after the name keeps the normal
                // size. Only the bracketed serial is gray and drawn at 10 dp.
                title = new SpannableStringBuilder(sb);
                // 设置前景色
                title.setSpan(new ForegroundColorSpan(color), nStart + 1, nEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置字体大小
                title.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(getBaseContext(), 10)), nStart + 1, nEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                title = new SpannableStringBuilder(slave.name);
            }
            return title;
        }

        /**
         * Lamp type 5 is named as a switch. Every other type is named as an LED.
         */
        private String getTypeName(@NonNull RFLightState state) {
            String typeName = "";
            if (state.lamp_type == 5) {
                typeName = getString(R.string.rfgw_type_dianwei_switch);
            } else {
                typeName = getString(R.string.rfgw_type_led);
            }
            return typeName;
        }

        /**
         * 根据不同的类型设置文字
         */
        private SpannableStringBuilder getDevDescTextAndColor(@NonNull RFLightState state) {
            // The description is the power text from RFLightDev for this state, colored green as a
            // whole.
            SpannableStringBuilder desc;
            String powerStr = getString(RFLightDev.getRFLightPowerStringRes(state));
            int color = getResources().getColor(R.color.green);

            int nStart = 0;
            int nEnd = powerStr.length();
            desc = new SpannableStringBuilder(powerStr);
            // 设置前景色
            desc.setSpan(new ForegroundColorSpan(color), nStart, nEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return desc;
        }

        /**
         * Returns 0 when the state says power is on and 1 otherwise. setSlideImges uses this to
         * pick the off or on color and label.
         */
        public int getPowerStatus() {
            int status = 1;
            if (lightState.power) {
                status = 0;
            } else {
                status = 1;
            }
            return status;
        }

        /**
         * Marks the slave so rebuilds keep its reported power after the user changes it on the
         * detail page, then opens that page by slave handle.
         */
        public void onItemClick() {
            needNotRefreshSns.put(slave.handle, 1);
            UIHelper.showRFLightPage(LightRemoteControl.this, slave.handle);
        }

        /**
         * Toggles one lamp. On success the slave is marked in needNotRefreshSns so a later
         * panel-wide localPower override does not overwrite it, and the click sound plays. On
         * failure the library error is shown.
         */
        public void onPowerClick() {
            // 当没有获取到子设备详细信息时默认做开灯操作
            if (lightState.isDataInvalid()) {
                lightState = new RFLightState(3);
            }

            // 先把原始数据跟新进来, 再做别的处理
            if (lightState.isScenceModeId()) {
                // 如果是预制场景ID, 则重设modeId
                lightState.modeId = 9;
            }

            lightState.ctrl_mode = 13;
            lightState.power = !lightState.power;
            // The toggled power is written into the row's lightState before the call, so after a
            // failure the row's state and the lamp may differ until the next rebuild.
            int ret = lightState.setLightState(slave.handle);
            if (ret == CLib.RS_OK) {
                needNotRefreshSns.put(slave.handle, 1);
                soundUtls.playSound(1);
            } else {
                CLib.showRSErro(getBaseContext(), ret);
            }
        }

    }

    /**
     * Row height in pixels from getExtraData. ChildViewHolder.setLayout reads it through this
     * method.
     */
    private int getItemHeight() {
        return listItemHeight;
    }

    /**
     * @ClassName: ExpandAdapter
     * @Description: ExpandableListViewList的数据适配器
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {

        /**
         * Reads straight from childData. After childData changes, notifyDataSetChanged must run
         * before the list asks for positions again.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            AppStyleManager.setListItemClickSelectorStyle(LightRemoteControl.this, holder.bar);

            holder.setData(groupPosition, childPosition);

            ListData data = childData.get(groupPosition).get(childPosition);

            // The row always uses the third text line for the power description. The second line
            // is hidden each time, since recycled views may have shown it.
            holder.txt_desp_line2.setVisibility(View.GONE);
            holder.txt_desp_line3.setVisibility(View.VISIBLE);
            holder.setSlideImges(data);

            holder.btn_long_click.setVisibility(View.VISIBLE);
            holder.btn_long_click_area.setVisibility(View.VISIBLE);
            Drawable bdDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
            // Tints the expand arrow with the activity's main color on every bind. A fresh
            // drawable is loaded each time, so rows do not share a filter.
            bdDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
            holder.btn_long_click.setBackgroundDrawable(bdDrawable);
            holder.setArrowSlideClick();

            // 没有升级 隐藏
            holder.upgradeTab.setVisibility(View.GONE);
            holder.upgradeClicker.setVisibility(View.GONE);
            holder.upgradeClicker.setClickable(false);

            // Passing false styles the third line, matching the visibility set above.
            holder.setLayout(convertView, false);

            holder.image.setImageRid(data.icon);
            holder.image.setColors(data.ic_color, data.ic_color);
            // 设置标题
            holder.title.setText(data.title);
            // 设置描述1
            holder.txt_desp_line3.setText(data.desc);
            // 替换点击事件
            holder.setBarClickNormal();
            // Encodes the position as group × 100 + child. For example, group 0 and child 7 give
            // id 7.
            convertView.setId(groupPosition * 100 + childPosition);
            return convertView;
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
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayout(R.layout.list_empty);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private void getExtraData() {
        // Loads the gateway handle, the row height in pixels and the remote id. Without extras it
        // finishes, but onCreate continues with handle and rmtCtrlId still 0.
        Intent it = getIntent();
        Bundle b = it.getExtras();
        if (b != null) {
            handle = b.getInt("handle", 0);
            // Defaults to 72 dp converted to pixels on this device when the caller passes no
            // height.
            listItemHeight = b.getInt("list_item_height", ScreenUtil.dp2px(this, LIST_ITEM_DP));
            rmtCtrlId = b.getInt("remote_control_id", 0);
            if (DEBUG) {
                Log.Activity.d("handle="+handle+",listItemHeight="+listItemHeight+",rmtCtrlId="+rmtCtrlId);
            }
        } else {
            Log.Activity.e("page extra data is null");
            finish();
            return;
        }
    }

    private void getResourceData() {
        // 0x50FFFFFF is white at alpha 0x50 (80 of 255) for the pressed overlay. The line color is
        // fully opaque, and the border is 0.5 dp converted to pixels.
        normalPressedColor = (int)0x50FFFFFF;
        lineColor = (int)0xFF7ECCEF;
        strokeWidth = ScreenUtil.dp2px(this, 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        getResourceData();
        // Runs before setContentView. If it calls finish, the rest of onCreate still runs in this
        // call.
        refreshListData();

        setContentView(R.layout.activity_light_rmt_ctrl_panel);
        // 设置标题
        setTitleStr();

        // 初始化声音
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopQuery();
    }

    @Override
    protected void onStart() {
        super.onStart();
        showAllDev();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
        startQuery();
    }

}
