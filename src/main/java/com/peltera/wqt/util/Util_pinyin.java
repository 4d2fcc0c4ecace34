/*
 * Turns Chinese text into lowercase pinyin without tones using pinyin4j, one character at a time,
 * with no separators.
 */
package com.peltera.wqt.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class Util_pinyin {

	/**
	 * 汉字转为小写无声调的拼音，其他字符原样保留
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder result = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For a character with several readings the first is taken; characters with no
			// reading, or whose lookup fails, are kept, e.g. "北京A" becomes "beijingA".
			if (pinyin != null && pinyin.length > 0)
				result.append(pinyin[0]);
			else
				result.append(c);
		}
		return result.toString();
	}
}
