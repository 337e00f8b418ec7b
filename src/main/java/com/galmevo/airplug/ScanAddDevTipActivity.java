/*
 * Runs a QR-code join with a scanned share code as soon as the screen opens, then reports the
 * outcome. initData reads the handle and share code from the launching intent and calls qrLogin,
 * which picks the phone-user or device-user request by the inherited isPhoneUser flag. A return of
 * 0 leaves the screen waiting, and the final result arrives in CallbackHandler as a login-online
 * or login-error event.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class ScanAddDevTipActivity extends BaseActivity {
	
	private int mHandle;
	private String mShareCode;
	
	private TextView mTvTitle;
	private TextView mTvTip;
	private Button mBtnBack;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_add_dev_tip);
		initView();
		initData();
	}
	
	private void initData() {
		// Falls back to 0 when the extra is absent; the handle is only used on the phone-user
		// path.
		mHandle = getIntent().getIntExtra("handle", 0);
		mShareCode = getIntent().getStringExtra("ShareCode");

		mTvTitle.setText(R.string.scan_invite_logining);
		qrLogin();
	}
	
	private void initView() {
		setTitle(R.string.scan_invite_title_scan_add);
		mTvTitle = (TextView)findViewById(R.id.tv_scan_invite_result_title);
		mTvTip = (TextView)findViewById(R.id.tv_scan_invite_result_tip);
		mBtnBack = (Button)findViewById(R.id.btn_scan_invite_result_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both stay hidden while the request is pending; loginSuccess reveals the tip and the back
		// button, loginFailed reveals only the tip.
		mTvTip.setVisibility(View.INVISIBLE);
		mBtnBack.setVisibility(View.INVISIBLE);
	}
	
	private void loginSuccess() {
		// Reloads device info after the join; account data is saved only for non-phone users.
		UserManager.getAllDevInfo(isPhoneUser);
		if(!isPhoneUser){
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		mTvTitle.setText(R.string.scan_invite_scan_success);
		mTvTip.setText(R.string.scan_invite_scan_success_tip);
		mTvTip.setVisibility(View.VISIBLE);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	private void loginFailed() {
		mTvTitle.setText(R.string.scan_invite_scan_failed);
		mTvTip.setText(R.string.scan_invite_scan_failed_tip);
		mTvTip.setVisibility(View.VISIBLE);
	}
	
	private void qrLogin() {
		int ret;
		if(isPhoneUser){
			Log.Activity.d("phone user login.");
			ret = UserManager.sharedUserManager().phoneUserAddDevByQr(mHandle, "", mShareCode);
		}else{
			Log.Activity.d("dev login.");
			ret = UserManager.sharedUserManager().addUserByQr("", mShareCode);
		}
		Log.Activity.d("ret = " + ret);
		// 0 means accepted and pending, so nothing changes until CallbackHandler gets an event; 1
		// shows an already-exists toast and closes the screen; any other code shows failure at
		// once.
		switch (ret) {
		case 0:
			break;
		case 1:
			AlertToast.showAlert(this, getString(R.string.scan_invite_already_exist));
			finish();
			break;
		default:
			loginFailed();
			break;
		}
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		Log.Activity.d("receive event:"+what);
		switch (what) {
		case CLib.UE_LOGIN_ONLINE:
			loginSuccess();
			break;
		case CLib.UE_LOGIN_ERROR:
			loginFailed();
			break;
		default:
			break;
		}
	}
	
}
