/*
 * Holds sharing text for a programme (an Open Graph title and description plus a share title and
 * URL) and parcels the four strings in declaration order. getShare_url builds a full link by
 * putting Constants.getWebEndpoint() in front of the stored share_url.
 */
package com.qualevel.solrebex.model.solrebex.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.util.Constants;

public class Social implements Parcelable {
    String web_og_description, web_og_title, share_url, share_title;

    @Override
    public String toString() {
        return "Social{" +
                "share_title='" + share_title + '\'' +
                ", web_og_description='" + web_og_description + '\'' +
                ", web_og_title='" + web_og_title + '\'' +
                ", share_url='" + share_url + '\'' +
                '}';
    }

    public String getShare_title() {
        return share_title != null ? share_title: "Null";
    }

    public String getShare_url() {
        // Plain concatenation adds no separator, so an endpoint without a trailing slash and a
        // stored "p/x" join directly; a missing share_url returns "Null" without the endpoint.
        return share_url != null ? Constants.getWebEndpoint() + share_url: "Null";
    }

    /**
     * Unlike the share getters, the Open Graph getters return null when the value is absent.
     */
    public String getWeb_og_description() {
        return web_og_description;
    }

    public String getWeb_og_title() {
        return web_og_title;
    }

    public static final Parcelable.Creator<Social> CREATOR = new Parcelable.Creator<Social>() {
        @Override
        public Social createFromParcel(Parcel source) {
            return new Social(source);
        }

        @Override
        public Social[] newArray(int size) {
            return new Social[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Social(Parcel): og description, og title, share url, share title.
        dest.writeString(this.web_og_description);
        dest.writeString(this.web_og_title);
        dest.writeString(this.share_url);
        dest.writeString(this.share_title);
    }

    public Social() {
    }

    protected Social(Parcel in) {
        this.web_og_description = in.readString();
        this.web_og_title = in.readString();
        this.share_url = in.readString();
        this.share_title = in.readString();
    }
}
