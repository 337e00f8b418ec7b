/*
 * Shows the RF sub-devices (slaves) attached to a gateway master device, one swipeable header page
 * per device type, with devices split into grids inside an expandable list. The handle from the
 * intent identifies the gateway. Each page change, lifecycle start or library callback calls
 * initListItemData, which looks up the device again, refills the shared online, offline and group
 * lists for curPageItem, and refreshes the list. Group 0 always shows onLineDevList and group 1
 * offLineDevList; on page 0, group 0 holds unbound slaves instead. Tapping a grid item either
 * binds an unbound slave through CLib or opens a control page for that slave's type.
 * goToHaveDevPage reads groupTypeId and vpGroupType, which only initSubView assigns, so
 * initSubView must have run before onCreate reaches it.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.NoScollGridView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

public class RFGWDControlActivity extends BaseActivity {
    /**
     * Both are refreshed by initDevInfo on each reload. user stays null for phone users, and dev
     * keeps its old value when a lookup finds nothing for a non-phone user.
     */
    private UserInfo user = null;
    private DevInfo dev = null;

    private Bundle Extras;
    /**
     * Gateway handle taken from the "handle" extra. It stays 0 when the intent carries no extras,
     * and Bundle.getInt also returns 0 when the key is absent.
     */
    private int handle;
    private ExpandableListView listview;
    private ListItemAdapter listAdapter;
    /**
     * Holds unbound slaves on page 0 and online slaves on every other page; offLineDevList is
     * filled only on the other pages.
     */
    private List<Bundle> onLineDevList;
    private List<Bundle> offLineDevList;
    /**
     * Group titles: one entry on page 0 and two entries on the other pages, so the group count
     * changes when moving to or from page 0.
     */
    private List<String> groupData;
    private int colorWuneng;
    private int colorGray;
    private int colorBule;
    private int colorPurple;
    private ViewPager vpGroupType;
    private List<ViewPageHodler> viewPageList;
    /**
     * Shared index into groupTypeId and into the pager pages; initListItemData reads it to choose
     * which slaves to list.
     */
    private int curPageItem;
    /**
     * Entry 0 is a placeholder for the unbound page, and the remaining entries are slave ext_type
     * values in ascending order. The range test in initListItemData relies on that ascending
     * order.
     */
    private int[] groupTypeId;

    private void getExtraData() {

        Extras = getIntent().getExtras();

        if (Extras != null) {
            handle = Extras.getInt("handle");
        }

    }

    /**
     * 自动跳到有设备的页面
     */
    private void goToHaveDevPage() {
        // 观察从哪页开始，有设备
        int i = 0;
        // Tries each page in turn, filling the lists for curPageItem, and stops at the first page
        // that has any devices. With five pages and devices only on page 2, pages 0 and 1 come out
        // empty and the loop breaks with i = 2 and curPageItem = 2. This works only because
        // initViewPager has just reset curPageItem to 0, so it moves in step with i.
        for (i = 0; i < groupTypeId.length; i++) {
            initListItemData();

            if (onLineDevList.size() != 0 || offLineDevList.size() != 0) {
                break;
            }

            curPageItem++;
        }

        // No page had devices, for example when dev is null, so curPageItem has reached
        // groupTypeId.length and is reset to 0. The lists then hold the last page's empty result
        // until onStart reloads them.
        if (i >= groupTypeId.length) {
            curPageItem = 0;
        }
        // The lists for the chosen page are already filled by the loop above. onPageSelected fires
        // only if the page actually changes.
        vpGroupType.setCurrentItem(curPageItem);
    }

    private void initListItemData() {
        // The device is looked up again on every call so that callbacks and page changes see
        // current slave data. If the lookup gives null, the lists are left as they were.
        initDevInfo();
        if (dev != null) {
            // Clamps an index that is out of range, for example 5 on a five-page table, back to
            // the last page.
            if (curPageItem >= groupTypeId.length) {
                curPageItem = groupTypeId.length - 1;
            }

            onLineDevList.clear();
            offLineDevList.clear();
            groupData.clear();

            // The two groups map to adapter group 0 and group 1. Page 0 needs only one group
            // because unbound slaves have no online or offline split.
            if (curPageItem == 0) {
                groupData.add(getString(R.string.rfgw_type_nobind));
            } else {
                groupData.add(getString(R.string.rfgw_type_online));
                groupData.add(getString(R.string.rfgw_type_unline));
            }

            // 第一页显示没有绑定的从设备
            if (curPageItem == 0) {
                Obj obj;
                // Slaves sit contiguously in dev.objs, starting at idx_slave, with num_slave
                // entries. Each object in that range is cast to Slave.
                for (int i = 0; i < dev.num_slave; i++) {
                    obj = dev.objs[dev.idx_slave + i];
                    // Unbound page: an RF gateway slave with status 0 whose ext_type falls between
                    // the first and last real type. With the default table 0x22..0x25, a slave of
                    // type 0x24 with status 0 is listed here. With the two-entry table, only 0x26
                    // qualifies.
                    if (((Slave) obj).dev_type == Slave.IJ_RFGW
                            && ((Slave) obj).ext_type >= groupTypeId[1]
                            && ((Slave) obj).ext_type <= groupTypeId[groupTypeId.length - 1]
                            && obj.status == 0) {
                        onLineDevList.add(setItemData(((Slave) obj).ext_type, obj.name, obj.handle, obj.status, obj.sn));
                    }
                }
            } else { // 其它页面显示绑定的
                Obj obj;
                for (int i = 0; i < dev.num_slave; i++) {
                    obj = dev.objs[dev.idx_slave + i];
                    // Type pages need an exact ext_type match. Status 2 goes to the online group
                    // and status 3 to the offline group; any other status, including unbound 0, is
                    // skipped.
                    if (((Slave) obj).dev_type == Slave.IJ_RFGW
                            && ((Slave) obj).ext_type == groupTypeId[curPageItem]) {
                        if (obj.status == 2) {
                            onLineDevList.add(setItemData(((Slave) obj).ext_type, obj.name, obj.handle, obj.status, obj.sn));
                        } else if (obj.status == 3) {
                            offLineDevList.add(setItemData(((Slave) obj).ext_type, obj.name, obj.handle, obj.status, obj.sn));
                        }
                    }
                }
            }

            refreshListAdapter();
        }
    }

    /**
     * Menu clicks are dispatched by comparing the item text with the same string resources, so
     * these labels must stay distinct from one another.
     */
    private void initMoreMenu() {
        List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
        menuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        menuList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));

        // 检测设备升级信息
        DevInfo masterDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The upgrade entry appears only when the master device is found and reports
        // isUpgradeRead. The title-bar badge is set only if DevUpgradeRunCheck has not yet
        // recorded that SN.
        if (masterDev != null) {
            if (masterDev.isUpgradeRead()) {
                menuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(masterDev.sn)) {
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
                }
            }
        }

        menuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

        setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialig, int which, CharSequence text) {
                if (text.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.putExtra("is_v3_list", true);
                    intent.setClass(RFGWDControlActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                } else if (text.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(RFGWDControlActivity.this, handle, 2);
                } else if (text.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot is refused with a toast when the device is unknown or offline.
                    if (dev == null || !dev.is_online) {
                        AlertToast.showAlert(RFGWDControlActivity.this, getString(R.string.sys_dev_offline));
                        return;
                    }

                    CustomSlidDialog.msgDevRebootDialog(RFGWDControlActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
                } else if (text.equals(getString(R.string.more_menu_upgrade))) {
                    if (dev == null || !dev.isUpgradeRead()) return;

                    // The download callback is routed to the list screen that matches the
                    // configuration: group support, then phone user, otherwise the plug list. This
                    // screen then finishes once the download has started.
                    if (ConfigUtils.is_support_group) {
                        dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                    } else if (isPhoneUser) {
                        dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                    } else {
                        dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                    }
                    dev.upInfo.download();
                    finish();
                }
            }
        });
    }

    private void initTitle() {
        // Prefers a non-empty local nickname, then the device's display name. If both are
        // unavailable, the title is left unchanged.
        if (user != null && user.local_nickname != null && user.local_nickname.length() > 0) {
            setTitle(user.local_nickname);
        } else if (dev != null) {
            setTitle(dev.getShowNickorName());
        }
    }

    private void initViewPager() {
        int[] typeIcon, typeTitle;
        // The vendor id picks one of two parallel tables. groupTypeId, typeIcon and typeTitle must
        // have the same length because page i indexes all three.
        if ("youtai".equals(ConfigUtils.airplug_vendorid)) {
            groupTypeId = new int[]{0, 0x26};
            typeIcon = new int[]{R.drawable.img_rfgwd_unbind, R.drawable.img_rfgwd_door};
            typeTitle = new int[]{R.string.rfgw_type_nobind, R.string.slave_yt_lock};
        } else {
            groupTypeId = new int[]{0, 0x22, 0x23, 0x24, 0x25};
            typeIcon = new int[]{R.drawable.img_rfgwd_unbind, R.drawable.img_rfgwd_light, R.drawable.img_rfgwd_door,
                    R.drawable.img_rfgwd_magnet, R.drawable.img_rfgwd_sf_switch};
            typeTitle = new int[]{R.string.rfgw_type_nobind, R.string.rfgw_type_led, R.string.slave_bolt,
                    R.string.slave_magnet, R.string.rf_dhx_page_title};
        }

        viewPageList = new ArrayList<ViewPageHodler>();
        // Every rebuild of the pager restarts from the first page, which goToHaveDevPage relies
        // on.
        curPageItem = 0;
        for (int i = 0; i < typeIcon.length; i++) {
            ViewPageHodler itemHodle = new ViewPageHodler(i);
            // Arrows are hidden where there is no neighbouring page. In the two-page table, page 0
            // shows only the right arrow and page 1 shows only the left.
            if (i == 0) {
                itemHodle.itemLeft.setVisibility(View.GONE);
                itemHodle.itemRight.setVisibility(View.VISIBLE);
            } else if (i == typeIcon.length - 1) {
                itemHodle.itemLeft.setVisibility(View.VISIBLE);
                itemHodle.itemRight.setVisibility(View.GONE);
            } else {
                itemHodle.itemLeft.setVisibility(View.VISIBLE);
                itemHodle.itemRight.setVisibility(View.VISIBLE);
            }

            itemHodle.title.setText(typeTitle[i]);
            itemHodle.itemIcon.setImageResource(typeIcon[i]);
            viewPageList.add(itemHodle);
        }

        ViewPageAdapter viewPageAdapter = new ViewPageAdapter(viewPageList);
        vpGroupType.setAdapter(viewPageAdapter);

        vpGroupType.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swiping or tapping an arrow updates the shared index first, so initListItemData
                // loads the newly selected type.
                curPageItem = position;
                initListItemData();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshListAdapter() {
        // All groups are expanded on every refresh because the group count, read from the already
        // refilled groupData, can grow from one to two. The group click handler blocks users from
        // expanding a group themselves.
        if (listAdapter != null) {
            int groupCnt = listAdapter.getGroupCount();
            for (int i = 0; i < groupCnt; i++) {
                listview.expandGroup(i);
            }

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Packs one slave into a Bundle under the keys type, name, handle, status and sn. GridAdapter
     * and the click handlers read these keys, and some control pages receive the Bundle as is.
     */
    private Bundle setItemData(int type, String name, int handle, int status, long sn) {
        Bundle tmp = new Bundle();
        tmp.putInt("type", type);
        // 如果名字和SN一样，则显示后四位SN
        if (Long.toString(sn).equals(name)) {
            // Takes the characters at indices 8 to 11 of the decimal SN, so the SN string must
            // have at least 12 digits. For 123456789012 the name becomes "9012", the last four
            // digits.
            tmp.putString("name", name.substring(8, 12));
        } else {
            tmp.putString("name", name);
        }

        tmp.putInt("handle", handle);
        tmp.putInt("status", status);
        tmp.putLong("sn", sn);

        return tmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();

        // The lists must exist before goToHaveDevPage, because initListItemData clears them.
        groupData = new ArrayList<String>();
        onLineDevList = new ArrayList<Bundle>();
        offLineDevList = new ArrayList<Bundle>();
        setContentView(R.layout.page_rf_gwd_control);
        setTitleVisibility(true);
        goToHaveDevPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads every time the screen becomes visible, for example after returning from a
        // control page. The menu is rebuilt so the upgrade entry and badge stay current.
        initListItemData();
        initTitle();
        initMoreMenu();
    }

    /**
     * Works directly on the live list it is given, so removals elsewhere show up after
     * notifyDataSetChanged.
     */
    class GridAdapter extends BaseAdapter {
        private List<Bundle> datalist;

        public GridAdapter(List<Bundle> datalist) {
            this.datalist = datalist;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler itemHodle = null;
            // A recycled view carries its holder in the tag, so the child lookups happen only once
            // per inflated item.
            if (convertView != null) {
                itemHodle = (ParaItemHodler) convertView.getTag();
            } else {
                itemHodle = new ParaItemHodler(parent);
                convertView = itemHodle.itemRoot;
                convertView.setTag(itemHodle);
            }

            Bundle itemData = datalist.get(position);
            int type = itemData.getInt("type");
            // The icon and tint are chosen by slave type; unknown types get a generic gray icon.
            if (type == Slave.ETYPE_IJ_RFDEV_LED_LAMP) {
                itemHodle.itemIcon.setImageResource(R.drawable.img_rf_light);
                itemHodle.itemIcon.setColorFilter(colorWuneng);
            } else if (type == Slave.ETYPE_IJ_RFDEV_DOOR_LOCK) {
                itemHodle.itemIcon.setImageResource(R.drawable.img_gate_lock);
                itemHodle.itemIcon.setColorFilter(colorBule);
            } else if (type == Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET) {
                itemHodle.itemIcon.setImageResource(R.drawable.img_rf_door_magnet);
                itemHodle.itemIcon.setColorFilter(colorBule);
            } else if (type == Slave.ETYPE_IJ_RFDEV_DHX_SWITCH) {
                itemHodle.itemIcon.setImageResource(R.drawable.rf_sf_switch_ic);
                itemHodle.itemIcon.setColorFilter(colorPurple);
            } else if (type == Slave.ETYPE_IJ_RFDEV_YT_DOOR_LOCK) {
                itemHodle.itemIcon.setImageResource(R.drawable.img_gate_lock);
                itemHodle.itemIcon.setColorFilter(colorBule);
            } else {
                itemHodle.itemIcon.setImageResource(R.drawable.device_unknown);
                itemHodle.itemIcon.setColorFilter(colorGray);
            }

            int status = itemData.getInt("status");
            // Unbound (0) and offline (3) slaves are grayed regardless of type, overriding the
            // tint set above.
            if (status == 0 || status == 3) {
                itemHodle.itemIcon.setColorFilter(colorGray);
            }

            itemHodle.itemTitle.setText(itemData.getString("name"));

            // The listener is bound again on every getView because a recycled holder may now show
            // a different Bundle.
            itemHodle.setBarOnClickListener(itemData);
            return convertView;
        }
    }

    private class ParaItemHodler {
        private View itemRoot;
        private RelativeLayout rlBar;
        private ImageView itemIcon;
        private TextView itemTitle;

        public ParaItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridstyle_rfgwd_dev_item_style, parent, false);

            rlBar = (RelativeLayout) itemRoot.findViewById(R.id.rl_bar);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.item_icon);
            itemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
        }

        /**
         * Status 0 binds the slave to the gateway by SN. On RS_OK, that same Bundle object is
         * removed from onLineDevList and the list refreshed, and a failure shows a toast. Status 2
         * opens the control page for the type; some pages take only the slave handle, others the
         * whole Bundle. Status 3 and unknown types do nothing.
         */
        private void setBarOnClickListener(final Bundle data) {
            rlBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int status = data.getInt("status");
                    int type = data.getInt("type");
                    if (status == 0) { // 未绑定的设备可点击后添加
                        if (CLib.ClRFGWJionAction(handle, data.getLong("sn")) == CLib.RS_OK) {
                            onLineDevList.remove(data);
                            refreshListAdapter();
                        } else {
                            AlertToast.showAlert(RFGWDControlActivity.this, getString(R.string.common_fail));
                        }
                    } else if (status == 2) { // 绑定的设备可点击后显示操作页面
                        if (type == Slave.ETYPE_IJ_RFDEV_LED_LAMP) {
                            UIHelper.showRFLightPage(RFGWDControlActivity.this, data.getInt("handle"));
                        } else if (type == Slave.ETYPE_IJ_RFDEV_DOOR_LOCK) {
                            UIHelper.showGatelockControlPage(RFGWDControlActivity.this, data);
                        } else if (type == Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET) {
                            UIHelper.showMagneticControlPage(RFGWDControlActivity.this, data);
                        } else if (type == Slave.ETYPE_IJ_RFDEV_DHX_SWITCH) {
                            UIHelper.showDHXSwitchControlPage(RFGWDControlActivity.this, data.getInt("handle"));
                        } else if (type == Slave.ETYPE_IJ_RFDEV_YT_DOOR_LOCK) {
                            UIHelper.showYtlockControlPage(RFGWDControlActivity.this, data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each group has exactly one child: a non-scrolling grid of that group's devices. getChild
     * returns null and children are not selectable, so clicks are handled only inside the grid.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // Inflated afresh with a new GridAdapter on each call, ignoring convertView, so the
            // grid always reflects the current list.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_style_rfgw_child, parent, false);
            NoScollGridView gridview = (NoScollGridView) itemView.findViewById(R.id.gv_rfgw_dev_list);

            if (groupPosition == 0) {
                gridview.setAdapter(new GridAdapter(onLineDevList));
            } else {
                gridview.setAdapter(new GridAdapter(offLineDevList));
            }

            return itemView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_style_rfgw_group, parent, false);
            TextView tvTitle = (TextView) groupView.findViewById(R.id.tv_title);
            TextView tvDevCnt = (TextView) groupView.findViewById(R.id.tv_dev_cnt);

            tvTitle.setText(groupData.get(groupPosition));
            // The count shown follows the same mapping as the child grid: group 0 uses the online
            // list and group 1 uses the offline list.
            if (groupPosition == 0) {
                tvDevCnt.setText(Integer.toString(onLineDevList.size()));
            } else {
                tvDevCnt.setText(Integer.toString(offLineDevList.size()));
            }

            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Prebuilt page view for one device type, inflated with the application context and no parent.
     * The arrows step the pager one page back or forward.
     */
    private class ViewPageHodler {
        private View itemRoot;
        private TextView title;
        private ImageView itemIcon;
        private ImageView itemLeft;
        private ImageView itemRight;

        public ViewPageHodler(int position) {
            itemRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewpager_item_rfgwd_type_style, null, false);

            title = (TextView) itemRoot.findViewById(R.id.tv_rfgwd_type_name);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_type_icon);
            itemLeft = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_left);
            itemRight = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_right);

            itemLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() - 1);
                }
            });

            itemRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() + 1);
                }
            });

        }
    }

    private class ViewPageAdapter extends PagerAdapter {
        /**
         * The initial empty list is replaced by the constructor argument, which is the same list
         * initViewPager filled.
         */
        private List<ViewPageHodler> viewList = new ArrayList<RFGWDControlActivity.ViewPageHodler>();

        public ViewPageAdapter(List<ViewPageHodler> list) {
            this.viewList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the prebuilt holder views, so destroying a page only detaches it and keeps
            // it for reuse.
            container.removeView(viewList.get(position).itemRoot);

        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position).itemRoot);
            return viewList.get(position).itemRoot;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The view itself is the page key returned by instantiateItem, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        // The base class handles the event first. After that, login, logout and info changes
        // reload the slave lists and pass the current device to checkStatus.
        super.CallbackHandler(event, obj_handle, callback_handle);

        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                initListItemData();
                checkStatus(event, obj_handle, dev);
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                // A failed control command also reloads the lists, so the grid reflects the
                // device's real state, and then shows a failure toast.
                initListItemData();
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;

            default:
                break;
        }
    }

    public void initDevInfo() {
        // Non-phone users resolve the gateway through its user entry and that user's master
        // device. Phone users look the device up directly by handle.
        if (!isPhoneUser) {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        } else {
            dev = CLib.DevLookup(handle);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        listview = (ExpandableListView) findViewById(R.id.listview_rfgw);
        // The type pager lives in a list header inflated against the list, so it scrolls with the
        // groups. It is added before setAdapter, which older ListView versions require.
        View listViewHeader = LayoutInflater.from(this).inflate(R.layout.listview_header_rfgwd_contorl_pager, listview, false);
        vpGroupType = (ViewPager) listViewHeader.findViewById(R.id.vp_rfgwd_type);
        initViewPager();
        listview.addHeaderView(listViewHeader);

        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // 控制组不可折叠打开
        for (int i = 0; i < groupData.size(); i++) {
            listview.expandGroup(i);
        }
        listview.setGroupIndicator(null);
        // Consuming group clicks keeps every group permanently expanded.
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Tint colors used by GridAdapter. They are loaded once here, before any grid item is
        // drawn.
        colorWuneng = getResources().getColor(R.color.dev_category_wuneng);
        colorGray = getResources().getColor(R.color.gate_door_open_gray);
        colorBule = getResources().getColor(R.color.main_blue);
        colorPurple = getResources().getColor(R.color.purple);
    }

}
