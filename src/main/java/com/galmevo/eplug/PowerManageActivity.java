/*
 * Shows the peak and valley electricity time windows of one plug device, looked up by the "handle"
 * extra, and opens an editor for either window while the device is online. refreshUI runs on start
 * and on user login, logout and info events, and it re-reads the device each time, closing the
 * screen if the device is gone. Each window is stored as a start minute plus a length in minutes;
 * it is converted to "HH:MM - HH:MM", with a fixed fallback text when no data is present.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.PeakTime;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

/**
 * 功率管理
 */
public class PowerManageActivity extends BaseActivity {

	private RelativeLayout mRlValley = null;
	private RelativeLayout mRlPeak = null;

	private TextView mTxtValley = null;
	private TextView mTxtPeak = null;

	private DevInfo devInfo = null;
	/**
	 * Handle from the extras, left at 0 when there are no extras.
	 */
	private int mHandle = 0;
	private String mTitle = null;

	/**
	 * 格式化时间显示格式
	 * @param hour
	 * @param minute
	 */
	private StringBuffer formatTime(int hour, int minute) {
		// Pads hour and minute to two digits: 8 and 5 give "08:05", while 18 and 30 stay "18:30".
		StringBuffer sbf = new StringBuffer();
		sbf.append(hour < 10 ? new StringBuffer("0").append(hour) : hour).append(":");
		sbf.append(minute < 10 ? new StringBuffer("0").append(minute) : minute);
		return sbf;
	}

	/**
	 * 获取传参数据
	 */
	private void getExtrasData() {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			mHandle = extras.getInt("handle");
			mTitle = extras.getString("title");
		}
	}

	/**
	 * 获取设备信息，设备不存在时关闭界面
	 */
	private boolean initDevInfo() {
		// Returns false after finishing the activity when the handle resolves to no device, so
		// callers skip the view updates.
		boolean isOnline = true;
		devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (null == devInfo) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			isOnline = false;
		}
		return isOnline;
	}

	/**
	 * 获取电力峰谷值
	 * @param eplug
	 * @param isPeak //是否峰值查询
	 * @return
	 */
	private String getPeakValleyInfo(EPlug eplug, boolean isPeak) {
		String str = null;
		if(null != eplug && null != eplug.elec_info 
				&& null != eplug.elec_info.getElecStatInfo()){
			PeakTime peak_time = eplug.elec_info.getElecStatInfo().peak_time;
			PeakTime valley_time = eplug.elec_info.getElecStatInfo().valley_time;
			if(null != peak_time && null != valley_time){
				// last_minute is added to the start as a length; begin 510 and length 600 give
				// 1110, so the result is "08:30 - 18:30".
				int tempBeginTime = isPeak ? peak_time.begin_minute : valley_time.begin_minute;
				int tempEndTime = isPeak ? peak_time.last_minute : valley_time.last_minute;
				int beginTime = tempBeginTime/60;
				int endTime = (tempBeginTime+tempEndTime)/60;
				int timeMin = tempBeginTime%60;
				int endTimeMin = (tempBeginTime+tempEndTime)%60;
				// Only one day is subtracted: begin 1380 and length 480 give 1860, whose hour 31
				// becomes 7, so the result is "23:00 - 07:00".
				beginTime = beginTime >= 24 ? beginTime-24 : beginTime;
				endTime = endTime >=24 ? endTime-24 : endTime;
				str = new StringBuffer().append(formatTime(beginTime, timeMin))
						.append(" - ").append(formatTime(endTime, endTimeMin)).toString();
			}
		}
		return str;
	}
	
	/**
	 * 刷新峰谷时段显示
	 */
	private void refreshUI() {
		if (initDevInfo()) {
			//获取峰值
			String peakTime = getPeakValleyInfo(devInfo.eplug, true);
			// A null or empty result means the stats or times were missing, so fixed default text
			// is shown instead.
			peakTime = TextUtils.isEmpty(peakTime) ? "08:30 - 18:30" : peakTime;
			mTxtPeak.setText(peakTime);
			//获取谷值
			String valleyTime = getPeakValleyInfo(devInfo.eplug, false);
			valleyTime = TextUtils.isEmpty(valleyTime) ? "08:30 - 18:30" : valleyTime;
			mTxtValley.setText(valleyTime);
		}
	}

	/**
	 * 消息回调
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		// These user events refresh the times from the device and then pass the event to
		// checkStatus with the device just read.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			refreshUI();
			checkStatus(event, obj_handle, devInfo);
			break;
		default:
		}
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View paramView) {
		super.baseViewOnClickListerCallBack(paramView);
		switch (paramView.getId()) {
		case R.id.rel_elec_valley_setting:
			// devInfo is whatever the last refreshUI read; the editor opens only while that device
			// reports online, and its last argument is 2 for the valley row and 1 for the peak
			// row.
			if (null != devInfo && devInfo.is_online) {
				new ElecSetUtils(this, mHandle, devInfo.sub_type, 2).show();
			}else{
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			}
			break;
		case R.id.rel_elec_peak_setting:
			if (null != devInfo && devInfo.is_online) {
				new ElecSetUtils(this, mHandle, devInfo.sub_type, 1).show();
			}else{				
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			}
		default:
		}
	}

	/**
	 * 初始化子控件
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		mRlValley = (RelativeLayout) subFindViewById(R.id.rel_elec_valley_setting);
		mRlPeak = (RelativeLayout) subFindViewById(R.id.rel_elec_peak_setting);
		mTxtPeak = (TextView) subFindViewById(R.id.txtv_peak_time);
		mTxtValley = (TextView) subFindViewById(R.id.txtv_valley_time);

		//添加事件
		setSubViewOnClickListener(mRlPeak);
		setSubViewOnClickListener(mRlValley);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read first so that the title and handle are available to the code that
		// follows.
		super.onCreate(savedInstanceState);
		//获取参数
		getExtrasData();
		setContentView(R.layout.activity_power_manage);
		setTitle(mTitle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The device is re-read and both windows are redrawn each time the screen becomes visible.
		refreshUI();
	}

}
