/*
 * Shows a device's status as a scrolling list of label and value rows built from the SlaveStatInfo
 * snapshot that CLib returns for slave_handle. initData clears mData and refills it through a
 * fixed sequence of get*Info helpers, gated by isAirPlug, isDisplayHideInfo and isDisplayMoreInfo.
 * DevinfoAdapter then draws each row map, showing a section header only when its "title" is a
 * non-empty string. For air-plug devices a Timer posts a message every five seconds to the
 * handler, which rebuilds the list on the main thread; other devices rebuild on the UE_INFO_MODIFY
 * callback. Row taps open a detail dialog fed from MoreInfoData, toggle the collapsible "more
 * info" section, or count taps on the first row to reveal hidden debug rows.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity {
	
	/**
	 * Device record resolved by refreshDevInfo; it may stay null, in which case getHideDebugInfo
	 * prints the text "null" for the vendor id.
	 */
	private DevInfo dev;
	/**
	 * Periodic refresh timer, scheduled in onCreate only for air-plug devices and cancelled and
	 * dropped in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * Main-thread handler. The TimerTask runs on the Timer's own thread and only posts message 0
	 * here, so initData and view updates happen on the UI thread. Set to null in onDestroy so late
	 * ticks post nothing.
	 */
	private Handler handler;
	/**
	 * Rows of the main list. Each map uses "style" (Integer choosing the click behaviour), "title"
	 * (section header, where empty or null hides it), "content_title", "content_desp", and
	 * optionally "data" or "content_wifipwd" for the detail dialog. Set to null in onDestroy.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Title and desp pairs for the detail dialog, rebuilt by the row click listener immediately
	 * before showRechargeDialog shows them through MoreInfoAdapter.
	 */
	private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
	private ListView list_info, popList;
	private View venv_bg;
	/**
	 * Usage strings formatted from the stat's hundredths of a percent, e.g. cpu 1234 becomes
	 * "12.34%".
	 */
	private String cpu_usage = null;
	private String mem_usage = null;
	private DevinfoAdapter info_adapter;
	private long slave_sn;
	private int slave_type;
	/**
	 * Handle passed to every CLib lookup and query here; stays 0 when the intent carries no
	 * extras.
	 */
	private int slave_handle = 0;
	/**
	 * Defaults to false here, but onCreate reads it with default true whenever extras exist, so it
	 * is false only without extras or when the extra says so.
	 */
	private boolean isAirPlug = false;
	/**
	 * Flipped by tapping the "more info" header; while false, getMoreInfo adds only the header
	 * row.
	 */
	private boolean isDisplayMoreInfo = false;
	/**
	 * Once set by enough taps on the first row it stays true for the life of the activity; it
	 * gates most of the helpers called from initData.
	 */
	private boolean isDisplayHideInfo = false;
	/**
	 * Taps on the first row since the current counting window started; reset to 0 by
	 * clearClickCounterDelayed.
	 */
	private int clickCounter = 0;
	/**
	 * Length of the tap-counting window in milliseconds, i.e. 20 seconds.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20 * 1000;
	/**
	 * Number of first-row taps within one window needed to reveal the hidden rows.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
	/**
	 * Reused buffer filled by CLib.ClDevFlashUpgradeQuery; getHideDebugInfo clears it before each
	 * query so partitions do not pile up across refreshes.
	 */
	private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();


	/**
	 * Caches a row's sub-views in the recycled convertView's tag so getView does not repeat
	 * findViewById for every bind.
	 */
	private class ViewHolder {
		public View bar;
		public View view_type_title ;
		public TextView txt_type_title;
		public TextView txt_content_title;
		public TextView txt_content_desp;
		public ImageView iv_expand;
		
		/**
		 * Must be called once on a freshly inflated liststyle_devinfo view before the holder is
		 * stored as its tag.
		 */
		public void initSubViews(View view) {
			bar = view.findViewById(R.id.RelativeLayout_list_devinfo_content);
			view_type_title = view.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title  = (TextView) view.findViewById(R.id.list_devinfo_title);
			txt_content_title  = (TextView) view.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp  = (TextView) view.findViewById(R.id.list_devinfo_content_desp);
			iv_expand = (ImageView) view.findViewById(R.id.list_devinfo_expand);
		}
	}
	/**
	 * Holds the two text views of one detail dialog row, stored as the row view's tag.
	 */
	public final class MoreInfoViewHolder {
		TextView title;
		TextView desp;
	}

	/**
	 * Main list adapter that reads mData directly, so callers change mData and then call
	 * notifyDataSetChanged.
	 */
	private class DevinfoAdapter extends BaseAdapter {
		private int txtColor;
		private final LayoutInflater mInflater;
		private final Context mContext;

		private DevinfoAdapter(Context context) {
			super();
			mContext = context.getApplicationContext();
			mInflater = LayoutInflater.from(mContext);
			// Text colour is read once here and applied to every value text the adapter binds.
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 once onDestroy has set mData to null.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep the visibility and listeners of their previous position, so each
			// branch below sets visibility explicitly and listeners are attached again on every
			// bind.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
				holder = new ViewHolder();
				holder.initSubViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> item_data = mData.get(position);
			Object tilte = item_data.get("title");

			// Helpers mark continuation rows with an empty title, so only the first row of a
			// section shows the header bar.
			if (tilte != null) {
				final String title = (String) tilte;
				if (!title.isEmpty()) {
					holder.txt_type_title.setText(title);
					holder.view_type_title.setVisibility(View.VISIBLE);
					// Only the "more info" header gets an arrow: down while expanded, right while
					// collapsed.
					if (title.equals(getString(R.string.v3_dev_advanced_more_info))) {
						holder.iv_expand.setVisibility(View.VISIBLE);
						if (isDisplayMoreInfo) {
							bitmapUtils.display(holder.iv_expand, R.drawable.com_down_arrow);
						}else {
							bitmapUtils.display(holder.iv_expand, R.drawable.com_right_arrow);
						}
					}else {
						holder.iv_expand.setVisibility(View.GONE);
					}
				}else {
					holder.view_type_title.setVisibility(View.GONE);
				}
			}
			else
				holder.view_type_title.setVisibility(View.GONE);

			// Rows without content_title, such as the collapsed "more info" header, hide the value
			// bar entirely.
			if (item_data.get("content_title") != null) {
				holder.bar.setVisibility(View.VISIBLE);
				holder.txt_content_title.setText((String)item_data.get("content_title"));
			}else {
				holder.bar.setVisibility(View.GONE);
			}
			if (item_data.get("content_desp") != null) {
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String)item_data.get("content_desp"));
			}
			// Air-plug rows get the header toggle and the first-row tap counter; other devices get
			// the style-based detail dialog.
			if (isAirPlug) {
				addTitleClickListener(holder, item_data);
				addFirstItemClickListener(holder, position);
			}else {
				addClickListener(holder, item_data);
			}

			return convertView;
		}
		
		/**
		 * Dispatches on the row's style: 0 does nothing, 2 lists network interface details from
		 * the NinterfaceInfo in "data", 3 lists LAN client details from the LanClient in "data", 1
		 * lists SSID and password, and any other value does nothing. Style 3 rows from getIPInfo
		 * and getAdvancedInfo carry no "data", but they are built only for air-plug devices, whose
		 * rows do not get this listener.
		 */
		private void addClickListener(ViewHolder holder, final Map<String, Object> itemm_info) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unboxes "style" without a null check; every row built in this class sets it.
					if ((Integer)itemm_info.get("style") == 0) {
						return;
					}else if ((Integer)itemm_info.get("style") == 2) {
						MoreInfoData.clear();
						NinterfaceInfo ninfo = (NinterfaceInfo)itemm_info.get("data");
						// The "#.00" pattern always prints two decimals, e.g. rxBytes 1536 gives
						// 1536 / 1024 = 1.5, shown as "1.50 KB".
						DecimalFormat df = new DecimalFormat("#.00");
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("title", itemm_info.get("content_title"));
						mp.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(mp);
						Map<String, Object> mp1 = new HashMap<String, Object>();
						mp1.put("title", getString(R.string.intelcenter_ip_addr));
						mp1.put("desp", getIPString(ninfo.ipaddr));
						MoreInfoData.add(mp1);
						Map<String, Object> mp2 = new HashMap<String, Object>();
						mp2.put("title", getString(R.string.intelcenter_connect_stat));
						if (ninfo.isIpValid) {
							mp2.put("desp", getString(R.string.intelcenter_connect_stat_on));
						}else {
							mp2.put("desp", getString(R.string.intelcenter_connect_stat_off));
						}
						MoreInfoData.add(mp2);
						Map<String, Object> mp3 = new HashMap<String, Object>();
						mp3.put("title", "MTU:");
						mp3.put("desp", "" + ninfo.mtu);
						MoreInfoData.add(mp3);
						Map<String, Object> mp4 = new HashMap<String, Object>();
						mp4.put("title", getString(R.string.intelcenter_bytes_packetrecept));
						// The ranges do not overlap, so exactly one value is stored: below 1024
						// raw bytes, 1024 up to 1048575 in KB, and from 1048576 in "M", e.g.
						// 3145728 gives "3.00 M".
						if (ninfo.rxBytes < 1024) {
							mp4.put("desp", ninfo.rxBytes + " Bytes");
						}
						if (ninfo.rxBytes >= 1024 && ninfo.rxBytes < 1024 * 1024) {
							mp4.put("desp", df.format((float)ninfo.rxBytes / 1024) + " KB");
						}
						else if (ninfo.rxBytes >= 1024*1024) {
							mp4.put("desp", df.format((float)ninfo.rxBytes / (float)(1024*1024)) + " M");
						}
						MoreInfoData.add(mp4);
						Map<String, Object> mp5 = new HashMap<String, Object>();
						mp5.put("title", getString(R.string.intelcenter_bytes_packetsend));
						// Same three ranges as the received count, applied to bytes sent.
						if (ninfo.txBytes < 1024) {
							mp5.put("desp", ninfo.txBytes + " Bytes");
						}
						if (ninfo.txBytes >= 1024 && ninfo.txBytes < 1024 * 1024) {
							mp5.put("desp", df.format((float)ninfo.txBytes / 1024) + " KB");
						}
						else if (ninfo.txBytes >= 1024*1024) {
							mp5.put("desp", df.format((float)ninfo.txBytes / (float)(1024*1024)) + " M");
						}
						MoreInfoData.add(mp5);
					}
					else if ((Integer)itemm_info.get("style") == 3) {
						MoreInfoData.clear();
						// The client object was stored under "data" by getClientsInfo.
						LanClient cliInfo = (LanClient)itemm_info.get("data");
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("title", itemm_info.get("content_title"));
						mp.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(mp);
						Map<String, Object> mp1 = new HashMap<String, Object>();
						mp1.put("title", getString(R.string.intelcenter_ip_addr));
						mp1.put("desp", getIPString(cliInfo.cliIp));
						MoreInfoData.add(mp1);
						Map<String, Object> mp2 = new HashMap<String, Object>();
						mp2.put("title", getString(R.string.intelcenter_mac_addr));
						mp2.put("desp", "" + cliInfo.cliMacString);
						MoreInfoData.add(mp2);
						Map<String, Object> mp3 = new HashMap<String, Object>();
						mp3.put("title", getString(R.string.intelcenter_access_way));
						if (cliInfo.cliIsFromWifi) {
							mp3.put("desp", getString(R.string.intelcenter_access_way_wireless));
						}else {
							mp3.put("desp", getString(R.string.intelcenter_access_way_wire));
						}
						MoreInfoData.add(mp3);
					}
					else if ((Integer)itemm_info.get("style") == 1) {
						// The password comes from "content_wifipwd", which getWirelessList stores
						// only on the SSID row.
						MoreInfoData.clear();
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("title", "SSID:");
						mp.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(mp);
						Map<String, Object> mp1 = new HashMap<String, Object>();
						mp1.put("title", getString(R.string.intelcenter_access_way_wireless_password));
						mp1.put("desp", itemm_info.get("content_wifipwd"));
						MoreInfoData.add(mp1);
					}else {
						return;
					}
					// MoreInfoData must already be filled here, because the dialog's adapter reads
					// it as soon as the dialog is shown.
					showRechargeDialog(null);
				}
			});
		}
		
		/**
		 * Only row 0 gets the tap counter. The first tap of a window schedules the counter reset,
		 * so all seven taps must land within 20 seconds; after a reset the next tap starts a new
		 * window.
		 */
		private void addFirstItemClickListener(ViewHolder holder, final int position) {
			if (position == 0) {
				holder.bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickCounter == 0) {
							clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
						}
						clickCounter++;
						// Rebuilds at once so the hidden rows appear without waiting for the next
						// timer tick; later taps do nothing more because the flag stays set.
						if (clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER && !isDisplayHideInfo) {
							isDisplayHideInfo = true;
							initData();
						}
						// Taps three to six show a toast with "XX" replaced by the remaining
						// count, e.g. the fifth tap shows 7 - 5 = 2.
						if (!isDisplayHideInfo && clickCounter >= 3 && clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
							int remain_num = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clickCounter;
							String notify_msg = getString(R.string.intelcenter_click_prompt);
							notify_msg = notify_msg.replace("XX", String.valueOf(remain_num));
							AlertToast.showShortAlert(getApplicationContext(), notify_msg);
						}
					}
				});
			}
		}
		
		/**
		 * Only the "more info" header reacts: it flips isDisplayMoreInfo and rebuilds, so
		 * getMoreInfo adds or drops its detail rows and getView swaps the arrow.
		 */
		private void addTitleClickListener(ViewHolder holder, Map<String, Object> itemm_info) {
			Object tilte = itemm_info.get("title");
			if (tilte != null && tilte instanceof String) {
				final String titleStr = (String)tilte;
				if (!titleStr.isEmpty()) {
					holder.view_type_title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (titleStr.equals(getString(R.string.v3_dev_advanced_more_info))) {
								isDisplayMoreInfo = !isDisplayMoreInfo;
								initData();
							}
						}
					});
				}
			}
		}
	}
	
	private void clearClickCounterDelayed(long delayTime) {
		// A Handler created without a looper binds to the calling thread; this is called from a
		// click, so the reset runs on the main thread, like the increments.
		new Handler().postDelayed(new Runnable(){
		     public void run() {
		    	clickCounter = 0;
		     }
		 }, delayTime);
	}

	/**
	 * Runs on the Timer thread and only posts to handler, since the list and its views may be
	 * changed only on the UI thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
			case CLib.UE_INFO_MODIFY:
				if (!isAirPlug && mData != null) {
					initData();
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Appends one row with no "data" key; every call here passes style 0, so such rows open no
	 * dialog.
	 */
	public void buildAndAddItemToList(int style, String str_type, String str_content, String str_value) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("style", style);
		item.put("title", str_type);
		item.put("content_title", str_content);
		item.put("content_desp", str_value);
		mData.add(item);
	}

	/**
	 * Adds the serial number row, with the system info header, only when the list is still empty;
	 * in hidden mode getCPUMEMInfo has already added it, which keeps it from appearing twice.
	 * Version rows are added only when both software and upgrade versions exist; the hardware row
	 * is optional.
	 */
	private void getVersionInfo(SlaveStatInfo DevVerInfo) {
		if (mData.size() == 0) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("style", 0);
			item.put("title", getString(R.string.intelcenter_sys_info));
			item.put("content_title", getString(R.string.intelcenter_sys_sn));
			item.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(item);
		}

		String softVerStr = DevVerInfo.softVersion;
		String hardVerStr = DevVerInfo.hardVersion;
		String updateVerStr = DevVerInfo.upgradeVersion;
		// A valid stat appends the svn number, e.g. "1.2.3" with svn 456 becomes "1.2.3(svn:456)".
		if (DevVerInfo.is_stat_valid && softVerStr != null) {
			softVerStr += "(svn:" + DevVerInfo.devSvnVersion + ")";
		}
		
		if (softVerStr != null && updateVerStr != null) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("style", 0);
			item.put("title", "");
			item.put("content_title", getString(R.string.intelcenter_sofe_version));
			item.put("content_desp", softVerStr);
			mData.add(item);
			if (hardVerStr != null) {
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("style", 0);
				item1.put("title", "");
				item1.put("content_title", getString(R.string.intelcenter_hard_version));
				item1.put("content_desp", hardVerStr);
				mData.add(item1);
			}
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put("style", 0);
			item1.put("title", "");
			item1.put("content_title", getString(R.string.intelcenter_upgrade_version));
			item1.put("content_desp", updateVerStr);
			mData.add(item1);
		}
	}

	/**
	 * Each duration row is left out when its value is 0; values are passed to
	 * TimeUtils.durationFormatSecond as seconds.
	 */
	private void getTimeInfo(SlaveStatInfo DevTimeInfo) {
		int uptime = DevTimeInfo.uptime;
		int onlinetime = DevTimeInfo.onlinetime;
		int connInterntTime = DevTimeInfo.connInterntTime;

		if (uptime != 0) {
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put("style", 0);
			item1.put("title", "");
			item1.put("content_title", getString(R.string.intelcenter_online_time));
			item1.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), uptime));
			mData.add(item1);
		}
		if (onlinetime != 0) {
			Map<String, Object> item2 = new HashMap<String, Object>();
			item2.put("style", 0);
			item2.put("title", "");
			item2.put("content_title", getString(R.string.intelcenter_connect_time));
			item2.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), onlinetime));
			mData.add(item2);
		}
		if (connInterntTime != 0) {
			Map<String, Object> item3 = new HashMap<String, Object>();
			item3.put("style", 0);
			item3.put("title", "");
			item3.put("content_title", getString(R.string.intelcenter_wan_time));
			item3.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), connInterntTime));
			mData.add(item3);
		}
	}

	/**
	 * The whole wireless section is skipped when the SSID is null or empty or the password is
	 * null. The style 1 row carries the password in "content_wifipwd" for the dialog; hidden mode
	 * adds further rows below it.
	 */
	private void getWirelessList(SlaveStatInfo DevSSIDInfo) {
		String ssid = DevSSIDInfo.ssidString;
		String wifi_pwd = DevSSIDInfo.wifiPasswdString;
		if (ssid == null || ssid.equals("") || wifi_pwd == null) {
			return;
		}
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("title", getString(R.string.intelcenter_wireless_net));
		item1.put("style", 1);
		item1.put("content_title", getString(R.string.intelcenter_ssid));
		item1.put("content_desp", ssid);
		item1.put("content_wifipwd", wifi_pwd);
		mData.add(item1);
		if (isDisplayHideInfo) {
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_pwd), wifi_pwd);
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_connect_time), TimeUtils.durationFormatSecond(getBaseContext(), DevSSIDInfo.wifi_conn_time));
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_signal_intensity), String.valueOf(DevSSIDInfo.wifi_rssi));
			String [] modLstArray = getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
			String modStr = "";
			// wifi_phy_mode indexes a string array resource; values outside the array show an
			// empty mode.
			if (DevSSIDInfo.wifi_phy_mode < modLstArray.length && DevSSIDInfo.wifi_phy_mode >= 0)
				modStr = modLstArray[DevSSIDInfo.wifi_phy_mode];
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_mode), modStr);
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_version), DevSSIDInfo.wifi_version);
			// Formats each byte as two lowercase hex digits joined by colons; "& 0xff" stops sign
			// extension, so byte -1 gives "ff" rather than "ffffffff", and 0x0A is padded to "0a".
			StringBuffer sb_wifi0 = new StringBuffer();
			if (DevSSIDInfo.wifi_mac!=null) {
				for (int i = 0; i < DevSSIDInfo.wifi_mac.length; i++) {
					if (i != 0) {
						sb_wifi0.append(":");
					}
					String wf0 = Integer.toHexString(DevSSIDInfo.wifi_mac[i] & 0xff);
					if (1 == wf0.length()) {
						wf0 = "0" + wf0;
					}
					sb_wifi0.append(wf0);
				}
				// The MAC row is left out when the text equals the six-byte all-zero form.
				if (!sb_wifi0.toString().equals("00:00:00:00:00:00")) {
					buildAndAddItemToList(0, "", "MAC", sb_wifi0.toString());
				}
			}
		}
	}

	/**
	 * Prints the top three bytes of ver as dotted decimals and drops the lowest byte, e.g.
	 * 0x01020304 gives "1.2.3".
	 */
	private String getVersionString(int ver) {
		StringBuffer str0 = new StringBuffer();
		str0.append((ver >> 24) & 0xFF).append(".");
		str0.append((ver >> 16) & 0xFF).append(".");
		str0.append((ver >> 8) & 0xFF);
		return str0.toString();
	}

	/**
	 * Sets the usage strings from hundredths of a percent and adds the serial number row under the
	 * system info header. CPU and RAM rows follow only for non-air-plug devices; for air-plug
	 * devices getHideDebugInfo shows them in the debug section.
	 */
	private void getCPUMEMInfo(SlaveStatInfo DevCPUMEMInfo) {
		cpu_usage = DevCPUMEMInfo.cpu / 100.0 + "%";
		mem_usage = DevCPUMEMInfo.mem / 100.0 + "%";
		if (cpu_usage != null && mem_usage != null) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("style", 0);
			item.put("title", getString(R.string.intelcenter_sys_info));
			item.put("content_title", getString(R.string.intelcenter_sys_sn));
			item.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(item);
			if (!isAirPlug) {
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("style", 0);
				item1.put("title", "");
				item1.put("content_title", getString(R.string.intelcenter_cpu_info));
				item1.put("content_desp", cpu_usage);
				mData.add(item1);
				Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("style", 0);
				item2.put("title", "");
				item2.put("content_title", getString(R.string.intelcenter_ram_info));
				item2.put("content_desp", mem_usage);
				mData.add(item2);
			}
		}
	}

	/**
	 * Adds one style 3 row per LAN client; only the first carries the user info header. Clients
	 * with an empty name show a placeholder, and the LanClient is stored under "data" for the
	 * detail dialog.
	 */
	private void getClientsInfo(SlaveStatInfo DevClientInfo) {
		if (DevClientInfo.clients == null) {
			return;
		}
		Boolean isFirstPrompt = true;
		for (int i = 0; i < DevClientInfo.clients.length; i++) {
			LanClient cliInfo = DevClientInfo.clients[i];
			Map<String, Object> item = new HashMap<String, Object>();
			if (isFirstPrompt) {
				item.put("title", getString(R.string.intelcenter_user_info));
				isFirstPrompt = false;
			} else {
				item.put("title", "");
			}
			item.put("style", 3);
			item.put("content_title", getString(R.string.intelcenter_computer_name));
			if (cliInfo.cliName.length() > 0) {
				item.put("content_desp", cliInfo.cliName);
			}else {
				item.put("content_desp", getString(R.string.intelcenter_computer_noname));
			}
			item.put("data", DevClientInfo.clients[i]);
			mData.add(item);
		}
	}

	private String getIPString(int ip) {
		if (0 == ip) {
			return "";
		}
		StringBuffer str = new StringBuffer();
		str.append((ip >> 24) & 0xFF).append(".");
		str.append((ip >> 16) & 0xFF).append(".");
		str.append((ip >> 8) & 0xFF).append(".");
		str.append((ip >> 0) & 0xFF);
		return str.toString();
	}

	/**
	 * Adds a WAN row whenever wanInfo exists, and a LAN row unless slave_type is 1, 3 or 51. Both
	 * rows are style 2 and keep their NinterfaceInfo under "data" for the dialog.
	 */
	private void getInterfaceInfo(SlaveStatInfo DevNinterfaceInfo) {
		NinterfaceInfo wanNinfo = DevNinterfaceInfo.wanInfo;
		NinterfaceInfo lanNinfo = DevNinterfaceInfo.lanInfo;
		if (wanNinfo != null && !wanNinfo.equals("")) {
			Map<String, Object> item_wan = new HashMap<String, Object>();
			item_wan.put("title", getString(R.string.intelcenter_net_interface_info));
			item_wan.put("style", 2);
			item_wan.put("content_title", getString(R.string.intelcenter_interface_name));
			item_wan.put("content_desp", getString(R.string.intelcenter_outside_port));
			item_wan.put("data", wanNinfo);
			mData.add(item_wan);
		}
		if (slave_type != 1
				&& slave_type != 3
				&& slave_type != 51
				&& lanNinfo != null && !lanNinfo.equals("")) {
			Map<String, Object> item_lan = new HashMap<String, Object>();
			item_lan.put("title", "");
			item_lan.put("style", 2);
			item_lan.put("content_title", getString(R.string.intelcenter_interface_name));
			item_lan.put("content_desp", getString(R.string.intelcenter_inside_port));
			item_lan.put("data", lanNinfo);
			mData.add(item_lan);
		}
	}

	/**
	 * Adds a single IP address row under the network interface header; it has no "data" key.
	 */
	private void getIPInfo(SlaveStatInfo DevIPInfo) {
		if (DevIPInfo.wanInfo == null) {
			return;
		}
		String ipString = getIPString(DevIPInfo.wanInfo.ipaddr);
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("title", getString(R.string.intelcenter_net_interface_info));
		mp.put("style", 3);
		mp.put("content_title", getString(R.string.intelcenter_ip_addr));
		mp.put("content_desp", ipString);
		mData.add(mp);
	}

	/**
	 * Non-positive values give an empty string instead of a formatted date.
	 */
	public String getDateString(int ms) {
		return (ms > 0) ? com.ixnezo.clib.Timer.getTime(ms, "yyyy-MM-dd HH:mm") : "";
	}
	
	/**
	 * Adds nothing and logs when the stat is not valid. The phone count row appears only when the
	 * count is positive. Hidden mode adds current and voltage divided by 1000, e.g. dev_cur 1500
	 * shows "1.5" followed by the unit string.
	 */
	private void getAdvancedInfo(SlaveStatInfo AdvancedInfo) {
		if (null == AdvancedInfo) {
			return;
		}
		if (!AdvancedInfo.is_stat_valid) {
			Log.e("SlaveStatInfo", "is_stat_valid=" + AdvancedInfo.is_stat_valid);
			return;
		}
		if (AdvancedInfo.dev_cur_phone_num > 0) {
			Map<String, Object> item0 = new HashMap<String, Object>();
			item0.put("title", getString(R.string.v3_dev_advanced_info));
			item0.put("style", 3);
			item0.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
			item0.put("content_desp", "" + AdvancedInfo.dev_cur_phone_num);
			mData.add(item0);
		}
		if (isDisplayHideInfo) {
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put("title", "");
			item1.put("style", 0);
			item1.put("content_title", getString(R.string.v3_dev_advanced_info_cur));
			item1.put("content_desp", (float) AdvancedInfo.dev_cur / 1000 + getString(R.string.v3_dev_advanced_info_units_cur));
			mData.add(item1);
			Map<String, Object> item2 = new HashMap<String, Object>();
			item2.put("title", "");
			item2.put("style", 0);
			item2.put("content_title", getString(R.string.v3_dev_advanced_info_vol));
			item2.put("content_desp", (float) AdvancedInfo.dev_vol / 1000 + getString(R.string.v3_dev_advanced_info_units_vol));
			mData.add(item2);
		}
	}
	
	/**
	 * The header row is always added once the stat is valid. When expanded, it also carries the
	 * first value so header and first value share one row. When collapsed it has no content_title,
	 * so getView shows only the clickable header.
	 */
	private void getMoreInfo(SlaveStatInfo MoreInfo) {
		if (null == MoreInfo) {
			return;
		}
		if (!MoreInfo.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid=" + MoreInfo.is_stat_valid);
			return;
		}
		Map<String, Object> item0 = new HashMap<String, Object>();
		item0.put("title", getString(R.string.v3_dev_advanced_more_info));
		item0.put("style", 0);
		if (isDisplayMoreInfo) {
			item0.put("content_title", getString(R.string.v3_dev_advanced_info_light_ad));
			item0.put("content_desp", "" + MoreInfo.dev_light_ad);
			mData.add(item0);
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put("title", "");
			item1.put("style", 0);
			item1.put("content_title", getString(R.string.v3_dev_advanced_info_cur_ad));
			item1.put("content_desp", "" + MoreInfo.dev_cur_ad);
			mData.add(item1);
			Map<String, Object> item2 = new HashMap<String, Object>();
			item2.put("title", "");
			item2.put("style", 0);
			item2.put("content_title", getString(R.string.v3_dev_advanced_info_cur_b));
			item2.put("content_desp", "" + MoreInfo.dev_cur_b);
			mData.add(item2);
			Map<String, Object> item3 = new HashMap<String, Object>();
			item3.put("title", "");
			item3.put("style", 0);
			item3.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
			item3.put("content_desp", "" + MoreInfo.dev_cur_k);
			mData.add(item3);
			Map<String, Object> item4 = new HashMap<String, Object>();
			item4.put("title", "");
			item4.put("style", 0);
			item4.put("content_title", getString(R.string.v3_dev_advanced_info_vol_ad));
			item4.put("content_desp", "" + MoreInfo.dev_vol_ad);
			mData.add(item4);
			Map<String, Object> item5 = new HashMap<String, Object>();
			item5.put("title", "");
			item5.put("style", 0);
			item5.put("content_title", getString(R.string.v3_dev_advanced_info_vol_b));
			item5.put("content_desp", "" + MoreInfo.dev_vol_b);
			mData.add(item5);
			Map<String, Object> item6 = new HashMap<String, Object>();
			item6.put("title", "");
			item6.put("style", 0);
			item6.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
			item6.put("content_desp", "" + MoreInfo.dev_vol_k);
			mData.add(item6);
			Map<String, Object> item7 = new HashMap<String, Object>();
			item7.put("title", "");
			item7.put("style", 0);
			item7.put("content_title", getString(R.string.v3_dev_advanced_info_avg_ad));
			item7.put("content_desp", "" + MoreInfo.avg_ad);
			mData.add(item7);
			Map<String, Object> item8 = new HashMap<String, Object>();
			item8.put("title", "");
			item8.put("style", 0);
			item8.put("content_title", getString(R.string.v3_dev_advanced_info_max_ad));
			item8.put("content_desp", "" + MoreInfo.max_ad);
			mData.add(item8);
			Map<String, Object> item9 = new HashMap<String, Object>();
			item9.put("title", "");
			item9.put("style", 0);
			item9.put("content_title", getString(R.string.v3_dev_advanced_info_no_load_ad));
			item9.put("content_desp", "" + MoreInfo.no_load_ad);
			mData.add(item9);
			Map<String, Object> item10 = new HashMap<String, Object>();
			item10.put("title", "");
			item10.put("style", 0);
			item10.put("content_title", getString(R.string.v3_dev_advanced_info_smt_soft_ver));
			item10.put("content_desp", getVersionString(MoreInfo.smt_soft_ver));
			mData.add(item10);
			Map<String, Object> item11 = new HashMap<String, Object>();
			item11.put("title", "");
			item11.put("style", 0);
			item11.put("content_title", getString(R.string.v3_dev_advanced_info_smt_hard_ver));
			item11.put("content_desp", getVersionString(MoreInfo.smt_hard_ver));
			mData.add(item11);
			Map<String, Object> item12 = new HashMap<String, Object>();
			item12.put("title", "");
			item12.put("style", 0);
			item12.put("content_title", getString(R.string.v3_dev_advanced_info_ir_lib_id));
			item12.put("content_desp", "" + MoreInfo.ir_lib_id);
			mData.add(item12);
			Map<String, Object> item13 = new HashMap<String, Object>();
			item13.put("title", "");
			item13.put("style", 0);
			item13.put("content_title", getString(R.string.v3_dev_advanced_today));
			item13.put("content_desp", "" + MoreInfo.today);
			mData.add(item13);
			Map<String, Object> item14 = new HashMap<String, Object>();
			item14.put("title", "");
			item14.put("style", 0);
			item14.put("content_title", getString(R.string.v3_dev_advanced_yesterday));
			item14.put("content_desp", "" + MoreInfo.yesterday);
			mData.add(item14);
			Map<String, Object> item15 = new HashMap<String, Object>();
			item15.put("title", "");
			item15.put("style", 0);
			item15.put("content_title", getString(R.string.v3_dev_advanced_info_cdpnt));
			item15.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), MoreInfo.cold_delay_pn_time));
			mData.add(item15);
			Map<String, Object> item16 = new HashMap<String, Object>();
			item16.put("title", "");
			item16.put("style", 0);
			item16.put("content_title", getString(R.string.v3_dev_advanced_info_cdpft));
			item16.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), MoreInfo.cold_delay_pf_time));
			mData.add(item16);
			Map<String, Object> item17 = new HashMap<String, Object>();
			item17.put("title", "");
			item17.put("style", 0);
			item17.put("content_title", getString(R.string.v3_dev_advanced_info_hdpnt));
			item17.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), MoreInfo.hot_delay_pn_time));
			mData.add(item17);
			Map<String, Object> item18 = new HashMap<String, Object>();
			item18.put("title", "");
			item18.put("style", 0);
			item18.put("content_title", getString(R.string.v3_dev_advanced_info_hdpft));
			item18.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), MoreInfo.hot_delay_pf_time));
			mData.add(item18);
			// The debug text row is added only when the text is non-empty.
			if (MoreInfo.stm_32_dbg_info != null && MoreInfo.stm_32_dbg_info.length() > 0) {
				Map<String, Object> item_sdk = new HashMap<String, Object>();
				item_sdk.put("title", "");
				item_sdk.put("style", 0);
				item_sdk.put("content_title", getString(R.string.v3_dev_advanced_info_stm));
				item_sdk.put("content_desp", MoreInfo.stm_32_dbg_info);
				mData.add(item_sdk);
			}
		}else {
			mData.add(item0);
		}
	}
	
	/**
	 * Builds the debug section: vendor id, usage, server state and addresses, device time and
	 * image build info. It then queries the flash partitions into flashBlock and adds seven rows
	 * per partition, each block headed "partition" plus a number counted from 1.
	 */
	private void getHideDebugInfo(SlaveStatInfo MoreInfo) {
		if (null == MoreInfo) {
			return;
		}
		if (!MoreInfo.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid=" + MoreInfo.is_stat_valid);
			return;
		}
		
		cpu_usage = MoreInfo.cpu / 100.0 + "%";
		mem_usage = MoreInfo.mem / 100.0 + "%";
		
		buildAndAddItemToList(0, getString(R.string.intelcenter_device_debug_info), getString(R.string.intelcenter_device_vendorid), dev == null ? "null" : dev.vendor_id);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_cpu_info), cpu_usage);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_ram_info), mem_usage);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_connect_server_stat), String.valueOf(MoreInfo.dev_to_server_stat));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_distribution_server_ip), getIPString(MoreInfo.dispatch_ip));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_server_ip), getIPString(MoreInfo.dev_server_ip));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_current_time), getDateString(MoreInfo.dev_cur_time));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_date), MoreInfo.dev_img_compile_data);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_time), MoreInfo.dev_img_compile_time);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_conect_domain_name), MoreInfo.dev_domain);
		
		flashBlock.clear();
		CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);
		if (flashBlock != null) {
			for (int i = 0; i < flashBlock.size(); i++) {
				// The flash address is shown as hex without a "0x" prefix, e.g. 65536 gives
				// "10000".
				buildAndAddItemToList(0, getString(R.string.intelcenter_partition_info) + (i + 1), getString(R.string.intelcenter_flash_address), Integer.toHexString(flashBlock.get(i).flash_addr));
				buildAndAddItemToList(0, "", "valid", String.valueOf(flashBlock.get(i).valid));
				buildAndAddItemToList(0, "", "soft_ver", String.valueOf(getVersionString(flashBlock.get(i).soft_ver)));
				buildAndAddItemToList(0, "", "svn", String.valueOf(flashBlock.get(i).svn));
				buildAndAddItemToList(0, "", "len", String.valueOf(flashBlock.get(i).len));
				buildAndAddItemToList(0, "", "crc", String.valueOf(flashBlock.get(i).crc));
				buildAndAddItemToList(0, "", "run", String.valueOf(flashBlock.get(i).run));
			}
		}
	}

	/**
	 * Needs venv_bg and list_info, which initSubView looks up, and creates the adapter that
	 * initData later notifies.
	 */
	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
	}

	/**
	 * Phone users look the device up by handle; other users take the master device of the user
	 * found by handle. dev stays unchanged when no user is found.
	 */
	private void refreshDevInfo() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(slave_handle);
		}else {
			UserInfo user_info = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if (user_info != null) {
				dev = user_info.getMasterDeviceInfo();
			}
		}
	}
	
	/**
	 * Rebuilds every row from the current stat snapshot. When no snapshot exists it shows a toast
	 * and returns before clearing, so the old rows stay on screen. The helpers run in a fixed
	 * order, and that order is the row order, so getCPUMEMInfo must precede getVersionInfo for the
	 * serial number row to appear once and at the top.
	 */
	private void initData() {
		setTitle(WuDev.getWuDevName(slave_handle, isPhoneUser));
		SlaveStatInfo DevVerInfo = CLib.clLookupSlaveStatInfo(slave_handle);
		if (DevVerInfo == null) {
			AlertToast.showAlert(this, getString(R.string.common_err_getdata));
			return;
		}
		CLib.ClGetDevStateInfo(slave_handle);
		// mData is null only after onDestroy.
		if (mData != null) {
			mData.clear();
		}
		if (isDisplayHideInfo) {
			getCPUMEMInfo(DevVerInfo);
		}
		getVersionInfo(DevVerInfo);
		if (isDisplayHideInfo) {
			getTimeInfo(DevVerInfo);
		}
		getWirelessList(DevVerInfo);
		if (isDisplayHideInfo) {
			getClientsInfo(DevVerInfo);
		}
		if (isAirPlug) {
			if (isDisplayHideInfo) {
				getIPInfo(DevVerInfo);
			}
			getAdvancedInfo(DevVerInfo);
			if (isDisplayHideInfo) {
				getMoreInfo(DevVerInfo);
				getHideDebugInfo(DevVerInfo);
			}
		}else {
			if (isDisplayHideInfo) {
				getInterfaceInfo(DevVerInfo);
			}
		}
		// info_adapter is null until initViews has run.
		if (info_adapter != null) {
			info_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initSubView() {
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.intelcenter_title));
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			slave_handle = mBundle.getInt("slave_handle", 0);
			slave_sn = mBundle.getLong("slave_sn", 0);
			slave_type = mBundle.getInt("slave_type", 0);
			// Defaults to true when the extra is missing but other extras exist.
			isAirPlug = mBundle.getBoolean("isAirPlug", true);
			String slave_name = mBundle.getString("slave_name");
			setTitle(slave_name);
		}
		refreshDevInfo();
		initViews();
		initData();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean bRet = false;
				if (msg.what == 0) {
					bRet = true;
					if (mData != null) {
						initData();
					}
				}
				return bRet;
			}
		});
		if (isAirPlug) {
			// First tick after 5 seconds, then every 5 seconds until onDestroy cancels the timer.
			timer.schedule(task, 5000, 5000);
		}
	}

	/**
	 * Builds a new dialog on every call, whose list adapter reads the shared MoreInfoData; the OK
	 * button only closes it.
	 */
	public void showRechargeDialog(View view) {
		LayoutInflater in = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = in.inflate(R.layout.page_scene_list, null);
		popList = (ListView) dialogView.findViewById(R.id.ListView_page_scene_list);
		popList.setDivider(null);
		popList.setAdapter(new MoreInfoAdapter(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setTitle(R.string.intelcenter_detail_info);
		builder.setIcon(R.drawable.ic_dialog_info);
		builder.setPositiveButton(getString(R.string.common_ok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();
	}

	/**
	 * Dialog adapter reading MoreInfoData by position; getItem and getItemId are not used for
	 * lookup and return null and 0.
	 */
	public class MoreInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MoreInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder = null;
			if (convertView == null) {
				holder = new MoreInfoViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView) convertView.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView.findViewById(R.id.slaveinfo_detail_desp);
				convertView.setTag(holder);
			} else {
				holder = (MoreInfoViewHolder) convertView.getTag();
			}

			// Values are cast to String; the click listener stores only strings or null under
			// these keys.
			holder.title.setText((String) MoreInfoData.get(position).get("title"));
			holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
			return convertView;
		}
	}	

	@Override
	public void finish() {
		super.finish();
	}

	@Override 
	protected void onDestroy() { 
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		handler = null;
	} 
}
