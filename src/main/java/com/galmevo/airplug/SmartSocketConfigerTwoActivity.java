/*
 * Sends the phone's Wi-Fi name and password to a new device through native calls, finds that
 * device on the LAN, logs in to it and then hands over to a type-specific next page. A 240-second
 * countdown starts with WORKING_MUT sending, switches the phone to a hotspot at 80 seconds left
 * and rejoins Wi-Fi at 30 seconds left. If the countdown expires, the user can start a twelve-step
 * advanced mode that runs on a second timer. Native events reach CallbackHandler, where probe
 * lists are checked against a baseline snapshot to pick the new device. Timers, dialog buttons and
 * callbacks all share configStatus, newDevSn and the step counter, and most enter*Stat methods
 * check configStatus before acting.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.DrawRingView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps all configuration state in instance fields, which timer callbacks, dialog buttons and
 * native events all change. Most transition methods check configStatus before they act.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmartSocketConfigerTwoActivity extends BaseActivity {
    private static final boolean DEBUG_CONFIG = false;
    private static final boolean IS_SPPORT_DIAGNOSIS_FUNC = false;
    /**
     * When true, an expired main countdown offers the advanced mode instead of stopping at once
     * (see onFinish in initTimer).
     */
    private static final boolean IS_SUPPORT_ADVANCE_CONFIG = true;
    private static final boolean IS_SUPPORT_CHECK_COMMUNITY = true;
    /**
     * Seconds per advanced step, used by getAdvanceConfigTime: steps 6 to 8 run for
     * SF_ADVANCE_FIRST_AP_TIME, and steps 0 to 2 and the last step run for
     * SF_ADVANCE_LAST_AP_TIME.
     */
    private static final int SF_ADVANCE_FIRST_AP_TIME = 40;
    private static final int SF_ADVANCE_LAST_AP_TIME = 50;
    /**
     * States of the rows in the advanced list. startAdvanceConfig marks rows before the current
     * step DONE, the current row ACTIVE and later rows WAIT.
     */
    private static final int SF_ADVANCE_LIST_STATE_ACTIVE = 1;
    private static final int SF_ADVANCE_LIST_STATE_DONE = 2;
    private static final int SF_ADVANCE_LIST_STATE_WAIT = 0;
    /**
     * Length in milliseconds of the countdown built by startApTimer (120 s), half of
     * SF_COUNT_DOWN.
     */
    private final int CONFIG_COUNT_TIME = 120000;
    private final int CONFIG_AP_LAST_TIME = 40;
    /**
     * Error codes passed to enterStopStat. NOT_FOUND and LONGI_FAIL always show a toast, TIME_OVER
     * shows one only when the status was AP_RESPONSE or LOGIN, and NO_ERR never does.
     */
    private static final int CONFIG_ERR_LONGI_FAIL = -1;
    private static final int CONFIG_ERR_NOT_FOUND = -2;
    private static final int CONFIG_ERR_TIME_OVER = -3;
    private static final int CONFIG_NO_ERR = 0;
    /**
     * Values of configStatus. The usual path is IDLE, WORKING_MUT, WORKING_AP, WORKING_WAITING,
     * then FOUND and LOGIN once a new device is seen, or STOP on failure. AP_RESPONSE is entered
     * only through enterLanDeviceProbeStat.
     */
    private static final int CONFIG_STATUS_AP_RESPONSE = 3;
    private static final int CONFIG_STATUS_FOUND = 2;
    private static final int CONFIG_STATUS_IDLE = 0;
    private static final int CONFIG_STATUS_LOGIN = 7;
    private static final int CONFIG_STATUS_STOP = 1;
    private static final int CONFIG_STATUS_WORKING_AP = 5;
    private static final int CONFIG_STATUS_WORKING_MUT = 4;
    private static final int CONFIG_STATUS_WORKING_WAITING = 6;
    public static final String DEFAULT_PASSWORD = "123456";
    /**
     * Values returned by getCurrentWifiAuthType.
     */
    private static final int WIFI_AUTH_MODE_NO_PASS = 0;
    private static final int WIFI_AUTH_MODE_WEP = 1;
    private static final int WIFI_AUTH_MODE_WPA = 2;
    private static final int WIFI_AUTH_MODE_WPA2 = 3;
    /**
     * Seconds in the main countdown. getCountDownTime subtracts the remaining seconds from it, so
     * 200 s left gives 40.
     */
    private static final int MAX_SEARCH_TIMER = 240;
    /**
     * Passed as the last argument of startAirKissConfigV2, together with the SSID and password.
     */
    private static final int SF_COUNT_CONFIG = 160;
    /**
     * Tick interval of both timers in milliseconds. It is also the divisor that turns remaining
     * milliseconds into whole seconds, and the multiplier in getAdvanceConfigTime.
     */
    private static final int SF_COUNT_SPACE = 1000;
    /**
     * Length in milliseconds (240 s) of the main countdown built by initTimer.
     */
    private static final int SF_COUNT_DOWN = 240000;
    /**
     * Remaining-second marks of the main countdown. At 80 s left the phone switches to hotspot
     * mode; at 30 s left it stops hotspot sending, rejoins Wi-Fi and waits.
     */
    private static final int SF_POINT_END_AP_CONFIG = 30;
    private static final int SF_POINT_END_MULT_CONFIG = 80;
    /**
     * Second counts for the advanced mode. AP_WAIT is both the length of steps 3 to 5 and the mark
     * at which the last step returns to Wi-Fi. WIFI_WAIT is the mark at which steps 0 to 5 stop
     * sending. AP_MULTI is the length of steps 9 and 10. BROD, MULTI and AP_MULTI also feed the
     * formulas in getCountDownTime.
     */
    private static final int SF_ADVANCE_CONFIG_AP_WAIT = 30;
    private static final int SF_ADVANCE_CONFIG_AP_BROD = 40;
    private static final int SF_ADVANCE_CONFIG_AP_MULTI = 20;
    private static final int SF_ADVANCE_CONFIG_WIFI_WAIT = 10;
    private static final int SF_ADVANCE_CONFIG_BROD = 50;
    private static final int SF_ADVANCE_CONFIG_MULTI = 30;
    /**
     * Steps per group in the advanced mode. The twelve steps form four groups of three, and the
     * boundaries 3, 6 and 9 choose durations, modes and formula branches.
     */
    private static final int ADVANCE_CONFIG_GROUP_STEP = 3;
    /**
     * Hotspot name and passphrase used by startAp.
     */
    private static final String DEFAULT_PHONE_SSID = "ap_config";
    private static final String DEFAULT_PHONE_PASSWORD = "smartconfig";
    /**
     * Number of advanced steps and of rows in the advanced list; step indexes run from 0 to 11.
     */
    private static final int MAX_CONFIG_TYEP = 12;
    /**
     * Upper limit on network-error login retries. enterLoginModeStat resets the counter on each
     * entry.
     */
    private static final int MAX_RELOGIN_COUNT = 3;
    private TextView advanceConfigTitle;
    private ViewGroup advanceContainer;
    private AdvanceConfigAdapter advanceAdapter;
    private ListView advanceList;
    /**
     * Byte code per step passed to ClAdvanceSmartConfig, indexed by step modulo six, so steps 0-5
     * and steps 6-11 reuse the same six entries.
     */
    private int[] mAdvanceConfigSteps;
    /**
     * Index of the advanced step now running, from 0 to 11.
     */
    private int mCurAdvanceConfigStep;
    /**
     * Drives the advanced steps. initAdvanceConfigTimer creates it on first use, and it is
     * restarted with a new duration for each step.
     */
    private CountDownTimer mAdvanceTimer;
    private TextView etSsid;
    private EditText etPwd;
    /**
     * Device types returned for the type reported by the diagnosis page; filled in
     * onActivityResult.
     */
    private List<WuDev> supportConfigDevs;
    /**
     * Current state, one of the CONFIG_STATUS_* values.
     */
    private int configStatus;
    /**
     * Remaining whole seconds of whichever timer ticked last. getCountDownTime and
     * CallbackNetChange read it.
     */
    private int mCoundDownTime;
    /**
     * Main countdown. finish() cancels it and sets it to null, so later users must check for null,
     * as stopConfigTimer does.
     */
    private CountDownTimer cDownTimer;
    /**
     * Serial a hotspot response is expected to carry. When it is nonzero, enterLanDevFoundStat
     * accepts only this serial.
     */
    private long apDevSn;
    /**
     * Result of the phone-user add call in loginDevice; finishPage clears it.
     */
    private OperResult opret;
    /**
     * User handle from the launching intent, 0 when absent; used when a phone user adds the
     * device.
     */
    private int user_handle;
    /**
     * Serial of the device chosen as the new one, where 0 means none. Login callbacks do nothing
     * while it is 0.
     */
    private long newDevSn;
    /**
     * Network-error login retries since the last call to enterLoginModeStat.
     */
    private int reloginCounter;
    private DrawRingView drvWave;
    private InputMethodManager inputMMgr;
    private String ssid;
    private String pwd;
    private View rlWaveView;
    private View rlConfigFail;
    private TextView tvFailWhy;
    private Button btnBegin;
    private GuideAddDevHelper guideAddDevHelper;
    /**
     * Latest probe list, fetched again on each device-change event.
     */
    private LanDevInfo[] lan_dev;
    /**
     * Baseline probe list. Devices whose serial appears here count as already known and are
     * skipped. prepareConfig and enterPhoneAPModeStat take a new snapshot, and the list is
     * replaced from lan_dev during WORKING_MUT.
     */
    private LanDevInfo[] base_dev;
    /**
     * One state per advanced step. initAdvanceConfig fills it to MAX_CONFIG_TYEP entries, and
     * startAdvanceConfig writes it with set(), which needs that size.
     */
    private List<Integer> configStates;
    /**
     * Number words used in the row titles of the advanced list.
     */
    private String[] numberStrings;
    /**
     * Set when the user accepts the advanced mode. It changes how getCountDownTime measures time
     * and stops the advanced mode from being offered again when the main countdown ends.
     * enterStopStat clears it.
     */
    private boolean isAdvanceConfigMode;
    private DebugHandler debugHandler;
    private WifiConnect wifiConnect;
    private View viewSpace;

    /**
     * Sets the starting state. configStates starts empty and gets its twelve entries in
     * initAdvanceConfig.
     */
    public SmartSocketConfigerTwoActivity() {
        configStatus = CONFIG_STATUS_IDLE;
        mCoundDownTime = 0;
        apDevSn = 0L;
        newDevSn = 0L;
        reloginCounter = 0;
        guideAddDevHelper = null;
        inputMMgr = null;
        configStates = new ArrayList<>();
        isAdvanceConfigMode = false;

        mAdvanceConfigSteps = new int[] { 7, 9, 12, 1, 3, 6 };
    }

    /**
     * Scans base_dev in order for dev_sn. It returns false when no baseline has been taken yet, so
     * every probed device then counts as new.
     */
    private boolean DeviceExist(long dev_sn) {
        boolean ret = false;
        if (base_dev != null) {
            for (int i = 0; i < base_dev.length; i++) {
                if (dev_sn == base_dev[i].dev_sn) {
                    return true;
                }
            }
        } else {
            return ret;
        }
        return ret;
    }


    private void cancalWaveAnimation() {
        drvWave.stopAnim();
    }

    /**
     * When linkage is enabled and the serial belongs to a nonzero community other than the current
     * one, it pauses the main countdown, stops the animation, opens a choice dialog and returns
     * true. If no message can be built, the conflict is ignored and false lets the caller log in
     * at once.
     */
    private boolean checkScanDeviceInOtherCommunity(long devSn) {
        boolean isConflicted = false;
        if (ConfigUtils.is_support_linkage) {
            int confictCommunityID = LinkageManager.getInstance().findDevCommunity(devSn);
            if (confictCommunityID != 0
                    && confictCommunityID != LinkageManager.getInstance().getCurrentCommunityId()) {
                String msg = getCommunityConfictMsg(devSn, confictCommunityID);
                if (msg != null) {
                    cDownTimer.pause(true);
                    cancalWaveAnimation();
                    showCommunityConfictDialog(msg, confictCommunityID);
                    isConflicted = true;
                }
            }
        }
        return isConflicted;
    }

    /**
     * Turns Wi-Fi on only when the phone is not already on Wi-Fi; onDestroy uses it.
     */
    private void checkWifiStateAndStart() {
        if (!SystemInfo.getInstance().isWifiConnected()) {
            startWifi();
        }
    }

    /**
     * Takes the master device of the user that owns handle. If the app supports its type, it shows
     * the finish toast, opens the next page and saves all users. gotoNextPage must run before
     * finishPage because it reads newDevSn, which finishPage sets to zero.
     */
    private void devInfoReady(int handle) {
        UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
        if (user != null) {
            DevInfo dev_info = user.getMasterDeviceInfo();
            if (dev_info != null && Config.getInstance(this).isAppSupportDevice(dev_info.sub_type, dev_info.ext_type)) {
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                gotoNextPage(dev_info);
                finishPage();
                UserManager.sharedUserManager().saveAllUserInfo(this);
                newDevSn = 0;
            }
        }
    }

    /**
     * Resets the page for a new try: wave panel shown, failure panel hidden, start label restored,
     * animation and countdown stopped, inputs enabled. It has no status check and does not call
     * stopConfig, so callers that abort a running try call stopConfig first.
     */
    private void enterIdleStat() {
        rlWaveView.setVisibility(View.VISIBLE);
        rlConfigFail.setVisibility(View.GONE);
        btnBegin.setText(getString(R.string.config_begin));
        cancalWaveAnimation();
        cDownTimer.cancel();
        setClickable(true);
        etPwd.setFocusableInTouchMode(true);
        etPwd.requestFocus();
        configStatus = CONFIG_STATUS_IDLE;
        mCoundDownTime = 0;
    }

    /**
     * Accepts a probed serial as the new device only in AP_RESPONSE, WORKING_MUT or
     * WORKING_WAITING. The serial must be nonzero and must equal apDevSn when apDevSn is set. On
     * acceptance the status becomes FOUND and login starts at once, unless a community dialog
     * holds it back. A true result makes setLanDev stop scanning, even when login is held back.
     */
    private boolean enterLanDevFoundStat(long dev_sn) {
        if (configStatus != CONFIG_STATUS_AP_RESPONSE && configStatus != CONFIG_STATUS_WORKING_MUT &&
                configStatus != CONFIG_STATUS_WORKING_WAITING) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return false;
        }
        if (dev_sn == 0 || (apDevSn != 0 && apDevSn != dev_sn)) {
            return false;
        }

        newDevSn = dev_sn;
        configStatus = CONFIG_STATUS_FOUND;

        // When the conflict dialog opens, the status stays FOUND. Both dialog buttons later call
        // enterLoginModeStat, which accepts FOUND.
        if (!checkScanDeviceInOtherCommunity(dev_sn)) {
            enterLoginModeStat();
        }
        return true;
    }

    /**
     * Only acts in WORKING_AP. It stops sending, reconnects Wi-Fi and waits in AP_RESPONSE, where
     * a probed device can still be accepted.
     */
    @Deprecated
    private void enterLanDeviceProbeStat() {
        if (configStatus != CONFIG_STATUS_WORKING_AP) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }
        stopConfig(configStatus);
        startWifi();
        configStatus = CONFIG_STATUS_AP_RESPONSE;
    }

    /**
     * Stops native sending and the advanced timer, then starts logging in to newDevSn with the
     * default password. The result arrives as UE_LOGIN_* events in CallbackHandler. The main
     * countdown is not cancelled here.
     */
    private void enterLoginModeStat() {
        if (configStatus != CONFIG_STATUS_FOUND && configStatus != CONFIG_STATUS_AP_RESPONSE &&
                configStatus != CONFIG_STATUS_WORKING_WAITING) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }
        stopConfig(configStatus);
        if (mAdvanceTimer != null) {
            mAdvanceTimer.cancel();
        }
        loginDevice(newDevSn);
        configStatus = CONFIG_STATUS_LOGIN;
        reloginCounter = 0;
    }

    /**
     * Starts or resumes WORKING_MUT sending. From hotspot mode it first rejoins Wi-Fi and stops
     * the try if that fails. From IDLE it starts the countdown and animation. In WORKING_MUT it
     * does nothing, and any other status is logged and ignored.
     */
    private void enterMultiStat() {
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            if (!startWifi()) {
                enterStopStat(CONFIG_NO_ERR);
                AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
                return;
            }
        } else if (configStatus == CONFIG_STATUS_WORKING_MUT) {
            return;
        } else if (configStatus == CONFIG_STATUS_IDLE) {
            cDownTimer.start();
            showWaveAnimation();
        } else {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }

        startConfig(CONFIG_STATUS_WORKING_MUT);
    }

    /**
     * Switches the phone to hotspot mode. The probe list is copied before the hotspot starts, so
     * devices already on the network are not taken for the new one. If the hotspot does not start,
     * it returns with the status unchanged and the Wi-Fi mode keeps running. Entered from IDLE, as
     * from a dialog, it also starts the countdown and animation.
     */
    private void enterPhoneAPModeStat() {
        if (configStatus != CONFIG_STATUS_WORKING_MUT && configStatus != CONFIG_STATUS_IDLE && configStatus != CONFIG_STATUS_WORKING_WAITING) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }

        base_dev = CLib.ClGetProbeList();
        if (!startAp()) {
            Log.CLib.e("一键配置 启动ap失败 继续wifi配置" + configStatus);
            return;
        }
        if (configStatus == CONFIG_STATUS_IDLE) {
            showWaveAnimation();
            cDownTimer.start();
        }
        startConfig(CONFIG_STATUS_WORKING_AP);
        configStatus = CONFIG_STATUS_WORKING_AP;
    }

    /**
     * Ends the try. It shows a toast chosen by errorType and the previous status, stops native
     * sending, the countdown, the animation and any advanced step, and shows the failure panel. It
     * calls startWifi when the status was WORKING_WAITING. That check must come before
     * configStatus becomes STOP.
     */
    private void enterStopStat(int errorType) {
        if (errorType != CONFIG_NO_ERR) {
            if (errorType == CONFIG_ERR_NOT_FOUND) {
                AlertToast.showAlertCenter(this, getString(R.string.config_fail));
            } else if (errorType == CONFIG_ERR_LONGI_FAIL) {
                AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
            } else if (configStatus == CONFIG_STATUS_AP_RESPONSE || configStatus == CONFIG_STATUS_LOGIN) {
                AlertToast.showAlertCenter(this, getString(R.string.smart_config_found_dev));
            }
        }
        stopConfig(configStatus);
        cDownTimer.cancel();
        newDevSn = 0;
        cancalWaveAnimation();
        rlWaveView.setVisibility(View.GONE);
        rlConfigFail.setVisibility(View.VISIBLE);
        stopAdvanceConfig();

        if (configStatus == CONFIG_STATUS_WORKING_WAITING) {
            if (!startWifi()) {
                AlertToast.showAlert(this, getString(R.string.quik_config_open_wifi_failure));
            }
        }
        configStatus = CONFIG_STATUS_STOP;
        isAdvanceConfigMode = false;
    }

    /**
     * Marks that sending has ended and the page only waits for the device to appear on the LAN.
     * Allowed only from WORKING_AP or WORKING_MUT.
     */
    private void enterWaitStat() {
        if (configStatus != CONFIG_STATUS_WORKING_AP && configStatus != CONFIG_STATUS_WORKING_MUT) {
            Log.CLib.e("一键配置状态错误 " + configStatus);
            return;
        }
        configStatus = CONFIG_STATUS_WORKING_WAITING;
    }

    /**
     * Clears the pending add result and serial before finishing, so late login events, which
     * return early on a zero serial, do nothing.
     */
    private void finishPage() {
        opret = null;
        newDevSn = 0;
        finish();

    }

    /**
     * Returns the length in milliseconds of one advanced step. Steps 0 to 2 get 50 s and steps 3
     * to 5 get 30 s. Steps 6 to 8 get 40 s: step 6 through the default, and 7 and 8 because no
     * inner branch matches. Steps 9 and 10 get 20 s and step 11 gets 50 s; for example, step 4
     * gives 30 * 1000 = 30000.
     */
    private int getAdvanceConfigTime(int step) {
        int time = SF_ADVANCE_FIRST_AP_TIME;
        if (step >= 6) {
            if (step != 6) {
                if (step == 11) {
                    time = SF_ADVANCE_LAST_AP_TIME;
                } else if (step >= 9) {
                    time = SF_ADVANCE_CONFIG_AP_MULTI;
                }
            }
        } else if (step >= 3) {
            time = SF_ADVANCE_CONFIG_AP_WAIT;
        } else {
            time = SF_ADVANCE_LAST_AP_TIME;
        }

        return time * SF_COUNT_SPACE;
    }

    /**
     * Builds the conflict prompt by replacing XX, YY and ZZ in the template with the device name,
     * the other community's name and the current community's name. After logging, it returns null
     * when the device or either community is missing or has an empty name.
     */
    private String getCommunityConfictMsg(long devSn, int confictCommunityID) {
        String msg = null;
        int currentID = LinkageManager.getInstance().getCurrentCommunityId();
        DevInfo devInfo = LinkageManager.getInstance().findDevBySn(devSn);
        LinkageCommunityExport confictCommunity = LinkageManager.getInstance().findCommmunityById(confictCommunityID);
        LinkageCommunityExport currentCommunity = LinkageManager.getInstance().findCommmunityById(currentID);
        if (devInfo == null) {
            Log.Activity.e("can not find devinfo, sn " + devSn);
        } else if (confictCommunity == null || TextUtils.isEmpty(confictCommunity.name)) {
            Log.Activity.e("community error " + confictCommunityID);
        } else if (currentCommunity == null || TextUtils.isEmpty(currentCommunity.name)){
            Log.Activity.e("current community error " + currentID);
        } else {
            msg = getString(R.string.quik_config_community_confict_msg).replaceAll("XX", WuDev.getWuDevName(devInfo))
                    .replaceAll("YY", confictCommunity.name)
                    .replaceAll("ZZ", currentCommunity.name);
        }
        return msg;
    }

    /**
     * Maps the security text reported for the current SSID to a WIFI_AUTH_MODE_* value. WPA2 is
     * tested before WPA because any text containing WPA2 also contains WPA. Null or unmatched text
     * gives the no-password mode.
     */
    private int getCurrentWifiAuthType() {
        int auth_type = WIFI_AUTH_MODE_NO_PASS;
        String tag = wifiConnect.getCurwifiConfigInfo(ssid);
        if (tag != null) {
            if (tag.contains("WPA2")) {
                auth_type = WIFI_AUTH_MODE_WPA2;
            } else if (tag.contains("WPA")) {
                auth_type = WIFI_AUTH_MODE_WPA;
            } else if (tag.contains("WEP")) {
                auth_type = WIFI_AUTH_MODE_WEP;
            }
        }
        return auth_type;
    }

    /**
     * Finds the device for a serial. Phone users query the native layer directly; other users go
     * through the user registered under the serial and use its master device. Returns null when
     * nothing is found.
     */
    private DevInfo getDevInfo(long sn) {
        DevInfo info = null;
        if (isPhoneUser) {
            info = CLib.DevLookup(sn);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserBySn(sn);

            if (user != null) {
                info = user.getMasterDeviceInfo();
            }
        }

        return info;
    }

    /**
     * Opens the edit-info page with the handle, the serial and a flag for a newly configured
     * device, then finishes this page.
     */
    private void gotoEditInfo(int dev_handle, long dev_sn) {
        AlertToast.showAlertCenter(this, getString(R.string.finish_config));
        Intent intent = new Intent(SmartSocketConfigerTwoActivity.this, SmartSocketEditInfoActivity.class);
        intent.putExtra("dev_handle", dev_handle);
        intent.putExtra("dev_sn", dev_sn);
        intent.putExtra("is_new_config_dev", true);
        startActivity(intent);
        finishPage();
    }

    /**
     * Passes the new device to the next page for its type. The handle goes in under two keys. It
     * reads newDevSn, so it must run before finishPage sets that field to zero.
     */
    private void gotoNextPage(DevInfo dev_info) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_handle", dev_info.handle);
        bundle.putLong("dev_sn", newDevSn);
        bundle.putBoolean("is_new_config_dev", true);
        bundle.putInt("handle", dev_info.handle);
        ShareData.getDevTypeCallback().gotoSmartconfigNextPage(dev_info.sub_type, dev_info.ext_type, this, bundle);

    }

    /**
     * Hides the keyboard and the spacer view that is shown while typing.
     */
    private void hideSoftware() {
        viewSpace.setVisibility(View.GONE);
        ViewUtils.tryHideSoftInput(this, etPwd);
    }

    /**
     * Resets the advanced list to twelve WAIT entries and step 0. Views and adapter are bound only
     * on the first call, when advanceList is still null, so later calls only reset the data.
     */
    private void initAdvanceConfig() {
        configStates.clear();
        mCurAdvanceConfigStep = 0;
        for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
            configStates.add(SF_ADVANCE_LIST_STATE_WAIT);
        }
        if (advanceList == null) {
            numberStrings = getResources().getStringArray(R.array.chines_normal_num);
            advanceContainer = (ViewGroup) subFindViewById(R.id.smart_config_advance_config_container);
            advanceList = (ListView) subFindViewById(R.id.config_avance_list);
            advanceConfigTitle = (TextView) subFindViewById(R.id.config_advance_title);
            advanceAdapter = new AdvanceConfigAdapter();
            advanceList.setAdapter(advanceAdapter);
        }
    }

    /**
     * Creates the advanced step timer once. It is built with zero length and started for each step
     * with getAdvanceConfigTime, so each onFinish marks the end of one step.
     */
    private void initAdvanceConfigTimer() {
        if (mAdvanceTimer == null) {
            mAdvanceTimer = new CountDownTimer(0L, SF_COUNT_SPACE, true) {
                @Override
                public void onFinish() {
                    // Moves on to the next step until the last index; after step 11 the advanced
                    // mode stops with a timeout.
                    if (mCurAdvanceConfigStep < MAX_CONFIG_TYEP - 1) {
                        mCurAdvanceConfigStep++;
                        startAdvanceConfig(mCurAdvanceConfigStep);
                    } else {
                        mCurAdvanceConfigStep = 0;
                        stopAdvanceConfig();
                        enterStopStat(SmartSocketConfigerTwoActivity.this.CONFIG_ERR_TIME_OVER);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Per-step events by remaining seconds. In the last step, at 30 s left the
                    // phone leaves the hotspot for Wi-Fi and the timer pauses until
                    // CallbackNetChange resumes it. In steps 0 to 5, at 10 s left sending stops
                    // and the page waits. Steps 6 to 10 have no tick events.
                    int curTime = (int) (millisUntilFinished / SF_COUNT_SPACE);
                    mCoundDownTime = curTime;
                    if(mCurAdvanceConfigStep == MAX_CONFIG_TYEP - 1) {
                        if(curTime == SF_ADVANCE_CONFIG_AP_WAIT) {
                            //切回wifi后暂停计时，等网络可用再继续
                            mAdvanceTimer.pause(true);
                            if(!startWifi()) {
                                enterStopStat(CONFIG_NO_ERR);
                            }else {
                                enterWaitStat();
                            }
                        }
                    }else if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 2) {
                        if (curTime == SF_ADVANCE_CONFIG_WIFI_WAIT) {
                            enterWaitStat();
                            stopConfig(configStatus);
                        }
                    }

                }
            };
        }
    }

    /**
     * Reads the user handle and SSID and sets up the start button. A null SSID, or the literal
     * text NULL, closes the page with a prompt. Otherwise it sets up timers, prompts, listeners
     * and the keyboard, and enters IDLE.
     */
    private void initDataAndView() {
        setTitle(getString(R.string.connect_socket));
        setNetworkEffect(false);
        setTitleVisibility(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user_handle = getIntent().getIntExtra("user_handle", 0);
        configOnclick(btnBegin);
        ssid = wifiConnect.getSSID();
        if (ssid == null || ssid.equals("NULL")) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            finishPage();
        } else {
            etSsid.setText(ssid);
            initTimer();
            initFailConfigPrompt();
            setEditListener(etPwd);
            initEditInputType(etPwd);
            ViewUtils.tryShowSoftInput(etPwd, 500);
            enterIdleStat();
        }
    }

    /**
     * Adds a watcher that deletes newlines from the password and hides the keyboard, so Enter ends
     * editing instead of adding a line.
     */
    private void initEditInputType(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Walks backwards so that deleting position i-1 does not shift positions still to
                // be checked. For "ab" plus a newline (length 3), i=3 removes index 2 and leaves
                // "ab".
                for (int i = length; i > 0; i--) {
                    CharSequence temp = s.subSequence(i - 1, i);
                    if (temp.toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                        hideSoftware();
                    }
                }
            }
        });
    }

    /**
     * Makes the failure-reason link open a tips dialog. Confirming it refreshes the SSID and
     * returns the page to IDLE for another try.
     */
    private void initFailConfigPrompt() {
        tvFailWhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View whyView = getLayout(R.layout.pop_tips);
                final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
                // The dialog is four rows tall: 64 dp per row for Spanish, 56 dp otherwise.
                if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)){
                    cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 64) * 4);
                }else{
                    cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);

                }
                cDialog.setTitle(getString(R.string.configer_fail_why));
                cDialog.setContentView(whyView);
                cDialog.setCanceledOnTouchOutside(true);
                cDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        refreshWifiSSID();
                        enterIdleStat();
                    }
                });
                cDialog.show();
            }
        });
    }

    /**
     * Adds a menu entry that writes the debug buffer to its file and opens a send intent with that
     * file attached.
     */
    private void initMoreMenu() {
        List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about, "SendConfigDebugInfo"));
        setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence tag) {
                if (tag.equals("SendConfigDebugInfo")) {
                    debugHandler.saveDebugInfo();
                    sendDebugTxt(debugHandler.CONFIG_DEBUG_FILE_PATH);
                }
            }
        });
    }

    /**
     * Builds the 240 s main countdown. Ticks show the remaining seconds on the button and trigger
     * the mode switches at 80 and 30 s left. On expiry it chooses between a login failure, the
     * advanced-mode offer and a timeout.
     */
    private void initTimer() {
        cDownTimer = new CountDownTimer(SF_COUNT_DOWN, SF_COUNT_SPACE, true) {
            @Override
            public void onFinish() {
                btnBegin.setText(getString(R.string.config_begin));
                // A device was accepted, but the status never moved on to LOGIN.
                if (configStatus == CONFIG_STATUS_FOUND) {
                    enterStopStat(CONFIG_ERR_LONGI_FAIL);
                } else if(IS_SUPPORT_ADVANCE_CONFIG && !isAdvanceConfigMode){
                    showAdvanceConfigRemind();
                }else{
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }

            @Override
            public void onTick(long arg0) {
                int curTime = (int) (arg0 / SF_COUNT_SPACE);
                mCoundDownTime = curTime;
                if (curTime == SF_POINT_END_MULT_CONFIG) {
                    enterPhoneAPModeStat();
                } else if (curTime == SF_POINT_END_AP_CONFIG) {
                    // At 30 s left it stops hotspot sending and rejoins Wi-Fi. If that fails the
                    // try ends at once, and the return skips the button update.
                    stopConfig(configStatus);
                    if (!startWifi()) {
                        enterStopStat(CONFIG_NO_ERR);
                        AlertToast.showAlert(getBaseContext(), getString(R.string.quik_config_open_wifi_failure));
                        return;
                    }
                    enterWaitStat();
                }
                btnBegin.setText(curTime + "");
            }
        };
    }

    /**
     * Decides whether the device can end the page. Online and supported: opens the next page and
     * returns true. Online but unsupported: shows the finish toast and closes with no next page,
     * still returning true. Offline with a bad password and ignoreErr set: retries with the
     * default password and returns false. Any other offline case returns false. The call in
     * CallbackHandler passes ignoreErr as false.
     */
    private boolean isDevExistAndPageChanged(DevInfo dev_info, boolean ignoreErr) {
        if (dev_info == null) {
            return false;
        }

        boolean page_sw = true;

        if (dev_info.is_online) {
            if (Config.getInstance(this).isAppSupportDevice(dev_info.sub_type, dev_info.ext_type)) {
                AlertToast.showAlertCenter(this, getString(R.string.finish_config));
                gotoNextPage(dev_info);
                finishPage();
                return true;
            }
        } else {
            if (dev_info.last_err == CLib.ULGE_BAD_PASSWORD && ignoreErr) {
                if (isPhoneUser) {
                    CLib.ClUserModifyLogin(dev_info.handle, SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD, 1);
                } else {
                    if (ConfigUtils.is_support_linkage) {
                        UserManager.sharedUserManager().linkageConfigAddUser(String.valueOf(dev_info.sn), SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD);
                    } else {
                        UserManager.sharedUserManager().addUser(String.valueOf(dev_info.sn), SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD);
                    }

                }
                page_sw = false;
            } else {
                return false;
            }

        }

        if (page_sw) {
            AlertToast.showAlertCenter(this, getString(R.string.finish_config));
            finishPage();
        }

        return page_sw;
    }

    /**
     * Whether the app handles a probed device, judged by its type and extended type.
     */
    private boolean isSupportDev(@NonNull LanDevInfo info) {
        return Config.getInstance(this).isAppSupportDevice(info.dev_type, info.ext_type);
    }

    /**
     * Starts adding the device with the default password. Phone users add it to user_handle
     * through the native call and keep the result in opret. Other users register a user named by
     * the serial, using the linkage variant when linkage is enabled. Success or failure arrives
     * through CallbackHandler.
     */
    private void loginDevice(long sn) {
        Log.Activity.d("scan dev sn = " + sn);
        if (isPhoneUser) {
            opret = CLib.ClUserAddDev(user_handle, String.valueOf(sn), SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD);
            if (null == opret) {
                Log.Activity.e("Phone add config device error!");
            }
        } else {
            if (ConfigUtils.is_support_linkage) {
                UserManager.sharedUserManager().linkageConfigAddUser(sn + "", DEFAULT_PASSWORD);
            } else {
                UserManager.sharedUserManager().addUser(sn + "", DEFAULT_PASSWORD);
            }
        }
    }

    /**
     * Shared checks before any mode starts. It hides the keyboard, requires the Wi-Fi check to
     * return 3, refreshes the SSID, reads the password and copies the probe list as the baseline
     * of known devices. Only when all of these pass are the inputs locked and true returned. An
     * empty password is allowed here.
     */
    private boolean prepareConfig() {
        hideSoftware();
        if (wifiConnect.checkState() != 3) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            return false;
        }

        refreshWifiSSID();
        pwd = etPwd.getText().toString();
        base_dev = CLib.ClGetProbeList();
        if (null == ssid || ssid.length() == 0) {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            return false;
        }

        setClickable(false);
        return true;
    }

    /**
     * Reads the SSID again only when the Wi-Fi check returns 3. ssid is overwritten even with
     * null, but the field is updated only for a value that is not null and not NULL.
     */
    private void refreshWifiSSID() {
        if (wifiConnect.checkState() == 3) {
            ssid = wifiConnect.getSSID();
            if (ssid != null && !ssid.equals("NULL")) {
                etSsid.setText(ssid);
            }
        }
    }

    /**
     * Steps 6 to 11 are hotspot steps and 0 to 5 are WORKING_MUT steps. The status is set here so
     * that enterWaitStat and the advanced onTick see the right mode.
     */
    private void setAdvanceConfigState(int curStep) {
        if (curStep >= MAX_CONFIG_TYEP / 2) {
            configStatus = CONFIG_STATUS_WORKING_AP;
        } else {
            configStatus = CONFIG_STATUS_WORKING_MUT;
        }
    }

    /**
     * A press on the wave area hides the keyboard and the spacer. The down event is consumed only
     * when something was hidden, and up events are passed on as clicks.
     */
    private void setCancelSoftwareListener() {
        rlWaveView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHide = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getCurrentFocus() != null
                            && getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        viewSpace.setVisibility(View.GONE);
                        isHide = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                return isHide;
            }
        });
    }

    /**
     * Locks or unlocks the start button and both inputs while a try runs.
     */
    private void setClickable(boolean isClick) {
        btnBegin.setClickable(isClick);
        etSsid.setEnabled(isClick);
        etPwd.setEnabled(isClick);
        etPwd.setFocusable(isClick);

    }

    /**
     * Shows the spacer view when the password field is tapped in IDLE, and removes newlines from
     * the text in the same way as initEditInputType.
     */
    private void setEditListener(EditText edta) {
        edta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configStatus == CONFIG_STATUS_IDLE) {
                    viewSpace.setVisibility(View.VISIBLE);
                }
            }
        });

        edta.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                for (int i = length; i > 0; i--) {
                    CharSequence temp = s.subSequence(i - 1, i);
                    if (temp.toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                        hideSoftware();
                    }
                }
            }
        });
    }

    /**
     * Picks the new device from the latest probe list. A candidate needs a success time of at
     * least 0 and below getCountDownTime, must be missing from the baseline and must be supported.
     * The first one that enterLanDevFoundStat accepts ends the scan. For example, 40 s into the
     * main countdown, a device reporting 35 qualifies and one reporting 50 is skipped.
     */
    private void setLanDev() {
        if (lan_dev == null || lan_dev.length <= 0)
            return;

        for (int i = 0; i < lan_dev.length; i++) {
            if (lan_dev[i].sm_success_time >= getCountDownTime()
                    || lan_dev[i].sm_success_time < 0)
                continue;
            if (DeviceExist(lan_dev[i].dev_sn)) {
                continue;
            }
            if (!isSupportDev(lan_dev[i])) {
                continue;
            }
            if (enterLanDevFoundStat(lan_dev[i].dev_sn)) {
                break;
            }
        }
    }


    /**
     * Offers the advanced mode after the main countdown expires. Yes sets the mode flag and starts
     * step 0; No returns to IDLE. The later setCancelable(false) replaces the earlier value, so
     * the dialog must be answered.
     */
    private void showAdvanceConfigRemind() {
        cancalWaveAnimation();
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(null);
        cDialog.setMsg(getString(R.string.config_fail_remind_advance_config));
        cDialog.setCancelable(false);
        cDialog.setPositiveButton(getString(R.string.common_yes), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCurAdvanceConfigStep = 0;
                isAdvanceConfigMode = true;
                startAdvanceConfig(mCurAdvanceConfigStep);
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.common_no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterIdleStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();

    }

    /**
     * Asks whether to configure through the phone hotspot. Accepting runs prepareConfig again and
     * enters hotspot mode from IDLE, which starts the countdown. The page is reset to IDLE as soon
     * as the dialog opens.
     */
    private void showApConfigDialog() {
        CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);

        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_ap_title));
        cDialog.setMsg(getString(R.string.smart_config_mode_ap_msg));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (prepareConfig()) {
                    cDialog.dismiss();
                    enterPhoneAPModeStat();
                }
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });

        cDialog.show();
        enterIdleStat();

    }

    /**
     * Both answers resume the paused countdown and start the login. No first makes the device's
     * community the current one and broadcasts a device-list update.
     */
    private void showCommunityConfictDialog(String msg, final int confictCommunityID) {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.kind_remind));
        cDialog.setMsg(msg);
        cDialog.setCancelable(false);
        cDialog.setPositiveButton(getString(R.string.common_yes), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showWaveAnimation();
                cDownTimer.pause(false);
                enterLoginModeStat();
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.common_no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCommunity(confictCommunityID);
                showWaveAnimation();
                cDownTimer.pause(false);
                enterLoginModeStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * Offers a diagnosis page that receives the SSID and password and answers through
     * onActivityResult under request code 0x1001.
     */
    private void showConfigDiagnosisPageDialog() {
        CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);

        cDialog.setMsgHeight();
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setMsg(getString(R.string.config_diagnosis_msg));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.config_diagnosis_at_once), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                bundle.putString("password", pwd);
                Intent intent = new Intent();
                intent.setClass(SmartSocketConfigerTwoActivity.this, SmartConfigDiagnosisActivity.class);
                intent.putExtras(bundle);
                SmartSocketConfigerTwoActivity.this.startActivityForResult(intent, 0x1001);
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    /**
     * Shows a notice and returns the page to IDLE. configOnclick uses it when isIn5GFreq reports
     * the SSID.
     */
    private void showConfirWifiStatuDialog() {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setMsgHeight();
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.smart_config_mode_remind));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.positive_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    /**
     * Shows the add-device guide once. If the helper says it has not been shown yet, the keyboard
     * is hidden and after 500 ms the guide is placed on the password field and the start button.
     * When the guide closes, the helper is dropped and the keyboard is forced open on the password
     * field.
     */
    private void showHtlGuide() {
        //加载引导页
        guideAddDevHelper = new GuideAddDevHelper(this, 1);
        if (!guideAddDevHelper.getGuideShowStatu()) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            etPwd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideAddDevHelper.createAndInitGuideView();
                    int[] point = new int[2];
                    etPwd.getLocationOnScreen(point);
                    // Target points are a quarter across and halfway down the password field, and
                    // halfway across and three fifths down the button. The same array holds both
                    // screen positions in turn.
                    Point point1 = new Point(point[0] + etPwd.getWidth() / 4, point[1] + etPwd.getHeight() / 2);

                    Log.Activity.i("location[0] = " + point[0] + ",location[1] = " + point[1] + ",point1 = " + point1.toString());

                    btnBegin.getLocationOnScreen(point);
                    Point point2 = new Point(point[0] + btnBegin.getWidth() / 2, point[1] + btnBegin.getHeight() * 3 / 5);

                    Log.Activity.i("location[0] = " + point[0] + ",location[1] = " + point[1] + ",point2 = " + point2.toString());

                    guideAddDevHelper.setPosition(point1, point2);

                    guideAddDevHelper.show(new Runnable() {
                        @Override
                        public void run() {
                            guideAddDevHelper = null;
                            etPwd.post(new Runnable() {
                                @Override
                                public void run() {
                                    etPwd.requestFocus();
                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(etPwd, InputMethodManager.SHOW_FORCED);
                                    Log.Activity.e("open the inputMethod .....");
                                }
                            });
                            Log.Activity.e("click the input password....");
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Suggests switching to hotspot mode using the tips layout with its third tip hidden.
     * Accepting runs prepareConfig and moves on to showApConfigDialog.
     */
    private void showModeChangeDialog() {
        View changeView = getLayout(R.layout.pop_tips);
        View tip3 = changeView.findViewById(R.id.lin_tips_3);
        TextView tipTitle = (TextView) changeView.findViewById(R.id.txt_tip_title);
        TextView tip1 = (TextView) changeView.findViewById(R.id.txt_tip1);
        TextView tip2 = (TextView) changeView.findViewById(R.id.txt_tip2);
        tipTitle.setText(getString(R.string.smart_config_mode_change_msg_title));
        tip1.setText(getString(R.string.smart_config_mode_change_msg1));
        tip2.setText(getString(R.string.smart_config_mode_change_msg2));
        tip3.setVisibility(View.GONE);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);

        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(changeView);
        cDialog.setPositiveButton(getString(R.string.smart_config_mode_change_positive), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepareConfig()) {
                    cDialog.dismiss();
                    showApConfigDialog();
                }
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                enterIdleStat();
            }
        });

        cDialog.show();
        enterIdleStat();
    }

    //no pwd wifi
    private void showNullWifiPwdConfirDialog() {
        // Shown when the password is empty. It displays the SSID and, on accept, runs
        // prepareConfig again and starts WORKING_MUT sending without a password.
        View changeView = getLayout(R.layout.pop_tips_nopwd);
        TextView tip1 = (TextView) changeView.findViewById(R.id.txt_nopwd_tip1);
        tip1.setText(ssid);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(changeView);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepareConfig()) {
                    enterMultiStat();
                }
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterIdleStat();
                cDialog.dismiss();
            }
        });
        cDialog.show();
        enterIdleStat();
    }

    private void showWaveAnimation() {
        drvWave.startAnim();

    }

    /**
     * Runs one advanced step. It shows the list, stops the wave animation, sets the status for the
     * step's mode, marks the rows, titles the step as step+1 out of 12 and starts the step timer.
     * It then calls the native advanced configuration with mAdvanceConfigSteps[step % 6]; for
     * example, step 8 uses index 2.
     */
    private void startAdvanceConfig(final int step) {
        advanceContainer.setVisibility(View.VISIBLE);
        initAdvanceConfigTimer();
        cancalWaveAnimation();
        setAdvanceConfigState(step);
        advanceConfigTitle.setText(getString(R.string.config_advance_trying).replaceAll("XX", (step + 1) + "/" + MAX_CONFIG_TYEP));
        for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
            if (i == step) {
                configStates.set(i, SF_ADVANCE_LIST_STATE_ACTIVE);
            } else if (i < step) {
                configStates.set(i, SF_ADVANCE_LIST_STATE_DONE);
            } else {
                configStates.set(i, SF_ADVANCE_LIST_STATE_WAIT);
            }
        }
        mAdvanceTimer.start(getAdvanceConfigTime(step));
        advanceAdapter.notifyDataSetChanged();
        mCurAdvanceConfigStep = step;

        // Hotspot steps 7 to 11 stop the previous sending and start the next after one second,
        // skipped if the page is finishing. Step 6 first starts the hotspot and stops the try if
        // that fails. Steps 0 to 5, and step 6 once the hotspot is up, send at once.
        if(step != ADVANCE_CONFIG_GROUP_STEP * 2 && configStatus == CONFIG_STATUS_WORKING_AP) {
            stopConfig(configStatus);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[step % (ADVANCE_CONFIG_GROUP_STEP * 2)]);
                }
            }, 1000);
        }else if(step == ADVANCE_CONFIG_GROUP_STEP * 2 && !startAp()) {
            enterStopStat(configStatus);
        } else {
            CLib.ClAdvanceSmartConfig(ssid, pwd, (byte) mAdvanceConfigSteps[step % (ADVANCE_CONFIG_GROUP_STEP * 2)]);
        }

    }

    /**
     * Saves the current Wi-Fi configuration when Wi-Fi is on, then starts the phone hotspot with
     * the fixed name and passphrase. Returns whether the hotspot started.
     */
    private boolean startAp() {
        if (wifiConnect.isWifiEnabled()) {
            wifiConnect.saveCurwificonfig();
        }

        return wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
    }

    /**
     * Another 120 s countdown that switches to hotspot mode at 80 s left. If it expires during
     * WORKING_MUT, it returns to IDLE and suggests hotspot mode; otherwise it stops with a
     * timeout.
     */
    private void startApTimer() {
        cDownTimer = new CountDownTimer(CONFIG_COUNT_TIME, SF_COUNT_SPACE) {
            @Override
            public void onFinish() {
                btnBegin.setText(getString(R.string.config_begin));
                if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                    stopConfig(configStatus);
                    enterIdleStat();
                    showModeChangeDialog();
                } else {
                    enterStopStat(CONFIG_ERR_TIME_OVER);
                }
            }

            @Override
            public void onTick(long arg0) {
                int curTime = (int) (arg0 / SF_COUNT_SPACE);
                if (curTime == SF_POINT_END_MULT_CONFIG) {
                    enterPhoneAPModeStat();
                }
                btnBegin.setText(curTime + "");
            }
        };
    }

    /**
     * Starts native sending for st and moves configStatus to st only when the call returns 0. Any
     * other result stops the try with CONFIG_ERR_NOT_FOUND. This includes an st other than
     * WORKING_AP or WORKING_MUT, which leaves ret at -1.
     */
    private void startConfig(int st) {
        int ret = -1;
        if (st == CONFIG_STATUS_WORKING_AP) {
            ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
        } else if (st == CONFIG_STATUS_WORKING_MUT) {
            byte[] raw_ssid = wifiConnect.getOctetSSid();

            //若 raw_ssid 存在, 使用16进制配置，否则使用普通配置
            if (raw_ssid != null && raw_ssid.length > 0) {
                ret = LanDevInfo.startAirKissConfigRawV2(raw_ssid, pwd, 160);
                Log.Activity.dump("ssid = " + ssid + ",raw_ssid = ", raw_ssid);
            } else {
                ret = LanDevInfo.startAirKissConfigV2(ssid, pwd, SF_COUNT_CONFIG);
                Log.Activity.i("ssid = " + ssid);
            }
        }

        if (ret != CONFIG_NO_ERR) {
            enterStopStat(CONFIG_ERR_NOT_FOUND);
        } else {
            configStatus = st;
        }
    }

    /**
     * Closes the hotspot and turns Wi-Fi on. &= does not short-circuit, so Wi-Fi is opened even if
     * closing the hotspot fails, and true comes back only when both succeed.
     */
    private boolean startWifi() {
        boolean ret = true;
        ret = wifiConnect.closeWifiAp();
        ret &= wifiConnect.openWifi();
        return ret;
    }

    /**
     * Hides the advanced list, stops native sending and cancels the step timer if it exists.
     */
    private void stopAdvanceConfig() {
        advanceContainer.setVisibility(View.GONE);
        stopConfig(configStatus);
        if(mAdvanceTimer != null) {
            mAdvanceTimer.cancel();
        }
    }

    /**
     * Stops all native configuration; status is not read.
     */
    private void stopConfig(int status) {
        CLib.ClStopSmartConfig();
    }

    private void stopConfigTimer() {
        if(mAdvanceTimer != null) {
            mAdvanceTimer.cancel();
        }
        if(cDownTimer != null) {
            cDownTimer.cancel();
        }
    }

    /**
     * Makes communityId the current community and broadcasts the update-device-list action.
     */
    private void switchCommunity(int communityId) {
        LinkageManager.getInstance().setCurrentCommunity(communityId);
        sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
    }

    /**
     * Handles native events. Device changes feed setLanDev while sending or waiting. Login events
     * end the page once the new device is online. Login errors retry with the default password or
     * end the try.
     */
    @Override
    public void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        Log.Activity.d("xxxddd config event = " + what);
        switch (what) {
            case CLib.LDPE_DEVICE_CHANGED:

                lan_dev = CLib.ClGetProbeList();
                // Probe changes only matter during WORKING_MUT and WORKING_WAITING, but lan_dev is
                // refreshed in every state.
                if (configStatus != CONFIG_STATUS_WORKING_MUT && configStatus != CONFIG_STATUS_WORKING_WAITING) {
                    return;
                }
                setLanDev();
                // Checked after setLanDev. If a device was just accepted, the status has changed
                // and the baseline stays as it was. Otherwise the whole current list becomes the
                // baseline, so later events only consider devices that appear after it.
                if (configStatus == CONFIG_STATUS_WORKING_MUT) {
                    base_dev = lan_dev;
                }

                break;
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_PHONE_USER_ADD_DEV_FINISH:
                if (newDevSn == 0)
                    break;
                DevInfo dev_info = getDevInfo(newDevSn);
                // Phone users accept an event with any handle; other users accept only the event
                // for the new device's handle.
                if (dev_info != null && (isPhoneUser || dev_info.handle == arg1)) {
                    if (isDevExistAndPageChanged(dev_info, false) && !isPhoneUser) {
                        UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
                    }
                }

                break;
            case CLib.UE_LOGIN_ERROR:
                // For login errors, a bad password retries with the default password. For
                // non-phone users, a network error retries up to MAX_RELOGIN_COUNT times, only in
                // LOGIN with linkage. An offline device is left alone. Any other error removes the
                // device and stops with CONFIG_ERR_LONGI_FAIL.
                if (newDevSn == 0)
                    break;
                else if (isPhoneUser) {
                    DevInfo info = CLib.DevLookup(newDevSn);
                    if (info == null || info.handle != arg1)
                        break;
                    if (info.last_err == CLib.ULGE_BAD_PASSWORD) {
                        CLib.ClUserModifyLogin(info.handle, SmartSocketConfigerTwoActivity.DEFAULT_PASSWORD, 1);
                    } else if (info.last_err != CLib.ULGE_DEV_OFFLINE) {
                        CLib.ClUserDelDev(info.handle);
                        enterStopStat(CONFIG_ERR_LONGI_FAIL);
                        CLib.showLastError(getBaseContext(), info.last_err);
                        break;
                    }
                } else {
                    UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(newDevSn);
                    if (userInfo == null || userInfo.UserHandle != arg1)
                        break;
                    if (userInfo.last_err == CLib.ULGE_BAD_PASSWORD) {
                        if(ConfigUtils.is_support_linkage) {
                            UserManager.sharedUserManager().linkageConfigAddUser(userInfo.username, DEFAULT_PASSWORD);
                        }else {
                            UserManager.sharedUserManager().addUser(userInfo.username, DEFAULT_PASSWORD);
                        }
                    } else if (userInfo.last_err == CLib.ULGE_NETWORK_ERROR) {
                        //有限次数内重新登录
                        if (ConfigUtils.is_support_linkage && configStatus == CONFIG_STATUS_LOGIN && reloginCounter < MAX_RELOGIN_COUNT) {
                            UserManager.sharedUserManager().linkageConfigAddUser(userInfo.username, DEFAULT_PASSWORD);
                            reloginCounter++;
                        }
                    } else if (userInfo.last_err != CLib.ULGE_DEV_OFFLINE) {
                        CLib.showLastError(getBaseContext(), userInfo.last_err);
                        UserManager.sharedUserManager().deleteUserByHandle(arg1, (byte) 1);
                        LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
                        enterStopStat(CONFIG_ERR_LONGI_FAIL);
                    }
                }
                break;
            case CLib.LDPE_PHONE_CONFIG_DEV_OK:
                // enterLanDeviceProbeStat acts only in WORKING_AP and moves the page to
                // AP_RESPONSE.
                enterLanDeviceProbeStat();
                break;
            case CLib.LA_HOME_ADDDEV_FAILED:
                // An arg2 of 1 chooses the linkage-home message. Either way the serial is removed
                // from the community.
                if (arg2 == 1) {
                    AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
                } else {
                    AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
                }

                LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void CallbackNetChange(int netType) {
        // After a return to Wi-Fi, the advanced timer is resumed only if it is the one paused by
        // the last step's tick, known by step 11 with exactly 30 s left. In WORKING_WAITING,
        // device probing starts.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            //已切回wifi，恢复计时
            if(isAdvanceConfigMode && mCurAdvanceConfigStep == MAX_CONFIG_TYEP - 1
                    && mCoundDownTime == SF_ADVANCE_CONFIG_AP_WAIT &&
                    SystemInfo.getInstance().netState == ConnectivityManager.TYPE_WIFI) {
                mAdvanceTimer.pause(false);
            }
            if (configStatus == CONFIG_STATUS_WORKING_WAITING) {
                //收到网络改变消息再查询设备
                CLib.ClStartProbeDevices();
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.smart_socket_configer_wifiname:
                onClickSSID();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the start button; the view argument is not used. After prepareConfig passes, a 5 GHz
     * SSID shows a notice and stays idle, an empty password asks for confirmation, and anything
     * else starts WORKING_MUT sending.
     */
    public void configOnclick(View view) {
        btnBegin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (prepareConfig()) {
                    if (wifiConnect.isIn5GFreq(ssid)) {
                        showConfirWifiStatuDialog();
                        enterIdleStat();
                    } else if (pwd.isEmpty()) {
                        showNullWifiPwdConfirDialog();
                    } else {
                        enterMultiStat();
                    }
                }
            }
        });

    }

    /**
     * Also stops the try: rejoins Wi-Fi when in hotspot mode, stops native sending, cancels the
     * main countdown and sets it to null, and stops the animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (configStatus == CONFIG_STATUS_WORKING_AP) {
            startWifi();
        }
        stopConfig(configStatus);
        if (cDownTimer != null) {
            cDownTimer.cancel();
            cDownTimer = null;
        }
        cancalWaveAnimation();
    }

    /**
     * Time in seconds that setLanDev compares with each device's success time. In normal mode it
     * is 240 minus the remaining seconds. In advanced mode each group has its own formula: steps
     * 0-2 give 50, 100, 150; 3-5 give 180, 210, 240; 6-8 give 280, 320, 360; 9-11 give 380, 400,
     * 420. For step 4: (4 % 3 + 1) * 30 + 150 = 210.
     */
    public int getCountDownTime() {
        if(isAdvanceConfigMode) {
            if(mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP) {
                return (mCurAdvanceConfigStep + 1) * SF_ADVANCE_LAST_AP_TIME;
            }else if(mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 2) {
                return (mCurAdvanceConfigStep % ADVANCE_CONFIG_GROUP_STEP + 1) * SF_ADVANCE_CONFIG_MULTI + SF_ADVANCE_CONFIG_BROD * 3;
            }else if(mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 3) {
                return (mCurAdvanceConfigStep % (ADVANCE_CONFIG_GROUP_STEP * 2) + 1) * SF_ADVANCE_FIRST_AP_TIME
                        + SF_ADVANCE_CONFIG_BROD * 3 + SF_ADVANCE_CONFIG_MULTI * 3;
            }else {
                return (mCurAdvanceConfigStep % (ADVANCE_CONFIG_GROUP_STEP * 3) + 1) * SF_ADVANCE_CONFIG_AP_MULTI
                        + SF_ADVANCE_CONFIG_BROD * 3 + SF_ADVANCE_CONFIG_MULTI * 3 + SF_ADVANCE_FIRST_AP_TIME * 3;
            }
        }else {
            return MAX_SEARCH_TIMER - mCoundDownTime;
        }
    }

    /**
     * Binds the page views, tints the start image with main_color, sends SSID clicks through
     * baseViewOnClickListerCallBack and prepares the hidden advanced list.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        etSsid = (TextView) findViewById(R.id.smart_socket_configer_wifiname);
        etPwd = (EditText) findViewById(R.id.smart_socket_configer_wifipwd);
        rlWaveView = findViewById(R.id.smart_socket_configer_wave);
        rlConfigFail = findViewById(R.id.smart_socket_configer_fail);
        tvFailWhy = (TextView) findViewById(R.id.configer_fail_why);
        btnBegin = (Button) findViewById(R.id.smart_socket_configer_begin);
        drvWave = (DrawRingView) findViewById(R.id.smart_socket_configer_ring_img);
        viewSpace = findViewById(R.id.rl_space_);
        ImageView startView = (ImageView) findViewById(R.id.img_config_start);
        startView.setColorFilter(main_color);

        setSubViewOnClickListener(etSsid);
        initAdvanceConfig();
        advanceContainer.setVisibility(View.GONE);
    }

    /**
     * Handles the diagnosis page result for request code 0x1001 and ignores cancelled results. A
     * finish flag closes this page. Otherwise the returned type, 6 when absent, selects
     * supportConfigDevs, and a start-AP flag switches straight to hotspot mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 0x1001) {
                int type = data.getIntExtra("com.galmevo.config.diagnosis.page", 6);
                if (data.getBooleanExtra("com.galmevo.config.diagnosis.finish", false)) {
                    finish();
                } else {
                    boolean isClickStartAp = data.getBooleanExtra("com.galmevo.config.diagnosis.startap", false);
                    supportConfigDevs = ShareData.getDevTypeCallback().getWuDevByRealTypeInfo(type);
                    if (isClickStartAp) {
                        enterPhoneAPModeStat();
                    }
                }
            }
        }
    }

    /**
     * Same check and update as refreshWifiSSID, run when the SSID field is tapped.
     */
    public void onClickSSID() {
        if (wifiConnect.checkState() == 3) {
            ssid = wifiConnect.getSSID();
            if (ssid != null && !ssid.equals("NULL")) {
                etSsid.setText(ssid);
            }
        }
    }

    /**
     * Sets the layout and styles, then requires the Wi-Fi check to return 3. Otherwise the page
     * closes with a prompt before any state is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_configer_two);
        AppStyleManager.setEditTextStyle(this, etPwd);
        drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        wifiConnect = new WifiConnect(getApplicationContext());
        if (wifiConnect.checkState() != 3) {
            AlertToast.showAlert(this, this.getString(R.string.check_wifi));
            finish();
        } else {
            initDataAndView();
            setCancelSoftwareListener();
        }
    }

    /**
     * Cancels both timers, makes sure Wi-Fi is on and stops native sending before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        stopConfigTimer();
        checkWifiStateAndStart();
        stopConfig(configStatus);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the spacer view but is still passed on, so the default back handling also
        // runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            viewSpace.setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guide is tried on every start when enabled; onStop dismisses it.
        if (ConfigUtils.is_support_add_guide) {
            showHtlGuide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (guideAddDevHelper != null) {
            guideAddDevHelper.dismiss();
            guideAddDevHelper = null;
        }
    }

    public void sendDebugTxt(String path) {
        String[] email = {"app-debug@mail.example"};
        // 需要注意，email必须以String[]形式传入
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email); // 接收人
        emailIntent.putExtra(Intent.EXTRA_TEXT, "iWUHome SmartConfig Debug Infomation"); // 正文
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "iWUHome Debug"); // 标题
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        emailIntent.setType("text/*"); // 分享的数据类型
        emailIntent.setType("message/rfc882");
        Intent.createChooser(emailIntent, "Choose Email Client");
        startActivity(emailIntent);
    }

    /**
     * Adapter for the advanced list, with one row per entry of configStates; both item and id are
     * the position.
     */
    private class AdvanceConfigAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return configStates.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder kept in the row's tag. A position past the end binds state 0, which is
         * shown as waiting.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdvanceConfigHolder holder = null;
            if (convertView != null) {
                holder = (AdvanceConfigHolder) convertView.getTag();
            }

            if (holder == null) {
                holder = new AdvanceConfigHolder(parent);
            }

            holder.bindData(position, configStates.size() <= position ? 0 : configStates.get(position));

            return holder.rooterView;
        }

    }

    /**
     * Views of one advanced-step row, looked up once and kept in the row's tag.
     */
    private class AdvanceConfigHolder {
        View rooterView;

        TextView tvTitle;
        TextView tvDesc;

        View bottomDivider;
        int state;
        ProgressBar progressBar;

        AdvanceConfigHolder(ViewGroup parent) {
            rooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_single_progress_item, parent, false);
            tvTitle = (TextView) rooterView.findViewById(R.id.item_title);
            tvDesc = (TextView) rooterView.findViewById(R.id.item_desc);
            progressBar = (ProgressBar) rooterView.findViewById(R.id.item_progress);
            bottomDivider = rooterView.findViewById(R.id.item_divider);

            rooterView.setTag(this);
        }

        /**
         * Shows the progress bar only on the active row and gives each state its colour and label.
         * Done rows are labelled failed, because a row becomes done only when a later step starts
         * after its timer ran out. The title is the method label plus the number word for position
         * + 1.
         */
        void bindData(int position, int state) {
            this.state = state;

            progressBar.setVisibility(state == SF_ADVANCE_LIST_STATE_ACTIVE ? View.VISIBLE : View.GONE);

            int color = 0;
            if (state == SF_ADVANCE_LIST_STATE_WAIT) {
                color = getResources().getColor(R.color.black_70);
                tvDesc.setText(R.string.config_advance_wait);
            } else if (state == SF_ADVANCE_LIST_STATE_ACTIVE) {
                color = main_color;
                tvDesc.setText(R.string.config_advance_ing);
            } else {
                color = getResources().getColor(R.color.read_gray);
                tvDesc.setText(R.string.config_advance_failed);
            }

            tvTitle.setText(getString(R.string.config_advance_way) + MyUtils.toChinesNormalNum(numberStrings, position + 1));
            tvTitle.setTextColor(color);
            tvDesc.setTextColor(color);

        }

    }

    /**
     * Keeps a timestamped debug log in memory and writes it to one file in the app's folder on
     * external storage.
     */
    public class DebugHandler{
        private StringBuffer buffer;
        private SimpleDateFormat format;
        private String CONFIG_DEBUG_FILE_PATH;

        public DebugHandler(Context cxt) {
            // Timestamp format for every log line, down to milliseconds.
            format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());
            FileUtils fileUtil = new FileUtils(cxt);
            CONFIG_DEBUG_FILE_PATH = fileUtil.getSDPATH() + "/" + fileUtil.dirForApp() + "/config_debug/smart_config_debug";
        }

        private String formatCurrentTime() {
            return format.format(new Date(System.currentTimeMillis()));
        }

        /**
         * Starts the buffer with a timestamped init line, then appends the file's existing
         * contents read in 512-byte chunks. If the file is missing, its folders and an empty file
         * are created instead.
         */
        private void getOrBuildBuffer() {
            buffer = new StringBuffer(formatCurrentTime()).append(":on page init\n");
            FileInputStream is = null;
            File file = new File(CONFIG_DEBUG_FILE_PATH);
            if(file.exists()) {
                try {
                    is = new FileInputStream(file);
                    byte[] bitArray = new byte[512];
                    try {
                        int len;
                        while ((len = is.read(bitArray)) != -1) {
                            buffer.append(new String(bitArray, 0, len, "UTF-8"));
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }else {
                //此文件不存在，创建它
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Builds the buffer on first use, then appends one line stamped with the current time.
         */
        public void appendSmartConfigDebugString(String dbgStr) {
            if(buffer == null) {
                getOrBuildBuffer();
            }
            buffer.append(formatCurrentTime()).append(":").append(dbgStr).append("\n");
        }

        /**
         * Writes the whole buffer to the file. A FileOutputStream opened without append replaces
         * the old contents, which getOrBuildBuffer had already copied into the buffer.
         */
        public void saveDebugInfo() {
            PrintStream ps = null;
            try {
                ps = new PrintStream(new FileOutputStream(CONFIG_DEBUG_FILE_PATH));
                ps.print(buffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }finally {
                if(ps != null) {
                    ps.close();
                }
            }
        }
    }
}
