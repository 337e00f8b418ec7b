/*
 * Lets the user send a new Wi-Fi SSID and password to the gateway identified by the "handle"
 * intent extra, and shows how far the gateway has got in connecting. The fields are prefilled from
 * the gateway's reported SSID and password, or from the phone's current SSID. The button runs
 * checkInput() and then doConfig(), which hands the pair to CLib.ClResetDevWifi(). Progress
 * arrives as UE_INFO_MODIFY callbacks: refreshData() re-reads the device state into mConfigStat
 * and setConfigStat() turns it into button and status text. A 60-second countdown covers the
 * connecting phase.
 */
package com.galmevo.rf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;

public class RFGWWiFiManageActivity extends BaseActivity {
    /**
     * Length of the connecting countdown in seconds; startCountDownTimer() multiplies it by 1000
     * for the timer.
     */
    private final static int DEF_CONFIG_TIME = 60;

    /**
     * Status codes compared against the device's dev_wifi_state; setConfigStat() switches on them
     * although mConfigStat is held as an int.
     */
    private final static byte WIFI_STAT_NO_CONFIG = 0;
    private final static byte WIFI_STAT_CONNECTED = 1;
    private final static byte WIFI_STAT_CONNECTING = 2;
    private final static byte WIFI_STAT_GETTING_IP = 3;
    private final static byte WIFI_STAT_UPLINK_ERR = 4;
    private final static byte WIFI_STAT_CONNECT_FAIL = 5;

    private ClearableLinedEditText mEtSSID;
    private ClearableLinedEditText mEtPwd;
    private TextView mTvStat;
    private Button mBtnConfig;

    private String mSSID;
    private String mPasswd;

    private int mHandle;
    private DevInfo mDev;

    /**
     * Seconds left in the connecting countdown; onTick() pre-decrements it, and it is reset to
     * DEF_CONFIG_TIME on every start and on finish.
     */
    private int mCntDownTime = DEF_CONFIG_TIME;
    private int mConfigStat = WIFI_STAT_NO_CONFIG;
    /**
     * Format string for the countdown status, loaded on the first tick and then reused; the
     * remaining seconds are its single argument.
     */
    private String mCntDownFormat;
    private CountDownTimer mCntDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handle must be read before refreshData(), which looks the device up by it.
        // setContentView() must come before initData(), which writes into the views.
        getIntentData();
        refreshData();
        setContentView(R.layout.activity_rfgw_s3_wifi_manage);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onTick()/onFinish() from touching this activity's views after it
        // is destroyed.
        stopCountDownTimer();
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.rf_gw_s3_wifi_management));

        mEtSSID = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_ssid);
        mEtPwd = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_passwd);
        mTvStat = (TextView) findViewById(R.id.tv_wifi_manage_config_stat);
        mBtnConfig = (Button) findViewById(R.id.btn_rfgw_wifi_manage_config);
        setSubViewOnClickListener(mBtnConfig);

        mEtSSID.setTextLenVisible(false);
        mEtPwd.setTextLenVisible(false);
        mEtSSID.setLengthLimitEnable(false);
        mEtPwd.setLengthLimitEnable(false);

        EditText etSSID = mEtSSID.getEditText();
        EditText etPwd	= mEtPwd.getEditText();

        etSSID.setGravity(Gravity.LEFT);
        etPwd.setGravity(Gravity.LEFT);

        etSSID.setHintTextColor(getResources().getColor(R.color.white_40));
        etPwd.setHintTextColor(getResources().getColor(R.color.white_40));

        etSSID.setTextColor(getResources().getColor(R.color.white_60));
        etPwd.setTextColor(getResources().getColor(R.color.white_60));

        mEtSSID.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));
        mEtPwd.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));

        mEtSSID.setHint(getString(R.string.quik_ssid));
        mEtPwd.setHint(getString(R.string.quik_pwd));

        // Focused typing switches the text to full white from the 60% white set above; nothing
        // switches it back.
        mEtSSID.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean isFocused) {
                if (isFocused) {
                    mEtSSID.getEditText().setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        mEtPwd.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean isFocused) {
                if (isFocused) {
                    mEtPwd.getEditText().setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        switch (view.getId()) {
            case R.id.btn_rfgw_wifi_manage_config:
                // Config is sent straight away only when checkInput() passes; the empty-password
                // case sends it later from its confirmation dialog instead.
                if (checkInput()) {
                    doConfig();
                }
            default:
                break;
        }
    }

    @Override
    protected void CallbackHandler(int event_id, int obj_handle, int err_no) {
        super.CallbackHandler(event_id, obj_handle, err_no);

        // Events for any other device are ignored, so only this gateway's updates refresh the
        // status.
        if (obj_handle != mHandle) {
            return;
        }

        Log.Activity.d("wifi manage event:" + event_id + ", obj_handle:" + obj_handle + ", err_no:" + err_no);

        switch (event_id) {
            case CLib.UE_INFO_MODIFY:
                refreshData();
                // Reapplying the status also cancels a running countdown; if the state is still
                // CONNECTING, the countdown restarts at 60.
                setConfigStat(mConfigStat);
                break;

            default:
                break;
        }
    }

    private void initData() {
        // 设置 WiFi 信息
        setWiFiInfo();
        // 设置状态
        setConfigStat(mConfigStat);
        // 显示软键盘
        showSoftwareInput();
    }

    private void setWiFiInfo() {
        // Values reported by the gateway win. The password is filled only when an SSID was
        // reported as well.
        SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);

        if (null != slaveStatInfo && !TextUtils.isEmpty(slaveStatInfo.ssidString)) {
            mEtSSID.setText(slaveStatInfo.ssidString);

            if (!TextUtils.isEmpty(slaveStatInfo.ssidString))  {
                mEtPwd.setText(slaveStatInfo.wifiPasswdString);
            }
        } else {
            // Without a reported SSID, the phone's current Wi-Fi SSID is offered. A null result
            // and the literal "NULL" are both skipped.
            WifiConnect wifiConnect = new WifiConnect(this.getApplicationContext());

            String ssid = wifiConnect.getSSID();

            if (ssid != null && !ssid.equals("NULL")) {
                mEtSSID.setText(ssid);
            }
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (null != bundle) {
            // With no extra the handle stays 0, so later lookups by handle use 0.
            mHandle = bundle.getInt("handle", 0);
        }
    }

    private void refreshData() {
        mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (mDev != null) {
            if (mDev.com_udp_info != null && mDev.com_udp_info.is_support_dev_wifi_state) {
                // The state is taken only when the device says it supports reporting it. Otherwise
                // mConfigStat keeps its last value, which starts as WIFI_STAT_NO_CONFIG.
                mConfigStat = mDev.com_udp_info.dev_wifi_state;
            }
        }
    }

    private void setConfigStat(int stat) {
        String statDesc = "";

        // Any status change cancels a countdown that is running; only CONNECTING starts a new one.
        stopCountDownTimer();

        Log.Activity.d("mConfigStat:" + mConfigStat);
        switch (stat) {
            case WIFI_STAT_NO_CONFIG:
                // The button text is not set in this case, so it keeps whatever label it had.
                mBtnConfig.setEnabled(true);
                statDesc = getString(R.string.rf_gw_s3_wifi_config_stat_no_config);
                break;

            case WIFI_STAT_CONNECTED:
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_config);
                statDesc = getString(R.string.rf_gw_s3_wifi_config_stat_connected);
                break;

            // No status text is set here; the countdown's ticks write it instead.
            case WIFI_STAT_CONNECTING:

                startCountDownTimer();

                break;

            // The button is left as it was, so it stays disabled after a successful doConfig().
            case WIFI_STAT_GETTING_IP:
                statDesc = getString(R.string.rf_gw_s3_wifi_config_stat_getting_ip);
                break;

            case WIFI_STAT_UPLINK_ERR:
                statDesc = getString(R.string.rf_gw_s3_wifi_config_stat_uplink_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
                break;

            case WIFI_STAT_CONNECT_FAIL:
                statDesc = getString(R.string.rf_gw_s3_wifi_config_stat_connect_err);
                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
                break;

            default:
                break;
        }

        // States without a description, such as CONNECTING and unknown codes, leave the previous
        // status text on screen.
        if (!TextUtils.isEmpty(statDesc)) {
            mTvStat.setText(statDesc);
        }
    }

    private void startCountDownTimer() {
        stopCountDownTimer();
        mCntDownTime = DEF_CONFIG_TIME;
        // Runs for 60000 ms with 1000 ms ticks. On the first tick mCntDownTime drops from 60 to
        // 59, so the status counts down 59, 58, … until onFinish().
        mCntDownTimer = new CountDownTimer(DEF_CONFIG_TIME*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (TextUtils.isEmpty(mCntDownFormat)) {
                    mCntDownFormat = getString(R.string.rf_gw_s3_wifi_config_stat_connecting);
                }

                mTvStat.setText(String.format(mCntDownFormat, --mCntDownTime));
            }

            @Override
            public void onFinish() {
                // Reaching the end without a state update is treated as a connection failure.
                // setConfigStat() cancels and clears this timer, and the failure text and
                // "reconfig" button follow.
                mConfigStat = WIFI_STAT_CONNECT_FAIL;
                setConfigStat(mConfigStat);
                mCntDownTime = DEF_CONFIG_TIME;

                mBtnConfig.setEnabled(true);
                mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
            }
        };

        mCntDownTimer.start();
    }

    private void stopCountDownTimer() {
        if (null != mCntDownTimer) {
            mCntDownTimer.cancel();
            mCntDownTimer = null;
        }
    }

    private void showSoftwareInput() {
        final EditText editText;

        // Focus goes to the SSID field when it is empty, and otherwise to the password field.
        if (TextUtils.isEmpty(mEtSSID.getEditText().getText().toString())) {
            editText = mEtSSID.getEditText();
        } else {
            editText = mEtPwd.getEditText();
        }

        // The request is posted with a 500 ms delay, so it runs after onCreate() has returned
        // rather than while the layout is still being built.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();

                // 显示软键盘
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    private void hideSoftwareInput() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token. HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT
        // used when the keyboard was opened.
        inputManager.hideSoftInputFromWindow(mEtPwd.getEditText().getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Stores the field values in mSSID and mPasswd for doConfig(). Returns true only for a
     * non-empty SSID with a non-empty password, unless the gateway is connected with that same
     * configuration.
     */
    private boolean checkInput() {
        boolean isOk = false;

        mSSID = mEtSSID.getEditText().getText().toString();
        mPasswd = mEtPwd.getEditText().getText().toString();

        if (TextUtils.isEmpty(mSSID)) {
            AlertToast.showAlertCenter(this, getString(R.string.quik_config_null_ssid));
        } else {
            SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);

            // While the gateway is connected, sending the same SSID and password again is refused,
            // with a toast saying the gateway is already connected.
            if (null != slaveStatInfo && mConfigStat == WIFI_STAT_CONNECTED &&
                    mSSID.equals(slaveStatInfo.ssidString) &&
                    mPasswd.equals(slaveStatInfo.wifiPasswdString)) {
                // 新配置与当前已经连接的配置相同
                AlertToast.showAlertCenter(this, getString(R.string.rf_gw_s3_wifi_config_stat_connected));
            } else if (TextUtils.isEmpty(mPasswd)) {
                // An empty password returns false here; the dialog's positive button calls
                // doConfig() itself with the empty password.
                showNullWifiPwdConfirDialog();
            } else {
                isOk = true;
            }
        }

        return isOk;
    }

    private void showNullWifiPwdConfirDialog() {
        View nopwdTipsView = getLayout(R.layout.pop_tips_nopwd);
        TextView txt = (TextView) nopwdTipsView.findViewById(R.id.txt_nopwd_tip1);
        // The tip shows the SSID that would be sent without a password.
        txt.setText(mSSID);

        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        // The dialog is sized to four 56 dp rows, converted to pixels.
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(nopwdTipsView);
        cDialog.setPositiveButton(getString(R.string.rf_gw_s3_wifi_management_config), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                doConfig();
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                // Declining returns the user to editing, with focus chosen as in
                // showSoftwareInput().
                showSoftwareInput();
            }
        });
        cDialog.show();
    }

    private void doConfig() {
        // Sends the pair stored by checkInput(). Progress is reported later through UE_INFO_MODIFY
        // callbacks rather than by this return code.
        int ret = CLib.ClResetDevWifi(mHandle, mSSID, mPasswd);

        if (ret != CLib.RS_OK) {
            Log.Activity.d("ret=" + ret);
            AlertToast.showAlertCenter(this, getString(R.string.common_fail));
        } else {
            // The button stays disabled until setConfigStat() or the countdown's onFinish()
            // re-enables it.
            mBtnConfig.setEnabled(false);
        }

        hideSoftwareInput();
    }
}
