/*
 * Carries network identifiers and a mode as strings and passes them between Android components
 * through a Parcel.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NetCapability implements Parcelable {

    //MCC: Mobile Country Code
    public String mcc;
    //MNC: Mobile Network Code
    public String mnc;
    public String networkMode;//网络模式

    /**
     * The only constructor, so instances are made through CREATOR from a Parcel; it reads mcc, mnc
     * and networkMode in the order writeToParcel writes them.
     */
    protected NetCapability(Parcel in) {
        mcc = in.readString();
        mnc = in.readString();
        networkMode = in.readString();
    }

    /**
     * Read by Android to unparcel this type.
     */
    public static final Creator<NetCapability> CREATOR = new Creator<NetCapability>() {
        @Override
        public NetCapability createFromParcel(Parcel in) {
            return new NetCapability(in);
        }

        @Override
        public NetCapability[] newArray(int size) {
            return new NetCapability[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(networkMode);
    }
}
