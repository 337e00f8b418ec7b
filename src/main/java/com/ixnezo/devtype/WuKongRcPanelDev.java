/*
 * Describes the remote-control panel virtual device, whose state is the PairRcInfo at
 * dev.airPlug.priv_rc, with separate set-top-box (stb_info) and TV (tv_info) records. Whether
 * stb_info is matched decides the control page (STB panel or match page), the description text and
 * its color. Power sends a TV key at once and a set-top-box key after a delay, the power state is
 * always NA, and no timer or electricity API is offered.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class WuKongRcPanelDev extends WuDev
{
	public WuKongRcPanelDev(int[] types, ArrayList<String> data)
	{
		super(types, data);
	}

	public WuKongRcPanelDev(int[] types, int[][] csts, ArrayList<String> data)
	{
		super(types, csts, data);
	}
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_wukong_panel;
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.air_plug_rc_icon;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_wukong_panel;
	}
	
	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_wukong_enhance;
	}
	
	@Override
	public int getGroupTitleRid()
	{
		return R.string.equipment_type_tvbox;
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return false;
	}

	/**
	 * Returns the whole AirPlug as the sub-device info whenever isSubDevInfoValid passes, which
	 * only needs dev and airPlug to be non-null.
	 */
	@Override
	public Object getSubDevInfo(DevInfo dev)
	{
		if(isSubDevInfoValid(dev)) return dev.airPlug;
		return null;
	}
	
	@Override
	public boolean isSubDevInfoValid(DevInfo dev)
	{
		if(dev == null || dev.airPlug == null) return false;
		return true;
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data)
	{
	}

	/**
	 * The device is looked up by the bundle's handle; the call returns silently if the device,
	 * airPlug or priv_rc is missing, and otherwise opens the match page with the set-top box's
	 * d_id.
	 */
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle)
	{
		int handle = bundle.getInt("handle");
		DevInfo dev = MyUtils.getDevByHandle(handle, activity.isPhoneUser);
		if(dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) return;
		if(dev.airPlug.priv_rc.stb_info.is_matched)
		{
			UIHelper.showSTBPanel(activity, bundle);
		}
		else
		{
			UIHelper.showRcMatchPage(activity, (byte)2, dev.airPlug.priv_rc.stb_info.d_id, handle);
		}
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_wukong_enh;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_AIRPLUG_PANEL;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_IGNORE_CNT;
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE;
	}
	
	@Override
    public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle)
	{
		gotoSpecificPage(activity, bundle, WuKongActivity.class);
		return true;
	}
	
	@Override
	public boolean checkData(DevInfo dev)
	{
		return (dev.airPlug != null);
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev)
	{
		if(dev == null) return false;
		return dev.isDevOnline();
	}
	
	/**
	 * With an airPlug present, bit 10 is always set, and bit 5 is added only when the device is
	 * online, logged in and either the set-top box or the TV is matched. For example, an online
	 * device with only the TV matched gets bits 5 and 10. Without an airPlug the superclass result
	 * is used.
	 */
	@Override
	public BitSet getSlideActions(DevInfo dev)
	{
		BitSet action = null;
		if(dev.airPlug != null)
		{
			action = new BitSet();
			if(dev.is_online && dev.is_login)
			{
				AirPlug plug = dev.airPlug;
				// plug is already known to be non-null from the outer check; priv_rc is
				// checked here as well.
				if(plug != null && plug.priv_rc != null)
				{
					if(plug.priv_rc.stb_info.is_matched 
							|| plug.priv_rc.tv_info.is_matched)
					{
						action.set(5);
					}
				}
				action.set(10);
			}
			else
			{
				action.set(10);
			}
		}
		else
		{
			action = super.getSlideActions(dev);
		}
		return action;
	}
	
	@Override
	public int getPowerStat(DevInfo dev)
	{
		return POWER_SWITCH_STAT_NA;
	}
	
	@Override
	public void setPowerEffect(SoundUtls soundUtils, boolean openFlag){soundUtils.playSound(1);}
	
	/**
	 * btnOn is not read: the same key sequence is sent for on and off. The handle and priviRc are
	 * copied into final locals so the delayed Runnable uses the values from this call. The Handler
	 * is created without a Looper argument, so it posts to the calling thread's Looper. The method
	 * returns true once the first key is sent, without checking either ClRcCtrlKey result.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean btnOn)
	{
		boolean ret = false;
		if(dev != null && dev.airPlug != null)
		{
			final int handle = dev.handle;
			final PairRcInfo priviRc = dev.airPlug.priv_rc;
			if(priviRc == null) return false;
			
			CLib.ClRcCtrlKey(dev.handle, priviRc.tv_info.d_id, (byte)0);
			// the set-top box key is sent after a delay
        	Handler h = new Handler();
    		h.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				CLib.ClRcCtrlKey(handle, priviRc.stb_info.d_id, (byte)12);
    			}
    		}, 1500L);
    		
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Adds an online check in front of setPower; open is passed on but setPower ignores it.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open)
	{
		if(dev == null || dev.isDevOnline() == false) return false;
		return setPower(dev, open);
	}

	@Override
	public int getCategory()
	{
		return CATEGORY_WUKONG;
	}
	
	@Override
	public int getCategoryColor(Context cxt)
	{
		return cxt.getResources().getColor(R.color.tab_color_wukong_rc);
	}

	/**
	 * The "not matched" text is shown only for a logged-in, online device whose priv_rc exists and
	 * whose set-top box is unmatched; every other case uses the superclass text.
	 */
	@Override
    public String getDevDescText(Context cxt, DevInfo dev)
	{
		if(dev != null && dev.airPlug != null && dev.is_login 
				&& dev.is_online && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info.is_matched == false)
		{
			return cxt.getString(R.string.airplug_rc_not_match);
		}
		return super.getDevDescText(cxt, dev);
	}
	
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo dev)
    {
    	SpannableStringBuilder descSp = super.getDevDescTextAndColor(cxt, dev);
    	if(descSp == null)
    	{
	    	StringBuffer desc = new StringBuffer(); 
			desc.append(getDevDescText(cxt, dev));
	    	int len = desc.length();
			
			int color = getDevDescColor(cxt, dev);
	    	descSp = new SpannableStringBuilder(desc);
	        ForegroundColorSpan fcSpan = new ForegroundColorSpan(color);
	        descSp.setSpan(fcSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
    	}
        return descSp;
    }
    
	@Override
	public int getDevDescColor(Context cxt, DevInfo dev)
	{
		// 0 means no color chosen yet; a device that is not both logged in and online falls
		// through to getDevCommStatusColor.
		int colorId = 0;
		if(dev.is_login && dev.is_online)
		{
			if(dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info.is_matched)
			{
				colorId = R.color.green;
			}
			else
			{
				colorId = R.color.read_gray;
			}
		}
		if(colorId == 0) colorId = getDevCommStatusColor(dev);
    	return cxt.getResources().getColor(colorId);
	}

	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_wukong_rc;
	}
	
	/**
	 * No timer or electricity API for this virtual device; callers receive null.
	 */
	@Override
	public TimerApi getTimerApi(DevInfo dev)
	{
		return null;
	}
	
	@Override
	public ElecApi getElecApi(DevInfo dev)
	{
		return null;
	}
}
