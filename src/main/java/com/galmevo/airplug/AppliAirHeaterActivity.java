/*
 * Drives the control screen for one networked air heater, addressed by an integer device handle
 * passed in the launching intent. onStart looks up the device, copies its air-heater state into
 * the dashboard, animates the temperature needle and builds the overflow menu. Button taps send
 * gear, mode, timer and power commands through CLib; each command's outcome arrives later through
 * CallbackHandler, which shows a toast or reloads the whole screen when the device info changes.
 * The fields airheater, dev and power_temp are shared between the click handlers and the callback.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaAirHeater;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AppliAirHeaterActivity extends BaseActivity{
	
    /**
     * Angle the needle was last rotated to; each new animation starts from here so the needle
     * moves on from its last position instead of jumping back.
     */
    private float mNeedleCurrentDegree = 0.0f;
    /**
     * Target angle worked out by calcuNextDegree from the current temperature, then used as the
     * end angle of the next rotation.
     */
    private float mNeedleNextDegree = 0.0f;

    public static final short DEGREE_MAX = 330;//dash board总共330度
    /**
     * Passed to RotateAnimation.setDuration, so the needle sweep lasts this many milliseconds.
     */
    private static final short NEEDLE_ANIMATION_DURATION = 500;

    //数据
    private IaAirHeater airheater;
    /**
     * Device handle read from the "handle" intent extra; it stays 0 when the extra is absent, and
     * every CLib lookup and command on this screen uses it.
     */
    private int handle = 0;
    private Bundle Extras;
    /**
     * Records which power command was sent last: 1 after a power-on request, 2 after a power-off
     * request, 0 before either. CallbackHandler reads it to choose the toast for the on/off result
     * event.
     */
    private int power_temp;
    private DevInfo dev;
    
    //view data
    View view_main_content;
    View view_no_content;
    TextView txt_oncontent_desp;
    View view_oper;
    View view_center_main;
    View view_aircondition;

    Button btn_on;
    Button btn_off;
    ImageView img_state;
    TextView txt_state;
    private ImageView aircondition_imageview_needle;
    TextView txt_center_num;
    TextView txt_now_w;
    TextView txt_temp0;
    TextView txt_temp15;
    TextView txt_temp30;
    TextView txt_temp45;
    
    
    /**
     * The small left/right panels and the fourth operation row are hidden in initViews; this
     * screen only uses the central dashboard and three buttons.
     */
    View view_left;
    TextView txt_small_left_desp;
    TextView txt_small_left_num;
    TextView txt_small_left_unit;
    View view_right;
    TextView txt_small_right_desp;
    TextView txt_small_right_num;
    TextView txt_small_right_unit;
    View view_oper4;
    Button btn_timer;
    Button btn_wind;
    Button btn_ultr;
    Button btn_anion;
    TextView txt_timer_desp;
    TextView txt_timer;
    TextView txt_wind;
    TextView txt_ultr;
    TextView txt_anion;
    
    private void addChangingListener(final WheelView wheel, final String unit) 
    {
        // the timer wheel needs no live label update
    }

    /**
     * The temperature is in tenths, so temp / 10 gives the dial value. Values from 0 to 45 map
     * linearly onto the dial with an offset of 30 degrees: 0 gives 30, 30 gives 30 * 6.67 + 30 =
     * 230.1, and 45 gives about 330, the dial's end. Outside that range the needle is hidden and
     * mNeedleNextDegree keeps its old value.
     */
    private void calcuNextDegree() 
    {
    	if(airheater.temp / 10 >= 0 && airheater.temp / 10 <= 45) {
    		aircondition_imageview_needle.setVisibility(View.VISIBLE);
    		mNeedleNextDegree = (airheater.temp / 10 + 0) * 6.67f + 30.0f;
    	}
    	else {
    		aircondition_imageview_needle.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Does nothing until initData has bound airheater. After the target angle is computed, it
     * animates from the last stored angle to that target.
     */
    private void drawNeedleOnDashboard() 
    {
    	if(airheater != null){
	        calcuNextDegree();
	        startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
    	}
    }
    
    /**
     * Reloads the device, and it acts only when the device exists and its sub-type is the air
     * heater. When offline, the content area is swapped for the offline message, but the hidden
     * views are still filled. The order inside matters: setCenterData clamps airheater.temp before
     * drawNeedleOnDashboard turns it into an angle.
     */
    private void initData()
    {
    	dev = CLib.DevLookup(handle);
    	if(dev != null && dev.sub_type == Slave.IJ_AIRHEATER)
    	{
    		if(!dev.is_online) 
    			showLayoutNoContent(true,getString(R.string.sys_dev_offline));
    		else
    			showLayoutNoContent(false,getString(R.string.sys_dev_offline));
    		airheater = dev.airHeater;
    		if(airheater != null)
    		{
    			setWorkingState();
    			setCenterData();
    			drawNeedleOnDashboard();
    			setOperBtnState();
    		}
    	}
    }
    
    /**
     * Rebuilds the overflow menu each time it is called, so the entries follow the current online
     * state and user type. The control-center entry is added only for an online device, and the
     * last entry is either the phone-main title or the exit entry, depending on whether the user
     * is a phone user.
     */
    private void initTitle()
    {
    	List<MoreMenuData> list = new ArrayList<MoreMenuData>();
    	String control_center = getString(R.string.control_center);
    	if((dev != null) && dev.is_online){
    		control_center = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
    		list.add(new MoreMenuData(R.drawable.fun_dev_control_center, control_center));
    	}
    	list.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
    	list.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
    	list.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
    	UserInfo info = CLib.UserLookup(handle);
    	if(  info != null && info.is_phone_user){
    		list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
    	}
    	else{
    		list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
    	}
    	setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence selection) {
				// The click handler matches the selected text against string resources, so a menu
				// label is tied to its action only by its text. The gateway/control-center title
				// is checked first.
				if(SlaveStatInfo.is_gateway_title(AppliAirHeaterActivity.this, selection)){
					// Opens device info for the slave object at dev.idx_slave, but only when that
					// slave is bound and online; otherwise it shows the offline toast.
					if(dev != null){
						Slave slave = null;
						if(dev.objs != null)
							slave = (Slave) dev.objs[dev.idx_slave];
						if( slave != null && slave.status == Obj.BMS_BIND_ONLINE)
						{
							Intent intent = new Intent(AppliAirHeaterActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						}
						else{
							AlertToast.showAlert(AppliAirHeaterActivity.this, getString(R.string.sys_dev_offline));
						}
					}
					
				}
				else if( selection.equals(getString(R.string.phone_more_problems))){
					// nothing to do for this entry
				}
				else if( selection.equals(getString(R.string.sys_settings_about))){
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliAirHeaterActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}
				else if( selection.equals(getString(R.string.phone_more_exit))){
					// Switching account passes the handle and, when the user lookup succeeds, the
					// username. It then finishes this screen so it is not left on the back stack.
					Intent intent = new Intent(AppliAirHeaterActivity.this, SwitchAccountActivity.class);
					UserInfo info = CLib.UserLookup(handle);
					if( info != null){
						intent.putExtra("handle", handle);
						intent.putExtra("username", info.username);
					}
					startActivity(intent);
					finish();
				}
				else if(selection.equals(getString(R.string.system_settings))){
					Intent intent = new Intent(AppliAirHeaterActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}
				else if( selection.equals(getString(R.string.more_secrety))){
					// Looks the device up again so the login and net types are current. Binding
					// the phone is refused when the device is offline. An unbound or normal login
					// goes to the bind tip screen, and a bound login goes to the bind tabs.
					dev = CLib.DevLookup(handle);
					if( dev != null){
						int login_type = dev.login_type;
						if( dev.net_type == DevInfo.NT_DEVICE_OFFLINE){
			    			AlertToast.showAlert(AppliAirHeaterActivity.this, getString(R.string.sys_dev_off_line));
			    		}
						else{
							Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));
							if( login_type == DevInfo.LT_UNBIND || login_type == DevInfo.LT_NORMAL){
								Intent intent = new Intent(AppliAirHeaterActivity.this, BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", login_type);
								startActivity(intent);
							}
							else if( login_type == DevInfo.LT_BIND ){
								Intent intent = new Intent(AppliAirHeaterActivity.this, BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								startActivity(intent);
							}
						}
					}
				}
				else if( selection.equals( getString(R.string.sys_dev_reroot))){
					// Rebooting requires the login-type check to pass and the slave to match the
					// device serial number. The reboot dialog opens only when that slave is bound
					// and online.
					if( DevInfo.checkLoginType(handle, AppliAirHeaterActivity.this, AppliAirHeaterActivity.this.getBaseContext()))
					{
						if(dev != null && dev.objs != null)
						{
							Slave slave = (Slave) dev.objs[dev.idx_slave];
							if(slave != null && slave.sn == dev.sn)
							{
								if(slave.status == Obj.BMS_BIND_ONLINE)
									showRebootDialog(slave);
								else
									AlertToast.showAlert(AppliAirHeaterActivity.this, getString(R.string.sys_dev_offline));
							}
						}
					}
				}
				else if(selection.equals(getString(R.string.phone_main_title))){
					// Sets the shared BaseActivity flag before closing, so the bind tip can be
					// shown after this screen is gone.
					BaseActivity.showBindTip = true;
					finish();
				}
			}
		});
    }
    
    /**
     * Sets the fixed dashboard scale labels and placeholder button captions before any device data
     * exists. The needle is first rotated to 30 degrees, the dial's zero position, which also
     * makes 30 the starting angle for the first real update. showTemp and showmode later replace
     * the placeholder captions.
     */
    private void initViews()
    {    	
    	view_aircondition.setVisibility(View.VISIBLE);
    	view_left.setVisibility(View.GONE);
    	view_right.setVisibility(View.GONE);
    	
        startRotateWithAnimation(0.0f, 30.0f);
        
        txt_temp0.setText(getString(R.string.appli_airheater_temp_0));
        txt_temp15.setText(getString(R.string.appli_airheater_temp_15));
        txt_temp30.setText(getString(R.string.appli_airheater_temp_30));
        txt_temp45.setText(getString(R.string.appli_airheater_temp_45));
        
        btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
        txt_timer.setText(getString(R.string.appli_timer));
        
        btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
        txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), ""+getString(R.string.appli_aircleaner_center_desp_defualt)));
        
        btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
        txt_ultr.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), getString(R.string.appli_airheater_mode_no)));
        
        view_oper4.setVisibility(View.GONE);
        
    }
    
    /**
     * Standby look: the off background and rest icon, and the gear and mode buttons switched to
     * their off selectors.
     */
    private void onStandby() 
    {
    	view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
    	img_state.setImageResource(R.drawable.plug_rest);
    	txt_state.setText(getString(R.string.appli_state_standby));
    	
        btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
        btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
    }

    /**
     * Working look: the current mode's image and description, and the gear and mode buttons
     * switched to their active selectors. It reads airheater, so it must only run after airheater
     * is bound, as setWorkingState does.
     */
    public void onWork() 
    {
    	view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
    	img_state.setImageResource(airheater.getModeImg());
    	txt_state.setText( airheater.getModeDesp(getBaseContext()) + getString(R.string.appli_mode_set_desp));

        btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
        btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_selector);
    }

    /**
     * Updates only dev and the title; it does not touch airheater or the dashboard, which initData
     * refreshes.
     */
    protected void refreshDev()
{
	dev = CLib.DevLookup(handle);
	if( dev != null)
		setTitle(dev.getShowNickorName());
}
    
    /**
     * Clamps out-of-range readings in the shared airheater object itself, so the needle and later
     * reads see the clamped value. Below -500 becomes 0, and above 1000 becomes 450, which shows
     * as 45. The timer line is hidden when time is 0. Otherwise the label is worded "off" while
     * the heater is on, and "on" while it is off.
     */
    private void setCenterData() 
    {
    	if(airheater.temp < -500)
    		airheater.temp = 0;
    	if(airheater.temp > 1000)
    		airheater.temp = 450;
        txt_center_num.setText(airheater.temp / 10 + "");
        
        txt_now_w.setText(airheater.power + "W");

        if(airheater.time == 0)
            txt_timer_desp.setVisibility(View.INVISIBLE);
        else 
        {
            txt_timer_desp.setVisibility(View.VISIBLE);
            if(airheater.onoff)
                txt_timer_desp.setText(TimeUtils.durationFormat(this, airheater.time,true) + this.getString(R.string.appli_timer_off));
            else
                txt_timer_desp.setText(TimeUtils.durationFormat(this, airheater.time,true) + this.getString(R.string.appli_timer_on));
        }
    }
    
    private void setOperBtnState()
    {
    	showTemp();
        showmode();
        return;
    }
    
    private void setWorkingState()
    {
    	if(airheater.onoff) {
    		onWork();
    	}
    	else{
    		onStandby();
    	}
    }
   
    /**
     * Gear values are 1-based: the current gear g preselects item g - 1, and a tap on item which
     * sends which + 1. For example, choosing "high" (index 2) sends gear 3. The result is reported
     * later through CallbackHandler.
     */
    private void showGearChooser()
    {
    	String[] items = new String[3];
    		items[0] = getString(R.string.appli_low);
    		items[1] = getString(R.string.appli_mid);
    		items[2] = getString(R.string.appli_hi);
        
        new CustomDialog(this)
                .setTitle(getString(R.string.appli_gear_title))
                .setCancelable(true)
                .setSingleChoiceItems(items, airheater.gear - 1, 
                        new CustomDialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence selection) 
                    {
                        CLib.ClSetAirHeaterGear(handle, which + 1);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancle), null).show();
    }
    
    /**
     * Switches between the device panels and the message panel. The message text is replaced only
     * when showing the message panel and txt is non-null.
     */
    private void showLayoutNoContent(boolean isShow,String txt) 
    {
        if(isShow)
        {
            view_main_content.setVisibility(View.GONE); 
            view_oper.setVisibility(View.GONE);
            view_no_content.setVisibility(View.VISIBLE);
            
            if(txt!=null)
            {
                txt_oncontent_desp.setText(txt);
            }
        }
        else
        {
            view_oper.setVisibility(View.VISIBLE);
            view_main_content.setVisibility(View.VISIBLE);
            view_no_content.setVisibility(View.GONE);
        }
    }
    
    /**
     * Modes are 1-based like gears, and the four entries send modes 1 to 4. A mode of 0 or less
     * preselects the first entry instead of a negative index. An immediate error code from CLib is
     * shown at once; success arrives later as IE_AIRHEATER_SET_MODE_OK.
     */
    private void showModeSetDialg() 
    {
        String[] uvs = new String[4];
    	uvs[0] = getString(R.string.appli_airheater_mode_sleep);
    	uvs[1] = getString(R.string.appli_airheater_mode_save);
    	uvs[2] = getString(R.string.appli_airheater_mode_comfot);
    	uvs[3] = getString(R.string.appli_airheater_mode_fasthot);
        int uv = airheater.mode - 1;
        if(uv<0)
        {
            uv = 0;
        }
        
        new CustomDialog(this)
                .setTitle(getString(R.string.appli_mode_title))
                .setCancelable(true)
                .setSingleChoiceItems(uvs, uv,
                         new CustomDialogInterface.OnClickListener() {
                    public void onClick(CustomDialogInterface dlgInterface, int which,CharSequence selection) 
                    {
                        int ret = CLib.ClSetAirHeaterMode(handle, which+1);
                        if(ret!=CLib.RS_OK)
                        {
                            CLib.showRSErro(AppliAirHeaterActivity.this.getBaseContext(), ret);
                        }
                        dlgInterface.dismiss();
                    }
                }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }
    
    private void showRebootDialog(Slave sla)
    {
    	CustomSlidDialog.msgDevRebootDialog(this, sla.handle, MyUtils.formatSnShow(sla.sn)).show();
    }

    /**
     * Fills the wind button caption with the gear description by substituting the shared replace
     * marker in the gear template.
     */
    private void showTemp() 
    {
    	txt_wind.setText(getString(R.string.appli_gear_set).replace(getString(R.string.common_replace_char), airheater.getGearDesp(getBaseContext())));
        return;
    }
    
    /**
     * The wheel counts steps of 60 time units. A current time of 150 preselects item 150 / 60 = 2,
     * and confirming item 3 sends 180. The description and minutes wheels of the shared layout are
     * hidden, so only the one wheel remains.
     */
    private void showTimerChooser() 
    {
        LayoutInflater factory = LayoutInflater
                .from(getApplicationContext());
        final View textEntryView = factory.inflate(
                R.layout.plug_time_layout, null);
        
        WheelView desp = (WheelView) textEntryView
                .findViewById(R.id.desp);
        desp.setVisibility(View.GONE);
        final WheelView wheel_time = (WheelView) textEntryView
                .findViewById(R.id.hour);
        wheel_time.setAdapter(new NumericWheelAdapter(this, 0, 15, 6));
        if( airheater != null)
        	wheel_time.setCurrentItem(airheater.time / 60);
        wheel_time.setCyclic(false);
        
        WheelView mins = (WheelView) textEntryView.findViewById(R.id.mins);
        mins.setVisibility(View.GONE);
        
        addChangingListener(wheel_time, getString(R.string.appli_timer_unit));
        
        new CustomDialog(this).setTitle(getString(R.string.appli_timer_title)).setView(textEntryView)
        .setPositiveButton(getString(R.string.common_ok), 
                           new CustomDialogInterface.OnClickListener() {
                public void onClick(CustomDialogInterface dialog, int which, CharSequence selection) {
                    // When no heater is bound yet, OK just closes the dialog without sending a
                    // command.
                    if( airheater == null)
                    	dialog.dismiss();
                    else {
                    	int ret = CLib.ClSetAirHeaterTime(handle, wheel_time.currentItem * 60);
                        if(ret!=CLib.RS_OK)
                        {
                            CLib.showRSErro(AppliAirHeaterActivity.this.getBaseContext(), ret);
                        }
                         dialog.dismiss();
                    }
                }
            }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }
    
    /**
     * Fills the mode button caption with the mode description, in the same way as showTemp.
     */
    private void showmode() 
    {
    	txt_ultr.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), airheater.getModeDesp(getBaseContext())));
        return;
    }
    
    /**
     * Rotates about the image centre. setFillAfter keeps the needle at the end angle after the
     * animation finishes; without it the needle would snap back to its layout angle. The end angle
     * t is stored so the next call starts from it.
     */
    private void startRotateWithAnimation(float f, float t) 
    { 
        RotateAnimation animation = new RotateAnimation(f, t,  
                Animation.RELATIVE_TO_SELF, 0.5f,  
                Animation.RELATIVE_TO_SELF, 0.5f); 
        animation.setDuration(NEEDLE_ANIMATION_DURATION);// 设置动画持续时间  
        animation.setFillAfter(true);  
        aircondition_imageview_needle.startAnimation(animation);  
        mNeedleCurrentDegree = t;  
    }
    
    /**
     * Events from the native library arrive here after the base class has handled them. A
     * device-info change reloads the title, the data and the menu in that order, so initData and
     * initTitle see the refreshed dev. Each set-command event shows a success or failure toast.
     */
    @Override
    public void CallbackHandler(int evt, int handle, int param) 
    {        
    	super.CallbackHandler(evt, handle, param);
    	switch(evt)
    	{
    	case CLib.UE_INFO_MODIFY:
     		refreshDev();
    		initData();
    		initTitle();
    		break;
    	case CLib.IE_AIRHEATER_SET_ONOFF_OK:
    		// power_temp tells which button started the on/off command: 1 gives the power-on
    		// wording, 2 the power-off wording, and any other value the generic power message.
    		if(power_temp == 1)
    		{
    			AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
    		}
    		else if(power_temp == 2)
    		{
    			AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
    		}
    		else
    		{
    			AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
    		}
    		break;
    	case CLib.IE_AIRHEATER_SET_GEAR_OK:
            AlertToast.showAlert(this, getString(R.string.appli_info_gear_ok));
    		break;
    	case CLib.IE_AIRHEATER_SET_TIME_OK:
            AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
    		break;
    	case CLib.IE_AIRHEATER_SET_MODE_OK:
            AlertToast.showAlert(this, getString(R.string.appli_info_mode_ok));
    		break;
    	case CLib.IE_AIRHEATER_SET_ONOFF_FAULT:
    		if(power_temp == 1)
    		{
    			AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
    		}
    		else if(power_temp == 2)
    		{
    			AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
    		}
    		else
    		{
    			AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
    		}
    		break;
    	case CLib.IE_AIRHEATER_SET_GEAR_FAULT:
            AlertToast.showAlert(this, getString(R.string.appli_info_gear_fail));
    		break;
    	case CLib.IE_AIRHEATER_SET_TIME_FAULT:
            AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
    		break;
    	case CLib.IE_AIRHEATER_SET_MODE_FAULT:
            AlertToast.showAlert(this, getString(R.string.appli_info_mode_fail));
    		break;
    	}
    }

	/**
	 * All buttons registered with the base click listener end up here, and this method dispatches
	 * by view id to the matching handler.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
 		if( id == R.id.butt_power_on)
 		{
 			onClickPowerOn(view);
 		}
 		else if( id == R.id.butt_power_off)
 		{
 			onClickPowerOff(view);
 		}
 		else if( id == R.id.button_timer )
 		{
 			onClickBtnTimer(view);
 		}
 		else if( id == R.id.button_wind)
 		{
 			onClickBtnGear(view);
 		}
 		else if( id == R.id.button_ultraviolet)
 		{
 			onClickBtnMode(view);
 		}
	}
    
    /**
     * Binds every view field from the shared application layout. These views must exist before
     * initViews runs in onCreate, and before initData runs in onStart.
     */
    @Override
    protected void initSubView()
	{
    	super.initSubView();
    	view_main_content = findViewById(R.id.rel_main_content);
        view_no_content = findViewById(R.id.rel_no_content);
        txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
        
        view_oper = findViewById(R.id.lin_oper);
        
        view_center_main = findViewById(R.id.rel_main_dash_aircondition);
        view_aircondition = findViewById(R.id.layout_dash_aircondition);
        btn_on = (Button) findViewById(R.id.butt_power_on);
        btn_off = (Button) findViewById(R.id.butt_power_off);
        img_state = (ImageView) findViewById(R.id.img_state_aircondition);
        txt_state = (TextView) findViewById(R.id.txt_state_aircondition);
        aircondition_imageview_needle = (ImageView) findViewById(R.id.aircondition_imageview_needle_aircondition);
        txt_center_num = (TextView)findViewById(R.id.txt_main_center_num_aircondition);
        txt_now_w = (TextView) findViewById(R.id.txt_now_w_aircondition);
        txt_timer_desp = (TextView) findViewById(R.id.timer_info_aircondition);
        txt_temp0 = (TextView) findViewById(R.id.txt_pm0_aircondition);
        txt_temp15 = (TextView) findViewById(R.id.txt_pm100_aircondition);
        txt_temp30 = (TextView) findViewById(R.id.txt_pm200_aircondition);
        txt_temp45 = (TextView) findViewById(R.id.txt_pm500_aircondition);
        
        view_left = findViewById(R.id.rel_small_left);
        txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
        txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
        txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);
        view_right = findViewById(R.id.rel_small_right);
        txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
        txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
        txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);
        view_oper4 = findViewById(R.id.rel_oper_oper4);
        btn_timer = (Button) findViewById(R.id.button_timer);
        btn_wind = (Button) findViewById(R.id.button_wind);
        btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
        btn_anion = (Button) findViewById(R.id.button_anion);
        txt_timer = (TextView) findViewById(R.id.txt_timer);
        txt_wind = (TextView) findViewById(R.id.txt_wind);
        txt_ultr = (TextView) findViewById(R.id.txt_ultr);
        txt_anion = (TextView) findViewById(R.id.txt_anion);
        
        btn_timer.setOnClickListener(getBaseOnClickListener());
        btn_on.setOnClickListener(getBaseOnClickListener());
        btn_off.setOnClickListener(getBaseOnClickListener());
        btn_wind.setOnClickListener(getBaseOnClickListener());
        btn_ultr.setOnClickListener(getBaseOnClickListener());
        btn_anion.setOnClickListener(getBaseOnClickListener());
	}
    
    /**
     * Gear changes are offered only while the heater is on; when it is off, the user is told to
     * switch it on first. Nothing happens before data is loaded.
     */
    public void onClickBtnGear(View v) 
    {
        if(airheater != null) 
        {
        	if( airheater != null && airheater.onoff == false )
        	{
    			AlertToast.showAlert(this, getString(R.string.appli_on_first));
        	}
        	else{
        		showGearChooser();
        	}
        }
    }

    /**
     * Same rule as the gear button: the mode can only be set while the heater is on.
     */
    public void onClickBtnMode(View v) 
    {
        if(airheater != null) 
        {
        	if( airheater != null && airheater.onoff == false)
        	{
    			AlertToast.showAlert(this, getString(R.string.appli_on_first));
        	}
        	else{
        		showModeSetDialg();
        	}
        }
    }

    public void onClickBtnTimer(View v) 
    {
        showTimerChooser();
    }

    /**
     * Sends power-off only when the heater is on, and otherwise reports that it is already off.
     * power_temp is set before the call so the later callback can word its toast. A non-OK return
     * code is shown at once.
     */
    public void onClickPowerOff(View v) 
    {
        if(airheater != null)
        {
            if(airheater.onoff)
            {
            	power_temp = 2;
                int ret = CLib.ClSetAirHeaterOnOff(handle, false);
                if(ret!=CLib.RS_OK)
                {
                    CLib.showRSErro(AppliAirHeaterActivity.this.getBaseContext(), ret);
                }
            }
            else
            {
    			AlertToast.showAlert(this, getString(R.string.appli_off_already));
            }
        }
    }

    /**
     * Mirror of onClickPowerOff: it sends power-on only when the heater is off and marks
     * power_temp as 1 for the result toast.
     */
    public void onClickPowerOn(View v) 
    {
        if(airheater != null)
        {
            if(!airheater.onoff)
            {
            	power_temp = 1;
                int ret = CLib.ClSetAirHeaterOnOff(handle, true);
                if(ret!=CLib.RS_OK)
                {
                    CLib.showRSErro(AppliAirHeaterActivity.this.getBaseContext(), ret);
                }
            }
            else
            {
    			AlertToast.showAlert(this, getString(R.string.appli_on_already));
            }
        }
    }
    
    public void onCllickTimer(View v) 
    {
         showTimerChooser();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.page_application);

        // A missing extras bundle leaves handle at 0. The generic type title is shown until
        // refreshDev replaces it with the device's name.
        Extras = getIntent().getExtras();
        if (Extras != null)
        	handle = Extras.getInt("handle", 0);
        setTitle(getString(R.string.appli_type_airheater)); 
        initViews();
	}
	
    /**
     * Runs on every return to the screen. initData must come before initTitle, because the menu
     * depends on the dev and online state that initData loads.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
        initTitle();
    }
}
