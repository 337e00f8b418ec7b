/*
 * Android screen for one device's smart settings: child lock, smart power-on, smart temperature
 * control, temperature curve and timer. onCreate reads the device handle from the intent and fills
 * the child-lock lookup maps. Each onResume and each login or info-change callback runs
 * refreshData, which fetches the DevInfo for that handle and copies its udpInfo flags into
 * checkbox states, status text and row visibility. Taps on the rows and checkboxes send changes
 * through CLib calls keyed by the same handle, and a failure result code is reported with
 * CLib.showRSErro. The fields dev, udpInfo, acTempCtrl and intell_temp_enable hold the state that
 * refreshData loads and setIntell changes.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Lint would suggest SparseArray for the Byte-keyed HashMaps below; this annotation silences that
 * warning for the class.
 */
@SuppressLint("UseSparseArrays")
public class ThermostSettingActivity extends BaseActivity{

	private Bundle Extras;
	/**
	 * Stays 0 unless the launching intent supplies "handle"; it selects the device in
	 * MyUtils.getDevByHandle and in every CLib call made here.
	 */
	private int handle = 0;
	/**
	 * Taken from dev.com_udp_info on each refreshData; setIntell reads its support flags and
	 * changes smart_on in place after a successful send.
	 */
	private CommUdpInfo udpInfo;
	private DevInfo dev;
	private View view_smarttempe_layout;
	/**
	 * Points at udpInfo.tac, so setting enable here changes that struct before ClCommSetTempCtrl
	 * sends it.
	 */
	private AcTempCtrl acTempCtrl;
	
	private View vLedSetContariner;
	private View viewSmartOnContainer;
	private CheckBox intell_close;
	private CheckBox intell_sleep;
	private CheckBox intell_open;
	private CheckBox intell_tempe_curve;
	private CheckBox intell_tempe;
	private View view_childlock_bottom;
	
	private ImageView img_led;
	private ImageView ledControlImg;
	private ImageView ledModeImgOn;
	private ImageView ledModeImgOff;
	private ImageView ledModeImgSmart;
	private TextView ledModeItemOn;
	private TextView ledModeItemOff;
	private TextView ledModeItemSmart;
	private TextView ledmodeSelectVal;
	
	private ImageView childlockControlImg;
	private ImageView childlockImgOff;
	private ImageView childlockImgAll;
	private ImageView childlockImgPower;
	private TextView childlockItemOff;
	private TextView childlockItemAll;
	private TextView childlockItemPower;
	private TextView childlockSelectVal;
	
	private LinearLayout ledmodelayout;
	private LinearLayout childlocklayout;
	
	private ListView lvColorSet;
	
	private ImageView img_close;
	private ImageView img_sleep;
	private ImageView img_tempe;
	private ImageView img_tempe_curve;
	private ImageView img_timer;
	private ImageView img_childlock;
	private TextView textvTimer;
	private View rel_childlock;
	private TextView tvCurrentColor;

	private TextView txtIntellOpen;
	private TextView txtIntellSleep;

	private TextView smartTempeSatus;

    /**
     * Mirrors acTempCtrl.enable; setIntell flips this value and then copies it into acTempCtrl
     * before sending.
     */
    private boolean intell_temp_enable;

    private View view_tempercurve_bottom;
    private View view_tempecurve;
    
    /**
     * Both maps use the child-lock value as key: 0 off, 1 all, 2 power, matching the three
     * ChangechildlockItem handlers.
     */
    private Map<Byte, TextView> childlockItemTxtMap = new HashMap<Byte, TextView>();
    private Map<Byte, ImageView> childlockItemImgMap = new HashMap<Byte, ImageView>();

	/**
	 * Toggles the child-lock dropdown. Collapsing shows the expand icon with no left margin;
	 * expanding shows the down arrow with a 4dp margin and hides the colour list.
	 */
	private void ChangeChildLockList() {
		if (childlocklayout.getVisibility() == View.VISIBLE) {
			childlocklayout.setVisibility(View.GONE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			params.leftMargin = 0;
			childlockControlImg.setLayoutParams(params);
		} else {
			childlocklayout.setVisibility(View.VISIBLE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			// Keeps the colour list closed whenever the child-lock list opens, so only one of the
			// two lists is expanded.
			lvColorSet.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			params.leftMargin = ScreenUtil.dp2px(this, 4.0F);
			childlockControlImg.setLayoutParams(params);
		}

	}
	
	/**
	 * Returns false until refreshData has loaded udpInfo, so the curve row stays hidden when there
	 * is no device data.
	 */
	private boolean isSupportTemperCurve(){
	    if (udpInfo!=null) {
            return udpInfo.is_support_utc_temp_curve;
        }
	    return false;
	}
	
	private void setSmartTempeSatus(CharSequence string){
        smartTempeSatus.setText(string);
	}
	
	@Override
	public void CallbackHandler(int CallbackID, int Param1, int Param2)
	{

		// The base class handles the event first; the cases below only add page-specific work.
		super.CallbackHandler(CallbackID, Param1, Param2);

		switch(CallbackID)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			// Login-state events reload the device first, so checkStatus receives the refreshed
			// dev rather than the old one.
			refreshData();
			checkStatus(CallbackID, Param1, dev);
			break;

		case CLib.UE_INFO_MODIFY:
			refreshData();
			checkStatus(CallbackID, Param1, dev);
			break;

		// A failed control command only shows a toast; local state is not reloaded here.
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * Each of the three row handlers passes its fixed child-lock value (0, 1 or 2), which is also
	 * the key used in the lookup maps.
	 */
	public void ChangechildlockItemOff(View v) {
		changeChildLockItem((byte) 0);
	}

	public void ChangechildlockItemOn(View v) {
		changeChildLockItem((byte) 1);
	}
	
	public void ChangechildlockItemPower(View v) {
		changeChildLockItem((byte) 2);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		
		// Only views registered with setSubViewOnClickListener in initSubView reach this dispatch.
		// The help links append a fixed suffix to the FAQ base URL, and the curve title opens the
		// curve editor.
		int id = view.getId();
		if (id == R.id.txt_intell_open) {
            UIHelper.showWebViewPage(ThermostSettingActivity.this, getString(R.string.more_menu_faq_url) + "12",
                    getString(R.string.sys_settings_faq));
		} else if (id == R.id.txt_intell_sleep) {
            UIHelper.showWebViewPage(ThermostSettingActivity.this, getString(R.string.more_menu_faq_url) + "13",
                    getString(R.string.sys_settings_faq));
		} else if (id == R.id.linearlayout_tempecurve_title) {
            UIHelper.showTemperCurve(ThermostSettingActivity.this, handle, VRVTempSetActivity.class);
		} else if (id == R.id.txt_intell_smart_temp) {
            UIHelper.showWebViewPage(ThermostSettingActivity.this, getString(R.string.more_menu_faq_url) + "14",
                    getString(R.string.sys_settings_faq));
		} else if (id == R.id.txt_intell_temp_curve) {
            UIHelper.showWebViewPage(ThermostSettingActivity.this, getString(R.string.more_menu_faq_url) + "15",
                    getString(R.string.sys_settings_faq));
		}
	}

	/**
	 * Walks the text map, shows the check image only for the entry whose key equals value and
	 * copies that entry's label into childlockSelectVal. If value is not 0, 1 or 2, every image is
	 * hidden and the label keeps its old text. When gone is true, ChangeChildLockList toggles the
	 * list rather than forcing it shut.
	 */
	public void changeChildLockImgStyle(byte value,boolean gone) {
		Iterator<Entry<Byte, TextView>> iterator = childlockItemTxtMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Byte, TextView> m = iterator.next(); 
			byte indevalue = m.getKey();
			String text_val = (String) m.getValue().getText();
			if (indevalue == value) {
				childlockItemImgMap.get(indevalue).setVisibility(View.VISIBLE);
				childlockSelectVal.setText(text_val);
			} else {
				childlockItemImgMap.get(indevalue).setVisibility(View.INVISIBLE);
			}
		}
		if (gone) {
			ChangeChildLockList();	
		}
	}
	
    /**
     * Updates the UI and toggles the list before sending. The command goes out only when dev is
     * loaded. On a non-OK result the error is shown, but the new selection stays visible until the
     * next refreshData redraws it from udpInfo.child_lock_value.
     */
    public void changeChildLockItem(byte value) {
        changeChildLockImgStyle(value,true);
        
        if (dev != null) {
        	int ret = CLib.ClCommUdpSetChildLock(handle, value);
        	if (ret != CLib.RS_OK)
        		CLib.showRSErro(getBaseContext(), ret);
        }
        
    }

	/**
	 * Opens or closes the child-lock dropdown from its title row, using the same toggle as the
	 * item handlers.
	 */
	public void childlockTitleClick(View v) {
		ChangeChildLockList();
	}


	@Override
    protected void initSubView() {
		// Calls the base class first, then binds every view this screen uses, since refreshData
		// and the click handlers use these fields without null checks.
		super.initSubView();
	
		viewSmartOnContainer = subFindViewById(R.id.lil_smart_power_on);
		
		img_close = (ImageView) findViewById(R.id.img_close);
		img_sleep = (ImageView) findViewById(R.id.img_sleep);
		img_tempe = (ImageView) findViewById(R.id.img_tempe);
		img_tempe_curve = (ImageView) findViewById(R.id.img_tempe_curve);
		img_led = (ImageView) findViewById(R.id.img_led);
		img_timer = (ImageView) findViewById(R.id.img_aplug_timer);
		img_childlock = (ImageView) findViewById(R.id.img_childlock);
		rel_childlock = findViewById(R.id.rel_childlock_title);
		view_childlock_bottom = findViewById(R.id.view_childlock_bottom);
		
		childlocklayout = (LinearLayout) findViewById(R.id.lin_childlock_list);
		childlockImgOff = (ImageView) findViewById(R.id.img_air_led_childlock_off);
		childlockImgAll = (ImageView) findViewById(R.id.img_air_led_childlock_all);
		childlockImgPower = (ImageView) findViewById(R.id.img_air_led_childlock_power);
		childlockItemOff = (TextView) findViewById(R.id.view_air_childlock_mode_off);
		childlockItemAll = (TextView) findViewById(R.id.view_air_led_mode_all);
		childlockItemPower = (TextView) findViewById(R.id.view_air_childlock_mode_power);
		
		ledmodelayout = (LinearLayout) findViewById(R.id.linearlayout_ledmode_list);
		ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
		ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
		ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);
		ledModeItemOn = (TextView) findViewById(R.id.view_air_led_mode_on);
		ledModeItemOff = (TextView) findViewById(R.id.view_air_led_mode_off);
		ledModeItemSmart = (TextView) findViewById(R.id.view_air_led_mode_smart);
		
		childlockSelectVal = (TextView) findViewById(R.id.view_air_childlock_mode_val);
		ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
		
		lvColorSet = (ListView) findViewById(R.id.lv_color_list);
		tvCurrentColor = (TextView) findViewById(R.id.tv_current_color);

		vLedSetContariner = findViewById(R.id.ll_set_led_color);
		
		intell_close = (CheckBox) findViewById(R.id.checkbox_intell_close);
		intell_sleep = (CheckBox) findViewById(R.id.checkbox_intell_sleep);
		intell_open = (CheckBox) findViewById(R.id.checkbox_intell_open);
		intell_tempe_curve = (CheckBox) findViewById(R.id.checkbox_intell_tempe_curve);
		intell_tempe = (CheckBox) findViewById(R.id.checkbox_intell_tempe);

		textvTimer = (TextView) findViewById(R.id.tv_current_time);
		txtIntellOpen = (TextView) findViewById(R.id.txt_intell_open);
		txtIntellSleep = (TextView) findViewById(R.id.txt_intell_sleep);
		smartTempeSatus = (TextView) findViewById(R.id.txt_smart_tempe_satus);
		ledControlImg = (ImageView) findViewById(R.id.view_air_led_mode_btn);
		childlockControlImg = (ImageView) findViewById(R.id.view_air_childlock_mode_btn);
		
		View rel_close_power_off = findViewById(R.id.lil_smart_power_off);
		View linearlayout_ledmode_title = findViewById(R.id.linearlayout_ledmode_title);
		View linearlayout_ledmode_item1 = findViewById(R.id.linearlayout_ledmode_item1);
		View linearlayout_ledmode_item2 = findViewById(R.id.linearlayout_ledmode_item2);
		View linearlayout_ledmode_item3 = findViewById(R.id.linearlayout_ledmode_item3);
		View rel_set_aplug_timer = findViewById(R.id.rel_set_aplug_timer);
        View linearlayout_smarttempe_title = findViewById(R.id.linearlayout_smarttempe_title);
		
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);
		
		// The LED mode title, the smart power-off row and the LED colour row start hidden; no code
		// here shows them again.
		linearlayout_ledmode_title.setVisibility(View.GONE);
		rel_close_power_off.setVisibility(View.GONE);
		vLedSetContariner.setVisibility(View.GONE);
		
		AppStyleManager.setClickWhiteSelectorStyle(this, linearlayout_ledmode_item1);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearlayout_ledmode_item2);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearlayout_ledmode_item3);
		AppStyleManager.setClickWhiteSelectorStyle(this, vLedSetContariner);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_set_aplug_timer);
		AppStyleManager.setClickWhiteSelectorStyle(this, linearlayout_smarttempe_title);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_tempecurve);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_childlock);
		
		// Tints every icon with the base activity's main_color so they follow the app theme.
		img_close.setColorFilter(main_color);
		img_sleep.setColorFilter(main_color);
		img_tempe.setColorFilter(main_color);
		img_tempe_curve.setColorFilter(main_color);
		img_led.setColorFilter(main_color);
		img_timer.setColorFilter(main_color);
		ledModeImgOn.setColorFilter(main_color);
		ledModeImgOff.setColorFilter(main_color);
		ledModeImgSmart.setColorFilter(main_color);
		img_childlock.setColorFilter(main_color);
	
		// When the error status view is tapped, the screen closes.
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setSubViewOnClickListener(txtIntellOpen);
		setSubViewOnClickListener(txtIntellSleep);
		setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
		setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
		setSubViewOnClickListener(view_tempecurve);
	}



	/**
	 * Opens the timer list for this device and passes "com.timer.list.comm" as true.
	 */
	public void onClickAplugTimer(View v) {
		Intent intent = new Intent(ThermostSettingActivity.this, SmartSocketTimerListActivity.class); 
		Bundle bundle = new Bundle(); 
		bundle.putInt("handle", handle); 
		bundle.putBoolean("com.timer.list.comm", true);
		intent.putExtras(bundle);
		ThermostSettingActivity.this.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_intell);
		
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		

		// The maps keep the view references the fields hold at this point, so initSubView must
		// already have bound the child-lock views. Otherwise changeChildLockImgStyle would get
		// null entries.
		childlockItemTxtMap.put((byte) 0, childlockItemOff);
		childlockItemTxtMap.put((byte) 1, childlockItemAll);
		childlockItemTxtMap.put((byte) 2, childlockItemPower);
		
		childlockItemImgMap.put((byte) 0, childlockImgOff);
		childlockItemImgMap.put((byte) 1, childlockImgAll);
		childlockItemImgMap.put((byte) 2, childlockImgPower);
		
		// With no extras, handle stays 0 and refreshData finds no device.
		Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle", 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume makes changes saved in the thermostat, curve and timer screens
		// show up when the user returns.
		refreshData();
		// Passes 0 as the event id because this check does not come from a CLib callback.
		checkStatus(0,handle,dev);
	}


	/**
	 * Returns early when either the device or its udpInfo is missing, so the views keep whatever
	 * they last showed.
	 */
	public void refreshData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null)
			return;
		udpInfo = dev.com_udp_info;
		if (udpInfo == null) return;
		
		viewSmartOnContainer.setVisibility(View.GONE);
		intell_open.setChecked(udpInfo.smart_on);
		// Passes false so that redrawing the selection does not open or close the dropdown.
		changeChildLockImgStyle(udpInfo.child_lock_value,false);

		// The child-lock row and its divider appear only when both the device flag and
		// ConfigUtils.is_support_child_lock are true.
		if (udpInfo != null && udpInfo.is_support_public_child_lock && ConfigUtils.is_support_child_lock) {
		    rel_childlock.setVisibility(View.VISIBLE);
	        view_childlock_bottom.setVisibility(View.VISIBLE);
        }else{
            rel_childlock.setVisibility(View.GONE);
            view_childlock_bottom.setVisibility(View.GONE);
        }
        
	      // 智能空调
        if (udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
            view_smarttempe_layout.setVisibility(View.VISIBLE);
        }else{
            view_smarttempe_layout.setVisibility(View.GONE);
        }
		
        acTempCtrl = udpInfo.tac;
        
        if (acTempCtrl != null) {
            intell_tempe.setChecked(acTempCtrl.enable);
            intell_temp_enable = acTempCtrl.enable;
            // The status text is built only while the control is enabled. Example: temp_min and
            // temp_max shown as 24 and 26 give "24-26", the unit, a space and the mode label; 25
            // and 25 give "25" plus unit and mode. It is empty when either value is not positive,
            // when language is "en", or when the control is disabled.
            if (intell_temp_enable) {
                String strMode = getString(CommTimerExtZykt.getStringIdByMode(acTempCtrl.mode));
                int tempMin = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
                int tempMax = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);
                if (tempMin > 0 && tempMax > 0) {
                    if ("en".equals(language)) {
                        setSmartTempeSatus("");
                    } else if (tempMin == tempMax) {
                        setSmartTempeSatus((tempMax) + MyUtils.getTempUintString(getApplicationContext()) + " "
                                + strMode);
                    } else {
                        setSmartTempeSatus((tempMin) + "-" + (tempMax)
                                + MyUtils.getTempUintString(getApplicationContext()) + " " + strMode);
                    }
                }else{
                    setSmartTempeSatus("");
                }
                
            }else{
                setSmartTempeSatus("");
            }

        }
        
        if(isSupportTemperCurve()){
            view_tempecurve.setVisibility(View.VISIBLE);
            view_tempercurve_bottom.setVisibility(View.VISIBLE);
            
            // Only the first curve drives the checkbox; a null or empty array leaves the checkbox
            // as it was.
            AcTempCurve [] t_curves = udpInfo.temp_curve;
            if (t_curves!=null&& t_curves.length>=1) {
                AcTempCurve t_temp = t_curves[0];
                intell_tempe_curve.setChecked(t_temp.enable);
            }
        }else{
            view_tempecurve.setVisibility(View.GONE);
            view_tempercurve_bottom.setVisibility(View.GONE);
        }
	}
	/**
	 * 设置智能开关
	 * @param v
	 */
	public void setIntell(View v) {
		// Handles taps on all three smart checkboxes. It returns at once without udpInfo, and each
		// branch first checks its support flag, showing a product notice when the feature is
		// missing.
		if(udpInfo == null)
			return;
		
		int id = v.getId();
		if (id == R.id.checkbox_intell_open) {
			 if(!udpInfo.is_support_public_smart_on){
				 AlertToast.showAlert(this, getString(R.string.common_product));
				 return;
			 }
			int ret_open = CLib.ClCommUdpSetSmart(handle, udpInfo.smart_on ? false : true);

			if (ret_open != CLib.RS_OK)
				CLib.showRSErro(getBaseContext(), ret_open);
			else {
				// smart_on is flipped only after a successful send. Cell tracking starts when
				// smart on is enabled and stops only when no other smart device is left.
				udpInfo.smart_on = !udpInfo.smart_on; 
				if (udpInfo.smart_on) {
					CellIdInfoService.startCellTrackService(getBaseContext());
				} else {
					if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
						CellIdInfoService.stopCellTrackService();
					}
				}
			}
			
		} else if (id == R.id.checkbox_intell_tempe) {
		    if(!udpInfo.is_support_public_utc_temp_ac_ctrl){
                AlertToast.showAlert(this, getString(R.string.common_product));
                return;
            }else{
                if (acTempCtrl != null) {
                    // A temp_min of 0 means the control is not set up yet, so the setup screen
                    // opens and nothing is sent.
                    if (acTempCtrl.temp_min == 0) {
                        UIHelper.showSmartThermostat(this, VRVSmartThermostatActivity.class, handle);
                    } else {
                        // The flag is flipped and stored in the shared acTempCtrl before the call,
                        // so the struct sent carries the new state.
                        intell_temp_enable = !intell_temp_enable;
                        acTempCtrl.enable = intell_temp_enable;
                        int ret_temp = CLib.ClCommSetTempCtrl(handle, acTempCtrl);
                        if (ret_temp != CLib.RS_OK)
                            CLib.showRSErro(getBaseContext(), ret_temp);
                    }
                }
            }
            
		} else if (id == R.id.checkbox_intell_tempe_curve) {
            if(!udpInfo.is_support_utc_temp_curve){
                AlertToast.showAlert(this, getString(R.string.common_product));
                return;
            }else{
                
                // With no curve or an empty first curve there is nothing to enable, so the curve
                // editor opens. Otherwise the first curve's enable flag is flipped in place and
                // sent.
                if (udpInfo.temp_curve==null||udpInfo.temp_curve.length<=0||udpInfo.temp_curve[0].curves==null||udpInfo.temp_curve[0].curves.length<=0) {
                    UIHelper.showTemperCurve(ThermostSettingActivity.this, handle,VRVTempSetActivity.class);
                }else{
                    AcTempCurve t_curve = udpInfo.temp_curve[0];
                    t_curve.enable = !t_curve.enable;
                    int ret_curve = CLib.ClCommSetTempCurv(handle,t_curve);
                    if(ret_curve != CLib.RS_OK)
                        CLib.showRSErro(getBaseContext(), ret_curve);
                }
                
            }
		}
		
	}

    /**
     * Opens the smart thermostat setup for this device, the same screen setIntell opens when
     * temp_min is 0.
     */
    public void smartTempeTitleClick(View v) {
        UIHelper.showSmartThermostat(this, VRVSmartThermostatActivity.class, handle);
    }
    
    /**
     * Opens the curve editor, the same screen reached from the curve title click in
     * baseViewOnClickListerCallBack.
     */
    public void tempeCurveTitleClick(View v) {
        UIHelper.showTemperCurve(ThermostSettingActivity.this, handle, VRVTempSetActivity.class);
    }
}
