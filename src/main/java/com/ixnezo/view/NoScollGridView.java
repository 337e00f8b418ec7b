/*
 * GridView for use inside a scrolling parent: it measures to the height of all its rows and
 * swallows drag moves, so the grid itself never scrolls while taps still reach its items.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScollGridView extends GridView
{
    public NoScollGridView(Context context)
    {
        super(context);
    }
    
    public NoScollGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public NoScollGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * 重写该方法，达到使GridView适应ScrollView的效果
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the remaining
        // bits; Integer.MAX_VALUE >> 2 stays within them.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		break;
    	case MotionEvent.ACTION_MOVE:
    		// Moves are consumed here and never reach the GridView; down and up still pass
    		// through, so item taps work.
    		return true;
    	case MotionEvent.ACTION_UP:
    		break;
    	default:
    		break;
    	}
    	return super.dispatchTouchEvent(ev);
    }
    
}
