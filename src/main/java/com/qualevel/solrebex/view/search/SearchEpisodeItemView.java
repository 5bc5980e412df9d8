/*
 * A search-result row for one episode: it inflates its layout, injects the child views through
 * RoboGuice, and bindModel fills them from a User and an Episode. The user's history entry for the
 * episode picks the badge background and, for a logged-in user, adds watch progress to the length
 * text. The badge shows the episode number, or for number 0 the on-air day and month. The days
 * remaining until the off-air time decide whether a days-left label appears, and bindModel must
 * run after construction because only initial sets the view fields.
 */
package com.qualevel.solrebex.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;

import java.util.Calendar;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class SearchEpisodeItemView extends LinearLayout {
    private static String TAG = SearchEpisodeItemView.class.getSimpleName();

    @InjectView(R.id.tv_searchepisodeitemview_episodeno)
    TextView mTv_searchepisodeitemview_episodeno;

    @InjectView(R.id.iv_searchepisodeitemview_episodeno)
    ImageView mIv_searchepisodeitemview_episodeno;

    @InjectView(R.id.tv_searchepisodeitemview_programtitle)
    TextView mTv_searchepisodeitemview_programtitle;

    @InjectView(R.id.tv_searchepisodeitemview_length)
    TextView mTv_searchepisodeitemview_length;

    @InjectView(R.id.tv_searchepisodeitemview_episodetitle)
    TextView mTv_searchepisodeitemview_episodetitle;

    @InjectView(R.id.tv_searchepisodeitemview_dayleft)
    TextView mTv_searchepisodeitemview_dayleft;

    @InjectView(R.id.v_searchepisodeitemview_underline)
    View mV_searchepisodeitemview_underline;

    @InjectView(R.id.rl_searchepisodeitemview_onair)
    RelativeLayout mRl_searchepisodeitemview_onair;

    @InjectView(R.id.tv_searchepisodeitemview_onairdate)
    TextView mTv_searchepisodeitemview_onairdate;

    @InjectView(R.id.tv_searchepisodeitemview_onairmonth)
    TextView mTv_searchepisodeitemview_onairmonth;

    public SearchEpisodeItemView(Context context) {
        super(context);
        initial(context);
    }

    public SearchEpisodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);

    }

    public SearchEpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SearchEpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * The layout must be inflated into this view before injectViewMembers, which looks up the
     * annotated ids among the inflated children.
     */
    private void initial(Context context) {
        inflate(context, R.layout.view_searchepisodeitemview, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }


    public void bindModel(User user, Episode episode, boolean isLast) {
        // A non-null result means a history entry exists for this episode's slug; it is reused
        // below for the progress text.
        History history =user.historyIsExist(episode.getSlug());
        if(history==null){
            mIv_searchepisodeitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_unwatched));
        }else {
            mIv_searchepisodeitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watched));
        }

        // Episode number 0 makes the badge show the on-air start date instead; a start on 5 March
        // displays day 5 and month 3, because Calendar months count from 0.
        if (episode.getEpisodeNum() == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(episode.getOnAirStartDate());
            mTv_searchepisodeitemview_onairdate.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
            mTv_searchepisodeitemview_onairmonth.setText("" + (calendar.get(Calendar.MONTH) + 1));
            mRl_searchepisodeitemview_onair.setVisibility(VISIBLE);
            mTv_searchepisodeitemview_episodeno.setVisibility(GONE);
        } else {
            // Numbers are zero-padded to two digits, so 7 shows as 07 and 123 stays 123.
            mTv_searchepisodeitemview_episodeno.setText(""+String.format("%1$02d", episode.getEpisodeNum()));
            mRl_searchepisodeitemview_onair.setVisibility(GONE);
            mTv_searchepisodeitemview_episodeno.setVisibility(VISIBLE);
        }

        mTv_searchepisodeitemview_programtitle.setText(episode.getProgram_title());

        // Progress appears only for a logged-in user with a history entry; last_stop_at passes
        // through Math.abs, so a negative stored value prints as its magnitude, followed by " / "
        // and the duration.
        if(user.isLogined() && history!=null){
            mTv_searchepisodeitemview_length.setText(Util.getFormattedTime(Math.abs(history.last_stop_at)) +" / "+ Util.getFormattedMinsSecs(episode.getDuration()));
        }else {
            mTv_searchepisodeitemview_length.setText(Util.getFormattedMinsSecs(episode.getDuration()));
        }
        mTv_searchepisodeitemview_episodetitle.setText(episode.getEpisodeNameU3());

        // days adds one to Util.getDaysDifference from now to the off-air time; a difference of 6
        // gives 7 and shows the label, while 7 gives 8 and hides it.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(episode.getOffAirDate());
        int days = Util.getDaysDifference(startCalendar.getTime(), endCalendar.getTime()) + 1;
        if (days <= 7 && days >= 0) {
            mTv_searchepisodeitemview_dayleft.setText(String.format(getContext().getResources().getString(R.string.prog_detail__days_left_an), days));
            mTv_searchepisodeitemview_dayleft.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not
            // shift.
            mTv_searchepisodeitemview_dayleft.setVisibility(INVISIBLE);
        }
        // isLast removes the divider so that the final row has no underline.
        mV_searchepisodeitemview_underline.setVisibility(isLast ? GONE : View.VISIBLE);
    }

}
