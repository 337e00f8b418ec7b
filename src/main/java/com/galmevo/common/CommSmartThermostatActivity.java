/*
 * An abstract Android screen for editing a thermostat schedule: a temperature range, a start and
 * end hour, a weekday selection and a mode, with the result sent through a subclass. Subclasses
 * supply the defaults, the allowed temperature range, the current control record (refreshTempCtrl)
 * and the send step (sendCmd). onCreate resets the editable fields, reads the handle from the
 * intent and loads the record before the layout is set. initSubView fills the views from the
 * fields, the wheel dialogs write their picks back into the same fields, and the save button
 * copies them into acTempCtrl and sends it.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public abstract class CommSmartThermostatActivity extends BaseActivity {
	private View temperatureRl;
	private View periodRl;
	/**
	 * Device handle taken from the intent extra "handle", 0 when absent; on save a value of 0
	 * means the record is not sent.
	 */
	protected int handle;
	/**
	 * Record loaded by refreshData; save writes every edited field into this same object before
	 * passing it to sendCmd.
	 */
	protected AcTempCtrl acTempCtrl;
	

	private TextView minTempTv;
	private TextView maxTempTv;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private ToggleButton modeSwich;
	private int minTemp = getTempDefaultMin();
	private int maxTemp = getTempDefaultMax();
	private int startTime = getTimeDefaultStart();
	private int endTime = getTempDefaultEnd();
	
	private TextView txtvMode;
	private ArrayList<String> mModeStringList;
	private ArrayList<Byte> mModeByteList;
	private boolean isUseBooleanMode;
	private byte mode;
	private View viewModeArrow;
	
	protected abstract int getTimeDefaultStart();
	protected abstract int getTempDefaultEnd();
	protected abstract int getTempDefaultMax();
	protected abstract int getTempDefaultMin();
	protected abstract byte getDefaultMode();
	
	/**
	 * With this default the current mode is returned unchanged, so the boolean toggle only changes
	 * the mode if a subclass overrides this together with isFirstMode.
	 */
	protected byte getModeByIsFirstMode(boolean isFirstMode){
		return mode;
	}
	
	protected abstract byte getModeIdByRoomtemp();
	
	/**
	 * Must be called before initSubView when isBooleanMode is false: setMode and the mode dialog
	 * read both lists, and index i of the string list labels index i of the byte list.
	 */
	protected void setModeStringList(final ArrayList<String > modeStringList, final ArrayList<Byte> modeByteList, final boolean isBooleanMode) {
		this.mModeStringList = modeStringList;
		this.mModeByteList = modeByteList;
		this.isUseBooleanMode = isBooleanMode;
	}
	
	protected boolean isFirstMode(byte mode) {
		return false;
	}

	private WeekSelectView weekSelectView;
	protected abstract int getTempRangValue(boolean max);

	/**
	 * Linear search of the byte list; a mode not in the list maps to index 0, so it shows the
	 * first label. Example: list {1, 2} with mode 2 gives 1.
	 */
	private  int getIdxOfModeArr(byte mode) {
		int i =0;
		for(i=0 ; i<mModeByteList.size() ; i++) {
			if(mModeByteList.get(i) == mode) {
				return i;
			}				
		}
		return 0;
	}
	private String getStringByteMode(byte mode) {
		int idx = getIdxOfModeArr(mode);
		return mModeStringList.get(idx);
	}
	private int week = getWeekDefault();

	protected abstract int getWeekDefault();

	private Button saveBtn;
	protected abstract AcTempCtrl refreshTempCtrl();

	protected abstract int sendCmd(AcTempCtrl aTemp);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		minTemp = getTempDefaultMin();
		maxTemp =	getTempDefaultMax() ;
		startTime = getTimeDefaultStart();
		endTime = getTimeDefaultStart();
		week =  getWeekDefault();
		
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		// Runs before the layout is set, so the loaded values are in the fields before any view is
		// filled from them.
		refreshData();
		setContentView(R.layout.activity_smart_thermostate);
		setTitleVisibility(true);
		setTitle(R.string.smart_tempe);
	}
	/**
	 * Only temp_min is checked against the subclass range; when it lies inside, every field is
	 * copied from the record. Example: range 16 to 30 and temp_min 0 selects the defaults.
	 */
	private void refreshData() {
		acTempCtrl = refreshTempCtrl();
		if(acTempCtrl == null){
			finish();
		}else if(acTempCtrl.temp_min < getTempRangValue(false) || acTempCtrl.temp_min > getTempRangValue(true)) {
			//此处判断为: 如果值范围不在本设备的范围, 则初始化为默认值
			minTemp = getTempDefaultMin();
			maxTemp =	getTempDefaultMax() ;
			startTime = getTimeDefaultStart();
			endTime = getTempDefaultEnd();
			week =  getWeekDefault();
			this.mode = getDefaultMode();
		}else {
			minTemp = acTempCtrl.temp_min;
			maxTemp = acTempCtrl.temp_max;
			startTime = acTempCtrl.begin_hour;
			endTime = acTempCtrl.end_hour;
			week =  acTempCtrl.week;
			this.mode = acTempCtrl.mode;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		minTemp = acTempCtrl.temp_min;
		maxTemp = acTempCtrl.temp_max;
		startTime = acTempCtrl.begin_hour;
		endTime = acTempCtrl.end_hour;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.temperatureRl) {
			showTempDialog();
		} else if (id == R.id.periodRl) {
			showTimeDialog();
		} else if (id == R.id.modeSwich || id == R.id.modeRl) {
			// In boolean mode a tap flips between the first mode and the other one instead of
			// opening the wheel.
			if(isUseBooleanMode) {
				final boolean isFirstModeState = isFirstMode(mode);
				mode = getModeByIsFirstMode(!isFirstModeState);
				setMode(mode);
			}else {
				showChooseModeWheel();
			}
		} else if (id == R.id.saveBtn) {
			// Each field is narrowed to a byte; enable is always set true on save.
			if(acTempCtrl == null){
				finish();
			}else{
				acTempCtrl.mode = (byte) mode;
				acTempCtrl.enable=true;
				acTempCtrl.temp_min=(byte) minTemp;
				acTempCtrl.temp_max=(byte)maxTemp;
				acTempCtrl.week=(byte) week;
				acTempCtrl.begin_hour=(byte) startTime;
				acTempCtrl.end_hour=(byte) endTime;

				// A nonzero send result is reported through CLib.showRSErro, and the screen
				// finishes whether or not the send succeeded.
				if (handle != 0) {
					int rs = sendCmd(acTempCtrl);
					if (rs != 0) {
						CLib.showRSErro(getBaseContext(), rs);
					}
					finish();
				} else
					finish();
			}
		}
	}

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach dAttach,
			View.OnClickListener okListener, String title) {
		UIHelper.showDefualtDialog(this, dAttach, okListener, title);
	}

	
	/**
	 * In boolean mode the switch shows whether the mode is the first one; otherwise the label
	 * comes from the string list via the byte list index.
	 */
	private void setMode(byte mode) {
		if(isUseBooleanMode) {
			modeSwich.setChecked(isFirstMode(mode));
			return ;
		}
		
		txtvMode.setText(getStringByteMode(mode));
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		
		txtvMode = (TextView) this.findViewById(R.id.txt_temperset_mode);
		viewModeArrow = this.findViewById(R.id.img_item_mode_arrow);
		temperatureRl = findViewById(R.id.temperatureRl);
		periodRl = findViewById(R.id.periodRl);
		
		minTempTv = (TextView) findViewById(R.id.minTempTv);
		maxTempTv = (TextView) findViewById(R.id.maxTempTv);
		// Equal bounds show a single value with the unit; otherwise min goes in the first view and
		// "-max" plus the unit in the second.
		if(minTemp == maxTemp) {
			minTempTv.setText("");
			maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp)+ MyUtils.getTempUintString(this));
		}else {
			minTempTv.setText(""+MyUtils.getDisplayTemp(this, minTemp));
			maxTempTv.setText("-" + MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
		}
		
		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv  = (TextView) findViewById(R.id.endTimeTv);
		startTimeTv.setText(startTime + ":00");	
		// An end hour not later than the start means the period runs into the next day. Example:
		// 22 to 6 shows the next-day text before "6:00"; equal hours are shown the same way.
		if(startTime >= endTime) {
			endTimeTv.setText("-"+getString(R.string.intell_temp_nextday)+endTime+":00");
		}else {
			endTimeTv.setText("-"+endTime+":00");
		}
		modeSwich = (ToggleButton) findViewById(R.id.modeSwich);
		// The switch's text is moved left and coloured red when checked, and moved right and
		// coloured blue when unchecked.
		modeSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressLint("RtlHardcoded") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					modeSwich.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
				}else {
					modeSwich.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
				}
			}
		});
		setMode(mode);
		weekSelectView = (WeekSelectView)findViewById(R.id.weekSelectView);
		weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
			@Override
			public void weekChangeLister(WeekSelectView view, int week) {
				// Stores the weekday value from the selector; it is written into the record only
				// on save.
				CommSmartThermostatActivity.this.week = week;
				Log.Activity.e("week=" + week);
			}
		});
		weekSelectView.setWeek(week);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		// The ids registered here match the branches in baseViewOnClickListerCallBack; modeRl is
		// registered separately below.
		setOnClickListner(temperatureRl, periodRl, modeSwich,saveBtn);
		if(isUseBooleanMode) {
			modeSwich.setVisibility(View.VISIBLE);
			txtvMode.setVisibility(View.GONE);
			viewModeArrow.setVisibility(View.GONE);
		}else {
			modeSwich.setVisibility(View.GONE);
			txtvMode.setVisibility(View.VISIBLE);
			viewModeArrow.setVisibility(View.VISIBLE);
		}		
		setSubViewOnClickListener(findViewById(R.id.modeRl));
	}
	private void showChooseModeWheel() {
		showModeDialog(txtvMode);
	}
	
	private void showModeDialog(final TextView outShowTV) {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// The measuring character is the first letter of the first label, so the string list must
		// hold at least one non-empty entry.
		wheelDialogAttach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0,1));
		StringWheelAdapter adapter = new StringWheelAdapter(mModeStringList, 0);
		wheelDialogAttach.wheel1.setAdapter(adapter);
		wheelDialogAttach.wheel1.setCurrentItem(getIdxOfModeArr(mode));
		ViewGroup.LayoutParams lp = wheelDialogAttach.wheel1.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wheelDialogAttach.wheel1.setLayoutParams(lp);
		
		View.OnClickListener onClickT = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel position is used as an index into the byte list, turning the chosen
				// label back into its mode byte.
				mode = mModeByteList.get(wheelDialogAttach.wheel1.getCurrentItems());
				outShowTV.setText(getStringByteMode(mode));
			}
		};
		showDialog(wheelDialogAttach, onClickT,getString(R.string.v3_layout_mode));
	}

	private void showTempDialog() {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(true);
		// Both wheels list the subclass range, so item index equals temperature minus the lower
		// bound. Example: range 16 to 30 with minTemp 20 starts at item 4.
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, getTempRangValue(false), getTempRangValue(true), 31);
		wheelDialogAttach.wheel1.setAdapter(adapter);
		wheelDialogAttach.wheel1.setCurrentItem(minTemp-getTempRangValue(false));
        wheelDialogAttach.wheel1.addScrollingListener(new OnWheelScrollListener() {			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Keeps max above min after wheel1 moves. Example with range 16 to 30: min at 25
				// and max at 22 pushes wheel2 to item 10, that is 26; if min reaches 30, wheel2
				// goes to its top item.
				int curMin = wheelDialogAttach.wheel1.getCurrentItems()+getTempRangValue(false);
				if (curMin < getTempRangValue(true)) {
					if(wheelDialogAttach.wheel2.getCurrentItems()+getTempRangValue(false) < curMin)
						wheelDialogAttach.wheel2.setCurrentItem(wheel.getCurrentItems()+1);
				}
				else {
					wheelDialogAttach.wheel2.setCurrentItem(getTempRangValue(true)-getTempRangValue(false), true);			
				}
			}
		});
        
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(true);
		adapter = new NumericWheelAdapter(this, getTempRangValue(false), getTempRangValue(true), 31);
		wheelDialogAttach.wheel2.setAdapter(adapter);
		wheelDialogAttach.wheel2.setCurrentItem(maxTemp-getTempRangValue(false));
        wheelDialogAttach.wheel2.addScrollingListener(new OnWheelScrollListener() {			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Mirror rule for wheel2: if min ends above the new max, wheel1 moves one item
				// below it; if max is at the lower bound, wheel1 goes to item 0.
				int curMax = wheelDialogAttach.wheel2.getCurrentItems()+getTempRangValue(false);
				if (curMax > getTempRangValue(false)) {
					if(wheelDialogAttach.wheel1.getCurrentItems()+getTempRangValue(false) > curMax)
						wheelDialogAttach.wheel1.setCurrentItem(wheel.getCurrentItems()-1, true);
				}
				else {
					wheelDialogAttach.wheel1.setCurrentItem(0);
				}
			}
		});        
		View.OnClickListener onClickT = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields change only when the dialog's OK listener runs; scrolling alone
				// leaves them untouched.
				minTemp = wheelDialogAttach.wheel1.getCurrentItems()+getTempRangValue(false);
				maxTemp = wheelDialogAttach.wheel2.getCurrentItems()+getTempRangValue(false);

				if(minTemp == maxTemp) {
					minTempTv.setText("");
					maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
					
				}else {
					minTempTv.setText(""+MyUtils.getDisplayTemp(getApplicationContext(), minTemp));
					maxTempTv.setText("-"+MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));				
				}				
			}
		};
		showDialog(wheelDialogAttach, onClickT,getString(R.string.temperature_keep_in));
	}
	
	private void showTimeDialog() {
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
		wheelDialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(true);
		// Hours 0 to 23, so the item index equals the hour and the fields can set the wheels
		// directly.
		NumericWheelAdapter adapter = new NumericWheelAdapter(0, 23);
		wheelDialogAttach.wheel1.setAdapter(adapter);	
		
		wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel2.setCyclic(true);
		adapter = new NumericWheelAdapter(0, 23);
		wheelDialogAttach.wheel2.setAdapter(adapter);
		
		wheelDialogAttach.wheel1.setCurrentItem(startTime);
		wheelDialogAttach.wheel2.setCurrentItem(endTime);
		
		View.OnClickListener onClickT = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime = wheelDialogAttach.wheel1.getCurrentItems();
				endTime = wheelDialogAttach.wheel2.getCurrentItems();
				startTimeTv.setText(startTime+":00");
				if(startTime >= endTime) {
					endTimeTv.setText("-"+ getString(R.string.intell_temp_nextday)+endTime+":00");
				}else {
					endTimeTv.setText("-"+endTime+":00");
				}
			}
		};
		showDialog(wheelDialogAttach, onClickT,getString(R.string.period_setting));	
	}
}
