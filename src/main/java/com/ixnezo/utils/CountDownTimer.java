package com.ixnezo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused, resumed and restarted with another length. Unlike
 * android.os.CountDownTimer it ticks on whole steps: each onTick gets the full length minus a
 * whole number of intervals, so callers may compare millisUntilFinished / interval with exact
 * values. onFinish comes when nothing is left. Callbacks run on the thread that made the timer
 * (its looper), or on the main thread.
 */
public abstract class CountDownTimer {
    private long mMillisInFuture;
    private final long mInterval;
    private final boolean mTickOnStart;
    private final Handler mHandler;

    private long mRemaining = 0;
    private boolean mRunning = false;
    private boolean mPaused = false;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mPaused) {
                return;
            }
            mRemaining -= mInterval;
            if (mRemaining <= 0) {
                mRemaining = 0;
                mRunning = false;
                onFinish();
                return;
            }
            onTick(mRemaining);
            // onTick may have cancelled, paused or restarted the timer.
            if (mRunning && !mPaused) {
                mHandler.removeCallbacks(mStep);
                schedule();
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this(millisInFuture, countDownInterval, false);
    }

    /**
     * @param tickOnStart also call onTick with the full length right when the timer starts
     */
    public CountDownTimer(long millisInFuture, long countDownInterval, boolean tickOnStart) {
        mMillisInFuture = millisInFuture;
        mInterval = countDownInterval > 0 ? countDownInterval : 1000;
        mTickOnStart = tickOnStart;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts (or restarts) the countdown with its length. */
    public synchronized CountDownTimer start() {
        mHandler.removeCallbacks(mStep);
        mRemaining = mMillisInFuture;
        mPaused = false;
        if (mRemaining <= 0) {
            mRunning = false;
            onFinish();
            return this;
        }
        mRunning = true;
        if (mTickOnStart) {
            onTick(mRemaining);
            if (!mRunning || mPaused) {
                return this;
            }
        }
        schedule();
        return this;
    }

    /** Starts (or restarts) the countdown with a new length in milliseconds. */
    public synchronized CountDownTimer start(int millisInFuture) {
        mMillisInFuture = millisInFuture;
        return start();
    }

    /** Stops the countdown; neither onTick nor onFinish follow. */
    public synchronized void cancel() {
        mRunning = false;
        mPaused = false;
        mHandler.removeCallbacks(mStep);
    }

    /**
     * pause(true) holds a running countdown where it is; pause(false) goes on from there.
     */
    public synchronized void pause(boolean pause) {
        if (!mRunning) {
            return;
        }
        if (pause && !mPaused) {
            mPaused = true;
            mHandler.removeCallbacks(mStep);
        } else if (!pause && mPaused) {
            mPaused = false;
            schedule();
        }
    }

    private void schedule() {
        mHandler.postAtTime(mStep, SystemClock.uptimeMillis() + mInterval);
    }
}
