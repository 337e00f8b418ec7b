/*
 * Lets a user change an account password, either through the CLib user handle passed in the
 * launching Intent or, when linkage is supported and this is not a device password, through
 * LinkageManager. Three text watchers share per-field "non-empty" flags stored as tags on the OK
 * button, so the button is enabled only while all three fields hold text. ChangePwdClick validates
 * the input, sends the request and sets isHandling, which blocks repeat clicks until a result
 * event arrives in CallbackHandler or a 5000 ms timer clears it. CallbackHandler shows the outcome
 * and, on success, persists the new password before finishing.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TextInputWatcher.TextListener;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;

public class PhoneChangePwdActivity extends BaseActivity
{
	/**
	 * Delay in milliseconds before clearHandleEvent resets isHandling if no result event has
	 * arrived.
	 */
	private final static int DELAY_CLEAR_RUNNABLE = 5000;
	private EditText edit_old, edit_new, confirm;
	private Button BtnOk;
	private Bundle Extras;
	private int handle = 0;
	/**
	 * Read from the "dev_pwd" extra; when true the CLib handle path is always used and the local
	 * store is not updated.
	 */
	private boolean dev_pwd=false;
	/**
	 * New password held between a successful ClUserModifyPassword call and the UE_MODIFY_PASSWD_OK
	 * event.
	 */
	private String pendingPwd;

	private Runnable clearHandleEvent;
	/**
	 * Set once a request is accepted; cleared by some result events or by clearHandleEvent.
	 */
	private boolean isHandling = false;


	/**
	 * @Title: setButtonEnableListener
	 * @Description: 初始化需要绑定text变化控件的变化监听器
	 * @return void
	 */
	private void setButtonEnableListener() {
		// 对三个绑定了输入文本变化监听器的控件设置标志，表示这些控件是否非空
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);

		// 将按钮置为不可用
		BtnOk.setEnabled(false);

		// Each listener reads the other two fields' flags, decides the button state, then records
		// its own field's flag, e.g. old and confirm already filled, typing the first character of
		// the new password enables the button.
		TextListener one = new TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				boolean a = (Boolean) BtnOk.getTag(R.string.tag_id2);
				boolean b = (Boolean) BtnOk.getTag(R.string.tag_id3);
				if (!isEmpty && a && b) {
					BtnOk.setEnabled(true);
				} else {
					BtnOk.setEnabled(false);
				}
				// 设置需要监听变化的输入文本控件的状态
				BtnOk.setTag(R.string.tag_id1, !isEmpty);
			}
		};

		TextListener two = new TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				boolean a = (Boolean) BtnOk.getTag(R.string.tag_id1);
				boolean b = (Boolean) BtnOk.getTag(R.string.tag_id3);
				if (!isEmpty && a && b) {
					BtnOk.setEnabled(true);
				} else {
					BtnOk.setEnabled(false);
				}
				// 设置需要监听变化的输入文本控件的状态
				BtnOk.setTag(R.string.tag_id2, !isEmpty);
			}
		};

		TextListener three = new TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				boolean a = (Boolean) BtnOk.getTag(R.string.tag_id1);
				boolean b = (Boolean) BtnOk.getTag(R.string.tag_id2);
				if (!isEmpty && a && b) {
					BtnOk.setEnabled(true);
				} else {
					BtnOk.setEnabled(false);
				}
				// 设置需要监听变化的输入文本控件的状态
				BtnOk.setTag(R.string.tag_id3, !isEmpty);
			}
		};

		// Tag mapping: tag_id1 tracks edit_new, tag_id2 tracks edit_old, tag_id3 tracks confirm.
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(one));

		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(two));

		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(three));
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		// Logs the event before the base class handles it, so every event is logged even if the
		// base class acts on it.
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch(event)
		{
			case CLib.UE_MODIFY_NICKNAME_OK:
				AlertToast.showAlert(this, getString(R.string.sys_settings_nickname_ok));
				if (!isPhoneUser)
				{
					UserManager.sharedUserManager().saveAllUserInfo(this);
				}
				finish();
				break;
			case CLib.UE_MODIFY_NICKNAME_FAIL:
				CLib.showModifyNameDetailError(callback_handle);
				break;
			// Non-phone users are saved through UserManager, while phone users have the pending
			// password written to the SQLite store.
			case CLib.UE_MODIFY_PASSWD_OK:
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));

				if(!isPhoneUser)
				{
					UserManager.sharedUserManager().saveAllUserInfo(this);
				}
				// Phone users keep credentials in the local SQLite store, so the new password is
				// written there once the change succeeds.
				if(isPhoneUser && !dev_pwd && pendingPwd != null)
				{
					UserInfo node = CLib.UserLookup(handle);
					if(node!=null){
						node.password = pendingPwd;
						SQLiteUtils.update_or_insert_user(this, node,true,node.getUserType());
					}
				}
				finish();
				break;
			case CLib.UE_MODIFY_PASSWD_FAIL:
				isHandling = false;
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
				break;
			// The linkage password stored here is the confirm field's text, which ChangePwdClick
			// already required to equal the new password.
			case CLib.LA_PHONE_PASSWD_MODIFY_SUCCESS:
				isHandling = false;
				ConfigUtils.setLinkageUserPwd(LinkageManager.getInstance().getUserName(), confirm.getText().toString());
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
				finish();
				break;
			// isHandling is not reset here, so further clicks are ignored until the 5000 ms timer
			// fires.
			case CLib.LA_PHONE_PASSWD_MODIFY_FAILED:
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
				break;
		default:
			break;
		}
	}

	// 校验输入并修改密码
	public void ChangePwdClick(View view) {
		// Ignores clicks while a request is outstanding.
		if (isHandling==true)
			return;


		String pwd_old = edit_old.getText().toString();
		String pwd_new = edit_new.getText().toString();
		String pwd_conf = confirm.getText().toString();
		// Upper bound on password length taken from the CLib limits.
		int max_len = ConfigUtils.getCLibInfo().limit.max_user_passwd_len;

		if (pwd_old == null || pwd_old.length() < 1) {
			AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
			return;
		}

		if (pwd_new == null || pwd_new.length() < 1) {
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
			return;
		}
		if (pwd_old.equals(pwd_new)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
			return;
		}
		
		// Only the new password is length-checked; the confirm field must equal it next, so it
		// obeys the same bound.
		if (pwd_new.length() > max_len) {
			AlertToast.showAlert(this, "密码过长!");
			return;
		}

		if (!pwd_conf.equals(pwd_new)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
			return;
		}

		// The linkage path is taken only when linkage is supported and this is not a device
		// password; otherwise the CLib handle path verifies and changes the password.
		if (ConfigUtils.is_support_linkage && !dev_pwd) {
			LinkageManager linkManager = LinkageManager.getInstance();
			if (!linkManager.isSameUserPassword(pwd_old)) {
				AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
				return;
			}
			int result = linkManager.userModify(LinkageManager.getInstance().getUserName(), 
					pwd_conf);
			if (result == CLib.RS_OK) {
				isHandling = true;
				// Removing the pending runnable before posting keeps a single timer, so each
				// accepted request gets a fresh 5000 ms window.
				BtnOk.removeCallbacks(clearHandleEvent);
				BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
			} else {
				CLib.showRSErro(this, result);
			}
			return;
		} else {
			// The old password is checked locally against the handle before any modify request is
			// sent.
			if (CLib.ClUserSamePassword(handle, pwd_old) == false) {
				AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
				return;
			}
	
			if (CLib.RS_OK == CLib.ClUserModifyPassword(handle, pwd_new)) {
	
				isHandling = true;
				BtnOk.removeCallbacks(clearHandleEvent);
				BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
	
				// Kept until event 5 confirms the change and the local store is updated.
				pendingPwd = pwd_new;
					
			} else {
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
			}
		}
		

	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if(view != null) {
			switch(view.getId()) {
				case R.id.btn_changepwd_ok:
					ChangePwdClick(view);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void initSubView() {
		edit_old = (EditText) findViewById(R.id.edit_changepwd_input1);
		edit_new = (EditText) findViewById(R.id.edit_changepwd_input2);
		confirm = (EditText) findViewById(R.id.edit_changepwd_input3);
		BtnOk = (Button) findViewById(R.id.btn_changepwd_ok);

		// Fallback that re-enables clicks when no result event arrives within
		// DELAY_CLEAR_RUNNABLE.
		clearHandleEvent = new Runnable() {
			public void run() {
				isHandling = false;
			}
		};

		setSubViewOnClickListener(BtnOk);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_pwd);

		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
        AppStyleManager.setEditTextStyle(this, edit_new, edit_old, confirm);

		Extras = this.getIntent().getExtras();

		if (null != Extras) {
			// With no "handle" extra the handle stays 0, and that value is passed to every CLib
			// call.
			handle = Extras.getInt("handle", 0);
			dev_pwd = Extras.getBoolean("dev_pwd", false);
		}

		if(dev_pwd){
			this.setTitle(getString(R.string.mode_dev_pwd));
		}else{
		    this.setTitle(getString(R.string.page_change_password_title));
		}
		
		// Flags start false and the button disabled, so the button is unusable until all three
		// fields contain text.
		setButtonEnableListener();
	}

}
