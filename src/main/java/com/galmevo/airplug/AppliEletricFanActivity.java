/*
 * Screen for one electric-fan appliance, identified by the int handle in the launching intent and
 * driven through the CLib library. onCreate lays out the static dashboard. Each onStart, and each
 * UE_INFO_MODIFY event, looks the device up again and then either shows the offline panel or fills
 * the dashboard from the fan's state: work flag, gear, power, timer and shake. Button clicks
 * arrive through baseViewOnClickListerCallBack and become CLib set requests. Their results come
 * back later as OK or FAULT events in CallbackHandler and are shown as toasts.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaElectricfan;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * initViews reads fields that are assigned only in initSubView, so that hook must have run by the
 * time onCreate calls initViews.
 */
public class AppliEletricFanActivity extends BaseActivity {
	private Bundle Extras;
	private DevInfo dev;
	/**
	 * Read from the intent's "handle" extra and left at 0 when the intent has no extras; every
	 * CLib lookup and set call in this class uses it.
	 */
	private int handle;
	/**
	 * Stays null until initData finds a device of sub_type IJ_ELECTRICFAN that carries fan data;
	 * every click handler checks it before reading its fields.
	 */
	private IaElectricfan eletricfan;
	/**
	 * Set to 1 by a power-on request and 2 by a power-off request, and 0 before either;
	 * CallbackHandler uses it to choose the toast text. Nothing resets it, so a later work event
	 * reuses the last direction.
	 */
	private int power_temp;

	private View view_main_content, //
	view_no_content, //
	view_oper, //
	view_center_main, //
	view_aircondition;

	Button btn_on, //
	btn_off, //
	btn_timer, //
	btn_wind, //
	btn_ultr, //
	btn_anion;

	TextView txt_oncontent_desp, //
	txt_timer_desp, //
	txt_state, //
	txt_center_num, //
	txt_center_num_desp, //
	txt_center_num_unit, //
	txt_now_w, //
	txt_temp0, //
	txt_temp15, //
	txt_temp30, //
	txt_temp45, //
	txt_timer, //
	txt_wind, //
	txt_ultr, //
	txt_anion, //
	txt_small_left_desp, //
	txt_small_left_num, //
	txt_small_left_unit, //
	txt_small_right_desp, //
	txt_small_right_num, //
	txt_small_right_unit;

	ImageView img_state, aircondition_imageview_needle;

	/**
	 * Angle the needle was last sent to; each animation starts from here so the needle moves on
	 * from its previous position.
	 */
	private float mNeedleCurrentDegree = 0;

	private float mNeedleNextDegree = 0;

	/**
	 * Passed to Animation.setDuration, which takes milliseconds.
	 */
	private final static short NEEDLE_ANIMATION_DURATION = 500;
	/**
	 * Gear targets are 100 degrees apart: gear 1 goes to 30, 2 to 130, 3 to 230 and 4 to 330.
	 */
	private final static short DEGREE_MID = 230;
	private final static short DEGREE_HI = 330;
	private final static short DEGREE_LOW = 130;
	private final static short DEGREE_SLEEP = 30;
	View view_left, view_right, view_oper4;

	/**
	 * Sends a request only when the fan reports off; when it is already on, a toast says so; with
	 * no fan data it does nothing. power_temp is set before the call so the later callback can
	 * name the action.
	 */
	public void onClickPowerOn(View mButton) {
		if (null != eletricfan) {
			if (false == eletricfan.work) {
				power_temp = 1;
				int res = CLib.ClSetIaEleFanWork(handle, true);
				// A non-OK code is shown right away; the device's own answer comes later as a work
				// OK or FAULT event.
				if (CLib.RS_OK != res) {
					CLib.showRSErro(this.getBaseContext(), res);
				}
			} else {
				AlertToast.showAlert(this,
						this.getString(R.string.appli_on_already));
			}
		}
	}

	/**
	 * Mirror of onClickPowerOn: it only sends when the fan reports on, and tags the request with
	 * power_temp 2.
	 */
	public void onClickPowerOff(View mButton) {
		if (null != eletricfan) {
			if (true == eletricfan.work) {
				power_temp = 2;

				int res = CLib.ClSetIaEleFanWork(handle, false);
				if (CLib.RS_OK != res) {
					CLib.showRSErro(this.getBaseContext(), res);
				}
			} else {
				AlertToast.showAlert(this,
						this.getString(R.string.appli_off_already));
			}
		}
	}

	/**
	 * Handler for the timer_info text; it opens the same chooser as the timer button and, unlike
	 * gear and shake, does not require the fan to be on.
	 */
	public void onCllickTimer(View mButton) {
		showTimerChooser();
	}

	public void onClickBtnTimer(View mButton) {
		showTimerChooser();
	}

	/**
	 * The gear dialog opens only while the fan is working; otherwise the user is asked to switch
	 * it on first.
	 */
	public void onClickBtnGear(View mButton) {
		if (null != eletricfan) {
			if (null != eletricfan) {
				if (true != eletricfan.work) {
					AlertToast.showAlert(this,
							this.getString(R.string.appli_on_first));
				} else {
					showGearDialog();
				}
			}
		}
	}

	public void onClickBtnShake(View mButton) {
		if (null != eletricfan) {
			if (null != eletricfan) {
				if (true != eletricfan.work) {
					AlertToast.showAlert(this,
							this.getString(R.string.appli_on_first));
				} else {
					// Toggles by sending the opposite of the reported shake flag; the label
					// changes only after the device reports new info.
					int res = CLib.ClSetIaEleFanShark(handle, !eletricfan.shake);
					if (CLib.RS_OK != res) {
						CLib.showRSErro(this.getBaseContext(), res);
					}
				}
			}
		}
	}

	private void addChangingListener(final WheelView wheel, final String label) {
	}

	/**
	 * Requires eletricfan to be non-null. For gears outside 1 to 4 the needle is hidden and
	 * mNeedleNextDegree keeps its previous target.
	 */
	private void calcuNextDegree() {
		switch (eletricfan.gear) {
		case 1:// 睡眠风
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_SLEEP;
			break;
		case 2:// 低风
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_LOW;
			break;
		case 3:// 中风
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_MID;
			break;
		case 4:// 高风
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_HI;
			break;
		default:// 不显示指针
			aircondition_imageview_needle.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * When the gear has not changed, the from and to angles are equal, so the animation shows no
	 * motion.
	 */
	private void drawNeedleOnDashboard() {
		if (eletricfan != null) {
			calcuNextDegree();
			startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
		}
	}

	/**
	 * Each early return leaves eletricfan and the views as they were. An offline device still goes
	 * on to fill the dashboard from its fan data, underneath the offline panel.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);

		if (null == dev) {
			return;
		}
		if (dev.sub_type != Slave.IJ_ELECTRICFAN) {
			return;
		}

		// Both branches pass the same text; only the flag matters, because the text is ignored
		// when the panel is hidden.
		if (false == dev.is_online) {
			showLayoutNoContent(true, this.getString(R.string.sys_dev_offline));
		} else {
			showLayoutNoContent(false, this.getString(R.string.sys_dev_offline));
		}

		eletricfan = dev.eletricFan;
		if (null == eletricfan) {
			return;
		}

		// setWorkingState sets the wind and shake button backgrounds, and setOperBtnState then
		// fills their labels, so the visuals and the text are updated together.
		setWorkingState();
		setCenterData();
		drawNeedleOnDashboard();
		setOperBtnState();
	}

	/**
	 * Rebuilds the menu on each call. The device entry appears only while the device is online,
	 * and the last entry depends on whether the user is a phone user. The listener picks an action
	 * by comparing the label text, so these strings must stay distinct.
	 */
	private void initTitle() {
		List<MoreMenuData> moreMenus = new ArrayList<MoreMenuData>();

		String title = this.getString(R.string.control_center);
		if (null != dev) {
			if (dev.is_online) {
				title = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
				moreMenus
						.add(new MoreMenuData(R.drawable.fun_dev_control_center,
								title));
			}
		}

		moreMenus.add(new MoreMenuData(R.drawable.fun_set_color, this
				.getString(R.string.system_settings)));
		moreMenus.add(new MoreMenuData(R.drawable.sys_reboot, this.getString(R.string.sys_dev_reroot)));
		moreMenus.add(new MoreMenuData(R.drawable.sys_us, this.getString(R.string.sys_settings_about)));
		UserInfo userInfo = CLib.UserLookup(handle);
		if (null != userInfo && userInfo.is_phone_user) {
			moreMenus.add(new MoreMenuData(R.drawable.set_logout, this.getString(R.string.phone_main_title)));
		} else {
			moreMenus.add(new MoreMenuData(R.drawable.set_logout, this.getString(R.string.phone_more_exit)));
		}

		setMoreMenu(true, moreMenus,
				new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface mDialog, int witch, CharSequence str) {

						// The gateway title opens the device info screen for the slave at
						// dev.idx_slave, but only while that slave is BMS_BIND_ONLINE.
						if (SlaveStatInfo.is_gateway_title(
								AppliEletricFanActivity.this, str)) {
							if (null != dev) {
								Slave slave = null;
								if (dev.objs != null) {
									slave = (Slave) dev.objs[dev.idx_slave];
								}
								if (null != slave
										&& slave.status == Obj.BMS_BIND_ONLINE) {
									Intent mIntent = new Intent(
											AppliEletricFanActivity.this,
											DevInfoActivity.class);
									mIntent.putExtra("slave_handle",
											slave.handle);
									mIntent.putExtra("slave_sn", slave.sn);
									mIntent.putExtra("slave_name", slave.name);
									mIntent.putExtra("slave_type",
											slave.dev_type);
									startActivity(mIntent);
								} else {
									AlertToast.showAlert(
											AppliEletricFanActivity.this,
											getString(R.string.sys_dev_offline));
								}
							}
						} else {
							if (str.equals(getString(R.string.phone_more_problems))) {
								// 无操作
							} else if (str.equals(getString(R.string.sys_settings_about))) {
								Intent mIntent = new Intent();
								mIntent.putExtra("handle", handle);
								mIntent.setClass(
										AppliEletricFanActivity.this,
										AppAboutActivity.class);
								startActivity(mIntent);
							} else if (str.equals(getString(R.string.phone_more_exit))) {
								// Switches account, passing the handle and username when the user
								// is found, and closes this screen.
								Intent mIntent = new Intent(
										AppliEletricFanActivity.this,
										SwitchAccountActivity.class);
								UserInfo userInfo = CLib.UserLookup(handle);
								if (null != userInfo) {
									mIntent.putExtra("handle", handle);
									mIntent.putExtra("username",
											userInfo.username);
								}
								startActivity(mIntent);
								finish();
							} else if (str.equals(getString(R.string.system_settings))) {
								Intent mIntent = new Intent(
										AppliEletricFanActivity.this,
										SystemSettingsActivity.class);
								mIntent.putExtra("handle", handle);
								startActivity(mIntent);
							} else if (str.equals(getString(R.string.more_secrety))) {
								// Looks the device up again so the login and network types checked
								// below are current.
								dev = CLib.DevLookup(handle);
								if (dev == null) {
									return;
								}
								int loginType = dev.login_type;
								if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
									AlertToast.showAlert(AppliEletricFanActivity.this,
											getString(R.string.sys_dev_off_line));
								} else {
									Log.BindPhone.i(String
											.format("登陆类型： login_type=%d, net_type=%d",
													loginType, dev.net_type));
									// Unbound and normal logins go to the bind tip screen and
									// bound logins go to the bind tab screen; any other login type
									// does nothing.
									if (loginType == DevInfo.LT_UNBIND
											|| loginType == DevInfo.LT_NORMAL) {
										Intent mIntent = new Intent(
												AppliEletricFanActivity.this,
												BindPhoneTipActivity.class);
										mIntent.putExtra("handle", handle);
										mIntent.putExtra("login_type",
												loginType);
										startActivity(mIntent);
									} else if (loginType == DevInfo.LT_BIND) {
										Intent mIntent = new Intent(
												AppliEletricFanActivity.this,
												BindPhoneTabActivity.class);
										mIntent.putExtra("handle", handle);
										startActivity(mIntent);
									}
								}
							} else if (str.equals(getString(R.string.sys_dev_reroot))) {
								// A reboot is offered only when checkLoginType allows it and the
								// slave at idx_slave matches this device's sn and is bound online.
								if (!DevInfo.checkLoginType(handle,AppliEletricFanActivity.this,getBaseContext())) {
									return;
								}
								if (dev == null || dev.objs == null) {
									return;
								}
								Slave slave = (Slave) dev.objs[dev.idx_slave];
								if (slave == null || slave.sn != dev.sn) {
									return;
								}
								if (slave.status == Obj.BMS_BIND_ONLINE) {
									showRebootDialog(slave);
								} else {
									AlertToast.showAlert(
											AppliEletricFanActivity.this,
											getString(R.string.sys_dev_offline));
								}
							} else if (str.equals(getString(R.string.phone_main_title))) {
								// Sets the inherited showBindTip flag before this screen closes.
								showBindTip = true;
								finish();
							}
						}
					}
				});

	}

	/**
	 * Static setup run once from onCreate. It shows the dashboard, hides the two side panels and
	 * the fourth operation slot, and labels the gear scale. The wind, shake and unit texts set
	 * here are placeholders that showGear, showShake and setCenterData overwrite once fan data
	 * arrives.
	 */
	private void initViews() {
		view_aircondition.setVisibility(View.VISIBLE);
		txt_center_num_desp
				.setText(getString(R.string.appli_cur_watertemper));
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);

		// Swings the needle from 0 to the sleep angle, so mNeedleCurrentDegree is 30 before the
		// first data arrives.
		startRotateWithAnimation(0, DEGREE_SLEEP);
		txt_center_num_desp.setVisibility(View.INVISIBLE);
		txt_center_num_unit
				.setText(getString(R.string.appli_fan_desp_sleep));
		txt_temp0.setText(getString(R.string.appli_fan_gear_sleep));
		txt_temp15.setText(getString(R.string.appli_fan_gear_center_low));
		txt_temp30.setText(getString(R.string.appli_fan_gear_center_mid));
		txt_temp45.setText(getString(R.string.appli_fan_gear_center_hi));

		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_timer));

		btn_wind.setBackgroundResource(R.drawable.controls_wind_off_selector);
		// Builds the label by putting a text in place of the common_replace_char placeholder in
		// the template.
		txt_wind.setText(getString(R.string.appli_watertemper_set).replace(
				getString(R.string.common_replace_char),
				getString(R.string.appli_aircleaner_center_desp_defualt)));

		btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_off_selector);
		txt_ultr.setText(getString(R.string.appli_water_set).replace(
				getString(R.string.common_replace_char),
				getString(R.string.appli_airheater_mode_no)));
		
		
		view_oper4.setVisibility(View.GONE);
	}

	/**
	 * Standby look: off background, rest icon, and the off variants of the wind and shake buttons.
	 */
	private void onStandby() {
		view_center_main
				.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));

		btn_wind.setBackgroundResource(R.drawable.controls_wind_off_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_shake_off_selector);
	}
	
	/**
	 * The gear number shown is clamped to 1..4, so gear 0 shows "1" and gear 7 shows "4". A timer
	 * of 0 hides the timer text. Otherwise the formatted duration gets an off or on suffix, chosen
	 * by the work flag.
	 */
	private void setCenterData() {
		
		if (eletricfan.gear <= 0) {
			txt_center_num.setText("1");
		} else if (eletricfan.gear > 4){
			txt_center_num.setText("4");
		} else{
			txt_center_num.setText(eletricfan.gear + "");
		}
		
		txt_now_w.setText(eletricfan.power + "W");
		txt_center_num_unit.setText(eletricfan.getGearCenterDesp(this.getBaseContext()));
		if (eletricfan.timer == 0) {
			txt_timer_desp.setVisibility(View.INVISIBLE);
		} else {
			txt_timer_desp.setVisibility(View.VISIBLE);	
			if (eletricfan.work == true) {
				txt_timer_desp.setText(TimeUtils.durationFormat(this, eletricfan.timer, true) + getString(R.string.appli_timer_off));
			} else {
				txt_timer_desp.setText(TimeUtils.durationFormat(this, eletricfan.timer, true) + getString(R.string.appli_timer_on));
			}
		}
	}

	private void setOperBtnState() {
		showGear();
		showShake();
	}

	private void setWorkingState() {
		if (eletricfan.work) {
			onWork();
		} else {
			onStandby();
		}

	}

	/**
	 * Puts the fan's own gear description into the placeholder of the wind template.
	 */
	private void showGear() {
		txt_wind.setText(getString(R.string.appli_wind_set).replace(
				getString(R.string.common_replace_char), eletricfan.getGearDesp(this.getBaseContext())));
	}

	/**
	 * The choices are indexed 0 to 3, and the chosen index plus 1 is sent as the gear. The
	 * preselection maps gear 3 to index 2, and any gear above 4 to index 3.
	 */
	private void showGearDialog() {
		String [] strs = new String[4];
		strs[0] = this.getString(R.string.appli_fan_gear_sleep);
		strs[1] = this.getString(R.string.appli_low);
		strs[2] = this.getString(R.string.appli_mid);
		strs[3] = this.getString(R.string.appli_hi);

		int selected_item = eletricfan.gear >= 0 ? (eletricfan.gear > 4 ? 3 : eletricfan.gear - 1) : 0;
		new CustomDialog(this)
				.setTitle(this.getString(R.string.appli_fan_gear_title))
				.setCancelable(true)
				.setSingleChoiceItems(strs, selected_item, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface mDialog, int which, CharSequence content) {
						// 档位从1开始
						CLib.ClSetIaEleFanGear(handle, which+1);
						mDialog.dismiss();
					}
				})

				.setNegativeButton(this.getString(R.string.common_cancle), null).show();

	}

	/**
	 * Shows either the main dashboard with its operation bar or the no-content panel. A null text
	 * keeps the panel's previous message.
	 */
	private void showLayoutNoContent(boolean isShow, String content) {
		if (isShow) {
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);

			if (null != content) {
				txt_oncontent_desp.setText(content);
			}

		} else {
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}

	private void showRebootDialog(Slave slave) {
		CustomSlidDialog mDialog = CustomSlidDialog.msgDevRebootDialog(this,slave.handle,MyUtils.formatSnShow(slave.sn));
		mDialog.show();
	}

	/**
	 * Puts on or off, from the reported shake flag, into the shake template.
	 */
	private void showShake() {
		if (eletricfan.shake) {
			txt_ultr.setText(getString(R.string.appli_shake_set).replace(
					getString(R.string.common_replace_char), getString(R.string.plug_on)));
		} else {
			txt_ultr.setText(getString(R.string.appli_shake_set).replace(
					getString(R.string.common_replace_char), getString(R.string.plug_off)));
		}
	}

	/**
	 * Only the hour wheel is shown. Its index times 30 is sent as the timer, and it starts at
	 * timer / 30, so a timer of 95 preselects index 3 and is sent back as 90 if confirmed
	 * unchanged.
	 */
	private void showTimerChooser() {
		View timepickerview;
		LayoutInflater inflater = (LayoutInflater) this
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		timepickerview = inflater.inflate(R.layout.plug_time_layout, null);
		
		WheelView wheel_desp = (WheelView) timepickerview.findViewById(R.id.desp);
		// The description and minutes wheels in the shared layout are hidden, leaving a single
		// value wheel.
		wheel_desp.setVisibility(View.GONE);
		
		final WheelView wheel_time = (WheelView) timepickerview.findViewById(R.id.hour);
		NumericWheelAdapter adapter_time = new NumericWheelAdapter(this, 0,
				15, 5);
		wheel_time.setAdapter(adapter_time);
		if (null != eletricfan) {
			wheel_time.setCurrentItem(eletricfan.timer / 30);
		}
		wheel_time.setCyclic(false);


		WheelView wheel_mins = (WheelView) timepickerview.findViewById(R.id.mins);
		wheel_mins.setVisibility(View.GONE);

		addChangingListener(wheel_time, this.getString(R.string.appli_timer_unit));

		new CustomDialog(this)
				.setTitle(getString(R.string.appli_timer_title))
				.setView(timepickerview)
				.setPositiveButton(this.getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(
									CustomDialogInterface mDialog, int witch,
									CharSequence str) {
								// If the fan data has gone, the dialog closes without sending
								// anything.
								if (null == eletricfan) {
									mDialog.dismiss();
									return;
								}
								int times = wheel_time.currentItem * 30;
								
								int res = CLib.ClSetIaEleFanTimer(handle, times);
								if (CLib.RS_OK != res) {
									CLib.showRSErro(
											AppliEletricFanActivity.this
													.getBaseContext(), res);
								}
								mDialog.dismiss();
							}
						}).setNegativeButton(this.getString(R.string.common_cancle), null)
				.show();

	}

	/**
	 * 通过动画实现指针平滑移动到目标度数
	 * 
	 * @param fromDegree
	 *            从 fromDegree 度
	 * @param toDegree
	 *            移动到 toDegree 度
	 */
	private void startRotateWithAnimation(float fromDegree, float toDegree) {
		// Both pivots are 0.5 relative to the view itself, so the needle turns about its centre.
		RotateAnimation rotateAnim = new RotateAnimation(fromDegree, toDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setDuration(NEEDLE_ANIMATION_DURATION);
		// The fill-after flag keeps the needle at its end angle rather than snapping back to the
		// from angle.
		rotateAnim.setFillAfter(true); // 动画结束时保持动画结束时的状态
		aircondition_imageview_needle.startAnimation(rotateAnim);
		// Updated as soon as the animation starts, not when it ends, so a call made mid-animation
		// starts from the new target.
		mNeedleCurrentDegree = toDegree; // 更新当前度数为动画结束时指向的度数
	}
	
	/**
	 * Runs the base handler first. An info change does a full refresh: title lookup, then data,
	 * then menu. Every other case only shows a toast. The handle parameter hides the field but is
	 * not used in the cases here.
	 */
	@Override
	public void CallbackHandler(int type, int handle, int param) {
		super.CallbackHandler(type, handle, param);

		switch (type) {
		case CLib.UE_INFO_MODIFY:
			refreshDev();
			initData();
			initTitle();
			break;

		// power_temp 1 or 2 picks the on or off wording; 0, meaning no power button has been
		// pressed on this screen, gives the generic message.
		case CLib.IE_ELECTRICFAN_SET_WORK_OK:
			if (power_temp == 1) {
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
			} else if(power_temp == 2) {
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
			} else {
			AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));	
			}
			break;

		case CLib.IE_ELECTRICFAN_SET_WORK_FAULT:
			if (power_temp == 1) {
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
			} else if (power_temp == 2) {
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
			} else {
			AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
			}

			break;

		case CLib.IE_ELECTRICFAN_SET_GEAR_OK:
			AlertToast.showAlert(this, getString(R.string.appli_info_gear_ok));
			break;

		case CLib.IE_ELECTRICFAN_SET_GEAR_FAULT:
			AlertToast.showAlert(this, getString(R.string.appli_info_gear_fail));
			break;

		case CLib.IE_ELECTRICFAN_SET_TIMER_OK:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
			break;

		case CLib.IE_ELECTRICFAN_SET_TIMER_FAULT:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
			break;

		case CLib.IE_ELECTRICFAN_SET_SHAKE_OK:
			AlertToast.showAlert(this, getString(R.string.appli_info_shark_ok));
			break;

		case CLib.IE_ELECTRICFAN_SET_SHAKE_FAULT:
			AlertToast.showAlert(this, getString(R.string.appli_info_shark_fail));
			break;
		}

	}

	/**
	 * Routes the six views registered in initSubView to their handlers; any other id is ignored.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if (null != view) {
			switch (view.getId()) {
			case R.id.timer_info:
				onCllickTimer(view);
				break;

			case R.id.butt_power_on:
				onClickPowerOn(view);
				break;

			case R.id.butt_power_off:
				onClickPowerOff(view);
				break;

			case R.id.button_timer:
				onClickBtnTimer(view);
				break;

			case R.id.button_wind:
				onClickBtnGear(view);
				break;

			case R.id.button_ultraviolet:
				onClickBtnShake(view);
				break;

			}
			
		}

	}

	/**
	 * Binds every view field after the layout is set. Only the six views below get the click
	 * listener, and they match the six cases in baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {

		view_main_content = findViewById(R.id.rel_main_content);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);

		view_oper = findViewById(R.id.lin_oper);
		view_center_main = findViewById(R.id.rel_main_dash_aircondition);
		view_aircondition = findViewById(R.id.layout_dash_aircondition);
		btn_on = (Button) findViewById(R.id.butt_power_on);
		btn_off = (Button) findViewById(R.id.butt_power_off);
		img_state = (ImageView) findViewById(R.id.img_state_aircondition);
		txt_state = (TextView) findViewById(R.id.txt_state_aircondition);
		aircondition_imageview_needle = (ImageView) findViewById(R.id.aircondition_imageview_needle_aircondition);
		txt_center_num_desp = (TextView) findViewById(R.id.txt_main_center_desp_aircondition);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_aircondition);
		txt_center_num_unit = (TextView) findViewById(R.id.txt_main_center_num_unit_aircondition);
		txt_now_w = (TextView) findViewById(R.id.txt_now_w_aircondition);
		txt_timer_desp = (TextView) findViewById(R.id.timer_info_aircondition);

		txt_temp0 = (TextView) findViewById(R.id.txt_pm0_aircondition);
		txt_temp15 = (TextView) findViewById(R.id.txt_pm100_aircondition);
		txt_temp30 = (TextView) findViewById(R.id.txt_pm200_aircondition);
		txt_temp45 = (TextView) findViewById(R.id.txt_pm500_aircondition);

		view_left = findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);

		view_right = findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);

		view_oper4 = findViewById(R.id.rel_oper_oper4);
		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);

		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);

		this.setSubViewOnClickListener(findViewById(R.id.timer_info));
		this.setSubViewOnClickListener(findViewById(R.id.butt_power_on));
		this.setSubViewOnClickListener(findViewById(R.id.butt_power_off));
		this.setSubViewOnClickListener(findViewById(R.id.button_timer));
		this.setSubViewOnClickListener(findViewById(R.id.button_wind));
		this.setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));

	}

	/**
	 * The handle is read before initViews runs, but no device data is loaded until onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);

		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle", 0);
		}

		setTitle(getString(R.string.appli_type_eletricfan));

		initViews();
	}

	/**
	 * Reloads the device and rebuilds the menu each time the screen becomes visible, so changes
	 * made on other screens show up.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		initData();
		initTitle();
	}

	/**
	 * Working look: blue background, work icon, and the active variants of the wind and shake
	 * buttons.
	 */
	public void onWork() {
		view_center_main
				.setBackgroundResource(R.drawable.device_application_middle_blue_bg);
		img_state.setImageResource(R.drawable.plug_work);
		txt_state.setText(getString(R.string.appli_state_working));

		btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_shake_selector);
	}

	/**
	 * Sets the title to the device's display name; if the lookup fails, dev is left null and
	 * initData repeats the lookup.
	 */
	protected void refreshDev() {
		dev = CLib.DevLookup(handle);
		if (null != dev) {
			setTitle(dev.getShowNickorName());
		}
	}

}
