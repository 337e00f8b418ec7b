/*
 * Sorts devices into a registry of WuDev type handlers and answers type questions by passing them
 * on to the matching handler. Most lookups walk wuDevs in order and use the first handler whose
 * isMyDev accepts the sub type, ext type and serial, so list order settles overlaps.
 * refreshAllWudevs and AddLocalDev empty every handler's buckets and then give each user, plus its
 * generated remote-control and RF child users, to a handler. AddLocalDev also builds parallel
 * title and user lists for grouped display. subTypes and extTypes are built once, on first
 * request, from the registered handlers.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DevTypeHelper
{

	/**
	 * Ordered handler registry; lookup methods take the first match, so earlier entries shadow
	 * later ones that accept the same types.
	 */
	protected ArrayList<WuDev> wuDevs = new ArrayList<WuDev>();
	/**
	 * Parallel to extTypes: index i of each describes the same sub type entry. Both are filled by
	 * initSupportDevtype.
	 */
	protected ArrayList<Integer> subTypes = new ArrayList<Integer>();
	protected ArrayList<ArrayList<Integer>> extTypes = new ArrayList<ArrayList<Integer>>();
	/**
	 * Guards the single lazy fill of subTypes and extTypes; read and set only inside the
	 * synchronized getters.
	 */
	private boolean initSupportType = false;

	public abstract void setConfig();

	/**
	 * Rebuilds every handler's bucket from users, with the same placement rules as the first half
	 * of AddLocalDev but without building groups.
	 */
	private void refreshAllWudevs(List<UserInfo> users)
	{
		for (WuDev dev : wuDevs)
		{
			dev.clearDev();
		}

		for (UserInfo ui : users)
		// 将自己添加到wudev中
		{
			DevInfo dif = ui.getMasterDeviceInfo();
			if (dif != null)
			{
				// Device-reported types override the user's stored ones only when known, so
				// matching below uses the freshest known types.
				if (dif.sub_type != Slave.IJ_SUBTYPE_UNKOWN)
				{
					ui.local_devtype = dif.sub_type;
				}
				if (dif.ext_type != Slave.IJ_EXTTYPE_UNKOWN)
				{
					ui.local_devExtType = dif.ext_type;
				}
				Log.d("WujiaListActivity",
						"refresh list dev_sn=+" + dif.sn + ",subtype=" + dif.sub_type + ",exttype=" + dif.ext_type
								+ ",local_type=" + ui.local_devtype + ",local_exttype=" + ui.local_devExtType);
			}
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(ui.local_devtype, ui.local_devExtType, ui.username))
				{
					// Only the first accepting handler gets the user, because of the break below.
					dev.addDev(ui);
					if (dev instanceof WukongDev)
					{
						UserInfo virtualUi = DevInfo.buildAirPlugRcVirtualUserInfo(ui);
						if (virtualUi != null)
							dev.addDev(virtualUi);
					}
					// Virtual remote-control and RF child users go into the gateway's own bucket.
					// The dev1 scan only checks that some handler recognises their types, and a
					// child is added once for each handler that accepts it.
					if (dev instanceof RFGWDev)// 网关添加子设备和遥控
					{
						if (dif != null)
						{
							List<UserInfo> list = RFDevGwInfo.buildRmtCtrlUserInfo(dif);
							if (list != null && list.size() > 0)
							{
								for (UserInfo ui02 : list)
									for (WuDev dev1 : wuDevs)
									{
										if (dev1.isMyDev(ui02.local_devtype, ui02.local_devExtType, ui02.username))
											dev.addDev(ui02);
									}
							}
						}

						UserInfo[] childs = DevInfo.buildRFSlaveVirtualUserInfos(ui);
						// Leaves the handler scan, which ends the work for this user just as the
						// break after it would.
						if (null == childs)
							break;

						for (UserInfo chUser : childs)
						{
							for (WuDev dev1 : wuDevs)
							{
								if (dev1.isMyDev(chUser.local_devtype, chUser.local_devExtType, chUser.username))
									dev.addDev(chUser);
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Clears and refills every handler, then appends groups to groupTitles and adapterUsers in
	 * step, one title per user list.
	 */
	public void AddLocalDev(Context context, ArrayList<UserInfo> users, List<String> groupTitles, List<List<UserInfo>> adapterUsers)
	{

		for (WuDev dev : wuDevs)
		{
			dev.clearDev();
		}

		for (UserInfo ui : users)
		// 将自己添加到wudev中
		{
			DevInfo dif = ui.getMasterDeviceInfo();
			if (dif != null)
			{
				if (dif.sub_type != Slave.IJ_SUBTYPE_UNKOWN)
				{
					ui.local_devtype = dif.sub_type;
				}
				if (dif.ext_type != Slave.IJ_EXTTYPE_UNKOWN)
				{
					ui.local_devExtType = dif.ext_type;
				}
			}
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(ui.local_devtype, ui.local_devExtType, ui.username))
				{
					dev.addDev(ui);
					if (dev instanceof WukongDev)
					{
						UserInfo virtualUi = DevInfo.buildAirPlugRcVirtualUserInfo(ui);
						if (virtualUi != null)
							dev.addDev(virtualUi);
					}
					if (dev instanceof RFGWDev)// 网关添加子设备和遥控
					{
						if (dif != null)
						{
							List<UserInfo> list = RFDevGwInfo.buildRmtCtrlUserInfo(dif);
							if (list != null && list.size() > 0)
							{
								for (UserInfo ui02 : list)
									for (WuDev dev1 : wuDevs)
									{
										if (dev1.isMyDev(ui02.local_devtype, ui02.local_devExtType, ui02.username))
											dev.addDev(ui02);
									}
							}
						}

						UserInfo[] childs = DevInfo.buildRFSlaveVirtualUserInfos(ui);
						if (null == childs)
							break;

						for (UserInfo chUser : childs)
						{
							for (WuDev dev1 : wuDevs)
							{
								if (dev1.isMyDev(chUser.local_devtype, chUser.local_devExtType, chUser.username))
									dev.addDev(chUser);
							}
						}
					}
					break;
				}
			}
		}

		ArrayList<UserInfo> ls0 = new ArrayList<UserInfo>();
		ArrayList<UserInfo> ls1 = new ArrayList<UserInfo>();
		// Handlers whose getLocalUsers is null add nothing. Other categories each get their own
		// titled group in registry order, but the two merged categories are added last.
		for (WuDev dev : wuDevs)
		{
			if (dev.getLocalUsers() != null)
			{
				if (dev.getCategory() == WuDev.CATEGORY_WUKONG)
				{
					ls0.addAll(dev.getLocalUsers());
				}
				else if (dev.getCategory() == WuDev.CATEGORY_WUNENG)
				{

					ls1.addAll(dev.getLocalUsers());

				}
				else
				{
					groupTitles.add(context.getString(dev.getGroupTitleRid()));
					adapterUsers.add(dev.getLocalUsers());

				}
			}
		}
		// The merged lists have an empty title. For example, two WUKONG handlers holding 1 and 2
		// users give one untitled group of 3 after all titled groups.
		if (ls0.size() > 0)
		{
			groupTitles.add("");
			adapterUsers.add(ls0);
		}
		if (ls1.size() > 0)
		{
			groupTitles.add("");
			adapterUsers.add(ls1);
		}

	}

	/**
	 * Turns each device of the account found by UserHandle into a standalone UserInfo keyed by its
	 * decimal serial. These are appended to the caller's users list, which is not cleared first.
	 * Nothing happens if the lookup fails or the account has no devices.
	 */
	public void addPhoneDev(Context context, int UserHandle, ArrayList<UserInfo> users, List<String> adapterGroup, List<List<UserInfo>> adapterUsers)
	{
		UserInfo ui = CLib.UserLookup(UserHandle);
		UserInfo myui;
		if ((ui != null) && (ui.dev != null) && (ui.dev.length > 0))
		{
			for (DevInfo dv : ui.dev)
			{
				if (dv != null)
				{

					myui = new UserInfo();

					myui.is_login = dv.is_login;
					myui.UserHandle = dv.handle;
					myui.last_err = dv.last_err;
					myui.local_nickname = dv.nickname;
					myui.local_devtype = dv.sub_type;
					myui.local_devExtType = dv.ext_type;
					myui.local_devsn = dv.sn;
					myui.local_vendorid = dv.vendor_id;
					myui.username = String.valueOf(dv.sn);

					myui.password = dv.password;

					myui.dev = new DevInfo[1];
					myui.dev[0] = dv;

					users.add(myui);
				}
			}
			// Grouping runs over the whole list, including entries the caller already had.
			if (users.size() > 0)
				AddLocalDev(context, users, adapterGroup, adapterUsers);
		}
	}

	/**
	 * Registers a handler for sub type 255 with ext type 255 and no serials. Being appended, it
	 * only wins lookups that no earlier handler accepts.
	 */
	protected void addUnkownDev()
	{
		int[] subtypes =
		{ 255 };
		int[][] exttypes =
		{
		{ 255 } };
		ArrayList<String> sns = new ArrayList<String>();
		UnkownDev dv = new UnkownDev(subtypes, exttypes, sns);
		wuDevs.add(dv);
	}

	/**
	 * False when dv is null or no handler accepts its types; otherwise the first matching
	 * handler's verdict.
	 */
	public boolean checkDevData(DevInfo dv)
	{
		if (dv != null)
		{
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(dv.sub_type, dv.ext_type, ""))
				{
					return dev.checkData(dv);
				}
			}
		}
		return false;
	}

	public boolean isUnkownDev(DevInfo dv)
	{
		return false;
	}

	/**
	 * haveLocal picks the CLib user list instead of the account users. As a side effect, the
	 * buckets of every handler are replaced before their DevInfo lists are gathered.
	 */
	public ArrayList<DevInfo> getAllDevInfoHaveRF(boolean haveLocal)
	{
		ArrayList<DevInfo> ls = new ArrayList<DevInfo>();
		List<UserInfo> users = haveLocal ? CLib.UserList
				: UserManager.sharedUserManager().getAllUserInfo();
		refreshAllWudevs(users);
		for (WuDev dev : wuDevs)
		{
			if (dev.getLocalDevinfo() != null)
			{
				ls.addAll(dev.getLocalDevinfo());
			}
		}
		return ls;
	}

	/**
	 * Distinct main types in first-seen order. The Integer == int test unboxes, so values are
	 * compared rather than references.
	 */
	public ArrayList<Integer> getAllMainType()
	{
		ArrayList<Integer> al = new ArrayList<Integer>();
		for (WuDev dev : wuDevs)
		{
			boolean add = true;
			int dt = dev.getMainType();
			for (Integer i : al)
			{
				if (i == dt)
				{
					add = false;
				}
			}
			if (add == true)
			{
				al.add(dt);
			}
		}

		return al;
	}

	List<WuDev> getAllSlaveWuDev()
	{
		List<WuDev> wudevList = new ArrayList<WuDev>();
		for (WuDev dv : wuDevs)
		{
			if (dv instanceof RFSlaveDev)
			{
				wudevList.add(dv);
			}
		}

		return wudevList;
	}

	/**
	 * Returns the live registry, not a copy, so changes by callers change every lookup.
	 */
	public List<WuDev> getAllWuDev()
	{
		return wuDevs;
	}

	/**
	 * Unlike most lookups, the serial is passed too, so handlers may also match on it.
	 */
	public String getDevDescText(Context ctx, DevInfo dv)
	{
		if (dv != null)
		{
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(dv.sub_type, dv.ext_type, Long.toString(dv.sn)))
				{
					return dev.getDevDescText(ctx, dv);
				}
			}
		}

		return null;
	}

	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dv)
	{
		if (dv != null)
		{
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(dv.sub_type, dv.ext_type, Long.toString(dv.sn)))
				{
					return dev.getDevDescTextAndColor(ctx, dv);
				}
			}
		}

		return null;
	}

	/**
	 * 0 means no handler accepts the pair.
	 */
	public int getDevIcon(int devType, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(devType, ext_type, ""))
			{
				return dev.getDevIconRid();
			}
		}
		return 0;
	}

	public int getDevIcon(DevInfo dv)
	{
		if (dv != null)
		{
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(dv.sub_type, dv.ext_type, ""))
				{
					return dev.getDevIconRid(dv);
				}
			}
		}

		return 0;
	}

	public Drawable getDevIcon(Context context, int devType, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(devType, ext_type, ""))
			{
				return context.getResources().getDrawable(dev.getDevIconRid());
			}
		}
		return null;
	}

	public final WuDev getDevTypeByGroupTitle(Context ctx, String name)
	{
		for (WuDev dev : wuDevs)
		{
			if (ctx.getString(dev.getGroupTitleRid()).equals(name))
			{
				return dev;
			}
		}
		return null;
	}

	public final WuDev getDevTypeClass(int sub_type, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				return dev;
			}
		}
		return null;
	}

	public final WuDev getDevTypeClass(DevInfo dv)
	{
		return (dv == null) ? null : getDevTypeClass(dv.sub_type, dv.ext_type);
	}

	public final WuDev getDevTypeClass(Class<?> cls)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.getClass() == cls)
			{
				return dev;
			}
		}
		return null;
	}

	/**
	 * Synchronized, so concurrent first calls fill the lists only once. Handlers registered later
	 * are not reflected.
	 */
	public synchronized ArrayList<ArrayList<Integer>> getExtTypes()
	{
		if (initSupportType == false)
		{
			initSupportDevtype();
			initSupportType = true;
		}
		return extTypes;
	}

	public int getGroupTextRid(int sub_type, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				return dev.getGroupTitleRid();
			}
		}
		// Unmatched types fall back to the generic scan string.
		return R.string.slave_lan_scan;
	}

	public Class<?> getHistoryActivity(int sub_type, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				return dev.getHistoryActivity();
			}
		}
		return null;
	}

	public int getMainType(int sub_type, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				return dev.getMainType();
			}
		}
		// 0xFFFF signals no matching handler.
		return 0xFFFF;
	}

	/**
	 * The result always starts with an empty list. Then, for each handler, it holds the ext types
	 * paired with its first sub type 30 entry; an RFLightDev adds the same list twice. For
	 * example, A with {0x21,0x22} and light L with {0x30} give [[], [0x21,0x22], [0x30], [0x30]].
	 * Handlers without sub type 30 add nothing.
	 */
	public List<List<Integer>> getRFDevExtTypeIds(List<WuDev> devList)
	{
		List<List<Integer>> aList = new ArrayList<List<Integer>>();

		List<Integer> bList = new ArrayList<Integer>();
		aList.add(bList);

		for (WuDev dev : devList)
		{
			for (int i = 0; i < dev.subTypes.length; i++)
			{
				if (dev.subTypes[i] == 30)
				{
					List<Integer> temp = new ArrayList<Integer>();
					for (int j = 0; j < dev.extTypes[i].length; j++)
					{
						temp.add(dev.extTypes[i][j]);
					}
					aList.add(temp);
					if (dev instanceof RFLightDev)
					{
						aList.add(temp);
					}
					break;
				}
			}// end for i
		}

		return aList;
	}

	/**
	 * A handler is kept when the ext-type array paired with its first sub type 30 is non-empty and
	 * its element 0 is at least 0x21. An empty array never enters the inner loop, so that handler
	 * is skipped.
	 */
	public List<WuDev> getRFDevTypeFromWudevs()
	{
		List<WuDev> wuList = new ArrayList<WuDev>();
		for (WuDev dev : wuDevs)
		{
			for (int i = 0; i < dev.subTypes.length; i++)
			{
				if (dev.subTypes[i] == 30)
				{
					boolean bAdd = false;
					for (int j = 0; j < dev.extTypes[i].length; j++)
					{
						if (dev.extTypes[i][0] >= 0x21) // 网关或者其它子设备
						{
							bAdd = true;
							break;
						}
					}
					if (bAdd)
						wuList.add(dev);
					break;
				}
			}// end for i
		}
		return wuList;
	}

	public int getScanTextRid(int sub_type, int ext_type)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				return dev.getScanDevDescRid();
			}
		}
		return R.string.slave_lan_scan;
	}

	/**
	 * The handle is resolved to a DevInfo from the phone or the account source, chosen by
	 * isPhoneDev, before the handler is looked up.
	 */
	public final Object getSubDevInfo(int handle, boolean isPhoneDev)
	{
		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneDev);
		if (info != null)
		{
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(info.sub_type, info.ext_type, ""))
				{
					return dev.getSubDevInfo(info);
				}
			}
		}
		return null;
	}

	public synchronized ArrayList<Integer> getSubTypes()
	{
		if (initSupportType == false)
		{
			initSupportDevtype();
			initSupportType = true;
		}
		return subTypes;
	}

	public int getUpgradeTip(int subtype, int extType)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(subtype, extType, ""))
			{
				return dev.getUpgradeTipRid();
			}
		}
		return 0;
	}

	/**
	 * Unlike type lookups, this returns every handler with an equal real type, not just the first.
	 */
	public List<WuDev> getWuDevByRealTypeInfo(int realType)
	{
		List<WuDev> wudevList = new ArrayList<WuDev>();
		for (WuDev dv : wuDevs)
		{
			if (dv.getRealDeviceType() == realType)
				wudevList.add(dv);
		}
		return wudevList;
	}

	/**
	 * Does nothing when no handler accepts the types.
	 */
	public void gotoControlPage(int sub_type, int ext_type, BaseActivity ctx, Bundle bundle)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				dev.gotoControlPage(ctx, bundle);
				break;
			}
		}
	}

	public void gotoSmartconfigNextPage(int sub_type, int ext_type, BaseActivity ctx, Bundle bundle)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(sub_type, ext_type, ""))
			{
				dev.gotoSmartconfigNextPage(ctx, bundle);
				break;
			}
		}
	}

	/**
	 * Appends one entry per sub type of every handler, duplicates kept. extTypes gets an empty
	 * list when the ext arrays are missing or too short, so both lists keep the same length. For
	 * example, subTypes {30,31} with extTypes {{0x21}} add [30,31] and [[0x21],[]].
	 */
	protected void initSupportDevtype()
	{
		for (WuDev dev : wuDevs)
		{
			int[] tmpSubTypes = dev.subTypes;
			int[][] tmpExtTypes = dev.extTypes;
			for (int i = 0; (tmpSubTypes != null) && (i < tmpSubTypes.length); i++)
			{
				subTypes.add(tmpSubTypes[i]);
				if (tmpExtTypes != null && (tmpExtTypes.length > i) && (tmpExtTypes[i] != null))
				{
					ArrayList<Integer> temp = new ArrayList<Integer>();
					for (int j = 0; j < tmpExtTypes[i].length; j++)
					{
						temp.add(tmpExtTypes[i][j]);
					}
					extTypes.add(temp);
				}
				else
				{
					extTypes.add(new ArrayList<Integer>());
				}
			}
		}
	}

	public boolean isSubDevInfoValid(DevInfo info)
	{
		if (info != null)
		{
			for (WuDev dev : wuDevs)
			{
				if (dev.isMyDev(info.sub_type, info.ext_type, ""))
				{
					return dev.isSubDevInfoValid(info);
				}
			}
		}
		return false;
	}

	public boolean isSupportDev(int subtype, int exttype)
	{
		for (WuDev dev : wuDevs)
		{
			if (dev.isMyDev(subtype, exttype, ""))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on the serial alone with types 0/0, and skips UnkownDev so the 255/255 handler never
	 * counts as support.
	 */
	public boolean isSupportSn(String sn)
	{

		for (WuDev dev : wuDevs)
		{
			if (!(dev instanceof UnkownDev) && dev.isMyDev(0, 0, sn))
			{
				return true;
			}
		}
		return false;
	}
}
