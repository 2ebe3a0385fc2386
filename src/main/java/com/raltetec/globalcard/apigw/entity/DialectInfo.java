/*
 * Parcelable that pairs a LangInfo with a localized string value, as used in the name and desc
 * lists of the bundle classes. Equality and hash code depend only on langInfo.country, so two
 * entries for the same country match whatever their value.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class DialectInfo implements Parcelable {
    public LangInfo langInfo;
    public String value;
    public Map<String,String> ext;

    public DialectInfo() {
    }

    public DialectInfo(LangInfo langInfo) {
        this.langInfo = langInfo;
    }

    /**
     * Reads langInfo and then value, the same order writeToParcel writes them.
     */
    protected DialectInfo(Parcel in) {
        langInfo = in.readParcelable(LangInfo.class.getClassLoader());
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any exception, such as a null langInfo or a null country on either side, is swallowed and
     * yields false. For example, two entries that both lack a country are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && (obj instanceof  DialectInfo)){
            try {
                ret = (((DialectInfo)obj).langInfo.country.equals(langInfo.country));
            }catch (Exception e){
            }
        }
        return ret;
    }

    /**
     * Uses the same country field as equals and returns 0 when it is missing, so objects that are
     * equal always share a hash.
     */
    @Override
    public int hashCode() {
        return langInfo == null || langInfo.country == null ? 0 : langInfo.country.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(langInfo, flags);
        parcel.writeString(value);
    }

    public static final Creator<DialectInfo> CREATOR = new Creator<DialectInfo>() {
        @Override
        public DialectInfo createFromParcel(Parcel in) {
            return new DialectInfo(in);
        }

        @Override
        public DialectInfo[] newArray(int size) {
            return new DialectInfo[size];
        }
    };
}
