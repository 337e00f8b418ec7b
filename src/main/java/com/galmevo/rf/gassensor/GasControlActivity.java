/*
 * Shows the live state of one RF gas detector, picked by a handle from the launch intent: alarm or
 * low-battery status in a central circle, a battery level, a pause countdown, and a scrolling list
 * of past events grouped by day. onCreate and onResume look up the device through MyUtils. Library
 * events arriving in CallbackHandler repeat that lookup and redraw the screen through refreshUI.
 * Two TimerThread instances feed the main-thread handlers: one drives the alarm animation and one
 * the pause countdown. The pause button sends an alarm-time command through CLib, and event-driven
 * redraws are then held off for ten seconds.
 */
package com.galmevo.rf.gassensor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.upperclass.TimerThread;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GasControlActivity extends BaseActivity{
	/**
	 * Slave handle taken from the intent extras; it is used for the device lookup and for every
	 * CLib command.
	 */
	private int handle;
	private boolean showTitle;
	private RelativeLayout rel_circle;
	private TextView txt_center_max;
	private TextView txt_center_max_desp;
	private TextView txt_center_time;
	private ImageView img_circle_1;
	private ImageView img_circle_3;
	private CurveScroll dCurveScroll;
	private ImageButton imgbtn_action;
	private Obj obj;
	/**
	 * Upper bound on how many one-day steps the history grouping may move its window back for a
	 * single record.
	 */
	private int maxDecNum = 365;
	/**
	 * Milliseconds in a day: 1000 * 60 * 1440 = 86,400,000.
	 */
	private long oneDayM = 1000 * 60 * 1440;
	private DevInfo dev = null;
	/**
	 * Non-null only once a gas-type RF slave with private data has been found; initDevInfo reports
	 * success by this field.
	 */
	private CommDetectorStat commStat;
	private CommDetectorAlarmTime alarmTime;
	/**
	 * Seconds left in the current alarm pause, derived from alarmTime.time[0] minus the current
	 * epoch second.
	 */
	private int remain_time = 0;
	/**
	 * Pause end value for which the countdown was last started, so later refreshes with the same
	 * end do not restart it.
	 */
	private long timeEndTemp;
	private SoundUtls soundUtls;
	private ImageView imgv_battery;
	private Calendar loCalendar;
	private TextView tv_battery;
	/**
	 * Device records and stored records merged and sorted; this list is rebuilt on every history
	 * refresh.
	 */
	private List<CommHistoryUtils.CommHistory> totalHis = new ArrayList<CommHistoryUtils.CommHistory>(100);
	/**
	 * Stored history loaded in onResume. If it is still null at merge time, it is replaced by an
	 * empty list.
	 */
	private List<CommHistoryUtils.CommHistory> localHis;
	private CommHistoryUtils commHistoryUtils;
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;
	/**
	 * Rows shown by the curve view: date title rows and event rows, in display order.
	 */
	private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	/**
	 * True while the alarm animation thread runs; it keeps startTimerThread from starting a second
	 * one.
	 */
	private boolean isAlarmNow = false;	
	/**
	 * While false, refreshUI does nothing. It is cleared by afterSendCmd and set again by
	 * refreshRunnable or onResume.
	 */
	private boolean isEventRefresh = true;
	private Handler postHandler = new Handler();
	/**
	 * Posted by afterSendCmd ten seconds after a command to turn event refresh back on and redraw.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isEventRefresh = true;
			refreshUI();
		}
	};
	/**
	 * Extras are read first because initDevInfo needs the handle. The layout is set only when the
	 * device is found; otherwise an offline toast is shown and the activity finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		initHisUtils();
		soundUtls = new SoundUtls();
		soundUtls.initAlarmSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		if(!initDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else{			
			setContentView(R.layout.page_rf_gas_control);
			setTitleVisibility(showTitle);
		}	
	}

	/**
	 * Both timer threads are stopped and joined, so no handler messages arrive after teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimerThread();
		cancelremainTimeThread();
	}
	
	/**
	 * Loads the stored history and asks the library for device history newer than the last stored
	 * time. remain_time and timeEndTemp are zeroed so the pause countdown is recomputed and
	 * restarted from the device's current end time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo()){
			if (obj != null) {
				localHis = commHistoryUtils.getHistoryJsonData(obj.sn);
				int last_time = commHistoryUtils.getHistoryLastTime(obj.sn);
				CLib.ClRFDevQueryHistory(handle, last_time);
			}
			isEventRefresh = true;
			remain_time = 0;
			timeEndTemp = 0;
			refreshUI();
			checkStatus(0, handle, dev);
		}
	}

	private void getExtraData(){
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle");
		showTitle = bundle.getBoolean("isShowTitle");
	}
	/**
	 * Resolves the slave for the handle and, for an RF gateway slave of gas type, takes its stat
	 * and alarm_time from the private data. For a slave of another type commStat keeps its
	 * previous value; it is cleared only when no slave is found.
	 */
	private boolean initDevInfo(){
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			dev = obj.dev_info;
			Slave slave = (Slave) obj;
			if (slave.dev_type != Slave.IJ_RFGW
					|| slave.ext_type != Slave.RF_EXT_TYPE_GAS)
				;
			else {
				if (slave.rfdev.dev_priv_data != null) {
					commStat = ((CommDetector) slave.rfdev.dev_priv_data).stat;					
					alarmTime = ((CommDetector) slave.rfdev.dev_priv_data).alarm_time;
				}
			}
		} else {			
			commStat = null;
		}
		return commStat !=null;
	}
	/**
	 * Event rows use hour:minute. Title rows use the year, and the month and day joined by the
	 * localized month label.
	 */
	private void initHisUtils(){
		commHistoryUtils = new CommHistoryUtils(this);
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
		
	}
	

	@Override
	protected void initSubView() {
		super.initSubView();
		rel_circle = (RelativeLayout) findViewById(R.id.rel_circle);
		txt_center_max = (TextView)findViewById(R.id.txt_center_max);
		txt_center_max_desp = (TextView)findViewById(R.id.txt_center_max_desp);
		img_circle_1 = (ImageView)findViewById(R.id.img_circle_1);
		img_circle_3 = (ImageView)findViewById(R.id.img_circle_3);
		txt_center_time = (TextView)findViewById(R.id.txt_center_time);		
		dCurveScroll = (CurveScroll) findViewById(R.id.gas_his);
		imgv_battery = (ImageView) findViewById(R.id.imgv_battery);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		imgbtn_action = (ImageButton) findViewById(R.id.imgbtn_action);
		dCurveScroll.setCurveScrollAdapter(adapter);
		setViewsByScreen();
		setOnClickListner(imgbtn_action,rel_circle);
	}

	/**
	 * Gives every passed view the same width and height in pixels.
	 */
	private void setLayoutParams(int width, int height, View... layout) {
		for (View view : layout) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		}
	}

	/**
	 * Sizes are screen-relative pixels, converted to dip before being set.
	 */
	private void setTextSize(int size, TextView... txv) {
		for (TextView tv : txv) {
			tv.setTextSize(MyUtils.px2dip(this, size));
		}
	}

	/**
	 * Everything scales from the screen width. For a 1080-pixel width the circle is 734 px square,
	 * the action button 162 px, the large text 97 px and the small text 43 px before conversion.
	 */
	private void setViewsByScreen() {
		int screenWidth = MyUtils.getGuideScreenWidth();
		int circleWidth = (int) (screenWidth * 0.68f);
		int bottomBtnWidth = (int) (screenWidth * 0.15f);
		int txv_size = (int) (screenWidth * 0.09f);
		int txv_size2 = (int) (screenWidth * 0.04f);
		setLayoutParams(circleWidth, circleWidth, rel_circle);
		setTextSize(txv_size, txt_center_max);
		setTextSize(txv_size2, txt_center_max_desp,txt_center_time);
		setLayoutParams(bottomBtnWidth, bottomBtnWidth, imgbtn_action);
	}
	
	/**
	 * Maps a progress of 0 to 100 onto drawable alpha 0 to 255 (100 * 2.55 = 255). mutate keeps
	 * the alpha change from reaching other users of the same drawable state.
	 */
	@SuppressWarnings("deprecation")
	private void setImageAlph(int progress, int max) {	  
		 Drawable drawable = img_circle_1.getDrawable(); 
		 drawable.mutate().setAlpha((int)(progress*2.55));
		 img_circle_1.setImageDrawable(drawable);
		 img_circle_1.invalidate(); 		             
	    
	}
	TimerThread timerThead;
	TimerThread remainTimeThead;
	/**
	 * Shows remain_time minus msg.arg1 as minutes and seconds, using the singular label when a
	 * part is 0 or 1. For example, 125 gives 2 with the plural minutes label and 5 with the plural
	 * seconds label. Once nothing is left, the label is cleared and the countdown thread is
	 * stopped.
	 */
	Handler remainTimeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int left = remain_time - msg.arg1;
			if(left> 0){
				String mins = getString(R.string.timeformat_mins);
				if(left /60 == 0 || left/60 ==1){
					mins = getString(R.string.timeformat_min);
				}
				String seconds = getString(R.string.timeformat_seconds);
				if(left %60 == 0 || left %60 ==1){
					seconds = getString(R.string.timeformat_second);
				}
				txt_center_time.setText(left/60+mins+left%60+seconds);
			}else{
				txt_center_time.setText("");
				cancelremainTimeThread();
			}
			return false;
		}
	});
	/**
	 * Any running countdown is stopped first, so only one feeds remainTimeHandler.
	 */
	private void startremainTimeThread(int remaintime){
		cancelremainTimeThread();
		remainTimeThead = new TimerThread(remainTimeHandler, remaintime, 1000, false, false);
		remainTimeThead.start();
	}
	/**
	 * Sets the stop flag and waits for the thread to end. The field is cleared even when the
	 * thread had already stopped.
	 */
	private void cancelremainTimeThread(){
		if (remainTimeThead != null) {
			if (!remainTimeThead.getStop()) {
				remainTimeThead.setStop(true);
				try {
					remainTimeThead.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		remainTimeThead = null;
	}
	private int lastoffset =0;
	/**
	 * Each tick sets the glow alpha from arg1 and plays sound 4 on every fifth step. It also
	 * slides the sweep image horizontally. Normal steps move it 5 px right. Step 0 moves it back
	 * by the previous offset, and step 100 by twice that. If the image reads 0 while the last
	 * offset was not 0, it jumps forward by the last offset plus 10. lastoffset keeps the x
	 * translation read before this tick's move.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.arg1%5 ==0){
				soundUtls.playSound(4);
			}
			setImageAlph(msg.arg1,msg.arg2);
			Matrix matrix = img_circle_3.getImageMatrix();  
	        float[] values = new float[9];  
	        matrix.getValues(values);  
	        int xOffset = (int)values[Matrix.MTRANS_X]; 
	        System.out.println("---xOffset: "+xOffset+", msg.arg1: "+msg.arg1+", lastoffset: "+lastoffset);
	        if(msg.arg1 ==0){
	        	matrix.postTranslate(-lastoffset,0);	
	        }else if(msg.arg1 ==100){
	        	matrix.postTranslate(-lastoffset*2,0);
	        }else if(msg.arg1 !=0 && xOffset ==0 && lastoffset!=0){
	        	matrix.postTranslate(lastoffset+10,0);	            	
	        }else{
	        	matrix.postTranslate(5,0);
	        } 
	        img_circle_3.setImageMatrix(matrix);
	        img_circle_3.invalidate();
	        lastoffset = xOffset;
			return false;
		}
	});
	/**
	 * The demo and real animations share this path; isTest is passed through to the thread.
	 */
	private void startTimerThread(boolean isTest) {
		if (timerThead== null && !isAlarmNow) {
			isAlarmNow = true;
			timerThead = new TimerThread(messageHandler, 100, 50, true, isTest);
			timerThead.start();
		}
	}

	/**
	 * The sweep image is hidden on every call. The thread is joined and the glow reset to
	 * transparent only when an animation was running.
	 */
	private void cancelTimerThread() {
		if (img_circle_3 != null) {
			img_circle_3.setVisibility(View.GONE);
		}
		if (isAlarmNow) {
			isAlarmNow = false;
			if (timerThead != null) {
				if (!timerThead.getStop()) {
					timerThead.setStop(true);
					try {
						timerThead.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			timerThead = null;
			setImageAlph(0, Integer.MAX_VALUE);
		}
	}

	/**
	 * For login, logout and info-change events the device is looked up again. The screen is
	 * redrawn only if the stat is still found, while checkStatus runs in either case.
	 */
	@Override
	protected void CallbackHandler(int event, int reason, int handle) {
		super.CallbackHandler(event, reason, handle);
		System.out.println("---event:"+event);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			if (initDevInfo()) {
				refreshUI();
			}
			checkStatus(event, reason, dev);
			break;			
		}
		
	}
	
	/**
	 * Serves curvList to the curve view; refreshHistory rebuilds the list and then notifies.
	 */
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter(){
		@Override
		public int getCount() {
			return curvList.size();
		}
		@Override
		public CurveScroll.CurveScrollData getItemData(int index) {
			return curvList.get(index);
		}
	};
	
	/**
	 * Reads commStat without a null check, so it relies on an earlier successful initDevInfo.
	 */
	private void refreshUI(){
		if(isEventRefresh){			
			System.out.println("---commStat.abc_battery: "+commStat.abc_battery);
    		refreshCircleUI();
    		refreshPowerStatus(commStat.abc_battery);
    		refreshPauseStatus(commStat.is_pause_alarm);
    		refreshHistory();  		
    	}
	}
	/**
	 * An alarm takes priority over low battery, which takes priority over the normal state. Only
	 * the alarm state starts the animation and shows the sweep image. The pause part reads
	 * alarmTime.time[0] as an end time in epoch seconds when it is positive and the array holds at
	 * least three values. For example, an end of 1000600 at second 1000000 gives 600, shown as 10
	 * minutes and 0 seconds.
	 */
	private void refreshCircleUI(){
		String alarm;
		String happen;
		if (commStat.is_alarm) {
			alarm = "报警";
			happen = "检测到可燃气体";
			startTimerThread(false);
			if(img_circle_3.getVisibility()==View.GONE){
				img_circle_3.setVisibility(View.VISIBLE);
			}		
		} else if (commStat.is_low_battery) {//电池电量过低
			alarm = "报警";
			happen = "电池电量过低"; 
			cancelTimerThread();
		} else {			
			alarm = "布防";
			happen = "未检测到可燃气体";
			setImageAlph(0, Integer.MAX_VALUE);
			cancelTimerThread();
		}
		txt_center_max.setText(alarm);
		txt_center_max_desp.setText(happen);
		
		int time = 0;
		if(alarmTime!=null && alarmTime.time !=null){
			if(alarmTime.time.length >=3){
				if(alarmTime.time[0]>0){
					time = alarmTime.time[0];
					int cur_time =(int) (System.currentTimeMillis()/1000);
					System.out.println("--alarmTime.time[0]: "+alarmTime.time[0]+", cur_time: "+cur_time);
					if(timeEndTemp != alarmTime.time[0]){
						remain_time = alarmTime.time[0]-cur_time;
					}
				}else{
					remain_time = 0;
				}
			}
		}			
		// remain_time is cleared when the device reports a time[0] that is not positive, so an
		// ended pause hides the countdown.
		if(remain_time <=0){
			cancelremainTimeThread();
			txt_center_time.setVisibility(View.GONE);
		}else{
			txt_center_time.setVisibility(View.VISIBLE);
			// The label is redrawn and the countdown restarted only for a new end time; an
			// unchanged end leaves the running countdown alone.
			if(timeEndTemp != alarmTime.time[0]){
				String mins = getString(R.string.timeformat_mins);
				if(remain_time /60 == 0 || remain_time/60 ==1){
					mins = getString(R.string.timeformat_min);
				}
				String seconds = getString(R.string.timeformat_seconds);
				if(remain_time %60 == 0 || remain_time %60 ==1){
					seconds = getString(R.string.timeformat_second);
				}
				txt_center_time.setText(remain_time/60+mins+remain_time%60+seconds);
				startremainTimeThread(remain_time);
			}			
			timeEndTemp = time;
		}	
	}
	/**
	 * Values above 100 are codes: 102 shows a full icon, 103 an empty one, and any other code is
	 * logged and shows empty. The percentage text is set only for values up to 100. For example,
	 * 60 gives level 2 and the text 60%. The battery drawable must be a LevelListDrawable.
	 */
	private void refreshPowerStatus(int power) {
		int level = 0;
		if (power > 100) {
			switch (power) {
			case 102:
				level = 4;
				break;
			case 103:
				level = 0;
				break;
			default:
				Log.Activity.d("error abc_battery=" + power);

			}
		} else {
			if (power == 100)
				level = 4;
			else if (power < 100 && power >= 75)
				level = 3;
			else if (power < 75 && power >= 50)
				level = 2;
			else if (power < 50 && power >= 25)
				level = 1;
			else
				level = 0;
			tv_battery.setVisibility(View.VISIBLE);
			tv_battery.setText(String.valueOf(power) + "%");
		}
		Drawable drawable = imgv_battery.getDrawable();
		LevelListDrawable levelListDrawable = (LevelListDrawable) drawable;
		levelListDrawable.setLevel(level);
	}
	/**
	 * While paused the button offers start, otherwise pause.
	 */
	private void refreshPauseStatus(boolean isPauseAlarm) {
		if (!isPauseAlarm) {
			imgbtn_action.setImageResource(R.drawable.btn_pause);
		} else {
			imgbtn_action.setImageResource(R.drawable.btn_start);
		}	}
	
	/**
	 * Merges the device history with the stored history, then builds display rows day by day. For
	 * example, with device times [300, 200, 100] after sorting and a stored head of 150, his_last
	 * stops at 1, so 300 and 200 are added before the stored list. Grouping uses a one-day window
	 * that ends today at 23:59:59. The window moves only back in time and writes a date title row
	 * whenever a record opens a new day.
	 */
	private void refreshHistory(){
		CommDetectorHistory[] cdh = getHistories();
		ArrayList<CommHistoryUtils.CommHistory> tempHays = new ArrayList<CommHistoryUtils.CommHistory>();
		if(cdh != null) {     			
			for(CommDetectorHistory ch : cdh){
				if(ch.is_valid){
					tempHays.add(new CommHistoryUtils.CommHistory(ch));
				}
			}
		}    
		if(tempHays.size() > 0){
			Collections.sort(tempHays);
		}  
		totalHis.clear();
      	if(localHis == null){
      		localHis = new ArrayList<CommHistoryUtils.CommHistory>(1);
      	}
      	if(tempHays.size() ==0 || localHis.size() ==0){
      		totalHis.addAll(tempHays);
      		totalHis.addAll(localHis);
      	}else{
      		// Merge: find the last sorted device record newer than the newest stored one; records
      		// up to that index are kept and the stored list is appended after them.
      		int his_last = tempHays.size() -1;
      		CommHistoryUtils.CommHistory h = localHis.get(0);
      		while(his_last >=0){
      			if(tempHays.get(his_last).time_stamp > h.time_stamp){
      				break;
      			}
      			his_last--;
        		}
      		// j runs up to his_last, so every device record newer than the stored head is added.
      		for(int j=0; j<=his_last; j++){
      			totalHis.add(tempHays.get(j));
      		}
      		totalHis.addAll(localHis);
      	}
		Collections.sort(totalHis);
		
		initCalendar();
		Date roDate = loCalendar.getTime();
		long time = roDate.getTime()- oneDayM ;
		Date tmp = new Date(time);
		Date tmp1 = new Date();
		curvList.clear();
		int count = 0;
		while(count < totalHis.size()){
			CommHistoryUtils.CommHistory hisFlag = totalHis.get(count);
			tmp1.setTime((long)hisFlag.time_stamp * 1000);
			boolean addTitleFlag = (count == 0);
			boolean removed = false;
			int d=0;
			// step the one-day window (tmp, roDate] back until it holds this record
			while(d < maxDecNum){
				// A record outside the window moves the window back one day. The exception is the
				// first record when it lies after the window's end: it is dropped from totalHis,
				// and count is decremented so that index is read again.
				if(tmp1.compareTo(roDate) > 0 || tmp1.compareTo(tmp) <= 0) {
					if(count != 0 || tmp1.compareTo(roDate) <= 0){
						roDate.setTime(roDate.getTime() - oneDayM);
						tmp.setTime(tmp.getTime() - oneDayM);
						d++;
						addTitleFlag = true;
						continue;
					}
					totalHis.remove(count);						
					count--;
					removed = true;
				} else if(addTitleFlag){
					curvList.add(buildTimeTitle(tmp1));
				}
				break;
			}
			// If 365 steps did not reach a record, row building stops there and later records get
			// no rows.
			if(d == maxDecNum) break;
			if(!removed) {
				CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
				data.mAction= getHistoryAction(hisFlag);
				data.mTime = simpleDateFormat.format(tmp1);
				data.mPointColor = getHistoryColor(hisFlag);			
				curvList.add(data);
			}
			count++;
		}
		adapter.notifyDataSetChanged();	
	}
	/**
	 * Created once and pinned to 23:59:59, so later refreshes keep the same end for the first
	 * window.
	 */
	private void initCalendar() {
		if (this.loCalendar == null) {
			this.loCalendar = Calendar.getInstance();
			this.loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			this.loCalendar.set(Calendar.MINUTE, 59);
			this.loCalendar.set(Calendar.SECOND, 59);
		}
	}

	/**
	 * Title rows use white points and carry the year and the month-day text instead of an action
	 * and a time.
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(Date date){
		CurveScroll.CurveScrollData cd = new CurveScroll.CurveScrollData();
		cd.mAction = simpleDateFormatYear.format(date);
		cd.mTime = simpleDateFormatDay.format(date);
		cd.mPointColor = Color.WHITE;
		return cd;
	}
	
	/**
	 * Type 0 covers alarm and realarm, type 1 battery, type 2 pause and restart; value 1 picks the
	 * first of each pair. Unknown combinations fall back to the realarm text.
	 */
	private String getHistoryAction(CommHistoryUtils.CommHistory h){
		String ret = getString(R.string.slave_rf_alarminfo_realarm);
		if(h.info_type == 0){
			if(h.value == 0){
				ret = getString(R.string.slave_rf_alarminfo_realarm);
			}else if(h.value == 1){
				ret = getString(R.string.slave_rf_alarminfo_alarm);
			}
		}else if(h.info_type == 1){
			if(h.value == 0){
				ret = getString(R.string.slave_rf_alarminfo_rebattery);
			}else if(h.value == 1){
				ret = getString(R.string.slave_rf_alarminfo_battery_low);
			}
		}else if(h.info_type == 2){
			if(h.value == 0){
				ret = getString(R.string.slave_rf_alarminfo_restart);
			}else if(h.value == 1){
				ret = getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return ret;
	}
	
	/**
	 * Mirrors getHistoryAction's cases with colours; unknown combinations stay black.
	 */
	private int getHistoryColor(CommHistoryUtils.CommHistory h){
		Resources res = this.getResources();
		int ret = Color.BLACK;
		if(h.info_type == 0){
			if(h.value == 0){
				ret = res.getColor(R.color.rf_alarm_realarm);
			}else if(h.value == 1){
				ret = res.getColor(R.color.rf_alarm_alarm);
			}
		}else if(h.info_type == 1){
			if(h.value == 0){
				ret = res.getColor(R.color.rf_alarm_rebattery);
			}else if(h.value == 1){
				ret = res.getColor(R.color.rf_alarm_battery_low);
			}
		}else if(h.info_type == 2){
			if(h.value == 0){
				ret = res.getColor(R.color.rf_alarm_restart);
			}else if(h.value == 1){
				ret = res.getColor(R.color.rf_alarm_pause);
			}
		}
		return ret;
	}
	/**
	 * Every click plays sound 1 before being routed by view id.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		soundUtls.playSound(1);
		switch (v.getId()) {
		case R.id.imgbtn_action:
			clickPauseBtn();
			break;
		case R.id.rel_circle:
			clickCircleView();
			break;
		}
	}
	/**
	 * Runs only when the device is not alarming. A demo animation plays for 5000 ms, and
	 * afterwards the real animation is started if the device went into alarm meanwhile and the
	 * activity still exists.
	 */
	private void clickCircleView() {
		if(commStat != null && !commStat.is_alarm){
			// 演示数据
			AlertToast.showAlertCenter(this,"演示报警状态，非真是报警状态。");
			startTimerThread(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					cancelTimerThread();
					if (commStat != null && commStat.is_alarm && !isDestroyed()) {
						startTimerThread(false);
						img_circle_3.setVisibility(View.VISIBLE);
					}
				}
			}, 5000);
		}
		
	}
	/**
	 * The list holds 5, 10 and 15, then 30, 45 and 60, and starts on index 3, which is 30. An
	 * index outside 0 to 5 leaves timeInMin at 0. The choice is sent in seconds, so 30 minutes
	 * becomes 1800.
	 */
	private void showTimeDialog() {
		List<String> minuteCode = new ArrayList<String>();
		for (int i=1; i<=3; i++)
			minuteCode.add(""+i*5);
		for (int i=2; i<=4; i++)
			minuteCode.add(""+i*15);
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setCurrentItem(3);
		wheelDialogAttach.wheel1.setLabel("分");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(minuteCode, 1));
			
		wheelDialogAttach.wheel2.setVisibility(View.GONE);
		UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int timeInMin = 0;
				// 选项依次为 5、10、15、30、45、60 分钟
				int currentItem = wheelDialogAttach.wheel1.getCurrentItems();
				if (currentItem < 3)
					timeInMin = (currentItem+1)*5;
				else if (currentItem < 6)
					timeInMin = (currentItem-1)*15;
				
				CLib.ClRfSetAlarmTime(handle, (byte)0x01, timeInMin*60);
				afterSendCmd();
			}
		}, "暂停报警及推送");
	}

	/**
	 * When not paused, or when commStat is null, the dialog opens. Otherwise a pause of 0 seconds
	 * is sent.
	 */
	private void clickPauseBtn() {
		if(commStat !=null && !commStat.is_pause_alarm){
			showTimeDialog();
		}else{
			CLib.ClRfSetAlarmTime(handle, (byte) 0x01, 0);
			afterSendCmd();
		}
	}
	
	/**
	 * Any pending refresh is removed first, so a repeated command restarts the ten-second wait
	 * instead of adding a second one.
	 */
	private void afterSendCmd() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 10 * 1000);
		isEventRefresh = false;
	}
	
	/**
	 * Returns the history array only for a gas-type RF slave with private data. Otherwise it
	 * returns null, which refreshHistory treats as no device records.
	 */
	private CommDetectorHistory[] getHistories() {
		if(obj!=null){
			Slave dev = (Slave)obj;
			if(dev.dev_type == Slave.IJ_RFGW && dev.ext_type == Slave.RF_EXT_TYPE_GAS && dev.rfdev.dev_priv_data!=null){
				CommDetector cdt = (CommDetector)dev.rfdev.dev_priv_data;
				return cdt.his;
			}
		}
		return null;
	}
	
}
