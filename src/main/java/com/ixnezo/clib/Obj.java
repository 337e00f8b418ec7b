package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * Common part of every object a device holds in its objs array: slaves, USB video inputs,
 * equipments, keys and areas. type tells which kind an entry is; status is the binding state
 * the library reports.
 */
public class Obj
{
	/* type: 1 从设备, 2 USB摄像头, 3 电器 */
	public static final int OBJ_TYPE_USB_VIDEO = 2;

	/* status: 0 未绑定, 1 绑定中, 2 已绑定在线, 3 已绑定离线 */
	public static final int BMS_BIND_ONLINE = 2;

	public int handle;
	public long sn;
	public String name;
	public int type;
	public int status;
	public DevInfo dev_info; // 所属的主设备
	public boolean is_type_last; // 支持列表中同一类型的最后一个

	/**
	 * 显示用的名称，没有名称时显示序列号
	 */
	public String getObjName()
	{
		if (TextUtils.isEmpty(name)) {
			return MyUtils.FormatSn(sn);
		}
		return name;
	}

	/* 已绑定并在线 */
	public boolean isBindingOnline()
	{
		return status == BMS_BIND_ONLINE;
	}

	/**
	 * USB video inputs always carry video; a slave carries video when it is a camera
	 * (dev_type 3, as the camera list treats it).
	 */
	public boolean has_video()
	{
		if (type == OBJ_TYPE_USB_VIDEO) {
			return true;
		}
		return (this instanceof Slave) && ((Slave) this).dev_type == Slave.IJ_003;
	}

	/**
	 * 是否为RF网关下挂的子设备
	 */
	public boolean slaveBelongsGateway()
	{
		return (this instanceof Slave) && dev_info != null && dev_info.isRFGwDev();
	}

	/**
	 * 对象所在区域的名称，不在任何区域时返回“其他”
	 */
	public static String getAreaName(Obj obj, Area[] areas, Context ctx)
	{
		if (obj != null && areas != null) {
			for (Area area : areas) {
				if (area == null || area.items == null) {
					continue;
				}
				for (int item : area.items) {
					if (item == obj.handle) {
						return area.area_name;
					}
				}
			}
		}
		return ctx.getString(R.string.area_other);
	}
}
