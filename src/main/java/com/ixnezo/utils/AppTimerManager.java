/*
 * Limits how often events are accepted, using three independent static timestamps that start at 0,
 * so the first call to each check passes. A check returns true (still too soon) while fewer than
 * ts milliseconds have passed since its last accepted call. Otherwise it stores the current time
 * and returns false. Example: with ts 300, calls at 1000 and 1200 give false then true.
 * appearInTime takes the absolute value of ts, and refreshInTimeSpace restarts the inTimeSpace
 * window without a check.
 */
package com.ixnezo.utils;

public class AppTimerManager {
    public static final long IN_SHORT_TIME_CLICK = 300;
    public static final long APP_EXIT_TIME_BETTWEEN = 2000;//2S

    private static long lastPress = 0;
    private static long lastSpace = 0;
    private static long lastAppear = 0;

    public static boolean clickInTime(long ts) {
    	long currentTime = System.currentTimeMillis();
        boolean result = true;
        if((currentTime - lastPress) >= ts) {
            lastPress = currentTime;
            result = false;
        }
        return result;
    }

    public static boolean appearInTime(long ts) {
    	long currentTime = System.currentTimeMillis();
        boolean result = true;
        if ((currentTime - lastAppear) >= Math.abs(ts)) {
            lastAppear = currentTime;
            result = false;
        }
        return result;
    }
    
    public static boolean inTimeSpace(long ts) {
    	long currentTime = System.currentTimeMillis();
        boolean result = true;
        if((currentTime - lastSpace) >= ts) {
            lastSpace = currentTime;
            result = false;
        }
        return result;
    }
    public static void refreshInTimeSpace(){
    	lastSpace = System.currentTimeMillis();
    }
}
