/*
 * Turns native push events, keyed by object handle, into Android status-bar notifications:
 * fitlerPushEvent picks a handler for smart-home power-on, device-error, RF alarm or RF
 * common-alarm events. Each handler resolves the device or slave and builds the message text. It
 * then calls dealNotiDevGroup before building the intents and calling showNotification.
 * notificationDevGroups is the shared state: one entry per device serial holds the notification id
 * and an unread count, so repeated events for a device update a single notification and a count
 * badge. clearNotification, clearNotiCount and checkAllDev trim that state, and releaseAll cancels
 * everything.
 */
package com.galmevo.airplug.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * 本地推送服务
 * */
public class LocalPush extends Push{

    /**
     * Upper bound for the count badge; a device with 150 pending events shows 99.
     */
    private static final int PUSH_SHOW_MAX = 99;

    /**
     * Set to null by releaseAll, after which clearNotification returns early and cancels nothing.
     */
    private NotificationManager mNotificationManager = null;
    /**
     * Reused for each notification and overwritten by every showNotification call, so it only
     * holds the latest one.
     */
    private Notification mNotification;
    private Notification.Builder mNewBuilder;

    /**
     * Last id handed out by dealNotiDevGroup; it is incremented before use, so the first device
     * gets id 2, and ids of cleared devices are not reused.
     */
    private int showNotificationId = 1;

    /**
     * Supplies the per-device sound (getRingItemBySn) and the default sound used when a device has
     * no sound URI.
     */
    private CommRingHelper mRingHelper = null;

    /**
     * One entry per device serial, holding its notification id and unread count; looked up
     * linearly by getNotiDevBySn.
     */
    private ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();

    public LocalPush(Context context)
    {
        // The notification service and ring helper are fetched once here and kept for the lifetime
        // of this object.
        super();
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mRingHelper = CommRingHelper.getHelper(context);
    }

    // replace the XX mark to the dev name
    private void RFDevAlarmNotification(int handle) {
        // findSlaveByHandle returns null both for unknown handles and for slaves whose ext_type is
        // not in the supported RF lists, so both cases end here.
        Slave slave = findSlaveByHandle(handle);
        if (slave == null) {
            Log.Activity.e("RF alarm can't find slave, handle=" + handle);
            return;
        }
        RFDevStatu rfDevStatu = slave.rfdev;
        if (rfDevStatu.dev_priv_data == null) {
            Log.Activity.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + handle);
            return;
        }
        boolean mcuHasBattary = false;
        RFDoorAlarmInfo alarmInfo = null;
        String devAlarmMsg = null;
        // These type codes carry a CommDetector; its alarm text is built straight from alarm_info,
        // and neither the null check nor the timestamp check below is applied.
        if (rfDevStatu.dev_type == 11 || rfDevStatu.dev_type == 12
                || rfDevStatu.dev_type == 14 || rfDevStatu.dev_type == 15) {
            // 通用探测器
            CommDetectorAlarm commAlarm = ((CommDetector) rfDevStatu.dev_priv_data).alarm_info;
            devAlarmMsg = RFSlaveDev.getDevAlarmMsg(
                    CLibApplication.getAppContext(), commAlarm);
        }
        else {
            if (rfDevStatu.dev_type == 5) {
                RFDoorLockInfo doorLockInfo = (RFDoorLockInfo) (rfDevStatu.dev_priv_data);
                alarmInfo = doorLockInfo.alarm_info;
                // Only this branch passes true to getDevAlarmMsg and enables the battery fallback
                // further down.
                mcuHasBattary = true;
            }
            else if (rfDevStatu.dev_type == 2) {
                // Type 2 gets no notification on this path; its alarms are reported through
                // RFDevCommAlarmNotification, which lists type 2.
                return;
            }
            else if (rfDevStatu.dev_type == 3
                    || rfDevStatu.dev_type == 6) {
                RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) rfDevStatu.dev_priv_data;
                alarmInfo = doorMagnetInfo.alarm_info;
            }
            else if (rfDevStatu.dev_type == 7) {
                HmBodyInfo hmBodyInfo = (HmBodyInfo) rfDevStatu.dev_priv_data;
                alarmInfo = hmBodyInfo.alarm_info;
            }
            // Also reached by any type code not handled above, because alarmInfo stays null for
            // it.
            if (alarmInfo == null) {
                Log.Activity.e("RF alarm error alarmInfo is null");
                return;
            }
            // A zero timestamp is treated as no recorded alarm, so no notification is shown.
            if (alarmInfo.time_stamp == 0) {
                Log.Activity.e("alarm info timestamp is zero ,type = " + (int) alarmInfo.info_type + ",value = "
                        + (int) alarmInfo.value);
                return;
            }
            devAlarmMsg = RFSlaveDev.getDevAlarmMsg(
                    CLibApplication.getAppContext(), alarmInfo, mcuHasBattary);
            // If no message was built for a lock, a fixed text is used when the lock's battery
            // status equals 103, so that status still produces a notification.
            if (devAlarmMsg == null && mcuHasBattary) {
                if (((RFDoorLockInfo) (rfDevStatu.dev_priv_data)) != null
                        && ((RFDoorLockInfo) (rfDevStatu.dev_priv_data)).stat != null
                        && ((RFDoorLockInfo) (rfDevStatu.dev_priv_data)).stat.battary == 103) {
                    // Starts with the XX mark so the device name is put in front by the
                    // replaceFirst below.
                    devAlarmMsg = "XX"
                            + CLibApplication.getAppContext().getString(R.string.rf_alarm_info_power);
                }
            }
        }

        if (devAlarmMsg == null) {
            Log.Activity.e("RF alarm error " + alarmInfo);
            return;
        }
        String name = RFSlaveDev.getCommAlarmName(CLibApplication.getAppContext(), slave);
        if (name == null) {
            Log.Activity.e("RF alarm error name is null, dev_type = " + slave.dev_type + ",ext_type = " + slave.ext_type);
            return;
        }
        // In languages other than Chinese, a trailing space keeps the name apart from the text
        // after the XX mark.
        if (!Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
        {
            name = name + " ";
        }
        String title = CLibApplication.getAppContext().getString(R.string.rf_alarm);
        // quoteReplacement makes replaceFirst insert the name literally: a name such as "Hall$1"
        // would otherwise be read as a group reference and fail or be mangled.
        String tips = devAlarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name));
        // Must run before the intents are built: getRequestCode reads this group's notifyId, and
        // it returns 0 if no group exists yet.
        dealNotiDevGroup(slave.sn);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", slave.handle);
        bundle.putInt("dev_type", slave.dev_type);
        bundle.putInt("ext_type", slave.ext_type);
        // The same four extras are put into the content intent by every RF alarm path.
        bundle.putBoolean("is_show_history", true);
        showNotification(R.drawable.ic_launcher,
                title,
                tips,
                buildDeleteIntent(slave.sn),
                buildContentIntent(bundle, slave.sn),
                mRingHelper.getRingItemBySn(slave.sn).uri, slave.sn);
    }

    private void RFDevCommAlarmNotification(int handle) {
        Slave slave = findSlaveByHandle(handle);
        if(slave == null){
            Log.Activity.e("RF alarm can't find slave, handle = " + handle);
            return;
        }
        RFDevStatu rfDevStatu = slave.rfdev;
        // Every type on this path reads its alarm from cai, so without cai there is nothing to
        // report.
        if(rfDevStatu.cai == null){
            Log.Activity.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + handle);
            return;
        }
        RfCommAlarmInfo alarmInfo = null;
        HtlUserManageStat[] userManageStats = null;
        if(rfDevStatu.dev_type == 13){
            alarmInfo = rfDevStatu.cai;
            // The user list is optional; without it getNameByCreateId gets null users, and an
            // empty result stops the notification at the check below.
            if(rfDevStatu.dev_priv_data != null){
                HtlLockInfo htlLockInfo = (HtlLockInfo) rfDevStatu.dev_priv_data;
                userManageStats = htlLockInfo.user_manage;
            }
        }else if(rfDevStatu.dev_type == 21 ||
                 rfDevStatu.dev_type == 11 ||
                 rfDevStatu.dev_type == 12 ||
                 rfDevStatu.dev_type == 14 ||
                 rfDevStatu.dev_type == 15 ||
                 rfDevStatu.dev_type == 7 ||
                 rfDevStatu.dev_type == 6 ||
                 rfDevStatu.dev_type == 18 ||
                 rfDevStatu.dev_type == 2
                 ) {
            alarmInfo = rfDevStatu.cai;
        }
        // Also reached for type codes missing from both lists above.
        if(alarmInfo == null){
            Log.Activity.e("RF alarm error alarmInfo is null dev_type = " + rfDevStatu.dev_type);
            return;
        }
        // A record time of zero or less marks an empty alarm record.
        if(alarmInfo.record_time <= 0){
            Log.Activity.e("RF alarm error alarmInfo.record_time is zero ,type = " + (int) alarmInfo.type + " , value = " + alarmInfo.value);
            return;
        }
        String commAlarmStr =  RFSlaveDev.getRFDevCommAlarmMsg(CLibApplication.getAppContext(), alarmInfo);
        if(TextUtils.isEmpty(commAlarmStr)){
            Log.Activity.e("RF alarm error " + alarmInfo.toString());
            return;
        }
        String name = "";
        // For types 20 and 21 on a type-13 lock, XX becomes the name of the lock user, looked up
        // by creation id, and YY becomes the lock's own name.
        if(rfDevStatu.dev_type == 13 &&
                (alarmInfo.type == 20 ||
                alarmInfo.type == 21)){
            // Keeps only the low 16 bits of value as the creation id; for example, 0x00010005
            // gives id 5.
            name = HtlHelper.getNameByCreateId(CLibApplication.getAppContext(), userManageStats, (short) (alarmInfo.value&0xFFFF));
            if(TextUtils.isEmpty(name)){
                Log.Activity.e("RF alarm error hutlon name is null");
                return;
            }
            String devName = RFSlaveDev.getCommAlarmName(CLibApplication.getAppContext(),slave);
            if(TextUtils.isEmpty(devName)){
                // Falls back to a generic lock name, so a missing device name never stops this
                // notification.
                devName = CLibApplication.getAppContext().getString(R.string.slave_hutlon_lock);
            }
            // replace treats YY literally and changes every occurrence, unlike the replaceFirst on
            // XX below.
            commAlarmStr = commAlarmStr.replace("YY", devName);
        }else{
            name = RFSlaveDev.getCommAlarmName(CLibApplication.getAppContext(), slave);
        }
        if(TextUtils.isEmpty(name)){
            Log.Activity.e("RF alarm error name is null, dev_type=" + slave.dev_type + ",ext_type=" + slave.ext_type);
            return;
        }

        if (!Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
        {
            name = name + " ";
        }

        String title = CLibApplication.getAppContext().getString(R.string.rf_alarm);
        String tips = commAlarmStr.replaceFirst("XX", Matcher.quoteReplacement(name));
        dealNotiDevGroup(slave.sn);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", slave.handle);
        bundle.putInt("dev_type", slave.dev_type);
        bundle.putInt("ext_type", slave.ext_type);
        bundle.putBoolean("is_show_history", true);
        showNotification(R.drawable.ic_launcher, title, tips, buildDeleteIntent(slave.sn), buildContentIntent(bundle, slave.sn), mRingHelper.getRingItemBySn(slave.sn).uri, slave.sn);
    }

    /**
     * The request code is the device's notification id, so each device keeps its own PendingIntent
     * and FLAG_UPDATE_CURRENT only refreshes the extras of that device.
     */
    private PendingIntent buildContentIntent(Bundle bundle, long sn) {
        // The receiver of this action gets the serial and the bundle that the alarm handlers
        // filled in.
        Intent it = new Intent("com.galmevo.airplug.push.Push.local");
        it.putExtra("com.galmevo.airplug.push.Push.sn", sn);
        it.putExtra("com.galmevo.airplug.push.Push.bundle", bundle);
        return PendingIntent.getBroadcast(CLibApplication.getAppContext(),
                getRequestCode(sn), it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns 0 when the serial has no group; every handler avoids this by calling
     * dealNotiDevGroup before building intents.
     */
    private int getRequestCode(long sn) {
        NotificationDevGroup notiDev = getNotiDevBySn(sn);
        return notiDev != null ? notiDev.notifyId : 0;
    }

    /**
     * Keeps one PendingIntent per device in the same way as buildContentIntent, because the
     * request code is the device's notification id.
     */
    private PendingIntent buildDeleteIntent(long sn) {
        Intent it = new Intent("com.galmevo.airplug.push.Push.delete");
        it.putExtra("com.galmevo.airplug.push.Push.sn", sn);
        return PendingIntent.getBroadcast(CLibApplication.getAppContext(), getRequestCode(sn),
                it, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A repeat event only raises the count, keeping the same notification id, so the device's
     * status-bar entry is replaced instead of stacked.
     */
    private void dealNotiDevGroup(long devSn){
        NotificationDevGroup notiDev = getNotiDevBySn(devSn);
        if (notiDev != null) {
            notiDev.count+=1;
        } else {
            showNotificationId++;
            notiDev = new NotificationDevGroup(devSn, 1, showNotificationId);
            notificationDevGroups.add(notiDev);
        }
    }

    private void devErrMsgNotification(int handle) {
        DevInfo tmpDev = null;
        // A phone user looks the device up directly by handle; otherwise the handle names a user,
        // and that user's master device is taken.
        if (Config.getInstance().getAirPlugIsPhoneUser()) {
            tmpDev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            tmpDev = user != null ? user.getMasterDeviceInfo() : null;
        }
        // Fallbacks in order: direct lookup, then the linkage manager when linkage is supported.
        if (tmpDev == null) {
            tmpDev = CLib.DevLookup(handle);
        }
        if (tmpDev == null && Config.getInstance().is_support_linkage) {
            tmpDev = LinkageManager.getInstance().findDevByHandle(handle);
        }
		if (tmpDev == null){
            return;
        }
        // Notifications can be turned off per device, keyed by the formatted serial.
        if (!Config.getInstance().getPushEnable(MyUtils.FormatSn(tmpDev.sn))){
            return;
        }

        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(tmpDev);
        DevErrItem err_item = null;
        if (wudev != null && wudev.getErrApi(tmpDev) != null) {
            DevErrItem[] push_err_items = wudev.getErrApi(tmpDev).push_err_items;
            // Only the first pending push error item is reported.
            if (push_err_items != null && push_err_items.length > 0) {
                err_item = push_err_items[0];
            }
        }

		if (tmpDev == null || !tmpDev.is_online || err_item == null) {
            return;
        }
        String title = tmpDev.getShowNickorName();
        // The error type text becomes the notification title, and getErrDesp below becomes the
        // body.
        String tips = title + " " + Get6621ErrDesp.getErrTypeDesp(CLibApplication.getAppContext(), err_item);
		// Outside Chinese, a space is put before the suffix string.
		if (!Config.getInstance().getLanguage().equals("zh")) {
			tips += " " + CLibApplication.getAppContext().getString(R.string.pdc_jcx_err);
		} else {
			tips += CLibApplication.getAppContext().getString(R.string.pdc_jcx_err);
		}
        String content = Get6621ErrDesp.getErrDesp(CLibApplication.getAppContext(), err_item);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("dev_type", tmpDev.sub_type);
        bundle.putInt("ext_type", tmpDev.ext_type);

        // Only sub types 27 and 85 produce a notification; 85 also adds show_title. Any other sub
        // type returns before a group is created, so no count is raised.
        switch (tmpDev.sub_type){
            case 27:
                break;

            case 85:
                bundle.putBoolean("show_title", true);
                break;

            default:
                return;
        }

        dealNotiDevGroup(tmpDev.sn);
        showNotification(R.drawable.dev_err, tips, content, buildDeleteIntent(tmpDev.sn), buildContentIntent(bundle, tmpDev.sn), null, tmpDev.sn);
    }

    /**
     * The RF type lists are fetched on each call, so every lookup reflects the current device-type
     * callback.
     */
    private Slave findSlaveByHandle(int handle){
        boolean isPhoneUser = Config.getInstance().getAirPlugIsPhoneUser();
        List<WuDev> rfListWudevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> commNodeExtTypeIds = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfListWudevs);
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj == null && Config.getInstance().is_support_linkage) {
            obj = LinkageManager.getInstance().findObjByHandle(handle);
        }
        // The instanceof test also covers null, so non-slave objects and unknown handles both give
        // null.
        if(obj == null || !(obj instanceof Slave)){
            Log.Activity.e("RF alarm can't find obj, handle = " + handle);
            return null;
        }
        Slave slave = (Slave) obj;
        //判断是否是支持的RF对码设备
        for(int i=1; i < commNodeExtTypeIds.size(); i++){
            if(-1 != ((List<Integer>)commNodeExtTypeIds.get(i)).indexOf(slave.ext_type))
                return slave;
        }

        return null;
    }

    // 查找出各个设备的消息
    private NotificationDevGroup getNotiDevBySn(long sn) {
        // item is reset to null after each miss, so a search without a match returns null, not the
        // last entry.
        NotificationDevGroup item = null;
        for (int i = 0; i < notificationDevGroups.size(); i++) {
            item = notificationDevGroups.get(i);
            if (item.dev_sn == sn) {
                break;
            }
            item = null;
        }
        return item;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void showNotification(int icon, String title, String tips, PendingIntent del_pi,
                                  PendingIntent con_pi, int state, int notification_id, String sound_uri) {

        int android_version = Build.VERSION.SDK_INT;
        // Up to SDK level 15 the legacy constructor and setLatestEventInfo are used, without the
        // custom layout or count badge.
        if (android_version <= 15) {
            long when = System.currentTimeMillis();
            mNotification = new Notification(icon, title, when);
            mNotification.setLatestEventInfo(CLibApplication.getAppContext(), title, tips, con_pi);
        } else {
            // 获取时间
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date curDate = new Date();
            String timeTips = format.format(curDate);
            // 相应数据
            RemoteViews remoteView = new RemoteViews(CLibApplication.getAppContext()
                    .getPackageName(), R.layout.notification_item);
            // A state below 1 hides the count view; otherwise the count, already capped at 99 by
            // the caller, is shown.
            if (1 > state) {
                remoteView.setViewVisibility(R.id.text_list_defualt_num, View.GONE);
            } else {
                remoteView.setTextViewText(R.id.text_list_defualt_num, String.valueOf(state));
            }
            remoteView.setTextViewText(R.id.txt_list_defualt_desp1, title);
            remoteView.setTextViewText(R.id.txt_list_defualt_desp2, tips);
            remoteView.setTextViewText(R.id.txt_list_defualt_state, timeTips);
            // 通知相应
            mNewBuilder = new Notification.Builder(CLibApplication.getAppContext());
            mNewBuilder.setSmallIcon(icon).setTicker(title).setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_ALL).setContentText(tips)
                    .setWhen(System.currentTimeMillis()).setContent(remoteView).setDeleteIntent(del_pi)
                    .setContentIntent(con_pi);
            mNotification = mNewBuilder.build();

        }
        // This replaces the DEFAULT_ALL set on the builder, so the default sound no longer applies
        // and the sound chosen below is used with vibration.
        mNotification.defaults = Notification.DEFAULT_VIBRATE;
        if (TextUtils.isEmpty(sound_uri)) {
            mNotification.sound = mRingHelper.getDefaultUri();
        } else {
            mNotification.sound = Uri.parse(sound_uri);
        }
        // FLAG_AUTO_CANCEL removes the notification when it is tapped; the delete intent covers
        // swipe-away on the builder path.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Because the id is per device, a new event for the same device replaces that device's
        // earlier notification.
        mNotificationManager.notify(notification_id, mNotification);
    }

    private void showNotification(int icon, String title, String tips, PendingIntent del_pi,
                                  PendingIntent con_pi, String sound_uri, long sn) {
        // If the serial has no group, id 1 and count 1 are used; showNotificationId is never 1 for
        // a group, so this id is not shared with a device group.
        int notiState = 1;
        int notiId = 1;
        NotificationDevGroup notiItem = getNotiDevBySn(sn);
        if (notiItem != null) {
            // For example, count 120 shows 99, and count 7 shows 7.
            notiState = notiItem.count <= PUSH_SHOW_MAX ? notiItem.count : PUSH_SHOW_MAX;
            notiId = notiItem.notifyId;
        }
        showNotification(icon, title, tips, del_pi, con_pi, notiState, notiId, sound_uri);

    }

    private void smartHomeOnNotification(int handle) {
        DevInfo tmpDev = null;
        if (Config.getInstance().getAirPlugIsPhoneUser()) {
            tmpDev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            tmpDev = user != null ? user.getMasterDeviceInfo() : null;
        }
        // Only an online plug that reports itself switched on triggers this notification.
        if (tmpDev == null || !tmpDev.is_online || tmpDev.airPlug == null || !tmpDev.airPlug.onoff) {
            return;
        }
        long sn = tmpDev.sn;
        String title = CLibApplication.getAppContext().getResources().getString(R.string.smart_home_tips);
        String tips = CLibApplication.getAppContext().getResources()
                .getString(R.string.smart_home_tips_click) + "(" + sn + ")";
        Bundle bundle = new Bundle();
        // Tells the receiver whether the device was reached through the phone-user list.
        bundle.putBoolean("is_from_list", Config.getInstance().getAirPlugIsPhoneUser());
        bundle.putInt("handle", handle);
        bundle.putInt("dev_type", tmpDev.sub_type);
        bundle.putInt("ext_type", tmpDev.ext_type);

        dealNotiDevGroup(tmpDev.sn);
        showNotification(R.drawable.ic_launcher, title, tips, buildDeleteIntent(tmpDev.sn), buildContentIntent(bundle, tmpDev.sn), null, tmpDev.sn);
    }

    /**
     * 对圈子里的所有设备进行判断，不在当前圈子中的设备，清除其通知信息
     */
    @Override
    public void checkAllDev(Context context) {
        DevInfo[] devs = LinkageManager.getInstance().getCurInnerCommunityDevs();
        // Iterates over a copy because clearNotification removes entries from
        // notificationDevGroups while the loop runs.
        for (NotificationDevGroup notiDev : new ArrayList<NotificationDevGroup>(notificationDevGroups)) {
            boolean isFind = false;
            long sn = notiDev.dev_sn;
            for (DevInfo dev : devs) {
                if (sn == dev.sn) {
                    isFind = true;
                    break;
                }
            }
            // 未找到含有当前设备的圈子
            if (!isFind) {
                // Any device that has a notification group but is not in the current community has
                // its notification cancelled and its group dropped.
                clearNotification(notiDev.dev_sn);
            }
        }
    }

    /**
     * 清除相应通知计数
     */
    public void clearNotiCount(long sn){
        NotificationDevGroup notiDev = getNotiDevBySn(sn);
        if (notiDev != null) {
            // Only resets the counter: the notification stays, and the next event for this serial
            // shows a badge of 1.
            notiDev.count = 0;
        }
    }

    /**
     * 清除相应通知
     */
    public void clearNotification(long sn) {
        // Serial 0 is ignored, and nothing is done after releaseAll has cleared the manager.
        if (sn == 0 || mNotificationManager == null) {
            return;
        }
        NotificationDevGroup notiDev = getNotiDevBySn(sn);
        if (notiDev != null) {
            mNotificationManager.cancel(notiDev.notifyId);
            // Once the group is removed, the next event for this serial creates a new group with a
            // new notification id.
            notificationDevGroups.remove(notiDev);
        }

    }

    /**
     * 接收回调的所有推送消息
     *
     * @param event
     *            事件 obj_handle 对应对象句柄
     */
    public void fitlerPushEvent(int event, int obj_handle) {
        Log.Activity.d("event = " + event + ", obj_handle = " + obj_handle);
        // Events not listed here are logged above and otherwise ignored.
        switch (event) {
            case CLib.SAE_SMART_HOME_ON:
                smartHomeOnNotification(obj_handle);
                break;
            case CLib.COMMON_UE_DEV_ERR_PUSH_MSG:
                devErrMsgNotification(obj_handle);
                break;
            case CLib.SAE_RF_DEV_ALARM_INFO:
                RFDevAlarmNotification(obj_handle);
                break;
            case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
                RFDevCommAlarmNotification(obj_handle);
                break;

            default:
                break;
        }
    }

    /********************************************************************************************/
    // 父类引用
    @Override
    public void unregister(Context context) {

    }

    @Override
    public void releaseAll(Context context) {
        // Cancels every notification posted through this manager. The count groups in
        // notificationDevGroups are kept.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
            mNotificationManager = null;
        }
        // The ring helper is released but the reference is kept, so a later showNotification would
        // still call into it.
        if(mRingHelper != null)
            mRingHelper.releaseAll();
    }

    @Override
    public void register(Context context) {

    }

}
