/*
 * Screen for an RF detector's SOS alarm settings: whether an alarm is pushed once or repeatedly,
 * the repeat period, and the ring and its volume. It finds the device object by the handle from
 * the intent extras, copies its detector state into commStat and alarm_time, and refreshUI draws
 * that state. User changes update the views at once and go to cmdHandler, whose doFirst and doLast
 * callbacks both call sendCmd, which issues CLib.ClRFDevComCtrl. onResume redraws and rebinds the
 * volume bar, and onPause releases preview playback.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;
import com.ixnezo.clib.RFDevStatu;

public class SosSettingActivity extends BaseActivity {
	private RelativeLayout mRlAlarmPush;
	private RelativeLayout mRlAlarmPushAlways;
	private RelativeLayout mRlAlarmPushOnce;
	private RelativeLayout mRlAlarmPushPeriod;
	private RelativeLayout mRlMagnetRingSet;
	private View mRlAlarmPushAlwaysLine;
	private View mRlAlarmPushOnceLine;
	private ImageView mIvAlarmPushRight;
	private ImageView mIvAlarmPushAlwaysRight;
	private ImageView mIvAlarmPushOnceRight;
	private ImageView mIvAlarmPushPeriodRight;
	private ImageView mIvAlarmVolRight;
	private TextView mTvAlarmPeriod;
	private TextView mTvAlarmPushDesp;
	private LinearLayout mLlSosSet;
	private int devType = 0;
	
	/**
	 * Passed to gotoRingChooseAct and matched again in onActivityResult to pick up the chosen
	 * ring.
	 */
	private final int REQEUST_CODE_CHOOSE_RING = 0x2537;
	private CommRingHelper mRingHelper = null;
	private RingItem mRingItem = null;
	private TextView ringName;
	private SeekBar ringVolSet;
	/**
	 * These two action codes serve both as cmdHandler command ids and as the action byte that
	 * sendCmd sends to ClRFDevComCtrl.
	 */
	private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
	private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3;
	private final byte ALARM_TYPE_ALWAYS = 0;
	private final byte ALARM_TYPE_ONCE = 1;

	private Bundle Extras;
	private int handle;
	private Obj obj;
	private DevInfo dev;
	private CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;
	private long devSn;
	/**
	 * Music stream volume saved in initRingName; each preview's completion listener restores it
	 * after the seek bar has changed the music volume.
	 */
	private int volM;

	/**
	 * Routes commands and refreshes: refresh requests end in refreshUI, and queued commands end in
	 * sendCmd.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doFirst(int cmdId, Object argv) {
			sendCmd(cmdId, argv);
		}

		@Override
		public void doLast(int cmdId, Object argv) {
			sendCmd(cmdId, argv);
		}
	};
	
	/**
	 * If there are no extras, handle, devSn and devType keep their defaults of 0.
	 */
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			devSn = Extras.getLong("sn");
			devType=Extras.getInt("devType");
		}
	}

	/**
	 * commStat and alarm_time are refreshed only for an IJ_RFGW slave with one of the five listed
	 * ext types and non-null private data; the result is true when commStat is non-null.
	 */
	private boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info) {
			dev = obj.dev_info;
			Slave tsd = (Slave) obj;
			if (tsd.dev_type == Slave.IJ_RFGW
					&& (tsd.ext_type == Slave.RF_EXT_TYPE_HMCO || tsd.ext_type == Slave.RF_EXT_TYPE_HMYW 
							|| tsd.ext_type == Slave.RF_EXT_TYPE_GAS || tsd.ext_type == Slave.RF_EXT_TYPE_QSJC || tsd.ext_type == Slave.RF_EXT_TYPE_HMQJ)) {
				if (null != tsd.rfdev.dev_priv_data) {
					commStat = ((CommDetector) tsd.rfdev.dev_priv_data).stat;
					alarm_time = ((CommDetector) tsd.rfdev.dev_priv_data).alarm_time;
				}
			}
		} else {
			// Only a failed lookup clears commStat; a found object of another type leaves commStat
			// and alarm_time as they were, and alarm_time is never cleared.
			commStat = null;
		}
		return commStat != null;
	}
	
	/**
	 * Needs mRingItem to be set already. An empty uri shows the system-default label instead of
	 * the item name.
	 */
	private void initRingName() {
		if (TextUtils.isEmpty(mRingItem.uri)) {
			ringName.setText(getResources().getString(R.string.magnet_system_default));
		} else {
			ringName.setText(mRingItem.name);
		}
		// Saves the music volume before any preview can change it.
		volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void initRingVolSet() {
		// The bar's range and position follow the notification stream, not the music stream.
		ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
		ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
		ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
				// Scales the bar position onto the music stream's range, multiplying before
				// dividing so integer division loses less; for example, a music max of 15, bar max
				// of 7 and progress of 4 give 60/7 = 8.
				int vol = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * seekBar.getProgress() / seekBar.getMax();
				mRingHelper.setVolume(AudioManager.STREAM_MUSIC, vol);
				// With no custom uri the preview plays the default ring. Either way, the music
				// volume goes back to volM when playback completes.
				if (TextUtils.isEmpty(mRingItem.uri)) {
					mRingHelper.playDefaultRings(mRingHelper.getDefaultUri(), new MediaPlayer.OnCompletionListener() {						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
				} else {
					mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	/**
	 * Does nothing when no detector state can be loaded. Once mode hides the period row, since the
	 * period only applies to repeated alarms.
	 */
	private void refreshUI() {
		boolean ret = initDevInfo();
		if (ret) {
			Log.Activity.d("DEBUG commStat.is_alarm_once ==" + commStat.is_alarm_once);
			if (commStat.is_alarm_once) {
				mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
				mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
				mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
				mRlAlarmPushPeriod.setVisibility(View.GONE);
			} else {
				mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
				mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
				mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
				mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
			}
			// The period is the third element of alarm_time.time. Values outside 10..60 are shown
			// as 10, so 5 shows 10s and 30 shows 30s.
			if (null != alarm_time && null != alarm_time.time && alarm_time.time.length >= 3) {
				int sec = alarm_time.time[2];
				if (sec < 10 || sec > 60) {
					sec = 10;
				}
				mTvAlarmPeriod.setText(sec + getString(R.string.ele_units_second));
			}
		}
	}
	
	/**
	 * The argument type must match cmdId: an Integer of seconds for the report frequency and a
	 * Boolean for the alarm type. Any other id sends nothing.
	 */
	private void sendCmd(int cmdId, Object obj) {
		int res = -1;
		Log.Activity.d("obj = " + obj);
		switch (cmdId) {
		case ACT_COM_DETECTOR_CTRL_REPORT_FREQ: {
			// The device takes the period in units of 5 seconds, so 30 becomes 6 and 60 becomes
			// 12.
			byte sec = (byte) (((Integer) obj).intValue() / 5);
			res = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ,
					sec);
			Log.Activity.d("DEBUG sec = " + ((Integer) obj).intValue() + ", ret = " + res);
		}
			break;
		case ACT_COM_DETECTOR_CTRL_ALARM_TYPE: {
			boolean is_once = false;
			is_once = ((Boolean) obj).booleanValue();
			// Once is sent as 1 and always as 0.
			byte send_val = (byte) (is_once == true ? 1 : 0);
			res = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE,
					send_val);
			Log.Activity.d("DEBUG isOnce = " + is_once + ", res = " + res);
		}
			break;
		}
	}
	/**
	 * Shows or hides both option rows with their divider lines together. The click handler reads
	 * the always-line's visibility as the expanded state.
	 */
	private void setAlarmPushUiVisi(int visi) {
		mRlAlarmPushAlwaysLine.setVisibility(visi);
		mRlAlarmPushOnceLine.setVisibility(visi);
		mRlAlarmPushAlways.setVisibility(visi);
		mRlAlarmPushOnce.setVisibility(visi);
	}
	
	/**
	 * The local-ring entry is offered only when the system ring list is non-empty. Choosing it
	 * passes type 2 to the chooser, and the other entry passes type 1, along with the current ring
	 * name or "" if none.
	 */
	private void showSetRingDialog() {
		StripDialog dialog = new StripDialog(this);
		List<RingItem> systemRings = mRingHelper.getSystemRings();
		String[] item;
		if (systemRings == null || systemRings.size() == 0) {
			item = new String[] {
					getString(R.string.magnet_default_ring) };
		} else {
			item = new String[] {
					getString(R.string.magnet_local_ring),
					getString(R.string.magnet_default_ring) };
		}
		dialog.setItems(item);

		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String strItem, int index) {
				dialog.dismiss();
				int type = 1;
				if (getString(R.string.magnet_local_ring).equals(strItem)) {
					type = 2;
				}
				String ringString = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
				mRingHelper.gotoRingChooseAct(SosSettingActivity.this, type, ringString, devSn, REQEUST_CODE_CHOOSE_RING);
			}
		});

		dialog.show();
	}

	/**
	 * On login, logout and info-change events, asks cmdHandler for a refresh and passes dev to
	 * checkStatus.
	 */
	@Override
	protected void CallbackHandler(int id, int cmd, int result) {
		super.CallbackHandler(id, cmd, result);
		switch (id) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR: {
			cmdHandler.doCmdRefresh();
			checkStatus(id, cmd, dev);
			break;
		}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Clicks are ignored until detector state has loaded, since every branch below relies on
		// commStat.
		if (commStat == null) {
			return;
		}
		int id = v.getId();
		// The header row toggles the option rows and swaps the arrow between right and down. The
		// gray filter is applied again after each image change.
		if (id == R.id.rl_sos_alarm_push) {
			if (mRlAlarmPushAlwaysLine.getVisibility() == View.VISIBLE) {
				setAlarmPushUiVisi(View.GONE);
				mIvAlarmPushRight.setImageResource(R.drawable.com_right_arrow);
			} else {
				setAlarmPushUiVisi(View.VISIBLE);
				mIvAlarmPushRight.setImageResource(R.drawable.com_down_arrow);
			}
			mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
		} else if (id == R.id.rl_sos_alarm_push_always) {
			// Acts only on a real mode change: it updates the local state and views first,
			// collapses the options, then queues the command.
			if (commStat.is_alarm_once) {
				commStat.is_alarm_once = false;
				mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
				mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
				mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
				mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
				setAlarmPushUiVisi(View.GONE);
				cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, Boolean.valueOf(commStat.is_alarm_once));
			}
		} else if (id == R.id.rl_sos_alarm_push_once) {
			if (!commStat.is_alarm_once) {
				commStat.is_alarm_once = true;
				mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
				mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
				mRlAlarmPushPeriod.setVisibility(View.GONE);
				mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
				setAlarmPushUiVisi(View.GONE);
				cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, Boolean.valueOf(commStat.is_alarm_once));
			}
		} else if (id == R.id.rl_sos_alarm_push_period) {
			// The starting value 1 is out of range, so with no time data the dialog opens at 10.
			int period = 1;
			if (null != alarm_time && null != alarm_time.time && alarm_time.time.length >= 3) {
				period = alarm_time.time[2];
			}
			if (period < 10 || period > 60) {
				period = 10;
			}
			UIHelper.showSosAlertTimerSelectDialog(this, period, new UIHelper.OnTimeSelectedListener() {
				@Override
				public void onTimeSelected(int second) {
					// The new period is queued for the device and shown at once, without waiting
					// for a reply.
					cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, Integer.valueOf(second));
					mTvAlarmPeriod.setText(second + getString(R.string.ele_units_second));
				}
			});
		} else if (id == R.id.magnet_ring_set) {
			showSetRingDialog();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mRlAlarmPush = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push);
		mRlAlarmPushAlways = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_always);
		mRlAlarmPushOnce = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_once);
		mRlAlarmPushPeriod = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_period);
		mRlMagnetRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
		mRlAlarmPushAlwaysLine = subFindViewById(R.id.rl_sos_alarm_push_always_line);
		mRlAlarmPushOnceLine = subFindViewById(R.id.rl_sos_alarm_push_once_line);
		mIvAlarmPushRight = (ImageView) subFindViewById(R.id.sos_alarm_push_right);
		mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
		mIvAlarmPushAlwaysRight = (ImageView) subFindViewById(R.id.sos_alarm_push_always_right);
		mIvAlarmPushOnceRight = (ImageView) subFindViewById(R.id.sos_alarm_push_once_right);
		mIvAlarmPushPeriodRight = (ImageView) subFindViewById(R.id.sos_alarm_push_period_right);
		mIvAlarmPushPeriodRight.setColorFilter(getResources().getColor(R.color.gray));
		mIvAlarmVolRight = (ImageView) subFindViewById(R.id.magnet_set_ring_right);
		mIvAlarmVolRight.setColorFilter(getResources().getColor(R.color.gray));
		mTvAlarmPeriod = (TextView) subFindViewById(R.id.sos_alarm_push_period_time);
		mTvAlarmPushDesp = (TextView) subFindViewById(R.id.sos_alarm_push_desp);
		ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
		ringName = (TextView) subFindViewById(R.id.magnet_ring_name);
		mLlSosSet = (LinearLayout) subFindViewById(R.id.ll_sos_set);
		// The SOS section is shown only when devType, read from the extras in onCreate, is
		// D_T_HMQJ.
		if (devType==RFDevStatu.D_T_HMQJ) {
			mLlSosSet.setVisibility(View.VISIBLE);
		}else {
			mLlSosSet.setVisibility(View.GONE);
		}
		setSubViewOnClickListener(mRlAlarmPush);
		setSubViewOnClickListener(mRlAlarmPushAlways);
		setSubViewOnClickListener(mRlAlarmPushOnce);
		setSubViewOnClickListener(mRlAlarmPushPeriod);
		setSubViewOnClickListener(mRlMagnetRingSet);
		// The option rows start collapsed.
		setAlarmPushUiVisi(View.GONE);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String temp;
		Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
		// A non-empty ring name is shown, and the ring item is reloaded by serial number so later
		// previews use the new uri.
		if (REQEUST_CODE_CHOOSE_RING == requestCode && RESULT_OK == resultCode) {
			temp = data.getStringExtra("ringName");
			if (!TextUtils.isEmpty(temp)) {
				ringName.setText(temp);
				mRingItem = mRingHelper.getRingItemBySn(devSn);
			}
		}
	}

	/**
	 * Order matters here: the extras must give the handle before initDevInfo, and the helper and
	 * ring item must exist before initRingName reads mRingItem.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		initDevInfo();
		setContentView(R.layout.page_sos_set_activity);
		setTitleVisibility(false);
		mRingHelper = CommRingHelper.getHelper(this);
		mRingItem = mRingHelper.getRingItemBySn(devSn);
		initRingName();
		// Sets a 10000 ms refresh delay and a 1000 ms command delay on the handler.
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(1000);
	}
	
	/**
	 * The volume keys step the notification and music streams together and move the bar to match.
	 * They are consumed here and never reach the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
			mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
			ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
		}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
			mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
			ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
		}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases any ring preview playback when the screen leaves the foreground.
		mRingHelper.releaseMediaPlay();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets a flag on SensorTab's shared history helper when that helper exists.
		if (null != SensorTab.sharedHistoryQueryHelper) {
			SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
		// Redraws from device state on every resume and rebinds the bar to the current system
		// volume, which may have changed while the screen was away.
		refreshUI();
		initRingVolSet();
	}

}
