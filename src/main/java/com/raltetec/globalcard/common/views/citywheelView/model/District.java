/*
 * Immutable pair of a district name and its postcode, both fixed at construction and null when the
 * XML lacks them.
 */
package com.raltetec.globalcard.common.views.citywheelView.model;

/**
 * 区县及其邮编。
 */
public class District {
    private final String name;
    private final String postCode;

    public District(String name, String postCode) {
        this.name = name;
        this.postCode = postCode;
    }

    public String getName() {
        return name;
    }

    public String getPostCode() {
        return postCode;
    }
}
