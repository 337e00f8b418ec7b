/*
 * Holds the app's feature switches and persisted user settings in one process-wide object. The
 * single instance is built on the first getInstance call. Its constructor copies boolean and
 * string flags from the app's resources over the field defaults, opens the private "iHome"
 * SharedPreferences store, reads the app version, and registers the supported languages with
 * LanguageManager. After that, initAppType and the setOEM setters can overwrite flags, but only in
 * memory, while the getter and setter pairs read and write single preference keys and commit
 * synchronously. Unread alarm messages and the CLibInfo reference live only in memory and are lost
 * when the process ends.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ListView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.skin.Skin;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config{
    /** ***********************定义应用基本平台信息 start************************************************** */
    public static final byte APP_TYPE_DEFUALT = 0; // 默认应用
    /**
     * initAppType acts specially only on APP_TYPE_YI_LIN and the value 5. Any other type is only
     * recorded.
     */
    public static final byte APP_TYPE_INTEL_HOME = 1; // 智慧家庭平台
    public static final byte APP_TYPE_SMART_HOME = 2; // 智能家居平台
    public static final byte APP_TYPE_AIR_PLUG = 3; // 空气插座
    public static final byte APP_TYPE_YI_LIN = 4;
    public static final byte APP_TYPE_HTC = 5;
    public static final byte APP_TYPE_QPCP = 6;
    public static final byte APP_TYPE_LINKAGE = 7;

    /** **********************定义应用基本平台信息 end**************************************************** */
    public static final float MinVersionGalaxywnd = 7f;
    public static final float MinVersionPublic = 2f;
    /**
     * DataConversionForOldVersion compares the stored version against this threshold, so a stored
     * version below 2 triggers its migration.
     */
    public static final float MinVersionLVC = 2f;

    /** ****************************控制使用基本平台 start****************************************************** */
    public static final String APPTYPE = "public";
    public static final String APPTYPE_GOOGLE = "googleplay";
    public static final String APPTYPE_PUBLIC = "acpartner";
    public static final String APPTYPE_GALAXY = "808";
    public static final String SERVER_IP = "";
    // 支持灯遥控
    public static final boolean IS_SUPPORT_LAMP_RMT_CTRL = true;
    // 控制是否支持射频
    public static final boolean IS_SUPPORT_RF = true;
    public static final boolean IS_AIRPLUG_ONLY = true;
    public static final boolean IS_AIRPLUG_DEVICELOGIN = false;
    // 是否support XIAOMI push
    public static final boolean SUPPORT_XIAOMI_PUSH = false;
    // 选择平台联接入IA YCYT Oil
    public static final boolean SUPPORT_IA_YCYTOil_ONLY = false;
    public static final boolean SUPPORT_IA_YCYTOil = true;
    public static final boolean SUPPORT_IA_CHIFFOA9 = true;
    public static final boolean SUPPORT_DAEMON_THREAD = true;
    /** ****************************控制使用基本平台 end ****************************************************** */

    /** *********************联动 config ******************************************************** */
    public static final String SF_LOGOUT_KEY = "config.logout";

    //是否发送CrashLog记录文件
    public static final boolean SENDCRASH_LOG = false;
    public static final int FASTCLICK_TIME = 1000;
    //密码加密种子
    public static final int DEF_PWD_ENCRYPT_SEED = 0;
    /** ****************************** the end of 联动 config ********************************* */

    //空气插座产品配置通道
    public static final String VENDORID_GALAXY = "ixnezo";
    public static final String VENDORID_PUBLIC = "nologo";
    /**
     * Copies APPTYPE, so vendorid holds "public".
     */
    public static final String vendorid = Config.APPTYPE;
    public static final String DEFAULT_VENDER_ID = "nologo";

    /**
     * setSystemDiyEqSort stores only these two values and turns anything else into
     * EQ_SORT_BY_AREA.
     */
    public static final int EQ_SORT_BY_AREA = 1;//区域分类，排序
    public static final int EQ_SORT_BY_TYPE = 2;//设备分类，排序

    /**
     * TEMP_UNIT_NONE is the default read when no unit is stored. getTempUnit then derives 1 or 2
     * from the language instead.
     */
    public static final int TEMP_UNIT_NONE = 0; // 默认不设置
    public static final int TEMP_UINT_CENTI = 1;// 摄氏
    public static final int TEMP_UINT_FAH = 2;// 华氏

    /**
     * Although static, the constructor assigns it from a resource boolean, so once the instance
     * exists it reflects that resource.
     */
    public static boolean IS_SUPPORT_WUKONG_PANEL = true;//是否支持悟空面板
    /**
     * OEM 接入方自定义 AirPlug Menu
     */
    public static interface ListMenuOemCustomInterface {
        /**
         * setListMoreMenu calls this only when an implementation has been assigned to
         * menuOemCustomInterface.
         */
        void setMoreMenu(MoreMenu menu);
    }

    /**
     * OEM 接入方自定义 AirPlug Menu HeaderView
     */
    public static interface ListMenuHeaderViewCustomInterface {
        /**
         * setListMoreMenuHeaderViewCustom calls this, and its return value tells the caller
         * whether the hook ran.
         */
        void setListHeaderView(ListView listView);
    }
    
    /**
     * Implementations are kept in bannerImgCustomInterface, and no method in this class calls
     * them.
     */
    public static interface ListBannerImgCustomInterface {
        /**
         * 界面初始化前获取广告栏链接
         */
        String[] getWebUrls(Context context);

        /**
         * 界面初始化前获取广告栏图片
         */
        int[] getImgResIds(Context context);
    }

    /**
     * The shared instance, created lazily by getInstance(Context). It is public and non-final, so
     * assigning it replaces the shared state for every caller.
     */
    public static Config _instance = null;
    private final String PREF_IHOME = "iHome";

    public Skin Skin;
    public Skin[] Skin_list;

    /**
     * The private "iHome" store behind nearly every getter and setter. It is opened in the
     * constructor before initLocalVersion, which reads from it.
     */
    private SharedPreferences ihomePref;
    private Context context;

    /**
     * Key prefixes: per-device and per-dns keys are built by appending a serial or dns string to
     * these.
     */
    private final String config_options_MaxMsgExcepteNum = "MaxMsgExcepteNum_";
    private final String config_options_MaxUUID = "MaxUUID_";
    private final String config_options_SystemDiy = "SystemDiy";
    private final String config_options_eq_sort = "EqSort";
    private final String config_options_temp_uint = "temp_unit";
    private final String config_floating_window = "floating_window";
    private final String config_XMPush_regid = "XMPUSH_REGID";
    private final String config_linkage_user="config_linkage_user";
    private final String config_linkage_run_once = "linkage_run_once";
    private final String config_linkage_module_time = "linkage_module_time";

    /**
     * Not read from resources. The constructor overwrites the flags that follow with resource
     * booleans of matching names.
     */
    public byte clib_app_type = APP_TYPE_AIR_PLUG;
    public boolean is_support_gohome = true;
    public boolean is_copy_no_support_dev = false;
    public boolean is_support_debug = true;
    public boolean is_support_chinese = true;
    public boolean is_support_white_bg_menu = true;

    public boolean is_support_linkage = true;
    public boolean is_support_temp_set = true;
    public boolean is_support_group = true;
    public boolean is_support_share = true;
    public boolean is_support_phone = true;
    //是否使用自定义的关于APP页面
    public boolean use_local_about = true;
    // 是否支持切换主题功能
    public boolean is_switch_theme = true;
    // 是否支持菜单设置功能
    public boolean is_support_setting = true;
    public boolean is_support_background = true;


    // 是否支持主页面添加时指引界面
    public boolean is_support_add_guide = false;// 默认不支持
    // 是否支持主页面上部显示横幅广告
    public boolean is_support_banner = true;
    public boolean is_expo = false;

    public boolean is_support_sliding_left_menu_list = false;//是否支持侧滑列表
    public boolean is_support_history = true;//是否支持上下线日志
    public boolean is_huton_expo = false;
    public boolean is_hutlon_support_server_history = true;//是否支持拉取服务器上下线日志

    public boolean is_support_show_about_detail = false;//是否支持关于页面的公司详细信息显示。


    public boolean is_support_dev_display_stat = true;
    public boolean is_support_label = true;
    public boolean is_support_child_lock = true;//是否支持童锁
    public boolean is_support_ad = true;//是否支持广告
    public boolean is_support_guide = true;//是否支持引导

    public boolean is_show_declare_activity = true;
    public String privacy_policy_url = "http://app.vendor.example/app_license/license.php?lang=LANGUAGE&s=NEW&r=OLD";

    public boolean is_support_show_main_tag_area = false;//是否支持首页区域分类显示，即区域tag机制

    public boolean is_support_detect = true;//是否支持物联感知

    public boolean is_support_linkage_tab_page = true;//是否支持linkage的tab切换页面

    public boolean is_support_main_page_guide = true;//是否支持首页的引导

    public boolean is_support_quick_btn = true;//是否支持首页的快捷键

    /**
     * Null until OEM code assigns them. The menu helpers below check for null and do nothing when
     * no hook is set.
     */
    public ListMenuOemCustomInterface menuOemCustomInterface=null;
    public ListMenuHeaderViewCustomInterface menuHeaderViewCustomInterface=null;
    public ListBannerImgCustomInterface bannerImgCustomInterface=null;
    

    //是否支持自动跳转到控制界面
    public boolean is_support_auto_jump = true;

    public boolean is_support_scan_invite= false;//是否支持扫描邀请功能

    public boolean is_show_all_type;
    //是否支持应用的自升级功能
    public boolean is_support_app_upgrade= false;

    //是否支持展示airplug的webview界面
    public boolean is_support_show_airplug_webview = true;

    /**
     * The constructor replaces both with the airplug_vendorid and airplug_apptype string
     * resources, so these initial values do not survive construction.
     */
    public String airplug_vendorid = Config.VENDORID_GALAXY;// 默认
    public String airplug_apptype = Config.APPTYPE_GALAXY;// 默认
    public boolean supportFAQ = false;// 是否支持新的FAQ界面
    public boolean isGoogleType = false;// 是否是Google Play 类型

    /**
     * Set only by initAppType, and stays APP_TYPE_AIR_PLUG until then.
     */
    private int currentAppType = APP_TYPE_AIR_PLUG;
    // 当前版本号
    private float localVersion;
    /**
     * initLocalVersion fills this and localVersion. Both stay 0 if the package lookup fails.
     */
    private int versionCode;

    public LanguageManager languageManager ;

    //已登录状态下，c lib 是否已经初始化
    public boolean isClibInit = false;

    public String auto_build_oem_ad_id;

    /**
     * Held only in memory through setCLibInfo, and null until it is set.
     */
    private CLibInfo clib_info;

    /**
     * In-memory list of unread alarm messages that is never written to preferences. getUnreadPush
     * hands out this same list.
     */
    private List<AlarmMsg> UnreadAlarmLogs;

    /**
     * Uses the application context from CLibApplication, so it can be called where no Context is
     * at hand.
     */
    public static Config getInstance() {
        return Config.getInstance(CLibApplication.getAppContext());
    }


    /**
     * Private, so instances come only from getInstance. Each resource lookup replaces the matching
     * field's default, so the resource values stay in effect until initAppType or a setter changes
     * them.
     */
    private Config(Context context) {
        languageManager = LanguageManager.getInstance();
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
        Resources resources = context.getResources();
        this.is_support_debug = resources.getBoolean(R.bool.is_support_debug);
        this.is_support_chinese = resources.getBoolean(R.bool.is_support_chinese);
        this.is_support_white_bg_menu = resources.getBoolean(R.bool.is_support_white_bg_menu);

        this.is_support_linkage = resources.getBoolean(R.bool.is_support_linkage);
        this.is_support_temp_set = resources.getBoolean(R.bool.is_support_temp_set);
        this.is_support_group = resources.getBoolean(R.bool.is_support_group);
        this.is_support_share = resources.getBoolean(R.bool.is_support_share);

        this.is_support_phone = resources.getBoolean(R.bool.is_support_phone);
        this.use_local_about = resources.getBoolean(R.bool.use_local_about);
        this.is_switch_theme = resources.getBoolean(R.bool.is_switch_theme);
        this.is_support_setting = resources.getBoolean(R.bool.is_support_setting);
        this.is_support_background = resources.getBoolean(R.bool.is_support_background);
        this.is_support_add_guide = resources.getBoolean(R.bool.is_support_add_guide);
        this.is_support_banner = resources.getBoolean(R.bool.is_support_banner);
        this.is_expo = resources.getBoolean(R.bool.is_expo);
        this.is_support_sliding_left_menu_list = resources.getBoolean(R.bool.is_support_sliding_left_menu_list);

        this.is_support_auto_jump = resources.getBoolean(R.bool.is_support_auto_jump);
        this.is_support_scan_invite = resources.getBoolean(R.bool.is_support_scan_invite);

        this.is_show_all_type = resources.getBoolean(R.bool.is_show_all_type);
        this.is_support_app_upgrade = resources.getBoolean(R.bool.is_support_app_upgrade);
        this.is_support_show_airplug_webview = resources.getBoolean(R.bool.is_support_show_airplug_webview);

        this.supportFAQ = resources.getBoolean(R.bool.supportFAQ);
        this.isGoogleType = resources.getBoolean(R.bool.isGoogleType);

        this.is_support_history = resources.getBoolean(R.bool.is_support_history);
        this.is_huton_expo = resources.getBoolean(R.bool.is_huton_expo);
        this.is_hutlon_support_server_history = resources.getBoolean(R.bool.is_hutlon_support_server_history);

        this.is_copy_no_support_dev = resources.getBoolean(R.bool.is_copy_no_support_dev);

        this.is_support_dev_display_stat = resources.getBoolean(R.bool.is_support_dev_display_stat);

        this.is_support_show_about_detail= resources.getBoolean(R.bool.is_support_show_about_detail);
        this.is_support_child_lock= resources.getBoolean(R.bool.is_support_child_lock);
        // Writes the static flag through the instance.
        this.IS_SUPPORT_WUKONG_PANEL = resources.getBoolean(R.bool.is_support_wukong_panel);
        this.is_support_gohome = resources.getBoolean(R.bool.is_support_gohome);
        this.is_support_label = resources.getBoolean(R.bool.is_support_label);
        this.is_support_ad = resources.getBoolean(R.bool.is_support_ad);
        this.is_support_guide = resources.getBoolean(R.bool.is_support_guide);

        this.is_support_show_main_tag_area = resources.getBoolean(R.bool.is_support_show_main_tag_area);

        this.is_support_detect = resources.getBoolean(R.bool.is_support_detect);
        this.is_support_linkage_tab_page = resources.getBoolean(R.bool.is_support_linkage_tab_page);

        this.is_support_main_page_guide = resources.getBoolean(R.bool.is_support_main_page_guide);
        this.is_support_quick_btn = resources.getBoolean(R.bool.is_support_quick_btn);

        this.is_show_declare_activity = resources.getBoolean(R.bool.is_show_declare_activity);

        this.auto_build_oem_ad_id = resources.getString(R.string.auto_build_oem_ad_id);

        this.airplug_vendorid = resources.getString(R.string.airplug_vendorid);
        this.airplug_apptype = resources.getString(R.string.airplug_apptype);
        
        // Must come before initLocalVersion, which falls back to the stored "localVersion" value.
        ihomePref = context.getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
        initLocalVersion();
        UnreadAlarmLogs = new ArrayList<AlarmMsg>();
        
        // Maps the support_lang resource codes to LanguageId values. Example: {"en","de","zh"}
        // with default_lang "zh" registers [LANG_EN, LANG_ZH], skips "de" and sets LANG_ZH as the
        // default. With default_lang "de", no default is set.
        ArrayList<LanguageId> supportLanguage = new ArrayList<LanguageId>();
        String[] languageArray = resources.getStringArray(R.array.support_lang);
        String defLang = resources.getString(R.string.default_lang);
        // With an empty array, English and Chinese are registered as a fallback, and default_lang
        // is not applied.
        if (languageArray == null || (languageArray != null && languageArray.length <= 0)) {
            ArrayList<LanguageId> supportLanguageDef = new ArrayList<LanguageId>();
            supportLanguageDef.add(LanguageId.LANG_EN);
            supportLanguageDef.add(LanguageId.LANG_ZH);
            languageManager.setSupportLanguage(supportLanguageDef);
        } else {
            LanguageId defLangID = null;
            for (int i = 0; i < languageArray.length; i++) {
                LanguageId languageId = null;
                String lang = languageArray[i];
                // Only zh, en, fr and es are recognized. The comparison is exact and
                // case-sensitive, so any other spelling is dropped.
                if (lang.equals("zh")) {
                    languageId = LanguageId.LANG_ZH;
                } else if(lang.equals("en")) {
                    languageId = LanguageId.LANG_EN;
                } else if(lang.equals("fr")) {
                    languageId = LanguageId.LANG_FR;
                } else if(lang.equals("es")) {
                    languageId = LanguageId.LANG_ES;
                }
                if (languageId != null) {
                    supportLanguage.add(languageId);
                    // defLang is matched only against recognized codes, so a default outside the
                    // four is never applied. A code listed twice is added to the list twice.
                    if (!TextUtils.isEmpty(defLang) && lang.equals(defLang)) {
                        defLangID = languageId;
                    }
                }
            }
            // If nothing was recognized, setSupportLanguage is not called, so LanguageManager
            // keeps the list it already had.
            if (!supportLanguage.isEmpty()) {
                languageManager.setSupportLanguage(supportLanguage);
            }
            if (defLangID != null) {
                languageManager.setDefLanguage(defLangID);
            }
        }
        
    }

    public CLibInfo getCLibInfo() {
        return clib_info;
    }

    public void setCLibInfo(CLibInfo info) {
        this.clib_info = info;
    }
    /**
     * The first call's Context builds the instance, and contexts passed on later calls are
     * ignored.
     */
    public static Config getInstance(Context context) {
        if (_instance == null)
            _instance = new Config(context);
        return _instance;
    }

    /**
     * This and getIntPrefValue both return 0 for a missing key, so a stored 0 and an absent key
     * look the same.
     */
    public int restoreIntValue(String key) {
        return ihomePref.getInt(key, 0);
    }

    public int getIntPrefValue(String key) {
        return ihomePref.getInt(key, 0);
    }

    /**
     * 保存一个int值,直接提交到文件
     */
    public boolean saveIntPrefValue(String key, int value) {
        // Removing and then putting in one editor commits only the new value. commit writes
        // synchronously and returns false if the write failed.
        Editor editor = ihomePref.edit();
        editor.remove(key);
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 保存一个int值,direct commit
     */
    public void storeIntValue(int value, String key) {
        // The argument order is value then key, the reverse of saveIntPrefValue, and the commit
        // result is discarded.
        ihomePref.edit().putInt(key, value).commit();
    }

    /**
     * 保存一个boolean值,直接提交到文件
     */
    public boolean saveBooleanPrefValue(String key, boolean value) {
        // Follows the same remove-then-put pattern as saveIntPrefValue and returns the commit
        // result.
        Editor editor = ihomePref.edit();
        editor.remove(key);
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 获取一个boolean值
     *
     */
    public boolean getBooleanPrefValue(String key, boolean defVal) {
        return ihomePref.getBoolean(key, defVal);
    }

    public boolean isOemWoxter() {
        // Compares the vendor id exactly and case-sensitively, and gives false for an empty or
        // null id.
        return !TextUtils.isEmpty(this.airplug_vendorid) && this.airplug_vendorid.equals("Woxter");
    }

    public boolean isWujia() {
        return this.airplug_vendorid.equals(VENDORID_GALAXY);
    }

    /**
     * 获取设定的log系统维护的最大UUID
     *
     */
    public int getLogsMaxUUID(long sn) {
        // The key is "MaxUUID_" plus the serial as formatted by MyUtils.FormatSn, giving one value
        // per device. Returns 0 when none is stored.
        String devSn = MyUtils.FormatSn(sn);
        return ihomePref.getInt(config_options_MaxUUID + devSn, 0);
    }

    /**
     * 设置设定的log系统维护的最大UUID
     *
     */
    public void setLogsMaxUUID(long sn, int UUID) {
        String devSn = MyUtils.FormatSn(sn);
        ihomePref.edit().putInt(config_options_MaxUUID + devSn, UUID).commit();
    }

    /**
     * 获取设定的log系统维护的最大msgexpect
     *
     */
    public long getMsgMaxExcepteNum(String dns) {
        // Stores one long per dns string under "MaxMsgExcepteNum_" plus the dns, and returns 0
        // when absent.
        return ihomePref.getLong(config_options_MaxMsgExcepteNum + dns, 0);
    }

    /**
     * 设置设定的log系统维护的最大msgexpect
     *
     */
    public void setMsgMaxExcepteNum(String dns, long msgnum) {
        ihomePref.edit().putLong(config_options_MaxMsgExcepteNum + dns, msgnum).commit();
    }

	public boolean isLinakgeFirstRun() {
		// Reads true until setLinkageFirstRun stores false. Clearing the store in
		// DataConversionForOldVersion makes it read true again.
		return ihomePref.getBoolean(config_linkage_run_once, true);
	}

	public void setLinkageFirstRun() {
		ihomePref.edit().putBoolean(config_linkage_run_once, false).commit();
	}

	/**
	 * Records the type and, for the two types in the switch, overwrites resource-loaded flags in
	 * memory. Because of this, it also undoes earlier setOEM changes to those same flags.
	 */
	public void initAppType(int currentAppType) {
        this.currentAppType = currentAppType;

        switch (this.currentAppType) {
            case APP_TYPE_YI_LIN:
                initYilinAppConfig();
                break;
            case APP_TYPE_HTC:
                initHtcAppConfig();
                break;
            default:
                break;
        }
    }

    /**
     * Runs a migration when the stored "localVersion" is below MinVersionLVC (2) or a legacy "dns"
     * key exists. Example: a first install has no key, so 0 < 2 and the block runs. The final
     * write then stores the current version, e.g. 3.2, and later calls skip the block.
     */
    public void DataConversionForOldVersion() {
        float oldlocalVersion = ihomePref.getFloat("localVersion", 0);
        String dns = ihomePref.getString("dns", null);

        if (oldlocalVersion < MinVersionLVC || null != dns) {
            // Clearing drops every key this class keeps, including language, flags and saved
            // passwords, and also removes the "dns" key that can trigger this block.
            ihomePref.edit().clear().commit();	//清空旧版本 config.xml

            SQLiteHelper hp = SQLiteHelper.getInstance();
            hp.create_main_db(context);
            // Old users are read before DelTable drops the user table and are written back after
            // create_main_db recreates it. Reversing this order would lose them.
            ArrayList<UserInfo> datas = hp.get_all_old_user(context);

            // The uuid goes into ihome_p_uuid.txt in the app's files directory only when that file
            // does not already exist, so an existing file is kept.
            String uuid = hp.get_old_uuid(context);		//拷贝uuid到文件，对于早期手机用户uuid存在的方式，需要按需保留
            {
                if(uuid!=null) {
                    File uuidfile = new File(context.getFilesDir().getPath(), "ihome_p_uuid.txt");
                    if (!uuidfile.exists()) {
                        try {
                            uuidfile.createNewFile();
                            FileOutputStream out = new FileOutputStream(uuidfile);
                            out.write(uuid.getBytes("utf-8"));
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            // A write failure is only printed, and the user migration below still
                            // runs.
                            e.printStackTrace();
                        }
                    }
                }
            }

            hp.DelTable(context, "user");
            hp.create_main_db(context);

            if (null != datas) {
                for (int j = 0; j < datas.size(); j++) {
                    UserInfo user = datas.get(j);
                    // Each old user is reinserted, and the third argument is true when that user's
                    // last_err is above 0.
                    hp.update_or_insert_user(context, user, user.last_err > 0, 0);
                }
            }
        }
        // Written on every call, whether or not the migration ran, so the stored version tracks
        // the running app.
        ihomePref.edit().putFloat("localVersion", localVersion).commit();
    }

    public void setLanguage(String language) {
        ihomePref.edit().putString("language", language).commit();
    }

    public String getLanguage() {
        // Returns "default" until setLanguage stores a value.
        return ihomePref.getString("language", "default");
    }

    public String switchLanguage(String language, Context context) {
        // Delegates entirely to LanguageManager and does not change the language stored by
        // setLanguage.
        return languageManager.switchLanguage(context, language);
    }

    public boolean getSoundEnable() {
        // When nothing is stored, sound defaults to on, detect to off and vibrate to on.
        return ihomePref.getBoolean("is_air_plug_sound", true);
    }

    /**
     * 设置播放声音，true:启用;false:不启用
     */
    public boolean setSoundEnable(boolean enable) {
        return ihomePref.edit().putBoolean("is_air_plug_sound", enable).commit();
    }

    public boolean getDetectEnable() {
        return ihomePref.getBoolean("is_air_plug_detect", false);
    }

    public boolean setDetectEnable(boolean enable) {
        return ihomePref.edit().putBoolean("is_air_plug_detect", enable).commit();
    }

    public boolean getViabrateEnable() {
        return ihomePref.getBoolean("is_air_plug_vibrate", true);
    }

    public boolean setViabrateEnable(boolean enable) {
        return ihomePref.edit().putBoolean("is_air_plug_vibrate", enable).commit();
    }

    public void setOEMAppVendor(String vendor) {
        // The setOEM and setSupport setters change only in-memory fields. Nothing is saved, so a
        // new process gets the resource values again.
        airplug_vendorid = vendor;
    }

    public void setOEMAppType(String type) {
        this.airplug_apptype = type;
    }

    public void setOEMAppTheme(boolean enable_switch) {
        this.is_switch_theme = enable_switch;
    }

    public void setOEMAppAbout(boolean enable_local) {
        this.use_local_about = enable_local;
    }

    public void setSupportPhone(boolean enable_phone) {
        this.is_support_phone = enable_phone;
    }

    public void setSupportFAQ(boolean supportFAQ) {
        this.supportFAQ = supportFAQ;
    }

    public void setListMoreMenu(MoreMenu moreMenu) {
        // Does nothing when no OEM menu hook has been set.
        if(this.menuOemCustomInterface != null) {
            this.menuOemCustomInterface.setMoreMenu(moreMenu);
        }
    }
    
    public boolean setListMoreMenuHeaderViewCustom(ListView listView){
        // Returns true only when a header hook exists and was invoked.
        boolean flag=false;
        if(this.menuHeaderViewCustomInterface!=null){
            this.menuHeaderViewCustomInterface.setListHeaderView(listView);
            flag=true;
        }
        return flag;
    }

    // 未指定用户时使用默认键保存联动用户密码
    public String getLinkageUserPwd(String email){
        // The email itself is the preference key, and "linkage_user_passwd" is used when the email
        // is null or empty. The stored text goes to MyCrypt.decrypt_passwd with
        // DEF_PWD_ENCRYPT_SEED, matching the encrypt_passwd call in setLinkageUserPwd.
        String password= "";
        String key="linkage_user_passwd";
        if (email != null && !email.isEmpty()) {
            key=email;
        }

        password=MyCrypt.decrypt_passwd(Config.DEF_PWD_ENCRYPT_SEED, ihomePref.getString(key, ""));
        return password;
    }

    public boolean setLinkageUserPwd(String email, String password){
        // Chooses the key the same way as getLinkageUserPwd, so the two must keep this fallback in
        // step.
        String key="linkage_user_passwd";
        if (email != null && !email.isEmpty()) {
            key=email;
        }
        return ihomePref.edit().putString(key, MyCrypt.encrypt_passwd(Config.DEF_PWD_ENCRYPT_SEED, password)).commit();
    }

    public void setSystemDiy(Class<?>[] clz) {
        // A null array leaves the stored value untouched, and an empty array stores "". Names are
        // joined with "-", so {A.class, B.class} becomes "pkg.A-pkg.B".
        if(clz == null) return;
        String temp = "";
        for(int i = 0; i < clz.length; i++){
            if(i == clz.length-1){
                temp = temp + clz[i].getName();
            } else{
                temp = temp + clz[i].getName() + "-";
            }
        }
        ihomePref.edit().putString(config_options_SystemDiy, temp).commit();
    }
    public String[] getSystemDiy() {
        // Splits on "-" to undo setSystemDiy. With nothing stored, "".split gives a one-element
        // array holding "", not an empty array.
        String[] diy = ihomePref.getString(config_options_SystemDiy, "").split("-");
        if(diy == null){
            return null;
        }
        return diy;
    }

    public void setSystemDiyEqSort(int sort) {
        int s = sort;
        // Any other value, e.g. 5, is stored as EQ_SORT_BY_AREA (1).
        if(sort != EQ_SORT_BY_AREA && sort != EQ_SORT_BY_TYPE){
            s = EQ_SORT_BY_AREA;
        }
        ihomePref.edit().putInt(config_options_eq_sort, s).commit();
    }

    public int getSystemDiyEqSort() {
        // Defaults to area sorting when unset.
        return ihomePref.getInt(config_options_eq_sort, EQ_SORT_BY_AREA);
    }

    public void setTempUnit(int unit) {
        // Stored as given, with no range check.
        ihomePref.edit().putInt(config_options_temp_uint, unit).commit();
    }

    /**
     * 获取温度单位,如果没有设置就按中文摄氏度，其他英文华氏度处理
     */
    public int getTempUnit() {
        // A unit is derived only when none is stored, and the derived unit is not saved. Example:
        // with nothing stored and a device locale of "zh" in use, the result is TEMP_UINT_CENTI
        // (1). Any other language, e.g. "en", gives TEMP_UINT_FAH (2).
        int ret = ihomePref.getInt(config_options_temp_uint, TEMP_UNIT_NONE);
        if (TEMP_UNIT_NONE == ret) {
            String lang = getLanguage();
            // Falls back to the device locale when LanguageManager does not report the stored
            // language as supported.
            if (!languageManager.isSupportLanguage(lang)) {
                lang = Locale.getDefault().getLanguage();
            }
            if (lang.equals("zh")) {
                ret = TEMP_UINT_CENTI;
            } else {
                ret = TEMP_UINT_FAH;
            }
        }
        return ret;
    }

    public void setShowFloatTip() {
        // A one-way flag: no method here stores false again.
        ihomePref.edit().putBoolean(config_floating_window, true).commit();
    }

    public boolean haveShowFloatTip() {
        return ihomePref.getBoolean(config_floating_window, false);
    }

    public boolean isExitSafely() {
        // Kept under SF_LOGOUT_KEY, and false until setExitSafely stores a value.
        return ihomePref.getBoolean(SF_LOGOUT_KEY, false);
    }

    public void setExitSafely(boolean is_exit) {
        ihomePref.edit().putBoolean(SF_LOGOUT_KEY, is_exit).commit();
    }

    /**
     * to check if the app supports the given device type and subtype.
     */
    public boolean isAppSupportDevice(int typeid, int dev_subtype) {
        // Delegates to the device-type callback registered with ShareData. This class holds no
        // device list of its own.
        return ShareData.getDevTypeCallback().isSupportDev(typeid, dev_subtype);
    }

    public boolean getPushEnable(String sn) {
        // One flag per serial string, keyed as the serial plus "_push". Push is on by default.
        return ihomePref.getBoolean(sn+"_push", true);
    }

    public boolean setPushEnable(String sn, boolean enable) {
        return ihomePref.edit().putBoolean(sn+"_push", enable).commit();
    }

    public boolean getAirPlugIsPrompted() {
        // Another one-way flag that defaults to false.
        return ihomePref.getBoolean("air_plug_phone_manager", false);
    }

    public void setAirPlugIsPrompted() {
        ihomePref.edit().putBoolean("air_plug_phone_manager", true).commit();
    }

    public boolean getAirPlugIsPhoneUser() {
        // When linkage is supported, this returns false whatever is stored. isPrefPhoneUser reads
        // the raw value instead.
        if (!is_support_linkage) {
            return ihomePref.getBoolean("is_air_plug_phone_user", false);
        } else {
            return false;
        }
    }

    public void setAirPlugIsPhoneUser() {
        // Does nothing when linkage is supported, whereas setPrefPhoneUser writes the same key
        // without that check.
        if (!is_support_linkage) {
            ihomePref.edit().putBoolean("is_air_plug_phone_user", true).commit();
        }
    }

    public boolean isPrefPhoneUser() {
        return ihomePref.getBoolean("is_air_plug_phone_user", false);
    }

    public  boolean isWujiaListInTabPage() {
        // getAirPlugIsPhoneUser is false whenever linkage is on, so the second clause equals
        // is_support_linkage. For example, with group off and linkage on, the result is true.
        return is_support_group || (is_support_linkage && !getAirPlugIsPhoneUser());
    }

    public void setPrefPhoneUser(boolean is_phoneuser) {
        ihomePref.edit().putBoolean("is_air_plug_phone_user", is_phoneuser).commit();
    }

    /**
     * 是否有新的app版本需要升级
     *
     * @return true: 有    false:无
     */
    public boolean getAppUpgradeEnable() {
        // Defaults to true, so an upgrade is reported as available until false is stored.
        return ihomePref.getBoolean("isNewAppVersion", true);
    }

    public boolean setAppUpgradeEnable(boolean isNew) {
        return ihomePref.edit().putBoolean("isNewAppVersion", isNew).commit();
    }

    /**
     * 获取新的App版本
     */
    public String getAppNewVersion() {
        // Returns an empty string when no version has been saved.
        return ihomePref.getString("appNewVersion", "");
    }

    public boolean setAppNewVersion(String newVersion) {
        return ihomePref.edit().putString("appNewVersion", newVersion).commit();
    }

    public boolean getUpdateAlert() {
        // Shows the update alert by default.
        return ihomePref.getBoolean("is_show_update_alert", true);
    }

    public boolean setUpdateAlert(boolean isShow) {
        return ihomePref.edit().putBoolean("is_show_update_alert", isShow).commit();
    }

    /**
     * 获取上一次提交的小米的regid
     */
    public String getXMPushRegID() {
        return ihomePref.getString(config_XMPush_regid, "");
    }

    public boolean getShowGuide(){
        // The guide shows when the saved version name is empty or differs from the running one.
        // Example: saved "3.1" and running "3.2" gives true. After setShowGuide(false) saves
        // "3.2", it gives false.
        String version = ihomePref.getString("show_guide_versionname", "");
        if (version.isEmpty() || !version.equals(SystemInfo.getInstance().getVersionName())) {
            return true;
        }
        return false;
    }
    public void setShowGuide(boolean isfirst) {
        // Passing true clears the saved name so the guide shows again, and passing false records
        // the current version name.
        String sgn = true == isfirst ? "" : SystemInfo.getInstance().getVersionName();
        ihomePref.edit().putString("show_guide_versionname", sgn).commit();
    }

    /**
     * 保存小米regid
     */
    public void setXMPushRegID(String regID) {
        ihomePref.edit().putString(config_XMPush_regid, regID).commit();
    }

    public String getAirPlugBannerInfoDevSn() {
        // Returns an empty string when no serial has been saved.
        String sn = ihomePref.getString("is_air_plug_banner_sn", "");
        return sn;
    }

    public boolean setAirPlugBannerInfoDevSn(String sn) {
        return ihomePref.edit().putString("is_air_plug_banner_sn", sn).commit();
    }

    /**
     * 获取本地上一次保存的view type 界面格式
     */
    public int getAppStyle() {

        // Returns 0 when no style was saved.
        int style = ihomePref.getInt("is_air_plug_style", 0);

        return style;
    }

    public boolean setAppStyle(int style) {
        return ihomePref.edit().putInt("is_air_plug_style", style).commit();
    }

    public int getCurrentAppType() {
        // Stays APP_TYPE_AIR_PLUG until initAppType runs.
        return currentAppType;
    }

    public float getLocalVersion() {
        return localVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    private void initLocalVersion() {
        try {
            // versionName is read first. If the package lookup throws, versionCode and
            // localVersion keep their earlier values, which are 0 during construction.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Keeps only the text before the first space, so a version name of "3.2 beta" gives
            // 3.2. Only the leading "major" or "major.minor" number is parsed; a name without one
            // keeps the previously stored version.
            versionName = versionName.split(" ")[0].trim();
            Matcher m = Pattern.compile("^\\d+(\\.\\d+)?").matcher(versionName);
            localVersion = m.find() ? Float.parseFloat(m.group()) : ihomePref.getFloat("localVersion", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed, so construction still completes.
            e.printStackTrace();
        }
    }

    private void initHtcAppConfig() {
        // Overrides the resource values: the local about page is turned on and phone support is
        // turned off.
        use_local_about = true;
        is_support_phone = false;
    }

    private void initYilinAppConfig() {
        // Also replaces the vendor id with "yl", which the vendor checks above then compare
        // against.
        use_local_about = true;
        is_switch_theme = false;
        airplug_vendorid = "yl";
        is_support_phone = false;
    }

    public void addUnreadPush(AlarmMsg[] msgs) {
        // A null array is ignored. Messages are appended in order, duplicates included.
        if (null != msgs) {
            for (AlarmMsg log : msgs) {
                UnreadAlarmLogs.add(log);
            }
        }
    }

    public void clearUnreadPush(long sn) {
        // Walks backward so that removing index i does not shift entries not yet checked. Every
        // message with a matching dev_sn is removed.
        for (int i = UnreadAlarmLogs.size()-1; i >=0; --i ) {
            if (UnreadAlarmLogs.get(i).dev_sn == sn) {
                UnreadAlarmLogs.remove(i);
            }
        }
    }
    public void clearUnreadPush() {
        UnreadAlarmLogs.clear();
    }
    public List<AlarmMsg> getUnreadPush() {
        // Returns the live list, so callers that modify it change the stored unread set.
        return UnreadAlarmLogs;
    }

    public boolean getGwNewDevAlert() {
        return ihomePref.getBoolean("is_show_gw_new_dev_alert", false);
    }

    public boolean setGwNewDevAlert(boolean show) {
        return ihomePref.edit().putBoolean("is_show_gw_new_dev_alert", show).commit();
    }

    public void setHutlonAdminPwd(long sn, String hutlon_admin_pwd) {
        // Keyed by the serial as plain decimal text, unlike getLogsMaxUUID, which formats it
        // first. Returns an empty string when none is stored.
        ihomePref.edit().putString("hutlon_pwd_"+sn, hutlon_admin_pwd).commit();
    }

    public String getHutlonAdminPwd(long sn) {
        return ihomePref.getString("hutlon_pwd_"+sn, "");
    }

    public void setHutlonAdminTimeStamp(long sn, long hutlon_admin_timestamp) {
        // One timestamp per serial, returning 0 when absent.
        ihomePref.edit().putLong("hutlon_time_"+sn, hutlon_admin_timestamp).commit();
    }

    public long getHutlonAdminTimeStamp(long sn) {
        return ihomePref.getLong("hutlon_time_"+sn, 0);
    }

    public boolean getGuidedSign(String key) {
        // The caller supplies the whole key, so it shares one namespace with every other key in
        // this store.
        return ihomePref.getBoolean(key, false);
    }

    public boolean setGuidedSign(String key, boolean kv) {
        return ihomePref.edit().putBoolean(key, kv).commit();
    }


    public void setLinkageUser(String user) {
        ihomePref.edit().putString(config_linkage_user, user).commit();
    }

    public String getLinakgeUser() {
        // Returns an empty string when no linkage user is stored.
        return ihomePref.getString(config_linkage_user, "");
    }
    
    public boolean setLastInputCommunityName(String name) {
        // Returns the commit result. getLastInputCommunityName gives an empty string when unset.
        return ihomePref.edit().putString("last_input_linkage_community_name", name).commit();
    }
    
    public String getLastInputCommunityName() {
        return ihomePref.getString("last_input_linkage_community_name", "");
    }
    
    
    public boolean setCurLinkageCommunityId(int id) {
        return ihomePref.edit().putInt("current_linkage_community_id", id).commit();
    }
    
    public int getCurLinkageCommunityId() {
        // Returns 0 when no community has been stored.
        return ihomePref.getInt("current_linkage_community_id", 0);
    }

    //for linkage timer entry
    public void setLnkgModuleTime(int time){
        // Stored as given, and getLnkgeModuleTime returns 0 when unset.
        ihomePref.edit().putInt(config_linkage_module_time,time).commit();
    }

    public int getLnkgeModuleTime(){
        return ihomePref.getInt(config_linkage_module_time,0);
    }
}
