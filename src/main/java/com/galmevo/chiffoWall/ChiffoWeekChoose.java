/*
 * Shows seven day rows for choosing a heating schedule day. A tap on any row opens
 * ChiffoTimerPeriod with the handle, a week index where Sunday is 0 and Monday to Saturday are 1
 * to 6, and the mode_type passed on unchanged from the caller.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ChiffoWeekChoose extends BaseActivity{
	
	private Bundle Extras;
	private int handle;
	/**
	 * Heating mode from the caller: 2 or 3 when it found floor or radiator heating working,
	 * otherwise 0.
	 */
	private int mode_type;
	
	private RelativeLayout monLayout;
	private RelativeLayout tuesLayout;
	private RelativeLayout wedLayout;
	private RelativeLayout thusLayout;
	private RelativeLayout friLayout;
	private RelativeLayout satLayout;
	private RelativeLayout sunLayout;
	
	private void addClickListener(View... views) {
		for (View v : views) {
			v.setOnClickListener(getBaseOnClickListener());
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Defaults to 0, so Sunday and any unmatched view both give index 0; Wednesday, for
		// example, gives 3.
		int index = 0;
		final int id = v.getId();
		if (id == R.id.day_select_mon) {
			index = 1;
		} else if (id == R.id.day_select_tues) {
			index = 2;
		} else if (id == R.id.day_select_wed) {
			index = 3;
		} else if (id == R.id.day_select_thur) {
			index = 4;
		} else if (id == R.id.day_select_fri) {
			index = 5;
		} else if (id == R.id.day_select_sat) {
			index = 6;
		} else if (id == R.id.day_select_sun) {
			index = 0; // 周日
		}
		
		Intent intent = new Intent(this, ChiffoTimerPeriod.class);
		intent.putExtra("handle", handle);
		intent.putExtra("week_index", index);
		intent.putExtra("mode_type", mode_type);
		startActivity(intent);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		monLayout = (RelativeLayout) findViewById(R.id.day_select_mon);
		tuesLayout = (RelativeLayout) findViewById(R.id.day_select_tues);
		wedLayout = (RelativeLayout) findViewById(R.id.day_select_wed);
		thusLayout = (RelativeLayout) findViewById(R.id.day_select_thur);
		friLayout = (RelativeLayout) findViewById(R.id.day_select_fri);
		satLayout = (RelativeLayout) findViewById(R.id.day_select_sat);
		sunLayout = (RelativeLayout) findViewById(R.id.day_select_sun);
		// The rows use the base click listener, so taps arrive at baseViewOnClickListerCallBack.
		addClickListener(monLayout, tuesLayout, wedLayout, thusLayout, friLayout, satLayout, sunLayout);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if(Extras != null) {
			// Both values default to 0 when the intent has no extras or lacks the key.
			handle = Extras.getInt("handle", 0);
			mode_type = Extras.getInt("mode_type", 0);
		}
		
		setContentView(R.layout.chiffo_week_select);
		setTitle("供暖时段");
	}
	
}
