/*
 * Edits one heating-valve timer of an RF slave device: either an existing timer found by id in the
 * slave's timer list, or a new one filled with the current time. The edited timer is sent with
 * modify when the save title button is pressed. onCreate builds the temperature table, reads
 * handle, id and style from the intent, loads the timer and attaches two list adapters. onStart
 * then rebuilds both row lists from the timer. Row clicks open wheel dialogs that write straight
 * into the shared commTimerExtHv and rebuild the rows. Style 3 gives a period timer with start and
 * end times and temperatures; style 1 gives one time with an on switch and a temperature; other
 * styles produce no rows.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class HeatingNewTimerEditActivity extends BaseActivity {
	/**
	 * Action codes tell showTempDialog which of the timer's three integer/tenths temperature pairs
	 * to read and write.
	 */
	private static final int ACTION_START_TEMP = 3;
	private static final int ACTION_END_TEMP = 4;
	private static final int ACTION_SET_TEMP = 5;
	/**
	 * Time types tell showTimeSelecDialog which time to edit: the plain time, the period start, or
	 * the period end, which is held as a duration.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;
	/**
	 * Default period length in minutes, given only to new style-3 timers.
	 */
	private static final int DEF_OFF_INTERVAL = 30;
	/**
	 * Slave handle from the intent; used to look up the slave, for status checks and as the target
	 * of modify.
	 */
	private int handle;
	/**
	 * Timer id from the intent; a value above zero edits an existing timer, while -1 (the default)
	 * or zero creates a new one.
	 */
	private int timerId;
	/**
	 * Timer style from the intent; only 3 and 1 produce rows, and on save it is copied into the
	 * timer's type.
	 */
	private int style;
	private DevInfo devInfo;
	private CommTimerExtHv commTimerExtHv;
	private ListView listTime;
	private ListView listDetail;
	/**
	 * Row lists that refreshUi rebuilds; each adapter keeps a reference to one of them.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	/**
	 * The slave's timers searched by findTimerById; null when no slave was found for the handle.
	 */
	private ArrayList<CommTimer> commTimers;
	/**
	 * Selectable temperatures; wheel index i stands for tempValues[i].
	 */
	private float tempValues[];
	private boolean styleWhite = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The table must exist before refreshData, because new period timers take their start and
		// end temperatures from its first entry.
		tempValues = initTempValue();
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

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt each time the page becomes visible, after onCreate has loaded the
		// timer.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.UE_INFO_MODIFY:
			checkStatus(what, handle, devInfo);
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
			break;
		default:
			break;
		}
	}

	// 初始化温度列表
	private float[] initTempValue() {
		// Length is (max - min) / step truncated, and entry i is min + (i + 1) * step rounded to
		// one decimal, so the minimum itself is not in the list. For example, if min were 5, max
		// 30 and step 0.5, there would be 50 entries, from 5.5 to 30.0.
		float[] tmpValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN) / HeatingValveStat.HEATING_TEMP_STUP)];
		for (int i = 0; i < tmpValues.length; i++) {
			tmpValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + (i + 1) * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
		}
		return tmpValues;
	}

	// 获取温度间隔id 整数
	private byte getHeatTempInt(int id) {
		// Casting the float to byte drops the fraction, so 22.5 gives 22; an index past the end,
		// or a missing table, falls back to 5.
		if (tempValues == null || id >= tempValues.length)
			return (byte) 5;
		return (byte) tempValues[id];
	}

	// 获取温度间隔id 小数
	private byte getHeatTempDec(int id) {
		if (tempValues == null || id >= tempValues.length)
			return 0;
		// Tenths digit: 22.5 * 10 = 225, and 225 % 10 = 5.
		return (byte) (tempValues[id] * 10 % 10);
	}

	// 获取温度id
	private int getHeatTempId(int tmpInt, int tmpDec) {
		// Inverse of the table: whole degrees plus tenths give the temperature, and subtracting
		// min + step and dividing by step gives its index. With the example table, 22.5 gives
		// (22.5 - 5.5) / 0.5 = 34, and tempValues[34] = 5 + 35 * 0.5 = 22.5; the cast truncates
		// toward zero.
		return (int) ((tmpInt + tmpDec / 10.0f - HeatingValveStat.HEATING_TEMP_MIN - HeatingValveStat.HEATING_TEMP_STUP) / HeatingValveStat.HEATING_TEMP_STUP);
	}

	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		handle = extras.getInt("handle", 0);
		// A missing id defaults to -1, which refreshData treats as a new timer; a missing style
		// gives 0, which builds no rows.
		timerId = extras.getInt("id", -1);
		style = extras.getInt("style", 0);
	}

	private CommTimer findTimerById(int id) {
		if (commTimers != null) {
			// Returns the first timer whose id matches, or null when none matches or there is no
			// list.
			for (CommTimer time : commTimers) {
				if (id == time.id)
					return time;
			}
			return null;
		} else
			return null;
	}

	// 更新数据
	private void refreshData() {
		refreshDev();
		// A positive id edits an existing timer taken from the slave's list. Otherwise a new timer
		// is built with the current time and the minimum temperature. If the id is not found,
		// commTimerExtHv stays null and the page is closed.
		if (timerId > 0) {
			// The found timer must be a CommTimerExtHv, or this cast throws.
			commTimerExtHv = (CommTimerExtHv) findTimerById(timerId);
			if (commTimerExtHv == null) {
				finish();
			}
		} else {
			commTimerExtHv = new CommTimerExtHv();
			Calendar cal = Calendar.getInstance();
			// A new timer starts at the current hour and minute and at the minimum temperature,
			// split into whole degrees and tenths.
			commTimerExtHv.hour = (byte) (cal.get(Calendar.HOUR_OF_DAY));
			commTimerExtHv.min = (byte) cal.get(Calendar.MINUTE);
			commTimerExtHv.tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
			commTimerExtHv.tmp_dec = (byte) (HeatingValveStat.HEATING_TEMP_MIN * 10 % 10);

			if (style == 3) {
				// Period timers also get the 30-minute default length and the first table entry,
				// min + step, as both start and end temperature.
				commTimerExtHv.duration = DEF_OFF_INTERVAL;
				commTimerExtHv.start_tmp_int = getHeatTempInt(0);
				commTimerExtHv.start_tmp_dec = getHeatTempDec(0);
				commTimerExtHv.end_tmp_int = getHeatTempInt(0);
				commTimerExtHv.end_tmp_dec = getHeatTempDec(0);
			}
		}
	}

	private void refreshDev() {

		// If no slave exists for the handle, devInfo and commTimers stay null, so an edit lookup
		// finds nothing and the page closes.
		Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);

		if (slave != null) {
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			commTimers = slave.comm_timer.timers;
		}
	}

	// 初始化界面
	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		if (style == 3) {
			setTitle(R.string.timer_style_period);
		} else {
			setTitle(R.string.timer_style_onoff);
		}

		// The adapters have no data yet; refreshUi in onStart fills them.
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void refreshUi() {
		getListItems();
		// Styles other than 1 and 3 give no detail rows, so the separator above the detail list is
		// hidden; nothing shows it again.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void getListItems() {
		// Both lists are cleared and rebuilt from the timer's current fields, and the adapters get
		// the same list objects each time.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	// 得到detail页面的listItems
	private void getDetailListItem() {
		// Null only when the id lookup failed and the page is closing; the detail list then stays
		// empty.
		if (commTimerExtHv == null)
			return;
		// Period timers show start and end temperature rows. Style 1 shows the on switch row, a
		// checkbox with no value text, and the temperature row; row titles are also the keys the
		// click handler uses to pick a dialog.
		if (style == 3) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.heating_start_temp);
			item.time = commTimerExtHv.getPeridStartTemp(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.heating_end_temp);
			item.time = commTimerExtHv.getPeridEndTemp(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);
		} else if (style == 1) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.linkon_switch);
			item.time = null;
			item.week = null;
			item.colorVisible = false;
			item.checkBox = true;
			detailItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.heating_temp);
			item.time = commTimerExtHv.getTempStr(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);
		}
	}

	// 得到time 页面的listItems
	private void getTimeListItems() {
		// Same null guard as the detail list, for a page that is closing.
		if (commTimerExtHv == null)
			return;
		if (style == 3) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time);
			item.time = commTimerExtHv.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_end_time);
			item.time = commTimerExtHv.getOffTimeDesc(this);
			// When isCrossDay reports true, the end row shows the next-day label in its week
			// field.
			if (commTimerExtHv.isCrossDay())
				item.week = getString(R.string.intell_temp_nextday);
			else
				item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			// This title is what getView checks to swap the row for the weekday picker.
			item.time = commTimerExtHv.getRepeatDescV2(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

		} else if (style == 1) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.record_set_time);
			item.time = commTimerExtHv.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = commTimerExtHv.getRepeatDescV2(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);
		}
	}

	// 设置定时，这个函数必须在调用之前修改commTimerExtHv
	private void setCommTimer() {
		// Type comes from the page style, and enable is forced true, so saving also switches a
		// disabled timer back on.
		commTimerExtHv.type = (byte) style;
		commTimerExtHv.enable = true;
	}

	@SuppressWarnings("deprecation")
	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);// 设置顶部线 颜色
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark)); // 就是白色改黑色
		}
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nonzero return from modify shows a failure toast and keeps the page open; zero
				// hands result code 1 to the caller and closes.
				setCommTimer();
				if (commTimerExtHv.modify(handle, 0) != 0) {
					AlertToast.showAlert(HeatingNewTimerEditActivity.this, getString(R.string.common_fail));
				} else {
					setResult(1);
					finish();
				}
			}
		});
	}

	/**
	 * 时间选择对话框---小时和分钟
	 * @param timeType type：0 开启时间；1 启动时间；2关闭时间
	 */
	private void showTimeSelecDialog(final int timeType) {
		// Two wheels list hours 0-23 and minutes 0-59, and each item index equals its value, so
		// the timer fields are set and read as indexes directly.
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
		if (!styleWhite) {
			wheelDialogAttach.wheel1.setValueColor(getResources().getColor(R.color.white));//滚动控件中 文字的值颜色      white
			wheelDialogAttach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));// label颜色     white
			wheelDialogAttach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));//两边文字颜色
			wheelDialogAttach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));//wheel背景颜色
			wheelDialogAttach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));//textList被选中的条目的背景颜色
		}
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		if (!styleWhite) {
			wheelDialogAttach.wheel2.setValueColor(getResources().getColor(R.color.white));
			wheelDialogAttach.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			wheelDialogAttach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			wheelDialogAttach.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			wheelDialogAttach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
			wheelDialogAttach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		}
		String title = "";
		switch (timeType) {
		case TYPE_ONOFF:// 开启时间
			// The plain time dialog is titled off time or on time, depending on isTimerOff.
			if (commTimerExtHv.isTimerOff()) {
				title = getString(R.string.airplug_off_time);
			} else {
				title = getString(R.string.airplug_on_time);
			}
			wheelDialogAttach.wheel1.setCurrentItem(commTimerExtHv.hour);
			wheelDialogAttach.wheel2.setCurrentItem(commTimerExtHv.min);
			break;
		case TYPE_PERIOD_START:// 启动时间
			title = getString(R.string.v3_electric_begin_time);
			wheelDialogAttach.wheel1.setCurrentItem(commTimerExtHv.hour);
			wheelDialogAttach.wheel2.setCurrentItem(commTimerExtHv.min);
			break;
		case TYPE_PERIOD_END:// 关闭时间
			title = getString(R.string.v3_electric_end_time);
			// The end wheels start from getOffHour and getOffMin, because the end is stored only
			// as a duration.
			wheelDialogAttach.wheel1.setCurrentItem(commTimerExtHv.getOffHour());
			wheelDialogAttach.wheel2.setCurrentItem(commTimerExtHv.getOffMin());
			break;
		default:
			break;
		}
		showWheelDialog(wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (timeType) {
				// Changing the start time sets only hour and min; the duration is kept.
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					commTimerExtHv.hour = (byte) wheelDialogAttach.wheel1.getCurrentItems();
					commTimerExtHv.min = (byte) wheelDialogAttach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_END:
					int hour = wheelDialogAttach.wheel1.getCurrentItems();
					int min = wheelDialogAttach.wheel2.getCurrentItems();
					// The end is stored as minutes after the start, wrapped over midnight: a start
					// of 22:30 (1350) and an end of 06:00 (360) give -990, and adding 1440 gives
					// 450. An end equal to the start gives 0.
					int offTime = hour * 60 + min;
					int startTime = commTimerExtHv.hour * 60 + commTimerExtHv.min;
					commTimerExtHv.duration = (short) (offTime - startTime);

					if (commTimerExtHv.duration < 0) {
						commTimerExtHv.duration += 24 * 60;
					}
					break;
				}
				// Rows are rebuilt so the new time, end time and next-day label are shown.
				refreshUi();
			}
		}, title);
	}

	// 通用的温度选择对话框
	private void showTempDialog(final int action, String title) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		// One wheel over tempValues; its starting item is the index that getHeatTempId computes
		// from the matching integer/tenths pair.
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getTempAdapter());
		wheelDialogAttach.wheel1.setLabel(MyUtils.getTempUintString(getBaseContext()));

		if (action == ACTION_SET_TEMP) {
			wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(commTimerExtHv.tmp_int, commTimerExtHv.tmp_dec));
		} else if (action == ACTION_START_TEMP) {
			wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(commTimerExtHv.start_tmp_int, commTimerExtHv.start_tmp_dec));
		} else if (action == ACTION_END_TEMP) {
			wheelDialogAttach.wheel1.setCurrentItem(getHeatTempId(commTimerExtHv.end_tmp_int, commTimerExtHv.end_tmp_dec));
		}
		showWheelDialog(wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen index is turned back into whole degrees and tenths for the pair that
				// action selects.
				if (action == ACTION_SET_TEMP) {
					commTimerExtHv.tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
					commTimerExtHv.tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
				} else if (action == ACTION_START_TEMP) {
					commTimerExtHv.start_tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
					commTimerExtHv.start_tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
				} else if (action == ACTION_END_TEMP) {
					commTimerExtHv.end_tmp_int = getHeatTempInt(wheelDialogAttach.wheel1.getCurrentItems());
					commTimerExtHv.end_tmp_dec = getHeatTempDec(wheelDialogAttach.wheel1.getCurrentItems());
				}
				refreshUi();
			}
		}, title);
	}

	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> mins = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			mins.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(mins, 0);
	}

	// 温度adapter
	private StringWheelAdapter getTempAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < tempValues.length; i++) {
			// Labels come from getDisplayTemp, but the stored value is still taken from tempValues
			// by index.
			list.add(MyUtils.getDisplayTemp(this, tempValues[i]) + "");
		}
		return new StringWheelAdapter(list, 0);
	}

	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, View.OnClickListener btnLeft, String title) {
		// styleWhite decides which UIHelper dialog shows the wheels; the listener passed in
		// applies the selection to the timer.
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, wheelDialogAttach, btnLeft, title);
		} else {
			UIHelper.showWheelDialog(this, wheelDialogAttach, btnLeft, title);
		}
	}

	/**
	 * 定时, 数据结构
	 */
	class TimerEditItem {
		String title; // 例如 , 开启 , 关闭 , 重复 等标题
		String time; // 时间相关的描述
		String week; // 次日
		boolean colorVisible;
		int power; // 功率
		int onoffRoad; // 开关路数
		int color;
		boolean checkBox;
	}

	/**
	 * Adapter over one row list; getCount is 0 until setListData is called.
	 */
	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		public void setListData(ArrayList<TimerEditItem> list) {
			listData = list;
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		};

		@Override
		public long getItemId(int position) {
			return position;
		};

		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and ignores convertView, so each row's listeners and
			// checkbox state are set from scratch.
			convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			TimerEditItem item = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox enable = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
			TextView light = (TextView) convertView.findViewById(R.id.timer_edit_light);
			if (styleWhite) { // 设置背景
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				arrow.setColorFilter(0x9a000000);
			}

			if (styleWhite) {
				enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default); //这一句将复选框样式改成白色
			}
			title.setText(item.title);
			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else
				time.setVisibility(View.GONE);
			// The repeat row hides the normal layout and shows the weekday picker. Making the
			// ViewStub visible inflates it, which creates lil_week_kit_layout, so the lookup must
			// come after it.
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					((TextView) convertView.findViewById(R.id.timer_week_title)).setTextColor(HeatingNewTimerEditActivity.this.getResources().getColor(R.color.black));
				}
				convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE); //正常样式隐藏
				((ViewGroup) convertView.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE); //周是可见的
				((ViewStub) convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE); //将布局填充并变为可见的
				ViewGroup weekLayout = (ViewGroup) convertView.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(weekLayout);
				attacher.setWeek(commTimerExtHv.week);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
					@Override
					public void itemClick(int week) {
						// The picked week value is written straight into the timer; the rows are
						// not rebuilt.
						commTimerExtHv.week = (byte) week;
					}
				});
				attacher.buildAttacer();
			}
			if (item.week != null) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else
				week.setVisibility(View.GONE);
			if (item.colorVisible) {
				color.setVisibility(View.VISIBLE);
				color.setColorFilter(item.color);
			} else
				color.setVisibility(View.GONE);
			if (item.checkBox) {
				enable.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.GONE);
				// The checked state is set before the listener is attached, so this initial
				// setChecked cannot overwrite the stored temperature.
				if (!commTimerExtHv.isTimerOff()) {
					enable.setChecked(true);
				} else {
					enable.setChecked(false);
				}
				enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// Switching on stores min + step, the first wheel entry; switching off
							// stores the minimum, which the wheel list does not contain.
							commTimerExtHv.tmp_int = (byte) (HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP);
							commTimerExtHv.tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP) * 10 % 10);
						} else {
							commTimerExtHv.tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
							commTimerExtHv.tmp_dec = (byte) (HeatingValveStat.HEATING_TEMP_MIN * 10 % 10);
						}
					}
				});
			} else {
				enable.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
			}
			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row title picks the dialog, so every title must stay distinct across
					// both lists; the switch row and the repeat row match no branch.
					String name = getItem(position).title;
					if (name.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (name.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (name.equals(getString(R.string.record_set_time))) {
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (name.equals(getString(R.string.heating_start_temp))) {
						showTempDialog(ACTION_START_TEMP, getString(R.string.heating_start_temp));
					} else if (name.equals(getString(R.string.heating_end_temp))) {
						showTempDialog(ACTION_END_TEMP, getString(R.string.heating_end_temp));
					} else if (name.equals(getString(R.string.heating_temp))) {
						showTempDialog(ACTION_SET_TEMP, getString(R.string.heating_temp));
					}
				}
			});
			return convertView;
		}
	}
}
