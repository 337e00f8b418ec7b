/*
 * Offers two buttons that open the network settings page for the device handle passed in the
 * intent, one for the wired line setup and one for wireless. Both open RFGWNetworkSettingsActivity
 * with the same handle and differ only in the ActivityShowType extra: 1 for the line button and 2
 * for the wifi button.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWOutsideSettingActivity extends BaseActivity
{
	private int mHandle;
	private BaseButton mLines;
	private BaseButton mWifi;
	private LinearLayout mLineLayout;
	private LinearLayout mWifiLayout;
	
	private void getIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mHandle = bundle.getInt("handle",0);
		}
	} 
	
	@Override
	protected void CallbackHandler(int msg, int handle, int err_no)
	{
		super.CallbackHandler(msg, handle, err_no);
		// Events for this device are logged, and none gets handling beyond the base class.
		if(handle==mHandle )
		{
			Log.Activity.d("wifi manage event:"+msg+", obj_handle:"+handle+", err_no:"+err_no);
			switch (msg)
			{
			default:
				break;
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		// A fresh bundle is built for each click so the handle always goes along; clicks on any
		// other view build it but open nothing.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", mHandle);
		if(v.getId() == R.id.rfgw_s4_outside_setting_lines)
		{
			bundle.putInt("ActivityShowType", 1);
			UIHelper.showPage(this, RFGWNetworkSettingsActivity.class, bundle);
		}
		else if(v.getId() == R.id.rfgw_s4_outside_setting_wifi)
		{
			bundle.putInt("ActivityShowType", 2);
			UIHelper.showPage(this, RFGWNetworkSettingsActivity.class, bundle);
		}
	}
	
	@Override
	protected void initSubView()
	{
		setTitle(getString(R.string.rf_gw_s4_outside_setting));
		mLines = (BaseButton) findViewById(R.id.rfgw_s4_outside_setting_lines);
		mWifi = (BaseButton) findViewById(R.id.rfgw_s4_outside_setting_wifi);
		mLineLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_lines_layout);
		mWifiLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_wifi_layout);
		
		// Routes clicks on both buttons to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(mLines);
		setSubViewOnClickListener(mWifi);
		
		mLines.setShape(3);
		mLines.setStyle(2);
		mLines.setImageRid(R.drawable.rfgw_s5_line);
		
		mWifi.setShape(3);
		mWifi.setStyle(2);
		mWifi.setImageRid(R.drawable.rfgw_s5_wireless);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_rfgw_s4_outside_setting);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
