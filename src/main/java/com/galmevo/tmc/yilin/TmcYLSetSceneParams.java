/*
 * Lists the temperature and fan-gear presets of the current work mode for the device chosen by the
 * intent's "handle" extra, and lets the user edit one preset through a two-wheel dialog. onStart
 * and the UE_INFO_MODIFY and SAE_COMMON_CTRL_OK callbacks run initSceneParams. It re-resolves the
 * device, takes the six-entry block of scenes for the current work mode, and fills both mData (the
 * rows the adapter draws) and mode_scene (the block that is sent back). Tapping a row opens the
 * dialog, whose OK button replaces one slot of mode_scene and sends all six slots to the device.
 * The scroll position saved by the list's scroll listener is restored after each reload.
 */
package com.galmevo.tmc.yilin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcSetScene;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmcYLSetSceneParams extends BaseActivity {

	/**
	 * Read from the "handle" intent extra and 0 when it is absent; used both to look up the device
	 * and as the target of the control call.
	 */
	private int handle = 0;
	private DevInfo dev;
	private Bundle Extras;
	private DevinfoAdapter info_adapter;
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ListView list_info;
	private View venv_bg;
	private int scrollPos, scrollTop;
	
	private TmcYLInfo tmc_yl_info = null;
	/**
	 * Copied from the device info on each reload and sent unchanged with every scene update.
	 */
	private int work_mode = 0;
	//0 手动滑动，1 自定义模式，2 舒适模式，3 节能模式，4 离家模式，5 睡眠模式。
	private TmcSetScene [] mode_scene = new TmcSetScene[6];
	/**
	 * Any gear code other than 0 to 3 keeps the initial value, so it shows the auto label.
	 */
	private String getGearLevel(int g)
	{
		String gear = this.getString(R.string.tmc_yl_gear_auto); //0	档位自动，1 低风，2	中风，3 高风。
		switch(g)
		{
		case 0:
			gear = this.getString(R.string.tmc_yl_gear_auto);
			break;
		case 1:
			gear = this.getString(R.string.tmc_yl_gear_low);
			break;
		case 2:
			gear = this.getString(R.string.tmc_yl_gear_mid);
			break;
		case 3:
			gear = this.getString(R.string.tmc_yl_gear_hi);
			break;
		default:
			break;
		}
		return gear;
	}
	
	/**
	 * Takes an index within a mode block (0 to 5); 0 and every value outside 1 to 5 give the hand
	 * label.
	 */
	private String getSceneDesp(int id)
	{
		String desp = this.getString(R.string.tmc_yl_scene_hand);

		//0 手动滑动，1 自定义模式，2 舒适模式，3 节能模式，4 离家模式，5 睡眠模式。
		switch(id)
		{
		case 1:
			desp = this.getString(R.string.tmc_yl_scene_prog);
			break;
		case 2:
			desp = this.getString(R.string.tmc_yl_scene_comfort);
			break;
		case 3:
			desp = this.getString(R.string.tmc_yl_scene_save);
			break;
		case 4:
			desp = this.getString(R.string.tmc_yl_scene_leave);
			break;
		case 5:
			desp = this.getString(R.string.tmc_yl_scene_smart);
			break;
		default:
		}
		return desp;
	}
	
	private void initSceneParams()
	{
		refreshData();
		if( dev != null && dev.com_udp_info != null)
			tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
		
		if (mData != null)
			mData.clear();
		
		// Start of the current mode's six-entry block in the device's scene array, e.g. work_mode
		// 2 gives entries 12 to 17; it stays 0 when there is no device info.
		int scene_index = 0;
		if( tmc_yl_info != null )
		{
			//0 手动滑动，1 自定义模式，2 舒适模式，3 节能模式，4 离家模式，5 睡眠模式。
			scene_index = tmc_yl_info.work_mode * 6;
			this.work_mode = tmc_yl_info.work_mode;
		}
		
		for( int i=scene_index; i<scene_index+6; i++)
		{
			Map<String,Object> m = new HashMap<String, Object>();
			// The title uses the position within the block, while scene_id below keeps the
			// absolute index, e.g. 14 is titled as slot 2.
			m.put("title", getSceneDesp(i%6));
			if(tmc_yl_info != null && tmc_yl_info.scene[i] != null)
			{
				System.out.println("-----scene["+i+"]    temp： "+tmc_yl_info.scene[i].set_tmp + ", gear: " + tmc_yl_info.scene[i].gear);
				// A stored temperature of 0 is treated as unset and shown as 23, the same default
				// used when the scene entry is missing.
				if( tmc_yl_info.scene[i].set_tmp != 0 )
					m.put("temp", tmc_yl_info.scene[i].set_tmp);
				else
					m.put("temp", 23);
				m.put("gear", getGearLevel(tmc_yl_info.scene[i].gear));	
			}
			else
			{
				m.put("temp", 23);
				m.put("gear", getGearLevel(0));
			}
			m.put("scene_id", i);
			// Positions 0 and 1 of each block get no row, so at most four rows (positions 2 to 5)
			// are listed.
			if( i%6 == 0 || i%6 == 1 ){//hand off, preference mode off
				
			}
			else
				mData.add(m);
			
			// mode_scene[0..5] mirrors the block so an edit to one slot resends the other five as
			// they are; without device info it keeps whatever it held before.
			if( tmc_yl_info != null )
				this.mode_scene[i-scene_index] = tmc_yl_info.scene[i];		
		}

		info_adapter.notifyDataSetChanged();
		// Restores the position captured by the scroll listener, so a reload does not jump the
		// list back to the top.
		list_info.setSelectionFromTop(scrollPos, scrollTop); // 列表位置后移
	}
	
	private void initViews() {

		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		this.info_adapter = new DevinfoAdapter(this);
		this.list_info.setAdapter(this.info_adapter);
		this.list_info.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is recorded only when scrolling stops, but the top
				// offset is refreshed on every state change.
				if (scrollState == SCROLL_STATE_IDLE)
					scrollPos = list_info.getFirstVisiblePosition();

				if (mData != null)
				{
					View index_v = list_info.getChildAt(0);
					scrollTop = (index_v == null) ? 0 : index_v.getTop();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	/**
	 * Phone users look the device up directly by handle; otherwise the master device of the user
	 * with that handle is used, and dev keeps its previous value if no such user is found.
	 */
	private void refreshData() {
		if(isPhoneUser)
			dev = CLib.DevLookup(handle);
		else
		{
			UserInfo user_info = UserManager.sharedUserManager().findUserByHandle(handle);
			if( user_info != null )
				dev = user_info.getMasterDeviceInfo();
		}
	}	
	
	@Override
	public void CallbackHandler(int kind, int handles, int errorid) {
		super.CallbackHandler(kind, handles, errorid);
		Log.Activity.d("------handle："
				+ this.handle + "--event-obj_handle：" + handles + "-->controller event: "
				+ kind);
		
		// Both events only rebuild the list from the device info now held in memory.
		switch (kind) {
		    case CLib.UE_INFO_MODIFY:
		    case CLib.SAE_COMMON_CTRL_OK:
		            initSceneParams();
		            break;
		    default:
		            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_list);
		this.setTitleVisibility(true);
		this.setTitle(this.getString(R.string.tmc_yl_scene_set));
		this.Extras = getIntent().getExtras();
		if (this.Extras != null) {
			this.handle = this.Extras.getInt("handle", 0);
		}
		// initViews dereferences venv_bg and list_info, which this class assigns only in
		// initSubView.
		initViews();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();

		this.venv_bg = findViewById(R.id.RelativeLayout_page_list);
		this.list_info = (ListView) findViewById(R.id.list);
	}

	public class ViewHolder {

		TextView title;
		TextView temp_desp;
		TextView temp;
		
		View bar;
		
		public void initSubView(View v) {
			bar = v.findViewById(R.id.rel_scene_item);
			
			title = (TextView) v.findViewById(R.id.list_scene_params_title);
			temp = (TextView) v.findViewById(R.id.list_scene_params_temp_desp);
			temp_desp = (TextView) v.findViewById(R.id.list_scene_params_temp);
		}
	}	
	
	private class DevinfoAdapter extends BaseAdapter {
		/**
		 * 控件更新
		 */
		private void addChangingListener(final WheelView wheel,
				final String label) {
		}
		

		/**
		 * The listener is set again on every bind, so a recycled row always opens the dialog for
		 * the item it currently shows.
		 */
		private void addClickListener(final ViewHolder holder, int pos,
				final Map<String, Object> itemm_info) {

			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showSetSceneTempDialog(itemm_info);
				}
			});

		}
		
		private final LayoutInflater mInflater;
		private final Context mContext;

		private DevinfoAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// mData is initialized and never set to null here, so in practice the list item is
			// returned.
			return mData != null ? mData.get(position) : Integer.valueOf(0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// A new row and holder are built only when there is no recycled view; otherwise
				// the holder stored in the tag is reused.
				convertView = mInflater.inflate(R.layout.liststyle_yl_scene_params, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			AppStyleManager.setClickWhiteSelectorStyle(TmcYLSetSceneParams.this, holder.bar);

			Map<String, Object> itemm_info = mData.get(position);
			if (itemm_info != null) {

				if (itemm_info.get("title") != null)
				{
					String title = (String) itemm_info.get("title");
					holder.title.setText(title);
				}
				// The stored value is passed through MyUtils.getDisplayTemp and followed by the
				// unit string from MyUtils.getTempUintString.
				if (itemm_info.get("temp") != null)
					holder.temp.setText(MyUtils.getDisplayTemp(TmcYLSetSceneParams.this,
						(Integer) itemm_info.get("temp")) + MyUtils.getTempUintString(TmcYLSetSceneParams.this));
				if (itemm_info.get("gear") != null)
					holder.temp_desp.setText((String) itemm_info.get("gear"));
				addClickListener(holder, position, itemm_info);
			}

			return convertView;
		}
		
		/**
		 * Builds a new scene for one slot and sends the whole block; nothing is sent when there is
		 * no device info.
		 */
		protected void setSceneParams(Map<String, Object> itemm_info,  int set_tmp, int gear)
		{
			if( tmc_yl_info != null )
			{
				TmcSetScene scene = new TmcSetScene();
				int scene_id = (Integer) itemm_info.get("scene_id");
				/*超温保护，太热保持温度*/
				if(set_tmp < 30)
				    scene.set_tmp = set_tmp;
				else
					scene.set_tmp = 10;
				scene.gear = gear;
				System.out.println("---------set_tmp: " + set_tmp);
				System.out.println("---------set gear: " + gear);
				// scene_id is the absolute index, so the remainder gives the slot, e.g. 14 % 6 =
				// 2.
				mode_scene[scene_id%6] = scene;
				// Sends all six slots of the current mode; a nonzero result is reported through
				// CLib.showRSErro.
				int ret = tmc_yl_info.YLCtrlSceneParams(handle, work_mode, mode_scene.length, mode_scene);
				if( ret!= 0)
					CLib.showRSErro(getBaseContext(), ret);
			}
		}		
		protected void showSetSceneTempDialog(final Map<String, Object> itemm_info) {
			LayoutInflater inflater = (LayoutInflater) TmcYLSetSceneParams.this
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.plug_time_layout, null);
			
			WheelView desp = (WheelView) view.findViewById(R.id.desp);
			desp.setVisibility(View.GONE);
			final WheelView wheel_time = (WheelView) view.findViewById(R.id.mins);
			// The temperature wheel covers 10 to 30; its item index is offset by 10 on OK, so
			// index 0 means 10.
			wheel_time.setAdapter(new NumericWheelAdapter(TmcYLSetSceneParams.this,
						10, 30, 31));
			wheel_time.setLabel("");
			wheel_time.SetTimerWheel(-1);
			wheel_time.setCyclic(false);
			final WheelView wheel_gear = (WheelView) view.findViewById(R.id.hour);
			// The gear wheel covers 0 to 3, matching the codes in getGearLevel, and its index is
			// sent as-is.
			wheel_gear.setAdapter(new NumericWheelAdapter(TmcYLSetSceneParams.this,
					0, 3, 33));
			wheel_gear.setLabel("");
			wheel_gear.SetTimerWheel(-1);
			wheel_gear.setCyclic(false);
			addChangingListener(wheel_time,
						getString(R.string.appli_timer_unit));

            CustomDialog customBuilder = new CustomDialog(
            		TmcYLSetSceneParams.this);
            customBuilder.setTitle(getString(R.string.tmc_yl_scene_set))
            		.setView(view)
                    .setPositiveButton(getString(R.string.common_ok),
                            new CustomDialogInterface.OnClickListener() {
                                public void onClick(CustomDialogInterface dialog, int which,CharSequence msg) {
                                	// Converts the wheel index back to degrees, e.g. index 13
                                	// gives 23.
                                	int temp = wheel_time.getCurrentItems() + 10;
                                	setSceneParams(itemm_info, temp, wheel_gear.getCurrentItems());
                                	dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.common_cancle), null).show();				
			
		}			
	}		
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloading here means the list shows current device values each time the activity becomes
		// visible.
		this.initSceneParams();		
	}
}
