/*
 * Runs the control panel for one air-conditioner device, or for a group of them, and keeps the
 * view in step with the device's AirPlug state. getExtraData reads the device handle and must
 * succeed first. On info events, initOrRefreshDevData reloads dev, aplug and keys, and refreshUI
 * then redraws the temperature text, the wheel, the mode colours, the mode icons and the grid. The
 * grid holds six fixed cells plus one cell for each learned key, and gridItemClick sends each tap
 * to a command. Each command updates aplug locally and then sends it, either to the handle or to
 * every handle in mGroupHandles.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongBSDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.StripDialog;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;

/**
 * 悟空面板
 */
public class WuKongActivity extends TempCtrlPanelActivity
{
    /**
     * Device handle taken from the "handle" extra. It is used both to look up the device and for
     * every single-device CLib call; 0 makes getExtraData report failure.
     */
    protected int handle;
    /**
     * Replaced on each successful initOrRefreshDevData. The refresh and click code reads it
     * without null checks, so it must be loaded before refreshUI or any grid tap runs.
     */
    private AirPlug aplug;
    private DevInfo dev;

    protected boolean showTitle;
    /**
     * Learned keys copied from aplug.keys. keys[0] is shown in the timer cell and later entries in
     * cells from GRID_POSITION_MAX on (see getKeyInfoByGridPosition).
     */
    private AirPlugNoScreenKeyInfo keys[];
    protected BaseAdapter mMyGridViewAdapter;// 方格适配器
    protected SoundUtls soundUtls;
    private int stripDialogItemColor;
    private int stripDialogItemRedColor;
    private int stripDialogItemGrey;

    /** 悟空背景颜色. */
    private int[][] mColors = {
    		{0xffA6FF94, 0xff38C1FF}, 	// 关机，两种或两种以上颜色
    		{0xff3243D2, 0xff53BDF1}, 	// 制冷(蓝色)
    		{0xffFF5C23, 0xffFFD1D1},	//制热(红色)
    		{0xffEDD99C, 0xff50D5D1},	// 除湿(黄色)
    		{0xffA5FE7F, 0xff5FE471},	// 自动
    		{0xffA6CFF9, 0xff3498FF}	// 送风
    		};

    /**
     * Extra key under which showWukongLearnActivity passes its isLearnCode flag.
     */
    public static final String SF_ACTION_NEED_LEARN_CODE = "wukong.learn.code";    // 传递学习动作

    /**
     * Row indices into mColors, which onViewCreated hands to setPanelAnimColors;
     * startPanelTransAnim receives one of these indices.
     */
    private final int COLOR_IDX_OFF = 0;
    private final int COLOR_IDX_COLD = 1;
    private final int COLOR_IDX_HOT = 2;
    private final int COLOR_IDX_HUM = 3;
    private final int COLOR_IDX_AUTO = 4;
    private final int COLOR_IDX_WIND = 5;


    /** 不可用的不透明底色. */
    protected int mWheelUnabledColor = 0xff808080;
    /** 不可用的不透明底色. */
    protected int mGridItemUnabledColor = 0xffe5e5e5;


    /** 面板模式总数. */
    protected final int PANEL_MODE_LENGTH = 3;
    /** 面板模式位置，童锁. */
    protected final int PANEL_MODE_CHILD_LOCAK = 0;
    /** 面板模式位置，风向. */
    protected final int PANEL_MODE_FAN = 1;
    /** 面板模式位置，风速. */
    protected final int PANEL_MODE_SPEED = 2;

    /**
     * Image levels of the speed icon. getModeSpeedLevel maps device wind values onto them in
     * reverse order.
     */
    protected final int LEVEL_SPEED_AUTO = 0;
    protected final int LEVEL_SPEED_LOW = 1;
    protected final int LEVEL_SPEED_MIDD = 2;
    protected final int LEVEL_SPEED_HIGHT = 3;

    /**
     * Child-lock values that show image level 0 in refreshExtraMode; any other value shows level
     * 1.
     */
    protected final int LEVEL_CHILD_LOCAK_ALL = 0;
    protected final int LEVEL_CHILD_LOCAK_EXC_POWER = 1;

    /** 面板方格位置，定时开关. */
    protected final int GRID_POSITION_TIMER_ONOFF = 0;
    /** 面板方格位置，开关. */
    protected final int GRID_POSITION_POWER = 1;
    /** 面板方格位置，摇头. */
    protected final int GRID_POSITION_FAN = 2;
    /** 面板方格位置，定时. */
    protected final int GRID_POSITION_TIMER = 3;
    /** 面板方格位置，模式. */
    protected final int GRID_POSITION_MODE = 4;
    /** 面板方格位置，风速. */
    protected final int GRID_POSITION_SPEED = 5;
    /** 面板方格总数. */
    protected final int GRID_POSITION_MAX = 6;

    /** 面板数据列表. */
    protected ArrayList<GridItemData> mGridItemList = new ArrayList<GridItemData>();
    /**
     * Set once the match page has been opened, so repeated not-matched events open it only once.
     * onResume clears it.
     */
    protected boolean isEventToMatchPage;

    @Override
    protected boolean getExtraData()
    {
        Bundle bundleForThisPage = getIntent().getExtras();
        showTitle = bundleForThisPage.getBoolean("ShowTitle", true);
        handle = bundleForThisPage.getInt("handle");

        // Dialog item colours are cached here because every StripDialog built by this activity
        // reuses them.
        stripDialogItemColor = getResources().getColor(R.color.strip_text);
        stripDialogItemRedColor = getResources().getColor(R.color.red);
        stripDialogItemGrey = getResources().getColor(R.color.grey);
        // Must run after showTitle is read, because the height depends on whether the title is
        // shown.
        initHeight();

        // A missing or zero handle reports failure to the caller.
        return (handle != 0);
    }

    @Override
    protected void CallbackHandler(int evtype, int devHandler, int para1)
    {
        // The base class handles the event first; this method only adds device-specific reactions.
        super.CallbackHandler(evtype, devHandler, para1);

        switch (evtype)
        {
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // 群组控制需要单独判断是否有效
                if (isRefreshEnable() && initOrRefreshDevData())
                {
                    Log.Activity.d("UI refresh:Info modify event come, and refresh ui");
                    refreshUI();
                }
                // The pan-type broadcast goes out even when no refresh happened, using whatever
                // aplug was last loaded.
                sendTypeTabBroadcast();
                // 超时关闭界面，离线则显示离线界面
                checkStatus(evtype, handle, dev);
                break;
            case CLib.SAE_AIR_CTRL_FAILED:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case CLib.SAE_CTRL_LED_FAILED:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case CLib.SAE_AIR_CTRL_NOT_MATCH:// 非组控时跳转到匹配界面
                // Only single-device control jumps to matching; in group control, a not-matched
                // failure is ignored here.
                if(MyUtils.isArrayEmpty(mGroupHandles))
                {
                    gotoWukongMatchPage();
                }
                break;
            default:
                break;
        }
    }

    private void sendTypeTabBroadcast()
    {
        // Nothing is sent until aplug exists and reports a nonzero pan type.
        if (aplug != null && aplug.current_pan_type != 0)
        {
            Intent intent = new Intent("broadcast_whether_update_pan_type");
            intent.putExtra("panType", aplug.current_pan_type);
            sendBroadcast(intent);
        }
    }

    /**
     * Clears the top error message and returns true only when sub_type is 16 and WuDev.isMyType
     * does not classify the device as WukongBSDev. Every other device, including a null dev, gets
     * the not-supported message or false. refreshUI calls it only for this message.
     */
    private boolean checkWukongType()
    {
        if (null == dev)
            return false;
        if (16 == dev.sub_type
                && !WuDev.isMyType(WukongBSDev.class, dev.sub_type, dev.ext_type))
        {
            showErrTopMessage("");
            return true;
        }

        showErrTopMessage(getString(R.string.common_not_support_dev_type));
        return false;
    }

    @Override
    protected void onViewCreated()
    {
        super.onViewCreated();

        // 允许方格区域滚动
        setGridViewScrollEnable(true);

        // 组控界面且隐藏标题，不显示标题
        if (TextUtils.isEmpty(mGroupTitle))
        {
            setTitleVisibility(showTitle);
        }
        else
        {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }

        // 离线状态使用整屏大图
        setStatusErrFullScreenEnabled(true);

        // 设置ui颜色动画
        setPanelAnimColors(mColors);

        // 错误状态下全屏显示，点击结束当前界面
        setErrStausClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        // 如果只显示一个温度
        if (isNeedShowHumidity())
            setDispOnlyOneTopLayout(true);

        // gridItemClick plays sounds through soundUtls, so it must be created here before any tap
        // can arrive.
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void initHeight(){
        int containerHeight = SystemInfo.getInstance().getContainerHeight();

        if(showTitle){
            // With the title shown, the panel uses the whole container height.
            mActivityHeight = containerHeight;
        }else{
            // 不显示标题时扣除底部tab栏高度
            mActivityHeight = containerHeight - SystemInfo.getInstance().tabBarHeight;
        }
    }

    /**
     * 判断是否只显示温度，湿度无效时不显示湿度
     */
    protected boolean isNeedShowHumidity()
    {
        // Returns true when aplug is loaded and temp_humidity is zero or negative; refreshAttr
        // treats those values as having no humidity reading.
        return aplug != null && aplug.temp_humidity <= 0;
    }

    /**
     * 悟空的同步值1滚轮更新.
     *
     * @param val
     *            设置的值
     * @param isFinish
     *            是否滚动完成，界面必须提供滚轮
     */
    protected void onTempValueChanged(int val, boolean isFinish)
    {
        // isFinish is false while the wheel is scrolling and true once it settles (see the two
        // listeners in initWheelParam).
        onWheelValueChange(val, isFinish);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Event type 0 is passed because this status check comes from resuming, not from a device
        // event.
        checkStatus(0, handle, dev);
        // 更新自身页面的事件
        isEventToMatchPage = false;
    }

    // 自定义方格数据
    private class MyGridViewData implements GridItemData
    {
        /**
         * Grid position. Values 0 to 5 are the fixed GRID_POSITION_* cells, and values from
         * GRID_POSITION_MAX on are learned-key cells.
         */
        int idx;

        public MyGridViewData(int idx)
        {
            this.idx = idx;
        }

        @Override
        public int getColor()
        {
            // 白色背景，表面不可用
            if (!isEnabled())
                return mGridItemUnabledColor;

            // Enabled cells share the panel's current background colour.
            return mDispPanelBackgroudColor;
        }

        @Override
        public Object getContent()
        {
            // Returns either a drawable resource id or a String key name. getGridChildView picks a
            // text or an image child by testing for String.
            switch (idx)
            {
                case GRID_POSITION_TIMER_ONOFF:
                    // When the device is on, the cell shows the timer-off icon; onClickTimerOnOff
                    // likewise targets the opposite of the current power state.
                    if(aplug.onoff){
                        return R.drawable.tcm_ctrl_timer_off;
                    }else{
                        return R.drawable.tcm_ctrl_timer_on;
                    }
                case GRID_POSITION_POWER:
                    return R.drawable.tcm_ctrl_power;
                case GRID_POSITION_FAN:
                    return R.drawable.tcm_ctrl_fan;
                case GRID_POSITION_TIMER:
                    // When key learning is supported, the timer cell shows the first learned key,
                    // or the add icon if there are none.
                    if(aplug.is_support_learn_snapshort)
                        return getCustomItemContent(idx);
                    return R.drawable.tcm_ctrl_timer;
                case GRID_POSITION_MODE:
                    return R.drawable.tcm_ctrl_mode;
                case GRID_POSITION_SPEED:
                    return R.drawable.tcm_ctrl_speed;
                default:
                    return getCustomItemContent(idx);
            }
        }

        @Override
        public boolean isEnabled(){
            // The timer-onoff cell depends only on device support. The timer, power and key cells
            // are always enabled, and the remaining fixed cells are enabled only while the device
            // is on.
            if(idx == GRID_POSITION_TIMER_ONOFF)
                return aplug.is_support_public_shortcuts_onoff;
            if(idx == GRID_POSITION_TIMER || idx == GRID_POSITION_POWER || idx >= GRID_POSITION_MAX)
                return true;
            return aplug.onoff;
        }
    };

    /**
     * 获取背景动画颜色.
     * @param currentWorkMode 当前空调模式
     */
    protected int getModeColorsIdx(int currentWorkMode)
    {
        // Maps a device mode to a row of mColors. For example, mode 4 gives COLOR_IDX_HOT (row 2)
        // and mode 2 gives COLOR_IDX_HUM. Mode 0 and any unlisted value fall to COLOR_IDX_AUTO.
        int idx = COLOR_IDX_AUTO;
        switch (currentWorkMode)
        {

            case 1:
                idx = COLOR_IDX_COLD;
                break;
            case 2:
                idx = COLOR_IDX_HUM;
                break;
            case 3:
                idx = COLOR_IDX_WIND;
                break;
            case 4:
                idx = COLOR_IDX_HOT;
                break;
            default:
                idx = COLOR_IDX_AUTO;
                break;
        }
        return idx;
    }

    /**
     * 获取当前风速
     * @param wind 当前风量，取值0~3
     * @return 当前风量转化成资源文件中的level
     */
    protected int getModeSpeedLevel(int wind)
    {
        // Device wind values run opposite to the icon levels: wind 1 gives LEVEL_SPEED_HIGHT (3),
        // and wind 3 gives LEVEL_SPEED_LOW (1). Wind 0 and any out-of-range value show auto.
        int level = 0;
        switch(wind)
        {
            default:
            case 0:
                level = LEVEL_SPEED_AUTO;
                break;
            case 1:
                level = LEVEL_SPEED_HIGHT;
                break;
            case 2:
                level = LEVEL_SPEED_MIDD;
                break;
            case 3:
                level = LEVEL_SPEED_LOW;
                break;
        }
        return level;
    }

    /** 悟空任何模式下都允许调节温度 */
    private static final boolean SF_ALWAYS_SUPPORT_ADJUST_TEMP = true;

    protected boolean enableAdjustTempMode(final byte mode)
    {
        // The mode is ignored, so refreshCurMode enables the wheel in every mode while the device
        // is on.
        return SF_ALWAYS_SUPPORT_ADJUST_TEMP;
    }

    protected String getModeString(int mode)
    {
        return AirPlug.modeToString(this, mode);
    }

    /**
     * 获取空调板设置值温度.
     *
     * @return 16~30. 空调板温度无效时返回默认值16
     */
    protected int getTmcTemp()
    {
        // Keeps the value inside the wheel's 16..30 range. For example, a stored 31 or 0 is shown
        // as 16, while 24 passes through unchanged.
        return (aplug.temp >= 16 && aplug.temp <= 30) ? aplug.temp : 16;
    }

    protected boolean initOrRefreshDevData()
    {
        Log.Activity.d("UI refresh:Refresh page dev data");
        // 刷新设备数据
        DevInfo tmpDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (tmpDev != null)
        {
            dev = tmpDev;
            aplug = dev.airPlug;
            if (aplug != null){
                keys = aplug.keys;
                // The group handles are handed to aplug with each refresh, so aplug always holds
                // the current mGroupHandles.
                aplug.setGroupHandle(mGroupHandles);
            }
        }
        return aplug != null;
    }

    protected void redefineUIParam()
    {
    }

    @Override
    protected void initWheelParam(HorizontalWheelView wheel)
    {
        int minTemp = 16;
        int maxTemp = 30;

        // Fifteen entries, for 16 to 30 inclusive. Wheel index i stands for temperature i + 16, so
        // 24 sits at index 8.
        String[] display = new String[maxTemp - minTemp + 1];
        String tempUnit = MyUtils.getTempUintString(this);
        for (int i = 0, ti = minTemp; ti <= maxTemp; i++, ti++)
        {
            // getDisplayTemp may convert units, so the labels can differ from the stored value,
            // which always stays in the 16..30 scale.
            display[i] = MyUtils.getDisplayTemp(this, ti) + tempUnit;
        }

        wheel.setMaxValue(display.length - 1);
        wheel.setValue(getTmcTemp() - minTemp);
        wheel.setWrapSelectorWheel(false);
        wheel.setDisplayedValues(display);
        wheel.setUnableTextColor(mWheelUnabledColor);
        wheel.setNormalTextColor(mDispPanelBackgroudColor);

        // 滚轮结束后再刷新数据
        wheel.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener()
        {
            @Override
            public void onValueChange(HorizontalWheelView view, int newVal)
            {
                // The wheel index is turned back into a temperature; this listener reports the
                // settled value with isFinish true.
                onTempValueChanged(newVal + 16, true);
            }
        });

        wheel.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener()
        {

            @Override
            public void onValueChange(HorizontalWheelView view, int oldVal, int newVal)
            {
                // Reports intermediate values during scrolling with isFinish false.
                onTempValueChanged(newVal + 16, false);
            }
        });
    }

    @Override
    protected boolean isNeedShowWheel()
    {
        return true;
    }

    protected void refreshAttr(byte humidity, byte roomTemp)
    {
        // A humidity of zero or less leaves slot 1 untouched; the single-line layout set in
        // onViewCreated hides it.
        if (humidity > 0)
        {
            // 如果用户从双行温度变为显示一行，需要更新UI
            setDispOnlyOneTopLayout(false);
            // Values above 100 are capped, so a byte of 120 shows "100%". Slots 1, 2, 5, 6 and 7
            // name text areas of the base panel.
            setDispContentTxt((humidity > 100 ? 100 : humidity) + "%", 1);
        }

        // 当前环温
        setDispContentTxt(MyUtils.getDisplayTemp(this, (roomTemp < -100 || roomTemp > 100) ? 20 : roomTemp) + MyUtils.getTempUintString(this), 2);
    }

    /** 自定义开关. */
    private static final boolean SF_NOTSUPPORT_BUSINESS = true;

    protected void refreshCurTemp(boolean isOn)
    {
        // 当前设置
        if (isOn)
        {
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
        }
        else
        {
            setDispContentTxt(getString(R.string.v3_board_power_down), 5);
        }

        setDispContentTxt(MyUtils.getTempUintString(this), 6);
        setDispCenterTxtOnly(isOn);
        // The wheel is moved to getTmcTemp() - 16, the same index mapping as initWheelParam, and
        // is locked while the device is off.
        mWheelView.scrollChangeValue(getTmcTemp() - 16);
        mWheelView.setEnabled(isOn);
    }

    protected void refreshTimer(boolean isOn, ShortcutPower action)
    {
        // 设置定时任务
        refreshShortCutTimer(isOn, action);
    }

    protected void refreshCurMode(boolean isOn, byte mode)
    {
        // 当前模式
        if (isOn)
        {
            setDispContentTxt(getModeString(mode), 7);     // 模式
            // When on, the background animates to the mode's colour row; when off, it animates to
            // row COLOR_IDX_OFF.
            startPanelTransAnim(getModeColorsIdx(mode));
            mWheelView.setEnabled(enableAdjustTempMode(mode));
        }
        else
        {
            startPanelTransAnim(COLOR_IDX_OFF);
            restoreCenterText();
        }

        // The centre text is set to the mode name in both states, even after restoreCenterText.
        setCenterText(getModeString(mode));

        // 面板转动效果
        startPanelRotateAnim(isOn);
        setAnimShown(isOn);
    }

    private void refreshExtraMode()
    {
        if (aplug.child_lock_value == LEVEL_CHILD_LOCAK_ALL
                || aplug.child_lock_value == LEVEL_CHILD_LOCAK_EXC_POWER)
        {
            // Child-lock values 0 and 1 show level 0; any other value shows level 1.
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(0);
        }
        else
        {
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(1);
        }
        mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(getModeSpeedLevel(aplug.wind));

        // The child-lock icon is enabled only when the lock value is nonzero and the device is on.
        // The fan icon is enabled only when wind_direct is 0 and the device is on.
        mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setPanelModeEnable(aplug.child_lock_value != 0 && aplug.onoff);
        mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(aplug.wind_direct == 0 && aplug.onoff);
        mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(aplug.onoff);
    }

    private void refreshCustomKey()
    {
        // Without learning support the grid keeps the six cells built in buildGridAdapter.
        if (!aplug.is_support_learn_snapshort || mMyGridViewAdapter == null)
            return;

        mGridItemList.clear();
        int count = GRID_POSITION_MAX;
        // One cell is added for each key. Because keys[0] sits in the timer cell, the last added
        // cell maps past the array and shows the add icon. For example, 3 keys give 9 cells:
        // positions 6 and 7 show keys[1] and keys[2], and position 8 shows add.
        count += (keys != null) ? keys.length : 0;
        for (int i = 0; i < count; i++)
            mGridItemList.add(new MyGridViewData(i));

        mMyGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshUI()
    {
        // refreshUI needs aplug to be non-null because every step below reads it.
        checkWukongType();
        refreshAttr(aplug.temp_humidity, (byte) aplug.room_temp);
        refreshCurTemp(aplug.onoff);
        refreshCurMode(aplug.onoff, (byte) aplug.mode);
        refreshTimer(aplug.onoff, aplug.shortcuts_onoff);
        refreshExtraMode();
        refreshCustomKey();
        // The adapter is notified again so the grid is redrawn even when refreshCustomKey returned
        // early.
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (soundUtls != null)
            soundUtls.release();
    }

    /**
     * 根据方格位置获取自定义按键.
     */
    private AirPlugNoScreenKeyInfo getKeyInfoByGridPosition(int pos)
    {
        // Returns null when there are no keys, when the position maps outside keys, and for fixed
        // cells other than the timer cell.
        if (keys == null || keys.length == 0)
            return null;

        // 定时方格对应第一个按键
        int idx = (pos == GRID_POSITION_TIMER) ? 0 : pos - GRID_POSITION_MAX + 1;
        if (idx < 0 || idx >= keys.length)
            return null;
        return keys[idx];
    }

    @Override
    protected BaseAdapter buildGridAdapter()
    {
        // 创建自定义grid数据
        mMyGridViewAdapter = new MyGridViewAdapter();
        // Only the six fixed cells are built here, through the overridable buildGridData;
        // learned-key cells are added later by refreshCustomKey.
        for (int i = 0; i < GRID_POSITION_MAX; i++)
        {
            GridItemData data = buildGridData(i);
            mGridItemList.add(data);
        }

        return mMyGridViewAdapter;
    }

    // 自定义方格适配器
    private class MyGridViewAdapter extends BaseAdapter
    {
        // 点击颜色
        private int normalPressedColor = 0x5028AAE5;
        //边框
        private int lineColor = 0xffE5E7E7;
        // 边框厚度
        private int strokeWidth = 1;

        public MyGridViewAdapter()
        {
            // The stroke width is converted from dp to pixels once, when the adapter is created.
            strokeWidth = ScreenUtil.dp2px(getBaseContext(), strokeWidth);
            // 取主展示UI颜色注册按下效果
            normalPressedColor = main_color & 0x50ffffff;
        }

        @Override
        public int getCount()
        {
            return mGridItemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // The item is its own position; cell data is read from mGridItemList in getView
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        private boolean onItemLongClick(int position)
        {
            // Long presses do nothing unless the device supports parameter adjustment. Returning
            // false leaves the press unconsumed.
            if (aplug == null || !aplug.is_support_param_ajust)
                return false;

            boolean handle = false;
            // 长按特殊按键
            switch (position)
            {
                case GRID_POSITION_POWER:
                    handle = onLongClickPower();
                    break;
                case GRID_POSITION_FAN:
                    handle = onLongClickFan();
                    break;
                case GRID_POSITION_SPEED:
                    handle = onLongClickWind();    // 暂未实现
                    break;
                case GRID_POSITION_TIMER:
                default:
                    // The default branch also catches the timer-onoff and mode cells; only the
                    // timer cell and learned-key cells open the key edit dialog.
                    if (position == GRID_POSITION_TIMER || position >= GRID_POSITION_MAX)
                    {
                        handle = onLongClickCustomKey(position);
                    }
                    break;
            }
            return handle;
        }

        private void onItemClick(int position)
        {
            gridItemClick(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // 获取grid数据
            GridItemData gData = mGridItemList.get(position);
            GridItemHolder holder = null;

            if (holder == null)
            {
                // 根据item宽度获取等额布局控件实例
                boolean isOnFirstRow = (position < F_GRID_CUM_NUM);
                boolean isOnLastRow = ((position + 1) % F_GRID_CUM_NUM != 0);
                ViewGroup layout = buildGridItemContentView(normalPressedColor, lineColor, strokeWidth, false, isOnFirstRow, isOnLastRow, true);

                View child = getGridChildView(gData);
                layout.addView(child);
                holder = new GridItemHolder(layout, child);
            }

            holder.setGridItemData(gData);

            // The listeners capture the final position, so taps and long presses map back to the
            // cell's grid index.
            holder.getParentView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onItemClick(position);
                }
            });

            holder.getParentView().setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return onItemLongClick(position);
                }
            });
            return holder.getParentView();
        }
    }

    /**
     * 创建一个grid数据，用于描述grid的行为及内容. 有需要时用户重载
     *
     * @return grid位position的数据
     */
    protected GridItemData buildGridData(int position)
    {
        // Subclasses may override this to supply their own cell data for the fixed positions.
        return new MyGridViewData(position);
    }

    private Object getCustomItemContent(int position)
    {
        AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByGridPosition(position);
        // A key with a null name shows an empty text cell. A position without a key shows the add
        // icon, which onClickCustomKey treats as "learn a new key".
        if (keyInfo != null)
            return keyInfo.name == null ? "" : keyInfo.name;
        else
            return R.drawable.tcm_ctrl_add;
    }

    protected View getGridChildView(GridItemData data)
    {
        View v = null;
        // getContent is called here to pick between a text child and an image child.
        if (data.getContent() instanceof String)
        {
            v = buildGridTxtItem();
        }
        else
        {
            v = buildGridImgItem(0);
        }
        return v;
    }

    protected View getGridChildView(int data)
    {
        // The int argument is ignored; this overload always builds an image child.
        return buildGridImgItem(0);
    }

    @Override
    protected DispPanelMode[] getModeChild()
    {
        mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];
        ImageViewMode tmpMode;

        tmpMode = buildImageViewMode();
        // The child-lock icon image is set only when the app configuration enables child lock;
        // otherwise that slot keeps a bare image mode.
        if (ConfigUtils.is_support_child_lock)
        {
            tmpMode.setImageResource(R.drawable.level_list_wukong_mode_childclock);
            tmpMode.setImageLevel(0);
        }
        mDispPanelModes[PANEL_MODE_CHILD_LOCAK] = tmpMode;

        tmpMode = buildImageViewMode();
        tmpMode.setImageResource(R.drawable.tcm_mode_fan_ic);
        mDispPanelModes[PANEL_MODE_FAN] = tmpMode;

        tmpMode = buildImageViewMode();
        tmpMode.setImageResource(R.drawable.level_list_wukong_mode_speed);
        tmpMode.setImageLevel(0);
        mDispPanelModes[PANEL_MODE_SPEED] = tmpMode;
        return mDispPanelModes;
    }

    protected void gridItemClick(int gridPos)
    {
        // 防止300ms内多次点击
        if (AppTimerManager.clickInTime(300))
            return;

        // Online and loaded checks apply only to single-device control; group control skips them
        // and relies on the aplug loaded earlier.
        if(MyUtils.isArrayEmpty(mGroupHandles))
        {
            if (null == dev || !dev.is_online)
            {
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
                return;
            }

            if (aplug == null)
            {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
        }

        // 点击音效
        if(gridPos == GRID_POSITION_POWER)
            if (!aplug.onoff)
                soundUtls.playSound(3);
            else
                soundUtls.playSound(2);
        else
            soundUtls.playSound(1);

        // 单击特殊按键
        switch (gridPos)
        {
            case GRID_POSITION_POWER:
            	onClickPower();
        		break;
            case GRID_POSITION_FAN:
            	onClickWindTo();
        		break;
            case GRID_POSITION_SPEED:
            	onClickSpeed();
        		break;
            case GRID_POSITION_MODE:
            	onClickMode();
        		break;
            case GRID_POSITION_TIMER_ONOFF:
            	onClickTimerOnOff();
        		break;
            case GRID_POSITION_TIMER:
            	// Group control cannot use the timer cell. In single-device control it acts as the
            	// first learned key when learning is supported, and otherwise opens the timer
            	// list.
            	if(MyUtils.isArrayEmpty(mGroupHandles)) 
                {
            		if (aplug.is_support_learn_snapshort)
                        onClickCustomKey(gridPos);
                    else
                    	onClickTimer();
                }
            	else
            	{
                    AlertToast.showAlert(WuKongActivity.this, getString(R.string.group_operate_not_support));
            	}
            	
            	break;
            default:
            	// Learned-key cells are single-device only.
            	if(MyUtils.isArrayEmpty(mGroupHandles))
                {
                    onClickCustomKey(gridPos);
                }
            	else
            	{
                    AlertToast.showAlert(WuKongActivity.this, getString(R.string.group_operate_not_support));
            	}

            	break;
        }
    }

    /**
     * 长按自定义按键方格
     *
     * @param gridPos
     *            grid位position
     */
    private boolean onLongClickCustomKey(int gridPos)
    {
        AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByGridPosition(gridPos);
        if (keyInfo == null)
            return false;

        showLearnKeyEditDialog(keyInfo.key_id, keyInfo.is_snapshot_key, keyInfo.name);

        return true;
    }

    /**
     * 点击自定义按键方格
     *
     * @param gridPos
     *            grid位position
     */
    private void onClickCustomKey(int gridPos)
    {
        AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByGridPosition(gridPos);
        if (keyInfo == null)
        {
            // 学习新的任务
            showLearnDialog();
        }
        else if (keyInfo.is_snapshot_key || keyInfo.is_learn_code)
        {
            int ret = CLib.ClAcCtrKey(handle, keyInfo.key_id);
            if (ret != CLib.RS_OK)
                CLib.showRSErro(WuKongActivity.this, ret);
        }
        else
        {
            // 学习动作记录
            showWukongLearnActivity(keyInfo.key_id, SF_ACTION_KEY_LEARN, true);
        }
    }

    private void showLearnKeyEditDialog(final byte keyId, final boolean isSnapshot, final String name)
    {
        String[] stringItems;
        int[] colors;
        // Snapshot keys have no relearn item. colors runs parallel to stringItems, with red only
        // on the final delete item.
        stringItems = isSnapshot ?
                new String[] {
                        getString(R.string.wukong_edit_learn_key_name),
                        getString(R.string.common_del_dev),} :
                new String[] {
                        getString(R.string.wukong_edit_learn_key_name),
                        getString(R.string.wukong_edit_learn_key_relearn),
                        getString(R.string.common_del_dev),};

        colors = isSnapshot ?
                new int[]
                {
                        stripDialogItemColor, stripDialogItemRedColor
                } :
                new int[]
                {
                        stripDialogItemColor, stripDialogItemColor, stripDialogItemRedColor
                };

        showAdjustDialog(stringItems, colors,
                new StripDialog.ItemOnClickListener()
                {

                    @Override
                    public void onItemClick(StripDialog dialog, String item, int position)
                    {
                        dialog.dismiss();
                        // Items are matched by their label text, so the labels must differ. Any
                        // label that is neither edit nor relearn falls through to delete.
                        if (item.equals(getString(R.string.wukong_edit_learn_key_name)))
                        {
                            // 编辑
                            showWukongLearnActivity(keyId, isSnapshot ? SF_ACTION_KEY_SNAPSHOT :
                                    SF_ACTION_KEY_LEARN, false);
                        }
                        else if (item.equals(getString(R.string.wukong_edit_learn_key_relearn)))
                        {
                            // 重新学习
                            WuKongLearnWaitActivity.showThisPage(WuKongActivity.this, handle, keyId, true, name);
                        }
                        else
                        {
                            // 删除
                            int ret = CLib.ClAcDeleteKey(handle, keyId);
                            if (ret != CLib.RS_OK)
                                CLib.showRSErro(getApplicationContext(), ret);
                        }

                    }
                }, null, stripDialogItemColor);
    }

    /**
     * Offers two choices, learning a key or taking a snapshot. Both open WuKongLearnActivity with
     * key id 0 and isLearnCode true.
     */
    private void showLearnDialog()
    {
        showAdjustDialog(new String[]
                {
                        getString(R.string.wukong_learn_dialog_title),
                        getString(R.string.wukong_learn_dialog_wait_title),
                }, new int[]
                {
                        stripDialogItemColor, stripDialogItemColor
                },
                new StripDialog.ItemOnClickListener()
                {
                    @Override
                    public void onItemClick(StripDialog dialog, String item, int position)
                    {
                        dialog.dismiss();
                        // The key limit is checked before either choice, so neither learning nor a
                        // snapshot starts once aplug reports too many keys.
                        if (aplug.isKeysNumOutOffLimit())
                        {
                            AlertToast.showAlertCenter(getApplicationContext(), getString(R.string.wukong_learn_dialog_out_of_limit));
                        }
                        else if (item.equals(getString(R.string.wukong_learn_dialog_title)))
                        {
                            // 学习
                            showWukongLearnActivity((byte) 0, SF_ACTION_KEY_LEARN, true);
                        }
                        else if (item.equals(getString(R.string.wukong_learn_dialog_wait_title)))
                        {
                            // 快照
                            showWukongLearnActivity((byte) 0, SF_ACTION_KEY_SNAPSHOT, true);
                        }
                    }
                }, null, stripDialogItemColor);
    }

    /** 自定义Key操作界面需要传入的Key Id. */
    public static final String SF_KEY_ID = "wukong.learn.key.id";
    /** 自定义Key操作界面需要传入的Action. */
    public static final String SF_ACTION_KEY = "wukong.learn.action.key";

    /**
     * Action codes passed to WuKongLearnActivity under SF_ACTION_KEY.
     */
    public static final int SF_ACTION_KEY_LEARN = 0x101;
    public static final int SF_ACTION_KEY_SNAPSHOT = 0x201;

    private void showWukongLearnActivity(byte keyId, int action, boolean isLearnCode)
    {
        // Passes the handle, key id, action and learn flag to WuKongLearnActivity under the keys
        // declared above.
        Bundle intentData = new Bundle();
        intentData.putInt("handle", handle);
        intentData.putByte(SF_KEY_ID, keyId);
        intentData.putInt(SF_ACTION_KEY, action);
        intentData.putBoolean(SF_ACTION_NEED_LEARN_CODE, isLearnCode);

        Intent intent = new Intent(WuKongActivity.this, WuKongLearnActivity.class);
        intent.putExtras(intentData);
        startActivity(intent);
    }

    private boolean onLongClickWind()
    {
        // Returning false leaves a long press on the speed cell unconsumed.
        return false;
    }

    private boolean onLongClickPower()
    {
        // The dialog is offered only when aplug.ajust_info.is_same_onoff_code is set; otherwise
        // the long press is not consumed.
        if (aplug.ajust_info.is_same_onoff_code)
        {
            StripDialog.ItemOnClickListener itemClick = new StripDialog.ItemOnClickListener()
            {

                @Override
                public void onItemClick(StripDialog dialog, String item, int position)
                {
                    // The chosen item is matched by label: power-on passes true to
                    // ModifyMatchOnoffStatus and power-off passes false.
                    if (item.equals(getString(R.string.smart_match_set_power_on)))
                    {
                        aplug.ModifyMatchOnoffStatus(true);
                    }
                    else if (item.equals(getString(R.string.smart_match_set_power_off)))
                    {
                        aplug.ModifyMatchOnoffStatus(false);
                    }
                }
            };

            showAdjustDialog(new String[]
                    {
                        getString(R.string.smart_match_set_power_on),
                        getString(R.string.smart_match_set_power_off)
                    },
                    new int[]
                    {
                        stripDialogItemColor, stripDialogItemColor
                    },
                     itemClick, getString(R.string.smart_match_same_power_title));
            return true;
        }
        else
        {
            return false;
        }

    }

    private boolean onLongClickFan()
    {
        // Offered only when aplug.ajust_info.is_same_fan is set; on and off pass true or false to
        // SetFanStat.
        if (aplug.ajust_info.is_same_fan)
        {
            StripDialog.ItemOnClickListener itemClick = new StripDialog.ItemOnClickListener()
            {
                @Override
                public void onItemClick(StripDialog dialog, String item, int position)
                {
                    dialog.dismiss();
                    if (item.equals(getString(R.string.plug_on)))
                    {
                        aplug.SetFanStat(true);
                    }
                    else if (item.equals(getString(R.string.plug_off)))
                    {
                        aplug.SetFanStat(false);
                    }
                }
            };

            showAdjustDialog(new String[]
                    {
                        getString(R.string.plug_on),
                        getString(R.string.plug_off)
                    },
                    new int[]
                    {
                        stripDialogItemColor, stripDialogItemColor
                    },
                     itemClick, getString(R.string.windmode_adjust));
            return true;
        }
        else
        {
            return false;
        }
    }

    public void showAdjustDialog(final String[] stringItems, int[] colors, final StripDialog.ItemOnClickListener itemClick, final String locks)
    {
        // A cancel colour of 0 leaves the dialog's default cancel colour.
        showAdjustDialog(stringItems, colors, itemClick, locks, 0);
    }

    public void showAdjustDialog(final String[] stringItems, int[] colors, final StripDialog.ItemOnClickListener itemClick, final String locks, int cancelColor)
    {
        StripDialog dialog = new StripDialog(WuKongActivity.this);
        dialog.setItems(stringItems, colors);

        // The title parameter is named locks. A null title leaves the dialog without a title
        // strip, and a zero colour leaves the default cancel colour.
        if (locks != null)
            dialog.setStripTitle(locks);
        if(cancelColor != 0)
            dialog.setCancelButtonTextColor(cancelColor);
        dialog.setOnClickListener(itemClick);
        dialog.show();
    }

    private void onClickTimerOnOff()
    {
        // The target state is the opposite of the current power state. Without support, or without
        // a shortcut, only a not-supported toast is shown.
        if (aplug.is_support_public_shortcuts_onoff && aplug.shortcuts_onoff != null)
            clickTime(!aplug.onoff ,aplug.shortcuts_onoff);
        else
            AlertToast.showAlertCenter(this ,getString(R.string.common_dev_not_support));
    }

    private void onClickTimer()
    {
        // Opens the timer list for this handle.
        Intent intent = new Intent(WuKongActivity.this, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onClickWindTo()
    {
        // 风向切换
        int windDirect = aplug.wind_direct == 0 ? 1 : 0;
        aplug.wind_direct = windDirect;
        aplug.SaAirCtrlWindDirect(getBaseContext(), (byte) windDirect);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    private void onClickSpeed()
    {
        // 风速切换
        int nextWind = aplug.wind - 1;
        // 越界时回到3
        if (nextWind > 3 || nextWind < 0)
            nextWind = 3;
        aplug.wind = (byte) nextWind;
        aplug.SaAirCtrlWind(getBaseContext(), (byte) aplug.wind);
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    private void onClickMode()
    {
        // Mode steps up by one and wraps from 4 to 0. For example, 4 becomes 0 and 2 becomes 3.
        int nextVal = aplug.mode == 4 ? 0 : (aplug.mode + 1);
        // 模式切换
        aplug.mode = nextVal;
        aplug.SaAirCtrlMode(getBaseContext(), (byte) nextVal);

        refreshCurMode(aplug.onoff, (byte) aplug.mode);
        showCenterText(getModeString(aplug.mode), true);
        userClickSendCmdEvent();
    }

    private void onClickPower()
    {
        // 开关切换
        aplug.onoff = !aplug.onoff;
        aplug.SaAirCtrlPower(getBaseContext(), aplug.onoff);
        // 支持定时开关时，清除倒计时
        if (aplug.is_support_public_shortcuts_onoff)
            clearCutDownTime(aplug.shortcuts_onoff);
        refreshUI();
        userClickSendCmdEvent();
    }

    protected boolean sendWheelChangeValue(int val)
    {
        int theVal = val;
        // The new setting is stored in aplug and sent as a byte, and it is shown only while the
        // device is on. getTmcTemp still displays 16 for any value outside 16..30.
        aplug.temp = theVal;
        aplug.SaAirCtrlTemp(getBaseContext(), (byte) (val));
        userClickSendCmdEvent();
        // 滚动时，临时空调板设置值
        if(aplug.onoff)
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
        return true;
    }

    @Override
    protected int sendShortCutPowerCommd(boolean on, boolean is_countdown, int min)
    {
        // In group mode, ret stays 0 and the per-handle results are not checked.
        int ret = 0;
        if(MyUtils.isArrayEmpty(mGroupHandles))
        {
            ret = CLib.ClCommUdpShortcutPower(handle, on, is_countdown, min);
            // Two return codes get extra handling: an IR sync in progress shows a toast, and a
            // missing match opens the match page.
            if (ret == CLib.RS_IR_SYNING)
                AlertToast.showAlert(this, getString(R.string.airplug_ir_match_sy));
            else if (ret == CLib.RS_IR_HAVE_NO_MATCH)
                gotoWukongMatchPage();
        }
        else
        {
            for(int h : mGroupHandles)
                CLib.ClCommUdpShortcutPower(h, on, is_countdown, min);
        }
        return ret;
    }

    private void gotoWukongMatchPage()
    {
        // 跳转到悟空空调匹配界面
        if(!isEventToMatchPage)
        {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
            Intent intent = new Intent(WuKongActivity.this, SmartSocketEditInfoActivity.class);
            intent.putExtra("dev_handle", handle);
            intent.putExtra("isFromControlerBar", true);
            startActivity(intent);
            isEventToMatchPage = true;
        }
    }

}
