package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.common.TimerEditActivity;
import com.ixnezo.typeapis.TimerApi;

/**
 * Lede lamp state (the device_info of its CommUdpInfo), which is also the lamp's timer API.
 * action 0 = colour mode (r, g, b at brightness l), 1 = white-light mode (colour temperature
 * cold at brightness cold_l); a non-zero modeId is a scene.
 */
public class LedeLampInfo implements TimerApi {
	public static final int ACTION_RGB = 0;
	public static final int ACTION_WC = 1;

	public int handle; // 设备handle，定时器操作前由界面设置
	public boolean onoff;
	public int r;
	public int g;
	public int b;
	public int l;
	public int cold;
	public int cold_l;
	public int action;
	public int modeId;
	public boolean is_support_wc; // 是否支持冷暖光
	public boolean is_read_scence; // 阅读场景
	public LedeLedOnStat on_stat;
	public LedeLampTimerInfo[] timer_info;

	public static LedeLampInfo findLampInfoByHandle(int handle) {
		DevInfo dev = CLib.DevLookup(handle);
		if (dev != null && dev.com_udp_info != null
				&& dev.com_udp_info.device_info instanceof LedeLampInfo) {
			return (LedeLampInfo) dev.com_udp_info.device_info;
		}
		return null;
	}

	public boolean isSupportWc() {
		return is_support_wc;
	}

	public boolean isRgbMode() {
		return action == ACTION_RGB;
	}

	public boolean isWcMode() {
		return action == ACTION_WC;
	}

	public int getColdLight() {
		return cold_l;
	}

	public int rgb() {
		return 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
	}

	public void setValues(int rgb, int l, int cold, int modeId, int action) {
		this.r = (rgb >> 16) & 0xff;
		this.g = (rgb >> 8) & 0xff;
		this.b = rgb & 0xff;
		this.l = l;
		this.cold = cold;
		this.modeId = modeId;
		this.action = action;
	}

	public boolean isReadScence() {
		return is_read_scence;
	}

	public void setReadScence() {
		is_read_scence = true;
	}

	/*
	 * Sends the whole state. The power, white-light and scene controls below do the same; the
	 * caller sets onoff, the white-light values or modeId first.
	 */
	public int LEDECtrState(int handle) {
		return CLib.ClLEDECtrState(handle, this);
	}

	/* 向一组灯发送当前状态，返回最后一个失败的错误码 */
	public int LEDECtrState(int[] handles) {
		int ret = 0;
		if (handles == null) {
			return ret;
		}
		for (int h : handles) {
			int err = CLib.ClLEDECtrState(h, this);
			if (err != CLib.RS_OK) {
				ret = err;
			}
		}
		return ret;
	}

	public int ctrlStatePower(int handle) {
		return LEDECtrState(handle);
	}

	public int ctrlStatePower(int[] handles) {
		return LEDECtrState(handles);
	}

	public int ctrlStateWc(int handle) {
		return LEDECtrState(handle);
	}

	public int ctrlStateWc(int[] handles) {
		return LEDECtrState(handles);
	}

	public int ctrlStateMode(int handle) {
		return LEDECtrState(handle);
	}

	/* TimerApi */
	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}

	@Override
	public DevTimer generateTimer() {
		LedeLampTimerInfo timer = new LedeLampTimerInfo();
		timer.enable = true;
		timer.onoff = true;
		timer.r = r;
		timer.g = g;
		timer.b = b;
		timer.l = l;
		timer.cold = cold;
		timer.cold_l = cold_l;
		timer.action = action;
		timer.isSupportWc = is_support_wc;
		return timer;
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return null;
	}

	@Override
	public boolean isLedTimer() {
		return true;
	}

	@Override
	public boolean isPeriodTimer() {
		return false;
	}

	@Override
	public DevTimer[] getTimers() {
		if (timer_info != null) {
			for (LedeLampTimerInfo t : timer_info) {
				if (t != null) {
					t.isSupportWc = is_support_wc;
				}
			}
		}
		return timer_info;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}

	@Override
	public int[] getSupportTimerSytle() {
		return new int[]{0};
	}

	@Override
	public void gotoTimerEditPage(Activity activity, int handle, int timerId, int style) {
		Intent intent = new Intent(activity, TimerEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", timerId);
		bundle.putInt("style", style);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 255);
	}

	@Override
	public String getTimerNextAction(Context context, DevInfo devInfo) {
		return "";
	}
}
