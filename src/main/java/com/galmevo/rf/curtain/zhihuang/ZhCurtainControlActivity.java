/*
 * Shows and drives one curtain motor and, when one is found, the motor bound to it, either as an
 * RF slave (the intent's "handle" resolves to an Obj) or as a WiFi device. refreshData resolves
 * devices and motor infos into fields, and refreshUI then redraws the curtain view, buttons,
 * labels and seek bars from them. Taps and seek-bar releases animate or set the CurtainView at
 * once and pass a CmdObj to mCmdHandler. Its doFirst and doLast callbacks both reach doSendCmd,
 * which sends to the group handles if there are any, else to the single device. Motor index 0
 * drives the curtain part of the view and index 1 the screen part.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CurtainView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

/**
 * 窗帘控制界面
 * 支持RF 与 WiFi 窗帘，当前主设备及其绑定设备
 */
public class ZhCurtainControlActivity extends BaseActivity
                                    implements SeekBar.OnSeekBarChangeListener,
                                                CurtainView.OnCurtainChangeListener {

    /**
     * Periodic refresh interval in milliseconds (10 s), handed to mCmdHandler in onCreate.
     */
    private final static int DEF_REFRESH_DELAY = 10*1000;

    /**
     * Handles that commands are sent to. They keep the default 0 until a device is resolved, and
     * doSendCmd drops any command whose handle is 0.
     */
    private int mCurDevHandle;
    private int mBindDevHandle;
    private DevInfo mCurDev;		//当前主设备
    private DevInfo mBindDev;		//绑定设备

    /**
     * Motor state read on each refresh. Its index picks the half of mCvCurtain and the progress
     * label it drives, and its percent feeds the seek bar.
     */
    private ZhMotorInfo mCurMotor;
    private ZhMotorInfo mBindMotor;
    /**
     * Set from the main motor's info.type, where 0 maps to 0 and any other value, for example 2,
     * maps to 1.
     */
    private int mType = 0; 		//表示显示的窗帘类型：0 左右开合，1 上下升降
    /**
     * Starts at -1 so that the first refreshUI always applies the curtain type and sends the type
     * broadcast.
     */
    private int mLastType = -1;


    private TextView mTvCurDevName;		// 当前主设备名称
    private TextView mTvCurDevOpen;		//打开文字
    private TextView mTvCurDevClose;		//关闭文字
    private TextView mTvBindDevName;		//绑定设备名称
    private TextView mTvBindDevOpen;		//打开文字
    private TextView mTvBindDevClose;		//关闭文字

    private ImageButton mBtnCurDevOpen;
    private ImageButton mBtnCurDevClose;
    private ImageButton mBtnCurDevPause;
    private ImageButton mBtnBindDevOpen;
    private ImageButton mBtnBindDevClose;
    private ImageButton  mBtnBindPause;
    private TextView mTvCurtainProgress;  	//窗帘打开长度进度
    private TextView mTvScreenProgress;	//纱帘打开长度进度
    private LinearLayout mLlCurtainProgress;
    private LinearLayout mLlScreenProgress;
    private RelativeLayout mRlCurDevCtrl;
    private RelativeLayout mRlCurDevSeek;
    private RelativeLayout mRlBindDevCtrl;
    private RelativeLayout mRlBindDevSeek;
    private SeekBar mCurDevBar;		//当前主设备进度条
    private SeekBar mBindDevBar;            //绑定子设备进度条
    private CurtainView mCvCurtain;

    /**
     * Set by every refreshData call. sendCmd uses it to choose the ClZhMotor* calls (RF) or the
     * ClZhcl* calls (WiFi) when no group is set.
     */
    private boolean isRFDev = false;
    @Override
    protected void CallbackHandler(int act, int param, int param2) {
        super.CallbackHandler(act, param, param2);
        // Login-state events re-read the data and then fall through into the UE_INFO_MODIFY case,
        // so they also trigger a command-handler refresh.
        switch(act){
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            // Runs before checkStatus so that mCurDev reflects the latest lookup when it is
            // checked.
            refreshData();
            checkStatus(act, param, mCurDev);
            // 状态更新后继续执行刷新
        case CLib.UE_INFO_MODIFY:
            mCmdHandler.doCmdRefresh();
            break;
        default:
            break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Each image button and its text label share one action, so both ids route to the same
        // call with the matching motor and handle.
        switch (v.getId()) {
            case R.id.curtain_ctrl_cur_dev_open:
            case R.id.tv_cur_dev_ctrl_open:
                devOpen(mCurMotor, mCurDevHandle);
                break;

            case R.id.curtain_ctrl_cur_dev_close:
            case R.id.tv_cur_dev_ctrl_close:
                devClose(mCurMotor, mCurDevHandle);
                break;

            case R.id.curtain_ctrl_cur_dev_pause:
                devPause(mCurMotor, mCurDevHandle);
                break;

            case R.id.curtain_ctrl_bind_dev_open:
            case R.id.tv_curtain_ctr_bind_dev_open:
                devOpen(mBindMotor, mBindDevHandle);
                break;

            case R.id.curtain_ctrl_bind_dev_close:
            case R.id.tv_curtain_ctrl_bind_dev_close:
                devClose(mBindMotor, mBindDevHandle);
                break;

            case R.id.curtain_ctrl_bind_dev_pause:
                devPause(mBindMotor, mBindDevHandle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {

        // Both seek bars use this activity as their listener, and the callbacks tell them apart by
        // view id.
        mCvCurtain =  (CurtainView) findViewById(R.id.cv_curtain);
        mLlCurtainProgress = (LinearLayout) findViewById(R.id.ll_curtain_progress);
        mLlScreenProgress = (LinearLayout) findViewById(R.id.ll_window_screen_progress);
        mRlCurDevCtrl = (RelativeLayout) findViewById(R.id.rl_cur_dev_ctrl) ;
        mRlCurDevSeek = (RelativeLayout) findViewById(R.id.rl_cur_dev_seek);
        mRlBindDevCtrl = (RelativeLayout) findViewById(R.id.rl_bind_dev_ctrl);
        mRlBindDevSeek = (RelativeLayout) findViewById(R.id.rl_bind_dev_seek);
        mBtnCurDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_open);
        mBtnCurDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_close);
        mBtnCurDevPause = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_pause);

        mBtnBindDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_open);
        mBtnBindDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_close);
        mBtnBindPause = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_pause);

        mTvCurtainProgress  = (TextView) findViewById(R.id.tv_curtain_progress);
        mTvCurDevName = (TextView) findViewById(R.id.curtain_cur_dev_name);
        mTvCurDevOpen = (TextView) findViewById(R.id.tv_cur_dev_ctrl_open);
        mTvCurDevClose = (TextView) findViewById(R.id.tv_cur_dev_ctrl_close);
        mTvScreenProgress = (TextView) findViewById(R.id.tv_window_screen_progress);
        mTvBindDevName = (TextView) findViewById(R.id.curtain_ctrl_bind_dev_name);
        mTvBindDevOpen = (TextView) findViewById(R.id.tv_curtain_ctr_bind_dev_open);
        mTvBindDevClose = (TextView) findViewById(R.id.tv_curtain_ctrl_bind_dev_close);

        mCurDevBar = (SeekBar) findViewById(R.id.pb_cur_dev_progress);
        mBindDevBar = (SeekBar) findViewById(R.id.pb_curtain_bind_dev_progress);
        mCurDevBar.setOnSeekBarChangeListener(this);
        mBindDevBar.setOnSeekBarChangeListener(this);
        mCvCurtain.setOnCurtainChangeListener(this);
        setSubViewOnClickListener(mBtnCurDevOpen);
        setSubViewOnClickListener(mBtnCurDevClose);
        setSubViewOnClickListener(mBtnCurDevPause);
        setSubViewOnClickListener(mBtnBindDevOpen);
        setSubViewOnClickListener(mBtnBindDevClose);
        setSubViewOnClickListener(mBtnBindPause);
        setSubViewOnClickListener(mTvCurDevOpen);
        setSubViewOnClickListener(mTvCurDevClose);
        setSubViewOnClickListener(mTvBindDevOpen);
        setSubViewOnClickListener(mTvBindDevClose);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_control);
        // The title bar appears only when a group title is present, and then shows that title.
        if(TextUtils.isEmpty(this.mGroupTitle)){
            setTitleVisibility(false);
        }else{
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
        // Delay in milliseconds given to the command handler for queued control commands.
        mCmdHandler.setCmdDelayMs(600);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces an immediate refresh each time the screen comes back, so the view reflects the
        // device state instead of waiting up to DEF_REFRESH_DELAY.
        mCmdHandler.doRefreshNow();
    }

    /**
     * 打开窗帘
     * @param motor
     * @param bindHandle
     */
    private void devOpen(ZhMotorInfo motor, int bindHandle){

        // A null motor means no device was resolved, so nothing is animated or sent. Status codes
        // used here: open 0, close 1, pause 3.
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.openCurtain();
            }
            if (motor.index == 1) {
                mCvCurtain.openScreen();
            }
            // The handle becomes the responseId that doFirst/doLast receive, and sendCmd targets
            // it. For example, opening a motor with index 1 calls openScreen and then queues
            // CmdObj(1, 0).
            mCmdHandler.onHappened(bindHandle , new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte)0));
        }
    }

    /**
     * 关闭窗帘
     * @param motor
     * @param bindHandle
     */
    private void devClose(ZhMotorInfo motor,int bindHandle){

        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.closeCurtain();
            }
            if (motor.index == 1) {
                mCvCurtain.closeScreen();
            }
            // Status code 1 is the close command sent through the same path as open.
            mCmdHandler.onHappened(bindHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte)1));
        }

    }

    /**
     * 停止窗帘
     * @param motor
     * @param bindHandle
     */
    private void devPause(ZhMotorInfo motor, int bindHandle){
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.pauseCurtain();
            }
            if (motor.index == 1) {
                mCvCurtain.pauseScreen();
            }
            // Status code 3 stops the motor.
            mCmdHandler.onHappened(bindHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte)3));
        }
    }


    @Override
    public void onCurtainChange(int locationPercent) {
    }

    //窗帘动画停止时调用此方法
    @Override
    public void onCurtainStop(int progress) {
        // The curtain label is always updated, but only the bar whose motor has index 0 follows
        // the animation's final position.
        mTvCurtainProgress.setText(progress + "%");

        if (mCurMotor!=null && mCurMotor.index == 0) {
            mCurDevBar.setProgress(progress);
        }

        if (mBindMotor!=null && mBindMotor.index == 0) {
            mBindDevBar.setProgress(progress);
        }
    }

    @Override
    public void onScreenChange(int locationPercent) {
    }

    @Override
    public void onScreenStop(int progress) {

        // Same as onCurtainStop, for the screen half and motors with index 1.
        mTvScreenProgress.setText(progress + "%");

        if (mCurMotor != null) {
            if (mCurMotor.index == 1) {
                mCurDevBar.setProgress(progress);
            }
        }

        if (mBindMotor != null) {
            if (mBindMotor.index == 1) {
                mBindDevBar.setProgress(progress);
            }
        }
    }


    /**
     * Command payload queued in mCmdHandler. cmdType 1 carries a status code in cmdParam and type
     * 2 carries a location percent; a value from 0 to 100 fits the signed byte.
     */
    private class CmdObj {
        public static final byte  CMD_TYPE_STATUS = 1;
        public static final byte CMD_TYPE_LOCATION = 2;
        public byte cmdType;
        public byte cmdParam;

        public CmdObj(byte t, byte p) {
            cmdType = t;
            cmdParam = p;
        }
    }

    /**
     * doFirst and doLast behave the same, so a command is sent whichever of the two the handler
     * calls. doRefresh redraws only when refreshData found at least one device.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doLast(int responseId, Object data) {
            // The responseId here is the handle given to onHappened.
            doSendCmd(responseId, data);
        }

        @Override
        public void doFirst(int responseId, Object data) {
            doSendCmd(responseId, data);
        }

        @Override
        public void doRefresh() {
            // When neither device is found, the UI is left as it was, not cleared.
            if (refreshData()) {
                refreshUI();
            }

        }
    };


    private void handleTrackingStop(ZhMotorInfo motor, int bindHandle,int locationPercent) {
        // Unlike devOpen, this sets the view half directly to the chosen percent and updates its
        // label, then queues a location command. With locationPercent 60 and motor index 0, the
        // curtain label reads "60%" and CmdObj(2, 60) is queued.
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.setCurtain(locationPercent, false);
                mTvCurtainProgress.setText(locationPercent + "%");
            }
            if (motor.index == 1) {
                mCvCurtain.setScreen(locationPercent, false);
                mTvScreenProgress.setText(locationPercent + "%");
            }
            mCmdHandler.onHappened(bindHandle, new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte)locationPercent));
        }
    }

    private int sendCmd(int handle, CmdObj obj){
        if (obj != null) {
            // A non-empty group takes precedence over the single handle and reports 0 without
            // checking any per-member result.
            if (sendGroupCmd(obj)) { return 0; }
            if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                // For a status command, isRFDev chooses between the RF motor call and the WiFi
                // call, and the call's return value is passed back.
                return isRFDev ?
                        CLib.ClZhMotorSetState(handle, obj.cmdParam) :
                            CLib.ClZhclSetStatus(handle, obj.cmdParam) ;
            }else if (obj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                return isRFDev ?
                        CLib.ClZhMotorSetLocation(handle, obj.cmdParam) :
                            CLib.ClZhclSetLocation(handle, obj.cmdParam);
            }
        }
        // Returned for a null command or an unknown cmdType.
        return -1;
    }

    private void doSendCmd(int responseId, Object data){
        // Handle 0 means no device was resolved (the field default), so nothing is sent.
        if (responseId == 0) {return;}

        CmdObj obj = (CmdObj)data;
        if (obj != null) {
            // The result is only logged, so failures are not shown to the user.
            int ret = sendCmd(responseId,obj);
            Log.Activity.d("control key:" + responseId);
            Log.Activity.d("control ret:" + ret);
        }

    }

    /**
     * Each member's transport is chosen by MyUtils.isSlaveHandle for that handle, not by isRFDev,
     * so a group may mix RF and WiFi members. Member return values are ignored, and true is
     * returned whenever the group is non-empty.
     */
    private boolean sendGroupCmd(CmdObj obj){
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            for (int ghandle : mGroupHandles) {
                if (MyUtils.isSlaveHandle(ghandle)) {
                    if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhMotorSetState(ghandle, obj.cmdParam);
                    }else if(obj.cmdType == CmdObj.CMD_TYPE_LOCATION){
                        CLib.ClZhMotorSetLocation(ghandle, obj.cmdParam);
                    }
                }else{
                    if (obj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhclSetStatus(ghandle, obj.cmdParam);
                    }else if(obj.cmdType == CmdObj.CMD_TYPE_LOCATION){
                        CLib.ClZhclSetLocation(ghandle, obj.cmdParam);
                    }
                }
            }
            return true;
        }
        return false;
    }


    private boolean refreshData(){
        boolean ret = false;
        // The target device comes only from the launching intent's "handle" extra; Bundle.getInt
        // returns 0 if that key is missing.
        Bundle bundle = getIntent().getExtras();
        int handle = bundle.getInt("handle");
        // Whether UserManager resolves an Obj for the handle decides RF or WiFi for this refresh
        // and for later command sends.
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null) {
            isRFDev = true;
            refreshRFData(handle, obj);
        }else {
            isRFDev = false;
            refreshWifiData(handle);
        }

        // True when either the main or the bound device was resolved; this gates refreshUI in
        // doRefresh.
        if (mCurDev != null || mBindDev != null) {
            ret =  true;
        } else {
            ret =  false;
        }

        return ret;
    }

    private void refreshWifiData(int handle){
        // Fields are only written when motor info is found, so a failed lookup leaves the values
        // from the previous refresh in place.
        ZhMotorInfo info =  ZhCurtainDevUtils.getMotorInfo(handle);
        if (info != null) {
            mCurMotor = info;
            // mCurMotor is already set at this point even if the device lookup returns null.
            mCurDev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (mCurDev != null) {
                mCurDevHandle = mCurDev.handle;
                // The bound partner is looked up by the current handle together with the motor's
                // magic and type.
                mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, info.magic, info.type);
                if (mBindDev != null) {
                    mBindDevHandle = mBindDev.handle;
                    mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
                }
            }

            //左右开合
            if (info.type == 0) {
                mType = 0;
            }else{//上下升降
                mType = 1;
            }
        }
    }


    /**
     * The passed Obj is cast to Slave, so refreshData must call this only when the handle resolved
     * to an RF object.
     */
    private void refreshRFData(int handle, Obj obj){
        ZhMotorInfo info =  ZhCurtainDevUtils.getMotorInfo(handle);
        if (info != null) {
            mCurMotor = info;

            Slave slave = (Slave) obj;
            // RF slaves have no DevInfo of their own here, so one is built from the slave's handle
            // and dev_info for naming and visibility checks.
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info);
            mCurDevHandle = obj.handle;
            mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, info.magic, info.type);
            if (mBindDev != null) {
                mBindDevHandle = mBindDev.handle;
                mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
            }

            //左右开合
            if (info.type == 0) {
                mType = 0;
            }else{//上下升降
                mType = 1;
            }
        }
    }

    private void refreshUI(){
        // View type changes and the "ACTOIN_CHANGE_CURTAIN_TYPE" broadcast (extra "CurrentType")
        // happen only when mType differs from the last applied value.
        if (mLastType != mType) {
            if (mType == 1) {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.UP_DOWN);
            }else {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.LEFT_RIGHT);
            }

            mLastType = mType;
            Intent intent = new Intent("ACTOIN_CHANGE_CURTAIN_TYPE");
            intent.putExtra("CurrentType",mType);
            sendBroadcast(intent);
        }
        // Button icons are reset on every refresh: up/down arrows for type 1, left/right icons
        // otherwise.
        if (mType == 1) {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_down);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_down);
        }else{
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
        }

        // Both halves and both progress rows are hidden first, then refreshCurDev and
        // refreshBindDev re-show those matching a present motor. Without this step a half could
        // stay visible after its motor disappeared.
        mCvCurtain.setScreenVisible(false);
        mCvCurtain.setCurtainVisible(false);
        mLlCurtainProgress.setVisibility(View.GONE);
        mLlScreenProgress.setVisibility(View.GONE);

        // The bound device is drawn second, so if both motors share an index, the bound motor's
        // percent is what the shared view half and label show.
        refreshCurDev();
        refreshBindDev();
    }

    /**
     * 刷新当前主设备界面
     */
    private void refreshCurDev(){
        // With no main device, its control row, seek row and both dividers are hidden.
        if (mCurDev == null) {
            mRlCurDevCtrl.setVisibility(View.GONE);
            mRlCurDevSeek.setVisibility(View.GONE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.GONE);
        }else {

            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }

            if (mCurMotor!= null && mCurMotor.index == 1) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }

            mRlCurDevCtrl.setVisibility(View.VISIBLE);
            mRlCurDevSeek.setVisibility(View.VISIBLE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.VISIBLE);
            // The displayed name comes from ZhCurtainDevUtils.getShowNameByType, not from a device
            // field directly.
            mTvCurDevName.setText(ZhCurtainDevUtils.getShowNameByType(mCurDev).toString());
            if (mCurMotor != null) {
                if (mCurMotor.index == 0) {
                    mCvCurtain.setCurtain(mCurMotor.percent, false);
                    mTvCurtainProgress.setText((int) mCurMotor.percent + "%");
                }

                if (mCurMotor.index == 1) {
                    mCvCurtain.setScreen(mCurMotor.percent, false);
                    mTvScreenProgress.setText((int) mCurMotor.percent + "%");
                }

                // The main bar follows the motor percent whatever its index.
                mCurDevBar.setProgress(mCurMotor.percent);

            }
        }
    }

    /**
     * 刷新绑定设备界面
     */
    private void refreshBindDev(){
        // Mirrors refreshCurDev for the bound device, hiding its rows and dividers when none is
        // found.
        if (mBindDev == null) {
            mRlBindDevCtrl.setVisibility(View.GONE);
            mRlBindDevSeek.setVisibility(View.GONE);
            findViewById(R.id.view__bind_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.GONE);
        }else {

            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }

            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }

            mRlBindDevCtrl.setVisibility(View.VISIBLE);
            mRlBindDevSeek.setVisibility(View.VISIBLE);
            findViewById(R.id.view__bind_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.VISIBLE);
            mTvBindDevName.setText(ZhCurtainDevUtils.getShowNameByType(mBindDev).toString());
            if (mBindMotor != null) {
                if (mBindMotor.index == 0) {
                    mCvCurtain.setCurtain(mBindMotor.percent, false);
                    mTvCurtainProgress.setText((int) mBindMotor.percent + "%");
                }

                if (mBindMotor.index == 1) {
                    mCvCurtain.setScreen(mBindMotor.percent, false);
                    mTvScreenProgress.setText((int) mBindMotor.percent + "%");
                }
                // The bound bar follows the bound motor's percent whatever its index.
                mBindDevBar.setProgress(mBindMotor.percent);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {


        // Only drags by the user update the preview label. Programmatic setProgress calls come in
        // with fromUser false and are ignored, and no command is sent until the touch ends.
        if (fromUser) {

            // The preview shows the same rounded value that onStopTrackingTouch will send, not the
            // raw bar position.
            int percent = ZhCurtainDevUtils.getRoundTenPercent(progress);
            // Any bar other than the main one is treated as the bound device's bar.
            if (seekBar.getId() == R.id.pb_cur_dev_progress) {
                if (mCurMotor != null) {
                    if (mCurMotor.index == 0) {
                        mTvCurtainProgress.setText(percent + "%");
                    }

                    if (mCurMotor.index == 1) {
                        mTvScreenProgress.setText(percent + "%");
                    }
                }
            }else {
                if (mBindMotor != null) {
                    if (mBindMotor.index == 0) {
                        mTvCurtainProgress.setText(percent+ "%");
                    }

                    if (mBindMotor.index == 1) {
                        mTvScreenProgress.setText(percent + "%");
                    }
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The bar snaps to the rounded value before sending. That setProgress call re-enters
        // onProgressChanged with fromUser false, so the label is not updated twice.
        int locationPercent = ZhCurtainDevUtils.getRoundTenPercent(seekBar.getProgress());
        seekBar.setProgress(locationPercent);
        // The bar id picks which motor and handle receive the location command.
        if (seekBar.getId() == R.id.pb_cur_dev_progress) {
            handleTrackingStop(mCurMotor, mCurDevHandle, locationPercent);
        }else{
            handleTrackingStop(mBindMotor, mBindDevHandle, locationPercent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime for a collection; it does not force one.
        System.gc();
    }

}
