/*
 * Shows a fixed screen from its layout with a visible title set to the direct-menu string; it
 * wires no views and keeps no state.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class YtLockDirectActivity extends BaseActivity 
{

	@Override
	protected void initSubView()
	{
		super.initSubView();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_ytlock_direct);
		setTitleVisibility(true);
		setTitle(R.string.ytlock_more_menu_direct);
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
