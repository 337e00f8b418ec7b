package com.belsavan.daemon;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;

/**
 * 保活service
 * @hide
 */
@SuppressLint("InlinedApi")
public class DaemonService extends Service {
    private ClibServiceConnection mServiceConn = null;
    private ClibBinder mServiceBinder = null;
    private FastIntentHandler mIntentHandler = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.Comm.i("DaemonService:onBind 绑定服务");
        return mServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Comm.i("DaemonService:onCreate 启动服务");

        mServiceBinder = new ClibBinder();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            mIntentHandler = new FastIntentHandler(this, ClibReceiver.class);
        } else {
            mIntentHandler = new FastIntentHandler(this, CLibService.class);
        }
        mServiceConn = new ClibServiceConnection();
        Intent intent = new Intent(this, CLibService.class);
        bindService(intent, mServiceConn, BIND_IMPORTANT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Comm.i("DaemonService:onDestroy 停止服务");

        if (mServiceConn != null) {
            unbindService(mServiceConn);
            mServiceConn = null;
        }

        DaemonHelper.startService(this, DaemonService.class);
        Process.killProcess(Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.Comm.i("DaemonService:onStartCommand 开始服务");

        /** 启动针对开启app服务后 **/
        DaemonHelper.startFastService(mIntentHandler);
        return START_STICKY;
    }

    class ClibBinder extends IDaemonInterface.Stub{
        @Override
        public String getName() throws RemoteException {
            return DaemonService.class.getName();
        }

        @Override
        public void setAllow(boolean isAllow) throws RemoteException {
            Log.Comm.d("ClibBinder  isAllow:" + isAllow);
            DaemonHelper.setAllowDaemon(isAllow);
        }
    }

    class ClibServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName componentName,IBinder iBinder) {
            try {
                IDaemonInterface idi = IDaemonInterface.Stub.asInterface(iBinder);
                Log.Comm.i("ClibServiceConnection，连接" + idi.getName() + "成功！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            /** 针对主服务进程被杀后 **/
            DaemonHelper.startFastService(mIntentHandler);
            Log.Comm.i("ClibServiceConnection，主服务挂掉了,主服务进程被杀死");
        }
    }
}
