/*
 * Screen for the signal study step of an RF device. It reads the device handle from the launching
 * intent and looks up the device info and its pairing status on each resume. It then reacts to
 * callback events. When pairing status is found, the confirm button starts out disabled. Login and
 * info events later re-enable it, register its click handler and show the finished image.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

/**
 * 功能描述：学习信号。
 */
public class FDPasterStudyActivity extends BaseActivity {

	private ImageView mIvFdpAircondition = null;
	private Button mBtnSureSignal = null;

	/**
	 * Slave handle from the intent extras; it is 0 when no extras were passed, and initDevInfo
	 * then looks it up like any other handle.
	 */
	private int handle = 0;
	private int mDevType = 0;

	private long mDevSn = 0;

	private DevInfo devInfo = null;
	/**
	 * Pairing status taken from the device's private RF data. Once set it is never cleared, so a
	 * later failed lookup keeps the old value.
	 */
	private RfWukongPair rfWukongPair = null;

	/************************************************************/
	// 以下是回调方法。
	@Override
	protected void CallbackHandler(int cmd_type, int obj_handle, int para) {
		super.CallbackHandler(cmd_type, obj_handle, para);

		switch (cmd_type) {

		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR: {
			refreshUI();
			// Any login-state or device-info change ends the study step: the confirm button
			// becomes clickable and the finished image is shown.
			gotoMakeSureSignal();

			// devInfo may still be null here if initDevInfo has not found the object.
			checkStatus(cmd_type, obj_handle, devInfo);
		}
			break;

		// 学习信号失败。
		case CLib.SAE_COMMON_CTRL_FAILED: {
			// A failed control command is reported to the user and the screen is redrawn.
			AlertToast.showAlert(this, getString(R.string.common_fail));

			refreshUI();
		}
			break;

		case CLib.UE_ENV_MON_MODIFY:
			refreshUI();
			break;

		}
	}

	/************************************************************/
	// 以下是实例方法。

	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle");
			mDevType = extras.getInt("devType", 0);

			mDevSn = extras.getLong("sn");
		}
	}

	private void gotoMakeSureSignal() {
		mBtnSureSignal.setEnabled(true);
		setSubViewOnClickListener(mBtnSureSignal);
		mIvFdpAircondition.setImageResource(R.drawable.ic_fdp_study_finish);
	}

	// 初始化用到的成员。
	private boolean initDevInfo() {
		// Needs handle from getExtraData; devInfo is set only when the object exists and carries
		// dev_info.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slaveDev = (Slave) obj;
				if (slaveDev != null && slaveDev.rfdev != null
						&& slaveDev.rfdev.dev_priv_data != null) {
					// The cast assumes a slave's private data is RfWukongInfo; any other type
					// throws ClassCastException.
					RfWukongInfo info = (RfWukongInfo) slaveDev.rfdev.dev_priv_data;
					if (info != null && info.match_stat != null) {
						rfWukongPair = info.match_stat;
					}
				}
			}
		}

		// Returns true whenever pairing status is available, including status kept from an earlier
		// call.
		return rfWukongPair != null;
	}

	// 绘制或刷新界面。
	private void refreshUI() {

	}

	/************************************************************/
	// 以下是回调方法。
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);

		switch (view.getId()) {

		// 完成学习信号。
		case R.id.fdp_btn_sure_signal:

			break;

		}
	}

	/************************************************************/
	// 以下是生命周期中的回调方法。
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接受外部参数。
		getExtraData();

		// 设置布局文件
		setContentView(R.layout.activity_fdp_study);

		setTitleVisibility(true);
		setTitle(getString(R.string.study_signal));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The confirm button starts disabled only when pairing status is available, and it stays
		// so until a login or info event enables it.
		if (initDevInfo()) {
			mBtnSureSignal.setEnabled(false);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		// Both views are used by the callback and resume code, so this lookup must run before
		// them.
		mIvFdpAircondition = (ImageView) subFindViewById(R.id.fdp_iv_aircondition);
		mBtnSureSignal = (Button) subFindViewById(R.id.fdp_btn_sure_signal);
	}
}
