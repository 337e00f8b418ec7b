/*
 * Builds the settings list for a Lede lamp: timer list, Wi-Fi reset, reboot, factory restore and,
 * when the lamp reports a valid power-on state, a switch for restore after power loss. Factory
 * restore asks for confirmation and closes the screen on success. The switch queues
 * CMD_OFFLINE_RESTORE with its new value. doSendCmd then hands that value to doOfflineRestore,
 * which writes enable and type into the cached on-state and sends it with ClLEDEOnStateConfig.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.TimerListActivity;

import java.util.ArrayList;

public class LedeLightSettingsActivity extends BaseSmartSettingsActivity {
	private static final int CMD_OFFLINE_RESTORE = 2;
	
	/**
	 * The power-on restore switch is offered only when this is present and valid.
	 */
	private LedeLedOnStat mLedOnStat = null; //设备状态同步值

	@Override
	protected void obtainExtrasData(Bundle mBundle) {
		// The immerse extra, false when absent, sets both immerse options.
		setImmerseAdjustEnable(mBundle.getBoolean("immerse",false));
		setTabImmerseStyle(mBundle.getBoolean("immerse",false));
	}
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_LEDELIGHT;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	private void showRestoreDialog(){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(getString(R.string.slave_restore_sure));
		dialog.setTitle(getString(R.string.warn));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ret = CLib.ClSetDevRestoreFactory(mHandle);
				// On success the screen closes before the toast; on failure showRSErro reports the
				// code; the dialog is dismissed either way.
				if(ret == CLib.RS_OK){
					finish();
					AlertToast.showAlert(mActivity, getString(R.string.sys_dev_restore_ok));
				}else{
					CLib.showRSErro(mActivity, ret);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> mList = new ArrayList<SmartSettingsItem>();

		if (initDefaultDevInfo()) {
			//定时
			SmartSettingsItem<String> timerItem = 
					obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
				@Override
				public void onSelected(View v, String lastValue, String newValue) {
					Intent mIntent = new Intent(mActivity, TimerListActivity.class);
					// The screen's bundle is copied first, so the handle, ShowTitle and immerse
					// extras set after it override any keys of the same names.
					mIntent.putExtras(mBundle);
					mIntent.putExtra("handle", mHandle);
			        mIntent.putExtra("ShowTitle",true);
			        mIntent.putExtra("immerse",false);
					mActivity.startActivity(mIntent);
				}
			});
			timerItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
			mList.add(timerItem);
			//重连新路由器
			SmartSettingsItem resetWifiItem = SmartSettingsItem.buildRightNoneItem(getString(R.string.dev_reset_wifi), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
				@Override
				public void onSelected(View v, String lastValue, String newValue) {
					UIHelper.showResetDevWifiPage(mActivity, mHandle);
				}
			});
			resetWifiItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
			mList.add(resetWifiItem);
			//重启
			mList.add(obtainRebootItem());
			//恢复出厂
			SmartSettingsItem restoreItem = SmartSettingsItem.buildRightNoneItem(getString(R.string.restore_factory), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
				@Override
				public void onSelected(View v, String lastValue, String newValue) {
					showRestoreDialog();
				}
			});
			if(devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null){
				LedeLampInfo lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
				if(lampInfo != null){
					mLedOnStat = lampInfo.on_stat;
				}
			}
			// When valid, the factory restore item goes in the middle and the power-on switch
			// becomes the last item; otherwise the factory restore item itself is last.
			if(mLedOnStat != null && mLedOnStat.valid){//该状态可用才加入
				mList.add(restoreItem);
				//断电恢复设置
				restoreItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.led_regain_setting), 
						getString(R.string.led_regain_setting_desc), mLedOnStat.enable, 
						new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View v, Boolean lastValue, Boolean newValue) {
						cmdHandler.onHappened(CMD_OFFLINE_RESTORE, newValue);
					}
				});
			}
			restoreItem.setLastItem(true);
			mList.add(restoreItem);
			
		}

		return mList;
	}
	
	@Override
	protected void doSendCmd(int cmdType, Object ob, boolean isPressbtn) {
		// The base command handling runs first, and only CMD_OFFLINE_RESTORE is added here.
		super.doSendCmd(cmdType, ob, isPressbtn);
		switch (cmdType) {
		case CMD_OFFLINE_RESTORE:{
			doOfflineRestore(ob);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 执行断电回复
	 * @param ob
	 */
	private void doOfflineRestore(Object ob){
		boolean enable;
		// A non-Boolean argument is treated as disabling.
		if (ob instanceof Boolean) {
			enable = (Boolean) ob;
		} else {
			enable = false;
		}
		
		LedeLedOnStat stat;
		// Edits the cached mLedOnStat in place when it exists, otherwise a new LedeLedOnStat. Its
		// type is then set to 3 when enabled and 1 when disabled before sending.
		if(mLedOnStat == null){
			stat = new LedeLedOnStat();
		}else{
			stat = mLedOnStat;
		}
		stat.enable = enable;
		if(stat.enable){
			stat.type = 3;
		}else{
			stat.type = 1;
		}
		CLib.ClLEDEOnStateConfig(mHandle, stat);
	}
	
}
