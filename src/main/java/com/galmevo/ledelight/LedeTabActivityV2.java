/*
 * Tab screen for a lamp built on BaseSimpleTabActivity. The base class receives the child page
 * classes, icons and titles in matching order, plus the extras each child gets. Before the pages
 * are chosen, the device is looked up by handle, and its type and lamp info decide which colour
 * panel class fills the first tab. On each tab change, tabChanged records the tab, sets the title
 * and tab strip colours, and shows the back or add button. The add button is shown only for the
 * picture page and is handled in onClick.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.devtype.LedeWunengL5LightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.LedeLightSettingsActivity;

public class LedeTabActivityV2 extends BaseSimpleTabActivity implements View.OnClickListener {
    private String currentPage;
    private DevInfo mDevInfo;

    /**
     * True only when the device is found and its type handler is the L5 light class. It refreshes
     * mDevInfo as a side effect.
     */
    private boolean isL5Light(){
        if (initOrRefreshData()){
            WuDev dev_obj = ShareData.getDevTypeCallback().getDevTypeClass(mDevInfo);
            if (dev_obj != null && dev_obj instanceof LedeWunengL5LightDev){
                return true;
            }
        }
        return false;
    }
    
    /**
     * False when no lamp info is registered for the handle.
     */
    private boolean isSupportWc(){
		LedeLampInfo lamp_info = LedeLampInfo.findLampInfoByHandle(handle);
		if(lamp_info == null)
			return false;
		return lamp_info.isSupportWc();
    }
    
    private void pictureAddBtnClick(){
        Activity act = getCurrentActivity();
        if(act instanceof LedePictureColorPickActivity){
            ((LedePictureColorPickActivity)act).showPickPictureDialog();
        }
    }

    private void setAddBtnVisible(boolean show){
        if(show) {
            cleranTitleButton();
            addTitleButton(R.drawable.com_title_add, this);
        }
        else{
            cleranTitleButton();
        }
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

    @Override
    protected void getExtraData() {
        // The display flags are added to the base extra bundle after super has filled it;
        // is_from_list is the inverse of isPhoneUser.
        super.getExtraData();
        extra.putBoolean("ShowTitle", false);
        extra.putInt("handle", handle);
        extra.putBoolean("is_from_list", !isPhoneUser);
        extra.putBoolean("immerse", true);
    }

    @Override
    protected Class[] getChildPages() {

        // The first tab uses MagicLightPanelActivity when the device is an L5 light or its lamp
        // info supports wc. LedePanelActivity is used only when neither holds. The four entries
        // line up with the icons and titles below.
        return new Class[]{ !isL5Light() && !isSupportWc() ? LedePanelActivity.class : MagicLightPanelActivity.class,
                LedePictureColorPickActivity.class, LedeScenceActivity.class, LedeLightSettingsActivity.class };
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[]{R.drawable.lede_tab_panel_focus,R.drawable.lede_tab_picture_focus,
                R.drawable.lede_tab_scene_focus,R.drawable.lede_tab_setting_focus};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{R.string.lede_tab_colorpanel,R.string.lede_tab_picture,
                R.string.tab_scene,R.string.tab_settings};
    }

    @Override
    protected boolean initOrRefreshData() {
        boolean ret = false;
        // Always looks up as a non-phone user. On failure, mDevInfo keeps its previous value and
        // false is returned.
        DevInfo dev = MyUtils.getDevByHandle(handle, false);
        if(dev != null) {
            mDevInfo = dev;
            ret = true;
        }
        return ret;
    }

    @Override
    protected void refreshTitle() {
        // Names the device last stored by initOrRefreshData.
        setTitle(WuDev.getWuDevName(mDevInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when the base onCreate has already finished the activity, so a closing screen
        // gets no styling.
        if(isFinishing()){
            return;
        }
        setTitle(getString(R.string.lede_panel_title));
        setImmerseStyle(true, true);
        setTitleBackgroudColor(getResources().getColor(R.color.transparent));
        setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
        // currentPage starts as the colour panel tag until tabChanged reports a switch.
        currentPage = getString(R.string.lede_tab_colorpanel);
    }

    @Override
    protected void tabChanged(String tabId, int index) {
        // The base does its own tab change work first; this override then sets the title bar,
        // strip colour and buttons for the chosen page.
        super.tabChanged(tabId,index);
        boolean showBack = false;
        boolean showMore = false;
        boolean showAdd = false;
        currentPage = tabId;
        if (getString(R.string.lede_tab_colorpanel).equals(tabId)) {
            showBack = true;
            setTitleBackgroudColor(0);
        }
        else if(getString(R.string.lede_tab_picture).equals(tabId)) {
            showBack = false;
            showAdd = true;
            setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
        }
        else if (getString(R.string.tab_scene).equals(tabId)) {
            setTitleBackgroudColor(0);
        }
        else if (getString(R.string.tab_settings).equals(tabId)) {
            setTitleBackgroudColor(getResources().getColor(R.color.dark));
            showMore = false;
        }
        else {
            showMore = false;
        }

        // Strip colour: foreground_light under the colour panel, dark for the timer tag and
        // background otherwise.
        if(getString(R.string.lede_tab_colorpanel).equals(tabId)) {
            setTabItemBackgroundColor(getResources().getColor(R.color.foreground_light));
        }
        else if(getString(R.string.lede_panel_timer).equals(tabId)) {
            setTabItemBackgroundColor(getResources().getColor(R.color.dark));
        }
        else {
            setTabItemBackgroundColor(getResources().getColor(R.color.background));
        }
        // Title controls are applied after the branches decide them. Only the colour panel gets
        // the back button, and only the picture page gets the add button.
        setBackButtonVisibility(showBack);
        setMoreMenuVisible(showMore);
        setAddBtnVisible(showAdd);
    }

    @Override
    public void onClick(View v) {
        // Only the picture page reacts to the add button, by asking the hosted picker to show its
        // dialog.
        if(getString(R.string.lede_tab_picture).equals(currentPage)){
            pictureAddBtnClick();
        }
    }
}
