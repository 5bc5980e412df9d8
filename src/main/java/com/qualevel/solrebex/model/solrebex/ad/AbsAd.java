package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

import com.qualevel.solrebex.model.solrebex.network.abs.AdResp;

/**
 * One ad slot of the phone and tablet screens: the code, size and targeting of AdResp.
 */
public class AbsAd extends AdResp {

    protected AbsAd(Parcel in) {
        super(in);
    }

    public static final Creator<AbsAd> CREATOR = new Creator<AbsAd>() {
        @Override
        public AbsAd createFromParcel(Parcel in) {
            return new AbsAd(in);
        }

        @Override
        public AbsAd[] newArray(int size) {
            return new AbsAd[size];
        }
    };
}
