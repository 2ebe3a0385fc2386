package com.raltetec.globalcard.util;

import android.text.TextUtils;

public final class StringUtils {

    /**
     * Removes every space, then rejoins the text in groups of num characters, for example
     * "1234567" with 3 gives "123 456 7". Text of spaces alone gives "". num must be positive.
     */
    public static String formatWithSpaces(String str, int num) {
        if (!TextUtils.isEmpty(str) && !str.replaceAll(" ", "").isEmpty()) {
            StringBuilder sb = new StringBuilder();
            str = str.replaceAll(" ", "");
            int len = str.length() / num;
            for (int i = 0; i < len; i++) {
                sb.append(str.substring(i * num, (i + 1) * num) + " ");
            }
            if (str.length() % num != 0) {
                sb.append(str.substring(str.length() - str.length() % num) + " ");//将不足num位的剩余部分追加
            }
            // Drops the trailing space added after the last group.
            return sb.toString().substring(0, sb.toString().length() - 1);
        } else {
            return "";
        }
    }

    public static boolean isEmpty(String text) {
        return text == null  || "".equals(text.trim());
    }


    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
    public static boolean isEmptyOrNullText(String text) {
        // Also treats the text "null", in any case and with surrounding spaces, as empty.
        return isEmpty(text) || (isNotEmpty(text) && "null".equals(text.trim().toLowerCase()));
    }
}
