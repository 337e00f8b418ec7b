package com.ixnezo.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具
 */
public class VibratorUtil {

    /**
     * 震动 milliseconds 毫秒
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = getVibrator(context);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * 按 pattern 震动 (off/on 交替的毫秒数), isRepeat 为 true 时从头重复
     */
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = getVibrator(context);
        if (vib != null) {
            vib.vibrate(pattern, isRepeat ? 0 : -1);
        }
    }

    private static Vibrator getVibrator(Context context) {
        if (context == null) {
            return null;
        }
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vib != null && vib.hasVibrator() ? vib : null;
    }
}
