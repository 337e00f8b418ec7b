/*
 * Edits the remote-control panel of the device whose handle arrives in the intent, showing its
 * serial number read-only and its panel name for editing. onCreate reads the handle and requires
 * both the device and its airPlug data; without them the activity finishes before any layout is
 * set. Pressing the match button opens the match page with the same extras and then saves a
 * non-empty name through the native library. checkDevStatus disables that button and runs a
 * countdown that polls the server connection.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class AirPlugRcEditActivity extends BaseActivity {
	private EditText editName;
	private EditText editSn;
	private Button btnMatch;
	private CountDownTimer cdTimer;
	/**
	 * Ten seconds in total, with the timer below ticking every 1000 ms.
	 */
	private final long COUNTDOWN_TIME = 10000;
	private boolean isConnectingServer;

	private DevInfo dev;
	private AirPlug airPlug;

	private int handle = 0;
	
	private void checkDevStatus() {
		if (!isConnectServer()) {
			btnMatch.setEnabled(false);
			isConnectingServer = true;

			// The timer is created and started only once, so repeated calls do not stack
			// countdowns.
			if (cdTimer == null) {
				cdTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {
					@Override
					public void onFinish() {
						setOriginalState();
						AlertToast.showAlertCenter(AirPlugRcEditActivity.this,
								getString(R.string.v3_edit_page_poor_connect));
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// Shows the whole seconds remaining; for example, 9400 ms left displays 9.
						btnMatch.setText(String.format(
								getString(R.string.edit_connect_server),
								String.valueOf(millisUntilFinished / 1000)));
						if (isConnectServer()) {
							setOriginalState();
							cdTimer.cancel();
						}
					}

					// Shared by timeout and successful connection: it re-enables the button and
					// restores the default label.
					public void setOriginalState() {
						isConnectingServer = false;
						btnMatch.setEnabled(true);
						setMatchBtnTxt();
					}
				};
				cdTimer.start();
			}
		}
	}

	private void getExtraData() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// A missing "handle" key yields 0.
			handle = extras.getInt("handle");
		}
	}

	private boolean isConnectServer() {
		SlaveStatInfo info = CLib.clLookupSlaveStatInfo(handle);
		// The device counts as online only when stats exist and onlinetime is nonzero.
		if (info != null && info.onlinetime != 0) {
			return true;
		}
		return false;
	}

	private boolean refreshData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			airPlug = dev.airPlug;
		}
		// On the first call from onCreate airPlug starts null, so a missing device returns false.
		return airPlug != null;
	}

	private void saveEditName() {
		String name = editName.getEditableText().toString();
		// An empty name is skipped, and the native call's return code is only logged.
		if (!TextUtils.isEmpty(name)) {
			int suc = CLib.ClRcChangeName(handle, name);

			Log.Activity.d("CLib.ClRcChangeName ret=" + suc);
		}
	}

	private void setMatchBtnTxt() {
		btnMatch.setText("开始匹配机顶盒遥控器编码");
	}

	private void showRcMatchPage() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			UIHelper.showRcMatchPage(this, extras);
		}
	}

	@Override
	protected void CallbackHandler(int cmd, int hd, int result) {

		super.CallbackHandler(cmd, hd, result);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_begin_match:
			// The match page is opened before the name is saved, and both use the same handle.
			showRcMatchPage();
			saveEditName();
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		editSn = (EditText) this.findViewById(R.id.edit_airplug_sn);
		editName = (EditText) this.findViewById(R.id.edit_rc_panel_name);
		btnMatch = (Button) this.findViewById(R.id.btn_begin_match);

		AppStyleManager.setBtnClickSelectorStyle(this, btnMatch);
		AppStyleManager.setEditTextStyle(this, editSn, editName);

		setSubViewOnClickListener(btnMatch);

		// dev and airPlug.priv_rc are dereferenced here, which relies on onCreate having returned
		// early when refreshData failed.
		editSn.setText(String.valueOf(dev.sn));
		editName.setText(airPlug.priv_rc.name);
		
		// SN 输入框不可编辑
		editSn.setInputType(InputType.TYPE_NULL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		if (!refreshData()) {
			Log.Activity.e("error param");
			finish();
			return;
		}

		this.setContentView(R.layout.activity_airplug_rc_edit_page);
		this.setTitle("匹配遥控器类型");
		setMatchBtnTxt();
	}
}
