/*
 * Holds the order type, account, token, page number and size, an OrderQueryCond filter, and the
 * locale.
 */
package com.raltetec.globalcard.apigw.requestentity;

import com.raltetec.globalcard.apigw.entity.OrderQueryCond;

public class QueryOrdersInput {
    public String orderType;
    public String accountName;
    public int accountType;
    public String accessToken;
    public int pageNum;
    public int pageSize;
    public OrderQueryCond orderQueryCond;
    public String language;
    public String country;
}
