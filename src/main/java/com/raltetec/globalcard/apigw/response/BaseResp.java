/*
 * Base response with a result code and description. It also has a static helper that turns a few
 * server error codes into localized messages taken from app resources.
 */
package com.raltetec.globalcard.apigw.response;

import android.content.Context;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.MyApplication;

public class BaseResp {
    public String code;
    public String description;

    /**
     * errorCode must not be null, because equals is called on it. Codes 499999 and 427508 both map
     * to code_error, and any other code, such as "000000", returns defaultMsg unchanged.
     */
    public static String getErrorMsg(String errorCode,String defaultMsg){
        String errorMsg = defaultMsg;
        Context context = MyApplication.getAppContext();
        if (errorCode.equals("499999") || errorCode.equals("427508")){
            errorMsg = context.getString(R.string.code_error);
        }else if (errorCode.equals("427701")){
            errorMsg = context.getString(R.string.pwd_too_simple);
        }else if (errorCode.equals("427503")){
            errorMsg = context.getString(R.string.user_exist);
        }
        return errorMsg;
    }
}
