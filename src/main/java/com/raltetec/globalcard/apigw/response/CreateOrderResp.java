/*
 * Order-creation result: order ID, quantity, int total, Order object, string price and currency,
 * on top of CommonResp.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.Order;

public class CreateOrderResp extends CommonResp {
       public String orderID;
       public int quantity;
       public int totalAmount;
       public Order order;
       public String price;
       public String currency;


}
