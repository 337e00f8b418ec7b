/*
 * Shows a one-row settings list for an RF body-detect device and lets the user pick the device's
 * alarm time from a wheel dialog. onResume and the UE_INFO_MODIFY callback for this activity's
 * handle both call refreshData. refreshData looks the object up by handle, takes the alarm time
 * from the device's HmBodyInfo data and rebuilds mData through refreshDisPlay. ListAdapter draws
 * the mData rows through ViewHolder, and tapping the time row opens showTimeDialog, which sends
 * the chosen time through CLib. The row's text changes only when a later refresh rebuilds mData.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.ixnezo.clib.RFDevStatu;

@Deprecated
public class InductionSettingsActivity extends BaseActivity
{
	/**
	 * Row models read by ListAdapter. Each map uses the keys title, desp, chekbox and enable, and
	 * getView reads them back under the same spellings.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ListView list;
	private Bundle Extras;
	private DevInfo devInfo = null;
	private ListAdapter adapter;
	private Obj obj;
	/**
	 * Object handle taken from the intent extras. It is used for lookups, for filtering callbacks
	 * and as the target of the control command, and it defaults to 0 when there are no extras or
	 * no handle key.
	 */
	private int handle;
	/**
	 * Set only when the looked-up object is a Slave whose rfdev has type D_T_HM_BODY_DETECT.
	 * Otherwise it keeps its previous value, which starts as null.
	 */
	private CommDetectorAlarmTime alarm_time;
	/**
	 * Pads the minute and second parts to two digits, so 5 becomes 05.
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	private int color_2;
	
	private void addItemMap(String title, String desp, boolean enable, boolean checkbox)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("desp", desp);
		map.put("chekbox", checkbox);
		map.put("enable", enable);
		mData.add(map);
	}
	
	private void getExtas()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle", 0);
	}
	
	/**
	 * Builds the time row's text from alarm_time.time[2], split into minutes and seconds. With no
	 * alarm data, an array shorter than three, or a value of 0, it returns the fixed 00-minute
	 * 15-second text. Otherwise the singular unit word is used when a part is 0 or 1. For 75,
	 * 75/60 = 1 picks the singular minute word and 75%60 = 15 the plural seconds word, giving 01,
	 * minute word, 15, seconds word.
	 */
	private String getTimeDesp()
	{
		String desp = " 00" + getString(R.string.timeformat_min) + "15" + getString(R.string.timeformat_seconds);
		if (null != alarm_time && null != alarm_time.time && alarm_time.time.length >= 3)
		{
			int time = alarm_time.time[2];
			System.out.println("---time: " + time);
			if(0 == time)
				return desp;
			
			String min = getString(R.string.timeformat_mins);
			String sec = getString(R.string.timeformat_seconds);
			if (time / 60 == 0 || time / 60 == 1)
				min = getString(R.string.timeformat_min);
			
			if (time % 60 == 0 || time % 60 == 1)
				sec = getString(R.string.timeformat_second);
			
			desp = nf.format(time / 60) + min + nf.format(time % 60) + sec;
		}
		
		return desp;
	}
	
	private void initRes()
	{
		color_2 = getResources().getColor(R.color.dark);
	}
	
	private void refreshData()
	{
		// The object is looked up again on each refresh so the latest state for the handle is
		// used. If none is found, the list is left as it was.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null)
		{
			if (null != obj.getObjName())
				setTitle(obj.getObjName());
			if (null != obj.dev_info)
			{
				devInfo = obj.dev_info;
				if (obj instanceof Slave)
				{
					Slave so = (Slave) obj;
					if (so != null && so.rfdev != null && so.rfdev.dev_priv_data != null
							&& so.rfdev.dev_type == RFDevStatu.D_T_HM_BODY_DETECT)
					{
						HmBodyInfo hm_pir_Info = (HmBodyInfo) so.rfdev.dev_priv_data;
						if (null != hm_pir_Info)
							alarm_time = hm_pir_Info.alarm_time;
					}
				}
			}
			
			// refreshDisPlay needs the adapter that initSubView creates, and it runs here only
			// when obj was found.
			refreshDisPlay();
		}
	}
	
	private void refreshDisPlay()
	{
		// The list is cleared and rebuilt with one row, so repeated refreshes never duplicate it.
		// Passing enable as true gives the row an arrow and a clickable bar in getView.
		if (null != mData)
			mData.clear();
		addItemMap(getString(R.string.rf_induction_settime), getTimeDesp(), true, false);
		adapter.notifyDataSetChanged();
	}
	
	private void showTimeDialog()
	{
		// The wheel entries are in the same order as the switch cases in the click listener below:
		// index 0 is 5 seconds and index 9 is 15 minutes.
		final ArrayList<String> time = new ArrayList<String>();
		time.add(" 00" + getString(R.string.timeformat_min) + "05" + getString(R.string.timeformat_seconds));
		time.add(" 00" + getString(R.string.timeformat_min) + "10" + getString(R.string.timeformat_seconds));
		time.add(" 00" + getString(R.string.timeformat_min) + "30" + getString(R.string.timeformat_seconds));
		time.add(" 00" + getString(R.string.timeformat_min) + "45" + getString(R.string.timeformat_seconds));
		time.add(" 01" + getString(R.string.timeformat_min) + "00" + getString(R.string.timeformat_second));
		time.add(" 02" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		time.add(" 03" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		time.add(" 05" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		time.add(" 10" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		time.add(" 15" + getString(R.string.timeformat_mins) + "00" + getString(R.string.timeformat_second));
		
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// Preselects index 3, the 45-second entry, whatever the current alarm time is.
		wheelDialogAttach.wheel1.setCurrentItem(3);
		wheelDialogAttach.wheel1.setLabel("");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(time, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);
		UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int temp = 0;
				// Maps the selected wheel index to seconds. Any index outside 0 to 9 yields 0.
				switch (wheelDialogAttach.wheel1.getCurrentItems())
				{
				case 0:
					temp = 5;
					break;
				case 1:
					temp = 10;
					break;
				case 2:
					temp = 30;
					break;
				case 3:
					temp = 45;
					break;
				case 4:
					temp = 60;
					break;
				case 5:
					temp = 120;
					break;
				case 6:
					temp = 180;
					break;
				case 7:
					temp = 300;
					break;
				case 8:
					temp = 600;
					break;
				case 9:
					temp = 900;
					break;
				default:
					temp = 0;
					break;
				}
				// The time is sent in units of 5 seconds, so 45 seconds becomes 9 and 600 seconds
				// becomes 120. The return code is only printed, and the displayed row is not
				// updated here.
				int ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 2, (byte) (temp / 5));
				System.out.println("----set (byte) (time / 5): " + (byte) (temp / 5)+", ret: "+ret);
			}
		}, getString(R.string.rf_induction_settime_set));
	}
	
	@Override
	public void CallbackHandler(int what, int objhandle, int param)
	{
		super.CallbackHandler(what, objhandle, param);
		// Events for other objects are ignored, and only UE_INFO_MODIFY for this handle triggers a
		// refresh.
		if (objhandle != handle)
			return;
		
		System.out.println("---event: "+what);
		switch (what)
		{
		case CLib.UE_INFO_MODIFY:
			refreshData();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView()
	{
		// Creates the adapter over mData, which must exist before refreshData reaches
		// refreshDisPlay.
		View pageView = findViewById(R.id.page_list_simple);
		list = (ListView) findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
		pageView.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras are read before the layout is set so that handle is known for later lookups. The
		// list is first filled in onResume.
		getExtas();
		initRes();
		setContentView(R.layout.page_list_simple);
		setTitleVisibility(true);
		setTitle(getString(R.string.system_settings));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshData();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Adapter over the activity's mData. Each row is bound through a ViewHolder kept as the row
	 * view's tag.
	 */
	public class ListAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private ListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount()
		{
			return mData == null ? 0 : mData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Rows are told apart by their title text, so only a row whose title equals the set-time
		 * string opens the dialog. The listener is set again on every bind because a reused view
		 * may still hold a listener bound to an earlier row's map.
		 */
		public void addClickListener(final Map<String, Object> itemDataMap, final ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if(((String) itemDataMap.get("title")).equals(getString(R.string.rf_induction_settime))){
						showTimeDialog();
					}
				}
			});
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = new ViewHolder();
			// A new row view is inflated only when there is none to reuse, and a reused view
			// already carries its ViewHolder in its tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_common_space, null);
				viewHolder = new ViewHolder();
				viewHolder.initViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, Object> itemDataMap = mData.get(position);
			if (null != itemDataMap)
			{
				if (itemDataMap.get("title") != null)
				{
					viewHolder.title.setText("" + itemDataMap.get("title"));
					viewHolder.title.setVisibility(View.VISIBLE);
				}
				else
					viewHolder.title.setVisibility(View.GONE);
				if (itemDataMap.get("desp") != null)
				{
					viewHolder.right_desp.setText("" + itemDataMap.get("desp"));
					viewHolder.right_desp.setVisibility(View.VISIBLE);
				}
				else
					viewHolder.right_desp.setVisibility(View.GONE);
				
				if (itemDataMap.get("chekbox") != null)
					viewHolder.cheBox.setChecked((Boolean) itemDataMap.get("chekbox"));
				// An enabled row hides the checkbox, shows the arrow and accepts clicks. A missing
				// or false enable flag shows the checkbox and disables the bar.
				if (itemDataMap.get("enable") != null && (Boolean) itemDataMap.get("enable"))
				{
					viewHolder.cheBox.setVisibility(View.GONE);
					viewHolder.arrow.setVisibility(View.VISIBLE);
					viewHolder.bar.setEnabled(true);
				}
				else
				{
					viewHolder.cheBox.setVisibility(View.VISIBLE);
					viewHolder.arrow.setVisibility(View.INVISIBLE);
					viewHolder.bar.setEnabled(false);
				}
				
				addClickListener(itemDataMap, viewHolder, position);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the views of one list row, looked up once per inflated view.
	 */
	public class ViewHolder
	{
		View bar;
		TextView title;
		TextView right_desp;
		CheckBox cheBox;
		ImageView arrow;
		
		public void initViewHolder(View convertView)
		{
			// A null view leaves every field null.
			if (convertView == null)
				return;
			bar = convertView.findViewById(R.id.rel_bar);
			title = (TextView) convertView.findViewById(R.id.txt_item_title);
			right_desp = (TextView) convertView.findViewById(R.id.txt_item_content);
			cheBox = (CheckBox) convertView.findViewById(R.id.checkbox_switch);
			arrow = (ImageView) convertView.findViewById(R.id.arrow_item);
			AppStyleManager.setListItemClickSelectorStyle(InductionSettingsActivity.this, bar);
		}
	}
}
