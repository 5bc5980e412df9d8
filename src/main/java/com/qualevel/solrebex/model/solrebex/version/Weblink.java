/*
 * Holds six link strings from a version reply and passes them between components as a Parcelable.
 * Each getter returns the literal text "Null" in place of a missing value. Because of that,
 * callers cannot tell an absent link from a null one. toString prints five of the fields, without
 * tvloginurl.
 */
package com.qualevel.solrebex.model.solrebex.version;

import android.os.Parcel;
import android.os.Parcelable;

public class Weblink implements Parcelable {
	@Override
	public String toString() {
		return "Weblink{" +
				"contact='" + contact + '\'' +
				", endpoint='" + endpoint + '\'' +
				", terms='" + terms + '\'' +
				", faq='" + faq + '\'' +
				", pp='" + pp + '\'' +
				'}';
	}

	String contact;
	public String getContact() {
		return contact==null?"Null":contact;
	}
	String endpoint;
	public String getEndpoint() {
		return endpoint==null?"Null":endpoint;
	}
	String faq;
	public String getFaq() {
		return faq==null?"Null":faq;
	}
	String pp;
	public String getPp() {
		return pp==null?"Null":pp;
	}
	String terms;

	public String getTerms() {
		return terms==null?"Null":terms;
	}

	String tvloginurl;

	public String getTvloginurl() {
		return tvloginurl==null?"Null":tvloginurl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel layout is endpoint, terms, faq, pp, contact, tvloginurl. The Parcel
		// constructor reads them back in this exact order. Adding a field means appending it on
		// both sides at the same position.
		dest.writeString(this.endpoint);
		dest.writeString(this.terms);
		dest.writeString(this.faq);
		dest.writeString(this.pp);
		dest.writeString(this.contact);
		dest.writeString(this.tvloginurl);
	}

	public Weblink() {
	}

	/**
	 * Reads the strings in the order writeToParcel wrote them; a mismatch would silently put, for
	 * example, the terms link into endpoint.
	 */
	protected Weblink(Parcel in) {
		this.endpoint = in.readString();
		this.terms = in.readString();
		this.faq = in.readString();
		this.pp = in.readString();
		this.contact = in.readString();
		this.tvloginurl = in.readString();
	}

	public static final Parcelable.Creator<Weblink> CREATOR = new Parcelable.Creator<Weblink>() {
		@Override
		public Weblink createFromParcel(Parcel source) {
			return new Weblink(source);
		}

		@Override
		public Weblink[] newArray(int size) {
			return new Weblink[size];
		}
	};
}
