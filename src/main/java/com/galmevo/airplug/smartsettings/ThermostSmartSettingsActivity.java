/*
 * Builds the settings rows for a thermostat device screen from the device state that
 * initDefaultDevInfo loads into devInfo. onProvideItems adds rows in a set order: optional
 * smart-temperature and temperature-curve rows under a smart-control header, then a timer row
 * under a device-control header, an optional child-lock row and a reboot row at the end. The row
 * callbacks run later and use the udpInfo and acTempCtrl fields captured during building. They
 * either open another screen or send the change with mHandle through a CLib call, showing
 * CLib.showRSErro when the result is not RS_OK.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.thermost.VRVSmartThermostatActivity;
import com.galmevo.thermost.VRVTempSetActivity;

import java.util.ArrayList;
import java.util.List;

public class ThermostSmartSettingsActivity extends BaseSmartSettingsActivity {

	/**
	 * Expanded state of the child-lock row. It is passed as isExpand each time rows are built, and
	 * the row's listener updates it.
	 */
	private boolean mChildExsensible = false;
	private CommUdpInfo udpInfo ;
	private AcTempCtrl acTempCtrl;
	
	
	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> lists = new ArrayList<SmartSettingsItem>();
		// If device info cannot be loaded, no rows at all are returned, not even the timer or
		// reboot rows.
		boolean ret = initDefaultDevInfo();
		if(ret == false)
			return lists;
		udpInfo = devInfo.com_udp_info;
		
		SmartSettingsItem item = null;
		
		
		
		if(udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl == true){
			acTempCtrl = udpInfo.tac;
			// A missing tac object shows the switch as off.
			boolean isOpen = acTempCtrl != null && acTempCtrl.enable;
			// The right-hand listener always opens the thermostat screen. The item listener
			// toggles the feature or opens that screen.
			item = SmartSettingsItem.buildProSingleChoiceItem(
					getString(R.string.smart_tempe),
					null, isOpen, null,
					new SmartSettingsItem.OnSelectedListener<String>() {

						@Override
						public void onSelected(View itemView, String arg1,
								String arg2) {
							UIHelper.showSmartThermostat(
									mActivity, VRVSmartThermostatActivity.class,
									mHandle);
						}
					}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View itemView, Boolean arg1,
								Boolean isCheck) {
							if(udpInfo.is_support_public_utc_temp_ac_ctrl == false){
								AlertToast.showAlert(mActivity, getString(R.string.common_product));
								return;
							}
							if(acTempCtrl == null){
								return;
							}
							// The enable flag is left as it was in this branch, so the switch is
							// not applied until a lower limit is set.
							if(acTempCtrl.temp_min == 0){
								// 温度下限为0时跳到设置界面设置
								UIHelper.showSmartThermostat(
										mActivity, VRVSmartThermostatActivity.class,
										mHandle);
							}else{
								// The cached tac object is changed in place, and that whole object
								// is sent to the device.
								acTempCtrl.enable = isCheck;
								int ret = CLib.ClCommSetTempCtrl(mHandle, acTempCtrl);
								if(ret != CLib.RS_OK){
									CLib.showRSErro(getBaseContext(), ret);
								}
							}
							
						}
					});
			// This row opens the smart-control section, so it gets the header and the first-item
			// flag.
			item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
			lists.add(item);
		}
		
		
		if(udpInfo != null && udpInfo.is_support_utc_temp_curve == true){
			// Only the first curve's enable flag drives the switch. A null or empty array shows it
			// as off.
			boolean select = udpInfo.temp_curve != null && udpInfo.temp_curve.length > 0 && udpInfo.temp_curve[0].enable;
			item = SmartSettingsItem.buildProSingleChoiceItem(
					getString(R.string.tempe_curve),
					null, select, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						public void onSelected(View itemView, String arg1,
								String arg2) {
							boolean ret = udpInfo.is_support_utc_temp_curve;
							if(ret == false){
								AlertToast.showAlert(mActivity, getString(R.string.common_product));
							}else{
								UIHelper.showTemperCurve(mActivity,
									mHandle, VRVTempSetActivity.class);
							}
						}
					}, new SmartSettingsItem.OnSelectedListener<Boolean>() {

						@Override
						public void onSelected(View itemView, Boolean arg1,
								Boolean isCheck) {
							// With no curve data, or no curve points in the first entry, the
							// switch opens the curve editor instead of toggling.
							if(udpInfo.is_support_utc_temp_curve == false){
								AlertToast.showAlert(mActivity, getString(R.string.common_product));
							}else if(udpInfo.temp_curve == null || udpInfo.temp_curve.length <= 0 || 
									udpInfo.temp_curve[0].curves == null || udpInfo.temp_curve[0].curves.length <= 0){
								UIHelper.showTemperCurve(mActivity,
										mHandle, VRVTempSetActivity.class);
							}else{
								AcTempCurve tc = udpInfo.temp_curve[0];
								// The new state is the inverse of the cached flag; the isCheck
								// argument is not used.
								tc.enable = !tc.enable;
								int ret = CLib.ClCommSetTempCurv(mHandle, tc);
								if(ret != CLib.RS_OK) CLib.showRSErro(getBaseContext(), ret);
							}
						}
					});
			// The header is added here only when the smart-temperature row was skipped, so the
			// section shows one header on whichever row comes first.
			if(lists.size() == 0){
				item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
			}
			
			lists.add(item);
		}
		
		
		// item is the last row added to the smart-control section, so that row closes the section.
		// It is null when neither feature is supported, and then nothing is marked.
		if(item != null) {
			item.setLastItem(true);
		}
		
		// The timer row starts a new section with its own header and first-item flag.
		item = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View arg0, String arg1, String arg2) {
						Intent in = new Intent();
						in.setClass(mActivity, SmartSocketTimerListActivity.class);
						Bundle bd = new Bundle();
						// The timer list screen reads the device handle and this flag from the
						// extras.
						bd.putInt("handle", mHandle);
						bd.putBoolean("com.timer.list.comm", true);
						in.putExtras(bd);
						startActivity(in);

					}
				});
		item.setTitleMsg(getString(R.string.device_control), null, true,
				false, null);
		lists.add(item);

		
		
		
		//child lock

		
		boolean child_lock = udpInfo != null && udpInfo.is_support_public_child_lock;
		// The row appears only when the device reports child-lock support and the app config
		// enables it.
		if(child_lock && ConfigUtils.is_support_child_lock ) {
			List<SmartSettingsItem> ssis = new ArrayList<SmartSettingsItem>();
			// child_lock_value 0 means off, 1 means all keys and 2 means power key; each child is
			// checked when its value matches. For a value such as 3, no child is checked, yet the
			// summary text below still shows off.
			SmartSettingsItem<Void> off = SmartSettingsItem
					.buildExtensibleChild(
							getString(R.string.childlock_desp_short_off), getString(R.string.childlock_desp_off),
							udpInfo.child_lock_value == 0);
			ssis.add(off);

			SmartSettingsItem<Void> all = SmartSettingsItem
					.buildExtensibleChild(
							getString(R.string.childlock_desp_short_all), getString(R.string.childlock_desp_all),
							udpInfo.child_lock_value == 1);
			ssis.add(all);

			SmartSettingsItem<Void> power = SmartSettingsItem
					.buildExtensibleChild(
							getString(R.string.childlock_desp_short_power), getString(R.string.childlock_desp_power),
							udpInfo.child_lock_value == 2);
			ssis.add(power);
			
			String sel_value = getString(R.string.childlock_desp_short_off);
			if(udpInfo.child_lock_value == 1){
				sel_value = getString(R.string.childlock_desp_short_all);
			}else if(udpInfo.child_lock_value == 2){
				sel_value = getString(R.string.childlock_desp_short_power);
			}
			SmartSettingsItem<String> lock = SmartSettingsItem
					.buildExtensibleItem(getString(R.string.childlock_title), null,
							sel_value, mChildExsensible, ssis,
							new SmartSettingsItem.OnSelectedListener<String>() {
								@Override
								public void onSelected(View itemView,
										String oldSelParam, String nowSelParam) {
									// An empty old value with a new value of "true" or "false"
									// marks an expand or collapse event; anything else is the
									// choice of a child row.
									if (TextUtils
											.isEmpty(oldSelParam)
											&& ("true"
													.equalsIgnoreCase(nowSelParam) || "false"
													.equalsIgnoreCase(nowSelParam))) {// 是展开和收缩事件
										mChildExsensible = Boolean
												.valueOf(nowSelParam);
									} else {// 是选择事件
										// Maps the chosen child's short label back to its number
										// by a case-insensitive match. A label that matches
										// neither all nor power sends 0, which is off.
										int sel = 0;
										if(getString(R.string.childlock_desp_short_all).equalsIgnoreCase(nowSelParam)){
											sel = 1;
										}else if(getString(R.string.childlock_desp_short_power).equalsIgnoreCase(nowSelParam)){
											sel = 2;
										}
										// The cached value is updated before the send, so the next
										// rebuild shows the choice.
										udpInfo.child_lock_value = (byte) sel;
										int ret = CLib.ClCommUdpSetChildLock(mHandle, (byte) sel);
										if(ret != CLib.RS_OK){
											CLib.showRSErro(getBaseContext(), ret);
										}
										// Picking an option collapses the row the next time rows
										// are built.
										mChildExsensible = false;
									}

								}
							});
			lists.add(lock);
		}

		// The reboot row always ends the list and is marked as its last item.
		item = obtainRebootItem();
		item.setLastItem(true);
		lists.add(item);
		
		return lists;
	}

}
