/*
 * Phone and account-name login plus account binding. Every method returns void, so outcomes reach
 * Subscriber listeners as messages, and setErrorMessage supplies the text attached to failures.
 */
package com.raltetec.globalcard.moudle.account.presenter;

import com.raltetec.globalcard.base2.Subscriber;

public interface LoginPresenter extends Subscriber {
    void setErrorMessage(String errorMessage);
    void queryUserInfo(String phoneCode, String phone);//认证手机号
    void authAccount(String phoneCode,String phone,String password);//密码认证
    void loadUserInfo(String accountName,boolean rememberPwd);//获取用户账号信息（accessToken等）
    void  bindCard(String iccid,String accessCode);//绑定账号
    void authAndBind(String phoneCode, String phone, String password);//认证并绑定
}
