/*
 * Holds a logistics order ID, company and amount as strings and passes them through a Parcel.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Logistic implements Parcelable {

    //物流信息
    public String logisticsOrderID;
    public String logisticsCompany;
    public String logisticsAmount;

    /**
     * Leaves all three fields null for callers that fill them directly.
     */
    public Logistic() {
    }


    /**
     * Reads the three strings in the order writeToParcel writes them: order ID, company, amount; a
     * null written for any of them reads back as null.
     */
    protected Logistic(Parcel in) {
        logisticsOrderID = in.readString();
        logisticsCompany = in.readString();
        logisticsAmount = in.readString();
    }

    public static final Creator<Logistic> CREATOR = new Creator<Logistic>() {
        @Override
        public Logistic createFromParcel(Parcel in) {
            return new Logistic(in);
        }

        @Override
        public Logistic[] newArray(int size) {
            return new Logistic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logisticsOrderID);
        dest.writeString(logisticsCompany);
        dest.writeString(logisticsAmount);
    }
}
