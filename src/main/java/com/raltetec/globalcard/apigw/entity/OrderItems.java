/*
 * Models one line of an order, with amounts, a product offering, sixteen reserve strings and its
 * own list of adjustments, and passes it through a Parcel. writeToParcel and the Parcel
 * constructor walk the fields in the same sequence, so the two must be edited together. Nested
 * data is handed to ProductOffering and PayAdjustments.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class OrderItems implements Parcelable {

    public int amount;
    public String createTime;
    public int currency;
    /**
     * Parcelled with Java serialization, so entries must be Serializable; a null map is written
     * and read back as null.
     */
    public HashMap extInfo;
    public String orderID;
    public String orderItemID;
    public String orderUserID;
    public ProductOffering productOffering;
    public int quantity;
    public String reserve1;
    public String reserve10;
    public String reserve11;
    public String reserve12;
    public String reserve13;
    public String reserve14;
    public String reserve15;
    public String reserve16;
    public String reserve2;
    public String reserve3;
    public String reserve4;
    public String reserve5;
    public String reserve6;
    public String reserve7;
    public String reserve8;
    public String reserve9;
    public int status;
    public int unitPrice;

    /**
     * Adjustments attached to this item, held apart from the list on Order itself.
     */
    public List<PayAdjustments> payAdjustments;

    public OrderItems() {
    }

    protected OrderItems(Parcel in) {
        amount = in.readInt();
        createTime = in.readString();
        currency = in.readInt();
        extInfo = (HashMap)in.readSerializable();
        orderID = in.readString();
        orderItemID = in.readString();
        orderUserID = in.readString();
        // Uses ProductOffering's class loader to find its CREATOR; a null offering reads back as
        // null.
        productOffering = in.readParcelable(ProductOffering.class.getClassLoader());
        quantity = in.readInt();
        // Reserve fields follow string order rather than numeric order: reserve1, reserve10 to
        // reserve16, then reserve2 to reserve9. writeToParcel uses the same sequence, so sorting
        // only one side numerically would put, for example, reserve2's value into reserve10.
        reserve1 = in.readString();
        reserve10 = in.readString();
        reserve11 = in.readString();
        reserve12 = in.readString();
        reserve13 = in.readString();
        reserve14 = in.readString();
        reserve15 = in.readString();
        reserve16 = in.readString();
        reserve2 = in.readString();
        reserve3 = in.readString();
        reserve4 = in.readString();
        reserve5 = in.readString();
        reserve6 = in.readString();
        reserve7 = in.readString();
        reserve8 = in.readString();
        reserve9 = in.readString();
        status = in.readInt();
        unitPrice = in.readInt();
        // The list is read last because writeToParcel writes it last; a null list stays null.
        payAdjustments = in.createTypedArrayList(PayAdjustments.CREATOR);
    }

    public static final Creator<OrderItems> CREATOR = new Creator<OrderItems>() {
        @Override
        public OrderItems createFromParcel(Parcel in) {
            return new OrderItems(in);
        }

        @Override
        public OrderItems[] newArray(int size) {
            return new OrderItems[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeString(createTime);
        dest.writeInt(currency);
        dest.writeSerializable(extInfo);
        dest.writeString(orderID);
        dest.writeString(orderItemID);
        dest.writeString(orderUserID);
        dest.writeParcelable(productOffering, flags);
        dest.writeInt(quantity);
        // Same reserve order as the constructor: 1, 10 to 16, then 2 to 9.
        dest.writeString(reserve1);
        dest.writeString(reserve10);
        dest.writeString(reserve11);
        dest.writeString(reserve12);
        dest.writeString(reserve13);
        dest.writeString(reserve14);
        dest.writeString(reserve15);
        dest.writeString(reserve16);
        dest.writeString(reserve2);
        dest.writeString(reserve3);
        dest.writeString(reserve4);
        dest.writeString(reserve5);
        dest.writeString(reserve6);
        dest.writeString(reserve7);
        dest.writeString(reserve8);
        dest.writeString(reserve9);
        dest.writeInt(status);
        dest.writeInt(unitPrice);
        dest.writeTypedList(payAdjustments);

    }
}
