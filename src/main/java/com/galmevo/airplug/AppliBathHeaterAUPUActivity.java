/*
 * Shows and controls one bath heater, which the CLib library reaches through an integer handle
 * passed in the launch intent. onStart builds the overflow menu, then refreshBathData reads the
 * device, checks its subtype, caches its state in bath_heater_aupu and repaints every indicator.
 * Taps on the status icons and on the operation buttons go through baseViewOnClickListerCallBack
 * to the onControl methods. Each of those sends a value worked out from the cached state and shows
 * only the error code returned at once. The device's answer comes later as events in
 * CallbackHandler, and only UE_INFO_MODIFY re-reads the device, so the screen follows the device
 * and not the tap.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaBathHeaterAupu;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.PlayVoiceUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 奥普浴霸
public class AppliBathHeaterAUPUActivity extends BaseActivity {
	/**
	 * Launch extras; only the "handle" entry is read from them.
	 */
	private Bundle Extras;
	/**
	 * CLib handle for this device and its user. Stays 0 when the intent has no extras, and every
	 * CLib lookup and set call here passes it.
	 */
	private int handle = 0;
	/**
	 * Latest CLib.DevLookup result, replaced by refreshDev and refreshBathData. While it is null,
	 * every onControl method returns without sending anything.
	 */
	private DevInfo dev;
	/**
	 * Cached device state that the toggles read to choose the value to send. It keeps its previous
	 * value when refreshBathData returns before reaching the assignment, for example on a subtype
	 * mismatch.
	 */
	private IaBathHeaterAupu bath_heater_aupu;

	/**
	 * Status row icons, each paired with a matching operation button below. They are registered as
	 * clickable too.
	 */
	private ImageView img_led_anion;
	private ImageView img_led_light;
	private ImageView img_led_ventilat;
	private ImageView img_led_dry;

	/**
	 * Main state label, set to the working, standby or offline text.
	 */
	private TextView txt_led_mainstate;
	private ImageView img_led_wind;

	/**
	 * Timer text is made visible only when the timer is non-zero and the device is on; see
	 * showWorkTimer.
	 */
	private TextView txt_led_timer;
	private ImageView img_led_timer;

	/**
	 * Button containers whose background swaps between a plain selector and a "press" selector to
	 * show on or off.
	 */
	private View view_oper_anion;
	private View view_oper_light;
	private View view_oper_ventilat;
	private View view_oper_dry;
	private View view_oper_weakwind;
	private View view_oper_strongwind;
	private ImageView img_oper_anion;
	private ImageView img_oper_light;
	private ImageView img_oper_venta;
	private ImageView img_oper_dry;
	private ImageView img_oper_weak;
	private ImageView img_oper_strong;

	/**
	 * Power button; its image shows whether switching off is currently possible.
	 */
	private View view_oper_power;
	private ImageView img_oper_power;

	/**
	 * Reads only the handle here. The device is read in onStart, so its data is loaded again each
	 * time the screen becomes visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_appli_bath_aupu);
		setTitle("奥普智能浴霸");

		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initTitle calls refreshDev first, so dev and the title are set before the state is
		// painted.
		initTitle();
		refreshBathData();
	}

	@Override
	protected void initSubView() {
		img_led_anion = (ImageView) this.findViewById(R.id.img_aupu_state1);
		img_led_light = (ImageView) this.findViewById(R.id.img_aupu_state2);
		img_led_ventilat = (ImageView) this.findViewById(R.id.img_aupu_state3);
		img_led_dry = (ImageView) this.findViewById(R.id.img_aupu_state4);
		txt_led_mainstate = (TextView) this.findViewById(R.id.txt_aupu_led_mainstate);

		img_led_wind = (ImageView) this.findViewById(R.id.img_aupu_led_wind);

		txt_led_timer = (TextView) this.findViewById(R.id.txt_aupu_led_lin3_timer);
		img_led_timer = (ImageView) this.findViewById(R.id.img_aupu_led_lin3_timer);

		view_oper_anion = this.findViewById(R.id.rel_aupu_con2_anion);
		view_oper_light = this.findViewById(R.id.rel_aupu_con2_lighting);
		view_oper_ventilat = this.findViewById(R.id.rel_aupu_con2_ventilat);
		view_oper_dry = this.findViewById(R.id.rel_aupu_con3_dry);
		view_oper_weakwind = this.findViewById(R.id.rel_aupu_con3_weakwind);
		view_oper_strongwind = this.findViewById(R.id.rel_aupu_con3_strongwind);
		img_oper_anion = (ImageView) this.findViewById(R.id.img_aupu_oper_anion);
		img_oper_light = (ImageView) this.findViewById(R.id.img_aupu_oper_light);
		img_oper_venta = (ImageView) this.findViewById(R.id.img_aupu_oper_venta);
		img_oper_dry = (ImageView) this.findViewById(R.id.img_aupu_oper_dry);
		img_oper_weak = (ImageView) this.findViewById(R.id.img_aupu_oper_weak);
		img_oper_strong = (ImageView) this.findViewById(R.id.img_aupu_oper_strong);

		view_oper_power = this.findViewById(R.id.rel_aupu_con4_power);
		img_oper_power = (ImageView) this.findViewById(R.id.img_aupu_con4_power);

		this.setSubViewOnClickListener(this.findViewById(R.id.img_aupu_state1));
		this.setSubViewOnClickListener(this.findViewById(R.id.img_aupu_state2));
		this.setSubViewOnClickListener(this.findViewById(R.id.img_aupu_state3));
		this.setSubViewOnClickListener(this.findViewById(R.id.img_aupu_state4));
		this.setSubViewOnClickListener(this.findViewById(R.id.txt_aupu_led_lin3_timer));
		this.setSubViewOnClickListener(this.findViewById(R.id.img_aupu_led_lin3_timer));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con2_anion));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con2_lighting));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con2_ventilat));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con3_dry));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con3_weakwind));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con3_strongwind));
		this.setSubViewOnClickListener(this.findViewById(R.id.rel_aupu_con4_power));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null)
			return;
		int id = v.getId();
		switch (id) {
		case R.id.img_aupu_state1: {
			this.onClickLedAnion(v);
			break;
		}
		case R.id.img_aupu_state2: {
			this.onClickLedLight(v);

			break;
		}
		case R.id.img_aupu_state3: {
			this.onClickLedVentilat(v);
			break;
		}
		case R.id.img_aupu_state4: {
			this.onClickLedDry(v);
			break;
		}
		case R.id.txt_aupu_led_lin3_timer: {
			this.onClickLedTimerTxt(v);
			break;
		}
		case R.id.img_aupu_led_lin3_timer: {
			this.onClickLedTimerImg(v);
			break;
		}

		case R.id.rel_aupu_con2_anion: {
			this.onClickOperAnion(v);
			break;
		}
		case R.id.rel_aupu_con2_lighting: {
			this.onClickOperLight(v);
			break;
		}
		case R.id.rel_aupu_con2_ventilat: {
			this.onClickOperVentilat(v);
			break;
		}
		case R.id.rel_aupu_con3_dry: {
			this.onClickOperAry(v);
			break;
		}
		case R.id.rel_aupu_con3_weakwind: {
			this.onClickOperWeakwind(v);
			break;
		}
		case R.id.rel_aupu_con3_strongwind: {
			this.onClickOperStrongwind(v);
			break;
		}
		case R.id.rel_aupu_con4_power: {
			this.onClickOperPpower(v);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The status-icon handlers and the button handlers are thin wrappers, so both kinds of tap end
	 * in the same onControl method.
	 */
	public void onClickLedAnion(View v) {
		this.onControlAnion();
	}

	public void onClickLedLight(View v) {
		this.onControlLight();
	}

	public void onClickLedVentilat(View v) {
		this.onControlVentilat();
	}

	public void onClickLedDry(View v) {
		this.onControlDry();
	}

	public void onClickLedTimerTxt(View v) {
		this.showTimerChooser();
	}

	public void onClickLedTimerImg(View v) {
		this.showTimerChooser();
	}

	public void onClickOperAnion(View v) {
		this.onControlAnion();
	}

	public void onClickOperLight(View v) {
		this.onControlLight();
	}

	public void onClickOperVentilat(View v) {
		this.onControlVentilat();
	}

	public void onClickOperAry(View v) {
		this.onControlDry();
	}

	/**
	 * Wind codes are 0 none, 1 weak, 2 strong (see showWorkWind). Tapping weak while at 1 sends 0;
	 * from 0 or 2 it sends 1, so strong switches straight to weak without passing through off.
	 */
	public void onClickOperWeakwind(View v) {
		if (bath_heater_aupu == null)
			return;
		if (bath_heater_aupu.wind == 1) {
			this.onControlwind(0);
		} else {
			this.onControlwind(1);
		}
	}

	/**
	 * Mirror of the weak button: at 2 it sends 0, otherwise 2. With no cached state yet, the tap
	 * is ignored.
	 */
	public void onClickOperStrongwind(View v) {
		if (bath_heater_aupu == null)
			return;
		if (bath_heater_aupu.wind == 2) {
			this.onControlwind(0);
		} else {
			this.onControlwind(2);
		}
	}

	public void onClickOperPpower(View v) {
		this.onControlPower();
	}

	/**
	 * Builds four overflow entries. The callback dispatches on the displayed text, so every label
	 * added here must equal the string it is compared against below.
	 */
	private void initTitle() {
		this.refreshDev();
		List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
		moreMenuDatas.add(new MoreMenuData(R.drawable.fun_dev_control_center, "奥普浴霸信息"));
		moreMenuDatas.add(new MoreMenuData(R.drawable.fun_set_color, this.getString(R.string.system_settings)));
		moreMenuDatas.add(new MoreMenuData(R.drawable.sys_us, this.getString(R.string.sys_settings_about)));
		UserInfo user = CLib.UserLookup(handle);
		// Phone users get the phone_main_title entry, which returns to the main screen; other
		// users get the exit entry, which opens account switching.
		if (user != null && user.is_phone_user) {
			moreMenuDatas.add(new MoreMenuData(R.drawable.set_logout, this.getString(R.string.phone_main_title)));
		} else {
			moreMenuDatas.add(new MoreMenuData(R.drawable.set_logout, this.getString(R.string.phone_more_exit)));
		}

		this.setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence info) {
				// The literal label is compared with the literal added above; change both together
				// or the entry stops working.
				if (info.equals("奥普浴霸信息")) {
					if (dev != null) {
						Slave slave = null;
						// The slave object is taken from dev.objs at idx_slave. Device info opens
						// only when its status is BMS_BIND_ONLINE; otherwise an offline toast is
						// shown. If dev is null the tap does nothing.
						if (dev.objs != null)
							slave = (Slave) dev.objs[dev.idx_slave];
						if (slave != null && slave.status == Obj.BMS_BIND_ONLINE) {
							Intent intent = new Intent(AppliBathHeaterAUPUActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(AppliBathHeaterAUPUActivity.this,
									AppliBathHeaterAUPUActivity.this.getString(R.string.sys_dev_offline));
						}
					}
				} else if (info.equals(AppliBathHeaterAUPUActivity.this.getString(R.string.phone_more_problems))) {
					// this entry has no action
				} else if (info.equals(AppliBathHeaterAUPUActivity.this.getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", AppliBathHeaterAUPUActivity.this.handle);
					intent.setClass(AppliBathHeaterAUPUActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (info.equals(AppliBathHeaterAUPUActivity.this.getString(R.string.phone_more_exit))) {
					// Passes the username only when the user is found, then finishes so back
					// navigation does not return to this screen.
					Intent intent = new Intent(AppliBathHeaterAUPUActivity.this, SwitchAccountActivity.class);
					UserInfo user = CLib.UserLookup(handle);
					if (user != null) {
						intent.putExtra("handle", AppliBathHeaterAUPUActivity.this.handle);
						intent.putExtra("username", user.username);
					}
					startActivity(intent);
					finish();
				} else if (info.equals(AppliBathHeaterAUPUActivity.this.getString(R.string.system_settings))) {
					Intent intent = new Intent(AppliBathHeaterAUPUActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", AppliBathHeaterAUPUActivity.this.handle);
					startActivity(intent);
				} else if (info.equals(AppliBathHeaterAUPUActivity.this.getString(R.string.phone_main_title))) {
					// Static flag set before finishing; it is read outside this class.
					BaseActivity.showBindTip = true;
					AppliBathHeaterAUPUActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Can only switch off: it sends false when isPowerEnable() is true and otherwise shows an
	 * "already off" toast. The sound plays before the check, so it plays in both cases.
	 */
	private void onControlPower() {

		if (dev == null || bath_heater_aupu == null)
			return;

		PlayVoiceUtil.PlayVoice(this.getBaseContext(), 100, R.raw.air_power_off);

		if (bath_heater_aupu.isPowerEnable()) {
			int val = CLib.ClSetIaBathHeaterWork(handle, false);
			// A non-RS_OK return is shown at once by showRSErro. The device's own result arrives
			// later as IE_BATHHEATER_SET_WORK_OK or _FAULT in CallbackHandler.
			if (val != CLib.RS_OK) {
				CLib.showRSErro(this.getBaseContext(), val);
			}
		} else {
			AlertToast.showAlert(this, this.getString(R.string.appli_off_already));
		}
	}

	/**
	 * Toggle sends the negation of the cached anion flag. The cache is not changed here, so two
	 * taps before the next UE_INFO_MODIFY both send the same value.
	 */
	private void onControlAnion() {
		if (dev == null || bath_heater_aupu == null)
			return;

		PlayVoiceUtil.PlayVoice(this.getBaseContext(), 100, R.raw.air_opt);

		int val = CLib.ClSetIaBathHeaterAnion(handle, !bath_heater_aupu.anion);
		if (val != CLib.RS_OK) {
			CLib.showRSErro(this.getBaseContext(), val);
		}
	}

	/**
	 * Same toggle pattern as onControlAnion, for the light flag.
	 */
	private void onControlLight() {
		if (dev == null || bath_heater_aupu == null)
			return;

		PlayVoiceUtil.PlayVoice(this.getBaseContext(), 100, R.raw.air_opt);

		int val = CLib.ClSetIaBathHeaterLight(handle, !bath_heater_aupu.light);
		if (val != CLib.RS_OK) {
			CLib.showRSErro(this.getBaseContext(), val);
		}
	}

	/**
	 * Same toggle pattern; the ventilat flag is sent through the Breath call.
	 */
	private void onControlVentilat() {
		if (dev == null || bath_heater_aupu == null)
			return;

		PlayVoiceUtil.PlayVoice(this.getBaseContext(), 100, R.raw.air_opt);

		int val = CLib.ClSetIaBathHeaterBreath(handle, !bath_heater_aupu.ventilat);
		if (val != CLib.RS_OK) {
			CLib.showRSErro(this.getBaseContext(), val);
		}
	}

	/**
	 * Same toggle pattern for the dry flag.
	 */
	private void onControlDry() {
		if (dev == null || bath_heater_aupu == null)
			return;

		PlayVoiceUtil.PlayVoice(this.getBaseContext(), 100, R.raw.air_opt);

		int val = CLib.ClSetIaBathHeaterDry(handle, !bath_heater_aupu.dry);
		if (val != CLib.RS_OK) {
			CLib.showRSErro(this.getBaseContext(), val);
		}
	}

	/**
	 * Sends the wind code (0, 1 or 2, chosen by the wind button handlers) through the Tronic call.
	 */
	private void onControlwind(int wind) {
		if (dev == null || bath_heater_aupu == null)
			return;

		PlayVoiceUtil.PlayVoice(this.getBaseContext(), 100, R.raw.air_opt);

		int val = CLib.ClSetIaBathHeaterTronic(handle, wind);
		if (val != CLib.RS_OK) {
			CLib.showRSErro(this.getBaseContext(), val);
		}
	}

	private void refreshBathData() {

		// Also refreshes dev, so a later control call uses this lookup. A device that is missing
		// or of another subtype leaves every view unchanged.
		dev = CLib.DevLookup(this.handle);
		if (dev == null || dev.sub_type != Slave.IJ_BATHHEATER_AUPU)
			return;
		// When the device is offline it still goes on to paint the cached state.
		if (!dev.is_online)
			txt_led_mainstate.setText("离线");

		bath_heater_aupu = dev.bathHeaterAupu;
		// With no cached state from the device, the views keep their previous look.
		if (bath_heater_aupu == null)
			return;

		// Debug dump of the cached state to standard output.
		System.out.println("--------bath_heater_aupu.onoff: " + bath_heater_aupu.onoff);
		System.out.println("--------bath_heater_aupu.anion: " + bath_heater_aupu.anion);
		System.out.println("--------bath_heater_aupu.light: " + bath_heater_aupu.light);
		System.out.println("--------bath_heater_aupu.ventilat: " + bath_heater_aupu.ventilat);
		System.out.println("--------bath_heater_aupu.dry: " + bath_heater_aupu.dry);
		System.out.println("--------bath_heater_aupu.wind: " + bath_heater_aupu.wind);
		System.out.println("--------bath_heater_aupu.timer: " + bath_heater_aupu.timer);
		showBathHeater();
	}

	/**
	 * Light is painted before the on/off branch, so the light indicator follows the device even in
	 * standby; the other functions are drawn by the work or standby branch.
	 */
	private void showBathHeater() {
		this.showWorkLight();

		if (bath_heater_aupu.onoff) {
			showBathWork();
		} else {
			showBathStandby();
		}

		// The close image marks that a power-off request can be sent; otherwise the default image
		// is shown.
		if (bath_heater_aupu.isPowerEnable()) {
			img_oper_power.setBackgroundResource(R.drawable.v3_controller_btn_close);
		} else {
			img_oper_power.setBackgroundResource(R.drawable.v3_controller_btn_default);
		}
	}

	/**
	 * In standby the anion, ventilation, dry and wind indicators are drawn unlit whatever their
	 * flags say. Light is left as showWorkLight set it.
	 */
	private void showBathStandby() {
		img_led_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_light);
		img_led_ventilat.setBackgroundResource(R.drawable.appli_aupu_led_venta_light);
		img_led_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_light);

		view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
		view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
		view_oper_ventilat.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
		view_oper_dry.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);

		view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
		view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);

		txt_led_mainstate.setText("待机");

		img_oper_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion);
		img_oper_venta.setBackgroundResource(R.drawable.appli_aupu_led_venta);
		img_oper_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry);

		img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);
		img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);

		img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_no);

		this.showWorkTimer();
	}

	/**
	 * Paints each function from its cached flag, then the timer.
	 */
	private void showBathWork() {
		txt_led_mainstate.setText("工作中");

		this.showWorkAnion();
		this.showWorkVenta();
		this.showWorkDry();
		this.showWorkWind();

		this.showWorkTimer();
	}

	/**
	 * Codes: 0 none, 1 low with the weak button pressed, 2 high with the strong button pressed.
	 * Any other value is drawn the same as 0.
	 */
	private void showWorkWind() {
		if (bath_heater_aupu.wind == 0) {
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_no);

			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);

			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);

		} else if (bath_heater_aupu.wind == 1) {
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_low);

			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_press_selector);
			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);

			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak_dark);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);

		} else if (bath_heater_aupu.wind == 2) {
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_hi);

			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_press_selector);
			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);

			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong_dark);
		} else {
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_no);

			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);

			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);
		}
	}

	/**
	 * Each of these painters sets three views together: the status icon, the button background and
	 * the button icon, using dark images for on.
	 */
	private void showWorkDry() {
		if (bath_heater_aupu.dry) {
			img_led_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_dark);
			view_oper_dry.setBackgroundResource(R.drawable.broad_btn_aupu_left_press_selector);
			img_oper_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_dark);
		} else {
			img_led_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_light);
			view_oper_dry.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
			img_oper_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry);
		}
	}

	private void showWorkVenta() {
		if (bath_heater_aupu.ventilat) {
			img_led_ventilat.setBackgroundResource(R.drawable.appli_aupu_led_venta_dark);
			view_oper_ventilat.setBackgroundResource(R.drawable.broad_btn_aupu_right_press_selector);
			img_oper_venta.setBackgroundResource(R.drawable.appli_aupu_led_venta_dark);
		} else {
			img_led_ventilat.setBackgroundResource(R.drawable.appli_aupu_led_venta_light);
			view_oper_ventilat.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
			img_oper_venta.setBackgroundResource(R.drawable.appli_aupu_led_venta);
		}
	}

	private void showWorkAnion() {
		if (bath_heater_aupu.anion) {
			img_led_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_dark);
			view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_press_selector);
			img_oper_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_dark);
		} else {
			img_led_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_light);
			view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
			img_oper_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion);
		}
	}

	private void showWorkLight() {
		if (bath_heater_aupu.light) {
			img_led_light.setBackgroundResource(R.drawable.appli_aupu_led_light_dark);
			view_oper_light.setBackgroundResource(R.drawable.broad_btn_aupu_mid_press_selector);
			img_oper_light.setBackgroundResource(R.drawable.appli_aupu_led_light_dark);
		} else {
			img_led_light.setBackgroundResource(R.drawable.appli_aupu_led_light_light);
			view_oper_light.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_light.setBackgroundResource(R.drawable.appli_aupu_led_light);
		}
	}

	/**
	 * Timer 0 gives the dark icon and hides the text. A non-zero timer while on shows the shut-off
	 * time. A non-zero timer while off changes nothing, so the views keep their last look.
	 */
	private void showWorkTimer() {

		if (bath_heater_aupu.timer == 0) {
			img_led_timer.setBackgroundResource(R.drawable.appli_aupu__led_timer_dark);
			txt_led_timer.setVisibility(View.INVISIBLE);
		} else if (bath_heater_aupu.onoff) {
			img_led_timer.setBackgroundResource(R.drawable.appli_aupu__led_timer);
			txt_led_timer.setVisibility(View.VISIBLE);
			// Example: timer 30 at 14:10 shows "14:40" followed by the off mark.
			txt_led_timer.setText(TimerDateFormat(bath_heater_aupu.timer) + "关");
		}
	}

	private void addChangingListener(final WheelView wheel, final String name) {
	}

	/**
	 * Timer dialog with only the minutes wheel visible; the description and hour wheels are
	 * hidden.
	 */
	private void showTimerChooser() {

		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View wheelview = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView dist_desp = (WheelView) wheelview.findViewById(R.id.desp);
		dist_desp.setVisibility(View.GONE);

		WheelView dist_hour = (WheelView) wheelview.findViewById(R.id.hour);
		dist_hour.setVisibility(View.GONE);

		final WheelView dist_mins = (WheelView) wheelview.findViewById(R.id.mins);
		dist_mins.setVisibility(View.VISIBLE);
		dist_mins.setCyclic(false);
		// The wheel is not cyclic, so scrolling stops at the adapter's ends instead of wrapping.
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 0, 60, 7);
		dist_mins.setAdapter(numericWheelAdapter3);
		if (bath_heater_aupu != null) {
			// Uses the cached timer value as the starting item index. Without a cached state the
			// wheel starts at its first item.
			dist_mins.setCurrentItem(bath_heater_aupu.timer);
		}
		this.addChangingListener(dist_mins, this.getString(R.string.appli_timer_min));

		new CustomDialog(this).setTitle(this.getString(R.string.appli_timer_title)).setView(wheelview)
				.setPositiveButton(this.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence info) {
						// If there is no cached state when OK is pressed, it closes without
						// sending.
						if (bath_heater_aupu == null) {
							dialog.dismiss();
							return;
						}
						PlayVoiceUtil.PlayVoice(AppliBathHeaterAUPUActivity.this.getBaseContext(), 100, R.raw.air_opt);

						// The selected item index is sent as the minute count.
						int time_mins = dist_mins.currentItem;
						int val = CLib.ClSetIaBathHeaterTimer(handle, time_mins);
						if (val != CLib.RS_OK) {
							CLib.showRSErro(AppliBathHeaterAUPUActivity.this.getBaseContext(), val);
						}
						dialog.dismiss();
					}
				}).setNegativeButton(this.getString(R.string.common_cancle), null).show();
	}

	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		System.out.println("-----------event: " + event);
		switch (event) {
		case CLib.UE_LOGIN_OFFLINE:
			txt_led_mainstate.setText("离线");
			break;
		case CLib.UE_INFO_MODIFY: {
			// Refreshes the title before the state, in the same order as onStart.
			this.refreshDev();
			this.refreshBathData();
		}
			break;
		case CLib.IE_CTRL_OK:
			AlertToast.showAlert(this, this.getString(R.string.common_success));
			break;
		case CLib.IE_CTRL_FAULT:
			AlertToast.showAlert(this, this.getString(R.string.common_fail));
			break;
		case CLib.IE_BATHHEATER_SET_WORK_OK:
			AlertToast.showAlert(this, this.getString(R.string.appli_info_ycyt_power_off_ok));
			break;
		case CLib.IE_BATHHEATER_SET_LIGHT_OK:
			AlertToast.showAlert(this, "设置照明成功！");
			break;
		case CLib.IE_BATHHEATER_SET_ANION_OK:
			AlertToast.showAlert(this, this.getString(R.string.appli_info_anion_ok));
			break;
		case CLib.IE_BATHHEATER_SET_BREATH_OK:
			AlertToast.showAlert(this, "设置换气成功！");
			break;
		case CLib.IE_BATHHEATER_SET_DRY_OK:
			AlertToast.showAlert(this, "设置干燥成功！");
			break;
		case CLib.IE_BATHHEATER_SET_TRONIC_OK:
			AlertToast.showAlert(this, "设置风暖成功！");
			break;
		case CLib.IE_BATHHEATER_SET_TIME_OK:
			AlertToast.showAlert(this, this.getString(R.string.appli_info_timer_ok));
			break;
		case CLib.IE_BATHHEATER_SET_WORK_FAULT:
			AlertToast.showAlert(this, this.getString(R.string.appli_info_ycyt_power_off_fail));
			break;
		case CLib.IE_BATHHEATER_SET_LIGHT_FAULT:
			AlertToast.showAlert(this, "设置照明失败！");
			break;
		case CLib.IE_BATHHEATER_SET_ANION_FAULT:
			AlertToast.showAlert(this, this.getString(R.string.appli_info_anion_fail));
			break;
		case CLib.IE_BATHHEATER_SET_BREATH_FAULT:
			AlertToast.showAlert(this, "设置换气失败！");
			break;
		case CLib.IE_BATHHEATER_SET_DRY_FAULT:
			AlertToast.showAlert(this, "设置干燥失败！");
			break;
		case CLib.IE_BATHHEATER_SET_TRONIC_FAULT:
			AlertToast.showAlert(this, "设置风暖失败！");
			break;
		case CLib.IE_BATHHEATER_SET_TIME_FAULT:
			AlertToast.showAlert(this, this.getString(R.string.appli_info_timer_fail));
			break;

		default: {
			break;
		}
		}
	}

	/**
	 * Re-reads the device and sets the title to its display name. If the lookup fails, the old
	 * title and the previous dev are kept... except dev, which becomes null.
	 */
	protected void refreshDev() {
		this.dev = CLib.DevLookup(handle);
		if (dev != null) {
			this.setTitle(dev.getShowNickorName());
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String TimerDateFormat(int timer_mins) {
		String time = "";
		// 1440 minutes is one day.
		if (timer_mins < 1440)// 当计时器小于1天时 显示xx:xx
		{
			long now_date = new Date().getTime();
			// The long literal makes the multiplication by 1000 happen in long arithmetic.
			// Example: 20 minutes adds 1,200,000 ms, so at 23:50 the result is 00:10.
			now_date = now_date + timer_mins * 60 * 1000L;// 倒计时关闭时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = sdf.format(now_date);
			// In the "yyyy-MM-dd HH:mm:ss" pattern, characters 11 to 15 are exactly "HH:mm".
			time = time.substring(11, 16);
		} else {
			// Integer division drops the remainder: 3000 minutes gives 2 followed by the
			// days-later suffix.
			time = (timer_mins / 1440) + "天后";
		}
		return time;
	}

}
