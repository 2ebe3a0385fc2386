/*
 * Holds payment settings for an order, including amount, currency, return and cancel URLs and a
 * list of PayChannels, and passes them through a Parcel. Order parcels one of these, and this
 * class in turn parcels its channel list with PayChannels.CREATOR. The three classes must
 * therefore keep their read and write sequences aligned.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class PayType implements Parcelable {

    public String cancelURL;
    public int channelType;
    public int currency;
    public HashMap extentionInfo;
    public String orderID;
    public int payAmount;
    public String payID;
    public List<PayChannels> payChannels;
    /**
     * Same name as the class; inside this class the bare name refers to this int field.
     */
    public int payType;
    public String returnURL;

    public PayType() {
    }

    protected PayType(Parcel in) {
        cancelURL = in.readString();
        channelType = in.readInt();
        currency = in.readInt();
        extentionInfo = (HashMap)in.readSerializable();
        orderID = in.readString();
        payAmount = in.readInt();
        payID = in.readString();
        payType = in.readInt();
        returnURL = in.readString();
        // Read last because writeToParcel writes the list last; a null list stays null.
        payChannels = in.createTypedArrayList(PayChannels.CREATOR);
    }

    public static final Creator<PayType> CREATOR = new Creator<PayType>() {
        @Override
        public PayType createFromParcel(Parcel in) {
            return new PayType(in);
        }

        @Override
        public PayType[] newArray(int size) {
            return new PayType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cancelURL);
        dest.writeInt(channelType);
        dest.writeInt(currency);
        dest.writeSerializable(extentionInfo);
        dest.writeString(orderID);
        dest.writeInt(payAmount);
        dest.writeString(payID);
        dest.writeInt(payType);
        dest.writeString(returnURL);
        dest.writeTypedList(payChannels);
    }
}
