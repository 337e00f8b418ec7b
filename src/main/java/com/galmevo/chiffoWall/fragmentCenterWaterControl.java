/*
 * Shows the hot-water panel of a ChiffoWall device and sends its water setpoint within a fixed
 * 35–65 range. onCreateView binds the views, loads the animations and colours, and wires the seek
 * bar. refresh, called from onStart or from any message to the Handler field, re-reads the device
 * through the handle from setHandle. It then redraws the mode text, the fan, flame, hot-water and
 * pump icons, the water temperature and the setpoint.
 */
package com.galmevo.chiffoWall;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CircularSeekBar;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * 热水模式
 *
 */
public class fragmentCenterWaterControl extends Fragment {

	
	
	private TextView txt_cur_temper, txt_cur_temper_unit, txt_mode;
	
	private ImageView img_fan, img_flame, img_effluent, img_pump;
	private CircularSeekBar cirSeekbar;
	
	private int color_disable, color_on;
	
	/**句柄*/
	private int handle;
	private DevInfo dev;
	/**
	 * Last device state read by getDevInfo. It keeps its previous value when a lookup finds
	 * nothing, so every use checks it for null.
	 */
	private ChiffoWall chiffoInfo;
	
	private AnimationDrawable anim_fan, anim_flame, anim_pump, anim_effluent;
	private Resources res;
	/**
	 * Any message posted here triggers refresh on the looper of the constructing thread.
	 */
	public Handler Handler = new Handler(new Handler.Callback() {// 为了在UI线程刷新数据
				public boolean handleMessage(Message msg) {
					refresh();
					return false;
				}
			});
	
	
	
	
	/**
	 * Fetches the master device for handle and casts its payload to ChiffoWall. The seek bar is
	 * enabled only when the device is on and ChiffoDev.isF1Temper returns false; otherwise it is
	 * disabled.
	 */
	private void getDevInfo() {
		UserInfo userinfo = UserManager.sharedUserManager().findUserByHandle(handle);
		if(userinfo != null) {
			dev = userinfo.getMasterDeviceInfo();
		}
		if (dev != null && dev.com_udp_info != null) {
			chiffoInfo = (ChiffoWall)dev.com_udp_info.device_info;
		}
		
		if(cirSeekbar != null) {
			boolean isF1Temper = chiffoInfo != null && ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp); 
			if(chiffoInfo != null && chiffoInfo.is_on && !isF1Temper) {
				cirSeekbar.setAllEnable(true);
			} else {
				cirSeekbar.setAllEnable(false);
			}
		}

		
	}
	
	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}
	
	private void initSubview(View v) {
		// res is needed by setAnims and initColors, and color_on must be loaded before
		// setCircleSeekAttr uses it.
		res = getResources();
		txt_mode = (TextView)v.findViewById(R.id.txt_mode);
		txt_mode.setText("热水");
		
		cirSeekbar = (CircularSeekBar)v.findViewById(R.id.cir_seekbar);
		
		img_fan = (ImageView)v.findViewById(R.id.img_1);
		img_flame = (ImageView)v.findViewById(R.id.img_2);
		img_effluent = (ImageView)v.findViewById(R.id.img_3);
		img_pump = (ImageView)v.findViewById(R.id.img_4);
		
		txt_cur_temper = (TextView)v.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView)v.findViewById(R.id.txt_cir_centi_unit);
		
		
		setAnims();
		initColors();
		setCircleSeekAttr();
		setViewsByScreen();
	}
	
	private void setAnims() {
		anim_fan = (AnimationDrawable)res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable)res.getDrawable(R.drawable.anim_flame);
		anim_effluent = (AnimationDrawable)res.getDrawable(R.drawable.anim_effluent);
		anim_pump = (AnimationDrawable)res.getDrawable(R.drawable.anim_pump);
	}
	
	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);
		cirSeekbar.setProgressChangeFinishListener(new CircularSeekBar.FinishProgressListener() {
			
			@Override
			public void finishProgressListener(float progress) {
				// Input is ignored while state is unknown or the device is off.
				if(chiffoInfo == null || !(chiffoInfo.is_on)) {
					return;
				}
				// Progress is truncated, so 48.9 is sent as 48, and the bar is snapped to that
				// same whole value.
				ChiffoWall.ChiffoCtrlWaterModeTemp(handle, (int)progress);
				cirSeekbar.setCirProcess((int)progress);	
			}
		});
		cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {
			@Override
			public void clickMinusListener() {
				
				if(chiffoInfo == null || !(chiffoInfo.is_on)) {
					return;
				}
				// Steps down only above 35. A setting of 36 sends one decrease, and 35 sends
				// nothing.
				if(chiffoInfo.water_setting_temp > 35) {
					ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, false);
				}
			}
		});
		cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {
			@Override
			public void clickPlusListener() {
				if(chiffoInfo == null || !(chiffoInfo.is_on)) {
					return;
				}
				// Steps up only below 65, passing true where the minus button passes false.
				if(chiffoInfo.water_setting_temp < 65) {
					ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, true);
				}
			}
		});
	}
	
	
	private void setMinMaxTemper() {
		if(cirSeekbar != null) {
			// Unlike the heater panel, the range here does not depend on any device flag.
			cirSeekbar.setCirMinProcess(35);
			cirSeekbar.setCirMaxProcess(65);
		}
	}
	private void setSetTemper() {
		if(cirSeekbar != null && chiffoInfo != null && chiffoInfo.is_on) {
			// Applied only while the device is on, so an off device leaves the bar at its last
			// value.
			cirSeekbar.setCirProcess(chiffoInfo.water_setting_temp);
		}
	}
	
	/**
	 * 设置各view的大小尺寸
	 */
	private void setViewsByScreen() {
		if(getActivity() == null) {
			return;
		}
		
		int device_width;
		WindowManager wm = getActivity().getWindowManager();
		device_width = wm.getDefaultDisplay().getWidth();
		
		// On a 1080 px wide screen this gives a 67.5 px radius and a text size of MyUtils.px2dip
		// of 180.
		cirSeekbar.setSmallCircleR(device_width/16f);
		
		txt_cur_temper.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), device_width/6f));
	}
	
	
	/**
	 * 展示各个view的当前状态
	 */
	private void showCenterDisplay() {
		showMode();
		showStates();
		showCurTemper();
		setMinMaxTemper();
		setSetTemper();
	}
	
	
	/**
	 * 显示当前温度
	 */
	private void showCurTemper() {
		if(txt_cur_temper != null && txt_cur_temper_unit != null) {
			if(chiffoInfo != null && chiffoInfo.is_on) {
				// Uses the water current temperature through ChiffoDev.getTemperBCDShow. Standby
				// text replaces it, without a unit, when the device is off or unknown.
				txt_cur_temper.setText(ChiffoDev.getTemperBCDShow(chiffoInfo.water_current_temp) + "");
				txt_cur_temper_unit.setVisibility(View.VISIBLE);
				txt_cur_temper.setTextColor(color_on);
				
			} else {
				txt_cur_temper.setText("待机");
				txt_cur_temper_unit.setVisibility(View.GONE);
				txt_cur_temper.setTextColor(color_disable);
			}
			
		}
	}
	/**
	 * 显示模式
	 */
	private void showMode() {
		if(txt_mode != null) {
			if(chiffoInfo != null && chiffoInfo.is_on) {
				// Inverse of the heater panel: the hot-water label is lit only while heater mode
				// is off.
				if(!(chiffoInfo.is_heater_mode_on)) {
					txt_mode.setTextColor(color_on);
				} else {
					txt_mode.setTextColor(color_disable);
				}
			} else {
				txt_mode.setTextColor(color_disable);
			}
			
		}
	}
	
	
	/**
	 * 设置各个状态图片
	 */
	private void showStates() {
		showStatesFan();
		showStatesFlame();
		showStatesWater();
		showStatesPump();
	}
	/**
	 * 显示 排风扇 是否转动
	 */
	private void showStatesFan() {
		if (img_fan != null) {
			if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_fan_working) {
				img_fan.setImageDrawable(anim_fan);
				startAnims(anim_fan);
				
			} else {
				img_fan.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
				stopAnims(anim_fan);
				
			}
		}
	}
	/**
	 * 显示 是否烧水
	 */
	private void showStatesFlame() {
		if(img_flame != null) {
			if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_fire_working) {
				img_flame.setImageDrawable(anim_flame);
				startAnims(anim_flame);
			} else {
				img_flame.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
				stopAnims(anim_flame);
			}
		}
	}
	/**
	 * 显示 是否在送水
	 */
	private void showStatesPump() {
		if(img_pump != null) {
			if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_pump_working) {
				img_pump.setImageDrawable(anim_pump);
				startAnims(anim_pump);
			} else {
				img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
				stopAnims(anim_pump);
			}
		}
	}
	/**
	 * 显示 是否在出热水
	 */
	private void showStatesWater() {
		if(img_effluent != null) {
			// is_water_working drives the hot-water animation, which runs only while the device is
			// also on.
			if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_water_working) {
				img_effluent.setImageDrawable(anim_effluent);
				startAnims(anim_effluent);
			} else {
				img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_effluent));
				stopAnims(anim_effluent);
			}
		}
	}
	
	/**
	 * 开始播放帧动画
	 * @param anim 帧动画
	 */
	private void startAnims(AnimationDrawable anim) {
		// The isRunning check keeps repeated refreshes from starting an animation that is already
		// playing.
		if(anim != null && !(anim.isRunning())) {
			anim.start();
		}
	}
	private void stopAnims(AnimationDrawable anim) {
		// Stops only a running animation, so refreshing an idle icon does nothing.
		if(anim != null && anim.isRunning()) {
			anim.stop();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chiffo_center_dash, container, false);
		initSubview(view);
		return view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		// The views are already built by onCreateView, so the first draw happens here.
		refresh();
		
	}
	/**
	 * Touches views, so call it on the UI thread, for example through the Handler field.
	 */
	public void refresh() {
		getDevInfo();
		
		showCenterDisplay();
	}
    public void setHandle(int handle) {
    	// The new handle is used from the next refresh onward.
    	this.handle = handle;
		
    }
}
