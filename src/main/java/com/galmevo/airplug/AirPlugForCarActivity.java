/*
 * Shows one car unit's air-conditioning state and lets the user switch it, trigger a car search,
 * open the message list and set how long the unit stays on. onCreate reads the handle from the
 * intent and calls refreshData. refreshData resolves the user and device, fetches the CarInfo for
 * that handle and passes it to refreshUI for drawing. Library callbacks for the same handle or its
 * user re-run refreshData, and the seek bar writes a new keep time back through CLib.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CarInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuKongForCar;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;

public class AirPlugForCarActivity extends BaseActivity
{
	private DevInfo dev;
	private UserInfo user;

	private TextView onOffTv;
	private View msgLL;
	private View findCarLL;
	private View acSwitchRL;
	private TextView tempTv;	
	/** 摄氏度 华氏度标签	 */
	private TextView tempUnitTv;
	
	private TextView acTv;
	private boolean isOn;

	/**
	 * Object handle from the "handle" intent extra, or 0 when the extra is absent; every CLib call
	 * and lookup here is keyed on it, and callbacks are filtered against it.
	 */
	private int handle;

	/**
	 * Tag values set on the clickable views in initSubView and read back as Integer in
	 * baseViewOnClickListerCallBack to pick the action.
	 */
	private static final int MSG_LL = 1;
	private static final int FIND_CAR = 2;
	private static final int AC_SWITCH = 3;

	String[] debugInfo;
	
	private CarInfo  carInfo;
	
	private AlarmInfo  alarmInfo;
	
	private TextView debugTv;
	
	StringBuilder debugSb = new StringBuilder();
	
	private SeekBar seekBar;
	
	private TextView acRunTimeTv;
	
	private int ac_run_time;
	
	/**
	 * Bounds of the keep time in the seek bar mapping: progress 0 stands for MIN_TIME and progress
	 * 100 for MAX_TIME.
	 */
	private int MIN_TIME = 10;
	private int MAX_TIME = 30;
	
	private SoundUtls soundUtls;
	
	private void refreshData()
	{
		// Phone users resolve user and device directly from CLib by handle; other users go through
		// UserManager and take that user's master device.
		if (isPhoneUser == true)
		{
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		}
		else
		{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) dev = user.getMasterDeviceInfo();
		}
		
		if (dev == null || user == null)
		{
			this.finish();
		}	
		// refreshUI skips all drawing while carInfo is null, so the views keep whatever they
		// showed before.
		carInfo = WuKongForCar.getCarInfo(isPhoneUser, handle);
		if(carInfo == null){
			this.finish();
		}
		
		refreshUI();
	}
	private void refreshUI()
	{
		if(carInfo!=null){
			if(carInfo.on){
				acTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
				onOffTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
				onOffTv.setText(R.string.czwk_close_ac);
				tempTv.setText(String.valueOf(MyUtils.getDisplayTemp(this, carInfo.temp)));
				tempTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
				tempUnitTv.setText(MyUtils.getTempUintString(this));
			}else{
				acTv.setTextColor(getResources().getColor(R.color.white));
				onOffTv.setTextColor(getResources().getColor(R.color.white));
				onOffTv.setText(R.string.czwk_open_ac);
				tempTv.setText(R.string.czwk_standby);
				tempTv.setTextColor(getResources().getColor(R.color.czwk_text_grayer));
				tempUnitTv.setText("");
			}
			
			// Space-separated debug fields are shown one per line, so "a b" becomes "a\nb\n". The
			// builder is emptied first so repeated refreshes don't append to old text.
			if(carInfo.debug_info != null){
				debugInfo = carInfo.debug_info.split(" ");
				debugSb.delete(0, debugSb.length());
				for(int i = 0;i < debugInfo.length;i++){
					debugSb.append(debugInfo[i]);
					debugSb.append("\n");
				}
				debugTv.setText(debugSb.toString());
			}
		
			acRunTimeTv.setText(String.valueOf(carInfo.on_keep_time));
			// progress 0..100 spans MIN_TIME..MAX_TIME
			if(carInfo.on_keep_time < MIN_TIME){
				seekBar.setProgress(0);
			}
			else if(carInfo.on_keep_time > MAX_TIME){
				seekBar.setProgress(100);
			}else
			{
				// Each minute is 5 steps because 100 / (30 - 10) = 5; a keep time of 20 gives (20
				// - 10) * 5 = 50, and times outside the range are clamped to 0 or 100 above.
				seekBar.setProgress((carInfo.on_keep_time - MIN_TIME)*5);
			}
			
		}
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle )
	{
		Log.CLib.i(String.format(
				"Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Only events for this activity's handle or its user's handle are acted on here; all
		// others reach only the base class.
		if ((handle == obj_handle) || (user != null && user.UserHandle == obj_handle))
		{
			switch (event)
			{
			case CLib.UE_LOGOUT:
				refreshData();
				break;
			case CLib.UE_INFO_MODIFY:
				refreshData();
				checkStatus(event, obj_handle, dev);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// Views without an Integer tag return here, before the click sound plays.
		Integer code = (Integer)v.getTag();
		if (code == null) return;	
		switch (code)
		{
		case MSG_LL:
			UIHelper.showAirPlugForCarMsg(this, handle);
			break;
		case FIND_CAR:
			CLib.ClCarCtrlSeach(handle);
			break;
		case AC_SWITCH:
			// Requests the opposite of the current state. carInfo.on is not changed here, so on
			// RS_OK a false value means the unit was just switched on, and the views are redrawn
			// at once for that new state.
			if(CLib.ClCarCtrlOn(handle, carInfo.on ? false : true) == CLib.RS_OK){
				if(!carInfo.on){
					acTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
					onOffTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
					onOffTv.setText(R.string.czwk_close_ac);
					tempTv.setText(String.valueOf(MyUtils.getDisplayTemp(this, carInfo.temp)));
					tempTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
					tempUnitTv.setText(MyUtils.getTempUintString(this));
				}else{
					acTv.setTextColor(getResources().getColor(R.color.white));
					onOffTv.setTextColor(getResources().getColor(R.color.white));
					onOffTv.setText(R.string.czwk_open_ac);
					tempTv.setText(R.string.czwk_standby);
					tempTv.setTextColor(getResources().getColor(R.color.czwk_text_grayer));
					tempUnitTv.setText("");
				}
			}else{
				
				// On failure carInfo.on still gives the state the user tried to leave, which picks
				// the close-failed or open-failed message.
				if(carInfo.on){
					AlertToast.showAlert(this, getString(R.string.czwk_close_failed));
				}else{
					AlertToast.showAlert(this, getString(R.string.czwk_open_failed));
				}
			}
			break;
		default:
			break;
		}
		// Plays for every tagged click, including codes that match no case.
		soundUtls.playSound(1);
	}
	@Override
	protected void initSubView()
	{
		super.initSubView();
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
				// Inverse of the mapping in refreshUI, with integer division: progress 50 gives 10
				// + 20 * 50 / 100 = 20, and progress 57 gives 10 + 1140 / 100 = 21. Results stay
				// within 10..30, so the byte cast keeps the value.
				ac_run_time = MIN_TIME + (MAX_TIME - MIN_TIME)*arg0.getProgress()/100;
				acRunTimeTv.setText(String.valueOf(ac_run_time));
				CLib.ClCarConfigKeepTime(handle, (byte) ac_run_time);
				Log.Activity.i("onStopTrackingTouch");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
				Log.Activity.i("onStartTrackingTouch");
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{				
			}
		});
		acRunTimeTv = (TextView)findViewById(R.id.acRunTimeTv);
		msgLL = findViewById(R.id.msgLL);
		msgLL.setTag(MSG_LL);
		findCarLL = findViewById(R.id.findCarLL);
		findCarLL.setTag(FIND_CAR);
		
		tempTv = (TextView)findViewById(R.id.tempTv);
		tempUnitTv = (TextView)findViewById(R.id.tempUnitTv);
		acTv = (TextView)findViewById(R.id.acTv);
		onOffTv = (TextView)findViewById(R.id.onOffTv);
		debugTv = (TextView)findViewById(R.id.debugTv);
		acSwitchRL = findViewById(R.id.acSwitchRL);
		acSwitchRL.setTag(AC_SWITCH);
		setOnClickListner(msgLL, findCarLL,acSwitchRL);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The click sound pool is prepared before any view can be tapped, with the sound and
		// vibration flags taken from ConfigUtils.
		soundUtls = new SoundUtls();
		soundUtls.initRCKeySoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.activity_airplug_for_car);
		setTitle(R.string.czwk);
		setStatusErrFullScreenEnabled(true);
		// refreshData comes after the layout is set, because refreshUI writes into views from that
		// layout.
		refreshData();
	}
}
