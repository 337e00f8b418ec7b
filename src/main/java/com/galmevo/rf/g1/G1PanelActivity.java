/*
 * Shows a light sensor's state: battery, a light level from 0 to 10 shown as a matching color and
 * background drawable, and the raw light value inside a unit string. onCreate reads the handle,
 * loads the sensor state with initDevInfo, and finishes with an offline toast if none is found;
 * otherwise it builds the title and draws the state. Login and info events reload the state and
 * redraw it. A level change runs a timed sequence: the old image fades and slides out, the new
 * level's image and color slide in halfway through, and the old image is hidden at the end.
 * lastLss holds the state last drawn, which decides between a first plain draw and an animated
 * change.
 */
package com.galmevo.rf.g1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LightSense;
import com.ixnezo.clib.LightSenseState;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

public class G1PanelActivity extends BaseActivity
{
    /** 光照检测器状态 */
    private LightSenseState lss, lastLss;
    /** 设备信息 */
    private DevInfo dev = null;

    /** 页面控件 */
    // 中心图片
    private ImageView img_g1_bg;// 中间圆形图片
    private SquareImageView simgv_g1_center;// 中间圆形图片的父层----正在显示的
    /**
     * Visible only during a level change; it shows the previous level while sliding out and is
     * hidden again after ANIML_TIME_TRANS.
     */
    private SquareImageView simgv_g1_center_old;// 中间圆形图片的父层----正在显示的的上一次显示的
    // 电量相关
    private BatteryView imgv_battery;// 电量图片
    private TextView tv_battery;// 电量字样
    // 其他文本
    private TextView txt_g1_down1;// 最下方------------光材料
    private TextView txt_g1_down2;// 最中间------------光级别
    private TextView txt_g1_down3;// 最下方------------单位

    /** 等级对应颜色表 */
    private int[] G1_COLOR_LEVELS = {Color.parseColor("#FF000000"), Color.parseColor("#FF10103E"),
            Color.parseColor("#FF1A237E"), Color.parseColor("#FF6F7595"), Color.parseColor("#FFA5B3C8"),
            Color.parseColor("#FFF5BC57"), Color.parseColor("#FFFFA726"), Color.parseColor("#FFF57F17"),
            Color.parseColor("#FFFF6D00"), Color.parseColor("#FFFF5722"), Color.parseColor("#FFFF3D00")};
    /** 等级对应背景图 */
    private int[] G1_BG_ID_LEVELS = {R.drawable.dev_g1_0, R.drawable.dev_g1_1, R.drawable.dev_g1_2,
            R.drawable.dev_g1_3, R.drawable.dev_g1_4, R.drawable.dev_g1_5, R.drawable.dev_g1_6,
            R.drawable.dev_g1_7, R.drawable.dev_g1_8, R.drawable.dev_g1_9, R.drawable.dev_g1_10};

    /** 动画-进出 */
    private Animation translateAnimationIn = null;
    private Animation translateAnimationOut = null;
    /** 动画-渐显渐隐 */
    private Animation alphaAnimationDisppear = null;
    private Animation alphaAnimationShow = null;

    // 动画时间
    private static final int ANIML_TIME_TRANS = 1500;// 图片进出
    private static final int ANIML_TIME_ALPH = 1500;// 渐隐渐显

    /** 句柄和dev */
    private int handle;
    /**
     * Set by each lookup in initDevInfo and used by the device-info menu item.
     */
    private Obj obj;

    /** 更多菜单 */
    private PopMenu mMenu;

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2)
    {
        super.CallbackHandler(what, arg1, arg2);
        System.out.println("---event:" + what);
        switch(what)
        {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // refreshUI runs only when a sensor state is available; checkStatus is called in
                // every case, with the dev from the latest successful lookup.
                if(initDevInfo())
                {
                    refreshUI();
                }
                checkStatus(what, arg1, dev);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        // 初始化动画
        initAnims();
        // 中心图片
        img_g1_bg = (ImageView) findViewById(R.id.img_g1_bg);
        simgv_g1_center = (SquareImageView) findViewById(R.id.simgv_g1_center);
        simgv_g1_center_old = (SquareImageView) findViewById(R.id.simgv_g1_center_old);
        // 电量相关
        imgv_battery = (BatteryView) findViewById(R.id.imgv_g1_battery);
        tv_battery = (TextView) findViewById(R.id.tv_g1_battery);
        // 其他文本
        txt_g1_down1 = (TextView) findViewById(R.id.txt_g1_down1);
        txt_g1_down2 = (TextView) findViewById(R.id.txt_g1_down2);
        txt_g1_down3 = (TextView) findViewById(R.id.txt_g1_down3);

        img_title_bg.setVisibility(View.VISIBLE);

        // Runs after the text views are found, because it sizes txt_g1_down2.
        CalcViewsSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtraData();
        // On failure the activity ends before setContentView, so no view is ever touched.
        if(!initDevInfo())
        {
            AlertToast.showAlert(G1PanelActivity.this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        setContentView(R.layout.acitivity_rf_g1);
        setTitleShow();
        // On this first call lastLss is null, so the level is drawn without animation.
        refreshUI();
    }

    /**
     * 设置控件尺寸
     */
    private void CalcViewsSize()
    {
        int g1_size = MyUtils.getGuideScreenWidth();
        // The level text is one sixth of the screen width; a 1080 px width gives 180 px, which
        // px2dip converts before setTextSize.
        txt_g1_down2.setTextSize(MyUtils.px2dip(this, g1_size / 6));
    }

    private void addMoreMenu()
    {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu is built on the first tap and reused afterwards.
                if(mMenu == null)
                {
                    mMenu = new PopMenu(G1PanelActivity.this);
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
                            getString(R.string.dev_info_title)));
                    mMenu.setOnItemClickListener(new PopMenuItemClickListener()
                    {
                        @Override
                        public void onItemClick(String itemText)
                        {
                            // The info page opens only while a device object is present.
                            if(getString(R.string.dev_info_title).equals(itemText) && obj != null)
                            {
                                UIHelper.showSlaveInfoPage(G1PanelActivity.this, obj);
                            }
                        }
                    });
                }
                mMenu.show(v);
            }
        });
    }

    /**
     * 取消片动画
     * 
     * @param anims
     */
    private void cancelAnim(Animation... anims)
    {
        for(Animation animation : anims)
        {
            // Null animations, which occur before initAnims, and ones never started are skipped.
            if(animation != null && animation.hasStarted())
                animation.cancel();
        }
    }

    /**
     * 取消所有动画
     */
    private void cancelAnims()
    {
        cancelAnim(translateAnimationIn, translateAnimationOut, alphaAnimationDisppear,
                alphaAnimationShow);
    }

    /**
     * 获取外部传递的数据
     */
    private void getExtraData()
    {
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            handle = extras.getInt("handle");
        }
    }


    /**
     * 初始化动画
     */
    private void initAnims()
    {
        // 渐隐渐显
        alphaAnimationDisppear = AnimationUtils.loadAnimation(this, R.anim.push_alpha20_out);
        alphaAnimationDisppear.setDuration(ANIML_TIME_ALPH);
        alphaAnimationShow = AnimationUtils.loadAnimation(this, R.anim.push_alpha20_in);
        alphaAnimationShow.setDuration(ANIML_TIME_ALPH);
        // 进出动画
        translateAnimationIn = AnimationUtils.loadAnimation(this, R.anim.activity_anim_in_from_right);
        translateAnimationIn.setDuration(ANIML_TIME_TRANS);
        translateAnimationOut = AnimationUtils.loadAnimation(this, R.anim.activity_anim_out_to_left);
        translateAnimationOut.setDuration(ANIML_TIME_TRANS);
    }

    /**
     * 初始化从设备数据
     */
    private boolean initDevInfo()
    {
        // lss is never cleared here, so once a state has been read, a later lookup that finds no
        // sensor still returns true with the earlier state.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(obj != null)
        {
            dev = obj.dev_info;
            Slave slave = (Slave) obj;
            // Only an RF gateway slave with the light-sense extension type and private data
            // present is read as a sensor.
            if((slave.dev_type == Slave.IJ_RFGW) && (slave.ext_type == Slave.RS_EXT_TYPE_LIGHT_SENSE) && slave.rfdev.dev_priv_data != null)
            {
                // 光照检测器
                LightSense sense = (LightSense) slave.rfdev.dev_priv_data;
                if(sense != null)
                {
                    lss = sense.stat;
                }
            }
        }
        return lss != null;
    }

    /**
     * 刷新电量情况<p>
     * 电量超过100表示不显示
     * 
     * @param battery 电量
     */
    private void refreshBatteryStatus(int battery)
    {
        // For example, 100 shows the bar and "100%", while 101 hides both views.
        if(battery > 100)
        {// 百分比超过100不显示
            imgv_battery.setVisibility(View.INVISIBLE);
            tv_battery.setVisibility(View.INVISIBLE);
        }
        else
        {
            imgv_battery.setPower(battery);
            imgv_battery.setVisibility(View.VISIBLE);
            tv_battery.setVisibility(View.VISIBLE);
            tv_battery.setText(battery + "%");
        }
    }

    /**
     * 刷新表盘
     */
    private void refreshUI()
    {
        // 电量
        refreshBatteryStatus(lss.battery);
        // 表盘
        setLevel(lss.light_level);
        // Battery first, then the level, which may start the animation, and then the raw value.
        setDetailData(lss.light_val);
    }


    /**
     * 更新详细数值，把单位字串中的0替换为光照值
     * 
     * @param light_val 光照值
     */
    private void setDetailData(int light_val)
    {
        String unit = getString(R.string.rf_g1_unit);
        String value = String.valueOf(light_val);

        // Every "0" character in the unit text is replaced; with a value of 350, each 0 becomes
        // 350.
        txt_g1_down3.setText(unit.replace("0", value));
    }

    /**
     * 更新光照材料
     * 
     * @param level
     */
    private void setLevel(int level)
    {
        // Only a level below the table length has a table entry.
        if(level < G1_COLOR_LEVELS.length)
        {
            // A level at or above the table length skips both redraw and animation, so lastLss
            // keeps the earlier level. Otherwise the last drawn level is shown again before
            // showAnims compares it with the new one.
            if(lastLss != null)
            {
                simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lastLss.light_level]);
                setViewColor(G1_COLOR_LEVELS[lastLss.light_level]);
                txt_g1_down2.setText(String.valueOf(lastLss.light_level));
            }

            showAnims();
        }
    }

    /**
     * 标题显示相关
     */
    private void setTitleShow()
    {
        setTitle(getString(R.string.rf_g1_name));
        setTitleVisibility(true);
        setTitleBackgroudColor(Color.WHITE);
        addMoreMenu();
    }

    /**
     * 刷新颜色
     * 
     * @param Color 颜色值
     */
    private void setViewColor(int Color)
    {
        // The parameter named Color hides the android Color class inside this method.
        img_title_bg.setColorFilter(Color);
        img_g1_bg.setColorFilter(Color);

        txt_g1_down1.setTextColor(Color);
        txt_g1_down2.setTextColor(Color);
        txt_g1_down3.setTextColor(Color);
    }

    /**
     * 设置view的动画
     * 
     * @param anim 动画
     * @param views view对象数组
     */
    private void setViewsAnim(Animation anim, View... views)
    {
        for(View view : views)
        {
            // All views share the one Animation instance, so they run in step.
            view.startAnimation(anim);
        }
    }

    /**
     * 表盘动画
     */
    private void showAnims()
    {
        // 要变化
        if(lss != null && lastLss != null && lastLss.light_level != lss.light_level)
        {
            // 取消上一次未完成的动画效果
            cancelAnims();

            // Timeline from the call: fade-out and slide-out start at 150 ms, the new level
            // appears at 750 ms, the old image hides at 1500 ms. lastLss is set at once, so a
            // later change compares against this target after cancelling unfinished animations.
            final int aHeadTimre = 150;

            // 中间显示上一次的等级图片
            simgv_g1_center_old.setImageResource(G1_BG_ID_LEVELS[lastLss.light_level]);

            // 开始动画
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setViewsAnim(alphaAnimationDisppear, img_title_bg, img_g1_bg,
                            txt_g1_down1, txt_g1_down2, txt_g1_down3);
                    // -------中间--正常原位置的图片动画
                    simgv_g1_center.setVisibility(View.GONE);
                    // -------中间----动画位置的进出动画
                    simgv_g1_center_old.setVisibility(View.VISIBLE);
                    simgv_g1_center_old.startAnimation(translateAnimationOut);
                }
            }, aHeadTimre);

            // 旧图片该隐藏了
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // 隐藏旧图片
                    simgv_g1_center_old.setVisibility(View.GONE);
                }
            }, ANIML_TIME_TRANS);

            // 显示新等级的图片和颜色，并播放进入动画
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // 显示新的--中间等级图片
                    simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lss.light_level]);
                    // lss is read when this runs, so a state that arrives within the delay is the
                    // one drawn.
                    setViewColor(G1_COLOR_LEVELS[lss.light_level]);
                    txt_g1_down2.setText(String.valueOf(lss.light_level));
                    simgv_g1_center.setVisibility(View.VISIBLE);

                    setViewsAnim(alphaAnimationShow, img_title_bg, img_g1_bg,
                            txt_g1_down1, txt_g1_down2, txt_g1_down3);

                    simgv_g1_center.startAnimation(translateAnimationIn);
                }
            }, ANIML_TIME_TRANS / 2);

            // 更新
            lastLss = lss;
        }
        else if(lss != null && lastLss == null)
        {
            // 初始化页面

            // 外面--设置新图片
            simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lss.light_level]);
            // First display: the current level is drawn directly, with no animation.
            setViewColor(G1_COLOR_LEVELS[lss.light_level]);
            txt_g1_down2.setText(String.valueOf(lss.light_level));

            // 更新
            lastLss = lss;
        }
    }
}
