/*
 * Tracks devices whose firmware upgrade is ready and reflects that in a device's more-menu.
 * devUpCallBack reacts to login events: going online requests an upgrade check in the current
 * language, an upgrade-ready event stores the device state and object handle under the device
 * handle, and logout or offline removes them. The menu methods insert an upgrade entry, open
 * DevControlledUpgradeActivity when it is picked, and show or hide a "New" badge or button image
 * depending on whether state is stored; most of them also pass the call on to CmtMsgManager. One
 * shared instance is kept, and the two static maps are read and written under that instance's
 * lock.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.CmtMsgManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.BadgeView;
import com.ixnezo.view.MoreMenuData;
import com.galmevo.airplug.DevControlledUpgradeActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class DevUpgradeInfo {
	private static DevUpgradeInfo _instance = null;
	/**
	 * Both maps are keyed by device handle and are created on the first getInstance call, so they
	 * are null before it.
	 */
	public static SparseArray<DevStateInfo> readyUpgradeDev = null;
	public static SparseArray<Integer> readyUpgradeDevObjecthandle = null;
	
	private static final int LANGUAGE_ZH = 0x01;
	private static final int LANGUAGE_EN = 0x02;
	
	private int language = LANGUAGE_ZH;
	private Context context = null;
	private BitmapUtils bitmapUtils = null;
	private View menuItemView = null;
	private BadgeView devUpIconBadge = null;
	
	private CmtMsgManager cmtManager = null;
	
	private DevUpgradeInfo() {}
	
	/**
	 * Creates the singleton on first use. On every call it also replaces the stored context,
	 * re-reads the language, and fetches BitmapUtils and CmtMsgManager again for the given
	 * context.
	 */
	@SuppressLint("UseSparseArrays")
	public static DevUpgradeInfo getInstance(Context ctx) {
		if(_instance == null) {
			_instance = new DevUpgradeInfo();
			readyUpgradeDev = new SparseArray<DevStateInfo>();
			readyUpgradeDevObjecthandle = new SparseArray<Integer>();
		}
		_instance.context = ctx;
		_instance.init(ctx);
		_instance.bitmapUtils = BitmapUtils.getInstance(ctx);
		_instance.cmtManager =  CmtMsgManager.getInstance(ctx);
		return _instance;
	}
	
	/**
	 * Only "en" and "zh" change the language. Any other value keeps the previous setting, which
	 * starts as LANGUAGE_ZH.
	 */
	private void init(Context ctx) {
		String lang = Config.getInstance(ctx).getLanguage();
		if(lang.equals("en")) {
			language = LANGUAGE_EN;
		}
		else if(lang.equals("zh")) {
			language = LANGUAGE_ZH;
		}
	}
	
	/**
	 * Builds the badge lazily on the given view and shows it only while it is hidden, so repeated
	 * refreshes leave a visible badge alone.
	 */
	private void showDevUpViewIconNew(View icon) {
		if(devUpIconBadge == null) {
			devUpIconBadge = new BadgeView(context, icon);
			devUpIconBadge.setText("New");
		}
		if(!devUpIconBadge.isShown()) {
			devUpIconBadge.show();
		}
	}
	
	/**
	 * Here toggle hides the badge, because it is only reached while the badge is shown.
	 */
	private void dismissDevUpViewIconNew() {
		if(devUpIconBadge != null) {
			if(devUpIconBadge.isShown()) {
				devUpIconBadge.toggle();
			}
		}
	}
	
	public void resetDevStateInfos(int handle) {
		synchronized(this) {
			readyUpgradeDev.remove(handle);
			readyUpgradeDevObjecthandle.remove(handle);
		}
	}
	
	public DevStateInfo getUpgradeDevInfo(int handle) {
		synchronized(this) {
			DevStateInfo info = null;
			if(readyUpgradeDev.size() > 0) {
				info = readyUpgradeDev.get(handle);
			}
			return info;
		}
	}
	
	/**
	 * Returns 0 instead of null when nothing is stored for the handle or the map is empty.
	 */
	public int getUpgradeDevObjhandle(int handle) {
		synchronized(this) {
			Integer objhandle = 0;
			if(readyUpgradeDevObjecthandle.size() > 0) {
				objhandle = readyUpgradeDevObjecthandle.get(handle);
				if(objhandle == null)
					objhandle = 0;
			}
			
			return objhandle;
		}
	}
	
	/**
	 * When the list has more than one item, the upgrade entry goes two places before the end; for
	 * example, size 5 inserts at index 3. Otherwise it is appended. CmtMsgManager then adds its
	 * own entries.
	 */
	public void setDevUpMenuItem(Context ctx, List<MoreMenuData> dataList, int devHandle) {
		if(dataList != null) {
			int idx = dataList.size();
			int drawableId = R.drawable.dev_upgrade;
			MoreMenuData menuData = new MoreMenuData(drawableId, ctx.getString(R.string.dev_firmware_upgrade));
			if(idx > 1) {
				dataList.add(idx - 2, menuData);
			}
			else {
				dataList.add(menuData);
			}
			cmtManager.setCmtMsgMenuItem(ctx, dataList, devHandle);
		}
		
	}
	
	/**
	 * Opens the upgrade page, passing the handle under "dev_upgrade_handle", only when the title
	 * matches the localized upgrade label. The title is passed on to CmtMsgManager either way.
	 */
	public void setDevUpMenuItemSkipEv(Activity ctx, String title, int devHandle) {
		if(title.equals(ctx.getString(R.string.dev_firmware_upgrade))) {
			Intent it = new Intent(ctx, DevControlledUpgradeActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("dev_upgrade_handle", devHandle);
			it.putExtras(bd);
			ctx.startActivity(it);
		}
		cmtManager.setCmtMsgMenuItemSkipEv(ctx, title, devHandle);
	}
	
	/**
	 * Remembers the view of the upgrade entry. If the view differs from the one seen before, the
	 * badge is dropped so the next refresh builds a new badge on that view.
	 */
	public void getDevUpMenuItemCallBack(View menuItem, String title) {
		if(title != null) {
			if(title.equals(context.getString(R.string.dev_firmware_upgrade))) {
				if(this.menuItemView != menuItem) {
					devUpIconBadge = null;
				}
				this.menuItemView = menuItem;
			}
			cmtManager.getCmtMsgMenuItemCallBack(menuItem, title);
		}
	}
	
	/**
	 * Leaves the badge untouched until getDevUpMenuItemCallBack has supplied a view.
	 */
	public void refreshDevUpMenuItem(Context ctx, int devHandle) {
		if(menuItemView != null) {
			if(getUpgradeDevInfo(devHandle) != null) {
				showDevUpViewIconNew(menuItemView);
			}
			else {
				dismissDevUpViewIconNew();
			}
		}
		
		cmtManager.refreshCmtMsgMenuItem(ctx, devHandle);
	}

	/**
	 * When an upgrade is ready, the button shows the "new" more icon and CmtMsgManager is skipped.
	 * Otherwise the plain icon is set and CmtMsgManager may update the button further.
	 */
	public void refreshDevUpMenuButton(Context ctx, Button btn, int devHandle) {
		if(getUpgradeDevInfo(devHandle) != null) {
			if(btn != null) {
				bitmapUtils.display(btn, R.drawable.com_access_more_new);
			}
		}
		else {
			if(btn != null) {
				bitmapUtils.display(btn, R.drawable.com_access_more);
				cmtManager.refreshCmtMsgMenuButton(ctx, btn, devHandle);
			}
		}
	}
	
	public void devUpCallBack(int cmd, int eventHandle, int handle) {
		switch(cmd) {
		// Logout and offline both clear any stored upgrade state for the event handle.
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
			resetDevStateInfos(eventHandle);
			break;
		case CLib.UE_LOGIN_ONLINE:
			UserInfo usrInfo = CLib.UserLookup(eventHandle);
			// An upgrade check is requested only for a logged-in user whose device lookup
			// succeeds.
			if(usrInfo != null && usrInfo.is_login) {
				DevInfo devInfo = CLib.DevLookup(eventHandle);
				if(devInfo == null)
					break;
				CLib.ClDevUpgradeCheck(eventHandle, language);
			}
			break;
		case CLib.UE_DEV_UPGRADE_READY:
			//更新设备固件状态
			DevInfo info = CLib.DevLookupbyObjectHandle(eventHandle);
			if(info == null)
				break;
			DevStateInfo stateInfo = CLib.ClGetDevStateInfo(eventHandle);
			if(stateInfo != null) {
				synchronized(this) {
					//更新设备固件状态信息
					readyUpgradeDevObjecthandle.put(info.handle, eventHandle);
					readyUpgradeDev.put(info.handle, stateInfo);
				}
			}
			break;
		default:
			break;
		}
	}
}
