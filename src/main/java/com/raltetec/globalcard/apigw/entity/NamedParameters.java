/*
 * A plain key and value string pair with no parcelling support.
 */
package com.raltetec.globalcard.apigw.entity;

public class NamedParameters {

    public String key;
    public String value;
}
