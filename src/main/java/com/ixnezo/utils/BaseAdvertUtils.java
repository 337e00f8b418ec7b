/*
 * Checks a server for advert images in the current language, downloads them, and keeps them in a
 * per-language folder, with the settings kept in a private preferences file. updateData records
 * the system language and, after a short delay, asks the inner AdvImgDownload to send a GetAdvImg
 * request. Both the server reply and the file-download result come back through one Handler.
 * getImgFile stores the reply's settings and starts a download only when the reply's extra data
 * differs from what was saved for the language. setImgFile checks the files and moves them from a
 * temp folder into the language folder before the new extra data is saved, and isShow reads the
 * enable flag and language saved along the way.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.AdvImgDown;

import java.util.ArrayList;

public class BaseAdvertUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "BaseAdvertUtils";
    /**
     * Keys for entries in the adv_info_pref file; extra data is saved per language by appending
     * the language code to ADV_INFO_EXTRA_DATA, giving for example "adv_extra_datazh".
     */
    public static final String ADV_ADV_COUNT = "adv_count";
    public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";
    public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
    public static final String ADV_INFO_CHECK_TIME = "adv_checktime";
    public static final String ADV_INFO_VERSION = "adv_version";
    public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
    private static final String ADV_INFO_PREF = "adv_info_pref";
    public static final String ADV_ADV_ENABLE = "adv_enable";
    public static final String ADV_ADV_LANGUAGE = "adv_language";
    private static final String ADV_LAST_REFRESH = "adv_refresh_time";

    /**
     * Name of the temp folder segment; setImgFile replaces it with the language code when moving
     * images, so adv_imgs/advert/x becomes adv_imgs/zh/x.
     */
    private static final String ADV_TEMP_DIR = "advert";
    public static final String ADV_FILE_PATH = "adv_imgs";// 广告图片缓存路径
    public static final String ADV_RESPONSE = "adv_http_response";
    private static final String LANGUAGE_ZH = "zh";
    private static final String LANGUAGE_EN = "en";

    private Context context;
    private SharedPreferences AdvPref;
    /**
     * The fields from here down are filled in by AdvImgDownload from the last server reply or
     * successful download.
     */
    private int advRefreshSpace;

    private int advVersion;
    /**
     * Set by updateData and used as the key for saved extra data and as the name of the image
     * folder.
     */
    private String curLanguage;
    private String curSysLanguage;
    private String[] AdvImgPath;

    private String[] AdvWebUrl;
    private int animType;
    private BitmapUtils bitmapUtils;
    private FileUtils fileUtils;
    private AdvImgDownload advImgDownload;

    /**
     * Only builds helpers and opens the preferences file; no request is made until updateData is
     * called.
     */
    public BaseAdvertUtils(Context context) {
        this.context = context;
        advImgDownload = new AdvImgDownload();
        this.AdvPref = context.getSharedPreferences(ADV_INFO_PREF, Context.MODE_PRIVATE);
        this.bitmapUtils = BitmapUtils.getInstance(context);
        this.fileUtils = new FileUtils(context);
    }

    /**
     * Deletes dirForApp/adv_imgs/advert, where downloads land before they are checked.
     */
    private boolean deleteTempSDPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(fileUtils.dirForApp()).append("/").append(getAdvFiltTempPath());
        return fileUtils.deleteSDdir(sb.toString());
    }

    private String getAdvFilePath(String language) {
        StringBuffer sb = new StringBuffer();
        sb.append(ADV_FILE_PATH).append("/").append(language);
        return sb.toString();
    }

    private String getAdvFiltTempPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(ADV_FILE_PATH).append("/").append(ADV_TEMP_DIR);
        return sb.toString();
    }

    /**
     * Compares against the extra data saved for curSysLanguage, so updateData must have set that
     * field first; nothing is saved at first, so any non-empty server value counts as new and
     * triggers a download.
     */
    private boolean isNeddToRefresh(String newExtraData) {
        String lastExtraData = restoreExtraParams(this.curSysLanguage);
        if (lastExtraData.equals(newExtraData)) {
            return false;
        }
        return true;
    }

    /**
     * Defaults to false, so adverts stay hidden until a reply or download has stored an enabled
     * flag.
     */
    private boolean restoreAdvEnable() {
        return this.AdvPref.getBoolean(ADV_ADV_ENABLE, false);
    }

    private String restoreAdvLanguage() {
        return this.AdvPref.getString(ADV_ADV_LANGUAGE, "");
    }

    private String restoreAdvLastHttpResponse() {
        return this.AdvPref.getString(ADV_RESPONSE, "");
    }

    private String restoreExtraParams(String language) {
        return this.AdvPref.getString(ADV_INFO_EXTRA_DATA + language, "");
    }

    private void storeAdvAnimType(int animType) {
        this.AdvPref.edit().putInt(ADV_ADV_ANIMTYPE, animType).commit();
    }

    private void storeAdvCount(int count) {
        this.AdvPref.edit().putInt(ADV_ADV_COUNT, count).commit();
    }

    /**
     * Only the value 1 maps to true; 0, negatives or any other number store false.
     */
    private void storeAdvEnable(int enable) {
        this.AdvPref.edit().putBoolean(ADV_ADV_ENABLE, enable == 1).commit();
    }

    private void storeAdvLanguage(String language) {
        this.AdvPref.edit().putString(ADV_ADV_LANGUAGE, language).commit();
    }

    /**
     * Uses apply, so the write happens in the background, unlike the other setters, which commit
     * at once.
     */
    private void storeAdvLastHttpResponse(String response) {
        this.AdvPref.edit().putString(ADV_RESPONSE, response).apply();
    }

    private void storeAdvShowTime(int showTime) {
        this.AdvPref.edit().putInt(ADV_ADV_SHOWTIME, showTime).commit();
    }

    /**
     * Negative versions are ignored and the last saved version is kept.
     */
    private void storeAdvVersion(int version) {
        if (version >= 0) {
            this.AdvPref.edit().putInt(ADV_INFO_VERSION, version).commit();
        }
    }

    private void storeExtraParams(String extraParams, String language) {
        SharedPreferences.Editor editor = this.AdvPref.edit();
        editor.putString(ADV_INFO_EXTRA_DATA + language, extraParams);
        editor.commit();
    }

    /**
     * A zero or negative interval is ignored, keeping the last saved value.
     */
    private void storeRefreshSpace(int space) {
        if (space > 0) {
            this.AdvPref.edit().putInt(ADV_INFO_CHECK_TIME, space).commit();
        }
    }

    /**
     * True only when the saved flag is on and the saved language matches exactly; a null language
     * throws NullPointerException.
     */
    public boolean isShow(String language) {
        if (restoreAdvEnable()) {
            if (language.equals(restoreAdvLanguage()))
                return true;
        }
        return false;
    }
    /**
     * The Handler is tied to the calling thread's Looper, so this must be called from a thread
     * that has one; the request starts 500 ms later and is never forced.
     */
    public void updateData(String curLanguage, String sn, Context context, int advHeight) {
        this.curSysLanguage = curLanguage;
        final String tlanguage = curLanguage;
        final String tsn = sn;
        final Context tcontext = context;
        final int theight = advHeight;
        final Handler ntllHandler = new Handler();
        ntllHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advImgDownload.startDownLoadAdvImg(tsn, tlanguage, false, tcontext, theight);
            }
        }, 500);

    }

    /**
     * Holds the state of one check-and-download cycle; isDownloading keeps a second cycle from
     * starting while one is still running.
     */
    class AdvImgDownload {
        /**
         * Message codes on AdvHandler: 0 carries the server reply and 255 the download result.
         */
        private static final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0;
        private static final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 255;

        private DownloadFile downF;
        private boolean refreshTime = false;
        private boolean isDownloading = false;
        private Runnable downloadCancel;
        /**
         * Sixty seconds, after which isDownloading is cleared even if no result has arrived.
         */
        private static final int LOCAL_DOWNLOAD_TIMEOUT = 60 * 1000;

        private String urlExtraData;
        private String[] tempFilePaths;

        private String[] fileNames;
        private String[] webUrls;
        private boolean isForcedDownload = false;
        private int count;
        private String httpResponse;
        private int showtime;
        private String[] downLoadUrls;
        private int ad_is_enable = 0;
        private int version;
        private String tempPaths;

        /**
         * Created together with the outer object, so messages run on that thread's Looper; the
         * same handler is given to both HttpPacket and DownloadFile, and unknown codes are
         * consumed without action.
         */
        private Handler AdvHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MESSAGE_WHAT_GETIMG_URL_DOWN:
                        getImgFile(message.getData());
                        break;
                    case MESSAGE_WHAT_GETIMG_FILE_DOWN:
                        setImgFile(message.getData());
                        break;
                }
                return true;
            }
        });

        /**
         * Removes the current language folder so files left from older adverts do not mix with the
         * new set.
         */
        private boolean deleteAdvSDPath() {
            StringBuffer sb = new StringBuffer();
            sb.append(fileUtils.dirForApp()).append("/").append(getAdvFilePath(curSysLanguage));
            return fileUtils.deleteSDdir(sb.toString());

        }

        /**
         * The settings are stored before the download, but the extra data itself is saved only in
         * setImgFile, after the images pass their checks, so a failed download is retried on the
         * next check.
         */
        private void getImgFile(Bundle data) {
            this.httpResponse = data.getString(ADV_RESPONSE);
            this.urlExtraData = data.getString(ADV_INFO_EXTRA_DATA);
            advRefreshSpace = data.getInt("checktime");
            this.version = data.getInt("version");
            this.count = data.getInt("count");
            this.ad_is_enable = data.getInt("ad_is_enable");
            this.showtime = data.getInt("ad_showtime");
            animType = data.getInt("animation");
            curLanguage = data.getString("language");

            // A reply without extra data is treated as an error and turns adverts off.
            if (TextUtils.isEmpty(this.urlExtraData)) {
                Log.e(TAG, "check server adver info" + " error!");
                this.ad_is_enable = 0;
                storeAdvEnable(this.ad_is_enable);
                setDownloadStop();
            } else {
                // Worked out before any setter runs; the settings below are written whether or not
                // new images are needed.
                boolean newImg = isNeddToRefresh(this.urlExtraData);
                storeRefreshSpace(advRefreshSpace);
                storeAdvVersion(version);
                storeAdvCount(count);
                storeAdvShowTime(showtime);
                storeAdvAnimType(animType);
                storeAdvLastHttpResponse(this.httpResponse);
                // The same extra data means the images already on disk are current, so the new
                // enable flag applies to them directly.
                if (!newImg) {
                    storeAdvEnable(this.ad_is_enable);
                    setDownloadStop();
                    Log.d(TAG, "Adver no need download!");
                } else {
                    Log.d(TAG, "start download adver img!");
                    ArrayList<AdvImgDown> advImgDowns = (ArrayList) data.getSerializable("AdvImgDownList");
                    if (advImgDowns != null) {
                        int downLen = advImgDowns.size();
                        // If the list is null or empty, no download starts and isDownloading stays
                        // set until the timeout clears it.
                        if (downLen > 0) {
                            this.downLoadUrls = new String[downLen];
                            this.webUrls = new String[downLen];
                            this.fileNames = new String[downLen];
                            this.tempPaths = getAdvFiltTempPath();
                            // The three arrays stay aligned: index i of each holds the page, file
                            // name and download link of the same entry.
                            for (int i = 0; i < downLen; i++) {
                                AdvImgDown advImgDown = advImgDowns.get(i);
                                webUrls[i] = advImgDown.ad_page_url;
                                fileNames[i] = advImgDown.ad_imgpath;
                                downLoadUrls[i] = advImgDown.ad_linkurl;
                                Log.d(TAG, "downLoadUrls[" + i + "]=" + downLoadUrls[i]);
                            }
                            // One DownloadFile is created with the outer context and then reused
                            // for later checks.
                            if (downF == null) {
                                downF = new DownloadFile(context);
                            }
                            // Files go into adv_imgs/advert, and the handler routes the result,
                            // code 255, to setImgFile.
                            downF.startDownloadFiles(downLoadUrls, fileNames, tempPaths, AdvHandler);
                        }
                    }
                }
            }
        }

        /**
         * Clears the downloading flag first, so a new check can start even when this result is a
         * failure.
         */
        private void setImgFile(Bundle data) {
            setDownloadStop();
            if (data != null) {
                if (data.getBoolean("DownloadFile.download_successfully")) {
                    this.tempFilePaths = data.getStringArray("DownloadFile.imgs");

                    // One file that is not a picture throws away the whole temp dir and returns
                    // before the language dir is touched, so the images already shown stay in
                    // place. The enable flag and extra data are not stored then, so the next check
                    // downloads the images again.
                    for (String path : this.tempFilePaths) {
                        if (!bitmapUtils.isPicture(path)) {
                            deleteTempSDPath();
                            return;
                        }
                    }
                    // The enable flag and the new extra data are saved only after every file has
                    // passed the picture check.
                    BaseAdvertUtils.this.storeAdvEnable(this.ad_is_enable);
                    BaseAdvertUtils.this.storeExtraParams(this.urlExtraData, curSysLanguage);
                    // The old language folder is emptied before the new one is created and filled.
                    deleteAdvSDPath();
                    StringBuffer sb = new StringBuffer();
                    sb.append(fileUtils.getSDPATH()).append("/").append(fileUtils.dirForApp()).append("/").append(getAdvFilePath(curSysLanguage));
                    FileUtils.createDir(sb.toString());

                    // Move the downloaded images from the temp dir to the language dir
                    AdvImgPath = new String[tempFilePaths.length];
                    for (int i = 0; i < tempFilePaths.length; i++) {
                        // String.replace swaps every occurrence of "advert" in the path, for
                        // example adv_imgs/advert/a.png becomes adv_imgs/en/a.png.
                        AdvImgPath[i] = tempFilePaths[i].replace(ADV_TEMP_DIR, curSysLanguage);
                        FileUtils.fileCopy(fileUtils.getAbsPath(tempFilePaths[i]), fileUtils.getAbsPath(AdvImgPath[i]));
                    }

                    // The temp folder is removed only after all copies are made.
                    deleteTempSDPath();
                    // Publishes the new links and version to the outer object, at the same indexes
                    // as AdvImgPath.
                    BaseAdvertUtils.this.AdvWebUrl = this.webUrls;
                    BaseAdvertUtils.this.advVersion = this.version;
                    Log.d(TAG, "refresh adv version is " + version);
                    Log.d(TAG, "download adv img success!");
                    // When refreshTime is set, saves the time as whole seconds in an int, so
                    // 1700000000123 ms is stored as 1700000000.
                    if (refreshTime) {
                        AdvPref.edit().putInt(ADV_LAST_REFRESH, (int) (System.currentTimeMillis() / 1000)).commit();
                    }
                } else {
                    // Nothing further is saved, and the images and extra data from the last
                    // successful download stay in place.
                    Log.d(TAG, "download Adver img failed!");
                }
            }
        }

        /**
         * The cancel Runnable is made once and reused so removeCallbacks in setDownloadStop can
         * find the same instance.
         */
        protected void setDownloadStart() {
            // Clears the downloading flag if no result arrives within the timeout
            if (downloadCancel == null)
                downloadCancel = new Runnable() {

                    @Override
                    public void run() {
                        isDownloading = false;
                    }
                };
            isDownloading = true;
            AdvHandler.postDelayed(downloadCancel, LOCAL_DOWNLOAD_TIMEOUT);
        }

        /**
         * Removes any pending timeout before clearing the flag, so an old timer cannot clear the
         * flag of a later cycle.
         */
        protected void setDownloadStop() {
            if (downloadCancel != null)
                AdvHandler.removeCallbacks(downloadCancel);
            isDownloading = false;
        }

        /**
         * Calls made while a cycle is running are ignored; force is only recorded here.
         */
        public void startDownLoadAdvImg(String sn, String language, boolean force, Context context, int advHeight) {
            if (!isDownloading) {
                this.isForcedDownload = force;
                HttpPacket httpPacket = HttpPacket.clone(context, "GetAdvImg", AdvHandler);
                // If no packet can be made, the flags are reset and nothing is sent.
                if (httpPacket != null) {
                    Bundle params = new Bundle();
                    params.putString("apptype", Config.getInstance().airplug_apptype);
                    params.putString("appver", SystemInfo.getInstance().getVersionName());
                    params.putString("width", String.valueOf(MyUtils.getGuideScreenWidth()));
                    params.putString("height", String.valueOf(advHeight));
                    params.putString("platform", "android");
                    params.putString("adid", Config.getInstance().auto_build_oem_ad_id);
                    // The serial number is optional and is left out when null.
                    if (sn != null)
                        params.putString("sn", sn);
                    // Any code other than "en", including "zh", is sent as chinese.
                    if (language.equals(LANGUAGE_EN)) {
                        params.putString("language", "english");
                    } else {
                        params.putString("language", "chinese");
                    }
                    // The language is saved before the reply so isShow checks against it; the
                    // enable flag written here is from the previous reply, and 0 before any reply,
                    // so on the first run adverts stay off until a reply turns them on.
                    BaseAdvertUtils.this.storeAdvLanguage(language);
                    BaseAdvertUtils.this.storeAdvEnable(ad_is_enable);

                    httpPacket.makeSendBuffer(params);
                    httpPacket.SendRequest("GET");
                    Log.d(TAG, "start check Adver download-url!");
                    // The timeout starts after the request is sent and is cancelled by
                    // setDownloadStop when a result arrives.
                    setDownloadStart();
                } else {
                    setDownloadStop();
                }
            }
        }

        /**
         * Cancels the timeout and stops the file task if a DownloadFile has been created.
         */
        protected void stopDownload() {
            setDownloadStop();
            if (downF != null)
                downF.stopTask();
        }
    }
}
