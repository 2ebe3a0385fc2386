/*
 * Ties an adjustment type and object ID to an order and order item, and passes them through a
 * Parcel for use in the Order and OrderItems lists.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PayAdjustments implements Parcelable {

    public int adjustmentType;

    public int objectID;

    public String orderID;

    public String orderItemID;

    public PayAdjustments() {
    }

    /**
     * Reads two ints then two strings, the order writeToParcel writes; objectID is an int here,
     * while PayChannels keeps objectID as a string.
     */
    protected PayAdjustments(Parcel in) {
        adjustmentType = in.readInt();
        objectID = in.readInt();
        orderID = in.readString();
        orderItemID = in.readString();
    }

    public static final Creator<PayAdjustments> CREATOR = new Creator<PayAdjustments>() {
        @Override
        public PayAdjustments createFromParcel(Parcel in) {
            return new PayAdjustments(in);
        }

        @Override
        public PayAdjustments[] newArray(int size) {
            return new PayAdjustments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adjustmentType);
        dest.writeInt(objectID);
        dest.writeString(orderID);
        dest.writeString(orderItemID);
    }
}
