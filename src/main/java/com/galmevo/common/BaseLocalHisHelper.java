/*
 * Keeps history lists and a last-update time per device serial number in one JSON file, with all
 * reads served from an in-memory model. The constructor asks the subclass for the file, takes the
 * element class from the subclass's generic argument, falling back to getHisClass, creates missing
 * parent directories, and then loads the file or starts empty. saveHistory filters and truncates
 * the given list, replaces that serial's stored list and rewrites the whole file. saveLastTime
 * does the same for the time, while setLastTime changes only memory until the next write.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地历史记录的基类
 *
 * @param <T> 历史记录类型的泛型
 */
@Deprecated
public abstract class BaseLocalHisHelper<T extends Serializable> {
    /** 历史状态列表的Key */
    private static final String KEY_HIS_SET = "historySet";
    /** 上次保存历史的时间 */
    private static final String KEY_LAST_TIME = "lastTime";
    /** 数据集合的key */
    private static final String KEY_HIS_DEV = "historys";
    /** KEY 设备SN */
    private static final String KEY_DEV_SN = "sn";
    /** 本地默认保存的最大条数 */
    private static final int DEF_SAVE_COUNT = 200;

    protected Context mContext = null;
    /** 本地历史保存文件 */
    private File mFile = null;
    /** 记录本地记录的对象 */
    private HistoryModel<T> mHistoryModel = null;
    /** 当前类的class */
    private Class<T> mClass = null;
    /** 最大保存条数 */
    private int mMaxSaveCount = DEF_SAVE_COUNT;

    public BaseLocalHisHelper(Context context) {
        mContext = context;
        // Called from this constructor, so the subclass override runs before the subclass's own
        // field initializers and must not rely on them.
        mFile = getSaveFile();
        // Requires the concrete class to extend this class directly with a concrete type argument;
        // otherwise the cast to ParameterizedType, or the cast of the argument to Class, throws
        // ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        if (null != type) {
            Type[] types = type.getActualTypeArguments();
            if (null != types && types.length > 0) {
                mClass = (Class<T>) types[0];
            }
        }
        // getHisClass is consulted only when the generic superclass yields no type argument.
        if (null == mClass) {
            mClass = getHisClass();
        }
        Log.Activity.d("current class type is " + mClass);
        if (null == mFile) {
            throw new IllegalArgumentException("save local history,but the file is null or directory");
        }
        File parent = mFile.getParentFile();
        // Missing parent directories are created so that the first write can create the file.
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        // With no file yet, the model starts empty and nothing is written until a save method
        // runs.
        if (!mFile.exists()) {
            mHistoryModel = new HistoryModel<T>();
        } else {
            initLocalHis();
        }
    }

    /** 将数据添加到Model中 */
    private boolean addHistoryToModel(long sn, List<T> hisList, boolean exists) {
        boolean isOk = exists;
        for (ItemHistory<T> item : mHistoryModel.historySet) {
            if (item.sn != sn)continue;
            isOk = true;
            if (null == item.historys) {
                item.historys = new ArrayList<T>();
            } else {
                item.historys.clear();
            }
            item.historys.addAll(hisList);
            break;
        }

        if (!isOk) {
            ItemHistory<T> item = new ItemHistory<T>();
            item.sn = sn;
            item.historys = new ArrayList<T>();
            item.historys.addAll(hisList);
            mHistoryModel.historySet.add(item);
            isOk = true;
        }

        return isOk;
    }

    /** 本地文件的路径，不能返回空 */
    protected abstract File getSaveFile();
    /** 获得当前类的class对象 */
    protected abstract Class<T> getHisClass();

    /**
     * Changes the caller's list in place: entries rejected by isHisValid are removed, then only
     * the first mMaxSaveCount are kept. With 250 valid entries and the default limit of 200,
     * entries 200 to 249 are dropped.
     */
    private void filterHistories(List<T> hisList) {
        Log.Comm.d("save history ,before size = " + hisList.size());
        for (int index = 0; index < hisList.size(); index++) {
            T item = hisList.get(index);
            if (!isHisValid(item)) {
                hisList.remove(hisList.get(index));
                // Steps the index back after a removal so that the element shifted into this slot
                // is checked as well.
                index--;
            }
        }
        if (hisList.size() > mMaxSaveCount) {
            List<T> temp = new ArrayList<T>();
            // The head is copied out before clearing because subList is a view backed by hisList
            // and would not survive the clear.
            temp.addAll(hisList.subList(0, mMaxSaveCount));
            hisList.clear();
            hisList.addAll(temp);
        }
        Log.Comm.d("save history , filter after size = " + hisList.size());
    }

    /**
     * Hook for subclasses; the default accepts every entry, so only the count limit applies.
     */
    protected boolean isHisValid(T his) {
        return true;
    }

    /**
     * Reads the whole file into memory, then parses it. A parse exception, such as one caused by a
     * missing historySet array, resets to an empty model; the file stays as it is until the next
     * save overwrites it.
     */
    private void initLocalHis() {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                // Chunks are collected as bytes and decoded once with the default charset, so a
                // multi-byte character split across a 1024-byte boundary stays whole.
                sb.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Decodes with the platform default charset, matching the getBytes call in saveLocalHis.
        String jsonFile = sb.toString();
        try {
            parseJsonToModel(jsonFile);
        } catch (Exception e) {
            e.printStackTrace();
            mHistoryModel = new HistoryModel<T>();
        }
    }

    /**
     * Builds a fresh model before reading any entry, so a failure partway leaves a partial model,
     * which initLocalHis then replaces with an empty one.
     */
    private void parseJsonToModel(String jsonStr) {
        JSONObject rootObj = JSON.parseObject(jsonStr);
        mHistoryModel = new HistoryModel<T>();
        JSONArray array = rootObj.getJSONArray(KEY_HIS_SET);
        for (int index = 0; index < array.size(); index++) {
            JSONObject obj = array.getJSONObject(index);
            ItemHistory<T> item = new ItemHistory<T>();
            // Missing lastTime or sn keys read as 0 through fastjson's getIntValue and
            // getLongValue.
            item.lastTime = obj.getIntValue(KEY_LAST_TIME);
            item.sn = obj.getLongValue(KEY_DEV_SN);
            // The history array is read as a nested JSON value and re-parsed into elements of
            // mClass; a null result still leaves the entry with an empty list.
            item.historys = (ArrayList<T>) JSON.parseArray(obj.getString(KEY_HIS_DEV), mClass);
            if (null == item.historys) {
                item.historys = new ArrayList<T>();
            }
            mHistoryModel.historySet.add(item);
        }
    }

    /**
     * Serializes the whole model and overwrites the file on each call. Write errors are only
     * printed, so the results of saveHistory and saveLastTime do not reflect a failed write.
     */
    private void saveLocalHis() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
            // Loading expects the serialized field names to equal KEY_HIS_SET, KEY_LAST_TIME,
            // KEY_DEV_SN and KEY_HIS_DEV, so renaming the model's fields stops existing files from
            // loading.
            String json = JSON.toJSONString(mHistoryModel);
            Log.Activity.w("save local history size : " + mHistoryModel.historySet.size());
            fos.write(json.getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 获得最后更新时间 */
    public int getLastTime(long sn) {
        // Returns 0 when no entry matches, which looks the same as a stored time of 0.
        int time = 0;
        if (null != mHistoryModel && null != mHistoryModel.historySet) {
            for (ItemHistory<T> item : mHistoryModel.historySet) {
                if (item.sn == sn) {
                    time = item.lastTime;
                    break;
                }
            }
        }
        return time;
    }

    /**
     * 获得SN的记录
     *
     * @param sn 需要获得的数据的SN值
     */
    public List<T> getHistory(long sn) {
        // An unknown serial gets a new empty list that the model does not hold. A known serial
        // gets the model's own list, so changes to it alter memory and reach the file at the next
        // save.
        List<T> output = new ArrayList<T>();
        if (null != mHistoryModel && null != mHistoryModel.historySet) {
            for (ItemHistory<T> item : mHistoryModel.historySet) {
                if (item.sn == sn) {
                    if (null == item.historys) {
                        item.historys = new ArrayList<T>();
                    }
                    output = item.historys;
                    break;
                }
            }
        }
        return output;
    }

    /**
     * 保存SN的记录
     *
     * @param sn 需要保存的记录的SN
     * @param historys 需要保存得历史记录
     */
    public boolean saveHistory(long sn, List<T> historys) {
        boolean isOk = false;
        try {
            // A null list does nothing and returns false.
            if (!(null == mHistoryModel || null == mHistoryModel.historySet || null == historys)) {
                // Filtering changes the caller's list itself before it is copied into the model.
                filterHistories(historys);
                isOk = addHistoryToModel(sn, new ArrayList<T>(historys), isOk);
                saveLocalHis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    /**
     * 保存最后更新时间
     *
     * @param sn 设备sn
     * @param time 需要保存的时间
     */
    public boolean saveLastTime(long sn, int time) {
        // The file is rewritten even when setLastTime returns false.
        boolean isOk = setLastTime(sn, time);
        saveLocalHis();
        return isOk;
    }

    /**
     * 设置最后更新时间（不写入文件）
     *
     * @param sn 设备sn
     * @param time 需要设置的时间
     */
    public boolean setLastTime(long sn, int time) {
        boolean isOk = false;
        try {
            if (!(null == mHistoryModel || null == mHistoryModel.historySet)) {
                for (ItemHistory<T> item : mHistoryModel.historySet) {
                    if (item.sn != sn) {
                        continue;
                    }
                    isOk = true;
                    item.lastTime = time;
                    break;
                }
                // An unknown serial gets a new entry with only the time set; getHistory later
                // replaces a null history list with an empty one.
                if (!isOk) {
                    ItemHistory<T> item = new ItemHistory<T>();
                    item.sn = sn;
                    item.lastTime = time;
                    mHistoryModel.historySet.add(item);
                    isOk = true;
                }
            } else {
                isOk = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    /**
     * 设置最大的保存数量
     *
     * @param maxCount 大于0的值才能生效
     */
    public void setMaxCount(int maxCount) {
        // Zero and negative values are ignored. A new limit applies from the next saveHistory and
        // does not trim lists already stored.
        if (maxCount > 0) {
            mMaxSaveCount = maxCount;
        }
    }
}
