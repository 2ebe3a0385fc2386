/*
 * Holds an organisation's profile, made of plain strings plus three lists of DialectInfo for
 * business description, full name and short name, and passes it through a Parcel. writeToParcel
 * writes all string fields first and the three lists after them. The Parcel constructor reads them
 * back in that same sequence, using DialectInfo.CREATOR for the lists. A field moved in one method
 * must move in the other.
 */
package com.raltetec.globalcard.apigw.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrganizationProfile implements Parcelable {

    public String address;
    /**
     * Declared here between other fields but parcelled after all the strings, so declaration order
     * is not the wire order.
     */
    public List<DialectInfo> businessDesc;
    /**
     * A string here, while IndividualProfile keeps certificateNo as a long.
     */
    public String certificateNo;
    public String certificateScanFile;
    public String certificateType;
    public String city;
    public String contactName;
    public String contactPhone;
    public String faxPhone;
    public List<DialectInfo> fullName;
    public String nationalCode;
    public String officePhone;
    public String portraitURL;
    public String provinceId;
    public String registrationNo;
    public List<DialectInfo> shortName;
    public String userRegisterEmail;
    public String webURL;
    public String zipCode;


    /**
     * Leaves every field null for callers that fill fields directly.
     */
    public OrganizationProfile() {
    }

    protected OrganizationProfile(Parcel in) {
        address = in.readString();
        certificateNo = in.readString();
        certificateScanFile = in.readString();
        certificateType = in.readString();
        city = in.readString();
        contactName = in.readString();
        contactPhone = in.readString();
        faxPhone = in.readString();
        nationalCode = in.readString();
        officePhone = in.readString();
        portraitURL = in.readString();
        provinceId = in.readString();
        registrationNo = in.readString();
        userRegisterEmail = in.readString();
        webURL = in.readString();
        zipCode = in.readString();
        // The lists are read in the order businessDesc, fullName, shortName. Swapping two reads
        // would exchange their contents without any error, since all three share the DialectInfo
        // type.
        businessDesc = in.createTypedArrayList(DialectInfo.CREATOR);
        fullName = in.createTypedArrayList(DialectInfo.CREATOR);
        shortName = in.createTypedArrayList(DialectInfo.CREATOR);
    }

    public static final Creator<OrganizationProfile> CREATOR = new Creator<OrganizationProfile>() {
        @Override
        public OrganizationProfile createFromParcel(Parcel in) {
            return new OrganizationProfile(in);
        }

        @Override
        public OrganizationProfile[] newArray(int size) {
            return new OrganizationProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(certificateNo);
        dest.writeString(certificateScanFile);
        dest.writeString(certificateType);
        dest.writeString(city);
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(faxPhone);
        dest.writeString(nationalCode);
        dest.writeString(officePhone);
        dest.writeString(portraitURL);
        dest.writeString(provinceId);
        dest.writeString(registrationNo);
        dest.writeString(userRegisterEmail);
        dest.writeString(webURL);
        dest.writeString(zipCode);
        dest.writeTypedList(businessDesc);
        dest.writeTypedList(fullName);
        dest.writeTypedList(shortName);
    }
}
