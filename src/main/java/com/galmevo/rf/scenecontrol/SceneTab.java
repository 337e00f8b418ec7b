/*
 * Shows a three-tab screen (control, history, settings) for the device whose integer handle
 * arrives in the launching intent's extras. onCreate reads the extras, looks up the device object
 * and title, then builds each tab from an intent carrying the same bundle. The tab-change listener
 * restyles the indicators, swaps the title buttons and shows the back button only on the control
 * tab. A history query helper is exposed through a public static field, created in onStart and
 * saved and cleared in onPause.
 */
package com.galmevo.rf.scenecontrol;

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
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

public class SceneTab extends BaseTabActivity {
    /**
     * Launch bundle, passed unchanged to every tab and to each activity started from this screen.
     */
    private Bundle Extras;
    private int handle;
    private boolean isShowHistory;
    private DevInfo dev;
    private TabwidgetHolder tvTab1, tvTab2, tvTab3;// tab下标题
    private int fontFocusColor, fontColor;
    private int imgPadding = 2;
    private Obj obj;
    private int  panelTabBgColor;

    /**
     * Null except between onStart and onPause, and also null if its constructor threw.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
	/**
	 * Bundle.getInt returns 0 for a missing key, so putInt writes "handle" back and guarantees the
	 * key exists in the bundle that later goes to the tabs.
	 */
	private void getExtraData() {
		this.Extras = getIntent().getExtras();
		if (this.Extras != null) {
			this.handle = this.Extras.getInt("handle");
			this.isShowHistory = this.Extras.getBoolean("is_show_history", false);
			this.Extras.putInt("handle", this.handle);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Remaining counts are cleared before saving, and the field is then nulled so nothing
		// reaches a helper that has already been saved.
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// A new helper is built on every start. If construction fails, the field stays null
			// and the history query is skipped.
			sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		} catch (Exception e) {
			e.printStackTrace();
			sharedHistoryQueryHelper = null;
		}
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.startQueryHistory();
		}
	}

    @Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> items = new ArrayList<MoreMenuData>();
		items.add(new MoreMenuData(R.drawable.more_menu_rename, getString(R.string.rf_group_rename)));
        items.add(new MoreMenuData(R.drawable.yt_dev_info, getString(R.string.dev_info_title)));
		setMoreMenu(true, items, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
				// Menu items are matched by their displayed title, so these strings must be the
				// same ones used to build the items above.
				if (title.equals(getString(R.string.rf_group_rename))) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SceneRenameActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				} else if (title.equals(getString(R.string.dev_info_title))) {
                    if (obj != null)
                        UIHelper.showSlaveInfoPage(SceneTab.this, obj);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // These values must be set before initPage, because TabwidgetHolder.initHolderView and
        // clearTabImgFilter read them.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0F);
        panelTabBgColor = this.getResources().getColor(
                R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		// Must run before initData and initPage, since both read the handle or the bundle it
		// fills.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		
		initData();
		initPage();
		addTitleBtn();
		// Runs after initPage has selected tab 0, so switching to index 1 fires the change
		// listener, which styles the history tab.
		if (this.isShowHistory) {
			this.tabHost.setCurrentTab(1);
		}

	}

	/**
	 * Resets all three tabs to unfocused icons and plain font color and removes the gray filter
	 * the settings case adds. Callers then highlight only the selected tab.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
		
	}

	private void initPage() {//控制，历史，设置
		Intent intent1 = new Intent(this, SceneControlActivity.class);
		intent1.putExtras(Extras);

		Intent intent2 = new Intent(this, SceneHistoryActivity.class);
		intent2.putExtras(Extras);

		Intent intent3 = new Intent(this, SceneSmartSettingsActivity.class);//设备设置页面
		intent3.putExtras(Extras);
		// TabHost.setup must run before addTab.
		tabHost.setup();

		View tabview1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		View tabview2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		
		View tabview3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabview3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// The listener is attached only after the tabs are added, and the first addTab already
		// selects tab 0. The setCurrentTab(0) below is therefore a no-op, and the control tab's
		// focused look is applied here by hand.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		// Tab tags are localized strings, and the change listener identifies tabs by comparing
		// against these same strings.
		this.tabHost.addTab(this.tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabview1)
				.setContent(intent1));
		this.tabHost.addTab(this.tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabview2)
				.setContent(intent2));
		this.tabHost.addTab(this.tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabview3)
				.setContent(intent3));

		this.tabHost.setOnTabChangedListener(this.MyTabChangedListener);
		this.tabHost.setCurrentTab(0);
		
        setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Holds the views of one inflated tab indicator so the listener can restyle it.
	 */
	public class TabwidgetHolder {
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View view) {
			content = view;
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
			View line = view.findViewById(R.id.View_tab_line);
			// The divider under each tab is painted in the focus color, so fontFocusColor must
			// already be set.
			line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
			
		}
	}

	/**
	 * Also called on every tab change. dev is replaced only when a device object with device info
	 * is found, otherwise it keeps its earlier value. The title is refreshed each time.
	 */
	public void initData() {
	    obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
		}
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}

	@Override
	protected void CallbackHandler(int what, int handle, int result) {
		super.CallbackHandler(what, handle, result);

	}

    @Override
    public void onClickImageMore() {
        // Looked up again by handle on each click rather than using the dev field.
        DevInfo dev = MyUtils.getDevByHandle(handle, this.isPhoneUser);
        if (dev != null) {
            // 设备需升级重读且尚未检查过时，记录该设备并恢复更多菜单
            if (dev.isUpgradeRead()
                    && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                restoreMoreMenu();
            }
        }
    }

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabName) {
			// Only the control tab turns the back button on; the other tabs leave it off.
			boolean isShowBack = false;
			// Reloads the device object and title on each switch.
			initData();
			clearTabImgFilter();
			if (getString(R.string.gatelock_control).equals(tabName)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);

				addTitleBtn();
				
				
				 setTabItemBackgroudColor(panelTabBgColor);
				
				isShowBack = true;

			} else if (getString(R.string.gatelock_record).equals(tabName)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				cleranTitleButton();
				
				setTabItemBackgroudColor(panelTabBgColor);
				
			} else if (getString(R.string.tab_settings).equals(tabName)) {
				// On the settings tab, the other two tabs show their focused icons tinted gray
				// rather than their plain icons. Only the settings title uses main_color, and all
				// tab backgrounds turn white.
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);

				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);

				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);

				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);

				cleranTitleButton();
				
				setTabItemBackgroudColor(Color.WHITE);
			}

			// The more menu is hidden after every tab change, whichever tab is chosen.
			setMoreMenuGone(true);
			setBackButtonVisibility(isShowBack);
		}
	};
	/**
	 * Applies one background color to all three indicators, so the strip always changes color as a
	 * whole.
	 */
	private void setTabItemBackgroudColor(int color){
	    tvTab1.content.setBackgroundColor(color);
	    tvTab2.content.setBackgroundColor(color);
	    tvTab3.content.setBackgroundColor(color);
	}
	/**
	 * Adds the edit button shown on the control tab. The listener removes it on the other tabs and
	 * adds it again when control is reselected.
	 */
	private void addTitleBtn(){
		addTitleButton(R.drawable.air_edit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rules are read at click time. A null or empty list blocks the editor and shows
				// the reminder dialog instead.
				List temp=LinkageManager.getInstance().getRules();
				if(null==temp||temp.size()==0){//如果没有关联规则，弹框提示创建
					showRemindDialog();
				}else{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SceneEditActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				}
			}
		});
	}
	
	private void showRemindDialog(){
		// Dimension resources come back in pixels and are converted to sp, since the dialog's size
		// setters are given sp values.
		float txtbigsize =getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		cDialog.setTitleSize(ScreenUtil.px2sp(this, txtbigsize),2);
		cDialog.setMsgSize(ScreenUtil.px2sp(this,getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		cDialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		// The only button just dismisses the dialog. Because the dialog is cancelable, back or an
		// outside touch closes it too.
		cDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
}
