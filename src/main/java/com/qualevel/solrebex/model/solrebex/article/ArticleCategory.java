/*
 * Holds a category's key and name, returning the text "Null" for a missing value, and travels
 * through a Parcel with key written before name.
 */
package com.qualevel.solrebex.model.solrebex.article;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleCategory implements Parcelable {
    String key;
    String name;

    @Override
    public String toString() {
        return "ArticleCategory{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getKey() {
        return key == null ? "Null" : key;
    }

    public String getName() {
        return name == null ? "Null" : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
    }

    public ArticleCategory() {
    }

    /**
     * Must read key, then name, to match writeToParcel; Article rebuilds its category list through
     * CREATOR, which calls this constructor.
     */
    protected ArticleCategory(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ArticleCategory> CREATOR = new Parcelable.Creator<ArticleCategory>() {
        @Override
        public ArticleCategory createFromParcel(Parcel source) {
            return new ArticleCategory(source);
        }

        @Override
        public ArticleCategory[] newArray(int size) {
            return new ArticleCategory[size];
        }
    };
}
