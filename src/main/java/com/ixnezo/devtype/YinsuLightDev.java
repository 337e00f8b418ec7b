/*
 * Adapts a lamp-type device to the generic device framework it extends. Icon, text, color, power
 * and navigation queries all read the YinsuLampState that getSubDevInfo returns for a DevInfo.
 * Power changes are written into that same state object and then pushed with setLightState on the
 * device handle, so the object serves as both the read cache and the outgoing command. Descriptive
 * text and its color are computed separately and merged into one span when the parent class
 * returns none. Navigation picks a page class from the state's page type, and it writes page flags
 * into the caller's Bundle before an Intent copies it.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.yinsulight.YinsuLightControlActivity;
import com.galmevo.yinsulight.YinsuLightSingleCModeActivity;
import com.galmevo.yinsulight.YinsuLightTabActivity;
import com.galmevo.yinsulight.YinsuSmartSwitchActivity;

import java.util.ArrayList;

public class YinsuLightDev extends WuDev {

	public YinsuLightDev(int[] super_bytes, int[][] starts_idx, ArrayList<String> def_info_bytes) {
		super(super_bytes, starts_idx, def_info_bytes);
	}

	public YinsuLightDev(int[] super_bytes, ArrayList<String> def_info_bytes) {
		super(super_bytes, def_info_bytes);
	}

	@Override
	public int getAppliType(){
		return APPLI_TYPE_LIGHTING;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_LIGHT;
	}
	
	@Override
	public boolean isSupportGroup(){
		return true;
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.rfgw_type_led;
	}
	@Override
	public int getGroupTitleRid(){
		return R.string.yinsu_light_name;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_light;
	}
	
	/**
	 * Encodes power as 0 for on, 1 for off and 2 when no lamp state is available yet.
	 */
	@Override
	public int getPowerStat(DevInfo devInfo) {
		int val = 2;
		YinsuLampState info = (YinsuLampState)getSubDevInfo(devInfo);
		if (info != null) {
			if (info.power == true) {
				val = 0;
			} else {
				val = 1;
			}
		}
		return val;
	}
	
	@Override
	public boolean setPower(DevInfo dev_info,boolean power) {
		boolean result=false;
		YinsuLampState ls = (YinsuLampState)getSubDevInfo(dev_info);
		if(ls!=null){
			ls.power=power;
			result=(ls.setLightState(dev_info.handle)==0);
		}
		return result;
	}
	
	/**
	 * Maps lamp_type to a list icon: 5 gets the switch image, 1, 3 and 7 get the RGB image, and
	 * every other value gets the plain light image.
	 */
	private int getRFLightIcon(int lamp_type){
		int ret = R.drawable.yinsu_img_light;
		if(lamp_type ==5){
			ret = R.drawable.yinsu_img_sw;
		}else if((lamp_type==3)||(lamp_type==1)||(lamp_type==7)){
			ret = R.drawable.yinsu_img_light_rgb;
		}
		return ret;
	}
	
	
	@Override
	public int getDevIconRid(DevInfo devInfo) {
		YinsuLampState info = (YinsuLampState)getSubDevInfo(devInfo);
		
		if(info ==null){
			return super.getDevIconRid(devInfo);
		}
		return getRFLightIcon(info.lamp_type);
	}
	
	/**
	 * Type 5 gets the dw1 icon; every other type, including 1, 3 and 7, resolves to sy1.
	 */
	private int getRFLightNewIcon(int lamp_type) {
		int ret = R.drawable.dev_icon_light_sy1;
		if (lamp_type == 5) {
			ret = R.drawable.dev_icon_light_dw1;
		} else if ((lamp_type == 3) || (lamp_type == 1) || (lamp_type == 7)) {
			ret = R.drawable.dev_icon_light_sy1;
		}
		return ret;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.yinsu_img_light;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_light_yinshu;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_light_yinshu;
	}
	
	@Override
	public int getDevBigIconNewRid(DevInfo devInfo)
	{
		YinsuLampState info = (YinsuLampState) getSubDevInfo(devInfo);
		if (info == null) {
			return super.getDevBigIconNewRid(devInfo);
		}
		return getRFLightNewIcon(info.lamp_type);
	}
	
	
	@Override
	public boolean checkData(DevInfo devInfo) {
		// A device counts as ready once its UDP device_info has been filled in. A missing
		// com_udp_info means the data is not ready yet.
		return isSubDevInfoValid(devInfo);
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.orange_warm;
	}
	
	@Override
	public int getScanDevDescRid(DevInfo devinfo){
		int res = super.getScanDevDescRid(devinfo);
		YinsuLampState info = (YinsuLampState)getSubDevInfo(devinfo);
		if(info!=null){
			if (info.lamp_type == 5){
				res = R.string.rfgw_type_dianwei_switch;
			}
		}
		return res;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.orange_warm);
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
	
	@Override
	public boolean isDevOpen(DevInfo devInfo) {
        if (devInfo != null && devInfo.isDevOnline()) {
            Object info = getSubDevInfo(devInfo);
            if (info != null && info instanceof YinsuLampState) {
                YinsuLampState lightInfo = (YinsuLampState)info;
                return lightInfo.power;
            }
        }

        return false;
	}

	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean b) {
		boolean result = false;
		YinsuLampState ls = (YinsuLampState)getSubDevInfo(devInfo);
		if(ls!=null){
			ls.power = b;
			ls.ctrl_mode = 13;//light control mode
			result = (ls.setLightState(devInfo.handle)==0);
		}

		return result;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo devinfo, Bundle extras){
		if(extras!=null){
			extras.putInt("light_page_stytle", -1);
		}
		gotoSpecificPage(act, extras, YinsuLightControlActivity.class);
		return true;
	}
    
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo devinfo) {
    	SpannableStringBuilder ret = super.getDevDescTextAndColor(ctx, devinfo);
    	if(ret == null){
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(ctx,devinfo));
			int len = sb.length();
			ret = new SpannableStringBuilder(sb);
			ret.setSpan(new ForegroundColorSpan(getDevDescColor(ctx,devinfo)), 0, len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
    	return ret;
    }
    
    @Override
    public String getDevDescText(Context ctx, DevInfo devinfo) {
        String ret = "";
        // 在线的时候
        if (devinfo != null && devinfo.is_online) {
        	YinsuLampState info = (YinsuLampState)getSubDevInfo(devinfo);
        	if(info!=null){
        		ret = ctx.getString(RFLightDev.getRFLightPowerStringRes(info));
        		return ret;
        	}
        }
        
        ret = super.getDevDescText(ctx, devinfo);
        return ret;
    }
    
    @Override
    public int getDevDescColor(Context ctx, DevInfo devinfo) {
        int resid = 0;
        if (devinfo.is_login && devinfo.is_online) {
        	YinsuLampState info = (YinsuLampState)getSubDevInfo(devinfo);
            if (info != null && info.power) {
                resid = R.color.green;
            } else{
                resid = R.color.read_gray;
            }
        }

        if (resid == 0) {
            resid = getDevCommStatusColor(devinfo);
        }

        return ctx.getResources().getColor(resid);
    }
    
    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public void gotoControlPage(BaseActivity act, Bundle extras) {
    	// getControlPageClass runs before putExtras, so the flags it writes into extras reach the
    	// started page.
    	Intent it = new Intent(act, getControlPageClass(extras));
        it.putExtras(extras);
        act.startActivity(it);
    }
    
    /**
     * Starts with the tab page and style 3; those defaults are returned unchanged when the user
     * for the handle has no master device or no lamp state is found.
     */
    public Class getControlPageClass(Bundle extras) {
        Class goto_class = YinsuLightTabActivity.class;
        int handle = extras.getInt("handle");
        extras.putInt("light_page_stytle", 3);
        UserInfo me = UserManager.sharedUserManager().findUserByHandle(handle);
        DevInfo dev = null;
        if (me != null) {
            dev = me.getMasterDeviceInfo();
            if (dev == null)
                return goto_class;
        }
        YinsuLampState info = (YinsuLampState)getSubDevInfo(dev);
        if (info != null) {
            // Cases are tested in order: 16 picks the smart switch page, any odd value picks the
            // tab page without a title, 32 picks the single C mode page, and the rest pick the
            // control page. For example, 33 is odd, so it goes to the tab page before the 32 test
            // is reached. The chosen value also replaces the style 3 default.
            int page_param = info.getPageType();
            extras.putBoolean("ShowTitle", true);
            if (page_param  == 16) {
                goto_class = YinsuSmartSwitchActivity.class;
            }else
            if ((page_param & 0x01) == 1) {
                goto_class = YinsuLightTabActivity.class;
                extras.putBoolean("ShowTitle", false);
            }else
                if(page_param == 32) {
                goto_class = YinsuLightSingleCModeActivity.class;
            } else {
                goto_class = YinsuLightControlActivity.class;
            }
            extras.putInt("light_page_stytle", page_param);
        }
        return goto_class;

    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity act, Bundle extras) {
        Intent it = null;
        // Resolves the control page now and passes its class name on for the info page to use; as
        // a side effect this also writes the page flags into extras.
        extras.putString("class_name", getControlPageClass(extras).getName());
        it = new Intent(act, EplugModInfoActivity.class);
        it.putExtras(extras);
        act.startActivity(it);
    }

}
