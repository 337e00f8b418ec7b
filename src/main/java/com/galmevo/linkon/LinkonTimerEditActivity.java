/*
 * Creates or edits one thermostat timer for the device whose handle arrives in the intent, then
 * saves it with the timer's modify call. onCreate reads the extras, loads the device, and either
 * finds the timer by id or builds a new one from the current time and thermostat state; it then
 * binds two list adapters. refreshUi rebuilds both row lists from lkTimer and tmpWeek; the wheel
 * dialogs and the switch check box write into lkTimer and then call it. Weekday edits stay in
 * tmpWeek until Save copies them into lkTimer.week. After a successful modify call, a delayed
 * runnable closes the screen with a result unless a time-conflict callback has cleared saveOk
 * first.
 */
package com.galmevo.linkon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;
import com.galmevo.common.CommTimerWeekSetAttacher.WeekItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import com.ixnezo.clib.CLib;

public class LinkonTimerEditActivity extends BaseActivity {
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 239;
	private ListView listTime, listDetail;
	private LinkonThermostatInfo thermostInfo;
	private CommTimerInfo timerInfo;
	private DevInfo devInfo;
	private LkThermostatTimer lkTimer;
	private ArrayList<CommTimer> commTimers;
	/**
	 * Rows for the upper (time) and lower (detail) lists; getListItems clears and refills these
	 * same instances on every refresh.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<LinkonTimerEditActivity.TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<LinkonTimerEditActivity.TimerEditItem>();

	private Intent mIntent;

	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	/**
	 * handle picks the device; timerId of -1 means a new timer; style is the timer kind, where 4
	 * gives begin/end rows and 5 gives a single time plus an on/off switch.
	 */
	private int handle;
	private int timerId;
	/**
	 * Working weekday bitmask, with bit i matching WeekBtTags ordinal i (bit 0 is Sunday), kept
	 * apart from lkTimer.week until Save.
	 */
	private int tmpWeek = 0;
	private int style;
	
	private boolean styleWhite = true;
	/**
	 * Cleared by the time-conflict callback; runnableRef checks it and then sets it back to true.
	 */
	private boolean saveOk = true;
	/**
	 * Select which time a wheel dialog edits: the single on/off time, the period start or the
	 * period end.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentData must run first because refreshData needs handle, timerId and style; initUi
		// then attaches adapters whose rows onStart fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		getIntentData();
		refreshData();
		initUi();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	/**
	 * Used only to delay finishing after a successful save.
	 */
	private Handler handler = new Handler();

	/**
	 * Ordinals line up with the ids array in showWeekDialog: the first seven double as bit
	 * positions in tmpWeek, and the last three are control buttons.
	 */
	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the rows each time the screen becomes visible, so the lists reflect the current
		// lkTimer.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Posted 300 ms after a successful modify call; a conflict reported within that window leaves
	 * the screen open, and saveOk is re-armed either way so the next Save can close it.
	 */
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			if (saveOk) {
				// Returns the intent that launched this screen as the result data, with code 9527.
				setResult(9527, mIntent);
				finish();
			}
			saveOk = true;
		}
	};

	/**
	 * One list row; a null time, week or light hides that view, and power equal to 5 checks the
	 * switch box.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
		int color;
		boolean colorVisible;
		boolean checkBox;
		int power;
		String light;
	}

	/**
	 * Both lists use this adapter class; setListData swaps in the row list that getView reads.
	 */
	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 颜色条目在非5类型定时器下隐藏
		 */
		private void judgeViewVisible(View convertView,TimerEditItem item){
			System.out.println("xxxaaa judgeViewVisible : get item title" + item.title);
			// Rows are matched by their localized title text, so with any timer type other than 5
			// only the row whose title equals the choose-color string is hidden.
			if(5 == lkTimer.type){
				convertView.setVisibility(View.VISIBLE);
			}else if(getString(R.string.timer_edit_choose_color).equals(item.title)){
				convertView.setVisibility(View.GONE);
			}else{
				convertView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so the
			// listeners and the week attacher always bind to a new view.
			convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			final TimerEditItem item = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView editColor = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			final ImageView rightArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
			TextView light = (TextView) convertView.findViewById(R.id.timer_edit_light);

			if (styleWhite) {
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);

				title.setTextColor(0xDA000000);
				time.setTextColor(0x9A000000);

				week.setTextColor(0x9A000000);
				rightArrow.setColorFilter(0x9A000000);

			}

			if (styleWhite) // 设置选择框的样式
				checkBox.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			if (item.light != null) {
				light.setText(item.light);
				light.setVisibility(View.VISIBLE);
			} else {
				light.setVisibility(View.GONE);
			}
			title.setText(item.title);
			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}

			// 判断是否为周页面
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					TextView weekTitle = (TextView) convertView.findViewById(R.id.timer_week_title);
					weekTitle.setTextColor(getResources().getColor(R.color.black));
				}

				// Swaps the normal row layout for the week layout; making the ViewStub visible
				// inflates it, which must happen before lil_week_kit_layout can be found.
				convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup) convertView.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub) convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);

				ViewGroup layout = (ViewGroup) convertView.findViewById(R.id.lil_week_kit_layout);

				// The attacher starts from tmpWeek and its clicks only update tmpWeek without a
				// refresh, so the repeat text stays the same until the next refreshUi; Save still
				// picks the change up.
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(layout);
				attacher.setWeek(tmpWeek);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);


				attacher.setWeekItemClickListener(new WeekItemClickListener() {

					@Override
					public void itemClick(int selWeek) {
						tmpWeek = selWeek;
					}
				});

				attacher.buildAttacer();
			}

			if (item.week != null) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else {
				week.setVisibility(View.GONE);
			}
			if (item.colorVisible) {
				editColor.setVisibility(View.VISIBLE);
				editColor.setColorFilter(item.color);
			} else {
				editColor.setVisibility(View.GONE);
			}
			if (item.checkBox) {
				checkBox.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
				// power holds lkTimer.type (copied in getDetailListItem), so the box is checked
				// only while the type is 5.
				checkBox.setChecked((item.power == 5) ? true : false);
			} else {
				checkBox.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			}
			
			// Row clicks are routed by title text to the matching dialog; the repeat row does
			// nothing here because its day buttons handle their own clicks.
			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String title = getItem(position).title;
					if (title.equals(getString(R.string.v3_electric_begin_time)))
						showTimeSelecDialog(TYPE_PERIOD_START);
					else if (title.equals(getString(R.string.v3_electric_end_time)))
						showTimeSelecDialog(TYPE_PERIOD_END);
					else if(title.equals(getString(R.string.record_set_time)))
						showTimeSelecDialog(TYPE_ONOFF);
					else if (title.equals(getString(R.string.time_repeat))) {
						// the repeat row is edited through the week attacher
					} else if(title.equals(getString(R.string.timer_edit_choose_temp)) || title.equals(getString(R.string.timer_edit_choose_wind)) 
							  || title.equals(getString(R.string.timer_edit_choose_mode)) || title.equals(getString(R.string.timer_edit_choose_scene)))
						showLinkonSelecDialog(title);
				}
			});

			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the type between 5 and 2; after the rebuild, a style-5 timer with
					// type 2 loses its temperature, wind, mode and scene rows because
					// addLinkonTimerData returns early.
					lkTimer.type =  5 == lkTimer.type ? (byte) 2 : (byte) 5;
					refreshUi();
				}
			});
			judgeViewVisible(convertView, item);
			return convertView;
		}

		public void setListData(ArrayList<TimerEditItem> listItems) {
			listData = listItems;
		}
	}

	@Override
	protected void CallbackHandler(int msg, int arg1, int arg2) {
		super.CallbackHandler(msg, arg1, arg2);
		// A device info change re-runs the status check, an add failure shows a toast, and a time
		// conflict clears saveOk so the pending runnableRef does not close the screen.
		switch (msg) {
			case CLib.UE_INFO_MODIFY:
				checkStatus(msg, handle, devInfo);
				break;
				
			case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
				AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
				break;
				
			case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
				saveOk = false;
				AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
				break;
			default:
				break;
		}
	}

	/**
	 * White-theme styling for the week grid: the OK and cancel containers get main_color text and
	 * dialog selectors, and every other id is treated as a Button and given a gray background.
	 */
	private void checkStyle(View v, int[] ids) {
		if (styleWhite) {
			v.setBackgroundColor(Color.WHITE);

			for (int i = 0; i < ids.length; i++) {

				if (R.id.ok_container == ids[i]) {
					View okContainer = v.findViewById(ids[i]);

					TextView okText = (TextView) okContainer.findViewById(R.id.bt_ok);
					okText.setTextColor(main_color);
					okContainer.setBackgroundResource(R.drawable.selector_dialog_ok);
				} else if (R.id.cancel_container == ids[i]) {
					View canContainer = v.findViewById(ids[i]);
					TextView cancelText = (TextView) canContainer.findViewById(R.id.bt_cancel);
					cancelText.setTextColor(main_color);
					canContainer.setBackgroundResource(R.drawable.selector_dialog_centor);

				} else {
					Button item = (Button) v.findViewById(ids[i]);
					item.setTextColor(Color.BLACK);
					item.setBackgroundResource(R.drawable.week_bt_bg_gray);
				}
			}

		}
	}

	/**
	 * Builds the week grid dialog, tags button i with WeekBtTags i and preselects the seven day
	 * buttons from tmpWeek; for example, tmpWeek 0b0000011 selects Sunday and Monday.
	 */
	private void showWeekDialog() {
		CustomSlidDialog wheelDialog;
		if (styleWhite) {
			wheelDialog = CustomSlidDialog.weekDefaultSelectDialog(LinkonTimerEditActivity.this);
		} else {
			wheelDialog = CustomSlidDialog.weekSelectDialog(LinkonTimerEditActivity.this);
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.timer_week_grid_selector, null);

		wheelDialog.setContentViewOnly(v);

		final int[] ids = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };

		checkStyle(v, ids);

		final ArrayList<View> weekDialogViews = new ArrayList<View>();
		for (int i = 0; i < ids.length; i++) {
			final View bt = v.findViewById(ids[i]);
			weekDialogViews.add(bt);
			// Effectively final copy so each click listener can dismiss the dialog.
			final CustomSlidDialog weekDialog = wheelDialog;
			bt.setTag(WeekBtTags.values()[i]);
			// Only the seven day buttons take a selection state from tmpWeek; all-day, OK and
			// cancel are skipped.
			if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
				if ((tmpWeek & (1 << i)) > 0)
					bt.setSelected(true);
				else
					bt.setSelected(false);
			}
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WeekBtTags flag = (WeekBtTags) v.getTag();
					switch (flag) {
					case WEEK_BT_ALL_DAY:
						for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
							// Selection is set from the old tmpWeek: if not all seven bits were
							// set, every day is selected and tmpWeek becomes 127; otherwise every
							// day is cleared and tmpWeek becomes 0.
							weekDialogViews.get(i).setSelected(((tmpWeek != 0b1111111)));
						}
						tmpWeek = (tmpWeek != 0b1111111) ? (byte) 0b1111111 : (byte) 0;
						break;
					case WEEK_BT_OK:

						// OK and cancel behave the same: they dismiss and refresh, and tmpWeek
						// keeps whatever the buttons set.
						weekDialog.dismiss();
						refreshUi();
						break;
					case WEEK_BT_CANCEL:

						weekDialog.dismiss();
						refreshUi();
						break;
					default:
						// Flips one day; clearing subtracts that bit from 127, e.g. Wednesday
						// (ordinal 3) uses mask 127 - 8 = 119, which removes only bit 3 while
						// tmpWeek stays within seven bits.
						v.setSelected(!v.isSelected() ? true : false);
						if (v.isSelected())
							tmpWeek |= (1 << flag.ordinal());
						else
							tmpWeek &= 0b1111111 - (1 << flag.ordinal());

						break;
					}
				}
			});
		}

		wheelDialog.show();
	}

	/**
	 * The white theme uses the default dialog helper, otherwise the dark wheel dialog.
	 */
	private void showWheelDialog(WheelViewDialogAttach init, View.OnClickListener listener, String title) {
		if (styleWhite)
			UIHelper.showDefualtDialog(this, init, listener, title);
		else
			UIHelper.showWheelDialog(this, init, listener, title);
	}

	// 用于显示选择空调温度风量等对话状
	private void showLinkonSelecDialog(final String title) {
		// One wheel shows the options for the tapped row, starts at the timer's current value, and
		// writes the chosen index back on confirm.
		final WheelViewDialogAttach init = new WheelViewDialogAttach(LinkonTimerEditActivity.this, null);
		init.initWheelVisibleItems(5);
		init.wheel1.setVisibility(View.VISIBLE);
		init.wheel1.setCyclic(false);
		init.wheel1.setAdapter(getLinkonDataAdapter(title));
		if(title.equals(getString(R.string.timer_edit_choose_temp))){
			init.wheel1.setLabel(MyUtils.getTempUintString(this));
			// tmp is in tenths of a degree, and the wheel steps by 0.5 from 5.0: tmp 250 gives
			// (25.0 - 5) / 0.5 = index 40.
			init.wheel1.setCurrentItem((int) ((((lkTimer.tmp / 10.0f) - 5) / 0.5f)));
		}else if(title.equals(getString(R.string.timer_edit_choose_wind)))
			init.wheel1.setCurrentItem(lkTimer.wind_speed);
		else if(title.equals(getString(R.string.timer_edit_choose_mode)))
			init.wheel1.setCurrentItem(lkTimer.run_mode);
		else if(title.equals(getString(R.string.timer_edit_choose_scene)))
			init.wheel1.setCurrentItem(lkTimer.scene_mode);
		showWheelDialog(init, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(title.equals(getString(R.string.timer_edit_choose_temp))){
					// Inverse of the mapping above: index 40 gives (40 × 0.5 + 5) × 10 = 250.
					int value = (int) ((init.wheel1.getCurrentItems() * 0.5 + 5) * 10);
					lkTimer.tmp = (short) value;
					Log.d("DEBUG", "onClick lkTimer.tmp = " + lkTimer.tmp);
				}
				else if(title.equals(getString(R.string.timer_edit_choose_wind)))
					lkTimer.wind_speed = (byte) init.wheel1.getCurrentItems();
				else if(title.equals(getString(R.string.timer_edit_choose_mode)))
					lkTimer.run_mode = (byte) init.wheel1.getCurrentItems();
				else if(title.equals(getString(R.string.timer_edit_choose_scene)))
					lkTimer.scene_mode = (byte) init.wheel1.getCurrentItems();
				refreshUi();
			}
		}, title);
	}

	/**
	 * Two wheels, hours and minutes; the type decides which lkTimer fields fill them and receive
	 * the choice.
	 */
	private void showTimeSelecDialog(final int timeType) {
		final WheelViewDialogAttach init = new WheelViewDialogAttach(LinkonTimerEditActivity.this, null);
		init.initWheelVisibleItems(5);
		init.wheel1.setVisibility(View.VISIBLE);
		init.wheel1.setCyclic(false);
		init.wheel1.setAdapter(getHourAdapter());
		init.wheel1.setLabel(getString(R.string.timeformat_hour));

		if (!styleWhite) { // 黑色主题定制
			init.wheel1.setValueColor(getResources().getColor(R.color.white));
			init.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			init.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			init.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			init.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		}
		init.wheel2.setVisibility(View.VISIBLE);
		init.wheel2.setCyclic(false);
		init.wheel2.setAdapter(getMinAdapter());
		init.wheel2.setLabel(getString(R.string.timeformat_min));

		if (!styleWhite) {
			init.wheel2.setValueColor(getResources().getColor(R.color.white));
			init.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			init.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			init.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			init.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
			init.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		}

		String title = "";
		switch (timeType) {
			case TYPE_ONOFF:
				// Type 1 gets the on-time title; any other type gets the off-time title.
				title = (1 == lkTimer.type) ? getString(R.string.airplug_on_time) : getString(R.string.airplug_off_time);
				init.wheel1.setCurrentItem(lkTimer.hour);
				init.wheel2.setCurrentItem(lkTimer.min);
				break;
			case TYPE_PERIOD_START:
				title = getString(R.string.v3_electric_begin_time);
				init.wheel1.setCurrentItem(lkTimer.hour);
				init.wheel2.setCurrentItem(lkTimer.min);
				break;
			case TYPE_PERIOD_END:
				title = getString(R.string.v3_electric_end_time);
				// The end wheels start from the timer's off time, which it derives, since only
				// start and duration are stored.
				init.wheel1.setCurrentItem(lkTimer.getOffHour());
				init.wheel2.setCurrentItem(lkTimer.getOffMin());
				break;
		}

		showWheelDialog(init, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (timeType) {
					case TYPE_ONOFF:
					case TYPE_PERIOD_START:
						// Changing the start keeps duration, so the end time moves along with it.
						lkTimer.hour = (byte) init.wheel1.getCurrentItems();
						lkTimer.min = (byte) init.wheel2.getCurrentItems();
						break;
					case TYPE_PERIOD_END:
						// The end time is stored as minutes after the start, wrapping past
						// midnight: start 22:30 (1350) and end 01:00 (60) give 60 - 1350 = -1290,
						// plus 1440 = 150. Equal times give 0.
						int endMin = init.wheel1.getCurrentItems() * 60 + init.wheel2.getCurrentItems();
						int beginMin = lkTimer.hour * 60 + lkTimer.min;
						lkTimer.duration = (short) (endMin - beginMin);
						if (lkTimer.duration < 0) {
							lkTimer.duration += 24 * 60;
						}
						break;
				}
				refreshUi();
			}
		}, title);

	}

	/**
	 * Entries 00 to 23 at indexes 0 to 23, so the wheel index equals the hour; the minute adapter
	 * below does the same for 0 to 59.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	private StringWheelAdapter getLinkonDataAdapter(String title) {
		ArrayList<String> data = new ArrayList<String>();
		if(title.equals(getString(R.string.timer_edit_choose_temp))){
			// 61 entries, from 50 to 350 tenths in steps of 5, i.e. 5.0 to 35.0 degrees, matching
			// the index mapping in showLinkonSelecDialog.
			for(int i = 5 * 10; i <= 35 * 10; i += 5)
				data.add("" + MyUtils.getDisplayTemp(this, i /10.0f));
		}else{
			// A title that matches none of the arrays leaves the single "null" entry.
			String[] scale = {"null"};
			 if(title.equals(getString(R.string.timer_edit_choose_wind)))
				 scale = getResources().getStringArray(R.array.linkon_wind);
			 else if(title.equals(getString(R.string.timer_edit_choose_mode)))
				 scale = getResources().getStringArray(R.array.linkon_mode);
			 else if(title.equals(getString(R.string.timer_edit_choose_scene)))
				 scale = getResources().getStringArray(R.array.linkon_scene);
			for(int i = 0; i < scale.length; i++)
				data.add(scale[i]);
		}
		return new StringWheelAdapter(data, 0);
	}

	private void getIntentData() {
		// Expects the intent to carry extras; a missing id defaults to -1 (new timer) and a
		// missing style to 0.
		Bundle bundle = getIntent().getExtras();
		this.handle = bundle.getInt("handle", 0);
		this.timerId = bundle.getInt("id", -1);
		this.style = bundle.getInt("style", 0);
		mIntent = getIntent();
	}

	private void refreshData() {
		refreshDev();

		// Picks up the thermostat state and timer list from the device's UDP info when present;
		// device_info is cast to LinkonThermostatInfo.
		if ((null != devInfo) && (null != devInfo.com_udp_info)) {
			if (null != devInfo.com_udp_info.device_info) {
				thermostInfo = (LinkonThermostatInfo) (devInfo.com_udp_info.device_info);
				Log.d("DEBUG", thermostInfo.toString());
			}
			if (null != devInfo.com_udp_info.comm_timer) {
				timerInfo = devInfo.com_udp_info.comm_timer;
			}
		}

		// isTimerNull also fills commTimers, and the else branch is reached only when it returned
		// false, so the loop always has a non-empty list.
		if (-1 == timerId || isTimerNull()) {
			lkTimer = new LkThermostatTimer();
			lkTimer.id = 0;
			lkTimer.enable = true;
			lkTimer.type = (byte) style;
			// 现在时间
			lkTimer.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			lkTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
			// A new period timer (style 4) starts 30 minutes long; other styles start with
			// duration 0.
			lkTimer.duration = 4 == style ? (short) 30 : 0;
			// Temperature, wind and modes start from the thermostat's current state when it is
			// known.
			if (null != thermostInfo) {
				lkTimer.wind_speed = thermostInfo.stat.wind_speed;
				lkTimer.tmp = (short) thermostInfo.getIntTemp();
				lkTimer.scene_mode = thermostInfo.stat.work_mode;
				lkTimer.run_mode = thermostInfo.stat.running_mode;
			}
		} else {
			for (CommTimer timer : commTimers) {
				if (timerId == timer.id) {
					// The matched timer object is edited in place and cast to LkThermostatTimer.
					lkTimer = (LkThermostatTimer) timer;
					break;
				}
			}
		}
		// Finishes when no timer with the requested id exists in the list.
		if (null == lkTimer) {
			finish();
			return;
		}
		tmpWeek = lkTimer.week; // 临时周变量设置为定时器真实周变量
	}

	private void refreshDev() {
		// Falls back to a virtual device built from the slave's info when the handle does not
		// match a device directly.
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null == devInfo) { // 找不到设备时用从设备构建虚拟设备
			Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (null != slave)
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
		}
	}

	/**
	 * Returns true when there is no timer info or its list is empty; as a side effect it stores
	 * the list in commTimers.
	 */
	private boolean isTimerNull() {
		if (null != timerInfo) {
			commTimers = timerInfo.getTimerList();
			if (null != commTimers && commTimers.size() != 0) {
				return false;
			}
		}
		return true;
	}

	private void refreshUi() {
		getListItems();
		// The separator above the detail list is hidden when there are no detail rows.
		if (detailItems.size() == 0)
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		System.out.println("xxxaaa detailAdpater.getCount()---->"+detailAdpater.getCount());
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void getListItems() {
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		// Re-points both adapters at the refilled lists before they are notified.
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	private void getTimeListItems() {
		// Style 4 gets begin, end and repeat rows; style 5 gets time and repeat rows; any other
		// style gets no time rows.
		if (lkTimer != null){
			if(4 == style){
				TimerEditItem timerItem;
				timerItem = new TimerEditItem();
				timerItem.title = getString(R.string.v3_electric_begin_time);
				timerItem.time = lkTimer.getTimerDesc(this);
				timerItem.week = null;
				timerItem.colorVisible = false;
				timerItem.checkBox = false;
				timeItems.add(timerItem);
				
				timerItem = new TimerEditItem();
				timerItem.title = getString(R.string.v3_electric_end_time);
				timerItem.time = lkTimer.getOffTimeDesc(this);
				// The week slot of the end row shows the next-day label when the period crosses
				// midnight.
				timerItem.week = lkTimer.isCrossDay() ? getString(R.string.intell_temp_nextday) : null;
				timerItem.colorVisible = false;
				timerItem.checkBox = false;
				timeItems.add(timerItem);
				
				timerItem = new TimerEditItem();
				timerItem.title = getString(R.string.time_repeat);
				// lkTimer.week is swapped for tmpWeek only while the description is built, so the
				// row shows the unsaved days but the timer changes only on Save.
				int srcWeek = lkTimer.week;
				lkTimer.week = (byte) tmpWeek;
				timerItem.time = lkTimer.getRepeatDescV2(this);
				lkTimer.week = (byte) srcWeek;
				timerItem.week = null;
				timerItem.colorVisible = false;
				timerItem.checkBox = false;
				timeItems.add(timerItem);
			}else if(5 == style){
				TimerEditItem timerItem;
				timerItem = new TimerEditItem();
				timerItem.title = getString(R.string.record_set_time); // 定时时间控制
				timerItem.time = lkTimer.getTimerDesc(this);
				timerItem.week = null;
				timerItem.colorVisible = false;
				timerItem.checkBox = false;
				timeItems.add(timerItem);
				
				 // 重复周控制
				 timerItem = new TimerEditItem();
				 timerItem.title = getString(R.string.time_repeat);
				 int srcWeek = lkTimer.week;
				 lkTimer.week = (byte) tmpWeek;
				 timerItem.time = lkTimer.getRepeatDescV2(this);
				 lkTimer.week = (byte) srcWeek;
				 timerItem.week = null;
				 timerItem.colorVisible = false;
				 timerItem.checkBox = false;
				 timeItems.add(timerItem);
			}
			
		}
	}

	private void getDetailListItem() {
		if (lkTimer != null){
			 // Style 5 gets a switch row whose checked state comes from lkTimer.type.
			 if(5 == style){
				 TimerEditItem detailItem = new TimerEditItem();
				 detailItem.title = getString(R.string.linkon_switch);
				 detailItem.time = null;
				 detailItem.week = null;
				 detailItem.colorVisible = false;
				 detailItem.checkBox = true;
				 detailItem.power = lkTimer.type;
				 detailItems.add(detailItem);
			 }
			 // Temperature, wind, mode and scene rows are added only for Linkon thermostat
			 // devices.
			 if(null != devInfo && devInfo.sub_type == Slave.IJ_THERMOTAT && devInfo.ext_type == Slave.ETYPE_IJ_IXNEZO_LINKON){
				 addLinkonTimerData();
			 }
		}
	}
	
	private void addLinkonTimerData(){
		System.out.println("xxxaaa current type--->"+lkTimer.type);
		// Type 2 under style 5 means the switch is off, so no setting rows are shown.
		if(5 == style &&  2 == lkTimer.type)
			return;
		TimerEditItem detailItem = new TimerEditItem();
		// The temperature row is left out when run_mode is 2.
		if(2 != lkTimer.run_mode){
			detailItem.title = getString(R.string.timer_edit_choose_temp);
			detailItem.time = lkTimer.getTemp(this);
			detailItem.week = null;
			detailItem.colorVisible = false;
			detailItem.checkBox = false;
			detailItems.add(detailItem);
		}
		
		 detailItem = new TimerEditItem();
		 detailItem.title = getString(R.string.timer_edit_choose_wind);
		 detailItem.time = lkTimer.getWindSpeed(this);
		 detailItem.week = null;
		 detailItem.colorVisible = false;
		 detailItem.checkBox = false;
		 detailItems.add(detailItem);
		 
		 detailItem = new TimerEditItem();
		 detailItem.title = getString(R.string.timer_edit_choose_mode);
		 detailItem.time = lkTimer.getRunningMode(this);
		 detailItem.week = null;
		 detailItem.colorVisible = false;
		 detailItem.checkBox = false;
		 detailItems.add(detailItem);
		 
		 detailItem = new TimerEditItem();
		 detailItem.title = getString(R.string.timer_edit_choose_scene);
		 detailItem.time = lkTimer.getWorkMode(this);
		 detailItem.week = null;
		 detailItem.colorVisible = false;
		 detailItem.checkBox = false;
		 detailItems.add(detailItem);
	}

	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();

		// Style 4 gets the period title; every other style gets the one-way title.
		if (4 == style)
			setTitle(R.string.timer_edit_period);
		else
			setTitle(R.string.timer_edit_one_way);
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) (findViewById(R.id.ll_timer_edit_page))).setBackgroundColor(Color.argb(0x0C, 0x00, 0x00, 0x00));
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
			findViewById(R.id.view_time_list_top).setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
			findViewById(R.id.view_detail_list_top).setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
		} else {
			setTitleBackgroudColor(this.getResources().getColor(R.color.dark));
		}
	}

	private void addTitleBtn() {
		// Commits tmpWeek, forces the timer enabled, and sends it with modify(handle, 1); a
		// non-zero return shows a failure toast.
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lkTimer.week = (byte) tmpWeek;
				lkTimer.enable = true;
				Log.d("DEBUG", lkTimer.toString());
				int ret = lkTimer.modify(handle, 1);
				if (0 != ret) {
					AlertToast.showAlert(LinkonTimerEditActivity.this, getString(R.string.common_fail));
				} else {
					// Removing the pending runnable first means repeated taps leave only one
					// delayed close scheduled.
					handler.removeCallbacks(runnableRef);
					handler.postDelayed(runnableRef, 300);
				}
			}
		});
	}
}
