/*
 * Plain holder of order query fields; status is a boxed Integer, so it may be null.
 */
package com.raltetec.globalcard.apigw.entity;

public class OrderQueryCond {

    public String createUserID;
    public String objectID;
    public String orderID;
    public String orderUserID;
    public Integer status;
    public String payUserID;


}
