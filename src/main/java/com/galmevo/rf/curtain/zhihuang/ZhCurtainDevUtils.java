/*
 * Finds curtain motors known to the user manager and resolves their motor info, bound partners and
 * display names. Each lookup first calls UserManager.getObjByHandle. A non-null object means an RF
 * slave reached through a gateway, and null means a Wi-Fi device; the RF or Wi-Fi helper is chosen
 * on that basis. Candidate lists are built from the master device of each logged-in user. Bind
 * searches then filter those lists by the motor info that getMotorInfo reads from the slave's
 * private data or from the Wi-Fi device's UDP info.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ZhCurtainDevUtils {

	/**
	 * Magic values at or below this are treated as unset, and findBindDev returns null for them
	 * without searching.
	 */
	public static final int INVALID_MAGIC = 0;

	/**
	 * Returns curtains the given device may pair with. The branch depends on whether the handle
	 * resolves to an RF object, and the list is rebuilt from current user data on each call.
	 */
	public static List<DevInfo> findAllBindableDev(int devHandle, byte type) {
		Obj obj = UserManager.getObjByHandle(devHandle, false);
		if(obj != null) {
			return findAllRFBindableDev(devHandle, type);
		} else {
			return findAllWifiBindableDev(devHandle, type);
		}
	}

	public static List<DevInfo> findAllCurtainDev(int devHandle) {
		Obj obj = UserManager.getObjByHandle(devHandle, false);
		if(obj != null) {
			//射频帘栖设备
			return findAllRFCurtainDev();
		} else {
			//wifi 帘栖设备
			return findAllWifiCurtainDev();
		}
	}

	private static List<DevInfo> findAllRFBindableDev(int devHandle, byte type) {
		List<DevInfo> retList = new ArrayList<DevInfo>();
		List<DevInfo> devList = findAllCurtainDev(devHandle);
		for (DevInfo devInfo : devList) {
			ZhMotorInfo mot = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
			// A candidate must not be the device itself, must have obj_status 2 and readable motor
			// info, and its type must equal the requested type or be neither 0 nor 1. For example,
			// a request for type 0 accepts types 0 and 2 but rejects type 1.
			if(devInfo.handle != devHandle 
					&& devInfo.obj_status == 2 
					&& mot != null
					&& ((mot.type ==  type) || (mot.type != 0 && mot.type != 1))) {
				retList.add(devInfo);
			}
		}
		return retList;
	}

	/**
	 * Walks the objects of every user's master device and keeps slaves whose dev_type is IJ_RFGW
	 * and whose ext_type is RF_EXT_TYPE_ZH_CURTAIN, wrapping each in a virtual DevInfo built from
	 * its handle and dev_info. Users with no master device or no objects add nothing.
	 */
	private static List<DevInfo> findAllRFCurtainDev() {
		List<DevInfo> retList = new ArrayList<DevInfo>();

		for (UserInfo userInfo : UserManager.sharedUserManager().getAllUserInfo()) {
			DevInfo DevInfo = userInfo.getMasterDeviceInfo();
			if(DevInfo != null && DevInfo.objs != null) {
				int i = 0;
				for(i=0; i<DevInfo.objs.length; i++) {
					Slave slave = DevInfo.objs[i] instanceof Slave ? (Slave) DevInfo.objs[i] : null;
					if(slave != null) {
						if(slave.dev_type == Slave.IJ_RFGW && slave.ext_type == Slave.RF_EXT_TYPE_ZH_CURTAIN) {
							retList.add(DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info));
						}
					}
				}
			}
		}
		return retList;
	}

	private static List<DevInfo> findAllWifiBindableDev(int devHandle, byte type) {
		List<DevInfo> retList = new ArrayList<DevInfo>();
		List<DevInfo> devList = findAllCurtainDev(devHandle);
		for (DevInfo devInfo : devList) {
			ZhMotorInfo mot = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
			// Same filter as the RF variant, except that reachability is tested with is_online
			// instead of obj_status.
			if(devInfo.handle != devHandle 
					&& devInfo.is_online 
					&& mot != null
					&& ((mot.type ==  type) || (mot.type != 0 && mot.type != 1))) {
				retList.add(devInfo);
			}
		}
		return retList;
	}

	private static List<DevInfo> findAllWifiCurtainDev() {
		List<DevInfo> retList = new ArrayList<DevInfo>();
		for (UserInfo userInfo : UserManager.sharedUserManager().getAllUserInfo()) {
			DevInfo DevInfo = userInfo.getMasterDeviceInfo();

			// Only master devices whose sub_type and ext_type both match the curtain constants are
			// kept; their slaves are not examined here.
			if(DevInfo != null
					&& DevInfo.sub_type == Slave.IJ_ZH_CURTAIN
					&& DevInfo.ext_type == Slave.ETYPE_IJ_ZH_CURTAIN) {
				retList.add(DevInfo);
			}
		}
		return retList;
	}

	/**
	 * Returns the first other curtain that shares both magic and motor type with the given device.
	 * It returns null when magic is unset or nothing matches. When several devices match, the
	 * order from findAllCurtainDev decides which one is returned.
	 */
	public static DevInfo findBindDev(int devHandle, int magic, byte type) {
		DevInfo DevInfo = null;
		if(magic <= INVALID_MAGIC) {
			return null;
		}
		
		Obj obj = UserManager.getObjByHandle(devHandle, false);
		if(obj != null) {
			//射频帘栖设备
			DevInfo = findRFBindDev(devHandle, magic, type);
		} else {
			//wifi 帘栖设备
			DevInfo = findWifiBindDev(devHandle, magic, type);
		}
		return DevInfo;
	}

	public static DevInfo findRFBindDev(int devHandle, int magic, int type) {
		List<DevInfo> devList = findAllCurtainDev(devHandle);
		for (DevInfo devInfo : devList) {
			ZhMotorInfo mot = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
			// Unlike the bindable filter, the type must match exactly here, and the device itself
			// is skipped even when its own magic matches.
			if(devInfo.handle != devHandle 
					&& devInfo.obj_status == 2
					&& mot != null 
					&& mot.magic == magic
					&& mot.type == type){
				return devInfo;
			}
		}
		return null;
	}

	public static DevInfo findWifiBindDev(int devHandle, int magic, int type) {
		List<DevInfo> devList = findAllCurtainDev(devHandle);
		for (DevInfo devInfo : devList) {
			ZhMotorInfo mot = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
			if(devInfo.handle != devHandle 
					&& devInfo.is_online
					&& mot != null 
					&& mot.magic == magic
					&& mot.type == type){
				return devInfo;
			}
		}
		return null;
	}

	/**
	 * Drops the first three characters of the decimal form and parses the rest, so 123456789 gives
	 * "456789" and returns 456789. Exactly three digits leave nothing to parse and parseInt
	 * throws; fewer than three make substring throw; a remainder beyond int range also makes
	 * parseInt throw.
	 */
	public static int getMagicNumber(long l) {
		String sn = Long.toString(l);
		String magic ;
		magic = sn.substring(3, sn.length());
		return Integer.parseInt(magic);
	}

	public static ZhMotorInfo getMotorInfo(int devHandle) {
		ZhMotorInfo retInfo = null;
		// Any object found for the handle is cast to Slave; a null result sends the lookup to the
		// Wi-Fi device list instead.
		Slave slave = (Slave) UserManager.getObjByHandle(devHandle, false);
		if(slave != null) {
			//射频帘栖设备
			retInfo = getRFMotorInfo(slave);
		} else {
			//wifi 帘栖设备
			retInfo = getWifiMotorInfo(devHandle);
		}
		return retInfo;
	}

	/**
	 * Returns motor info only for IJ_RFGW slaves of the RF_EXT_TYPE_ZH_CURTAIN type whose rfdev is
	 * present; the private data object is cast directly to ZhMotorInfo.
	 */
	private static ZhMotorInfo getRFMotorInfo(Slave slave) {
		if(slave != null &&slave.dev_type == Slave.IJ_RFGW 
				&& slave.ext_type == Slave.RF_EXT_TYPE_ZH_CURTAIN) {
			if(slave.rfdev != null) {
				return (ZhMotorInfo) slave.rfdev.dev_priv_data;
			}
		}
		return null;
	}
    /**
     * Rounds a percentage up to the next multiple of ten: 43 becomes 43 + (10 - 3) = 50, while 0,
     * 70 and 100 stay as they are. Values outside 0..100 are returned unchanged.
     */
    public static int getRoundTenPercent(int progress){
        if(progress >=0 && progress <=100 ){
            if(progress % 10 != 0){
                progress += 10 - progress %10;
            }

        }
        return progress;
    }
	/**
	 * Wi-Fi devices carry their motor info in com_udp_info.device_info. Null is returned when the
	 * device, its UDP info or that field is missing.
	 */
	private static ZhMotorInfo getWifiMotorInfo(int devHandle) {
		DevInfo tgtDev = MyUtils.getDevByHandle(devHandle, false);
		if(tgtDev != null 
				&& tgtDev.com_udp_info != null) {
			if(tgtDev.com_udp_info.device_info != null) {
				return (ZhMotorInfo) tgtDev.com_udp_info.device_info;
			}
		}
		return null;
	}
    /**
     * A null device gets the plain curtain title. Otherwise a non-empty title from the device-type
     * class is returned as is. Only when that title is absent or empty does the result become the
     * curtain title followed by MyUtils.formatSnLast4Show of the serial in brackets.
     */
    public static SpannableStringBuilder getShowName(DevInfo info){
        SpannableStringBuilder showName = new SpannableStringBuilder();
        Context context =CLibApplication.getInstance();
        if (info == null) {
            showName.append(context.getString(R.string.curtain_dev_list_title));
            return showName;
        }
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(info);
        SpannableStringBuilder styleTitle;
        if (wudev != null) {
            styleTitle = wudev.getDevListItemTitle(context, info);
            if (!TextUtils.isEmpty(styleTitle)) {
                showName = styleTitle;
                return showName;
            }
        }
        showName.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
        showName.append(" [");
        showName.append(MyUtils.formatSnLast4Show(info.sn));
        showName.append("]");
        return showName;
    }
    /**
     * Uses the same fallback order as getShowName, but the final label depends on the motor type
     * read through getMotorInfo, so it follows type changes once motor info arrives.
     */
    public static  SpannableStringBuilder getShowNameByType(DevInfo info){
        SpannableStringBuilder showName  = new SpannableStringBuilder();
        Context context =CLibApplication.getInstance();
        if(info == null) {
            showName.append(context.getString(R.string.curtain_dev_list_title));
            return showName;
        }
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(info);
        SpannableStringBuilder styleTitle;
        if(wudev!= null){
            styleTitle = wudev.getDevListItemTitle(context, info);
            if(!TextUtils.isEmpty(styleTitle)){
                showName = styleTitle;
                return  showName;
            }
        }
        // When no motor info is available yet, the device is labelled as a curtain.
        // Type 0 is labelled as a curtain; every other type is labelled as a screen.
        ZhMotorInfo  mot = getMotorInfo(info.handle);
        if(mot == null || mot.type == 0){
            showName.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
        }else{
            showName.append(CLibApplication.getInstance().getString(R.string.curtain_dev_screen));
        }
        showName.append(" [");
        showName.append(MyUtils.formatSnLast4Show(info.sn));
        showName.append("]");
        return showName;
    }
}
