/*
 * Shows the recording timers of one video device and lets the user switch recording on or off,
 * add, edit, enable and delete timers. getTimerList pulls a VideoInfo snapshot through CLib,
 * updates the header switch and status text, then rebuilds the list adapter over the timer array.
 * CallbackHandler calls getTimerList again after each option or change success event. Edits and
 * additions open VideoAddTimerActivity with an "action" extra. Toggles and deletes call CLib
 * directly, and the list changes only when the next refresh runs.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VrtItem;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The screen's state lives in timeList, open_vrt and video_timer_infor, all replaced together on
 * each refresh; the adapter and its click listeners read timeList by index.
 */
public class VideoTimerListActivity extends BaseActivity {
	private Bundle Extras;
	private boolean ShowTitle = true;
	/**
	 * Device handle taken from the "handle" intent extra (0 if absent) and passed to every CLib
	 * call and to the editor screens.
	 */
	int slave_handle;
	VrtItem timeList[];
	ListView lv_timer_list;
	RelativeLayout rec_status;
	TextView timer_tip_title;
	CheckBox timer_switch;
	TextView timer_sub_title;
	private TimerListAdapter myTimerAdapter;
	private boolean open_vrt = true;
	VideoInfo video_timer_infor = new VideoInfo();

	@Override
	public void CallbackHandler(int event, int object_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, object_handle, callback_handle));
		super.CallbackHandler(event, object_handle, callback_handle);
		Log.Annotation.e("Recv a mesage, event = " + event);
		// Only request-success events reload the list; every other event is left to the base
		// class.
		switch (event) {
			case CLib.VE_OPTION_REQ_SUCCESS:
			case CLib.VE_CHANGE_REQ_SUCCESS:
				getTimerList();
				break;

			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
			case R.id.check_box: {
				switchTimer();
				break;
			}
			default:
				break;
		}
	}

	protected void getTimerList() {
		int zone = PlugTimer.getZone();
		// A null result returns before anything is touched, so the previous list, switch state and
		// texts stay on screen.
		video_timer_infor = CLib.ClVideoGetInfo(slave_handle,zone);
		if (video_timer_infor == null) {
			return;
		}
		timeList = video_timer_infor.timer;
		open_vrt = video_timer_infor.record_enable;
		int record_status = video_timer_infor.record_status;

		// 更新开关状态
		timer_switch.setChecked(open_vrt);
		// Each recognised status picks a string resource and colour for the subtitle; a value
		// outside 0 to 4 leaves the subtitle text from the previous refresh.
		switch (record_status) {
			case 0:
				timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)+"<font color='red'>"+getString(R.string.timer_desp_init)+"</font>"));
				break;
			case 1:
				timer_sub_title.setText(Html.fromHtml("<font color='red'>"+getString(R.string.timer_desp_notf)+"</font>"));
				break;
			case 2:
				timer_sub_title.setText(Html.fromHtml("<font color='red'>"+getString(R.string.timer_desp_err)+"</font>"));
				break;
			case 3:
				timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)+"<font color='#7CFC00'>"+getString(R.string.timer_desp_ready)+"</font>"));
				break;
			case 4:
				timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)+"<font color='#7CFC00'>"+getString(R.string.timer_desp_run)+"</font>"));
				break;
		}

		String title_status_desp = "";
		if (open_vrt) {
			title_status_desp = getString(R.string.timer_status_open);
		} else {
			title_status_desp = getString(R.string.timer_status_close);
			timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)+"<font color='red'>"+getString(R.string.plug_off)+"</font>"));
		}
		timer_tip_title.setText(title_status_desp);

		// A fresh adapter is attached on every refresh instead of notifying the old one; it reads
		// timeList, which was just reassigned.
		myTimerAdapter = new TimerListAdapter(this);
		lv_timer_list.setAdapter(myTimerAdapter);
		if (timeList == null || timeList.length == 0) {
			AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.timer_null));
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		rec_status=(RelativeLayout) findViewById(R.id.rec_status);
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		timer_tip_title=(TextView) findViewById(R.id.timer_tip_title);
		timer_switch=(CheckBox) findViewById(R.id.check_box);
		timer_sub_title=(TextView) findViewById(R.id.timer_sub_title);
		// Routes clicks on the header switch to baseViewOnClickListerCallBack, which dispatches
		// R.id.check_box to switchTimer.
		setSubViewOnClickListener(timer_switch);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		setTitleVisibility(false);
		if (Extras != null) {
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		// 标题栏
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.more_timer_manage));
		// 添加按钮
		int src = R.drawable.com_title_add;
		rec_status.setVisibility(View.VISIBLE);

		slave_handle = getIntent().getIntExtra("handle", 0);
		addTitleButton(src, new View.OnClickListener() {

			public void onClick(View v) {
				// The limit comes from the library's reported capabilities; at or above
				// max_record_timer the editor is not opened. A null list counts as empty and
				// passes.
				if (timeList != null && timeList.length >= ConfigUtils.getCLibInfo().limit.max_record_timer) {
					AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.timer_full));
				}else {
					Intent it = new Intent(VideoTimerListActivity.this, VideoAddTimerActivity.class);
					Bundle args = new Bundle();
					args.putInt("slave_handle", slave_handle);
					// "num" is the current count (0 when the list is null), and action 1 tells the
					// editor to create a timer.
					int num=timeList != null ? timeList.length : 0;
					args.putInt("num", num);
					args.putInt("action", 1);
					it.putExtras(args);
					startActivity(it);
				}
			}
		});
		// 读取到的数据
		getTimerList();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	protected void switchTimer() {
		// The checkbox has already toggled when the click arrives, so isChecked is the requested
		// new state.
		boolean enable = timer_switch.isChecked();
		int result = CLib.ClVideoRecTimerTurn(slave_handle, enable);
		if (result == CLib.RS_OK) {
			AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.common_success));
		}else {
			AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.common_fail));
		}
	}

	private class TimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context application) {
			mContext = application;
			mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			// A null list yields an empty ListView instead of a crash.
			return timeList == null ? 0 : timeList.length;
		}

		@Override
		public Object getItem(int position) {
			return timeList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. Child views are looked up once and cached in the tag, but content
			// and listeners are reset on every call, because the same row may now show a different
			// position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_sublist, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text_main_title);
				holder.time = (TextView) convertView.findViewById(R.id.text_sub_title);
				holder.week = (TextView) convertView.findViewById(R.id.text_sub_title2);
				holder.enable = (CheckBox) convertView.findViewById(R.id.check_box);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_liststyle_icon);
				holder.bar = (RelativeLayout) convertView.findViewById(R.id.rl_list_bar);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.title.setText(timeList[position].name);
			holder.img.setVisibility(View.GONE);
			Boolean enable = Boolean.valueOf(timeList[position].enable);
			if (enable) {
				holder.enable.setChecked(true);
			} else {
				holder.enable.setChecked(false);
			}

			if (timeList[position].is_once) {
				//一次性定时器显示开始时间和时长
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm");
				// location_time is in seconds. Multiplying by 1000L makes the product a long, so
				// it cannot overflow int before Date gets milliseconds.
				String showString = sdf.format(new Date(timeList[position].location_time*1000L));
				// The pattern has exactly one space, so element 0 is the "yyyy-M-d" date and
				// element 1 is the "H:mm" time.
				String showString2[] = showString.split(" ");
				holder.time.setText(showString2[1] + getString(R.string.plug_begin)+ "    " +getString(R.string.plug_last)+TimeUtils.durationFormat(getBaseContext(),Integer.valueOf(timeList[position].last), false));//时分
				holder.week.setText(showString2[0]); //年月日
			}else {
				//将时间转化为开始时间
				String week=TimeUtils.getWeek(Integer.valueOf(timeList[position].week), getBaseContext());
				holder.week.setText(week);//周
				// Hour and minute are joined unpadded, so hour 8 and minute 5 show as "8:5".
				String showString = timeList[position].hour + ":" + timeList[position].minute + getString(R.string.plug_begin)+ "    " +getString(R.string.plug_last)+TimeUtils.durationFormat(getBaseContext(),Integer.valueOf(timeList[position].last), false);
				holder.time.setText(showString);//时分
			}
			// 点击编辑定时器
			addClickListener(holder, position);
			// 长按删除定时器
			addLongClickListener(holder, position);
			return convertView;
		}

		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// last is a duration in seconds split into minutes and seconds, e.g. 125 gives
					// 2 and 5, sent as "02:05"; 6000 gives "100:00", since minutes are not wrapped
					// into hours.
					int last_min = timeList[position].last/60;
					int last_sec = timeList[position].last%60;
					String min_s = "";
					String sec_s = "";
					if (last_min<10) {
						min_s = "0"+last_min;
					}else {
						min_s = last_min+"";
					}
					if (last_sec<10) {
						sec_s = "0"+last_sec;
					}else {
						sec_s = last_sec+"";
					}

					Intent it = new Intent(VideoTimerListActivity.this, VideoAddTimerActivity.class);
					Bundle args = new Bundle();
					args.putInt("slave_handle", slave_handle);
					args.putInt("action", 2);
					args.putInt("id", timeList[position].id);
					args.putInt("location_time", timeList[position].location_time);
					args.putString("name", timeList[position].name);
					args.putBoolean("enable", timeList[position].enable);
					// startTime is unpadded like the row text, e.g. "8:5".
					args.putString("startTime", timeList[position].hour+":"+timeList[position].minute);
					args.putString("last", min_s+":"+sec_s);
					// The weekday description is copied from the row as displayed instead of being
					// recomputed from the week mask.
					args.putString("despWeek", holder.week.getText().toString());
					// action 2 opens the editor in modify mode for this id.
					args.putBoolean("is_once", timeList[position].is_once);
					it.putExtras(args);
					startActivity(it);

				}
			});

			//点开关
			holder.enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean is_turn = holder.enable.isChecked();
					// The cached item is changed before the modify call and is not reverted if the
					// call fails; a later refresh replaces it either way.
					timeList[position].enable = is_turn;
					// Sends the whole updated item with the current time zone; the row is redrawn
					// only when the list is reloaded.
					int result = CLib.ClVideoRecTimerModify(slave_handle, timeList[position], Timer.getZone());
					if (result == CLib.RS_OK) {
						AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.common_success));
					}else {
						AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.common_fail));
					}
				}
			});

		}

		private void addLongClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The name + "" concatenation turns a null name into the text "null" instead
					// of passing null to setTitle.
					new CustomDialog(VideoTimerListActivity.this).setTitle(timeList[position].name+"")
							.setCancelable(true).setItems(new String[] { getString(R.string.plug_time_del) }, new CustomDialogInterface.OnClickListener() {
								@Override
								public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
									// Branches compare the chosen item's text against string
									// resources, so the labels given to setItems decide which
									// branch can run.
									if (text.equals(getString(R.string.plug_time_add))) {
										Intent it = new Intent(VideoTimerListActivity.this, PlugAddTimerActivity.class);
										Bundle args = new Bundle();
										args.putInt("slave_handle", slave_handle);
										args.putInt("action", 1); // add
										it.putExtras(args);
										startActivity(it);
										dialog.dismiss();
									} else if (text.equals(getString(R.string.plug_time_del))) {
										int result =0;
										// Deletion is by timer id, not by list position; the row
										// stays until a refresh replaces timeList.
										result = CLib.ClVideoRecTimerDel(slave_handle, timeList[position].id);
										if (result == CLib.RS_OK) {
											AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.common_success));
										}else {
											AlertToast.showAlert(VideoTimerListActivity.this, getString(R.string.common_fail));
										}
									}
								}
							}).show();

					// Returns true, so the long press is consumed.
					return true;
				}

			});
		}
	}

	/**
	 * The view holder, it is used for hold view for list item
	 */
	public class ViewHolder {
		/**
		 * icon of timer
		 */
		ImageView img;

		/**
		 * Row container that receives the edit click and the delete long press.
		 */
		RelativeLayout bar;
		/**
		 * Start time plus duration line, built differently for one-time and repeating timers.
		 */
		TextView time;
		/**
		 * name of the timer
		 */
		TextView title;
		/**
		 * weekdays or date of the timer
		 */
		TextView week;

		/**
		 * enable or disable of timer
		 */
		CheckBox enable;

	}
}
