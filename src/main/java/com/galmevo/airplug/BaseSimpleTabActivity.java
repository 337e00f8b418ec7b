/*
 * Base for screens whose tabs each host a child activity, shown with an icon and a title. onCreate
 * reads the extras and lets the subclass load data; if loading fails the screen finishes.
 * Otherwise it builds one tab per entry of getChildPages, getChildPageIcons and getChildPageDesc,
 * which are indexed in parallel. Tabs are keyed by their description string, and the change
 * listener maps that string back to an index to recolour the indicators and call tabChanged.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;

/**
 * 界面中通常每个tab都带一个图标和tab名称
 */
public abstract class BaseSimpleTabActivity extends BaseTabActivity {
		
	protected TabwidgetHolder[] holdes;
	//字体未选中颜色
	protected int fontColor;
	//字体选中颜色
	protected int fontFocusColor;
	protected int handle;
	protected Bundle extra;
	protected int imgPadding;
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tab_desp_string_id) {
			int[] tab_desp_ids = getChildPageDesc();
			// When two tabs share the same description text, the first match wins.
			for(int i = 0; i<tab_desp_ids.length ; i ++) {
				if(tab_desp_string_id.equals(getString(tab_desp_ids[i]))) {
					selectedTabItem(i);
					tabChanged(tab_desp_string_id, i);
					break;
				}
			}
		}
	};

	/**
	 * tab项改变响应函数
	 * @param tab_desp_string_id tab项描述字串
	 * @param idx tab项索引
	 */
	protected void tabChanged(String tab_desp_string_id, int idx) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontFocusColor = Color.WHITE;
		fontColor =getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		// When data loading fails, no tabs are built.
		if (initOrRefreshData()) {
			initPages();
			initOrRefreshUi();
		} else {
			finish();
		}
	}

	protected boolean initOrRefreshData() {
		return true;
	}

	protected void initOrRefreshUi() {
	}

	protected void getExtraData() {
		extra = getIntent().getExtras();
		if(extra == null){
			extra = new Bundle();
		}
		// Falls back to an empty bundle, so handle defaults to 0. The same bundle, with ShowTitle
		// set to false, is copied into every child intent.
		handle = extra.getInt("handle");
		extra.putBoolean("ShowTitle",false);
	}
	
	protected ColorStateList getColorStateList() {
		return null;
	}

	/**
	 * 初始化底部所有子页面
	 */
	private void initPages() {
		Class[] pages = getChildPages();
		int[] tab_img_ids = getChildPageIcons();
		int[] tab_desp_ids = getChildPageDesc();
		LayoutInflater localLayoutInflater = LayoutInflater.from(this);
		// The icon and description arrays must be at least as long as pages.
		holdes = new TabwidgetHolder[pages.length];
		tabHost.setup();
		for(int i=0;i<pages.length;i++){
			Intent subIntent = new Intent(this,pages[i]);
			subIntent.putExtras(extra);
			View view = localLayoutInflater.inflate(R.layout.tabwidget, null);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(view);
			holder.tabwidget_title.setText(getString(tab_desp_ids[i]));
			holder.img_line.setImageResource(tab_img_ids[i]);
			holdes[i] = holder;			
			tabHost.addTab(tabHost.newTabSpec(getString(tab_desp_ids[i])).setIndicator(view).setContent(subIntent));
		}
		tabHost.setOnTabChangedListener(onTabChangeListener);
		tabHost.setCurrentTab(0);
		// The listener is called directly so that tab 0's highlight is applied right away. This
		// requires at least one page.
		onTabChangeListener.onTabChanged(getString(tab_desp_ids[0]));
	}
	
	/**
	 * 创建子页面
	 * @return 各个子页面的类型
	 */
	protected abstract Class[] getChildPages();
	
	/**
	 * 配置各个子页面所对应的描述
	 * @return 各个子页面所对应的描述
	 */
	protected abstract int[] getChildPageDesc();

	/**
	 * 配置各个子页面所对应的图标
	 * @return 各个子页面所对应的图标
	 */
	protected abstract int[] getChildPageIcons();
	
	protected abstract void refreshTitle();

	@Override
	protected void onStart() {
		super.onStart();
		refreshTitle();
	}
	
	private void selectedTabItem(int seletedIdx) {
		if(holdes != null){
			// Every tab is reset to the unselected colour before one is highlighted.
			clearAllTabFilter();
			setTabFilter(fontFocusColor, seletedIdx);
		}
	}


	protected void clearAllTabFilter() {
		setAllTabFilter(fontColor);
	}

	protected void setTabItemBackgroundColor(int resId) {
		if (holdes != null) {
			for (TabwidgetHolder holder : holdes) {
				holder.content.setBackgroundColor(resId);
			}
		}
	}

	protected void setTabFilter(int s, int select){
		if(holdes != null){
			// The icon is marked selected only when the colour passed in is the focus colour.
			holdes[select].img_line.setSelected(s == fontFocusColor);
			holdes[select].tabwidget_title.setTextColor(s);
		}
	}
	
	protected void setAllTabFilter(int s){		
		if(holdes != null){
			for(TabwidgetHolder holder : holdes){
				holder.img_line.setSelected(false);
				holder.tabwidget_title.setTextColor(s);
			}
		}
	}
    public class TabwidgetHolder {
		public void initHolderView(View parent){
			content = parent;
			tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (FreeTintImageViewLib) parent.findViewById(R.id.ImageView_tabwidget_line);
			// The tint comes from the subclass and is null unless it overrides getColorStateList.
			img_line.setColorStateList(getColorStateList());
	
			parent.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
			img_line.setPadding(imgPadding,imgPadding,imgPadding,imgPadding);
		}
    	View content;
    	TextView tabwidget_title;
    	FreeTintImageViewLib img_line;
    }
}
