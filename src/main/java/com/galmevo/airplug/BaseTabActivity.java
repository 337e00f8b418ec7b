/*
 * Builds a tab-hosting screen with a custom title bar and a side drawer menu that subclasses fill
 * in. onCreate applies the window style, loads shared helpers and the language. Subclasses then
 * call setContentView, which always inflates the shared tab page and wires the title bar and
 * drawer through initViews. onContentChanged binds the TabHost to the group's local activity
 * manager, so each tab runs as a child activity. A subclass then configures one drawer style: a
 * right list (setMoreMenu), a left list with a header (setLeftMoreMenu), or a left expandable menu
 * (setLinkageMoreMenu). The list adapter, the close handlers and the layout code all read
 * moreMenuData, moreMenuLeft, width and height.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CircleImageView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RTL lint warnings are suppressed because drawer sides and gravities are set with Gravity.LEFT
 * and Gravity.RIGHT rather than START and END.
 */
@SuppressLint("RtlHardcoded")
public class BaseTabActivity extends ActivityGroup {

    /**
     * Screen size in pixels, filled by getActivitySize; height has the status bar subtracted, and
     * both drive the menu row, header and icon sizes.
     */
    protected int height, width;

    private static final int FLING_MIN_DISTANCE = 20;
    private static final int FLING_MIN_VELOCITY = 0;
    /**
     * Left padding in dp that setLeftMoreMenu applies to the list menu.
     */
    public final static int LIST_MORE_PADDING = 10;

    /**
     * Measured by adjustTitleSize; the wider of the two sets how much width the centered title may
     * take.
     */
    protected LinearLayout llRightContainer;
    protected LinearLayout llLeftContainer;
    /**
     * Created once by postAdjustTitleSize and reused, so repeated posts share a single runnable
     * instance.
     */
    protected Runnable adjustSizeTask;


    /**
     * Binds the outer moreMenuData list to drawer rows and reads moreMenuLeft and height at bind
     * time, so rows follow whatever setMoreMenu or setLeftMoreMenu last stored;
     * notifyDataSetChanged must follow any change to that list.
     */
    public class MoreMenuListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        public MoreMenuListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of failing.
            return moreMenuData != null ? moreMenuData.size() : 0;
        }

        @Override
        public MoreMenuData getItem(int position) {
            // A position at or past the end yields null rather than an exception.
            if (moreMenuData != null && position < moreMenuData.size()) {
                return moreMenuData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MoreMenuViewHolder mHolder;

            // A row is inflated only when none is recycled; its holder caches the child lookups so
            // later binds skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_more_menu, parent, false);
                mHolder = new MoreMenuViewHolder();
                mHolder.initSubView(convertView);
                // The click selector is applied only on first inflation, because a recycled row
                // keeps the style it already has.
                AppStyleManager.setMenuItemClickSelectorStyle(mContext, mHolder.bar);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MoreMenuViewHolder) convertView.getTag();
            }


            // Unlike getItem, this indexes directly, relying on getCount having capped position
            // below the list size.
            MoreMenuData mData = moreMenuData.get(position);

            // The top divider appears only when the drawer opens from the left.
            if (moreMenuLeft) {
                mHolder.divider.setVisibility(View.VISIBLE);
            } else {
                mHolder.divider.setVisibility(View.GONE);
            }

            // Each row is a tenth of the usable screen height; with height 1800 a row is 180 px,
            // the icon 72 px (180 / 2.5) and the arrow 43 px (72 × 0.6 = 43.2, truncated).
            float itemH = height / 10f;

            // The cast relies on the row having been inflated against the list parent, which gives
            // it AbsListView layout params.
            AbsListView.LayoutParams iParam = (AbsListView.LayoutParams)convertView.getLayoutParams();
            iParam.height = (int)itemH;
            convertView.setLayoutParams(iParam);


            float imgHeight = itemH / 2.5f;


            RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) mHolder.image.getLayoutParams();
            lParam.height = (int) imgHeight;
            lParam.width = (int) imgHeight;
            lParam.rightMargin = ScreenUtil.dp2px(BaseTabActivity.this, 8);
            //设置图标
            mHolder.image.setColorFilter(getResources().getColor(R.color.white));
            mHolder.image.setImageResource(mData.ResID);

            mHolder.title.setText(mData.Title);
            mHolder.title.setTextColor(getResources().getColor(R.color.white));

            // The upgrade entry is found by comparing its title with the string resource and gets
            // a badge drawable on its right side.
            if (mData.Title.equals(getString(R.string.more_menu_upgrade))) {
                int dp4 = (int) ScreenUtil.sp2px(BaseTabActivity.this, 4);
                mHolder.title.setCompoundDrawablePadding(dp4);
                Drawable rightDrawable = getResources().getDrawable(R.drawable.update_tab);
                mHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else {
                // Clearing the drawables keeps a recycled row that once showed the upgrade badge
                // from carrying it onto another entry.
                mHolder.title.setCompoundDrawables(null, null, null, null);
            }


            // The exit entry is the only one shown without a trailing arrow.
            if (mData.Title.equals(getString(R.string.phone_more_exit))) {
                mHolder.rightImg.setVisibility(View.GONE);
            } else {
                mHolder.rightImg.setVisibility(View.VISIBLE);
                int rightImgHei = (int) (imgHeight * 0.6f);
                lParam = (RelativeLayout.LayoutParams) mHolder.rightImg.getLayoutParams();
                lParam.height = rightImgHei;
                lParam.width = rightImgHei;
                // The arrow's right margin equals the icon size, so its inset scales with the row
                // height.
                lParam.rightMargin = (int) imgHeight;
                mHolder.rightImg.setLayoutParams(lParam);
                mHolder.rightImg.setImageResource(R.drawable.more_menu_arrow);
                mHolder.rightImg.setColorFilter(getResources().getColor(R.color.white));
            }

            // This branch runs after the default white styling so that its colors, text selector
            // and press background replace it on the white-background theme.
            if (ConfigUtils.is_support_white_bg_menu){
                Resources rSource = getResources();
                mHolder.divider.setBackgroundColor(rSource.getColor(R.color.linkage_black_transparent_10));
                mHolder.image.setColorFilter(rSource.getColor(R.color.main_color));
                mHolder.title.setTextColor(rSource.getColorStateList(R.color.selector_linkage_menu_text));
                mHolder.rightImg.setColorFilter(rSource.getColor(R.color.main_color));
                mHolder.bar.setBackgroundDrawable(rSource.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
            }
            // The listener is rebound on every bind so the captured position always matches the
            // row now shown in this recycled view.
            addClickListener(mHolder, position);
            return convertView;
        }

        /**
         * On click the entry is read from moreMenuData at that moment. The listener gets a null
         * dialog, the position and the title. The drawer is then closed on whichever side
         * moreMenuLeft names.
         */
        private void addClickListener(MoreMenuViewHolder mHolder, final int position) {
            mHolder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MoreMenuData mData = moreMenuData.get(position);
                    if (MoreMenuListener != null) {
                        MoreMenuListener.onClick(null, position, mData.Title);
                    }
                    if (moreMenuLeft) {
                        Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
        }
    }

    /**
     * Caches the five child views of one inflated menu row; initSubView must run before the holder
     * is stored as the row's tag.
     */
    private class MoreMenuViewHolder {
        public ImageView image;
        public View divider;
        public TextView title;
        public ImageView rightImg;
        public View bar;

        public void initSubView(View container) {
            this.image = (ImageView) container.findViewById(R.id.img_list_defualt);
            this.title = (TextView) container.findViewById(R.id.txt_list_defualt_desp1);
            this.rightImg = (ImageView) container.findViewById(R.id.img_item_choose);
            this.divider = container.findViewById(R.id.top_divider);
            this.bar = container.findViewById(R.id.rel_list_defualt);
        }
    }



    protected View ViewBack;
    protected TextView text_title;
    protected ViewGroup TitleView;
    protected LinearLayout Layout_title;
    protected LinearLayout Layout_content;
    /**
     * The drawer that holds the list menu container and the linkage menu container; it starts
     * locked closed in initViews.
     */
    protected DrawerLayout Layout_more_menu;

    protected CLibApplication application;
    protected BitmapUtils bitmapUtils;
    protected ColorUtils colorUtils;
    protected int main_color;
    protected int main_gray_color;
    protected SQLiteHelper SQLiteUtils;
    protected Config ConfigUtils;
    protected ImageView imgvMore;
    protected ImageView imgvBtn2;
    protected ImageView imgvBtn3;
    protected ListView List_more_menu;
    protected MoreMenuListAdapter MoreMenuAdapter;
    protected List<MoreMenuData> moreMenuData;
    /**
     * Receives (null, position, title) when a list-menu row is tapped.
     */
    protected CustomDialogInterface.OnClickListener MoreMenuListener;

    protected ViewGroup contentView;
    protected TabHost tabHost;

    //标题栏按钮数量
    protected int btn_count = 1;

    /**
     * Chooses which drawer sides setMenuSlideMode unlocks or locks.
     */
    public static enum SlideMode {
        ALL_OPEN,
        LEFT_OPEN,
        RIGHT_OPEN,
        ALL_CLOSE
    }

    /**
     * Read from config in onCreate; when true, menu headers show the username looked up for the
     * given handle.
     */
    public boolean isPhoneUser;
    public  String language;


    /**
     * Set by onContentChanged; the tab save, restore and default-tab logic all work through it.
     */
    private TabHost mTabHost;

    /**
     * Only one default is active at a time; setDefaultTab by tag clears the index and by index
     * clears the tag.
     */
    private String mDefaultTab = null;
    private int mDefaultTabIndex = -1;
    protected LinearLayout containerMoreMenu;
    protected ImageView moreMenuBottomImg;
    protected TextView moreMenuBottomText;
    /**
     * Drawer width as a fraction of screen width; 3/4 by default, and setLinkageMoreMenu changes
     * it to 0.8.
     */
    public float moreMenuWidRate = 3f/4;

    private RelativeLayout linkageMoreMenuContainer;

    private ViewSizeUtils mSizeUtils;
    private ExpandableListView mExpLvMenu;

    private ExpMenuListAdapter mExpMenuAdapter;

    /**
     * Share of usable height taken by the left list-menu header, and the basis of the bottom icon
     * size in setLeftMoreMenu.
     */
    private float hRate = 0.27f;

    // menu style
    private boolean moreMenuLeft = false;
    protected Bundle _mExtras;


    /**
     * Must run before the linkage container is sized or removed from the drawer, since it is the
     * only place that field is assigned.
     */
    private void initLinkageMenuView(){
        linkageMoreMenuContainer = (RelativeLayout) findViewById(R.id.rl_more_menu_container_linkage);
    }

    /**
     * Fade-out length in milliseconds for the full-screen overlay image.
     */
    protected int mAlphaAnimDuration = 200;
    /**
     * Shows the overlay image with resId as its background and does nothing when the view is
     * absent or resId is 0; a tap fades it from opaque to clear and hides it.
     */
    protected void showFullContainerImg(@DrawableRes int resId) {
        View img2 = findViewById(R.id.imgv_full_screen_img);
        if (img2 != null && resId != 0) {
            img2.setBackgroundResource(resId);
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(mAlphaAnimDuration);
                    v.setAnimation(anim);
                    // INVISIBLE rather than GONE keeps the overlay's space in the layout while the
                    // fade plays.
                    v.setVisibility(View.INVISIBLE);
                }
            });
            img2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null name is shown as an empty string.
     */
    protected void setCurrentCommunityName(String nameStr) {
        TextView tv = (TextView)findViewById(R.id.more_menu_header_family_linkage);
        if (tv != null) {
            tv.setText(nameStr != null ? nameStr :"");
        }
    }

    /**
     * The avatar resource comes from LinkageCommunityUtils for the given member role.
     */
    protected void setCurrentUserIcon(int role) {
        CircleImageView iv = (CircleImageView)findViewById(R.id.more_menu_header_img_linkage);
        iv.setImageResource(LinkageCommunityUtils.getMemberHeadRes(role));
    }

    protected void setCurrentUserName(String nameStr) {
        TextView tv = (TextView)findViewById(R.id.more_menu_header_title_linkage);
        if (tv != null) {
            tv.setText(nameStr != null ? nameStr :"");
        }
    }

    /**
     * Sizes and fills the linkage menu header through ViewSizeUtils design units; mSizeUtils must
     * already be set, as setLinkageMoreMenu does before calling this.
     */
    private void setLinkageMoreMenuTop(int handle) {
        getActivitySize();
        RelativeLayout headContainer = (RelativeLayout) findViewById(R.id.more_menu_header_container_linkage);
        CircleImageView image = (CircleImageView) findViewById(R.id.more_menu_header_img_linkage);
        TextView title = (TextView) findViewById(R.id.more_menu_header_title_linkage);
        TextView family = (TextView) findViewById(R.id.more_menu_header_family_linkage);


        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headContainer.getLayoutParams();
        headParams.height = mSizeUtils.getDesiredHeight(864);
        headParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headContainer.setLayoutParams(headParams);

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        imgParams.height =  mSizeUtils.getDesiredWidth(300);
        imgParams.width =  mSizeUtils.getDesiredWidth(300);
        // The avatar sits at 45% of the free drawer width, slightly left of center; with width
        // 1080 and rate 0.8 the drawer is 864 px, so a 300 px avatar gets (864 − 300) × 0.45 = 253
        // px.
        imgParams.leftMargin = (int) ((this.width * moreMenuWidRate - imgParams.width) * 0.45f);
        imgParams.topMargin = mSizeUtils.getDesiredHeight(160);
        image.setLayoutParams(imgParams);
        image.setImageResource(R.drawable.family_role_father);

        image.setBorderColor(getResources().getColor(R.color.linkage_black_transparent_10));
        image.setBorderWidth(2);

        RelativeLayout.LayoutParams lParam2 = (RelativeLayout.LayoutParams) family.getLayoutParams();
        lParam2.topMargin = mSizeUtils.getDesiredHeight(44);
        family.setLayoutParams(lParam2);

        String tmpUsername;
        // Phone users see the username CLib returns for the handle; other users, and a failed
        // lookup, get the fixed back-title string.
        if (isPhoneUser) {
            UserInfo info = CLib.UserLookup(handle);
            if(info != null)
                tmpUsername = info.username;
            else{
                tmpUsername = getString(R.string.v3_list_back_title);
            }
        } else {
            tmpUsername = getString(R.string.v3_list_back_title);
        }
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        // The measured text width lets the name use the same 45% left-of-center placement as the
        // avatar.
        float txtWid = ScreenUtil.getTextWidth(tmpUsername, defaultSize);
        //放在水平居中偏左的位置
        lParam2 = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lParam2.leftMargin = (int) ((this.width * moreMenuWidRate - txtWid) * 0.45f);
        lParam2.topMargin = mSizeUtils.getDesiredHeight(24);
        title.setLayoutParams(lParam2);
        title.setText(tmpUsername);

        // The avatar, name and community label all route to the single onLeftMenuHeaderClick hook.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuHeaderClick();
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuHeaderClick();
            }
        });

        family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuHeaderClick();
            }
        });
    }

    // left menu header click call back
    protected void onLeftMenuHeaderClick(){

    }

    // called when the linkage menu is opened from the back button
    protected void onShowLinkageMenu() {

    }

    /**
     * Positions the linkage menu footer, shows the FAQ link when config asks for it, and wires the
     * FAQ and About actions, each of which closes the drawer first.
     */
    private void setLinkageMoreMenuBottom() {
        LinearLayout bottom = (LinearLayout) findViewById(R.id.ll_linkage_menu_footer);
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        btnParams.bottomMargin = mSizeUtils.getDesiredHeight(160);
        bottom.setLayoutParams(btnParams);

        TextView tvFaq = (TextView) findViewById(R.id.tv_more_menu_bottom_faq_linkage);
        TextView tvAbout = (TextView) findViewById(R.id.tv_more_menu_bottom_about_linkage);

        LinearLayout.LayoutParams faqParams = (LinearLayout.LayoutParams) tvFaq.getLayoutParams();
        faqParams.leftMargin = mSizeUtils.getDesiredWidth(180);
        tvFaq.setLayoutParams(faqParams);


        faqParams = (LinearLayout.LayoutParams) tvFaq.getLayoutParams();
        faqParams.leftMargin = mSizeUtils.getDesiredWidth(180);

        tvFaq.setLayoutParams(faqParams);


        // The FAQ link and its separator are made visible only for the isWujia config or when
        // supportFAQ is set.
        if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
            tvFaq.setVisibility(View.VISIBLE);

            findViewById(R.id.tv_more_menu_bottom_faq_separator).setVisibility(View.VISIBLE);
        }

        tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                // The config is read again at click time to choose between the two FAQ URLs.
                if (Config.getInstance(BaseTabActivity.this).isWujia()) {
                    UIHelper.showWebViewPage(BaseTabActivity.this, getString(R.string.more_menu_faq_url_root), getString(R.string.more_menu_faq));
                } else {
                    UIHelper.showWebViewPage(BaseTabActivity.this, getString(R.string.more_menu_faq_url), getString(R.string.more_menu_faq));
                }
            }
        });

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();

                // A subclass that returns true from preHandleAboutClick takes over the About tap
                // and skips the default page.
                if (preHandleAboutClick())
                    return;

                Intent it = new Intent();
                // The About page gets the handle of the first known user, or 0 when the user list
                // is null or empty.
                ArrayList<UserInfo> ulist = UserManager.sharedUserManager().getAllUserInfo();
                int user = 0;
                if (ulist != null && ulist.size() > 0)
                    user = ulist.get(0).UserHandle;
                it.putExtra("handle", user);
                it.putExtra("is_v3_list", true);
                it.setClass(BaseTabActivity.this, AppAboutActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * Default hook lets the About link open AppAboutActivity; subclasses override it to intercept
     * the tap.
     */
    protected boolean preHandleAboutClick() {
        return  false;
    }

    /**
     * Uses this.width, so getActivitySize must run before it.
     */
    private void setLinkageMoreMenuWidth() {
        DrawerLayout.LayoutParams lParam = (DrawerLayout.LayoutParams) linkageMoreMenuContainer.getLayoutParams();
        lParam.width = (int) (this.width * moreMenuWidRate);
        linkageMoreMenuContainer.setLayoutParams(lParam);
    }


    /**
     * The right-side menu gets a dark background while the left one keeps its layout background;
     * the white-background theme overrides both.
     */
    private void setMoreMenuBg(boolean isLeft) {
        if (!isLeft) {
            containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
        }

        if (ConfigUtils.is_support_white_bg_menu){

            containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Closes whichever side the current menu style uses, as recorded in moreMenuLeft.
     */
    protected void closeDrawer() {
        if (moreMenuLeft){
            Layout_more_menu.closeDrawer(Gravity.LEFT);
        }else{
            Layout_more_menu.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Sets the drawer side and width and records moreMenuLeft, which the adapter and every close
     * handler read later; call it after getActivitySize so width is current.
     */
    private void setMoreMenuWidth(boolean isLeft) {

        DrawerLayout.LayoutParams lParam = (DrawerLayout.LayoutParams) containerMoreMenu.getLayoutParams();
        if (isLeft) {
            lParam.gravity = Gravity.LEFT;
        } else {
            lParam.gravity = Gravity.RIGHT;
        }

        moreMenuLeft = isLeft;

        lParam.width = (int) (this.width * moreMenuWidRate);
        containerMoreMenu.setLayoutParams(lParam);
    }

    /**
     * Usable height excludes the status bar; with a 1920 px display and a 60 px status bar, height
     * becomes 1860.
     */
    protected void getActivitySize(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        int statusHeight = ScreenUtil.getStatusBarHeight(this);
        height = height - statusHeight;
    }

    /**
     * While the left drawer is open and sliding-list support is off, all touches on the drawer
     * layout are consumed. A finger lift beyond the drawer's right edge closes it; with width 1080
     * and rate 0.75 that edge is at 810 px.
     */
    protected void setLeftMoreMenuDismissTouchOutSize() {
        if (Layout_more_menu != null) {
            Layout_more_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {

                    if (!ConfigUtils.is_support_sliding_left_menu_list && Layout_more_menu.isDrawerOpen(Gravity.LEFT)) {
                        if (arg1.getAction() == MotionEvent.ACTION_UP) {
                            if (arg1.getX() > width * moreMenuWidRate) {
                                Layout_more_menu.closeDrawer(Gravity.LEFT);
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * The 10 ms delay lets the title containers be measured before adjustTitleSize reads their
     * widths; text_title must exist, so this needs initViews to have run.
     */
    protected void postAdjustTitleSize() {
        if (adjustSizeTask == null) {
            adjustSizeTask = new Runnable() {
                @Override
                public void run() {
                    adjustTitleSize();
                }
            };
        }
        text_title.postDelayed(adjustSizeTask, 10);

    }

    /**
     * Switches to the left expandable linkage menu and returns its list to the caller. The order
     * matters: moreMenuLeft, the 0.8 rate and mSizeUtils must be set, and getActivitySize must
     * run, before the container width and header are sized.
     */
    public  ExpandableListView setLinkageMoreMenu(int handle, boolean is_show_back, ExpMenuListAdapter adapter) {
        moreMenuLeft = true;
        moreMenuWidRate = 0.8f;
        mSizeUtils = ViewSizeUtils.getInstance();
        initLinkageMenuView();
        getActivitySize();
        imgvMore.setVisibility(View.GONE);
        setLinkageMoreMenuWidth();

        if (is_show_back) {
            ViewBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closing before opening makes the tap show the drawer even if it is
                    // mid-animation; onShowLinkageMenu is then called for subclasses.
                    Layout_more_menu.closeDrawer(Gravity.LEFT);
                    Layout_more_menu.openDrawer(Gravity.LEFT);
                    onShowLinkageMenu();

                }
            });
            ViewBack.setVisibility(View.VISIBLE);
        } else {
            ViewBack.setVisibility(View.GONE);
            // Without a back button the drawer is locked closed, so swiping cannot open it either.
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        //把listview装进去
        linkageMoreMenuContainer.setBackgroundColor(getResources().getColor(R.color.white));
        mExpLvMenu = (ExpandableListView) findViewById(R.id.explv_main_page_more_menu_linkage);
        RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) mExpLvMenu.getLayoutParams();
        // 900 × 1188 are design units that ViewSizeUtils scales to this screen.
        lParam.width = mSizeUtils.getDesiredWidth(900);
        lParam.height = mSizeUtils.getDesiredHeight(1188);
        mExpLvMenu.setLayoutParams(lParam);
        mExpLvMenu.setDividerHeight(0);
        setLinkageMoreMenuTop(handle);
        setLinkageMoreMenuBottom();

        // The caller owns the adapter; it is stored, attached and refreshed here.
        mExpMenuAdapter = adapter;
        mExpLvMenu.setAdapter(mExpMenuAdapter);
        mExpMenuAdapter.notifyDataSetChanged();

        return  mExpLvMenu;
    }

    /**
     * Sets up the left list menu: drawer side and width, background, header, bottom settings row,
     * and the data and listener that the adapter reads.
     */
    public void setLeftMoreMenu(boolean is_show_back, List<MoreMenuData> data,
            int handle, CustomDialogInterface.OnClickListener listener) {
        getActivitySize();
        imgvMore.setVisibility(View.GONE);
        //设置设置菜单的宽度
        setMoreMenuWidth(true);
        setMoreMenuBg(true);
        if (is_show_back) {
            ViewBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Layout_more_menu.closeDrawer(Gravity.LEFT);
                    Layout_more_menu.openDrawer(Gravity.LEFT);
                }
            });
            ViewBack.setVisibility(View.VISIBLE);
        } else {
            ViewBack.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The header is added before the adapter is set below, matching ListView's order for
        // header views.
        addLeftHeaderView(handle);

        // The bottom icon size comes from the height left below the header; with height 1860 and
        // hRate 0.27 it is 1860 × 0.73 / 20 ≈ 67 px, and the text margin is about 10 px.
        float iconInnerWidTemp = height*(1-hRate)/20f;
        //设置bottom布局
        moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams iParam = (RelativeLayout.LayoutParams) moreMenuBottomImg.getLayoutParams();
        iParam.width = (int) iconInnerWidTemp;
        iParam.height = (int) iconInnerWidTemp;
        moreMenuBottomImg.setLayoutParams(iParam);

        iParam = (RelativeLayout.LayoutParams) moreMenuBottomText.getLayoutParams();
        iParam.height = (int) iconInnerWidTemp;
        iParam.leftMargin = (int) (iconInnerWidTemp*0.15f);
        moreMenuBottomText.setLayoutParams(iParam);

        MoreMenuListener = listener;
        moreMenuData = data;


        int dp10 = MyUtils.dip2px(this, LIST_MORE_PADDING);
        List_more_menu.setPadding(dp10, 0, 0, 0);
        // An opaque white divider replaces the divider chosen in initViews.
        List_more_menu.setDivider(new ColorDrawable(0xFFFFFFFF));


        // The settings row is shown only when config enables it; tapping it closes the drawer and
        // opens the system settings page.
        if (ConfigUtils.is_support_setting) {
            RelativeLayout bottom = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
            bottom.setVisibility(View.VISIBLE);
            bottom.setPadding(dp10, 0, 0, dp10 * 3);
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreMenuLeft) {
                        Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }

                    UIHelper.showSystemSettingPage(BaseTabActivity.this, 0, 1);
                }
            });

            if (ConfigUtils.is_support_white_bg_menu) {
                ImageView bottomImg = (ImageView) bottom.findViewById(R.id.more_menu_bottom_img);
                TextView bottomTxt = (TextView) bottom.findViewById(R.id.more_menu_bottom_text);
                Resources rSource = getResources();
                bottomImg.setColorFilter(rSource.getColor( R.color.main_color));
                bottomTxt.setTextColor(rSource.getColor(R.color.linkage_black_transparent_85));
            }
        }

        // The adapter is attached after moreMenuData and MoreMenuListener are stored, so the first
        // bind sees the new list.
        List_more_menu.setAdapter(MoreMenuAdapter);
        MoreMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the right list menu. show_more toggles the title-bar more button, and hiding it also
     * locks the drawer closed. The data and listener replace the previous ones.
     */
    public void setMoreMenu(boolean show_more, List<MoreMenuData> data,
            CustomDialogInterface.OnClickListener listener) {
        if (show_more) {
            imgvMore.setVisibility(View.VISIBLE);
        } else {
            imgvMore.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        getActivitySize();
        //设置设置菜单的宽度
        setMoreMenuWidth(false);
        setMoreMenuBg(false);

        int dp10 = MyUtils.dip2px(this, 10);
        List_more_menu.setPadding(dp10, 0, 0, 0);
        MoreMenuListener = listener;
        moreMenuData = data;
        List_more_menu.setAdapter(MoreMenuAdapter);
        MoreMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the title width to the screen width minus twice the wider side container, so the text
     * stays centered. With 1080 px and sides of 150 and 260 px the title gets 1080 − 520 = 560 px.
     * A result of zero or less leaves the width unchanged.
     */
    private void adjustTitleSize() {
        if (Layout_title.getVisibility() == View.GONE || text_title.getVisibility() == View.GONE) {
            //Title隐藏时不需要进行尺寸调整
            return;
        }
        final int lWidth = llLeftContainer.getWidth();
        final int rWidth = llRightContainer.getWidth();

        int maxWidth = Math.max(lWidth, rWidth);
        int adjustWidth = SystemInfo.getInstance().widthPx - maxWidth * 2;
        if (adjustWidth > 0) {
            ViewGroup.LayoutParams params = text_title.getLayoutParams();
            // Layout params are reapplied only when the width actually changes, which avoids a
            // needless relayout.
            if (params.width != adjustWidth) {
                params.width = adjustWidth;
                Log.Activity.d("adjustWidth = " + adjustWidth);
                text_title.setLayoutParams(params);
            }
        }
    }

    /**
     * The title back button finishes this screen and may then open the list page through
     * restorMainPage.
     */
    protected void onBackBtnClick() {
        finish();
        restorMainPage();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open left drawer; only when it is closed does the screen go back.
        if (Layout_more_menu != null && Layout_more_menu.isDrawerOpen(Gravity.LEFT)) {
            Layout_more_menu.closeDrawer(Gravity.LEFT);
        } else {
            restorMainPage();
            super.onBackPressed();
        }
    }

    public void onClickImageMore() {

    }

    /**
     * Opens the list page when this activity is both the base and the top of the current task,
     * unless it is the linkage tab or phone login screen; in every other case it does nothing.
     */
    private void restorMainPage() {
        ActivityManager finalActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (finalActivityManager != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = finalActivityManager
                    .getRunningTasks(1);
            String baseActivity = runningTaskInfos.get(0).baseActivity.getClassName();
            String currentActivity = runningTaskInfos.get(0).topActivity.getClassName();
            if (baseActivity.equals(currentActivity)
                    && !currentActivity.equals(LinkageTabActivity.class.getName())
                    && !currentActivity.equals(PhoneLoginActivity.class.getName())) {
                UIHelper.showWujiaListPage(BaseTabActivity.this, 0, false);
                return;
            }

        }
    }

    /**
     * Puts back the default more-button icon after setMoreMenuDrawable changed it.
     */
    public void restoreMoreMenu() {
        imgvMore.setImageResource(R.drawable.com_title_btn_more);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty callback hook for subclasses; it receives a mode, an error code and a request id.
     */
    protected void CallbackHandler(int mode, int err, int reqid) {

    }

    protected void setTitleBackgroudColor(int color) {
        TitleView.setBackgroundColor(color);
    }

    protected void setTitleBackgrouDrawable(Drawable drawable) {
        TitleView.setBackgroundDrawable(drawable);
    }

    protected void setTitleTxtColor(int color) {
        text_title.setTextColor(color);
    }

    /**
     * Takes the configured language, falls back to the device locale when LanguageManager does not
     * support it, and stores the result of switchLanguage applied to the base context.
     */
    protected void setSuperLanguage() {
        language = ConfigUtils.getLanguage();
        LanguageManager languageManager = LanguageManager.getInstance();
        if (!languageManager.isSupportLanguage(language)) {
            language = Locale.getDefault().getLanguage();
        }
        language = ConfigUtils.switchLanguage(language, getBaseContext());
    }

    /**
     * The language is applied again after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSuperLanguage();
    }

    /**
     * Fills slot 2, then slot 3, with an image button and returns whether one was placed.
     * btn_count is incremented before the checks, so a call with idImg 0 still uses up a slot.
     */
    protected boolean addTitleButton(int idImg, final View.OnClickListener listener) {
        boolean bResult = false;
        if (++btn_count <= 3 && idImg > 0) {
            switch (btn_count) {
                case 2:
                    imgvBtn2.setImageResource(idImg);
                    imgvBtn2.setOnClickListener(listener);
                    imgvBtn2.setVisibility(View.VISIBLE);
                    bResult = true;
                    break;
                case 3:
                    imgvBtn3.setImageResource(idImg);
                    imgvBtn3.setOnClickListener(listener);
                    imgvBtn3.setVisibility(View.VISIBLE);
                    bResult = true;
                    break;
            }
        }
        if (bResult) {
            postAdjustTitleSize();
        }
        return bResult;
    }

    /**
     * Text variant of addTitleButton; it inserts a TextView into the right container at index 2
     * for the second slot and index 1 for the third.
     */
    protected boolean addTitleButton(String btn_txt, final View.OnClickListener listener) {
        boolean bResult = false;
        if (++btn_count <= 3) {
            switch (btn_count) {
                case 2:
                    llRightContainer.addView(buildTitleTextView(btn_txt, 12), 2);
                    bResult = true;
                    break;
                case 3:
                    llRightContainer.addView(buildTitleTextView(btn_txt, 12), 1);
                    bResult = true;
                    break;
            }
        }

        if (bResult) {
            postAdjustTitleSize();
        }
        return bResult;
    }

    /**
     * Resets the slot counter and hides both image slots, dropping their listeners, then
     * re-centers the title.
     */
    protected void cleranTitleButton() {
        btn_count = 1;
        imgvBtn2.setVisibility(View.GONE);
        imgvBtn2.setOnClickListener(null);

        imgvBtn3.setVisibility(View.GONE);
        imgvBtn3.setOnClickListener(null);
        postAdjustTitleSize();
    }

    /**
     * Applies only when the back view is an ImageView; other view types are left unchanged.
     */
    protected void setBackBtnColorFilter(int color) {
        if (ViewBack instanceof ImageView) {
            ((ImageView) ViewBack).setColorFilter(color);
        }
    }

    protected void setBackBtnImg(int resId) {
        if (ViewBack instanceof ImageView) {
            ((ImageView) ViewBack).setImageResource(resId);
        }
    }

    protected void setMoreMenuBtnColorFilter(int color) {
        imgvMore.setColorFilter(color);
    }

    /**
     * true shows the more button; false locks the drawer closed but leaves the button's visibility
     * as it is.
     */
    protected void setMoreMenuVisible(boolean visible) {
        if (visible) {
            imgvMore.setVisibility(View.VISIBLE);
        } else {
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * The flag reads inverted: true hides the more button and false shows it.
     */
    protected void setMoreMenuGone(boolean visible) {
        if (visible) {
            imgvMore.setVisibility(View.GONE);
        } else {
            imgvMore.setVisibility(View.VISIBLE);
        }
    }

    protected void setBackButtonVisibility(boolean visible) {
        if (visible) {
            ViewBack.setVisibility(View.VISIBLE);
        } else {
            ViewBack.setVisibility(View.GONE);
        }
    }

    protected void setTitleVisibility(boolean visible) {
        if (visible) {
            Layout_title.setVisibility(View.VISIBLE);
        } else {
            Layout_title.setVisibility(View.GONE);
        }
    }

    protected void setMoreMenuDrawable(int id) {
        imgvMore.setImageResource(id);
    }

    /**
     * super.setContentView triggers onContentChanged, which sets mTabHost before initViews runs
     * with the given id.
     */
    @Override
    public void setContentView(int layoutResID) {
        // always uses the main tab page layout
        super.setContentView(R.layout.main_tab_page);
        initViews(layoutResID);
    }

    /**
     * Reads ConfigUtils, so it needs onCreate to have run first; subclasses must call
     * setContentView after super.onCreate.
     */
    protected void initViews(int resId) {
        TitleView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.custom_title, null);
        Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_tab_page_title);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        contentView = (ViewGroup) findViewById(android.R.id.tabcontent);
        Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_tab_page_title);
        Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
        containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container);
        moreMenuBottomImg = (ImageView) findViewById(R.id.more_menu_bottom_img);
        moreMenuBottomText = (TextView)findViewById(R.id.more_menu_bottom_text);
        List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The inflated custom title is attached inside the page's title container; its child views
        // are looked up below.
        Layout_title.addView(TitleView, params);
        text_title = (TextView) TitleView.findViewById(R.id.TextView_custom_title_title);

        // The drawer starts locked closed; setMenuSlideMode is the only method here that unlocks
        // it.
        Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ViewBack = TitleView.findViewById(R.id.Button_custom_title_back);
        llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
        llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
        imgvMore = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn1);
        imgvBtn2 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
        imgvBtn3 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);

        // The more button calls the onClickImageMore hook, then closes and reopens the right
        // drawer.
        imgvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImageMore();
                if (Layout_more_menu != null) {
                    Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    Layout_more_menu.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // Default back action; setLeftMoreMenu and setLinkageMoreMenu replace it with a drawer
        // opener when they show the back button.
        ViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackBtnClick();
            }
        });

        // Starts with an empty list and one adapter instance; the menu setup methods later replace
        // the list and reattach this adapter.
        moreMenuData = new ArrayList<MoreMenuData>();
        MoreMenuAdapter = new MoreMenuListAdapter(this);

        // The white-background theme uses a thicker translucent divider; otherwise the divider is
        // a 1 px white line.
        if (ConfigUtils.is_support_white_bg_menu){
            List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
            List_more_menu.setDividerHeight(2);
        }else{
            List_more_menu.setDivider(getResources().getDrawable(R.color.white));
            List_more_menu.setDividerHeight(1);
        }
    }

    /**
     * Default returns null.
     */
    protected View getLayout(int resId) {
        return null;
    }

    protected void setTitle(String str) {
        text_title.setText(str);
    }

    /**
     * Gives the tab host and/or the tab content match-parent RelativeLayout params so they can
     * fill the whole page.
     */
    protected void setImmerseStyle(boolean linearLayoutTab, boolean linearLayoutContent) {
        if (linearLayoutTab) {
            tabHost.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }

        if (linearLayoutContent) {
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * When the current child activity changes its title, the current tab's indicator is updated if
     * it is a TextView.
     */
    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        if (getLocalActivityManager().getCurrentActivity() == childActivity) {
            View tabView = mTabHost.getCurrentTabView();
            if (tabView != null && tabView instanceof TextView) {
                ((TextView) tabView).setText(title);
            }
        }
    }

    /**
     * The tag saved by onSaveInstanceState is selected again; if no tab is current after that, the
     * default tag is tried first, then the default index.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        ensureTabHost();
        String cur = state.getString("currentTab");
        if (cur != null) {
            mTabHost.setCurrentTabByTag(cur);
        }
        if (mTabHost.getCurrentTab() < 0) {
            if (mDefaultTab != null) {
                mTabHost.setCurrentTabByTag(mDefaultTab);
            } else if (mDefaultTabIndex >= 0) {
                mTabHost.setCurrentTab(mDefaultTabIndex);
            }
        }
    }

    /**
     * After creation a tab is always selected: the first one when none is current.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ensureTabHost();
        if (mTabHost.getCurrentTab() == -1) {
            mTabHost.setCurrentTab(0);
        }
    }

    /**
     * Only a non-null current tab tag is saved, under the key that onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String currentTabTag = mTabHost.getCurrentTabTag();
        if (currentTabTag != null) {
            outState.putString("currentTab", currentTabTag);
        }
    }

    /**
     * Ensures that the tab host exists by setting the content view
     * when it has not been created yet.
     */
    private void ensureTabHost() {
        // setContentView runs onContentChanged, which assigns mTabHost, so the host exists after
        // this call.
        if (mTabHost == null) {
            setContentView(android.R.id.tabcontent);
        }
    }

    /**
     * Safe to call before setContentView because ensureTabHost creates the content first.
     */
    public TabHost getTabHost() {
        ensureTabHost();
        return mTabHost;
    }

    /**
     * Unlike getTabHost this does not call ensureTabHost, so the content must already be set.
     */
    public TabWidget getTabWidget() {
        return mTabHost.getTabWidget();
    }

    /**
     * Binds the tab host to the group's local activity manager so intent-based tabs start as child
     * activities; a layout without android.R.id.tabhost fails with a RuntimeException.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        if (mTabHost == null) {
            throw new RuntimeException(
                    "Your content must have a TabHost whose id attribute is 'android.R.id.tabhost'");
        }
        mTabHost.setup(getLocalActivityManager());

    }

    /**
     * Selecting a default by tag clears any default index.
     */
    public void setDefaultTab(String tag) {
        mDefaultTab = tag;
        mDefaultTabIndex = -1;
    }

    /**
     * Selecting a default by index clears any default tag.
     */
    public void setDefaultTab(int index) {
        mDefaultTab = null;
        mDefaultTabIndex = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // must before super.onCreate
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The app style is applied before super.onCreate so the theme is in place when the window
        // is created.
        AppStyleManager.setActivityStyle(this);
        super.onCreate(savedInstanceState);

        Log.AirPlug.d(getClass().getName() + " onCreate called");

        // Shared helpers are fetched with the application context; initViews and the menu methods
        // read ConfigUtils, so this block must precede setContentView.
        application = (CLibApplication) getApplication();
        bitmapUtils = BitmapUtils.getInstance(application.getApplicationContext());
        colorUtils = ColorUtils.getInstance(application.getApplicationContext());
        SQLiteUtils = SQLiteHelper.getInstance();
        ConfigUtils = Config.getInstance(application.getApplicationContext());
        main_color =  AppStyleManager.getStyleRGBColor(this);
        main_gray_color = getResources().getColor(R.color.gray);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        // getLanguage computes a fallback chain, then setSuperLanguage recomputes and applies it,
        // so language ends as the value switchLanguage returns.
        getLanguage();
        setSuperLanguage();
        //添加到单例链表中
        ActivityManagement.getInstance().addActivity(this,getIntent().getExtras());
    }

    /**
     * Falls back from the configured language to the device locale, and then to LanguageManager's
     * default when neither is supported.
     */
    private void getLanguage() {
        language = ConfigUtils.getLanguage();
        LanguageManager languageManager = LanguageManager.getInstance();
        if (!languageManager.isSupportLanguage(language)) {
            language = Locale.getDefault().getLanguage();
        }
        if (!languageManager.isSupportLanguage(language)) {
            language = languageManager.getDefLanguage();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.AirPlug.d(getClass().getName() + " onStop called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.AirPlug.d(getClass().getName() + " onDestroy called");

        // Removes this activity from the list it joined in onCreate.
        ActivityManagement.getInstance().removeActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.AirPlug.d(getClass().getName() + " onRestart called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.AirPlug.d(getClass().getName() + " onPause called");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is re-centered on every start; this requires initViews to have set text_title.
        postAdjustTitleSize();

        Log.AirPlug.d(getClass().getName() + " onStart called");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.AirPlug.d(getClass().getName() + " onResume called");

    }

    /**
     * Every mode except ALL_CLOSE unlocks both drawers. LEFT_OPEN removes the linkage container
     * only when linkage is unsupported, and RIGHT_OPEN always removes it, leaving the list menu. A
     * null drawer makes this a no-op.
     */
    protected void setMenuSlideMode(SlideMode mode) {
        if (Layout_more_menu != null) {
            switch (mode) {
                case ALL_OPEN:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                case LEFT_OPEN:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    if (!ConfigUtils.is_support_linkage) {
                        initLinkageMenuView();
                        Layout_more_menu.removeView(linkageMoreMenuContainer);
                    }
                    break;
                case RIGHT_OPEN:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    initLinkageMenuView();
                    Layout_more_menu.removeView(linkageMoreMenuContainer);
                    break;
                case ALL_CLOSE:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a centered white title-bar text button sized in sp, fitting its content width and the
     * container height, with the title-item press selector.
     */
    private TextView buildTitleTextView(String btn_txt, int txt_size) {
        TextView result = null;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        result = new TextView(this);
        result.setGravity(Gravity.CENTER);
        result.setText(btn_txt);
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, txt_size);
        result.setLayoutParams(params);
        result.setTextColor(0xffffffff);
        result.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.selector_custom_title_item));
        return result;
    }

    /**
     * Adds the left list-menu header unless config supplies its own and returns true. The header
     * takes hRate of height: with height 1860 it is 502 px, the logo 165 px (502.2 × 0.33) with a
     * 115 px top margin. With width 1080 and rate 0.75 the left margin is (810 − 165) × 0.45 = 290
     * px.
     */
    private void addLeftHeaderView(int userHandle){

        if (ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)){
            return;
        }
        getActivitySize();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.more_menu_header, List_more_menu, false );
        RelativeLayout headContainer = (RelativeLayout) headView.findViewById(R.id.more_menu_header_container);
        BaseButton image = (BaseButton) headView.findViewById(R.id.more_menu_header_img);
        TextView title = (TextView) headView.findViewById(R.id.more_menu_header_title);

        //header高度占屏幕高度的hRate
        AbsListView.LayoutParams lParam = (AbsListView.LayoutParams) headContainer.getLayoutParams();
        lParam.height = (int) (height*hRate);
        lParam.width = AbsListView.LayoutParams.FILL_PARENT;
        headContainer.setLayoutParams(lParam);

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        imgParams.height = (int) ((height*hRate)*0.33f);
        imgParams.width = imgParams.height;
        imgParams.leftMargin = (int) ((this.width * moreMenuWidRate - imgParams.width) * 0.45f);
        imgParams.topMargin = (int) ((height*hRate)*0.23f);
        image.setLayoutParams(imgParams);
        image.setColors(getResources().getColor(R.color.menu_logo_color), getResources().getColor(R.color.menu_logo_color_light));
        image.setStrok(getResources().getColor(R.color.white), 2);
        image.setShape(3);
        image.setStyle(2);
        image.setClickable(true);
        image.setImageRid(R.drawable.more_menu_logo);


        String tmpUsername;
        if (isPhoneUser) {
            UserInfo info = CLib.UserLookup(userHandle);
            if(info != null)
                tmpUsername = info.username;
            else{
                tmpUsername = getString(R.string.v3_list_back_title);
            }
        } else {
            tmpUsername = getString(R.string.v3_list_back_title);
        }
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        float txtWid = ScreenUtil.getTextWidth(tmpUsername, defaultSize);
        //放在水平居中偏左的位置
        RelativeLayout.LayoutParams lParam2 = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lParam2.leftMargin = (int) ((this.width * moreMenuWidRate - txtWid) * 0.45f);
        title.setLayoutParams(lParam2);
        title.setText(tmpUsername);

        title.setTextColor(getResources().getColor(R.color.white));

        // The header is added as not selectable; row clicks still work because each row's listener
        // uses its own adapter position, not the list position.
        List_more_menu.addHeaderView(headView, null, false);

        // The white-background theme replaces the white title color set above with dark text.
        if (ConfigUtils.is_support_white_bg_menu){
            title.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
        }
    }


}
