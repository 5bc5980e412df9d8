/*
 * Renders one clip row in a programme's clip list. Each constructor calls initial, which inflates
 * the phone or tablet layout and injects the child views, so they exist before either bindModel
 * overload runs. Both overloads look up the user's watch history for the clip's slug and use it
 * only when the user is logged in. That history chooses the row background and the length text.
 * Both also show a days-left label for clips close to their off-air date and hide the divider on
 * the last row.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import java.util.Calendar;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ProgrammeClipItemView extends LinearLayout {
    private static String TAG = "ProgrammeClipItemView";
    @InjectView(R.id.iv_programmeclipitemview_episodeno)
    ImageView mIv_programmeclipitemview_episodeno;
    @InjectView(R.id.tv_programmeclipitemview_name)
    TextView mTv_programmeclipitemview_name;
    @InjectView(R.id.tv_programmeclipitemview_dayleft)
    TextView mTv_programmeclipitemview_dayleft;
    @InjectView(R.id.tv_programmeclipitemview_length)
    TextView mTv_programmeclipitemview_length;
    @InjectView(R.id.v_programmeclipitemview_underline)
    View mV_programmeclipitemview_underline;
    @InjectView(R.id.iv_programmeclipitemview_pause)
    ImageView mIv_programmeclipitemview_pause;

    public ProgrammeClipItemView(Context context) {
        super(context);
        initial(context);
    }

    public ProgrammeClipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgrammeClipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgrammeClipItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * The layout is chosen by Constants.isTablet. The two injector calls come after inflate
     * because the injected views are resolved from the hierarchy that inflate has just attached to
     * this view.
     */
    protected void initial(Context context){
        if(!Constants.isTablet){
            inflate(context, R.layout.view_programmeclipitem, this);
        }
        else{
            inflate(context, R.layout.view_tab_programmeclipitem, this);
        }
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * Four background states come from two flags. A current clip with history gets
     * watchinghistory, and a current clip without history gets watching. Any other clip gets
     * watched with history and unwatched without. History counts only when isLogined is true, so a
     * logged-out user always sees the no-history variants.
     */
    public void bindModel(User user, Episode clip,boolean isCurrentClip, boolean last){
        History history = null;
        // A null result means the user has no history entry for this slug, and every history
        // branch below tests for it.
        history = user.historyIsExist(clip.getSlug());
        if(isCurrentClip) {
            if (user.isLogined() && history != null) {
                mIv_programmeclipitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watchinghistory));
            } else {
                mIv_programmeclipitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watching));
            }
        }
        else{
            if(user.isLogined() && history != null){
                mIv_programmeclipitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watched));
            }
            else{
                mIv_programmeclipitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_unwatched));
            }
        }
        mTv_programmeclipitemview_name.setText(clip.getEpisodeNameU3());
        if(user.isLogined() && history != null){
            // With history the text reads as the resume point, then " / ", then the full duration.
            // Both values go through Util.getFormattedMinsSecs. Without history only the duration
            // is shown.
            mTv_programmeclipitemview_length.setText(Util.getFormattedMinsSecs(history.last_stop_at)+" / "+Util.getFormattedMinsSecs(clip.getDuration()));
        }
        else{
            mTv_programmeclipitemview_length.setText(Util.getFormattedMinsSecs(clip.getDuration()));
        }
        Calendar tempNow = Calendar.getInstance();
        Calendar tempProgramme = Calendar.getInstance();
        tempProgramme.setTimeInMillis(clip.getOffAirDate());
        // Util.getDaysDifference compares now with the off-air date. The label appears only for
        // values 0 to 7 inclusive: 3 is shown, while 8 or -1 is hidden. INVISIBLE rather than GONE
        // keeps the label's space, so row heights stay the same.
        int days = Util.getDaysDifference(tempNow.getTime(), tempProgramme.getTime());
        if(days<=7 && days>=0){
            mTv_programmeclipitemview_dayleft.setText(String.format(getContext().getResources().getString(R.string.prog_detail__days_left_an), days));
            mTv_programmeclipitemview_dayleft.setVisibility(VISIBLE);
        }
        else{
            mTv_programmeclipitemview_dayleft.setVisibility(INVISIBLE);
        }
        // GONE removes the divider under the last row, and every other row shows it.
        mV_programmeclipitemview_underline.setVisibility(last?GONE:VISIBLE);
    }

    /**
     * This variant has no current-clip state, so only watched or unwatched backgrounds are used.
     * Times are formatted with Util.getFormattedTime instead of getFormattedMinsSecs. The
     * days-left and divider logic is the same as in the four-argument overload.
     */
    public void bindModel(User user, Episode clip,boolean last){
        History history = null;
        history = user.historyIsExist(clip.getSlug());
        if(user.isLogined() && history != null){
            mIv_programmeclipitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_watched));
        }
        else{
            mIv_programmeclipitemview_episodeno.setBackground(getContext().getResources().getDrawable(R.drawable.episodeitem_background_unwatched));
        }
        mTv_programmeclipitemview_name.setText(clip.getEpisodeNameU3());
        if(user.isLogined() && history != null){
            mTv_programmeclipitemview_length.setText(Util.getFormattedTime(history.last_stop_at)+" / "+Util.getFormattedTime(clip.getDuration()));
        }
        else{
            mTv_programmeclipitemview_length.setText(Util.getFormattedTime(clip.getDuration()));
        }
        Calendar tempNow = Calendar.getInstance();
        Calendar tempProgramme = Calendar.getInstance();
        tempProgramme.setTimeInMillis(clip.getOffAirDate());
        int days = Util.getDaysDifference(tempNow.getTime(), tempProgramme.getTime());
        if(days<=7 && days>=0){
            mTv_programmeclipitemview_dayleft.setText(String.format(getContext().getResources().getString(R.string.prog_detail__days_left_an), days));
            mTv_programmeclipitemview_dayleft.setVisibility(VISIBLE);
        }
        else{
            mTv_programmeclipitemview_dayleft.setVisibility(INVISIBLE);
        }
        mV_programmeclipitemview_underline.setVisibility(last?GONE:VISIBLE);
    }
}
