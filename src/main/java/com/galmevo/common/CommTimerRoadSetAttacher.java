/*
 * Drives a row of channel toggle views plus an all toggle, keeping the choice in one bitmask where
 * bit 0 is the first channel. The constructor tags each view with its bit number and picks the
 * white colors, and buildAttacer then draws the backgrounds. setOnOffRoad loads a mask and channel
 * count. Each click updates the mask, resyncs the views through refreshAllView and reports the new
 * mask to the listener.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

public class CommTimerRoadSetAttacher implements View.OnClickListener
{
	private ViewGroup mRootContainer;
	private RoadItemClickListener listener;
	private View mRoadOne;
	private View mRoadTwo;
	private View mRoadThree;
	private View mRoadAll;

	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;
	private float mStrokeSize = 0.5f;

	/**
	 * Channel bitmask; a negative value is shown as all selected.
	 */
	private int onoffRoad = 0; //0位表示一路
	private int RoadNum = 0;//路数
	/**
	 * Mask for every channel on; refreshAllView resets it from RoadNum, so it is 0x07 for three
	 * channels and 0x03 for two.
	 */
	private int AllFlag = 0x07;

	public enum RoadLayoutStyle
	{
		WHITE, BLACK
	}

	/**
	 * 通过控件初始化入口
	 * @param rootContainer 路数选择控件的父View
	 */
	public CommTimerRoadSetAttacher(ViewGroup rootContainer)
	{
		mRootContainer = rootContainer;
		// Child views are found by fixed ids, so the container must be the road kit layout.
		if (rootContainer.getId() != R.id.lil_road_kit_layout)
		{
			throw new IllegalArgumentException("need layout_timer_week_kit xml");
		}
		initView();
		setStyle(RoadLayoutStyle.WHITE);
	}

	/**
	 * 设置预留控件
	 */
	private void initView()
	{
		mRoadOne = bindOnClickEvent(R.id.tv_road_one, 0);
		mRoadTwo = bindOnClickEvent(R.id.tv_road_two, 1);
		mRoadThree = bindOnClickEvent(R.id.tv_road_three, 2);

		// Tag -1 marks the all view; onClick handles it by id and it is never passed to
		// setRoadStatus.
		mRoadAll = bindOnClickEvent(R.id.tv_road_all, -1);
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
		AllFlag = 0x07;

		// With two channels the third view is hidden and only bits 0 and 1 count toward all, so
		// mask 0x03 selects the all view.
		if(RoadNum == 2){
			mRoadThree.setVisibility(View.GONE);
			AllFlag = 0x03;
		}

		mRoadAll.setSelected((onoffRoad < 0 || onoffRoad >= AllFlag));
		setRoadStatus(mRoadOne);
		setRoadStatus(mRoadTwo);
		setRoadStatus(mRoadThree);
	}
	
	/**
	 * 设置背景Drawable
	 * @param v
	 */
	private void setItemBackgroudDrawable(View v)
	{
		// The drawable takes the colors current at this call, so setStyle or setStyleColor must
		// run before buildAttacer to show.
		v.setBackgroundDrawable(ViewUtils.buildStateListDrawable(
				null,
				ViewUtils.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize)
			));
	}
	/**
	 * 设置路的状态
	 * @param v
	 */
	private void setRoadStatus(View v)
	{
		// For example, tag 1 tests bit value 2, so mask 0x03 selects this view and mask 0x05 does
		// not.
		v.setSelected((onoffRoad & (1 << ((Integer) v.getTag())))==0?false:true);
	}
	
	/**
	 * 外部调用初始化后使用本方法来生成.此基本外观效果
	 */
	public void buildAttacer()
	{
		setItemBackgroudDrawable(mRoadOne);
		setItemBackgroudDrawable(mRoadTwo);
		setItemBackgroudDrawable(mRoadThree);
		setItemBackgroudDrawable(mRoadAll);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_road_all)
		{
			//switch all roads
			onoffRoad = (onoffRoad >= 0 && onoffRoad < AllFlag) ? AllFlag : 0x00;
			refreshAllView();
		}
		else
		{
			//switch single road
			Integer tag = (Integer) v.getTag();
			int bit = 1 << tag.intValue();
			// The view flips first, and its new state decides whether the bit is set or cleared:
			// from mask 0x01, clicking the second channel gives 0x03.
			v.setSelected(v.isSelected() ? false : true);
			onoffRoad = v.isSelected()? (onoffRoad | bit) : (onoffRoad & ~bit);
			refreshAllView();
		}

		if (listener != null)
		{
			listener.itemClick(onoffRoad);
		}
	}

	/**
	 * 外部可读取到值的刷新,设置初始值.
	 * @param status
	 * @param roadNum
	 */
	public void setOnOffRoad(int status,int roadNum)
	{
		this.onoffRoad = status;
		this.RoadNum = roadNum;
		refreshAllView();
	}

	public void setRoadItemClickListener(RoadItemClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 设置整体风格，预定只有两种
	 * @param style
	 */
	public void setStyle(RoadLayoutStyle style)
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
	public interface RoadItemClickListener
	{
		/**
		 * 监听初始状态变化
		 * @param onoffRoad
		 */
		public void itemClick(int onoffRoad);
	}
}
