/*
 * Edits one heating time piece: a temperature from 5 to 35 plus a start hour and minute, which
 * arrive and leave as intent extras under the ACTION_ keys. onCreate reads the incoming values
 * into temp, hour and minute and copies them into the set fields. If any value is out of range, it
 * finishes with RESULT_CANCELED. Three wheels report their positions as mWheelListener messages,
 * which update the set fields and redraw the two summary texts. Save, the back key and the title
 * back button all call setSenBackData, which returns the new values only if one differs from the
 * originals.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.BetterWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeLinHeatingTimePieceEdit extends BaseActivity{

	
	/**
	 * Extra keys used both for the incoming values and for the returned result.
	 */
	public static final String ACTION_TEMP = "com.galmevo.telin_edit.temp";
	public static final String ACTION_HOURS = "com.galmevo.telin_edit.hours";
	public static final String ACTION_MINUTES = "com.galmevo.telin_edit.minutes";

	
	private TextView txtvTemp;
	private TextView txtvStartTime;
	private ViewGroup wheelTempSet;
	private ViewGroup wheelStartTimeSet;
	private String tempUnit;
	
	private BetterWheelView wheelSetTemp;
	private BetterWheelView wheelSetStartH;
	private BetterWheelView wheelSetStartM;
	
	/**
	 * Values as received, kept to detect whether anything changed.
	 */
	private int temp;
	private int hour;
	private int minute;
	
	/**
	 * Values currently chosen on the wheels.
	 */
	private int setTemp;
	private int setHour;
	private int setMinute;
	/**
	 * Message codes that tell apart the three wheels sharing mWheelListener.
	 */
	private static final int TEMP_WHEEL_WHAT = 5;
	private static final int ON_HOUR_WHEEL_WHAT = 1;
	private static final int ON_MIN_WHEEL_WHAT = 2;
	/**
	 * msg.arg1 is the wheel's item index, which equals the value on the hour and minute wheels.
	 */
	private Handler mWheelListener = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ON_HOUR_WHEEL_WHAT:
					setHour = msg.arg1;
					refreshStart();
					break;
				case ON_MIN_WHEEL_WHAT:
					setMinute = msg.arg1;
					refreshStart();
					break;

				case TEMP_WHEEL_WHAT:
					// temperature wheel starts at 5
					setTemp = msg.arg1 + 5;
					refreshTemp();
					break;
				default:
					// Unknown codes return false so they are left unhandled here.
					return false;
			}
			return true;
		}
	});
	

	
	/**
	 * A missing key reads as 0, which fails the temperature check in isDataAlready and closes the
	 * screen.
	 */
	private void getExtraData(){
		Bundle b = getIntent().getExtras();
		temp = b.getInt(TeLinHeatingTimePieceEdit.ACTION_TEMP);
		hour = b.getInt(TeLinHeatingTimePieceEdit.ACTION_HOURS);
		minute = b.getInt(TeLinHeatingTimePieceEdit.ACTION_MINUTES);
		setTemp = temp;
		setHour = hour;
		setMinute = minute;
	}
	

	
	/**
	 * Accepts temperature 5 to 35, hour 0 to 23 and minute 0 to 59; a temperature of 4 fails.
	 */
	private boolean isDataAlready(){
		return ((temp <= 35)&&(temp >= 5))&&((hour <= 23)&&(hour >= 0))&&((minute <= 59)&&(minute >= 0));
	}
	
	private NumericWheelAdapter getHourAdapter(){
		return new NumericWheelAdapter(0, 23, "%02d");
	}
	private NumericWheelAdapter getMinAdapter(){
		return new NumericWheelAdapter(0, 59, "%02d");
	}
	private NumericWheelAdapter getTempAdapter(){
		// The range 5 to 35 holds 31 items, which matches the offset of 5 used when reading and
		// setting this wheel.
		return new NumericWheelAdapter(this, 5, 35, 31);
	}

	private void refreshTemp(){
		txtvTemp.setText(MyUtils.getDisplayTemp(this, setTemp) + tempUnit);
	}
	private void refreshStart(){
		txtvStartTime.setText(TimeUtils.formatTime(setHour, setMinute));
	}
	
	
	@Override
	protected void onStart(){
		super.onStart();
		// The unit string is looked up again on each start, and both texts are redrawn from the
		// set values.
		tempUnit = MyUtils.getTempUintString(TeLinHeatingTimePieceEdit.this);
		refreshTemp();
		refreshStart();
	}
	
	/**
	 * Returns RESULT_CANCELED when nothing changed; otherwise RESULT_OK with all three values,
	 * even if only one changed.
	 */
	private void setSenBackData(){
		if(temp==setTemp && hour==setHour && minute==setMinute){
			setResult(RESULT_CANCELED);
		}else{
			Intent intent = new Intent();   
			intent.putExtra(ACTION_TEMP, setTemp);
			intent.putExtra(ACTION_HOURS, setHour);
			intent.putExtra(ACTION_MINUTES, setMinute);
			setResult(RESULT_OK, intent); 
		}
	}
	

	
	@Override
	protected void onBackBtnClick(){
		// Leaving through the title back button still reports the edits.
		setSenBackData();
		super.onBackBtnClick();
	}
	
	@Override
	public void onBackPressed() { 
		// The back key also reports the edits, so leaving without Save keeps the changes.
		setSenBackData();
		super.onBackPressed(); 
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getExtraData();
		// Out-of-range input closes the screen before any layout is set.
		if(!isDataAlready()){
			setResult(RESULT_CANCELED);
			finish();
		}else{
			setContentView(R.layout.activity_telin_heating_time_piece_edit);
			setTitle("温控器");
		}
	}
	
	
	@Override
	protected void initSubView(){
		super.initSubView();	
		txtvTemp = (TextView) findViewById(R.id.txtv_temp_set);
		txtvStartTime= (TextView) findViewById(R.id.txtv_start_set);
		txtvTemp.setTextColor(main_color);
		txtvStartTime.setTextColor(main_color);
		wheelTempSet = (ViewGroup) findViewById(R.id.telin_time_temp_set);
		wheelStartTimeSet = (ViewGroup) findViewById( R.id.telin_time_start);
		
		wheelSetTemp = (BetterWheelView) findViewById(R.id.wheel_temp);
		wheelSetStartH = (BetterWheelView)findViewById(R.id.wheel_timer_hour_on);
		wheelSetStartM = (BetterWheelView)findViewById(R.id.wheel_timer_min_on);

		// Wheel items are index based: the temperature wheel is offset by 5, while hour and minute
		// indices equal their values. The hour and minute wheels wrap around; the temperature
		// wheel does not.
		wheelSetTemp.SetTimerWheel(-1);
		wheelSetTemp.setAdapter(getTempAdapter());
		wheelSetTemp.setCyclic(false);
		wheelSetTemp.regsterListener(mWheelListener, TEMP_WHEEL_WHAT);
		wheelSetTemp.setCurrentItem(setTemp - 5);
		
		wheelSetStartH.SetTimerWheel(0);
		wheelSetStartH.setAdapter(getHourAdapter());
		wheelSetStartH.setCyclic(true);
		wheelSetStartH.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);
		wheelSetStartH.setCurrentItem(setHour);
		
		wheelSetStartM.SetTimerWheel(1);
		wheelSetStartM.setAdapter(getMinAdapter());
		wheelSetStartM.setCyclic(true);
		wheelSetStartM.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);
		wheelSetStartM.setCurrentItem(setMinute);
		
		setSubViewOnClickListener(findViewById(R.id.btn_save));
		findViewById(R.id.btn_save).setBackgroundColor(main_color);
		
		setSubViewOnClickListener(findViewById(R.id.rel_temp_set));
		setSubViewOnClickListener(findViewById(R.id.rel_start_set));
		
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Save reports any changes and closes the screen.
		if (id == R.id.btn_save) {
			setSenBackData();
			this.finish();
		} else if (id == R.id.rel_temp_set) {
			// Tapping a row opens its wheel panel and hides the other one, so after a tap at most
			// one panel is visible.
			if(wheelTempSet.getVisibility() == View.GONE)
				wheelTempSet.setVisibility(View.VISIBLE);
			wheelStartTimeSet.setVisibility(View.GONE);
		} else if (id == R.id.rel_start_set) {
			if(wheelStartTimeSet.getVisibility() == View.GONE)
				wheelStartTimeSet.setVisibility(View.VISIBLE);
			wheelTempSet.setVisibility(View.GONE);
		}
	}

}
