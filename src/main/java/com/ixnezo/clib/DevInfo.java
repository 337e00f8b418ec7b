/*
 * Holds the client-side state of one device: handle, serial number, login and online flags, type
 * codes, and an objs array whose slave entries sit from idx_slave for num_slave positions. Queries
 * over that state compare sub_type and ext_type with Slave constants or with gateway type classes
 * fetched through ShareData, and several also need the Config linkage flag. Builder methods derive
 * virtual DevInfo and UserInfo objects from this device or one of its Slave entries so lists can
 * show them separately. filterSlave rewrites objs and the counts in place, so index-based readers
 * must use the updated values afterwards.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFGWS4Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DevInfo
{
	public static final long CHECK_STATU_STABLE_SPACE = 5000L;
	/**
	 * Login type codes kept in login_type; only LT_UNBIND is tested in this class, by
	 * checkLoginType, which then blocks the action and shows a prompt.
	 */
	public static int LT_NORMAL = 1;
	public static int LT_BIND = 2;
	public static int LT_UNBIND = 3;
	public static int NT_SERVER = 1; // 与服务器有数据交互
	public static int NT_DEVICE = 2; // 直接与设备通信
	public static int NT_DEVICE_OFFLINE = 3; // 离线控制
	public static int DR_MODE_SLAVE = 0;//从设备
	public static int DR_MODE_MASTER = 1;//有从设备的主设备
	public static int DR_MODE_INDPD = 2;//无从设备的独立主设备

	/**
	 * isDevAllOnline treats a non-slave in DISPLAY_STAT_VIRTUAL_ONLINE as online when Config
	 * enables display-stat support, and the virtual builders copy display_stat from the master.
	 */
	public static byte DISPLAY_STAT_VIRTUAL_ONLINE = 1;//虚拟在线，基本上就是虚拟出来，并且没有任何设备与之相连,所以默认是虚拟在线；
	public static byte DISPLAY_STAT_REAL_ONLINE = 2;//已经有实际连接，在此状态下，已经存在设备实际连接上（即android能通过连接获取、控制，所以从此状态判断在线与否）
	public static byte DISPLAY_STAT_OFF_LINE = 3;//断开
	public static byte DISPLAY_STAT_CONNECTING = 4;//正在局域网连接中
	public static byte DISPLAY_STAT_REAL_STAT = 5;

	public int last_err;
	public int handle;
	public long sn = 0L;
	public int num_objs;
	/**
	 * Slave entries occupy objs[idx_slave] up to objs[idx_slave+num_slave-1]; SlaveSupportIR,
	 * ReplaceSlave and getFirstOnlineSlave walk that range, and filterSlave resets idx_slave to 0.
	 */
	public int num_slave;
	public int idx_slave;
	public int net_type;
	public int sub_type;
	/**
	 * Entries can be Obj kinds other than Slave, which is why several scans test instanceof Slave
	 * before casting.
	 */
	public Obj[] objs;
	public String password;
	public String name;
	public String nickname;
	public byte group_id;
	public byte group_type;
	public boolean is_login = false;
	public boolean is_online = false;
	public boolean has_green_net = false;
	public boolean has_rf;
	public int num_equipment;
	public int idx_equipment;
	public boolean has_area;
	public boolean is_slave;
	public Area[] areas;
	public boolean has_alarm;
	public int login_type;
	public boolean has_alarm_swich;
	public int main_handle;// 从设备的主设备handle，非从设备为0
	public int main_type;
	public int obj_status;
	public boolean has_belter = false;
	public int rmt_id;
	public int num_usb_video;
	public int idx_usb_video;
	public boolean has_ir;
	public boolean is_udp_ctrl;
	public int lan_dev_subtype;// 局域网设备的私有子类
	public String[] phone_list;
	public int num_alarm_conf_phone;
	public boolean has_eq_gencode;
	public int ext_type;
	public boolean has_eq_add_by_json;
	public boolean has_scene;
	public boolean has_scene_timer;
	public boolean has_scene_linkage_alarm;
	public long onlineStatuChangeTime;
	public Scene[] scenes;
	public CommUdpInfo com_udp_info;
	public EPlug eplug;
	public boolean status_valid;
	/**
	 * One of the DISPLAY_STAT_* codes; copied unchanged into every virtual device built from this
	 * one.
	 */
	public byte display_stat;
	public int unreadLogs;
	public String vendor_id;
	public String vendor_url;
	public IaWaterHeater waterHeater;
	public IaWaterHeaterA9 waterHeaterA9;
	public IaAirCleaner aircleaner;
	public IaAircondition aircondition;
	public IaAirHeaterYcyt airHeaterYcyt;
	public IaAirHeater airHeater;
	public IaElectricfan eletricFan;
    public IaBathHeaterAupu bathHeaterAupu;
    public IfInfo ifInfo;
	public PhoneHandleDevUpgrade upInfo;
	public boolean dev_ver_is_valid;
	public boolean has_db_rf; //是否支持第二代全数据下发的彩灯
	public boolean is_support_la; //是否支持联动局域网
	public boolean can_bind_phone; //是否支持将设备通过手机绑定

    public AirPlug airPlug;
	public RFSlaveUpgrade rfSlaveUpgrade;
	public boolean has_recv_flag_pkt;
	public LinkageLanInfo la_info;
	public boolean isLanDev;
	public boolean dev_ver_is_too_low;

	public DevInfo()
	{
	}

	/**
	 * Copies only the online/login flags, last error, handle, object counts and slave index; objs
	 * and com_udp_info are shared references, so array changes made through either instance are
	 * seen by both. Type codes, names and all other fields keep their defaults.
	 */
	public DevInfo(DevInfo devTmp)
	{
		this.is_online = devTmp.is_online;
		this.is_login = devTmp.is_login;
		this.last_err = devTmp.last_err;
		this.handle = devTmp.handle;
		this.num_objs =devTmp.num_objs;
		this.num_slave = devTmp.num_slave;
		this.idx_slave = devTmp.idx_slave;
		this.objs = devTmp.objs;
		this.com_udp_info = devTmp.com_udp_info;
	}

	/**
	 * dev must be non-null, since its fields are read before SlaveSupportIR runs. True when the
	 * device itself or any slave has IR, or it has RF, JSON-added equipment or alarm.
	 */
	public static boolean DevAllowAddEq(DevInfo dev)
	{
		return (dev.has_ir || SlaveSupportIR(dev) || dev.has_rf || dev.has_eq_add_by_json || dev.has_alarm);
	}

	public static boolean SlaveSupportIR(DevInfo dev)
	{
		if(null == dev)
			return false;
		// Each entry in the slave range is cast to Slave, so that range must hold only Slave
		// objects.
		for(int i= dev.idx_slave; i < (dev.idx_slave+dev.num_slave); i++)
		{
			Slave s = (Slave)dev.objs[i];
			if(s.has_ir)
				return true;
		}
		return false;
	}

	// 读取本地保存的uuid，没有时从外部存储迁移或重新生成并保存
	public static String getUUID(Context context)
	{
		FileInputStream stream = null;
		// Lookup order: the internal file wins and returns at once; otherwise an external-storage
		// copy is read, deleted and re-saved internally; otherwise a new value comes from
		// MyUtils.getUUID and is saved. After the first call the internal file exists, so later
		// calls take the early branch.
		File file = new File(context.getFilesDir().getPath(), "ihome_p_uuid.txt");
		String uuid = "";
		try
		{
			if (file.exists())
			{
				stream = new FileInputStream(file);
				byte[] buffer = new byte[stream.available()];
				stream.read(buffer);
				uuid = new String(buffer, "utf-8");
				return uuid;
			}

			File extFile = new File(Environment.getExternalStorageDirectory(), "ihome_p_uuid.txt");
			if (extFile.exists())
			{
				// 外部存储中已有的uuid迁移到内部目录后删除
				stream = new FileInputStream(extFile);
				byte[] buffer = new byte[stream.available()];
				stream.read(buffer);
				uuid = new String(buffer, "utf-8");
				if (!extFile.delete())
				{
					Log.Activity.e("zzzccc delete file failed.");
				}
			}
			else
			{
				uuid = MyUtils.getUUID(context);
			}

			// createNewFile returns false when the file already exists; that is only logged and
			// the write below still runs.
			if (!file.createNewFile())
			{
				Log.Activity.e("zzzccc create new file failed.");
			}
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
				out.write(uuid.getBytes("utf-8"));
				out.flush();
			}
			finally
			{
				if (out != null)
				{
					out.close();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is printed and the method returns whatever uuid held at that point
			// instead of throwing.
			e.printStackTrace();
		}
		finally
		{
			// The input stream is closed here on every path, including the early return from the
			// internal file.
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return uuid;
	}

	/**
	 * For each slave entry with the same handle, s is linked back to this device and both the old
	 * Slave and s are passed to RFDevGwInfo.replaceRfLightInfo before the array store, while the
	 * old object is still reachable. Null objs, null s or no slaves leaves objs unchanged.
	 */
	public void ReplaceSlave(Slave s)
	{
		if(null == objs || num_slave<=0 || s == null)
			return;
		for(int i=idx_slave; i< idx_slave+num_slave; i++)
		{
			Obj o = objs[i];
			if(o.handle == s.handle)
			{
				s.dev_info = this;
				RFDevGwInfo.replaceRfLightInfo((Slave)objs[i], s);
				objs[i] = s;
			}
		}
	}

	public static boolean checkLoginType(final int devHandle, Activity context,
										 final Context showContext)
	{
		// Returns false and shows a dismiss-only dialog only when the device found by handle
		// logged in as LT_UNBIND; an unknown handle or any other login type returns true. context
		// owns the dialog, while showContext supplies the strings.
		DevInfo dev = CLib.DevLookup(devHandle);
		if (null != dev && dev.login_type == LT_UNBIND)
		{
			new CustomDialog(context).setMessage(showContext.getString(R.string.bind_phone_authority_tip))
					.setTitle(showContext.getString(R.string.common_prompt)).setCancelable(true)
					.setPositiveButton(showContext.getString(R.string.common_ok),
					new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog, int which,
											CharSequence listDesc) {
							dialog.dismiss();
						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * True only for IJ_101 and IJ_102, the pair that share one label in getDevtypeName and one
	 * image in getDevImg.
	 */
	public boolean isEplug()
	{
		if(sub_type == Slave.IJ_101)
			return true;
		if(sub_type == Slave.IJ_102)
			return true;
		return false;
	}

	public boolean isRouteHoset()
	{
		if ( (sub_type == Slave.IJ_006) ||
				(sub_type == Slave.IJ_007) ||
				(sub_type == Slave.IJ_807) )
		{
			return true;
		}

		return false;
	}
	/**
	 * Needs login, online and an upgrade helper whose current status is UPGRADE_CANUPGRADE; a null
	 * upInfo gives false.
	 */
	public boolean isUpgradeRead()
	{
		if(is_login && is_online && upInfo!=null && upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
			return true;
		return false;
	}

	/**
	 * Linear scan over the first num_objs entries that returns the first match or null, so a later
	 * entry with the same sn is never returned.
	 */
	public Obj findObjBySn(long sn)
	{
		for (int i = 0; i < num_objs; i++)
		{
			if (objs[i].sn == sn)
			{
				return objs[i];
			}
		}
		return null;
	}

	public Obj findObjByHandle(int handle)
	{
		for (int i = 0; i < num_objs; i++)
		{
			if (objs[i].handle == handle)
			{
				return objs[i];
			}
		}
		return null;
	}

	/**
	 * Points each non-null entry's dev_info at this instance; needed when objs is shared with
	 * another DevInfo, such as one made by the copy constructor, whose entries would otherwise
	 * point at the other instance.
	 */
	public void resetAllSubObjectInfo()
	{
		for (int i = 0; i < num_objs; i++)
		{
			if (objs[i] != null)
			{
				objs[i].dev_info = this;
			}
		}
	}

	public static int getSlavehandle1FromDev(DevInfo curdev)
	{
		// Returns the handle of objs[0] only when it is of type 1 and a Slave with dev_type IJ_803
		// or IJ_003; every other case gives 0.
		if ( curdev != null && curdev.objs != null && curdev.objs[0] != null)
		{
			if ( (curdev.objs[0].type == 1)) // 从设备
			{
				Slave s1 = (Slave)curdev.objs[0];
				if  ((s1.dev_type==Slave.IJ_803) || (s1.dev_type == Slave.IJ_003))
				{
					return s1.handle;
				}
			}
		}
		return 0;
	}
	/**
	 * Same checks as isLinkageLanDev plus a non-zero home_id in la_info.
	 */
	public boolean isJoinedOtherCommunity(){
		return Config.getInstance().is_support_linkage &&
				la_info !=null &&la_info.is_valid && la_info.is_la_new
				&& la_info.home_id!=0;
	}

	public boolean isLinkageLanDev() {
		return Config.getInstance().is_support_linkage &&
				la_info !=null &&la_info.is_valid && la_info.is_la_new;

	}
    public boolean isVirturalDev(){
        if ( sub_type == Slave.IJ_VIRTUAL_DEV)
            return true;
        return false;
    }
	// 判断一个设备是不是新的S3网关的家庭/社区
	public boolean isNewS3GwDev() {
		// A gateway whose la_info already records a home is excluded, so an S3 gateway that has
		// joined another community does not count as new.
		return (Config.getInstance().is_support_linkage
				&& sub_type == Slave.IJ_RFGW
				&& ext_type == Slave.ETYPE_IJ_RFGW_3)
				&& !isJoinedOtherCommunity();
	}

	public boolean isSlave() {
		// True for the IJ_RFGW sub type only when none of the three gateway type classes claims
		// the sub_type/ext_type pair.
		return sub_type == Slave.IJ_RFGW && !isRFGwDev();
	}

	// 判断是不是RF的网关设备，包括三种：RF_GATEWAY 、RF_GATEWAY_S3、RF_GATEWAY_S4
	public boolean isRFGwDev() {
		// Each gateway type class is fetched from the ShareData callback in turn and asked with an
		// empty third argument; a class that comes back null is skipped rather than failing the
		// check.
		WuDev gwDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
		if (gwDev != null && gwDev.isMyDev(sub_type, ext_type, "")) {
			return true;
		}
		WuDev gwS3Dev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWS3Dev.class);
		if (gwS3Dev != null && gwS3Dev.isMyDev(sub_type, ext_type, "")) {
			return true;
		}
		WuDev gwS4Dev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWS4Dev.class);
		if (gwS4Dev != null && gwS4Dev.isMyDev(sub_type, ext_type, "")) {
			return true;
		}
		return false;
	}


	public  Slave getFirstOnlineSlave()
	{
		// Returns the first Slave in the slave range whose status is BMS_BIND_ONLINE; other
		// entries are skipped, and null comes back when none is online.
		for (int i = idx_slave; i < idx_slave + num_slave; i++)
		{
			if(objs[i] instanceof Slave){
				Slave s = (Slave) objs[i];
				if (s.status == Obj.BMS_BIND_ONLINE){
					return s;
				}
			}
		}
		return null;
	}

	public ArrayList<Obj> getUnbindObjs()
	{
		// The local list shadows the field, hence this.objs below; the whole array is scanned, not
		// just the slave range, and entries with status 0 are collected.
		ArrayList<Obj> objs = new ArrayList<>();
		if(null != this.objs && this.objs.length > 0)
		{
			for(Obj obj : this.objs)
			{
				if(obj.status == 0)
				{
					objs.add(obj);
				}
			}
		}
		return objs;
	}

	public void bindAllSlave()
	{
		if(null != this.objs && this.objs.length > 0)
		{
			for(Obj obj : this.objs)
			{
				if(obj.status == 0)
				{
					// Sends a join request through CLib for each status-0 entry's sn, with this
					// device's handle; results are not tracked here.
					CLib.ClRFGWJionAction(handle,obj.sn);
				}
			}
		}
	}

	public boolean rfGwFindHutlonNotBindSlave()
	{
		// Only a non-slave IJ_RFGW device is checked; indices idx_slave to num_slave-1 are scanned
		// for an unbound Slave with the ext_type constant below.
		if (sub_type != Slave.IJ_RFGW || is_slave)
		{
			return false;
		}
		for (int i = idx_slave; i < num_slave; i++)
		{
			Obj obj = objs[i];
			if( obj instanceof Slave)
			{
				Slave s = (Slave) obj;
				if (obj.status == 0 && s.ext_type == Slave.ETYPE_IJ_RFDEV_HUTLON)
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean rfGwFoundNotBindSlave()
	{
		// Same device guard as rfGwFindHutlonNotBindSlave, but any entry with status 0 in indices
		// idx_slave to num_slave-1 counts, whatever its kind.
		if (sub_type != Slave.IJ_RFGW || is_slave)
		{
			return false;
		}
		for (int i = idx_slave; i < num_slave; i++)
		{
			if (objs[i].status == 0)
			{
				return true;
			}
		}
		return false;
	}
	public String getDevtypeName(Context context, int dev_type)
	{
		// Starts from the unknown-type string, so an unlisted code keeps it; for example IJ_808
		// gives slave_808, and IJ_101 and IJ_102 share slave_101. The literal case 1 sits beside
		// the Slave constants.
		String devTypeName = context.getString(R.string.slave_unkown_type);
		switch (dev_type)
		{
			case Slave.IJ_007:
				devTypeName = context.getString(R.string.slave_007);
				break;
			case 1:
				devTypeName = context.getString(R.string.slave_001);
				break;
			case Slave.IJ_003:
				devTypeName = context.getString(R.string.slave_003);
				break;
			case Slave.IJ_006:
				devTypeName = context.getString(R.string.slave_006);
				break;
			case Slave.IJ_008:
				devTypeName = context.getString(R.string.slave_008);
				break;
			case Slave.IJ_807:
				devTypeName = context.getString(R.string.slave_807);
				break;
			case Slave.IJ_FANSBOX:
				devTypeName = context.getString(R.string.fansbox);
				break;
			case Slave.IJ_808:
				devTypeName = context.getString(R.string.slave_808);
				break;
			case Slave.IJ_101:
			case Slave.IJ_102:
				devTypeName = context.getString(R.string.slave_101);
				break;
			case Slave.IJ_MAINTYE_SCAN:
				devTypeName = context.getString(R.string.slave_lan_scan);
				break;
			case Slave.IJ_MAINTYE_IA:
				devTypeName = context.getString(R.string.slave_ia);
				break;
		}
		return devTypeName;
	}

	public static int getDevImg(int dev_type)
	{
		// Same mapping style as getDevtypeName but also covers the appliance types; unmatched
		// codes give device_unknown.
		int photo = R.drawable.device_unknown; //未知设备
		switch (dev_type)
		{
			case Slave.IJ_007:
				photo = R.drawable.device_007;
				break;
			case 1:
				photo = R.drawable.device_001e;
				break;
			case Slave.IJ_003:
				photo = R.drawable.device_003;
				break;
			case Slave.IJ_006:
				photo = R.drawable.device_006;
				break;
			case Slave.IJ_008:
				photo = R.drawable.device_008;
				break;
			case Slave.IJ_807:
				photo = R.drawable.device_807;
				break;
			case Slave.IJ_808:
				photo = R.drawable.device_808;
				break;
			case Slave.IJ_101:
			case Slave.IJ_102:
				photo = R.drawable.dev_eplug;
				break;
			case Slave.IJ_AIRCONDITION:
				photo = R.drawable.dev_ia_airconditioner;
				break;
			case Slave.IJ_WATERHEATER:
				photo = R.drawable.dev_ia_waterheater;
				break;
			case Slave.IJ_AIRHEATER:
				photo = R.drawable.dev_ia_heater;
				break;
			case Slave.IJ_AIRCLEANER:
				photo = R.drawable.dev_ia_aircleaner;
				break;
			case Slave.IJ_ELECTRICFAN:
				photo = R.drawable.dev_ia_fan;
				break;
		}
		return photo;
	}

	public static int getDevImgLine(int dev_type)
	{
		// Outline variant of getDevImg: most cases use a _line drawable, but IJ_808 and the
		// appliance types reuse the getDevImg images, and IJ_101 and IJ_102 fall to device_unknown
		// here.
		int photo = R.drawable.device_unknown; //未知设备
		switch (dev_type)
		{
			case Slave.IJ_007:
				photo = R.drawable.device_007_line;
				break;
			case 1:
				photo = R.drawable.device_001e_line;
				break;
			case Slave.IJ_003:
				photo = R.drawable.device_003_line;
				break;
			case Slave.IJ_006:
				photo = R.drawable.device_006_line;
				break;
			case Slave.IJ_008:
				photo = R.drawable.device_008_line;
				break;
			case Slave.IJ_807:
				photo = R.drawable.device_807_line;
				break;
			case Slave.IJ_808:
				photo = R.drawable.device_808;
				break;
			case Slave.IJ_AIRCONDITION:
				photo = R.drawable.dev_ia_airconditioner;
				break;
			case Slave.IJ_WATERHEATER:
				photo = R.drawable.dev_ia_waterheater;
				break;
			case Slave.IJ_AIRHEATER:
				photo = R.drawable.dev_ia_heater;
				break;
			case Slave.IJ_AIRCLEANER:
				photo = R.drawable.dev_ia_aircleaner;
				break;
			case Slave.IJ_ELECTRICFAN:
				photo = R.drawable.dev_ia_fan;
				break;
		}
		return photo;
	}

	public String getShowName()
	{
		// Falls back to the formatted serial number, while getShowNickorName below falls back to
		// name, which may itself be null.
		return (nickname!= null && !nickname.isEmpty()) ? nickname : MyUtils.formatSnShow(sn);
	}
	public String getShowNickorName()
	{
		return (null != nickname && !nickname.equals("")) ? nickname : name;
	}

	/**
	 * 获取组设备的显示短名称
	 *
	 * @return 取组里面的第一个，查到了就返回其昵称，昵称为空或查不到就返回sn的截取出来的字符串
	 */
	public String getGroupDevShowShortName(){
		DevInfo dev = null;
		// Only objs[0] is consulted; when objs is null or its dev_info is unset, this device's own
		// sn is formatted instead.
		if (objs != null)
			dev = objs[0].dev_info;
		if (dev == null)
			return MyUtils
					.FormatSnLastSet(sn);
		else
			return TextUtils.isEmpty(dev.nickname) ? MyUtils
					.FormatSnLastSet(dev.sn)
					: dev.nickname;
	}

	public boolean isDevOnline()
	{

		// A slave needs both the is_online flag and obj_status BMS_BIND_ONLINE; a master uses
		// is_online alone.
		if(is_slave)
		{
			return is_online && (obj_status==Obj.BMS_BIND_ONLINE);
		}
		return is_online;
	}

	/**
	 * 判断设备是否处于所有（虚拟）在线上
	 */
	public boolean isDevAllOnline()
	{
		boolean isOnline = false;
		// A virtual device counts as online at once unless its ext_type is 1; in that case the
		// normal checks below decide.
		if (isVirturalDev() && ext_type != 1)
			return true;

		if (Config.getInstance().is_support_dev_display_stat) {
			if (is_slave) {

				if (display_stat == DISPLAY_STAT_VIRTUAL_ONLINE && status_valid == false) {
				}
			}else{

				// With display-stat support, a non-slave in DISPLAY_STAT_VIRTUAL_ONLINE is online
				// regardless of is_online.
				if (display_stat == DISPLAY_STAT_VIRTUAL_ONLINE)
					return true;
			}
		}



		// A slave is judged here by obj_status alone, unlike isDevOnline, which also needs
		// is_online.
		if (is_slave) {

			isOnline = obj_status == Obj.BMS_BIND_ONLINE;
		}else{

			isOnline = is_online;
		}

		return isOnline;
	}

	public boolean isExistOnlineSlave(int dev_type, int ext_type) {
		boolean isExist = false;
		if (null != objs) {
			// Scans the whole objs array; a match needs bind-online status and both type codes
			// equal. The ext_type parameter shadows the field of the same name.
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof Slave) {
					Slave device = (Slave) objs[i];
					if (device.status == Obj.BMS_BIND_ONLINE
							&& device.dev_type == dev_type
							&& device.ext_type == ext_type) {
						return true;
					}
				}
			}
		}
		return isExist;
	}

	public boolean isSlaveUpgrading() {
		return null != rfSlaveUpgrade && rfSlaveUpgrade.isUpgrading();
	}

	public boolean isWifiUpgrading(){
		return null!=upInfo && upInfo.isUpgrading();
	}

	public boolean isDevVersionLow(){
		// A too-low version is reported only when linkage is supported and dev_ver_is_valid is
		// set, so dev_ver_is_too_low is ignored while the version is not valid.
		return Config.getInstance().is_support_linkage && dev_ver_is_valid && dev_ver_is_too_low;
	}

	// 判断设备列表中，某个设备是否有变化
	public boolean isDiffSqlDevInfo(@NonNull DevInfo dev) {
		// 没有名字
		if (TextUtils.isEmpty(nickname)) {
			// -->旧的SQL表，除昵称之外，没有其他的有效数据，都没有昵称时只比较类型
			if (TextUtils.isEmpty(dev.nickname)) {
				return isDiffType(dev.sub_type, dev.ext_type);
			}
		} else {
			// 有名字，要求之前的列表中，改名成功了
			if (!TextUtils.isEmpty(dev.nickname) && nickname.equals(dev.nickname))
				return isDiffType(dev.sub_type, dev.ext_type);
		}
		// Reached when exactly one side has a nickname or the two differ; for example this named
		// "A" and dev named "B" gives true without comparing types.
		return true;
	}

	/**
	 * 判断类型是否相同
	 * @param new_sub_type 新的主类
	 * @param new_ext_type 新的子类
	 * @return 返回true，表示类型有变化
	 */
	public boolean isDiffType(int new_sub_type, int new_ext_type) {
		return sub_type != new_sub_type || ext_type != new_ext_type;
	}

	public static UserInfo buildAirPlugRcVirtualUserInfo(UserInfo info)
	{
		UserInfo vuserInfo = null;
		// With panel support off or info null, null is returned. A user with a master device lets
		// that device build the result, null unless its type matches; a standalone controller gets
		// a minimal user with no dev array, marked offline through ULGE_DEV_OFFLINE.
		if (Config.IS_SUPPORT_WUKONG_PANEL && null != info) {
			DevInfo dev = info.getMasterDeviceInfo();
			if (dev != null) {
				vuserInfo = dev.buildAirPlugRcVirtualUserInfo();
			} else if (WuDev.isMyType(WukongENHDev.class, info.local_devtype, info.local_devExtType)) {
				// 单独的主控情况，需要手动构造一个UserInfo
				vuserInfo = new UserInfo();
				vuserInfo.local_devtype = Slave.IJ_VIRTUAL_DEV;
				vuserInfo.local_devExtType = 1;
				vuserInfo.UserHandle = info.UserHandle;
				vuserInfo.last_err = CLib.ULGE_DEV_OFFLINE;
				vuserInfo.local_nickname = "";
				return vuserInfo;
			}
		}
		return vuserInfo;
	}

	public UserInfo buildAirPlugRcVirtualUserInfo()
	{
		UserInfo vuserInfo = null;
		// The virtual user shares this handle and login flag; its names come from
		// airPlug.priv_rc.name when set, else empty, and its single dev comes from
		// buildAirPlugRcVirtualDevInfo.
		if (Config.IS_SUPPORT_WUKONG_PANEL && WuDev.isMyType(WukongENHDev.class, sub_type, ext_type))
		{
			vuserInfo = new UserInfo();
			vuserInfo.is_login = is_login;
			vuserInfo.UserHandle = handle;
			if (null != airPlug && null != airPlug.priv_rc && !TextUtils.isEmpty(airPlug.priv_rc.name))
			{
				vuserInfo.username = airPlug.priv_rc.name;
				vuserInfo.local_nickname = airPlug.priv_rc.name;
			}
			else
			{
				vuserInfo.username = "";
				vuserInfo.local_nickname = vuserInfo.username;
			}
			vuserInfo.dev = new DevInfo[]{buildAirPlugRcVirtualDevInfo()};
		}
		return vuserInfo;
	}

	public DevInfo buildAirPlugRcVirtualDevInfo(){
		DevInfo dev = null;
		// Copies status, error, handle, sn, version flags and display_stat, but assigns the
		// literal sub_type 152 and ext_type 1 instead of this device's codes; the airPlug object
		// is shared, not copied.
		if (Config.IS_SUPPORT_WUKONG_PANEL && WuDev.isMyType(WukongENHDev.class, sub_type, ext_type))
		{
			dev = new DevInfo();
			dev.is_login = is_login;
			dev.is_online = is_online;
			dev.last_err =  last_err;
			dev.sub_type = 152;
			dev.ext_type = 1;
			dev.handle = handle;
			dev.nickname = dev.name = "";
			dev.sn = sn;

			dev.dev_ver_is_valid = dev_ver_is_valid;
			dev.dev_ver_is_too_low = dev_ver_is_too_low;

			dev.display_stat = display_stat;
			if (null != airPlug)
			{
				if (null != airPlug.priv_rc && !TextUtils.isEmpty(airPlug.priv_rc.name))
					dev.nickname = airPlug.priv_rc.name;
				else
					dev.nickname = "";

				dev.airPlug = airPlug;
			}
			else
				dev.nickname = "";
		}
		return dev;
	}

	// 为联动家庭中的设备构建一个只含本设备的虚拟user
	public UserInfo buildVirtualUserInfo() {
		UserInfo vuser = new UserInfo();
		vuser.is_login = is_login;
		vuser.last_err = last_err;
		vuser.UserHandle = handle;
		// username is the decimal serial, for example sn 123456 gives "123456", and doubles as
		// display name when nickname is empty.
		vuser.username = String.valueOf(sn);
		vuser.local_nickname = TextUtils.isEmpty(nickname) ? vuser.username : nickname;
		vuser.local_devsn = sn;
		vuser.local_devtype = sub_type;
		vuser.local_devExtType = ext_type;
		vuser.vendor_id = vendor_id;
		vuser.vendor_url = vendor_url;
		// The single dev entry is this instance itself, so later updates to this device show
		// through the virtual user.
		vuser.dev = new DevInfo[] { this };
		vuser.num_dev = 1;
		vuser.setLogin(true); // in the family, so logout takes it out of the family
		return vuser;
	}

	// 为主设备来构建一个API为RF从设备用的虚拟user
	public UserInfo buildRFSlaveVirtualUser(@NonNull Slave slave) {
		// The virtual device takes login/online flags and display_stat from this master, but type
		// codes, handle, sn and status from the slave; it is marked is_slave, so isDevOnline and
		// isDevAllOnline read obj_status for it.
		DevInfo vdev = new DevInfo();
		vdev.is_login = is_login;
		vdev.is_online = is_online;
		vdev.sub_type = slave.dev_type;
		vdev.ext_type = slave.ext_type;
		vdev.handle = slave.handle;         // 设置虚拟出来的设备的handle
		vdev.is_slave = true;               // 设置虚拟设备为子设备
		if (null != slave.dev_info) {       // 设置虚拟设备的主设备handle
			vdev.main_handle = slave.dev_info.handle;
		} else {
			// A slave without dev_info leaves main_handle at 0 and only logs its sn.
			Log.Activity.d("xxxddd slave sn = " + slave.sn);
		}

		vdev.sn = slave.sn;
		vdev.obj_status = slave.status;
		vdev.status_valid = slave.status_valid;
		vdev.display_stat = display_stat;

		// 这里要使用nickname才能取得设备名，list中依旧用的是vir_user.local_nickname
		if (TextUtils.isEmpty(slave.name)) {
			vdev.nickname = String.valueOf(slave.sn);
		} else {
			vdev.nickname = slave.name;
		}

		// 构建从设备的UserInfo
		UserInfo vuser = new UserInfo();
		vuser.is_login = vdev.is_login;
		vuser.UserHandle = slave.handle;
		vuser.username = vdev.nickname;
		vuser.local_nickname = vuser.username;
		vuser.dev = new DevInfo[1];
		vuser.dev[0] = vdev;
		vuser.local_devExtType = vdev.ext_type;
		vuser.local_devtype = vdev.sub_type;
		return vuser;
	}

	// 为主设备来构建一个为了兼容联动老接口的虚拟lkdev
	public DevInfo buildRFSlaveVirtualLkDev(@NonNull Slave slave) {
		DevInfo vdev = new DevInfo();
		vdev.is_login = is_login;
		vdev.is_online = is_online;
		vdev.sub_type = slave.dev_type;
		vdev.ext_type = slave.ext_type;
		vdev.handle = slave.handle;         // 设置虚拟出来的设备的handle
		vdev.is_slave = true;               // 设置虚拟设备为子设备
		if (null != slave.dev_info) {       // 设置虚拟设备的主设备handle
			vdev.main_handle = slave.dev_info.handle;
		} else {
			Log.Activity.d("xxxddd slave sn = " + slave.sn);
		}

		vdev.sn = slave.sn;
		vdev.obj_status = slave.status;
		vdev.status_valid = slave.status_valid;
		vdev.display_stat = display_stat;
		if (TextUtils.isEmpty(slave.name)) {
			vdev.nickname = String.valueOf(slave.sn);
		} else {
			vdev.nickname = slave.name;
		}
		// Unlike buildRFSlaveVirtualUser, the flag-packet and linkage-support fields are copied
		// too, so isSupportLa on the result reflects the slave's own values.
		vdev.has_recv_flag_pkt = slave.has_recv_flag_pkt;
		vdev.is_support_la = slave.is_support_la;
		return vdev;
	}

	// 为主设备来构建一个为方便list列表显示的虚拟user, 这里对所有的从设备都生成这么个结构
	public static UserInfo[] buildRFSlaveVirtualUserInfos(UserInfo info) {

		if (null != info) {

			DevInfo dev = info.getMasterDeviceInfo();
			if (null != dev) {

				UserInfo[] arr = null;

				// With no slaves the array stays null and null is returned. Each virtual user is
				// stored at the slave's own objs index.
				if (dev.num_slave > 0) {
					arr = new UserInfo[dev.num_slave];
				}

				for (int i = dev.idx_slave; i < dev.num_slave; i ++ ) {

					Slave slave = (Slave) dev.objs[i];
					UserInfo vuser = dev.buildRFSlaveVirtualUser(slave);
					arr [i] = vuser;

				}

				return arr;
			}
		}

		return null;
	}

	public static DevInfo buildRFSlaveVirtualDevInfo(int rf_slave_handle, DevInfo real) {
		// Searches the master's slaves for the given handle and returns the DevInfo inside the
		// virtual user built for it; null when real is null or no handle matches.
		if (null != real) {
            if (null != real) {
                for (int i = real.idx_slave; i < real.num_slave; i++) {
                    Slave slave = (Slave) real.objs[i];
                    if (slave.handle == rf_slave_handle) {
                        return real.buildRFSlaveVirtualUser(slave).getMasterDeviceInfo();
                    }
                }
            }
		}

		return null;
	}

	public boolean isSupportChangePwd(){
		// Password change is refused only when linkage is supported and the device is a linkage
		// LAN device or reports linkage support in either form.
		if(Config.getInstance().is_support_linkage && (isLinkageLanDev()|| isSupportLa())){
			return false;
		}
		return true;
	}
	public boolean isSupportLa() {
		// The old form uses this device's own flags, the new form those in com_udp_info; both
		// flags of either pair are enough. Example: has_recv_flag_pkt false but com_udp_info with
		// both set gives true.
		boolean is_support_la_old = has_recv_flag_pkt && is_support_la;
		boolean is_support_la_new = false;
		if (com_udp_info != null) {
			is_support_la_new = com_udp_info.has_recv_flag_pkt && com_udp_info.is_support_la;
		}

		return is_support_la_old ||
				is_support_la_new;
	}

	// 过滤RF网关的从设备：剔除无效的、本地标记为无效的以及网关中不包含的从设备
	public void filterSlave()
	{
		// Non-gateway devices and null or empty arrays are left untouched.
		if (!isRFGwDev() || objs == null || objs.length == 0)
		{
			return;
		}

		ArrayList<Slave> tmpSlaves = new ArrayList<>();
		LocalSlaveInfoUtils localSlaveInfo = new LocalSlaveInfoUtils();

		for (Obj obj : objs)
		{

			if (obj instanceof Slave)
			{
				Slave slave = (Slave)obj;
				// Slaves with a zero sn, dev_type or ext_type are dropped outright.
				if (slave.sn == 0 || slave.dev_type  == 0 || slave.ext_type == 0)//无效的
				{
					continue;
				}
				// 剔除本地标记为无效的从设备，状态为0或2时清除该标记
				if (slave.status == 0 || slave.status == Obj.BMS_BIND_ONLINE) {
					localSlaveInfo.setSlaveInvalid(slave.sn, false);
				} else {
					// For any other status, a slave marked invalid in LocalSlaveInfoUtils is
					// dropped; an unmarked one is kept.
					if (localSlaveInfo.isSlaveInvalid(slave.sn)) {
						continue;
					}
				}
				tmpSlaves.add(slave);
			}
		}

		//rf网关过滤
		RFDevGwInfo.filterGwSlaves(this,tmpSlaves);


		//reset slave
		num_objs = tmpSlaves.size();
		// The counts come from tmpSlaves after RFDevGwInfo.filterGwSlaves has had it, so whatever
		// that call leaves defines the result. objs will hold only slaves, with num_objs equal to
		// num_slave and idx_slave 0, so non-Slave entries are discarded. Example: five entries
		// with one zero-sn slave and one non-Slave leave three if the gateway filter removes none.
		num_slave = tmpSlaves.size();
		idx_slave = 0;

		Obj[] slaveList = null;
		if (num_slave > 0) {
			slaveList = new Obj[num_slave];
			for (int i = 0; i < num_slave; i++) {
				slaveList[i] = tmpSlaves.get(i);
			}
		}

		// With no slaves left, objs becomes null, which callers that check objs for null treat as
		// having no objects.
		objs = slaveList;
	}
}
