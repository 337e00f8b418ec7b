/*
 * Represents one account and its device list, wrapping CLib login, relogin and password calls and
 * the linkage cleanup on logout. The private app_set_login flag is shared state: each login
 * variant except newPasswordLogin sets it, logout clears it, and login and qrLogin do nothing
 * while it is set. dev[0] serves as the master device for type, serial and nickname lookups, and a
 * 12-digit username stands in for the serial when there is no device. updateInfoByOldInfo carries
 * cached local fields from a previous instance into this one.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Map;

public class UserInfo {
	public final static byte DEL_FLAG_RESET = 0;			// 有重置命令，需要删除用户
	public final static byte DEL_FLAG_NONE = 1;				// 无重置命令，不删除用户
	

	protected static SQLiteHelper SQLiteUtils = null;

	public int UserHandle;
	public String username;
	public String password;
	
	public SoftNewestVersionInfo NewestVersionInfo;
	public String local_nickname;
	public long   local_devsn;
	public int local_devtype;
	public int local_devExtType;
	public String local_vendorid;
	public int local_online_counter = 0;
	public String vendor_id;
	public String vendor_url;
	public DevInfo dev[];//device list
	public int num_dev;
	public boolean is_login;
	public int last_err;
	public boolean is_phone_user;
	private boolean app_set_login;
	public int getUserType()
	{
		// Phone users and accounts with no master device get 0; otherwise the master device's
		// sub_type is returned.
		if((!is_phone_user) && dev != null && dev.length > 0 && dev[0] != null) return dev[0].sub_type;
		
		return 0;
	}
	public boolean isAlreadySetLogin(){
		return app_set_login;
	}
	public void setLogin(boolean isLogin){
		app_set_login = isLogin;
	}
	
	public int lookupUserDevInfoSubtype() 
	{
	        int sub_type = 0;
	        DevInfo matser_dev = getMasterDeviceInfo();
	        if (matser_dev != null)
	        {
	        	sub_type = matser_dev.sub_type;
	        }
        	return sub_type;
	}
	
	public long lookupUserDevSn()
	{
		long sn = 0;
		
		DevInfo matser_dev = getMasterDeviceInfo();
        if (matser_dev != null)
        {
        	sn = matser_dev.sn;
        }
        else
        {
        	// With no device list, a 12-digit numeric username is parsed as the serial; anything
        	// else gives 0.
        	sn = tryConvertNameToSn();
        }
        
        return sn;
	}
	
	public DevInfo getMasterDeviceInfo() 
	{
		DevInfo matser_dev = null;
		if (dev != null && dev.length > 0)
		{
			matser_dev = dev[0];
		}
		return matser_dev;
	}
	
	public int login() {
		int result = 0;
		// While the flag is set this returns 0 without contacting native code, so a repeated call
		// is a no-op rather than an error; missing credentials give -1.
		if(!app_set_login){
			if( username == null || password == null){
				result = -1;
			}else{
	      		app_set_login = true;
	        	result = CLib.ClUserLogin(this, username, password, 0);
			}
		}
		return result;
	}
	public DevInfo lookupDevInfoBySn(long sn)
	{
		DevInfo d = null;
		if(dev!=null){
			for(DevInfo i: dev){
				if(i.sn==sn){
					 d=i;
					 break;
				}
			}
		}
		
		return d;
	}
	public int qrLogin(String random, String phone_id){
		int result = 0;
		if(!app_set_login){
			if(phone_id == null){
				result = -1;
			}else{
				app_set_login = true;
				result = CLib.ClUserQrLogin(this, random, phone_id, 0);
			}			
		}
		return result;
	}
	/**
	 * This overload adds a QR device to the given phone-user handle instead of logging this object
	 * in, but still sets and honors the login flag; a null random gives -1.
	 */
	public int qrLogin(int handle, String phone_id, String random){
		int result = 0;
		if(!app_set_login){
			if(random == null){
				result = -1;
			}else{
				app_set_login= true;
				result = CLib.ClPhoneUserAddQrDev(handle, phone_id, random);
			}
		}
		return result;
	}
	/**
	 * This method and forceLogin ignore the current flag and always call native code when both
	 * credentials are non-null.
	 */
	public int linkageConfigLogin() {
		int result = 0;
		if(username == null || password == null){
			result = -1;
		}else{
			app_set_login = true;
			result = CLib.ClSmartConfigLogin(this, username, password, 0);
		}
		return result;
	}
	
	public int forceLogin() {
		int result = 0;
		if(username == null || password == null){
			result = -1;
		}else{
			app_set_login = true;
			result = CLib.ClUserLogin(this, username, password, 0);
		}
		return result;
	}

	public int logout(byte del_flag_reset) {
		int result = 0;
		if(app_set_login){
			app_set_login = false;
			// Linkage cleanup runs only when the app config enables it; the device is removed by
			// the master serial or by the username parsed as a serial, and a parse failure is
			// logged and leaves result at 0.
			if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
				if(dev != null && dev.length >0){
					result = LinkageManager.getInstance().communityDelDev(new long[] { dev[0].sn }, del_flag_reset);
				}else if(nameIsSn()){
					try {
						result = LinkageManager.getInstance().communityDelDev(new long[] { Long.valueOf(username) }, del_flag_reset);
					} catch (Exception e) {
						Log.Activity.d("del community dev " + username
								+ " failed");
					}
				}
			}
		}
		return result;
	}
	
	public int reLogin() {
		int result = 0;
		if( username == null || password == null){
			result = -1;
		}else{
			app_set_login = true;
        	result = CLib.ClUserRelogin(this.UserHandle);
		}
		return result;
	}
	
	public int newPasswordLogin(String new_password) {
		int result = 0;
		if(new_password == null){
			result = -1;
		}else{
			this.password = new_password;
        	result = CLib.ClUserModifyLogin(this.UserHandle, new_password, 0);
		}
		return result;
	}
	
	public void resetAllSubObjectInfo()
	{
		if(dev != null)
		{
			// Bounded by num_dev rather than dev.length, so it relies on num_dev not exceeding the
			// array length.
			for(int i = 0; i < num_dev;i++)
			{	
				if(dev[i] != null)
					dev[i].resetAllSubObjectInfo();
			}
		}
	}
	
	public DevInfo findDevInfoByObjHandle(int handle)
	{
		DevInfo ret =null;
		for(int i = 0; i < this.num_dev;i++)
		{	
			if(dev[i] != null)
			{
				// Matches either the device's own handle or any sub-object it owns, so the handle
				// of a child object resolves to its parent device.
				if(dev[i].handle == handle || dev[i].findObjByHandle(handle)!=null)
				{
					ret = dev[i];
					break;
				}
			}

		}
		
		return ret;
	}
	

	
	public ArrayList<DevInfo> lookupDevInfoBySubype(int sub_type) 
	{
		ArrayList<DevInfo> devlist = new ArrayList<DevInfo>(32);
        if (dev == null || dev.length == 0) {
            return devlist;
        }
        for (int i = 0; i < num_dev; i++)
        {
        	// A sub_type of 0 acts as a wildcard, which is how lookupAllDevInfo returns every
        	// device.
        	if (sub_type == 0 || sub_type == dev[i].sub_type)
        	{
        		devlist.add(dev[i]);
        	}
        }
		return devlist;
	}
	public ArrayList<DevInfo> lookupAllDevInfo() {
		return lookupDevInfoBySubype(0);
	}
    public Map<Integer, ArrayList<DevInfo>> lookupAllSortedDevInfo(int dev_type) {
        return null;
    }
    public void addAPlugV3(UserInfo user,Context ctx){
    	SQLiteUtils = SQLiteHelper.getInstance();
    	UserManager userManager = UserManager.sharedUserManager();
    	ArrayList<UserInfo> users = userManager.getAllUserInfo();
    	// Each existing user's master device, or its cached local serial and password when it has
    	// none, is added to the target user before the local_user table is dropped.
    	for(int i = 0;i < users.size();i++){
    		UserInfo userInfo = users.get(i);
    		DevInfo devInfoV2 = userInfo.getMasterDeviceInfo();
    		if(devInfoV2!=null){
    			CLib.ClUserAddDev(user.UserHandle, MyUtils.FormatSn(devInfoV2.sn), devInfoV2.password);
    		}else{
    			CLib.ClUserAddDev(user.UserHandle, userInfo.local_devsn + "",userInfo.password);
    		}
    	}
    	SQLiteUtils.DelTable(ctx, "local_user");//delete table
    }
    private long tryConvertNameToSn(){
		long sn = 0;    	
		if(nameIsSn()){
			sn = Long.parseLong(username);
		}
		return sn;
    }
    public boolean nameIsSn() 
    {
    	boolean is_sn = false;
		if(username != null && username.length() == 12)
		{//设备序列号命名
			is_sn = true;
			for(int sn_index = 0;sn_index < 12;sn_index++)
			{
				char c_sn = username.charAt(sn_index);
				if(c_sn < '0' || c_sn > '9') 
				{
					is_sn = false;
					break;
				}
			}
		}
		return is_sn;
	}
    
    
    public void updateInfoByOldInfo(int type,UserInfo oldUserInfo){
    	if(oldUserInfo!=null){
			// The login flag follows the old instance so that login and qrLogin keep skipping a
			// session that has already started.
			if(oldUserInfo.isAlreadySetLogin()){
				this.setLogin(true);
			}else{
				this.setLogin(false);	
			}
			if(username==null){
				this.username = oldUserInfo.username;
			}
			// Username and password are filled only when missing; the local fields below are
			// always overwritten from the old object.
			if(password==null || password.isEmpty()){
				this.password=oldUserInfo.password;
			}

			this.local_online_counter = oldUserInfo.local_online_counter;
			this.local_nickname = oldUserInfo.local_nickname;
			this.local_devsn = oldUserInfo.local_devsn;
			this.local_devtype = oldUserInfo.local_devtype;
			this.local_devExtType = oldUserInfo.local_devExtType;
			
			DevInfo devInfo = this.getMasterDeviceInfo();
			DevInfo oldDevInfo = oldUserInfo.getMasterDeviceInfo();
			if( devInfo != null && oldDevInfo != null)
			{

				if( oldDevInfo.upInfo != null){
					oldDevInfo.upInfo.refreshUpInfo(devInfo);
				}

				// A zero local_devtype means none was recorded, so the current device's sub_type
				// is taken.
				if(oldUserInfo.local_devtype == 0)
					this.local_devtype = devInfo.sub_type;
				if( oldDevInfo.rfSlaveUpgrade != null){
					oldDevInfo.rfSlaveUpgrade.refreshUpInfo(devInfo);
				}
				Log.CLib.d("nickname="+devInfo.nickname);
				Log.CLib.d("local_nickname="+local_nickname);
				Log.CLib.d("local_online_counter="+local_online_counter);
				
				// Online with a nickname caches it and resets the counter; online without one
				// reuses the cached name for at most 3 refreshes (counter 0, 1, 2), then clears
				// the cache; offline fills an empty nickname from the cache and resets the
				// counter.
				if (devInfo.is_online)
				{
					if (devInfo.nickname != null && devInfo.nickname.length() > 0) {
						this.local_nickname = devInfo.nickname;
						this.local_online_counter = 0;
					}
					else
					{
						if(this.local_online_counter < 3){ 
							devInfo.nickname = this.local_nickname; 
							this.local_online_counter++;
						}
						else this.local_nickname = "";
					}
				}
				else 
				{
					if(TextUtils.isEmpty(devInfo.nickname) )
					{
						devInfo.nickname = this.local_nickname;
					}
					this.local_online_counter = 0;
				}
				
				// For type 4 with the device online, the local user row is written only when
				// isDiffSqlDevInfo reports a change.
				if(type == 4)
				{
					if(devInfo.is_online)
					{
						if(devInfo.isDiffSqlDevInfo(oldDevInfo))
						{
							SQLiteHelper.getInstance().update_localuser(CLibApplication.getAppContext(),this);
						}
					}
				}
			}
		}
    	
    	
    }
}
