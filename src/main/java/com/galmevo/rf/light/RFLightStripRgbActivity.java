/*
 * Screen that controls an RF RGB light strip: a single device, a group, or one key of a remote
 * control, chosen by the intent extras. onCreate reads the extras and calls initDevInfo to find
 * the shared RFLightState in lampInfo. The color picker, the looping color pager, two vertical
 * bars (brightness and speed) and the mode and power buttons write into lampInfo, and sendCmd
 * pushes it through CLib. After each successful send, isLocalRefreshEvent holds back UI refreshes
 * from device events for five seconds so they don't overwrite the user's edits. While the screen
 * is started, queryRunnable asks the gateway for status every five seconds, and ScaleAnimator
 * pulses the selected mode button.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.viewpager.OverViewPagerLib;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFLightStripRgbActivity extends BaseActivity {

    private static final boolean DEBUG = true;

    /**
     * Device or gateway handle from the extras; while it is 0, CallbackHandler ignores every
     * event.
     */
    protected int handle = 0;

    /**
     * A nonzero value with groupId 0 selects remote-control-key mode; isSingleLight needs both
     * rmtId and groupId to be 0.
     */
    protected int rmtId = 0;

    protected byte keyId = 0;

    protected String titleString;

    /**
     * A nonzero value selects group mode, which takes priority over rmtId in sendCmd and
     * initDevInfo.
     */
    protected int groupId = 0;

    /** 标示是否要显示title标题 */
    protected boolean showTitle;

    private int pageType;
    protected RFLightState lampInfo = null;
    protected DevInfo devInfo = null;
    /**
     * Set to true by each successful send and cleared by refreshRunable; while true,
     * UE_INFO_MODIFY events and onStart don't redraw the controls.
     */
    private boolean isLocalRefreshEvent = false;
    private SoundUtls soundUtls;
    /**
     * Length of the refresh hold in milliseconds (5 s) that controlClick restarts after each send.
     */
    private int refreshDelaySpace = 5 * 1000;
    /**
     * One Handler, on the looper of the thread that builds the activity, runs both refreshRunable
     * and the polling queryRunnable.
     */
    private Handler delayRefreshHandler = new Handler();
    private Runnable refreshRunable;
    private Runnable queryRunnable;
    /**
     * Set only in single-light mode when the handle resolves to a Slave; refreshTitle and the
     * device-info menu item use it.
     */
    private Slave slave;// 当前设备为子设备时有值
    private PopMenu mMenu;

    /**
     * Handle of the first slave of the group or remote key, or 0 when no light state was found;
     * CallbackHandler also accepts events for it, and queryRunnable polls it.
     */
    private int mQueryHandle;

    private View mLeftProgressContainer;
    private TextView mLeftTitle;
    private ImageView mLeftIcon;
    private RFLightVerticalProgressBar mLeftProgressBar;
    private View mLeftClick;

    private View mRightProgressContainer;
    private TextView mRightTitle;
    private ImageView mRightIcon;
    private RFLightVerticalProgressBar mRightProgressBar;
    private View mRightClick;

    private RFCircleColorPickerView mColorPicker;
    private OverViewPagerLib mColorsPager;
    private ImageView mPagerIndic;

    private List<View> mColorGridList;
    private ColorGridPagerAdapter mColorGridAdapter;

    private int[] mGridColors;
    private int mItemPadding;

    private ImageView mModeAuto;
    private ImageView mModeFlash;
    private ImageView mModeFade;
    private ImageView mModeStrobe;
    private ImageView mModeSmooth;

    private ImageView mPower;

    private ScaleAnimator mScaleAnimator;

    /**
     * Throttle window in milliseconds passed to AppTimerManager.appearInTime for color changes
     * that don't come from the user.
     */
    private int sendSpace = 300;

    /**
     * ctrl_mode value for ordinary sends; power changes send 13 instead.
     */
    private final int uiPage = 0xf;

    private final int F_PAGER_LIMIT = 21;// 特意取一奇数
    /**
     * Pager positions are taken modulo this count, so the pager cycles through only the first
     * seven entries of the color array.
     */
    private final int F_SRC_COLOR_LENGTH = 7;// 取值类似资源“rf_light_strip_colors”

    /**
     * Handles a pager page change: position 703 gives 703 % 7 = 3, so mGridColors[3] is shown in
     * the picker, sent as a user change, and the mode buttons are redrawn from the mode the send
     * left in lampInfo.
     */
    private void colorsSelected(int item) {
        int srcColor = mGridColors[item % F_SRC_COLOR_LENGTH];
        regreshColorPicker(srcColor);
        sendRgbValue(srcColor, true);
        // 只有在设备模式为单色渐变下，切换到渐变色后，才高亮单色渐变按钮
        refreshModeBtns();
    }

    /**
     * Removing before posting means a burst of sends keeps pushing the single refresh five seconds
     * past the last send instead of stacking several refreshes.
     */
    private void controlClick() {
        isLocalRefreshEvent = true;
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
    }

    /**
     * With no extras every field keeps its default, so handle stays 0 and the screen counts as a
     * single light.
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.handle = extras.getInt("handle", 0);
            this.rmtId = extras.getInt("remote_control_id");
            this.keyId = extras.getByte("key_id");
            this.showTitle = extras.getBoolean("ShowTitle");
            this.titleString = extras.getString("title");
            this.groupId = extras.getInt("group_id", 0);
            this.pageType = extras.getInt("light_page_stytle");
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Maps a color to a pager position near the middle: with 1400 pages, index i gives 700 + i,
     * and because 700 is a multiple of 7, that page shows mGridColors[i] for i below 7. Returns -1
     * when no entry matches exactly.
     */
    private int getGirdColorItem(int color) {
        for (int i = 0; i < mGridColors.length; i++) {
            if (mGridColors[i] == color) {
                return i + mColorGridAdapter.getCount() / 2;
            }
        }

        return -1;
    }

    /**
     * These views send their clicks through baseViewOnClickListerCallBack, which routes them by
     * id.
     */
    private void initButtonListener() {
        setSubViewOnClickListener(mRightClick);
        setSubViewOnClickListener(mModeAuto);
        setSubViewOnClickListener(mModeFlash);
        setSubViewOnClickListener(mModeFade);
        setSubViewOnClickListener(mModeSmooth);
        setSubViewOnClickListener(mModeStrobe);
        setSubViewOnClickListener(mPower);
    }

    /**
     * On each picker change, the grid jumps to a matching swatch if there is one, the color is
     * sent (subject to the throttle for non-user changes), and the mode buttons follow lampInfo.
     */
    private void initColorPickerListener() {
        mColorPicker.setOnColorChangedListener(new RFCircleColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                refreshColorGrid(color);
                sendRgbValue(color, fromUser);
                // 只有在设备模式为单色渐变下，切换到渐变色后，才高亮单色渐变按钮
                refreshModeBtns();
            }
        });
    }

    /**
     * Starting at position 700 lets the user swipe in both directions through a 1400-page
     * pseudo-loop. The page listener is attached only after this jump, so the initial positioning
     * sends nothing.
     */
    private void initGridPager() {
        mColorsPager.setOffscreenPageLimit(F_PAGER_LIMIT);
        mGridColors = getResources().getIntArray(R.array.rf_light_strip_colors);
        mItemPadding = getResources().getDimensionPixelSize(R.dimen.rf_light_strip_color_grid_item_padding);
        mColorGridAdapter = new ColorGridPagerAdapter();
        mColorsPager.setAdapter(mColorGridAdapter);
        mColorsPager.setCurrentItem(mColorGridAdapter.getCount() / 2);
        mColorsPager.setOnPageChangeListener(new OverViewPagerLib.OnPageChangeListener() {
            @Override
            public void pageChanged(int item) {
                colorsSelected(item);
            }
        });
    }

    /**
     * The left bar is brightness and shows its value as a percent; only user drags are sent.
     */
    private void initProgressBarListener() {
        mLeftProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar.OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int progress, boolean fromUser) {
                refreshLeftTitle(progress);
                sendLightValue(progress, fromUser);
            }
        });

        // The right bar runs 0..255 and is inverted into belt speed: progress 55 sends speed 255 -
        // 55 = 200, and refreshRightProgress applies the same inversion on the way back.
        mRightProgressBar.setMaxProgress(0xff);
        mRightProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar.OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int progress, boolean fromUser) {
                sendPauseValue(0xff - progress, fromUser);
            }
        });

    }

    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    /**
     * Toggles the tapped button. A selected button sends its effect mode, and a deselected one
     * sends the plain RGB mode. setModeBtnsSelected clears only the strobe button on deselect, so
     * tapping any other selected mode button leaves it selected and resends that mode.
     */
    private void onModeChecked(View view) {
        soundUtls.playSound(1);
        setModeBtnsSelected(view, !view.isSelected());

        int id = view.getId();
        if (id == R.id.rf_light_strip_strobe) {
            sendMode(view.isSelected() ? RFLightState.RF_LIGHT_MODEID_QICAI_STROBE : RFLightState.RF_LIGHT_RGB_MODEID);
        } else if (id == R.id.rf_light_strip_auto) {
            sendMode(view.isSelected() ? RFLightState.RF_LIGHT_MODEID_QICAI_AUTO : RFLightState.RF_LIGHT_RGB_MODEID);
        } else if (id == R.id.rf_light_strip_flash) {
            sendMode(view.isSelected() ? RFLightState.RF_LIGHT_MODEID_QICAI_FLASH : RFLightState.RF_LIGHT_RGB_MODEID);
        } else if (id == R.id.rf_light_strip_fade) {
            sendMode(view.isSelected() ? RFLightState.RF_LIGHT_MODEID_QICAI_FADE : RFLightState.RF_LIGHT_RGB_MODEID);
        } else if (id == R.id.rf_light_strip_smooth) {
            sendMode(view.isSelected() ? RFLightState.RF_LIGHT_MODEID_RGB_FADE : RFLightState.RF_LIGHT_RGB_MODEID);
        }

    }

    /**
     * The pause UI is updated before the command goes out, while power sends first and updates
     * afterward.
     */
    private void onPauseClick(boolean pausing) {
        soundUtls.playSound(1);
        refreshPauseStatus(pausing);
        sendPauseState(pausing);
    }

    private void onPowerClick(boolean powerState) {
        soundUtls.playSound(1);
        sendPowerState(powerState);
        refreshPowerState(powerState);
    }

    /**
     * ORing in a full alpha byte lets a color without alpha match the opaque resource colors, e.g.
     * 0x00FF0000 becomes 0xFFFF0000. The pager jumps without smooth scrolling, and a color with no
     * matching swatch leaves the pager where it is.
     */
    private void refreshColorGrid(int color) {
        int item = getGirdColorItem(0xff000000 | color);
        if (item != -1) {
            mColorsPager.setCurrentItem(item, false);
        }
    }

    private void refreshLeftProgress(int progress) {
        refreshLeftTitle(progress);
        mLeftProgressBar.setProgress(progress);
    }

    /**
     * e.g. progress 40 is shown as "40%".
     */
    private void refreshLeftTitle(int progress) {
        String text = String.valueOf(progress) + "%";
        mLeftTitle.setText(text);
    }

    /** 刷新灯光模式 */
    private void refreshModeBtns() {
        View modeView;
        // Each effect mode maps to its button. Any other mode id, including the plain RGB mode,
        // yields null, which clears every button and detaches the animator.
        switch (lampInfo.modeId) {
            case RFLightState.RF_LIGHT_MODEID_QICAI_AUTO:
                modeView = mModeAuto;
                break;
            case RFLightState.RF_LIGHT_MODEID_QICAI_FLASH:
                modeView = mModeFlash;
                break;
            case RFLightState.RF_LIGHT_MODEID_QICAI_FADE:
                modeView = mModeFade;
                break;
            case RFLightState.RF_LIGHT_MODEID_QICAI_STROBE:
                modeView = mModeStrobe;
                break;
            case RFLightState.RF_LIGHT_MODEID_RGB_FADE:
                modeView = mModeSmooth;
                break;
            default:
                modeView = null;
                break;
        }
        setModeBtnsSelected(modeView, modeView != null);
    }

    private void refreshPauseStatus(boolean pausing) {
        mRightProgressBar.setPausedStatus(pausing);
        mRightIcon.setSelected(pausing);
    }

    private void refreshPicker(int color) {
        mColorPicker.setRgbValue(color);
    }

    /**
     * Turning power off disables the mode buttons and color controls and hides both bars.
     * INVISIBLE rather than GONE keeps their layout space, and the pulse is paused and reset to
     * normal scale.
     */
    private void refreshPowerState(boolean powerState) {
        mModeAuto.setEnabled(powerState);
        mModeSmooth.setEnabled(powerState);
        mModeFade.setEnabled(powerState);
        mModeFlash.setEnabled(powerState);
        mModeStrobe.setEnabled(powerState);

        mColorPicker.setEnabled(powerState);
        mColorsPager.setEnabled(powerState);
        mPagerIndic.setEnabled(powerState);

        mLeftProgressContainer.setVisibility(powerState ? View.VISIBLE : View.INVISIBLE);
        mRightProgressContainer.setVisibility(powerState ? View.VISIBLE : View.INVISIBLE);

        mPower.setSelected(powerState);

        mScaleAnimator.pause(!powerState);
    }

    private void refreshRightProgress(int speed) {
        int progress = 0xff - speed;
        mRightProgressBar.setProgress(progress);
    }

    /**
     * Redraws every control from lampInfo, with power first so the enabled and visible states are
     * set before the values; does nothing while lampInfo is null.
     */
    private void refreshUi() {
        if (lampInfo != null) {
            refreshPowerState(lampInfo.power);
            refreshPicker(lampInfo.getRGB());
            refreshLeftProgress(lampInfo.getRGBLight());
            refreshRightProgress(lampInfo.getBeltSpeed());

            refreshColorGrid(lampInfo.getRGB());
            refreshPauseStatus(lampInfo.isBeltPaused());

            refreshModeBtns();
            refreshTitle();
        }
    }

    private void regreshColorPicker(int color) {
        mColorPicker.setRgbValue(color);
    }

    private boolean sendCmd() {
        return sendCmd(uiPage);
    }

    /**
     * Copies brightness and speed from lampInfo's getters into l and action, then sends along one
     * of three paths: group control, remote-key control, or a direct state set for a single light.
     * A failure shows the CLib error and returns false without starting the refresh hold.
     */
    private boolean sendCmd(int type) {
        boolean ret = false;
        int r = 0;
        if (lampInfo != null) {
            lampInfo.ctrl_mode = type;
            lampInfo.l = lampInfo.getRGBLight();
            lampInfo.action = lampInfo.getBeltSpeed();
            if (!isSingleLight()) {
                if (groupId != 0) {
                    RFGroupCtrlParam param = new RFGroupCtrlParam(handle, groupId, lampInfo);
                    r = CLib.ClRFGroupCtrl(param);
                } else {
                    r = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
                }

            } else {
                r = lampInfo.setLightState(handle);
            }
            if (r != CLib.RS_OK) {
                CLib.showRSErro(getBaseContext(), r);
            } else {
                ret = true;
                controlClick();
            }
            Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l="
                    + lampInfo.l + "  c=" + lampInfo.cold);

        }

        return ret;
    }

    /**
     * Calls with fromUser false are ignored.
     */
    private void sendLightValue(int progress, boolean fromUser) {
        if (fromUser) {
            lampInfo.l = progress;
            sendCmd();
        }
    }

    private void sendMode(int mode) {
        lampInfo.modeId = mode;
        sendCmd();
    }

    private void sendPauseState(boolean pausing) {
        lampInfo.setBeltPaused(pausing);
        sendCmd();
    }

    private void sendPauseValue(int progress, boolean fromUser) {
        if (fromUser) {
            lampInfo.setBeltSpeed(progress);
            sendCmd();
        }
    }

    /**
     * Power changes go out with ctrl_mode 13 instead of uiPage.
     */
    private void sendPowerState(boolean powerState) {
        lampInfo.power = powerState;
        sendCmd(13);
    }

    /**
     * Non-user changes are sent only when appearInTime(sendSpace) returns false. Strobe mode is
     * kept, and any other mode is switched to plain RGB, so choosing a color ends auto, flash,
     * fade and smooth effects.
     */
    private void sendRgbValue(int color, boolean fromUser) {
        if (fromUser || !AppTimerManager.appearInTime(sendSpace)) {
            lampInfo.setRGB(color);
            if (lampInfo.modeId != RFLightState.RF_LIGHT_MODEID_QICAI_STROBE) {
                lampInfo.modeId = RFLightState.RF_LIGHT_RGB_MODEID;
            }
            sendCmd();
        }
    }

    private void setAllMode(boolean selected) {
        mModeAuto.setSelected(selected);
        mModeSmooth.setSelected(selected);
        mModeFade.setSelected(selected);
        mModeFlash.setSelected(selected);
        mModeStrobe.setSelected(selected);
    }

    /**
     * null clears all buttons and detaches the pulse. true makes the given button the only
     * selected one and pulses it. false acts only on the strobe button, deselecting it and
     * stopping its pulse.
     */
    private void setModeBtnsSelected(View view, boolean selected) {
        if (view == null) {
            setAllMode(false);
            stopViewAnim(null);
        } else {
            if (selected) {
                setAllMode(false);
                view.setSelected(true);
                startScaleAnim(view);
            } else if (view == mModeStrobe) {
                view.setSelected(false);
                stopViewAnim(view);
            }
        }

    }

    private void startScaleAnim(View view) {
        mScaleAnimator.setAnimatorView(view);
    }

    /**
     * With null, the animator target is simply cleared. With a view, the pulse stops only if that
     * view is the current target.
     */
    private void stopViewAnim(View view) {
        if (null == view) {
            mScaleAnimator.setAnimatorView(null);
        } else {
            mScaleAnimator.cancleAnimView(view);
        }

    }

    /**
     * Ignores events while handle or newHandle is 0. In group or remote mode, it also ignores
     * handles other than the gateway handle and mQueryHandle. In single-light mode, any nonzero
     * handle passes. Info changes redraw the UI only outside the local refresh hold, and login
     * state events reload the device data without redrawing.
     */
    @Override
    protected void CallbackHandler(int type, int newHandle, int res) {
        super.CallbackHandler(type, newHandle, res);
        if (handle == 0 || newHandle == 0 || (!isSingleLight() && (newHandle != handle && newHandle != mQueryHandle))) {
            return;
        }
        switch (type) {
        case CLib.UE_INFO_MODIFY:
            if (!isLocalRefreshEvent && initDevInfo()) {
                refreshUi();
            }
            checkStatus(type, newHandle, devInfo);
            break;
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            initDevInfo();
            checkStatus(type, newHandle, devInfo);
            break;
        default:
            break;
        }
    }

    /**
     * The right bar group toggles pause: the new paused state is the inverse of the bar's current
     * paused status. Power flips the power button's selected state.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();

        if (id == R.id.rf_light_strip_right_prog_group) {
            boolean powerState = !mRightProgressBar.getPausedStatus();
            onPauseClick(powerState);
        } else if (id == R.id.rf_light_strip_power) {// power
            boolean powerState = !view.isSelected();
            onPowerClick(powerState);
        } else if (id == R.id.rf_light_strip_strobe || id == R.id.rf_light_strip_auto
                || id == R.id.rf_light_strip_flash || id == R.id.rf_light_strip_fade || id == R.id.rf_light_strip_smooth) {
            onModeChecked(view);
        }

    }

    /**
     * In group or remote mode, the state comes from the first slave of the group or remote key; if
     * none is found, lampInfo keeps its previous value and mQueryHandle becomes 0. The group name,
     * when found, replaces the title. In single-light mode, the state is the private data of the
     * Slave behind handle. If no state results, the screen shows an offline toast, finishes, and
     * returns false.
     */
    protected boolean initDevInfo() {

        if (!isSingleLight()) {
            this.devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            Slave devSlave = null;
            if (groupId != 0) {
                devSlave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                devSlave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
            }

            RFLightState mstate = RFLightDev.getLightState(devSlave);
            if (mstate != null) {
                lampInfo = mstate;
                mQueryHandle = devSlave.handle;
            } else {
                mQueryHandle = 0;
            }

            if (groupId != 0 && devInfo != null) {
                RFDevGroupInfo groupMap = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
                if (groupMap != null) {
                    titleString = groupMap.name;
                }
            }
        } else {
            Obj devSlave = UserManager.getObjByHandle(handle, isPhoneUser);
            if (devSlave != null) {
                this.devInfo = devSlave.dev_info;
                if (devSlave instanceof Slave) {

                    this.slave = (Slave) devSlave;
                    // 初始化Title
                    titleString = slave.getObjName();
                    if (slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }

        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        }

        return lampInfo != null;
    }

    /**
     * Adds the more button only for a single light. The popup is built on the first tap and
     * reused, and its item is matched by caption text.
     */
    protected void initMoreMenu() {
        if (isSingleLight()) {
            List<MoreMenuData> datas = new ArrayList<MoreMenuData>();
            MoreMenuData data = new MoreMenuData(R.drawable.img_rf_light, getString(R.string.dev_info_title));
            datas.add(data);
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mMenu == null) {
                        mMenu = new PopMenu(RFLightStripRgbActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));

                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String cation) {
                                if (getString(R.string.dev_info_title).equals(cation) && slave != null) {
                                    UIHelper.showSlaveInfoPage(RFLightStripRgbActivity.this, slave);
                                }
                            }
                        });
                    }
                    mMenu.show(view);
                }
            });
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mLeftProgressContainer = subFindViewById(R.id.rf_light_progress_left_container);
        mLeftTitle = (TextView) subFindViewById(R.id.rf_light_left_title);
        mLeftIcon = (ImageView) subFindViewById(R.id.rf_light_left_ic);
        mLeftProgressBar = (RFLightVerticalProgressBar) subFindViewById(R.id.rf_light_left_progressbar);
        // The two click groups are looked up with findViewById, while the other views use
        // subFindViewById.
        mLeftClick = findViewById(R.id.rf_light_strip_left_prog_group);

        mRightProgressContainer = subFindViewById(R.id.rf_light_progress_right_container);
        mRightTitle = (TextView) subFindViewById(R.id.rf_light_right_title);
        mRightIcon = (ImageView) subFindViewById(R.id.rf_light_right_ic);
        mRightProgressBar = (RFLightVerticalProgressBar) subFindViewById(R.id.rf_light_right_progressbar);
        mRightClick = findViewById(R.id.rf_light_strip_right_prog_group);

        mColorPicker = (RFCircleColorPickerView) subFindViewById(R.id.rf_light_strip_color_picker);

        mModeAuto = (ImageView) subFindViewById(R.id.rf_light_strip_auto);
        mModeFlash = (ImageView) subFindViewById(R.id.rf_light_strip_flash);
        mModeFade = (ImageView) subFindViewById(R.id.rf_light_strip_fade);
        mModeStrobe = (ImageView) subFindViewById(R.id.rf_light_strip_strobe);
        mModeSmooth = (ImageView) subFindViewById(R.id.rf_light_strip_smooth);

        mPower = (ImageView) subFindViewById(R.id.rf_light_strip_power);

        mColorsPager = (OverViewPagerLib) subFindViewById(R.id.rf_light_grid_pager);

        mPagerIndic = (ImageView) subFindViewById(R.id.rf_light_grid_indic);

        initProgressBarListener();
        initColorPickerListener();
        initButtonListener();
        initGridPager();
    }

    /**
     * The animator starts before the device lookup. If initDevInfo fails, no layout is set and
     * both runnables stay null; onStart checks for that, and refreshUi returns early on a null
     * lampInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScaleAnimator = new ScaleAnimator();
        mScaleAnimator.start();

        getExtraData();
        if (initDevInfo()) {
            setContentView(R.layout.activity_rf_light_strip_rgb);
            setStatusErrFullScreenEnabled(true);
            setTitle(titleString == null ? getString(R.string.rfgw_type_led) : titleString);
            initMoreMenu();

            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

            // Ends the local refresh hold and redraws only while the page is visible.
            refreshRunable = new Runnable() {
                @Override
                public void run() {
                    isLocalRefreshEvent = false;
                    if (isPageVisible) {
                        refreshUi();
                    }
                }
            };

            // Queries through the gateway (devInfo.handle): the light's own handle for a single
            // light, otherwise mQueryHandle. It reposts itself every five seconds, forming one
            // chain that runs until onStop removes it.
            queryRunnable = new Runnable() {
                @Override
                public void run() {
                    int targetHandle = handle;
                    if (!isSingleLight()) {
                        targetHandle = mQueryHandle;
                    }
                    if (null != devInfo) {
                        int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[]{targetHandle});
                        Log.Activity.d("RFlight ClRFGWDevWorkQuery ret=" + ret);
                    }

                    delayRefreshHandler.postDelayed(this, 5 * 1000);
                }
            };

        }
    }

    /**
     * A pending refreshRunable is not removed here.
     */
    @Override
    protected void onDestroy() {
        if (soundUtls != null) {
            soundUtls.release();
        }

        if (mScaleAnimator != null) {
            mScaleAnimator.stop();
        }
        super.onDestroy();
    }

    /**
     * Redraws unless a local send is still holding refreshes. Removing before posting keeps one
     * polling chain, whose first query runs five seconds after start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLocalRefreshEvent) {
            refreshUi();
        }

        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
            delayRefreshHandler.postDelayed(queryRunnable, 5 * 1000);
        }
    }

    /**
     * Only polling stops; a pending refreshRunable stays posted and checks isPageVisible itself.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    /**
     * In remote-key mode, the title set in onCreate is kept.
     */
    protected void refreshTitle() {
        if (rmtId == 0) {
            String title;
            if (groupId != 0) {
                title = RFLightTabActivity.getRFGWGroupName(RFLightStripRgbActivity.this, (byte) groupId, devInfo);
            } else {
                title = RFLightTabActivity.getRFLightName(RFLightStripRgbActivity.this, slave);
            }
            setTitle(title);
        }
    }

    /**
     * Backs the color pager with 1400 pages. Each page is a new RFCircleScaleView colored by
     * position % 7, and a normal-position value read from existing children is cached so later
     * views match it.
     */
    private class ColorGridPagerAdapter extends PagerAdapter {
        private float mNornalPostion;
        /**
         * 1400 is 7 * 200, so the middle page 700 shows color index 0.
         */
        private static final int SF_LOOP_MAX_LEN = 1400;

        /**
         * Scans only while the cached value is 0, and the first child reporting a nonzero value
         * wins. The cast requires every child to be an RFCircleScaleView.
         */
        private void getNormalPositionFromChildren(ViewGroup container) {
            if (mNornalPostion == 0) {
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    mNornalPostion = ((RFCircleScaleView) container.getChildAt(i)).getNormalPosition();
                    if (mNornalPostion != 0) {
                        break;
                    }
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            getNormalPositionFromChildren(container);
        }

        @Override
        public int getCount() {
            return SF_LOOP_MAX_LEN;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            getNormalPositionFromChildren(container);
            RFCircleScaleView view = new RFCircleScaleView(container.getContext());
            if (mNornalPostion != 0) {
                view.setNormalPosition(mNornalPostion);
            }
            view.setCircleColor(mGridColors[position % F_SRC_COLOR_LENGTH]);
            view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
            view.setTag(R.id.over_view_child_position_id, position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * A single animator runs forever, easing between scale 1.0 and 1.2 and back, each way lasting
     * 600 ms. Each frame is applied to whichever view is the current target.
     */
    private class ScaleAnimator implements ValueAnimator.AnimatorUpdateListener {

        private ValueAnimator valueAnimator;
        public View mAnim;
        private boolean mPauseAnim = false;

        public ScaleAnimator() {
            valueAnimator = ValueAnimator.ofFloat(1f, 1.2f);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new DecelerateInterpolator(2));
            valueAnimator.addUpdateListener(this);
        }

        private void setScale(float scale) {
            if (null != mAnim) {
                mAnim.setScaleX(scale);
                mAnim.setScaleY(scale);
            }
        }

        /**
         * Acts only when the view is the current target: its scale is reset to 1 and the target is
         * cleared.
         */
        public void cancleAnimView(View view) {
            if (view == mAnim) {
                resetView();
                mAnim = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            if (!mPauseAnim) {
                setScale((Float) animator.getAnimatedValue());
            }

        }

        /**
         * Pausing resets the current target to normal scale first, so a powered-off screen shows
         * no enlarged button.
         */
        public void pause(boolean pause) {
            if (pause) {
                resetView();
            }
            this.mPauseAnim = pause;
        }

        public void resetView() {
            setScale(1);
        }

        /**
         * Passing a view first resets the old target to scale 1. The animator restarts only when
         * the target changes, so the new pulse begins from its start value.
         */
        public void setAnimatorView(View newAnimeView) {
            if (newAnimeView != null) {
                resetView();
            }

            if (newAnimeView != mAnim) {
                valueAnimator.start();
            }
            mAnim = newAnimeView;
        }

        public void start() {
            valueAnimator.start();
        }

        public void stop() {
            valueAnimator.cancel();
        }

    }
}
