/*
 * Lets the user edit a device's hourly temperature schedule: a start and end hour, a week mask, a
 * mode and one vertical bar per hour. onStart resets the per-hour cache localCurves, loads the
 * device's first curve (or builds a default one) and derives mode from the stored flags.
 * setTemperSetShow then draws the time label, the week and the bars. Bar moves write through
 * setSeekBarDisplay into both tempCurve and localCurves, so a later change of the time range keeps
 * each hour's value. Saving normalises the curve and hands it to the subclass's sendCmd;
 * subclasses also supply the temperature limits, the defaults and the mode lists.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * On a TempCurve entry, flag 0x10 marks a standby (powered-down) hour throughout this class; any
 * other non-zero flag holds a mode byte.
 */
public abstract class CommTemperSetActivity extends BaseActivity {

	/**
	 * Device handle from the "handle" intent extra (0 when absent), used to look up the DevInfo.
	 */
	protected int handle;
	private Bundle Extras;
	LinearLayout lin_vseekbars;
	private View rel_temperset_time;
	private Button btn_temperset_save;
	private DevInfo dev;
	/**
	 * Formats hours as two digits, e.g. 8 as "08", for the bar labels and the time range.
	 */
	private DecimalFormat nf = new DecimalFormat("00");

	// 显示模式名称用
	private TextView txtvMode;
	// 点击切换模式用
	private View modeSwich;
	private View viewModeArrow;
	private TextView txt_cool;
	private TextView txt_heat;
	// 真实模式编号+对应模式名称
	private ArrayList<String> mModeStringList;
	/**
	 * Parallel to mModeStringList: the byte at index i is the mode whose name is at index i.
	 */
	private ArrayList<Byte> mModeByteList;
	// 是否标准组合模式（切换结构）
	private boolean isUseBooleanMode;
	/**
	 * Current mode byte; on save it is written into every non-standby entry's flag.
	 */
	private byte mode;
	private WeekSelectView weekSelectView;
	private TextView txt_temperset_time;
	/**
	 * Curve being edited; it is kept across onStart calls, so a reload replaces it only when the
	 * device supplies one.
	 */
	private AcTempCurve tempCurve;
	/**
	 * Per-hour cache indexed by hour of day and refilled with fresh entries on each onStart;
	 * because hours are taken modulo 24, only slots 0 to 23 are ever matched.
	 */
	private TempCurve[] localCurves = new TempCurve[25];

	/**
	 * In a full-day curve (begin equals end), the first and 25th bars both stand for the begin
	 * hour; these references let setSeekBars move them together.
	 */
	private CustomVerticalSeekBar seekBar25, seekBar0;
	private TextView txt_top25, txt_top0;
	/**
	 * Temperature stored for a standby hour; setTemperBars also treats any entry with this
	 * temperature as standby.
	 */
	protected int STDBY_STATUS_TEMP = 0;

	/**
	 * Builds an 11-hour curve from 22:00 to 08:00 and also assigns it to tempCurve. Entries 0 to 2
	 * (hours 22, 23, 0) get the subclass default for the current mode, entries 3 to 5 (hours 1 to
	 * 3) one degree more, and entries 6 to 10 (hours 4 to 8) two degrees more; with a default of
	 * 26, hour 4 gets 28. Each value is also copied into localCurves, so onStart must have filled
	 * that array first.
	 */
	private AcTempCurve getDefaultTemperCurve() {
		tempCurve = new AcTempCurve();
		tempCurve.id = 1;
		tempCurve.time_period = 60;
		tempCurve.begin_hour = 22;
		tempCurve.end_hour = 8;
		tempCurve.count = 11;
		tempCurve.week = 0;
		tempCurve.curves = new TempCurve[tempCurve.count];
		for (int i = 0; i < tempCurve.count; i++) {
			TempCurve temperCurve0 = new TempCurve();
			temperCurve0.time = (byte) ((tempCurve.begin_hour + i) % 24);
			temperCurve0.flag = mode;
			int tEmp = getDefTempByteMode(mode);
			if (i < 3) {
				temperCurve0.tmp = (byte) tEmp;
			} else if (i < 6) {
				temperCurve0.tmp = (byte) (tEmp + 1);
			} else {
				temperCurve0.tmp = (byte) (tEmp + 2);
			}
			tempCurve.curves[i] = temperCurve0;
			localCurves[(tempCurve.begin_hour + i) % 24].tmp = temperCurve0.tmp;

		}
		return tempCurve;
	}

	/**
	 * Linear search of mModeByteList; an unknown mode yields index 0, so it falls back to the
	 * first mode instead of failing.
	 */
	private int getIdxOfModeArr(byte mode) {
		int idx = 0;
		for (int i = 0; i < mModeByteList.size(); i++) {
			if (mModeByteList.get(i) == mode) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	private String getStringByteMode(byte mode) {
		int idx = getIdxOfModeArr(mode);
		return mModeStringList.get(idx);
	}

	/**
	 * Needs localCurves to be populated, which onStart does. An unknown or offline device is
	 * passed to checkStatus, and nothing is drawn.
	 */
	private void getTemperCurveData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null || !dev.is_online) {
			checkStatus(0, handle, dev);
			return;
		}
		// tempCurve is replaced only when the device reports support for this control and holds at
		// least one stored curve; only the first curve is used.
		if ((dev.com_udp_info != null)
				&& dev.com_udp_info.is_support_public_utc_temp_ac_ctrl) {
			if ((dev.com_udp_info.temp_curve != null)
					&& (dev.com_udp_info.temp_curve.length > 0))
				tempCurve = dev.com_udp_info.temp_curve[0];
		}
		if (tempCurve == null) {
			tempCurve = getDefaultTemperCurve();
		}

		TempCurve[] dataList = (TempCurve[]) tempCurve.curves;
		byte tmpMode = 0;
		// Mode comes from the last entry whose flag is neither 0 nor standby; if no entry has one,
		// getDefaultMode chooses it.
		if (dataList != null) {
			for (int i = 0; i < tempCurve.count; i++) {
				TempCurve node = dataList[i];
				if (node != null) {
					if (node.flag != 0 && node.flag != 0x10) {
						tmpMode = (byte) node.flag;
					}
				}
			}
		}
		if (tmpMode == 0 || tmpMode == 0x10) {
			tmpMode = getDefaultMode(dev);
		}
		mode = tmpMode;

		// Copies each stored hour into the hour-indexed cache; for example, begin 22 with i 3
		// lands in slot 1.
		if (dataList != null) {
			for (int i = 0; i < tempCurve.count; i++) {
				int hour = (tempCurve.begin_hour + i) % 24;
				for (int j = 0; j < localCurves.length; j++) {
					if (j == hour) {
						localCurves[j].tmp = dataList[i].tmp;
						localCurves[j].flag = dataList[i].flag;
						localCurves[j].time = (byte) hour;
					}
				}
			}
		}
		setMode(mode);
		setTemperSetShow();
	}

	/**
	 * Boolean mode shows heat when isFirstMode holds and cool otherwise; the list form shows the
	 * name found for the mode byte.
	 */
	private void setMode(byte mode) {
		if (isUseBooleanMode) {
			if (isFirstMode(mode)) {
				modeSwich.setBackgroundResource(R.drawable.button_hot);
				txt_heat.setVisibility(View.VISIBLE);
				txt_cool.setVisibility(View.GONE);
			} else {
				modeSwich.setBackgroundResource(R.drawable.button_cool);
				txt_heat.setVisibility(View.GONE);
				txt_cool.setVisibility(View.VISIBLE);
			}
		} else {
			String modeStr = getStringByteMode(mode);
			txtvMode.setText(modeStr);
		}
	}

	/**
	 * Bar maximum: progress 0 means standby and progress p means min+p-1, so with limits 16 and 30
	 * the range is 15, and progress 15 is 30 degrees.
	 */
	protected int getTempRangeValue() {
		return getTempMaxValue() - getTempMinValue() + 1;
	}

	/**
	 * Both the dragging and drag-finished callbacks go through setSeekBars, so the label and the
	 * curve follow the bar while it moves.
	 */
	private void setSeekbarListener(final int i,
			final CustomVerticalSeekBar seekBar, final TextView txt_top) {
		seekBar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(i, progress, txt_top);
			}
		});
		seekBar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(i, progress, txt_top);
			}

		});

	}

	@SuppressLint("InflateParams")
	private void setTemperBars() {
		lin_vseekbars.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A device's full-day curve has 24 entries with begin equal to end. A 25th entry is
		// appended so that a bar for the begin hour appears at both ends. The appended slot holds
		// the same object as slot 0, so edits through either bar change a single entry.
		if (tempCurve.begin_hour == tempCurve.end_hour
				&& tempCurve.count == 24) {
			tempCurve.count = 25;
			TempCurve[] curves = new TempCurve[tempCurve.count];
			for (int i = 0; i < 24; i++) {
				curves[i] = tempCurve.curves[i];
			}
			curves[tempCurve.count - 1] = new TempCurve();
			curves[tempCurve.count - 1] = tempCurve.curves[0];
			tempCurve.curves = curves;
		}
		for (int i = 0; i < tempCurve.count; i++) {

			View view = inflater.inflate(R.layout.item_verseekbar, null);
			lin_vseekbars.addView(view);
			final TextView txt_top = (TextView) view.findViewById(R.id.txt_top);
			TextView txt_bottom = (TextView) view
					.findViewById(R.id.txt_bottom);
			txt_top.setTextColor(main_color);
			txt_bottom.setTextColor(main_color);
			// Building stops at a null entry; the row just added stays without a progress value or
			// hour label.
			if (tempCurve.curves[i] == null)
				break;
			final CustomVerticalSeekBar seekBar = (CustomVerticalSeekBar) view
					.findViewById(R.id.ver_seekbar);
			seekBar.setMaxProgress(getTempRangeValue());
			seekBar.setBarColor(main_color);
			seekBar.setProgressOffset(0.68f);
			int tempProgress = 0;
			// A standby entry shows at progress 0; otherwise progress is tmp-min+1, so 24 with a
			// minimum of 16 gives 9.
			if (tempCurve.curves[i].flag == 0x10
					|| tempCurve.curves[i].tmp == STDBY_STATUS_TEMP) {
				tempProgress = 0;
				txt_top.setText(getString(R.string.v3_board_power_down));
			} else {
				tempProgress = tempCurve.curves[i].tmp - getTempMinValue() + 1;
				txt_top.setText(MyUtils.getDisplayTemp(this,
						tempCurve.curves[i].tmp)
						+ MyUtils.getTempUintString(this)
						+ "");

			}
			final int temper_progress = tempProgress;
			seekBar.postDelayed(new Runnable() {

				@Override
				public void run() {
					seekBar.setProgress(temper_progress);
				}
			}, 500);
			// The hour label wraps past midnight: with begin 22, bar 3 reads "01".
			txt_bottom.setText(nf.format((tempCurve.begin_hour + i) % 24) + "");
			setSeekbarListener(i, seekBar, txt_top);
			// Remembers both begin-hour bars of a full-day curve for setSeekBars.
			if (tempCurve.begin_hour == tempCurve.end_hour) {
				if (i == 0) {
					seekBar0 = seekBar;
					txt_top0 = txt_top;
				} else if (i == 24) {
					seekBar25 = seekBar;
					txt_top25 = txt_top;
				}
			}

		}

	}

	private void setTemperSetShow() {
		// An end at or before the begin hour, including equal hours, is shown as crossing into the
		// next day, e.g. 22:00~ then the next-day text then 08:00. Afterwards the week selector
		// and the bars are refreshed.
		if (tempCurve.end_hour <= tempCurve.begin_hour)
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour)
					+ ":00~" + getString(R.string.period_timer_cross_day)
					+ nf.format(tempCurve.end_hour) + ":00");
		else
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour)
					+ ":00~" + nf.format(tempCurve.end_hour) + ":00");
		weekSelectView.setWeek(tempCurve.week);
		setTemperBars();
	}

	private void showChooseModeWheel() {
		// 弹出选择框让选模式用Dialog
		showModeDialog(txtvMode);
	}

	/**
	 * The wheel lists mModeStringList, so it needs at least one entry; the first character of the
	 * first entry sets the measuring width. On confirm, the wheel index is mapped back to a mode
	 * byte through mModeByteList.
	 */
	private void showModeDialog(final TextView textView) {

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				this, null);
		// 此处设置滚轮可见项为三个
		wheelDialogAttach.initWheelVisibleItems(3);

		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// 1.设置字符测量用的基准字符，用来测量textview需要的宽度一个文本中的最长个数范围
		wheelDialogAttach.wheel1.setMeasureChar(mModeStringList.get(0)
				.substring(0, 1));

		// 2.设置文本列表，不要有相同的项
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(
				mModeStringList, 0));
		wheelDialogAttach.wheel1.setCurrentItem(getIdxOfModeArr(mode));

		ViewGroup.LayoutParams layoutParams = wheelDialogAttach.wheel1.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wheelDialogAttach.wheel1.setLayoutParams(layoutParams);

		// 获取弹出对话框
		UIHelper.showDefualtDialog(this, wheelDialogAttach,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int idx = wheelDialogAttach.wheel1.getCurrentItems();
						mode = mModeByteList.get(idx);

						String modeStr = getStringByteMode(mode);
						textView.setText(modeStr);
					}

				}, getString(R.string.v3_layout_mode));
	}

	private void showTemperSetDialog() {
		// 弹出选择框Dialog
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				this, null);
		wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
		wheelDialogAttach.initWheelVisibleItems(5);
		// 开始时间

		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(true);
		wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(0, 23,
				"%02d"));
		wheelDialogAttach.wheel1.setCurrentItem(tempCurve.begin_hour);
		// 结束时间
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(true);
		wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(0, 23,
				"%02d"));
		wheelDialogAttach.wheel2.setCurrentItem(tempCurve.end_hour);

		// 获取弹出对话框
		UIHelper.showDefualtDialog(this, wheelDialogAttach,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						byte beignhour = (byte) wheelDialogAttach.wheel1
								.getCurrentItems();
						byte endhour = (byte) wheelDialogAttach.wheel2
								.getCurrentItems();

						// The forward distance from begin to end, wrapping at midnight, must be at
						// least 5 hours unless the two are equal: 22 to 1 gives 3 and is refused,
						// while 22 to 8 gives 10.
						if ((((endhour - beignhour + 24) % 24 < 5) && beignhour != endhour)) {
							AlertToast
									.showAlert(
											getApplicationContext(),
											getString(R.string.timer_type_period_min));
							return;
						}
						tempCurve.begin_hour = beignhour;
						tempCurve.end_hour = endhour;
						tempCurve.time_period = 60;
						// Counts the hours inclusively with wrap: 22 to 8 gives 8-22+1=-13, then
						// (-13+24)%24=11.
						tempCurve.count = (byte) (tempCurve.end_hour
								- tempCurve.begin_hour + 1);
						tempCurve.count = (byte) ((tempCurve.count + 24) % 24);

						// The wrapped count is 1 for equal hours and 0 for a 24-hour span (end one
						// hour before begin, or 0 to 23), so these cases are set directly: 25 for
						// a full day with the begin hour repeated at the end, and 24 otherwise.
						if (tempCurve.end_hour == tempCurve.begin_hour) {
							tempCurve.count = 25;

						} else if ((tempCurve.end_hour - tempCurve.begin_hour) == -1) {
							tempCurve.count = 24;
						} else if (tempCurve.end_hour - tempCurve.begin_hour == 23) {
							tempCurve.count = 24;
						}
						// Fresh entries are built here, so the 25th entry of a full day is a
						// separate object from the first; setSeekBars keeps their values in step.
						tempCurve.curves = new TempCurve[tempCurve.count];
						for (int i = 0; i < tempCurve.count; i++) {
							tempCurve.curves[i] = new TempCurve();
							tempCurve.curves[i].flag = mode;
							int hour = (tempCurve.begin_hour + i) % 24;

							// For the matching hour, a standby hour keeps its standby flag and
							// temperature, a non-zero stored temperature is kept, and an hour
							// with no stored value gets the default temperature.
							for (int j = 0; j < localCurves.length; j++) {
								if (j == hour) {
									tempCurve.curves[i].time = (byte) hour;
									if (localCurves[j].flag == 0x10) {
										tempCurve.curves[i].tmp = localCurves[j].tmp;
										tempCurve.curves[i].flag = 0x10;
									} else if (localCurves[j].tmp != 0) {
										tempCurve.curves[i].tmp = localCurves[j].tmp;
									} else {
										tempCurve.curves[i].tmp = (byte) getDefaultTempValue();
									}
									break;
								}
							}
						}
						// Redraws the time label and the bars for the new range.
						setTemperSetShow();
					}
				}, getString(R.string.period_set));

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		switch (v.getId()) {
		case R.id.rel_temperset_time:
			showTemperSetDialog();
			break;

		case R.id.modeSwich:
		case R.id.modeRl:
			// Unless isFirstMode and getModeByIsFirstMode are overridden, this toggle leaves mode
			// unchanged.
			if (isUseBooleanMode) {
				// 使用开关形式
				mode = getModeByIsFirstMode(!isFirstMode(mode));
				setMode(mode);
			} else {
				// 使用滚轮形式
				showChooseModeWheel();
			}
			break;

		case R.id.btn_temperset_save:
			// Uses a fixed id and a 60-minute step, with the week taken from the selector. The
			// button stays disabled unless the save is refused or fails.
			tempCurve.enable = true;
			tempCurve.id = 1;
			tempCurve.time_period = 60;
			tempCurve.week = (byte) weekSelectView.getWeek();
			btn_temperset_save.setEnabled(false);
			// Kept so that a refused or failed save restores the 25-entry view of a full day.
			TempCurve[] shownCurves = tempCurve.curves;
			int shownCount = tempCurve.count;
			// A full day is sent as 24 entries: the repeated begin hour at the end is dropped.
			if (tempCurve.begin_hour == tempCurve.end_hour) {
				tempCurve.count = 24;
				TempCurve[] tc = new TempCurve[tempCurve.count];
				for (int i = 0; i < tempCurve.count; i++) {
					tc[i] = tempCurve.curves[i];
				}
				tempCurve.curves = tc;
			}
			byte mode = this.mode;
			// Every non-standby hour takes the current mode, whatever mode it had when loaded.
			for (TempCurve tc : tempCurve.curves) {
				if (tc != null) {
					if (tc.flag != 0x10) {
						tc.flag = mode;
					}
				}
			}
			// Refuses a curve in which every hour is standby.
			boolean hasModel = false;
			for (TempCurve tc : tempCurve.curves) {
				if (tc != null) {
					if (tc.flag != 0x10) {
						hasModel = true;
						break;
					}
				}
			}
			if (!hasModel) {
				AlertToast.showAlert(this,
						(getString(R.string.timer_type_period_set_temp)));
				tempCurve.curves = shownCurves;
				tempCurve.count = (byte) shownCount;
				btn_temperset_save.setEnabled(true);
				return;
			}
			// Any non-zero result from sendCmd is treated as failure: the shown curve is restored,
			// the error goes to CLib.showRSErro, and the screen stays open.
			int ret = sendCmd(tempCurve);
			if (ret != 0) {
				tempCurve.curves = shownCurves;
				tempCurve.count = (byte) shownCount;
				btn_temperset_save.setEnabled(true);
				CLib.showRSErro(getBaseContext(), ret);
				return;
			}
			finish();

			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		txtvMode = (TextView) findViewById(R.id.txt_temperset_mode);

		viewModeArrow = findViewById(R.id.img_item_mode_arrow);

		txt_cool = (TextView) findViewById(R.id.coolTv);
		txt_heat = (TextView) findViewById(R.id.heatTv);
		modeSwich = findViewById(R.id.modeSwich);

		ImageView img_item_arrow = (ImageView) findViewById(R.id.img_item_arrow);
		rel_temperset_time = findViewById(R.id.rel_temperset_time);
		txt_temperset_time = (TextView) findViewById(R.id.txt_temperset_time);
		btn_temperset_save = (Button) findViewById(R.id.btn_temperset_save);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);

		setSubViewOnClickListener(btn_temperset_save);
		setSubViewOnClickListener(rel_temperset_time);

		lin_vseekbars = (LinearLayout) findViewById(R.id.lin_vseekbars);
		img_item_arrow.setColorFilter(main_color);
		txt_temperset_time.setTextColor(main_color);

		setOnClickListner(modeSwich);
		// isUseBooleanMode must already be set by setModeStringList here, because it chooses
		// between the switch and the text-plus-arrow form.
		if (isUseBooleanMode) {
			modeSwich.setVisibility(View.VISIBLE);
			txtvMode.setVisibility(View.GONE);
			viewModeArrow.setVisibility(View.GONE);
		} else {
			modeSwich.setVisibility(View.GONE);
			txtvMode.setVisibility(View.VISIBLE);
			viewModeArrow.setVisibility(View.VISIBLE);
		}
		setSubViewOnClickListener(findViewById(R.id.modeRl));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_tmperset);

		Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle", 0);
		// setMode reads the mode lists here or, in boolean mode, the switch views, so those must
		// already be set up.
		setMode(mode);
		setTitle(getString(R.string.temper_curve));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start discards hour values left from an earlier visit before reloading from the
		// device.
		for (int i = 0; i < localCurves.length; i++) {
			localCurves[i] = new TempCurve();
		}

		getTemperCurveData();
	}

	/**
	 * Sends the curve to the device; this class treats 0 as success and any other value as an
	 * error code.
	 */
	protected abstract int sendCmd(AcTempCurve curve);

	/**
	 * Default temperature for each hour of the built-in curve, for the given mode.
	 */
	protected abstract byte getDefTempByteMode(byte mode);

	/**
	 * Temperature given to an hour with no stored value when the time range changes.
	 */
	protected abstract int getDefaultTempValue();

	protected abstract byte getDefaultMode(DevInfo dev);

	/**
	 * Lowest temperature, shown at progress 1.
	 */
	protected abstract int getTempMinValue();

	protected abstract int getTempMaxValue();

	/**
	 * The two lists are parallel, and every index of the byte list must also exist in the string
	 * list. setMode, the mode wheel and initSubView read these values, so this must run before
	 * they do.
	 */
	protected void setModeStringList(ArrayList<String> modeStringList,
			ArrayList<Byte> modeByteList, boolean isUseBooleanMode) {
		this.mModeStringList = modeStringList;
		this.mModeByteList = modeByteList;
		this.isUseBooleanMode = isUseBooleanMode;
	}

	/**
	 * 第一个模式为热模式，取反为冷模式。 可以根据项目重写此方法，对模式进行重新定义
	 */
	protected boolean isFirstMode(byte stMode) {
		// The base version always returns false, so boolean mode shows cool.
		return false;
	}

	protected byte getModeByIsFirstMode(boolean boolModeForAllLyoutUseInternal) {
		// The base version ignores its argument and returns the current mode.
		return mode;
	}

	protected void setSeekBarDisplay(int i, int progress, TextView txt_top) {
		// Progress 0 marks the hour as standby with STDBY_STATUS_TEMP; otherwise the temperature
		// is min+progress-1 with the current mode, so min 16 and progress 9 give 24.
		if (progress == 0) {
			txt_top.setText(getString(R.string.v3_board_power_down));
			tempCurve.curves[i].flag = 0x10;
			tempCurve.curves[i].tmp = (byte) STDBY_STATUS_TEMP;

		} else {
			txt_top.setText(MyUtils.getDisplayTemp(this, getTempMinValue()
					+ progress - 1)
					+ MyUtils.getTempUintString(this));
			tempCurve.curves[i].flag = mode;
			tempCurve.curves[i].tmp = (byte) (getTempMinValue() + progress - 1);
		}
		// Mirrors the value into the hour cache so showTemperSetDialog keeps it if the range
		// changes; begin 22 with i 3 updates slot 1.
		int hour = (tempCurve.begin_hour + i) % 24;
		for (int j = 0; j < localCurves.length; j++) {
			if (j == hour) {
				localCurves[j].tmp = tempCurve.curves[i].tmp;
				localCurves[j].flag = tempCurve.curves[i].flag;
				localCurves[j].time = (byte) hour;
			}
		}
	}

	protected void setSeekBars(int i, int progress, TextView txt_top) {
		// In a full day, bars 0 and 24 both stand for the begin hour, so moving one also sets the
		// other's progress and entry; seekBar0 and seekBar25 come from setTemperBars.
		if (tempCurve.begin_hour == tempCurve.end_hour) {
			if (i == 0) {
				seekBar25.setProgress(progress);
				setSeekBarDisplay(24, progress, txt_top25);
			} else if (i == 24) {
				seekBar0.setProgress(progress);
				setSeekBarDisplay(0, progress, txt_top0);
			}
		}
		setSeekBarDisplay(i, progress, txt_top);
	}
}
