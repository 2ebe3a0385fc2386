/*
 * Holds a person's profile as public fields and moves it between Android components through a
 * Parcel. writeToParcel emits the fields in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. The two methods must therefore stay
 * aligned field for field. The no-argument constructor leaves every field at its default for
 * callers that fill fields directly.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IndividualProfile implements Parcelable {

    public String address;
    public String birthDate;
    public String bp;
    /**
     * Stored as a long and parcelled with writeLong and readLong, unlike the certificate fields of
     * string type; a default-constructed profile holds 0 here.
     */
    public long certificateNo;
    public String certificateScanFile;
    public String certificateType;
    public String city;
    public String faxPhone;
    public String firstName;
    public String fixedPhoneNumber;
    /**
     * Parcelled as an int; a profile that never had it set carries 0.
     */
    public int gender;
    public String homePhone;
    public String lastName;
    public String middleName;
    public String mobileNumber;
    public String msn;
    public String nationalCode;
    public String nickName;
    public String occupation;
    public String officeAddress;
    public String officePhone;
    public String portraitURL;
    public String provinceId;
    public String qq;
    public String religion;
    public String userFullName;
    public String userRegisterEmail;
    public String zipCode;


    public IndividualProfile() {
    }

    /**
     * Rebuilds a profile from a Parcel written by writeToParcel. Each read consumes the next value
     * in the stream, so reading certificateNo with readString, or moving any one line, would shift
     * every following field. Null strings written on the other side come back as null.
     */
    protected IndividualProfile(Parcel in) {
        address = in.readString();
        birthDate = in.readString();
        bp = in.readString();
        certificateNo = in.readLong();
        certificateScanFile = in.readString();
        certificateType = in.readString();
        city = in.readString();
        faxPhone = in.readString();
        firstName = in.readString();
        fixedPhoneNumber = in.readString();
        gender = in.readInt();
        homePhone = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        mobileNumber = in.readString();
        msn = in.readString();
        nationalCode = in.readString();
        nickName = in.readString();
        occupation = in.readString();
        officeAddress = in.readString();
        officePhone = in.readString();
        portraitURL = in.readString();
        provinceId = in.readString();
        qq = in.readString();
        religion = in.readString();
        userFullName = in.readString();
        userRegisterEmail = in.readString();
        zipCode = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray only allocates an
     * array of null slots.
     */
    public static final Creator<IndividualProfile> CREATOR = new Creator<IndividualProfile>() {
        @Override
        public IndividualProfile createFromParcel(Parcel in) {
            return new IndividualProfile(in);
        }

        @Override
        public IndividualProfile[] newArray(int size) {
            return new IndividualProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(birthDate);
        dest.writeString(bp);
        dest.writeLong(certificateNo);
        dest.writeString(certificateScanFile);
        dest.writeString(certificateType);
        dest.writeString(city);
        dest.writeString(faxPhone);
        dest.writeString(firstName);
        dest.writeString(fixedPhoneNumber);
        dest.writeInt(gender);
        dest.writeString(homePhone);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(mobileNumber);
        dest.writeString(msn);
        dest.writeString(nationalCode);
        dest.writeString(nickName);
        dest.writeString(occupation);
        dest.writeString(officeAddress);
        dest.writeString(officePhone);
        dest.writeString(portraitURL);
        dest.writeString(provinceId);
        dest.writeString(qq);
        dest.writeString(religion);
        dest.writeString(userFullName);
        dest.writeString(userRegisterEmail);
        dest.writeString(zipCode);
    }
}
