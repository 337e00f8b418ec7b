package com.belsavan.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;

/**
 * 收到广播后拉起守护进程服务 DaemonService
 */
public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.Comm.i("DaemonReceiver:onReceive 拉起DaemonService");
        DaemonHelper.startService(context, DaemonService.class);
    }
}
