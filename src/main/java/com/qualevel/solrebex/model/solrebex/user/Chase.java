/*
 * Pairs a programme with a notify_before_start flag and passes it through a Parcel as one JSON
 * string made by Gson. Because of this, writing and reading only need to agree on that single
 * string, not on field order.
 */
package com.qualevel.solrebex.model.solrebex.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualevel.solrebex.model.solrebex.program.Programme;

public class Chase implements Parcelable{
    @Expose
    public Programme programme;

    @Expose
    public boolean notify_before_start;

    @Override
    public String toString() {
        return "Chases{" +
                "programme='" + programme + '\'' +
                ", notify_before_start=" + notify_before_start +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Plain Gson ignores @Expose, so every non-transient field, including programme, goes into
        // the string.
        out.writeString(new Gson().toJson(this));
    }

    public static final Creator<Chase> CREATOR = new Creator<Chase>() {
        @Override
        public Chase createFromParcel(Parcel in) {
            String json = in.readString();
            return new Gson().fromJson(json, Chase.class);
        }

        @Override
        public Chase[] newArray(int size) {
            return new Chase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
