/*
 * Shows a dialog with year, month and day wheels for picking a date no later than now, and reports
 * the result to a listener. setCalendar must be called before show, because onCreate runs
 * initData, which reads mDstCalendar and maxYear. mDstCalendar holds the choice. Each wheel
 * listener edits it and then calls restoreSelectDate, which caps it at now, rebuilds the month and
 * day lists to fit, and moves all three wheels to match. Confirm reports mDstCalendar, the all
 * button reports null, and cancel reports nothing.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateDialogPicker extends Dialog implements View.OnClickListener{

	private WheelView mWvYear, mWvMonth, mWvDay;
	private Button mBtnSure, mBtnCancel, mBtnAll;

	/**
	 * mDstCalendar is the dialog's own copy made in setCalendar; mCurCalendar is set to the
	 * current time once, in onCreate, and serves as the upper limit.
	 */
	private Calendar mDstCalendar = null;
	private Calendar mCurCalendar = null;

	private List<String> mYearList = new ArrayList<String>();
	private List<String> mMonthList = new ArrayList<String>();
	private List<String> mDayList = new ArrayList<String>();
	private OnDateSelectListener mDateSelectListener = null;

	/**
	 * Number of years before the current one that are offered; setCalendar replaces the default.
	 */
	private int maxYear = 5;
	
	public DateDialogPicker(Context context, int theme) {
		super(context, theme);
	}

	public DateDialogPicker(Context context) {
		super(context, R.style.date_picker_dialog);
	}

	/**
	 * Zero-pads values below 10 ("7" becomes "07") so lookups match the wheel strings built with
	 * the same padding; years pass through unchanged.
	 */
	private String getNumber(int number){
		if (number < 10) {
			return "0" + number;
		}
		return String.valueOf(number);
	}

	/**
	 * Starts from the full 12 months and 31 days, and restoreSelectDate then trims both lists to
	 * the target date.
	 */
	private void initData(){
		mWvYear.setOffset(1);
		mWvMonth.setOffset(1);
		mWvDay.setOffset(1);

		initYear();
		initMonth(12);
		initDay(31);
		setListener();
		restoreSelectDate();
	}

	private void initYear(){// the current year and the maxYear years before it
		int currentYear = mCurCalendar.get(Calendar.YEAR);
		
		// Example: with maxYear 2 and current year Y the list is Y-2, Y-1, Y, oldest first, so
		// index 0 is the earliest year.
		for (int i = maxYear; i >= 0; i--) {
			mYearList.add(String.valueOf(currentYear - i));
		}
		mWvYear.setItems(mYearList);
	}

	private void initMonth(int monthNum){
		// The list is rebuilt and pushed to the wheel only when the count changes, so wheels are
		// not reset when nothing differs.
		if (mMonthList.size() != monthNum) {
			mMonthList.clear();
			for (int i = 1; i <= monthNum; i++) {
				mMonthList.add(getNumber(i));
			}
			mWvMonth.setItems(mMonthList);
		}
	}

	private void initDay(int dayNum){
		if (mDayList.size() != dayNum) {
			mDayList.clear();
			for (int i = 1; i <= dayNum; i++) {
				mDayList.add(getNumber(i));
			}
			mWvDay.setItems(mDayList);
		}
	}


	private void restoreSelectDate(){

		// A future date is pulled back to now, so neither the lists nor the result can pass the
		// current moment.
		if (mDstCalendar.getTimeInMillis() > mCurCalendar.getTimeInMillis()) {
			mDstCalendar.setTimeInMillis(mCurCalendar.getTimeInMillis());
		}

		if (mDstCalendar.get(Calendar.YEAR) == mCurCalendar.get(Calendar.YEAR)) {
			// In the current year only months up to the present are offered, and in the current
			// month only days up to today.
			initMonth(mCurCalendar.get(Calendar.MONTH) + 1);
			if (mDstCalendar.get(Calendar.MONTH) == mCurCalendar.get(Calendar.MONTH)) {
				initDay(mCurCalendar.get(Calendar.DAY_OF_MONTH));
			} else {
				initDay(mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		} else {
			// getActualMaximum(MONTH) is the last zero-based month, so adding 1 gives the full
			// month count.
			initMonth(mDstCalendar.getActualMaximum(Calendar.MONTH) + 1);
			initDay(mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}

		int index = mYearList.indexOf(getNumber(mDstCalendar.get(Calendar.YEAR)));
		// A year older than the list goes to the oldest offered year; the month and day blocks
		// below fall back to their first entry the same way.
		if (index == -1) {
			mDstCalendar.set(Calendar.YEAR, Integer.valueOf(mYearList.get(0)));
			index = 0;
		}
		mWvYear.setSeletion(index);

		index = mMonthList.indexOf(getNumber(mDstCalendar.get(Calendar.MONTH) + 1));
		if (index == -1) {
			mDstCalendar.set(Calendar.MONTH, Integer.valueOf(mMonthList.get(0)) - 1);
			index = 0;
		}
		mWvMonth.setSeletion(index);

		index = mDayList.indexOf(getNumber(mDstCalendar.get(Calendar.DAY_OF_MONTH)));
		if (index == -1) {
			mDstCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(mDayList.get(0)));
			index = 0;
		}
		mWvDay.setSeletion(index);

	}

	private void setListener(){
		mWvYear.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
			@Override
			public void onSelected(int selectedIndex, String str) {

				if (!TextUtils.isEmpty(str)) {
					if (str.matches("\\d+")) {

						// oldDay only marks that the date was in February. Example: Feb 29 with a
						// non-leap year chosen normalizes to March 1, and the block below sets it
						// back to Feb 28.
						int oldDay = 0;
						if (mDstCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
							oldDay = mDstCalendar.get(Calendar.DAY_OF_MONTH);
						}
						mDstCalendar.set(Calendar.YEAR, Integer.valueOf(str));
						if(oldDay != 0){// a February date that rolled over into March goes back to the last day of February
							if (mDstCalendar.get(Calendar.MONTH) == Calendar.MARCH) {
								mDstCalendar.set(Calendar.MONTH, Calendar.FEBRUARY);
								mDstCalendar.set(Calendar.DAY_OF_MONTH, mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
							}
						}
						
						Log.i("picker", "mWvYear = " + str);
					}
				}
				// Runs after every change, valid or not, so the lists and wheel positions always
				// match mDstCalendar.
				restoreSelectDate();
			}
		});

		mWvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
			@Override
			public void onSelected(int selectedIndex, String str) {
				if (!TextUtils.isEmpty(str)) {
					if (str.matches("\\d+")) {
						int oldDay = mDstCalendar.get(Calendar.DAY_OF_MONTH);
						Log.i("picker", "oldDay = " + oldDay);
						// The day is set to 1 before the month changes so a day like 31 cannot
						// roll into the next month. Example: 31 with April chosen becomes day 1 of
						// April, and the clamp below gives 30.
						mDstCalendar.set(Calendar.DAY_OF_MONTH, 1);
						mDstCalendar.set(Calendar.MONTH, Integer.valueOf(str) - 1);				
								
						Log.i("picker", "mWvMonth = " + str);
						oldDay = mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) < oldDay ? mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) : oldDay;
						mDstCalendar.set(Calendar.DAY_OF_MONTH, oldDay);
					}
				}
				restoreSelectDate();
			}
		});

		mWvDay.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
			@Override
			public void onSelected(int selectedIndex, String str) {

				if (!TextUtils.isEmpty(str)) {
					if (str.matches("\\d+")) {
						mDstCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(str));
						Log.i("picker", "mWvDay = " + str);
					}
				}
				restoreSelectDate();

			}
		});
	}

	private void setWheelViewWidth(int dialogWidth){
		ViewGroup.LayoutParams lp1 = mWvYear.getLayoutParams();
		// Each wheel takes a third of the dialog width.
		lp1.width = (int) (dialogWidth / 3f);
		mWvYear.setLayoutParams(lp1);

		ViewGroup.LayoutParams lp2 = mWvMonth.getLayoutParams();
		lp2.width = (int) (dialogWidth / 3f);
		mWvMonth.setLayoutParams(lp2);

		ViewGroup.LayoutParams lp3 = mWvDay.getLayoutParams();
		lp3.width = (int) (dialogWidth / 3f);
		mWvDay.setLayoutParams(lp3);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dialog_sure) {
			if (mDateSelectListener != null) {
				// The listener receives the dialog's own calendar, not a copy, so later changes to
				// it affect the dialog's state.
				mDateSelectListener.onSelect(mDstCalendar);
			}
		}else if (v.getId() == R.id.btn_dialog_all) {
			if (mDateSelectListener != null) {
				mDateSelectListener.onSelect(null);
			}
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_picker_htl);
		mWvYear = (WheelView) findViewById(R.id.wv_dialog_year);
		mWvMonth = (WheelView) findViewById(R.id.wv_dialog_month);
		mWvDay = (WheelView) findViewById(R.id.wv_dialog_day);
		mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
		mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
		mBtnAll = (Button) findViewById(R.id.btn_dialog_all);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnAll.setOnClickListener(this);

		// Must be set before initData, which compares every date against it.
		mCurCalendar = Calendar.getInstance(Locale.getDefault());
		((TextView)findViewById(R.id.txt_title)).setText(R.string.history_date);

		initData();

		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	/**
	 * A calendar later than now is moved back to now in place, so the caller's object changes, and
	 * then it is copied into mDstCalendar. calendar must not be null.
	 */
	public void setCalendar(Calendar calendar, int maxYear, OnDateSelectListener listener) {
		this.maxYear = maxYear;
		Calendar temp = Calendar.getInstance();
		if(temp.getTimeInMillis() < calendar.getTimeInMillis()){
			calendar.setTimeInMillis(temp.getTimeInMillis());
		}
		mDstCalendar = Calendar.getInstance();
		mDstCalendar.setTimeInMillis(calendar.getTimeInMillis());
		this.mDateSelectListener = listener;
	}

	public interface OnDateSelectListener{
		public void onSelect(Calendar selectDate);
	}

	@Override
	public void show() {
		super.show();
		Window dWindow = getWindow();
		WindowManager.LayoutParams dLayoutParams = dWindow.getAttributes();
		dWindow.setGravity(Gravity.CENTER);


		DisplayMetrics dMetrics = getContext().getResources().getDisplayMetrics();
		// Same sizing as the category picker: 80% of the screen width, split evenly across the
		// three wheels.
		dLayoutParams.width = (int) (dMetrics.widthPixels * 0.8f);
		dLayoutParams.alpha = 0.95f;
		dWindow.setAttributes(dLayoutParams);
		setWheelViewWidth(dLayoutParams.width);
	}

}
