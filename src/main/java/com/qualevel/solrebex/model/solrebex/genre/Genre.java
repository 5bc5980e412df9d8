package com.qualevel.solrebex.model.solrebex.genre;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.program.Programme;

import java.util.List;

/**
 * Genre tag; the genre reply also carries the genre's programmes.
 */
public class Genre extends Filter {
    public List<Programme> programmes;

    protected Genre(Parcel in) {
        super(in);
        programmes = in.createTypedArrayList(Programme.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(programmes);
    }

    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
