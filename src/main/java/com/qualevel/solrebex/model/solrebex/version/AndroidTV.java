/*
 * Holds what a version reply gives for the Android TV platform: a list of allowed version strings,
 * a latest version and a download string. It can cross process boundaries as a Parcelable. The
 * getters for the two single strings return the literal text "Null" when a value is missing, so
 * callers never get null from them.
 */
package com.qualevel.solrebex.model.solrebex.version;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AndroidTV implements Parcelable {

    @Override
    public String toString() {
        return "AndroidTV{" +
                "allowed_versions=" + allowed_versions +
                ", latest_version='" + latest_version + '\'' +
                ", download='" + download + '\'' +
                '}';
    }

    List<String> allowed_versions;

    /**
     * Unlike the other getters, this one has no fallback, so the list may be null when the reply
     * or parcel had none.
     */
    public List<String> getAllowed_versions() {
        return allowed_versions;
    }

    String download;

    public String getDownload() {
        return download==null?"Null":download;
    }

    String latest_version;

    public String getLatest_version() {
        return latest_version==null?"Null":latest_version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (list, latest_version, download) must match the read order in the Parcel
        // constructor below; reordering either side swaps the two strings on the receiving end.
        dest.writeStringList(this.allowed_versions);
        dest.writeString(this.latest_version);
        dest.writeString(this.download);
    }

    public AndroidTV() {
    }

    protected AndroidTV(Parcel in) {
        this.allowed_versions = in.createStringArrayList();
        this.latest_version = in.readString();
        this.download = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a parcel; newArray only sizes an empty array.
     */
    public static final Creator<AndroidTV> CREATOR = new Creator<AndroidTV>() {
        @Override
        public AndroidTV createFromParcel(Parcel source) {
            return new AndroidTV(source);
        }

        @Override
        public AndroidTV[] newArray(int size) {
            return new AndroidTV[size];
        }
    };
}
