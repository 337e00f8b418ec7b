package com.ixnezo.clib;

/**
 * Version and limits of the native library, from ClGetInfo.
 */
public class CLibInfo {
	public int svn;
	public Limit limit;

	/**
	 * Largest counts and text lengths the library accepts; the belter (health scale) weights are
	 * in kilograms, heights in centimetres.
	 */
	public static class Limit {
		public int max_user_name_len;
		public int max_user_passwd_len;
		public int max_mod_name_len;
		public int max_bind_name_len;
		public int max_eq_name_len;
		public int max_key_name_len;
		public int max_key_of_eq;
		public int max_equipment;
		public int max_area;
		public int max_area_name_len;
		public int max_scene;
		public int max_scene_name_len;
		public int max_scene_timer_name_len;
		public int max_alarm_msg_len;
		public int max_record_timer;
		public int max_record_timer_name_len;
		public int max_008_timer_name_len;
		public int max_belter_user;
		public int max_belter_user_name_len;
		public int max_belter_user_age;
		public int min_belter_user_age;
		public int max_belter_user_height;
		public int min_belter_user_height;
		public int max_belter_user_weight;
		public int min_belter_user_weight;
		public VideoParam[] video_param;
	}
}
