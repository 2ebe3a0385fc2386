/*
 * Postal address with consignee name and phone, copied field by field into and out of a Parcel so
 * it can pass between Android components; each of the nine fields travels as one string, null
 * allowed.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {

    public String address;
    public String consigneeName;
    public String consigneeTelephone;
    public String consigneeTelephoneCountry;
    public String country;
    public String province;
    public String city;
    public String district;
    public String postCode;

    public Address() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added at one position in
     * writeToParcel must be read at the same position here.
     */
    protected Address(Parcel in) {
        address = in.readString();
        consigneeName = in.readString();
        consigneeTelephone = in.readString();
        consigneeTelephoneCountry = in.readString();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        postCode = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(consigneeName);
        dest.writeString(consigneeTelephone);
        dest.writeString(consigneeTelephoneCountry);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(postCode);
    }
}
