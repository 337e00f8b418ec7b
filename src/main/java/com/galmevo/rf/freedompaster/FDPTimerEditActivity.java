/*
 * Timer editor for an RFWuKongDev device, built on the common timer editor. It resolves the device
 * type from the slave handle, fills the work-mode choice lists and fills in a timer's current
 * temperature from live device status when the timer holds zero. It also hides the timer-mode row
 * and shows a toast when a new timer clashes with an existing one.
 */
package com.galmevo.rf.freedompaster;

import android.view.View;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerEditActivity;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;

public class FDPTimerEditActivity extends CommTimerEditActivity {

	/**
	 * Resolved in getExtraData from the slave's dev_type and ext_type. It stays null when the
	 * handle does not map to a Slave, and then initModeValues leaves out the auto mode option.
	 */
	private RFWuKongDev rfWuKongDev;

	@Override
	protected void CallbackHandler(int cmd_type, int obj_handle, int para) {
		// The base class handles every event first; this override only adds the conflict toast.
		super.CallbackHandler(cmd_type, obj_handle, para);
		switch (cmd_type) {
		// timer clashes with an existing one
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:

			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.v3_timer_exist_clash));
			break;
		default:
			break;
		}
	}

	@Override
	protected CommTimer findCommTimer(int devHandle, int timerId) {
		CommTimer commTimer = super.findCommTimer(devHandle, timerId);

		if(commTimer instanceof CommTimerExtRfwk){
			CommTimerExtRfwk et = (CommTimerExtRfwk)commTimer;
			// A zero temperature is treated as unset and replaced from the device's cached status;
			// if there is no status for devHandle, the timer keeps zero.
			if (et.getCurTempVal() == 0) {
				RfWukongStat rfWukongStat = RFWuKongDev.getRfWukongStat(devHandle);
				if (rfWukongStat != null) {
					et.setCurTempVal(rfWukongStat.temp);
				}
			}
		}

		return commTimer;
	}

	@Override
	protected boolean getDefaultTimerType(int timerType) {
		return false;
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback()
						.getDevTypeClass(slave.dev_type, slave.ext_type);
			}
		}
	}

	@Override
	protected void initModeValues(ArrayList<String> mWorkModeStrings,
			ArrayList<Byte> mWorkModeVals) {
		// Labels and values are parallel lists matched by index, so auto's value 0 must be added
		// at the same point as its label.
		if (rfWuKongDev != null && rfWuKongDev.isSupportAutoMode()) {
			mWorkModeStrings.add(getString(R.string.eq_air_btn_auto));
			mWorkModeVals.add((byte) 0);
		}
		mWorkModeStrings.add(getString(R.string.eq_air_btn_cold));
		mWorkModeStrings.add(getString(R.string.eq_air_btn_hot));
		mWorkModeStrings.add(getString(R.string.eq_air_btn_wind));
		mWorkModeStrings.add(getString(R.string.eq_air_btn_hum));

		// The order must follow the labels above: cold 1, hot 4, wind 3, hum 2.
		mWorkModeVals.add((byte) 1);
		mWorkModeVals.add((byte) 4);
		mWorkModeVals.add((byte) 3);
		mWorkModeVals.add((byte) 2);
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		// Runs after super.initSubView so the inherited row already exists when it is hidden.
		viewGroupTimerMode.setVisibility(View.GONE);
	}
}
