/*
 * Shows promotion banners as swipeable pages, one page per banner, each with an image, two text
 * lines and an optional early-promotion line. instantiateItem builds each page and stores its
 * banner as the view tag. The single shared onClick reads that banner back and passes its
 * navigation target to getAction, which opens a web page or an in-app screen. Through
 * IconPagerAdapter it also supplies the page-indicator icon.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class SlideImageAdapter extends PagerAdapter implements IconPagerAdapter, View.OnClickListener {

    private static String TAG = SlideImageAdapter.class.getSimpleName();

    Activity mActivity;
    LayoutInflater mLayoutInflater;
    List<PromotionBanner> bannerList;

    /**
     * The inflater is looked up once here and reused for every page built in instantiateItem.
     */
    public SlideImageAdapter(Activity activity, List<PromotionBanner> bannerList) {
        mActivity = activity;
        this.bannerList = bannerList;
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getIconResId(int index) {
        // Every indicator dot uses the same selector drawable, whatever the index.
        return R.drawable.selector_slide_circle;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    public int getSize() {
        // Passes 14 on tablets and 24 on phones to Util.getDP and returns the result.
        return Constants.isTablet ? Util.getDP(mActivity.getResources(), 14) : Util.getDP(mActivity.getResources(), 24);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, so a reference
        // comparison is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Not attached on inflation because the view is added to the container explicitly further
        // down.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
        TextView nameTV = (TextView) itemView.findViewById(R.id.tv_banner_name);
        TextView taglineTV = (TextView) itemView.findViewById(R.id.tv_banner_tagline);
        TextView earlyPromotionTV = (TextView) itemView.findViewById(R.id.tv_banner_early_promotion);

        PromotionBanner banner = bannerList.get(position);

        // An empty result hides the line with GONE, so it takes no space in the layout.
        String earlyPromotionStr = banner.getEPGDependedStr(container.getContext());

        earlyPromotionTV.setText(earlyPromotionStr);
        if(!earlyPromotionStr.equals("")) {
            earlyPromotionTV.setVisibility(View.VISIBLE);
        } else {
            earlyPromotionTV.setVisibility(View.GONE);
        }

        // Phones prefer the phone image; tablets, and phones whose banner has only a tablet image,
        // fall back to the tablet image. If the banner has neither image, nothing is loaded into
        // the view.
        if (!Constants.isTablet && banner.getImage() != null && banner.getImage().getApp_phone() != null) {
            Glide.with(mActivity).load(banner.getImage().getApp_phone().getUrl())
                    .placeholder(R.drawable.placeholder_promotionbanner)
                    .fitCenter().dontAnimate()
                    .error(R.drawable.placeholder_promotionbanner)
                    .into(imageView);
        } else if (banner.getImage() != null && banner.getImage().getApp_tablet() != null) {
            Glide.with(mActivity).load(banner.getImage().getApp_tablet().getUrl())
                    .placeholder(R.drawable.placeholder_promotionbanner)
                    .fitCenter().dontAnimate()
                    .error(R.drawable.placeholder_promotionbanner)
                    .into(imageView);
        }

        nameTV.setText(banner.getSubTagline());
        taglineTV.setText(banner.getTagline());

        container.addView(itemView);
        // The tag is how the shared click listener knows which banner was tapped.
        itemView.setTag(banner);
        itemView.setOnClickListener(this);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public void onClick(View view) {
        PromotionBanner banner = (PromotionBanner) view.getTag();
        getAction(banner.getNavTarget());
    }

    private void getAction(final String target) {

        // The tap is tracked before the target is checked, so banners with a null or empty target
        // are still logged.
        Util.sendAppEventTracker(mActivity, "onClickPromotionBanner", "home", target);

        // web links open in the web view, other targets redirect inside the app
        if (target != null && !target.equals("")) {
            if (target.indexOf("http://") != -1 || target.indexOf("https://") != -1) {
                mActivity.startActivity(Util.directToWebActivity(mActivity, "", target));
            } else {
                navToActivity(target);
            }
        }
    }

    private void navToActivity(String target) {
        // SINGLE_TOP lets an activity already at the top of the stack be reused instead of stacked
        // again.
        Intent mIntent = Util.redirection(mActivity, null, target, AWSEventsAttribute.SourceType.Home);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivity(mIntent);
    }
}
