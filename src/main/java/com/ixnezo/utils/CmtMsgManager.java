/*
 * Stores per-device message records in local SQLite tables keyed by the device sn string, fetches
 * missing ones through CLib, and drives the menu indicators that reflect them. One shared instance
 * holds the latest context, a bitmap helper, the database helper, and the registered menu view
 * with its badge. compareReportId asks getMaxReortId for each stored report id, which also records
 * the remote maximum, then sends one query for any sources that are behind. insertCmtMsgs writes
 * the returned messages. The menu helpers read counts from the tables to pick the button image,
 * add a menu entry and show or hide the badge. getCmtMsgMenuItemCallBack must register the view
 * before refreshCmtMsgMenuItem can badge it.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CmtNotifyRequestItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.NotifyMsg;
import com.ixnezo.view.BadgeView;
import com.ixnezo.view.MoreMenuData;
import com.galmevo.airplug.MyNoticeActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * cmt消息管理器
 */
public class CmtMsgManager {
	/**
	 * 无数据
	 */
	public static final int NO_DATA = 0;
	/**
	 * 最大请求条数
	 */
	public static final int MAX_MSG_REQUEST = 100;
	/**
	 * Replaced on every getInstance call, so database and resource calls use whichever context was
	 * passed last.
	 */
	private Context context;
	private static CmtMsgManager _instance;
	/**
	 * Rebuilt from the latest context on each getInstance call and used only to set the menu
	 * button image.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * 存储数据库帮助类
	 */
	private static SQLiteHelper sqLite;
	/**
	 * 通用菜单小圆点
	 */
	private BadgeView cmtViewNewIcon;
	/**
	 * 菜单按钮view
	 */
	private View menuItemView;

	/**
	 * Private, so callers get the one shared object from the getInstance overloads.
	 */
	private CmtMsgManager() {
		
	}

	/**
	 * Calls toggle only while the badge is shown, so a badge that is hidden or was never created
	 * is left alone.
	 */
	private void dismissCmtViewIconNew() {
		if (cmtViewNewIcon != null) {
			if (cmtViewNewIcon.isShown()) {
				cmtViewNewIcon.toggle();
			}
		}
	}

	/**
	 * Creates the shared instance and database helper on the first call, then on every call
	 * rebinds the context and bitmap helper. The other overloads go through here first.
	 */
	public static CmtMsgManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new CmtMsgManager();
		}
		if (sqLite == null) {
			sqLite = SQLiteHelper.getInstance();
		}
		_instance.context = context;
		_instance.bitmapUtils = BitmapUtils.getInstance(context);
		return _instance;
	}

	/**
	 * <b>function:</b> 获取实例，并为设备创建cmt消息表
	 * 
	 * @param context
	 * @param devHandle
	 * @return CmtMsgManager
	 */
	public static CmtMsgManager getInstance(Context context, int devHandle) {
		getInstance(context);
		// If the handle gives no device, no table is created, but the instance is still returned.
		DevInfo devInfo = CLib.DevLookup(devHandle);
		if (devInfo != null) {
			// The table key is the device sn as a decimal string, the same key the insert and
			// count methods use.
			sqLite.createCmtTable(context, devInfo.sn + "");
		}
		return _instance;
	}

	/**
	 * <b>function:</b> 获取实例
	 * 
	 * @param context
	 * @param devInfo
	 * @return CmtMsgManager
	 */
	public static CmtMsgManager getInstance(Context context, DevInfo devInfo) {
		getInstance(context);
		if (devInfo != null) {
			sqLite.createCmtTable(context, devInfo.sn + "");
		}
		return _instance;

	}

	/**
	 * 用于获取cmt msg
	 * 
	 * @param devHandle
	 * @param sn
	 * @param request_id
	 */
	public void CmtMsgCallback(int devHandle, int sn, int request_id) {
	}

	/**
	 * <b>function:用于查询cmt</b>
	 * 
	 * @param cmtSnArray
	 * @param devHandle
	 */
	public void compareReportId(long[][] cmtSnArray, int devHandle) {
		if (cmtSnArray != null) {
			ArrayList<CmtNotifyRequestItem> requestItems = new ArrayList<CmtNotifyRequestItem>();
			// Each row is {message source sn, remote highest report id}. Example: stored 40,
			// remote 55: getMaxReortId raises the stored id to 55 and returns 40, so an item
			// asking from 40 is queued. Stored 60, remote 55: it returns 60 and nothing is queued.
			for (int i = 0; i < cmtSnArray.length; i++) {
				long localReort = getMaxReortId(devHandle, cmtSnArray[i][0]
						+ "", cmtSnArray[i][1]);
				// With no stored row the local id comes back as 0, so any positive remote id
				// triggers a request from 0.
				if (cmtSnArray[i][1] > localReort) {
					CmtNotifyRequestItem requestItem = new CmtNotifyRequestItem();
					requestItem.cmt_sn = cmtSnArray[i][0];
					requestItem.report_id_begin = localReort;
					requestItem.report_id_end = 0;
					requestItem.is_descending = 0;
					requestItem.query_cnt = 100;
					requestItems.add(requestItem);
				}
			}
			// All lagging sources go out in one CLib call, and no call is made when every stored
			// id is current. The call's result is not used here.
			if (requestItems.size() > 0) {
				CmtNotifyRequestItem[] cmtNotifyRequestItems = new CmtNotifyRequestItem[requestItems
						.size()];
				for (int i = 0; i < requestItems.size(); i++) {
					cmtNotifyRequestItems[i] = requestItems.get(i);
				}
				CLib.ClCmtMsgQuery(devHandle, cmtNotifyRequestItems);
			}
		}
	}

	/**
	 * <b>function:插入notice_msg</b>
	 * 
	 * @param cmtNotifyMsgs
	 * @param devHandle
	 */
	public void insertCmtMsgs(NotifyMsg[] cmtNotifyMsgs, int devHandle) {
		// Null or empty arrays are ignored.
		if (cmtNotifyMsgs != null && cmtNotifyMsgs.length > NO_DATA) {
			DevInfo devInfo = CLib.DevLookup(devHandle);
			if (devInfo != null) {
				// The table is ensured before the inserts, so the first batch for a device needs
				// no separate setup.
				sqLite.createCmtTable(context, devInfo.sn + "");
				for (int i = 0; i < cmtNotifyMsgs.length; i++) {
					NoticeNode noticeNode = NoticeNode
							.toNoticeNode(cmtNotifyMsgs[i]);
					sqLite.insertCmtMsg(context, noticeNode, devInfo.sn + "");
				}
			}
		}
	}

	/**
	 * <b>function:本地cmt_report_id 与最大的比较后跟新cmt report id</b>
	 * 
	 * @param devHandle
	 * @param cmtSn
	 * @param MaxCmtRort
	 * @return long
	 */
	public long getMaxReortId(int devHandle, String cmtSn,
			long MaxCmtRort) {
		// Returns the stored report id as it was before this call, and stores MaxCmtRort when it
		// is higher or when no id is stored. Returns 0 if the device lookup fails or cmtSn is
		// null.
		DevInfo devInfo = CLib.DevLookup(devHandle);
		long result = 0;
		if (devInfo != null) {
			String dev_sn = String.valueOf(devInfo.sn);
			if (cmtSn != null) {
				sqLite.createCmtReprtIdTable(context, dev_sn);
				result = sqLite.getCmtMaxReportId(context, cmtSn,
						dev_sn);
				// A negative stored value counts as no row: the remote max is inserted and 0
				// returned, so the caller requests from the start.
				if (result < 0) {
					sqLite.insertCmtReportId(context, MaxCmtRort, cmtSn,
							dev_sn);
					result = 0;
				} else {
					// A stored id equal to or above the remote one is left unchanged.
					if (result < MaxCmtRort) {
						sqLite.updateCmtReportId(context, MaxCmtRort, cmtSn,
								dev_sn);
					}
				}
			}
		}
		return result;
	}

	/**
	 * <b>function:获取所有的cmt消息</b>
	 * 
	 * @param cmtSn
	 * @return ArrayList<NoticeNode>
	 */
	public ArrayList<NoticeNode> getAllCmtMsg(String cmtSn) {
		sqLite.createCmtTable(context, cmtSn);
		// A null cmtSn yields null, not an empty list.
		return cmtSn == null ? null : sqLite.getAllCmtMsg(context, cmtSn);
	}

	/**
	 * <b>function:(刷新菜单按钮)</b>
	 * 
	 * @param context
	 * @param menuBtn
	 * @param handle
	 */
	public void refreshCmtMsgMenuButton(Context context, Button menuBtn,
			int handle) {
		int totalCmtMsg;
		// The total stored count, not the unread count, picks the image: any stored message
		// selects com_access_more_new.
		totalCmtMsg = getTotalMsg(handle);
		if (totalCmtMsg > NO_DATA) {
			if (menuBtn != null) {
				bitmapUtils.display(menuBtn, R.drawable.com_access_more_new);
			}

		} else {
			if (menuBtn != null) {
				bitmapUtils.display(menuBtn, R.drawable.com_access_more);
			}
		}
	}

	/**
	 * <b>function:获得未读条数</b>
	 * 
	 * @param cmtSn
	 * @return int
	 */
	public int getUnreadMsgNum(String cmtSn) {
		// A null sn yields 0 without touching the database.
		return cmtSn == null ? 0 : sqLite.getMsgNumOfNotRead(context, cmtSn);
	}

	/**
	 * <b>function:获取设备的cmt消息总数</b>
	 * 
	 * @param handle
	 * @return int
	 */
	public int getTotalMsg(int handle) {
		int result = NO_DATA;
		// Returns NO_DATA (0) when the device lookup fails. Otherwise it ensures the table and
		// returns its size.
		DevInfo devInfo = CLib.DevLookup(handle);
		if (devInfo != null) {
			sqLite.createCmtTable(context, devInfo.sn + "");
			result = sqLite.getCmtMsgSize(context, devInfo.sn + "");
		}
		return result;
	}

	/**
	 * <b>function:(删除所有或者当前的cmt消息)</b>
	 * 
	 * @param cmtSn
	 * @param type
	 */
	public void deleteAllMsgs(String cmtSn, int type) {
		if (cmtSn != null) {
			// Drops and recreates the table, so afterwards it exists but is empty.
			sqLite.deleteCmtTable(context, cmtSn);
			sqLite.createCmtTable(context, cmtSn);
		}
	}

	/**
	 * <b>function:(删除某个消息)</b>
	 * 
	 * @param cmtSn
	 * @param msgId
	 */
	public void deleteMsg(String cmtSn, int msgId) {
		if (cmtSn != null) {
			sqLite.deleteCmtMsg(context, msgId, cmtSn);
		}
	}

	/**
	 * <b>function:(更新某条消息的读入状态)</b>
	 * 
	 * @param msgId
	 * @param cmtSn
	 */
	public void updateCmtMsg(int msgId, String cmtSn) {
		if (cmtSn != null) {
			sqLite.updateCmtRead(context, msgId, cmtSn);
		}
	}

	/**
	 * <b>function:根据未读条数刷新菜单项小红点</b>
	 * 
	 * @param context
	 * @param devHandle
	 */
	public void refreshCmtMsgMenuItem(Context context, int devHandle) {
		// Has a visible effect only after a menu view has been registered through
		// getCmtMsgMenuItemCallBack and the device lookup succeeds.
		DevInfo devInfo = CLib.DevLookup(devHandle);
		if (devInfo != null) {
			int unReadMsgNum = getUnreadMsgNum(String.valueOf(devInfo.sn));
			if (menuItemView != null) {
				if (unReadMsgNum > 0) {
					// The badge shows the unread count as text, e.g. 3 unread shows "3". A count
					// of 0 hides it.
					showCmtViewIconNew(menuItemView, String.valueOf(unReadMsgNum));
				}else{
					dismissCmtViewIconNew();
				}
			}
		}
	}

	/**
	 * <b>function:菜单中设置cmt功能数据</b>
	 * 
	 * @param context
	 * @param moreMenuDatas
	 * @param handle
	 */
	public void setCmtMsgMenuItem(Context context,
			List<MoreMenuData> moreMenuDatas, int handle) {
		if (moreMenuDatas != null) {
			int size = moreMenuDatas.size();
			int id = R.drawable.my_inf;
			// The entry is added only when the device has at least one stored message.
			if (getTotalMsg(handle) > NO_DATA) {
				MoreMenuData moreMenuData = new MoreMenuData(id,
						context.getString(R.string.cmt));
				// With more than one item the entry goes before the last two: size 5 gives index
				// 3, and the old entries at 3 and 4 move to 4 and 5. With 0 or 1 items it is
				// appended.
				if (size > 1) {
					moreMenuDatas.add(size - 2, moreMenuData);
				} else {
					moreMenuDatas.add(moreMenuData);
				}
			}
		}
	}
	
	/**
	 * <b>function:菜单点击事件</b>
	 * @param activity
	 * @param context 菜单项名称
	 * @param handle
	 */
	public void setCmtMsgMenuItemSkipEv(Activity activity, String context, int handle)
	{
		// The String parameter is the clicked item's label. Only the label equal to R.string.cmt
		// opens MyNoticeActivity, passing the handle under the key dev_handle.
		if (context.equals(activity.getString(R.string.cmt))) {
			Intent intent = new Intent(activity,
					MyNoticeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("dev_handle", handle);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * <b>function:设置Cmt menu item view</b>
	 * 
	 * @param menuItem
	 * @param name
	 */

	public void getCmtMsgMenuItemCallBack(View menuItem, String name) {
		// Only the item labelled with R.string.cmt is kept. A different view drops the old badge
		// reference, so the next show builds a badge on the new view. The old badge is not hidden
		// here.
		if (name != null && name.equals(context.getString(R.string.cmt))) {
			if (menuItemView != menuItem) {
				cmtViewNewIcon = null;
			}
			menuItemView = menuItem;
		}
	}

	/**
	 * <b>function:设置小红点</b>
	 * 
	 * @param view
	 * @param value
	 */
	private void showCmtViewIconNew(View view, String value) {
		// The badge is bound to the view it was created with. Its text is set on every call,
		// so it shows the latest count.
		if (cmtViewNewIcon == null) {
			cmtViewNewIcon = new BadgeView(context, view);
		}
		cmtViewNewIcon.setText(value);
		// show runs only when the badge is hidden, so repeated refreshes just change the text.
		if (!cmtViewNewIcon .isShown()) {
			cmtViewNewIcon .show();
		}
	}
	

}
