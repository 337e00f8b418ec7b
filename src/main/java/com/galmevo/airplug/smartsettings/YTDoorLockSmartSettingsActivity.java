/*
 * Builds the smart-settings list for a door lock. It reads the lock's state from the slave device
 * found by mHandle and, only when that state exists, offers a single password entry under a
 * device-control heading. Tapping the entry looks the device up again, so the choice uses current
 * state. It then opens YtSetPasswordActivity and tells it whether to set a first password or
 * change an existing one.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.youtai.YtSetPasswordActivity;

import java.util.ArrayList;

public class YTDoorLockSmartSettingsActivity extends BaseSmartSettingsActivity {
	/**
	 * Last status read from the lock's private data; stays null until a lookup finds an
	 * RFDoorLockInfo with a non-null stat.
	 */
	private RFDoorLockState doorState = null;

	/**
	 * Refreshes slaveInfo and devInfo from the handle and returns true only when doorState is
	 * non-null, which decides whether any item is shown.
	 */
	private boolean initDevInfo() {
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
			  devInfo = slaveInfo.dev_info;
              if(slaveInfo.rfdev.dev_priv_data instanceof  RFDoorLockInfo)
              {
            	  RFDoorLockInfo tmp = (RFDoorLockInfo)slaveInfo.rfdev.dev_priv_data;
            	  if(tmp != null && tmp.stat != null){
            		  doorState = tmp.stat;
            	  }

              }
		}
		
		return doorState != null;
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

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// With no readable lock state the list comes back empty rather than null.
		if(initDevInfo()){
			SmartSettingsItem<String> settingsItem = obtainSetPasswordItem();
			settingsItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
			items.add(settingsItem);
		}
		
		return items;
	}
	
	protected SmartSettingsItem<String> obtainSetPasswordItem(){
		SmartSettingsItem<String> pwdItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.ytlock_password), 
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					
					@Override
					public void onSelected(View view, String title, String info) {
						// Looked up again at tap time because the state read when the list was
						// built may be stale.
						slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
						if (slaveInfo != null && slaveInfo.rfdev != null) {
							if(slaveInfo.rfdev.dev_priv_data instanceof RFDoorLockInfo)
				            {
				          	  RFDoorLockInfo tmp = (RFDoorLockInfo)slaveInfo.rfdev.dev_priv_data;
				          	  doorState = tmp.stat;
				            }
							if(doorState == null){
								AlertToast.showAlert(YTDoorLockSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
								return;
							}
							Intent intent = new Intent(YTDoorLockSmartSettingsActivity.this, YtSetPasswordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("handle", mHandle);
							// set_or_change is true when the lock has no open password yet (set
							// one) and false when it already has one (change it).
							if(!doorState.has_open_passwd)
								bundle.putBoolean("set_or_change", true);
							else
								bundle.putBoolean("set_or_change", false);
							intent.putExtras(bundle);
							startActivity(intent);	
						} else {
							AlertToast.showAlert(YTDoorLockSmartSettingsActivity.this, getString(R.string.sys_dev_offline)); 
						}
					}
		} );
		
		return pwdItem;
	}

}
