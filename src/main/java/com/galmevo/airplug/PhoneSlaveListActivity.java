/*
 * Builds and runs the phone user's device list. showAllSlave looks up the user by handle and gives
 * each device a main type. It keeps one representative per main type, sorts those by the type
 * table's order and merges representatives that share a category. It then fills the parallel
 * groupData/childData lists that ExpandAdapter renders, expanded, in a SwipeListView under a
 * banner header. Unbound devices found by LAN probing are appended as a last group marked with
 * type 0x1000. ChildViewHolder sizes each row from the screen height and wires taps, the arrow and
 * slide actions, while CallbackHandler and ShowUpgradeHandler rebuild the list or raise upgrade
 * dialogs.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.BitSet;

public class PhoneSlaveListActivity extends BaseActivity
{	
	/**
	 * User handle read from the "handle" intent extra, zero when there are no extras. showAllSlave
	 * uses it to look up the user, and it is passed on to the more-menu, add-device and
	 * configuration pages.
	 */
	public int  handle = 0;
	/**
	 * Static, so the handler created by the most recent onCreate replaces any earlier one. It is
	 * built on the UI thread there, so the delayed REFRESH_UI post and the upgrade download
	 * callbacks registered through setDownLoadCallbackHandler are handled on the main thread.
	 */
	public static ShowUpgradeHandler showUpgradeHandler;
	private ExpandAdapter adapter;
	private SwipeListView exList_Eqlist;
	private LinearLayout env_lin;
	private ImageView alarm_img;
	/**
	 * Raw device array from the last CLib.UserLookup. It stays null until showAllSlave runs.
	 * showUpgradeAlertDialog iterates it directly, so that dialog must only be raised after at
	 * least one rebuild.
	 */
	private DevInfo[] devs;
	/**
	 * Holds one representative DevInfo per main type. After showAllSlave it is ordered by
	 * getAllMainType, and mergeDevType has pruned it so each category other than 3 keeps only its
	 * first representative.
	 */
	private ArrayList<DevInfo> devs_type = new ArrayList<DevInfo>();//所有设备的分类
	/**
	 * groupData and childData are parallel: groupData.get(i) is the header for the row list
	 * childData.get(i). initChild and initGroup add to both only when a group has children, and
	 * CheckUnknowTypeEq adds the pair together, which keeps the indices aligned.
	 */
	private ArrayList<DevInfo> groupData = new ArrayList<DevInfo>();
	private ArrayList<ArrayList<DevInfo>> childData = new ArrayList<ArrayList<DevInfo>>();
	/**
	 * Upper bound on row height in dp. setLayout compares the computed height in dp against it
	 * and, when it is exceeded, converts it back with sp2px.
	 */
	private static int LIST_ITEM_DP = 72;
	/**
	 * Number of rows that should fit in the height left between the header and the bottom bar.
	 * setLayout divides by it, and the upgrade alert dialog height is 56 dp times this count.
	 */
	private static final int LIST_ITEM_SHOW_NUM = 5;
	private boolean ShowTitle = true;
	/**
	 * Flat list position where the unbound-device group starts, as computed by getFirstScanindex
	 * and handed to the list's setUnScrollPos on each rebuild.
	 */
	private int firstScanIdex = 0;
	private Bundle Extras;
	private SoundUtls soundUtls = null;
	private SoundUtls eplugSoundUtls = null;
	/**
	 * One-shot latch per activity instance. The first upgradable row bound while alerts are
	 * enabled clears it and schedules the alert, so later binds and rebuilds never schedule it
	 * again.
	 */
	private boolean isShowUpgradeAlert = true;
	/**
	 * Set by ShowUpgradeHandler when REFRESH_UI arrives while another activity is in front.
	 * onResume then shows the deferred upgrade dialog and clears the flag.
	 */
	private boolean onResumeIsShowUp = false;
	
	private UserInfo userInfo;
	private TextView text_no_content;
	private UpdateService.DownloadBinder binder;
	private SoftNewestVersionInfo NewestVersionInfo;
	/**
	 * Newest version text, set just before the update service is bound, and handed to the binder
	 * once the connection completes.
	 */
	private String newVer;
	private RelativeLayout rel_banner_bg;
	private BaseBannerView bannerView;
	public static final int REFRESH_UI = 1;
	/**
	 * Stores the download binder once the update service binds and passes it newVer. showUpdate's
	 * "update now" button calls binder.start(), so it depends on this connection having completed
	 * first.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(newVer);
		}
	};
	
	/**
	 * 检测局域网内未绑定的设备
	 */
	private void CheckUnknowTypeEq()
	{
		// Probed LAN devices are matched to the user's bound devices by serial number only. A
		// probed serial equal to any entry in devs is treated as already bound and skipped.
		ArrayList<DevInfo> new_eq_list = new ArrayList<DevInfo>();
		LanDevInfo[] lan_list = CLib.ClGetProbeList();
		if (lan_list != null)
		{
			for (int idx = 0; idx < lan_list.length; idx++)
			{
				boolean is_my = false;
				LanDevInfo ldev = lan_list[idx];
				if (devs != null)
				{
					for (int i = 0; i < devs.length; i++)
					{ 
						DevInfo dev = devs[i];
						if (ldev.dev_sn == dev.sn)
						{
							is_my = true;
							break;
						}
					}
				}
				// 未绑定的主设备或独立设备
				if (!is_my && (ldev.dev_run_mode == DevInfo.DR_MODE_MASTER || ldev.dev_run_mode == DevInfo.DR_MODE_INDPD))
				{
					// Probed devices whose type the callback maps to main type 0xFFFF or 0xFF are
					// skipped, so only placeable master or independent devices are listed.
					int main_type = ShareData.getDevTypeCallback().getMainType(ldev.dev_type, ldev.ext_type);
					if (main_type == 0xFFFF || main_type == 0xFF)
					{
						continue;
					}
					// Placeholder entry: sub_type and main_type 0x1000 are the marker that
					// getChildView, addChildListener and onClickDev check. lan_dev_subtype and
					// ext_type carry the probed type for the icon and type text, and sn lets the
					// add page prefill the serial.
					DevInfo temp = new DevInfo();
					temp.sub_type = 0x1000;
					temp.main_type = 0x1000;
					temp.lan_dev_subtype = ldev.dev_type;
					temp.ext_type = ldev.ext_type;
					temp.sn = ldev.dev_sn;
					new_eq_list.add(temp);
				}
			}
		}
		// The header is added only when at least one probed device qualifies. Because it is added
		// after initGroup has run, this group is always last, which getFirstScanindex relies on
		// when it stops at the first 0x1000 header.
		if (new_eq_list.size() > 0)
		{
			DevInfo group_info = new DevInfo();
			group_info.sub_type = 0x1000;
			group_info.main_type = 0x1000;
			groupData.add(group_info);
			childData.add(new_eq_list);
		}
	}
	
	/**
	 * The banner becomes the list's first header view, so it takes flat position 0. getListPos and
	 * getFirstScanindex start counting at 1 because of it.
	 */
	private void initBaseBannerView(ListView list, int type)
	{
		bannerView = new BaseBannerView(this, R.drawable.banner_air_con_a, type);
		list.addHeaderView(bannerView);
	}
	
	//初始化不同类型的子数据在不同分组
	private int initChild(DevInfo dev_group)
	{
		// Collects the child rows for one representative. If the representative has no type class
		// its category is taken as 3, and children are only devices with the same main_type.
		// Otherwise children are every device in the same category, so several main types share
		// one group. For example, a representative in category 1 with devices A (main 5, cat 1), B
		// (main 7, cat 1) and C (cat 2) yields [A, B]. Devices with main type 0x2000 or 0xFF never
		// appear.
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_group);
		int type = 3;
		if (wuDev != null)
		{
			type = wuDev.getCategory();
		}
		ArrayList<DevInfo> lights_child = new ArrayList<DevInfo>();
		if (devs != null)
		{
			for (int i = 0; i < devs.length; i++)
			{
				DevInfo dev = devs[i];
				WuDev dev1;
				int type1;
				if (dev.main_type != 0x2000 && dev.main_type != 0xFF)
				{
					if (type == 3)
					{
						if (dev_group.main_type == dev.main_type)
						{
							lights_child.add(dev);
						}
					}
					else
					{
						dev1 = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						if (dev1 != null)
						{
							type1 = dev1.getCategory();
						}
						else
						{
							type1 = 3;
						}
						if (type == type1)
						{
							lights_child.add(dev);
							// For a WukongDev a virtual remote-panel entry built from that device
							// is inserted right after it, so one physical device can occupy two
							// rows in the group.
							if (dev1 != null && dev1 instanceof WukongDev)
							{
								DevInfo rcDev = ((DevInfo) dev).buildAirPlugRcVirtualDevInfo();
								if (rcDev != null)
								{
									lights_child.add(rcDev);
								}
							}
						}
					}

				}
			}
		}
		// An empty list is not added, and the returned count lets initGroup skip the header too,
		// so groupData and childData keep matching indices.
		if (lights_child.size() > 0)
		{
		    childData.add(lights_child);
		}
		return lights_child.size();
	}
	
	//初始化分组
	private void initGroup()
	{
		// Both lists are rebuilt from scratch on every showAllSlave call, and the adapter reads
		// them directly, so they are cleared together before refilling.
		groupData.clear();
		childData.clear();
			if (devs_type != null && devs_type.size() > 0)
			{
				for (int i = 0; i < devs_type.size(); i++)
				{
					DevInfo group_info = devs_type.get(i);
					if(initChild(group_info)>0)
					{
						groupData.add(group_info);
					}
				}
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // The theme id is read from the "cons" preferences and applied before super.onCreate and
        // setContentView, so the inflated layout uses it. ContentOverlay is the default.
        SharedPreferences mySharedPreferences = getSharedPreferences("cons", Context.MODE_PRIVATE);
        setTheme(mySharedPreferences.getInt("theme", R.style.ContentOverlay));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		setBackButtonVisibility(false);
		ConfigUtils.setAirPlugIsPhoneUser();

		// Without extras the handle stays 0 and the title stays visible.
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		// The banner header is added before initView attaches the adapter.
		initBaseBannerView(exList_Eqlist,0);
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.v3_list_back_title));
		initTitle();
		initView();
		initSound();
		// Created last, on the UI thread, so messages posted to it from the delay thread run on
		// the main thread.
		showUpgradeHandler = new ShowUpgradeHandler();
		
	}
	
	/**
	 * The list is rebuilt each time the activity becomes visible, so returning from add, control
	 * or rename pages shows current data. Sound and vibrate flags are re-read from ConfigUtils.
	 * eplugSoundUtls is touched only under the same isWujia guard that created it in initSound.
	 */
	protected void onStart()
	{
		super.onStart();
		showAllSlave();
		setBannerImg();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		if (ConfigUtils.isWujia())
		{
			eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
	}
	
	/**
	 * Sets up two sound players: soundUtls always, and eplugSoundUtls only when isWujia.
	 * setPowerback picks the second one for WunengDev and LedeLightDev power effects.
	 */
	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		if (ConfigUtils.isWujia())
		{
			eplugSoundUtls = new SoundUtls();
			eplugSoundUtls.initEplugSoundPool(this);
			eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
	}

	/**
	 * The back button shows the more-menu icon. Its menu holds the password, about and switch
	 * items, plus FAQ when isWujia. The added title button opens addDev only while is_net_ok;
	 * otherwise it shows a network error toast.
	 */
	private void initTitle()
	{
		setBackBtnImg(R.drawable.list_more_menu_btn);
		
		MoreMenu menu = new MoreMenu();
		menu.setActivity(this, handle);
		/* 修改用户密码 */
		menu.add(MoreMenu.ItemId.PHONE_PWD);
		/* 常见问题与关于页面 */
		if (ConfigUtils.isWujia())
		{
			menu.add(MoreMenu.ItemId.FAQ);
		}
		menu.add(MoreMenu.ItemId.ABOUT);

		menu.add(MoreMenu.ItemId.PHONE_SWITCH);
		menu.addToActivity(true);
		addTitleButton(R.drawable.list_add_btn, new OnClickListener()
		{
			public void onClick(View v)
			{
				if (is_net_ok)
				{
					addDev();
				} 
				else
				{
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
				}

			}
		});
	}

	//根据设备类型 排序
	public ArrayList<DevInfo> sortDevType()
	{
		// Orders representatives by the callback's main-type sequence. For each type in
		// getAllMainType the matching entries of devs_type are appended, so representatives whose
		// main type is not in that sequence are dropped. For example, sequence [4, 2] with
		// devs_type [dev(2), dev(4)] gives [dev(4), dev(2)].
		ArrayList<DevInfo> sort_type = new ArrayList<DevInfo>();
		for (Integer type : ShareData.getDevTypeCallback().getAllMainType())
		{
			sort_type = AddSortDevType(sort_type, type);
		}
		return sort_type;
	}

	/**
	 * Appends matches to the list passed in and returns that same list, so sortDevType keeps
	 * accumulating into one list.
	 */
	public ArrayList<DevInfo> AddSortDevType(ArrayList<DevInfo> sort_type, int main_type)
	{
		for (int i = 0; i < devs_type.size(); i++)
		{
			DevInfo dev = devs_type.get(i);
			if (dev.main_type == main_type)
			{
				sort_type.add(dev);
			}
		}
		return sort_type;
	}

	//初始化视图
	@SuppressLint("CutPasteId")
	@Override
	protected void initSubView()
	{
		// These views are looked up here and used by initView and the adapter afterwards.
		exList_Eqlist = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		text_no_content = (TextView) findViewById(R.id.TextView_page_equipment_list_no_content);
		alarm_img = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		// Group clicks are consumed by returning true, so tapping a header cannot collapse it. The
		// groups stay expanded as showAllSlave expands them. Divider height is zero, so the
		// divider drawable is not drawn between items.
		adapter = new ExpandAdapter(this);
		exList_Eqlist.setAdapter(adapter);
		exList_Eqlist.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		alarm_img.setVisibility(View.GONE);
		exList_Eqlist.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		exList_Eqlist.setDividerHeight(0);

		exList_Eqlist.setOnGroupClickListener(new OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				return true;
			}
		});
	}
	
	
	/**
	 * Serves groupData and childData directly. With no groups it reports one group with no
	 * children, whose view is the banner's empty-state view. isEmptyList is updated only inside
	 * getGroupCount, so the other methods reflect the state from the last getGroupCount call.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter
	{
		private View emptylistView;
		private boolean isEmptyList;
		public ExpandAdapter(Context context)
		{
		}

		/**
		 * The listeners look up childData when clicked, using the captured positions, so they act
		 * on whatever device occupies that slot after a rebuild. The arrow ignores 0x1000
		 * placeholders.
		 */
		private void addChildListener(ChildViewHolder holder, final int groupPosition, final int childPosition)
		{
			holder.bar.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					DevInfo info = childData.get(groupPosition).get(childPosition);
					onClickDev(info);
				}
			});
			holder.btn_long_click.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					DevInfo info = childData.get(groupPosition).get(childPosition);
					if (info != null && info.sub_type != 0x1000)
					{
						onLongClickDev(info);
					}
				}
			});
		}

		/**
		 * In the empty state there is no child data, so null is returned rather than indexing the
		 * empty lists.
		 */
		@Override
		public DevInfo getChild(int groupPosition, int childPosition)
		{
			if (isEmptyList)
			{
				return null;
			}else
			{
				return childData.get(groupPosition).get(childPosition);
			}
		}
				
		/**
		 * Ids are plain positions, which is consistent with hasStableIds returning false.
		 */
		@Override
		public long getChildId(int groupPosition,int childPosition)
		{
			return childPosition;
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			if (isEmptyList)
			{
				return 0;
			}else
			{
				return childData.get(groupPosition).size();
			}
		}
		
		@Override
		public DevInfo getGroup(int groupPosition)
		{
			if (isEmptyList)
			{
				return null;
			}else
			{
				return groupData.get(groupPosition);
			}
		}
		
		/**
		 * Side effect: sets isEmptyList. Zero real groups are reported as one so the empty view
		 * can be shown. For example, empty groupData returns 1 with isEmptyList true, while three
		 * groups return 3 with it false.
		 */
		@Override
		public int getGroupCount()
		{
			int groupCount = groupData.size();
			if (groupCount>0)
			{
				isEmptyList = false;
			}else
			{
				isEmptyList = true;
				groupCount=1;//创建空List view 作为唯一child group
			}
			return groupCount;
		}
		
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}
		
		/**
		 * The empty-state view is built once and reused. For real groups a recycled view is reused
		 * only when its tag is a GroupViewHolder, because the recycled view may be the untagged
		 * empty view. Otherwise list_empty is inflated and tagged.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View view;
			if (isEmptyList)
			{
				view=emptylistView;
				if (view==null)
				{
					initEmptyView();
					view = emptylistView;
				}
				
			}else
			{
				if (convertView != null)
				{
					Object obj = convertView.getTag();
					if (obj != null && obj instanceof GroupViewHolder)
					{
						view = convertView;
					}else
					{
						view=null;
					}
				}else
				{
					view = convertView;
				}
				
				if(view==null)//第一次加载group是convertView空
				{
					GroupViewHolder references = new GroupViewHolder();
					view = getLayout(R.layout.list_empty);
					view.setTag(references);//绑定holder至groupView
				}
			}
			return view;
		}

		/**
		 * Window size info is filled from Layout_content only while containerHeight is not yet
		 * positive, so a measured value is kept. The empty view's action opens the smart socket
		 * configuration page with the user handle when the network is up, and shows an error toast
		 * otherwise.
		 */
		private void initEmptyView()
		{
			SystemInfo sysinfo = SystemInfo.getInstance();
			if(sysinfo.containerHeight<=0)//窗口未绘制前 初始化高度信息
			{
				sysinfo.initWindowSizeInfo(Layout_content);
			}
			emptylistView = bannerView.buildEmptyDispalyView(exList_Eqlist, getString(R.string.v3_list_no_aplug),new OnClickListener()
			{					
					@Override
					public void onClick(View v)
					{
						if (is_net_ok)
						{
							Intent intent = new Intent(PhoneSlaveListActivity.this, SmartSocketConfigerTwoActivity.class);
							Bundle bundle_user = new Bundle();
							bundle_user.putInt("user_handle", handle);
							intent.putExtras(bundle_user);
							startActivity(intent);
						} 
						else
						{
							AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
						}
					}
				});
		}

		
		@Override
		public boolean hasStableIds()
		{
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		/**
		 * Rows are recycled through the ChildViewHolder tag. setData must run before getDev
		 * because getDev reads the stored indices. Each branch explicitly sets the visibility of
		 * every optional part, because a recycled row may still carry the state of another device
		 * type.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			final View view;
			ChildViewHolder references;
			if (convertView == null)
			{
				references = new ChildViewHolder();
				view = getLayout(R.layout.dev_list_item);
				references.initHolderView(view);
				view.setTag(references);
			}else
			{
				view = convertView;
				references = (ChildViewHolder) view.getTag();
			}
			references.setData(groupPosition, childPosition);
			DevInfo reset_info = references.getDev();
			// The group header is checked rather than the child, because CheckUnknowTypeEq puts
			// only placeholders into the 0x1000 group.
			if (getGroup(groupPosition).main_type==0x1000)//处理异常未识别设备
			{
				references.txt_desp_line2.setVisibility(View.VISIBLE);
				references.rightImgContainer1.setVisibility(View.GONE);
				references.rightImgContainer2.setVisibility(View.GONE);
				references.rightImgContainer3.setVisibility(View.GONE);
				references.txt_desp_line3.setVisibility(View.GONE);
				references.upgradeTab.setVisibility(View.GONE);
				references.upgradeClicker.setVisibility(View.GONE);
				references.btn_long_click_area.setVisibility(View.GONE);
				// With isWujia the arrow gets a background tinted with main_color. Otherwise it
				// shows a gray disabled image and is made non-clickable, so placeholders offer no
				// per-row menu.
				if (ConfigUtils.isWujia())
				{
					references.btn_long_click.setVisibility(View.VISIBLE);
					Drawable dr = getResources().getDrawable(R.drawable.air_plug_led_expland);
					dr.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					references.btn_long_click.setBackgroundDrawable(dr);
				}else
				{
					references.btn_long_click.setVisibility(View.VISIBLE);
					Drawable dr = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
					dr.setColorFilter(getResources().getColor(R.color.read_gray), PorterDuff.Mode.SRC_ATOP);
					references.btn_long_click.setImageDrawable(dr);
					references.btn_long_click.setClickable(false);
				}
				references.setLayout(view, true);
				references.image.setColor(getResources().getColor(R.color.read_gray));				
				// The title shows the formatted serial and the second line shows the scanned type
				// text. The icon comes from the DevInfo overload of getDevIcon; a zero id leaves
				// the current image unchanged.
				references.title.setText(MyUtils.formatSnShow(reset_info.sn));
				references.txt_desp_line2.setText(getString(R.string.slave_type) + getString(ShareData.getDevTypeCallback().getScanTextRid(reset_info.lan_dev_subtype, reset_info.ext_type)));
				int icon_res = ShareData.getDevTypeCallback().getDevIcon(reset_info);
				if (icon_res!=0)
				{
					references.image.setImageRid(icon_res);
				}
				references.setBarClickNormal();
			}else//正常识别设备
			{
				references.txt_desp_line2.setVisibility(View.GONE);
				references.txt_desp_line3.setVisibility(View.VISIBLE);
				// Without isWujia the slide cells stay hidden. The arrow opens the long-press menu
				// through setInfoImgClick, and its image switches to the alert variant when the
				// device is online and can upgrade.
				if (!ConfigUtils.isWujia())
				{
					references.rightImgContainer1.setVisibility(View.GONE);
					references.rightImgContainer2.setVisibility(View.GONE);
					references.rightImgContainer3.setVisibility(View.GONE);
					references.btn_long_click_area.setVisibility(View.GONE);
					references.btn_long_click.setVisibility(View.VISIBLE);
					Drawable dr = getResources().getDrawable(R.drawable.dev_list_righ_btn);
					dr.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					if (reset_info.upInfo != null)
					{					
						if (reset_info.is_online && reset_info.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)//在线且可升级的状态显示
						{
							references.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
						}else
						{
							references.btn_long_click.setImageDrawable(dr);
						}												
					}
					references.setInfoImgClick();
				}else
				{
					// With isWujia the slide cells are filled from the device's slide actions, and
					// the arrow area toggles the swipe.
					references.setSlideImges(reset_info);
					references.btn_long_click.setVisibility(View.VISIBLE);
					references.btn_long_click_area.setVisibility(View.VISIBLE);
					Drawable dr = getResources().getDrawable(R.drawable.air_plug_led_expland);
					dr.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					references.btn_long_click.setBackgroundDrawable(dr);
					references.setArrowSlideClick();
					if (reset_info.upInfo != null)//在线且可升级的状态显示
					{					
						if (reset_info.is_online && reset_info.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
						{
							// The alert is scheduled only while ConfigUtils alerts are on and the
							// latch is still set. The latch is cleared before the thread starts,
							// so only one alert is posted. The thread waits one second and then
							// posts REFRESH_UI, and the handler shows the dialog only if this
							// activity is still in front.
							if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert)
							{
								isShowUpgradeAlert = false;
								new Thread(new Runnable()
								{
									public void run()
									{
										try
										{	
											Thread.sleep(1000);
											Message msg = showUpgradeHandler.obtainMessage();
											msg.what = REFRESH_UI;
											showUpgradeHandler.sendMessage(msg);
										} catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
								}).start();
							}											
							// The upgrade tab marks the row, and tapping its larger clicker
							// reveals the slide actions through showRight.
							references.upgradeTab.setVisibility(View.VISIBLE);
							references.upgradeClicker.setVisibility(View.VISIBLE);
							references.upgradeClicker.setOnClickListener(new OnClickListener()
							{						
								@Override
								public void onClick(View v)
								{
									exList_Eqlist.showRight();								
								}
							});
						}else
						{
							references.upgradeTab.setVisibility(View.GONE);
							references.upgradeClicker.setVisibility(View.GONE);
							references.upgradeClicker.setClickable(false);
						}
					} else
					{
						references.upgradeTab.setVisibility(View.GONE);
						references.upgradeClicker.setVisibility(View.GONE);
						references.upgradeClicker.setClickable(false);
					}				
				}
				// Recognized devices use the third text line. The title is null when the device
				// has no type class, and the category color is applied to the icon only when one
				// exists.
				references.setLayout(view, false);
				CharSequence full_text = null;
				final WuDev w_clz = ShareData.getDevTypeCallback().getDevTypeClass(reset_info);
				
				if (w_clz != null)
				{
					int color = w_clz.getCategoryColor(PhoneSlaveListActivity.this);
					references.image.setColors(color, color);
					full_text = w_clz.getDevListItemTitle(getBaseContext(), reset_info, userInfo);
				} 
				references.title.setText(full_text);
				CharSequence desc_text = ShareData.getDevTypeCallback().getDevDescTextAndColor(PhoneSlaveListActivity.this,(DevInfo) reset_info);
				if (desc_text != null)
				{
					references.txt_desp_line3.setText(desc_text);
				}
				// Recognized devices use the sub_type and ext_type overload for the icon, while
				// placeholders use the DevInfo overload. A zero id leaves the image unchanged.
				int icon_res = ShareData.getDevTypeCallback().getDevIcon(reset_info.sub_type, reset_info.ext_type);
				if (icon_res!=0)
				{
					references.image.setImageRid(icon_res);
				}	
				references.setBarClickNormal();
			}

			return view;
		}
		
		/**
		 * Reports the flag last set by getGroupCount.
		 */
		@Override
		public boolean isEmpty()
		{
			return isEmptyList;
		}
		
	}

	/**
	 * Holds one row's views and the group and child indices of the device bound to it. Sizes are
	 * ratios of itemHeight. For example, with itemHeight 200 px each slide cell is 240 px wide and
	 * each slide icon is 100 px square with a 30 px top margin. In isWujia mode the arrow is 50 px
	 * square and its click area is 115 px wide.
	 */
	public class ChildViewHolder
	{
		/**
		 * Each slide-action cell is this many itemHeights wide. setLayout's slide width uses the
		 * literal 1.2f, so the two must stay equal for the swipe distance to match the cells.
		 */
		private final static float DEL_WIDTH_RATE = 1.2f;//滑动删除的宽度
		private final static float TAB_IMG_HW_RATE = 0.68f;//升级图标宽高比
		private final static float TAB_IMG_HEIGHT_RATE = 0.2f;//升级图标高度
		private final static float BUTTON_ARROW_AREA_RATE = 0.575f;//箭头划出背景宽度
		private final static float BUTTON_ARROW_RATE = 0.25f;//箭头按钮高度
		private final static float SLIDE_IMG_WIDTH_RATE = 0.5f;//侧滑栏图标宽度
		private final static float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;//侧滑栏图标顶边距
		private final static float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;//侧滑栏图标底边距
		private final static float SLIDE_TEXT_SIZE = 0.14f;//侧滑文字占高度
		private final static float TITLE_TEXT_RATE = (float) 0.233;//主标题
		private final static float BOTTOM_PADDING_RATE = 0.25f;
		private final static float TOP_PADDING_RATE = 0.25f;
		private final static float DESC_TEXT_RATE = (float) 0.183; //描述文字高度比例
		private final static float BUTTON_RATE = 0.4f;
		private final static float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private final static float IMG_RATE = 0.65f; //图片高度比例
		private final static float IMG_LEFT_MARGIN_RATE = 0.167f;
		private final static float IMG_RIGHT_MARGIN_RATE = 0.167f;
		public BaseButton image;
		public TextView title;
		public ImageView upgradeTab;
		public ImageView upgradeClicker;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;
		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		public View divider;
		public RelativeLayout rightImgContainer1,rightImgContainer2,rightImgContainer3;
		public ImageView rightImg1,rightImg2,rightImg3;
		public TextView rightText1,rightText2,rightText3;
		public View bar;
		private int groupIndex,childIndex;
		/**
		 * Recomputed on every setLayout call from the current activity size.
		 */
		private float itemHeight;			
		public void initHolderView(View view)
		{
			image = (BaseButton) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			upgradeTab = (ImageView) view.findViewById(R.id.tab);
			upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);
			txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) view.findViewById(R.id.txt_list_defualt_desp3);
			btn_long_click = (ImageButton) view.findViewById(R.id.ib_air_plug_list_item_lc);
			btn_long_click_area = (Button) view.findViewById(R.id.right_arrow_click_area);
			divider = view.findViewById(R.id.top_divider);
			rightImgContainer1 = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
			rightImg1 = (ImageView) view.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) view.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) view.findViewById(R.id.slide_img3);
			rightText1 = (TextView) view.findViewById(R.id.slide_text1);
			rightText2 = (TextView) view.findViewById(R.id.slide_text2);
			rightText3 = (TextView) view.findViewById(R.id.slide_text3);
			bar = view.findViewById(R.id.rel_list_defualt);		
		}
		
		/**
		 * The indices are re-stored on every bind because rows are recycled. getDev, getListPos
		 * and the click lookups all read them.
		 */
		public void setData(int group_index,int child_index)
		{
			groupIndex = group_index;
			childIndex = child_index;
		}
		
		/**
		 * Guards against indices stored before a rebuild shrank the lists, so getDev returns null
		 * instead of going out of range.
		 */
		private boolean checkIndex()
		{
			if (groupIndex<childData.size() && childIndex<childData.get(groupIndex).size())
			{
				return true;
			}else
			{
				return false;
			}
		}
		
		/**
		 * Returns null when the stored indices no longer fit childData. A null element is replaced
		 * by a DevInfo built from userInfo, whose serial is parsed from the username: "12345"
		 * gives 12345, and a non-numeric name gives 0. An unknown sub_type or ext_type of 0xff is
		 * replaced by the user's local type when that is not 0xff. This writes into the stored
		 * DevInfo object itself.
		 */
		private DevInfo getDev()
		{
			DevInfo info = null;
			if (checkIndex())
			{
				info = childData.get(groupIndex).get(childIndex);
				if (info==null)//空项时由用户信息构造设备
				{
					info = new DevInfo();
					info.name = userInfo.username;
					info.nickname = userInfo.local_nickname;
					info.password = userInfo.password;
					info.sub_type = userInfo.local_devtype;
					info.ext_type = userInfo.local_devExtType;
					try
					{
						info.sn = Long.valueOf(userInfo.username);
					} catch (NumberFormatException e)
					{
						info.sn = 0;
					}
					info.is_login = userInfo.is_login;
					info.last_err = userInfo.last_err;						
				}
				//类型未知(0xFF)时使用用户信息中的类型
				if (info.sub_type == 0xff && userInfo.local_devtype!=0xff)
				{
					// The stored DevInfo is changed in place, so the corrected type persists until
					// the next rebuild replaces the object.
					info.sub_type = userInfo.local_devtype;
				}
				if (info.ext_type==0xff && userInfo.local_devExtType!=0xff)
				{
					info.ext_type = userInfo.local_devExtType;
				}
			}
			return info;
		}
		
		/**
		 * The swipe is closed before deleting. Only a failing return code is reported here; the
		 * list itself is not changed by this handler.
		 */
		private void setDelCallback(View view,final DevInfo devInfo)
		{
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					exList_Eqlist.cancelSwipe();
					if (CLib.ClUserDelDev(devInfo.handle)!=CLib.RS_OK)
					{
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.phone_delete_device_fail));
					}						
				}
			});
		}
		/**
		 * Closes the swipe, then opens the rename dialog for the device captured when the row was
		 * bound.
		 */
		private void setRenameCallback(View view,final DevInfo devInfo)
		{
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					exList_Eqlist.cancelSwipe();
					modName(devInfo);					
				}
			});
		}
		/**
		 * Closes the swipe, then opens the edit strip menu for the captured device.
		 */
		private void setEditCallback(View view,final DevInfo devInfo)
		{
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					exList_Eqlist.cancelSwipe();
					onClickEditImg(devInfo);
				}
			});
		}
		
		/**
		 * Closes the swipe, then opens the password page, which modName's sibling
		 * changePwdActivity allows only for online devices.
		 */
		private void setModPwdCallback(View view,final DevInfo devInfo)
		{
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					exList_Eqlist.cancelSwipe();
					changePwdActivity(devInfo);
				}
			});
		}
		
		/**
		 * Download progress and failures are routed to showUpgradeHandler. A what of -1 there
		 * shows the failure toast and rebuilds the list.
		 */
		private void setUpgradeCallback(View view,final DevInfo devInfo)
		{
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					exList_Eqlist.cancelSwipe();
					devInfo.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
					devInfo.upInfo.download();
				}
			});
		}
		
		/**
		 * The current power state decides both the command and the sound. Flag 0 sends
		 * setPower(false) with effect false, and flag 1 sends setPower(true) with effect true.
		 * Flag 2 sends setPower(true) and always plays the normal sound. For other flags,
		 * WunengDev and LedeLightDev use the eplug sound player, which initSound creates only when
		 * isWujia, the same mode in which slide cells are shown.
		 */
		private void setPowerback(View view,final DevInfo devInfo)
		{
			view.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
					if (dev!=null)
					{
						exList_Eqlist.cancelSwipe();
						int power_flag = dev.getPowerStat(devInfo);
						dev.setPower(devInfo, power_flag!=0);
						if (power_flag!=2)
						{
							if (dev instanceof WunengDev || dev instanceof LedeLightDev)
							{
								dev.setPowerEffect(eplugSoundUtls , power_flag==0?false:true);
							}else
							{
								dev.setPowerEffect(soundUtls , power_flag==0?false:true);
							}
							
						}else
						{
							dev.setPowerEffect(soundUtls , true);
						}
					}
				}
			});
		}
		
		/**
		 * Dispatches a slide cell to the handler for its action. An unrecognized action only makes
		 * the cell non-clickable.
		 */
		private void setSlideCallback(View view, int action,final DevInfo devInfo)
		{
			switch (action)
			{
			case WuDev.SLIDE_ACTION_DEL:
				setDelCallback(view, devInfo);
				break;
			case WuDev.SLIDE_ACTION_UPGRADE:
				setUpgradeCallback(view, devInfo);
				break;
			case WuDev.SLIDE_ACTION_EDIT:
				setEditCallback(view, devInfo);
				break;
			case WuDev.SLIDE_ACTION_RENAME:
				setRenameCallback(view, devInfo);
				break;
			case WuDev.SLIDE_ACTION_MOD_PWD:
				setModPwdCallback(view, devInfo);
				break;
			case WuDev.SLIDE_ACTION_POWER:
				setPowerback(view, devInfo);
				break;
			default:
				view.setClickable(false);
				break;
			}
		}
		
		
		/**
		 * The arrow area toggles the swipe: it closes any open row, otherwise it reveals this
		 * row's slide cells.
		 */
		public void setArrowSlideClick()
		{
			btn_long_click_area.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(exList_Eqlist.isSwiped())
					{
						exList_Eqlist.cancelSwipe();
					}else
					{
						exList_Eqlist.showRight();
					}
					
				}
			});
		}
		
		/**
		 * Captures the device at bind time and makes the arrow open the long-press menu for it.
		 * When getDev returns null the arrow keeps its previous listener and clickability.
		 */
		public void setInfoImgClick()
		{
			final DevInfo info = getDev();
			if (info!=null)
			{
				btn_long_click.setClickable(true);
				btn_long_click.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						onLongClickDev(info);										
					}
				});
			}
		}
		
		/**
		 * Taps are ignored while a row is swiped open. Any upgrade status at or above DOWNLOADING
		 * counts as in progress and shows a toast instead of opening the device, so this relies on
		 * the status constants being ordered that way.
		 */
		public void setBarClickNormal()
		{				
			final DevInfo info = getDev();
			if (info != null)
			{
				bar.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if (!exList_Eqlist.isSwiped())
						{
							if (info.upInfo!=null && info.upInfo.getCurrentStatus()>=PhoneHandleDevUpgrade.DOWNLOADING)
							{
								AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
							}else
							{
								onClickDev(info);
							}
						}
					}
				});
			}
		}
		
		/**
		 * Maps an action number to its slot in all_pics. An action outside the six known ones is
		 * returned unchanged and used as the index directly.
		 */
		private int getSlidePicIndex(int action)
		{
			switch (action)
			{
			case WuDev.SLIDE_ACTION_UPGRADE:
				return 0;
			case WuDev.SLIDE_ACTION_EDIT:
				return 1;
			case WuDev.SLIDE_ACTION_POWER:
				return 2;
			case WuDev.SLIDE_ACTION_RENAME:
				return 3;
			case WuDev.SLIDE_ACTION_MOD_PWD:
				return 4;
			case WuDev.SLIDE_ACTION_DEL:
				return 5;
			default:
				return action;
			}
		}
		
		/**
		 * Actions are read from bit 15 down to 0, so higher action numbers come first. The first
		 * one found fills container 3, the next container 2 and the third container 1. For
		 * example, bits {2, 5, 7} give the order 7, 5, 2, with action 7 in container 3.
		 */
		public void setSlideImges(final DevInfo devInfo)
		{
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (dev!=null)
			{
				int icon_index = 0;
				int[] all_pics = {
						R.drawable.list_slide_upgrade,
						R.drawable.list_slide_edit,
						R.drawable.list_slide_power,
						R.drawable.air_plug_phone_set_name,
						R.drawable.air_plug_phone_set_pwd,
						R.drawable.air_plug_list_del_dev};
				BitSet bitSet = dev.getSlideActions(devInfo);
				int[] pics = new int[bitSet.cardinality()];
				int[] actions = new int[bitSet.cardinality()];
				for(int i=15;i>=0;i--)//按固定顺序从右到左排列
				{
					if (bitSet.get(i))
					{
						pics[icon_index] = all_pics[getSlidePicIndex(i)];
						actions[icon_index] = i;
						icon_index++;
					}
				}
				// All three cells are hidden first, because a recycled row may have shown more
				// actions than this device has.
				rightImgContainer1.setVisibility(View.GONE);
				rightImgContainer2.setVisibility(View.GONE);
				rightImgContainer3.setVisibility(View.GONE);
				ImageView cacheImg;
				TextView cacheText;
				RelativeLayout cacheLin;
				for (int i=0;i<actions.length;i++)
				{
					if (i==0)
					{
						cacheImg = rightImg3;
						cacheText = rightText3;
						cacheLin = rightImgContainer3;
					}else if (i==1)
					{
						cacheImg = rightImg2;
						cacheText = rightText2;
						cacheLin = rightImgContainer2;
					}else if (i==2)
					{
						cacheImg = rightImg1;
						cacheText = rightText1;
						cacheLin = rightImgContainer1;
					}else
					{
						cacheImg = null;
						cacheText = null;
						cacheLin = null;
					}
					//AbsListView会复用convert View，因此要初始化默认样式
					cacheImg.setBackgroundColor(getResources().getColor(R.color.transparent));
					cacheImg.clearColorFilter();
					cacheLin.setVisibility(View.VISIBLE);						
					// Edit and upgrade share the tinted styling. Power cells get white text with a
					// color and label that depend on the current state. Other actions keep only
					// the reset styling and their icon.
					cacheImg.setImageResource(pics[i]);
					if (actions[i]==WuDev.SLIDE_ACTION_EDIT)//编辑
					{
						cacheLin.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						cacheImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						cacheText.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						cacheText.setText(getString(R.string.common_edit));
					}				
					else if(actions[i]==WuDev.SLIDE_ACTION_POWER)//power
					{
						cacheText.setTextColor(getResources().getColor(R.color.white));
						int power_stat = dev.getPowerStat(devInfo);
						// An on device offers power off in the power-off color, an off device
						// offers power on, and any other state shows the generic power label.
						if (power_stat==WuDev.POWER_SWITCH_STAT_ON)
						{
							cacheLin.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
							cacheText.setText(getString(R.string.timer_poweroff));
						}else if(power_stat==WuDev.POWER_SWITCH_STAT_OFF)
						{
							cacheLin.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							cacheText.setText(getString(R.string.timer_poweron));
						}else
						{
							cacheLin.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							cacheText.setText(getString(R.string.timer_power));
						}
					}else if (actions[i]==WuDev.SLIDE_ACTION_UPGRADE)//升级
					{
						cacheLin.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						cacheImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						cacheText.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						cacheText.setText(getString(R.string.common_upgrade));
					}		
					
					// The listener is attached to the whole cell container, so a tap anywhere in
					// it triggers the action.
					setSlideCallback(cacheLin,actions[i],devInfo);
				}
			}
		}
		
		/**
		 * Computes the row's flat list position: 1 for the banner, plus each earlier group's
		 * header and children, plus childIndex + 1 for this group's header. For example, group
		 * sizes [3, 2] with groupIndex 1 and childIndex 0 give 1 + 4 = 5, then 5 + 0 + 1 = 6.
		 */
		private int getListPos()
		{
			int list_pos=1;//先加一个原生头
			for (int i=0; i<groupIndex; i++)
			{
				list_pos = list_pos + childData.get(i).size()+1;
			}
			list_pos = list_pos+childIndex+1; //当前node在list父索引的位置处加上自己索引，加个item 坐标1开始
			return list_pos;
		}
		
		/**
		 * itemHeight is the activity height minus header and bottom bar, divided by five. When
		 * that exceeds 72 dp it is replaced by sp2px(72). For example, at height 1920 with a 150
		 * px header and 120 px bar, 1650 / 5 = 330 px, which is 110 dp at density 3, so it becomes
		 * 216 px at font scale 1. The title then gets about 63 px of text, the description about
		 * 49 px, and the padding about 41 px on top and 44 px at the bottom.
		 */
		public void setLayout(View view, boolean isGroupItem)
		{
			getActivitySize();
			ScreenUtil.initTextSizeTable(PhoneSlaveListActivity.this);
			int header_h = getResources().getDimensionPixelSize(R.dimen.control_width_env);
			int bot_h = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			itemHeight = ((float)(height-header_h-bot_h))/LIST_ITEM_SHOW_NUM;
			if (ScreenUtil.px2dp(PhoneSlaveListActivity.this, itemHeight)>LIST_ITEM_DP)
			{
				itemHeight = ScreenUtil.sp2px(PhoneSlaveListActivity.this, LIST_ITEM_DP);
			}
			// 标题、描述文字高度及上下边距占条目高度的比例
			float title_h = 0.29125f * itemHeight;
			float desc_h = itemHeight * 0.22874999f;
			float p_title = ScreenUtil.getTextSp((int) title_h);
			float p_desp = ScreenUtil.getTextSp((int) desc_h);
			float p_top = 0.19175f * itemHeight;
			float p_bottom = 0.20425001f * itemHeight;
			
			// A row without params gets match-parent width; an existing one gets wrap-content
			// width. Either way the height becomes itemHeight. The bar is pinned to the activity
			// width so the row's content spans the screen.
			AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
			if (p == null)
			{
				p = new AbsListView.LayoutParams(-1, (int) itemHeight);
			} else
			{
				p.height = (int) itemHeight;
				p.width = -2;
			}
			view.setLayoutParams(p);
			LinearLayout.LayoutParams bar_type = (LinearLayout.LayoutParams) bar.getLayoutParams();
			bar_type.height = -1;
			bar_type.width = width;
			bar.setLayoutParams(bar_type);
			
			RelativeLayout.LayoutParams img_type = (RelativeLayout.LayoutParams) image.getLayoutParams();
			// The icon is a square 65% of itemHeight, with margins of 16.7% on each side, centered
			// vertically.
			img_type.height = (int) (itemHeight * IMG_RATE);
			img_type.width = img_type.height;
			img_type.leftMargin = (int) (itemHeight*IMG_LEFT_MARGIN_RATE);
			img_type.rightMargin = (int) (itemHeight*IMG_RIGHT_MARGIN_RATE);
			img_type.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(img_type);
			
			divider.setVisibility(View.VISIBLE);
			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);//不需要其手势功能 事件传递给父控件
			//设置主页面的文字
			RelativeLayout.LayoutParams title_type = (RelativeLayout.LayoutParams) title.getLayoutParams();
			title_type.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			title_type.topMargin = (int) p_top;
			title.setLayoutParams(title_type);
			title.setTextSize(p_title);
			
			RelativeLayout.LayoutParams tab_type = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
			// The tab is 20% of itemHeight tall and height / 0.68 wide. The clicker doubles both
			// the height and the width ratio to enlarge the touch area. At itemHeight 216 the tab
			// is 43 by 63 px and the clicker 86 by 252 px.
			tab_type.height = (int) (itemHeight*TAB_IMG_HEIGHT_RATE);
			tab_type.width = (int) (tab_type.height/TAB_IMG_HW_RATE);
			tab_type.leftMargin = (int) (tab_type.height*0.2f);
			tab_type.bottomMargin = (int) (title_h*0.2f);//边距与字体相对性取值
			upgradeTab.setLayoutParams(tab_type);
			RelativeLayout.LayoutParams clicker_type = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
			clicker_type.height = (int) (itemHeight * 2 * TAB_IMG_HEIGHT_RATE);
			clicker_type.width = (int) ((clicker_type.height / TAB_IMG_HW_RATE) * 2);
			clicker_type.leftMargin = (int) (clicker_type.height * 0.2f);
			clicker_type.bottomMargin = (int) (title_h * 0.2f);// 边距与字体相对性取值
			upgradeClicker.setLayoutParams(clicker_type);
			// Placeholder rows size the second text line and recognized rows the third. Both are
			// anchored to the bottom and aligned with the title.
			if (isGroupItem)
			{
				RelativeLayout.LayoutParams desp_type = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
				desp_type.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				desp_type.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				desp_type.bottomMargin = (int) p_bottom;
				txt_desp_line2.setLayoutParams(desp_type);
				txt_desp_line2.setTextSize(p_desp);
			} else
			{
				RelativeLayout.LayoutParams desp_type = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
				desp_type.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				desp_type.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				desp_type.bottomMargin = (int) p_bottom;
				txt_desp_line3.setLayoutParams(desp_type);
				txt_desp_line3.setTextSize(p_desp);
			}
			
			if(!ConfigUtils.isWujia())
			{
				// Without isWujia the arrow spans the full row height and is 40% of itemHeight
				// wide plus its padding on both sides. At 216 px that is 86 + 2 × 36 = 158 px. The
				// swipe width is set to 0, so these rows cannot slide.
				int p_img = (int) (itemHeight*BUTTON_RIGHT_MARGIN_RATE);
				RelativeLayout.LayoutParams ibtn_type = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				ibtn_type.height = (int) (itemHeight);
				ibtn_type.width = (int) (itemHeight*BUTTON_RATE)+p_img*2;//补偿btn边距
				btn_long_click.setLayoutParams(ibtn_type);
				btn_long_click.setPadding(p_img, 0, p_img, 0);				
				exList_Eqlist.setSlideWidth(getListPos(), 0);
			}else
			{
				RelativeLayout.LayoutParams ibtn_type = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				// With isWujia the arrow is 25% of itemHeight square, and its click area is full
				// height and 57.5% of that height wide.
				ibtn_type.height = (int) (itemHeight*BUTTON_ARROW_RATE);
				ibtn_type.width = ibtn_type.height;
				ibtn_type.rightMargin = (int) (itemHeight * 0.167f);
				btn_long_click.setLayoutParams(ibtn_type);
				
				RelativeLayout.LayoutParams ibtn_arrow_area = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
				ibtn_arrow_area.height = (int) (itemHeight);
				ibtn_arrow_area.width = (int) (ibtn_arrow_area.height*BUTTON_ARROW_AREA_RATE);
				btn_long_click_area.setLayoutParams(ibtn_arrow_area);
				
				LinearLayout.LayoutParams slideImgContainer1_type = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
				slideImgContainer1_type.width = (int) (DEL_WIDTH_RATE * itemHeight);
				rightImgContainer1.setLayoutParams(slideImgContainer1_type);
				
				RelativeLayout.LayoutParams slideImg1_type = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
				slideImg1_type.width = (int) (SLIDE_IMG_WIDTH_RATE*itemHeight);
				slideImg1_type.height = slideImg1_type.width;
				slideImg1_type.topMargin = (int) (SLIDE_IMG_TOP_MARIN_RATE*itemHeight);
				slideImg1_type.bottomMargin = (int) (SLIDE_IMG_BOTTOM_MARIN_RATE*itemHeight);
				rightImg1.setLayoutParams(slideImg1_type);
				int text_sp = ScreenUtil.px2sp(PhoneSlaveListActivity.this, itemHeight*SLIDE_TEXT_SIZE);
				rightText1.setTextSize(text_sp);
				
				LinearLayout.LayoutParams slideImgContainer2_type = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
				slideImgContainer2_type.width = (int) (DEL_WIDTH_RATE * itemHeight);
				rightImgContainer2.setLayoutParams(slideImgContainer2_type);
				
				RelativeLayout.LayoutParams slideImg2_type = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
				slideImg2_type.width = (int) (SLIDE_IMG_WIDTH_RATE*itemHeight);
				slideImg2_type.height = slideImg2_type.width;
				slideImg2_type.topMargin = (int) (SLIDE_IMG_TOP_MARIN_RATE*itemHeight);
				slideImg2_type.bottomMargin = (int) (SLIDE_IMG_BOTTOM_MARIN_RATE*itemHeight);
				rightImg2.setLayoutParams(slideImg2_type);
				text_sp = ScreenUtil.px2sp(PhoneSlaveListActivity.this, itemHeight*SLIDE_TEXT_SIZE);
				rightText2.setTextSize(text_sp);
				
				LinearLayout.LayoutParams slideImgContainer3_type = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
				slideImgContainer3_type.width = (int) (DEL_WIDTH_RATE * itemHeight);
				rightImgContainer3.setLayoutParams(slideImgContainer3_type);

				RelativeLayout.LayoutParams slideImg3_type = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
				slideImg3_type.width = (int) (SLIDE_IMG_WIDTH_RATE*itemHeight);
				slideImg3_type.height = slideImg3_type.width;
				slideImg3_type.topMargin = (int) (SLIDE_IMG_TOP_MARIN_RATE*itemHeight);
				slideImg3_type.bottomMargin = (int) (SLIDE_IMG_BOTTOM_MARIN_RATE*itemHeight);
				rightImg3.setLayoutParams(slideImg3_type);
				text_sp = ScreenUtil.px2sp(PhoneSlaveListActivity.this, itemHeight*SLIDE_TEXT_SIZE);
				rightText3.setTextSize(text_sp);
				// The swipe distance is the number of slide actions times 1.2 × itemHeight. For
				// example, three actions at 216 px give 3 × 259 = 777 px. It is 0 when there is no
				// device or type class.
				DevInfo devInfo = getDev();
				if (devInfo!=null)
				{
					WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
					if (dev!=null)
					{
						if (dev instanceof WuKongRcPanelDev && !devInfo.is_online)//离线不可控的板子不可滑动
						{
							exList_Eqlist.setSlideWidth(getListPos(), 0);
						}else
						{
							BitSet bitSet = dev.getSlideActions(devInfo);
							int width = (int) (1.2f*itemHeight);
							exList_Eqlist.setSlideWidth(getListPos(),bitSet.cardinality()*width);
						}
					}else
					{
						exList_Eqlist.setSlideWidth(getListPos(), 0);
					}
					
				}else
				{
					exList_Eqlist.setSlideWidth(getListPos(), 0);
				}			
			}
		}
	}
	
	/**
	 * Its tag is what getGroupView uses to tell real header views apart from the empty-state view
	 * when recycling.
	 */
	private class GroupViewHolder
	{
		View bar;
		ImageView tabImg;
		TextView tabText;
		
		public void initGroupViewHolder(View view)
		{
			if (view != null)
			{
				tabText = (TextView) view.findViewById(R.id.txt_tab);
				tabImg = (ImageView) view.findViewById(R.id.img_tab);
				bar = view.findViewById(R.id.RelativeLayout_liststyle_exlist_group);
			}
		}
	}
		
	/**
	 * REFRESH_UI shows the upgrade alert only when this activity is the current one; otherwise it
	 * defers the alert to onResume through onResumeIsShowUp. A what of -1 is the download failure
	 * from the upgrade callbacks: it shows a toast and rebuilds the list.
	 */
	public class ShowUpgradeHandler extends Handler
	{

		public ShowUpgradeHandler()
		{
		}

		public ShowUpgradeHandler(Looper L)
		{
			super(L);
		}

		// 重写此方法,接收数据
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == REFRESH_UI)
			{
				
				if (ActivityManagement.getInstance().currentActivity() == PhoneSlaveListActivity.this)
				{
					showUpgradeAlertDialog();
				}else
				{
					onResumeIsShowUp = true;
				}
			}
			else if (msg.what == -1)
			{				
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.htchp_firmware_update_fail));
				showAllSlave();
			}
		}
	}
	
	/**
	 * Starts the home screen as a new task instead of finishing, so both back paths leave this
	 * activity alive in its task.
	 */
	@Override
	protected void gotoBackground()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Only the first back event is taken (repeat count 0); repeats from a held key fall through to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			gotoBackground();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		bannerView.onDesdroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		bannerView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (onResumeIsShowUp)
		{
			showUpgradeAlertDialog();
			onResumeIsShowUp = false;
		}
		bannerView.onResume();
	}

	@Override
	protected void onBackBtnClick()
	{ 
		gotoBackground();
	}

	/**
	 * Request code 1 comes from tapping an unbound placeholder, which opens the add page.
	 * resultCode is not checked, only the presence of data. Five seconds after the result the
	 * device is looked up by the returned handle, and the quick-config prompt appears only if it
	 * has sub_type 3 and is still offline.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{ 
			case 1:
				if (data != null)
				{
					final int dev_handle = data.getExtras().getInt("dev_handle", 0);
					Log.CLib.i(String.format("收到设备handle , dev_handle=%d", dev_handle));
					
					new Handler().postDelayed(new Runnable()
					{
		
						@Override
						public void run()
						{
							final DevInfo dev = CLib.DevLookup(dev_handle);
							if (dev != null && dev.sub_type == 3 && !dev.is_online)
							{
								new CustomDialog(PhoneSlaveListActivity.this).setTitle(getString(R.string.quik_add_suc)).setMessage(getString(R.string.quik_add_config_tip))
												.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
												{
		
													@Override
													public void onClick(CustomDialogInterface d, int which, CharSequence msg)
													{
														Intent intent = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
														Bundle b = new Bundle();
														b.putLong("dev_sn", dev.sn);
														intent.putExtras(b);
														startActivity(intent);
														d.dismiss();
													}
												}).setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener()
												{
		
													@Override
													public void onClick(CustomDialogInterface d, int which, CharSequence msg)
													{
														d.dismiss();
													}
												}).show();
							}
						}
					}, 5000);
				}
				break;
			default: 
				break;
		}
	
	}


	/**
	 * The dialog is prefilled with the current nickname, and its length limit comes from the CLib
	 * limits when present. Devices with sub_type 0x98 and ext_type 1 are renamed through
	 * ClRcChangeName, and others through ClUserModifyNickname. An empty entry keeps the dialog
	 * open with a prompt. A rename failure arrives later as UE_MODIFY_NICKNAME_FAIL in
	 * CallbackHandler.
	 */
	protected void modName(DevInfo info)
	{
		final DevInfo dev_air_plug = info;
		
		if (dev_air_plug != null)
		{
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);		
			if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0)
			{
				dialog.setEditText(dev_air_plug.nickname);				
			}
			dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
			if (ConfigUtils.getCLibInfo()!=null && ConfigUtils.getCLibInfo().limit!=null)
			{
				dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
			}
			
			int text_color =getResources().getColor(R.color.dialog_text_gray);
			dialog.setTitleTextColor(text_color);
			dialog.setButtonTextColor(text_color);
			dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
			dialog.setEditTextColor(text_color);
			dialog.initEditInputType();
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.slave_input_name));
			dialog.setLineColor(text_color);
			dialog.setTitleSize((int) ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String newName = dialog.getTypeString();
					if (newName != null && newName.length() > 0)
					{
						if (dev_air_plug.sub_type == 0x98 && dev_air_plug.ext_type==1)
						{
							CLib.ClRcChangeName(dev_air_plug.handle, newName);
						}else
						{
							CLib.ClUserModifyNickname(dev_air_plug.handle, newName);
						}
						dialog.dismiss();
					}else
					{
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.slave_input_name));
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	
	/**
	 * Only online devices get the password page, which receives the device handle and dev_pwd
	 * true; otherwise an offline toast is shown.
	 */
	protected void changePwdActivity(DevInfo info)
	{
		if (info != null && info.is_online)
		{
			Intent intent = new Intent(PhoneSlaveListActivity.this, PhoneChangePwdActivity.class);
			Bundle b = new Bundle();
			b.putInt("handle", info.handle);
			b.putBoolean("dev_pwd", true);
			intent.putExtras(b); 
			startActivity(intent);
		}else
		{
			AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
		}
	}
	
	
	/**
	 * Asks for the device login password again; onClickDev calls it when the last error was a bad
	 * password. A non-empty entry is sent through ClUserModifyLogin with 1, and an empty one keeps
	 * the dialog open with a prompt. The maximum length comes from the CLib limits when present.
	 */
	protected void changePwd(DevInfo info)
	{
		final DevInfo dev_air_plug = info;
		
		int text_color =getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(PhoneSlaveListActivity.this);	
		if (ConfigUtils.getCLibInfo()!=null && ConfigUtils.getCLibInfo().limit!=null)
		{
			dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		}
		dialog.setTitleTextColor(text_color);
		dialog.setButtonTextColor(text_color);
		dialog.setEditTextColor(text_color);
		dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
		dialog.setLineColor(text_color);
		dialog.setTitleSize((int) ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String typeString = dialog.getTypeString();
				if (typeString!=null && typeString.length()>0)
				{
					CLib.ClUserModifyLogin(dev_air_plug.handle, typeString, 1);
					dialog.dismiss();	
				}else
				{
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.v3_list_input_pwd));
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Returns true at the first device whose upgrade status is UPLOADING. A null user, null array
	 * or empty array gives false.
	 */
	private boolean hasUpgradingDev(UserInfo userInfo)
	{
		if (userInfo != null && userInfo.dev != null && userInfo.dev.length > 0)
		{
			for (DevInfo dev : userInfo.dev)
			{
				if (dev != null 
				&& dev.upInfo != null 
				&& dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPLOADING)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	private int[] getAplugItemIcon(DevInfo dev)
	{
		// Built under exactly the same conditions and order as getAplugItrem, so icon i matches
		// text i in the menu. Returns null when nothing qualifies, which happens only for an
		// offline device in isWujia mode. For example, an online camera that can upgrade and has a
		// recording, outside isWujia, gets rename, password, upgrade, video, reboot and delete.
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (dev != null && dev.is_online)
		{
			list.add(R.drawable.air_plug_phone_set_name);
			list.add(R.drawable.air_plug_phone_set_pwd);
			if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
			{
				list.add(R.drawable.v3_dev_upgrate);
			}
			if (dev.sub_type == 0x37 || dev.sub_type == 0x03)
			{
				// The video entry appears only when the slave at idx_slave reports a video record.
				// Reboot is listed for these sub types either way.
				if (dev != null && dev.num_slave > 0 && dev.objs.length > dev.idx_slave)
				{
					Slave slave = (Slave) dev.objs[dev.idx_slave];
					if (slave.has_video_record)
					{
						list.add(R.drawable.watch_video);
					}
				}
				list.add(R.drawable.menu_reboot);
			}
		}
		
		if (!ConfigUtils.isWujia())
		{
			list.add(R.drawable.air_plug_list_del_dev);
		}
		int[] ret = null;
		
		if(list.size()!=0)
		{
			ret = new int[list.size()];
			for (int i=0;i<list.size();i++)
			{
				ret[i] = list.get(i);
			}
		}
		return ret;
	}
	
	private String[] getAplugItrem(DevInfo dev)
	{
		// Texts parallel getAplugItemIcon; onLongClickDev dispatches on these strings, not on
		// positions.
		ArrayList<String> list = new ArrayList<String>();
		if (dev != null && dev.is_online)
		{
			list.add(getString(R.string.v3_list_long_rename2));
			list.add(getString(R.string.dev_change_pwd));
			if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
			{
				list.add(getString(R.string.v3_dev_upgrate_desc));
			}
			if (dev.sub_type == 0x37 || dev.sub_type == 0x03)
			{
				if (dev != null && dev.num_slave > 0 && dev.objs.length > dev.idx_slave)
				{
					Slave slave = (Slave) dev.objs[dev.idx_slave];
					if (slave.has_video_record)
					{
						list.add(getString(R.string.watch_video));
					}
				}
				list.add(getString(R.string.dev_reroot));
			}
		}
		
		if (!ConfigUtils.isWujia())
		{
			list.add(getString(R.string.common_del_dev));
		}
		
        String[] ret = null;
		
		if(list.size()!=0)
		{
			ret = new String[list.size()];
			for (int i=0;i<list.size();i++)
			{
				ret[i] = list.get(i);
			}
		}
		return ret;
	}
	
	/**
	 * For cameras with slaves the reboot targets the slave at idx_slave, when that slave is not
	 * null; otherwise the device's own handle is used.
	 */
	private void showRebootDialog(DevInfo dev)
	{
		if (dev != null)
		{
			int dev_handle = dev.handle;
			WuDev clz = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (clz != null && clz instanceof CameraDev)// camera,有子设备的时候优先使用子设备
			{
				if (dev != null && dev.objs != null && dev.num_slave > 0)
				{
					Slave slave = (Slave) dev.objs[dev.idx_slave];
					if(slave != null)
					{
						dev_handle = slave.handle;
					}
				}
			}
			CustomSlidDialog.msgDevRebootDialog(this, dev_handle, MyUtils.formatSnShow(dev.sn)).show();	
		}
	}

	/**
	 * Needs the network; otherwise only a toast is shown. The chosen item is dispatched by
	 * comparing its text with resource strings, so the menu order does not matter, and the dialog
	 * is dismissed after any choice.
	 */
	private void onLongClickDev(final DevInfo dev)
	{
		if (dev != null)
		{
			if (!is_net_ok)
			{
				AlertToast.showAlert(this, this.getString(R.string.sys_net_err));
			} 
			else
			{
				//长按菜单支持字符串
				final String[] item =getAplugItrem(dev);
				int[] icon = getAplugItemIcon(dev);
				CustomSlidDialog dialog = new CustomSlidDialog(PhoneSlaveListActivity.this);
				dialog.setTitle(MyUtils.formatSnShow(dev.sn));
				int temp = getResources().getColor(R.color.dialog_text_grayer);
				dialog.setTitleTextColor(temp);
				dialog.setLineColor(temp);
				dialog.setCanceledOnTouchOutside(true);//点击外部关闭dialog
				dialog.setImageFilterColor(temp);
				dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
				dialog.setItemTextColor(temp);
				dialog.setCancelable(true);
				dialog.setIconItems(item, icon, 
				new CustomSlidDialog.CustomSlidDialogItemOnClickListener()
				{
					
					@Override
					public void onItemClick(CustomSlidDialog dialog, String text, int position)
					{
			            if (text.equals(getString(R.string.common_del_dev)))
			            {
			            	 CLib.ClUserDelDev(dev.handle);
			            }
			            else if(text.equals(getString(R.string.quik_configer)))
			            {
			            	Intent intent = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
							Bundle b = new Bundle();
							b.putLong("dev_sn", dev.sn);
							intent.putExtras(b);
							startActivity(intent);
			            }
			            else if (text.equals(getString(R.string.v3_list_long_rename2)))
			            {		            	
			            	modName(dev);			            	
			            } 
			            else if (text.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type))))
					    {
			            	
							dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
							dev.upInfo.download();
					    }
						else if (text.equals(getString(R.string.dev_reroot))) 
						{
							showRebootDialog(dev);
						}
						else if (text.equals(getString(R.string.watch_video))) 
						{
							Intent video_tf_intent = new Intent(PhoneSlaveListActivity.this, VideoTFActivity.class);
							if (dev != null && dev.objs != null && dev.num_slave>0)
							{
								Slave slave = (Slave)dev.objs[dev.idx_slave];
								if (slave != null)
								{
									video_tf_intent.putExtra("handle", slave.handle);
								}
								
							} 
							startActivity(video_tf_intent);
						} 
						else if(text.equals(getString(R.string.dev_change_pwd)))
			            {
			            	changePwdActivity(dev);
			            }
				        dialog.dismiss();
				    }
				});
				dialog.show();	
			}
		}
	}
	
	//点击不在滑动区域时的回调
	private void onClickDev(final DevInfo dev)
	{
		if (dev != null)
		{
			if (!is_net_ok)
			{
				AlertToast.showAlert(this, getString(R.string.sys_net_err));
			} 
			else if (ShareData.getDevTypeCallback().isUnkownDev(dev))
			{
				AlertToast.showAlert(this, getString(R.string.unkown_type_state));
			} 
			else if (dev.sub_type == 0x1000)
			{
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("handle", handle);
				b.putString("scansn", MyUtils.FormatSn(dev.sn));
				intent.setClass(PhoneSlaveListActivity.this, PhoneAddDeviceActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
			}else if (dev.is_online)
			{
				Bundle b = new Bundle();
				b.putInt("handle", dev.handle);
				ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, PhoneSlaveListActivity.this, b);										
			} else if (dev.is_login)
			{
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_dev_offline));
			} 
			else if (dev.last_err == CLib.ULGE_BAD_PASSWORD)
			{
				changePwd(dev);
			}else
			{
				AlertToast.showAlert(PhoneSlaveListActivity.this, ShareData.getDevTypeCallback().getDevDescText(PhoneSlaveListActivity.this, dev));
			}
		}
	}
	
	/**
	 * The items depend on state: a logged-in, online camera gets rename, password, reboot, video
	 * and delete; an online remote panel gets rename and the two match items under its nickname;
	 * other online devices get rename, password and delete. Otherwise only delete is offered. The
	 * strip is dismissed before acting.
	 */
	private void onClickEditImg(final DevInfo dev)
	{
		StripDialog dialog = new StripDialog(this);
		dialog.setStripTitle(MyUtils.formatSnShow(dev.sn));
		if (dev.is_login == true && dev.is_online == true)// 设备已登录且在线时
		{
			WuDev dev_type_obj = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (dev_type_obj != null && dev_type_obj instanceof CameraDev)// camera
			{
				dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2), getString(R.string.v3_list_long_changpwd), getString(R.string.dev_reroot), getString(R.string.watch_video),
						getString(R.string.v3_list_long_del_dev) },
						new int[] { getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red) });
			} 
			else if (dev_type_obj != null && dev_type_obj instanceof WuKongRcPanelDev)
			{
				dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2), getString(R.string.airplug_rc_match_stb), getString(R.string.airplug_rc_match_tv) }, new int[] {
						getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text) });
				dialog.setStripTitle(dev.nickname);
			}else
			{
				dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2), getString(R.string.v3_list_long_changpwd), getString(R.string.v3_list_long_del_dev) },
						new int[] { getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red) });
			}
			 
		} 

		else
		{
			dialog.setItems(new String[] { getString(R.string.v3_list_long_del_dev) }, new int[] { getResources().getColor(R.color.red) });
		}
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener()
		{
			@Override
			public void onItemClick(StripDialog dialog, String text, int position)
			{

				dialog.dismiss();
				if (text.equals(getString(R.string.v3_list_long_rename2)))
				{
					modName(dev);
				} 
				else if (text.equals(getString(R.string.v3_list_long_changpwd)))
				{
					changePwdActivity(dev);
				} 
				else if (text.equals(getString(R.string.v3_list_long_del_dev)))
				{
					exList_Eqlist.cancelSwipe();//清理已经滑出的标记
					if (CLib.ClUserDelDev(dev.handle) != CLib.RS_OK)
					{
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.phone_delete_device_fail));
					}
				}else if (text.equals(getString(R.string.dev_reroot))) 
				{
					showRebootDialog(dev);
				}
				else if (text.equals(getString(R.string.watch_video))) 
				{
					Intent video_tf_intent = new Intent(PhoneSlaveListActivity.this, VideoTFActivity.class);
					if (dev != null && dev.objs != null && dev.num_slave>0)
					{
						Slave slave = (Slave)dev.objs[dev.idx_slave];
						if (slave != null)
						{
							video_tf_intent.putExtra("handle", slave.handle);
						}
						
					} 
					startActivity(video_tf_intent);
				} else if (text.equals(getString(R.string.airplug_rc_match_stb)))
				{
					// The set-top-box entry passes 2 with the stored set-top-box id, and the TV
					// entry passes 1 with the TV id, together with the device handle.
					UIHelper.showRcMatchPage(PhoneSlaveListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
				} else if (text.equals(getString(R.string.airplug_rc_match_tv)))
				{
					UIHelper.showRcMatchPage(PhoneSlaveListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Counts online devices with upgrade info for which isUpgradeRead holds. For more than one,
	 * "%@" in the plural text becomes the count. For exactly one, it becomes that device's list
	 * title. At zero the layout's own text is kept. The dialog height is 56 dp times five.
	 */
	private void showUpgradeAlertDialog()
	{
		DevInfo listDevInfo = null;
		int count = 0;
		for (int i = 0; i < devs.length; i++)
		{
			DevInfo info = devs[i];
			if (info != null && info.upInfo != null && info.is_online && info.isUpgradeRead())
			{
				count++;
				listDevInfo = info;
			}
		}
		View laerConteView = LayoutInflater.from(this).inflate(R.layout.pop_tips_upgrade_alert, null, false);
		final CustomSlidDialog alertDialog = CustomSlidDialog.msgDefualtDialog(this);
		alertDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * LIST_ITEM_SHOW_NUM);
		alertDialog.setTitle(getString(R.string.smart_config_mode_change));
		alertDialog.setContentView(laerConteView);
		TextView textView = (TextView) laerConteView.findViewById(R.id.tx_upgrade_alert_tips);
		if(count > 1)
		{
			textView.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(count)));
		}else if(count == 1)
		{
			CharSequence title = null;
			if (listDevInfo!=null)
			{
				WuDev instance = ShareData.getDevTypeCallback().getDevTypeClass(listDevInfo);
				if (instance != null)
				{
					title = instance.getDevListItemTitle(getBaseContext(), listDevInfo, userInfo);
				}
			}
			textView.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", title));
		}
		
		laerConteView.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Devices are re-checked when the button is tapped, so only those that still
				// qualify start downloading, each reporting to showUpgradeHandler.
				alertDialog.dismiss();
				for (int i = 0; i < devs.length; i++)
				{
					DevInfo info = devs[i];
					if (info != null && info.upInfo != null && info.is_online && info.isUpgradeRead())
					{
						info.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
						info.upInfo.download();
					}
				}

			}
		});
		laerConteView.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				UIHelper.showUpgradeGuideDialog(PhoneSlaveListActivity.this);
			}
		});
		laerConteView.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				// Turning the alert setting off stops getChildView from scheduling the upgrade
				// alert again.
				ConfigUtils.setUpdateAlert(false);
				UIHelper.showUpgradeGuideDialog(PhoneSlaveListActivity.this);
			}
		});

		alertDialog.show();
	}

	/**
	 * Offers two ways to add: the smart config page for a new device, or the add page with
	 * isAddAir true for a device already plugged in.
	 */
	public void addDev()
	{
		StripDialog dialog = new StripDialog(this);
		dialog.setItems(new String[] { getString(R.string.add_new_air), getString(R.string.add_pluged_air) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener()
		{
			@Override
			public void onItemClick(StripDialog dialog, String text, int position)
			{
				
				if (text.equals(getString(R.string.add_new_air)))
				{
					dialog.dismiss();
					UIHelper.showSmartConfigPage(PhoneSlaveListActivity.this, handle);
				} 
				else if (text.equals(getString(R.string.add_pluged_air)))
				{
					dialog.dismiss();
					Intent intent = new Intent(PhoneSlaveListActivity.this, PhoneAddDeviceActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("isAddAir", true);
					b.putInt("handle", handle);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	private void setBannerImg()
	{
		// Banner images are loaded only in isWujia mode, using the inherited language.
		if (ConfigUtils.isWujia())
		{
			bannerView.initBannerImg(language,"true");
		}
	}
	
	/**
	 * Offers quick configuration only while the device is offline, passing its serial to the first
	 * configuration page.
	 */
	private void show003ConfigDialog(final DevInfo dev)
	{
		if (!dev.is_online)
		{
			new CustomDialog(this).setTitle(getString(R.string.quik_add_suc)).setMessage(getString(R.string.quik_add_config_tip))
							.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
							{

								@Override
								public void onClick(CustomDialogInterface d, int which, CharSequence msg)
								{
									Intent intent = new Intent(PhoneSlaveListActivity.this, QuikConfigerOne.class);
									Bundle b = new Bundle();
									b.putLong("dev_sn", dev.sn);
									intent.putExtras(b);
									startActivity(intent);
									d.dismiss();
								}
							}).setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener()
							{

								@Override
								public void onClick(CustomDialogInterface d, int which, CharSequence msg)
								{
									d.dismiss();
								}
							}).show();
		}
	}
	
	/**
	 * Maps a login error code to feedback. A bad password reopens the password dialog, a device
	 * that needs binding offers the bind application page, and a full bind list shows a dialog.
	 * Bad phone number, other-bind and any unlisted code produce nothing.
	 */
	private void showErrAlert(DevInfo dev, int err)
	{
		switch (err)
		{
			case CLib.ULGE_BAD_SN:
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.info_login_wrongsn));
				break;
			case CLib.ULGE_BAD_NICKNAME:
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.info_login_wrongnickname));
				break;
			case CLib.ULGE_BAD_PASSWORD: /* wrong password */ {
				changePwd(dev);
				break;
			}
			case CLib.ULGE_BAD_PHONE_NUM:
				break;
			case CLib.ULGE_NEED_BIND: {
				final DevInfo tmp = dev;
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(this.getString(R.string.unbind_phone));
				dialog.setMessage(this.getString(R.string.bind_tip));
				dialog.setPositiveButton(this.getString(R.string.bind_apply), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence msg)
					{
						Intent intent = new Intent(PhoneSlaveListActivity.this, BindPhoneApplytActivity.class);
						intent.putExtra("handle", tmp.handle);
						intent.putExtra("login_type", DevInfo.LT_UNBIND);
						intent.putExtra("is_login", true);
						intent.putExtra("is_phone", true);
						startActivity(intent);
					}
				});
				dialog.setNegativeButton(this.getString(R.string.common_cancle), null).show();
				break;
			}
			case CLib.ULGE_FULL_BIND: /* full */ {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(this.getString(R.string.sys_dev_bind_full));
				dialog.setMessage(this.getString(R.string.bind_full));
				dialog.setPositiveButton(this.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence msg)
					{
						dialog.dismiss();
					}
				}).show();
				break;
			}
			case CLib.ULGE_OTHER_BIND:
				break;
			case CLib.ULGE_NETWORK_ERROR:
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_dev_net_err));
				break;
			case CLib.ULGE_SERVER_BUSY:
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_dev_server_busy));
				break;
		}
	}
	//刷新列表
	private void showAllSlave()
	{
		// Rebuild order: look up the user, reset the representatives, assign a main type to every
		// device in place, and keep the first device of each main type other than 0x2000 or 0xFF.
		// Then sort, merge by category, build groups, and append the unbound group. For example,
		// devices with main types [4, 4, 2] and a type order [2, 4] give representatives [dev(2),
		// dev(4)]. A null user leaves the list as it was.
		userInfo = CLib.UserLookup(handle);
		if (userInfo != null)
		{

			if (devs_type != null)
			{
				devs_type.clear();
			}
			devs = userInfo.dev;
			//取出设备列表
			if (devs != null)
			{
				for (int i = 0; i < devs.length; i++)
				{
					DevInfo new_dev = devs[i];
					// main_type is written into the library's DevInfo objects, and initChild and
					// the adapter read it later.
					new_dev.main_type = setDevMainType(new_dev.sub_type, new_dev.ext_type);
					if (new_dev.main_type == 0x2000 || new_dev.main_type == 0xFF)
					{
						continue;
					}
					Log.Activity.d("xxxddd dev = " + new_dev.sn + " main type = " + new_dev.main_type);
					// 每个主类型只保留一个设备
					boolean isHaveDev = false;
					for (int j = 0; j < devs_type.size(); j++)
					{
						DevInfo dev_type = devs_type.get(j);
						if (new_dev.main_type == dev_type.main_type)
						{
							isHaveDev = true;
							break;
						}
					}
					if (!isHaveDev)
					{
						devs_type.add(new_dev);
					}
				}
				// sortDevType builds a new list, so devs_type is replaced by a new object here.
				devs_type = sortDevType();
			}else
			{
				Log.Activity.e("--phonesalve user devs == null");
			}
			mergeDevType();
			initGroup();
			
			CheckUnknowTypeEq(); // 未识别的设备加入
			// getGroupCount is called here to refresh adapter.isEmptyList before it is read below.
			int groupCount = adapter.getGroupCount();
			firstScanIdex = getFirstScanindex();
			exList_Eqlist.setUnScrollPos(firstScanIdex);
			//展开所有分组
			if (!adapter.isEmptyList)
			{
				for (int i = 0; i < groupCount; i++)
				{
					exList_Eqlist.expandGroup(i);
				}
			}
			// notifyDataSetChanged comes last, after the groups are expanded, so the list redraws
			// from the finished data.
			adapter.notifyDataSetChanged();
		}else
		{
			Log.Activity.e("--phonesalve user == null");
		}
	}

	/**
	 * 合并同一类别(非3)的设备分组
	 */
	private void mergeDevType()
	{
			// For each representative whose category is not 3, every later representative of the
			// same category is removed, and j-- compensates for the shifted index. For example,
			// categories [1, 3, 1, 2, 1] become [1, 3, 2]. Category 3, which includes types
			// without a class, is never merged.
			for (int i = 0; i < devs_type.size(); i++)
			{
        	 	DevInfo first = devs_type.get(i);
				Object first_obj = ShareData.getDevTypeCallback().getDevTypeClass(first);
				int first_category = 3;
				if (first_obj != null)
				{
					WuDev wu_dev = ((WuDev) first_obj);
					first_category = wu_dev.getCategory();
				}
				if (first_category != 3)
				{
					for (int j = i + 1; j < devs_type.size(); j++)
					{
						DevInfo next = devs_type.get(j);
						int next_category = 3;
						Object next_obj = ShareData.getDevTypeCallback().getDevTypeClass(next);
						if (next_obj != null)
						{
							WuDev wu_dev = ((WuDev) next_obj);
							next_category = wu_dev.getCategory();
						}
						
						if (next_category != first_category)
						{
							
						} 
						else
						{
							devs_type.remove(j);
							j--;
						}
					}
				}
			}
	}

	/**
	 * True only when the callback maps the pair to 0xFFFF.
	 */
	private boolean isUnkownType(int first_type, int second_type)
	{
		if(ShareData.getDevTypeCallback().getMainType(first_type, second_type)==0xFFFF)
		{
			return true;
		}else
		{
			return false;
		}
	}

	/**
	 * A 0xFFFF mapping becomes 0x2000, and any other value, 0xFF included, passes through
	 * unchanged. showAllSlave and initChild skip both 0x2000 and 0xFF.
	 */
	private int setDevMainType(int first_type, int second_type)
	{
		int category;
		if (isUnkownType(first_type, second_type))
		{
			category = 0x2000;
		} 
		else
		{ 
			
			int ret_type = ShareData.getDevTypeCallback().getMainType(first_type, second_type);
			if (ret_type == 0xFFFF)
			{
				category = 0x2000;
			}else
			{
				category = ret_type;
			}
		}
		return category;
	}

	/**
	 * In isWujia mode it sums the flat positions of the groups before the first 0x1000 group,
	 * starting at 1 for the banner, which gives that group's header position. For example, group
	 * sizes [3, 2] followed by the placeholder group give 1 + 4 + 3 = 8. With no placeholder group
	 * it gives the position after the last row. Outside isWujia it is always 1.
	 */
	private int getFirstScanindex()
	{
		int index=1;
		if (ConfigUtils.isWujia())
		{
			for (int i=0;i<childData.size();i++)
			{
				if (groupData.get(i).main_type!=0x1000)
				{
					index = index+ childData.get(i).size()+1;
				}else
				{
					break;
				}
			}
		}
		return index;
	}

	@Override
	public void CallbackHandler(int what, int arg1, int arg2)
	{
		// The base class handles the event first; the cases below add this list's reactions.
		super.CallbackHandler(what, arg1, arg2);
		switch (what)
		{
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
			{
				// The newest-version lookup runs only while NewestVersionInfo is null. If the
				// lookup returns null an empty object is stored, so after the first login or info
				// event it is not fetched again for this instance.
				if (NewestVersionInfo == null)
				{
					NewestVersionInfo = CLib.ClUpdateGetNewestVersion();
					if (NewestVersionInfo != null && "public".equals("ijhome"))
					{
						float localVersion = ConfigUtils.getLocalVersion();
						if (localVersion < NewestVersionInfo.android_newest_version && (ihomePref.getString("no_remind", "").length() == 0 
						|| !ihomePref.getString("no_remind", "").equals("" + ConfigUtils.getLocalVersion())))
						{
							if (binder == null || binder != null && binder.isCancelled())
							{
								newVer = ""+NewestVersionInfo.android_newest_version;
								Intent intent = new Intent(this, UpdateService.class);
								bindService(intent, UpdateConn, Context.BIND_AUTO_CREATE);
								startService(intent);
								showUpdate(getString(R.string.lowerversion).replace("%s", ""+ NewestVersionInfo.android_newest_version) + "\n" + getString(R.string.lowerversion_desp) + "\n"
										 + NewestVersionInfo.desc_android_ch, 0, NewestVersionInfo , arg1);
								break;
							}
						}
					}
					if (NewestVersionInfo == null)
					{
						NewestVersionInfo = new SoftNewestVersionInfo();
					}
				}
				// Login, offline, online, info and login-error events all rebuild the list.
				showAllSlave();
				break;
			}
			case CLib.UE_MODIFY_PASSWD_FAIL: 
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.v3_modify_pwd_failed));
				break;
			case CLib.UE_MODIFY_NICKNAME_FAIL: 
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_settings_nickname_fail));
				break;
			case CLib.UE_ENV_MON_MODIFY:
				if (handle==arg1)
				{
					
				}
				break;
			case CLib.UE_DEV_UPGRADE_PROGRESS: 
			{
				// arg1 is the device handle and arg2 the progress. At 100 or more a success toast
				// is shown and the upgrade status is reset. Every progress event for a known
				// device rebuilds the list so its row reflects the new status.
				DevInfo dev = CLib.DevLookup(arg1);
				if (dev != null)
				{
					if (arg2 >= 100)
					{
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.v3_upgrate_ok));
						dev.upInfo.resetStatus();
					}
					showAllSlave();
				}
				break;
			}
			case CLib.LDPE_DEVICE_CHANGED:
				// A LAN device change can alter the probe list, so the list, including the unbound
				// group, is rebuilt.
				showAllSlave();
				break;
			case CLib.SAE_AIR_CTRL_NOT_MATCH: { 
				// A mismatched controller opens the edit page for device arg1 and shows a centered
				// notice.
				Intent it = new Intent(this, SmartSocketEditInfoActivity.class);
				it.putExtra("dev_handle", arg1);
				it.putExtra("isFromControlerBar", true);
				startActivity(it);
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
				break;
			}
			default:
				break;
		}
	}
	
    /**
     * Opens a page chosen by sub_type, passing the device handle, and falls back to
     * MainPageActivity for unlisted types. Type 3 chooses its page by has_ir, and types 49 and 50
     * by whether variant data is present. Type 8 opens the first slave's page and does nothing
     * when objs is null or its first entry is null.
     */
    public void gotoPageByType(DevInfo dev)
    {
    	if (dev != null)
    	{
    		int dev_handle = dev.handle;
    		Intent intent = new Intent();
    		Bundle b = new Bundle();
    		switch (dev.sub_type)
    		{
    			case 1:
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, IRTabActivity.class);
    				startActivity(intent);
    				break;
    			case 6:
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, MainPageActivity.class);
    				startActivity(intent);
    				break;
    			case 0:
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, MainPageActivity.class);
    				startActivity(intent);
    				break;
    			case 3:// 摄像头
    				if (dev.has_ir)
    				{
    					b.putInt("handle", dev_handle);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, Video003YTabActivity.class);
    					startActivity(intent);
    				}else
    				{
    					b.putInt("handle", dev_handle);
    					b.putBoolean("isHostCamera", true);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, CameraListActivity.class);
    					startActivity(intent);
    				}
    				
    				break;
    			case 9:
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, MainPageActivity.class);
    				startActivity(intent);
    				break;
    			case 48: // 空调
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, AppliAirConditionActivity.class);
    				startActivity(intent);
    				break;
    			case 51: // 空气净化器
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, AppliAirCleanerActivity.class);
    				startActivity(intent);
    				break;
    			case 16: // 主排插
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, AirPlugTabActivity.class);
    				startActivity(intent);
    				break;
    			case 8: // 子排插
    				Slave slave = new Slave();
    				if (dev.objs != null && dev.objs[0] != null)
    				{
    					slave = (Slave) dev.objs[0];
    					int s_handle = slave.handle;
    					b.putInt("dev_handle", dev.handle);
    					b.putInt("handle", s_handle);
    					b.putString("name", slave.name);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, PlugInforActivity.class);
    					startActivity(intent);
    				}
    				
    				break;
    			case 21:
    			case 22:
    				UIHelper.showEPlugControlPage(PhoneSlaveListActivity.this, dev_handle, true);
    				break;
    			case 52: // 电风扇
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, AppliEletricFanActivity.class);
    				startActivity(intent);
    				break;
    			case 53: // 浴霸
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, AppliBathHeaterAUPUActivity.class);
    				startActivity(intent);
    				break;
    			case 49: // 热水器
    				if ((dev.waterHeaterA9) != null)
    				{
    					b.putInt("handle",dev_handle);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, AppliChiffoActivity.class);
    					startActivity(intent);
    					
    				}
    				else
    				{
    					b.putInt("handle", dev_handle);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, AppliWaterHeaterActivity.class);
    					startActivity(intent);
    				}
    				break;
    			case 50: { // 油汀
    				if ((dev.airHeaterYcyt) != null)
    				{
    					b.putInt("handle",dev_handle);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, AppliAirHeaterOilYcytActivity.class);
    					startActivity(intent);
    					
    				}
    				else
    				{
    					b.putInt("handle", dev_handle);
    					intent.putExtras(b);
    					intent.setClass(PhoneSlaveListActivity.this, AppliAirHeaterActivity.class);
    					startActivity(intent);
    				}
    				
    				break;
    			}
    			default:
    				b.putInt("handle", dev_handle);
    				intent.putExtras(b);
    				intent.setClass(PhoneSlaveListActivity.this, MainPageActivity.class);
    				startActivity(intent);
    				break;
    		}
    	}
	}
    
    /**
     * The "don't remind" box stores the newest version in ihomePref under "no_remind" whichever
     * button is pressed. "Update now" calls binder.start(), which needs UpdateConn to have already
     * delivered the binder. The dialog cannot be cancelled by tapping outside or pressing back.
     */
    private void showUpdate(String str_dialog, int type, final SoftNewestVersionInfo info, int len)
    { 
		if (info != null)
		{
			View layout = getLayout(R.layout.update_dialog);
			TextView str_txt = (TextView) layout.findViewById(R.id.update_dialog_title);
			final CheckBox box = (CheckBox) layout.findViewById(R.id.update_dialog_checkBox);
			str_txt.setTextSize(18);
			str_txt.setText(str_dialog);
			box.setVisibility(View.VISIBLE);
			new CustomDialog(PhoneSlaveListActivity.this).setTitle(getString(R.string.update)).setCancelable(false).setView(layout).setPositiveButton(getString(R.string.update_now), new CustomDialogInterface.OnClickListener()
			{
				@Override
				public void onClick(CustomDialogInterface cd, int which, CharSequence msg)
				{
					if (box.isChecked())
					{
						ihomePref.edit().putString("no_remind", info.android_newest_version + "").commit();
					}
					binder.start();
					cd.dismiss();
				}
			}).setNegativeButton(getString(R.string.remind_later), new CustomDialogInterface.OnClickListener()
			{
				@Override
				public void onClick(CustomDialogInterface cd, int which, CharSequence msg)
				{
					if (box.isChecked())
					{
						ihomePref.edit().putString("no_remind", info.android_newest_version + "").commit();
					}
					cd.dismiss();
				}
			}).show();
		}
    }
}
