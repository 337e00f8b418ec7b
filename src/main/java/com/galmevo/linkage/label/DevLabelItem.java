/*
 * Holds one row of a label or device list: device references, display text, counters and alarm
 * codes, most of them public fields filled in by callers. From devAttr, devIsChild and isOpen it
 * derives how many swipe buttons a row gets and the name, icon and background of each one. Static
 * helpers choose the group description type from a WuGroup, and the description text and colours
 * from alarm and online state. The Spannable display fields are transient, so they are lost on
 * serialization and have to be rebuilt. equals and compareTo follow different identity rules.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so whole items can travel in a Bundle or Intent; the transient Spannable fields
 * come back null.
 */
public class DevLabelItem implements Serializable{
    /**
     * @param devInfo: 设备信息
     */
    public DevInfo devInfo = null;
    /**
     * @param wuDev; 智能设备
     */
    public WuDev wuDev = null;
    /**
     * @param handle; 设备句柄
     */
    public int handle = 0;
    /**
     * @param subType; 设备子类型
     */
    public int subType = 0;
    /**
     * @param extType; 设备扩展类型
     */
    public int extType = 0;
    /**
     * @param sn; 生产编码
     */
    public long sn = 0;
    //-------d--e--v--i--c--e--l--a--b--e--l--------//
    /**
     * @param devName: 设备名称
     */
    public String devName = null;
    /**
     * @param devIcon: 设备图标
     */
    public int devIcon = 0;
    /**
     * @param devDesc: 设备描述
     */
    public CharSequence devDesc = null;
    /**
     * @param isOpen: 是否打开
     */
    public boolean isOpen = false;
     /**
     * @param devIsChild: 是否有子设备,(网关+404)
     */
    public boolean devIsChild = false;
    /**
     * @param onlineDevNum: 在线设备数量,分分组使用
     */
    public int onlineDevNum = 0;
    /**
     * @param openDevNum: 已经打开设备,分组使用
     */
    public int openDevNum = 0;
    /**
     * @param totalDevNum: 分组下设备个数
     */
    public int totalDevNum = 0;
    /**
     * @param alarmLowBatteryNum 电量不足告警数
     */
    public int alarmLowBatteryNum = 0;
    /**
     * @param alarmOtherNum 其它告警数
     */
    public int alarmOtherNum = 0;
    /**@param devAttr 设备属性*/
    public int devAttr = 0;
    /**@param devExistLabel 存在标签*/
    public boolean devExistLabel = false;
    /**
     * @param selected: 是否选中
     */
    public boolean selected = false;

    /**********************************数据缓存**************************************/
    /**
     * @param groupType: 分组设备描述类型 TYPE_GROUP_*****
     */
    public byte groupType = 0;
    /**********************************主要状态**************************************/
    /**
     * @param itemType: 列表项目类型,区分分组/设备列表 TYPE_ITEM_*****
     */
    public byte itemType = 0;
    /**
     * @param devType: 设备类型, 标签/网关+下挂设备/公共设备列表 TYPE_DEV_*****
     */
    public byte devType = 0;

    /**********************************缓存状态****************************************/
    /**
     * @param devBigIcon: 设备图标,设备+标签有效
     */
    public int devBigIcon = 0;
    /**
     * @param devIconColor: 设备图标颜色
     */
    public int devIconColor = 0;
    /**
     * @param devMainContent: 设备主要信息,设备/标签主名称+描述信息
     */
    public transient SpannableStringBuilder devMainContent = null;
    /**
     * @param devDescState: 设备状态描述,设备+标签有效
     */
    public transient SpannableString devDescState = null;
    /**
     * @param devRealTimeState: 设备实时状态信息
     */
    public transient SpannableString devRealTimeState = null;
    /**
     * @param devDescStateColor: 设备状态描述颜色
     */
    public int devDescStateColor = Color.BLACK;
    /**
     * @param devRightIconRid: 设备右边的提示信息,目前为红点
     */
    public int devRightIconRid = 0;
    /**
     * @param devRightDesc: 设备右边的提示信息,目前为未绑定的设备数量
     */
    public String devRightDesc = null;
    /**
     * @param devRightArrowExist: 设备右边的箭头是否存在
     */
    public boolean devRightArrowExist = false;
    /**
     * @param sns: 标签拥有的所有设备sn
     */
    public ArrayList<Long> sns = null;
    /**********************************告警状态****************************************/
    /**
     * @param isAlarm： 告警,0：正常，1：设备电量不足, 2: 发现新告警,3：设备其他告警
     */
    public int isAlarm = 0;
    /**
     * @param childAlarm： 子设备告警,0：正常，1：设备电量不足, 2: 发现新告警,3：设备其他告警
     */
    public int childAlarm = 0;

    /**
     * 设备侧滑
     */
    public enum SlideType {
        NONE,
        OPEN,
        CLOSE,
        DEFENCE,
        OFFENCE,
        OPEN_ALL,
        CLOSE_ALL,
        DEFENCE_ALL,
        OFFENCE_ALL,
        BIND_ALL,
        EDIT,
        DELETE
    }

    /********************************* constant value *************************************/
    /**itemType: 列表项目类型, 0: 标签item*/
    public static final byte TYPE_ITEM_LABEL_LIST = 0;
    /**itemType: 列表项目类型, 1: 设备item*/
    public static final byte TYPE_ITEM_DEV_LIST = 1;


    /**groupType: 分组设备类型*/
    public static final byte TYPE_DEV_NORMAL = 0;
    /**
     * getMainDescColor checks these groupType values: for them only childAlarm 2 or 3 counts as an
     * alarm.
     */
    public static final byte TYPE_GROUP_DEV = 1;
    public static final byte TYPE_GROUP_GATE = 2;
    /**groupDescType: 分组设备描述类型*/
    public static final byte TYPE_GROUP_DESC_ONLINE = 4;
    /**
     * ONLINE (4) is the fallback in getGrouptypeByGroupId, getGroupDescType and getDevClassicDesc;
     * the other three come only from listed WuGroup cases.
     */
    public static final byte TYPE_GROUP_DESC_SWITCH = 1;
    public static final byte TYPE_GROUP_DESC_DEFENCE = 2;
    public static final byte TYPE_GROUP_DESC_POWER = 3;

    /**devType: 设备类型*/
    public static final byte TYPE_DEV_UNBIND = 1;
    /**devType: 局域网扫描设备*/
    public static final byte TYPE_DEV_SCAN_LAN = 2;
    /**devType: 网关下挂设备*/
    public static final byte TYPE_DEV_GW_DEV = 3;
    public static final byte TYPE_DEV_DIS_GW_DEV = 4;
    public static final byte TYPE_DEV_SINGLE = 5;

    /**设备侧滑格子数*/
    public static final int SLIDE_NUM_NONE = 0;
    /**
     * Returned by getSlideNum; the SLIDE_DEV_LIST_* values below are the counts for device-list
     * rows returned by getDevListSlideNum.
     */
    public static final int SLIDE_NUM_CHILD = 1;
    public static final int SLIDE_NUM_GROUP = 2;
    public static final int SLIDE_NUM_GATEWAY = 3;

    /**设备列表侧滑格子数*/
    public static final int SLIDE_DEV_LIST_NONE = 2;
    public static final int SLIDE_DEV_LIST_NORMAL = 3;
    public static final int SLIDE_DEV_LIST_GATEWAY = 4;

    /********************************* Static Method *************************************/
    /**
     * Gets the item description of the group type
     */
    public static byte getGrouptypeByGroupId(WuGroup groupId) {
        // Any WuGroup not named in a case keeps the online description type.
        byte groupType = TYPE_GROUP_DESC_ONLINE;
        // Switching on a null enum throws NullPointerException, so callers must pass a real group.
        switch (groupId) {
            case GROUP_WUNENG:
                groupType = TYPE_GROUP_DESC_POWER;
                break;

            case GROUP_AIRPLUG:
            case GROUP_AIRPLUG_ENH:
            case GROUP_AIRPLUG_MINI:
            case GROUP_ZHCURTAIN:
            case GROUP_THERMOST:
            case GROUP_LINKON:
            case GROUP_DHX:
            case GROUP_CAMERA:
            case GROUP_HEATING:
                groupType = TYPE_GROUP_DESC_SWITCH;
                break;

            case GROUP_GAS:
            case GROUP_INDUCATION:
            case GROUP_SMOKE:
            case GROUP_CH2O:
            case GROUP_CO:
            case GROUP_WATER:
            case GROUP_MEGNETIC:
            case GROUP_DOORLOCK:
            case GROUP_YT_DOORLOCK:
            case GROUP_HUTLON:
                groupType = TYPE_GROUP_DESC_DEFENCE;
                break;
        }
        return groupType;
    }

    /**
     * Get the Device group description according to the item type
     */
    public String getDevGroupDesc(Context context) {
        String desc = "";
        // getGroupDescType only yields 1 to 4, so one case always matches. The cases pass
        // different counters: online and switch/defence both end with onlineDevNum and
        // totalDevNum, while power passes openDevNum and totalDevNum.
        switch (getGroupDescType()) {
            case DevLabelItem.TYPE_GROUP_DESC_ONLINE:
                desc = String.format(context.getString(R.string.label_group_online_desc), onlineDevNum, totalDevNum);
                break;

            case DevLabelItem.TYPE_GROUP_DESC_SWITCH:
                desc = String.format(context.getString(R.string.label_group_switch_desc), openDevNum, onlineDevNum, totalDevNum);
                break;

            case DevLabelItem.TYPE_GROUP_DESC_DEFENCE:
                desc = String.format(context.getString(R.string.label_group_defence_desc), openDevNum, onlineDevNum, totalDevNum);
                break;

            case DevLabelItem.TYPE_GROUP_DESC_POWER:
                desc = String.format(context.getString(R.string.label_group_wuneng_desc), openDevNum, totalDevNum);
                break;
        }
        return desc;
    }

    /**
     * 设备经典描述
     */
    public static String getDevClassicDesc(byte descType) {
        String desc = "";
        // Uses the application context so this static helper needs none from the caller.
        Context context = CLibApplication.getAppContext();
        switch (descType) {
            case TYPE_GROUP_DESC_ONLINE:
                desc = context.getString(R.string.classic_num_desc_online);
                break;

            case TYPE_GROUP_DESC_SWITCH:
                desc = context.getString(R.string.classic_num_desc_open);
                break;

            case TYPE_GROUP_DESC_DEFENCE:
                desc = context.getString(R.string.classic_num_desc_defend);
                break;

            case TYPE_GROUP_DESC_POWER:
                desc = context.getString(R.string.classic_num_desc_wuneng);
                break;

            // Unknown types fall back to the same text as ONLINE.
            default:
                desc = context.getString(R.string.classic_num_desc_online);
                break;
        }
        return desc;
    }

    /**
     * Get the device slide page total number
     */
    public int getDevListSlideNum() {
        int slideNum = SLIDE_DEV_LIST_NORMAL;

        // devAttr 0 gives 2 buttons, 3 gives 4, and every other value gives 3. These are one more
        // than getSlideNum, except that devAttr 0 gives 2 here but 0 there.
        if (devAttr == 0) {
            slideNum = SLIDE_DEV_LIST_NONE;
        } else if (devAttr == 3) {
            slideNum = SLIDE_DEV_LIST_GATEWAY;
        }

        return slideNum;
    }

    /**
     * Get the device slide page total number
     */
    public int getSlideNum() {
        int slideNum = SLIDE_NUM_GROUP;

        // devAttr is checked before devIsChild, so a child row with devAttr 3 still gets 3
        // buttons. Example: devAttr 1 with devIsChild true gives 1, and with devIsChild false
        // gives 2.
        if (devAttr == 0) {
            slideNum = SLIDE_NUM_NONE;
        } else if (devAttr == 3) {
            slideNum = SLIDE_NUM_GATEWAY;
        } else if (devIsChild) {
            slideNum = SLIDE_NUM_CHILD;
        }

        return slideNum;
    }

    /**
     * Get the Device slide button description
     */
    public String getSlideFirstName(Context context) {
        String slideName = null;

        switch (devAttr) {
            case 0:
                slideName = "";
                break;

            case 1:
            case 4:
                // A child row has one toggle button, so its label follows the current state: an
                // open device shows close. Non-child rows always show open here, because the close
                // action is their second button.
                slideName = devIsChild ?
                        (isOpen ? context.getString(R.string.label_close) : context.getString(R.string.label_open)):
                        context.getString(R.string.label_open);
                break;

            // Same toggle rule as above, using the defence and offence labels.
            case 2:
                slideName = devIsChild ?
                        (isOpen ? context.getString(R.string.label_offence) : context.getString(R.string.label_defence)):
                        context.getString(R.string.label_defence);
                break;

            case 3:
                slideName = context.getString(R.string.label_slide_defence);
                break;
        }

        // A devAttr outside 0 to 4 leaves the name null.
        return slideName;
    }

    public String getSlideSecordName(Context context) {
        String slideSecordName = null;

        // devAttr 3 is tested first, so it keeps its second label even on a child row.
        if (devAttr == 3) {
            slideSecordName = context.getString(R.string.label_slide_offence);
        } else if (devIsChild) {
            // Other child rows have only one button, so the second label is empty.
            slideSecordName = "";
        } else {
            switch (devAttr){
                case 0:
                    slideSecordName = "";
                    break;

                case 1:
                case 4:
                    slideSecordName = context.getString(R.string.label_close);
                    break;

                case 2:
                    slideSecordName = context.getString(R.string.label_offence);
                    break;
            }
        }

        return slideSecordName;
    }

    public String getSlideThirdName(Context context) {
        // Returns the bind label whatever devAttr is; by getSlideNum only devAttr 3 rows have a
        // third button.
        return context.getString(R.string.label_slide_bind);
    }

    public int getSlideFirstIcon() {
        // Starts from the open icon, so an unknown devAttr gets it instead of nothing. The cases
        // mirror getSlideFirstName.
        int slideFirstIcon = R.drawable.label_open;

        switch (devAttr){
            case 0:
                slideFirstIcon = R.drawable.label_open;
                break;

            case 1:
            case 4:
                slideFirstIcon = devIsChild ?
                        (isOpen ? R.drawable.label_close : R.drawable.label_open) :
                        R.drawable.label_open;
                break;

            case 2:
                slideFirstIcon = devIsChild ?
                        (isOpen ? R.drawable.label_offence : R.drawable.label_defence):
                        R.drawable.label_defence;
                break;

            case 3:
                slideFirstIcon = R.drawable.label_defence;
                break;
        }

        return slideFirstIcon;
    }

    /**
     * All three button colours are white, whatever the item's state.
     */
    public int getSlideFirstIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    public int getSlideSecordIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    public int getSlideThirdIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    public int getSlideSecordIcon() {
        int slideSecordIcon = R.drawable.label_close;

        // Child rows (except devAttr 3) get the close icon, in step with their empty second label.
        // Otherwise devAttr 2 and 3 get offence, and everything else gets close.
        if (devIsChild && devAttr != 3) {
            slideSecordIcon = R.drawable.label_close;
        } else {
            switch (devAttr){
                case 0:
                    slideSecordIcon = R.drawable.label_close;
                    break;

                case 1:
                case 4:
                    slideSecordIcon = R.drawable.label_close;
                    break;

                case 2:
                case 3:
                    slideSecordIcon = R.drawable.label_offence;
                    break;
            }
        }

        return slideSecordIcon;
    }

    public int getSlideThirdIcon() {
        return R.drawable.label_all_bind;
    }

    public int getSlideFirstBg() {
        // Backgrounds follow the same devAttr, devIsChild and isOpen cases as getSlideFirstIcon,
        // so icon and background stay matched.
        int slideFirstBg = R.drawable.selector_label_slide_open_bg;

        switch (devAttr){
            case 0:
                slideFirstBg = R.drawable.selector_label_slide_open_bg;
                break;

            case 1:
            case 4:
                slideFirstBg = devIsChild ?
                        (isOpen ? R.drawable.selector_label_slide_close_bg : R.drawable.selector_label_slide_open_bg) :
                        R.drawable.selector_label_slide_open_bg;
                break;

            case 2:
                slideFirstBg = devIsChild ?
                        (isOpen ? R.drawable.selector_label_slide_offence_bg : R.drawable.selector_label_slide_defence_bg):
                        R.drawable.selector_label_slide_defence_bg;
                break;

            case 3:
                slideFirstBg = R.drawable.selector_label_slide_defence_bg;
                break;
        }

        return slideFirstBg;
    }

    public int getSlideSecordBg() {
        int slideSecordBg = R.drawable.selector_label_slide_close_bg;

        // Same branches as getSlideSecordIcon, giving close or offence backgrounds.
        if (devIsChild && devAttr != 3) {
            slideSecordBg = R.drawable.selector_label_slide_close_bg;
        } else {
            switch (devAttr){
                case 0:
                    slideSecordBg = R.drawable.selector_label_slide_close_bg;
                    break;

                case 1:
                case 4:
                    slideSecordBg = R.drawable.selector_label_slide_close_bg;
                    break;

                case 2:
                case 3:
                    slideSecordBg = R.drawable.selector_label_slide_offence_bg;
                    break;
            }
        }

        return slideSecordBg;
    }

    public int getSlideThirdBg() {
        return R.drawable.selector_label_slide_bind_bg;
    }

    /**
     * Get the device group description type
     */
    public byte getGroupDescType() {
        byte groupDescType = TYPE_GROUP_DESC_ONLINE;

        // Items without a WuDev keep the online description type.
        if (wuDev != null) {
            groupDescType = getGrouptypeByGroupId(wuDev.getDevGroup());
        }

        return groupDescType;
    }

    public int getDevGroupSlideNum() {
        int slideNum = 0;

        // Unlike getSlideNum, devIsChild is ignored here, and any devAttr outside 0 to 4 gives 0
        // instead of 2.
        if (devAttr == 3) {
            slideNum = 3;
        } else if (devAttr == 2) {
            slideNum = 2;
        } else if (devAttr == 1 || devAttr == 4) {
            slideNum = 2;
        } else if (devAttr == 0) {
            slideNum = 0;
        }

        return slideNum;
    }

    /**
     * 获取设备在线状态
     */
    public boolean isDevOnline() {
        boolean isOnline = false;
        if (devInfo != null) {
            // Slave devices are judged by obj_status equal to 2; other devices by is_online.
            // Without devInfo the device counts as offline.
            if (devInfo.is_slave) {
                if (devInfo.obj_status == 2) {
                    isOnline = true;
                }
            } else {
                isOnline = devInfo.is_online;
            }
        }
        return isOnline;
    }

    /**
     * 根据状态，获取醒目来源的描述
     *
     * @param context 上下文
     * @param item 数据实体
     * @param dev 设备
     * @param devInfo 设备信息
     */
    public static SpannableString getMainDesc(Context context, DevLabelItem item,
            WuDev dev, DevInfo devInfo) {
        SpannableString str = null;
        // With a null dev the result is null, and item and context are not touched.
        if (dev != null) {
            str = dev.getDevMainDesc(devInfo);
        }
        if (dev != null){
            int isAlarm = dev.hasAlarm(devInfo);
            // Alarm code 3 is paired with alarmOtherNum: a positive count gives the count followed
            // by the alarm_num_desc text (for example 2 gives "2" plus that text), otherwise the
            // generic alarm text is used.
            if (isAlarm == 3) {
                if (item.alarmOtherNum > 0)
                    str = new SpannableString(item.alarmOtherNum + context.
                            getString(R.string.alarm_num_desc));
                else
                    str = new SpannableString(context.getString(R.string.alarm_desc));
            } else if (isAlarm == 1) {
                // Alarm code 1 uses alarmLowBatteryNum in the same way, falling back to the
                // low-battery text.
                if (item.alarmLowBatteryNum > 0) {
                    str = new SpannableString(item.alarmLowBatteryNum + context.getString(R.string.alarm_num_desc));
                } else {
                    str = new SpannableString(context.getString(R.string.alarm_batteraylow_desc));
                }
            } else if (isAlarm == 2) {
                // Alarm code 2 reuses the cached devDescState. That field is transient, so it is
                // null after deserialization until it is rebuilt.
                str = item.devDescState;
            }
        }
        return str;
    }

    /**
     * 主要颜色
     *
     * @param context 上下文
     * @param item 数据实体
     * @param devInfo 设备信息
     * @param isSelect 是否被选中
     */
    public static int getMainIconColor(Context context, DevLabelItem item, DevInfo devInfo, boolean isSelect) {
        int color;

        // Checks run in priority order: selected, no devInfo, any alarm, all online, then the
        // slave or online rule from isDevOnline.
        if (isSelect) {
            color = context.getResources().getColor(R.color.main_color);
        } else {
            if (devInfo == null) {
                color = context.getResources()
                        .getColor(R.color.dev_unbind_offline_error);
            } else {
                // Resolves the WuDev through the shared device-type callback; a null result counts
                // as no alarm.
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                boolean hasAlarm = wuDev != null && wuDev.hasAlarm(devInfo) != 0;
                if (hasAlarm) {
                    color = context.getResources()
                            .getColor(R.color.alarm_color_4);
                } else {
                    if (devInfo.isDevAllOnline()) {
                        color = context.getResources()
                                .getColor(R.color.main_color);
                    } else {
                        if (devInfo.is_slave) {
                            if (devInfo.obj_status == 2) {
                                color = context.getResources()
                                        .getColor(R.color.main_color);
                            } else {
                                color = context.getResources()
                                        .getColor(R.color.dev_unbind_offline_error);
                            }
                        } else {
                            if (devInfo.is_online) {
                                color = context.getResources()
                                        .getColor(R.color.main_color);
                            } else {
                                color = context.getResources()
                                        .getColor(R.color.dev_unbind_offline_error);
                            }
                        }
                    }
                }
            }
        }
        return color;
    }

    /**
     * 設備名称顏色
     *
     * @param context 上下文
     * @param item 数据实体
     */
    public static int getMainDescColor(Context context, DevLabelItem item) {
        boolean hasAlarm = false;
        // On group and gateway rows a childAlarm of 1 does not colour the name. Example:
        // childAlarm 1 on a TYPE_GROUP_GATE row gives black_85, while the same value on another
        // row gives the alarm colour.
        if (item.groupType == TYPE_GROUP_DEV
                || item.groupType == TYPE_GROUP_GATE) {
            hasAlarm = item.childAlarm == 3
                    || item.childAlarm == 2;
        } else {
            hasAlarm = item.childAlarm != 0;
        }
        int color = -1;
        if (hasAlarm) {
            color = context.getResources().getColor(R.color.alarm_color_4);
        } else {
            color = context.getResources().getColor(R.color.black_85);
        }
        return color;
    }

    /**
     * 获取右侧icon的顏色
     *
     * @param context 上下文
     * @param item 数据实体
     */
    public static int getRightImgColor(Context context, DevLabelItem item) {
        // A null item returns 0 instead of a resource colour.
        if (item == null) {
            return 0;
        }
        int color = -1;
        // An alarm takes priority over the right-hand icon, and both over the default colour.
        if (item.isAlarm != 0) {
            color = context.getResources().getColor(R.color.alarm_color_4);
        } else if (item.devRightIconRid != 0) {
            color = context.getResources().getColor(R.color.upgrade);
        } else {
            color = context.getResources().getColor(R.color.black_85);
        }
        return color;
    }
    /********************************* public method *************************************/
    public DevLabelItem(){

    }

    @Override
    public boolean equals(Object o) {
        // A null or non-DevLabelItem argument falls back to Object.equals, which for null is
        // false.
        if (o == null || !(o instanceof DevLabelItem)) {
            return super.equals(o);
        }
        DevLabelItem item = (DevLabelItem) o;
        // The rule is chosen by this item's devIsChild alone. Child rows match on sn plus handle;
        // other rows match on an equal non-null devName or an equal non-null devMainContent.
        if (devIsChild) {
            return sn == item.sn && handle == item.handle;
        } else {
            return (devName != null && devName.equals(item.devName))
                    || (devMainContent != null && devMainContent.equals(item.devMainContent));
        }
    }

    /**
     * Compares this item with another one. True when both are the same item or have the same sn,
     * otherwise the device type decides.
     */
	public boolean compareTo(final DevLabelItem item) {
		boolean isSame = false;

		// Both items need devInfo and wuDev and the same is_slave flag. Otherwise the result is
		// false, even when item is this same object, because the identity check comes later.
		if (item == null || item.devInfo == null || item.wuDev == null || devInfo == null 
				|| wuDev == null || devInfo.is_slave != item.devInfo.is_slave) {	
			return isSame;
		}
		
		// 如果两标签项是同一个或sn相同，直接认为相同
		if (this == item || sn == item.sn) {
			isSame = true;
			return isSame;
		}
		
		// Past the sn check, this item's WuDev must accept the other's subType and extType. Slaves
		// are then compared through the Slave objects looked up by handle, and other devices
		// through their DevInfo.
		if (wuDev.isMyDev(item.subType, item.extType)) {
			if (devInfo.is_slave) {
				Slave cur = MyUtils.getSlaveBySlaveHandle(handle, false);
				Slave other = MyUtils.getSlaveBySlaveHandle(item.handle, false);
				isSame = wuDev.compareTo(cur, other);
			} else {
				isSame = wuDev.compareTo(this.devInfo, item.devInfo);
			}
		}

		return isSame;
	}

    @Override
    public String toString() {
        return "DevLabelItem{" +
                "devMainContent=" + devMainContent +
                ", groupType=" + groupType +
                ", itemType=" + itemType +
                ", devType=" + devType +
                ", devName='" + devName + '\'' +
                ", wuDev=" + wuDev +
                '}';
    }
}
