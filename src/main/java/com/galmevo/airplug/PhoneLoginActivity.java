/*
 * Shows the login screen in one of two modes, chosen by ConfigUtils.is_support_linkage: a linkage
 * mode that logs in through LinkageManager with a free-text user name, and a phone mode that
 * checks the number and logs in through CLib. Each accepted attempt stores the typed credentials
 * in str_phone and str_pwd, shows the full-screen loading popup and posts a delayed timeout
 * message to TimeOutHandler. Results arrive later in CallbackHandler, which removes that timeout
 * and either opens the next page or shows an error. A dropdown of saved accounts from SQLiteUtils
 * can fill in or delete entries, and the login button is enabled only while both fields hold text.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate uses edit_phone, edit_pwd and btn_login right after setContentView, so the views looked
 * up in initSubView must already be assigned by then.
 */
public class PhoneLoginActivity extends BaseActivity {
    private EditText      edit_phone, edit_pwd;                                                           // 手机号码输入框，登录密码输入框
    private String        str_phone, str_pwd;                                                             // 全局手机号，密码变量
    private Button        btn_login, btn_other;                                                           // 登录按钮，其他登录方式按钮
    private TextView      txt_problem, txt_register;                                                      // 登录遇到问题，注册
    private List<UserInfo> Accounts;                                                                       // 用户账号列表，每个用户账号一个UserInfo类
    private String username;                                                                    // 登录账号
    private ListView userList;                                                                          // 下拉显示的用户账号ListView
    private PopupWindow mPopLogin, mAccountPop;                                                         // 登录时：弹出登录框，账号管理时：显示用户账号列表
    private PopupAccountAdapter userListAdapter;                                                        // userList的Adapter
    private View view_bg;                                                      // 背景布局
    private int scrollPos, scrollTop;                                          // 记录列表的上一个焦点条目
    /**
     * Milliseconds, so 65000 is 65 s; every attempt posts message what 0 with this delay, and
     * removeMessages(0) in the callbacks cancels it.
     */
    private final static int LOGIN_TIMEOUT_DELAY = 65000;                                               // 登录超时时间
    /**
     * Stays 0 until a phone-mode login returns a handle; in phone mode CallbackHandler ignores
     * every event whose obj_handle differs from it.
     */
    private int phone_handle = 0;                                                                       // 用户登录句柄,标识用户登录期间
    /**
     * allow_to_mainpage lets UE_LOGIN_ONLINE open the main page only once; only UE_LOGIN_ERROR
     * sets it back to true. is_v3_login comes from the intent extras and decides whether a
     * successful phone login is marked as v3.
     */
    private boolean allow_to_mainpage = true, is_v3_login = false;                                      // 是否允许跳转主页,标识从非v3登录界面进入v3登录
    private boolean is_support_save_pwd = true;                                // 联动控制保存密码,标识
    /**
     * Read from the intent in linkage mode and forwarded unchanged to the register page.
     */
    private boolean isKickedReloginFail = false;                               // 重新登录失败标识, 仅在联动用户管理侧有效

    /**
     * Holds LinkageManager's current user name at login time; LoginBtnClick compares it with the
     * typed name to refuse a repeat login.
     */
    private String lastLkUser;                                                 //联动用户名
    /**
     * Set once gotoLinkageTab goes ahead and never cleared here, so later success callbacks cannot
     * open the tab page a second time.
     */
    private boolean alreadyGoLinkageTab = false;                               //已经跳过联动主页
    /**
     * Set by LA_PHONE_LOGIN_FAILED and cleared when a new linkage login is accepted; while true it
     * allows a retry with the same name and blocks gotoLinkageTab.
     */
    private boolean loginErr = false;

    /**
     * Only messages carrying this what value clear the password in clearEditPwdHandler; any other
     * message is ignored.
     */
    private final static int MSGWHAT_CLEARPWD = 0x1234;
    // 登陆超时处理
    private Handler TimeOutHandler = new Handler(new Handler.Callback() {

        // Runs only if no callback removed the timeout message within LOGIN_TIMEOUT_DELAY. It ends
        // the pending session in whichever mode is active, closes the loading popup and shows the
        // generic login error; returning true marks the message as consumed.
        @Override
        public boolean handleMessage(Message msg) {
            if (ConfigUtils.is_support_linkage) {
            	// Linkage sessions are ended by user name, phone sessions by the handle that
            	// LoginBtnClick saved before posting the timeout.
            	LinkageManager.getInstance().userLogout(str_phone);
            } else {
                CLib.ClUserLogout(phone_handle);
            }
            dismissLoginPop();
            AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
            return true;
        }
    });
    
    // 清除密码处理,处理接收手机号输入框的变化，并清除密码
    private Handler clearEditPwdHandler = new Handler(new Handler.Callback() {

    	// The phone field's EditViewPhoneTextWatcher receives this handler in initViews.
    	@Override
    	public boolean handleMessage(Message msg) {
    		if (msg.what == MSGWHAT_CLEARPWD) {
    			edit_pwd.setText("");
    		}
    		
    		// Returning false hands the message on to the Handler's own handleMessage, which a
    		// plain Handler leaves empty.
    		return false;
    	}
    });

    @Override
    protected void initSubView() {
        // Each view registered below is routed back through baseViewOnClickListerCallBack, which
        // switches on its id.
        view_bg = findViewById(R.id.rel_phone_login);
        edit_phone = (EditText) findViewById(R.id.edit_loginphone_phone);
        edit_pwd = (EditText) findViewById(R.id.edit_loginphone_pwd);
        btn_login = (Button) findViewById(R.id.btn_loginphone_login);
        txt_problem = (TextView) findViewById(R.id.txt_loginphone_problem);
        btn_other = (Button) findViewById(R.id.btn_loginphone_save);
        txt_register = (TextView) findViewById(R.id.txt_loginphone_register_linkage_user);
        
        ImageButton btnMore = (ImageButton) findViewById(R.id.btn_loginphone_more);
        
        setSubViewOnClickListener(btnMore);
        setSubViewOnClickListener(btn_login);
        setSubViewOnClickListener(txt_problem);
        setSubViewOnClickListener(btn_other);
        // Registering the page background means a tap outside the fields closes the saved-account
        // dropdown through OnClickBg.
        setSubViewOnClickListener(view_bg);
        setSubViewOnClickListener(txt_register);
        
        if (ConfigUtils.is_support_linkage) {
          //去除登录遇到问题
            txt_problem.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
            
            // Linkage user names are plain text rather than phone numbers; the linkage path in
            // LoginBtnClick never calls isPhoneNumber.
            edit_phone.setInputType(InputType.TYPE_CLASS_TEXT);
            
            edit_phone.setHint(R.string.linkage_user_register_hint);
            txt_register.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_phone_login);
        // Styling runs after setContentView because it needs the views that initSubView looked up.
        AppStyleManager.setEditTextStyle(this, edit_phone, edit_pwd);
        AppStyleManager.setBtnClickSelectorStyle(this, btn_login);
        
        if (ConfigUtils.is_support_linkage) {
        	
        	// After a failed relogin following a kick, every other activity is finished so this
        	// screen is the only one left. Back then leaves the app through onBackBtnClick or
        	// onBackPressed.
        	isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
        	if (isKickedReloginFail) {
        		ActivityManagement.getInstance().finishOtherActivity(this);
        	}
        } else {
        	// In phone mode the caller may prefill the account and password. The cursor is moved
        	// to the end of each field, and onAttachedToWindow later tries to log in automatically
        	// when both are filled.
        	Bundle bundle = this.getIntent().getExtras();
        	if (bundle != null) {
        		this.username = bundle.getString("username");
        		String passwd = bundle.getString("password");
        		if (this.username != null && this.username.length() > 0) {
        			edit_phone.setText(this.username);
        			edit_phone.setSelection((edit_phone.getText().toString()).length());
        		}
        		if (passwd != null && passwd.length() > 0) {
        			edit_pwd.setText(passwd);
        			edit_pwd.setSelection((edit_pwd.getText().toString()).length());
        		}
        		is_v3_login = bundle.getBoolean("is_v3_login", false);
        	}
        }
        // initViews has not run yet, so mPopLogin is still null here; the show and dismiss helpers
        // do nothing while it is null. Any showLoginPop must therefore come after initViews.
        dismissLoginPop();
        initViews();
        initLanMenu();

        setButtonEnableListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onclickMoreListener() {
        // Also closes the saved-account dropdown whenever the base class's more button is handled.
        super.onclickMoreListener();
        dismissAccountPop();
    }

    /**
     * Phone mode only. The menu offers whichever language is not current: with "en" it lists the
     * Chinese entry, otherwise the English one.
     */
    private void initLanMenu() {
        if (!ConfigUtils.is_support_linkage) {
            List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
            if (language.equals("en")) {
                menuList.add(new MoreMenuData(R.drawable.more_menu_lang, getString(R.string.in_ch_cn)));
            } else {
                menuList.add(new MoreMenuData(R.drawable.more_menu_lang, getString(R.string.in_english)));
            }
            setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {

                @Override
                public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                    // The tapped item is recognised by comparing its text with the same string
                    // resources. Picking one switches the language and restarts the app from
                    // SplashActivity, finishing this screen.
                    if (text.equals(getString(R.string.in_english))) {
                        ConfigUtils.setLanguage(ConfigUtils.switchLanguage("en", getBaseContext()));
                        Intent intent = new Intent();
                        intent.setClass(PhoneLoginActivity.this, SplashActivity.class);
                        PhoneLoginActivity.this.startActivity(intent);
                        PhoneLoginActivity.this.finish();
                    } else if (text.equals(getString(R.string.in_ch_cn))) {
                        ConfigUtils.setLanguage(ConfigUtils.switchLanguage("zh", getBaseContext()));
                        Intent intent = new Intent();
                        intent.setClass(PhoneLoginActivity.this, SplashActivity.class);
                        PhoneLoginActivity.this.startActivity(intent);
                        PhoneLoginActivity.this.finish();
                    }
                }
            });
        }
    }

    private void initViews() {
        // clearEditPwdHandler is passed to the phone-field watcher so a change of account can
        // clear the stale password.
        edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher(clearEditPwdHandler)); // 手机号码显示区域增加手机号合格化监听器
        // The password length limit applies only when CLib info and its limit are available;
        // otherwise no length watcher is added.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            edit_pwd.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));
        }
        if (ConfigUtils.is_support_linkage) {
            setTitle(getString(R.string.linkage_user_login));
        } else {
            setTitle(getString(R.string.login_phone_title));
        }
        // 去除其他登录方式
        btn_other.setVisibility(View.GONE);
        // 初始化登录弹窗:PopWindow
        View view_login = getLayout(R.layout.pop_loading);
        // The loading popup covers the whole window and is created non-focusable. An empty
        // ColorDrawable is set as its background.
        mPopLogin = new PopupWindow(view_login, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopLogin.setBackgroundDrawable(new ColorDrawable(0));
        // 初始化用户账号列表弹窗：PopWindow
        Accounts = new ArrayList<UserInfo>();
        userList = new ListView(this);
        userListAdapter = new PopupAccountAdapter(this);
        userList.setAdapter(userListAdapter);
        // Remembers where the dropdown was scrolled so MoreAccountClick can restore it with
        // setSelectionFromTop. scrollPos changes only when scrolling stops, while scrollTop takes
        // the first visible row's top offset on every state change, or 0 when the list has no
        // rows.
        userList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollPos = userList.getFirstVisiblePosition();
                }

                if (Accounts != null) {
                    View item = userList.getChildAt(0);
                    scrollTop = item == null ? 0 : item.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        userList.setDivider(null);

        colorUtils.SetBackgroundColor(userList, R.color.foreground);

    }

    // 设置点击登录时，是否已输入账号密码：确定登录按钮是否可点击
    private void setButtonEnableListener() {
        // 修改初始进入时，按钮的默认操作
        btn_login.setTag(R.string.tag_id1, false);
        // Both tags must be set before any watcher fires, because the listeners unbox them as
        // Boolean and a missing tag would be null.
        btn_login.setTag(R.string.tag_id2, false);
        btn_login.setEnabled(false);

        // tag1：手机号是否已输入,tag2：密码是否已输入
        TextInputWatcher.TextListener txtListener1 = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                // The listener enables the button only if its own field is non-empty and the other
                // tag is true, then records its own state. Example: typing a phone number sets
                // tag1 true but leaves the button off because tag2 is false. Typing a password
                // then finds tag1 true and enables it, and clearing either field disables it
                // again.
                if (!isEmpty && (Boolean) btn_login.getTag(R.string.tag_id2))
                    btn_login.setEnabled(true);
                else
                    btn_login.setEnabled(false);
                btn_login.setTag(R.string.tag_id1, !isEmpty);
            }
        };

        TextInputWatcher.TextListener txtListener2 = new TextInputWatcher.TextListener() {
            @Override
            public void txtChangeListener(boolean isEmpty) {
                if (!isEmpty && (Boolean) btn_login.getTag(R.string.tag_id1))
                    btn_login.setEnabled(true);
                else
                    btn_login.setEnabled(false);
                btn_login.setTag(R.string.tag_id2, !isEmpty);
            }
        };

        edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(txtListener1));
        edit_pwd.addTextChangedListener(new TextInputWatcher(edit_pwd).setTextInputListener(txtListener2));
    }

    @Override
    protected void onBackBtnClick() {
    	// In linkage mode with a kicked user, the toolbar back button exits the whole app instead
    	// of returning to the previous screen.
    	if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()) {
            ActivityManagement.getInstance().AppExit(this, isPhoneUser);
    	} else {
            super.onBackBtnClick();
    	}
    }

    @Override
    public void onBackPressed() {
    	// Same rule as onBackBtnClick, applied to the system back key.
    	if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()) {
    		ActivityManagement.getInstance().AppExit(this, isPhoneUser);
    	} else {
    		super.onBackPressed();
    	}
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when both fields hold text, which in practice means values prefilled from
        // extras. A logged-in phone user with that name (spaces removed) is saved and taken
        // straight to the list page, and a logged-in non-phone user gets the number error.
        // Otherwise a normal login is started; LoginBtnClick ignores its view argument, so null is
        // acceptable.
        if (edit_phone.getText().toString().length() > 0 && edit_pwd.getText().toString().length() > 0) {
            UserInfo userInfo = CLib.UserLookupbyUsername(edit_phone.getText().toString().replaceAll(" ", ""));
            if (userInfo != null && userInfo.is_login) {
                if (userInfo.is_phone_user) {
                    SQLiteUtils.update_or_insert_user(this, userInfo, true, 0);
                    UIHelper.showWujiaListPage(PhoneLoginActivity.this, userInfo.UserHandle, true);
                } else {
                    dismissLoginPop();
                    AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
                }
            } else {
                LoginBtnClick(null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) always closes the account dropdown. In linkage
        // mode, while the loading popup shows, it also cancels the attempt by removing the timeout
        // and logging the user out, and returns true so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dismissAccountPop();
            if(ConfigUtils.is_support_linkage) {
                if(mPopLogin != null && mPopLogin.isShowing()) {
                    mPopLogin.dismiss();
                    TimeOutHandler.removeMessages(0);
                    LinkageManager.getInstance().userLogout(str_phone);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void showProgress() {
        // Base-class hook that shows the loading popup and posts the timeout, the same pair
        // LoginBtnClick uses.
        showLoginPop();
        TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initPopwindow() {
        // 创建PopWindow
        mAccountPop = new PopupWindow(userList, edit_phone.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountPop.setOutsideTouchable(true);

    }

    // 用户账号列表显示
    class PopupAccountAdapter extends BaseAdapter {

        private Context mContext;

        public PopupAccountAdapter(Context act) {
            mContext = act;
        }

        @Override
        public int getCount() {
            // Reads the activity's Accounts list, which MoreAccountClick replaces with a fresh
            // query; notifyDataSetChanged must follow each replacement.
            return Accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so the views are looked up only
            // once per row view.
            AccountHolder holder = null;
            if (convertView == null) {
                convertView = getLayout(R.layout.liststyle_main);
                holder = new AccountHolder();
                holder.initAccountHolder(convertView);
                AppStyleManager.setListItemClickSelectorStyle(PhoneLoginActivity.this, holder.bar);
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }
            UserInfo user = Accounts.get(position);
            holder.image.setVisibility(View.VISIBLE);

            holder.username.setText(user.username);
            bitmapUtils.display(holder.image, R.drawable.bind_phone_incon);
            bitmapUtils.display(holder.delete, R.drawable.com_navigation_del);

            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setClickable(true);
            // Listeners are attached again on every bind so they capture the position this row
            // shows now, not the one it showed before recycling.
            addClickListener(holder, position);
            return convertView;
        }

    }

    private class AccountHolder {
        public ImageView image;
        public TextView username;
        public ImageView delete;
        public View bar;

        public void initAccountHolder(View v) {
            // A null row view leaves every holder field null.
            if (v != null) {
                image = (ImageView) v.findViewById(R.id.img_list_defualt);
                username = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
                delete = (ImageView) v.findViewById(R.id.img_item_choose);
                bar = v.findViewById(R.id.rel_list_defualt);
            }
        }
    }

    private void addClickListener(AccountHolder holder, int position) {
        // The position is captured when the row is bound; a delete calls notifyDataSetChanged,
        // which rebinds the rows so later taps use the new positions.
        final int pos = position;
        holder.bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UserInfo user = Accounts.get(pos);
                // The account name is set before the password, so any clearing set off by the
                // phone-field watcher happens before the password is filled in.
                edit_phone.setText(user.username);
                edit_phone.setSelection(user.username.length());
                // In linkage mode with saved passwords, the stored password is used only when it
                // is non-empty; otherwise the password field keeps its current text. Phone mode
                // uses the password held in UserInfo.
                if (ConfigUtils.is_support_linkage && is_support_save_pwd) {
                    //如果支持保存密码的话,则从本地获取使用过的用户密码
                    String pwd = ConfigUtils.getLinkageUserPwd(user.username);    
                    if (pwd != null && !pwd.isEmpty()) {
                        edit_pwd.setText(pwd);
                        edit_pwd.setSelection(pwd.length());
                    }
                } else {
                    edit_pwd.setText(user.password);
                    edit_pwd.setSelection(user.password.length());
                }

                if (mAccountPop.isShowing())
                    mAccountPop.dismiss();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UserInfo mUser = Accounts.get(pos);
                // Removes the account from the database and from the list shown. When the last one
                // goes, the dropdown is closed instead of refreshed.
                SQLiteUtils.remove_user(getApplicationContext(), mUser);
                Accounts.remove(pos);
                if (Accounts.size() == 0) {
                    if (mAccountPop.isShowing())
                        mAccountPop.dismiss();
                } else {
                    userListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // A null view or an unlisted id does nothing.
        if (v != null) {
            switch (v.getId()) {
            case R.id.btn_loginphone_more:
                MoreAccountClick(v);
                break;
            case R.id.btn_loginphone_login:
                LoginBtnClick(v);
                break;
            case R.id.txt_loginphone_problem:
                ProblemTxtClick(v);
                break;
            case R.id.btn_loginphone_save:
                onClickOtherLogin(v);
                break;
            case R.id.rel_phone_login:
                OnClickBg(v);
                break;
            case R.id.txt_loginphone_register_linkage_user:
                OnClickRegisterLkUser();
                break;
            }
        }
    }

     private void OnClickRegisterLkUser() {
    	 // Opens the captcha page in register mode with is_v3_login true and forwards the kick
    	 // flag. Finishing here takes the login screen off the back stack.
    	 Intent intent = new Intent();
    	 Bundle bundle = new Bundle();
    	 bundle.putBoolean("isRegister", true);
    	 bundle.putBoolean("is_v3_login", true);
    	 intent.putExtra("IsKickedReloginFail", isKickedReloginFail);
    	 intent.setClass(this, PhoneInputCaptchaActivity.class);
    	 intent.putExtras(bundle);
    	 startActivity(intent);
    	 finish();
     }

    public void MoreAccountClick(View v) {
        // The saved accounts are queried again on every tap, so deletions and new logins show up.
        // The same button then toggles the dropdown.
        Accounts = SQLiteUtils.get_phone_user(this);
        userListAdapter.notifyDataSetChanged();
        if (mAccountPop == null) {
            initPopwindow();
        }
        if (mAccountPop.isShowing()) {
            mAccountPop.dismiss();
        } else {
            userListAdapter.notifyDataSetChanged();
            userList.setSelectionFromTop(scrollPos, scrollTop);
            // The dropdown reopens at the remembered scroll position, anchored under the phone
            // field and lifted 3 px.
            mAccountPop.showAsDropDown(edit_phone, 0, -3);
        }
    }

    // 点击页面背景时，dismiss用户账号列表
    public void OnClickBg(View v) {
        dismissAccountPop();
    }

    // 点击登陆按钮
    public void LoginBtnClick(View v) {
        dismissAccountPop();  // 如果显示用户列表，弹出登录框时：dismiss用户列表对话框
        dissmissSoftKeyborad(); // 弹出登录框，dismiss软键盘
        // Spaces are removed from the account, for example "138 0000 0000" becomes "13800000000",
        // while the password is used exactly as typed.
        str_phone = edit_phone.getText().toString().replace(" ", "");
        str_pwd = edit_pwd.getText().toString();

        if (str_phone.length() <= 0){
            AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
            return;
        }

        if (str_pwd.length() <= 0){
            AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_pwd));
            return;
        }

        System.out.println("---MyUtils.isPhoneNumber(str_phone): " + str_phone +":"+ MyUtils.isPhoneNumber(str_phone));
        UserInfo user = new UserInfo();
        if(ConfigUtils.is_support_linkage) {
            lastLkUser = LinkageManager.getInstance().getUserName();            
            // Treats the attempt as a repeat, showing a notice and starting nothing, only when the
            // typed name matches LinkageManager's current user and that user has no failed login,
            // password error, kick or local loginErr.
            if (lastLkUser != null && str_phone.equals(lastLkUser)&& 
                    !LinkageManager.getInstance().isUserLoginFailed() && 
                    !LinkageManager.getInstance().isUserPwdErr() &&
                    !LinkageManager.getInstance().isUserKicked() &&
                    !loginErr) {
                
                AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
            	return;
            }
            
            //联动支持保存密码,登录后保存
            if (is_support_save_pwd) {
                // The password is stored before the attempt, so it stays saved even if the login
                // later fails.
                ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
            }
            
            Log.Activity.d("userLogin name:" + str_phone);
            int ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
            Log.Activity.d("userLogin ret:" + ret);
            // When the call is refused, only the error is shown: no popup, no timeout, and
            // loginErr keeps its value.
            if (ret != CLib.RS_OK) {
                AlertToast.showAlert(this, getString(R.string.sys_login_err));
            } else {
                //记录当前用户名,以用于判断本次登录是否为多次登录
                LinkageManager.getInstance().setLastUserName(str_phone);
                loginErr = false;
                
            	showLoginPop();
            	TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
            }
        } else {
            if (MyUtils.isPhoneNumber(str_phone)) {
	            // ClUserLogin fills the handle into user. A failure with handle 0 leaves nothing
	            // to retry, so the attempt stops with an error. A failure that still returned a
	            // handle is retried through ClUserRelogin, and the flow keeps waiting.
	            int ret = CLib.ClUserLogin(user, str_phone, str_pwd, 1);
	            if (ret != CLib.RS_OK && user.UserHandle == 0) {
	            	AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
	            	return;
	            } else if (ret != CLib.RS_OK) {
	            	CLib.ClUserRelogin(user.UserHandle); 
	            }
	            showLoginPop();
	            // Saving the handle lets CallbackHandler accept events for this login only.
	            phone_handle = user.UserHandle;
	            CLib.AddUser(user);
	            TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
            } else {
            	AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
            }
        }
    }

    // 显示查询用户登录状态的对话框
    private void showLoginPop() {
        // The null check covers calls made before initViews, and the isShowing check stops the
        // popup from being shown twice.
        if (mPopLogin != null && !mPopLogin.isShowing()) {
               mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }

    // 点击问题时
    public void ProblemTxtClick(View v) {
        // Opens the number-entry page in non-register mode with the current is_v3_login; unlike
        // registration, this screen stays on the back stack.
        dismissAccountPop();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_v3_login", is_v3_login);
        bundle.putBoolean("isRegister", false);
        intent.setClass(this, PhoneInputNumActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 点击其他登录方式
    public void onClickOtherLogin(View v) {
        dismissAccountPop();
        Intent intent = new Intent(this, DeviceLoginActivity.class);
        startActivity(intent);
    }

    // dismiss用户账号列表对话框
    private void dismissAccountPop() {
        if (mAccountPop != null && mAccountPop.isShowing())
            mAccountPop.dismiss();
    }

    // dismiss查询用户登录对话框
    private void dismissLoginPop() {
        if (mPopLogin != null && mPopLogin.isShowing()) {
               mPopLogin.dismiss();
        }
    }

    // dismisss软键盘
    private void dissmissSoftKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the login button's window token. HIDE_NOT_ALWAYS leaves a keyboard that was opened
        // with SHOW_FORCED on screen.
        imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 处理登录相关回调消息
    @Override
    public void CallbackHandler(int cmd, int obj_handle, int err_code) {
        // The base class handles each event first.
        super.CallbackHandler(cmd, obj_handle, err_code);
        
        // 联动模式下不检查句柄
        if (ConfigUtils.is_support_linkage || phone_handle == obj_handle) {                    
            System.out.println("---Integer.toHexString(obj_handle): " + Integer.toHexString(obj_handle) + " event = " + cmd);
            switch (cmd) {
	            // Only the timeout is removed; the loading popup stays open.
	            case CLib.UE_LOGIN_OFFLINE:
                    // 用户注册完成
                    // 去除超时检测
                    TimeOutHandler.removeMessages(0);
	                break;
	            case CLib.UE_LOGIN_ONLINE:
                    // 用户登录完成
                    // 去除超时检测
                    TimeOutHandler.removeMessages(0);
                    
                    // The one-shot flag stops repeated online events from opening the main page
                    // twice. If the handle can no longer be found, nothing happens and the popup
                    // stays.
                    if (allow_to_mainpage) {
                        allow_to_mainpage = false;

                        // 查询该用户句柄是否依然存在
                        UserInfo user = CLib.UserLookup(obj_handle);
                        if (user != null) {
                            System.out.println("--user.is_phone_user: " + user.is_phone_user);
                            if (user.is_phone_user) {
                                // 外网用户登录，直接跳转
                                if (is_v3_login) {
                                    //　替换为ｖ３插座,改变账号用户标志
                                    user.addAPlugV3(user, getBaseContext());
                                    ihomePref.edit().putBoolean("v3_phone_user", true).commit();
                                    if (!ConfigUtils.getAirPlugIsPhoneUser()) {
                                        ConfigUtils.setAirPlugIsPhoneUser();
                                    }
                                }
                                SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
                                dismissLoginPop();
                                UIHelper.showWujiaListPage(PhoneLoginActivity.this, obj_handle, true);
                                ihomePref.edit().putBoolean("not_first_login", true).commit(); // 记录本地已登录
                            } else {
                                // A non-phone user only has the popup closed; no message is shown.
                                dismissLoginPop();
                            }
                        }
                    }
                    break;
	            // All three events fall through to gotoLinkageTab, which checks readiness itself,
	            // so repeated or early events do nothing.
	            case CLib.LA_USER_CHANGED:
	            case CLib.LA_HOME_CHANGED:
	                // ! 联动用户登录/重连成功
	            case CLib.LA_PHONE_LOGIN_SUCCESS:
                    // ! 获取到联动用户的信息分支处理
                    gotoLinkageTab();
                    break;
	            // Handled in phone mode only. The handle is logged out, and its last_err picks the
	            // message, or the generic error if the handle is gone. allow_to_mainpage is reset
	            // so the next successful login can still open the main page.
	            case CLib.UE_LOGIN_ERROR:
	                // ! 手机用户由于密码错误而登陆失败 
	                if (!ConfigUtils.is_support_linkage) {
	                    TimeOutHandler.removeMessages(0);
	                    CLib.ClUserLogout(obj_handle);
	                    
                        UserInfo user_fail = new UserInfo();
                        user_fail = CLib.UserLookup(obj_handle);
                        if (user_fail != null) {
                            showErrAlert(user_fail.last_err);
                        } else {
                            AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_err));
                        }
                        allow_to_mainpage = true;
                        dismissLoginPop();
	                }
	                break;
	            case CLib.LA_PHONE_LOGIN_FAILED:
	                // ! 联动用户登录失败
	                loginErr = true;
	                Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + err_code);
	                dismissLoginPop();
	                TimeOutHandler.removeMessages(0);
	                // The generic error is shown only when showLinkageErrMsg returns empty or null
	                // text.
	                if (TextUtils.isEmpty(LinkageCommunityUtils.showLinkageErrMsg(this, err_code))) {
	                    AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_err));
	                }
	                break;
                case CLib.LA_KICKED_BY_OTHER_USER:
                    // Only closes the popup and cancels the timeout; navigation is left to the
                    // login-success events.
                    dismissLoginPop();
                    TimeOutHandler.removeMessages(0);
                    //联动跳转由登录成功进行处理
                    break;
	            default:
	                break;
            }
        }
    }

    /** 登录出现异常时,弹出提示语 */
    private void showErrAlert(int lastErr){
        // Maps the login error codes to their own messages; any other code gets the generic
        // info_login_err text.
        switch (lastErr)
        {
            case CLib.ULGE_BAD_NICKNAME:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_wrongnickname));
                break;
            case CLib.ULGE_BAD_PASSWORD:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_wrongnickpwd));
                break;
            case CLib.ULGE_NEED_BIND:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.bind_tip));
                break;
            case CLib.ULGE_FULL_BIND:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.bind_full));
                break;
            case CLib.ULGE_BAD_SN:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_wrongsn));
                break;
            case CLib.ULGE_BAD_PHONE_NUM:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_noregister));
                break;
            case CLib.ULGE_NETWORK_ERROR:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_dev_net_err));
                break;
            case CLib.ULGE_SERVER_BUSY:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_dev_server_busy));
                break;               
            default:
                AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_err));
                break;
        }
    }

    /**
     * 跳转到主界面,需要检查防止多次跳转
     */
    private void gotoLinkageTab() {
    	// Proceeds only once, only while LinkageManager reports the typed user's info as ready,
    	// and never after a failed attempt.
    	if ( (alreadyGoLinkageTab) ||
    		 (!LinkageManager.getInstance().isUserInfoReady(str_phone)) ||
    		 loginErr) {
    		return;
    	}
    	
    	String userName = LinkageManager.getInstance().getUserName();
    	// Ignores callbacks that arrive while a different user is LinkageManager's current user.
    	if (userName == null || !userName.equals(str_phone)) {
    		return;
    	}
    	
    	Log.Activity.d("联动用户登录成功!");
    	
        // The flag is set before navigating so re-entrant callbacks stop at the first check.
        alreadyGoLinkageTab = true;
        TimeOutHandler.removeMessages(0);
        dismissLoginPop();
        
        // 进入联动模式下设置的主界面
        ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
        // Any existing LinkageTabActivity is finished first so a single fresh one is opened; this
        // screen then finishes.
        UIHelper.showPage(PhoneLoginActivity.this, LinkageTabActivity.class, new Bundle());
        
        finish();
    }
}
