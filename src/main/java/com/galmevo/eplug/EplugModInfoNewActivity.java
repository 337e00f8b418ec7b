/*
 * Lets the user set a device's nickname and, when the device supports it, its password. Once the
 * library reports the result of every requested change, it moves on to a next page or the device's
 * control page. onCreate reads the handle and optional next-page class from the intent, looks up
 * the device and fills the form, and onResume may show a loading popup while LAN info is not yet
 * valid. Pressing OK validates the input and calls doModify, which marks each change START and
 * sends the library requests. CallbackHandler turns result events into SUCESS or FAIL and calls
 * doEvent, which acts only when nothing is still START, while a 30 s MSG_MODIFY timeout resets
 * both states.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

public class EplugModInfoNewActivity extends BaseActivity {
    /**
     * A password that checkInput refuses to send directly; entering it opens a confirmation dialog
     * instead.
     */
    private static final String DEF_PWD = "123456";

    /**
     * Message codes for mTimeOutHandler: one for the device-info wait, one for the modify round
     * trip.
     */
    private static final int MSG_LOADING_DEV_INFO = 0;
    private static final int MSG_MODIFY           = 1;

    /**
     * Timeouts in milliseconds: 10 s for waiting on device info, 30 s for a modify round trip.
     */
    private static final int DEF_LOADING_TIME     = 10 * 1000;
    private static final int DEF_MODIFY_TIME      = 30 * 1000;

    /**
     * Limit on the nickname's UTF-8 byte length, not its character count; initData replaces the
     * default 32 with the library's max_user_name_len when a limit is available.
     */
    private int MAX_NICKNAME_LEN = 32;

    /**
     * Device handle from the intent, 0 if absent; refreshDev resolves it to mDev each time it
     * runs.
     */
    private int mHandle = 0;
    private DevInfo mDev;

    /**
     * Page to open after a successful modify; when null or empty, doEvent goes on to the device's
     * control page instead.
     */
    private String mNextPageClassName = null;

    private EditText    mEtDevSn;   // 序列号
    private EditText    mEtDevName; // 设备昵称
    private EditText    mEtDevPwd;  // 密码
    private EditText    mEtDevPwdConfirm;   // 密码确认
    private Button      mBtnOk;

    private View mPopView;
    private PopupWindow mPopLoading;
    private TextView    mTvPopText;

    private View mViewPage;

    /**
     * Set once the delayed loading popup has really been shown, so onResume does not schedule it
     * again and UE_INFO_MODIFY knows a device-info wait is under way.
     */
    private boolean shownLoading = false;
    /**
     * Kept so onPause can remove the pending delayed task from mViewPage.
     */
    private Runnable mShowLoadingTask;
    /**
     * Per-change progress: NONE before a request, START while the library reply is pending, SUCESS
     * or FAIL once it arrives.
     */
    private enum MOD_STATE {
        NONE,           // 未开始修改
        START,          // 正在设置
        SUCESS,         // 设置完成
        FAIL,           // 设置失败
    }

    private MOD_STATE modNickname = MOD_STATE.NONE;
    private MOD_STATE modPasswd = MOD_STATE.NONE;

    /**
     * Set only when the library accepted a nickname request from doModify; a nickname-failure
     * event is handled only while it is set, and handling it clears it again.
     */
    private boolean userOperated = false; //用户是否通过界面修改了昵称或密码

    /**
     * Handles both timeouts on the looper of the thread that creates the activity; returning true
     * marks each message as consumed.
     */
    private Handler mTimeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Device info did not become valid in time: refresh the device anyway, update the
                // password fields and drop the popup.
                case MSG_LOADING_DEV_INFO:
                    refreshDev();
                    checkSupportPwd();
                    dismissLoadingPop();

                    mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
                    break;
                // No result arrived within DEF_MODIFY_TIME: both states go back to NONE so OK
                // works again, and a generic failure toast is shown.
                case MSG_MODIFY:
                    modPasswd = MOD_STATE.NONE;
                    modNickname = MOD_STATE.NONE;
                    dismissLoadingPop();

                    mTimeOutHandler.removeMessages(MSG_MODIFY);
                    AlertToast.showAlertCenter(
                            EplugModInfoNewActivity.this,
                            EplugModInfoNewActivity.this.getString(R.string.common_fail)
                    );
                    break;
            }

            return true;
        }
    });

    /**
     * Dispatches library events after the base class has seen them; result events set the matching
     * state and let doEvent decide whether all requested changes have finished.
     */
    @Override
    protected void CallbackHandler(int event, int extra_value, int err_code) {
        super.CallbackHandler(event, extra_value, err_code);
        Log.Activity.d("mod, event = " + event +" err = "+err_code);
        switch(event) {
            case CLib.UE_INFO_MODIFY:	// 设备上下线
                refreshDev();
                checkSupportPwd();
                refreshShowDevInfo();

                // Only while the loading popup was shown: once la_info reports valid, cancel the
                // device-info timeout and hide the popup.
                if (shownLoading) {
                    if (null != mDev && null != mDev.la_info) {
                        if (mDev.la_info.is_valid) {
                            mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
                            dismissLoadingPop();
                        }
                    }
                }
                break;
            case CLib.UE_MODIFY_PASSWD_OK: //设备密码修改成功
                // User data is saved before doEvent, because doEvent may finish the activity.
                UserManager.sharedUserManager().saveAllUserInfo(this);
                // 事件产生后再判断是否需要进行其他操作
                modPasswd = MOD_STATE.SUCESS;
                doEvent();
                break;
            case CLib.UE_MODIFY_PASSWD_FAIL: //设备密码修改失败
                modPasswd = MOD_STATE.FAIL;
                doEvent();
                break;
            // The user-level and device-level nickname successes count as the same nickname
            // result.
            case CLib.UE_MODIFY_NICKNAME_OK://用户昵称修改成功
            case CLib.SAE_SET_NICK_NAME_OK://设备昵称修改成功
                UserManager.sharedUserManager().saveAllUserInfo(this);
                // 事件产生后再判断是否需要进行其他操作
                modNickname = MOD_STATE.SUCESS;
                doEvent();
                break;
            case CLib.UE_MODIFY_NICKNAME_FAIL://用户昵称修改失败
            case CLib.SAE_SET_NICK_NAME_FAILED://设备昵称修改失败
                // A nickname failure is shown to the user but still recorded as SUCESS, so a
                // pending password change can still complete the flow; without userOperated set
                // the event is ignored.
                if (userOperated) {
                    userOperated = false;
                    AlertToast.showAlertCenter(
                            EplugModInfoNewActivity.this,
                            EplugModInfoNewActivity.this.getString(R.string.sys_settings_nickname_fail)
                    );

                    UserManager.sharedUserManager().saveAllUserInfo(this);
                    // 事件产生后再判断是否需要进行其他操作
                    modNickname = MOD_STATE.SUCESS;
                    doEvent();
                }
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        switch (view.getId()) {
            case R.id.btn_linkage_ok:
                onClickOk();
                break;
        }
    }

    /**
     * Binds the form views and builds the loading popup; initData and refreshShowDevInfo read
     * these views, so they must be bound before those run.
     */
    @Override
    protected void initSubView() {
        setTitle(getString(R.string.e_plug_info_title));

        mViewPage = findViewById(R.id.rl_smart_socket_info_entry);
        mEtDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        mEtDevName = (EditText) findViewById(R.id.edit_socket_name);
        mEtDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        mEtDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
        findViewById(R.id.btn_begin_match).setVisibility(View.GONE);
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
        mBtnOk.setVisibility(View.VISIBLE);

        mPopView = getLayout(R.layout.pop_loading);
        mTvPopText = (TextView) mPopView.findViewById(R.id.TextView_pop_loading_text);
        // Full-screen popup that does not take focus; the ColorDrawable(0) background is fully
        // transparent.
        mPopLoading = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopLoading.setBackgroundDrawable(new ColorDrawable(0));

        //设置SN号编辑框不可编辑
        mEtDevSn.setInputType(InputType.TYPE_NULL);
        // The serial number is shown only; both the input type and the enabled flag keep it from
        // being edited.
        mEtDevSn.setEnabled(false);

        AppStyleManager.setBtnClickSelectorStyle(this, mBtnOk);
        AppStyleManager.setEditTextStyle(this,mEtDevSn, mEtDevName, mEtDevPwd, mEtDevPwdConfirm);
        setSubViewOnClickListener(mBtnOk);
    }

    /**
     * Order matters: the handle must be read before refreshDev looks up the device, and mDev must
     * be set before initData fills the fields and checkSupportPwd shows or hides the password
     * inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentData();

        setContentView(R.layout.smart_socket_edit_info_entry);

        refreshDev();
        initData();
        checkSupportPwd();
    }

    /**
     * Hides the popup and cancels the delayed loading task and both timeouts, so none of them fire
     * while the page is in the background.
     */
    @Override
    protected void onPause(){
        super.onPause();
        dismissLoadingPop();
        mViewPage.removeCallbacks(mShowLoadingTask);
        mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
        mTimeOutHandler.removeMessages(MSG_MODIFY);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Only when LAN info exists but is not yet valid and the popup has not been shown: after a
        // 1 s delay, and only if linkage is supported, show the popup with text and start the 10 s
        // device-info timeout.
        if (!shownLoading && mDev != null && mDev.la_info != null && !mDev.la_info.is_valid) {
            mViewPage.postDelayed(mShowLoadingTask = new Runnable() {
                @Override
                public void run() {
                    if (ConfigUtils.is_support_linkage) {
                        showLoadingPop(true);
                        shownLoading = true;
                        mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOADING_DEV_INFO, DEF_LOADING_TIME);
                    }
                }
            }, 1000);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra leaves the handle at 0, and the optional class name stays null when
        // there are no extras.
        mHandle = intent.getIntExtra("handle", 0);
        Bundle b = intent.getExtras();
        if (b != null) {
            mNextPageClassName = b.getString("class_name");
        }
    }

    /**
     * Also sets the popup text once; showLoadingPop only toggles its visibility afterwards.
     */
    private void initData() {
        if (ConfigUtils.getCLibInfo().limit != null) {
            MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
        }

        mTvPopText.setText(R.string.linage_loading_dev_info);
        refreshShowDevInfo();
    }

    /**
     * Checks trimmed input in order and stops at the first problem with a toast and false: empty
     * nickname, nickname over MAX_NICKNAME_LEN bytes, then, only for password-capable devices,
     * empty password, empty confirmation, mismatch and DEF_PWD. Example: 11 three-byte characters
     * make 33 UTF-8 bytes and fail the default 32-byte limit.
     */
    private boolean checkInput() {
        boolean result = false;

        String nickName = mEtDevName.getText().toString().trim();
        String pwd = mEtDevPwd.getText().toString().trim();
        String pwdConf = mEtDevPwdConfirm.getText().toString().trim();

        if (TextUtils.isEmpty(nickName)) {
            AlertToast.showAlertCenter(
                    this,
                    getString(R.string.eplug_modinfo_nickname_empty)
            );
            return result;
        }

        int nickLength = 0;
        try {
            nickLength = nickName.getBytes("utf-8").length;
            if (nickLength > MAX_NICKNAME_LEN) {
                AlertToast.showAlertCenter(
                        this,
                        getString(R.string.eplug_modinfo_nickname_toolong)
                );
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            AlertToast.showAlertCenter(
                    this,
                    getString(R.string.eplug_modinfo_nickname_invalid)
            );

            return result;
        }

        // Password checks run only when the device is known and supports password change;
        // otherwise the nickname alone passes.
        if ((null != mDev) && (mDev.isSupportChangePwd())) {
            if (TextUtils.isEmpty(pwd)) {
                AlertToast.showAlertCenter(
                        this,
                        getString(R.string.eplug_modinfo_passwd_empty)
                );
                return result;
            }

            if (TextUtils.isEmpty(pwdConf)) {
                AlertToast.showAlertCenter(
                        this,
                        getString(R.string.layout_change_confirmpwd)
                );
                return result;
            }

            if (!pwdConf.equals(pwd)) {
                AlertToast.showAlertCenter(
                        this,
                        getString(R.string.info_changepwd_notsame)
                );
                return result;
            }

            // Returns false here, but the dialog it opens can still send the changes by calling
            // doModify directly.
            if (DEF_PWD.equals(pwd)) {
                showDefPasswordNotice();

                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Ignores the tap while any requested change is not NONE, so a second press cannot start
     * overlapping requests.
     */
    private void onClickOk() {
        if (isModifying()) {
            return;
        }

        if (checkInput()) {
            hideSoftware();
            doModify();
        }
    }

    private void hideSoftware() {
        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs both a focused view and its window token; without them there is no window to hide
        // the keyboard from.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            if (systemService != null) {
                systemService.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The nickname request is sent first. The password request is sent whether or not the library
     * accepts the nickname call. If the password call is rejected, both states are reset and no popup or
     * timeout is started.
     */
    private void doModify() {
        // Without a device there is nothing to modify, so the page closes after the toast.
        if(mDev == null) {
            AlertToast.showAlertCenter(
                    EplugModInfoNewActivity.this,
                    EplugModInfoNewActivity.this.getString(R.string.eplug_modinfo_dev_not_find)
            );

            finish();
        } else {
            String nickName = mEtDevName.getText().toString().trim();
            String pwd = mEtDevPwd.getText().toString().trim();

            modNickname = MOD_STATE.START;
            int nameRet = CLib.ClUserModifyNickname(mDev.handle, nickName);
            if (CLib.RS_OK == nameRet) {
                // Lets CallbackHandler handle a later nickname-failure event for this request.
                userOperated = true;

                // 如果设备支持修改密码，则修改密码
                if (mDev.isSupportChangePwd()) {
                    modPasswd = MOD_STATE.START;
                    // 修改密码
                    int pwdRet = CLib.ClUserModifyPassword(mDev.handle, pwd);
                    if (CLib.RS_OK == pwdRet) {
                        // 等待修改密码回调
                    } else {
                        Log.Activity.d("pwdRet=" + pwdRet);
                        AlertToast.showAlertCenter(
                                EplugModInfoNewActivity.this,
                                EplugModInfoNewActivity.this.getString(R.string.sys_settings_pwd_fail)
                        );

                        modNickname = MOD_STATE.NONE;
                        modPasswd = MOD_STATE.NONE;
                        return;
                    }
                }

                // With every request accepted, the popup is shown without text and the 30 s
                // timeout is armed; doEvent or the timeout handler later clears both.
                showLoadingPop(false);
                mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME); // 启动修改超时检测
            } else {
                // A rejected nickname call still counts as a nickname result of SUCESS after the
                // toast and save, so a password change can go on.
                Log.Activity.d("nameRet=" + nameRet);
                AlertToast.showAlertCenter(
                        EplugModInfoNewActivity.this,
                        EplugModInfoNewActivity.this.getString(R.string.sys_settings_nickname_fail)
                );

                modNickname = MOD_STATE.NONE;
                modPasswd = MOD_STATE.NONE;

                // 昵称没有变化时，修改昵称时会回复失败，此时需要同步更新昵称到数据中去。
                UserManager.sharedUserManager().saveAllUserInfo(this);
                // 事件产生后再判断是否需要进行其他操作
                modNickname = MOD_STATE.SUCESS;
                // If the device has no password support, doEvent sees nickname SUCESS and nothing
                // START, and goes straight to the next page.
                if (mDev.isSupportChangePwd()) {
                    modPasswd = MOD_STATE.START;
                    if (CLib.RS_OK == CLib.ClUserModifyPassword(mDev.handle, pwd)) {
                        showLoadingPop(false);
                        mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
                        return;
                    }
                    // Password request rejected as well: FAIL makes doEvent show the password
                    // failure and reset both states.
                    modPasswd = MOD_STATE.FAIL;
                }
                doEvent();
            }
        }
    }

    /**
     * The button set as negative clears both password fields and focuses the first for a new
     * entry; the button set as positive keeps DEF_PWD and sends the changes without running
     * checkInput again.
     */
    private void showDefPasswordNotice() {
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
        cDialog.setCanceledOnTouchOutside(true);

        cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtDevPwd.setText("");
                mEtDevPwdConfirm.setText("");
                mEtDevPwd.setFocusableInTouchMode(true);
                mEtDevPwd.requestFocus();

                cDialog.dismiss();
            }
        });

        cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保留默认密码继续修改
                doModify();

                cDialog.dismiss();
            }
        });

        cDialog.show();
    }

    //Loading等待效果
    private void showLoadingPop(boolean isShowText) {
        //如果已经显示，则不再显示
        if (null == mPopLoading || mPopLoading.isShowing()) {
            return;
        }
        if (isShowText) {
            mTvPopText.setVisibility(View.VISIBLE);
        } else {
            mTvPopText.setVisibility(View.GONE);
        }

        mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
    }

    private void dismissLoadingPop() {
        if (null != mPopLoading && mPopLoading.isShowing()) {
            mPopLoading.dismiss();
        }
    }


    /**
     * Leaves the visibility of the password fields unchanged when mDev is null.
     */
    private void checkSupportPwd() {
        if (null != mDev) {


            if (mDev.isSupportChangePwd() == true) {
                mEtDevPwd.setVisibility(View.VISIBLE);
                mEtDevPwdConfirm.setVisibility(View.VISIBLE);
            } else {
                mEtDevPwd.setVisibility(View.GONE);
                mEtDevPwdConfirm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-resolves the device from the handle on each call and attaches fresh LAN info by serial
     * number; onResume and CallbackHandler test it through la_info.is_valid.
     */
    private void refreshDev() {
        mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (null != mDev) {
            mDev.la_info = DevUtils.getLanDevInfo(mDev.sn);
        }
    }

    /**
     * The SN field doubles as a filled-once flag: only while it is empty are the serial and a
     * type-based group name written, so later refreshes never overwrite a nickname the user typed.
     */
    private void refreshShowDevInfo() {
        String sn = mEtDevSn.getText().toString().trim();

        // 如果没有获取过就初始化一次
        if(mDev != null && TextUtils.isEmpty(sn)) {
            mEtDevSn.setText(Long.toString(mDev.sn));

            // 仅初始化一次
            mEtDevName.setText(ShareData.getDevTypeCallback()
                    .getGroupTextRid(mDev.sub_type, mDev.ext_type));
        }
    }

    /**
     * True when no requested change is still START; the password state counts only on devices that
     * support password change.
     */
    private boolean checkModify() {
        boolean result = true;

        if((mDev != null) && mDev.isSupportChangePwd()) {
            if(modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START) {
                result = false; // 正在执行设置
            }
        } else {
            if(modNickname == MOD_STATE.START) {
                result = false;
            }
        }

        return result;
    }

    // 有失败项时提示失败信息并返回false
    private boolean checkModifyResult() {
        // With no failures it returns true only when every requested change is SUCESS; for
        // example, nickname SUCESS with password NONE on a password-capable device returns false
        // without a toast.
        boolean result = true;
        String msg = "";

        if(modNickname == MOD_STATE.FAIL) {
            msg += getString(R.string.sys_settings_nickname_fail);
        }

        if(mDev != null && mDev.isSupportChangePwd()) {
            if(modPasswd == MOD_STATE.FAIL) {
                if(!TextUtils.isEmpty(msg)) {
                    msg += " ";
                }
                msg += getString(R.string.sys_settings_pwd_fail);
            }
        }

        if(!TextUtils.isEmpty(msg)) {
            AlertToast.showAlertCenter(
                    EplugModInfoNewActivity.this,
                    msg
            );

            result = false;
        } else {
            if ((mDev != null) && mDev.isSupportChangePwd()) {// 如果支持修改密码，则需要保证密码及昵称都修改成功了才成功
                if(modNickname == MOD_STATE.SUCESS && modPasswd == MOD_STATE.SUCESS) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                if(modNickname == MOD_STATE.SUCESS) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Acts only once all requested changes have finished: it clears the popup and timeout. On
     * success it takes one exit: finish for a low-version device, the page named in the intent, or
     * the control page. On failure it resets both states so OK can be pressed again.
     */
    private void doEvent() {
        if(checkModify()) {
            dismissLoadingPop();
            mTimeOutHandler.removeMessages(MSG_MODIFY);

            if(checkModifyResult()) {
                // 如果设备版本过低，就不进入设备页面
                if(mDev != null && mDev.isDevVersionLow()) {
                    finish();
                } else if(!TextUtils.isEmpty(mNextPageClassName) && !isFinishing()) {
                    Bundle b = new Bundle();
                    b.putInt("handle", mHandle);

                    UIHelper.showPage(EplugModInfoNewActivity.this, mNextPageClassName, b);

                    finish();
                } else if(mDev != null && !isFinishing()){
                    // When the type class reports isWunengDev, the control page opens only if
                    // on/off data is valid; otherwise a no-data toast and the device list page are
                    // shown.
                    WuDev iDev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
                    if ((iDev != null) && iDev.isWunengDev()) {
                        if (mDev.eplug != null && mDev.eplug.on_off_valid) {
                            Bundle b = new Bundle();
                            b.putInt("handle", mHandle);

                            ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type,
                                    mDev.ext_type, this, b);

                            finish();
                        } else {
                            AlertToast.showAlert(
                                    EplugModInfoNewActivity.this,
                                    getString(R.string.info_adddevice_no_data));
                            UIHelper.showWujiaListPage(EplugModInfoNewActivity.this, mHandle,
                                    isPhoneUser);

                            finish();
                        }

                    } else {
                        Bundle b = new Bundle();
                        b.putInt("handle", mHandle);

                        ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type,
                                mDev.ext_type, this, b);

                        finish();
                    }
                }
            } else {
                // 如果失败了不继续修改，重置状态用于下次设置
                modPasswd = MOD_STATE.NONE;
                modNickname = MOD_STATE.NONE;
            }
        }
    }

    /**
     * Any state other than NONE blocks a new submission, including SUCESS or FAIL left from the
     * last round; doEvent on failure and the timeout handler reset them.
     */
    private boolean isModifying() {
        boolean result = false;

        if((mDev != null) && mDev.isSupportChangePwd()) {
            if(modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE) {
                result = true;
            }
        } else {
            if(modNickname != MOD_STATE.NONE) {
                result = true;
            }
        }

        return result;
    }
}
