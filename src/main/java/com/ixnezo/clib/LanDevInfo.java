package com.ixnezo.clib;

/**
 * One device found by the LAN probe (CLib.ClGetProbeList). sm_success_time is the number of
 * seconds since the device finished smart configuration, negative when it has not.
 */
public class LanDevInfo {
	/* AirKiss 配置参数：组播/广播阶段时长(秒)与发包间隔(毫秒) */
	private static final int AIRKISS_BCAST_TIME = 0;
	private static final int AIRKISS_MCAST_INTERVAL = 10;
	private static final int AIRKISS_BCAST_INTERVAL = 10;

	public long dev_sn;
	public int dev_type;
	public int ext_type;
	public int dev_run_mode;
	public int sm_success_time;
	public LinkageLanInfo la_info;

	/* 已加入联动家庭的设备 */
	public boolean isLnkgAndJoinedCommunity() {
		return la_info != null && la_info.is_valid && la_info.is_la_new && la_info.home_id != 0;
	}

	public static int startAirKissConfigV2(String ssid, String password, int time) {
		return CLib.ClStartSmartConfigByAirKissV2(ssid, password, time, AIRKISS_BCAST_TIME,
				AIRKISS_MCAST_INTERVAL, AIRKISS_BCAST_INTERVAL);
	}

	public static int startAirKissConfigRawV2(byte[] ssid, String password, int time) {
		return CLib.ClStartSmartConfigByAirKissRawV2(ssid, password, time, AIRKISS_BCAST_TIME,
				AIRKISS_MCAST_INTERVAL, AIRKISS_BCAST_INTERVAL);
	}
}
