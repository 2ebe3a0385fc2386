/*
 * Maps the device's primary locale, and optionally the user's stored currency choice, onto three
 * supported regions: English/US, Chinese/mainland China and Chinese/Hong Kong. The locale rule is
 * the same throughout: language "zh" with country "TW" or "HK" becomes Hong Kong, any other "zh"
 * becomes mainland China, and everything else becomes US, as do a null locale and, in most
 * methods, a thrown exception. The methods that read "USER_SELECTED_CURRENCY" from
 * UserSessionManager let a stored "rmb", "hkdollar" or "dollars" override the locale. When that
 * value is null or empty, they fall back to the locale-only helpers. Nothing is cached, so each
 * call re-reads the configuration and the session.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.requestentity.GetActiveDataBundleListInput;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubedUserDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.apigw.requestentity.QueryOrdersInput;
import com.raltetec.globalcard.base.BaseApplication;

import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods and no fields, so callers can use it from any thread or screen without
 * setup.
 */
public class LocaleUtils {

    /**
     * Returns the numeric currency code (ISO 4217 style) for amounts. A stored selection takes
     * precedence; otherwise getLocaleCurrencyNumeric decides from the device locale.
     */
    public static int getCurrencyNumeric(Context context){
        int currency = 840;//美金840
        String currencyName = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        // Both null and "" mean that no currency was chosen. A stored name outside the three known
        // ones, such as "euro", skips every branch and keeps the 840 default.
        if (currencyName == null || "".equals(currencyName)) {
            currency = getLocaleCurrencyNumeric(context);
        } else {
            if ("rmb".equals(currencyName)) {
                currency = 156;// RMB 156
            } else if ("hkdollar".equals(currencyName)) {
                currency = 344; // HK $ 344
            } else if ("dollars".equals(currencyName)) {
                currency = 840; // US $ 840
            }
        }
        return currency;
    }

    /**
     * Picks the value of the first DialectInfo whose langInfo.country occurs inside
     * getLocaleCountry's result. For example, a zh_TW device gives "HK", so the first entry with
     * country "HK" wins. A null list, or no match, returns "US", which is the default country code
     * and not a dialect value.
     */
    public static String getDialectValue(Context context, List<DialectInfo> dialects){
            String country = "US";
            if (dialects != null) {
            for (int i = 0;i < dialects.size();i++) {
                DialectInfo info = dialects.get(i);
                // This is a substring test, not equality, and getLocaleCountry is re-evaluated on
                // every pass. Its result is always one of "HK", "CN" or "US".
                if(getLocaleCountry(context).contains(info.langInfo.country)){
                    country = info.value;
                    break;
                }
            }
        }
        return country;
    }

    /**
     * 设置语言环境
     * @param context
     * @param input
     */
    public static void setInputLocale(Context context, GetActiveDataBundleListInput input){
        // Fills the request's language and country from the device locale. zh_TW and zh_HK give
        // zh/HK, other Chinese locales give zh/CN, and anything else gives en/US. Both fields are
        // set on every path, so the request never goes out half-filled.
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                // The language is checked before the country, so en_HK still falls into the en/US
                // branch.
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        input.language = "zh";
                        input.country = "HK";
                    } else {
                        input.language = "zh";
                        input.country = "CN";
                    }
                } else {
                    input.language = "en";
                    input.country = "US";
                }
            } else {
                input.language = "en";
                input.country = "US";
            }
        } catch (Exception e) {
            // Any exception while reading the configuration, such as one from a null context, is
            // swallowed and the US default is used.
            input.language = "en";
            input.country = "US";
        }
    }

    /**
     * This overload has the same mapping for GetDataBundleInput. The five overloads repeat the
     * logic per request type, so a change to the mapping must be made in all of them.
     */
    public static void setInputLocale(Context context, GetDataBundleInput input){
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        input.language = "zh";
                        input.country = "HK";
                    } else {
                        input.language = "zh";
                        input.country = "CN";
                    }
                } else {
                    input.language = "en";
                    input.country = "US";
                }
            } else {
                input.language = "en";
                input.country = "US";
            }
        } catch (Exception e) {
            input.language = "en";
            input.country = "US";
        }
    }

    /**
     * This overload has the same locale-to-fields mapping, for GetSubedUserDataBundleInput.
     */
    public static void setInputLocale(Context context, GetSubedUserDataBundleInput input){
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        input.language = "zh";
                        input.country = "HK";
                    } else {
                        input.language = "zh";
                        input.country = "CN";
                    }
                } else {
                    input.language = "en";
                    input.country = "US";
                }
            } else {
                input.language = "en";
                input.country = "US";
            }
        } catch (Exception e) {
            input.language = "en";
            input.country = "US";
        }
    }

    /**
     * This overload has the same locale-to-fields mapping, for HandleCategoryInfoInput.
     */
    public static void setInputLocale(Context context, HandleCategoryInfoInput input){
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        input.language = "zh";
                        input.country = "HK";
                    } else {
                        input.language = "zh";
                        input.country = "CN";
                    }
                } else {
                    input.language = "en";
                    input.country = "US";
                }
            } else {
                input.language = "en";
                input.country = "US";
            }
        } catch (Exception e) {
            input.language = "en";
            input.country = "US";
        }
    }

    /**
     * This overload has the same locale-to-fields mapping, for QueryOrdersInput.
     */
    public static void setInputLocale(Context context, QueryOrdersInput input){
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        input.language = "zh";
                        input.country = "HK";
                    } else {
                        input.language = "zh";
                        input.country = "CN";
                    }
                } else {
                    input.language = "en";
                    input.country = "US";
                }
            } else {
                input.language = "en";
                input.country = "US";
            }
        } catch (Exception e) {
            input.language = "en";
            input.country = "US";
        }
    }

    /**
     * Derives a country from the chosen currency: "rmb" gives "CN", "hkdollar" gives "HK" and
     * "dollars" gives "US". With no choice it defers to getLocaleCountry, and an unrecognised
     * stored name keeps "US".
     */
    public static String getCountryByCurrency(Context context){
        String country = "US";
        String currencyName = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        if (currencyName == null || "".equals(currencyName)) {
            country = getLocaleCountry(context);
        } else {
            if ("rmb".equals(currencyName)) {
                country = "CN";
            } else if ("hkdollar".equals(currencyName)) {
                country = "HK";
            } else if ("dollars".equals(currencyName)) {
                country = "US";
            }
        }
        return country;
    }

    /**
     * 获取本地货币常数
     * @param context
     * @return
     */
    public static int getLocaleCurrencyNumeric(Context context){
        // This method looks only at the locale and ignores the stored selection. zh_TW and zh_HK
        // give 344, other Chinese locales such as zh_SG give 156, and every non-Chinese locale
        // keeps 840. An exception is swallowed and also leaves 840.
        int currency = 840;//美金840
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        currency = 344;// HK $ 344
                    } else {
                        currency = 156;// RMB 156
                    }
                }
            }
        } catch (Exception e) {
        }
        return currency;
    }

    /**
     * Returns the currency code string, with the stored selection first and then
     * getLocaleCurrencyCode. "rmb" maps to "CHY", the same string the locale path produces, so the
     * two paths agree. An unknown stored name keeps "USD".
     */
    public static String getCurrencyCode(Context context){
        String currencyCode = "USD";
        String currencyName = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        if (currencyName == null || "".equals(currencyName)) {
            currencyCode = getLocaleCurrencyCode(context);
        } else {
            if ("rmb".equals(currencyName)) {
                currencyCode = "CHY";
            } else if ("hkdollar".equals(currencyName)) {
                currencyCode = "HKD";
            } else if ("dollars".equals(currencyName)) {
                currencyCode = "USD";
            }
        }
        return currencyCode;
    }

    /**
     * 得到货币代码
     * @param context
     * @return
     */
    public static String getLocaleCurrencyCode(Context context){
        // This method uses the locale only. It can only return "HKD", "CHY" or "USD", and
        // getCurrencySymbol compares its result against exactly these strings.
        String currencyCode = "USD";
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        currencyCode = "HKD";
                    } else {
                        currencyCode = "CHY";
                    }
                } else {
                    currencyCode = "USD";
                }
            } else {
                currencyCode = "USD";
            }
        } catch (Exception e) {
        }
        return currencyCode;
    }
    /**
     * 取当前地区名称
     * @param context
     * @return
     */
    public static String getLocaleCountry(Context context){
        // Collapses the locale to "HK", "CN" or "US". A Taiwan locale is reported as "HK", and a
        // failure keeps "US".
        String country = "US";
        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String tmpCountry = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    if (!TextUtils.isEmpty(tmpCountry) && (tmpCountry.equals("TW")
                            || tmpCountry.equals("HK"))) {
                        country = "HK";
                    } else {
                        country = "CN";
                    }
                } else {
                    country = "US";
                }
            } else {
                country = "US";
            }
        } catch (Exception e) {
        }
        return country;
    }
    /**
     * 取当前地区标记
     * @param context
     * @return
     */
    public static String getLocaleTag(Context context){
        // Builds an underscore-joined tag, "zh_HK", "zh_CN" or "en_US", by appending the language
        // part and then the region part.
        StringBuilder builder = new StringBuilder();

        try {
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale = config.locale;
            if (sysLocale != null) {
                String lang = sysLocale.getLanguage();
                String country = sysLocale.getCountry();
                if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                    builder.append("zh_");
                    if (!TextUtils.isEmpty(country) && (country.equals("TW")
                            || country.equals("HK"))) {
                        builder.append("HK");
                    } else {
                        builder.append("CN");
                    }
                } else {
                    builder.append("en_US");
                }
            } else {
                builder.append("en_US");
            }
        } catch (Exception e) {
            builder.append("en_US");
        }
        return builder.toString();
    }

    /**
     * 获取语言信息
     * @param context
     * @return
     */
    public static LangInfo getLangInfo(Context context){
        // Starts from en/US and overrides it with the stored selection if one exists, otherwise
        // with the locale. For example, a zh_CN device with the selection "dollars" still returns
        // en/US, because no branch handles "dollars".
        LangInfo langInfo = new LangInfo();
        langInfo.language = "en";
        langInfo.country = "US";
        String currencyName = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        if (currencyName == null || "".equals(currencyName)) {
            try {
                Configuration config = context.getResources().getConfiguration();
                Locale sysLocale = config.locale;
                if (sysLocale != null) {
                    String lang = sysLocale.getLanguage();
                    String country = sysLocale.getCountry();
                    if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                        if (!TextUtils.isEmpty(country) && (country.equals("TW")
                                || country.equals("HK"))) {
                            langInfo.language = "zh";
                            langInfo.country = "HK";
                        } else {
                            langInfo.language = "zh";
                            langInfo.country = "CN";
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else {
            // These two checks are independent ifs, but at most one can match because the stored
            // name is a single value.
            if ("rmb".equals(currencyName)) {
                langInfo.language = "zh";
                langInfo.country = "CN";
            }
            if ("hkdollar".equals(currencyName)) {
                langInfo.language = "zh";
                langInfo.country = "HK";
            }
        }
        return langInfo;
    }

    public static LangInfo getLocaleLangInfo(Context context){
        // This is the same locale mapping as getLangInfo's fallback branch, but it never consults
        // the stored currency, so the device locale alone decides.
        LangInfo langInfo = new LangInfo();
        langInfo.language = "en";
        langInfo.country = "US";
            try {
                Configuration config = context.getResources().getConfiguration();
                Locale sysLocale = config.locale;
                if (sysLocale != null) {
                    String lang = sysLocale.getLanguage();
                    String country = sysLocale.getCountry();
                    if (StringUtils.isNotEmpty(lang) && lang.equals("zh")) {
                        if (!TextUtils.isEmpty(country) && (country.equals("TW")
                                || country.equals("HK"))) {
                            langInfo.language = "zh";
                            langInfo.country = "HK";
                        } else {
                            langInfo.language = "zh";
                            langInfo.country = "CN";
                        }
                    }
                }
            } catch (Exception e) {

            }
        return langInfo;
    }

    /**
     * 取当前地区货币符号
     * @param context
     * @return
     */
    public static String getCurrencySymbol(Context context){
        String symbol = "US$";
        String currencyName = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        if (currencyName == null || "".equals(currencyName)) {
            String currencyCode = getLocaleCurrencyCode(BaseApplication.getInstance());
            if("HKD".equals(currencyCode)){
                symbol = "HK$";
            }else if("USD".equals(currencyCode)){
                symbol = "US$";
            }else{
                symbol = "\u00a5";
            }
        } else {
            if ("rmb".equals(currencyName)) {
                symbol = "\uffe5";
            }
            if ("hkdollar".equals(currencyName)) {
                symbol = "HK$";
            }
        }
        return symbol;
    }
}
