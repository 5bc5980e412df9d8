/*
 * Holds the display strings for one language entry: logo, promo poster and ticker template links,
 * two images and a name. It implements Parcelable so an instance can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the same eight strings in the
 * same order. CREATOR calls that constructor when the system rebuilds an instance.
 */
package com.qualevel.solrebex.model.solrebex.language;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageHK implements Parcelable {

    public String channelLogoLink;
    public String tabletPromoPosterLink;
    public String phonePromoPosterLink;
    public String webTickerTemplateName;
    public String appTickerTemplateName;
    public String image1;
    public String image2;

    public String name;


    /**
     * Prints all eight fields in an order that differs from the parcel order; this output plays no
     * part in parcelling.
     */
    @Override
    public String toString() {
        return "LanguageHK{" +
                "appTickerTemplateName='" + appTickerTemplateName + '\'' +
                ", image1='" + image1 + '\'' +
                ", image2='" + image2 + '\'' +
                ", webTickerTemplateName='" + webTickerTemplateName + '\'' +
                ", tabletPromoPosterLink='" + tabletPromoPosterLink + '\'' +
                ", channelLogoLink='" + channelLogoLink + '\'' +
                ", phonePromoPosterLink='" + phonePromoPosterLink + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the strings back in this write order. Adding, removing or
        // swapping a write without the same change there shifts every later string into the wrong
        // field.
        dest.writeString(this.image1);
        dest.writeString(this.image2);
        dest.writeString(this.webTickerTemplateName);
        dest.writeString(this.appTickerTemplateName);
        dest.writeString(this.tabletPromoPosterLink);
        dest.writeString(this.channelLogoLink);
        dest.writeString(this.phonePromoPosterLink);
        dest.writeString(this.name);
    }

    public LanguageHK() {
    }

    /**
     * Reads the eight strings back in the exact order writeToParcel writes them.
     */
    protected LanguageHK(Parcel in) {
        this.image1 = in.readString();
        this.image2 = in.readString();
        this.webTickerTemplateName = in.readString();
        this.appTickerTemplateName = in.readString();
        this.tabletPromoPosterLink = in.readString();
        this.channelLogoLink = in.readString();
        this.phonePromoPosterLink = in.readString();
        this.name = in.readString();
    }

    /**
     * The Parcelable machinery looks up this static field to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<LanguageHK> CREATOR = new Parcelable.Creator<LanguageHK>() {
        @Override
        public LanguageHK createFromParcel(Parcel source) {
            return new LanguageHK(source);
        }

        // Returns an array of the requested size whose slots are all null.
        @Override
        public LanguageHK[] newArray(int size) {
            return new LanguageHK[size];
        }
    };
}
