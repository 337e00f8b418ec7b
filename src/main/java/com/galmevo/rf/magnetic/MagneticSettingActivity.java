/*
 * Shows and edits the settings of an RF slave device whose private data is an RFDoorMagnetInfo: an
 * automatic-guard switch, an automatic-unguard switch, and the chosen alert ring with its volume.
 * onCreate reads the device handle, serial and type from the launching intent and loads the ring
 * saved for that serial. onResume fills the switches from the device data and binds the volume
 * bar. Each switch click writes the new enable flag into the matching RFAutoGuardInfo object and
 * hands it to cmdHandler, whose callbacks send it through CLib.ClRFCtrlAutoGuard or reload the
 * screen. SDK events arrive through CallbackHandler and trigger a reload or a status check.
 */
package com.galmevo.rf.magnetic;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;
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
 *
 * 无线门磁设备设置
 *
 */
@Deprecated
public class MagneticSettingActivity extends BaseActivity{

    private TextView ringName;
    private RelativeLayout ringSetRl;
    private SeekBar ringVolSet;
    private CheckBox chAutoUnguard,chAutoGuard;

    /**
     * Device info from the last successful initDevInfo lookup, passed to checkStatus.
     */
    private DevInfo devInfo = null;;
    /**
     * These are the auto_on and auto_off objects read from the device data. Clicks change their
     * enable flags in place, and the same objects are then sent to CLib, so what is shown and what
     * is sent share one state.
     */
    private RFAutoGuardInfo onGuardInfo = null;
    private RFAutoGuardInfo offGuardInfo = null;

    /**
     * Flipped on each click and reloaded in refreshUI; they are only logged, while the checkboxes
     * and the info objects carry the real state.
     */
    private boolean autoUnguard;
    private boolean autoGuard;

    private TextView mTxtTips		= null;
    private TextView mTxtUnGurad	= null;
    private TextView mTxtUnGuradInfo= null;
    private TextView mTxtGurad		= null;
    private TextView mTxtGuradInfo 	= null;
    private LinearLayout mLlWifiSet = null;

    /**
     * Filled from the intent; with no extras, handle, devSn and devType keep their zero defaults.
     */
    private Bundle Extras;
    private int handle;
    private long devSn;
    private int devType = 0;


    //命令类型
    private static final int CMD_TYPE_WIFI_ON   = 1;
    /**
     * Code 1 is used by the unguard switch and sends offGuardInfo; code 2 is used by the guard
     * switch and sends onGuardInfo.
     */
    private static final int CMD_TYPE_WIFI_OFF  = 2;

    /**
     * Music-stream volume taken in initRingName and put back when a ring preview finishes.
     */
    private int volM;
    private CommRingHelper mRingHelper = null;
    private RingItem mRingItem  = null;
    /**
     * Matches the ring chooser's reply in onActivityResult.
     */
    public static final int REQEUST_CODE_CHOOSE_RING = 9999;
    /**
     * Both command callbacks send the same command through sendCmd, and the refresh callback
     * rebuilds the screen; the delays are set in onCreate.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doFirst(int command, Object obj) {
            sendCmd(command, obj);
        }

        @Override
        public void doLast(int command, Object obj) {
            sendCmd(command, obj);
        }

        @Override
        public void doRefresh() {
            refreshUI();
        }
    };

    private void getExtraData(){
        Extras = getIntent().getExtras();
        if(null!=Extras){
            // Bundle.getInt and getLong return 0 when a key is missing.
            handle=Extras.getInt("handle");
            devSn = Extras.getLong("sn");
            devType = Extras.getInt("devType");
        }
    }
    /**
     * Walks handle → Obj → Slave → rfdev → private data, and takes the guard settings only when
     * both auto_on and auto_off are present. Fields are never cleared here, so after one success a
     * later failed lookup still returns true with the old objects.
     */
    private boolean initDevInfo() {
        Obj dev = UserManager.getObjByHandle(handle, isPhoneUser);
        if (dev != null) {
            if (dev.dev_info != null) {
                devInfo = dev.dev_info;
                if (dev instanceof Slave) {
                    Slave slave = (Slave)dev;
                    if (slave != null) {
                        if (slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                            // The cast assumes the private data of this slave is door-magnet data.
                            RFDoorMagnetInfo rfInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                            if (rfInfo != null && rfInfo.auto_on != null && rfInfo.auto_off != null) {
                                onGuardInfo = rfInfo.auto_on;
                                offGuardInfo = rfInfo.auto_off;

                            }
                        }
                    }
                }
            }
        }
        return ((onGuardInfo != null) && (offGuardInfo != null));
    }

    /**
     * An empty uri means no custom ring was chosen, so the default-ring label is shown. It runs
     * once from onCreate, so volM holds the music volume at start-up.
     */
    private void initRingName() {
        if (TextUtils.isEmpty(mRingItem.uri)) {
            ringName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            ringName.setText(mRingItem.name);
        }
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }

    private void initRingVolSet(){
        // The bar's range and position follow the notification stream. This runs on every
        // onResume, which binds a fresh listener each time.
        ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));

        ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The notification volume is set to the bar value, and the music volume is scaled
                // to the same fraction. For example, a music max of 15, progress 4 and bar max 7
                // give 15*4/7 = 8 with integer division.
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
                int vol = (mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * seekBar.getProgress() / seekBar.getMax());
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, vol);
                // With no custom ring, the first default ring is previewed; otherwise the chosen
                // uri is played.
                if (TextUtils.isEmpty(mRingItem.uri)) {
                    mRingHelper.playDefaultRings(mRingHelper.getDefaultRings().get(0).uri, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Once playback completes, the music volume goes back to the start-up
                            // value, so the preview does not leave it changed.
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }
                    });
                } else {
                    mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns early without touching the checkboxes when the guard settings cannot be loaded.
     */
    private void refreshUI(){
        if(!initDevInfo())
            return;
        autoGuard = onGuardInfo.enable;
        autoUnguard = offGuardInfo.enable;
        Log.Activity.d("MagneticSettingActivity autoGuard = "+autoGuard);
        Log.Activity.d("MagneticSettingActivity autoUnguard = "+autoUnguard);
        chAutoGuard.setChecked(onGuardInfo.enable);
        chAutoUnguard.setChecked(offGuardInfo.enable);
        // An event id of 0 marks a check made by the screen itself rather than by an SDK event.
        checkStatus(0, handle, devInfo);
    }

    /**
     * obj is only logged; the command code alone picks which stored info object goes to the
     * device.
     */
    private void sendCmd(int command, Object obj){
        Log.Activity.d("obj = "+obj);
        switch(command){
            case CMD_TYPE_WIFI_ON:
                CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
                Log.Activity.d(" autoUnLock = "+autoUnguard);
                break;
            case CMD_TYPE_WIFI_OFF:
                CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);
                Log.Activity.d(" autoGuard = "+autoGuard);
                break;
            default:
                break;
        }
    }

    /**
     * The local-ring choice is offered only when the helper finds system rings; otherwise the
     * default ring is the only item.
     */
    private void showSetRingDialog() {
        final StripDialog dialog = new StripDialog(this);
        List<RingItem>local = mRingHelper.getSystemRings();
        String [] ringSetItems = null;

        if(local == null || local.size()==0) {
            ringSetItems = new String[] {
                    getString(R.string.magnet_default_ring),};
        }else{
            ringSetItems = new String[] {
                    getString(R.string.magnet_local_ring),
                    getString(R.string.magnet_default_ring),};
        }

        dialog.setItems(ringSetItems);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String text, int idx) {
                dialog.dismiss();
                // The text of the chosen item decides the type: 2 for the local-ring item and 1
                // for the default item.
                int  ringType = (getString(R.string.magnet_local_ring).equals(text))
                        ? 2 : 1;
                // A missing ring name is passed as an empty string.
                String name = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
                mRingHelper.gotoRingChooseAct(MagneticSettingActivity.this, ringType,
                        name,devSn, REQEUST_CODE_CHOOSE_RING);
            }
        });
        dialog.show();
    }

    @Override
    public void CallbackHandler(int eventId, int handle, int errCode){
        super.CallbackHandler( eventId, handle,  errCode);
        Log.Activity.e("---Recv a Handle  mesage, event = "+eventId);
        switch (eventId) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
            {
                initDevInfo();
                checkStatus(eventId, handle, devInfo);
                break;
            }
            case CLib.UE_INFO_MODIFY:
                cmdHandler.doCmdRefresh();
                break;
            case CLib.UE_ENV_MON_MODIFY:{
                cmdHandler.doCmdRefresh();
                break;
            }
            // After a failed control, a toast is shown and a refresh reloads the switches from the
            // device data.
            case CLib.SAE_COMMON_CTRL_FAILED: {
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // For a CheckBox, the checked state toggles before the click listener runs, so isChecked()
        // already gives the new value sent below.
        if(id == R.id.checkbox_auto_unguard) {//自动撤防开关
            autoUnguard = !autoUnguard;
            // With no loaded settings, the click changes only the checkbox and the local flag;
            // nothing is sent.
            if (offGuardInfo != null) {
                offGuardInfo.enable = chAutoUnguard.isChecked();
                cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
            }
        } else if(id == R.id.checkbox_auto_guard){ //自动布防开关
            autoGuard = !autoGuard;
            if (onGuardInfo != null) {
                onGuardInfo.enable = chAutoGuard.isChecked();
                cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
            }
        } else if (id == R.id.magnet_ring_set) {
            showSetRingDialog();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        chAutoUnguard   = (CheckBox) subFindViewById(R.id.checkbox_auto_unguard);
        chAutoGuard     = (CheckBox) subFindViewById(R.id.checkbox_auto_guard);
        ringSetRl = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
        ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
        ringName = (TextView) subFindViewById(R.id.magnet_ring_name);
        mTxtTips			= (TextView) subFindViewById(R.id.txt_lock_magnetic_tips);
        mTxtUnGurad			= (TextView) subFindViewById(R.id.tv_magnet_unguard);
        mTxtUnGuradInfo 	= (TextView) subFindViewById(R.id.tv_magnet_unguard_info);
        mTxtGurad			= (TextView) subFindViewById(R.id.tv_magnet_guard);
        mTxtGuradInfo		= (TextView) subFindViewById(R.id.tv_magnet_guard_info);
        mLlWifiSet          = (LinearLayout) subFindViewById(R.id.ll_wifi_set);

        // The Wi-Fi settings group is hidden only for the D_T_HM_MAGNET type.
        if(devType == RFDevStatu.D_T_HM_MAGNET) {
            mLlWifiSet.setVisibility(View.GONE);
        }else{
            mLlWifiSet.setVisibility(View.VISIBLE);
        }

        mTxtTips.setText(getString(R.string.magnet_auto_guard_des));
        mTxtGurad.setText(getString(R.string.magnet_guard));
        mTxtGuradInfo.setText(getString(R.string.magnet_guard_des));
        mTxtUnGurad.setText(getString(R.string.magnet_unguard));
        mTxtUnGuradInfo.setText(getString(R.string.magnet_unguard_des));

        // These views route their clicks to baseViewOnClickListerCallBack.
        setSubViewOnClickListener(chAutoUnguard);
        setSubViewOnClickListener(chAutoGuard);
        setSubViewOnClickListener(ringSetRl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
        switch (requestCode) {
            case REQEUST_CODE_CHOOSE_RING:
                // The label and mRingItem change only for a successful result with a non-empty
                // name. mRingItem is read again by serial, so the chooser is expected to have
                // stored the choice.
                if (resultCode == RESULT_OK) {
                    String name = intent.getStringExtra("ringName");
                    if(!TextUtils.isEmpty(name)){
                        ringName.setText(name);
                        mRingItem = mRingHelper.getRingItemBySn(devSn);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.page_magnetic_set_activity);
        setTitleVisibility(false);
        // The helper has to exist before initRingName here and initRingVolSet in onResume use it.
        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem   = mRingHelper.getRingItemBySn(devSn);
        initRingName();
        // Delays for the command handler's refresh and command steps.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setCmdDelayMs(600);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key moves the notification and music streams by one step and consumes the
        // key. The bar is then synced to the notification volume. Any other key goes to the base
        // class.
        boolean handled = true;
        int vol = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                vol = mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION);
                ringVolSet.setProgress(vol);
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                vol = mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION);
                ringVolSet.setProgress(vol);
                break;
            }
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any ring preview when the screen leaves the foreground.
        mRingHelper.releaseMediaPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the shared history helper of the tab screen that the history page has been left,
        // when that helper exists.
        if (MagneticTabActivity.sharedHistoryQueryHelper != null)
            MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        // Runs on every resume, so the switches and the volume bar are read again after returning
        // from the ring chooser.
        refreshUI();
        initRingVolSet();
    }
}
