/*
 * Lets the user edit a device's nickname and password and, for HtchpDev devices, bind a
 * 17-character bar code. Input goes through checkInput and is sent by doModify as separate CLib
 * calls. Each request's progress is held in its own MOD_STATE field. CallbackHandler turns library
 * events into state changes, and doEvent acts once no request is still running: it either reports
 * the failures or opens the next page. onCreate prepares these views, then always starts
 * EplugModInfoNewActivity with the same handle and extras and finishes itself. A loading popup is
 * bounded by TimeOutHandler.
 */
package com.galmevo.eplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

/**
 * 修改智能插座
 */

public class EplugModInfoActivity extends BaseActivity {

    /**
     * Intent extra key; when the value is present, doEvent opens that page by name with the handle
     * after success, instead of the device control page.
     */
    public final static String CLASS_NAME = "class_name";//添加完成之后要跳转的页面
    /**
     * Intent extra key for the nickname that initDefNickname fills in when a next page is given;
     * initData turns a missing value into an empty string.
     */
    public final static String SLAVE_DEV_NAME_STRING = "slave_dev_name";
    /**
     * Milliseconds (10 s) the loading popup may stay up before TimeOutHandler closes it.
     */
    private static final int DEF_LOADING_TIME = 10 * 1000;
    private EditText etDevSn;
    private EditText etDevName;
    private EditText etDevPwd;
    private EditText etDevBarCode;
    private RelativeLayout rl_info_page;

    private Button btnCloudMatch;
    private Button btnOtherWayMatch;
    private Button btnDonotMatch;
    private Button mBtnOk;

    private PopupWindow mPopLoading;
    private View view_bg;

    /**
     * Limit in UTF-8 bytes, not characters; onCreate replaces it with the library's
     * max_user_name_len when a limit is configured. Example: 11 Chinese characters are 33 bytes,
     * which exceeds 32 and is rejected.
     */
    private int MAX_NICKNAME_LEN = 32;
    /**
     * Password that checkInput warns about; refreshViews also fills it into the hidden field of
     * devices that cannot change their password.
     */
    private static String defPasswd = "123456";
    /**
     * Taken from the "handle" extra, 0 when absent; used for the device lookup and passed on to
     * whichever page opens next.
     */
    private int devHandle = 0;
    private String slaveDevName = "";
    private String NextPageClassName = null;

    /**
     * NONE means idle, START means the request was sent and its callback is pending, and SUCESS or
     * FAIL is set by CallbackHandler. onClickMod refuses a new submission while any tracked state
     * is not NONE.
     */
    private enum MOD_STATE{ NONE, START, SUCESS, FAIL;}
    private MOD_STATE modNickname = MOD_STATE.NONE;
    private MOD_STATE modPasswd = MOD_STATE.NONE;
    private MOD_STATE modBarCOde = MOD_STATE.NONE;
    private DevInfo dev = null;
    /**
     * Set only by initHtchpView when the device's type class is HtchpDev; it turns on the bar code
     * field, its validation and its tracking in checkModDone.
     */
    private boolean isHtchp = false;
    /**
     * Keeps the loading popup to one showing per activity instance, because onResume runs again
     * after every pause.
     */
    private boolean shownLoading = false;
    private LinearLayout llBarCode;


    /**
     * Fires only when DEF_LOADING_TIME passes without checkDevVersionValid or onPause removing
     * message 0. It re-reads the device, updates the password field's visibility and closes the
     * popup.
     */
    private Handler TimeOutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            refreshDev();
            checkSupportPwd();
            dismissLoadingPop();
            return true;
        }
    });

    @Override
    protected void CallbackHandler(int type, int param, int err) {
        super.CallbackHandler(type, param, err);
        Log.Activity.d("mod, event = " + type + " err = " + err);

        switch (type) {
        case CLib.UE_INFO_MODIFY:
            refreshDev();
            checkSupportPwd();
            checkDevVersionValid();
            break;

        case CLib.UE_MODIFY_PASSWD_OK:
            UserManager.sharedUserManager().saveAllUserInfo(this);
            modPasswd = MOD_STATE.SUCESS;
            doEvent();
            break;

        case CLib.UE_MODIFY_PASSWD_FAIL:
            modPasswd = MOD_STATE.FAIL;
            doEvent();
            break;

        case CLib.UE_MODIFY_NICKNAME_OK:
        case CLib.SAE_SET_NICK_NAME_OK:
            UserManager.sharedUserManager().saveAllUserInfo(this);
            modNickname = MOD_STATE.SUCESS;
            doEvent();
            break;

        case CLib.UE_MODIFY_NICKNAME_FAIL:
        case CLib.SAE_SET_NICK_NAME_FAILED:
            modNickname = MOD_STATE.FAIL;
            doEvent();
            break;

        case CLib.SAE_COMMON_CTRL_OK: // 条纹码绑定成功
            modBarCOde = MOD_STATE.SUCESS;
            doEvent();
            break;

        case CLib.SAE_COMMON_CTRL_FAILED: // 条纹码绑定失败
            modBarCOde = MOD_STATE.FAIL;
            doEvent();
            break;

        default:
            break;
        }
    }

    /**
     * Nickname is sent only for non-camera devices with text entered, and password only when the
     * device supports changing it and the field is non-empty. The results arrive later through
     * CallbackHandler. Devices with a low version finish at once without waiting for callbacks.
     */
    private void doModify() {
        if (dev == null) {
            refreshDev();
        }
        // The lookup is retried once above; if it still finds nothing, the page closes with a
        // toast.
        if (dev == null) {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
            finish();
        } else {
            String nickname = etDevName.getText().toString();
            String pwd = etDevPwd.getText().toString();

            if (!CameraDev.isCameraDev(dev) && nickname.length() > 0) {
                modNickname = MOD_STATE.START;
                CLib.ClUserModifyNickname(dev.handle, nickname);
            }

            if (dev.isSupportChangePwd() && pwd.length() > 0) {
                modPasswd = MOD_STATE.START;
                CLib.ClUserModifyPassword(dev.handle, pwd);
            }

            // 条纹码修改
            bindBarCode();

            hideSoftware();
            if (dev.isDevVersionLow()) {
                finish();
            }
        }
    }

    /**
     * The bar code state is only checked for HtchpDev devices, because the other states stay NONE
     * after a finished round only when doEvent reset them on failure or the page navigated away.
     */
    public void onClickMod(View view) {
        if (modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE
                || (isHtchp && modBarCOde != MOD_STATE.NONE)) {
            AlertToast.showAlertCenter(this, getString(R.string.ishandling));
            return;
        }

        String errString = checkInput();
        if (errString != null) {
            // The default-password error is recognised by its text, which is why checkInput tests
            // it last: any other error takes precedence. It opens a dialog that still lets the
            // user submit; every other error is a toast.
            if (errString.equals(getString(R.string.eplug_modinfo_passwd_is_def)) && dev.isSupportChangePwd()) {
                showDefPasswordNotice();
            } else {
                AlertToast.showAlertCenter(this, errString);
            }
        } else {
            doModify();
        }
    }

    /**
     * Returns the first error message found, or null. Checks run in this order: empty nickname
     * (non-camera devices only), nickname byte length, empty password when changeable, bar code
     * length for HtchpDev devices, and finally the default password. The byte-length and bar code
     * checks return immediately.
     */
    private String checkInput() {
        String errString = null;

        String nickname = etDevName.getText().toString();
        String pwd = etDevPwd.getText().toString();
        String barCode = etDevBarCode.getText().toString(); // 条纹码

        // 检查昵称是否为空
        if(!CameraDev.isCameraDev(dev) && nickname.length() == 0){
            errString = getString(R.string.eplug_modinfo_nickname_empty);

        } else {
            // 检查昵称是否合法
            int lengthofnick;
            try {
                // Bytes, not characters, are counted, so a multi-byte character costs several
                // bytes against MAX_NICKNAME_LEN.
                lengthofnick = nickname.getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                return getString(R.string.eplug_modinfo_nickname_invalid);
            }
            if (lengthofnick > MAX_NICKNAME_LEN) {
                return getString(R.string.eplug_modinfo_nickname_toolong);
            }

            // 检查密码是否为空
            if(pwd.length() == 0 && dev.isSupportChangePwd()) {
                errString = getString(R.string.eplug_modinfo_passwd_empty);

            } else if (isHtchp && (barCode.length() == 0 || barCode.length() != 17)) {
                // The "X" placeholder in the message becomes the required length. Example: a
                // 16-character bar code gets the empty/length message showing 17; the zero-length
                // test is already covered by the != 17 test.
                String tmp = getString(R.string.plug_modinfo_barcode_empty)
                        .replace("X", String.valueOf(17));
                return tmp;

                // 检查密码是否为默认密码，已经可以改密码的设备才检查
            } else if (pwd.equals(defPasswd) && dev.isSupportChangePwd()) {
                errString = getString(R.string.eplug_modinfo_passwd_is_def);
            }
        }

        return errString;
    }

    /**
     * A request that was never started stays NONE and counts as finished, so the round ends once
     * none of the tracked requests is START. The bar code is only tracked for HtchpDev devices.
     */
    private boolean checkModDone() {
        if (isHtchp) {
            if (modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START
                    || modBarCOde == MOD_STATE.START) {
                return false;
            }
        } else {
            if (modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs after every callback and returns early while a request is pending. Failures are joined
     * with spaces into one toast, and all states reset to NONE so the user can retry. Example:
     * password FAIL with nickname SUCESS shows only the password failure text. Full success
     * navigates instead.
     */
    private void doEvent() {
        if (!checkModDone()) {
            return;
        }
        if (dev.isDevVersionLow()) {
            finish();
        } else {
            String txt = "";
            if (modPasswd == MOD_STATE.FAIL) {
                txt += getString(R.string.sys_settings_pwd_fail);
            }

            if (modNickname == MOD_STATE.FAIL) {
                if (txt.length() > 0)
                    txt += " ";

                txt += getString(R.string.sys_settings_nickname_fail);
            }

            if (isHtchp && modBarCOde == MOD_STATE.FAIL) {
                if (txt.length() > 0)
                    txt += " ";
                txt += getString(R.string.sys_settings_barcode_fail);
            }

            if (txt.length() > 0) {
                AlertToast.showAlertCenter(this, txt);
                modPasswd = MOD_STATE.NONE;
                modNickname = MOD_STATE.NONE;
                modBarCOde = MOD_STATE.NONE;

            } else {
                // With no next page, control goes to the device's control page chosen by sub_type
                // and ext_type. If the activity is already finishing, the inner check stops any
                // navigation.
                if (NextPageClassName == null || isFinishing()) {
                    if (dev != null && !isFinishing()) {
                        Bundle b = new Bundle();
                        b.putInt("handle", devHandle);
                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type,
                                dev.ext_type, this, b);

                        finish();
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putInt("handle", devHandle);
                    UIHelper.showPage(this, NextPageClassName, b);
                    finish();
                }
            }
        }
    }

    /**
     * The keyboard is hidden only when a focused view with a window token exists, since
     * hideSoftInputFromWindow needs that token.
     */
    private void hideSoftware() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            if (manager != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Must run before refreshDev, because the lookup depends on devHandle read here; it also
     * installs the tap-to-hide-keyboard listener.
     */
    private void initData() {
        setTitleVisibility(true);
        setTitle(getString(R.string.e_plug_info_title));
        Intent i = getIntent();
        devHandle = i.getIntExtra("handle", 0);
        NextPageClassName = i.getStringExtra(CLASS_NAME);
        slaveDevName = i.getStringExtra(SLAVE_DEV_NAME_STRING);

        if (slaveDevName == null) {
            slaveDevName = "";
        }
        refreshDev();
        setPageHideSoftWare();
    }


    /**
     * With no next page, a generic default name is used; otherwise the name passed in the intent
     * is used.
     */
    private void initDefNickname() {
        if (NextPageClassName == null) {
            etDevName.setText(R.string.slave_101);
        } else {
            etDevName.setText(slaveDevName);
        }
    }

    /**
     * Depends on dev already being loaded, so onCreate calls it after refreshViews.
     */
    private void initHtchpView() {
        if (dev != null) {
            WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wdev != null && wdev instanceof HtchpDev) {
                isHtchp = true;
                llBarCode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For a phone user the handle identifies the device directly. Otherwise it identifies a user
     * whose master device is used, with LAN info looked up by serial number; the rest only logs.
     * If no user matches, dev keeps its previous value.
     */
    private void refreshDev() {
        if (isPhoneUser) {
            dev = CLib.DevLookup(devHandle);

        } else {

            UserInfo user = UserManager.sharedUserManager().findUserByHandle(devHandle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();

                if(null != dev){
                    dev.la_info = DevUtils.getLanDevInfo(dev.sn);
                    Log.Activity.d("dev.sn:"+dev.sn);
                    if(null != dev.la_info){
                        Log.Activity.d("dev.la_info.is_valid:"+dev.la_info.is_valid);
                        Log.Activity.d("dev.la_info.is_la_new:"+dev.la_info.is_la_new);
                    }else{
                        Log.Activity.w("dev.la_info null");
                    }

                    if(null != dev.com_udp_info){
                        Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:"+dev.com_udp_info.has_recv_flag_pkt);
                        Log.Activity.d("dev.com_udp_info.is_support_la:"+dev.com_udp_info.is_support_la);
                    }else{
                        Log.Activity.w("dev.com_udp_info null");
                    }
                }
            }
        }
    }

    /**
     * Devices that cannot change their password get the default filled in and the field hidden;
     * checkInput's password rules also skip them because they test isSupportChangePwd.
     */
    private void refreshViews() {
        refreshDev();
        if (dev != null) {
            etDevSn.setText(Long.toString(dev.sn));
            if (!dev.isSupportChangePwd()) {
                etDevPwd.setText(defPasswd);
                etDevPwd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_begin_match) {
            onClickMod(v);
        } else if (id == R.id.btn_linkage_ok) {
            onClickMod(v);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        view_bg = findViewById(R.id.rl_smart_socket_info_entry);
        etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        etDevName = (EditText) findViewById(R.id.edit_socket_name);
        etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        etDevBarCode = (EditText) findViewById(R.id.edit_stripe_code); // 条纹码
        rl_info_page = (RelativeLayout) findViewById(R.id.rl_smart_socket_info_entry);
        btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
        btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
        btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
        llBarCode = (LinearLayout) findViewById(R.id.layout_bar_code);
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);

        etDevSn.setInputType(EditorInfo.TYPE_NULL);
        etDevSn.setEnabled(false);
        etDevName.setText("");
        etDevName.setHint(R.string.hint_nickname);
        etDevPwd.setHint(R.string.hint_passwd);
        etDevBarCode.setHint(R.string.hint_stripe_code);
        btnDonotMatch.setVisibility(View.GONE);
        btnOtherWayMatch.setVisibility(View.GONE);
        btnCloudMatch.setText(R.string.common_ok);

        setSubViewOnClickListener(btnCloudMatch);
        setSubViewOnClickListener(mBtnOk);
        View layout = getLayout(R.layout.pop_loading);
        TextView mLoadingTipsTv = (TextView) layout.findViewById(R.id.TextView_pop_loading_text);
        mLoadingTipsTv.setText(R.string.linage_loading_dev_info);

        mPopLoading = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_edit_info_entry);

        // The order matters: initData sets the handle, refreshViews loads dev, and initHtchpView
        // needs dev to decide whether the bar code row appears.
        initData();
        refreshViews();
        initHtchpView();
        AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch,mBtnOk);
        AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd);
        if (dev != null) {
            etDevName.setText(ShareData.getDevTypeCallback().
                    getGroupTextRid(dev.sub_type, dev.ext_type));
        }
        if (CameraDev.isCameraDev(dev)) {
            etDevName.setVisibility(View.GONE);
        }
        // The configured username limit overrides the 32-byte default when present.
        if (ConfigUtils.getCLibInfo().limit != null) {
            MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
        }

        Bundle b = getIntent().getExtras();
        if (b == null)
            b = new Bundle();

        // The original extras are copied along with the handle so the new page receives the same
        // next-page and name values.
        Intent i = new Intent(this, EplugModInfoNewActivity.class);
        i.putExtra("handle", devHandle);
        i.putExtras(b);

        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shownLoading) {
            return;
        }

        if (dev != null && dev.la_info != null && !dev.la_info.is_valid) {
            view_bg.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(ConfigUtils.is_support_linkage){
                        showLoadingPop();
                        shownLoading = true;
                        TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingPop();
        TimeOutHandler.removeMessages(0);
    }

    private void showLoadingPop() {
        if (mPopLoading != null && !mPopLoading.isShowing()) {
            mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoadingPop() {
        if (mPopLoading != null && mPopLoading.isShowing()) {
            mPopLoading.dismiss();
        }
    }

    /**
     * Returns true once the library reports a valid device version, which ends the loading wait. A
     * version that is too low leaves only the OK button and hides the bar code row and the match
     * buttons.
     */
    private boolean checkDevVersionValid(){
        boolean flag = false;
        if(null != dev && dev.dev_ver_is_valid){
            TimeOutHandler.removeMessages(0);
            dismissLoadingPop();
            if(dev.dev_ver_is_too_low){
                mBtnOk.setVisibility(View.VISIBLE);
                etDevBarCode.setVisibility(View.GONE);
                llBarCode.setVisibility(View.GONE);
                btnCloudMatch.setVisibility(View.GONE);
                btnOtherWayMatch.setVisibility(View.GONE);
                btnDonotMatch.setVisibility(View.GONE);
            }
            flag = true;
        }

        return flag;
    }

    /**
     * Does nothing while dev is null, so the password field keeps its current visibility.
     */
    private void checkSupportPwd(){
        if(null != dev){
            if(dev.isSupportChangePwd()){
                etDevPwd.setVisibility(View.VISIBLE);
            }else{
                etDevPwd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A touch-down on the page background hides the keyboard and consumes the event; other actions
     * go to performClick and are not consumed.
     */
    private void setPageHideSoftWare() {

        rl_info_page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftware();
                    return true;
                }
                v.performClick();
                return false;
            }
        });

    }

    /**
     * Only HtchpDev devices with a non-empty bar code send it. The state becomes START only when
     * the call returns RS_OK, so a rejected call never blocks checkModDone.
     */
    private void bindBarCode() { // 条纹码绑定
        final String barCode = etDevBarCode.getText().toString();
        if (isHtchp) {
            if (barCode.length() > 0) {
                // 只有螺纹口才利用该条纹码
                int ret = CLib.ClTbBindDevBarCode(dev.handle, barCode);
                if (ret != CLib.RS_OK) {
                    AlertToast.showAlertCenter(this, "ddfji");
                }else {
                    modBarCOde = MOD_STATE.START;
                }
            }
        }
    }

    /**
     * The negative button, labelled yes, clears the password and focuses it for a new entry. The
     * positive button, labelled no, submits with the default password kept.
     */
    private void showDefPasswordNotice(){
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etDevPwd.setText("");
                etDevPwd.setFocusableInTouchMode(true);
                etDevPwd.requestFocus();
                cDialog.dismiss();
            }
        });
        cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doModify();
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }
}
