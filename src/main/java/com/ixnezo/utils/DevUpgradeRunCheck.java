package com.ixnezo.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * 本次运行中已查看过升级提示的设备(按序列号): 查看过后, 更多菜单不再显示升级标记.
 * 只保存在内存中, 应用重启后重新提示.
 */
public class DevUpgradeRunCheck {
    private static DevUpgradeRunCheck _instance = null;
    private final Set<Long> checkedDevs = new HashSet<Long>();

    private DevUpgradeRunCheck() {
    }

    public static synchronized DevUpgradeRunCheck getInstance() {
        if (_instance == null) {
            _instance = new DevUpgradeRunCheck();
        }
        return _instance;
    }

    /** 标记设备已查看 */
    public synchronized void addCheckedDev(long sn) {
        checkedDevs.add(sn);
    }

    /** 设备是否已查看 */
    public synchronized boolean findCheckedDev(long sn) {
        return checkedDevs.contains(sn);
    }
}
