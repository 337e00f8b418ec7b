/*
 * Tab host for a lamp that chooses the control, picture and scene pages for its tabs. It loads the
 * device's state by handle and finishes when none is available. Child pages without their own
 * title bar reach the running instance through setLigthTabTitle. The device record set in
 * initDevInfo also provides the title and the values passed to the settings page.
 */
package com.galmevo.yinsulight;

import android.os.Bundle;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

public class YinsuLightTabActivity extends RFLightTabActivity
{
	public static void setLigthTabTitle(String title)
	{
		// Finds the live tab activity by class; when none is open, the title is dropped.
		YinsuLightTabActivity act = (YinsuLightTabActivity)ActivityManagement.getInstance().getActivityByClassName(YinsuLightTabActivity.class);
    	if(act != null)
    	{
    		act.setTitle(title);	
    	}
	}
	@Override
	protected Class<?> getControlPage()
	{
		// pageType 33 selects the single-mode control page; every other value gets the regular
		// control page.
		if(pageType == 33)
			return YinsuLightSingleCModeActivity.class;
		return YinsuLightControlActivity.class;
	}

	@Override
	protected Class<?> getPicturePage()
	{
		return YinsuLightPictureActivity.class;
	}

	@Override
	protected Class<?> getScencePage()
	{
		return YinsuLightScenceActivity.class;
	}

	@Override
	protected boolean initDevInfo()
	{
		boolean ret = true;
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
			lampInfo = (RFLightState) devInfo.com_udp_info.device_info;
		}
		// Any lookup that leaves no lamp state ends with the offline alert, a finished activity
		// and a false return.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
			ret = false;
		}
		return ret;
	}

	@Override
	public void initTitle()
	{
		// Falls back to an empty title when no device record was found.
		setTitle(devInfo != null ? devInfo.getShowName() : "");
	}
	protected void packageSettingPageBundle(Bundle bundle)
	{
		// With no device record the bundle is left unchanged, so the settings page receives none
		// of these keys.
		if(devInfo != null)
		{
			bundle.putInt("slave_handle", devInfo.handle);
			bundle.putLong("slave_sn", devInfo.sn);
			bundle.putString("slave_name", WuDev.getWuDevName(devInfo));
			bundle.putInt("slave_type", devInfo.sub_type);
			bundle.putBoolean("isAirPlug", false);
			bundle.putBoolean("is_rf_slave", false);
			bundle.putBoolean("ShowTitle", false);
		}
	}
}
