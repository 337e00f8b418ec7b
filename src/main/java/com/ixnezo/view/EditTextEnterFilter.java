/*
 * Blocks single-character entry of newline, backslash, quotes, percent and space in text fields,
 * and offers a static weighted character count for strings.
 */
package com.ixnezo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class EditTextEnterFilter implements InputFilter {
	private static final EditTextEnterFilter StringUtils = null;
	private Context context;

	public EditTextEnterFilter(Context context, String fileName) {
		super();
		this.context = context;
	}
	/**
	 * 获取字符串的字符数（每个双字节字符额外计2）
	 * @param content
	 * @return 字符个数
	 */
	public static int getCharacterNum(final String content) {
		if (null == content || "".equals(content)) {
			return 0;
		}
		return content.length() + getChineseNum(content);
	}

	/**
	 * 统计双字节字符（每个计2）
	 * @param content
	 * @return 双字节字符个数的两倍
	 */
	public static int getChineseNum(final String content) {

		int chineseNum = 0;
		char[] temp = content.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			// Casting through byte keeps only the low 8 bits, so any char above 127 fails the
			// round trip and adds 2; "a中" counts 2 + 2 = 4.
			if ((char)(byte)temp[i] != temp[i]) {
				chineseNum += 2;
			}
		}

		return chineseNum; 
	}
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// For these exact one-character insertions the replaced span of dest is returned, so the
		// text stays as it was; for a plain insertion that span is empty. Longer pasted text
		// passes unchanged.
		if (source.equals("\n") || source.equals("\\") || source.equals("'") || source.equals("\"") || source.equals("%") || source.equals(" ")) {
			return dest.subSequence(dstart, dend);
		}
		return source;
	}
}
