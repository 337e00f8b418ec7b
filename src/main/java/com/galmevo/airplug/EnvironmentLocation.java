/*
 * Lists provinces and their cities from CLib.ClEnvGetCityList in an expandable list, marks the
 * city the environment monitor reports for the user handle, and lets the user pick another city.
 * initData loads the provinces, reads the monitor's city into local_city, attaches the adapter and
 * expands one group. The adapter reads province and local_city straight from the activity as
 * shared state. Tapping a city sends it through CLib.ClEnvSetCity and redraws, and monitor-modify
 * or name-set success callbacks show a toast and rerun initData to reload everything.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.EnvProvinceInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class EnvironmentLocation extends BaseActivity {
	
	private ExpandableListView exList_Eqlist;
	private ExpandAdapter adapter;

    private RelativeLayout envinfo;

	/**
	 * Result of the last initData; the adapter indexes it by group position for every count and
	 * row it builds.
	 */
	private EnvProvinceInfo[] province;
	private EnvMonitorInfo env_info;
	private int user_handle;
	/**
	 * City to highlight, compared by exact string; it is overwritten as soon as a city is tapped,
	 * before any library callback arrives.
	 */
	String local_city;
	/**
	 * Group to expand; it keeps its previous value, 0 at first, when no city matches.
	 */
	int groupPos=0;
	
	

	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.env_location));
		user_handle = getIntent().getIntExtra("handle", 0);
		exList_Eqlist.setDivider(null);
		// The adapter is only attached inside initData, so an empty or null city list leaves the
		// list with no adapter.
		adapter = new ExpandAdapter(this);
        envinfo.setVisibility(View.GONE);
		initData();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	private void initData(){
		province = CLib.ClEnvGetCityList();
		// Returning here skips the monitor lookup, the adapter and the expansion, leaving the list
		// empty.
		if(province==null || province.length==0){
		    return;
        }
		env_info = CLib.ClEnvMonitorGetInfo(user_handle);
		if(env_info!=null) {
            local_city = env_info.city;
        }
		exList_Eqlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The break only leaves the inner loop, so when a name appears under two provinces the
		// later province wins; for example a match at province 3, city 1 sets groupPos to 3.
		for(int i=0;i<province.length;++i){
			for(int j=0;j<province[i].cityArray.length;++j){
				if(local_city != null && local_city.equals(province[i].cityArray[j])){
					groupPos=i;
				    break;
				}
			}
		}
		
		exList_Eqlist.expandGroup(groupPos);
	}
	
	@Override
	public void CallbackHandler(int message, int obj_handle, int result){
		super.CallbackHandler(message, obj_handle, result);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",message, obj_handle, result));
		// Success events reload the city list and highlight; a name-set failure only shows a
		// toast.
		switch(message){
			case CLib.UE_ENV_MON_MODIFY:
			    AlertToast.showAlert(this, getString(R.string.common_success));
				initData();
				break;
			case CLib.UE_SET_NAME_OK:
			    AlertToast.showAlert(this, getString(R.string.common_success));
			    initData();
			    break;
			case CLib.UE_SET_NAME_FAILED:
			    AlertToast.showAlert(this, getString(R.string.common_fail));
			    break;
		}
	}
	
	private class GroupViewHolder{
		ImageView image_right_arrow;
		TextView title;
		View bar;
		public void initGroupViewHolder(View view){
			if(view != null){
				image_right_arrow = (ImageView)view.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
				title = (TextView)view.findViewById(R.id.TextView_liststyle_exlist_group_title);
				bar = findViewById(R.id.RelativeLayout_liststyle_exlist_group);
			}
		}
	}
	
	private class ChildViewHolder{
		ImageView image;
		TextView title, desp;
		ImageView right_img;
		View bar;
		public void initChildViewHolder(View view){
			if(view != null){
			    image = (ImageView)view.findViewById(R.id.img_list_defualt);
				title = (TextView)view.findViewById(R.id.txt_list_defualt_desp1);
				desp = (TextView)view.findViewById(R.id.txt_list_defualt_state);
				bar = view.findViewById(R.id.rel_list_defualt);
				right_img = (ImageView) view.findViewById(R.id.img_item_choose);
			}
		}
	}
	
	
	public class ExpandAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		
		public ExpandAdapter(Context context){
			mContext = context;
		}

		/**
		 * Returns the group's whole city array; childPosition is not used.
		 */
		@Override
		public String[] getChild(int groupPosition, int childPosition) {	
			return province[groupPosition].cityArray;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		/**
		 * Listeners are set again on every bind because recycled rows would otherwise keep the
		 * positions captured for an earlier row.
		 */
		private void addChildListener(final ChildViewHolder holder, final int groupPosition, final int childPosition){
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(DevInfo.checkLoginType(user_handle, EnvironmentLocation.this, getBaseContext())){
						String s= province[groupPosition].cityArray[childPosition];
						// The highlight moves before the empty-string check and the library call,
						// so the redraw marks the new city even if setting it fails.
						local_city = s;
						if(s!=null && !s.equals("")){
							int rt = CLib.ClEnvSetCity(user_handle, s);
							Log.CLib.i(String.format("设置城市, 结果=%d, user_handle=user_handle", rt,user_handle));
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {	
			ChildViewHolder holder;
			if(convertView == null){
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.liststyle_main);
				holder.initChildViewHolder(convertView);
				convertView.setTag(holder);				
			}else{
				holder = (ChildViewHolder)convertView.getTag();
			}			
			// Only the label is trimmed; the highlight test compares the untrimmed name, so
			// surrounding spaces must match local_city exactly.
			String child = province[groupPosition].cityArray [childPosition];
			holder.title.setText(child.trim());
			if(local_city != null && local_city.equals(child)){
				holder.image.setImageResource(R.drawable.env_local);
			}else{
				holder.image.setImageResource(R.drawable.com_location_place);
			}
			addChildListener(holder, groupPosition, childPosition);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return province[groupPosition].cityArray.length;
		}

		@Override
		public EnvProvinceInfo getGroup(int groupPosition) {	
			return province[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return province.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			GroupViewHolder holder = new GroupViewHolder();
			if(convertView == null){
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.liststyle_exlist_group);
				holder.initGroupViewHolder(convertView);
				convertView.setTag(holder);				
			}else{
				holder = (GroupViewHolder)convertView.getTag();
			}			
			
			EnvProvinceInfo group = province[groupPosition];
			holder.title.setText(group.provinceName);
			// The arrow points down for an expanded province and right for a collapsed one.
			if(isExpanded){
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
			}else{
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
			}			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}		
	}

	@Override
	protected void initSubView() {
		exList_Eqlist = (ExpandableListView)findViewById(R.id.ExpandableListView_page_equipment_list);
        envinfo = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list);
	}

}
