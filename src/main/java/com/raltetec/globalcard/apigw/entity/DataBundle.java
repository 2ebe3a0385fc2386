/*
 * Parcelable holder for a data bundle definition: localized names and descriptions, period and
 * size values, price lists, status flags, a string ext map, and per-key lists of NetCapability in
 * cardPools. writeToParcel and the Parcel constructor follow one shared field order that differs
 * from declaration order.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class DataBundle implements Parcelable {

    public String id;
    public String categoryId;
    public String createTime;
    public String expireTime;
    public String lastModifyTime;
    public String filepath;
    public int cardFree;
    public int priority;
    public int status;
    public int isSaled;
    public int type;
    public int periodType;
    public int period;
    public int size;
    public int sizeUnit;
    public int isAmountLimited;
    public int amount;
    public List<PriceInfo> priceInfo;
    public List<PriceInfo> originalPriceInfo;
    public HashMap<String,String> ext;
    public List<DialectInfo> name;
    public List<DialectInfo> desc;
    public HashMap<String,List<NetCapability>> cardPools;

    public DataBundle() {
    }

    /**
     * Reads in writeToParcel's order. The lists come right after id, the prices after amount, the
     * time strings after the price lists, and ext and cardPools last. Changing one side without
     * the other shifts every later field.
     */
    protected DataBundle(Parcel in) {
        id = in.readString();
        name = in.createTypedArrayList(DialectInfo.CREATOR);
        desc = in.createTypedArrayList(DialectInfo.CREATOR);
        categoryId = in.readString();
        status = in.readInt();
        isSaled = in.readInt();
        type = in.readInt();
        periodType = in.readInt();
        period = in.readInt();
        size = in.readInt();
        sizeUnit = in.readInt();
        isAmountLimited = in.readInt();
        amount = in.readInt();
        priceInfo = in.createTypedArrayList(PriceInfo.CREATOR);
        originalPriceInfo = in.createTypedArrayList(PriceInfo.CREATOR);
        createTime = in.readString();
        expireTime = in.readString();
        lastModifyTime = in.readString();
        filepath = in.readString();
        cardFree = in.readInt();
        priority = in.readInt();
        // ext was written with writeSerializable, so it comes back as the map that was written, or
        // as null.
        ext = (HashMap) in.readSerializable();
        // readHashMap rebuilds the map that writeMap wrote. The NetCapability class loader lets
        // the Parcel resolve that class when it unpacks the list values.
        cardPools = in.readHashMap(NetCapability.class.getClassLoader());
    }

    public static final Creator<DataBundle> CREATOR = new Creator<DataBundle>() {
        @Override
        public DataBundle createFromParcel(Parcel in) {
            return new DataBundle(in);
        }

        @Override
        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract the Parcel constructor depends on, so a new field must go
     * in the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeTypedList(name);
        parcel.writeTypedList(desc);
        parcel.writeString(categoryId);
        parcel.writeInt(status);
        parcel.writeInt(isSaled);
        parcel.writeInt(type);
        parcel.writeInt(periodType);
        parcel.writeInt(period);
        parcel.writeInt(size);
        parcel.writeInt(sizeUnit);
        parcel.writeInt(isAmountLimited);
        parcel.writeInt(amount);
        parcel.writeTypedList(priceInfo);
        parcel.writeTypedList(originalPriceInfo);
        parcel.writeString(createTime);
        parcel.writeString(expireTime);
        parcel.writeString(lastModifyTime);
        parcel.writeString(filepath);
        parcel.writeInt(cardFree);
        parcel.writeInt(priority);
        parcel.writeSerializable(ext);
        parcel.writeMap(cardPools);
    }
}
