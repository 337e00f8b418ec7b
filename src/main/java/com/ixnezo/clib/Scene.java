package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * A scene of a device: its events, timers and icon (img_resv); next_time is the time in seconds
 * to the next timer run, 0 when none.
 */
public class Scene {
	public int scene_handle;
	public String scene_name;
	public int img_resv;
	public int event_count;
	public SceneEven[] events;
	public Timer[] timer;
	public int next_time;
	public boolean last_executed;

	/* img_resv: 1 布防, 2 撤防, 3 居家, 4 外出, 其他为普通场景 */
	public static int getDefaultSceneImg(int img_resv) {
		switch (img_resv) {
		case 1:
			return R.drawable.scene_safe_on;
		case 2:
			return R.drawable.scene_safe_off;
		case 3:
			return R.drawable.scene_gohome;
		case 4:
			return R.drawable.scene_leavehome;
		default:
			return R.drawable.scene_common;
		}
	}
}
