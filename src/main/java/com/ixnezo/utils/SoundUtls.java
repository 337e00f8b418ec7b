package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.galmevo.airplug.R;

/**
 * Key and power sound effects of the control pages. Each page makes one SoundUtls, loads one
 * set of sounds with an init*SoundPool method, and plays them by number with playSound. The
 * numbers of a set: 1 is the operation (key) sound; in the air plug set 2 is power off and 3
 * power on (WuDev.setPowerEffect); in the lede set 2 is the wheel (slider) sound; in the alarm
 * set 4 is the alarm beep. Sound and vibration follow setSoundAndViabrate.
 */
public class SoundUtls {
    private static final int VIBRATE_MS = 30;

    private SoundPool soundPool = null;
    private final SparseIntArray soundIds = new SparseIntArray();
    private Context context = null;
    private boolean soundEnable = true;
    private boolean vibrateEnable = false;

    /** 空调插座音效: 1 操作, 2 关机, 3 开机 */
    public void initAirPlugSoundPool(Context ctx) {
        initPool(ctx, new int[]{1, 2, 3},
                new int[]{R.raw.air_opt, R.raw.air_power_off, R.raw.air_power_on});
    }

    /** 插座音效: 开关音, 用于 1 操作, 2 关, 3 开 */
    public void initEplugSoundPool(Context ctx) {
        initPool(ctx, new int[]{1, 2, 3},
                new int[]{R.raw.eplug_switch, R.raw.eplug_switch, R.raw.eplug_switch});
    }

    /** 灯音效: 1 选色/按键, 2 滑动调节 */
    public void initLedeSoundPool(Context ctx) {
        initPool(ctx, new int[]{1, 2},
                new int[]{R.raw.pickcolor, R.raw.horizontal_wheel_soud});
    }

    /** 普通按键音: 1 */
    public void initNormalSoundPool(Context ctx) {
        initPool(ctx, new int[]{1}, new int[]{R.raw.normal});
    }

    /** 遥控按键音: 1 */
    public void initRCKeySoundPool(Context ctx) {
        initPool(ctx, new int[]{1}, new int[]{R.raw.rc_key_pressed});
    }

    /** 默认提示音: 1 */
    public void initDefaultSoundPool(Context ctx) {
        initPool(ctx, new int[]{1}, new int[]{R.raw.beep});
    }

    /** 报警设备音效: 1 按键, 4 报警 */
    public void initAlarmSoundPool(Context ctx) {
        initPool(ctx, new int[]{1, 4}, new int[]{R.raw.normal, R.raw.beepshort});
    }

    public void setSoundAndViabrate(boolean sound, boolean vibrate) {
        this.soundEnable = sound;
        this.vibrateEnable = vibrate;
    }

    /**
     * 播放第 index 个音效 (未加载的不播放), 允许时震动
     */
    public void playSound(int index) {
        if (soundEnable && soundPool != null) {
            int id = soundIds.get(index, 0);
            if (id != 0) {
                soundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
        if (vibrateEnable && context != null) {
            VibratorUtil.Vibrate(context, VIBRATE_MS);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
    }

    private void initPool(Context ctx, int[] indexes, int[] resIds) {
        release();
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(indexes.length).setAudioAttributes(attrs).build();
        for (int i = 0; i < indexes.length; i++) {
            try {
                soundIds.put(indexes[i], soundPool.load(context, resIds[i], 1));
            } catch (Exception e) {
                Log.Activity.e("load sound " + indexes[i] + " failed: " + e);
            }
        }
    }
}
