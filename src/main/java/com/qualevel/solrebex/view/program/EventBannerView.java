/*
 * Displays a promotion banner image and opens its target in a web screen when tapped. bindModel
 * must run before a tap: it stores the activity, slug and banner that onClick uses, loads the
 * phone image with Glide when present, and registers this view as the image's click listener.
 * onClick records an app event, then starts WebActivity on phones or TabWebActivity on tablets
 * with the target URL and an empty title.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.controller.page_tablet.other.TabWebActivity;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class EventBannerView extends LinearLayout implements View.OnClickListener {

    @InjectView(R.id.iv_eventbannerview_banner)
    ImageView mIv_eventbannerview_banner;
    String mSlug;
    PromotionBanner mPromotionBanner;
    private static String TAG = "EvenBannerView";
    Activity mActivity;

    public EventBannerView(Context context) {
        super(context);
        initial(context);
    }

    public EventBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public EventBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EventBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    private void initial(Context context) {
        inflate(context, R.layout.view_eventbanner, this);
        // Inflation comes first so that injectViewMembers can find iv_eventbannerview_banner among
        // the children.
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    public void bindModel(Activity activity, String slug, PromotionBanner promotionBanner) {
        mActivity = activity;
        mSlug = slug;
        mPromotionBanner = promotionBanner;
        // Skips loading when the image or its phone variant is missing, which leaves whatever the
        // ImageView already shows. The click listener is attached either way.
        if(promotionBanner.getImage() != null && promotionBanner.getImage().getApp_phone() != null) {
            Glide.with(getContext())
                    .load(promotionBanner.getImage().getApp_phone().getUrl())
                    .placeholder(R.drawable.placeholder_program)
                    .fitCenter()
                    .dontAnimate()
                    .error(R.drawable.placeholder_program)
                    .into(mIv_eventbannerview_banner);
        }
        mIv_eventbannerview_banner.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the banner image id is handled; any other id matches no case and does nothing.
        switch(v.getId()) {
            case R.id.iv_eventbannerview_banner:
                // Ignores a tap that comes before bindModel or after binding a null banner.
                if(mPromotionBanner != null) {
                    Util.sendAppEventTracker(mActivity, "onClickPromotionBanner", mSlug, mPromotionBanner.getTarget());
                    Intent intentWeb = new Intent();
                    // Constants.isTablet picks the web screen class, following the same tablet and
                    // phone split as the player strategies.
                    if (!Constants.isTablet)
                        intentWeb.setClass(getContext(), WebActivity.class);
                    else
                        intentWeb.setClass(getContext(), TabWebActivity.class);
                    intentWeb.putExtra("title", "");
                    intentWeb.putExtra("url", mPromotionBanner.getTarget());
                    // The activity is started from the view's own context rather than from the
                    // stored mActivity.
                    getContext().startActivity(intentWeb);
                }
                break;
        }
    }
}
