package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/**
 * Timer operations of a device kind (AirPlug, EPlug, CommUdpInfo), as the timer pages use them.
 */
public interface TimerApi {

	/** Asks the device for its timers; 0 on success. */
	int refreshTimer(int handle);

	/** A new one-shot timer of this device kind, to be filled and sent. */
	DevTimer generateTimer();

	/** A new period timer of this device kind, to be filled and sent. */
	PeriodTimer generatePeriodTimer();

	boolean isLedTimer();

	/** True when the device supports period timers only. */
	boolean isPeriodTimer();

	DevTimer[] getTimers();

	PeriodTimer[] getPeriodTimers();

	/** The timer styles (kinds of timer) this device supports. */
	int[] getSupportTimerSytle();

	/** Opens the page that edits (or adds, for id 0) a timer. */
	void gotoTimerEditPage(Activity activity, int handle, int timerId, int style);

	/** Text of the next timer action, for the device panel. */
	String getTimerNextAction(Context context, DevInfo devInfo);
}
