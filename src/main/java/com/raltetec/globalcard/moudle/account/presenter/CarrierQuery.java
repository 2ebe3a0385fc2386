/*
 * Carrier lookup contract; its outcome arrives later, not as a return value.
 */
package com.raltetec.globalcard.moudle.account.presenter;

import com.raltetec.globalcard.apigw.requestentity.QueryCarrierInput;

public interface CarrierQuery {
    void queryCarrier(QueryCarrierInput queryCarrierInput);//查询运营商
}
