/*
 * Expandable list that reports the full height of all its rows instead of scrolling itself, so it
 * can sit inside a scrolling parent.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class InScrollExpandableListView extends ExpandableListView {

	public InScrollExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InScrollExpandableListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a measure spec
		// holds.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
