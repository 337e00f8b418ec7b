/*
 * Shows the volume and language settings of one lock slave device in an expandable list, and lets
 * the user change them. onCreate reads the slave handle from the intent extras and fills the label
 * arrays. Each refresh then runs initDevInfo to fetch the lock status, initItemData to rebuild the
 * group and child items, and the adapter to draw them. A child click checks that child and passes
 * the item to cmdHandler. cmdHandler's doFirst and doLast both call sendCmd, which turns the item
 * into a value and sends it through CLib.ClHtlSampleCtrl, while its doRefresh calls refreshUI.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.ixnezo.clib.RFDevStatu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HutlonOtherSettingActivity extends BaseActivity {
	/**
	 * Slave handle taken from the "handle" extra; it stays 0 when the intent carries no extras.
	 */
	private int handle = 0;
	/**
	 * Set by initDevInfo once a lock device is found, and never cleared afterwards; sendCmd does
	 * nothing while it is null.
	 */
	private HtlLockStat mLockStat = null;
	/**
	 * Stored in SettingItem.type and passed as the cmdHandler type; sendCmd maps 1 to action 0x64
	 * and any other type to 0x65.
	 */
	private static final int CMD_LOCK_VOLUME = 1;
	private static final int CMD_LOCK_LANGUAGE = 2;

	/**
	 * Groups in display order; initItemData clears and refills both collections, and the adapter
	 * reads both.
	 */
	private List<SettingItem> mGroupItems = new ArrayList<SettingItem>();
	/**
	 * Keyed by the group SettingItem object itself, which does not override equals or hashCode, so
	 * lookups must use the exact instances held in mGroupItems.
	 */
	private Map<SettingItem, List<SettingItem>> mDatas = new HashMap<SettingItem, List<SettingItem>>();
	private SettingAdapter adapter;
	private String[] mGroupItemsDesc = null;
	/**
	 * Row 0 lists high, middle, low, mute (sent as 1 to 4) and row 1 lists Chinese, English (sent
	 * as 1 to 2), in the order set in onCreate.
	 */
	private String[][] mChildItemsDesc = null;
	private ExpandableListView mExpandableListView;

	private View mDevInfo = null;
	private TextView mTxtDevInfoTitle = null;
	private TextView mTxtDevInfoDesc = null;

	private Obj obj;

	/**
	 * Serves as both group row and child row: a group's desc holds the label of the current
	 * choice, while a child's desc is empty and its flag marks the checked option.
	 */
	private class SettingItem {
		public String title; // 标题
		public String desc; // 描述
		public boolean isExpandOrCheck; // 是否展开或者被选中
		public byte type;
	}

	/**
	 * First and last actions send the same command; the handle and refresh delay are set in
	 * onCreate.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doFirst(int type, Object data) // cmd真正发送操作
		{
			sendCmd(type, data);
		}

		@Override
		public void doLast(int type, Object data) {
			sendCmd(type, data);
		}

		@Override
		public void doRefresh() {
			refreshUI();
		}
	};

	private void getExtas() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
		}
	}

	/**
	 * Accepts the slave only when it is a Slave whose rfdev has type D_T_HTLLOCK and non-null
	 * private data, then casts that data to HtlLockInfo; obj is still updated when these checks
	 * fail, and the result is true whenever mLockStat is non-null, including a value kept from an
	 * earlier call.
	 */
	private boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave
				&& ((Slave) obj).rfdev != null
				&& ((Slave) obj).rfdev.dev_priv_data != null
				&& ((Slave) obj).rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) {

			HtlLockInfo lockInfo = (HtlLockInfo) ((Slave) obj).rfdev.dev_priv_data;
			if (lockInfo != null) {
				mLockStat = lockInfo.lock_stat;
			}

		}
		if (mLockStat != null) {
			return true;
		}
		return false;
	}

	private void initItemData() {
		mGroupItems.clear();
		mDatas.clear();
		/**************** 音量设置 *********************/
		byte index = (byte) (mLockStat.vol - 1);
		SettingItem item = new SettingItem();
		item.title = mGroupItemsDesc[0];
		index = (mLockStat.vol >= 1 && mLockStat.vol <= 4) ? index : 0;
		item.desc = mChildItemsDesc[0][index];
		item.type = CMD_LOCK_VOLUME;
		item.isExpandOrCheck = true;
		mGroupItems.add(item);

		List<SettingItem> items = new ArrayList<SettingItem>();
		for (int i = 0; i < mChildItemsDesc[0].length; i++) {
			SettingItem child = new SettingItem();
			child.title = mChildItemsDesc[0][i];
			child.desc = "";
			child.type = CMD_LOCK_VOLUME;
			// The same index picks both the group's desc and the checked child, so the header and
			// check mark agree.
			child.isExpandOrCheck = i == index ? true : false;
			items.add(child);
		}
		mDatas.put(item, items);

		/**************** 语言设置 ********************/
		index = (byte) (mLockStat.lang - 1);
		item = new SettingItem();
		item.title = mGroupItemsDesc[1];
		index = (mLockStat.lang > 2 || mLockStat.lang < 1) ? 0 : index;
		item.desc = mChildItemsDesc[1][index];
		item.isExpandOrCheck = true;
		item.type = CMD_LOCK_LANGUAGE;
		mGroupItems.add(item);

		items = new ArrayList<SettingItem>();
		for (int i = 0; i < mChildItemsDesc[1].length; i++) {
			SettingItem child = new SettingItem();
			child.title = mChildItemsDesc[1][i];
			child.desc = "";
			child.type = CMD_LOCK_LANGUAGE;
			child.isExpandOrCheck = i == index ? true : false;
			items.add(child);
		}
		mDatas.put(item, items);
	}

	/**
	 * Creates the adapter on the first successful load and only notifies it afterwards;
	 * checkStatus runs with event 0 whenever a slave was found, even if it is not a lock.
	 */
	private void refreshUI() {
		if (initDevInfo()) {
			initItemData();
			if (adapter == null) {
				adapter = new SettingAdapter();
				mExpandableListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		if (obj != null) {
			checkStatus(0, handle, obj);
		}
	}

	/**
	 * Data that is not a SettingItem is ignored; e.g. a checked "low" volume child gives value 3
	 * and action 0x64.
	 */
	private void sendCmd(int type, Object data) {
		if (mLockStat == null) {
			return;
		}
		if (data instanceof SettingItem) {
			SettingItem item = (SettingItem) data;
			int value = getValueFormSettingItem(item);
			int action = 0x64;
			switch (item.type) {
			case CMD_LOCK_VOLUME:
				action = 0x64;
				break;
			case CMD_LOCK_LANGUAGE:
			default:
				action = 0x65;
			}
			Log.Activity.e("send set cmd : action = " + action + ",value = "
					+ value);
			CLib.ClHtlSampleCtrl(handle, (byte) action, value);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		String demoString = String.format(
				"Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event, obj_handle, err_no);
		Log.Activity.i(demoString);
		// Login state events reload the device and report its status, while UE_INFO_MODIFY hands
		// the refresh to cmdHandler.
		switch (event) {
		// slave status / control result events
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(event, obj_handle, obj);
			break;
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the device info page for the slave, using its serial number as the nickname when its
	 * name is empty.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			DevInfo devInfo = new DevInfo();
			devInfo.is_slave = true;
			devInfo.sn = obj.sn;
			devInfo.handle = obj.handle;
			devInfo.nickname = (TextUtils.isEmpty(obj.name)) ? (String
					.valueOf(obj.sn)) : (obj.name);
			devInfo.sub_type = obj.dev_info.sub_type;
			UIHelper.showEPlugDevInfoPage(this, devInfo);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mExpandableListView = (ExpandableListView) findViewById(R.id.setting_other);

		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Clears every check in the group, checks the clicked child and copies its
						// title into the group's desc, so the header shows the choice before the
						// device reports back.
						List<SettingItem> items = mDatas.get(mGroupItems
								.get(groupPosition));
						Iterator<SettingItem> iterator = items.iterator();
						while (iterator.hasNext()) {
							SettingItem item = iterator.next();
							item.isExpandOrCheck = false;
						}
						SettingItem item = items.get(childPosition);
						item.isExpandOrCheck = true;
						mGroupItems.get(groupPosition).desc = item.title;
						adapter.notifyDataSetChanged();
						// Returning false leaves the list's default click handling in place.
						cmdHandler.onHappened(item.type, item);
						return false;
					}
				});

		// The device info row reuses the group row's view ids for its title and description.
		mDevInfo = findViewById(R.id.set_htl_dev_info);
		mTxtDevInfoTitle = (TextView) mDevInfo
				.findViewById(R.id.setting_warming_category);
		mTxtDevInfoDesc = (TextView) mDevInfo
				.findViewById(R.id.setting_notify_category);
		mTxtDevInfoTitle.setText(getString(R.string.dev_info_title));
		mTxtDevInfoDesc.setText("");

		setOnClickListner(mDevInfo);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.page_other_setting);
		getExtas();
		setTitleVisibility(true);
		setTitle(getString(R.string.config_dev_type_other));
		// The refresh delay is 10 * 1000 = 10000 ms.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
		mGroupItemsDesc = new String[] {
				getString(R.string.set_lock_volume),
				getString(R.string.set_lock_language) };
		// This order must match getValueFormSettingItem and the vol/lang offsets in initItemData.
		mChildItemsDesc = new String[][] {
				{ getString(R.string.vol_high), getString(R.string.vol_middle),
						getString(R.string.vol_low),
						getString(R.string.vol_mute) },
				{ getString(R.string.lang_chinese),
						getString(R.string.lang_english) } };
	}

	@SuppressLint("InflateParams")
	public class SettingAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
		}

		/**
		 * Ids are plain positions, which hasStableIds declares stable.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Hides the description when it is empty, and shows the check image only for the checked
		 * child; INVISIBLE keeps the image's space so rows stay aligned.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_setting_child, null);
			}
			SettingItem item = (SettingItem) getChild(groupPosition,
					childPosition);
			TextView title = (TextView) convertView
					.findViewById(R.id.setting_child_category);
			TextView desc = (TextView) convertView
					.findViewById(R.id.setting_child_category_detail);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.setting_notify_child_right);
			title.setText(item.title);
			if (TextUtils.isEmpty(item.desc)) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setVisibility(View.VISIBLE);
				desc.setText(item.desc);
			}
			if (item.isExpandOrCheck) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mDatas.get(mGroupItems.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Hides the separator view above the first group only, and switches the arrow image
		 * between down and right with the expanded state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_setting_parent, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.setting_warming_category);
			TextView desc = (TextView) convertView
					.findViewById(R.id.setting_notify_category);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.setting_notify_right);
			View article = convertView.findViewById(R.id.view_article);

			SettingItem item = mGroupItems.get(groupPosition);

			title.setText(item.title);
			desc.setText(item.desc);
			if (groupPosition == 0) {
				article.setVisibility(View.GONE);
			} else {
				article.setVisibility(View.VISIBLE);
			}
			if (isExpanded) {
				img.setImageResource(R.drawable.hutlon_notify_down);
			} else {
				img.setImageResource(R.drawable.hutlon_notify_right);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Matches the item title against the localized label strings; an unmatched title or unknown
	 * type keeps the default 1, e.g. a "mute" volume child returns 4.
	 */
	public int getValueFormSettingItem(SettingItem item) {
		int value = 1;
		switch (item.type) {
		case CMD_LOCK_VOLUME:
			if (getString(R.string.vol_high).equals(item.title)) {
				value = 1;
			} else if (getString(R.string.vol_middle).equals(item.title)) {
				value = 2;
			} else if (getString(R.string.vol_low).equals(item.title)) {
				value = 3;
			} else if (getString(R.string.vol_mute).equals(item.title)) {
				value = 4;
			}
			break;
		case CMD_LOCK_LANGUAGE:
			if (getString(R.string.lang_chinese).equals(item.title)) {
				value = 1;
			} else if (getString(R.string.lang_english).equals(item.title)) {
				value = 2;
			}
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}

}
