/*
 * A plain name and value string pair with no parcelling support.
 */
package com.raltetec.globalcard.apigw.entity;

public class Parameter {

    public String parameterName;
    public String parameterValue;


}
