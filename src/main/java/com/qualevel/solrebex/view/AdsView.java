/*
 * Wraps an ad banner in a linear layout. initial inflates the layout and has RoboGuice fill
 * mAv_adsview. bindModel then builds a plain ad request and loads it into that view, so it relies
 * on initial having run first.
 */
package com.qualevel.solrebex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qualevel.solrebex.R;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class AdsView extends LinearLayout{

    /*
     * Constant
     */
    private static String TAG = AdsView.class.getSimpleName();



    /*
     * View
     */
    @InjectView(R.id.av_adsview)
    AdView mAv_adsview;


    public AdsView(Context context) {
        super(context);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public AdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void initial(Context context) {
        // Inflating comes before view injection because injectViewMembers looks up R.id.av_adsview
        // among the children added here.
        inflate(context, R.layout.view_ads, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /* Assign View Data */
    public void bindModel() {
        // The request carries no extra targeting or settings.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAv_adsview.loadAd(adRequest);
    }

}
