/*
 * Builds the list of settings rows for a gateway screen and carries out what those rows trigger.
 * onProvideItems asks each builder for a row, adds only the non-null ones in a fixed order, and
 * records them as bits in itemFlag to decide which rows get a section header and which row ends a
 * section. Switch rows pass their unSelected value to cmdHandler with a command code, and
 * doSendCmd turns that code into a CLib call on mHandle. Other rows open dialogs that call CLib
 * directly, or open network and hotspot pages with mHandle in a Bundle.
 */
package com.galmevo.airplug.smartsettings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;

import java.util.ArrayList;

/**
* 网关及其子设备的智能配置界面.
*
*/
public class GatewaySmartSettingsActivity extends BaseSmartSettingsActivity {
    /**
     * Command codes passed to cmdHandler.onHappened by the switch rows and dispatched in
     * doSendCmd; no row built here sends CMD_GW_WIFI_RELAY.
     */
    private static final int CMD_GW_WIFI_RELAY = 1;
    private static final int CMD_GW_WIFI_HOTPOTS = 2;
    private static final int CMD_GW_SMART_DEFENCE = 3;
    
    /**
     * Byte values written into CommApConfig.enable and used as the action argument of
     * ClLanuserCtrl.
     */
    private static final byte ACT_DISABLE = 0;
    private static final byte ACT_ENABLE = 1;
    
    /**
     * Version thresholds, passed as the first argument to SlaveStatInfo.isUpperVersion together
     * with the slave's softVersion, that gate the clear-all row and the compat row.
     */
    private final String SUPPORT_CLEAR_VERSION = "1.0.26";// 小版本
    private final String SUPPORT_COMPAT_VERSION = "1.0.28";// 小版本
    
    /**
     * Bits of itemFlag: 1 defence, 2 hotspot, 4 compat, 8 channel, 16 clear, 32 WAN, 64 DHCP, 128
     * reboot; cleared at the start of each onProvideItems run.
     */
    private int itemFlag = 0;
    
    /**
     * The selected drawable fills two states and the gray one is the default; buildView calls this
     * once per option, so each view gets its own drawable instance.
     */
    private Drawable buildBackgroudDrawable() {
    	int radius = ScreenUtil.dp2px(getBaseContext(), 8.0f);
    	int gray = getResources().getColor(R.color.gate_gray);
    	int main = getResources().getColor(R.color.main_color);
    	
    	GradientDrawable graphUnselect = ViewUtils.buildShapeStrokeDrawable(gray, gray, 1, radius);
    	GradientDrawable graphSelected = ViewUtils.buildShapeStrokeDrawable(main, main, 1, radius);
        
        return ViewUtils.buildStateListDrawable(null, graphSelected, graphSelected, graphUnselect);
    }
    
    /**
     * commMode is the gateway's current compat mode, sent back unchanged with the new channel.
     */
    private void buildChannelAlert(final byte commMode) {
    	final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        
    	dialog.setTitle(getString(R.string.rf_gw_channel_switch));
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
        dialog.setPositiveButton(getResources().getString(R.string.common_ok), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = dialog.getEditView().getEditableText().toString();
				// Empty input only shows a toast and leaves the dialog open for another try.
				if (TextUtils.isEmpty(text)) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_no_input));
					
				} else {
					int cmd;
					try {
						// For example, "77" parses to 77 and is sent, while "0" or "200" fails the
						// range check below and the dialog stays open.
						cmd = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						// out of int range, treated as unsupported channel
						cmd = -1;
					}
					// The 1-127 range keeps the byte cast non-negative; a value above 127 would
					// wrap to a negative byte.
					if (cmd > 0 && cmd <= 127) {
						int result = CLib.ClRFGWModeSet(mHandle, commMode, (byte)cmd);
						
						if (result == CLib.RS_OK)
							AlertToast.showAlert(getBaseContext(), getResources().getString(R.string.common_success));
						else
							CLib.showRSErro(getBaseContext(), result);
						// The dialog closes after a send attempt, whether it succeeded or failed;
						// out-of-range input keeps it open.
						dialog.dismiss();
						
					} else
						AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_support));
				}
			}
		});
        
        dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.show();
    }
    
    /**
     * Returns null unless ConfigUtils.is_expo is set; onProvideItems skips null rows.
     */
    private SmartSettingsItem buildChannelItem() {
    	SmartSettingsItem<String> item = null;
    	if (!ConfigUtils.is_expo) {
    		return item;
    	}
    	
    	item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_channel_switch), null, null, new OnSelectedListener<String>() {

			@Override
			public void onSelected(View view, String selected, String unSelected) {
				// Gateway info is read when the row is tapped, not when it is built, so the dialog
				// uses the current mode; a null result is reported as offline.
				RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
				if (gwInfo != null) {
					buildChannelAlert(gwInfo.commpat);
				} else
					AlertToast.showAlert(GatewaySmartSettingsActivity.this, GatewaySmartSettingsActivity.this.getString(R.string.sys_dev_offline));
			}
		});
    	
    	return item;
    }
    
    private SmartSettingsItem buildClearDeviceItem(SlaveStatInfo statInfo) {
    	SmartSettingsItem<String> item = null;
    	
    	// A null statInfo, meaning no slave status was found, hides the row.
    	if (statInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, statInfo.softVersion)) {
    		item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_delete_all), null, null, new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String selected, String unSelected) {
					// The dialog title is the device serial number in display format.
					showDeleteAllSlaveDialog(MyUtils.formatSnShow(devInfo.sn));
				}
    		});
    	}
    	
    	return item;
    }
    
    private SmartSettingsItem buildCompatItem(SlaveStatInfo statInfo) {
    	SmartSettingsItem<String> item = null;
    	
    	if (statInfo != null) {
    		if (SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, statInfo.softVersion)) {
				item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_compat), null, null, new OnSelectedListener<String>() {
					
					@Override
					public void onSelected(View view, String selected, String unSelected) {
						RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
						if (gwInfo != null) {
							// The current mode preselects an option, and the current channel is
							// passed along so that changing the mode leaves the channel as it is.
							buildModeAlert(gwInfo.commpat, gwInfo.channel);
						} else
							AlertToast.showAlert(GatewaySmartSettingsActivity.this, GatewaySmartSettingsActivity.this.getString(R.string.sys_dev_offline));
					}
				});
    		}
    	}
    	
    	return item;
    }
    
    private SmartSettingsItem buildDhcpItem() {
    	SmartSettingsItem<String> item = null;
    	
    	if (devInfo.com_udp_info.is_support_dhcp_server) {
    		item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_inside_setting), null, null, new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String selected, String unSelected) {
					Bundle bundle = new Bundle();
					// ActivityShowType 3 opens the network page in its inside/DHCP form;
					// buildWanItem uses 1 or 2.
					bundle.putInt("handle", mHandle);
					bundle.putInt("ActivityShowType", 3);
					UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, bundle);
				}
    		});
    	}
    	
    	return item;
    }
    
    @SuppressLint("InflateParams")
	private View buildView(OnClickListener listener, byte currentMode) {
		// Inflated without a parent; the layout supplies the three option TextViews.
		View view = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
    	TextView auto = (TextView) view.findViewById(R.id.txtv_alert_mode);
    	TextView broad = (TextView) view.findViewById(R.id.txtv_alert_mode_1);
    	TextView only = (TextView) view.findViewById(R.id.txtv_alert_mode_2);
    	
    	auto.setBackgroundDrawable(buildBackgroudDrawable());
    	broad.setBackgroundDrawable(buildBackgroudDrawable());
    	only.setBackgroundDrawable(buildBackgroudDrawable());
    	
    	broad.setText(getString(R.string.rf_gw_compat_level) + "1");
    	only.setText(getString(R.string.rf_gw_compat_level) + "2");
    	
		// Mode 0 selects automatic, 1 selects level 1, and any other value selects level 2.
		if (currentMode == 0)
			auto.setSelected(true);
		else if (currentMode == 1)
			broad.setSelected(true);
		else
			only.setSelected(true);
		
		// All three options share one listener, which tells them apart by view id.
		auto.setOnClickListener(listener);
		broad.setOnClickListener(listener);
		only.setOnClickListener(listener);
    	
    	return view;
    }

    private void buildModeAlert(final byte currentMode, final byte channel) {
    	// The listener must dismiss a dialog that can only be created from a view that already
    	// holds the listener, so the dialog is handed in through setDialog after it is created.
    	AlertDialogInterface listener = new AlertDialogInterface() {
			CustomSlidDialog alertDialog;
			
			@Override
			public void setDialog(CustomSlidDialog dialog) {
				alertDialog = dialog;
			}

			@Override
			public void onClick(View view) {
				// 自动为0，兼容第一级为1，第二级别为2
				byte mode = 0;
				int vid = view.getId();
				if (vid == R.id.txtv_alert_mode) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
					
				} else if (vid == R.id.txtv_alert_mode_1) {
					mode = 1;
					AlertToast.showAlert(getApplicationContext(), 
							getString(R.string.rf_gw_compat_level) + "1");
					
				} else {
					mode = 2;
					AlertToast.showAlert(getApplicationContext(), 
							getString(R.string.rf_gw_compat_level) + "2");
				}
				
				// The chosen mode is sent with the unchanged channel, and the dialog closes
				// whatever the call returns.
				CLib.ClRFGWModeSet(mHandle, mode, channel);
				alertDialog.dismiss();
			}
		};
		
    	View view = buildView(listener, currentMode);
    	CustomSlidDialog dialog = CustomSlidDialog.viewDialog(this, view, ScreenUtil.dp2px(this, 96f));
    	listener.setDialog(dialog);
        dialog.show();
    }
    
    private SmartSettingsItem<Boolean> buildSmartDefenceItem() {
    	SmartSettingsItem<Boolean> item = null;
    	// The row appears only for an S3 gateway when linkage is supported and the current user is
    	// the community super user.
    	boolean isValid = RFGWS3Dev.isRFGWS3Dev(devInfo);
    	isValid = isValid && ConfigUtils.is_support_linkage && LinkageCommunityUtils.isSuperInCurCommunity();
    	if (isValid) {
    		boolean isSet = false;
            // The switch starts off unless LAN-user management is supported and its info is
            // present.
            if (devInfo.com_udp_info != null &&
                    devInfo.com_udp_info.support_lanusers_manage &&
                    devInfo.com_udp_info.lum_info != null)
            	isSet = devInfo.com_udp_info.lum_info.enable;
    		item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.linage_intelligent_safety), 
    				getString(R.string.linage_intelligent_safety_desc_item), isSet, 
    				new OnSelectedListener<Boolean>() {

				@Override
				public void onSelected(View view, Boolean selected, Boolean unSelected) {
					// unSelected becomes pars in doSendCmd, which enables the feature only when it
					// is Boolean true.
					cmdHandler.onHappened(CMD_GW_SMART_DEFENCE, unSelected);
				}
			});
    	}
    	
    	return item;
    }
    
    private SmartSettingsItem buildWanItem() {
    	SmartSettingsItem<String> item = null;
    	if (devInfo.com_udp_info.is_support_wan_config) {
    		item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_outside_setting), null, null, 
    				new OnSelectedListener<String>() {

				@Override
				public void onSelected(View view, String selected, String unSelected) {
					CommWanConfig config = devInfo.com_udp_info.wan_config;
					// One WAN entry opens the network page, with type 1 when wan_phy_type is 1 and
					// type 2 otherwise; two entries open the outside-settings page; a missing
					// config or any other length does nothing.
					if (config != null && config.config != null && config.config.length == 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("handle", mHandle);
						if (config.config[0].wan_phy_type == 1)
							bundle.putInt("ActivityShowType", 1);
						else
							bundle.putInt("ActivityShowType", 2);
						UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, bundle);
						
					} else if (config != null && config.config != null && config.config.length == 2)  {
						Bundle bundle = new Bundle();
						bundle.putInt("handle", mHandle);
						UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWOutsideSettingActivity.class, bundle);
					}
				}
			});
    	}
    	
    	return item;
    }
    
    private SmartSettingsItem<Boolean> buildWiFiHotItem() {
    	SmartSettingsItem<Boolean> item = null;
    	
    	// The row needs AP configuration support and a non-null ap_config; the initial switch
    	// state is enable == 1.
    	if (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_ap_config && devInfo.com_udp_info.ap_config != null) {
        	final CommApConfig apConfig = devInfo.com_udp_info.ap_config;
        	boolean isSet = (apConfig.enable == 1);
        	// The String listener opens the hotspot settings page, and the Boolean listener sends
        	// the switch change through cmdHandler.
        	item = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.rf_gw_s4_ap_config), null, 
                    isSet, null, new OnSelectedListener<String>() {

						@Override
						public void onSelected(View view, String selected, String unSelected) {
							Bundle bundle = new Bundle();
							bundle.putInt("handle", mHandle);
							UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWHotPotsSettingActivity.class, bundle);
						}
					}, 
                    new OnSelectedListener<Boolean>() {
    
                        @Override
                        public void onSelected(View view, Boolean selected, Boolean unSelected) {
                            cmdHandler.onHappened(CMD_GW_WIFI_HOTPOTS, unSelected);
                        }
                    });
    	}
    	
    	return item;
    }
    
    private void showDeleteAllSlaveDialog(String title) {
		final Resources res = getResources();
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		
		dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
		dialog.setTitle(title);
		dialog.setPositiveButton(res.getString(R.string.common_ok),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Starts as RS_OFFLINE, so a null devInfo shows the offline error instead
						// of calling delete-all.
						int result = CLib.RS_OFFLINE;
						if (devInfo != null) {
							result = RFDevGwInfo.RFGWDevDelAll(devInfo);
						}
						if (result == CLib.RS_OK)
							AlertToast.showAlert(getBaseContext(), res.getString(R.string.common_success));
						else
							CLib.showRSErro(getBaseContext(), result);
						dialog.dismiss();
					}
				});
		
		dialog.setNegativeButton(res.getString(R.string.common_cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
    
	@Override
	protected void doSendCmd(int cmd, Object pars, boolean ack) {
		// The base class handles the command first, then the gateway-specific cases below.
		super.doSendCmd(cmd, pars, ack);
		int result = 0;
		
		switch (cmd) {
		case CMD_GW_WIFI_RELAY:
		{
			if (devInfo != null && devInfo.com_udp_info != null) {
				// Flips the relay by sending the opposite of the cached repeat_onoff; pars is not
				// used here.
				boolean repeat = devInfo.com_udp_info.repeat_onoff;
				result = CLib.ClSetRelayOnoff(mHandle, !repeat);
				if (result != CLib.RS_OK) {
                    CLib.showRSErro(getBaseContext(), result);
                }
			} 
            break;
		}
		case CMD_GW_WIFI_HOTPOTS:
		{
			if (devInfo != null && devInfo.com_udp_info != null) {
				CommApConfig apConfig = devInfo.com_udp_info.ap_config;
				// Edits the cached ap_config in place before sending it; any pars that is not a
				// Boolean disables the hotspot.
				if (pars instanceof Boolean) {
					apConfig.enable = (byte)((Boolean)pars ? ACT_ENABLE : ACT_DISABLE);
					
				} else
					apConfig.enable = ACT_DISABLE;
				
				result = CLib.ClSetApConfig(mHandle, apConfig);
				if (result != CLib.RS_OK)
					CLib.showRSErro(getBaseContext(), result);
			}
			break;
		}
		
		case CMD_GW_SMART_DEFENCE:
			// The action is 1 only for a Boolean true pars, otherwise 0; the result is only
			// logged.
			int action = ACT_DISABLE;
			if (pars instanceof Boolean && (Boolean) pars)
				action = ACT_ENABLE;
			result = CLib.ClLanuserCtrl(mHandle, (byte) 0x1, action);
			Log.Activity.d("ClLanuserCtrl ret:" + result + " ,action : " + action);
			break;
		}
	}

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_GATEWAY;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();
        // When no default device info is available, no builder runs and an empty list is returned.
        if (initDefaultDevInfo()) {
            itemFlag = 0;
            // intelligent smart defence
            SmartSettingsItem<Boolean> item = buildSmartDefenceItem();
            if (item != null) {
            	item.setTitleMsg(getString(R.string.hutlon_smart_control), null, true, true, null);
            	list.add(item);
            	itemFlag |= 1;
            }
            
            // wifi hotpot
            SmartSettingsItem<Boolean> itemHot = buildWiFiHotItem();
            if (itemHot != null) {
            	itemHot.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            	list.add(itemHot);
            	itemFlag |= 2;
            }
            
            SlaveStatInfo statInfo = CLib.clLookupSlaveStatInfo(mHandle);
            // compat
            SmartSettingsItem<String> itemCompat = buildCompatItem(statInfo);
            if (itemCompat != null) {
            	// The compat row carries the device-control header only when the hotspot row,
            	// which already holds that header, was not added.
            	if ((itemFlag & 2) == 0)
            		itemCompat.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            	list.add(itemCompat);
            	itemFlag |= 4;
            }
            
            // channel
            if ((itemFlag & 4) != 0) {
            	item = buildChannelItem();
            	if (item != null) {
            		list.add(item);
                	itemFlag |= 8;
            	}
            }
            
            // clear device
            SmartSettingsItem<String> itemClear = buildClearDeviceItem(statInfo);
            if (itemClear != null) {
            	// 14 is 2|4|8, so the clear row takes the header only when none of the hotspot,
            	// compat or channel rows were added.
            	if ((itemFlag & 14) == 0)
            		itemClear.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            	list.add(itemClear);
				itemFlag |= 16;
            }
            
            // Bit 16 was set just above, so whenever the clear row exists it closes the
            // device-control section.
            if (itemClear != null && (itemFlag & 30) != 0)
            	itemClear.setLastItem(true);
            // network
            
            // outside
            SmartSettingsItem<Boolean> itemWan = buildWanItem();
            if (itemWan != null) {
            	// The WAN row heads the network section; the DHCP row takes that header only when
            	// the WAN row is absent.
            	itemWan.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
            	list.add(itemWan);
            	itemFlag |= 32;
            }
            
            // inside
            SmartSettingsItem<Boolean> itemDhcp = buildDhcpItem();
            if (itemDhcp != null) {
            	if ((itemFlag & 32) == 0)
            		itemDhcp.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
            	// The DHCP row always closes the network section when present.
            	itemDhcp.setLastItem(true);
            	list.add(itemDhcp);
            	itemFlag |= 64;
            }

            // reboot
            SmartSettingsItem<String> rebootItem = obtainRebootItem();
    		// The reboot row is added every time, under its own parameter-adjust header.
    		rebootItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, true, null);
    		list.add(rebootItem);
    		itemFlag |= 128;
    		
    		// For example, hotspot, clear and reboot rows give 2|16|128 = 146, logged as 10010010.
    		Log.Activity.i("gateway itemFlag : " + Integer.toBinaryString(itemFlag));
        }
        return list;
    }

    @Override
    protected boolean isAddCommItems() {
        // Returning true makes the base class add its common rows as well.
        return true;
    }
    
    /**
     * Adds setDialog to a click listener so the anonymous listener in buildModeAlert can receive
     * the dialog it must dismiss.
     */
    private interface AlertDialogInterface extends OnClickListener {
		public abstract void setDialog(CustomSlidDialog dialog);
	}
}
