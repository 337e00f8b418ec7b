/*
 * Lock control page with three buttons: one sends control code 0x66, one opens the temporary
 * password generator, and one shows the last temporary password while it is still valid. refreshUI
 * checks status and enables the open button only when the device reports a LAN connection. It also
 * shows the battery level and calls refreshTempLock, which reads last_pin from the slave's
 * HtlLockInfo. queryPwdTime records when the pin was last requested or answered and is the base
 * for counting down the remaining minutes. Two Handler runnables re-enable the open button and
 * close the page after fixed delays, and onPause removes both.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.RFDevStatu;

public class HutlonSmartControlActivity extends BaseActivity
{
	/**
	 * 2 seconds before the open button is enabled again, and 15 minutes before the page closes
	 * itself.
	 */
	private static final int	DELAY_TIME_CONTROL	= 1000 * 2;
	private static final int	DELAY_TIME_PAGE		= 1000 * 60 * 15;

	private TextView			mTxtTips			= null;

	private Button				mBtnOpenLock		= null;
	private Button				mBtnTempPwd			= null;
	private Button				mBtnLookTempPwd		= null;

	private BatteryView			mBatteryView		= null;
	private TextView			mTxtBattery			= null;

	private int					handle				= 0;
	private Obj					obj					= null;

	private Handler				mHandler			= new Handler();
	/**
	 * Keeps the last lock info found; initDevInfo does not clear it when a later lookup fails.
	 */
	private HtlLockInfo			mHtlLockInfo		= null;
	/**
	 * Text built from the last pin; when it is empty, the look button treats the pin as expired.
	 */
	private String				mDescPin			= "";

	/**
	 * Time in milliseconds when the pin was last requested or received; the minutes elapsed since
	 * then are subtracted from the pin's time.
	 */
	private long				queryPwdTime		= 0;

	private Runnable			mRunControlTimer	= new Runnable()
													{

														@Override
														public void run()
														{
															// Restores the normal background and makes the
															// button usable again.
															mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
															mBtnOpenLock.setEnabled(true);
															Log.Activity.i("do control timer.");
														}
													};

	private Runnable			mRunPageTimer		= new Runnable()
													{

														@Override
														public void run()
														{
															Log.Activity.i("do page timer.");
															// Closes the page when the timer runs out.
															finish();
														}
													};

	private void getIntentExtras()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// No default is given, so a missing key yields 0.
			handle = extras.getInt("handle");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentExtras();
		setContentView(R.layout.activity_htl_smart_control);
		setTitleVisibility(false);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		mTxtTips = (TextView) subFindViewById(R.id.txt_htl_control_tip);
		mBtnOpenLock = (Button) subFindViewById(R.id.btn_htl_control_open_lock);
		mBtnTempPwd = (Button) subFindViewById(R.id.btn_htl_control_temp_pwd);
		mBtnLookTempPwd = (Button) subFindViewById(R.id.btn_htl_look_temp_pwd);
		// The look button and the battery views stay hidden until the data shows they apply.
		mBtnLookTempPwd.setVisibility(View.GONE);

		mBatteryView = (BatteryView) subFindViewById(R.id.imgv_lock_power);
		mTxtBattery = (TextView) subFindViewById(R.id.tv_lock_power);
		mBatteryView.setVisibility(View.GONE);
		mTxtBattery.setVisibility(View.GONE);

		// The open button is not registered here; refreshUI registers it only when the device is
		// on the LAN.
		setSubViewOnClickListener(mBtnTempPwd);
		setSubViewOnClickListener(mBtnLookTempPwd);
	}

	private void showPower(int power)
	{
		mBatteryView.setVisibility(View.VISIBLE);
		mTxtBattery.setVisibility(View.VISIBLE);
		mBatteryView.setPower(power);
		mTxtBattery.setText(power + "%");
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);

		switch (v.getId())
		{
		case R.id.btn_htl_control_temp_pwd:

			gotoGenerateTempPwdPage();
			break;

		case R.id.btn_htl_control_open_lock:

			// Each tap restarts the 15 minute page timer.
			registerPageTimer();
			int re = CLib.ClHtlSampleCtrl(handle, (byte) 0x66, 0);
			if (re != CLib.RS_OK)
			{
				AlertToast.showAlert(this, getString(R.string.htl_open_lock_fail) + re);
			}
			else
			{
				// Blocks further taps until the control timer re-enables the button 2 seconds
				// later.
				mBtnOpenLock.setEnabled(false);
				registerControlTimer();
			}
			break;

		case R.id.btn_htl_look_temp_pwd:

			Intent intent = new Intent(this, HutlonTempPwdReusltActivity.class);
			intent.putExtra("handle", handle);
			// Masking reads cnt as 0–255 and time as 0–65535.
			intent.putExtra("select_count", mHtlLockInfo.last_pin.cnt & 0xff);
			int total = mHtlLockInfo.last_pin.time & 0xffff;
			
			// Below 6060, the value is reduced by the whole minutes since queryPwdTime, e.g. time
			// 120 with 5 minutes 30 seconds elapsed gives 115. Values of 6060 or more are passed
			// on unchanged.
			if(total < 6060)
			{
				total = total - (int)(System.currentTimeMillis() - queryPwdTime) / 1000 / 60;
			}
			// An expired pin, or one with no description, hides the button and sends code 0x67
			// again, as onResume does.
			if (total <= 0 || TextUtils.isEmpty(mDescPin))
			{
				AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
				mBtnLookTempPwd.setVisibility(View.GONE);
				CLib.ClHtlSampleCtrl(handle, (byte) 0x67, 0);
			}
			else
			{
				intent.putExtra("select_total_minute", total);
				intent.putExtra("temp_pwd", mHtlLockInfo.last_pin.pwd);
				intent.putExtra("desc_pin", mDescPin);
				startActivity(intent);
			}
			break;
		}
	}

	private void registerControlTimer()
	{
		unRegisterControlTimer();
		// Removing first keeps at most one pending run of each timer.
		mHandler.postDelayed(mRunControlTimer, DELAY_TIME_CONTROL);
		Log.Activity.i("register control timer");
	}

	private void unRegisterControlTimer()
	{
		mHandler.removeCallbacks(mRunControlTimer);
	}

	private void registerPageTimer()
	{
		unRegisterPageTimer();
		mHandler.postDelayed(mRunPageTimer, DELAY_TIME_PAGE);
		Log.Activity.i("register page timer");
	}

	private void unRegisterPageTimer()
	{
		mHandler.removeCallbacks(mRunPageTimer);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerPageTimer();
		// Sets the base time and sends code 0x67, then refreshes with isSynTime true so the pin
		// description is rebuilt.
		queryPwdTime = System.currentTimeMillis();
		CLib.ClHtlSampleCtrl(handle, (byte) 0x67, 0);
		refreshUI(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unRegisterPageTimer();
		unRegisterControlTimer();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle1, int err_no)
	{
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle1,
				err_no));
		super.CallbackHandler(event, obj_handle1, err_no);
		switch (event)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null)
			{
				checkStatus(event, obj_handle1, obj);
			}
			break;
		// An info change refreshes without rebuilding the pin description.
		case CLib.UE_INFO_MODIFY:
			refreshUI(false);
			break;

		case CLib.SAE_HTLLOCK_UNLOCK_OK:
			AlertToast.showAlert(this, getString(R.string.htl_open_lock_succ));
			break;
		// A pin reply resets the base time and rebuilds the description and the look button.
		case CLib.SAE_HTLLOCK_PIN_REPLY:
			queryPwdTime = System.currentTimeMillis();
			refreshTempLock(true);
			break;
		}
	}

	/**
	 * Stores the slave's HtlLockInfo when the slave is a lock with private data. The result is
	 * true whenever mHtlLockInfo is set, including by an earlier call.
	 */
	private boolean initDevInfo()
	{
		boolean flag = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave)
		{
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
					&& slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK)
			{
				mHtlLockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
			}
		}
		if (mHtlLockInfo != null)
		{
			flag = true;
		}

		return flag;
	}

	private void refreshUI(boolean isSynTime)
	{
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null)
		{
			// Status is checked for both the device info and the slave.
			checkStatus(0, obj.dev_info.handle, obj.dev_info);
			checkStatus(0, handle, obj);
		}

		// Only a reported LAN connection enables opening; otherwise the tip shows, the button is
		// disabled and any pending control timer is dropped so it cannot re-enable the button.
		if (isRealLanDev())
		{

			// 局域网.可以设置
			mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
			mBtnOpenLock.setEnabled(true);
			setSubViewOnClickListener(mBtnOpenLock);
			mTxtTips.setVisibility(View.INVISIBLE);
		}
		else
		{
			mTxtTips.setVisibility(View.VISIBLE);
			mBtnOpenLock.setEnabled(false);
			mBtnOpenLock.setBackgroundResource(R.drawable.hutlon_temp_lock_unable);
			unRegisterControlTimer();
		}

		if (initDevInfo())
		{
			showPower(mHtlLockInfo.lock_stat.battery);
		}
		
		refreshTempLock(isSynTime);
	}

	/**
	 * A pin with an empty password, zero count or zero time hides the look button and clears
	 * mDescPin. A valid pin updates the description and shows the button only when isSynTime is
	 * true, so an info change leaves both as they were.
	 */
	private void refreshTempLock(boolean isSynTime)
	{
		HtlSetPinParam pinParam = null;
		if (initDevInfo())
		{
			pinParam = mHtlLockInfo.last_pin;
		}
		if (pinParam == null || TextUtils.isEmpty(pinParam.pwd) || pinParam.cnt == 0 || pinParam.time == 0)
		{
			mBtnLookTempPwd.setVisibility(View.GONE);
			mDescPin = "";
			Log.Activity.e("last pin is not valid. ");
		}
		else
		{
			if (isSynTime)
			{
				generateLastPinDesc(pinParam);
				mBtnLookTempPwd.setVisibility(View.VISIBLE);
			}
		}
	}

	@Deprecated
	private boolean isLanDev()
	{
		// Matches the device serial number against the serial numbers in CLib's probe list; with
		// no device info the serial stays 0.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		boolean v = false;

		long sn = 0;
		if (obj.dev_info != null)
		{
			sn = obj.dev_info.sn;
		}
		LanDevInfo[] infos = CLib.ClGetProbeList();
		if (infos != null && infos.length != 0)
		{
			for (int i = 0; i < infos.length; i++)
			{
				if (sn == infos[i].dev_sn)
				{
					v = true;
					break;
				}
			}
		}

		return v;
	}

	// 真实的局域网
	private boolean isRealLanDev()
	{
		// True only when the slave's UDP info reports is_lan_connect equal to 1; a missing slave,
		// device info or UDP info gives false.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		boolean v = false;
		if (obj != null && obj.dev_info != null)
		{
			CommUdpInfo udpInfo = obj.dev_info.com_udp_info;
			if (udpInfo != null)
			{
				if (udpInfo.is_lan_connect == 1)
				{
					v = true;
				}
			}
		}
		return v;
	}

	private void gotoGenerateTempPwdPage()
	{
		Intent intent = new Intent(this, HutlonTempPwdActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	private void generateLastPinDesc(HtlSetPinParam pin)
	{
		// Passes HtlHelper the time as 0–65535, the count as 0–255 and the password with "10" put
		// in front of it.
		mDescPin = HtlHelper.generateTempPwdDesc(this, pin.time & 0xffff, pin.cnt&0xff, "10" + pin.pwd);
	}
}
