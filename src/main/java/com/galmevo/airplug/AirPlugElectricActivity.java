/*
 * Shows a smart plug's electricity data as fifteen swipeable pages with a strip of tappable titles
 * above them. Pages 0 to 11 each cover one month, oldest first and ending with the current month.
 * Page 12 shows running totals on digit wheels, page 13 compares the last three months in a bar
 * chart, and page 14 plots live power. The pager and the title strip follow each other: swiping a
 * page scrolls the strip, and dragging or tapping the strip selects a page. Device data is re-read
 * on library callbacks and on onStart, and a data change makes the adapter recreate its pages; two
 * timers poll the library, one for electricity info and one for live power, which reaches the
 * chart through a main-thread handler.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.adapters.NumericWheelAdapter;
import com.ixnezo.utils.widget.WheelView;
import com.ixnezo.view.BarChartView;
import com.ixnezo.view.CurveChartView;
import com.ixnezo.view.PieChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugElectricActivity extends BaseActivity implements View.OnClickListener
{
	private ViewPager viewPager;
	private int currentFragmentIndex;

	/**
	 * One wheel per digit of the total reading, taken from the total page (index 12) in initeView;
	 * each wheel shows values 0 to 9.
	 */
	private WheelView[] wheel_view;

	/**
	 * Number of digit wheels, and the count MyUtils.getIntArry is asked to split the total reading
	 * into.
	 */
	private int total_elec_num = 8;
	private int[] total_elec_arry = new int[total_elec_num];

	final Calendar c = Calendar.getInstance();

	private DevInfo dev;
	private AirPlug aplug;
	private int handle = 0;

	/**
	 * Stays empty unless the language is en or zh, in which case month titles fall back to plain
	 * numbers.
	 */
	private String[] month_str = new String[0];

	private View[] views;

	private List<View> viewList;
	private List<String> titleList;

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private int mScreenWidth = 0;

	private TextView real_power;
	private CurveChartView dc;
	private Timer power_timer;
	private Timer mTimer;

	private int[] pie_char_color;
	private int[][] bar_char_color;

	/**
	 * Copy of AppStyleManager.appStyle; 0 selects the default drawables and colors, and any other
	 * value selects the org variants.
	 */
	private int style;

	/**
	 * Page shown first; 12 is the total page. It is updated from the pager before the detail
	 * screen opens and on info callbacks.
	 */
	private int cur_page = 12;
	/**
	 * Pages are laid out by index: the last three are total (page_num - 3), statistics (page_num -
	 * 2) and real time (page_num - 1), and every page before them is a month page.
	 */
	private int page_num = 15;

	private boolean isEnd;

	/**
	 * Width of one title cell, a third of the screen rounded, so three cells fit across and the
	 * middle one marks the current page.
	 */
	private int item_width;
	private int item_height;
	private int moth;
	private int ele_num_width_l;
	private int ele_num_width_s;

	private PagerAdapter pagerAdapter;
	private Bundle Extras;

	/**
	 * Bound to the looper of the thread that constructs the activity; it receives the live power
	 * values that power_timer's background thread posts and appends each one to the curve chart,
	 * dropping them while dc is not yet bound.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			float power = data.getFloat("data");
			if (dc != null) {
				dc.appendData(new float[] { power });
			}
		}
	};

	private void pageScorll() {
		int l = mHorizontalScrollView.getScrollX(); // hsv当前x轴偏移量
		// A scroll offset of k * item_width puts cell k + 1, the title of page k, in the middle,
		// so the rounded index is the page index. For example, with item_width 360 an offset of
		// 500 gives (500 + 180) / 360 = 1.
		int item = (l + item_width / 2) / item_width;
		viewPager.setCurrentItem(item, true);
	}

	@Override
	public void CallbackHandler(int event, int hObj, int result) {
		super.CallbackHandler(event, hObj, result);
		switch (event) {
		case CLib.UE_LOGOUT:

			// On logout the device is looked up again before checkStatus judges it.
			refreshData();
			checkStatus(event, hObj, dev);
			break;

		case CLib.UE_INFO_MODIFY:
		case CLib.SAE_INFO_MODIFY:
		case CLib.SAE_AIR_CTRL_OK:
			cur_page = viewPager.getCurrentItem();
			// Reloads only while page 11, 12 or 13 (the current month, total or statistics page)
			// is shown.
			if (cur_page > 10 && cur_page < 14) {
				get_electric_info();
			}
			checkStatus(event, hObj, dev);
			break;
		default:
			break;
		}
	}

	void InItTitle() {
		RelativeLayout.LayoutParams params = null;
		RelativeLayout rl = null;
		// Builds page_num + 2 cells, where the first and last are empty spacers so the first and
		// last titles can still reach the middle cell. Cell i shows title i - 1 and is tagged i,
		// and onClick maps that tag back to page i - 1.
		for (int i = 0; i < page_num + 2; i++) {
			rl = new RelativeLayout(AirPlugElectricActivity.this);
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (i != 0 && i != page_num + 1) {
				TextView tx_title = new TextView(AirPlugElectricActivity.this);
				tx_title.setText(titleList.get(i - 1));
				tx_title.setTextColor(Color.WHITE);
				tx_title.setGravity(Gravity.CENTER);
				if (style == 0) {
					tx_title.setBackgroundResource(R.drawable.smart_socket_pager);
				} else {
					tx_title.setBackgroundResource(R.drawable.smart_socket_pager_org);
				}
				rl.addView(tx_title, params);
				rl.setOnClickListener(this);
			}
			// The title height is a sixth of the screen width and is applied again on every pass
			// with the same value; the pager gets bottom padding equal to it.
			item_height = (mScreenWidth / 6);
			viewPager.setPadding(0, 0, 0, item_height);

			mLinearLayout.addView(rl, (int) (mScreenWidth / 3 + 0.5f),
					item_height);

			rl.setTag(i);
		}

		// Positions the strip on cur_page at once, then again with a smooth scroll 50 ms later.
		mHorizontalScrollView.scrollTo(cur_page * item_width, 0);
		Handler x = new Handler();
		x.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.smoothScrollTo(cur_page * item_width, 0);
			}
		}, 50);
	}

	/**
	 * Clears the plug's electricity record through aplug; the View argument is not used.
	 */
	public void clearPower(View view) {
		aplug.ElecClear();
	}

	public void createPager() {
		// Drags on the strip move the pager live, and returning false lets the scroll view keep
		// handling the touch itself.
		mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					pageScorll();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// After release, waits 100 ms, picks the nearest page again and snaps the
					// strip to that page's cell so its title ends up centred.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pageScorll();
							mHorizontalScrollView.smoothScrollTo(
									viewPager.getCurrentItem() * item_width, 0);
						}
					}, 100);
				}
				return false;
			}
		});

		pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			// Adds the page view and fills it according to its page type, but only once aplug is
			// known; until then the inflated layout is shown unfilled.
			@Override
			public Object instantiateItem(ViewGroup view, int position) {
				view.addView(viewList.get(position));

				if (aplug != null) {

					if (position == page_num - 1) {
						init_electric_real_time(position);
					} else if (position == page_num - 2) {
						init_electric_statistics(position);
					} else if (position == page_num - 3) {
						init_total_page(position);
					} else {
						init_electric_month(position);
					}

				}
				return viewList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup view, int position, Object object) {
				// Leaving the real-time page stops its power timer, and leaving the total page
				// stops the current-power fetch that init_total_page started, so each restarts
				// when its page is instantiated again.
				if (position == page_num - 1) {
					if (power_timer != null) {
						power_timer.cancel();
						power_timer = null;
					}
				} else if (position == page_num - 3) {
					CLib.ClAirStopGetCurPower(handle);
				}
				view.removeView(viewList.get(position));
			}

			// Number of getItemPosition calls still to be answered with POSITION_NONE after
			// notifyDataSetChanged.
			private int mChildCount = 0;

			@Override
			public void notifyDataSetChanged() {
				// Records the page count before the pager re-queries positions, so each existing
				// page is reported as gone and is then destroyed and re-instantiated. That reruns
				// its init_* method with fresh aplug data.
				mChildCount = getCount();
				super.notifyDataSetChanged();
			}

			@Override
			public int getItemPosition(Object object) {
				if (mChildCount > 0) {
					mChildCount--;
					return POSITION_NONE;
				}
				return super.getItemPosition(object);
			}
		};

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// One-based, matching the strip's tags.
				currentFragmentIndex = position + 1;
				mHorizontalScrollView.smoothScrollTo(item_width * position, 0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 1 is dragging and state 2 is settling, per ViewPager's scroll-state
				// constants; isEnd is cleared on dragging and set on settling.
				if (arg0 == 1) {
					isEnd = false;
				} else if (arg0 == 2) {
					isEnd = true;
				}
			}
		});
	}

	/**
	 * For en this uses fixed English abbreviations, and for zh the month number followed by a
	 * localized suffix, so index 0 gives "1" plus the suffix. Other languages leave month_str
	 * empty.
	 */
	public void getMonthStr() {
		if (language.equals("en")) {
			month_str = new String[] { "Jan", "Feb", "Mar", "Apr", "May",
					"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		} else if (language.equals("zh")) {
			month_str = new String[12];
			for (int index = 0; index < month_str.length; index++) {
				month_str[index] = index + 1
						+ getString(R.string.v3_electric_month);
			}
		}
	}

	/**
	 * Pie colors come from the inherited main colors, and the bar gradients use three stops per
	 * series from the default or org palette according to style. This must run before any page is
	 * instantiated, because the chart set-up reads these arrays.
	 */
	public void getThemeColor() {
		pie_char_color = new int[] { main_color, main_light_color };

		if (style == 0) {
			bar_char_color = new int[][] {
					{
							getResources().getColor(R.color.main_color),
							getResources().getColor(R.color.main_color_light),
							getResources().getColor(R.color.main_color) },
					{
							getResources().getColor(R.color.main_color_light),
							getResources().getColor(R.color.main_color_lighter),
							getResources().getColor(R.color.main_color_light) } };
		} else {
			bar_char_color = new int[][] {
					{
							getResources().getColor(R.color.org_main),
							getResources().getColor(R.color.org_main_light),
							getResources().getColor(R.color.org_main) },
					{
							getResources().getColor(R.color.org_main_light),
							getResources().getColor(R.color.org_main_lighter),
							getResources().getColor(R.color.org_main_light) } };
		}
	}

	/**
	 * Re-resolves the device; if it now has a plug, stores it and forces the adapter to rebuild
	 * its pages. If dev or its plug is null, aplug keeps its old value.
	 */
	public void get_electric_info() {
		refreshData();
		if (dev != null) {
			aplug = dev.airPlug;
			if (aplug != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	public void init_electric_month(int position) {
		// Maps the page to a zero-based calendar month: the current month plus position plus one,
		// wrapped once. With April (3) as now, page 0 gives 4 (May) and page 11 gives 15 - 12 = 3
		// (April). The largest sum, 11 + 11 + 1 = 23, wraps to 11, so a single subtraction is
		// enough.
		int month = c.get(Calendar.MONTH) + position + 1;
		if (month > 11) {
			month -= 12;
		}

		TextView tex_money = (TextView) viewList.get(position).findViewById(
				R.id.tex_money);
		TextView tex_money_dim = (TextView) viewList.get(position)
				.findViewById(R.id.money_dim);
		RelativeLayout rel_money = (RelativeLayout) viewList.get(position)
				.findViewById(R.id.rel_money);
		RelativeLayout pie_layout = (RelativeLayout) viewList.get(position)
				.findViewById(R.id.pie_layout);
		// Captured for the click handlers, which pass it to the detail screen as the month index.
		final int POS = month;

		PieChartView power_PieChartView = (PieChartView) viewList
				.get(position).findViewById(R.id.month_electric_pie);
		power_PieChartView.setDataCount(2);
		power_PieChartView.setDataTitle(new String[] {
				getString(R.string.v3_electric_hight),
				getString(R.string.v3_electric_low) });
		power_PieChartView.setColor(pie_char_color);

		float ele_hi = 0;
		float ele_low = 0;

		// With no peak or valley usage, the price shows "0", the cents text is left as it was and
		// the pie gets zeros.
		if (aplug.elec_stat_info.month_peak[month] == 0
				&& aplug.elec_stat_info.month_valley[month] == 0) {
			tex_money.setText("0");
			power_PieChartView.setData(new float[] { 0, 0 });
		} else {
			// Peak and valley are divided by 100 here and again by 10 when handed to the pie, the
			// same scaling the bar chart applies.
			ele_hi = aplug.elec_stat_info.month_peak[month] / 100;
			ele_low = aplug.elec_stat_info.month_valley[month] / 100;
			tex_money.setText("" + (int) aplug.get_price(month, 0));

			// The second price part is shown after a dot padded to two digits, so 5 becomes ".05"
			// and 42 becomes ".42".
			String test = "" + (int) aplug.get_price(month, 1);
			if (test.length() == 1) {
				tex_money_dim.setText(".0" + test);
			} else {
				tex_money_dim.setText("." + test);
			}
			power_PieChartView.setData(new float[] { ele_hi / 10,
					ele_low / 10 });
		}

		// Both the money row and the pie open the detail screen for this month, after saving the
		// current page in cur_page.
		rel_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_page = viewPager.getCurrentItem();
				Intent intent = new Intent(AirPlugElectricActivity.this,
						AirPlugElectricDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", POS);
				bundle.putInt("handle", handle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		pie_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_page = viewPager.getCurrentItem();
				Intent intent = new Intent(AirPlugElectricActivity.this,
						AirPlugElectricDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", POS);
				bundle.putInt("handle", handle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	public void init_electric_real_time(int position) {
		// Sets the live curve up as a single moving line in the primary pie color, with
		// calibration on but not on the left, then starts polling live power.
		dc = (CurveChartView) viewList.get(position).findViewById(
				R.id.curve_chart_view);
		dc.setCurveStatic(false);
		dc.setCurveCount(1);
		dc.setCurveColor(new int[] { pie_char_color[0] });

		dc.setCalibrationOn(true);
		dc.setCalibrationLeft(false);

		start_power_timer();
	}

	/**
	 * The groups are the two months before the current one and the current month, oldest first,
	 * with negative indices wrapped by 12; in January (0), for example, they are 10, 11 and 0.
	 */
	public void init_electric_statistics(int position) {
		final int month_count = aplug.elec_stat_info.month_peak.length;
		final int mohth = c.get(Calendar.MONTH);
		int cur_month = 0;

		String[] title = new String[3];
		BarChartView power_BarChartView = (BarChartView) viewList.get(position)
				.findViewById(R.id.bar_char_view);

		float ele_hi;
		float ele_low;

		power_BarChartView.setGroupCount(3);
		power_BarChartView.setDataCount(2);

		for (int i = 0; i < 3; i++) {
			cur_month = mohth + i - 2;
			if (cur_month < 0) {
				cur_month += 12;
			}
			// Uses the same scaling as the month pages; adding 0.01 keeps each bar value above
			// zero when usage is zero.
			ele_hi = aplug.elec_stat_info.month_peak[cur_month] / 100 / 10f;
			ele_low = aplug.elec_stat_info.month_valley[cur_month] / 100 / 10f;
			power_BarChartView.setGroupData(i, new float[] { ele_hi + 0.01f,
					ele_low + 0.01f });
			// When month_str is empty, the group titles stay null.
			if (cur_month >= 0 && cur_month < month_str.length) {
				title[i] = month_str[cur_month];
			}
		}

		power_BarChartView.setBarColor(pie_char_color);
		power_BarChartView.setGradualColor(bar_char_color);

		power_BarChartView.setGroupTitle(title);
	}

	public void init_total_page(int position) {
		// Asks the library to start delivering current power; destroyItem stops this again when
		// the page goes away.
		CLib.ClAirStartGetCurPower(handle, 1);

		TextView tx_perid_power = (TextView) viewList.get(position)
				.findViewById(R.id.perid_power);
		TextView tx_perid_time = (TextView) viewList.get(position)
				.findViewById(R.id.perid_time);
		TextView tx_last_power = (TextView) viewList.get(position)
				.findViewById(R.id.last_power);
		TextView tx_last_time = (TextView) viewList.get(position).findViewById(
				R.id.last_time);
		real_power = (TextView) viewList.get(position)
				.findViewById(R.id.tex_power);

		float ele_num = 0;

		// Each reading is divided by 1000 and shown with three decimals plus the unit string, so
		// 12345 gives 12.345. Its start time is formatted as month-day hour:minute.
		if (aplug.period_elec != null) {
			ele_num = aplug.period_elec.elec / 1000.0f;
			tx_perid_power.setText(MyUtils.formatFloatAccuracy(ele_num, 3)
					+ getString(R.string.plug_kwh));
			tx_perid_time.setText(com.ixnezo.clib.Timer.getTime(
					aplug.period_elec.begin_time, "MM-dd HH:mm", application)
					+ getString(R.string.v3_electric_now));
		}

		if (aplug.last_on_elec != null) {
			ele_num = aplug.last_on_elec.elec / 1000.0f;
			tx_last_power.setText(MyUtils.formatFloatAccuracy(ele_num, 3)
					+ getString(R.string.plug_kwh));
			tx_last_time.setText(com.ixnezo.clib.Timer.getTime(
					aplug.last_on_elec.begin_time, "MM-dd HH:mm", application)
					+ getString(R.string.v3_electric_now));
		}

		real_power.setText(getString(R.string.v3_current_power)
				+ aplug.cur_power + getString(R.string.v3_electric_w));

		// The total reading is split into total_elec_num values, one per wheel in order, and each
		// wheel animates to its value.
		if (aplug.total_elec != null) {
			total_elec_arry = MyUtils.getIntArry(aplug.total_elec.elec,
					total_elec_num);
			for (int i = 0; i < total_elec_num; i++) {
				wheel_view[i].setCurrentItem(total_elec_arry[i], true);
			}
		}
	}

	/**
	 * Sets up sizing, titles, page views and digit wheels. It must run before createPager and
	 * before the adapter is attached, because the adapter reads viewList and titleList.
	 */
	public void initeView() {
		style = AppStyleManager.appStyle;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// A third of the screen width, rounded, so a 1080 px screen gives 360.
		item_width = (int) (mScreenWidth / 3.0 + 0.5);
		
		// Screens shorter than 1920 px get larger wheel text relative to width. On a 1080-wide
		// screen that is 67 and 54 px, and otherwise 54 and 38.
		if (dm.heightPixels < 1920) {
			ele_num_width_l = mScreenWidth / 16;
			ele_num_width_s = mScreenWidth / 20;
		} else {
			ele_num_width_l = mScreenWidth / 20;
			ele_num_width_s = mScreenWidth / 28;
		}

		getMonthStr();
		moth = c.get(Calendar.MONTH);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		views = new View[page_num];
		LayoutInflater inflater = getLayoutInflater();

		viewList = new ArrayList<View>();
		titleList = new ArrayList<String>();

		for (int i = 0; i < page_num; i++) {
			// One-based month for page i's title: the current zero-based month plus i plus 2,
			// wrapped once. In April (3), page 0 gives 5 (May) and page 11 gives 16 - 12 = 4
			// (April), the same months init_electric_month uses in zero-based form.
			int month = moth + i + 2;
			if (month > 12) {
				month -= 12;
			}
			if (i == page_num - 1) {
				views[i] = inflater.inflate(R.layout.electric_real_time, null);
				titleList.add(getString(R.string.v3_electric_real_time));
			} else if (i == page_num - 2) {
				views[i] = inflater
						.inflate(R.layout.electric_statistics, null);

				ImageView img_ele_hi = (ImageView) views[i]
						.findViewById(R.id.img_ele_hi);
				ImageView img_ele_low = (ImageView) views[i]
						.findViewById(R.id.img_ele_low);
				img_ele_hi.setColorFilter(main_color);
				img_ele_low.setColorFilter(main_light_color);

				titleList.add(getString(R.string.v3_electric_static));
			} else if (i == page_num - 3) {
				views[i] = inflater.inflate(R.layout.electric_total, null);
				titleList.add(getString(R.string.v3_electric_all));
			} else {
				views[i] = inflater.inflate(R.layout.electric_month, null);
				// Falls back to the plain number when month_str has no entry, as happens for
				// languages other than en and zh.
				if (month > 0 && month <= month_str.length) {
					titleList.add(month_str[month - 1]);
				} else {
					titleList.add("" + month);
				}
			}
			viewList.add(views[i]);
		}

		InItTitle();

		// Index 12 is the total page (page_num - 3), whose layout holds the eight wheels.
		wheel_view = new WheelView[total_elec_num];
		wheel_view[0] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int0);
		wheel_view[1] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int1);
		wheel_view[2] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int2);
		wheel_view[3] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int3);
		wheel_view[4] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int4);
		wheel_view[5] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int5);
		wheel_view[6] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int6);
		wheel_view[7] = (WheelView) viewList.get(12).findViewById(
				R.id.wheel_elec_int7);

		for (int i = 0; i < total_elec_num; i++) {
			inite_wheel(wheel_view[i], i);
		}
	}

	public void inite_wheel(WheelView wheel, int pos) {
		wheel.setWheelBackground(R.drawable.airplug_elec_bg);
		wheel.setWheelForeground(R.drawable.com_bank_bg);

		NumericWheelAdapter wheel_adapter = new NumericWheelAdapter(this, 0, 9);

		// Wheels are read-only and cyclic and show one digit each; the last three (positions 5 to
		// 7) use the smaller text size.
		if (pos > 4) {
			wheel_adapter.setTextSize(ele_num_width_s);
		} else {
			wheel_adapter.setTextSize(ele_num_width_l);
		}

		wheel.setViewAdapter(wheel_adapter);
		wheel.setVisibleItems(1);
		wheel.setEnabled(false);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	@Override
	public void onClick(View v) {
		// Only title cells 1 to page_num have this listener, so the tag minus one is always a
		// valid page index.
		viewPager.setCurrentItem((int) v.getTag() - 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_view_pager);
		setTitleVisibility(false);

		// The intent's handle picks the device and stays 0 without extras. Views and the strip are
		// built first, then the adapter and listeners, then colors, all before the adapter is
		// attached and pages are instantiated.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		initeView();
		createPager();
		getThemeColor();

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(cur_page);

		setSelector(cur_page);

		setStatusErrFullScreenEnabled(true);
		// Tapping the full-screen error status closes this screen.
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops both polling timers and the current-power fetch, whichever page was showing.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (power_timer != null) {
			power_timer.cancel();
			power_timer = null;
		}

		CLib.ClAirStopGetCurPower(handle);
	}

	@Override
	protected void onPause() {
		// The info poll runs only while the screen is in the foreground: it is started in onResume
		// and cancelled in onPause and again in onStop.
		super.onPause();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		startTimer();

		checkStatus(0, handle, dev);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads device data each time the screen becomes visible, which rebuilds the pages once
		// a plug is found.
		get_electric_info();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void refreshData() {

		// Phone users resolve the device directly by handle; otherwise the handle names a user
		// whose master device is used. If no user is found, dev keeps its previous value.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager()
					.findUserByHandle(handle);
			if (userInfo != null) {
				dev = userInfo.getMasterDeviceInfo();
			}
		}

	}

	public void setSelector(int position) {
	}

	public void startTimer() {
		// Replaces any running poll with one that asks the library to refresh electricity info
		// right away and then every 3 seconds, on the timer's own thread.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				CLib.ClRefreshElecInfo(handle);
			}
		}, 0, 3000);
	}

	public void start_power_timer() {
		// Polls live power once a second on the timer thread and hands each value to handler, so
		// the chart is only touched on the handler's thread.
		if (power_timer != null) {
			power_timer.cancel();
			power_timer = null;
		}

		power_timer = new Timer();
		power_timer.schedule(new TimerTask() {
			@Override
			public void run() {

				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();

				bundle.putFloat("data", CLib.ClAirGetRealTimeData(handle).cur_power);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}, 0, 1000);
	}

}
