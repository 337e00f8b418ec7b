/*
 * Hosts three tabs: bind settings, bind applications and the bound phone list. Each tab runs its
 * own activity and receives this activity's extras with ShowTitle set to false. Every tab's
 * indicator is inflated from the same layout. The selected tab shows its underline and a
 * main_color title, and the others hide the line and use the background color.
 * MyTabChangedListener restyles all three tabs whenever the selection changes. It matches tab ids
 * against the localized strings used as tab tags. A true "view_apply" extra opens the screen on
 * the applications tab.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class BindPhoneTabActivity extends BaseTabActivity {
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	Bundle Extras;
	int slave_handle = 0;
	/**
	 * Read from the "view_apply" extra. initPage uses it once and then resets it to false.
	 */
	boolean view_apply = false;
	
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		public void initSubView(View view) {
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	private void initPage() {
		Intent intent0 =new Intent(this,BindPhoneSetActivity.class);
		// Extras is never null here, because onCreate replaces a missing bundle with an empty one.
		intent0.putExtras(Extras);
		Intent intent1 =new Intent(this,BindPhoneApplyListActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 =new Intent(this,BindPhoneListActivity.class);
		intent2.putExtras(Extras);
		
		// setup must run before any addTab call on the TabHost.
		tabHost.setup();	
		View pageView =LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 =new TabwidgetHolder();
		tvTab1.initSubView(pageView);
		tvTab1.tabwidget_title.setText(R.string.bind_set);
		tvTab1.img_line.setVisibility(View.VISIBLE);
		// The first tab gets the selected look by hand, since it is shown first and the listener
		// does not style it at this point.
		colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
	
		View pageView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initSubView(pageView1);
		tvTab2.tabwidget_title.setText(R.string.bind_phone_apply);
		tvTab2.img_line.setVisibility(View.GONE);
		View pageView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initSubView(pageView2);
		tvTab3.tabwidget_title.setText(R.string.bind_list);
		tvTab3.img_line.setVisibility(View.GONE);
		// Each tab's tag is its localized title string. MyTabChangedListener compares tabId
		// against the same strings, so both places must use the same resources.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_set)).setIndicator(pageView)
		.setContent(intent0));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_phone_apply)).setIndicator(pageView1)
		.setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_list)).setIndicator(pageView2)
		.setContent(intent2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// Styles the applications tab as selected and then switches to it by tag. Any listener
		// call that follows produces the same styling.
		if(view_apply) {
			tvTab1.img_line.setVisibility(View.GONE);
			colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
			tvTab2.img_line.setVisibility(View.VISIBLE);
			colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
			tvTab3.img_line.setVisibility(View.GONE);
			colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			view_apply = false;
			tabHost.setCurrentTabByTag(getString(R.string.bind_phone_apply));
		}
	}
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			// Every branch sets all three tabs, so no tab is left showing a stale underline. An
			// unknown tabId changes nothing.
			if(getString(R.string.bind_set).equals(tabId)) {
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			} else if(getString(R.string.bind_phone_apply).equals(tabId)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			} else if(getString(R.string.bind_list).equals(tabId)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Extras = getIntent().getExtras();
		// Without extras, slave_handle stays 0 and view_apply stays false.
		if(Extras == null) {
			Extras =new Bundle();
		} else {
			slave_handle = getIntent().getExtras().getInt("handle", 0);
			view_apply = getIntent().getExtras().getBoolean("view_apply");
		}
		// Added to the bundle that initPage forwards to each tab's activity.
		Extras.putBoolean("ShowTitle", false);
		setTitle(getString(R.string.bind_phone));
		initPage();
	}
}
