/*
 * Shows a temporary lock password with a usage tip and lets the user send both by SMS. Values
 * start from the intent extras, and refreshUI renders the password with a trailing # and the tip
 * as HTML. Each resume asks the lock for its latest PIN. The SAE_HTLLOCK_PIN_REPLY event then
 * reads last_pin from the device's HtlLockInfo. It either replaces the shown values or closes the
 * screen when that PIN is empty or has a zero count or time.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.RFDevStatu;

/**
 * 设置临时密码结果，发送界面
 */
public class HutlonTempPwdReusltActivity extends BaseActivity {

	private TextView mTxtPwdTip = null;
	private TextView mTxtPassword = null;
	private Button mBtnSendPwd = null;

	// 当前选择的信息
	private String mGeneratePwd = null;
	private int mSelectCount = 0;
	private int mSelectTimeMinute = 0;
	private int handle = 0;

	/**
	 * 描述发送的短信（即发送此【临时密码】去开门），若为空则本地生成，若不为空，直接显示
	 */
	private String mDescPin = null;

	/**
	 * 检查离线状态
	 * @param msg_id
	 * @param arg1
	 */
	private void checkOffilneStatus(int msg_id, int arg1) {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// Only events for this screen's handle reach checkStatus; onResume passes handle itself as
		// arg1.
		if (obj != null && arg1 == handle) {
			checkStatus(msg_id, arg1, obj);
		}
	}

	/**
	 * 获取临时密码信息
	 * @return
	 */
	private HtlSetPinParam getHtlSetPinParam(){
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// Returns null unless the handle resolves to a Slave whose RF device is a Hutlon lock with
		// private data.
		if(obj != null && obj instanceof Slave){
			Slave slave = (Slave)obj;
			if(slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK){
				HtlLockInfo rfHtl = (HtlLockInfo)slave.rfdev.dev_priv_data;
				return rfHtl.last_pin;
			}
		}
		return null;
	}

	private void getIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			handle = bundle.getInt("handle");
			mSelectCount = bundle.getInt("select_count");
			mSelectTimeMinute = bundle.getInt("select_total_minute");
			// The six-digit password becomes eight characters, e.g. "000042" shows as "10000042".
			mGeneratePwd = "10" + bundle.getString("temp_pwd");// 显示的密码以10开头
			// An absent desc_pin leaves mDescPin null, so refreshUI builds the tip locally.
			mDescPin = bundle.getString("desc_pin");
		}
	}

	/**
	 * 根据Pin信息，获取最新的，并刷新UI
	 */
	private void getNewestPinAndRefresh(){
		HtlSetPinParam htlSetPinParam = getHtlSetPinParam();
		// A PIN is accepted only with a non-empty password and a non-zero count and time; anything
		// else closes the screen.
		if(htlSetPinParam != null && !TextUtils.isEmpty(htlSetPinParam.pwd) && htlSetPinParam.cnt != 0 && htlSetPinParam.time != 0){
			// 重新赋值
			mSelectCount = 0x00FF & htlSetPinParam.cnt;
			mSelectTimeMinute = 0xFFFF & htlSetPinParam.time;
			mGeneratePwd = "10" + htlSetPinParam.pwd;
			// Cleared so refreshUI describes the reported PIN instead of a passed-in description.
			mDescPin = null;

			// 刷新UI
			refreshUI();
		}else{
			Log.Activity.e("last pin is not valid. ");
			AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
			finish();// 当前临时密码无效，直接退出
		}
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI(){
		mTxtPassword.setText(mGeneratePwd + "#");
		// HtlHelper builds the tip from minutes, count and password when no description was passed
		// in.
		String tipInfo = TextUtils.isEmpty(mDescPin)?
				HtlHelper.generateTempPwdDesc(this, mSelectTimeMinute, mSelectCount, mGeneratePwd)
				: new String(mDescPin);
		mTxtPwdTip.setText(Html.fromHtml(tipInfo));
	}

	// 处理消息
	protected void CallbackHandler(int msg_id, int arg1, int arg2) {
		super.CallbackHandler(msg_id, arg1, arg2);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msg_id, arg1, arg2));
		super.CallbackHandler(msg_id, arg1, arg2);
		switch (msg_id) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			checkOffilneStatus(msg_id, arg1);
			break;
		case CLib.SAE_HTLLOCK_PIN_REPLY:
			getNewestPinAndRefresh();//获取最新的密码，如果无效则退出
			break;
		default:
			break;
		}
	}

	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// The SMS body is the reminder text, two spaces, then the tip as displayed, so it carries
		// the password.
		StringBuilder smsTip = new StringBuilder(getString(R.string.htl_reminder));
		smsTip.append("  ");
		smsTip.append(mTxtPwdTip.getText().toString().trim());
		// 短信内容含临时密码，不写入日志
		Log.Activity.i("send temp pwd sms");
		// smsto: with no number leaves the recipient to be chosen in the messaging app.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsTip.toString());
		startActivity(intent);
	}

	protected void initSubView() {
		super.initSubView();
		mTxtPwdTip = (TextView) subFindViewById(R.id.txt_temp_pwd_tips);
		mTxtPassword = (TextView) subFindViewById(R.id.txt_temp_pwd_pasword);
		mBtnSendPwd = (Button) subFindViewById(R.id.btn_htl_temp_pwd_send);
		setSubViewOnClickListener(mBtnSendPwd);
		//LinearGradient的参数有：（前两个(x0,y0)是起点，后两个(x1,y1)是终点，整个渐变以起点为原点进行计算）代表的是两个点连成的直线，通过两个点，画出垂直或水平的直线，就是渐变的方向.当y0==y1时就是水平渐变，x0==x1时就是垂直渐变
		mTxtPassword.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the width and height are read after the TextView has been laid out
				// rather than during initSubView.
				int startX = mTxtPassword.getWidth() / 2;
				int startColor = getResources().getColor(R.color.temp_pwd_start_color);
				int endColor = getResources().getColor(R.color.temp_pwd_end_color);
				LinearGradient mLinearGradient = new LinearGradient(startX, 0, startX, mTxtPassword.getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
				mTxtPassword.getPaint().setShader(mLinearGradient);		//在该文字上设置渐变色
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentExtras();
		setContentView(R.layout.activity_htl_temp_pwd_send);
		setTitleVisibility(true);
		setTitle(getString(R.string.htl_temp_pwd));

		// The first render uses only the intent values; the lock's reply may replace them later.
		refreshUI();		// 根据选择，设置显示内容
	}

	protected void onResume() {
		super.onResume();
		checkOffilneStatus(0, handle);
		// The reply is handled in CallbackHandler, which may refresh this screen or close it.
		CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);// 查询最新的密码，结果通过1240回调
	}
}
