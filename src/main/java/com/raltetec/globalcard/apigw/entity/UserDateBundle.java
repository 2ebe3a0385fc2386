/*
 * Bundle record: remaining and total amounts as ints, name and bundleDesc as DialectInfo lists,
 * expireTime as a string.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.List;

public class UserDateBundle {

    public String dataBundleId;
    public int remainAmount;
    public int totalAmount;
    public List<DialectInfo> name;
    public List<DialectInfo> bundleDesc;
    public String expireTime;
}
