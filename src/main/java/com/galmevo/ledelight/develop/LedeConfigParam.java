/*
 * Holds one light-state record and converts it to and from a fixed 20-byte packet. toBytes writes
 * the fields in a set order with zero padding. toObject reads the same order back. Both sides must
 * keep that order for the light's state to round-trip.
 */
package com.galmevo.ledelight.develop;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LedeConfigParam
{

    /**
     * Set by callers to 1 or 0 before sending.
     */
    public byte subcmd = 0;    // 子命令
    private byte resv    = 0;     // 保留
    public byte r        = 0;     // 红光值, 0-255
    public byte g        = 0;     // 绿光值, 0-255
    public byte b        = 0;     // 蓝光值, 0-255
    public byte W        = 0;        // 白光值
    public byte C        = 0;        // 黄光值
    public byte power     = 0;     // 开关状态 0 关 1 开
    public byte org_wc_l  = 0;     // 调光后的冷暖光亮度,0-100
    public byte org_r     = 0;     // 调光后的红光值
    public byte org_g     = 0;     // 调光后的绿光值
    public byte org_b     = 0;     // 调光后的蓝光值
    public byte org_rgb_L = 0;     // 调光后的彩光亮度
    public byte org_C     = 0;     // 调光后的黄光值

    /**
     * 转化为byte[]
     * @return 20字节数据
     */
    public byte[] toBytes()
    {
        // Layout by offset: subcmd 0, resv 1, r 2, g 3, b 4, W 5, C 6, power 7, resv 8, org_wc_l
        // 9, org_r 10, org_g 11, org_b 12, org_rgb_L 13, org_C 14, resv 15, then zeros at 16 to
        // 19. That totals 20 bytes, which fills the buffer exactly.
        ByteBuffer bb = ByteBuffer.allocate(20);
        bb.put(subcmd);
        bb.put(resv);
        bb.put(r);
        bb.put(g);
        bb.put(b);
        bb.put(W);
        bb.put(C);
        bb.put(power);
        bb.put(resv);
        bb.put(org_wc_l);
        bb.put(org_r);
        bb.put(org_g);
        bb.put(org_b);
        bb.put(org_rgb_L);
        bb.put(org_C);
        bb.put(resv);
        bb.put(new byte[4]);
        ((Buffer) bb).flip();
        // array() returns the whole 20-byte backing array, so the flip does not shorten the
        // result.
        return bb.array();
    }

    /**
     * 从byte[]转化
     * @param param 数据
     * @return 是否转化成功
     */
    public boolean toObject(byte[] param)
    {
        boolean result = false;
        // Any null input, or any other length, leaves every field unchanged and returns false.
        if (param != null && param.length == 20)
        {
            ByteBuffer bb = ByteBuffer.wrap(param);
            subcmd = bb.get();
            resv = bb.get();
            r = bb.get();
            g = bb.get();
            b = bb.get();
            W = bb.get();
            C = bb.get();
            power = bb.get();
            // resv is overwritten at each reserved offset, so it ends holding the byte at offset
            // 15.
            resv = bb.get();
            org_wc_l = bb.get();
            org_r = bb.get();
            org_g = bb.get();
            org_b = bb.get();
            org_rgb_L = bb.get();
            org_C = bb.get();
            resv = bb.get();
            // Skips the four trailing padding bytes without storing them.
            bb.getInt();
            result = true;
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "LedeConfigParam{" +
                "subcmd=" + subcmd +
                ", resv=" + resv +
                ", r=" + r +
                ", g=" + g +
                ", b=" + b +
                ", W=" + W +
                ", C=" + C +
                ", power=" + power +
                ", org_wc_l=" + org_wc_l +
                ", org_r=" + org_r +
                ", org_g=" + org_g +
                ", org_b=" + org_b +
                ", org_rgb_L=" + org_rgb_L +
                ", org_C=" + org_C +
                '}';
    }
}
