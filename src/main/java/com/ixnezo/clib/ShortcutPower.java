/*
 * Tracks a one-key power switch and a countdown stored as a start stamp plus the remaining time at
 * that stamp; the live remaining time is derived from these on each read.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.TimeUtils;

public class ShortcutPower {

    // 是否一键通电开关
    public boolean enable;
    
    // 通电开关状态
    public boolean onoff;

    // 设备上保存的开始时间
    public int time;
    
    // 设备上保存的剩余时间
    public int remain_time;
    
    public void reset(boolean enable, boolean onoff, int time, int leftTime) {
        this.enable = enable;
        this.onoff = onoff;
        this.time = time;
        this.remain_time = leftTime;
    }
    
    /**
     * 获取剩余时间
     */
    public int getRemainTime() {
        // Subtracts the time elapsed since the stamp and clamps negatives to 0. With time=1000,
        // remain_time=600 and now=1300 the result is 300; with now=1700 it is 0.
        int ret = remain_time + time - TimeUtils.getLocalTime();
        return ret < 0 ? 0 : ret;
    }
    
    public void setRemainTime(int time) {
        this.time = TimeUtils.getLocalTime();
        this.remain_time = time;
    }
}
