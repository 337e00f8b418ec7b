/*
 * Switches LAN user management on or off from a single checkbox. On resume and on each
 * UE_INFO_MODIFY, it looks the device up again and sets the checkbox from lum_info.enable. A click
 * sends the opposite of the device's reported state through ClLanuserCtrl, and the checkbox then
 * follows the state the device reports back.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

/**
 * 智能安防
 */
@Deprecated
public class IntelligentSafetyActivity extends BaseActivity {

	private int mHandle;
	private DevInfo mDev;

	private final static byte ACT_DISABLE = 0;
	private final static byte ACT_ENABLE = 1;

	/**
	 * Holds the value most recently sent to the device.
	 */
	private byte mCurAction = ACT_ENABLE;

	private CheckBox mCbEnable;

	private void getExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mHandle = bundle.getInt("handle", 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtras();
		setContentView(R.layout.activity_intelligent_safety_setting);

	}

	/**
	 * Each guard mirrors refreshUI, so nothing is sent unless the device reports LAN-user support
	 * and its current state.
	 */
	private void handleSwitch() {
		if (mDev == null) {
			return;
		}

		if (mDev.com_udp_info == null) {
			return;
		}

		if (!mDev.com_udp_info.support_lanusers_manage) {
			return;
		}

		if (mDev.com_udp_info.lum_info == null) {
			return;
		}

		// The value is inverted from the device's reported state, not from the checkbox; for
		// example, enable true sends ACT_DISABLE (0).
		mCurAction = mDev.com_udp_info.lum_info.enable ? ACT_DISABLE : ACT_ENABLE;

		// action 1: switch LAN user management on/off
		int ret = CLib.ClLanuserCtrl(mHandle, (byte) 1, mCurAction);
		Log.Activity.d("ClLanuserCtrl ret:" + ret);
	}

	private void refreshData() {
		// Looks the device up again by handle, and isPhoneUser is passed so the lookup matches the
		// login type.
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
	}

	/**
	 * If any level of the device info is missing, the checkbox is left as it is.
	 */
	private void refreshUI() {
		if (mDev == null) {
			return;
		}

		if (mDev.com_udp_info == null) {
			return;
		}

		if (!mDev.com_udp_info.support_lanusers_manage) {
			return;
		}

		if (mDev.com_udp_info.lum_info == null) {
			return;
		}

		boolean isEnable = mDev.com_udp_info.lum_info.enable;

		mCbEnable.setChecked(isEnable);
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.linage_intelligent_safety));

		mCbEnable = (CheckBox) findViewById(R.id.cb_intelligent_safety_enable);

		setSubViewOnClickListener(mCbEnable);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch (v.getId()) {
		case R.id.cb_intelligent_safety_enable: {
			handleSwitch();
		}
			break;
		}
	}

	@Override
	protected void CallbackHandler(int msg, int objHandle, int errNo) {
		super.CallbackHandler(msg, objHandle, errNo);

		switch (msg) {
		case CLib.UE_INFO_MODIFY: {
			refreshData();
			refreshUI();
		}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
		refreshUI();
	}
}
