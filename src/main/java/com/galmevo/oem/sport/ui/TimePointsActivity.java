/*
 * Shows and edits a thermostat's schedule of twelve time points, four for each of the work_day,
 * sat_day and sun_day groups of SbtSmartInfo. onCreate reads the device handle from the intent,
 * and initSubView wires twelve rows whose list order defines a point index from 0 to 11. On each
 * resume, refreshData loads the device's day arrays, or placeholder arrays, into sbtDay5/6/7 and
 * renders them. Tapping a row opens a wheel dialog that writes hour and temperature into those
 * arrays and sets edited, which stops status messages from reloading them. Save attaches the three
 * arrays to smartInfo and sends them through CLib, and CallbackHandler reacts to the outcome.
 */
package com.galmevo.oem.sport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtSmartInfo;
import com.ixnezo.clib.SbtSmartItem;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class TimePointsActivity extends BaseActivity {
	/**
	 * Marker hour outside the 0 to 23 range; any point carrying it is shown with blank text.
	 */
	private final static int INVAID_DATA = 100;

	/**
	 * Day-group header labels from a string array; setDefualt reads entries 0 to 2, and
	 * refreshDisPlay uses the length to work out the group.
	 */
	private String[] TITLES = null;
	private String[] CONTENT_TITLES = null;

	/**
	 * Device handle from the intent, or 0 without extras; it selects the device in SportDev and
	 * filters CallbackHandler events.
	 */
	private int handle;
	private Bundle Extras;
	private TextView txtTitle5, txtTitle6, txtTitle7;
	private ImageView imgTitle5, imgTitle6, imgTitle7;

	private TextView txt_title5_1, txt_title5_2, txt_title5_3, txt_title5_4,
			txt_title6_1, txt_title6_2, txt_title6_3, txt_title6_4,
			txt_title7_1, txt_title7_2, txt_title7_3, txt_title7_4;
	private TextView txt_content5_1, txt_content5_2, txt_content5_3,
			txt_content5_4, txt_content6_1, txt_content6_2, txt_content6_3,
			txt_content6_4, txt_content7_1, txt_content7_2, txt_content7_3,
			txt_content7_4;
	// 所有日期一样 的时间
	private ArrayList<TextView> txtListTieles = new ArrayList<TextView>();
	// 根据所有size来设置输入框内容
	private ArrayList<TextView> txtListContents = new ArrayList<TextView>();
	private SbtSmartInfo smartInfo;
	/**
	 * Point arrays for the three groups, read by slot 0 to 3; addSaveBtn attaches them to
	 * work_day, sat_day and sun_day in that order.
	 */
	private SbtSmartItem[] sbtDay5, sbtDay6, sbtDay7;
	/**
	 * Latest thermostat snapshot; its min_temp and max_temp define the temperature wheel and the
	 * offset used to convert positions.
	 */
	private SbtThermostat sbtThermo;
	// Set when the dialog changes a point; the points are then unsaved.
	private boolean edited;

	/**
	 * Clearing first means a repeated call replaces the list; the argument order becomes the point
	 * index that refreshDisPlay uses.
	 */
	private void addContentList(TextView... txtlist) {
		txtListContents.clear();
		for (TextView item : txtlist) {
			txtListContents.add(item);
		}
	}

	private void addSaveBtn() {
		addTitleButton(getString(R.string.common_save),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null == smartInfo) {
							return;
						}
						// A missing day container is created so that all three arrays can be
						// attached, including placeholder arrays from newInvalidDay.
						if (null == smartInfo.work_day)
							smartInfo.work_day = new SbtSmartInfo.SbtSmartDay();
						if (null == smartInfo.sat_day)
							smartInfo.sat_day = new SbtSmartInfo.SbtSmartDay();
						if (null == smartInfo.sun_day)
							smartInfo.sun_day = new SbtSmartInfo.SbtSmartDay();
						smartInfo.work_day.si = sbtDay5;
						smartInfo.sat_day.si = sbtDay6;
						smartInfo.sun_day.si = sbtDay7;
						// smartInfo is only assigned when the device returned thermostat data;
						// with none nothing is sent. The outcome arrives later as message
						// 1297 or 1298 in CallbackHandler.
						int ret = CLib.ClSbtSetSmartSetting(handle, smartInfo);
						System.out.println("----time save ret: " + ret);
					}
				});
	}

	private void addTitleList(TextView... txtlist) {
		txtListTieles.clear();
		for (TextView item : txtlist) {
			txtListTieles.add(item);
		}
	}

	/**
	 * Four items match the slot count that refreshDisPlay and showTimeSetDialog reach with % 4.
	 */
	private SbtSmartItem[] newInvalidDay() {
		SbtSmartItem[] items = new SbtSmartItem[4];
		for (int i = 0; i < items.length; i++) {
			items[i] = new SbtSmartItem();
			items[i].hour = INVAID_DATA;
		}
		return items;
	}

	private void getExtas() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle", 0);
		}
	}

	/** 刷新数据 **/
	private void refreshData() {
		// Re-reads the device state on every resume, and on status messages while no dialog edit
		// is unsaved, replacing the arrays.
		sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);

		// Each day is read only if present, so a day the device omits keeps whatever array the
		// field already held, including placeholders from an earlier call.
		if (null != sbtThermo) {
			smartInfo = sbtThermo.smart_info;
			if (null != smartInfo) {
				if (null != smartInfo.work_day) {
					sbtDay5 = smartInfo.work_day.si;
				}
				if (null != smartInfo.sat_day) {
					sbtDay6 = smartInfo.sat_day.si;
				}
				if (null != smartInfo.sun_day) {
					sbtDay7 = smartInfo.sun_day.si;
				}
			}
		}
		// 无效数据
		if (null == sbtDay5) {
			// Each of the four slots gets its own placeholder object, marked only by
			// hour = INVAID_DATA.
			sbtDay5 = newInvalidDay();
		}
		// 无效数据
		if (null == sbtDay6) {
			sbtDay6 = newInvalidDay();
		}
		// 无效数据
		if (null == sbtDay7) {
			sbtDay7 = newInvalidDay();
		}

		refreshDisPlay();
	}

	private void refreshDisPlay() {

		for (int i = 0; i < txtListContents.size(); i++) {
			TextView item = txtListContents.get(i);
			// With three titles the divisor is 4, so i = 6 gives group 6 / 4 = 1 (sbtDay6) and
			// slot 6 % 4 = 2.
			int type = i / (TITLES.length + 1);
			switch (type) {
			case 0:
				SbtSmartItem item5 = sbtDay5[i % 4];
				// A real point with hour 7 and temp 21 is rendered as "7:00  21℃"; a missing slot
				// or a placeholder clears the text.
				if (item5 == null || item5.hour == INVAID_DATA) {
					item.setText("");
				} else {
					item.setText(item5.hour + ":00  " + item5.temp + "℃");
				}
				break;
			case 1:
				SbtSmartItem item6 = sbtDay6[i % 4];
				if (item6 == null || item6.hour == INVAID_DATA) {
					item.setText("");
				} else {
					item.setText(item6.hour + ":00  " + item6.temp + "℃");
				}
				break;
			case 2:
				SbtSmartItem item7 = sbtDay7[i % 4];
				if (item7 == null || item7.hour == INVAID_DATA) {
					item.setText("");
				} else {
					item.setText(item7.hour + ":00  " + item7.temp + "℃");
				}
				break;
			}
		}
	}

	private void setDefualt() {
		imgTitle5.setVisibility(View.INVISIBLE);
		imgTitle6.setVisibility(View.INVISIBLE);
		imgTitle7.setVisibility(View.INVISIBLE);
		txtTitle5.setText(TITLES[0]);
		txtTitle6.setText(TITLES[1]);
		txtTitle7.setText(TITLES[2]);

		// The same four point labels repeat for each group: row i gets CONTENT_TITLES[i % 4].
		for (int i = 0; i < txtListTieles.size(); i++) {
			TextView item = txtListTieles.get(i);
			item.setText(CONTENT_TITLES[i % 4]);
		}

	}

	/** 设置时间 对话框 **/
	private void showTimeSetDialog(final int index) {
		// Builds two wheels, hour and temperature, preset from the point at index; the result is
		// written back only when OK is pressed.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.wheel_time_temper, null);

		final WheelView wheel_time1 = (WheelView) v.findViewById(R.id.time);
		wheel_time1.setCyclic(false);
		wheel_time1.setLabel("");
		wheel_time1.setVisibleItems(3);
		wheel_time1.SetTimerWheel(-1);

		final WheelView wheel_temper = (WheelView) v
				.findViewById(R.id.temper);
		wheel_temper.setCyclic(false);
		wheel_temper.setLabel("");
		wheel_temper.setVisibleItems(3);
		wheel_temper.SetTimerWheel(-1);

		ArrayList<String> items = new ArrayList<String>();
		// The range is inclusive: min_temp 5 and max_temp 35 give 31 entries, and the fallback
		// gives 23 entries, from 10 to 32.
		if (null != sbtThermo) {
			for (int i = sbtThermo.min_temp; i <= sbtThermo.max_temp; i++)
				items.add(String.valueOf(i) + "℃");
		} else {
			for (int i = 10; i <= 32; i++)
				items.add(String.valueOf(i) + "℃");
		}
		wheel_temper.setAdapter(new StringWheelAdapter(items, 1));

		ArrayList<String> times = new ArrayList<String>();
		// The list starts at 0:00, so a wheel position equals the hour and needs no offset either
		// way.
		for (int i = 0; i < 23; i++)
			times.add(String.valueOf(i) + ":00");
		wheel_time1.setAdapter(new StringWheelAdapter(times, 1));

		// 设置值
		SbtSmartItem tempItem = null;
		// index / 4 picks the group and index % 4 the slot; index 9 gives sbtDay7, slot 1.
		int type = index / 4;
		switch (type) {
		case 0:
			if (null != sbtDay5) {
				tempItem = sbtDay5[index % 4];
			}
			break;
		case 1:
			if (null != sbtDay6) {
				tempItem = sbtDay6[index % 4];
			}
			break;
		case 2:
			if (null != sbtDay7) {
				tempItem = sbtDay7[index % 4];
			}
			break;
		}
		if (null != tempItem) {
			// A temperature becomes a wheel position by subtracting min_temp: with min_temp 5, a
			// temp of 20 becomes position 15. sbtThermo is read here, and the click handler opens
			// this dialog only while sbtThermo is non-null.
			wheel_temper.setCurrentItem(tempItem.temp - sbtThermo.min_temp);
			wheel_time1.setCurrentItem(tempItem.hour);
		}

		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setCancelable(true);
		customDialog.setTitle(getString(R.string.sport_points_time_title));
		customDialog.setView(v);
		customDialog.setOutsideCancelable(true);
		customDialog.setTitleLineVisible(false);
		customDialog.setTitleColor(main_color);
		customDialog.setBtnTextColor(main_color);
		customDialog.setBgRid(R.color.white);

		customDialog.setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog,
							int which, CharSequence charSequence) {
						dialog.dismiss();
						// 设置到smartInfo
						SbtSmartItem tempItem = null;
						int type = index / 4;
						switch (type) {
						case 0:
							if (null != sbtDay5) {
								tempItem = sbtDay5[index % 4];
							}
							break;
						case 1:
							if (null != sbtDay6) {
								tempItem = sbtDay6[index % 4];
							}
							break;
						case 2:
							if (null != sbtDay7) {
								tempItem = sbtDay7[index % 4];
							}
							break;
						}
						if (tempItem != null) {
							// The values are written in place into the array element, which is the
							// same object that addSaveBtn later attaches to smartInfo.
							tempItem.hour = (byte) wheel_time1
									.getCurrentItems();
							// Reverses the earlier offset: position 15 plus min_temp 5 stores 20.
							tempItem.temp = (byte) (wheel_temper
									.getCurrentItems() + sbtThermo.min_temp);
						}
						edited = true;
						// Only the display changes; nothing is sent to the device until Save is
						// pressed.
						refreshDisPlay();

					}
				});

		customDialog.setNegativeButton(getString(R.string.common_cancle),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog,
							int which, CharSequence charSequence) {
						dialog.dismiss();
					}
				});
		customDialog.show();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		// Events for other devices are ignored, so a status change elsewhere does not reload this
		// screen.
		if (handle != obj_handle)
			return;
		switch (event) {
		case CLib.SAE_COMMON_CTRL_OK:// 设置成功
			AlertToast.showAlert(this, getString(R.string.common_success));
			// Success closes the screen, so the edited points are not shown again here.
			finish();
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:// 设置失败
			// On failure the screen stays open with the edited points, and edited stays set, so
			// status messages still do not overwrite them.
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.UE_INFO_MODIFY:// 设备状态刷新
			// Once the dialog has changed a point, status messages no longer replace the unsaved
			// points.
			if (!edited)
				refreshData();
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Taps are ignored until a thermostat snapshot has loaded, which keeps the dialog's
		// min_temp reads valid.
		if (null != sbtThermo) {
			// 根据点击的条目确定时间点序号
			int id = v.getId();
			int index = 0;
			// Row includeR_C maps to index (R - 1) * 4 + (C - 1), so include2_3 gives 6, matching
			// the order of the title and content lists.
			switch (id) {
			case R.id.include1_1:
				index = 0;
				break;
			case R.id.include1_2:
				index = 1;
				break;
			case R.id.include1_3:
				index = 2;
				break;
			case R.id.include1_4:
				index = 3;
				break;
			case R.id.include2_1:
				index = 4;
				break;
			case R.id.include2_2:
				index = 5;
				break;
			case R.id.include2_3:
				index = 6;
				break;
			case R.id.include2_4:
				index = 7;
				break;
			case R.id.include3_1:
				index = 8;
				break;
			case R.id.include3_2:
				index = 9;
				break;
			case R.id.include3_3:
				index = 10;
				break;
			case R.id.include3_4:
				index = 11;
				break;
			}
			// The switch control shares this callback but does not open the point dialog.
			if (id != R.id.checkbox_switch) {
				showTimeSetDialog(index);
			}

		}

	}

	@Override
	protected void initSubView() {
		// The three group headers carry only an arrow and a title; each point row carries a title
		// and a content text.
		View include1 = findViewById(R.id.include1);
		imgTitle5 = (ImageView) include1.findViewById(R.id.arrow_item);
		txtTitle5 = (TextView) include1.findViewById(R.id.txt_item_title);

		View include2 = findViewById(R.id.include2);
		imgTitle6 = (ImageView) include2.findViewById(R.id.arrow_item);
		txtTitle6 = (TextView) include2.findViewById(R.id.txt_item_title);

		View include3 = findViewById(R.id.include3);
		imgTitle7 = (ImageView) include3.findViewById(R.id.arrow_item);
		txtTitle7 = (TextView) include3.findViewById(R.id.txt_item_title);

		View include1_1 = findViewById(R.id.include1_1);
		txt_title5_1 = (TextView) include1_1.findViewById(R.id.txt_item_title);
		txt_content5_1 = (TextView) include1_1
				.findViewById(R.id.txt_item_content);

		View include1_2 = findViewById(R.id.include1_2);
		txt_title5_2 = (TextView) include1_2.findViewById(R.id.txt_item_title);
		txt_content5_2 = (TextView) include1_2
				.findViewById(R.id.txt_item_content);

		View include1_3 = findViewById(R.id.include1_3);
		txt_title5_3 = (TextView) include1_3.findViewById(R.id.txt_item_title);
		txt_content5_3 = (TextView) include1_3
				.findViewById(R.id.txt_item_content);

		View include1_4 = findViewById(R.id.include1_4);
		txt_title5_4 = (TextView) include1_4.findViewById(R.id.txt_item_title);
		txt_content5_4 = (TextView) include1_4
				.findViewById(R.id.txt_item_content);

		View include2_1 = findViewById(R.id.include2_1);
		txt_title6_1 = (TextView) include2_1.findViewById(R.id.txt_item_title);
		txt_content6_1 = (TextView) include2_1
				.findViewById(R.id.txt_item_content);

		View include2_2 = findViewById(R.id.include2_2);
		txt_title6_2 = (TextView) include2_2.findViewById(R.id.txt_item_title);
		txt_content6_2 = (TextView) include2_2
				.findViewById(R.id.txt_item_content);

		View include2_3 = findViewById(R.id.include2_3);
		txt_title6_3 = (TextView) include2_3.findViewById(R.id.txt_item_title);
		txt_content6_3 = (TextView) include2_3
				.findViewById(R.id.txt_item_content);

		View include2_4 = findViewById(R.id.include2_4);
		txt_title6_4 = (TextView) include2_4.findViewById(R.id.txt_item_title);
		txt_content6_4 = (TextView) include2_4
				.findViewById(R.id.txt_item_content);

		View include3_1 = findViewById(R.id.include3_1);
		txt_title7_1 = (TextView) include3_1.findViewById(R.id.txt_item_title);
		txt_content7_1 = (TextView) include3_1
				.findViewById(R.id.txt_item_content);

		View include3_2 = findViewById(R.id.include3_2);
		txt_title7_2 = (TextView) include3_2.findViewById(R.id.txt_item_title);
		txt_content7_2 = (TextView) include3_2
				.findViewById(R.id.txt_item_content);

		View include3_3 = findViewById(R.id.include3_3);
		txt_title7_3 = (TextView) include3_3.findViewById(R.id.txt_item_title);
		txt_content7_3 = (TextView) include3_3
				.findViewById(R.id.txt_item_content);

		View include3_4 = findViewById(R.id.include3_4);
		txt_title7_4 = (TextView) include3_4.findViewById(R.id.txt_item_title);
		txt_content7_4 = (TextView) include3_4
				.findViewById(R.id.txt_item_content);

		// The order here must match the index mapping in baseViewOnClickListerCallBack, so that
		// row i shows and edits point i.
		addTitleList(txt_title5_1, txt_title5_2, txt_title5_3, txt_title5_4,
				txt_title6_1, txt_title6_2, txt_title6_3, txt_title6_4,
				txt_title7_1, txt_title7_2, txt_title7_3, txt_title7_4);

		addContentList(txt_content5_1, txt_content5_2, txt_content5_3,
				txt_content5_4, txt_content6_1, txt_content6_2, txt_content6_3,
				txt_content6_4, txt_content7_1, txt_content7_2, txt_content7_3,
				txt_content7_4);

		AppStyleManager.<View> setClickWhiteSelectorStyle(this, include1,
				include2, include3, include1_1, include1_2, include1_3,
				include1_4, include2_1, include2_2, include2_3, include2_4,
				include3_1, include3_2, include3_3, include3_4);
		// Sets the header and point labels from TITLES and CONTENT_TITLES, which onCreate loads
		// before the layout is set.
		setDefualt();
		setOnClickListner(include1_1, include1_2, include1_3, include1_4,
				include2_1, include2_2, include2_3, include2_4, include3_1,
				include3_2, include3_3, include3_4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arrays are loaded before setContentView, because setDefualt and refreshDisPlay
		// index into them.
		TITLES = getResources().getStringArray(R.array.sport_point_time_type);
		CONTENT_TITLES = getResources().getStringArray(
				R.array.sport_point_time);
		// Reads handle before the layout and the save button exist, since every later device call
		// uses it.
		getExtas();
		setContentView(R.layout.page_times);
		setTitleVisibility(true);
		setTitle(getString(R.string.sport_points_title));
		addSaveBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the status-message path, this reload does not check edited.
		refreshData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
