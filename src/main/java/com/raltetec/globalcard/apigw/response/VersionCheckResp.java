/*
 * Carries the server's version-check answer (latest version, download address, minimum version and
 * extra key-value data) and makes it Parcelable. Only the four fields declared here are written
 * and read, always in the same order.
 */
package com.raltetec.globalcard.apigw.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class VersionCheckResp extends BaseResp implements Parcelable {

    public String latestVersion;       //服务端最新可用版本号
    public String downloadURL;
    public String minimumRequiredVersion  ; //最小版本号
    public Map<String, String> ext;


    public VersionCheckResp(){
        super();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latestVersion);
        dest.writeString(downloadURL);
        dest.writeString(minimumRequiredVersion);
        // writeMap stores each key and value with a type tag; a null ext is written as -1.
        dest.writeMap(ext);
    }

    protected VersionCheckResp(Parcel in) {
        latestVersion = in.readString();
        downloadURL = in.readString();
        minimumRequiredVersion = in.readString();
        // readHashMap returns a HashMap, or null for a map written as null, so this cast is
        // unchecked; String's class loader is enough because keys and values are plain strings.
        ext = (HashMap<String, String>) in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<VersionCheckResp> CREATOR = new Creator<VersionCheckResp>() {
        @Override
        public VersionCheckResp createFromParcel(Parcel source) {
            return new VersionCheckResp(source);
        }

        @Override
        public VersionCheckResp[] newArray(int size) {
            return new VersionCheckResp[size];
        }
    };
}
