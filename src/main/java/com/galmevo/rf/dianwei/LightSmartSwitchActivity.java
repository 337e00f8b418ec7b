/*
 * Shows a power panel for an RF light and toggles it, addressing either one light, a gateway group
 * or a remote-control key. The extras pick the mode: no remote id and no group id means a single
 * light, a nonzero group id means a group, and otherwise the remote key is used. initDevInfo finds
 * the light state to show, taking the first slave of the group or key in the multi-light modes,
 * and finishes the activity when it finds none. A tap flips the power locally, sends the command
 * and pauses event-driven refreshes for SF_REFRESH_SPACE ms, while a repeating query, run between
 * onStart and onStop, asks the gateway for fresh state at the same interval.
 */
package com.galmevo.rf.dianwei;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

/**
 * 射频智能灯控开关面板
 * 
 */
public class LightSmartSwitchActivity extends BaseActivity {
    private final static int SF_CLICK_SPACE = 300;// 检查快速点击的时间间隔
    private final static int SF_REFRESH_SPACE = 5000;// 状态查询与恢复刷新的时间间隔

    /**
     * Handle from the extras; it is the light itself in single mode and the gateway device
     * otherwise.
     */
    protected int handle;
    private int rmtId;
    private byte keyId;
    private int groupId;
    protected Obj obj;
    protected DevInfo devInfo = null;
    protected RFLightState lampInfo = null;
    private int lampType;
    /**
     * Power state last shown; refreshUI reloads it from lampInfo.power.
     */
    private boolean mLocalStatus;
    /**
     * Handle of the slave whose state stands for the group or key, or 0 when none was found;
     * events from this handle, as well as from the gateway, trigger a refresh.
     */
    private int mQueryHandle;
    private PopMenu mMenu;
    private ImageView imgvStatus;
    private ImageButton imgbPower;// 电源图片
    /**
     * Cleared after a successful send, so incoming state updates do not overwrite the tapped state
     * until mPostRunable sets it again.
     */
    private boolean mEnableRefresh = true;
    private String titleStr;
    private SoundUtls soundUtls;
    private Handler mPostHandle = new Handler();
    /**
     * Ends the refresh pause and redraws from the latest lampInfo.
     */
    private Runnable mPostRunable = new Runnable() {
        @Override
        public void run() {
            mEnableRefresh = true;
            refreshUI();
        }
    };
    /**
     * Periodic gateway query; it stays null when initDevInfo fails in onCreate, so onStart and
     * onStop then skip it.
     */
    private Runnable queryRunnable;

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to 0 for handle, remote id and group id, and zeros for both
            // ids select single-light mode.
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            lampType = bundle.getInt("lamp_type", 2);
            keyId = bundle.getByte("key_id");
            titleStr = bundle.getString("title");
            groupId = bundle.getInt("group_id", 0);
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    private void refreshUI() {
        refreshTitle();
        mLocalStatus = lampInfo.power;
        int imgRes = R.drawable.rf_light_sw_status_of;
        if (mLocalStatus) {
            imgRes = R.drawable.rf_light_sw_status_on;
        }
        imgvStatus.setImageResource(imgRes);
    }

    private void sendCmd() {
        int ret = 0;
        // The control mode field is set before every send, whatever the target.
        lampInfo.ctrl_mode = 13;
        if (isSingleLight()) {
            ret = lampInfo.setLightState(handle);
        } else {
            // A group id takes precedence over a remote id when both are set.
            if (groupId != 0) {
                RFGroupCtrlParam param = new RFGroupCtrlParam(handle, groupId, lampInfo);
                ret = CLib.ClRFGroupCtrl(param);
            } else {
                ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        }
        if (ret != CLib.RS_OK) {
            CLib.showRSErro(this.getBaseContext(), ret);
        } else {
            soundUtls.playSound(1);
            // Each successful tap removes the pending runnable first, so the pause always lasts
            // SF_REFRESH_SPACE ms from the latest tap; for example, taps at 0 and 3000 ms resume
            // refreshes at 8000 ms.
            mEnableRefresh = false;
            mPostHandle.removeCallbacks(mPostRunable);
            mPostHandle.postDelayed(mPostRunable, SF_REFRESH_SPACE);
        }
    }

    @Override
    protected void CallbackHandler(int msgId, int handle, int len) {
        super.CallbackHandler(msgId, handle, len);
        // In single mode any nonzero event handle passes; in the other modes only the gateway
        // handle or mQueryHandle does.
        if (this.handle != 0 && handle != 0
                && (isSingleLight() || handle == this.handle || handle == mQueryHandle)) {
            switch (msgId) {
            case CLib.UE_INFO_MODIFY:
                // initDevInfo may finish the activity when the state is gone; the UI is redrawn
                // only when state exists and no pause is active.
                if (initDevInfo()) {
                    if (mEnableRefresh) {
                        refreshUI();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.img_rf_light_sw_power) {
            // Taps that clickInTime reports as falling within SF_CLICK_SPACE ms are dropped.
            if (!AppTimerManager.clickInTime(SF_CLICK_SPACE)) {
                // refreshUI then reads lampInfo.power back, so the icon shown follows the value
                // written here.
                mLocalStatus = !mLocalStatus;
                lampInfo.power = mLocalStatus;
                sendCmd();
                refreshUI();
            }
        }
    }

    /**
     * Returns whether a light state is available; when none is, it shows an offline alert and
     * finishes the activity.
     */
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            Slave sl = null;
            if (groupId != 0) {
                sl = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                sl = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
            }
            // When no state is returned, lampInfo keeps any earlier value and only mQueryHandle is
            // cleared.
            RFLightState l = RFLightDev.getLightState(sl);
            if (l != null) {
                lampInfo = l;
                mQueryHandle = sl.handle;
            } else {
                mQueryHandle = 0;
            }
            // A group's stored name replaces the title passed in the extras.
            if (groupId != 0 && devInfo != null) {
                RFDevGroupInfo gi = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
                if (gi != null)
                    titleStr = gi.name;
            }
        } else {
            obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    Slave s = (Slave) obj;
                    if (s.rfdev != null) {
                        // Single mode reads the state from the slave's private device data.
                        lampInfo = (RFLightState) s.rfdev.dev_priv_data;
                    }
                }
            }
        }
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else {
            lampType = lampInfo.lamp_type;
        }

        return lampInfo != null;
    }

    protected void initMoreMenu() {
        // The device info menu is offered only for a single light, the one case where obj is set;
        // the menu is built on the first tap and reused after that.
        if (rmtId == 0 && groupId == 0) {
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMenu == null) {
                        mMenu = new PopMenu(LightSmartSwitchActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String id) {
                                if (getString(R.string.dev_info_title).equals(id) && obj != null) {
                                    UIHelper.showSlaveInfoPage(LightSmartSwitchActivity.this, obj);
                                }
                            }
                        });
                    }
                    mMenu.show(v);
                }
            });
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        imgvStatus = (ImageView) findViewById(R.id.img_rf_light_sw_status);
        imgbPower = (ImageButton) findViewById(R.id.img_rf_light_sw_power);
        setSubViewOnClickListener(imgbPower);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        // Everything below depends on lampInfo, so it runs only when initDevInfo found a state;
        // otherwise the activity is already finishing.
        if (initDevInfo()) {
            mLocalStatus = lampInfo.power;
            setContentView(R.layout.activity_rf_light_switch_panel);
            refreshUI();
            initMoreMenu();
            soundUtls = new SoundUtls();
            soundUtls.initEplugSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
            queryRunnable = new Runnable() {
                @Override
                public void run() {
                    // Single mode queries the light's own handle; the other modes query the
                    // representative slave through the gateway.
                    int queryHandle = handle;
                    if (!isSingleLight()) {
                        queryHandle = mQueryHandle;
                    }
                    if (devInfo != null) {
                        CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { queryHandle });
                    }
                    // Reschedules itself, giving one query per SF_REFRESH_SPACE ms until onStop
                    // removes it.
                    mPostHandle.postDelayed(this, SF_REFRESH_SPACE);
                };
            };

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            // Sound and vibration settings are read again on each start, so changes made elsewhere
            // take effect.
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
        if (queryRunnable != null) {
            // Polling starts at once on each start and stops in onStop, so queries run only while
            // the page is visible.
            mPostHandle.post(queryRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            mPostHandle.removeCallbacks(queryRunnable);
        }
    }

    protected void refreshTitle() {
        // A remote key uses the title from the extras, or a default label when that title is
        // empty; otherwise the group name or the light name is looked up.
        if (rmtId != 0) {
            if (!TextUtils.isEmpty(titleStr)) {
                setTitle(titleStr);
            } else {
                setTitle(getString(R.string.rf_light_sw_dev));
            }
        } else {
            setTitle(groupId != 0 ? RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo)
                    : RFLightTabActivity.getRFLightName(this, (Slave) obj));

        }
    }
}
