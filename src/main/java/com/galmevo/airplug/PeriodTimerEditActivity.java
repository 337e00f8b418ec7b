/*
 * Lets the user add or edit one on/off timer for a device, then saves it through the device
 * library and returns a result to the caller. onCreate reads the intent extras, initData loads or
 * builds the timer record and derives four hour/minute fields, initView wires four wheel pickers,
 * and refreshView renders the times. Two record kinds share those fields: a CommTimer for RF
 * slaves and common timers, or a PeriodTimer from the device's TimerApi, and the
 * rfSlave/isCommTimer flags pick which one every later step touches. Wheel messages and taps
 * update the shared fields and re-render, and onClickSaveBtn turns them into a timer type and
 * duration before sending.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodTimerEditActivity extends BaseActivity {
		
	/**
	 * Set from the intent; together with isCommTimer it routes every step to curCommTimer instead
	 * of mCurTimer.
	 */
	private boolean rfSlave;
	private boolean isCommTimer;
		
	//state list
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
	/**
	 * Page styles from the "style" extra: single open hides the off section and clears the off
	 * time, single close hides the on section and clears the on time, and period shows both.
	 */
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;

	
	
	/**
	 * As a PeriodTimer duration it marks a single on or off action rather than a period; it is
	 * also the starting value of the off fields before initData runs.
	 */
	private static final int TIME_INVALID = 0xffff;
	
	/**
	 * Sentinels for "no time set", one past the wheel ranges 0..23 and 0..59; refreshView shows
	 * them as the "none" text.
	 */
	private static final int OFF_HOUR_DISABLE = 24;
	private static final int OFF_MIN_DISABLE = 60;

	
	/**
	 * Request code for TimerDaySelectActivity; onActivityResult takes the result code itself as
	 * the week mask.
	 */
	public static final int REPEAT_ACTIVITY_REQUEST = 238;
	
	/**
	 * Timer array taken from timerInfo; findCommTimerById searches it.
	 */
	private CommTimer commTimers[] = null;
	private CommTimer curCommTimer = null;
	
	/**
	 * Handle and timer id come from the intent; an id of 0 means a new timer is being added.
	 */
	private int mHandle = 0;
	private int mTimerId = 0;
	private int mStyle = 0;
	
	//关闭时间完成时，默认开启时长为30分钟
	public static final int DEF_OFF_INTERVAL = 30;
	
	private PeriodTimer mPeriodTimers[] = null;
	private PeriodTimer mCurTimer = null;
	
	/**
	 * Which picker section is open; at most one of the on and off wheel pairs is expanded at a
	 * time.
	 */
	private static final int WHEEL_EXPAND_NONE = 0;
	private static final int WHEEL_EXPAND_FIRST = 1;
	private static final int WHEEL_EXPAND_SECOND = 2;
	private int wheelExpandIndex = WHEEL_EXPAND_NONE;
	
	/**
	 * On and off times being edited, each 0..23 / 0..59 or the disable sentinels; wheels, taps and
	 * initData write them, save reads them.
	 */
	private int mOffHour = TIME_INVALID;
	private int mOffMin = TIME_INVALID;
	
	private int mOnHour = 0;
	private int mOnMin = 0;

	/**
	 * msg.what values the wheels post to mWheelListener, telling it which field changed.
	 */
	private static final int ON_HOUR_WHEEL_WHAT = 0;
	private static final int ON_MIN_WHEEL_WHAT = 1;
	private static final int OFF_HOUR_WHEEL_WHAT = 2;
	private static final int OFF_MIN_WHEEL_WHAT = 3;
	
	private ViewGroup mOnTitleBarGroup;
	private TextView mOnTitle;        //Title of timer last
	private TextView mOnTime;
	private View mOnLine;
	private LinearLayout mOnPadTop;
	private LinearLayout mOnPadBottom;
	private LinearLayout mOnSelectorLayout;
	private ImageView mOnImage;
	private WheelView mOnHourWheel;
	private WheelView mOnMinWheel;
	
	private ViewGroup mOffTitleBarGroup;
	private TextView mOffTitle; 
	private TextView mOffTime;
	private View mOffLine;
	private LinearLayout mOffPadTop;
	private LinearLayout mOffPadBottom;
	private LinearLayout mOffSelectorLayout;
	private ImageView mOffImage;
	private WheelView mOffHourWheel;
	
	private WheelView mOffMinWheel;
	
	private RelativeLayout weekLayout;
	private View RepeatTopPad;
	private LinearLayout mPad1;
	private TextView mRepeatTime;
	private Button mBtnSave;
	private String actionRepeat = "";
	
	/**
	 * Set when the device type object is an HtchpDev; hides the week row and forces week 0x7f on
	 * save.
	 */
	private boolean isHtchp = false;
	private TimerApi timerObj;
	/**
	 * Comm timer info from the slave or from the device's com_udp_info; supplies commTimers.
	 */
	private CommTimerInfo timerInfo;
	

	/**
	 * Returns false, after doParamError has finished the activity, when there are no extras, so
	 * onCreate stops. Missing keys fall back to 0 or false; style has no explicit default and so
	 * reads 0 (NA).
	 */
	private boolean getIntentData()
	{
		boolean boRet = true;
		Bundle data = this.getIntent().getExtras();
		if(data == null)
		{
			doParamError();
			boRet = false;
		}
		else
		{
			mHandle = data.getInt("handle",0);
			mTimerId = data.getInt("id",0);
			mStyle = data.getInt("style");
			rfSlave = data.getBoolean("rfSlave",false);
			isCommTimer = data.getBoolean("com.timer.list.comm", false);
		}
		return boRet;
	}
	
	/**
	 * Only starts finishing the activity, so every caller must return right after calling it.
	 */
	private void doParamError()
	{
		AlertToast.showAlert(this, getString(R.string.error_param));
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Loads the timer being edited or builds a new one, then derives the four on/off fields from
	 * it. Returns false after doParamError when the device, the timer API or the given timer id
	 * cannot be found.
	 */
	private boolean initData()
	{
		if (rfSlave || isCommTimer) 
		{
			DevInfo dev = null;
			// An RF slave comes from UserManager and gives its comm_timer only when it is a Slave;
			// otherwise the device's com_udp_info supplies it.
			if(rfSlave)
			{
				Obj slave = UserManager.getObjByHandle(mHandle, isPhoneUser);
				if(slave != null && slave.dev_info != null)
					dev = slave.dev_info;
				if(slave instanceof Slave)
					timerInfo = ((Slave)slave).comm_timer;
			}else {
				dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if (dev != null && dev.com_udp_info != null) {
					timerInfo = dev.com_udp_info.comm_timer;
				}
			}

			if(dev == null) {
				doParamError();
				return false;
			}
			commTimers = timerInfo.timer;
			if(mTimerId != 0){
				curCommTimer = findCommTimerById(mTimerId);
				if(curCommTimer == null){
					doParamError();
					return false;
				}
				
				// CommTimer type 1 is an on action, 2 an off action, and 3 a period whose off time
				// is start plus duration minutes.
				if(curCommTimer.type == 1){//开启
					mOnHour = curCommTimer.hour;
					mOnMin = curCommTimer.min;
					mOffHour = OFF_HOUR_DISABLE;
					mOffMin = OFF_MIN_DISABLE;
				}else if(curCommTimer.type == 2){//关闭
					mOnHour = OFF_HOUR_DISABLE;
					mOnMin = OFF_MIN_DISABLE;
					mOffHour = curCommTimer.hour;
					mOffMin = curCommTimer.min;
				}else if(curCommTimer.type == 3){//周期
					mOnHour = curCommTimer.hour;
					mOnMin = curCommTimer.min;
					// The off time wraps past midnight: on 23:50 with duration 30 gives hour (23 +
					// 80/60)%24 = 0 and minute 80%60 = 20, so 00:20.
					mOffHour = (mOnHour + (mOnMin + curCommTimer.duration)/60)%24;
					mOffMin = (mOnMin + curCommTimer.duration)%60;
				}
				//不是从周期界面过来的强制开启或者关闭时间
			} else {
				// A new timer starts at the current clock time, with no repeat days and enabled;
				// the off time defaults to DEF_OFF_INTERVAL later, so 10:45 gives 11:15.
				curCommTimer = new CommTimer();
				Calendar cal = Calendar.getInstance();
				curCommTimer.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
				curCommTimer.min = (byte) cal.get(Calendar.MINUTE);
				curCommTimer.week = 0;
				curCommTimer.enable = true;
				mOnHour = curCommTimer.hour;
				mOnMin = curCommTimer.min;
				mOffHour = (mOnHour + (mOnMin + DEF_OFF_INTERVAL)/60)%24;
				mOffMin = (mOnMin + DEF_OFF_INTERVAL)%60;
			}
			
			// Style overrides run after loading, so a single-action page clears the other side
			// even when the stored timer was a period; duration 0 matches the non-period types.
			if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN){
				mOffHour = OFF_HOUR_DISABLE;
				mOffMin = OFF_MIN_DISABLE;
				curCommTimer.duration = 0;
			}else if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE){
				mOnHour = OFF_HOUR_DISABLE;
				mOnMin = OFF_MIN_DISABLE;
				curCommTimer.duration = 0;
			}

		} else {
			DevInfo dev = null;
			// Phone users look the device up by handle; otherwise the master device of the user
			// with this handle is used.
			if(isPhoneUser)
				dev = CLib.DevLookup(mHandle);
			else
			{
				UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
				if(user != null)
					dev = user.getMasterDeviceInfo();
			}
			
			if(dev == null)
			{
				doParamError();
				return false;
			}
			
			// The device type object supplies the TimerApi; a null at either step ends the page.
			WuDev devObj = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(devObj == null){
				doParamError();
				return false;
			}
			if(devObj instanceof HtchpDev)
				isHtchp = true;
			
			timerObj = devObj.getTimerApi(dev);
			if(timerObj == null){
				doParamError();
				return false;
			}
			
			mPeriodTimers = timerObj.getPeriodTimers();
			if(mTimerId != 0)
			{
				mCurTimer = findTimerById(mTimerId);
				if(mCurTimer == null)
				{
					doParamError();
					return false;
				}
				
				Log.Activity.d("xxxddd onoff = " + mCurTimer.onoff);
				
				//特殊对待强制开启或者强制关闭时间
				if(mCurTimer.duration == TIME_INVALID){
					if(mCurTimer.onoff){
						mOnHour = mCurTimer.hour;
						mOnMin = mCurTimer.minute;
						mOffHour = OFF_HOUR_DISABLE;
						mOffMin = OFF_MIN_DISABLE;
					}else{
						mOnHour = OFF_HOUR_DISABLE;
						mOnMin = OFF_MIN_DISABLE;
						mOffHour = mCurTimer.hour;
						mOffMin = mCurTimer.minute;
					}
				}else{
					mOnHour = mCurTimer.hour;
					mOnMin = mCurTimer.minute;
					// Same midnight wrap as the comm path, here with the stored duration in
					// minutes.
					mOffHour = (mOnHour + (mOnMin + mCurTimer.duration)/60)%24;
					mOffMin = (mOnMin + mCurTimer.duration)%60;
				}
				
			}
			
			else
			{
				mCurTimer = timerObj.generatePeriodTimer();
				Calendar cal = Calendar.getInstance();
				mCurTimer.hour = cal.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute =cal.get(Calendar.MINUTE);
				mCurTimer.enable = true;//default enable
				mCurTimer.onoff = true;
				
				mOnHour = mCurTimer.hour;
				mOnMin = mCurTimer.minute;
				mOffHour = (mOnHour + (mOnMin + DEF_OFF_INTERVAL)/60)%24;
				mOffMin = (mOnMin + DEF_OFF_INTERVAL)%60;
			}
			
			// Single-action styles set duration to TIME_INVALID, which is how this path encodes a
			// single action (see the load branch above).
			if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN){
				mOffHour = OFF_HOUR_DISABLE;
				mOffMin = OFF_MIN_DISABLE;
				mCurTimer.duration = TIME_INVALID;
			}else if(mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE){
				mOnHour = OFF_HOUR_DISABLE;
				mOnMin = OFF_MIN_DISABLE;
				mCurTimer.duration = TIME_INVALID;
			}

		}
		return true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initData must succeed before initView and refreshView, because both dereference
		// mCurTimer or curCommTimer; the early returns leave a finishing activity with no wheels
		// wired.
		super.onCreate(savedInstanceState);
		if(!getIntentData()){
			return;
		}
		
		setContentView(R.layout.period_timer_edit);
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnSave);
		
		if(!initData()){
			return;
		}
		
		initView();
		refreshView();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters all four wheels from the handler and drops the handler; the check on the
		// first wheel skips this when the views were never found.
		if(mOnHourWheel != null){
			mOnHourWheel.unRegsterListener();
			mOnMinWheel.unRegsterListener();
			mOffHourWheel.unRegsterListener();
			mOffMinWheel.unRegsterListener();
		}
		mWheelListener = null;
		super.onDestroy();
	}
	
	/**
	 * Linear search returning the first timer with a matching id, or null when the list is null or
	 * has no match.
	 */
	private PeriodTimer findTimerById(int id)
	{
		if(mPeriodTimers != null)
		{
			for(PeriodTimer timer : mPeriodTimers)
				if(id == timer.id)
					return timer;
		}
		return null;
	}
	
	/**
	 * Same first-match search over the comm timer array, null on no list or no match.
	 */
	private CommTimer findCommTimerById(int id){
		
		if(commTimers != null){
			for(CommTimer timer : commTimers){
				if(id == timer.id)
					return timer;
			}
		}
	
		return null;
	}
	
	/**
	 * Sets the title for add or edit and the section titles for the timer kind, makes each wheel a
	 * cyclic 00..23 or 00..59 picker reporting to mWheelListener, then hides the section a
	 * single-action style does not use.
	 */
	private void initView()
	{
		if(mTimerId == 0){
			setTitle(getString(R.string.plug_time_add));
		}else{
			setTitle(getString(R.string.plug_time_edit));
		}
		
		//设置界面显示
		if(rfSlave){
			mOnTitle.setText(getResources().getString(R.string.eplug_on_time));
			mOffTitle.setText(getResources().getString(R.string.eplug_off_time));
		}else if (isCommTimer) {
			mOnTitle.setText(getResources().getString(R.string.smart_match_set_power_on));
			mOffTitle.setText(getResources().getString(R.string.smart_match_set_power_off));
		}else{
			mOnTitle.setText(mCurTimer.getPeriodEditOnDesc(this));
			mOffTitle.setText(mCurTimer.getPeriodEditOffDesc(this));
		}
		
		// Each wheel registers with its own what value, so handleMessage knows which field to
		// update.
		mOnHourWheel.SetTimerWheel(ON_HOUR_WHEEL_WHAT);
		mOnHourWheel.setAdapter(getHourAdapter());
		mOnHourWheel.setCyclic(true);
		mOnHourWheel.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);
		mOnMinWheel.SetTimerWheel(ON_MIN_WHEEL_WHAT);
		mOnMinWheel.setAdapter(getMinAdapter());
		mOnMinWheel.setCyclic(true);
		mOnMinWheel.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);	
		
		mOffHourWheel.SetTimerWheel(0);
		mOffHourWheel.setAdapter(getHourAdapter());
		mOffHourWheel.setCyclic(true);
		mOffHourWheel.regsterListener(mWheelListener, OFF_HOUR_WHEEL_WHAT);
		mOffMinWheel.SetTimerWheel(1);
		mOffMinWheel.setAdapter(getMinAdapter());
		mOffMinWheel.setCyclic(true);
		mOffMinWheel.regsterListener(mWheelListener, OFF_MIN_WHEEL_WHAT);
		
		if(isHtchp){
			//热水器定时与设备星期无关
			weekLayout.setVisibility(View.INVISIBLE);
			weekLayout.setClickable(false);
			RepeatTopPad.setVisibility(View.GONE);
		}
		
		// Period style keeps both sections; setExpandEffect decides later which one is open.
		switch (mStyle) {
		case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:

			mOnPadTop.setVisibility(View.VISIBLE);
			mOnPadBottom.setVisibility(View.VISIBLE);
			mOnSelectorLayout.setVisibility(View.VISIBLE);
			mOnLine.setVisibility(View.VISIBLE);
			
			mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			
			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffLine.setVisibility(View.GONE);
			
			mOffTitleBarGroup.setVisibility(View.GONE);
			break;
			
		case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
			
			mOnTitleBarGroup.setVisibility(View.GONE);
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
			
			mOffPadTop.setVisibility(View.VISIBLE);
			mOffPadBottom.setVisibility(View.VISIBLE);
			mOffSelectorLayout.setVisibility(View.VISIBLE);
			mOffLine.setVisibility(View.VISIBLE);
			mOffTitleBarGroup.setVisibility(View.VISIBLE);
			
			mOffImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			
			break;
			
		case PERIODTIMER_PAGE_STYLE_PERIOD:
			break;
		}
	}
	
	/**
	 * Receives wheel changes; arg1 is the selected index, stored directly as the hour or minute,
	 * then refreshView re-renders. Unknown what values return false so the message is not
	 * consumed.
	 */
	private Handler mWheelListener = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ON_HOUR_WHEEL_WHAT:
				
				mOnHour = msg.arg1;
				
				//小时为无效值时，分钟也置为无效值
				if (mOnHour == OFF_HOUR_DISABLE) {
					mOnMin = OFF_MIN_DISABLE;
				}
				
				break;
			case ON_MIN_WHEEL_WHAT:

				mOnMin = msg.arg1;
				
				// Setting either half to its sentinel also disables the other half, so a time is
				// never left half-disabled from this path; checkTimeWheelIsInvalide rejects such
				// times at save.
				if (mOnMin == OFF_MIN_DISABLE){
					mOnHour = OFF_HOUR_DISABLE;
				}
				
				break;
			case OFF_HOUR_WHEEL_WHAT:
				
				mOffHour = msg.arg1;
				
				//小时为无效值时，分钟也置为无效值
				if (mOffHour == OFF_HOUR_DISABLE) {
					mOffMin = OFF_MIN_DISABLE;
				}
				
				break;
			case OFF_MIN_WHEEL_WHAT:
				
				mOffMin = msg.arg1;
				
				if (mOffMin == OFF_MIN_DISABLE){
					mOffHour = OFF_HOUR_DISABLE;
				}
				
				break;
			default:
				
				return false;
			}
			
			refreshView();
			
			return true;
		}
	});
	
	//选择开启时间
	private void onClickOnLayout(View v)
	{
		
		// A second tap collapses the on picker and copies the wheel positions into mOnHour/mOnMin;
		// otherwise it expands it, and setExpandEffect collapses the off picker.
		if(wheelExpandIndex==WHEEL_EXPAND_FIRST)
		{
			wheelExpandIndex = WHEEL_EXPAND_NONE;
			mOnHour = mOnHourWheel.getCurrentItems();
			mOnMin = mOnMinWheel.getCurrentItems();
		}
		else
		{
			wheelExpandIndex = WHEEL_EXPAND_FIRST;
		}
		
		if(rfSlave || isCommTimer){
			if(mTimerId == 0 && mOnHour == TIME_INVALID){
				Calendar cal = Calendar.getInstance();
				mCurTimer.hour = cal.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = cal.get(Calendar.MINUTE);
				mOnHourWheel.setCurrentItem(mOnHour);
				mOnMinWheel.setCurrentItem(mOnMin);
			}
		}else{
			//当用户点击是何时，应该自动转到用户当前选择的时间
			if(mTimerId == 0 && mCurTimer.hour == TIME_INVALID)
			{
				// Reached only for a new PeriodTimer whose hour is still TIME_INVALID; the wheels
				// move to the current clock time.
				Calendar cal = Calendar.getInstance();
				mCurTimer.hour = cal.get(Calendar.HOUR_OF_DAY);
				mCurTimer.minute = cal.get(Calendar.MINUTE);
				mOnHourWheel.setCurrentItem(mCurTimer.hour);
				mOnMinWheel.setCurrentItem(mCurTimer.minute);
			}
		}
		
		refreshView();
	}
	
	//选择关闭时间
	private void onClickOffLayout(View v)
	{
	
		// Same toggle for the off picker with WHEEL_EXPAND_SECOND; collapsing copies the off
		// wheels into mOffHour/mOffMin.
		if(wheelExpandIndex==WHEEL_EXPAND_SECOND)
		{
			wheelExpandIndex = WHEEL_EXPAND_NONE;
			mOffHour = mOffHourWheel.getCurrentItems();
			mOffMin = mOffMinWheel.getCurrentItems();
		}
		else
		{
			wheelExpandIndex = WHEEL_EXPAND_SECOND;
		}
		
		//当用户点击是何时，应该自动转到用户当前选择的时间
		if(mTimerId == 0 && mOffHour == TIME_INVALID)
		{
			// A new timer whose off hour is still TIME_INVALID takes the current clock time, and
			// the wheels move there.
			Calendar cal = Calendar.getInstance();
			mOffHour = cal.get(Calendar.HOUR_OF_DAY);
			mOffMin = cal.get(Calendar.MINUTE);
			mOffHourWheel.setCurrentItem(mOffHour);
			mOffMinWheel.setCurrentItem(mOffMin);
		}
		
		refreshView();
	}
	
	private void onClickRepeat(View v)
	{
		// Passes the week mask of whichever record is in use; the chosen mask returns as the
		// result code in onActivityResult.
		Intent intent = new Intent(this, TimerDaySelectActivity.class);
		if(rfSlave || isCommTimer){
			intent.putExtra("weekRepeat", (int)curCommTimer.week);
		}else{
			intent.putExtra("weekRepeat", mCurTimer.week);
		}
			
		startActivityForResult(intent, REPEAT_ACTIVITY_REQUEST);
	}
	
	
	/**
	 * True when the times cannot be saved: both sides disabled, or either side with exactly one
	 * half at its sentinel. On 24:60 with off 08:30 passes as off-only; on 24:15 fails.
	 */
	private boolean checkTimeWheelIsInvalide(){
		
		boolean onIsDisable = (mOnHour == OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE) ? true:false;
		boolean onIsHalfDisable = ((mOnHour == OFF_HOUR_DISABLE && mOnMin != OFF_MIN_DISABLE)
				|| (mOnHour != OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE)) ? true:false;
		boolean offIsDisable = (mOffHour == OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE) ? true:false;
		boolean offIsHalfDisable = ((mOffHour == OFF_HOUR_DISABLE && mOffMin != OFF_MIN_DISABLE)
				|| (mOffHour != OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE)) ? true:false;
		
		//开启和关闭时间都无效
		if(onIsDisable && offIsDisable){
			return true;
		}
		//表示其中一个时间数据半不合格
		return onIsHalfDisable || offIsHalfDisable;
	}
	
	private void onClickSaveBtn(View v)
	{
		// Stops quietly when DevInfo.checkLoginType returns false.
		if(!DevInfo.checkLoginType(mHandle, this, getBaseContext()))
			return;
		
		if(checkTimeWheelIsInvalide()){
			// The message fills its X and Y markers with the on and off descriptions; when
			// mCurTimer is null (comm path), the section title texts are used instead.
			String onDesc = (mCurTimer != null ? mCurTimer.getOnDesc(this) : mOnTitle.getText().toString()).trim();
			String offDesc = (mCurTimer != null ? mCurTimer.getOffDesc(this) : mOffTitle.getText().toString()).trim();
			AlertToast.showAlert(this, getString(R.string.select_on_or_off_time).replace("X", onDesc).replace("Y", offDesc));
			return;
		}
		
		int interval = 0x0000;
		
		// Both times set makes a period, with duration = off minus on in minutes, plus 1440 when
		// negative: on 22:00 (1320) and off 01:30 (90) give -1230 + 1440 = 210.
		if(mOffHour != OFF_HOUR_DISABLE && mOffMin != OFF_MIN_DISABLE){
			if(mOnHour != OFF_HOUR_DISABLE && mOnMin != OFF_MIN_DISABLE){
				int onTime = mOnHour * 60 + mOnMin;
				int offTime = mOffHour * 60 + mOffMin;
				interval = offTime - onTime;
				if (interval < 0) {
					interval += 24 * 60;
				}
				if(rfSlave || isCommTimer)
				{
					curCommTimer.hour = (byte) mOnHour;
					curCommTimer.min = (byte) mOnMin;
					curCommTimer.type = 3;//周期
				}else{
					mCurTimer.onoff = true;
					mCurTimer.hour = mOnHour;
					mCurTimer.minute = mOnMin;
				}
			} else {
				// Only the off time set: the comm path becomes type 2 with duration 0, and the
				// PeriodTimer path gets onoff false with duration TIME_INVALID.
				interval = TIME_INVALID;
				//没有开启时间，只设置关闭时间
				if(rfSlave  || isCommTimer) {
					curCommTimer.hour = (byte) mOffHour;
					curCommTimer.min = (byte) mOffMin;
					curCommTimer.type = 2;//关闭
					interval = 0x0000;
				} else {
					mCurTimer.onoff = false;
					mCurTimer.hour = mOffHour;
					mCurTimer.minute = mOffMin;
				}
			}
		}else{
			// Only the on time set: the comm path becomes type 1 with duration 0, and the
			// PeriodTimer path gets onoff true with duration TIME_INVALID.
			if(rfSlave || isCommTimer)
			{
				curCommTimer.hour = (byte) mOnHour;
				curCommTimer.min = (byte) mOnMin;
				curCommTimer.type = 1;//开启
				interval = 0x0000;
			}else{
				interval = TIME_INVALID;
				mCurTimer.onoff = true;
				mCurTimer.hour = mOnHour;
				mCurTimer.minute = mOnMin;
			}
		}
		
		if(rfSlave || isCommTimer)
		{
			// Only type 3 keeps the interval, cast to short; single actions store 0.
			if(curCommTimer.type == 3)
				curCommTimer.duration = (short)interval;
			else
				curCommTimer.duration = (short) 0; 
		}else{
			mCurTimer.duration = interval;
		}
		
		// HtchpDev devices hide the week row, so their week is set to 0x7f here regardless of
		// earlier choices.
		if(isHtchp)
			mCurTimer.week = 0x7f;
		
		int nRet = 0;
		
		Log.Activity.d("xxxddd add timer onofff = " + (mCurTimer != null ? (Object) mCurTimer.onoff : (Object) curCommTimer.type));
		
		if (rfSlave || isCommTimer) 
		{
			// RF slaves go through ClRfTimerSet, other common timers through
			// CommUdpInfo.ClCommTimerSet, and PeriodTimers through modify; 0 means success.
			nRet = rfSlave ? CLib.ClRfTimerSet(mHandle, curCommTimer, 0):CommUdpInfo.ClCommTimerSet(mHandle, curCommTimer);
		}else{
			nRet = mCurTimer.modify(mHandle);
		}
		
		// On success the timers are refreshed and the page closes with RESULT_FIRST_USER; the comm
		// path also returns id, hour, min, week and duration. On failure the page stays open with
		// a toast, so the user can retry.
		if(nRet == 0)
		{
			CLib.ClRfTimerRefresh(mHandle);
			if(!rfSlave && !isCommTimer)
			{
				setResult(RESULT_FIRST_USER);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("id", curCommTimer.id);
				intent.putExtra("hour", curCommTimer.hour);
				intent.putExtra("min", curCommTimer.min);
				intent.putExtra("week", curCommTimer.week);
				intent.putExtra("duration", curCommTimer.duration);
				setResult(RESULT_FIRST_USER, intent); 
			}
			finish();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}
	
	/**
	 * 强制滚动刷新滑轴，使滑轴适应新的大小
	 * 
	 * @param timerWheel
	 */
	private void adjustWheelSize(WheelView timerWheel) {
		// Posted to the wheel's queue, so the scroll runs after the visibility change being made
		// now rather than during it.
		timerWheel.post(new Runnable() {
			@Override
			public void run() {
				timerWheel.scroll(0, 1000);
			}
		});
	}
	
	//开启时间滚轮是否已调整大小
	private boolean isOnWheelAjusted = false;
	//关闭时间滚轮是否已调整大小
	private boolean isOffWheelAjusted = false;
	
	
	
	/**
	 * Applies the expand state, then re-renders the repeat text and both times: a sentinel shows
	 * the "none" text and other values two digits, so 7 and 5 give "07:05 ".
	 */
	private void refreshView()
	{
		setExpandEffect();
		
		if(rfSlave || isCommTimer)
		{
			actionRepeat =  TimeUtils.getWeek(curCommTimer.week, getBaseContext());
		}else{
			actionRepeat =  TimeUtils.getWeek(mCurTimer.week, getBaseContext());
		}
		mRepeatTime.setText(actionRepeat);
		
		String offHourText;
		String offMinText;
		String timeNoneString = getString(R.string.plug_timer_none)+" ";
		
		offHourText = (mOffHour == OFF_HOUR_DISABLE) ? timeNoneString : String.format("%02d", mOffHour);
		offMinText = (mOffMin == OFF_MIN_DISABLE) ? timeNoneString : String.format("%02d", mOffMin);
		mOffTime.setText(offHourText + ":" + offMinText+" ");
		
		String onHourText = (mOnHour == OFF_HOUR_DISABLE) ? timeNoneString : String.format("%02d", mOnHour);
		String onMinText = (mOnMin == OFF_MIN_DISABLE) ? timeNoneString : String.format("%02d", mOnMin);
		mOnTime.setText(onHourText + ":" + onMinText+" ");
	
	}
	
	/**
	 * The open section shows its pads, selector and divider, with an arrow_down icon inset 4dp,
	 * and the other collapses; mPad1 shows only when neither is open. The first expansion of each
	 * picker runs adjustWheelSize once, tracked by the isOnWheelAjusted/isOffWheelAjusted flags.
	 */
	private void setExpandEffect() {
		switch (wheelExpandIndex) {
		case WHEEL_EXPAND_FIRST:

			mOnPadTop.setVisibility(View.VISIBLE);
			mOnPadBottom.setVisibility(View.VISIBLE);
			mOnSelectorLayout.setVisibility(View.VISIBLE);
			mOnLine.setVisibility(View.VISIBLE);
			mOnImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			RelativeLayout.LayoutParams onImageParams = (RelativeLayout.LayoutParams) mOnImage
					.getLayoutParams();
			onImageParams.leftMargin = ScreenUtil.dp2px(this, 4);
			mOnImage.setLayoutParams(onImageParams);

			// Moves the wheels to the stored fields, so reopening shows the kept time rather than
			// a stale wheel position.
			mOnHourWheel.setCurrentItem(mOnHour);
			mOnMinWheel.setCurrentItem(mOnMin);

			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffImage.setImageDrawable(getResources().getDrawable(
					R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams offNotImageParams = (RelativeLayout.LayoutParams) mOffImage
					.getLayoutParams();
			offNotImageParams.leftMargin = 0;
			mOffImage.setLayoutParams(offNotImageParams);
			mOffLine.setVisibility(View.GONE);

			mPad1.setVisibility(View.GONE);
			if(!isOnWheelAjusted){
				//首次展开时调整滚轮大小
				adjustWheelSize(mOnHourWheel);
				adjustWheelSize(mOnMinWheel);
				isOnWheelAjusted = true;
			}
			
			break;
		case WHEEL_EXPAND_SECOND:
			
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
			mOnImage.setImageDrawable(getResources().getDrawable(
					R.drawable.air_plug_led_expland));
			
			RelativeLayout.LayoutParams onImageParams1 = (RelativeLayout.LayoutParams) mOnImage
					.getLayoutParams();
			onImageParams1.leftMargin = 0;
			mOnImage.setLayoutParams(onImageParams1);

			mOffPadTop.setVisibility(View.VISIBLE);
			mOffPadBottom.setVisibility(View.VISIBLE);
			mOffSelectorLayout.setVisibility(View.VISIBLE);
			mOffLine.setVisibility(View.VISIBLE);
			mOffImage.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_down));
			RelativeLayout.LayoutParams offImageParams = (RelativeLayout.LayoutParams) mOffImage
					.getLayoutParams();
			offImageParams.leftMargin = ScreenUtil.dp2px(this, 4);
			mOffImage.setLayoutParams(offImageParams);

			mOffHourWheel.setCurrentItem(mOffHour);
			mOffMinWheel.setCurrentItem(mOffMin);
			
			mPad1.setVisibility(View.GONE);
			
			if(!isOffWheelAjusted){
				//首次展开时调整滚轮大小
				adjustWheelSize(mOffHourWheel);
				adjustWheelSize(mOffMinWheel);
				isOffWheelAjusted = true;
			}
			
			break;
		case WHEEL_EXPAND_NONE:
			mOnPadTop.setVisibility(View.GONE);
			mOnPadBottom.setVisibility(View.GONE);
			mOnSelectorLayout.setVisibility(View.GONE);
			mOnLine.setVisibility(View.GONE);
			mOnImage.setImageDrawable(getResources().getDrawable(
					R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams onImageParams2 = (RelativeLayout.LayoutParams) mOnImage
					.getLayoutParams();
			onImageParams2.leftMargin = 0;
			mOnImage.setLayoutParams(onImageParams2);

			mOffPadTop.setVisibility(View.GONE);
			mOffPadBottom.setVisibility(View.GONE);
			mOffSelectorLayout.setVisibility(View.GONE);
			mOffLine.setVisibility(View.GONE);
			mOffImage.setImageDrawable(getResources().getDrawable(
					R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams offImageParams1 = (RelativeLayout.LayoutParams) mOffImage
					.getLayoutParams();
			offImageParams1.leftMargin = 0;
			mOffImage.setLayoutParams(offImageParams1);

			mPad1.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}
	 
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		// Dispatches by view id to the four handlers whose views initSubView registered; a null
		// view or other ids are ignored.
		if(v == null)
			return;
		int id = v.getId();
		if (id == R.id.period_timer_on_layout) {
			onClickOnLayout(v);
		} else if (id == R.id.period_timer_off_layout) {
			onClickOffLayout(v);
		} else if (id == R.id.period_timer_btn_save) {
			onClickSaveBtn(v);
		} else if (id == R.id.period_repeat_layout) {
			onClickRepeat(v);
		}
	}
	
	@Override
	protected void initSubView()
	{
		// Finds every view the other methods use, styles the three value texts, and registers
		// clicks on the on and off title groups, the save button and the repeat row.
		super.initSubView();
		
		mOnTitleBarGroup = (ViewGroup) findViewById(R.id.period_timer_on_layout);
		mOnTitle = (TextView)findViewById(R.id.period_timer_on_title);
		mOnTime = (TextView)findViewById(R.id.period_timer_on_content);
		mOnLine = findViewById(R.id.period_timer_on_line);
		mOnPadTop = (LinearLayout) findViewById(R.id.period_timer_on_padtop);
		mOnPadBottom = (LinearLayout) findViewById(R.id.period_timer_on_padbottom);
		mOnSelectorLayout = (LinearLayout) findViewById(R.id.period_timer_selector_on);
		mOnImage = (ImageView) findViewById(R.id.period_timer_on_img);
		mOnHourWheel = (WheelView) findViewById(R.id.period_timer_hour_on);
		mOnMinWheel = (WheelView) findViewById(R.id.period_timer_min_on);

		mOffTitleBarGroup = (ViewGroup) findViewById(R.id.period_timer_off_layout);
		mOffTitle = (TextView)findViewById(R.id.period_timer_off_title);
		mOffTime = (TextView)findViewById(R.id.period_timer_off_content);
		mOffLine = findViewById(R.id.period_timer_off_line);
		mOffPadTop = (LinearLayout) findViewById(R.id.period_timer_off_padtop);
		mOffPadBottom = (LinearLayout) findViewById(R.id.period_timer_off_padbottom);
		mOffSelectorLayout = (LinearLayout) findViewById(R.id.period_timer_selector_off);
		mOffImage = (ImageView) findViewById(R.id.period_timer_off_img);
		mOffHourWheel = (WheelView) findViewById(R.id.period_timer_hour_off);
		mOffMinWheel = (WheelView) findViewById(R.id.period_timer_min_off);
		
		weekLayout = (RelativeLayout) findViewById(R.id.period_repeat_layout);
		RepeatTopPad = findViewById(R.id.repeat_top_pad);
		mPad1 = (LinearLayout) findViewById(R.id.period_timer_pad1);
		mRepeatTime = (TextView)findViewById(R.id.period_timer_repeat_content);
		mBtnSave = (Button)findViewById(R.id.period_timer_btn_save);
		
		AppStyleManager.setTextColorStyle(this, mOnTime, mOffTime, mRepeatTime);
		
		setSubViewOnClickListener(mOnTitleBarGroup);
		setSubViewOnClickListener(mOffTitleBarGroup);
		setSubViewOnClickListener(findViewById(R.id.period_timer_btn_save));
		setSubViewOnClickListener(findViewById(R.id.period_repeat_layout));
		
		// For French the repeat hint is cleared.
		if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)){
			mRepeatTime.setHint("");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only the repeat request is handled: its result code is stored as the week mask, cast to
		// byte in the comm path, then the view re-renders.
		if(requestCode == REPEAT_ACTIVITY_REQUEST)
		{
			if(rfSlave || isCommTimer)
				curCommTimer.week = (byte) resultCode;
			else
				mCurTimer.week = resultCode;
			refreshView();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Entries "00".."23", so a wheel index equals the hour it shows and maps straight into mOnHour
	 * or mOffHour.
	 */
	StringWheelAdapter getHourAdapter()
	{
		ArrayList<String> data = new ArrayList<String>();
		for(int i=0; i< 24; ++i)
		{
			data.add(String.format("%02d", i));
		}
		
		return new StringWheelAdapter(data, 0);
	}
	
	/**
	 * Entries "00".."59", so a wheel index equals the minute it shows.
	 */
	StringWheelAdapter getMinAdapter()
	{
		ArrayList<String> data = new ArrayList<String>();
		for(int i=0; i<60; ++i)
		{
			data.add(String.format("%02d", i));
		}
		
		return new StringWheelAdapter(data, 0);
	}


}
