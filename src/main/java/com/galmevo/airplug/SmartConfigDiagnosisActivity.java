/*
 * Shows a two-column grid of six device tiles under a header label and routes the chosen tile into
 * the next configuration step. A tapped tile's position is used as the device type and written
 * into the extras bundle received from the caller. Positions 2 and 5 finish at once with RESULT_OK
 * and SF_CONFIG_START_AP; the others open SmartConfigApGuideActivity for a result. Any
 * non-cancelled result from that page is passed straight back to this activity's caller, and this
 * page closes too.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.view.HeaderGridView;

/**
 * <b>智能配诊页面</b><br>
 * 提供常用设备配置以及失败后的补救措施<br>
 *
 */
public class SmartConfigDiagnosisActivity extends BaseActivity {

	/**
	 * Extra keys shared with SmartConfigApGuideActivity: the device type, a flag asking the caller
	 * to start AP configuration, and a flag asking it to close the whole flow.
	 */
	public static final String SF_DEV_TYPE = "com.galmevo.config.diagnosis.page";
	public static final String SF_CONFIG_START_AP = "com.galmevo.config.diagnosis.startap";
	public static final String SF_FINISH_ALL_PAGE = "com.galmevo.config.diagnosis.finish";

	/**
	 * Request code for launching the guide page; onActivityResult relays results without checking
	 * it.
	 */
	public static final int SF_REQUEST_CODE = 0x1001;
	/**
	 * The launching intent's extras; tile clicks add to this same bundle and forward it, so the
	 * caller's values travel on to the guide page.
	 */
	private Bundle mExtra;
	
	/**
	 * Used for both the grid's column count and the tile border drawable, so the borders follow
	 * the same two-column layout.
	 */
	private int mNumColum = 2;

	private int mPressedColor; //按下背景颜色
	private int mLineColor; //线条颜色
	private int mLineWidth; //线条粗细
	private HeaderGridView mHeaderGridView;
	
	// 分隔栏资源
	private int mListTitleHeight; //分隔组件高度
	private int mListTitleTextSize; //分隔字体大小
	private int mListTitleTextColor; //分隔字体颜色
	private int mListTitleTextRes; //分隔字符串id
	
	// 物件资源
	private int mItemHeight; //物件高度
	private int mItemTextSize; //物件文字大小
	private int mItemTextColor; //物件文字颜色
	private int mItemIcSize; //物件图标大小
	private int mItemIcPadding; //物件图标填充空间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mExtra = getIntent().getExtras();
		
		initPageResource();
		setPageContent();
		
		setTitle(R.string.config_problem_diagnosis);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//若有返回结果 则送回上一个activity
		if(resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}

	private void initPageResource() {
		Resources res = getResources();
		
		mListTitleTextSize = res.getDimensionPixelSize(R.dimen.config_dev_list_title_text_size);
		mListTitleTextColor = res.getColor(R.color.dialog_text_grayer);
		mListTitleTextRes = R.string.config_dev_type_confirm;
		
		mListTitleHeight = res.getDimensionPixelSize(R.dimen.config_dev_list_title_height);
		
		mItemTextColor = res.getColor(R.color.dark);
		mItemHeight = res.getDimensionPixelSize(R.dimen.config_dev_list_item_height);
		mItemTextSize = res.getDimensionPixelSize(R.dimen.config_dev_list_item_text_size);
		
		mItemIcSize = res.getDimensionPixelSize(R.dimen.config_dev_list_item_ic_size);
		mItemIcPadding = res.getDimensionPixelSize(R.dimen.config_dev_list_item_ic_padding);
		
		mLineWidth = res.getDimensionPixelSize(R.dimen.line_thickness_thin);
		mLineColor = res.getColor(R.color.deep_gray_line);
		mPressedColor = res.getColor(R.color.main_color);
	}
	
	private void setPageContent() {
		mHeaderGridView = new HeaderGridView(this);
		
		// 构建分隔组件
		RelativeLayout listTitleLayout = new RelativeLayout(this);
		TextView listTitleText = new TextView(this);
		
		listTitleLayout.setGravity(Gravity.CENTER);
		listTitleText.setTextColor(mListTitleTextColor);
		listTitleText.setText(mListTitleTextRes);
		listTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListTitleTextSize);
		
		listTitleLayout.addView(listTitleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The header gets the full width and a fixed height taken from resources.
		listTitleLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mListTitleHeight));
		
		// 构建列表
		mHeaderGridView.setNumColumns(mNumColum);
		mHeaderGridView.setBackgroundColor(Color.WHITE);
		mHeaderGridView.addHeaderView(listTitleLayout);
		mHeaderGridView.setAdapter(new DeviceListAdapter());
		
		setContentView(mHeaderGridView);
	}
	
	/**
	 * Position 5 and any other unmapped value return 0, which setItemImageView treats as no image.
	 */
	private int getItemImageResId(int type) {
		int image = 0;
		
		switch(type) {
		case 0:
			image = R.drawable.smart_config_list_wukong;
			break;
		case 3:
			image = R.drawable.smart_config_list_wuneng;
			break;
		case 4:
			image = R.drawable.smart_config_list_gateway;
			break;
		case 1:
			image = R.drawable.smart_config_list_wukong_enh;
			break;
		case 2:
			image = R.drawable.smart_config_list_magiclight;
			break;
		}
		
		return image;
	}
	
	private int getItemTextResId(int type) {
		// The default text covers position 5, the tile for other devices.
		int text = R.string.config_dev_type_other;
		
		switch(type) {
		case 0:
			text = R.string.slave_808;
			break;
		case 3:
			text = R.string.slave_101;
			break;
		case 4:
			text = R.string.rf_gateway;
			break;
		case 1:
			text = R.string.slave_wukong_enhance;
			break;
		case 2:
			text = R.string.lede_panel_title;
			break;
		}
		
		return text;
	}
	
	private class DeviceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Six tiles, positions 0 to 5, each position doubling as the device type sent on.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a new tile: border drawable, optional icon, label and click
			// handler.
			DottedLineDrawable dottedLine = buildItemBgDrawable(position);
			LinearLayout itemLayout = new LinearLayout(SmartConfigDiagnosisActivity.this);
			
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setGravity(Gravity.CENTER);
			itemLayout.setBackgroundDrawable(dottedLine);
			itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
			dottedLine.setTargetViewDrawable(itemLayout);
			
			setItemImageView(itemLayout, getItemImageResId(position));
			setItemTextView(itemLayout, getItemTextResId(position));
			setItemClickLisnter(itemLayout, position);
			
			return itemLayout;
		}
		
		private DottedLineDrawable buildItemBgDrawable(int position) {
			DottedLineDrawable dottedLine = new DottedLineDrawable(getBaseContext());
			dottedLine.setDottedLineEnable(false);//不设置虚线
			dottedLine.setStatePressed(true, mPressedColor);
			dottedLine.setStrokeWidth(mLineWidth);
			dottedLine.setLineColor(mLineColor);
			// Given the same total of 6 as getCount, the tile position and the grid's column
			// count.
			DottedLineDrawable.warpDottedLineDrawable(6,
					position, mNumColum, dottedLine);
			
			return dottedLine;
		}
		
		private void setItemImageView(ViewGroup parent, int imageResId) {
			// A 0 id means no image, as for position 5, so that tile shows only its label.
			if(imageResId != 0) {
				ImageView image = new ImageView(SmartConfigDiagnosisActivity.this);
				
				image.setImageResource(imageResId);
				image.setPadding(mItemIcPadding, mItemIcPadding, mItemIcPadding, mItemIcPadding);
				parent.addView(image, mItemIcSize, mItemIcSize);
			}
		}
		
		private void setItemTextView(ViewGroup parent, int textResId) {
			TextView text = new TextView(SmartConfigDiagnosisActivity.this);
			
			text.setText(textResId);
			text.setTextColor(mItemTextColor);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
			
			parent.addView(text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		
		private void setItemClickLisnter(View listItem, final int position) {
			listItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Written into the shared mExtra, so a later tap overwrites the previously
					// stored type.
					mExtra.putInt(SF_DEV_TYPE, position);
					
					// Positions 2 and 5 skip the LED guide: the result goes straight back with the
					// start-AP flag set.
					if(position == 2 || position == 5) {
						//魔光 和 其他 通用配诊需要马上配网
						mExtra.putBoolean(SF_CONFIG_START_AP, true);
						intent.putExtras(mExtra);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						//其他设备进入LED引导页
						intent.setClass(SmartConfigDiagnosisActivity.this, SmartConfigApGuideActivity.class);
						intent.putExtras(mExtra);
						// The guide's reply arrives in onActivityResult, which passes it on to
						// this activity's caller.
						startActivityForResult(intent, SF_REQUEST_CODE);
					}
				}
				
			});
		}
	}
	
}
