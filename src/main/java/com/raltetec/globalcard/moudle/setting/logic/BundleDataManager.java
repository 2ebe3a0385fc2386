package com.raltetec.globalcard.moudle.setting.logic;

import com.raltetec.globalcard.apigw.requestentity.GetActiveDataBundleListInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubedUserDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.QueryOrdersInput;
import com.raltetec.globalcard.base2.Subscriber;

/**
 * Orders and the user's bundles. The first flag of each call says whether to send at all; the
 * replies come back on the MessageBus.
 */
public interface BundleDataManager extends Subscriber {

    // 1342177281 (loadMore false) or 1342177282 (loadMore true) with a QueryOrdersResp; 1342177283 on failure
    void queryOrders(boolean send, QueryOrdersInput input, boolean loadMore);

    // 1073741825 (first page) or 1073741827 (next page) with a GetActiveDataBundleListResp; 1073741826 on failure
    void getActiveDataBundleList(boolean send, GetActiveDataBundleListInput input, boolean firstPage);

    // 1073741834 (first page) or 1073741836 (next page) with a GetSubedUserDataBundleResp; 1073741835 on failure
    void getUnusedDataBundles(boolean send, GetSubedUserDataBundleInput input, boolean firstPage);

    // 1073741828 (first page) or 1073741830 (next page) with a GetSubedUserDataBundleResp; 1073741829 on failure
    void getUsedDataBundles(boolean send, GetSubedUserDataBundleInput input, boolean firstPage);
}
