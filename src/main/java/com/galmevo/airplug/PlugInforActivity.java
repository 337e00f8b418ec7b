/*
 * Shows one smart plug's live state (on/off, section and total energy, current, voltage, timer
 * summary) and sends its commands through CLib, using two handles from the launching intent:
 * slave_handle for the plug and dev_handle for its device. onCreate reads the handles, looks up
 * the device, builds the more-menu once and starts a plug query with ClPlugQueryStart. onStart and
 * the listed CLib callback events both call getPlugInfor, which re-reads device_info and
 * plug_infor and then has initView redraw every view from plug_infor. Button taps go through
 * baseViewOnClickListerCallBack to the onClick methods; these only send commands, and the screen
 * changes on a later refresh.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.VibratorUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description:
 *  插座主界面
 *
 */
public class PlugInforActivity extends BaseActivity {

    /**
     * Intent extras read once in onCreate; a missing bundle leaves both handles at 0.
     */
    private Bundle         Extras;
    /**
     * Device handle from the "dev_handle" extra, used for DevLookup and passed to the settings and
     * slave list screens.
     */
    private int            dev_handle;


    /**
     * Latest plug snapshot from ClPlugGetInfo, null until the first lookup succeeds; initView and
     * getTimerInfo read it, and initView is only called when it is non-null.
     */
    private PlugInfo        plug_infor;
    /**
     * Plug handle from the "handle" extra; every plug command and plug lookup uses it.
     */
    private int             slave_handle;

    private TextView        tv_pero_power;
    /**
     * Set in initTitle; decides whether the last menu entry returns or exits, and gives the
     * username passed to SwitchAccountActivity.
     */
    private UserInfo       	user;
    private TextView        tv_total_power;
    private TextView        tv_current_num;
    private TextView        tv_voltage_num;
    private TextView        tv_pero_time;
    private TextView        tv_timer_info;
    private TextView        plug_statu_tip;
    private TextView        clearn_elec;
    private ImageView       plug_status_img;
    private RelativeLayout  rl_pero_power;
    private RelativeLayout  rl_curren;
    private RelativeLayout  rl_voltage;
    private RelativeLayout  layout_no_content;
    private RelativeLayout main_cont;
    /**
     * Looked up in onCreate and replaced on every getPlugInfor, so the menu listener sees the
     * latest value even though the menu entries were chosen from the first one.
     */
    private DevInfo         device_info;

    /**
     * Month, day and hour are not zero-padded, minutes are always two digits.
     */
    @SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm");

    /**
     * Only called from onCreate, so the entries reflect the device state at creation and are not
     * rebuilt when the device goes on- or offline later.
     */
    private void initTitle() {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        user = CLib.UserLookup(slave_handle);
        // With no device known the menu offers only exit.
        if(device_info == null) {
            data.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
        }else if(!device_info.is_online) {
            data.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
            data.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
            data.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
        }else {
            // The full menu appears only when the device's first object is this plug; any other
            // plug of the device gets just the info entry.
            if(device_info.objs != null && device_info.objs[0].handle == slave_handle) {
                data.add(new MoreMenuData(R.drawable.fun_dev_control_center, getString(R.string.tab_intellplug_info)));
                data.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
                data.add(new MoreMenuData(R.drawable.fun_dev_color_blue, getString(R.string.my_device)));
                data.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
                data.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
                // A phone user gets an entry that only closes this screen, others an exit entry
                // that opens account switching.
                if(user != null && user.is_phone_user) {
                    data.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
                }else {
                    data.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
                }
            }else {
                data.add(new MoreMenuData(R.drawable.fun_dev_control_center, getString(R.string.tab_intellplug_info)));
            }
        }

        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

            // Entries are told apart by comparing the tapped text with string resources, so two
            // entries must never share a label.
            @Override
            public void onClick(CustomDialogInterface arg0, int arg1, CharSequence text) {
                if (text.equals(getString(R.string.tab_intellplug_info))) {
                    if(device_info != null) {
                        Slave mSlave = null;
                        if(device_info.objs != null) {
                            // Finds this plug among the device's objects by handle; mSlave stays
                            // null if none matches.
                            for (int i = 0; i < device_info.objs.length; i++) {
                                if (device_info.objs[i].handle==slave_handle) {
                                    mSlave = (Slave) device_info.objs[i];
                                    break;
                                }
                            }
                        }
                        // status 2: slave online
                        if(mSlave!=null && mSlave.status==2) {
                            // The info screen is opened only for an online plug, with its handle,
                            // sn, name and type as extras.
                            Intent intent = new Intent(PlugInforActivity.this, DevInfoActivity.class);
                            intent.putExtra("slave_handle", mSlave.handle);
                            intent.putExtra("slave_sn", mSlave.sn);
                            intent.putExtra("slave_name", mSlave.name);
                            intent.putExtra("slave_type", mSlave.dev_type);
                            startActivity(intent);
                        }else {
                            AlertToast.showAlert(PlugInforActivity.this, getString(R.string.sys_dev_offline));
                        }
                    }
                } else if (text.equals(getString(R.string.my_device))) {
                    if(device_info != null) {
                        // The slave list opens only when the device reports at least one slave,
                        // otherwise a toast is shown.
                        if(device_info.num_slave > 0) {
                            Intent intent = new Intent(PlugInforActivity.this, SlaveListActivity.class);
                            intent.putExtra("handle", dev_handle);
                            startActivity(intent);
                        }else {
                            AlertToast.showAlert(PlugInforActivity.this, getString(R.string.slave_no_slave));
                        }
                    }
                }
                else if (text.equals(getString(R.string.more_secrety))) {

                    // Unbound or normal login types open the bind tip screen, bound opens the bind
                    // tabs; any other type does nothing.
                    int login_type=CLib.DevLookup(slave_handle).login_type;
                    Log.CLib.i(String.format("登陆类型： login_type=%d", login_type));
                    if (login_type==DevInfo.LT_UNBIND||login_type==DevInfo.LT_NORMAL) {
                        Intent intent = new Intent(PlugInforActivity.this, BindPhoneTipActivity.class);
                        intent.putExtra("handle", slave_handle);
                        intent.putExtra("login_type", login_type);
                        startActivity(intent);
                    }else if (login_type==DevInfo.LT_BIND) {
                        Intent intent = new Intent(PlugInforActivity.this, BindPhoneTabActivity.class);
                        intent.putExtra("handle", slave_handle);
                        startActivity(intent);
                    }
                } else if (text.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", slave_handle);
                    intent.setClass(PlugInforActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                } else if (text.equals(getString(R.string.system_settings))) {
                    Intent intent = new Intent(PlugInforActivity.this, SystemSettingsActivity.class);
                    intent.putExtra("handle", dev_handle);
                    startActivity(intent);
                } else if(text.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot applies only to the object at idx_slave, and only when its sn matches
                    // the device's sn; otherwise the tap is silently ignored.
                    if(device_info == null || device_info.objs == null
                            || device_info.objs[device_info.idx_slave] == null
                            || ((Slave)device_info.objs[device_info.idx_slave]).sn != device_info.sn)
                        return;
                    Slave mSlave = (Slave)device_info.objs[device_info.idx_slave];
                    if(mSlave.status == 2) {
                        showRebootDialog(mSlave);
                    }else {
                        AlertToast.showAlert(PlugInforActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
                else if(text.equals(getString(R.string.phone_more_exit))) {
                    // Prefers the user's handle and username, falls back to the device handle and
                    // sn, and sends neither if both are null; this screen then closes.
                    Intent intent = new Intent(PlugInforActivity.this, SwitchAccountActivity.class);
                    if(user != null) {
                        intent.putExtra("handle", slave_handle);
                        intent.putExtra("username", user.username);
                    }else if(device_info != null) {
                        intent.putExtra("handle", device_info.handle);
                        intent.putExtra("username", device_info.sn);
                    }
                    startActivity(intent);
                    PlugInforActivity.this.finish();
                }
                else if(text.equals(getString(R.string.phone_main_title))) {
                    PlugInforActivity.this.finish();
                }
            }
        });
    }

    /**
     * Swaps the whole main area for the empty placeholder; getPlugInfor uses it to hide readings
     * while the device is offline.
     */
    private void showLayoutNoContent(boolean show) {
        if(show) {
            layout_no_content.setVisibility(View.VISIBLE);
            main_cont.setVisibility(View.GONE);
        }else {
            layout_no_content.setVisibility(View.GONE);
            main_cont.setVisibility(View.VISIBLE);
        }
    }

    private void showRebootDialog(Slave dev_info) {
        // The dialog gets the slave handle and its sn formatted for display.
        CustomSlidDialog.msgDevRebootDialog(PlugInforActivity.this, dev_info.handle, MyUtils.formatSnShow(dev_info.sn)).show();
    }

    @Override
    public void CallbackHandler(int type, int handle, int param) {
        Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", type, handle, param));
        super.CallbackHandler(type, handle, param);
        Log.Annotation.e("Recv a mesage, event = "+type);
        switch(type)
        {
            case CLib.UE_INFO_MODIFY:
            case CLib.PE_ON:
            case CLib.PE_OFF:
            case CLib.PE_TIMER_MODIFY:
            case CLib.PE_QUERY:
            case CLib.PE_TIMER_SET_OK:
            case CLib.PE_TIMER_SET_FAIL:
                getPlugInfor();
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (null != v) {
            switch (v.getId())
            {
                case R.id.butt_power_on://开启插座
                    onClickPlugOn(v);
                    break;
                case R.id.butt_power_off://关闭插座
                    onClickPlugOff(v);
                    break;
                case R.id.button_clearn://清零
                    onClickClean(v);
                    break;
                case R.id.button_timer://定时
                    onClickTimer(v);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 刷新设备及插座信息
     */
    public void getPlugInfor() {
        // The title and online layout are set even if the plug lookup fails; a null plug_infor
        // leaves the previous readings on screen. The plug is queried even when the device is
        // offline, only hidden behind the placeholder.
        device_info = CLib.DevLookup(dev_handle);
        if (device_info != null) {
            setTitle(device_info.getShowNickorName());
            if(!device_info.is_online) {
                showLayoutNoContent(true);
            }else {
                showLayoutNoContent(false);
            }
            /** 插座信息 */
            plug_infor = CLib.ClPlugGetInfo(slave_handle, Timer.getZone());
            if (plug_infor != null) {
                initView();
            }
        }
    }

    /**
     * 根据当前时间开关定时器信息
     */
    public String getTimerInfo() {
        // Returns an empty string when there is no snapshot yet.
        String info = "";
        String status_str = "";
        if (plug_infor != null) {
            // next_on picks the word for the next action, on or off.
            if (plug_infor.next_on) {
                status_str = getString(R.string.plug_on);
            } else {
                status_str = getString(R.string.plug_off);
            }
            PlugTimer[] timers = plug_infor.timer;
            if (timers == null) {
                info = getString(R.string.plug_null_timer);
            } else if (timers.length == 0) {
                info = getString(R.string.plug_null_timer);
            } else {
                int count = 0;
                // Counts disabled timers; for example with three timers of which two are disabled,
                // count is 2, not equal to 3, so the countdown text is built.
                for (int i = 0; i < timers.length; i++) {
                    if (!timers[i].enable) {
                        count++;
                    }

                }
                // All timers disabled gives the closed text; a null or empty array gives the
                // no-timer text.
                if (count == timers.length) {
                    info = getString(R.string.plug_timer_closed);
                } else {
                    // The remaining time is next_minute formatted by TimeUtils.durationFormat.
                    info = getString(R.string.plug_to_next) + status_str + getString(R.string.plug_need)
                            + TimeUtils.durationFormat(getBaseContext(), plug_infor.next_minute, true);
                }
            }
        }

        return info;
    }

    @Override
    protected void initSubView() {
        // initView and showLayoutNoContent use these fields and would throw if they ran before
        // this binding.
        tv_pero_time = (TextView) findViewById(R.id.tv_pero_time);
        tv_pero_power = (TextView) findViewById(R.id.tv_pero_power);
        tv_total_power = (TextView) findViewById(R.id.tv_total_power);
        tv_current_num = (TextView) findViewById(R.id.tv_current_num);
        tv_voltage_num = (TextView) findViewById(R.id.tv_voltage_num);
        tv_timer_info = (TextView) findViewById(R.id.tv_timer_info);
        plug_status_img = (ImageView) findViewById(R.id.plug_status_img);
        plug_statu_tip = (TextView) findViewById(R.id.plug_statu_tip);
        rl_pero_power = (RelativeLayout) findViewById(R.id.rl_pero_power);
        rl_curren = (RelativeLayout) findViewById(R.id.rl_curren);
        rl_voltage = (RelativeLayout) findViewById(R.id.rl_voltage);
        clearn_elec = (TextView) findViewById(R.id.clearn_elec);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
        main_cont = (RelativeLayout) findViewById(R.id.rel_main_center);


        // Registering through the base class makes taps arrive in baseViewOnClickListerCallBack.
        setSubViewOnClickListener(findViewById(R.id.butt_power_on));
        setSubViewOnClickListener(findViewById(R.id.butt_power_off));
        setSubViewOnClickListener(findViewById(R.id.button_clearn));
        setSubViewOnClickListener(findViewById(R.id.button_timer));
    }

    /**
     * 初始化插座相关信息
     */
    public void initView() {
        // Integer division by 100 drops the last two digits before the later division by 10F; for
        // example 12345 gives 123, shown as 12.3.
        int periar_power = plug_infor.electric_section / 100;
        int total_power = plug_infor.electric_total / 100;

        // A begin time of 0 means no section is running, so the clear button reads as start
        // instead of clear.
        if (plug_infor.section_begin_time == 0) {
            tv_pero_time.setText(getString(R.string.plug_no_periar));
            clearn_elec.setText(getString(R.string.plug_begin_ele));
        } else {
            // The begin time is in seconds; multiplying by 1000L makes it long milliseconds, which
            // avoids int overflow.
            tv_pero_time.setText(sdf.format(new Date(plug_infor.section_begin_time * 1000L)) + getString(R.string.plug_begin));
            clearn_elec.setText(getString(R.string.plug_clean_power));
        }

        tv_pero_power.setText("" + periar_power / 10F);
        tv_total_power.setText(total_power / 10F + getString(R.string.plug_kwh));
        // Current is stored in tenths, so 25 shows as 2.5A; voltage is shown as stored.
        tv_current_num.setText(plug_infor.current / 10F + "A");
        tv_voltage_num.setText(plug_infor.voltage + "V");

        String status_text = "";
        // The on state sets the green text, the working image and the normal backgrounds; off sets
        // the blue text and the dark backgrounds.
        if (plug_infor.is_on) {
            status_text = "<font color='green'>" + getString(R.string.plug_work) + "</font>";
            plug_status_img.setBackgroundResource(R.drawable.plug_work);
            rl_pero_power.setBackgroundResource(R.drawable.power_bg);
            rl_curren.setBackgroundResource(R.drawable.power_bg);
            rl_voltage.setBackgroundResource(R.drawable.power_bg);
        } else {
            status_text = "<font color='#287ace'>" + getString(R.string.plug_rest) + "</font>";
            plug_status_img.setBackgroundResource(R.drawable.plug_rest);
            rl_pero_power.setBackgroundResource(R.drawable.power_black_bg);
            rl_curren.setBackgroundResource(R.drawable.power_black_bg);
            rl_voltage.setBackgroundResource(R.drawable.power_black_bg);
        }
        // Html.fromHtml is needed so the font tag colours the status text instead of showing as
        // literal markup.
        plug_statu_tip.setText(Html.fromHtml(status_text));
        tv_timer_info.setText(getTimerInfo());

    }

    /**
     * 清电量操作
     */
    public void onClickClean(View v) {
        // Only failure to send is reported; the cleared values appear on a later refresh.
        VibratorUtil.Vibrate(this, 100L);
        int tet = CLib.ClPlugClearElectricStat(slave_handle);
        if (tet != CLib.RS_OK) {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        }
    }

    /**
     * 关闭插座
     */
    public void onClickPlugOff(View v) {
        VibratorUtil.Vibrate(this, 100L);
        // false turns the plug off; the new state is shown when a plug event triggers
        // getPlugInfor.
        int tet = CLib.ClPlugTurnOn(slave_handle, false);
        Log.CLib.i(String.format("关闭操作结果, tet=%d, slave_handle = %d" , tet, slave_handle));
        if (tet != CLib.RS_OK) {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        }
    }

    /**
     * 开启插座
     */
    public void onClickPlugOn(View v) {
        VibratorUtil.Vibrate(this, 100L);
        // true turns the plug on; a non-OK result only shows a fail toast.
        int tet = CLib.ClPlugTurnOn(slave_handle, true);
        Log.CLib.i(String.format("开启操作结果, tet=%d, slave_handle = %d" , tet, slave_handle));
        if (tet != CLib.RS_OK) {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        }
    }

    /**
     * 定时器界面
     */
    public void onClickTimer(View v) {
        VibratorUtil.Vibrate(this, 100L);
        // The timer list gets the plug handle under "handle"; on return onStart refreshes the
        // timer summary.
        Intent intent = new Intent(this, PlugTimerListActivity.class);
        intent.putExtra("handle", slave_handle);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The layout must be set before the base class looks up sub views.
        super.onCreate(icicle);
        setContentView(R.layout.plug_info);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            slave_handle = Extras.getInt("handle", 0);
            dev_handle = Extras.getInt("dev_handle", 0);
        }
        // The device is looked up before initTitle because the menu entries depend on it.
        device_info = CLib.DevLookup(dev_handle);

        initTitle();
        // Starts the plug query for this plug; its results come back as CLib events handled in
        // CallbackHandler.
        CLib.ClPlugQueryStart(slave_handle, 5, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing here redraws the screen each time it becomes visible again, for example after
        // returning from the timer list.
        getPlugInfor();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
