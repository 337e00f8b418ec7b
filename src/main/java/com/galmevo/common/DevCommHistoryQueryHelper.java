/*
 * Keeps a device's history records synced from the SDK into a local database, in requests of at
 * most maxNum indexes. Missing index ranges are kept as sections on a stack that the constructor
 * and startQueryHistory fill. sendQueryCmd pops the top section and asks the SDK for it.
 * obtainHisFromSDK is meant to run when a reply arrives: it saves the items, requests the next
 * section and re-arms a delayed startQueryHistory. A control command pauses querying for
 * mDelayControlMs. The handler, runnables and delay flags are static, so every instance shares and
 * cancels the same pending events.
 */
package com.galmevo.common;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.clib.CommDevHistoryInfo;
import com.ixnezo.clib.CommDevHistoryItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DevCommHistoryQueryHelper
{
    // 设定有效记录时间戳
    public static final int MIN_TIME_STAMP = 946656000; // 2000年1月1日 00:00:00 时间戳

    //设备
    private DevInfo dev = null;
    //每次查询条数
    private int maxNum = 10;
    /**
     * Created when the class is first initialised, so it posts to the looper of that thread, and
     * every instance uses the same one.
     */
    private static Handler mDelayHandler = new Handler();
    private static Runnable mDelayEvent  = null;
    //正在进行延时的标志
    private static boolean mIsDelayQuery         = false;

    //控制的延时
    private static boolean mIsControllerDelay    = false;
    private static Runnable mControllerDelayEvent  = null;

    /**
     * Pending index ranges, each startIndex..endIndex inclusive; the top section is requested
     * next.
     */
    private Stack<HisQuerySection> stackQuerySections = new Stack<HisQuerySection>();
    private DevCommDBHisHelper mLocHisHelper = null;
    private Class<?>                  clazz      = null;
    private long                      mSn        = 0;
    private int                       mHandle    = 0;
    private boolean                   mIsPhoneUser   = false;

    private long mDelayControlMs = 5000; //设备控制的延时
    private long mDelayTimeMs = 10 * 1000; //查询的延时
    public DevCommHistoryQueryHelper(Context context, int handle, boolean isPhoneUser, Class<?> classClass) {
        super();
        mHandle = handle;
        mIsPhoneUser = isPhoneUser;
        clazz = classClass;
        // Cancels any delayed query left by an earlier instance and clears the shared control
        // pause before the sections are built.
        handleDelayQueryEvent(false);
        mIsControllerDelay = false;
        dev = MyUtils.getDevByHandle(mHandle,mIsPhoneUser);
        if(dev != null){
            mSn = dev.sn;
        }
        mLocHisHelper = new DevCommDBHisHelper(context);
        //根据目前数据库和界面一次性查询的所有索引，初始化查询的section
        QueryHisQuerySection();
    }
    /**
     * A value of zero or below is ignored and the current delay is kept.
     */
    public void setControlDelayMs(long t) {
        if(t > 0) {
            mDelayControlMs = t;
        }
    }
    /**
     * A value of zero or below is ignored and the current delay is kept.
     */
    public void setDelayQueryMs(long t) {
        if(t > 0) {
            mDelayTimeMs = t;
        }
    }

    // 每次控制命令后 暂停5S 不再进行历史记录的查询
    public void doControlCmd(){
        handleControlDelayEvent(true);
    }
    /**
     * The old pending event is removed first, so repeated doControlCmd calls restart the pause and
     * querying resumes mDelayControlMs after the last command. While paused,
     * isContinueQueryHistory returns false and the pending delayed query is cancelled.
     */
    private void handleControlDelayEvent(boolean post){
        if(mControllerDelayEvent != null)
        {
            mDelayHandler.removeCallbacks(mControllerDelayEvent);
            mControllerDelayEvent = null;
            Log.Activity.i("remove control delay event.");
        }

        if(post)
        {
            // When the pause ends, both flags are cleared and a full startQueryHistory runs at
            // once.
            mControllerDelayEvent = new Runnable() {
                @Override
                public void run() {
                    Log.Activity.w("start handle control delay query");
                    mIsControllerDelay = false;
                    mIsDelayQuery = false;
                    startQueryHistory();
                }
            };
            handleDelayQueryEvent(false);
            mIsControllerDelay = true;

            mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs);
        }
    }

    //移除已有的延时查询，需要时重新投递一个延时查询
    private void handleDelayQueryEvent(boolean post)
    {
        if(mDelayEvent != null)
        {
            mDelayHandler.removeCallbacks(mDelayEvent);
            mDelayEvent = null;
            Log.Activity.i("remove delay query event");
        }

        // The posted query acts as a retry: if no reply leads to obtainHisFromSDK within
        // mDelayTimeMs, startQueryHistory runs again and rebuilds sections from the stored last
        // index.
        if(post)
        {
            mDelayEvent = new Runnable() {
                @Override
                public void run() {
                    Log.Activity.w("start handle delay query");
                    mIsDelayQuery = true;
                    startQueryHistory();
                }
            };

            mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
        }
    }

    //发送查询请求
    private void sendQueryCmd()
    {
        // The section is popped before the request, so it leaves the stack even if no reply comes.
        // A section whose endIndex is below its startIndex is dropped without a request. For
        // section 11..20 the count sent is 20 - 11 + 1 = 10.
        HisQuerySection section = null;
        if(stackQuerySections != null && stackQuerySections.size() > 0)
        {
            // 每次直接从最新的一个分段开始往前查询，查询到底后，要去查下一个section
            section = stackQuerySections.pop();
        }

        if(section != null)
        {
            if(section.endIndex >= section.startIndex) {
                CLib.ClSaPublicHistoryQuery(mHandle, section.startIndex, section.endIndex - section.startIndex + 1);
            }
        }
    }
    /**
     * 查询最新的HIS
     *
     * @return 若本次同步动作需要继续同步，返回true。<br> 否则返回false，表示该设备所有历史记录都已经同步完毕，无需继续同步 。
     */
    public synchronized boolean startQueryHistory() {
        // 获取最新的历史记录数据
        CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();
        // Returns false only when the device is not logged in and online, or has no history info,
        // or max_count is 0, or there is no DB helper. Otherwise it returns true even if nothing
        // was sent.
        if (commHis != null && commHis.max_count != 0 && mLocHisHelper != null) {
            int lastIndex = mLocHisHelper.getLastIndex(clazz, mSn);
            Log.Activity.w("newest-summary --> maxCount = " + commHis.max_count
                    + " ,cur_index = " + commHis.index_current + ",client_index = " + lastIndex);
            // 默认使用客户端自己记录的lastIndex，如果客户端记录的lastIndex不合法，就使用最小的数
            if(lastIndex > commHis.index_current ||
                lastIndex < commHis.index_current - commHis.max_count){
                // Valid stored indexes lie in index_current - max_count .. index_current. With
                // index_current 100 and max_count 50, a stored 120 or 30 becomes 50, and the range
                // 51..100 is refreshed.
                lastIndex = commHis.index_current - commHis.max_count;
                Log.Activity.e("reset client index to min_value:"+lastIndex);
            }
            RefreshHisQuerySection(lastIndex + 1, commHis.index_current);


            // Skipped during a control pause; the pause's own event calls this method again when
            // it ends.
            if(isContinueQueryHistory()){
                mIsDelayQuery = false;
                sendQueryCmd();
                Log.Activity.e( "send query cmd : "+(lastIndex + 1));
                // 为查询过程增加防御性逻辑，例如命令发送失败等...
                handleDelayQueryEvent(true);
            }
        }else{
            return false;
        }

        return true;
    }

    public <T>  List<T> getAllHistories(){
        List<T> list = null;
        if(mLocHisHelper != null && clazz != null){
            Log.Activity.i("wwww -----getAllHistories   start");
            list = mLocHisHelper.take(clazz, mSn);
            Log.Activity.i("wwww -----getAllHistories   end");
        }
        return list;
    }

    public void deleteHistory() {
        if (mLocHisHelper != null && clazz != null) {
            mLocHisHelper.deleteDevHis(clazz,mSn);
        }
    }
    /**
     * 从SDK获取HIS
     *
     * @return 若本次同步动作需要继续同步，返回true。<br> 否则返回false，表示该设备所有历史记录都已经同步完毕，无需继续同步 。
     */
    public synchronized boolean obtainHisFromSDK() {
        boolean isContinue = true;
        // 从SDK获取rf的HIS
        CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK() ;
        // Each item's u field is cast to CommDevHisItem, so the items must hold that type.
        if (commHis != null && commHis.items != null) {
            // SDK缓存rf的HIS获取成功，先持久化数据（不用再次保存到sdk cache）
            ArrayList<CommDevHisItem> his = new ArrayList<CommDevHisItem>();
            for (CommDevHistoryItem item : commHis.items) {
                // 报警信息
                CommDevHisItem cItem = (CommDevHisItem) item.u;
                his.add(cItem);
            }
            // 插入数据
            if (isObtainHistory(commHis)){
                mLocHisHelper.save(clazz, his, mSn);
            }
            Log.Activity.w("commHis.items.length = " + commHis.items.length);
            // Both branches re-arm the delayed query. So even after the stack empties,
            // startQueryHistory runs again after mDelayTimeMs and picks up newer records.
            if(isContinueQueryHistory()){
                sendQueryCmd();
                handleDelayQueryEvent(true);
            }else{
                handleDelayQueryEvent(true);
                isContinue = false;
            }
        } else {
            // 未能从sdk缓存获取到网关rf的His
            isContinue = false;
        }
        return isContinue;
    }

    private boolean isContinueQueryHistory(){

        return !mIsControllerDelay && stackQuerySections != null && stackQuerySections.size() != 0;
    }

    private boolean isObtainHistory(CommDevHistoryInfo commHis){
       return commHis != null && commHis.items != null &&
                commHis.items.length != 0 && mLocHisHelper != null && !mLocHisHelper.isHaveIndex(clazz,mSn,commHis.index);
    }

    /**
     * 取得当前设备句柄的历史记录
     *
     * @return 历史记录信息
     */
    private CommDevHistoryInfo obtainCommHisInfoFromSDK() {
        // The device is looked up again on each call so that its login and online state are
        // current.
        dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);
        // 检索指定设备句柄的信息
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.dev_history != null && dev.is_login && dev.is_online) {
            return dev.com_udp_info.dev_history;
        }
        return null;
    }
    /**
     * Builds the first stack. The code treats the stored list as ordered by index descending, with
     * its last element the oldest. The range from index_current - max_count + 1 up to just below
     * the oldest stored record is pushed in maxNum chunks, lowest first. With index_current 100,
     * max_count 50 and oldest stored index 80, the chunks are 51..60, 61..70 and 71..79, with
     * 71..79 on top.
     */
    private void QueryHisQuerySection(){
        List<CommDevHisItem> list = getAllHistories();
        CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();
        int cur_index = 0;
        if(commHis != null){
            cur_index = commHis.index_current;
            //最新的历史记录是从sdk获取的 还是从数据库获取的
            if(list != null && list.size() > 0){
                cur_index = list.get(list.size() - 1).index - 1;
            }
            int startIndex = commHis.index_current - commHis.max_count + 1;
            while (startIndex <= cur_index) {
                HisQuerySection hisSection = new HisQuerySection();
                hisSection.startIndex = startIndex;
                // With maxNum 10, start 1 and cur_index 11 this yields sections 1..10 and 11..11;
                // at cur_index 10 it yields 1..10.
                if (cur_index >= (startIndex + maxNum)) {
                    hisSection.endIndex = startIndex + maxNum - 1;
                } else {
                    hisSection.endIndex = cur_index;
                }

                stackQuerySections.push(hisSection);
                startIndex += maxNum;
            }
        }
        // Runs only with three or more stored records. Each break in consecutive indexes becomes
        // one gap section, not split into chunks, pushed above the others. Stored indexes 10, 8, 5
        // give gap 6..7 and then 9..9 on top, so the newest gap is requested first.
        if(list != null && list.size() > 2){
            for(int i = list.size() - 1; i > 0; i--){
                if(list.get(i).index + 1 != list.get(i - 1).index){
                    HisQuerySection hisSection = new HisQuerySection();
                    hisSection.startIndex = list.get(i).index + 1;
                    hisSection.endIndex = list.get(i - 1).index - 1;
                    stackQuerySections.add(hisSection);
                }
            }
        }
    }
    /**
     * Pushes startIndex..endIndex as maxNum chunks, lowest first. If the range starts at or before
     * the end of the top section, that section is popped and merged in. With top 71..79 and range
     * 75..100, the pushes are 71..80, 81..90 and 91..100.
     */
    private void RefreshHisQuerySection(int startIndex, int endIndex) {
        HisQuerySection lastSection = null;
        if (stackQuerySections != null && stackQuerySections.size() > 0) {
            lastSection = stackQuerySections.peek();
        }

        if(lastSection != null && startIndex <= lastSection.endIndex){
            startIndex = lastSection.startIndex;
            stackQuerySections.pop();
        }

        while (startIndex <= endIndex) {
            HisQuerySection hisSection = new HisQuerySection();
            hisSection.startIndex = startIndex;
            if (endIndex >= (startIndex + maxNum)) {
                hisSection.endIndex = startIndex + maxNum - 1;
            } else {
                hisSection.endIndex = endIndex;
            }

            stackQuerySections.push(hisSection);
            startIndex += maxNum;
        }
    }

    public DevCommDBHisHelper getLocHisHelper() {
        return mLocHisHelper;
    }
}
