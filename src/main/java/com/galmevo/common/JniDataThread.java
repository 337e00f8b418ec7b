/*
 * Moves native SDK events off the calling thread. update wraps the event, handle and error code in
 * a Message for this HandlerThread. On this thread, the handler refreshes a cache by asking CLib
 * for linkage info, a community, a slave or a user, depending on the event and handle, then passes
 * the event on to dispatchEvent. Subclasses override isCareEvent and dispatchEvent, whose base
 * versions do nothing. start must run before update, since the handler is created there, while the
 * getters read the cache from any thread.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.HashMap;

/**
 * 将SDK回调的消息转发到新的线程上处理
 */
public class JniDataThread extends HandlerThread {

    // event
    public static final String KEY_EVENT = "event";
    // handle
    public static final String KEY_HANDLE = "handle";
    // error
    public static final String KEY_ERROR = "error";
    // 新线程名字
    public static final String NAME = "jni_data_thread";

    /**
     * Created in start on this thread's looper; null until then.
     */
    private Handler                              eventHandler;
    // 联动信息
    private CLibLinkageInfo                         clibLinkageInfo;
    // 联动小区信息 key：小区handle, value：小区信息数据
    private HashMap<Integer, CLibLinkageCommunity>  clibCommunitys = new HashMap<>();
    // 用户信息 key：用户handle, value：用户数据
    private HashMap<Integer, UserInfo>              users = new HashMap<>();
    // 从设备信息 key：从设备handle，value：从设备信息
    private HashMap<Integer, Slave>                 slaves = new HashMap<>();

    public JniDataThread(String name) {
        super(name);
    }

    //--------------------------------虚函数-----------------------------//

    /**
     * 判断是否是感兴趣的事件
     * @param event
     * @param handle
     * @param app_err_code
     * @return 是否感兴趣
     */
    public boolean isCareEvent(int event, int handle, int app_err_code) {
        // 默认情况下是不感兴趣的
        return false;
    }

    /**
     * 转发Jni层的事件
     * @param event
     * @param handle
     * @param app_err_code
     */
    public void dispatchEvent(int event, int handle, int app_err_code) {
        // default do nothing
    }

    //--------------------------------线程函数-----------------------------//

    @Override
    public synchronized void start() {
        // super.start must come first: getLooper waits until the new thread has created its
        // looper, and the handler is bound to that looper.
        super.start();

        eventHandler = new Handler(getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // update always sets all three keys; a missing key would read as 0.
                int event = msg.getData().getInt(KEY_EVENT);
                int handle = msg.getData().getInt(KEY_HANDLE);
                int app_err_code = msg.getData().getInt(KEY_ERROR);

                // Each break only leaves the switch, so dispatchEvent still runs when a lookup
                // returns null, and the cache keeps its old entry.
                switch (event) {
                    /*********************************联动相关事件************************************/
                    case CLib.LA_USER_CHANGED:
                    case CLib.LA_PHONE_CREATE_SUCCESS:
                    case CLib.LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED:
                    {
                        // These user, phone and share events refresh the single global linkage
                        // info, not per-handle data.
                        CLibLinkageInfo linkage = CLib.ClLkInfoGet();
                        if (linkage == null) {
                            Log.CLibService.e("!!! cannot get linkage info by handle, handle = " + handle + " event = " + event);
                            break;
                        }

                        putLinkageInfo(linkage);
                        break;
                    }
                    case CLib.LA_HOME_CHANGED:
                    case CLib.LA_HOME_ADDDEV_FAILED:
                    case CLib.LA_HOME_ADDDEV_CHANGED:
                    case CLib.LA_HOME_REMOVEDEV_FAILED:
                    case CLib.LA_SHARE_REQ_SUCCESSED:
                    case CLib.LA_LINK_CONF_EXEC_SUCCESSED:
                    case CLib.LA_LABEL_ADD_SUCCESS:
                    case CLib.LA_LABEL_DEL_SUCCESS:
                    case CLib.LA_LABEL_BIND_SUCCESS:
                    case CLib.LA_SHORTCUT_ADD_SUCCESSD:
                    case CLib.LA_SHORTCUT_DEL_SUCCESSD:
                    {
                        // These home, share, label and shortcut events treat handle as a community
                        // handle; the result is stored under the community's own handle field.
                        CLibLinkageCommunity community = CLib.ClLkCommunityUpdate(handle);
                        if (community == null) {
                            Log.CLibService.e("!!! cannot find linkage community by handle, handle = " + handle + " event = " + event);
                            break;
                        }

                        putLinkageCommunity(community);
                        break;
                    }
                    default:
                        // Every other event refreshes per-handle data: a slave handle fetches
                        // slave info, and any other handle fetches user info, keyed by the event's
                        // handle.
                        if (MyUtils.isSlaveHandle(handle)) {
                            Slave slave = CLib.ClGetSlaveInfo(handle);
                            if (slave == null) {
                                Log.CLibService.e("!!! cannot find slave by handle, handle = " + handle + " event = " + event);
                                break;
                            }

                            putSlaveInfo(handle, slave);
                        } else {
                            UserInfo userInfo = CLib.ClUserGetInfo(handle);
                            if (userInfo == null) {
                                Log.CLibService.e("!!! cannot find userinfo by handle, handle = " + handle + " event = " + event);
                                break;
                            }

                            putUserInfo(handle, userInfo);
                        }
                        break;
                }
                // 转发Jni事件
                dispatchEvent(event, handle, app_err_code);
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing on a plain Handler.
                return false;
            }
        });
    }

    /**
     * The message is handled later on this thread, but isCareEvent runs at once on the caller's
     * thread. So it sees the cache as it was before this event is processed.
     */
    public boolean update(int event, int handle, int app_err_code) {
        // 生成消息，回调到子线程
        Message msg = eventHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT, event);
        bundle.putInt(KEY_HANDLE, handle);
        bundle.putInt(KEY_ERROR, app_err_code);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);

        return isCareEvent(event, handle, app_err_code);
    }

    //-----------------------------------object map-----------------------------//

    /**
     * 放置联动信息
     * @param clibLinkageInfo
     */
    private void putLinkageInfo(CLibLinkageInfo clibLinkageInfo) {
        this.clibLinkageInfo = clibLinkageInfo;
    }
    /**
     * Each map is locked on its own monitor, because writes happen on this thread while the public
     * getters may be called from others.
     */
    private void putLinkageCommunity(CLibLinkageCommunity community) {
        synchronized (clibCommunitys) {
            clibCommunitys.put(community.handle, community);
        }
    }

    private void putUserInfo(int handle, UserInfo userInfo) {
        synchronized (users) {
            users.put(handle, userInfo);
        }
    }

    /**
     * Public, so callers can also put entries into the slave cache directly.
     */
    public void putSlaveInfo(int handle, Slave slave) {
        synchronized (slaves) {
            slaves.put(handle, slave);
        }
    }

    //------------------------------------------get-------------------------------//

    public CLibLinkageInfo getLinkageInfo() {
        return clibLinkageInfo;
    }

    /**
     * Returns null until a fetched community with that handle field has been stored.
     */
    public CLibLinkageCommunity getLinkageCommunity(int communityHandle) {
        synchronized (clibCommunitys) {
            return clibCommunitys.get(communityHandle);
        }
    }

    /**
     * 获取用户信息
     * @param handle    用户handle
     * @return 用户数据
     */
    public UserInfo getUserInfo(int handle) {
        synchronized (users) {
            return users.get(handle);
        }
    }

    public Slave getSlaveInfo(int handle) {
        synchronized (slaves) {
            return slaves.get(handle);
        }
    }

}
