/*
 * Shows and toggles the power of a smart plug, reached either directly or as an RF slave, or of a
 * group of handles at once. A tap on the switch flips the local setState at once, redraws the
 * buttons and the next-timer text, and posts powerCtrl, which sends the on/off command through
 * CLib after POWER_DELAY. Library events reach CallbackHandler, which calls refreshData to re-read
 * the device objects by handle and then initView. checkSetState adopts the device-reported state
 * only once the pending command has finished, so the new button state is not overwritten while a
 * command is in flight. A direct plug tracks this with powerExecuteTime and an RF slave with
 * clickNum. onStart and onResume refresh the data and rebuild the title menu.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EPlugContralActivity extends BaseActivity {
	private Bundle Extras;

	private DevInfo dev;
	private EPlug e_plug;

	private UserInfo user;
	private int handle = 0;
	private boolean setState = false;
	private SoundUtls soundUtls;
	private boolean rfSlave;
	private KateRfEPlug kate_plug;
	private Slave slave;
	private CommTimerInfo rfTimerInfo;

	/**
	 * Each RF command sent adds 2, and each user event decrements it instead of refreshing while
	 * it is above zero.
	 */
	private int clickNum = 0;// 等待中的状态回调数
	private boolean clickSaveBtnOnPart = true;

	private TextView tex_next_time;
	
	private ImageView btnPowerOn;
	private ImageView btnPowerOff;

	/**
	 * Equal to Long.MAX_VALUE and used as the "no command pending" marker for powerExecuteTime.
	 */
	private final static long MAX_LONG = 9223372036854775807L;
	/**
	 * Time in epoch milliseconds after which a direct-plug command may be sent; onClickPower sets
	 * it and events 1801/1802 reset it to MAX_LONG.
	 */
	private long powerExecuteTime = MAX_LONG;

	private static final int POWER_DELAY = 600;
	private Handler powerClickHandler = new Handler();
	private Runnable powerCtrl = new Runnable() {
		@Override
		public void run() {
			long appData = Calendar.getInstance().getTime().getTime();

			// In group mode every handle gets the command, with no deadline check.
			if (!MyUtils.isArrayEmpty(mGroupHandles)) {
				for (int handle : mGroupHandles) {
					// Slave handles go through the RF control call, all others through the direct
					// work control.
					if (MyUtils.isSlaveHandle(handle)) {
						CLib.ClKaiteRfCtrl(handle, (byte) 67,
								setState ? (byte) 1 : (byte) 0);
					} else {
						CLib.ClEbCtrlWork(handle, setState);
					}
				}

			} else {
				if (!rfSlave) {
					// Every tap reposts this runnable and moves the deadline forward, so only the
					// last one sends. With taps at t=0 and t=400 the deadline is 1000: the run at
					// 600 skips because 600 < 1000, and the run at 1000 sends the final state.
					if (appData >= powerExecuteTime) {
						Log.Activity.d("xxxddd power execute");
						WuDev wudev = null;
						if (dev != null) {
							wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						}
						// Only WunengDev types are controlled; other device types get no command.
						if (wudev != null && wudev instanceof WunengDev) {
							if (CLib.ClEbCtrlWork(handle, setState) != CLib.RS_OK)
								Log.Activity.e("control power fail\n");
						}
					}
				} else {
					// No deadline check here, so each posted run sends a command and counts two
					// pending callbacks for CallbackHandler to skip.
					clickNum = clickNum + 2;
					if (CLib.ClKaiteRfCtrl(handle, (byte) 67,
							setState == false ? (byte) 0 : (byte) 1) != CLib.RS_OK) {
						Log.Activity.e("control power fail\n");
					}
				}
			}
		}
	};

	@Override
	public void CallbackHandler(int event, int arg1, int arg2) {
		Log.CLib .i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, arg1, arg2));

		super.CallbackHandler(event, arg1, arg2);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			// While RF callbacks are pending, each event only decrements the counter and leaves
			// the display untouched. Once it is no longer positive, it is clamped back to 0.
			if (rfSlave) {
				if (clickNum > 0) {
					clickNum--;
					break;
				}
				clickNum = 0;
			}
			refreshData();
			// The status is re-checked only when the event concerns this activity's handle.
			if (arg1 == handle)
				checkEplugState(event);

			refreshTitle();
			break;
		// Both events clear the pending deadline so that checkSetState takes the device state
		// again; 1802 also shows a failure toast.
		case 1801:
			powerExecuteTime = MAX_LONG;
			break;
		case 1802:
			powerExecuteTime = MAX_LONG;
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * checkStatus comes from the base class; the title menu is rebuilt only outside group mode.
	 */
	private void checkEplugState(int type) {
		checkStatus(type, handle, dev);
		if (MyUtils.isArrayEmpty(mGroupHandles))
			initTitle();
	}

	/**
	 * Returns true and copies the reported on/off into setState only when no command is pending.
	 * For example, right after a tap on a direct plug, powerExecuteTime is not MAX_LONG, so this
	 * returns false and the tapped state stays on screen.
	 */
	private boolean checkSetState() {
		boolean checkSetState = false;
		boolean isExecuteFinish = rfSlave ? clickNum <= 0
				: powerExecuteTime == MAX_LONG;
		if (isExecuteFinish) {// 服务器执行设置完毕,更新状态
			if (rfSlave) {
				if (kate_plug != null)
					setState = kate_plug.stat.onoff;
			} else {
				if (e_plug != null)
					setState = e_plug.on_off;
			}
			checkSetState = true;
		}
		return checkSetState;
	}

	private void initTitle() {
		List<MoreMenuData> menus = new ArrayList<MoreMenuData>();
		refreshData();
		// Online state is read from the offline view's visibility, which is why refreshData runs
		// just before.
		boolean isCurDevOnline = view_dev_offline.getVisibility() != View.VISIBLE;
		menus.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));

		if (isCurDevOnline)
			menus.add(new MoreMenuData(R.drawable.more_menu_reboot,
					getString(R.string.e_plug_sys_dev_reroot)));

		DevInfo menuDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != menuDev && menuDev.isUpgradeRead()) {
			menus.add(new MoreMenuData(R.drawable.more_menu_upgrade,getString(R.string.more_menu_upgrade)));
			// The title icon shows the upgrade badge until this serial number is marked as seen in
			// onclickMoreListener.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(menuDev.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		menus.add(new MoreMenuData(R.drawable.air_plug_menu_about,getString(R.string.sys_settings_about)) );

		setMoreMenu(true, menus, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface cdi, int which,
					CharSequence cs) {
				// Menu items are matched by their label text, so each branch must use the same
				// string resource as the item it handles.
				if (cs.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(EPlugContralActivity.this, handle);
				} else if (cs.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(EPlugContralActivity.this, handle, 3);
				} else if (cs.equals(getString(R.string.e_plug_sys_dev_reroot))) {
					// 处理重启操作
					boolean isCurDevOnLine = dev != null && dev.is_online;
					if (isCurDevOnLine)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(EPlugContralActivity.this,
								getString(R.string.sys_dev_offline));
				} else if (cs.equals(getString(R.string.v3_list_back_title))) {
					showBindTip = true;
					finish();
				} else if (cs.equals(getString(R.string.more_menu_upgrade))) {
					if (null != dev && dev.isUpgradeRead()) {
						dev.upInfo.download();
						finish();
					}

				} 
			}
		});

	}


	/**
	 * Returns early when neither plug object has been loaded. The timer text and buttons change
	 * only when checkSetState allows it.
	 */
	private void initView() {
		refreshTitle();

		if (e_plug == null && kate_plug == null)
			return;

		if (checkSetState()) {
			if (rfSlave) {
				if (rfTimerInfo != null)
					tex_next_time.setText(rfTimerInfo.getTimerNextAction(this,
							setState));
			} else {
				tex_next_time.setText(e_plug.getTimerNextAction(this, dev));
			}

			showPowerBtn(setState);
		}

	}

	private void refreshTitle() {

		// When embedded with ShowTitle false, the hosting tab activity refreshes its own data and
		// this screen sets no title.
		if (Extras != null && !Extras.getBoolean("ShowTitle", true)) {
			JnbInterTabActivity act = (JnbInterTabActivity) ActivityManagement
					.getInstance().getActivityByClassName(
							JnbInterTabActivity.class);
			if (act != null) {
				act.initData();
				return;
			}
		}
		if (slave != null) {
			setTitle(WuDev.getWuDevName(slave));
		} else if (dev != null) {
			setTitle(WuDev.getWuDevName(dev));
		} else {
			setTitle(getString(R.string.slave_101));
		}
	}
	
	/**
	 * RF slaves always swap the on/off buttons; direct plugs do so only for WunengDev types. With
	 * led_color_mode 1, alternate images are set.
	 */
	private void showPowerBtn(boolean powerState) {
		WuDev wudev = null;
		if (rfSlave) {
			if (powerState) {
				btnPowerOn.setVisibility(View.VISIBLE);
				btnPowerOff.setVisibility(View.GONE);
			} else {
				btnPowerOn.setVisibility(View.GONE);
				btnPowerOff.setVisibility(View.VISIBLE);
			}
		} else {
			if (dev != null) {
				wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			}

			if (wudev != null && wudev instanceof WunengDev) {
				if (powerState) {
					btnPowerOn.setVisibility(View.VISIBLE);
					btnPowerOff.setVisibility(View.GONE);
					if (dev!=null&&dev.eplug!=null&&1==dev.eplug.led_color_mode) {
						btnPowerOn.setImageResource(R.drawable.eplug_btn_power_off);
					}
				} else {
					btnPowerOn.setVisibility(View.GONE);
					btnPowerOff.setVisibility(View.VISIBLE);
					if (dev!=null&&dev.eplug!=null&&1==dev.eplug.led_color_mode) {
						btnPowerOff.setImageResource(R.drawable.eplug_btn_power_off_gray);
					}
				}
			}
		}
	}

	@Override
	protected void baseOnTouchListenerCallBack(View view, MotionEvent event) {
		if (view != null && view.getId() == R.id.rl_switch) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The switch is split at half its height; a release below the midpoint sets
				// clickSaveBtnOnPart to true.
				float w2 = view.getHeight() / 2.0f;
				if (event.getY() > w2) {
					clickSaveBtnOnPart = true;
				} else {
					clickSaveBtnOnPart = false;
				}
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if (view != null && view.getId() == R.id.rl_switch) {
			onClickPower(view);
		}
	}

	@Override
	protected void initSubView() {
		btnPowerOn = (ImageView) findViewById(R.id.btn_power_on);
		btnPowerOff = (ImageView) findViewById(R.id.btn_power_off);
		
		tex_next_time = (TextView) findViewById(R.id.e_plug_next_time);
		View viewSwitch = findViewById(R.id.rl_switch);
		setSubViewOnClickListener(viewSwitch);
		setErrStausClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSubViewOnTouchListener(viewSwitch);
	}

	/**
	 * Updates the screen right away, then defers the actual command to powerCtrl.
	 */
	public void onClickPower(View v) {
		if (e_plug != null || kate_plug != null) {
			setState = !setState;
			Log.Activity.d("xxxddd set power to " + setState);
			soundUtls.playSound(1);

			showPowerBtn(setState);

			if (rfSlave) {
				if (rfTimerInfo != null)
					tex_next_time.setText(rfTimerInfo.getTimerNextAction(this,
							setState));
			} else {
				tex_next_time.setText(e_plug.getTimerNextAction(this, setState));
			}
			Date tcur = Calendar.getInstance().getTime();
			// The deadline matches the post delay, so the runnable normally fires at or just after
			// it.
			powerExecuteTime = tcur.getTime() + POWER_DELAY;
			powerClickHandler.postDelayed(powerCtrl, POWER_DELAY);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_contral_plug);
		setStatusErrFullScreenEnabled(true);
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());

		// The handle and the RF-slave flag come from the launching intent; handle stays 0 without
		// extras.
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			rfSlave = Extras.getBoolean("rfSlave", false);
		}
		
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
		// In group mode there is no timer button, and the title is the group title.
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			initTitle();
			addTimeBtn();
		}else{
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		soundUtls.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}

	@Override
	public void onResume() {
		// The RF timer is refreshed before the base resume so its data can arrive for the
		// following refresh.
		if (rfSlave)
			CLib.ClRfTimerRefresh(handle);
		super.onResume();
		refreshData();
		checkSetState();
		checkEplugState(0);

	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
		checkEplugState(0);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onclickMoreListener() {
		// The first time the menu opens for an upgradable device, its serial number is recorded
		// and the normal menu icon is restored.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	private void addTimeBtn() {
		addTitleButton(R.drawable.com_title_btn_timer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
				// Data is refreshed first so the online check uses the current device state.
				if (dev != null && dev.is_online){
					UIHelper.showEPlugTimerListPage(EPlugContralActivity.this, handle);
				}else{
					AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
				}
			}
		});
	}

	/**
	 * The device is looked up by handle: directly for phone users, through the user's master
	 * device for direct plugs, or through the handle's object for RF slaves. For RF slaves, slave,
	 * kate_plug and rfTimerInfo are also captured. Ends in initView, which also redraws the title.
	 */
	public void refreshData() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			if (!rfSlave) {
				user = UserManager.sharedUserManager().findUserByHandle(handle);
				if (user != null) {
					dev = user.getMasterDeviceInfo();
				}
			} else {
				Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
				if (obj != null && obj.dev_info != null) {
					dev = obj.dev_info;
					if (obj instanceof Slave) {
						slave = (Slave) obj;
						if (slave != null && slave.rfdev != null
								&& slave.rfdev.dev_priv_data != null) {
							kate_plug = (KateRfEPlug) slave.rfdev.dev_priv_data;
						}
						if (slave != null && slave.comm_timer != null) {
							rfTimerInfo = slave.comm_timer;
						}

					}

				}
			}
		}

		// For direct plugs, initView runs only once a plug object exists. RF slaves always reach
		// initView, which returns early while kate_plug is null.
		if (!rfSlave) {
			if (dev != null && dev.eplug != null) {
				e_plug = dev.eplug;

				Log.Activity .d("refresh , plug onoff = " + dev.eplug.on_off
						+ "  subtype = " + dev.sub_type + "  exttype "
						+ dev.ext_type);
				initView();
			}
		} else {
			if (kate_plug != null) {
				if (slave != null) {
					setTitle(WuDev.getWuDevName(slave));
				} else {
					setTitle(getString(R.string.rf_kate_dev));
				}
			}
			initView();
		}
	}

	/**
	 * Opens the reboot confirmation for the device's handle, showing its formatted serial number.
	 */
	public void showRebootDialog(DevInfo info) {
		CustomSlidDialog.msgDevRebootDialog(this, info.handle,
				MyUtils.formatSnShow(info.sn)).show();
	}
}
