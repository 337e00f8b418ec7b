/*
 * Holds the state of one RF lamp: power, RGB channels, brightness l, cold value, modeId and
 * action, plus remote bindings and an optional advance group. Several fields change meaning with
 * lamp type. Layer lamps keep the layer mode in r, the lower layer in b and l, and the upper layer
 * in cold and action. Light belts use cold as the pause flag and action as the speed.
 * setLightState sends the whole object through CLib, either to the gateway for an advance group or
 * to each device handle.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import com.ixnezo.utils.MyUtils;

import java.util.List;

public class RFLightState {
    public static final int RF_LIGHT_MODEID_READ = 3; // 阅读
    public static final int RF_LIGHT_MODEID_LIGHT = 1; // 明亮
    public static final int RF_LIGHT_MODEID_MOONLIGHT = 2;// 月光
    public static final int RF_LIGHT_MODEID_AUTO = 71;//自动
    public static final int RF_LIGHT_MODEID_NEON = 70;//霓虹
    public static final int RF_LIGHT_MODEID_TIME = 69;//时间
    public static final int RF_LIGHT_MODEID_PROFUSION = 68;//多彩
    public static final int RF_LIGHT_MODEID_PART = 67;//部分
    public static final int RF_LIGHT_MODEID_THINK = 66;//思考
    public static final int RF_LIGHT_MODEID_COSPLA = 65;//角色扮演
    public static final int RF_LIGHT_MODEID_COLD = 4; // 冷
    public static final int RF_LIGHT_MODEID_WARM = 5; // 暖
    public static final int RF_LIGHT_MODEID_CHARM = 6; // 魅丽
    public static final int RF_LIGHT_RGB_MODEID = 7;    // 纯RGB
    public static final int RF_LIGHT_NIGHT_MODEID = 8;  //夜灯模式
    public static final int RF_LIGHT_ZHONGXING_MODEID = 9; // 中性美白模式
    public static final int RF_LIGHT_BRIGHT_MODEID = 10;   //清新明亮

    public static final int RF_LIGHT_MODEID_QICAI_FADE = 89; // 七彩
    public static final int RF_LIGHT_MODEID_QICAI_FLASH = 85; // 七彩闪烁
    public static final int RF_LIGHT_MODEID_QICAI_STROBE = 86;//七彩渐变
    public static final int RF_LIGHT_MODEID_RGB_FLASH = 88;//RGB闪烁
    public static final int RF_LIGHT_MODEID_RGB_FADE = 87;//RGB渐变
    public static final int RF_LIGHT_MODEID_QICAI_AUTO = 90;//七彩自动

    public static final int RF_LIGHT_WARM_MODEID = 11;   //暖色模式

    public static final int RF_LIGHT_COLD_MODE_LIGHT = 100; // 冷白模式情况下，100% 亮度
    public static final int RF_LIGHT_COLD_WARM = 0;            // 暖光
    public static final int RF_LIGHT_COLD_NEUTER = 50;        // 中性光
    public static final int RF_LIGHT_COLD_WHITE = 100;        // 冷白光

    // 几种颜色光
    public static final int RF_LIGHT_COLOR_MOONLIGHT = 0x003949AB;//月光
    public static final int RF_LIGHT_COLOR_COLD = 0x001DE9B6;            // 冷光
    public static final int RF_LIGHT_COLOR_BRIGHT = 0x00FFFFFF;        // 明亮
    public static final int RF_LIGHT_COLOR_WARM = 0x00F29311;            // 温暖
    public static final int RF_LIGHT_COLOR_READ = 0x00FFCD40;            // 读书
    public static final int RF_LIGHT_COLOR_CUTE = 0x00F06292;                //可爱

    public static final int RF_NIGHT_MODE_VALUE = 1;        // 夜灯模式亮度值，暂时设为1，不可设置为0

    public static final int RF_LIGHT_INIT_VALUE = 100;        // RGBC灯亮度初始值
    public static final int RF_LIGHT_INIT_COLD_VALUE = 50;    // 初始化时冷白灯亮度值为50%
    public static final int LED_UI_WC_UPPER = 8;    //上层单暖灯
    public static final int LED_UI_WC_LOWER = 9;    //下层单冷灯
    public static final int LED_UI_WC_DOUBLE = 10;    //上下双层白灯
    public static final int LED_UI_RGB = 11;
    public static final int LED_UI_SMART_SWITCH = 12;
    public static final int LED_UI_POWER_SWITCH = 13;    //电源开关
    public static final int LED_UI_C_ONLY = 14;    //只有白光的灯如桌灯等
    public static final int LED_UT_RGB_BELT = 15;    //rgb灯带带速度带模式
    public static final int LED_FLAGS_DATA = 2;    //是否上报过实时状态标志位，参数状态里有值，flag标志没有
    public static final int LED_FLAGS_POWER_FAULT = 4;    
    public static final int LED_FLGAS_USE_DA = 1;    //下位机是否使用DA控制

    public static final int LIGHT_TYPE_WC_WITH_RGB = 1;
    public static final int LIGHT_TYPE_WC = 2;
    public static final int LIGHT_TYPE_WC_AND_RGB = 3;    //APP新增, 上层白灯, 下层RGB
    public static final int LIGHT_TYPE_WC_LAYER = 4;        //APP新增 双层冷暖只能调冷暖和亮度
    public static final int LIGHT_TYPE_SMART_SWITCH = 5;
    public static final int LIGHT_TYPE_C_ONLY = 6;
    public static final int LIGHT_TYPE_C_OR_RGB = 7;
    public static final int LIGHT_TYPE_RGB_ONLY = 8;
    public static final int LIGHT_TYPE_RGB_BELT = 9;

    public static final int RGB_BELT_PAUSE = 0;
    public static final int RGB_BELT_FLASH = 1;    //七彩闪光
    public static final int RGB_BELT_FADE = 2;    //七彩渐变
    public static final int RGB_BELT_STROBE = 3;    //七彩穿梭

    public static final int WC_LAYER_UPPER = 1;      //上层灯中首层
    public static final int WC_LAYER_LOWER = 2;       //下层灯的底层
    public static final int WC_LAYER_DOUBLE = 3;      //上下层一起控制

    public static final int BELT_MAX_SPEED = 255;
    public static final int MIN_LIGHT_OFFSET =1;        //外部无法调出0亮度 否则会关灯

    /// 颜色 RGBC 状态
    public boolean power;
    public int r, g, b, l, cold, modeId, action;        // l: 亮度值， cold: 冷暖值，action:双T联动值
    /**
     * Used only on the advance path of setLightState, and copied by setAdvance.
     */
    public int gwHandle;

    /**
     * isBigLight scans these bindings for the first advance key.
     */
    public RFLampRmtCtrlInfo[] r_info;
    public int remote_count;
    public int ctrl_mode;
    public int value;
    public boolean is_support_color_temp;
    public boolean is_support_rgb;
    public List<Integer> advanceHandles;
    public List<Long> advanceSns;
    public RFLampRmtCtrlInfo advanceGroup;
    public int lamp_type;
    public byte flag;

    /**
     * A lamp_type of 0 makes isDataInvalid true, and getPageType then treats the lamp as
     * LIGHT_TYPE_WC_AND_RGB.
     */
    public RFLightState(int lamp_type) {
        this.lamp_type = lamp_type;
        resetValues();
    }

    /**
     * Returns null for a null slave or when the private data is not an RFLightState. It assumes
     * rfSlave.rfdev is non-null.
     */
    public static RFLightState getRFLightStateBySlave(Slave rfSlave) {
        if (rfSlave != null && rfSlave.rfdev.dev_priv_data != null
                && rfSlave.rfdev.dev_priv_data instanceof RFLightState) {
            return (RFLightState) rfSlave.rfdev.dev_priv_data;
        }
        return null;
    }


    public void cleanLightStatus() {
        r = g = b = l = action = 0;
    }

    /**
     * Always sets modeId to RF_LIGHT_RGB_MODEID (7) and stores speed in action.
     */
    public void setValues(int color, int brightness, int cold, int speed) {
        setValues(color, brightness, cold, RF_LIGHT_RGB_MODEID, speed);
    }

    /**
     * The dummy argument is unused. cold becomes 50, action 1 and power true, whatever state the
     * lamp had.
     */
    public void setNightMode(int color, int brightness, boolean dummy) {
        setValues(color, brightness, 50, RF_LIGHT_NIGHT_MODEID, 1);
        this.power = true;
    }

    public void setValues(int color, int brightness, int cold, int modeId, int speed) {
        setRGB(color);
        l = brightness;
        this.cold = cold;
        this.modeId = modeId;
        action = speed;
    }

    /**
     * Takes the 8-bit channels and drops alpha. For example, 0x003949AB gives r=57, g=73, b=171.
     * getRGB rebuilds an opaque color from them.
     */
    public void setRGB(int color) {
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);
    }

    public int getRGB() {
        return Color.rgb(r, g, b);
    }

    /**
     * Values outside 1 to 100 read as full brightness; for example, l=0 or l=150 gives 100.
     */
    public int getRGBLight() {
        if (l > 0 && l <= 100) {
            return l;
        }

        return 100;
    }

    /**
     * r records the layer. Upper sets cold and action, which getCold and getColdLight read. Lower
     * sets b and l, which getLayerCold and getLayerColdLight read. Any other value sets both
     * pairs.
     */
    public void setLayerNightMode(int wc_layermode) {
        r = wc_layermode;
        modeId = RF_LIGHT_NIGHT_MODEID;
        power = true;

        if (wc_layermode == WC_LAYER_UPPER) {
            cold = 50;
            action = 1;
        } else if (wc_layermode == WC_LAYER_LOWER) {
            b = 50;
            l = 1;
        } else {
            cold = 50;
            action = 1;
            b = 50;
            l = 1;
        }
    }

    public void setLayerValues(int r, int cold, int action, int b, int l) {
        this.r = r;
        this.cold = cold;
        this.action = action;
        this.b = b;
        this.l = l;
    }

    public int getLayerColdLight() {
        return getRGBLight();
    }

    public int getLayerCold() {
        return b;
    }

    public int getCold() {
        return cold;
    }

    /**
     * r outside 1 to 3 means upper. After resetValues r is 0xFF, so this returns WC_LAYER_UPPER
     * (1).
     */
    public int getLayerMode() {
        if (r <= WC_LAYER_DOUBLE && r >= WC_LAYER_UPPER)
            return r;
        return WC_LAYER_UPPER;    //默认只控上层
    }

    /**
     * Reads 0 as speed 1, matching setBeltSpeed, which never stores 0.
     */
    public int getBeltSpeed() {
        if (0 == action)
            return 1;
        else
            return action;
    }

    // 按灯类型返回对应的页面类型，数据无效时按上层白灯下层RGB处理
    public int getPageType() {
        int type = isDataInvalid() ? LIGHT_TYPE_WC_AND_RGB : lamp_type;

        if (type == LIGHT_TYPE_SMART_SWITCH)
            return 16;
        if (type == LIGHT_TYPE_WC_AND_RGB || type == LIGHT_TYPE_WC_WITH_RGB)
            return 3;
        if (type == LIGHT_TYPE_C_ONLY)
            return 32;
        if (type == LIGHT_TYPE_C_OR_RGB)
            return 33;
        if (type == LIGHT_TYPE_RGB_BELT)
            return 64;
        if (type == LIGHT_TYPE_RGB_ONLY)
            return 1;

        // LIGHT_TYPE_WC, LIGHT_TYPE_WC_LAYER and any unlisted lamp type end here.
        return 2;
    }

    /**
     * Tests the parameter, not this object's lamp_type field.
     */
    public boolean isNotSupportRGBColor(int lamp_type) {
        if (lamp_type == LIGHT_TYPE_WC || lamp_type == LIGHT_TYPE_C_ONLY || lamp_type == LIGHT_TYPE_SMART_SWITCH
                || lamp_type == LIGHT_TYPE_WC_LAYER)
            return true;

        return false;
    }

    public boolean isDataInvalid() {
        return lamp_type == 0;
    }

    /**
     * The range 1 to 11 minus the modes isRGBMode excludes (8, 9, 10, 11) leaves only modeId 1 to
     * 7.
     */
    public boolean isStaticRGBMode() {
        return isRGBMode() && ((modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_WARM_MODEID)
                || modeId == RF_LIGHT_RGB_MODEID);
    }

    /**
     * True for any modeId except 0, 8, 9, 10 and 11, so dynamic modes such as 89 also count.
     */
    public boolean isRGBMode() {
        return (modeId != RF_LIGHT_NIGHT_MODEID && modeId != RF_LIGHT_ZHONGXING_MODEID && modeId != RF_LIGHT_BRIGHT_MODEID
                && modeId != RF_LIGHT_WARM_MODEID && modeId != 0);
    }

    /**
     * Belt lamps reuse cold as the pause flag; setBeltPaused writes 0 for paused and 1 for
     * running.
     */
    public boolean isBeltPaused() {
        return cold == 0;
    }

    /**
     * Scene modes are 1 to 6 and 65 to 71. Mode 7 (pure RGB) and the 85 to 90 effects are not
     * included.
     */
    public boolean isScenceModeId() {
        return (modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_MODEID_CHARM)
                || (modeId >= RF_LIGHT_MODEID_COSPLA && modeId <= RF_LIGHT_MODEID_AUTO);
    }

    /**
     * Only type 0xFF reads l: 0 gives 100, 1 or more gives l, and a negative l gives 1. Any other
     * type is returned as the brightness itself.
     */
    public int getLightValues(int type) {
        if (type == 0xFF) {
            if (0 == l)
                return 100;
            else if (l >= MIN_LIGHT_OFFSET)
                return l;
        } else {
            return type;
        }

        return 1; //set brightness min
    }

    /**
     * Returns the first binding whose key_id has bit 0x4, or null. Each element of r_info must be
     * non-null.
     */
    public RFLampRmtCtrlInfo isBigLight() {
        if (r_info != null && r_info.length > 0) {
            for (RFLampRmtCtrlInfo t_info : r_info) {
                if (t_info.isAdvanceKey()) {
                    return t_info;
                }
            }
        }

        return null;
    }

    //这里不需要考虑挂载情况 因为应用于挂载所以肯定和遥控器的重复了
    public boolean isOrRgbTypeLight() {
        return lamp_type == LIGHT_TYPE_WC_WITH_RGB || lamp_type == LIGHT_TYPE_C_OR_RGB;
    }

    public boolean isLightBelt() {
        return lamp_type == LIGHT_TYPE_RGB_BELT;
    }

    public boolean isSwitchStyle() {
        return lamp_type == LIGHT_TYPE_SMART_SWITCH;
    }

    public boolean isRGBType() {
        return (lamp_type == LIGHT_TYPE_WC_AND_RGB || lamp_type == LIGHT_TYPE_WC_WITH_RGB
                || lamp_type == LIGHT_TYPE_RGB_BELT) || lamp_type == LIGHT_TYPE_C_OR_RGB
                || lamp_type == LIGHT_TYPE_RGB_ONLY;
    }

    /**
     * Both fields must be set; this choice sends setLightState through the gateway instead of the
     * device handles.
     */
    public boolean isAdvLight() {
        return advanceGroup != null && advanceHandles != null;
    }

    /**
     * Unboxes each Integer, so a null element would throw NullPointerException.
     */
    public int[] getAdvHandles() {
        if (advanceHandles == null) {
            return null;
        }
        int[] handles = new int[advanceHandles.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = advanceHandles.get(i);
        }
        return handles;
    }

    /**
     * Tests bit 0x2 (LED_FLAGS_DATA).
     */
    public boolean getDAStatus() {
        return (flag & LED_FLAGS_DATA) == LED_FLAGS_DATA;
    }

    /**
     * Bit 0x1 is always set and bit 0x2 follows enable; for example, true gives 0x3. Any other
     * flag bits are lost.
     */
    public void setDAStatus(boolean enable) {
        flag = (byte) (enable ? 0x3 : 0x1);
    }

    public void setBeltPaused(boolean isPause) {
        cold = isPause ? 0 : 1;
    }

    public void setBeltSpeed(int value) {
        action = (value == 0) ? 1 : value;
    }

    /**
     * Upper-layer brightness is kept in action, and 0 reads as 100.
     */
    public int getColdLight() {
        if (0 == action) {
            return 100;
        } else {
            return action;
        }
    }

    /**
     * 设置如今使用的key的状态 只保存状态 返回要调用那个函数
     *
     * @param dev_handles 要调用的接口句柄
     *
     * @return 返回调用接口的返回值
     */
    public int setLightState(int... dev_handles) {
        // The advance path passes the low two bits of advanceGroup.key_id and ignores dev_handles.
        // A single handle returns its call's result. Several handles are each sent the state but
        // their results are dropped, so this returns 0. A null array reaches the for loop and
        // throws NullPointerException.
        int ret = 0;

        if (isAdvLight()) {
            ret = CLib.ClRFLampRmtCtrl(gwHandle, advanceGroup.remote_id, (byte) (advanceGroup.key_id & 0x3), this);
        } else {
            if (null != dev_handles && dev_handles.length == 1) {
                // Slave handles go to ClRFLightState, and every other handle goes to
                // ClYinsuLampCtrl.
                if (MyUtils.isSlaveHandle(dev_handles[0]))
                    ret = CLib.ClRFLightState(dev_handles[0], this);
                else
                    ret = CLib.ClYinsuLampCtrl(dev_handles[0], this);
            } else {
                for (int dh : dev_handles) {
                    if (MyUtils.isSlaveHandle(dh))
                        CLib.ClRFLightState(dh, this);
                    else
                        CLib.ClYinsuLampCtrl(dh, this);
                }
            }
        }

        return ret;
    }

    /**
     * Assigns references, so both states share the same lists and group object afterwards.
     */
    public void setAdvance(RFLightState mState) {
        this.advanceGroup = mState.advanceGroup;
        this.advanceSns = mState.advanceSns;
        this.advanceHandles = mState.advanceHandles;
        this.gwHandle = mState.gwHandle;
    }

    /**
     * Restores the defaults used by the constructor. lamp_type, flag, remote bindings and advance
     * data are left as they were.
     */
    public void resetValues() {
        r = g = b = 0xFF;
        l = 100;
        cold = RF_LIGHT_INIT_COLD_VALUE;
        action = 100;
        power = true;
        modeId = RF_LIGHT_ZHONGXING_MODEID;
    }

    /**
     * cold is not compared, so two states that differ only in cold (or belt pause) are equal.
     */
    @Override
    public boolean equals(Object dd) {
        return !(dd == null || !(dd instanceof RFLightState))
                && (this == dd || (lamp_type == ((RFLightState) dd).lamp_type && power == ((RFLightState) dd).power
                && r == ((RFLightState) dd).r && g == ((RFLightState) dd).g && b == ((RFLightState) dd).b
                && l == ((RFLightState) dd).l && action == ((RFLightState) dd).action && modeId == ((RFLightState) dd).modeId));

    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("power=").append(power).append(",r=").append(r).append(",g=").append(g).append(",b=").append(b)
                .append(",rgb_l=").append(l).append(",c=").append(cold).append(",c_l=").append(action).append(",m_id=")
                .append(modeId).append(",lamp_type=").append(lamp_type);

        return buf.toString();
    }

}
