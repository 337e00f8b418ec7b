/*
 * Abstract list adapter that holds a data list, an optional context and an optional ListView
 * reference; row count and item lookup read the list directly, and subclasses supply getView. Only
 * setDataSource calls notifyDataSetChanged, so the list given to the one-argument list constructor
 * is shown without a change notification.
 */
package com.galmevo.common;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * List简单的Adapter适配器
 * <p>简单过滤Adapter对构造函数的构造</p>
 *
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	
    /** 数据源 */
    protected List<T> mDataSource = null;
    /** APP Context */
    protected Context mContext = null;
    /** listview引用 */
    protected ListView mListView = null;
    
    /**
     * 空的构造函数，请注意使用
     */
    public BaseListAdapter() {
    }
    
    /**
     * @param context 当前Activity的Context对象
     */
    public BaseListAdapter(Context context) {
        // Stores the application context rather than the one passed in, unlike setContext, which
        // stores whatever it is given; a null context throws here.
        mContext = context.getApplicationContext();
    }

    /**
     * 构造函数
     * @param dataSource 需要适配的数据源
     */
    public BaseListAdapter(List<T> dataSource) {
        mDataSource = dataSource;
    }
    
    /**
     * @param context 当前Activity的Context对象
     * @param dataSource 需要适配的数据源
     */
    public BaseListAdapter(Context context, List<T> dataSource) {
        // Goes through the setters, so assigning the list also calls notifyDataSetChanged.
        this.setContext(context);
        this.setDataSource(dataSource);
    }
    
    public Context getContext() {
		return mContext;
	}

	@Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data exists.
        return null == mDataSource ? 0 : mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null, but an out-of-range position on a real list still throws from
        // List.get.
        return null == mDataSource ? null : mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDataSource(List<T> dataSource) {
        mDataSource = dataSource;
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }
}
