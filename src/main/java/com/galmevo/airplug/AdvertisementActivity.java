/*
 * Shows a full-screen advertisement splash and then opens the list page through UIHelper. onCreate
 * restores the ad settings from a private SharedPreferences file and the image paths from a
 * per-language folder. initSubView then builds one ImageView when the stored count is 1, or an
 * auto-scrolling pager when it is above 1, plus a bottom logo strip and a skip label, and finally
 * starts a one-second countdown on a Timer. When the countdown reaches zero it navigates and
 * finishes. Taps on the ad or logo, the skip label, and the no-content paths set the shared
 * isClicked flag, which keeps the countdown from navigating again and blocks a second web page
 * launch.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.viewpager.AutoScrollViewPager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementActivity extends BaseActivity {
	private static final String TAG = "AdvertisementActivity";
	private static final String LANGUAGE_ZH = "zh";
	/**
	 * Sent by the timer once showTime drops below zero; the handler has no case for it, so it only
	 * marks the end of ticking.
	 */
	private static final int INVITED_MESSAGE = 0;
	/**
	 * Sent on each tick while showTime is zero or more; it drives the label update and, at zero,
	 * the navigation.
	 */
	private static final int EFFECT_MESSAGE = 1;
	/**
	 * Duration in milliseconds of both entrance animations built by getAnimtion.
	 */
	private static final int ANIMDURING = 1000;
	/**
	 * Keys of values kept in the adv_info_pref preferences file; the extra-data key is read with
	 * the current language appended.
	 */
	public static final String ADV_INFO_CHECK_TIME = "adv_checktime";
	public static final String ADV_INFO_VERSION = "adv_version";
	public static final String ADV_ADV_COUNT = "adv_count";
	public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
	public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";
	public static final String ADV_FILE_PATH = "adv_imgs";
	public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
	private static final String ADV_INFO_PREF = "adv_info_pref";

	private SharedPreferences AdvPref;

	private ImageView mLogoImg;
	private TextView mJump;
	private int advRefreshSpace;	//广告刷新间隔
	private int AdvCount;			//广告个数
	private int advVersion;			//广告版本
	private int animType;			//广告动画类型
	private int showTime;			//广告展示时间
	private ImageView mAdverImg;	//广告图片
	private Bitmap bitmap_bg;
	private String AdvImgPath[];	//广告图片路径
	private String advTitles[];		//广告标题
	private String AdvContents[];	//广告内容描述
	private String AdvWebUrl[];		//广告内容对应的网页链接
	private FileUtils fileUtils;	//文件处理工具类
	private BitmapUtils bitmapUtils;
	private BitmapUtils.DecodeBitmapSize decodeBitmapSize;
	private LinearLayout mLogoLayout;	//底部logo布局
	private RelativeLayout mRootView;	//父容器
	Timer timer;
	/**
	 * While true, the countdown handler no longer navigates and ad taps no longer open a web page.
	 */
	private boolean isClicked = false;
	/**
	 * Shared by the single ad image, the logo and the logo strip; it always opens the URL at index
	 * 0.
	 */
	View.OnClickListener mlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClicked) {
				isClicked = true;
				showWebView(0);
			}

		}
	};
	/**
	 * 开启倒计时
	 */
	private void CountDown() {
		// The label shows the full showTime before the first tick arrives.
		mJump.setText(getResources().getString(R.string.remind_later) + " "
				+ showTime);
		// The Handler is bound to the looper of the thread calling CountDown, while the Timer
		// decrements showTime on its own thread and posts only the message type.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EFFECT_MESSAGE:
					// Example with showTime 3: ticks at 1 s, 2 s and 3 s leave 2, 1 and 0, and the
					// third tick navigates and finishes unless isClicked is already set.
					if ((showTime <= 0) && !isClicked) {
						gotoDiffPage();
						finish();
					}
					// Keeps the label from showing a negative count.
					showTime = (showTime < 0) ? 0 : showTime;
					mJump.setText(getResources().getString(
							R.string.remind_later)
							+ " " + showTime);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The first tick comes after one second, then one every second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showTime--;
				Message message = new Message();
				// Cancelling from inside the task stops further runs, so exactly one
				// INVITED_MESSAGE is sent.
				if (showTime < 0) {
					message.what = INVITED_MESSAGE;
					timer.cancel();
				} else {
					message.what = EFFECT_MESSAGE;
				}
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	/**
	 * Supplies one full-screen ImageView page per image path found on disk; the page count follows
	 * AdvImgPath, not the stored AdvCount.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (AdvImgPath != null) ? AdvImgPath.length : 0;
		}

		/**
		 * 对应的构建对应的view对象
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imgPath = null;
			String url = null;
			// A missing path or URL for a position passes null through to buildPagerChild.
			if (AdvImgPath != null && AdvImgPath.length > position) {
				imgPath = AdvImgPath[position];
			}
			if (AdvWebUrl != null && AdvWebUrl.length > position) {
				url = AdvWebUrl[position];
			}
			View view = buildPagerChild(imgPath, url, position, true);
			container.addView(view, 0);
			// The view itself serves as the page key, which isViewFromObject compares by identity.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 图片个数为3且子视图为5个时，重新加载带tag_id1标记的子视图图片
		 * 
		 */
		public void avoidThirdLoopBug() {
			// Runs only with exactly three images and five pager children; each child ImageView
			// holding an Integer under the tag_id1 key has the image at that index displayed again
			// with decodeBitmapSize.
			if ((getCount() == 3) && (viewPager.getChildCount() == 5)) {
				int childCount = viewPager.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = viewPager.getChildAt(i);
					if (child.getTag(R.string.tag_id1) != null) {
						int tempIndex = (Integer) (child
								.getTag(R.string.tag_id1));
						if (child instanceof ImageView) {
							ImageView img = (ImageView) child;
							String curPath = null;
							if ((AdvImgPath != null) && AdvImgPath.length == 3) {
								curPath = AdvImgPath[tempIndex];
							}

							if (curPath != null) {
								bitmapUtils.display(img, curPath,
										decodeBitmapSize);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 显示网页界面
	 * 
	 * @param obj
	 */
	private void showWebView(Object obj) {
		// Expects the Integer page index that buildPagerChild stores as the view tag; an index
		// past the URL array or an empty URL starts nothing.
		if (obj != null) {
			int index = (Integer) obj;
			String url = null;
			if (AdvWebUrl != null && AdvWebUrl.length > index) {
				url = AdvWebUrl[index];
			}
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(AdvertisementActivity.this,
						WebPageActivity.class);
				// Extras read by WebPageActivity: the URL, a serial of 0 and a flag marking the
				// page as opened from an ad.
				intent.putExtra("com.galmevo.activity.WebPageActivity.url", url);
				intent.putExtra("com.galmevo.activity.WebPage.activity.sn", 0);
				intent.putExtra("com.galmevo.activity.WebPageActivity.isadv", true);
				startActivity(intent);
			}
		}
	}

	private AutoScrollViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private ViewPagerChangePoint viewPagerPointListener;
	private PagerPoint pagerPointView;

	Handler postHandle;
	Runnable postRunnable;

	/**
	 * 构造view对象
	 * 
	 * @param imgPath
	 * @param webUrl
	 * @param index
	 * @param isPager
	 * @return
	 */
	private View buildPagerChild(String imgPath, String webUrl, int index,
			boolean isPager) {
		// Each page fills the screen: width and height come from ScreenUtil, and FIT_XY stretches
		// the image to them.
		ImageView imgView = new ImageView(this);
		imgView.setScaleType(ScaleType.FIT_XY);
		ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
		layoutParams.width = ScreenUtil.getScreenWidth();
		layoutParams.height = ScreenUtil.getScreenHeight();
		imgView.setLayoutParams(layoutParams);
		// Loaded without a decode size, unlike the single-ad image in showAdver.
		BitmapUtils.getInstance(this).display(imgView, imgPath);
		// This Integer index is what the click listener hands to showWebView.
		imgView.setTag(index);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isClicked) {
					isClicked = true;
					showWebView(v.getTag());
				}
			}
		});
		return imgView;
	}

	/**
	 * 跳转到各自的板块
	 */
	public void gotoDiffPage() {
		// Always opens tab 0 of the list page.
		gotoWujiaListPage(0);
	}

	/**
	 * 页面指示点控件
	 * 
	 * 
	 */
	class PagerPoint extends View {
		/**
		 * mPaint draws the selected dot and mStrokePaint draws every other dot.
		 */
		private Paint mPaint;
		private Paint mStrokePaint;
		/**
		 * Vertical position of the dot row as a fraction of the view height.
		 */
		private float positionY = 0.9f;
		private int selectedColor = 0xFF0080FF;
		private int normalStrokeColor = 0xFF808080;
		private int normalColor = 0xFFFFFFFF;
		/**
		 * These sizes are in dp until init multiplies them by the screen density; pointSize is the
		 * dot radius.
		 */
		private int strokeSize = 2;
		private int pointSize = 4;
		private int spaceSize = 6;
		private int pointNum = 0;
		private int curSelected = 0;

		public PagerPoint(Context context) {
			super(context);
			init(context);
		}

		/**
		 * 初始化画笔，并按屏幕密度换算尺寸
		 * 
		 * @param context
		 */
		private void init(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Example at density 2.0: stroke 4 px, radius 8 px, gap 12 px. The setters below store
			// values as given, with no density scaling.
			strokeSize = Math.round(strokeSize * dm.density);
			pointSize = Math.round(pointSize * dm.density);
			spaceSize = Math.round(spaceSize * dm.density);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Style.FILL_AND_STROKE);
			mPaint.setColor(selectedColor);
			mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mStrokePaint.setStyle(Style.STROKE);
			mStrokePaint.setStrokeWidth(strokeSize);
			mStrokePaint.setColor(normalColor);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			// Nothing is drawn for one dot or none, before the view has a size, or when the
			// selection is out of range.
			if (width != 0 && height != 0 && pointNum > 1
					&& curSelected < pointNum) {
				canvas.save();
				float x = 0;
				float y = height * positionY;
				canvas.translate(x, y);
				drawPoints(canvas, width);
				canvas.restore();
			}
		}

		/**
		 * 进行绘图
		 * 
		 * @param canvas
		 * @param width
		 */
		private void drawPoints(Canvas canvas, int width) {
			// len is the width of the whole row: each dot is 2*pointSize wide, with a gap between
			// neighbours. With 3 dots, radius 8 and gap 12, len = 48 + 24 = 72 and step = 28; on a
			// 720 px canvas the first centre is at (720-72)/2+8 = 332, then 360 and 388.
			int len = (2 * pointNum) * pointSize + (pointNum - 1) * spaceSize;
			int step = (2 * pointSize + spaceSize);
			canvas.save();
			canvas.translate(((width - len) / 2) + pointSize, 0);
			for (int i = 0; i < pointNum; i++) {
				if (i != curSelected) {
					// The outline paint is switched to FILL here, so unselected dots come out as
					// solid normalColor circles.
					mStrokePaint.setStyle(Style.FILL);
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

		public void setSelectedColor(int selectedColor) {
			this.selectedColor = selectedColor;
		}

		public void setNormalStrokeColor(int normalStrokeColor) {
			this.normalStrokeColor = normalStrokeColor;
		}

		public void setNormalColor(int normalColor) {
			this.normalColor = normalColor;
		}

		public void setStrokeSize(int strokeSize) {
			this.strokeSize = strokeSize;
		}

		public void setPointSize(int pointSize) {
			this.pointSize = pointSize;
		}

		public void setSpaceSize(int spaceSize) {
			this.spaceSize = spaceSize;
		}

		public void setTotalPointNum(int pointNum) {
			// A negative count is ignored, and a selection beyond the new count falls back to 0.
			if (pointNum >= 0) {
				this.pointNum = pointNum;
			}
			if (curSelected >= this.pointNum) {
				curSelected = 0;
			}
			invalidate();
		}

		public void setSelectedPoint(int index) {
			// Out-of-range indexes leave the highlight unchanged.
			if (index >= 0 && index < pointNum) {
				curSelected = index;
				invalidate();
			}
		}
	}

	/**
	 * 页面切换时更新高亮的点
	 * 
	 */
	class ViewPagerChangePoint implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// 设置高亮的点
			if (pagerPointView != null) {
				// Forwards the new page index; this is skipped while no indicator view is set.
				pagerPointView.setSelectedPoint(arg0);
			}
		}
	}

	/**
	 * 设置文字以及监听
	 */
	@Override
	protected void initSubView() {
		mRootView = (RelativeLayout) findViewById(R.id.advertisement_layout);
		mRootView.setFocusable(false);
		mJump = new TextView(this);
		mLogoLayout = new LinearLayout(this);
		// With no stored ad count it navigates at once; setLayoutParams then sets isClicked and
		// finishes, so the countdown it still starts cannot navigate a second time.
		if (AdvCount < 1) {
			// 没有广告时直接跳转
			gotoDiffPage();
		} else if (AdvCount == 1) {
			// The choice between a single image and a pager uses AdvCount from preferences, while
			// the images themselves come from the files listed on disk.
			mAdverImg = new ImageView(this);
			mAdverImg.setOnClickListener(mlistener);
		} else if (AdvCount > 1) {
			viewPager = new AutoScrollViewPager(this);
		}
		mLogoImg = new ImageView(this);

		// 设置布局参数
		setLayoutParams();

		// 监听绑定
		setOnClickListner(mJump);
		// Unlike the logo and strip, the skip label is registered through the base-class helper
		// instead of mlistener.
		mLogoImg.setOnClickListener(mlistener);
		mLogoLayout.setOnClickListener(mlistener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// initData runs before setContentView, so counts, show time and paths are ready before
		// initSubView builds any view.
		initData();
		setContentView(R.layout.advertisement_page);
		setTitleVisibility(false);
		hideBottomBtn();
	}

	/**
	 * 隐藏虚拟按钮
	 */
	private void hideBottomBtn() {
		// This is a string comparison of the release name: "4.4" sorts after "4.0" and passes,
		// while "4.0" itself does not.
		if ("4.0".compareTo(Build.VERSION.RELEASE) < 0
				&& checkDeviceHasNavigationBar(this)) {
			System.out.println("----系统版本:" + Build.VERSION.RELEASE);
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * 验证是否有虚拟按钮
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		boolean haveNav = false;

		Resources resources = context.getResources();
		// The result starts from the framework's config_showNavigationBar boolean when that
		// resource exists, and is false otherwise.
		int id = resources.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (id > 0) {
			haveNav = resources.getBoolean(id);
		}

		try {
			// The hidden SystemProperties.get is reached by reflection; the class object passed as
			// receiver is ignored because the method is static.
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");

			// qemu.hw.mainkeys overrides the resource: "1" means no navigation bar, "0" forces
			// one, and any other value keeps the resource result.
			if ("1".equals(navBarOverride)) {
				haveNav = false;
			} else if ("0".equals(navBarOverride)) {
				haveNav = true;
			}

		} catch (Exception e) {
		}
		// A reflection failure is swallowed and the resource-based value is returned.
		return haveNav;
	}

	private String getAdvSDPath() {
		// Folder listed for ad images: dirForAppFile()/adv_imgs/<language>.
		return new StringBuffer().append(FileUtils.dirForAppFile()).append("/")
				.append(ADV_FILE_PATH).append("/").append(language).toString();
	}

	/**
	 * 拼接广告图片的路径
	 * 
	 * @return
	 */
	private String buildImgFileSdPath(String path) {
		// Each image path is built from dirForApp(); for language zh and file a.png it ends in
		// adv_imgs/zh/a.png.
		return new StringBuffer(fileUtils.dirForApp()).append("/")
				.append(ADV_FILE_PATH).append("/").append(language).append("/")
				.append(path).toString();
	}

	private void initData() {
		ActivityManagement.getInstance().finishOtherActivity(this);
		AdvPref = getSharedPreferences(ADV_INFO_PREF, Context.MODE_PRIVATE);
		fileUtils = new FileUtils(AdvertisementActivity.this);
		bitmapUtils = BitmapUtils.getInstance(this);
		// One Timer per activity; CountDown schedules on it and its own task cancels it.
		timer = new Timer();

		// 广告相关的配置信息
		restoreExtraParams();
		advRefreshSpace = restoreRefreshSpace();
		showTime = restoreAdvShowTime();
		advVersion = restoreAdvVersion();
		animType = restoreAdvAnimType();
		AdvCount = restoreAdvCount();
		// Image paths and URLs are kept in separate arrays, matched only by index.
		AdvImgPath = restoreAdvImgPath();

		// Caps the countdown at 99 seconds.
		if (showTime > 99) {
			showTime = 99;
		}
	}

	/**
	 * 获取广告版本号
	 * 
	 * @return
	 */
	private int restoreAdvVersion() {
		return AdvPref.getInt(ADV_INFO_VERSION, 0);
	}

	/**
	 * 获取广告个数
	 * 
	 * @return
	 */
	private int restoreAdvCount() {
		return AdvPref.getInt(ADV_ADV_COUNT, 0);
	}

	/**
	 * 获取广告展示时间
	 * 
	 * @return
	 */
	private int restoreAdvShowTime() {
		return AdvPref.getInt(ADV_ADV_SHOWTIME, 0);
	}

	/**
	 * 获取广告刷新间隔
	 * 
	 * @return
	 */
	private int restoreRefreshSpace() {
		return AdvPref.getInt(ADV_INFO_CHECK_TIME, 0);
	}

	/**
	 * 广告动画特效
	 * 
	 * @return
	 */
	private int restoreAdvAnimType() {
		return AdvPref.getInt(ADV_ADV_ANIMTYPE, 0);
	}

	/**
	 * 获取广告对应的网址链接
	 */
	private void restoreExtraParams() {
		// The key has the language appended, e.g. adv_extra_data followed by zh.
		String advComplete = AdvPref.getString(ADV_INFO_EXTRA_DATA + language,
				"");
		if (advComplete.length() > 0) {
			try {
				JSONArray array = new JSONArray(advComplete);
				JSONObject jsonObj;
				int length = array.length();
				// For an empty JSON array all three arrays stay null.
				if (length > 0) {
					advTitles = new String[length];
					AdvContents = new String[length];
					AdvWebUrl = new String[length];
				}
				for (int i = 0; i < length; i++) {
					jsonObj = array.getJSONObject(i);
					try {
						// Only ad_page_url is read from each entry; a missing field leaves an
						// empty string at that index, which showWebView then skips.
						AdvWebUrl[i] = jsonObj.getString("ad_page_url");
					} catch (Exception e) {
						AdvWebUrl[i] = "";
					}
				}
			} catch (JSONException e) {
				// On malformed JSON the error is printed, and any arrays already created keep
				// whatever was filled.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取广告图片的绝对地址
	 * 
	 * @return
	 */
	private String[] restoreAdvImgPath() {
		String[] resultAdvImgPath = null;
		String localAdvImgPath = getAdvSDPath();
		// Null is returned when the folder is missing, not a directory, unreadable or empty.
		File file = new File(fileUtils.getAbsPath(localAdvImgPath));
		if (file.exists() && file.isDirectory()) {
			// File.list gives no guaranteed order, so page order and which file is last depend on
			// the file system.
			String[] fileLists = file.list();
			if (fileLists != null) {
				if (fileLists.length > 0) {
					resultAdvImgPath = new String[fileLists.length];
					for (int i = 0; i < fileLists.length; i++) {
						resultAdvImgPath[i] = buildImgFileSdPath(fileLists[i]);
					}
				}
			}
		}
		return resultAdvImgPath;
	}

	/**
	 * 根據广告个数设置对应的布局参数
	 */
	private void setLayoutParams() {
		// Besides layout, this shows the single ad or starts the pager, then starts the countdown
		// last on every path, including the no-ad path after finish.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (AdvCount < 1) {
			isClicked = true;
			finish();
		} else if (AdvCount == 1) {
			mAdverImg.setScaleType(ScaleType.FIT_XY);
			mAdverImg.setLayoutParams(params);
			mRootView.addView(mAdverImg);

			showAdver();
		} else if (AdvCount > 1) {
			viewPager.setLayoutParams(params);
			mRootView.addView(viewPager);

			viewPagerAdapter = new ViewPagerAdapter();
			viewPager.setAdapter(viewPagerAdapter);
			// Each page gets an equal share of the show time in whole seconds: showTime 10 and
			// AdvCount 3 give 10/3 = 3, so 3000 ms.
			viewPager.setInterval(showTime / AdvCount * 1000);
			viewPager.startAutoScroll();
			viewPagerAdapter.avoidThirdLoopBug();
		}

		// 设置LogoLayout的布局参数
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// About a fifth of the screen height, e.g. 257 px on a 1280 px tall screen.
		params1.height = (int) (0.20089787F * ScreenUtil
				.getScreenHeight());
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLogoLayout.setLayoutParams(params1);
		mLogoLayout.setGravity(Gravity.CENTER);
		mLogoLayout.setBackgroundResource(R.color.black_10);
		mRootView.addView(mLogoLayout);

		// 设置跳过文字的布局参数
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Skip-label sizes are proportions of a 1280 px reference height: on a 1280 px tall screen
		// the margins are 35 px and the box is 123 by 53 px.
		params2.rightMargin = (int) (((float) 35 / 1280) * ScreenUtil
				.getScreenHeight());
		params2.topMargin = (int) (((float) 35 / 1280) * ScreenUtil
				.getScreenHeight());
		params2.width = (int) (((float) 123 / 1280) * ScreenUtil
				.getScreenHeight());
		params2.height = (int) (((float) 53 / 1280) * ScreenUtil
				.getScreenHeight());
		mJump.setLayoutParams(params2);

		mJump.setTextColor(getResources().getColor(R.color.white));
		mJump.setBackgroundResource(R.drawable.controls_advertisement_jump_selector);
		// The 25-px-at-1280 text size is converted to sp because setTextSize with one argument
		// takes sp.
		mJump.setTextSize(ScreenUtil.px2sp(this,
				(float) ((25 / 1280.0) * ScreenUtil.getScreenHeight())));
		mJump.setClickable(true);
		mJump.setGravity(Gravity.CENTER);
		mJump.setPadding(
				(int) getResources().getDimension(R.dimen.padding_5),
				(int) getResources().getDimension(R.dimen.padding_5),
				(int) getResources().getDimension(R.dimen.padding_5),
				(int) getResources().getDimension(R.dimen.padding_5));
		mJump.setLines(1);
		mRootView.addView(mJump);

		// 设置WujiaLogo的布局参数
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Square logo, about 126 px on a 1280 px tall screen.
		params3.height = (int) (0.09876543F * ScreenUtil
				.getScreenHeight());
		params3.width = (int) (0.09876543F * ScreenUtil
				.getScreenHeight());
		params3.gravity = Gravity.CENTER;

		mLogoImg.setLayoutParams(params3);
		mLogoImg.setImageResource(R.drawable.wujia_advertisement_logo);
		mLogoLayout.addView(mLogoImg);

		// 开启倒计时
		CountDown();
	}

	/**
	 * 获取动画特效
	 * 
	 * @return
	 */
	private Animation getAnimtion() {

		Animation animation = null;
		// 1 slides the image down from one parent height above into place, 2 fades it in, and any
		// other value gives null and no animation.
		switch (animType) {
		case 1:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
					0.0f);
			animation.setDuration(ANIMDURING);
			break;
		case 2:
			animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(ANIMDURING);
			break;
		default:
			break;
		}

		return animation;
	}

	/**
	 * 跳转到物家列表界面
	 * 
	 * @param tab
	 *            标签页索引
	 */
	private void gotoWujiaListPage(int tab) {
		UIHelper.showWujiaListPage(AdvertisementActivity.this, tab, isPhoneUser);
	}

	/**
	 * 显示广告信息
	 */
	private void showAdver() {
		// The decode size is the screen size; avoidThirdLoopBug reuses this field.
		decodeBitmapSize = new BitmapUtils.DecodeBitmapSize();
		decodeBitmapSize.width = ScreenUtil.getScreenWidth();
		decodeBitmapSize.height = ScreenUtil.getScreenHeight();
		if (AdvWebUrl != null && AdvWebUrl.length > 0) {
			mAdverImg.setTag(AdvWebUrl[0]);
		}

		if (AdvImgPath != null && AdvImgPath.length > 0) {
			// Shows the last listed file, not the first.
			bitmapUtils.display(mAdverImg, AdvImgPath[AdvImgPath.length - 1],
					decodeBitmapSize);
		} else {
			// No images on disk despite a positive count: navigate, block the countdown through
			// isClicked, and finish.
			gotoDiffPage();
			isClicked = true;
			finish();
		}
		Animation anim = getAnimtion();
		// The animation is skipped when the show time is one second or less.
		if (anim != null && showTime > 1) {
			mAdverImg.startAnimation(anim);// 启动动画
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int result) {
		super.CallbackHandler(event, objHandle, result);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the background bitmap only if one is held and not already recycled.
		if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Any non-null view marks the ad as handled, which stops the countdown navigation; only
		// the skip label navigates and finishes here.
		if (v != null) {
			isClicked = true;
			if (v == mJump) {
				// 跳过广告
				gotoDiffPage();
				finish();
			}
		}
	}

	@Override
	protected boolean checkAppVersionLow() {
		// This check and the two below answer false for this screen rather than running the
		// base-class check.
		return false;
	}

	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}

	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}

	@Override
	public void onPause() {
		// viewPager exists only when AdvCount is above 1.
		if (viewPager != null) {
			if (AdvCount != 1 && viewPager.isAutoScroll()) {
				viewPager.stopAutoScroll();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (viewPager != null) {
			// Restarts scrolling only when there is more than one page to scroll.
			if (AdvCount != 1 && !viewPager.isAutoScroll() && viewPagerAdapter.getCount() > 1) {
				viewPager.startAutoScroll();
			}
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling the superclass, so the superclass back handling in
		// onKeyDown is not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
