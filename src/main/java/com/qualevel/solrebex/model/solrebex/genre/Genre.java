package com.qualevel.solrebex.model.solrebex.genre;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.program.Programmes;

import java.util.List;

/**
 * Genre tag; the genre reply also carries the genre's programmes, as the rows of the programme
 * list (GenresAdapter shows them with the programme list reply's rows).
 */
public class Genre extends Filter {
    /**
     * Only the genre reply fills this; a tag inside a programme has none, so it is not parcelled.
     */
    public List<Programmes> programmes;

    protected Genre(Parcel in) {
        super(in);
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
