/*
 * Lets the user pick which devices, or RF gateway groups, carry out each executive action of a
 * linkage rule being created or edited. The rule arrives through static fields of
 * SetModulesTrigerActivity. From the device list in UserManager, the code builds three
 * index-aligned lists per executive: header info, matching devices, and extra config items. These
 * are shown in an always-expanded list under an icon header. Create mode preselects defaults,
 * while edit mode drops selections that no longer exist. Completing saves the rule through
 * LinkageManager and closes the trigger screen; when no executive has a matching device, a footer
 * naming the missing types replaces the list and Complete is disabled.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.muduleslist.ModulesListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.ixnezo.clib.CLib;

public class SetModulesExecutiveActivity extends BaseActivity {
	private BitmapUtils bitmapUtil;
	/**
	 * Stays true unless the caller passes "isCreate" false. It chooses between preselecting
	 * defaults (create) and pruning stale selections (edit) in getDevAndConfigDate.
	 */
	private boolean isCreate = true;
	private Bundle Extras;
	private LnkgRuleExport linkageRuleExport;
	private AnimatedExpandableListView listDev;
	
	/**
	 * These three lists are parallel: entry i of each belongs to executive i of the rule.
	 * getDevAndConfigDate appends to them and reads back with get(i), so they must be empty before
	 * it runs.
	 */
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	private ListItemAdapter listAdapter;
	private ArrayList<RfGwdLightGroup> rfLightGroups;
	/**
	 * Every device from UserManager, each followed by one virtual linkage device per RF slave.
	 */
	private ArrayList<DevInfo> devList;
	/**
	 * The rule description split at its first delimiter; the second part becomes the header title.
	 */
	private String[] moduleDesc = null;
	/**
	 * Set by setNoneDev; while true, the Complete button does nothing.
	 */
	private boolean isNoneDev = false;
	/**
	 * Kept so refreshUI can remove the previous footer before adding a new one; without it,
	 * footers would pile up on each refresh.
	 */
	private View footerView = null;

	/**
	 * 显示联动执行条件图标，图标过多自动折行
	 * 
	 * @param layout
	 * @param num
	 * @param imgPaths 图片路径
	 * @param imgSize 图片大小
	 * @param imgSpace 图标间距
	 */
	private void setDevImgs(LinearLayout layout, int num, ArrayList<String> imgPaths, int imgSize, int imgSpace) {
		// Icons are laid out num per row. For 12 paths and num 5, linNum is 2 and extraNum is 2,
		// giving rows of 5, 5 and 2. num is a divisor, so it must be non-zero. A null imgPaths
		// leaves the layout untouched, old icons included.
		int i;
		if (imgPaths != null) {
		    layout.removeAllViews();
			int viewNum = imgPaths.size();
			int linNum = viewNum / num;
			int extraNum = viewNum % num;
			
			for (i = 0; i < linNum; i++){
				LinearLayout linImg = new LinearLayout(this);
				ModuleDevsImgs devsImg = new ModuleDevsImgs();
				devsImg.imgPaths = new ArrayList<String>();
				for (int j = 0; j < num; j++){	
					String imagePath = imgPaths.get(i*num+j);
					devsImg.imgPaths.add(imagePath);
					addDevImgs(linImg, devsImg.imgPaths.get(j), imgSize, imgSpace);
				}
				layout.addView(linImg);
			}
			
			if(extraNum > 0){
				LinearLayout linExtraImg = new LinearLayout(this);
				ModuleDevsImgs extraImg = new ModuleDevsImgs();
				extraImg.imgPaths = new ArrayList<String>();
				for (i = 0; i < extraNum; i++){
					String imagePath = imgPaths.get(linNum*num + i);
					extraImg.imgPaths.add(imagePath);
					addDevImgs(linExtraImg, extraImg.imgPaths.get(i), imgSize, imgSpace);
				}
				layout.addView(linExtraImg);
			}
		}
	}
	
	/**
	 * 添加图标到父节点
	 * @param layout
	 * @param imgPath
	 * @param imgSize
	 * @param imgSpace
	 */
	private void addDevImgs(LinearLayout layout, String imgPath, int imgSize, int imgSpace) {
		// Each icon cell is imgSize tall and imgSize + 2*imgSpace wide, so the centred icon gets
		// imgSpace on each side. With imgSize 80 and imgSpace 20, the cell is 120 by 80.
		LinearLayout.LayoutParams devicesImg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		devicesImg.height = imgSize;
		devicesImg.width = imgSize + 2 * imgSpace;
		devicesImg.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView imgView = new ImageView(this);
		bitmapUtil.display(imgView, imgPath);
		imgView.setLayoutParams(devicesImg);
		// Every icon is tinted white whatever the image's own colours.
		imgView.setColorFilter(getResources().getColor(R.color.white));
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row gets AbsListView params because the rows sit inside the list's header view.
		layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.addView(imgView);
	}
	
	/**
	 * 显示执行条件图标
	 */
	private void setImgShow(LinearLayout linTop, LnkgRuleExport linkageRule) {
		// 图标
		int iconNumInOneRow = 5; //一行显示图标的数目
		int imgSize = 0;
		int imgSpace = 0;
		imgSize = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		// The gap is a quarter of the icon width, so a full row of five needs 5 × 1.5 × imgSize of
		// width.
		imgSpace = imgSize / 4;

		setDevImgs(linTop, iconNumInOneRow, linkageRule.config.then_image, 
				imgSize, imgSpace);

	}
	
	private void finishSetModules() {
		// Counts every selected device SN plus every gateway group entry across all executives.
		// The rule is saved only when the total is at least one. Missing triggers or executives
		// return without any message.
		int selectDevCount = 0;
		if (linkageRuleExport != null && linkageRuleExport.config != null) {
			if (linkageRuleExport.config.triggers == null
					|| linkageRuleExport.config.executives == null) {
				return;
			}
			for (LnkgModuleConfigExport linExport : linkageRuleExport.config.executives) {
				if (linExport != null && linExport.selectDevcieSn != null) {
					selectDevCount = selectDevCount + linExport.selectDevcieSn.size();
				}
				if(linExport != null && linExport.group != null){
					selectDevCount = selectDevCount + linExport.group.size();
				}
			}
			if (selectDevCount <=0) {
				AlertToast.showAlert(this, getString(R.string.ple_select_then_dev));
				return;
			}
			
			LinkageManager.getInstance().communityRuleSet(linkageRuleExport);
			// Once saved, the static fields that handed the rule over are cleared so the next rule
			// starts fresh. Then this screen and the trigger screen are closed.
			SetModulesTrigerActivity.linkageRuleExport = null;
			SetModulesTrigerActivity.thenRfLightGroups = null;
			SetModulesTrigerActivity.lnkgModuleConfigExport = null;
			this.finish();
			ActivityManagement.getInstance().finishActivity(SetModulesTrigerActivity.class);
			
			ArrayList<LnkgRuleExport> lnkgRuleExport = LinkageManager.getInstance().getRules();
			// The module list screen is closed too, but only when LinkageManager already holds at
			// least one rule.
			if((lnkgRuleExport != null) && lnkgRuleExport.size() > 0){
				ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
			}
		}
	}
	
	/**
	 * 获取从调用此界面的上一页面传过来的数据
	 */
	private void getIntentData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			// Without extras or this key, isCreate keeps its default of true.
			isCreate = Extras.getBoolean("isCreate", true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || data.getExtras() == null) {
			return;
		}
		
		Bundle bundle = data.getExtras();
		// Missing keys read as 0.
		int groupPosition = bundle.getInt("groupPosition");
		int childPosition = bundle.getInt("childPosition");
		
		// The bounds and null checks make a position that went stale after a refresh get ignored
		// rather than throw.
		if (extraChildData.size() > groupPosition && extraChildData.get(groupPosition).size()> childPosition && extraChildData.get(groupPosition).get(childPosition) != null) {
			// extraChildData holds the executive's own configs list, so setting setValue here
			// changes the rule that finishSetModules later saves.
			extraChildData.get(groupPosition).get(childPosition).setValue = bundle.getIntegerArrayList("value");
		}
		
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/** 添加标题下面的图标和描述 */
	private void addHeadView() {
		// The rule is read from static fields rather than the intent. If they are empty, the
		// screen closes with a toast.
		linkageRuleExport = SetModulesTrigerActivity.linkageRuleExport;
		rfLightGroups = SetModulesTrigerActivity.thenRfLightGroups;

		// 为空时,返回上一个界面
		if (linkageRuleExport == null || linkageRuleExport.config == null || linkageRuleExport.config.executives == null) {
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			this.finish();
			return;
		}
		if (linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null) {
			// split treats the delimiter as a regular expression. The limit of 2 keeps everything
			// after the first match together, so "A:B:C" with ":" gives "A" and "B:C".
			moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
		}
		// listDev must already be assigned by initSubView here. The header is added before
		// initListView sets the adapter.
		listDev.addHeaderView(getHeaderView()); // 标题
	}
	
	/**
	 * 设置对应的ListView的headerview
	 * 
	 * @return
	 */
	private View getHeaderView() {
		final View headerView = LayoutInflater.from(this)
				.inflate(R.layout.rule_header_view, listDev, false);

		LinearLayout linBar = (LinearLayout) headerView
				.findViewById(R.id.lin_bar);
		LinearLayout linTop = (LinearLayout) headerView
				.findViewById(R.id.linTop1);
		TextView tvHeadName = (TextView) headerView.findViewById(R.id.centertxt_module_des);

		if (linkageRuleExport != null) {
            linBar.setBackgroundColor(main_color);  //设置标题栏背景
			if (moduleDesc != null && moduleDesc.length > 1) {
				// The title is the text after the delimiter, trimmed and with one trailing
				// punctuation character removed, e.g. "Turn on light." becomes "Turn on light".
				tvHeadName.setText(moduleDesc[1].trim().replaceAll("\\p{P}$", ""));
			} else {
				tvHeadName.setText(getString(R.string.module_des_then));
			}
			tvHeadName.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(linTop, linkageRuleExport);
		}
		return headerView;
	}
	
	private void initListView() {
		listAdapter = new ListItemAdapter(groupData, devChildeData, extraChildData, rfLightGroups, false);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);  
		listDev.setGroupIndicator(null);  //设置分组图片为null 
		// Returning true consumes the click, so groups cannot collapse; together with the
		// expandGroup loop, every group stays open.
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View view, 
                    int groupPosition, long id) {
            	return true;
			}});
		if (listAdapter != null) {
			for (int i = 0; i < groupData.size();i++) {
				listDev.expandGroup(i);
			}
		}
    }
	
	private void getAllDevInfoVirtual() {
		int i, j;
		
		// Rebuilt on each refresh. If UserManager returns null, it stays empty and no executive
		// finds a matching device.
		devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> devInfoList = UserManager.getAllDevInfo(false);
		if(devInfoList == null)
			return;

		for(i = 0; i < devInfoList.size(); i++){
			DevInfo dev = devInfoList.get(i);
			devList.add(dev);
			// The first num_slave entries of objs are cast to Slave. Each one becomes a virtual
			// device placed right after its master, so slaves can be chosen as executives.
			for(j = 0; j < dev.num_slave; j++){
				Slave slave = (Slave) dev.objs[j];
				DevInfo virtualDev = dev.buildRFSlaveVirtualLkDev(slave);
				devList.add(virtualDev);
			}
		}
	}
	
	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> linConfig){
		int i;
		if (linConfig != null) {
			ArrayList<GwdGrourp> rfwg2DevGroups = new ArrayList<GwdGrourp>(); // 从UserManager获取数据
			ArrayList<DevInfo> RfGwds = UserManager.sharedUserManager().getAllRFDevInfo();

			if(RfGwds != null)
				for(i = 0; i < RfGwds.size(); i++){
					List<UserInfo> groups = RFDevGwInfo.buildGroupUserInfo(RfGwds.get(i));
					// Only RF gateways with at least one group are recorded. Each entry pairs the
					// gateway with the master device info of each group, whose group_id identifies
					// that group.
					if(groups != null && groups.size() > 0){//判断网关下面是否有分组
						GwdGrourp rfwg2DevGroup = new GwdGrourp();
						rfwg2DevGroup.dev = RfGwds.get(i);
						rfwg2DevGroup.devGrourp = new ArrayList<DevInfo>();
						for(int j = 0; j < groups.size(); j++){
							rfwg2DevGroup.devGrourp.add(groups.get(j).getMasterDeviceInfo());
						}
						rfwg2DevGroups.add(rfwg2DevGroup);
					}
				}
			
			for (i = 0; i < linConfig.size(); i++) {
				boolean hasActivity = linConfig.get(i).label;
				//判断执行设备是否属于分组
				boolean showRfwg2Gourp = false;
				// Group mode applies only when selectType is 2 and a group list exists.
				if(linConfig.get(i).group != null && linConfig.get(i).selectType == 2){
					showRfwg2Gourp = true;
				}
				
				GroupInfo grInfo = new GroupInfo();
				grInfo.linExport = linConfig.get(i);
				groupData.add(grInfo);
				devChildeData.add(getAllDevByType(linConfig.get(i),
						devList, i));
				// Extra config items are shown for executives that are not real devices, or when
				// at least one matching device exists. Otherwise an empty list is added to keep
				// the indexes aligned.
				if (linConfig.get(i).configs != null 
						&& (!groupData.get(i).linExport.isRealDevice() || devChildeData.get(i).size() > 0)) {
					extraChildData.add(linConfig.get(i).configs);
				}else{
					ArrayList<LnkgConfigItemExport> listConfig = new ArrayList<LnkgConfigItemExport>();
					extraChildData.add(listConfig);
				}
					
				if (linkageRuleExport.config.then_image != null
						&& linkageRuleExport.config.then_image.size() > i) {
					grInfo.imgPath = linkageRuleExport.config.then_image.get(i);
				}
				grInfo.devNum = devChildeData.get(i).size();
				// Made non-null so the add, remove and size calls below need no checks.
				if (groupData.get(i).linExport.selectDevcieSn == null) {
					groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
				}

				if (isCreate) {
					//创建场景
					if(showRfwg2Gourp && !hasActivity){
						//带分组的联动无需进行筛选，直接保存分组
						if(rfwg2DevGroups.size() > 0 
								&& groupData.get(i).linExport.group.isEmpty()
								&& rfwg2DevGroups.get(0) != null 
								&& rfwg2DevGroups.get(0).dev != null 
								&& rfwg2DevGroups.get(0).devGrourp != null 
								&& rfwg2DevGroups.get(0).devGrourp.size() > 0 
								&& rfwg2DevGroups.get(0).devGrourp.get(0) != null){
							//默认选中第一个网关的第一个分组
							LnkgGwGroup gwGroup = new LnkgGwGroup();
							gwGroup.gwsn = rfwg2DevGroups.get(0).dev.sn;
							gwGroup.gid = new ArrayList<Integer>();
							gwGroup.gid.add((int) rfwg2DevGroups.get(0).devGrourp.get(0).group_id);
							LnkgGwGroupExport gwGroupExport = new LnkgGwGroupExport(gwGroup);
							groupData.get(i).linExport.group.add(gwGroupExport);
						}
					}else{
						// When nothing is selected, the first matching device is preselected.
						// Otherwise setSelectDevSn drops SNs that no longer match.
						if(groupData.get(i).linExport.selectDevcieSn.size() <= 0){
							if(devChildeData.get(i).size() > 0 
									&& devChildeData.get(i).get(0) != null 
									&& devChildeData.get(i).get(0).devInfo != null){
							    //默认选中一个
								groupData.get(i).linExport.selectDevcieSn.clear();
								devChildeData.get(i).get(0).isSelect = true;
								groupData.get(i).linExport.selectDevcieSn.add(devChildeData.get(i).get(0).devInfo.sn);
							}
						}else{
							setSelectDevSn(i);
						}
					}
				} else {
					//编辑场景
					setSelectDevSn(i);
					// Edit mode prunes device SNs first, then, in group mode, drops groups that
					// have disappeared. If no gateway has groups any more, all group entries are
					// cleared.
					if(showRfwg2Gourp){
						if(rfwg2DevGroups.size() <= 0){
							//无分组
							groupData.get(i).linExport.group.clear();
						}else{
							//筛选选中分组
							ArrayList<LnkgGwGroupExport> lnkgGwGroupTmp = new ArrayList<LnkgGwGroupExport>();
							// A copy is iterated because entries are removed from the group list
							// inside the loop; gid is copied for the same reason.
							lnkgGwGroupTmp.addAll(groupData.get(i).linExport.group);
							for(LnkgGwGroupExport lnkgGwGroup: lnkgGwGroupTmp){
								//判断此分组属于哪个网关
								int k = 0;
								for(k = 0; k < rfwg2DevGroups.size(); k++){
									// For the gateway whose sn equals gwsn, each gid is kept only
									// if one of its groups still has that group_id. For example,
									// gid [3,7] on a gateway with groups 3 and 5 becomes [3]. The
									// entry is dropped once gid is empty.
									if(rfwg2DevGroups.get(k).dev.sn == lnkgGwGroup.gwsn){
										//判断此分组是否还存在
										for(int gwgid: new ArrayList<Integer>(lnkgGwGroup.gid)){
											int l = 0;
											for(l = 0; l < (rfwg2DevGroups.get(k).devGrourp != null ? rfwg2DevGroups.get(k).devGrourp.size() : 0); l++){
												if(gwgid == rfwg2DevGroups.get(k).devGrourp.get(l).group_id){
													break;
												}
											}
											if(l >= rfwg2DevGroups.get(k).devGrourp.size()){
												//此分组不存在
												lnkgGwGroup.gid.remove(Integer.valueOf(gwgid));
											}
										}
										if(lnkgGwGroup.gid == null || lnkgGwGroup.gid.size() <= 0){
											//无选中分组
											groupData.get(i).linExport.group.remove(lnkgGwGroup);
										}
										break;
									}
								}
								// k reaching the end means no gateway matched gwsn, so the entry
								// is dropped.
								if(k >= rfwg2DevGroups.size()){
									//无选中分组
									groupData.get(i).linExport.group.remove(lnkgGwGroup);
								}
							}
						}
					}

				}
			}
		}
	}
	
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport linExport, List<DevInfo> devs, int index) {
		ArrayList<DevChildInfo> alldevs = new ArrayList<DevChildInfo>();
		// A device must have its sub_type as a key of deviceTypes. If that key's ext_type list is
		// null or empty, any ext_type is accepted; otherwise the list must contain it. With
		// {5:[2,3]}, sub_type 5 ext 3 is kept and ext 4 dropped, while {5:[]} keeps every sub_type
		// 5 device. Results keep the order of devs, and no deviceTypes gives an empty list.
		if (linExport != null && linExport.deviceTypes != null) {
			Iterator<DevInfo> iter = devs.iterator();
			while (iter.hasNext()) {
				DevInfo dev = iter.next();
				if (linExport.deviceTypes.containsKey(dev.sub_type)) {
					ArrayList<Integer> ext_types = linExport.deviceTypes.get(dev.sub_type);
					if ((ext_types != null && ext_types.size() > 0 && ext_types.contains(dev.ext_type))
							|| ext_types == null 
							|| (ext_types != null && ext_types.size() <= 0)) {
						if(dev.is_slave){
							// Slave devices whose obj_status is 0 or 1 are left out.
							if(dev.obj_status == 0 || dev.obj_status == 1)
							    continue;
						}
						DevChildInfo childInfo = new DevChildInfo();
						childInfo.devInfo = dev;
						if (linkageRuleExport.config.then_image != null
								&& linkageRuleExport.config.then_image.size() > index) {
							childInfo.imgPath = linkageRuleExport.config.then_image.get(index);
						}
						// The row's check state starts from the SNs already stored on the
						// executive.
						if (linExport.selectDevcieSn != null && linExport.selectDevcieSn.contains(dev.sn)) {
							childInfo.isSelect = true;
						}
						alldevs.add(childInfo);
					}
				}
			} 
		}

		return alldevs;
	}
	
	private void refreshGroupData(){
		// All three lists are cleared first because getDevAndConfigDate appends to them and
		// indexes them by executive position.
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		getAllDevInfoVirtual();
		if (linkageRuleExport != null && linkageRuleExport.config !=  null) {
		    getDevAndConfigDate(linkageRuleExport.config.executives);
		}
	}
	
	/**
	 * 刷新页面动态数据
	 */
	private void refreshUI() {
		refreshGroupData();
		if (footerView != null) {
			listDev.removeFooterView(footerView);
		}
		if (isShowFooterView()) {
			setNoneDev(true);
			// The footer is built before the lists are cleared because getNoneDevView reads devNum
			// from groupData. Clearing afterwards leaves the adapter with no rows, so only the
			// footer shows.
			footerView = getNoneDevView();
			listDev.addFooterView(footerView);
			groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
		} else {
			setNoneDev(false);
		}
		// During the first call from onCreate the adapter is still null; initListView then builds
		// it straight from the filled lists.
		if (listAdapter != null) {
			listAdapter.refreshData(groupData, devChildeData, extraChildData, rfLightGroups);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		System.out.println("-----xxxddd tester-obj_handle: " + Integer.toHexString(obj_handle) 
				            + ", event: " + event);
		// The list is rebuilt when the home's devices change or a shared home is deleted. A failed
		// share registration while offline closes the screen.
		switch (event) {
		case CLib.LA_HOME_ADDDEV_CHANGED:
		case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR: {
			refreshUI();
			break;
		}
		//没有对应服务器时 警告并关闭界面
		case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE: {
			AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
			this.finish();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 添加没有设备时显示的界面,返回此界面
	 * 
	 * @return
	 */
	private View getNoneDevView() {
		final View footerView = LayoutInflater.from(this).inflate(
				R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout linTrAdd = (LinearLayout) footerView
				.findViewById(R.id.lin_none_dev);
		TextView tvNoneDev = (TextView) footerView.findViewById(R.id.tv_none_dev_desp);
		// The footer's text and icons are filled only when the rule has triggers.
		if (linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.triggers != null) {
			int count = setNoneDevsName(tvNoneDev);
			initNoneDevLayout(linTrAdd, count);
		}
		return footerView;
	}
	
	private int setNoneDevsName(TextView tvNoneDev) {
		// Names of real-device executives with no matching device are joined by "、" and the last
		// separator is cut, e.g. "Lamp、Plug". The result goes into the resource string's "[@]"
		// placeholder. With no such executives, the text is empty. The returned count sizes the
		// icon layout.
		int count = 0;
		String strNoneDev = "";
		for (int i = 0; i < groupData.size(); i++) {
			if (groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()) {
				strNoneDev += groupData.get(i).linExport.deviceName + "、";
				count++;
			}
		}
		String likely = "";
		if (strNoneDev != null && !strNoneDev.isEmpty()) {
			String strTemp = getString(R.string.linage_likely_miss);
			likely = strTemp.replace("[@]", strNoneDev.substring(0, strNoneDev.length() - 1));
		} else {
			likely = strNoneDev;
		}
		tvNoneDev.setText(likely);

		return count;
	}
	
	private void initNoneDevLayout(final LinearLayout linNoneDev, int count) {
		if (linNoneDev == null && count <= 0) {
			return;
		}
		int horNum = 4;
		// Four circles per row: a count of 6 gives ceil(6/4) = 2 rows, holding 4 and 2.
		int moveLineCount = (int) Math.ceil((float) count / horNum);
		int horSpace = 12;
		int horHollowCircleSize = 48;
		int imgSize = 38;

		// dp sizes are converted to pixels: a 48dp circle, a 38dp icon, and 12dp margins on the
		// left, right and bottom.
		int hign = MyUtils.dip2px(getApplicationContext(), horHollowCircleSize);
		int width = MyUtils.dip2px(getApplicationContext(), horHollowCircleSize);
		int space = MyUtils.dip2px(getApplicationContext(), horSpace);
		int imgWith = MyUtils.dip2px(getApplicationContext(), imgSize);

		
		ArrayList<String> imgPaths = new ArrayList<String>();
		// Paths are collected with the same filter as setNoneDevsName, so circle j shows the j-th
		// collected image. Circles past the end of the collected paths stay blank.
		for (int i = 0; i < groupData.size(); i++) {
			if (groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()) {
			    if (linkageRuleExport.config.then_image != null
					    && linkageRuleExport.config.then_image.size() > i) {
				    imgPaths.add(linkageRuleExport.config.then_image.get(i));
			    }
			}
		}
		
		for (int i = 0; i < moveLineCount; i++) {
			LinearLayout llLine = new LinearLayout(this);
			llLine.setOrientation(LinearLayout.HORIZONTAL);
			llLine.setGravity(Gravity.CENTER_HORIZONTAL);
			llLine.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			int endCount = (i + 1) * horNum;
			for (int j = i * horNum; j < count && j < endCount; j ++) {
				LinearLayout llView = new LinearLayout(this);
				llView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
						width, hign);
				llParams.setMargins(space, 0, space, space);
				llView.setLayoutParams(llParams);
				llView.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
				
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				if (imgPaths.size() > j) {
				    bitmapUtil.display(img, imgPaths.get(j));
				}
				img.setColorFilter(Color.WHITE);
				LinearLayout.LayoutParams rlImgParams = new LinearLayout.LayoutParams(
						imgWith, imgWith);
				img.setLayoutParams(rlImgParams);
				llView.addView(img);
				llLine.addView(llView);
			}
			linNoneDev.addView(llLine);
		}
	}
	
	private boolean isShowFooterView() {
		// True when every child list is empty, including when there are no executives at all.
		boolean isNoneDev = true;
		for (int i = 0; i < devChildeData.size(); i++) {
			if (devChildeData.get(i).size() != 0) {
				isNoneDev = false;
				break;
			}
		}
		return isNoneDev;
	}
	
	private void setSelectDevSn(int i) {
		// Iterates a copy because SNs are removed from the original. An SN is kept only if some
		// child device has the same sn. For example, selected [10, 20] with children 10 and 30
		// becomes [10]. With no children, the selection is cleared.
		if(devChildeData.get(i).size() > 0){
			int j;
			ArrayList<Long> sceneDevSn = new ArrayList<Long>();
			sceneDevSn.addAll(groupData.get(i).linExport.selectDevcieSn);
			for(Long sn: sceneDevSn){
				for(j = 0; j < devChildeData.get(i).size(); j++){
					if(devChildeData.get(i).get(j).devInfo.sn == sn){
						break;
					}
				}
				if(j >= devChildeData.get(i).size()){
					groupData.get(i).linExport.selectDevcieSn.remove(sn);
				}
			}
		}else{
		    groupData.get(i).linExport.selectDevcieSn.clear();
		}
	}
	
	private void setNoneDev(boolean isNoneDev) {
		this.isNoneDev = isNoneDev;
		int txtTitleColor = getResources().getColor(R.color.white);
		if (isNoneDev) {
			// Dims the Complete button text to white_60 while there are no devices; the click
			// handler checks isNoneDev as well.
			txtTitleColor = getResources().getColor(R.color.white_60);
		}
		textBtn2.setTextColor(txtTitleColor);

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// listDev is assigned here; addHeadView and refreshUI both use it.
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNoneDev) {
				    finishSetModules();
				}
			}
		});
		int paddingRightPx = getResources().getDimensionPixelSize(
				R.dimen.config_dev_list_item_text_size);
		setRightContainerPadding(0, 0, paddingRightPx, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows when the screen comes back to the foreground.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: isCreate is read before refreshUI uses it, and the lists are created
		// before refreshUI fills them. The header is added before initListView sets the adapter,
		// and refreshUI runs first so the adapter starts from filled lists.
		getIntentData();
		bitmapUtil = BitmapUtils.getInstance(this);
		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>();

		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_executive_condition));
		
		addHeadView();
		refreshUI();
		initListView();
	}
}
