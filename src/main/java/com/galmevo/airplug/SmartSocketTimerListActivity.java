/*
 * Shows and edits the timers of one device, picked by the integer handle passed in the launching
 * intent, in one of three modes chosen by extras: device timers read through a TimerApi as a
 * DevTimer array, comm timers from the device's UDP info, or RF/comm-RF timers held by a Slave
 * object. getAndRefreshDev loads the data, sets the timer limit and passes the list to
 * getTimerList, which binds it to one of two adapters. Device callbacks, a 5-second polling Timer
 * and edit-page results all call back into getAndRefreshDev. Two counters, controlCounter and
 * controlNum, hold back list reloads while the app's own changes are still pending, so a stale
 * device state does not overwrite what the user just toggled.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.common.CommTimerEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SmartSocketTimerListActivity extends BaseActivity
		implements OnClickListener {
	/**
	 * Request code for every edit page started from this list. onActivityResult matches on it to
	 * clear addClicked and reload.
	 */
	public static final int ADD_TIMER_REQUEST_CODE = 0xFF;
	private static final int MAX_TIMER_COUNT_HTCHP = 3;
	public static final int MAX_TIMER_COUNT_RF = 8;
	public static final int MAX_TIMER_COUNT = 20;
	public static final int TIMER_DELAY_REFRESH = 5000;

	/**
	 * Intent extra key for comm-timer mode. onCreate reads it, and it is forwarded to edit pages
	 * under the same name.
	 */
	public static final String SF_KEY_COMM_TIMER_LIST = "com.timer.list.comm";

	private ListView lv_timer_list;
	private RelativeLayout rlNoContent;
	private TextView tvNoContent;
	private RFTimerListAdapter rfTimerListAdapter;
	private TimerListAdapter myTimerAdapter;

	/**
	 * Number of enable toggles sent through DevTimer.modify that have not yet been answered by a
	 * modify or ctrl result event. While it is above zero, getTimerList keeps the device-timer
	 * adapter's current data.
	 */
	private int controlCounter = 0;
	private DevTimer[] timers;
	private DevInfo dev = null;
	private Slave slave = null;

	private boolean isRefreshTimer = false;

	private boolean isCommTimer;
	private boolean rfSlave;
	private boolean isCommRFTimer;
	private CommTimerInfo rfTimerInfo;
	private ArrayList<CommTimer> commTimers;
	private int handle;
	/**
	 * In RF and comm-RF modes this is the number of UE_INFO_MODIFY events to skip before
	 * reloading. It goes up by 5 after an rfSlave add result and by 3 after an enable toggle, and
	 * each event takes it down by one.
	 */
	private int controlNum = 0;// 云端定时器同步延时
	/**
	 * Current number of timers, compared with maxTimerNum before an add page is opened. It is
	 * reset from the loaded list and bumped in onActivityResult.
	 */
	private int timerCount = 0;
	/**
	 * While true, onClick opens no add page. onActivityResult clears it through setAddClicked.
	 */
	private boolean addClicked = false;
	private boolean showTitle = true;
	/**
	 * Upper limit on timers. It starts at 20 and is changed per mode in getAndRefreshDev: 32 for
	 * comm timers, 3 for HtchpDev devices, or the slave's max_timer_count when that is positive.
	 */
	private int maxTimerNum = MAX_TIMER_COUNT;

	private TimerApi timerObj;
	private View topPad;

	private boolean isHtchp = false;

	private TimerTask refreshTask;
	private Timer refreshTimer;// 轮询刷新定时器
	private Handler refreshHandler;

	// 延迟刷新
	private Runnable refreshDelay;
	/**
	 * Set to false by postEnableCtrl for 5 seconds. While false, getAndRefreshDev returns at once
	 * in RF and comm-RF modes, so the list does not flip back before the device has applied a
	 * toggle.
	 */
	private boolean refreshEnable = true;

	/**
	 * Opens the add page for comm-RF timers. It uses CommTimerEditActivity unless the slave's
	 * device type supplies its own edit page other than PeriodTimerEditActivity. The id 0 passed
	 * to the helper is the one every add path in this class uses.
	 */
	private void commRFAddTimer() {
		WuDev wudev;
		Class<?> info;
		info = CommTimerEditActivity.class;
		if (slave != null) {
			wudev = ShareData.getDevTypeCallback().getDevTypeClass(
					slave.dev_type, slave.ext_type);
			if (wudev != null) {
				if (wudev.getTimerEditPageClass() == PeriodTimerEditActivity.class) {
					info = CommTimerEditActivity.class;
				} else {
					info = wudev.getTimerEditPageClass();
				}

			}
		}
		UIHelper.showCommPeriodTimerEditPage(this, handle, 0, info);
	}

	/**
	 * Reloads the device and its timers, then updates the list or empty view. When the device is
	 * missing or offline it shows a toast and finishes the activity. It runs from onCreate,
	 * onActivityResult, device callbacks and the delayed refresh, so it must work on repeated
	 * calls: fields such as commTimers and timerCount keep their previous values when the new data
	 * is null.
	 */
	private void getAndRefreshDev() {
		// 射频界面不用手机后台的dev_info
		if (!rfSlave && !isCommRFTimer) {
			if (this.isCommTimer) {
				this.dev = MyUtils.getDevByHandle(handle, this.isPhoneUser);
				if (this.dev != null) {
					if (this.dev.com_udp_info != null)
						this.rfTimerInfo = this.dev.com_udp_info.comm_timer;
				}
			} else {
				this.dev = MyUtils.getDevByHandle(handle, this.isPhoneUser);
			}
		} else {
			// This gate is only checked in RF and comm-RF modes, where postEnableCtrl is active
			// after a toggle. It comes before the null-device check, so a gated call changes
			// nothing at all.
			if (!refreshEnable) {
				return;
			}
			Obj obj = UserManager.getObjByHandle(handle, this.isPhoneUser);
			if (obj != null && obj.dev_info != null) {
				this.dev = obj.dev_info;
				// Only a Slave carries comm_timer. For any other object only dev is updated, and
				// rfTimerInfo stays as it was.
				if (obj instanceof Slave) {
					this.slave = (Slave) obj;
					this.rfTimerInfo = this.slave.comm_timer;
					Log.i("msg", this.rfTimerInfo.toString());
				}

			}
		}

		if (this.dev == null) {
			AlertToast.showAlert(this, getString(R.string.error_param));
			com.ixnezo.utils.Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
		} else if (this.dev.is_online == false) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			if (!rfSlave && !isCommRFTimer) {
				if (isCommTimer) {
					if (rfTimerInfo != null) {
						commTimers = rfTimerInfo.getTimerList();
					}
					if (commTimers != null) {
						timerCount = commTimers.size();
					}

					maxTimerNum = 32;
				} else {
					WuDev wuDev = ShareData.getDevTypeCallback()
							.getDevTypeClass(dev);
					if (wuDev != null) {
						if (wuDev instanceof HtchpDev) {
							maxTimerNum = MAX_TIMER_COUNT_HTCHP;
							isHtchp = true;
						}

						timerObj = wuDev.getTimerApi(dev);
					}

					// A device type that exposes no TimerApi cannot use this page, so the activity
					// closes before any timers are read.
					if (timerObj == null) {
						// 不是这个设备支持的定时器
						AlertToast.showAlert(this,
								getString(R.string.not_support_timer));
						finish();
						return;
					}

					timers = timerObj.getTimers();
					if (timers != null) {
						timerCount = timers.length;
					}
				}
			} else {
				if (rfTimerInfo != null) {
					commTimers = rfTimerInfo.getTimerList();
				}

				if (commTimers != null) {
					timerCount = commTimers.size();
				}
				// A max_timer_count of 0 or less leaves maxTimerNum at its previous value, which
				// starts at 20.
				if (rfTimerInfo != null && rfTimerInfo.max_timer_count > 0) {
					maxTimerNum = rfTimerInfo.max_timer_count;
				}
			}

			// Either list being non-empty shows the list. For example, with timers null and
			// commTimers holding 2 entries, the list is shown and filled.
			if ((timers != null && timers.length > 0)
					|| (commTimers != null && commTimers.size() > 0)) {
				rlNoContent.setVisibility(View.GONE);
				lv_timer_list.setVisibility(View.VISIBLE);
				this.getTimerList();
			} else {
				if (dev.is_online) {
					lv_timer_list.setVisibility(View.GONE);
					rlNoContent.setVisibility(View.VISIBLE);
					tvNoContent
							.setText(getString(R.string.air_timer_no_content));
				} else {
					lv_timer_list.setVisibility(View.GONE);
					rlNoContent.setVisibility(View.VISIBLE);
					tvNoContent.setText(getString(R.string.sys_dev_offline));
				}

			}
		}

	}

	/**
	 * Passing true clears the pending-toggle count. Passing false lowers it by one and floors it
	 * at 0, so extra result events cannot push it negative.
	 */
	private void handleCounter(boolean reset) {
		if (reset) {
			controlCounter = 0;
		} else {
			controlCounter--;
			if (controlCounter < 0)
				controlCounter = 0;
		}
	}

	/**
	 * The title add button and the empty-state area both go to onClick, so an empty list can still
	 * start an add.
	 */
	private void initClick() {
		this.addTitleButton(R.drawable.com_title_add, this);
		rlNoContent.setOnClickListener(this);

	}

	/**
	 * Builds the polling machinery. A java.util.Timer fires on its own thread 200 ms after start
	 * and then every 5000 ms. It only sends message 0 to a main-thread Handler, which asks the
	 * TimerApi to refresh in device-timer mode; RF modes rely on CLib.ClRfTimerRefresh instead.
	 * refreshDelay is the one-shot runnable that postEnableCtrl schedules on the same handler.
	 */
	private void initRefreshTask() {
		refreshTimer = new Timer();
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				// refreshHandler is set to null on release, so a tick that is already running
				// sends nothing afterward.
				if (refreshHandler != null) {
					refreshHandler.sendEmptyMessage(0);
				}
			}
		};
		refreshHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean ret = true;
				switch (msg.what) {
				case 0:
					if (!rfSlave && !isCommRFTimer && timerObj != null) {
						timerObj.refreshTimer(handle);
					}

					break;

				default:
					ret = false;
					break;
				}
				return ret;
			}
		});

		refreshDelay = new Runnable() {

			@Override
			public void run() {
				refreshEnable = true;
				getAndRefreshDev();
			}
		};

		refreshTimer.schedule(refreshTask, 200, TIMER_DELAY_REFRESH);
	}

	/**
	 * Starts or restarts a 5-second window in which getAndRefreshDev is skipped in RF modes.
	 * Removing the earlier callback first means rapid toggles extend the window instead of
	 * stacking several reloads.
	 */
	private void postEnableCtrl() {
		if (refreshHandler != null && refreshDelay != null) {
			refreshEnable = false;
			refreshHandler.removeCallbacks(refreshDelay);
			refreshHandler.postDelayed(refreshDelay, TIMER_DELAY_REFRESH);
		}
	}

	/**
	 * Called from onDestroy. It stops polling and drops any pending delayed reload so neither runs
	 * against a destroyed activity.
	 */
	private void releaseRefreshTask() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if ((refreshDelay != null) && (refreshHandler != null)) {
			refreshHandler.removeCallbacks(refreshDelay);
		}
		refreshHandler = null;
	}

	/**
	 * Enabled timers get dark text on white. Disabled timers get gray text on the timer background
	 * color. The DevTimer overload below applies the same rule.
	 */
	private void setTextColor(ViewHolder holder, CommTimer timer) {
		if (holder == null || timer == null) {
			return;
		}
		int txt = 0;
		int bg = 0;
		if (timer.enable) {
			txt = getResources().getColor(R.color.dark);
			bg = getResources().getColor(R.color.white);
		} else {
			txt = getResources().getColor(R.color.timer_gray);
			bg = getResources().getColor(R.color.timer_background);
		}

		holder.week.setTextColor(txt);
		holder.tvbeginTime.setTextColor(txt);
		holder.tvBeginOnOff.setTextColor(txt);
		holder.tvEndTime.setTextColor(txt);
		holder.tvEndOnOff.setTextColor(txt);
		holder.tvEndCrossDay.setTextColor(txt);
		holder.bar.setBackgroundColor(bg);
	}

	private void setTextColor(ViewHolder holder, DevTimer timer) {
		if (holder == null || timer == null) {
			return;
		}
		int txt = 0;
		int bg = 0;
		if (timer.enable) {
			txt = getResources().getColor(R.color.dark);
			bg = getResources().getColor(R.color.white);
		} else {
			txt = getResources().getColor(R.color.timer_gray);
			bg = getResources().getColor(R.color.timer_background);
		}

		holder.week.setTextColor(txt);
		holder.tvbeginTime.setTextColor(txt);
		holder.tvBeginOnOff.setTextColor(txt);
		holder.tvEndTime.setTextColor(txt);
		holder.tvEndOnOff.setTextColor(txt);
		holder.tvEndCrossDay.setTextColor(txt);
		holder.bar.setBackgroundColor(bg);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		com.ixnezo.utils.Log.CLib
				.i(String
						.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
								event, obj_handle, callback_handle));
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			if (showTitle) {
				checkStatus(event, obj_handle, dev);
			}
			// Login-state events for other handles still update the title status, but only this
			// device's handle resets the count.
			if (handle == obj_handle) {
				handleCounter(true);
			}
			break;
		case CLib.UE_INFO_MODIFY:
			if (!rfSlave && !isCommRFTimer) {
				getAndRefreshDev();
				if (showTitle) {
					checkStatus(event, obj_handle, dev);
				}
			} else {
				// Example: after a toggle sets controlNum to 3, the next three events take it to
				// 2, 1 and 0, and only the third one reloads.
				if (controlNum < 0) {
					controlNum = 0;
				} else {
					controlNum--;
				}

				if (controlNum <= 0) {
					controlNum = 0;
					getAndRefreshDev();
				}

			}
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			AlertToast.showAlert(getApplicationContext(),
					this.getString(R.string.v3_timer_exist_clash));
			break;
		case CLib.SAE_MODIFY_TIMER_OK:
			handleCounter(false);
			break;
		case CLib.SAE_MODIFY_TIMER_FAILED:
			// Reaching the limit is taken as the likely cause of a failed modify, so the message
			// names maxTimerNum. Otherwise the generic failure text is shown.
			if (timers != null && timers.length >= maxTimerNum) {
				AlertToast.showAlert(this, String.format(
						getString(R.string.v3_board_max_timer), maxTimerNum));
			} else {
				AlertToast.showAlert(this,
						getString(R.string.v3_board_modify_timer_failed));
			}
			handleCounter(false);
			break;
		case CLib.SAE_COMMON_CTRL_OK:
			handleCounter(false);
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			handleCounter(false);
			break;
		// Shows the same messages as a failed modify, but leaves controlCounter unchanged.
		case 1804:
			if (timers != null && timers.length >= maxTimerNum) {
				AlertToast.showAlert(this, String.format(
						getString(R.string.v3_board_max_timer), maxTimerNum));
			} else {
				AlertToast.showAlert(this,
						getString(R.string.v3_board_modify_timer_failed));
			}
			break;
		case CLib.SAE_AIR_CTRL_NOT_MATCH:
			// The device reports a control mismatch, so its info page is opened with the handle
			// under the key dev_handle.
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", handle);
			intent.putExtra("isFromControlerBar", true);
			this.startActivity(intent);
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.v3_board_unmatch));
			break;
		case CLib.SAE_DEL_TIMER_FAILED:
		case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
			AlertToast.showAlert(this,
					this.getString(R.string.v3_board_del_timer_failed));
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the current data to the adapter for the mode: comm timers to RFTimerListAdapter,
	 * device timers to TimerListAdapter. Each adapter is created and attached once and then
	 * reused. Sorting happens in place on the shared list or array before it is handed over.
	 * Device-timer data is only pushed when no toggle is pending, so the rows keep the user's
	 * checkbox state until the device answers.
	 */
	protected void getTimerList() {
		if (rfSlave || isCommTimer || isCommRFTimer) {
			if (rfTimerListAdapter == null) {
				rfTimerListAdapter = new RFTimerListAdapter(this);
				rfTimerListAdapter.setData(commTimers);
				lv_timer_list.setAdapter(rfTimerListAdapter);
			}

			if (commTimers != null)
				Collections.sort(commTimers);
			rfTimerListAdapter.setData(commTimers);
			rfTimerListAdapter.notifyDataSetChanged();
		} else {
			if (myTimerAdapter == null) {
				myTimerAdapter = new TimerListAdapter(this);
				myTimerAdapter.setData(timers);
				lv_timer_list.setAdapter(myTimerAdapter);
			}
			if (timers != null)
				Arrays.sort(timers);

			if (controlCounter <= 0) {
				myTimerAdapter.setData(timers);
				myTimerAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
		tvNoContent = (TextView) findViewById(R.id.txt_no_content);
		topPad = findViewById(R.id.top_pad);
		// The top pad view is always hidden on this screen.
		topPad.setVisibility(View.GONE);
		// Tapping the error status bar closes the page.
		this.setErrStausClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {

		// A result of 1 from an edit page counts as one more timer.
		if (requestCode == ADD_TIMER_REQUEST_CODE) {
			setAddClicked(false);
			if (result == 1) {
				timerCount++;
				// An RF edit page returns the saved fields. They are copied into the matching
				// local entry so the row updates at once, and the next five info-modify events are
				// skipped so older device state cannot overwrite it.
				if (rfSlave) {
					Bundle bundle = data.getExtras();
					byte id = bundle.getByte("id");
					byte hour = bundle.getByte("hour");
					byte min = bundle.getByte("min");
					byte week = bundle.getByte("week");
					short duration = bundle.getShort("duration");
					controlNum += 5;
					if (commTimers != null && commTimers.size() != 0) {
						for (int i = 0; i < commTimers.size(); i++) {
							CommTimer t = commTimers.get(i);
							if (t.id == id) {
								t.hour = hour;
								t.min = min;
								t.week = week;
								t.duration = duration;
								getTimerList();
							}

						}
					}
				}

			}
		}
		// Other modes reload from the device after every result, including results for other
		// request codes.
		if (!rfSlave) {
			getAndRefreshDev();
		}

		super.onActivityResult(requestCode, result, data);
	}

	@Override
	public void onClick(View v) {
		if (rfSlave || isCommTimer || isCommRFTimer) {
			if (!addClicked
					&& DevInfo.checkLoginType(handle, this, getBaseContext())) {
				if (timerCount >= maxTimerNum) {
					AlertToast.showAlert(this, String.format(
							getString(R.string.v3_board_max_timer), maxTimerNum));
				} else {
					if (rfSlave) {
						UIHelper.showPeriodTimerEditPage(this, handle, 0,
								rfSlave, isCommTimer);
					} else if (isCommRFTimer) {
						commRFAddTimer();
					} else {
						// Comm-timer mode uses the device type's own edit page class when one is
						// found, and the generic period page otherwise.
						WuDev wudev = ShareData.getDevTypeCallback()
								.getDevTypeClass(dev);
						if (wudev != null) {
							UIHelper.showCommPeriodTimerEditPage(this, handle,
									0, wudev.getTimerEditPageClass());
						} else {
							UIHelper.showPeriodTimerEditPage(this, handle, 0,
									rfSlave, isCommTimer);
						}
					}
				}
			}
		} else {
			if (!addClicked
					&& DevInfo.checkLoginType(handle, this, getBaseContext())) {
				if (timerCount >= maxTimerNum) {
					AlertToast.showAlert(this, String.format(
							getString(R.string.v3_board_max_timer), maxTimerNum));
				} else {
					UIHelper.showPeriodTimerEditPage(this, timerObj, handle, 0);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b == null) {
			AlertToast.showAlert(this, this.getString(R.string.error_param));
			com.ixnezo.utils.Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
		} else {
			handle = b.getInt("handle", 0);
			showTitle = b.getBoolean("ShowTitle", true);
			rfSlave = b.getBoolean("rfSlave", false);
			isCommRFTimer = b.getBoolean("isCommRFTimer", false);
			isCommTimer = b.getBoolean(SF_KEY_COMM_TIMER_LIST, false);
			boolean immerse = b.getBoolean("immerse", false);
			setImmerseAdjustEnable(immerse);
			setTabImmerseStyle(immerse);
			setContentView(R.layout.plug_timer_list);
			this.setTitle(getString(R.string.air_timer));
			this.setTitleVisibility(showTitle);
			if (showTitle == false)
				this.setStatusErrFullScreenEnabled(true);
			initClick();
			getAndRefreshDev();
			if (rfSlave || isCommRFTimer) {
				CLib.ClRfTimerRefresh(handle);
			}
			initRefreshTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseRefreshTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending toggles are forgotten when the page leaves the foreground, so the next load
		// shows the device's state in full.
		handleCounter(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RF timers are requested again each time the page returns to the foreground. The status
		// check uses event 0.
		if (rfSlave || isCommRFTimer) {
			CLib.ClRfTimerRefresh(handle);
		}
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	public void setAddClicked(boolean addClicked) {
		this.addClicked = addClicked;
	}

	/**
	 * Caches the views of one list row for both adapters. It also lazily computes sizes for
	 * period-style rows, where 0 means not yet computed.
	 */
	public class ViewHolder {
		public TextView tvBeginOnOff;
		public TextView tvbeginTime;
		public TextView tvEndTime;
		public TextView tvEndOnOff;
		public TextView tvEndCrossDay;
		public TextView week;
		CheckBox enable;
		public ImageView imgvListIcon;

		RelativeLayout bar;
		private float periodTextSize = 0;
		private int periodPaddingSize = 0;

		public int getPeriodPaddingSize() {
			if (periodPaddingSize == 0) {
				float f = getResources().getDimension(
						R.dimen.period_timer_list_text_pad);
				periodPaddingSize = ScreenUtil.dp2px(
						SmartSocketTimerListActivity.this, f);
			}
			return periodPaddingSize;
		}

		/**
		 * The resource dimension is in pixels and is converted to sp, because
		 * TextView.setTextSize(float) takes sp.
		 */
		public float getPeriodTextSize() {
			if (periodTextSize == 0) {
				float f = getResources().getDimension(
						R.dimen.text_size_period_timer_list);
				periodTextSize = ScreenUtil.px2sp(
						SmartSocketTimerListActivity.this, f);
			}
			return periodTextSize;
		}

		public void initSubView(View convertView) {
			tvbeginTime = (TextView) convertView
					.findViewById(R.id.text_main_title);
			tvBeginOnOff = (TextView) convertView
					.findViewById(R.id.text_sub_title);
			tvEndTime = (TextView) convertView
					.findViewById(R.id.text_main_title2);
			tvEndCrossDay = (TextView) convertView
					.findViewById(R.id.text_sub_title4);
			tvEndOnOff = (TextView) convertView
					.findViewById(R.id.text_sub_title2);
			week = (TextView) convertView.findViewById(R.id.text_sub_title3);
			enable = (CheckBox) convertView.findViewById(R.id.check_box);
			bar = (RelativeLayout) convertView.findViewById(R.id.rl_list_bar);
			imgvListIcon = (ImageView) convertView
					.findViewById(R.id.imgv_timer_icon);
		}

		/**
		 * Only in comm-timer mode does this replace the row's on and off labels, with the timer's
		 * list description and the rest label. getView calls it after the type-specific text so
		 * that it wins.
		 */
		public void setTimerOnOffDesp(CommTimer commTimer) {
			if (SmartSocketTimerListActivity.this.isCommTimer) {
				tvBeginOnOff
						.setText(commTimer
								.getListTimerOnDesc(SmartSocketTimerListActivity.this));
				tvEndOnOff.setText(" "
						+ getResources().getString(R.string.plug_rest));
			}
		}
	};

	/**
	 * Adapter for CommTimer rows in RF, comm-RF and comm modes. It holds a reference to the list
	 * given by setData rather than a copy, so sorting and in-place edits in the activity show up
	 * after notifyDataSetChanged. getCount expects setData to have received a non-null list.
	 */
	private class RFTimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		private ArrayList<CommTimer> commtimers;

		public RFTimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return commtimers.size();
		}

		@Override
		public Object getItem(int position) {
			return commtimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Opens the edit page for one row and waits for a result under ADD_TIMER_REQUEST_CODE. The
		 * timer type is mapped to a style: types 1 and 5 give 1, type 2 gives 2, types 3 and 4
		 * give 3, anything else gives 0. When the device type is known, the raw type is sent
		 * instead. Example: type 4 sends style 4 with a known device type, and style 3 otherwise.
		 */
		private void timerListItemToEditPage(int postion) {
			Class<?> info;
			byte style;
			CommTimer commTimer = commtimers.get(postion);
			if (commTimer.type == 1 || commTimer.type == 5) {
				style = 1;
			} else if (commTimer.type == 2) {
				style = 2;
			} else if (commTimer.type == 3 || commTimer.type == 4) {
				style = 3;
			} else {
				style = 0;
			}

			Intent intent = new Intent();
			WuDev wudev = null;
			// The slave's type decides the edit page when a slave is loaded. Otherwise the
			// device's type is used.
			if (slave != null) {
				wudev = ShareData.getDevTypeCallback().getDevTypeClass(
						slave.dev_type, slave.ext_type);
			} else {
				wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			}
			if (wudev != null) {
				style = (byte) commTimer.type;
				info = wudev.getTimerEditPageClass();
				intent.setClass(SmartSocketTimerListActivity.this, info);
			} else {
				intent.setClass(SmartSocketTimerListActivity.this,
						PeriodTimerEditActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			bundle.putInt("id", commTimer.id);
			bundle.putInt("style", style);
			bundle.putBoolean("rfSlave", rfSlave);
			bundle.putBoolean(SF_KEY_COMM_TIMER_LIST, isCommTimer);
			intent.putExtras(bundle);
			startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
		}

		/**
		 * Binds the row's click, long-click and checkbox listeners for this position. getView
		 * calls it on every bind, so recycled rows always act on their current position.
		 */
		private void addClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle,
							SmartSocketTimerListActivity.this, getBaseContext())) {
						// Editing also requires timer info to be loaded. Without it the tap does
						// nothing.
						if (commtimers != null
								&& position < commtimers.size()
								&& rfTimerInfo != null) {
							timerListItemToEditPage(position);
						}
					}

				}
			});
			holder.bar.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (commtimers != null && position < commtimers.size()) {
						CustomSlidDialog slidDialog = new CustomSlidDialog(
								SmartSocketTimerListActivity.this);
						slidDialog.setDialogBackgound(getResources()
								.getDrawable(android.R.color.white));
						slidDialog.setImageFilterColor(getResources()
								.getColor(R.color.dialog_text_grayer));
						slidDialog.setItemTextColor(getResources().getColor(
								R.color.dialog_text_grayer));
						slidDialog.setCancelable(true);

						String[] itemNames = new String[] { getString(R.string.common_del_dev) };
						int[] icons = new int[] { R.drawable.air_plug_list_del_dev };
						slidDialog
								.setIconItems(
										itemNames,
										icons,
										new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

											@Override
											public void onItemClick(
													CustomSlidDialog dialog,
													String itemName, int clickIndex) {
												if (itemName
														.equals(getString(R.string.common_del_dev))) {
													if (commtimers != null
															&& position < commtimers
																	.size()) {
														// The delete call depends on the mode: the RF SDK
														// call, the timer's own del, or the UDP comm call.
														// Any nonzero return is reported as a failure. The
														// row stays until the list is reloaded through
														// getAndRefreshDev.
														if ((rfSlave ? CLib
																.ClRfTimerDel(
																		handle,
																		commtimers
																				.get(position).id,
																		0)
																: isCommRFTimer ? commtimers
																		.get(position)
																		.del(handle,
																				0)
																		: CommUdpInfo
																				.ClCommTimerDel(
																						handle,
																						commtimers
																								.get(position).id)) != 0) {
															AlertToast
																	.showAlert(
																			SmartSocketTimerListActivity.this,
																			getString(R.string.v3_board_del_timer_failed));
														}

													}

												}
												dialog.dismiss();
											}
										});
						slidDialog.show();
					}
					// Returning true consumes the event so the normal click handling does not run too.
					return true;
				}

			});

			holder.enable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle,
							SmartSocketTimerListActivity.this, getBaseContext())) {
						if (commtimers != null
								&& position < commtimers.size()) {
							CommTimer timer = commtimers.get(position);
							// The new state is written into the shared CommTimer and shown before
							// the device answers.
							timer.enable = holder.enable.isChecked();
							setTextColor(holder, timer);
							int rspn = 0;
							rspn = rfSlave ? CLib.ClRfTimerSet(handle, timer, 0)
									: isCommRFTimer ? timer.modify(handle, 0)
											: CommUdpInfo.ClCommTimerSet(
													handle, timer);

							// On success, the next three info-modify events are skipped and RF
							// reloads are blocked for 5 seconds, so the toggle is not undone by
							// stale data. On failure the local state is not rolled back.
							if (rspn != CLib.RS_OK) {
								AlertToast
										.showAlert(
												SmartSocketTimerListActivity.this,
												getString(R.string.common_fail));
							} else {
								controlNum += 3;
								postEnableCtrl();
							}

						}
					}

				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.liststyle_smart_socket_timer_item, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				AppStyleManager.setListItemClickSelectorStyle(
						SmartSocketTimerListActivity.this, holder.bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommTimer commTimer = commtimers.get(position);
			if (commTimer.type == 1) {
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				holder.tvEndTime.setVisibility(View.GONE);
				holder.tvEndOnOff.setVisibility(View.GONE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(commTimer
						.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvBeginOnOff.setText(getResources().getString(
						R.string.state_on));
			} else if (commTimer.type == 2) {
				holder.tvBeginOnOff.setVisibility(View.GONE);
				holder.tvbeginTime.setVisibility(View.GONE);
				holder.tvEndTime.setVisibility(View.VISIBLE);
				holder.tvEndOnOff.setVisibility(View.VISIBLE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setText(commTimer
						.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvEndOnOff.setText(getResources().getString(
						R.string.state_off));
			} else if (commTimer.type == 3) {
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				holder.tvEndTime.setVisibility(View.VISIBLE);
				holder.tvEndOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(commTimer
						.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvEndTime.setText(commTimer
						.getOffTimeDesc(SmartSocketTimerListActivity.this));
				holder.tvBeginOnOff.setPadding(0, 0, 0,
						holder.getPeriodPaddingSize());
				holder.tvEndOnOff.setPadding(0, 0, 0,
						holder.getPeriodPaddingSize());

				holder.tvBeginOnOff.setText(getResources().getString(
						R.string.state_on));
				holder.tvEndOnOff.setText(getResources().getString(
						R.string.state_off));
				if (commTimer.isCrossDay()) {
					holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
				} else {
					holder.tvEndCrossDay.setVisibility(View.GONE);
				}
			} else if (commTimer.type == 0) {
				if (commTimer.duration == 0) {
					holder.tvBeginOnOff.setVisibility(View.GONE);
					holder.tvbeginTime.setVisibility(View.GONE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setVisibility(View.GONE);
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setText(commTimer
							.getTimerDesc(SmartSocketTimerListActivity.this));
					holder.tvEndOnOff.setText(getResources().getString(
							R.string.state_off));
				} else {
					holder.tvBeginOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setVisibility(View.VISIBLE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
					holder.tvbeginTime.setText(commTimer
							.getTimerDesc(SmartSocketTimerListActivity.this));
					holder.tvEndTime.setText(commTimer
							.getOffTimeDesc(SmartSocketTimerListActivity.this));
					holder.tvBeginOnOff.setPadding(0, 0, 0,
							holder.getPeriodPaddingSize());
					holder.tvEndOnOff.setPadding(0, 0, 0,
							holder.getPeriodPaddingSize());
					holder.tvBeginOnOff.setText(getResources().getString(
							R.string.state_on));
					holder.tvEndOnOff.setText(getResources().getString(
							R.string.state_off));
					if (commTimer.isCrossDay()) {
						holder.tvEndCrossDay.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
					} else {
						holder.tvEndCrossDay.setVisibility(View.GONE);
					}

				}

			} else if (commTimer.type == 4 || commTimer.type == 5) {
				holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				holder.tvbeginTime.setVisibility(View.VISIBLE);
				if (commTimer.type == 5) {
					holder.tvEndTime.setVisibility(View.GONE);
					holder.tvEndOnOff.setVisibility(View.GONE);
				} else {
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
				}

				holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
				holder.tvbeginTime.setText(commTimer
						.getTimerDesc(SmartSocketTimerListActivity.this));
				holder.tvEndTime.setText(commTimer
						.getOffTimeDesc(SmartSocketTimerListActivity.this));
				holder.tvBeginOnOff.setPadding(0, 0, 0,
						holder.getPeriodPaddingSize());
				holder.tvEndOnOff.setPadding(0, 0, 0,
						holder.getPeriodPaddingSize());

				holder.tvBeginOnOff.setText(commTimer
						.getListTimerOnDesc(SmartSocketTimerListActivity.this));
				holder.tvEndOnOff.setText(getResources().getString(
						R.string.state_off));
				if (commTimer.isCrossDay()) {
					holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
				} else {
					holder.tvEndCrossDay.setVisibility(View.GONE);
				}

			}

			holder.setTimerOnOffDesp(commTimer);
			// An empty or null weekday string hides the repeat line.
			String repate = TimeUtils.getWeek(commTimer.week,
					SmartSocketTimerListActivity.this);
			if (repate != null && repate.length() != 0) {
				holder.week.setVisibility(View.VISIBLE);
				holder.week.setText(repate);
			} else {
				holder.week.setVisibility(View.GONE);
			}
			// The checkbox is set before the colors so the two match. Listeners are bound last, so
			// this call to setChecked fires none of them.
			holder.enable.setChecked(commTimer.enable);
			SmartSocketTimerListActivity.this.setTextColor(holder, commTimer);
			addClickListener(holder, position);
			return convertView;
		}

		public void setData(ArrayList<CommTimer> commTimes) {
			this.commtimers = commTimes;
		}

	};

	/**
	 * Adapter for DevTimer rows in device-timer mode. Its own timers field shadows the activity's
	 * field, so its checks and lookups use the array last given to setData. getCount returns 0 for
	 * null.
	 */
	private class TimerListAdapter extends BaseAdapter {
		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return timers == null ? 0 : timers.length;
		}

		@Override
		public Object getItem(int position) {
			return timers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Picks the light-timer icon, and is only called when the TimerApi reports LED timers,
		 * which makes the cast valid. A disabled timer gets the na icon, and an enabled timer that
		 * is off gets the off icon. An enabled timer that is on, with action other than 1 and
		 * modeId 0, shows the white icon for white color or the light icon tinted with its r, g,
		 * b. Otherwise cold above 50 gives the white icon, and anything else the plain light icon.
		 * Any earlier tint is cleared first because rows are recycled.
		 */
		private void setTimerIconStyle(DevTimer tmpTimer, ImageView imgv) {
			imgv.clearColorFilter();
			int resId = R.drawable.img_lede_timer_list_icon_light;
			if (tmpTimer.enable) {
				LedeLampTimerInfo ledeLampTimer = (LedeLampTimerInfo) tmpTimer;
				if (ledeLampTimer.onoff) {
					if (ledeLampTimer.action != 1 && ledeLampTimer.modeId == 0) {
						if (ledeLampTimer.isWhiteColor()) {
							resId = R.drawable.img_lede_timer_list_icon_white;
						} else {
							imgv.setColorFilter(Color.rgb(ledeLampTimer.r,
									ledeLampTimer.g, ledeLampTimer.b));
						}
					} else if (ledeLampTimer.cold > 50) {
						resId = R.drawable.img_lede_timer_list_icon_white;
					}
				} else {
					resId = R.drawable.img_lede_timer_list_icon_off;
				}
			} else {
				resId = R.drawable.img_lede_timer_list_icon_na;
			}

			imgv.setImageResource(resId);

			imgv.setVisibility(View.VISIBLE);

		}

		/**
		 * Same listener set as the comm adapter. It deletes through DevTimer.del and toggles
		 * through DevTimer.modify, with a 0 return meaning success.
		 */
		private void addClickListener(ViewHolder holder, final int position) {

			holder.bar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle,
							SmartSocketTimerListActivity.this, getBaseContext())) {
						if (timers != null && position < timers.length
								&& timerObj != null) {
							timerListItemToEditPage(position);
						}

					}
				}
			});
			holder.bar.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (timers != null && position < timers.length) {
						CustomSlidDialog slidDialog = new CustomSlidDialog(
								SmartSocketTimerListActivity.this);
						slidDialog.setDialogBackgound(getResources()
								.getDrawable(android.R.color.white));
						slidDialog.setImageFilterColor(getResources()
								.getColor(R.color.dialog_text_grayer));
						slidDialog.setItemTextColor(getResources().getColor(
								R.color.dialog_text_grayer));
						slidDialog.setCancelable(true);

						String[] itemNames = new String[] { getString(R.string.common_del_dev) };
						int[] icons = new int[] { R.drawable.air_plug_list_del_dev };
						slidDialog
								.setIconItems(
										itemNames,
										icons,
										new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

											@Override
											public void onItemClick(
													CustomSlidDialog dialog,
													String itemName, int clickIndex) {
												if (itemName
														.equals(getString(R.string.common_del_dev))) {
													if (timers != null
															&& position < timers.length) {
														int rspn = timers[position]
																.del(handle);
														if (rspn != 0) {
															AlertToast
																	.showAlert(
																			SmartSocketTimerListActivity.this,
																			getString(R.string.v3_board_del_timer_failed));
														}

													}

												}
												dialog.dismiss();
											}
										});
						slidDialog.show();
					}
					return true;
				}
			});

			holder.enable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DevInfo.checkLoginType(handle,
							SmartSocketTimerListActivity.this, getBaseContext())) {
						if (timers != null && position < timers.length) {
							DevTimer timer = timers[position];
							timer.enable = holder.enable.isChecked();
							setTextColor(holder, timer);
							// A successful modify adds one pending toggle. getTimerList then keeps
							// the adapter's data until a result event counts it back down to 0.
							int rspn = timer.modify(handle);
							if (rspn != 0) {
								AlertToast
										.showAlert(
												SmartSocketTimerListActivity.this,
												getString(R.string.common_fail));
							} else {
								controlCounter++;
							}
							// The LED icon depends on enable, so it is redrawn right after the
							// toggle.
							if (timerObj.isLedTimer()) {
								setTimerIconStyle(timers[position],
										holder.imgvListIcon);
							}

						}
					}

				}
			});
		}

		/**
		 * For period timers, a duration of 0xFFFF is treated as a single-action timer, as in
		 * getView: style 1 when it switches on, 2 when it switches off. Any other duration gives
		 * style 3. Other timers use style 0. Opening the page is left to the TimerApi.
		 */
		private void timerListItemToEditPage(int postion) {
			int style = 0;
			DevTimer timer = timers[postion];
			if (timerObj.isPeriodTimer() && timer instanceof PeriodTimer) {
				PeriodTimer t = (PeriodTimer) timer;
				if (t.duration == 0xFFFF) {
					if (t.onoff) {
						style = 1;
					} else {
						style = 2;
					}
				} else {
					style = 3;
				}
			}
			timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this,
					handle, timer.id, style);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.liststyle_smart_socket_timer_item, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				AppStyleManager.setListItemClickSelectorStyle(
						SmartSocketTimerListActivity.this, holder.bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DevTimer tmpTimer = timers[position];
			// Period timers fill the begin and end fields. HtchpDev devices always get the full
			// on/off row, even with duration 0xFFFF. Other timers show only the begin time text.
			if (timerObj.isPeriodTimer()) {
				PeriodTimer pt = (PeriodTimer) tmpTimer;
				if (pt.duration == 0xFFFF && !isHtchp) {
					if (pt.onoff) {// 周期开定时器
						holder.tvBeginOnOff.setVisibility(View.VISIBLE);
						holder.tvbeginTime.setVisibility(View.VISIBLE);
						holder.tvEndTime.setVisibility(View.GONE);
						holder.tvEndOnOff.setVisibility(View.GONE);
						holder.tvEndCrossDay.setVisibility(View.GONE);
						holder.tvbeginTime.setTextSize(holder
								.getPeriodTextSize());
						holder.tvbeginTime.setText(pt.getOnTimeDesc());

					} else { // 周期关定时器
						holder.tvBeginOnOff.setVisibility(View.GONE);
						holder.tvbeginTime.setVisibility(View.GONE);
						holder.tvEndTime.setVisibility(View.VISIBLE);
						holder.tvEndOnOff.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setVisibility(View.GONE);
						holder.tvEndTime
								.setTextSize(holder.getPeriodTextSize());
						holder.tvEndTime.setText(pt.getOffTimeDesc());
					}
				} else { // 循环定时器
					holder.tvBeginOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setVisibility(View.VISIBLE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
					holder.tvbeginTime.setText(pt.getOnTimeDesc());
					holder.tvEndTime.setText(pt.getOffTimeDesc());
					holder.tvBeginOnOff.setPadding(0, 0, 0,
							holder.getPeriodPaddingSize());
					holder.tvEndOnOff.setPadding(0, 0, 0,
							holder.getPeriodPaddingSize());
					if (pt.isCrossDay()) {
						holder.tvEndCrossDay.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
					} else {
						holder.tvEndCrossDay.setVisibility(View.GONE);
					}
				}

			} else {
				holder.tvEndTime.setVisibility(View.GONE);
				holder.tvEndOnOff.setVisibility(View.GONE);
				holder.tvEndCrossDay.setVisibility(View.GONE);
				holder.tvbeginTime.setText(tmpTimer
						.getTimerDesc(SmartSocketTimerListActivity.this));
			}
			if (timerObj.isLedTimer()) {
				setTimerIconStyle(timers[position], holder.imgvListIcon);
			}
			// The begin label follows onoff, and the end label is always the off text, even when
			// hidden.
			if (tmpTimer.onoff) {
				holder.tvBeginOnOff.setText(tmpTimer
						.getOnDesc(SmartSocketTimerListActivity.this));
			} else {
				holder.tvBeginOnOff.setText(tmpTimer
						.getOffDesc(SmartSocketTimerListActivity.this));
			}
			holder.tvEndOnOff.setText(tmpTimer
					.getOffDesc(SmartSocketTimerListActivity.this));
			String repate = tmpTimer
					.getRepeatDesc(SmartSocketTimerListActivity.this);
			// HtchpDev rows never show the repeat line.
			if (repate == null || repate.length() == 0 || isHtchp) {
				holder.week.setVisibility(View.GONE);
			} else {
				holder.week.setVisibility(View.VISIBLE);
				holder.week.setText(repate);
			}
			holder.enable.setChecked(Boolean.valueOf(tmpTimer.enable));
			setTextColor(holder, tmpTimer);
			addClickListener(holder, position);
			return convertView;
		}

		public void setData(DevTimer[] timers) {
			this.timers = timers;
		}

		private DevTimer[] timers;
		private final Context mContext;
		private final LayoutInflater mInflater;
	}

}
