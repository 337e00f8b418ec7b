/*
 * Shows electricity statistics for one device, chosen by the "handle" integer in the launch
 * extras: current power, period usage, lifetime total, and a list of monthly usage with one row
 * per month name, newest month first. onCreate reads resources and extras, attaches the list
 * adapter and arranges the header. onResume and UE_INFO_MODIFY callbacks go through refreshUi,
 * which resolves the device's ElecApi, rebuilds the month list and redraws. Each row draws either
 * a four-bar weekly chart from daily statistics, using ceilings precomputed in weekChartMaxHeight,
 * or a six-month comparison from the MonthPower list. A Timer asks the device for fresh data while
 * it is online, and a Handler on the creating thread drives the percentage label animation.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MonthPower;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomProgressButton;
import com.ixnezo.view.CustomSlidDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugElecticMonthsInfoActivity extends BaseActivity {
	
	/**
	 * Device handle from the launch extras, 0 when absent; used in every ElecApi request and to
	 * filter callbacks.
	 */
	private int handle;
	/**
	 * Statistics API set by refreshDevInfo; the adapter and chart code dereference it without a
	 * null check, so refreshUi only fills the list after refreshDevInfo has reported it ready.
	 */
	private ElecApi elecObj;
	
	/**
	 * Adapter over dataMap, one row per month: position 0 is the current month and each later
	 * position is one month earlier.
	 */
	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataMap.size();
		}

		@Override
		public Object getItem(int position) {
			return dataMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is stored as the tag of holder.bar, which is also the view returned, so a
		 * recycled convertView carries its holder. The kWh value comes from the daily statistics
		 * when the device has them, summing the per-day values of that calendar month, otherwise
		 * from the month's stored "power".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListHolder listViewHolder = null;
			if (convertView != null) {
				listViewHolder = (ListHolder) convertView.getTag();
			} 
			if (listViewHolder == null) {
				LayoutInflater listContainer = getLayoutInflater();
				listViewHolder = new ListHolder();
				listViewHolder.initView(listContainer);
				listViewHolder.bar.setTag(listViewHolder);
			}
			
			NinePatchDrawable monthFrame = (NinePatchDrawable) getResources().getDrawable(R.drawable.nine_patch_frame);
			listViewHolder.bar.setBackgroundDrawable(monthFrame);
			
			Map<String, Object> map = dataMap.get(position);
			int calendar = (Integer) map.get("month");
			int powers = (Integer) map.get("power");
			boolean selected = (Boolean) map.get("selected");
			listViewHolder.txtCalendar.setText(monthValues[calendar]);
			
			float kvh = 0;
			ElecDaysStatInfo elecDaysInfo = elecObj.getElecDaysInfo();
			if (elecDaysInfo != null) {
				int arr[] = new int[2];
				getDateByPosition(position, arr);
				// One less than getDayByMonth's result is the day argument, as setWeekChart uses
				// for past months; here the current month gets it too, instead of today's date
				// minus one.
				int day = ElecDaysStatInfo.getDayByMonth(arr[0], arr[1]) - 1;
				Log.Activity.d("month total power 2222  year = " + arr[0] + " month = " + arr[1]);
				int[] monthData = elecDaysInfo.getMonthPower(arr[0], arr[1], day);
				int tempPower = 0;
				for (int i=0; i<monthData.length; i++) {
					tempPower += monthData[i];
				}
				Log.Activity.d("month total power 2222 " + tempPower + " pos = " + position);
				kvh = ElecDaysStatInfo.powerToKvh(tempPower);
				
			} else {
				kvh = ElecStatInfo.power2Kvh(powers);
			}
			
			listViewHolder.txtElecValue.setText(String.valueOf(kvh));
			setDiffLanguageView(listViewHolder, position);
			setListChart(listViewHolder, position);
			setOnclickListener(listViewHolder, position);
			setItemStyle(listViewHolder, position);
			return listViewHolder.bar;
		}
		
		/**
		 * Collapses the summary text to zero width for the Saudi device type and for English or
		 * French; other languages get the peak and valley percentages. Passing true keeps a list
		 * bind from starting the header rotation.
		 */
		private void setDiffLanguageView(ListHolder listViewHolder, int position) {
			if (isSaudiDev) {
				ViewGroup.LayoutParams toParams = listViewHolder.txtElecInfo.getLayoutParams();
				toParams.width = 0;
				listViewHolder.txtElecInfo.setLayoutParams(toParams);
			} else {
				if (language.equals("en") || LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_FR)) {
					ViewGroup.LayoutParams params = listViewHolder.txtElecInfo.getLayoutParams();
					params.width = 0;
					listViewHolder.txtElecInfo.setLayoutParams(params);
				} else {
					StringBuffer summary = setMonthPeakValleyPercent(data.get(position), true);
					listViewHolder.txtElecInfo.setText(summary);
				}
			}
		}
		
		/**
		 * Even positions tint the summary background with themeColor and odd ones with
		 * themeColorLight; SRC_ATOP keeps the drawable's shape and replaces its colour.
		 */
		private void setItemStyle(ListHolder listViewHolder, int position) {
			listViewHolder.viewCalendarImg.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
			if (position % 2 == 0) {
				listViewHolder.txtElecInfo.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
			} else {
				listViewHolder.txtElecInfo.getBackground().setColorFilter(themeColorLight, PorterDuff.Mode.SRC_ATOP);
			}
			
			listViewHolder.txtElecValueUnit.setTextColor(themeColor);
			listViewHolder.txtCalendar.setTextColor(themeColor);
		}
		
		/**
		 * Turns the row position back into a year and zero-based month, with the same mapping as
		 * getDateByPosition, and opens that month's page. Example: in February (1), position 3
		 * gives 12 - 2 = 10, November of the previous year.
		 */
		private void setOnclickListener(ListHolder listViewHolder, final int position) {
			listViewHolder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int realMonth = 0;
					if (month < position) {
						year = year - 1;
						realMonth = 12 - (position - month);
					} else {
						realMonth = month - position;
					}
					
					elecObj.gotoElecMonthPage(AirPlugElecticMonthsInfoActivity.this, handle, year, realMonth);
				}
			});
		}
	}
	
	/**
	 * Holds one inflated row's views. Inflating with a null root is the case the suppressed lint
	 * warning covers.
	 */
	@SuppressLint("InflateParams") 
	private class ListHolder {
		public View bar;
		public TextView txtCalendar;
		public View viewCalendarImg;
		public TextView txtElecInfo;
		public View viewSelected;
		public TextView txtElecValueUnit;
		public TextView txtElecValue;
		
		/**
		 * The six row bars; the monthly comparison uses all six and the weekly chart only the
		 * first four.
		 */
		public View viewChart1;
		public View viewChart2;
		public View viewChart3;
		public View viewChart4;
		public View viewChart5;
		public View viewChart6;

		
		/**
		 * Must run before any field is read; the inflated root becomes bar, which getView tags and
		 * returns.
		 */
		public void initView(LayoutInflater listContainer) {
			bar = listContainer.inflate(R.layout.list_item_elec_info, null);
			viewCalendarImg = bar.findViewById(R.id.lil_calendar);
			viewSelected = bar.findViewById(R.id.view_selected);
			txtCalendar = (TextView) bar.findViewById(R.id.txtv_calendar);
			txtElecValue = (TextView) bar.findViewById(R.id.txtv_elec_value);
			txtElecValueUnit = (TextView) bar.findViewById(R.id.txtv_calendar_unit);
			viewChart1 = bar.findViewById(R.id.view_chart1);
			viewChart2 = bar.findViewById(R.id.view_chart2);
			viewChart3 = bar.findViewById(R.id.view_chart3);
			viewChart4 = bar.findViewById(R.id.view_chart4);
			viewChart5 = bar.findViewById(R.id.view_chart5);
			viewChart6 = bar.findViewById(R.id.view_chart6);
			txtElecInfo = (TextView) bar.findViewById(R.id.txtv_elec_info);
		}
	}
	
	/**
	 * Repeating refresh timer; it is null whenever no schedule is active, and
	 * startRefreshElecTimer relies on that to avoid starting a second one.
	 */
	private Timer elecTimer;
	private Timer powerTimer;
	private TextView txtMonthTotalPower;
	private ListAdapter listAdapter;
	/**
	 * Row models built from data by refreshListData, with keys "data", "month", "power" and
	 * "selected".
	 */
	private List<Map<String, Object>> dataMap;
	private TextView txtCurrentPower;
	private ListView monthsList;
	private String[] monthValues;
	/**
	 * Months newest first, rebuilt by refreshUi; position i is i months before the current month.
	 */
	private List<MonthPower> data;
	private static final Calendar calendar = Calendar.getInstance();
	private DevInfo dev;
	private CustomProgressButton cpbInfo;
	private static final int POWER_REFRESH_SPACE = 5000;
	/**
	 * Message code 4096 (1 shifted left by 12) that the handler treats as a current power update,
	 * with the value in arg1.
	 */
	private static final int POWER_REFRESHER_HANDLER_WHAT = 0x00001<<12;
	private RotateAnimation rotateAnimation;
	private ImageView imgvRealPower;
	/**
	 * Tallest bar in pixels, read from a dimension resource. chartMinH is a tenth of it and is the
	 * floor setChartViewHeight applies: 200 px gives a 20 px minimum.
	 */
	private int chartMaxH;
	private int chartMinH;
	private TextView txtCurrentPowerUnit;
	private TextView txtTotlePowerUnit;
	private TextView txtElePerio;
	private TextView txtvEnTxtPowerTitle;
	private TextView txtvEnTxtPowerValue;
	private TextView txtvEnTxtPowerUnit;
	private View viewEnPowerTxt;
	private View viewZhPowerTxt;
	private View viewTotalPowerContainer;
	private String powerUnit;
	/**
	 * Milliseconds of one full rotation; the Chinese layout scales it by the peak percentage.
	 */
	private static final int ANIM_TOTAL_TIME = 5000;
	private float totalpowerTxtSize = 56f;
	private View viewPowerInfo;
	private int themeColor;
	private int themeColorLight;
	/**
	 * Months in one comparison chart, and the size of each half of data.
	 */
	private static final int COMPARE_RECENT_MONTHS = 6;
	/**
	 * Set once refreshDevInfo finds the Saudi device type; nothing here resets it.
	 */
	private boolean isSaudiDev = false;
	/**
	 * Whether a refresh request has gone out since the last onStart; refreshUi sends one only
	 * while this is false.
	 */
	private boolean refreshed = false;
	private int[] monthPowerSorted = new int[12];
	/**
	 * Per-position month totals from daily statistics, filled by setWeekCharMaxHeight.
	 */
	private int[] monthPower = new int[12];
	/**
	 * Per-position pixel ceiling for the tallest weekly bar, recomputed on every list refresh.
	 */
	private int[] weekChartMaxHeight = new int[12];
	private boolean showTitle;

	/**
	 * Reads the chart sizes, month names, unit string and theme colours, then the handle and title
	 * flag from the extras. Without extras the handle stays 0 and the title stays hidden.
	 */
	private void initConfirmData() {
		Resources resources = getResources();
		int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.elec_chart_max_h);
		chartMaxH = dimensionPixelSize;
		chartMinH = chartMaxH/10;
		monthValues =  resources.getStringArray(R.array.month_list);
 		powerUnit =  resources.getString(R.string.plug_kwh);
		themeColor = AppStyleManager.getStyleRGBColor(getBaseContext());
		themeColorLight = AppStyleManager.getStyleRGBLightColor(getBaseContext());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			showTitle = bundle.getBoolean("showTitle", false);
		}
		
		setTitle(R.string.saudi_power);
		setTitleVisibility(showTitle);
	}
	
	/**
	 * Creates the empty lists and attaches the adapter, which stays empty until refreshUi fills
	 * it. monthsList must already have been found by initSubView.
	 */
	private void initDevData() {
		dataMap = new ArrayList<Map<String,Object>>();
		data = new ArrayList<MonthPower>(monthValues.length);
		listAdapter = new ListAdapter();
		monthsList.setAdapter(listAdapter);
	}
	
	/**
	 * In Chinese on a non-Saudi device, the compact header shows the progress button; its rotation
	 * starts later from setActivityChart with the peak percentage. Every other case hides the
	 * progress button and info block, collapses the Chinese block to zero width and starts an
	 * endless rotation through initAnim(0). Runs from both onCreate and onStart.
	 */
	private void initView() {
		if (language.equals("zh") && !isSaudiDev) {
			imgvRealPower.setVisibility(View.VISIBLE);
			viewEnPowerTxt.setVisibility(View.GONE);
			viewZhPowerTxt.setVisibility(View.VISIBLE);
			int strokeSize = getResources().getDimensionPixelSize(R.dimen.elec_stroke_size);
			cpbInfo.setStrokeSize(strokeSize);
			cpbInfo.setProgressStyle(CustomProgressButton.ProgressStyle.leftStart);
			cpbInfo.setStrokeFaceColor(Color.TRANSPARENT);
			cpbInfo.setStrokeBackgroundColor(Color.TRANSPARENT);
			cpbInfo.setTextColor(Color.WHITE);
		} else {
			imgvRealPower.setVisibility(View.VISIBLE);
			viewEnPowerTxt.setVisibility(View.VISIBLE);
			cpbInfo.setVisibility(View.INVISIBLE);
			viewPowerInfo.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = viewZhPowerTxt.getLayoutParams();
			layoutParams.width = 0;
			viewZhPowerTxt.setLayoutParams(layoutParams);
			initAnim(0);
		}
		
		setTextViewsColor(txtvEnTxtPowerTitle, txtCurrentPower, txtvEnTxtPowerUnit, txtCurrentPowerUnit, txtvEnTxtPowerValue);
	}
	
	/**
	 * Divides by 1000 and rounds half up to one decimal: 123456 becomes 123.456 and shows 123.5.
	 * In the Chinese layout the text shrinks from 16 to 14 sp once power/1000 exceeds 999, that is
	 * from 1,000,000 upward.
	 */
	private void refreshCurrentPower(int power) {
		float kvh = power/1000f;
		BigDecimal bDecimal = new BigDecimal(kvh).setScale(1, BigDecimal.ROUND_HALF_UP);
		if (language.equals("zh") && !isSaudiDev) {
			int size;
			if (power/1000 > 999) {
				size = 14;
			} else {
				size = 16;
			}
			txtCurrentPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			txtCurrentPowerUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			txtCurrentPower.setText("" + bDecimal.floatValue());
			
		} else {
			txtvEnTxtPowerValue.setText("" + bDecimal.floatValue());
		}
	}

	/**
	 * 
	 *  刷新设备信息 
	 */
	private boolean refreshDevInfo() {
		// Looks the device up by handle on every call and resolves its type and ElecApi. Returns
		// true whenever elecObj is non-null afterwards. If no device type object is found, elecObj
		// keeps what an earlier call set; a missing device returns false.
		boolean isDataReady = false;
		dev  = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			WuDev devObject = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			
			if (devObject != null) {
				elecObj = devObject.getElecApi(dev);
				if (devObject instanceof WunengSaudiDev) {
					isSaudiDev = true;
				}
			}
			
			if (elecObj == null) {
				Log.Activity.e("elecObj is null!");
			}
			
			if (elecObj != null) {
				isDataReady = true;
			}
		}
		
		return isDataReady;
	}
	
	/**
	 * A null item leaves the previous text; otherwise the value divided by 1000 is shown with one
	 * decimal.
	 */
	private void refreshElePerio(ElectItemInfo item) {
		if (item != null)  {
			float kvh = item.elec / 1000f;
			txtElePerio.setText(String.valueOf(MyUtils.getFormat(kvh, 1)));
			
		}
	}
	
	/**
	 * Replaces dataMap with one map per MonthPower in the same order, each row unselected. It then
	 * recomputes the weekly bar ceilings, so they are ready before the adapter redraws.
	 */
	private void refreshListData() {
		if (dataMap.size() > 0) {
			dataMap.clear();
		}
		
		int size = data.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("data", data.get(i));
			map.put("month", data.get(i).month);
			map.put("power", data.get(i).power);
			map.put("selected", false);
			dataMap.add(map);
		}
		
		setWeekCharMaxHeight();
	}
	
	/**
	 * Does nothing until the device and its ElecApi resolve. The first call after onStart sends a
	 * refresh request. The timer runs while the device is online or its last error is
	 * ULGE_DEV_OFFLINE, and is stopped otherwise. The list is then rebuilt, the header updated,
	 * the first row marked selected and the list redrawn; dataMap.get(0) needs at least one month
	 * name.
	 */
	private void refreshUi() {
		if (!refreshDevInfo()) {
			return;
		}
		
		if (!refreshed) {
			elecObj.refreshElecInfo(handle);	
			refreshed = true;
		}
		if (dev.is_online || dev.last_err == CLib.ULGE_DEV_OFFLINE) {
			startRefreshElecTimer();
		} else if (!dev.is_online) {
			stopTimer();
		}

		if (data.size() > 0) {
			data.clear();
		}
		// A fresh Calendar is read on each refresh, as the click handler and getDateByPosition
		// also do.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Steps back one month per position and wraps from January (0) to the last index: in March
		// (2), positions 0 to 3 get months 2, 1, 0 and 11.
		for (int i=0; i<monthValues.length; i++) {
			if (month < 0)  {
				month = monthValues.length - 1;
			}
			data.add(new MonthPower(i, month--, elecObj));
		}
		
		if (elecObj != null) {
			// Fills the header with the current power, period usage and lifetime total.
			refreshCurrentPower(elecObj.getCurPower());
			refreshElePerio(elecObj.getPeriodElec());
			setTotalPower(ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec));
		}
		
		refreshListData();
		dataMap.get(0).put("selected", true);
		setActivityChart(0);
		listAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Builds the rotation only once, so later calls do nothing and the first call's percentage
	 * stays. Outside the Chinese layout it spins 360 degrees every 5000 ms without end. In the
	 * Chinese layout it turns once, by 360*percent/100 degrees over 5000*percent/100 ms, while a
	 * runnable counts the label up from 0 to percent.
	 */
	private void initAnim(final int percent) {
		if (rotateAnimation == null) {
			int repeatCount = -1;
			float scale = 1f;
			if (language.equals("zh") && !isSaudiDev) {
				repeatCount = 0;
				scale = (float) percent / 100;
			} 
			final float runTime = ANIM_TOTAL_TIME * scale;
			rotateAnimation = new RotateAnimation(0, 360 * scale, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration((long)runTime);
			rotateAnimation.setRepeatCount(repeatCount);
			rotateAnimation.setInterpolator(new Interpolator() {
				
				@Override
				public float getInterpolation(float input) {
					return input;
				}
			});
			// Step delay that spreads the label count over 60 percent of the rotation time.
			// Percent 40 gives 2000 ms, 144 degrees and 2000*0.6/40 = 30 ms per step. With percent
			// 0 the float division yields NaN or Infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			final int runTimeScale = (int) (runTime * 0.6f/percent);
			if (repeatCount == 0) {
				RefreshRunnable = new Runnable() {
					private int count = 0;
					@Override
					public void run() {
						StringBuffer infoString = new StringBuffer();
						infoString.append(getString(R.string.v3_electric_hight)).append(" ").append(count).append("%");
						cpbInfo.setText(infoString);
						count++;
						// Reposts until count passes percent, so the label shows 0 through percent
						// inclusive, in percent+1 steps.
						if (count <= percent) {
							refreshPowerHandler.postDelayed(RefreshRunnable, runTimeScale);
						}
					}
				};
				
				refreshPowerHandler.postDelayed(RefreshRunnable, runTimeScale);
			}
			// Keeps the final angle after the single turn.
			rotateAnimation.setFillAfter(true);
			imgvRealPower.setAnimation(rotateAnimation);
			rotateAnimation.start();
		}
	}
	
	/**
	 * Label counter for the Chinese layout, posted on refreshPowerHandler.
	 */
	private Runnable RefreshRunnable;
	
	/**
	 * Created with the activity, so its messages and posted runnables run on that thread. It also
	 * carries the label counter and the deferred total update from onResume.
	 */
	private Handler refreshPowerHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			if (msg.what == POWER_REFRESHER_HANDLER_WHAT) {
				refreshCurrentPower(msg.arg1);
				ret = true;
			}
			
			return ret;
		}
	});
	
	/**
	 * A tap on the period block opens the period detail dialog.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.rel_elec_info:
			showPerioDetailDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the six-month comparison when the device has no daily statistics, otherwise the
	 * four-bar weekly chart.
	 */
	private void setListChart(ListHolder listViewHolder, int position) {
		ElecDaysStatInfo elecDaysStatInfo = elecObj.getElecDaysInfo();
		if (elecDaysStatInfo == null) {
			setMonthChart(data.get(position), listViewHolder.viewChart1, listViewHolder.viewChart2, 
					listViewHolder.viewChart3, listViewHolder.viewChart4, listViewHolder.viewChart5, 
					listViewHolder.viewChart6);
		} else {
			setWeekChart(listViewHolder, position);
		}
	}
	
	/**
	 * Applies a pixel height with chartMinH as the floor, so zero or small values still show a
	 * stub bar.
	 */
	private void setChartViewHeight(View chartView, int height) {
		int toHeight = 0;
		if (height < chartMinH) {
			toHeight = chartMinH;
		} else {
			toHeight = height;
		}
		ViewGroup.LayoutParams layoutParams = chartView.getLayoutParams();
		layoutParams.height = toHeight;
		chartView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Only in the Chinese non-Saudi layout: computes the current peak share, which starts the
	 * header rotation through initAnim.
	 */
	private void setActivityChart(int position) {
		if (language.equals("zh") && !isSaudiDev) {
			setMonthPeakValleyPercent(new MonthPower(elecObj), false);
		}
	}
	
	/**
	 * Charts the half of data that holds this row's month: ids below 6 use positions 0 to 5 and
	 * the others 6 to 11, so data needs twelve entries in the second case. After sorting, the
	 * first and last entries are read as the smallest and largest power. Equal extremes give every
	 * bar one height from getSameHeight; otherwise heights scale against the power of ten above
	 * the largest value. The row's own month is coloured main_color, the others the histogram
	 * colour.
	 */
	private void setMonthChart(MonthPower currentMonthPower, View viewChart1, View viewChart2, View viewChart3, 
			View viewChart4, View viewChart5, View viewChart6) {
		ArrayList<MonthPower> halfData = new ArrayList<MonthPower>(COMPARE_RECENT_MONTHS); 
		int chartBaseType = 0;
		if (currentMonthPower.id >= COMPARE_RECENT_MONTHS) {
			chartBaseType = COMPARE_RECENT_MONTHS;
		}
		
		
		for (int k=chartBaseType; k < chartBaseType + COMPARE_RECENT_MONTHS; k++) {
			halfData.add(data.get(k));
		}
		Collections.sort(halfData);
	
		int minPower = halfData.get(0).power;
		int maxPower = halfData.get(COMPARE_RECENT_MONTHS - 1).power;
		int sameHeight = 0;
		int decimal = 10;
		if ((minPower - maxPower) == 0) {
			sameHeight = getSameHeight(maxPower);
			decimal = 10;
		} else {
			decimal = getScale(halfData.get(COMPARE_RECENT_MONTHS - 1).power, decimal);
		}

		View viewTemp1 = viewChart1;
		View viewTemp2 = viewChart2;
		View viewTemp3 = viewChart3;
		View viewTemp4 = viewChart4;
		View viewTemp5 = viewChart5;
		View viewTemp6 = viewChart6;
		
		if (sameHeight != 0) {
			setChartViewHeight(viewTemp1, sameHeight);
			setChartViewHeight(viewTemp2, sameHeight);
			setChartViewHeight(viewTemp3, sameHeight);
			setChartViewHeight(viewTemp4, sameHeight);
			setChartViewHeight(viewTemp5, sameHeight);
			setChartViewHeight(viewTemp6, sameHeight);
			
			for (int i=0; i < COMPARE_RECENT_MONTHS; i++) {
				MonthPower monthPower = halfData.get(i);
				GradientDrawable cornerDrawable1 = (GradientDrawable) getResources().getDrawable(R.drawable.shape_elec_corner);
				if (monthPower.id == currentMonthPower.id) {
					cornerDrawable1.setColor(main_color);
				} else {
					cornerDrawable1.setColor(getResources().getColor(R.color.power_histogram_color));
				}
				
				// chart index of this month inside its half year
				int id = 5 - (monthPower.id%6);
				
				// An id%6 of 0 lands on the sixth bar and 5 on the first, so each half is drawn in
				// reverse id order.
				switch (id) {
				case 5:
					viewTemp6.setBackgroundDrawable(cornerDrawable1);
					break;
				case 4:
					viewTemp5.setBackgroundDrawable(cornerDrawable1);
					break;
				case 3:
					viewTemp4.setBackgroundDrawable(cornerDrawable1);
					break;
				case 2:
					viewTemp3.setBackgroundDrawable(cornerDrawable1);
					break;
				case 1:
					viewTemp2.setBackgroundDrawable(cornerDrawable1);
					break;
				case 0:
					viewTemp1.setBackgroundDrawable(cornerDrawable1);
					break;
				default:
					break;
				}
			}
		} else {
			// Example: a largest power of 4321 gives decimal 10000, so with chartMaxH 200 a month
			// of 4321 is 86 px, and one of 500 is 10 px, raised to the 20 px floor.
			float scale = (float)chartMaxH/decimal;
			
			for (int i=0; i< COMPARE_RECENT_MONTHS; i++) {
				MonthPower monthPower = halfData.get(i);
				GradientDrawable cornerDrawable1 =  (GradientDrawable) getResources().getDrawable(R.drawable.shape_elec_corner);
				if (monthPower.id == currentMonthPower.id) {
					cornerDrawable1.setColor(main_color);
				} else {
					cornerDrawable1.setColor(getResources().getColor(R.color.power_histogram_color));
				}
				
				int height = (int) (scale * monthPower.power);
				// chart index of this month inside its half year
				int id = 5 - (monthPower.id % 6);
				switch (id) {
				case 5:
					setChartViewHeight(viewTemp6, height);
					viewTemp6.setBackgroundDrawable(cornerDrawable1);
					break;
				case 4:
					setChartViewHeight(viewTemp5, height);
					viewTemp5.setBackgroundDrawable(cornerDrawable1);
					break;
				case 3:
					setChartViewHeight(viewTemp4, height);
					viewTemp4.setBackgroundDrawable(cornerDrawable1);
					break;
				case 2:
					setChartViewHeight(viewTemp3, height);
					viewTemp3.setBackgroundDrawable(cornerDrawable1);
					break;
				case 1:
					setChartViewHeight(viewTemp2, height);
					viewTemp2.setBackgroundDrawable(cornerDrawable1);
					break;
				case 0:
					setChartViewHeight(viewTemp1, height);
					viewTemp1.setBackgroundDrawable(cornerDrawable1);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Zeroes the ceilings. With daily statistics, it totals each of the twelve past months and
	 * sizes the ceiling from the total's magnitude and first digit, with rate = 1 + first digit /
	 * 10. Totals under 1000 use rate times 10% of chartMaxH, under 10000 rate times 20%, under
	 * 100000 rate times 40%; larger totals get a fixed 90% and zero gets 0. Example: 3500 gives
	 * rate 1.3 and 0.26*chartMaxH, which is 52 px at 200.
	 */
	private void setWeekCharMaxHeight() {
		for (int i = 0; i< weekChartMaxHeight.length; i++) {
			weekChartMaxHeight[i] = 0;
		}
		ElecDaysStatInfo elecDaysStatInfo = elecObj.getElecDaysInfo();
		if (elecDaysStatInfo != null) {
			Calendar ca = Calendar.getInstance();
			for (int i = 0; i < 12; i++) {
				int year = ca.get(Calendar.YEAR);
				int month = ca.get(Calendar.MONTH);
				// For the current month the day is today minus one; past months use one less than
				// getDayByMonth's result.
				int day = ca.get(Calendar.DATE) - 1;
				// Same position-to-month mapping as getDateByPosition; positions past the current
				// month fall in the previous year.
				if (i > month) {
					year = year - 1;
					month = 12 - (i - month);
					day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
				} else if (i != 0) {
					month -= i;
					day = ElecDaysStatInfo.getDayByMonth(year, month)  - 1;
				}
				monthPower[i] = elecDaysStatInfo.getMonthTotalPower(year, month, day);
			}
			
			for (int i =0 ; i< weekChartMaxHeight.length; i++) { 
				int maxPower = monthPower[i];
				float rate = getHighDigit(maxPower)/10f;
				
				rate = rate + 1;
				Log.Activity.d("xxxddd rate = " + rate+ "i = " + i );
				if (monthPower[i] == 0) {
					weekChartMaxHeight[i] = 0;
				} else if (monthPower[i] < 1000) {
					weekChartMaxHeight[i] = (int) (rate * (chartMaxH * 0.1f));
				} else if (monthPower[i] < 10000) {
					weekChartMaxHeight[i] = (int) (rate * (chartMaxH * 0.2f));
				} else if (monthPower[i] < 100000) {
					weekChartMaxHeight[i] = (int) (rate * (chartMaxH * 0.4f));
				} else {
					weekChartMaxHeight[i] = (int) (chartMaxH * 0.9f);
				}
			}
		}
	}
	
	/**
	 * Hides bars five and six and draws the first four getWeekPower entries, scaled so the largest
	 * week reaches weekChartMaxHeight[position]. Weeks of 100, 400, 200 and 0 with a ceiling of 60
	 * give 15, 60, 30 and 0, the last raised to chartMinH. All-zero weeks give four floor-height
	 * bars. One main_color drawable backs all four bars.
	 */
	private void setWeekChart(ListHolder listViewHolder, int position) {
		
		listViewHolder.viewChart5.setVisibility(View.GONE);
		listViewHolder.viewChart6.setVisibility(View.GONE);
		
		View viewTemp1 = listViewHolder.viewChart1;
		View viewTemp2 = listViewHolder.viewChart2;
		View viewTemp3 = listViewHolder.viewChart3;
		View viewTemp4 = listViewHolder.viewChart4;
		GradientDrawable cornerDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_elec_corner);
		cornerDrawable.setColor(main_color);
		viewTemp1.setBackgroundDrawable(cornerDrawable);
		viewTemp2.setBackgroundDrawable(cornerDrawable);
		viewTemp3.setBackgroundDrawable(cornerDrawable);
		viewTemp4.setBackgroundDrawable(cornerDrawable);
		
		ElecDaysStatInfo elecDaysStatInfo = elecObj.getElecDaysInfo();
		if (elecDaysStatInfo != null) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE) - 1;
			if (position > month) {
				year = year - 1;
				month = 12 - (position - month);
				day = ElecDaysStatInfo.getDayByMonth(year, month) - 1;
			} else if (position != 0) {
				month -= position;
				day = ElecDaysStatInfo.getDayByMonth(year, month)  - 1;
			}
			int[] weekPower = elecDaysStatInfo.getWeekPower(year, month, day);
			int maxPower = 0;
			for (int i=0; i< weekPower.length; i++) {
				if (weekPower[i] > maxPower) {
					maxPower = weekPower[i];
				}
			}
			
			if (maxPower == 0) {
				setChartViewHeight(viewTemp1, 0);
				setChartViewHeight(viewTemp2, 0);
				setChartViewHeight(viewTemp3, 0);
				setChartViewHeight(viewTemp4, 0);
			} else {
				for (int i=0; i< weekPower.length; i++) {
					float temp = (float)weekPower[i]/maxPower * weekChartMaxHeight[position];
					weekPower[i] = (int) temp;
				}
				setChartViewHeight(viewTemp1, weekPower[0]);
				setChartViewHeight(viewTemp2, weekPower[1]);
				setChartViewHeight(viewTemp3, weekPower[2]);
				setChartViewHeight(viewTemp4, weekPower[3]);
			}
		}
	}
	
	/**
	 * Leading decimal digit of a non-negative number: 3500 gives 3 and 7 gives 7. Negative numbers
	 * come back unchanged.
	 */
	private int getHighDigit(int number) {
		int tempNumber = number;
		while(tempNumber >= 10) {
			tempNumber /= 10;
		} 
		return tempNumber;
	}
	
	/**
	 * Bar height when all six months are equal. Zero gives the floor, under 100 gives 60 percent
	 * of chartMaxH, 100 to 999 gives 80 percent, and 1000 and above the full height. Negative
	 * values fall into the under-100 case.
	 */
	private int getSameHeight(int data) {
		int sameHeight = 0;
		if (data == 0 ) {
			sameHeight = chartMinH;
		} else if (data >= 1000 && data < 10000) {
			sameHeight = chartMaxH;
		} else if (data >= 100 && data < 1000) {
			sameHeight = (int) (chartMaxH * 0.8);
		} else if (data < 100) {
			sameHeight = (int) (chartMaxH * 0.6);
		} else {
			sameHeight = chartMaxH;
		}
		
		return sameHeight;
	}
	
	/**
	 * Multiplies decimal by 10 for each digit of data after the first: 4321 with decimal 10 loops
	 * three times and returns 10000. Single-digit or non-positive data returns decimal unchanged.
	 */
	private int getScale(int data, int decimal) {
		int decimalTemp = data;
		while (decimalTemp/10 > 0) {
			decimalTemp /= 10;
			decimal = decimal * 10;
		}
		
		return decimal;
	}
	
	private void setTextViewsColor(TextView... textViews) {
		for (TextView textView : textViews) {
			textView.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Sizes the text from the total container's width, held in height. While that width is 0 it
	 * shows "0" plus the separate unit view. Otherwise the number gets a fifth, a quarter or a
	 * third of the width in pixels for values above 999, above 99 or smaller, and the unit a third
	 * of that. Example: width 300 and 1234.5 give a 60 px number and a 20 px unit. onResume posts
	 * this call and onWindowFocusChanged repeats it.
	 */
	private void setTotalPower(float power) {
		int txtSize = (int) totalpowerTxtSize;
		int height = viewTotalPowerContainer.getWidth();
		if (height > 0) {
			if (power > 999) {
				txtSize = height/5;
			} else if (power > 99) {
				txtSize = height/4;
			} else {
				txtSize = height/3;
			}
			
			txtTotlePowerUnit.setVisibility(View.GONE);
			String value = String.valueOf(power);
			int size = value.length();
			Spannable span = new SpannableString(value + powerUnit);
	        // 设置字号
			span.setSpan(new AbsoluteSizeSpan(txtSize), 0, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(txtSize/3), size , size + powerUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        txtMonthTotalPower.setText(span);
		} else {
			txtMonthTotalPower.setText("0");
			txtTotlePowerUnit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancels and clears both timers, so startRefreshElecTimer can schedule again later.
	 */
	private void stopTimer() {
		if (powerTimer != null) {
			powerTimer.cancel();
			powerTimer = null;
		}
		
		if (elecTimer != null) {
			elecTimer.cancel();
			elecTimer = null;
		}
	}
	
	/**
	 * Builds the two-line peak and valley text from a MonthPower's peak, valley and power fields.
	 * Equal peak and valley give 50 and 50 in both branches. Otherwise each is its share of power,
	 * rounded half up to a whole percent: peak 300, valley 700 and power 1000 give 30 and 70. With
	 * isStartAnim false the peak percentage also goes to initAnim.
	 */
	private StringBuffer setMonthPeakValleyPercent(MonthPower month, boolean isStartAnim) {
		StringBuffer summary = new StringBuffer();
		String percent1 = null;
		String percent2 = null;
		if (month.peak == month.valley) {
			if (month.peak > 0) {
				percent1 = "50";
				percent2 = "50";
			} else {
				percent1 = "50";
				percent2 = "50";
			}
			
		} else {
			float sum = month.power;
			float part1 = month.peak * 100;
			float part2 = month.valley * 100;
			percent1 = new BigDecimal(part1/sum).setScale(0, RoundingMode.HALF_UP).toString();
			percent2 = new BigDecimal(part2/sum).setScale(0, RoundingMode.HALF_UP).toString();
		}
		
		summary.append(getString(R.string.v3_electric_hight)).append(" ").append(percent1).append("%");
		summary.append("\n").append(getString(R.string.v3_electric_low)).append(" ").append(percent2).append("%");
		if (!isStartAnim) {
			initAnim(Integer.valueOf(percent1));
		}
		
		return summary;
        
	}
	
	/**
	 * Dialog listing the period and last-on figures, each in kWh with one decimal and with its
	 * start time. The clear button calls clearElecInfo(handle, 0); only a return of 0 resets the
	 * shown period to 0.0 and the current time.
	 */
	private void showPerioDetailDialog() {
		final View perioView = getLayout(R.layout.ele_perio);

		final CustomSlidDialog  clDialog = CustomSlidDialog.msgDefualtDialog(this);
		// Sets the dialog height to five rows of 56 dp.
		clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
		clDialog.setTitle(getString(R.string.elec_detail_title));

		clDialog.setContentView(perioView);
		final TextView perid_power = (TextView) perioView.findViewById(R.id.perid_power);
		final TextView perid_time = (TextView) perioView.findViewById(R.id.perid_time);
		final TextView lastPowerView = (TextView) perioView.findViewById(R.id.last_power);
		final TextView lastTimeView = (TextView) perioView.findViewById(R.id.last_time);
		final Button button = (Button) perioView.findViewById(R.id.btn_clear_perio);
		button.setTextColor(getResources().getColor(R.color.dark));
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_strok_gray_press_blue));
		ElectItemInfo lastOn = null;
		if (elecObj != null) {
			ElectItemInfo period = elecObj.getPeriodElec();
			lastOn = elecObj.getLastOnElec();
			if (period != null) {
				perid_power.setText( MyUtils.getFormat(period.elec / 1000f, 1) + getString(R.string.plug_kwh));
				perid_time.setText(com.ixnezo.clib.Timer.getTime(period.begin_time,"MM-dd HH:mm",application)+getString(R.string.v3_electric_now));
			}
			
			if (lastOn != null) {
				lastPowerView.setText(MyUtils.getFormat(lastOn.elec / 1000f, 1) + getString(R.string.plug_kwh));
				lastTimeView.setText(com.ixnezo.clib.Timer.getTime(lastOn.begin_time,"MM-dd HH:mm",application)+getString(R.string.v3_electric_now));
			}
		}
		
		clDialog.setPositiveButton(getString(R.string.positive_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
		clDialog.show();

		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (elecObj != null && elecObj.clearElecInfo(handle,0) == 0) {
					perid_power.setText(""+MyUtils.getFormat(0f, 1) + AirPlugElecticMonthsInfoActivity.this.getString(R.string.plug_kwh));
					// getTime takes seconds, hence the division of the millisecond clock.
					perid_time.setText(com.ixnezo.clib.Timer.getTime((int)(System.currentTimeMillis()/1000),"MM-dd HH:mm",application)+getString(R.string.v3_electric_now));
				}
			}
		});
	}
	
	/**
	 * Schedules one repeating request on the Timer's background thread, first after 5 seconds and
	 * then every 15 seconds, running only while elecObj is set. A call while a timer exists does
	 * nothing.
	 */
	private void startRefreshElecTimer() {
		if (elecTimer == null) {
			elecTimer = new Timer();
			elecTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (elecObj != null) {
						elecObj.refreshElecInfo(handle);
					}
				}
			}, 5000L, 15000L);
		}
	}
	
	/**
	 * Ignores events for other handles unless the user is a phone user. Login state events
	 * re-resolve the device and pass it to checkStatus; UE_INFO_MODIFY rebuilds the whole screen.
	 * checkStatus receives this.handle, not the argument.
	 */
	@Override
	protected void CallbackHandler(int command, int handle, int arg2){
		super.CallbackHandler(command, handle, arg2);
		if (handle != this.handle && !isPhoneUser) return;
		switch (command) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			refreshDevInfo();
			checkStatus(command, this.handle, dev);
			break;
		case CLib.UE_INFO_MODIFY:
			refreshUi();
			checkStatus(command, this.handle, dev);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs in order: resources and the handle first, then the list and adapter, then the header
	 * layout. Tapping the error view closes the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_elec);
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initConfirmData();
		initDevData();
		initView();
	}
	
	/**
	 * Stops the refresh timers and cancels the rotation.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
	}

	/**
	 * Finds the views the init and refresh methods use. The list shows empty_elec_list while it
	 * has no rows, and the period block gets the shared click handling.
	 */
	@Override
	protected void initSubView() {
		cpbInfo = (CustomProgressButton) findViewById(R.id.cpb_elec_info);
		imgvRealPower = (ImageView) findViewById(R.id.imgv_en_realpower);
		viewEnPowerTxt = findViewById(R.id.lil_en_power);
		viewZhPowerTxt = findViewById(R.id.lil_current_power);
		viewPowerInfo = findViewById(R.id.rel_power_info);
		viewTotalPowerContainer = findViewById(R.id.rel_total_power_info);
		txtvEnTxtPowerValue = (TextView) findViewById(R.id.txtv_en_realpower_value);
		txtvEnTxtPowerTitle = (TextView) findViewById(R.id.txtv_en_realpower_title);
		txtvEnTxtPowerUnit = (TextView) findViewById(R.id.txtv_en_realpower_unit);
		txtCurrentPowerUnit = (TextView) findViewById(R.id.txtv_current_power_unit);
		txtMonthTotalPower = (TextView) findViewById(R.id.txtv_month_total_power);
		txtCurrentPower = (TextView) findViewById(R.id.txtv_current_power);
		txtTotlePowerUnit = (TextView) findViewById(R.id.txtv_month_total_power_unit);
		txtElePerio = (TextView) findViewById(R.id.txtv_perio);
		monthsList = (ListView) findViewById(R.id.list_months);
		monthsList.setEmptyView(findViewById(R.id.empty_elec_list));
		setSubViewOnClickListener(findViewById(R.id.rel_elec_info));
	}

	/**
	 * When elecObj is already known, this sends the refresh request and sets refreshed, so
	 * refreshUi does not send it again. The total is re-rendered from a posted runnable after the
	 * current pass, and the device is looked up again for checkStatus.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (elecObj != null ) {
			refreshed = true;
			elecObj.refreshElecInfo(handle);
		}
		refreshUi();
		refreshPowerHandler.post(new Runnable() {
			@Override
			public void run() {
				float power = 0;
				if (elecObj != null) {
					power = ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec);
				}
				setTotalPower(power);
			}
		});
		dev  = MyUtils.getDevByHandle(handle, isPhoneUser);
		checkStatus(0, handle, dev);
	}
	
	/**
	 * Clears refreshed so the next refreshUi sends a request, and reapplies the header layout.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshed = false;
		initView();
	}

	/**
	 * Re-renders the total on each focus change, from the lifetime total or 0 while elecObj is
	 * unset.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		float power = 0;
		if (elecObj != null) {
			power = ElecStatInfo.power2Kvh(elecObj.getTotalElec().elec);
		}
		setTotalPower(power);
	}
	
	/**
	 * Writes a row's year and zero-based month into date[0] and date[1], so date needs two slots.
	 * Example: in January (0), position 3 gives 12 - 3 = 9, October of the previous year.
	 */
	private void getDateByPosition(int position, int[] date) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int realMonth;
		if (month < position) {
			year--;
			realMonth = 12 - (position - month);
		} else {
			realMonth = month - position;
		}
		date[0] = year;
		date[1] = realMonth;
	}
}
