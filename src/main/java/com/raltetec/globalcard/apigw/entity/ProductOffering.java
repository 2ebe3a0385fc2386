/*
 * Product name plus a nested Content, written to a Parcel as a string followed by the Content
 * parcelable.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductOffering implements Parcelable {

    public String productName;
    public Content content;

    public ProductOffering() {
    }

    protected ProductOffering(Parcel in) {
        productName = in.readString();
        // Content's class loader lets the nested object be recreated; a null content written by
        // writeParcelable reads back as null.
        content = in.readParcelable(Content.class.getClassLoader());
    }

    public static final Creator<ProductOffering> CREATOR = new Creator<ProductOffering>() {
        @Override
        public ProductOffering createFromParcel(Parcel in) {
            return new ProductOffering(in);
        }

        @Override
        public ProductOffering[] newArray(int size) {
            return new ProductOffering[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        // flags are passed on unchanged to the nested Content.
        dest.writeParcelable(content, flags);
    }
}
