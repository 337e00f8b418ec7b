/*
 * Shows and controls a device reached through an AirPlug object: power, five modes, a 16 to 30
 * target temperature, fan speed and wind direction, plus room temperature, humidity and the next
 * timer action. Each click calls an AirPlug control method, updates the cached AirPlug fields on
 * success and registers the command with controlClick. controlClick holds off screen refreshes and
 * counts pending commands until the replies reach CallbackHandler, where onclickEvent releases
 * them. Library events and deferred refreshes both pass through refreshAirPlug, which reloads
 * DevInfo and redraws the panel unless a temperature change or a command is in flight. Two
 * TempChangeThread countdowns run off the main thread, one batching rapid temperature clicks and
 * one delaying refreshes, and both post back to myMessageHandler so UI work stays on the main
 * thread.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AirPlugControlPanelActivity extends BaseActivity {
	// UI资源初始化
	private int bgDrawableStrokeColor; // 边框颜色
	private int bgDrawableColor; // 背景颜色
	/**
	 * Starts in dp and initResData overwrites it with pixels, e.g. 2 at density 3.0 becomes 6, so
	 * that conversion must run only once.
	 */
	private int bgDrawableStrokeSize = 2; // 边框大小
	private int strokeFbdColor = 0xFFEDEDED; // disable状态边框色
	private int mainPageColor; // 屏幕背景色
	private int mainLightColor; // 亮色
	private int lightColor = 0xFFFFFFFF; // 主界面中文字的高亮色
	private int displayPanelColor = 0xFF8ACFEB; // 中间屏幕的背景色
	private int btnFbdColor = 0xFF808080; // 未连接时按钮颜色
	private int btnOffColor = 0xFF666666; // 关闭状态下按钮颜色
	private int btnSelectedColor = 0xFF666666; // 选择模式下风扇显示颜色
	private int btnPressedColor = 0xFF777777; // 按下时的字体颜色
	private int btnNormalColor = 0xFFFFFFFF; // 按钮字体正常颜色
	private int stripDialogItemColor; // stripe对话框内项目字体颜色
	private int disable_color;
	private Drawable windAutoModeDrawable; // 风扇开启自动模式时的背景色

	// 管理改变温度功能的线程
	private TempChangeThread tctread;
	// 管理刷新功能的线程
	private TempChangeThread postRefreshThread;
	/**
	 * Created once by refreshTimer and cancelled in onDestroy; its task asks the device for timer
	 * data every 20 s.
	 */
	private Timer mTimer;
	private Bundle Extras;

	/**
	 * Main-thread handler created in initControlOpt that schedules clickTimeOutRunnable, so it
	 * must exist before any control command is sent.
	 */
	private Handler postHandler;
	private Runnable refreshRunnable; // 刷新数据任务
	private Runnable tempChangeRunable; // 温度改变任务
	private Runnable clickTimeOutRunnable; // 点击操作延时任务

	private SoundUtls soundUtls;

	private CustomProgressBarDialog cpBarDialog;
	/**
	 * Filled by refreshData; aplug is the device's airPlug and keeps its previous value whenever
	 * dev comes back null. Control methods write into aplug right after a successful command, so
	 * the screen shows the change before the device reports it.
	 */
	private DevInfo dev;
	private AirPlug aplug;

	private Button btnMode;

	private ImageButton imgbFan, imgbPower, imgbTempAdd, imgbTempCut,
	imgbWind;

	private ImageView imgvModeAuto, imgvModeCold, imgvModeWet, imgvModeHot,
	imgvModeWind, imgvDisWind, imgvModeWindBg, imgvTimer;

	private View viewPanel;

	private View currentModeView; // 当前处于什么模式

	private TextView txtvModeAuto, txtvExtHum, txtvExtRoomTemp, txtvTimer;

	private TextView txtvCurTemp, txtvCurTempUnit, txtvCurRoomTemp,
	txtvCurRoomTempUnit;
	private ViewGroup relRoomTempAndHum;
	private ViewGroup relRoomTempOnly;

	private ArrayList<View> pageViews;

	/**
	 * Set by controlClick for CLICK_TIME_SPACE after the latest command; while it is set,
	 * event-driven refreshes may be postponed by refreshAirPlug.
	 */
	private boolean clickOptEnabled; // 是否允许 点击做某些操作

	/**
	 * Cleared by controlClick and set again only by onclickEvent once every reply is counted, or
	 * by cleanClickControl; refreshAirPlug does nothing while it is false.
	 */
	private boolean refreshOptEnabled = true; // 是否允许刷新

	private boolean switchBtnDown = false; // 电源键是否被按下 ，在该状态不允许刷新

	/**
	 * Set when the last pending reply follows a power command, so the next postponed refresh uses
	 * a zero countdown instead of REFRESH_UI_CUSTOMTIME_SPACE.
	 */
	private boolean switchCLickRefresh = false; // 是否是电源键点击刷新

	/**
	 * Read from the "handle" intent extra; it selects the device in refreshData and is compared
	 * with obj_handle in CallbackHandler.
	 */
	private int handle = 0;

	private int changeTemp = 255; // 待设置的温度，255表示未设置

	/**
	 * Counts the clicks within one temperature countdown window; tempChangeRunable resets it to 0
	 * on the countdown's worker thread.
	 */
	private int clickTempCounter = 0; // 在温度改变时长内做温度改变的次数

	/**
	 * True from the first temperature click until tempChangeRunable runs, so refreshAirPlug cannot
	 * overwrite the value being entered with a device reading.
	 */
	private boolean isAdjusting = false;

	/**
	 * Commands sent but not yet answered by SAE_AIR_CTRL_OK or SAE_AIR_CTRL_FAILED; onclickEvent
	 * never leaves it below 0.
	 */
	private int controlCounter = 0; // 控制计数器

	/* 任务行为 */
	private static final int MSGWHAT_DEADTIME = 0x100; // 任务死锁时间
	/**
	 * CDT makes myMessageHandler send the batched temperature; REFRESH_TIMEOUT makes it run
	 * refreshAirPlug(false).
	 */
	private static final int MSGWHAT_CDT = 0x200; // 定温器处理
	private static final int MSGWHAT_REFRESH_TIMEOUT = 0x300; // 刷新界面数据

	/* 动画设置值1.5s完成一次循环 */
	private static final String ANIM_ROTATE = "anim.rotate";
	/**
	 * Keys accepted by setViewAnim; any other string attaches no animation.
	 */
	private static final String ANIM_ALPHA = "anim.alpha";
	private static final String ANIM_SCALE = "anim.scale";

	/* 风扇刷新动画 */
	private static final int ANIM_DUR_NORMAL = 1500;
	/**
	 * Milliseconds per turn of the wind icon, so a smaller value spins faster. setDisPlayWind
	 * reads the current duration back to tell whether the speed changed, so the four values must
	 * stay distinct.
	 */
	private static final int ANIM_DUR_WIND_AUTO = 450;
	private static final int ANIM_DUR_WIND_HIGHT = 300;
	private static final int ANIM_DUR_WIND_MID = 600;
	private static final int ANIM_DUR_WIND_LOW = 1200;

	/* 点击操作产生的数据刷新帧频时间 */
	private static final int CLICK_TIME_SPACE = 10 * 1000;

	/* 非点击未释放情况下的刷新时间 */
	private static final int REFRESH_UI_SPACE = 2000;
	/* 点击后产生数据刷新速率 */
	private static final int REFRESH_UI_CUSTOMTIME_SPACE = 1500;

	/* 温度连续改变时只立即处理前CLICK_EFFECT_TIME次，剩下的待温度改变结束后最终处理 */
	private static final int CLICK_EFFECT_TIME = 2;

	/**
	 * Once this many commands are unanswered, controlClick shows the progress dialog.
	 */
	private static final int MAX_HANDLING_MSG = 8;

	/**
	 * 线程控制器
	 *
	 */
	public class TempChangeThread {

		/**
		 * A restartable countdown: setRemain loads the counter and starts a worker if none is
		 * running, and the worker lowers the counter by one per sleep step of at least 1 ms. When
		 * the counter reaches 0 or below, the worker runs the task and clears running. Calling
		 * setRemain again before then restarts the count, e.g. three setRemain(600) calls 200 ms
		 * apart run the task once, at least 600 ms after the third.
		 */
		private boolean running = false;
		private Thread taskThread;
		private Runnable taskRunnable;
		private AtomicInteger atomicInteger;

		/**
		 * The counter is lowered before it is tested, so setRemain(0) gives -1 and the task runs
		 * after one sleep step. Both this block and setRemain lock the TempChangeThread instance,
		 * so a reload waits until the task has run and running is false.
		 */
		private Runnable rootRunnable = new Runnable() {

			@Override
			public void run() {
				int tolerence = 0;
				do {
					tolerence = atomicInteger.decrementAndGet();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} while (tolerence > 0);
				synchronized (TempChangeThread.this) {
					if (taskRunnable != null) {
						taskRunnable.run();
					}
					running = false;
				}
			}
		};

		/**
		 * Drops the task and zeroes the counter, so a worker still counting exits without running
		 * it, then blocks the caller until the worker ends; the task stays null afterwards.
		 */
		public void cancelThread() {
			if (isRunning()) {

				setTask(null);
				atomicInteger.set(0);
				try {
					taskThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public TempChangeThread() {
			atomicInteger = new AtomicInteger();
		}

		public int getRemain() {
			return atomicInteger.get();
		}

		public boolean isRunning() {
			return running;
		}

		public void setRemain(int remain) {
			synchronized (this) {
				atomicInteger.set(remain);
				startDecThread();
			}
		}

		public void setTask(Runnable taskRunnable) {
			this.taskRunnable = taskRunnable;
		}

		public void startDecThread() {
			if (!running) {
				taskThread = new Thread(rootRunnable);
				taskThread.start();
				running = true;
			}
		}
	}

	/**
	 * Until setStop(true), posts MSGWHAT_DEADTIME to myMessageHandler every 300 ms, with arg1
	 * cycling 0,1,2,3,4,5,0 from the starting time; an interrupt ends the loop and restores the
	 * interrupt flag.
	 */
	public class TimeOutThread extends Thread {
		private boolean stop = false;
		private int time;

		public TimeOutThread() {
			this.time = 0;
		}

		public TimeOutThread(int time) {
			this.time = time;
		}

		public boolean getStop() {
			return stop;
		}

		public int getTime() {
			return time;
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MSGWHAT_DEADTIME;
					msg.arg1 = time;
					myMessageHandler.sendMessage(msg);
					Thread.sleep(300);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
				time = (time + 1) % 6;
			}
		}

		public void setStop(boolean state) {
			this.stop = state;
			this.time = 0;
		}

		public void setTime(int time) {
			this.time = time;
		}

	}

	/**
	 * Built while the activity is constructed on the main thread, so its callback runs there even
	 * when messages come from TempChangeThread workers; codes without a case, such as
	 * MSGWHAT_DEADTIME, fall to default.
	 */
	private Handler myMessageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSGWHAT_CDT:
				startChangeTemp();
				break;
			case MSGWHAT_REFRESH_TIMEOUT:

				refreshAirPlug(false);
				
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Tints an image button on ACTION_DOWN and clears its filter on ACTION_UP. The power button is
	 * skipped so its own filter and selected look stay. Returning false leaves click and
	 * long-click handling to the view.
	 */
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.imgb_ap_power:
				return false;
			default:
				break;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v instanceof ImageView) {
					((ImageView) v).setColorFilter(btnPressedColor);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (v instanceof ImageView) {
					((ImageView) v).clearColorFilter();
				}
				break;
			}
			return false;
		}
	};
    /**
     * getExtraData must fill handle before refreshData looks the device up. initResData must run
     * before initSubView builds button backgrounds from its colors and pixel stroke width, and
     * initSubView reads aplug to choose the humidity layout. initControlOpt creates the handler
     * and countdowns that later clicks and refreshes use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        refreshData();
        initResData();
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        setContentView(R.layout.activity_airplug_panel);
        setTitleVisibility(false);
        setStatusErrFullScreenEnabled(true);
        initControlOpt();
    }


    /**
     * clickOptEnabled is false on the first resume and after onPause, so this refresh goes
     * straight to a full redraw; refreshTimer creates its timer only once.
     */
    @Override
	protected void onResume() {
		super.onResume();
		refreshAirPlug(true);
		refreshTimer();
		checkStatus(0, handle, dev);
	}

	/**
	 * Re-enables refreshes and closes the progress dialog, so a returning screen is not left
	 * waiting on earlier command replies.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		cleanClickControl();
	}

	/**
	 * cancelThread joins each countdown worker, so this can block briefly until a worker sees its
	 * zeroed counter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(soundUtls != null){
			soundUtls.release();
			soundUtls = null;
		}
		if(pageViews != null){
			pageViews.clear();
			pageViews = null;
		}
		dismissProcessBarDialog();
		cpBarDialog = null;
		postHandler = null;
		postRefreshThread.cancelThread();
		tctread.cancelThread();
	}

	/**
	 * The unit text and the device type banner are re-read each time the screen becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setTempUnit();
		checkAirplugType(dev);
	}

	/**
	 * The empty message goes to showErrTopMessage only for sub_type Slave.IJ_808 with ext_type
	 * other than 2 and 50; every other combination shows the not-supported text. A null dev leaves
	 * the banner as it was.
	 */
	private void checkAirplugType(DevInfo dev) {
		if (dev != null) {
			if (dev.sub_type == Slave.IJ_808 && dev.ext_type != 2
					&& dev.ext_type != 50) {
				showErrTopMessage("");
			} else {
				showErrTopMessage(getString(R.string.common_not_support_dev_type));
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * Login state events reload dev and clear the command bookkeeping only when obj_handle is this
	 * screen's handle. Control replies lower the pending count through onclickEvent, and a failure
	 * also shows a toast. A mismatch reply opens SmartSocketEditInfoActivity for the event's
	 * handle. UE_INFO_MODIFY goes through refreshAirPlug, so it may be postponed or skipped while
	 * commands are pending.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int param) {
		super.CallbackHandler(event, obj_handle, param);
		Log.Activity.d("--handle：" + handle + "--event-obj_handle：" + obj_handle
		        + "-->controller event: " + event);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			refreshData();
			checkStatus(event, obj_handle, dev);
			if(handle == obj_handle){
				cleanClickControl();
			}
			break;
		case CLib.UE_INFO_MODIFY:
			refreshAirPlug(true);
			checkStatus(event, obj_handle, dev);
			break;
		case CLib.UE_ENV_MON_MODIFY:
			setAttribute();
			break;
		case CLib.SAE_AIR_CTRL_OK:
			onclickEvent();
			break;
		case CLib.SAE_AIR_CTRL_FAILED:
			onclickEvent();
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
			break;
		case CLib.SAE_CTRL_LED_FAILED:
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
			break;
		case CLib.SAE_AIR_CTRL_NOT_MATCH:
		{
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
		    intent.putExtra("dev_handle", obj_handle);
		    intent.putExtra("isFromControlerBar", true);
		    startActivity(intent);
		    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
		    break;
		}
		default:
			break;
		}
	}

    /**
     * While a power command is pending, every click only brings up the progress dialog. The room
     * temperature areas work even when the unit is off. Power plays sound 3 when turning on (or
     * with no aplug) and 2 when turning off. Any other control plays sound 1 and is dispatched
     * only while aplug reports on, so clicks on a powered-off panel are dropped.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(switchBtnDown){
            showProcessBarDialog();
        } else {
			if(v.getId() == R.id.rel_room_temp_only || v.getId() == R.id.rel_room_temp_and_hum ){
				onClickRoomTempIc(v);
			}else{
            	if(v.getId() == R.id.imgb_ap_power){
            		if(aplug == null || !aplug.onoff){
            			soundUtls.playSound(3);
            		}else{
            			soundUtls.playSound(2);
            		}
            	}else{
            		if ((aplug != null) && aplug.onoff) {
            			soundUtls.playSound(1);
            		} else {
                        return;
                    }
            	}

                if (v.getId() == R.id.simgv_mode_1) {
                    onClickLEDStateAuto(v);
                } else if (v.getId() == R.id.simgv_mode_2) {
                    onClickLEDStateCold(v);
                } else if (v.getId() == R.id.simgv_mode_3) {
                    onClickLEDStateWeet(v);
                } else if (v.getId() == R.id.simgv_mode_4) {
                    onClickLEDStateHeat(v);
                } else if (v.getId() == R.id.simgv_mode_5) {
                    onClickLEDStateWind(v);
                } else if (v.getId() == R.id.imgb_ap_fan) {
                    onClickWindTo(v);
                } else if (v.getId() == R.id.imgb_ap_power) {
                    onClickPower(v);
                } else if (v.getId() == R.id.imgb_ap_temp_add) {
                    onClickTemperUp(v);
                } else if (v.getId() == R.id.imgb_ap_temp_cut) {
                    onClickTemperDown(v);
                } else if (v.getId() == R.id.imgb_ap_wind) {
                    onClickWind(v);
                } else if (v.getId() == R.id.btn_ap_mode) {
                    onClickMode(v);
                }
             }
        }
    }

    /**
     * Long clicks do nothing unless aplug exists and reports is_support_param_ajust, which lets
     * the handlers below use aplug without a null check.
     */
    @Override
    protected void baseViewOnLongClickListenCallBack(View v) {
        super.baseViewOnLongClickListenCallBack(v);
        if ((aplug == null) || !aplug.is_support_param_ajust) {
            return;
        }
        if (v.getId() == R.id.imgb_ap_power) {
            onLongClickPower(v);
        } else if (v.getId() == R.id.imgb_ap_fan) {
            onLongClickFan(v);
        } else if (v.getId() == R.id.imgb_ap_wind) {
            onLongClickWind(v);
        }
    }
	
	private void initResData() {
		
		bgDrawableStrokeColor = getResources().getColor(
		        R.color.airplug_panel_bt_strok);
		bgDrawableColor = getResources().getColor(R.color.airplug_panel_bt);
		mainPageColor = getResources().getColor(R.color.airplug_panel_main_page);
		mainLightColor = getResources()
		        .getColor(R.color.airplug_panel_main_light);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		bgDrawableStrokeSize = Math.round(dm.density * bgDrawableStrokeSize);
		disable_color = getResources().getColor(R.color.main_offline);

		windAutoModeDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0xFFFFFFFF, 0, 2.0f);
		stripDialogItemColor = getResources().getColor(R.color.strip_text);
	}

	/**
	 * Binds the three runnables to their schedulers: clickTimeOutRunnable to postHandler,
	 * refreshRunnable to postRefreshThread and tempChangeRunable to tctread. The last two run on
	 * worker threads, so they only post messages or change flags and leave UI work to
	 * myMessageHandler.
	 */
	private void initControlOpt() {
		postHandler = new Handler();
		clickTimeOutRunnable = new Runnable() {

			@Override
			public void run() {
				clickOptEnabled = false;
			}
		};
		// Runs when the temperature countdown expires. The click handlers already sent the first
		// CLICK_EFFECT_TIME values, so a final send is needed only after more clicks: with five,
		// clicks 1 and 2 are sent at once, clicks 3 to 5 only move changeTemp, and one MSGWHAT_CDT
		// sends the sum. With exactly two clicks nothing more is sent.
		tempChangeRunable = new Runnable() {

			@Override
			public void run() {
				if (clickTempCounter > CLICK_EFFECT_TIME) {
					myMessageHandler.sendEmptyMessage(MSGWHAT_CDT);
				}
				isAdjusting = false;
				clickTempCounter = 0;
			}
		};
		refreshRunnable = new Runnable() {

			@Override
			public void run() {
				myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
			}
		};
		postRefreshThread = new TempChangeThread();
		postRefreshThread.setTask(refreshRunnable);
		tctread = new TempChangeThread();
		tctread.setTask(tempChangeRunable);
		clickOptEnabled = false;
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		// "handle" falls back to 0 when the extra is absent.
		handle = Extras.getInt("handle", 0);
	}

	/**
	 * Runs for each control reply. When the count reaches 0 or below, refreshes are allowed again
	 * and the dialog closes; if a power command was pending, switchCLickRefresh makes the next
	 * postponed refresh immediate. The reset to 0 absorbs more replies than commands counted.
	 */
	private void onclickEvent() {
		controlCounter--;
		if (controlCounter <= 0) {
			if (switchBtnDown) {
				switchCLickRefresh = true;
			}
			switchBtnDown = false;
			refreshOptEnabled = true;
			dismissProcessBarDialog();
			controlCounter = 0;
		}
	}

	/**
	 * Skipped entirely while a temperature is being entered or replies are pending. An event
	 * refresh inside the click window is postponed while AppTimerManager reports the
	 * REFRESH_UI_SPACE window still open. In that case postRefreshThread counts 1500 steps (0
	 * after a power reply) and then posts a refresh with isEvent false, which skips this check but
	 * still obeys both guards. Otherwise dev is reloaded and the panel redrawn.
	 */
	private void refreshAirPlug(boolean isEvent) {
		if (isAdjusting) {
			return;
		}
		if (!refreshOptEnabled) {
			return;
		}
		if (isEvent && clickOptEnabled) {
			if (AppTimerManager.inTimeSpace(REFRESH_UI_SPACE)) {
				postRefreshThread
				        .setRemain(switchCLickRefresh ? 0 : REFRESH_UI_CUSTOMTIME_SPACE);
			} else {
				switchCLickRefresh = false;
				refreshData();
				// A null dev, an offline device or a null aplug disables the panel instead of
				// drawing stale values; otherwise a mode view is chosen first so later animation
				// calls have one.
				if ((dev == null) || !dev.is_online || (aplug == null)) {
					enterDevOfflineStat();
				} else {
					if (currentModeView == null) {
						setCurrentMode(aplug.mode);
					}
					refreshController();
				}
			}
		} else {
			switchCLickRefresh = false;
			refreshData();
			if ((dev == null) || !dev.is_online || (aplug == null)) {
				enterDevOfflineStat();
			} else {
				if (currentModeView == null) {
					setCurrentMode(aplug.mode);
				}
				refreshController();
			}
		}
	}
	
	/**
	 * Also used for the powered-off case from refreshController.
	 */
	private void enterDevOfflineStat() {
		setPanelEnable(false);
	}
	
	/**
	 * Phone users look the device up directly by handle; other sessions take the master device of
	 * the user with that handle. If that user is not found, dev keeps its old value, and a null
	 * dev leaves aplug as it was.
	 */
	private void refreshData() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager()
			        .findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev != null) {
			aplug = dev.airPlug;
		}
	}

	/**
	 * Needs a non-null aplug. Text fields update even when the unit is off. When it is on,
	 * setPanelEnable re-enables the buttons before setViewAccordingToMode may disable the
	 * temperature buttons again.
	 */
	private void refreshController() {
		setAttribute();
		if(aplug.onoff) {
			setPanelEnable(true);
			setCurrentMode(aplug.mode);
			setRefreshTemp();
			setDisPlayWind(aplug.wind);
			setViewAccordingToMode();
		} else {
			enterDevOfflineStat();
		}
	}

	/**
	 * Enabled buttons get a white tint and disabled ones the off grey, but when enabled the fan
	 * tint follows wind_direct instead. The power button stays clickable and is marked selected
	 * while the panel is disabled, which the selector from buildBgSeletorDrawable draws with the
	 * selected outline.
	 */
	private void setControlBtnEnable(boolean enabled) {
		int colsr = btnOffColor;
		if (enabled) {
			colsr = btnNormalColor;
		}
		if (enabled) {
			setFanBtnStatu(aplug.wind_direct);
		} else {
			imgbFan.setColorFilter(colsr);
		}
		imgbFan.setEnabled(enabled);
		imgbTempAdd.setEnabled(enabled);
		imgbTempCut.setEnabled(enabled);
		imgbWind.setEnabled(enabled);
		btnMode.setEnabled(enabled);
		imgbPower.setColorFilter(colsr);
		imgbPower.setSelected(!enabled);
		imgbTempAdd.setColorFilter(colsr);
		imgbTempCut.setColorFilter(colsr);
		imgbWind.setColorFilter(colsr);
	}

	/**
	 * Disables a single button with btnFbdColor, a different grey from the panel-wide off tint; a
	 * Button only changes its enabled state, its colors coming from the text selector.
	 */
	private void setControlBtnEnable(View v, boolean enabled) {
		if (v instanceof ImageButton) {
			ImageButton imgButton = (ImageButton) v;
			imgButton.setEnabled(enabled);
			if (enabled) {
				imgButton.setColorFilter(btnNormalColor);
			} else {
				imgButton.setColorFilter(btnFbdColor);
			}
		} else if (v instanceof Button) {
			Button btn = (Button) v;
			btn.setEnabled(enabled);
		}
	}

	/**
	 * Each mode view must already carry an animation from initSubView, since getAnimation is used
	 * without a null check. When disabling, the wind mode view's animation is replaced by a fresh,
	 * cancelled alpha animation.
	 */
	private void setPanelEnable(boolean flag) {

		if (currentModeView != null) {
			if (flag) {
				currentModeView.getAnimation().reset();
				currentModeView.getAnimation().start();
			} else {
				currentModeView.getAnimation().cancel();
				if (currentModeView == imgvModeWind) {
					currentModeView.setAnimation(null);
					setViewAnim(currentModeView, ANIM_ALPHA);
				}
			}
		}
		if (!flag) {
			setDisPlayWind(-1);
			setDispOffLineTemp();
		}
		setControlBtnEnable(flag);
	}

	private void setViewAccordingToMode() {
		if(aplug == null || !aplug.onoff)
			return;
		// Modes 0, 1, 2 and 4 keep the temperature adjustable. Mode 3 shows the fan label in place
		// of the number, and an unknown mode keeps the number; both fall through to the lines
		// below.
		switch (aplug.mode) {
		case 0:
		case 1:
		case 2:
		case 4:
			return;
		case 3:
			txtvCurTemp.setText(getString(R.string.eq_air_btn_wind));
			break;
		default:
			break;
		}
		// 送风模式及未知模式下不可调温
		txtvCurTempUnit.setVisibility(View.GONE);
		setControlBtnEnable(imgbTempAdd, false);
		setControlBtnEnable(imgbTempCut, false);
	}

	/**
	 * Builds an endless 1.5 s linear animation; scale and alpha reverse each cycle so they pulse,
	 * while rotation restarts from 0 degrees. It is cancelled right after being attached, so
	 * nothing moves until a caller resets and starts it.
	 */
	private void setViewAnim(View view, String animName) {
		if (view == null || animName == null) {
			return;
		}
		Animation anim = null;
		if (animName.equals(ANIM_ROTATE)) {
			anim = buildRotateAnim();
		} else if (animName.equals(ANIM_SCALE)) {
			anim = buildScaleAnim();
			anim.setRepeatMode(Animation.REVERSE);
		} else if (animName.equals(ANIM_ALPHA)) {
			anim = buildAlphaAnim();
			anim.setRepeatMode(Animation.REVERSE);
		} else {
			return;
		}
		anim.setFillEnabled(false);
		anim.setDuration(ANIM_DUR_NORMAL);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		view.setAnimation(anim);
		anim.cancel();
	}

	/**
	 * One full turn about the view's centre.
	 */
	private Animation buildRotateAnim() {
		return new RotateAnimation(0f, 360f,
		        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	}

	/**
	 * Shrinks to 80% about the view's centre.
	 */
	private Animation buildScaleAnim() {
		return new ScaleAnimation(1, 0.8f, 1, 0.8f,
		        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
		        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	}
	
	/**
	 * Fades from opaque to 20% alpha.
	 */
	private Animation buildAlphaAnim() {
		return new AlphaAnimation(1f, 0.2f);
	}

	/**
	 * Maps mode to its view, with unknown values going to the auto view, e.g. 3 shows the wind
	 * background and picks imgvModeWind. Picking the current view returns after the background and
	 * text color reset, so nothing restarts. Otherwise the old view loses its tint, alpha,
	 * background and running animation, and a departing wind view gets a fresh alpha animation.
	 * The new view's animation restarts and it takes the highlight tint and circle background.
	 */
	private void setCurrentMode(int mode) {
		View view = null;
		imgvModeWindBg.setVisibility(View.GONE);
		txtvModeAuto.setTextColor(lightColor);
		switch (mode) {
		case 0:
			view = imgvModeAuto;
			txtvModeAuto.setTextColor(mainPageColor);
			break;
		case 1:
			view = imgvModeCold;
			break;
		case 2:
			view = imgvModeWet;
			break;
		case 3:
			imgvModeWindBg.setVisibility(View.VISIBLE);
			view = imgvModeWind;
			break;
		case 4:
			view = imgvModeHot;
			break;
		default:
			view = imgvModeAuto;
			break;
		}

		if (currentModeView != null) {
			if (view != currentModeView) {
				((ImageView) currentModeView).clearColorFilter();
				((ImageView) currentModeView).setAlpha(255);
				currentModeView.setBackgroundDrawable(null);
				currentModeView.getAnimation().cancel();
			} else {
				return;
			}
		}
		if (currentModeView == imgvModeWind) {
			imgvModeWind.setAnimation(null);
			setViewAnim(imgvModeWind, ANIM_ALPHA);
		}
		currentModeView = view;
		Animation anim = currentModeView.getAnimation();
		anim.reset();
		anim.start();
		((ImageView) currentModeView).setColorFilter(mainPageColor);
		currentModeView
		        .setBackgroundResource(R.drawable.shape_airplug_panel_circle);
	}

	private void setTempUnit() {
		String stemp = MyUtils.getTempUintString(this);
		txtvCurRoomTempUnit.setText(stemp);
		txtvCurTempUnit.setText(stemp);
	}

	/**
	 * The timer icon and text are hidden when getTimerNextAction gives no text. The room
	 * temperature and humidity lines are label, space, value, then the unit or a percent sign,
	 * e.g. humidity 45 ends in " 45%".
	 */
	private void setAttribute() {
		if (aplug != null) {
			txtvCurRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
			        aplug.room_temp)));
			String timerNextTime = aplug.getTimerNextAction(this, dev);
			if (TextUtils.isEmpty(timerNextTime)) {
				imgvTimer.setVisibility(View.INVISIBLE);
				txtvTimer.setVisibility(View.INVISIBLE);
			} else {
				imgvTimer.setVisibility(View.VISIBLE);
				txtvTimer.setVisibility(View.VISIBLE);
				txtvTimer.setText(timerNextTime);
			}
			txtvExtRoomTemp.setText(new StringBuffer(
			        getString(R.string.v3_list_indoor_temp_no_int)).append(" ")
			        .append(MyUtils.getDisplayTemp(this, aplug.room_temp))
			        .append(MyUtils.getTempUintString(this)));
			txtvExtHum.setText(new StringBuffer(
					getString(R.string.appli_aircleaner_weet_desp)).append(" ")
					.append(aplug.temp_humidity).append("%"));
		}
	}

	/**
	 * Shows the device's set temperature and needs a non-null aplug.
	 */
	private void setRefreshTemp() {
			txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
			        aplug.temp)));
			txtvCurTempUnit.setVisibility(View.VISIBLE);
	}

	/**
	 * Clamps changeTemp to 16..30 for display only; startChangeTemp clamps the stored value before
	 * sending.
	 */
	private void setDisplayTemp() {
		if (changeTemp < 16) {
			txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
			        16)));
		} else if (changeTemp > 30) {
			txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
			        30)));
		} else {
			txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
			        changeTemp)));
		}
		txtvCurTempUnit.setVisibility(View.VISIBLE);
	}

	private void setDispOffLineTemp() {
		txtvCurTemp.setText(getString(R.string.v3_board_power_down));
		txtvCurTempUnit.setVisibility(View.GONE);
	}

	/**
	 * The animation's duration doubles as the current speed. Each call restarts the animation,
	 * then returns early if the duration already matches. The cases are: 0 for auto, 450 ms with
	 * the circle background; 1 for 300 ms; 2 for 600 ms; 3 for 1200 ms. Any other value, such as
	 * the -1 from setPanelEnable, removes the background and cancels the animation. Example: wind
	 * 2 on a 300 ms icon sets 600 ms.
	 */
	private void setDisPlayWind(int direction) {
		Animation anim = imgvDisWind.getAnimation();
		int dur = (int) anim.getDuration();
		anim.start();
		switch (direction) {
		case 0:
			if (dur == ANIM_DUR_WIND_AUTO) {
				imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
				return;
			} else {
				imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
				dur = ANIM_DUR_WIND_AUTO;
			}
			break;
		case 1:
			if (dur == ANIM_DUR_WIND_HIGHT) {
				return;
			}
			imgvDisWind.setBackgroundDrawable(null);
			dur = ANIM_DUR_WIND_HIGHT;
			break;
		case 2:
			if (dur == ANIM_DUR_WIND_MID) {
				return;
			}
			imgvDisWind.setBackgroundDrawable(null);
			dur = ANIM_DUR_WIND_MID;
			break;
		case 3:
			if (dur == ANIM_DUR_WIND_LOW) {
				return;
			}
			imgvDisWind.setBackgroundDrawable(null);
			dur = ANIM_DUR_WIND_LOW;
			break;
		default:
			imgvDisWind.setBackgroundDrawable(null);
			anim.cancel();
			anim.reset();
			return;

		}
		anim.setDuration(dur);
	}

	/**
	 * 1 clears the tint and 0 applies the selected grey; other values leave the tint as it is.
	 */
	private void setFanBtnStatu(int wind_directype) {
		if (wind_directype == 1) {

			imgbFan.clearColorFilter();
		} else if (wind_directype == 0) {

			imgbFan.setColorFilter(btnSelectedColor);
		}
	}

	/**
	 * Toggles the direction: a wind_direct of 0 sends 1 and any other value sends 0. Only a
	 * success updates the cached value, counts the command and changes the fan tint.
	 */
	private void setDisPlayWindTo() {
		if (aplug != null && aplug.onoff) {
			int directype = 0;
			if (aplug.wind_direct == 0) {
				directype = 1;
			}

			int ret = aplug.SaAirCtrlWindDirect(getBaseContext(),
			        (byte) directype);
			if (ret != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				aplug.wind_direct = (byte) directype;
				controlClick();
				setFanBtnStatu(directype);
			}
		}
	}

	/**
	 * Each button gets its own selector instance plus the press-tint touch listener.
	 */
	private void setImgBtnRes(ImageButton... imgbBtns) {
		for (int i = 0; i < imgbBtns.length; i++) {
			imgbBtns[i].setBackgroundDrawable(buildBgSeletorDrawable());
			imgbBtns[i].setOnTouchListener(pageViewTouchListener);
		}
	}

	/**
	 * A StateListDrawable uses the first entry whose states match, so the order sets priority:
	 * disabled, then selected and not pressed, then pressed, then the empty set as fallback.
	 * Example: an enabled, selected, unpressed power button shows a white fill with the
	 * selected-grey outline.
	 */
	private Drawable buildBgSeletorDrawable() {
		StateListDrawable stateListDrawable = new StateListDrawable();

		Drawable fbdDrawable = buildButtonBackground(0xFFFFFFFF,
		        strokeFbdColor);
		stateListDrawable.addState(
		        new int[] { -android.R.attr.state_enabled }, fbdDrawable);

		Drawable selectedDrawable = buildButtonBackground(0xFFFFFFFF,
		        btnSelectedColor);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected,
		        -android.R.attr.state_pressed }, selectedDrawable);

		Drawable pressDrawable = buildButtonBackground(mainLightColor,
		        bgDrawableStrokeColor);
		stateListDrawable.addState(
		        new int[] { android.R.attr.state_pressed }, pressDrawable);

		Drawable defaultDrawable = buildButtonBackground(bgDrawableColor,
		        bgDrawableStrokeColor);
		stateListDrawable.addState(new int[] {}, defaultDrawable);
		return stateListDrawable;
	}

	/**
	 * Oval with a stroke width in pixels, as converted in initResData.
	 */
	private Drawable buildButtonBackground(int bgColor, int strokeColor) {
		GradientDrawable mGroupDrawable = new GradientDrawable();
		mGroupDrawable.setShape(GradientDrawable.OVAL);
		mGroupDrawable.setStroke(bgDrawableStrokeSize, strokeColor);
		mGroupDrawable.setColor(bgColor);
		return mGroupDrawable;
	}

	/**
	 * Same priority order as the background selector: grey when disabled, then the selected,
	 * pressed and white text colors.
	 */
	private ColorStateList buildTextSelectorDrawable() {
		int[] colors = new int[] { btnFbdColor, btnSelectedColor,
		        btnPressedColor, btnNormalColor };
		int[][] states = new int[4][];
		states[0] = new int[] { -android.R.attr.state_enabled };
		states[1] = new int[] { -android.R.attr.state_pressed,
		        android.R.attr.state_selected };
		states[2] = new int[] { android.R.attr.state_pressed };
		states[3] = new int[] {};
		return new ColorStateList(states, colors);
	}

	// 按钮点击事件
	public void onClickPower(View v) {
		// Sends the inverse of the cached on state without flipping onoff here. A success sets
		// switchBtnDown, which sends later clicks to the progress dialog until the reply arrives.
		// With a device but no aplug, the device's last error is shown.
		if ((dev == null) || !dev.is_online) {
			AlertToast.showAlertCenter(getBaseContext(),
			        getString(R.string.sys_dev_offline));
		} else {
			if (aplug != null) {
				int ret = aplug.SaAirCtrlPower(getBaseContext(),
				        !aplug.onoff);
				if (ret != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					controlClick();
					switchBtnDown = true;
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		}
	}

	public void onLongClickPower(View v) {
		// The dialog is offered only when is_same_onoff_code is set; the chosen text is compared
		// with both item strings to pass true or false.
		if (!aplug.ajust_info.is_same_onoff_code) {
			return;
		}
		final String item1 = getString(R.string.smart_match_set_power_on);
		final String item2 = getString(R.string.smart_match_set_power_off);
		String title = getString(R.string.smart_match_same_power_title);
		showAdjustDialog(new String[] { item1, item2 }, new int[] {
		        stripDialogItemColor, stripDialogItemColor },
		        new StripDialog.ItemOnClickListener() {

			        @Override
			        public void onItemClick(StripDialog dialog, String text,
			                int which) {
				        if (text.equals(item1)) {
					        aplug.ModifyMatchOnoffStatus(true);
				        } else if (text.equals(item2)) {
					        aplug.ModifyMatchOnoffStatus(false);
				        }
			        }
		        }, title);
	}
	
	public void onLongClickWind(View v) {
		if(!aplug.ajust_info.is_fan_speed_opposite){
			
		}
	}

	public void onLongClickFan(View v) {

		// The dialog is closed before the on or off choice is forwarded to SetFanStat.
		if (aplug.ajust_info.is_same_fan) {
			showAdjustDialog(
			        new String[] { getString(R.string.plug_on),
			                getString(R.string.plug_off) },
			        new int[] { stripDialogItemColor, stripDialogItemColor },
			        new StripDialog.ItemOnClickListener() {

				        @Override
				        public void onItemClick(StripDialog dialog,
				                String text, int which) {
					        dialog.dismiss();
					        if (text.equals(getString(R.string.plug_on))) {
						        aplug.SetFanStat(true);
					        } else if (text.equals(getString(R.string.plug_off))) {
						        aplug.SetFanStat(false);
					        }
				        }
			        }, getString(R.string.windmode_adjust));
		}

	}

	public void onClickWind(View v) {
		// Steps the speed down, and values outside 0..3 wrap to 3, giving 3, 2, 1, 0, 3: the 1200,
		// 600, 300 ms icons, then auto. The icon is redrawn from aplug.wind even when the command
		// fails, showing the unchanged speed.
		if (aplug != null && aplug.onoff) {
			int wind = aplug.wind - 1;
			if (wind < 0 || wind > 3) {
				wind = 3;
			}
			if (aplug != null) {
				int ret = aplug.SaAirCtrlWind(getBaseContext(), (byte) wind);
				if (ret != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					aplug.wind = (byte) wind;
					controlClick();
				}
			}
			setDisPlayWind(aplug.wind);
		}
	}

	public void onClickWindTo(View v) {
		if (aplug != null && aplug.onoff) {
			setDisPlayWindTo();
		}
	}

	public void onClickTemperUp(View v) {
		// Starts from aplug.temp when nothing is pending (255) or from the pending value. Above 30
		// a toast appears, and the pending value is pinned at 30 while a countdown runs or
		// discarded otherwise. A valid step counts the click, blocks refreshes, shows the value
		// and restarts the 600-step countdown; only the first CLICK_EFFECT_TIME clicks send at
		// once. Example: from 29, two quick clicks send 30, then pin the pending value at 30 with
		// a toast.
		if (aplug != null && aplug.onoff) {
			if (changeTemp == 255) {
				changeTemp = aplug.temp + 1;
			} else {
				changeTemp += 1;
			}
			if (changeTemp > 30) {
				AlertToast.showAlertCenter(this,
				        getString(R.string.v3_board_temp_highest));
				if (tctread.isRunning()) {
					changeTemp = 30;
				} else {
					changeTemp = 255;
				}
			} else {
				clickTempCounter++;
				isAdjusting = true;
				setDisplayTemp();
				tctread.setRemain(600);
				if (clickTempCounter <= CLICK_EFFECT_TIME) {
					startChangeTemp();
				}
			}
		}

	}

	public void onClickTemperDown(View v) {
		// Mirror of onClickTemperUp with a floor of 16.
		if (aplug != null && aplug.onoff) {
			if (changeTemp == 255) {
				changeTemp = aplug.temp - 1;
			} else {
				changeTemp -= 1;
			}
			if (changeTemp < 16) {
				AlertToast.showAlertCenter(this,
				        getString(R.string.v3_board_temp_lowest));
				if (tctread.isRunning()) {
					changeTemp = 16;
				} else {
					changeTemp = 255;
				}
			} else {
				clickTempCounter++;
				isAdjusting = true;
				setDisplayTemp();
				tctread.setRemain(600);
				if (clickTempCounter <= CLICK_EFFECT_TIME) {
					startChangeTemp();
				}
			}
		}
	}

	public void onClickMode(View v) {
		if ((aplug != null) && aplug.onoff) {
			showChooseModeDialog();
		}
	}

	/**
	 * Each mode view sends its own mode number, 0 here, and on success caches it, counts the
	 * command and redraws; the methods below do the same with 4, 1, 2 and 3.
	 */
	public void onClickLEDStateAuto(View v) {
		if ((aplug != null) && aplug.onoff) {
			int ret = aplug.SaAirCtrlMode(getBaseContext(),
			        (byte) 0);
			if (ret != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				aplug.mode = 0;
				controlClick();
				refreshController();
			}
		}
	}

	public void onClickLEDStateHeat(View v) {
		if ((aplug != null) && aplug.onoff) {
			int ret = aplug.SaAirCtrlMode(getBaseContext(),
			        (byte) 4);
			if (ret != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				aplug.mode = 4;
				controlClick();
				refreshController();
			}
		}
	}

	public void onClickLEDStateCold(View v) {
		if ((aplug != null) && aplug.onoff) {
			int ret = aplug.SaAirCtrlMode(getBaseContext(),
			        (byte) 1);
			if (ret != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				aplug.mode = 1;
				controlClick();
				refreshController();
			}

		}
	}

	public void onClickLEDStateWeet(View v) {
		if ((aplug != null) && aplug.onoff) {
			int ret = aplug.SaAirCtrlMode(getBaseContext(),
			        (byte) 2);
			if (ret != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				aplug.mode = 2;
				controlClick();
				refreshController();
			}
		}
	}

	public void onClickLEDStateWind(View v) {
		if ((aplug != null) && aplug.onoff) {
			int ret = aplug.SaAirCtrlMode(getBaseContext(),
			        (byte) 3);
			if (ret != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				aplug.mode = 3;
				controlClick();
				refreshController();
			}
		}
	}

	public void onClickRoomTempIc(View v) {
		// The temperature curve opens only if the device supports it, even while the unit is off.
		if (aplug != null) {
				if(aplug.isSupportLine24Hour()) {
					UIHelper.showAirplugCurve(this, handle);
				}
		}
	}
	
	private void startChangeTemp() {
		// Clamps to 16..30 before sending. The cache takes the value and changeTemp returns to 255
		// whether or not the send succeeded, so the next click starts from it. Runs on the main
		// thread, both when called from early clicks and through MSGWHAT_CDT for the batched
		// value.
		if (changeTemp < 16) {
			changeTemp = 16;
		} else if (changeTemp > 30) {
			changeTemp = 30;
		}
		int ret = aplug.SaAirCtrlTemp(getBaseContext(), (byte) changeTemp);
		if (ret != CLib.RS_OK) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			controlClick();
		}
		aplug.temp = changeTemp;
		changeTemp = 0xFF;
	}

	private void controlClick() {
		// Each accepted command restarts the 10 s click window, blocks refreshes until replies
		// arrive, adds one pending reply and marks the AppTimerManager time space that
		// refreshAirPlug checks. The progress dialog appears once MAX_HANDLING_MSG commands are
		// unanswered.
		if (clickOptEnabled) {
			postHandler.removeCallbacks(clickTimeOutRunnable);
		}
		postHandler.postDelayed(clickTimeOutRunnable, CLICK_TIME_SPACE);
		clickOptEnabled = true;
		refreshOptEnabled = false;

		controlCounter++;
		if (controlCounter >= MAX_HANDLING_MSG) {
			showProcessBarDialog();
		}
		AppTimerManager.refreshInTimeSpace();
	}

	private void cleanClickControl() {
		// Clears all pending command bookkeeping and the click window; temperature countdowns are
		// left running.
		refreshOptEnabled = true;
		controlCounter = 0;
		switchBtnDown = false;
		dismissProcessBarDialog();
		postHandler.removeCallbacks(clickTimeOutRunnable);
		clickOptEnabled = false;
	}

    @Override
	protected void initSubView() {
		// Looks up the views and styles the buttons. It attaches the animations that
		// setCurrentMode, setPanelEnable and setDisPlayWind later read without null checks.
		// Tapping the error banner closes the screen. The humidity layout replaces the plain room
		// temperature one only when aplug is already loaded and reports humidity above 0.
		super.initSubView();
		imgbFan = (ImageButton) findViewById(R.id.imgb_ap_fan);
		imgbPower = (ImageButton) findViewById(R.id.imgb_ap_power);
		imgbTempAdd = (ImageButton) findViewById(R.id.imgb_ap_temp_add);
		imgbTempCut = (ImageButton) findViewById(R.id.imgb_ap_temp_cut);
		imgbWind = (ImageButton) findViewById(R.id.imgb_ap_wind);
		btnMode = (Button) findViewById(R.id.btn_ap_mode);
		setImgBtnRes(imgbFan, imgbPower, imgbTempAdd, imgbWind, imgbTempCut);
		btnMode.setTextColor(buildTextSelectorDrawable());
		btnMode.setBackgroundDrawable(buildBgSeletorDrawable());
		imgvTimer = (ImageView) findViewById(R.id.imgv_ap_timer);
		txtvTimer = (TextView) findViewById(R.id.txtv_ap_timer);
		imgvModeAuto = (ImageView) findViewById(R.id.simgv_mode_1);
		txtvModeAuto = (TextView) findViewById(R.id.textv_mode_1);
		imgvModeCold = (ImageView) findViewById(R.id.simgv_mode_2);
		imgvModeWet = (ImageView) findViewById(R.id.simgv_mode_3);
		imgvModeHot = (ImageView) findViewById(R.id.simgv_mode_4);
		imgvModeWind = (ImageView) findViewById(R.id.simgv_mode_5);
		imgvModeWindBg = (ImageView) findViewById(R.id.simgv_mode_5_bg);

		imgvDisWind = (ImageView) findViewById(R.id.imgv_screen_wind);
		txtvCurTemp = (TextView) findViewById(R.id.txtv_disp_temp);
		txtvCurTempUnit = (TextView) findViewById(R.id.txtv_disp_temp_unit);
		txtvCurRoomTemp = (TextView) findViewById(R.id.txtv_room_temp);
		txtvCurRoomTempUnit = (TextView) findViewById(R.id.txtv_room_temp_unit);

		relRoomTempAndHum = (ViewGroup) findViewById(R.id.rel_room_temp_and_hum);
		relRoomTempOnly = (ViewGroup) findViewById(R.id.rel_room_temp_only);
		txtvExtHum = (TextView) findViewById(R.id.txtv_ext_hum);
		txtvExtRoomTemp = (TextView) findViewById(R.id.txtv_ext_room_temp);

		viewPanel = findViewById(R.id.ll_display_panel);

		setViewAnim(imgvModeAuto, ANIM_ROTATE);
		setViewAnim(imgvModeCold, ANIM_ROTATE);
		setViewAnim(imgvModeWet, ANIM_SCALE);
		setViewAnim(imgvModeHot, ANIM_ROTATE);
		setViewAnim(imgvModeWind, ANIM_ALPHA);
		setViewAnim(imgvDisWind, ANIM_ROTATE);

		setSubViewOnClickListener(relRoomTempOnly);

		setSubViewOnClickListener(imgvModeAuto);
		setSubViewOnClickListener(imgvModeCold);
		setSubViewOnClickListener(imgvModeWet);
		setSubViewOnClickListener(imgvModeHot);
		setSubViewOnClickListener(imgvModeWind);
		setSubViewOnClickListener(imgbFan);
		setSubViewOnClickListener(imgbPower);
		setSubViewOnClickListener(imgbTempAdd);
		setSubViewOnClickListener(imgbTempCut);
		setSubViewOnClickListener(imgbWind);
		setSubViewOnClickListener(btnMode);
		setSubViewOnClickListener(relRoomTempAndHum);

		setSubViewOnLongClickListener(imgbPower);
		setSubViewOnLongClickListener(imgbFan);
		setSubViewOnLongClickListener(imgbWind);

		setErrStausClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirPlugControlPanelActivity.this.finish();
			}
		});
		if (aplug != null && aplug.temp_humidity > 0) {
			relRoomTempAndHum.setVisibility(View.VISIBLE);
			relRoomTempOnly.setVisibility(View.GONE);
		}
	}

	private void refreshTimer() {
		// The task runs on the Timer's own thread every 20 s after a 20 s delay, reading dev and
		// aplug from there.
		if(mTimer == null){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if ((dev != null) && dev.is_online && (aplug != null)) {
						aplug.RefreshAirPlugTimer();
					}
				}
			}, 20000, 20000);
		}
	}
	/**
	 * 切换到下一个模式
	 */
	private void showChooseModeDialog() {
		// No dialog is shown; the mode steps 0, 1, 2, 4, 3, 0, and any other value x goes to x +
		// 1, e.g. 4 becomes 3.
		int nextMode = 0;
		int mode = aplug.mode;
		if (mode == 2) {
			nextMode = 4;
		} else if (mode == 3) {
			nextMode = 0;
		} else if (mode == 4) {
			nextMode = 3;
		} else {
			nextMode = mode + 1;
		}

		int ret = aplug.SaAirCtrlMode(getBaseContext(), (byte) nextMode);
		if (ret != CLib.RS_OK) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			aplug.mode = nextMode;
			controlClick();
			refreshController();
		}

	}

	private void showProcessBarDialog() {
		// Created on first use; the back key can cancel it but a touch outside cannot, and it is
		// not shown twice.
		if (cpBarDialog == null) {
			cpBarDialog = new CustomProgressBarDialog(this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}
		if (!cpBarDialog.isShowing()) {
			cpBarDialog.show();
		}
	}
	
	private void dismissProcessBarDialog() {
		if (cpBarDialog != null) {
			if (cpBarDialog.isShowing()){
				cpBarDialog.dismiss();
			}
		}
	}

	public void showAdjustDialog(String[] items, int[] colors,
	        StripDialog.ItemOnClickListener listener, String title) {
		// A new StripDialog is built on each call, and the title is set only when one is given.
		StripDialog adjustDialog = new StripDialog(this);
		adjustDialog.setItems(items, colors);
		if (title != null) {
			adjustDialog.setStripTitle(title);
		}
		adjustDialog.setOnClickListener(listener);
		adjustDialog.show();
	}

}
