package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One key of the round scene panel ({@link CircleFlowerBtn}): its picture, the text under it
 * and its state ({@link CircleFlowerBtn#STAT_ENABLE}, STAT_DISENABLE or STAT_SELECT).
 */
public class CircleFlowerBtnItem {
	public Drawable drawable;
	/** 0~255. */
	public int drawableAlpha = 255;
	public String desp;
	/** 0 keeps the default text color. */
	public int despColor;
	public int stat = CircleFlowerBtn.STAT_ENABLE;

	public CircleFlowerBtnItem(Context context, int drawableId) {
		this(context, null, drawableId);
	}

	public CircleFlowerBtnItem(Context context, String desp, int drawableId) {
		this.desp = desp;
		this.drawable = context.getResources().getDrawable(drawableId);
	}
}
