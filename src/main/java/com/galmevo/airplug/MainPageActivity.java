/*
 * Runs the main screen after login: a three-tab host whose tabs, add-button actions and overflow
 * menu all route the user to other activities for the device picked by the integer handle from the
 * launching intent. onCreate reads that handle, builds the overflow menu (initTitle) and then the
 * tabs (initPage). Every tab switch goes through MyTabChangedListener to onPageTableChanged, which
 * rebuilds the title add button for the new tab. The shared field dev is looked up again through
 * initData before most decisions, so each action sees the current online state and capability
 * flags. Library callbacks refresh dev or show the bind-phone request dialog.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends BaseTabActivity {
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

	private String title1, title2, title3;

	/**
	 * Device handle from the launching intent's "handle" extra; it stays 0 when the intent carries
	 * no extras, and every CLib lookup and started activity uses it.
	 */
	private int handle;
	/**
	 * Extras of the launching intent, or an empty Bundle if there were none; copied into each
	 * tab's intent, so keys put here before initPage reach all three tabs.
	 */
	private Bundle Extras;
	/**
	 * Last result of CLib.DevLookup(handle); null when the lookup fails, and several paths replace
	 * it on purpose.
	 */
	private DevInfo dev = null;
	
	private boolean bind_tip=true;//是否弹出绑定回收的提示

	/**
	 * Tab tags are the tab titles, so tabId is matched against title1..title3 to underline and
	 * recolour the selected tab and reset the other two. If two titles are equal, the first
	 * matching branch wins.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			if (title1.equals(tabId)) {
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			} else if (title2.equals(tabId)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			} else if (title3.equals(tabId)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}
			// Runs after the styling so the title add button follows the tab now shown.
			onPageTableChanged(tabId);
		}
	};

	/**
	 * 标题栏添加功能按钮
	 */
	private void addTitleAddBtn() {
		addTitleButton(R.drawable.com_title_add,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current tab's tag is its title string, so the branches below compare
						// it with the same string resources that getTabTitle uses.
						String defaultTag=MainPageActivity.this.tabHost.getCurrentTabTag();
						if (DevInfo.checkLoginType(handle, MainPageActivity.this, getBaseContext())) {
							// Refreshes dev so the null, online and count checks below use current
							// state and not what was read when the screen opened.
							initData();
							if (dev == null) {
								AlertToast.showAlert(MainPageActivity.this, getString(R.string.common_err_getdata));
							}else if(!dev.is_online){
								AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_offline));
							}else {
								if (getString(R.string.tab_equipment).equals(defaultTag)) {
									if (DevInfo.DevAllowAddEq(dev)) {
										// Each limit check below runs only when the library info
										// and its limit are present, and uses >=, so a device
										// already at the maximum is refused; for example
										// num_equipment 50 with max_equipment 50 shows
										// equip_over_max.
										if(ConfigUtils.getCLibInfo()!=null
												&&ConfigUtils.getCLibInfo().limit!=null
												&&dev.num_equipment>=ConfigUtils.getCLibInfo().limit.max_equipment){
											AlertToast.showAlert(MainPageActivity.this, getString(R.string.equip_over_max));
										}else{
											Intent intent = new Intent(MainPageActivity.this, EquipSupportListActivity.class);
											// Unlike the safe tab branch, this one is reached only
											// when DevAllowAddEq allows it and it opens the list
											// with "slave_has_ir" set.
											intent.putExtra("slave_has_ir", true);
											intent.putExtra("handle", handle);
											startActivity(intent);
										}
									} else {
										AlertToast.showAlert(MainPageActivity.this, getString(R.string.equip_no_support_add));
									}
								}else if(getString(R.string.tab_camera).equals(defaultTag)){
									
								}else if(getString(R.string.tab_area).equals(defaultTag)){
									// A null areas array skips the limit check and always opens
									// the editor.
									Area[] areas=dev.areas;
									// Like the equipment branch, the limit is checked only when the
									// library info and its limit are present.
									if(areas!=null&&ConfigUtils.getCLibInfo()!=null
											&&ConfigUtils.getCLibInfo().limit!=null
											&&areas.length>=ConfigUtils.getCLibInfo().limit.max_area){
										AlertToast.showAlert(MainPageActivity.this, getString(R.string.area_full));
									}else{
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										// Opens AreaEditActivity with area handle 0 and an empty
										// area name.
										bundle.putInt("area_handle", 0);
										bundle.putInt("user_handle", handle);
										bundle.putString("area_name", "");
										intent.putExtras(bundle);
										intent.setClass(MainPageActivity.this, AreaEditActivity.class);
										startActivity(intent);
									}
								}else if(getString(R.string.tab_scene).equals(defaultTag)){
									// Same limit pattern as the area branch; a null scenes array
									// skips the check, and has_scene is still needed to open the
									// editor.
									if(dev.scenes!=null&&ConfigUtils.getCLibInfo()!=null
											&&ConfigUtils.getCLibInfo().limit!=null
											&&dev.scenes.length>=ConfigUtils.getCLibInfo().limit.max_scene){
										AlertToast.showAlert(MainPageActivity.this, getString(R.string.scene_over_max));
									}else{
										if(dev.has_scene){
											Intent intent = new Intent(MainPageActivity.this, SceneEditActivity.class);
											Bundle bundle = new Bundle();
											bundle.putInt("handle", handle);
											bundle.putInt("scene_action", 0x01);
											intent.putExtras(bundle);
											startActivity(intent);
										}else{
											AlertToast.showAlert(MainPageActivity.this, getString(R.string.scene_not_supprt));
										}
									}
								}else if (getString(R.string.tab_safe).equals(defaultTag)) {
									// No DevAllowAddEq check here; the shared equipment limit
									// applies and the list opens with "only_alarm" set.
									if(ConfigUtils.getCLibInfo()!=null
											&&ConfigUtils.getCLibInfo().limit!=null
											&&dev.num_equipment>=ConfigUtils.getCLibInfo().limit.max_equipment){
										AlertToast.showAlert(MainPageActivity.this, getString(R.string.equip_over_max));
									}else{
										Intent intent = new Intent(MainPageActivity.this, EquipSupportListActivity.class);
										intent.putExtra("only_alarm", true);
										intent.putExtra("handle", handle);
										startActivity(intent);
									}
									
								}else if (getString(R.string.health).equals(defaultTag)) {
									if(!dev.is_online){
										AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_offline));
									}else {
										if(!dev.has_belter){
											AlertToast.showAlert(MainPageActivity.this, getString(R.string.health_unsurport_health));
										}else {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putInt("action", 0x1);
											bundle.putInt("handle", handle);
											intent.putExtras(bundle);
											intent.setClass(MainPageActivity.this, HealthMemberAddActivity.class);
											startActivity(intent);
										}
									}
								}
							}
						}
					}
				});
	}

	/**
	 * 类名转换成intent
	 */
	private Intent getIntent(String clsName) {
		Intent intent = null;
		if (clsName.equals(EquipmentListActivity.class.getName())) {
			intent = new Intent(this, EquipmentListActivity.class);
		} else if (clsName.equals(CameraListActivity.class.getName())) {
			intent = new Intent(this, CameraListActivity.class);
		} else if (clsName.equals(SceneListActivity.class.getName())) {
			intent = new Intent(this, SceneListActivity.class);
		} else if (clsName.equals(AlarmLogListActivity.class.getName())) {
			intent = new Intent(this, AlarmLogListActivity.class);
		} else if (clsName.equals(AreaActivity.class.getName())) {
			intent = new Intent(this, AreaActivity.class);
		} else if (clsName.equals(HealthActivity.class.getName())) {
			intent = new Intent(this, HealthActivity.class);
		} else {
			intent = new Intent(this, EquipmentListActivity.class);
		}
		return intent;
	}

	/**
	 * 类名转换成TAG标签
	 */
	private String getTabTitle(String clsName) {
		// Starts with the equipment title so an unrecognised class name still yields a valid tag.
		String title = getString(R.string.tab_equipment);
		if (clsName.equals(EquipmentListActivity.class.getName())) {
			title = getString(R.string.tab_equipment);
		} else if (clsName.equals(CameraListActivity.class.getName())) {
			title = getString(R.string.tab_camera);
		} else if (clsName.equals(SceneListActivity.class.getName())) {
			title = getString(R.string.tab_scene);
		} else if (clsName.equals(AlarmLogListActivity.class.getName())) {
			title = getString(R.string.tab_safe);
		} else if (clsName.equals(AreaActivity.class.getName())) {
			title = getString(R.string.tab_area);
		} else if (clsName.equals(HealthActivity.class.getName())) {
			title = getString(R.string.health);
		}
		return title;
	}

	/**
	 * 初始化登陆后界面，添加tab界面显示
	 */
	private void initPage() {
		// Default tabs are equipment, camera and scene; the config below replaces them only when
		// it has at least five entries.
		Intent intent1 = new Intent(this, EquipmentListActivity.class);
		intent1.putExtras(Extras);

		Intent intent2 = new Intent(this, CameraListActivity.class);
		intent2.putExtras(Extras);

		Intent intent3 = new Intent(this, SceneListActivity.class);
		intent3.putExtras(Extras);
		

		tabHost.setup();
		title1 = getString(R.string.tab_equipment);
		title2 = getString(R.string.tab_camera);
		title3 = getString(R.string.tab_scene);

		// The first three entries choose the tabs in order; entries from index 3 on feed the
		// overflow menu in initTitle. With six entries, 0 to 2 become tabs and 3 to 5 become menu
		// items.
		String[] diy = ConfigUtils.getSystemDiy();
		if(diy!=null&&diy.length>=5){
			for (int i = 0; i < 3; i++) {
				String classname = diy[i];
				switch (i) {
				case 0:
					intent1 = getIntent(classname);
					// Extras is put in again because getIntent returns a new intent without the
					// earlier extras.
					intent1.putExtras(Extras);
					title1 = getTabTitle(classname);
					break;
				case 1:
					intent2 = getIntent(classname);
					intent2.putExtras(Extras);
					title2 = getTabTitle(classname);
					break;
				case 2:
					intent3 = getIntent(classname);
					intent3.putExtras(Extras);
					title3 = getTabTitle(classname);
					break;
				default:
					break;
				}
			}
		}

		View wapre1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initTabwidgetHolder(wapre1);
		tvTab1.tabwidget_title.setText(title1);
		tvTab1.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
		// Called by hand because the listener is not yet set when the first tab is added and
		// selected; this builds the add button for tab 1.
		onPageTableChanged(title1);

		View wapre2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initTabwidgetHolder(wapre2);
		tvTab2.tabwidget_title.setText(title2);
		tvTab2.img_line.setVisibility(View.GONE);

		View wapre3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initTabwidgetHolder(wapre3);
		tvTab3.tabwidget_title.setText(title3);
		tvTab3.img_line.setVisibility(View.GONE);


		// The title is used as both the tab tag and the text the listener and add button compare
		// against.
		tabHost.addTab(tabHost.newTabSpec(title1).setIndicator(wapre1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(title2).setIndicator(wapre2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(title3).setIndicator(wapre3).setContent(intent3));

		// Set after the tabs are added, so adding them and setCurrentTab(0) do not call the
		// listener here.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}

	/**
	 * 初始化更多列表
	 */
	private void initTitle() {
		UserInfo userInfo = CLib.UserLookup(handle);//获取当前用户信息
		List<MoreMenuData> arrays = new ArrayList<MoreMenuData>();
		// The first menu item is named after the device sub type when dev is known; its click is
		// matched with is_gateway_title, not by fixed text, for this reason.
		String title=getString(R.string.control_center);
		if(dev!=null){
			title=SlaveStatInfo.getDevInfoTitle(MainPageActivity.this, dev.sub_type);
		}
		arrays.add(new MoreMenuData(R.drawable.fun_dev_control_center,title));
		arrays.add(new MoreMenuData(R.drawable.fun_dev_color_blue,getString(R.string.my_device)));
		// Read through Config.getInstance, while initPage reads ConfigUtils.getSystemDiy; the menu
		// takes the same list from index 3 on, after the three tab slots.
		String[] diy = Config.getInstance(this).getSystemDiy();
		if(diy!=null&&diy.length>=5){
			for (int i = 3; i < diy.length; i++) {
				String classname = diy[i];
				if (classname.equals(EquipmentListActivity.class.getName())) {
					arrays.add(new MoreMenuData(R.drawable.fun_eq_color,getString(R.string.tab_equipment)));
				} else if (classname.equals(CameraListActivity.class.getName())) {
					arrays.add(new MoreMenuData(R.drawable.fun_video_color,getString(R.string.tab_camera)));
				} else if (classname.equals(SceneListActivity.class.getName())) {
					arrays.add(new MoreMenuData(R.drawable.fun_scene_color,getString(R.string.tab_scene)));
				} else if (classname.equals(AlarmLogListActivity.class.getName())) {
					arrays.add(new MoreMenuData(R.drawable.fun_safe_color,getString(R.string.tab_safe)));
				} else if (classname.equals(AreaActivity.class.getName())) {
					arrays.add(new MoreMenuData(R.drawable.sys_area,getString(R.string.tab_area)));
				} else if (classname.equals(HealthActivity.class.getName())) {
					// Health appears only for devices with has_belter; otherwise the entry is
					// dropped and its item is not shown.
					if(dev!=null&&dev.has_belter)
						arrays.add(new MoreMenuData(R.drawable.fun_health_color,getString(R.string.health)));
				} 
			}
		}else{
			// Without a usable config the menu adds safe, area and, for has_belter devices,
			// health, the pages not among the default tabs.
			arrays.add(new MoreMenuData(R.drawable.fun_safe_color,getString(R.string.tab_safe))); 
			arrays.add(new MoreMenuData(R.drawable.sys_area,getString(R.string.tab_area))); 
			if(dev!=null&&dev.has_belter)
				arrays.add(new MoreMenuData(R.drawable.fun_health_color,getString(R.string.health))); 
		}
		arrays.add(new MoreMenuData(R.drawable.sys_add_open,getString(R.string.sys_settings_diy))); 
		arrays.add(new MoreMenuData(R.drawable.fun_sys_user,getString(R.string.alarm_phone_management)));
		arrays.add(new MoreMenuData(R.drawable.sys_bind_phone,getString(R.string.more_secrety)));
		arrays.add(new MoreMenuData(R.drawable.fun_set_color,getString(R.string.system_settings)));
		arrays.add(new MoreMenuData(R.drawable.sys_us,getString(R.string.sys_settings_about))); 
		// Phone users get a phone_main_title item; everyone else gets phone_more_exit. Both are
		// matched below by text.
		if(userInfo!=null&&userInfo.is_phone_user)
			arrays.add(new MoreMenuData(R.drawable.set_logout,getString(R.string.phone_main_title))); 
		else
			arrays.add(new MoreMenuData(R.drawable.set_logout,getString(R.string.phone_more_exit))); 

		setMoreMenu(true,arrays, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int pos, CharSequence ItemText) {
				// Items are matched by their visible text, so each menu string must stay distinct
				// from the others.
				initData();
				if (SlaveStatInfo.is_gateway_title(MainPageActivity.this, ItemText)) {
					if (null == dev) {
						return;
					}
					Slave slave = null;
					if (dev.objs != null){
						// The gateway slave sits at idx_slave in dev.objs; its details page opens
						// only when its status is 2, otherwise the offline toast is shown.
						slave = (Slave) dev.objs[dev.idx_slave];
					}
					if(slave!=null&&slave.status==2){
						Intent intent = new Intent(MainPageActivity.this, DevInfoActivity.class);
						intent.putExtra("slave_handle", slave.handle);
						intent.putExtra("slave_sn", slave.sn);
						intent.putExtra("slave_name", slave.name);
						intent.putExtra("slave_type", slave.dev_type);
						startActivity(intent);
					}else
						AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_offline));
				}else if(ItemText.equals(getString(R.string.my_device))){
					if (null == dev) {
						return;
					}else{
						// Slave list opens only when the device reports at least one slave.
						if(dev.num_slave>0){
							Intent intent = new Intent(MainPageActivity.this, SlaveListActivity.class);
							intent.putExtra("handle", handle);
							startActivity(intent);
						}else{
							AlertToast.showAlert(MainPageActivity.this, getString(R.string.slave_no_slave));
						}
					}
				}else if(ItemText.equals(getString(R.string.tab_equipment))){
					Intent intent = new Intent(MainPageActivity.this, EquipmentListActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(ItemText.equals(getString(R.string.tab_camera))){
					Intent intent = new Intent(MainPageActivity.this, CameraListActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(ItemText.equals(getString(R.string.tab_scene))){
					Intent intent = new Intent(MainPageActivity.this, SceneListActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(ItemText.equals(getString(R.string.tab_safe))){
					Intent intent = new Intent(MainPageActivity.this, AlarmLogListActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(ItemText.equals(getString(R.string.health))){
					Intent intent = new Intent(MainPageActivity.this, HealthActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if (ItemText.equals(getString(R.string.alarm_phone_management))) {
					Intent intent = new Intent(MainPageActivity.this, AlarmPhoneManagementActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if (ItemText.equals(getString(R.string.more_secrety))) {
					// Looks dev up directly and, unlike initData, does not update the title.
					dev=CLib.DevLookup(handle);
					if(dev!=null){
						int login_type=dev.login_type;
						if(dev.net_type==DevInfo.NT_DEVICE_OFFLINE){
							AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_off_line));
						}else{
							Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));
							// Unbound and normal logins open the bind tip page with their login
							// type; bound logins open the bind tab page; any other login type does
							// nothing.
							if(login_type==DevInfo.LT_UNBIND||login_type==DevInfo.LT_NORMAL){
								Intent intent = new Intent(MainPageActivity.this, BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", login_type);
								startActivity(intent);
							}else if(login_type==DevInfo.LT_BIND){
								Intent intent = new Intent(MainPageActivity.this, BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								startActivity(intent);
							}
						}
					}
				}else if(ItemText.equals(getString(R.string.tab_area))){
					Intent intent = new Intent(MainPageActivity.this, AreaActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(ItemText.equals(getString(R.string.systems_management))){
					Intent intent = new Intent(MainPageActivity.this, SystemManageActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if (ItemText.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(MainPageActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if (ItemText.equals(getString(R.string.phone_more_exit))) {
					Intent intent = new Intent(MainPageActivity.this, 
							SwitchAccountActivity.class);
					// The username is added only when the user lookup succeeds; the switch page
					// still opens without it.
					UserInfo userInfo = CLib.UserLookup(handle);//获取当前用户信息
					if(userInfo!=null){
						intent.putExtra("handle", handle);
						intent.putExtra("username", userInfo.username);
					}
					startActivity(intent);
					// Finishing closes the main page, so the account switch page replaces it in
					// the back stack.
					finish();
				}else if (ItemText.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(MainPageActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}else if (ItemText.equals(getString(R.string.sys_settings_diy))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(MainPageActivity.this, SystemDiyActivity.class);
					startActivity(intent);
				}else if(ItemText.equals(getString(R.string.phone_main_title))){
					// Sets the shared BaseActivity flag before closing this page.
					BaseActivity.showBindTip=true;
					finish();
				}
			}
		});
		// 标题按钮
		addTitleAddBtn();
		setTitle(getString(R.string.app_name));
	}

	/**
	 * 转换tab界面，标题按钮刷新
	 */
	private void onPageTableChanged(String title) {
		// Refreshes dev first, so each check below uses the current capability flags, and clears
		// the old buttons so only this tab's button remains.
		initData();
		cleranTitleButton();
		if (title.equals(getString(R.string.tab_safe))) {
			if (null != this.dev) {
				if (this.dev.has_alarm)
					addTitleAddBtn();
			}
		} else if (title.equals(getString(R.string.tab_equipment))) {
			if (null != this.dev) {
				// Equipment uses the same DevAllowAddEq rule as the click handler, so the button
				// is shown only when adding can go ahead.
				if (DevInfo.DevAllowAddEq(dev))
					addTitleAddBtn();
			}
		}else if(title.equals(getString(R.string.tab_area))){
			if (null != this.dev) {
				if(this.dev.has_area)
					addTitleAddBtn();
			}
		}else if(title.equals(getString(R.string.tab_camera))){
			
		}else if(title.equals(getString(R.string.tab_scene))){
			if (null != this.dev) {
				if(this.dev.has_scene)
					addTitleAddBtn();
			}
		}else if (title.equals(getString(R.string.health))) {
			// Looks dev up again right after initData; the has_belter check then uses that result.
			dev=CLib.DevLookup(handle);
			if (null != this.dev) {
				if (this.dev.has_belter) {
					addTitleAddBtn();
				}
			}
		}
	}

	/**
	 * tab 选项卡的内部类
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		/**
		 * With a null view both fields stay null, and the callers that set text or visibility
		 * right after would fail.
		 */
		public void initTabwidgetHolder(View src) {
			if (src != null) {
				tabwidget_title = (TextView) src.findViewById(R.id.TextView_tabwidget_title);
				img_line = (ImageView) src.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}

	@Override
	public void CallbackHandler(int msg, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", msg, obj_handle,callback_handle));
		// The base class handles the event first; this class then reacts only to the two events
		// below.
		super.CallbackHandler(msg, obj_handle, callback_handle);
		Log.Annotation.e("收到事件, event = " + msg);
		switch (msg) {
			case CLib.UE_INFO_MODIFY:
				// An info change refreshes dev and, if the device is found, the title.
				initData();
				break;
			case CLib.UE_BIND_PHONE_REQUEST_LIST:
				// Shows the pending bind-phone requests; onCreate asks for them with
				// ClUserBindPhoneRequestQuery when the device's login type is LT_BIND.
				showBindTips();
				break;
			default:
				break;
		}
	}

	public void initData() {
		// When the lookup fails dev becomes null and the title keeps its last value.
		dev = CLib.DevLookup(handle);
		if (null != dev) {
			setTitle(dev.getShowNickorName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		// This is the no-argument Activity.getIntent(), not the String overload in this class.
		Extras = getIntent().getExtras();
		if (null == Extras) {
			Extras = new Bundle();
		}else{
			handle = Extras.getInt("handle", 0);
		}
		dev = CLib.DevLookup(handle);
		// Must be set before initPage copies Extras into the tab intents, so every tab gets
		// "ShowTitle" false.
		Extras.putBoolean("ShowTitle", false);
		// initTitle runs before initPage because initPage then clears and rebuilds the add button
		// for the first tab.
		initTitle();
		initPage();
		if (dev != null) {
			setTitle(dev.getShowNickorName());
			if(dev.login_type==DevInfo.LT_BIND){
				CLib.ClUserBindPhoneRequestQuery(handle);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) opens the home screen; the event is still
		// passed to the base class, whose result is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			//在主界面点击返回键返回桌面  即回到手机桌面
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes dev and the title each time the page becomes visible again, for example after
		// a child page changed the device.
		initData();
	}

	public void showBindTips() {
		// bind_tip is not changed anywhere in this class, so the dialog depends only on the list
		// being returned and having items.
		BindPhone bindPhone = CLib.ClUserGetBindPhoneRequestList(handle);
		if(bindPhone != null && bind_tip){// 绑定回收
			if(bindPhone.items != null){
				String msg_swap = getString(R.string.bind_resave_tip);
				// "XX" in the tip is replaced with the request count; three items give "3". An
				// empty array still shows the dialog with 0, while a null array shows nothing.
				msg_swap = msg_swap.replace("XX", bindPhone.items.length + "");
				msg_swap = msg_swap + getString(R.string.bind_phone_apply);
				new CustomDialog(MainPageActivity.this)
						.setTitle(getString(R.string.common_prompt))
						.setMessage(msg_swap)
						.setPositiveButton(getString(R.string.common_ok), null)
						.show();
			}
		}
	}
}
