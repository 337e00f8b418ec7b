/*
 * Lets the user pick which devices act as the triggers of a linkage rule before the executive
 * step. onCreate reads the intent extras and loads either a fresh rule for the module or an
 * existing rule into the public static linkageRuleExport. It then adds header views, and refreshUI
 * rebuilds three parallel lists that feed the expandable list adapter: one entry per trigger, that
 * trigger's candidate devices, and its extra config items. Candidates come from the user's devices
 * plus one virtual entry per RF slave, filtered by the trigger's type map and by online and
 * linkage support. If a real-device trigger has no candidates, a footer naming it replaces the
 * list and Next is blocked. Callbacks for added devices or deleted shares rerun refreshUI, and
 * finish() clears the static rule state.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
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

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class SetModulesTrigerActivity extends BaseActivity  {

	public static final int LINE_DEV_MAX = 5;// 普通联动配置界面,每行设备个数
	
	private Bundle Extras;
	/**
	 * Defaults to true when no extras arrive. Chooses between generating an empty rule and loading
	 * an existing one, and between preselecting defaults and pruning stale selections.
	 */
	private boolean isCreate = true;// 是否新建规则
	
	private EditText txvModulesTitle;// 模块输入标题
	private ImageView imvDelModulesName;// 模块删除标题
	/**
	 * Holds the footer currently attached to listDev so refreshUI can remove it before adding
	 * another. Null until a footer is first shown.
	 */
	private View footerView = null;
	
	private BitmapUtils bitmapUtil;

    /**
     * At most two parts of the config description, split on its delimiter. Only the first part is
     * shown in the header.
     */
    private String[] moduleDesc;// 行为描述
	
	private int moduleId;// 模块ID
	private int ruleId;// 规则ID
	
    /**
     * In this class it is only set to null in finish().
     */
    public static LnkgModuleConfigExport lnkgModuleConfigExport;// 配置Bean
    /**
     * The rule being edited. Set by getModulesData and edited in place (selected serials, gateway
     * groups, module name). It stays in this static field when Next opens the executive page and
     * is set to null in finish().
     */
    public static LnkgRuleExport linkageRuleExport;// 规则Bean
    
    /**
     * Rebuilt on each refresh by getAllDevInfoVirtual: each real device followed by one virtual
     * device per RF slave.
     */
    private ArrayList<DevInfo> devList;// 包含从设备和扩展设备
    
    /**
     * Index i in groupData, devChildeData and extraChildData always refers to trigger i. The three
     * lists are cleared and refilled together so these indexes stay aligned.
     */
    private ArrayList<GroupInfo> groupData;// 第一级设备数据
    private ArrayList<ArrayList<DevChildInfo>> devChildeData;// 第二级设备数据
    private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;// 第三级设备数据
    
    /**
     * In this class it is only created empty in onCreate and set to null in finish().
     */
    public static ArrayList<RfGwdLightGroup> thenRfLightGroups = null;// 存储then里的rf灯光分组
    /**
     * Handed to the adapter with the group lists, both when the adapter is created and on every
     * refresh.
     */
    private ArrayList<RfGwdLightGroup> ifRfLightGroups = null;// 存储if里的rf灯光分组
    
    private ListItemAdapter listAdapter;
    private AnimatedExpandableListView listDev;// 设备列表展示
    
    /**
     * True while the missing-device footer is shown. Blocks the Next button.
     */
    private boolean isNoneDev = false;// 是否设置无效设备
    
	@Override
	public void CallbackHandler(int flag, int obj_handle, int param) {
		super.CallbackHandler(flag, obj_handle, param);

        System.out.println("-----xxxddd tester-obj_handle: " + Integer.toHexString(obj_handle) + ", event: " + flag);
        switch(flag) {
        case CLib.LA_HOME_ADDDEV_CHANGED:
        case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:// 刷新设备列表
        	refreshUI();
        	break;
        case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
        	AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
        	this.finish();
        	break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		/* 初始化View */
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// While the missing-device footer is shown the tap is ignored; setNoneDev also
				// dims the button.
				if (!isNoneDev) {
					gotoNextActivity();
				}
			}
		});
	    
		setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0) ;
	}
	
	/** 获取意图数据 */
	private void getIntentData() {
		// Missing keys fall back to module 0, rule 0 and creating a new rule. With no extras at
		// all, the field defaults stand.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			moduleId = Extras.getInt("moduleId", 0);
			ruleId = Extras.getInt("ruleId", 0);
			isCreate = Extras.getBoolean("isCreate", true);
		}
	}

	/** 获取模块设备数据 */
	private void getModulesData() {
		// Either way the result lands in the static field that every later step reads. initView
		// catches any exception thrown here and then treats a null rule as missing data.
		if (isCreate) {
			linkageRuleExport = LinkageManager.getInstance().generateEmptyRule(moduleId);
		} else {
			linkageRuleExport = LinkageManager.getInstance().getRuleCopy(ruleId);
		}
	}
	
	/** 获取头部视图 */
	private View getHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.rule_header_view, listDev, false);
		LinearLayout barLy = (LinearLayout) headerView.findViewById(R.id.lin_bar);
		LinearLayout linIf = (LinearLayout) headerView.findViewById(R.id.linTop1);
		
		TextView txvModuleDesc = (TextView) headerView.findViewById(R.id.centertxt_module_des);
		
		// Without a rule the header keeps its layout defaults.
		if (linkageRuleExport != null) {
			barLy.setBackgroundColor(main_color);
			if (moduleDesc != null && moduleDesc.length > 0) {
				// Trims the first description part and drops one trailing punctuation character,
				// e.g. "When the door opens," becomes "When the door opens". moduleDesc must
				// already be split, which initView does before adding this header.
				txvModuleDesc.setText(moduleDesc[0].trim().replaceAll("\\p{P}$", ""));
			} else {
				txvModuleDesc.setText(getString(R.string.module_des_if));
			}
			
			txvModuleDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			
			// Draws the rule's if_image icons in rows of five into the header.
			setImgShow(linIf, linkageRuleExport);// 显示图片
		}
		
		return headerView;
	}
	
	/** 获取尾部视图 */
	private View getNoneDevView() {
		// This local footerView shadows the field; refreshUI stores the returned view in the
		// field.
		View footerView = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout linNoneDev = (LinearLayout) footerView.findViewById(R.id.lin_none_dev);
		TextView txvNoneDev = (TextView) footerView.findViewById(R.id.tv_none_dev_desp);
		
		if (linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.triggers != null) {
			// setNoneDevsName fills the description and returns how many triggers lack devices,
			// and that count sizes the icon grid.
			initNoneDevLayout(linNoneDev, setNoneDevsName(txvNoneDev));
		}
		
		return footerView;
	}
	
	/** 获取模块名称视图 */
	private View getModulesNameView() {
		View moduleNameView = LayoutInflater.from(this).inflate(R.layout.rule_name_layout, listDev, false);
		RelativeLayout rlBar = (RelativeLayout) moduleNameView.findViewById(R.id.bar);
		
		txvModulesTitle = (EditText) moduleNameView.findViewById(R.id.txv_title);
		imvDelModulesName = (ImageView) moduleNameView.findViewById(R.id.imv_del);
		rlBar.setBackgroundColor(main_color);
		
		// Prefilled from the rule. The edited text is written back into module_name only when Next
		// passes its checks.
		txvModulesTitle.setText(linkageRuleExport.config.module_name);
		
		// 模块输入框删除监听事件
        imvDelModulesName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                txvModulesTitle.setText("");
            }
        });
		
		return moduleNameView;
	}
	
	/** 获取触发设备的说明 */
	private View getTrigerDescView() {
		View descView = LayoutInflater.from(this).inflate(R.layout.rule_triger_desc_layout, listDev, false);
		TextView txvModulesDes = (TextView) descView.findViewById(R.id.txv_title);
		
		// Line count is only known after layout, so the check is posted to run later. More than
		// one line aligns left; a single line is centred.
		txvModulesDes.post(new Runnable() {
	        public void run() {
	            int lineCount = txvModulesDes.getLineCount();
	            if(lineCount > 1){
	            	txvModulesDes.setGravity(Gravity.LEFT);
	            } else {
	            	txvModulesDes.setGravity(Gravity.CENTER);
	            }
	        }
	    });
		
		return descView;
	}

	/** 进入下一个界面 */
	private void gotoNextActivity() {
		/** 限制必须添加设备 */
		if (linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.triggers != null) {
			String nameStr = "";
            // Collects the names of real-device triggers that have neither a selected device
            // serial nor a gateway group, each followed by "、".
            for (int j = 0; j < linkageRuleExport.config.triggers.size(); j++) {
               LnkgModuleConfigExport moduleConfig = linkageRuleExport.config.triggers.get(j);
               if (moduleConfig != null && moduleConfig.isRealDevice() && (moduleConfig.selectDevcieSn == null || moduleConfig.selectDevcieSn.size() <= 0)
            		   && (moduleConfig.group == null || moduleConfig.group.size() <= 0)) {
            	   
                    nameStr = nameStr + moduleConfig.deviceName + "、";
               }
            }
            if (nameStr != null && !nameStr.isEmpty()) {
            	// Drops the trailing "、" before filling the "[@]" placeholder, e.g. "Door、Window、"
            	// becomes "Door、Window". The page stays open.
            	AlertToast.showAlert(this, getString(R.string.ple_select_linkage_dev).replace("[@]", nameStr.substring(0, (nameStr.length() - 1))));
            } else {
            	// txvModulesTitle exists here because initView adds the name header under the same
            	// non-null triggers condition.
            	linkageRuleExport.config.module_name = txvModulesTitle.getText().toString();// 写入模块名称
            	Bundle extras = new Bundle();
    			extras.putBoolean("isCreate", isCreate);
    			// Only isCreate travels in the extras; the rule itself stays in the static field.
    			UIHelper.showPage(this, SetModulesExecutiveActivity.class, extras);
            }
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 获取意图信息 */
		getIntentData();
		
		bitmapUtil = BitmapUtils.getInstance(this);
		
		/* 初始化数据 */
		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
	    extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>();
	    thenRfLightGroups = new ArrayList<RfGwdLightGroup>();
	    ifRfLightGroups = new ArrayList<RfGwdLightGroup>();
		
		/* 初始化控件 */
		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_triger_condition));
		// Order matters. initView loads the rule and adds the headers. refreshUI then fills the
		// lists and footer from that rule while listAdapter is still null. Finally initListView
		// builds the adapter on the filled lists and expands the groups.
		initView();
		refreshUI();
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows from the current lists on each resume without rebuilding them; refreshUI is
		// the path that rebuilds.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null ) {
			Bundle extras = data.getExtras();
			// Missing keys read as 0. requestCode and resultCode are not checked, so any result
			// that carries extras is applied.
			int groupPosition = extras.getInt("groupPosition");
			int childePosition = extras.getInt("childPosition");
			// Bounds and null checks skip positions that no longer exist, e.g. groupPosition 3
			// when only 2 triggers are listed.
			if(extraChildData.size() > groupPosition && extraChildData.get(groupPosition).size() > childePosition && extraChildData.get(groupPosition).get(childePosition) != null) {
				// When the trigger had candidates, this item belongs to the trigger's own configs
				// list, so the value is stored in the rule.
				extraChildData.get(groupPosition).get(childePosition).setValue = extras.getIntegerArrayList("value");
			}
			
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
    public void finish() {
        // Clears the static rule state once the page closes, so a later open starts without
        // leftovers.
        super.finish();
        linkageRuleExport = null;
        thenRfLightGroups = null;
        lnkgModuleConfigExport = null;
    }
	
	private void initListView() {
        // Built on the lists refreshUI already filled. Later refreshes hand new contents over
        // through refreshData.
        listAdapter = new ListItemAdapter(groupData, devChildeData, extraChildData, ifRfLightGroups, true);
        listDev.setAdapter(listAdapter);
        listDev.setDivider(null);
        listDev.setGroupIndicator(null);
        
        //禁用组点击动画
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// Returning true consumes the tap, so groups are not collapsed or expanded by
				// clicking.
				return true;
			}
		}) ;
		
		if (listAdapter != null) {
			// Expands each group present. When the footer is showing, groupData was cleared, so
			// nothing expands.
			for (int i = 0; i < groupData.size(); i++) {
				listDev.expandGroup(i);
			}
		}	
	}
	
	/**
	 * A device must have a sub_type that is a key in the trigger's deviceTypes map. If the mapped
	 * list has entries, the device's ext_type must be among them; a null or empty list accepts any
	 * ext_type. E.g. with {5: [2, 3]}, a device of sub_type 5 and ext_type 3 passes and ext_type 4
	 * does not; with {5: []} both pass. Every branch skips slaves whose obj_status is 0 or 1. Each
	 * match is marked selected when its sn is in selectDevcieSn.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport linExport, List<DevInfo> devInfoList, int position) {
        ArrayList<DevChildInfo> list = new ArrayList<DevChildInfo>();
        for (DevInfo dev : devInfoList) {
            if (linExport.deviceTypes.containsKey(dev.sub_type)) {
                ArrayList<Integer> gw = linExport.deviceTypes.get(dev.sub_type);
                if (gw != null && gw.size() > 0) {
                    if (gw.contains(dev.ext_type)) {
                        if (dev.is_slave) {
                            if (dev.obj_status == 0 || dev.obj_status == 1) {
                                continue;
                            }
                        }
                        
                        DevChildInfo childInfo = new DevChildInfo();
                        childInfo.devInfo = dev;
                        
                        // if_image is indexed by trigger position, so all candidates of one
                        // trigger share an icon. A missing entry leaves imgPath unset.
                        if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > position) {
                        	childInfo.imgPath = linkageRuleExport.config.if_image.get(position);
                        }
                        
                        if (linExport.selectDevcieSn != null && linExport.selectDevcieSn.contains(dev.sn)) {
                            childInfo.isSelect = true;
                        }
                        list.add(childInfo);
                    }
                } else if (gw == null) {
                    if (dev.is_slave) {
                        if (dev.obj_status == 0 || dev.obj_status == 1) {
                            continue;
                        }
                    }
                    DevChildInfo childInfo = new DevChildInfo();
                    childInfo.devInfo = dev;
                    if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > position) {
                    	childInfo.imgPath = linkageRuleExport.config.if_image.get(position);
                    }
                    if (linExport.selectDevcieSn != null && linExport.selectDevcieSn.contains(dev.sn)) {
                        childInfo.isSelect = true;
                    }
                    list.add(childInfo);
                } else if (gw != null && gw.size() <= 0) {
                    if (dev.is_slave) {
                        if (dev.obj_status == 0 || dev.obj_status == 1) {
                            continue;
                        }
                    }
                    DevChildInfo childInfo = new DevChildInfo();
                    childInfo.devInfo = dev;
                    if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > position) {
                    	childInfo.imgPath = linkageRuleExport.config.if_image.get(position);
                    }
                    if (linExport.selectDevcieSn != null && linExport.selectDevcieSn.contains(dev.sn)) {
                        childInfo.isSelect = true;
                    }
                    list.add(childInfo);
                }
            }
        }
        return list;
    }
	
	/** 将设备+扩展设备数据都保存在一个列表中 */
    private void getAllDevInfoVirtual() {
        // Always replaced, so a null result from UserManager leaves an empty devList rather than
        // the previous contents.
        devList = new ArrayList<DevInfo>();
        ArrayList<DevInfo> devs = UserManager.getAllDevInfo(false);
        if (devs != null) {
        	Log.Activity.e("xxxxddddd------dev_num = " + devs.size());
            for (DevInfo dev : devs) {
                devList.add(dev);
                if (dev.num_slave > 0) {
                	Log.Activity.e("xxxxddddd------rf num_slave = " + dev.num_slave);
                }
                // Reads the first num_slave entries of objs as Slave and adds a virtual device for
                // each, right after its parent.
                for (int i = 0; i < dev.num_slave; i++) {
                    Slave slave = (Slave)dev.objs[i];
                    devList.add(dev.buildRFSlaveVirtualLkDev(slave));
                }
            }
            Log.Activity.e("xxxxddddd------devList = " + devList.size());
        }
    }
    
    /**
     * 获取设备和配置数据
     * @param triggers 触发规则的配置条件
     */
    private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> triggers) {
        if (triggers != null) {
            // One entry per RF gateway that has at least one group. devGrourp holds the master
            // device info of each group user entry, in order.
            ArrayList<GwdGrourp> rfGroundInfo = new ArrayList<GwdGrourp>();
            ArrayList<DevInfo> rfGwdDevs = UserManager.sharedUserManager().getAllRFDevInfo();
            for (int i = 0; i < (rfGwdDevs != null ? rfGwdDevs.size() : 0); i++) {
                List<UserInfo> userInfoList = RFDevGwInfo.buildGroupUserInfo(rfGwdDevs.get(i));
                if (userInfoList != null && userInfoList.size() > 0) {
                    GwdGrourp group = new GwdGrourp();
                    group.dev = rfGwdDevs.get(i);
                    group.devGrourp = new ArrayList<>();
                    for (int j = 0; j < userInfoList.size(); j++) {
                        group.devGrourp.add(userInfoList.get(j).getMasterDeviceInfo());
                    }
                    rfGroundInfo.add(group);
                }
            }
            for (int i = 0; i < triggers.size(); i++) {
            	boolean isSelectRemember = triggers.get(i).label;
            	boolean isLight = false;
            	// A trigger counts as the group kind only when its group list is non-null and
            	// selectType is 2.
            	if (triggers.get(i).group != null && triggers.get(i).selectType == 2) {
            		isLight = true;
            	}
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.linExport = triggers.get(i);
                groupData.add(groupInfo);
                // Appending in the same iteration keeps index i aligned across the three lists;
                // this relies on refreshGroupData clearing them first.
                devChildeData.add(getSupportLinkDev(triggers.get(i), devList, i));
                // A real-device trigger with no candidates gets an empty extra list, so none of
                // its config rows show. Otherwise its own configs list is used.
                if (triggers.get(i).configs != null && !(groupData.get(i).linExport.isRealDevice() && devChildeData.get(i).size() <= 0)) {
                    extraChildData.add(triggers.get(i).configs);
                } else {
                    extraChildData.add(new ArrayList<LnkgConfigItemExport>());
                }
                if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > i) {
                	groupInfo.imgPath = linkageRuleExport.config.if_image.get(i);
                }
                
                // devNum is the candidate count. A 0 on a real-device trigger is what brings up
                // the missing-device footer.
                groupInfo.devNum = devChildeData.get(i).size();
                if (groupData.get(i).linExport.selectDevcieSn == null) {
                    groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
                }
                // New rules get defaults. Device triggers, or group triggers with label set,
                // preselect the first candidate when nothing is selected. Other group triggers
                // with no group yet get the first group of the first gateway.
                if (isCreate) {
                    if (!isLight || isSelectRemember) {
                        if (groupData.get(i).linExport.selectDevcieSn.isEmpty()
                                && devChildeData.get(i).size() > 0 && devChildeData.get(i).get(0) != null && devChildeData.get(i).get(0).devInfo != null) {
                            groupData.get(i).linExport.selectDevcieSn.clear();
                            devChildeData.get(i).get(0).isSelect = true;
                            groupData.get(i).linExport.selectDevcieSn.add(devChildeData.get(i).get(0).devInfo.sn);
                        }
                    } else {
                        if (groupData.get(i).linExport.group.isEmpty()
                                && rfGroundInfo.size() > 0 && rfGroundInfo.get(0) != null && rfGroundInfo.get(0).dev != null && rfGroundInfo.get(0).devGrourp != null
                                && rfGroundInfo.get(0).devGrourp.size() > 0 && rfGroundInfo.get(0).devGrourp.get(0) != null) {
                            LnkgGwGroup linkageGwGroup = new LnkgGwGroup();
                            linkageGwGroup.gwsn = rfGroundInfo.get(0).dev.sn;
                            linkageGwGroup.gid = new ArrayList<Integer>();
                            // The gateway's group_id is cast to int to fit the gid list.
                            linkageGwGroup.gid.add((int) rfGroundInfo.get(0).devGrourp.get(0).group_id);
                            LnkgGwGroupExport linkageGwGroupExport = new LnkgGwGroupExport(linkageGwGroup);
                            groupData.get(i).linExport.group.add(linkageGwGroupExport);
                        }
                    }
                } else {
                    // When editing, selections are pruned against the current candidates; with no
                    // candidates every serial is dropped.
                    if (devChildeData.get(i).size() <= 0) {
                        groupData.get(i).linExport.selectDevcieSn.clear();
                    } else {
                        // Iterates over a copy because serials are removed from the original. A
                        // serial is kept only if some candidate has it, e.g. selections [A, B]
                        // with candidates [B, C] leave [B].
                        ArrayList<Long> selectDevcieSnTemp = new ArrayList<Long>();
                        selectDevcieSnTemp.addAll(groupData.get(i).linExport.selectDevcieSn);
                        for (long sn : selectDevcieSnTemp) {
                            int j = 0;
                            for (; j < devChildeData.get(i).size(); j++) {
                                if (devChildeData.get(i).get(j).devInfo.sn == sn) {
                                    break;
                                }
                            }
                            if (j >= devChildeData.get(i).size()) {
                                groupData.get(i).linExport.selectDevcieSn.remove(sn);
                            }
                        }
                    }
                    // Saved gateway groups are pruned the same way. With no gateways every group
                    // is dropped. Otherwise each group keeps only the gids still present on its
                    // gateway, and the group is dropped when no gid remains or its gateway is
                    // gone.
                    if (isLight) {
                        if (rfGroundInfo.size() <= 0) {
                            groupData.get(i).linExport.group.clear();
                        } else {
                            ArrayList<LnkgGwGroupExport> thenGroups = new ArrayList<LnkgGwGroupExport>();
                            thenGroups.addAll(groupData.get(i).linExport.group);
                            // The copy lets groups be removed from linExport.group during the
                            // loop.
                            for (LnkgGwGroupExport group : thenGroups) {
                                int j = 0;
                                for (; j < rfGroundInfo.size(); j++) {
                                    if (rfGroundInfo.get(j).dev.sn == group.gwsn) {
                                        // 遍历副本，以便移除已不存在的分组
                                        for (Integer gid : new ArrayList<Integer>(group.gid)) {
                                            int k = 0;
                                            for (; k < (rfGroundInfo.get(j).devGrourp != null ? rfGroundInfo.get(j).devGrourp.size() : 0);
                                                    k++) {
                                                if (gid == rfGroundInfo.get(j).devGrourp.get(k).group_id) {
                                                    break;
                                                }
                                            }
                                            if (k >= rfGroundInfo.get(j).devGrourp.size()) {
                                                group.gid.remove(gid);
                                            }
                                        }
                                        if (group.gid == null || group.gid.size() <= 0) {
                                            groupData.get(i).linExport.group.remove(group);
                                        }
                                        // Stops at the matching gateway so j stays below the size
                                        // and the removal below is skipped.
                                        break;
                                    }
                                }
                                // j reaching the end means no current gateway has this serial.
                                if (j >= rfGroundInfo.size()) {
                                    groupData.get(i).linExport.group.remove(group);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
	
	/**
	 * 获取支持linkage设备的列表
	 */
	private ArrayList<DevChildInfo> getSupportLinkDev(LnkgModuleConfigExport configExport, List<DevInfo> devInfoList, int position) {
		// Returns an empty list when configExport or its deviceTypes is null. From the type
		// matches it keeps non-slave devices that are online and support linkage. It also keeps
		// slaves with obj_status 2 when both the slave and its main device, looked up by
		// main_handle, support linkage.
		ArrayList<DevChildInfo> list = new ArrayList<DevChildInfo>();
		if (configExport != null && configExport.deviceTypes != null) {
			ArrayList<DevChildInfo> list2 = getAllDevByType(configExport, devInfoList, position);
            Log.Activity.e("xxxxddddd------support dev num = " + list2.size());
			for (DevChildInfo devChildInfo : list2) {
                Log.Activity.e("xxxxddddd------isSupportLa = " + devChildInfo.devInfo.isSupportLa());
				if (devChildInfo.devInfo != null && !devChildInfo.devInfo.is_slave
						&& devChildInfo.devInfo.is_online && devChildInfo.devInfo.isSupportLa()) {
                    list.add(devChildInfo);
                } else if (devChildInfo.devInfo != null && devChildInfo.devInfo.is_slave
                        && devChildInfo.devInfo.obj_status == 2
                        && devChildInfo.devInfo.isSupportLa()
                        && MyUtils.getDevByHandle(devChildInfo.devInfo.main_handle,isPhoneUser).isSupportLa()) {
                    list.add(devChildInfo);
                }
			}
			Log.Activity.e("xxxxddddd------linkage dev num = " + list.size());
		}
		return list;
	}

	/** 刷新 */
	private void refreshGroupData() {
		// The lists are cleared and devList rebuilt before triggers are matched against it, so
		// indexes follow the rule's trigger order.
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		getAllDevInfoVirtual();
		if (linkageRuleExport != null && linkageRuleExport.config != null) {
			getDevAndConfigDate(linkageRuleExport.config.triggers);// 处理数据
		}
	}
	
	/**刷新*/
    private void refreshUI() {
		refreshGroupData();
		
        // Removes the previous footer first so repeated refreshes do not stack footers.
        if (footerView != null) {// 防止重复添加
            listDev.removeFooterView(footerView);
        }
        
        // The lists are emptied only after the footer is built, because getNoneDevView reads
        // groupData to name and count the missing devices. The list then shows only headers and
        // footer.
        if (isShowFooterView()) {
        	setNoneDev(true);
        	footerView = getNoneDevView();
        	listDev.addFooterView(footerView);
        	groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
        } else {
        	setNoneDev(false);
        }
        
        // Null during onCreate; initListView later builds the adapter from these lists.
        if (listAdapter != null) {
        	listAdapter.refreshData(groupData, devChildeData, extraChildData, ifRfLightGroups);
        	listAdapter.notifyDataSetChanged();
		}
    }
    
    /** 是否显示脚视图 */
    private boolean isShowFooterView() {
    	boolean isShow = false;
    	
		// Having no triggers at all also counts as missing devices.
		if (groupData.size() > 0) {
			for (int i = 0; i < groupData.size(); i++) {
				if (groupData.get(i) != null && groupData.get(i).devNum == 0 
						&& groupData.get(i).linExport.isRealDevice()) {
					isShow = true;
					break;
				}
			}
		} else {
			isShow = true;
		}
		
		return isShow;
	}

    /** 添加无效设备名称 */
	private int setNoneDevsName(TextView txvDes) {
		// Joins the names of real-device triggers with no candidates using "、" and counts them.
		// E.g. "Lamp、Plug、" is trimmed to "Lamp、Plug" and put into the "[@]" placeholder. With
		// none, the text is set empty.
		String nameStr = "";
		int count = 0;
    	for (int i = 0; i < groupData.size(); i++) {
    		if (groupData.get(i) != null && groupData.get(i).devNum == 0 
					&& groupData.get(i).linExport.isRealDevice()) {
    			nameStr = nameStr + groupData.get(i).linExport.deviceName + "、";
    			count++;
    		}
    	}
    	
    	if (nameStr != null && !nameStr.isEmpty()) {
    		txvDes.setText(getString(R.string.linage_likely_miss).replace("[@]", nameStr.substring(0, nameStr.length() - 1)));
    	} else {
    		txvDes.setText(nameStr);
    	}
    	
    	return count;
	}

	private void initView() {
		try {
			// Exceptions from rule loading are only printed. A null rule then falls into the
			// missing-data branch below.
			getModulesData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.triggers != null) {// 将标题和输入框添加到头部
			if (linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null) {
				// A limit of 2 keeps at most two parts, and split treats the delimiter as a
				// regular expression.
				moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
			}
			
			// Headers go in this order: icons and description, the editable name, then the trigger
			// explanation.
			listDev.addHeaderView(getHeaderView());
			listDev.addHeaderView(getModulesNameView());
			listDev.addHeaderView(getTrigerDescView());
		} else {
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			// Closes the page when the rule has no config or triggers.
			this.finish();
		}
		
	}

	/** 设置组合图标的显示 */
	private void setImgShow(LinearLayout linIf, LnkgRuleExport linkageRuleExport) {
		// Five icons per row, with a gap of a quarter of the icon width added on each side.
		final int itemformlength = 5;

		int modulesStaggItemIfImgWidith = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		setDevImgs(linIf, itemformlength, linkageRuleExport.config.if_image, modulesStaggItemIfImgWidith, modulesStaggItemIfImgWidith / 4);
	}
	
	/**
	 * 加载行为图片
	 */
	private void setDevImgs(LinearLayout linLayout, int itemformlength, ArrayList<String> imgs, int layoutWidth, int paddingSpace) {
		if (imgs != null) {
			LinearLayout innerLayout;
			// Clears earlier icons so a rebuild does not duplicate them.
			linLayout.removeAllViews();

			int devs = imgs.size();
			// E.g. 7 images give one full row of 5 and a last row of 2.
			int itemMax = devs / itemformlength;
			int last = devs % itemformlength;
			int mPosition = 0;

			for (int i = 0; i < itemMax; i++) {

				innerLayout = new LinearLayout(this);
				ModuleDevsImgs moduleDevsImgs = new ModuleDevsImgs();
				moduleDevsImgs.imgPaths = new ArrayList<String>();

				for (int j = 0; j < itemformlength; j++) {

					mPosition = i * itemformlength + j;

					String imgPath = imgs.get(mPosition);
					moduleDevsImgs.imgPaths.add(imgPath);
					addDevImgs(innerLayout, moduleDevsImgs.imgPaths.get(j), layoutWidth, paddingSpace);
				}
				linLayout.addView(innerLayout);
			}
			if (last > 0) {
				innerLayout = new LinearLayout(this);
				ModuleDevsImgs moduleDevsImgs = new ModuleDevsImgs();
				moduleDevsImgs.imgPaths = new ArrayList<String>();
				for (int j = 0; j < last; j++) {
					mPosition = itemMax * itemformlength + j;
					
					String imgPath = imgs.get(mPosition);
					moduleDevsImgs.imgPaths.add(imgPath);
					addDevImgs(innerLayout, moduleDevsImgs.imgPaths.get(j), layoutWidth, paddingSpace);
				}
				linLayout.addView(innerLayout);
			}
		}
	}

	/**
	 * 加载图片
	 */
	private void addDevImgs(LinearLayout linearDevs, String imgResId, int layoutWidth, int paddingSpace) {
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The width adds the padding on both sides, e.g. size 40 with padding 10 gives a slot 60
		// wide and 40 high.
		imgLayoutParams.height = layoutWidth;
		imgLayoutParams.width = layoutWidth + paddingSpace * 2;
		imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		ImageView mImage = new ImageView(this);
		bitmapUtil.display(mImage, imgResId);
		mImage.setLayoutParams(imgLayoutParams);
		// Tints each icon white.
		mImage.setColorFilter(getResources().getColor(R.color.white));
		linearDevs.setGravity(Gravity.CENTER_HORIZONTAL);
		linearDevs.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		linearDevs.addView(mImage);
	}

	/** 初始化无效设备布局 */
	private void initNoneDevLayout(LinearLayout linNoneDev, int count) {
		if (linNoneDev != null || count > 0) {
			
			// Four icons per row, rounded up. E.g. 5 missing devices give 2 rows, holding 4 and 1.
			int rows = (int) Math.ceil((float)count / 4) ;//向上取整，行数
			int imgContainerWidth = MyUtils.dip2px(getApplicationContext(), 48);// 包含设备的图片宽度
			int imgSize = MyUtils.dip2px(getApplicationContext(), 30);// 设备图片显示大小
			ArrayList<String> devNameImages = new ArrayList<String>();
			
			// Icons come from if_image at each missing trigger's index. Triggers without an entry
			// add none, so devNameImages can be shorter than count and those circles stay empty.
			for (int i = 0; i < groupData.size(); i++) {
				if (groupData.get(i) != null && groupData.get(i).devNum == 0 
						&& groupData.get(i).linExport.isRealDevice()) {
					if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > i) {
						devNameImages.add(linkageRuleExport.config.if_image.get(i));
	               }
				}
	    	}
			
			for (int i = 0; i < rows; i++) {
	            LinearLayout linContent = new LinearLayout(this);// 创建行布局线性布局
	            linContent.setOrientation(LinearLayout.HORIZONTAL);
	            linContent.setGravity(Gravity.CENTER_HORIZONTAL);
	            LinearLayout.LayoutParams linContentLayoutParam = new
	            		LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	            linContent.setLayoutParams(linContentLayoutParam);

	            // Row i holds indexes 4*i to 4*i+3, capped by count.
	            int limit = 4 * (i + 1);
	            
	            for (int j = i * 4; j < count && j < limit;
	                    j++) {// 向每行的布局中添加View，即无效设备的图片
	            	LinearLayout frameLayout = new LinearLayout(this);// 设置每一个的布局都是一样的
	            	
	            	frameLayout.setGravity(Gravity.CENTER);
	            	LinearLayout.LayoutParams frLayoutParam = new LinearLayout.LayoutParams(imgContainerWidth, imgContainerWidth);
	            	// Each 48dp circle holds a 30dp icon, with 12dp margins left, right and below.
	            	int paddingSpace = MyUtils.dip2px(getApplicationContext(), 12);
	            	frLayoutParam.setMargins(paddingSpace, 0, paddingSpace, paddingSpace);
	            	frameLayout.setLayoutParams(frLayoutParam);
	                // 设置背景图片
	            	frameLayout.setBackgroundResource(R.drawable.shape_circle_full_grey_color);

	            	ImageView imageView = new ImageView(this);// 创建设备图片的视图
	                imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 创建图片的参数，设置并添加到容器中
	                if (devNameImages.size() > j) {
	                	bitmapUtil.display(imageView, devNameImages.get(j));
	                }
	                imageView.setColorFilter(Color.WHITE);
	                LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
	                imageView.setLayoutParams(iconLayoutParams);
	                frameLayout.addView(imageView);

	                linContent.addView(frameLayout);
	            }
	            linNoneDev.addView(linContent);// 将包含布局容器的布局添加到无效设备容器中
	        }
		}
	}

	private void setNoneDev(boolean enable) {
		// Dims the inherited textBtn2 to white_60 while blocked and restores white otherwise.
		isNoneDev = enable;
		int mColor = getResources().getColor(R.color.white);
		if (enable) {
			mColor = getResources().getColor(R.color.white_60);
		} 
		textBtn2.setTextColor(mColor);
	}
}
