/*
 * Holds an ad slot's code, size and a string map of targeting pairs, and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must agree on the
 * layout: code, size, an entry count, then each key followed by its value.
 */
package com.qualevel.solrebex.model.solrebex.network.abs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class AdResp implements Parcelable {
    public String code;
    public String size;
    public HashMap<String, String> target;

    /**
     * Returns an empty string rather than null so callers can use it without a check; getSize does
     * the same for size.
     */
    public String getCode() {
        return code != null ? code: "";
    }
    public String getSize() {
        return size != null ? size: "";
    }

    @Override
    public String toString() {
        return "AdResp{" +
                "code='" + code + '\'' +
                ", size='" + size + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.code);
        parcel.writeString(this.size);
        // A null map is written as a count of zero, so it comes back from the parcel as an empty
        // HashMap rather than null.
        int size = this.target != null ? this.target.size() : 0;
        parcel.writeInt(size);
        if(size > 0) {
            for (Map.Entry<String, String> entry : this.target.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }

    }
    public static final Creator<AdResp> CREATOR = new Creator<AdResp>() {
        @Override
        public AdResp createFromParcel(Parcel source) {
            return new AdResp(source);
        }
        @Override
        public AdResp[] newArray(int size) {
            return new AdResp[size];
        }
    };
    protected AdResp(Parcel source) {
        this.code = source.readString();
        this.size = source.readString();
        // The map is always created here, even for zero entries; pairs are read key first, then
        // value, matching the writer, and a repeated key keeps its last value.
        this.target = new HashMap<String, String>();
        int entries = source.readInt();
        for(int i = 0; i < entries; i++) {
            String key = source.readString();
            String value = source.readString();
            this.target.put(key, value);
        }
    }

}
