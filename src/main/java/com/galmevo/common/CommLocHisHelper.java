/*
 * Keeps one history list per device serial number, with last index, last read index and version,
 * as a JSON file named "his_<sn>" in the app's "history_set" folder. The constructor loads and
 * parses that file or starts an empty record. The add and set methods change only the in-memory
 * HistoryItem, while each save method sets one value and then rewrites the whole file. Every write
 * first runs the list through the validity listener and trims it to the newest mMaxSaveCount
 * entries, and that trimmed state also stays in memory.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地历史记录存取工具
 *
 * @param <T> 需要存取的历史记录类型
 */
public class CommLocHisHelper<T extends Serializable> {

    private static final String DEF_HIS_SAVE_DIR_NAME = "history_set";
    private static final int DEF_SAVE_COUNT = 200;

    /**
     * Keys read by the parser; the writer serializes HistoryItem by its own properties, not
     * through these constants.
     */
    private static final String KEY_DEV_SN = "sn";
    private static final String KEY_HIS_DEV = "historys";
    private static final String KEY_LAST_INDEX = "lastIndex";
    private static final String KEY_LAST_READ_INDEX = "lastReadIndex";
    private static final String KEY_VERSION = "version";

    private HistoryItem<T> mHistoryItem = null;
    private File mHisFile = null;
    private Class<T> mClass = null;

    private OnCheckHisValidListener<T> mCheckHisValidListener = null;

    /**
     * Upper bound on stored entries, 200 by default; only setMaxCount with a positive value
     * changes it.
     */
    private int mMaxSaveCount = DEF_SAVE_COUNT;

    public interface OnCheckHisValidListener<T> {
        boolean isHisValid(T history);

        boolean checkVersion(HistoryItem<T> hisItem);
    }

    /**
     * For sn 123 the file is history_set/his_123. A missing file, empty text or any parse error
     * gives a fresh record with lastIndex 0 and an empty list. After a successful parse the sn
     * stored in the file is kept, not the argument. The default listener accepts every entry.
     */
    public CommLocHisHelper(Context context, long sn, Class<T> clas) {
        File hisDir = new File(context.getFilesDir().getAbsoluteFile(), DEF_HIS_SAVE_DIR_NAME);
        if (hisDir != null && !hisDir.exists()) {
            hisDir.mkdirs();
        }
        mClass = clas;
        mHisFile = new File(hisDir, "his_" + sn);
        String hisStr = mHisFile.exists() ? readHistoryItemStrFromFile() : null;
        // json解析出错或无记录时新建
        boolean isJsonParseSucc = parseJsonToModel(hisStr);
        if (!isJsonParseSucc) {
            mHistoryItem = new HistoryItem<T>();
            mHistoryItem.sn = sn;
            mHistoryItem.lastIndex = 0;
            mHistoryItem.histories = new ArrayList<T>();
        }

        mCheckHisValidListener = new OnCheckHisValidListener<T>() {
            @Override
            public boolean isHisValid(T history) {
                return true;
            }

            @Override
            public boolean checkVersion(HistoryItem<T> hisItem) {
                return true;
            }
        };
    }

    /**
     * 过滤历史记录, 1,返回规定数量; 2,检查版本
     *
     * @param histories 历史记录
     */
    private void filterHistories(List<T> histories) {
        // 过滤无效的记录
        Log.Comm.d("save history ,before size = " + histories.size());
        // Stepping i back after a removal re-checks the element that shifted into slot i; without
        // it, the entry after each removed one would be skipped.
        for (int i = 0; i < histories.size(); i++) {
            boolean hisValid = mCheckHisValidListener.isHisValid(histories.get(i));
            if (!hisValid) {
                histories.remove(histories.get(i));
                i--;
            }
        }

        Log.Comm.d("remove invalid history , size = " + histories.size());

        int size = histories.size();
        // Trimming keeps the tail of the list, so entries appended last survive. With 250 entries
        // and a limit of 200, index is 50 and entries 50 to 249 stay; with 150 entries, index is 0
        // and all stay.
        int index = size >= mMaxSaveCount ? (size - mMaxSaveCount) : 0;
        List<T> newList = new ArrayList<>();
        // subList is a view over histories, so it is copied out before histories is cleared;
        // refilling straight from the view would read an emptied list.
        newList.addAll(histories.subList(index, size));

        Log.Comm.d("delete over length history , size = " + newList.size());
        histories.clear();
        histories.addAll(newList);

        // 检查版本问题,
        mCheckHisValidListener.checkVersion(mHistoryItem);
        Log.Comm.d("save history , filter after size = " + histories.size());
    }

    /**
     * Returns true only for non-empty text that parses. Missing numeric keys read as 0, and a
     * missing history array becomes an empty list. Any exception leaves false, so the constructor
     * builds a fresh record.
     */
    private boolean parseJsonToModel(String json) {
        boolean isSucc = false;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = JSON.parseObject(json);
                mHistoryItem = new HistoryItem<T>();
                mHistoryItem.sn = object.getLongValue(KEY_DEV_SN);
                mHistoryItem.lastIndex = object.getIntValue(KEY_LAST_INDEX);
                mHistoryItem.lastReadIndex = object.getIntValue(KEY_LAST_READ_INDEX);
                mHistoryItem.version = object.getIntValue(KEY_VERSION);
                String historysStr = object.getString(KEY_HIS_DEV);
                mHistoryItem.histories = JSON.parseArray(historysStr, mClass);
                if (mHistoryItem.histories == null) {
                    mHistoryItem.histories = new ArrayList<>();
                }
                isSucc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSucc;
    }

    /**
     * On a read error it returns whatever bytes were already collected. An empty file gives an
     * empty string, which parseJsonToModel treats as no record.
     */
    private String readHistoryItemStrFromFile() {
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(mHisFile);
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = fin.read(buf)) != -1) {
                // Collects all bytes first and decodes them once with the default charset, so a
                // multi-byte character split across two chunks still decodes correctly.
                builder.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Filters in place before writing, so dropped and trimmed entries are gone from memory even if
     * the write then fails. The file is truncated and rewritten in the default charset, the same
     * one the reader decodes with. Returns false on any exception.
     */
    private boolean saveHistoryItemToFile() {
        boolean issucc = false;
        FileOutputStream out = null;
        try {
            Log.Activity.w("save Local history to file, old size = " + mHistoryItem.histories.size());
            // 过滤
            filterHistories(mHistoryItem.histories);
            Log.Activity.w("save Local history to file, filter size = " + mHistoryItem.histories.size());

            String jsonStr = JSON.toJSONString(mHistoryItem);
            out = new FileOutputStream(mHisFile);
            out.write(jsonStr.getBytes());
            out.flush();
            issucc = true;
        } catch (Exception e) {
            e.printStackTrace();
            issucc = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return issucc;
    }

    /**
     * 添加历史记录
     *
     * @param history 要添加的记录
     */
    @SafeVarargs
    public final void addHistory(T... history) {
        if (mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<>();
        }

        if (history != null) {
            mHistoryItem.histories.addAll(Arrays.asList(history));
        }
    }

    /**
     * 直接添加排序好的历史记录
     *
     * @param hisList 历史记录表
     */
    public boolean addOrderHistory(List<T> hisList, Comparator<T> comparator) {
        if (hisList == null || hisList.isEmpty()) {
            return false;
        }
        Set<T> datas = new HashSet<>(mHistoryItem.histories);
        datas.addAll(hisList);
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(datas);
        Collections.sort(mHistoryItem.histories, comparator);
        return true;
    }

    /**
     * 删除本地的历史记录文件
     */
    public void deleteHistory() {
        if (mHisFile != null && mHisFile.exists()) {
            mHisFile.delete();
        }
    }

    /**
     * 获取历史记录表
     *
     * @return 记录表
     */
    public List<T> getHistories() {
        return mHistoryItem != null && mHistoryItem.histories != null ? mHistoryItem.histories : new ArrayList<>();
    }

    public int getLastIndex() {
        return mHistoryItem != null ? mHistoryItem.lastIndex : 0;
    }

    /**
     * 获取按comparator排序后的最后一条历史记录
     *
     * @return 记录实体
     */
    public T getLastItem(Comparator<T> comparator) {
        List<T> datas = getHistories();
        T last = null;
        if (!datas.isEmpty()) {
            Collections.sort(datas, comparator);
            last = datas.get(datas.size() - 1);
        }
        return last;
    }

    public int getLastReadIndex() {
        return mHistoryItem != null ? mHistoryItem.lastReadIndex : 0;
    }

    public int getVersion() {
        return mHistoryItem != null ? mHistoryItem.version : 0;
    }

    /**
     * 保存历史记录到本地, 会过滤无效记录,以及删除超出保存范围的记录
     */
    public boolean saveHistory(List<T> hisList) {
        setHistory(hisList);
        return saveHistoryItemToFile();
    }

    public boolean saveLastIndex(int index) {
        setLastIndex(index);
        return saveHistoryItemToFile();
    }

    public boolean saveLastReadIndex(int index) {
        setLastReadIndex(index);
        return saveHistoryItemToFile();
    }

    public boolean saveVersion(int version) {
        setVersion(version);
        return saveHistoryItemToFile();
    }

    /**
     * Clears the existing list and copies in the entries of hisList; nothing is written until a
     * save method runs.
     */
    public void setHistory(List<T> hisList) {
        if (mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<>();
        }
        // 清除旧记录
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(hisList);
    }

    public void setLastIndex(int index) {
        if (mHistoryItem != null) {
            mHistoryItem.lastIndex = index;
        }
    }

    public void setLastReadIndex(int index) {
        if (mHistoryItem != null) {
            mHistoryItem.lastReadIndex = index;
        }
    }

    /**
     * 设置最大保存条数
     *
     * @param count 条数
     */
    public void setMaxCount(int count) {
        if (count > 0) {
            mMaxSaveCount = count;
        }
    }

    /**
     * 设置历史记录是否有效的监听器，用于过滤历史记录
     *
     * @param listener 监听器
     */
    public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener) {
        if (listener != null) {
            mCheckHisValidListener = listener;
        }
    }

    public void setVersion(int version) {
        if (mHistoryItem != null) {
            mHistoryItem.version = version;
        }
    }

}
