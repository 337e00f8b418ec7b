/*
 * Lets the user create or edit one timer of an RF slave device, shown as a list of rows that open
 * wheel dialogs. onCreate reads the intent extras, then initTimerData loads the slave and either
 * copies an existing CommTimerExtHv into the activity's fields or creates a new one with defaults
 * chosen by style. initListItemData turns those fields into one Bundle per row for
 * TimeEditItemAdapter. Dialog listeners write back into the same fields and refresh the row text.
 * On save, setCommTimer copies the fields into the timer and modify sends it; the result arrives
 * through CallbackHandler.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every editable value lives in a plain field below, not in the views, so rebuilding the list or
 * switching mode never loses what was picked; only the save button pushes the fields into
 * commTimerExtHv.
 */
public class HeatingTimerEditActivity extends BaseActivity {

	/** 智能温控默认的温度范围 */
	private static final int TEMP_MAX = 18;
	/**
	 * Together with TEMP_MAX, these are only the defaults for a new style 6 timer's keep-in range
	 * (min 15.0, max 18.0).
	 */
	private static final int TEMP_MIN = 15;
	/**
	 * Advance mode puts this integer part into the set, start and end temperatures; the decimal
	 * digit comes from tempValues[0].
	 */
	private static final int TEMP_INTERVAL = 16;
	/**
	 * Used as minutes in two places: a new off timer of style 1 starts this long after now, and a
	 * new style 3 timer runs this long.
	 */
	private static final int DEF_OFF_INTERVAL = 30;

	/** 智能温控默认的时间段 */
	private static final int INTELL_TEMP_TIME_DEFAULT_START = 7;
	/**
	 * A new style 6 timer starts at 07:00 and runs (22 - 7) * 60 = 900 minutes, which
	 * getPeriodTimeDesc shows as 07:00-22:00.
	 */
	private static final int INTELL_TEMP_TIME_DEFAULT_END = 22;

	/**
	 * Row actions picked from a row's title in setOnItemClickListener and dispatched by
	 * showWheelDialog; the values only need to be distinct.
	 */
	private static final int ACTION_TEMP_PERIOD = 0;
	private static final int ACTION_START_TEMP = 1;
	private static final int ACTION_END_TEMP = 2;
	private static final int ACTION_SET_TEMP = 3;
	private static final int ACTION_SET_TIME_ON = 4;
	private static final int ACTION_SET_TIME_OFF = 5;
	private static final int ACTION_TIME_PERIOD = 6;
	
	/** 设定温度 */
	private byte tmp_int;
	/**
	 * Each temperature is kept as an integer part plus one decimal digit, so 16 and 5 stand for
	 * 16.5, as the getters rebuild it with int + dec / 10f.
	 */
	private byte tmp_dec;

	/** Auto, heat 开始和结束温度 */
	private byte start_tmp_int;
	private byte start_tmp_dec;
	private byte end_tmp_int;
	private byte end_tmp_dec;

	/** Preset mode 最大最小温度 */
	private byte max_tmp_int;
	private byte max_tmp_dec;
	private byte min_tmp_int;
	private byte min_tmp_dec;

	/** 设定的开始时间 */
	private byte hour;
	/**
	 * Start time of day: hour 0 to 23 and min 0 to 59, as picked on the wheels.
	 */
	private byte min;
	/** 设定的持续时间 */
	private short duration;

	/**
	 * Value produced by WeekSelectView on the repeat row and copied into the timer unchanged.
	 */
	private byte week;

	/**
	 * The timer being edited; it is found in commTimers when timerId is nonzero, otherwise a new
	 * instance. initSubView reads it, so initTimerData must have run first.
	 */
	private CommTimerExtHv commTimerExtHv;
	private Button btnSave;

	/**
	 * Object handle of the slave from the intent; it is used for the lookup and again by modify on
	 * save.
	 */
	private int handle;
	/**
	 * Zero means a new timer; any other value is looked up by id in commTimers.
	 */
	private int timerId;

	private ArrayList<CommTimer> commTimers;
	/**
	 * Selectable temperatures from initTempValue; an entry's index is what the temperature wheels
	 * show and return.
	 */
	private float[] tempValues;
	/**
	 * Only 1, 3 and 6 are handled by initListItemData; any other value leaves data unallocated.
	 */
	private int style;
	private boolean isOff;

	// ------------------------------------------------------
	/** Simple or Advance */
	private boolean isSimepleTimer = true;
	/**
	 * One Bundle per list row, with keys title, desc, show_right_ic, show_ext and ext_data; the
	 * adapter reads it by position.
	 */
	private Bundle[] data;
	private ListView sigleList;
	private TimeEditItemAdapter adapter;
	private View btnSimpleMode;
	private View btnAdvanceMode;
	private ViewGroup viewGroupTimerMode;

	@Override
	public void CallbackHandler(int msgid, int obj_handle, int callback_handle) {
		super.CallbackHandler(msgid, obj_handle, callback_handle);

		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				msgid, obj_handle, callback_handle));
		switch (msgid) {
		case CLib.SAE_COMMON_CTRL_OK:
			finish();
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
		case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
			break;
		default:
			break;
		}
	}


	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_sigle_list_page_bottom:
			// The fields must be copied into commTimerExtHv before modify, because modify sends
			// the object, not the fields.
			setCommTimer();
			if (commTimerExtHv.modify(handle, 0) != 0) {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			} else {
				// Result code 1 is set only when modify returns 0; any other return value keeps
				// the screen open with a failure toast.
				setResult(1);
				finish();
			}
			break;
		case R.id.air_plug_ext_timer_simple:
			// Tapping the mode that is already selected does nothing, so the current values are
			// not reset to that mode's defaults.
			if (!btnSimpleMode.isSelected()) {
				onClickSimple();
			}
			break;
		case R.id.air_plug_ext_timer_advance:
			if (!btnAdvanceMode.isSelected()) {
				onClickAdvance();
			}
			break;
		default:
			break;
		}
	}

	private void onClickSimple() {
		// Switching mode first resets the temperatures to that mode's defaults and then rebuilds
		// the rows, so the row text reflects the reset values.
		setSimpleTimerValues();
		refreshAddTimerList(true);
	}

	private void onClickAdvance() {
		setTimerValues();
		refreshAddTimerList(false);
	}

	private void refreshAddTimerList(boolean isSimpile) {
		isSimepleTimer = isSimpile;
		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		// The row count depends on isSimepleTimer, so data is rebuilt as a whole instead of being
		// patched.
		initListItemData();
		adapter.notifyDataSetChanged();
	}
	// ------------------------------------------------------

	@Override
	protected void initSubView() {
		// The view lookups below assume the content view is already set; the branches also read
		// style, timerId, isOff and commTimerExtHv, which initTimerData must have filled.
		super.initSubView();

		viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);

		btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
		btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);

		sigleList = (ListView) findViewById(R.id.listview_sigle);
		btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
		setSubViewOnClickListener(btnSave);
		setSubViewOnClickListener(btnSimpleMode);
		setSubViewOnClickListener(btnAdvanceMode);

		// Style 6 never shows the simple/advance switch; its rows come from the style 6 branch of
		// initListItemData.
		if(style == 6){
			viewGroupTimerMode.setVisibility(View.GONE);
		}else if( timerId != 0){
			// 编辑定时，则隐藏模式切换选项
			viewGroupTimerMode.setVisibility(View.GONE);
			isSimepleTimer = commTimerExtHv.isSimpleTimer();
			// An edited timer keeps the mode and on/off kind it was saved with, read back from the
			// timer itself.
			isOff = commTimerExtHv.isTimerOff();
		}else{
			// 新加定时，设置默认模式为Simpile 模式
			btnSimpleMode.setSelected(true);
			setSimpleTimerValues();
			if(isOff){
				viewGroupTimerMode.setVisibility(View.GONE);
				// A new off timer hides the mode switch and replaces the set temperature that
				// setSimpleTimerValues cleared to -1 with the valve minimum.
				setTimerOff();
			}
		}

		// A transparent selector, so row feedback comes only from the pressed state of
		// buildBgSeletorDrawable.
		sigleList.setSelector(new ColorDrawable(0));
	}



	private void getExtraData() {
		// Missing int keys read as 0, so with no extras timerId is 0 and the screen works as for a
		// new timer; isOff defaults to false.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			timerId = bundle.getInt("id");
			style = bundle.getInt("style");
			isOff = bundle.getBoolean("isOff", false);
		}
	}

	private boolean initTimerData() {
		// Returns false when the slave or its timer list is missing, when an edited timer id is
		// not found, or when the device is offline; onCreate then shows the offline toast and
		// finishes.
		boolean success = true;
		Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave == null || slave.comm_timer == null) {
			success = false;
		} else {

			// check Slave dev_info
			if(slave != null){
				DevInfo devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
				// An offline device finishes the activity here after its own toast; the expression
				// below returns false, so onCreate also stops.
				if (devInfo != null && !devInfo.is_online) {
					AlertToast.showAlert(HeatingTimerEditActivity.this, getString(R.string.sys_dev_offline));
					finish();
					return success ? false : success;
				}
			}
			
			commTimers = slave.comm_timer.timers;

			// 编辑定时
			if(timerId != 0){
				// The cast assumes a timer with this id is a CommTimerExtHv.
				commTimerExtHv = (CommTimerExtHv) findTimerById(timerId);
				if (commTimerExtHv == null) 
					return false;

				hour = commTimerExtHv.hour;
				min = commTimerExtHv.min;
				week = commTimerExtHv.week;
				duration = commTimerExtHv.duration;

				tmp_int = commTimerExtHv.tmp_int;
				tmp_dec = commTimerExtHv.tmp_dec;

				start_tmp_int = commTimerExtHv.start_tmp_int;
				start_tmp_dec = commTimerExtHv.start_tmp_dec;

				end_tmp_int = commTimerExtHv.end_tmp_int;
				end_tmp_dec = commTimerExtHv.end_tmp_dec;

				max_tmp_int = commTimerExtHv.max_tmp_int;
				max_tmp_dec = commTimerExtHv.max_tmp_dec;

				min_tmp_int = commTimerExtHv.min_tmp_int;
				min_tmp_dec = commTimerExtHv.min_tmp_dec;
			}else{
				// 新建定时
				commTimerExtHv = new CommTimerExtHv();
				Calendar cal = Calendar.getInstance();
				// A new timer starts from the current local time, cut down to byte hour and
				// minute.
				hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
				min = (byte) cal.get(Calendar.MINUTE);
				
				if(style == 1 ){
					if(isOff){
						// 关定时默认为30分钟后
						hour = (byte) (((min+DEF_OFF_INTERVAL)/60 + hour)%24);
						min = (byte) ((min+DEF_OFF_INTERVAL)%60);
					}
				}else if(style == 3){
					duration = DEF_OFF_INTERVAL;
				}else if(style == 6){
					hour = INTELL_TEMP_TIME_DEFAULT_START;
					min = 0;
					duration = (INTELL_TEMP_TIME_DEFAULT_END - INTELL_TEMP_TIME_DEFAULT_START) * 60;		// 默认持续15小时
					max_tmp_int = TEMP_MAX;
					max_tmp_dec = 0;
					min_tmp_int = TEMP_MIN;
					min_tmp_dec = 0;
					// A new style 6 timer gets this fixed week value instead of the 0 that other
					// new timers keep.
					week = 0x3e;
				}
			}
		}
		return success;
	}

	private void initListItemData(){
		// Row counts, repeat row included: style 1 off or simple has 2, style 1 advance has 3,
		// style 3 simple has 3, style 3 advance has 5, and style 6 has 3.
		if(style == 1 ){
			if(isOff){
				data = new Bundle[2];
			}else{
				if(isSimepleTimer)
					data = new Bundle[2];
				else{
					data = new Bundle[3];
				}
			}
		}else if(style == 3){
			if(isSimepleTimer)
				data = new Bundle[3];
			else{
				data = new Bundle[5];
			}
		}else if(style == 6){
			data = new Bundle[3];
		}

		if(style == 1 ){
			if(isOff){
				// Row titles double as keys, since setOnItemClickListener matches these same
				// strings to choose the dialog.
				setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
			}else{
				if(isSimepleTimer)
					setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
				else{
					setItemData(0, getString(R.string.appli_aircleaner_temper_desp), getTempStr(this), true, false);
					setItemData(1, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
				}
			}
		}else if(style == 3){
			if(isSimepleTimer){
				setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
				setItemData(1, getString(R.string.v3_electric_end_time), getOffTimeDesc(this), true, false);
			}else{
				setItemData(0, getString(R.string.heating_start_temp), getPeridStartTemp(this), true, false);
				setItemData(1, getString(R.string.heating_end_temp), getPeridEndTemp(this), true, false);
				setItemData(2, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
				setItemData(3, getString(R.string.v3_electric_end_time), getOffTimeDesc(this), true, false);
			}
		}else if(style == 6){
			setItemData(0, getString(R.string.temperature_keep_in), getSmartTemp(this), true, false);
			setItemData(1, getString(R.string.period_setting), getPeriodTimeDesc(this), true, false);
		}
		// The last row is always the repeat row; it has no arrow and carries week in ext_data for
		// the WeekSelectView.
		setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
	}

	private void setItemData(int idx,String title , String descStr,boolean showRightIcon,boolean showExData){
		// A new Bundle replaces any earlier row at this index, so rebuilding never leaves stale
		// keys behind.
		data[idx] = new Bundle();
		data[idx].putString("title", title);
		data[idx].putString("desc", descStr);
		data[idx].putBoolean("show_right_ic", showRightIcon);
		data[idx].putBoolean("show_ext", showExData);
		if(showExData){
			data[idx].putInt("ext_data", week);
		}
	}

	private void setCommTimer() {
		// Style goes in as the timer type, and enable is always set to true on save.
		commTimerExtHv.type = (byte) style;
		commTimerExtHv.enable = true;
		commTimerExtHv.hour = hour;
		commTimerExtHv.min = min;
		commTimerExtHv.week = week;
		commTimerExtHv.duration = duration;

		commTimerExtHv.tmp_int = tmp_int;
		commTimerExtHv.tmp_dec = tmp_dec;

		commTimerExtHv.start_tmp_int = start_tmp_int;
		commTimerExtHv.start_tmp_dec = start_tmp_dec;

		commTimerExtHv.end_tmp_int = end_tmp_int;
		commTimerExtHv.end_tmp_dec = end_tmp_dec;

		commTimerExtHv.max_tmp_int = max_tmp_int;
		commTimerExtHv.max_tmp_dec = max_tmp_dec;

		commTimerExtHv.min_tmp_int = min_tmp_int;
		commTimerExtHv.min_tmp_dec = min_tmp_dec;
	}

	private CommTimer findTimerById(int Id) {
		// Returns the first timer whose id matches, or null when the list is null or has no match.
		if (commTimers != null) {
			for (CommTimer timer : commTimers) {
				if (Id == timer.id) {
					return timer;
				}
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the extras give handle and timerId to initTimerData, and the fields
		// it fills are read by initSubView and initListItemData.
		getExtraData();
		if (!initTimerData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			finish();
			return;
		}
		// tempValues must exist before any dialog or setTimerValues reads it through
		// getHeatTempDec.
		tempValues = initTempValue();
		setContentView(R.layout.activity_sigle_listview_);
		initListItemData();
		adapter = new TimeEditItemAdapter();
		// sigleList is assigned in initSubView, so that must have run by the time this line is
		// reached.
		sigleList.setAdapter(adapter);
		
		if(style == 6){
			setTitle(R.string.smart_tempe);
		}else{
			if(timerId == 0)
				setTitle(getString(R.string.plug_time_add));
			else
				setTitle(getString(R.string.plug_time_edit));
		}
	}
	
	/** Advance 模式选中时 */
	public void setTimerValues() {
		// All three temperatures get the same value, whose decimal digit is taken from the first
		// selectable entry.
		tmp_int = TEMP_INTERVAL;
		tmp_dec = getHeatTempDec(0);

		start_tmp_int = TEMP_INTERVAL;
		start_tmp_dec = getHeatTempDec(0);

		end_tmp_int = TEMP_INTERVAL;
		end_tmp_dec = getHeatTempDec(0);
	}

	/** Style Simple 选中时 */
	private void setSimpleTimerValues() {
		// -1 in both parts marks these temperatures as unset for a simple timer; for display,
		// getTempStr passes the value through limitalue between MIN + STUP and MAX.
		tmp_int = -1;
		tmp_dec = -1;

		start_tmp_int = -1;
		start_tmp_dec = -1;

		// 结束温度默认为最小值
		end_tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
		// (MIN * 10) % 10 keeps only the first decimal digit of the valve minimum, so a minimum of
		// 5.5 would give 5.
		end_tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN*10)%10);
	}
	
	/** Simple Timer Off Mode*/
	private void setTimerOff() {

		// 温度默认为最小值
		tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
		tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN*10)%10);
	}

	private byte getHeatTempInt(int id) {
		// The cast drops the fraction, so an entry of 16.5 gives 16.
		return (byte) tempValues[id];
	}

	private byte getHeatTempDec(int id) {
		// Takes the first decimal digit: an entry of 16.5 gives 165 % 10 = 5.
		return (byte) ((tempValues[id]*10) % 10);
	}

	private int getHeatTempId(int temp_int, int temp_dec) {
		// The inverse of initTempValue, where index i holds MIN + (i + 1) * STUP, so MIN + STUP
		// maps to 0 and MIN + 2 * STUP to 1; the float result is cut toward zero.
		return (int) ((temp_int + temp_dec / 10f - HeatingValveStat.HEATING_TEMP_MIN - HeatingValveStat.HEATING_TEMP_STUP) 
				/ HeatingValveStat.HEATING_TEMP_STUP);
	}

	public String getTempStr(Context context) {
		// The three temperature getters share one pattern: rebuild the float, pass it through
		// limitalue with MIN + STUP and MAX, convert it for display, format it to one decimal and
		// add the unit.
		float tmp = tmp_int + tmp_dec / 10f;
		tmp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, tmp);
		return MyUtils.getFormat(MyUtils.getDisplayTemp(context, tmp), 1).toString() + MyUtils.getTempUintString(context);
	}

	public String getPeridStartTemp(Context context) {
		float tmp = start_tmp_int + start_tmp_dec / 10f;
		tmp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, tmp);
		return MyUtils.getFormat(MyUtils.getDisplayTemp(context, tmp), 1).toString() + MyUtils.getTempUintString(context);
	}

	public String getPeridEndTemp(Context context) {
		float tmp = end_tmp_int + end_tmp_dec / 10f;
		tmp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, tmp);
		return MyUtils.getFormat(MyUtils.getDisplayTemp(context, tmp), 1).toString() + MyUtils.getTempUintString(context);
	}

	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			list.add(String.format("%02d", i));
		}
		// Index i shows the two-digit text of i, so the wheel's current item is the hour itself
		// and needs no conversion.
		return new StringWheelAdapter(list, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}

	private StringWheelAdapter getTempAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < tempValues.length; i++) {
			list.add((MyUtils.getDisplayTemp(this, tempValues[i])) + "");
		}
		return new StringWheelAdapter(list, 0);
	}
	private float[] initTempValue() {
		// There are (MAX - MIN) / STUP entries, starting one step above MIN, so the last one is
		// MAX and MIN itself cannot be picked.
		float[] rets = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX-HeatingValveStat.HEATING_TEMP_MIN)/HeatingValveStat.HEATING_TEMP_STUP)];
		for (int i = 0; i < rets.length; i++) {
			// Each value is rounded to one decimal through getFormat so that the decimal digit
			// taken by getHeatTempDec is exact.
			rets[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN+(i+1)*HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
		}
		return rets;
	}
	
	private int getOffHour(){
		// End time is start plus duration in minutes: with 22:30 and 120 minutes, (22 + 150 / 60)
		// % 24 = 0 and (30 + 120) % 60 = 30, giving 00:30.
		return (hour + (duration + min) / 60) % 24;
	}
	
	private int getOffMin(){
		return (min + duration) % 60;
	}

	private String getOffTimeDesc(Context context) {
		return String.format("%02d:%02d", getOffHour(), getOffMin());
	}

	private String getTimerDesc(Context context) {
		return String.format("%02d:%02d", hour, min);
	}

	/** Auto 定时时，显示运行时间段 */
	private String getPeriodTimeDesc(Context context) {
		StringBuilder timeBuilder = new StringBuilder();
		// The period view works in whole hours, so the minutes are always printed as 00, matching
		// showTimePeriodDialog setting min to 0.
		timeBuilder.append(String.format("%02d:%02d", hour, 0));
		timeBuilder.append("-");

		// When the end hour is not after the start, the end falls on the next day: 22 with 480
		// minutes ends at 6 and reads 22:00- followed by the next-day text, then 06:00.
		if(hour >= getOffHour())
			timeBuilder.append(context.getResources().getString(R.string.intell_temp_nextday));

		timeBuilder.append(String.format("%02d:%02d",getOffHour(), 0));

		return timeBuilder.toString();
	}

	private String getSmartTemp(Context context) {
		float min = min_tmp_int + min_tmp_dec / 10f;
		float max = max_tmp_int + max_tmp_dec / 10f;
		min = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, min);
		max = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP,
				HeatingValveStat.HEATING_TEMP_MAX, max);

		StringBuilder timeBuilder = new StringBuilder();
		timeBuilder.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context, min), 1).toString() + MyUtils.getTempUintString(context));

		// When the minimum and maximum are equal after limiting, a single temperature is shown
		// instead of a range.
		if (max != min) {
			timeBuilder.append("-");
			timeBuilder.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context, max), 1).toString() + MyUtils.getTempUintString(context));
		}

		return timeBuilder.toString();
	}

	//=======================时间弹窗==========================================================
	/**
	 * 显示时间选择弹窗
	 * @param flag  true 表示开定时 ， 即起始时间
	 */
	private void showTimeDialog(final TextView desc, final boolean flag) {

		CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);

		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getHourAdapter());
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setAdapter(getMinAdapter());
		attach.wheel2.setLabel(getString(R.string.timeformat_min));

		// The end time is not stored; it is shown from hour, min and duration, and confirming it
		// rewrites duration instead.
		if(flag) {
			attach.wheel1.setCurrentItem(hour);
			attach.wheel2.setCurrentItem(min);
		}else{
			attach.wheel1.setCurrentItem(getOffHour());
			attach.wheel2.setCurrentItem(getOffMin());
		}

		showDialog(attach,
				new EditTimeClickListener(attach,desc, flag),
				(flag?getString(R.string.v3_electric_begin_time):getString(R.string.v3_electric_end_time)));
	}

	private class EditTimeClickListener implements android.view.View.OnClickListener{

		private CustomSlidDialog.WheelViewDialogAttach attach;
		private TextView descText;
		private boolean openOrNot;
		public EditTimeClickListener(CustomSlidDialog.WheelViewDialogAttach attach,TextView tv,boolean flag){
			this.attach = attach;
			this.descText = tv;
			this.openOrNot = flag;
		}

		@Override
		public void onClick(View v) {

			if(openOrNot){
				hour = (byte) attach.wheel1.getCurrentItems();
				min = (byte) attach.wheel2.getCurrentItems();
				descText.setText(getTimerDesc(HeatingTimerEditActivity.this));
			}else{
				int _hour = attach.wheel1.getCurrentItems();
				int _min = attach.wheel2.getCurrentItems();
				// Duration is the forward gap from start to the chosen end, wrapping past
				// midnight: from 22:30 to 01:15 it is (75 - 1350 + 1440) % 1440 = 165 minutes. The
				// same time for both gives 0.
				duration = (short) ((_hour * 60 + _min-hour*60-min + 24*60) % (24*60));
				descText.setText(getOffTimeDesc(HeatingTimerEditActivity.this));
			}
		}
	};
	//=======================时间弹窗==========================================================

	/** 
	 * 显示温度选择弹窗
	 * @param desc 弹窗选完后，显示的内容
	 * @param action 行为表示 
	 */
	private void showTempDialog(final TextView desc,final int action) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);

		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getTempAdapter());
		attach.wheel1.setLabel(MyUtils.getTempUintString(getBaseContext()));
		
		
		// The wheel starts at the index of the stored temperature; ACTION_SET_TEMP,
		// ACTION_START_TEMP and ACTION_END_TEMP each read and write their own pair of fields.
		if (action == ACTION_SET_TEMP)
			attach.wheel1.setCurrentItem(getHeatTempId(tmp_int, tmp_dec));
		else if (action == ACTION_START_TEMP)
			attach.wheel1.setCurrentItem(getHeatTempId(start_tmp_int, start_tmp_dec));
		else if (action == ACTION_END_TEMP)
			attach.wheel1.setCurrentItem(getHeatTempId(end_tmp_int, end_tmp_dec));

		showDialog(attach, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (action == ACTION_SET_TEMP){
							// The picked index is split back into an integer part and a decimal
							// digit through tempValues.
							tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
							tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
							desc.setText(getTempStr(getBaseContext()));
						}else if (action == ACTION_START_TEMP){
							start_tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
							start_tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
							desc.setText(getPeridStartTemp(getBaseContext()));
						}else if(action == ACTION_END_TEMP){
							end_tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
							end_tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
							desc.setText(getPeridEndTemp(getBaseContext()));
						}
					}
				}
				,getString(R.string.appli_aircleaner_temper_desp));
	}

	/** 定时模式运行时，设置温度段弹窗 */
	private void showTempPeriodDialog(final TextView desc){
		
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		// show period pic
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(3);

		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setAdapter(getTempAdapter());
		// Wheel1 holds the minimum and wheel2 the maximum; the scroll listeners keep the maximum
		// from staying below the minimum.
		attach.wheel1.setCurrentItem(getHeatTempId(min_tmp_int, min_tmp_dec));
		attach.wheel1.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The condition holds unless the picked minimum is already the top entry. If the
				// maximum is lower, it moves one step above; a top minimum drives the maximum to
				// the last entry, and equal values are allowed.
				if((wheel.getCurrentItems()+1) * HeatingValveStat.HEATING_TEMP_STUP+HeatingValveStat.HEATING_TEMP_MIN 
						< HeatingValveStat.HEATING_TEMP_MAX){
					if(attach.wheel2.getCurrentItems() < wheel.getCurrentItems()){
						attach.wheel2.setCurrentItem(wheel.getCurrentItems()+1);
					}
				}else{
					attach.wheel2.setCurrentItem(tempValues.length-1,true);
				}
			}

		});

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setAdapter(getTempAdapter());
		attach.wheel2.setCurrentItem(getHeatTempId(max_tmp_int, max_tmp_dec));
		attach.wheel2.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// The condition holds unless the picked maximum is index 0. If the minimum is
				// higher, it moves one step below; a maximum at 0 sets the minimum to 0.
				if((wheel.getCurrentItems()+1) * HeatingValveStat.HEATING_TEMP_STUP 
						+ HeatingValveStat.HEATING_TEMP_MIN > HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP){
					if(wheel.getCurrentItems() < attach.wheel1.getCurrentItems()){
						attach.wheel1.setCurrentItem(wheel.getCurrentItems()-1,true);
					}
				}else{
					attach.wheel1.setCurrentItem(0);
				}
			}

		});

		showDialog(attach,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both ends are read only on confirm, so scrolling alone changes nothing
						// until the dialog button is pressed.
						min_tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
						min_tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());

						max_tmp_int = getHeatTempInt(attach.wheel2.getCurrentItems());
						max_tmp_dec = getHeatTempDec(attach.wheel2.getCurrentItems());
						desc.setText(getSmartTemp(HeatingTimerEditActivity.this));
					}
				},getString(R.string.temperature_keep_in));
	}

	/**
	 * 定时模式运行期间的时间设置弹窗
	 */
	private void showTimePeriodDialog(final TextView desc){
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this,null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(3);
		
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));
		attach.wheel1.setAdapter(getHourAdapter());
		
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setLabel(getString(R.string.timeformat_hour));
		attach.wheel2.setAdapter(getHourAdapter());
		
		attach.wheel1.setCurrentItem(hour);
		attach.wheel2.setCurrentItem(getOffHour());
		
		showDialog(attach, 
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The period is kept in whole hours, so the start minute is cleared and
						// duration is always a multiple of 60.
						min = 0;
						hour = (byte) attach.wheel1.getCurrentItems();
						if(attach.wheel2.getCurrentItems() <= attach.wheel1.getCurrentItems()){
							// An end at or before the start wraps to the next day: from 22 to 6
							// gives (24 - 22 + 6) * 60 = 480 minutes, and the same hour for both
							// gives a full 1440.
							duration = (short) ((24-attach.wheel1.getCurrentItems()+attach.wheel2.getCurrentItems())*60);
						}else{
							duration = (short) ((attach.wheel2.getCurrentItems()-attach.wheel1.getCurrentItems())*60);
						}
						desc.setText(getPeriodTimeDesc(HeatingTimerEditActivity.this));
					}
				},getString(R.string.period_setting));
	}

	/**
	 * 显示滚轮形式弹窗
	 */
	private void showWheelDialog(int action,TextView desc){
		// Any action not listed here, including ACTION_SET_TEMP, ACTION_START_TEMP and
		// ACTION_END_TEMP, goes to the single-temperature dialog.
		if(action == ACTION_TEMP_PERIOD)
			showTempPeriodDialog(desc);
		else if(action == ACTION_TIME_PERIOD)
			showTimePeriodDialog(desc);
		else if(action == ACTION_SET_TIME_ON)
			showTimeDialog(desc,true);
		else if(action == ACTION_SET_TIME_OFF)
			showTimeDialog(desc,false);
		else 
			showTempDialog(desc,action);
	}

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener,String title) {
		UIHelper.showDefualtDialog(this, attach, listener, title);
	}
	//===============================list adapter================================================
	private class TimeEditItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count follows whatever array initListItemData last built, so
			// notifyDataSetChanged must follow every rebuild.
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused, so no state from
			// another row can leak into this one.
			TimeItemHodler hodler = new TimeItemHodler(parent);
			View view  = hodler.itemRoot;
			view.setTag(hodler);

			Bundle bData = data[position];
			hodler.title.setText(bData.getString("title"));
			hodler.desc.setText(bData.getString("desc"));
			if(bData.getBoolean("show_right_ic")){
				// The arrow icon is tinted with main_color; rows without one get no image at all.
				hodler.itemIc.setColorFilter(main_color);
			}else{
				hodler.itemIc.setImageDrawable(null);
			}

			if(bData.getBoolean("show_ext")){
				WeekSelectView weekView = new WeekSelectView(parent.getContext());
				weekView.setWeek(bData.getInt("ext_data"));
				weekView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

					@Override
					public void weekChangeLister(WeekSelectView l, int w) {
						// The week change is stored at once, so save picks it up without any
						// confirm step.
						week = (byte) w;
					}
				});
				hodler.addExtraContent(weekView);
			}else{
				hodler.resetItemExt();
			}
			setOnItemClickListener(hodler, bData.getString("title"));
			return view;
		}

		private void setOnItemClickListener(final TimeItemHodler hodler,String title){
			final int action;
			// The dialog is chosen by comparing the row title with the same string resources used
			// in initListItemData; titles that match none of them fall back to ACTION_TEMP_PERIOD.
			if (getString(R.string.temperature_keep_in).equals(title)) {
				action = ACTION_TEMP_PERIOD;
			}else if (getString(R.string.heating_start_temp).equals(title)) {
				action = ACTION_START_TEMP;
			} else if (getString(R.string.heating_end_temp).equals(title)) {
				action = ACTION_END_TEMP;
			} else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) {
				action = ACTION_SET_TEMP;
			} else if (getString(R.string.v3_electric_begin_time).equals(title)) {
				action = ACTION_SET_TIME_ON;
			} else if (getString(R.string.v3_electric_end_time).equals(title)) {
				action = ACTION_SET_TIME_OFF;
			}else if (getString(R.string.period_setting).equals(title)) {
				action = ACTION_TIME_PERIOD;
			}else{ action = ACTION_TEMP_PERIOD; }
			
			// The click goes on the bar, not the whole row, and the dialog writes its result
			// straight into this row's desc view.
			hodler.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWheelDialog(action, hodler.desc);
				}
			});
		}

	}

	private class TimeItemHodler{

		private View itemRoot;
		private TextView title;
		private TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;
		private View bar;
		private int extItemDefHeight;

		public TimeItemHodler(ViewGroup parent){
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
			// 16 dp in pixels, the height resetItemExt gives the extra area on rows without extra
			// content.
			extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16.0F);

			bar.setBackgroundDrawable(buildBgSeletorDrawable());
			itemExt.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void addExtraContent(View Content){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
			// When the extra area has a fixed height, that height becomes its top margin and it
			// takes the bar's height, which moves the week picker down below the gap.
			if(layoutParams.height > 0){
				layoutParams.topMargin  = layoutParams.height;
				layoutParams.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(layoutParams);
			}

			// Only the first content view is added; later calls leave an already filled area
			// unchanged.
			if(itemExt.getChildCount() == 0){
				itemExt.addView(Content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		};

		public void resetItemExt(){
			// Fresh params restore the 16 dp default height and clear any margin that
			// addExtraContent set.
			LinearLayout.LayoutParams itemExtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extItemDefHeight);
			itemExt.removeAllViews();
			itemExt.setLayoutParams(itemExtParams);
		}

	}

	/**
	 * Fills its bounds with bgColor and draws a 2-pixel line along the top and bottom edges; alpha
	 * and color filter calls are ignored.
	 */
	private class LineDrawable extends Drawable{

		private Paint mPaint;
		private int lineColor;
		private int bgColor;



		public LineDrawable(int lineColor,int bgColor){
			this.lineColor = lineColor;
			this.bgColor = bgColor;
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeWidth(2f);
			mPaint.setColor(this.lineColor);
		}

		@Override
		public void draw(Canvas canvas) {

			int width = canvas.getWidth();
			int height = canvas.getHeight();

			canvas.drawColor(bgColor);
			canvas.drawLine(0, 0, width, 0, mPaint);
			canvas.drawLine(0, height, width, height, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {

			return 0;
		}

	}

	private Drawable buildBgSeletorDrawable(){
		StateListDrawable selectorDrawable = new StateListDrawable();
		LineDrawable selectedBg = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.light_gray));
		// StateListDrawable uses the first state that matches, so the pressed entry must come
		// before the empty state set, which matches every state.
		selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedBg);
		LineDrawable norBg = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.white));
		selectorDrawable.addState(new int[]{}, norBg);

		return selectorDrawable;
	}
}
