/*
 * Checks a server for a newer app build and drives the upgrade prompt. CheckNewVersion posts the
 * local version, app name, vendor, language and market through HttpPacket. GetNewAppDataHandler
 * receives the reply, keeps the version and download path in r_version and r_downpath, notifies
 * the settings screen, binds UpdateService and shows a dialog. When the service connects, the
 * connection copies those two fields into its binder, and the dialog's confirm button starts that
 * binder only on WiFi. Declining stores an ignore flag, and DownloadTask offers a separate
 * FileDownloader path into an APK folder.
 */
package com.ixnezo.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.UpdateService;

import java.io.File;
import java.io.IOException;

public class AppUpgradeHelper {
    /**
     * The what value of the message sent to SystemSettingsActivity.appUpgradeHandler, whose data
     * carries "newVersion".
     */
    public static final int MSG_WHAT_APP_UPGRADE = 4321;
    public static final String UPGRADE_DIR_NAME = "APK";
    private Activity activity;
    private Context context;
    private Config ConfigUtils;
    private FileUtils fileUtils;

    private Resources res;
    private DownloadTask task;
    private File saveDir = null;
    private String app_version = "";
    private String app_name = "";
    private String sys_type = "";
    private String vendor_id = "";
    private String language = "";
    /**
     * Selects the settings-page flow: UpdateSetConn and binderSetting are used, the settings
     * handler is notified and the saved ignore flag is not consulted.
     */
    private boolean isSetPage = false;
    private String app_martket = "";
    /**
     * Set by the reply handler before bindService, so both service connections pass on the latest
     * reply's values when they connect.
     */
    private String r_version, r_downpath;

    /**
     * Null until UpdateConn or UpdateSetConn connects; checkNetType calls start on one of these.
     */
    private UpdateService.DownloadBinder binder;
    private UpdateService.DownloadBinder binderSetting;
    protected SharedPreferences ihomePref;

    public AppUpgradeHelper(Activity activity, boolean isSetPage) {
        this.activity = activity;
        // The application context serves services, resources and preferences; the Activity is kept
        // only to host dialogs.
        this.context = activity.getApplicationContext();
        this.ConfigUtils = Config.getInstance(context);
        this.fileUtils = new FileUtils(this.context);
        this.isSetPage = isSetPage;
        init();
    }

    private boolean checkIsWiFi() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // False both when there is no active network and for any non-WiFi network, either of which
        // leads to the no-WiFi dialog.
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void download(String path, File saveDir) {
        task = new DownloadTask(path, saveDir);
        Log.File.d("APPUpgrade---开始下载");
        new Thread(task).start();
    }

    private void getAPPName() {
        String appType = ConfigUtils.airplug_apptype;
        // Any other app type leaves app_name empty, and that empty value is then sent and used in
        // the storage path.
        if (appType.equals("808")) {
            app_name = "wujia";
        } else if (appType.equals("acpartner")) {
            app_name = "zhihuishenghuo";
        } else if (appType.equals("googleplay")) {
            app_name = "googleplay";
        }
    }

    private String getUpgrateDevPath(String modeName) {
        // 检查sd卡路径
        String md_path = "";
        // Uses the SD path when fileUtils reports one, else the app's files path; the result
        // depends only on that and app_name.
        if (fileUtils.hasSD()) {
            md_path = fileUtils.getSDPATH() + File.separator + app_name;
        } else {
            md_path = fileUtils.getFILESPATH() + File.separator + app_name;
        }
        return md_path;
    }

    private void init() {

        app_version = String.valueOf(ConfigUtils.getLocalVersion());
        sys_type = "android";
        getAPPName();
        vendor_id = ConfigUtils.airplug_vendorid;

        language = ConfigUtils.getLanguage();
        // A "default" language setting is sent to the server as "zh".
        if (language.equals("default")) {
            language = "zh";
        }
        if (ConfigUtils.isGoogleType) {
            app_martket = "gooleplay";
        } else {
            app_martket = "myapp";
        }

        res = context.getResources();
        ihomePref = context.getSharedPreferences("i+Home", Context.MODE_PRIVATE);
    }

    private void openApk(Context context, String apk_name) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name from the archive at apk_name; when it cannot be parsed, info is
        // null and nothing is launched.
        PackageInfo info = pm.getPackageArchiveInfo(apk_name,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String packageName = info.applicationInfo.packageName;
            Intent it = pm.getLaunchIntentForPackage(packageName);
            context.startActivity(it);
        }
    }

    private void showNoWifiDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog
                .msgDefualtDialog(activity);
        dialog.setTitle(context.getString(R.string.common_prompt));
        dialog.setTitleTextColor(res.getColor(R.color.main_color));
        dialog.setMsg(context.getString(R.string.app_upgrade_nowifi_msg));
        dialog.setPositiveButton(context
                .getString(R.string.common_ok), 
                res.getColor(R.color.main_color), 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-checks the network, so pressing OK while still off WiFi opens this
                        // dialog again; only WiFi starts the download.
                        checkNetType();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(context.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored under "ignoreAppUpgrade" in the "i+Home" preferences; the reply
                        // handler reads it, and nothing here clears it.
                        ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void startUpdate(String url, String newVersion, String desc) {
        Log.File.d("创建存储目录：" + fileUtils.createDir(getUpgrateDevPath(app_name)));
        // Downloads go into an APK folder under the upgrade root, and that folder is passed to
        // deleteDirectory first.
        saveDir = new File(getUpgrateDevPath(app_name), UPGRADE_DIR_NAME);
        fileUtils.deleteDirectory(saveDir.getAbsolutePath());
        Log.File.d("APPUpgrade下载");
        download(url, saveDir);
    }

    private final class DownloadTask implements Runnable {
        private String path;
        private File saveDir;
        private FileDownloader loader;

        public DownloadTask(String path, File saveDir) {
            this.path = path;
            this.saveDir = saveDir;
        }

        public void run() {
            try {
                loader = new FileDownloader(context, path, saveDir, 1);
                loader.download(new DownloadProgressListener() {
                    public void onDownloadSize(int size) {
                        int fileSize = loader.getFileSize();
                        // Integer percent of the reported size: 512000 of 1024000 bytes gives 50,
                        // and completion is taken as reaching 100. A file size of 0 makes the
                        // division throw.
                        int result = size * 100 / fileSize;
                        Log.File.d("APPUpgrade---下载进度:" + result);
                        if (result >= 100) {
                            AlertToast.showAlert(context, "下载完成");
                            Log.File.d("APPUpgrade---下载完成");
                            openApk(context, saveDir.getAbsolutePath());
                            try {
                                fileUtils.ReadSDFile(saveDir.getAbsolutePath());
                            } catch (IOException e) {
                                Log.File.d("APPUpgrade---读取错误");
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure while creating the downloader or downloading is only logged; nothing
                // is retried.
                e.printStackTrace();
                Log.File.d("APPUpgrade---下载错误");
            }
        }
    }

    private ServiceConnection UpdateConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UpdateService.DownloadBinder) service;
            // These values come from the most recent reply, because the handler sets them before
            // binding.
            binder.setVersion(r_version);
            binder.setDownLoadUrl(r_downpath);
        }
    };

    private ServiceConnection UpdateSetConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderSetting = (UpdateService.DownloadBinder) service;
            binderSetting.setVersion(r_version);
            binderSetting.setDownLoadUrl(r_downpath);
        }
    };

    public void CheckNewVersion() {
        // 检查是否支持app升级
        if (ConfigUtils.is_support_app_upgrade) {
            // GetNewAppDataHandler receives the reply; when clone returns null, no request is
            // sent.
            HttpPacket packet = HttpPacket.clone(context, "GetNewAppData",
                    GetNewAppDataHandler);
            if (packet != null) {
                Bundle bundle = new Bundle();
                bundle.putString("app_version", app_version);
                bundle.putString("app_name", app_name);
                bundle.putString("sys_type", sys_type);
                bundle.putString("vendor_id", vendor_id);
                bundle.putString("language", language);
                bundle.putString("app_martket", app_martket);
                packet.makeSendBuffer(bundle);
                packet.SendRequest("POST");
            }
        }
    }

    /**
     * 是否为更高的版本
     */
    public boolean hasNewVersion(String newVersionStr) {
        // Both versions are scaled by 1000 and truncated, so only three decimals count. For
        // example, local 1.5 gives 1500 and "1.75" gives 1750, so the result is true; an equal or
        // lower remote version gives false. A string that is not a number makes Double.parseDouble
        // throw.
        int nVersion = (int) (ConfigUtils.getLocalVersion() * 1000.0f);
        int nReV = (int) (Double.parseDouble(newVersionStr) * 1000.0);
        if (nVersion < nReV) {
            return true;
        } else {
            return false;
        }
    }

    protected void checkNetType() {
        // Needs the service connection to have arrived first, because the binder for the current
        // page stays null until onServiceConnected runs.
        if (!checkIsWiFi()) {
            showNoWifiDialog();
        } else {
            System.out.println("---binder: " + binder);
            if (isSetPage) {
                binderSetting.start();
            } else {
                binder.start();
            }
        }
    }

    /**
     * 显示升级对话框
     */
    protected void showAppUpgradeDialog(final String strNewVersion,
                                        String desc, final String url) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.scaldialog_view, null);
        ScrollView sview = (ScrollView) view.findViewById(R.id.scroll);
        TextView msgView = (TextView) view.findViewById(R.id.txt_msg);

        ViewGroup.LayoutParams params = sview.getLayoutParams();
        // The message area scrolls within a third of the guide screen height, while the whole
        // dialog is limited to half.
        params.height = MyUtils.getGuideScreenHeight() / 3;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        sview.setLayoutParams(params);
        // String.valueOf turns a missing description into the text "null".
        msgView.setText(String.valueOf(desc));
        final CustomSlidDialog dialog = CustomSlidDialog
                .msgDefualtDialog(activity);
        dialog.setTitle(context
                .getString(R.string.app_upgrade_find_new)
                + "V"
                + strNewVersion);
        dialog.setTitleTextColor(res.getColor(R.color.main_color));
        dialog.setDialogRealHeight(MyUtils.getGuideScreenHeight() / 2);
        dialog.setContentView(view);

        dialog.setPositiveButton(context
                .getString(R.string.advlevel), 
                res.getColor(R.color.main_color), 
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming goes through checkNetType, so the update starts only on WiFi and
                // otherwise the no-WiFi dialog appears.
                checkNetType();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context
                .getString(R.string.sceneedit_event_safe_ignore),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ihomePref.edit()
                                .putBoolean("ignoreAppUpgrade", true)
                                .commit();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates this helper, and that thread must have one.
     */
    private Handler GetNewAppDataHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A message without data is dropped, and the reply fields keep their earlier values.
            if (bundle == null) {
                return;
            }

            String r_msg = bundle.getString("msg");
            String r_desc = bundle.getString("desc");
            r_downpath = bundle.getString("downpath");
            r_version = bundle.getString("version");
            bundle.getString("language");
            bundle.getString("uptime");
            bundle.getString("pkt_length");

            System.out.println("---r_msg: " + r_msg + ",r_downpath： "
                    + r_downpath);

            boolean needIgnor = ihomePref.getBoolean(
                    "ignoreAppUpgrade", false);
            // The settings screen learns the new version even when the reply carries no download
            // path.
            if (ConfigUtils.getAppUpgradeEnable() && isSetPage) {
                if (SystemSettingsActivity.appUpgradeHandler != null) {
                    Message messageUpgrade = SystemSettingsActivity.appUpgradeHandler
                            .obtainMessage();
                    messageUpgrade.what = MSG_WHAT_APP_UPGRADE;
                    Bundle bdl = new Bundle();
                    bdl.putString("newVersion", r_version);
                    System.out.println("--r_version: " + r_version);
                    messageUpgrade.setData(bdl);
                    SystemSettingsActivity.appUpgradeHandler
                            .sendMessage(messageUpgrade);
                }

            }
            // Both a download path and the enabled setting are needed before the version is stored
            // and the service is used.
            if (r_downpath != null && ConfigUtils.getAppUpgradeEnable()) {
                ConfigUtils.setAppNewVersion(r_version);
                if (isSetPage) {
                    Intent intent = new Intent(context,
                            UpdateService.class);
                    // Binding before the dialog gives the service time to connect and receive
                    // r_version and r_downpath before the user can confirm. Starting it as well
                    // keeps the service running independently of the binding.
                    context.bindService(intent, UpdateSetConn,
                            Context.BIND_AUTO_CREATE);
                    context.startService(intent);

                    showAppUpgradeDialog(r_version, r_desc, r_downpath);
                } else {
                    // Outside the settings page, a stored ignore flag suppresses both the service
                    // and the dialog.
                    if (!needIgnor && !isSetPage) {
                        Intent intent = new Intent(context,
                                UpdateService.class);
                        context.bindService(intent, UpdateConn,
                                Context.BIND_AUTO_CREATE);
                        context.startService(intent);

                        showAppUpgradeDialog(r_version, r_desc, r_downpath);
                    }
                }
            }

        }
    };
}
