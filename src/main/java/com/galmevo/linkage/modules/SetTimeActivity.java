/*
 * Edits a timer setting passed in as an integer list. The list holds a time of day in minutes, an
 * end time for the period styles, and a weekday bitmask in its last element. getIntentData reads
 * the style and list from the launching intent, initUi wires the save button and adapters, and
 * refreshUi rebuilds the row models from value when the page starts or a dialog commits. Tapping a
 * row opens either the hour and minute wheels, which write minutes back into value, or the weekday
 * grid, which edits the mask in place and restores it from curWeek on cancel. Saving returns the
 * extras bundle with the updated list.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SetTimeActivity extends BaseActivity
{

	/**
	 * These TYPE_ codes tell showTimeSelecDialog which slot of value to preload and overwrite:
	 * ONOFF and PERIOD_START use index 0, PERIOD_END uses index 1.
	 */
	private static final int TYPE_ONOFF = 0; // 开关模式
	private static final int TYPE_PERIOD_START = 1; // 周期模式, 起始时间
	private static final int TYPE_PERIOD_END = 2;
	/**
	 * The result code passed to setResult when the user saves.
	 */
	public static final int SETTIME_ACTIVITY_RESULT = 17;

	/**
	 * The order of these constants must match the ids array in showWeekDialog, because each
	 * button's tag is picked by array index. The first seven ordinals double as weekday bit
	 * positions, with Sunday as bit 0.
	 */
	private enum WeekBtTags
	{
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	};

	public final static int STYLE_ONOFF = 0; // 时间点模式, 第一个int为时间点(分钟), 最后一个int为周内重复
	public final static int STYLE_PERIOD = 1; // 周期模式, 第一个int为周期开始, 第二个int为周期结束, 第三个周内重复
	public final static int STYLE_PERIOD_NOREPEAT = 2; // 周期模式, 第一个int为周期开始, 第二个int为周期结束, 没有周内重复

	/**
	 * A row model for one list entry; a null time or week makes getView hide that TextView.
	 */
	class TimerEditItem
	{
		String title;
		String time;
		String week;
	}

	private Bundle Extras;
	private ListView listTime;
	private ListView listDetail;

	private int style;
	/**
	 * Minutes-since-midnight entries come first and the weekday mask is always read from the last
	 * index. It is edited in place by the dialogs and sent back on save.
	 */
	private ArrayList<Integer> value;

	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();

	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	// 保存当前星期, 取消星期选择时用于恢复
	private int curWeek;

	// 样式的白色风格, 如果为黑暗风格, 则不用设置白色
	private boolean styleWhite = true;

	/**
	 * Only STYLE_PERIOD gets a repeat row in the second list; for the other styles the list stays
	 * empty and refreshUi hides the separator.
	 */
	private void getDetailListItem()
	{
		if (style == STYLE_PERIOD)
		{
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.time_repeat); // 重复
			item.time = null;
			item.week = getRepeatDescV2(value.get(value.size() - 1));
			detailItems.add(item);
		}
	}

	/**
	 * Item index equals the hour, so a wheel index can be multiplied by 60 directly when
	 * converting back to minutes.
	 */
	private StringWheelAdapter getHourAdapter()
	{
		ArrayList<String> dataList = new ArrayList<String>();
		for (int i = 0; i < 24; i++)
		{
			dataList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(dataList, 0);
	}

	/**
	 * Assumes the launching intent carries extras with a non-empty "value" list. The mask is
	 * copied into curWeek as the committed weekday selection that the week dialog's cancel
	 * restores.
	 */
	private void getIntentData()
	{
		Extras = getIntent().getExtras();
		style = Extras.getInt("style", style);
		value = Extras.getIntegerArrayList("value");
		curWeek = value.get(value.size() - 1);
	}

	/**
	 * Both lists are cleared first so repeated refreshes don't append duplicate rows.
	 */
	private void getListItems()
	{
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	private StringWheelAdapter getMinAdapter()
	{
		ArrayList<String> dataList = new ArrayList<String>();
		for (int i = 0; i < 60; i++)
		{
			dataList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(dataList, 0);
	}

	/**
	 * Bit n of the mask is weekday n in weekStrs order, with Sunday at bit 0. 0x3E is bits 1 to 5
	 * and 0x41 is bits 0 and 6.
	 */
	private String getRepeatDescV2(int mask)
	{
		String retStr = "";
		String[] weekStrs = new String[] { this.getString(R.string.week_sun),
				this.getString(R.string.week_mon), this.getString(R.string.week_tues),
				this.getString(R.string.week_wedn), this.getString(R.string.week_thur),
				this.getString(R.string.week_fri), this.getString(R.string.week_sat) };
		if (mask == 0)
		{
			retStr = this.getString(R.string.timer_desp_no_repeat);
		}
		else if (mask == 0x7F)
		{
			retStr = this.getString(R.string.timer_week_every_day);
		}
		else if (mask == 0x3E)
		{
			retStr = this.getString(R.string.timer_week_workday);
		}
		else if (mask == 0x41)
		{
			retStr = this.getString(R.string.timer_week_weekend);
		}
		else
		{
			retStr = this.getString(R.string.week);
			int tmp;
			// Listing starts from bit 1 and wraps bit 0 to the end, so Sunday comes last. For
			// example, mask 0x05 yields the week prefix followed by the Tuesday name and then the
			// Sunday name.
			for (int i = 0; i < 7; i++)
			{
				tmp = i + 1;
				if (tmp == 7)
					tmp = 0;
				if (((1 << tmp) & mask) > 0)
				{
					retStr += weekStrs[tmp] + " ";
				}
			}
			// Drops the trailing space left after the last appended day.
			retStr = retStr.substring(0, retStr.length() - 1);
		}
		return retStr;
	}

	/**
	 * Both period styles show start and end rows from indexes 0 and 1. STYLE_ONOFF shows one time
	 * row plus its repeat row in the same list.
	 */
	private void getTimeListItems()
	{
		if ((style == STYLE_PERIOD) || (style == STYLE_PERIOD_NOREPEAT))
		{
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time); // 起始时间
			item.time = getTimeDesc(value.get(0));
			item.week = null;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_end_time); // 结束时间
			item.time = getTimeDesc(value.get(1));
			item.week = null;
			timeItems.add(item);
		}
		else if (style == STYLE_ONOFF)
		{
			TimerEditItem item = new TimerEditItem();
			item.title = this.getString(R.string.time_set);
			item.time = getTimeDesc(value.get(0));
			item.week = null;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = this.getString(R.string.time_repeat);
			item.time = null;
			item.week = getRepeatDescV2(value.get(value.size() - 1));
			timeItems.add(item);
		}
	}

	/**
	 * initUi uses listTime and listDetail, so initSubView must already have found them.
	 */
	private void initUi()
	{
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The repeat styles refuse to save with an empty weekday mask.
				// STYLE_PERIOD_NOREPEAT has no mask, so it skips this check.
				if ((style == STYLE_ONOFF || style == STYLE_PERIOD) && curWeek == 0)
				{
					AlertToast.showAlert(SetTimeActivity.this, getString(R.string.linkage_set_week));
					return;
				}
				Intent intent = new Intent();
				// The original extras bundle is reused, so any other keys passed in, such as
				// style, go back unchanged alongside the edited list.
				Extras.putIntegerArrayList("value", value);
				intent.putExtras(Extras);
				setResult(SETTIME_ACTIVITY_RESULT, intent);
				finish();
			}
		});

		if ((style == STYLE_PERIOD) || (style == STYLE_PERIOD_NOREPEAT))
		{
			setTitle(R.string.timer_edit_period);
		}
		else
		{
			setTitle(R.string.time_edit_set);
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void refreshUi()
	{
		getListItems();
		// The separator is only ever hidden here; the style does not change while the page is
		// open.
		if (detailItems.size() == 0)
		{
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void setTimerPageStyle()
	{
		if (styleWhite)
		{
			((LinearLayout)findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(12 << 24);
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(26 << 24);
			findViewById(R.id.view_time_list_top).setBackgroundColor(26 << 24);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(26 << 24);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(26 << 24);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(26 << 24);
		}else
		{
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	private void setWeekSelectorWhiteStyle(View view)
	{
		view.setBackgroundColor(getResources().getColor(R.color.white));

		((RelativeLayout) view.findViewById(R.id.cancel_container))
				.setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView) view.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(
				R.color.main_color));

		((RelativeLayout) view.findViewById(R.id.ok_container))
				.setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView) view.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(
				R.color.main_color));

		// Covers the seven day buttons plus all-day; the ok and cancel containers are styled
		// separately above.
		final int ids[] = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur,
				R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day };
		for (int id : ids)
		{
			((Button) view.findViewById(id)).setBackgroundResource(R.drawable.week_bt_bg_gray);
			((Button) view.findViewById(id)).setTextColor(getResources()
					.getColor(R.color.black));
		}
	}

	/**
	 * Preloads the wheels from the slot selected by timeType. On confirm it stores hour index × 60
	 * + minute index into that slot, for example 10 and 5 give 605, then refreshes the rows.
	 */
	private void showTimeSelecDialog(final int timeType)
	{
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
		wheelDialogAttach.wheel1.setLabel(this.getString(R.string.timeformat_hour));

		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(false);
		wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
		wheelDialogAttach.wheel2.setLabel(this.getString(R.string.timeformat_min));

		wheelDialogAttach.setFillFull(this);

		String title = "";
		switch (timeType)
		{
		case TYPE_ONOFF:
			title = this.getString(R.string.time_set);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(value.get(0)));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(value.get(0)));
			break;
		case TYPE_PERIOD_START:
			title = this.getString(R.string.v3_electric_begin_time);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(value.get(0)));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(value.get(0)));
			break;
		case TYPE_PERIOD_END:
			title = this.getString(R.string.v3_electric_end_time);
			wheelDialogAttach.wheel1.setCurrentItem(getHour(value.get(1)));
			wheelDialogAttach.wheel2.setCurrentItem(getMin(value.get(1)));
			break;
		default:
			break;
		}
		showWheelDialog(wheelDialogAttach, new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				switch (timeType)
				{
				case TYPE_ONOFF:
					value.set(0, wheelDialogAttach.wheel1.getCurrentItems() * 60 +
							wheelDialogAttach.wheel2.getCurrentItems());
					break;
				case TYPE_PERIOD_START:
					value.set(0, wheelDialogAttach.wheel1.getCurrentItems() * 60 +
							wheelDialogAttach.wheel2.getCurrentItems());
					break;
				case TYPE_PERIOD_END:
					value.set(1, wheelDialogAttach.wheel1.getCurrentItems() * 60 +
							wheelDialogAttach.wheel2.getCurrentItems());
					break;
				default:
					break;
				}
				refreshUi();
			}
		}, title);
	}

	private void showWeekDialog()
	{
		final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog(this);
		weekDialog.setTitleTextColor(this.getResources().getColor(R.color.main_color));
		weekDialog.setTitleLineColor(this.getResources().getColor(R.color.main_color));
		weekDialog.setTitleBackgroundColor(this.getResources().getColor(R.color.background_light_10));
		View view = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		setWeekSelectorWhiteStyle(view);
		weekDialog.setContentViewOnly(view);

		// The first eight ids line up with WeekBtTags ordinals, and ok and cancel are last. The
		// loop tags each view by that index.
		final int ids[] = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur,
				R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };
		final ArrayList<View> weekDialogViews = new ArrayList<View>();
		for (int i = 0; i < ids.length; ++i)
		{
			final View weekSelectBt = view.findViewById(ids[i]);
			weekDialogViews.add(weekSelectBt);
			weekSelectBt.setTag(WeekBtTags.values()[i]);
			// Only the seven day buttons take their initial selected state from the mask, using
			// bit i for button i.
			if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal())
			{
				if ((value.get(value.size() - 1) & (1 << i)) > 0)
				{
					weekSelectBt.setSelected(true);
				}
				else
				{
					weekSelectBt.setSelected(false);
				}
			}
			weekSelectBt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					WeekBtTags tag = (WeekBtTags) v.getTag();
					switch (tag)
					{
					case WEEK_BT_ALL_DAY:
						// Toggles as a whole: if every day is already set (0x7F) it clears all,
						// otherwise it selects all seven.
						for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); ++i)
						{
							weekDialogViews.get(i).setSelected(
									value.get(value.size() - 1) != 0x7F);
						}
						value.set(value.size() - 1, (value.get(value.size() - 1) != 0x7F ? 0x7F : 0));
						break;
					case WEEK_BT_OK:
						// OK makes the edited mask the committed value, and only OK refreshes the
						// rows.
						curWeek = value.get(value.size() - 1);
						weekDialog.dismiss();
						refreshUi();
						break;
					case WEEK_BT_CANCEL:
						// Clicks edit value directly, so cancel has to write curWeek back to undo
						// them.
						value.set(value.size() - 1, curWeek);
						weekDialog.dismiss();
						break;
					default:
						// A day button flips its own bit, using its ordinal as the bit index.
						boolean selected = !v.isSelected();
						v.setSelected(selected);
						// Clearing ANDs with 0x7F minus the bit. For example, 0x3E with Monday
						// (bit 1) cleared gives 0x3E & 0x7D = 0x3C.
						if (selected)
							value.set(value.size() - 1, value.get(value.size() - 1) | (1 << tag.ordinal()));
						else
							value.set(value.size() - 1, value.get(value.size() - 1) & (0x7F - (1 << tag.ordinal())));
						break;
					}
				}
			});
		}
		weekDialog.show();
	}

	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach, View.OnClickListener okListener, String title)
	{
		UIHelper.showDefualtDialog(this, wheelDialogAttach, okListener, title);
	}

	public int getHour(int min)
	{
		return min / 60;
	}

	public int getMin(int min)
	{
		return min % 60;
	}

	/**
	 * Formats minutes since midnight as HH:MM, so 605 becomes "10:05".
	 */
	public String getTimeDesc(int min)
	{
		String retStr = "";
		int hour = 0;
		hour = min / 60;
		String hourDesc = String.format("%02d", hour);
		retStr = hourDesc + ":" + String.format("%02d", min % 60);
		return retStr;
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
		findViewById(R.id.view_top_bar).setVisibility(View.GONE);
	}

	/**
	 * getIntentData runs before setContentView, so style and value are ready before initUi sets
	 * titles and adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.timer_edit_page);
		initUi();
	}

	/**
	 * The rows are rebuilt from value each time the activity becomes visible.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		refreshUi();
	}

	/**
	 * The adapter holds a reference to a caller's list, not a copy, so refreshUi's
	 * clear-and-refill shows up after notifyDataSetChanged. A null list reports zero rows.
	 */
	class TimerEditAdapter extends BaseAdapter
	{
		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount()
		{
			return listData == null ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position)
		{
			return listData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, so every visibility, text and listener is reset below for
			// the current item.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			}
			
			RelativeLayout normalLayout = (RelativeLayout)convertView.findViewById(R.id.rel_normal_style);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) normalLayout.getLayoutParams();
			// Row height is forced to the height_60 dimension on every bind, whatever the inflated
			// layout says.
			lp.height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.height_60);
			normalLayout.setLayoutParams(lp);
			
			TimerEditItem item = getItem(position);

			TextView title = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox enable = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView right = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
			TextView light = (TextView) convertView.findViewById(R.id.timer_edit_light);
			
			if (styleWhite)
			{
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				title.setTextColor(0xDA000000);
				time.setTextColor(0x9A000000);
				week.setTextColor(0x9A000000);
				right.setColorFilter(0x9A000000);
			}

			light.setVisibility(View.GONE);

			title.setText(item.title);

			if (item.time != null)
			{
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			}
			else
			{
				time.setVisibility(View.GONE);
			}
			if (item.week != null)
			{
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			}
			else
			{
				week.setVisibility(View.GONE);
			}

			color.setVisibility(View.GONE);
			enable.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);

			// A new listener is attached on each bind, capturing this position.
			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					String itemTitle = getItem(position).title;
					// Routes by comparing the row title with string resources, so row titles must
					// stay identical to these resources.
					if (itemTitle.equals(getString(R.string.v3_electric_begin_time)))
					{
						showTimeSelecDialog(TYPE_PERIOD_START);
					}
					else if (itemTitle.equals(getString(R.string.v3_electric_end_time)))
					{
						showTimeSelecDialog(TYPE_PERIOD_END);
					}
					else if (itemTitle.equals(getString(R.string.time_set)))
					{
						showTimeSelecDialog(TYPE_ONOFF);
					}
					else if (itemTitle.equals(getString(R.string.time_repeat)))
					{
						showWeekDialog();
					}
				}
			});
			return convertView;
		}

		public void setListData(ArrayList<TimerEditItem> listData)
		{
			this.listData = listData;
		}
	}
}
