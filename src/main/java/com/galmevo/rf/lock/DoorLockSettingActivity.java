/*
 * Shows and edits a door lock's alert and auto guard settings, plus the phone-side ring and its
 * volume. onCreate reads the handle, device type and serial from the intent extras, loads the ring
 * item for that serial and tunes the command handler. onResume calls refreshUI, which pulls the
 * lock's wifilock and state objects out of the slave's private data and copies their flags into
 * the checkboxes. Clicks change fields on those same objects and pass a command code to
 * cmdHandler.onHappened. The handler calls back into sendCmd, which issues the CLib call, while
 * device events arriving in CallbackHandler reload info or trigger a UI refresh.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorWifiLock;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;
import com.ixnezo.clib.RFDevStatu;

/**
 * 门锁设置页面：推送提醒、门未关提醒及提醒时间、自动布防和自动撤防、铃声设置，并可进入遥控器管理
 */
@Deprecated
public class DoorLockSettingActivity extends BaseActivity {
    /**
     * Request code used to start the ring chooser, and matched again in onActivityResult.
     */
    public static final int REQEUST_CODE_CHOOSE_RING = 0x2537;

    //---------------------------自定义的内部数据---------------------------
    /**自动撤防(自动开锁)设置*/
    private static final int CMD_TYPE_WIFI_ON = 1;
    /**自动布防(自动关锁)设置*/
    private static final int CMD_TYPE_WIFI_OFF = 2;
    /**推送提醒设置*/
    private static final int CMD_TYPE_PUSH_WARN = 3;
    /**门未关提醒设置*/
    private static final int CMD_TYPE_NOTIFY_UNCLOSE = 4;
    //---------------------------Private成员变量---------------------------
    private DevInfo devInfo = null;
    /**
     * Built fresh on each send in the non door lock branch of sendCmd; never reused between sends.
     */
    private RFAutoGuardInfo onGuardInfo = null;
    private RFAutoGuardInfo offGuardInfo = null;
    /**
     * Mirrors of doff_enable and don_enable: reset from the device in refreshUI and flipped on
     * each click of the matching checkbox.
     */
    private boolean autoGuard = false;
    private boolean autoUnguard = false;
    /**
     * Picks which CLib call sendCmd uses for auto guard; stays 0 when the extra is missing.
     */
    private int mDevType = 0;
    /**
     * Device handle from the extras; used for the object lookup, for every CLib call and passed on
     * to the remote controller page.
     */
    private int handle;

    private Bundle Extras;

    private CheckBox mChbPushWarn = null;
    private CheckBox mChbUnlockWarn = null;
    private RelativeLayout mRlUnlockTime = null;
    private TextView mTxtUnlookTime = null;
    private RelativeLayout mRlRemoteController = null;
    private TextView mTxtTips = null;
    private TextView mTxtUnGurad = null;
    private TextView mTxtUnGuradInfo = null;
    private TextView mTxtGurad = null;
    private TextView mTxtGuradInfo = null;
    private CheckBox chAutoUnguard;
    private CheckBox chAutoGuard;
    private RelativeLayout ringSetRl;
    private TextView ringName;
    private SeekBar ringVolSet;
    /**
     * Music stream volume captured in initRingName; restored after each preview finishes, since
     * the seek bar listener changes the music stream too.
     */
    private int volM;

    /**
     * Both hold references to the objects inside the slave's RFDoorLockInfo, so edits here change
     * those objects directly; both stay null until initDevInfo finds lock info.
     */
    private RfDoorWifiLock mDoorWifiLock;
    private RFDoorLockState mDoorLockState;

    private CommRingHelper mRingHelper;
    private RingItem mRingItem;
    /**
     * Serial from the extras; keys the ring item lookup and goes to the ring chooser.
     */
    private long devSn;

    /**
     * Both doFirst and doLast send the same command, and doRefresh rebuilds the UI from device
     * state; onCreate sets its delays.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int cmd, Object obj) {
            sendCmd(cmd, obj);
        }

        @Override
        public void doLast(int cmd, Object obj) {
            sendCmd(cmd, obj);
        }

        @Override
        public void doRefresh() {
            refreshUI();
        }
    };

    //---------------------------Private成员函数---------------------------

    private void getExtraData() {
        Extras = getIntent().getExtras();
        // With no extras, handle, devType and sn all stay 0.
        if (Extras != null) {
            handle = Extras.getInt("handle");
            mDevType = Extras.getInt("devType", 0);
            devSn = Extras.getLong("sn");
        }
    }

    /**
     * Returns the unlock warn checkbox state and, as a side effect, shows the reminder time row
     * only when it is checked; call it after any programmatic setChecked so the row matches.
     */
    private boolean getUnLockWarnState() {
        boolean enable = mChbUnlockWarn.isChecked();
        if (enable) {
            mRlUnlockTime.setVisibility(View.VISIBLE);
        } else {
            mRlUnlockTime.setVisibility(View.GONE);
        }
        return enable;
    }

    /**
     * Returns true only when both lock objects are set. A failed lookup does not clear them, so an
     * earlier success keeps the result true.
     */
    private boolean initDevInfo() {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                // get lock info start
                if (slave != null && slave.rfdev != null) {
                    if (slave.rfdev.dev_priv_data != null) {
                        RFDoorLockInfo info = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                        if (info != null && info.wifilock != null && info.stat != null) {
                            mDoorWifiLock = info.wifilock;
                            mDoorLockState = info.stat;
                            // A zero timeout is replaced with 5 in the shared state object, so
                            // both the display and a later ClRFDoorSetUnlockTimeout use 5 minutes.
                            if (mDoorLockState.unlock_timeout == 0) {
                                mDoorLockState.unlock_timeout = 5;
                            }
                        }
                    }
                }
                // get lock info end
            }
        }
        return (mDoorWifiLock != null && mDoorLockState != null);
    }

    private void initRingName() {
        // An empty uri means the system default ring, shown by its label instead of the item name.
        if (TextUtils.isEmpty(mRingItem.uri)) {
            ringName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            ringName.setText(mRingItem.name);
        }
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }

    private void initRingVolSet() {
        // The seek bar's range and position follow the notification stream, not the music stream.
        ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());

                // 按比例同步设置另一路音量
                int musicVol = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * seekBar.getProgress() / seekBar.getMax();
                // Example: music max 15, progress 4 of max 7 gives 15*4/7 = 60/7 = 8 after integer
                // division.
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, musicVol);

                // Previews the default uri or the chosen ring; either completion listener puts the
                // music volume back to volM.
                if (TextUtils.isEmpty(mRingItem.uri)) {
                    mRingHelper.playDefaultRings(
                            mRingHelper.getDefaultUri(),
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                                }
                            });
                } else {
                    mRingHelper.playNormalRings(
                            mRingItem.uri, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                                }
                            });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            }
        });
    }

    /**
     * Skips all updates when no lock info is found, so the checkboxes keep whatever they last
     * showed.
     */
    private void refreshUI() {
        if (initDevInfo()) {
            mTxtUnlookTime.setText(String.valueOf(mDoorLockState.unlock_timeout) + " " + getString(R.string.common_time_unit_min));
            mChbPushWarn.setChecked(mDoorLockState.is_guard);
            // Unlock warn shows checked only when both guard and timeout are enabled; for example
            // is_guard false with unlock_timeout_enable true shows unchecked.
            mChbUnlockWarn.setChecked(mDoorLockState.is_guard && mDoorLockState.unlock_timeout_enable);
            getUnLockWarnState();

            // 设置自动布防和自动撤防
            chAutoUnguard.setChecked(mDoorWifiLock.don_enable);
            chAutoGuard.setChecked(mDoorWifiLock.doff_enable);
            autoUnguard = mDoorWifiLock.don_enable;
            autoGuard = mDoorWifiLock.doff_enable;

            checkStatus(0, handle, devInfo);
        }
    }

    /**
     * The two auto guard cases ignore obj and read mDoorWifiLock, which the click handler has
     * already updated. The push and unclose cases need a Boolean in obj, or the cast fails.
     */
    private void sendCmd(int cmd, Object obj) {
        Log.Activity.d("obj = " + obj);
        switch (cmd) {
            case CMD_TYPE_WIFI_ON: // 自动撤防
                if (mDevType == RFDevStatu.D_T_DOOR_LOCK) {
                    // The byte 1 or 2 tells ClRFDoorSetWifiLock whether the don or doff fields are
                    // sent; the door lock gets the enable flag with its start and end hours.
                    int ret = CLib.ClRFDoorSetWifiLock(handle, (byte) 1, mDoorWifiLock.don_enable, mDoorWifiLock.don_starthour, mDoorWifiLock.don_endhour);
                    Log.Activity.d(" 设置自动开锁[" + mDoorWifiLock.don_enable + "]的结果：" + ret);
                } else {
                    // Other device types only get an enable flag; type keeps its default here but
                    // is set to 1 in the WIFI_OFF case.
                    offGuardInfo = new RFAutoGuardInfo();
                    offGuardInfo.enable = mDoorWifiLock.don_enable;
                    CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
                    Log.Activity.d(" autoUnLock = " + autoUnguard);
                }
                break;
            case CMD_TYPE_WIFI_OFF: // 自动布防
                if (mDevType == RFDevStatu.D_T_DOOR_LOCK) {
                    int ret = CLib.ClRFDoorSetWifiLock(handle, (byte) 2, mDoorWifiLock.doff_enable, mDoorWifiLock.doff_starthour, mDoorWifiLock.doff_endhour);
                    Log.Activity.d(" 设置自动关锁[" + mDoorWifiLock.doff_enable + "]的结果：" + ret);
                } else {
                    onGuardInfo = new RFAutoGuardInfo();
                    onGuardInfo.type = 1;
                    onGuardInfo.enable = mDoorWifiLock.doff_enable;
                    CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);
                    Log.Activity.d(" autoGuard = " + autoGuard);
                }
                break;
            case CMD_TYPE_PUSH_WARN:
                boolean bSet = (Boolean) obj;
                int ret = CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 2, bSet);
                Log.Activity.d("设置报警提醒开关：" + bSet + "，设置结果：" + ret);
                if (!bSet) {// 推送提醒关时，门未关提醒也关
                    mChbUnlockWarn.setChecked(false);
                } else {
                    // With push on again, the unlock warn checkbox returns to the device's last
                    // known timeout flag rather than to the user's earlier choice.
                    mChbUnlockWarn.setChecked(mDoorLockState.unlock_timeout_enable);
                }
                // Keeps the time row's visibility in step with the checkbox just set.
                getUnLockWarnState();
                break;
            case CMD_TYPE_NOTIFY_UNCLOSE:
                boolean enable = (Boolean) obj;
                // Sends the enable flag together with the current timeout, so a timeout picked in
                // the dialog goes out with it.
                ret = CLib.ClRFDoorSetUnlockTimeout(handle, enable, mDoorLockState.unlock_timeout);
                Log.Activity.d("设置门未关报警提醒开关：" + enable + "，设置结果：" + ret);
                break;
            default:
                // Unknown command codes are ignored.
                return;
        }
    }

    /**
     * 显示设置门铃对话框
     */
    private void showSetRingDialog() {
        final StripDialog ringTypeDialog = new StripDialog(DoorLockSettingActivity.this);
        List<RingItem> systemRings = mRingHelper.getSystemRings();
        String[] ringTypes;
        // The local ring option is offered only when system rings exist; otherwise only the
        // default ring is listed.
        if (systemRings != null && systemRings.size() != 0) {
            ringTypes = new String[]{getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring)};
        } else {
            ringTypes = new String[]{getString(R.string.magnet_default_ring)};
        }
        ringTypeDialog.setItems(ringTypes);
        ringTypeDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String txt, int position) {
                dialog.dismiss();
                // The choice is matched by item text, not position: the local ring text gives type
                // 2, anything else type 1.
                int type = getString(R.string.magnet_local_ring).equals(txt) ? 2 : 1;
                // A null ring name is passed to the chooser as an empty string.
                String itemName = (TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name);
                mRingHelper.gotoRingChooseAct(DoorLockSettingActivity.this, type, itemName, devSn, REQEUST_CODE_CHOOSE_RING);
            }
        });

        ringTypeDialog.show();
    }

    /**
     * Login state events re-read device info and pass the event to checkStatus; info, environment
     * and control failure events ask the handler to refresh, and a failure toasts first.
     */
    @Override
    public void CallbackHandler(int event, int handle, int param) {
        super.CallbackHandler(event, handle, param);

        Log.Activity.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                initDevInfo();
                checkStatus(event, handle, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                cmdHandler.doCmdRefresh();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            case CLib.UE_ENV_MON_MODIFY:
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches clicks on the views registered in initSubView by their view id.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.checkbox_auto_unguard) {
            autoUnguard = !autoUnguard;

            // Without lock info nothing is changed or sent; only the mirror flag is toggled.
            if (mDoorWifiLock != null) {
                Log.Activity.d(" autoLock = " + autoUnguard);
                // The enable flag is taken from the checkbox state after the click, and the hours
                // are always set to 8 to 24 before sending.
                mDoorWifiLock.don_enable = chAutoUnguard.isChecked();
                mDoorWifiLock.don_starthour = 8;
                mDoorWifiLock.don_endhour = 24;
                cmdHandler.onHappened(CMD_TYPE_WIFI_ON, mDoorWifiLock);
            }
        } else if (id == R.id.checkbox_auto_guard) {
            autoGuard = !autoGuard;

            if (mDoorWifiLock != null) {
                Log.Activity.d(" autoLock = " + autoGuard);
                // Same as the unguard branch, but for the doff fields and the WIFI_OFF command.
                mDoorWifiLock.doff_enable = chAutoGuard.isChecked();
                mDoorWifiLock.doff_starthour = 8;
                mDoorWifiLock.doff_endhour = 24;
                cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, mDoorWifiLock);
            }
        } else if (id == R.id.magnet_ring_set) {
            // 设置门铃
            showSetRingDialog();
        } else if (id == R.id.lock_cb_push_notify) {
            // 发送开关推送提醒命令
            boolean state = mChbPushWarn.isChecked();
            cmdHandler.onHappened(CMD_TYPE_PUSH_WARN, state);
        } else if (id == R.id.lock_cb_undoor_notify) {
            // 发送开关门未关提醒命令
            if (!mChbPushWarn.isChecked()) {
                // With push off, the tick is undone and a toast shown; no command is sent.
                mChbUnlockWarn.setChecked(false);
                AlertToast.showAlert(this, getString(R.string.open_push_warn));
            } else {
                // Also shows or hides the time row to match the new state.
                boolean isOn = getUnLockWarnState();
                cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, isOn);
            }
        } else if (id == R.id.lock_notify_time_set) {
            // 设置门未关提醒时间(分钟)
            UIHelper.showLockAlertTimerSelectDialog(DoorLockSettingActivity.this,
                    mDoorLockState.unlock_timeout, new UIHelper.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(int minute) {
                            Log.Activity.d("minute:" + minute);
                            // Stored as a byte in the shared state, so sendCmd reads the new
                            // value; for example 10 stays 10.
                            mDoorLockState.unlock_timeout = (byte) minute;
                            mTxtUnlookTime.setText(String.valueOf(minute) + " " + getString(R.string.common_time_unit_min));
                            // Picking a time always sends enable as true with the new timeout.
                            cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, true);
                        }
                    });
        } else if (id == R.id.lock_remote_controller) {
            // 进入遥控器管理
            Intent intent = new Intent(this, RemoteCtrlManageActivity.class);
            // Only the handle is passed on; the remote controller page does its own lookup.
            intent.putExtra("handle", handle);
            startActivity(intent);
        }
    }

    /**
     * Looks up the views in the sub layout and registers click listeners so those clicks reach
     * baseViewOnClickListerCallBack; the seek bar gets its own listener in initRingVolSet.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        chAutoUnguard = (CheckBox) subFindViewById(R.id.checkbox_auto_unguard);
        chAutoGuard = (CheckBox) subFindViewById(R.id.checkbox_auto_guard);
        ringSetRl = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
        ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
        ringName = (TextView) subFindViewById(R.id.magnet_ring_name);
        mTxtTips = (TextView) subFindViewById(R.id.txt_lock_magnetic_tips);
        mTxtUnGurad = (TextView) subFindViewById(R.id.tv_magnet_unguard);
        mTxtUnGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_unguard_info);
        mTxtGurad = (TextView) subFindViewById(R.id.tv_magnet_guard);
        mTxtGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_guard_info);
        mChbPushWarn = (CheckBox) subFindViewById(R.id.lock_cb_push_notify);
        mChbUnlockWarn = (CheckBox) subFindViewById(R.id.lock_cb_undoor_notify);
        mRlUnlockTime = (RelativeLayout) subFindViewById(R.id.lock_notify_time_set);
        mTxtUnlookTime = (TextView) subFindViewById(R.id.lock_undoor_notify_time);
        mRlRemoteController = (RelativeLayout) subFindViewById(R.id.lock_remote_controller);

        setSubViewOnClickListener(mChbPushWarn);
        setSubViewOnClickListener(mChbUnlockWarn);
        setSubViewOnClickListener(mRlUnlockTime);
        setSubViewOnClickListener(mRlRemoteController);

        // The tip and guard label texts are fixed strings set once here.
        mTxtTips.setText(getString(R.string.lock_auto_guard_des));
        mTxtGurad.setText(getString(R.string.lock_guard));
        mTxtGuradInfo.setText(getString(R.string.lock_guard_des));
        mTxtUnGurad.setText(getString(R.string.lock_unguard));
        mTxtUnGuradInfo.setText(getString(R.string.lock_unguard_des));

        setSubViewOnClickListener(chAutoUnguard);
        setSubViewOnClickListener(chAutoGuard);
        setSubViewOnClickListener(ringSetRl);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
        // Only a successful result from the ring chooser is handled.
        if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK) {
            // 重新设置了门铃
            String name = data.getStringExtra("ringName");
            // An empty name leaves the label and ring item unchanged; otherwise the item is
            // reloaded by serial so later previews use the new uri.
            if (!TextUtils.isEmpty(name)) {
                ringName.setText(name);
                mRingItem = mRingHelper.getRingItemBySn(devSn);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first, since devSn keys the ring lookup below.
        getExtraData();

        setContentView(R.layout.page_doorlock_set_activity);

        setTitleVisibility(false);

        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem = mRingHelper.getRingItemBySn(devSn);

        // Needs mRingItem to be set, so it must run after the lookup above.
        initRingName();

        // Sets the handler's refresh delay to 10000 ms and its command delay to 600 ms.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setCmdDelayMs(600);
        initDevInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys step both the notification and music streams by one and resync the seek
        // bar; the event is consumed. Other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the preview player when the page is left, so no preview keeps playing.
        mRingHelper.releaseMediaPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static helper from DoorLockTabActivity may be null, hence the check.
        if (null != DoorLockTabActivity.sharedHistoryQueryHelper) {
            DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
        }

        // Runs on every resume, so device state and the stream volumes are reloaded after
        // returning from the ring chooser or any other page.
        refreshUI();
        initRingVolSet();
    }
}
