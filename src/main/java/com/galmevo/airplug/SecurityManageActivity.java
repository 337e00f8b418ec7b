/*
 * Security menu screen with two entries: one opens phone management and the other opens the alarm
 * log. Each child screen is started with this activity's own "handle" extra. initSubView registers
 * both row views through setSubViewOnClickListener. Clicks come back through
 * baseViewOnClickListerCallBack, which dispatches on the view id.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SecurityManageActivity extends BaseActivity
{
	/**
	 * Handle from the "handle" extra, 0 when absent, passed unchanged to both child screens.
	 */
	int slave_handle;
	private Bundle Extras;

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// After the base class has handled the click, any id other than the two rows is ignored
		// here.
		switch (v.getId())
		{
		case R.id.RelativeLayout_security_management_phone:
			onClickPhoneManagement();
			break;
		case R.id.RelativeLayout_security_management_journal:
			onClickAlarmJournal();
			break;
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		View RelativeLayout_security_management_phone = findViewById(R.id.RelativeLayout_security_management_phone);
		
		View RelativeLayout_security_management_journal = findViewById(R.id.RelativeLayout_security_management_journal);
		
		setSubViewOnClickListener(RelativeLayout_security_management_phone);
		setSubViewOnClickListener(RelativeLayout_security_management_journal);
	}

	public void onClickAlarmJournal()
	{
		Intent intent = new Intent(this, AlarmLogListActivity.class);
		intent.putExtra("handle", slave_handle);
		startActivity(intent);
	}

	public void onClickPhoneManagement()
	{
		Intent intent = new Intent(this, AlarmPhoneManagementActivity.class);
		intent.putExtra("handle", slave_handle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_security_management);
		setTitleVisibility(true);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			slave_handle = Extras.getInt("handle", 0);
		}
		setTitle(getString(R.string.tab_safe));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
