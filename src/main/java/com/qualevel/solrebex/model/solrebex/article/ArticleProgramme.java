/*
 * Holds the programme an article belongs to: a target, a slug and a name, with slug and name
 * returned as "Null" when absent. Instances cross component boundaries as a Parcel, written as
 * slug, target, name and read back in that same order.
 */
package com.qualevel.solrebex.model.solrebex.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.Target;

public class ArticleProgramme implements Parcelable {
    Target __target;
    String slug;
    String name;

    @Override
    public String toString() {
        return "ArticleProgramme{" +
                "__target=" + __target +
                ", slug='" + slug + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public static Creator<ArticleProgramme> getCREATOR() {
        return CREATOR;
    }

    public String getName() {
        return name == null ? "Null" : name;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public Target get__target() {
        return __target;
    }

    public ArticleProgramme() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slug);
        dest.writeParcelable(this.__target, 0);
        dest.writeString(this.name);
    }

    /**
     * Private, so a Parcel can be turned into an instance only through CREATOR. The read order
     * must stay slug, target, name to match writeToParcel.
     */
    private ArticleProgramme(Parcel in) {
        this.slug = in.readString();
        this.__target = in.readParcelable(Target.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Creator<ArticleProgramme> CREATOR = new Creator<ArticleProgramme>() {
        @Override
        public ArticleProgramme createFromParcel(Parcel source) {
            return new ArticleProgramme(source);
        }

        @Override
        public ArticleProgramme[] newArray(int size) {
            return new ArticleProgramme[size];
        }
    };
}
