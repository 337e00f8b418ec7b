/*
 * Drives one colour lamp, or a group of lamps, from an RFLightPanelView. Panel gestures write RGB,
 * brightness, colour-temperature and mode values into the shared LedeLampInfo. Then
 * cmdHandler.onHappened passes a command key on, and every doFirst/doLast callback lands in doCmd,
 * which sends power, RGB or white-light state. Device callbacks and onResume re-read the DevInfo
 * by handle and redraw the panel from lampInfo. initDevInfo must have found lamp info before any
 * panel or send method runs, because those methods use lampInfo without a null check.
 */
package com.galmevo.ledelight;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.light.RFLightPanelView;

/**
 * 幻彩灯控制界面
 */
public class MagicLightPanelActivity extends BaseActivity {
    private RFLightPanelView lightPanelView = null;
    private Drawable nightModeDrawable = null;
    private Drawable wcPageDrawable = null;
    private Drawable rgbPageDrawable = null;
    private Drawable lightDrawable = null;
    /**
     * Interval passed to AppTimerManager.appearInTime while a slider is dragged: 1000 by default,
     * lowered to 100 when the device reports a LAN connection.
     */
    private int sendSpace = 1000;
    /**
     * Device handle from the "handle" intent extra, used to look up the device and to send
     * commands when no group handles are set.
     */
    private int handle = 0;
    private SoundUtls soundUtls = null;
    private DevInfo devInfo = null;
    private LedeLampInfo lampInfo = null;
    private final static int CMD_KEY_POWER = 1;
    private final static int CMD_KEY_VALUE = 2;
    private final static int CMD_KEY_WC = 3;

    /**
     * Both doFirst and doLast go through doCmd, so the same send happens for either callback.
     * doRefresh redraws only when initDevInfo finds lamp info again.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int cmd_key, Object val) {
            doCmd(cmd_key);
        }

        @Override
        public void doLast(int cmd_key, Object val) {
            doCmd(cmd_key);
        }

        @Override
        public void doRefresh() {
            if (initDevInfo()) {
                refreshUI();
            }
        }
    };

    /**
     * Maps a command key to its send method. Unknown keys are ignored.
     */
    private void doCmd(int cmd_key) {
        if (cmd_key == CMD_KEY_POWER)
            sendPowerCmd();
        else if (cmd_key == CMD_KEY_VALUE)
            sendCmd();
        else if (cmd_key == CMD_KEY_WC)
            sendWcCmd();
    }

    /**
     * 设备状态发生变化时的回调，只处理当前设备
     * @param type 回调类型
     * @param arg1 设备句柄
     * @param arg2 附加参数
     */
    @Override
    protected void CallbackHandler(int type, int arg1, int arg2) {
        // Callbacks for other devices are dropped below, so this screen reacts only to its own
        // handle.
        super.CallbackHandler(type, arg1, arg2);

        if (handle != arg1) {
            return;
        }
        switch (type) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // Device info is re-read first so that checkStatus gets the current DevInfo, which
                // may be null.
                initDevInfo();
                checkStatus(type, arg1, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                // Content changes go through cmdHandler rather than refreshing directly, so its
                // doRefresh re-checks the lamp info before redrawing.
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightPanelView = new RFLightPanelView(this);

        // 设置透明状态栏
        setTabImmerseStyle(true);
        setContentView(lightPanelView);
        setStatusErrFullScreenEnabled(true);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        Bundle bundle = this.getIntent().getExtras();
        // A missing "handle" extra gives 0, which initDevInfo then fails to resolve, closing the
        // screen.
        handle = bundle.getInt("handle", 0);
        // A non-empty group title always forces the title bar on; otherwise the "ShowTitle" extra
        // decides, defaulting to shown.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }

        initViewClickListener();
        // initPanelViewType reads lampInfo unguarded, so the screen finishes here before that call
        // when no lamp info was found.
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("lampInfo is null, handle=" + handle);
            finish();
            return;
        }
        initPanelViewType();

        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控制设备对象，即 devInfo
     * @return 未获取到灯的信息时返回false
     */
    private boolean initDevInfo() {
        // The local lampInfo below decides the return value, but the field is only overwritten
        // when a LedeLampInfo is found, so a failed lookup leaves the previous field value in
        // place.
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        LedeLampInfo lampInfo = null;
        if (devInfo != null && devInfo.com_udp_info != null) {
            if (devInfo.com_udp_info.device_info != null &&
                    devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
                lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
                this.lampInfo = lampInfo;
            }
            // sendSpace is only ever lowered here, never reset to 1000 if the connection later
            // stops being LAN.
            if (devInfo.com_udp_info.is_lan_connect == 1) {
                sendSpace = 100;
            }
        }
        return lampInfo != null;
    }

    /**
     * 初始化面板类型
     */
    private void initPanelViewType() {
        Resources resources = getResources();
        nightModeDrawable = resources.getDrawable(R.drawable.lede_night_mode);
        lightDrawable = resources.getDrawable(R.drawable.rf_light_value);
        rgbPageDrawable = resources.getDrawable(R.drawable.rf_light_rgb_mode);
        wcPageDrawable = resources.getDrawable(R.drawable.rf_light_wc_mode);
        // Mode status 1 is the RGB page and 2 the white colour-temperature page, matching the
        // action values 0 and 1 written by setLedeValues.
        int modeStatus = lampInfo.isRgbMode() ? 1 : 2;
        lightPanelView.setInnerProgressVisible(lampInfo.onoff);
        lightPanelView.setInnerProgressAutoDismissEnable(false);
        lightPanelView.setModeStatus(modeStatus);
        lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(lightDrawable);
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.supportExtraMode = 2;
        lightPanelView.setQuickCtrlDesc(
                getString(R.string.rf_light_warm),
                getString(R.string.rf_light_neuter),
                getString(R.string.rf_light_white));
        // The right button shows the page the user can switch to: the white page while in RGB
        // mode, otherwise the RGB page.
        lightPanelView.setRightModeDrawable(lampInfo.isRgbMode() ? wcPageDrawable : rgbPageDrawable);
        lightPanelView.postRefreshView();
    }

    /**
     * 初始化点击事件监听器
     * <p>包括面板上的RGB 色轮拖动事件，色温拖动事件，模式切换按钮，点击快捷色温事件等等...</p>
     */
    private void initViewClickListener() {
        lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {

            @Override
            public void onRGBLightValueChange(RFLightPanelView view, int lightValue, boolean isUp) {
                // The RGB brightness is also copied into LedePanelActivity's static
                // globleLightValues.
                LedePanelActivity.globleLightValues = lightValue;
                // The last argument is the action: 0 for the RGB slider, 1 for the cold-light
                // slider.
                setLightValues(lightValue, isUp, 0);
                soundUtls.playSound(2);
            }

            @Override
            public void onColdLightValueChange(RFLightPanelView view, int lightValue, boolean isUp) {
                setLightValues(lightValue, isUp, 1);
                soundUtls.playSound(2);
            }
        });

        lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {
            @Override
            public void onLightValueChange(RFLightPanelView view, int lightValue, boolean isUp) {
            }

            @Override
            public void onCtrlRGBColor(RFLightPanelView view, int rgb, boolean isUp) {
                setRgbValues(rgb, view.getRGBLightValue(), isUp);
            }

            @Override
            public void onChangeCtrlColdValue(RFLightPanelView view, int coldValue, boolean isUp) {
                setWcValues(coldValue, view.getColdLightValue(), isUp);
            }

            @Override
            public void onClickLightMode(RFLightPanelView view, int dstMode) {
                view.setColourTempValueSelected(dstMode);
                // Quick colour-temperature buttons send only on the white page. getColdValueScale
                // returns -1 for a button with no preset, and then nothing is sent. Otherwise
                // brightness is forced to 100 and sent at once.
                if (view.getModeStatus() == 2) {
                    soundUtls.playSound(1);
                    int coldValue = view.getColdValueScale(dstMode);
                    if (coldValue != -1) {
                        view.setColourTempValue(coldValue);
                        view.setColdLightValue(100);
                        view.refreshView();
                        setWcValues(coldValue, 100, true);
                    }
                }
            }

            @Override
            public void onClickLeftCenter(RFLightPanelView view) {
            }

            @Override
            public void onClickRightCenter(RFLightPanelView view) {
            }

            @Override
            public void onClickSwitchPanel(RFLightPanelView view, int mode) {
                // Switching pages is ignored while the lamp is off or unknown.
                if (lampInfo == null || !lampInfo.onoff)
                    return;
                view.setInnerProgressVisible(true);
                switchPanelStyle(mode);
                if (mode == 1) {
                    setRgbValues(view.getRgbValue(), view.getRGBLightValue(), true);
                } else if (mode == 2) {
                    // The stored colour temperature is kept and the cold brightness is passed as
                    // the brightness.
                    setWcValues(lampInfo.cold, view.getColdLightValue(), true);
                }
                // The button is updated after the send because setRgbValues/setWcValues change
                // lampInfo's mode through the action they store.
                view.setRightModeDrawable(lampInfo.isRgbMode() ? wcPageDrawable : rgbPageDrawable);
            }

            @Override
            public void onClickPowerLeft(RFLightPanelView view) {
                view.setInnerProgressOpposed();
            }

            @Override
            public void onClickPower(RFLightPanelView view, int type) {
                onClickSwitch();
                // onClickSwitch has already toggled lampInfo.onoff, so the panel reflects the new
                // power state.
                view.setPowerStatus(lampInfo.onoff);
                view.setInnerProgressVisible(lampInfo.onoff);
            }
        });
    }

    /**
     * 回调函数 开关按钮被点击
     */
    private void onClickSwitch() {
        if (lampInfo != null) {
            // The toggle is made locally before sending, so the UI changes without waiting for the
            // device.
            lampInfo.onoff = !lampInfo.onoff;
        }
        cmdHandler.onHappened(CMD_KEY_POWER, lampInfo);
        refreshUI();
        soundUtls.playSound(1);
    }

    /**
     * 刷新面板扩展色温
     */
    private void refreshExtraUI() {
        int colorTemp = 0;
        // A preset button is highlighted only on the white page with l at 100 and cold exactly 0,
        // 50 or 100, giving index 1, 2 or 4. For example, cold 50 gives 2, while cold 40 or l 90
        // gives 0, so nothing is highlighted.
        if (!lampInfo.isRgbMode() && lampInfo.l == 100) {
            if (lampInfo.cold == 0) {
                colorTemp = 1;
            } else if (lampInfo.cold == 50) {
                colorTemp = 2;
            } else if (lampInfo.cold == 100) {
                colorTemp = 4;
            }
        }
        lightPanelView.setColourTempValueSelected(colorTemp);
    }

    /**
     * 刷新面板UI
     */
    private void refreshUI() {
        switchLineState(lampInfo.onoff);
        lightPanelView.setRGBLightValue(lampInfo.l);
        lightPanelView.setColdLightValue(lampInfo.cold_l);
        lightPanelView.setRgbValue(lampInfo.rgb());
        lightPanelView.setColourTempValue(lampInfo.cold);
        refreshExtraUI();
    }

    private void sendCmd() {
        int ret;
        // With no group handles the command goes to this single device; otherwise the same state
        // is sent to every handle in mGroupHandles.
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            ret = lampInfo.LEDECtrState(handle);
        } else {
            ret = lampInfo.LEDECtrState(mGroupHandles);
        }
        // Only this RGB send checks the return code; a non-zero result is shown through
        // CLib.showRSErro.
        if (ret != 0) {
            CLib.showRSErro(this.getBaseContext(), ret);
        }
    }

    private void sendPowerCmd() {
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            lampInfo.ctrlStatePower(handle);
        } else {
            lampInfo.ctrlStatePower(mGroupHandles);
        }
    }

    private void sendWcCmd() {
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            lampInfo.ctrlStateWc(handle);
        } else {
            lampInfo.ctrlStateWc(mGroupHandles);
        }
    }

    /**
     * Overwrites the full colour state in lampInfo and always clears modeId to 0. Nothing is sent
     * here; callers then pass a command key to cmdHandler.
     */
    private void setLedeValues(int r, int g, int b, int l, int cold, int cold_l, int action) {
        lampInfo.r = r;
        lampInfo.g = g;
        lampInfo.b = b;
        lampInfo.l = l;
        lampInfo.cold = cold;
        lampInfo.cold_l = cold_l;
        lampInfo.action = action;
        lampInfo.modeId = 0;
    }

    private void setLightValues(int lightValue, boolean isUp, int action) {
        // A send happens when the finger is lifted, or when appearInTime(sendSpace) returns false
        // during a drag. This keeps drag updates bounded while the final value is always sent.
        if (isUp || !AppTimerManager.appearInTime(sendSpace)) {
            lampInfo.action = action;
            // The slider value goes to whichever brightness matches the current mode, and the
            // other one is taken from the panel. In RGB mode, dragging to 60 sets l=60 and keeps
            // cold_l from the panel; in white mode it sets cold_l=60 and l from the panel.
            int rgbLightValue = lampInfo.isRgbMode() ? lightValue : lightPanelView.getRGBLightValue();
            int wcLightValue = lampInfo.isRgbMode() ? lightPanelView.getColdLightValue() : lightValue;
            setLedeValues(lampInfo.r, lampInfo.g, lampInfo.b,
                    rgbLightValue, lampInfo.cold, wcLightValue, action);
            cmdHandler.onHappened(lampInfo.isRgbMode() ? CMD_KEY_VALUE : CMD_KEY_WC, lampInfo);
        }
    }

    private void setRgbValues(int rgb, int value, boolean isUp) {
        if (isUp || !AppTimerManager.appearInTime(sendSpace)) {
            // The colour int is split into 0–255 channels. Action 0 puts lampInfo into RGB mode.
            int r = Color.red(rgb);
            int g = Color.green(rgb);
            int b = Color.blue(rgb);
            setLedeValues(r, g, b, value, lampInfo.cold, lightPanelView.getColdLightValue(), 0);
            cmdHandler.onHappened(CMD_KEY_VALUE, lampInfo);
        }
    }

    private void setWcValues(int colorTemp, int value, boolean isUp) {
        if (isUp || !AppTimerManager.appearInTime(sendSpace)) {
            // Action 1 selects white mode. The RGB colour is kept and its brightness is taken from
            // the panel.
            setLedeValues(lampInfo.r, lampInfo.g, lampInfo.b, lightPanelView.getRGBLightValue(), colorTemp, value, 1);
            cmdHandler.onHappened(CMD_KEY_WC, lampInfo);
        }
    }

    private void switchLineState(boolean lineState) {
        lightPanelView.setPowerStatus(lineState);
    }

    private void switchPanelStyle(int mStyle) {
        lightPanelView.setModeStatus(mStyle);
        lightPanelView.refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            refreshUI();
            // Type 0 is passed because this check is not triggered by a device event.
            checkStatus(0, handle, devInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            // Releases the sound pool created in onCreate.
            soundUtls.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            // Re-reading the sound setting on each start picks up changes made while this screen
            // was in the background.
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }
}
