package com.galmevo.guidenew;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds the text under a guide page's picture: the page's description with the linked device's
 * name set off in its own size and colour.
 */
public class GuideStringUtils {
	/** Where the device name goes in a description. */
	private static final String DEV_NAME_MARK = "[@]";

	/**
	 * @param desc         the description; the device name replaces "[@]" in it, or else comes
	 *                     first on a line of its own
	 * @param descSize     text size of the description, px
	 * @param devName      the device name
	 * @param devNameSize  text size of the device name, px
	 * @param devNameColor colour of the device name
	 */
	public static SpannableStringBuilder getGuideString(String desc, int descSize, String devName,
			int devNameSize, int devNameColor) {
		if (desc == null)
			desc = "";
		if (devName == null)
			devName = "";
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int nameStart;
		int mark = desc.indexOf(DEV_NAME_MARK);
		if (mark >= 0) {
			builder.append(desc.substring(0, mark));
			nameStart = builder.length();
			builder.append(devName);
			builder.append(desc.substring(mark + DEV_NAME_MARK.length()));
		} else {
			nameStart = 0;
			builder.append(devName);
			if (devName.length() > 0)
				builder.append('\n');
			builder.append(desc);
		}
		int nameEnd = nameStart + devName.length();
		builder.setSpan(new AbsoluteSizeSpan(descSize), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (nameEnd > nameStart) {
			builder.setSpan(new AbsoluteSizeSpan(devNameSize), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(devNameColor), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
