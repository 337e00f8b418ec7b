package com.galmevo.htchp;

import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Explains the heat pump's fault codes and what to do about them (opened from a code row of the
 * breakdown page).
 */
public class HtcHpFaultReasonActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htchp_fault_reason);
		setTitleVisibility(true);
		setTitle(getString(R.string.htchp_fault_reason_title));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		TextView tvContent = (TextView) findViewById(R.id.tv_htchp_fault_reason_content);
		tvContent.setText(getString(R.string.htchp_fault_reason_content));
	}
}
