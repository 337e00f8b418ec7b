/*
 * Shows a full-width banner image, either as a single picture drawn on this view or as an
 * auto-scrolling pager with position dots, and keeps the pictures in step with a server. A request
 * goes out through HttpPacket, and its reply comes back to BannerHandler. getImgFile then has
 * DownloadFile fetch the pictures into a temp folder. setImgFile checks them, copies them into a
 * per-language folder, saves the version, extra JSON and response text in SharedPreferences, and
 * broadcasts so every registered instance reloads from disk. The page-indexed arrays (image paths,
 * urls, titles, sn and so on) are the shared state read by the adapter, the click handler and the
 * reload code. Callers pair registNotifyReceiver with unRegistNotifyReceiver, and onPause with
 * onResume, and call onDesdroy at the end.
 */
package com.ixnezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.skin.Resource;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.viewpager.AutoScrollViewPager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WebPageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every child is measured and placed at the same origin with the size in localSize, so children
 * overlap, and later children draw on top of earlier ones.
 */
public class BaseBannerView extends ViewGroup {
    /**
     * banner里面子view的位置 垂直方向, 从下往上看
     */
    private static final int CHILDVIEW_INDEX_VIEWPAGER = 0;
    /**
     * These are addView positions. initChildViews and initViewPager insert at them in sequence, so
     * the final order is a trace rather than these numbers: after [stub, stub, weather stub], the
     * pager goes in at 0 and the dots at 2, giving [pager, stub, dots, stub, weather stub], with
     * the dots drawn above the pager.
     */
    private static final int CHILDVIEW_INDEX_WEATHERVIEW = 1;
    private static final int CHILDVIEW_INDEX_VIEWPAGER_POINT = 2;

    private static final boolean DEBUG = true;
    private static final String TAG = "BaseBannerView";
    /**
     * Action of the broadcast sent after a successful download; each registered instance reacts by
     * reloading the pictures from disk.
     */
    private static final String SF_NOTIFY_ALL_BANNER_REFRESH = "com.banner.notify.refresh";
    /**
     * Relative folder holding one subfolder per language plus the temp download folder.
     */
    public static final String BANNER_FILE_PATH = "banner_imgs";
    private static final String BANNER_TEMP_DIR = "temp";
    /**
     * Holds the time of the last successful download as whole seconds since the epoch, stored as
     * an int.
     */
    private static final String BANNER_LAST_REFRESH = "banner_refresh_time";

    private FileUtils fileUtils;
    private BitmapUtils bitmapUtils;

    private ViewGroup.LayoutParams localSize;
    private BitmapUtils.DecodeBitmapSize decodeBitmapSize;
    /**
     * Image paths whose cached bitmaps onDesdroy evicts; a HashSet, so a path added more than once
     * is evicted once.
     */
    private HashSet<String> trashyImg;
    private android.view.View.OnClickListener wVlistener;
    /**
     * Pool of page ImageViews; getImageView reuses any that has no parent, so the pool only grows
     * to the most pages attached at once.
     */
    private List<ImageView> list = new ArrayList<ImageView>();

    /******* banner参数 ******/
    private String bannerVersion;
    /**
     * Language the stored response is compared under in isNeddToRefresh. It starts as the
     * activity's language and becomes the download's language after each successful download.
     */
    private String bannerInitLanguage;
    private String curLanguage;
    /**
     * Minimum number of seconds between non-forced server checks; comes from the server's
     * "checktime" and is 0 until one is stored.
     */
    private int bannerRefreshSpace;
    private SharedPreferences bannerPref;
    private static final String BANNER_INFO_PREF = "banner_info_pref";
    public static final String BANNER_INFO_VERSION = "banner_version";
    public static final String BANNER_INFO_CHECK_TIME = "banner_checktime";
    /**
     * The extra-data and response keys get the language appended, so each language keeps its own
     * copy; the version and check-time keys are shared.
     */
    public static final String BANNER_INFO_EXTRA_DATA = "banner_extra_data";
    public static final String BANNER_RESPONSE = "banner_http_response";
    private BannerImgDownload bannerImgDownload;
    /******* banner数据 ******/
    // >1为循环轮播
    private String[] bannerImgPath;
    /**
     * Indexed by page position, in step with bannerImgPath; instantiateItem and showWebView read
     * them by the same index.
     */
    private String[] bannerWebUrl;

    /****service banner info **///
    private String[] bannerTitles;
    /**
     * Filled either from stored JSON by restoreExtraParams or from the download by setImgFile.
     * showWebView bounds-checks each read, so a shorter array falls back to 0 or null.
     */
    private String[] bannerContents;
    private String[] bannerSharePics;
    private int[] bannerSns;
    private int[] bannerShares;
    private int[] bannerCallBack;
    /********* viewPager控件 **********/
    private AutoScrollViewPager viewPager;
    private PagerPoint pagerPointView;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPagerChangePoint viewPagerPointListener;
    /**
     * Passed to setAutoScrollDurationFactor, which slows the page-change animation.
     */
    private static final int SCROLL_FACTORY = 8;
    private static final int SCROLL_START_DELAY = 5000;
    private static final int SCROLL_SPACE = 10000;
    private static final int NORMAL_POST_REFRESH = 5000;
    /**
     * Offscreen page limit, so up to 5 pages on each side of the current one stay attached to the
     * pager.
     */
    private static final int PAGER_LIMIT_CHACH = 5;
    /**
     * Only "en" changes the request language; any other value, "zh" included, is sent as
     * "chinese".
     */
    private static final String LANGUAGE_ZH = "zh";
    private static final String LANGUAGE_EN = "en";

    /**
     * Runs no initData or initView, so the helpers, preferences and localSize stay null; the
     * methods that use them need one of the other constructors.
     */
    public BaseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the view from the resource's aspect ratio and shows that resource until banner data is
     * loaded.
     */
    public BaseBannerView(Context context, int resId, int userHandle) {
        super(context);
        initView(resId, userHandle);
    }

    public int getUserHandle() {
        return handle;
    }

    public void setUserHandle(int userHandle) {
        this.handle = userHandle;
    }

    /**
     * Only set and read here (constructors, getter, setter); nothing else in this class uses it.
     */
    private int handle = 0;


    /**
     * Width is always the screen width, and height keeps the image's ratio. For example, a 1080 px
     * screen and a 720x360 picture give 1080*360/720 = 540. Without bounds, the height is 1080*0.6
     * = 648. The same size is copied into decodeBitmapSize, which every later display call decodes
     * to.
     */
    protected ViewGroup.LayoutParams buildLayout(BitmapFactory.Options options) {
        int y = 0;
        int x = getContext().getResources().getDisplayMetrics().widthPixels;

        // 如果获取不到图片的宽高则只能默认取宽度的6/10
        if (options.outHeight > 0 && options.outWidth > 0) {
            y = x * options.outHeight / options.outWidth;
        } else {
            y = (int) (x * 0.6f);
        }
        localSize = new AbsListView.LayoutParams(x, y);
        decodeBitmapSize = new BitmapUtils.DecodeBitmapSize();
        decodeBitmapSize.width = localSize.width;
        decodeBitmapSize.height = localSize.height;
        return localSize;
    }


    /**
     * Stops any request or file download, then evicts every collected bitmap. It does not
     * unregister the receiver; unRegistNotifyReceiver must be called for that.
     */
    public void onDesdroy() {
        bannerImgDownload.stopDownload();
        if (trashyImg != null && trashyImg.size() > 0) {
            Iterator<String> it = trashyImg.iterator();
            while (it.hasNext()) {
                bitmapUtils.clearCache(it.next());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds are ignored. Until buildLayout has set localSize, no child is laid out
        // at all.
        if (localSize != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View item = getChildAt(i);
                if (item != null) {

                    // Measuring here, not in onMeasure, makes each child exactly the banner size
                    // whatever its own layout params say.
                    item.measure(
                            MeasureSpec.makeMeasureSpec(localSize.width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(localSize.height, MeasureSpec.EXACTLY)
                    );
                    item.layout(0, 0, localSize.width, localSize.height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default measure, so this view's size comes from the parent's spec, which is
        // built from the layout params set in initView.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Order matters: initData creates bitmapUtils, and getViewLayout fills decodeBitmapSize; both
     * must exist before display is called.
     */
    private void initView(int resId, int userHandle) {
        initData();
        this.handle = userHandle;
        setLayoutParams(getViewLayout(resId));
        bitmapUtils.display(this, resId, decodeBitmapSize);
        initChildViews();
    }

    /**
     * Sizes the view from resId[0], so resId needs at least one entry. webUrl is read page by page
     * in the same order as resId.
     */
    public BaseBannerView(Context context, int[] resId, String[] webUrl, int userHandle) {
        super(context);
        initView(resId[0], userHandle);
        String[] imgPath = new String[resId.length];
        for (int i = 0; i < resId.length; ++i) {
            imgPath[i] = Resource.getResourceUri(context, resId[i]);
        }
        // These resource URIs are added to the trash set, so onDesdroy evicts their cached bitmaps
        // too.
        collectImgPath(imgPath);
        bannerImgPath = imgPath;
        bannerWebUrl = webUrl;
        // If the pager shows, the placeholder background and the whole-view click are removed,
        // since each page now handles its own click.
        if (showViewPager()) {
            setBackgroundDrawable(null);
            setOnClickListener(null);
        } else {
            if (DEBUG) Log.e(TAG, "load init img resource failed!!");
        }
    }

    /**
     * Called only from showViewPager while viewPager is null, so the pager and dots are built once
     * and then reused.
     */
    private void initViewPager() {
        viewPager = new AutoScrollViewPager(getContext());
        viewPagerAdapter = new ViewPagerAdapter();
        viewPagerPointListener = new ViewPagerChangePoint();
        pagerPointView = new PagerPoint(getContext());
        // Keeps attached views beyond the default single neighbour; avoidThirdLoopBug tests for
        // exactly 5 attached children.
        viewPager.setOffscreenPageLimit(PAGER_LIMIT_CHACH);
        viewPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setInterval(SCROLL_SPACE);
        viewPager.setOnPageChangeListener(viewPagerPointListener);
        addView(viewPager, CHILDVIEW_INDEX_VIEWPAGER);
        addView(pagerPointView, CHILDVIEW_INDEX_VIEWPAGER_POINT);
    }

    /**
     * Reserves the bottom slots with empty stubs. The inserts run as [a], then [a, weather], then
     * [v, a, weather], which is why the later pager and dot inserts land where they do.
     */
    private void initChildViews() {
        View wv = new ViewStub(getContext());
        addView(wv, CHILDVIEW_INDEX_VIEWPAGER);
        View weather = new ViewStub(getContext());
        addView(weather, CHILDVIEW_INDEX_WEATHERVIEW);
        View v = new ViewStub(getContext());
        addView(v, CHILDVIEW_INDEX_VIEWPAGER);
    }

    @SuppressWarnings("deprecation")
    private ViewGroup.LayoutParams getViewLayout(int resid) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), resid, opt);
        return buildLayout(opt);
    }

    @SuppressWarnings("deprecation")
    private ViewGroup.LayoutParams getViewLayout(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, opt);
        return buildLayout(opt);
    }

    /**
     * Resets the last completed sn, so the next initOrRefreshBanner with the same sn is no longer
     * skipped.
     */
    public void clearLastSn() {
        this.lastRefreshSn = -1;
    }

    /**
     * Every instance registered this way, the sending one included, receives the broadcast from
     * setImgFile and reloads its pictures from disk.
     */
    public void registNotifyReceiver() {
        getContext().registerReceiver(receiver, new IntentFilter(SF_NOTIFY_ALL_BANNER_REFRESH));
        isRegistedRecerver = true;
    }

    /**
     * Must be called before the context goes away if registNotifyReceiver was called.
     */
    public void unRegistNotifyReceiver() {
        // The flag is cleared after unregistering, so a second call does nothing.
        if (isRegistedRecerver) {
            getContext().unregisterReceiver(receiver);
            isRegistedRecerver = false;
        }
    }

    public void onPause() {
        if (viewPager != null && viewPager.isAutoScroll()) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Restarts scrolling only when the adapter has at least one page, so an empty pager never
     * scrolls.
     */
    public void onResume() {
        if (viewPager != null && !viewPager.isAutoScroll() && viewPagerAdapter.getCount() > 0) {
            viewPager.startAutoScroll();
        }
    }

    /**
     * getContext() must be a BaseActivity, or the cast fails with ClassCastException. The interval
     * defaults to 0 and the version to "0" when nothing is stored.
     */
    private void initData() {
        fileUtils = new FileUtils(getContext());
        bannerImgDownload = new BannerImgDownload();
        bannerPref = getContext().getSharedPreferences(BANNER_INFO_PREF, Context.MODE_PRIVATE);
        bitmapUtils = BitmapUtils.getInstance(getContext());
        trashyImg = new HashSet<String>();
        bannerRefreshSpace = restoreRefreshSpace();
        bannerVersion = restoreBannerVersion();
        bannerInitLanguage = ((BaseActivity) getContext()).getLanguage();
        if (DEBUG) Log.d(TAG, "current banner version is " + bannerVersion);
    }

    /**
     * Takes a pooled view and tries to show the picture. Its only caller passes isAutoRefresh
     * true, so the view is kept and made clickable even if the picture fails; with false, such a
     * view would come back as null.
     */
    private View buildPagerChild(String imgPath, String webUrl, int index, boolean isAutoRefresh) {
        ImageView imgView = getImageView(getContext());
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        boolean isImgVilid = false;
        if (imgPath != null) {
            isImgVilid = bitmapUtils.display(imgView, imgPath, decodeBitmapSize);
        }

        if (isImgVilid || isAutoRefresh) {
            if (webUrl != null) {
                imgView.setTag(webUrl);
            }
            // This index lets showWebView find the page's url, title and share data in the
            // parallel arrays.
            imgView.setTag(R.string.tag_id1, index);
            imgView.setOnClickListener(buildPagerClickListener());
        } else {
            imgView = null;
        }
        return imgView;
    }

    /**
     * Any pooled view without a parent is free, since destroyItem removes pages from the pager. A
     * new view is made and pooled only when none is free.
     */
    private ImageView getImageView(Context context) {
        ImageView v = null;
        for (ImageView iv : list) {
            if (iv.getParent() == null) {
                v = iv;
                //原视图做过动画，位移了，这里要还原一下
                v.setTranslationX(0);
                break;
            }
        }
        if (v == null) {
            v = new ImageView(context);
            list.add(v);
        }
        return v;
    }

    /**
     * Creates one listener and shares it among every page and the single-picture view; each
     * click's target is read from the clicked view's index tag.
     */
    private View.OnClickListener buildPagerClickListener() {
        if (wVlistener == null) {
            wVlistener = new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showWebView(v.getTag(R.string.tag_id1));
                }
            };
        }
        return wVlistener;
    }

    /**
     * Reads the index tag and collects the page's data, using 0 or null for any array that is too
     * short. It opens the page only when a url exists, so clicking a page without a url does
     * nothing.
     */
    private void showWebView(Object tag) {
        if (tag == null) {
            return;
        }
        int index = (Integer) tag;
        int sn = (bannerSns != null && bannerSns.length > index ? bannerSns[index] : 0);
        String content = (bannerContents != null && bannerContents.length > index ? bannerContents[index] : null);
        String title = (bannerTitles != null && bannerTitles.length > index ? bannerTitles[index] : null);
        int share = (bannerShares != null && bannerShares.length > index ? bannerShares[index] : 0);
        int callback = (bannerCallBack != null && bannerCallBack.length > index ? bannerCallBack[index] : 0);
        String sharePic = (bannerSharePics != null && bannerSharePics.length > index ? bannerSharePics[index] : null);
        String webUrl = (bannerWebUrl != null && bannerWebUrl.length > index ? bannerWebUrl[index] : null);
        if (DEBUG) Log.d(TAG, "点击了banner 需要打开网页 " + webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            WebPageActivity.showThisPage((BaseActivity) getContext(), webUrl, null, sn, share, callback,
                    title, content, sharePic);
        }
    }

    /**
     * Only onPageSelected does work, moving the highlighted dot to the new page.
     */
    class ViewPagerChangePoint implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerPointView != null) {
                pagerPointView.setSelectedPoint(position);
            }
        }

    }

    /**
     * Positions map straight to bannerImgPath indexes. There are no extra wrap-around pages, so
     * the page count is the picture count.
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Does anything only when there are exactly 3 pictures and the pager holds 5 children. For
         * each ImageView child that carries an index tag, it shows bannerImgPath[index] again. It
         * is called right after notifyDataSetChanged in notifyAdapter.
         */
        public void avoidThirdLoopBug() {
            //三个页面循环时, 重新给已加载的子视图显示对应的图片
            if (getCount() != 3 || viewPager.getChildCount() != 5) {
                return;
            }
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View view = viewPager.getChildAt(i);
                if (view.getTag(R.string.tag_id1) == null) {
                    continue;
                }
                int index = (Integer) view.getTag(R.string.tag_id1);
                if (view instanceof ImageView) {
                    String imgPath = null;
                    if (bannerImgPath != null && bannerImgPath.length == 3) {
                        imgPath = bannerImgPath[index];
                    }
                    if (imgPath != null) {
                        bitmapUtils.display(view, imgPath, decodeBitmapSize);
                    }
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (DEBUG) Log.d(TAG, "LoopViewPager destroyItem position=" + position);
            // Removing the page frees its ImageView for reuse by getImageView.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return (bannerImgPath != null ? bannerImgPath.length : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (DEBUG) Log.d(TAG, "LoopViewPager instanItem position=" + position);
            String imgPath = (bannerImgPath != null && bannerImgPath.length > position ? bannerImgPath[position] : null);
            String webUrl = (bannerWebUrl != null && bannerWebUrl.length > position ? bannerWebUrl[position] : null);
            View imgView = buildPagerChild(imgPath, webUrl, position, true);
            // Inserted at index 0 of the pager; the returned view is the key that destroyItem and
            // isViewFromObject later receive.
            container.addView(imgView, 0);
            return imgView;
        }
    }

    /**
     * @param curLang "zh" or "en"
     * @param isForce isForce true 请求强制下载不会检查间隔时间
     */
    public void initBannerImg(@NonNull String curLang, String isNew, boolean isForce) {
        if (!FileUtils.hasSDCard()) {
            return;
        } else if (bannerImgDownload.isDownloading) {
            return;
        }
        if (curLanguage == null) {
            curLanguage = curLang;
            if (!showLocalBanner()) {
                // Removes this language's stored pictures and evicts their bitmaps. The failure
                // flag then makes getImgFile download even if the server response matches the
                // stored one.
                deleteImgFiles(getBannerFilePath(curLanguage));
                cleanImgCache();
                isShowLocalBannerFailed = true;
            } else {
                if (DEBUG) Log.d(TAG, "Init BaseBannerImg success!");
            }
        }
        if (!isShowLocalBannerFailed && !isForce) {
            int last = bannerPref.getInt(BANNER_LAST_REFRESH, 0);
            int cur = (int) (System.currentTimeMillis() / 1000);
            cur = cur - last;
            if (DEBUG) Log.d(TAG, "banner_refresh_time,last=" + last + ",curTime=" + cur + ",bannerRefreshSpace=" + bannerRefreshSpace);
            // A gap of zero or less, such as after the clock moves back, or a gap at least the
            // interval, falls through to a new request. With an interval of 0, every call
            // requests.
            if (cur <= 0 || cur >= bannerRefreshSpace) {
            } else {
                return;
            }
        }
        // The request always goes out with isForcedDownload false, whatever isForce was.
        bannerImgDownload.startDownLoadBannerImg(isNew, curLang, false);
    }

    public void initBannerImg(@NonNull String curLang, String isNew) {
        initBannerImg(curLang, isNew, false);
    }

    /**
     * @param curLang
     *          "zh" or "en"
     */
    public void initBannerImg(@NonNull String curLang) {
        curLanguage = curLang;
        bannerImgPath = restoreBannerImgPath(curLanguage);
        restoreExtraParams();
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            if (!dispayBannerInfo()) {
                curLanguage = null;
            }
        } else {
            curLanguage = null;
            notifyAdapter();
        }
    }

    /**
     * Turns a relative path into an absolute one under the SD card root.
     */
    protected String img2Path(String path) {
        return new StringBuffer(fileUtils.getSDPATH()).append("/").append(path).toString();
    }

    /**
     * sn of the last request that completed; doneOnceRequest copies curRefreshSn here. -1 means
     * none yet.
     */
    private long lastRefreshSn = -1;
    /**
     * sn sent with the next request; it is added to the request only when not -1.
     */
    private long curRefreshSn = -1;
    /**
     * Newest sn waiting while a refresh is busy; a later sn overwrites it, so only the latest is
     * ever sent.
     */
    private long postRefreshSn = -1;
    /**
     * True from postDelayRefreshBanner until the runner starts, which keeps at most one runner
     * pending.
     */
    private boolean isPostedRefreshRunner = false;

    /**
     * Same wipe-on-failure path as the first initBannerImg call, but it always asks the server
     * with "true" and skips the interval check.
     */
    private void initSnBanner(@NonNull String curLang, long sn) {
        curLanguage = curLang;
        curRefreshSn = sn;
        if (!showLocalBanner()) {
            deleteImgFiles(getBannerFilePath(curLanguage));
            cleanImgCache();
            isShowLocalBannerFailed = true;
        } else {
            if (DEBUG) Log.d(TAG, "Init BaseBannerImg success!");
        }
        bannerImgDownload.startDownLoadBannerImg("true", curLanguage, false);
    }

    /**
     * If a download or a delayed retry is pending, the sn is parked and a retry is posted for 5
     * seconds later. For example, sn 7 arrives during a download and a retry is posted; sn 8 then
     * arrives, replacing 7 without a second post; the retry runs with 8 and posts again if the
     * download is still running.
     */
    private void refreshSnBanner(@NonNull String curLang, long sn) {
        curLanguage = curLang;
        if (bannerImgDownload.isDownloading || isPostedRefreshRunner) {//等到本轮刷新结束的一瞬间再刷新一次
            postRefreshSn = sn;
            postDelayRefreshBanner(NORMAL_POST_REFRESH);
        } else {
            curRefreshSn = sn;
            bannerImgDownload.startDownLoadBannerImg("true", curLanguage, false);
        }
    }

    /**
     * Clears the flag before refreshing, so refreshSnBanner can post another retry if it is still
     * busy. Nothing runs if a server error has reset curLanguage to null.
     */
    private Runnable mPostRefreshBannerRunner = new Runnable() {
        @Override
        public void run() {
            isPostedRefreshRunner = false;
            if (curLanguage != null) {
                refreshSnBanner(curLanguage, postRefreshSn);
            }
        }
    };

    private void postDelayRefreshBanner(int delayTime) {
        if (isPostedRefreshRunner == true) {
            return;
        }
        isPostedRefreshRunner = true;
        postDelayed(mPostRefreshBannerRunner, delayTime);
    }

    /**
     * Parsed as no SD card, or else a known last sn equal to this one; either case returns. The
     * first call (curLanguage null) goes to initSnBanner, and later calls go to refreshSnBanner.
     */
    public void initOrRefreshBanner(@NonNull String curLang, long sn) {
        if (!FileUtils.hasSDCard() || lastRefreshSn != -1 && lastRefreshSn == sn) {
            return;
        }
        if (curLanguage == null) {
            initSnBanner(curLang, sn);
        } else {
            refreshSnBanner(curLang, sn);
        }
    }

    /**
     * Reloads from disk for the current language when any instance finishes a download.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent r) {
            if (SF_NOTIFY_ALL_BANNER_REFRESH.equals(r.getAction())) {
                initBannerImg(curLanguage);
            }
        }
    };
    private boolean isRegistedRecerver = false;

    public void setBackgroundImg(int id) {
        setBackgroundResource(id);
    }

    /**
     * Two-stage download. The request reply (what 0) goes to getImgFile, which starts the file
     * downloads; their result (what 255) goes to setImgFile. Values from the first stage wait in
     * these fields for the second. isDownloading covers both stages.
     */
    class BannerImgDownload {
        private String[] fileNames;
        private String httpResponse;
        private String urlExtraData;
        private String version;
        /**
         * Relative temp folder, "banner_imgs/temp", that DownloadFile writes into and that
         * setImgFile later rewrites to the language folder.
         */
        private String tempPaths;
        private String[] webUrls;
        private String[] downLoadUrls;
        private String[] titles;
        private String[] contents;
        private String[] sharePics;
        private int[] sns;
        private int[] shares;
        private int[] callbacks;

        private String[] tempFilePaths;
        private static final int LOCAL_DOWNLOAD_TIMEOUT = 60 * 1000;
        private DownloadFile downF;
        /**
         * Set true here and never assigned elsewhere in this class, so setImgFile always records
         * the refresh time.
         */
        private boolean refreshTime = true;
        /**
         * BannerHandler switches on these what values: 0 for the request result and 255 for the
         * file-download result.
         */
        private static final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0;
        private static final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 255;

        private boolean isDownloading = false;
        private Runnable downloadCancel;
        private boolean isForcedDownload = false;

        /**
         * Sets the busy flag and posts a 60-second timeout. If no reply arrives, the flag clears
         * by itself and startDownLoadBannerImg accepts requests again.
         */
        protected void setDownloadStart() {
            if (downloadCancel == null) {
                downloadCancel = new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                    }
                };
            }
            isDownloading = true;
            BannerHandler.postDelayed(downloadCancel, LOCAL_DOWNLOAD_TIMEOUT);
        }

        /**
         * Removes the pending timeout so it cannot later clear a flag that a newer download has
         * set.
         */
        protected void setDownloadStop() {
            if (downloadCancel != null) {
                BannerHandler.removeCallbacks(downloadCancel);
            }
            isDownloading = false;
        }

        /**
         * Also stops DownloadFile's task when one was created; without that, onDesdroy would only
         * clear the flag.
         */
        protected void stopDownload() {
            setDownloadStop();
            if (downF != null) {
                downF.stopTask();
            }
        }

        /**
         * True once getImgFile has started a file download and filled fileNames.
         */
        protected boolean isDownLoad() {
            return fileNames != null;
        }

        /**
         * Ignored while busy. The request carries "isnew", the language as "english" or "chinese",
         * and the sn when one is set. If HttpPacket.clone gives null, no request is sent and the
         * flag is cleared.
         */
        public void startDownLoadBannerImg(String needRefresh, String language, boolean isForcedDownload) {
            if (isDownloading) {
                return;
            }
            this.isForcedDownload = isForcedDownload;
            HttpPacket sender = HttpPacket.clone(getContext(), "GetBannerImg", BannerHandler);

            if (sender != null) {
                Bundle para = new Bundle();
                para.putString("isnew", needRefresh);
                if (LANGUAGE_EN.equals(language)) {
                    para.putString("language", "english");
                } else {
                    para.putString("language", "chinese");
                }
                if (BaseBannerView.this.curRefreshSn != -1) {
                    para.putString("sn", String.valueOf(BaseBannerView.this.curRefreshSn));
                }
                sender.makeSendBuffer(para);
                sender.SendRequest("GET");
                if (DEBUG) Log.d(TAG, "start check banner download-url!");
                setDownloadStart();
            } else {
                setDownloadStop();
            }
        }

        /**
         * Created with the looper of the thread that builds the view, so getImgFile and setImgFile
         * run there and may touch the views.
         */
        private Handler BannerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_GETIMG_URL_DOWN:
                        getImgFile(msg.getData());
                        break;
                    case MESSAGE_WHAT_GETIMG_FILE_DOWN:
                        setImgFile(msg.getData());
                        break;
                }
                return true;
            }
        });

        /**
         * Builds a query tail that starts with "&". For example, version V, devices 11 and 22, os
         * O and hardware H give "&version=V&dev_sn=11,22&system_version=O&phone_type=H". With no
         * devices, the dev_sn part is left out.
         */
        private String buildBannerDownLoadUrlSuf() {
            boolean isUse = Config.getInstance(getContext()).getAirPlugIsPhoneUser();
            StringBuffer buf = new StringBuffer("&");
            SystemInfo system_info = SystemInfo.getInstance();
            ArrayList<Long> dev_sn_list = UserManager.getAllDevSn(isUse);
            buf.append("version=").append(system_info.versionName).append("&");
            if (dev_sn_list.size() > 0) {
                buf.append("dev_sn=");
                int size = dev_sn_list.size();
                for (int i = 0; i < size; ++i) {
                    buf.append(String.valueOf(dev_sn_list.get(i)));
                    if (i < (size - 1)) {
                        buf.append(",");
                    }
                }
                buf.append("&");
            }
            buf.append("system_version=").append(system_info.os)
                    .append("&phone_type=").append(system_info.hardware);
            return buf.toString();
        }

        /**
         * Saves the interval and keeps the version, response and extra data for setImgFile. It
         * downloads only after a failed local show or when the response differs from the one
         * stored for bannerInitLanguage. Otherwise it marks the request done and stops.
         */
        private void getImgFile(Bundle b) {
            httpResponse = b.getString(BANNER_RESPONSE);
            urlExtraData = b.getString(BANNER_INFO_EXTRA_DATA);
            // A missing "checktime" reads as 0. storeRefreshSpace then keeps the old stored value,
            // but this field stays 0, so every later non-forced check requests again.
            bannerRefreshSpace = b.getInt("checktime");
            version = b.getString("version");
            storeRefreshSpace(bannerRefreshSpace);
            if (TextUtils.isEmpty(urlExtraData)) {
                // Empty extra data counts as a server error; curLanguage is reset so the next
                // initBannerImg runs its first-call path.
                curLanguage = null;
                setDownloadStop();
                if (DEBUG) Log.e(TAG, "check server banner info error!");
                return;
            }
            if (isShowLocalBannerFailed || isNeddToRefresh(httpResponse)) {
                isShowLocalBannerFailed = false;
                if (DEBUG) Log.d(TAG, "start download banner img!");
            } else {
                setDownloadStop();
                if (DEBUG) Log.d(TAG, "banner no need download!");
                doneOnceRequest();
                return;
            }
            ArrayList<BannerImgDown> imgList = (ArrayList<BannerImgDown>) b.getSerializable("BannerImgDownList");
            // With no list, or an empty one, no file download starts, and isDownloading stays set
            // until the 60-second timeout.
            if (imgList == null) {
                return;
            }
            int num = imgList.size();

            if (num > 0) {
                String downSuffix = buildBannerDownLoadUrlSuf();
                downLoadUrls = new String[num];
                webUrls = new String[num];
                fileNames = new String[num];
                sns = new int[num];
                shares = new int[num];
                callbacks = new int[num];
                titles = new String[num];
                contents = new String[num];
                sharePics = new String[num];

                // Every array here has one entry per server item, in server order; setImgFile
                // later swaps them all into the view's fields together.
                tempPaths = getBannerFiltTempPath();
                for (int i = 0; i < num; i++) {
                    webUrls[i] = imgList.get(i).str_url;
                    fileNames[i] = imgList.get(i).str_img_name;
                    downLoadUrls[i] = imgList.get(i).down_url + downSuffix;
                    sns[i] = imgList.get(i).sn;
                    shares[i] = imgList.get(i).share;
                    callbacks[i] = imgList.get(i).callback;
                    titles[i] = imgList.get(i).title;
                    contents[i] = imgList.get(i).content;
                    sharePics[i] = imgList.get(i).share_pic;
                    if (DEBUG)
                        Log.d(TAG, "downLoadUrls[" + i + "]=" + downLoadUrls[i]);
                }

                if (downF == null) {
                    downF = new DownloadFile(getContext());
                }
                downF.startDownloadFiles(downLoadUrls, fileNames, tempPaths, BannerHandler);
            }
        }

        /**
         * Any failed, missing or non-picture result leaves the current banner as it was; only the
         * temp folder is removed when a file isn't a picture. On success, the old bitmaps are
         * evicted and recorded, the language folder is rebuilt from the temp files, and the new
         * data is shown and saved.
         */
        private void setImgFile(Bundle b) {
            setDownloadStop();
            if (b != null && !b.getBoolean("DownloadFile.download_successfully")) {

                if (DEBUG) Log.d(TAG, "download banner img failed!");
                return;
            } else if (b == null) {
                return;
            }
            tempFilePaths = b.getStringArray("DownloadFile.imgs");
            for (String file : tempFilePaths) {
                if (!bitmapUtils.isPicture(file)) {
                    deleteTempSDPath();
                    return;
                }
            }
            cleanImgCache();
            // The old paths go into the trash set, so onDesdroy evicts them even if they are shown
            // again later.
            collectImgPath(bannerImgPath);
            deleteBannerSDPath(curLanguage);
            StringBuffer filePath = new StringBuffer(fileUtils.getSDPATH())
                    .append("/").append(fileUtils.dirForApp()).append("/");
            filePath.append(getBannerFilePath(curLanguage));
            FileUtils.createDir(filePath.toString());
            // 打到lang目录下 并重新刷新所有的显示图片
            bannerImgPath = new String[tempFilePaths.length];
            for (int i = 0; i < tempFilePaths.length; i++) {
                // Only the folder part changes; for example, "x/banner_imgs/temp/a.png" becomes
                // "x/banner_imgs/zh/a.png" for "zh".
                bannerImgPath[i] = tempFilePaths[i].replace(getBannerFiltTempPath(), getBannerFilePath(curLanguage));
                FileUtils.fileCopy(fileUtils.getAbsPath(tempFilePaths[i]),
                        fileUtils.getAbsPath(bannerImgPath[i]));
            }
            deleteTempSDPath();
            bannerWebUrl = webUrls;
            bannerSns = sns;
            bannerShares = shares;
            bannerCallBack = callbacks;
            bannerTitles = titles;
            bannerContents = contents;
            bannerSharePics = sharePics;
            if (dispayBannerInfo()) {
                // Making the download language current means the next isNeddToRefresh compares
                // against the response just saved for it.
                bannerInitLanguage = curLanguage;
                bannerVersion = version;
                storeBannerVersion(version);
                storeExtraParams(urlExtraData);
                storeBannerLastHttpResponse(httpResponse, bannerInitLanguage);
                if (DEBUG)
                    Log.d(TAG, "refresh banner version is " + version);
                if (DEBUG) Log.d(TAG, "download and show banner img success!");
                if (refreshTime) {
                    bannerPref.edit().putInt(BANNER_LAST_REFRESH, (int) (System.currentTimeMillis() / 1000)).commit();
                }
                doneOnceRequest();
                // Other registered instances reload these pictures from disk, and so does this one
                // if it is registered.
                getContext().sendBroadcast(new Intent(SF_NOTIFY_ALL_BANNER_REFRESH));
            } else {
                // If the new pictures can't be shown, their bitmaps are evicted and the language's
                // stored extra data is removed. The version and response stay unsaved, so a later
                // check downloads again.
                cleanImgCache();
                cleanBannerExtraData();
            }
        }

    }

    /**
     * Set when stored pictures can't be shown. It makes initBannerImg skip the interval check and
     * getImgFile download whatever the response; getImgFile clears it when a download starts.
     */
    private boolean isShowLocalBannerFailed = false;

    /**
     * Records the sn just served, so initOrRefreshBanner skips a repeat of it.
     */
    private void doneOnceRequest() {
        lastRefreshSn = curRefreshSn;
    }

    private boolean isExtraParamsNeedToRefresh(String version) {
        // Compares with bannerVersion, which is "0" until a version is stored.
        return !bannerVersion.equals(version);
    }

    private boolean isNeddToRefresh(String response) {
        // With nothing stored the default is "", so any non-empty response counts as changed; a
        // null response also counts as changed, since equals(null) is false.
        return !restoreBannerLastHttpResponse(bannerInitLanguage).equals(response);
    }

    /**
     * Evicts and records the current bitmaps before swapping in the stored paths and extra data.
     * With no stored pictures, it refreshes the adapter so the pager drops its pages, and returns
     * false.
     */
    private boolean showLocalBanner() {
        boolean ret = false;
        cleanImgCache();
        collectImgPath(bannerImgPath);
        bannerImgPath = restoreBannerImgPath(curLanguage);
        restoreExtraParams();
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            ret = dispayBannerInfo();
        } else {
            notifyAdapter();
        }
        return ret;
    }

    /**
     * bannerImgPath must not be null here; every caller checks it. One picture is shown on this
     * view with its click opening page 0, and the pager is hidden. Any other count, zero included,
     * goes to showViewPager.
     */
    private boolean dispayBannerInfo() {
        boolean ret;
        if (bannerImgPath.length == 1) {
            dismissViewPager();
            if (bannerWebUrl != null && bannerWebUrl.length > 0) {
                setTag(bannerWebUrl[0]);
            }
            setTag(R.string.tag_id1, 0);
            setOnClickListener(buildPagerClickListener());
            ret = bitmapUtils.display(this, bannerImgPath[0], decodeBitmapSize);
        } else {
            ret = showViewPager();
        }
        return ret;
    }

    /**
     * First shows every picture on a throwaway view; the first failure returns false and leaves
     * the pager untouched. Zero pictures pass the check, so it returns true with an empty pager.
     * It creates the pager or reuses it, resets the dot count and starts scrolling after the start
     * delay.
     */
    private boolean showViewPager() {
        boolean ret = false;
        int num = (bannerImgPath != null ? bannerImgPath.length : 0);
        View v = new View(getContext());
        if (bannerImgPath != null && bannerImgPath.length > 0) {
            for (String img : bannerImgPath) {
                if (!bitmapUtils.display(v, img)) {
                    return ret;
                }
            }
        }
        if (viewPager == null) {
            initViewPager();
            pagerPointView.setTotalPointNum(num);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            pagerPointView.setTotalPointNum(num);
            notifyAdapter();
        }
        viewPager.startAutoScroll(SCROLL_START_DELAY);
        ret = true;
        return ret;
    }

    /**
     * Does nothing before the pager exists, since the adapter is created with it.
     */
    private void notifyAdapter() {
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
            viewPagerAdapter.avoidThirdLoopBug();
        }
    }

    private void dismissViewPager() {
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Evicted paths leave the trash set, so onDesdroy does not evict them again.
     */
    private void cleanImgCache() {
        if (bannerImgPath != null) {
            for (String img : bannerImgPath) {
                bitmapUtils.clearCache(img);
                trashyImg.remove(img);
            }
        }
    }

    /**
     * With the time gone, initBannerImg reads last as 0, so its next interval check always
     * requests.
     */
    private void cleanTimePref() {
        bannerPref.edit().remove(BANNER_LAST_REFRESH).commit();
    }

    private void storeBannerVersion(String version) {
        // An empty or null version is not stored, so the last good one stays.
        if (!TextUtils.isEmpty(version)) {
            bannerPref.edit().putString(BANNER_INFO_VERSION, version).commit();
        }
    }

    private String restoreBannerVersion() {
        return bannerPref.getString(BANNER_INFO_VERSION, "0");
    }

    private void storeRefreshSpace(int space) {
        // A zero or negative interval is not stored.
        if (space > 0) {
            bannerPref.edit().putInt(BANNER_INFO_CHECK_TIME, space).commit();
        }
    }

    private int restoreRefreshSpace() {
        return bannerPref.getInt(BANNER_INFO_CHECK_TIME, 0);
    }

    private void cleanBannerExtraData() {
        bannerPref.edit().remove(BANNER_INFO_EXTRA_DATA + curLanguage).commit();
    }

    private void storeExtraParams(String data) {
        SharedPreferences.Editor editor = bannerPref.edit();
        editor.putString(BANNER_INFO_EXTRA_DATA + curLanguage, data);
        editor.commit();
    }

    /**
     * Reads the current language's JSON array. New arrays are created only when it has entries,
     * otherwise the earlier values stay. A parse error leaves whatever was filled so far.
     */
    private void restoreExtraParams() {
        String jsonData = bannerPref.getString(BANNER_INFO_EXTRA_DATA + curLanguage, "");
        if (jsonData.length() > 0) {
            JSONArray jsonAry;
            try {
                jsonAry = new JSONArray(jsonData);
                int size = jsonAry.length();

                if (size > 0) {
                    bannerSns = new int[size];
                    bannerShares = new int[size];
                    bannerCallBack = new int[size];
                    bannerTitles = new String[size];
                    bannerContents = new String[size];
                    bannerSharePics = new String[size];
                    bannerWebUrl = new String[size];
                }
                for (int i = 0; i < size; ++i) {
                    JSONObject jsonObject = jsonAry.getJSONObject(i);
                    try {
                        // Read in this order. If "url" is missing, the url stays null and the
                        // numbers become 0. If only a number is missing, the url is kept and all
                        // three numbers become 0.
                        bannerWebUrl[i] = jsonObject.getString("url");
                        bannerSns[i] = jsonObject.getInt("sn");
                        bannerShares[i] = jsonObject.getInt("share");
                        bannerCallBack[i] = jsonObject.getInt("callback");
                    } catch (Exception e) {
                        bannerSns[i] = 0;
                        bannerShares[i] = 0;
                        bannerCallBack[i] = 0;
                    }
                    // Missing title, content or share_pic leave null, which showWebView passes on
                    // as is.
                    if (jsonObject.has("title")) {
                        bannerTitles[i] = jsonObject.getString("title");
                    }

                    if (jsonObject.has("content")) {
                        bannerContents[i] = jsonObject.getString("content");
                    }
                    if (jsonObject.has("share_pic")) {
                        bannerSharePics[i] = jsonObject.getString("share_pic");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /******************************
     * 辅助功能 *
     *****************************/
    private String getBannerFilePath(String language) {
        // For example, "zh" gives "banner_imgs/zh", relative to the app folder.
        StringBuffer ret = new StringBuffer(BANNER_FILE_PATH).append("/");
        ret.append(language);
        return ret.toString();
    }

    private String getBannerFiltTempPath() {
        StringBuffer ret = new StringBuffer(BANNER_FILE_PATH).append("/");
        ret.append(BANNER_TEMP_DIR);
        return ret.toString();
    }

    /**
     * Folder under dirForAppFile() that restoreBannerImgPath lists and deleteBannerSDPath removes.
     */
    private String getBannerSDPath(String language) {
        StringBuffer ret = new StringBuffer().append(FileUtils.dirForAppFile()).append("/");
        ret.append(BANNER_FILE_PATH).append("/");
        ret.append(language);
        return ret.toString();
    }

    private void storeBannerLastHttpResponse(String httpResponse, String language) {
        // Written with apply, so unlike the other stores here it is saved to disk in the
        // background.
        bannerPref.edit().putString(BANNER_RESPONSE + language, httpResponse).apply();
    }

    private String restoreBannerLastHttpResponse(String language) {
        return bannerPref.getString(BANNER_RESPONSE + language, "");
    }

    /**
     * Returns null when the folder is missing or empty. Otherwise it returns one path per file,
     * ordered by the stored extra data's "img_name" list.
     */
    private String[] restoreBannerImgPath(String language) {
        String[] result = null;
        String sdPath = getBannerSDPath(language);
        File dir = new File(fileUtils.getAbsPath(sdPath));

        if (dir.exists() && dir.isDirectory()) {
            String[] names = dir.list();

            if (names == null || names.length <= 0)
                return result;
            // dir.list order is not defined: the pages take the server's order, which the stored
            // extra data keeps, so each image stays with its url and extra data.
            final List<String> order = new ArrayList<String>();
            try {
                JSONArray jsonAry = new JSONArray(bannerPref.getString(BANNER_INFO_EXTRA_DATA + language, ""));
                for (int i = 0; i < jsonAry.length(); ++i) {
                    order.add(jsonAry.getJSONObject(i).optString("img_name"));
                }
            } catch (JSONException e) {
                // Without stored extra data the directory order stays.
            }
            Arrays.sort(names, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Names not in the list give -1 and sort first. For example, with order [b, a]
                    // and files [a, b, c], the result is c, b, a. The sort is stable, so unlisted
                    // names keep their listed order.
                    return order.indexOf(a) - order.indexOf(b);
                }
            });

            result = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                result[i] = buildImgFileSdPath(names[i], language);
            }
        }

        return result;
    }

    private String buildImgFileSdPath(String imgName, String language) {
        // Same relative form as the temp paths after folder rewriting, so bitmap cache keys match
        // between restored and downloaded paths.
        StringBuffer ret = new StringBuffer(fileUtils.dirForApp()).append("/").append(BANNER_FILE_PATH)
                .append("/").append(language).append("/").append(imgName);
        return ret.toString();
    }

    private boolean deleteBannerSDPath(String language) {
        if (DEBUG) Log.d(TAG, "delete banner dir lang=" + language);
        String sd = getBannerSDPath(language);
        // Removes the whole language folder before setImgFile copies in the new set, so no picture
        // from the old set remains.
        return fileUtils.deleteSDdir(sd);
    }

    private boolean deleteImgFiles(String path) {
        return FileUtils.deleteDirectory(path);
    }

    private boolean deleteTempSDPath() {
        // Removes the temp folder after copying, or when a downloaded file isn't a picture.
        return fileUtils.deleteSDdir(fileUtils.dirForApp() + "/" + getBannerFiltTempPath());
    }

    private void collectImgPath(String[] data) {
        // Null or empty input is ignored.
        if (data == null || data.length <= 0) return;
        for (int i = 0; i < data.length; ++i) {
            trashyImg.add(data[i]);
        }
    }

    /**
     * Draws one dot per page, centred across the width at 90% of the height; the selected dot uses
     * selectedColor and the rest use normalColor.
     */
    class PagerPoint extends View {
        private float positionY = 0.9f;
        private int selectedColor = 0xFF0080FF;
        private int normalStrokeColor = 0xFF808080;
        private int normalColor = 0xFFFFFFFF;
        private int strokeSize = 2;
        private int pointSize = 4;
        private int spaceSize = 6;
        private int pointNum = 0;
        private int curSelected = 0;
        private Paint mPaint;
        private Paint mStrokePaint;

        public PagerPoint(Context context) {
            super(context);
            init(context);
        }

        public void setPointSize(int pointSize) {
            this.pointSize = pointSize;
        }

        public void setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
        }

        public void setNormalStrokeColor(int normalColor) {
            this.normalStrokeColor = normalColor;
        }

        public void setNormalColor(int normalColor) {
            this.normalColor = normalColor;
        }

        public void setStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;
        }

        public void setSpaceSize(int spaceSize) {
            this.spaceSize = spaceSize;
        }

        /**
         * Stores the index and redraws; onDraw draws nothing while curSelected is not below
         * pointNum.
         */
        public void setSelectedPoint(int index) {
            if (index < 0 && index >= pointNum) {
                return;
            }
            curSelected = index;
            invalidate();
        }

        /**
         * A negative total is ignored. A selection past the new total goes back to the first dot.
         */
        public void setTotalPointNum(int total) {
            if (total >= 0) {
                pointNum = total;
            }

            if (curSelected >= pointNum) {
                curSelected = 0;
            }

            invalidate();
        }

        /**
         * Converts the dp defaults to pixels once, rounding. For example, density 3 gives
         * pointSize 12, strokeSize 6 and spaceSize 18. Setters called later take raw pixels,
         * because no conversion runs again.
         */
        private void init(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            strokeSize = (int) (strokeSize * dm.density + 0.5f);
            pointSize = (int) (pointSize * dm.density + 0.5f);
            spaceSize = (int) (spaceSize * dm.density + 0.5f);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(selectedColor);
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strokeSize);
            mStrokePaint.setColor(normalColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Nothing is drawn with zero or one page, or before the view has a size.
            if (width == 0 || height == 0 || pointNum <= 1 || curSelected >= pointNum) {
                return;
            }
            canvas.save();
            canvas.translate(0, height * positionY);
            drawPoints(canvas, width);
            canvas.restore();
        }

        private void drawPoints(Canvas canvas, int width) {
            // For example, 3 dots with radius 12 and gap 18 span 72 + 36 = 108 px with a step of
            // 42. On a 1080 px width, the first centre is (1080 - 108) / 2 + 12 = 498, then 540
            // and 582, so the middle dot sits at the centre.
            int sizeOfPoints = pointSize * 2 * pointNum + (pointNum - 1) * spaceSize;
            int step = pointSize * 2 + spaceSize;
            canvas.save();
            canvas.translate((width - sizeOfPoints) / 2 + pointSize, 0);
            for (int i = 0; i < pointNum; ++i) {
                if (i != curSelected) {
                    // Unselected dots reuse the stroke paint switched to a fill, so
                    // normalStrokeColor plays no part in drawing.
                    mStrokePaint.setStyle(Paint.Style.FILL);
                    mStrokePaint.setColor(normalColor);
                    canvas.drawCircle(0, 0, pointSize, mStrokePaint);
                } else {
                    mPaint.setColor(selectedColor);
                    canvas.drawCircle(0, 0, pointSize, mPaint);
                }
                canvas.translate(step, 0);
            }
            canvas.restore();
        }
    }

    /**
     * Inflates the empty-list row, then sets its text and click listener when given. Its height is
     * stretched to the space left below the banner. For example, a 1600 px container and a 540 px
     * banner give 1060. If that is not positive, it uses screen height minus action bar minus
     * banner, then subtracts the tab height when the list sits in a tab page.
     */
    public View buildEmptyDispalyView(ListView listView, String strMsg, OnClickListener listener) {
        View emptyView = getLayoutInflater().inflate(R.layout.liststyle_empty_list_item, listView, false);
        if (strMsg != null) {
            TextView tvNoContent = (TextView) emptyView.findViewById(R.id.TextView_page_equipment_list_no_content);
            tvNoContent.setText(strMsg);
        }

        if (null != listener) {
            View rlCantScan = emptyView.findViewById(R.id.RelativeLayout_page_equipment_list_no_content);
            rlCantScan.setOnClickListener(listener);
        }
        //修正emptyView高度
        ViewGroup.LayoutParams emLayoutParams = emptyView.getLayoutParams();
        if (emLayoutParams != null) {
            SystemInfo sys = SystemInfo.getInstance();
            emLayoutParams.height = sys.containerHeight - getBannerViewHeight(); //是否有banner
            if (emLayoutParams.height <= 0) {
                emLayoutParams.height = sys.heightPx - sys.actionBarHeight - getBannerViewHeight(); //是否有banner
            }
            if (Config.getInstance(getContext()).isWujiaListInTabPage()) {
                //是否有tab
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
                emLayoutParams.height -= tabHeight;
            }
            emptyView.setLayoutParams(emLayoutParams);
        }
        //修正结束
        return emptyView;
    }

    private LayoutInflater getLayoutInflater() {
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater;
    }

    /**
     * Keeps the version name's first word as a float and appends the version code. For example,
     * "2.10 beta" with code 30 gives "2.1.30". A first word that isn't a number throws
     * NumberFormatException, which is not caught here.
     */
    private String getVersion() {
        StringBuffer buf = new StringBuffer();
        try {
            Context context = getContext();
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionName = versionName.split(" ")[0].trim();
            float version = Float.parseFloat(versionName);
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            buf.append(version).append(".").append(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (DEBUG) Log.d(TAG, "app version is " + buf);
        return buf.toString();
    }

    /**
     * 获取该view的banner的高度
     *
     * @return banner的高度, 没有banner的话返回0
     */
    public int getBannerViewHeight() {
        // localSize is null before initView, so a view built with the AttributeSet constructor
        // always reports 0.
        if (localSize != null && Config.getInstance().is_support_banner) {
            return localSize.height;
        } else {
            return 0;
        }
    }
}
