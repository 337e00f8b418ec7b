/*
 * Hosts a tabbed screen for a gas sensor device. onCreate reads the device handle from the
 * launching intent and packs it into a shared Extras bundle. It then builds one tab per entry in
 * classes, and each tab's activity is started with an intent carrying that bundle. Tab indicators
 * are inflated into TabwidgetHolder objects, which are tinted gray and then highlighted for the
 * selected tab, at setup and on each tab change. initData looks up the device object by handle and
 * sets the title; it runs on create, on every tab change and on each start.
 */
package com.galmevo.rf.gassensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorHistoryActivity;

public class GasTabActivity extends BaseTabActivity
{
	// 用于比较底部导航的状态
	private String currentPage;
	/**
	 * Tab titles, which also serve as the tab spec ids, so onTabChanged identifies the selected
	 * tab by comparing its id with these strings; filled in onCreate from string resources.
	 */
	private String[] tabStrings;
	//底部图片
	private int[] tabImgs = new int[] { R.drawable.rf_ds_tab_panel, R.drawable.rf_ds_tab_his };
	/**
	 * Highlighted icons, indexed like tabImgs; setCurrentTabImg swaps one in for the selected tab.
	 */
	private int[] tabSelectImgs = new int[] { R.drawable.rf_ds_tab_panel_foc, R.drawable.rf_ds_tab_his_foc };
	private int devInfoImgId = R.drawable.rf_gas_info;
	
	/**
	 * Activities shown as tab contents, in tab order; initPage creates one tab per entry, matched
	 * by index to tabStrings and tabImgs.
	 */
	private Class<?>[] classes = { GasControlActivity.class, WaterSensorHistoryActivity.class };
	
	/**
	 * Device handle from the launch extras, 0 when absent; initData and onClickImageMore use it to
	 * look up the device.
	 */
	private int handle;
	private int devType;
	private boolean isPhoneUser = false;
	private Obj obj;
	/**
	 * Bundle handed to every tab activity; holds the handle and, when obj is a slave with rf data,
	 * its device type and serial number.
	 */
	private	Bundle Extras;
	/**
	 * When true, onCreate switches to the second tab after setup, so the screen opens on the
	 * history page.
	 */
	private boolean isShowHistory;
	
	//消息提示方式设置
	private SoundUtls soundUtls;
	
	//更多菜单
	private PopMenu mMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tabStrings = new String[] { getString(R.string.heating_control_title), getString(R.string.title_hisrec) };

		initUtls();
		setContentView(R.layout.viewpager);
		cleranTitleButton();

		// With no extras, an empty bundle makes the getInt and getBoolean calls below return their
		// defaults (handle 0, no history).
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			bundle = new Bundle();
		if (Extras == null)
			Extras = new Bundle();
		handle = bundle.getInt("handle", 0);
		isShowHistory = bundle.getBoolean("is_show_history", false);
		Extras.putInt("handle", handle);
		// The cast treats obj as a Slave; type and serial are added only when it is non-null and
		// has rf data.
		if (obj != null) {
			if (((Slave)obj).rfdev != null) {
				devType = ((Slave)obj).rfdev.dev_type;
				Extras.putInt("devType", devType);
				Extras.putLong("sn", obj.sn);
			}
		}
		// Provisional title; initData below replaces it with the device name, or an empty string
		// when no device is found.
		setTitle(tabStrings[0]);
		
		initPage();
		initData();
		// initPage has set currentPage to the first tab's title, so the more button is added when
		// the screen starts on the first tab.
		if (currentPage == null || tabStrings[0].equals(currentPage)) {
			initMoreMenu();
		}
		
		// Changing the current tab here fires MyTabChangedListener, which updates the highlight
		// and the title buttons for the second tab.
		if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
	}

	private void initUtls() {
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}
	
	/**
	 * Resets the icon tint and title color of every created tab indicator to gray; callers then
	 * recolor the selected one with main_color.
	 */
	private void clearTabImgFilter() {
		if (tvTab1 != null) {
			tvTab1.img_line.setColorFilter(main_gray_color);
			tvTab1.tabwidget_title.setTextColor(main_gray_color);
		}
		
		if (tvTab2 != null) {
			tvTab2.img_line.setColorFilter(main_gray_color);
			tvTab2.tabwidget_title.setTextColor(main_gray_color);
		}
		
		if (tvTab3 != null) {
			tvTab3.img_line.setColorFilter(main_gray_color);
			tvTab3.tabwidget_title.setTextColor(main_gray_color);
		}
		
		if (tvTab4 != null) {
			tvTab4.img_line.setColorFilter(main_gray_color);
			tvTab4.tabwidget_title.setTextColor(main_gray_color);
		}
	}
	
	/**
	 * Adds a title button whose first click builds the pop menu and whose later clicks reuse it;
	 * choosing the device info item opens the slave info page only when obj has been loaded.
	 */
	private void initMoreMenu() {
		this.addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenu == null) {
					mMenu = new PopMenu(GasTabActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						public void onItemClick(String title) {
							if (getString(R.string.dev_info_title).equals(title)) {
								if (obj != null) {
									UIHelper.showSlaveInfoPage(GasTabActivity.this, obj);
								}
							} 
						}});
				}
				mMenu.show(v);
			}
		});
	}
	
	/**
	 * Keeps the title and icon views of one inflated tab indicator, so the selection code can
	 * recolor them later.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;

		/**
		 * 初始化holder的控件
		 * 
		 * @param v
		 *            布局
		 */
		public void initHolderView(View v)
		{
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	private TabwidgetHolder tvTab1, tvTab2, tvTab3, tvTab4;

	/**
	 * Builds one intent per classes entry, each carrying Extras, then one inflated indicator and
	 * tab per intent, in order; with the two classes here only tvTab1 and tvTab2 are created.
	 */
	private void initPage()
	{
		currentPage = tabStrings[0];
		if (classes != null)
		{
			Intent intent0 = null;
			Intent intent1 = null;
			Intent intent2 = null;
			Intent intent3 = null;
			
			if (classes.length >= 1) {
				intent0 = new Intent(this, classes[0]);
				intent0.putExtras(Extras);
			}
			if (classes.length >= 2) {
				intent1 = new Intent(this, classes[1]);
				intent1.putExtras(Extras);
			}
			if (classes.length >= 3) {
				intent2 = new Intent(this, classes[2]);
				intent2.putExtras(Extras);
			}
			if (classes.length >= 4) {
				intent3 = new Intent(this, classes[3]);
				intent3.putExtras(Extras);
			}

			tabHost.setup();
			
			if (intent0 != null) {
				View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab1 = new TabwidgetHolder();
				tvTab1.initHolderView(v);
				tvTab1.tabwidget_title.setText(tabStrings[0]);
				tvTab1.img_line.setImageResource(tabImgs[0]);
				tabHost.addTab(tabHost.newTabSpec(tabStrings[0]).setIndicator(v).setContent(intent0));
			}
			
			if (intent1 != null) {
				View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab2 = new TabwidgetHolder();
				tvTab2.initHolderView(v);
				tvTab2.tabwidget_title.setText(tabStrings[1]);
				tvTab2.img_line.setImageResource(tabImgs[1]);
				tabHost.addTab(tabHost.newTabSpec(tabStrings[1]).setIndicator(v).setContent(intent1));
			}

			if (intent2 != null) {
				View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab3 = new TabwidgetHolder();
				tvTab3.initHolderView(v);
				tvTab3.tabwidget_title.setText(tabStrings[2]);
				tvTab3.img_line.setImageResource(tabImgs[2]);
				tabHost.addTab(tabHost.newTabSpec(tabStrings[2]).setIndicator(v).setContent(intent2));
			}

			if (intent2 != null) {
				View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
				tvTab4 = new TabwidgetHolder();
				tvTab4.initHolderView(v);
				tvTab4.tabwidget_title.setText(tabStrings[3]);
				tvTab4.img_line.setImageResource(tabImgs[3]);
				tabHost.addTab(tabHost.newTabSpec(tabStrings[3]).setIndicator(v).setContent(intent3));
			}

			// Gray out all tabs, then highlight the first to match the tab selected below.
			clearTabImgFilter();
			tvTab1.tabwidget_title.setTextColor(main_color);
			tvTab1.img_line.setColorFilter(main_color);
			tabHost.setOnTabChangedListener(MyTabChangedListener);
			tabHost.setCurrentTab(0);
			setCurrentTabImg(0);
		}
	}
	
	/**
	 * Puts the normal icon back on every created indicator, then gives the tab at index its
	 * highlighted icon. For example, index 1 leaves tvTab1 on rf_ds_tab_panel and gives tvTab2
	 * rf_ds_tab_his_foc. Any index outside 0 to 3 leaves no tab highlighted.
	 */
	private void setCurrentTabImg(int index) {
		if (tvTab1 != null)
			tvTab1.img_line.setImageResource(tabImgs[0]);
		if (tvTab2 != null)
			tvTab2.img_line.setImageResource(tabImgs[1]);
		if (tvTab3 != null)
			tvTab3.img_line.setImageResource(tabImgs[2]);
		if (tvTab4 != null)
			tvTab4.img_line.setImageResource(tabImgs[3]);

		switch (index) {
			case 0:
				if (tvTab1 != null)
					tvTab1.img_line.setImageResource(tabSelectImgs[0]);
				break;
			case 1:
				if (tvTab2 != null)
					tvTab2.img_line.setImageResource(tabSelectImgs[1]);
				break;
			case 2:
				if (tvTab3 != null)
					tvTab3.img_line.setImageResource(tabSelectImgs[2]);
				break;
			case 3:
				if (tvTab4 != null)
					tvTab4.img_line.setImageResource(tabSelectImgs[3]);
				break;
		}
	}
	
	/**
	 * Reloads obj from UserManager by handle; a null result gives an empty title.
	 */
	public void initData() {
		obj = UserManager.getObjByHandle(handle,isPhoneUser);
		setTitle(obj == null ? "" : obj.getObjName());
	}
	
	@Override
	public void onClickImageMore()
    {
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		// Runs restoreMoreMenu once per device serial: the serial is recorded in
		// DevUpgradeRunCheck, so later clicks skip this step while that record is kept.
		if (dev != null && dev.isUpgradeRead() && DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn) == false) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
    }
	   
	/**
	 * 底部标签切换，更新标签高亮和标题按钮
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		// tabId is the tab spec tag, i.e. one of the titles in tabStrings.
		public void onTabChanged(String tabId) {
			currentPage = tabId;
			initData();
			boolean back_visible = true;
			boolean more_visible = false;
			
			clearTabImgFilter();
			// Title buttons are cleared first, then re-shown below: the first tab gets both the
			// back and the more button, and every other tab gets neither.
			cleranTitleButton();
			if (tabStrings[0].equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);

				more_visible = true;
				
			} else if (tabStrings[1].equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);

				back_visible = false;
				more_visible = false;
			} else if (tabStrings[2].equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);

				back_visible = false;
				more_visible = false;
			} else {
				if (tabStrings[3].equals(tabId)) {
					setCurrentTabImg(3);
					tvTab4.img_line.setColorFilter(main_color);
					tvTab4.tabwidget_title.setTextColor(main_color);
				}

				back_visible = false;
				more_visible = false;
			}
			setBackButtonVisibility(back_visible);
			setMoreMenuVisible(more_visible);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool created in initUtls.
		soundUtls.release();
	}
				
	@Override
    protected void onStart() 
    {
		super.onStart();
		// Reloads obj and the title each time the activity becomes visible again, for example on
		// returning from the device info page.
		initData();
    }
}
