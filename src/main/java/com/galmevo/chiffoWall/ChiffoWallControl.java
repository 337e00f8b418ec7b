/*
 * Controls a wall-hung boiler, identified by an integer handle from the intent, through a two-page
 * pager (water page 0, floor page 1) with mode labels, a power button, a timer icon, and pressure
 * and fault readouts. refreshData drives the screen: getDevInfo loads the shared chiffoInfo,
 * showDisplay repaints every widget from it, and refreshFragments sends an empty message to each
 * page fragment. It runs during title setup, on start, and on library events for info changes and
 * control results. Touches on the labels, power button and timer play a sound, send a ChiffoWall
 * control call, change chiffoInfo locally and repaint; while isF1 is set they do nothing beyond
 * the base class.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewPagerScroller;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 前锋壁挂炉
 * 
 */
public class ChiffoWallControl extends BaseActivity{

	private Bundle Extras;
	/**
	 * Device handle from the "handle" extra, 0 when absent; passed to the fragments, to every
	 * ChiffoWall control call and to the screens opened from here.
	 */
	private int handle;
	private Resources res;
	private DevInfo dev;

	/**
	 * Assigned only by getDevInfo, and only for an online device whose com_udp_info is non-null;
	 * otherwise it keeps its previous value, which starts as null, so every show and send method
	 * checks it first.
	 */
	private ChiffoWall chiffoInfo;
	
	private RelativeLayout rel_chiffo_contol;
	private View rel_warning;
	private ImageView img_pressure;
	private TextView txt_pressure;
	private ImageView img_err;
	private TextView txt_err;
	private ImageView img_timer;
	private TextView txt_timer;
	private AutoScaleTextView autotext_water;
	private AutoScaleTextView autotext_floor;
	private ImageButton imgbtn_power;
	private ImageView curDot;
	private SoundUtls soundUtls;

	private MyAdapter adapter;
	private ViewPager pager;
	/**
	 * Width in pixels of the page dot, captured on each pre-draw; it is 0 until the first draw, so
	 * the cursor animation cannot move before then.
	 */
	private int offset;

	private ArrayList<Fragment> list;
	fragmentCenterWaterControl frag_water;
	fragmentCenterFloorControl frag_floor;
	private int color_disable;
	private int color_on;
	private int color_off;

	private Animation alphaAnimationShow;
	private Animation alphaAnimationHide;
	
	/**
	 * Page last selected; moveCursorTo uses it as the start of the dot animation.
	 */
	private int curPos = 0;
	/**
	 * Sent as the "set_type" extra when opening SystemSettingsActivity from the more menu.
	 */
	private static final int SETTINGS_DEV_TYPE = 9;
	
	private void addTouchListener(View... views) {
		for (View v : views) {
			v.setOnTouchListener(getBaseOnTouchListener());
		}
	}
	
	// 移动页面指示光标
	private void moveCursorTo(int position) {
		// Moves the dot by whole dot widths: with offset 40 and curPos 0, selecting page 1
		// animates from x 0 to x 40.
		TranslateAnimation animation = new TranslateAnimation(offset * curPos, offset * position, 0, 0);
		animation.setDuration(300);
		// A view animation does not move the view itself, so fill-after keeps the dot drawn at its
		// end position.
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}

	/**
	 * Set by showTimerDisPlay from ChiffoDev.isF1Temper on the current heater and water
	 * temperatures; while true, both the touch and click callbacks stop after the base class call.
	 */
	private boolean isF1 = false;
	
	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		if (isF1)
			return;
		int id = v.getId();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On press, the touched control gets a highlight background or tint; showDisplay later
			// repaints it from the device state.
			if (id == R.id.txtv_hotwater) {
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_click);
			} else if (id == R.id.txtv_floorheat) {
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_click);
			} else if (id == R.id.imgbtn_power) {
				imgbtn_power.setColorFilter(res.getColor(R.color.chiffo_click));
			} else if (id == R.id.img_top_right) {
				img_timer.setColorFilter(res.getColor(R.color.chiffo_click));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v instanceof ImageView) {
				
			}
			// The controls carry touch listeners rather than click listeners, so a release is what
			// triggers the click handling.
			baseViewOnClickListerCallBack(v);
			break;
		}
	}

	private void getDevInfo() {
		// Phone users look the device up directly in CLib; other users take the master device of
		// the user found for this handle, and dev stays unchanged if no user is found.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (info != null) {
				dev = info.getMasterDeviceInfo();
			}
		}
		if (dev != null && dev.is_online) {
			if (dev.com_udp_info != null) {
				// Casts the generic device payload, so the handle must refer to a boiler device
				// for this to succeed.
				chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// With no device state, a tap does nothing, not even the click sound.
		if (chiffoInfo == null)
			return;
		
		if (!isF1) {
			soundUtls.playSound(1);
			int id = v.getId();
			if (id == R.id.img_top_right) {
				Intent intent = new Intent(this, ChiffoWeekChoose.class);
				intent.putExtra("handle", handle);
				// Passes mode_type 2 for floor heating or 3 for radiator, with floor heating
				// checked first; if neither is working no extra is added and the week screen reads
				// 0.
				if (chiffoInfo.is_floor_heat_working) {
					intent.putExtra("mode_type", 2);
				} else if (chiffoInfo.is_radiator_working) {
					intent.putExtra("mode_type", 3);
				}
				startActivity(intent);
			} else if (id == R.id.txtv_hotwater) {
				// Switches the pager to the page that matches the mode being sent, so the page and
				// the mode label stay in step.
				pager.setCurrentItem(0, true); // 切换到水暖页
				sendSeWaterMode();
			} else if (id == R.id.txtv_floorheat) {
				pager.setCurrentItem(1, true);
				sendSetHeaterMode();
			} else if (id == R.id.imgbtn_power) {
				sendSetPower();
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// res must be set before initColors, and the timer, dot and pager must be found before
		// setViewPagers, which uses all three.
		res = getResources();
		rel_chiffo_contol = (RelativeLayout) findViewById(R.id.rel_chiffo_contol);
		img_err = (ImageView) findViewById(R.id.img_err);
		rel_warning = findViewById(R.id.rel_top_left2);
		img_pressure = (ImageView) findViewById(R.id.img_top_left);
		txt_pressure = (TextView) findViewById(R.id.txt_top_left);
		txt_err = (TextView) findViewById(R.id.txt_top_left2);
		img_timer = (ImageView) findViewById(R.id.img_top_right);
		txt_timer = (TextView) findViewById(R.id.txt_top_right);
		autotext_water = (AutoScaleTextView) findViewById(R.id.txtv_hotwater);
		autotext_floor = (AutoScaleTextView) findViewById(R.id.txtv_floorheat);
		imgbtn_power = (ImageButton) findViewById(R.id.imgbtn_power);
		curDot = (ImageView) findViewById(R.id.cur_dot);
		pager = (ViewPager) findViewById(R.id.middle_pager);
		// The 500 ms fades are used when the timer icon appears on the floor page and disappears
		// on the water page.
		alphaAnimationShow = AnimationUtils.loadAnimation(this, R.anim.push_alpha_in);
		alphaAnimationShow.setDuration(500);
		alphaAnimationHide = AnimationUtils.loadAnimation(this, R.anim.push_alpha_out);
		alphaAnimationHide.setDuration(500);
		setViewPagers();
		initColors();
		// Only touch listeners are attached; baseOnTouchListenerCallBack turns a release into the
		// click handling.
		addTouchListener(img_timer, autotext_water, autotext_floor, imgbtn_power);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		
		soundUtls = new SoundUtls();
		// Sound and vibration follow the stored config flags; playSound(1) in the click handler
		// relies on this pool.
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		// The layout is set before initTitle, which reads view_dev_offline and calls refreshData
		// to repaint the views.
		setContentView(R.layout.chiffo_control);
		setTitle("前锋壁挂炉");
		initTitle();
		
	}

	private String getCurModeDesp() {
		if (chiffoInfo == null)
			return "";
		if (chiffoInfo.is_water_mode_on) {
			return getString(R.string.chiffo_mode_water_desp);
		} else if (chiffoInfo.is_heater_mode_on) {
			return getString(R.string.chiffo_mode_floor_desp);
		} 
		return "";
	}
	
	/**
	 * Builds the two fragments with the handle before the adapter sees them; list order fixes page
	 * 0 as water and page 1 as floor, matching the indexes in the click handler and
	 * onPageSelected.
	 */
	private void setViewPagers() {
		frag_water = new fragmentCenterWaterControl();
		frag_water.setHandle(handle);

		frag_floor = new fragmentCenterFloorControl();
		frag_floor.setHandle(handle);

		list = new ArrayList<Fragment>();
		list.add(frag_water);
		list.add(frag_floor);
		

		// Hidden at first because the pager opens on the water page; only the floor page shows the
		// timer.
		img_timer.setVisibility(View.GONE);
		adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// The listener stays registered and returns true so drawing goes ahead, and offset follows
		// any later width change of the dot.
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				offset = curDot.getWidth();
				return true;
			}
		});
		
		setPagerSroller(); // 设置 pager 切换动画效果
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				// The cursor must move before curPos changes, because moveCursorTo reads curPos as
				// the start of the animation.
				moveCursorTo(position);
				curPos = position;
				
				if (position == 0) {
					img_timer.startAnimation(alphaAnimationHide);
					img_timer.setVisibility(View.GONE);
				} else if (position == 1) {
					img_timer.startAnimation(alphaAnimationShow);
					img_timer.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	/**
	 * Replaces the pager's private mScroller with a ViewPagerScroller that uses an accelerating
	 * interpolator; if the field cannot be found or set, the stack trace is printed and the
	 * default scrolling stays.
	 */
	private void setPagerSroller() {
		// 通过反射替换 ViewPager 的 mScroller，使用自定义滚动器
		Field mField;
		try {
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext(),
					new AccelerateInterpolator());
			mField.set(pager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pages come straight from list, so getCount and getItem follow its size and order; titles are
	 * empty.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
	
	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
		color_off = res.getColor(R.color.chiffo_off);
	}

	@Override
	public void CallbackHandler(int type, int param1, int param2) {
		System.out.println("---------event: " + type);
		// Info changes and control results, success or failure, all re-read the device and
		// repaint; other event types are ignored.
		switch (type) {
		case CLib.UE_INFO_MODIFY:
		case CLib.SAE_COMMON_CTRL_OK:
		case CLib.SAE_COMMON_CTRL_FAILED:
			refreshData();
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}
	
	private void refreshData() {
		getDevInfo();
		showDisplay();
		refreshFragments();
	}

	private void refreshFragments() {
		// Each fragment is told to refresh through its own Handler with message 0; the null checks
		// cover events that arrive before setViewPagers has run.
		if (frag_water != null) frag_water.Handler.sendEmptyMessage(0);
		if (frag_floor != null)	frag_floor.Handler.sendEmptyMessage(0);
	}

	private void showDisplay() {
		// showTimerDisPlay updates isF1, which decides whether later touches are handled.
		showWarnningDisplay();
		showTimerDisPlay();
		showWaterDisplay();
		showPowerDisplay();
		showFloorDisPlay();
	}

	private void showFloorDisPlay() {
		// The floor label is enabled only while the boiler is on, and is highlighted when heater
		// mode is on.
		if (chiffoInfo != null && chiffoInfo.is_on) {
			if (chiffoInfo.is_heater_mode_on) {
				autotext_floor.setTextColor(color_on);
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {
				autotext_floor.setTextColor(color_off);
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_floor.setEnabled(true);	
		} else {
			autotext_floor.setTextColor(color_disable);
			autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_floor.setEnabled(false);
		}
		
	}

	private void showPowerDisplay() {
		// The power button stays enabled whenever device state exists, even when the boiler is
		// off, so it can be switched back on.
		if (chiffoInfo != null) {
			imgbtn_power.setColorFilter(color_on);
			imgbtn_power.setEnabled(true);
		} else {
			imgbtn_power.setColorFilter(color_disable);
			imgbtn_power.setEnabled(false);
		}
		
	}

	private void showTimerDisPlay() {
		if (chiffoInfo != null && chiffoInfo.is_on) {
			System.out.println("---chiffoInfo.next_heat_time: " + chiffoInfo.next_heat_time);
			img_timer.setColorFilter(color_on);
			img_timer.setEnabled(true);
		} else {
			img_timer.setColorFilter(color_off);
			img_timer.setEnabled(false);
		}
		
		// When the F1 temperature check holds, the error icon is shown and all touch handling is
		// locked out.
		if (chiffoInfo != null && ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp)) {
			img_err.setVisibility(View.VISIBLE);
			isF1 = true;
		} else {
			isF1 = false;
			img_err.setVisibility(View.GONE);
		}
	}

	private void showWarnningDisplay() {
		if (chiffoInfo != null) {
			System.out.println("---chiffoInfo.fault_code: " + chiffoInfo.fault_code);
			// Pressure arrives in tenths of a bar: a value of 15 is shown as "1.5 bar" through
			// float division.
			txt_pressure.setText(String.valueOf(((float)chiffoInfo.cur_water_pressure / 10)) + " bar");
			img_pressure.setVisibility(View.VISIBLE);
			txt_pressure.setVisibility(View.VISIBLE);
			// A nonzero fault code shows the warning row, with the code formatted by
			// ChiffoDev.getTemperBCDShow; 0 hides it.
			if (chiffoInfo.fault_code != 0) {
				rel_warning.setVisibility(View.VISIBLE);
				txt_err.setText("故障 " + ChiffoDev.getTemperBCDShow(chiffoInfo.fault_code));
			} else {
				rel_warning.setVisibility(View.GONE);
			}
		} else {
			img_pressure.setVisibility(View.GONE);
			txt_pressure.setVisibility(View.GONE);
		}
	}

	private void showWaterDisplay() {
		if (chiffoInfo != null && chiffoInfo.is_on) {
			// Highlighting follows is_heater_mode_on, the inverse of the floor label's rule, so
			// while the boiler is on exactly one of the two labels is highlighted.
			if (!chiffoInfo.is_heater_mode_on) {
				autotext_water.setTextColor(color_on);
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {
				autotext_water.setTextColor(color_off);
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_water.setEnabled(true);
		} else {
			autotext_water.setTextColor(color_disable);
			autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_water.setEnabled(false);
		}
	}

	// 切换设备开关
	private void sendSetPower() {
		if (chiffoInfo != null) {
			// Sends the opposite of the current power state and flips the local copy, so the
			// screen changes before the device reports back through CallbackHandler.
			ChiffoWall.ChiffoCtrlOnOff(handle, !chiffoInfo.is_on);
			chiffoInfo.is_on = !chiffoInfo.is_on;
			showDisplay();
		}
	}

	private void sendSeWaterMode() {
		if (chiffoInfo != null) {
			// The two mode calls differ only in the third argument, false here and true in
			// sendSetHeaterMode.
			ChiffoWall.ChiffoCtrlMode(handle, true, false);
			// Only the local copy changes here; the next device event re-reads the state through
			// getDevInfo.
			chiffoInfo.is_water_mode_on = !chiffoInfo.is_water_mode_on;
			showDisplay();
		}
	}

	private void sendSetHeaterMode() {
		if (chiffoInfo != null) {
			ChiffoWall.ChiffoCtrlMode(handle, true, true);
			showDisplay();
		}
	}

	/**
	 * Builds the more menu: system settings and about always, reboot only when the offline view is
	 * not visible, and upgrade when the device reports an upgrade ready. refreshData runs first so
	 * dev is loaded before the menu actions use it.
	 */
	private void initTitle() {
		List<MoreMenuData> moreMenuList = new ArrayList<MoreMenuData>();
		refreshData();
		boolean isOnline = view_dev_offline.getVisibility() == View.VISIBLE ? false : true;// 主设备是否离线

		moreMenuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		
		if (isOnline)
			moreMenuList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));

		DevInfo devinfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devinfo != null && devinfo.isUpgradeRead()) {
			moreMenuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			// Shows an upgrade badge on the more button until this device's serial has been
			// recorded as checked.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devinfo.sn))
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
		}

		moreMenuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

		setMoreMenu(true, moreMenuList, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence txt) {
				// Menu items are matched by their displayed text, so each item's string resource
				// must differ from the others.
				if (txt.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(ChiffoWallControl.this, handle);
				} else if (txt.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(getApplicationContext(), SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(intent);
				} else if (txt.equals(getString(R.string.dev_reroot))) {
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					}
				} else if (txt.equals(getString(R.string.v3_list_back_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (txt.equals(getString(R.string.more_menu_upgrade))) {
					// Starts the upgrade download through dev.upInfo and closes the screen;
					// nothing happens if no upgrade is ready.
					if (dev != null && dev.isUpgradeRead()) {
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}
	
	@Override
	public void onclickMoreListener() {
		// 打开更多菜单后取消升级提示图标
		DevInfo devinfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Opening the menu records the serial as checked and restores the plain menu icon, so the
		// badge appears only until the menu is first opened for that device.
		if (devinfo != null && devinfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devinfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devinfo.sn);
			restoreMoreMenu();
		}
	}
	
	/**
	 * 展示重启dialog
	 */
	public void showRebootDialog(DevInfo info) {
		// The dialog receives the device handle and the serial formatted for display.
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, info.handle, MyUtils.formatSnShow(info.sn));
		dialog.show();
	}
	
}
