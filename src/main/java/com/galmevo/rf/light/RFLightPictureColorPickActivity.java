package com.galmevo.rf.light;

import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.ledelight.LedePictureColorPickActivity;

/**
 * Picture tab of an RF light: the picture colour picking of the Lede light, sent to an RF light,
 * its remote key (extras "remote_control_id", "key_id") or its group ("group_id").
 */
public class RFLightPictureColorPickActivity extends LedePictureColorPickActivity {
    protected int rmtId;
    protected byte keyId;
    protected int groupId;
    protected int lampType;
    protected RFLightState lampInfo;

    @Override
    protected void getExtraData(Bundle bundle) {
        super.getExtraData(bundle);
        if (bundle != null) {
            rmtId = bundle.getInt("remote_control_id");
            keyId = bundle.getByte("key_id");
            lampType = bundle.getInt("lamp_type", 3);
            groupId = bundle.getInt("group_id", 0);
        }
    }

    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    @Override
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null && devInfo != null) {
                lampInfo = RFLightControlActivity.globleLampInfo;
                if (lampInfo == null)
                    lampInfo = new RFLightState(lampType);
            }
        } else {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave && ((Slave) obj).rfdev != null
                        && ((Slave) obj).rfdev.dev_priv_data instanceof RFLightState) {
                    lampInfo = (RFLightState) ((Slave) obj).rfdev.dev_priv_data;
                }
            }
        }
        return lampInfo != null;
    }

    @Override
    protected int sendPickedColor(int color) {
        if (lampInfo == null)
            return -1;
        lampInfo.power = true;
        lampInfo.setRGB(color);
        if (isSingleLight())
            return lampInfo.setLightState(handle);
        if (groupId != 0)
            return CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
        return CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
    }
}
