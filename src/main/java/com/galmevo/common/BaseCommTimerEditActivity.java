/*
 * Lets the user create or edit one CommTimer for either a slave object or a device, both found
 * through the handle passed in the intent extras. onCreate reads the extras, resolves or builds
 * the timer, derives start and end times from its hour, minute and duration, and fills `data` with
 * one Bundle per row for the adapter. Row clicks open wheel dialogs that update the on/off times,
 * or call subclass hooks for mode and temperature. Saving packs everything back into start time
 * plus duration, calls modify, and writes the result into the device's cached timer array.
 * Subclasses supply the modes, temperature range, timer extra info and new-timer construction.
 */
package com.galmevo.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 *	续电续停定时页的基类
 */
public abstract class BaseCommTimerEditActivity extends BaseActivity {

	// 控件
	private Button btnSave;
	/**
	 * List showing the rows built in `data`; it must be found by initSubView before onCreate
	 * attaches the adapter.
	 */
	private ListView sigleList;
	private View btnSimpleMode;
	private View btnAdvanceMode;
	/**
	 * Holds the simple/advanced switch; hidden when editing an existing timer and for the off-only
	 * style.
	 */
	protected ViewGroup viewGroupTimerMode;

	// 对象
	protected int handle;
	/**
	 * Zero means a new timer is being added; otherwise the id of the timer being edited.
	 */
	protected int timerId;
	/**
	 * Timer being edited; the week picker writes its week directly and trimTimeData fills the rest
	 * on save.
	 */
	protected CommTimer	commTimer;
	/**
	 * One of the PERIODTIMER_PAGE_STYLE_* values; it selects the row layout and, for new timers,
	 * is passed as the timer type to buildNewTimer.
	 */
	protected int	style;

	// 数据

	private TimeEditItemAdapter adapter;
	/**
	 * One Bundle per list row with keys title, desc, show_right_ic, show_ext and, for the last row
	 * only, ext_data.
	 */
	private Bundle [] data;
	/**
	 * Set in several places; the value left by initListItemData (1 to 5, from style and
	 * simple/advanced mode) is what trimTimeData stores in commTimer.type.
	 */
	private byte	timerType;
	/**
	 * Start time in hours and minutes, taken from the timer's hour and min.
	 */
	protected int onHour, onMinutes;
	/**
	 * End time derived from the start plus duration; trimTimeData turns it back into a duration.
	 */
	protected int offHour, offMinutes;
	/**
	 * Parallel lists filled by initModeValues: the title at index i names the mode byte at the
	 * same index.
	 */
	private ArrayList<String> modeList = new ArrayList<>();
	private ArrayList<Byte> modeBytes = new ArrayList<>();
	private DecimalFormat decimalFormat = new DecimalFormat("00");
	/**
	 * True shows only time rows; false adds the mode and temperature rows.
	 */
	private boolean isSimepleTimer = true;

	/**
	 * Dialog action codes chosen from a row's title in setOnItemClickListener.
	 */
	private static final int ACTION_SET_MODE = 0x10;
	private static final int ACTION_SET_TEMP = 0x20;
	private static final int ACTION_SET_TIME_ON = 0x30;
	private static final int ACTION_SET_TIME_OFF = 0x40;

	/**
	 * One past the valid 0-23 hour and 0-59 minute ranges.
	 */
	public static final int INVALID_HOUR = 24;
	public static final int INVALID_MINUTE = 60;

	/**
	 * Page styles read from the "style" extra; styles 4 and 5 default to the advanced list.
	 */
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
	public static final int PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER = 4;
	public static final int PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER = 5;

	@Override
	protected void initSubView()
	{
		super.initSubView();

		viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
		btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
		btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
		sigleList = (ListView) findViewById(R.id.listview_sigle);
		btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);

		setSubViewOnClickListener(btnSave);
		setSubViewOnClickListener(btnSimpleMode);
		setSubViewOnClickListener(btnAdvanceMode);

		// An existing timer keeps its stored type, so the simple/advanced switch is hidden.
		if(this.timerId != 0)
		{
			viewGroupTimerMode.setVisibility(View.GONE);
			this.timerType = commTimer.type;
		}
		else
		{
			if(this.style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE)
			{
				// 续停定时器不显示模式切换
				viewGroupTimerMode.setVisibility(View.GONE);
				// The off-only style has no advanced variant, so it always uses type 2.
				this.timerType = 2;
			}
			else if(this.style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN)
			{
				this.timerType = 1;
			}
			else
			{
				this.timerType = 3;
			}
		}
		// Marks the button matching the mode chosen in onCreate, so the click handler's isSelected
		// check works.
		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		// Rows paint their own pressed state through buildBgSeletorDrawable, so the list selector
		// is made transparent.
		sigleList.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras must be read first because initTimerData needs handle, timerId and style.
		getExtraData();

		// No matching slave, device or timer: the offline message is shown and the page closes
		// before any layout is set.
		if(!initTimerData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			finish();
			return;
		}
		isSimepleTimer = getDefaultTimerType(style);
		initTimeData();
		// Mode lists must be filled before initListItemData, since the mode row reads its text
		// from modeList.
		initModeValues(modeList, modeBytes);
		setContentView(R.layout.activity_sigle_listview_);
		initListItemData();
		adapter = new TimeEditItemAdapter();
		sigleList.setAdapter(adapter);
		if(timerId == 0)
		{
			setTitle(getString(R.string.plug_time_add));
		}
		else
		{
			setTitle(getString(R.string.plug_time_edit));
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View sub) {
		super.baseViewOnClickListerCallBack(sub);
		switch (sub.getId()) {
		case R.id.btn_sigle_list_page_bottom:
			trimTimeData();
			// The second argument is 0 for slave object handles and 1 for device handles.
			int ret = commTimer.modify(handle, MyUtils.isObjHandle(handle) ? 0 : 1);
			if(ret == -5)
			{
				// A -5 result shows the on/off time prompt with its X and Y placeholders stripped.
				AlertToast.showAlert(this, getString(R.string.select_on_or_off_time).replace("X", "").replace("Y", ""));
			}
			else if(ret != 0)
			{
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
			else
			{
				// On success the device's cached array is updated and result code 1 tells the
				// caller a save happened.
				setTimerData(commTimer);
				setResult(1);
				finish();
			}
			break;

		case R.id.air_plug_ext_timer_simple:
			// Only switches when the other mode is active, which avoids rebuilding the list for no
			// change.
			if(!btnSimpleMode.isSelected()) {
				onClickSimple();
			}
			break;
		case R.id.air_plug_ext_timer_advance:
			if(!btnAdvanceMode.isSelected()) {
				onClickAdvance();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the index in modeBytes of the subclass's current mode byte by linear search. For
	 * example, with modeBytes [1, 2] and mode 2 it returns 1. An unknown mode is logged and falls
	 * back to index 0.
	 */
	protected int getCurrentModeIdxByTimerMode()
	{
		byte mode = getTimerMode();
		for(int i=0; i<modeBytes.size(); i++)
		{
			if(mode == modeBytes.get(i))
				return i;
		}

		Log.Activity.e("error: mode=" + mode + ", modeBytes size=" + modeBytes.size());
		return 0;
	}

	protected abstract byte getTimerMode();
	protected abstract void setTimerMode(byte mode);
	protected abstract int getCurTempVal();
	protected abstract void setCurTempVal(int cur);
	protected abstract int getMinTempVal();
	protected abstract int getMaxTempVal();
	protected abstract void initModeValues(ArrayList<String> titles, ArrayList<Byte> modeBytes);

	protected abstract Object buildTimerExtra(DevInfo devInfo);

	protected abstract void setTimerExtra(Object extra);

	/**
	 * Simple mode is the default except for the two advanced styles, 4 and 5.
	 */
	protected boolean getDefaultTimerType(int pageStyle){
		return !(pageStyle == PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER || pageStyle == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER);
	}

	/**
	 * Takes the type fields from a DevInfo (sub_type, ext_type) or from a Slave (dev_type,
	 * ext_type) and hands them to the subclass builder.
	 */
	protected CommTimer buildNewTimer(@NonNull DevInfo devInfo, byte timerType){
		return buildNewTimer(devInfo.sub_type, devInfo.ext_type, timerType);
	}

	protected CommTimer buildNewTimer(@NonNull Slave slave, byte timerType){
		return buildNewTimer(slave.dev_type, slave.ext_type, timerType);
	}

	protected abstract CommTimer buildNewTimer(int dev_type, int ext_type, byte style);

	/**
	 * Returns null here, so editing falls back to the device's timer array; subclasses may
	 * override it to supply the timer themselves.
	 */
	protected CommTimer findCommTimer(int handle, int timerId){
		return null;
	}

	private void onClickSimple(){
		refreshAddTimerList(true);
	}

	private void onClickAdvance(){
		refreshAddTimerList(false);
	}

	/**
	 * Switching mode rebuilds `data` and `timerType`, so the row count and the saved type both
	 * change.
	 */
	private void refreshAddTimerList(boolean isSimple){
		isSimepleTimer = isSimple;
		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		initListItemData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resolves `commTimer` from the handle, returning false when the slave or device cannot be
	 * found or when no timer results.
	 */
	private boolean initTimerData() {
		Slave slave = null;
		DevInfo devInfo = null;
		if (MyUtils.isObjHandle(handle)) {

			Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
			if (obj != null && obj instanceof Slave) {
				slave = (Slave) obj;
			}
		} else {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		}
		// A device is usable only when it has com_udp_info; a slave needs nothing more.
		if (slave != null || (devInfo != null && devInfo.com_udp_info != null)) {
			if(timerId != 0)
			{
				commTimer = findCommTimer(handle, timerId);
				// The array search runs only for devices; for a slave the timer must come from
				// findCommTimer.
				if (commTimer == null && devInfo != null
						&& devInfo.com_udp_info.comm_timer != null) {
					CommTimer[] timerArray = devInfo.com_udp_info.comm_timer.timer;
					if (timerArray != null) {
						for (CommTimer timer : timerArray) {
							if (timerId == timer.id) {
								commTimer = new CommTimer(timer);
								// Existing extra info is handed to the subclass; a timer without
								// it gets extra info built from the device.
								if(commTimer.extInfo != null){
									setTimerExtra(commTimer.extInfo);
								}else{
									commTimer.extInfo = buildTimerExtra(devInfo);
								}
								break;
							}
						}
					}
				}
			}
			else
			{
				if(devInfo != null){
					// New timers use the page style, cast to a byte, as their initial timer type.
					commTimer = buildNewTimer(devInfo, (byte)style);
				}else{
					commTimer = buildNewTimer(slave, (byte)style);
				}

			}
			return commTimer != null;
		}
		return false;
	}


	/**
	 * 初始化当前页面内定时列表中item的数据和样式
	 */
	private void initListItemData(){

		// Sizes the array and picks the type first: open style simple 2 rows (type 1), advanced 4
		// (type 5); close style 2 rows (type 2); other styles simple 3 (type 3), advanced 5 (type
		// 4).
		switch(this.style) {
		case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
		case PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER:
			if(isSimepleTimer) {
				this.data = new Bundle[2];
				this.timerType = 1;
			}else{
				this.timerType = 5;
				this.data = new Bundle[4];
			}
			break;
		case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
			this.data = new Bundle[2];
			this.timerType = 2;
			break;
		default:
			if(isSimepleTimer) {
				this.data = new Bundle[3];
				this.timerType = 3;
			}else{
				this.timerType = 4;
				this.data = new Bundle[5];
			}
			break;
		}

		// The titles written here double as click keys, since setOnItemClickListener maps each
		// title string to a dialog action.
		switch(this.style) {
		case PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER:
		case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
			if(isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(),true, false);
			}else{
				setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(),true, false);
				setItemData(1, getString(R.string.appli_aircleaner_temper_desp), this.getCurTempStr(),true, false);
				setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(),true, false);
			}

			break;
		case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
			setItemData(0, getString(R.string.v3_electric_end_time), getOffTime(),true, false);
			break;
		default:
			if(isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(),true, false);
				setItemData(1, getString(R.string.v3_electric_end_time), getOffTime(),true, false);
			}else{
				setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(),true, false);
				setItemData(1, getString(R.string.appli_aircleaner_temper_desp), this.getCurTempStr(),true, false);
				setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(),true, false);
				setItemData(3, getString(R.string.v3_electric_end_time), getOffTime(),true, false);
			}
			break;
		}

		// The last row is always the repeat row with the week picker, and it has no dialog action.
		setItemData(data.length-1, getString(R.string.timer_desp_repeat), "",false, true);

	}

	protected String getCurTempStr() {
		// Converts the stored value with MyUtils.getDisplayTemp and appends the unit string.
		return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(this, getCurTempVal())))
		.append(MyUtils.getTempUintString(this)).toString();
	}

	/**
	 * 初始化当前时间值
	 */
	private void initTimeData() {
		this.timerType = commTimer.type;
		this.onHour = commTimer.hour;
		this.onMinutes = commTimer.min;
		// Adds the duration to the start and wraps past midnight. For example, 22:30 with duration
		// 180 gives (30+180)/60 = 3, so the hour is (22+3)%24 = 1, and (30+180)%60 = 30, giving
		// 01:30.
		this.offHour = (commTimer.hour + (commTimer.min + commTimer.duration) / 60) % 24;
		this.offMinutes = (commTimer.min + commTimer.duration) % 60;
	}

	/**
	 * 获取开始时间的字符串形式
	 */
	protected String getOnTime() {
		// Both parts are zero-padded by the "00" format, so 7 and 5 give "07:05".
		return new StringBuffer(decimalFormat.format(onHour)).append(":").append(decimalFormat.format(onMinutes)).toString();
	}

	/**
	 * 获取结束时间的字符串形式<br/>
	 * 注：app中的结束时间等同于设备中的时长，例如如果app设定开始时间为00:00,结束时间为03:00，<br/>
	 * 则向设备设定的时长为180<br/>
	 */
	protected String getOffTime() {
		return new StringBuffer(decimalFormat.format(offHour)).append(":").append(decimalFormat.format(offMinutes)).toString();
	}

	/**
	 * 用戶選中某個當前定時的屬性
	 */
	private void showWheelDialog(int action,final TextView view) {

		// Action 0 (any unmatched title) falls through every branch and opens nothing.
		if(action == ACTION_SET_MODE)
		{
			 showModeDialog(view);
		}
		else if(action == ACTION_SET_TEMP)
		{
			showTempDialog(view);
		}
		else if(action == ACTION_SET_TIME_ON)
		{
			showTimeDialog(view, true);
		}
		else if(action == ACTION_SET_TIME_OFF)
		{
			showTimeDialog(view, false);
		}
	}

	private void showModeDialog(final TextView textView) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);

		// The wheel starts on the current mode; on confirm the chosen index is mapped back through
		// modeBytes to the byte passed to setTimerMode.
		StringWheelAdapter adapter = new StringWheelAdapter(modeList, 0);
		wheelDialogAttach.wheel1.setAdapter(adapter);
		wheelDialogAttach.wheel1.setCurrentItem(getCurrentModeIdxByTimerMode());

		ViewGroup.LayoutParams layoutParams = wheelDialogAttach.wheel1.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wheelDialogAttach.wheel1.setLayoutParams(layoutParams);

		showDialog(wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setTimerMode((Byte)modeBytes.get(wheelDialogAttach.wheel1.getCurrentItems()));
				textView.setText(getCurrtentModeName());
			}
		}, getString(R.string.v3_layout_mode));
	}

	protected String getCurrtentModeName()
	{
		return modeList.get(getCurrentModeIdxByTimerMode());
	}

	private void showTempDialog(final TextView view) {

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, getMinTempVal(), getMaxTempVal(),
				31));
		// Wheel index 0 is the minimum temperature, so the index is the offset from it; with a
		// minimum of 16 and a current value of 24 the wheel starts at 8, and confirm adds the
		// minimum back.
		wheelDialogAttach.wheel1.setCurrentItem(getCurTempVal() - getMinTempVal());
		showDialog(wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurTempVal(wheelDialogAttach.wheel1.getCurrentItems() + getMinTempVal());
				view.setText(getCurTempStr());
			}
		}, getString(R.string.appli_aircleaner_temper_desp));
	}

	private void showTimeDialog(final TextView view,final boolean onTimer) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// Wheel indices equal the hour and minute values because the adapters list "00" upward in
		// order.
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());

		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());

		if(onTimer) {
			wheelDialogAttach.wheel1.setCurrentItem(onHour);
			wheelDialogAttach.wheel2.setCurrentItem(onMinutes);
		}else {
			wheelDialogAttach.wheel1.setCurrentItem(offHour);
			wheelDialogAttach.wheel2.setCurrentItem(offMinutes);
		}
		View.OnClickListener onclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The confirmed values go only into the on or off fields; commTimer is updated
				// later, in trimTimeData.
				if(onTimer) {
					onHour = wheelDialogAttach.wheel1.getCurrentItems();
					onMinutes = wheelDialogAttach.wheel2.getCurrentItems();
					view.setText(getOnTime());
				} else {
					offHour = wheelDialogAttach.wheel1.getCurrentItems();
					offMinutes = wheelDialogAttach.wheel2.getCurrentItems();
					view.setText(getOffTime());
				}
			}
		};

		int stringId = R.string.v3_electric_end_time;
		if(onTimer) {
			stringId = R.string.v3_electric_begin_time;
		}
		showDialog(wheelDialogAttach, onclickListener, getString(stringId));
	}




	private class TimeEditItemAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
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
			// Inflates a new holder for every call and tags the view with it.
			TimeItemHodler hodler = new TimeItemHodler(parent);
			View retView = hodler.itemRoot;
			retView.setTag(hodler);
			Bundle item = data[position];
			hodler.title.setText(item.getString("title"));
			hodler.desc.setText(item.getString("desc"));
			// Rows with an action tint their right-hand icon with main_color; others clear the
			// icon.
			if(item.getBoolean("show_right_ic")) {
				hodler.itemIc.setColorFilter(main_color);
			}else {
				hodler.itemIc.setImageDrawable(null);
			}

			if(item.getBoolean("show_ext")) {
				// Week changes write straight into commTimer.week, which setItemData reads back as
				// ext_data whenever the rows are rebuilt.
				WeekSelectView view = new WeekSelectView(parent.getContext());
				view.setWeek(item.getInt("ext_data"));
				view.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
					@Override
					public void weekChangeLister(WeekSelectView v, int week) {
						commTimer.week = (byte)week;
					}
				});
				hodler.addExtraContent(view);
			}else {
				hodler.resetItemExt();
			}
			setOnItemClickListener(hodler, item.getString("title"));
			return retView;
		}

		/**
		 * Compares the row title against each localized string to choose the dialog; titles that
		 * match none keep action 0.
		 */
		private void setOnItemClickListener(final TimeItemHodler holder, String data) {
			int action = 0;
			if(getString(R.string.v3_layout_mode).equals(data)) {
				action = ACTION_SET_MODE;
			}else if(getString(R.string.appli_aircleaner_temper_desp).equals(data)) {
				action = ACTION_SET_TEMP;
			}else if(getString(R.string.v3_electric_begin_time).equals(data)) {
				action = ACTION_SET_TIME_ON;
			}else if(getString(R.string.v3_electric_end_time).equals(data)) {
				action = ACTION_SET_TIME_OFF;
			}
			final int finalAction = action;
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWheelDialog(finalAction, holder.desc);
				}
			});
		}

	}

	

	/**
	 * 设定列表item的数据
	 */
	private void setItemData(int row,String title,String desc, boolean showRightIc, boolean showExt){

		// Replaces the Bundle at `row`; callers must stay within the length set by
		// initListItemData's first switch.
		data[row] = new Bundle();
		data[row].putString("title", title);
		data[row].putString("desc", desc);
		data[row].putBoolean("show_right_ic", showRightIc);
		data[row].putBoolean("show_ext", showExt);
		if(showExt){
			data[row].putInt("ext_data", commTimer.week);
		}
	}

	/**
	 * 设置定时器数据
	 */
	private void setTimerData(@NonNull CommTimer timer){
		// Replaces the entry with the same id in the device's cached timer array; nothing changes
		// when the device, its timer array or a matching id is missing.
		if(timer != null){
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo !=null && devInfo.com_udp_info != null
					&& devInfo.com_udp_info.comm_timer != null ){
				CommTimer[] commTimers = devInfo.com_udp_info.comm_timer.timer;
				if(commTimers != null && commTimers.length > 0){
					for(int i=0; i < commTimers.length; i++){
						if(commTimers[i].id == timer.id){
							commTimers[i] = timer;
						}
					}
				}
			}
		}
	}

	protected void getExtraData()
	{
		// Without extras every field stays 0: no handle, timerId 0 (add mode) and style 0 (NA).
		Bundle extras = getIntent().getExtras();

		if(extras != null)
		{
			handle = extras.getInt("handle");
			timerId = extras.getInt("id");
			style = extras.getInt("style");
			timerType = (byte)style;
		}
	}

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, View.OnClickListener onClickListener, String dialogTitile){
		UIHelper.showDefualtDialog(BaseCommTimerEditActivity.this, wheelDialogAttach, onClickListener, dialogTitile);
	}

	/**
	 * Builds "00" to "23" for hours and "00" to "59" for minutes.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> items = new ArrayList<>();
		for(int i=0; i < 24; i++) {
			items.add(String.format("%02d", i));
		}

		return new StringWheelAdapter(items, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> items = new ArrayList<>();
		for(int i=0; i < 60; i += 1) {
			items.add(String.format("%02d", i));
		}

		return new StringWheelAdapter(items, 0);
	}

	/**
	 * 保存数据之前，对数据进行修整，保证得到的是开始时间与时长
	 */
	private void trimTimeData()
	{
		// Converts start and end to minutes since midnight and stores the gap as the duration. For
		// example, 22:00 to 01:30 gives start 1320 and end 90, so the duration is -1230 + 1440 =
		// 210. Equal times give 0.
		int start = onHour * 60 + onMinutes;
		int end = offHour * 60 + offMinutes;
		commTimer.enable = true;
		commTimer.type = this.timerType;
		commTimer.hour = (byte)onHour;
		commTimer.min = (byte)onMinutes;
		commTimer.duration = (short)(end - start);

		if(commTimer.duration < 0)
		{
			commTimer.duration += 24 * 60;
		}

		// Types 1 and 2 drop the duration and reset mode and temperature; type 3 keeps the
		// duration but resets both; type 5 drops only the duration; type 4 keeps everything.
		switch(this.timerType) {
		case 1:
		case 2:
			commTimer.duration = 0;
			setTimerMode((byte)0);
			setCurTempVal(0);
			break;
		case 3:
			setTimerMode((byte)0);
			setCurTempVal(0);
			break;
		case 5:
			commTimer.duration = 0;
			break;
		default:
			break;
		}

		// 续停定时以结束时间作为定时时间
		if(this.timerType == 2) {
			// For type 2 the end time is what the device triggers on, so it replaces the start.
			commTimer.hour = (byte)offHour;
			commTimer.min = (byte)offMinutes;
		}
	}

	/**
	 * Holds the views of one inflated row: clickable bar, title, description, right icon and a
	 * frame for extra content.
	 */
	private class TimeItemHodler {
		private View itemRoot;
		private View bar;
		private TextView title;
		private TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;
		private int extItemDefHeight;

		public TimeItemHodler(ViewGroup parent) {
			this.itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
			this.bar = itemRoot.findViewById(R.id.item_content);
			this.title = (TextView)itemRoot.findViewById(R.id.item_title);
			this.desc = (TextView)itemRoot.findViewById(R.id.item_desc);
			this.itemIc = (ImageView)itemRoot.findViewById(R.id.item_right_ic);
			this.itemExt = (FrameLayout)itemRoot.findViewById(R.id.item_ext_content);

			// 默认高度
			this.extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);

			// 设置选择器
			this.bar.setBackgroundDrawable(buildBgSeletorDrawable());
			this.itemExt.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void addExtraContent(View view) {
			// When the frame has a positive height, it moves down by that height as a top margin
			// and takes the bar's height; the view is added only if the frame is still empty.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.itemExt.getLayoutParams();
			if(lp.height > 0) {
				lp.topMargin = lp.height;
				lp.height = this.bar.getLayoutParams().height;
				this.itemExt.setLayoutParams(lp);
			}

			if(this.itemExt.getChildCount() == 0) {
				this.itemExt.addView(view, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		public void resetItemExt() {
			// Clears any week picker and shrinks the frame back to the default spacer height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, this.extItemDefHeight);
			this.itemExt.removeAllViews();
			this.itemExt.setLayoutParams(lp);
		}
	}

	private Drawable buildBgSeletorDrawable() {
		// StateListDrawable uses the first matching state, so the pressed state is added before
		// the empty set, which matches every state.
		StateListDrawable stateListDrawable = new StateListDrawable();
		LineDrawable selectDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.light_gray));
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectDrawable);

		LineDrawable normalDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.white));
		stateListDrawable.addState(new int[]{}, normalDrawable);
		return stateListDrawable;
	}

	/**
	 * Fills the background colour, then draws 2px lines in the line colour along the top and
	 * bottom edges of the canvas.
	 */
	private class LineDrawable extends Drawable {
		private int lineColor;
		private int bgColor;
		private Paint mPaint;

		public LineDrawable(int lineColor, int bgColor) {
			this.lineColor = lineColor;
			this.bgColor = bgColor;
			this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(this.lineColor);
		}

		@Override
		public void draw(Canvas canvas) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.drawColor(bgColor);

			canvas.drawLine(0,0, width, 0, mPaint);
			canvas.drawLine(0, height, width, height, mPaint);
		}

		@Override
		public void setAlpha(int alpha) { }

		@Override
		public void setColorFilter(ColorFilter cf) { }

		@Override
		public int getOpacity() {
			return 0;
		}
	}
}
