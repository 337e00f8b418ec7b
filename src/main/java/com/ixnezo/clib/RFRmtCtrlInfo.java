package com.ixnezo.clib;

import android.content.Context;

/**
 * A lamp remote known to an RF gateway; r_id 0 marks an unused entry. Its display name is kept
 * locally under "rf_rmt_id_" plus r_id.
 */
public class RFRmtCtrlInfo {
	private static final String PREF_NAME = "local_info_store"; // LocalInfoStoreUtils 的存储

	public int r_id;
	public int lamp_type;
	public RFRmtCtrlKeyInfo[] key;

	public boolean isValid() {
		return r_id != 0;
	}

	public RFRmtCtrlKeyInfo getKeyInfoById(int id) {
		if (key == null || id < 0 || id >= key.length) {
			return null;
		}
		return key[id];
	}

	/* 遥控器名称只保存在本地 */
	public static void storeRmtCtrlName(Context context, DevInfo dev, String name) {
		if (context == null || dev == null) {
			return;
		}
		context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.edit().putString("rf_rmt_id_" + String.valueOf(dev.rmt_id), name).apply();
		dev.nickname = name;
	}
}
