/*
 * Shows a slide-up dialog with four cyclic wheels for picking the start and end hour and minute of
 * a peak or valley electricity period for one device. The constructor inflates the layout, binds
 * the wheels and labels, sizes the wheels for the screen density, builds the dialog and preloads
 * the device's current period. Each finished scroll writes the chosen value into the shared start
 * and end fields and refreshes the matching label. Confirming turns those fields into a begin
 * minute and a duration, and sends both that period and its complement for the rest of the day.
 */
package com.ixnezo.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ElecSetUtils {
	
	private TextView txtvBegin,txtvEnd;
	public static final int SETTING_PEAK=1;
	public static final int SETTING_VALLEY=2;
	/**
	 * Either SETTING_PEAK or SETTING_VALLEY. Any value other than SETTING_PEAK is handled as
	 * valley throughout.
	 */
	private int action;
	private WheelView hourWheelStart=null;
	private 	WheelView hourWheelEnd=null;
	private  WheelView minuWheelStart=null;
	private WheelView minuWheelEnd=null;
	/**
	 * Shared by the scroll listener, the label formatters and the save step. They are hour values
	 * 0 to 23 and minute values 0 to 59, matching the wheel adapters.
	 */
	private int startHour = 0, startMinu = 0;
	private int endHour = 0,  endMinu = 0;
	private OnWheelScrollListener scrollListener;
	private LayoutInflater inflater=null;
	private View parentView;
	private BaseActivity activity;
	private int handle;
	private CustomSlidDialog customSlidDialog;
	private int txtSize;
	private int itemHeight;
	private int dev_type;
	private ElecApi elecObj;
	private DevInfo devInfo;
	/**
	 * Set by the delayed task in show() so that the wheel nudge runs at most once per instance.
	 */
	private boolean isAdjusted=false;
	
	/**
	 * initSubView must run before the wheel setup calls, because it creates the scrollListener
	 * that each wheel registers.
	 */
	public ElecSetUtils(BaseActivity baseActivity,int holdle,int dt,int act){
		
		activity=baseActivity;
		handle=holdle;
		action=act;
		inflater=activity.getLayoutInflater();
		parentView= inflater.inflate(R.layout.activity_airplug_elec_set, null);
		initSubView();
		txtSize=activity.getResources().getDimensionPixelSize(R.dimen.font_defualt);
		itemHeight=activity.getResources().getDimensionPixelSize(R.dimen.wheel_height);
		// Densities 2.5 and any unlisted value get the same adjustment. For example, at density
		// 2.0 the font grows by 5 px and each item shrinks by 34 px.
		if(SystemInfo.getInstance().density==2.5f){
			txtSize+=4;
			itemHeight-=50;
		}else if(SystemInfo.getInstance().density==2.0f){
			txtSize+=5;
			itemHeight-=34;
		}else if(SystemInfo.getInstance().density==1.5f){
			txtSize+=10;
			itemHeight-=21;
		}else if(SystemInfo.getInstance().density==4.0f){
			
			txtSize+=4;
			itemHeight-=46;
		}else {
			txtSize+=4;
			itemHeight-=50;
		}
		txtvBegin.setTextColor(activity.main_color);
		txtvEnd.setTextColor(activity.main_color);
		initTimeHourWheels(hourWheelStart);
		initTimeHourWheels(hourWheelEnd);
		initTimeMinuWheels(minuWheelStart);
		initTimeMinuWheels(minuWheelEnd);

		
		 customSlidDialog= CustomSlidDialog.customLayoutDialog(activity, parentView);
		 customSlidDialog.setTitle("set");
		 int dialogText=activity.getResources().getColor(R.color.dialog_text_gray);
		 customSlidDialog.setTitleTextColor(dialogText);
		 customSlidDialog.setTitleBackground(activity.getResources().getDrawable(R.color.white));
		 customSlidDialog.setButtonTextColor(dialogText);
		 customSlidDialog.setLineColor(dialogText);

		 customSlidDialog.setCanceledOnTouchOutside(true);
		 customSlidDialog.setCancelable(true);
		 customSlidDialog.setDialogBackgound(activity.getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
		 customSlidDialog.setNegativeButton("取消", new View.OnClickListener() {
			 public void onClick(View view) {
				 customSlidDialog.dismiss();
			 }
		 });
		 // The values are saved first and the dialog is closed afterwards. Cancel only closes the
		 // dialog, so scrolled values are kept in the fields but never sent.
		 customSlidDialog.setPositiveButton("确定", new View.OnClickListener(){
			 public void onClick(View v){	
				 setTimeInBackEvent();
				 customSlidDialog.dismiss();
			 }
		 });
		 // initData needs customSlidDialog to exist for setTitle, and it fills the start and end
		 // fields that the wheels are positioned to next.
		 initData();	
		 hourWheelStart.setCurrentItem(startHour);
		 hourWheelEnd.setCurrentItem(endHour);
		 minuWheelStart.setCurrentItem(startMinu);
		 minuWheelEnd.setCurrentItem(endMinu);
	}
	
	/**
	 * Looks up views only inside the inflated dialog layout, not in the activity.
	 */
	private View findViewById(int id)
	 {
		  return parentView.findViewById(id);
	 }
	
	/**
	 * Example: begin 1320 and length 600 give a start of 22:00. The end is 1920 minutes, which is
	 * hour 32, reduced to 8, so the end is 08:00. Only one 24-hour wrap is removed.
	 */
	private void getAirplugTime(){
		
		int begin_minute,last_minute,hourBegin,hourEnd,minBegin,minEnd;
		if(action==SETTING_PEAK){
			begin_minute=elecObj.getElecStatInfo().peak_time.begin_minute;
			last_minute=elecObj.getElecStatInfo().peak_time.last_minute;
		}else {
			begin_minute=elecObj.getElecStatInfo().valley_time.begin_minute;
			last_minute=elecObj.getElecStatInfo().valley_time.last_minute;
		}
		hourBegin=begin_minute/60;
		hourEnd=(begin_minute+last_minute)/60;
		minBegin=begin_minute%60;
		minEnd=(begin_minute+last_minute)%60;
		
		
		if(hourEnd>=24){
			
			hourEnd-=24;
		}
		if(hourBegin>=24){
			
			hourBegin-=24;
		}
		startHour=hourBegin;
		startMinu=minBegin;
		endHour=hourEnd;
		endMinu=minEnd;
	}
	
	private void initData(){
		
		
		if(action==SETTING_PEAK){
			customSlidDialog.setTitle("峰电设置");	
		}else {
			customSlidDialog.setTitle("谷电设置");	
		}
		
		// A phone user looks the device up directly by handle. Otherwise the handle names a user,
		// and that user's master device is used. If the user is not found, devInfo stays as it
		// was.
		if(activity.isPhoneUser){
			devInfo=CLib.DevLookup(handle);
		}
		else {
				UserInfo userInfo=UserManager.sharedUserManager().findUserByHandle(handle);
			if(userInfo!=null)	devInfo=userInfo.getMasterDeviceInfo();
		}
		WuDev wuDev=ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if(wuDev!=null)elecObj=wuDev.getElecApi(devInfo);
		
		// When no ElecApi is available, the times stay 00:00 and saving later does nothing.
		if(elecObj!=null)	getAirplugTime();
	}
	
   private void initTimeHourWheels(WheelView wheel) {
		
	 	// The hour and minute wheels are set up the same way and differ only in their adapter
	 	// range.
	 	wheel.SetTimerWheel(-1);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter( 0, 23,"%02d");
		wheel.setAdapter(numericWheelAdapter);
		wheel.setCyclic(true);
		wheel.addScrollingListener(scrollListener);
		wheel.setTextSize(txtSize);
		wheel.setItemHeight(itemHeight);
    }
	
	private  void initTimeMinuWheels(WheelView wheel) {
			
		wheel.SetTimerWheel(-1);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter( 0, 59,"%02d");
		wheel.setAdapter(numericWheelAdapter);
		wheel.setCyclic(true);
		wheel.addScrollingListener(scrollListener);
		wheel.setTextSize(txtSize);
		wheel.setItemHeight(itemHeight);
}
	private void setEndTime(int hour, int minute) {
		
		StringBuffer endTime = new StringBuffer();
		// A negative argument means the caller changed only the other part, so the stored value is
		// used instead.
		if(hour<0)hour=endHour;
		
		if(hour<10) endTime.append("0").append(hour);
		else endTime.append(hour);
		endTime.append(":");
		if(minute<0)minute=endMinu;
		if(minute<10) endTime.append("0").append(minute);
		else endTime.append(minute);		
		// An end equal to the start would make a zero-length period, so the start-minute wheel is
		// scrolled back by one. The start label does the reverse and moves the end-minute wheel
		// forward.
		if(startHour==endHour&&startMinu==endMinu){
			minuWheelStart.scroll(-1, 1000);
		}
		txtvEnd.setText(endTime);
	}

	private void setStartTime(int hour, int minute) {
		
		StringBuffer startTime = new StringBuffer();
		if(hour<0)hour=startHour;
		if(hour<10)startTime.append("0").append(hour);
		else startTime.append(hour);
		startTime.append(":");
		if(minute<0)minute=startMinu;
		if(minute<10) startTime.append("0").append(minute);
		else startTime.append(minute);		
		if(startHour==endHour&&startMinu==endMinu){
			minuWheelEnd.scroll(1, 1000);
		}
		txtvBegin.setText(startTime);
	}
	
	private void setTimeInBackEvent() {
		System.out.println("处理返回保存问题");
		int peak_begin_time=0,peak_last_time=0;
		int hourStart=startHour;
		int hourEnd=endHour;
		// Nothing is sent while the device is offline or has no ElecApi.
		if(elecObj==null)return;
		if(devInfo.is_online) {			
			peak_begin_time	=hourStart*60+startMinu;
			
			// hourEnd is reused here to hold the end time in minutes since midnight.
			hourEnd=endHour*60+endMinu	;
			if(hourEnd>peak_begin_time){
				peak_last_time=hourEnd-peak_begin_time;
			}else {
			
				// The period crosses midnight, or start equals end. Example: 22:00 to 08:00 gives
				// 480 - 1320 + 1440 = 600 minutes. Equal times give 1440, so the other period's
				// length is 0.
				peak_last_time=hourEnd-peak_begin_time+24*60;
			}		
			// the other period starts at the end time and covers the rest of the day
			if(action==SETTING_PEAK){
				// Only the cached info for the edited period is updated locally. The complementary
				// period is only sent to the device. Every value is at most 1440, so the short
				// casts keep it intact.
				elecObj.getElecStatInfo().peak_time.begin_minute=peak_begin_time;
				elecObj.getElecStatInfo().peak_time.last_minute=peak_last_time;
				elecObj.setPeakTime(handle, (short)peak_begin_time, (short)peak_last_time);
				elecObj.setValleyTime(handle, (short)hourEnd, (short)(24*60-peak_last_time));
			}else{			
				elecObj.getElecStatInfo().valley_time.begin_minute=peak_begin_time;
				elecObj.getElecStatInfo().valley_time.last_minute=peak_last_time;
				elecObj.setValleyTime(handle, (short)peak_begin_time, (short)peak_last_time);				
				elecObj.setPeakTime(handle, (short)hourEnd, (short)(24*60-peak_last_time));				
			}
		}		
	}
	
	
	protected void initSubView()
	{	
				hourWheelStart = (WheelView)findViewById(R.id.hour_selector_start);
		 	 	hourWheelEnd = (WheelView)findViewById(R.id.hour_selector_end);
		 	    minuWheelStart = (WheelView)findViewById(R.id.min_selector_start);
		 	    minuWheelEnd = (WheelView)findViewById(R.id.min_selector_end);
				
				txtvBegin=(TextView) findViewById(R.id.txtv_begin_time);
				txtvEnd=(TextView) findViewById(R.id.txtv_end_time);
			
				scrollListener=new OnWheelScrollListener() {
				
					@Override
					public void onScrollingStarted(WheelView wheel) {
					}
					
					@Override
					public void onScrollingFinished(WheelView wheel) {
						if (wheel.equals(hourWheelStart)) {
							startHour=wheel.getCurrentItems();
							setStartTime(startHour, -1);
						} else if (wheel.equals(hourWheelEnd)) {
							endHour = wheel.getCurrentItems();
							setEndTime(endHour, -1);
						}
						else if (wheel.equals(minuWheelStart)) {
							startMinu = wheel.getCurrentItems();
							setStartTime(-1, startMinu);
						}else if (wheel.equals(minuWheelEnd)) {
							endMinu = wheel.getCurrentItems();
							setEndTime(-1, endMinu);
						}
					}
				};
			
	}
	
	public void show(){	
		
			customSlidDialog.show();	
			// After the dialog is shown for the first time, each wheel is scrolled by zero items
			// with a 1000 duration once, after a 100 ms delay. Later calls to show() skip this.
			if(!isAdjusted)
			hourWheelStart.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isAdjusted=true;
					hourWheelStart.scroll(0, 1000);
					hourWheelEnd.scroll(0, 1000);
					minuWheelStart.scroll(0, 1000);
					minuWheelEnd.scroll(0, 1000);					
				}
			}, 100);
	}
}
