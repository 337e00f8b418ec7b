/*
 * Builds the settings list for an air plug device and turns the user's choices into device
 * commands. onProvideItems reads the device's AirPlug and its temperature-control block, then
 * assembles toggle, expandable and link items in groups. When current_pan_type is nonzero, most
 * groups are skipped. Toggle and choice listeners pass a CMD_SMART id and the new value to
 * cmdHandler, and doSendCmd switches on the same ids to call the device API and show an error on a
 * non-OK code. The expanded states, and a LED color picked in another screen, are kept in fields
 * so that a rebuilt list still shows them.
 */
package com.galmevo.airplug.smartsettings;

import static com.galmevo.airplug.smartsettings.SmartSettingsItem.buildExtensibleChild;
import static com.galmevo.airplug.smartsettings.SmartSettingsItem.buildExtensibleItem;
import static com.galmevo.airplug.smartsettings.SmartSettingsItem.buildProSingleChoiceItem;
import static com.galmevo.airplug.smartsettings.SmartSettingsItem.buildRightMoreItem;
import static com.galmevo.airplug.smartsettings.SmartSettingsItem.buildSingleChoiceItem;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.AirconSetLedColorActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.ParaAdjustActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SwitchSocketTypeActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class AirPlugSmartSettingsActivity extends BaseSmartSettingsActivity {
	/**
	 * Command ids shared by the item listeners and the switch in doSendCmd. They count up from 1,
	 * so each one must stay distinct.
	 */
	private static final int CMD_SMART_OPEN = 1;
	private static final int CMD_SMART_WARM = CMD_SMART_OPEN + 1;
	private static final int CMD_SMART_SLEEP = CMD_SMART_OPEN + 2;
	private static final int CMD_SMART_CHILD_LOCK = CMD_SMART_OPEN + 3;
	private static final int CMD_SMART_LED = CMD_SMART_OPEN + 4;
	private static final int CMD_SMART_PUSH = CMD_SMART_OPEN + 5;
	private static final int CMD_SMART_CURVE = CMD_SMART_OPEN + 6;
	// 为了处理子项的展开
	private boolean mChildExsensible = false;
	/**
	 * Whether the LED mode item is expanded. Like mChildExsensible, it is kept here so a rebuilt
	 * list keeps the item open or closed, and it is reset to false once a mode is chosen.
	 */
	private boolean mLedExsensible = false;
	/**
	 * Taken from devInfo in onProvideItems. While it is null, the support checks return false and
	 * doSendCmd skips the commands that guard on it.
	 */
	private AirPlug airPlug = null;
	private AcTempCtrl acTempCtrl = null;
	private static final int REQUEST_CODE_LED_COLOR = 0xffff;
	/**
	 * Loaded in initUIParams. Its length bounds the LED color indexes checked here, and
	 * colorStringArray is indexed with positions inside that bound, so the two resource arrays
	 * need matching lengths.
	 */
	private int[] colorArray = null;
	private String[] colorStringArray;
	/**
	 * Index returned by the LED color screen, with -1 meaning none. getColorArrayPosition prefers
	 * it over the device's own colors.
	 */
	private int selectLedColorIndex = -1;
	
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_AIRPLUG;
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
		colorArray = getResources().getIntArray(R.array.arr_led_color);
		colorStringArray = getResources().getStringArray(R.array.led_color_items);
	}

	@Override
	protected boolean isAddCommItems() {
		return false;
	}

	@Override
	protected void obtainExtrasData(Bundle extras) {
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();
		// Without device info or an AirPlug, an empty list is returned and the fields below keep
		// their earlier values.
		if (!initDefaultDevInfo() || devInfo.airPlug == null) {
			return items;
		}

		airPlug = devInfo.airPlug;
		acTempCtrl = devInfo.airPlug.tempCtrl;
		
		// Reused for each item of the first group, so that afterwards the last one added can be
		// marked as the group's end.
		SmartSettingsItem<Boolean> smartTemperature = null;
		//新版插排机型不需要智能温控
		if (acTempCtrl != null && !isWindowAirplug()) {
			String tip = null;
			if (acTempCtrl.enable) {
				String mode = "";
				if (acTempCtrl.mode == 1) {
					mode = getString(R.string.appli_air_mode_hot);
				} else {
					mode = getString(R.string.appli_air_mode_cold);
				}
				int temp_min = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
				int temp_max = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);
				// Range text is shown only when both display temperatures are positive and
				// language is not "en". For example, 20 and 26 give "20-26" plus the unit and
				// mode, while 26 and 26 give "26" plus the unit and mode.
				if (temp_min > 0 && temp_max > 0 && !"en".equals(language)) {
					if (temp_min == temp_max) {
						tip = temp_max + MyUtils.getTempUintString(getApplicationContext()) + " " + mode;
					} else {
						tip = temp_min + "-" + temp_max + MyUtils.getTempUintString(getApplicationContext()) + " " + mode;
					}
				}
			}
			// Tapping the item body opens the thermostat screen, while flipping its switch sends
			// CMD_SMART_WARM with the new state.
			smartTemperature = buildProSingleChoiceItem(getString(R.string.smart_tempe), null, acTempCtrl.enable, tip, new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldData, String newData) {
					UIHelper.showSmartThermostat(mActivity, mHandle);
				}
			}, new OnSelectedListener<Boolean>() {

				@Override
				public void onSelected(View view, Boolean oldData, Boolean newData) {
					cmdHandler.onHappened(CMD_SMART_WARM, newData);
				}
			});
			// Heads the smart-control section, and its detail link opens the FAQ page.
			smartTemperature.setTitleMsg(getString(R.string.smart_control), getString(R.string.click_to_detail), true, false, new OnSelectedListener<Void>() {
				@Override
				public void onSelected(View view, Void oldData, Void newData) {
					UIHelper.showWebViewPage(mActivity, getString(R.string.more_menu_faq_url), getString(R.string.sys_settings_faq));
				}
			});

			items.add(smartTemperature);
		}
		//新版插排去掉智能睡眠
		if (!isWindowAirplug()){
		    smartTemperature = (SmartSettingsItem<Boolean>) buildSingleChoiceItem(getString(R.string.v3_smart_sleep), null,
                    airPlug.smart_sleep_enable, new OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldData, Boolean newData) {
                            cmdHandler.onHappened(CMD_SMART_SLEEP, newData);
                        }
                    });
            // The section title goes on the sleep item only when the temperature item, which
            // carries it otherwise, was not added.
            if (acTempCtrl == null) {
                smartTemperature.setTitleMsg(getString(R.string.smart_control), getString(R.string.click_to_detail), true, false,
                        new OnSelectedListener<Void>() {

                            @Override
                            public void onSelected(View view, Void oldData, Void newData) {
                                UIHelper.showWebViewPage(mActivity, getString(R.string.more_menu_faq_url),
                                        getString(R.string.sys_settings_faq));
                            }

                        });
            }
            items.add(smartTemperature);
		}
		// 智能开机
		if (!isWindowAirplug() && ConfigUtils.is_support_gohome) {
			smartTemperature = (SmartSettingsItem<Boolean>) buildSingleChoiceItem(getString(R.string.v3_smart_open), null,
					airPlug.smart_on_enable, new OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View view, Boolean oldData, Boolean newData) {
							cmdHandler.onHappened(CMD_SMART_OPEN, newData);
						}
					});
			items.add(smartTemperature);
		}

		//新版插排去掉温控曲线
		if (isSupportTemperCurve()&& !isWindowAirplug()) {
			// Only the first curve's flag drives the switch, and with no curves it shows as off.
			boolean enable = airPlug.tempCurve != null && airPlug.tempCurve.length > 0 && airPlug.tempCurve[0].enable;
			smartTemperature = buildProSingleChoiceItem(getString(R.string.tempe_curve), null, enable, null, new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldData, String newData) {
					UIHelper.showTemperCurve(mActivity, mHandle);
				}
			}, new OnSelectedListener<Boolean>() {
				@Override
				public void onSelected(View view, Boolean oldData, Boolean newData) {
					// With no curve yet, the switch opens the curve screen instead of sending a
					// command.
					if (airPlug != null) {
						if(airPlug.tempCurve != null && airPlug.tempCurve.length > 0){
							cmdHandler.onHappened(CMD_SMART_CURVE, newData);
						} else {
							// 还没有温控曲线，进入设置界面
							UIHelper.showTemperCurve(mActivity, mHandle);
						}
					}
				}
			});
			items.add(smartTemperature);
		}

		// Marks whichever first-group item was added last. It is null only if none was added.
		if (smartTemperature != null) {
			smartTemperature.setLastItem(true);
		}
		
		// Tracks the last item of the device-control group (timer, push, child lock, LED mode, LED
		// color), so only that item gets the end mark.
		SmartSettingsItem lastItem = null;
		//新版插排去掉定时管理
		if (!isWindowAirplug()) {
		    SmartSettingsItem<String> smartTimer = obtainTimerItem(new OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldData, String newData) {
                    Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
                    intent.putExtra("handle", mHandle);
                    startActivity(intent);
                }
            });
            smartTimer.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            items.add(smartTimer);
            lastItem = smartTimer;
		}

		//新版插排去掉消息推送配置
		if (!isWindowAirplug() && airPlug.is_support_msg_config && airPlug.msg_config != null) {
			SmartSettingsItem notice = buildSingleChoiceItem(getString(R.string.v3_smart_notice), null, airPlug.msg_config.onoff, new OnSelectedListener<Boolean>() {
				@Override
				public void onSelected(View view, Boolean oldData, Boolean newData) {
					cmdHandler.onHappened(CMD_SMART_PUSH, newData);
				}
			});
			items.add(notice);
			lastItem = notice;
		}

		if (!isWindowAirplug()) {
			List<SmartSettingsItem> children = new ArrayList<>();
			// The children are the off, all and power labels for child_lock_value 0, 1 and 2, and
			// the one matching the current value is marked selected.
			children.add(buildExtensibleChild(getString(R.string.childlock_desp_short_off), getString(R.string.childlock_desp_off), airPlug.child_lock_value == 0));
			children.add(buildExtensibleChild(getString(R.string.childlock_desp_short_all), getString(R.string.childlock_desp_all), airPlug.child_lock_value == 1));
			children.add(buildExtensibleChild(getString(R.string.childlock_desp_short_power), getString(R.string.childlock_desp_power), airPlug.child_lock_value == 2));
			// Any value other than 1 or 2 shows as off.
			String childLockContent = getString(R.string.childlock_desp_short_off);
			if (airPlug.child_lock_value == 1) {
				childLockContent = getString(R.string.childlock_desp_short_all);
			} else if (airPlug.child_lock_value == 2) {
				childLockContent = getString(R.string.childlock_desp_short_power);
			}
			SmartSettingsItem<String> childItem = buildExtensibleItem(getString(R.string.childlock_title), null, childLockContent, mChildExsensible, children, new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldData, String newData) {
					// An empty oldData with "true" or "false" is treated as expanding or
					// collapsing. Anything else is taken as the chosen child's short label, sent
					// as CMD_SMART_CHILD_LOCK, and the item collapses.
					if (TextUtils.isEmpty(oldData) && ("true".equalsIgnoreCase(newData) || "false".equalsIgnoreCase(newData))) {
						mChildExsensible = Boolean.valueOf(newData);
					} else {
						cmdHandler.onHappened(CMD_SMART_CHILD_LOCK, newData);
						mChildExsensible = false;
					}
				}
			});
			// The item is built in either case but added only when both the app config and the
			// device support child lock.
			if (ConfigUtils.is_support_child_lock && airPlug.is_support_child_lock) {
				items.add(childItem);
			}
			
			List<SmartSettingsItem> childrenLed = new ArrayList<>();
			// The children are the off, on and smart labels for air_led_smart_on_off 0, 1 and 2.
			// Any other value shows as off below.
			childrenLed.add(buildExtensibleChild(getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), airPlug.air_led_smart_on_off == 0));
			childrenLed.add(buildExtensibleChild(getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), airPlug.air_led_smart_on_off == 1));
			childrenLed.add(buildExtensibleChild(getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), airPlug.air_led_smart_on_off == 2));
			String modeContent = getString(R.string.v3_led_mode_off);
			if (airPlug.air_led_smart_on_off == 1) {
				modeContent = getString(R.string.v3_led_mode_on);
			} else if (airPlug.air_led_smart_on_off == 2) {
				modeContent = getString(R.string.v3_led_mode_smart);
			}
			SmartSettingsItem<String> childItemLed = buildExtensibleItem(getString(R.string.v3_led_mode_ctl), null, modeContent, mLedExsensible, childrenLed, new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldData, String newData) {
					// Uses the same expand-versus-choice rule as the child lock item, and a chosen
					// LED mode label is sent as CMD_SMART_LED.
					if (TextUtils.isEmpty(oldData) && ("true".equalsIgnoreCase(newData) || "false".equalsIgnoreCase(newData))) {
						mLedExsensible = Boolean.valueOf(newData);
					} else {
						cmdHandler.onHappened(CMD_SMART_LED, newData);
						mLedExsensible = false;
					}
				}
			});
			items.add(childItemLed);
			lastItem = childItemLed;
		}
		
		if (isSupportLedColor() && !isWindowAirplug()) {
			// The shown label comes from getColorArrayPosition, which falls back to index 0.
			SmartSettingsItem<String> light = buildRightMoreItem(getString(R.string.v3_style_color_set), null, colorStringArray[getColorArrayPosition()], new OnSelectedListener<String>() {
				
				@Override
				public void onSelected(View view, String oldData, String newData) {
					Intent intent = new Intent(mActivity, AirconSetLedColorActivity.class);
					intent.putExtra("handle", mHandle);
					// The picked index comes back through onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_LED_COLOR);
					
				}
			});
			
			// Cleared after use, so a picked index shows in one build only and later builds read
			// the device colors again.
			selectLedColorIndex = -1;
			items.add(light);
			lastItem = light;
		}

		if (lastItem != null) {
			lastItem.setLastItem(true);
		}
		
		// Set by whichever of the electricity, parameter, re-match and panel items is added first,
		// so only that one gets the parameter-adjust section title.
		boolean isChildAdjOpen = false;
		if (isSupportElecManager() && !isWindowAirplug()) {
			SmartSettingsItem<String> elecSet = buildRightMoreItem(getString(R.string.elec_manage), null, null, new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldData, String newData) {
					Intent intent = new Intent(mActivity, EleAdjustActivity.class);
					intent.putExtra("handle", mHandle);
					intent.putExtra("title", getString(R.string.elec_manage));
					mActivity.startActivity(intent);
				}
			});
			if (!isChildAdjOpen) {
				isChildAdjOpen = true;
				elecSet.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
			}
			items.add(elecSet);
		}
		if (isSupportParaAdjust() && !isWindowAirplug()) {
			SmartSettingsItem<String> paraSet = buildRightMoreItem(getString(R.string.parameter_adjust), null, null, new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldData, String newData) {
					Intent intent = new Intent(mActivity, ParaAdjustActivity.class);
					intent.putExtra("handle", mHandle);
					startActivity(intent);
				}
			});
			if (!isChildAdjOpen) {
				isChildAdjOpen = true;
				paraSet.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
			}
			items.add(paraSet);
		}
		
		if (!isWindowAirplug()) {
            SmartSettingsItem<String> chemach = buildRightMoreItem(getString(R.string.v3_list_long_changmatch), null, null,
                    new OnSelectedListener<String>() {

                        @Override
                        public void onSelected(View view, String oldData, String newData) {
                            // Opens the edit screen in re-match mode only while the device is
                            // online; otherwise an offline alert is shown.
                            if (devInfo != null && devInfo.is_online) {
                                Intent intent = new Intent(mActivity, SmartSocketEditInfoActivity.class);
                                intent.putExtra("dev_handle", mHandle);
                                intent.putExtra("isLongChangematch", true);
                                startActivity(intent);
                            } else {
                                AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                            }
                        }

                    });
            if (!isChildAdjOpen) {
                isChildAdjOpen = true;
                chemach.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
            }
            items.add(chemach);
		}
		
		// Unlike the items above, the panel switch is also offered when the panel type is nonzero,
		// as long as the device supports it.
		if(isSupportSwitchPan()){
		    SmartSettingsItem<String> chpantype = buildRightMoreItem(getString(R.string.v3_list_long_changtype), null, null,
		            new OnSelectedListener<String>() {

		                @Override
		                public void onSelected(View view, String oldData, String newData) {
		                    // Needs the device online, and passes the current panel type along
		                    // with the handle.
		                    if (devInfo != null && devInfo.is_online) {
		                        Intent intent = new Intent(mActivity, SwitchSocketTypeActivity.class);
		                        intent.putExtra("dev_handle", devInfo.handle);
		                        intent.putExtra("panType", devInfo.airPlug.current_pan_type);
		                        startActivity(intent);
		                    } else {
		                        AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
		                    }
		                }
		            });
            if (!isChildAdjOpen) {
                isChildAdjOpen = true;
                chpantype.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
            }
            items.add(chpantype);
		}
		
		// Reboot, info and upgrade are added in every non-empty list, and the reboot and upgrade
		// items end their groups.
		SmartSettingsItem<String> rebootItem = obtainRebootItem();
		rebootItem.setLastItem(true);
		items.add(rebootItem);
		
		SmartSettingsItem<String> info = buildRightMoreItem(getString(R.string.dev_settings_info), null, null, new OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldData, String newData) {
				// Looks the device up again by handle at tap time and stores it in devInfo. A null
				// result shows the offline alert.
				devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if (devInfo != null) {
					Intent intent = new Intent(mActivity, DevInfoActivity.class);
					Bundle b = new Bundle();
					b.putString("slave_name", devInfo.getShowNickorName());
					b.putInt("slave_handle", devInfo.handle);
					b.putLong("slave_sn", devInfo.sn);
					b.putInt("slave_type", devInfo.sub_type);
					b.putBoolean("isAirPlug", true);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
				}
			}
		});
		info.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
		items.add(info);
		
		SmartSettingsItem<String> upgradeItem = obtainUpgradeItem();
		upgradeItem.setLastItem(true);
		items.add(upgradeItem);

		return items;
	}
	
	private boolean isSupportElecManager()
	{
		return (this.airPlug != null)? this.airPlug.is_support_elec_stat : false;
	}
	
	private boolean isSupportParaAdjust()
	{
		// Parameter adjust is offered when the device supports either parameter adjustment or room
		// temperature adjustment.
		return (airPlug != null)? (airPlug.is_support_param_ajust || airPlug.is_support_room_temp_ajust) : false;
	}
	
	private boolean isSupportLedColor(){
		boolean bConfig = (airPlug != null);
		bConfig = bConfig && airPlug.is_support_led_color;
		// Supported only if the device flag is set and at least one of the on and off color
		// indexes lies within colorArray.
		boolean bValidColor_on = (airPlug.led_color_on >= 0 && airPlug.led_color_on < colorArray.length);
		boolean bValidColor_off = (airPlug.led_color_off >= 0 && airPlug.led_color_off < colorArray.length);
		bConfig = bConfig && (bValidColor_on || bValidColor_off);
		return bConfig;
	}
	
	private int getColorArrayPosition(){
		int colorIndex = 0;
		// A picked index within range wins. Otherwise, when the on and off colors match and lie in
		// 1..length-1, that color is used, and in every other case the result is 0. For example,
		// with 8 colors and no pick, on = off = 3 gives 3, while on = 2 and off = 5 gives 0.
		if(selectLedColorIndex >= 0 && selectLedColorIndex < colorArray.length){
			colorIndex = selectLedColorIndex;
		}else if(airPlug.led_color_on == airPlug.led_color_off){
			if(airPlug.led_color_on > 0 && airPlug.led_color_on < colorArray.length){
				colorIndex = airPlug.led_color_on;
			}else if(airPlug.led_color_off > 0 && airPlug.led_color_off < colorArray.length){
				colorIndex = airPlug.led_color_off;
			}
		}
		return colorIndex;
	}
	
	private boolean isWindowAirplug(){
		// Any nonzero panel type counts here, and this hides most items in onProvideItems.
		return airPlug != null && airPlug.current_pan_type != 0;
	}
	
	// 是否能够设置面板
	private boolean isSupportSwitchPan(){
	    return airPlug != null && airPlug.is_support_switch_pan;
	}
	
	// 是否支持温控曲线
	private boolean isSupportTemperCurve(){
	    return airPlug != null && airPlug.is_support_temp_curve;
	}

	@Override
	protected void doSendCmd(int cmd, Object data, boolean ignoreFail) {
		// Base handling runs first. nErrCode stays -1 in branches that send nothing.
		super.doSendCmd(cmd, data, ignoreFail);
		int nErrCode = -1;
		switch (cmd) {
		case CMD_SMART_OPEN://一键智能开关
			if (airPlug != null) {
				// The data value is not read: the inverse of the stored smart_on_enable is sent,
				// and the stored flag is flipped only on success.
				nErrCode = airPlug.SaAirSetSmartPowerON(!airPlug.smart_on_enable);
				if (nErrCode != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), nErrCode);
				} else {
					airPlug.smart_on_enable = !airPlug.smart_on_enable;
					// Turning the feature on starts the cell tracking service. Turning it off
					// stops the service only when UserManager reports no smart device for this
					// user type.
					if (airPlug.smart_on_enable) {
						CellIdInfoService.startCellTrackService(getBaseContext());
					} else {
						if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
							CellIdInfoService.stopCellTrackService();
						}
					}
				}
				if (nErrCode != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), nErrCode);
				}
			}
			break;
		case CMD_SMART_WARM://智能温控开关
			if (acTempCtrl != null) {
				// When temp_min is 0, the thermostat screen is opened instead of sending.
				if (0 == acTempCtrl.temp_min) {
					UIHelper.showSmartThermostat(mActivity, mHandle);
					break;
				}
				// The new flag is written into acTempCtrl, which the list also reads, and the
				// whole control block is sent for this handle.
				acTempCtrl.enable = Boolean.valueOf(data.toString());
				nErrCode = airPlug.setTempCtrl(mHandle, acTempCtrl);

				if (nErrCode != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), nErrCode);
				}
			}
			break;
		case CMD_SMART_SLEEP:// 智能睡眠
			if (airPlug != null) {

				boolean enable = Boolean.valueOf(data.toString());
				nErrCode = airPlug.SaAirSetSmartSleep(enable);
				if (nErrCode != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), nErrCode);
				} else {
					// The stored flag is updated only after a successful call.
					airPlug.smart_sleep_enable = enable;
				}
			}
			break;
		case CMD_SMART_CHILD_LOCK:
			// Maps the chosen label back to a value by a case-insensitive match against the short
			// labels: all gives 1, power gives 2, and anything else gives 0.
			boolean allOpen = getString(R.string.childlock_desp_short_all).equalsIgnoreCase(data.toString());
			boolean onnOPen = getString(R.string.childlock_desp_short_power).equalsIgnoreCase(data.toString());
			byte childLockValue = 0;
			if (allOpen) {
				childLockValue = 1;
			} else if (onnOPen) {
				childLockValue = 2;
			} else {
				childLockValue = 0;
			}
			// The value is stored on airPlug before the command is sent.
			airPlug.child_lock_value = childLockValue;
			nErrCode = airPlug.SetChildLockStat(childLockValue);
			if (nErrCode != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), nErrCode);
			}
			break;
		case CMD_SMART_LED:
			// Mode 1 comes from the on label and 2 from the smart label. Anything else, including
			// the off label, gives 0.
			int ledMode = 0;
			if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(data.toString())) {
				ledMode = 1;
			} else if (getString(R.string.v3_led_mode_smart).equalsIgnoreCase(data.toString())) {
				ledMode = 2;
			}
			if (airPlug != null) {
				nErrCode = airPlug.SaAirCtrlLedPower(ledMode);
				if (nErrCode != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), nErrCode);
				}
			}
			break;
		case CMD_SMART_PUSH:
			// Sets the switch on the shared config, calls setMsgConfig on it, then sends the whole
			// config for this handle.
			airPlug.msg_config.onoff = Boolean.valueOf(data.toString());
			airPlug.msg_config.setMsgConfig();
			CLib.ClSaSetAirMsgConfig(mHandle, airPlug.msg_config);
			break;
		case CMD_SMART_CURVE:
			// Needs at least one curve block with at least one curve entry; otherwise the curve
			// screen is opened.
			if (airPlug != null && airPlug.tempCurve != null && airPlug.tempCurve.length > 0
					&& airPlug.tempCurve[0].curves != null && airPlug.tempCurve[0].curves.length > 0) {
				AcTempCurve curve = airPlug.tempCurve[0];
				// Flips the first curve's flag instead of reading data, then sends that curve
				// through the static call.
				curve.enable = !curve.enable;
				nErrCode = AirPlug.AcCtrTempCurve(mHandle, curve);
				if (nErrCode != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), nErrCode);
				}
			} else {
				UIHelper.showTemperCurve(mActivity, mHandle);
			}
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Asks the command handler for an immediate refresh each time the screen starts.
		cmdHandler.doRefreshNow();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the LED color screen is used, and a missing extra leaves the
		// index at -1.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_LED_COLOR){
			if(data != null){
				selectLedColorIndex = data.getIntExtra("select_color_index", -1);
			}
		}
	}
}
