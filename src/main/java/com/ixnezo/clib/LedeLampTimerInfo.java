package com.ixnezo.clib;

import android.graphics.Color;

/**
 * Lede lamp timer: the common one-shot timer plus the colour the lamp takes when the timer
 * turns it on. action 0 = colour (r, g, b at brightness l), 1 = white light (colour temperature
 * cold at brightness cold_l); a non-zero modeId selects a scene instead.
 */
public class LedeLampTimerInfo extends DevTimer {
	public int r;
	public int g;
	public int b;
	public int l;
	public int cold;
	public int cold_l;
	public int action;
	public int modeId;
	public boolean isSupportWc;

	public LedeLampTimerInfo() {
		super();
	}

	public boolean isWhiteColor() {
		return r == 255 && g == 255 && b == 255;
	}

	/* 列表中显示的颜色：白光模式按色温，彩光模式按RGB */
	public int timerColor() {
		if (action == 1) {
			int coldValue = (int) (cold / 100f * 255f);
			return isSupportWc ? Color.rgb(255, 255, coldValue) : Color.WHITE;
		}
		return Color.rgb(r, g, b);
	}

	@Override
	public int modify(int handle) {
		return CLib.ClLEDECtrTimer(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClLEDECtrDeleteTimer(handle, id);
	}
}
