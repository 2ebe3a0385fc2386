/*
 * Holds the parameters for creating an order: order type and user, account, bundle, quantity,
 * delivery Address, pay type, token and ext.
 */
package com.raltetec.globalcard.apigw.requestentity;

import com.raltetec.globalcard.apigw.entity.Address;

import java.util.Map;

public class CreateOrderInput {

    public String orderType;
    public String orderUserId;
    public String accountName;
    public int accountType;
    /**
     * includeCard, quantity and payType are ints, so an unset value reads as 0 rather than absent.
     */
    public int includeCard;
    public String dataBundleId;
    public int quantity;
    public Address address;
    public int payType;
    public String accessToken;
    public Map<String,String> ext;

}
