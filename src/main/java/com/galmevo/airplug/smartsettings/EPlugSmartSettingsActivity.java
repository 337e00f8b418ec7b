/*
 * Builds the smart-settings list for a smart plug: a timer entry, an optional LED switch, an
 * optional electricity management entry and a reboot entry, grouped into titled sections. Items
 * appear only when default device info loads and the device has plug data. The optional items
 * depend on flags in the plug data; electricity management also requires the app language to be
 * Chinese. Section titles and last-item markers shift as optional items are added.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.eplug.PowerManageActivity;

import java.util.ArrayList;

public class EPlugSmartSettingsActivity extends BaseSmartSettingsActivity {
    private boolean mLedExtensible = false;
    /**
     * Set once the electricity item is added, and decides whether the reboot item must open its
     * own section. This class never sets it back to false, so it stays true on later rebuilds.
     */
    private boolean mIsSupportElecSet = false;

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_EPLUG;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        if (initDefaultDevInfo() && devInfo.eplug != null) {
            EPlug plug = devInfo.eplug;
            // 控制项
            SmartSettingsItem<String> offOnTimeItem = obtainTimerItem(
                    new SmartSettingsItem.OnSelectedListener<String>() {

                        @Override
                        public void onSelected(View view, String oldValue,
                                String newValue) {
                            // Passes the activity's bundle plus the handle, title flag and slave
                            // flag, so the timer list addresses the same device.
                            Intent it = new Intent(mActivity,
                                    SmartSocketTimerListActivity.class);
                            it.putExtras(mBundle);
                            it.putExtra("handle", mHandle);
                            it.putExtra("ShowTitle", true);
                            it.putExtra("rfSlave", devInfo.is_slave);
                            mActivity.startActivity(it);
                        }
                    });
            offOnTimeItem.setTitleMsg(getString(R.string.device_control), null,
                    true, false, null);
            // Marked last by default; the mark moves to the LED item below when the plug supports
            // LED control.
            offOnTimeItem.setLastItem(true);
            items.add(offOnTimeItem);
            // LED灯控制
            if(plug.is_support_ctrl_led) {
            	offOnTimeItem.setLastItem(false);
            	// An LED state of 1 shows the switch on; any other value shows it off.
            	SmartSettingsItem<Boolean> ledControl = SmartSettingsItem
                        .buildSingleChoiceItem(
                                getString(R.string.v3_led_mode_ctl), null,
                                (plug.led_onoff == 1),
                                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                                    @Override
                                    public void onSelected(View view,
                                            Boolean oldValue,
                                            Boolean newValue) {
                                        boolean result = newValue;
                                        // Sends 1 or 0. On any non-OK result an error message is
                                        // shown, but the switch state is not restored here.
                                        int tmp = result ? 1 : 0;
                                        int ret = CLib
                                                .ClEbCtrlLedPower(mHandle, (byte) tmp);
                                        if (ret != CLib.RS_OK) {
                                            CLib.showRSErro(EPlugSmartSettingsActivity.this
                                                    .getBaseContext(), ret);
                                        }
                                    }
                                });
            	ledControl.setLastItem(true);
            	items.add(ledControl);
            }
            // Requires Chinese as the app language, elec_info to be present and its support flag
            // to be set.
            if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
            		&& plug.elec_info != null && plug.elec_info.is_support_elec_info) {
            	SmartSettingsItem<String> elecSetItem = SmartSettingsItem
                        .buildRightMoreItem(getString(R.string.elec_manage),
                                null, null,
                                new SmartSettingsItem.OnSelectedListener<String>() {

                                    @Override
                                    public void onSelected(View view,
                                            String oldText, String newText) {
                                        Intent it = new Intent(mActivity, PowerManageActivity.class);
                                        it.putExtra("handle", mHandle);
                                        it.putExtra("title", getString(R.string.elec_manage));
                                        mActivity.startActivity(it);
                                    }
                                });
            	elecSetItem.setTitleMsg(getString(R.string.parameter_adjust), null,
                        true, false, null);
            	items.add(elecSetItem);
            	mIsSupportElecSet = true;
            }
            // 调整项
            SmartSettingsItem<String> ebItem = obtainRebootItem();
            // If the electricity item already opened the adjustment section, the reboot item joins
            // it; otherwise the reboot item opens that section itself.
            if(!mIsSupportElecSet) {
            	ebItem.setTitleMsg(getString(R.string.parameter_adjust), null,
                        true, false, null);
            }
            
            ebItem.setLastItem(true);
            items.add(ebItem);
        }
        return items;
    }
}
