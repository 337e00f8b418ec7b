/*
 * Counts ticks on a java.util.Timer thread: each tick increments an atomic counter and posts
 * MSG_TIME_TRIGGER to the given Handler every countUnit ms, 1000 by default. pause cancels the
 * timer but keeps the count, stop also zeroes it, and startSecondTimer replaces any running timer.
 */
package com.ixnezo.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeTriggerUtils {
    public static final int MSG_TIME_TRIGGER = 0x10001;

    private Handler handler;
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * Atomic because the timer thread increments it while callers read it from other threads.
     */
    private AtomicInteger atomicInteger;

    private int countUnit = 1000;

    public TimeTriggerUtils(Handler handler, int countUnit) {
        this(handler);
        this.countUnit = countUnit;

    }

    public TimeTriggerUtils(Handler handler) {
        this.handler = handler;
        atomicInteger = new AtomicInteger();
        atomicInteger.set(0);
    }

    /**
     * Returns the tick count, which equals seconds only when countUnit is 1000.
     */
    public int getSecondTime() {
        return atomicInteger.get();
    }

    public boolean isRunning() {
        return (mTimer != null);
    }

    public void pause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
    }

    public void reset() {
        atomicInteger.set(0);
    }

    public void startSecondTimer() {
        // Cancels any old timer first so two timers never increment the same counter.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }

        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                atomicInteger.incrementAndGet();
                handler.sendEmptyMessage(MSG_TIME_TRIGGER);
            }
        };
        // Zero delay fires the first tick at once, so the count becomes 1 right after start; later
        // ticks use fixed-delay scheduling.
        mTimer.schedule(mTask, 0, countUnit);
    }

    public void stop() {
        pause();

        atomicInteger.set(0);
    }
}
