/*
 * Translates between merchant category codes and display names using two string-array resources,
 * mcc_code and mcc_name, that are paired by index. Both lookups read resources through a static
 * context that setAppContext must set first; until then, non-empty input returns "". getMccName
 * goes from code to name, and getMccCode goes from name to code by comparing pinyin forms.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.res.Resources;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.MyApplication;

/**
 * 交易类型获取工具
 */

public class MccLocation {

    private static Context appContext;

    public static String getMccName(String mccCode) {
        String typeName = "";
        if (StringUtils.isEmpty(mccCode)) {
            // An empty or null code returns the localized unknown-location text instead of "".
            typeName = appContext.getString(R.string.unknow_location);
        } else {
            if(null != appContext){
                Resources res = appContext.getResources();
                String[] mccCodeAll = res.getStringArray(R.array.mcc_code);
                String[] mccTypeAll = res.getStringArray(R.array.mcc_name);
                int index=-1;
                for(int i=0 ; i<mccCodeAll.length;i++){
                    if(mccCode.equals(mccCodeAll[i])){
                        index=i;
                        break;
                    }
                }
                // The bounds check guards against the two arrays having different lengths. With no
                // match, or an index past the name array, the result stays "".
                if(index > -1 && index<mccTypeAll.length){
                    typeName = mccTypeAll[index];
                }
            }
        }
        return typeName;
    }

    public static void setAppContext(Context context){
        appContext = context;
    }

    public static String getMccCode(String mccName) {
        String mccCode = "";
        // The locale currency doubles as a language test: anything but 840 means a Chinese locale,
        // whose typed name is first converted to pinyin.
        int currency = LocaleUtils.getLocaleCurrencyNumeric(MyApplication.getContext());
        if (StringUtils.isEmpty(mccName)) {
        } else {
            if(currency!= 840){
                mccName = PinyinUtils.toPinyin(mccName);
            }
            if(null != appContext){
                Resources res = appContext.getResources();
                String[] mccCodeAll = res.getStringArray(R.array.mcc_code);
                String[] mccTypeAll = res.getStringArray(R.array.mcc_name);
                int index=-1;
                for(int i=0 ; i<mccTypeAll.length;i++){
                    // Every resource name is converted to pinyin and compared case-insensitively,
                    // and the first matching index wins.
                    if(mccName.equalsIgnoreCase(PinyinUtils.toPinyin(mccTypeAll[i]))){
                        index=i;
                        break;
                    }
                }
                if(index > -1 && index <mccCodeAll.length){
                    mccCode = mccCodeAll[index];
                }
            }
        }
        return mccCode;
    }
}
