package com.raltetec.globalcard.moudle.main.model;

import com.raltetec.globalcard.apigw.entity.UserInfo;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubscribedDataBundleInput;
import com.raltetec.globalcard.base2.Subscriber;

/**
 * Presenter contract the fragment gets through getLogic. InternetFragment2 calls only showEmpty(),
 * from the MCC button.
 */
public interface MainView extends Subscriber {
    void loadCategories();

    void showLocation(String s);

    void loadDataBundles(int beginIndex, boolean clearAll, GetDataBundleInput condition, boolean firstGo);

    void showBundle(String bundleId, String countryName);

    void bindAccount(BindAccountInput bindInput);

    void loadSubscribed(boolean b, GetSubscribedDataBundleInput condition);

    void showError(int error);

    void setLoading(boolean b);

    void showEmpty();

    void openDataBundle(String bundleId);

    void showUserInfo(UserInfo userInfo);


}
