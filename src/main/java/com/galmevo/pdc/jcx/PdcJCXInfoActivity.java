/*
 * Shows a live status list for one device: readings and version numbers from its metering unit,
 * then serial and firmware details of its network module. onCreate reads the device handle,
 * serial, type and name from the launching intent, builds the list once, then starts a Timer that
 * fires every 5 seconds. Each tick only posts message 0 to a Handler, and the Handler rebuilds the
 * shared row list mData on the UI thread through initData. Each row is a map read by
 * DevinfoAdapter. Clicking a row can fill a second list, MoreInfoData, and open it in a dialog
 * through MoreInfoAdapter. onDestroy cancels the timer and drops mData and the handler so any late
 * tick does nothing.
 */
package com.galmevo.pdc.jcx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity owns both adapters' data, and the inner adapters read its fields mData,
 * MoreInfoData and isAirPlug directly.
 */
public class PdcJCXInfoActivity extends BaseActivity {

	/**
	 * Keeps the two text views of one detail-dialog row, so MoreInfoAdapter looks them up only
	 * when it inflates a new view.
	 */
	public final class MoreInfoViewHolder {
		TextView title;
		TextView desp;
	}

	/**
	 * Renders mData. A row whose "title" is non-empty opens a new section with a header, and rows
	 * with an empty title continue the section above them.
	 */
	private class DevinfoAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;
		/**
		 * Read once from the app style when the adapter is built, then applied to every value
		 * text.
		 */
		private int txtColor;

		private DevinfoAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 after onDestroy has set mData to null, so the list asks for no rows from a
			// dropped list.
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
			// Recycles row views: a new view gets a ViewHolder stored as its tag, and a reused
			// view gives back the holder it already has.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_devinfo,
						null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> itemm_info = mData.get(position);
			// The header is turned off explicitly in the else branch because a recycled view may
			// still show the header of the row it last displayed.
			if (itemm_info.get("title") != null
					&& ((String) itemm_info.get("title")).length() > 0) {
				holder.txt_type_title.setText((String) mData.get(position)
						.get("title"));
				holder.view_type_title.setVisibility(View.VISIBLE);
			} else {
				holder.view_type_title.setVisibility(View.GONE);
			}

			// Every row builder in this activity sets both content keys, so these checks pass for
			// all rows it creates.
			if (itemm_info.get("content_title") != null) {
				holder.txt_content_title
						.setText((String) itemm_info.get("content_title"));
			}

			if (itemm_info.get("content_desp") != null) {
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String) itemm_info
						.get("content_desp"));
			}

			// Rows become clickable only when isAirPlug is false; the field starts as true.
			if (!isAirPlug) {
				addClickListener(holder, itemm_info);
			}

			return convertView;
		}

		/**
		 * The click acts on the row's "style" value. Style 2 treats "data" as a network interface,
		 * style 3 treats "data" as a LAN client, style 1 shows SSID and password, and style 0 does
		 * nothing. Any other value returns without opening a dialog. Each branch clears
		 * MoreInfoData before refilling it, so the dialog shows only the clicked row.
		 */
		private void addClickListener(ViewHolder holder, final Map<String, Object> itemm_info) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cast unboxes the value, so every row map must carry a "style" key; each
					// builder here puts one.
					if (((Integer) itemm_info.get("style")) != 0) {
						if (((Integer) itemm_info.get("style")) == 2) {// 网口
							MoreInfoData.clear();
							NinterfaceInfo temp_info_interfaceInfo = (NinterfaceInfo) itemm_info
									.get("data");

							// Gives two fixed decimals. For example, 1536 bytes becomes 1536 /
							// 1024f = 1.5, shown as "1.50 KB".
							DecimalFormat df = new DecimalFormat("#.00");

							Map<String, Object> temp_map = new HashMap<String, Object>();
							temp_map.put("title",
									itemm_info.get("content_title"));
							temp_map.put("desp",
									itemm_info.get("content_desp"));
							MoreInfoData.add(temp_map);

							Map<String, Object> temp_ipaddr = new HashMap<String, Object>();
							temp_ipaddr.put("title",
									getString(R.string.intelcenter_ip_addr));
							temp_ipaddr.put("desp",
									getIPString(temp_info_interfaceInfo.ipaddr));
							MoreInfoData.add(temp_ipaddr);

							Map<String, Object> connect_status = new HashMap<String, Object>();
							connect_status
									.put("title",
											getString(R.string.intelcenter_connect_stat));
							if (temp_info_interfaceInfo.isIpValid) {
								connect_status
										.put("desp",
												getString(R.string.intelcenter_connect_stat_on));
							} else {
								connect_status
										.put("desp",
												getString(R.string.intelcenter_connect_stat_off));
							}
							MoreInfoData.add(connect_status);

							Map<String, Object> temp_mtu = new HashMap<String, Object>();
							temp_mtu.put("title", "MTU:");
							temp_mtu.put("desp", temp_info_interfaceInfo.mtu
									+ "");
							MoreInfoData.add(temp_mtu);

							Map<String, Object> temp_rxBytes = new HashMap<String, Object>();
							temp_rxBytes
									.put("title",
											getString(R.string.intelcenter_bytes_packetrecept));
							// Three size bands: below 1024 the raw count with " Bytes", from 1024
							// up to 1024*1024 kilobytes, and from there up megabytes. The first if
							// and the if/else-if pair cover ranges that do not overlap, so exactly
							// one "desp" is set. For example, 3145728 gives "3.00 M".
							if (temp_info_interfaceInfo.rxBytes < 1024) {
								temp_rxBytes.put("desp",
										temp_info_interfaceInfo.rxBytes
												+ " Bytes");
							}
							if (temp_info_interfaceInfo.rxBytes >= 1024
									&& temp_info_interfaceInfo.rxBytes < 1024 * 1024) {
								temp_rxBytes.put(
										"desp",
										df.format(temp_info_interfaceInfo.rxBytes / 1024f)
												+ " KB");
							} else if (temp_info_interfaceInfo.rxBytes >= 1024 * 1024) {
								temp_rxBytes
										.put("desp",
												df.format(temp_info_interfaceInfo.rxBytes / (1024f * 1024f))
														+ " M");
							}
							MoreInfoData.add(temp_rxBytes);

							Map<String, Object> temp_txBytes = new HashMap<String, Object>();
							temp_txBytes
									.put("title",
											getString(R.string.intelcenter_bytes_packetsend));
							// Same three size bands as the received count, applied to sent bytes.
							if (temp_info_interfaceInfo.txBytes < 1024) {
								temp_txBytes.put("desp",
										temp_info_interfaceInfo.txBytes
												+ " Bytes");
							}

							if (temp_info_interfaceInfo.txBytes >= 1024
									&& temp_info_interfaceInfo.txBytes < 1024 * 1024) {
								temp_txBytes.put(
										"desp",
										df.format(temp_info_interfaceInfo.txBytes / 1024f)
												+ " KB");
							} else if (temp_info_interfaceInfo.txBytes >= 1024 * 1024) {
								temp_txBytes.put(
										"desp",
										df.format(temp_info_interfaceInfo.txBytes / (1024f * 1024f))
												+ " M");
							}

							MoreInfoData.add(temp_txBytes);
						} else if (((Integer) itemm_info.get("style")) == 3) {// 客户端
							MoreInfoData.clear();

							LanClient lanInfo = (LanClient) itemm_info
									.get("data");

							Map<String, Object> temp_map = new HashMap<String, Object>();
							temp_map.put("title",
									itemm_info.get("content_title"));
							temp_map.put("desp",
									itemm_info.get("content_desp"));
							MoreInfoData.add(temp_map);

							Map<String, Object> temp_ipaddr = new HashMap<String, Object>();
							temp_ipaddr.put("title",
									getString(R.string.intelcenter_ip_addr));
							temp_ipaddr.put("desp",
									getIPString(lanInfo.cliIp));
							MoreInfoData.add(temp_ipaddr);

							Map<String, Object> temp_macaddr = new HashMap<String, Object>();
							temp_macaddr.put("title",
									getString(R.string.intelcenter_mac_addr));
							temp_macaddr.put("desp", lanInfo.cliMacString
									+ "");
							MoreInfoData.add(temp_macaddr);

							Map<String, Object> access_type = new HashMap<String, Object>();
							access_type
									.put("title",
											getString(R.string.intelcenter_access_way));
							if (lanInfo.cliIsFromWifi) {
								access_type
										.put("desp",
												getString(R.string.intelcenter_access_way_wireless));
							} else {
								access_type
										.put("desp",
												getString(R.string.intelcenter_access_way_wire));
							}
							MoreInfoData.add(access_type);
						} else if (((Integer) itemm_info.get("style")) == 1) {// 无线
							MoreInfoData.clear();

							Map<String, Object> temp_map = new HashMap<String, Object>();
							temp_map.put("title", "SSID:");
							temp_map.put("desp",
									itemm_info.get("content_desp"));
							MoreInfoData.add(temp_map);

							Map<String, Object> wifiPwd_map = new HashMap<String, Object>();
							wifiPwd_map.put("title",
									getString(R.string.intelcenter_access_way_wireless_password));
							wifiPwd_map.put("desp",
									itemm_info.get("content_wifipwd"));
							MoreInfoData.add(wifiPwd_map);
						} else {
							return;
						}
						// Opened only after a branch has refilled MoreInfoData, because the
						// dialog's adapter reads that list when it draws.
						showRechargeDialog(null);
					}
				}
			});
		}
	}

	/**
	 * Holds the section header views and the clickable content bar of one mData row.
	 */
	public class ViewHolder {
		View view_type_title;
		TextView txt_type_title;
		View bar;
		TextView txt_content_title;
		TextView txt_content_desp;

		public void initSubView(View v) {

			view_type_title = v.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView) v.findViewById(R.id.list_devinfo_title);

			bar = v.findViewById(R.id.RelativeLayout_list_devinfo_content);
			txt_content_title = (TextView) v
					.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView) v
					.findViewById(R.id.list_devinfo_content_desp);
		}
	}

	private ListView list_info;
	private DevinfoAdapter info_adapter;
	private View venv_bg;

	private Bundle Extras;

	private ListView popList;
	/**
	 * The rows shown by DevinfoAdapter. Keys used: "title", "style", "content_title",
	 * "content_desp", "data" and "content_wifipwd". Set to null in onDestroy, which is what the
	 * null checks elsewhere test for.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the detail dialog, each with "title" and "desp".
	 */
	private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>(); // 更多网卡信息

	/**
	 * Saved by the scroll listener and reapplied after every rebuild, so the 5-second refresh
	 * keeps the user's scroll place.
	 */
	private int scrollPos;
	private int scrollTop;

	private String cpu_usage = null;
	private String mem_usage = null;

	private int slave_type;
	private Long slave_sn;
	/**
	 * Zero when the intent has no "slave_handle" extra; used for every device and status lookup.
	 */
	private int slave_handle = 0;

	private boolean isAirPlug = true;// 私有协议设备
	/**
	 * Set by refreshDev; it keeps its last value when a lookup finds nothing.
	 */
	private DevInfo dev = null;

	private Timer timer = new Timer();

	/**
	 * Runs on the Timer's own thread, so it only posts a message; all list work happens in the
	 * Handler on the UI thread. The null check stops posting once onDestroy has cleared the
	 * handler.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, the UI
	 * thread. It returns true only for message 0, leaving other messages unhandled here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			switch (msg.what) {
			case 0:
				if (mData != null) {
					initData();
				}
				ret = true;
				break;
			default:
				break;
			}
			return ret;
		}
	});

	@Override
	public void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		switch (event) {
		default:
			break;
		}
	}

	/**
	 * getItem and getItemId carry no row data; only getView reads MoreInfoData.
	 */
	public class MoreInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MoreInfoAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder = null;
			if (convertView == null) {
				holder = new MoreInfoViewHolder();
				convertView = mInflater.inflate(
						R.layout.liststyle_slaveinfo_detail, null);

				holder.title = (TextView) convertView
						.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView
						.findViewById(R.id.slaveinfo_detail_desp);

				convertView.setTag(holder);
			} else {
				holder = (MoreInfoViewHolder) convertView.getTag();
			}

			// Both values are cast to String; the name row copied in the click handler takes its
			// "desp" from a String "content_desp".
			holder.title.setText((String) MoreInfoData.get(position).get(
					"title"));
			holder.desp.setText((String) MoreInfoData.get(position)
					.get("desp"));

			return convertView;
		}
	}

	// 获取更多信息的链表项
	private void getAdvancedInfo(SlaveStatInfo slave_info) {
		// Style 3 on this row makes a click read its "data" as a LAN client.
		final Map<String, Object> devinfo_version = new HashMap<String, Object>();
		devinfo_version.put("title", getString(R.string.v3_dev_advanced_info));
		devinfo_version.put("style", 3);
		devinfo_version.put("content_title",
				getString(R.string.v3_dev_advanced_info_phone_num));

		devinfo_version.put("content_desp", slave_info.dev_cur_phone_num + "");

		mData.add(devinfo_version);
	}

	// 获取CPU当前的状态
	private void getCPUMEMInfo(SlaveStatInfo slave_info) {
		// Values are in hundredths of a percent. For example, cpu 1234 gives "12.34%".
		cpu_usage = slave_info.cpu / 100.0 + "%";
		mem_usage = slave_info.mem / 100.0 + "%";
		if (cpu_usage != null && mem_usage != null) {
			final Map<String, Object> sys_info = new HashMap<String, Object>();
			sys_info.put("style", 0);
			sys_info.put("title", getString(R.string.intelcenter_sys_info));
			sys_info.put("content_title",
					getString(R.string.intelcenter_sys_sn));
			sys_info.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(sys_info);

			if (!isAirPlug) {
				final Map<String, Object> cpu_info = new HashMap<String, Object>();
				cpu_info.put("style", 0);
				cpu_info.put("title", "");
				cpu_info.put("content_title",
						getString(R.string.intelcenter_cpu_info));
				cpu_info.put("content_desp", cpu_usage);
				mData.add(cpu_info);

				final Map<String, Object> mem_info = new HashMap<String, Object>();
				mem_info.put("style", 0);
				mem_info.put("title", "");
				mem_info.put("content_title",
						getString(R.string.intelcenter_ram_info));
				mem_info.put("content_desp", mem_usage);
				mData.add(mem_info);
			}
		}
	}

	// 获取时间信息列表项
	private void getTimeInfo(SlaveStatInfo slave_info) {
		int up_time = slave_info.uptime;
		int onlike_time = slave_info.onlinetime;
		int connecttosgp_time = slave_info.connInterntTime;

		// A duration of zero adds no row.
		if (up_time != 0) {
			final Map<String, Object> uptime = new HashMap<String, Object>();
			uptime.put("style", 0);
			uptime.put("title", "");
			uptime.put("content_title",
					getString(R.string.intelcenter_online_time));
			uptime.put("content_desp",
					TimeUtils.durationFormatSecond(getBaseContext(), up_time));
			mData.add(uptime);
		}

		if (onlike_time != 0) {
			final Map<String, Object> onlinetime = new HashMap<String, Object>();
			onlinetime.put("style", 0);
			onlinetime.put("title", "");
			onlinetime.put("content_title",
					getString(R.string.intelcenter_connect_time));
			onlinetime.put("content_desp",
					TimeUtils.durationFormatSecond(getBaseContext(),
							onlike_time));
			mData.add(onlinetime);
		}
	}

	// 获取IP地址信息
	private void getIPInfo(SlaveStatInfo slave_info) {
		// Reads wanInfo without a null check, so the status must carry WAN data.
		String ipString = getIPString(slave_info.wanInfo.ipaddr);
		final Map<String, Object> ip_info = new HashMap<String, Object>();
		ip_info.put("title", getString(R.string.v3_electric_ip));
		ip_info.put("style", 3);
		ip_info.put("content_title", getString(R.string.intelcenter_ip_addr));
		ip_info.put("content_desp", ipString);
		mData.add(ip_info);
	}

	private String getIPString(int ip) {
		int ipSrc = ip;
		int addrA = (ipSrc >> 24) & 0xff;
		int addrB = (ipSrc >> 16) & 0xff;
		int addrC = (ipSrc >> 8) & 0xff;
		int addrD = (ipSrc >> 0) & 0xff;
		return addrA + "." + addrB + "." + addrC + "." + addrD;
	}

	// 获取局域网连接当前的客户端
	private void getClientsInfo(SlaveStatInfo slave_info) {
		String addrString = null;
		// Only the first client row gets the section header; the rest get "" so they group under
		// it.
		boolean title_2_flag = true;
		LanClient clients[] = slave_info.clients;

		if (clients != null) {
			for (int i = 0; i < clients.length; i++) {
				LanClient temp_client = clients[i];

				final Map<String, Object> item_info = new HashMap<String, Object>();
				if (title_2_flag) {
					item_info.put("title",
							getString(R.string.intelcenter_user_info));
					title_2_flag = false;
				} else {
					item_info.put("title", "");
				}

				item_info.put("style", 3);
				item_info.put("content_title",
						getString(R.string.intelcenter_computer_name));
				// cliName must be non-null; an empty name shows the "no name" string instead.
				if (temp_client.cliName.length() > 0) {
					addrString = temp_client.cliName;
					item_info.put("content_desp", addrString);
				} else {
					item_info.put("content_desp",
							getString(R.string.intelcenter_computer_noname));
				}
				// The client object rides along under "data" for the style 3 click branch.
				item_info.put("data", clients[i]);
				mData.add(item_info);
			}
		}
	}

	// 获取网卡连接信息
	private void getInterfaceInfo(SlaveStatInfo slave_info) {
		NinterfaceInfo wan_info = slave_info.wanInfo;
		NinterfaceInfo lan_info = slave_info.lanInfo;

		if (wan_info != null && !wan_info.equals("")) {
			final Map<String, Object> item_info = new HashMap<String, Object>();
			item_info.put("title",
					getString(R.string.intelcenter_net_interface_info));
			item_info.put("style", 2);
			item_info.put("content_title",
					getString(R.string.intelcenter_interface_name));
			item_info.put("content_desp",
					getString(R.string.intelcenter_outside_port));

			item_info.put("data", wan_info);
			mData.add(item_info);
		}

		/* 这些设备类型不显示LAN口 */
		if (slave_type == 1 || slave_type == 3 || slave_type == 51) {
			return;
		}
		if (lan_info != null && !lan_info.equals("")) {
			final Map<String, Object> item_info = new HashMap<String, Object>();
			item_info.put("title", "");
			item_info.put("style", 2);
			item_info.put("content_title",
					getString(R.string.intelcenter_interface_name));
			item_info.put("content_desp",
					getString(R.string.intelcenter_inside_port));

			item_info.put("data", lan_info);
			mData.add(item_info);
		}
	}

	// 获取无线网络的信息
	private void getWirelessList(SlaveStatInfo slave_info) {
		String ssidString = slave_info.ssidString;
		String wifiPass = slave_info.wifiPasswdString;

		// An empty password still passes; only a missing password or empty SSID drops the row.
		if (ssidString != null && !ssidString.equals("") && wifiPass != null) {
			final Map<String, Object> wirless_ssid = new HashMap<String, Object>();
			wirless_ssid.put("title",
					getString(R.string.intelcenter_wireless_net));
			wirless_ssid.put("style", 1);
			wirless_ssid.put("content_title", "SSID:");
			wirless_ssid.put("content_desp", ssidString);
			wirless_ssid.put("content_wifipwd", wifiPass);
			mData.add(wirless_ssid);
		}
	}

	// 获取信息的版本号
	private void getVersionInfo(SlaveStatInfo slave_info) {
		// Opens the network-module section. Its serial comes from the intent's "slave_sn" extra,
		// not from slave_info.
		final Map<String, Object> devinfo_version = new HashMap<String, Object>();
		devinfo_version.put("style", 0);
		devinfo_version.put("title", getString(R.string.pdc_jcx_info_wifi_prefix) + getString(R.string.intelcenter_sys_info));
		devinfo_version.put("content_title", getString(R.string.pdc_jcx_info_wifi_prefix) + getString(R.string.intelcenter_sys_sn));
		devinfo_version.put("content_desp", MyUtils.formatSnShow(slave_sn));
		mData.add(devinfo_version);

		String soft_ver = slave_info.softVersion;
		String upgradeVersion = slave_info.upgradeVersion;

		if (soft_ver != null) {
			final Map<String, Object> soft_item = new HashMap<String, Object>();
			soft_item.put("style", 0);
			soft_item.put("title", "");
			// Changes only the local string. For example, "1.2" with devSvnVersion 345 becomes
			// "1.2(svn345)".
			soft_ver += "(svn" + Integer.toString(slave_info.devSvnVersion)
					+ ")";
			soft_item.put("content_title", getString(R.string.pdc_jcx_info_wifi_prefix) + getString(R.string.intelcenter_sofe_version));
			soft_item.put("content_desp", soft_ver);
			mData.add(soft_item);
		}

		if (upgradeVersion != null) {
			final Map<String, Object> upgrade_item = new HashMap<String, Object>();
			upgrade_item.put("style", 0);
			upgrade_item.put("title", "");
			upgrade_item.put("content_title", getString(R.string.pdc_jcx_info_wifi_prefix) + getString(R.string.intelcenter_upgrade_version));
			upgrade_item.put("content_desp", upgradeVersion);
			mData.add(upgrade_item);
		}
	}

	private void getJCXDesp(PdcJCXInfo jcxInfo) {
		// new BigDecimal(float) widens the float to its exact binary value, so rounding works on
		// that value rather than on decimal text. Scale 1 with HALF_UP: elec 1250 gives 1.25,
		// shown as "1.3 A"; voltage 22049 gives about 220.49, shown as "220.5 V".
		BigDecimal elec_decimal = new BigDecimal((float) jcxInfo.elec / 1000)
				.setScale(1, BigDecimal.ROUND_HALF_UP);
		BigDecimal voltage_decimal = new BigDecimal((float) jcxInfo.voltage / 100)
				.setScale(1, BigDecimal.ROUND_HALF_UP);

		Map<String, Object> map_title = new HashMap<String, Object>();
		map_title.put("title", getString(R.string.pdc_jcx_ele_desp));
		map_title.put("style", 0);
		map_title.put("content_title", getString(R.string.pdc_jcx_ele_a));
		map_title.put("content_desp", elec_decimal + " A");
		mData.add(map_title);

		Map<String, Object> map_ele = new HashMap<String, Object>();
		map_ele.put("title", "");
		map_ele.put("style", 0);
		map_ele.put("content_title", getString(R.string.pdc_jcx_ele_v));
		map_ele.put("content_desp", voltage_decimal + " V");
		mData.add(map_ele);

		Map<String, Object> map_rate = new HashMap<String, Object>();
		map_rate.put("title", "");
		map_rate.put("style", 0);
		map_rate.put("content_title", getString(R.string.pdc_jcx_rate));
		// The int cast drops any fraction. For example, frequency 5002 gives "50 HZ".
		map_rate.put("content_desp", (int) (jcxInfo.frequency / 100) + " HZ");
		mData.add(map_rate);

		Map<String, Object> map_active = new HashMap<String, Object>();
		map_active.put("title", "");
		map_active.put("style", 0);
		map_active.put("content_title", getString(R.string.pdc_jcx_active_power));
		// Active and reactive power are divided by 10 before the unit is appended; the power
		// factor below is shown unscaled.
		map_active.put("content_desp", (jcxInfo.active_power / 10) + " W");
		mData.add(map_active);

		Map<String, Object> map_reactive = new HashMap<String, Object>();
		map_reactive.put("title", "");
		map_reactive.put("style", 0);
		map_reactive.put("content_title", getString(R.string.pdc_jcx_reactive_power));
		map_reactive.put("content_desp", (jcxInfo.reactive_power / 10) + " VAR");
		mData.add(map_reactive);

		Map<String, Object> map_factor = new HashMap<String, Object>();
		map_factor.put("title", "");
		map_factor.put("style", 0);
		map_factor.put("content_title", getString(R.string.pdc_jcx_rate_factor));
		map_factor.put("content_desp", jcxInfo.power_factor + "");
		mData.add(map_factor);
	}

	private void getJCXVersionInfo(PdcJCXInfo jcxInfo) {
		// Meter serial, hardware and software versions, each shown as its raw value turned to
		// text.
		Map<String, Object> map_title = new HashMap<String, Object>();
		map_title.put("title", getString(R.string.pdc_jcx_info));
		map_title.put("style", 0);
		map_title.put("content_title", getString(R.string.pdc_jcx_info_sn));
		map_title.put("content_desp", jcxInfo.jcx_sn + "");
		mData.add(map_title);

		Map<String, Object> map_hware = new HashMap<String, Object>();
		map_hware.put("title", "");
		map_hware.put("style", 0);
		map_hware.put("content_title", getString(R.string.pdc_jcx_info_version_hare));
		map_hware.put("content_desp", jcxInfo.jcx_hardware_ver + "");
		mData.add(map_hware);

		Map<String, Object> map_soft = new HashMap<String, Object>();
		map_soft.put("title", "");
		map_soft.put("style", 0);
		map_soft.put("content_title", getString(R.string.pdc_jcx_info_version_soft));
		map_soft.put("content_desp", jcxInfo.jcx_soft_ver + "");
		mData.add(map_soft);
	}

	// 初始化列表控件数据
	private void initData() {
		// When no status is found, a toast is shown and the rows from the last good refresh stay
		// on screen.
		SlaveStatInfo slave_info = CLib.clLookupSlaveStatInfo(slave_handle);
		if (slave_info == null) {
			AlertToast.showAlert(this,
					getString(R.string.common_err_getdata));
		} else {
			if (mData != null) {
				// Cleared first because each tick rebuilds every row from scratch; without it,
				// rows would pile up every 5 seconds.
				mData.clear();
			}

			PdcJCXInfo jcxInfo = null;
			// Meter rows appear only when the looked-up device has UDP info. Otherwise the list
			// holds just the network-module section.
			refreshDev();
			if (dev != null && dev.com_udp_info != null) {
				jcxInfo = (PdcJCXInfo) dev.com_udp_info.device_info;
			}

			if (jcxInfo != null) {
				getJCXDesp(jcxInfo);
				getJCXVersionInfo(jcxInfo);
			}

			getVersionInfo(slave_info);
			// Notified only after the list is fully rebuilt, then the saved scroll place is
			// applied so the refresh does not jump to the top.
			info_adapter.notifyDataSetChanged();

			list_info.setSelectionFromTop(scrollPos, scrollTop);
		}
	}

	private void initViews() {
		// list_info and venv_bg must already be set by initSubView, and info_adapter must exist
		// before initData runs.
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);

		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is saved only when scrolling stops. The first child's top, usually
				// zero or negative, keeps a partly visible row in place: for example, position 4
				// with top −30 leads to setSelectionFromTop(4, −30).
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos = list_info.getFirstVisiblePosition();
				}
				if (mData != null) {
					View v = list_info.getChildAt(0);
					scrollTop = v == null ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private DevInfo refreshDev() {
		// Takes the device from the user list when isPhoneUser is false, and from a direct handle
		// lookup otherwise; the same handle serves both.
		if (!isPhoneUser) {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if (userInfo != null) {
				dev = userInfo.getMasterDeviceInfo();
			}
		} else {
			dev = CLib.DevLookup(slave_handle);
		}
		return dev;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer ends future ticks. Clearing mData makes getCount return 0 and skips
		// the Handler's rebuild. Nulling the handler stops the task from posting.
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initSubView() {
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout, initViews, then initData, so that the adapter exists before
		// the first rebuild.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_page_list);
		this.setTitleVisibility(true);
		this.setTitle(getString(R.string.intelcenter_title));

		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Each key falls back to 0 when absent; slave_sn stays null when there are no extras
			// at all.
			slave_handle = Extras.getInt("slave_handle", 0);// 设备句柄
			slave_sn = Extras.getLong("slave_sn", 0);// 设备序列号
			slave_type = Extras.getInt("slave_type", 0);// 设备类型
			String name = Extras.getString("slave_name");
			this.setTitle("\u201c" + name + "\u201d"
					+ getString(R.string.intelcenter_title));
		}

		initViews();
		initData();
		// The first refresh happens right away through initData; the timer then repeats it every 5
		// seconds after a 5-second delay.
		timer.schedule(task, 5000L, 5000L);
	}

	// 以对话框显示
	public void showRechargeDialog(View v) {
		// 构造一个对话框View
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// A fresh dialog view and adapter are made each time, reading MoreInfoData as it stands
		// when the dialog opens. The parameter v is not read, so callers pass null.
		View textEntryView = li.inflate(R.layout.page_scene_list, null);

		popList = (ListView) textEntryView
				.findViewById(R.id.ListView_page_scene_list);
		popList.setDivider(null);
		popList.setAdapter(new MoreInfoAdapter(this));

		// 创建一个AlertDialog.Builder
		AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
		ad1.setView(textEntryView);
		// 设置对话框的标题和图标
		ad1.setTitle(R.string.intelcenter_detail_info);
		ad1.setIcon(R.drawable.ic_dialog_info);

		// The OK listener does nothing itself; AlertDialog closes the dialog when a button is
		// pressed.
		ad1.setPositiveButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					}
				});
		ad1.show();// 显示对话框
	}
}
