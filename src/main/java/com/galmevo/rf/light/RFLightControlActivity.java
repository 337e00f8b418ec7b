/*
 * Drives an Android control screen for RF lamps behind a gateway, covering a single lamp, a
 * gateway group (non-zero groupId), a remote-control key (non-zero rmtId) or a list of handles in
 * mGroupHandles. initDevInfo loads an RFLightState into lampInfo, and the refresh methods copy it
 * into an RFLightPanelView. Panel callbacks edit lampInfo through the send methods, and sendCmd
 * passes it to the matching CLib call. After a successful send, a 5000 ms window keeps incoming
 * state from overwriting what the user just set. Between onStart and onStop, queryRunnable asks
 * the gateway for fresh lamp state every 5000 ms. uiPage 8, 9 and 10 mean the WC page for layer 1,
 * layer 2 and sync, and 11 means the RGB page.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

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

public class RFLightControlActivity extends BaseActivity
{

    /**
     * Only gates the log calls below; control behaviour does not depend on it.
     */
    private final static boolean DEBUG = true;
    /**
     * Throttle window passed to AppTimerManager.appearInTime when a slider change arrives with
     * sendNow false.
     */
    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
    /**
     * Used both as the quiet period after a local send and as the polling period of queryRunnable.
     */
    public static final int REFRESH_DATA_SPACE = 5000;

    /**
     * pageType is tested against these masks; this class reads only SF_RGB_PAGE and
     * SF_WCSYNC_PAGE, and a pageType of exactly 1 selects the RGB-only screen.
     */
    public static final int SF_RGB_PAGE = 0x0001; //按位取或，可同时支持多种组合
    public static final int SF_WC_PAGE = 0x0002;
    public static final int SF_W1C1_PAGE = 0x0004;
    public static final int SF_WCSYNC_PAGE = 0x0008;
    public static final int SF_SWITCH_PAGE = 0x0010;
    public static final int SF_C_ONLY_PAGE = 0x0020; //仅冷光
    public static final int SF_BELT_RGB_PAGE = 0x0040; //带灯带的RGB

    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
    private int refreshDelaySpace = REFRESH_DATA_SPACE;

    /**
     * One of 8, 9, 10 or 11; sendCmd() also sends it as lampInfo.ctrl_mode, so it decides both the
     * visible controls and how the device reads the command.
     */
    private int uiPage;
    /**
     * True from a successful send until refreshRunable fires; while set, UE_INFO_MODIFY does not
     * reload state and refresh(false) does not repaint the panel.
     */
    private boolean isLocalRefreshEvent;

    private Slave slave;
    /**
     * Lamp state that the send methods edit in place before each command; for group and remote
     * control it is the state of the first member slave.
     */
    protected RFLightState lampInfo = null;
    /**
     * Static mirror written only by initMultiDevInfo.
     */
    public static RFLightState globleLampInfo = null;
    protected DevInfo devInfo = null;
    /**
     * Gateway or lamp handle from the intent; 0 makes CallbackHandler ignore every event.
     */
    protected int handle;
    protected int rmtId;
    protected byte keyId;
    /**
     * Non-zero selects group control (isLightGroupStyle); rmtId does the same for remote-key
     * control.
     */
    protected int groupId;
    protected String titleString;
    protected boolean showTitle;

    /**
     * Created on the thread that builds the activity, so both runnables run there.
     */
    private Handler delayRefreshHandler = new Handler();
    private Runnable queryRunnable;

    private PopMenu mMenu;

    private AuxDrawable auxDrawable;

    private Drawable layerMode1;
    private Drawable layerMode2;
    private Drawable layerModeSync;

    /**
     * Layer selection 1, 2 or 3 (upper, lower, sync) for layered WC lamps; sendLayerMode cycles
     * it.
     */
    private int curLayer;
    /**
     * Mode id written into lampInfo.modeId for WC sends: 11, 9 and 10 match the warm, neutral and
     * white quick presets; 8 is turned into 9 wherever it is read.
     */
    private int wc_mode_id = 0;

    private int pageType;

    private Drawable nightModeDrawable;
    private Drawable lightDrawable;
    private Drawable rgbPageDrawable;
    private Drawable wcPageDrawable;

    /**
     * Cached colour temperature and brightness of layer 1; localCold1 and localColdLight1 below
     * hold layer 2, and sync mode writes both pairs.
     */
    private int localCold = 50;
    private int localColdLight = 100;

    private int localCold1 = 50;
    private int localColdLight1 = 100;

    /**
     * Last RGB brightness set by the user; onCreate and onDestroy reset it to 255.
     */
    public static int globleLightValues = 255;

    private RFLightPanelView lightPanelView;
    private Runnable refreshRunable;

    private Toast centerToast;

    private SoundUtls soundUtls;

    /**
     * Handle of the first member slave in group or remote mode, or 0 if none was found; used to
     * filter callbacks and as the slave to query.
     */
    private int mQueryHandle;

    /**
     * Restarts the quiet window on every send, so sends 3 s apart keep extending it and the
     * refresh runs 5 s after the last one.
     */
    private void controlClick() {
        isLocalRefreshEvent = true;
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
    }

    /**
     * Must run before initDevInfo, because the style checks read groupId, rmtId and the other
     * fields set here.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            keyId = bundle.getByte("key_id");
            showTitle = bundle.getBoolean("ShowTitle");
            titleString = bundle.getString("title");
            groupId = bundle.getInt("group_id", 0);
            pageType = bundle.getInt("light_page_stytle");

            // With the title hidden, the page uses the immersive style suitable for hosting in a
            // tab.
            if (!showTitle) {
                setTabImmerseStyle(true);
            }
        } else {
            if (DEBUG) {
                Log.Activity.e("error extras data!");
            }
        }

    }

    private int getPageLayerMode() {
        return curLayer;
    }

    /**
     * Maps curLayer 2 to page 9, 3 to page 10 and any other value to page 8.
     */
    private int getWCUiPage() {
        int uiPage = 8;
        switch (curLayer) {
            case 2:
                uiPage = 9;
                break;
            case 3:
                uiPage = 10;
                break;
        }
        return uiPage;
    }

    /**
     * Picks the first slave of the group or remote key as the representative whose state is shown
     * and sent. When it has no state, lampInfo keeps its previous value and mQueryHandle becomes
     * 0.
     */
    private void initMultiDevInfo() {
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        Slave s;
        if (isLightGroupStyle()) {
            s = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
        } else {
            s = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
        }
        RFLightState p = RFLightDev.getLightState(s);
        if (p != null) {
            lampInfo = p;
            globleLampInfo = lampInfo;
            mQueryHandle = s.handle;
        } else {
            mQueryHandle = 0;
        }
        // 群组名称
        if (isLightGroupStyle() && devInfo != null) {
            RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
            if (info != null) {
                titleString = info.name;
            }
        }
    }

    /**
     * Only a Slave supplies a title and state; lampInfo is taken from slave.rfdev.dev_priv_data
     * and is left unchanged when the object is missing, is not a Slave, or has no rfdev.
     */
    private void initSingleLightDevInfo(int h) {
        Obj o = UserManager.getObjByHandle(h, isPhoneUser);
        if (o != null) {
            devInfo = o.dev_info;
            if (o instanceof Slave) {
                slave = (Slave) o;
                titleString = slave.getObjName();
                if (slave.rfdev != null) {
                    lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                }
            }
        }
    }

    private void initViewClickListener() {
        // Panel slider and button events all end up in the send methods, which edit lampInfo and
        // call sendCmd.
        lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {

            @Override
            public void onRGBLightValueChange(RFLightPanelView v, int value, boolean fromUser) {
                globleLightValues = value;
                sendRgbValue(v.getRgbValue(), value, fromUser);
                soundUtls.playSound(2);
            }

            @Override
            public void onColdLightValueChange(RFLightPanelView v, int value, boolean fromUser) {
                // Multi-lamp sends never use mode id 8; it is replaced with 9 before the cold
                // value is sent.
                if (isSingleLight() == false) {
                    if (wc_mode_id == 8) {
                        wc_mode_id = 9;
                    }
                }
                sendColdValue(v.getColourTempValue(), value, fromUser);
                soundUtls.playSound(2);
            }
        });
        lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {

            // Chooses the action by comparing the drawable now in the right mode slot against the
            // cached drawables by identity, so this works only while getRightModeDrawable returns
            // those same instances.
            @Override
            public void onClickSwitchPanel(RFLightPanelView v, int newMode) {
                soundUtls.playSound(1);
                Drawable rightModeDrawable = getRightModeDrawable();
                if (rightModeDrawable == nightModeDrawable) {
                    sendNightMode();

                } else if (rightModeDrawable == rgbPageDrawable || rightModeDrawable == wcPageDrawable) {
                    // Mode 2 is the WC page and mode 1 is the RGB page; the current slider values
                    // are sent at once so the lamp follows the page switch.
                    lightPanelView.setModeStatus(newMode);
                    if (newMode == 2) {
                        uiPage = getWCUiPage();
                        sendColdValue(v.getColourTempValue(), v.getColdLightValue(), true);
                    } else if (newMode == 1) {
                        uiPage = 11;
                        sendRgbValue(v.getRgbValue(), v.getRGBLightValue(), true);
                    } else {
                        if (DEBUG) {
                            Log.Activity.e("error panel style, panelStyle=" + newMode);
                        }
                    }

                    // Fetched again after setModeStatus, because the RGB/WC toggle icon depends on
                    // the new mode.
                    lightPanelView.setRightModeDrawable(getRightModeDrawable());
                    refreshModeIcon();
                    lightPanelView.refreshView();

                } else if (rightModeDrawable == layerMode1
                        || rightModeDrawable == layerMode2
                        || rightModeDrawable == layerModeSync) {
                    sendLayerMode();

                } else if (rightModeDrawable == auxDrawable) {
                    // Toggles the local selection first so sendDaCmd sends the new state.
                    auxDrawable.opposedSelected();
                    sendDaCmd();
                    lightPanelView.refreshView();
                }
            }

            @Override
            public void onChangeCtrlColdValue(RFLightPanelView v, int prog, boolean fromUser) {
                sendColdValue(prog, v.getColdLightValue(), fromUser);
            }

            @Override
            public void onCtrlRGBColor(RFLightPanelView v, int color, boolean fromUser) {
                sendRgbValue(color, v.getRGBLightValue(), fromUser);
            }

            @Override
            public void onClickRightCenter(RFLightPanelView v) {
                if (getRightCenterDrawable() != null) {
                    sendLayerMode();
                }
                soundUtls.playSound(1);
            }

            @Override
            public void onClickPower(RFLightPanelView v, int newPowerStatus) {
                if (onClickSwitch()) {
                    refreshModeIcon();
                    v.setPowerStatus(newPowerStatus);
                    v.setInnerProgressVisible(lampInfo.power);
                }
            }

            @Override
            public void onClickLightMode(RFLightPanelView v, int modeFlag) {
                v.setColourTempValueSelected(modeFlag);
                if (v.getModeStatus() == 2) {
                    soundUtls.playSound(1);
                    int prog = v.getColdValueScale(modeFlag);
                    // getColdValueScale returns -1 when the flag matches no preset; nothing is
                    // sent then.
                    if (prog != -1) {
                        v.setColourTempValue(prog);
                        v.setColdLightValue(100);
                        v.refreshView();

                        if (modeFlag == 1) {
                            wc_mode_id = 11;
                        } else if (((modeFlag >> 1) & 1) == 1) {
                            wc_mode_id = 9;
                        } else if (((modeFlag >> 2) & 1) == 1) {
                            wc_mode_id = 10;
                        }
                        sendColdValue(prog, 100, true);
                    }
                }
            }

            @Override
            public void onClickLeftCenter(RFLightPanelView v) {
                if (getLeftCenterDrawable() != null) {
                    sendNightMode();
                }
                soundUtls.playSound(1);
            }

            @Override
            public void onClickPowerLeft(RFLightPanelView v) {
                v.setInnerProgressOpposed();
                soundUtls.playSound(1);
            }

            @Override
            public void onLightValueChange(RFLightPanelView v, int value, boolean fromUser) {
            }
        });
    }

    /**
     * The night-mode button is hidden on the RGB page and shown on every other page.
     */
    private Drawable getLeftCenterDrawable() {
        Drawable drawable;
        if (uiPage == 11) {
            drawable = null;
        } else {
            drawable = nightModeDrawable;
        }
        return drawable;
    }

    /**
     * Icon for the current layer; any curLayer other than 2 or 3 shows layer 1.
     */
    private Drawable getLayerDrawable() {
        Drawable mode = layerMode1;
        switch (curLayer) {
            case 2:
                mode = layerMode2;
                break;
            case 3:
                mode = layerModeSync;
                break;
        }
        return mode;
    }

    /**
     * A single lamp is any screen that is not group, remote or handle-list control.
     */
    private boolean isSingleLight() {
        return !(isLightGroupStyle() || isLightRmtStyle() || isLabelGroupStyle());
    }

    /**
     * Shows the icon of the page the user would switch to: in RGB mode (1) the WC icon, otherwise
     * the RGB icon.
     */
    private Drawable getRGBOrWCPage() {
        return lightPanelView.getModeStatus() == 1 ? wcPageDrawable
                : rgbPageDrawable;
    }

    /**
     * For multi-lamp screens the choice follows the pageType masks, and for a single lamp it
     * follows lamp_type, so the single-lamp path needs lampInfo to be non-null. Whatever is not
     * RGB/WC-capable or layered gets the aux toggle.
     */
    private Drawable getRightModeDrawable() {
        Drawable drawable;
        if (pageType == 1) { //单独RGB界面
            drawable = null;
        } else if (!isSingleLight()) {//多灯
            if ((pageType & SF_RGB_PAGE) == SF_RGB_PAGE) {
                drawable = getRGBOrWCPage();
            } else if ((pageType & SF_WCSYNC_PAGE) == SF_WCSYNC_PAGE) {
                drawable = getLayerDrawable();
            } else {
                drawable = auxDrawable;
            }
        } else { //单灯
            if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_AND_RGB || lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_WITH_RGB) {
                drawable = getRGBOrWCPage();
            } else if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_LAYER) {
                drawable = getLayerDrawable();
            } else {
                drawable = auxDrawable;
            }
        }
        return drawable;
    }

    /**
     * Layer switching moves to the centre slot only for multi-lamp or handle-list screens whose
     * pageType has both SF_RGB_PAGE and SF_WCSYNC_PAGE (for example 0x0009), because there the
     * right slot already holds the RGB/WC toggle.
     */
    private Drawable getRightCenterDrawable() {
        Drawable drawable;
        if (uiPage == 11) {
            drawable = null;
        } else if (!isSingleLight() || isLabelGroupStyle()) {//集群
            drawable = (((pageType & SF_RGB_PAGE) == SF_RGB_PAGE) && ((pageType & SF_WCSYNC_PAGE) == SF_WCSYNC_PAGE)) ? getLayerDrawable() : null;
        } else { //本地操作或单灯遥控
            drawable = null;
        }
        return drawable;
    }

    private boolean isLightGroupStyle() {
        return groupId != 0;
    }

    /**
     * Handle-list control is active whenever mGroupHandles is not empty, and sendCmd checks it
     * before group and remote control.
     */
    private boolean isLabelGroupStyle() {
        return !MyUtils.isArrayEmpty(mGroupHandles);
    }

    private boolean isLightRmtStyle() {
        return rmtId != 0;
    }

    /**
     * Sets power to the opposite of what the panel shows, uses mode id 7 on the RGB page and
     * wc_mode_id otherwise, and packs both layers for layered lamps. It sends with control flag 13
     * instead of uiPage and returns whether the send succeeded.
     */
    private boolean onClickSwitch() {
        lampInfo.power = !lightPanelView.getOnoffStatus();
        if (uiPage == 11) {
            lampInfo.modeId = 7;
        } else {
            lampInfo.modeId = wc_mode_id;
        }
        if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_LAYER) {
            lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
        }
        soundUtls.playSound(1);
        return sendCmd(13);
    }

    /**
     * During the quiet window an unforced refresh does not repaint; it copies the panel's
     * temperature and brightness back into lampInfo so that stale device data does not replace
     * them. Only onResume forces a repaint.
     */
    private void refresh(boolean force) {
        if (lampInfo != null) {
            if (!isLocalRefreshEvent) {
                refreshUI();
            } else {
                if (force) {
                    refreshUI();
                } else {
                    lampInfo.cold = lightPanelView.getColourTempValue();
                    lampInfo.action = lightPanelView.getColdLightValue();
                }
            }
        }
    }

    /**
     * Outside RGB mode, the device's mode id is adopted as-is (8 becomes 9). In RGB mode, the id
     * is derived from the colour temperature only when modeChanged is true: 0 gives 11, 100 gives
     * 10, anything else gives 9. For a layered lamp not on the upper layer, the value is read from
     * lampInfo.b.
     */
    private void refreshCurModeId(boolean modeChanged) {
        if (!lampInfo.isRGBMode()) { //不是RGB模式则直接同步modeId
            wc_mode_id = lampInfo.modeId;
            if (wc_mode_id == 8) {
                wc_mode_id = 9;
            }
        } else {
            if (modeChanged) {
                int tmpCold = lampInfo.cold;
                if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_LAYER) {
                    if (lampInfo.getLayerMode() == RFLightState.WC_LAYER_UPPER) {
                        tmpCold = lampInfo.cold;
                    } else {
                        tmpCold = lampInfo.b;
                    }
                }
                if (tmpCold == 0) {
                    wc_mode_id = 11;
                } else if (tmpCold == 100) {
                    wc_mode_id = 10;
                } else {
                    wc_mode_id = 9;
                }
            }
        }
    }

    /**
     * Highlights the quick preset that matches the current state, only on pages 8–10 and only at
     * brightness 100 (lampInfo.l on page 9, lampInfo.action on pages 8 and 10). Otherwise the
     * highlight is cleared, and page 11 is left untouched. For example, page 8 with action 100,
     * mode 9 and cold 50 gives flag 2.
     */
    private void refreshExtraUI() {
        if (uiPage == 9) {
            if (lampInfo.l != 100) {
                lightPanelView.setColourTempValueSelected(0);
                return;
            }
        } else if (uiPage == 8 || uiPage == 10) {
            if (lampInfo.action != 100) {
                lightPanelView.setColourTempValueSelected(0);
                return;
            }
        } else {
            return;
        }
        int flag = 0;
        if (wc_mode_id == 11) {
            int c;
            if (uiPage == 9) {
                c = localCold1;
            } else {
                c = lampInfo.cold;
            }
            if (c == 0) {
                flag = 1;
            }
        } else if (wc_mode_id == 9) {
            int c = 0;
            if (uiPage == 9) {
                c = localCold1;
            } else {
                c = lampInfo.cold;
            }
            if (c == 50) {
                flag = 2;
            }
        } else if (wc_mode_id == 10) {
            int c = 0;
            if (uiPage == 9) {
                c = localCold1;
            } else {
                c = lampInfo.cold;
            }
            if (c == 100) {
                flag = 4;
            }
        }
        lightPanelView.setColourTempValueSelected(flag);
    }

    /**
     * Sets uiPage from curLayer (1 gives 8, 2 gives 9, anything else gives 10). The sliders are
     * written only when curLayer equals the lamp's reported layer mode.
     */
    private void refreshLayer() {
        int localWC = lampInfo.getLayerCold();
        int localWC_percent = lampInfo.getLayerColdLight();
        uiPage = 10;

        if (curLayer == 1) {
            localWC = lampInfo.getCold();
            localWC_percent = lampInfo.getColdLight();
            uiPage = 8;
        } else if (curLayer == 2) {
            uiPage = 9;
        }

        if (curLayer == lampInfo.getLayerMode()) {
            lightPanelView.setColourTempValue(localWC);
            lightPanelView.setColdLightValue(localWC_percent);
        }
    }

    /**
     * The RGB/WC toggle icon is excluded here because the switch-panel handler and initSubView
     * place it; setting it here would overwrite it during a refresh.
     */
    private void refreshModeIcon() {
        lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
        lightPanelView.setRightCenterDrawable(getRightCenterDrawable());
        Drawable drawable = getRightModeDrawable();//非RGB WC的情景才执行
        if (drawable != rgbPageDrawable && drawable != wcPageDrawable) {
            lightPanelView.setRightModeDrawable(drawable);
        }
    }

    /**
     * Order matters: refreshCurModeId sets wc_mode_id, which refreshExtraUI reads. refreshViewData
     * may change curLayer and uiPage through refreshLayer before the icons are chosen.
     */
    private void refreshUI() {
        lightPanelView.setPowerStatus(lampInfo.power);

        refreshCurModeId(false);
        refreshViewData(false);
        refreshExtraUI();
        refreshModeIcon();
        refreshTitle();
        auxDrawable.setSelected(lampInfo.getDAStatus());

        if (!lampInfo.power) {
            lightPanelView.setInnerProgressVisible(false);
        }

        lightPanelView.refreshView();
    }

    /**
     * isInited is true only when called from initSubView. Later refreshes of a WC_WITH_RGB lamp
     * update only the side in use: static RGB updates the RGB sliders, a non-RGB mode updates the
     * WC sliders, and any other RGB mode leaves the panel as it is.
     */
    private void refreshViewData(boolean isInited) {
        switch (lampInfo.lamp_type) {
            case RFLightState.LIGHT_TYPE_WC:
                lightPanelView.setColourTempValue(lampInfo.getCold());
                lightPanelView.setColdLightValue(lampInfo.getColdLight());
                break;
            case RFLightState.LIGHT_TYPE_WC_AND_RGB:
                lightPanelView.setColourTempValue(lampInfo.getCold());
                lightPanelView.setColdLightValue(lampInfo.getColdLight());
                lightPanelView.setRgbValue(lampInfo.getRGB());
                lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                break;
            case RFLightState.LIGHT_TYPE_WC_WITH_RGB:
                if (isInited) {
                    lightPanelView.setColourTempValue(lampInfo.getCold());
                    lightPanelView.setColdLightValue(lampInfo.getColdLight());
                    lightPanelView.setRgbValue(lampInfo.getRGB());
                    lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                } else {
                    if (lampInfo.isStaticRGBMode()) {
                        lightPanelView.setRgbValue(lampInfo.getRGB());
                        lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                    } else if (!lampInfo.isRGBMode()) {
                        lightPanelView.setColourTempValue(lampInfo.getCold());
                        lightPanelView.setColdLightValue(lampInfo.getColdLight());
                    }
                }
                break;
            case RFLightState.LIGHT_TYPE_RGB_ONLY:
                lightPanelView.setRgbValue(lampInfo.getRGB());
                lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
                break;
            case RFLightState.LIGHT_TYPE_WC_LAYER:
                // An unknown layer mode keeps the reported value in curLayer, except on the first
                // fill, where it falls back to layer 1.
                curLayer = lampInfo.getLayerMode();
                switch (lampInfo.getLayerMode()) {
                    case RFLightState.WC_LAYER_UPPER:
                        localCold = lampInfo.getCold();
                        localColdLight = lampInfo.getColdLight();
                        break;
                    case RFLightState.WC_LAYER_LOWER:
                        localCold1 = lampInfo.getLayerCold();
                        localColdLight1 = lampInfo.getLayerColdLight();
                        break;
                    case RFLightState.WC_LAYER_DOUBLE:
                        localCold = lampInfo.getCold();
                        localColdLight = lampInfo.getColdLight();

                        localCold1 = lampInfo.getLayerCold();
                        localColdLight1 = lampInfo.getLayerColdLight();
                        break;
                    default:
                        if (isInited) {
                            curLayer = 1;
                        }
                        break;
                }
                refreshLayer();
                break;
        }
    }

    /**
     * Sends with the current page as the control flag.
     */
    private boolean sendCmd() {
        return sendCmd(uiPage);
    }

    /**
     * ctrl_mode must be set before dispatch so the receiver knows which fields to apply.
     * Handle-list control takes precedence over group, remote and single-lamp control. On success
     * the quiet window starts; on failure the error is shown, and the result is true only for
     * RS_OK.
     */
    private boolean sendCmd(int setCtrlFlag) {
        int errCode;
        lampInfo.ctrl_mode = setCtrlFlag;
        if (isLabelGroupStyle()) {
            errCode = lampInfo.setLightState(mGroupHandles);
        } else if (isLightGroupStyle()) { // 群组
            errCode = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
        } else if (isLightRmtStyle()) { // 遥控器
            errCode = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
        } else { // 单灯
            errCode = lampInfo.setLightState(handle);
        }

        if (errCode != CLib.RS_OK) {
            CLib.showRSErro(getBaseContext(), errCode);
        } else {
            controlClick();
        }
        if (DEBUG) {
            Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        }
        return errCode != CLib.RS_OK ? false : true;
    }

    private void sendColdValue(int cold, int coldLight, boolean sendNow) {
        sendColdValue(cold, coldLight, sendNow, true);
    }

    /**
     * With sendNow false, the command is sent only when AppTimerManager.appearInTime(sendSpace) is
     * false, which throttles slider drags. On pages 9 and 10 both layer caches are packed.
     * Otherwise, multi-lamp screens and WC_AND_RGB lamps also carry the panel's RGB values so
     * neither channel is cleared. dirtyLocal is not read here.
     */
    private void sendColdValue(int cold, int coldLight, boolean sendNow, boolean dirtyLocal) {
        if (sendNow || !AppTimerManager.appearInTime(sendSpace)) {
            if (uiPage == 9 || uiPage == 10) {
                storeLayerData(cold, coldLight);
                lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
            } else {
                if (isSingleLight() == false || lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_AND_RGB) {
                    lampInfo.setRGB(lightPanelView.getRgbValue());
                    lampInfo.l = lightPanelView.getRGBLightValue();
                }
                lampInfo.cold = cold;
                lampInfo.action = coldLight;
                localCold = cold;
                localColdLight = coldLight;
            }
            lampInfo.modeId = wc_mode_id;
            sendCmd();
            refreshExtraUI();
        }
    }

    /**
     * Cycles curLayer 1→2→3→1. Layer 1 loads the localCold pair into the sliders, and layers 2 and
     * sync load the localCold1 pair. Both pairs are then packed and sent, and the RGB values are
     * included when pageType allows RGB on layer 1.
     */
    private void sendLayerMode() {
        curLayer++;
        if (curLayer == 4) {
            curLayer = 1;
        }
        if (curLayer == 1) {
            uiPage = 8;
            lightPanelView.setColourTempValue(localCold);
            lightPanelView.setColdLightValue(localColdLight);
            showAlertCenter(getString(R.string.rf_light_alert_mode1));
        } else if (curLayer == 2) {
            uiPage = 9;
            lightPanelView.setColourTempValue(localCold1);
            lightPanelView.setColdLightValue(localColdLight1);
            showAlertCenter(getString(R.string.rf_light_alert_mode2));
        } else {
            uiPage = 10;
            lightPanelView.setColourTempValue(localCold1);
            lightPanelView.setColdLightValue(localColdLight1);
            showAlertCenter(getString(R.string.rf_light_alert_mode_sync));
        }

        refreshExtraUI();
        refreshModeIcon();
        lightPanelView.refreshView();

        lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
        if (curLayer == 1 && (pageType & SF_RGB_PAGE) == SF_RGB_PAGE) {//同时支持RGB和五色
            lampInfo.setRGB(lightPanelView.getRgbValue());
            lampInfo.l = lightPanelView.getRGBLightValue();
        }
        sendCmd();
    }

    /**
     * Layered lamps and pages 9 and 10 use the layer night mode; other screens pass the RGB
     * sliders and single-lamp status to setNightMode. On success the panel and the cache of the
     * affected layer (page 9 layer 2, page 10 both, otherwise layer 1) are set to temperature 50
     * and brightness 1.
     */
    private void sendNightMode() {
        if (!lampInfo.power) {
            lightPanelView.setInnerProgressVisible(true);
        }
        boolean succ = false;
        if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_LAYER || uiPage == 9 || uiPage == 10) {
            lampInfo.setLayerNightMode(curLayer);
            succ = sendCmd();
        } else {
            lampInfo.setNightMode(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(), isSingleLight());
            succ = sendCmd();
        }
        if (succ) {
            lightPanelView.setPowerStatus(true);
            lightPanelView.setColdLightValue(1);
            lightPanelView.setColourTempValue(50);
            lightPanelView.setColourTempValueSelected(0);
            lightPanelView.refreshView();

            if (uiPage == 9) {
                localCold1 = 50;
                localColdLight1 = 1;
            } else if (uiPage == 10) {
                localCold = 50;
                localColdLight = 1;
                localCold1 = 50;
                localColdLight1 = 1;
            } else {
                localCold = 50;
                localColdLight = 1;
            }
        }
    }

    /**
     * Mode id 7 marks an RGB command; WC_AND_RGB lamps also carry the current WC sliders so the
     * white channel is preserved.
     */
    private void sendRgbValue(int color, int value, boolean sendNow) {
        if (sendNow || !AppTimerManager.appearInTime(sendSpace)) {
            if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_AND_RGB) {
                lampInfo.cold = lightPanelView.getColourTempValue();
                lampInfo.action = lightPanelView.getColdLightValue();
            }
            lampInfo.setRGB(color);
            lampInfo.l = value;
            lampInfo.modeId = 7;
            sendCmd();
        }
    }

    /**
     * Sends with control flag 8, which is also the layer-1 WC page code.
     */
    private void sendDaCmd() {
        lampInfo.setDAStatus(auxDrawable.isSelected());//发送当前的实际状态
        sendCmd(8);
    }

    /**
     * Sync (layer 3) writes the same value into both layer caches.
     */
    private void storeLayerData(int cold, int coldLight) {
        switch (getPageLayerMode()) {
            case 1:
                this.localCold = cold;
                this.localColdLight = coldLight;
                break;
            case 2:
                this.localCold1 = cold;
                this.localColdLight1 = coldLight;
                break;
            case 3:
                this.localCold = cold;
                this.localColdLight = coldLight;
                this.localCold1 = cold;
                this.localColdLight1 = coldLight;
                break;
        }
    }

    /**
     * Events are ignored while handle or devHandle is 0. A single-lamp screen accepts events from
     * any device; other screens accept only the gateway handle or the representative slave. Login
     * changes always reload state, but UE_INFO_MODIFY reloads only outside the quiet window.
     */
    @Override
    protected void CallbackHandler(int msg, int devHandle, int param) {
        super.CallbackHandler(msg, devHandle, param);
        if (handle == 0) {
            return;
        }

        if (devHandle == 0) {
            return;
        }

        if (isSingleLight() || devHandle == handle || devHandle == mQueryHandle) {
            switch (msg) {
                case CLib.UE_LOGOUT:
                case CLib.UE_LOGIN_OFFLINE:
                case CLib.UE_LOGIN_ONLINE:
                case CLib.UE_LOGIN_ERROR:
                    initDevInfo();
                    checkStatus(msg, devHandle, devInfo);
                    break;
                case CLib.UE_INFO_MODIFY:
                    if (!isLocalRefreshEvent) {
                        if (initDevInfo()) {
                            refresh(false);
                        }
                    }
                    checkStatus(msg, devHandle, devInfo);
                    break;
            }
        }
    }

    /**
     * Handle-list control reads the first entry of mGroupHandles. None of the loaders clears
     * lampInfo, so a failed lookup after a successful one keeps the earlier state and returns
     * true. Only a state that is still null shows the offline alert and finishes the activity.
     */
    protected boolean initDevInfo() {
        if (isLabelGroupStyle()) {
            initSingleLightDevInfo(mGroupHandles[0]);
        } else {
            if (isSingleLight()) {
                initSingleLightDevInfo(handle);
            } else {
                initMultiDevInfo();
            }
        }
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            if (DEBUG) {
                Log.Activity.e("RF light status info is null!!");
            }
            finish();
        }
        return lampInfo != null;
    }

    /**
     * Only single-lamp screens get the more button; the pop menu is built on the first tap and
     * then reused.
     */
    protected void initMoreMenu() {
        boolean isShow = isSingleLight();
        if (isShow) {
            int res = R.drawable.com_title_btn_more;
            addTitleButton(res, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMenu == null) {
                        mMenu = new PopMenu(RFLightControlActivity.this);
                        int resId = R.drawable.more_menu_dev_info;
                        mMenu.addItem(new PopMenuItem(resId, getString(R.string.dev_info_title)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String title) {
                                if (getString(R.string.dev_info_title).equals(title)) {
                                    if (slave != null) {
                                        UIHelper.showSlaveInfoPage(RFLightControlActivity.this, slave);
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


    @Override
    protected void initSubView() {
        super.initSubView();


        int mode = 2;

        uiPage = 8;
        curLayer = 1;

        nightModeDrawable = getResources().getDrawable(R.drawable.lede_night_mode);
        lightDrawable = getResources().getDrawable(R.drawable.rf_light_value);
        rgbPageDrawable = getResources().getDrawable(R.drawable.rf_light_rgb_mode);
        wcPageDrawable = getResources().getDrawable(R.drawable.rf_light_wc_mode);

        layerMode1 = getResources().getDrawable(R.drawable.rf_light_layer_mode1);
        layerMode2 = getResources().getDrawable(R.drawable.rf_light_layer_mode2);
        layerModeSync = getResources().getDrawable(R.drawable.rf_light_layer_mode_sync);
        auxDrawable = new AuxDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.rf_light_da_mode));

        //只有单灯支持RGB界面，初始化
        if (isSingleLight() && lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_WITH_RGB && lampInfo.isRGBMode() && !lampInfo.isDataInvalid()) {
            uiPage = 11;
            mode = 1;
        }

        if (pageType == 1) { //单独处理RGB的界面
            uiPage = 11;
            mode = 1;
        }

        if (isSingleLight() && !lampInfo.power) {
            lightPanelView.setInnerProgressVisible(false);
        }

        lightPanelView.setInnerProgressAutoDismissEnable(false);

        lightPanelView.setModeStatus(mode);
        lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(lightDrawable);
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.supportExtraMode = 2;

        Drawable rightDrawable = getRightModeDrawable();
        if (rightDrawable == nightModeDrawable) {
            lightPanelView.isModeRightHighLight = true;
        }
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.setQuickCtrlDesc(
                getString(R.string.rf_light_warm),
                getString(R.string.rf_light_neuter),
                getString(R.string.rf_light_white));

        rightDrawable = getRightModeDrawable();
        // The RGB/WC toggle icon is placed once here; afterwards only the switch-panel handler
        // changes it.
        if (rightDrawable == rgbPageDrawable || rightDrawable == wcPageDrawable) { //初始相加时需要设置这个UI，其它时候是点击设置的
            lightPanelView.setRightModeDrawable(rightDrawable);
        }

        // modeChanged=true lets an RGB-mode lamp derive wc_mode_id from its colour temperature on
        // the first fill.
        refreshCurModeId(true);
        refreshViewData(true);
        refreshExtraUI();
        refreshModeIcon();
        lightPanelView.postRefreshView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globleLightValues = 255;
        getExtraData();
        if (initDevInfo()) {

            lightPanelView = new RFLightPanelView(this);
            setContentView(lightPanelView);

            setStatusErrFullScreenEnabled(true);

            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

            // A non-empty mGroupTitle always shows a transparent immersive title with that text
            // and skips the per-lamp title and menu.
            if (TextUtils.isEmpty(this.mGroupTitle)) {
                if (showTitle) {
                    lightPanelView.setFullScreenEnable(true);
                    setImmerseStyle(showTitle);
                    setTitleBackgroudColor(Color.TRANSPARENT);
                }
                setTitleVisibility(showTitle);
                setTitle(titleString == null ? "" : titleString);

                if (showTitle) {
                    initMoreMenu();
                }
                refreshTitle();
            } else {
                lightPanelView.setFullScreenEnable(true);
                setImmerseStyle(true);
                setTitleBackgroudColor(Color.TRANSPARENT);
                setTitleVisibility(true);
                setTitle(mGroupTitle);
            }

            initViewClickListener();

            // Ends the quiet window; when the page is not visible the repaint is skipped and left
            // to the next callback or onResume.
            refreshRunable = new Runnable() {
                @Override
                public void run() {
                    isLocalRefreshEvent = false;
                    if (isPageVisible) {
                        refresh(false);
                    }
                }
            };

            // Asks the gateway (devInfo.handle) about one slave: the lamp handle for a single
            // lamp, otherwise mQueryHandle. It reposts itself every 5000 ms even when it skips the
            // query, until onStop removes it.
            queryRunnable = new Runnable() {

                @Override
                public void run() {
                    int queryHandle = handle;
                    if (!isSingleLight()) {//非单灯遥控，传递设备handle
                        queryHandle = mQueryHandle;
                    }
                    if (devInfo != null && queryHandle != 0) {
                        int[] wifislaves = new int[1];
                        wifislaves[0] = queryHandle;
                        int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, wifislaves);
                        if (DEBUG) {
                            Log.Activity.d("RFlight ClRFGWDevWorkQuery ret=" + ret);
                        }
                    }
                    delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
                }
            };
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        globleLightValues = 255;
        if (soundUtls != null) {
            soundUtls.release();
        }
        devInfo = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            refresh(true);
        }
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
        if (queryRunnable != null) {
            delayRefreshHandler.post(queryRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    /**
     * Remote and handle-list screens keep the title set at creation. With the title hidden, the
     * name goes to RFLightTabActivity instead of this activity's title.
     */
    protected void refreshTitle() {
        if (isLightRmtStyle() || isLabelGroupStyle()) { //遥控器控制
            return;
        }
        String name;
        if (isLightGroupStyle()) {//群组控制
            name = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
        } else {//单灯控制
            name = RFLightTabActivity.getRFLightName(this, slave);
        }
        if (showTitle) {
            this.setTitle(name);
        } else {
            RFLightTabActivity.setLigthTabTitle(name);
        }

    }

    /**
     * One toast is reused so quick layer switches replace its text instead of queuing several
     * toasts.
     */
    public void showAlertCenter(CharSequence msg) {
        if (centerToast == null) {
            centerToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            centerToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            centerToast.setText(msg);
        }
        centerToast.show();
    }

    /**
     * Toggle icon for the aux (DA) state: drawn at alpha 154 when not selected, and drawn larger
     * than the bounds it is given.
     */
    private class AuxDrawable extends BitmapDrawable {

        private final int SELECTED_ALHPA = 154;

        private boolean isSelected;

        public AuxDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void opposedSelected() {
            isSelected = !isSelected;
        }

        @Override
        public void setAlpha(int alpha) {
            // The requested alpha applies only while selected; otherwise the icon is always dimmed
            // to 154.
            super.setAlpha(!isSelected ? SELECTED_ALHPA : alpha);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // Grows each side by 20% of the height: a 100 px tall box gives offset 100*0.5*0.4=20,
            // so the drawn box is 140 px tall.
            float coe = 0.4F;
            int offset = (int) ((bottom - top) * 0.5F * coe);
            super.setBounds(left - offset, top - offset, right + offset, bottom + offset);
        }

    }

}
