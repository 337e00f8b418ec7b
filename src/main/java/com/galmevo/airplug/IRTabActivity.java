/*
 * Hosts three tabs, for equipment, scenes and areas, each backed by its own activity that receives
 * this activity's extras plus ShowTitle=false. The tab tags are the localized tab names, and the
 * same strings drive both the tab-highlight listener and the add button's choice of what to
 * create. The title's more-menu builds its items from string resources and dispatches clicks by
 * comparing the clicked text against those same strings. onCreate reads the handle, caches the
 * device once, then builds the title and then the pages.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class IRTabActivity extends BaseTabActivity {
    /**
     * Device handle from the extras, 0 when they are missing; every launched activity receives it.
     */
    int handle;
    Bundle Extras;
    /**
     * Looked up once in onCreate and reused by the menu title and the reboot branch; the gateway
     * branch and the add button look the device up again.
     */
    DevInfo dev;
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;
    /**
     * Highlights the tab whose tag matches: it shows the underline and uses main_color for that
     * tab, and hides the underline and uses the background color for the other two. An unknown tag
     * leaves the styling unchanged.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String s) {
            if (getString(R.string.tab_equipment).equals(s)) {
                tvTab1.img_line.setVisibility(View.VISIBLE);
                colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
                tvTab2.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
                tvTab3.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
            } else if (getString(R.string.tab_scene).equals(s)) {
                tvTab1.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
                tvTab2.img_line.setVisibility(View.VISIBLE);
                colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
                tvTab3.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
            } else if (getString(R.string.tab_area).equals(s)) {
                tvTab1.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
                tvTab2.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
                tvTab3.img_line.setVisibility(View.VISIBLE);
                colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
            }
        }
    };

    /**
     * Every page gets the shared Extras bundle, so it must run after onCreate has created and
     * filled that bundle.
     */
    private void initPage() {
        Intent page1 = new Intent(this, EquipmentListActivity.class);
        page1.putExtras(Extras);
        Intent page2 = new Intent(this, SceneListActivity.class);
        page2.putExtras(Extras);
        Intent page3 = new Intent(this, AreaActivity.class);
        page3.putExtras(Extras);

        // Prepares the host's widget and content container; it must come before any addTab call.
        tabHost.setup();

        View tabview1 = LayoutInflater.from(IRTabActivity.this).inflate(
                R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initTabwidgetHolder(tabview1);
        tvTab1.tabwidget_title.setText(getString(R.string.tab_equipment));
        // The first tab is styled by hand because the change listener is attached only after all
        // tabs are added.
        tvTab1.img_line.setVisibility(View.VISIBLE);
        colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);

        View tabview2 = LayoutInflater.from(IRTabActivity.this).inflate(
                R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initTabwidgetHolder(tabview2);
        tvTab2.tabwidget_title.setText(getString(R.string.tab_scene));
        tvTab2.img_line.setVisibility(View.GONE);

        View tabview3 = LayoutInflater.from(IRTabActivity.this).inflate(
                R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initTabwidgetHolder(tabview3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_area));
        tvTab3.img_line.setVisibility(View.GONE);

        // Tab tags are the localized names; getCurrentTabTag in the add button and the change
        // listener are both compared against these same strings.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_equipment))
                .setIndicator(tabview1).setContent(page1));

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene))
                .setIndicator(tabview2).setContent(page2));

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_area))
                .setIndicator(tabview3).setContent(page3));

        tabHost.setOnTabChangedListener(MyTabChangedListener);

        tabHost.setCurrentTab(0);
    }

    /**
     * Builds the more-menu; the first item's title comes from the device's sub_type when a device
     * was found, and otherwise from control_center.
     */
    private void initTitle() {
        // 更多按钮响应创建
        List<MoreMenuData> subMenus = new ArrayList<MoreMenuData>();
        String title = getString(R.string.control_center);
        if (dev != null) {
            title = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
        }
        subMenus.add(new MoreMenuData(R.drawable.fun_dev_control_center, title));
        subMenus.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
        subMenus.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
        subMenus.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
        // The last item is either a return to the phone main page or an account exit, depending on
        // whether the user is a phone user; the click handler tells them apart by the text.
        UserInfo user = CLib.UserLookup(handle);
        if(user != null && user.is_phone_user){
            subMenus.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
        }else{
            subMenus.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
        }

        setMoreMenu(true, subMenus, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialogInterface, int which,
                                CharSequence text) {

                // The first item is matched with is_gateway_title rather than equals, because its
                // text varies with the device's sub_type.
                if (SlaveStatInfo.is_gateway_title(IRTabActivity.this, text)) {
                    DevInfo dev = CLib.DevLookup(handle);
                    if (dev != null) {
                        Slave slave = null;
                        if (dev.objs != null)
                            slave = (Slave) dev.objs[dev.idx_slave];
                        // Device details open only for a slave that is bound and online; a missing
                        // object table or slave shows the offline alert instead.
                        if (slave == null || slave.status != Obj.BMS_BIND_ONLINE) {
                            AlertToast.showAlert(IRTabActivity.this,
                                    getString(R.string.sys_dev_offline));
                        } else {
                            Intent intent = new Intent(IRTabActivity.this, DevInfoActivity.class);
                            intent.putExtra("slave_handle", slave.handle);
                            intent.putExtra("slave_sn", slave.sn);
                            intent.putExtra("slave_name", slave.name);
                            intent.putExtra("slave_type", slave.dev_type);
                            startActivity(intent);
                        }
                    }
                } else if (text.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.setClass(IRTabActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                } else if (text.equals(getString(R.string.system_settings))) {
                    Intent this_intent = new Intent(IRTabActivity.this, SystemSettingsActivity.class);
                    this_intent.putExtra("handle", handle);
                    startActivity(this_intent);
                } else if (text.equals(getString(R.string.sys_dev_reroot))) {
                    // The reboot path is gated by checkLoginType and uses the cached dev. It
                    // proceeds only when the slave at idx_slave matches the device by sn and is
                    // bound online.
                    if (DevInfo.checkLoginType(handle, IRTabActivity.this, getBaseContext())) {
                        if (dev == null || dev.objs == null) {
                            return;
                        }
                        Slave slv = (Slave) dev.objs[dev.idx_slave];
                        if (slv == null || slv.sn != dev.sn) {
                            return;
                        }
                        if (slv.status != Obj.BMS_BIND_ONLINE) {
                            AlertToast.showAlert(IRTabActivity.this,
                                    getString(R.string.sys_dev_offline));
                            return;
                        }
                        showRebootDialog(slv);
                    }
                } else if (text.equals(getString(R.string.phone_more_exit))) {
                    // Starts the account switcher and passes handle and username only when the
                    // user record exists; this tab host then finishes.
                    Intent intent = new Intent(IRTabActivity.this, SwitchAccountActivity.class);
                    UserInfo user = CLib.UserLookup(handle);
                    if(user != null){
                        intent.putExtra("handle", handle);
                        intent.putExtra("username", user.username);
                    }
                    startActivity(intent);
                    finish();

                } else if (text.equals(getString(R.string.phone_main_title))) {
                    // Sets the shared showBindTip flag and closes this screen.
                    BaseActivity.showBindTip = true;
                    finish();

                }
            }
        });
        // Creates an item for the current tab. It requires the login check to pass, a device to be
        // found and the device to be online, then applies that tab's count limit and capability
        // flag in order.
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DevInfo.checkLoginType(handle, IRTabActivity.this, getBaseContext())) {
                    String curTabTag = tabHost.getCurrentTabTag();
                    DevInfo dev = CLib.DevLookup(handle);
                    if (dev == null) {
                        AlertToast.showAlert(IRTabActivity.this, getString(R.string.common_err_getdata));
                        return;
                    }
                    if (!dev.is_online) {
                        AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
                        return;
                    }
                    if (getString(R.string.tab_equipment).equals(curTabTag)) {
                        // The limit applies only when the library info and its limit are present;
                        // for example, with num_equipment 16 and max_equipment 16 the over-max
                        // alert is shown.
                        if (ConfigUtils.getCLibInfo() != null
                                && ConfigUtils.getCLibInfo().limit != null
                                && dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment) {
                            AlertToast.showAlert(IRTabActivity.this,getString(R.string.equip_over_max));
                        } else if (!dev.has_ir) {
                            AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_no_support_add));
                        } else {
                            Intent intent = new Intent(IRTabActivity.this, EquipSupportListActivity.class);
                            intent.putExtra("handle", handle);
                            startActivity(intent);
                        }
                    } else if (getString(R.string.tab_area).equals(curTabTag)) {
                        // When the device has no area array the count check is skipped, and only
                        // has_area decides the outcome.
                        Area[] areas = dev.areas;
                        // Like the other branches, the limit is only enforced when the config and
                        // limit are present.
                        if ((areas != null) && ConfigUtils.getCLibInfo() != null
                                && ConfigUtils.getCLibInfo().limit != null
                                && (areas.length >= ConfigUtils.getCLibInfo().limit.max_area)) {
                            AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_full));
                        } else if(!dev.has_area){
                            AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_not_supprt));
                        } else {
                            Intent intent = new Intent(IRTabActivity.this, AreaEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_handle", handle);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (getString(R.string.tab_scene).equals(curTabTag)) {
                        // As with areas, a null scenes array skips the limit check, leaving only
                        // has_scene to decide.
                        if ((ConfigUtils !=null) &&
                                (ConfigUtils.getCLibInfo() != null) &&
                                (ConfigUtils.getCLibInfo().limit != null) &&
                                (dev.scenes!= null) && (dev.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene)) {
                            AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_over_max));
                        }else if(!dev.has_scene){
                            AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_not_supprt));
                        } else {
                            Intent intent=new Intent(IRTabActivity.this, SceneEditActivity.class);
                            Bundle bd=new Bundle();
                            bd.putInt("handle", handle);
                            // 1: add a new scene
                            bd.putInt("scene_action", 1);
                            intent.putExtras(bd);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        setTitle(getString(R.string.app_name));
    }

    /**
     * Shows the reboot confirmation for the given slave with its serial number formatted for
     * display.
     */
    private void showRebootDialog(Slave slave) {
        CustomSlidDialog.msgDevRebootDialog(IRTabActivity.this,
                        slave.handle, MyUtils.formatSnShow(slave.sn)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);

        // Missing extras produce an empty bundle and leave handle at 0, so the pages still receive
        // a bundle.
        Extras = getIntent().getExtras();
        if (Extras == null) {
            Extras = new Bundle();
        } else {
            handle = Extras.getInt("handle", 0);
        }

        // Added to the bundle that every page shares, so all three child activities see
        // ShowTitle=false.
        Extras.putBoolean("ShowTitle", false);

        // 查找基本配置
        dev = CLib.DevLookup(handle);

        // Runs after the device lookup because the menu title reads dev.sub_type; the pages are
        // built last.
        initTitle();
        initPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Holds the title text and underline of one tab indicator; a null view leaves both null.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initTabwidgetHolder(View v) {
            if (v != null) {
                tabwidget_title = (TextView) v
                        .findViewById(R.id.TextView_tabwidget_title);
                img_line = (ImageView) v
                        .findViewById(R.id.ImageView_tabwidget_line);
            }
        }
    }
}
