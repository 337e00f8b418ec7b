/*
 * Shows one device's power state and room temperature, and lets the user toggle power. Device data
 * comes from EPlugQLDev.getEplugOemInfo for the handle in the launch intent. It is reloaded at
 * onStart and on each UE_INFO_MODIFY callback for that handle. A power tap flips the cached onoff
 * flag and redraws at once. sendControlCmd then delays the real EoSetOnoff call by 600 ms, and
 * allowRefresh stays false until that send runs, so device updates arriving in between cannot
 * overwrite the shown state.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Calendar;
import com.ixnezo.clib.CLib;

/**
 * 控制页面
 * 
 */
public class EplugQLContolActivity extends BaseActivity {
	private Bundle Extras;
	
	/**
	 * Created with no Looper argument, so it posts fastRunable to the thread that built the
	 * activity, the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable fastRunable;
	/**
	 * False from a power tap until fastRunable has sent the command; while it is false,
	 * refreshData does nothing.
	 */
	private boolean allowRefresh = true;
	
	private DevInfo dev;
	/**
	 * Stays 0 when the intent has no extras or no "handle" key; every callback is filtered against
	 * it.
	 */
	private int handle;
	
	/**
	 * Null until a refresh returns data; while it is null, power taps are ignored and the display
	 * is left as is.
	 */
	private EplugOEMInfo eplugOEMInfo;
	
	//首页ImgView
	ImageView img_ql_home;
	TextView txt_ql_line;
	ImageView img_ql_line;
	ImageView img_ql_power;
	ImageView img_time;
	
	private SoundUtls soundUtls;
	
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		
		if(obj_handle == handle){
			System.out.println("---event: " + event);
			switch (event) {
			case CLib.UE_INFO_MODIFY:
				refreshData();
				
				break;
			case CLib.SAE_COMMON_CTRL_OK:
				AlertToast.showAlert(EplugQLContolActivity.this, "操作成功");
				
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(EplugQLContolActivity.this, "操作失败");
				break;
			}
		}
	}

	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		if(v.getId() == R.id.img_ql_power){
			if(eplugOEMInfo != null){
				// Cleared before the toggle so that a UE_INFO_MODIFY arriving before the delayed
				// send does not reload the old state over the local one.
				allowRefresh = false;
				eplugOEMInfo.onoff = !eplugOEMInfo.onoff;
				
				//声音提示...
				soundUtls.playSound(1);
				
				setEplugShow();
				
				sendControlCmd();
			}
		}
	}
	
	

	private void initFast() {
		fastRunable = new Runnable() {
			
			@Override
			public void run() {
				if(eplugOEMInfo != null){
					System.out.println("--发送开关机命令： " + eplugOEMInfo.onoff);
					// Reads onoff when it runs, so after several quick taps only the final state
					// is sent.
					EplugOEMInfo.EoSetOnoff(handle, eplugOEMInfo.onoff);
					// 刷新界面，使得快速操作的时候，没有那么多无用的显示正在获取数据，然后显示开/关
					allowRefresh = true;
				}
			}
		};
	}

	//获取最新数据
	private void refreshData() {
		// Skipped while a toggle is pending, which keeps the locally flipped state on screen.
		if(allowRefresh){
			eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
			setEplugShow();
		}
	}
	
	private void setEplugShow() {
		if (eplugOEMInfo != null) {
			Log.Activity.d("---eplugOEMInfo----eplugOEMInfo.onoff: "+eplugOEMInfo.onoff+", eplugOEMInfo.room_temp: "+eplugOEMInfo.room_temp);
			
			//房间温度显示
			txt_ql_line.setText(String.valueOf(eplugOEMInfo.room_temp) + "℃");
			
			//开关显示
			if (eplugOEMInfo.onoff) {
				img_ql_home.setImageResource(R.drawable.eplug_ql_contol_home);
				img_ql_power.setImageResource(R.drawable.eplugoem_power_on_selector);
			} else {
				img_ql_home.setImageResource(R.drawable.eplug_ql_contol_home_off);
				img_ql_power.setImageResource(R.drawable.eplugoem_power_off_selector);
			}
			
			
		}
	}
	
	

	//显示昼夜
	private void showTimeImg() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSecond = c.get(Calendar.SECOND);
		
		// Seconds since midnight, with day running from 08:00:00 to 19:59:59. For example,
		// 19:59:59 gives 71999, below 72000, so the sun shows, while 20:00:00 gives 72000 and
		// shows the moon.
		int time = mHour * 60 * 60 + mMinute * 60 + mSecond;
		
		boolean isDay = (time >= 8*60*60 && time < 20*60*60);
		if(isDay){
			img_time.setImageResource(R.drawable.eplug_ql_contol_home_sun);
		}else{
			img_time.setImageResource(R.drawable.eplug_ql_contol_home_moon);
		}
		
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		
		img_ql_home = (ImageView) findViewById(R.id.img_ql_home);
		txt_ql_line = (TextView) findViewById(R.id.txt_ql_line);
		img_ql_line = (ImageView) findViewById(R.id.img_ql_line);
		img_ql_power = (ImageView) findViewById(R.id.img_ql_power);
		img_time = (ImageView) findViewById(R.id.img_time);
		
		// Only the power image gets the base class's click listener.
		img_ql_power.setOnClickListener(getBaseOnClickListener());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qlxny_page_control);
		
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle", 0);
		}
		
		//声音
		initSound();
		
		//隐藏标题栏
		setTitleVisibility(false);
		
		// Must run before any power tap, since sendControlCmd posts fastRunable.
		initFast();
	}

	private void initSound() {
		soundUtls =	new SoundUtls();
		soundUtls.initEplugSoundPool(EplugQLContolActivity.this);
		
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs only in onStart, so the sun or moon image does not change while the page stays
		// visible.
		showTimeImg();
		
		refreshData();
	}

	
	private void sendControlCmd() {
		// Removing the pending post first debounces taps. Taps at 0 ms and 400 ms leave one send
		// at 1000 ms, carrying the state after the second tap.
		handler.removeCallbacks(fastRunable);
		handler.postDelayed(fastRunable, 600);
	}
	
	
}
