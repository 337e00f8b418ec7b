/*
 * Drives seven weekday toggle views and an all toggle, storing the choice in one bitmask where bit
 * 0 is Sunday and bits 1 to 6 are Monday to Saturday. The constructor tags each view with its bit
 * and picks the white colors, and buildAttacer then draws the backgrounds. setWeek loads a mask
 * and clicks change it. After either, refreshAllView syncs every view to the mask, and after a
 * click the listener receives the new mask.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

public class CommTimerWeekSetAttacher implements View.OnClickListener
{
	private ViewGroup mRootContainer;
	private WeekItemClickListener listener;
	private View mViewMon;
	private View mViewTues;
	private View mViewWend;
	private View mViewThur;
	private View mViewFri;
	private View mViewSat;
	private View mViewSun;
	private View mViewAll;

	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;
	private float mStrokeSize = 0.5f;

	// week mark
	private int mWeek = 0;

	public enum WeekLayoutStyle
	{
		WHITE, BLACK
	}

	/**
	 * 通过控件初始化入口
	 * @param rootContainer 设置layout_week_kit的父View
	 */
	public CommTimerWeekSetAttacher(ViewGroup rootContainer)
	{
		mRootContainer = rootContainer;
		// Child views are found by fixed ids, so the container must be the week kit layout.
		if (rootContainer.getId() != R.id.lil_week_kit_layout)
		{
			throw new IllegalArgumentException("need layout_timer_week_kit xml");
		}
		initView();
		setStyle(WeekLayoutStyle.WHITE);
	}

	/**
	 * 设置预留控件
	 */
	private void initView()
	{
		mViewMon = bindOnClickEvent(R.id.tv_mon, 1);
		mViewTues = bindOnClickEvent(R.id.tv_tues, 2);
		mViewWend = bindOnClickEvent(R.id.tv_wedn, 3);
		mViewThur = bindOnClickEvent(R.id.tv_thur, 4);
		mViewFri = bindOnClickEvent(R.id.tv_fri, 5);
		mViewSat = bindOnClickEvent(R.id.tv_sat, 6);
		mViewSun = bindOnClickEvent(R.id.tv_sun, 0); // 其实0位即周日
		// Tag -1 marks the all view; onClick handles it by id and it is left out of
		// setWeekDayStatus.
		mViewAll = bindOnClickEvent(R.id.tv_all, -1);
	}

	/**
	 * 绑定点击事件并设置控件对应的位标记
	 * @param resId
	 * @param tag
	 * @return
	 */
	private View bindOnClickEvent(int resId, int tag)
	{
		View v = mRootContainer.findViewById(resId);
		v.setOnClickListener(this);
		v.setTag(Integer.valueOf(tag));
		return v;
	}

	/**
	 * 刷新全选控件
	 */
	private void refreshAllView()
	{
		// The all view is selected when all seven day bits are set or the mask is negative, for
		// example 0x7F or -1.
		mViewAll.setSelected((mWeek < 0 || mWeek >= 127));
		setWeekDayStatus(mViewMon);
		setWeekDayStatus(mViewTues);
		setWeekDayStatus(mViewWend);
		setWeekDayStatus(mViewThur);
		setWeekDayStatus(mViewFri);
		setWeekDayStatus(mViewSat);
		setWeekDayStatus(mViewSun);
	}
	
	/**
	 * 设置背景Drawable
	 * @param v
	 */
	private void setItemBackgroudDrawable(View v)
	{
		// The drawable takes the colors current at this call, so a style change must come before
		// buildAttacer to show.
		v.setBackgroundDrawable(ViewUtils.buildStateListDrawable(
				null,
				ViewUtils.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize)
			));
	}
	/**
	 * 设置周的状态
	 * @param v
	 */
	private void setWeekDayStatus(View v)
	{
		// For example, Monday's tag 1 tests bit value 2, so mask 0x03 selects Sunday and Monday
		// and leaves the rest unselected.
		v.setSelected((mWeek & (1 << ((Integer) v.getTag())))==0?false:true);
	}
	
	/**
	 * 外部调用初始化后使用本方法来生成.此基本外观效果
	 */
	public void buildAttacer()
	{
		setItemBackgroudDrawable(mViewMon);
		setItemBackgroudDrawable(mViewTues);
		setItemBackgroudDrawable(mViewWend);
		setItemBackgroudDrawable(mViewThur);
		setItemBackgroudDrawable(mViewFri);
		setItemBackgroudDrawable(mViewSat);
		setItemBackgroudDrawable(mViewSun);
		setItemBackgroudDrawable(mViewAll);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_all)
		{
			//switch all day
			mWeek = (mWeek < 0 || mWeek >= 127) ? 0 : 127;
			refreshAllView();
		}
		else
		{
			//switch self day
			Integer tag = (Integer) v.getTag();
			int bit = 1 << tag.intValue();
			// Flipping the view first lets its new state choose set or clear; clicking Sunday on
			// mask 0x3E gives 0x3F.
			v.setSelected(v.isSelected() ? false : true);
			mWeek = v.isSelected()? (mWeek | bit) : (mWeek & ~bit);
			refreshAllView();
		}
		
		if (listener != null)
		{
			// The listener gets the mask only after the views are refreshed; setWeek does not
			// notify it.
			listener.itemClick(mWeek);
		}
	}
	
	/**
	 * 外部可读取到值的刷新,设置初始值.
	 * @param week
	 */
	public void setWeek(int week)
	{
		this.mWeek = week;
		refreshAllView();
	}

	public void setWeekItemClickListener(WeekItemClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 设置整体风格，预定只有两种
	 * @param style
	 */
	public void setStyle(WeekLayoutStyle style)
	{	
		Resources	r		= mRootContainer.getContext().getResources();
		switch(style)
		{
		case WHITE:
			setStyleColor(r.getColor(R.color.main_color), r.getColor(R.color.black_15), r.getColor(R.color.black_10));
			break;

		case BLACK:
			setStyleColor(r.getColor(R.color.main_color), r.getColor(R.color.timer_week_selector_bt_stroke), r.getColor(R.color.timer_week_selector_bt_bg));
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 设置风格颜色
	 * @param mainColor
	 * @param strokeColor
	 * @param bgColor
	 */
	public void setStyleColor(int mainColor, int strokeColor, int bgColor)
	{
		mMainColor = mainColor;
		mStrokeColor = strokeColor;
		mBackgroudColor = bgColor;
	}
	
	/**
	 * 交互监听
	 */
	public interface WeekItemClickListener
	{
		/**
		 * 监听初始状态变化
		 * @param week
		 */
		public void itemClick(int week);
	}
}
