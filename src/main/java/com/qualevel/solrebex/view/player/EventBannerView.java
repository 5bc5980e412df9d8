/*
 * Shows a promotion banner image and, when it is tapped, opens the banner's target in an in-app
 * web page. Each constructor inflates the layout and injects the banner ImageView. bindModel
 * stores the activity, slug and banner, loads the phone-size image with Picasso and registers this
 * view as the click listener. onClick reads those stored values, logs an app event and starts the
 * phone or tablet web activity with the target URL.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.controller.page_tablet.other.TabWebActivity;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.squareup.picasso.Picasso;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class EventBannerView extends LinearLayout implements View.OnClickListener {

    /*
     * Constant
     */
    private static String TAG = "EvenBannerView";



    /*
     * View
     */
    @InjectView(R.id.iv_eventbannerview_banner)
    ImageView mIv_eventbannerview_banner;


    /* Data */
    Activity mActivity;
    /**
     * Passed to the event tracker with each banner click.
     */
    String mSlug;
    /**
     * Null until bindModel runs, and onClick ignores taps while it is null.
     */
    PromotionBanner mPromotionBanner;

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
        // Inflating first lets injectViewMembers find the banner ImageView among the new children.
        inflate(context, R.layout.view_eventbanner, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /* Assign View Data */
    public void bindModel(Activity activity, String slug, PromotionBanner promotionBanner) {
        mActivity = activity;
        mSlug = slug;
        mPromotionBanner = promotionBanner;
        // The phone-size image URL is used on tablets too, and one placeholder covers both loading
        // and load failure.
        Picasso.with(getContext())
                .load(promotionBanner.getImage().getApp_phone().getUrl())
                .placeholder(R.drawable.placeholder_program)
                .error(R.drawable.placeholder_program)
                .into(mIv_eventbannerview_banner);
        // The listener is set only here, so the banner reacts to taps only after binding.
        mIv_eventbannerview_banner.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_eventbannerview_banner:
                if (mPromotionBanner != null) {
                    // The event is logged before the web page opens, with the slug and the target
                    // URL as its values.
                    Util.sendAppEventTracker(mActivity, "onClickPromotionBanner", mSlug, mPromotionBanner.getTarget());
                    Intent intent = new Intent();
                    // Constants.isTablet picks the activity class, and both get the same title and
                    // url extras.
                    if (!Constants.isTablet) {
                        intent.setClass(getContext(), WebActivity.class);
                    } else {
                        intent.setClass(getContext(), TabWebActivity.class);
                    }
                    intent.putExtra("title", "PromotionBanner");
                    intent.putExtra("url", mPromotionBanner.getTarget());
                    getContext().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
