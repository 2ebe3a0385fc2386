/*
 * Parcelable wrapper around a single int objectType, written and read as one int.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Content implements Parcelable {

    public int objectType;

    public Content() {
    }

    protected Content(Parcel in) {
        objectType = in.readInt();
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly one int.
        dest.writeInt(objectType);
    }
}
