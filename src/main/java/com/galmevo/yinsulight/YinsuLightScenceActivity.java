package com.galmevo.yinsulight;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightScenceActivity;

/**
 * Scene tab of the Yinsu light: the RF light scenes, with the lamp state read from the device's
 * udp info as the other Yinsu pages do.
 */
public class YinsuLightScenceActivity extends RFLightScenceActivity {

    @Override
    protected boolean initDevInfo() {
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            lampInfo = (RFLightState) devInfo.com_udp_info.device_info;
        }
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
            return false;
        }
        if (lampType == 0) {
            lampType = lampInfo.lamp_type;
        }
        return true;
    }
}
