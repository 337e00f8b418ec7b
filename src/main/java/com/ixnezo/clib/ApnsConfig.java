/*
 * Carries the push-notification registration settings exchanged with the native library for a user
 * handle. resetApnsConfig fills it from the device and app settings. queryApnsConfig and
 * setApnsConfig set action and pass the object to the same native call. isNeedRegist compares the
 * stored language sign with the current app language to decide whether registration must be
 * redone.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Build;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Locale;

public class ApnsConfig
{
	/* cmd 类型 */
	public final static byte ACTION_QUERY = 0x00;
	public final static byte ACTION_ADD = 0x01;
	
	public byte action; // 0 -- query , 1 -- set
	
	public boolean need_push; // 是否需要推送消息
	
	public byte cert_id;
	
	public byte token_len;
	
	public String phone_ver; // 手机硬件信息
	
	public String token; // 注册id信息
	
	public String msg_prefix; // 消息提示前缀
	
	public String language; // 语言
	
	public String push_music; // 推送自定义铃音
	
	public String mipush_packname; // 小米推送包名
	
	public String regid; //小米推送registrationId

	private static final String SF_CH = "CN";
	private static final String SF_EN = "EN";

	public ApnsConfig() {}
	
	public ApnsConfig(byte action, boolean need_push, String phone_ver, String msg_prefix, String mipush_packname, String regid) {
		this.action = action;
		this.need_push = need_push;
		this.phone_ver = phone_ver;
		this.msg_prefix = msg_prefix;
		this.mipush_packname = mipush_packname;
		this.regid = regid;
	}
	
	public ApnsConfig(Context ctx, boolean need_push, String regid) {
		resetApnsConfig(ctx, need_push, regid);
	}

	public static ApnsConfig getApnsConfig(int h)
	{
		return CLib.ClGetUserApnsConfig(h);
	}
	
	/**
	 * Reads the configured language through the application context, not a passed Context; when
	 * language is null the comparison yields false.
	 */
	private boolean isSameToLocalLanguage() {
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		String sign = localLanguageToPushserverSign(cfg.getLanguage());
		return sign.equals(this.language);
	}

	/**
	 * An unsupported language falls back to the system locale; only "zh" maps to CN, and every
	 * other language maps to EN.
	 */
	private String localLanguageToPushserverSign(String ll){
		if(!LanguageManager.getInstance().isSupportLanguage(ll))
			ll = Locale.getDefault().getLanguage();
		String sign;
		if(ll.equals("zh"))
			sign = SF_CH;
		else
			sign = SF_EN;
		return sign;
	}

	/**
	 * True when push is off or the stored sign differs from the current one, for example EN stored
	 * after the app switched to Chinese.
	 */
	public boolean isNeedRegist() {
		return !need_push || !isSameToLocalLanguage();
	}
	
	/**
	 * Always sets action to add; token, cert_id and push_music are left untouched.
	 */
	public void resetApnsConfig(Context ctx, boolean need_push, String regid) {
		this.action = ACTION_ADD;

		this.need_push = need_push;

		this.phone_ver = Build.HARDWARE;

		this.msg_prefix = ctx.getString(R.string.rf_alarm);

		Config cfg = Config.getInstance(ctx);
		this.language = localLanguageToPushserverSign(cfg.getLanguage());

		this.mipush_packname = ctx.getPackageName();

		this.regid = regid;
	}

	/**
	 * Returns the native result code, with this object passed as the argument.
	 */
	public int queryApnsConfig(int h)
	{
		this.action = ACTION_QUERY;
		return CLib.ClUserApnsConfig(h, this);
	}
	
	public int setApnsConfig(int h)
	{
		this.action = ACTION_ADD;
		return CLib.ClUserApnsConfig(h, this);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n============= ApnsConfig ==============");
		sb.append("\naction = " + action);
		sb.append("\nneed_push = " + need_push);
		sb.append("\ncert_id = " + cert_id);
		sb.append("\ntoken_len = " + token_len);
		sb.append("\nphone_ver = " + phone_ver);
		sb.append("\ntoken = " + token);
		sb.append("\nmsg_prefix = " + msg_prefix);
		sb.append("\nlanguage = " + language);
		sb.append("\npush_music = " + push_music);
		sb.append("\nmipush_packname = " + mipush_packname);
		sb.append("\nregid = " + regid);
		sb.append("\n=======================================");
		
		return sb.toString();
	}
}
