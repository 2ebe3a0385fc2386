/*
 * Holds country, language and currency strings and parcels country then language for transfer
 * between Android components.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LangInfo implements Parcelable {

    public String country;
    public String currency;
    public String language;

    /**
     * Sets only country; language and currency stay null.
     */
    public LangInfo(String country) {
        this.country = country;
    }

    public LangInfo() {
    }

    /**
     * Reads country before language, the order writeToParcel writes them, so swapping either side
     * swaps the two values.
     */
    protected LangInfo(Parcel in) {
        country = in.readString();
        language = in.readString();
    }

    public static final Creator<LangInfo> CREATOR = new Creator<LangInfo>() {
        @Override
        public LangInfo createFromParcel(Parcel in) {
            return new LangInfo(in);
        }

        @Override
        public LangInfo[] newArray(int size) {
            return new LangInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(language);
    }
}
