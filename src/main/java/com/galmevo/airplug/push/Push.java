/*
 * Tracks each device serial's push-notification registration state in a shared map and moves it
 * through query, register and unregister requests, which are built with ApnsConfig and the stored
 * token. Device callbacks enter through filterApnsEvent. It updates the map from the reply and
 * issues the next request, so a device normally goes from not-known to querying and then to
 * registered or not-registered. A not-registered device then moves to registering on a later
 * update. Subclasses provide register and unregister for a concrete push service and must call
 * setToken. Until the token is non-empty, filterApnsEvent only calls register and drops the event.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Push {
    /**
     * Maps device serial to one of the STATUS_ constants. Entries are added as STATUS_NA on first
     * lookup and are never removed here, so unregAllStatus and checkAllDev also see serials that
     * were only ever queried.
     */
    private HashMap<Long, Integer> mRegStatus = new HashMap<>();
    private String token;

    public static final int PUSH_MSG_TYPE_DEVINFO = 1;
    public static final int PUSH_MSG_TYPE_AD = 2;

    public static final String PUSH_BUNDLE = "com.galmevo.airplug.push.Push.bundle";
    public static final String PUSH_TYPE = "com.galmevo.airplug.push.Push.type";
    public static final String PUSH_SN = "com.galmevo.airplug.push.Push.sn";
    public static final String PUSH_EXTRA = "com.galmevo.airplug.push.Push.extra";
    public static final String PUSH_CLICK_ACTION_LOC = "com.galmevo.airplug.push.Push.local";
    public static final String PUSH_CLICK_ACTION_REMOTE = "com.galmevo.airplug.push.Push.remote";
    public static final String PUSH_DELETED_ACTION = "com.galmevo.airplug.push.Push.delete";

    /**
     * Status lifecycle: NA goes to QUERY, a query reply goes to REGISTED or UNREGISTED, UNREGISTED
     * goes to REGISTING, and REGISTING or REGISTED goes to UNREGISING; STATUS_MAX is only the
     * exclusive upper bound checked in setResStatus.
     */
    private static final int STATUS_NA = 0;
    private static final int STATUS_QUERY = 1;
    private static final int STATUS_REGISTING = 2;
    private static final int STATUS_UNREGISING = 3;
    private static final int STATUS_REGISTED = 4;
    private static final int STATUS_UNREGISTED = 5;
    private static final int STATUS_MAX = 6;

    /**
     * 获取上一次注册状态
     * @param sn
     * @return 注册状态
     */
    private int getRegStatus(long sn) {
        // A missing serial is stored as STATUS_NA, so even a read such as isReged starts tracking
        // that device.
        Integer status = mRegStatus.get(sn);
        if (status == null) {
            status = STATUS_NA;
            mRegStatus.put(sn, status);
        }
        return status;
    }

    /**
     * A device that is not logged in or not online and reports one of these last errors has its
     * registration withdrawn in filterApnsEvent.
     */
    private boolean isErrorPushStatus(int ret) {
        return ret == CLib.ULGE_BAD_PASSWORD || ret == CLib.ULGE_CLONE_DEV
                || ret == CLib.ULGE_BAD_SN;
    }

    /**
     * Only STATUS_NA (start with a query) and STATUS_UNREGISTED (send an enable request) issue
     * anything; a device already querying, registering, registered or unregistering gets no new
     * request.
     */
    private void regPush(final Context context, int handle, long sn) {
        int status = getRegStatus(sn);
        switch (status) {
            case STATUS_NA:
                queryReg(context, handle, sn);
                break;
            case STATUS_UNREGISTED:
                // The state advances only when the call returns 0, so a failed send leaves
                // STATUS_UNREGISTED and the next info-modify event tries again.
                if (new ApnsConfig(context, true, token).setApnsConfig(handle) == 0) {
                    // 设置注册中
                    setResStatus(sn, STATUS_REGISTING);
                }
                break;
        }
    }


    private void queryReg(final Context context, int handle, long sn) {
        if (new ApnsConfig(context, false, token).queryApnsConfig(handle) == 0) {
            // 设置检测中
            setResStatus(sn, STATUS_QUERY);
        }
    }

    private void setResStatus(long sn, int status) {
        // Only values 0 to 5 are stored; anything else is silently ignored.
        if (status < STATUS_NA || status >= STATUS_MAX)
            return;
        mRegStatus.put(sn, status);
    }

    private void setResStatus(@NonNull DevInfo info, ApnsConfig cfg) {
        if (cfg != null) {
            // A null config resets the device to STATUS_NA, so the next regPush starts again with
            // a query.
            setResStatus(info.sn, cfg.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
        } else {
            setResStatus(info.sn, STATUS_NA);
        }
    }

    public void unregPush(final Context context, long sn) {
        DevInfo info = null;
        // Which lookup is used depends on the phone-user setting; if neither finds the serial, no
        // request is sent.
        if (Config.getInstance().getAirPlugIsPhoneUser()) {
            info = CLib.DevLookup(sn);
        } else {
            info = UserManager.sharedUserManager().findDevBySn(sn);
        }

        if (info != null) {
            unregPush(context, info.handle, sn);
        }
    }

    /**
     * 注册推送消息
     * @param ctx
     */
    public abstract void register(Context ctx);

    /**
     * 取消所有已注册的推送消息
     * @param ctx
     */
    public abstract void unregister(Context ctx);

    /**
     * 记录token
     * @param t token
     */
    public void setToken(String t) {
        token = t;
    }

    /**
     * 判断推送服务器是否注册自己
     * @return 注册状态
     */
    public boolean isServerRegisted() {
        // Both null and the empty string count as having no token.
        return token != null && token.length() != 0;
    }

    public String getToken() {
        return token;
    }

    /**
     * 根据回调检查当前推送注册状态
     * @param event  回调的事件
     * @param calledHandle 回调的句柄
     * @param info 回调的设备
     */
    public void filterApnsEvent(int event, int calledHandle, @NonNull DevInfo info) {
        // Callbacks carry the handle they were raised for; events whose device handle differs are
        // ignored.
        if (info.handle != calledHandle) {
            return;
        }
        if (!isServerRegisted()) {
            register(CLibApplication.getAppContext());
            return;
        }
        switch (event) {
            case CLib.UE_INFO_MODIFY:
                // Example: a logged-in, online device whose type reports a push alarm goes NA to
                // QUERY here, and UNREGISTED to REGISTING on a later event.
                if (info.is_login && info.is_online) {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info);
                    if (dev != null && dev.hasPushAlarm()) {
                        regPush(CLibApplication.getAppContext(), info.handle, info.sn);
                    }
                } else if (isErrorPushStatus(info.last_err)) {
                    unregPush(CLibApplication.getAppContext(), info.handle, info.sn);
                }
                break;
            case CLib.UE_APNS_CONFIG:
                // The reply to a query or set request is read back and mapped to REGISTED or
                // UNREGISTED.
                setResStatus(info, ApnsConfig.getApnsConfig(info.handle));
                break;
            case CLib.UE_APNS_CONFIG_FAIL:
                // A failed query is treated as "not registered" and a register request is sent at
                // once; a failure in any other state resets to NA so the next info-modify begins
                // with a query.
                if (getRegStatus(info.sn) == STATUS_QUERY) {
                    setResStatus(info.sn, STATUS_UNREGISTED);
                    regPush(CLibApplication.getAppContext(), info.handle, info.sn);
                } else {
                    setResStatus(info.sn, STATUS_NA);
                }
                break;
            default:
        }
    }

    /**
     * 判断是否已注册
     * @param sn 设备sn
     * @return 是与否
     */
    public boolean isReged(long sn) {
        return getRegStatus(sn) == STATUS_REGISTED;
    }

    /**
     * 向指定设备发出取消注册请求
     * @param ctx
     * @param handle
     * @param sn
     */
    public void unregPush(final Context ctx, int handle, long sn) {
        int status = getRegStatus(sn);
        // Only a registering or registered device is disabled; the false flag sends the disable
        // request and the state becomes UNREGISING only when the call returns 0.
        if ((status == STATUS_REGISTING || status == STATUS_REGISTED)
                && new ApnsConfig(ctx, false, token).setApnsConfig(handle) == 0) {
            // 设置去注册中
            setResStatus(sn, STATUS_UNREGISING);
        }
    }

    /**
     * 释放所有资源
     * @param ctx
     */
    public void releaseAll(final Context ctx) { }

    /**
     * 取消所有设备的推送注册
     * @param ctx
     */
    public void unregAllStatus(final Context ctx) {
        // Every tracked serial is visited. unregPush only overwrites values of keys already in the
        // map, so the map's structure does not change during the loop.
        for (Map.Entry<Long, Integer> entry : mRegStatus.entrySet()) {
            unregPush(ctx, entry.getKey());
        }
    }

    /**
     * 取消未在当前社区设备的推送注册
     * @param ctx
     */
    public void checkAllDev(final Context ctx) {
        // Each tracked serial is compared with the serials of the current community's devices;
        // null entries in the array are skipped.
        DevInfo[] devs = LinkageManager.getInstance().getCurInnerCommunityDevs();
        Iterator<HashMap.Entry<Long, Integer>> it = mRegStatus.entrySet().iterator();

        Map.Entry<Long, Integer> entry;
        long key;
        boolean inCommunity;
        while (it.hasNext()) {
            entry = it.next();
            key = entry.getKey();

            inCommunity = false;
            for (DevInfo d : devs) {
                if (d == null)
                    continue;
                if (key == d.sn) {
                    inCommunity = true;
                    break;
                }
            }

            // A serial that is not found gets an unregister request but stays in the map.
            if (!inCommunity) {
                unregPush(ctx, key);
            }
        }
    }

    /**
     * 清除所有推送通知
     * @param ctx
     */
    public void clearNotification(final Context ctx) { }

    /**
     * 清除指定推送通知
     * @param ctx
     * @param type 类型
     */
    public void clearNotification(final Context ctx, int type) { }

    /**
     * 当接受到推送消息
     * @param msg 由于第三方间实现不同解析也不同,  在子类进行解析
     */
    public void onPushMessage(String msg) { }

    /**
     * 当推送通知被点击
     * @param ctx
     * @param type 加载类型
     * @param msg 根据类型，进行解析
     */
    public void onPushClicked(Context ctx, int type, String msg) { }
}
