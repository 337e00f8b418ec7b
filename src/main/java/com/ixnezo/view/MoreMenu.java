/*
 * Builds an overflow menu for the current activity from standard items or custom entries, hands
 * the entries to that activity and receives its clicks. add keeps three parallel lists in step:
 * ids, menuDatas with icon and title, and clickHandlers with the action, so a click at position i
 * runs handler i. setActivity must come first, because handlers and addToActivity use the activity
 * and handle it stores. Standard items take icons and titles from two static lists indexed by
 * ItemId ordinal, built on first use and shared by all instances. The actions start other
 * activities, show dialogs or toasts, or finish the current screen.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputCaptchaActivity;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SwitchAccountActivity;

import java.util.ArrayList;

public class MoreMenu implements CustomDialogInterface.OnClickListener{
    /**
     * Set by setActivity; it must be a BaseTabActivity or BaseActivity, since isPhoneUser and
     * addToActivity cast to one of the two.
     */
    private Activity curActivity = null;
    /**
     * Passed to device and user lookups and to started activities; it stays 0 until setActivity is
     * called.
     */
    private int handle = 0x00;
    private static final int FAQ_URL = R.string.more_menu_faq_url_root;
    
    /**
     * These three lists stay index-aligned: entry i of each belongs to the same menu row.
     */
    private ArrayList<MoreMenuData> menuDatas = new ArrayList<>();
    private ArrayList<ItemId> ids = new ArrayList<>();
    private ArrayList<OnClickItem> clickHandlers = new ArrayList<>();
    /**
     * Shared by every instance and filled lazily by add; the position in each list equals the
     * ItemId ordinal, from FAQ through PHONE_SWITCH.
     */
    private static ArrayList<Integer> iconIds = null;
    private static ArrayList<String> titles = null;

    // 此为v3板固定顺序,这里不要轻易变动
    public static enum ItemId {
        FAQ,
        FEED_BACK,
        UPGRADE,
        ABOUT,
        QUIT,
        PHONE,
        SETTINGS,
        REBOOT,
        BACK,
        MATCH,
        PHONE_PWD,
        LANG_CN,
        LANG_EN,
        PHONE_SWITCH,
        CUSTOM,
        MAX
    }
    
    public interface OnClickItem {
    	void onClick(String Title);
    }
    
    /**
     * Each handled case appends exactly one handler, which keeps clickHandlers aligned with
     * menuDatas for standard items.
     */
    private void addCallback(ItemId id)
    {
        switch (id ) {
            case FAQ:
                addFaqCallback();
                break;
            case FEED_BACK:
                addFeedbackCallback();
                break;
            case UPGRADE:
                addUpgradeCallback();
                break;
            case ABOUT:
                addAboutCallback();
                break;
            case QUIT:
                addQuitCallback();
                break;
            case PHONE:
                addPhoneCallback();
                break;
            case PHONE_SWITCH:
                addPhoneSwitchCallback();
                break;
            case SETTINGS:
                addSettingsCallback();
                break;
            case REBOOT:
                addRebootCallback();
                break;
            case BACK:
                addBackCallback();
                break;
            case MATCH:
                addMatchCallback();
                break;
            case PHONE_PWD:
                addPwdCallback();
                break;
            case LANG_CN:
                addLangCnCallback();
                break;
            case LANG_EN:
                addLangEnCallback();
                break;
        }
    }
    
    public MoreMenu(){
    }
    
    public void setActivity(Activity activity, int h){
    	curActivity = activity;
    	handle = h;
    }
    
    /**
     * Reads isPhoneUser from whichever base class the activity extends; any other activity type
     * fails the cast.
     */
    private boolean isPhoneUser(){
        if ( curActivity instanceof BaseTabActivity ) {
            return (((BaseTabActivity)curActivity).isPhoneUser);
        } else {
            return (((BaseActivity)curActivity).isPhoneUser);
        }
    }

    /**
     * Each standard item is added at most once; a repeated id is ignored, so no duplicate row or
     * handler appears.
     */
    public void add(ItemId id) {
        if (!ids.contains(id)) {
            ids.add(id);
            if (iconIds == null) {
                initIcons();
            }
            if (titles == null) {
                initTitles();
            }
            // Icon and title are looked up by ordinal; for example UPGRADE, ordinal 2, gets the
            // upgrade icon and title.
            MoreMenuData data = new MoreMenuData(iconIds.get(id.ordinal()), titles.get(id.ordinal()));
            menuDatas.add(data);
            addCallback(id);
        }
    }
    
    /**
     * The left-menu variant also passes the handle; both variants forward the same menuDatas list
     * and this object as the click receiver.
     */
    public void addToActivity(boolean isLeftMenu)
    {
        if (isLeftMenu) {
            if ( curActivity instanceof BaseTabActivity ) {
                ((BaseTabActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
            } else {
                ((BaseActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
            }
        } else if ( curActivity instanceof BaseTabActivity ) {
            ((BaseTabActivity)curActivity).setMoreMenu(true, menuDatas, this);
        } else {
            ((BaseActivity)curActivity).setMoreMenu(true, menuDatas, this);
        }
    }

    /**
     * Custom entries skip the duplicate check, so the same title can be added more than once; the
     * given handler serves that row.
     */
    public void add(int iconid, String title, OnClickItem handler) {
        ids.add(ItemId.CUSTOM);
        MoreMenuData data = new MoreMenuData(iconid, title);
        menuDatas.add(data);
        clickHandlers.add(handler);
    }
    
    //此处可自定义图标,
    public static void initIcons()
    {
        // BACK reuses the quit icon, and both language items share one icon; entries must keep
        // ItemId order.
        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.more_menu_faq);
        icons.add(R.drawable.more_menu_feedback);
        icons.add(R.drawable.more_menu_upgrade);
        icons.add(R.drawable.more_menu_about);
        icons.add(R.drawable.more_menu_quit);
        icons.add(R.drawable.more_menu_phone);
        icons.add(R.drawable.more_menu_settings);
        icons.add(R.drawable.more_menu_reboot);
        icons.add(R.drawable.more_menu_quit);
        icons.add(R.drawable.more_menu_match);
        icons.add(R.drawable.more_menu_mod_pwd);
        icons.add(R.drawable.more_menu_lang);
        icons.add(R.drawable.more_menu_lang);
        icons.add(R.drawable.more_menu_quit);
        
        iconIds = icons;
    }
    
    //此处可自定义文字内容,
    public static void initTitles()
    {
        // QUIT and PHONE_SWITCH share one title string; onClick matches the tapped position too,
        // so each runs its own handler.
        ArrayList<String> title = new ArrayList<String>();
        // Resolved once through the application context, so the strings stay in the language that
        // was active when they were first built.
        Context ctx = CLibApplication.getAppContext();
        title.add(ctx.getString(R.string.more_menu_faq));
        title.add(ctx.getString(R.string.more_menu_feedback));
        title.add(ctx.getString(R.string.more_menu_upgrade));
        title.add(ctx.getString(R.string.more_menu_about));
        title.add(ctx.getString(R.string.more_menu_quit));
        title.add(ctx.getString(R.string.more_menu_phone));
        title.add(ctx.getString(R.string.more_menu_sys_settings));
        title.add(ctx.getString(R.string.more_menu_reboot));
        title.add(ctx.getString(R.string.more_menu_back));
        title.add(ctx.getString(R.string.more_menu_match));
        title.add(ctx.getString(R.string.more_menu_phone_pwd));
        title.add(ctx.getString(R.string.more_menu_lang_cn));
        title.add(ctx.getString(R.string.more_menu_lang_en));
        title.add(ctx.getString(R.string.more_menu_quit));
        
        titles = title;
    }

    @Override
    public void onClick(CustomDialogInterface dialog, int whichBtn, CharSequence Text) {
        // 此处捕获菜单点击, 调用指定的回调
    	int len = menuDatas.size();
    	// The tapped position selects the handler, and that row's title must also match the tapped
    	// text; if nothing matches, no handler runs.
    	for(int i=0; i<len; ++i ){
    		if(i == whichBtn && Text.equals(menuDatas.get(i).Title)){
    			 clickHandlers.get(i).onClick(Text.toString());
    			 break;
    		}
    	}
    }
    
    private void addFaqCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				// Opens a web page at the FAQ URL resource, titled with the cached FAQ title.
				UIHelper.showWebViewPage(curActivity, curActivity.getString(FAQ_URL), titles.get(ItemId.FAQ.ordinal()));
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addFeedbackCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addUpgradeCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				// The download starts only when a device is found for the handle and isUpgradeRead
				// returns true; otherwise the tap has no effect.
				DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser());
                if(info != null){
                    if(info.isUpgradeRead()){
                        info.upInfo.download();
                    }
                }
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addAboutCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				Intent intent = new Intent();
                ArrayList<UserInfo> uinfos = UserManager.sharedUserManager().getAllUserInfo();
				// Passes the first known user's handle, or 0 when the user list is null or empty.
				intent.putExtra("handle", (uinfos != null && uinfos.size() > 0) ? uinfos.get(0).UserHandle : 0);
				intent.putExtra("is_v3_list", true );
				intent.setClass(curActivity, AppAboutActivity.class);
				curActivity.startActivity(intent);
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addQuitCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				// Quitting is blocked while any device is upgrading; with smart devices present a
				// confirm dialog decides, otherwise the app exits at once.
				if(UserManager.sharedUserManager().hasUpgradingDev()){
                    AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
                     return;
                }
                if (  UserManager.sharedUserManager().hasSmartDev( isPhoneUser() ) ) {
                    showQuitDialog();
                } else {
                    ActivityManagement.getInstance().AppExit( curActivity, false );
                }
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addBackCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				if (curActivity instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) curActivity;
                    // The flag is set only when the activity is a BaseActivity, and it is set
                    // before the activity finishes.
                    activity.showBindTip = true;
                }
                curActivity.finish();
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addPhoneCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				// Also blocked during an upgrade; is_support_linkage then chooses the captcha
				// screen over the phone-number screen, and both get the same two flags.
				if (UserManager.sharedUserManager().hasUpgradingDev()) {
                    AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
                    return;
                }
                Intent intent_forgetpwd = new Intent();
                Bundle bundle_vertifycode = new Bundle();
                bundle_vertifycode.putBoolean("isRegister", true);
                bundle_vertifycode.putBoolean("is_v3_login", true);
                if(Config.getInstance(curActivity).is_support_linkage){
                    intent_forgetpwd.setClass(curActivity, PhoneInputCaptchaActivity.class);
                }
                else{
                    intent_forgetpwd.setClass(curActivity, PhoneInputNumActivity.class);
                }

                intent_forgetpwd.putExtras(bundle_vertifycode);
                curActivity.startActivity(intent_forgetpwd);
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addPhoneSwitchCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				           
		        if(UserManager.sharedUserManager().hasUpgradingDev()){
		            AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
		            return;
		        }
		        Intent it_phone_register = new Intent(curActivity, SwitchAccountActivity.class);
		        Bundle bundle = new Bundle();
		        // If the user lookup returns null the bundle stays empty; the current activity is
		        // finished after the switch screen starts.
		        UserInfo uinfo = CLib.UserLookup(handle);
		        if(uinfo != null){
		            bundle.putInt("handle", handle);
		            bundle.putString("username", uinfo.username);
		        }
		        it_phone_register.putExtras(bundle);
		        curActivity.startActivity(it_phone_register);  
		        curActivity.finish(); 
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addSettingsCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				// Opens system settings for the stored handle with the fixed argument 1.
				UIHelper.showSystemSettingPage(curActivity, handle, 1);
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addRebootCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser());
                // Refused with an offline toast when no device matches the handle or it is not
                // online; otherwise a reboot confirm dialog is shown.
                if (info == null || !info.is_online) {
                    AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
                    return;
                }
                showRebootDialog(info);
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addMatchCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser());
	            if (info == null || !info.is_online) {
	                AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
	                return;
	            }

	            Intent intent = new Intent(curActivity, SmartSocketEditInfoActivity.class);
	            // Sends the found device's own handle, not the stored one, together with the
	            // change-match flag.
	            intent.putExtra("dev_handle", info.handle);
	            intent.putExtra("isLongChangematch", true);
	            curActivity.startActivity(intent);
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addPwdCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            // Only the stored handle is passed to the password change screen.
	            bundle.putInt("handle", handle);
	            intent.setClass(curActivity, PhoneChangePwdActivity.class);
	            intent.putExtras(bundle);
	            curActivity.startActivity(intent);
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addLangCnCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				 Config config = Config.getInstance(curActivity);
			     // The result of switchLanguage is saved as the language, then the app restarts
			     // from the splash screen and this activity closes, so screens are recreated.
			     config.setLanguage(config.switchLanguage("zh", curActivity.getBaseContext()));
			     Intent intent = new Intent();
			     intent.setClass(curActivity, SplashActivity.class);
			     curActivity.startActivity(intent);
			     curActivity.finish();
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void addLangEnCallback()
    {
    	OnClickItem handler = new OnClickItem() {
			@Override
			public void onClick(String Title) {
				Config config = Config.getInstance(curActivity);
			     // Same flow as the Chinese item, using "en".
			     config.setLanguage(config.switchLanguage("en", curActivity.getBaseContext()));
			     Intent intent = new Intent();
			     intent.setClass(curActivity, SplashActivity.class);
			     curActivity.startActivity(intent);
			     curActivity.finish();
			}
		};
    	clickHandlers.add(handler);
    }
    
    private void showQuitDialog(){
    	// setMsgHeight is applied to the quit dialog before it is shown.
    	CustomSlidDialog.msgQuitDialog(curActivity).setMsgHeight().show();
    }

    public void showRebootDialog(final DevInfo info){
    	// The device serial is formatted by MyUtils for display in the reboot dialog, and the
    	// device handle is passed along.
    	CustomSlidDialog.msgDevRebootDialog(curActivity, info.handle, MyUtils.formatSnShow(info.sn)).show();
    }
}
