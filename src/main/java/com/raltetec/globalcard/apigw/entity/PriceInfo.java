/*
 * Currency code and price, both kept as strings, carried across a Parcel in that order.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceInfo implements Parcelable {

    public String currencyCode;
    public String price;

    public PriceInfo() {
    }

    protected PriceInfo(Parcel in) {
        // Read order mirrors writeToParcel, currencyCode first and then price; swapping either
        // side would swap the two values.
        currencyCode = in.readString();
        price = in.readString();
    }

    public static final Creator<PriceInfo> CREATOR = new Creator<PriceInfo>() {
        @Override
        public PriceInfo createFromParcel(Parcel in) {
            return new PriceInfo(in);
        }

        @Override
        public PriceInfo[] newArray(int size) {
            return new PriceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencyCode);
        dest.writeString(price);
    }
}
