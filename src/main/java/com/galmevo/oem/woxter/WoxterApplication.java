/*
 * Registers the Woxter device type table with ShareData when CLibApplication asks for device
 * types, after loading Config with the app context.
 */
package com.galmevo.oem.woxter;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

public class WoxterApplication extends CLibApplication {
	@Override
	protected void OnSetAppDevType() {
		Config.getInstance(getAppContext());
		Log.CLib.d("--debug woxter OnSetAppDevType");
		ShareData.setDevTypeCallback(new WoxterTypeHelper());
	}
}
