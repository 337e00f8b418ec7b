/*
 * Hosts a device's screens as three tabs, control, history and settings, each an activity launched
 * with the same intent extras. onCreate reads the extras, builds the tab indicators and selects
 * the control tab, or the history tab when "is_show_history" is set. On every tab switch the
 * listener refreshes the title from the device, resets all three indicators to their unfocused
 * look and highlights the chosen one. Only the control tab shows the back button and the edit
 * button; that button opens rule editing, or shows a reminder dialog when there are no linkage
 * rules. A static history query helper is created and started in onStart, then flushed and dropped
 * in onPause.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;

import java.util.List;

public class ChengpuTab extends BaseTabActivity{
	private int fontColor;
	private int fontFocusColor;
	private int panelTabBgColor;
	/**
	 * Starts as 2 raw pixels; onCreate replaces it with 2dp converted to pixels before any
	 * indicator is built.
	 */
	private int imgPadding = 2;

	private Bundle Extras;
	private Obj obj;
	private DevInfo dev;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private int handle;
	private boolean isShowHistory;
	/**
	 * Public and static so other screens can reach the running helper; it is null before onStart,
	 * after onPause, or when construction throws.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			initData();
			clearTabImgFilter();
			boolean isShowBack = false;
			// Tab ids are the localized tab titles passed to newTabSpec in initPage, so these
			// comparisons must use the same string resources.
			if (getString(R.string.gatelock_control) .equals(tabId)) { // 控制
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				initMoreMenu();
				isShowBack = true;
			} else if (getString(R.string.gatelock_record) .equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				// The history and settings tabs remove the edit button that the control tab added.
				cleranTitleButton();	// 清空右边按钮
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				setTitle(getString(R.string.tab_settings));
				tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				cleranTitleButton();	// 清空右边按钮
			}

			// Back is hidden on every tab except control.
			setBackButtonVisibility(isShowBack);
		}
	};
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.UE_INFO_MODIFY:
			// Re-adds the edit button after a device info change.
			initMoreMenu();
			break;
		default:
			break;
		}
	}
	
	private void addTitleBtn() {
		addTitleButton(R.drawable.air_edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List listRules = LinkageManager.getInstance() .getRules();
				// A null or empty rule list means there is nothing to edit, so the user gets an
				// explanation instead.
				if (null == listRules || 0 == listRules.size()) {
					showRemindDialog();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ChengpuEditRulesActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				}
			}
		});
	}
	
	private void clearTabImgFilter(){
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		
		// Resets every indicator to its unfocused icon and color, so the listener only has to
		// highlight one tab.
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	

	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		// dev keeps its previous value when the object or its info is missing; the title is set
		// regardless.
		if(null != obj && null != obj.dev_info){
			dev = obj.dev_info;
		}
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}
	
	@Override
	public void onClickImageMore() {
		DevInfo mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != mDevInfo && mDevInfo.isUpgradeRead()) {
			// Adds the serial only once, and only for devices reporting isUpgradeRead.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(mDevInfo.sn)) {
				DevUpgradeRunCheck.getInstance()
						.addCheckedDev(mDevInfo.sn);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Colors and padding are set before super.onCreate and initPage because
		// TabwidgetHolder.initHolderView reads fontFocusColor and imgPadding.
		this.fontFocusColor = Color.WHITE;
		this.fontColor = getResources().getColor(R.color.trans_font_light);
		this.imgPadding = ScreenUtil.dp2px(this, 2.0f);
		this.panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		// Extras must be read before initPage, which copies them into every tab's intent.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		initPage();
		initMoreMenu();
		if (isShowHistory) {
			// Index 1 is the history tab, the second one added in initPage.
			tabHost.setCurrentTab(1);
		}
	}
	
    private void initMoreMenu() {
    	addTitleBtn();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		try {
			// Recreated on every onStart; since onPause nulls it, it stays null from a pause until
			// the next onStart.
			sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		} catch (Exception e) {
			e.printStackTrace();
			sharedHistoryQueryHelper = null;
		}
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.startQueryHistory();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (sharedHistoryQueryHelper != null) {
			// Clears the remaining count and saves the histories before the reference is dropped.
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}
	
	/**
	 * Binds one inflated tab indicator's title, icon and underline views.
	 */
	public class TabwidgetHolder {
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View content) {
			this.content = content;
			tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
			View tab_line = content.findViewById(R.id.View_tab_line);
			// The underline always uses the focus color; only the icon and title change with
			// selection.
			tab_line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
    
    private void initPage() {
		Intent it1 = new Intent(this, ChengpuControlActivity.class);
		it1.putExtras(Extras);
		Intent it2 = new Intent(this, ChengpuHistoryActivity.class);
		it2.putExtras(Extras);
		Intent it4 = new Intent(this, SceneSmartSettingsActivity.class);
		it4.putExtras(Extras);

		// setup must run before addTab.
		tabHost.setup();
		// 控制
		View view1 = LayoutInflater.from(ChengpuTab.this) .inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		// 记录
		View view2 = LayoutInflater.from(ChengpuTab.this) .inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(view2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		// 设置
		View view4 = LayoutInflater.from(ChengpuTab.this) .inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view4);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
		// All indicators are reset, then tab 1 is highlighted, matching the setCurrentTab(0)
		// below.
		clearTabImgFilter();
		// 前景色
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)) .setIndicator(view1) .setContent(it1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)) .setIndicator(view2) .setContent(it2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)) .setIndicator(view4) .setContent(it4));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}
    
	private void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}
	
	private void showRemindDialog() {
		// Dimension values are in pixels, so they are converted to sp before being handed to the
		// dialog.
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
		// 设置默认属性
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), 2);
		cDialog.setMsgSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		// 设置初始化值
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));

		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});

		cDialog.show();
	}

	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
			// Writes the handle back into the bundle shared with the tabs, so the key is present
			// even when it was absent, as 0.
			Extras.putInt("handle", handle);
		}
	}
}
