package com.belsavan.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;

/**
 * 收到广播后拉起主服务 CLibService
 */
public class ClibReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.Comm.i("ClibReceiver:onReceive 拉起CLibService");
        DaemonHelper.startService(context, CLibService.class);
    }
}
