/*
 * Builds a header row for a live or programme-guide listing by inflating a layout and injecting
 * its child views through RoboGuice, then filling them from either an EPG entry or an
 * AbsLiveChannel. Each bindModel overload stores the host activity, sets titles and badge icons,
 * and calls confLiveInd, which shows one of two indicator containers and attaches either an
 * externally supplied listener or this view's own onClick. onClick relies on the activity stored
 * by bindModel, so a bind must happen before any click, and setLiveIndOnClickListener only affects
 * binds made after it.
 */
package com.qualevel.solrebex.view.live;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page_tablet.epg.TabEpgActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;
import com.qualevel.solrebex.util.Constants;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class LiveHeaderView extends LinearLayout implements View.OnClickListener {


    private static String TAG = "LiveHeaderView";

    @InjectView(R.id.iv_epgheaderview_icon_bilingual)
    ImageView mIv_epgheaderview_icon_bilingual;
    @InjectView(R.id.iv_epgheaderview_icon_cc)
    ImageView mIv_epgheaderview_icon_cc;
    @InjectView(R.id.iv_epgheaderview_icon_live)
    ImageView mIv_epgheaderview_icon_live;
    @InjectView(R.id.iv_epgheaderview_icon_vod)
    ImageView mIv_epgheaderview_icon_vod;
    @InjectView(R.id.iv_epgheaderview_live)
    ImageView mIv_epgheaderview_live;
    @InjectView(R.id.tv_epgheaderview_sponsor)
    TextView mTv_epgheaderview_sponsor;
    @InjectView(R.id.tv_epgheaderview_title)
    TextView mTv_liveheaderview_title;
    @InjectView(R.id.tv_epgheaderview_title2)
    TextView mTv_liveheaderview_title2;
    @InjectView(R.id.ll_epgheaderview_live)
    LinearLayout mLl_liveheaderview_live;
    @InjectView(R.id.ll_epgheaderview_wrapper)
    LinearLayout mLl_liveheaderview_wrapper;
    @InjectView(R.id.ll_epgheaderview_epg)
    LinearLayout mLl_epgheaderview_epg;

    @InjectView(R.id.iv_liveitemview_icon_subtitle)
    ImageView mIv_epgheaderview_icon_subtitle;


    /**
     * Set on every bindModel by casting the passed context; onClick casts it further to
     * MainActivity on phones or TabEpgActivity on tablets, so the context must be the matching
     * activity type.
     */
    Activity mActivity;

    public LiveHeaderView(Context context) {
        super(context);
        initial(context);
    }

    public LiveHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public LiveHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public LiveHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Null by default, in which case confLiveInd attaches this view instead; it is read only at
     * bind time, so setting it after bindModel leaves the already attached listener in place.
     */
    View.OnClickListener onClickListener;
    public void setLiveIndOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_liveheader, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * isLive selects the plain styling with every badge icon hidden; otherwise the wrapper turns
     * magenta, the texts turn white and each badge follows its EPG flag with a white image. The
     * context is cast to Activity, so it must be one.
     */
    public void bindModel(boolean isLive, Context context, EPG epg, String channelSlug) {

        mActivity = (Activity) context;

        // The literal string "Null" marks a missing sponsor; any other value, including an empty
        // one, is shown as text.
        if (epg.getSponsor().equals("Null")) {
            mTv_epgheaderview_sponsor.setVisibility(View.GONE);
        } else {
            mTv_epgheaderview_sponsor.setText(epg.getSponsor());
            mTv_epgheaderview_sponsor.setVisibility(View.VISIBLE);
        }

        mTv_liveheaderview_title.setText((epg.getProgram_title()));
        // An episode title of "Null" clears the text, and the row stays visible only when the
        // title is neither "Null" nor empty, so "" and "Null" both hide it.
        mTv_liveheaderview_title2.setText(epg.getEpisode_title().equals("Null") ? null : epg.getEpisode_title());
        mTv_liveheaderview_title2.setVisibility(!(epg.getEpisode_title().equals("Null")) && !TextUtils.isEmpty(epg.getEpisode_title()) ? VISIBLE : GONE);

        if (isLive) {
            mIv_epgheaderview_live.setImageResource(R.drawable.ch99_blue);
            mIv_epgheaderview_icon_vod.setVisibility(GONE);
            mIv_epgheaderview_icon_live.setVisibility(GONE);
            mIv_epgheaderview_icon_bilingual.setVisibility(GONE);

            mIv_epgheaderview_icon_cc.setVisibility(GONE);
            mIv_epgheaderview_icon_subtitle.setVisibility(View.GONE);

        } else {
            mIv_epgheaderview_live.setImageResource(R.drawable.ic_epglive);
            mLl_liveheaderview_wrapper.setBackgroundColor(getResources().getColor(R.color.magenta));
            mTv_epgheaderview_sponsor.setTextColor(getResources().getColor(R.color.white));
            mTv_liveheaderview_title.setTextColor(getResources().getColor(R.color.white));
            mTv_liveheaderview_title2.setTextColor(getResources().getColor(R.color.white));
            mIv_epgheaderview_icon_vod.setVisibility(epg.isVod() ? VISIBLE : GONE);
            mIv_epgheaderview_icon_vod.setImageResource(R.drawable.ic_vod_white);
            mIv_epgheaderview_icon_live.setVisibility(epg.isLive() ? VISIBLE : GONE);
            mIv_epgheaderview_icon_live.setImageResource(R.drawable.ic_live_white);
            mIv_epgheaderview_icon_bilingual.setVisibility(epg.isBilingual() ? VISIBLE : GONE);
            mIv_epgheaderview_icon_bilingual.setImageResource(R.drawable.ic_audio_white);


            // The badge is first shown for any non-empty classification, but only "PG" and "M" get
            // an image; any other value, such as "G", hides it again below.
            mIv_epgheaderview_icon_cc.setVisibility(TextUtils.isEmpty(epg.getCc()) ? GONE : VISIBLE);
            if ("PG".equals(epg.getCc())) {
                mIv_epgheaderview_icon_cc.setImageResource(R.drawable.ic_class_pg_white);
            } else if ("M".equals(epg.getCc())){
                mIv_epgheaderview_icon_cc.setImageResource(R.drawable.ic_class_m_white);
            } else {
                mIv_epgheaderview_icon_cc.setVisibility(GONE);
            }

            // See shouldShowSubtitleIcon: only a value that trims to "T" or "t" shows the icon.
            mIv_epgheaderview_icon_subtitle.setVisibility(shouldShowSubtitleIcon(epg.getSubtitle_language())?VISIBLE:GONE);
            mIv_epgheaderview_icon_subtitle.setImageResource(R.drawable.ic_subtitle_white);
        }

        // Both containers carry the slug so whichever one confLiveInd shows hands it to onClick
        // through getTag.
        mLl_epgheaderview_epg.setTag(channelSlug);
        mLl_liveheaderview_live.setTag(channelSlug);
        confLiveInd(isLive);

    }

    /**
     * Null or whitespace-only input gives false; otherwise the trimmed value must equal "T"
     * ignoring case, so " t " gives true and "EN" gives false.
     */
    private boolean shouldShowSubtitleIcon(String subtitleLang){
        if(subtitleLang==null || TextUtils.isEmpty(subtitleLang.trim())){
            return false;
        }else{
            return subtitleLang.trim().equalsIgnoreCase("T");
        }
    }

    /**
     * Always shows the live indicator container and uses the channel name as the only title,
     * picking the indicator image by live type: FbLive, Ch99, or a generic image for every other
     * type. The context must be an Activity.
     */
    public void bindModel(AbsLiveChannel liveChannel,Context context) {

        mActivity= (Activity) context;

        mTv_epgheaderview_sponsor.setVisibility(GONE);
        mTv_liveheaderview_title.setText(liveChannel.getChannelName());
        mTv_liveheaderview_title2.setText(null);
        confLiveInd(true);
        if(liveChannel.getLiveType() == AbsLiveChannel.LiveType.FbLive){
            mIv_epgheaderview_live.setImageResource(R.drawable.facebook_blue);
        }else if(liveChannel.getLiveType() == AbsLiveChannel.LiveType.Ch99){
            mIv_epgheaderview_live.setImageResource(R.drawable.ch99_blue);
        }else{
            mIv_epgheaderview_live.setImageResource(R.drawable.live_blue);
        }




        // Badges are hidden only for FbLive and Adhoc channels; for other types they keep whatever
        // visibility the previous bind left.
        if(liveChannel.getLiveType()== AbsLiveChannel.LiveType.FbLive ||
           liveChannel.getLiveType()== AbsLiveChannel.LiveType.Adhoc){
            mIv_epgheaderview_icon_vod.setVisibility(GONE);
            mIv_epgheaderview_icon_live.setVisibility(GONE);
            mIv_epgheaderview_icon_bilingual.setVisibility(GONE);
            mIv_epgheaderview_icon_cc.setVisibility(GONE);
            mIv_epgheaderview_icon_subtitle.setVisibility(View.GONE);
        }

    }

    /**
     * Overload of View.startAnimation with no arguments; it loads the pulse animation on each call
     * and runs it on the live indicator image only.
     */
    public void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        mIv_epgheaderview_live.startAnimation(animation);
    }

    /**
     * On tablets, or when isLiveFragment is true, the live container is shown and the EPG
     * container hidden; otherwise the reverse. Only the container being shown gets a listener, so
     * the hidden one keeps any listener set by an earlier bind.
     */
    private void confLiveInd(boolean isLiveFragment) {

        if (Constants.isTablet || isLiveFragment) {
            mLl_liveheaderview_live.setVisibility(VISIBLE);
            mLl_epgheaderview_epg.setVisibility(GONE);
            mLl_liveheaderview_live.setOnClickListener(onClickListener != null ? onClickListener : this);
        } else {
            mLl_liveheaderview_live.setVisibility(GONE);
            mLl_epgheaderview_epg.setVisibility(VISIBLE);
            mLl_epgheaderview_epg.setOnClickListener(onClickListener != null ? onClickListener : this);
        }
    }


    @Override
    public void onClick(View v) {
        // Acts only when the clicked container's tag, the slug from bindModel, is "99"; any other
        // tag is ignored.
        if ("99".equals(v.getTag())) {
            //Revert to channel 99.
            if (!Constants.isTablet) {
                ((MainActivity) mActivity).switchToLiveFragment();
            } else {
                // The intent carries no extras, so the caller receives only the RESULT_OK code
                // before the activity finishes.
                Intent returnIntent = new Intent();
                ((TabEpgActivity) mActivity).setResult(Activity.RESULT_OK, returnIntent);
                ((TabEpgActivity) mActivity).finish();
            }
        }
    }


}
