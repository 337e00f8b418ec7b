/*
 * Shows a light control panel for one lamp handle or for a group of handles, and turns panel
 * gestures into lamp commands. Each edit changes the cached LedeLampInfo in place, and sendCmd
 * pushes it to the native library. controlCounter counts commands that have been sent but not yet
 * answered. CallbackHandler counts it down on control results, and refreshUI reads it before
 * applying device reports. After the last reply, a 2 s timer clears isLocalRefreshEvent so that
 * device state can redraw the panel again. onCreate must read handle before initDevInfo, and it
 * finishes the activity when no lamp info is found.
 */
package com.galmevo.ledelight;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedePanelActivity extends BaseActivity {
    /**
     * Static brightness shared across instances. It is reset to 255 in onCreate, onDestroy and
     * refreshRunable, and overwritten by each brightness change.
     */
    public static int globleLightValues = 255;

    /**
     * Minimum gap in ms between power clicks, passed to AppTimerManager.clickInTime; a quicker
     * click is ignored.
     */
    private static final int CLICK_CTRL_SPACE = 300;
    /**
     * Pending-command count at which controlClick shows the progress dialog, e.g. the 50th
     * successful send with no reply yet.
     */
    private static final int MAX_HANDLING_MSG = 50;

    /**
     * Set by every successful send and cleared only by refreshRunable. While it is true, refreshUI
     * leaves colour, mode and brightness alone, so device reports do not move the controls under
     * the user.
     */
    private boolean isLocalRefreshEvent = false;

    private int handle;
    private DevInfo devInfo = null;
    private LedeLampInfo lampInfo = null;
    private CustomProgressBarDialog cpBarDialog;

    /**
     * Holds a copy of lampInfo.onoff; onClickSwitch writes its negation into lampInfo.onoff before
     * sending the power command.
     */
    private boolean isOffline = false;
    /**
     * True from a power click until switchLineState runs; the colour, brightness and panel-switch
     * handlers return early meanwhile.
     */
    private boolean isSwitchCliked = false;
    public static final int SEND_CTRL_SIGN_SPACE_LANDEV = 100;
    public static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;
    /**
     * Throttle interval in ms for changes not made by the user. It drops to the LAN value once
     * initDevInfo sees a LAN connection and is never raised back.
     */
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;

    private LightPanelView lightPanelView;
    private SoundUtls soundUtls;
    private Handler delayRefreshHandler;
    private Runnable refreshRunable;
    private Runnable dismissRunnable;
    /**
     * Delay in ms after the last pending reply before refreshRunable lets device reports redraw
     * the panel.
     */
    private final int refreshDelaySpace = 2000;

    /**
     * Login events reload device info and status, and drop pending tracking only for this panel's
     * handle. Info changes redraw from the device when lamp info exists.
     */
    @Override
    protected void CallbackHandler(int msg, int devHandle, int param) {
        super.CallbackHandler(msg, devHandle, param);
        switch (msg) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            initDevInfo();
            checkStatus(msg, devHandle, devInfo);
            if (handle == devHandle)
                cleanClickControl();
            break;
        case CLib.UE_INFO_MODIFY:
            if (initDevInfo()) {
                refreshUI(false);
                checkStatus(msg, devHandle, devInfo);
            }
            break;
        // 控制计时回调
        case CLib.SAE_COMMON_CTRL_OK:
            // Success and failure are counted alike, so a failed command still frees its slot in
            // controlCounter.
            onclickEvent();
            break;
        case CLib.SAE_COMMON_CTRL_FAILED:
            onclickEvent();
            break;
        default:
            break;
        }
    }

    /**
     * Forgets all pending commands and hides the dialog; it is reached on login changes for this
     * handle and on forced or idle refreshes.
     */
    private void cleanClickControl() {
        controlCounter = 0;
        dismissProcessBarDialog();
    }

    /**
     * Called only after a send returned 0.
     */
    private void controlClick() {
        controlCounter++;
        isLocalRefreshEvent = true;

        if (controlCounter >= MAX_HANDLING_MSG) {
            showProcessBarDialog();
        }
    }

    /**
     * Builds one dialog lazily and reuses it; back can cancel it, but a touch outside cannot.
     */
    private void showProcessBarDialog() {
        if (null == cpBarDialog) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing()) {
            cpBarDialog.show();
        }
    }

    private void dismissProcessBarDialog() {
        if (cpBarDialog != null && cpBarDialog.isShowing())
            cpBarDialog.dismiss();
    }

    /**
     * Number of commands sent and not yet answered by a control callback; onclickEvent keeps it
     * from staying below 0.
     */
    private int controlCounter = 0;

    /* 点击按键返回事件 */
    private void onclickEvent() {
        // Reaching exactly 0 restarts the 2 s timer, so it fires only after the last reply. E.g.
        // three sends followed by three replies schedule one refresh, 2 s after the third reply.
        controlCounter--;

        if (controlCounter == 0) {
            delayRefreshHandler.removeCallbacks(refreshRunable);
            delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
        }

        // Clamps to 0 when replies outnumber tracked sends, e.g. after cleanClickControl. The
        // count then went to -1, not 0, so no timer is scheduled.
        if (controlCounter <= 0) {
            dismissProcessBarDialog();
            controlCounter = 0;
        }
    }

    /**
     * Caches the lamp info of the device for handle and reports whether lampInfo is set. A failed
     * lookup keeps the lampInfo from an earlier call, so the result can still be true.
     */
    private boolean initDevInfo() {
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.com_udp_info != null) {
            if (devInfo.com_udp_info.device_info != null) {
                if (devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
                    lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
                }
            }
            // Only ever switches to the shorter LAN interval; a non-LAN connection leaves
            // sendSpace unchanged.
            if (devInfo.com_udp_info.is_lan_connect == 1)
                sendSpace = SEND_CTRL_SIGN_SPACE_LANDEV;
        }

        return lampInfo == null ? false : true;
    }

    /**
     * Sets up three quick brightness presets, then loads power, brightness and colour from the
     * lamp, selecting mode 3 when action is 1.
     */
    private void initPanelViewType() {
        Drawable drawable = getResources().getDrawable(R.drawable.rf_light_value);
        lightPanelView.setLeftModeDrawable(drawable);
        lightPanelView.isLeftNotAlwaysEnable = true;
        lightPanelView.supportExtraMode = 3;
        lightPanelView.setQuickCtrlDesc("20%", "50%", "100%");
        if (lampInfo != null) {
            // Receives isOffline, which onCreate has just copied from lampInfo.onoff.
            lightPanelView.setPowerStatus(isOffline);
            lightPanelView.setLightValue(lampInfo.l);
            lightPanelView.setRgbValue(lampInfo.rgb());
            if (lampInfo.action == 1) {
                lightPanelView.setModeStatus(3);
            }
        }
        lightPanelView.postRefreshView();
    }

    private void initViewClickListener() {
        lightPanelView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
            // 点击开关
            @Override
            public void onClickPower(LightPanelView lightPanelView, int type) {
                // 快速点击
                if (AppTimerManager.clickInTime(CLICK_CTRL_SPACE))
                    return;
                onClickSwitch();
            }

            @Override
            public void onCtrlRGBColor(LightPanelView lightPanelView, int rgbValue,
                    boolean isFromUser) {
                if (isSwitchCliked)
                    return;
                if (lampInfo != null
                        && (isFromUser || !AppTimerManager.appearInTime(sendSpace))) {
                    setLedeValues(Color.red(rgbValue), Color.green(rgbValue), Color.blue(rgbValue),
                            lampInfo.l, 0, 0);
                    sendCmd();
                }
            }

            @Override
            public void onChangeCtrlColdValue(LightPanelView lightPanelView, int value,
                    boolean isFromUser) {
                if (lampInfo != null) {
                    // Plays a sound only; no value is sent for this control.
                    soundUtls.playSound(1);
                }
            }

            // 亮度变化
            @Override
            public void onLightValueChange(LightPanelView lightPanelView, int globleValues,
                    boolean isFromUser) {
                if (isSwitchCliked)
                    return;
                // Stored before throttling, so the static value follows the slider even when
                // setLightValues sends nothing.
                globleLightValues = globleValues;
                setLightValues(globleLightValues, isFromUser);
                soundUtls.playSound(2);
            }

            // 点击按钮选择固定值
            @Override
            public void onClickLightMode(LightPanelView lightPanelView, int mode) {
                lightPanelView.setColourTempValueSelected(mode);
                // A scale of 0 for the chosen mode sends nothing and leaves the brightness control
                // as it was.
                int value = lightPanelView.getLightValueScale(mode);
                if (value != 0) {
                    setLightValues(value, true);
                    lightPanelView.setLightValue(value);
                }
            }

            // 切换界面模式
            @Override
            public void onClickSwitchPanel(LightPanelView lightPanelView, int type) {
                // Mode changes need a known lamp that is on, with no power command in flight.
                if (null == lampInfo || !lampInfo.onoff) {
                    // 关灯时不切换
                } else if (isSwitchCliked) {
                    // 开关操作未完成
                } else {
                    switchPanelStyle(type);
                    // Type 1 sends the current colour with last argument 0, and type 3 with 1
                    // after showing the inner progress. Any other type only restyles the panel.
                    if (type == 1) {
                        lampInfo.setValues(lightPanelView.getRgbValue(), lampInfo.l, 0, 0, 0);
                        sendCmd();
                    } else if (type == 3) {
                        lightPanelView.setInnerProgressVisible(true);
                        lampInfo.setValues(lightPanelView.getRgbValue(), lampInfo.l, 0, 0, 1);
                        sendCmd();
                    }
                }
            }

            @Override
            public void onClickPowerLeft(LightPanelView lightPanelView) {
                lightPanelView.setInnerProgressOpposed();
            }
        });
    }

    /**
     * isSwitchCliked stays set until switchLineState runs from refreshUI; the sound plays even
     * without lamp info.
     */
    private void onClickSwitch() {
        if (lampInfo != null) {
            lampInfo.onoff = !isOffline;
            isSwitchCliked = true;
            lampInfo.ctrlStatePower(handle);
        }
        soundUtls.playSound(1);
    }

    /**
     * With local edits pending, only the power state is applied, and only once every send is
     * answered and a power click is outstanding. Otherwise a forced or idle refresh drops pending
     * tracking and picks the style from action (0 gives style 1 with the colour, anything else
     * style 3), then applies brightness and power.
     */
    private void refreshUI(boolean force) {
        if (lampInfo == null)
            return;

        if (isLocalRefreshEvent) {
            if (controlCounter < 1 && isSwitchCliked) {
                isOffline = lampInfo.onoff;
                switchLineState(lampInfo.onoff);
            }
            return;
        }

        // force comes from onResume; UE_INFO_MODIFY passes false, so pending commands keep the
        // current style.
        if (force || controlCounter < 1) {
            cleanClickControl();
            if (lampInfo.action == 0) {
                switchPanelStyle(1);
                lightPanelView.setRgbValue(lampInfo.rgb());
            } else {
                switchPanelStyle(3);
            }
        }
        lightPanelView.setLightValue(lampInfo.l);
        isOffline = lampInfo.onoff;
        switchLineState(lampInfo.onoff);
    }

    private void switchLineState(boolean isOffline) {
        // Clearing the flag here re-enables the colour, brightness and mode handlers.
        isSwitchCliked = false;
        lightPanelView.setPowerStatus(isOffline);
    }

    private void switchPanelStyle(int actionMode) {
        lightPanelView.setModeStatus(actionMode);
        lightPanelView.refreshView();
    }

    private void setLightValues(int values, boolean isFromUser) {
        // Sends only a changed brightness, e.g. 128 while lampInfo.l is already 128 sends nothing.
        // Colour, cold and action are kept.
        if (isFromUser || !AppTimerManager.appearInTime(sendSpace))
            if (lampInfo != null && lampInfo.l != values) {
                setLedeValues(lampInfo.r, lampInfo.g, lampInfo.b, values, lampInfo.cold,
                        lampInfo.action);
                sendCmd();
            }
    }

    private void setLedeValues(int r, int g, int b, int l, int cold, int action) {
        lampInfo.r = r;
        lampInfo.g = g;
        lampInfo.b = b;
        lampInfo.l = l;
        lampInfo.cold = cold;
        lampInfo.action = action;
        // modeId is reset on every edit made through this method.
        lampInfo.modeId = 0;
    }

    private void sendCmd() {
        int ret = 0;
        // An empty mGroupHandles controls the single handle, otherwise the whole group. A nonzero
        // result is shown as an error and is not counted as pending.
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            ret = lampInfo.LEDECtrState(handle);
        } else {
            ret = lampInfo.LEDECtrState(mGroupHandles);
        }
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the sound preference on every start, so a change made while the activity was
        // hidden takes effect.
        if (soundUtls != null)
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globleLightValues = 255;
        lightPanelView = new LightPanelView(this);
        setTabImmerseStyle(true);
        setContentView(lightPanelView);
        setStatusErrFullScreenEnabled(true);

        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        Bundle bundle = getIntent().getExtras();
        // Must be read before initDevInfo, which looks the device up by this handle.
        handle = bundle.getInt("handle", 0);
        // A group title forces the title bar on and shows that title.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }

        // Created in onCreate on the main thread, so refreshRunable runs there too.
        delayRefreshHandler = new Handler();

        initViewClickListener();

        // Runs 2 s after the last pending reply; clearing the flag lets later device reports
        // redraw the panel.
        refreshRunable = new Runnable() {
            @Override
            public void run() {
                isLocalRefreshEvent = false;
                globleLightValues = 255;
            }
        };

        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissProcessBarDialog();
            }
        };
        // Without lamp info the activity shows an offline toast, logs the handle and finishes.
        if (initDevInfo() == true) {
            isOffline = lampInfo.onoff;

            initPanelViewType();
         // 点击空白返回
            setErrStausClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("lampInfo is null, handle=" + handle);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a full redraw on each resume, unless local edits are still inside the refresh
        // delay, in which case refreshUI applies only the power state.
        if (initDevInfo() == true) {
            refreshUI(true);
            checkStatus(0, handle, devInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared brightness so the next panel starts at 255, and frees the sound pool.
        globleLightValues = 255;
        if (soundUtls != null)
            soundUtls.release();
    }
}
