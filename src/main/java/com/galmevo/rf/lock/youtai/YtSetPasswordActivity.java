/*
 * Screen for creating or changing a numeric lock password, chosen by the "set_or_change" extra:
 * create mode shows the new and confirm fields, and change mode also shows the old-password field.
 * Text watchers keep the OK button enabled only while every visible field is ready. A click
 * validates the input, sends the request through CLib, then shows a loading popup and starts a
 * timeout. CallbackHandler or the timeout handler then closes the popup and reports the result.
 * The popup's showing state is the shared signal that decides whether the timeout still needs to
 * report a failure.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 创建密码 或 修改密码 页面
 * 
 */
public class YtSetPasswordActivity extends BaseActivity {
	/**
	 * Ten seconds (10,000 ms) to wait for a lock callback before TimeOutHandler reports failure.
	 */
	private static final int	DEF_LOADING_TIME		= 1000*10; 

	/**
	 * Device handle taken from the extras; 0 when missing; passed to CLib and UserManager.
	 */
	private int						handle		= 0;
	// 是创建密码 还是修改密码，true为创建密码,false 为修改密码
	private boolean					setOrChange	= true;
	private EditText					edit_old, edit_new, confirm;
	private Button					BtnOk;
	private Bundle					Extras;
	private View						view_bg;
	/**
	 * Null until the first showLoadingPop and again after each dismissal; a null or hidden popup
	 * means the request has already been answered.
	 */
	private PopupWindow mPopLoading = null;


	/**
	 * Receives message 0, posted DEF_LOADING_TIME after a request is sent; it acts only if no
	 * callback has dismissed the popup in the meantime.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (null != mPopLoading && mPopLoading.isShowing()) {
				dismissLoadingPop();
				// 先检查是否离线
				Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
				// When the slave is found and its status is anything other than 2, an offline
				// toast is shown before the general failure toast.
				if (null != slave && slave.status != 2) {
					AlertToast.showAlert(YtSetPasswordActivity.this, getString(R.string.sys_dev_offline));
				}
				AlertToast.showAlert(YtSetPasswordActivity.this, getString(R.string.sys_settings_pwd_fail));
			}
			return true;
		}
	});


	/**
	 * Clearing the reference makes the next showLoadingPop build a new popup and stops the timeout
	 * from firing a second failure.
	 */
	private void dismissLoadingPop() {
		if (null != mPopLoading && mPopLoading.isShowing()) {
			try {
				mPopLoading.dismiss();
				mPopLoading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// A missing key falls back to false (change mode) here, while having no extras at all
			// keeps the field's default, true (create mode).
			handle = Extras.getInt("handle", 0);
			setOrChange = Extras.getBoolean("set_or_change", false);

		}
	}

	private void setButtonEnableListener() {
		// 1：old password
		// 2：new password
		// 3：confirm password
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		// Stays null in create mode, and that null listener is still attached to the hidden old
		// field.
		TextInputWatcher.TextListener oldListener = null;
		TextInputWatcher.TextListener newListener;
		TextInputWatcher.TextListener comfirmListener;
		if (setOrChange) {
			// 没有旧密码
			newListener = new TextInputWatcher.TextListener() {

				@Override
				public void txtChangeListener(boolean flag) {
					// Each listener checks the other fields' stored tags before saving its own.
					// For example, if confirm is ready (tag3 true) and the new field reports flag
					// false, the button is enabled and then tag2 is set to true.
					if (!flag && (Boolean) BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					} else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id2, !flag);
				}
			};
			comfirmListener = new TextInputWatcher.TextListener() {

				@Override
				public void txtChangeListener(boolean flag) {
					if (!flag && (Boolean) BtnOk.getTag(R.string.tag_id2)) {
						BtnOk.setEnabled(true);
					} else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id3, !flag);
				}
			};
		} else {
			oldListener = new TextInputWatcher.TextListener() {

				@Override
				public void txtChangeListener(boolean flag) {
					// Change mode needs all three tags; a false flag here with tag2 true but tag3
					// false still leaves the button disabled.
					if (!flag && (Boolean) BtnOk.getTag(R.string.tag_id2)
							&& (Boolean) BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					} else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id1, !flag);
				}
			};
			newListener = new TextInputWatcher.TextListener() {

				@Override
				public void txtChangeListener(boolean flag) {
					if (!flag && (Boolean) BtnOk.getTag(R.string.tag_id1)
							&& (Boolean) BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					} else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id2, !flag);
				}
			};
			comfirmListener = new TextInputWatcher.TextListener() {

				@Override
				public void txtChangeListener(boolean flag) {
					if (!flag && (Boolean) BtnOk.getTag(R.string.tag_id1)
							&& (Boolean) BtnOk.getTag(R.string.tag_id2)) {
						BtnOk.setEnabled(true);
					} else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id3, !flag);
				}
			};
		}
		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(oldListener));
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(newListener));
		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(comfirmListener));
	}

	/**
	 * The popup is built once at full screen size with focusable false, and is shown centred over
	 * view_bg only if it is not already showing.
	 */
	private void showLoadingPop() {
		if (mPopLoading == null) {
			View view = getLayout(R.layout.pop_loading);
			((TextView) view.findViewById(R.id.TextView_pop_loading_text)).setText(R.string.common_wait);
			mPopLoading = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		}

		if (mPopLoading != null && !mPopLoading.isShowing()) {
			mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib
				.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// Each handled event closes the popup first; only the two success events finish the
		// screen.
		switch (event) {
		case CLib.SAE_YT_LOCK_PASSWD_ERR:
			dismissLoadingPop();
			// A wrong old password leaves the page open so the user can try again.
			AlertToast.showAlert(YtSetPasswordActivity.this, getString(R.string.ytlock_old_pwd_err));			break;
		case CLib.SAE_YT_LOCK_CHANGE_PASSWD_OK:
			dismissLoadingPop();
			AlertToast.showAlert(YtSetPasswordActivity.this, getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			dismissLoadingPop();
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.SAE_YT_LOCK_SET_PASSWD_OK:
			// 创建密码时得到的回调
			dismissLoadingPop();
			AlertToast.showAlert(this, getString(R.string.ytlock_set_pwd_ok));
			Intent intent = new Intent();
			// The value is parsed from the confirm field, which already matched the new field, and
			// returned with result code 1; input "012345" is returned as 12345.
			String pwdStr = confirm.getText().toString();
			int pwd = Integer.parseInt(pwdStr);
			intent.putExtra("pwd", pwd);
			setResult(1, intent);
			finish();
			break;
		}
	}

	/**
	 * Checks run in order: new field not empty, old length at least 6 (change mode only), new
	 * length at least 6, old differs from new, confirm equals new. For example, old "123456", new
	 * and confirm "654321" leads to ClYTRFDoorLockModfiyPwd(handle, 123456, 654321).
	 */
	public void ChangePwdClick(View view) {
		String pwd_old = edit_old.getText().toString();
		String pwd_new = edit_new.getText().toString();
		String pwd_comfirm = confirm.getText().toString();
		int ret = -1;
		if ((pwd_new != null) && (pwd_new.length() >= 1)) {
			if (setOrChange == false && pwd_old.length() < 6) {
				AlertToast.showAlert(this, getString(R.string.ytlock_old_pwd_short));
				return;
			}
			if (pwd_new.length() < 6) {
				AlertToast.showAlert(this, getString(R.string.ytlock_new_pwd_short));
				return;
			}
			// 修改密码，检查输入的旧密码
			if (setOrChange == false) {

				if (pwd_old == null || pwd_old.length() < 1) {
					AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
					return;
				}
				if (pwd_old.equals(pwd_new)) {
					AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
					return;
				}
			}

			if (!pwd_comfirm.equals(pwd_new)) {
				AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
				return;
			}

			if (setOrChange == true) {
				// 创建密码
				ret = CLib.ClYTRFDoorLockCreatePwd(handle, Integer.valueOf(confirm.getText().toString()));
			} else {
				// 修改密码
				ret = CLib.ClYTRFDoorLockModfiyPwd(handle, Integer.parseInt(edit_old.getText().toString()), Integer.parseInt(confirm.getText()
						.toString()));
			}
			// A non-OK return fails at once with no popup; only RS_OK starts the wait.
			if (ret != CLib.RS_OK) {
				AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
			} else {
				showLoadingPop();
				// Message 0 is not cancelled when a callback arrives; the handler ignores it then
				// because the popup has already been dismissed.
				TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
			}
		} else {
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.page_ytlock_change_pwd);
		AppStyleManager.setBtnClickSelectorStyle(YtSetPasswordActivity.this, BtnOk);
		AppStyleManager.setEditTextStyle(YtSetPasswordActivity.this, edit_new, edit_old, confirm);
		if (setOrChange) {
			setTitle(getString(R.string.ytlock_set_password));
		} else {
			setTitle(getString(R.string.ytlock_mod_password));
		}
		setButtonEnableListener();
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so no toast is raised after the screen is gone.
		dismissLoadingPop();
		TimeOutHandler.removeMessages(0);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_changepwd_ok:
				ChangePwdClick(v);
				break;
		}
	}

	@Override
	protected void initSubView() {
		view_bg = findViewById(R.id.lin_ytlock_change_pwd);
		edit_old = (EditText) findViewById(R.id.edit_changepwd_input1);
		edit_new = (EditText) findViewById(R.id.edit_changepwd_input2);
		confirm = (EditText) findViewById(R.id.edit_changepwd_input3);
		BtnOk = (Button) findViewById(R.id.btn_changepwd_ok);
		// The old-password field is hidden in create mode, matching the listener logic that
		// ignores tag id1 there.
		if (setOrChange) {
			edit_old.setVisibility(View.GONE);
		} else {
			edit_old.setVisibility(View.VISIBLE);
		}
		setSubViewOnClickListener(BtnOk);
	}
}
