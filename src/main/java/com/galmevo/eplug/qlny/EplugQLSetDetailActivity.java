/*
 * Edits either the temperature range or the alarm threshold, chosen by the "set_type" extra
 * matching EplugQLSetActivity's SET_TYPE_TEMPER or SET_TYPE_ALARM. At onStart it loads the device
 * data for the intent's handle, then sets up the wheels and positions them from that data. Each
 * wheel index maps to a degree value by adding the range minimum: 0 for the range wheels and 40
 * for the alarm wheel. Save disables its button and sends the chosen values with the enable flag
 * true. A SAE_COMMON_CTRL_OK callback closes the page, while SAE_COMMON_CTRL_FAILED re-enables the
 * button so the user can retry.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import com.ixnezo.clib.CLib;

/**
 * 设置详情页面，供设置温度和报警用
 * 
 * 
 */
public class EplugQLSetDetailActivity extends BaseActivity{

	private Bundle Extras;
	private int handle;
	/**
	 * Stays 0 when the extra is missing. That matches neither set type, so no wheel is configured
	 * and save sends nothing.
	 */
	private int set_type;
	
	private EplugOEMInfo eplugOEMInfo;
	
	////////////
	private TextView txt_detail_title;
	private TextView txt_detail_title_desp;
	private Button btn_save;
	////////////
	private WheelView wheel1;
	private WheelView wheel2;
	
	//该OEM设备的设计接口中设置的最大，最小值
	private static final int TEMPER_BEFORE_MIN = 0;
	private static final int TEMPER_BEFORE_MAX = 40;
	private static final int TEMPER_END_MIN = 0;
	private static final int TEMPER_END_MAX = 40;
	/**
	 * The alarm wheel has 11 entries, index 0 for 40 up to index 10 for 50. The 40 here is the
	 * offset added or subtracted below.
	 */
	private static final int ALARM_MIN = 40;
	private static final int ALARM_MAX = 50;
	
	

	@Override
	protected void CallbackHandler(int event, int deviceHandle, int err) {
		super.CallbackHandler(event, deviceHandle, err);
		
		if(deviceHandle == handle){
			System.out.println("---event: " + event);
			switch (event) {
			case CLib.SAE_COMMON_CTRL_OK:
				btn_save.setEnabled(true);
				finish();
				AlertToast.showAlert(EplugQLSetDetailActivity.this, "操作成功");
				
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				btn_save.setEnabled(true);
				AlertToast.showAlert(EplugQLSetDetailActivity.this, "操作失败");
				break;
			}
		}
	}

	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		if(eplugOEMInfo != null){
			if(v.getId() == R.id.btn_save){
				// Stays disabled until a control callback for this handle arrives, so repeated
				// taps cannot queue duplicate commands.
				btn_save.setEnabled(false);
				
				sendCmds();
			}
		}
	}
	
	private void sendCmds() {
		// For example, range wheels at indexes 5 and 25 send a 5 to 25 range, and alarm index 3
		// sends a threshold of 43. Every value here fits in a byte.
		switch (set_type) {
		case EplugQLSetActivity.SET_TYPE_TEMPER:
			//温度范围控制设置 
			EplugOEMInfo.EoSetTempRange(handle, true, (byte)(0+wheel1.getCurrentItems()), (byte)(0+wheel2.getCurrentItems()));
			break;
		case EplugQLSetActivity.SET_TYPE_ALARM:
			//超温报警设置
			EplugOEMInfo.EoSetThreshold(handle, true, (byte)(40+wheel1.getCurrentItems()));
			break;
		}
	}

	
	//获取最新数据
	private void refreshData() {
		// The data is only logged here; setViewsShow positions the wheels from it.
		eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
		if (eplugOEMInfo != null) {
			Log.Activity.e("--detail--eplugOEMInfo.range_min_temp: " + eplugOEMInfo.range_min_temp + "eplugOEMInfo.range_max_temp: " + eplugOEMInfo.range_max_temp + ", eplugOEMInfo.temp_threshold_value: " + eplugOEMInfo.temp_threshold_value);
		}
		
		// Runs even when eplugOEMInfo is null; the wheels then keep their default positions.
		setViewsShow();
	}
	
	private void setViewsShow() {
		switch (set_type) {
		case EplugQLSetActivity.SET_TYPE_TEMPER:
			//设置标题
			setTitle(getString(R.string.ql_set_freez));
			
			//wheel初始化
			wheel1.setCyclic(false);
			wheel1.setAdapter(new NumericWheelAdapter(TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX, "%d"));
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			//初始值
			if(eplugOEMInfo != null){
				// The index equals the value because the minimum is 0, so a stored minimum of 5
				// selects index 5.
				wheel1.setCurrentItem(0 + eplugOEMInfo.range_min_temp);
			}
			wheel1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					//wheel2不能比wheel1小(wheel1用于设置“之前”温度)
					if(wheel1.getCurrentItems() > wheel2.getCurrentItems()){
						wheel2.setCurrentItem(wheel1.getCurrentItems());
					}
					
					txt_detail_title_desp.setText(
							getFreezTemperShow()
						);
				}

			});
			
			wheel2.setCyclic(false);
			wheel2.setAdapter(new NumericWheelAdapter(TEMPER_END_MIN, TEMPER_END_MAX, "%d"));
			wheel2.setLabel("");
			wheel2.SetTimerWheel(-1);
			//初始值
			if(eplugOEMInfo != null){
				wheel2.setCurrentItem(0+eplugOEMInfo.range_max_temp);
			}
			wheel2.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					//wheel1不能比wheel2大(wheel2用于设置“至”温度)
					if(wheel1.getCurrentItems() > wheel2.getCurrentItems()){
						wheel1.setCurrentItem(wheel2.getCurrentItems());
					}
					
					txt_detail_title_desp.setText(
							getFreezTemperShow()
						);
				}

			});
			
			//显示设置温度描述
			txt_detail_title_desp.setText(
					getFreezTemperShow()
				);
			
			//wheel1（设置“之前”温度）显示
			wheel1.setVisibility(View.VISIBLE);
			//wheel2（设置“至”温度）显示
			wheel2.setVisibility(View.VISIBLE);
			
			break;
		case EplugQLSetActivity.SET_TYPE_ALARM:
			//设置标题
			setTitle(getString(R.string.ql_set_alarm));
			
			//wheel初始化
			ArrayList<String> alarms = new ArrayList<String>();
			// Builds the labels "> 40" through "> 50", one per degree.
			for(int i = ALARM_MIN; i <= ALARM_MAX; i++) {
			    alarms.add("> "+i);
			}
			
			wheel1.setCyclic(false);
			wheel1.setAdapter(new StringWheelAdapter(alarms, 1));
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			//初始值
			if(eplugOEMInfo != null){
				// A stored threshold of 45 selects index 5.
				wheel1.setCurrentItem(eplugOEMInfo.temp_threshold_value - 40);//threash温度范围是40~50
			}
			wheel1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					//显示动态显示温度
					txt_detail_title_desp.setText(
							getAlarmTemperShow()
						);
				}

			});
			
			//wheel1（设置报警温度）显示
			wheel1.setVisibility(View.VISIBLE);
			
			//显示设置温度描述
			txt_detail_title_desp.setText(
					getAlarmTemperShow()
				);
			
			break;
		}
	}
	
	/**
	 * For indexes 5 and 25, this joins the two values formatted by MyUtils.getDisplayTemp with
	 * "-", then appends the unit string.
	 */
	private String getFreezTemperShow() {
		return
				MyUtils.getDisplayTemp(this, 0+wheel1.getCurrentItems())
					+ "-" + 
				MyUtils.getDisplayTemp(this, 0+wheel2.getCurrentItems())
					+ MyUtils.getTempUintString(this);
	}
	
	/**
	 * Adds 40 back to the index, so index 3 describes a 43-degree threshold.
	 */
	private String getAlarmTemperShow() {
		return
				getString(R.string.ql_set_alarm_morethan) + 
				MyUtils.getDisplayTemp(this, 40+wheel1.getCurrentItems())
					+ MyUtils.getTempUintString(this);
	}
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		txt_detail_title = (TextView) findViewById(R.id.txt_detail_title);
		txt_detail_title_desp = (TextView) findViewById(R.id.txt_detail_title_desp);
		wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		// Only the save button gets the base click listener.
		setSubViewOnClickListener(btn_save);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle", 0);
			// Both extras are read with 0 as the default.
			set_type = Extras.getInt("set_type", 0);
		}
		
		// set_type is read before the layout is set; setViewsShow reads it only later, from
		// onStart.
		setContentView(R.layout.qlxny_page_set_detail);
		
		setTitleVisibility(true);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so returning to the page re-reads the device and moves the wheels
		// back to its stored values.
		refreshData();
	}

}
