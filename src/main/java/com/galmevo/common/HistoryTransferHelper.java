/*
 * Moves door history from an old JSON file into per-device CommLocHisHelper storage, one device
 * serial at a time. The singleton reads and parses the whole file once, when it is first created.
 * transformHisToNew then converts the records under a serial's key, saves them, and removes that
 * key from the in-memory JSON and from the file. A ConfigUtils flag keyed by the serial marks a
 * finished device, so later calls for it return early.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryTransferHelper {

    /**
     * 老版本历史记录存储文件的文件名
     */
    private static final String HIS_OLD_FILE_NAME = "local_door_history_json";
    private static HistoryTransferHelper INSTANCE = null;

    /**
     * 老文件解析出的Json对象
     */
    private JSONObject              mHisOldJson   = null;
    private Context mContext = null;
    private File mHisOldFile = null;
    /**
     * 老文件是否存在
     */
    private boolean          mIsExistHisFile = false;

    private CommLocHisHelper<RfCommHistoryItem> mNewHisHelper = null;

    private HistoryTransferHelper(Context context){
        mContext = context;
        FileUtils fileUtils =new FileUtils(context);
        mHisOldFile = new File(fileUtils.getFILESPATH() + "/" + HIS_OLD_FILE_NAME);
        // Without the file, mHisOldJson stays null, and transformHisToNew returns early on
        // mIsExistHisFile before touching it.
        if(mHisOldFile != null && mHisOldFile.exists()){
            mIsExistHisFile =true;
            readJsonFormLocalFile();
        }
    }
    public static HistoryTransferHelper getInstance(Context context){
        if(INSTANCE == null){
            synchronized (HistoryTransferHelper.class){
                if(INSTANCE == null){
                    INSTANCE = new HistoryTransferHelper(context);
                }
            }
        }
        // Each call replaces the stored context, which later storage helpers are built with; the
        // file itself is read only on first creation.
        INSTANCE.mContext = context;
        return INSTANCE;
    }
    /**
     * 读取老文件，得到以sn号为key的历史记录Json对象
     */
    private void readJsonFormLocalFile() {
        FileInputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        int len = 0;
        byte[] buffer = new byte[1024];

        try {
            inputStream = new FileInputStream(mHisOldFile);
            while ((len = inputStream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
            // The whole file is parsed as one object. A null result is replaced by an empty object
            // so that later lookups find nothing instead of failing.
            mHisOldJson = JSON.parseObject(sb.toString());
            if (mHisOldJson == null) {
                mHisOldJson = new JSONObject();
            }
        } catch (Exception e) {
            // 解析错误，或读取错误，清空json，最坏情况丢弃历史记录
            e.printStackTrace();
            mHisOldJson = new JSONObject();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the whole file from the in-memory JSON after removing the serial's key. The file is
     * deleted only when no keys remain, so a leftover door_history_type_info key keeps it on disk.
     * A write failure is only logged.
     */
    private void deleteJsonToSaveFile(long devSn) {
        mHisOldJson.remove(String.valueOf(devSn));

        if (mHisOldJson.isEmpty()) {
            mHisOldFile.delete();
            return;
        }


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mHisOldFile);
            fos.write(mHisOldJson.toJSONString().getBytes());
            fos.flush();
        } catch (Exception e) {
            // 写入失败，放弃。各种类型的，也不知道哪里出错
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将老文件中指定sn号设备的历史记录转存到新的存储中
     * @param devSn
     */
    public void transformHisToNew(long devSn){
        try {
            // Returns when there is no old file or the serial is already marked as migrated. Only
            // JSONException is caught below.
            if(!mIsExistHisFile || ConfigUtils.take(String.valueOf(devSn), false)){
                return ;
            }
            mNewHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext, devSn, RfCommHistoryItem.class);
            //解析info
            JSONArray rootArray = mHisOldJson.getJSONArray("door_history_type_info");
            // Only the first info entry whose dev_sn matches is used: the new storage's last index
            // is reset to -1 and the entry is removed from the in-memory array.
            for (int i = 0;rootArray != null && i < rootArray.size();i++) {
                JSONObject obj = rootArray.getJSONObject(i);
                long oldDevSn = obj.getLong("dev_sn");
                if(oldDevSn != devSn){
                    continue;
                }
                mNewHisHelper.setLastIndex(-1);
                //删除该部分json节点
                rootArray.remove(i);
                break;
            }

            //解析历史记录
            JSONArray hisArray = mHisOldJson.getJSONArray(String.valueOf(devSn));
            List<RfCommHistoryItem> hisList = new ArrayList<RfCommHistoryItem>();
            if (hisArray != null && !hisArray.isEmpty()) {
                // The array is read from its end backwards, so the new list is in the reverse of
                // the file's order; the boolean value is stored as 1 or 0.
                for (int i = hisArray.size() - 1; i >= 0; i--) {
                    JSONObject obj = hisArray.getJSONObject(i);
                    RfCommHistoryItem item = new RfCommHistoryItem();
                    item.timestamp = obj.getIntValue("last_time");
                    item.type = (byte) obj.getIntValue("info_type");
                    item.value = obj.getBoolean("value") ? (byte) 1 : (byte) 0;
                    item.ex_type = (byte) obj.getIntValue("extra_type");
                    item.ex_value = (byte) obj.getIntValue("extra_value");
                    hisList.add(item);
                }
            }
            // The serial is marked done before saving, and its key is removed from the file after
            // saving.
            ConfigUtils.save(String.valueOf(devSn), true);
            mNewHisHelper.saveHistory(hisList);
            deleteJsonToSaveFile(devSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
