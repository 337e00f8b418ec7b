/*
 * Lets the user pick the targets of a linkage module: single devices, devices grouped under
 * community labels, or light groups held by RF gateways. The edits are written into the shared
 * module configuration object. onCreate reads the intent extras and takes that configuration.
 * refreshGroupData then builds two parallel lists, a row list and a per-row child list, and the
 * expandable-list adapter draws them. Tapping a row's check mark changes the configuration's
 * selected serial numbers or gateway group ids, then rebuilds both lists from the configuration.
 * Selection marks are read back from the configuration on each rebuild, so the configuration is
 * what holds the selection.
 */
package com.galmevo.linkage.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDevActivity extends BaseActivity
{
    /* UI */
    private AnimatedExpandableListView listDev;

	/**
	 * Holds the same object as SetModulesTrigerActivity.lnkgModuleConfigExport, not a copy, so
	 * every selection change made here is visible to that class.
	 */
	public LnkgModuleConfigExport lnkgModuleConfigExport;
	
    private Bundle Extras;
    
    private ListItemAdapter listAdapter;
    /**
     * Row list. Index i here always pairs with index i in devChildeData, so both lists are filled
     * and cleared together.
     */
    private ArrayList<GroupInfo> groupData;
    /**
     * Child rows for each entry of groupData. Rows with no children get an empty list, not null,
     * so positions stay aligned.
     */
    private ArrayList<ArrayList<ChildInfo>> devChildeData;
    
    private BitmapUtils bitmapUtil;
    
    /**
     * Read from the "is_if_dev" extra. When true, getAllDevByType keeps only slave devices that
     * support labels.
     */
    private boolean isIfDev;
    
    /**
     * Recomputed from the configuration on every refreshGroupData. isSignal switches the click
     * handlers to single choice.
     */
    private boolean isLightGroup = false, isLabel = false, isSignal = false;
    
    /**
     * Image for device and label-member rows, from the "img_path" extra. It becomes null if the
     * extra is absent, and the draw code checks for both null and empty.
     */
    private String imgPaths = "";

	@Override
	protected void initSubView() {
		super.initSubView();
		// listDev is assigned here and used later by initListView and the adapter's click
		// handlers, so the layout must be set before initListView runs.
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshUI, because refreshGroupData reads lnkgModuleConfigExport and
        // isIfDev.
        getIntentData();
        // Both lists are created before refreshUI, since refreshGroupData clears them and adds to
        // them.
        groupData = new ArrayList<SelectDevActivity.GroupInfo>();
        devChildeData = new ArrayList<ArrayList<SelectDevActivity.ChildInfo>>();
        setContentView(R.layout.page_set_modules_dev_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.label_select_device));
        if (bitmapUtil == null) {
			bitmapUtil = BitmapUtils.getInstance(this);
		}
        // Runs before initListView, so listAdapter is still null and the notify is skipped. The
        // data is already in place when the adapter is attached.
        refreshUI();
        initListView();
    }
	
	/**
	 * 设备ICON列表视图
	 * 
	 */
	private void initListView() 
	{
		listAdapter = new ListItemAdapter();
		listDev.setAdapter(listAdapter);
		// 隐藏分割线
		listDev.setDivider(null);
		// 隐藏指示箭头
		listDev.setGroupIndicator(null);
		// Every row starts expanded, so label members and light groups show without a tap.
		if (listAdapter != null) {
			for (int i = 0; i < groupData.size(); i++) {
				listDev.expandGroup(i);
			}
		}
	}
	
	private void getIntentData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null) 
		{
			imgPaths = Extras.getString("img_path");
			isIfDev = Extras.getBoolean("is_if_dev", false);
		}
		// Shares the static configuration reference instead of reading one from the intent, so
		// that static field must be set before this screen opens.
		lnkgModuleConfigExport = SetModulesTrigerActivity.lnkgModuleConfigExport;
	}
	
	private ArrayList<LabelDevInfo> getTestData()
	{
		ArrayList<LabelDevInfo> devList = new ArrayList<LabelDevInfo>();
		ArrayList<DevInfo> dev_list = UserManager.getAllDevInfo(false);
		if (dev_list != null)
		{
			Log.Activity.e("xxxxddddd------dev_num = "+dev_list.size());
			for (DevInfo devInfo : dev_list) 
			{
				LabelDevInfo labelDevInfo = new LabelDevInfo();
				labelDevInfo.dev = devInfo;
				devList.add(labelDevInfo);
				for (int j = 0; j < devInfo.num_slave; j++) 
				{
					DevInfo rfDev = devInfo.buildRFSlaveVirtualLkDev((Slave)devInfo.objs[j]);
					if (rfDev.obj_status == 0 || rfDev.obj_status == 1) 
					{
						continue;
					}
					LabelDevInfo labelRFDevInfo = new LabelDevInfo();
					labelRFDevInfo.dev = rfDev;
					devList.add(labelRFDevInfo);
				}
			}
			Log.Activity.e("xxxxddddd------devList = "+devList.size());
		}
		return devList;
	}
	
	/**
	 * Flattens each device, followed by one virtual device for each of its num_slave slaves taken
	 * from objs[0..num_slave-1]. For example, a master with no slaves plus a master with 3 slaves
	 * gives 5 entries. Returns an empty list when UserManager returns null.
	 */
	private ArrayList<DevInfo> getAllDevInfoVirtual()
	{
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> dev_list = UserManager.getAllDevInfo(false);
		if (dev_list != null)
		{
			Log.Activity.e("xxxxddddd------dev_num = "+dev_list.size());
			for (DevInfo devInfo : dev_list) 
			{
				devList.add(devInfo);
				if (devInfo.num_slave > 0) {
					Log.Activity.e("xxxxddddd------rf num_slave = "+devInfo.num_slave);
				}
				//将子设备也设置为一个设备集合
				for (int j = 0; j < devInfo.num_slave; j++) 
				{
					DevInfo rfDev = devInfo.buildRFSlaveVirtualLkDev((Slave)devInfo.objs[j]);
					devList.add(rfDev);
				}
			}
			Log.Activity.e("xxxxddddd------devList = "+devList.size());
		}
		return devList;
	}
	
	/**
	 * Filters the flattened devices by a map from sub_type to allowed ext_type values. A null or
	 * empty value list accepts any ext_type. For example, {10: [1, 2]} keeps sub_type 10 with
	 * ext_type 1 or 2, while {10: []} keeps every sub_type 10. A null or empty map returns an
	 * empty list.
	 */
	private ArrayList<LabelDevInfo> getAllDevByType(HashMap<Integer, ArrayList<Integer>> selectDevType)
	{
		ArrayList<LabelDevInfo> devList = new ArrayList<LabelDevInfo>();
		if (selectDevType != null && selectDevType.size() > 0) 
		{
			ArrayList<DevInfo> dev_list = getAllDevInfoVirtual();
			for (DevInfo devInfo : dev_list) 
			{
				if (!selectDevType.containsKey(devInfo.sub_type)) 
				{
					continue;
				}
				//如果不为空，则表示需要做识别判断
				ArrayList<Integer> exTypes = selectDevType.get(devInfo.sub_type);
				if ((exTypes != null && exTypes.size() > 0 && exTypes.contains(devInfo.ext_type)) || exTypes == null || (exTypes != null && exTypes.size() <= 0)) 
				{
					// In this mode only slaves are added: an online slave that supports labels, or
					// a slave with obj_status 2 that supports labels and whose master device also
					// supports labels.
					if (isIfDev) {
						if (devInfo.is_slave && devInfo.is_online && devInfo.isSupportLa())// 子设备判断是否支持标签
						{
							LabelDevInfo labelDevInfo = new LabelDevInfo();
							labelDevInfo.dev = devInfo;
							devList.add(labelDevInfo);
						}
						else if (devInfo.is_slave && devInfo.obj_status == 2 && devInfo.isSupportLa()) // 判断子设备主设备支持标签
						{
							// 主设备判断是否支持标签
							DevInfo pDev = MyUtils.getDevByHandle(devInfo.main_handle, isPhoneUser);
							if (pDev.isSupportLa()) {
								LabelDevInfo labelDevInfo = new LabelDevInfo();
								labelDevInfo.dev = devInfo;
								devList.add(labelDevInfo);
							}
						}
					}
					else {
						// Outside the is_if_dev mode, master devices are always kept, and slaves
						// are skipped when obj_status is 0 or 1.
						if (devInfo.is_slave && (!devInfo.is_slave || devInfo.obj_status == 0 || devInfo.obj_status == 1)) {
							continue;
						}
						LabelDevInfo labelDevInfo = new LabelDevInfo();
						labelDevInfo.dev = devInfo;
						devList.add(labelDevInfo);
					}
				}
			}
		}
		return devList;
	}
	
	/**
	 * Returns the group type of the first device-type class that ShareData can resolve. A type
	 * with no ext list is looked up with ext type 0. HashMap iteration order is unspecified, so
	 * with several types, which one is resolved first is not fixed. Returns 0 when nothing
	 * resolves, and that turns light-group mode off.
	 */
	private int getDevGroupType(HashMap<Integer, ArrayList<Integer>> selectDevType)
	{
	    int groupLev = 0;
		if (selectDevType != null && selectDevType.size() > 0) 
		{
			for (Map.Entry<Integer, ArrayList<Integer>> entry : selectDevType.entrySet()) 
			{
				int devType = entry.getKey();
				ArrayList<Integer> exTypes = entry.getValue();
				if (exTypes != null && exTypes.size() > 0) {
					for (Integer exType : exTypes) {
						WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(devType, exType);
						if(device != null) {
						    return device.getGroupType();
						}
					}
				}
				else {
					WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(devType, 0);
					if(device != null) {
					    return device.getGroupType();
					}
				}
			}
		}
		return groupLev;
	}
	
	/**
	 * Rebuilds both row lists from the configuration. This covers light-group rows per gateway,
	 * label rows with member devices, and standalone device rows. Each row's selection mark is set
	 * from the configuration's stored serials and group ids.
	 */
	private void refreshGroupData()
	{
		// 清空之前存放的数据
		groupData.clear();
		devChildeData.clear();
		if (lnkgModuleConfigExport != null)
		{
		    int groupType = getDevGroupType(lnkgModuleConfigExport.deviceTypes);
			// selectType 1 means single choice. The click handlers then clear selectDevcieSn
			// before adding.
			isSignal = lnkgModuleConfigExport.selectType == 1 ? true : false; 
			isLabel = lnkgModuleConfigExport.label;
			// Light groups are shown only when the configuration has a group list, selection is
			// multiple, and a group type was resolved. This guarantees that group is non-null
			// wherever TYPE_GWD rows are handled.
			isLightGroup = lnkgModuleConfigExport.group != null && !isSignal && groupType != 0;
			
			ArrayList<LabelDevInfo> devInfos = getAllDevByType(lnkgModuleConfigExport.deviceTypes);
			if (isLightGroup) 
			{
				ArrayList<DevInfo> devs = UserManager.sharedUserManager().getAllRFDevInfo();	
				// The loop ends at the first null element rather than skipping it. The same
				// pattern is used in the label and device loops below.
				for (int i = 0; (devs != null ? devs.size() : 0) > i && devs.get(i) != null; i++) 
				{
					// 灯光组的柜子相关信息
					GroupInfo gwGroupInfo = new GroupInfo();
					gwGroupInfo.dev = devs.get(i);
					gwGroupInfo.type = GroupInfo.TYPE_GWD;

					// 查找到该柜子是否有被选中的组
					LnkgGwGroupExport gwGroup = null;
					// When several entries share this gateway serial, the last one wins.
					for (LnkgGwGroupExport gwGroupList : lnkgModuleConfigExport.group)
					{
						if (gwGroupInfo.dev != null && gwGroupList.gwsn == gwGroupInfo.dev.sn) {
							gwGroup = gwGroupList;
						}
					}
				
					// 所有柜子对应的组信息
					ArrayList<ChildInfo> childList = new ArrayList<ChildInfo>();
					List<UserInfo> userLst = RFDevGwInfo.buildGroupUserInfoByType(devs.get(i), groupType);
					for (int j = 0; (userLst != null ? userLst.size() : 0) > j && userLst.get(j) != null; j++) 
					{
						ChildInfo childInfo = new ChildInfo();
						childInfo.type = ChildInfo.TYPE_LIGHT_GROUP;
						childInfo.dev = userLst.get(j).getMasterDeviceInfo();
						
						// 被选中的组
						if (gwGroup != null && gwGroup.gid != null && childInfo.dev != null && gwGroup.gid.contains((int)childInfo.dev.group_id)) 
						{
							childInfo.isSelect = true;
						}
						childList.add(childInfo);
					}
				
					// Gateways without any groups of this type get no row, and nothing is added to
					// devChildeData either, so the lists stay aligned.
					if (childList.size() > 0) 
					{
						groupData.add(gwGroupInfo);
						devChildeData.add(childList);
					}
				}
			}
			
			// Each label becomes a row whose children are the filtered devices whose serial is in
			// the label's devMembers. A device in two labels appears under both. Devices in no
			// label are then added as standalone rows.
			if (isLabel) 
			{
				List<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabels();
				for (int i = 0; (labels != null ? labels.size() : 0) > i && labels.get(i) != null; i++) 
				{
					/** 组 **/
					GroupInfo labelGroupInfo = new GroupInfo();
					labelGroupInfo.labelExport = labels.get(i);
					labelGroupInfo.type = GroupInfo.TYPE_LABEL;
				
					ArrayList<ChildInfo> childList = new ArrayList<ChildInfo>();
					for (int j = 0; (devInfos != null ? devInfos.size() : 0) > j && devInfos.get(j) != null; j++) 
					{
						if (labels.get(i) != null && labels.get(i).devMembers.contains(devInfos.get(j).dev.sn)) 
						{
						    ChildInfo childInfo = new ChildInfo();
							childInfo.type = ChildInfo.TYPE_DEV;
							// Sets the flag on the shared LabelDevInfo, so the standalone pass
							// below skips devices already shown under any label.
							devInfos.get(j).isLabelDev = true;
							childInfo.dev = devInfos.get(j).dev;
							if (lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null && childInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(childInfo.dev.sn)) 
							{
								childInfo.isSelect = true;
							}
							childList.add(childInfo);
						}
					}
					if (childList.size() > 0) 
					{
						groupData.add(labelGroupInfo);
						devChildeData.add(childList);
					}
				}
				for (int i = 0; (devInfos != null ? devInfos.size() : 0) > i && devInfos.get(i) != null; i++) 
				{
					if (!devInfos.get(i).isLabelDev) 
					{
						GroupInfo devGroupInfo = new GroupInfo();
						devGroupInfo.dev = devInfos.get(i).dev;
						devGroupInfo.type = GroupInfo.TYPE_DEV;
						if (lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null && devGroupInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(devGroupInfo.dev.sn)) 
						{
							devGroupInfo.isSelect = true;
						}
						groupData.add(devGroupInfo);
						ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
						// An empty child list keeps index alignment with groupData for a row that
						// has no children.
						devChildeData.add(childInfos);
					}
				}
			}
			
			// Plain mode: each filtered device becomes a childless row. If both label and
			// light-group modes are on, both sections are appended one after the other.
			if (!isLabel && !isLightGroup)  {
				for (int i = 0; (devInfos != null ? devInfos.size() : 0) > i && devInfos.get(i) != null; i++) {
					GroupInfo devGroupInfo = new GroupInfo();
					devGroupInfo.dev = devInfos.get(i).dev;
					devGroupInfo.type = GroupInfo.TYPE_DEV;
					if (lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null && devGroupInfo.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(devGroupInfo.dev.sn)) 
					{
						devGroupInfo.isSelect = true;
					}
					groupData.add(devGroupInfo);
					ArrayList<ChildInfo> childInfos = new ArrayList<ChildInfo>();
					devChildeData.add(childInfos);
				}
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void refreshUI() {
		refreshGroupData();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads rows and children by position straight from groupData and devChildeData, so it always
	 * shows the latest refreshGroupData result.
	 */
	class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			List<ChildInfo> child = devChildeData.get(groupPosition);
			// Returns null for a row without children instead of indexing into an empty list.
			return child != null && child.size() > 0 ? child.get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData != null && groupData.size() > 0 ? groupData.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return groupData != null ? groupData.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Ids are positions, and the lists are rebuilt after every selection change, so ids are
		 * not stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View contentview = convertView;
			// 显示UI控制
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final GroupInfo groupInfo = groupData.get(groupPosition);
			ViewHolder holder = null;
			// Row views are recycled. The ViewHolder is stored as the view's tag so recycled views
			// skip inflation and view lookups.
			if (contentview == null) {
				holder = new ViewHolder(inflater);
				contentview = holder.itemRoot;
				contentview.setTag(holder);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}
			if (groupInfo != null) 
			{
				if (groupInfo.type == GroupInfo.TYPE_LABEL) {
					if (groupInfo.labelExport != null) {
						holder.txvDevName.setText(groupInfo.labelExport.name);
					}
				}
				else {
					holder.txvDevName.setText(WuDev.getWuDevName(groupInfo.dev));
				}
				// Tapping the row body only toggles expansion. Selection is on the check mark, set
				// up by setGroupOnclick.
				holder.rlAllSelect.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (listDev.isGroupExpanded(groupPosition)) {
							listDev.collapseGroup(groupPosition);
						}
						else {
							listDev.expandGroup(groupPosition);
						}
					}
				});
			
				ArrayList<ChildInfo> childList = (devChildeData != null || devChildeData.size() > groupPosition) ? devChildeData.get(groupPosition) : null;
				// A row with children is selected only when every child is. For example, with 3
				// children where the second is unselected, the loop breaks at i = 1 and the row is
				// unselected. If no child is unselected, i reaches the size and the row is
				// selected. Childless rows keep the mark set in refreshGroupData.
				if (childList != null && childList.size() > 0) 
				{
					int i = 0;
					for (; i < childList.size(); i++) 
					{
						if (!childList.get(i).isSelect) {
							groupInfo.isSelect = false;
							break;
						}
					}
					if (i >= childList.size()) {
						groupInfo.isSelect = true;
					}
				}
				holder.imvAllSelect.setColorFilter(getResources().getColor(R.color.white));
				if (groupInfo.isSelect) {
					holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
				}
				else {
					holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
				}
				holder.imvIsSelect.setVisibility(View.VISIBLE);
				if (groupInfo.type == GroupInfo.TYPE_LABEL) 
				{
					holder.imvAllSelect.setImageResource(R.drawable.tab_label);
					// In single-choice mode a label row hides its check mark, because label
					// selection only applies to multiple choice.
					if (isSignal) {
						holder.imvIsSelect.setVisibility(View.GONE);
					}
				}
				else if (groupInfo.type == GroupInfo.TYPE_GWD) 
				{
					// Gateway rows use the device-type icon. Device rows use the image path from
					// the intent, if one was given.
					int icon = ShareData.getDevTypeCallback().getDevIcon(groupInfo.dev);
					holder.imvAllSelect.setImageResource(icon);
				}
				else {
					if (imgPaths != null && !imgPaths.isEmpty()) 
					{
						bitmapUtil.display(holder.imvAllSelect, imgPaths);
					}
				}
				// Binds the check-mark click to this row's data. The click replaces any listener
				// left from a recycled view.
				holder.setGroupOnclick(groupInfo, childList);
			}
			return contentview;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			ArrayList<ChildInfo> childList = devChildeData.get(groupPosition);
			return childList != null ? childList.size() : 0;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View contentview = convertView;
			// 显示UI控制
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final ArrayList<ChildInfo> childList = (devChildeData != null || devChildeData.size() > groupPosition) ? devChildeData.get(groupPosition) : null;
			final ChildInfo childInfo = (childList != null && childList.size() > childPosition) ? childList.get(childPosition) : null;
			ViewHolder holder = null;
			if (contentview == null) {
				holder = new ViewHolder(inflater);
				contentview = holder.itemRoot;
				contentview.setTag(holder);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}
			
			int iconSpace = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_control_height_default);
			// Child rows are indented by the default control height, and their icon is tinted blue
			// instead of white.
			holder.rlAllSelect.setPadding(iconSpace, 0, 0, 0);
			holder.rlSelect.setBackgroundDrawable(null);
			holder.imvAllSelect.setColorFilter(getResources().getColor(R.color.main_blue));
			// Light groups use a fixed icon. Label-member devices use the image from the intent.
			if (childInfo.type == ChildInfo.TYPE_LIGHT_GROUP) {
				holder.imvAllSelect.setImageResource(R.drawable.ic_linkage_light_group);
			}
			else {
				if (imgPaths != null && !imgPaths.isEmpty()) 
				{
					bitmapUtil.display(holder.imvAllSelect, imgPaths);
				}
			}
			if (childInfo.isSelect) {
				holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
			}
			else {
				holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
			}
			holder.txvDevName.setText(WuDev.getWuDevName(childInfo.dev));
			holder.setChildOnclick(childInfo);
			return contentview;
		}

		/**
		 * Holds the views of one list item layout, shared by row and child views. It also installs
		 * the check-mark click handlers that edit the configuration.
		 */
		class ViewHolder
		{
			public RelativeLayout rlAllSelect;
			public RelativeLayout rlSelect;
			public ImageView imvAllSelect, imvIsSelect;
			public TextView txvDevName;
			public View itemRoot;

			public ViewHolder(LayoutInflater inflater) {
				itemRoot = inflater.inflate(R.layout.listview_style_linkage_select_dev, null);
				rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_dev_select);
				rlSelect = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
				imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
				txvDevName = (TextView) itemRoot.findViewById(R.id.txv_dev_name);
				imvIsSelect = (ImageView) itemRoot.findViewById(R.id.img_is_select);
			}
			
			/**
			 * Toggles a row and copies the new state to all its children. It then applies the
			 * change to the configuration according to the row type and rebuilds the lists.
			 */
			public void setGroupOnclick(final GroupInfo groupInfo, final ArrayList<ChildInfo> childList) {
				imvIsSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						if (groupInfo != null)
						{
							groupInfo.isSelect = !groupInfo.isSelect;
							if (childList != null && childList.size() > 0) {
								for (int i = 0; i < childList.size(); i++) {
									childList.get(i).isSelect = groupInfo.isSelect;
								}
							}
							if (groupInfo.type == GroupInfo.TYPE_DEV) 
							{
								if (groupInfo.dev == null) {
									return;
								}
								if (lnkgModuleConfigExport.selectDevcieSn == null) {
									lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
								}
								// Single choice: clearing first leaves at most one serial, and
								// deselecting leaves the list empty.
								if (isSignal) {
									//单选
									lnkgModuleConfigExport.selectDevcieSn.clear();
									if (groupInfo.isSelect) {
										lnkgModuleConfigExport.selectDevcieSn.add(groupInfo.dev.sn);
									}
								}
								else {
									//复选
									if (groupInfo.isSelect) {
										lnkgModuleConfigExport.selectDevcieSn.add(groupInfo.dev.sn);
									}
									else {
										lnkgModuleConfigExport.selectDevcieSn.remove(groupInfo.dev.sn);
									}
								}
							}
							else if (groupInfo.type == GroupInfo.TYPE_GWD){
								// 如果获取不到数据，则不能创建组
								if (groupInfo.dev == null) {
									return;
								}
								// 判断该柜子是否有被选中的组
								LnkgGwGroupExport gwGroup = null;
								for (LnkgGwGroupExport gwGroupList : lnkgModuleConfigExport.group) 
								{
									if (gwGroupList.gwsn == groupInfo.dev.sn) {
										gwGroup = gwGroupList;
									}
								}
								// 如果组被选中
								if (groupInfo.isSelect) 
								{
									// 如果原来的组中没有该柜子信息，就重新创建并添加选中
									if (gwGroup == null) 
									{
										LnkgGwGroup selectGroupInfo = new LnkgGwGroup();
										selectGroupInfo.gwsn = groupInfo.dev.sn;
										selectGroupInfo.gid = new ArrayList<Integer>();
										if (childList != null && childList.size() > 0) {
											for (int i = 0; i < childList.size(); i++) {
												selectGroupInfo.gid.add((int)childList.get(i).dev.group_id);
											}
										}
										LnkgGwGroupExport organizeToSet = new LnkgGwGroupExport(selectGroupInfo);
										lnkgModuleConfigExport.group.add(organizeToSet);
									}
									// 如果原来的组没有组号列表，就创建一个并添加选中
									else if (gwGroup.gid == null) {
										gwGroup.gid = new ArrayList<Integer>();
										if (childList != null && childList.size() > 0) {
											for (int i = 0; i < childList.size() && childList.get(i) != null && childList.get(i).dev != null; i++) {
												gwGroup.gid.add((int)childList.get(i).dev.group_id);
											}
										}
									} else {
										// 如果原来的组中含有该组信息，就只添加
										if (childList != null && childList.size() > 0) {
											// Adds only the missing ids, so reselecting a partly
											// selected gateway does not add duplicates.
											for (int i = 0; i < childList.size(); i++) {
												if (!gwGroup.gid.contains((int)childList.get(i).dev.group_id))
													gwGroup.gid.add((int)childList.get(i).dev.group_id);
											}
										}
									}
								} 
								else 
								{
									if (gwGroup != null) {
										lnkgModuleConfigExport.group.remove(gwGroup);
									}
								}
							}
							else {
								
								if (lnkgModuleConfigExport.selectDevcieSn == null) {
									lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
								}
								if (!isSignal) {
									if (groupInfo.isSelect) {
										if ( childList != null && childList.size() > 0) {
											for (int i = 0; i < childList.size(); i++) {
												if (!lnkgModuleConfigExport.selectDevcieSn.contains(childList.get(i).dev.sn))
													lnkgModuleConfigExport.selectDevcieSn.add(childList.get(i).dev.sn);
											}
										}
									}
									else {
										if (childList != null && childList.size() > 0) 
										{
											for (int i = 0; i < childList.size(); i++) 
											{
												lnkgModuleConfigExport.selectDevcieSn.remove(childList.get(i).dev.sn);
											}
										}
									}
								}
							}
							// Rebuilds the lists so every mark, including each row's all-children
							// state, is read again from the configuration.
							refreshGroupData();
						}
					}
				});
			}

			/**
			 * Toggles one child and updates the configuration. A device child edits
			 * selectDevcieSn. A light-group child edits the gid list of the gateway entry that
			 * matches the child device's serial.
			 */
			public void setChildOnclick(final ChildInfo childInfo)
			{
				imvIsSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						if (childInfo != null && childInfo.dev != null) 
						{
							childInfo.isSelect = !childInfo.isSelect;
							if (childInfo.type == ChildInfo.TYPE_DEV) 
							{
								if (lnkgModuleConfigExport.selectDevcieSn == null) {
									lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
								}
								if (isSignal) 
								{
									//单选
									lnkgModuleConfigExport.selectDevcieSn.clear();
									if (childInfo.isSelect) {
										lnkgModuleConfigExport.selectDevcieSn.add(childInfo.dev.sn);
									}
								}
								else 
								{
									//复选
									if (childInfo.isSelect) {
										lnkgModuleConfigExport.selectDevcieSn.add(childInfo.dev.sn);
									}
									else {
										lnkgModuleConfigExport.selectDevcieSn.remove(childInfo.dev.sn);
									}
								}
							}
							else 
							{
								// 判断该柜子是否有被选中的组
								LnkgGwGroupExport lnkbGwroup = null;
								for (LnkgGwGroupExport gwGroupList : lnkgModuleConfigExport.group) 
								{
									if (gwGroupList.gwsn == childInfo.dev.sn) {
										lnkbGwroup = gwGroupList;
									}
								}
								// 如果组被选中
								if (childInfo.isSelect) 
								{
									// 如果原来的组中没有该柜子信息，就重新创建并添加选中
									if (lnkbGwroup == null) 
									{
										LnkgGwGroup lnkgGroup = new LnkgGwGroup();
										lnkgGroup.gwsn = childInfo.dev.sn;
										lnkgGroup.gid = new ArrayList<Integer>();
										lnkgGroup.gid.add((int)childInfo.dev.group_id);
										LnkgGwGroupExport lnkgGroupExport = new LnkgGwGroupExport(lnkgGroup);
										lnkgModuleConfigExport.group.add(lnkgGroupExport);
									} 
									// 如果原来的组没有组号列表，就创建一个并添加选中
									else if (lnkbGwroup.gid == null) 
									{
										lnkbGwroup.gid = new ArrayList<Integer>();
										lnkbGwroup.gid.add((int)childInfo.dev.group_id);
									} 
									else 
									{
										// 如果原来的组中含有该组信息，就只添加
										lnkbGwroup.gid.add((int)childInfo.dev.group_id);
									}
								} 
								else 
								{
									// Deselecting removes the group id and drops the gateway entry
									// once its list is empty. For example, gid [3, 5] becomes [3]
									// after deselecting 5, and deselecting 3 then removes the
									// entry.
									if (lnkbGwroup != null && lnkbGwroup.gid != null && lnkbGwroup.gid.contains((int)childInfo.dev.group_id)) 
									{
										// Boxing into Integer calls remove(Object) and removes by
										// value. Passing an int would call remove(int) and remove
										// by index instead.
										lnkbGwroup.gid.remove(new Integer((int)childInfo.dev.group_id));
										if (lnkbGwroup.gid.size() <= 0) {
											lnkgModuleConfigExport.group.remove(lnkbGwroup);
										}
									}
								}
							}
							refreshGroupData();
						}
					}
				});
			}
		}
	}
	
	/**
	 * A top-level row. type chooses which field is used: labelExport for TYPE_LABEL, dev for
	 * TYPE_GWD and TYPE_DEV.
	 */
	class GroupInfo
	{
		public static final int TYPE_GWD = 1, TYPE_LABEL = 2, TYPE_DEV = 3;
		public DevInfo dev;
		public LnkgLabelExport labelExport;
		public boolean isSelect = false;
		public int type;
	}
	
	/**
	 * A row under a label (TYPE_DEV) or under a gateway (TYPE_LIGHT_GROUP). isSelect mirrors the
	 * configuration after each rebuild.
	 */
	class ChildInfo
	{
		public static final int TYPE_LIGHT_GROUP = 1, TYPE_DEV = 2;
		public DevInfo dev;
		public boolean isSelect = false;
		public int type;
	}
	
	/**
	 * Wraps a filtered device. isLabelDev is set during the label pass so the device is not
	 * repeated as a standalone row.
	 */
	class LabelDevInfo
	{
		public boolean isLabelDev = false;
		public DevInfo dev;
	}
}
