/*
 * Drives a control screen for one temperature-controlling device chosen by the "handle" extra: it
 * reads the device's TmcJNBInfo, draws the mode LEDs, target and room temperatures and enables or
 * tints buttons to match, and sends power, mode, temperature, hold-time and holiday commands
 * through TmcJNBInfo. After each accepted command the local info is updated at once and the screen
 * is redrawn through refreshController. controlCounter counts commands still waiting for a result.
 * It rises in controlClick and falls in onclickEvent when CallbackHandler gets SAE_COMMON_CTRL_OK
 * or SAE_COMMON_CTRL_FAILED. While it is above zero, callback-driven refreshes are skipped and a
 * progress dialog appears once it grows too large.
 */
package com.galmevo.tmc.jnb;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class TmcJNBControl extends BaseActivity {
    /**
     * 控制容错次数
     */
    private static final int MAX_HANDLING_MSG = 8;
    /**
     * Passed as "set_type" when SystemSettingsActivity is opened from the menu.
     */
    private static final int SETTINGS_DEV_TYPE = 4;

    // 标题栏文字
    private static final int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_jnb;

    /**
     * Tint for inactive controls, read from R.color.main_offline in onCreate; main_color, the
     * active tint, comes from BaseActivity.
     */
    private int disable_color;

    // 屏幕显示
    private TextView txt_v3_led_temper;
    /**
     * Holds the degree sign; setViewsStandby hides it while the device is off, and setAttribute
     * shows it again.
     */
    private TextView txt_v3_led_temper_sign;
    private TextView txt_room_temper;
    private TextView txt_yl_scene;
    private ImageView view_thermometer;
    private LinearLayout llDisplayBoard;

    /**
     * Background images behind the four mode buttons; at most one is visible, chosen by
     * setLEDLine1.
     */
    private ImageView img_led_auto;
    private ImageView img_led_offrest;
    private ImageView img_led_enco;
    private ImageView img_led_comfort;

    // 模式
    private ImageButton img_state_auto;
    /**
     * Mode buttons for work_status 1, 3 and 2 (auto, for status 4, is declared just above).
     */
    private ImageButton img_state_offrest;
    private ImageButton img_state_enco;
    private ImageButton img_state_comfort;

    /**
     * Bottom operation buttons; their tint and enabled state follow work_status through
     * setOperImgFilter and setViewAccordingToMode.
     */
    private ImageButton view_oper_power;
    private ImageButton view_oper_mode;
    private ImageButton view_oper_hold;
    private ImageButton view_oper_temperup;
    /**
     * Touch areas for temperature up/down; onTouchListener redirects their press feedback to the
     * matching image button.
     */
    private View view_oper_temperup_;
    private ImageButton view_oper_temperdown;
    private View view_oper_temperdown_;
    private ImageButton view_oper_hoilday;
    private ImageButton view_oper_set;

    /**
     * Intent extras read once in onCreate; only "handle" is used.
     */
    private Bundle Extras;
    /**
     * Created lazily by showProcessBarDialog and reused afterwards.
     */
    private CustomProgressBarDialog cpBarDialog;
    /**
     * Device state shown on screen; null until refreshDev finds com_udp_info, and every handler
     * checks for null before using it.
     */
    private TmcJNBInfo tmc_jnb_info;
    private Timer mTimer;
    private SoundUtls soundUtls;

    /**
     * Every control that setImgEnable switches on or off together; filled once by addAllView and
     * cleared in onDestroy.
     */
    private ArrayList<View> pageViews;
    /**
     * The mode button that is currently selected; setLEDLine1 keeps it when work_status is 0 or 5,
     * so it can still point at an earlier mode.
     */
    private View currentModeView;

    /**
     * Device looked up by refreshData, either directly or as the master device of a user,
     * depending on isPhoneUser.
     */
    private DevInfo dev;
    /**
     * Device handle taken from the launching intent; 0 when the extra is absent.
     */
    private int handle = 0;
    /**
     * Commands sent but not yet confirmed; never negative, because onclickEvent resets it to 0.
     */
    private int controlCounter = 0;

    /**
     * Uses press-state tinting instead of normal clicks for the operation buttons: the image
     * darkens on press and the click is dispatched on release.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 温度加减的触摸区域对应到实际的按键图片
            View target;
            // The temperature touch areas are separate views, so the feedback goes to the visible
            // button, while v itself is still passed on, so the dispatch matches
            // R.id.ib_temp_add_/ib_temp_cut_.
            if (v.getId() == R.id.ib_temp_add_) {
                target = view_oper_temperup;
            } else if (v.getId() == R.id.ib_temp_cut_) {
                target = view_oper_temperdown;
            } else {
                target = v;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A brightness of -50 darkens every colour channel while the finger is down.
                    changeLight((ImageView) target, -50);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) target).setColorFilter(main_color);
                    // The action runs only on release, so a press alone sends nothing.
                    baseViewOnClickListerCallBack(v);
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the view's own click handling from firing a second time.
            return true;
        }
    };

    private void addChangingListener(final WheelView wheel, final String label)
    {

    }

    /** 清除当前temperUp,Down的点击延时 */
    private void cleanClickControl() {
        // Forgets all pending commands and hides the progress dialog, so a login change does not
        // leave the screen stuck waiting for replies.
        controlCounter = 0;
        dismissProcessBarDialog();
    }

    /**
     * Removes the tint from all four mode buttons before setLEDLine1 applies the tint for the
     * current mode.
     */
    private void clearLedModeImgFiler() {
        img_state_auto.clearColorFilter();
        img_state_offrest.clearColorFilter();
        img_state_enco.clearColorFilter();
        img_state_comfort.clearColorFilter();
    }

    /**
     * Used on the power-off path before setOperImgFilter re-tints; the holiday button gets
     * main_color here instead of a cleared filter.
     */
    private void clearOperImgFilter() {
        view_oper_temperup.clearColorFilter();
        view_oper_temperdown.clearColorFilter();
        view_oper_power.clearColorFilter();
        view_oper_mode.clearColorFilter();
        view_oper_set.clearColorFilter();
        view_oper_hold.clearColorFilter();
        // This line re-tints with main_color rather than clearing the filter.
        view_oper_hoilday.setColorFilter(main_color);
        view_thermometer.clearColorFilter();
    }

    /**
     * Counts one more pending command; at MAX_HANDLING_MSG (8) pending commands, further input is
     * covered by the progress dialog until replies bring the count down.
     */
    private void controlClick() {
        controlCounter += 1;
        if (controlCounter >= MAX_HANDLING_MSG) {
            showProcessBarDialog();
        }
    }

    /**
     * Safe to call before the dialog exists or while it is hidden.
     */
    private void dismissProcessBarDialog() {
        if (cpBarDialog != null && cpBarDialog.isShowing()) {
            cpBarDialog.dismiss();
        }
    }

    /** 使页面进入设备离线状态 */
    private void enterDevOfflineStat() {
        // Disables all controls, greys the current mode LED with disable_color, and tints the
        // operation buttons grey.
        setImgEnable(false);
        view_oper_hoilday.setEnabled(false);
        setLEDLine1(disable_color);
        setOperImgFilter(false, disable_color);
    }

    /**
     * Builds the title-bar "more" menu. The entries depend on whether the offline banner is
     * showing and whether an upgrade is ready, and one listener handles all entries by matching
     * the item text.
     */
    private void initTitle() {
        List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
        // Loads dev and the title before the menu decides which entries to add.
        refreshData();
        // A reboot entry is offered only when the offline banner is not visible.
        boolean isCanRemoveDev = view_dev_offline.getVisibility() != View.VISIBLE;
        menuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));

        if (isCanRemoveDev) {
            menuList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
        }
            /* 版本升级支持 */
        DevInfo di = MyUtils.getDevByHandle(handle, isPhoneUser);
        // An upgrade entry is added when the device reports one ready; the badge on the more icon
        // appears until onclickMoreListener records the serial number as seen.
        if (di != null && di.isUpgradeRead()) {
            menuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
            // The badge is skipped when the serial number is already in the checked set.
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(di.sn)) {
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }
        menuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

        // The listener tells items apart by their display text, so each comparison must use the
        // same string resource as the entry it matches.
        setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {

                if (text.equals(getString(R.string.sys_settings_about))) {
                    // 关于
                    UIHelper.showEPlugDevAboutPage(TmcJNBControl.this, handle);
                } else if (text.equals(getString(R.string.system_settings))) {
                    final Intent intent = new Intent(getApplicationContext(), SystemSettingsActivity.class);
                    intent.putExtra("handle", handle);
                    intent.putExtra("set_type", SETTINGS_DEV_TYPE);
                    startActivity(intent);
                } else if (text.equals(getString(R.string.dev_reroot))) {
                    // Rebooting needs an online device; otherwise only a toast is shown.
                    if (dev != null && dev.is_online == true) {
                        showRebootDialog(dev);
                    } else {
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
                    }

                } else if (text.equals(getString(R.string.v3_list_back_title))) {
                    showBindTip = true;
                    finish();
                } else if (text.equals(getString(R.string.more_menu_upgrade))
                        && dev != null && dev.isUpgradeRead()) {
                    // Starts the download and closes this screen.
                    dev.upInfo.download();
                    finish();
                }
            }
        });
    }

    /**
     * Hides all mode LED backgrounds so that only the one chosen for the current status is shown
     * afterwards.
     */
    private void invisbleLedbg() {
        img_led_auto.setVisibility(View.INVISIBLE);
        img_led_offrest.setVisibility(View.INVISIBLE);
        img_led_enco.setVisibility(View.INVISIBLE);
        img_led_comfort.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once for each command result. When no commands are left pending, the dialog closes
     * and the count is clamped at 0, so extra replies cannot drive it below zero.
     */
    private void onclickEvent() {
        controlCounter--;
        if (controlCounter <= 0) {
            dismissProcessBarDialog();
            controlCounter = 0;
        }
    }

    /**
     * Redraws everything from tmc_jnb_info. work_status 0 counts as powered off, and any other
     * value counts as on.
     */
    private void refreshController() {
        setAttribute();
        // Order matters here: setImgEnable(true) re-enables every control, so
        // setViewAccordingToMode must run after it to disable the buttons the mode does not allow.
        if (tmc_jnb_info.work_status != 0) {
            view_oper_power.setSelected(true);
            setImgEnable(true);
            setLEDLine1(main_color);
            setViewAccordingToMode();
            setOperImgFilter(true, main_color);
        } else {
            // setLEDLine1 re-enables currentModeView, so setImgEnable(false) has to follow it to
            // leave every control disabled while off.
            setLEDLine1(disable_color);
            view_oper_power.setSelected(false);
            setViewsStandby();
            setImgEnable(false);
            clearOperImgFilter();
            setOperImgFilter(true, disable_color);
        }
    }

    /**
     * Resolves dev from the handle and updates the title; dev keeps its old value when a non-phone
     * user lookup finds nothing.
     */
    private void refreshData() {
        // 这一句可能获得到的dev 是个空的dev
        if (isPhoneUser) {
            // Phone users look the device up directly by handle.
            dev = CLib.DevLookup(handle);
        } else {
            // Other users get the master device of the user owning the handle.
            UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
            if (ui != null) {
                dev = ui.getMasterDeviceInfo();
            }
        }

        // The title becomes the device nickname, or its name, followed by the control tab label.
        if (dev != null) {
            setTitle(dev.getShowNickorName() + "-" + getString(R.string.v3_tab_control));
        }
    }

    /**
     * When isHandle is true (callback-driven), the refresh is skipped while commands are pending,
     * so that optimistic local values set by the click handlers are not overwritten by stale
     * device data; onResume passes false to force the refresh.
     */
    private void refreshDev(boolean isHandle) {
        if (isHandle && controlCounter > 0) {
            return;
        }
        refreshData();

        // tmc_jnb_info keeps its previous object if the new lookup has no com_udp_info.
        if (dev != null && dev.com_udp_info != null) {
            tmc_jnb_info = (TmcJNBInfo) dev.com_udp_info.device_info;
        }

        // The screen goes offline if any of dev, online status or device info is missing.
        if (dev == null || dev.is_online == false || tmc_jnb_info == null) {
            enterDevOfflineStat();
        } else {
            view_oper_hoilday.setEnabled(true);
            refreshController();
        }
    }

    /**
     * Fills the text fields from tmc_jnb_info. Temperatures are stored at twice the shown value;
     * for example, 45 is displayed as "22.5" and the allowed range 10..60 as 5.0..30.0.
     */
    private void setAttribute() {
        if (tmc_jnb_info != null) {
            String hold_time = "";

            // In comfort (2) or economy (3) mode with a hold time, the mode's own temperature is
            // shown together with the hold hours; otherwise holiday (5) shows the vacation
            // temperature, and every other status shows temp_temperature.
            if (tmc_jnb_info.work_status == 2
                    && tmc_jnb_info.comfort_hold_time > 0) {
                // A count of 1 uses the singular unit string and larger counts use the plural.
                if (tmc_jnb_info.comfort_hold_time == 1) {
                    hold_time = " " + tmc_jnb_info.comfort_hold_time
                            + getString(R.string.appli_timer_unit);
                } else {
                    hold_time = " " + tmc_jnb_info.comfort_hold_time
                            + getString(R.string.appli_timer_units);
                }
                // Float division keeps the half step: 41 / 2f gives "20.5".
                txt_v3_led_temper.setText("" + tmc_jnb_info.comfort_temperaute / 2f);
            } else if (tmc_jnb_info.work_status == 3
                    && tmc_jnb_info.economic_hold_time > 0) {
                if (tmc_jnb_info.economic_hold_time == 1) {
                    hold_time = " " + tmc_jnb_info.economic_hold_time
                            + getString(R.string.appli_timer_unit);
                } else {
                    hold_time = " " + tmc_jnb_info.economic_hold_time
                            + getString(R.string.appli_timer_units);
                }
                txt_v3_led_temper.setText("" + tmc_jnb_info.economic_temperature / 2f);
            } else if (tmc_jnb_info.work_status == 5) {
                // Holiday mode shows its own temperature even when no days remain.
                txt_v3_led_temper.setText("" + tmc_jnb_info.vacation_temperature / 2f);
            } else {
                // Reached as well by status 2 or 3 when the hold time is 0, so those modes then
                // show the general target temperature.
                txt_v3_led_temper.setText("" + tmc_jnb_info.temp_temperature / 2f);
            }

            /* 更新显示数据 */
            if (tmc_jnb_info.work_status == 5) {
                // Text for the remaining holiday days; it stays empty when vacation_remain_days is
                // 0 or less.
                String holidayConunt = "";
                if (tmc_jnb_info.vacation_remain_days > 0) {
                    if (tmc_jnb_info.vacation_remain_days == 1) {
                        holidayConunt = getString(R.string.tmc_jnb_holiday_remain_day)
                                + tmc_jnb_info.vacation_remain_days
                                + getString(R.string.tmc_jnb_holiday_day);
                    } else {
                        holidayConunt = getString(R.string.tmc_jnb_holiday_remain_day)
                                + tmc_jnb_info.vacation_remain_days
                                + getString(R.string.tmc_jnb_holiday_days);
                    }
                }
                // Example: holiday with 3 days left gives the holiday mode name, a space, the
                // remaining-days prefix, "3" and the plural day unit.
                txt_yl_scene.setText(setModeDesp(tmc_jnb_info.work_status) + " " + holidayConunt);
            } else {
                txt_yl_scene.setText(setModeDesp(tmc_jnb_info.work_status) + hold_time);
            }

            /* 文字显示 */
            txt_v3_led_temper_sign.setText("℃");
            // Undoes the GONE set by setViewsStandby during a power-off.
            txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
            // Room temperature uses the same halving: 50 shows as "25.0℃".
            txt_room_temper.setText(tmc_jnb_info.env_temperature / 2f + "℃");
        }
    }

    /**
     * Sets the enabled state of every collected control, plus the selected mode button in case it
     * is not in the list.
     */
    private void setImgEnable(boolean isEnable) {
        int size = pageViews.size();
        for (int i = 0; i < size; i++) {
            pageViews.get(i).setEnabled(isEnable);
        }
        if (currentModeView != null) {
            currentModeView.setEnabled(isEnable);
        }
    }

    /**
     * Shows which mode is active: the previous mode button is deselected, all tints and LED
     * backgrounds are cleared, and then the button for work_status 1..4 is selected, tinted with
     * color and given its LED background.
     */
    private void setLEDLine1(int color) {
        if (tmc_jnb_info != null) {
            // The earlier selection is re-enabled here, so callers that want everything disabled
            // must call setImgEnable(false) after this method.
            if (currentModeView != null) {
                currentModeView.setEnabled(true);
                currentModeView.setSelected(false);
            }

            // Clearing first ensures that a mode change never leaves two buttons tinted or two
            // backgrounds visible.
            clearLedModeImgFiler();
            invisbleLedbg();
            // Status 1 maps to the offrest button, 2 to comfort, 3 to enco and 4 to auto.
            switch (tmc_jnb_info.work_status) {
            // LED 显示
                case 1:
                    img_state_offrest.setSelected(true);
                    img_state_offrest.setColorFilter(color);
                    img_led_offrest.setVisibility(View.VISIBLE);
                    currentModeView = img_state_offrest;
                    break;
                case 2:
                    img_state_comfort.setSelected(true);
                    img_state_comfort.setColorFilter(color);
                    img_led_comfort.setVisibility(View.VISIBLE);
                    currentModeView = img_state_comfort;
                    break;
                case 3:
                    img_state_enco.setSelected(true);
                    img_state_enco.setColorFilter(color);
                    img_led_enco.setVisibility(View.VISIBLE);
                    currentModeView = img_state_enco;
                    break;
                case 4:
                    img_state_auto.setSelected(true);
                    img_state_auto.setColorFilter(color);
                    img_led_auto.setVisibility(View.VISIBLE);
                    currentModeView = img_state_auto;
                    break;
                // Status 0 (off) and 5 (holiday) have no mode button, so nothing is selected and
                // currentModeView keeps the last button.
                default:
                    if (currentModeView != null) {
                        currentModeView.setSelected(false);
                    }
                    break;
            }
        }
    }

    /**
     * 设置模式
     * @param mode
     */
    private void setMode(int mode) {
        // Sends the mode change; a non-zero result is reported and leaves local state unchanged.
        int ret = TmcJNBInfo.SetTmcMode(handle, mode);
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        }
        // On success the new mode is applied locally right away and counted as pending until the
        // device confirms.
        if (ret == 0) {
            tmc_jnb_info.work_status = mode;
            controlClick();
            refreshController();
        }
    }

    /**
     * Returns the label for a work_status: 4 auto, 2 comfort, 5 holiday, 3 economy, 1 the
     * tmc_jnb_mode_deforst string; any other value gives "", which is how status 0 shows no mode
     * text.
     */
    private String setModeDesp(int work_status) {
        String modeDesc = "";
        switch (work_status) {
            case 4:
                modeDesc = getString(R.string.tmc_jnb_mode_auto);
                break;
            case 2:
                modeDesc = getString(R.string.tmc_jnb_mode_comfort);
                break;
            case 5:
                modeDesc = getString(R.string.tmc_jnb_mode_holiday);
                break;
            case 3:
                modeDesc = getString(R.string.tmc_jnb_mode_economy);
                break;
            case 1:
                modeDesc = getString(R.string.tmc_jnb_mode_deforst);
                break;
            default:
                break;
        }
        return modeDesc;
    }

    /**
     * Tints the operation buttons for the current status. The power button gets
     * R.color.main_power_off when the device is off; temperature buttons look active only in auto
     * mode (4) and within limits; the hold button only in status 2 or 3; mode, set and holiday
     * buttons always take color.
     */
    private void setOperImgFilter(boolean enable, int color) {
        if (tmc_jnb_info != null && tmc_jnb_info.work_status == 0) {
            view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
        } else {
            view_oper_power.setColorFilter(color);
        }

        // 设置温度的颜色值
        if (tmc_jnb_info != null && tmc_jnb_info.work_status == 4) {
            // At the upper limit of 60 (30.0 shown) the up button is greyed, and at 10 (5.0 shown)
            // the down button is greyed, matching the clamps in onClickTemperUp/Down.
            if (tmc_jnb_info.temp_temperature >= 60) {
                view_oper_temperup.setColorFilter(disable_color);
            } else {
                view_oper_temperup.setColorFilter(main_color);
            }

            if (tmc_jnb_info.temp_temperature <= 10) {
                view_oper_temperdown.setColorFilter(disable_color);
            } else {
                view_oper_temperdown.setColorFilter(main_color);
            }
            view_thermometer.setColorFilter(main_color);
        } else {
            view_oper_temperup.setColorFilter(disable_color);
            view_oper_temperdown.setColorFilter(disable_color);
            view_thermometer.setColorFilter(disable_color);
        }
        // Mode and set buttons follow the caller's color: main_color while on, disable_color while
        // off.
        view_oper_mode.setColorFilter(color);
        view_oper_set.setColorFilter(color);

        // Hold applies only to comfort and economy, the only modes onClickHoldTime acts on.
        if (tmc_jnb_info != null
                && (tmc_jnb_info.work_status == 2
                        || tmc_jnb_info.work_status == 3)) {
            view_oper_hold.setColorFilter(color);
        } else {
            view_oper_hold.setColorFilter(disable_color);
        }

        view_oper_hoilday.setColorFilter(color);
    }

    /**
     * Disables the buttons that do not apply to the current mode, after setImgEnable(true) has
     * enabled everything; it does nothing while the device is off.
     */
    private void setViewAccordingToMode() {
        if (tmc_jnb_info != null
                && tmc_jnb_info.work_status != 0) {
            switch (tmc_jnb_info.work_status) {
                // Auto mode allows temperature changes but not hold; the up or down pair is
                // disabled only at 60 or 10.
                case 4:
                    view_oper_hold.setEnabled(false);

                    if (tmc_jnb_info.temp_temperature >= 60) {
                        view_oper_temperup_.setEnabled(false);
                        view_oper_temperup.setEnabled(false);
                    }
                    if (tmc_jnb_info.temp_temperature <= 10) {
                        view_oper_temperdown_.setEnabled(false);
                        view_oper_temperdown.setEnabled(false);
                    }

                    break;
                // Status 1 disables hold and then deliberately falls through to also disable both
                // temperature pairs.
                case 1:
                    view_oper_hold.setEnabled(false);
                // Statuses 2, 3 and 5 (and any unknown value) disable manual temperature changes
                // but keep hold enabled.
                default:
                    view_oper_temperup_.setEnabled(false);
                    view_oper_temperdown_.setEnabled(false);
                    view_oper_temperup.setEnabled(false);
                    view_oper_temperdown.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Asks for holiday days and a holiday temperature on two wheels, then sends both with
     * SetTmcHolidaydays; the local state is not changed here, so the new mode shows up only after
     * a device refresh.
     */
    private void showHoildayDialog() {
        View view = ((LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.plug_time_layout, null);
        WheelView desption = (WheelView) view.findViewById(R.id.desp);
        desption.setVisibility(View.GONE);

        String time_desp = "";

        final WheelView wheel_time = (WheelView) view.findViewById(R.id.hour);
        // The days wheel starts at 1, so index i means i + 1 days, as read back in the OK handler.
        wheel_time.setAdapter(new NumericWheelAdapter(this, 1, 99, 32));
        time_desp = getString(R.string.tmc_jnb_holiday_day);
        wheel_time.setLabel(time_desp);
        wheel_time.SetTimerWheel(-1);
        time_desp = "";
        wheel_time.setLabel(time_desp);
        wheel_time.setCyclic(false);

        final WheelView temper = (WheelView) view.findViewById(R.id.mins);
        // The temperature wheel starts at 10, so index i is the raw value i + 10, within the
        // 10..60 range used elsewhere.
        temper.setAdapter(new NumericWheelAdapter(this, 10, 60, 30));
        temper.setLabel(time_desp);
        temper.SetTimerWheel(-1);
        temper.setCyclic(false);

        addChangingListener(wheel_time, getString(R.string.appli_timer_unit));
        new CustomDialog(this).setTitle(getString(R.string.tmc_jnb_holiday_set))
                .setView(view)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                        // Example: temperature index 30 sends 40 (20.0 shown), and days index 6
                        // sends 7 days.
                        int tempValue = temper.getCurrentItems() + 10;
                        // Only a successful send is counted as pending; a failure closes the
                        // dialog without an error message.
                        int ret = TmcJNBInfo.SetTmcHolidaydays(handle, tempValue, wheel_time.getCurrentItems() + 1);
                        if (ret == 0) {
                            controlClick();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancle), null)
                .show();
    }

    /**
     * Creates the dialog once, then shows it if it is hidden. Back can dismiss it, but touches
     * outside it cannot.
     */
    private void showProcessBarDialog() {
        if (cpBarDialog == null) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }

        if (!cpBarDialog.isShowing()) {
            cpBarDialog.show();
        }

    }

    /**
     * Receives library events for the app and reacts to those about this device: login changes,
     * info changes and command results; the base class handles them first.
     */
    @Override
    public void CallbackHandler(int msg, int obj_handle, int arg2) {
        super.CallbackHandler(msg, obj_handle, arg2);
        Log.Activity.d("------handle：" + handle + "--event-obj_handle：" + obj_handle + "-->controller event: "
                + msg);
        // Events are not filtered by obj_handle except the login case below; results for other
        // devices can also move controlCounter.
        switch (msg) {
            // Login state changed: reload the device, let checkStatus react to it, and drop
            // pending commands when the event is for this device.
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                /* 设置已改变，重新获取设备资源，并更新相关的UI */
                refreshData();
                checkStatus(msg, obj_handle, dev);
                if (handle == obj_handle) {
                    cleanClickControl();
                }
                break;
            // Device data changed; the refresh is skipped while commands are pending, and
            // checkStatus may close the page if the device was removed.
            case CLib.UE_INFO_MODIFY:
                System.out.println("-------刷新----");
                refreshDev(true);
                // 如果设备改变移除或改变密码需要把本页面finish
                checkStatus(msg, obj_handle, dev);
                break;
            // Updates only the text readings, without touching button states.
            case CLib.UE_ENV_MON_MODIFY:
                setAttribute();
                break;

            // A failed command still ends its pending count before the failure toast.
            case CLib.SAE_COMMON_CTRL_FAILED:
                onclickEvent();
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;

            // A confirmed command lowers the pending count; the data itself arrives through
            // UE_INFO_MODIFY.
            case CLib.SAE_COMMON_CTRL_OK:
                onclickEvent();
                break;

            // Opens the edit page for the reporting device, marked as coming from the control bar,
            // and shows a mismatch toast.
            case CLib.SAE_AIR_CTRL_NOT_MATCH:
                final Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", obj_handle);
                intent.putExtra("isFromControlerBar", true);
                startActivity(intent);
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                break;
            default:
                break;
        }
    }

    /**
     * 添加全部页面按键
     */
    public void addAllView() {
        // Filled only once, so later calls keep the first list; it needs the view fields that
        // initSubView assigns.
        if (pageViews == null) {
            pageViews = new ArrayList<View>(16);

            pageViews.add(llDisplayBoard);
            pageViews.add(img_state_offrest);
            pageViews.add(img_state_auto);
            pageViews.add(img_state_enco);
            pageViews.add(img_state_comfort);
            pageViews.add(view_oper_mode);
            pageViews.add(view_oper_temperdown);
            pageViews.add(view_oper_temperup);
            pageViews.add(view_oper_set);
            pageViews.add(view_oper_hold);
            pageViews.add(view_oper_hoilday);
            pageViews.add(view_thermometer);
            pageViews.add(view_oper_temperdown_);
            pageViews.add(view_oper_temperup_);
        }
    }

    /**
     * Handles all button actions. It first plays feedback sound 2 for power while on, 3 for power
     * while off, none for mode-bar buttons while on and 1 otherwise, then routes the view id to
     * its onClick handler; nothing happens until device info is loaded.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (tmc_jnb_info != null) {
            int id = v.getId();
            // Only power is handled here; the mode-bar case below plays no sound, and every other
            // press falls through to sound 1.
            if (id == R.id.ib_air_plug_switch) {
                if (tmc_jnb_info.work_status != 0) {
                    soundUtls.playSound(2);
                } else {
                    soundUtls.playSound(3);
                }
            } else if (tmc_jnb_info.work_status != 0
                    && (id == R.id.ib_control_bar_auto || id == R.id.ib_control_bar_cold
                    || id == R.id.ib_control_bar_weet || id == R.id.ib_control_bar_hot || id == R.id.ib_control_bar_wind)) {

            } else {
                soundUtls.playSound(1);
            }
            // Mode buttons are matched by their view ids, and the rest by resource ids;
            // R.id.ib_temp_add_/ib_temp_cut_ are the touch areas that onTouchListener passes on.
            if (id == img_state_auto.getId()) {
                onClickLEDStateAuto(v);
            } else if (id == img_state_offrest.getId()) {
                onClickLEDStateCold(v);
            } else if (id == img_state_enco.getId()) {
                onClickLEDStateEcon(v);
            } else if (id == img_state_comfort.getId()) {
                onClickLEDStateComfort(v);
            } else if (id == R.id.ib_temp_add_) {
                onClickTemperUp(v);
            } else if (id == R.id.ib_temp_cut_) {
                onClickTemperDown(v);
            } else if (id == R.id.ib_air_plug_switch) {
                onClickPower(v);
            } else if (id == R.id.ib_air_plug_model) {
                onClickMode(v);
            } else if (id == R.id.ib_air_plug_wind) {
                onClickSet(v);
            } else if (id == R.id.ib_air_plug_swing) {
                onClickHoldTime(v);
            } else if (id == R.id.ib_air_plug_timer) {
                onClickHoliday(v);
            }
        }
    }

    /**
     * Shifts the red, green and blue channels by brightness (on the 0..255 scale) and leaves alpha
     * unchanged; negative values darken.
     */
    public void changeLight(ImageView imageview, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        // In row-major 4x5 order, the fifth column of each colour row is the additive offset, so
        // -50 subtracts 50 from R, G and B.
        cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
        imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    /**
     * 根据业务逻辑初化相关变量
     */
    @Override
    protected void initSubView() {
        // Looks up and sets up every view used by this screen; all view fields stay null until
        // this runs.
        super.initSubView();
        txt_room_temper = (TextView) findViewById(R.id.tv_display_house_temp);
        llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);

        // The layout is shared with other devices, so this frame, hidden by default, is shown to
        // make room for four mode buttons.
        findViewById(R.id.frame_led_mode4).setVisibility(View.VISIBLE);
        img_led_auto = (ImageView) findViewById(R.id.img_led_auto_bg);
        img_led_offrest = (ImageView) findViewById(R.id.img_led_cold_bg);
        img_led_comfort = (ImageView) findViewById(R.id.img_led_sweet_bg);
        img_led_enco = (ImageView) findViewById(R.id.img_led_hot_bg);

        img_state_auto = (ImageButton) findViewById(R.id.ib_control_bar_auto);
        img_state_offrest = (ImageButton) findViewById(R.id.ib_control_bar_cold);
        img_state_comfort = (ImageButton) findViewById(R.id.ib_control_bar_weet);
        img_state_enco = (ImageButton) findViewById(R.id.ib_control_bar_hot);

        img_state_auto.setImageResource(R.drawable.air_plug_board_model_auto);
        img_state_offrest.setImageResource(R.drawable.mode_offset);
        img_state_comfort.setImageResource(R.drawable.mode_comfort);
        img_state_enco.setImageResource(R.drawable.mode_enco);

        txt_v3_led_temper = (TextView) findViewById(R.id.tv_disply_temp_num);
        txt_v3_led_temper_sign = (TextView) findViewById(R.id.tv_disply_temp_sign);
        txt_yl_scene = (TextView) findViewById(R.id.txt_yl_scene);

        view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);
        view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);
        view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
        view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);

        view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);
        view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);
        view_oper_set = (ImageButton) findViewById(R.id.ib_air_plug_wind);
        view_oper_hold = (ImageButton) findViewById(R.id.ib_air_plug_swing);
        view_oper_hoilday = (ImageButton) findViewById(R.id.ib_air_plug_timer);
        view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);

        view_oper_set.setImageResource(R.drawable.oper_set);
        view_oper_hold.setImageResource(R.drawable.oper_hold);
        view_oper_hoilday.setImageResource(R.drawable.tmc_jnb_hoilday);

        // These buttons use onTouchListener, which dispatches on release, while the mode buttons
        // below use the base click listener.
        view_oper_power.setOnTouchListener(onTouchListener);
        view_oper_mode.setOnTouchListener(onTouchListener);
        view_oper_set.setOnTouchListener(onTouchListener);
        view_oper_hold.setOnTouchListener(onTouchListener);
        view_oper_hoilday.setOnTouchListener(onTouchListener);
        view_oper_temperup_.setOnTouchListener(onTouchListener);
        view_oper_temperdown_.setOnTouchListener(onTouchListener);

        // Mode buttons reach baseViewOnClickListerCallBack through the base class listener.
        setSubViewOnClickListener(img_state_auto);
        setSubViewOnClickListener(img_state_offrest);
        setSubViewOnClickListener(img_state_enco);
        setSubViewOnClickListener(img_state_comfort);

        // 为错误blank添加点击处理
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 延长当前模式的保持时间，超过24后回到1
     * @param v
     */
    public void onClickHoldTime(View v) {
        // Cycles the hold hours of comfort (2) or economy (3) mode through 1..24 and does nothing
        // in other modes; for example, 24 becomes 25, which wraps to 1.
        if (tmc_jnb_info != null) {
            int ret = 0;
            if (tmc_jnb_info.work_status == 2) {
                int temp = tmc_jnb_info.comfort_hold_time + 1;
                if (temp > 24) {
                    temp = 1;
                }

                // The device is told the mode and the new hours; local state changes only when it
                // accepts.
                ret = TmcJNBInfo.SetTmcHoldTime(handle, 2, temp);
                if (ret == 0) {
                    controlClick();
                    tmc_jnb_info.comfort_hold_time = temp;
                    refreshController();
                }
            } else if (tmc_jnb_info.work_status == 3) {
                int temp = tmc_jnb_info.economic_hold_time + 1;
                if (temp > 24) {
                    temp = 1;
                }

                ret = TmcJNBInfo.SetTmcHoldTime(handle, 3, temp);
                if (ret == 0) {
                    controlClick();
                    tmc_jnb_info.economic_hold_time = temp;
                    refreshController();
                }
            }
            // ret stays 0 in other modes, so no error is shown for them.
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
        }
    }

    /**
     * Leaves holiday mode if active; otherwise it opens the holiday dialog.
     */
    public void onClickHoliday(View v) {
        if (tmc_jnb_info != null) {
            if (tmc_jnb_info.work_status == 5) {
                // Turning the device on while in holiday mode is the exit, and auto (4) is assumed
                // locally until the device reports back.
                int ret = TmcJNBInfo.SetTmcOnoff(handle, true);
                if (ret == 0) {
                    controlClick();
                    tmc_jnb_info.work_status = 4;
                    refreshController();
                }
            } else {
                showHoildayDialog();
            }
        }
    }

    /**
     * Switches to auto (4); ignored while the device is off.
     */
    public void onClickLEDStateAuto(View v) {
        if (tmc_jnb_info != null) {
            if (tmc_jnb_info.work_status == 0) {
            } else {
                setMode(4);
            }
        }
    }

    /**
     * Switches to status 1; ignored while the device is off.
     */
    public void onClickLEDStateCold(View v) {
        if (tmc_jnb_info != null) {
            if (tmc_jnb_info.work_status == 0) {
            } else {
                setMode(1);
            }
        }
    }

    /**
     * Switches to comfort (2) only when its temperature is valid (10..60); otherwise it opens
     * settings so one can be set. It is ignored while off or in status 1.
     */
    public void onClickLEDStateComfort(View v) {
        if (tmc_jnb_info != null) {
            if (tmc_jnb_info.work_status == 0
                    || tmc_jnb_info.work_status == 1) {
            } else {
                if (tmc_jnb_info.comfort_temperaute >= 10
                        && tmc_jnb_info.comfort_temperaute <= 60) {
                    setMode(2);
                } else {
                    onClickSet(null);
                }
            }
        }
    }

    /**
     * Same rule as comfort, for economy (3) and economic_temperature.
     */
    public void onClickLEDStateEcon(View v) {
        if (tmc_jnb_info != null) {
            if (tmc_jnb_info.work_status == 0
                    || tmc_jnb_info.work_status == 1) {
            } else {
                if (tmc_jnb_info.economic_temperature >= 10
                        && tmc_jnb_info.economic_temperature <= 60) {
                    setMode(3);
                } else {
                    onClickSet(null);
                }
            }
        }
    }

    /**
     * 切换模式
     * @param v
     */
    public void onClickMode(View v) {
        // Steps through modes 4 → 1 → 2 → 3 → 4; from 5 it also goes to 4, and it is ignored while
        // off.
        if (tmc_jnb_info != null && tmc_jnb_info.work_status != 0) {
            // The fallback 4 covers statuses 3, 5 and unknown values.
            int move_mode = 4;

            switch (tmc_jnb_info.work_status) {
                case 4:
                    move_mode = 1;
                    break;
                case 1:
                    // Comfort is entered only with a temperature in 10..60; otherwise settings
                    // open and no mode is sent.
                    if (tmc_jnb_info.comfort_temperaute >= 10
                            && tmc_jnb_info.comfort_temperaute <= 60) {
                        move_mode = 2;
                    } else {
                        onClickSet(null);
                        return;
                    }
                    break;
                case 5:
                    break;
                case 3:
                    break;
                case 2:
                    if (tmc_jnb_info.economic_temperature >= 10
                            && tmc_jnb_info.economic_temperature <= 60) {
                        move_mode = 3;
                    } else {
                        onClickSet(null);
                        return;
                    }
                    break;
                default:
                    break;
            }
            setMode(move_mode);
        }
    }

    /**
     * 电源开关
     * @param v
     */
    public void onClickPower(View v) {
        if (tmc_jnb_info != null) {
            boolean isOn = false;
            if (tmc_jnb_info.work_status == 0) {
                isOn = true;
            } else {
                isOn = false;
            }
            // Sends the opposite of the current power state; unlike the other commands,
            // work_status is not changed locally and waits for the device.
            int ret = TmcJNBInfo.SetTmcOnoff(handle, isOn);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
            if (ret == 0) {
                controlClick();
                // Power shows the progress dialog as soon as a second command is pending, instead
                // of waiting for MAX_HANDLING_MSG.
                if (controlCounter > 1) {
                    showProcessBarDialog();
                }
            }
        } else {
            CLib.showRSErro(getBaseContext(), dev.last_err);
        }
    }

    /**
     * 设置
     * @param v
     */
    public void onClickSet(View v) {
        // Opens TmcJNBSettings for this device; v is unused, so passing null is allowed.
        Intent intent = new Intent(this, TmcJNBSettings.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Lowers the target one raw step (0.5 shown), but never below 10; at 10 the same value is sent
     * again.
     */
    public void onClickTemperDown(View v) {
        if (tmc_jnb_info != null && tmc_jnb_info.work_status != 0) {
            int temp = tmc_jnb_info.temp_temperature;
            if (temp > 10) {
                temp -= 1;
            }

            // On success the new value is applied locally and the buttons are re-checked against
            // the limits.
            int ret = TmcJNBInfo.SetTmcTemp(handle, temp);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
            if (ret == 0) {
                controlClick();
                tmc_jnb_info.temp_temperature = temp;
                refreshController();
            }
        } else {
            CLib.showRSErro(getBaseContext(), dev.last_err);
        }
    }

    /**
     * Raises the target one step, up to 60, then raises anything under 10 to 10; for example, 5
     * becomes 6 and then 10, and 60 stays 60.
     */
    public void onClickTemperUp(View v) {
        if (tmc_jnb_info != null && tmc_jnb_info.work_status != 0) {
            int temp = tmc_jnb_info.temp_temperature;
            if (temp < 60) {
                temp += 1;
            }

            if (temp < 10) {
                temp = 10;
            }

            int ret = TmcJNBInfo.SetTmcTemp(handle, temp);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            }
            if (ret == 0) {
                controlClick();
                tmc_jnb_info.temp_temperature = temp;
                refreshController();
            }
        } else {
            CLib.showRSErro(getBaseContext(), dev.last_err);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        // Sound and vibration flags are read again in onRestart, so changes made elsewhere take
        // effect on return.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

        // 从资源获取颜色值
        disable_color = getResources().getColor(R.color.main_offline);
        // The layout must be set before any view lookup and before initTitle reads the offline
        // banner.
        setContentView(R.layout.page_control_tmc);

        setTitleVisibility(true);
        setStatusErrFullScreenEnabled(true);
        setTitle(getString(DEV_NAME_RID));

        Extras = getIntent().getExtras();
        // handle must be known before initTitle, because the menu depends on the device it
        // resolves.
        handle = Extras.getInt("handle", 0);

        initTitle(); // 初始化title上的菜单

        // addAllView needs the fields from initSubView, and setMod needs view_oper_mode.
        addAllView();
        setMod();
    }

    /**
     * Releases the timer, sound pool and control list; soundUtls is null afterwards, so nothing
     * may play sounds after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (soundUtls != null) {
            soundUtls.release();
            soundUtls = null;
        }

        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }

    }

    /**
     * The progress dialog is hidden when the page leaves the foreground; the pending count is
     * kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProcessBarDialog();
    }

    /**
     * Applies sound and vibration settings that may have changed while another page was open.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a full refresh, even with commands pending, then lets the base class check the
        // device status.
        refreshDev(false);
        checkStatus(0, handle, dev);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Opening the more menu marks the device's upgrade as seen, so initTitle no longer shows the
     * badge, and restores the normal more icon.
     */
    @Override
    public void onclickMoreListener() {
        DevInfo d = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (d != null && d.isUpgradeRead()) {
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(d.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(d.sn);
                restoreMoreMenu();
            }
        }
    }

    /**
     * Chooses the mode button image by language ("en" or "zh"); any other language keeps the
     * layout's image.
     */
    public void setMod() {
        view_oper_mode.setColorFilter(main_color);
        if (language.equals("en")) {
            view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
        } else if (language.equals("zh")) {
            view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
        }
    }

    /**
     * Replaces the target temperature with the power-down text and hides the degree sign;
     * setAttribute restores both when the device is on.
     */
    public void setViewsStandby() {
        // 没有电的状态
        txt_v3_led_temper.setText(getString(R.string.v3_board_power_down));
        txt_v3_led_temper_sign.setVisibility(View.GONE);
    }

    /**
     * Shows a reboot confirmation for dev, using its handle and formatted serial number.
     */
    public void showRebootDialog(DevInfo dev) {
        CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
        dlg.show();
    }

    /**
     * Delayed task runner: setRemain(n) arms a countdown that a worker thread decrements about
     * once per millisecond, and when it reaches zero the task set by setTask runs once on that
     * worker; for example, setRemain(300) runs the task after about 300 ms, and calling setRemain
     * again meanwhile restarts the count without starting a second thread.
     */
    public class TempChangeThread {
        private boolean running = false;
        private Thread taskThread;
        /**
         * Remaining ticks, shared between the caller and the worker.
         */
        private AtomicInteger atomicInteger = new AtomicInteger();
        private Runnable taskRunnable;

        public TempChangeThread() {
        }

        /**
         * Clears the task and the count so the worker ends on its next tick without running
         * anything, then waits for it to finish.
         */
        public void cancelThread() {
            if (isRunning()) {
                setTask(null);
                atomicInteger.set(0);
                try {
                    // Blocks the caller until the worker exits, which takes at most about one
                    // tick.
                    taskThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getRemain() {
            return atomicInteger.get();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Holding the lock keeps the running check in startDecThread from overlapping the worker's
         * final block.
         */
        public void setRemain(int count) {
            synchronized (this) {
                atomicInteger.set(count);
                startDecThread();
            }
        }

        public void setTask(Runnable runnable) {
            taskRunnable = runnable;
        }

        /**
         * setRemain calls this under the lock that the worker holds while it clears running.
         */
        public void startDecThread() {
            // Starts a worker only when none is running, so repeated setRemain calls share one
            // thread.
            if (!running) {
                taskThread = new Thread(rootRunnable);
                taskThread.start();
                running = true;
            }
        }

        /**
         * Worker loop: decrement, sleep one millisecond, and stop when the value decremented to
         * reaches zero or less.
         */
        private Runnable rootRunnable = new Runnable() {
            public void run() {
                // dec the atomic
                while (true) {
                    // The value is read at decrement time, so a count of 1 ends after a single
                    // tick.
                    int value = atomicInteger.decrementAndGet();
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The task runs under the lock, so a setRemain at the same moment either
                    // happens first or starts a new worker afterwards.
                    if (value <= 0) {
                        synchronized (TempChangeThread.this) {
                            if (taskRunnable != null) {
                                taskRunnable.run();
                            }
                            // Clearing running lets the next setRemain start a fresh worker.
                            running = false;
                        }
                        return;
                    }
                }
            }
        };
    }

}
