/*
 * Lets the user create or edit one device timer and save it to the device. onCreate reads a handle
 * and timer id, resolves the device's timer API, and either finds the timer with that id or
 * generates a new one. Time wheels, an on/off task chooser, a repeat-day row and, for LED timers,
 * a power checkbox and colour picker all edit that one timer object in memory. Each click goes
 * through baseViewOnClickListerCallBack and is redrawn by refreshViews, while results from the
 * repeat and colour pages are written back in onActivityResult. Saving copies the wheel values in
 * and calls modify on the timer.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.galmevo.ledelight.LedeTimerColorSetActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SmartSocketAddTimerActivity extends BaseActivity{
	private TimerApi timerObj;
	private DevTimer[] timers;
	/**
	 * The timer being edited, shared by every handler until save: found by id in timers when
	 * editing, or generated when timerId is 0.
	 */
	private DevTimer modTimer;
	private WheelView hourWheel;
	private WheelView minWheel;

	/**
	 * Set inside the delayed runnable in onResume, so later resumes skip the wheel scroll once it
	 * has run.
	 */
	private boolean isAdjusted = false;

	private TextView taskText;
	private TextView repeatText;
	private ImageView taskCloseImg;
	private ImageView taskOpenImg;
	private TextView taskOpenText;
	private TextView taskCloseText;
	private LinearLayout taskOpenLayout;
	private LinearLayout taskCloseLayout;
	private ImageView taskDownArrow;
	private ImageView repeatDownArrow;
	private RelativeLayout repeatLayout;
	private RelativeLayout padLayout;
	private RelativeLayout taskLayout;
	private Button  btnSave;
	/**
	 * taskExpanded says whether the open and close choices are listed; taskOpen is the chosen
	 * action for non-LED timers. Both are read by refreshViews.
	 */
	private boolean taskExpanded = false;
	private boolean taskOpen = true;
	private int handle;
	/**
	 * 0 means a new timer; any other value must match the id of an entry in timers, or the page
	 * closes.
	 */
	private int timerId = 0;
	/**
	 * Text for the repeat row, rebuilt from modTimer.week whenever the week mask changes.
	 */
	private String actionRepeat = "";

	private View viewLedeSetColor;
	private View viewLedeSetAction;
	private ImageView viewCurColor;
	private CheckBox cBoxLedePower;

	/**
	 * Request codes that tell onActivityResult which page has returned.
	 */
	public static final int REPEAT_ACTIVITY_REQUEST = 238;
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 239;

	/**
	 * Only LED lamp timers open the colour page. The current colour, brightness, action and cold
	 * values are passed so that page starts from them, and onActivityResult reads the same keys
	 * back.
	 */
	private void OnClickLedeSetColor(View v)
	{
		if(modTimer != null && (modTimer instanceof LedeLampTimerInfo) )
		{
			
			LedeLampTimerInfo timer = (LedeLampTimerInfo)modTimer;
			Intent colorSetIntent = new Intent(SmartSocketAddTimerActivity.this, LedeTimerColorSetActivity.class);
			Bundle colorBundle = new Bundle();
			colorBundle.putInt("r", timer.r);
			colorBundle.putInt("g", timer.g);
			colorBundle.putInt("b", timer.b);
			colorBundle.putInt("l", timer.l);
			colorBundle.putInt("action", timer.action);
			colorBundle.putInt("cold", timer.cold);
			colorSetIntent.putExtras(colorBundle);
			startActivityForResult(colorSetIntent, LEDECOLOR_ACTIVITY_REQUEST);
		}
	}
	/**
	 * The checkbox state goes straight into modTimer.onoff; for LED timers onClickBtnSave keeps it
	 * instead of overwriting it with taskOpen.
	 */
	private void OnClickLedeSetPower(CheckBox view)
	{
		if(modTimer != null)
		{
			modTimer.onoff = view.isChecked();
		}
	}
	
	/**
	 * Common failure exit: shows an error, reports RESULT_CANCELED and closes the page.
	 */
	private void errorData() {
		AlertToast.showAlert(SmartSocketAddTimerActivity.this, getString(R.string.error_param));
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Both keys default to 0, so an absent id means a new timer is being added.
	 */
	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			errorData();
			return;
		}
		handle = extras.getInt("handle", 0);
		timerId = extras.getInt("id", 0);
	}

	/**
	 * Device info comes directly from the handle for phone users, otherwise from the user's master
	 * device; then its type class and timer API follow. Any missing step ends the page through
	 * errorData and returns false, so onCreate skips view setup. With timerId 5 the list is
	 * scanned for the entry whose id is 5. A new timer instead gets id 0, no repeat days, power on
	 * and enabled.
	 */
	private boolean initDev() {
		DevInfo info = null;
		if (isPhoneUser)
			info = CLib.DevLookup(handle);
		else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
				info = user.getMasterDeviceInfo();
		}
		if (info == null) {
			errorData();
			return false;
		}
		WuDev cls = ShareData.getDevTypeCallback().getDevTypeClass(info);
		if (cls == null) {
			errorData();
			return false;
		}
		timerObj = cls.getTimerApi(info);
		if (timerObj == null) {
			errorData();
			return false;
		}
		timers = timerObj.getTimers();
		if (timerId != 0) {
			if (timers == null || timers.length == 0) {
				errorData();
				return false;
			}
			for (DevTimer t : timers) {
				if (t.id == timerId) {
					modTimer = t;
					break;
				}
			}
			if (modTimer == null) {
				errorData();
				return false;
			}
		}
		else {
			modTimer = timerObj.generateTimer();
			modTimer.id = 0;
			modTimer.week = 0;
			modTimer.onoff = true;
			modTimer.enable = true;
		}
		return true;
	}

	/**
	 * The hour wheel offers 0 to 23 and the minute wheel 0 to 59, both wrapping and shown with two
	 * digits. The item index equals the value, so setCurrentItem(14) shows 14. New timers start at
	 * the current clock time, edited ones at their stored time.
	 */
	private void initTimeSetWheels() {
		hourWheel.SetTimerWheel(0);
		hourWheel.setAdapter(new NumericWheelAdapter(0,23,"%02d"));
		hourWheel.setCyclic(true);

		//初始化分钟选择轮
		minWheel.SetTimerWheel(1);
		minWheel.setAdapter(new NumericWheelAdapter(0, 59,	"%02d"));
		minWheel.setCyclic(true);
		if (timerId == 0) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			hourWheel.setCurrentItem(hour);
			minWheel.setCurrentItem(minute);
		}
		else {
			hourWheel.setCurrentItem(modTimer.hour);
			minWheel.setCurrentItem(modTimer.minute);
		}
	}
	
	/**
	 * LED timers hide the open/close task rows and show the LED power row; other timers do the
	 * reverse.
	 */
	private void initView() {
			if (timerId ==0) {
				setTitle(getString(R.string.plug_time_add));
			} else {
				setTitle(getString(R.string.plug_time_edit));
			}
			initTimeSetWheels();
			if(timerObj.isLedTimer()) {
				taskLayout.setVisibility(View.GONE);
				taskCloseLayout.setVisibility(View.GONE);
				taskOpenLayout.setVisibility(View.GONE);
				viewLedeSetAction.setVisibility(View.VISIBLE);
			}
			else {
				taskLayout.setVisibility(View.VISIBLE);
				taskCloseLayout.setVisibility(View.VISIBLE);
				taskOpenLayout.setVisibility(View.VISIBLE);
				viewLedeSetAction.setVisibility(View.GONE);
			}
	}

	/**
	 * For a new timer, copies the current hour and minute into modTimer and starts with the task
	 * choices expanded. For an edit, takes the on/off action from modTimer. Both paths build the
	 * repeat text from the week mask.
	 */
	private void initViewData() {
		StringBuffer sb = new StringBuffer();
		DecimalFormat decimalFormat=new DecimalFormat("00");
		if (timerId == 0) {
			Calendar calendar = Calendar.getInstance();
			sb.append(decimalFormat.format(calendar.get(Calendar.HOUR_OF_DAY))).append(":")
			.append(decimalFormat.format(calendar.get(Calendar.MINUTE)));
			modTimer.hour = calendar.get(Calendar.HOUR_OF_DAY);
			modTimer.minute = calendar.get(Calendar.MINUTE);
			actionRepeat = TimeUtils.getWeek(modTimer.week,getBaseContext());
			taskExpanded = true;
		}
		else {
			sb.append(decimalFormat.format(modTimer.hour)).append(":")
			.append(decimalFormat.format(modTimer.minute));
			actionRepeat = TimeUtils.getWeek(modTimer.week,getBaseContext());
			taskOpen = modTimer.onoff;
		}
	}

	/**
	 * Wheel positions are read only here, so scrolling changes nothing until save. modify runs
	 * only when checkLoginType passes. A return of 0 finishes with result 1; any other value shows
	 * a failure alert and keeps the page open.
	 */
	private void onClickBtnSave(View v) {

		modTimer.hour = hourWheel.getCurrentItems();
		modTimer.minute = minWheel.getCurrentItems();
		if(!timerObj.isLedTimer())
			modTimer.onoff = taskOpen;
		int ret = -1;
		if(DevInfo.checkLoginType(handle, this, getBaseContext())){
			ret = modTimer.modify(handle);
			if(ret == 0) {
				setResult(1);
				finish();
			}
			else {
				AlertToast.showAlert(SmartSocketAddTimerActivity.this, getString(R.string.common_fail));
			}
		}	
	}

	/**
	 * Both back paths report RESULT_CANCELED, so the caller can tell leaving apart from a save,
	 * which returns 1.
	 */
	@Override
	protected void onBackBtnClick() {
		setResult(RESULT_CANCELED);
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	/**
	 * Passes the current week mask; the chosen mask comes back as the result code in
	 * onActivityResult.
	 */
	private void onClickRepeatLayout(View v) {
		Intent it = new Intent(SmartSocketAddTimerActivity.this, TimerDaySelectActivity.class);
		it.putExtra("weekRepeat", modTimer.week);
		startActivityForResult(it, REPEAT_ACTIVITY_REQUEST);
	}

	/**
	 * Picking an action also collapses the choice list; the dispatcher redraws both flags after
	 * the click.
	 */
	private void onClickTaskCloseLayout(View v) {
		taskOpen = false;
		taskExpanded = false;
	}

	private void onClickTaskLayout(View v) {
		taskExpanded = !taskExpanded ;
	}

	private void onClickTaskOpenLayout(View v) {
		taskOpen = true;
		taskExpanded = false;
	}


	/**
	 * Redraws everything from modTimer and the two flags; it runs after every click and after a
	 * repeat result. The expanded state shows both choices, hides padLayout and moves the arrow
	 * right by 4 dp; the collapsed state reverses all three.
	 */
	private void refreshViews() {
		taskOpenText.setText(modTimer.getOnDesc(this));
		taskCloseText.setText(modTimer.getOffDesc(this));
		if (taskOpen) {
			taskText.setText(modTimer.getEditOnDesc(this));
			taskOpenImg.setVisibility(View.VISIBLE);
			taskCloseImg.setVisibility(View.INVISIBLE);
		} else {
			taskText.setText(modTimer.getEditOffDesc(this));
			taskOpenImg.setVisibility(View.INVISIBLE);
			taskCloseImg.setVisibility(View.VISIBLE);
		}
		if (taskExpanded) {
			taskOpenLayout.setVisibility(View.VISIBLE);
			taskCloseLayout.setVisibility(View.VISIBLE);
			padLayout.setVisibility(View.GONE);
			taskDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) taskDownArrow.getLayoutParams();
			params.leftMargin = ScreenUtil.dp2px(this, 4);
			taskDownArrow.setLayoutParams(params);
		} else {
			taskOpenLayout.setVisibility(View.GONE);
			taskCloseLayout.setVisibility(View.GONE);
			padLayout.setVisibility(View.VISIBLE);
			taskDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) taskDownArrow.getLayoutParams();
			params.leftMargin = 0;
			taskDownArrow.setLayoutParams(params);
		}
		repeatText.setText(actionRepeat);
		
		// LED timers hide the task rows again after the expanded branch may have shown them. The
		// colour row stays visible only while power is on.
		if(timerObj.isLedTimer()) {

			taskCloseLayout.setVisibility(View.GONE);
			taskLayout.setVisibility(View.GONE);
			taskOpenLayout.setVisibility(View.GONE);
			setLedeSetColor((LedeLampTimerInfo)modTimer);
			cBoxLedePower.setChecked(modTimer.onoff);
			if(modTimer.onoff)
				viewLedeSetColor.setVisibility(View.VISIBLE);
			else
				viewLedeSetColor.setVisibility(View.GONE);
			
		}
	}
	/**
	 * Action 0 is colour mode: a white colour shows the white icon, and any other colour tints the
	 * light icon with its RGB value. Other actions drop the tint and use the white icon when cold
	 * is above 50 (51 gives white, 50 gives light).
	 */
	private void setLedeSetColor(LedeLampTimerInfo timer)
	{
		int draw_id = R.drawable.img_lede_timer_list_icon_light;
		if(timer.action == 0) {
			if(timer.isWhiteColor()) {
				draw_id = R.drawable.img_lede_timer_list_icon_white;
			}
			else {
				viewCurColor.setColorFilter(Color.rgb(timer.r, timer.g, timer.b));
			}
		}
		else {
			if(timer.cold>50)
				draw_id = R.drawable.img_lede_timer_list_icon_white;
			viewCurColor.clearColorFilter();
		}
		viewCurColor.setImageResource(draw_id);
	}
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if(view != null){
			int viewId = view.getId();
			if(viewId == R.id.task_layout){
				onClickTaskLayout(view);

			}else if(viewId == R.id.task_open_layout){
				onClickTaskOpenLayout(view);
			}else if(viewId == R.id.task_close_layout){
				onClickTaskCloseLayout(view);
			}else if(viewId == R.id.repeat_layout){
				onClickRepeatLayout(view);
			}else if(viewId == R.id.btn_save){
				onClickBtnSave(view);
			}
			else if(viewId == R.id.cb_lede_power){
				OnClickLedeSetPower((CheckBox)view);
			}
			else if(viewId == R.id.rel_lede_color_pick){
				OnClickLedeSetColor(view);
			}
			refreshViews();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		taskLayout = (RelativeLayout)findViewById(R.id.task_layout);
		taskText = (TextView)findViewById(R.id.task_desc);
		taskOpenText = (TextView)findViewById(R.id.task_open_text);
		taskOpenImg = (ImageView)findViewById(R.id.task_open_img);
		taskOpenLayout = (LinearLayout)findViewById(R.id.task_open_layout);
		taskCloseImg =	(ImageView)findViewById(R.id.task_close_img);
		taskCloseText	= (TextView)findViewById(R.id.task_close_text);
		taskCloseLayout	= (LinearLayout)findViewById(R.id.task_close_layout);
		repeatLayout = (RelativeLayout)findViewById(R.id.repeat_layout);
		repeatText = (TextView)findViewById(R.id.text_repeat);
		padLayout = (RelativeLayout)findViewById(R.id.pad_layout);
		btnSave = (Button)findViewById(R.id.btn_save);
		hourWheel = (WheelView) findViewById(R.id.hour_selector);
		minWheel = (WheelView) findViewById(R.id.min_selector);
		taskDownArrow = (ImageView) findViewById(R.id.task_arrow);
		repeatDownArrow = (ImageView) findViewById(R.id.task_week_pad);

		viewLedeSetColor = findViewById(R.id.rel_lede_color_pick);
		viewLedeSetAction = findViewById(R.id.rel_lede_power);
		cBoxLedePower = (CheckBox)findViewById(R.id.cb_lede_power);
		viewCurColor = (ImageView)findViewById(R.id.imgv_lede_lamp_set_color);
		
		taskOpenImg.setColorFilter(main_color);
		taskCloseImg.setColorFilter(main_color);
		taskDownArrow.setColorFilter(main_color);
		repeatDownArrow.setColorFilter(main_color);
		ImageView imageView = (ImageView) findViewById(R.id.img_lede_set_right);
		imageView.setColorFilter(main_color);
		AppStyleManager.setTextColorStyle(this, taskText,repeatText,taskOpenText);
		setSubViewOnClickListener(findViewById(R.id.task_layout));
		setSubViewOnClickListener(findViewById(R.id.task_open_layout));
		setSubViewOnClickListener(findViewById(R.id.task_close_layout));
		setSubViewOnClickListener(findViewById(R.id.repeat_layout));
		setSubViewOnClickListener(findViewById(R.id.btn_save));
		setSubViewOnClickListener(viewLedeSetColor);
		setSubViewOnClickListener(viewLedeSetAction);
		setSubViewOnClickListener(cBoxLedePower);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit);
		AppStyleManager.setBtnClickSelectorStyle(this, btnSave);
		getIntentData();
		if (initDev()) {
			initViewData();
			initView();
			refreshViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isAdjusted) {
			hourWheel.postDelayed(new Runnable() {
				@Override
				public void run() {
					isAdjusted = true;
					hourWheel.scroll(0, 1000);
					minWheel.scroll(0, 1000);
				}
			}, 50);
		}
	}
	
	/**
	 * Returns true at once for equal masks. Otherwise the loop checks each of the seven day bits
	 * and returns true on the first day set in both weeks.
	 */
	public boolean isCrossWeek(int weekA,int weekB){
		// Example: masks 5 and 4 share bit 2, so the result is true; masks 1 and 2 share no bit,
		// so it is false. Two equal masks, including 0 and 0, give true.
		if(weekA != weekB){
			int i,j;
			for(i = 0,j=1;i < 7;i++){
				// the mask selects the day bit at the loop index
				j = 1 << i;
				if((weekA & j) != 0 && (weekB & j) != 0)
					return true;
			}
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the repeat page returns the selected week mask as its result code
		if (requestCode == REPEAT_ACTIVITY_REQUEST)
		{
			modTimer.week = resultCode;
			actionRepeat = TimeUtils.getWeek(modTimer.week,getBaseContext());
			refreshViews();
		}
		
		else if (requestCode == LEDECOLOR_ACTIVITY_REQUEST) 
		{
			// Only a non-null result updates the colour. Each of the six values defaults to 0 when
			// missing, and the icon is redrawn directly rather than through refreshViews.
			if(data != null)
			{
				LedeLampTimerInfo timer = (LedeLampTimerInfo)modTimer;
				timer.r = data.getIntExtra("r", 0);
				timer.g = data.getIntExtra("g", 0);
				timer.b = data.getIntExtra("b", 0);
				timer.l = data.getIntExtra("l", 0);
				timer.action = data.getIntExtra("action", 0);
				timer.cold = data.getIntExtra("cold", 0);
				setLedeSetColor(timer);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
