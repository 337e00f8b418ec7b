/*
 * Form where the user names this phone and describes it, then sends a bind request for this device
 * through CLib.ClUserBindPhone. The extras give the session handle, login_type, is_login and
 * is_phone; login_type also picks the title and button text. The outcome comes back through
 * CallbackHandler: for LT_UNBIND a wait dialog closes the page through finishPage, otherwise the
 * tab page opens, the session relogs in and this page finishes. Leaving by the back button, the
 * back key or finishPage logs the session out unless is_login is set, and finishPage also relogs
 * in when is_phone is set.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class BindPhoneApplytActivity extends BaseActivity {
	@SuppressLint("SimpleDateFormat")
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	EditText phone_name, phone_dec;
	Button button_apply;
	int handle;
	BindPhoneItem bind_info;
	private Bundle Extras;
	/**
	 * When false, every exit path logs the session out before closing.
	 */
	boolean is_login = false;
	int login_type;
	boolean is_phone;
	String bind_txt;
	@Override
	public void CallbackHandler(int event, int obj_handle,
			int source_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, source_handle));
		super.CallbackHandler(event, obj_handle, source_handle);
		Log.Annotation.e("收到事件, event = " +event);
		UserInfo user_info;
		switch (event) {
		// A login error caused by a full bind list shows a prompt whose OK closes the page through
		// finishPage; any other login error only logs out, and only when is_login is false.
		case CLib.UE_LOGIN_ERROR:
			user_info = CLib.UserLookup(obj_handle);
			if (user_info != null && user_info.last_err == CLib.ULGE_FULL_BIND) {
				CustomDialog cd = new CustomDialog(this);
				cd.setTitle(getString(R.string.common_prompt))
				.setMessage(getString(R.string.bind_full)).setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					
					@Override
					public void onClick(CustomDialogInterface dialog, int whichBtn,
							CharSequence btnString) {
						dialog.dismiss();
						finishPage();
					}
				}).show();
			} else {
				if(!is_login) {
					CLib.ClUserLogout(handle);
				}
			}
			break;
		case CLib.UE_BIND_PHONE_REQUEST_OK:
		case CLib.UE_BIND_PHONE_OK:
			// For LT_UNBIND the request has only been sent, so the user sees the wait message and
			// the page closes through finishPage.
			if (login_type == DevInfo.LT_UNBIND) {
				Log.BindPhone.i("申请绑定： login_type = LT_UNBIND");

				CustomDialog cd = new CustomDialog(this);
				cd.setTitle(getString(R.string.bind_send))
				.setCancelable(true)
				.setMessage(
						getString(R.string.bind_wait_respons))
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					
					@Override
					public void onClick(CustomDialogInterface dialog, int whichBtn,
							CharSequence btnString) {
						dialog.dismiss();
						finishPage();
					}
				}).show();
			} else {
				AlertToast.showAlert(
						BindPhoneApplytActivity.this,
						getString(R.string.bind_succe));
				Intent intent = new Intent(
						BindPhoneApplytActivity.this,
						BindPhoneTabActivity.class);
				intent.putExtra("handle", handle);
				startActivity(intent);
				// The relogin comes after the tab activity starts and before this page finishes.
				// The page then finishes without logging out, since the tab screen uses the session.
				int ret_re = CLib.ClUserRelogin(handle);
				Log.BindPhone.i("绑定本机： login_type = LT_NORMAL  重新登陆ret= " + ret_re);
				finish();
			}
			break;
		}
	}

	/**
	 * Sends nothing unless the user is found and the name is non-blank; a blank name only shows a
	 * toast.
	 */
	public void OnClickApply(View view) {
		String str_name = phone_name.getText().toString();
		String str_desp = phone_dec.getText().toString();
		UserInfo userInfo = CLib.UserLookup(handle);
		if (userInfo != null) {
			
			// The device's UUID becomes bind_uuid, the key that later accept and deny operations
			// use.
			String mac_str = DevInfo.getUUID(getApplicationContext());
			if (str_name == null || str_name.trim().equals("")) {
				AlertToast.showAlert(
						BindPhoneApplytActivity.this,
						getString(R.string.common_null_name));
			} else {
				bind_info = new BindPhoneItem();
				bind_info.bind_name = str_name;
				bind_info.bind_message = str_desp;
				bind_info.bind_uuid = mac_str;
				if (userInfo != null) {
					// Only phone users send their username as phone_number; others send "", which
					// makes the details page hide the number row.
					if (userInfo.is_phone_user == true) {
						bind_info.phone_number = userInfo.username;
					} else {
						bind_info.phone_number = "";
					}
				} else {
					bind_info.phone_number = "";
				}
				// Drops the milliseconds and keeps whole seconds: 1700000000123 ms becomes
				// 1700000000 s, then goes back to ms for formatting in the default time zone.
				long timestamp_1 = System.currentTimeMillis();
				long timestamp_2 = timestamp_1/1000;
				timestamp_1 = timestamp_2 * 1000;
				int timestamp = (int) (timestamp_1 / 1000);
				bind_info.timestamp = sdf.format(new Date(
						timestamp * 1000l));
				bind_info.phone_model = Build.MODEL;
				// The return value is only logged; success or failure reaches the user through the
				// later callback events.
				int ret = CLib.ClUserBindPhone(handle,
						bind_info);
				Log.BindPhone.i("类型：" + bind_txt + ",结果：" + ret + ",handle:" + handle +  "," + phone_name.getText().toString());
			}
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null)
			return;
		int viewId = v.getId();
		if (R.id.button_apply == viewId) {
			OnClickApply(v);
		}
	}
	
	/**
	 * Order: logout unless is_login, then relogin when is_phone, then finish.
	 */
	public void finishPage() {
		if(!is_login) {
			CLib.ClUserLogout(handle);
		}
		if (is_phone) {
			CLib.ClUserRelogin(handle);
		}
		finish();
	}

	@Override
	protected void initSubView() {
		phone_name = (EditText) findViewById(R.id.editText_ph_name);
		phone_dec = (EditText) findViewById(R.id.editText_bind_dec);
		button_apply = (Button) findViewById(R.id.button_apply);

		// Clicks on the apply button go through the base class to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(findViewById(R.id.button_apply));
	}
	@Override
	protected void onBackBtnClick() {
		if(!is_login) {
			CLib.ClUserLogout(handle);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_apply);
		setTitleVisibility(true);
		
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			login_type = Extras.getInt("login_type", 0);
			is_login = Extras.getBoolean("is_login", false);
			is_phone = Extras.getBoolean("is_phone", false);
		}
		// LT_NORMAL labels the page as binding this phone; any other login type labels it as a
		// bind request.
		bind_txt = (login_type == DevInfo.LT_NORMAL) ? getString(R.string.bind_my_phone) : getString(R.string.bind_phone_apply);
		setTitle(bind_txt);
		String btn_txt = (login_type == DevInfo.LT_NORMAL) ? getString(R.string.bind_my_phone) : getString(R.string.bind_apply) ;
		button_apply.setText(btn_txt);
		// Caps the name length at the library's configured max_bind_name_len.
		phone_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_bind_name_len));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event logs out (repeat count 0), and the key is still passed to
		// the base class for normal handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (!is_login) {
				CLib.ClUserLogout(handle);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
