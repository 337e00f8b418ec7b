/*
 * An Android screen that drives an RF lamp's cold-light brightness, plus an RGB page, for one of
 * three targets: a single local light, a gateway group, or a remote-control key. Intent extras
 * pick the target, and initDevInfo resolves the shared RFLightState (lampInfo), finishing the
 * activity when there is none. Panel callbacks change lampInfo and pass it to sendCmd, which sends
 * it through group control, remote control or the lamp's own setLightState. After a successful
 * send, device info-modify events stop refreshing the UI for 5 seconds, after which the UI is
 * redrawn from lampInfo. Between onStart and onStop, a self-rescheduling runnable polls the
 * gateway every 5 seconds.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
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

public class RFLightSingleCModeActivity extends BaseActivity {
    private static final boolean DEBUG = true;
    protected String title;
    protected int groupId;
    /**
     * For a single light this is the light's own object handle; for group or remote control it is
     * the handle passed to the gateway lookups in initDevInfo.
     */
    protected int handle;
    protected int rmtId;
    protected byte keyId;
    protected DevInfo devInfo;
    private Slave slave;

    protected int pageType;

    private Drawable nightModeDrawable, lightDrawable;
    private Drawable rgbPageDrawable, wcPageDrawable;

    protected RFLightState lampInfo;
    protected boolean showTitle;
    /**
     * Set true by a successful send and cleared by refreshRunable 5 seconds later; while true,
     * UE_INFO_MODIFY events do not redraw, so device reports cannot overwrite values just set.
     */
    private boolean isLocalRefreshEvent;
    /**
     * Throttle interval in milliseconds: drag updates are sent only when
     * AppTimerManager.appearInTime(sendSpace) returns false, while touch-up or remote sends always
     * go out.
     */
    private int sendSpace = 300;

    private RFLightPanelView lightPanelView;
    private SoundUtls soundUtls;

    /**
     * Handle of the first slave found for the group or remote key, or 0 when none has a light
     * state; used by polling and by the callback filter.
     */
    private int mQueryHandle;

    /**
     * Without extras every target field stays 0, so the page falls back to single-light control.
     */
    private void getExtraData() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            handle = bd.getInt("handle", 0);
            rmtId = bd.getInt("remote_control_id");
            keyId = bd.getByte("key_id");
            groupId = bd.getInt("group_id", 0);
            title = bd.getString("title");
            showTitle = bd.getBoolean("ShowTitle", true);
            pageType = bd.getInt("light_page_stytle", 0);
            // With no title bar the page is embedded in a tab, so the immersive tab style is used
            // and refreshTitle forwards the name to RFLightTabActivity.
            if(!showTitle){
                setTabImmerseStyle(true);
            }
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // On false, initDevInfo has already called finish(), so no panel or sound pool is created
        // and both stay null.
        boolean initDevResult = initDevInfo();

        if (initDevResult) {
        	lightPanelView = new RFLightPanelView(this);
			setContentView(lightPanelView);
			setStatusErrFullScreenEnabled(true);
            if (showTitle) {
                lightPanelView.setFullScreenEnable(showTitle);
                setImmerseStyle(showTitle);
                setTitleBackgroudColor(Color.TRANSPARENT);
                initMoreMenu();
            }

            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            // The sound flag comes from the user configuration; false is passed as the second
            // (vibrate) argument.
            boolean active = ConfigUtils.getSoundEnable();
            soundUtls.setSoundAndViabrate(active, false);

            setTitleVisibility(showTitle);
            refreshTitle();

            initViewClickListener();
        }
    }

    /**
     * 刷新标题
     */
    protected void refreshTitle() {
        // A remote key takes precedence over a group, because only the rmtId check decides this
        // branch.
        if (rmtId != 0) {
            // 遥控器控制，使用传入的标题
            setTitle(title);
        } else {
            String name;
            if (groupId != 0) {
                // 群组控制，则标题是群组名字
                name = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
            } else {
                // 本地控制
                name = WuDev.getWuDevName(slave);
            }
            if (showTitle) {
                setTitle(name);
            } else {
                RFLightTabActivity.setLigthTabTitle(name);
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Polling starts at once on start; since the runnable reposts itself, the removeCallbacks
        // in onStop is what ends the loop.
        if (queryRunnable != null) {
            delayRefreshHandler.post(queryRunnable);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    /**
     * Requires lightPanelView and lampInfo to be set, since both are dereferenced below.
     */
    @Override protected void initSubView() {
        super.initSubView();
        Resources res = getResources();
        nightModeDrawable = res.getDrawable(R.drawable.lede_night_mode);
        lightDrawable = res.getDrawable(R.drawable.rf_light_value);
        rgbPageDrawable = res.getDrawable(R.drawable.rf_light_rgb_mode);
        wcPageDrawable = res.getDrawable(R.drawable.rf_light_wc_mode);

        // 设置进度条非自动消失状态
        lightPanelView.setInnerProgressAutoDismissEnable(false);

		//这里默认设置为第二页
		lightPanelView.setModeStatus(2);

		lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(lightDrawable);
        lightPanelView.setRightModeDrawable(getRightModeDrawable());
        lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
        lightPanelView.setSingleCMode(true);
        lightPanelView.isModeRightHighLight = true;
        lightPanelView.supportExtraMode = 2;
        // These labels match the four brightness levels that modeToClightValue produces.
        lightPanelView.setQuickCtrlDesc("25%", "50%", "75%", "100%");
        if (isSingleLight() && !lampInfo.power) {
            // 单灯控制且power 为 false 则初始应该隐藏进度条
            lightPanelView.setInnerProgressVisible(false);
        }
        // RGB-capable lights already in RGB mode open on page 1 instead of the default page 2.
        if (lampInfo.isOrRgbTypeLight() && lampInfo.isRGBMode()) {
            // 对于是 RGB或RGBW 类型的且处于 RGB模式的要特殊处理
            lightPanelView.setModeStatus(1);
        }

        // 设置标题颜色
        setTitleTxtColor(res.getColor(R.color.black));
        // 设置返回按钮颜色
        setBackBtnColorFilter(res.getColor(R.color.black));
        // 设置更多按钮
        setMoreMenuBtnColorFilter(res.getColor(R.color.black));
    }

    protected void initMoreMenu() {
        if (isSingleLight()) {
            // 只在本地控制时显示更多按钮
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The menu is built on the first tap and reused afterwards; its only item
                    // opens the slave info page.
                    if (mMenu == null) {
                        mMenu = new PopMenu(RFLightSingleCModeActivity.this);
                        PopMenuItem item = new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title));
                        mMenu.addItem(item);
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

                            @Override public void onItemClick(String title) {
                                if (getString(R.string.dev_info_title).equals(title)) {
                                    if (slave != null) {
                                        UIHelper.showSlaveInfoPage(RFLightSingleCModeActivity.this, slave);
                                    }
                                }
                            }
                        });
                    }
                    mMenu.show(v);

                }
            });
        }
    }

    /**
     * Only page type 33 shows the night-mode button in the left center; every other type gets
     * none.
     */
    private Drawable getLeftCenterDrawable() {
        return pageType == 33 ? nightModeDrawable : null;
    }

    /**
     * For page type 33 the right button switches pages, showing the WC icon while on page 1 and
     * the RGB icon otherwise; every other type shows the night-mode button. onClickSwitchPanel
     * branches on which of these instances is returned.
     */
    private Drawable getRightModeDrawable() {
        return (pageType == 33 ? (lightPanelView.getModeStatus() == 1 ? wcPageDrawable
                : rgbPageDrawable)
                : nightModeDrawable);
    }

    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    private void initViewClickListener() {
        lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {

            @Override public void onColdLightValueChange(RFLightPanelView panelView, int coldLightValue, boolean toRemote) {
                soundUtls.playSound(2);
                sendCLightValue(coldLightValue, toRemote);
                refreshExtraUI();
            }

            @Override public void onRGBLightValueChange(RFLightPanelView panelView, int rgbLightValue, boolean toRemote) {
                sendRgbValue(panelView.getRgbValue(), rgbLightValue, toRemote);
                soundUtls.playSound(2);
            }
        });
        lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {

            @Override public void onClickLightMode(RFLightPanelView panelView, int style) {
                soundUtls.playSound(1);
                // The tapped preset flag becomes a brightness and is always sent; the panel then
                // shows the cold-light value read back from lampInfo.
                sendCLightValue(modeToClightValue(style), true);
                panelView.setColdLightValue(lampInfo.getColdLight());
                refreshExtraUI();
            }

            @Override public void onClickLeftCenter(RFLightPanelView panelView) {
                soundUtls.playSound(1);
                sendNightValue();
                refreshUI();
            }

            @Override public void onClickSwitchPanel(RFLightPanelView panelView, int style) {
                soundUtls.playSound(1);
                Drawable rightModeDrawable = getRightModeDrawable();
                // This is an identity check against the cached drawables, so the drawable chosen
                // decides between sending night mode and switching pages.
                if (rightModeDrawable == nightModeDrawable) {
                    sendNightValue();
                } else if (rightModeDrawable == rgbPageDrawable || rightModeDrawable == wcPageDrawable) {
                    lightPanelView.setModeStatus(style);
                    // Switching pages resends the current values of the new page, so the lamp
                    // follows the page the user now sees.
                    if (style == 2) {
                        sendCLightValue(panelView.getColdLightValue(), true);
                        lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
                    } else if (style == 1) {
                        sendRgbValue(panelView.getRgbValue(), panelView.getRGBLightValue(), true);
                        lightPanelView.setLeftCenterDrawable(null);
                    } else {
                        Log.Activity.e("error panel style, panelStyle=" + style);
                    }

                    // The page has just changed, so the right icon is recomputed to point at the
                    // other page.
                    lightPanelView.setRightModeDrawable(getRightModeDrawable());
                    lightPanelView.refreshView();
                }
                refreshUI();
            }

            @Override public void onClickRightCenter(RFLightPanelView panelView) {
                // 空实现
            }

            @Override public void onClickPowerLeft(RFLightPanelView panelView) {
                // 空实现
            }

            // isCancel is passed as the touch-up flag, so the final colour always bypasses the
            // throttle.
            @Override public void onCtrlRGBColor(RFLightPanelView panelView, int color, boolean isCancel) {
                sendRgbValue(color, panelView.getRGBLightValue(), isCancel);

            }

            @Override public void onChangeCtrlColdValue(RFLightPanelView panelView, int coldLightValue,
                    boolean isCancel) {
                // 空实现
            }

            @Override public void onClickPower(RFLightPanelView panelView, int isOn) {
                // The panel's power state and progress bar change only when the command was
                // accepted.
                boolean suc = onClickSwitch();
                if (suc) {
                    panelView.setPowerStatus(isOn);
                    panelView.setInnerProgressVisible(lampInfo.power);
                }
            }

            @Override public void onLightValueChange(RFLightPanelView panelView, int lightValue,
                    boolean isCancel) {
                // 空实现
            }
        });
    }

    /**
     * Reads the mode as bit flags: 1 gives 25, bit 1 gives 50, bit 2 gives 75, anything else gives
     * 100. For example, 6 (binary 110) has bit 1 set and gives 50, and 512 falls through to 100.
     */
    private int modeToClightValue(int mode) {
        int clightValue = 100;
        if (mode == 1) {
            clightValue = 25;
        } else if ((mode >> 1 & 1) == 1) {
            clightValue = 50;
        } else if ((mode >> 2 & 1) == 1) {
            clightValue = 75;
        }
        return clightValue;
    }

    private boolean onClickSwitch() {
        // The new power is the opposite of the panel's current on/off state, sent with control
        // mode 13.
        lampInfo.power = !lightPanelView.getOnoffStatus();
        soundUtls.playSound(1);
        return sendCmd(13);
    }

    private PopMenu mMenu;

    @Override protected void onDestroy() {
        // soundUtls is null when initDevInfo failed in onCreate.
        if (soundUtls != null) {
            soundUtls.release();
        }

        super.onDestroy();
    }

    private void refreshExtraUI() {
        int extraMode = 0;
        // RGB mode highlights no preset; otherwise only exact values 25, 50, 75 or 100 select one.
        // 100 maps to 1 << 9 (512), which modeToClightValue turns back into 100 through its
        // fallback.
        if (lampInfo.modeId != RFLightState.RF_LIGHT_RGB_MODEID) {
            if (lampInfo.getColdLight() == 25) {
                extraMode = 1;
            } else if (lampInfo.getColdLight() == 50) {
                extraMode = 1 << 1;
            } else if (lampInfo.getColdLight() == 75) {
                extraMode = 1 << 2;
            } else if (lampInfo.getColdLight() == 100) {
                extraMode = 1 << 9;
            }
        }
        lightPanelView.setColourTempValueSelected(extraMode);
    }

    private void refreshUI() {
        // Redraws power, progress visibility, values and preset highlight from lampInfo; it does
        // nothing before a state is resolved.
        if (lampInfo != null) {
            lightPanelView.setPowerStatus(lampInfo.power);
            lightPanelView.setInnerProgressVisible(lampInfo.power);
            refreshViewData();
            refreshExtraUI();

            lightPanelView.refreshView();
        }
    }

    private void refreshViewData() {
        lightPanelView.setColdLightValue(lampInfo.getColdLight());
        lightPanelView.setRgbValue(lampInfo.getRGB());
        lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
    }

    private void sendRgbValue(int rgb, int lightValue, boolean isTouchUp) {
        // Throttled like sendCLightValue, so rapid drag events within sendSpace are dropped.
        if (isTouchUp || !AppTimerManager.appearInTime(sendSpace)) {
            // Lights that have both cold light and RGB also carry the panel's current cold-light
            // value in action.
            if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_AND_RGB) {
                lampInfo.cold = lightPanelView.getColourTempValue();
                lampInfo.action = lightPanelView.getColdLightValue();
            }
            lampInfo.setRGB(rgb);
            lampInfo.l = lightValue;
            // RGB sends use mode id 7 with control mode 11, while cold-light and night sends use
            // mode id 10 with control mode 14.
            lampInfo.modeId = 7;
            sendCmd(11);
        }
    }

    private void sendCLightValue(int action, boolean toRemote) {
        if (toRemote || !AppTimerManager.appearInTime(sendSpace)) {
            lampInfo.action = action;
            lampInfo.modeId = 10;
            sendCmd();
        }
    }

    private void sendNightValue() {
        // Night mode always turns the lamp on at action 1, the lowest brightness the presets can
        // set.
        lampInfo.power = true;
        lampInfo.action = 1;
        lampInfo.modeId = 10;
        sendCmd();
    }

    private boolean sendCmd() {
        return sendCmd(14);
    }

    /**
     * 发送灯光控制命令
     * 
     * @param ctrlMode 控制模式
     * @return 发送成功返回 true
     */
    private boolean sendCmd(int ctrlMode) {
        boolean success = true;
        lampInfo.ctrl_mode = ctrlMode;
        // Every send forces cold to 50, overriding any value the caller put there.
        lampInfo.cold = 50;
        int ret = 0;
        // Groups go through ClRFGroupCtrl, remote keys through ClRFLampRmtCtrl, and a single light
        // applies the state to its own handle.
        if (!isSingleLight()) {
            if (groupId != 0) {
                ret = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
            } else {
                ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            ret = lampInfo.setLightState(handle);
        }
        // On failure the error is shown and controlClick is skipped, so device reports keep
        // refreshing the UI.
        if (ret != CLib.RS_OK) {
            success = false;
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
        Log.Activity.d("sendCmd " + " r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        return success;
    }

    private void controlClick() {
        isLocalRefreshEvent = true;
        // Removing before posting restarts the 5-second window on each send instead of stacking
        // refreshes.
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, 5000);
    }

    private Handler delayRefreshHandler = new Handler();

    private Runnable refreshRunable = new Runnable() {

        @Override public void run() {
            isLocalRefreshEvent = false;
            // The flag is always cleared, but the redraw happens only while the page is visible;
            // otherwise onResume redraws later.
            if (isPageVisible) {
                refreshUI();
            }
        }
    };

    private Runnable queryRunnable = new Runnable() {
        @Override public void run() {
            // A single light polls its own handle; group or remote control polls the first slave,
            // or 0 if none was found.
            int queryHandle = handle;
            if (!isSingleLight()) {
                queryHandle = mQueryHandle;
            }
            if (devInfo != null) { // 防止出现DevInfo为null的情况
                // The query goes through the gateway identified by devInfo.handle.
                CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { queryHandle });
            }
            delayRefreshHandler.postDelayed(this, 5000);
        }
    };

    @Override protected void CallbackHandler(int type, int devHandle, int result) {
        super.CallbackHandler(type, devHandle, result);
        // Events are ignored while the target handle or the event's handle is 0.
        if (handle == 0 || devHandle == 0) {
            return;
        }
        // A single light accepts every nonzero event handle; group or remote control accepts only
        // the gateway handle or the first slave's handle.
        if (!(isSingleLight() || devHandle == handle || devHandle == mQueryHandle)) {
            return;
        }

        switch (type) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // Login state changes re-resolve devInfo first, so checkStatus sees the current
                // device object.
                initDevInfo();
                checkStatus(type, devHandle, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                // Skipped during the 5-second window after a local send; checkStatus still runs.
                if (!isLocalRefreshEvent) {
                    if (initDevInfo()) {
                        refreshUI();
                        refreshTitle();
                    }
                }
                checkStatus(type, devHandle, devInfo);
                break;
            default:
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Re-resolves the state on each resume, since it may have been replaced while the page was
        // hidden.
        if (initDevInfo()) {
            refreshUI();
            refreshTitle();
        }
    }

    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            Slave sl;
            if (groupId != 0) {
                sl = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                sl = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
            }
            // When the first slave has no light state, lampInfo keeps any previous value and
            // polling falls back to handle 0.
            RFLightState state = RFLightDev.getLightState(sl);
            if (state != null) {
                lampInfo = state;
                mQueryHandle = sl.handle;
            } else {
                mQueryHandle = 0;
            }
        } else {
            Obj o = UserManager.getObjByHandle(handle, isPhoneUser);
            if (o != null) {
                devInfo = o.dev_info;
                if (o instanceof Slave) {
                    slave = (Slave) o;
                    if (slave.rfdev != null) {
                        // The light state is the slave's private RF data, cast to RFLightState.
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }

        // This is reached only if no state was ever resolved, because earlier values are not
        // cleared above.
        if (lampInfo == null) {
            // 设备已经离线
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        }
        // Callers must skip UI work on false, since the activity is already finishing.
        return lampInfo != null;
    }
}
