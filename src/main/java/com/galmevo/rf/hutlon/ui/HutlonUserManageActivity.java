/*
 * Shows a lock's users as pages in a ViewPager, PAGE_SIZE (6) users per page, with a page
 * indicator in dotContainer. onResume and the control and info callbacks call refreshUI, which
 * reloads the user list from the slave found through the "handle" extra and keeps only entries
 * whose create_id is non-zero and whose pindex equals index, sorted. The pages and indicator are
 * rebuilt only when that list changed or a forced refresh is requested. The indicator is a row of
 * dots for 2 to 9 pages and a "current/total" text for 10 or more, and picking a user opens
 * UserDetailsActivity.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDevStatu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 门锁用户管理列表
 */
public class HutlonUserManageActivity extends BaseActivity implements HutlonUserFragment.OnUserSelectedListener
{
	/**
	 * Device handle read from the "handle" extra, 0 when absent; used to look up the slave and
	 * passed on to the details screen.
	 */
	private int handle = 0;
	private Obj obj;
	private ViewPager vpUsers;
	private LinearLayout dotContainer;
	/**
	 * 每页显示的个数
	 */
	public static int PAGE_SIZE = 6;
	/**
	 * 页码小点的个数
	 */
	private static final int MAX_DOT_SIZE = 10;
	private boolean isNeedDot = true;
	private TextView mTxtPageInfo = null;
	private List<ImageView> mDots = new ArrayList<ImageView>();
	/**
	 * 用户列表数据
	 */
	private List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
	private int mTotalPageSize = 1;
	/**
	 * Set by each successful initDevInfo; false means the filtered, sorted list equals the
	 * previous one, so refreshUI skips rebuilding the pages.
	 */
	private boolean isDataChange = true;
	/**
	 * Zero-based selected page, kept in sync by the page listener, clamped when the page count
	 * shrinks and reapplied at the end of refreshUI.
	 */
	private int mCurPageIndex = 0;

	private MyPagerAdapter mViewPagerAdapter = null;

	/**
	 * One fragment per page, replaced wholesale by initViewPageData; the adapter reads this list
	 * directly.
	 */
	private List<HutlonUserFragment> mViewPagerData = new ArrayList<HutlonUserFragment>();

	// viewpager 适配器
	public class MyPagerAdapter extends FragmentStatePagerAdapter
	{

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return mViewPagerData.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return mViewPagerData.get(position);
		}

		@Override
		public int getItemPosition(Object object)
		{
			super.getItemPosition(object);
			// POSITION_NONE makes the pager drop every page on notifyDataSetChanged and fetch the
			// newly built fragments from getItem.
			return POSITION_NONE;
		}
	}

	private void getExtasData()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			handle = extras.getInt("handle", 0);
		}
	}

	/**
	 * 获取门锁的用户数据
	 */
	private boolean initDevInfo()
	{
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		boolean isObjectSuccess = false;
		HtlUserManageStat[] mUsers = null;
		if (obj != null && obj instanceof Slave)
		{
			Slave slave = (Slave) obj;
			if (slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK)
			{
				HtlLockInfo lockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
				mUsers = lockInfo.user_manage;
			}
			if (mUsers != null)
			{
				List<HtlUserManageStat> mUserTemp = new ArrayList<HtlUserManageStat>();
				for (int i = 0; i < mUsers.length; i++)
				{
					// Skips entries with a zero create_id and entries whose pindex differs from
					// their own index.
					if (mUsers[i].create_id != 0)
					{
						if (mUsers[i].pindex == mUsers[i].index)
						{
							mUserTemp.add(mUsers[i]);
						}

					}
				}
				// Sorting before the comparison means the same users in a new order are not
				// counted as a change.
				Collections.sort(mUserTemp);
				if (HtlHelper.isEquals(users, mUserTemp))
				{ // 数据没变化
					isDataChange = false;
				}
				else
				{// 数据变了
					isDataChange = true;
					users.clear();
					users.addAll(mUserTemp);
				}
				Log.Activity.d("user size = " + users.size() + " ,isDataChange = " + isDataChange);
				// True whenever the lock info has a user array, even an empty one; when false,
				// users and isDataChange keep their old values.
				isObjectSuccess = true;
			}
		}
		return isObjectSuccess;
	}

	/**
	 * 动态初始化点
	 */
	private void initDotViewData()
	{
		if (mTotalPageSize <= 1)
		{ // 不显示点信息
			dotContainer.removeAllViews();
			mDots.clear();
			Log.Activity.d("init dot view data....size <= 1");
		}
		else if (mTotalPageSize < MAX_DOT_SIZE)
		{// 显示点提示
			// When coming back from text mode, the text view is removed and the dots are rebuilt
			// from zero.
			if (mTxtPageInfo != null)
			{
				dotContainer.removeAllViews();
				mDots.clear();
				mTxtPageInfo = null;
			}

			int dotSize = mDots.size();
			Log.Activity.d("dotSize = " + dotSize + " ,mTotalPageSize = " + mTotalPageSize);
			// Existing dots are reused; for example, going from 3 to 5 pages adds dots 3 and 4,
			// and going from 5 to 2 keeps only the first two.
			if (dotSize < mTotalPageSize)
			{// 需要添加view
				for (int i = dotSize; i < mTotalPageSize; i++)
				{
					ImageView imgDot = new ImageView(this);
					imgDot.setBackgroundResource(R.drawable.page_indiator);
					LinearLayout.LayoutParams layoutParas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParas.setMargins(10, 10, 10, 10);
					imgDot.setLayoutParams(layoutParas);
					dotContainer.addView(imgDot);
					mDots.add(imgDot);
					Log.Activity.d("add dot view....");
				}
			}
			else if (dotSize > mTotalPageSize)
			{// 需要删除view
				List<ImageView> newDots = new ArrayList<ImageView>();
				newDots.addAll(mDots.subList(0, mTotalPageSize));
				mDots.clear();
				dotContainer.removeAllViews();
				for (ImageView imgView : newDots)
				{
					dotContainer.addView(imgView);
					mDots.add(imgView);
				}
				Log.Activity.d("delete view,mDots.size = " + mDots.size());
			}

			// 选中默认
			int dotSize2 = mDots.size();
			// If the selected page no longer exists it moves to the last one; for example, index 3
			// with 2 pages becomes 1.
			if (mCurPageIndex >= dotSize2)
			{
				mCurPageIndex = dotSize2 - 1;
			}
			mDots.get(mCurPageIndex).setSelected(true);
		}
		else
		{
			// 多页面时
			dotContainer.removeAllViews();
			// With 10 or more pages a single text view is created once and then reused for the
			// "current/total" label.
			if (mTxtPageInfo == null)
			{
				mTxtPageInfo = new TextView(this);
				mTxtPageInfo.setTextColor(Color.WHITE);
				mTxtPageInfo.setTextSize(15);
				LinearLayout.LayoutParams layoutParas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mTxtPageInfo.setLayoutParams(layoutParas);
			}
			mTxtPageInfo.setText((mCurPageIndex + 1) + "/" + mTotalPageSize);
			dotContainer.addView(mTxtPageInfo);
		}
	}

	/**
	 * 动态初始化页面数据
	 */
	@SuppressLint("InflateParams")
	private void initViewPageData()
	{
		mViewPagerData.clear();
		for (int i = 0; i < mTotalPageSize; i++)
		{
			// Each page gets its own slice of users; obj is the slave set by the initDevInfo call
			// that allowed this rebuild.
			HutlonUserFragment fragment = new HutlonUserFragment(getCurPageUsers(i), obj.sn, this);
			mViewPagerData.add(fragment);
		}

		if (mViewPagerAdapter == null)
		{
			mViewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			vpUsers.setAdapter(mViewPagerAdapter);
		}
		else
		{
			mViewPagerAdapter.notifyDataSetChanged();
		}

		// Sets the offscreen limit to the page count minus one so the pager keeps the other pages
		// alive; this overrides the limit of 2 set in initSubView.
		int pageSize = 0;
		if (!mViewPagerData.isEmpty())
		{
			pageSize = mViewPagerData.size() - 1;
		}
		vpUsers.setOffscreenPageLimit(pageSize);
	}


	/**
	 * 刷新页面
	 */
	private void initViews()
	{
		// For example, 13 users give ceil(13 / 6) = 3 pages, and 0 users give 0 pages, which means
		// no fragments and an empty indicator.
		mTotalPageSize = (int) Math.ceil(users.size() * 1.0f / PAGE_SIZE);
		// 动态初始化点点
		initDotViewData();
		// 动态初始化页面数据
		initViewPageData();
	}

	/**
	 * 刷新用户数据和页面
	 * @param force 是否强制重建页面
	 */
	private void refreshUI(boolean force)
	{
		// The title bar and the current page are updated even when the pages are not rebuilt.
		if (initDevInfo() && (force || isDataChange))
		{
			initViews();
		}
		// update title bar
		if (obj != null)
		{
			checkStatus(0, handle, obj);
		}
		
		vpUsers.setCurrentItem(mCurPageIndex);
	}


	@Override
	protected void CallbackHandler(int event, int hvc, int param)
	{
		super.CallbackHandler(event, hvc, param);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, hvc, param));
		switch (event)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
				// Login-state events only look up the slave again and refresh the title status;
				// the user list is left untouched.
				obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (obj != null)
				{
					checkStatus(event, hvc, obj);
				}
				break;
			case CLib.UE_INFO_MODIFY:

			// UE_INFO_MODIFY falls through to here, so both events do an unforced refresh.
			case CLib.SAE_COMMON_CTRL_OK:
				refreshUI(false);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取某页上的对应的用户个数列表
	 * 
	 * @param index
	 * @return
	 */
	public List<HtlUserManageStat> getCurPageUsers(int index)
	{
		List<HtlUserManageStat> datas = new ArrayList<HtlUserManageStat>();
		// A page index at or past the page count returns an empty list.
		if (index < mTotalPageSize)
		{
			int size = 0;
			// The slice starts at index * PAGE_SIZE; for example, page 2 with 13 users starts at
			// 12 and returns one user.
			int startIndex = size + index * PAGE_SIZE;
			while (size < PAGE_SIZE)
			{
				if (startIndex >= users.size())
					break;

				datas.add(users.get(startIndex));
				startIndex++;
				size++;
			}
		}
		return datas;
	};

	@Override
	protected void initSubView()
	{
		super.initSubView();
		vpUsers = (ViewPager) subFindViewById(R.id.users_manage_viewpager);
		dotContainer = (LinearLayout) findViewById(R.id.users_dot_container);
		vpUsers.setOffscreenPageLimit(2);

		vpUsers.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Whether the label or the dots are updated depends on whether mTxtPageInfo
				// exists, that is, on the indicator mode last chosen by initDotViewData.
				mCurPageIndex = position;
				if (mTxtPageInfo != null)
				{
					mTxtPageInfo.setText((mCurPageIndex + 1) + "/" + mTotalPageSize);
				}
				else
				{
					// 设置当前点的状态
					for (int i = 0; i < mDots.size() && i < dotContainer.getChildCount(); i++)
					{
						if (i == position)
						{
							((ImageView) dotContainer.getChildAt(i)).setSelected(true);
						}
						else
						{
							((ImageView) dotContainer.getChildAt(i)).setSelected(false);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtasData();
		setContentView(R.layout.page_user_manage);
		setTitleVisibility(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 返回后选择刷新
		Log.Activity.i("current force refresh = " + HtlHelper.is_need_force_refresh_user);
		// The flag is read and then cleared, so a forced rebuild happens once each time it is set.
		refreshUI(HtlHelper.is_need_force_refresh_user);
		HtlHelper.is_need_force_refresh_user = false;
	}

	/**
	 * 用户选择处理
	 */
	@Override
	public void onSelected(HtlUserManageStat stat)
	{
		Intent intent = new Intent(this, UserDetailsActivity.class);
		// UserDetailsActivity gets the user's index, create id and the same device handle.
		intent.putExtra("index", stat.index);
		intent.putExtra("createId", stat.create_id);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
}
