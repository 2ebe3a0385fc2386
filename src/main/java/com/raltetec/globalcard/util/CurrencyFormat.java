/*
 * Turns an amount in fen, hundredths of a yuan, into yuan text and drops the fraction when the
 * result is whole.
 */
package com.raltetec.globalcard.util;

import android.text.TextUtils;

/**
 * 货币的换算
 */
public class CurrencyFormat {

    public static String fenToYuan(float fen) {
        float yuan = (float)(fen * 0.01);
        int res = (int)yuan;
        // 1500 gives 15.0, which equals its int cast, so the result is "15". 1234 gives 12.34, so
        // the result is "12.34".
        if (res == yuan) return res + "";
        else return yuan + "";
    }

    public static String fenToYuan(String str) {
        // An empty or null string returns "0". An unparseable string is logged and then treated as
        // 0.
        if (TextUtils.isEmpty(str)) return "0";
        float fen = 0f;
        try {
            fen = Float.parseFloat(str);
        } catch (Exception e) {
            Logger.error("CurrencyConversionUtil", "fen2yuan str", e);
        }
        float yuan = (float)(fen * 0.01);
        int res = (int)yuan;
        if (res == yuan) return res + "";
        else return yuan + "";
    }

    public static String formatPrice(String fen) {
        return fenToYuan(fen);
    }

    public static String formatAmount(float fen) {
        return fenToYuan(fen);
    }

}
