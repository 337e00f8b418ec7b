/*
 * Builds fixed UserInfo objects for tests. Each one holds a logged-in user with one logged-in,
 * online device whose com_udp_info carries preset state for a specific device model, so screens
 * can be shown without a real device.
 */
package com.ixnezo.utils;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;

import java.util.ArrayList;

public class BuildTestOemUserInfo {
	/**
	 * Compile-time flag, set to false here, for code that decides whether to use these test users.
	 */
	public static final boolean DEBUG = false;
	public static UserInfo buildChiffoWall(){
		UserInfo mUser = new UserInfo();
		mUser.is_login = true;
		// Both the user and the device use the same fixed handle, 0x10000001.
		mUser.UserHandle = 0x10000001;
		DevInfo mDev = new DevInfo();
		mDev.is_login = true;
		mDev.is_online = true;
		// sub_type and ext_type pick the device model; each builder pairs them with the matching
		// device_info class.
		mDev.sub_type = 0x1f;
		mDev.ext_type = 1;
		mDev.handle = 0x10000001;
		mDev.nickname = "甲牌";
		CommUdpInfo comminfo = new CommUdpInfo();
		ChiffoWall  wall = new ChiffoWall();
		wall.is_on = true;
		wall.is_fan_working = true;
		wall.is_fire_working=true;
		wall.is_floor_heat_working=true;
		wall.is_radiator_working=true;
		wall.is_pump_working=true;
		wall.is_water_working=true;
		wall.is_water_mode_on=true;
		wall.water_setting_temp=26;
		wall.water_current_temp=26;
		// The pressure value is stored raw, exactly as set here.
		wall.cur_water_pressure=213;
		
		comminfo.device_info = wall;
		mDev.com_udp_info = comminfo;
		DevInfo[] devArr = new DevInfo[1];
		devArr[0] = mDev;
		mUser.dev = devArr;
		return mUser;
	}
	
	public static UserInfo buildTelin(){
		UserInfo mUser = new UserInfo();
		mUser.is_login = true;
		mUser.UserHandle = 0x10000001;
		mUser.username = "乙牌";
		DevInfo mDev = new DevInfo();
		mDev.is_login = true;
		mDev.is_online = true;
		mDev.sub_type = 0x50;
		mDev.ext_type = 1;
		mDev.handle = 0x10000001;
		mDev.nickname = "采暖器";
		CommUdpInfo comminfo = new CommUdpInfo();
		TeLinHeating telin = new TeLinHeating();
		telin.temp = 28;
		// room_temp is set on a different scale from temp (260 versus 28), as this device's data
		// type expects.
		telin.room_temp = 260;
		telin.onoff = true;
		comminfo.device_info = telin;
		mDev.com_udp_info = comminfo;
		DevInfo[] devArr = new DevInfo[1];
		devArr[0] = mDev;
		mUser.dev = devArr;
		return mUser;
	}
	
	public static UserInfo buildYL(){
		UserInfo mUser = new UserInfo();
		mUser.is_login = true;
		mUser.UserHandle = 0x10000001;
		DevInfo mDev = new DevInfo();
		mDev.is_login = true;
		mDev.is_online = true;
		mDev.sub_type = 0x19;
		mDev.ext_type = 1;
		mDev.handle = 0x10000001;
		mDev.nickname = "丙牌温控器";
		CommUdpInfo comminfo = new CommUdpInfo();
		TmcYLInfo tmcYL = new TmcYLInfo();
		tmcYL.temp = 26;
		tmcYL.cur_scene = 1;
		tmcYL.work_mode = 1;
		tmcYL.onoff = true;
		tmcYL.room_temp = 23;
		comminfo.device_info = tmcYL;
		mDev.com_udp_info = comminfo;
		DevInfo[] devArr = new DevInfo[1];
		devArr[0] = mDev;
		mUser.dev = devArr;
		return mUser;
	}
	
	/**
	 * Inserts only the wall-device user, at index 0, so it comes before any real users already in
	 * the list.
	 */
	public static void buildTestUsers(ArrayList<UserInfo> array){
		array.add(0, buildChiffoWall());
	}
}
