/*
 * Response with a total count and a list of ActiveDataBundle items that can be passed as an
 * Android Parcel. Only those two fields are written and read, so the code, description and ext
 * inherited from CommonResp are lost in a parcelled copy.
 */
package com.raltetec.globalcard.apigw.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetec.globalcard.apigw.entity.ActiveDataBundle;

import java.util.List;

public class GetActiveDataBundleListResp extends CommonResp implements Parcelable {
     public int totalCount;
     public List<ActiveDataBundle> activeDataBundleList;

    protected GetActiveDataBundleListResp(Parcel in) {
        // The read order must match writeToParcel: first the int count, then the typed list.
        totalCount = in.readInt();
        activeDataBundleList = in.createTypedArrayList(ActiveDataBundle.CREATOR);
    }

    public static final Creator<GetActiveDataBundleListResp> CREATOR = new Creator<GetActiveDataBundleListResp>() {
        @Override
        public GetActiveDataBundleListResp createFromParcel(Parcel in) {
            return new GetActiveDataBundleListResp(in);
        }

        @Override
        public GetActiveDataBundleListResp[] newArray(int size) {
            return new GetActiveDataBundleListResp[size];
        }
    };

    public GetActiveDataBundleListResp() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // If the order here and in the Parcel constructor differ, the count would be read from
            // list bytes.
            dest.writeInt(totalCount);
            dest.writeTypedList(activeDataBundleList);
    }
}
