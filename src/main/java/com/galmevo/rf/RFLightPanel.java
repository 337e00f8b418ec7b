/*
 * Drives an Android screen that sets the colour of one RF light, or of every RF light under a
 * gateway when the "is_ctr_all" extra is true. onCreate reads the extras and loads device state
 * through refreshData, and only then builds the UI. Colour-picker and switch taps go through
 * sendCmd to either a single-light call or a batch CLib call, while UE_INFO_MODIFY callbacks
 * reload state and redraw the colour swatch. handle, isQueryAllDev, gwInfo, rfSlave and rfDevStatu
 * are shared by these methods, and refreshData must succeed before refreshUI, initTitle or
 * initMoreMenu read rfSlave and rfDevStatu.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightPanel extends BaseActivity {
    /** 网关入网时长：毫秒 */
    private final static int GW_JION_TIME_OUT = 120 * 1000;

    /**
     * Gray-stroked white shape for the white colour, built in initSubView; setCurColor never
     * paints the all-channels-on colour, so white needs this drawable instead.
     */
    private Drawable whiteDrawable;

    private Slave rfSlave;
    private int handle;
    private DevInfo gwInfo;
    /**
     * Status behind the swatch; in all-device mode it comes from the gateway's first slave, so the
     * swatch reflects only that light.
     */
    private RFDevStatu rfDevStatu;
    private SoundUtls soundUtls;
    /** 是否是接收全部设备状态 */
    private boolean isQueryAllDev = false;

    /** 当前选中的颜色 */
    private ImageView imgCurColor;
    /** 取色器 */
    private ColorPicker cpRfLight;
    /** 开关控制 */
    private ImageView imgSwitch;

    /**
     * 控制所有RF灯的颜色
     */
    private void ctrlAllSlave(boolean bR, boolean bG, boolean bB) {
        // Packs the channels into a mask with red as 1, green as 2 and blue as 4, so red plus blue
        // gives 5.
        int statu = 0;
        if (bR) {
            statu |= 1;
        }

        if (bG) {
            statu |= 2;
        }

        if (bB) {
            statu |= 4;
        }

        // Collects the handles of the gateway's num_slave slaves, which sit consecutively in objs
        // from idx_slave; for example idx_slave 3 and num_slave 2 take objs[3] and objs[4].
        int[] handls = new int[gwInfo.num_slave];
        int idx_slave = gwInfo.idx_slave;
        for (int i = 0; i < gwInfo.num_slave; i++) {
            handls[i] = gwInfo.objs[idx_slave++].handle;
        }

        // A single batch call applies the same mask to every collected light.
        int ret = CLib.ClRFGWDevRGBBatch(handle, handls, statu);

        Log.Activity.d("ctrlAllSlave ret = " + ret);
    }

    /**
     * 获取额外传过来的数据
     */
    private void getExtraData() {
        Intent intent = this.getIntent();
        // Falls back to 0 when no handle extra is present; a missing "is_ctr_all" extra means
        // single-light mode.
        this.handle = intent.getIntExtra("handle",0);
        this.isQueryAllDev = intent.getBooleanExtra("is_ctr_all", false);
    }

    /**
     * 初始化界面右上角下拉菜单
     */
    private void initMoreMenu() {
        MoreMenu moreMenu = new MoreMenu();
        moreMenu.setActivity(this, handle);
        int rId = R.drawable.img_rf_light;
        // All-device mode shows the gateway icon on its menu items instead of the light icon.
        if (isQueryAllDev) {
            rId = R.drawable.img_rf_gw;
        }
        moreMenu.add(rId, getString(R.string.dev_settings_info), new MoreMenu.OnClickItem() {

            @Override
            public void onClick(String text) {
                if (isQueryAllDev) {
                    // 如果是查询的全部设备，则跳转到网关信息界面
                    UIHelper.showDeviceInfoActivity(RFLightPanel.this, gwInfo, false);
                } else {
                    // 查看子设备信息，30为RF灯的设备类型
                    UIHelper.showDeviceInfoActivity(RFLightPanel.this, false,
                            String.valueOf(rfSlave.sn), handle, rfSlave.sn, 30);
                }

            }
        });
        // The pairing item is only offered when the screen controls the whole gateway.
        if (isQueryAllDev) {
            moreMenu.add(rId, "RF配对模式", new MoreMenu.OnClickItem() {

                @Override
                public void onClick(String text) {
                    // Puts the gateway into joining mode for GW_JION_TIME_OUT, 120,000 ms.
                    int ret = CLib.ClRFGWJion(handle, GW_JION_TIME_OUT);
                    Log.Activity.d("ClRFGWQueryList ret = " + ret);
                }
            });
        }

        moreMenu.addToActivity(false);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // 如果是控制全部灯
        String title = "";
        if (isQueryAllDev) {
            title = "全控制";
        } else {
            title = "控制 " + String.valueOf(rfSlave.sn);
        }
        
        setTitle(title);
    }

    /**
     * 取色器点击事件
     * @param item 被点击的视图
     * @param type 选中的颜色编码
     */
    private void onClickColorPicker(View item, int type) {
        boolean bR = false;
        boolean bG = false;
        boolean bB = false;

        soundUtls.playSound(1);
        // Type codes read like binary digits, with the ones place for red, tens for green and
        // hundreds for blue, so 101 is red plus blue (purple); any other code leaves every channel
        // false, which paints the empty colour and sends all channels off.
        switch (type) {
        case 1:
            // 红色
            bR = true;
            bG = false;
            bB = false;
            break;
        case 10:
            // 绿色
            bR = false;
            bG = true;
            bB = false;
            break;
        case 11:
            // 黄色
            bR = true;
            bG = true;
            bB = false;
            break;
        case 100:
            // 蓝色
            bR = false;
            bG = false;
            bB = true;
            break;
        case 101:
            // 紫色
            bR = true;
            bG = false;
            bB = true;
            break;
        case 110:
            // 青色
            bR = false;
            bG = true;
            bB = true;
            break;
        case 111:
            // 白色
            bR = true;
            bG = true;
            bB = true;

            // setCurColor leaves the background untouched for white, so the stroked drawable is
            // set here first.
            imgCurColor.setBackgroundDrawable(whiteDrawable);
            break;
        default:
            break;
        }

        setCurColor(bR, bG, bB);
        // 下发命令
        sendCmd(handle, bR, bG, bB);

    }

    /**
     * 控制开关
     */
    private void onClickSwitch(View item) {
        // Always sends all channels off; it neither reads nor toggles the current state, and it
        // does not change the swatch.
        sendCmd(handle, false, false, false);
    }

    /**
     * 刷新数据，暂不考虑增加子设备
     * @return 是否获取到设备数据
     */
    private boolean refreshData() {
        // Takes the first slave's status as the panel state; if the gateway has no slaves,
        // rfDevStatu keeps its earlier value, so a repeat call can still return true.
        if (isQueryAllDev) {
            gwInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (gwInfo.objs != null && gwInfo.num_slave > 0) {
                rfSlave = (Slave)gwInfo.objs[gwInfo.idx_slave];
                rfDevStatu = rfSlave.rfdev;
            }
            return rfDevStatu != null;
        }

        // If the handle no longer resolves to a slave, the previous rfSlave and rfDevStatu are
        // kept but false is returned.
        Slave slave = (Slave)UserManager.sharedUserManager().findObjectByHandle(handle);
        if (slave != null) {
            rfSlave = slave;
            rfDevStatu = slave.rfdev;
        }

        return slave != null;
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        int status = rfDevStatu.work;
        // Decodes work with red at bit 2, green at bit 1 and blue at bit 0; for example work 6
        // (binary 110) gives red and green.
        boolean bR = (status >> 2 & 0x1) == 1;
        boolean bG = (status >> 1 & 0x1) == 1;
        boolean bB = (status & 0x1) == 1;

        Log.Activity.d("statu = " + Integer.toBinaryString(status));
        setCurColor(bR, bG, bB);
    }

    /**
     * 发送控制命令
     */
    private void sendCmd(int handle, boolean bR, boolean bG, boolean bB) {
        // The handle argument is only used in single-light mode; the batch path takes the handles
        // from gwInfo.
        if (isQueryAllDev) {
            ctrlAllSlave(bR, bG, bB);
        } else {
            int ret = CLib.ClRFLightRGB(handle, bR, bG, bB);
            Log.Activity.d("ClRFLightRGB ret = " + ret);
        }
    }

    /**
     * 设置背景颜色
     */
    private void setCurColor(boolean bR, boolean bG, boolean bB) {
        // Starts from alpha 0xA0 with no colour and ORs in a full byte for each channel; for
        // example red plus green gives 0xA0FFFF00.
        int alpha = 0xA0000000;
        if (bR) {
            // 添加R
            alpha |= 0x00FF0000;
        }

        if (bG) {
            // 添加G
            alpha |= 0x0000FF00;
        }

        if (bB) {
            // 添加B
            alpha |= 0x000000FF;
        }

        // 设置背景颜色，白色使用描边图形
        if (alpha != 0xA0FFFFFF) {
            imgCurColor.setBackgroundColor(alpha);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View target) {
        super.baseViewOnClickListerCallBack(target);
        int id = target.getId();
        switch (id) {
        // The light switch plays the click sound before sending the off command.
        case R.id.imgb_light_switch:
            soundUtls.playSound(1);
            onClickSwitch(target);
            break;

        default:
            break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgCurColor = (ImageView) findViewById(R.id.iv_current_pickcolor);
        cpRfLight = (ColorPicker) findViewById(R.id.cp_rf_light);
        imgSwitch = (ImageView) findViewById(R.id.imgb_light_switch);

        // 设置监听器
        cpRfLight.setCallback(new ColorPicker.ColorSelectorCallback() {

            @Override
            public void colorSelectedListener(View view, int type) {
                // Colour taps are routed through onClickColorPicker, which plays the sound,
                // updates the swatch and sends the command.
                onClickColorPicker(view, type);
            }
        });

        // 开关设置监听器
        setSubViewOnClickListener(imgSwitch);

        // Gray stroke around a white fill, with sizes of 1dp and 5dp converted to pixels for the
        // current screen.
        whiteDrawable = ViewUtils.buildShapeStrokeDrawable(getResources().getColor(R.color.gray),
                Color.WHITE, ScreenUtil.dp2px(this, 1f), ScreenUtil.dp2px(this, 5f));
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // 如果是网关，则需要刷新所有的子设备，单设备只需要更新自己的即可
        switch (event) {
        // Every info change, whatever obj_handle it names, reloads state; the swatch is redrawn
        // only when refreshData finds a status, so refreshUI never reads a missing status.
        case CLib.UE_INFO_MODIFY:
            // 设备数据更新
            if (refreshData()) {
                refreshUI();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Device state has to load before the layout because refreshUI, initTitle and initMoreMenu
        // read it; on failure the screen shows an offline toast and closes.
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            // 当前设备已离线或者不存在
            finish();
        } else {
            setContentView(R.layout.activity_rf_light_panel);
            // Runs after setContentView because refreshUI draws into the current-colour view from
            // that layout.
            refreshUI();
            initTitle();
            initMoreMenu();

            soundUtls = new SoundUtls();
            soundUtls.initEplugSoundPool(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sound and vibration preferences are read again on each start, so changes made elsewhere
        // take effect when the screen returns.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

}
