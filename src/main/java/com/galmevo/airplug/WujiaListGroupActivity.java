/*
 * Shows RF gateway devices as an expandable, swipeable list, with one header per gateway and one
 * row per device built under it, plus the dialogs that act on a device. Every rebuild goes through
 * showAllDevGroups. It clears groupData and childData and refills them from
 * CLib.UserLookup(handle) or from the accounts stored by UserManager, chosen by the inherited
 * isPhoneUser flag, then expands every group and refreshes ExpandAdapter. The adapter reads those
 * two parallel lists directly, and each ChildViewHolder resolves its device from them by group and
 * child index. Row taps, slide buttons and dialogs call CLib or UserManager and start other pages.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFGroupInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * 列表分组显示设备
 */
public class WujiaListGroupActivity extends BaseActivity{
    //每屏显示5条为满屏 其他固定为72
    private static int LIST_ITEM_SHOW_NUM = 5;
    /**
     * Both values feed getItemHeight: the space below the title bars is split into
     * LIST_ITEM_SHOW_NUM rows, and LIST_ITEM_DP is the cap, checked in dp, beyond which a row
     * stops growing.
     */
    private static int LIST_ITEM_DP = 72;


    /**
     * Created in getViews and kept for the activity's life. showAllDevGroups and the swipe
     * listener call notifyDataSetChanged on it after groupData or childData change.
     */
    private ExpandAdapter airplug_adapter;

    /**
     * Account handle read from the launching intent's "handle" extra. It stays 0 when the extra or
     * the whole bundle is missing. It is the lookup key for phone users and is passed on to the
     * add-device dialog and the group edit page.
     */
    private int handle;
    /**
     * Stored accounts reloaded from UserManager on each rebuild, but only for non-phone users.
     * Phone users never reload it, so it keeps its previous contents, which start out empty. Both
     * add dialogs send its size as "added_dev".
     */
    private ArrayList<com.ixnezo.clib.UserInfo> sql_users = new ArrayList<com.ixnezo.clib.UserInfo>();
    //group col
    private List<String> groupData = new ArrayList<String>();
    //item col
    private List<List<com.ixnezo.clib.UserInfo>> childData = new ArrayList<List<UserInfo>>();

    /**
     * Assigned in initSubView. getViews, showAllDevGroups and every row binding use it, so they
     * must run after initSubView. It also holds the swipe state that row taps check before
     * anything else.
     */
    private SwipeListView list_air_plug;

    //用来单独处理某些item的显示
    private List<Integer> addedItem = new ArrayList<Integer>();
    //用来控制跳转到智能设备面板 防止多次切换
    private boolean isJumpingToControlBoard = false;
    //当前页面是否可见
    private boolean isVisible = false;

    /**
     * Sound players for power toggles. soundUtls is loaded with the air-plug pool and
     * eplugSoundUtls with the Eplug pool, and setPowerback picks eplugSoundUtls only for WunengDev
     * and LedeLightDev. Both are created in onCreate, before onStart re-applies the sound and
     * vibration settings to them.
     */
    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;

    // 空界面
    private View mListEmptyView;

    /**
     * Receives library events as (what, arg1, arg2) after the base class has handled them. Events
     * that change accounts or devices rebuild the whole list, two failure events show an error,
     * and a control mismatch opens the edit page for the device whose handle arrives in arg1.
     */
    @Override
    public void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Events are dropped while isJumpingToControlBoard is set and while the page is paused.
        // onResume rebuilds the list before setting isVisible, so a change dropped while paused
        // still shows once the page returns.
        if(isJumpingToControlBoard)
            return;
        if(!isVisible)
            return;
        switch(what) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
            case CLib.LDPE_DEVICE_CHANGED:
                // Any login-state or device-set change triggers a full rebuild rather than an
                // in-place update, because header numbering depends on which gateways currently
                // have children.
                showAllDevGroups();
                break;
            case CLib.UE_MODIFY_PASSWD_FAIL:
                AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
                break;
            case CLib.UE_MODIFY_NICKNAME_FAIL:
                // arg2 carries the error detail that CLib turns into the rename failure message.
                CLib.showModifyNameDetailError(arg2);
                break;
            case CLib.SAE_AIR_CTRL_NOT_MATCH:
                // arg1 is the device handle. The edit page is started first, and the centred
                // mismatch toast is shown after it.
                Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", arg1);
                intent.putExtra("isFromControlerBar", true);
                startActivity(intent);
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                break;
                default:
                    break;
        }
    }

    /**
     * Called once from onCreate, and handle is assigned nowhere else, so it stays fixed for the
     * page's lifetime.
     */
    private void getExtraData(){
        Bundle bundle = this.getIntent().getExtras();
        if (bundle !=null){
            handle = bundle.getInt("handle", 0);
        }
    }

    /**
     * Configures the list once: background, a hidden divider, the adapter, a swipe listener and a
     * group-click listener. It dereferences list_air_plug, which initSubView assigns, so it must
     * run after the layout has been set up.
     */
    private void getViews(){
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        // The divider drawable is set but its height of 0 hides it. Rows draw their own
        // top_divider view instead, which setLayout makes visible.
        list_air_plug.setDividerHeight(0);
        airplug_adapter = new ExpandAdapter(this);
        list_air_plug.setAdapter(airplug_adapter);
        list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {

            @Override
            public void onSwipeListner(View paramView, int paramInt, int swipe) {
                // The first swipe forces one adapter refresh. isNotified then stays true, so later
                // swipes no longer cause a redraw from this listener.
                if (!airplug_adapter.isNotified){
                    airplug_adapter.isNotified = true;
                    airplug_adapter.notifyDataSetChanged();
                }
            }
        });
        list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                        int arg2, long arg3) {
                // Returning true consumes the header tap, so the user cannot collapse groups.
                // Because showAllDevGroups also expands every group, all rows stay visible and the
                // flat positions computed by getListPos and getFirstScanindex match the list.
                return true;
            }
        });
    }

    /**
     * Builds two independent players that share the same sound and vibration switches from
     * ConfigUtils. The air-plug pool is loaded with the base context and the Eplug pool with the
     * activity.
     */
    private void initSound(){
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
        eplugSoundUtls = new SoundUtls();
        eplugSoundUtls.initEplugSoundPool(this);
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }

    /**
     * Dispatches on the inherited isPhoneUser flag. Only the non-phone path refreshes sql_users
     * first, because getLocalListDevGroup iterates it. The phone path queries CLib by handle and
     * leaves sql_users alone.
     */
    private void getAllDevGroup() {
        //get all child dev
        if(!isPhoneUser)
            sql_users = UserManager.sharedUserManager().getAllUserInfo();
        if(isPhoneUser){
            getPhoneUserDevGroup();
        }else{
            getLocalListDevGroup();
        }
    }

    /**
     * Looks up the account for handle and adds one group per device of sub_type 30 whose
     * RFDevGwInfo.buildGroupUserInfo result is non-empty. When the account is unknown or has no
     * devices, the lists stay empty, so showAllDevGroups shows the empty view.
     */
    private void getPhoneUserDevGroup(){
        UserInfo info = CLib.UserLookup(handle);
        if(info == null)
            return;
        com.ixnezo.clib.DevInfo[] dev = info.dev;
        if(dev == null || dev.length <= 0)
            return;
        // gw_num advances only when a group is added, so headers are numbered without gaps. For
        // example, gateways with 3, 0 and 2 children produce headers ending in 1 and 2.
        int gw_num = 1;
        for(int i=0;i<dev.length;i++){//查找网关模块
            com.ixnezo.clib.DevInfo gw = dev[i];
            // Null slots in the device array are skipped, as are devices of any other sub_type.
            if(gw != null && gw.sub_type == 30){
                List<UserInfo> child = RFDevGwInfo.buildGroupUserInfo(gw);
                if(child.size()>0) {
                    groupData.add(getString(R.string.rf_gateway) + (gw_num++));
                    // groupData and childData are appended together, so index i in one always
                    // matches index i in the other. The adapter, getFirstScanindex and getListPos
                    // all rely on that pairing.
                    childData.add(child);
                }
            }
        }
    }

    /**
     * Same grouping as the phone path, but over stored accounts. Each account whose master device
     * is a sub_type 30 gateway contributes one numbered header and the children built from that
     * device; accounts without a master device are skipped.
     */
    private void getLocalListDevGroup() {
        for(int i = 0, gw_num = 1, size = sql_users.size(); i < size; ++i) {
            UserInfo userInfo = sql_users.get(i);
            com.ixnezo.clib.DevInfo devInfo = userInfo.getMasterDeviceInfo();
            if(devInfo == null || devInfo.sub_type != 30) {
                continue;
            }
            // Copies the gateway's sub_type onto the stored account's local_devtype, the field
            // getDev reads when device info is missing or typed 255.
            userInfo.local_devtype = devInfo.sub_type;
            List<UserInfo> childList = RFDevGwInfo.buildGroupUserInfo(devInfo);
            if(childList.size() > 0) {
                groupData.add(getString(R.string.rf_gateway) + (gw_num++));
                childData.add(childList);
            }
        }
    }

    /**
     * Full refresh: rebuild the lists, expand every group, tell the list where the first scan row
     * sits, redraw, then show the empty view exactly when there are no groups. Called on resume,
     * on library events and after a local delete.
     */
    private void showAllDevGroups(){
        getDataByDev();
        airplug_adapter.getGroupCount();
        if(airplug_adapter.getGroupCount() > 0){
            int c = airplug_adapter.getGroupCount();
            for(int i=0;i<c;i++){
                // Every group is expanded on each rebuild, because header taps are consumed and
                // could never expand a group.
                list_air_plug.expandGroup(i);
            }
        }
        // getFirstScanindex counts positions as if all groups are open, so it matches the list
        // only because every group was just expanded.
        list_air_plug.setUnScrollPos(getFirstScanindex());
        airplug_adapter.notifyDataSetChanged();
        if (airplug_adapter.getGroupCount() > 0) {
            mListEmptyView.setVisibility(View.GONE);
        } else {
            mListEmptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Pixel height above the list: the control_width_env dimension plus the custom_title_size
     * dimension, both resolved for the current density. getItemHeight subtracts it from the screen
     * height.
     */
    public int getListPostion(){
        int control_title_heigth = getResources().getDimensionPixelSize(R.dimen.control_width_env);
        int list_tab_heigth = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        return control_title_heigth+list_tab_heigth;
    }

    /**
     * Row height in pixels: the space below the title bars divided by LIST_ITEM_SHOW_NUM, capped
     * at LIST_ITEM_DP. For example, a height of 1920 and a list position of 300 give 1620 / 5 =
     * 324 px, kept only if it is at most 72 dp. height is an inherited field, and setLayout calls
     * getActivitySize just before this.
     */
    public float getItemHeight(){
        float itemHeight = (float)(height - getListPostion()) / (float)LIST_ITEM_SHOW_NUM;
        //大屏设备时条目高度限制为LIST_ITEM_DP
        if(ScreenUtil.px2dp(this, itemHeight)>LIST_ITEM_DP){
            // The check converts the height to dp, but the capped value is converted back with
            // sp2px.
            itemHeight = ScreenUtil.sp2px(this, LIST_ITEM_DP);
        }
        return itemHeight;
    }

    /**
     * Returns the flat list position of the first row of the group titled slave_lan_scan, counting
     * one slot per header and per child with all groups open, or 1 outside Wujia mode. Example:
     * groups with 3 and then 2 children, followed by the scan group, give 1 + (1+3) + (1+2) = 8.
     * That is header 0, rows 1-3, header 4, rows 5-6, scan header 7 and its first row 8.
     */
    private int getFirstScanindex(){
        int index = 1;
        if(!ConfigUtils.isWujia())
            return index;
        // The loop is bounded by childData but also reads groupData. This works because both lists
        // are filled together and always have the same length.
        for(int i=0;i<childData.size();i++){
            String group = groupData.get(i);
            if(group.equals(getString(R.string.slave_lan_scan)))
                break;
            List childList = childData.get(i);
            index = index+1+childList.size();
        }
        return index;
    }

    /**
     * Clears all three lists before refilling, so a rebuild never keeps groups from an earlier
     * pass. The adapter must be notified afterwards, because it reads these lists directly.
     */
    private void getDataByDev(){
        groupData.clear();
        childData.clear();
        addedItem.clear();
        getAllDevGroup();
    }

    /**
     * Per-row view cache stored as the row view's tag. Besides the row's views, it remembers which
     * group and child it shows, resolves the device, sizes the row from the screen height and
     * wires the row, arrow and slide-button clicks. setData must run before getDev, getListPos or
     * any click wiring, because they all read groupIndex and childIndex.
     */
    public class ChildViewHolder {
        public BaseButton image;
        public TextView title;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;
        public TextView txt_desp_line2;	//扫描添加 下面描述
        public TextView txt_desp_line3;
        public TextView txt_extra_desp;
        public ImageButton btn_long_click;
        public View divider;
        public View bar;
        public ImageView rightImg1;
        public TextView rightText1;
        public RelativeLayout rightImgContainer1;
        public ImageView rightImg2;
        public TextView rightText2;
        public RelativeLayout rightImgContainer2;
        public ImageView rightImg3;
        public TextView rightText3;
        public RelativeLayout rightImgContainer3;
        public Button btn_long_click_area;

        /**
         * Position of the bound row. setData sets it on every bind, because recycled views move
         * between positions.
         */
        private int groupIndex;
        private int childIndex;
        /**
         * Row height in pixels, cached by setLayout and used for every size it computes.
         */
        private float itemHeight;

        /**
         * Size ratios are fractions of the row height. For example, IMG_RATE 0.65 on a 216 px row
         * gives a 140 px square icon.
         */
        private static final float TOP_PADDING_RATE = 0.25f;
        private static final float BOTTOM_PADDING_RATE = 0.25f;
        private static final float TITLE_TEXT_RATE = 0.233f;
        private static final float TAB_IMG_HEIGHT_RATE =  0.20f;
        private static final float TAB_IMG_HW_RATE = 0.68f;
        private static final float DESC_TEXT_RATE = 0.183f;
        private static final float IMG_RATE = 0.65f;
        private static final float BUTTON_RATE = 0.4f;
        private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
        private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
        private static final float BUTTON_ARROW_RATE = 0.25f;
        private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
        private static final float DEL_WIDTH_RATE = 1.2f;

        /**
         * Slide-panel ratios, also fractions of the row height. On a 216 px row a slide icon is
         * 108 px square with top and bottom margins of 32 and 6 px, and its label is 30 px before
         * conversion to sp.
         */
        private static final float SLIDE_TEXT_SIZE = 0.14f;
        private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;

        public ChildViewHolder(){

        }

        /**
         * Looks up every child view once, when the row is inflated from dev_list_item. All later
         * binds reuse these references.
         */
        public void initHolderView(View view){
            image = (BaseButton)view.findViewById(R.id.img_list_defualt);
            title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) view.findViewById(R.id.tab);
            upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView)view.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView)view.findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) view.findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton)view.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button)view.findViewById(R.id.right_arrow_click_area);
            divider = view.findViewById(R.id.top_divider);
            rightImgContainer1 = (RelativeLayout)view.findViewById(R.id.slide_img1_container);
            rightImgContainer2= (RelativeLayout)view.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout)view.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView)view.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView)view.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView)view.findViewById(R.id.slide_img3);
            rightText1 = (TextView)view.findViewById(R.id.slide_text1);
            rightText2 = (TextView)view.findViewById(R.id.slide_text2);
            rightText3 = (TextView)view.findViewById(R.id.slide_text3);
            bar = view.findViewById(R.id.rel_list_defualt);
        }

        public void setData(int groupIndex,int childIndex){
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        /**
         * Sizes every part of a row from getItemHeight and sets how wide the row's slide panel is.
         * isScanLayout chooses which description line is pinned to the bottom. In Wujia mode the
         * slide width is the device's number of slide actions times one button width; otherwise it
         * is 0.
         */
        public void setLayout(View view,boolean isScanLayout){

            // Runs first because getItemHeight reads the inherited height field, and the text
            // conversions below use the size table.
            getActivitySize();
            ScreenUtil.initTextSizeTable(WujiaListGroupActivity.this);
            this.itemHeight = getItemHeight();

            // Text sizes are fixed fractions of the row. For a 216 px row the title is about 62 px
            // and the description about 49 px; each is truncated to int and converted through
            // ScreenUtil.getTextSp.
            float titleTextSize = 0.29125f * this.itemHeight;
            float despTextSize = this.itemHeight * 0.22874999f;
            float titleTextSp = ScreenUtil.getTextSp((int)titleTextSize);
            float despTextSp = ScreenUtil.getTextSp((int)despTextSize);
            // Title top margin and description bottom margin, about 41 px and 44 px on a 216 px
            // row.
            float topMargin = 0.19175f * this.itemHeight;
            float bottomMargin = 0.20425001f * this.itemHeight;


            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)view.getLayoutParams();
            // A freshly inflated row may have no list layout params yet, so new full-width ones
            // are created. Existing params only get their height and width reset.
            if(lp == null){
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)itemHeight);
            }else{
                lp.height = (int)itemHeight;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(lp);

            //底部条
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)bar.getLayoutParams();
            ll.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The content bar is given the inherited width value in pixels and fills the row's
            // height.
            ll.width = width;
            bar.setLayoutParams(ll);

            //图标
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)image.getLayoutParams();
            // On a 216 px row the icon is 140 px square, with left and right margins of 36 px
            // each.
            rl.height = (int)(this.itemHeight * IMG_RATE);
            rl.width = rl.height;
            rl.leftMargin = (int)(this.itemHeight*IMG_LEFT_MARGIN_RATE);
            rl.rightMargin = (int)(this.itemHeight*IMG_RIGHT_MARGIN_RATE);
            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(rl);

            divider.setVisibility(View.VISIBLE);
            // The icon is made non-clickable so it does not consume taps meant for the row bar.
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            //标题
            rl = (RelativeLayout.LayoutParams)title.getLayoutParams();
            rl.addRule(RelativeLayout.RIGHT_OF,R.id.img_list_defualt);
            rl.topMargin = (int)topMargin;
            title.setLayoutParams(rl);
            title.setTextSize(titleTextSp);

            //upgrade tab
            rl = (RelativeLayout.LayoutParams)upgradeTab.getLayoutParams();
            // The upgrade tab is 0.2 of the row tall, and its width is that height divided by
            // 0.68. On a 216 px row that is 43 px by 63 px, inset by a fifth of its height.
            rl.height = (int)(this.itemHeight*TAB_IMG_HEIGHT_RATE);
            rl.width = (int)(rl.height / TAB_IMG_HW_RATE);
            rl.leftMargin = (int)(rl.height*0.2f);
            rl.bottomMargin  = (int)(titleTextSize * 0.2f);
            upgradeTab.setLayoutParams(rl);

            //upgrade clicker
            rl = (RelativeLayout.LayoutParams)upgradeClicker.getLayoutParams();
            // The clicker uses double the tab height and doubles the width again after dividing,
            // giving 86 px tall and 252 px wide on a 216 px row.
            rl.height = (int)(this.itemHeight*TAB_IMG_HEIGHT_RATE * 2.0f);
            rl.width = (int)(rl.height / TAB_IMG_HW_RATE * 2.0f);
            rl.leftMargin = (int)(rl.height*0.2f);
            rl.bottomMargin  = (int)(titleTextSize * 0.2f);
            upgradeClicker.setLayoutParams(rl);


            // Scan rows pin the second description line to the bottom and device rows pin the
            // third. Both are aligned left with the title.
            if(isScanLayout){
                //描述
                rl = (RelativeLayout.LayoutParams)txt_desp_line2.getLayoutParams();
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.addRule(RelativeLayout.ALIGN_LEFT,R.id.txt_list_defualt_desp1);
                rl.bottomMargin = (int)bottomMargin;
                txt_desp_line2.setLayoutParams(rl);
                txt_desp_line2.setTextSize(despTextSp);
            }else{
                //描述
                rl = (RelativeLayout.LayoutParams)txt_desp_line3.getLayoutParams();
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.addRule(RelativeLayout.ALIGN_LEFT,R.id.txt_list_defualt_desp1);
                rl.bottomMargin = (int)bottomMargin;
                txt_desp_line3.setLayoutParams(rl);
                txt_desp_line3.setTextSize(despTextSp);

            }
            // Outside Wujia mode the right-side view is a full-height button with symmetric
            // padding. For a 216 px row the margin is 36 px and the width 86 + 72 = 158 px.
            if(!ConfigUtils.isWujia()){
                int btn_right_margin = (int)(this.itemHeight*BUTTON_RIGHT_MARGIN_RATE);
                //按钮
                rl = (RelativeLayout.LayoutParams)btn_long_click.getLayoutParams();
                rl.height = (int)(this.itemHeight);
                rl.width = (int)(this.itemHeight*BUTTON_RATE) + btn_right_margin*2;
                btn_long_click.setLayoutParams(rl);
                btn_long_click.setPadding(btn_right_margin, 0, btn_right_margin
                        , 0);
                // Registers a slide width of 0 for this row's flat list position.
                list_air_plug.setSlideWidth(getListPos(),0);
            }else{
                //箭头
                rl = (RelativeLayout.LayoutParams)btn_long_click.getLayoutParams();
                // Wujia mode uses a small square arrow (54 px on a 216 px row) and a full-height
                // tap area 0.575 of the row wide (124 px). The tap area toggles the slide panel
                // through setArrowSlideClick.
                rl.height = (int)(this.itemHeight*BUTTON_ARROW_RATE);
                rl.width = rl.height;
                rl.rightMargin = (int)(this.itemHeight*BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(rl);
                //点击区域
                rl = (RelativeLayout.LayoutParams)btn_long_click_area.getLayoutParams();
                rl.height = (int)(this.itemHeight);
                rl.width = (int)(rl.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(rl);
                //按钮
                LinearLayout.LayoutParams llNew = (LinearLayout.LayoutParams)rightImgContainer1.getLayoutParams();
                // Each slide container is 1.2 row heights wide (259 px at 216). The same sizing is
                // repeated for containers 2 and 3.
                llNew.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(llNew);
                //图标
                RelativeLayout.LayoutParams rlNew = (RelativeLayout.LayoutParams)rightImg1.getLayoutParams();
                rlNew.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
                rlNew.height = rlNew.width;
                rlNew.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rlNew.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(rlNew);
                float slideTextSize = SLIDE_TEXT_SIZE*itemHeight;
                // The label size is computed in pixels and converted to sp because setTextSize
                // takes sp.
                slideTextSize = ScreenUtil.px2sp(WujiaListGroupActivity.this, slideTextSize);
                rightText1.setTextSize(slideTextSize);
                //按钮
                llNew = (LinearLayout.LayoutParams)rightImgContainer2.getLayoutParams();
                llNew.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(llNew);
                //图标
                rlNew = (RelativeLayout.LayoutParams)rightImg2.getLayoutParams();
                rlNew.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
                rlNew.height = rlNew.width;
                rlNew.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rlNew.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(rlNew);
                slideTextSize = SLIDE_TEXT_SIZE*itemHeight;
                slideTextSize = ScreenUtil.px2sp(WujiaListGroupActivity.this, slideTextSize);
                rightText2.setTextSize(slideTextSize);
                //按钮
                llNew = (LinearLayout.LayoutParams)rightImgContainer3.getLayoutParams();
                llNew.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(llNew);
                //图标
                rlNew = (RelativeLayout.LayoutParams)rightImg3.getLayoutParams();
                rlNew.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
                rlNew.height = rlNew.width;
                rlNew.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rlNew.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(rlNew);
                slideTextSize = SLIDE_TEXT_SIZE*itemHeight;
                slideTextSize = ScreenUtil.px2sp(WujiaListGroupActivity.this, slideTextSize);
                rightText3.setTextSize(slideTextSize);
                //按钮
                DevInfo dev = getDev();
                if(dev != null){
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    //远程的遥控器且不在线则不显示
                    if (wuDev != null) {
                        // An offline WuKongRcPanelDev gets no slide panel, and the early return
                        // skips the action-based width.
                        if (wuDev instanceof WuKongRcPanelDev && !dev.is_online) {
                            list_air_plug.setSlideWidth(getListPos(), 0);
                            return;
                        }

                        BitSet slideActions = wuDev.getSlideActions(dev);
                        int slideCounts = slideActions.cardinality();
                        // Width is the number of set action bits times one container width. For
                        // example, three actions on a 216 px row give 3 × 259 = 777 px.
                        list_air_plug.setSlideWidth(getListPos(), slideCounts * (int) (this.itemHeight * DEL_WIDTH_RATE));
                        return;
                    }
                }
                // Rows with no device, or with an unrecognised device type, get a width of 0.
                list_air_plug.setSlideWidth(getListPos(), 0);
            }
        }

        /**
         * Wires the row tap for the device resolved at bind time; the listener captures that
         * DevInfo. No listener is attached when getDev returns null.
         */
        public void setBarClickNormal(){
            final DevInfo dev = getDev();
            if(dev != null){
                bar.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Checks run in order: an open slide panel, a pending jump, and then an
                        // upgrade at or beyond DOWNLOADING. Each of them stops the tap before any
                        // navigation.
                        if(list_air_plug.isSwiped())
                            return;
                        if(isJumpingToControlBoard)
                            return;

                        if(dev.upInfo!=null && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.DOWNLOADING){
                            AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                            return;
                        }

                        // Rows under the slave_lan_scan header go to the add-device page instead
                        // of a control page.
                        String group = groupData.get(groupIndex);
                        if(group.equals(getString(R.string.slave_lan_scan))){
                            addScanDev(dev);
                            return;
                        }
                        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                        if (wuDev == null) {
                            AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
                            return;
                        }
                        // A device type may handle the tap itself. A true result ends the handling
                        // here.
                        if (wuDev.itemClickAction(WujiaListGroupActivity.this, dev)) {
                            return;
                        }

                        // Offline devices never open a control page. A bad-password error opens
                        // the password dialog, and anything else shows the type's description text
                        // as a toast.
                        if(dev == null || !dev.is_online){
                            if (dev.last_err == CLib.ULGE_BAD_PASSWORD){
                                changePwd(dev);
                            } else {
                                AlertToast.showAlert(getBaseContext(), ShareData.getDevTypeCallback()
                                        .getDevDescText(getBaseContext(), dev));
                            }
                            return;
                        }
                        // Online devices open the control page chosen by sub_type and ext_type,
                        // with the handle in the bundle.
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", dev.handle);
                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type,
                                dev.ext_type, WujiaListGroupActivity.this, bundle);
                    }
                });
            }
        }

        /**
         * Wires the right-hand button used outside Wujia mode to the long-press dialog. Its
         * upgrade check uses the UPLOADING threshold, and it does not look at the swipe state.
         */
        public void setInfoImgClick(){
            final DevInfo dev = getDev();
            if(dev != null){
                btn_long_click.setClickable(true);
                btn_long_click.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(isJumpingToControlBoard)
                            return;
                        if(dev.upInfo!=null && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.UPLOADING){
                            AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                            return;
                        }
                        onLongClickAPlug(dev);
                    }
                });
            }
        }

        /**
         * Toggles the slide panel: it closes the panel when the list reports a swipe, otherwise it
         * asks the list to show the right side.
         */
        public void setArrowSlideClick(){
            btn_long_click_area.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(list_air_plug.isSwiped())
                        list_air_plug.cancelSwipe();
                    else
                        list_air_plug.showRight();
                }

            });
        }

        /**
         * Fills up to three slide buttons from the device's action bit set. Bits are read from 16
         * down to 0, so actions are placed in descending order: bits {5, 10, 15} give container3 =
         * 15, container2 = 10 and container1 = 5. Actions past the third are not shown. Drawables
         * come from WuDev.getSlideActionsDrawbles, indexed by bit.
         */
        public void setSlideImges(DevInfo dev){
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if(wuDev != null){
                BitSet slideActions = wuDev.getSlideActions(dev);
                int[] slidedrawables = WuDev.getSlideActionsDrawbles();
                int[] imgRes = new int[slideActions.cardinality()];
                int[] actions = new int[slideActions.cardinality()];
                // j advances only on set bits, so imgRes and actions are packed with no gaps and
                // hold exactly cardinality entries.
                int j=0;
                for(int i=16;i>=0;i--){
                    if(slideActions.get(i)){
                        imgRes[j] = slidedrawables[i];
                        actions[j++] = i;
                    }
                }
                // All three containers are hidden first, so a recycled row does not keep buttons
                // from its previous device.
                rightImgContainer1.setVisibility(View.GONE);
                rightImgContainer2.setVisibility(View.GONE);
                rightImgContainer3.setVisibility(View.GONE);

                for(int i=0;i<actions.length;i++){
                    ImageView img = null;
                    TextView txt = null;
                    RelativeLayout container = null;
                    if(i == 0){
                        img = rightImg3;
                        txt = rightText3;
                        container = rightImgContainer3;
                    }else if(i == 1){
                        img = rightImg2;
                        txt = rightText2;
                        container = rightImgContainer2;
                    }else if(i == 2){
                        img = rightImg1;
                        txt = rightText1;
                        container = rightImgContainer1;
                    }else{
                        break;
                    }
                    // Background and tint are reset before each button is styled, also because
                    // rows are recycled.
                    img.setBackgroundColor(getResources().getColor(R.color.transparent));
                    img.clearColorFilter();
                    container.setVisibility(View.VISIBLE);
                    img.setImageResource(imgRes[i]);
                    // Action 10 is styled as edit, 5 as power, 0 as upgrade and 16 as the group
                    // view. Other actions get only the image and the visible container here.
                    if(actions[i] == 10){
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_edit));
                        img.setColorFilter(getResources().getColor(R.color.white));
                        txt.setTextColor(getResources().getColor(R.color.white));
                        txt.setText(getString(R.string.common_edit));
                    }else if(actions[i] == 5){
                        txt.setTextColor(getResources().getColor(R.color.white));
                        // The power label follows getPowerStat. 0 gives the off colour and text, 1
                        // the on colour and text, and any other value the on colour with a neutral
                        // power label.
                        int stat = wuDev.getPowerStat(dev);
                        if(stat == 0){
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            txt.setText(getString(R.string.timer_poweroff));
                        }else if(stat == 1){
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            txt.setText(getString(R.string.timer_poweron));
                        }else{
                            container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            txt.setText(getString(R.string.timer_power));
                        }
                    }else if (actions[i] == 0) {
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        txt.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        txt.setText(getString(R.string.common_upgrade));
                    }else if(actions[i] == 16){
                        container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        img.setColorFilter(-1);
                        txt.setText(R.string.htl_guide_look_sn_watch);
                        txt.setTextColor(-1);
                    }
                    // Click behaviour is assigned per button from the same action code.
                    setSlideCallback(container,actions[i],dev);
                }
            }
        }

        /**
         * Maps action codes to handlers: 10 edit dialog, 5 power toggle, 12 rename, 13 password
         * page, 16 group page, 15 delete. Any other code, including 0, only marks the view as not
         * clickable.
         */
        private void setSlideCallback(View view,int action,DevInfo dev){
            switch(action){
                case 10:
                    setEditCallback(view,dev);
                    break;
                case 5:
                    setPowerback(view,dev);
                    break;
                case 12:
                    setRenameCallback(view,dev);
                    break;
                case 13:
                    setModPwdCallback(view,dev);
                    break;
                case 16:
                    setCheckLightGroupCallback(view, dev);
                    break;
                case 15:
                    setDelCallback(view,dev);
                    break;
                default:
                    view.setClickable(false);
                    break;
            }

        }

        /**
         * Each slide handler closes the panel before acting, so the row is back in place when the
         * dialog or page appears.
         */
        private void setEditCallback(View view, final DevInfo dev){
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    onClickEditImg(dev);
                }
            });
        }

        /**
         * Toggles power from the state read at tap time, not bind time. setPower receives stat !=
         * 0. For any state other than 2, the sound flag is also stat != 0 and WunengDev and
         * LedeLightDev use the Eplug player. State 2 always plays the air-plug sound with true.
         */
        private void setPowerback(View view,final DevInfo dev){
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    // An unknown device type ignores the tap and leaves the panel open.
                    if(wuDev != null){
                        list_air_plug.cancelSwipe();
                        int stat = wuDev.getPowerStat(dev);
                        wuDev.setPower(dev, stat!=0);
                        if(stat != 2){
                            if (wuDev instanceof WunengDev || wuDev instanceof LedeLightDev) {
                                wuDev.setPowerEffect(eplugSoundUtls,stat==0?false:true);
                            }else {
                                wuDev.setPowerEffect(soundUtls,stat==0?false:true);
                            }
                        }else{
                            wuDev.setPowerEffect(soundUtls,true);
                        }
                    }
                }
            });
        }

        private void setRenameCallback(View view,final DevInfo dev){
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    modName(dev);
                }
            });
        }

        private void setModPwdCallback(View view,final DevInfo dev){
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    changePwdActivity(dev);
                }
            });
        }

        /**
         * Opens the RF group page for the group that RFGWGroupDev resolves from this device. With
         * a null device or no group, it ends silently after closing the panel.
         */
        private void setCheckLightGroupCallback(View view, final DevInfo talkbackDev) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    if (talkbackDev == null) {
                        return;
                    }
                    RFDevGroupInfo groupInfo = RFGWGroupDev.getGroup(talkbackDev);
                    if (groupInfo == null) {
                        return;
                    }
                    RFGroupInfoActivity.showThisPage(WujiaListGroupActivity.this, talkbackDev.handle, groupInfo.group_id);
                }
            });
        }

        private void setDelCallback(View view,final DevInfo dev){
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    DelDev(dev);
                }
            });
        }

        /**
         * Resolves the device for this row from childData. When the account has no master device,
         * a DevInfo is built from the stored account fields. That object is new on every call, so
         * changes made to it are not kept. Type values of 255 are replaced by the account's local
         * types, unless those are 255 too.
         */
        private DevInfo getDev(){
            UserInfo userInfo = childData.get(groupIndex).get(childIndex);
            if(userInfo == null)
                return null;
            DevInfo dev = userInfo.getMasterDeviceInfo();
            if(dev == null){
                dev = new DevInfo();

                dev.name = userInfo.username;
                dev.nickname = userInfo.local_nickname;
                dev.password = userInfo.password;
                dev.sub_type = userInfo.local_devtype;
                dev.ext_type = userInfo.local_devExtType;
                // An account named "12345" gets serial 12345, and a non-numeric name gets 0.
                try {
                    dev.sn = Long.valueOf(userInfo.username);
                } catch (NumberFormatException e) {
                    dev.sn = 0;
                }
                dev.is_login = userInfo.is_login;
                dev.last_err = userInfo.last_err;
            }
            // A device-side 255 is replaced only by a stored type that is not itself 255.
            if(dev.sub_type == 255 && userInfo.local_devtype != 255)
                dev.sub_type = userInfo.local_devtype;
            if(dev.ext_type == 255 && userInfo.local_devExtType != 255)
                dev.ext_type = userInfo.local_devExtType;
            return dev;
        }

        /**
         * Flat position of this row with every group open: one slot per earlier header and child,
         * plus this group's header. Group 1, child 0, after a group of 3 children gives (3 + 1) +
         * 1 + 0 = 5, the same numbering getFirstScanindex uses.
         */
        private int getListPos(){
            int num = 0;
            for(int i=0; i<groupIndex; ++i){
                num += childData.get(i).size() + 1;
            }
            return num + 1 + childIndex;
        }
    }

    /**
     * Header view cache. The adapter creates it with the parent constructor, which builds the view
     * in code. initHolderView instead binds to an existing view that has txt_tab and img_tab.
     */
    public class GroupViewHolder{
        public TextView tabText;
        public ImageView tabImg;
        public View bar;

        public GroupViewHolder(){

        }

        /**
         * Inflates list_empty as a LinearLayout, fixes its height to the control_sunb_small
         * dimension and adds a full-size, vertically centred TextView with left padding. tabImg
         * stays null with this constructor. The LinearLayout becomes bar and is the view the
         * adapter returns.
         */
        public GroupViewHolder(ViewGroup parent){
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            LinearLayout ll = (LinearLayout)layoutInflater.inflate(R.layout.list_empty, parent,false);
            ViewGroup.LayoutParams lp;
            bar = ll;
            tabText = new TextView(parent.getContext());
            lp = bar.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Layout params exist here because inflate was given the parent with attachToRoot
            // false, so the parent generated them.
            lp.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
            bar.setLayoutParams(lp);
            bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
            ll.addView(tabText,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(getResources().getColor(R.color.gray_black));
            tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
        }

        public void initHolderView(View view){
            tabText = (TextView)view.findViewById(R.id.txt_tab);
            tabImg = (ImageView)view.findViewById(R.id.img_tab);
            bar = view;
        }

        public void initHolderTitle(String str){
            tabText.setText(str);
        }
    }

    /**
     * Adapter view over groupData and childData with no copy of its own, so every change to those
     * lists must be followed by notifyDataSetChanged. Ids are plain positions, and hasStableIds is
     * false. The Context argument is not stored.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter{
        /**
         * Set by the swipe listener in getViews after its one forced refresh.
         */
        public boolean isNotified = false;

        public ExpandAdapter(Context context){

        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Binds one device row. A new row is inflated from dev_list_item with its holder as tag,
         * and a recycled row reuses the tag. setData runs before getDev because getDev reads the
         * indices. Rows under the slave_lan_scan header get the scan layout; other rows get the
         * device layout, with slide buttons in Wujia mode.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View view, ViewGroup parent) {
            ChildViewHolder holder;
            if(view == null){
                holder = new ChildViewHolder();
                view = getLayout(R.layout.dev_list_item);
                holder.initHolderView(view);
                view.setTag(holder);
            }else{
                holder = (ChildViewHolder)view.getTag();
            }
            // The selector style is applied on every bind, for new and recycled rows alike.
            AppStyleManager.setListItemClickSelectorStyle(WujiaListGroupActivity.this, holder.bar);
            holder.setData(groupPosition,childPosition);
            UserInfo userInfo = childData.get(groupPosition).get(childPosition);
            final DevInfo devInfo = holder.getDev();
            // Scan rows show the serial number as title and the scan type text as description,
            // with a grey icon and all slide and upgrade views hidden.
            if(getGroup(groupPosition).equals(getString(R.string.slave_lan_scan))){

                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);
                // In Wujia mode the arrow drawable is tinted with the inherited main_color.
                // Otherwise a grey button drawable is set as background and the button is made
                // non-clickable.
                if(ConfigUtils.isWujia()){
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable d;
                    d = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    d.setColorFilter(main_color,PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(d);
                }else{
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable d;
                    d = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
                    d.setColorFilter(
                            getResources().getColor(R.color.read_gray),
                            PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(d);
                    holder.btn_long_click.setClickable(false);
                }
                holder.setLayout(view,true);

                holder.image.setColor(getResources().getColor(R.color.read_gray));
                // The title is the formatted serial number. For devices built from an account,
                // that serial was parsed from the account name.
                holder.title.setText(MyUtils.formatSnShow(Long.valueOf(devInfo.sn)));
                holder.txt_desp_line2.setText(getString(R.string.slave_type)+getString(ShareData.getDevTypeCallback().getScanTextRid(devInfo.sub_type, devInfo.ext_type)));
                int ico = ShareData.getDevTypeCallback().getDevIcon(devInfo);
                if (ico != 0) holder.image.setImageRid(ico);
                else holder.image.setImageRid(R.drawable.device_unknown);
                holder.setBarClickNormal();
            }else{
                holder.txt_desp_line2.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.VISIBLE);
                // Outside Wujia mode the row shows the info button. It uses an alert drawable when
                // the device is online and its upgrade status is UPGRADE_CANUPGRADE, and otherwise
                // the normal drawable tinted black; main_color is then set as its colour filter.
                if(!ConfigUtils.isWujia()){
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);
                    holder.btn_long_click_area.setVisibility(View.GONE);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable d;
                    d = getResources().getDrawable(R.drawable.dev_list_righ_btn);
                    d.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
                    if(devInfo.upInfo!=null){
                        if(devInfo.is_online && devInfo.upInfo.getCurrentStatus()==PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE){
                            holder.btn_long_click.setImageDrawable(
                                    getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
                        }else
                            holder.btn_long_click.setImageDrawable(d);
                    }else{
                        holder.btn_long_click.setImageDrawable(d);
                    }
                    holder.btn_long_click.setColorFilter(main_color);
                    holder.setInfoImgClick();
                }else{
                    // Wujia rows build the slide buttons first, then show the arrow and its tap
                    // area and hide the upgrade tab and clicker.
                    holder.setSlideImges(devInfo);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable d;
                    d = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    d.setColorFilter(main_color,PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(d);
                    holder.setArrowSlideClick();
                    holder.upgradeTab.setVisibility(View.GONE);
                    holder.upgradeClicker.setVisibility(View.GONE);
                    holder.upgradeClicker.setClickable(false);

                }

                // Layout runs after the branch above, so the slide width set in setLayout comes
                // from the same action set that setSlideImges just used.
                holder.setLayout(view, false);
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                SpannableStringBuilder msg = null;
                if(wuDev!=null){
                    // Category colour and title come from the device type. When the type is
                    // unknown, neither is set here.
                    int barColor = wuDev.getCategoryColor(WujiaListGroupActivity.this, devInfo);
                    holder.image.setColors(barColor, barColor);
                    msg = wuDev.getDevListItemTitle(getBaseContext(), devInfo, userInfo);
                }

                if(msg != null)
                    holder.title.setText(msg);
                // The description line and its colour spans come from the device-type callback. A
                // null result does not set the line.
                SpannableStringBuilder spannable = ShareData.getDevTypeCallback().getDevDescTextAndColor(WujiaListGroupActivity.this, devInfo);
                if (spannable != null) {
                    holder.txt_desp_line3.setText(spannable);
                }

                // An icon id of 0 means the type has no icon, so the unknown-device drawable is
                // shown instead.
                int ico = ShareData.getDevTypeCallback().getDevIcon(devInfo);
                if (ico != 0) holder.image.setImageRid(ico);
                else holder.image.setImageRid(R.drawable.device_unknown);
                holder.setBarClickNormal();
                // The row id encodes position as group × 100 + child. For example, group 2, child
                // 5 gives 205.
                view.setId(groupPosition * 100 + childPosition);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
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

        /**
         * Reuses a view only if it carries a GroupViewHolder tag, so a row view is never turned
         * into a header. The title is bound on every call.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            View view = null;
            if((convertView != null) && (convertView.getTag() != null)
                    && (convertView.getTag() instanceof GroupViewHolder)) {
                view = convertView;
                holder = (GroupViewHolder)convertView.getTag();
            }
            if(view == null){
                // A new header is built when there is no reusable one. Its bar becomes the
                // returned view and carries the holder as tag.
                holder = new GroupViewHolder(parent);
                view = holder.bar;
                view.setTag(holder);
            }
            holder.initHolderTitle(getGroup(groupPosition));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Every row reports itself selectable. Taps are handled by the bar listener set in
            // ChildViewHolder.
            return true;
        }
    }

    /**
     * Sets the layout, reads the handle extra, hides the title bar, replaces the back button
     * image, then configures the list and the sound players. No data is loaded here; onResume does
     * the first build.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_equipment_list);

        getExtraData();

        setTitleVisibility(false);
        setTitle(getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);

        getViews();
        initSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the group edit page with this device's handle and group_id.
     */
    private void toGroupEditPage(DevInfo devInfo){
        RFAddGroup groupInfo = new RFAddGroup(devInfo.handle,devInfo.group_id);
        UIHelper.showAddGroupPage(this, groupInfo);

    }
    /**
     * Rebuilds the list on every return to the page, then marks the page visible so library events
     * refresh it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setMoreMenu(false, null, null);
        showAllDevGroups();
        isVisible = true;
    }

    /**
     * Re-applies the sound and vibration settings each time the page starts, so a change made
     * elsewhere is picked up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }
    /**
     * While the page is not visible, CallbackHandler ignores events.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Back does not call super, so the page is not finished; gotoBackground runs instead.
     */
    @Override
    public void onBackPressed(){
        gotoBackground();
    }

    /**
     * The first back key-down calls gotoBackground and is consumed. Repeats of a held back key,
     * and all other keys, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean pass = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
        {
            gotoBackground();
            pass = true;
        }
        else
        {
            pass = super.onKeyDown(keyCode, event);
        }
        return pass;
    }


    /**
     * Offers two choices: configure a new air device, or add one already plugged in. The choice is
     * matched by its label text, not its index. The second choice opens PhoneAddDeviceActivity
     * with isAddAir and the current sql_users count as added_dev.
     */
    public void AddAirPlug(){
        String []strings= {getString(R.string.add_new_air),getString(R.string.add_pluged_air)};
        CustomDialog customDialog = new CustomDialog(this);

        customDialog.setTitle(getString(R.string.please_choose));
        customDialog.setCancelable(true);
        customDialog.setOutsideCancelable(true);
        customDialog.setItems(strings,
                new CustomDialogInterface.OnClickListener(){

                    @Override
                    public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
                        if(text.equals(getString(R.string.add_new_air))){
                            UIHelper.showSmartConfigPage(WujiaListGroupActivity.this, 0);
                        }else if(text.equals(getString(R.string.add_pluged_air))){
                            Intent intent = new Intent(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAddAir", true);
                            bundle.putInt("added_dev", sql_users.size());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        cdi.dismiss();
                    }

                });

        customDialog.show();
    }

    /**
     *单独添加phone_user
     */
    private void addScanDev(DevInfo dev) {

        // Passes the device handle, and the serial formatted by FormatSn as scansn, to the add
        // page.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", dev.handle);
        bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
        intent.setClass(this, PhoneAddDeviceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same two choices and actions as AddAirPlug, shown as a strip dialog with a white background,
     * grey tint and the same add icon on both items.
     */
    public void addDevCustomDialog(){
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        int tintColor = getResources().getColor(R.color.dialog_text_gray);
        dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
        dialog.setItemTextColor(tintColor);
        dialog.setCancelable(true);
        float stripTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setStripTextSize(ScreenUtil.px2sp(this, stripTextSize));
        dialog.setLineColor(tintColor);
        dialog.setImageFilterColor(tintColor);
        CustomSlidDialog.CustomSlidDialogItemOnClickListener listener = new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
            @Override
            public void onItemClick(CustomSlidDialog customSlidDialog, String s, int i) {
                if (s.equals(getString(R.string.add_new_air))) {
                    UIHelper.showSmartConfigPage(WujiaListGroupActivity.this, 0);
                } else if (s.equals(getString(R.string.add_pluged_air))) {
                    Intent intent = new Intent(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAddAir", true);
                    bundle.putInt("added_dev", sql_users.size());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                customSlidDialog.dismiss();
            }
        };
        dialog.setStripItems(new String[]{getString(R.string.add_new_air), getString(R.string.add_pluged_air)},
                new int[]{R.drawable.list_add_btn, R.drawable.list_add_btn}, listener);
        dialog.setStripItemStyle(0);
        dialog.show();
    }

    /**
     * Hands the add-device dialog to UIHelper with this page's handle.
     */
    public void addDevStripDialog(){
        UIHelper.showAddDevDialog(this, handle);
    }

    /**
     * Builds the strip of actions for a device from its type and state, with one colour per item
     * kept index-aligned with the labels; delete items are red. RF group devices (sub_type 152,
     * ext_type 2) get group items, a logged-in, online device gets items by its type, and anything
     * else gets only delete. Taps are matched by label text.
     */
    private void onClickEditImg(final DevInfo dev) {
        StripDialog stripDialog = new StripDialog(this);
        stripDialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
        String [] items;
        int []colors;
        // RF group devices get edit and delete by default. With group info, they get only delete
        // while it is logging in, and edit, rename and delete otherwise. The title is replaced by
        // the nickname.
        if (dev.sub_type == 152 && dev.ext_type == 2) {
            items = new String[]{
                    getString(R.string.rf_group_edit),
                    getString(R.string.rf_group_del)
            };

            colors = new int[]{
                    getResources().getColor(R.color.strip_text),
                    getResources().getColor(R.color.red)
            };
            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
            if (groupInfo != null) {
                if(groupInfo.isLogining()){
                    items = new String[]{
                        getString(R.string.rf_group_del)
                    };
                    colors = new int[]{
                        getResources().getColor(R.color.red)
                    };
                }else {
                    items = new String[]{
                        getString(R.string.rf_group_edit),
                                getString(R.string.rf_group_rename),
                                getString(R.string.rf_group_del)
                    };
                    colors = new int[]{
                        getResources().getColor(R.color.strip_text),
                                getResources().getColor(R.color.strip_text),
                                getResources().getColor(R.color.red)
                    };
                }
            }
            stripDialog.setStripTitle(dev.nickname);
        } else if (dev.is_login && dev.is_online) {
            // For logged-in, online devices, cameras also get reboot and video. Remote panels get
            // rename plus set-top-box and TV matching, with the nickname as title. All other types
            // get rename, password and delete.
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if(wuDev!=null && wuDev instanceof CameraDev){
                items = new String[]{

                        getString(R.string.v3_list_long_rename2),
                        getString(R.string.v3_list_long_changpwd),
                        getString(R.string.dev_reroot),
                        getString(R.string.watch_video),
                        getString(R.string.v3_list_long_del_dev)
                };
                colors = new int[]{
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.red)
                };


            }else if (wuDev!=null && wuDev instanceof WuKongRcPanelDev) {
                items = new String[]{

                        getString(R.string.v3_list_long_rename2),
                        getString(R.string.airplug_rc_match_stb),
                        getString(R.string.airplug_rc_match_tv)

                };
                colors = new int[]{
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text)
                };
                stripDialog.setStripTitle(dev.nickname);
            } else {
                items = new String[]{
                        getString(R.string.v3_list_long_rename2),
                        getString(R.string.v3_list_long_changpwd),
                        getString(R.string.v3_list_long_del_dev)
                };
                colors = new int[]{
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.red)
                };
            }
        } else {
            // Offline or logged-out devices can only be deleted.
            items = new String[]{
                    getString(R.string.v3_list_long_del_dev)
            };
            colors = new int[]{
                    getResources().getColor(R.color.red)
            };
        }
        stripDialog.setItems(items, colors);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog stripDialog, String text, int pos) {
                stripDialog.dismiss();
                // Actions run only for a logged-in, online device. Otherwise delete still runs and
                // any other item shows the last error.
                if (dev.is_login && dev.is_online) {
                    if (text.equals(getString(R.string.rf_group_edit))) {
                        toGroupEditPage(dev);
                    } else if (text.equals(getString(R.string.rf_group_del))) {
                        delGroup(dev);
                    } else if(text.equals(getString(R.string.rf_group_rename))|| text.equals(getString(R.string.v3_list_long_rename2))){
                        modName(dev);
                    } else if(text.equals(getString(R.string.v3_list_long_changpwd))){
                        changePwdActivity(dev);
                    }else if(text.equals(getString(R.string.v3_list_long_del_dev))){
                        list_air_plug.cancelSwipe();
                        DelDev(dev);
                    }
                    else if (text.equals(getString(R.string.dev_reroot))) {
                        showRebootDialog(dev);
                    } else if (text.equals(getString(R.string.watch_video))) {
                        Intent intent = new Intent(WujiaListGroupActivity.this, VideoTFActivity.class);
                        intent.putExtra("handle", dev.handle);
                        startActivity(intent);
                    }
                    else if (text.equals(getString(R.string.airplug_rc_match_stb))) {
                        // Set-top-box matching passes byte 2 with the stb_info d_id, and TV
                        // matching passes byte 1 with the tv_info d_id, both with the device
                        // handle.
                        UIHelper.showRcMatchPage(WujiaListGroupActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id,dev.handle);
                    }else if (text.equals(getString(R.string.airplug_rc_match_tv))) {
                        UIHelper.showRcMatchPage(WujiaListGroupActivity.this,
                                (byte) 1,dev.airPlug.priv_rc.tv_info.d_id,dev.handle);
                    }
                } else if (text.equals(getString(R.string.v3_list_long_del_dev))) {
                    list_air_plug.cancelSwipe();
                    DelDev(dev);
                } else {
                    CLib.showLastError(getBaseContext(), dev.last_err);
                }
            }
        });
        stripDialog.show();
    }

    /**
     * Shows an icon dialog titled with the serial number. Only the group edit, group delete and
     * rename labels have actions, and the dialog closes after any item.
     */
    private void onLongClickAPlug(final DevInfo dev) {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        dialog.setTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
        int mColor = getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(mColor);
        dialog.setLineColor(mColor);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(mColor);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(mColor);
        dialog.setCancelable(true);
        // getAplugItrem and getAplugItemIcon each look up the group info separately. This guard
        // stops the dialog when either result is null or the two lengths disagree.
        if (getAplugItrem(dev) == null || getAplugItemIcon(dev) == null || getAplugItrem(dev).length != getAplugItemIcon(dev).length) {
            return;
        }
        dialog.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev),
                new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

                    @Override
                    public void onItemClick(CustomSlidDialog mSlidDialog, String text, int position) {
                        if (text.equals(getString(R.string.rf_group_edit))) {
                            toGroupEditPage(dev);
                        } else if (text.equals(getString(R.string.rf_group_del))) {
                            delGroup(dev);
                        } else if (text.equals(getString(R.string.rf_group_rename)) || text.equals(getString(R.string.v3_list_long_rename2))) {
                            modName(dev);
                        }
                        mSlidDialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Deletes the device's RF group through CLib. Only a result other than RS_OK is reported, and
     * the list is not refreshed here.
     */
    private void delGroup(DevInfo dev){
        int rc = CLib.ClRFGroupDel(dev.handle,dev.group_id);
        if (rc != CLib.RS_OK) {
            CLib.showRSErro(getBaseContext(), rc);
        }
    }

    /**
     * Returns icon ids in the same order and count as getAplugItrem for each branch: 1 for a
     * logging-in group, 3 for a group with info, 2 for a group without info, and 1 for any other
     * device. Every branch adds at least one entry, so the result is never null.
     */
    private int[] getAplugItemIcon(DevInfo dev) {
        int[] imgRes = null;
        ArrayList<Integer> actions = new ArrayList<Integer>();
        if (dev.sub_type == 152 && dev.ext_type == 2) {
            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
            if(groupInfo!=null){
                if(groupInfo.isLogining()){
                    actions.add(R.drawable.air_plug_list_del_dev);
                }else {
                    actions.add(R.drawable.air_plug_phone_set_name);
                    actions.add(R.drawable.air_group_edit);
                    actions.add(R.drawable.air_plug_list_del_dev);
                }
            }else{
                actions.add(R.drawable.air_group_edit);
                actions.add(R.drawable.air_plug_list_del_dev);
            }
        } else {
            actions.add(R.drawable.air_plug_list_del_dev);
        }

        if(actions.size() != 0){
            imgRes = new int[actions.size()];
            for(int i=0;i<actions.size();i++)
                imgRes[i] = actions.get(i);
        }
        return imgRes;
    }

    /**
     * Labels for onLongClickAPlug, parallel to getAplugItemIcon. Devices that are not RF groups
     * get the group-delete label, so tapping that item calls delGroup.
     */
    private String[] getAplugItrem(DevInfo dev) {
        String[] strings = null;
        ArrayList<String> actions = new ArrayList<String>();
        if (dev.sub_type == 152 && dev.ext_type == 2) {
            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
            if(groupInfo!=null){
                if(groupInfo.isLogining()){
                    actions.add(getString(R.string.rf_group_del));
                }else {
                    actions.add(getString(R.string.rf_group_rename));
                    actions.add(getString(R.string.rf_group_edit));
                    actions.add(getString(R.string.rf_group_del));
                }
            }else{
                actions.add(getString(R.string.rf_group_edit));
                actions.add(getString(R.string.rf_group_del));
            }
        } else {
            actions.add(getString(R.string.rf_group_del));
        }
        if(actions.size() != 0){
            strings = new String[actions.size()];
            for(int i=0;i<actions.size();i++)
                strings[i] = actions.get(i);
        }
        return strings;
    }

    /**
     * For a camera with slaves, the reboot targets the slave at idx_slave instead of the device
     * itself. Otherwise the device handle is used. The local handle shadows the activity field.
     */
    private void showRebootDialog (final DevInfo dev){
        if (dev != null) {
            int handle = dev.handle;

            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev !=null && wuDev instanceof CameraDev) {
                // objs must be non-null and num_slave positive before idx_slave is used as an
                // index.
                if(dev.objs != null && dev.num_slave > 0){
                    Slave module = (Slave) dev.objs[dev.idx_slave];
                    if(module != null){
                        handle = module.handle;
                    }
                }
            }
            CustomSlidDialog rebootDialog = CustomSlidDialog.msgDevRebootDialog(this, handle, MyUtils.formatSnShow(dev.sn));
            rebootDialog.show();
        }
    }



    /**
     * 删除设备
     */
    private void DelDev(final DevInfo dev){
        // Phone users delete through CLib, and only a failure is reported here. Other users delete
        // the stored account by name, save, and rebuild the list at once.
        if(isPhoneUser){
            int rc = CLib.ClUserDelDev(dev.handle);
            if(rc!=CLib.RS_OK){
                AlertToast.showAlert(this, getString(R.string.phone_delete_device_fail));
            }
        }else{
            UserManager um =UserManager.sharedUserManager();
            um.deleteUserByName(dev.name,(byte)0);
            um.saveAllUserInfo(this);
            showAllDevGroups();
        }
    }

    /**
     * 修改密码
     */
    protected void changePwd(final DevInfo dev){
        // Asks for a new device password, stores it through UserManager.addUser against the
        // formatted serial and the device sub_type, then saves all accounts. The maximum length
        // comes from the library limits when they are available. An empty entry shows a hint and
        // keeps the dialog open.
        int mColor = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if(ConfigUtils.getCLibInfo()!=null && ConfigUtils.getCLibInfo().limit != null){
            dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(mColor);
        dialog.setButtonTextColor(mColor);
        dialog.setEditTextColor(mColor);
        dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(mColor);
        dialog.setTitleSize(ScreenUtil.px2sp(WujiaListGroupActivity.this,getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String pwd = dialog.getTypeString();
                        if(pwd == null || pwd.length() <= 0){
                            AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.sys_settings_pwd_desp));
                            return;
                        }
                        UserManager um = UserManager.sharedUserManager();
                        um.addUser(MyUtils.FormatSn(dev.sn), pwd, dev.sub_type);
                        um.saveAllUserInfo(WujiaListGroupActivity.this);
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }



    /**
     * Only an online device opens the password page, which receives the handle and dev_pwd set to
     * true.
     */
    protected void changePwdActivity(DevInfo dev){
        if(dev == null || !dev.is_online){
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
            return;
        }
        Intent intent = new Intent(this, PhoneChangePwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", dev.handle);
        bundle.putBoolean("dev_pwd", true);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * 修改名称
     */
    protected void modName(final DevInfo dev){
        // Rename dialog, prefilled with the current nickname and given an EditTextWatcher with 15.
        // The new name is applied only through the device's RF group info with ClRFGroupSet. When
        // no group info is found, the case is logged and the dialog closes without a change. An
        // empty name keeps the dialog open.
        if(dev == null)
            return;
        int mColor = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if(dev != null && dev.nickname != null && dev.nickname.length() > 0)
            dialog.setEditText(dev.nickname);
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        dialog.addEditTextWatcher(new EditTextWatcher(15));
        dialog.setTitleTextColor(mColor);
        dialog.setButtonTextColor(mColor);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(mColor);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(mColor);
        dialog.setTitleSize(ScreenUtil.px2sp(WujiaListGroupActivity.this,getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String name = dialog.getTypeString();
                        if(name == null || name.length() <= 0){
                            AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.input_group_name));
                            return;
                        }
                        RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(dev,dev.group_id);
                        if(groupInfo!=null){
                            groupInfo.name = name;
                            // The ClRFGroupSet result code is only logged, not shown to the user.
                            int rc = CLib.ClRFGroupSet(dev.handle, groupInfo.buildRealGroupInfo(dev));
                            Log.Activity.d("ClRFGroupSet ret = "+rc);
                        }else{
                            Log.Activity.e("mode name can not find RFDevGroupInfo");
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A click on the empty-list view opens the group editing page for this handle.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        switch (view.getId()) {
            case R.id.rl_label_empty_view:
                UIHelper.showEditGroupPage(this, handle);
                break;
            default:break;
        }
    }

    /**
     * Finds the empty view and the list, stretches the list to full height and gives the empty
     * view the base click listener. Its id is the one matched in baseViewOnClickListerCallBack. It
     * must run before getViews, which uses list_air_plug.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        mListEmptyView = findViewById(R.id.rl_label_empty_view);
        list_air_plug = (SwipeListView)findViewById(R.id.ExpandableListView_page_equipment_list);

        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams)list_air_plug.getLayoutParams();
        viewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        list_air_plug.setLayoutParams(viewLayoutParams);

        mListEmptyView.setOnClickListener(getBaseOnClickListener());
    }
}
