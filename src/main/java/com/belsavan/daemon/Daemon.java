package com.belsavan.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixnezo.utils.Log;

/**
 * 周期性拉起服务的保活守护: an inexact repeating alarm starts the service every interval.
 */
public class Daemon {
    private static final int REQUEST_CODE = 0x0d43;
    private static Class<?> sServiceClass = null;

    /**
     * 开始守护
     *
     * @param context
     * @param serviceClass 被守护的服务
     * @param interval     拉起间隔, 秒
     */
    public static void run(Context context, Class<? extends Service> serviceClass, int interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null || serviceClass == null) {
            return;
        }
        sServiceClass = serviceClass;
        long intervalMs = Math.max(1, interval) * 1000L;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMs,
                intervalMs, buildIntent(context, serviceClass));
        Log.Comm.i("Daemon:run " + serviceClass.getName() + " every " + interval + "s");
    }

    /**
     * 关闭守护
     *
     * @param context
     */
    public static void close(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null || sServiceClass == null) {
            return;
        }
        am.cancel(buildIntent(context, sServiceClass));
        sServiceClass = null;
        Log.Comm.i("Daemon:close");
    }

    private static PendingIntent buildIntent(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        return PendingIntent.getService(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
