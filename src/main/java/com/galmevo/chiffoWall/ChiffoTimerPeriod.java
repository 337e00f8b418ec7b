/*
 * Edits one day's heating timer: eight sections, each with an on/off checkbox and a vertical
 * seekbar that sets its temperature. onCreate reads the handle, day and mode, asks the device to
 * refresh that day's timer and shows a progress dialog. Device callbacks then dismiss the dialog
 * and reload the sections through getDevInfo, which redraws the controls after a short delay. User
 * edits write straight into section_timers and clear is_refresh, so later callbacks stop
 * overwriting them. The save button sends the array back for the day, and the mode picks the
 * temperature range each seekbar covers.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoSectionTimer;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ChiffoTimerPeriod extends BaseActivity {
	/**
	 * Mode values passed in the mode_type extra; each selects a temperature range: water 35–65,
	 * floor 25–60, radiator 30–80 ℃.
	 */
	public static final int TIMER_PERIOD_TYPE_MODE_WATER = 1;
	public static final int TIMER_PERIOD_TYPE_MODE_FLOOR = 2;
	public static final int TIMER_PERIOD_TYPE_MODE_RADIATOR = 3;
	private DevInfo dev;
	private Bundle Extras;
	private int handle;
	private int week_index;
	private int mode_type;
	/**
	 * Span of the seekbar and the temperature at progress zero for the current mode, so a
	 * temperature is process_min + progress; both stay 0 for a mode other than these three.
	 */
	private int processInterval = 0;
	private int process_min = 0;
	private CustomProgressBarDialog cpBarDialog;
	/**
	 * The same array object held in the device info for this day, so edits here change that record
	 * directly; the display code reads indices 0 to 7.
	 */
	private ChiffoSectionTimer section_timers[];
	/**
	 * is_refresh false means the user has changed a control and callbacks must not reload;
	 * is_first_refresh lets the first callback reload regardless.
	 */
	private boolean is_refresh = true;
	private boolean is_first_refresh = true;
	/**
	 * Controls for sections 0 to 7 in index order, filled by initSubView.
	 */
	private ArrayList<CheckBox> checkList = new ArrayList<CheckBox>(8);
	private ArrayList<TextView> txtvList_curprocess = new ArrayList<TextView>(8);
	private ArrayList<CustomVerticalSeekBar> seekBarList = new ArrayList<CustomVerticalSeekBar>(8);

	private void dismissProcessBarDialog() {
		if ((null != cpBarDialog) && cpBarDialog.isShowing()) {
			cpBarDialog.dismiss();
		}
	}
	
	/**
	 * Finds the device through CLib for a phone user, or otherwise through the owning user's
	 * master device, then takes the section list for week_index.
	 */
	private void getDevInfo() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo u_info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (u_info != null ) {
				dev = u_info.getMasterDeviceInfo();
			}
		}
		
		ChiffoWall chi_info = null;
		if (dev != null && dev.com_udp_info != null) {
			chi_info = (ChiffoWall)dev.com_udp_info.device_info;
		}
		
		// week_index 0 to 7 is looked up here, with 7 read as Sunday (0).
		if (chi_info != null && chi_info.timer_info != null && week_index >= 0 && week_index <= 7) {
			section_timers = chi_info.timer_info[week_index % 7].items;
		}
		
		if (section_timers != null) {
			// The 500 ms delay sets is_refresh back to true before and after redrawing (the
			// redraw's own checkbox changes clear it), which lets later device callbacks refresh
			// the view again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					is_refresh = true;
					setSeekbarsDisplay();
					is_refresh = true;
				}
			}, 500);
		}
		
		// Cleared even when no timers were found, so after this first pass only is_refresh decides
		// whether callbacks reload.
		is_first_refresh = false;
	}
	
	/**
	 * Builds the page title; 0 and 7 both give Sunday and any other value gives an empty title.
	 */
	private String getWeekDesp(int week) {
		String week_desp = "";
		switch (week) {
		case 0:
			week_desp = "星期日";
			break;
		case 1:
			week_desp = "星期一";
			break;
		case 2:
			week_desp = "星期二";
			break;
		case 3:
			week_desp = "星期三";
			break;
		case 4:
			week_desp = "星期四";
			break;
		case 5:
			week_desp = "星期五";
			break;
		case 6:
			week_desp = "星期六";
			break;
		case 7:
			week_desp = "星期日";
			break;
		default:
			break;
		}
		return week_desp;
	}
	
	private void setCheckListener(final int index, CheckBox box) {
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the enable flag into the shared section so saving sends it; before timers
				// arrive the tick only marks the edit.
				is_refresh = false;
				if (section_timers != null) {
					section_timers[index].is_enable = isChecked;
				}
			}
		});
	}
	
	private void setSeekbarListener(final int index, CustomVerticalSeekBar seekbar) {
		// Both the final value and in-drag changes update the temperature and label, so the label
		// follows the thumb while dragging.
		seekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int process) {
				is_refresh = false;
				setSeekBarDisplay(index, process);
			}
		});
		
		seekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int process) {
				is_refresh = false;
				setSeekBarDisplay(index, process);
			}
		});
	}
	
	/**
	 * Sets every seekbar's span for the mode and shows the mode's midpoint as a placeholder until
	 * device data arrives; for radiator that is 30 + 50/2 = 55.
	 */
	private void setSeekbarsAttr() {
		for (int i=0; i<8; i++) {
			CustomVerticalSeekBar sb_temp = seekBarList.get(i);
			
			//设置对应mode的seekbar属性
			if (mode_type == TIMER_PERIOD_TYPE_MODE_WATER) {
				process_min = 35;
				processInterval = 65 - process_min;
			} else if (mode_type == TIMER_PERIOD_TYPE_MODE_FLOOR) {
				process_min = 25;
				processInterval = 60 - process_min;
			} else if (mode_type == TIMER_PERIOD_TYPE_MODE_RADIATOR) {
				process_min = 30;
				processInterval = 80 - process_min;
			}
			
			System.out.println("---mode_type: " + mode_type);
			System.out.println("---processInterval: " + processInterval +", process_min: " + process_min);
			
			sb_temp.setMaxProgress(processInterval);
			sb_temp.setProgress(process_min + processInterval/2);
			sb_temp.setBarColor(getResources().getColor(R.color.chiffo_on));
			txtvList_curprocess.get(i).setText(String.valueOf(process_min + processInterval/2));
		}
	}
	
	/**
	 * Requires section_timers to hold at least eight entries. Each temperature is clamped into the
	 * mode range and written back, so a later save sends the clamped value; in floor mode, for
	 * example, 70 becomes 60 and the bar shows progress 60 - 25 = 35.
	 */
	private void setSeekbarsDisplay() {
		for (int i=0; i<8; i++) {
			CustomVerticalSeekBar sb_temp = seekBarList.get(i);
			ChiffoSectionTimer section = section_timers[i];
			TextView txtv_curprocess = txtvList_curprocess.get(i);
			CheckBox check_temp = checkList.get(i);
			
			if (mode_type == TIMER_PERIOD_TYPE_MODE_WATER) {
				if (section.temp < 35)
					section.temp = 35;
				if (section.temp > 65)
					section.temp = 65;
			} else if (mode_type == TIMER_PERIOD_TYPE_MODE_FLOOR) {
				if (section.temp < 25)
					section.temp = 25;
				if (section.temp > 60)
					section.temp = 60;
			} else if (mode_type == TIMER_PERIOD_TYPE_MODE_RADIATOR) {
				if (section.temp < 30)
					section.temp = 30;
				if (section.temp > 80)
					section.temp = 80;
			}
			
			check_temp.setChecked(section.is_enable);
			txtv_curprocess.setText(section.temp + "℃");
			sb_temp.setProgress(section.temp - process_min);
		}
	}
	
	/**
	 * Created once and reused; it can be cancelled with back but not by touching outside.
	 */
	private void showProcessBarDialog() {
		if (null == cpBarDialog) {
			cpBarDialog = new CustomProgressBarDialog(this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}

		if (!cpBarDialog.isShowing()) {
			cpBarDialog.show();
		}
	}
	
	@Override
	public void CallbackHandler(int message, int param1, int param2){
		switch (message) {
			case CLib.UE_INFO_MODIFY:
			case CLib.SAE_COMMON_CTRL_OK:
			case CLib.SAE_COMMON_CTRL_FAILED:
				dismissProcessBarDialog();
				if ((is_refresh && !is_first_refresh) || is_first_refresh) {
					getDevInfo();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_save) {
			// Without loaded sections there is nothing to send.
			if (section_timers == null) {
				return;
			}
			// Week index 7 is sent as 0, matching how the lookup treats 7 as Sunday; the field
			// itself is changed too.
			if (week_index == 7) {
				week_index = 0;
			}
			ChiffoWall.ChiffoCtrlTimer(handle, section_timers, week_index);
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		CustomVerticalSeekBar ver_seekbar1;
		CustomVerticalSeekBar ver_seekbar2;
		CustomVerticalSeekBar ver_seekbar3;
		CustomVerticalSeekBar ver_seekbar4;
		CustomVerticalSeekBar ver_seekbar5;
		CustomVerticalSeekBar ver_seekbar6;
		CustomVerticalSeekBar ver_seekbar7;
		CustomVerticalSeekBar ver_seekbar8;
	
		CheckBox check1;
		CheckBox check2;
		CheckBox check3;
		CheckBox check4;
		CheckBox check5;
		CheckBox check6;
		CheckBox check7;
		CheckBox check8;
		
		ver_seekbar1 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar1);
		ver_seekbar2 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar2);
		ver_seekbar3 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar3);
		ver_seekbar4 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar4);
		ver_seekbar5 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar5);
		ver_seekbar6 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar6);
		ver_seekbar7 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar7);
		ver_seekbar8 = (CustomVerticalSeekBar)findViewById(R.id.ver_seekbar8);
		
		check1 = (CheckBox)findViewById(R.id.check1);
		check2 = (CheckBox)findViewById(R.id.check2);
		check3 = (CheckBox)findViewById(R.id.check3);
		check4 = (CheckBox)findViewById(R.id.check4);
		check5 = (CheckBox)findViewById(R.id.check5);
		check6 = (CheckBox)findViewById(R.id.check6);
		check7 = (CheckBox)findViewById(R.id.check7);
		check8 = (CheckBox)findViewById(R.id.check8);
		
		checkList.add(check1);
		checkList.add(check2);
		checkList.add(check3);
		checkList.add(check4);
		checkList.add(check5);
		checkList.add(check6);
		checkList.add(check7);
		checkList.add(check8);
		
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess1));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess2));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess3));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess4));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess5));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess6));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess7));
		txtvList_curprocess.add((TextView)findViewById(R.id.txt_curprocess8));
		
		seekBarList.add(ver_seekbar1);
		seekBarList.add(ver_seekbar2);
		seekBarList.add(ver_seekbar3);
		seekBarList.add(ver_seekbar4);
		seekBarList.add(ver_seekbar5);
		seekBarList.add(ver_seekbar6);
		seekBarList.add(ver_seekbar7);
		seekBarList.add(ver_seekbar8);
			
		setCheckListener(0, check1);
		setCheckListener(1, check2);
		setCheckListener(2, check3);
		setCheckListener(3, check4);
		setCheckListener(4, check5);
		setCheckListener(5, check6);
		setCheckListener(6, check7);
		setCheckListener(7, check8);
		
		setSeekbarListener(0, ver_seekbar1);
		setSeekbarListener(1, ver_seekbar2);
		setSeekbarListener(2, ver_seekbar3);
		setSeekbarListener(3, ver_seekbar4);
		setSeekbarListener(4, ver_seekbar5);
		setSeekbarListener(5, ver_seekbar6);
		setSeekbarListener(6, ver_seekbar7);
		setSeekbarListener(7, ver_seekbar8);
		
		setSeekbarsAttr();
		
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(getBaseOnClickListener());
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Extras = intent.getExtras();
		// Missing extras leave handle and week at 0 and mode at radiator.
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			week_index = Extras.getInt("week_index", 0);
			mode_type = Extras.getInt("mode_type", TIMER_PERIOD_TYPE_MODE_RADIATOR);
		}
		
		// Requests the day's timer from the device; the dialog shown next stays up until
		// CallbackHandler receives one of its three messages.
		ChiffoWall.ChiffoRefreshTimerByDay(handle, week_index);
		showProcessBarDialog();
		setContentView(R.layout.chiffo_timer_period);
		setTitle(getWeekDesp(week_index));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reads whatever timer data the device info already holds each time the activity starts,
		// before any callback.
		getDevInfo();
	}
	
	/**
	 * Maps a seekbar progress to a temperature and stores it in the shared section; progress 20 in
	 * radiator mode, for example, gives 30 + 20 = 50 ℃. Ignored until sections are loaded.
	 */
	protected void setSeekBarDisplay(int index, int process) {
		if (section_timers != null) {
			section_timers[index].temp = process_min + process;
			txtvList_curprocess.get(index).setText(String.valueOf(section_timers[index].temp) + "℃");
		}
	}
}
