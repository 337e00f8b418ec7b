/*
 * Turns Chinese text into toneless pinyin with each syllable's first letter capitalised, using
 * pinyin4j one character at a time. getPinYin leaves characters without a reading unchanged, and
 * getPinyinList applies it to every element of a list.
 */
package com.ixnezo.utils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ToPinYin
{
	/**
	 * 将中文的字转换成拼音
	 */
	public static String getPinYin(String string) throws BadHanyuPinyinOutputFormatCombination
	{
		String r = "";
		char[] ca = string.toCharArray();
		for ( int i = 0; i < ca.length; i++ )
		{
			// For a character with several readings only the first is kept; pinyin4j returns null
			// for non-Chinese characters, which are then copied as they are. A fresh format object
			// is built for every character.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(ca[i], getDefaultOutputFormat());
			// Capitalising each syllable marks word boundaries: readings "bei" and "jing" become
			// "BeiJing".
			if (pinyin != null)
				r += String.valueOf(pinyin[0].charAt(0)).toUpperCase().concat(pinyin[0].substring(1));
			else
				r += ca[i];
		}
		return r;
	}

	/**
	 * 获取输出拼音的格式
	 */
	private static HanyuPinyinOutputFormat getDefaultOutputFormat()
	{
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so "lü" comes out as "lv"; output is lowercase before getPinYin
		// capitalises it.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * 获取拼音列表
	 */
	public static List<String> getPinyinList(List<String> mylist)
	{
		// An element whose conversion throws is skipped, so the result can be shorter than the
		// input and indices then no longer line up.
		List<String> mypinlist = new ArrayList<String>();
		for ( int i = 0; i < mylist.size(); i++ )
		{
			try
			{
				mypinlist.add(getPinYin(mylist.get(i)));
			}
			catch ( BadHanyuPinyinOutputFormatCombination e )
			{
				e.printStackTrace();
			}
		}
		return mypinlist;
	}
}
