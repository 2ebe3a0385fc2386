/*
 * Holds a user record returned by the API gateway and lets it pass between Android components
 * inside a Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, because a Parcel stores values by position and carries no field names. CREATOR is
 * the entry point Android uses to rebuild an instance through that constructor. The two string
 * constants give the values for automatic and manual account opening.
 */
package com.raltetec.globalcard.apigw.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.apigw.entity.IdentityInfo;
import com.raltetec.globalcard.apigw.entity.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoResp implements Parcelable {

    public static final String AUTO_ACTIVE = "1";//自动开户
    public static final String HAND_ACTIVE = "0";//手动开户

    public String code;
    public String himsi;
    public ProfileInfo profileInfo;
    public int registerMode; //用户注册类型
    public String description;
    public List<Address> address;
    public List<IdentityInfo> identityInfoList;
    public String serviceUsageMode;     // 业务模式
    public int userStatus;
    public String openId;
    public String phone;
    public String phonePwd;
    public String uuidToken;        // 全局唯一 UUID

    public String phoneToken;

    public String phoneCode;

    public String isBJMobilePhoneNum;//是否为北京手机号

    /**
     * An empty constructor lets callers create an instance and assign the public fields directly;
     * each field stays null or zero until it is set.
     */
    public UserInfoResp() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        // The field order here differs slightly from the Parcel layout (phoneCode comes before
        // phonePwd), which is harmless because this order only affects the text.
        return "UserInfoResp{" +
                "code='" + code + '\'' +
                ", himsi='" + himsi + '\'' +
                ", profileInfo=" + profileInfo +
                ", registerMode=" + registerMode +
                ", description='" + description + '\'' +
                ", address=" + address +
                ", identityInfoList=" + identityInfoList +
                ", serviceUsageMode='" + serviceUsageMode + '\'' +
                ", userStatus=" + userStatus +
                ", openId='" + openId + '\'' +
                ", phone='" + phone + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", phonePwd='" + phonePwd + '\'' +
                ", uuidToken='" + uuidToken + '\'' +
                ", phoneToken='" + phoneToken + '\'' +
                ", isBJMobilePhoneNum='" + isBJMobilePhoneNum + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.himsi);
        // writeParcelable stores the concrete class name before the object, so a null profileInfo
        // is written as well and reads back as null.
        dest.writeParcelable(this.profileInfo, flags);
        dest.writeInt(this.registerMode);
        dest.writeString(this.description);
        // writeTypedList writes no class names, so the reader must use createTypedArrayList with
        // Address.CREATOR; a null list is written as length -1.
        dest.writeTypedList(this.address);
        // writeList tags each element with its type, so this list is read back with readList
        // rather than a typed call; the two list fields are written differently, and each must
        // stay paired with its matching read.
        dest.writeList(this.identityInfoList);
        dest.writeString(this.serviceUsageMode);
        dest.writeInt(this.userStatus);
        dest.writeString(this.openId);
        dest.writeString(this.phone);
        dest.writeString(this.phonePwd);
        dest.writeString(this.uuidToken);
        dest.writeString(this.phoneToken);
        dest.writeString(this.phoneCode);
        dest.writeString(this.isBJMobilePhoneNum);
    }

    protected UserInfoResp(Parcel in) {
        this.code = in.readString();
        this.himsi = in.readString();
        // The class loader is needed so the Parcel can instantiate ProfileInfo from the class name
        // stored with it.
        this.profileInfo = in.readParcelable(ProfileInfo.class.getClassLoader());
        this.registerMode = in.readInt();
        this.description = in.readString();
        // Returns null when address was written as null, so a null list round-trips as null.
        this.address = in.createTypedArrayList(Address.CREATOR);
        // readList appends into an existing list, so the list is created first; a null
        // identityInfoList on the writing side therefore comes back as an empty list rather than
        // null.
        this.identityInfoList = new ArrayList<IdentityInfo>();
        in.readList(this.identityInfoList, IdentityInfo.class.getClassLoader());
        this.serviceUsageMode = in.readString();
        this.userStatus = in.readInt();
        this.openId = in.readString();
        this.phone = in.readString();
        this.phonePwd = in.readString();
        this.uuidToken = in.readString();
        this.phoneToken = in.readString();
        this.phoneCode = in.readString();
        this.isBJMobilePhoneNum = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one instance and newArray when it needs a typed
     * array of them.
     */
    public static final Creator<UserInfoResp> CREATOR = new Creator<UserInfoResp>() {
        @Override
        public UserInfoResp createFromParcel(Parcel source) {
            return new UserInfoResp(source);
        }

        @Override
        public UserInfoResp[] newArray(int size) {
            return new UserInfoResp[size];
        }
    };
}
