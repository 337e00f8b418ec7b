/*
 * Shows the timers of one device handle in a swipeable list, where the user can add, edit, enable
 * or disable, and delete them. onCreate reads the handle and builds the title bar and adapter.
 * refresh runs from onResume or from library callbacks; it uses refreshDev to re-read the timer
 * container, copies the shown timers into commTimers and switches between the list and the empty
 * view. The adapter draws rows from commTimers, and its listeners call modify or del directly on
 * the timer objects. When delayRefresh is set after a toggle or a returned save, the next refresh
 * goes through the handler and waits 8 seconds.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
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
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class HeatingNewTimerListActivity extends BaseActivity
{
	/**
	 * 当定时编辑页面保存了定时信息后, 结束保存后的子activity的code
	 */
	public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
	
	/**
	 * A filtered copy of the device timers that the adapter reads directly; refresh clears and
	 * refills it, so every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<CommTimer> commTimers;
	/**
	 * The source timer container, read either from the RF slave or from the device UDP info. If
	 * both lookups fail it keeps its old value, but refresh checks devInfo first and shows the
	 * empty view.
	 */
	private CommTimerInfo mCommTimers;
	private SwipeList list;
	private TimerListAdapter adapter = new TimerListAdapter();;
	/**
	 * This is not reassigned anywhere in this class, so the white colour branches in
	 * setTimerPageStyle and getView always run.
	 */
	private boolean styleWhite = true;

	private DevInfo devInfo;
	private int handle;
	/**
	 * When true, the next refresh request is postponed by 8 seconds instead of running at once;
	 * runnableRef clears it after the refresh.
	 */
	private boolean delayRefresh = false;

	/**
	 * The sum of the two slide container widths, computed in initUi and passed to the list for
	 * each row in refresh.
	 */
	private int slideWidth = 0;
	/**
	 * The default cap of 32 is replaced by max_timer_count - 1 whenever that count is positive;
	 * for example, a count of 33 gives 32. The add button checks timerCount against this cap.
	 */
	private int maxTimerNum = 32;
	private int timerCount = 0;
	
	private Handler handler = new Handler();
	/**
	 * Clearing the flag after the refresh means that one deferred refresh uses up one setting of
	 * delayRefresh.
	 */
	private Runnable runnableRef = new Runnable()
	{
		public void run()
		{
			refresh();
			delayRefresh = false;
		}
	};
	
	/**
	 * 打开定时编辑页面
	 */
	private void gotoTimerEditPage(int timerId, int timerType) {
        // An id of -1 is what every add path passes. The style is 1 for an on/off timer and 3 for
        // a period timer, as mapped in showStyeChooseDialog and baseViewOnClickListerCallBack.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("id", timerId);
        bundle.putInt("style", timerType);
        intent.putExtras(bundle);
        intent.setClass(this, HeatingNewTimerEditActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
    }
	
	private void initUi()
	{
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Blocks adding once the shown timer count reaches the cap. With maxTimerNum 32
				// and 32 rows, a toast appears instead of the type dialog.
				if(timerCount >= maxTimerNum)
				{
					AlertToast.showAlert(HeatingNewTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				}
				else
				{
					showStyeChooseDialog(0);
				}
			}
		});
		// list must already be assigned by initSubView before this point, because setAdapter is
		// called on it below.
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);

		list.setAdapter(adapter);
	}

	private void refresh()
	{
		// The list is cleared before refreshDev so that rows from the previous read never stay
		// behind next to new ones.
		commTimers.clear();
		refreshDev();
		if (devInfo == null)
		{
			showEmptyView(true);
		}
		else if (mCommTimers != null && mCommTimers.timers != null && mCommTimers.timers.size() != 0)
		{
			for (CommTimer tm : mCommTimers.timers)
			{
				//过滤掉类型为6的扩展定时
				if (tm instanceof CommTimerExtHv && tm.type == 6)
				{
					continue;
				}
				// The index passed is commTimers.size() before the add, which is the position this
				// timer will take in the list.
				list.setSlideWidth(commTimers.size(), slideWidth);
				commTimers.add(tm);
				timerCount = commTimers.size();
			}

			if (timerCount == 0)
			{
				showEmptyView(true);
			}
			else
			{
				showEmptyView(false);
			}
		}
		else
		{
			Log.d("DEBUG", "commTimers is null");
			showEmptyView(true);
		}
	}

	private void refreshDelay()
	{
		// Removing the pending runnable first collapses repeated calls into a single refresh, 8
		// seconds after the last call.
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 8000);
	}

	private void refreshDev()
	{

		// The handle is tried as an RF slave first, and a virtual DevInfo is built for it; only
		// when that fails is it looked up as a normal device.
		Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null)
		{
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			mCommTimers = slave.comm_timer;
		}
		else
		{
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (devInfo != null&&devInfo.com_udp_info!=null)
			{
				mCommTimers=devInfo.com_udp_info.comm_timer;
			}
		}
		if(mCommTimers!=null&&mCommTimers.max_timer_count>0)
		{
			maxTimerNum = mCommTimers.max_timer_count - 1;
		}
	}

	private void setTimerPageStyle()
	{
		if (styleWhite)
		{
			((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(Color.WHITE);
			((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
			((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
			((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
			((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
			((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
			((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(Color.WHITE);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
		}
	}

	private void showEmptyView(boolean empty)
	{
		// Only the non-empty branch notifies the adapter; the empty branch hides the list, so
		// stale rows are not seen.
		if (empty == true)
		{
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
		}
		else
		{
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showStyeChooseDialog(int index)
	{
		StripDialog dialog = new StripDialog(this);
		// Maps dialog positions to typeArray entries. With {0,1} both types are offered in their
		// original order.
		int[] menuItemMap = {0,1};
		String[] itemArray = new String[menuItemMap.length];
		String[] typeArray = new String[] { getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};
		for (int i = 0; i < itemArray.length; i++)
		{
			itemArray[i] = typeArray[menuItemMap[i]];
		}
		dialog.setItems(itemArray);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener()
		{
			
			@Override
			public void onItemClick(StripDialog dialog, String text, int index)
			{
				// The choice is matched by its text rather than by index, so it follows the
				// strings whatever the order of menuItemMap.
				if (text.equals(getString(R.string.timer_style_onoff)))
				{
					dialog.dismiss();
					gotoTimerEditPage(-1, 1);
				} else if (text.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					gotoTimerEditPage(-1, 3);
				}
			}
		});

		dialog.show();
	}
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		switch (what)
		{
		case CLib.SAE_COMMON_CTRL_OK:
			Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
			break;
		case CLib.UE_INFO_MODIFY:
			Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
			// A device info change refreshes the list, either at once or after 8 seconds when a
			// recent edit or toggle set delayRefresh.
			if (delayRefresh)
			{
				refreshDelay();
			} 
			else 
			{
				refresh();
			}
			checkStatus(what, arg1, devInfo);
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			// On a control failure the list is rebuilt from the library data, which undoes a local
			// enable flip made by the checkbox listener.
			refresh();
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
			refresh();
			AlertToast.showAlert(getApplicationContext(),getString(R.string.phone_adddevice_fail));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
			refresh();
			AlertToast.showAlert(getApplicationContext(),getString(R.string.linkage_del_family_failed));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
			// A time conflict only shows a toast and leaves the list as it is.
			AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
			break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		final int vId = v.getId();
		if (R.id.rl_timer_empty_style_onoff == vId)
		{
			gotoTimerEditPage(-1, 1);
		} 
		else if (R.id.rl_timer_empty_style_period == vId)
		{
			gotoTimerEditPage(-1, 3);
		}
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);
		setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),
				findViewById(R.id.rl_timer_empty_style_period));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result code is checked, not the request code, so any child that finishes with 9527
		// postpones the next refresh.
		if(ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode)
		{
			delayRefresh=true;
			Log.d("DEBUG", "delayRefresh = "+delayRefresh);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		commTimers = new ArrayList<CommTimer>();
		Bundle bundle = getIntent().getExtras();
		// If the extras have no handle, the current field value (0 by default) is kept.
		handle = bundle.getInt("handle", handle);
		
		this.setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
		this.setTabImmerseStyle(bundle.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);
		setTitleVisibility(bundle.getBoolean("ShowTitle", true));
		initUi();
		setTimerPageStyle();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (delayRefresh) 
		{
			refreshDelay();
		} 
		else
		{
			refresh();
		}
		// Runs after every resume, using the devInfo that refresh or refreshDev has just loaded.
		checkStatus(0, handle, devInfo);
	}
	
	class TimerListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
		return commTimers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return commTimers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so every view below is set for each position; otherwise a reused
			// row would keep the icon, visibility or listeners of an earlier timer.
			if (null == convertView)
			{
				convertView = LayoutInflater.from(HeatingNewTimerListActivity.this).inflate(
						R.layout.list_style_timer_list, null);
			}
			final CommTimer timer = commTimers.get(position);

			final ImageView leftImg = (ImageView) convertView.findViewById(R.id.image_left);
			final TextView tHour = (TextView) convertView.findViewById(R.id.timer_time);
			final TextView tTo = (TextView) convertView.findViewById(R.id.time_to);
			final TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
			final TextView tWeekRepeat = (TextView) convertView.findViewById(R.id.week_repeat);
			final TextView tAction = (TextView) convertView.findViewById(R.id.timer_action);
			final ImageView ivLampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
			final CheckBox cbEnable = (CheckBox) convertView.findViewById(R.id.timer_enable);
			View normalContainer = convertView.findViewById(R.id.rl_normal_container);
			
			if (styleWhite)
			{
				normalContainer.setBackgroundColor(Color.WHITE);

				// The 0x9a alpha dims secondary text. The time text uses 0xda when the timer is
				// enabled and 0x9a when it is disabled.
				nextDay.setTextColor(0x9a000000);
				tTo.setTextColor(0x9a000000);
				tWeekRepeat.setTextColor(0x9a000000);
				tAction.setTextColor(0x9a000000);
				if (timer.enable)
				{
					tHour.setTextColor(0xda000000);
					leftImg.clearColorFilter();
				} 
				else
				{
					leftImg.setColorFilter(0x9a000000);
					tHour.setTextColor(0x9a000000);
				}
				

				ivLampColor.setVisibility(View.GONE);

				convertView.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
				convertView.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
				((RelativeLayout) convertView.findViewById(R.id.rl_slide_container1))
						.setBackgroundColor(0x33000000);

				cbEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			// Type 3 is the period timer: it shows a start and an end time, the "to" label, and a
			// next-day mark when the period crosses midnight.
			if (timer.type == 3) {
				if(timer.enable)
				{
					leftImg.setImageResource(R.drawable.period_timer_enable);
				}
				else
				{
					leftImg.setImageResource(R.drawable.period_timer_disable);
				}
				
				int periodTimeSize = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_period_time_txt);
				tHour.setTextSize(ScreenUtil.px2dp(HeatingNewTimerListActivity.this, periodTimeSize));

				tTo.setVisibility(View.VISIBLE);
				if (timer.isCrossDay()) {
					nextDay.setVisibility(View.VISIBLE);
				} else {
					nextDay.setVisibility(View.GONE);
				}
			} else {
				if (timer.enable) {
					leftImg.setImageResource(R.drawable.one_way_timer_enable);
				} else {
					leftImg.setImageResource(R.drawable.one_way_timer_disable);
				}
				
				int singleTimeSize = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_single_time_txt);
				tHour.setTextSize(ScreenUtil.px2dp(HeatingNewTimerListActivity.this, singleTimeSize));

				tTo.setVisibility(View.GONE);
				nextDay.setVisibility(View.GONE);
			}

			String weekDesc = timer.getRepeatDescV2(HeatingNewTimerListActivity.this);
			// When the repeat text is the "no day" string, the repeat view is made INVISIBLE so it
			// keeps its space, and the action text is centred vertically; otherwise the action
			// text is aligned to the bottom of the left icon.
			if (weekDesc.equals(getString(R.string.timer_week_no_day)))
			{
				tWeekRepeat.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				int hMargin = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(HeatingNewTimerListActivity.this, hMargin);
				params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				params1.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				params1.addRule(RelativeLayout.CENTER_VERTICAL);
				tAction.setLayoutParams(params1);
			}
			else
			{
				tWeekRepeat.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				int hMargin = getResources().getDimensionPixelSize(
						R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(HeatingNewTimerListActivity.this, hMargin);
				params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				params1.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				params1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				tAction.setLayoutParams(params1);
			}
			tWeekRepeat.setText(weekDesc);
			if (timer.type == 3) {
				// A period row shows the on time and the off time on two lines of the same text
				// view.
				tHour.setText(timer.getTimerDesc(HeatingNewTimerListActivity.this) + "\n"
						+ timer.getOffTimeDesc(HeatingNewTimerListActivity.this));
			} else {
				tHour.setText(timer.getTimerDesc(HeatingNewTimerListActivity.this));
			}
			
			tAction.setText(timer.getAction(HeatingNewTimerListActivity.this));
			ivLampColor.setColorFilter(0);
			cbEnable.setChecked(timer.enable);
			cbEnable.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The local enable flag is flipped before modify is called, so the row redraws
					// at once. A later failure callback runs refresh, which restores the row from
					// library data.
					timer.enable = !timer.enable;
					timer.modify(handle, 0);
					
					if (timer.type == 3) {
						if(timer.enable)
						{
							leftImg.setImageResource(R.drawable.period_timer_enable);
						}
						else
						{
							leftImg.setImageResource(R.drawable.period_timer_disable);
						}
					} else {
						if (timer.enable) {
							leftImg.setImageResource(R.drawable.one_way_timer_enable);
						} else {
							leftImg.setImageResource(R.drawable.one_way_timer_disable);
						}
					}
					if (timer.enable)
					{
						tHour.setTextColor(0xda000000);
						leftImg.clearColorFilter();
					} 
					else
					{
						leftImg.setColorFilter(0x9a000000);

						tHour.setTextColor(0x9a000000);
					}
					// Postpones the next refresh so that an info change arriving right after the
					// toggle does not redraw the row at once.
					delayRefresh = true;
				}
			});
			normalContainer.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Opens the edit page for this existing timer, passing its id and type.
					gotoTimerEditPage(timer.id, timer.type);
				}
			});

			View slideContainer1 = convertView.findViewById(R.id.rl_slide_container1);
			View slideContainer2 = convertView.findViewById(R.id.rl_slide_container2);
			slideContainer1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					gotoTimerEditPage(timer.id, timer.type);
					// Closes the swiped row after the action so that it does not stay open when
					// the user comes back.
					list.cancelSwipe();
				}
			});
			slideContainer2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (null != timer)
					{
						
						// A non-zero return shows a failure toast. The row is not removed here; it
						// disappears when a later refresh rebuilds commTimers.
						int ret = timer.del(handle, 0);
						
						if (0 != ret)
						{
							AlertToast.showAlert(HeatingNewTimerListActivity.this,
									getString(R.string.common_fail));
						}
					}
					list.cancelSwipe();
				}
			});
			return convertView;
		}

	}
}
