/*
 * Declares the operations a main-screen logic object offers, covering bundle loading and
 * activation, subscriptions, account binding, user info and usage mode.
 */
package com.raltetec.globalcard.moudle.main.model;

import com.raltetec.globalcard.apigw.entity.UserInfo;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubscribedDataBundleInput;
import com.raltetec.globalcard.base2.Subscriber;

/**
 * Presenter contract the fragment gets through getLogic. InternetFragment2 calls only cancelCard(),
 * from the MCC button.
 */
public interface MainView extends Subscriber {
    void unbindHimsi();

    void getDataBundleById(String dataBundleId);

    void loadDataBundles(int orderBy, boolean isMoreData, GetDataBundleInput dataBundleInput, boolean isFirstEnter);

    void activateDataBundle(String dataBundleId, String mcc);

    void bindAccount(BindAccountInput bindInput);

    void loadSubscribed(boolean isMoreData, GetSubscribedDataBundleInput subscribedDataBundleInput);

    void getUserInfo(int type);

    void setServiceUsageMode(boolean checked);

    /**
     * InternetFragment2 shows its loading dialog before calling this and hides it only when code
     * -2147483644 or 805306371 reaches handleStateMessage.
     */
    void cancelCard();

    void getDataBundlesByMcc(String mcc);

    void setUserInfo(UserInfo userInfo);


}
