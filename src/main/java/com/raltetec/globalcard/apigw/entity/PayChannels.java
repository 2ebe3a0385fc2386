/*
 * Holds a channel type, currency, amount, payment and object IDs and an extension map, and passes
 * them through a Parcel; PayType keeps a list of these.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PayChannels implements Parcelable {

    public int channelType;

    public int currency;

    /**
     * Serialized with writeSerializable, so map entries must be Serializable; a null map
     * round-trips as null.
     */
    public HashMap extentionInfo;

    public String objectID;

    public int payAmount;

    public String payID;

    public PayChannels() {
    }


    /**
     * Reads in the sequence int, int, map, string, int, string, matching writeToParcel; any
     * mismatch would read a map where an int is expected.
     */
    protected PayChannels(Parcel in) {
        channelType = in.readInt();
        currency = in.readInt();
        extentionInfo = (HashMap)in.readSerializable();
        objectID = in.readString();
        payAmount = in.readInt();
        payID = in.readString();
    }

    public static final Creator<PayChannels> CREATOR = new Creator<PayChannels>() {
        @Override
        public PayChannels createFromParcel(Parcel in) {
            return new PayChannels(in);
        }

        @Override
        public PayChannels[] newArray(int size) {
            return new PayChannels[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelType);
        dest.writeInt(currency);
        dest.writeSerializable(extentionInfo);
        dest.writeString(objectID);
        dest.writeInt(payAmount);
        dest.writeString(payID);
    }
}
