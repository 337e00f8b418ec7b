/*
 * Shows the timers stored on one device, picked by the "handle" extra, and lets the user add,
 * edit, enable or delete them. refresh() looks up the device, copies its timer list into
 * commTimers and turns each entry into a TimerItem in showTimers. TimerListAdapter reads both
 * lists at the same position, and a swipe list shows each row's edit and delete buttons. Edits
 * happen in LinkonTimerEditActivity. When the user returns from it or toggles a timer,
 * delayRefresh is set, so the next device-change callback or resume rebuilds the list 800 ms later
 * instead of at once.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import com.ixnezo.clib.CLib;

public class LinkonTimerListActivity extends BaseActivity {
	/**
	 * Sent as the request code when opening the editor; onActivityResult checks for it as the
	 * result code to know a timer was saved.
	 */
	final static public int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
	/**
	 * Display-ready data for one list row, built by timerToItemData from one LkThermostatTimer.
	 */
	class TimerItem {
		int timerId;
		String timeDesc;
		String weekDesc;
		String action;
		int type;
		int color;
		/**
		 * Zero means a one-shot on/off timer; any other value marks a period timer that has a
		 * start and an off time.
		 */
		short duration;
		boolean enable;
		boolean crossDay;
		byte run_mode;
		byte wind_speed;
		short tmp;
		byte scene_mode;
	}

	private SwipeList list;
	/**
	 * Raw timers from the device, in the same order as showTimers; getView reads row N from both
	 * lists.
	 */
	private ArrayList<CommTimer> commTimers;
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
	private TimerListAdapter adapter = new TimerListAdapter();
	private int handle;
	private DevInfo devInfo;
	/**
	 * Combined pixel width of the two slide containers, so a swiped row shows both buttons.
	 */
	private int slideWidth = 0;
	private boolean styleWhite = true;
	/**
	 * Set after a save or a toggle; makes the next refresh wait 800 ms through handler, and
	 * runnableRef clears it again.
	 */
	private boolean delayRefresh = false;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // The editor reports a saved timer by returning this code; the device update that follows
        // is then refreshed with a delay instead of at once.
        if (ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode) {
            delayRefresh = true;
            Log.d("DEBUG", "delayRefresh = " + delayRefresh);
        }

	}

	private Handler handler = new Handler();
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// Rebuild first, then clear the flag, so later device callbacks go back to refreshing
			// at once.
			refresh();
			delayRefresh = false;
		}
	};

	/**
	 * A timerId of -1 asks the editor for a new timer; style 5 is the on/off editor and style 4
	 * the period editor, the same mapping getView uses from duration.
	 */
	private void gotoTimerEditPage(int timerId, int style) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", timerId);
        bundle.putInt("style", style);
		intent.putExtras(bundle);
		intent.setClass(LinkonTimerListActivity.this, LinkonTimerEditActivity.class);
        LinkonTimerListActivity.this.startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
	}

	// 初始化页面
	private void initUi() {
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                showStyeChooseDialog(0);

			}
		});
		// 以下代码设置滑动后删除按钮一直显示
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		// Adds the second container width to the first; refresh() gives this total to every row
		// through setSlideWidth.
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		list.setAdapter(adapter);
	}

    private void showStyeChooseDialog(int style) {
        StripDialog mDialog;
        mDialog = new StripDialog(this);

        // Positions into temp; {0, 1} keeps both labels, on/off first and period second.
        int[] indexs = {0, 1};
        String[] desc = new String[indexs.length];
        String[] temp = {
                getString(R.string.timer_style_onoff),
                getString(R.string.timer_style_period),
        };

        for (int i = 0; i < desc.length; i++) {
            desc[i] = temp[indexs[i]];
        }

        mDialog.setItems(desc);
        mDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String value, int position) {
                // The tapped item is matched by its label text, not by position, so the labels
                // here must equal the strings in temp.
                if (value.equals(getString(R.string.timer_style_onoff))) {
                    dialog.dismiss();
                    gotoTimerEditPage(-1, 5);
                }
                else if (value.equals(getString(R.string.timer_style_period))) {
                    dialog.dismiss();
                    gotoTimerEditPage(-1, 4);
                }
            }
        });
        mDialog.show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commTimers = new ArrayList<CommTimer>();

		Bundle bundle = this.getIntent().getExtras();
		// Needs the launching intent to carry extras; if "handle" is absent, the field's current
		// value of 0 is kept.
		handle = bundle.getInt("handle", handle);

		boolean bImmerse = bundle.getBoolean("immerse", false);
		setImmerseAdjustEnable(bImmerse);
		setTabImmerseStyle(bImmerse);

		// The layout must be set before initUi and setTimerPageStyle, because both look up views
		// in it; initUi also needs list, which initSubView assigns.
		setContentView(R.layout.timerlist);

		setTitleVisibility(bundle.getBoolean("ShowTitle", true));

		initUi();
		setTimerPageStyle();
	}

	/**
	 *  设置定时列表页背景颜色以及文字颜色
	 */
	private void setTimerPageStyle() {

		if (styleWhite) {
			LinearLayout rl_page_color = (LinearLayout) findViewById(R.id.ll_timer_page);
			rl_page_color.setBackgroundColor(Color.WHITE);

			((TextView)findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
			((TextView)findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);

            ((TextView)findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
            ((TextView)findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);


			((TextView)findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);


            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
            ((LinearLayout)findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xffffffff);
            findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
		}

	}

	@Override
	protected void CallbackHandler(int type, int para1, int para2) {
		super.CallbackHandler(type, para1, para2);
		switch (type) {
		case CLib.UE_INFO_MODIFY:
			Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
			// A save or toggle is usually followed by one or more device-change events; the
			// delayed path merges them into one rebuild 800 ms after the last event.
			if (delayRefresh) {
				refreshDelay();
			} else {
				refresh();
			}
			checkStatus(type, para1, devInfo);
			break;
		case CLib.SAE_COMMON_CTRL_OK:
			Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
			break;
		// Add and delete failures arrive here as device events, separate from the immediate return
		// code checked in the delete button handler.
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
            AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
        case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
            AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same choice as the device-change callback: returning from the editor after a save sets
		// delayRefresh first, so the list waits for the device update.
		if (delayRefresh) {
			refreshDelay();
		} else {
			refresh();
		}
		checkStatus(0, handle, devInfo);
	}

	// 刷新界面
	private void refresh() {
		// Cleared before any early return, so a device that has no timers or has vanished leaves
		// no stale rows behind.
		showTimers.clear();
		refreshDev();
		if(devInfo == null) {
			showEmptyView(true);
			return;
		}
		// A device whose type has no registered class is shown as having no timers.
		if(ShareData.getDevTypeCallback().getDevTypeClass(devInfo) == null) {
			showEmptyView(true);
			return;
		}

		if (devInfo.com_udp_info == null
				|| devInfo.com_udp_info.comm_timer == null) {
			showEmptyView(true);
			return;			
		}
		// Replaces commTimers on every refresh; the adapter's click handlers hold timers from the
		// list that was current when their row was drawn.
		commTimers = devInfo.com_udp_info.comm_timer.getTimerList();
		
		if (commTimers == null || commTimers.size() == 0) {
			Log.d("DEBUG", "commTimers is " + "null");
			showEmptyView(true);
			return;
		}
		for (int i = 0; i < commTimers.size(); i++) {
			// Every entry is cast to LkThermostatTimer, so the list must only hold that type.
			LkThermostatTimer timerInfo = (LkThermostatTimer) commTimers.get(i);
			// Slide width is set per row index, so every row can be swiped open far enough to show
			// both buttons.
			list.setSlideWidth(i, slideWidth);
			TimerItem item = timerToItemData(timerInfo);
			if (item != null)
				showTimers.add(item);
		}
		showEmptyView(false);
	}

	private void refreshDelay() {
		// Dropping any pending run first means a burst of calls yields a single refresh 800 ms
		// after the last one; for example, calls at 0 ms and 500 ms give one refresh at 1300 ms.
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 800);
	}

	// 刷新设备
	private void refreshDev() {
		// 仅刷新单个设备
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo == null) {
			Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (slave != null) {
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle,  slave.dev_info);
			}
		}
	}

    /**
     * Draws rows from showTimers and acts on the matching CommTimer at the same index for
     * toggling, editing and deleting.
     */
    class TimerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showTimers.size();
		}

		@Override
		public Object getItem(int position) {
			return showTimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // Reuses recycled row views, so every branch below must reset colors, visibility and
		    // layout rules it may have changed for an earlier row.
		    View view = convertView;
			if (null == view) {
				LayoutInflater inflate = LayoutInflater.from(LinkonTimerListActivity.this);
				view = inflate.inflate(R.layout.list_style_timer_list, null);
			}
			final TimerItem itemData = (TimerItem) getItem(position);
			final LkThermostatTimer timer = (LkThermostatTimer) commTimers.get(position);


			final ImageView left_image = (ImageView) view.findViewById(R.id.image_left);
			final TextView timerTime = (TextView) view.findViewById(R.id.timer_time);
			TextView to_time = (TextView) view.findViewById(R.id.time_to);
			TextView to_next_day = (TextView) view.findViewById(R.id.next_day);
			TextView repeat = (TextView) view.findViewById(R.id.week_repeat);
			TextView timerAction = (TextView) view.findViewById(R.id.timer_action);
			ImageView lampColor = (ImageView) view.findViewById(R.id.lamp_color);
			CheckBox enable = (CheckBox) view.findViewById(R.id.timer_enable);
			View  normalContainer = view.findViewById(R.id.rl_normal_container);
			
			if (styleWhite) {
				normalContainer.setBackgroundColor(Color.WHITE);
				((RelativeLayout)view.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
				to_next_day.setTextColor(0x9A000000);
				to_time.setTextColor(0x9A000000);
				repeat.setTextColor(0x9A000000);
				timerAction.setTextColor(0x9A000000);
				// Disabled timers keep the same layout but have their icon and time text dimmed to
				// the 0x9A alpha grey.
				if(itemData.enable){
					timerTime.setTextColor(0xDA000000);
					left_image.clearColorFilter();
				}else{
					left_image.setColorFilter(0x9A000000);				
					timerTime.setTextColor(0x9A000000);
				}
				lampColor.setVisibility(View.GONE);
				view.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
				view.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
				enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			
			// 循环周期
			if (itemData.duration != 0) {
				if (itemData.enable)
					left_image.setImageResource(R.drawable.period_timer_enable);
				else
					left_image.setImageResource(R.drawable.period_timer_disable);
				int size = (int)getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
				timerTime.setTextSize(ScreenUtil.px2dp(LinkonTimerListActivity.this,size));
				to_time.setVisibility(View.VISIBLE);
				if (itemData.crossDay) {
					to_next_day.setVisibility(View.VISIBLE);
				} else {
					to_next_day.setVisibility(View.GONE);
				}
			} else {
				if (itemData.enable)
					left_image.setImageResource(R.drawable.one_way_timer_enable);
				else
					left_image.setImageResource(R.drawable.one_way_timer_disable);
				int size = (int)getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
				timerTime.setTextSize(ScreenUtil.px2dp(LinkonTimerListActivity.this,size));
				to_time.setVisibility(View.GONE);
				to_next_day.setVisibility(View.GONE);
			}
			// 不设置循环周期
			if (itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
				repeat.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int  margin = (int)getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(LinkonTimerListActivity.this,margin);
				lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.week_repeat);
				lp.addRule(RelativeLayout.RIGHT_OF,R.id.seperator);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);	
				timerAction.setLayoutParams(lp);
			} else {
				repeat.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int  margin = (int)getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(LinkonTimerListActivity.this,margin);
				lp2.addRule(RelativeLayout.ALIGN_LEFT,R.id.week_repeat);
				lp2.addRule(RelativeLayout.RIGHT_OF,R.id.seperator);
				lp2.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.image_left);	
				timerAction.setLayoutParams(lp2);
			}

			repeat.setText(itemData.weekDesc);
			timerTime.setText(itemData.timeDesc);
			timerAction.setText(itemData.action);
			lampColor.setColorFilter(itemData.color);
			enable.setChecked(itemData.enable);
			enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changes the shared timer object and sends it to the device at once; the
					// row's icon and text color are updated here, before any refresh arrives.
					timer.enable = !timer.enable;
					timer.modify(handle, 1);
					if (itemData.duration != 0) {
						if (itemData.enable)
							left_image.setImageResource(R.drawable.period_timer_enable);
						else
							left_image.setImageResource(R.drawable.period_timer_disable);
					} else {
						if (itemData.enable)
							left_image.setImageResource(R.drawable.one_way_timer_enable);
						else
							left_image.setImageResource(R.drawable.one_way_timer_disable);
					}

					if (timer.enable) {
						timerTime.setTextColor(0xDA000000);
						left_image.setImageResource(R.drawable.one_way_timer_enable);
						left_image.clearColorFilter();
					}	else {
						left_image.setImageResource(R.drawable.one_way_timer_disable);
						left_image.setColorFilter(0x9A000000);	
						timerTime.setTextColor(0x9A000000);
					}			
					
					// The device update caused by modify() will then be refreshed after the 800 ms
					// delay, not at once.
					delayRefresh = true;
				}
			});
			normalContainer.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    // Opens the editor that matches the timer kind: duration 0 gives style 5
                    // (on/off), any other value gives style 4 (period).
                    int style = (0 == itemData.duration? 5: 4);
                    gotoTimerEditPage(timer.id, style);
				}
			});
			View v1 = view.findViewById(R.id.rl_slide_container1);
			View v2 = view.findViewById(R.id.rl_slide_container2);
			v1.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    int style = (0 == itemData.duration? 5: 4);
                    gotoTimerEditPage(timer.id, style);
					// Closes the open swipe so the row is back in its normal state when the user
					// returns.
					list.cancelSwipe();
				}
			});

			v2.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
					if (timer != null) {
						// Only the immediate return code is checked here; a later failure comes
						// back as COMMON_UE_DEV_COMM_TIMER_DEL_FAILED in CallbackHandler, and a
						// success is shown through the next refresh.
						int err = timer.del(handle, 1);
						if (err != CLib.RS_OK) {
							AlertToast.showAlert(LinkonTimerListActivity.this,
									getString(R.string.common_fail));
						}
					}
					list.cancelSwipe();
				}
			});
			return view;
		}
	}

	/**
	 * Copies the fields the row needs and builds the time text; a period timer gets its start and
	 * off time on two lines, joined by "\n".
	 */
	private TimerItem timerToItemData(LkThermostatTimer timer) {

		TimerItem item = new TimerItem();
		item.timerId = timer.id;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(LinkonTimerListActivity.this);
		item.action = timer.getAction(LinkonTimerListActivity.this);
		item.type = timer.type;
		item.duration = timer.duration;

		if (timer.duration != 0) {
			item.timeDesc = timer.getTimerDesc(LinkonTimerListActivity.this) + "\n" + timer.getOffTimeDesc(LinkonTimerListActivity.this);

		} else {
			item.timeDesc = timer.getTimerDesc(LinkonTimerListActivity.this);
		}

		item.crossDay = timer.isCrossDay();

		return item;
	}

	/**
	 * Switches between the timer list and the empty-state panel; only the non-empty branch tells
	 * the adapter to redraw from showTimers.
	 */
	private void showEmptyView(boolean empty){
		if(empty){
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			int[] indexs = {1, 2};

            if (indexs != null && indexs.length != 2) {
                ImageView iv_style_onoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
                ImageView iv_style_period = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
                TextView tv_style_onoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
                TextView tv_style_period = (TextView) findViewById(R.id.tv_timer_empty_style_period);
                View rl_style_onoff = findViewById(R.id.rl_timer_empty_style_onoff);
                View rl_style_period = findViewById(R.id.rl_timer_empty_style_period);

                int color_timer_disable = getResources().getColor(R.color.timer_list_item_seperator);
                if (indexs.length == 0) {
                    iv_style_onoff.setImageResource(R.drawable.one_way_timer_disable);
                    iv_style_period.setImageResource(R.drawable.period_timer_disable);

                    tv_style_onoff.setTextColor(color_timer_disable);
                    tv_style_period.setTextColor(color_timer_disable);

                    rl_style_onoff.setClickable(false);
                    rl_style_period.setClickable(false);
                } else if (indexs[0] == 0) {
                    iv_style_period.setImageResource(R.drawable.period_timer_disable);
                    tv_style_period.setTextColor(color_timer_disable);
                    rl_style_period.setClickable(false);
                } else if (indexs[0] == 1) {
                    iv_style_onoff.setImageResource(R.drawable.one_way_timer_disable);
                    tv_style_onoff.setTextColor(color_timer_disable);
                    rl_style_onoff.setClickable(false);
                }
            }
		}else{
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Assigns the swipe list and routes the empty panel's two style buttons through
		// baseViewOnClickListerCallBack.
		list = (SwipeList) findViewById(R.id.swipe_list);
		setOnClickListner(
                findViewById(R.id.rl_timer_empty_style_onoff),
                findViewById(R.id.rl_timer_empty_style_period));
	}

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The empty-state shortcuts open a new timer in the editor, using the same styles as the
        // add dialog: 5 for on/off and 4 for period.
        int id = v.getId();
        if (id == R.id.rl_timer_empty_style_onoff) {
            gotoTimerEditPage(-1, 5);
        } else if (id == R.id.rl_timer_empty_style_period) {
            gotoTimerEditPage(-1, 4);
        }
    }
}
