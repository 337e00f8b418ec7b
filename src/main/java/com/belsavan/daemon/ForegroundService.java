package com.belsavan.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnezo.utils.Log;

/**
 * service
 *
 * 提升应用优先级
 * @hide
 */
public class ForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Comm.i("ForegroundService:onCreate 启动服务");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Comm.i("ForegroundService:onDestroy 停止服务");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Comm.i("ForegroundService:onStartCommand 开始服务");

        /** 利用前台服务提升优先级 **/
        int notifyId = intent.getIntExtra("notify_id", 16);
        startForeground(notifyId, new Notification());  // 利用空的通知栏服务提升优先级
        stopSelf();
        Log.Comm.i("ForegroundService:onStartCommand 前台通知ID:" + notifyId);

        return super.onStartCommand(intent, flags, startId);
    }

}
