/*
 * Shows the firmware state of the device named by the intent's handle and lets the user start an
 * upgrade when one is offered. initView reads the device state through CLib and sets the firmware
 * label's text, colour and clickability; it runs on every onStart and again 3000 ms later. Tapping
 * the label row calls onClickFirmware, which requests the upgrade only while the label shows the
 * update-available text. CallbackHandler then reports the success or failure event.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HtcHpVersionActivity extends BaseActivity{
	private int handle = 0;
	private DevStateInfo statInfo;
	private TextView tvFirmware;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_check_version);
		getIntentData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initView();
		// Rereads the device state after 3000 ms so the label reflects any change since onStart.
		checkVersionLater(3000);
	}
	
	private void checkVersionLater(int mlong){
		// The Handler is bound to the calling thread's looper, so the delayed initView runs on the
		// UI thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initView();
			}
		}, mlong);
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
	}
	
	private void initView(){
		statInfo = CLib.ClGetDevStateInfo(handle);
		
		if(statInfo!=null)
		{
			// Clickability is set with the text because onClickFirmware decides by the label text
			// alone.
			if(statInfo.stm_can_update){
					tvFirmware.setText(getString(R.string.htchp_version_check_true));
					tvFirmware.setTextColor(getResources().getColor(R.color.red));
					tvFirmware.setClickable(true);
				 
				
			}else{
				tvFirmware.setText(statInfo.stm_cur_version);
				tvFirmware.setTextColor(getResources().getColor(R.color.dark));
				tvFirmware.setClickable(false);
			}
			
		}
		else
		{
			tvFirmware.setText(getString(R.string.htchp_version_check_false));
			tvFirmware.setTextColor(getResources().getColor(R.color.dark));
			tvFirmware.setClickable(false);
		}
	}
	
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err) {
        switch (event) {
            case CLib.SAE_COMMON_CTRL_OK: // firmware update succeeded
            	tvFirmware.setText(getString(R.string.htchp_firmware_update_begin));
            	tvFirmware.setTextColor(getResources().getColor(R.color.dark));
            	AlertToast.showAlertCenter(this, getString(R.string.htchp_firmware_update_begin));
            	// Success closes the screen; failure leaves it open with the red failure text.
            	finish();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED: // firmware update failed
            	tvFirmware.setText(getString(R.string.htchp_firmware_update_fail));
            	tvFirmware.setTextColor(getResources().getColor(R.color.red));
            	break;
            default:
                break;
        }
    }
	
	private void onClickFirmware(){
		// The label text acts as the state: after it changes to the begin or failure text, further
		// taps do nothing.
		if(tvFirmware.getText().toString().equals(getString(R.string.htchp_version_check_true)) ){
			if(CLib.ClCommUdpPermitStmUpgrade(handle)==CLib.RS_OK){
				tvFirmware.setText(getString(R.string.htchp_firmware_update_begin));
				tvFirmware.setTextColor(main_color);
				tvFirmware.setClickable(false);
			}else{
				tvFirmware.setText(getString(R.string.htchp_firmware_update_fail));
				tvFirmware.setTextColor(getResources().getColor(R.color.red));
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		if(v!=null){
			int id = v.getId();
			switch (id) {
			case R.id.rl_htchp_check_version_firmware:
				onClickFirmware();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void initSubView() {
		// The label is bound here and used by initView and CallbackHandler without null checks.
		super.initSubView();
		tvFirmware = (TextView) findViewById(R.id.htchp_check_version_firmware);
		setSubViewOnClickListener(findViewById(R.id.rl_htchp_check_version_firmware));
	}
}
