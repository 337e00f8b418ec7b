/*
 * Enhanced variant of the WukongDev type that reuses all of the parent's control, description and
 * linkage behaviour. It swaps only the group, icons, group names and real device type. It also
 * extends the secondary list line so relative humidity appears next to room temperature, with an
 * icon in front of each value.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class WukongENHDev extends WukongDev {
	
	public WukongENHDev(int[] category, int[][] sub_category,
			ArrayList<String> name) {
		super(category, sub_category, name);
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_AIRPLUG_ENH;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wukong_enh;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wukong_enh1;
	}


	@Override
	public int getRealDeviceType() {
		return SF_REAL_DEV_TYPE_ENHANCE_WUKONG;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.slave_wukong_enhance;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wukong_enh;
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_wukong_enhance;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.air_plug_enh_list_icon;
	}

	@Override
	public SpannableString getDevMoreDesc(DevInfo info) {
		Context context = CLibApplication.getAppContext();
		SpannableString ssDesc;
		if (info == null || !info.is_online || info.airPlug == null) {
			ssDesc = new SpannableString("");
		} else {
			int blackColor = context.getResources().getColor(R.color.black_20);
			// The layout is "room", a space, temperature and unit, two spaces, then "hum", the
			// humidity as an integer and "%"; both icon spans below depend on this exact order.
			String deviceDesc = "room "
					+ MyUtils.getDisplayTemp(context, info.airPlug.room_temp)
					+ MyUtils.getTempUintString(context)
					+ "  hum" + (int)info.airPlug.temp_humidity + "%";
			ssDesc = new SpannableString(deviceDesc);
			Drawable roomIcon = context.getResources().getDrawable(
					R.drawable.list_roomteper_icon);
			DrawableCompat.setTintList(DrawableCompat.wrap(roomIcon), ColorStateList.valueOf(blackColor));
			roomIcon.setBounds(0, 0, MyUtils.dip2px(context, 14),
					MyUtils.dip2px(context, 14));
			Drawable humIcon = context.getResources().getDrawable(
					R.drawable.list_hum_icon);
			DrawableCompat.setTintList(DrawableCompat.wrap(humIcon), ColorStateList.valueOf(blackColor));
			humIcon.setBounds(0, 0, MyUtils.dip2px(context, 14),
					MyUtils.dip2px(context, 14));
			// Covers the first four characters, the literal "room", with the room icon, leaving
			// the space and temperature visible.
			ssDesc.setSpan(new ImageSpan(roomIcon), 0, "room".length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// The humidity span is measured from the end: start is the total length minus the
			// length of "hum<n>%", end is the total length minus the length of "<n>%". With
			// humidity 45, "hum45%" has 6 characters and "45%" has 3, so the icon covers exactly
			// the three letters of "hum" and the number stays visible.
			ssDesc.setSpan(new ImageSpan(humIcon),
					deviceDesc.length() - ("hum" + (int) info.airPlug.temp_humidity + "%").length(),
					deviceDesc.length() - ((int) info.airPlug.temp_humidity + "%").length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return ssDesc;
	}
}
