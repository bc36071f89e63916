/*
 * Converts Chinese text to toneless lower-case pinyin with pinyin4j, one character at a time,
 * leaving every other character as it is.
 */
package com.belnotia.englisth.country;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinYin {

	/**
	 * The pinyin of each Chinese character, lower case, without tones and with v for ü, one after
	 * another; other characters are kept. A character with several readings takes the first, e.g.
	 * "中国" gives "zhongguo" and "菲律宾" "feilvbin".
	 */
	public static String getPinYin(String input) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// Each char is looked up alone, so a character's reading never depends on its neighbours.
		for (char c : input.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// pinyin4j gives null for a character that is not Chinese, and readings stays null
			// when the format is rejected; both keep the character itself, e.g. "A国" gives "Aguo".
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
