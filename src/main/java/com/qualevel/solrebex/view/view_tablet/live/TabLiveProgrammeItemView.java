/*
 * Shows one row of a tablet live programme list, either a live channel or a scheduled EPG
 * programme. Each constructor inflates the row layout and lets RoboGuice fill the annotated view
 * fields, which the bind methods then use. bindLiveChannel and bindModel each set the visibility
 * of every child they may hide, so a view bound first in one mode and then in the other shows
 * nothing left over from the first.
 */
package com.qualevel.solrebex.view.view_tablet.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;
import com.qualevel.solrebex.util.Util;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class TabLiveProgrammeItemView extends LinearLayout {

    private static String TAG = "TabLiveProgrammeItemView";
    /**
     * Views from the inflated layout, looked up by id during initial(); they stay null until that
     * call injects them.
     */
    @InjectView(R.id.ll_tabliveprogrammeitemview)
    LinearLayout mLl_tabliveprogrammeitemview;
    @InjectView(R.id.iv_tabliveprogrammeitemview_live)
    ImageView mIv_tabliveprogrammeitemview_live;
    @InjectView(R.id.tv_tabliveprogrammeitemview_name)
    TextView mTv_tabliveprogrammeitemview_name;
    @InjectView(R.id.tv_tabliveprogrammeitemview_time)
    TextView mTv_tabliveprogrammeitemview_time;
    @InjectView(R.id.tv_tabliveprogrammeitemview_sponsor)
    TextView mTv_tabliveprogrammeitemview_sponsor;
    @InjectView(R.id.ll_tabliveprogrammeitemview_next)
    LinearLayout ml_tabliveprogrammeitemview_next;

    public TabLiveProgrammeItemView(Context context) {
        super(context);
        initial(context);
    }

    public TabLiveProgrammeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public TabLiveProgrammeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TabLiveProgrammeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_tabliveprogrammeitemview, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * Shows only the channel name and the indicator icon; the next-programme block, sponsor and
     * time are hidden.
     */
    public void bindLiveChannel(AbsLiveChannel livechannel) {
        mLl_tabliveprogrammeitemview.setVisibility(VISIBLE);
        mIv_tabliveprogrammeitemview_live.setVisibility(VISIBLE);
        ml_tabliveprogrammeitemview_next.setVisibility(GONE);
        mTv_tabliveprogrammeitemview_sponsor.setVisibility(GONE);
        mTv_tabliveprogrammeitemview_time.setVisibility(GONE);
        mTv_tabliveprogrammeitemview_name.setText(livechannel.getChannelName());

        // An Adhoc live type selects the live_white drawable; any other live type gets the
        // alternative drawable.
        if (livechannel.getLiveType() == AbsLiveChannel.LiveType.Adhoc) {
            mIv_tabliveprogrammeitemview_live.setImageResource(R.drawable.live_white);
        } else {
            mIv_tabliveprogrammeitemview_live.setImageResource(R.drawable.facebook_white);
        }
    }

    /**
     * islive true shows the indicator icon and hides the next block, false does the reverse; the
     * time view is shown in both cases.
     */
    public void bindModel(boolean islive, EPG epg) {
        mIv_tabliveprogrammeitemview_live.setImageResource(R.drawable.ch99_white);
        mTv_tabliveprogrammeitemview_time.setVisibility(VISIBLE);

        if (islive) {
            mIv_tabliveprogrammeitemview_live.setVisibility(VISIBLE);
            ml_tabliveprogrammeitemview_next.setVisibility(GONE);
        } else {
            mIv_tabliveprogrammeitemview_live.setVisibility(GONE);
            ml_tabliveprogrammeitemview_next.setVisibility(VISIBLE);
        }

        // The literal string "Null" marks a missing sponsor, so the sponsor view is hidden rather
        // than showing that text.
        if (epg.getSponsor().equals("Null"))
            mTv_tabliveprogrammeitemview_sponsor.setVisibility(GONE);
        else {
            mTv_tabliveprogrammeitemview_sponsor.setText(epg.getSponsor());
            mTv_tabliveprogrammeitemview_sponsor.setVisibility(VISIBLE);
        }

        // With an episode title the name spans two lines: program "News" and episode "Part 2" give
        // "News\nPart 2", while an episode of "Null" leaves just "News".
        mTv_tabliveprogrammeitemview_name.setText(
                epg.getEpisode_title().equals("Null") ? epg.getProgram_title() : epg.getProgram_title() + "\n" + epg.getEpisode_title());
        mTv_tabliveprogrammeitemview_time.setText(Util.getStrTime(epg.getStart()) + " - " + Util.getStrTime(epg.getEnd()));

        mLl_tabliveprogrammeitemview.setVisibility(VISIBLE);
    }

    /**
     * The listener sits on the indicator icon only, which bindModel hides for non-live rows, so
     * those rows offer nothing to click.
     */
    public void setOnClickLiveInd(OnClickListener listener) {
        mIv_tabliveprogrammeitemview_live.setOnClickListener(listener);
    }

    /**
     * A no-argument overload, distinct from View.startAnimation(Animation): it loads the pulse
     * animation anew on each call and runs it on the indicator icon, not on the whole row.
     */
    public void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        mIv_tabliveprogrammeitemview_live.startAnimation(animation);
    }
}
