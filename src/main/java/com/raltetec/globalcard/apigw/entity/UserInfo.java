/*
 * Holds one Address in ext, left null by the constructor.
 */
package com.raltetec.globalcard.apigw.entity;

public class UserInfo {

    public Address ext;

    public UserInfo() {
    }
}
