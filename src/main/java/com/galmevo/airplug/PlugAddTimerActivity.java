/*
 * Lets the user build or edit a plug timer made of a name, a start time, a duration and weekday
 * repeats, each chosen through a dialog that writes formatted text into one of four TextViews.
 * onCreate reads slave_handle and action from the extras, and onStart fills the fields once, from
 * the extras when action is 2 (edit) or from Timer.setDefault otherwise. On OK, after a login-type
 * check, getInfo parses the TextViews back into a PlugTimer that ClPlugTimerSet sends for the
 * device handle. Action 1 adds the timer with id 0, while action 2 keeps the original id and
 * enable flag and refuses an unchanged timer. The displayed strings are the only state shared
 * between the pickers and the save path, so their "HH:MM" format must stay consistent.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class PlugAddTimerActivity extends BaseActivity {

	private AlertDialog selfdialog;
	private String dialogTitle;
	/**
	 * Original enable flag of the edited timer, put back onto the rebuilt timer in edit mode
	 * because getInfo always sets true.
	 */
	boolean enable;
	int slave_handle ;
	/**
	 * 1 adds a new timer and 2 edits one; any other value makes the OK button do nothing after the
	 * login check.
	 */
	int action;
	int timerId;// 标志每个定时器的ID
	/**
	 * Stays null until getInfo passes validation; a failing getInfo leaves the previous value in
	 * place.
	 */
	PlugTimer timer = null;

	// 定时器的名字
	private TextView text_timer_name;
	// 定时器开始的时间
	private TextView text_timer_startTime;
	private TextView text_timer_last;
	private TextView text_timer_week;
	private Button butOk;

	/**
	 * The ':'-split parts of the start and duration fields, refreshed by each successful getInfo.
	 */
	String[] startTime;
	String[] lastTime;

	private Bundle params;
	/**
	 * Makes onStart fill the fields only once per activity instance.
	 */
	private boolean fieldsInitialized = false;

	private void addChangingListener(WheelView wheel, final String desc) {
	}

	private void getViews() {
		// Name length is capped by the library's configured maximum timer name length.
		text_timer_name.addTextChangedListener(new EditTextWatcher(
				ConfigUtils.getCLibInfo().limit.max_008_timer_name_len));

		butOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved unless DevInfo.checkLoginType accepts the device handle.
				if (DevInfo.checkLoginType(slave_handle,
						PlugAddTimerActivity.this, PlugAddTimerActivity.this.getBaseContext()))
					if (action == 1) {
						getInfo();
						// Null means getInfo's validation has not yet passed, so the add is
						// skipped and the screen stays open.
						if (timer != null) {
							// The result code is only logged; finish runs whatever the code is.
							int er = CLib.ClPlugTimerSet(slave_handle, timer, PlugTimer.getZone());
							Log.CLib.i(String.format(
									"添加定时器操作结果, tet=%d, slave_handle = %d", er, slave_handle));
							finish();
						}
					} 
					else if (action == 2) {
						// When all four displayed strings equal the ones passed in, nothing
						// changed, so only a toast is shown and no request is sent.
						if (text_timer_name.getText().toString()
								.equals(params.getString("name"))
								&& text_timer_startTime
										.getText()
										.toString()
										.equals(params.getString("startTime"))
								&& text_timer_last.getText().toString()
										.equals(params.getString("last"))
								&& text_timer_week.getText().toString()
										.equals(params.getString("despWeek"))) {
							AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_same_timer));
						}
						else
						{
							getInfo();
							// getInfo sets id 0 and enable true; edit mode overwrites both with
							// the original timer's values.
							timer.id = timerId;
							timer.enable = enable;
							int er = CLib.ClPlugTimerSet(slave_handle, timer, PlugTimer.getZone());
							Log.CLib.i(String.format(
									"修改定时器操作结果, tet=%d, slave_handle = %d", er,
									slave_handle));
							finish();
						}
					}
			}
		});
	}

	private void init() {
		text_timer_name.setText(params.getString("name"));
		text_timer_startTime.setText(params.getString("startTime"));
		text_timer_week.setText(params.getString("despWeek"));
		// getTextSize returns pixels, so this 23 threshold depends on screen density, while the
		// sizes set afterwards are in sp.
		if (text_timer_week.getTextSize() > 23) {
			text_timer_week.setTextSize(13);
		} else {
			text_timer_week.setTextSize(14);
		}
		text_timer_last.setText(params.getString("last"));
		// The id and enable flag are kept so the save path can restore them in edit mode.
		timerId = params.getInt("id");
		enable = params.getBoolean("enable");
	}

	/**
	 * 点击确定后获取时间配置的信息
	 * 
	 */
	public void getInfo() {
		// 判断输入值是否有空,有则提示
		if (text_timer_name.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
		} else if (text_timer_startTime.getText().toString()
				.replace(" ", "").equals("")) {
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_start));
		} else if (text_timer_last.getText().toString().replace(" ", "")
				.equals("")) {
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_last));
		} else {
			// A new timer is created only after all three required fields are non-blank; a failed
			// check shows a toast and leaves timer unchanged.
			timer = new PlugTimer();
			startTime = text_timer_startTime.getText().toString().split(":");
			lastTime = text_timer_last.getText().toString().split(":");
			String writeDesp = text_timer_week.getText().toString();
			int writeDespNum = 0;
			// Blank repeat text shows the "no day" label, but the week mask stays 0.
			if (writeDesp.replace(" ", "").equals(""))
				// 重复模式置空
				text_timer_week.setText(getString(R.string.timer_week_no_day));
			else
				writeDespNum = TimeUtils.getWeekInt(writeDesp,
						getBaseContext());
			try {
				timer.hour = Integer.parseInt(startTime[0]);
				timer.minute = Integer.parseInt(startTime[1]);
				// The duration is stored in minutes, e.g. "01:30" gives 1*60 + 30 = 90.
				timer.last = Integer.parseInt(lastTime[0]) * 60
						+ Integer.parseInt(lastTime[1]);
				timer.week = writeDespNum;
				timer.name = text_timer_name.getText().toString()
						.replace(" ", "");
				timer.enable = true;
				timer.id = 0;
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	@Override
	protected void initSubView() {
		butOk = (Button) findViewById(R.id.btn_sceneedit_save);
		text_timer_name = (TextView) findViewById(R.id.text_timer_desp1);
		text_timer_startTime = (TextView) findViewById(R.id.text_timer_desp2);
		text_timer_last = (TextView) findViewById(R.id.text_timer_desp3);
		text_timer_week = (TextView) findViewById(R.id.text_timer_desp4);
	}

	public void onClickLast(View v) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView desp = (WheelView) menuView.findViewById(R.id.desp);
		desp.setLabel(getString(R.string.timer_desp_wheel_last));
		final WheelView hours = (WheelView) menuView.findViewById(R.id.hour);
		// Hours run 0 to 24 so a full-day duration can be picked; the scroll listener below caps
		// 24 at 24:00.
		hours.setAdapter(new NumericWheelAdapter(0, 24));
		hours.setLabel(getString(R.string.timer_desp_start_hour));
		hours.setCyclic(true);

		final WheelView mins = (WheelView) menuView.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);

		// An empty duration opens the wheels at 00:00; otherwise they start from the current
		// "HH:MM" text.
		if (text_timer_last.getText().toString().equals("")) {
			hours.setCurrentItem(0);
			mins.setCurrentItem(0);
		}
		else
		{
			String[] strTime = text_timer_last.getText().toString().split(":");
			try{
				hours.setCurrentItem(Integer.parseInt(strTime[0]));
				mins.setCurrentItem(Integer.parseInt(strTime[1]));
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}
		}

		addChangingListener(mins, getString(R.string.timer_desp_start_minute));
		addChangingListener(hours, getString(R.string.timer_desp_start_hour));
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// At 24 hours the minutes are forced to 0, so the longest duration is 24:00, which
				// is 1440 minutes.
				if (hours.getCurrentItems() == 24) {
					mins.setCurrentItem(0);
					AlertToast.showAlert(PlugAddTimerActivity.this,getString(R.string.timer_desp_most_24hours));
				}
				// 00:00 is bumped to 00:01 so a duration is at least one minute.
				if (hours.getCurrentItems() == 0 && mins.getCurrentItems() == 0) {
					mins.setCurrentItem(1);// 设置最小的定时时间不能为0
					AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.timer_desp_least_1min));
				}
			}
		};

		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(menuView);
		selfdialog = builder.create();
		selfdialog.setButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String hour = "";
						String min = "";

						// Values are zero-padded to two digits, e.g. 5 hours 7 minutes becomes
						// "05:07", the format getInfo splits on ':'.
						if (hours.getCurrentItems() < 10)
							hour = "0" + hours.getCurrentItems();
						else
							hour = "" + hours.getCurrentItems();

						if (mins.getCurrentItems() < 10)
							min = "0" + mins.getCurrentItems();
						else
							min = "" + mins.getCurrentItems();

						dialogTitle = hour + ":" + min;
						text_timer_last.setText(dialogTitle);
					}

				});

		selfdialog.setButton2(getString(R.string.common_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						selfdialog.cancel();
					}
				});
		selfdialog.show();
	}
	public void onClickSelectDays(View v) {
		// The initial checks are parsed from the weekday text currently shown.
		final boolean defaultSelections[] = TimeUtils
				.weekStrToBoolean(text_timer_week.getText().toString(),
						getBaseContext());
		// the dialog updates this array in place as items are checked
		final boolean currentSelection[] = defaultSelections;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null)
				.setTitle(getString(R.string.timer_desp_repeat))
				.setMultiChoiceItems(
						new String[] { getString(R.string.timer_week_mon2),
								getString(R.string.timer_week_tues2),
								getString(R.string.timer_week_wed2),
								getString(R.string.timer_week_thur2),
								getString(R.string.timer_week_fri2),
								getString(R.string.timer_week_sat2),
								getString(R.string.timer_week_sun2) },
						defaultSelections,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i, boolean b) {
							}
						})
				.setPositiveButton(getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								String selectedDays = "";
								selectedDays = TimeUtils.weekBooleanToStr(
										currentSelection, getBaseContext());
								text_timer_week.setText(selectedDays);
								// Day lists longer than 20 characters get the smaller 13sp text.
								if ((selectedDays.length()) > 20)
									text_timer_week.setTextSize(13);
								else
									text_timer_week.setTextSize(14);
							}
						})
				.setNegativeButton(getString(R.string.common_cancle),
						null).show();
	}

	public void onClickStart(View v) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView desp = (WheelView) menuView.findViewById(R.id.desp);
		desp.setLabel(getString(R.string.timer_desp_start));
		final WheelView hours = (WheelView) menuView.findViewById(R.id.hour);
		// Start hours run 0 to 23, unlike the 0 to 24 duration wheel.
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getString(R.string.timer_desp_start_hour));
		hours.setCyclic(true);

		final WheelView mins = (WheelView) menuView.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);
		// An empty start field opens at the current local hour and minute.
		if (text_timer_startTime.getText().toString().equals("")) {
			Calendar calendar = Calendar.getInstance();
			int curHours = calendar.get(Calendar.HOUR_OF_DAY);
			int curMinutes = calendar.get(Calendar.MINUTE);
			hours.setCurrentItem(curHours);
			mins.setCurrentItem(curMinutes);
		} else {
			String[] strTime = text_timer_startTime.getText().toString()
					.split(":");
			try {
				hours.setCurrentItem(Integer.parseInt(strTime[0]));
				mins.setCurrentItem(Integer.parseInt(strTime[1]));
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		addChangingListener(mins, getString(R.string.timer_desp_start_minute));
		addChangingListener(hours, getString(R.string.timer_desp_start_hour));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(menuView);
		selfdialog = builder.create();
		selfdialog.setButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String hour = "";
						String min = "";
						// The same zero-padding as the duration dialog, giving "HH:MM".
						if (hours.getCurrentItems() < 10)
							hour = "0" + hours.getCurrentItems();
						else
							hour = "" + hours.getCurrentItems();
						if (mins.getCurrentItems() < 10)
							min = "0" + mins.getCurrentItems();
						else
							min = "" + mins.getCurrentItems();
						dialogTitle = hour + ":" + min;
						text_timer_startTime.setText(dialogTitle);
					}
				});
		selfdialog.setButton2(getString(R.string.common_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						selfdialog.cancel();
					}
				});
		selfdialog.show();
	}
	public void onClickWriteDesp(View v) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inputDialog = inflater.inflate(R.layout.changenick, null);
		TextView tv = (TextView) inputDialog.findViewById(R.id.text_device_chgnick);
		tv.setText(getString(R.string.timer_input_desp));
		final EditText editName = (EditText) inputDialog.findViewById(R.id.edt_device_nickname);
		/*** 过滤大小、以及回车表情 ***/
		editName.addTextChangedListener(new TimerTextWatcher());
		// The filter is built with the field's text at this moment, before setText below fills in
		// the current name.
		editName.setFilters(new InputFilter[] {new EditTextEnterFilter(this.getBaseContext(), editName.getText().toString())});
		editName.setHint(getString(R.string.timer_input_hint));
		editName.setText(text_timer_name.getText());
		editName.setSingleLine();
		editName.setSelection(editName.getText().length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inputDialog);
		// Not cancelable, so the dialog closes only through its buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// All spaces are removed, so a name of only spaces is rejected and "my
						// timer" is stored as "mytimer".
						String chgnick = editName.getText().toString()
								.replace(" ", "");
						if (chgnick.length() == 0) {
							AlertToast.showAlert(PlugAddTimerActivity.this,getString(R.string.info_008_timer_no_name));
						} else {
							text_timer_name.setText(chgnick);
							text_timer_name.setTextSize(14);
						}
					}
				})
				.setNegativeButton(getString(R.string.common_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer);

		setTitle(getString(R.string.plug_time_add));

		params = getIntent().getExtras();
		// Without extras, slave_handle and action stay 0.
		if (params != null) {
			slave_handle = params.getInt("slave_handle",0);
			// A missing "action" key reads as 0, which neither save branch handles.
			action = params.getInt("action");
		}
		getViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Field setup happens in onStart only the first time the screen becomes visible, so
		// unsaved edits are kept on return. The default branch also runs when params is null, and
		// there params.getInt throws.
		if (!fieldsInitialized) {
			if ((action == 2) && (params != null))
				init();
			else {
				// Defaults for the four fields come from Timer.setDefault, using the "num" extra.
				Timer.setDefault(getBaseContext(), text_timer_name, text_timer_startTime, text_timer_last, text_timer_week, params.getInt("num"));
			}
			fieldsInitialized = true;
		}
	}
}
