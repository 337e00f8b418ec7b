/*
 * Hosts the tabbed screen for one RF light, or for a group or remote of lights, and picks its
 * child pages and title styling from intent extras. getExtraData reads the handle, remote id,
 * group id and page style. initOrRefreshData looks up the device and lamp state, but only for a
 * single light, and copies the slave's details into the shared extra bundle for the settings page.
 * A single light, where group and remote id are both zero, gets a fourth settings tab. Tab changes
 * restyle the title bar and toggle an add button that forwards to the picture page.
 */
package com.galmevo.rf.light;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.YinsuLightSmartSettingActivity;

public class RFLightTabActivity extends BaseSimpleTabActivity implements View.OnClickListener{
	protected String currentPage;
	protected DevInfo devInfo ;
	/**
	 * Stays null for groups and remotes; for a single light a null value makes initDevInfo show an
	 * offline toast and finish the activity.
	 */
	protected RFLightState lampInfo = null;
	protected int pageType;
	protected int handle ;
	protected int rmtId;
	protected int groupId;
	private Slave slave;

	/**
	 * Flags for setTitleValueColor; only the BALCK flag changes the result, and any other flag
	 * gives white.
	 */
	private static final int TITLE_VALUE_COLOR_BALCK = 0;
	private static final int TITLE_VALUE_COLOR_COLOR = 1;
	private static final int TITLE_VALUE_COLOR_EFFECT = 2;
	/**
	 * Falls back to the generic LED group label when devInfo is null, no group matches the id, or
	 * the group has no name.
	 */
	public static String getRFGWGroupName(Context context, byte groupid, DevInfo devInfo) {
		if (devInfo != null) {
			RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, groupid);
			if (groupInfo != null && groupInfo.name != null) {
				return groupInfo.name;
			}
		}
		return context.getString(R.string.group_type_led);
	}

	public static String getRFLightName(Context context , Slave slave){
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
		String name;
		if (null == devType) {
			name = context.getString(R.string.rf_light_dev);
		}else if (null != slave && devType.isMyDev(slave.dev_type, slave.ext_type)) {
			String sn = MyUtils.FormatSn(slave.sn);
			// A name equal to the formatted serial counts as unnamed, so a generated label is
			// used: for example "RF light" plus the bracketed last four serial digits, or the
			// switch label when lamp_type is the smart switch type.
			if (!sn.equals(slave.getObjName())) {
				name = slave.getObjName();
			}else{
				RFLightState obj = RFLightState.getRFLightStateBySlave(slave);
				if (obj != null) {
					String dev4SnLast4 = "["+MyUtils.formatSnLast4Show(slave.sn)+"]";
					// lamp type 5 is shown as the switch light variant
					if( obj.lamp_type == RFLightState.LIGHT_TYPE_SMART_SWITCH){
						name = context.getString(R.string.rf_light_sw_dev)+ dev4SnLast4;
					}else{
						name = context.getString(R.string.rf_light_dev) + dev4SnLast4;
					}
				} else {
					name = context.getString(R.string.rf_light_dev);
				}
			}
		}else{
			name = context.getString(R.string.rf_light_dev);
		}
		return name;
	}
	/**
	 * Both ids zero means one light addressed directly by handle rather than a group or remote.
	 */
	private boolean isSingleLight()
	{
		return groupId==0&&rmtId==0;
	}
	@Override
	protected int[] getChildPageDesc(){
		// The description, icon and page arrays are matched by index, so all three must keep the
		// same length and order.
		if(isSingleLight()){
			return new int[]{R.string.lede_tab_colorpanel,R.string.lede_tab_picture,  R.string.tab_scene , R.string.tab_settings};
		}else{
			return new int[]{R.string.lede_tab_colorpanel,R.string.lede_tab_picture,  R.string.tab_scene};
		}
	}
	@Override
	protected int[] getChildPageIcons(){
		if(isSingleLight()){
			return new int[]{R.drawable.lede_tab_panel_focus,R.drawable.lede_tab_picture_focus,R.drawable.lede_tab_scene_focus , R.drawable.rf_ds_tab_set_white};
		}else{
			return new int[]{R.drawable.lede_tab_panel_focus,R.drawable.lede_tab_picture_focus,R.drawable.lede_tab_scene_focus };
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class[] getChildPages() {
		if(isSingleLight()){
			return new Class[]{ getControlPage() , getPicturePage(), getScencePage() ,  getDevicesSettingsPage()};
		}else{
			return new Class[]{ getControlPage() ,  getPicturePage(), getScencePage()};
		}
	}

	protected Class<?> getControlPage(){
		// Page style 33 selects the single C-mode control page; the same value also gates the
		// title recolouring in setTitleValueColor.
		return pageType == 33? RFLightSingleCModeActivity.class:RFLightControlActivity.class;
	}

	protected Class<?> getScencePage(){
		return RFLightScenceActivity.class;
	}

	protected Class<?> getPicturePage(){
		return RFLightPictureColorPickActivity.class;
	}

	protected Class<?> getDevicesSettingsPage(){
		return YinsuLightSmartSettingActivity.class;
	}


	@Override
	protected ColorStateList getColorStateList(){
		return getResources().getColorStateList(R.color.color_state_white_or_alpha);
	}
	@Override
	protected boolean initOrRefreshData() {
		boolean ret = initDevInfo();
		// Runs even when initDevInfo fails, and adds nothing to the bundle while slave is null.
		packageSettingPageBundle(extra);
		return ret;
	}

	protected boolean initDevInfo(){
		// Groups and remotes skip the lookup and always report success.
		if(rmtId == 0 &&  groupId == 0){
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if(obj!= null){
				devInfo = obj.dev_info;
				// Only a Slave is kept; for any other object slave stays null, so the title is
				// empty and the settings bundle is not filled.
				if(obj instanceof Slave){
					slave = (Slave)obj;
					if(slave.rfdev != null){
						lampInfo = (RFLightState)slave.rfdev.dev_priv_data;
					}
				}
			}
			// Also reached when no object matches the handle.
			if(lampInfo == null){
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
				Log.Activity.e("RF light status info is null!!");
				finish();
			}
			return lampInfo!= null;
		}
		return true;
	}

	public void initTitle() {
		String name = "";
		// A group with no devInfo falls through to the "title" extra, and any null name becomes an
		// empty string.
		if(rmtId == 0 &&  groupId == 0){
			if (null != slave) {
				name = slave.getObjName();
			}
		}else{
			if (groupId != 0 && null != devInfo) {
				RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
				name = null != groupInfo ? groupInfo.name : name;
			} else {
				name = extra.getString("title");
			}
			name = null != name ? name : "";
		}
		setTitle(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips setup once the activity is finishing, which initDevInfo triggers when the lamp
		// state is missing.
		if(!isFinishing()){
			initTitle();
			setImmerseStyle(true, true);
			currentPage = getString(R.string.lede_tab_colorpanel);
			setTitleBackgroudColor(getResources().getColor(R.color.transparent));

			setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		// Missing keys default to 0, which makes the screen a single light.
		handle= extra.getInt("handle", 0);
		rmtId= extra.getInt("remote_control_id", 0);
		groupId= extra.getInt("group_id", 0);
		pageType = extra.getInt("light_page_stytle", 0);
		// Written back into the same bundle that packageSettingPageBundle later fills; the handle
		// is put back unchanged.
		extra.putBoolean("ShowTitle", false);
        extra.putInt("handle",handle);
        extra.putBoolean("immerse",true);
	}
	@Override
	protected void tabChanged(String currentPageTag, int currentPageIndex) {
		super.tabChanged(currentPageTag, currentPageIndex);
		currentPage = currentPageTag;
		boolean isShowAdd = false;
		// Tabs are told apart by comparing the tag with the localized tab labels; any unmatched
		// tab, such as settings, gets a main-blue title.
		if( getString(R.string.lede_tab_colorpanel).equals(currentPage)){
			setTitleBackgroudColor(0);
			setTitleValueColor(TITLE_VALUE_COLOR_BALCK);
		}else if(getString(R.string.lede_tab_picture).equals(currentPage)){
			setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
			setTitleValueColor(TITLE_VALUE_COLOR_COLOR);
			isShowAdd = true;
		}else if(getString(R.string.tab_scene).equals(currentPage)){
			setTitleBackgroudColor(0);
			setTitleValueColor(TITLE_VALUE_COLOR_EFFECT);
		}  else{
			setTitleBackgroudColor(getResources().getColor(R.color.main_blue));
		}
		// The light tab bar colour is used only on the colour panel tab.
		if( getString(R.string.lede_tab_colorpanel).equals(currentPage)){
			setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
		}else{
			setTabItemBackgroundColor(getResources().getColor(R.color.background));
		}
		setBackButtonVisibility(true);
		setAddBtnVisible(isShowAdd);
	}

	@Override
	protected void onBackBtnClick() {

		// Back on any other tab returns to the colour panel instead of leaving the screen.
		if(!currentPage.equals(getString(R.string.lede_tab_colorpanel))){

			tabHost.setCurrentTab(0);

		}else{
			super.onBackBtnClick();
		}
	}
	private void setTitleValueColor(int flag){
		// Only the C-mode page restyles: black on the colour panel, white on the others.
		if(pageType == 33){
			int color = Color.WHITE;
			if(flag == TITLE_VALUE_COLOR_BALCK){
				color = getResources().getColor(R.color.black);
			}
			setTitleTxtColor(color);
			setBackBtnColorFilter(color);
			setMoreMenuBtnColorFilter(color);
		}
	}
	@Override
	public void onClickImageMore(){
		DevInfo tempDev = MyUtils.getDevByHandle(handle, isPhoneUser);

		// Marks each serial as checked once and restores the more menu; later clicks for the same
		// device do nothing here.
		if(tempDev!= null && tempDev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(tempDev.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(tempDev.sn);
			restoreMoreMenu();
		}

	}

	@Override
	protected void refreshTitle() {
	}

	private void setAddBtnVisible(boolean visible){
		if(visible){
			// Title buttons are cleared first so repeated tab changes never stack duplicate add
			// buttons.
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add, this);
		}else{
			cleranTitleButton();
		}
	}

	@Override
	public void onClick(View v) {
		// The add button is the only view given this listener, and it acts only while the picture
		// tab is shown.
		if(getString(R.string.lede_tab_picture).equals(currentPage)){
			pictureAddBtnClick();
		}
	}

	private void pictureAddBtnClick(){
		Activity curActivity = getCurrentActivity();
		// Ignored when the current child activity is not the picture page.
		if(curActivity instanceof RFLightPictureColorPickActivity){
			((RFLightPictureColorPickActivity)curActivity).showPickPictureDialog();
		}
	}

	public static void setLigthTabTitle(String value){

		// Looks up a live instance through ActivityManagement and does nothing if there is none.
		RFLightTabActivity obj = (RFLightTabActivity)ActivityManagement.getInstance().getActivityByClassName(RFLightTabActivity.class);
		if(obj!= null)
			obj.setTitle(value);
	}


	protected void packageSettingPageBundle(Bundle bundle){
		// These keys feed the settings tab; groups and remotes have no slave and write nothing.
		if (slave != null) {
			bundle.putInt("slave_handle", slave.handle);
			bundle.putLong("slave_sn", slave.sn);
			bundle.putString("slave_name", WuDev.getWuDevName(slave));
			bundle.putInt("slave_type", slave.dev_type);
			bundle.putBoolean("isAirPlug", false);
			bundle.putBoolean("is_rf_slave", true);
			bundle.putBoolean("ShowTitle", false);
		}
	}
}
