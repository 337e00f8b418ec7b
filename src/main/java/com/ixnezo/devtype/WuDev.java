/*
 * Abstract base for device-type descriptors. Each subclass is built with the subtype codes it
 * claims, optional ext-type lists for each subtype and serial-number prefixes, and isMyDev matches
 * an incoming device identity against them. Each instance also keeps a mixed list of UserInfo and
 * DevInfo objects, filled through clearDev and addDev and read back by getLocalDevinfo,
 * getLocalUsers and getPhoneDevs. Display helpers turn a DevInfo's network, login, error and
 * upgrade state into string and color resources, list titles and slide-menu items, relying on
 * subclass hooks such as getScanDevDescRid and getPowerStat. Static helpers resolve a handle,
 * DevInfo or Slave to its WuDev through ShareData's type callback to build names and to convert
 * between ext types and dt types.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevErrInfo;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.SlipItemData;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * 所有设备基类。封装了用户手机和设备的相同操作。
 * 每注册一种新设备均实现此类
 */
public abstract class WuDev {
    /**
     * Category codes returned by getCategory; the base class returns CATEGORY_OTHER unless a
     * subclass overrides it.
     */
    public static final int CATEGORY_WUKONG=1;//物控器

    public static final int CATEGORY_WUNENG=2;//物能器

    public static final int CATEGORY_OTHER=3;//其它
    
    /**
     * Linkage role codes returned by getLnkgType; the combined value 3 equals the bitwise OR of
     * the trigger value 1 and the executor value 2.
     */
    public static final int LNKG_TYPE_NOT_SUPPORT=0;
    public static final int LNKG_TYPE_TRIGGER=1;
    public static final int LNKG_TYPE_EXECUTOR=2;
    public static final int LNKG_TYPE_TRIGGER_AND_EXECUTOR=3;

    public static final int APPLI_TYPE_IGNORE_CNT =0;//非重复操作类型
    public static final int APPLI_TYPE_SECURITY=1;
    public static final int APPLI_TYPE_TEMP_CONTROL=2;
    public static final int APPLI_TYPE_LIGHTING=3;
    public static final int APPLI_TYPE_MINI_APPLIANCE=4;
    /**
     * When ANY_EXTTYPE appears in an extTypes row, isMyDev accepts every ext type for that
     * subtype. INVALID_SUBTYPE is what getMainType returns when no subtypes exist, and isMyDev
     * rejects it outright.
     */
    public static final int ANY_EXTTYPE=0xffff;
    public static final int INVALID_SUBTYPE = 0xffff;
    public static final int UNKOWN_EXTTYPE=0xff;
    public static final int UNKOWN_SUBTYPE_FF=0xff;
    /**
     * Real device type codes; the base getRealDeviceType returns SF_REAL_DEV_TYPE_MAX, one past
     * the last listed code, unless a subclass overrides it.
     */
    public static final int SF_REAL_DEV_TYPE_WUKONG=0;
    public static final int SF_REAL_DEV_TYPE_ENHANCE_WUKONG =1;
	public static final int SF_REAL_DEV_TYPE_MAGICLIGHT=2;
    public static final int SF_REAL_DEV_TYPE_WUNENG=3;
    public static final int SF_REAL_DEV_TYPE_GATEWAY=4;
    public static final int SF_REAL_DEV_TYPE_OTHER=5;
    public static final int SF_REAL_DEV_TYPE_MAX=6;

    public static final int UPDATE_POWER_LOW = 15;
    /**
     * Position matters: subTypes[i] pairs with the row extTypes[i] in isMyDev, and the first entry
     * is the value getMainType reports.
     */
    protected int subTypes[];//该类设备的子类型集合
    /**
     * Row i lists the ext types accepted for subTypes[i]; when the whole array is null, a matching
     * subtype is accepted with any ext type.
     */
    protected int[][] extTypes;
    /**
     * A null list makes isMyDev reject every subtype-0 device, while an empty list accepts any
     * subtype-0 device that has a non-null serial string.
     */
    protected ArrayList<String> snIds;//子类型为0时按sn前缀匹配， snIds内的sn前缀为本类型的设备会返回true
    /**
     * Holds both UserInfo and DevInfo objects side by side; the getters tell them apart with
     * instanceof, and nothing in this class removes entries except clearDev.
     */
    protected ArrayList<Object> devs = new ArrayList<Object>();

    //super power switch state
    public static final int POWER_SWITCH_STAT_ON=0;
    /**
     * Values returned by getPowerStat; getSlipItemByAction uses them to decide between the
     * power-off, power-on and generic power menu items.
     */
    public static final int POWER_SWITCH_STAT_OFF=1;
    public static final int POWER_SWITCH_STAT_NA=2;

    //device control attribute
    public static final int DEV_ATTR_NONE = 0;
    /**
     * Codes returned by getDevAttribute to describe how a device is controlled.
     */
    public static final int DEV_ATTR_SWITCH = 1;//use as switch only
    public static final int DEV_ATTR_DEFENCE = 2;//use as defence only
    public static final int DEV_ATTR_DEFENCE_ENH = 3;//use as defence only, ignore the normal status
    public static final int DEV_ATTR_SWITCH_DEFENCE = 4;//use as switch and defence


    //item button slide action type
    public static final int SLIDE_ACTION_UPGRADE =0;
    /**
     * Each value serves as a bit index in the BitSet from getSlideActions and as an index into the
     * array from getSlideActionsDrawbles. That array has SLIDE_ACTION_MAX slots, so every action
     * must stay below it.
     */
    public static final int SLIDE_ACTION_PRO_ALL=1;
    public static final int SLIDE_ACTION_UN_PRO_ALL=2;
    public static final int SLIDE_ACTION_PRO=3;
    public static final int SLIDE_ACTION_UN_PRO=4;
    public static final int SLIDE_ACTION_POWER=5;
    public static final int SLIDE_ACTION_POWER_ON=6;
    public static final int SLIDE_ACTION_POWER_OFF=7;
    public static final int SLIDE_ACTION_POWER_ON_ALL=8;
    public static final int SLIDE_ACTION_POWER_OFF_ALL=9;
    public static final int SLIDE_ACTION_EDIT=10;
    public static final int SLIDE_ACTION_REPORT_LOSS=11;
    public static final int SLIDE_ACTION_RENAME =12;
    public static final int SLIDE_ACTION_MOD_PWD =13;
    public static final int SLIDE_ACTION_INVITE=14;
    public static final int SLIDE_ACTION_DEL=15;
    public static final int SLIDE_ACTION_GROUP_INFO=16;
    public static final int SLIDE_ACTION_MAX=17;

    /**
     * Leaves extTypes null, so isMyDev matches non-zero subtypes on the subtype alone.
     */
    protected WuDev(int subType[],ArrayList<String> snIds)
    {
        this.subTypes = subType;
        this.snIds = snIds;
    }
    /**
     * extTypes needs at least as many rows as subTypes, because isMyDev reads extTypes at the same
     * index as the matched subtype.
     */
    protected WuDev(int subTypes[],int extTypes[][],ArrayList<String> snIds)
    {
        this.subTypes = subTypes;
        this.extTypes = extTypes;
        this.snIds = snIds;
    }

    /**
     * 检查数据合法性，不属于本类的数据不检查
     * @param info 设备信息
     * @return 合法返回true, 不属同类返回false
     */
    public abstract boolean checkData(DevInfo info);

    /**
     * 在设备树中的图标
     * @return 图片资源id
     */
    public abstract int getDevIconRid();
    /**
     *  在设备树中的图标
     * @return 图片资源id
     */
    public int getDevInRFPageIconRid()
    {//默认设备图标，wunengdev用来标识在rf从设备页面的显示图标
        // Zero means no dedicated icon for the RF slave-device page.
        return 0;
    }

    /**
     * Default ignores the device state and returns the fixed icon; subclasses override it to pick
     * an icon per device.
     */
    public int getDevIconRid(DevInfo info){
        return getDevIconRid();
    }

    public abstract int getDevIconNewRid();
    /**
     *  在设备树中的图标
     * @return 图片资源id
     */
    public int getDevBigIconNewRid(DevInfo info){
        return getDevBigIconNewRid();
    }

    public abstract int getDevBigIconNewRid();
    /**
     *  在设备列表中的tab颜色
     * @return 颜色资源id
     */
    public abstract int getDevListTabColorRid();

    public abstract int getDevDescColor(Context mContext, DevInfo info);

    /**
     * getDevCommStatusString returns 0 only in its online-and-logged-in branch, or when no branch
     * matches. In that case the online string is used, so the result is never left without text.
     */
    public String getDevDescText(Context mContext, DevInfo info){
        int strId = getDevCommStatusString(info);
        if(strId==0)
        {
            strId = R.string.sys_dev_state_online;
        }
        return mContext.getString(strId);
    }

    /**
     * Returns null unless an upgrade is downloading or uploading. In those cases the "X" in the
     * progress string is replaced by the current percentage, and the whole text is colored green.
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context mContext, DevInfo info){
        SpannableStringBuilder mSpSb = null;
        StringBuffer sb;
        int  nameColor;
        if(info.upInfo!=null) {
            if (info.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.DOWNLOADING) {
                sb = new StringBuffer();
                nameColor = mContext.getResources().getColor(R.color.green);
                // For example, a download progress of 40 turns each "X" in the template into "40".
                sb.append(mContext.getString(R.string.v3_upgrate_downprocess).replace("X", String.valueOf(info.upInfo.getDownProcess())));
                int len = sb.length();
                mSpSb = new SpannableStringBuilder(sb);
                mSpSb.setSpan(new ForegroundColorSpan(nameColor), 0, len, Spannable.SPAN_POINT_MARK);
            } else if (info.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPLOADING) {
                sb = new StringBuffer();
                nameColor = mContext.getResources().getColor(R.color.green);
                sb.append(mContext.getString(R.string.v3_upgrate_process).replace("X", String.valueOf(info.upInfo.getProcess())));
                int len = sb.length();
                mSpSb = new SpannableStringBuilder(sb);
                mSpSb.setSpan(new ForegroundColorSpan(nameColor), 0, len, Spannable.SPAN_POINT_MARK);
            }
        }
        return mSpSb;
    }

    /**
     * Maps a CLib login error code to a status string. Any code not listed falls to the logging-in
     * text.
     */
    protected int getDevStatusStringResid(int lasterr)
    {
        int strId;
        switch (lasterr) {
            case CLib.ULGE_BAD_SN: //设备序列号不对
                strId = R.string.sys_dev_err_sn;
                break;
            case CLib.ULGE_BAD_NICKNAME://设备昵称不对
                strId = R.string.sys_dev_err_nikname;
                break;
            case CLib.ULGE_BAD_PASSWORD:// 密码不对
                strId = R.string.sys_dev_err_pwd;
                break;
            case CLib.ULGE_NEED_BIND://设备被绑定了
                strId = R.string.sys_dev_bindness;
                break;
            case CLib.ULGE_FULL_BIND: //绑定的人太多了
                strId = R.string.sys_dev_bind_full;
                break;
            case CLib.ULGE_NETWORK_ERROR:// 网络故障
                strId = R.string.sys_dev_net_err;
                break;
            case CLib.ULGE_SERVER_BUSY: //服务器繁忙 过一段时间再试
                strId = R.string.sys_dev_server_busy;
                break;
            case CLib.ULGE_DEV_OFFLINE:
                strId = R.string.sys_dev_state_offline;
                break;
            case CLib.ULGE_CLONE_DEV:
                strId = R.string.sys_clone_dev;//"串行可能编号重复，多个设备"
                break;
            case 15:
                strId = R.string.sys_err_qrcode;
                break;
            default:
                strId = R.string.sys_dev_state_logining;
                break;
        }
        return strId;
    }

    /**
     * 返回值大于等于0。等于0表示具体值无法取得； 大于0表示具体值字符串id
     * @param info
     * @return
     */
    @ColorRes
    public int getDevCommStatusColor(DevInfo info)
    {
        return getDevCommStatusRes(info, true);
    }
    public int getDevCommStatusString(DevInfo info)
    {
        return getDevCommStatusRes(info, false);
    }

    /**
     * Shared decision path for the string and the color, so each status text is always paired with
     * its color. Checks run in priority order: the phone's network is disabled, the info is null,
     * then the display_stat overrides (only when the config flag is on), then the offline or
     * not-logged-in error mapping, and last the online case. Example: with the network enabled,
     * the flag off, is_online true and last_err equal to ULGE_BAD_PASSWORD, the result is red or
     * the wrong-password string.
     */
    private int getDevCommStatusRes(DevInfo info, boolean isColor)
    {
        int strId = 0;
        int netState = SystemInfo.getInstance().netState;

        if(info!=null){
            // Logs the display-stat inputs on every call, before any branch is chosen.
            Log.Activity.e("ddddd---   is_support_dev_display_stat = " + Config.getInstance().is_support_dev_display_stat +",sn = " + info.sn +",display_stat = "+info.display_stat);
        }

        // A disabled phone network wins over any device state, even when info is null.
        if(netState== SystemInfo.NET_STATE_DISABLED)
        {
            strId = isColor?R.color.red:R.string.sys_net_err;
        }else if(info==null)
        {
            strId = isColor?R.color.green:R.string.sys_connecting;
        }else if(Config.getInstance().is_support_dev_display_stat && info.display_stat == DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE)
        {
            // These three display_stat branches apply only when is_support_dev_display_stat is on;
            // otherwise control falls through to the is_online and is_login flags.
            strId = isColor?R.color.green:R.string.sys_dev_state_online;
        }else if(Config.getInstance().is_support_dev_display_stat && info.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE)
        {
            strId = isColor?R.color.red:R.string.sys_net_err;
        }else if(Config.getInstance().is_support_dev_display_stat && info.display_stat == DevInfo.DISPLAY_STAT_CONNECTING)
        {
            strId = isColor?R.color.green:R.string.sys_connecting;
        }else if( !info.is_online||!info.is_login )// 设备离线 或 设备没有登录
        {
            // ULGE_NONE, ULGE_DEV_OFFLINE and any code above ULGE_MAX are not shown as errors.
            // DEV_OFFLINE shows connecting in green, and the others show logging-in in gray. Every
            // other code shows red with the string from getDevStatusStringResid.
            if( (info.last_err==CLib.ULGE_NONE)
                    ||(info.last_err==CLib.ULGE_DEV_OFFLINE)
                    ||(info.last_err>CLib.ULGE_MAX))
            {
                if(info.last_err==CLib.ULGE_DEV_OFFLINE)
                {
                    strId = isColor?R.color.green:R.string.sys_connecting;
                }else{
                    strId = isColor?R.color.read_gray:R.string.sys_dev_state_logining;
                }
            }else {
                strId = isColor?R.color.red:getDevStatusStringResid(info.last_err);
            }
        }else if(info.is_online&&info.is_login)
        {
            if(isColor)
            {
                // When online and logged in, the color is green only if the UDP sub-device info is
                // present; otherwise it is gray.
                if(isSubDevInfoValid(info)){
                    strId = R.color.green;
                }else{
                    strId = R.color.read_gray;
                }
            }else {
                // Zero tells getDevDescText to substitute the online string.
                strId = 0;
            }
        }
        return strId;
    }


    /**
     * Collects the master device of each UserInfo in devs and skips DevInfo entries. It returns
     * null instead of an empty list, so callers must check for null.
     */
    public ArrayList<DevInfo> getLocalDevinfo() {
        ArrayList<DevInfo> infos = new ArrayList<DevInfo>();
        for (int j = 0; j < devs.size(); j++) {
            if (devs.get(j) instanceof UserInfo) {
                UserInfo user = (UserInfo) devs.get(j);
                if (user != null) {
                    DevInfo info = user.getMasterDeviceInfo();
                    if (info != null) {
                        infos.add(info);
                    }
                }
            }
        }

        return infos.size()>0 ? infos : null;

    }

    public abstract boolean isDevOpen(DevInfo devinfo);

    /**
     * 设置设备开关状态。这里设备名字是描述使用，实际上此函数区分不了manager控制的额设备类型
     * @param info
     * @param open
     * @return 操作是否成功
     */
    public abstract boolean setDevOpen(DevInfo info, boolean open);

    public abstract WuGroup getDevGroup();


    public boolean isDevRunning(DevInfo devinfo){
        // Default treats running as the same thing as open; subclasses with a separate running
        // state override it.
        return isDevOpen(devinfo);
    }

    /**
     * 判断是否能够布防
     * @param devinfo
     * @return
     */
    public boolean isDevDefence(DevInfo devinfo){return isDevOpen(devinfo);}
    /**
     * 布防／撤防
     * @param info
     * @param defence
     * @return
     */
    public boolean setDevDefence(DevInfo info, boolean defence){return setDevOpen(info,defence);}

    public boolean ClRefreshUdpDevinfo(DevInfo info){
        // The conditions short-circuit, so the native refresh runs only when the UDP device info
        // chain is present. The method returns true only if that refresh reports RS_OK.
        return info != null && info.com_udp_info != null && info.com_udp_info.device_info != null
                && CLib.ClCommUdpRefreshDevAllInfo(info.handle) == CLib.RS_OK;
    }

    public boolean ClRefreshTimer(DevInfo info){
        // Base types report that timer refresh is not supported.
        return false;
    }

    public boolean isPowerFull(DevInfo devinfo)
    {
        // Defaults for types without battery or alarm handling: full power, no alarm (0) and no
        // push alarm.
        return true;
    }

    public abstract int getPowerStat(DevInfo devinfo);

    public abstract boolean setPower(DevInfo devinfo, boolean open);


    public int hasAlarm(DevInfo info) {

        return 0;
    }

    public boolean hasPushAlarm(){
        return false;
    }

    /**
     * device type, online is not normal, have alarm
     * for example: gas leakage, smoke lost, battery low, water lost
     */
    public abstract int getDevAttribute();
    /**
     * 获取报警描述
     * @return
     */
    public String getDevCommAlarmMsg(Context mContext,DevErrItem errItem) {
        // Default supplies no alarm text, so callers get null.
        return null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public int getMainType()
    {
        // For example, subTypes {x, y} gives x, and a null or empty array gives INVALID_SUBTYPE.
        return (null != subTypes && subTypes.length>0) ? subTypes[0] : INVALID_SUBTYPE;
    }
    /**
     * 判断是否属于本类型
     * @param subType 设备的子类型
     * @param extType
     * @return
     */
    public boolean isMyDev(int subType, int extType)
    {
        // Passes a null serial, so a device with subtype 0 never matches through this overload.
        return isMyDev(subType, extType, null);
    }

    public boolean isMyDev(int subType, int extType, String snId)
    {
        // A non-zero subtype is matched against subTypes and then, if extTypes is set, against
        // that subtype's ext row. Subtype 0 is matched by serial-number prefix instead.
        if(subTypes==null || subType == WuDev.INVALID_SUBTYPE)// subType=0xffff 表示子类型无效
        {
            return false;
        }
        if (subType != 0) {
            for(int index=0;index<subTypes.length;index++)
            {
                if(subType == subTypes[index]) {
                    if (extTypes==null) {
                        return true;
                    } else {
                        // The row index is the position of the matched subtype. If the ext type is
                        // not in that row, the loop keeps scanning in case the same subtype
                        // appears again later in subTypes.
                        for (int i = 0; i < extTypes[index].length; ++i) {
                            if(extTypes[index][i]==ANY_EXTTYPE || extType==extTypes[index][i]) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            // Subtype 0 reaches this path. With no prefix list, or no serial to test, the device
            // is rejected.
            if (snIds==null) {
                return false;
            }
            if (snId == null) {
                return false;
            }else if(snIds.size()==0) {
                return true;
            }
            for (String snIdItem : snIds) {
                // The length check comes first so substring cannot throw. For example, prefix "AB"
                // matches "ABC1", while the serial "A" is too short to be compared.
                if (snId.length()>=snIdItem.length()&& snIdItem.equals(snId.substring(0, snIdItem.length()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取设备类型分类
     * @return
     */
    public int getCategory()
    {
        return CATEGORY_OTHER;
    }

    public int getCategoryColor(Context context)
    {
        // Default color comes from the app style, not from the device type.
        return AppStyleManager.getStyleRGBColor(context);
    }

    public int getCategoryColor(Context context,DevInfo deviceInfo)
    {
        // Default ignores the device and uses the type-level color.
        return getCategoryColor(context);
    }

    public abstract int getLnkgType();
    public abstract int getAppliType();

    public abstract int getUpgradeTipRid();

    public abstract boolean isSupportGroup();

    public boolean isSupportSetPower()
    {
        return true;
    }

    public boolean isSupportReportLoss()
    {
        return false;
    }

    public boolean isSupportDel(DevInfo devinfo)
    {
        // Deletion is refused for slave devices and for devices whose resolved type class is
        // WuKongRcPanelDev.
        return !(ShareData.getDevTypeCallback().getDevTypeClass(devinfo) instanceof WuKongRcPanelDev) && !devinfo.is_slave;
    }

    public boolean isSupportEdit(DevInfo devinfo)
    {
        // A master device is editable only while online. A slave is editable when its obj_status
        // is 3 or BMS_BIND_ONLINE, whatever its is_online flag says.
        return devinfo != null
                && (!devinfo.is_slave && devinfo.is_online || devinfo.is_slave && (devinfo.obj_status == 3 || devinfo.obj_status == Obj.BMS_BIND_ONLINE));
    }

    /**
     * 清除所有设备
     */
    public void clearDev()
    {
        // Only empties this instance's list; the contained objects are untouched.
        devs.clear();
    }

    public void addDev(Object devinfo)
    {
        // Duplicates are not filtered, so adding the same object twice makes it appear twice in
        // the getters.
        devs.add(devinfo);
    }

    /////////////////////////////////////////slide///////////////////////////////////////////
    public BitSet getSlideActions(DevInfo devinfo)
    {
        // When the device is online and logged in but its version is low, only upgrade, edit and
        // delete are offered, and the method returns early. Otherwise an online device gets power,
        // invite and edit as its checks allow, while an offline or logged-out device gets edit
        // (unless it is the virtual subtype) and delete.
        BitSet actions = new BitSet();
        if(devinfo.is_online && devinfo.is_login)
        {
            if(devinfo.isDevVersionLow())
            {
                actions.set(SLIDE_ACTION_UPGRADE);
                if(isSupportEdit(devinfo))
                {
                    actions.set(SLIDE_ACTION_EDIT);
                }
                if(isSupportDel(devinfo))
                {
                    actions.set(SLIDE_ACTION_DEL);
                }
                return actions;
            }
            if(isSupportSetPower())
            {
                actions.set(SLIDE_ACTION_POWER);
            }
            // Invite is offered only when the share data is valid and the phone user is the super
            // user.
            if(devinfo.airPlug != null && devinfo.airPlug.share_info.is_share_data_valid
                    && devinfo.airPlug.share_info.is_super_user)
            {
                actions.set(SLIDE_ACTION_INVITE);
            }
            if(isSupportEdit(devinfo))
            {
                actions.set(SLIDE_ACTION_EDIT);
            }
        }else{
            // 152为虚拟设备子类型
            if(devinfo.sub_type != Slave.IJ_VIRTUAL_DEV)
            {
                actions.set(SLIDE_ACTION_EDIT);
            }
            if(isSupportDel(devinfo))
            {
                actions.set(SLIDE_ACTION_DEL);
            }
        }
        // Setting a bit that is already set has no effect, so delete appears at most once in the
        // result.
        if(isSupportDel(devinfo))
        {
            actions.set(SLIDE_ACTION_DEL);
        }
        return actions;
    }

    /**
     * Power state and loss flag are read from the type class resolved for devinfo, not from this
     * instance. When no class resolves, an empty item is returned, and actions without a case also
     * leave the item at its defaults.
     */
    public SlipItemData getSlipItemByAction(Context mContext, DevInfo devinfo,int action)
    {
        SlipItemData itemData = new SlipItemData();
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
        if(dev == null){
            return itemData;
        }
        switch (action) {
            case SLIDE_ACTION_PRO:
                itemData.mImgId = R.drawable.slide_defence;
                itemData.mBgColor = R.drawable.selector_label_slide_defence_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.magnet_left_slid_protect);
                break;
            case SLIDE_ACTION_UN_PRO:
                itemData.mImgId = R.drawable.slide_defence_no;
                itemData.mBgColor = R.drawable.selector_label_slide_offence_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.magnet_left_slid_unprotect);
                break;
            case SLIDE_ACTION_POWER:
                int powerStat = dev.getPowerStat(devinfo);
                // The item offers the opposite of the current state: a device that is on shows the
                // power-off item, one that is off shows power-on, and any other state shows the
                // generic power item.
                if(powerStat==POWER_SWITCH_STAT_ON)
                {
                    itemData.mImgId = R.drawable.slide_close;
                    itemData.mBgColor = R.drawable.selector_label_slide_close_bg;
                    itemData.mTxtColor = R.color.white;
                    itemData.mDesc = mContext.getString(R.string.timer_poweroff);
                }else if(powerStat==POWER_SWITCH_STAT_OFF)
                {
                    itemData.mImgId = R.drawable.slide_open;
                    itemData.mBgColor = R.drawable.selector_label_slide_open_bg;
                    itemData.mTxtColor = R.color.white;
                    itemData.mDesc = mContext.getString(R.string.timer_poweron);
                }else {
                    itemData.mImgId = R.drawable.slide_open;
                    itemData.mBgColor = R.drawable.selector_label_slide_open_bg;
                    itemData.mTxtColor = R.color.white;
                    itemData.mDesc = mContext.getString(R.string.timer_power);
                }
                break;
            case SLIDE_ACTION_POWER_ON:
                itemData.mImgId = R.drawable.slide_open;
                itemData.mBgColor = R.drawable.selector_label_slide_open_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.timer_poweron);
                break;
            case SLIDE_ACTION_POWER_OFF:
                itemData.mImgId = R.drawable.slide_close;
                itemData.mBgColor = R.drawable.selector_label_slide_close_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.timer_poweroff);
                break;
            case SLIDE_ACTION_EDIT:
                itemData.mImgId = R.drawable.slide_edit;
                itemData.mBgColor = R.drawable.selector_label_slide_edit_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.common_edit);
                break;
            case SLIDE_ACTION_DEL:
                itemData.mImgId = R.drawable.slide_del;
                itemData.mBgColor = R.drawable.selector_label_slide_delete_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.common_del_dev);
                break;
            case SLIDE_ACTION_REPORT_LOSS: {
                int loss_stat = dev.getLossFlag(devinfo);
                // A flag of 0 shows the un-report-loss item; any other value shows report-loss.
                // The base getLossFlag returns 2, so base types get report-loss.
                if ( loss_stat==0) {
                    itemData.mImgId = R.drawable.slide_unloss;
                    itemData.mBgColor = R.drawable.selector_label_slide_unloss_bg;
                    itemData.mTxtColor = R.color.white;
                    itemData.mDesc = mContext.getString(R.string.common_report_unloss);
                } else {
                    itemData.mImgId = R.drawable.slide_loss;
                    itemData.mBgColor = R.drawable.selector_label_slide_loss_bg;
                    itemData.mTxtColor = R.color.white;
                    itemData.mDesc = mContext.getString(R.string.common_report_loss);
                }
                break;
            }

            default:
                break;
        }
        return itemData;


    }

    public SlipItemData getGroupSlipItemByAction(Context mContext, int action)
    {
        // Group-level counterpart of getSlipItemByAction that does not depend on device state;
        // only the four "all" actions fill the item.
        SlipItemData itemData = new SlipItemData();
        Resources res = mContext.getResources();
        switch (action) {
            case SLIDE_ACTION_PRO_ALL:
                itemData.mImgId = R.drawable.slide_defence;
                itemData.mBgColor = R.drawable.selector_label_slide_defence_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.magnet_left_slid_protect);
                break;
            case SLIDE_ACTION_UN_PRO_ALL:
                itemData.mImgId = R.drawable.slide_defence_no;
                itemData.mBgColor = R.drawable.selector_label_slide_offence_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.magnet_left_slid_unprotect);
                break;
            case SLIDE_ACTION_POWER_ON_ALL:
                itemData.mImgId = R.drawable.slide_open;
                itemData.mBgColor = R.drawable.selector_label_slide_open_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.label_all_open);
                break;
            case SLIDE_ACTION_POWER_OFF_ALL:
                itemData.mImgId = R.drawable.slide_close;
                itemData.mBgColor = R.drawable.selector_label_slide_close_bg;
                itemData.mTxtColor = R.color.white;
                itemData.mDesc = mContext.getString(R.string.label_all_close);
                break;
            default:
                break;
        }
        return itemData;


    }
    ///////////////////////////////////////////////////////////////////////////////////////////

    public boolean compareTo(Object obj1,Object obj2)
    {
        // Compares references only, so two equal but distinct objects give false, and so does a
        // null on either side.
        return obj1 != null && obj2 != null && obj1 == obj2;
    }
    //////////////////////////////////////////////////////////////////////////////////////////

    public void setPowerEffect(SoundUtls soundUitls, boolean open){
        // Plays one of two fixed SoundUtls sounds chosen by the open flag.
        if(open){
            soundUitls.playSound(3);
        }else{
            soundUitls.playSound(2);
        }
    }

    public abstract void gotoControlPage(BaseActivity activity,Bundle bundle);
    public abstract boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bundle);

    protected void gotoSpecificPage(BaseActivity activity,Bundle bundle,Class<?> cls)
    {
        // When either argument is null, nothing is started, so a caller that passes a null bundle
        // gets no navigation.
        if(activity==null||bundle==null)
        {
            return;
        }

        Intent intent = new Intent(activity,cls);
        if(bundle!=null)
        {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public abstract void gotoSmartconfigNextPage(BaseActivity activity,Bundle bundle);

    public abstract int getGroupIconRid();

    public abstract int getGroupNameRid();

    public abstract int getGroupTitleRid();

    /**
     * A nickname is used only when it is non-empty and differs from the decimal serial. Otherwise
     * the styled type name with serial suffix is built. Without devinfo, the user's local nickname
     * is tried first, then the username, then an empty title.
     */
    public SpannableStringBuilder getDevListItemTitle(Context mContext, DevInfo devinfo, UserInfo user) {
        SpannableStringBuilder mSpSb = new SpannableStringBuilder();
        if(devinfo!=null)
        {
            String mDefaultName = String.valueOf(devinfo.sn);
            if(!TextUtils.isEmpty(devinfo.nickname)&&!devinfo.nickname.equals(mDefaultName)){
                mSpSb.append(devinfo.nickname);
            }else{
                mSpSb = buildDevName(mContext,devinfo);
            }
        }else{
            if(user!=null)
            {
                if(!TextUtils.isEmpty(user.local_nickname))
                {
                    mSpSb.append(user.local_nickname);
                }else if(!TextUtils.isEmpty(user.username)){
                    mSpSb.append(user.username);
                }else{
                    mSpSb.append("");
                }
            }else{
                mSpSb.append("");
            }
        }
        return mSpSb;
    }

    /**
     * Plain-text counterpart of getDevListItemTitle with the same nickname rule. The fallback has
     * no serial suffix, and the result is "" when nothing applies.
     */
    public String getDevName(Context mContext, DevInfo devinfo, UserInfo user) {
        String name="";
        if(devinfo!=null)
        {
            String mDefaultName = String.valueOf(devinfo.sn);
            if(!TextUtils.isEmpty(devinfo.nickname)&&!devinfo.nickname.equals(mDefaultName)){
                name=devinfo.nickname;
            }else{
                name=mContext.getResources().getString(getScanDevDescRid(devinfo));
            }
        }else{
            if(user!=null)
            {
                if(!TextUtils.isEmpty(user.local_nickname))
                {
                    name =  user.local_nickname;
                }else if(!TextUtils.isEmpty(user.username)){
                    name = user.username;
                }
            }
        }
        return name;
    }

    /**
     * Builds "description [serial]" with the serial formatted by MyUtils.formatSnLast4Show. Both
     * spans start at len+1, which skips the space, so only the bracketed part is gray and 10dp.
     * For example, a 4-character description puts the span start at index 5, the "[".
     */
    protected SpannableStringBuilder buildDevName(Context context, DevInfo devinfo) {
        StringBuffer sb;
        SpannableStringBuilder mSpSb;
        int  nameColor;
        sb = new StringBuffer();
        nameColor = context.getResources().getColor(R.color.gray);
        sb.append(context.getResources().getString(getScanDevDescRid(devinfo)));
        int len = sb.length();
        sb.append(" [" + MyUtils.formatSnLast4Show(devinfo.sn) + "]");
        int newLen = sb.length();
        mSpSb = new SpannableStringBuilder(sb);

        mSpSb.setSpan(new ForegroundColorSpan(nameColor), len+1, newLen, Spannable.SPAN_POINT_MARK);
        mSpSb.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(context, 10)), len+1, newLen, Spannable.SPAN_POINT_MARK);
        return mSpSb;
    }

    public SpannableString getDevMoreDesc(DevInfo devinfo) {
        // Default has no extra description.
        return new SpannableString("");
    }
    /**
     * getDevDescTextAndColor returns null when no upgrade is running, so an empty description is
     * returned unless the subclass overrides it or upInfo reports status 1 or 3.
     */
    public SpannableString getDevMainDesc(DevInfo devinfo) {
        // Uses the application context rather than an activity one, so it can be called without a
        // caller's context.
        SpannableStringBuilder devDescTextAndColor = getDevDescTextAndColor(CLibApplication.getAppContext(), devinfo);
        return new SpannableString(devDescTextAndColor == null ? "" : devDescTextAndColor.toString());
    }

    /**
     * Same nickname rule as the three-argument overload, but devinfo must be non-null and there is
     * no user fallback.
     */
    public SpannableStringBuilder getDevListItemTitle(Context mContext, @NonNull DevInfo devinfo) {
        SpannableStringBuilder mSpSb = new SpannableStringBuilder();
        String mDefaultName = String.valueOf(devinfo.sn);
        if(!TextUtils.isEmpty(devinfo.nickname)&&!devinfo.nickname.equals(mDefaultName)){
            mSpSb.append(devinfo.nickname);
        }else{
            mSpSb = buildDevName(mContext,devinfo);
        }
        return mSpSb;
    }

    public boolean itemClickAction(Activity act,DevInfo devinfo) {
        // False lets the caller handle the click itself.
        return false;
    }

    public CommTimer getCommTimer(Object devinfo, int timerId) {
        return null;
    }

    public int getRealDeviceType(){
        return SF_REAL_DEV_TYPE_MAX;
    }

    /**
     * Zero means there is no slave-specific text; getWuDevName_(Slave, boolean) then falls back to
     * the no-argument variant.
     */
    public int getScanDevDescRid(Slave slave) {
        return 0;
    };

    public int getScanDevDescRid(DevInfo devinfo) {
        // Resolution chain: the DevInfo variant calls the no-argument one, which calls
        // getGroupTitleRid. A subclass may override at any level.
        return getScanDevDescRid();
    }

    public int getScanDevDescRid() {
        return getGroupTitleRid();
    }

    public Class<?> getTimerEditPageClass()
    {
        // Default timer editor; subclasses return another activity class to change it.
        return PeriodTimerEditActivity.class;
    }
    public ElecApi getElecApi(DevInfo devinfo){
        // com_udp_info itself serves as the ElecApi, but it is returned only when the device
        // reports electricity-stat support, and null otherwise. The timer and error getters below
        // follow the same pattern with their own support flags.
        return (devinfo.com_udp_info != null && devinfo.com_udp_info.is_suppport_elec_stat)?devinfo.com_udp_info:null;
    }

    public TimerApi getTimerApi(DevInfo devinfo){
        return (devinfo.com_udp_info != null && devinfo.com_udp_info.is_support_period_timer)?devinfo.com_udp_info:null;
    }

    public DevErrInfo getErrApi(DevInfo devinfo){
        return (devinfo.com_udp_info != null && devinfo.com_udp_info.is_support_dev_err_info)?devinfo.com_udp_info.dev_err_info:null;
    }

    /**
     * Looks up the type class by subtype and ext type. If none is found, it logs and returns an
     * empty name.
     */
    private static String getWuDevName(int dttype, int extType, String name, long sn, boolean showSubName) {
        String finalName = "";
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(dttype, extType);
        if (dev == null) {
            Log.Activity.e("getWuDevName_() not found wudev! subType=" + dttype + ", extType=" + extType);
            return finalName;
        }

        finalName = getWuDevName_(dev, name, sn, showSubName);

        return finalName;
    }

    /**
     * An invalid nickname is replaced by the type description. When showSubName is set, "[serial]"
     * is appended with no space, unlike buildDevName.
     */
    private static String getWuDevName_(WuDev wudev, String mName, long sn, boolean showSubName) {
        if(wudev == null)
            return null;

        if (isInvalidNickname(mName, sn)) {
            Resources res = CLibApplication.getAppContext().getResources();
            mName = res.getString(wudev.getScanDevDescRid());

            if (showSubName) {
                StringBuffer sb = new StringBuffer(mName);
                sb.append("[").append(MyUtils.formatSnLast4Show(sn)).append("]");
                mName = sb.toString();
            }
        }

        return mName;
    }

    /**
     * Tries the slave-specific description first and falls back to the generic one when it returns
     * 0. A valid slave name is used as-is.
     */
    private static String getWuDevName_(@NonNull Slave slave, boolean showSubName) {
        String finalName = "";
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
        if (dev == null) {
            return finalName;
        }

        if (isInvalidNickname(slave.name, slave.sn)) {
            Resources res = CLibApplication.getAppContext().getResources();
            int descResid = dev.getScanDevDescRid(slave);
            if (descResid == 0) {
                descResid = dev.getScanDevDescRid();
            }
            finalName = res.getString(descResid);

            if (showSubName) {
                StringBuffer sb = new StringBuffer(finalName);
                sb.append("[").append(MyUtils.formatSnLast4Show(slave.sn)).append("]");
                finalName = sb.toString();
            }
        } else {
            finalName = slave.name;
        }

        return finalName;
    }

    /**
     * A nickname is invalid when it is null, empty or exactly the decimal serial. For example, sn
     * 12345 with the nickname "12345" counts as invalid.
     */
    private static boolean isInvalidNickname(String nickName, long sn) {
        boolean isInvalid = true;
        if (!TextUtils.isEmpty(nickName)) {
            isInvalid = nickName.equals(String.valueOf(sn)); // 表示这个昵称无效
        }
        return isInvalid;
    }

    /**
     * Null info logs and gives "". Otherwise the name includes the serial suffix whenever the
     * nickname is invalid.
     */
    public static String getWuDevName(DevInfo info) {
        String finalName = "";
        if (info == null) {
            Log.Activity.e("getWuDevName(DevInfo) dev is null");
            return finalName;
        }

        finalName = getWuDevName(info.sub_type, info.ext_type, info.nickname, info.sn, true);

        return finalName;
    }

    /**
     * Null slave logs and gives ""; otherwise the name is built with the serial suffix.
     */
    public static String getWuDevName(Slave slave) {
        String finalName = "";
        if (slave == null) {
            Log.Activity.e("getWuDevName(Slave) slave is null");
            return finalName;
        }

        finalName = getWuDevName_(slave, true);

        return finalName;
    }

    public static String getWuDevName(int objHandle, boolean phoneUser) {
        String finalName;

        // MyUtils.isObjHandle decides whether the handle names a slave object or a device, and
        // phoneUser selects which lookup is used.
        if (MyUtils.isObjHandle(objHandle)) {
            Slave slave = (Slave) UserManager.getObjByHandle(objHandle, phoneUser);
            finalName = getWuDevName(slave);
        }
        else {
            DevInfo info = getDevInfo(phoneUser, objHandle);
            finalName = getWuDevName(info);
        }

        return finalName;
    }

    public static String getDeviceName(int dttype, int extType) {
        String name = "";

        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(dttype, extType);
        if (dev != null) {
            name = CLibApplication.getAppContext().getResources().getString(dev.getScanDevDescRid());
        }

        return name;
    }

    public static String getDeviceName(int objHandle) {
        String finalName;

        // Unlike getWuDevName(int, boolean), the phone-user choice comes from Config, and
        // showSubName is false, so no serial suffix is added.
        boolean phoneUser = Config.getInstance().getAirPlugIsPhoneUser();
        if (MyUtils.isObjHandle(objHandle)) {
            Slave slave = (Slave) UserManager.getObjByHandle(objHandle, phoneUser);
            finalName = getWuDevName_(slave, false);
        }
        else {
            DevInfo info = getDevInfo(phoneUser, objHandle);
            // A missing device gives an empty name, as in getWuDevName(DevInfo).
            finalName = info == null ? "" : getWuDevName(info.sub_type, info.ext_type, info.nickname, info.sn, false);
        }

        return finalName;
    }

    public static DevInfo getDevInfo(boolean phoneUser, int objHandle) {
        DevInfo info = null;

        if (phoneUser) {
            // A phone user looks the device up directly through CLib. Otherwise the handle is
            // taken as a user handle and that user's master device is returned. The result may be
            // null.
            info = CLib.DevLookup(objHandle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(objHandle);
            if (user != null) {
                info = user.getMasterDeviceInfo();
            }
        }

        return info;
    }

    public static int sDttype2Exttype(int dttype) {
        // 0xFF is the "not found" value: the first slave type that returns something else wins,
        // and if none does, 0xFF is returned.
        int mExtType = 0xFF;

        List<WuDev> wuDevList = ShareData.getDevTypeCallback().getAllSlaveWuDev();

        for (WuDev wuDev : wuDevList) {
            // Each entry of the slave list is treated as an RFSlaveDev.
            RFSlaveDev rfSlaveDev = (RFSlaveDev)wuDev;
            mExtType = rfSlaveDev.dttype2Exttype(dttype);
            if (mExtType != 0xFF) {
                break;
            }
        }

        return mExtType;
    }

    public static int sExttype2Dttype(int extType) {

        // Returns 0 when no type class resolves or when the resolved class is not an RFSlaveDev.
        int mDttype = 0x00;
        WuDev mDevTpye = ShareData.getDevTypeCallback().getDevTypeClass(30, extType);
        if (mDevTpye != null && mDevTpye instanceof RFSlaveDev) {
            RFSlaveDev rfSlaveDev = (RFSlaveDev) mDevTpye;
            mDttype = rfSlaveDev.exttype2DtType(extType);
        }

        return mDttype;
    }

    public int getLossFlag(DevInfo devinfo) {
        // Non-zero default, so getSlipItemByAction shows the report-loss item for types that do
        // not override it.
        return 2;
    }
    public boolean setLossFlag(DevInfo devinfo, boolean is_loss) {
        // Default reports success and changes nothing.
        return true;
    }


    public static boolean isMyType(Class cls, int subType, int extType)
    {
        // Uses the two-argument isMyDev, so a subtype of 0 never matches here.
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(cls);
        if (dev!=null && dev.isMyDev(subType, extType))
        {
            return true;
        }
        return false;
    }

    public boolean isVirtualDev(){
        boolean ret = false;
        // True when any claimed subtype is the virtual-device subtype; subTypes must not be null
        // here.
        for(int item : subTypes){
            if(item == Slave.IJ_VIRTUAL_DEV){
                ret=true;
                break;
            }
        }
        return ret;
    }

    public boolean isWunengDev(){
        boolean ret = false;
        for(int item : subTypes){
            // True when any claimed subtype is one of these three fixed codes.
            if(item == 85 || item == 21 || item == 22){
                ret=true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns only the UserInfo entries of devs, in insertion order, or null when there are none.
     */
    public ArrayList<UserInfo> getLocalUsers() {
        ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
        for (int j = 0; j < devs.size(); j++) {
            if (devs.get(j) instanceof UserInfo) {
                infos.add((UserInfo)devs.get(j));
            }
        }
        return infos.size()>0 ? infos : null;
    }

    /**
     * Returns only the DevInfo entries of devs, in insertion order, or null when there are none.
     */
    public ArrayList<DevInfo> getPhoneDevs() {
        ArrayList<DevInfo> infos = new ArrayList<DevInfo>();
        for (int j = 0; j < devs.size(); j++) {
            if (devs.get(j) instanceof DevInfo) {
                infos.add((DevInfo)devs.get(j));
            }
        }
        return infos.size()>0 ? infos : null;
    }

    public int getGroupType() {
        return 0;
    }

    public static int[] getSlideActionsDrawbles() {
        // A new array is built on each call, indexed by the slide action constants.
        int mSlidesDrawbles[] = new int[SLIDE_ACTION_MAX];
        mSlidesDrawbles[SLIDE_ACTION_UPGRADE] = R.drawable.list_slide_upgrade;
        mSlidesDrawbles[SLIDE_ACTION_PRO_ALL] = R.drawable.slide_defence;
        mSlidesDrawbles[SLIDE_ACTION_UN_PRO_ALL] = R.drawable.slide_defence_no;

        mSlidesDrawbles[SLIDE_ACTION_PRO] = R.drawable.slide_defence;
        mSlidesDrawbles[SLIDE_ACTION_UN_PRO] = R.drawable.slide_defence_no;

        mSlidesDrawbles[SLIDE_ACTION_POWER] = R.drawable.slide_open;
        mSlidesDrawbles[SLIDE_ACTION_POWER_ON] = R.drawable.slide_open;
        mSlidesDrawbles[SLIDE_ACTION_POWER_OFF] = R.drawable.slide_close;

        mSlidesDrawbles[SLIDE_ACTION_POWER_ON_ALL] = R.drawable.slide_open;
        mSlidesDrawbles[SLIDE_ACTION_POWER_OFF_ALL] = R.drawable.slide_close;

        mSlidesDrawbles[SLIDE_ACTION_EDIT] = R.drawable.slide_edit;
        mSlidesDrawbles[SLIDE_ACTION_REPORT_LOSS] = R.drawable.slide_loss;
        mSlidesDrawbles[SLIDE_ACTION_RENAME] = R.drawable.air_plug_phone_set_name;
        mSlidesDrawbles[SLIDE_ACTION_MOD_PWD] = R.drawable.air_plug_phone_set_pwd;

        mSlidesDrawbles[SLIDE_ACTION_INVITE] = R.drawable.list_slide_scan_qr_code;
        mSlidesDrawbles[SLIDE_ACTION_DEL] = R.drawable.slide_del;
        mSlidesDrawbles[SLIDE_ACTION_GROUP_INFO] = R.drawable.ic_rf_light_group_check;
        return mSlidesDrawbles;
    }

    public Class<?> getHistoryActivity()
    {
        return null;
    }
    public Class<?> getHistoryClass()
    {
        return null;
    }


    public Object getSubDevInfo(DevInfo info)
    {
        // Returns the raw UDP device info object, or null when any link in the chain is missing;
        // isSubDevInfoValid applies the same test.
        if(info!=null  && null != info.com_udp_info && info.com_udp_info.device_info!=null){
            return info.com_udp_info.device_info;
        }
        return null;
    }

    public boolean isSubDevInfoValid(DevInfo info){
        return (info!=null && info.com_udp_info!=null && info.com_udp_info.device_info!=null);
    }

    public int[][] getExttypes() {
        // Returns the internal array itself, so changes made by callers affect isMyDev.
        return extTypes;
    }

    protected JSONObject buildConfig(String action, int actionTxt){
        // These builders delegate to LinkageDeviceStatusRevertHelper so that subclasses can build
        // linkage JSON.
        return LinkageDeviceStatusRevertHelper.buildConfig(action,actionTxt);
    }

    protected JSONArray buildSlaveSnJson(long masterSn, long slaveSn){
        return LinkageDeviceStatusRevertHelper.buildSlaveSnJson(masterSn,slaveSn);
    }
    protected JSONArray buildJsonArray(long... sn){
        return LinkageDeviceStatusRevertHelper.buildJsonArray(sn);
    }

    protected JSONArray buildJsonArray(JSONObject... jsonObjects){
        return LinkageDeviceStatusRevertHelper.buildJsonArray(jsonObjects);
    }

    public JSONObject toJsonObject(@NonNull DevInfo devInfo) {
        // Null means this type has no JSON form; subclasses override both overloads.
        return null;
    }

    public JSONObject toJsonObject(@NonNull Slave slave) {
        return null;
    }

    public String printType() {
        // For example, subTypes {5, 6} with a null extTypes gives "subType:5 6 extType:null". Ext
        // rows are flattened with no separator between rows.
        String typeStr;
        if (subTypes != null) {
            typeStr = "subType:";
            for (int i = 0; i < subTypes.length; i++) {
                typeStr = typeStr + subTypes[i] + " ";
            }
        } else {
            typeStr = "subType:" + "null";
        }
        typeStr = typeStr + "extType:";
        if (extTypes != null) {
            for (int i = 0; i < extTypes.length; i++) {
                for (int j = 0; j < extTypes[i].length; j++) {
                    typeStr = typeStr + extTypes[i][j] + " ";
                }
            }
        } else {
            typeStr = typeStr + "null";
        }
        return typeStr;
    }

    public static void saveAllSupportIcon(Context context) throws Exception{
        // Writes the icon of every registered type as a PNG to a test_icon folder under the app's
        // directory on the SD path. Each file is named after the type description plus its list
        // index, so two types with the same description do not overwrite each other.
        FileUtils mFileUtils = new FileUtils(context);
        String sdPath = mFileUtils.getSDPATH();
        String dirPath = sdPath + "/" + mFileUtils.dirForApp() + "/test_icon";
        List<WuDev> mDevList = ShareData.getDevTypeCallback().wuDevs;

        FileUtils.createDir(dirPath);

        for (int i=0;i<mDevList.size();i++){
            WuDev mDev = mDevList.get(i);
            int iconRid = mDev.getDevIconRid();
            int nameRid = mDev.getScanDevDescRid();
            // Types with no icon or no description resource are skipped.
            if(iconRid==0||nameRid==0){
                continue;
            }
            Resources res=context.getResources();
            // The drawable is cast to BitmapDrawable, so the icon resource has to decode to a
            // bitmap.
            BitmapDrawable bmpDraw=(BitmapDrawable)res.getDrawable(iconRid);
            String fileName = context.getString(nameRid) + "_" + i + ".png";
            File file = new File(dirPath + "/" + fileName);
            // An existing file is deleted first, so each run replaces the earlier output.
            if(file.exists()){
                file.delete();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            // Quality 100 is the value passed to compress for PNG; exceptions from the stream
            // propagate to the caller.
            bmpDraw.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        }
    }
}
