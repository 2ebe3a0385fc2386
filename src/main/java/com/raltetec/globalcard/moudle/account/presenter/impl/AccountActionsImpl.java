/*
 * Sends verification-code, registration, password-reset and password-change requests through the
 * shared ApiClient. Each asynchronous callback becomes a numeric code for listeners, through the
 * ObserverBase broadcast and postMessage calls. No state is kept between calls, so the methods can
 * run in any order, and each request's outcome arrives later on whichever callback path fires.
 */
package com.raltetec.globalcard.moudle.account.presenter.impl;

import android.os.Message;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.GetCodeInput;
import com.raltetec.globalcard.apigw.requestentity.ModifyPwdInput;
import com.raltetec.globalcard.apigw.requestentity.RegistInput;
import com.raltetec.globalcard.apigw.requestentity.ResetPwdInput;
import com.raltetec.globalcard.apigw.response.BaseResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.moudle.account.presenter.AccountActions;
import com.raltetec.globalcard.util.LocaleUtils;

import okhttp3.Call;

public class AccountActionsImpl extends ObserverBase implements AccountActions {

    @Override
    public void getCode(GetCodeInput getCodeInput) {
        // A null input sends no request, so listeners receive neither the success code nor the
        // failure code.
        if(getCodeInput!=null){
            // The locale's numeric currency code chooses the language field: 156 gives "0", 344
            // gives "1", and any other value gives "2".
            int localeCurrencyNumeric = LocaleUtils.getLocaleCurrencyNumeric(MyApplication.getAppContext());
            if(localeCurrencyNumeric == 156){
                getCodeInput.language = "0";
            }else if(localeCurrencyNumeric == 344){
                getCodeInput.language ="1";
            }else{
                getCodeInput.language ="2";
            }
            ApiClient.getInstance().getVerificationCode(getCodeInput, new ApiCallback<BaseResp>() {
                @Override
                public void onSuccess(BaseResp baseResp, String id) {
                    broadcast(318767105);//获取验证码成功
                }

                @Override
                public void onError(Call call, Exception e, String id) {
                    broadcast(318767106);//获取验证码失败
                }
            });
        }

    }

    @Override
    public void modifyPwd(ModifyPwdInput modifyPwdInput) {
        // The input is forwarded as given, and listeners get only a bare code with no error
        // detail.
        ApiClient.getInstance().modifyPassword(modifyPwdInput, new ApiCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp, String id) {
                broadcast(318767115);//密码修改成功
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                broadcast(318767116);//密码修改失败
            }
        });
    }

    @Override
    public void regist(RegistInput registInput) {
        if(registInput != null){
            ApiClient.getInstance().register(registInput, new ApiCallback<BaseResp>() {
                @Override
                public void onSuccess(BaseResp baseResp, String id) {
                    broadcast(318767107);//注册成功
                }

                @Override
                public void onError(Call call, Exception e, String id) {
                    // Registration failure uses postMessage rather than broadcast so the error
                    // text can travel in obj.
                    Message message = Message.obtain();
                    message.what = 318767108;
                    String ex=e.toString();
                    //去掉异常前缀，只保留服务端返回的信息
                    if(ex.contains("ServerException")){
                        // Drops the first 15 characters, the length of "ServerException", whenever
                        // that word appears anywhere in the text; other errors are passed on
                        // whole.
                        ex = ex.substring(15);
                    }
                    message.obj = ex;
                    postMessage(message);
                }
            });
        }


    }

    @Override
    public void resetPwd(ResetPwdInput resetPwdInput) {
        ApiClient.getInstance().resetPassword(resetPwdInput, new ApiCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp, String id) {
                broadcast(318767113);//密码重置成功
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                broadcast(318767114);//密码重置失败
            }
        });
    }
}
