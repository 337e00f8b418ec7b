/*
 * Edits one timer for an RF switch device (a new one or an existing one picked by id) and saves it
 * back to the device. Intent extras give the device handle, the timer id and a style number. The
 * device's timer list and switch status come from the slave object found by that handle. Two list
 * views show rows built from the timer plus pending week and road choices (tmpWeek, tmpRoad,
 * mLow). Those choices change as the user taps rows and dialogs, and are only written into the
 * timer when Save is pressed. After a successful modify call, a short delayed task closes the page
 * with a result unless a time-conflict callback arrives first.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerRoadSetAttacher;
import com.galmevo.common.CommTimerWeekSetAttacher;

import java.util.ArrayList;
import java.util.Calendar;
import com.ixnezo.clib.CLib;

public class SFSwitchTimerEditActivity extends BaseActivity {

	private Intent mIntent;
	private DevInfo devInfo;
	/**
	 * Device handle from the intent; used to find the slave, to build devInfo and as the target of
	 * MlTimer.modify.
	 */
	private int handle;
	/**
	 * -1 (the default when the extra is absent) means a new timer is being created rather than an
	 * existing one edited.
	 */
	private int timerId;
	/**
	 * Selects the page layout: 4 builds begin, end and repeat rows with a duration; 5 builds a
	 * set-time row, a repeat row and an on/off checkbox row.
	 */
	private int style;
	private ListView listTime;
	private ListView listDetail;
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	private MlDHXTimer MlTimer;
	/**
	 * Pending week selection, copied from the timer at load and written back to MlTimer.week only
	 * on save, so cancelling leaves the timer untouched.
	 */
	private int tmpWeek = 0;
	/**
	 * Bit mask of selected roads, one bit per road, taken from the inverted high half of
	 * on_off_stat; a set bit means the road is chosen.
	 */
	private int tmpRoad = 0;
	private CommTimerInfo timerInfo;
	private ArrayList<CommTimer> commTimers;
	private boolean styleWhite = true;
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;

	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

	/**
	 * Mask of all road bits for the device's group count (1 -> 0x1, 2 -> 0x3, 3 -> 0x7); the
	 * checkbox sets mLow to this value when checked.
	 */
	private int mAllStatus = 0x07;
	/**
	 * Low 16 bits of on_off_stat being edited; ANDed with tmpRoad on save to decide which chosen
	 * roads switch on.
	 */
	private int mLow = 0x00;
	private RFSwitchStat rfSwitchStat;
	/**
	 * Cleared by the time-conflict callback so the pending close task keeps the page open; the
	 * task sets it back to true after each run.
	 */
	private boolean saveOk = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Order matters: handle, id and style must be read before refreshData uses them to look up
		// or create the timer, and style is then read by initUi for the title.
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
		refreshUi();
		this.checkStatus(0, handle, devInfo);
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		timerId = bundle.getInt("id", -1);
		style = bundle.getInt("style", 0);
		mIntent = getIntent();
	}

	private void refreshData() {
		// Must run first because isTimerNull reads timerInfo, which refreshDev fills from the
		// slave.
		refreshDev();
		// An existing timer is looked up by id. If no timer in the list matches, MlTimer stays
		// null, the list builders return early, and save shows a failure.
		if (-1 != timerId && !isTimerNull()) {
			// commTimers is assigned as a side effect of isTimerNull in the condition above;
			// short-circuit evaluation means it is not read when timerId is -1.
			for (CommTimer timer : commTimers) {
				if (timerId == timer.id) {
					MlTimer = (MlDHXTimer) timer;
					break;
				}
			}
		} else {
			// New timer: starts at the current hour and minute, enabled, with every road bit set
			// in the high half, so tmpRoad below comes out 0 and no road is chosen.
			MlTimer = new MlDHXTimer();
			MlTimer.id = 0;
			MlTimer.enable = true;
			MlTimer.type = (byte) style;
			MlTimer.on_off_stat = (0x7FFF << 16) | (0);// 高16位是关闭开关。低16位是打开开关
			MlTimer.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			MlTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
			// Duration is in minutes, matching the end-time calculation in showTimeSelecDialog; a
			// period timer starts 30 minutes long.
			MlTimer.duration = (short) (4 == style ? 30 : 0);
		}
		if (null == MlTimer) {
			return;
		}
		tmpWeek = MlTimer.week;
		// Example: on_off_stat 0x7FFC0003 inverts to 0x8003FFFC, masks to 0x00030000 and shifts to
		// 3, so roads 1 and 2 are selected.
		tmpRoad = (~(MlTimer.on_off_stat) & 0x7FFF0000)>>16;
		// For style 4 the low half is forced to all ones, so on save tmpLow equals tmpRoad and
		// every chosen road switches on.
		if (style == 4) {
			mLow = 0xFFFF;
		} else {
			mLow = MlTimer.on_off_stat & 0x0000FFFF;
		}
	}

	private void refreshDev() {
		Slave slave = ((Slave) UserManager.getObjByHandle(handle, isPhoneUser));
		if (slave != null) {
			timerInfo = slave.comm_timer;
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
		}
	}

	/**
	 * Returns true when there is no timer info or its list is empty; as a side effect it stores
	 * the list in commTimers for the lookup loop.
	 */
	private boolean isTimerNull() {
		if (timerInfo != null) {
			commTimers = timerInfo.getTimerList();
			if (commTimers != null && commTimers.size() != 0) {
				return false;
			}
		}

		return true;
	}

	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		if (style == 4) {
			setTitle(R.string.timer_edit_period);
		} else {
			setTitle(R.string.timer_edit_one_way);
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void refreshUi() {
		getListItems();
		// With no detail rows, as for style 4 on a single-group device, the separator under the
		// first block is hidden.
		if (0 == detailItems.size()) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * Rebuilds both row lists from the current timer and pending values; called on each start and
	 * after every wheel dialog confirm.
	 */
	private void getListItems() {
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();

		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	private void getTimeListItems() {
		if (null == MlTimer) {
			return;
		}

		// 定时时间
		if (4 == style) {
			// 开始时间
			TimerEditItem timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.v3_electric_begin_time);
			timeItem.time = MlTimer.getTimerDesc(this);
			timeItem.week = null;
			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);
			// 结束时间
			timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.v3_electric_end_time);
			timeItem.time = MlTimer.getOffTimeDesc(this);
			if(MlTimer.isCrossDay()){
				timeItem.week = getString(R.string.intell_temp_nextday);
			}else{
				timeItem.week = null;
			}

			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);
			// 重复周期
			timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.time_repeat);
			// The week field is swapped to the pending selection only long enough to build the
			// description, then restored, so the text shows unsaved choices without changing the
			// timer.
			byte oldWeek = MlTimer.week;
			MlTimer.week = (byte)tmpWeek ;
			timeItem.time = MlTimer.getRepeatDescV2(this);
			MlTimer.week = oldWeek;

			timeItem.week = null;
			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);
		}
		// 循环单次
		else if (5 == style) {
			TimerEditItem timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.record_set_time);
			timeItem.time = MlTimer.getTimerDesc(this);
			timeItem.week = null;
			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);
			// 重复周期
			timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.time_repeat);
			byte oldWeek = MlTimer.week;
			MlTimer.week = (byte)tmpWeek ;
			timeItem.time = MlTimer.getRepeatDescV2(this);
			MlTimer.week = oldWeek;
			timeItem.week = null;
			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);
		}
	}

	private void getDetailListItem() {
		if (null == MlTimer) {
			return;
		}

		// 开关状态
		if (5 == style) {
			// On/off row for style 5: its checkbox state comes from mLow masked by mAllStatus in
			// the adapter, not from onoffRoad.
			TimerEditItem dealItem = new TimerEditItem();
			dealItem.title = getString(R.string.linkon_switch);
			dealItem.time = null;
			dealItem.week = null;
			dealItem.onoffRoad = mLow;
			dealItem.colorVisible = false;
			dealItem.checkBox = true;
			dealItem.power = MlTimer.type;
			detailItems.add(dealItem);
		}

		// A road-choice row is added only for devices with more than one group, which also
		// guarantees rfSwitchStat is non-null when the adapter reads group_num for it.
		if (rfSwitchStat != null && rfSwitchStat.group_num > 1) {

			TimerEditItem dealItem = new TimerEditItem();
			dealItem.title = getString(R.string.rf_switch_choose);
			dealItem.time = null;
			dealItem.week = null;
			dealItem.onoffRoad = MlTimer.on_off_stat;
			dealItem.colorVisible = false;
			dealItem.checkBox = true;
			dealItem.power = MlTimer.type;
			detailItems.add(dealItem);
		}

		// Any other group count, or a missing status, leaves mAllStatus at its previous value,
		// initially 0x07.
		if (rfSwitchStat != null && rfSwitchStat.group_num == 1) {
			mAllStatus = 0x1;
		} else if (rfSwitchStat != null && rfSwitchStat.group_num == 2) {
			mAllStatus = 0x3;
		} else if (rfSwitchStat != null && rfSwitchStat.group_num == 3) {
			mAllStatus = 0x07;
		}
	}

	/**
	 * Plain holder for one row; the adapter tells rows apart by comparing title against string
	 * resources, so titles must stay unique across rows.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
		int color;
		boolean colorVisible;
		int power;
		int onoffRoad;
		boolean checkBox;
	};

	/**
	 * Shared by both lists; each instance is given its own item list through setListData, and
	 * getCount returns 0 until that happens.
	 */
	class TimerEditAdapter extends BaseAdapter {

		private ArrayList<TimerEditItem> listData;

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}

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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call without reusing convertView, so listeners set
			// below are always attached to fresh views.
			convertView = getLayoutInflater().inflate(R.layout.list_style_mldhx_timer_edit, null);
			TimerEditItem item = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox enable = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView rightArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
			TextView light = (TextView) convertView.findViewById(R.id.timer_edit_light);

			if (styleWhite) {
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				rightArrow.setColorFilter(0x9a000000);
			}
			if (styleWhite) {
				enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}

			title.setText(item.title);

			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}

			// 星期
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					((TextView) convertView.findViewById(R.id.timer_week_title)).setTextColor(getResources().getColor(
							R.color.black));
				}
				// The repeat row hides its normal layout and shows the week picker stub; taps only
				// update tmpWeek, which the repeat text picks up on the next refreshUi.
				convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup) convertView.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub) convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup contentView = (ViewGroup) convertView.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher weekAttacher = new CommTimerWeekSetAttacher(contentView);
				weekAttacher.setWeek(tmpWeek);
				weekAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE
						: CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				weekAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

					@Override
					public void itemClick(int selectWeek) {
						tmpWeek = selectWeek;
					}
				});
				// 必须 load 才能显示的哦
				weekAttacher.buildAttacer();
			}
			// 插座选择
			else if (getString(R.string.rf_switch_choose).equals(item.title)) {
				if (styleWhite) {
					((TextView) convertView.findViewById(R.id.timer_road_title)).setTextColor(getResources().getColor(
							R.color.black));
				}
				// The road row swaps in the road picker, seeded with tmpRoad and the device's
				// group count; taps only update tmpRoad until save.
				convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup) convertView.findViewById(R.id.rel_road_style)).setVisibility(View.VISIBLE);
				((ViewStub) convertView.findViewById(R.id.vs_road)).setVisibility(View.VISIBLE);
				ViewGroup contentView = (ViewGroup) convertView.findViewById(R.id.lil_road_kit_layout);
				CommTimerRoadSetAttacher roadAttacher = new CommTimerRoadSetAttacher(contentView);
				roadAttacher.setOnOffRoad(tmpRoad, rfSwitchStat.group_num);
				roadAttacher.setStyle(styleWhite ? CommTimerRoadSetAttacher.RoadLayoutStyle.WHITE
						: CommTimerRoadSetAttacher.RoadLayoutStyle.BLACK);
				roadAttacher.setRoadItemClickListener(new CommTimerRoadSetAttacher.RoadItemClickListener() {

					@Override
					public void itemClick(int selectRoad) {
						tmpRoad = selectRoad;
					}
				});
				// 必须 load 才能显示的哦
				roadAttacher.buildAttacer();
			}

			if (item.week != null) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else {
				week.setVisibility(View.GONE);
			}

			if (item.colorVisible) {
				color.setVisibility(View.VISIBLE);
				color.setColorFilter(item.color);
			} else {
				color.setVisibility(View.GONE);
			}

			if (item.checkBox) {
				enable.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
				// Checked when any road bit of mLow falls inside the device's mask; e.g. mLow 0x4
				// with mAllStatus 0x3 shows unchecked.
				if ((mLow & mAllStatus) == 0) {
					enable.setChecked(false);
				} else {
					enable.setChecked(true);
				}
				enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking turns on every road the device has, and unchecking clears them
						// all; which roads actually switch is decided on save by ANDing with
						// tmpRoad.
						if (isChecked) {
							mLow = mAllStatus;
						} else {
							mLow = 0;
						}

					}
				});

			} else {
				enable.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			}

			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are routed by title: begin, end and set-time rows open the time
					// wheel; the repeat and other rows do nothing here.
					TimerEditItem timerEditItem = (TimerEditItem) getItem(position);

					if (timerEditItem.title.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (timerEditItem.title.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					}else if (timerEditItem.title.equals(getString(R.string.record_set_time))) {
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (timerEditItem.title.equals(getString(R.string.time_repeat))) {

					}
				}

			});

			judgeViewVisible(convertView, item);
			return convertView;
		}

		private void judgeViewVisible(View convertView, TimerEditItem item) {
			// With timer type 5 every row is shown; otherwise only a row titled with the
			// choose-color string is hidden.
			if (5 == MlTimer.type) {
				convertView.setVisibility(View.VISIBLE);
			} else if (getString(R.string.timer_edit_choose_color).equals(item.title)) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 显示时间选择dialog
	 * 
	 * @param type
	 *            类型 : 0 - 定时开关, 1 - 时段开始时间, 2 - 时段结束时间
	 */
	private void showTimeSelecDialog(int type) {
		// Builds an hour wheel and a minute wheel, presets them from the timer for the given type,
		// and on confirm writes the picked time back and redraws the lists.
		CustomSlidDialog.WheelViewDialogAttach wheelDialog = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialog.initWheelVisibleItems(5);
		wheelDialog.wheel1.setVisibility(View.VISIBLE);
		wheelDialog.wheel1.setCyclic(false);
		wheelDialog.wheel1.setAdapter(getHourAdapter());
		wheelDialog.wheel1.setLabel(getString(R.string.timeformat_hour));
		if (!styleWhite) {
			wheelDialog.wheel1.setValueColor(getResources().getColor(R.color.white));
			wheelDialog.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			wheelDialog.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			wheelDialog.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			wheelDialog.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		}

		wheelDialog.wheel2.setVisibility(View.VISIBLE);
		wheelDialog.wheel2.setCyclic(false);
		wheelDialog.wheel2.setAdapter(getMinAdapter());
		wheelDialog.wheel2.setLabel(getString(R.string.timeformat_min));
		if (!styleWhite) {
			wheelDialog.wheel2.setValueColor(getResources().getColor(R.color.white));
			wheelDialog.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			wheelDialog.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			wheelDialog.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			wheelDialog.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
			wheelDialog.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		}
		String string = "";
		switch (type) {
		case TYPE_ONOFF:
			// 定时开关
			string = getString(R.string.lock_time);
			// The wheel lists hold 00-23 and 00-59 in order, so an item's index equals the hour or
			// minute it shows and can be set and read directly.
			wheelDialog.wheel1.setCurrentItem(MlTimer.hour);
			wheelDialog.wheel2.setCurrentItem(MlTimer.min);
            break;
		case TYPE_PERIOD_START:
			string = getString(R.string.v3_electric_begin_time);
			wheelDialog.wheel1.setCurrentItem(MlTimer.hour);
			wheelDialog.wheel2.setCurrentItem(MlTimer.min);
            break;
		case TYPE_PERIOD_END:
			string = getString(R.string.v3_electric_end_time);
			// The end time shown comes from the timer's own off-time getters rather than from
			// stored hour and minute fields.
			wheelDialog.wheel1.setCurrentItem(MlTimer.getOffHour());
			wheelDialog.wheel2.setCurrentItem(MlTimer.getOffMin());

			break;
		default:
			break;
		}

		showWheelDialog(wheelDialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					// Changing the start time leaves duration as it is.
					MlTimer.hour = (byte) wheelDialog.wheel1.getCurrentItems();
					MlTimer.min = (byte) wheelDialog.wheel2.getCurrentItems();

					break;
				case TYPE_PERIOD_END:
					// Duration is end minus start in minutes, wrapped past midnight: start 22:30
					// (1350) and end 01:15 (75) give -1275, plus 1440 makes 165.
					int offTime = wheelDialog.wheel1.getCurrentItems() * 60 + wheelDialog.wheel2.getCurrentItems();
					int onTime = MlTimer.hour * 60 + MlTimer.min;
					MlTimer.duration = (short) (offTime - onTime);
					if (MlTimer.duration < 0) {
						MlTimer.duration += 1440;
					}
					break;
				default:
					break;
				}
				// Redraws rows so the new start, end or next-day text appears at once.
				refreshUi();
			}
		}, string);
	}
	
	/**
	 * 显示当前本类的wheel 
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelBean, View.OnClickListener clickListener, String title) {
		// White style uses the default dialog helper; otherwise the dark wheel dialog helper is
		// used.
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, wheelBean, clickListener, title);
		} else {
			UIHelper.showWheelDialog(this, wheelBean, clickListener, title);
		}
	}

	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		// Entries are zero-padded two-digit strings, so hour 7 shows as 07.
		for (int i = 0; i < 24; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}

	private void addTitleBtn() {
		this.addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MlTimer is null when an existing id was not found in the device's list; saving
				// then just reports failure.
				if (null == MlTimer) {
					AlertToast.showAlert(SFSwitchTimerEditActivity.this, getString(R.string.common_fail));
					return;
				}
				MlTimer.week = (byte) tmpWeek;
				// Example: tmpRoad 0b011 and mLow 0x7 give tmpLow 0b011, high half ~0b011 & 0x7FFF
				// = 0x7FFC, so on_off_stat becomes 0x7FFC0003; with mLow 0 it is 0x7FFC0000.
				int tmpLow = mLow & tmpRoad;
				MlTimer.on_off_stat = (~tmpRoad&0x7FFF)<<16 | (tmpLow);
				MlTimer.enable = true;
				// The saved timer is always enabled and always stored with type 5, whatever the
				// page style.
				MlTimer.type = (byte) 5;

				Log.d("DEBUG", MlTimer.toString());
				if (MlTimer.modify(handle, 0) != 0) {
					AlertToast.showAlert(SFSwitchTimerEditActivity.this,
							getString(R.string.common_fail));
				} else {
					// Closing waits 300 ms so a conflict callback can clear saveOk first; removing
					// earlier callbacks keeps repeated taps from queuing several close tasks.
					handler.removeCallbacks(runnableRef);
					handler.postDelayed(runnableRef, 300);
				}
			}
		});
	}

	private Handler handler = new Handler();
	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			// Finishes with the save result code only when no conflict was reported during the
			// delay.
			if (saveOk) {
				setResult(SFSwitchTimerListActivity.ACTIVITY_RESULT_CODE_TIMER_SAVE, mIntent);
				finish();
			}
			// Reset so a later save attempt, after a conflict, can close the page.
			saveOk = true;
		}
	};

	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY,
		WEEK_BT_OK, WEEK_BT_CANCEL
	}

	@Override
	protected void CallbackHandler(int cmdID, int para1, int para2) {
		super.CallbackHandler(cmdID, para1, para2);
		switch (cmdID) {
		// Device callbacks: an add failure and a time conflict show toasts, and an info change
		// re-runs the status check.
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
		case CLib.UE_INFO_MODIFY:
			this.checkStatus(cmdID, handle, devInfo);
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			// Blocks the pending close task from finishing the page, leaving the user on the edit
			// screen to change the time.
			saveOk = false;
			AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
			break;
		default:
			break;
		}

	}

	/**
	 * In white style, paints the parent white and restyles each id: the OK and cancel containers
	 * get the main color and dialog selectors, and any other id is treated as a Button with black
	 * text and a gray background.
	 */
	private void checkStyle(View parent, int[] ids) {
		if (styleWhite) {
			parent.setBackgroundColor(0xffffffff);
			for (int i = 0; i < ids.length; i++) {
				if (R.id.ok_container == ids[i]) {
					View view = parent.findViewById(ids[i]);
					TextView okText = (TextView) view.findViewById(R.id.bt_ok);
					okText.setTextColor(main_color);
					view.setBackgroundResource(R.drawable.selector_dialog_ok);
				} else if (R.id.cancel_container == ids[i]) {
					View view = parent.findViewById(ids[i]);
					TextView cancelText = (TextView) view.findViewById(R.id.bt_cancel);
					cancelText.setTextColor(main_color);
					view.setBackgroundResource(R.drawable.selector_dialog_centor);
				} else {
					Button btn = (Button) parent.findViewById(ids[i]);
					btn.setTextColor(0xff000000);
					btn.setBackgroundResource(R.drawable.week_bt_bg_gray);
				}
			}
		}
	}

	/**
	 * White style gives the page a light translucent background, white lists and thin dark
	 * dividers; the dark style only recolors the title bar.
	 */
	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0C000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1A000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

}
