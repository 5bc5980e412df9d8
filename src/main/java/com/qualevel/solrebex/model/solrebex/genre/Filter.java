/*
 * Holds a tag and passes it between screens as a Parcel. writeToParcel and the Parcel constructor
 * must agree on the order id, name, slug, and each subclass reuses that order through super(in).
 */
package com.qualevel.solrebex.model.solrebex.genre;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A programme tag (genre, type, nature or actor): id, name and slug. Subclasses parcel the same
 * three strings and only add their own CREATOR.
 */
public class Filter implements Parcelable {
    public String id;
    public String name;
    public String slug;

    /**
     * An unset field comes back as the literal "Null" instead of null, so callers must not take
     * "Null" for a real value.
     */
    public String getId() {
        return id == null ? "Null" : id;
    }

    public String getName() {
        return name == null ? "Null" : name;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a Genre prints as Genre{...}. It prints the raw fields,
        // so it shows null, not "Null".
        return getClass().getSimpleName() + "{id='" + id + "', name='" + name + "', slug='" + slug + "'}";
    }

    public Filter() {
    }

    protected Filter(Parcel in) {
        id = in.readString();
        name = in.readString();
        slug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(slug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain Filter, which is why each subclass declares its own CREATOR.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
