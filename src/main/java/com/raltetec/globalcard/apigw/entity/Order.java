/*
 * Models an order with its address, payment type, items, adjustments and logistics, and passes the
 * whole tree through a Parcel. writeToParcel writes plain fields, then nested Parcelables, a
 * Serializable map and typed lists. The Parcel constructor reads them back in the same sequence,
 * handing nested objects to Address, PayType, OrderItems, PayAdjustments and Logistic. Any field
 * added to one method must be added at the same position in the other.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class Order implements Parcelable {

    public Address address;
    public String channelID;
    public String channelType;
    public String comments;
    public String createTime;
    public String createUserID;
    public int currency;
    public String expireTime;
    public String finishTime;
    /**
     * A raw HashMap parcelled through Java serialization, so its keys and values must themselves
     * be Serializable for writeSerializable to succeed.
     */
    public HashMap extInfo;
    public String orderID;
    public String orderUserID;
    public List<OrderItems> orderItems;
    public List<PayAdjustments> payAdjustments;
    public Logistic logistic; //物流信息
    public PayType payType;
    public List<PayChannel> payChannels;
    public String payUserID;
    public String portalType;
    public String reserve1;
    public String reserve2;
    public String reserve3;
    public String reserve4;
    public int status;
    public int totalAmount;


    public Order() {
    }

    protected Order(Parcel in) {
        // readParcelable needs the class loader of the nested type; a null address written by
        // writeParcelable comes back as null.
        address = in.readParcelable(Address.class.getClassLoader());
        channelID = in.readString();
        channelType = in.readString();
        comments = in.readString();
        createTime = in.readString();
        createUserID = in.readString();
        currency = in.readInt();
        expireTime = in.readString();
        finishTime = in.readString();
        orderID = in.readString();
        orderUserID = in.readString();
        payType = in.readParcelable(PayType.class.getClassLoader());
        payUserID = in.readString();
        portalType = in.readString();
        reserve1 = in.readString();
        reserve2 = in.readString();
        reserve3 = in.readString();
        reserve4 = in.readString();
        status = in.readInt();
        totalAmount = in.readInt();
        extInfo = (HashMap)in.readSerializable();
        // The lists use each element type's CREATOR; a null list written by writeTypedList is read
        // as null, and an empty one as an empty ArrayList.
        orderItems = in.createTypedArrayList(OrderItems.CREATOR);
        payAdjustments = in.createTypedArrayList(PayAdjustments.CREATOR);
        logistic = in.readParcelable(Logistic.class.getClassLoader());
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeString(channelID);
        dest.writeString(channelType);
        dest.writeString(comments);
        dest.writeString(createTime);
        dest.writeString(createUserID);
        dest.writeInt(currency);
        dest.writeString(expireTime);
        dest.writeString(finishTime);
        dest.writeString(orderID);
        dest.writeString(orderUserID);
        dest.writeParcelable(payType, flags);
        dest.writeString(payUserID);
        dest.writeString(portalType);
        dest.writeString(reserve1);
        dest.writeString(reserve2);
        dest.writeString(reserve3);
        dest.writeString(reserve4);
        dest.writeInt(status);
        dest.writeInt(totalAmount);
        // Written after the int fields and before the lists, matching where the constructor calls
        // readSerializable.
        dest.writeSerializable(extInfo);
        dest.writeTypedList(orderItems);
        dest.writeTypedList(payAdjustments);
        // logistic is written last, so its read must stay last in the constructor.
        dest.writeParcelable(logistic, flags);
    }

}
