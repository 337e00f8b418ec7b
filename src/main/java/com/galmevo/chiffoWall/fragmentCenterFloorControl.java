/*
 * Shows the heater-mode panel of a ChiffoWall device and sends its heating setpoint. onCreateView
 * binds the views, loads the frame animations and colours, and wires the circular seek bar.
 * refresh runs from onStart, or from any message sent to the Handler field, and re-reads device
 * state through the handle given to setHandle. It then redraws the mode text, status icons,
 * current temperature, setpoint range and setpoint. The icon pass writes is_mode_floor, and both
 * the range step and the plus/minus listeners read it to choose between 25–60 and 30–80.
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
 * 风墙中部界面-采暖模式
 *
 */
public class fragmentCenterFloorControl extends Fragment {

	
	
	private TextView txt_cur_temper, txt_cur_temper_unit, txt_mode;
	
	private ImageView img_fan, img_heatmode, img_flame, img_pump;
	
	private CircularSeekBar cirSeekbar;
	
	private int color_disable, color_on;
	
	/**句柄*/
	private int handle;
	private DevInfo dev;
	/**
	 * Last device state read by getDevInfo. It stays null until a lookup succeeds and keeps its
	 * old value when a later lookup finds nothing, so every reader checks it for null.
	 */
	private ChiffoWall chiffoInfo;
	
	
	private AnimationDrawable anim_fan, anim_flame, anim_heat_floor, anim_pump;
	
	private Resources res;
	/**
	 * True selects the floor-heating range 25–60 and false the radiator range 30–80.
	 * showStatesWater rewrites it on each refresh, and it starts true so the floor range applies
	 * before any state arrives.
	 */
	private boolean is_mode_floor = true;
	
	/**
	 * Any message posted here runs refresh on the looper of the thread that built the fragment.
	 * Returning false lets Handler.handleMessage run as well.
	 */
	public Handler Handler = new Handler(new Handler.Callback() {// 为了在UI线程刷新数据
				public boolean handleMessage(Message msg) {
					refresh();
					return false;
				}
			});
	
	
	
	
	/**
	 * Looks up the user for handle, takes its master device and casts its device_info payload to
	 * ChiffoWall. The seek bar is enabled only when the device is on and ChiffoDev.isF1Temper
	 * returns false for the heater and water current temperatures; in every other case it is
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
			if(chiffoInfo != null) {
				System.out.println("------chiffoInfo.heater_setting_temp: "  + chiffoInfo.heater_setting_temp);
			}
		}
	}
	
	
	
	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}
	
	private void initSubview(View v) {
		// res must be set first because setAnims and initColors read it. initColors must also run
		// before setCircleSeekAttr, which uses color_on.
		res = getResources();
		txt_mode = (TextView)v.findViewById(R.id.txt_mode);
		
		cirSeekbar = (CircularSeekBar)v.findViewById(R.id.cir_seekbar);
		
		txt_cur_temper = (TextView)v.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView)v.findViewById(R.id.txt_cir_centi_unit);
		
		
		img_fan = (ImageView)v.findViewById(R.id.img_1);
		img_flame = (ImageView)v.findViewById(R.id.img_2);
		img_heatmode = (ImageView)v.findViewById(R.id.img_3);
		img_pump = (ImageView)v.findViewById(R.id.img_4);
		
		txt_mode.setText("供暖");
		
		setAnims();

		initColors();
		setCircleSeekAttr();
		// setViewsByScreen does no sizing if the fragment has no activity yet.
		setViewsByScreen();
	}
	
	private void setAnims() {
		anim_fan = (AnimationDrawable)res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable)res.getDrawable(R.drawable.anim_flame);
		anim_heat_floor = (AnimationDrawable)res.getDrawable(R.drawable.anim_floorheat);
		anim_pump = (AnimationDrawable)res.getDrawable(R.drawable.anim_pump);
	}
	
	
	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);
		cirSeekbar.setProgressChangeFinishListener(new CircularSeekBar.FinishProgressListener() {
			
			@Override
			public void finishProgressListener(float progress) {
				// Commands are dropped while state is unknown or the device is off.
				if(chiffoInfo == null || !(chiffoInfo.is_on)) {
					return;
				}
				// Progress is truncated to whole degrees, so 42.7 is sent as 42, while the bar
				// itself keeps 42.7.
				ChiffoWall.ChiffoCtrlHeaterModeTemp(handle, (int)progress);
				
				
				cirSeekbar.setCirProcess(progress);
			}
		});
		cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {
			@Override
			public void clickMinusListener() {
				
				if(chiffoInfo == null || !(chiffoInfo.is_on)) {
					return;
				}
				// A decrease is sent only above the lower bound of the current range. In floor
				// mode a setting of 26 sends one step down and 25 sends nothing; the radiator
				// bound is 30.
				if(is_mode_floor) {
					if(chiffoInfo.heater_setting_temp > 25) {
						ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
					}
				} else {
					if(chiffoInfo.heater_setting_temp > 30) {
						ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
					}
				}
			}
		});
		cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {
			@Override
			public void clickPlusListener() {
				if(chiffoInfo == null || !(chiffoInfo.is_on)) {
					return;
				}
				// Mirrors the minus rule with upper bounds 60 (floor) and 80 (radiator), and
				// passes true where the minus button passes false.
				if(is_mode_floor) {
					if(chiffoInfo.heater_setting_temp < 60) {
						ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
					}
				} else {
					if(chiffoInfo.heater_setting_temp < 80) {
						ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
					}
				}
			}
		});
	}
	
	/**
	 * The range follows is_mode_floor, so it must run after showStatesWater in the same refresh to
	 * pick up a change between floor and radiator.
	 */
	private void setMinMaxTemper() {
		if(cirSeekbar != null) {
			if(is_mode_floor) {
				cirSeekbar.setCirMinProcess(25);
				cirSeekbar.setCirMaxProcess(60);
			} else {
				cirSeekbar.setCirMinProcess(30);
				cirSeekbar.setCirMaxProcess(80);
			}
			
		}
	}
	private void setSetTemper() {
		// The setpoint is pushed to the bar only while the device is on. When the device is off,
		// the bar keeps the last value it showed.
		if(cirSeekbar != null && chiffoInfo != null && chiffoInfo.is_on) {
			cirSeekbar.setCirProcess((float)chiffoInfo.heater_setting_temp);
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
		// Radius and text size scale with the screen width in pixels. On a 1080 px screen the
		// small circle radius is 67.5, and the text size is MyUtils.px2dip of 180.
		device_width = wm.getDefaultDisplay().getWidth();
		
		System.out.println("---width / 16f: " + device_width/16f);
		cirSeekbar.setSmallCircleR(device_width/16f);
		
		txt_cur_temper.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), device_width/6f));	
	}

	/**
	 * 显示各个控件的状态
	 */
	private void showCenterDisplay() {
		// showStates runs before setMinMaxTemper because it sets is_mode_floor, which picks the
		// range.
		showMode();
		showStates();
		showCurTemper();
		setMinMaxTemper();
		setSetTemper();
	}
	
	
	/**
	 * 展示当前温度
	 */
	private void showCurTemper() {
		if(txt_cur_temper != null && txt_cur_temper_unit != null) {
			if(chiffoInfo != null && chiffoInfo.is_on) {
				// Shows the heater current temperature as returned by ChiffoDev.getTemperBCDShow.
				// When the device is off or unknown, the text reads standby and the unit is
				// hidden.
				txt_cur_temper.setText(ChiffoDev.getTemperBCDShow(chiffoInfo.heater_current_temp) + "");
				txt_cur_temper.setTextColor(color_on);
				txt_cur_temper_unit.setVisibility(View.VISIBLE);

			} else {
				txt_cur_temper.setText("待机");
				txt_cur_temper.setTextColor(color_disable);
				txt_cur_temper_unit.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * 设置模式text
	 */
	private void showMode() {
		if(txt_mode != null) {
			// The mode text is lit only when the device is on and heater mode is on. Otherwise it
			// is drawn in the disabled colour.
			if(chiffoInfo != null && chiffoInfo.is_on) {
				if(chiffoInfo.is_heater_mode_on) {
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
	 * 显示 是否在送风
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
	 * 显示 是否在燃烧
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
				stopAnims(anim_pump);
				img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
			}
		}
	}
	/**
	 * 显示 地暖 或 散热器 状态
	 */
	private void showStatesWater() {
		if(img_heatmode != null) {
			// Floor heating wins when both flags are set. With neither flag set, or with the
			// device off, the plain floor icon is shown and is_mode_floor returns to true.
			if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_floor_heat_working) {
				startAnims(anim_heat_floor);
				img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat3));
				is_mode_floor = true;
				
			} else if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_radiator_working) {
				img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_radiator3));
				is_mode_floor = false;
				
			} else {
				stopAnims(anim_heat_floor);
				img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat));
				is_mode_floor = true;
				
			}
		}
		
		
		
	}
	
	/**
	 * 如果没有开始播放帧动画，则开始
	 * @param anim 帧动画
	 */
	private void startAnims(AnimationDrawable anim) {
		// The isRunning guard means a call on every refresh starts the animation only once, and a
		// null drawable is ignored.
		if(anim != null && !(anim.isRunning())) {
			anim.start();
		}
	}
	/**
	 * 如果正在播放帧动画，则停止
	 * @param anim 帧动画
	 */
	private void stopAnims(AnimationDrawable anim) {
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

		// Redraws from current device state each time the fragment starts. The views exist by then
		// because onCreateView runs before onStart.
		refresh();
	}
	/**
	 * Reads state before drawing and touches views, so it must run on the UI thread, for example
	 * through the Handler field.
	 */
	public void refresh() {
		getDevInfo();
		showCenterDisplay();
	}
    /**
     * The handle is only stored and takes effect at the next refresh, so set it before onStart to
     * show the intended device.
     */
    public void setHandle(int handle) {
    	this.handle = handle;
    }
}
