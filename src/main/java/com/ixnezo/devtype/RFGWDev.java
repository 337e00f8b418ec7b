/*
 * Describes how the app shows and drives an RF gateway device type: fixed icons, colours, category
 * and group values, the status line under the device in the list, and a whole-gateway toggle that
 * becomes a batch defence call through CLib. The status text starts from the base class result and
 * may be replaced by an upgrade message, and getDevDescTextAndColor then colours that text. addDev
 * filters some slave entries out before the base list receives the rest.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFGWDev extends WuDev
{

	public RFGWDev(int[] sub_type, ArrayList<String> packid_list)
	{
		super(sub_type, packid_list);
	}

	public RFGWDev(int[] subtypes, int[][] ext_types, ArrayList<String> packids_list)
	{
		super(subtypes, ext_types, packids_list);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle)
	{
		// Moves the smart-config flow on to the module info screen, passing every extra from the
		// incoming bundle through unchanged.
		Intent intent = new Intent(activity, EplugModInfoActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}


	@Override
	public int getRealDeviceType()
	{
		return SF_REAL_DEV_TYPE_GATEWAY;
	}


	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_gw ;
	}


	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_gw;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_gw1;
	}


	@Override
	public int getCategory() {
		return CATEGORY_WUNENG;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_GATEWAY;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dev)
	{
		// getDevCommStatusColor yields a colour resource id for the device's communication state,
		// which is resolved to a real colour value here.
		return context.getResources().getColor(getDevCommStatusColor(dev));
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		String desc = super.getDevDescText(context, dev);
		// The upgrade text replaces the base text only when upgrade info exists, the gateway is
		// online and it reports at least one object. An upgrade in progress takes priority over an
		// available one, and the upgrade reminder also needs num_slave to be nonzero; otherwise
		// the base text is kept.
		if(dev.rfSlaveUpgrade != null && dev.is_online && dev.num_objs > 0)
		{
			if(dev.rfSlaveUpgrade.isUpgrading())
			{
				desc = context.getString(R.string.rf_slave_upgrading) + "...";
			}
			else if(dev.rfSlaveUpgrade.canUpgrade() && dev.num_slave != 0)
			{
				desc = context.getString(R.string.rf_gw_remind_upgrade);
			}
		}
		return desc;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
	{
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
		if(ssb == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(context, dev));
			ssb = new SpannableStringBuilder(sb);
			// The first '|' splits the colouring: for 'ab|cd' split is 2, so characters 0 to 1
			// take the status colour and 2 to 4, including the '|', take read_gray.
			int split = sb.indexOf("|");
			if(split == -1)
			{
				ssb.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				// "|"之前为状态颜色，之后为灰色
				ssb.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, split,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.read_gray)),
						split, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) 
	{
		// The gateway counts as open whenever it is online, whatever its defence state.
		return dev != null && dev.isDevOnline();
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) 
	{
		// Short-circuit order means the native batch call is made only for a non-null, online
		// device, and success means CLib returned RS_OK.
		return dev != null && dev.isDevOnline() && CLib.ClRfSetDefenseBatch(dev.handle, open) == CLib.RS_OK;
	}
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean power_on) {
		return false;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}
	
	@Override
	public boolean checkData(DevInfo dev) 
	{
		return dev != null;
	}

	@Override
	public boolean isSupportGroup() 
	{
		return true; 
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_gw;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_gateway;
	}
	
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_DEFENCE_ENH;
	}
	
	/**
     * 根据列表的写法需要区分RF网关下的子设备
     */
	@Override
    public void addDev(Object devdata){
		// Drops a UserInfo whose master device is a slave with nonzero obj_status and whose
		// sub_type and ext_type match the registered RFYSRmtDev type. All other data, including
		// null and non-UserInfo objects, goes on to the base addDev.
		if(null != devdata && devdata instanceof UserInfo){
			DevInfo gwSlave = ((UserInfo)devdata).getMasterDeviceInfo();
			if(null != gwSlave){
				if(gwSlave.is_slave && gwSlave.obj_status != 0){
					// If the remote type is not registered, the lookup gives null and the slave is
					// kept.
					WuDev yingshiDev = ShareData.getDevTypeCallback().getDevTypeClass(RFYSRmtDev.class);
					if(null != yingshiDev){
						if(yingshiDev.isMyDev(gwSlave.sub_type, gwSlave.ext_type)){
							//不显示萤石遥控器这种子设备在网关的列表
							return;
						}
					}
				}
			}
		}
		super.addDev(devdata);
    }
	
	@Override
	public BitSet getSlideActions(DevInfo lkn_dev) {
		
		// Expects a non-null device. Bits 3 and 4 are set only for an online gateway with objects,
		// bit 10 is always set, and bit 15 is set only when isSupportDel allows it.
		BitSet groupActions = new BitSet();
		if(lkn_dev.is_online && lkn_dev.num_objs > 0)
		{
			groupActions.set(3);
			groupActions.set(4);
		}
		groupActions.set(10);
		if(isSupportDel(lkn_dev))
		{
			groupActions.set(15);
		}
		return groupActions;
	}
	
	@Override
	public TimerApi getTimerApi(DevInfo devinfo)
	{
		return super.getTimerApi(devinfo);
	}
	
	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}
	
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}
	
	@Override
	public int getGroupTitleRid()
	{
		return R.string.rf_gateway;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		// Nothing opens while the caller is the add-device screen.
		if(!(activity instanceof PhoneAddDeviceActivity)){
			UIHelper.showRFGWDControlPage(activity, bundle);
		}
	}
	
	/**
	 * 如果返回true，则调用者返回，不再执行后面的代码，否则继续调用
	 */
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle)
	{
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo devinfo)
	{
		// No power switch state is reported, which matches isSupportSetPower returning false.
		return POWER_SWITCH_STAT_NA;
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
}
