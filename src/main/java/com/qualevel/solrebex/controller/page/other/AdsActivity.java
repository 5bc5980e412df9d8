/*
 * Shows one full-screen ad and closes when the close area is tapped. onPostCreate builds a
 * PublisherAdView sized for phone or tablet, hides the ad holder mRl_ads, requests an ad and adds
 * the view to the holder. When the ad loads, the listener scales it to fit the screen and makes
 * the holder visible. onDestroy releases the ad view kept in mAdView.
 */
package com.qualevel.solrebex.controller.page.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.DisableScrollView;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_ads)
public class AdsActivity extends RoboActivity implements View.OnClickListener{

    private static String TAG = "AdActivity";

    @InjectView(R.id.dsv_ads)
    DisableScrollView mDsv_ads;
    @InjectView(R.id.rl_ads_container)
    RelativeLayout mRl_ads_container;
    @InjectView(R.id.rl_ads_close)
    RelativeLayout mRl_ads_close;
    @InjectView(R.id.rl_ads)
    RelativeLayout mRl_ads;

    /**
     * Kept so onDestroy can release the same view that onPostCreate creates; the final local
     * adView lets the listener reach it.
     */
    private PublisherAdView mAdView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mRl_ads_close.setOnClickListener(this);

        final PublisherAdView adView = new PublisherAdView(this);
        mAdView = adView;
        // Phones request a 320x480 dp ad with the splash unit id; tablets request 1024x768 dp with
        // the tablet unit id.
        if (!Constants.isTablet){
            adView.setAdSizes(new AdSize(320,480));
            adView.setAdUnitId(this.getResources().getString(R.string.banner_ad_splash_unit_id));
        }else{
            adView.setAdSizes(new AdSize(1024, 768));
            adView.setAdUnitId(this.getResources().getString(R.string.banner_ad_tab_splash_unit_id));
        }
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
            @SuppressLint("NewApi")
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                try {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int screenwidth = size.x;
                    int screenhight = size.y;
                    // In landscape the status bar height is taken off the usable height; in
                    // portrait both sides stay as measured.
                    if(screenwidth<screenhight){
                        screenwidth = size.x;
                    }else{
                        screenhight = size.y - Util.getStatusBarHeight(AdsActivity.this);
                    }
                    float ratio = 1.0f;
                    // The ratio fits the ad's pixel size to the shorter screen side, e.g. a 1080
                    // px wide portrait phone at density 3 gives 1080 / (320 × 3) = 1.125.
                    if(screenwidth<screenhight){
                        ratio = (float)screenwidth/adView.getAdSize().getWidthInPixels(AdsActivity.this);
                    }else{
                        ratio = (float)screenhight/adView.getAdSize().getHeightInPixels(AdsActivity.this);
                    }
                    if(screenwidth<screenhight){
                        // Not null because onPostCreate added adView to mRl_ads before the ad
                        // could load.
                        ViewGroup.LayoutParams lp = adView.getLayoutParams();
                        if (!Constants.isTablet){
                            lp.width = screenwidth;
                            // Phone: width fills the screen and height grows by the ratio, e.g.
                            // 480 dp × 3 × 1.125 = 1620 px.
                            lp.height = (int) (adView.getAdSize().getHeightInPixels(AdsActivity.this)*ratio);
                        }else{
                            // Tablet: height fills the screen and width grows by the ratio.
                            lp.width = (int) (adView.getAdSize().getWidthInPixels(AdsActivity.this)*ratio);
                            lp.height = screenhight;
                        }
                        adView.setLayoutParams(lp);

                        adView.setScaleX(ratio);
                        adView.setScaleY(ratio);

                        // A view that still has a parent cannot be added to another one, so the
                        // holder is detached before it moves into mRl_ads_container, centred.
                        if(mRl_ads.getParent()!=null)
                            ((ViewGroup)mRl_ads.getParent()).removeView(mRl_ads);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mRl_ads.setLayoutParams(layoutParams);

                        mRl_ads_container.addView(mRl_ads);
                    }else{
                        // In landscape the holder is scaled as a whole and keeps its place.
                        mRl_ads.setScaleX(ratio);
                        mRl_ads.setScaleY(ratio);
                        ViewGroup.LayoutParams lp = mRl_ads.getLayoutParams();
                        mRl_ads.setLayoutParams(lp);
                    }
                    mRl_ads.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // Hidden until onAdLoaded reveals it; a failed load leaves it hidden, because
        // onAdFailedToLoad only calls super.
        mRl_ads.setVisibility(View.GONE);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        mRl_ads.addView(adView);
    }
    @Override
    protected void onDestroy() {
        // Clearing the field after destroy means the ad view is released only once.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the close area is handled; clicks on any other id do nothing.
        switch (view.getId()){
            case R.id.rl_ads_close:
                finish();
                break;
        }
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Divides by xdpi / 160 rather than by density and rounds, e.g. 320 px at xdpi 320 gives
        // 160 dp.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        Log.v(TAG,"pxToDp px " + px);
        Log.v(TAG, "pxToDp dp " + dp);

        return dp;
    }

    public int getNavigationBarHeight() {
        int result = 0;
        // Looks up the system dimension by name; it returns 0 when the resource is not found, so
        // the result stays 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
