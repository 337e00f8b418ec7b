/*
 * Keeps per-device history rows in a local database through DbUtils, keyed by the sn column for
 * the device and c_index for each entry. save inserts new valid items after trimming old rows to a
 * cap. take lists a device's rows, getLastIndex and isHaveIndex query them, and deleteDevHis
 * clears them. Database errors are printed and reported as a false, null or 0 result.
 */
package com.galmevo.common;

import android.content.Context;

import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备历史记录数据库工具类
 */
public class DevCommDBHisHelper
{
	private static final String DB_NAME = "app_database.db";
	private static final int DB_VERSION = 1;
	private static final int DEF_SAVE_COUNT = 200;
	private Context mContext = null;
	private DbUtils mDbUtils = null;
	private int mMaxSaveCount = DEF_SAVE_COUNT;

	public DevCommDBHisHelper(Context context)
	{
		// The application context is kept so the helper does not hold an activity alive.
		mContext = context.getApplicationContext();
		mDbUtils = DbUtils.create(mContext, DB_NAME, DB_VERSION, mDbUpgradeListener);
	}

	public boolean save(Class<?> tableClass, ArrayList<CommDevHisItem> entitys, long devSn)
	{
		boolean changed = false;

		if (tableClass == null)
		{
			return false;
		}

		try
		{
			if (entitys == null || entitys.size() <= 0)
			{
				return false;
			}

			ArrayList<CommDevHisItem> mList = new ArrayList<>();
			for (CommDevHisItem item : entitys)
			{
				// Skips invalid items and any index already stored for this device, with one query
				// per item.
				if (item.valid && !isHaveIndex(tableClass, devSn, item.index))
				{
					mList.add(item);
				}
			}
			/** 清除超出最大保存数量的老数据 */
			CommDevHisItem item = mDbUtils.findFirst(Selector.from(tableClass)
					.expr("sn", "=", devSn).offset(mMaxSaveCount)
					.orderBy("c_index", true));
			// The row at offset mMaxSaveCount in the c_index order used by take sets the cutoff.
			// This device's rows with a smaller c_index are deleted, and a cutoff index of 0
			// deletes nothing.
			if (item != null && item.index > 0)
			{
				mDbUtils.delete(
						tableClass,
						WhereBuilder.b("sn", "=", devSn).and("c_index",
								"<", item.index));
			}
			/** 导入新数据 */
			mDbUtils.saveOrUpdateAll(mList);
			// Trimming runs before the insert, so the stored count can exceed the cap by the
			// number of new items. The result is true once the write succeeds, even if every item
			// was filtered out.
			changed = true;
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}

		return changed;
	}

	public <T> List<T> take(Class<?> tableClass, long devSn)
	{
		List<T> mList = null;

		if (tableClass == null)
		{
			return mList;
		}

		try
		{
			mList = mDbUtils.findAll(Selector.from(tableClass)
					.expr("sn", "=", devSn)
					.orderBy("c_index", true));
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}

		return mList;
	}

	public int getLastIndex(Class<?> tableClass, long devSn)
	{
		int index = 0;

		if (tableClass == null)
		{
			return index;
		}

		try
		{
			CommDevHisItem item = mDbUtils.findFirst(Selector.from(tableClass)
					.expr("sn", "=", devSn).limit(1)
					.orderBy("c_index", true));
			// 0 stands both for no stored rows and for a failed query.
			index = item == null ? 0 : item.index;
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}

		return index;
	}

	public boolean deleteDevHis(Class<?> tableClass, long devSn)
	{
		boolean ret = false;

		if (tableClass == null)
		{
			return ret;
		}

		try
		{
			mDbUtils.delete(tableClass, WhereBuilder.b("sn", "=", devSn));
			ret = true;
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	public boolean isHaveIndex(Class<?> tableClass, long devSn, int index)
	{
		boolean isHave = false;
		CommDevHisItem entity = null;

		try
		{
			entity = tableClass == null ? null
					: mDbUtils.findFirst(Selector.from(tableClass).expr("sn", "=", devSn)
							.and("c_index", "=", index));
			isHave = entity == null ? false : true;
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		return isHave;
	}

	public void setMaxCount(int count)
	{
		if (count > 0)
		{
			// Non-positive counts are ignored and keep the previous cap, which starts at 200.
			mMaxSaveCount = count;
		}
	}

	/** 数据库升级监听 */
	private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener()
	{

		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion)
		{

		}
	};
}
