/*
 * Pairs a states string with a list of Carrier entries.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.List;

public class State {
    public String states;
    public List<Carrier> carrierList;
}
