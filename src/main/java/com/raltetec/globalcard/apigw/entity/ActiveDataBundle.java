/*
 * Parcelable holder for an active data bundle record, so it can be passed between Android
 * components. The record includes localized names and descriptions and the allocated virtual IMSI
 * entries. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * which differs from declaration order. The two methods must change together, or every later field
 * reads shifted data.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class ActiveDataBundle implements Parcelable {

    public String hImsi;
    public String dataBundleId;
    public String transactionId;
    public String extTransactionId;
    public int status;
    public int sourceType;
    public String activeChannel;
    public String bundleStartTime;
    public String bundleEndTime;
    public String firstUpdateLocation;
    public String lastUpdateLocation;
    public int bundleType;
    public int bundleDataAmount;
    public int dataBundleTriggerMode;
    public int dataBundlePeriodType;
    public int dataBundlePeriod;
    public HashMap ext;
    public List<DialectInfo> name;
    public List<DialectInfo> desc;
    public List<AllocatedVImsi> vImsiList;

    public ActiveDataBundle() {
    }

    /**
     * Reads in writeToParcel's order: name and desc come right after dataBundleId, and vImsiList
     * comes after status, not where they are declared. createTypedArrayList yields null for a list
     * that was written as null.
     */
    protected ActiveDataBundle(Parcel in) {
        hImsi = in.readString();
        dataBundleId = in.readString();
        name = in.createTypedArrayList(DialectInfo.CREATOR);
        desc = in.createTypedArrayList(DialectInfo.CREATOR);
        transactionId = in.readString();
        extTransactionId = in.readString();
        status = in.readInt();
        vImsiList = in.createTypedArrayList(AllocatedVImsi.CREATOR);
        sourceType = in.readInt();
        activeChannel = in.readString();
        bundleStartTime = in.readString();
        bundleEndTime = in.readString();
        firstUpdateLocation = in.readString();
        lastUpdateLocation = in.readString();
        bundleType = in.readInt();
        bundleDataAmount = in.readInt();
        dataBundleTriggerMode = in.readInt();
        dataBundlePeriodType = in.readInt();
        dataBundlePeriod = in.readInt();
    }

    /**
     * Factory Android uses to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<ActiveDataBundle> CREATOR = new Creator<ActiveDataBundle>() {
        @Override
        public ActiveDataBundle createFromParcel(Parcel in) {
            return new ActiveDataBundle(in);
        }

        @Override
        public ActiveDataBundle[] newArray(int size) {
            return new ActiveDataBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added must be written here and read in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(hImsi);
        parcel.writeString(dataBundleId);
        parcel.writeTypedList(name);
        parcel.writeTypedList(desc);
        parcel.writeString(transactionId);
        parcel.writeString(extTransactionId);
        parcel.writeInt(status);
        parcel.writeTypedList(vImsiList);
        parcel.writeInt(sourceType);
        parcel.writeString(activeChannel);
        parcel.writeString(bundleStartTime);
        parcel.writeString(bundleEndTime);
        parcel.writeString(firstUpdateLocation);
        parcel.writeString(lastUpdateLocation);
        parcel.writeInt(bundleType);
        parcel.writeInt(bundleDataAmount);
        parcel.writeInt(dataBundleTriggerMode);
        parcel.writeInt(dataBundlePeriodType);
        parcel.writeInt(dataBundlePeriod);
    }
}
