/*
 * Response holding a list of DataBundle objects that can be passed as an Android Parcel. Only the
 * list is written and read, so the code and description inherited from BaseResp are not carried
 * across.
 */
package com.raltetec.globalcard.apigw.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetec.globalcard.apigw.entity.DataBundle;

import java.util.ArrayList;

public class DataBundleResp extends BaseResp implements Parcelable {
     public ArrayList<DataBundle> dataBundles;

    public DataBundleResp() {
    }

    protected DataBundleResp(Parcel in) {
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        dataBundles = in.createTypedArrayList(DataBundle.CREATOR);
    }

    public static final Creator<DataBundleResp> CREATOR = new Creator<DataBundleResp>() {
        @Override
        public DataBundleResp createFromParcel(Parcel in) {
            return new DataBundleResp(in);
        }

        @Override
        public DataBundleResp[] newArray(int size) {
            return new DataBundleResp[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(dataBundles);
    }
}
