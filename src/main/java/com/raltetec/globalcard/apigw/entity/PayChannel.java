/*
 * Plain channel type and currency ints with no parcelling support, unlike PayChannels.
 */
package com.raltetec.globalcard.apigw.entity;

public class PayChannel {

    public int channelType;

    public int currency;

}
