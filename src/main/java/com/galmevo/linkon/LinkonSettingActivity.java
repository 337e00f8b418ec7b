/*
 * Builds the device settings list and turns its switches into device commands. onProvideItems
 * reads the device's com_udp_info and caches the info, its temperature-control object and its
 * curve array in fields. It returns rows for smart temperature control and the temperature curve
 * (each only when supported), then the timer and reboot rows. Tapping a row opens an editor
 * activity with mHandle. Flipping a switch changes the cached object and hands it to
 * cmdHandler.onHappened under an ACT_COM_CTRL_* id; doSendCmd matches the same ids to call the
 * CLib setters. The listeners read the fields, so they need onProvideItems to have run first.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;

public class LinkonSettingActivity extends BaseSmartSettingsActivity {

    /**
     * The two command ids given to cmdHandler.onHappened by the switch listeners and matched in
     * doSendCmd; they must stay distinct.
     */
    private final byte ACT_COM_CTRL_SMART_TEMP = 1;
    private final byte ACT_COM_CTRL_TEMP_CURVE = 2;

    /**
     * 是否添加了智能控制的标题
     */
    private boolean isAddSmartControlTitle;

    /**
     * Taken from udpInfo.temp_curve in onProvideItems; only element 0 is ever read.
     */
    AcTempCurve[] temperCurves;
    private AcTempCtrl acTempCtrl;
    /**
     * Set in onProvideItems and null before that, so isSupportTemperCurve returns false until the
     * first item build.
     */
    private CommUdpInfo udpInfo;

    /**
     * 获取智能温控描述
     */
    private String getSmartTempDesc(final AcTempCtrl ctrl) {
        // Returns an empty string when ctrl is null or disabled, when language is "en", or when
        // either converted bound is not positive. Example: display bounds 23 and 26 give "23-26",
        // the unit string, a space and the mode text; equal bounds of 24 give "24", the unit, a
        // space and the mode text.
        String str = "";
        if (ctrl != null && ctrl.enable) {
            if (!"en".equals(language)) {
                String modeStr = getString(getStringIdByMode(ctrl.mode));
                int temp_min = MyUtils.getDisplayTemp(getApplicationContext(),
                        ctrl.temp_min);
                int temp_max = MyUtils.getDisplayTemp(getApplicationContext(),
                        ctrl.temp_max);
                // A zero or negative display value is treated as not set, so no range is shown.
                if (temp_min > 0 && temp_max > 0) {
                    if (temp_min == temp_max)
                        str = temp_max
                                + MyUtils.getTempUintString(getApplicationContext())
                                + " " + modeStr;
                    else
                        str = temp_min
                                + "-"
                                + temp_max
                                + MyUtils
                                .getTempUintString(getApplicationContext())
                                + " " + modeStr;
                } else {
                    str = "";
                }
            }
        }

        return str;
    }

    /**
     * 模式 id ->string id
     */
    public static int getStringIdByMode(byte mode) {
        // Mode values other than 0 and 1 fall back to the same string as mode 0.
        int reId = R.string.eq_air_btn_hot;
        switch (mode) {
            case 0:
                reId = R.string.eq_air_btn_hot;
                break;
            case 1:
                reId = R.string.eq_air_btn_cold;
                break;
            default:
                break;
        }
        return reId;
    }

    /**
     * 温度曲线是否开启
     */
    private boolean getTempCurveEnable(AcTempCurve[] curves) {
        // Only the first curve's enable flag decides; a null or empty array reads as off.
        if (curves != null && curves.length >= 1) {
            return curves[0].enable;
        }
        return false;
    }

    /**
     * 是否支持温度曲线
     */
    private boolean isSupportTemperCurve() {
        return udpInfo != null && udpInfo.is_support_utc_temp_curve;
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {

    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void initUIParams() {
        // no title
        setTitleVisibility(false);
    }

    @Override
    protected void doSendCmd(int cmdID, Object param1, boolean isBatch) {
        // The superclass handles the command first; ids not matched below fall through without a
        // CLib call.
        super.doSendCmd(cmdID, param1, isBatch);

        int ret = 0;
        switch (cmdID) {
            case ACT_COM_CTRL_SMART_TEMP: {
                AcTempCtrl obj = (AcTempCtrl) param1;
                ret = CLib.ClCommSetTempCtrl(mHandle, obj);
                // Any result other than RS_OK is reported through showRSErro, with no retry.
                if (ret != CLib.RS_OK)
                    CLib.showRSErro(getBaseContext(), ret);
            }
            break;
            case ACT_COM_CTRL_TEMP_CURVE:
                AcTempCurve curve = (AcTempCurve) param1;
                ret = CLib.ClCommSetTempCurv(mHandle, curve);
                if (ret != CLib.RS_OK)
                    CLib.showRSErro(getBaseContext(), ret);
                break;
            default:
                break;

        }
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();
        // Without device info an empty list is returned, so not even the timer or reboot rows
        // appear, and the cached fields keep their earlier values.
        if (!initDefaultDevInfo() || devInfo.com_udp_info == null) {
            return list;
        }
        udpInfo = devInfo.com_udp_info;
        acTempCtrl = devInfo.com_udp_info.tac;
        temperCurves = udpInfo.temp_curve;

        // 智能温控
        if (acTempCtrl != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
            // The smart-temp row appears only when tac exists and the device reports public
            // smart-temp support; its switch starts from acTempCtrl.enable.
            SmartSettingsItem<Boolean> acTempCtrlItem = SmartSettingsItem
                    .buildProSingleChoiceItem(
                            getString(R.string.smart_tempe),
                            null,
                            acTempCtrl.enable,
                            getSmartTempDesc(acTempCtrl),
                            new SmartSettingsItem.OnSelectedListener<String>() {

                                @Override
                                public void onSelected(View causeView, String proTitle,
                                        String proDesc) {
                                    // 点击跳转【智能温控】
                                    UIHelper.showSmartThermostat(mActivity,
                                            LinkonSmartTempActivity.class, mHandle);

                                }
                            },
                            new SmartSettingsItem.OnSelectedListener<Boolean>() {

                                @Override
                                public void onSelected(View causeView, Boolean oldSwitchOn,
                                        Boolean currSwitchOn) {
                                    if (acTempCtrl != null) {
                                        // A lower bound of 0 counts as not yet configured, so the
                                        // switch opens the editor instead of sending a command.
                                        // Otherwise the cached object itself is changed and
                                        // queued, and doRefreshNow asks for fresh state.
                                        if (acTempCtrl.temp_min == 0) {
                                            // 温度下限为0时跳转【智能温控】
                                            UIHelper.showSmartThermostat(mActivity,
                                                    LinkonSmartTempActivity.class, mHandle);

                                        } else {
                                            acTempCtrl.enable = currSwitchOn;
                                            cmdHandler.onHappened(ACT_COM_CTRL_SMART_TEMP,
                                                    acTempCtrl);
                                            cmdHandler.doRefreshNow();
                                        }
                                    }
                                }
                            });
            // This row carries the "smart control" section header.
            acTempCtrlItem.setTitleMsg(getString(R.string.smart_control), "", true, false, null);

            // Without a curve row, this row closes the section.
            if (!isSupportTemperCurve()) {
                acTempCtrlItem.setLastItem(true);
            }

            isAddSmartControlTitle = true;

            // 添加到item list
            list.add(acTempCtrlItem);
        }

        // 温度曲线
        if (isSupportTemperCurve()) {
            // The curve row's switch starts from the first curve's enable flag, and its
            // description is empty.
            SmartSettingsItem<Boolean> tempCurveItem = SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.tempe_curve),
                    null,
                    getTempCurveEnable(temperCurves),
                    "",
                    new SmartSettingsItem.OnSelectedListener<String>() {

                        @Override
                        public void onSelected(View causeView, String proTitle,
                                String proDesc) {
                            // 点击跳转温度曲线编辑界面
                            UIHelper.showTemperCurve(mActivity, mHandle,
                                    LinkonTempcurveActivity.class);
                        }
                    },
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {


                        @Override
                        public void onSelected(View causeView, Boolean oldSwitchOn,
                                Boolean currSwitchOn) {

                            // 点击打开关闭温度曲线，若无模式跳转编辑界面，如已有模式直接开关
                            if (udpInfo != null) {
                                // When there is no first curve, or it has no curves entries, the
                                // toggle opens the curve editor instead.
                                if (udpInfo.temp_curve == null
                                        || udpInfo.temp_curve.length <= 0
                                        || udpInfo.temp_curve[0].curves == null
                                        || udpInfo.temp_curve[0].curves.length <= 0) {

                                    // 未设置模式，跳转到编辑温度曲线界面
                                    UIHelper.showTemperCurve(mActivity, mHandle,
                                            LinkonTempcurveActivity.class);

                                } else {
                                    // Changes element 0 of udpInfo's array in place; the same
                                    // object is temperCurves[0].
                                    AcTempCurve curve = udpInfo.temp_curve[0];
                                    curve.enable = currSwitchOn;

                                    cmdHandler.onHappened(ACT_COM_CTRL_TEMP_CURVE, curve);
                                    cmdHandler.doRefreshNow();
                                }
                            }
                        }
                    });
            // Adds the header here only if the smart-temp row did not already add it.
            if (!isAddSmartControlTitle) {
                tempCurveItem.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
            }
            tempCurveItem.setLastItem(true);
            list.add(tempCurveItem);
        }

        // 定时器
        {
            // The timer row opens the "device control" section and passes the handle under the
            // "handle" extra.
            SmartSettingsItem<String> timerItem = obtainTimerItem(
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View causeView, String proTitle, String proDesc) {
                            // 点击跳转定时器列表
                            Intent intent = new Intent(mActivity, LinkonTimerListActivity.class);
                            intent.putExtra("handle", mHandle);
                            startActivity(intent);
                        }
                    });
            timerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            list.add(timerItem);
        }
        // 重启设备
        {
            SmartSettingsItem<String> rebootItem = obtainRebootItem();
            // Reboot closes the list as its last row.
            rebootItem.setLastItem(true);
            list.add(rebootItem);
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes each time the screen returns to the foreground, for example after an editor
        // closes.
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void CallbackHandler(int reason, int handle, int param) {
        super.CallbackHandler(reason, handle, param);
        switch (reason) {
            // On a failed common control, a toast is shown and doCmdRefresh brings the UI back in
            // line with the device.
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }
}
