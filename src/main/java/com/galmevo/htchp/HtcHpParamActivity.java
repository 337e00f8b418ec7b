/*
 * Lists device parameters whose labels and ranges come from three resource arrays, shows each as a
 * list row with the device's current value, and lets the user pick a new value for a row with a
 * wheel dialog. Edits are kept locally in settingItems, and the shared setParam flag and actCount
 * counter stop device refreshes from overwriting them. On send, doSetParam copies every row into
 * the device object and issues a user config command, then a work config command. CallbackHandler
 * counts the completions back down, then requests a fresh device read.
 */
package com.galmevo.htchp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.DialogActivityCallback;
import com.ixnezo.view.WheelSlideDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtcHpParamActivity extends BaseActivity implements View.OnClickListener, DialogActivityCallback
{
	/**
	 * One entry per parameter, in resource order; the list position is the key that setHtcHpParam
	 * and setItemValue use to map a row to a device field.
	 */
	private ArrayList<SettingItem> settingItems = new ArrayList<HtcHpParamActivity.SettingItem> ();
	private ListView exListSettings;
	private SettingAdapter settingsAdapter;
	private Button btDone;
	/**
	 * Device identifier taken from the launching intent and passed to every lookup and command.
	 */
	private int handle;
	/**
	 * Position of the row whose wheel dialog is open; setDialogRet and setLocalData write to this
	 * row.
	 */
	private int setIndex;
	private String setValue;
	/**
	 * Number of config commands accepted but not yet answered by a SAE_COMMON_CTRL callback; while
	 * nonzero, refreshView keeps device data out of the list.
	 */
	private int actCount = 0;
	/**
	 * True once the user has changed a value locally, so device refreshes do not overwrite the
	 * edit before it is sent.
	 */
	private boolean setParam = false;

	public class SettingItem
	{
		public String label;
		public String unit;
		public int value;
		public int rangeMin;
		public int rangeMax;
		public boolean expanded;

		public SettingItem (String label, int rangeMin, int rangeMax)
		{
			this.label = label;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;

			// Starts at the lower bound until setItemValue loads the device's real value.
			this.value = this.rangeMin;
		}
	}

	public class ViewHolder
	{
		public View bar;
		public ImageView icon;
		public TextView title;
		public TextView content;
		public ImageView arrow;

		public void initHolderView (View v)
		{
			bar = v.findViewById(R.id.expand_list_arrow_layout);
			icon = (ImageView)v.findViewById(R.id.list_icon);
			title = (TextView)v.findViewById(R.id.list_title);
			content = (TextView)v.findViewById(R.id.list_content);
			arrow = (ImageView)v.findViewById(R.id.list_arrow);
		}

		/**
		 * Binds one row: the value text is the number followed by its unit, and the arrow image
		 * shows whether that row's dialog is open.
		 */
		public void refreshView (int position)
		{
			SettingItem item = settingItems.get(position);
			icon.setVisibility(View.GONE);
			title.setText(item.label);
			content.setTextColor(main_color);
			content.setText(Integer.toString(item.value) + item.unit);
			arrow.setColorFilter(main_color);
			if (item.expanded)
			{
				arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			}
			else
			{
				arrow.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			}
		}
	}

	public class SettingAdapter extends BaseAdapter
	{
		SettingAdapter (Context context)
		{
		}

		/**
		 * Marks the row expanded and redraws it before showing the dialog, so the arrow changes
		 * while the user picks; setDialogRet clears the flag.
		 */
		private void onClickBar (int position)
		{
			setIndex = position;
			
			WheelSlideDialog wsdialog = new WheelSlideDialog(HtcHpParamActivity.this, HtcHpParamActivity.this);
			wsdialog.setBackgroud(getResources().getDrawable(R.color.air_plug_dialog_bg));
			SettingItem item = settingItems.get(position);
			item.expanded = true;
			refreshView();
			wsdialog.setWheelRange(item.rangeMin, item.rangeMax);
			wsdialog.setCancelable(true);
			// The wheel is indexed from zero at rangeMin, so the offset is taken; for a range of
			// -10..20 and a value of 5, the wheel starts at index 15.
			wsdialog.setCurItem(item.value - item.rangeMin);
			wsdialog.show();
		}

		/**
		 * Runs on every bind because recycled row views are reused, so the listener must capture
		 * the position currently shown.
		 */
		public void addClickListener (ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View arg0)
				{
					onClickBar(position);
				}
			});
		}

		@Override
		public View getView (final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// Inflates a new row only when the list has no recycled view; otherwise it reuses the
			// holder stored in the view's tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = getLayout(R.layout.expand_list_style_arrow);
				viewHolder.initHolderView(convertView);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.refreshView(position);
			addClickListener(viewHolder, position);

			return convertView;
		}

		@Override
		public int getCount ()
		{
			return settingItems.size();
		}

		@Override
		public SettingItem getItem (int i)
		{
			return settingItems.get(i);
		}

		@Override
		public long getItemId (int i)
		{
			return i;
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_param_settings);
		getIntentData();
		initData();
		initView();

	}

	// get data from Intent
	private void getIntentData ()
	{
		// Falls back to handle 0 when the extra is absent.
		handle = getIntent().getExtras().getInt("handle", 0);
	}

	// set list data
	private void initData ()
	{
		// Asks for a full device refresh; the values reach the list later, through UE_INFO_MODIFY
		// and onStart calling refreshView.
		CLib.ClCommUdpRefreshDevAllInfo(handle);
		String setItems[] = getResources().getStringArray(R.array.setting_items_label);
		int itemMins[] = getResources().getIntArray(R.array.setting_items_range_min);
		int itemMaxs[] = getResources().getIntArray(R.array.setting_items_range_max);
		// The label, minimum and maximum arrays are matched by index, so a length mismatch stops
		// the screen rather than building rows with missing bounds.
		if (setItems.length != itemMins.length || setItems.length != itemMaxs.length)
		{
			throw new RuntimeException("setting items define error");
		}
		for (int i = 0; i < setItems.length; i++)
		{
			settingItems.add(new SettingItem(setItems[i], itemMins[i], itemMaxs[i]));
		}
	}

	// init views
	private void initView ()
	{
		this.setTitleVisibility(true);
		setTitle(getString(R.string.param_settings_title));
		this.setBackButtonVisibility(true);

		// exListSettings is assigned only in initSubView, so that method must have run before this
		// point.
		exListSettings.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		exListSettings.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		exListSettings.setDividerHeight(2);

		settingsAdapter = new SettingAdapter(this);
		exListSettings.setAdapter(settingsAdapter);
	}

	// init subview
	@Override
	protected void initSubView ()
	{
		super.initSubView();
		exListSettings = (ListView)findViewById(R.id.param_setting_expandview);
		btDone = (Button)findViewById(R.id.param_done);
		this.setSubViewOnClickListener(btDone);
	}

	// refresh views
	private void refreshView ()
	{
		// Device values are pulled only when no local edit is pending and no command is
		// outstanding; otherwise a UE_INFO_MODIFY arriving mid-edit would replace the user's
		// choices.
		if(!setParam && actCount == 0)
		{
			refreshData();
		}
		
		// show data
		settingsAdapter.notifyDataSetChanged();
	}

	private void refreshData()
	{
		// Each step of the lookup can return null when the device is not yet known, and any null
		// leaves the list unchanged.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null)
		{

			HtcHp devSubInfo = (HtcHp)devInfo.com_udp_info.device_info;
			if (devSubInfo != null)
			{
				setItemValue(devSubInfo);
			}
		}
	}

	// handle clicks on sub views
	@Override
	protected void baseViewOnClickListerCallBack (View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.param_done:
					onClickDone();
					break;
			}
		}
	}

	// deal with done op
	void onClickDone ()
	{
		doSetParam();
	}

	// handle device and config callbacks
	@Override
	protected void CallbackHandler (int msgType, int param1, int param2)
	{
		switch (msgType)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
			{
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
				if (dev != null)
				{
					checkStatus(msgType, param1, dev);
				}
				break;
			}
			// Device data changed; refreshView decides whether the change may overwrite the list.
			case CLib.UE_INFO_MODIFY:
				refreshView();
				break;
			// Each reply settles one of the commands counted in doSetParam. Only when the count
			// reaches zero are edits cleared and fresh data requested. The page then closes on
			// every success reply.
			case CLib.SAE_COMMON_CTRL_OK:
				actCount--;
				if(actCount == 0)
				{
					setParam = false;
					CLib.ClCommUdpRefreshDevAllInfo(handle);
				}
				finish();
				break;
			// Same bookkeeping as a success, but the page stays open and a failure message is
			// shown.
			case CLib.SAE_COMMON_CTRL_FAILED:
				actCount--;
				if(actCount == 0)
				{
					setParam = false;
					CLib.ClCommUdpRefreshDevAllInfo(handle);
				}
				AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
				break;
		}
	}

	// set user and work config
	private void doSetParam ()
	{
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null)
		{
			HtcHp devSubInfo = (HtcHp)devInfo.com_udp_info.device_info;
			if (devSubInfo != null)
			{
				// Copies every row into the device object before sending, not only the edited row.
				setHtcHpParam(devSubInfo);
				// The work config is sent only if the user config was accepted. A rejected work
				// config leaves actCount at 1, so the pending user config reply still drops it
				// back to 0.
				if(devSubInfo.setUserConfig(handle) == CLib.RS_OK)
				{
					actCount++;
					if(devSubInfo.setWorkConfig(handle) == CLib.RS_OK)
					{
						actCount++;
					}
					else
					{
						AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
					}
				}
				else
				{
					// Nothing was sent, so pending state is cleared and refreshes are allowed
					// again.
					actCount = 0;
					setParam = false;
					AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
				}
			}
		}
	}

	@Override
	public void onClick (View arg0)
	{
		doSetParam();
	}

	private void printHtcHp (HtcHp devSubInfo)
	{
		Log.Activity.d("devSubInfo.w_config.fan_mode = " + devSubInfo.w_config.fan_mode);
		Log.Activity.d("devSubInfo.u_config.work_mode = " + devSubInfo.u_config.work_mode);
		Log.Activity.d("devSubInfo.u_config.temp = " + devSubInfo.u_config.temp);
		Log.Activity.d("devSubInfo.w_config.return_diff_temp = " + devSubInfo.w_config.return_diff_temp);
		Log.Activity.d("devSubInfo.w_config.heat_defrost_circle = " + devSubInfo.w_config.heat_defrost_circle);
		Log.Activity.d("devSubInfo.w_config.start_heat_defrost_temp = " + devSubInfo.w_config.start_heat_defrost_temp);
		Log.Activity.d("devSubInfo.w_config.stop_heat_defrost_temp = " + devSubInfo.w_config.stop_heat_defrost_temp);
		Log.Activity.d("devSubInfo.w_config.stop_heat_defrost_time = " + devSubInfo.w_config.stop_heat_defrost_time);
		Log.Activity.d("devSubInfo.w_config.devSubInfo.w_config.return_cold_switch " + devSubInfo.w_config.return_cold_switch);
		Log.Activity.d("devSubInfo.w_config.backlight_delay_time = " + devSubInfo.w_config.backlight_delay_time);
		Log.Activity.d("devSubInfo.w_config.sysfunc = " + devSubInfo.w_config.sysfunc);
		Log.Activity.d("---------------------------------------------------------");
	}

	/**
	 * Inverse of setItemValue. Four rows each replace a single bit of sysfunc and keep the other
	 * bits: row 8 is bit 0, row 9 bit 1, row 13 bit 2 and row 11 bit 3.
	 */
	private void setHtcHpParam (HtcHp devSubInfo)
	{
		for (int i = 0; i < settingItems.size(); i++)
		{
			SettingItem item = settingItems.get(i);
			switch (i)
			{
				case 0:
					devSubInfo.w_config.fan_mode = item.value;
					break;
				case 1:
					devSubInfo.u_config.work_mode = item.value;
					break;
				case 2:
					devSubInfo.u_config.temp = item.value;
					break;
				case 3:
					devSubInfo.w_config.return_diff_temp = item.value;
					break;
				case 4:
					devSubInfo.w_config.heat_defrost_circle = item.value;
					break;
				case 5:
					devSubInfo.w_config.start_heat_defrost_temp = item.value;
					break;
				case 6:
					devSubInfo.w_config.stop_heat_defrost_temp = item.value;
					break;
				case 7:
					devSubInfo.w_config.stop_heat_defrost_time = item.value;
					break;
				case 8:
					// Clears bit 0, then ORs in the value; with sysfunc 0b1011 and value 0 this
					// gives 0b1010. A value above 1 would also set other bits, so the row range
					// must be 0..1.
					devSubInfo.w_config.sysfunc = (devSubInfo.w_config.sysfunc & (~1)) | (item.value);
					break;
				case 9:
					devSubInfo.w_config.sysfunc = (devSubInfo.w_config.sysfunc & (~2)) | (item.value << 1);
					break;
				case 10:
					// Only the value 1 turns the switch on; any other value turns it off.
					devSubInfo.w_config.return_cold_switch = ((item.value == 1)?true:false);
					break;
				case 11:
					devSubInfo.w_config.sysfunc = (devSubInfo.w_config.sysfunc & (~8)) | (item.value << 3);
					break;
				case 12:
					// Narrowed to a byte, so only values in -128..127 survive unchanged.
					devSubInfo.w_config.eheat_value = (byte)item.value;
					break;
				case 13:
					devSubInfo.w_config.sysfunc = (devSubInfo.w_config.sysfunc & (~4)) | (item.value << 2);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void setDialogRet (String result)
	{
		// Called when the wheel dialog returns; the result is parsed as a decimal integer.
		setValue = result;
		settingItems.get(setIndex).expanded = false;
		// An unchanged pick leaves setParam false, so device refreshes still apply.
		if(Integer.valueOf(setValue) != settingItems.get(setIndex).value)
		{
			setParam = true;
			setParamLocal();
		}
	}

	@Override
	public String getDialogRet ()
	{
		return setValue;
	}

	/**
	 * Loads the device state into the rows by position and resets each unit, adding the
	 * temperature unit or "min" only for the rows that need one.
	 */
	private void setItemValue (HtcHp devSubInfo)
	{
		for (int i = 0; i < settingItems.size(); i++)
		{
			settingItems.get(i).unit = "";
			switch (i)
			{
				case 0:
					settingItems.get(i).value = devSubInfo.w_config.fan_mode;
					break;
				case 1:
					settingItems.get(i).value = devSubInfo.u_config.work_mode;
					break;
				case 2:
					settingItems.get(i).value = devSubInfo.u_config.temp;
					settingItems.get(i).unit = MyUtils.getTempUintString(this);
					break;
				case 3:
					settingItems.get(i).value = devSubInfo.w_config.return_diff_temp;
					settingItems.get(i).unit = MyUtils.getTempUintString(this);
					break;
				case 4:
					settingItems.get(i).value = devSubInfo.w_config.heat_defrost_circle;
					settingItems.get(i).unit = "min";
					break;
				case 5:
					// The byte cast keeps the low eight bits as a signed value, so a stored 250
					// would read as -6.
					settingItems.get(i).value = (byte)devSubInfo.w_config.start_heat_defrost_temp;
					settingItems.get(i).unit = MyUtils.getTempUintString(this);
					break;
				case 6:
					settingItems.get(i).value = devSubInfo.w_config.stop_heat_defrost_temp;
					settingItems.get(i).unit = MyUtils.getTempUintString(this);
					break;
				case 7:
					settingItems.get(i).value = devSubInfo.w_config.stop_heat_defrost_time;
					settingItems.get(i).unit = "min";
					break;
				case 8:
					// Flag rows read one bit of sysfunc shifted down to 0 or 1, matching the
					// positions written in setHtcHpParam.
					settingItems.get(i).value = (devSubInfo.w_config.sysfunc & 0x01);
					break;
				case 9:
					settingItems.get(i).value = ((devSubInfo.w_config.sysfunc & 0x02) >> 1);
					break;
				case 10:
					settingItems.get(i).value = (devSubInfo.w_config.return_cold_switch?1:0);
					break;
				case 11:
					settingItems.get(i).value = ((devSubInfo.w_config.sysfunc & 0x08) >> 3);
					break;
				case 12:
					settingItems.get(i).value = devSubInfo.w_config.eheat_value;
					settingItems.get(i).unit = MyUtils.getTempUintString(this);
					break;
				case 13:
					settingItems.get(i).value = ((devSubInfo.w_config.sysfunc & 0x04) >> 2);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Applies the dialog result to the list only when the device can still be found, then redraws.
	 * Because setParam is already true, the redraw skips the device read.
	 */
	private int setParamLocal()
	{
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null)
		{
			HtcHp devSubInfo = (HtcHp)devInfo.com_udp_info.device_info;
			if (devSubInfo != null)
			{
				setLocalData(Integer.valueOf(setValue));
				refreshView();
			}
		}
		return 2;
	}
	
	private void setLocalData(int val)
	{
		// Only the row at setIndex receives the value, whichever case matches.
		for (int i = 0; i < settingItems.size(); i++)
		{
			switch (i)
			{
			case 0:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 1:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 2:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 3:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 4:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 5:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 6:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 7:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 8:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 9:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 10:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 11:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 12:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			case 13:
				if(i == setIndex)
					settingItems.get(i).value = val;
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
		// Redraws on each return to the screen; this pulls device values only while no edit or
		// command is pending.
		refreshView();
	}

}
