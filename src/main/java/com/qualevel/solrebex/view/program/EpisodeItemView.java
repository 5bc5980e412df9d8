/*
 * Renders one episode row by inflating view_episodesitem, injecting the annotated child views
 * through RoboGuice, then letting bindModel fill them from an Episode plus the caller's clip,
 * watching and watched flags and last position. A clip shows its icon. Any other row shows either
 * the on-air day and month or a two-digit episode number. The row also picks one of four
 * backgrounds, formats the time and shows a days-left badge when the off-air date is near.
 */
package com.qualevel.solrebex.view.program;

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
import com.qualevel.solrebex.util.Util;

import java.util.Calendar;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class EpisodeItemView extends LinearLayout {

    //region object
    @InjectView(R.id.tv_program_name)
    TextView tv_episode_name;

    @InjectView(R.id.tv_program_time)
    TextView tv_program_time;

    @InjectView(R.id.tv_episode_no)
    TextView tv_episode_no;

    @InjectView(R.id.tv_onAirDay)
    TextView tv_onAirDay;

    @InjectView(R.id.tv_onAirMonth)
    TextView tv_onAirMonth;

    @InjectView(R.id.tv_program_dayleft)
    TextView tv_program_dayleft;

    @InjectView(R.id.iv_episode_bg)
    public ImageView iv_episode_bg;

    @InjectView(R.id.iv_clip)
    ImageView iv_clip;

    @InjectView(R.id.iv_pause)
    ImageView iv_pause;

    @InjectView(R.id.iv_episode_bg2)
    ImageView iv_episode_bg2;

    @InjectView(R.id.ll_episodeItem)
    LinearLayout ll_episodeItem;

    @InjectView(R.id.rl_episode_no)
    RelativeLayout rl_episode_no;

    @InjectView(R.id.rl_onAirDate)
    RelativeLayout rl_onAirDate;
    //endregion

    public EpisodeItemView(Context context) {
        super(context);
        initial(context);
    }

    public EpisodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public EpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        // Inflation has to come first, since injectViewMembers looks up the @InjectView fields
        // among the inflated children.
        inflate(context, R.layout.view_episodesitem, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    public void bindModel(Episode episode, boolean isClip, boolean isWatching, boolean isWatched, long lastPos) {
        if (isClip) {
            iv_clip.setVisibility(View.VISIBLE);
        } else {
            iv_clip.setVisibility(View.GONE);
            // An episode number of 0 switches the row to the on-air date block instead of a
            // number.
            if(episode.getEpisodeNum() == 0) {
                rl_onAirDate.setVisibility(View.VISIBLE);
                rl_episode_no.setVisibility(View.GONE);
                // Concatenating with an empty string converts the day and month values to text.
                tv_onAirDay.setText(episode.getEpisodeOnAirDay() + "");
                tv_onAirMonth.setText(episode.getEpisodeOnAirMonth() + "");
            } else {
                rl_onAirDate.setVisibility(View.GONE);
                rl_episode_no.setVisibility(View.VISIBLE);
                // %1$02d zero-pads to two digits, so 7 becomes 07 and 12 stays 12.
                tv_episode_no.setText(String.format("%1$02d", episode.getEpisodeNum()) + "");
            }
        }
        // Four background states are checked in priority order: watching and watched, watching
        // only, watched only, then neither. Both background images always get the same drawable.
        if (isWatching && isWatched) {
            iv_episode_bg.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watchinghistory));
            iv_episode_bg2.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watchinghistory));
        } else if (isWatching && !isWatched) {
            iv_episode_bg.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watching));
            iv_episode_bg2.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watching));
        } else if (isWatched) {
            iv_episode_bg.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watched));
            iv_episode_bg2.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watched));
        } else {
            iv_episode_bg.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_unwatched));
            iv_episode_bg2.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_unwatched));
        }
        tv_episode_name.setText(episode.getEpisodeNameU3());

        if (isWatched) {
            // Watched episodes show progress as the last position over the duration, both
            // formatted by getFormattedMinsSecs. Other episodes show the duration alone.
            tv_program_time.setText(Util.getFormattedMinsSecs(lastPos) + " / " + Util.getFormattedMinsSecs(episode.getDuration()));
        } else {
            tv_program_time.setText(Util.getFormattedMinsSecs(episode.getDuration()));
        }

        Calendar now1 = Calendar.getInstance();
        Calendar now2 = Calendar.getInstance();
        now2.setTimeInMillis(episode.getOffAirDate());
        // The raw day difference plus one must fall within 0 to 7 for the badge to show. For
        // example, a raw 2 gives 3 and shows the badge, while a raw 7 gives 8 and hides it.
        int daysDiff = Util.getDaysDifference(now1.getTime(), now2.getTime()) + 1;
        if (daysDiff <= 7  && daysDiff >= 0) {
            tv_program_dayleft.setVisibility(View.VISIBLE);
            tv_program_dayleft.setText(String.format(getContext().getString(R.string.prog_detail__days_left_an),daysDiff));
        } else {
            tv_program_dayleft.setVisibility(View.GONE);
        }
        // The pause icon is hidden on every bind.
        iv_pause.setVisibility(View.GONE);

    }
}
