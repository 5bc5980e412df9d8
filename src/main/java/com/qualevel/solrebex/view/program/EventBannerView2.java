/*
 * A lighter banner view over the same view_eventbanner layout. It finds the image by id instead of
 * injecting it, loads a caller-supplied URL with Glide, and leaves click handling to a listener
 * the caller provides.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;

public class EventBannerView2 extends LinearLayout {

    private static final String TAG = "EventBannerView2";
    ImageView iv_eventBanner;

    public EventBannerView2(Context context) {
        super(context);
        initial(context);
    }

    public EventBannerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public EventBannerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EventBannerView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    private void initial(Context context) {
        View contentView = inflate(context, R.layout.view_eventbanner, this);
        // The lookup runs on the value inflate returns, which is this view, since the layout is
        // attached to it.
        iv_eventBanner = (ImageView) contentView.findViewById(R.id.iv_eventbannerview_banner);
    }

    public void bindModel(String image_url) {
        // The placeholder shows while loading, and the same drawable replaces a failed load.
        // dontAnimate drops the fade between them.
        Glide.with(getContext())
                .load(image_url)
                .placeholder(R.drawable.placeholder_program)
                .fitCenter()
                .dontAnimate()
                .error(R.drawable.placeholder_program)
                .into(iv_eventBanner);
    }

    public void setEventBannerClickListener(OnClickListener eventBannerClickListener) {
        // Replaces any earlier listener on the image, and passing null removes it.
        iv_eventBanner.setOnClickListener(eventBannerClickListener);
    }
}
