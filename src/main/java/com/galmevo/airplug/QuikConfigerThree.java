/*
 * Runs the final smart-config step: a Handler and a Runnable trigger each other once a second to
 * fill a progress bar over 120 ticks, then stop smart config. At start the activity takes a
 * snapshot of the probe list. Each LDPE_DEVICE_CHANGED callback rebuilds the on-screen list from
 * devices that are not in that snapshot. If the serial passed in as dev_sn shows up among them, or
 * the user taps cancel, stopCon stops smart config and closes this screen and the earlier setup
 * screens. The isCancle flag and the updateProgress field are the shared state the tick loop
 * checks before going on.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class QuikConfigerThree extends BaseActivity {

	private Bundle Extras;
	private long dev_sn;
	private LanDevInfo[] lan_dev;
	/**
	 * Snapshot of the probe list taken in onCreate; any serial already in it is ignored by
	 * setLanDev.
	 */
	private LanDevInfo[] base_dev;
	private TextView text_lan_dev;
	private Button cancle_butt;
	private ProgressBar config_pro;
	/**
	 * Set only by stopCon; once true, ticks stop rescheduling and the completion branch at tick
	 * 120 is skipped.
	 */
	protected boolean isCancle=false;
	/**
	 * Newline-separated serials of matching new devices, rebuilt from empty on each device-change
	 * callback.
	 */
	private String lan_dev_str="";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			config_pro.setProgress(msg.arg1);
			// Each message schedules the next tick one second later, so the bar and the Runnable
			// drive each other in a loop until the bar is full, config is cancelled or the Runnable is cleared.
			if (updateProgress != null && msg.arg1 < 100 && !isCancle) {
				handler.postDelayed(updateProgress, 1000); //更新时间进度条
			}
		}
	};
	
	/**
	 * i counts ticks and arg1 = i*100/120 with integer division, so tick 1 gives 0, tick 60 gives
	 * 50 and tick 120 gives 100, about two minutes at one tick a second.
	 */
	Runnable updateProgress = new Runnable() {
		int i=0;
		@SuppressLint("HandlerLeak")
		public void run() {
								
			i++;			
			Message m = handler.obtainMessage();
			m.arg1 = i*100/120;
			handler.sendMessage(m);
			// On the last tick, unless the user cancelled, smart config is stopped and the button
			// and notice report completion.
			if(i==120){
				if(!isCancle){
					int ret = CLib.ClStopSmartConfig();
				Log.CLib.i(String.format("配置完成, ret=%d", ret));
				cancle_butt.setText(getString(R.string.quik_config_completed));
				AlertToast.showAlert(QuikConfigerThree.this, getString(R.string.quik_config_comp));
				// Removes any pending tick; the full bar stops the handler from posting another.
				handler.removeCallbacks(updateProgress);
				}
			}
		}
	};

	private void initBaseScanDevices() {
	
		base_dev = CLib.ClGetProbeList(); // 获取设备					
		
	}

	/**
	 * Returns false when sn is in the start snapshot and true otherwise, including when the
	 * snapshot is null, so a true result marks a device that appeared after configuration began.
	 */
	private boolean isDeviceExist(long sn) {
		//筛掉配置前已扫描到的设备
		if (base_dev != null) {
			for (int i = 0; i < base_dev.length; i++) {
				if (sn == base_dev[i].dev_sn) {
					return false;
				}
			}
			return true;
		}
		return true;
		
	}

	@Override
	public void CallbackHandler(int code, int handle, int errMsg) {
		super.CallbackHandler(code, handle, errMsg);
		switch (code) {
		case CLib.LDPE_DEVICE_CHANGED:
			setLanDev();

			break;

		

		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		if (id == R.id.button_cancle_configer) {	
			stopCon();			
		}
		

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		text_lan_dev = (TextView) findViewById(R.id.text_lan_dev);
		cancle_butt = (Button) findViewById(R.id.button_cancle_configer);
		config_pro = (ProgressBar) findViewById(R.id.configer_progressBar);
		setSubViewOnClickListener(cancle_butt);
		
	}
	
	@Override
	protected void onBackBtnClick() {
		// Nulling the Runnable makes the next handleMessage stop scheduling ticks.
		updateProgress = null;
		finish();		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quik_configer_three);
		setTitleVisibility(true);
		//添加Flag把界面设置为保持屏幕开启，防止屏幕锁定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitle(getString(R.string.quik_configing));
		Intent it = getIntent();
		Extras = it.getExtras();
		if (Extras != null) {
			dev_sn = Extras.getLong("dev_sn", 0);
			Log.Annotation.e("configer_three  设备 Handle ： dev_sn = "+ dev_sn);

		}
		
		
		// The first tick runs only after onCreate returns, so the snapshot below is taken before
		// any progress is shown.
		handler.post(updateProgress);	
		initBaseScanDevices();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Same effect as onBackBtnClick: with the Runnable gone, the next message stops the
			// tick loop.
			updateProgress = null;	
	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	protected void setLanDev() {
		lan_dev_str ="";
		lan_dev = CLib.ClGetProbeList(); // 获取设备					
		if (lan_dev != null) {
			for (int i = 0; i < lan_dev.length; i++) {
				// Only devices missing from the start snapshot are considered; finding the target
				// serial among them counts as success.
				if (isDeviceExist(lan_dev[i].dev_sn)) {
					if (dev_sn == lan_dev[i].dev_sn) {
						stopCon();				
						AlertToast.showAlert(QuikConfigerThree.this, getString(R.string.quik_config_suc));
					}
				
				// A new device is listed only when its run mode is 1 or 2 and its type is 3.
				if ((lan_dev[i].dev_run_mode==1)||(lan_dev[i].dev_run_mode==2)) {
					if(lan_dev[i].dev_type==3) lan_dev_str += (lan_dev[i].dev_sn + "\n");
									
				}
				
				
				}
			}
		}
		// An empty list means nothing qualifying has appeared yet, so the scanning text is shown
		// instead.
		if (lan_dev_str.equals("")) {
			text_lan_dev.setText(getString(R.string.slave_in_scan));
		} else {
			text_lan_dev.setText(getString(R.string.slave_scan_dev) + "\n"
					+ lan_dev_str);
		}
	}
	
	/**
	 * Sets isCancle before anything else so a pending tick neither reschedules nor reports
	 * completion, then stops smart config and finishes the screens held in the static instance
	 * fields before finishing this one.
	 */
	protected void stopCon(){
		isCancle=true;	
		CLib.ClStopSmartConfig();
		QuikConfigerOne.qconfigOne.finish();
		QuikConfigerTwo.qConfigerT.finish();
		QuikConfigerWifi.qConfigW.finish();
		finish();
	}

}
