package com.belsavan.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;

/**
 * 快速拉起目标组件: a receiver class gets an explicit broadcast, a service class is started.
 */
public class FastIntentHandler {
    private final Context mContext;
    private final Class<?> mTarget;

    public FastIntentHandler(Context context, Class<?> target) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTarget = target;
    }

    /**
     * 拉起目标组件
     */
    public void startServiceByAmsBinder() {
        if (mTarget == null) {
            return;
        }
        try {
            Intent intent = new Intent(mContext, mTarget);
            if (BroadcastReceiver.class.isAssignableFrom(mTarget)) {
                mContext.sendBroadcast(intent);
            } else {
                mContext.startService(intent);
            }
        } catch (Exception e) {
            Log.Comm.e("startServiceByAmsBinder failed: " + e);
        }
    }
}
