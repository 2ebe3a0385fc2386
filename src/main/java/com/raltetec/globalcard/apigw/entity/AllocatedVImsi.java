/*
 * Parcelable holder for one allocated virtual IMSI record, with its pool, location strings,
 * network capabilities and a free-form ext map. The Parcel constructor and writeToParcel use the
 * same field order, ending with the capability list and then the ext map.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class AllocatedVImsi implements Parcelable {
    public String vImsi;
    public String hImsi;
    public String dataBundleId;
    public String poolId;
    public String vImsiExt;
    public String firstUpdateLocation;
    public String lastUpdateLocation;
    public List<NetCapability> capabilities;
    public HashMap ext;


    public AllocatedVImsi() {
    }

    /**
     * ext is read with readSerializable and cast back to HashMap. This works because writeToParcel
     * wrote that same map with writeSerializable, and a map written as null reads back as null.
     */
    protected AllocatedVImsi(Parcel in) {
        vImsi = in.readString();
        hImsi = in.readString();
        dataBundleId = in.readString();
        poolId = in.readString();
        vImsiExt = in.readString();
        firstUpdateLocation = in.readString();
        lastUpdateLocation = in.readString();
        capabilities = in.createTypedArrayList(NetCapability.CREATOR);
        ext = (HashMap) in.readSerializable();
    }

    /**
     * ActiveDataBundle's Parcel constructor uses this to rebuild its vImsiList.
     */
    public static final Creator<AllocatedVImsi> CREATOR = new Creator<AllocatedVImsi>() {
        @Override
        public AllocatedVImsi createFromParcel(Parcel in) {
            return new AllocatedVImsi(in);
        }

        @Override
        public AllocatedVImsi[] newArray(int size) {
            return new AllocatedVImsi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(vImsi);
        parcel.writeString(hImsi);
        parcel.writeString(dataBundleId);
        parcel.writeString(poolId);
        parcel.writeString(vImsiExt);
        parcel.writeString(firstUpdateLocation);
        parcel.writeString(lastUpdateLocation);
        parcel.writeTypedList(capabilities);
        parcel.writeSerializable(ext);
    }
}
