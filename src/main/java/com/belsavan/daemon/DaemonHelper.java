package com.belsavan.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;

public class DaemonHelper {
    private static boolean IS_ALLOW_DAEMON = true;

    /**
     * 是否允许保活
     *
     * @param isAllow
     */
    public final static void setAllowDaemon(boolean isAllow){
        Log.Comm.w("isAllow = " + isAllow);
        IS_ALLOW_DAEMON = isAllow;
    }

    /**
     * 启动进程保活
     *
     * @param intentHandler
     */
    public final static void startFastService(FastIntentHandler intentHandler) {
        Log.Comm.e("IS_ALLOW_DAEMON = " + IS_ALLOW_DAEMON);
        if(null != intentHandler && IS_ALLOW_DAEMON) {
            intentHandler.startServiceByAmsBinder();
        }
    }

    /**
     * 启动service
     *
     * @param context
     * @param serviceClass
     */
    public final static void startService(Context context, Class<? extends Service> serviceClass) {
        Log.Comm.e("IS_ALLOW_DAEMON = " + IS_ALLOW_DAEMON);
        if(null != serviceClass && IS_ALLOW_DAEMON) {
            context.startService(new Intent(context, serviceClass));
        }
    }

    /**
     * 停止service
     *
     * @param context
     * @param serviceClass
     */
    public final static void stopService(Context context, Class<? extends Service> serviceClass) {
        if(null != serviceClass) {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    /**
     * 停止保活
     *
     * @param context
     */
    public final static void stopDaemon(Context context){
        //关闭子进程保活
        Daemon.close(context);
        setAllowDaemon(false);
        CLibService.getInstance().setAllowDaemon(false);
        CLibService.getInstance().unbindDaemonService();
        //关闭保活服务
        stopService(context, DaemonService.class);
    }
}
