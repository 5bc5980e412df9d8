/*
 * Displays one row of the user's watch history. The constructors inflate the row layout and inject
 * its views. bindModel first sets the default Locale and the resource configuration to Traditional
 * Chinese or English, following the app's language setting, so the relative "time ago" text comes
 * out in that language. It then fills in the title, the episode name, the watch time, and the stop
 * position over the duration. Last, it picks a badge: an episode number or an on-air day and month
 * for "master" videos, and a clip icon for all other videos.
 */
package com.qualevel.solrebex.view.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.util.Util;

import java.util.Locale;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class HistoryItemView extends LinearLayout {

    @InjectView(R.id.tv_date)
    TextView tv_date;

    @InjectView(R.id.tv_program_name)
    TextView tv_program_name;

    @InjectView(R.id.tv_episodes_name)
    TextView tv_episodes_name;

    @InjectView(R.id.tv_last_position)
    TextView tv_last_position;

    @InjectView(R.id.iv_num_bg)
    ImageView iv_num_bg;

    @InjectView(R.id.tv_num_episode)
    TextView tv_num_episode;

    @InjectView(R.id.tv_history_onairdate)
    TextView tv_history_onairdate;

    @InjectView(R.id.tv_history_onairmonth)
    TextView tv_history_onairmonth;

    @InjectView(R.id.rl_history_onair)
    RelativeLayout rl_history_onair;

    @InjectView(R.id.iv_historyitem_clip)
    ImageView mIv_historyitem_clip;

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public HistoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial(context);
    }

    public HistoryItemView(Context context) {
        super(context);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initial(context);
    }


    protected void initial(Context context) {
        inflate(context, R.layout.view_history_item, this);
        RoboGuice.getInjector(context).injectMembers(this);
        RoboGuice.getInjector(context).injectViewMembers(this);
    }

    public void bindModel(History m) {

        // Only a stored language equal to the sp__zhhk string selects Traditional Chinese. Any
        // other value falls to the English branch.
        if(Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk))){
            // Locale.setDefault is process-wide, and the system Resources are shared. Binding a
            // row therefore changes the locale for the whole app, not just for this view.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            Configuration config = new Configuration(Resources.getSystem().getConfiguration());
            config.locale = Locale.TRADITIONAL_CHINESE;
            Resources.getSystem().updateConfiguration(config,
                    Resources.getSystem().getDisplayMetrics());
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(Locale.TRADITIONAL_CHINESE);
            }
        }else{
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = new Configuration(Resources.getSystem().getConfiguration());
            config.locale = Locale.ENGLISH;
            Resources.getSystem().updateConfiguration(config,
                    Resources.getSystem().getDisplayMetrics());
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(Locale.ENGLISH);
            }
        }

        // last_watch_on is taken as epoch milliseconds and compared with now. A time two hours
        // before now gives "2 hours ago" in the locale set above.
        String getLastViewTimeFromNow = DateUtils.getRelativeTimeSpanString(m.last_watch_on).toString();

        String getLastVideoStopTimeFormat = Util.getFormattedMinsSecs(m.last_stop_at); //convert last stop time to duration format min:sec

        String getVideoDurationFormat = Util.getFormattedMinsSecs(m.video.getDuration()); //convert program duration time to duration format min:sec

        tv_program_name.setText(m.video.getProgram_title());

        tv_episodes_name.setText(m.video.getEpisodeNameU3()); //display video name

        tv_date.setText(getLastViewTimeFromNow); //convert watch on time to xx mins/hours/days ago


        String getLastVideoStopAt =   getLastVideoStopTimeFormat + " / " + getVideoDurationFormat; //1st string is last stop time, 2nd string is program duration time

        tv_last_position.setText(getLastVideoStopAt); //show last video stoppped time ex. 34:15 / 45:26

        // The comparison is called on the product type, so the product type must not be null.
        if (m.video.getProductType().equals("master")) {
            // An episode number of 0 means the video has no number. The on-air day and month are
            // shown instead, and the number badge is hidden.
            if (m.video.getEpisodeNum() == 0) {
                tv_history_onairdate.setText(m.video.getEpisodeOnAirDay() + "");
                tv_history_onairmonth.setText(m.video.getEpisodeOnAirMonth() + "");
                rl_history_onair.setVisibility(VISIBLE);
                tv_num_episode.setVisibility(GONE);
            } else {
                tv_num_episode.setText(String.valueOf(m.video.getEpisodeNum()));
                rl_history_onair.setVisibility(GONE);
                tv_num_episode.setVisibility(VISIBLE);
            }
            // The clip icon is hidden for master videos and shown only in the else branch.
            mIv_historyitem_clip.setVisibility(GONE);
        } else {
            rl_history_onair.setVisibility(GONE);
            tv_num_episode.setVisibility(GONE);
            mIv_historyitem_clip.setVisibility(VISIBLE);
        }

    }


}
