/*
 * Contract for the account requests built from a GetCodeInput, RegistInput, ResetPwdInput or
 * ModifyPwdInput. Every method returns void, so outcomes reach Subscriber listeners later instead
 * of being returned.
 */
package com.raltetec.globalcard.moudle.account.presenter;

import com.raltetec.globalcard.apigw.requestentity.GetCodeInput;
import com.raltetec.globalcard.apigw.requestentity.ModifyPwdInput;
import com.raltetec.globalcard.apigw.requestentity.RegistInput;
import com.raltetec.globalcard.apigw.requestentity.ResetPwdInput;
import com.raltetec.globalcard.base2.Subscriber;

public interface AccountActions extends Subscriber{
    void getCode(GetCodeInput getCodeInput);//获取validateCode
    void regist(RegistInput registInput);//注册
    void resetPwd(ResetPwdInput resetPwdInput);//密码重置
    void modifyPwd(ModifyPwdInput modifyPwdInput);//密码修改
}
