/*
 * Turns a string into lowercase, toneless pinyin with pinyin4j, keeping characters up to code 128
 * as they are and joining syllables without separators, so a two-character name becomes two
 * syllables run together.
 */
package com.raltetec.globalcard.util;

/**
 * 拼音 转化工具类
 */
public class PinyinUtils {

    /**
     * 将汉字转化为全拼
     */
    public static String toPinyin(String str) {
        StringBuilder sb = new StringBuilder();
        // A null input throws here.
        char[] src = str.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for (char aSrc : src) {
            // 如果字符不是ASCII字符(如中文),则转为汉语拼音
            if (aSrc > 128) {
                try {
                    // For a character with several readings the first is used; if the lookup
                    // throws, that character is left out and the stack trace printed.
                    sb.append(net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(aSrc, format)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 否则不转换
            else {
                sb.append(aSrc);
            }
        }
        return sb.toString();
    }


}
