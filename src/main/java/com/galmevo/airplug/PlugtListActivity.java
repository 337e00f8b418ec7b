/*
 * Lists the slave devices of one device in an expandable list, grouped by area, with every group
 * expanded. showAllEquipment looks up the DevInfo by handle, and initGroup rebuilds groupData and
 * childData side by side, one child list per area at the same index. ExpandAdapter reads both
 * lists. The rebuild runs in onStart and whenever CLib reports UE_INFO_MODIFY. initView must
 * create the adapter before showAllEquipment uses it, and onCreate runs before onStart. Tapping a
 * slave opens VideoTimerListActivity for that slave's handle.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

public class PlugtListActivity extends BaseActivity {
		private ExpandableListView exList_Eqlist;
		private ExpandAdapter adapter;
		private Bundle Extras;
		private List<Area> groupData = new ArrayList<Area>();
		/**
		 * childData.get(i) holds the slaves of groupData.get(i); the adapter depends on both lists
		 * having the same length.
		 */
		private List<List<Slave>> childData = new ArrayList<List<Slave>>();
		/**
		 * Collects every matched slave handle during a rebuild and is cleared with the other
		 * lists; no code in this class reads it.
		 */
		private List<Integer> addedItem = new ArrayList<Integer>();
		private int handle = 0;
		private DevInfo dev;
		
		/**
		 * Scans the slave range of dev.objs, num_slave entries from idx_slave; for example
		 * idx_slave 2 and num_slave 3 scan indexes 2, 3 and 4. A slave is added once per matching
		 * area item. A list is always appended, even an empty one, so group and child indexes stay
		 * aligned.
		 */
		private void initChild(Area area){
			List<Slave> objsChild = new ArrayList<Slave>();
			
			for(int i=dev.idx_slave; i<dev.num_slave+dev.idx_slave; i++){		
				// Assumes every object in the slave range is a Slave; any other type throws
				// ClassCastException.
				Slave obj = (Slave)dev.objs[i];
				for(int j=0; j<area.item_count; j++){
					//将area中的所有从设备添加到childData中
					if(area.items[j] == (obj.handle)){
						addedItem.add(area.items[j]);
						objsChild.add(obj);
					}
				}
			}
			childData.add(objsChild);
		}
		
		private void initGroup(final Area areas[]){
			groupData.clear();
			childData.clear();
			addedItem.clear();
			// Null or empty areas leave both lists empty, so the list shows no groups.
			if(areas!=null && areas.length>0)
				for(int i=0; i<areas.length; i++){
					Area area = areas[i];
					groupData.add(area);
					initChild(area);
				}
		}
		
		private void initView(){
			exList_Eqlist.setDivider(null);
			adapter = new ExpandAdapter(this);
			exList_Eqlist.setAdapter(adapter);
		}
		
		private void showAllEquipment(){
			// The device is looked up again on each call so the areas reflect current data; when
			// the lookup returns null, the previous lists stay as they are.
			dev = CLib.DevLookup(handle);
			if(dev != null){
				initGroup(dev.areas);
				adapter.notifyDataSetChanged();
				// Expands every group after the data change, so slaves are visible without a tap.
				for(int j=0;j<adapter.getGroupCount();j++){
					exList_Eqlist.expandGroup(j);
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void CallbackHandler(int messageID, int objHandle, int arg3) {
			super.CallbackHandler(messageID, objHandle, arg3);
			
			switch(messageID){
				case CLib.UE_INFO_MODIFY:
					showAllEquipment();
					break;
			default:
				break;
			}
		}
		
		@Override
		protected void initSubView() {
			super.initSubView();
			exList_Eqlist = (ExpandableListView)findViewById(R.id.ExpandableListView_page_plug_list);
		}
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.page_plug_list);
	        
	        Extras = getIntent().getExtras();
			if(Extras!=null){
				// Without extras, handle stays 0 and dev is looked up only later in
				// showAllEquipment.
				handle = Extras.getInt("handle", 0);
				dev = CLib.DevLookup(handle);
			}
			initView();
			setTitleVisibility(false);
	    }
	    
	    
		@Override
		protected void onStart() {
			super.onStart();
			this.showAllEquipment();
		}
		
		
		public class ExpandAdapter extends BaseExpandableListAdapter{

			private LayoutInflater mInflater = null;
			private Context mContext;
			
			public ExpandAdapter(Context context){
				mContext=context;
				mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			@Override
			public Slave getChild(int groupPosition, int childPosition) {
				return childData.get(groupPosition).get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
					View convertView, ViewGroup paramViewGroup) {
				
				final ChildViewHolder holder;
				if (convertView == null) {
					holder = new ChildViewHolder();
					convertView = mInflater.inflate(R.layout.liststyle_main, null);
					holder.title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
					holder.bar = convertView.findViewById(R.id.rel_list_defualt);
					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder) convertView.getTag();
				}
				
				Slave plug = childData.get(groupPosition).get(childPosition);
				holder.title.setText(plug.name);

				addChildListener(holder, groupPosition, childPosition);
				return convertView;
			}

			private void addChildListener(ChildViewHolder holder, final int groupPosition, final int childPosition) {
				holder.bar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Slave plug = childData.get(groupPosition).get(childPosition);
						// Shows the slave's raw handle in a toast before navigating.
						AlertToast.showAlert(PlugtListActivity.this, plug.handle + "~~~");
						Intent intent = new Intent(PlugtListActivity.this, VideoTimerListActivity.class);
						intent.putExtra("slave_handle", plug.handle);
						startActivity(intent);
					}
				});
			}
			@Override
			public int getChildrenCount(int groupPosition) {
				return childData.get(groupPosition).size();
			}

			@Override
			public Area getGroup(int groupPosition) {
				return groupData.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return groupData.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup paramViewGroup) {
				GroupViewHolder holder;
				if (convertView == null) {
					holder = new GroupViewHolder();
					convertView = mInflater.inflate(R.layout.liststyle_exlist_group, null);
					holder.image_right_arrow = (ImageView) convertView.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
					holder.title = (TextView) convertView.findViewById(R.id.TextView_liststyle_exlist_group_title);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}
				Area area = groupData.get(groupPosition);
				holder.title.setText(area.area_name);
				// The arrow image follows the group's expanded state and is drawn through
				// bitmapUtils.
				if (isExpanded) {
					bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
				} else {
					bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
				}
				return convertView;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}
			@Override
			public boolean isChildSelectable(int paramInt1, int paramInt2) {
				return true;
			}
		}

		private class GroupViewHolder {
			ImageView image_right_arrow;
			TextView title;
		}	
		
		private class ChildViewHolder {
			TextView title;
			View bar;
		}
}
