/*
 * Shows, for the device whose int handle arrives in the launching intent, either a sharing page or
 * a reminder page, depending on the firmware versions of that device. refreshData re-reads the
 * device into the dev field, and refreshUI uses dev, the native slave stats and the version test
 * to choose which page to show. A button on the reminder page can start a firmware update through
 * dev.upInfo. Modify callbacks and onResume both re-read the device, and five click handlers open
 * the share screen with a fixed code from 1 to 5.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleLayout;

public class AirPlugRankActivity extends BaseActivity{

	private ImageView img_share_center;
	private View viewRemind;
	private View viewSharePage;
	private Button btnRemindUpgrade;
	private DevInfo dev;
	private int handle;
	
	
	// Sharing is supported from firmware version 1.5 onwards (format "major.minor.patch")
	private boolean isSupportShareVersion(String version)
	{
		// Examples: "1.4.9" gives 1 and 4, so false; "2.0.0" gives true; "1.5" has two parts, so
		// false; a non-numeric part throws, and the catch leaves the result false.
		boolean result = false;
		
		if (version != null)
        {
        	String[] stringArray = version.split("\\.");
        	// Only a three-part string is accepted, and the third part is never checked.
        	if (stringArray != null && stringArray.length == 3)
        	{
        		try {
        			int intOne = Integer.valueOf(stringArray[0]);
        			int intTwo = Integer.valueOf(stringArray[1]);
        			if ( intOne > 1 || (intOne == 1 && intTwo >= 5) )
        			{
        				result = true;
        			}
        		} catch (Exception e) {
        			
        		}
        	}
        }
		
		return result;
	}
	
	private void refreshData(){
		// The device is looked up again on each call, so dev may become null; refreshUI treats
		// that as the reminder page without the upgrade button.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
	}
	
	private void refreshUI()
	{
		if (dev == null)
		{
			showRemindPage(false);
		}
		else
		{
			SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(handle);
			if (slaveStatInfo == null)
			{
				showRemindPage(false);
			}
			else
			{
				// The current version is checked first, so the share page wins even when an
				// upgrade exists. The upgrade button appears only when the target version supports
				// sharing and upInfo reports that an update is possible.
				if (isSupportShareVersion(slaveStatInfo.softVersion))
	        	{
					showSharePage();
	        	}
				else if (isSupportShareVersion(slaveStatInfo.upgradeVersion) && dev.upInfo != null && dev.upInfo.getCanUpdate())
				{
					showRemindPage(true);
				}
				else
				{
					showRemindPage(false);
				}
			}
			
		}
	}
	
	private void showRemindPage(boolean needRemindUpgrade)
	{
		viewRemind.setVisibility(View.VISIBLE);
		viewSharePage.setVisibility(View.GONE);
		if (needRemindUpgrade)
		{
			btnRemindUpgrade.setVisibility(View.VISIBLE);
			
		}
		else
		{
			btnRemindUpgrade.setVisibility(View.GONE);
		}
	}
	
	private void showSharePage()
	{
		viewRemind.setVisibility(View.GONE);
		viewSharePage.setVisibility(View.VISIBLE);
		
		btnRemindUpgrade.setVisibility(View.GONE);
	}
	
	@Override
	protected void CallbackHandler(int cmd, int hd, int result){
		super.CallbackHandler(cmd, hd, result);
		// Non-phone users ignore events for other handles, while phone users handle every event.
		if (!isPhoneUser && hd != handle)
			return;
		switch (cmd) {
			case CLib.UE_INFO_MODIFY:
				refreshData();
				checkStatus(0, handle, dev);
				break;
			default:
				
				break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_remind_upgrade:
			// If an update is already running, only a toast is shown. If update() returns true,
			// the activity closes; if it returns false, a failure toast appears and the page stays
			// open.
			if (dev.upInfo.isBusy())
			{
				AlertToast.showAlert(this, getString(R.string.rf_gw_remind_upgrading));
			}
			else
			{
				if (dev.upInfo.update())
				{
					AlertToast.showAlert(getBaseContext(), getString(R.string.htchp_firmware_update_begin));
		    		finish();
				}
				else
				{
					AlertToast.showAlert(getBaseContext(), getString(R.string.htchp_firmware_update_fail));
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		img_share_center = (ImageView)findViewById(R.id.img_share_center);
		CircleLayout circleLayout = (CircleLayout) findViewById(R.id.circle_pie);
		// The inner radius is a third of the rank_center dimension. On a guide width of 1080, the
		// center image becomes 720 square and each child 270 square.
		circleLayout.setInnerRadius((int)(getResources().getDimension(R.dimen.rank_center)/3));
		img_share_center.getLayoutParams().width = (int)(MyUtils.getGuideScreenWidth() / 1.5);
		img_share_center.getLayoutParams().height = img_share_center.getLayoutParams().width;
		for (int i = 0; i < circleLayout.getChildCount(); i++) {
			View child = circleLayout.getChildAt(i);
			android.view.ViewGroup.LayoutParams param = child.getLayoutParams();
			param.width = MyUtils.getGuideScreenWidth() / 4;
			param.height = param.width;
			child.setLayoutParams(param);
		}
		img_share_center.getLayoutParams().width = (int)(MyUtils.getGuideScreenWidth() / 1.5);
		img_share_center.getLayoutParams().height = img_share_center.getLayoutParams().width;
		for (int i = 0; i < circleLayout.getChildCount(); i++) {
			View child = circleLayout.getChildAt(i);
			android.view.ViewGroup.LayoutParams param = child.getLayoutParams();
			param.width = MyUtils.getGuideScreenWidth() / 4;
			param.height = param.width;
			child.setLayoutParams(param);
		}
		
		viewRemind = findViewById(R.id.ll_remind);
		viewSharePage = findViewById(R.id.rel_share);
		
		btnRemindUpgrade = (Button)findViewById(R.id.btn_remind_upgrade);
		int btnTextColor = this.getResources().getColor(R.color.yellow_light);
		int circleRadius = getResources().getDimensionPixelSize(R.dimen.control_main);
		// The fill and stroke share the same colour, and the corner radius is half of the
		// control_main dimension.
		btnRemindUpgrade.setBackgroundDrawable(ViewUtils.buildShapeStrokeDrawable(btnTextColor, btnTextColor, 1, circleRadius/2));
		
		// This must run after the three view fields above are assigned, because refreshUI sets
		// their visibility.
		refreshUI();
		
		setSubViewOnClickListener(btnRemindUpgrade);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			// If there are no extras, handle keeps its default of 0.
			handle = extras.getInt("handle", 0);
		}
		
		refreshData();
		
		this.setContentView(R.layout.page_air_rank); 
		
		this.setTitleVisibility(false);
		this.setStatusErrFullScreenEnabled(true);
		this.setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the device and redrawing on resume makes the page reflect an update or
		// upgrade state that changed while it was hidden.
		refreshData();
		refreshUI();
		checkStatus(0, handle, dev);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Each handler passes its own fixed code to the share screen, and all five use the current
	 * handle.
	 */
	public void onclickBtnPower(View v){	
		UIHelper.showAirplugShare(this, handle, 1);
	}
	public void onclickCool(View v){
		UIHelper.showAirplugShare(this, handle, 2);
	}
	public void onclickHeat(View v){
		UIHelper.showAirplugShare(this, handle, 3);
	}
	public void onclickTime(View v){
		UIHelper.showAirplugShare(this, handle, 4);
	}
	public void onclickTemper(View v){
		UIHelper.showAirplugShare(this, handle, 5);
	}
}
