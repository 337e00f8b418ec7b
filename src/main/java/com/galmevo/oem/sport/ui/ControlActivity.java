/*
 * Shows a remote control page for one thermostat device, chosen by the integer handle passed in
 * the launching intent, with an LED-style status panel and a three-by-three grid of control
 * buttons. On resume and on device-change callbacks it reads the device state from SportDev,
 * paints the panel and enables or disables buttons from that state. Button clicks change the
 * cached SbtThermostat in place, repaint at once, and send the change to the device through CLib
 * after a 600 ms pause that merges rapid clicks. While a command is pending, the allowRefresh flag
 * holds back refreshes until the control OK or failed callback arrives.
 */
package com.galmevo.oem.sport.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.common.OemUIHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseActivity
{
    /**
     * Device handle read from the intent extra "handle"; it defaults to 0 and is used both to
     * query SportDev and to filter callbacks.
     */
    private int handle;
    private Bundle Extras;

    /**
     * Drawables for the nine control buttons, in row-major grid order; setDefualtOperImg pairs
     * index i with the i-th entry of imgOperArrays, so both must keep the same order and length.
     */
    private static final int[] OPERS_IMGS_RES = { R.drawable.sbt_ms, R.drawable.sbt_kg, R.drawable.sbt_jia,
            R.drawable.sbt_bc, R.drawable.sbt_bcsz, R.drawable.sbt_jian, R.drawable.sbt_sd, R.drawable.sbt_sz,
            R.drawable.sbt_fs };
    /**
     * Fan speed icons indexed directly by sbtThermo.fan_speed, so the valid range is 0 to 3.
     */
    private static final int[] WIND_IMGS_RES = { R.drawable.sbt_zd, R.drawable.sbt_dfs, R.drawable.sbt_zfs,
            R.drawable.sbt_gfs, };

    /** Layout begin */
    private ImageView img_show_fz;

    private View v_show3;

    private ImageView img_show1_1;
    private ImageView img_show1_2;
    private ImageView img_show2_1;
    private ImageView img_show3_1;
    private ImageView img_show3_2;
    private ImageView img_show3_3;
    private ImageView img_show4_1;
    private ImageView img_show4_2;

    private TextView txt_room_temper;
    private TextView txt_room_temper_unit;
    private TextView txt_set_temper;
    private TextView txt_room_temper_dig;

    private View v1_oper1;
    private ImageView img_oper1_1;
    private View v1_oper2;
    private ImageView img_oper1_2;
    private View v1_oper3;
    private ImageView img_oper1_3;

    private View v2_oper1;
    private ImageView img_oper2_1;
    private View v2_oper2;
    private ImageView img_oper2_2;
    private View v2_oper3;
    private ImageView img_oper2_3;

    private View v3_oper1;
    private ImageView img_oper3_1;
    private View v3_oper2;
    private ImageView img_oper3_2;
    private View v3_oper3;
    private ImageView img_oper3_3;
    /** Layout end */

    private Handler handler = new Handler();
    /**
     * Cached device state; clicks edit it in place before it is sent, so it holds the user's
     * pending values until the next refreshData replaces it.
     */
    private SbtThermostat sbtThermo;

    /**
     * Icons of the nine control buttons, tinted together by setControlColor.
     */
    private ArrayList<ImageView> imgOperArrays = new ArrayList<ImageView>();
    /**
     * Status panel icons that are shown or hidden together with the power state.
     */
    private ArrayList<ImageView> imgShowArrays = new ArrayList<ImageView>();

    /**
     * Clickable parents of the nine control buttons, enabled or disabled together by
     * setControlEnable.
     */
    private ArrayList<View> viewOperArrays = new ArrayList<View>();

    /**
     * Delayed task posted by sendControlCmd; it sends whichever command matches the last clicked
     * button type.
     */
    private Runnable fastRunable;
    private Resources res;
    /**
     * Resolved colour ints: in the status panel, enable tints an unlit indicator and white a lit
     * one, while disable greys out unusable buttons.
     */
    private int handle_color;
    private int enable;
    private int disable;
    private int white;
    private int save;
    /**
     * Cleared when a command is sent and set again on the control OK or failed event, so
     * UE_INFO_MODIFY does not overwrite local edits with older device state.
     */
    private boolean allowRefresh = true;

    private SoundUtls soundUtls;

    /**
     * Holds one of the LAST_CLICK_ codes; only the code stored before the delayed task fires
     * decides whether the smart mode command or the full state command is sent.
     */
    private int last_click_btn_type;

    private static final int LAST_CLICK_MODE = 1;
    private static final int LAST_CLICK_POWER = 2;
    private static final int LAST_CLICK_TEMP_ADD = 3;
    private static final int LAST_CLICK_MODE_AUTO = 4;
    private static final int LAST_CLICK_AUTO_SET = 5;
    private static final int LAST_CLICK_TEMP_PLUS = 6;
    private static final int LAST_CLICK_MODE_HANDE = 7;
    private static final int LAST_CLICK_SET = 8;
    private static final int LAST_CLICK_FAN = 9;

    /**
     * Replaces the contents of the list with the given views in argument order; the other two add
     * methods work the same way for their lists.
     */
    private void addOperImgViewList(ImageView... datas)
    {
        if (imgOperArrays != null)
            imgOperArrays.clear();
        for (ImageView data : datas)
        {
            imgOperArrays.add(data);
        }
    }

    private void addOperViewList(View... datas)
    {
        if (viewOperArrays != null)
            viewOperArrays.clear();
        for (View data : datas)
        {
            viewOperArrays.add(data);
        }
    }

    private void addShowImgViewList(ImageView... datas)
    {
        if (imgShowArrays != null)
            imgShowArrays.clear();
        for (ImageView data : datas)
        {
            imgShowArrays.add(data);
        }
    }

    private void colorDefualtShowImg()
    {
        // Paints every status indicator in the unlit colour before any device state is known.
        for (int i = 0; i < imgShowArrays.size(); i++)
        {
            imgShowArrays.get(i).setColorFilter(enable);
        }
    }

    private void getExtas()
    {
        // With no extras, or no "handle" key, handle stays 0.
        Extras = getIntent().getExtras();
        if (Extras != null)
            handle = Extras.getInt("handle", 0);
    }

    private void initFast()
    {
        fastRunable = new Runnable()
        {

            public void run()
            {
                System.out.println("--last_click_btn_type: " + last_click_btn_type);
                // The two auto and manual buttons both toggle auto_mode, which sendCmd does not
                // carry, so they need the separate smart mode call.
                if (last_click_btn_type == LAST_CLICK_MODE_AUTO || last_click_btn_type == LAST_CLICK_MODE_HANDE)
                {
                    sendSamrtCmd();
                }
                else
                {
                    sendCmd();
                }
            }
        };
    }

    private void initRes()
    {
        res = getResources();
        // Colours are resolved once here, so the paint methods only pass ints to setColorFilter.
        handle_color = res.getColor(R.color.oper_sbt_click);
        enable = res.getColor(R.color.oper_sbt_enable);
        disable = res.getColor(R.color.oper_sbt_disable);
        white = res.getColor(R.color.foreground);
        save = res.getColor(R.color.show_sbt_save);
    }

    private void initTitle()
    {
        List<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();

        menuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        menuDatas.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
        setMoreMenu(true, menuDatas, new CustomDialogInterface.OnClickListener()
        {

            public void onClick(CustomDialogInterface dialog, int which, CharSequence data)
            {
                // Looked up on each click so the online check uses current device info.
                DevInfo devInfo = SportDev.getDevInfo(isPhoneUser, handle);

                // Menu entries are matched by their localized label, so these strings must equal
                // the ones used to build menuDatas.
                if (data.equals(getString(R.string.system_settings)))
                {
                    UIHelper.showSystemSettingPage(ControlActivity.this, handle, 3);
                }
                else if (data.equals(getString(R.string.sys_dev_reroot)) &&
                        (null == devInfo || !devInfo.is_online))
                {
                    // A reboot is refused with a toast when the device is unknown or offline;
                    // because of this branch, devInfo is never null in the next one.
                    AlertToast.showAlert(ControlActivity.this, getString(R.string.sys_dev_offline));
                }
                else if (data.equals(getString(R.string.sys_dev_reroot)))
                {
                    showRebootDialog(devInfo);
                }
            }
        });
    }

    private void initUtls()
    {
        soundUtls = new SoundUtls();
        // The sound pool must exist before playSound runs in the click handler, which is why
        // onCreate calls this before the layout is set.
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void refreshData()
    {
        DevInfo devInfo = SportDev.getDevInfo(isPhoneUser, handle);
        if (null != devInfo)
        {
            setTitle(devInfo.getShowName());
        }
        // Replaces the cached state, so any unsent local edit in the old object is dropped.
        sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);

        // With no device data, the controls are greyed and disabled until real state arrives.
        if (sbtThermo == null)
        {
            setDefaultShow();
            return;
        }
        sbtThermo.sbtinfoPrint();
        refreshDisPlay();
    }

    private void refreshDisPlay()
    {
        // Nothing is repainted while the state is missing or marked invalid, so the last painted
        // view stays on screen.
        if (sbtThermo != null && sbtThermo.is_data_valid)
        {
            if (sbtThermo.onoff)
            {
                // Power on: show the temperature and indicator views, tint every button in the
                // main colour, enable them all, then let the LED and operation painters set
                // individual indicators and limits.
                setViewsVisiable(true, txt_room_temper_unit, txt_room_temper_dig, txt_set_temper, img_show4_1,
                        imgShowArrays);
                setControlColor(main_color);
                setControlEnable(true);
                showLedDisplay();
                showOpersDisplay();
            }
            else
            {
                // Power off: INVISIBLE keeps the panel's layout space, and the unit label is then
                // set GONE so it gives up its space as well.
                setViewsVisiable(false, txt_room_temper_unit, txt_room_temper_dig, txt_set_temper, img_show4_1,
                        imgShowArrays);
                setControlColor(disable);
                setControlEnable(false);
                txt_room_temper_unit.setVisibility(View.GONE);
                txt_room_temper.setText(getString(R.string.sport_standby));
                // Only the power button is enabled again, so the device can still be switched on
                // while all other controls stay disabled.
                setImgColorEnable(img_oper1_2, v1_oper2, true, enable);
            }
        }
    }

    private void sendControlCmd()
    {
        // Removing the pending task first means clicks less than 600 ms apart send one command
        // with the final values, for example three temperature clicks send temp+3 once.
        handler.removeCallbacks(fastRunable);
        handler.postDelayed(fastRunable, 600);
    }

    private void setControlColor(int color)
    {
        for (ImageView imageView : imgOperArrays)
        {
            imageView.setColorFilter(color);
        }
    }

    private void setControlEnable(boolean enable)
    {
        for (View view : viewOperArrays)
        {
            view.setEnabled(enable);
        }
    }

    private void setDefaultShow()
    {
        setControlColor(disable);
        setControlEnable(false);
    }

    /**
     * Requires imgOperArrays to be filled first, since it indexes that list by position in
     * OPERS_IMGS_RES.
     */
    private void setDefualtOperImg()
    {
        for (int i = 0; i < OPERS_IMGS_RES.length; i++)
        {
            if (imgOperArrays.get(i) instanceof ImageView)
            {
                imgOperArrays.get(i).setImageResource(OPERS_IMGS_RES[i]);
                // Greys and disables all buttons; it runs once per loop pass with the same result,
                // leaving the grid disabled until device state arrives.
                setDefaultShow();

            }
        }
    }

    /**
     * Sets enabled state on the clickable parent but colour on the icon, because the two are
     * separate views.
     */
    private void setImgColorEnable(ImageView img, View parent, boolean isEnable, int color)
    {
        parent.setEnabled(isEnable);
        img.setColorFilter(color);
    }

    /**
     * Each view must already have layout params, which findViewById views from an inflated layout
     * carry.
     */
    private void setImgsSize(int width, int height, View... datas)
    {
        for (View img : datas)
        {
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.height = height;
            params.width = width;
            img.setLayoutParams(params);
        }
    }

    private void setViewSizeByScreen()
    {
        int screenWidth = MyUtils.getGuideScreenWidth();
        // Sizes are fractions of the screen width; with a width of 1080 this gives 86 for status
        // icons, 97 for the larger ones and 216 for each button.
        int showControl = (int) (screenWidth * 0.08);
        int showControlv3 = (int) (screenWidth * 0.09);
        int operControl = (int) (screenWidth * 0.2);
        int font1 = MyUtils.px2dip(this, screenWidth * 0.12f);
        int font2 = MyUtils.px2dip(this, screenWidth * 0.04f);

        // With a width of 1080 the status frame becomes 810 by 594, and the third status row 648
        // by 51 (86 times 0.6 rounded down).
        setImgsSize((int) (screenWidth * 0.75), (int) (screenWidth * 0.55), img_show_fz);
        setImgsSize((int) (screenWidth * 0.6), (int) (showControl * 0.6), v_show3);
        setImgsSize(showControl, showControl, img_show1_1, img_show3_1, img_show3_2, img_show3_3, img_show4_2);
        setImgsSize(showControlv3, showControlv3, img_show1_2, img_show2_1);
        setImgsSize((int) (screenWidth * 0.18), (int) (screenWidth * 0.27), img_show4_1);
        setImgsSize(operControl, operControl, img_oper1_1, img_oper1_2, img_oper1_3, img_oper2_1, img_oper2_2,
                img_oper2_3, img_oper3_1, img_oper3_2, img_oper3_3);

        showTextFont(font1, txt_room_temper);
        showTextFont(font2, txt_set_temper);

    }

    /**
     * The first four views and every view in the list get the same state, VISIBLE or INVISIBLE, so
     * hidden views still hold their place in the layout.
     */
    private void setViewsVisiable(boolean visiable, TextView img, TextView img2, TextView txt, ImageView lin,
            ArrayList<ImageView> fie)
    {
        if (visiable)
        {
            img.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            lin.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
        }
        else
        {
            img.setVisibility(View.INVISIBLE);
            txt.setVisibility(View.INVISIBLE);
            lin.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);
        }
        for (View imageView : fie)
        {
            if (visiable)
            {
                imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showLedDisplay()
    {
        showLedLine1();
        showLedLine2();
        showLedLine3();
        showLedLine4();
    }

    /**
     * Line one always lights the first icon and lights the second in the save colour only when
     * mode is 3.
     */
    private void showLedLine1()
    {
        img_show1_1.setColorFilter(white);
        if (sbtThermo.mode == 3)
        {
            img_show1_2.setColorFilter(save);
        }
        else
        {
            img_show1_2.setColorFilter(enable);
        }
    }

    private void showLedLine2()
    {
        // room_temp is stored in tenths of a degree and split into whole and tenth parts, for
        // example 235 shows as "23" and ".5".
        txt_room_temper.setText("" + sbtThermo.room_temp / 10);
        txt_room_temper_dig.setText("." + sbtThermo.room_temp % 10);
        // valve_mode 1 lights the indicator; any other value leaves it unlit.
        if (sbtThermo.valve_mode == 1)
        {
            img_show2_1.setColorFilter(white);
        }
        else
        {
            img_show2_1.setColorFilter(enable);
        }
    }

    private void showLedLine3()
    {
        // All three mode indicators are reset first so only the one matching the current mode is
        // lit: mode 0 lights the first, 2 the second, 1 the third; mode 3 lights none of them.
        img_show3_1.setColorFilter(enable);
        img_show3_2.setColorFilter(enable);
        img_show3_3.setColorFilter(enable);
        if (sbtThermo.mode == 0)
        {
            img_show3_1.setColorFilter(white);
        }
        if (sbtThermo.mode == 2)
        {
            img_show3_2.setColorFilter(white);
        }
        if (sbtThermo.mode == 1)
        {

            img_show3_3.setColorFilter(white);
        }
    }

    private void showLedLine4()
    {
        // An out-of-range fan speed keeps the previously shown icon instead of indexing past the
        // array.
        if (sbtThermo.fan_speed >= 0 && sbtThermo.fan_speed <= 3)
            img_show4_1.setImageResource(WIND_IMGS_RES[sbtThermo.fan_speed]);
        if (sbtThermo.auto_mode == 1)
        {
            img_show4_2.setColorFilter(white);
        }
        else
        {
            img_show4_2.setColorFilter(enable);
        }
        // The set temperature is inserted into a template string by replacing its placeholder
        // text.
        txt_set_temper.setText(getString(R.string.sport_settemp_default).replace(
                getString(R.string.sport_replce),
                String.valueOf(sbtThermo.temp)));
    }

    private void showOperLine1()
    {
        // The raise button is enabled only while temp is below both 32 and max_temp; for example
        // temp 31 with max_temp 30 disables it. The click handler has no bound of its own and
        // relies on this.
        if (sbtThermo.temp < 32 && sbtThermo.temp < sbtThermo.max_temp)
        {
            setImgColorEnable(img_oper1_3, v1_oper3, true, main_color);
        }
        else
        {
            setImgColorEnable(img_oper1_3, v1_oper3, false, disable);
        }
    }

    private void showOperLine2()
    {
        // Enabled in either auto_mode value; the colour only marks which mode is active.
        if (sbtThermo.auto_mode == 1)
        {
            setImgColorEnable(img_oper2_1, v2_oper1, true, main_color);
        }
        else
        {
            setImgColorEnable(img_oper2_1, v2_oper1, true, enable);
        }

        // The lower button follows the same rule as the raise button with 10 and min_temp as the
        // lower bound; for example temp 11 enables it, and one click to 10 disables it on repaint.
        if (sbtThermo.temp > 10 && sbtThermo.temp > sbtThermo.min_temp)
        {
            setImgColorEnable(img_oper2_3, v2_oper3, true, main_color);
        }
        else
        {
            setImgColorEnable(img_oper2_3, v2_oper3, false, disable);
        }
    }

    private void showOperLine3()
    {
        // Mirrors the auto button: this one is highlighted when auto_mode is 0.
        if (sbtThermo.auto_mode == 0)
        {
            setImgColorEnable(img_oper3_1, v3_oper1, true, main_color);
        }
        else
        {
            setImgColorEnable(img_oper3_1, v3_oper1, true, enable);
        }
    }

    private void showOpersDisplay()
    {
        showOperLine1();
        showOperLine2();
        showOperLine3();
    }

    private void showRebootDialog(DevInfo devInfo)
    {
        // Builds the reboot dialog from the device's handle and its formatted serial number.
        CustomSlidDialog.msgDevRebootDialog(
                this,
                devInfo.handle,
                MyUtils.formatSnShow(devInfo.sn)).show();
    }

    private void showTextFont(int font, TextView txt)
    {
        txt.setTextSize(font);
    }

    /**
     * 需要实现事件响应函数
     * {@link BaseActivity#CallbackHandler(int, int, int)}
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int err)
    {
        super.CallbackHandler(event, obj_handle, err);
        // Events are matched by comparing this page's device handle with obj_handle, not with the
        // err argument.
        if (this.handle == obj_handle)
        {
            System.out.println("---event: " + event);
            switch (event)
            {
                case CLib.UE_INFO_MODIFY:
                    // Device updates are ignored while a command is pending so the screen keeps
                    // the user's edit.
                    if (allowRefresh)
                    {
                        refreshData();
                    }
                    break;
                case CLib.SAE_COMMON_CTRL_OK:
                    // Either result ends the pending state and shows a success or failure toast;
                    // the next UE_INFO_MODIFY will then repaint from the device.
                    allowRefresh = true;
                    AlertToast.showAlert(this, getString(R.string.common_success));
                    break;
                case CLib.SAE_COMMON_CTRL_FAILED:
                    allowRefresh = true;
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                    break;
            }
        }
    }

    /**
     * 需要实现控件点击事件{@link View OnClickListener}
     * 需要调用#setOnClickListner(View... param)方法
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        // With no device state there is nothing to edit, so clicks make no sound and do nothing.
        if (sbtThermo == null)
        {
            return;
        }
        soundUtls.playSound(1);
        switch (v.getId())
        {
            case R.id.oper1_1:
                last_click_btn_type = LAST_CLICK_MODE;
                // Mode cycles through 0, 1, 2, 3 and back; for example 3 becomes 0.
                sbtThermo.mode = (byte) ((sbtThermo.mode + 1) % 4);
                break;
            case R.id.oper1_2:
                // Power is sent at once, without the 600 ms delay, and returns before the shared
                // repaint; the display updates when the device reports back.
                sbtThermo.onoff = sbtThermo.onoff ? false : true;
                sendCmd();
                return;
            case R.id.oper1_3:
                last_click_btn_type = LAST_CLICK_TEMP_ADD;
                // Temperature changes have no bounds here; showOperLine1 and showOperLine2 disable
                // the buttons at the limits after the repaint below.
                sbtThermo.temp++;
                break;
            case R.id.oper2_1:
                last_click_btn_type = LAST_CLICK_MODE_AUTO;
                // Both this button and oper3_1 flip auto_mode between 0 and 1; only the last click
                // type differs.
                sbtThermo.auto_mode = (byte) ((sbtThermo.auto_mode + 1) % 2);
                break;
            case R.id.oper2_2:
                // Opens the timers page; like the settings button it changes no state, so no
                // command is sent below.
                OemUIHelper.showTimersPage(this, handle);
                break;
            case R.id.oper2_3:
                last_click_btn_type = LAST_CLICK_TEMP_PLUS;
                sbtThermo.temp--;
                break;
            case R.id.oper3_1:
                last_click_btn_type = LAST_CLICK_MODE_HANDE;
                sbtThermo.auto_mode = (byte) ((sbtThermo.auto_mode + 1) % 2);
                break;
            case R.id.oper3_2:
                OemUIHelper.showSettingsPage(this, handle);
                break;
            case R.id.oper3_3:
                last_click_btn_type = LAST_CLICK_FAN;
                // Fan speed cycles through 0 to 3, matching WIND_IMGS_RES.
                sbtThermo.fan_speed = (byte) ((sbtThermo.fan_speed + 1) % 4);
                break;
        }

        // Every state-changing button repaints first, so the change shows before the delayed
        // command goes out; the two page buttons only repaint.
        if (v.getId() != R.id.oper2_2 && v.getId() != R.id.oper3_2)
        {
            refreshDisPlay();
            sendControlCmd();
        }
        else
        {
            refreshDisPlay();
        }
    }

    /**
     * @Description : 初始化子布局,需要setContentView(R.layout.***)
     * @Prarm : ***layout中的控件
     */
    @Override
    protected void initSubView()
    {
        // The views must be looked up before setViewSizeByScreen and the list builders below use
        // them.
        img_show_fz = (ImageView) findViewById(R.id.img_fz);

        v_show3 = findViewById(R.id.lin_up3);

        img_show1_1 = (ImageView) findViewById(R.id.img_1_1);
        // The field named 1_2 is bound to the layout id img_1_3.
        img_show1_2 = (ImageView) findViewById(R.id.img_1_3);
        img_show2_1 = (ImageView) findViewById(R.id.img_2_1);
        img_show3_1 = (ImageView) findViewById(R.id.img_3_1);
        img_show3_2 = (ImageView) findViewById(R.id.img_3_2);
        img_show3_3 = (ImageView) findViewById(R.id.img_3_3);
        img_show4_1 = (ImageView) findViewById(R.id.img_wind);
        img_show4_2 = (ImageView) findViewById(R.id.img_4_1);

        txt_room_temper = (TextView) findViewById(R.id.txt_room_temper);
        txt_room_temper_unit = (TextView) findViewById(R.id.txt_room_temperunit);
        txt_set_temper = (TextView) findViewById(R.id.txt_set_temper);
        txt_room_temper_dig = (TextView) findViewById(R.id.txt_room_temper_dig);

        v1_oper1 = findViewById(R.id.oper1_1);
        // Every button layout holds its icon under the same id "image", so each lookup is scoped
        // to its parent view.
        img_oper1_1 = (ImageView) v1_oper1.findViewById(R.id.image);
        v1_oper2 = findViewById(R.id.oper1_2);
        img_oper1_2 = (ImageView) v1_oper2.findViewById(R.id.image);
        v1_oper3 = findViewById(R.id.oper1_3);
        img_oper1_3 = (ImageView) v1_oper3.findViewById(R.id.image);

        v2_oper1 = findViewById(R.id.oper2_1);
        img_oper2_1 = (ImageView) v2_oper1.findViewById(R.id.image);
        v2_oper2 = findViewById(R.id.oper2_2);
        img_oper2_2 = (ImageView) v2_oper2.findViewById(R.id.image);
        v2_oper3 = findViewById(R.id.oper2_3);
        img_oper2_3 = (ImageView) v2_oper3.findViewById(R.id.image);

        v3_oper1 = findViewById(R.id.oper3_1);
        img_oper3_1 = (ImageView) v3_oper1.findViewById(R.id.image);
        v3_oper2 = findViewById(R.id.oper3_2);
        img_oper3_2 = (ImageView) v3_oper2.findViewById(R.id.image);
        v3_oper3 = findViewById(R.id.oper3_3);
        img_oper3_3 = (ImageView) v3_oper3.findViewById(R.id.image);

        /** 根据显示屏幕大小，设置合适的尺寸 **/
        setViewSizeByScreen();

        // The lists are filled before the default colours and icons are applied, since those
        // methods walk them by index.
        addShowImgViewList(img_show1_1, img_show1_2, img_show2_1, img_show3_1, img_show3_2, img_show3_3, img_show4_2);
        addOperImgViewList(
                img_oper1_1, img_oper1_2, img_oper1_3,
                img_oper2_1, img_oper2_2, img_oper2_3,
                img_oper3_1, img_oper3_2, img_oper3_3);
        addOperViewList(v1_oper1, v1_oper2, v1_oper3, v2_oper1, v2_oper2, v2_oper3, v3_oper1, v3_oper2,
                v3_oper3);

        colorDefualtShowImg();
        setDefualtOperImg();
        // Registers the nine buttons so clicks reach baseViewOnClickListerCallBack.
        setOnClickListner(v1_oper1, v1_oper2, v1_oper3, v2_oper1, v2_oper2, v2_oper3, v3_oper1, v3_oper2, v3_oper3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handle must be read before setContentView and initTitle, since later lookups and the
        // menu listener use it.
        getExtas();
        initUtls();
        initRes();
        // The delayed task must exist before any click can post it.
        initFast();
        setContentView(R.layout.page_sbt_control);
        setTitleVisibility(true);
        setTitle(getString(R.string.slave_oem_sport));
        initTitle();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the sound pool created in initUtls.
        soundUtls.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs regardless of allowRefresh, so returning to the page always reloads device state.
        refreshData();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Sends power, temperature, mode and fan speed in one request; auto_mode is sent separately by
     * sendSamrtCmd.
     */
    protected void sendCmd()
    {
        if (sbtThermo != null)
        {
            int ret;
            SbtCtrlWork ctrlWork = new SbtCtrlWork();
            ctrlWork.onoff = sbtThermo.onoff;
            ctrlWork.temp = sbtThermo.temp;
            ctrlWork.mode = sbtThermo.mode;
            ctrlWork.fan_speed = sbtThermo.fan_speed;
            // Cleared before the call so device updates are held back until the control result
            // event arrives.
            allowRefresh = false;
            // The return code is only logged; success or failure is reported later through
            // CallbackHandler.
            ret = CLib.ClSbtCtrlStat(handle, ctrlWork);
            System.out.println("--- ctrl ret: " + ret + "---" +
                    "onoff: " + sbtThermo.onoff +
                    ",temp:" + sbtThermo.temp +
                    ",mode:" + sbtThermo.mode +
                    ",fan_speed:" + sbtThermo.fan_speed);
        }
    }

    protected void sendSamrtCmd()
    {
        if (sbtThermo != null)
        {
            int ret;
            allowRefresh = false;
            // Converts auto_mode to a boolean: 1 means smart mode on, any other value means off.
            ret = CLib.ClSbtSetSmartMode(handle, sbtThermo.auto_mode == 1);
            System.out.println("--- sendSamrtCmd ret: " + ret);

        }
    }
}
