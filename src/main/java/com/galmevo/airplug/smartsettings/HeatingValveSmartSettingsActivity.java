/*
 * Builds the smart-settings list for a heating valve slave and sends the changes made from it.
 * onProvideItems calls initDevInfo, which loads the valve stat and its type-6 timer for mHandle
 * into heatingValveStat and commTimerExtHv. It then builds items that either open the device time,
 * temperature curve or timer list screens, or change one of those shared fields and pass a command
 * type to cmdHandler.onHappened. doSendCmd reads the shared fields when that command runs and
 * sends them through CLib, so each listener must set its field before queueing. Failures appear as
 * toasts, from a CLib return code or a SAE_COMMON_CTRL_FAILED callback.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingNewTimerListActivity;
import com.galmevo.rf.heating.HeatingSetTimeActivity;
import com.galmevo.rf.heating.HeatingTimerEditActivity;

import java.util.ArrayList;

public class HeatingValveSmartSettingsActivity extends BaseSmartSettingsActivity {
	/**
	 * These command types only say which shared field to send; the value itself is read from
	 * heatingValveStat or commTimerExtHv when doSendCmd runs.
	 */
	private final static int CMD_TYPE_WINDOW_FUN = 1;
	private final static int CMD_TYPE_CHILD_LOCK = 2;
	private final static int CMD_TYPE_SMART_TEMP = 3;

	/**
	 * Request code for the temperature curve editor, matched in onActivityResult.
	 */
	public static final int MODFIY_CONTECT_TEMP = 0xFE;

	private HeatingValveStat heatingValveStat = null;
	/**
	 * The slave's timer of type 6. When the slave has none, an empty instance is put here so the
	 * item code can read id and enable without a null check.
	 */
	private CommTimerExtHv commTimerExtHv;

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the curve editor triggers a refresh so the new range is shown; any
		// other result leaves the list unchanged.
		if(requestCode == MODFIY_CONTECT_TEMP && resultCode == 1){
			cmdHandler.doRefreshNow();
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean initDevInfo(){
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if(slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null){
			devInfo = slaveInfo.dev_info;
			Object obj = slaveInfo.rfdev.dev_priv_data;
			if(obj instanceof HeatingValue){
				HeatingValue t = (HeatingValue) obj;
				if(t != null && t.stat != null){
					heatingValveStat = t.stat;
				}
			}
			setTitle(WuDev.getWuDevName(slaveInfo));
			if(slaveInfo.comm_timer != null){
				ArrayList<CommTimer> list = slaveInfo.comm_timer.timers;
				if(list != null && list.size() != 0){
					for(CommTimer timer : list){
						// If several timers have type 6, the loop keeps the last one.
						if(timer.type == 6){
							commTimerExtHv = (CommTimerExtHv) timer;
						}
					}
				}
			}
			if(commTimerExtHv == null){
				commTimerExtHv = new CommTimerExtHv();
			}
		}
		// Only the valve stat decides success; a missing timer never blocks the list because an
		// empty one takes its place.
		return heatingValveStat != null;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected void obtainExtrasData(Bundle mBundle) {

	}

	private String getSmartTemp(Context  context){
		String str = null;
		// Returns null, so the item gets no value text, unless the timer has a non-zero id and is
		// enabled.
		if(commTimerExtHv.id != 0 && commTimerExtHv.enable)
		{
			// Each bound is an integer part plus tenths, e.g. min_tmp_int 18 and min_tmp_dec 5
			// give 18.5.
			float minTemp = commTimerExtHv.min_tmp_int + commTimerExtHv.min_tmp_dec / 10.0f;
			float maxTemp = commTimerExtHv.max_tmp_int + commTimerExtHv.max_tmp_dec / 10.0f;

			minTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, minTemp);
			maxTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, maxTemp);

			str = MyUtils.getFormat(MyUtils.getDisplayTemp(context,minTemp), 1).toString()+ MyUtils.getTempUintString(context);
			// Equal bounds show one temperature with its unit; different bounds show "min-max",
			// each to one decimal.
			if(maxTemp != minTemp){
				str = str +"-"+MyUtils.getFormat(MyUtils.getDisplayTemp(context,maxTemp), 1).toString() +MyUtils.getTempUintString(context);
			}
		}
		return str;
	}

	/**
	 * 跳转到设置时间界面
	 */
	private void gotoDevTimeEditActivity() {
		Intent intent = new Intent(this, HeatingSetTimeActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("handle", mHandle);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 跳转到温度曲线设置界面
	 */
	private void gotoTempCurveActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HeatingTimerEditActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("handle", mHandle);
		// The current timer id is passed so the editor opens that timer; it is 0 when the slave
		// had no type-6 timer, which is the case the item listener sends here.
		mBundle.putInt("id", commTimerExtHv.id);
		mBundle.putInt("style", 6);
		intent.putExtras(mBundle);
		startActivityForResult(intent, MODFIY_CONTECT_TEMP);
	}

	private void gotoTimerListActivity() {
		Intent intent = new Intent(this, HeatingNewTimerListActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("handle", mHandle);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	protected SmartSettingsItem<String> obtainSetDevTimeItem() {
		return SmartSettingsItem.buildRightMoreItem(
				getString(R.string.heating_dev_time), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String lastValue,
							String newValue) {
						gotoDevTimeEditActivity();
					}
				});
	}

	protected SmartSettingsItem<Boolean> obtainSmartTempItem() {
		return SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.smart_tempe),
				null, commTimerExtHv.enable, getSmartTemp(mActivity),
				new SmartSettingsItem.OnSelectedListener<String>() {
					// 图标点击监听
					@Override
					public void onSelected(View v, String lastValue,
							String newValue) {
						gotoTempCurveActivity();
					}
				}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
					// item点击监听
					@Override
					public void onSelected(View v, Boolean lastValue,
							Boolean newValue) {
						// With id 0 there is no timer to toggle, so the editor opens instead and
						// the switch value is not stored.
						if(commTimerExtHv.id == 0){
							gotoTempCurveActivity();
						}else{
							// The new state goes into the shared timer first because doSendCmd
							// sends commTimerExtHv as it stands when the command runs.
							commTimerExtHv.enable = newValue;
							cmdHandler.onHappened(CMD_TYPE_SMART_TEMP, 0);
							getSmartTemp(mActivity);
						}
					}
				});
	}

	protected SmartSettingsItem<String> obtainTimerItem() {
		return SmartSettingsItem.buildRightMoreItem(
				getString(R.string.common_timer), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String lastValue,
							String newValue) {
						gotoTimerListActivity();
					}
				});
	}

	private SmartSettingsItem<Boolean> obtainWindowfunItem() {
		return SmartSettingsItem.buildSingleChoiceItem(getString(R.string.open_window),
				getString(R.string.open_window_desc), heatingValveStat.windowfun,
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View v, Boolean lastValue, Boolean newValue) {
						// The slave is fetched again to check it is still present; if not, nothing
						// changes and an offline toast is shown.
						slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
						if (slaveInfo != null) {
							// Setting the stat before onHappened is what carries the new value,
							// since doSendCmd reads windowfun, not the listener argument; the
							// child lock item works the same way with child_proof.
							heatingValveStat.windowfun = newValue;
							cmdHandler.onHappened(CMD_TYPE_WINDOW_FUN, 0);
						} else {
							AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
						}
					}
		});
	}

	private SmartSettingsItem<Boolean> obtainChildlockItem() {
		return SmartSettingsItem.buildSingleChoiceItem(getString(R.string.childlock_title), 
				null, heatingValveStat.child_proof,
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View v, Boolean lastValue, Boolean newValue) {
						slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
						if (slaveInfo != null) {
							heatingValveStat.child_proof = newValue;
							cmdHandler.onHappened(CMD_TYPE_CHILD_LOCK, 0);
						} else {
							AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
						}
					}
		});
	}

	@Override
	protected void doSendCmd(int cmdType, Object ob, boolean isPressbtn) {
		switch (cmdType) {
		case CMD_TYPE_WINDOW_FUN:
			if (heatingValveStat.windowfun) {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte)1);
			} else {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte)0);
			}
			break;
		case CMD_TYPE_CHILD_LOCK:
			if (heatingValveStat.child_proof) {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte)1);
			} else {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte)0);
			}
			break;
		case CMD_TYPE_SMART_TEMP:
			// The whole timer, with its enable flag and bounds, is written at once; any return
			// other than RS_OK shows a failure toast.
			if(CLib.ClRfTimerSet(mHandle,commTimerExtHv,0)!=CLib.RS_OK){
				AlertToast.showAlert(this,getString(R.string.common_fail));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> mList = new ArrayList<>();

		// When initDevInfo finds no valve stat, no item is built and an empty list is returned.
		if (initDevInfo()) {
			// 控制
			SmartSettingsItem<Boolean> windowfunItem = obtainWindowfunItem();
			windowfunItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			mList.add(windowfunItem);
			SmartSettingsItem<String> setDevTimeItem = obtainSetDevTimeItem();
			mList.add(setDevTimeItem);
			setDevTimeItem.setLastItem(true);
			// The remaining items appear only when heatingValveStat.mode is false. The
			// heating_manual_mode header goes on the group's first item: the child lock item when
			// ConfigUtils.is_support_child_lock is set, otherwise the smart temperature item.
			if(!heatingValveStat.mode){
				if(ConfigUtils.is_support_child_lock){
					SmartSettingsItem<Boolean> childLockItem = obtainChildlockItem(); 
					childLockItem.setTitleMsg(getString(R.string.heating_manual_mode), null, true, false, null);
					mList.add(childLockItem);
				}
				SmartSettingsItem<Boolean> smartTempItem = obtainSmartTempItem();
				if(!ConfigUtils.is_support_child_lock){
					smartTempItem.setTitleMsg(getString(R.string.heating_manual_mode), null, true, false, null);
				}
				mList.add(smartTempItem);
				SmartSettingsItem<String> timerItem = obtainTimerItem();
				mList.add(timerItem);
				timerItem.setLastItem(true);
			}
		}

		return mList;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected void initUIParams() {
	     setTitleVisibility(true);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void CallbackHandler(int msgID, int Handle, int param1) {
		super.CallbackHandler(msgID, Handle, param1);
		switch (msgID) {
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			// The toggles change local state before sending, so a failed control is followed by
			// doCmdRefresh after the toast.
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}
}
