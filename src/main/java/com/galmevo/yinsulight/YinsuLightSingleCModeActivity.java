/*
 * Single-mode lamp screen that loads its device record and lamp state by handle, and finishes when
 * no state is available. A title-bar menu on it leads to the device info page. The devInfo set by
 * initDevInfo feeds both the menu action and the title. Without its own title bar, the screen
 * passes its title up to the enclosing YinsuLightTabActivity through a static lookup.
 */
package com.galmevo.yinsulight;

import android.view.View;

import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightSingleCModeActivity;

public class YinsuLightSingleCModeActivity extends RFLightSingleCModeActivity
{
	/**
	 * Created lazily on the first tap and kept for later taps.
	 */
	private PopMenu mMenu;
	
	protected boolean initDevInfo()
	{
		boolean ret = true;
    	devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
    	if(devInfo!=null && devInfo.com_udp_info!=null && devInfo.com_udp_info.device_info != null)
    	{
    		lampInfo = (YinsuLampState)devInfo.com_udp_info.device_info;
    	}
    	// No lamp state is treated as the device being offline: an alert is shown, the activity
    	// finishes and false is returned.
    	if(lampInfo == null)
		{
    		AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
			ret = false;
		}
    	return ret;
	}
	protected void initMoreMenu()
    {
    	if(showTitle)
    	{
    		addTitleButton(R.drawable.com_title_btn_more,  new View.OnClickListener()
        	{
    			public void onClick(View v) 
    			{
    				if(mMenu == null)
    				{
        		        mMenu = new PopMenu(YinsuLightSingleCModeActivity.this);
        	        	mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
        	        	mMenu.setOnItemClickListener(new PopMenuItemClickListener()
        	        	{
							public void onItemClick(String title)
							{
								// Menu items are told apart by their displayed text, so this check
								// has to use the same string resource used when the item was
								// added.
								if(getString(R.string.dev_info_title).equals(title))
								{
									if(devInfo != null)
									{
										UIHelper.showEPlugDevInfoPage(YinsuLightSingleCModeActivity.this, devInfo);
									}
								}
							}
        	        	});
    				}
    				mMenu.show(v);
    			}        		
        	});
    	}
    }
	
	@Override
    protected void refreshTitle()
    {
		String title = WuDev.getWuDevName(devInfo);
		// showTitle decides where the name goes: this screen's own title bar, or the tab host's
		// title.
		if(showTitle)
		{
			setTitle(title);
		}
		else
		{
			YinsuLightTabActivity.setLigthTabTitle(title);
		}
    }
}
