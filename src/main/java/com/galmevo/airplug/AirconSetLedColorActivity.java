/*
 * Lets the user pick the plug's LED color and sends each choice to the device at once. onCreate
 * reads the "handle" extra. initViewAndData then finds the device: a phone user looks it up
 * through CLib, and anyone else gets the master device of the user found by handle. If the device
 * or its airPlug is missing, the activity finishes; otherwise initView previews the current color
 * and installs the picker callback. Every pick or reset stores an index in currentColor, updates
 * the preview and calls setColor. Leaving with back returns currentColor as "select_color_index".
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;

public class AirconSetLedColorActivity extends BaseActivity {
	private ColorPicker cpAircon;
	private ImageView ivPickerColor;
	/**
	 * -1 means nothing chosen yet: setColor sends nothing, and it is what finishAct returns if the
	 * user leaves without picking.
	 */
	private int currentColor = -1;
	private Button btnReset;
	private int handle;

	// 设备信息，目前记录了插座的信息
	private AirPlug airPlug;
	/**
	 * 0 when the on and off colors differ (treated as the default color); initView only preselects
	 * a swatch when this is nonzero.
	 */
	private int srcColor;
	// 颜色集合，一般指定color_index时索引取颜色的值
	private int[] colorArray;

	/**
	 * Returns the last chosen index even if sending it failed, so the caller must accept -1 as "no
	 * choice".
	 */
	private void finishAct() {
		Intent intent = new Intent();
		intent.putExtra("select_color_index", currentColor);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initView() {

		// Clearing the background removes the black backing that the white and reset previews
		// leave behind.
		if (srcColor != 0) {
			ivPickerColor.setBackgroundDrawable(null);
			if (srcColor == 7) {
				selectedWhiteColor();
			} else {
				selectedColor(srcColor);
			}
		}

		cpAircon.setCallback(new ColorPicker.ColorSelectorCallback() {

			@Override
			public void colorSelectedListener(View colorItem, int colorId) {
				// When AppTimerManager.clickInTime(300) reports a too-quick tap, the pick is
				// dropped with a busy toast and nothing is sent.
				if (AppTimerManager.clickInTime(300)) {
					AlertToast.showAlert(getBaseContext(), getString(R.string.ishandling));
					return;
				}
				ivPickerColor.setBackgroundDrawable(null);
				// Picker ids are translated into indices of colorArray; an id not listed leaves
				// currentColor as it was, so setColor resends the previous index.
				switch (colorId) {
				case 1:
					selectedColor(1);
					break;
				case 10:
					selectedColor(2);
					break;
				case 11:
					selectedColor(4);
					break;
				case 100:
					selectedColor(3);
					break;
				case 101:
					selectedColor(5);
					break;
				case 110:
					selectedColor(6);
					break;
				case 111:
					selectedWhiteColor();
					break;
				}
				
				setColor();
			}
		});
	}

	private void initViewAndData() {
		DevInfo info = null;
		if (isPhoneUser) {
			info = CLib.DevLookup(handle);
		} else {
			UserInfo user_info = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user_info != null) {
				info = user_info.getMasterDeviceInfo();
			}
		}
		if (info == null) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("AirconSetLedColorActivity---> devInfo==null");
			finish();
			return;
		} else {
			airPlug = info.airPlug;
			if (airPlug == null) {
				AlertToast.showAlert(this, getString(R.string.error_param));
				Log.CLib.e("AirconSetLedColorActivity---> airPlug==null");
				finish();
				return;
			}
			// LED设置颜色的开关指示灯颜色需对齐，否则认为原来使用默认颜色
			if(airPlug.led_color_off != airPlug.led_color_on) {
				srcColor = 0;
			}else {
				srcColor = airPlug.led_color_on;
			}
			// Must be loaded before initView, because selectedColor indexes into this array.
			colorArray = getResources().getIntArray(R.array.arr_led_color);
			initView();
		}
	}
	
	/**
	 * 选择颜色
	 * @param colorId color_index按照颜色数组定义的索引，在设置的时候设置相同值
	 */
	private void selectedColor(int colorId) {
		currentColor = colorId;
		// colorId must be a valid index into arr_led_color; white (7) and reset (0) never go
		// through this array.
		ivPickerColor.setImageDrawable(new ColorDrawable(colorArray[currentColor]));
	}
	
	/**
	 * 选择白色
	 */
	private void selectedWhiteColor() {
		currentColor = 7;	// 7指白色
		// A black background keeps the white swatch visible in the preview.
		ivPickerColor.setBackgroundColor(Color.BLACK);
		ivPickerColor.setImageDrawable(new ColorDrawable(Color.WHITE));
	}
	
	/**
	 * 设置颜色到设备
	 */
	private void setColor() {
		// 1、没有获取到设备信息
		if(airPlug == null ) {
			return;
		}
		// 2、设置的color_index未指定
		if(this.currentColor == -1) {
			return;
		}
		// 下发配置
		int result = airPlug.SaAirSetLedColor(this.currentColor, this.currentColor);
		if (result != CLib.RS_OK) {
			// Only the immediate return code is checked here; a later device failure arrives as
			// SAE_CTRL_LED_COLOR_FAILED in CallbackHandler.
			CLib.showRSErro(this, result);
		}
	}
	
	/**
	 * 处理重置按钮点击事件
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		if (v.getId() == R.id.btn_reset_color) {
			resetColor(v);
		}
	}
	
	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, objHandle, errNo));

		super.CallbackHandler(event, objHandle, errNo);

		// For a phone user, a failure event is reported whatever object handle it carries.
		if (handle == objHandle || isPhoneUser) {
			switch (event) {
			case CLib.SAE_CTRL_LED_COLOR_FAILED:
				AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			}
		}

	}
	

	@Override
	protected void initSubView() {
		super.initSubView();
		cpAircon = (ColorPicker) findViewById(R.id.cp_aircon);
		ivPickerColor = (ImageView) findViewById(R.id.iv_current_pickcolor);
		btnReset = (Button) findViewById(R.id.btn_reset_color);
	}

	@Override
	protected void onBackBtnClick() {
		finishAct();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircon_color_pikcer_page);
		setTitle(getString(R.string.v3_style_color_select));

		AppStyleManager.setBtnClickSelectorStyle(this, btnReset);

		Bundle arg=getIntent().getExtras();  
		// 获取句柄
        if(arg != null){
        	// Without extras, handle stays 0 and that value goes to the device lookup.
        	handle = arg.getInt("handle");
        }
		
		initViewAndData();
		
		setSubViewOnClickListener(btnReset);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that the result is set before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAct();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重置颜色，下发color_index，灯将恢复默认颜色
	 */
	public void resetColor(View v) {
		// Index 0 asks the device to return to its default color, so a fixed default image
		// replaces the swatch.
		currentColor = 0;
		ivPickerColor.setBackgroundColor(Color.BLACK);
		ivPickerColor.setImageResource(R.drawable.air_plug_led_default_color_bw);
		setColor();
	}

}
