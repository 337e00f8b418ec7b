/*
 * Keeps the app's list of logged-in users, each holding the devices and sub-objects reported for
 * that account, and answers device and object lookups from that list. The static helpers take a
 * local/remote flag: local mode reads CLib.UserList or the CLib lookup calls, while remote mode
 * goes through the single instance from sharedUserManager(). The add methods create or reuse a
 * UserInfo, put it in the list and start a login on it; the delete methods log the user out before
 * removing it. updateLinkageDev rebuilds the list from the linkage community devices, and the
 * SQLite save and restore run only when linkage is not supported.
 */
package com.ixnezo.common;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {

	private ArrayList<UserInfo> userlist;
	/**
	 * Master devices seen before the last linkage rebuild, keyed by device handle, so upgrade
	 * state can be copied onto the rebuilt entries; the shown code only adds to it.
	 */
	private HashMap<Integer, DevInfo> historyDev;

	/**
	 * Lazily created single instance behind sharedUserManager().
	 */
	private static UserManager users = null;

	public UserManager() {
		historyDev= new HashMap<Integer, DevInfo>();
		userlist = new ArrayList<UserInfo>(20);
	}

	/**
	 * Filters the result of getAllDevInfo, so the local flag decides whether every device of each
	 * user or only master devices are tested.
	 */
	public static ArrayList<DevInfo> getAllDevBySubtype(int subtype, boolean islocal) {
		ArrayList<DevInfo> ret = new ArrayList<DevInfo>();
		ArrayList<DevInfo> devList = getAllDevInfo(islocal);
		for(DevInfo info : devList) {
			if(info.sub_type == subtype) {
				ret.add(info);
			}
		}
		return ret;
	}

	/**
	 * Local mode returns every entry in each user's dev array, while remote mode returns at most
	 * one master device per user, skipping users that have none.
	 */
	public static ArrayList<DevInfo> getAllDevInfo(boolean islocal) {
		ArrayList<DevInfo> ret = new ArrayList<DevInfo>();
		if (islocal) {
			ArrayList<UserInfo> localuserList = CLib.UserList;
			DevInfo[] tmpArray;
			if (localuserList != null && localuserList.size() > 0) {
				for (UserInfo info : localuserList) {
					if (info.dev != null) {
						tmpArray = info.dev;
						for (DevInfo tmp : tmpArray) {
							ret.add(tmp);
						}
					}
				}
			}
		} else {
			ArrayList<UserInfo> netuserList = sharedUserManager().getAllUserInfo();
			DevInfo tmpInfo = null;
			for (UserInfo info : netuserList) {
				tmpInfo = info.getMasterDeviceInfo();
				if (tmpInfo != null) {
					ret.add(tmpInfo);
				}
			}
		}
		return ret;
	}

    public static ArrayList<Long> getAllDevSn(boolean islocal) {
        ArrayList<Long> ret_sn_list = new ArrayList<Long>();
        ArrayList<DevInfo> dev_list = getAllDevInfo(islocal);
        for (DevInfo dev : dev_list) {
            ret_sn_list.add(Long.valueOf(dev.sn));
        }
        return ret_sn_list;
    }

	/**
	 * Collects the serial numbers of sub-objects under each master device whose status is
	 * non-zero; findUnbindRfBySn is its counterpart and accepts only status 0.
	 */
	public static ArrayList<Long> getAllSlaveNoUnbindSns() {
		ArrayList<Long> ret_sn_list = new ArrayList<Long>();
		ArrayList<UserInfo> dev_list =sharedUserManager().getAllUserInfo();
		for (UserInfo info : dev_list) {
			DevInfo tmp = info.getMasterDeviceInfo();
			if (tmp!=null && tmp.objs!=null && tmp.objs.length>0){
				for (Obj obj : tmp.objs){
					if ( obj!=null && obj.status !=0){
						ret_sn_list.add(Long.valueOf(obj.sn));
					}
				}
			}
		}
		return ret_sn_list;
	}

	/**
	 * Local mode asks CLib directly; otherwise the search covers every device of every user in the
	 * shared list.
	 */
	public static Obj getObjByHandle(int objhandle, boolean localmode) {
		Obj ret = null;
		if (localmode) {
			ret = CLib.ObjLookupByHandle(objhandle);
		} else {
			ret = sharedUserManager().findObjectByHandle(objhandle);
		}
		return ret;
	}

	public static Obj getObjBySn(long objsn, boolean localmode) {
		Obj ret = null;
		if (localmode) {
			ret = CLib.ObjLookupBySn(objsn);
		} else {
			ret = sharedUserManager().findObjBySn(objsn);
		}
		return ret;
	}

	public static UserManager sharedUserManager() {
		if (users == null)
			users = new UserManager();
		return users;
	}

	/**
	 * Returns -1 if either argument is null. A known user with the same password returns 0 with no
	 * new login; a known user with a different password goes through newPasswordLogin. An unknown
	 * user is added to the list before login() runs, so it stays listed even if login fails.
	 */
	public int addUser(String username, String passwd) {
		int ret = -1;
		if (username != null && passwd != null) {
			UserInfo userInfo = findUserByName(username);
			if (userInfo != null) {
				if (passwd.equals(userInfo.password)) {
					ret = 0;
				} else {
					ret = userInfo.newPasswordLogin(passwd);
				}
			} else {
				userInfo = new UserInfo();
				userInfo.username = username;
				userInfo.password = passwd;
				userlist.add(userInfo);
				ret = userInfo.login();
			}
		}
		return ret;
	}

	public int addUser(String username, String passwd, int is_local_dev) {
		int ret = -1;
		if (username != null && passwd != null) {
			UserInfo userInfo = findUserByName(username);
			if (userInfo != null) {
				// Unlike the two-argument version, a matching password returns 0 only when the
				// last login had no error (ULGE_NONE); otherwise the login is retried with the
				// same password.
				if (passwd.equals(userInfo.password) && userInfo.last_err == CLib.ULGE_NONE) {
					ret = 0;
				} else {
					ret = userInfo.newPasswordLogin(passwd);
				}
			} else {
				userInfo = new UserInfo();
				userInfo.username = username;
				userInfo.password = passwd;
				userInfo.local_devtype = is_local_dev;
				userlist.add(userInfo);
				ret = userInfo.login();
			}
		}
		return ret;
	}

	/**
	 * Each call adds a new entry with empty name and password, with no check for duplicates, and
	 * returns whatever qrLogin returns, or -1 when an argument is null.
	 */
	public int addUserByQr(String connect_server, String auth) {
		int ret = -1;
		UserInfo userInfo = null;
		if (connect_server != null && auth != null) {
			userInfo = new UserInfo();
			userInfo.username = "";
			userInfo.password = "";
			userlist.add(userInfo);
			ret = userInfo.qrLogin(connect_server, auth);
		}
		return ret;
	}

	public void allUserForceRelogin() {
		if (userlist != null) {
			for (UserInfo info : userlist) {
				info.forceLogin();
			}
		}
	}

	public void clean() {
		if (userlist != null) {
			userlist.clear();
		}
	}

	/**
	 * Removes only the first entry with this handle; the break also keeps the index loop from
	 * running after the removal has shifted the list.
	 */
	private void doDeleteByHandle(int userhandle) {
		synchronized (userlist) {
			if (userlist != null) {
				for (int i = 0; i < userlist.size(); i++) {
					if (userlist.get(i) != null && userlist.get(i).UserHandle == userhandle) {
						userlist.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Logs out while the user is still listed, then removes it; an unknown handle does nothing.
	 */
	public void deleteUserByHandle(int userhandle, byte reason) {
		UserInfo userInfo = findUserByHandle(userhandle);
		if (userInfo != null) {
			userInfo.logout(reason);
			doDeleteByHandle(userhandle);
		}
	}

	public void deleteUserByName(String username, byte reason) {
		UserInfo user = findUserByName(username);
		if (user != null) {
			user.logout(reason);
			doDeleteByHandle(user.UserHandle);
		}
	}

	public DevInfo findDevBySn(long devsn) {
		DevInfo ret = null;
		for (UserInfo info : userlist) {
			ret = info.getMasterDeviceInfo();
			if (ret != null && ret.sn == devsn) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * Checks each master device's own serial number first and only then its sub-objects. A
	 * matching sub-object is cast to Slave and wrapped into a virtual device by the master, so the
	 * result may be a new object rather than a listed one.
	 */
	public DevInfo findDevOrRfBySn(long devsn) {
		DevInfo ret = null;
		for (UserInfo info : userlist) {
			ret = info.getMasterDeviceInfo();
			if (ret == null)
				continue;
			if (ret.sn == devsn) {
				return ret;
			}
			if (ret.objs != null) {
				for (Obj obj : ret.objs) {
					if (obj != null && obj.sn == devsn) {
						return ret.buildRFSlaveVirtualLkDev((Slave) obj);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Scans every device of every user for an object with this handle but returns the user's first
	 * dev entry, not the device where the match was found.
	 */
	public DevInfo findMasterByHandle(int handle) {
		UserInfo info = null;
		for (int j = 0; j < userlist.size(); j++) {
			info = userlist.get(j);
			if (null == info) {
				continue;
			}
			if (info.dev == null || info.dev.length == 0) {
				continue;
			}
			for (int i = 0; i < info.dev.length; i++) {
				if (info.dev[i] == null) {
					continue;
				}
				if (info.dev[i].num_objs == 0) {
					continue;
				}
				// The loop is bounded by num_objs, not objs.length, so the two must agree.
				for (int k = 0; k < info.dev[i].num_objs; k++) {
					if (handle == info.dev[i].objs[k].handle) {
						return info.dev[0];
					}
				}
			}
		}
		return null;
	}

	public Obj findObjBySn(long objsn) {
		DevInfo devinfo;
		for (UserInfo info : userlist) {
			devinfo = info.getMasterDeviceInfo();
			if (devinfo != null && devinfo.objs != null) {
				for (Obj obj : devinfo.objs) {
					if (obj.sn == objsn) {
						return obj;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same walk as findMasterByHandle, but returns the matching object itself.
	 */
	public Obj findObjectByHandle(int objhandle) {
		UserInfo info = null;
		for (int j = 0; j < userlist.size(); j++) {
			info = userlist.get(j);
			if (null == info) {
				continue;
			}
			if (info.dev == null || info.dev.length == 0) {
				continue;
			}
			for (int i = 0; i < info.dev.length; i++) {
				if (info.dev[i] == null) {
					continue;
				}
				if (info.dev[i].num_objs == 0) {
					continue;
				}
				for (int k = 0; k < info.dev[i].num_objs; k++) {
					if (objhandle == info.dev[i].objs[k].handle) {
						return info.dev[i].objs[k];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only sub-objects whose status is 0 are accepted, so a bound slave with the same serial
	 * number returns null here while findDevOrRfBySn would find it.
	 */
	public DevInfo findUnbindRfBySn(long devsn) {
		for (UserInfo info : userlist) {
			DevInfo ret = info.getMasterDeviceInfo();
			if (ret == null)
				continue;
			if (ret != null && ret.objs != null) {
				for (Obj obj : ret.objs) {
					if (obj != null && obj.sn == devsn) {
						if (obj.status==0){
							return ret.buildRFSlaveVirtualLkDev((Slave) obj);
						}
					}
				}
			}
		}
		return null;
	}

	public UserInfo findUserByHandle(int handle) {
		synchronized (userlist) {
			for (UserInfo info : userlist) {
				if (info.UserHandle == handle) {
					return info;
				}
			}
		}
		return null;
	}

	public UserInfo findUserByName(String name) {
		synchronized (userlist) {
			if (name != null) {
				for (UserInfo info : userlist) {
					if (info.username.equals(name)) {
						return info;
					}
				}
			}
		}
		return null;
	}

	public UserInfo findUserBySn(long sn) {
		for (UserInfo info : userlist) {
			if (info.lookupUserDevSn() == sn) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Matches either the user handle itself or any object handle owned by the user, so one handle
	 * value can resolve through either path.
	 */
	public UserInfo findUserInfoByObjectHandle(int objhandle) {
		synchronized (userlist) {
			for (UserInfo info : userlist) {
				if (info.UserHandle == objhandle || info.findDevInfoByObjHandle(objhandle) != null) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Makes two passes over the list: the first counts users with a master device, the second
	 * fills an array of exactly that size. With three users of which two have a master, the result
	 * has length 2.
	 */
	public DevInfo[] getAllMasterDevInfo() {
		int cnt = 0;
		DevInfo[] ret = null;
		for (UserInfo info : userlist) {
			if (info.getMasterDeviceInfo() != null) {
				cnt += 1;
			}
		}
		ret = new DevInfo[cnt];
		cnt = 0;
		for (int i = 0; i < userlist.size(); i++) {
			if (userlist.get(i).getMasterDeviceInfo() != null) {
				ret[cnt] = userlist.get(i).getMasterDeviceInfo();
				cnt += 1;
			}
		}
		return ret;
	}

	/**
	 * 获取所有的无线设备和中继
	 */

	public ArrayList<DevInfo> getAllRFDevInfo(){
		// Only masters whose sub_type is IJ_RFGW and whose ext_type is below 33 are kept.
		ArrayList<DevInfo> ret = new ArrayList<DevInfo>(32);
		ArrayList<UserInfo> all_user_list = getAllUserInfo();
		for (UserInfo info : all_user_list) {
			DevInfo tmpInfo = info.getMasterDeviceInfo();
			if (tmpInfo != null) {
				if (tmpInfo.sub_type == Slave.IJ_RFGW && tmpInfo.ext_type <33){
					ret.add(tmpInfo);
				}
			}
		}
		return ret;

	}

	/**
	 * Returns a new list holding the same UserInfo objects, so callers can loop over it or change
	 * it without altering the stored list.
	 */
	public ArrayList<UserInfo> getAllUserInfo() {
		ArrayList<UserInfo> ret = new ArrayList<UserInfo>(32);
		for (UserInfo info : userlist) {
			ret.add(info);
		}
		return ret;
	}

	/**
	 * Returns 0 when no master owns the handle.
	 */
	public int getMasterHandle(int handle) {
		DevInfo tmp = findMasterByHandle(handle);
		return tmp != null ? tmp.handle : 0;
	}

	public boolean hasSmartDev(boolean islocal) {
		return hasSmartDev(islocal , false) != 0;
	}

	/**
	 * Only online devices count. A device with an airPlug counts when its smart_on_enable is set;
	 * any other device needs com_udp_info reporting both support and smart_on. With countAll false
	 * the result stops at 1 after the first hit; with countAll true every hit is counted, so two
	 * qualifying devices give 2.
	 */
	public int hasSmartDev(boolean islocal , boolean countAll) {
		int ret = 0;
		ArrayList<UserInfo> list;
		if (islocal) {
			list = CLib.UserList;
		} else {
			list = userlist;
		}
		if (list != null && !list.isEmpty()) {
			for (UserInfo info : list) {
				if (info.dev != null && info.dev.length > 0) {
					for (int i = 0; i < info.dev.length; ++i) {
						DevInfo dev = info.dev[i];
						if (dev == null || !dev.is_online) {
							continue;
						}
						if (dev.airPlug != null) {
							if (dev.airPlug.smart_on_enable) {
								if (countAll) {
									ret++;
									continue;
								} else {
									ret = 1;
									break;
								}
							} else {
								continue;
							}
						} else {
							if (dev.com_udp_info != null
									&& dev.com_udp_info.is_support_public_smart_on
									&& dev.com_udp_info.smart_on) {
								if (countAll) {
									ret++;
									continue;
								} else {
									ret = 1;
									break;
								}
							} else {
								continue;
							}
						}
					}
				}
				// The inner break leaves only the device loop, so this check also ends the user
				// loop once a hit is found.
				if(!countAll && ret != 0) {
					break;
				}
			}
		}
		return ret;
	}

	public boolean hasUpgradingDev() {
		if (userlist != null && userlist.size() > 0) {
			DevInfo info = null;
			for (UserInfo user : userlist) {
				info = user.getMasterDeviceInfo();
				if (info != null && info.upInfo != null
						&& info.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPLOADING) {
					return true;
				}
			}
		}
		return false;
	}

	public void initFormLocalSaveInfo(Context mContext) {
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		if (!cfg.is_support_linkage) {
			SQLiteHelper sql_helper = SQLiteHelper.getInstance();
			sql_helper.add_all_local_users(mContext);
		}
	}

	/**
	 * Returns -3 when linkage is not supported and -1 when an argument is null. An existing user
	 * with the same name is reused and its password replaced before linkageConfigLogin runs.
	 */
	public int linkageConfigAddUser(String name, String passwd) {
		int ret = -1;
		UserInfo info = null;
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		if (!cfg.is_support_linkage) {
			ret = -3;
		} else if (name != null && passwd != null) {
			info = findUserByName(name);
			if (info == null) {
				info = new UserInfo();
				userlist.add(info);
			}
			info.username = name;
			info.password = passwd;
			ret = info.linkageConfigLogin();
		}
		return ret;
	}

	public void logoutAllUsers() {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				CLib.ClUserLogout(user.UserHandle);
			}
		}
	}

	/**
	 * Like addUserByQr, but passes the phone user's handle to qrLogin so the new entry is logged
	 * in under that user.
	 */
	public int phoneUserAddDevByQr(int userhandle, String connect_server, String auth) {
		int ret = -1;
		UserInfo userInfo = null;
		if (connect_server != null && auth != null) {
			userInfo = new UserInfo();
			userInfo.username = "";
			userInfo.password = "";
			userlist.add(userInfo);
			ret = userInfo.qrLogin(userhandle, connect_server, auth);
		}
		return ret;
	}

	/**
	 * The stored entry is matched by the new info's UserHandle, not by user_handle; user_handle is
	 * only passed to updateInfoByOldInfo, which copies data from the old entry before the new one
	 * takes its slot.
	 */
	public void replaceUserInfoByNewUser(int user_handle, UserInfo info) {
		if (info != null) {
			synchronized (userlist) {
				for (int i = 0; i < userlist.size(); i++) {
					UserInfo tmp_info = userlist.get(i);
					if (tmp_info.UserHandle == info.UserHandle) {
						info.updateInfoByOldInfo(user_handle, tmp_info);
						userlist.set(i, info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Deletes every saved local user before inserting a snapshot of the current list, so the
	 * stored rows end up matching the list exactly.
	 */
	public void saveAllUserInfo(Context mContext) {
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		if (!cfg.is_support_linkage) {
			SQLiteHelper sql_helper = SQLiteHelper.getInstance();
			sql_helper.del_all_localuser(mContext);
			sql_helper.insert_localuser(mContext, getAllUserInfo());
		}
	}

	public void saveUserInfo(Context mContext, UserInfo userInfo) {
		SQLiteHelper sql_helper = SQLiteHelper.getInstance();
		sql_helper.update_localuser(mContext, userInfo);
	}

	/**
	 * Everything runs under the list's lock so no lookup sees the list half rebuilt.
	 */
	public void updateLinkageDev() {
		DevInfo tmpDev, masterDevInfo = null;
		ArrayList<UserInfo> exist_local_user = null;
		DevInfo[] cur_inner_community_dev = null;
		UserInfo virtual_user = null;
		synchronized (userlist) {
			// Record the current master devices before clearing the list, because the rebuilt
			// entries copy upgrade state from them below.
			for (UserInfo user : userlist) {
				masterDevInfo = user.getMasterDeviceInfo();
				if (masterDevInfo != null) {
					historyDev.put(masterDevInfo.handle, masterDevInfo);
				}
			}
			userlist.clear();

			cur_inner_community_dev = LinkageManager.getInstance().getCurInnerCommunityDevs();
			SQLiteHelper sql_helper = SQLiteHelper.getInstance();
			exist_local_user = sql_helper.getLocalDevType(CLibApplication.getAppContext());

			if (cur_inner_community_dev != null) {
				for (DevInfo device : cur_inner_community_dev) {
					for (UserInfo tmpInfo : exist_local_user) {
						// A saved row with the same serial number fills in a sub type or extension
						// type the device reports as unknown; values already known are kept.
						if (device.sn == tmpInfo.local_devsn) {
							if (device.sub_type == Slave.IJ_SUBTYPE_UNKOWN) {
								device.sub_type = tmpInfo.local_devtype;
							}
							if (device.ext_type == Slave.IJ_EXTTYPE_UNKOWN) {
								device.ext_type = tmpInfo.local_devExtType;
							}
							break;
						}
					}
					DevLocalInfoUtil.getInstance().setDevType(device);
					virtual_user = device.buildVirtualUserInfo();
					virtual_user.resetAllSubObjectInfo();
					tmpDev = historyDev.get(device.handle);
					// Carrying upInfo and rfSlaveUpgrade over keeps an upgrade in progress visible
					// after the list is rebuilt.
					if (tmpDev != null) {
						device.upInfo = tmpDev.upInfo;
						device.rfSlaveUpgrade = tmpDev.rfSlaveUpgrade;
					}
					device.filterSlave();
					userlist.add(virtual_user);
					Log.CLib.d("xxxddd update linkage dev,handle = " + device.handle + " sn = "
							+ device.sn + " subtype = " + device.sub_type + " ext type = "
							+ device.ext_type);
				}
			} else {
				// With no community devices the list stays empty.
				Log.CLib.d("xxxddd update linkage dev, dev null");
				userlist.clear();
			}
		}
	}

}
