/*
 * Renders one episode row with an episode number badge, or the on-air day and month when the
 * episode has no number. Every constructor calls initial, which inflates a single layout and
 * injects the child views. bindModel then fills them from the user's watch history and the
 * episode. The history is used only when the user is logged in. It chooses one of four badge
 * backgrounds and the length text. A days-left label appears near the off-air date, and the
 * divider is hidden on the last row.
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
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;

import java.util.Calendar;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ProgrammeEpisodeItemView extends LinearLayout {
    private static String TAG = "ProgrammeEpisodeItemView";
    @InjectView(R.id.iv_programmeepisodeitemview_episodeno)
    ImageView mIv_programmeepisodeitemview_episodeno;
    @InjectView(R.id.tv_programmeepisodeitemview_episodeno)
    TextView mTv_programmeepisodeitemview_episodeno;
    @InjectView(R.id.tv_programmeepisodeitemview_name)
    TextView mTv_programmeepisodeitemview_name;
    @InjectView(R.id.tv_programmeepisodeitemview_dayleft)
    TextView mTv_programmeepisodeitemview_dayleft;
    @InjectView(R.id.tv_programmeepisodeitemview_length)
    TextView mTv_programmeepisodeitemview_length;
    @InjectView(R.id.v_programmeepisodeitemview_underline)
    View mV_programmeepisodeitemview_underline;
    @InjectView(R.id.iv_programmeepisodeitemview_pause)
    ImageView mIv_programmeepisodeitemview_pause;

    @InjectView(R.id.rl_programmeepisodeitemview_onair)
    RelativeLayout mRl_programmeepisodeitemview_onair;
    @InjectView(R.id.tv_programmeepisodeitemview_onairdate)
    TextView mTv_programmeepisodeitemview_onairdate;
    @InjectView(R.id.tv_programmeepisodeitemview_onairmonth)
    TextView mTv_programmeepisodeitemview_onairmonth;
    public ProgrammeEpisodeItemView(Context context) {
        super(context);
        initial(context);
    }

    public ProgrammeEpisodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgrammeEpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgrammeEpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Unlike the clip row, one layout is used on both phones and tablets. Injection must follow
     * inflate so that the annotated views can be found.
     */
    protected void initial(Context context){
        inflate(context, R.layout.view_programeepisodesitem, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

    }

    /**
     * A null episode skips all binding, so the row keeps whatever it showed before. Background
     * choice: current with history gives watchinghistory, current without gives watching,
     * otherwise watched or unwatched. History counts only for a logged-in user.
     */
    public void bindModel(User user, Episode episode,boolean isCurrentEpisode, boolean last){
        if(episode!=null){
            History history = null;
            history = user.historyIsExist(episode.getSlug());

            if(isCurrentEpisode) {
                if (user.isLogined() && history != null) {
                    mIv_programmeepisodeitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watchinghistory));
                } else {
                    mIv_programmeepisodeitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watching));
                }
            }
            else{
                if(user.isLogined() && history != null){
                    mIv_programmeepisodeitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watched));
                }
                else{
                    mIv_programmeepisodeitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_unwatched));
                }
            }

            // Episodes without a number show their on-air date instead
            if(episode.getEpisodeNum()==0){
                // Concatenating with "" turns the day and month into strings. The date container
                // is shown and the number text is removed, and the else branch does the reverse so
                // that only one of the two is visible.
                mTv_programmeepisodeitemview_onairdate.setText(""+episode.getEpisodeOnAirDay());
                mTv_programmeepisodeitemview_onairmonth.setText(""+episode.getEpisodeOnAirMonth());
                mRl_programmeepisodeitemview_onair.setVisibility(VISIBLE);
                mTv_programmeepisodeitemview_episodeno.setVisibility(GONE);
            }
            else{
                // The %1$02d format zero-pads to at least two digits: 5 becomes "05", 12 stays
                // "12" and 123 stays "123".
                mTv_programmeepisodeitemview_episodeno.setText(""+String.format("%1$02d", episode.getEpisodeNum()));
                mRl_programmeepisodeitemview_onair.setVisibility(GONE);
                mTv_programmeepisodeitemview_episodeno.setVisibility(VISIBLE);
            }
            mTv_programmeepisodeitemview_name.setText(episode.getEpisodeNameU3());
            if(user.isLogined() && history != null){
                mTv_programmeepisodeitemview_length.setText(Util.getFormattedMinsSecs(history.last_stop_at)+" / "+Util.getFormattedMinsSecs(episode.getDuration()));
            }
            else{
                mTv_programmeepisodeitemview_length.setText(Util.getFormattedMinsSecs(episode.getDuration()));
            }
            Calendar tempNow = Calendar.getInstance();
            Calendar tempProgramme = Calendar.getInstance();
            tempProgramme.setTimeInMillis(episode.getOffAirDate());
            int days = Util.getDaysDifference(tempNow.getTime(), tempProgramme.getTime());
            // The difference is shifted up by one before the 0..7 test. A raw 0 shows as 1, a raw
            // 7 becomes 8 and is hidden, and a raw -1 becomes 0 and is shown.
            days++;
            if (days <= 7 && days >= 0) {
                mTv_programmeepisodeitemview_dayleft.setText(String.format(getContext().getResources().getString(R.string.prog_detail__days_left_an), days));
                mTv_programmeepisodeitemview_dayleft.setVisibility(VISIBLE);
            } else {
                mTv_programmeepisodeitemview_dayleft.setVisibility(INVISIBLE);
            }
            // The divider is removed under the last row only.
            mV_programmeepisodeitemview_underline.setVisibility(last ? GONE : VISIBLE);
        }
    }

}
