/*
 * A Scroller that forces every scroll to run for animTime milliseconds, 300 unless changed through
 * setmDuration. Both startScroll overloads pass animTime, so any duration a caller requests is
 * ignored.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller
{
	private int animTime = 300;   // 滑动时长，默认300
	
	public ViewPagerScroller( Context context, Interpolator interpolator )
	{
		super(context, interpolator);
	}
	
	public ViewPagerScroller( Context context )
	{
		super(context);
	}
	
	public void setmDuration( int time )
	{
		// Takes effect from the next startScroll; a scroll already running keeps its duration.
		this.animTime = time;
	}
	
	@Override
	public void startScroll( int startX, int startY, int dx, int dy )
	{
		super.startScroll(startX, startY, dx, dy, animTime);
	}
	
	@Override
	public void startScroll( int startX, int startY, int dx, int dy, int duration )
	{
		// The duration argument is deliberately replaced by animTime.
		super.startScroll(startX, startY, dx, dy, animTime);
	}
	
}
