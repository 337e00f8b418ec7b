/*
 * Shows the phone clock next to an estimated device clock, both ticking once per second, and lets
 * the user trigger an immediate sync or toggle automatic sync. The device time is estimated from
 * the phone time plus the offset the device last reported, and it is recomputed on each
 * UE_INFO_MODIFY callback for this handle. SecondTimer fires on a background Timer thread and
 * posts an empty message to mHandler. mHandler, built on the activity's thread, redraws both
 * clocks and advances them by one second. onStart asks the device to refresh its time, onResume
 * starts ticking, and onDestroy stops the timer.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Telin采暖器时间同步设置页面 
 */
public class TelinHeatingTimeSync extends BaseActivity {

	/**
	 * 24-hour clock with seconds, used for both displayed times.
	 */
	private static final String TIME_FORMAT = "HH:mm:ss";
	
	private int handle;
	private TeLinHeating teLinHeating; 
	
	private TextView txtvPhoneSyncTime;
	private TextView txtvAutoSyncTime;
	private Button btnSetHandleSync;
	private View viewSetAutoSync;
	private View viewCheck;
	
	/**一秒定时器*/
	private SecondTimer secondTimer;
	/**计时器任务分发*/
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each tick shows the current value and then adds 1000 ms in place, so the display
			// advances by counting ticks and does not reread either clock.
			if (datePhone != null) {
				txtvPhoneSyncTime.setText(timeFormat.format(datePhone));
				datePhone.setTime(datePhone.getTime() + 1000);
			}
			if (dateDev != null) {
				txtvAutoSyncTime.setText(timeFormat.format(dateDev));
				dateDev.setTime(dateDev.getTime() + 1000);
			} else
				txtvAutoSyncTime.setText("获取中...");
			return true;
		}
	});
	/**手机日期*/
	private Date datePhone;
	/**设备日期*/
	private Date dateDev;
	/**时间格式化*/
	private SimpleDateFormat timeFormat;
	
	// 资源数据
	private int btnFbdColor;
	private int btnWhite;
	/**
	 * The pressed and normal colors load the same resource.
	 */
	private int btnPressedColor;
	private int btnNormalColor;
	/**按钮弧形角度，宽度与长度一半相同*/
	private int cornerSize;
	/**按钮边框大小*/
	private int strokeSize;
	
	/** 取得外部数据 */
	private void getExtraData() {
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// handle falls back to 0 when the key is absent.
		handle = bd.getInt("handle", 0);
	}
	
	/** 初始化采暖器时间 */
	private void initDevTimer() {
		if (teLinHeating != null && teLinHeating.is_data_valid) {
			// Whole seconds. Example: now is 1000, dev_time is 5000 and local_update_time is 990,
			// so 1000 + 4010 = 5010, meaning the device's reported time has advanced by the 10 s
			// elapsed since the update.
			int current_time = (int) (System.currentTimeMillis() / 1000);
			current_time += teLinHeating.dev_time - teLinHeating.local_update_time;
			// Multiplying by 1000L widens to long; an int product of epoch seconds times 1000
			// would overflow.
			dateDev = new Date(current_time * 1000L);
		}
	}

	private void initResData(){
		Resources res = getResources();
		btnFbdColor = res.getColor(R.color.read_gray);
		btnWhite = res.getColor(R.color.smoke_white);
		btnPressedColor = res.getColor(R.color.main_color);
		btnNormalColor = res.getColor(R.color.main_color);
		// Half the control height as corner radius gives rounded ends, and the stroke is 1 dp in
		// pixels (density 2 gives 2 px).
		cornerSize = res.getDimensionPixelSize(R.dimen.control_main) / 2;
		strokeSize = (int)(1 * res.getDisplayMetrics().density);
	}
	
	/** 刷新数据 */
	private void refreshData() {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// A missing device leaves the previous teLinHeating in place.
		if (devInfo == null || devInfo.com_udp_info == null)
			return;
		teLinHeating = (TeLinHeating) devInfo.com_udp_info.device_info;
	}

	/** 刷新采暖器时间 */
	private void refreshDevTime() {
		if (teLinHeating != null)
			teLinHeating.ctrlRefreshDevTime(handle);
	}
	
	/** 刷新UI */
	private void refreshUI() {
		if (teLinHeating != null) {
			viewCheck.setSelected(teLinHeating.is_auto_sync);
			// Recomputes dateDev from the latest device data, so ticking continues from a fresh
			// estimate.
			initDevTimer();
		}
	}

	/** 发送自动同步命令 */
	private void sendAutoSyncCmd(boolean isAutoSync) {
		if (teLinHeating != null) {
			// The flag is written into the shared device object before the command; on a nonzero
			// result only the check view is flipped back.
			teLinHeating.is_auto_sync = isAutoSync;
			int rs = teLinHeating.ctrlAutoSync(handle);
			if (rs != 0) {
				CLib.showRSErro(TelinHeatingTimeSync.this, rs);
				viewCheck.setSelected(!viewCheck.isSelected());
			}
		}
	}

	/** 发送时时同步命令 */
	private void sendHandleSyncCmd() {
		if (teLinHeating != null) {
			int rs = teLinHeating.ctrlSync(handle);
			if (rs != 0)
				CLib.showRSErro(TelinHeatingTimeSync.this, rs);
			else
				AlertToast.showAlert(TelinHeatingTimeSync.this, "同步成功");
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		// Callbacks for other devices are ignored.
		if(obj_handle != handle)
			return;
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			refreshData();
			refreshUI();
			break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_telin_handl_sync:
			sendHandleSyncCmd();
			break;
		case R.id.lil_telin_check_box:
			// The view toggles first, and its new state is what gets sent; sendAutoSyncCmd reverts
			// the view if the command fails.
			viewCheck.setSelected(!viewCheck.isSelected());
			sendAutoSyncCmd(viewCheck.isSelected());
			break;
		}
	}

	/** 初始化视图 */
	@Override
	protected void initSubView() {
		super.initSubView();
		
		txtvPhoneSyncTime = (TextView) findViewById(R.id.txtv_phone_sync);
		txtvAutoSyncTime = (TextView) findViewById(R.id.txtv_auto_sync);
		btnSetHandleSync = (Button) findViewById(R.id.btn_telin_handl_sync);
		viewSetAutoSync = findViewById(R.id.lil_telin_check_box);
		viewCheck = findViewById(R.id.imgv_telin_check_box);
		
		// 设置同步按钮背景
		GradientDrawable nromal = ViewUtils.buildShapeStrokeDrawable(btnFbdColor, btnWhite, strokeSize, cornerSize);
		GradientDrawable pressed = ViewUtils.buildShapeStrokeDrawable(btnPressedColor, btnPressedColor, strokeSize, cornerSize);
		GradientDrawable focus = ViewUtils.buildShapeStrokeDrawable(btnNormalColor, btnWhite, strokeSize, cornerSize);
		// Uses the colors and sizes that initResData loaded, which onCreate does before setting
		// the layout.
		btnSetHandleSync.setBackgroundDrawable(ViewUtils.buildStateListDrawable(nromal, null, pressed, focus));
		ColorStateList color = ViewUtils.buildColorStateListDrawable(btnFbdColor, btnWhite, btnWhite, btnNormalColor);
		btnSetHandleSync.setTextColor(color);
		setSubViewOnClickListener(btnSetHandleSync);
		setSubViewOnClickListener(viewSetAutoSync);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		initResData();
		refreshData();
		setContentView(R.layout.activity_telin_heating_time_sync);
		refreshUI();
		setTitle("时钟同步");
		
		// Created here but started only in onResume.
		secondTimer = new SecondTimer(mHandler);
		timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the Timer thread and zeros the counter so no ticks reach the handler after
		// destruction.
		secondTimer.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A running timer is left alone; on a fresh start the phone clock is resampled.
		if (!secondTimer.isRunning()) {
			datePhone = new Date(System.currentTimeMillis());
			secondTimer.startSecondTimer();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requests new device time each time the screen becomes visible.
		refreshDevTime();
	}
	
	/**
	 * Wraps java.util.Timer. Its task runs on the Timer's own thread, bumps a counter and sends
	 * message 0 to the handler, so UI work happens on the handler's thread.
	 */
	class SecondTimer {

		private Timer mTimer;
		private TimerTask mTask;
		private Handler handler;
		private boolean isRunning;
		
		/**
		 * Atomic because the timer thread increments it while other threads read or reset it.
		 */
		private AtomicInteger atomicInteger;
		
		public SecondTimer(Handler handler) {  
	        this.handler = handler;
	        atomicInteger = new AtomicInteger();
	        atomicInteger.set(0);
	    }  

		/** 当前时间 */
		public int getSecondTime() {
		    return atomicInteger.get();
		}
		
		/** 是否运行中 */
		public boolean isRunning() {
			return isRunning;
		}
		
		/** 暂停计时器 */
        public void pause() {  
            if (mTimer != null) {  
                // A cancelled Timer cannot be scheduled again, so it is dropped and
                // startSecondTimer builds a new one.
                mTimer.cancel();  
                mTimer = null;  
                mTask = null;  
            }
            isRunning = false;	
        }
        
        /** 复位时间 */
        public void reset() {
        	atomicInteger.set(0);
        }
        
        /** 开启计时器 */
        public void startSecondTimer() {
    		if (mTimer != null) {  
    			mTimer.cancel();  
                mTimer = null;  
                // mTask is dropped too, because a TimerTask that was already scheduled cannot be
                // scheduled again.
                mTask = null;  
    		}  
            
    		mTimer = new Timer();  

    		if (mTask == null) {  
                mTask = new TimerTask() {  
                    @Override  
                    public void run() {  
                    	atomicInteger.incrementAndGet();
                       	handler.sendEmptyMessage(0);  
                    }  
                };  
            }
            
            // The first run has no delay, and later runs are fixed-delay at 1000 ms, so small
            // drift can build up over time.
            mTimer.schedule(mTask, 0, 1000);  
            isRunning = true;
    	}
        
        public void stop() {
        	// Pause and then reset, so a later start counts from zero.
        	pause();
        	atomicInteger.set(0);
        }
	}
}
