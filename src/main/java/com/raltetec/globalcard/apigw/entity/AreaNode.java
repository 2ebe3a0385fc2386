/*
 * Serializable holder for one content string, readable but never set here.
 */
package com.raltetec.globalcard.apigw.entity;

import java.io.Serializable;

public class AreaNode implements Serializable{

    private String content;

    public String getContent() {
        return content;
    }
}
