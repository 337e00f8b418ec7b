/*
 * Lists newly found gateway devices from DevUtils.getNewS3GwDevs so the user can pick one to add,
 * and falls back to the smart-config page when there are none. onCreate reads the "handle" extra
 * and initSubView binds the list and the continue button. Each onResume reloads the devices into
 * mListData, which the adapter shares, so a later refresh only needs notifyDataSetChanged. Tapping
 * a row's bind area either shows a toast about another community or opens PhoneAddDeviceActivity
 * with the handle and serial. The continue button goes to smart config, and both of these exits
 * finish this activity.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;

import java.util.ArrayList;
import java.util.List;

public class NewScanDevActivity extends BaseActivity
{
	/**
	 * Rows are sized so that LIST_ITEM_SHOW_NUM of them fill the list area, but a row is never
	 * taller than LIST_ITEM_DP dp.
	 */
	private static int				LIST_ITEM_SHOW_NUM		= 5;
	private static int				LIST_ITEM_DP			= 72;

	private ListView				mLvDevList;
	private Button					mBtnContinue;

	private ScanDevListAdapter		mAdapter;

	/**
	 * Stays 0 when the intent has no extras, and is passed on unchanged to PhoneAddDeviceActivity
	 * and the smart-config page.
	 */
	private int						mHandle					= 0;
	/**
	 * The adapter holds this same list instance, so refreshes must change it in place with clear
	 * and addAll rather than assign a new list.
	 */
	private ArrayList<DevInfo>		mListData				= new ArrayList<DevInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_new_scan_dev);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshData();
	}

	/**
	 * A device already joined to another community only produces a toast, and the screen stays
	 * open. Otherwise the handle and the serial formatted by MyUtils.FormatSn go out under
	 * "handle" and "scansn", and this activity finishes.
	 */
	private void addScanDev(DevInfo dev)
	{
		if (dev.isJoinedOtherCommunity())
		{
			AlertToast.showAlert(NewScanDevActivity.this,
					getString(R.string.linage_dev_in_other_community));
		}
		else
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("handle", mHandle);
			bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
			intent.setClass(NewScanDevActivity.this, PhoneAddDeviceActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			NewScanDevActivity.this.finish();
		}
	}

	private void getIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mHandle = bundle.getInt("handle");
		}
	}

	private void refreshData()
	{
		ArrayList<DevInfo> tmpDevs = DevUtils.getNewS3GwDevs();
		// A null or empty result leaves nothing to pick, so control jumps to smart config. The
		// return keeps the code from touching the adapter after finish.
		if (tmpDevs == null || tmpDevs.isEmpty())
		{
			UIHelper.showSmartConfigPage(this, mHandle);
			NewScanDevActivity.this.finish();
			return;
		}
		mListData.clear();
		mListData.addAll(tmpDevs);
		// The adapter is built on the first non-empty refresh; later resumes reuse it, and
		// notifyDataSetChanged picks up the refilled mListData.
		if (mAdapter == null)
		{
			mAdapter = new ScanDevListAdapter(this, mListData);
			mLvDevList.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		int viewId = v.getId();
		if (viewId == R.id.btn_new_scan_dev_continue)
		{
			UIHelper.showSmartConfigPage(this, mHandle);
			NewScanDevActivity.this.finish();
		}
	}

	/**
	 * Row height in px is the inherited height minus getListPostion's top offset, divided by 5.
	 * For example, 1920 px minus 320 px gives 1600 / 5 = 320 px. At a density of 3 that is over 72
	 * dp, so the value is capped to dp2px(72) = 216 px.
	 */
	public float getItemHeight()
	{
		float itemHeight = (height - getListPostion()) / (float) LIST_ITEM_SHOW_NUM;
		if (ScreenUtil.px2dp(this, itemHeight) > LIST_ITEM_DP)
		{
			itemHeight = ScreenUtil.dp2px(this, LIST_ITEM_DP);
		}
		return itemHeight;
	}

	/**
	 * Adds two dimension resources in pixels. The result is the vertical space taken above the
	 * list, and getItemHeight subtracts it before splitting rows.
	 */
	public int getListPostion()
	{
		int topPostion = getResources().getDimensionPixelSize(R.dimen.control_width_env)
				+ getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		return topPostion;
	}

	@Override
	protected void initSubView()
	{
		setTitle(R.string.add_new_air);
		mLvDevList = (ListView) findViewById(R.id.lv_new_scan_dev_list);
		mBtnContinue = (Button) findViewById(R.id.btn_new_scan_dev_continue);
		setSubViewOnClickListener(mBtnContinue);
	}

	/**
	 * Sizes every part of a row as a fraction of the row height, and the bind button partly as a
	 * fraction of the inherited width, so rows scale with the screen. The sizes are computed once
	 * in the constructor. They are applied only when a row view is first inflated, and recycled
	 * rows keep them.
	 */
	private class ScanDevListAdapter extends ArrayAdapter<DevInfo>
	{
		// 图标的大小
		private static final float		IMG_RATE				= 0.65f;
		// 左边图标间距
		private static final float		IMG_LEFT_MARGIN_RATE	= 0.167f;
		private static final float		IMG_RIGHT_MARGIN_RATE	= 0.167f;
		private static final float		BOTTOM_PADDING_RATE		= 0.25f;
		private static final float		TOP_PADDING_RATE		= 0.25f;
		// 文字单行共占比例
		private static final float		DESC_TEXT_RATE			= 0.183f;
		// 上部文字占比例
		private static final float		TITLE_TEXT_RATE			= 0.233f;

		private static final float		BIND_BTN_W_RATE			= 0.146f;
		private static final float		BIND_BTN_H_RATE			= 0.388f;
		private static final float		BIND_BTN_MARGIN_RATE	= 0.049f;

		private float					itemHeight;
		private float					titlePx;
		private float					descPx;
		private float					titleSp;
		private float					descSP;
		private float					titlePaddingTop;
		private float					descPaddingBottom;

		public ScanDevListAdapter(Context context, List<DevInfo> devs)
		{
			super(context, R.layout.layout_scan_new_dev_list_item, devs);
			// Runs before getItemHeight, which reads the inherited height field.
			getActivitySize();
			itemHeight = getItemHeight();
			// With itemHeight 216 px this gives a title top margin of about 41 px, a description
			// bottom margin of about 44 px, and text heights of about 62 px and 49 px. The text
			// heights are truncated to int and turned into sp by ScreenUtil.getTextSp.
			titlePaddingTop = (itemHeight * 0.19175f);
			descPaddingBottom = (itemHeight * 0.20425001f);
			titlePx = (itemHeight * 0.29125f);
			descPx = (itemHeight * 0.22874999f);
			titleSp = ScreenUtil.getTextSp((int) titlePx);
			descSP = ScreenUtil.getTextSp((int) descPx);
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.layout_scan_new_dev_list_item,
						parent, false);

				holder = new ViewHolder();
				holder.img = (BaseButton) convertView.findViewById(R.id.img_scan_new_dev_item_defualt);
				holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_scan_new_dev_item_desp1);
				holder.mTvDesc = (TextView) convertView.findViewById(R.id.tv_scan_new_dev_item_desp2);
				holder.mBtnBind = (LinearLayout) convertView.findViewById(R.id.ll_scan_new_dev_item_bind);

				// The view is inflated with attachToRoot false, so it may already carry params
				// from the layout. Those are reused with the row height and WRAP_CONTENT width;
				// otherwise new MATCH_PARENT by itemHeight params are made.
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
				if (params == null)
				{
					params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
				}
				else
				{
					params.height = (int) itemHeight;
					params.width = AbsListView.LayoutParams.WRAP_CONTENT;
				}
				convertView.setLayoutParams(params);

				RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) holder.img
						.getLayoutParams();
				// The icon is square at 65% of the row height. For example, a 216 px row gives a
				// 140 px icon with 36 px margins on each side, centred vertically.
				imgParam.height = (int) (itemHeight * IMG_RATE);
				imgParam.width = imgParam.height;
				imgParam.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
				imgParam.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
				imgParam.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.img.setLayoutParams(imgParam);
				holder.img.setShape(3);
				holder.img.setStyle(2);
				holder.img.setClickable(false);

				RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) holder.mTvTitle
						.getLayoutParams();
				titleParam.addRule(RelativeLayout.RIGHT_OF, R.id.img_scan_new_dev_item_defualt);
				titleParam.topMargin = (int) (titlePaddingTop);
				holder.mTvTitle.setLayoutParams(titleParam);
				holder.mTvTitle.setTextSize(titleSp);

				RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) holder.mTvDesc
						.getLayoutParams();
				descParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				descParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_scan_new_dev_item_desp1);
				descParam.bottomMargin = (int) (descPaddingBottom);
				holder.mTvDesc.setLayoutParams(descParam);
				holder.mTvDesc.setTextSize(descSP);
				
				RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams)holder.mBtnBind.getLayoutParams();
				// The bind area's width and right margin follow the inherited screen width, and
				// its height follows the row height.
				btnParam.width = (int) (width*BIND_BTN_W_RATE);
				btnParam.height = (int) (itemHeight*BIND_BTN_H_RATE);
				btnParam.rightMargin = (int) (width*BIND_BTN_MARGIN_RATE);
				holder.mBtnBind.setLayoutParams(btnParam);

				// The holder tag lets recycled rows skip both the view lookups and all the sizing
				// above.
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final DevInfo dev = getItem(position);
			// When no type class is found for the device, the icon and title are left as the
			// recycled row last showed them.
			WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (device != null)
			{
				holder.img.setImageRid(device.getDevIconRid());
				holder.mTvTitle.setText(device.getDevListItemTitle(NewScanDevActivity.this, dev));
			}
			// The listener is set again on every bind, so it captures this position's dev rather
			// than the one the recycled view was first built for.
			holder.mBtnBind.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					addScanDev(dev);
					NewScanDevActivity.this.finish();
				}
			});

			return convertView;
		}

		private class ViewHolder
		{
			BaseButton			img;
			TextView			mTvTitle;
			TextView			mTvDesc;
			LinearLayout		mBtnBind;
		}
	}

}
