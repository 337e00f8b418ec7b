/*
 * Shows a gas water heater device as a dial whose needle and centre number move toward a chosen
 * water temperature, and sends mode, temperature and water-count commands through CLib. initData
 * re-reads the device by handle and fills the dial, state icons and side squares from its
 * waterHeaterA9 state. Choosing a temperature sets temper_set, starts a TimeOutThread that posts
 * one tick per degree of change, and rotates the needle over the same number of seconds. Each tick
 * steps temper_cur one degree on the UI thread; the final message shows temper_set and plays a
 * sound or vibrates. Device result events from CallbackHandler show a toast and, for most
 * successes, run initData again.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaWaterHeaterA9;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.VibratorUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppliChiffo1Activity extends  BaseActivity {
	
	View  view_center_main;
	TextView  txt_pm0;
	TextView  txt_pm50;
	TextView  txt_pm100;
	TextView  txt_pm150;
	TextView  txt_pm200;
	TextView  txt_pm300;
	TextView  txt_pm500;

	ImageView img_state;
	ImageView img_state2;
	ImageView img_state3;
	ImageView img_state4;
	ImageView img_state5;
	
	TextView txt_state;
	
	private ImageView aircleaner_imageview_needle;
	
	TextView txt_center_desp;
	TextView txt_center_num;
	TextView txt_center_num_unit;
	
	TextView txt_now_w;
	TextView txt_now_w_desp;
	
	TextView txt_timer_desp;
	
	View view_left;
	TextView txt_small_left_desp;
	TextView txt_small_left_num;
	TextView txt_small_left_unit;
	
	View view_right;
	TextView txt_small_right_desp;
	TextView txt_small_right_num;
	TextView txt_small_right_unit;

	/**
	 * Angle the needle's latest animation ends at, so the next rotation starts from it; it is
	 * updated when an animation starts, not when it ends.
	 */
	private float mNeedleCurrentDegree = 0;
	private float mNeedleNextDegree = 0;

	Button 	btn_timer;	Button 	btn_wind;		Button 	btn_ultr;	Button 	btn_anion;
	Button 	btn_on;		Button 	btn_off;
	TextView txt_timer;	TextView txt_wind;	TextView txt_ultr;	TextView txt_anion;
	View	view_oper3;	View view_oper4;

//	view_main_content	View view_oper	是由 showLayoutNoContent 设置visible	gone
	View view_main_content;	View view_no_content;
	TextView txt_oncontent_desp;
	View view_oper;
//	view_power	view_content是由page设置
	View view_power;	View lay_rainbow;

	private Bundle Extras;

	/**
	 * Target temperature in ℃ from the chooser. The dial shows this local value, not a temperature
	 * read from waterA9.
	 */
	private int temper_set	=	45;
	/**
	 * Temperature the needle last finished animating to; it stays 0 until the first animation
	 * ends. Its gap to temper_set sets both the animation length and the tick count.
	 */
	private int temper_set_last;

//	各温度刻度对应的指针角度
	public static final short DEGREE_35			=	30;
	/**
	 * Ten needle degrees per ℃, so each 5℃ label is 50 degrees apart: 35℃ is at 30 and 65℃ at 330.
	 */
	public static final short DEGREE_40		=	DEGREE_35 + 50;
	public static final short DEGREE_45		=	DEGREE_35 + 100;
	public static final short DEGREE_50 		=	DEGREE_35 + 150;
	public static final short DEGREE_55 		=	DEGREE_35 + 200;
	public static final short DEGREE_60 		=	DEGREE_35 + 250;
	public static final short DEGREE_65 		=	DEGREE_35 + 300;

	/**
	 * SDK handle from the "handle" extra, or 0 when the intent has no extras; every CLib lookup
	 * and command here uses it.
	 */
	private int handle;


	private DevInfo dev = null;
	private IaWaterHeaterA9		  waterA9 = null;

	/**
	 * MSGWHAT_DEADTIME is posted once per second while counting; MSGWHAT_TIMEOUT is posted once
	 * when the count reaches zero.
	 */
	private static final int  MSGWHAT_DEADTIME = 256;
	private static final int  MSGWHAT_TIMEOUT = 257;
	/**
	 * Only one countdown should run at a time; the temperature chooser stops this one before
	 * replacing it.
	 */
	private TimeOutThread		timeout = null;
	/**
	 * Counts down one second per degree and reports each step to myMessageHandler, so the UI
	 * changes happen on the handler's thread.
	 */
	public class TimeOutThread extends Thread{
		/**
		 * Seconds (and degrees) left to count.
		 */
		private int  time = 0;
		/**
		 * Volatile because the UI thread sets it while run() reads it on this thread.
		 */
		private volatile boolean stop = false;


		public TimeOutThread(){
			super();
			time = 0;
		}
		public TimeOutThread(int t){
			super();
			this.time = t;
		}
		public int getTime(){
			return time;
		}
		public void setTime(int t){
			time = t;
		}
		public boolean getStop(){
			return stop;
		}

		public void setStop(boolean s){
			stop = s;
		}
		/**
		 * With time 5: ticks are sent at about 0, 1, 2, 3 and 4 seconds, then MSGWHAT_TIMEOUT at
		 * about 5 seconds. A start value of 0 sends MSGWHAT_TIMEOUT at once.
		 */
		public void run(){
			while(!stop){
				if(time<=0){
					Message msg = new Message();
					msg.what = MSGWHAT_TIMEOUT;
					myMessageHandler.sendMessage(msg);
					stop = true;
					break;
				}else{
					try {
						Message msg = new Message();
						msg.what = MSGWHAT_DEADTIME;
						msg.arg1 = time;
						myMessageHandler.sendMessage(msg);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag; the loop then ends through stop, which
						// setStop(true) sets before interrupt() is called.
						Thread.currentThread().interrupt();
					}
					// Also runs after an interrupted sleep, so a stopped thread still counts down
					// once before it checks stop.
					time--;
				}
			}
		}
	}
	/**
	 * Value passed to VibratorUtil.Vibrate when the ringer is not in normal mode.
	 */
	private static final int RAINBOW_VIBRATOR_MITIME = 3000;
	/**
	 * The first needle draw uses the short fixed duration instead of one second per degree.
	 */
	private boolean  is_fisrt_show_anim = true;

	/**
	 * Rotates the needle around its own centre; temper_cur is reset to the previous target so the
	 * per-second ticks count up or down from there.
	 */
	private void startRotateWithAnimation(float startDegree, float endDegree) {
		temper_cur = temper_set_last;
		RotateAnimation changeAnim = new RotateAnimation(startDegree,endDegree,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		if(is_fisrt_show_anim){
			changeAnim.setDuration(ANIMATION_DURATION_FIRST);
			is_fisrt_show_anim = false;
		}else {
			// One second per degree of change, matching the countdown thread's one tick per
			// second: going from 45 to 50 takes 5000 ms.
			changeAnim.setDuration(1000 * Math.abs(temper_set - temper_set_last));
		}
		// Keeps the needle at the end angle after the animation; without it the view would snap
		// back to its layout angle.
		changeAnim.setFillAfter(true);
		aircleaner_imageview_needle.startAnimation(changeAnim);
		changeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) { 
				// Only after this does the dial count the new target as reached; until then
				// temper_set and temper_set_last still differ.
				temper_set_last = temper_set;
			}

		});
		mNeedleCurrentDegree = endDegree;
	}
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Messages posted from TimeOutThread are therefore handled there, after the current
	 * click callback returns.
	 */
	Handler		myMessageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case MSGWHAT_DEADTIME:
					// The direction comes from comparing the new target with the previous one;
					// once the animation has ended they are equal and a late tick leaves
					// temper_cur unchanged.
					if(temper_set > temper_set_last){ //升温
						temper_cur++;
					}else if(temper_set < temper_set_last) {
						temper_cur--;
					}
					txt_center_num.setText(temper_cur+"");

					break;
				// Shows the exact target even if some ticks were removed or skipped, then alerts
				// the user.
				case MSGWHAT_TIMEOUT:
					txt_center_num.setText(temper_set+"");
					AlertToast.showAlert(getBaseContext(), "达到了设置温度，触发智能插座");
					voicePlay();

				default:
					break;
			}
			return false;
		}
	});
	/**
	 * Plays the sound only in normal ringer mode; silent and vibrate modes get a vibration
	 * instead.
	 */
	protected void voicePlay(){
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch(audioManager.getRingerMode()){
			case AudioManager.RINGER_MODE_NORMAL:
				startMediaPlayer();
				break;
			default:
				VibratorUtil.Vibrate(this, RAINBOW_VIBRATOR_MITIME);
				break;
		}
	}


	/**
	 * Shared by every player startMediaPlayer creates.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Each sound gets a new player, so this one is released once it has played.
			mediaPlayer.release();
		}
	};
	/**
	 * Builds a new MediaPlayer for each alert from the rainbow raw resource and routes volume keys
	 * to the music stream.
	 */
	private void startMediaPlayer() {
		MediaPlayer mMediaPlayer;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(beepListener);
		AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.rainbow);
		try {
			mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
					file.getLength());
			file.close();
			// Plays at one tenth of full volume on both channels.
			mMediaPlayer.setVolume(0.1f, 0.1f);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		mMediaPlayer.start();
	}

	/**
	 * Duration in milliseconds of the first needle animation.
	 */
	private static final short ANIMATION_DURATION_FIRST = 50;
	
	/**
	 * Reads the handle, looks up the device, then initialises views, menu and title before
	 * initData fills the dial from device state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		Extras = this.getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle", 0);

			dev = CLib.DevLookup(handle);
		}

		// initViews uses the view fields that initSubView assigns, so those must already be set.
		initViews();
		initTitle();

		setTitle("示例A9燃气热水器");
		initData();
	}

	/**
	 * With t = 50: 30 + (50 - 35) * 10 = 180, the same as DEGREE_50.
	 */
	private void calcuNextDegree(int t){
		mNeedleNextDegree = DEGREE_35 + ((t-35)*10);
	}

	/**
	 * Animates from the last recorded angle to the angle for temper_set.
	 */
	private void drawNeedleOnDashboard(){
		calcuNextDegree(temper_set);
		startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
	}

	/**
	 * Temperature shown in the centre while counting; set to temper_set_last at the start of each
	 * rotation and then stepped by ticks.
	 */
	private int temper_cur = 0;
	/**
	 * Shows temper_set in the centre and the accumulated water count from waterA9 followed by "L".
	 */
	private void setCenterData(){

		txt_state.setVisibility(View.GONE);
		showStateImg();
		txt_center_num.setText("" + temper_set);
		txt_now_w.setText(waterA9.count+"L");
	}
	/**
	 * Each icon is only made visible here; a flag that is false leaves its icon as it was.
	 */
	private void showStateImg(){
		
		if(waterA9.wind_on){
			img_state.setVisibility(View.VISIBLE);
			img_state.setImageResource(R.drawable.appli_wind);
		}
		if(waterA9.fire_on){
			img_state3.setVisibility(View.VISIBLE);
			img_state3.setImageResource(R.drawable.appli_heater);
		}
		if(waterA9.little_on){
			img_state4.setVisibility(View.VISIBLE);
			img_state4.setImageResource(R.drawable.appli_water_little);
		}
		if(waterA9.large_on ){
			img_state5.setVisibility(View.VISIBLE);
			img_state5.setImageResource(R.drawable.appli_water_large);
		}
	}
	/**
	 * Both squares show text that waterA9 builds for the current mode and the current fire level.
	 */
	private void setLeftSmallSquare(){
		txt_small_left_num.setText(waterA9.getMode(getBaseContext()));
	}
	private void setRightSmallSquare(){
		txt_small_right_num.setText(waterA9.getFireMode(getBaseContext()));
	}
	/**
	 * Builds the more-menu. Clicks are matched by item text, so each branch depends on the label
	 * strings and not on list position.
	 */
	private void initTitle() {
		/**更多菜单列表*/

		List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
		String title1 = getString(R.string.control_center);
		// With a device the first item takes its title from SlaveStatInfo instead of the
		// control-centre string.
		if(dev != null ){
			title1 = SlaveStatInfo.getDevInfoTitle(this, 51);
		}
		
		MoreMenuData data1 = new MoreMenuData(R.drawable.fun_dev_control_center, title1);
		moreMenuDatas.add(data1);

		MoreMenuData data0 = new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings));
		moreMenuDatas.add(data0);

		MoreMenuData data2 = new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about));
		moreMenuDatas.add(data2);
		
		// Phone users get a return item in the last slot; all others get an exit item.
		UserInfo	info	=	CLib.UserLookup(handle);
		if(info != null && info.is_phone_user){
			MoreMenuData data3 = new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title));
			moreMenuDatas.add(data3);
		}else{
			MoreMenuData data3 = new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit));
			moreMenuDatas.add(data3);
		}
		setMoreMenu(true,moreMenuDatas,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dia, int which, CharSequence text) {
						// Opens the device info page for the slave at dev.idx_slave, but only when
						// it is bound and online; otherwise an offline toast.
						if(SlaveStatInfo.is_gateway_title(AppliChiffo1Activity.this, text)) {
							if (dev != null) {
								Slave slave = null;
								if(dev.objs != null) {
									slave = (Slave) dev.objs[dev.idx_slave];
								}
								if (slave != null && slave.status == Obj.BMS_BIND_ONLINE) {
									Intent intent = new Intent(AppliChiffo1Activity.this, DevInfoActivity.class);
									intent.putExtra("slave_handle", slave.handle);
									intent.putExtra("slave_sn", slave.sn);
									intent.putExtra("slave_name", slave.name);
									intent.putExtra("slave_type", slave.dev_type);
									startActivity(intent);

								}else{
									AlertToast.showAlert(AppliChiffo1Activity.this, getString(R.string.sys_dev_offline));
								}
							}
						}else if(text.equals(getString(R.string.phone_more_problems))){

						}else if(text.equals(getString(R.string.sys_settings_about))){
							final Intent intent = new Intent();
							intent.putExtra("handle", handle);
							intent.setClass(AppliChiffo1Activity.this, AppAboutActivity.class);
							startActivity(intent);
						}else if(text.equals(getString(R.string.phone_more_exit))){
							// Passes the username only when the user lookup succeeds; the
							// switch-account page opens and this activity finishes either way.
							Intent intent = new Intent(AppliChiffo1Activity.this, SwitchAccountActivity.class);
							UserInfo info = CLib.UserLookup(handle);
							if(info != null){
								intent.putExtra("handle", handle);
								intent.putExtra("username", info.username);
							}
							startActivity(intent);
							finish();
						}else if(text.equals(getString(R.string.system_settings))){
							final Intent intent = new Intent(AppliChiffo1Activity.this, SystemSettingsActivity.class);
							intent.putExtra("handle", handle);
							startActivity(intent);
						}else if(text.equals(getString(R.string.more_secrety))){
							// Looks the device up again so login and network state are current.
							dev = CLib.DevLookup(handle);
							if (dev != null) {
								int loginType = dev.login_type;
								if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
									AlertToast.showAlert(AppliChiffo1Activity.this, getString(R.string.sys_dev_off_line));
								}else{
									Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", loginType,  dev.net_type));
									// Unbound or normal logins go to the bind tip page, bound ones
									// to the bind tab page; other login types do nothing.
									if(loginType == DevInfo.LT_UNBIND  || loginType == DevInfo.LT_NORMAL ) {
										Intent intent = new Intent(AppliChiffo1Activity.this, BindPhoneTipActivity.class);
										intent.putExtra("handle", handle);
										intent.putExtra("login_type", loginType);
										startActivity(intent);
									}else if(loginType == DevInfo.LT_BIND ){
										Intent intent= new Intent(AppliChiffo1Activity.this, BindPhoneTabActivity.class);
										intent.putExtra("handle", handle);
										startActivity(intent);
									}
								}
							}
						}else if(text.equals(getString(R.string.phone_main_title))){
							// Sets showBindTip and closes this page.
							showBindTip = true;
							AppliChiffo1Activity.this.finish();

						}

					}
				});
	}

	/**
	 * Called at start and after successful device commands; it redraws the dial, which resets
	 * temper_cur and restarts the needle animation from its recorded angle.
	 */
	private void initData(){
		dev = CLib.DevLookup(handle);
		if(dev != null){
			// An offline device hides the dial and the buttons and shows the offline text; an
			// online one shows them again.
			if(!dev.is_online){
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			}else{
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));
			}
			// The dial is filled only when the device has water heater state.
			waterA9 = dev.waterHeaterA9;
			if(waterA9 != null){
				setCenterData();

				drawNeedleOnDashboard();
				setLeftSmallSquare();
				setRightSmallSquare();
			}

		}

	}	
	/**
	 * When show is false the text argument is not used.
	 */
	private void showLayoutNoContent(boolean show, String desp){
		if(show){
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if(desp != null){
				txt_oncontent_desp.setText(desp);
			}
		}else{
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets static labels and button icons. The seven dial labels run from 35℃ to 65℃ in 5℃ steps,
	 * matching the DEGREE constants.
	 */
	private void	initViews(){
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		//	view_power	view_content是由page设置
		view_power.setVisibility(View.GONE);
		lay_rainbow.setVisibility(View.VISIBLE);

		txt_pm0.setText("35℃");txt_pm50.setText("40℃");txt_pm100.setText("45℃");txt_pm150.setText("50℃");
		txt_pm200.setText("55℃");txt_pm300.setText("60℃");txt_pm500.setText("65℃");

		txt_now_w_desp.setText("累计水量");

		txt_small_left_desp.setText("模式");
		txt_small_left_num.setText("自动");
		txt_small_left_num.setTextSize(16);
		txt_small_left_unit.setVisibility(View.GONE);
		
		txt_small_right_desp.setText("分段");
		txt_small_right_num.setText("全燃烧");
		txt_small_right_num.setTextSize(16);
		txt_small_right_unit.setVisibility(View.GONE);

		btn_timer.setBackgroundResource(R.drawable.controls_partten_selector);
		txt_timer.setText("设置模式");

		btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
		// Starts from the default 45, giving "设置水温:45℃".
		txt_wind.setText("设置水温:X℃".replace("X", temper_set+""));

		btn_ultr.setBackgroundResource(R.drawable.controls_clean_selector);
		txt_ultr.setText("清空累计水量");

		// Only three operation buttons are shown; the fourth slot is hidden.
		view_oper4.setVisibility(View.GONE);
	}
	/**
	 * Binds all view fields; only the timer, wind and ultraviolet buttons get the click listener
	 * dispatched in baseViewOnClickListerCallBack.
	 */
	@Override
	protected void	initSubView(){
		view_power = 		findViewById(R.id.rel_power);
		lay_rainbow = 		findViewById(R.id.layout_dash_rainbow);
		
		view_main_content= 		findViewById(R.id.rel_main_content);
		view_no_content= 		findViewById(R.id.rel_no_content);
		txt_oncontent_desp = 	(TextView)findViewById(R.id.TextView_no_content);
		view_oper= 		findViewById(R.id.lin_oper);

		view_center_main 	= 	findViewById(R.id.rel_main_dash_rainbow);

		txt_pm0 			= 	(TextView)findViewById(R.id.txt_pm0_rainbow);
		txt_pm50 			= 	(TextView)findViewById(R.id.txt_pm50_rainbow);
		txt_pm100 			= 	(TextView)findViewById(R.id.txt_pm100_rainbow);
		txt_pm150 			= 	(TextView)findViewById(R.id.txt_pm150_rainbow);
		txt_pm200 			= 	(TextView)findViewById(R.id.txt_pm200_rainbow);
		txt_pm300 			= 	(TextView)findViewById(R.id.txt_pm300_rainbow);
		txt_pm500 			= 	(TextView)findViewById(R.id.txt_pm500_rainbow);

		btn_on = (Button)findViewById(R.id.butt_power_on);
		btn_off = (Button)findViewById(R.id.butt_power_off);

		img_state = 			(ImageView)findViewById(R.id.img_state_rainbow);
		img_state2 = 			(ImageView)findViewById(R.id.img_state_rainbow2);
		img_state3 = 			(ImageView)findViewById(R.id.img_state_rainbow3);
		img_state4 = 			(ImageView)findViewById(R.id.img_state_rainbow4);
		img_state5 = 			(ImageView)findViewById(R.id.img_state_rainbow5);

		txt_state = 			(TextView)findViewById(R.id.txt_state_rainbow);

		aircleaner_imageview_needle 	= 		(ImageView)findViewById(R.id.aircleaner_imageview_needle_rainbow);

		txt_center_desp = 		(TextView)findViewById(R.id.txt_main_center_desp);
		txt_center_num 	= 		(TextView)findViewById(R.id.txt_main_center_num_rainbow);
		txt_center_num_unit 	= 		(TextView)findViewById(R.id.txt_main_center_num_unit);

		txt_now_w_desp = 	(TextView)findViewById(R.id.rel_now_w_desp_rainbow);
		txt_now_w 	= 	(TextView)findViewById(R.id.txt_now_w_rainbow);

		txt_timer_desp = 	(TextView)findViewById(R.id.timer_info_rainbow);

		view_left 	= 	findViewById(R.id.rel_small_left);
		txt_small_left_desp 	= 	(TextView)findViewById(R.id.txt_small_left_desp);
		txt_small_left_num 	= 	(TextView)findViewById(R.id.txt_small_left);
		txt_small_left_unit 	= 	(TextView)findViewById(R.id.txt_small_left_unit);

		view_right 	= 	findViewById(R.id.rel_small_right);
		txt_small_right_desp 	= 	(TextView)findViewById(R.id.txt_small_right_desp);
		txt_small_right_num 	= 	(TextView)findViewById(R.id.txt_small_right);
		txt_small_right_unit 	= 	(TextView)findViewById(R.id.txt_small_right_unit);

		view_oper3 	= 		findViewById(R.id.rel_oper_oper3);
		view_oper4 	= 		findViewById(R.id.rel_oper_oper4);

		btn_timer = (Button)findViewById(R.id.button_timer);
		btn_wind = (Button)findViewById(R.id.button_wind);
		btn_ultr = (Button)findViewById(R.id.button_ultraviolet);
		btn_anion = (Button)findViewById(R.id.button_anion);
		
		txt_timer = (TextView)findViewById(R.id.txt_timer);
		txt_wind = (TextView)findViewById(R.id.txt_wind);
		txt_ultr = (TextView)findViewById(R.id.txt_ultr);
		txt_anion = (TextView)findViewById(R.id.txt_anion);


		setSubViewOnClickListener(findViewById(R.id.button_timer));
		setSubViewOnClickListener(findViewById(R.id.button_wind));
		setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));


	}
	
	/**
	 * Handles water heater command results. Work, mode, clear-count and fire-level successes
	 * re-read the device through initData before showing a toast.
	 */
	@Override
	public void CallbackHandler(int event,int objHandle,int errNo){
		super.CallbackHandler(event,objHandle,errNo);
		switch(event){
		case CLib.IE_WATERHEATER_A9_SET_WORK_OK:
			initData();
			AlertToast.showAlert(getBaseContext(), "设置工作状态成功！");
			break;
		// A temperature success only shows a toast; the dial was already animated when the value
		// was chosen.
		case CLib.IE_WATERHEATER_A9_SET_TEMP_OK:
			AlertToast.showAlert(getBaseContext(), "设置温度成功！");
			break;
		case CLib.IE_WATERHEATER_A9_SET_MODE_OK:
			initData();
			AlertToast.showAlert(getBaseContext(), "设置模式成功！");
			break;
		case CLib.IE_WATERHEATER_A9_CLEAR_CNT_OK:
			initData();
			AlertToast.showAlert(getBaseContext(), "清除水量成功！");
			break;
		case CLib.IE_WATERHEATER_A9_SET_FIRE_LEVEL_OK:
			initData();
			AlertToast.showAlert(getBaseContext(), "设置燃烧分段成功！");
			break;
		case CLib.IE_WATERHEATER_A9_SET_WORK_FAULT:{
			AlertToast.showAlert(getBaseContext(), "抱歉，设置工作状态失败！");
		}
		break;
		case CLib.IE_WATERHEATER_A9_SET_TEMP_FAULT:{
			AlertToast.showAlert(getBaseContext(), "抱歉，设置工作状态失败！");
		}
		break;
		case CLib.IE_WATERHEATER_A9_SET_MODE_FAULT:{
			AlertToast.showAlert(getBaseContext(), "抱歉，设置模式失败！");
		}
		break;
		case CLib.IE_WATERHEATER_A9_CLEAR_CNT_FAULT:{
			AlertToast.showAlert(getBaseContext(), "抱歉，清除水量失败！");
		}break;
		case CLib.IE_WATERHEATER_A9_SET_FIRE_LEVEL_FAULT:{
			AlertToast.showAlert(getBaseContext(), "抱歉，设置燃烧分段失败！");
		}break;
		default:
			break;
		}
	}
	/**
	 * Maps the three buttons to the mode chooser, the temperature chooser and clearing the water
	 * count.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v != null){
			switch (v.getId()) {
			case R.id.button_timer:
				onClickBtnPartten(v);
				break;
			case R.id.button_wind:
				onClickBtnTemper(v);
				break;
			case R.id.button_ultraviolet:
				onClickBtnClearwater(v);
				break;
			default:
				break;
			}
		}
	}

	/**模式
	 *
	 * @param v
	 */
	public void onClickBtnPartten(View v){
		showParttenChooser();
	}

	/**温度
	 * 
	 * @param v
	 */
	public void onClickBtnTemper(View v){
		showTemperChooser();
	}  
	
	/**清空水量
	 * 
	 * @param v
	 */
	public void onClickBtnClearwater(View v){
		// Without a device nothing is sent; a non-OK result is shown by CLib.showRSErro.
		if(dev != null){
			int ret = CLib.ClSetWaterheaterA9ClearCnt(handle);
			if(ret != CLib.RS_OK) CLib.showRSErro(getBaseContext(), ret);
		}
	}

	/**
	 *模式选择
	 */
	private void showParttenChooser() {

		// Index 0 is always preselected, whatever mode the device is in.
		String[] arrayMode = new String[]{"自动", "浴缸", "洗碗", "洗菜", "洗衣"};

		new CustomDialog(AppliChiffo1Activity.this).setTitle("请设置热水器模式").setCancelable(true)
				.setSingleChoiceItems(arrayMode,0,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which,
										CharSequence text) {
						if (dev != null) {
							// Modes are sent one-based: index 0 sends 1 and the last item, index
							// 4, sends 5.
							int ret = CLib.ClSetWaterheaterA9Mode(handle, which+1);
							if (ret != CLib.RS_OK) {
								CLib.showRSErro(getBaseContext(), ret);
							}
							// The dialog closes only when there is a device; otherwise it stays
							// open.
							dialog.dismiss();
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * 显示温度选择框
	 */
	private void showTemperChooser() {
		 // Reuses the time-wheel layout, hides its description and minute wheels, and keeps one
		 // wheel for 35 to 65℃.
		 LayoutInflater inflater = (LayoutInflater) AppliChiffo1Activity.this
			    .getApplicationContext()
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View view  = inflater.inflate(R.layout.plug_time_layout,
				null);
		final WheelView wheel_desp = (WheelView) view.findViewById(R.id.desp);
		wheel_desp.setVisibility(View.GONE);
		final WheelView wheel_time = (WheelView) view.findViewById(R.id.hour);
		wheel_time.setAdapter(new NumericWheelAdapter(35, 65));
		wheel_time.setLabel("℃");
		wheel_time.setCyclic(false);
		final WheelView wheel_min = (WheelView) view.findViewById(R.id.mins);
		wheel_min.setVisibility(View.GONE);
		addChangingListener(wheel_time, getString(R.string.appli_timer_unit));
		new CustomDialog(AppliChiffo1Activity.this).setTitle("请设置加热温度").setView(view)
		.setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which,
							CharSequence text) {
						// The wheel index counts from 35, so index 10 gives 45℃.
						temper_set  = wheel_time.getCurrentItems()+35;
						txt_wind.setText(getString(R.string.appli_temper_set).replace("X", temper_set+""));
						if(dev != null){
							int ret = CLib.ClSetWaterheaterA9Temp(handle, temper_set);
							if(ret != CLib.RS_OK) CLib.showRSErro(getBaseContext(), ret);
						}

						// Stops the previous countdown and removes its queued ticks so two
						// countdowns never step temper_cur at the same time.
						if(timeout != null){
							timeout.setStop(true);
							timeout.interrupt();
						}
						myMessageHandler.removeMessages(MSGWHAT_DEADTIME);
						myMessageHandler.removeMessages(MSGWHAT_TIMEOUT);
						// temper_set_last still holds the previous target here: going from 45 to
						// 50 starts a 5-second countdown.
						timeout = new TimeOutThread(Math.abs(temper_set -temper_set_last));
						timeout.start();

						// Runs after the thread starts. The first tick is handled only after this
						// callback returns, so temper_cur has already been reset.
						drawNeedleOnDashboard();
						dialog.dismiss();

					}
				})
		.setNegativeButton(getString(R.string.common_cancle), null)
		.show();
	}
	
	private void addChangingListener(final WheelView wheel, final String label) {
	}


}
