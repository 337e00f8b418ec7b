/*
 * Shows an eight-row settings list for one RF device, found by the handle passed in the intent,
 * and sends LED mode and address changes back to that device. Each row is a Bundle in mListData
 * keyed by its ITEM_ id. Hidden rows stay in the array, so the adapter counts only visible rows
 * and mapRealPosition turns a display position into a key. A click either opens another page for
 * the handle, toggles the LED mode rows, or changes and sends state. After a change,
 * refreshUi(true) redraws at once and postDelayRefresh blocks device-driven refreshes for five
 * seconds; onResume and UE_INFO_MODIFY callbacks otherwise reload the state and redraw through
 * refresh.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 设备好好戏 - 智能设置
 */
public class RFWuKongIntelligentSettingActivity extends BaseActivity {
    // 定时刷新间隔
    private static final int REFRESH_SPACE = 5000;
    // 列表项
    private final int ITEM_TIMER = 0;
    /**
     * The ids are both SparseArray keys and display order; getListDataVisibleCount and
     * mapRealPosition read keys 0 to size-1, so the ids must stay contiguous from 0.
     */
    private final int ITEM_LED_CONTROL = 1;
    private final int ITEM_LED_SMART = 2;
    private final int ITEM_LED_CLOSE = 3;
    private final int ITEM_LED_OPEN = 4;
    private final int ITEM_ORIENTATION = 5;
    private final int ITEM_ONOFF_CHECK = 6;
    private final int ITEM_POSITION_SET = 7;

    // 列表项数据的键
    private final String KEY_WHICH = "comm.list.item.key";
    /**
     * Bundle keys for one row. For group rows KEY_CHILD_SELECTED is read as the expanded flag that
     * picks the arrow, and KEY_STATUS_VALUE is the text shown under the title.
     */
    private final String KEY_ICON_RES = "comm.list.item.ic";
    private final String KEY_TITLE = "comm.list.item.title";
    private final String KEY_SUB_TITLE = "comm.list.item.sub_title";
    private final String KEY_STATUS_VALUE = "comm.list.item.refresh";
    private final String KEY_GROUP_ITEM = "com.list.item.group";
    private final String KEY_CHILD_SELECTED = "com.list.item.selected";
    private final String KEY_ITEM_VISIBLE = "comm.list.item.visible";

    // 列表数据
    private SparseArray<Bundle> mListData;
    // 控件
    private ListView mListView;

    // 刷新处理器
    private Handler mRefreshHandler;
    // 列表适配器
    private ListAdapter mListAdapter;
    // 设备状态信息
    private RfWukongStat rfWukongStat;
    // 设备对象
    private Slave mSlave;
    // 设备句柄
    private int mHandle;


    // 是否显示标题
    private boolean mShowTitle;
    // 定时刷新任务
    private Runnable mRefreshRunable;
    // 好好戏设备
    private RFWuKongDev rfWuKongDev;

    /**
     * 构建子项样式1(带标题和描述)
     * @param parent 父View
     * @param title 标题
     * @param desc 描述
     * @param selected 是否被选中
     * @return View
     */
    private View buildItemChildStyle1(ViewGroup parent, String title, String desc, boolean selected) {
        // The mark is shown only on the child row whose mode matches the device's current LED
        // mode, as set by refreshLedSwitch.
        View child = getLayoutInflater().inflate(R.layout.layout_comm_list_sub_item_style1, parent, false);
        ImageView icon = (ImageView) child.findViewById(R.id.tv_item_check);
        TextView tvTitle = (TextView) child.findViewById(R.id.tv_item_title);
        TextView tvDesc = (TextView) child.findViewById(R.id.tv_item_desc);
        icon.setImageResource(R.drawable.air_plug_led_stat);
        icon.setVisibility(selected ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        tvDesc.setText(desc);
        return child;
    }

    /**
     * 构建项无描述信息样式1(图标, 箭头向下, 标题, 子标题)
     * @param parent 父View
     * @param title 标题
     * @param desc 描述
     * @param resId 资源ID
     * @param listExpand 列表是否展开
     * @return View
     */
    private View buildItemNoSubDescStyle1(ViewGroup parent, String title, String desc, int resId, boolean listExpand) {
        View group = getLayoutInflater().inflate(R.layout.layout_comm_list_item_style2, parent, false);
        ImageView icon = (ImageView) group.findViewById(R.id.imgv_item_ic);
        TextView tvTitle = (TextView) group.findViewById(R.id.tv_item_title);
        TextView tvDesc = (TextView) group.findViewById(R.id.tv_item_desc);
        ImageView expandImg = (ImageView) group.findViewById(R.id.imgv_item_info_ic);
        // Only the LED control row ever gets a true listExpand, through refreshLedSwitch; every
        // other group is built with selected false.
        expandImg.setImageResource(listExpand ? R.drawable.arrow_down : R.drawable.air_plug_led_expland);

        // A zero resId, as given to the position row, hides the icon instead of loading a
        // resource.
        if (resId == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(resId);
        }

        tvTitle.setText(title);
        tvDesc.setText(desc);
        return group;
    }

    /**
     * 检查好好戏设备在线状态
     * @return true 在线; false 离线
     */
    private boolean checkRFWukongOnlineStatus() {
        boolean success = true;
        // Any of the three conditions counts as offline and shows the same toast, so callers show
        // no message of their own.
        if (mSlave == null || mSlave.isOffline() || rfWukongStat == null) {
            success = false;
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
        return success;
    }

    /**
     * 检查好好戏状态
     * @return true 状态正常; false 不正常不可操作
     */
    private boolean checkRFWukongStatus() {
        boolean success = true;
        // When the online check passes but the device reports an invalid IR id, a reminder toast
        // is shown and false is returned.
        if (checkRFWukongOnlineStatus() && rfWukongStat.isIrIdInvalid()) {
            success = false;
            AlertToast.showAlert(this, getString(R.string.rf_wukong_no_match_remind));
        }
        return success;
    }

    /**
     * 清除延迟刷新任务
     */
    private void clearDelayRefresh() {
        // Both are created lazily by postDelayRefresh, so they are null if no change was ever made
        // on this page.
        if (mRefreshRunable != null && mRefreshHandler != null) {
            mRefreshHandler.removeCallbacks(mRefreshRunable);
        }
    }

    /**
     * 获取当前LED状态
     * @param mode LED模式
     * @return String
     */
    private String getCurrentLedMode(byte mode) {
        // Anything not recognised as smart or always-on is shown as off. For example, mode 3 on a
        // device without always-on support gives the off text, and so do modes 2 and 0.
        int resId = R.string.v3_led_mode_off;
        if (isLedSmartMode(mode)) {
            resId = R.string.v3_led_mode_smart;
        } else if(isLedOpenMode(mode)) {
            resId = R.string.v3_led_mode_on;
        }

        return getString(resId);
    }

    /**
     * 从上一页面获取额外信息
     */
    private void getExtraData() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Without extras, mHandle stays 0 and mShowTitle stays false; the lookup in
            // initOrRefreshSlave then decides whether the page closes.
            mHandle = extra.getInt("handle", 0);
            mShowTitle = extra.getBoolean("ShowTitle");
        }
    }

    /**
     * 获取可见的列表项数目
     * @return 列表项数目
     */
    private int getListDataVisibleCount() {
        int count = 0;
        // A missing flag counts as visible. For example, with the three LED mode rows hidden and
        // every support flag true, 8 keys give a count of 5.
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).getBoolean(KEY_ITEM_VISIBLE, true)) {
                count ++;
            }
        }

        return count;
    }

    /**
     * 获取列表项数据
     * @param which 项的ID
     * @return Bundle
     */
    private Bundle getListItemData(int which) {
        // For a missing key the new Bundle is returned but not stored, so writes to it are lost
        // unless it is passed to setListItemData, as initListItemData does.
        return mListData.get(which, new Bundle());
    }

    /**
     * 初始化列表数据
     */
    private void initListData() {
        // 初始化定时设置
        initListItemGroupData(ITEM_TIMER, R.drawable.img_aplug_intell_timer, getString(R.string.common_timer), false, "");
        // 初始化LED灯控制
        initListItemGroupData(ITEM_LED_CONTROL, R.drawable.img_aplug_intell_ledswitch, getString(R.string.v3_led_mode_ctl), false, "");
        // 初始化LED灯模式
        initListItemChildData(ITEM_LED_SMART, getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), true, false);
        // The three LED mode rows start hidden. Their selected flags are overwritten from the
        // device mode by refreshLedSwitch on the first refresh.
        initListItemChildData(ITEM_LED_CLOSE, getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), true, false);
        initListItemChildData(ITEM_LED_OPEN, getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), true, false);
        // 初始化方向调整
        initListItemGroupData(ITEM_ORIENTATION, R.drawable.rf_wukong_intell_orient_ic, getString(R.string.rf_wukong_adjust_orientation)
                , false, "", rfWuKongDev.isSupportOrientation());
        // 初始化开关校准
        initListItemGroupData(ITEM_ONOFF_CHECK, R.drawable.rf_wukong_intell_onoff_ic, getString(R.string.rf_wukong_onoff_check)
                , false, "", rfWuKongDev.isSupportOnoffCheck());
        // 初始化位置设置
        initListItemGroupData(ITEM_POSITION_SET, 0, getString(R.string.rf_wukong_addr_set)
                , false, String.valueOf(rfWukongStat.getAddr()), rfWuKongDev.isSupportAddrSet());
    }

    /**
     * 初始化子项数据
     * @param which ID
     * @param text 文本
     * @param refValue 子标题
     * @param selected 选择状态
     * @param visible 可见状态
     */
    private void initListItemChildData(int which, String text, String refValue, boolean selected, boolean visible) {
        // Child rows carry no icon and no status value; the refValue argument goes into the
        // sub-title slot that the child view shows as its description.
        initListItemData(which, 0, text, refValue, null, selected, false, visible);
    }

    /**
     * 初始化列表项数据
     * @param which 项的ID
     * @param imageId 图片Id
     * @param title 标题
     * @param subTitle 子标题
     * @param refValue 刷新值
     * @param selected 选中
     * @param isGroup 是否是分组
     * @param visible 可见性
     */
    private void initListItemData(int which, int imageId, String title, String subTitle, String refValue, boolean selected, boolean isGroup, boolean visible) {
        // An existing Bundle for the key is reused, so re-running overwrites every field of that
        // row before it is stored under which.
        Bundle bundle = getListItemData(which);
        bundle.putInt(KEY_ICON_RES, imageId);
        bundle.putInt(KEY_WHICH, which);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SUB_TITLE, subTitle);
        bundle.putString(KEY_STATUS_VALUE, refValue);
        bundle.putBoolean(KEY_ITEM_VISIBLE, visible);
        bundle.putBoolean(KEY_GROUP_ITEM, isGroup);
        bundle.putBoolean(KEY_CHILD_SELECTED, selected);
        setListItemData(which, bundle);
    }

    /**
     * 初始化列表分组数据
     * @param which 项的ID
     * @param imageId 图片Id
     * @param title 标题
     * @param selected 选中
     * @param refValue 刷新值
     */
    private void initListItemGroupData(int which, int imageId, final String title, boolean selected, String refValue) {
        initListItemData(which, imageId, title, null, refValue, selected, true, true);
    }

    /**
     * 初始化列表分组数据
     * @param which 项的ID
     * @param imageId 图片Id
     * @param title 标题
     * @param selected 选中
     * @param refValue 刷新值
     * @param visible 可见的
     */
    private void initListItemGroupData(int which, int imageId, final String title, boolean selected, String refValue, boolean visible) {
        // Here visibility comes from the device's support flags, so rows for unsupported features
        // are kept in the array but never shown.
        initListItemData(which, imageId, title, null, refValue, selected, true, visible);
    }

    /**
     * 初始化和刷新从设备
     * @return true 成功; false 没有找到该从设备或者从设备的数据没有同步
     */
    private boolean initOrRefreshSlave() {
        // 先根据handle从全局变量里读取这个从设备
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        // The slave is looked up again on every call, so a device removed since the last refresh
        // leaves mSlave null.
        if (null != mSlave) {
            this.rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
        }

        // When no stat is obtained, an empty RfWukongStat takes its place, so rfWukongStat is
        // non-null after this call. When mSlave is null, an earlier stat is kept.
        if (this.rfWukongStat == null) {
            rfWukongStat = new RfWukongStat();
        }

        return this.rfWukongStat != null;
    }

    /**
     * 是否是LED关闭模式
     * @param mode 模式
     * @return true 是; false 否
     */
    private boolean isLedCloseMode(byte mode) {
        // Complement of the other two checks, so it is true for mode 2 and for any value the
        // device type cannot show as smart or always-on.
        return !isLedSmartMode(mode) && !isLedOpenMode(mode);
    }

    /**
     * 是否是LED常亮模式
     * @param mode 模式
     * @return true 是; false 否
     */
    private boolean isLedOpenMode(byte mode) {
        // Mode 3 is the value the always-on row sends; it counts only when the device type
        // supports that mode.
        return mode == 3 && rfWuKongDev.isSupportLedOpenMode();
    }

    /**
     * 是否是LED智能模式
     * @param mode 模式
     * @return true 是; false 否
     */
    private boolean isLedSmartMode(byte mode) {
        // Mode 1 is the value the smart row sends; it counts only when the device type supports
        // smart mode.
        return mode == 1 && rfWuKongDev.isSupportLedSmartMode();
    }

    /**
     * 映射显示的位置到真实的列表项
     * @param position 位置
     * @return 真实列表项(包含不可见的项)
     */
    private int mapRealPosition(int position) {
        // Each hidden key before the target shifts the position by one. For example, with keys 2
        // to 4 hidden, position 2 passes keys 0 and 1, becomes 5 after the three hidden keys, and
        // key 5 stops the loop, so the result is 5.
        int _position = position;
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).getBoolean(KEY_ITEM_VISIBLE, true)) {
                if (i >= _position) {
                    break;
                }
            } else {
                _position ++;
            }
        }

        return _position;
    }

    /**
     * 延迟刷新
     */
    private void postDelayRefresh() {
        // Clearing mRefreshEnable makes refresh() do nothing until the runnable fires, so
        // callbacks and onResume during the window leave the list as the user just set it.
        mRefreshEnable = false;
        if (mRefreshRunable == null) {
            mRefreshRunable = new Runnable() {
                @Override
                public void run() {
                    // 改变刷新属性
                    mRefreshEnable = true;
                    refresh();
                }
            };
        }

        if (mRefreshHandler == null) {
            mRefreshHandler = new Handler();
        }

        // Removing first restarts the five-second window on each new change instead of queuing a
        // second run.
        mRefreshHandler.removeCallbacks(mRefreshRunable);
        mRefreshHandler.postDelayed(mRefreshRunable, REFRESH_SPACE);
    }

    // 刷新使能
    private boolean mRefreshEnable = true;
    /**
     * 刷新UI
     */
    private void refresh() {
        // mRefreshEnable is false only between a postDelayRefresh call and its runnable.
        if (mRefreshEnable) {
            if (initOrRefreshSlave()) {
                refreshUi(false);
            }
        }
    }

    /**
     * 更新位置设置
     * @return true 更改成功; false 没有更改
     */
    private boolean refreshAddr() {
        boolean ret = false;
        // Only devices with address support update this row, and for them this reports a change on
        // every call, so refreshUi notifies the adapter each time.
        if (rfWuKongDev.isSupportAddrSet()) {
            getListItemData(ITEM_POSITION_SET).putString(KEY_STATUS_VALUE, String.valueOf(rfWukongStat.addr));
            ret = true;
        }
        return ret;
    }

    /**
     * 刷新LED开关机项
     * @return true 改变了; false 没有改变
     */
    private boolean refreshLedSwitch() {
        boolean ret = false;
        Bundle ledEntry = getListItemData(ITEM_LED_CONTROL);
        Bundle ledSmartEntry = getListItemData(ITEM_LED_SMART);
        Bundle ledCloseEntry = getListItemData(ITEM_LED_CLOSE);
        Bundle ledOpenEntry = getListItemData(ITEM_LED_OPEN);
        String modeString = getCurrentLedMode(rfWukongStat.led_mode);

        // Only a change in the displayed mode text counts as a change; the selected flags below
        // are rewritten on every call either way.
        if (!modeString.equals(ledEntry.getString(KEY_STATUS_VALUE))) {
            ret = true;
        }

        if (ret) {
            ledEntry.putString(KEY_STATUS_VALUE, modeString);
        }

        // The control row's selected flag is its expanded state, copied from the off row's
        // visibility, which setLedItemsVisible sets whenever it shows or hides the group.
        ledEntry.putBoolean(KEY_CHILD_SELECTED, ledCloseEntry.getBoolean(KEY_ITEM_VISIBLE));
        ledSmartEntry.putBoolean(KEY_CHILD_SELECTED, isLedSmartMode(rfWukongStat.led_mode));
        ledCloseEntry.putBoolean(KEY_CHILD_SELECTED, isLedCloseMode(rfWukongStat.led_mode));
        ledOpenEntry.putBoolean(KEY_CHILD_SELECTED, isLedOpenMode(rfWukongStat.led_mode));
        return ret;
    }

    /**
     * 刷新Ui
     * @param digMirror 强制刷新列表
     */
    private void refreshUi(boolean digMirror) {
        int changed = 0;
        // Does nothing when no device state is held or the activity is closing.
        if (rfWukongStat == null || isFinishing()) {
            return;
        }

        // The adapter is created and attached on the first call only, and that counts as a change.
        if (mListAdapter == null) {
            mListAdapter = new ListAdapter();
            changed ++;
            mListView.setAdapter(mListAdapter);
        }

        // refreshLedSwitch sits on the left so it still runs when digMirror forces the redraw.
        if (refreshLedSwitch() || digMirror) {
            changed ++;
        }

        // With the same ordering, the address row is always updated before earlier changes are
        // considered.
        if (refreshAddr() || changed > 0) {
            changed ++;
        }

        if (changed > 0) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 下发状态设置
     */
    private void sendLedStatus() {
        // Sends the already updated led_mode for the device at mHandle; any result other than
        // RS_OK is reported through CLib.showRSErro.
        int ret = rfWukongStat.ctrlSetLedMode(mHandle);
        if (ret != CLib.RS_OK) {
            CLib.showRSErro(this, ret);
        }
    }

    /**
     * 设置列表项数据
     * @param which 项的ID
     * @param bundle 数据包
     */
    private void setListItemData(int which, Bundle bundle) {
        mListData.put(which, bundle);
    }

    /**
     * 显示位置设置滚轮
     * @param addr 地址
     */
    private void showPositionSetWheel(byte addr) {
        // The wheel lists addresses 1 to 16 without wrapping, so an item index is the address
        // minus one.
        CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        // 不循环滑动
        wheelDialogAttach.wheel1.setCyclic(false);
        // 地址范围
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(1, 16));
        // Address 0 has no entry in the 1 to 16 range, so the wheel keeps its default item.
        if (addr != 0) {
            wheelDialogAttach.wheel1.setCurrentItem(addr - 1);
        }
        UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rfWukongStat != null) {
                    // Converts the index back, so index 4 gives address 5. Nothing is sent when
                    // the choice equals the current address.
                    byte newAddr = (byte) (wheelDialogAttach.wheel1.getCurrentItems() + 1);
                    if (newAddr != rfWukongStat.addr) {
                        rfWukongStat.addr = newAddr;
                        // The local addr is set before the forced redraw, so the row shows the new
                        // value at once; postDelayRefresh then holds off device-driven refreshes
                        // for five seconds.
                        rfWukongStat.setAddr(mHandle);
                        refreshUi(true);
                        postDelayRefresh();
                    }
                }
            }
        }, getString(R.string.rf_wukong_addr_set));
    }

    @Override
    protected void CallbackHandler(int type, int param, int slave_index) {
        super.CallbackHandler(type, param, slave_index);
        switch (type) {
            // A device info change triggers a reload, which is ignored while a recent change holds
            // mRefreshEnable false.
            case CLib.UE_INFO_MODIFY:
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // This is the list view that refreshUi later attaches the adapter to.
        mListView = (ListView) this.findViewById(R.id.list_view);
        this.setTitle(getString(R.string.v3_tab_intell));
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getExtraData();

        // initOrRefreshSlave leaves a stat even when no device is found, so mSlave is checked
        // directly to detect a removed device.
        if (!initOrRefreshSlave() || mSlave == null) {
            // 如果没有，表示从设备已经被删除了，需要关闭本页
            this.finish();
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            // The device-type object must be set before initListData, which reads its support
            // flags and the stat's address.
            rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(mSlave.dev_type, mSlave.ext_type);
            // 初始化数据
            mListData = new SparseArray<Bundle>();
            this.setContentView(R.layout.layout_comm_list);
            this.setTitleVisibility(mShowTitle);
            initListData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed refresh so it cannot run after the activity is destroyed.
        clearDelayRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is first filled here: refresh reaches refreshUi, which creates and attaches the
        // adapter on its first run.
        refresh();
    }

    /**
     * 列表数据适配器
     *
     */
    private class ListAdapter extends BaseAdapter {

        /**
         * 设置LED项的可见性
         * @param visible true 可见; false 不可见
         */
        private void setLedItemsVisible(boolean visible) {
            // The smart and always-on rows also need device support, while the off row follows
            // visible alone, which is why its flag serves as the group's expanded state.
            getListItemData(ITEM_LED_SMART).putBoolean(KEY_ITEM_VISIBLE,
                    visible && rfWuKongDev.isSupportLedSmartMode());
            getListItemData(ITEM_LED_OPEN).putBoolean(KEY_ITEM_VISIBLE,
                    visible && rfWuKongDev.isSupportLedOpenMode());
            getListItemData(ITEM_LED_CLOSE).putBoolean(KEY_ITEM_VISIBLE, visible);
        }
        /**
         * 设置LED模式
         * @param mode 模式
         */
        private void setLedStatus(byte mode) {
            // Clicking the current mode again does nothing. Otherwise the mode is stored and sent,
            // the rows collapse, and refreshUi(true) redraws before the five-second hold starts.
            if (rfWukongStat.led_mode != mode) {
                rfWukongStat.led_mode = mode;
                sendLedStatus();
                // 不可见
                setLedItemsVisible(false);
                refreshUi(true);
                postDelayRefresh();
            }
        }

        /**
         * 设置项的点击事件
         * @param position 项下标
         * @param itemView 项视图
         */
        private void setOnItemBarClickListener(final int position, View itemView) {
            // The listener keeps the display position and maps it to a key only when clicked, so
            // it uses the visibility in force at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row, the timer included, is ignored with a toast while the device is
                    // offline.
                    if (checkRFWukongOnlineStatus()) {
                        int which = mapRealPosition(position);
                        switch (getListItemData(which).getInt(KEY_WHICH)) {
                            case ITEM_TIMER: // 定时器
                                UIHelper.showRFTimerPage(RFWuKongIntelligentSettingActivity.this, mHandle);
                                break;
                            case ITEM_LED_CONTROL:
                                // Inverts the current expanded state, then forces a redraw so the
                                // row count and arrow follow.
                                setLedItemsVisible(!
                                        getListItemData(ITEM_LED_CLOSE).getBoolean(KEY_ITEM_VISIBLE, true));
                                refreshUi(true);
                                break;
                            case ITEM_LED_SMART: // 智能模式
                                // The sent values are 1 for smart, 2 for off and 3 for always-on,
                                // matching isLedSmartMode and isLedOpenMode.
                                setLedStatus((byte) 1);
                                break;
                            case ITEM_LED_CLOSE: // 熄灭模式
                                setLedStatus((byte) 2);
                                break;
                            case ITEM_LED_OPEN: // 常亮模式
                                setLedStatus((byte) 3);
                                break;
                            case ITEM_ORIENTATION: // 方向调整
                                // These two pages also need a matched IR id, checked by
                                // checkRFWukongStatus.
                                if (checkRFWukongStatus()) {
                                    UIHelper.showRFWukongOrientAdjustActivity(RFWuKongIntelligentSettingActivity.this, mHandle);
                                }
                                break;
                            case ITEM_ONOFF_CHECK: // 开关校准
                                if (checkRFWukongStatus()) {
                                    UIHelper.showRFWukongStartAdjustActivity(RFWuKongIntelligentSettingActivity.this, mHandle);
                                }
                                break;
                            case ITEM_POSITION_SET: // 位置设置
                                showPositionSetWheel(rfWukongStat.getAddr());
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public int getCount() {
            // Hidden rows are left out, so the count shrinks when the LED mode rows collapse.
            return getListDataVisibleCount();
        }

        @Override
        public Object getItem(int position) {
            // The adapter works in display positions; the mapping skips hidden rows to find the
            // key.
            return getListItemData(mapRealPosition(position));
        }

        @Override
        public long getItemId(int position) {
            // The id is the display position, not the row key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 初始化数据
            Bundle bundle = (Bundle) getItem(position);
            // Missing fields fall back to 0, null or false.
            int icRes = bundle.getInt(KEY_ICON_RES, 0);
            String title = bundle.getString(KEY_TITLE);
            String subTitle = bundle.getString(KEY_SUB_TITLE);
            String refValue = bundle.getString(KEY_STATUS_VALUE);
            boolean isGroup = bundle.getBoolean(KEY_GROUP_ITEM, false);
            boolean selected = bundle.getBoolean(KEY_CHILD_SELECTED, false);

            View itemView;
            if (isGroup) {
                // For group rows the selected flag is read as the expanded state that picks the
                // arrow icon.
                boolean listExpand = bundle.getBoolean(KEY_CHILD_SELECTED, false);
                itemView = buildItemNoSubDescStyle1(parent, title, refValue, icRes, listExpand);
            } else {
                itemView = buildItemChildStyle1(parent, title, subTitle, selected);
            }

            // A fresh view is inflated on every call, and each gets its own listener bound to its
            // display position.
            setOnItemBarClickListener(position, itemView);

            return itemView;
        }

    }
}
