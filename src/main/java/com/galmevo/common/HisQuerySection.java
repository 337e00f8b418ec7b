package com.galmevo.common;

/**
 * 一段待向设备查询的历史记录索引, startIndex 到 endIndex (含)
 */
public class HisQuerySection {
    public int startIndex;
    public int endIndex;
}
