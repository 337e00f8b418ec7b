/*
 * Shows and edits a lock's notification settings as an expandable list. Each group is one alarm
 * type the device reports, and its two children are the choices notify and do not notify.
 * refreshUI reads the notice states from the slave's HtlLockInfo and compares them with the last
 * sorted copy in useNoticeStats. It rebuilds mGroupItems and mDatas only when the states differ.
 * Taps on a child or on the master checkbox go to cmdHandler as CMD_SET_NOTIFY or CMD_NOTIFY_ALL,
 * and its callbacks run sendCmd, which encodes them into HtlNoticeParam.sbit_temp for
 * CLib.ClHtlNoticeSet.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.HtlNoticeStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.RFDevStatu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HutlonSettingActivity extends BaseActivity
{
	/**
	 * Command types handed to cmdHandler and switched on in sendCmd; CMD_NOTIFY_ALL carries a
	 * Boolean argument and CMD_SET_NOTIFY carries a child SettingItem.
	 */
	private static final int	CMD_NOTIFY_ALL	= 1;
	private static final int	CMD_SET_NOTIFY	= 2;

	private CommCmdHandler		cmdHandler;

	/**
	 * Slave handle from the launching intent, 0 when absent; it is used for lookups and commands
	 * and is passed on to the other-settings page.
	 */
	private int					handle			= 0;

	private ExpandableListView	elv;
	private CheckBox			allNotice;
	private SettingAdapter		adapter;

	private Obj					obj;

	/**
	 * Sorted copy of the notice states last shown, with type 0 entries left out; initDevInfo
	 * compares new data against it to decide whether the list must be rebuilt.
	 */
	private List<HtlNoticeStat>	useNoticeStats	= new ArrayList<HtlNoticeStat>();
	/**
	 * Starts true so that the first refresh with data builds the list.
	 */
	private boolean				isDataChange	= true;

	// 其他设置
	private View				mOtherSetting	= null;
	private TextView			mTxtOtherTitle	= null;
	private TextView			mTxtOtherDesc	= null;

	/**
	 * Group rows in settingRes order, and each one is also the key into mDatas for its children.
	 * SettingItem does not override equals or hashCode, so lookups go by identity and work only
	 * with the very instances stored here.
	 */
	private List<SettingItem>	mGroupItems		= new ArrayList<SettingItem>();
	private Map<SettingItem, List<SettingItem>>			mDatas			= new HashMap<SettingItem, List<SettingItem>>();

	/**
	 * Taken from the notice entry of type 1; it sets the master checkbox and whether the list is
	 * enabled.
	 */
	private boolean				isSupportNotify	= false;

	// 各通知项的标题, 与 settingType 一一对应
	int[]						settingRes		= new int[] { R.string.open_close_door_notify, R.string.low_electric_alarm,
			R.string.pry_alarm, R.string.not_lock_alarm, R.string.error_alarm, R.string.rob_alarm, R.string.mechanical_lock_alarm };

	/**
	 * Device notice type for the title in settingRes at the same index, e.g. index 1 pairs type 3
	 * with low_electric_alarm; type 1 has no entry, so it never becomes a group.
	 */
	byte[]						settingType		= new byte[] { 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Titles and descriptions of the two child choices: index 0 is notify and index 1 is do not
	 * notify, an order that clearAllNotify and initSettingData rely on.
	 */
	int[]						desTitleRes		= new int[] { R.string.notify_alarm, R.string.do_not_notify };
	int[]						desDesRes		= new int[] { R.string.phone_notify_alarm, R.string.do_not_notify_forever };

	@SuppressLint("InflateParams")
	public class SettingAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Uses the group item as the key to find that group's child list in mDatas.
			return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			// Rows are reused, so every field is set again below to keep a recycled row from
			// showing stale data.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_setting_child, null);
			}
			SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
			TextView title = (TextView) convertView.findViewById(R.id.setting_child_category);

			TextView txtDetail = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
			ImageView img = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
			title.setText(item.title);

			txtDetail.setText(item.desc);
			// The image marks the group's selected choice; each group has only one child with
			// isExpandOrCheck set.
			if (item.isExpandOrCheck)
			{
				img.setVisibility(View.VISIBLE);
			}
			else
			{
				img.setVisibility(View.GONE);

			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return mDatas.get(mGroupItems.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mGroupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return mGroupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.setting_warming_category);
			TextView txtDetail = (TextView) convertView.findViewById(R.id.setting_notify_category);
			ImageView img = (ImageView) convertView.findViewById(R.id.setting_notify_right);

			SettingItem item = mGroupItems.get(groupPosition);
			title.setText(item.title);
			txtDetail.setText(item.desc);

			// The arrow image follows the expanded state.
			if (isExpanded)
			{
				img.setImageResource(R.drawable.hutlon_notify_down);
			}
			else
			{
				img.setImageResource(R.drawable.hutlon_notify_right);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	private class SettingItem
	{
		public String	title;
		public String	desc;
		/**
		 * On a child this marks the selected choice; on a group it is set to false and the adapter
		 * does not read it.
		 */
		public boolean	isExpandOrCheck;
		/**
		 * Notice type copied from the HtlNoticeStat; children carry it too, so sendCmd can encode
		 * it.
		 */
		public byte		type;

	}

	private void getExtas()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			handle = extras.getInt("handle", 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting);
		getExtas();
		setTitleVisibility(false);
		// The first and last callbacks both run the same sendCmd, and the refresh callback runs
		// refreshUI.
		cmdHandler = new CommCmdHandler()
		{
			@Override
			public void doRefresh()
			{
				refreshUI();

			}

			@Override
			public void doLast(int cmdType, Object cmdArg)
			{
				sendCmd(cmdType, cmdArg);
			}

			@Override
			public void doFirst(int cmdType, Object cmdArg)
			{
				sendCmd(cmdType, cmdArg);
			}
		};
		// 10 seconds, given in milliseconds.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
		useNoticeStats.clear();

	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		elv = (ExpandableListView) findViewById(R.id.setting_notify);
		allNotice = (CheckBox) findViewById(R.id.checkbox_setting_notify_all);

		mOtherSetting = findViewById(R.id.set_htl_other);
		mTxtOtherTitle = (TextView) mOtherSetting.findViewById(R.id.setting_warming_category);
		mTxtOtherDesc = (TextView) mOtherSetting.findViewById(R.id.setting_notify_category);
		mTxtOtherTitle.setText(this.getString(R.string.config_dev_type_other));
		mTxtOtherDesc.setText("");
		
		setSubViewOnClickListener(mOtherSetting);
		setSubViewOnClickListener(allNotice);

		// A child tap makes that child the only checked one in its group and shows its title as
		// the group's description. It then queues CMD_SET_NOTIFY with the child, whose type and
		// title sendCmd uses.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				List<SettingItem> children = mDatas.get(mGroupItems.get(groupPosition));

				// 修改是否选中
				Iterator<SettingItem> iterator = children.iterator();
				while (iterator.hasNext())
				{
					SettingItem item = iterator.next();
					item.isExpandOrCheck = false;
				}

				SettingItem c = children.get(childPosition);
				c.isExpandOrCheck = true;
				SettingItem d = mGroupItems.get(groupPosition);
				d.desc = c.title;

				adapter.notifyDataSetChanged();
				cmdHandler.onHappened(CMD_SET_NOTIFY, c);
				// Returning false leaves default handling of the click to the list view.
				return false;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the state each time the page comes back.
		cmdHandler.doRefreshNow();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
		case R.id.checkbox_setting_notify_all:

			// The checkbox is read after it toggles, so checked means the user has just turned
			// notifications on.
			boolean checked = allNotice.isChecked();
			elv.setEnabled(checked);
			cmdHandler.onHappened(CMD_NOTIFY_ALL, checked);
			// Unchecking also resets the local rows to do not notify, so the list matches before
			// the device replies.
			if (!checked)
			{
				// 关闭所有设置
				clearAllNotify();
			}

			break;

		case R.id.set_htl_other:

			Intent intent = new Intent(HutlonSettingActivity.this, HutlonOtherSettingActivity.class);
			intent.putExtra("handle", handle);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Sets every group to the do not notify choice and collapses all groups. Each group must have
	 * exactly the two children built by initSettingData, at indexes 0 and 1.
	 */
	private void clearAllNotify()
	{
		for (SettingItem item : mGroupItems)
		{
			item.desc = getString(desTitleRes[1]);

			mDatas.get(item).get(0).isExpandOrCheck = false;
			mDatas.get(item).get(1).isExpandOrCheck = true;
		}
		// adapter stays null until the first refresh with data, so before then there is nothing to
		// redraw.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++)
			{
				elv.collapseGroup(i);
			}
		}
	}

	private void sendCmd(int cmdType, Object cmdArg)
	{
		// A new parameter object is made on each call, so sbit_temp starts from its default value.
		HtlNoticeParam info = new HtlNoticeParam();
		switch (cmdType)
		{
		case CMD_NOTIFY_ALL:
			// true gives 0x11 and false gives 0x01.
			if ((Boolean) cmdArg)
			{
				info.sbit_temp = 0x11;
			}
			else
			{
				info.sbit_temp = 0x01;
			}
			Log.Activity.i("send notify cmd : " + info.sbit_temp);
			break;

		case CMD_SET_NOTIFY:
			SettingItem c = (SettingItem) cmdArg;
			// The choice is found by comparing the child's title with the notify string. Example:
			// the notify child of type 3 gives 0x10 | 0x03 = 0x13, and the do not notify child
			// gives just 0x03.
			if (getString(R.string.notify_alarm).equals(c.title))
			{
				info.sbit_temp |= 0x10;
			}
			else
			{
				info.sbit_temp = 0;
			}

			info.sbit_temp |= c.type;
			Log.Activity.i("send set cmd : " + info.sbit_temp);
			break;
		}

		CLib.ClHtlNoticeSet(handle, info);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle1, int err_no)
	{
		super.CallbackHandler(event, obj_handle1, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle1,
				err_no));
		switch (event)
		{

		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			// A login state change looks the slave up again before checking its status.
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null)
			{
				checkStatus(event, obj_handle1, obj);
			}
			break;

		// 刷新
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;

		// After a successful set, the list is reloaded from the device.
		case CLib.SAE_HTLLOCK_SET_INFO_NOTICE_OK:
			cmdHandler.doCmdRefresh();
			AlertToast.showShortAlert(this, getResources().getString(R.string.notify_change_ok));
			break;

		case CLib.SAE_HTLLOCK_SET_INFO_NOTICE_FAILED:
			// Forget the last applied states so the refresh rebuilds from the device's real state.
			useNoticeStats.clear();
			cmdHandler.doCmdRefresh();
			AlertToast.showShortAlert(this, getResources().getString(R.string.notify_change_fail));
			break;

		}
	}

	/**
	 * Searches useNoticeStats in order and returns the first entry of the given type. It returns
	 * null when the device reported no such type, and initSettingData then skips that group.
	 */
	public HtlNoticeStat getNoticeStat(byte type)
	{
		HtlNoticeStat stat = null;
		Iterator<HtlNoticeStat> iterator = useNoticeStats.iterator();
		while (iterator.hasNext())
		{
			HtlNoticeStat s = iterator.next();
			if (s.type == type)
			{
				stat = s;
				break;
			}
		}
		return stat;
	}

	/**
	 * Returns true when at least one notice state is stored, and sets isDataChange by comparing
	 * the states just read with useNoticeStats. If the slave is missing or is not a lock, tmpStats
	 * stays empty; when that differs from the stored list, the stored list is emptied and the
	 * method returns false.
	 */
	private boolean initDevInfo()
	{
		boolean flag = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);

		List<HtlNoticeStat> tmpStats = new ArrayList<HtlNoticeStat>();

		if (obj != null && obj instanceof Slave)
		{
			HtlLockInfo htl_info = null;
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
					&& slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK)
			{
				htl_info = (HtlLockInfo) slave.rfdev.dev_priv_data;
			}
			if (htl_info != null)
			{
				HtlNoticeStat[] stats = htl_info.info_notice;

				for (int i = 0; i < stats.length; i++)
				{
					// Type 0 entries are skipped; a type 1 entry sets isSupportNotify and is also
					// kept in the list.
					if (stats[i].type != 0)
					{
						if (stats[i].type == 1)
						{
							// 总的是否支持
							isSupportNotify = stats[i].support_remind;
						}
						tmpStats.add(stats[i]);
					}
				}
			}

		}

		// 是否有数据变动,没有变动就不刷新
		Collections.sort(tmpStats);
		// Both lists are sorted the same way, so the comparison does not depend on the order the
		// device reports; the sort needs HtlNoticeStat to be Comparable.
		if (HtlHelper.isEquals(tmpStats, useNoticeStats))
		{
			// 相同
			isDataChange = false;
		}
		else
		{
			isDataChange = true;
			useNoticeStats.clear();
			useNoticeStats.addAll(tmpStats);
		}
		if (!useNoticeStats.isEmpty())
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * Rebuilds both collections from useNoticeStats. Each settingType found there becomes one
	 * group whose description shows the current choice, plus two children with the matching one
	 * checked. Example: a type 4 stat with support_remind false gives a pry_alarm group described
	 * as do not notify, with child 1 checked.
	 */
	private void initSettingData()
	{
		mGroupItems.clear();
		mDatas.clear();
		HtlNoticeStat stat;
		for (int i = 0; i < settingRes.length; i++)
		{
			stat = getNoticeStat(settingType[i]);
			if (stat != null)
			{
				SettingItem item = new SettingItem();
				item.title = getString(settingRes[i]);

				if (stat.support_remind)
				{
					item.desc = getString(desTitleRes[0]);
				}
				else
				{
					item.desc = getString(desTitleRes[1]);
				}
				item.isExpandOrCheck = false;
				item.type = stat.type;

				mGroupItems.add(item);
				List<SettingItem> children = new ArrayList<SettingItem>();
				for (int j = 0; j < desTitleRes.length; j++)
				{
					SettingItem child = new SettingItem();
					child.title = getString(desTitleRes[j]);
					child.desc = getString(desDesRes[j]);
					child.type = stat.type;
					children.add(child);
				}
				if (stat.support_remind)
				{
					children.get(0).isExpandOrCheck = true;
					children.get(1).isExpandOrCheck = false;
				}
				else
				{
					children.get(0).isExpandOrCheck = false;
					children.get(1).isExpandOrCheck = true;
				}

				mDatas.put(item, children);
			}
		}
	}

	private void refreshUI()
	{
		// Rebuilds and redraws only when there is data and it has changed; otherwise the current
		// list stays as it is.
		if (initDevInfo())
		{
			if (isDataChange)
			{
				initSettingData();
				allNotice.setChecked(isSupportNotify);
				elv.setEnabled(isSupportNotify);
				// The adapter is created and bound once, on the first rebuild; later rebuilds only
				// notify it.
				if (adapter == null)
				{
					adapter = new SettingAdapter();
					elv.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Status is checked on every refresh, whether or not the list changed.
		if (obj != null)
		{
			checkStatus(0, handle, obj);
		}
	}
}
