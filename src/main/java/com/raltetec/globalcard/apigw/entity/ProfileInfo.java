/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every round trip yields an empty instance.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileInfo implements Parcelable {

    public ProfileInfo() {
    }

    protected ProfileInfo(Parcel in) {
    }

    public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel in) {
            return new ProfileInfo(in);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field written here must be read in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
