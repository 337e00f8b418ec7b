/*
 * Shows the timers of one plug as a list, with a header describing the timer whose sort value is
 * 1. getTimerList reads the plug info from CLib and copies each timer into a map in mData. It then
 * builds a new adapter and fills in the header. It runs in onStart, and again from CallbackHandler
 * when CLib reports a timer change, a timer set or a device change. Tapping a row opens
 * PlugAddTimerActivity to edit that timer (action 2). The checkbox sends the enable flag straight
 * to CLib, and a long press offers add (action 1) or delete. timeList and mData share indexes, so
 * one row position addresses both.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class PlugTimerListActivity extends BaseActivity {
	/**
	 * Read from the "handle" extra (0 if absent), passed to every CLib call here, and forwarded to
	 * PlugAddTimerActivity as "slave_handle".
	 */
	int slave_handle;
	TextView tv_next_timer_name;
	TextView tv_next_timer_infor;
	LinearLayout lin_first_timer;
	ListView lv_timer_list;
	/**
	 * One map per timer with keys title, hour, minute, last, week, enable and id; entry i mirrors
	 * timeList[i] until the next reload.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	PlugTimer[] timeList;
	/**
	 * Reset at the start of every reload and set once a timer with sort 1 is found; frist_timer is
	 * only meaningful while this is true.
	 */
	boolean frist_timer_flag = false;
	/**
	 * Starts true and is set false by getTimerList when it meets an enabled timer; nothing in this
	 * class sets it back to true.
	 */
	boolean all_timer_closed = true;
	PlugTimer frist_timer;
	PlugInfo plug_infor;
	private TimerListAdapter myTimerAdapter = null;

	@Override
	public void CallbackHandler(int message_id, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle= 0x%08x, callback_handle=%d", message_id, obj_handle, callback_handle));
		super.CallbackHandler(message_id, obj_handle, callback_handle);
		Log.Annotation.e("Recv a mesage, event = " + message_id);
		//处理来自低层的消息
		switch(message_id){
			// events after which the timer list is reloaded
			case CLib.PE_TIMER_MODIFY:
			case CLib.PE_TIMER_SET_OK:
			case CLib.LDPE_DEVICE_CHANGED:
				// A reload rebuilds the adapter, so rows and header reflect the plug's current
				// timers, including enable flags changed by the checkbox.
				getTimerList();
				break;
		default:
			break;
		}
	}

	/**
	 * If ClPlugGetInfo returns null, nothing is touched, and the list and header keep their
	 * previous content. Otherwise a fresh adapter is attached before mData is refilled, and
	 * notifyDataSetChanged after the loop draws the new rows.
	 */
	protected void getTimerList() {
		frist_timer_flag = false;
		plug_infor = CLib.ClPlugGetInfo(slave_handle, Timer.getZone());
		if (plug_infor != null) {

			timeList = plug_infor.timer;
			myTimerAdapter = new TimerListAdapter(this);
			lv_timer_list.setAdapter(myTimerAdapter);
			mData.clear();
			// A null timer array counts as zero timers, so the list becomes empty rather than
			// throwing.
			int timer_num = timeList == null ? 0 : timeList.length;
			for (int i = 0; i < timer_num; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", timeList[i].name);
				map.put("hour", timeList[i].hour);
				map.put("minute", timeList[i].minute);
				map.put("last", timeList[i].last);
				map.put("week", timeList[i].week);
				map.put("enable", timeList[i].enable);
				map.put("id", timeList[i].id);
				mData.add(map);
				// If several timers have sort 1, the last one in the array becomes frist_timer.
				if (timeList[i].sort == 1) {
					frist_timer = timeList[i];
					frist_timer_flag = true;
				}
				if (timeList[i].enable) {
					all_timer_closed = false;
				}
			}
			myTimerAdapter.notifyDataSetChanged();

			lin_first_timer.setVisibility(View.VISIBLE);
			if (frist_timer_flag) {
				tv_next_timer_name.setText(frist_timer.name);
				// Hour and minute are joined as plain ints with no padding, so hour 7 and minute 5
				// show as "7:5". The duration and weekday text come from TimeUtils.
				String str = frist_timer.hour + ":" + frist_timer.minute + getString(R.string.plug_begin) + "    " + getString(R.string.plug_last)
						+ TimeUtils.durationFormat(getBaseContext(), frist_timer.last, false) + "\n" + TimeUtils.getWeek(frist_timer.week, getBaseContext()) + "\n";
				// A next_minute of 0 leaves out the countdown part of the header.
				if (plug_infor.next_minute != 0) {
					str += TimeUtils.durationFormat(getBaseContext(), plug_infor.next_minute, true) + getString(R.string.plug_exec);
				}
				tv_next_timer_infor.setText(str);
			} else {
				tv_next_timer_name.setText("");
				// With no sort-1 timer, a null array shows the "no timer" text. A non-null array,
				// even an empty one, shows the "timers closed" text.
				if (timeList == null) {
					tv_next_timer_infor.setText(getString(R.string.plug_null_timer));
				} else {
					tv_next_timer_infor.setText(getString(R.string.plug_timer_closed));
				}
			}
		}
	}

	@Override
	protected void initSubView() {
		tv_next_timer_name = (TextView) this.findViewById(R.id.tv_next_timer_name);
		tv_next_timer_infor = (TextView) this.findViewById(R.id.tv_next_timer_infor);
		lin_first_timer = (LinearLayout) this.findViewById(R.id.lin_first_timer);
		lv_timer_list = (ListView) this.findViewById(R.id.lv_timer_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		setTitle(this.getString(R.string.plug_timer_list_title));
		// getExtras() must not be null here; an intent without extras throws a
		// NullPointerException before anything is shown.
		slave_handle = this.getIntent().getExtras().getInt("handle", 0);
		// Starts CLib's query for this plug before the first load in onStart reads its info.
		CLib.ClPlugQueryStart(slave_handle, 5, 0);
		this.addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding proceeds only when DevInfo.checkLoginType returns true. "num" carries the
				// current timer count (0 when timeList is null), and action 1 marks a new timer.
				if(DevInfo.checkLoginType(slave_handle, PlugTimerListActivity.this, getBaseContext())){
				Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
				Bundle extras = new Bundle();
				int num = 0;
				if (timeList != null)
					num = timeList.length;
				extras.putInt("num", num);
				extras.putInt("slave_handle", slave_handle);
				extras.putInt("action", 1);
				intent.putExtras(extras);
				startActivity(intent);
			}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start makes the list show timers added or edited in
		// PlugAddTimerActivity once this screen returns.
		getTimerList();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class TimerListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final Context mContext;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return (mData == null) ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				// The ViewHolder is stored as the row's tag, so recycled rows reuse the looked-up
				// child views instead of searching again.
				convertView = mInflater.inflate(R.layout.liststyle_sublist, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText("" + mData.get(position).get("title"));
			// The row icon is hidden for every timer.
			holder.img.setVisibility(View.GONE);
			holder.time.setText(mData.get(position).get("hour") + ":" + mData.get(position).get("minute") + getString(R.string.plug_begin) + "    " + getString(R.string.plug_last)
					+ TimeUtils.durationFormat(getBaseContext(), (Integer) mData.get(position).get("last"), false));
			// The cast relies on getTimerList always storing "enable" as a boolean.
			if ((Boolean) mData.get(position).get("enable")) {
				holder.enable.setChecked(true);
			} else {
				holder.enable.setChecked(false);
			}
			holder.week.setText(TimeUtils.getWeek((Integer) mData.get(position).get("week"), getBaseContext()));
			// Listeners are set again on every bind because a recycled row would otherwise keep
			// handlers bound to its old position.
			addClickListener(holder, position);
			addLongClickListener(holder, position);
			return convertView;
		}

		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String hour_str, minute_str;
					// "last" is a duration in minutes, split into zero-padded hours and minutes;
					// for example 95 becomes "01:35".
					int hour = (Integer) mData.get(position).get("last") / 60;
					int minute = (Integer) mData.get(position).get("last") % 60;
					if (hour < 10) {
						hour_str = "0" + hour;
					} else {
						hour_str = hour + "";
					}
					if (minute < 10) {
						minute_str = "0" + minute;
					} else {
						minute_str = minute + "";
					}
					Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
					Bundle extras = new Bundle();
					extras.putInt("slave_handle", slave_handle);
					// Action 2 means edit. The start time is sent unpadded, as shown in the row,
					// and "despWeek" is the weekday text already rendered in the row, not the raw
					// week value.
					extras.putInt("action", 2);
					extras.putInt("id", (Integer) mData.get(position).get("id"));
					extras.putString("name", "" + mData.get(position).get("title"));
					extras.putBoolean("enable", (Boolean) mData.get(position).get("enable"));
					extras.putString("startTime", mData.get(position).get("hour") + ":" + mData.get(position).get("minute"));
					extras.putString("last", hour_str + ":" + minute_str);
					extras.putString("despWeek", holder.week.getText().toString());
					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			holder.enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes the checkbox state into the PlugTimer object and sends that whole
					// timer to CLib. mData keeps the old enable value until getTimerList runs
					// again.
					timeList[position].enable = holder.enable.isChecked();
					// The toast reports only the return code of this call, RS_OK or anything else.
					if (CLib.ClPlugTimerSet(slave_handle, timeList[position], Timer.getZone()) == CLib.RS_OK)
						AlertToast.showAlert(PlugTimerListActivity.this, PlugTimerListActivity.this.getString(R.string.common_success));
					else
						AlertToast.showAlert(PlugTimerListActivity.this, PlugTimerListActivity.this.getString(R.string.common_fail));
				}
			});
		}

		private void addLongClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The chosen item is matched by its label text, so the two strings must differ
					// for the branches below to be told apart.
					String[] items = new String[] { getString(R.string.plug_time_add), getString(R.string.plug_time_del) };
					new CustomDialog(PlugTimerListActivity.this).setTitle("" + mData.get(position).get("title")).setCancelable(true).setItems(items, new CustomDialogInterface.OnClickListener() {

						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
							if (item.equals(getString(R.string.plug_time_add))) {
								Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
								Bundle extras = new Bundle();
								extras.putInt("slave_handle", slave_handle);
								extras.putInt("action", 1);
								int num = 0;
								if (timeList != null)
									num = timeList.length;
								extras.putInt("num", num);
								intent.putExtras(extras);
								startActivity(intent);
							} else if (item.equals(getString(R.string.plug_time_del))) {
								// Deletes by the timer's id. The list changes only when
								// getTimerList runs again; nothing here removes the row.
								if (CLib.ClPlugTimerDel(slave_handle, timeList[position].id) == CLib.RS_OK)
									AlertToast.showAlert(PlugTimerListActivity.this, PlugTimerListActivity.this.getString(R.string.common_success));
								else
									AlertToast.showAlert(PlugTimerListActivity.this, PlugTimerListActivity.this.getString(R.string.common_fail));
							}
							// The dialog is closed for either choice.
							dialog.dismiss();
						}
					}).show();
					// Returning true consumes the long press, so the regular click does not
					// also fire after the dialog opens.
					return true;
				}
			});
		}
	}

	/**
	 * Caches the six child views of one liststyle_sublist row; initViewHolder leaves all fields
	 * null when given a null view.
	 */
	public class ViewHolder {

		TextView title;
		TextView time;
		TextView week;
		CheckBox enable;
		ImageView img;
		RelativeLayout bar;

		public void initViewHolder(View convertView) {
			if (convertView != null) {
				title = (TextView) convertView.findViewById(R.id.text_main_title);
				time = (TextView) convertView.findViewById(R.id.text_sub_title);
				week = (TextView) convertView.findViewById(R.id.text_sub_title2);
				enable = (CheckBox) convertView.findViewById(R.id.check_box);
				img = (ImageView) convertView.findViewById(R.id.iv_liststyle_icon);
				bar = (RelativeLayout) convertView.findViewById(R.id.rl_list_bar);
			}
		}
	}
}
