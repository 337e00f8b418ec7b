/*
 * Settings screen for the device whose serial, type and handle arrive in the intent. It lets the
 * user choose an alert ring, preview it at a chosen volume and, when devType is 7, set a detection
 * delay. onCreate reads the extras, loads the ring stored for the serial through CommRingHelper
 * and shows its name. onResume wires the volume seek bar and reloads device data. A ring is chosen
 * in the helper's chooser activity, and its result returns by request code. The delay is picked on
 * a wheel and sent with CLib.ClRFDevComCtrl, and library events repaint it when device info
 * changes.
 */
package com.galmevo.common;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
* 铃声及人体探测时间设置界面
*/
@Deprecated
public class CommSmartSettingActivity extends BaseActivity {
	/**
	 * Request code passed to gotoRingChooseAct; onActivityResult accepts a chooser result only
	 * when this same code comes back.
	 */
	public static final int REQEUST_CODE_CHOOSE_RING = 9999;
	/**
	 * 铃声设置模块
	 */
	private RelativeLayout mRlRingSet = null;
	private SeekBar mSkRingVolSet = null;
	private TextView mTxtRingName = null;
	private CommRingHelper mRingHelper = null;
	/**
	 * Ring currently stored for devSn. An empty uri means no ring was chosen, so the name shows as
	 * the system default and previews use the first default ring.
	 */
	private RingItem mRingItem = null;
	/**
	 * 已进入界面音量
	 */
	private int savedVolume;

	private LinearLayout mLlSetItem = null;
	/**
	 * 人体探测延时时间
	 */
	private RelativeLayout mRlInductionSet = null;
	private TextView mTxtInductionTime = null;
	// 设置人体探测时间
	private CommDetectorAlarmTime alarm_time = null;
	private DecimalFormat decimalFormat = new DecimalFormat("00");
	private DevInfo devInfo = null;
	private Obj obj = null;

	/**
	 * The next three fields are read from the intent extras "sn", "devType" and "handle", and stay
	 * 0 when the intent carries no extras.
	 */
	private long devSn = 0;
	private int devType = 0;
	private int handle = 0;

	private void getExtraData()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			this.devSn = extras.getLong("sn");
			this.devType = extras.getInt("devType");
			this.handle = extras.getInt("handle");
		}
	}

	/**
	 * 获取人体探测时间描述
	 *
	 * @return
	 */
	private String getHMBodyDetectTimeDesp() {
		// Falls back to ten seconds when there is no alarm_time, when its time array has fewer
		// than three entries, or when entry 2 is zero.
		String desp = "10" + getString(R.string.timeformat_seconds_full);
		if (alarm_time != null && alarm_time.time != null
				&& alarm_time.time.length >= 3) {
			int time_value = alarm_time.time[2];
			if (time_value != 0) {
				desp = getHmBodyShowTime(time_value);
			}
		}
		return desp;
	}

	/**
	 * 获取人体监测输入的时间
	 *
	 * @param time
	 * @return
	 */
	private String getHmBodyShowTime(int time) {
		// Splits seconds into whole minutes and leftover seconds, each padded to two digits. For
		// example, 75 gives "01"+minutes+"15"+seconds and 45 gives "45"+seconds. The padding makes
		// whole values match the wheel's list entries, such as "05" seconds.
		int minute = time / 60;
		int second = time % 60;
		String strMinute = getString(R.string.timeformat_mins_full);
		String strSecond = getString(R.string.timeformat_seconds_full);
		if (minute == 0 && second == 0) {
			return "";
		} else if (minute == 0 && second != 0) {
			return decimalFormat.format(second) + strSecond;
		} else if (minute != 0 && second == 0) {
			return decimalFormat.format(minute) + strMinute;
		} else {
			return decimalFormat.format(minute) + strMinute
					+ decimalFormat.format(second) + strSecond;
		}
	}

	/**
	 * 判断信息是否正确
	 *
	 * @return
	 */
	private boolean initDevInfo() {
		// Always refreshes obj and devInfo from the handle, even when it later returns false. It
		// returns true only for a Slave with private data where devType 7 yields a non-null
		// alarm_time, or devType 12 yields a non-null CommDetector.
		this.obj = UserManager.getObjByHandle(
				this.handle, this.isPhoneUser);
		if (null != this.obj && null != this.obj.dev_info) {
			this.devInfo = this.obj.dev_info;
			if (this.obj instanceof Slave) {
				Slave slave = (Slave) this.obj;
				if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
					if (this.devType == 7) {
						HmBodyInfo info = (HmBodyInfo) slave.rfdev.dev_priv_data;
						if (null != info) {
							this.alarm_time = info.alarm_time;
							return null != this.alarm_time;
						}
					} else if (this.devType == 12) {
						CommDetector info = (CommDetector) slave.rfdev.dev_priv_data;
						return null != info;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 初始化数据
	 */
	private void initRingName()
	{
		if (TextUtils.isEmpty(this.mRingItem.uri))
		{
			this.mTxtRingName.setText(getResources().getString(R.string.magnet_system_default));
		}else
			this.mTxtRingName.setText(this.mRingItem.name);

		// Records the stream 3 level before any preview changes it, so previews can put it back.
		this.savedVolume = this.mRingHelper.getVolume(3);
	}

	private void initRingVolSeekBar()
	{
		// The bar is scaled to stream 5, and only stream 5 is set from its raw progress.
		this.mSkRingVolSet.setMax(this.mRingHelper.getMaxVolume(5));
		this.mSkRingVolSet.setProgress(this.mRingHelper.getVolume(5));

		this.mSkRingVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{}

			public void onStartTrackingTouch(SeekBar seekBar)
			{}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				CommSmartSettingActivity.this.mRingHelper.setVolume(5, seekBar.getProgress());

				// Stream 3 is set to the same fraction of its own maximum. If that maximum is 15,
				// progress 4 of 7 gives 15*4/7 = 60/7 = 8. Multiplying before dividing keeps
				// integer division from rounding small fractions to zero.
				int curTELE = CommSmartSettingActivity.this.mRingHelper.getMaxVolume(3) * seekBar.getProgress() / seekBar.getMax();
				CommSmartSettingActivity.this.mRingHelper.setVolume(3, curTELE);
				// Plays a preview when the user lets go of the bar. Both branches restore stream 3
				// to savedVolume once playback completes.
				if (TextUtils.isEmpty(CommSmartSettingActivity.this.mRingItem.uri)) {
					CommSmartSettingActivity.this.mRingHelper.playDefaultRings(((RingItem)
									CommSmartSettingActivity.this.mRingHelper.getDefaultRings().get(0)).uri,
									new MediaPlayer.OnCompletionListener() {
										public void onCompletion(MediaPlayer mp)
										{
											CommSmartSettingActivity.this.mRingHelper.setVolume(3, CommSmartSettingActivity.this.savedVolume);
										}
									});
				} else {
					CommSmartSettingActivity.this.mRingHelper.playNormalRings(CommSmartSettingActivity.this.mRingItem.uri,
							new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp)
								{
									CommSmartSettingActivity.this.mRingHelper.setVolume(3, CommSmartSettingActivity.this.savedVolume);
								}
							});
				}
			}
		});
	}

	/**
	 * 刷新界面
	 */
	private void refreshUI() {
		// For devType 12 the only refresh is setting the shared history helper's leave-page flag,
		// and only when that helper exists. For devType 7 the delay text is read again from the
		// device.
		if (this.devType == 12 &&
				null != WaterSensorTab.sharedHistoryQueryHelper) {
			WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		} else if (this.devType == 7) {
			if (this.initDevInfo()) {
				// 获取人体探测时间描述
				this.mTxtInductionTime.setText(this.getHMBodyDetectTimeDesp());
			}
		}
	}

	/**
	 * 设置人体探测时间
	 */
	private void showHMBodyDetectTimeDialog() {
		// 时间数据
		final List<String> listData = new ArrayList<String>();
		// Entries are built like getHmBodyShowTime's output, so the current label can be found in
		// this list by text. Their order must match the switch cases in the click handler below.
		listData.add("05" + getString(R.string.timeformat_seconds_full));
		listData.add("10" + getString(R.string.timeformat_seconds_full));
		listData.add("30" + getString(R.string.timeformat_seconds_full));
		listData.add("45" + getString(R.string.timeformat_seconds_full));
		listData.add("01" + getString(R.string.timeformat_mins_full));
		listData.add("02" + getString(R.string.timeformat_mins_full));
		listData.add("03" + getString(R.string.timeformat_mins_full));
		listData.add("05" + getString(R.string.timeformat_mins_full));
		listData.add("10" + getString(R.string.timeformat_mins_full));
		listData.add("15" + getString(R.string.timeformat_mins_full));

		// 滚动视图对话框
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
				CommSmartSettingActivity.this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);//隐藏中间提示的view
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setLabel("");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(
				listData, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);

		// 根据当前显示的时间设置初始显示索引
		int index = listData.indexOf(this.mTxtInductionTime.getText().toString().trim());
		wheelDialogAttach.wheel1.setCurrentItem(index);

		// 弹出对话框
		UIHelper.showDefualtDialog(CommSmartSettingActivity.this, wheelDialogAttach,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The wheel index selects the delay in seconds, and any index outside 0 to
						// 9 falls back to five seconds.
						int item = wheelDialogAttach.wheel1.getCurrentItems();
						// 设置时间(单位为秒)
						int setTime = 5;
						switch (item) {
							case 0: // 5s
								setTime = 5;
								break;
							case 1: // 10s
								setTime = 10;
								break;
							case 2: // 30s
								setTime = 30;
								break;
							case 3: // 45s
								setTime = 45;
								break;
							case 4: // 1min
								setTime = 1 * 60;
								break;
							case 5: // 2min
								setTime = 2 * 60;
								break;
							case 6: // 3min
								setTime = 3 * 60;
								break;
							case 7: // 5min
								setTime = 5 * 60;
								break;
							case 8: // 10min
								setTime = 10 * 60;
								break;
							case 9: // 15min
								setTime = 15 * 60;
								break;
							default:
								setTime = 5;
								break;
						}
						// 刷新界面
						mTxtInductionTime.setText(getHmBodyShowTime(setTime));
						// 设置人体探测时间(以5秒为单位下发)
						byte seconds = (byte) (setTime / 5);
						// The label is updated before the command is sent and is not rolled back
						// from ret. A later UE_INFO_MODIFY event repaints it from device data.
						int ret = CLib.ClRFDevComCtrl(handle,
								(byte) 0,
								(byte) 0,
								(byte) 2, seconds);
						System.out.println("----set (byte) (time / 5): " + seconds + ", ret: " + ret);
					}
				}, getString(R.string.rf_induction_settime_set));
	}

	private void showSetRingDialog()
	{
		StripDialog dialog = new StripDialog(this);
		List<RingItem> mSystemRings = this.mRingHelper.getSystemRings();

		// The local-ring entry is offered only when the helper finds at least one system ring;
		// otherwise the dialog shows just the default-ring entry.
		if ((mSystemRings != null) && (mSystemRings.size() != 0))
			dialog.setItems(new String[] { getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring) });
		else {
			dialog.setItems(new String[] { getString(R.string.magnet_default_ring) });
		}

		dialog.setOnClickListener(new StripDialog.ItemOnClickListener()
		{
			public void onItemClick(StripDialog strip, String item, int position)
			{
				strip.dismiss();

				// Type 2 opens the chooser on local rings and type 1 on default rings. The chooser
				// gets the current ring name and devSn, and replies to onActivityResult with
				// REQEUST_CODE_CHOOSE_RING.
				int type = getString(R.string.magnet_local_ring).equals(item) ? 2 : 1;

				String name = "";
				if (!TextUtils.isEmpty(mRingItem.name)) {
					name = mRingItem.name;
				}
				mRingHelper.gotoRingChooseAct(CommSmartSettingActivity.this, type, name, devSn, REQEUST_CODE_CHOOSE_RING);
			}
		});
		dialog.show();
	}

	protected void CallbackHandler(int event, int obj_handle, int err)
	{
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", new Object[] { Integer.valueOf(event), Integer.valueOf(obj_handle), Integer.valueOf(err) }));

		// The base class handles the event first. On login and logout events, device info is
		// reloaded so checkStatus sees the current devInfo.
		super.CallbackHandler(event, obj_handle, err);
		switch (event)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			this.initDevInfo();
			checkStatus(event, obj_handle, this.devInfo);
			break;
		// Runs the same refresh as refreshUI, so the delay label follows changes reported by the
		// library.
		case CLib.UE_INFO_MODIFY:
			if (this.devType == 12) {
				if (null != WaterSensorTab.sharedHistoryQueryHelper) {
					WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
				}
			} else if (this.devType == 7) {
				if (this.initDevInfo()) {
					//获取人体探测时间描述
					this.mTxtInductionTime.setText(this.getHMBodyDetectTimeDesp());
				}
			}
			break;
		}
	}

	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Only the ring row and the detection row are registered here. The detection row exists
		// only when devType is 7.
		if (id == R.id.magnet_ring_set) {
			this.showSetRingDialog();
		} else if (id == R.id.rl_induction_set) {
			/**
			 * 人体探测延时时间设置
			 */
			this.showHMBodyDetectTimeDialog();
		}
	}

	// 初始化控件
	protected void initSubView() {
		super.initSubView();
		this.mRlRingSet = (RelativeLayout) this.subFindViewById(R.id.magnet_ring_set);
		this.mSkRingVolSet = (SeekBar) this.subFindViewById(R.id.magnet_ring_set_vol);
		this.mTxtRingName = (TextView) this.subFindViewById(R.id.magnet_ring_name);
		this.mLlSetItem = (LinearLayout) this.subFindViewById(R.id.comm_set_item_ll);

		this.setSubViewOnClickListener(this.mRlRingSet);

		// Relies on devType being set by getExtraData before views are bound. The detection rows
		// are looked up only for type 7, so mTxtInductionTime stays null for other types.
		if (this.devType == 7) {
			this.mLlSetItem.setVisibility(View.VISIBLE);
			// 设置人体探测时间
			this.mRlInductionSet = (RelativeLayout) this.subFindViewById(R.id.rl_induction_set);
			// 获取时间描述
			mTxtInductionTime = (TextView) this.subFindViewById(R.id.txt_induction_time);
			// 设置探测延时时间显示
			this.mRlInductionSet.setVisibility(View.VISIBLE);
			// 设置控件监听回调
			this.setSubViewOnClickListener(this.mRlInductionSet);
		} else {
			this.mLlSetItem.setVisibility(View.GONE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
		// Only a result code of -1, the platform's RESULT_OK, is used, and an empty ringName is
		// ignored. mRingItem is then reloaded by devSn, so later previews play the newly chosen
		// ring.
		if ((requestCode == REQEUST_CODE_CHOOSE_RING) && (resultCode == -1))
		{
			String ringName = data.getStringExtra("ringName");
			if (!TextUtils.isEmpty(ringName))
			{
				this.mTxtRingName.setText(ringName);
				this.mRingItem = this.mRingHelper.getRingItemBySn(this.devSn);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before layout and ring lookup, because getRingItemBySn and the view
		// setup both depend on devSn and devType.
		getExtraData();
		setContentView(R.layout.activity_smart_setting);
		setTitleVisibility(false);

		this.mRingHelper = CommRingHelper.getHelper(this);
		this.mRingItem = this.mRingHelper.getRingItemBySn(this.devSn);

		initRingName();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		// Key 25 lowers and key 24 raises both streams by one step, then moves the bar to the
		// stream 5 level. Returning true consumes the key, so the base handler does not also
		// change volume.
		case 25:
			this.mRingHelper.subVolume(5, 1);
			this.mRingHelper.subVolume(3, 1);
			this.mSkRingVolSet.setProgress(this.mRingHelper.getVolume(5));
			return true;
		case 24:
			this.mRingHelper.addVolume(5, 1);
			this.mRingHelper.addVolume(3, 1);
			this.mSkRingVolSet.setProgress(this.mRingHelper.getVolume(5));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// Releases the helper's player so a preview does not keep playing after the screen leaves
		// the foreground.
		this.mRingHelper.releaseMediaPlay();
	}

	protected void onResume() {
		super.onResume();
		// The bar is set up again on each resume, so volume changed elsewhere is shown. The
		// refresh follows, and reloads device data.
		initRingVolSeekBar();
		refreshUI();
	}
}
