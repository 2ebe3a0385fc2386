/*
 * Carries a catalogue item's basic data and parcels its flag, string and int fields in one fixed
 * order for passing between Android components. The Parcel constructor, used by CREATOR, reads
 * back exactly what writeToParcel writes.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemBasicInfo implements Parcelable {

    public boolean Charge;
    public ExtensionFieldsInfo extensionFieldsInfo;
    public ExtensionInfo extensionInfo;
    public String createTime;
    public String effectiveTime;
    public String expiryTime;
    public String itemDesc;
    public String itemID;
    public String itemName;
    public String lastUpdateTime;
    public int objectType;
    public String originalPrice;
    public ReserveFields reserveFields;

    /**
     * The only constructor, so instances come from a Parcel; extensionFieldsInfo, extensionInfo
     * and reserveFields stay null after it because nothing is read for them.
     */
    protected ItemBasicInfo(Parcel in) {
        // Charge travels as a byte: true is written as 1, and any non-zero byte reads back as
        // true.
        Charge = in.readByte() != 0;
        createTime = in.readString();
        effectiveTime = in.readString();
        expiryTime = in.readString();
        itemDesc = in.readString();
        itemID = in.readString();
        itemName = in.readString();
        lastUpdateTime = in.readString();
        objectType = in.readInt();
        originalPrice = in.readString();
    }

    public static final Creator<ItemBasicInfo> CREATOR = new Creator<ItemBasicInfo>() {
        @Override
        public ItemBasicInfo createFromParcel(Parcel in) {
            return new ItemBasicInfo(in);
        }

        @Override
        public ItemBasicInfo[] newArray(int size) {
            return new ItemBasicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // extension and reserve objects are not written to the parcel
        dest.writeByte((byte) (Charge ? 1 : 0));
        dest.writeString(createTime);
        dest.writeString(effectiveTime);
        dest.writeString(expiryTime);
        dest.writeString(itemDesc);
        dest.writeString(itemID);
        dest.writeString(itemName);
        dest.writeString(lastUpdateTime);
        // objectType goes as an int between the strings, so its position must match the readInt in
        // the constructor.
        dest.writeInt(objectType);
        dest.writeString(originalPrice);
    }
}
