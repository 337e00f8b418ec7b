/*
 * Shows and drives a control panel for one heating device, found through the CLib handle passed in
 * the intent. It mirrors the device's power, mode, set temperature, room temperature, valve state
 * and next timer action, and it sends power, mode and temperature commands. Library events arrive
 * in CallbackHandler, which either redraws the panel or settles pending commands. The flags
 * clickOptEnabled, refreshOptEnabled and isAdjusting, together with controlCounter, hold off
 * redraws while a command is outstanding. Two TempChangeThread countdowns batch temperature clicks
 * and delay redraws, and both post back to the main thread through myMessageHandler.
 */
package com.galmevo.tmc.telin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class TeLinHeatingPanelActivity extends BaseActivity
{
    // 控制时间间隔10s
    private static final int CLICK_TIME_SPACE = 10000;
    // 操作最大处理次数 8
    private static final int MAX_HANDLING_MSG = 8;
    // 按钮闪烁时间
    private static final int CLICK_EFFECT_TIME = 2;
    // 非操作与操作后刷新时间间隔
    private static final int REFRESH_UI_SPACE = 2000;
    // 控制指令发送后刷新时间
    private static final int REFRESH_UI_CUSTOMTIME_SPACE = 1500;

    /**
     * Looked up again by refreshData on each refresh, and null when no device or user matches the
     * handle.
     */
    private DevInfo dev;
    // 偶联设备
    private CommUdpInfo udpInfo;

    // 遥控设备对象
    private TeLinHeating tlHeat;
    // 设备句柄
    private int handle;

    // 基础美化资源
    private int btnStrokeFbdColor; // 不可点击状态下的边框颜色
    private int btnStrokeSelectedColor; // 选中状态下的边框颜色
    private int btnStrokePressedColor; // 按下状态下的边框颜色
    private int btnStrokeNormalColor; // 一般状态下的边框颜色
    private int btnBgFbdColor; // 不可点击状态下的背景颜色
    private int btnBgSelectedColor; // 选中状态下的背景颜色
    private int btnBgNormalColor; // 一般状态下的背景颜色
    private int btnBgPressedColor; // 点击状态下的背景颜色
    private int btnBgModeColor;// 模式按钮的背景颜色

    // 按钮图片colorFilter
    private int btnIconFbdColor; // 不可点击状态下的图片颜色
    private int btnIconSelectedColor; // 选中状态下的图片颜色
    private int btnIconNormalColor; // 一般状态下的图片颜色
    private int btnIconPressedColor; // 点击状态下的图片颜色

    // 按钮边框宽度
    private int strokeSize = 1;

    // 线程handle的主线程
    private Handler postHandler;
    /**
     * Clears clickOptEnabled; controlClick reposts it 10 s after each successful command.
     */
    private Runnable clickTimeOutRunnable;
    /**
     * Runs on the TempChangeThread worker thread, not the main thread, so it only posts
     * MSGWHAT_CDT and resets the burst state.
     */
    private Runnable tempChangeRunable;
    /**
     * Runs on the postRefreshThread worker and hands the deferred redraw to the main thread.
     */
    private Runnable refreshRunnable;
    // 数码管产生变化的温度值
    private int changeTemp = 255;
    // 是否可以发送控制指令 clickOptEnabled 标志类似于 isAdjusting
    private boolean clickOptEnabled;
    // 温度调节点击计数
    private int clickTempCounter = 0;
    // 是否处于调节状态
    private boolean isAdjusting = false;
    // 是否要刷新数据 refreshOptEnabled 标志位表示的是页面是否处于刷新状态
    private boolean refreshOptEnabled = true;
    // 是否是开关操作
    private boolean switchBtnDown = false;
    /**
     * Set when the last pending reply settles a power command, so the next deferred redraw uses a
     * delay of 0; refreshDeviceInfo clears it.
     */
    private boolean switchCLickRefresh = false;

    // 倒计时控制
    private Timer mTimer;

    // 控制计数
    private int controlCounter = 0;

    /**
     * Countdown that ends a temperature click burst; each click restarts it at 600.
     */
    private TempChangeThread tctread;
    /**
     * Countdown that runs a deferred redraw; each deferral restarts it.
     */
    private TempChangeThread postRefreshThread;

    /**
     * Plays the click sound; onRestart re-reads the sound and vibrate settings, and onDestroy
     * releases it.
     */
    private SoundUtls soundUtls;

    // 控制页面的子控件
    private ImageView imgvModeBtn;
    private ImageView imgvCodeBtn;
    private ImageView imgvSwtichBtn;
    private ImageView imgvTimerBtn;
    private ImageView imgvUpBtn;
    private ImageView imgvCutBtn;
    private TextView txtvRoomTemp;
    private TextView txtvRoomTempUnit;
    private TextView txtvTemp;
    private TextView txtvTempUnit;
    private TextView txtvCodeId;
    private ImageView imgvCodeId;
    private ImageView imgvHeatVal;
    private TextView txtvTimerValid;
    private ImageView imgvTimerValid;

    // progress dialog
    private CustomProgressBarDialog cpBarDialog;

    /**
     * 定时线程发送的消息
     */
    private static final int MSGWHAT_DEADTIME = 256;
    // 发送温度控制
    private static final int MSGWHAT_CDT = 512;
    // 刷新数据回到界面类型
    private static final int MSGWHAT_REFRESH_TIMEOUT = 768;

    /**
     * Tints an image while a finger is down and restores it on release; it returns false so the
     * click listener still fires; the switch button is skipped here, and the mode button never
     * gets this listener.
     */
    private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener()
    {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event)
        {
            if (v.getId() != R.id.simgv_tl_switch)
            {
                switch ( event.getAction() )
                {
                    case MotionEvent.ACTION_DOWN:
                        if (v instanceof ImageView)
                            ((ImageView)v).setColorFilter(btnIconPressedColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (v instanceof ImageView)
                            ((ImageView)v).setColorFilter(btnIconNormalColor);
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Builds the background with the default selected colors; only the mode button passes its own
     * colors.
     */
    private Drawable buildBgSeletorDrawable()
    {
        return buildBgSeletorDrawable(btnStrokeSelectedColor, btnBgSelectedColor);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the disabled look wins over
     * all others, selected applies only when not pressed, and the empty state set catches every
     * other case.
     */
    private Drawable buildBgSeletorDrawable(int sColor, int dColor)
    {
        StateListDrawable bg = new StateListDrawable();
        GradientDrawable fbdDrawable = ViewUtils.buildShapeStrokeCircleDrawable(btnStrokeFbdColor, btnBgFbdColor,
                strokeSize);
        bg.addState(new int[] {-android.R.attr.state_enabled}, fbdDrawable);
        GradientDrawable selectDrawable = ViewUtils.buildShapeStrokeCircleDrawable(sColor, dColor, strokeSize);
        bg.addState(new int[] {android.R.attr.state_selected, -android.R.attr.state_pressed},
                selectDrawable);
        GradientDrawable pressedDrawable = ViewUtils.buildShapeStrokeCircleDrawable(
                btnStrokePressedColor, btnBgPressedColor, strokeSize);
        bg.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        GradientDrawable normalDrawable = ViewUtils.buildShapeStrokeCircleDrawable(btnStrokeNormalColor,
                btnBgNormalColor, strokeSize);
        bg.addState(new int[] {}, normalDrawable);

        return bg;
    }

    /**
     * Drops all pending command tracking so redraws resume at once; it runs when this device's
     * login state changes, because outstanding replies may never come.
     */
    private void cleanClickControl()
    {
        refreshOptEnabled = true;
        controlCounter = 0;
        switchBtnDown = false;
        dismissProcessBarDialog();
        postHandler.removeCallbacks(clickTimeOutRunnable);
        clickOptEnabled = false;
    }

    /**
     * Called after each successful command send: it restarts the 10 s window, raises the pending
     * count and blocks redraws until replies arrive. For example, an eighth command sent before
     * any reply brings controlCounter to 8 and shows the dialog.
     */
    private void controlClick()
    {
        if (clickOptEnabled)
        {
            // Drops the earlier timeout so the window is measured from this latest command.
            postHandler.removeCallbacks(clickTimeOutRunnable);
        }
        postHandler.postDelayed(clickTimeOutRunnable, CLICK_TIME_SPACE);
        clickOptEnabled = true;

        refreshOptEnabled = false;
        controlCounter++;
        if (controlCounter >= MAX_HANDLING_MSG)
        {
            showProcessBarDialog();
        }
        // 记录本次控制时间
        AppTimerManager.refreshInTimeSpace();
    }

    private void dismissProcessBarDialog()
    {
        if (cpBarDialog != null && cpBarDialog.isShowing())
            cpBarDialog.dismiss();
    }

    /**
     * Shows an unreachable device: switch and timer look off, and the other buttons are disabled
     * by enterDevOfflineState.
     */
    private void enterDevErrorState()
    {
        setSwitchBtn(false);
        setTimerBtn(false);
        enterDevOfflineState();
    }

    /**
     * Also used when the device is powered off: it disables clock, up, down and mode and hides the
     * valve animation.
     */
    private void enterDevOfflineState()
    {
        setPanelEnable(false);
        refreshModeDisp(false);// 停止闪动模块
    }

    /**
     * Dispatches library events: info changes trigger a time-checked redraw, command replies
     * settle the pending count, and login changes reload the data.
     */
    @Override
    protected void CallbackHandler(int type, int handle, int err)
    {
        super.CallbackHandler(type, handle, err);
        Log.Activity.d("--handle：" + this.handle + "--event-obj_handle：" + handle
                + "-->controller event: " + type);

        switch ( type )
        {
            case CLib.UE_INFO_MODIFY:
                refreshDeviceInfo(true);
                break;
            // Success and failure both count as a reply, so each command sent lowers
            // controlCounter once.
            case CLib.SAE_COMMON_CTRL_OK:
                onclickEvent();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                onclickEvent();
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.v3_board_control_unsuccessfully));
                break;
            // The four login events share this branch: reload data, let BaseActivity check status,
            // and for this device cancel the pending command tracking.
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                refreshData();
                checkStatus(type, handle, dev);
                if (this.handle == handle)
                    // 如果遥控器状态发生，强制停止点击响应
                    cleanClickControl();
                break;
            default:
                break;
        }
    }

    /**
     * Routes taps on the six buttons; while a power command is pending, any tap only brings back
     * the progress dialog.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (switchBtnDown)
        {
            showProcessBarDialog();
        }
        else
        {
            // dev is known to be non-null past this check, which the onClickMode and onClickSwitch
            // fallbacks rely on when they read dev.last_err.
            if (dev == null || !dev.is_online)
            {
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_dev_offline));
                return;
            }
            int id = v.getId();
            // Plays the click sound only when device data is loaded.
            if (tlHeat != null)
                soundUtls.playSound(1);

            if (id == R.id.simgv_tl_code)// 时钟
            {
                onClickCode(v);
            }
            else if (id == R.id.simgv_tl_cut)// 降低温度
            {
                onClickCut(v);
            }
            else if (id == R.id.simgv_tl_up)// 升高温度
            {
                onClickUp(v);
            }
            else if (id == R.id.simgv_tl_switch)// 开关
            {
                onClickSwitch(v);
            }
            else if (id == R.id.simgv_tl_timer)// 采暖器定时管理
            {
                onClickTimer(v);
            }
            else if (id == R.id.simgv_tl_mode)// 模式切换
            {
                onClickMode(v);
            }
        }
    }

    private void getExtraData()
    {
        handle = getIntent().getIntExtra("handle", 0);
    }

    /**
     * Creates the handler, the three runnables and both countdowns; onCreate calls it before
     * onStart, whose refresh may already use postRefreshThread.
     */
    private void initControlOpt()
    {
        postHandler = new Handler();
        clickTimeOutRunnable = new Runnable() {
            @Override
            public void run()
            {
                clickOptEnabled = false;
            }
        };
        tempChangeRunable = new Runnable() {
            @Override
            public void run()
            {
                // A burst longer than two clicks has sent only its first two values, so the final
                // value still needs sending; for example, 5 clicks leave the counter at 5, which
                // is greater than 2.
                if (clickTempCounter > CLICK_EFFECT_TIME)
                {
                    myMessageHandler.sendEmptyMessage(MSGWHAT_CDT);
                }

                // Ends the burst so redraws can resume and the next click counts as a first click
                // again.
                isAdjusting = false;
                clickTempCounter = 0;
            }
        };

        refreshRunnable = new Runnable() {
            @Override
            public void run()
            {
                myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
            }
        };
        postRefreshThread = new TempChangeThread();
        postRefreshThread.setTask(refreshRunnable);
        tctread = new TempChangeThread();
        tctread.setTask(tempChangeRunable);
        clickOptEnabled = false;
    }

    private void initResource()
    {
        // Places 0xff in the top byte of each ARGB int, so every color below is fully opaque.
        int genRGB = 0xff << 24;

        btnStrokeFbdColor = 0xe0e0e0 | genRGB;
        btnStrokeSelectedColor = 0x0b0b0b | genRGB;
        btnStrokeNormalColor = 0xf35a29 | genRGB;
        btnStrokePressedColor = 0xf35a29 | genRGB;

        btnBgFbdColor = 0xffffff | genRGB;
        btnBgSelectedColor = 0xffffff | genRGB;
        btnBgNormalColor = 0xffffff | genRGB;
        btnBgPressedColor = 0xff9c7d | genRGB;
        btnBgModeColor = 0xf35a29 | genRGB;

        btnIconFbdColor = 0x808080 | genRGB;
        btnIconSelectedColor = 0x212121 | genRGB;
        btnIconNormalColor = 0xf35a29 | genRGB;
        btnIconPressedColor = 0x424242 | genRGB;
    }

    /**
     * True only when the device exists, is online and has parsed device data, which is what
     * refreshController needs.
     */
    private boolean isDataAlready()
    {
        return dev != null && dev.is_online && tlHeat != null;
    }

    private void onClickCode(View v)
    {
        Intent i = new Intent(this, TeLinHeatingTimePieceList.class);
        i.putExtra("handle", handle);
        startActivity(i);
    }

    /**
     * Lowers the pending target by one while the device is on. For example, with temp 20 and
     * changeTemp at 255, the first tap gives 19 and the next gives 18.
     */
    private void onClickCut(View v)
    {

        if (tlHeat != null && tlHeat.onoff)
        {
            if (changeTemp == 255)
                changeTemp = tlHeat.temp - 1;
            else
                changeTemp--;

            // Below 5, a running countdown keeps 5 so its final send stays in range; otherwise the
            // sentinel is restored and nothing is sent.
            if (changeTemp < 5)
            {
                AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_lowest));
                if (tctread.isRunning())
                    changeTemp = 5;
                else
                    changeTemp = 255;
            }
            else
            {
                clickTempCounter++;
                isAdjusting = true;
                refreshCurTemp(changeTemp);
                // Restarts the countdown: 600 ticks of at least 1 ms sleep each, so the burst ends
                // no sooner than about 0.6 s after the last tap.
                tctread.setRemain(600);
                // Only the first two taps send immediately; later taps are folded into the send at
                // the end of the burst.
                if (clickTempCounter <= CLICK_EFFECT_TIME)
                    startChangeTemp();
            }

        }
    }

    /**
     * Flips mode between 0 and 1 on the local object before sending, so the field keeps the new
     * value even when the send fails.
     */
    private void onClickMode(View v)
    {

        if (tlHeat != null)
        {
            if (tlHeat.mode == 0)
                tlHeat.mode = 1;
            else
                tlHeat.mode = 0;
            int err = tlHeat.ctrlMode(handle);
            if (err != CLib.RS_OK)
                CLib.showRSErro(getBaseContext(), err);
            else
            {
                controlClick();
                // Redraws right away from the locally changed mode instead of waiting for the
                // device's report.
                refreshController();
            }
        }
        else
        {
            CLib.showRSErro(getBaseContext(), dev.last_err);
        }
    }

    /**
     * Requests the opposite of the current power state, then sets switchBtnDown, which turns every
     * later tap into a dialog until the reply arrives.
     */
    private void onClickSwitch(View v)
    {
        if (tlHeat != null)
        {
            int err = tlHeat.ctrlOff(handle, !tlHeat.onoff);
            if (err != CLib.RS_OK)
                CLib.showRSErro(getBaseContext(), err);
            else
            {
                controlClick();
                switchBtnDown = true;
            }
        }
        else
            CLib.showRSErro(getBaseContext(), dev.last_err);
    }

    private void onClickTimer(View v)
    {
        UIHelper.showEPlugTimerListPage(this, handle);
    }

    /**
     * Mirror of onClickCut with an upper limit of 35.
     */
    private void onClickUp(View v)
    {
        if (tlHeat != null && tlHeat.onoff)
        {
            if (changeTemp == 255)
                changeTemp = tlHeat.temp + 1;
            else
                changeTemp++;

            // Above 35, a running countdown keeps 35 for its final send; otherwise the sentinel is
            // restored.
            if (changeTemp > 35)
            {
                AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_highest));
                if (tctread.isRunning())
                    changeTemp = 35;
                else
                    changeTemp = 255;
            }
            else
            {
                clickTempCounter++;
                isAdjusting = true;
                refreshCurTemp(changeTemp);
                tctread.setRemain(600);
                if (clickTempCounter <= CLICK_EFFECT_TIME)
                    startChangeTemp();
            }

        }
    }

    /**
     * Handles one command reply; when no replies remain outstanding, it re-enables redraws and
     * closes the dialog. The counter is reset to 0 so extra replies cannot leave it negative.
     */
    private void onclickEvent()
    {
        controlCounter--;
        if (controlCounter <= 0)
        {
            if (switchBtnDown)
                switchCLickRefresh = true;
            switchBtnDown = false;
            refreshOptEnabled = true;
            dismissProcessBarDialog();
            controlCounter = 0;
        }
    }

    /**
     * Redraws the whole panel from tlHeat, dev and udpInfo, so callers must have loaded all three.
     */
    private void refreshController()
    {
        refreshValideTimer();
        setTimerBtn(true);

        if (tlHeat.onoff)
        {
            setPanelEnable(true);
            if (tlHeat.valve_stat == 1)
                refreshModeDisp(true);
            else
                refreshModeDisp(false);
            // Runs after setPanelEnable so the mode rules for up and down override the plain
            // enabled state.
            refreshPanelMode();
        }
        else
            enterDevOfflineState();

        refreshCurTemp(tlHeat.temp);
        refreshRoomTemp(tlHeat.room_temp);
        setSwitchBtn(tlHeat.onoff);
    }

    /**
     * Clamps to 5..35 before display, so for example 40 shows as 35; MyUtils.getDisplayTemp then
     * gives the value to show.
     */
    private void refreshCurTemp(int temp)
    {
        if (temp > 35)
            temp = 35;
        else if (temp < 5)
            temp = 5;
        txtvTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, temp)));
    }

    /**
     * isPhoneUser from BaseActivity chooses between a direct device lookup and the master device
     * of the user found for this handle.
     */
    private void refreshData()
    {
        if (isPhoneUser)
        {
            dev = CLib.DevLookup(handle);
        }
        else
        {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null)
                dev = userInfo.getMasterDeviceInfo();
            else
                dev = null;
        }
        if (dev != null)
            udpInfo = dev.com_udp_info;
        else
            udpInfo = null;

        // Without UDP info, tlHeat keeps whatever object it held before.
        if (udpInfo != null)
        {
            // 得到数据
            tlHeat = (TeLinHeating)dev.com_udp_info.device_info;
        }
    }

    /**
     * be ware of - the dev maybe null when this function is entered
     */
    private void refreshDeviceInfo(boolean lookRefreshTime)
    {
        // Skips redraws during a temperature burst or while a command awaits its reply, and those
        // paths schedule or allow the redraw later.
        if (isAdjusting || !refreshOptEnabled)
        {
            return;
        }

        // Only event-driven calls pass true; timer and onStart calls bypass the defer check below.
        if (lookRefreshTime)
        {
            if (clickOptEnabled)
            {
                if (AppTimerManager.inTimeSpace(REFRESH_UI_SPACE))
                {
                    // A power command's reply has just settled, so the deferred redraw runs at
                    // once; otherwise it waits 1.5 s.
                    int delay = switchCLickRefresh ? 0 : REFRESH_UI_CUSTOMTIME_SPACE;
                    postRefreshThread.setRemain(delay);
                    return;
                }
            }
        }

        // 状态恢复
        switchCLickRefresh = false;

        // Reloads dev and tlHeat, which may now be null or offline, before choosing the error or
        // normal display.
        refreshData();

        if (!isDataAlready())
            enterDevErrorState();
        else
            refreshController();

    }

    private void refreshModeDisp(boolean hasVal)
    {

        showHeatingValAnim(hasVal);
    }

    /**
     * Mode 1 disables up and down, greys them and marks the mode button selected; mode 0
     * re-enables them in the normal color.
     */
    private void refreshPanelMode()
    {
        boolean flag = true;
        int color = btnStrokeNormalColor;
        if (tlHeat.mode == 1)
        {
            color = btnStrokeFbdColor;
            imgvModeBtn.setColorFilter(0xffffffff);
        }
        else
        {
            imgvModeBtn.setColorFilter(btnIconNormalColor);
            flag = false;
        }

        imgvUpBtn.setColorFilter(color);
        imgvCutBtn.setColorFilter(color);

        imgvUpBtn.setEnabled(!flag);
        imgvCutBtn.setEnabled(flag ? false : true);
        imgvModeBtn.setSelected(flag);
    }

    private void refreshRoomTemp(int temp)
    {
        // The result of getDisplayTemp is divided by 10.0f, so for example a result of 235 shows
        // as 23.5.
        txtvRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, temp) / 10.0f));
    }

    /**
     * Shows the next timer action text next to its icon, and hides both when the text is empty or
     * null.
     */
    private void refreshValideTimer()
    {
        String name = udpInfo.getTimerNextAction(this, dev);
        if (TextUtils.isEmpty(name))
        {
            imgvTimerValid.setVisibility(View.INVISIBLE);
            txtvTimerValid.setVisibility(View.INVISIBLE);
        }
        else
        {
            imgvTimerValid.setVisibility(View.VISIBLE);
            txtvTimerValid.setVisibility(View.VISIBLE);
            txtvTimerValid.setText(name);
        }
    }

    /**
     * Covers clock, down, up and mode; the switch and timer buttons have their own setters because
     * they stay usable when powered off.
     */
    private void setPanelEnable(boolean b)
    {
        int color = btnIconFbdColor;
        if (b)
            color = btnIconNormalColor;

        imgvCodeBtn.setColorFilter(color);
        imgvCutBtn.setColorFilter(color);
        imgvUpBtn.setColorFilter(color);
        imgvModeBtn.setColorFilter(color);

        imgvCodeBtn.setEnabled(b);
        imgvCutBtn.setEnabled(b);
        imgvUpBtn.setEnabled(b);
        imgvModeBtn.setEnabled(b);
    }

    /**
     * Builds the title menu: device info (only once dev is loaded), reboot, clock sync (which
     * opens TelinHeatingTimeSync with the handle) and about.
     */
    private void setPanelTitle()
    {
        setTitle("采暖器");
        MoreMenu moreMenu = new MoreMenu();
        moreMenu.setActivity(this, handle);
        moreMenu.add(R.drawable.img_telin_heating,getString(R.string.dev_settings_info),new MoreMenu.OnClickItem() {
            @Override
            public void onClick(String more) {
                if (dev != null) {
                    UIHelper.showDeviceInfoActivity(TeLinHeatingPanelActivity.this, dev, false);
                }
            }
        });
        moreMenu.add(MoreMenu.ItemId.REBOOT);
        moreMenu.add(R.drawable.img_telin_time_sync,"时钟同步", new MoreMenu.OnClickItem() {
            @Override
            public void onClick(String s) {
                Intent intent = new Intent(TeLinHeatingPanelActivity.this,TelinHeatingTimeSync.class);
                intent.putExtra("handle",handle);
                startActivity(intent);
            }
        });
        moreMenu.add(MoreMenu.ItemId.ABOUT);
        moreMenu.addToActivity(false);
    }

    /***
     * 开关按钮状态
     *
     */
    private void setSwitchBtn(boolean isOn)
    {
        // The icon uses the normal color when on and the selected color when off.
        int color = btnIconSelectedColor;
        if (isOn)
            color = btnIconNormalColor;

        imgvSwtichBtn.setColorFilter(color);
        // Selected is set when the device is off, so the selector's selected look marks the off
        // state.
        imgvSwtichBtn.setSelected(!isOn);
    }

    /**
     * Enables or disables the timer button and sets its icon color to match.
     */
    private void setTimerBtn(boolean b)
    {
        int color = btnIconFbdColor;
        if (b)
            color = btnIconNormalColor;

        imgvTimerBtn.setColorFilter(color);
        imgvTimerBtn.setEnabled(b);
    }

    /**
     * Runs from onStart so a unit changed in settings shows when returning to this screen.
     */
    private void setTimerUnit()
    {
        String unit = MyUtils.getTempUintString(this);
        txtvRoomTempUnit.setText(unit);
        txtvTempUnit.setText(unit);
    }

    /**
     * Expects the valve image's drawable to be an AnimationDrawable; it shows and runs the
     * animation only while the valve state is 1.
     */
    private void showHeatingValAnim(boolean b)
    {
        AnimationDrawable anim = (AnimationDrawable)imgvHeatVal.getDrawable();
        if (b)
        {
            imgvHeatVal.setVisibility(View.VISIBLE);
            anim.start();
        }
        else
        {
            imgvHeatVal.setVisibility(View.INVISIBLE);
            anim.stop();
        }
    }

    /**
     * Creates the dialog once and reuses it; back can cancel it, but a touch outside cannot.
     */
    private void showProcessBarDialog()
    {
        if (cpBarDialog == null)
        {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing())
            cpBarDialog.show();
    }

    /**
     * Sends changeTemp, clamped to 5..35, as a byte. It runs on the main thread from a click or
     * from MSGWHAT_CDT.
     */
    private void startChangeTemp()
    {
        if (changeTemp > 35)
            changeTemp = 35;
        else if (changeTemp < 5)
            changeTemp = 5;

        int err = tlHeat.ctrlTemp(handle, (byte)changeTemp);
        if (err != CLib.RS_OK)
            CLib.showRSErro(getBaseContext(), err);
        else
            controlClick();
        // Written even after a failed send, so the display and the next click start from the value
        // just tried.
        tlHeat.temp = (byte)changeTemp;// 防止闪烁
        // Resets the sentinel so the next tap starts again from tlHeat.temp.
        changeTemp = 255;
    }

    /**
     * Looks up the views, gives each button a state background and routes clicks through
     * baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView()
    {
        super.initSubView();

        // --温控面板基本信息显示

        txtvRoomTemp = (TextView)findViewById(R.id.txtv_room_temp);
        txtvRoomTempUnit = (TextView)findViewById(R.id.txtv_room_temp_unit);
        txtvTemp = (TextView)findViewById(R.id.txtv_current_temp);
        txtvTempUnit = (TextView)findViewById(R.id.txtv_current_temp_unit);
        txtvTimerValid = (TextView)findViewById(R.id.txtv_timer_valid);
        txtvCodeId = (TextView)findViewById(R.id.txtv_code_mode);
        imgvCodeId = (ImageView)findViewById(R.id.simgv_code_mode);
        imgvHeatVal = (ImageView)findViewById(R.id.imgv_heat_val);
        imgvTimerValid = (ImageView)findViewById(R.id.imgv_timer_valid);

        // --控制按钮
        imgvCodeBtn = (ImageView)findViewById(R.id.simgv_tl_code);
        imgvTimerBtn = (ImageView)findViewById(R.id.simgv_tl_timer);
        imgvSwtichBtn = (ImageView)findViewById(R.id.simgv_tl_switch);
        imgvModeBtn = (ImageView)findViewById(R.id.simgv_tl_mode);
        imgvCutBtn = (ImageView)findViewById(R.id.simgv_tl_cut);
        imgvUpBtn = (ImageView)findViewById(R.id.simgv_tl_up);

        // 设置按钮背景控制类型

        imgvCodeBtn.setBackgroundDrawable(buildBgSeletorDrawable());
        imgvTimerBtn.setBackgroundDrawable(buildBgSeletorDrawable());
        imgvSwtichBtn.setBackgroundDrawable(buildBgSeletorDrawable());
        // The mode button alone gets the normal stroke color and its own fill for the selected
        // state.
        imgvModeBtn.setBackgroundDrawable(buildBgSeletorDrawable(btnStrokeNormalColor,
                btnBgModeColor));
        imgvCutBtn.setBackgroundDrawable(buildBgSeletorDrawable());
        imgvUpBtn.setBackgroundDrawable(buildBgSeletorDrawable());

        // 添加按钮的点击动画
        imgvCodeBtn.setOnTouchListener(pageViewTouchListener);
        imgvTimerBtn.setOnTouchListener(pageViewTouchListener);
        imgvSwtichBtn.setOnTouchListener(pageViewTouchListener);

        imgvCutBtn.setOnTouchListener(pageViewTouchListener);
        imgvUpBtn.setOnTouchListener(pageViewTouchListener);

        // All six buttons share one click route, including mode, which has no touch tint.
        setSubViewOnClickListener(imgvModeBtn);
        setSubViewOnClickListener(imgvCodeBtn);
        setSubViewOnClickListener(imgvTimerBtn);
        setSubViewOnClickListener(imgvSwtichBtn);
        setSubViewOnClickListener(imgvCutBtn);
        setSubViewOnClickListener(imgvUpBtn);
    }

    /**
     * initResource comes first so the color fields hold their values before later steps read them;
     * the intent handle must be read before refreshData and the menu use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initResource();

        setContentView(R.layout.activity_telin_heating_panel);

        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());

        getExtraData();
        refreshData();
        setPanelTitle();

        initControlOpt();
    }

    /**
     * Stops the countdowns and removes queued messages so no redraw or send runs after the views
     * are gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (soundUtls != null)
        {
            soundUtls.release();
            soundUtls = null;
        }
        dismissProcessBarDialog();
        cpBarDialog = null;
        postHandler = null;
        // cancelThread joins the worker, so the main thread waits up to one tick for it to exit.
        postRefreshThread.cancelThread();
        tctread.cancelThread();
        myMessageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Re-reads the sound and vibrate settings, which may have changed while the screen was hidden.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Forces a redraw without the time check, but it is still skipped during a burst or while a
     * command is pending.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        setTimerUnit();
        refreshDeviceInfo(false);
    }

    /**
     * Built on the main thread while the activity is constructed, so messages posted from worker
     * threads are handled on the UI thread.
     */
    private Handler myMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch ( msg.what )
            {
                // Messages of this kind are accepted and ignored.
                case MSGWHAT_DEADTIME:
                    break;
                case MSGWHAT_CDT:
                    startChangeTemp();
                    break;
                case MSGWHAT_REFRESH_TIMEOUT:
                    refreshDeviceInfo(false);
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * 线程timer
     *
     */
    public class TimeOutThread extends Thread
    {
        /**
         * Counter sent in each message's arg1; it cycles 0 to 5.
         */
        private int time;
        private boolean stop = false;

        public TimeOutThread(int time)
        {
            this.time = time;
        }

        public TimeOutThread()
        {
            this.time = 0;
        }

        public boolean getStop()
        {
            return stop;
        }

        public int getTime()
        {
            return time;
        }

        /**
         * Posts a MSGWHAT_DEADTIME message about every 300 ms until stopped or interrupted; an
         * interrupt restores the interrupt flag and leaves the loop.
         */
        @Override
        public void run()
        {
            while ( !stop )
            {
                try
                {
                    Message msg = myMessageHandler.obtainMessage();
                    msg.what = MSGWHAT_DEADTIME;
                    msg.arg1 = time;
                    myMessageHandler.sendMessage(msg);
                    Thread.sleep(300);
                }
                catch ( InterruptedException ie )
                {
                    Thread.currentThread().interrupt();
                    break;
                }
                // Wraps the counter, so for example 5 becomes 0.
                time = (time + 1) % 6;
            }
        }

        /**
         * Stops the loop after its current sleep and resets the counter to 0.
         */
        public void setStop(boolean stop)
        {
            this.stop = stop;
            time = 0;
        }

        public void setTime(int time)
        {
            this.time = time;
        }

    }

    public class TempChangeThread
    {
        /**
         * Ticks remaining in the countdown; setRemain may raise it while the worker is looping.
         */
        private AtomicInteger atomicInteger = new AtomicInteger();
        private boolean running = false;
        private Runnable taskRunnable;
        private Thread taskThread;

        /**
         * Counts the ticks down with a 1 ms sleep each, then runs the task while holding the lock.
         * For example, setRemain(600) followed by setRemain(600) 300 ticks later gives about 900
         * ticks in all.
         */
        private Runnable rootRunnable = new Runnable() {
            @Override
            public void run()
            {
                int remain;
                do
                {
                    remain = atomicInteger.decrementAndGet();
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch ( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                }
                while (remain > 0);

                // Holding the same lock as setRemain keeps a new setRemain from slipping between
                // the task run and clearing running.
                synchronized ( TempChangeThread.this )
                {
                    if (taskRunnable != null)
                        taskRunnable.run();

                    running = false;
                }
            }
        };

        /**
         * Nulls the task so the worker skips it, zeroes the count so the loop ends on its next
         * decrement, then joins the worker.
         */
        public void cancelThread()
        {
            if (isRunning())
            {
                // 修改runnable对象,如果线程已经在运行，其将会结束
                setTask(null);

                // 关闭定时器
                atomicInteger.set(0);
                try
                {
                    taskThread.join();
                }
                catch ( InterruptedException e )
                {
                    e.printStackTrace();
                }

            }
        }

        public int getRemain()
        {
            return atomicInteger.get();
        }

        public boolean isRunning()
        {
            return running;
        }

        /**
         * Resets the count and makes sure a worker is counting, all under the object lock.
         */
        public void setRemain(int remain)
        {
            synchronized (this)
            {
                atomicInteger.set(remain);
                startDecThread();
            }
        }

        public void setTask(Runnable task)
        {
            taskRunnable = task;
        }

        public void startDecThread()
        {
            // When a worker is already counting, no thread starts; the new count simply extends
            // that worker's loop.
            if (!running)
            {
                // Only one worker thread exists at a time; running is cleared inside the
                // synchronized block that setRemain also holds, so a setRemain landing just as
                // the worker finishes starts a new thread once it is done.
                taskThread = new Thread(rootRunnable);

                taskThread.start();
                running = true;
            }
        }
    }

}
