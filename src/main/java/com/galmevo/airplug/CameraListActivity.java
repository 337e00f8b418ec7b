/*
 * Shows the cameras of one device in an expandable list grouped by area, and lets the user open
 * video, bind, rename, move or reboot them. The device handle comes from the launching intent.
 * showAllCamera looks the device up through CLib and rebuilds groupData and childData via
 * initGroup, initChild and CheckUnknowArea. ExpandAdapter then reads those two parallel lists by
 * position. CLib events delivered to CallbackHandler refresh the list, the banner and the alarm
 * count. Taps and long presses on a row act on the object's status and type, and menu choices are
 * identified by comparing their labels with string resources.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UsbVideo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for the title bar, the more-menu, bitmapUtils, getLayout and the CLib
 * event callback, and overrides initSubView, baseViewOnClickListerCallBack and CallbackHandler to
 * plug into it.
 */
public class CameraListActivity extends BaseActivity {

	private ExpandableListView exList_Cameralist;//主界面列表控件
	private RelativeLayout layout_no_content;
	private TextView text_no_content;
	private TextView text_alarm_num;
	private TextView text_alarm_msg;
	private TextView text_alarm_time;
	private ImageView image_alarm_icon;
	LinearLayout env_lin;
	private ExpandAdapter adapter;
	private AlarmMsg[] log_list;
	/**
	 * Device handle read from the launching intent's "handle" extra. It stays 0 when there are no
	 * extras, and every CLib lookup and child activity on this screen uses it.
	 */
	private int handle = 0;
	private Bundle Extras;
	/**
	 * Cached device record, refreshed by showAllCamera and on environment events, and possibly
	 * null. initChild and CheckUnknowArea dereference it, so they are only reached after
	 * showAllCamera has checked it.
	 */
	private DevInfo dev;
	private Area[] areas;
	private RelativeLayout rel_banner_bg;
	private RelativeLayout layout_title_bg;
	/**
	 * groupData and childData are parallel: childData.get(i) holds the rows under
	 * groupData.get(i), and the adapter indexes both with the same group position, so entries must
	 * be added and cleared in step.
	 */
	private List<Area> groupData = new ArrayList<Area>();
	private List<List<Obj>> childData = new ArrayList<List<Obj>>();
	/**
	 * Handles already placed under some area during the current rebuild; CheckUnknowArea lists
	 * only objects whose handle is absent from it.
	 */
	private List<Integer> addedItem = new ArrayList<Integer>();//存放已经在分组中的项目
	/**
	 * Set from the "isHostCamera" extra. It hides the per-row state text, enables the more-menu
	 * and enables the one-time automatic video open in onStart.
	 */
	private boolean isHostCamera = false;
	private boolean ShowTitle = true;
	/**
	 * Cleared as soon as the first onStart schedules the automatic open, so later restarts do not
	 * open video again.
	 */
	private boolean first_watch_video = true;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");
	/**
	 * Areas whose groups were collapsed before a rebuild. They are matched afterwards by
	 * area_handle, because group positions can shift when areas change.
	 */
	private List<Area> neededCollapseGroup = new ArrayList<Area>();

	/**
	 * Runs after the base class handles each CLib event. Login state toggles the offline notice,
	 * info changes rebuild the list, alarm logs refresh the badge, environment changes redraw the
	 * banner, and rename results show a toast.
	 */
	@Override
	public void CallbackHandler(int event_id, int objHandle, int error_code) {
		super.CallbackHandler(event_id, objHandle, error_code);
		
		switch (event_id) {
		case CLib.UE_LOGIN_ONLINE:
			//隐藏提示
			showLayoutNoContent(false,"");
			break;
		case CLib.UE_LOGIN_OFFLINE:
			//提示当前网络已离线
			showLayoutNoContent(true,getString(R.string.sys_dev_offline));
			break;
		// Full rebuild, which also clears the notice unless the device is now offline or has
		// nothing to list.
		case CLib.UE_INFO_MODIFY:
			//隐藏提示，重新获取设备
			showAllCamera();
			break;
		case CLib.NE_ALARM_LOG:
			showAlarmMsg();
			break;
		case CLib.UE_ENV_MON_MODIFY:
			//刷新文字描述
			dev = CLib.DevLookup(handle);
			// dev is looked up again first so the banner gets the current sn and vendor values;
			// nothing is redrawn if the lookup fails.
			if (dev != null) {
				initEnvInfo(rel_banner_bg,env_lin,handle,MyUtils.FormatSn(dev.sn),dev.vendor_id);
			}
			
			break;
			
		case CLib.UE_SET_NAME_OK:
			AlertToast.showAlert(CameraListActivity.this, getString(R.string.slave_change_name_ok));
			break;
			
		case CLib.UE_SET_NAME_FAILED:
			AlertToast.showAlert(CameraListActivity.this, getString(R.string.slave_change_name_failed));
			break;
		default:
			break;
		}
		
		
			
	}
	
	/**
	 * Hides all four alarm views, then shows only the icon and the count when dev has unread logs;
	 * the message and time views always stay hidden here.
	 */
	private void showAlarmMsg()
	{
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);
		
		
		if( (dev!=null)&&(dev.unreadLogs>0) ) {
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			
			
			// The ternary mixes a String and an int, so the leading empty string turns either one
			// into text: 150 unread shows "99+", 7 shows "7".
			text_alarm_num.setText(""+(dev.unreadLogs>99?"99+":dev.unreadLogs));
		}
		
		
	}
	
	/**
	 * Opens the alarm log list for the same device handle; reached from
	 * baseViewOnClickListerCallBack when the alarm banner is tapped.
	 */
	public void onClickAlarm(View v) {
		Intent intent = new Intent();
		intent.setClass(CameraListActivity.this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
	
	/**
	 * 把未加入任何区域的摄像头放入“其他”分组
	 */
	private void CheckUnknowArea(){
		// Scans USB videos and then slaves with dev_type 3, the same two sets initChild draws
		// from, so each such object ends up either under an area or in this group.
		int usb_video_cnt = dev.num_usb_video;
		// Only area_name is set on this group's Area.
		Area unknow = new Area();
		unknow.area_name = CameraListActivity.this.getString(R.string.area_other);
		List<Obj> itemData = new ArrayList<Obj>();//二级目录数据
		for (int j = 0; j < usb_video_cnt; j++) {
			Obj obj = dev.objs[dev.idx_usb_video + j];
			boolean isAdded = false;
			// Linear search over addedItem for every object, checking whether an area already
			// claimed its handle.
			for (int k = 0; k < addedItem.size(); k++) {
				int handle = addedItem.get(k);
				if (obj.handle == handle) {
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {//未加入分组的子项目
				itemData.add(obj);
			}
		}
		
		int slave_cnt = dev.num_slave;
		for (int j = 0; j < slave_cnt; j++) {
			// Objects in the slave range are cast to Slave to read dev_type; only dev_type 3 is
			// listed.
			Obj obj = (Slave) dev.objs[dev.idx_slave+j];
			if(((Slave)obj).dev_type==3){
				boolean isAdded = false;
				for (int k = 0; k < addedItem.size(); k++) {
					int handle = addedItem.get(k);
					if (obj.handle == handle) {
						isAdded = true;
						break;
					}
				}
				if (!isAdded) {//未加入分组的子项目
					itemData.add(obj);
				}
			}
		}
		
		// Appended last and only when non-empty. With 3 USB videos of which 2 sit in an area, this
		// group holds 1 row; with none left over, no extra header appears.
		if (itemData.size() > 0) {
			groupData.add(unknow);
			childData.add(itemData);
		}
	}

	/**
	 * 加载并刷新列表
	 */
	private void showAllCamera(){
		// Shows the list up front; the offline and empty branches below hide it again.
		showLayoutNoContent(false,"");
		//保存当前合上的列表
		neededCollapseGroup.clear();
		// Reads the previous groupData, before initGroup clears it, so positions still match the
		// groups currently on screen.
		for(int i=0;i<adapter.getGroupCount();i++){
			if(!exList_Cameralist.isGroupExpanded(i)){
				neededCollapseGroup.add(groupData.get(i));
			}
		}
		
		// If the lookup fails, the previous lists are kept and only the empty check at the end
		// runs.
		dev = CLib.DevLookup(handle);
		 if(dev != null){
			 // Offline returns before rebuilding, so the old rows remain in the lists behind the
			 // offline notice.
			 if(dev.is_online == false){
				 //提示当前网络已离线
				 showLayoutNoContent(true,getString(R.string.sys_dev_offline));
				 return;
			 }
			 //获取区域信息
			 areas = dev.areas;
			 // initGroup must run before CheckUnknowArea, because it clears the lists and fills
			 // addedItem, which the leftover scan reads.
			 initGroup(areas);
			 CheckUnknowArea();
			//展开组
			
			 for(int i=0;i<adapter.getGroupCount();i++){
				 boolean isNeededCollapseGroup = false;
				 for(int j=0;j<neededCollapseGroup.size();j++){
					 // Matching by area_handle means a group that was collapsed stays collapsed
					 // even when a new area is inserted ahead of it and its position changes.
					 if(neededCollapseGroup.get(j).area_handle==groupData.get(i).area_handle){
						 isNeededCollapseGroup = true;
						 break;
					 }
				 }
				 if(isNeededCollapseGroup){
					 exList_Cameralist.collapseGroup(i);
				 }else{
					 exList_Cameralist.expandGroup(i);
				 }
			 }
				 
			 adapter.notifyDataSetChanged();
         }
		 //无区域且设备总数为0时
		 if((childData==null)||(childData.size()<=0)){
			 // childData is a non-null field, so the test reduces to "no group was built", which
			 // includes a first load where dev could not be found.
			 showLayoutNoContent(true,getString(R.string.info_no_camera));
		 }
	}
	
	/**
	 * 是否显示无内容提示
	 * @param flag true:隐藏列表   false:隐藏无内容提示
	 */
	private void showLayoutNoContent(boolean flag,String desp){
		// Switches between the list and the notice; a null desp leaves the previous notice text
		// unchanged.
		if(flag){
			exList_Cameralist.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if(desp != null)
			text_no_content.setText(desp);
		}
		else{
			exList_Cameralist.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before showAllCamera, which reads adapter.getGroupCount(); onCreate calls it, and
	 * the list is filled later in onStart.
	 */
	private void initView() {
		exList_Cameralist.setDivider(null);
		adapter = new ExpandAdapter(this);
		exList_Cameralist.setAdapter(adapter);
	}

	/**
	 * Clears groupData, childData and addedItem, then adds an area only when initChild found at
	 * least one object for it. initChild appends the child list itself, which keeps both lists
	 * aligned. Example: area A lists handles not present on the device and area B lists one
	 * present camera, so only B gets a group.
	 */
	private void initGroup(Area[] areas) {
		groupData.clear();
		childData.clear();
		addedItem.clear();
		if ((areas != null) && (areas.length > 0)) {
			for (int i = 0; i < areas.length; i++) {
				Area area = areas[i];
				// Areas with no items are skipped before initChild, so no empty child list is ever
				// created for them.
				if (area.item_count > 0) {
					int cnt = initChild(area);
					if (cnt > 0) {
						groupData.add(area);
					}
				}
			}
		}
	}
	
	/**
	 * For one area, collects each USB video and dev_type 3 slave whose handle appears in
	 * area.items. It records those handles in addedItem and appends the list to childData only
	 * when non-empty. It returns the count so initGroup knows whether to add the matching group.
	 */
	private int initChild(Area area) {
		List<Obj> itemData = new ArrayList<Obj>();//二级目录数据
		int cnt = dev.num_usb_video;
		for (int j = 0; j < cnt; j++) {
			Obj obj = dev.objs[dev.idx_usb_video + j];
			// Every listed handle is compared, so a handle that appears twice in area.items adds
			// the same object twice.
			for (int k = 0; k < area.item_count; k++) {
				int handle = area.items[k];
				if (handle == obj.handle) {
					addedItem.add(handle);
					itemData.add(obj);
				}
			}	

		}

		
		int slave_cnt = dev.num_slave;
		for (int j = 0; j < slave_cnt; j++) {
			Obj obj = dev.objs[dev.idx_slave + j];
			// Each object in the slave range is cast to Slave here to test dev_type.
			if(((Slave)obj).dev_type==3){
				for (int k = 0; k < area.item_count; k++) {
					int handle = area.items[k];
					if (handle == obj.handle) {
						addedItem.add(handle);
						itemData.add(obj);
					}
				}
			}
		}
		if (itemData.size() > 0) {
			childData.add(itemData);
		}
		return itemData.size();
		
	}
	
	/**
	 * Serves groupData as groups and childData as rows. Ids are plain positions and hasStableIds
	 * is false, so rows rebind by position after notifyDataSetChanged.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		
		public ExpandAdapter(Context context) {
			mContext = context;
		}
			
		// Sub-Item数据获取
		public Obj getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;	
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		// Sub-Item 
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view tag, or inflates liststyle_main and stores a
			// new one, then fills name, formatted serial, a status line and a thumbnail.
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.liststyle_main);
				holder.initSubView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ChildViewHolder) convertView.getTag();
			}
			final Obj obj = childData.get(groupPosition).get(childPosition);
			holder.title.setText(obj.name);
			holder.desp.setText(MyUtils.FormatSn(obj.sn));
			
			String desp1 = "";
			// Status 0, 3 and 2 map directly to fixed texts. For status 1 the text depends on the
			// object type and, for slaves, on bind_error. Any other value leaves the line empty.
			switch(obj.status) {
			case 0:
				desp1 = getString(R.string.sys_dev_unbind);
				break;
			case 3:
				desp1 = getString(R.string.sys_dev_bind_offline);
				break;
			case 2:
				desp1 = getString(R.string.sys_dev_bind_online);
				break;
			case 1:
				if( (obj != null) && (obj.type==1) ) {
					Slave slave = (Slave)obj;
					// No error, or an unrecognised one, shows the binding text. A password error
					// gets its own text. Another master shows a message with XX replaced by that
					// master's serial, or nothing when other_master_sn is 0.
					desp1 = (slave.bind_error==CLib.BIND_ERR_NONE)?getString(R.string.sys_dev_binding)
							:(slave.bind_error==CLib.BIND_ERR_PASSWORD)?getString(R.string.slave_binding_err_pwd)
							:(slave.bind_error==CLib.BIND_ERR_OTHER_MASTER)?(slave.other_master_sn!=0)?
							getString(R.string.slave_binding_err_other).replaceAll("XX",MyUtils.formatSnShow(slave.other_master_sn)):""
							:getString(R.string.sys_dev_binding);
				}else if( (obj != null) && (obj.type==Obj.OBJ_TYPE_USB_VIDEO) ) {
					desp1 = "";
				}
				break;
			default:
				break;
			}
			holder.state.setText(desp1);
			holder.desp.setVisibility(View.VISIBLE);
			// In host-camera mode the status line is hidden, though its text is still set above.
			if(isHostCamera){
				holder.state.setVisibility(View.GONE);
			}else{
				holder.state.setVisibility(View.VISIBLE);
			}
			// A saved last image path takes priority as the thumbnail for online slaves and for
			// USB videos. Otherwise online slaves use their own image, and everything else uses a
			// fixed drawable.
			String path = Slave.getLastImgPath(getApplicationContext(), obj.handle, obj.sn);
			if( (obj.type== 1) && (obj.status==Obj.BMS_BIND_ONLINE) ) {
				Slave slave = (Slave)obj;
				if (path != null && !path.equals("")) {
					bitmapUtils.display(holder.image, path);
				} else {
					bitmapUtils.display(holder.image, slave.getImage());
				}
			}else if( (obj.type==Obj.OBJ_TYPE_USB_VIDEO) ) {
				if (path != null && !path.equals("")) {
					bitmapUtils.display(holder.image, path);
				} else {
					bitmapUtils.display(holder.image, R.drawable.device_003);
				}
			}else{
				bitmapUtils.display(holder.image, R.drawable.device_003);
			}
				
			// Listeners are set again on every bind because recycled views would otherwise keep
			// the previous row's positions; each set call replaces the old listener.
			addChildListener(holder,groupPosition,childPosition);
			return convertView;
		}

		private void addChildListener(ChildViewHolder holder, final int groupPosition, final int childPosition) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads the row at click time instead of capturing obj, so it reflects the
					// lists as they are when the row is tapped.
					Obj obj = childData.get(groupPosition).get(childPosition);
					onClickCamera(obj);
				}
			});
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					// The long-press menu opens only if checkLoginType allows it; the press is
					// reported as consumed either way.
					if(DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
						Obj obj = childData.get(groupPosition).get(childPosition);
						onLongClickCamera(obj);
					}
					
					
					// Returns true, so the long click is reported as consumed.
					return true;
				}
			});
		}

		// Group 数据获取
		public Area getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}
		public int getGroupCount() {
			return groupData.size();
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public boolean hasStableIds() {
			return false;
		}
		
		// Group main view
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Shows the area name, with a down arrow when the group is expanded and a right arrow
			// when it is collapsed.
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.liststyle_exlist_group);
				holder.initSubView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag();
			}
			Area area = groupData.get(groupPosition);
			holder.title.setText(area.area_name);
			if (isExpanded) {
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
			}
			else {
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
			}
			return convertView;
		}
		
	}
	/**
	 * Caches a group row's views and is stored as that row's view tag.
	 */
	private class GroupViewHolder{
		ImageView image_right_arrow;
		TextView title;
		View bar;
		
		public void initSubView(View convertView) {
			image_right_arrow = (ImageView)convertView.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
			title = (TextView)convertView.findViewById(R.id.TextView_liststyle_exlist_group_title);
			bar = convertView;
		}
		
	}
	
	/**
	 * Caches a child row's views; bar is the inner rel_list_defualt layout, which receives the
	 * clicks, not the whole convertView.
	 */
	private class ChildViewHolder{
		ImageView image;
		TextView title;
		TextView desp;
		TextView state;
		View bar;
		
		public void initSubView(View convertView) {
			image = (ImageView)convertView.findViewById(R.id.img_list_defualt);
			title = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp1);
			desp = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp2);
			state = (TextView)convertView.findViewById(R.id.txt_list_defualt_state);
			bar = convertView.findViewById(R.id.rel_list_defualt);
		}
		
	}
	
	/**
	 * Acts on status. 0 asks for a bind password after the login check, and 3 shows the offline
	 * toast. 2 opens VideoActivity with the object's handle, for dev_type 3 slaves (type 1) or USB
	 * videos (type 2). Status 1 and other values do nothing.
	 */
	private void onClickCamera(Obj obj){
		int status = obj.status;
		int type = obj.type;
		
		if( status==0 ) {
			if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
				return;
			}
			bindSlave(obj.handle);
		}
		
		if( status==3 ) {
			AlertToast.showAlert(CameraListActivity.this, CameraListActivity.this.getString(R.string.sys_dev_offline));
		}
		
		
		if( status==2 ) {
	
			if( type== 1) {
				Slave slave = (Slave)obj;
				int dev_type = slave.dev_type;
				if( dev_type==3 ) {
					Intent intent = new Intent(CameraListActivity.this,VideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle", slave.handle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			else if( type==2 ) {
				UsbVideo video = (UsbVideo)obj;
				Intent intent = new Intent(CameraListActivity.this,VideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("handle", video.handle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Slaves get the menu built by getItems, and USB videos get a single rename entry. A choice is
	 * recognised by comparing its label with string resources, so the labels here must match those
	 * added in getItems.
	 */
	private void onLongClickCamera(final Obj object) {
		
		if( (object != null) && (object.type==1) ){
			String[] items = getItems((Slave)object);
			 if( items != null ) {
				 new CustomDialog(this)
			        .setTitle(object.name)
			        .setCancelable(true)
			        .setItems(items,new CustomDialogInterface.OnClickListener() {
			        	public void onClick(CustomDialogInterface cdi, int which, CharSequence str_click) {
			        		Slave slave = (Slave)object;
			        		// The device-info title entry opens DevInfoActivity with the slave's
			        		// own dev_type, but only when the slave is online.
			        		if(SlaveStatInfo.is_gateway_title(CameraListActivity.this,str_click)){
			        			
								if(slave.status == Obj.BMS_BIND_ONLINE){
									Intent intent = new Intent(CameraListActivity.this,DevInfoActivity.class);
									intent.putExtra("slave_handle",slave.handle);
									intent.putExtra("slave_sn", slave.sn);
									intent.putExtra("slave_name", slave.name);
									intent.putExtra("slave_type", slave.dev_type);
									startActivity(intent);
								}else{
									AlertToast.showAlert(CameraListActivity.this, CameraListActivity.this.getString(R.string.sys_dev_offline));
								}
			        		}else if( str_click.equals(getString(R.string.sys_dev_action_bind) ) ) {
			        			
			        			// Returning here skips cdi.dismiss, so the menu stays open when
			        			// the login check fails; the same holds for the other early
			        			// returns below.
			        			if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
			        				
			        				return;
			        			}
			        			bindSlave(object.handle,false);
			        		}
			        		else if(str_click.equals(getString(R.string.sys_dev_action_unbind))) {
			        			
			        			CLib.ClSlaveUnbind(object.handle);
							}
			        		else if( str_click.equals(getString(R.string.sys_dev_mod_bind_pwd)) ) {
			        			if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
			        				
			        				return;
			        			}
			        			bindSlave(object.handle,true);
			        		} else if ( str_click.equals(getString(R.string.modify_area)) ) {
			        			// Passes the slave's current area so changeArea can preselect it.
			        			changeArea(slave.handle,slave.area_handle);
			        		} else  if ( str_click.equals(getString(R.string.watch_dev_info)) ) {
			        			Intent intent = new Intent(CameraListActivity.this,DevInfoActivity.class);
								intent.putExtra("slave_handle",object.handle);
								intent.putExtra("slave_sn", object.sn);
								intent.putExtra("slave_name", object.name);
								// This entry always passes 3 as the type, whatever the slave's
								// dev_type is.
								intent.putExtra("slave_type", 3);
								startActivity(intent);
			        		} else  if ( str_click.equals(getString(R.string.more_timer_manage)) ) {
			        			// Timer management requires has_video_record; after the toast the
			        			// early return leaves the menu open.
			        			if(slave.has_video_record==false){
			        				AlertToast.showAlert(CameraListActivity.this, getString(R.string.sys_dev_no_003record));
			        				return;
			        			}
			        			Intent timerListIntent = new Intent(CameraListActivity.this, VideoTimerListActivity.class);
			        			timerListIntent.putExtra("handle", object.handle);
			        			startActivity(timerListIntent);
			        		}else if(str_click.equals(getString(R.string.sys_dev_mod_name))){   
			        			modName(object);
			        		}else if(str_click.equals(getString(R.string.sys_dev_reroot))){
			        			if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
			        				
			        				return;
			        			}
			        			showRebootDialog(object);
			        		}else if(str_click.equals(getString(R.string.sys_dev_mod_bind_pwd))){
			        			if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
			        				
			        				return;
			        			}
			        			bindSlave(object.handle,true);
			        		}else if(str_click.equals(getString(R.string.watch_video))){
			        			Intent intent = new Intent(CameraListActivity.this, VideoTFActivity.class);
			        			intent.putExtra("handle",object.handle);
			        			startActivity(intent);
			        		}
	 		        		// Dismisses after any choice that did not return early, including the
	 		        		// ones that started an activity.
	 		        		cdi.dismiss();
			        		
    			    }
                 }).show();
			 }
		}else if( (object != null) && (object.type==Obj.OBJ_TYPE_USB_VIDEO) ){
			// A single fixed entry, so the null check below always passes.
			String[] items = new String[]{
					getString(R.string.sys_dev_mod_name)
			};
			 if( items != null ) {
				 new CustomDialog(this)
			        .setTitle(object.name)
			        .setCancelable(true)
			        .setItems(items,new CustomDialogInterface.OnClickListener() {
			        	public void onClick(CustomDialogInterface cdi, int which, CharSequence str_click) {	        		
			        		if(str_click.equals(getString(R.string.sys_dev_mod_name))){   
			        			modName(object);
			        		}
				        	cdi.dismiss();
			        		
			    		}
                 }).show();
			 }
		}
	}
	/**
	 * Builds the long-press menu for one slave. can_show is true when the slave is BMS_BIND_ONLINE
	 * or has status 3. It gates the info title and rename, the area change (which also needs
	 * dev.has_area) and the record entries (which also need has_video_record). Non-master slaves
	 * also get change-password when status is not 0, unbind when can_show or status 1, and bind
	 * when status is 0. Reboot appears only for online slaves.
	 */
	private String[] getItems(Slave slave) {
		boolean can_show = ((slave.status==Obj.BMS_BIND_ONLINE)||(slave.status==3))?true:false; 
		ArrayList<String> items=new ArrayList<String>();	
		
		// The title depends on dev_type through SlaveStatInfo, which is why onLongClickCamera
		// recognises it with is_gateway_title and not a fixed string.
		if( can_show )
			items.add((slave != null)?SlaveStatInfo.getDevInfoTitle(this, slave.dev_type):getString(R.string.control_center));
		
		if (can_show) {
			items.add(getString(R.string.sys_dev_mod_name));
		}
		
		if (dev.has_area && can_show) {
			items.add(getString(R.string.modify_area));
		}
		
		if( (slave.status!=0) && (slave.is_master_dev==false) ) {
			items.add(getString(R.string.sys_dev_mod_bind_pwd));
		}
		if( (can_show||(slave.status == 1))  && !slave.is_master_dev)
			items.add(getString(R.string.sys_dev_action_unbind));
			
		if( (slave.status==0) && (slave.is_master_dev==false) )
			items.add(getString(R.string.sys_dev_action_bind));

		
		if( slave.has_video_record && can_show ) {
			items.add(getString(R.string.more_timer_manage));
			items.add(getString(R.string.watch_video));
		}
		
		// For an online, non-master slave with video records on a device with areas, the order is:
		// info title, rename, change area, change password, unbind, timer management, watch video,
		// reboot.
		if (slave.status == Obj.BMS_BIND_ONLINE) {
			items.add(getString(R.string.sys_dev_reroot));
		}
	
		// Copies the list into an array, or returns null when no rule added an entry;
		// onLongClickCamera then shows no dialog.
		String[] array = null;
		if( items.size() != 0 ) {
			array = new String[items.size()];
			for(int i=0;i<items.size();i++){
				array[i] = items.get(i);
			}
		}
		
		return array;
	}
		
	/**
	 * Used when a row with status 0 is tapped. It asks for a bind password and sends it with
	 * ClSlaveBind. An empty entry shows a toast and keeps the dialog open.
	 */
	private void bindSlave(int salve_handle) {
		final EditText edit_name = new EditText(this);
    	// The length limit is attached only when the library config and its limit object are both
    	// available.
    	if((ConfigUtils.getCLibInfo()!= null)&&(ConfigUtils.getCLibInfo().limit != null))
    		edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));      	
	    new CustomDialog(this)
	      .setTitle(getString(R.string.slave_input_bindpwd))
	      .setView(edit_name)
	      .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
	 	        @Override
			    public void onClick(CustomDialogInterface cdi, int arg1, CharSequence str_click){
	 	        	String pw = edit_name.getText().toString();
	 	        	if(pw==null||pw.length()<=0){
	 	        		AlertToast.showAlert(CameraListActivity.this, CameraListActivity.this.getString(R.string.slave_input_bindpwd));
	    	      		return;
	 	        	}

	 	        	CLib.ClSlaveBind(salve_handle, pw);
	 	        	cdi.dismiss();
		         }
		     })
	     .setNegativeButton(getString(R.string.common_cancle),null)
	     .show();
    	}
	
	/**
	 * 绑定或修改绑定密码
	 * @param salve_handle 设备handle
	 * @param isModify true:修改绑定密码  false:绑定
	 */
	private void bindSlave(int salve_handle, boolean isModify) {
		// isModify only changes the dialog title. Both cases send the password through the same
		// ClSlaveBind call, and a result other than RS_OK is reported with showRSErro before the
		// dialog closes.
		final EditText edit_name = new EditText(this);
    	if((ConfigUtils.getCLibInfo()!= null)&&(ConfigUtils.getCLibInfo().limit != null))
    		edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));
    	String title = isModify ? getString(R.string.sys_dev_mod_bind_pwd_title) : getString(R.string.slave_input_bindpwd);
    	EditTextWatcher.EditInputSpace(edit_name);
	    new CustomDialog(this)
	      .setTitle(title)
	      .setView(edit_name)
	      .setCancelable(true)
	      .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
	 	        @Override
			    public void onClick(CustomDialogInterface cdi, int arg1, CharSequence str_click){
	 	        	String pw = edit_name.getText().toString();
	 	        	// pw comes from toString, so it is never null; an empty entry shows a toast
	 	        	// and keeps the dialog open.
	 	        	if(pw==null||pw.length()<=0){
	 	        		AlertToast.showAlert(CameraListActivity.this, CameraListActivity.this.getString(R.string.slave_input_bindpwd));
	    	      		return;
	 	        	}

	 	        	int ret = CLib.ClSlaveBind(salve_handle, edit_name.getText().toString());
	 	        	if(ret != CLib.RS_OK)
	 	        		CLib.showRSErro(CameraListActivity.this, ret);
	 	        	cdi.dismiss();
		         }
		     })
	     .setNegativeButton(getString(R.string.common_cancle),null)
	     .show();
	}
	
	/**
	 * change the  area of equipment
	 * @param eq_handle equipment handle
	 * @param areaHandle  the handle of source region group
	 */
	public void changeArea(final int eq_handle, int areaHandle) {
		// Shows a single-choice list of dev.areas with the current area preselected, and moves the
		// device with ClAppliancesChangeArea when one is picked. Nothing happens when dev is null,
		// and a null area array only shows a toast.
		String[] items = null;
		if (dev != null) {
			 areas = dev.areas;
			if (areas == null) {
				AlertToast.showAlert(CameraListActivity.this, getString(R.string.info_no_area));
				return;
			} else {
				int cnt = areas.length;
				items = new String[cnt];
				// index starts at cnt, one past the last item, and changes only when an area
				// matches. For areas with handles 5 and 9 and areaHandle 9, index becomes 1.
				int index = cnt;
				for (int i = 0; i < cnt; i++ ) {
					items[i] = areas[i].area_name;
					if (areaHandle == areas[i].area_handle) {
						index = i;//该项设备的区域号，作为 select item.
					}
				}
				new CustomDialog(this)
		        .setTitle(getString(R.string.area_choose))
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setCancelable(true)  
		        .setSingleChoiceItems(items, index, new CustomDialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(CustomDialogInterface cdi, int which, CharSequence str_click) {
	                    	// which indexes the areas field at click time. That field was set just
	                    	// before the dialog, but showAllCamera also assigns it, so names and
	                    	// handles line up only while no rebuild runs in between.
	                    	int ret  = CLib.ClAppliancesChangeArea(eq_handle,areas[which].area_handle);
	                    	if(ret != CLib.RS_OK)
	                    		AlertToast.showAlert(CameraListActivity.this, getString(R.string.common_fail));
	                    	else
	                    		AlertToast.showAlert(CameraListActivity.this, getString(R.string.common_success));
	                    	cdi.dismiss();
	                    }
	                })
		        .setNegativeButton(getString(R.string.common_cancle), null)
		        .show();
			}
		}
	}
	
	/**
	 * Opens a rename dialog pre-filled with the current name, with the cursor at the end and the
	 * length capped by max_mod_name_len. The trimmed name is sent with ClSlaveModifyName, and
	 * CallbackHandler shows toasts for UE_SET_NAME_OK and UE_SET_NAME_FAILED.
	 */
	protected void modName(final Obj object) {
		if( object != null ) {
			final View customView = getLayout(R.layout.input_dialog);
        	final EditText edit_name = (EditText)customView.findViewById(R.id.EditText_input_dialog);
	    	edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_mod_name_len));
	    	edit_name.setFilters(new InputFilter[] { new EditTextEnterFilter(getApplicationContext(), edit_name.getText().toString()) });
	    	edit_name.setHint(getString(R.string.slave_input_name));
	    	edit_name.setText(object.name);
	    	edit_name.setSelection(edit_name.getText().length());
	    	EditTextWatcher.EditInputSpace(edit_name);
		    new CustomDialog(this)
		      .setTitle(getString(R.string.slave_input_name))
		      .setView(customView)
		      .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
		 	        @Override
				    public void onClick(CustomDialogInterface cdi, int arg1, CharSequence str_click){
				        String name = edit_name.getText().toString().trim();
		    	      	// Trimming first means a name made only of spaces is rejected like an
		    	      	// empty one.
		    	      	if(name==null||name.length()<=0){
		    	      		AlertToast.showAlert(CameraListActivity.this, getString(R.string.slave_input_name));
		    	      		return;
		    	      	}
		    	      	CLib.ClSlaveModifyName(object.handle, edit_name.getText().toString().trim());
		    	      	cdi.dismiss();
		    	      }
		         })
		     .setNegativeButton(getString(R.string.common_cancle),null)
		     .show();
		}
	}
	
	/**
	 * Hands the object's handle and name to CustomSlidDialog's reboot dialog.
	 */
	private void showRebootDialog(Obj obj) {
		CustomSlidDialog.msgDevRebootDialog(this, obj.handle, obj.name).show();
	}
	
	/**
	 * Builds the title-bar more-menu for host-camera mode. It holds device info, system settings,
	 * about and reboot, then a return entry for phone users or an exit entry for everyone else.
	 * The listener recognises choices by label text.
	 */
	private void initTitle(){
		List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
		
		String title = SlaveStatInfo.getDevInfoTitle(this, 3);
		MoreMenuData menuData = new MoreMenuData(R.drawable.fun_dev_control_center, title);
		moreMenuDatas.add(menuData);
		menuData = new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings));
		moreMenuDatas.add(menuData);
		menuData = new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about));
		moreMenuDatas.add(menuData);
		menuData = new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot));
		moreMenuDatas.add(menuData);
		UserInfo user = CLib.UserLookup(handle);
		if(user!=null && user.is_phone_user==true)
			menuData = new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title));
		else
			menuData = new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit));
		moreMenuDatas.add(menuData);
		setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface cdi, int which, CharSequence str_click) {
            	if(SlaveStatInfo.is_gateway_title(CameraListActivity.this,str_click)){
		        	if(dev != null){
		        		Slave gateway = null;
		        		if( dev.objs != null ) {
		        			// The gateway is taken to be the first object in the slave range of
		        			// dev.objs.
		        			gateway = (Slave)dev.objs[dev.idx_slave];
		        		}
		        		if(gateway != null&&gateway.status ==Obj.BMS_BIND_ONLINE){
		        			Intent intent = new Intent(CameraListActivity.this,DevInfoActivity.class);
							intent.putExtra("slave_handle",gateway.handle);
							intent.putExtra("slave_sn", gateway.sn);
							intent.putExtra("slave_name", gateway.name);
							intent.putExtra("slave_type", 3);
							startActivity(intent);
		        		}else{
		        			AlertToast.showAlert(CameraListActivity.this, CameraListActivity.this.getString(R.string.sys_dev_offline));
		        		}
		        	}
            	}else if(str_click.equals(getString(R.string.systems_management)))
            	{
            		Intent intent = new Intent(CameraListActivity.this,SystemManageActivity.class);
            		intent.putExtra("handle", handle);
            		startActivity(intent);
            	}else if(str_click.equals(getString(R.string.system_settings))){
            		Intent intent = new Intent(CameraListActivity.this,SystemSettingsActivity.class);
            		intent.putExtra("handle", handle);
            		startActivity(intent);
            	}else if(str_click.equals(getString(R.string.phone_more_exit))){
            		// Exit opens SwitchAccountActivity, adding the handle and username when the
            		// user is found, then finishes this screen.
            		Intent intent = new Intent(CameraListActivity.this,SwitchAccountActivity.class);
            		UserInfo userInfo = CLib.UserLookup(handle);
            		if(userInfo != null){
            			intent.putExtra("handle", handle);
                		intent.putExtra("username", userInfo.username);
            		}
            		startActivity(intent);
            		finish();
            	}else if(str_click.equals(getString(R.string.sys_dev_reroot))){
    				if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
    					
    					return;
    				}
            		if(dev == null || dev.objs == null) return;
            		Slave slave = (Slave)dev.objs[dev.idx_slave];
            		// Reboot goes ahead only when that first slave's serial equals the device's
            		// own serial and the slave is online.
            		if(slave == null || slave.sn != dev.sn) return;
            		if(slave.status == Obj.BMS_BIND_ONLINE)
            			showRebootDialog(slave);
            		else
            			AlertToast.showAlert(CameraListActivity.this, CameraListActivity.this.getString(R.string.sys_dev_offline));
            	}else if(str_click.equals(getString(R.string.sys_settings_about))){
            		Intent intent = new Intent();
            		intent.putExtra("handle", handle);
            		intent.setClass(CameraListActivity.this, AppAboutActivity.class);
    				startActivity(intent);
            	}else if(str_click.equals(getString(R.string.phone_main_title))){
            		// Sets the shared static showBindTip before closing this screen.
            		BaseActivity.showBindTip = true;
            		CameraListActivity.this.finish();
            	}
            	
            }
	    });
		setTitle(getString(R.string.app_name));
	}
	
	/**
	 * Receives the clicks registered through setSubViewOnClickListener; only the alarm banner is
	 * handled.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.RelativeLayout_page_camera_list_alert:
			onClickAlarm(v);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Binds the views by id. rel_banner_bg and layout_title_bg look up the same id, so showing or
	 * hiding one affects the other.
	 */
	@Override
	protected void initSubView() {
		
		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_camera_list);
		exList_Cameralist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_camera_list);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_camera_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_camera_list_no_content);
		text_alarm_num = (TextView) findViewById(R.id.TextView_page_camera_list_alarm_num);
		text_alarm_msg = (TextView) findViewById(R.id.TextView_page_camera_list_alert_text);
		text_alarm_time = (TextView) findViewById(R.id.TextView_page_camera_list_alert_time);
		image_alarm_icon = (ImageView) findViewById(R.id.ImageView_page_camera_list_alert);
		env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		layout_title_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_camera_list);
		
		setSubViewOnClickListener(findViewById(R.id.RelativeLayout_page_camera_list_alert));
		
	}

	/**
	 * Redraws the environment banner on every resume, provided dev was found.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(dev != null)
		initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn),dev.vendor_id);
	}

	/**
	 * Reads handle, ShowTitle and isHostCamera from the extras, sets up the title and adapter, and
	 * builds the more-menu only in host-camera mode. The list itself is filled in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_camera_list);
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle",0);
			dev = CLib.DevLookup(handle);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
			isHostCamera = Extras.getBoolean("isHostCamera", false);
		}
		setTitleVisibility(ShowTitle);
		setTitle(this.getString(R.string.tab_camera));
		initView();
		// When the base title bar is shown, the in-page banner layout is hidden, and the other way
		// round.
		if(ShowTitle)
        layout_title_bg.setVisibility(View.GONE);
        else
        layout_title_bg.setVisibility(View.VISIBLE);
        if(isHostCamera)
        initTitle();
	}

	/**
	 * Refreshes the list and the alarm badge on every start. In host-camera mode, the first start
	 * also schedules a second refresh after 2000 ms, followed by a tap on the first row of the
	 * first group.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showAllCamera();
		showAlarmMsg();
		//第一次进来时，自动打开第一个摄像头
		if(isHostCamera&&first_watch_video){
			// The delayed task runs showAllCamera again before picking the row, so it uses lists
			// rebuilt after the wait.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showAllCamera();
					if(childData != null&&childData.size() > 0){
						if(childData.get(0) != null &&childData.get(0).size() > 0){
							if(childData.get(0).get(0) != null){
								Obj object = childData.get(0).get(0);
								onClickCamera(object);
							}
						}
					}
					
				}
			}, 2000);
				
			// Cleared immediately after scheduling, not after the delayed task runs, so a restart
			// within those 2000 ms does not schedule a second open.
			first_watch_video = false;
		}
	}

}
