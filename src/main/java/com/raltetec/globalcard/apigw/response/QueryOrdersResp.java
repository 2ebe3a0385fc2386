/*
 * Adds a list of Order entries to BaseResp's code and description.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.Order;

import java.util.List;

public class QueryOrdersResp extends BaseResp {
    public List<Order> orderList;

}
