/*
 * Android screen that edits one scheduled curtain-motor timer, or creates one, covering its time,
 * repeat weekdays and target position in percent. onCreate reads the device handle and timer id
 * from the intent, and each onResume reloads the timer list from either a slave device or a main
 * device before filling the views. User edits go only into the pending fields mHour, mMin,
 * mTmpWeek and mProgress. The Save button copies them into mTimer, calls modify with the handle
 * and device type, and on success returns RESULT_OK, adding the timer's values to the result only
 * for a new timer.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;

public class ZhCurtainTimerEditActivity extends BaseActivity {
	/**
	 * Order must match the ids arrays in showWeekDialog, because each button's tag is taken by
	 * index from values(); the seven day constants come first, so a day's ordinal is also its bit
	 * in the week mask.
	 */
	private enum WeekBtTags{
		WEEK_BT_SUN,
        WEEK_BT_MON,
        WEEK_BT_TUES,
        WEEK_BT_WED,
        WEEK_BT_THUR,
        WEEK_BT_FRI,
        WEEK_BT_SAT,
        WEEK_BT_ALL_DAY,
        WEEK_BT_OK,
        WEEK_BT_CANCEL;
	}
	
	private TextView mTvTime;
	private TextView mTvRepeat;
	private TextView mTvProgress;
	private RelativeLayout mTimeLayout;
	private RelativeLayout mRepeatLayout;
	private WeekSelectView mWeekSelView;
	private HorizontalProgressTextSeekbar mSbSeek;
	
	/**
	 * The timer being edited, either found in the device's list or newly built; null makes initUI
	 * close the screen.
	 */
	private CommTimerExtZhMotor mTimer;
	
	private int mHandle;
	/**
	 * Zero means no existing timer, so a new one is created.
	 */
	private int mTimerId;

	private int mHour;
	private int mMin;
	/**
	 * Pending repeat mask, one bit per weekday with Sunday at bit 0 and Saturday at bit 6, so
	 * 0b1111111 (127) means every day; Monday plus Wednesday is 0b0001010 (10).
	 */
	private int mTmpWeek;
	/**
	 * Pending target position, updated only when a seek-bar drag finishes.
	 */
	private int mProgress = 0;
	
	/**
	 * Set when no matching timer was found, which controls whether Save puts the timer's values
	 * into the result intent.
	 */
	private boolean isAddNew = false;
	
	private ArrayList<CommTimer> mCommTimers;
	// 0: slave device, 1: main device
	private int mDevType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_curtain_timer_edit);
	}

	/**
	 * Runs initTimerData before initUI on each resume, so the pending fields are reloaded from
	 * mTimer and unsaved edits are replaced by the timer's stored values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initTimerData();
		initUI();
	}
	
	/**
	 * Missing extras leave both handle and timer id at 0.
	 */
	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			mHandle = extras.getInt("handle", 0);
			mTimerId = extras.getInt("TimerId", 0);
		}
	}
	
	@Override
	protected void initSubView() {
		setTitle(R.string.curtain_page_timer_edit);
		
		addTitleBtn();
		
		mTvTime = (TextView) findViewById(R.id.tv_curtain_timer_edit_time);
		mTvRepeat = (TextView) findViewById(R.id.tv_curtain_timer_edit_repeat);
		mTvProgress = (TextView) findViewById(R.id.tv_curtain_timer_edit_progress);
		
		mTimeLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_time);
		mRepeatLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_repeat);
		mWeekSelView = (WeekSelectView) findViewById(R.id.curtain_timer_edit_weekSelectView);
		
		setSubViewOnClickListener(mTimeLayout);
		
		mWeekSelView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
			@Override
			public void weekChangeLister(WeekSelectView selView, int weekSet) {
				mTmpWeek = weekSet;
			}
		});
		
		mSbSeek = (HorizontalProgressTextSeekbar) findViewById(R.id.sb_curtain_timer_edit_seek);
		mSbSeek.setThumbStroke(2, 0x12000000);
		mSbSeek.setBackgroudShape(main_color, main_color);
		mSbSeek.setShadowX(-2);
		mSbSeek.setShadowY(6);
		// Only updates the label while dragging; mProgress is untouched until the drag finishes.
		mSbSeek.setProgressChangedListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				progress = ZhCurtainDevUtils.getRoundTenPercent(progress);
				mTvProgress.setText(progress + "%");
			}
		});
		mSbSeek.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				final int realProgress = ZhCurtainDevUtils.getRoundTenPercent(progress);
				// Posting lets the bar jump to the adjusted value after the current touch event is
				// handled, so thumb and label agree.
				mSbSeek.post(new Runnable() {
					@Override
					public void run() {
						mSbSeek.setProgress(realProgress);
					}
				});
				mTvProgress.setText(realProgress + "%");
				mProgress = realProgress;
			}
		});
	}
	
	/**
	 * Any existing title buttons are removed first, so repeated calls leave a single Save button.
	 */
	private void addTitleBtn() {
		cleranTitleButton();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTimerInfo();
				Log.Activity.d("mTimer.hour:"+mTimer.hour);
				Log.Activity.d("mTimer.min:"+mTimer.min);
				Log.Activity.d("mTimer.week:"+Integer.toBinaryString(mTimer.week));
				Log.Activity.d("mTimer.location:"+mTimer.location);
				Log.Activity.d("mTimer mDevType:"+mDevType);
				// Zero is treated as success; any other return keeps the screen open and shows a
				// failure toast.
				if(0 == mTimer.modify(mHandle, mDevType)) {
					Intent intent = new Intent();
					// Edits to an existing timer return an empty intent; only a new timer passes
					// back its id and fields.
					if(isAddNew){
						intent.putExtra("TimerId", mTimer.id);
						intent.putExtra("IsAddNew", true);
						intent.putExtra("Hour", mTimer.hour);
						intent.putExtra("Min", mTimer.min);
						intent.putExtra("Week", mTimer.week);
						intent.putExtra("Location", mTimer.location);
					}
					setResult(RESULT_OK, intent);
					finish();
				}else {
					AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(R.string.common_fail));
				}
			}
		});
	}

	/**
	 * Returns the first timer with this id that is also a CommTimerExtZhMotor; a timer of another
	 * type with the same id is skipped, and a null list gives null.
	 */
	private CommTimerExtZhMotor findTimerById(int id) {
		if(mCommTimers != null) {
			for(CommTimer t : mCommTimers) {
				if (t.id == id && t instanceof CommTimerExtZhMotor) {
					return (CommTimerExtZhMotor) t;
				}
			}
		}
		return null;
	}
	
	/**
	 * Slave devices are checked first; a handle that is not a slave is looked up as a main device,
	 * and if neither has a timer list, mTimer is left as it was.
	 */
	private void initTimerData() {
		Slave dev = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if(dev != null) {
			// A slave whose timer list is null leaves mTimer unset. initUI, which runs right after
			// in onResume, then closes the activity.
			if(dev.comm_timer == null)
				return;
			mDevType = 0;
			mCommTimers = dev.comm_timer.timers;
		}else {
			DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			if(devInfo != null && 
					devInfo.com_udp_info != null && 
						devInfo.com_udp_info.comm_timer != null) {
				mDevType = 1;
				mCommTimers = devInfo.com_udp_info.comm_timer.timers;
			}else {
				return;
			}
		}
		
		// The id is looked up again on every resume, so a timer that has disappeared from the list
		// turns into a new blank timer.
		if(mTimerId != 0)
			mTimer = findTimerById(mTimerId);
		
		// With mTimerId 0 on a later resume, mTimer still holds the timer created earlier, so no
		// second new timer is built.
		if(mTimer == null) {
			isAddNew = true;
			mTimer = new CommTimerExtZhMotor((byte) (0));
		}
		
		if(mTimer != null){
			mHour = mTimer.hour;
			mMin = mTimer.min;
			mTmpWeek = mTimer.week;
			mProgress = mTimer.location;
			
			Log.Activity.d("mTimerId:"+mTimerId);
			Log.Activity.d("handle:"+mHandle);
			Log.Activity.d("mTimer.id:"+mTimer.id);
			Log.Activity.d("mTimer.hour:"+mTimer.hour);
			Log.Activity.d("mTimer.min:"+mTimer.min);
			Log.Activity.d("mTimer.hour:"+mTimer.week);
			Log.Activity.d("mTimer.location:"+mTimer.location);
		}
	}

	/**
	 * Reads the views from mTimer rather than the pending fields; these match right after
	 * initTimerData.
	 */
	private void initUI() {
		if(mTimer == null) {
			finish();
			return;
		}
		// Pads to two digits, e.g. hour 7 and minute 5 show as 07:05.
		mTvTime.setText(String.format("%02d:%02d", mTimer.hour, mTimer.min));
		getRepeatDesc();
		
		mTvProgress.setText(mTimer.location + "%");
		mSbSeek.setProgress(mTimer.location);
	}
	
	private void getRepeatDesc() {
		mWeekSelView.setWeek(mTmpWeek);
	}
	
	/**
	 * Narrowing to byte keeps these values intact: hour up to 23, minute up to 59, week mask up to
	 * 127, position up to 100, all within byte range.
	 */
	private void getTimerInfo() {
		mTimer.hour = (byte) mHour;
		mTimer.min = (byte) mMin;
		mTimer.week = (byte) mTmpWeek;
		mTimer.location = (byte) mProgress;
	}
	
	/**
	 * Entries start at 00, so a wheel index equals the hour, which lets the dialog pass indices
	 * straight through as values.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> hourList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hourList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hourList, 0);
	}
	
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> minList = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			minList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(minList, 0);
	}
	
	/**
	 * Two wheels, hours and minutes; confirming stores the wheel indices as mHour and mMin, and
	 * cancelling leaves them unchanged.
	 */
	private void showTimeSelecDialog() {
		final CustomSlidDialog.WheelViewDialogAttach timeAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		timeAttach.initWheelVisibleItems(5);
		timeAttach.wheel1.setVisibility(View.VISIBLE);
		timeAttach.wheel1.setCyclic(false);
		timeAttach.wheel1.setAdapter(getHourAdapter());
		timeAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
		timeAttach.wheel2.setVisibility(View.VISIBLE);
		timeAttach.wheel2.setCyclic(false);
		timeAttach.wheel2.setAdapter(getMinAdapter());
		timeAttach.wheel2.setLabel(getString(R.string.timeformat_min));
		timeAttach.setFillFull(this);
		String title = getString(R.string.curtain_timer_sel_title);

		// The wheels open at the saved timer's time, not at a time chosen earlier and not yet
		// saved.
		timeAttach.wheel1.setCurrentItem(mTimer.hour);
		timeAttach.wheel2.setCurrentItem(mTimer.min);
		
		final CustomSlidDialog timeDialog = CustomSlidDialog.wheelDialog(this, timeAttach);
		timeDialog.setTitle(title);
		// 设置确定按钮
		timeDialog.setPositiveButtonBg(R.drawable.selector_rect_press_gray);
		timeDialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						timeDialog.dismiss();
						mHour = timeAttach.wheel1.getCurrentItems();
						mMin = timeAttach.wheel2.getCurrentItems();
						mTvTime.setText(String.format("%02d:%02d", mHour, mMin));
					}
				});
		timeDialog.setNegativeButtonBg(R.drawable.selector_rect_press_gray);
		timeDialog.setNegativeButton(getString(R.string.common_cancle), 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeDialog.dismiss();
					}
				});
		timeDialog.show();
	}
	
	/**
	 * Day buttons start out selected from the bits of mTmpWeek, and each click changes mTmpWeek at
	 * once; Cancel puts back the saved timer's mask and OK keeps the pending one.
	 */
	@SuppressLint("InflateParams")
	private void showWeekDialog() {
		final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog(this);
		
		weekDialog.setTitleTextColor(getResources().getColor(R.color.main_color));
		weekDialog.setTitleLineColor(getResources().getColor(R.color.main_color));
		weekDialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
		
		final View weekView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		setWeekSelectorWhiteStyle(weekView);
		
		weekDialog.setContentViewOnly(weekView);
		
		// Same order as WeekBtTags: seven days, then all-day, OK and Cancel.
		int[] ids = new int[]{
				R.id.bt_sun,
				R.id.bt_mon,
				R.id.bt_tues,
				R.id.bt_wed,
				R.id.bt_thur,
				R.id.bt_fri,
				R.id.bt_sat,
				R.id.bt_all_day,
				R.id.ok_container,
				R.id.cancel_container
		};
		
		final ArrayList<View> weekDialogViews = new ArrayList<View>();
		for (int i = 0; i < ids.length; i++) {
			final View weekBt = weekView.findViewById(ids[i]);
			weekDialogViews.add(weekBt);
			
			weekBt.setTag(WeekBtTags.values()[i]);
			
			// Only the seven day buttons reflect mask bits; indexes 7 and up are action buttons.
			if(i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()){
				if((mTmpWeek & 1 << i) > 0){
					weekBt.setSelected(true);
				}else{
					weekBt.setSelected(false);
				}
			}
			
			weekBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeekBtTags week = (WeekBtTags)v.getTag();
					switch (week) {
					case WEEK_BT_CANCEL:
						mTmpWeek = mTimer.week;
						weekDialog.dismiss();
						getRepeatDesc();
						break;
					case WEEK_BT_OK:
						weekDialog.dismiss();
						getRepeatDesc();
						break;
					// Toggles between all seven days and none: any mask other than 127 becomes 127
					// with every day button selected, and 127 becomes 0 with all cleared.
					case WEEK_BT_ALL_DAY:
						for (int j = 0; j < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); j++) {
							weekDialogViews
									.get(j).setSelected(mTmpWeek != 0b1111111);
						}
						mTmpWeek = mTmpWeek != 0b1111111 ? 0b1111111 : 0;
						break;
					default:
						// Selecting sets the day's bit; deselecting ANDs with 127 minus the bit,
						// e.g. Wednesday (ordinal 3) uses 127 - 8 = 0b1110111, clearing bit 3 and
						// any bits above bit 6.
						v.setSelected(!v.isSelected() ? true : false);
						if (v.isSelected())
							mTmpWeek = mTmpWeek | 1 << week.ordinal();
						else
							mTmpWeek = mTmpWeek
									& (0b1111111 - (1 << week.ordinal()));
						break;
					}

				}
			});
		}
		weekDialog.show();
	}
	
	/**
	 * Restyles the inflated selector with a white background, gray pressed-state buttons and
	 * main-color OK and Cancel labels.
	 */
	private void setWeekSelectorWhiteStyle(View weekView){
		weekView.setBackgroundColor(getResources().getColor(R.color.white));
		((RelativeLayout)weekView.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView)weekView.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
		((RelativeLayout)weekView.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView)weekView.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));
		
		int[] ids = new int[]{
				R.id.bt_sun,
				R.id.bt_mon,
				R.id.bt_tues,
				R.id.bt_wed,
				R.id.bt_thur,
				R.id.bt_fri,
				R.id.bt_sat,
				R.id.bt_all_day
		};
		
		for (int i : ids) {
			((Button)weekView.findViewById(i)).setBackgroundResource(R.drawable.week_bt_bg_gray);
			((Button)weekView.findViewById(i)).setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * For login-state events a slave is wrapped in a virtual DevInfo built from its own dev_info
	 * and a main device is looked up directly, so checkStatus gets a DevInfo either way.
	 */
	@Override
	protected void CallbackHandler(int event, int handle, int param) {
		super.CallbackHandler(event, handle, param);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:{
			Slave dev = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
			DevInfo slv = null;
			if(dev != null) {
				slv = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, dev.dev_info);
			}else {
				slv = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			}
			checkStatus(event, handle, slv);
		}break;
		// The device reports that a timer overlaps another one; the screen stays open so the user
		// can change the time.
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(R.string.common_timer_conflict));
			break;
		}
	}

	/**
	 * Routes clicks from views registered through setSubViewOnClickListener to the matching
	 * dialog.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		switch (view.getId()) {
		case R.id.rl_curtain_timer_edit_time:
			showTimeSelecDialog();
			break;
		case R.id.rl_curtain_timer_edit_repeat:
			showWeekDialog();
			break;
		}
	}

}
