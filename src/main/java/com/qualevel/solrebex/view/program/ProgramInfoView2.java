/*
 * Shows one programme's details (sponsor, title, synopsis, actors) and a line about its next
 * airing, with a reminder icon beside it. bindModel fills the views from a Programme and a User
 * and stores both in fields, because mRunnable re-runs bindModel with them when a live episode
 * ends or the next one starts. Each scheduling step removes the pending rebind first, so mHandler
 * holds at most one, and detaching the view cancels it. On phones with a synopsis, tapping the
 * title row toggles the detail section through onClick. Callers attach their own bookmark and
 * reminder click handlers.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.OnSwipeTouchListener;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgramInfoView2 extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ProgramInfoView2.class.getSimpleName();

    /**
     * Created without a looper argument, so it posts to the thread that builds the view, and the
     * scheduled rebind touches the views on that same thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Rebinds with the last stored programme and user; only bindModel posts this, so both fields
     * are already set when it runs.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            bindModel(programme, user);
        }
    };

    private Programme programme;
    private User user;

    //<editor-fold desc="UI related">
    LinearLayout ll_program_info;
    LinearLayout ll_program_name;
    TextView tv_sponsor;
    ImageView iv_more;
    TextView tv_program_name;
    TextView tv_description;
    LinearLayout ll_actors;
    TextView tv_actors;
    public ImageView iv_bookmark;
    LinearLayout ll_more_detail;

    View next_episode_divider;
    TextView tv_next_episode_time;
    public ImageView iv_next_episode_notification;
    ProgressBar progress_next_episode_notification;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public ProgramInfoView2(Context context) {
        super(context);
        init(context);
    }

    public ProgramInfoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgramInfoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgramInfoView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    //</editor-fold>

    public void init(Context context) {
        View view = inflate(context, R.layout.view_programinfo2, this);

        ll_program_info = (LinearLayout) view.findViewById(R.id.ll_program_info);
        ll_program_name = (LinearLayout) view.findViewById(R.id.ll_program_name);
        tv_sponsor = (TextView) view.findViewById(R.id.tv_sponsor);
        iv_more = (ImageView) view.findViewById(R.id.iv_more);
        tv_program_name = (TextView) view.findViewById(R.id.tv_program_name);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        ll_actors = (LinearLayout) view.findViewById(R.id.ll_actors);
        tv_actors = (TextView) view.findViewById(R.id.tv_actors);
        ll_more_detail = (LinearLayout) view.findViewById(R.id.ll_more_detail);
        iv_bookmark = (ImageView) view.findViewById(R.id.iv_bookmark);

        next_episode_divider = view.findViewById(R.id.next_episode_divider);
        tv_next_episode_time = (TextView) view.findViewById(R.id.tv_next_episode_time);
        iv_next_episode_notification = (ImageView) view.findViewById(R.id.iv_next_episode_notification);
        progress_next_episode_notification = (ProgressBar) view.findViewById(R.id.progress_next_episode_notification);
    }

    /**
     * Reads programme fields and the user's bookings, so neither argument may be null. The
     * sponsor, synopsis, actor and next-episode views are shown or hidden in both branches of
     * their checks, so rebinding the same view with another programme leaves no stale rows.
     * Example: an episode airing 20:00 to 21:00, bound at 20:30, takes the live branch and
     * schedules a rebind for one millisecond after 21:00.
     */
    public void bindModel(Programme programme, User user) {
        this.programme = programme;
        this.user = user;

        // Tablets always show the detail section with no expand icon; on phones an empty synopsis
        // hides both the icon and the section and removes the title-row click handler.
        if (Constants.isTablet) {
            iv_more.setVisibility(GONE);
            ll_more_detail.setVisibility(VISIBLE);
        }
        else if (TextUtils.isEmpty(programme.getSynopsis())) {
            iv_more.setVisibility(GONE);
            ll_more_detail.setVisibility(GONE);
            ll_program_name.setOnClickListener(null);
        }
        else {
            // Phone with a synopsis: the title row becomes the expand/collapse toggle handled in
            // onClick, and an upward swipe over the info area collapses the detail section.
            iv_more.setVisibility(VISIBLE);
            ll_program_name.setOnClickListener(this);
            ll_program_info.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                @Override
                public void onSwipeTop() {
                    super.onSwipeTop();
                    if (ll_more_detail.getVisibility() == GONE) {
                        iv_more.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_expand));
                    }
                    else {
                        iv_more.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_expand));
                        ll_more_detail.setVisibility(GONE);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(programme.getSponsor())) {
            tv_sponsor.setVisibility(VISIBLE);
            tv_sponsor.setText(programme.getSponsor());
        }
        else {
            tv_sponsor.setVisibility(GONE);
        }

        tv_program_name.setText(programme.getTitle());

        if (TextUtils.isEmpty(programme.getSynopsis())) {
            tv_description.setVisibility(GONE);
        }
        else {
            tv_description.setVisibility(VISIBLE);
            // trim drops surrounding whitespace; a synopsis of only spaces passes isEmpty, so the
            // view stays visible with empty text.
            tv_description.setText(programme.getSynopsis().trim());
        }

        if (!TextUtils.isEmpty(programme.getActors())) {
            ll_actors.setVisibility(VISIBLE);
            tv_actors.setText(programme.getActors());
        }
        else {
            ll_actors.setVisibility(GONE);
        }

        // Episodes that already ended are dropped; whichever entry comes first in getEpgs order is
        // then treated as the next episode.
        List<EPG> epgList = filterOutdatedEPG(programme.getEpgs());

        // With nothing upcoming, the row is hidden, the tag is cleared and any pending rebind is
        // cancelled, so no timer outlives the schedule.
        if (epgList.size() == 0) {
            next_episode_divider.setVisibility(GONE);
            tv_next_episode_time.setVisibility(GONE);
            iv_next_episode_notification.setVisibility(GONE);
            iv_next_episode_notification.setTag(null);
            mHandler.removeCallbacks(mRunnable);
        }
        else {
            EPG nextEpg = epgList.get(0);
            next_episode_divider.setVisibility(VISIBLE);
            tv_next_episode_time.setVisibility(VISIBLE);
            iv_next_episode_notification.setVisibility(VISIBLE);
            long timeNow = System.currentTimeMillis();

            // Selected when the user has a booking for this episode's slug; the live branch below
            // overrides this to unselected.
            iv_next_episode_notification.setSelected(user.bookingIsExist(nextEpg.getSlug()));

            // Live means now falls in [start, end); the reminder icon then becomes a live marker
            // that cannot be clicked.
            if (nextEpg.getStart() <= timeNow && nextEpg.getEnd() > timeNow) {
                tv_next_episode_time.setText(String.format(getResources().getString(R.string.prog_detail__next_episode_live), nextEpg.getChannelId()));
                iv_next_episode_notification.setImageResource(R.drawable.ic_menu_live_selected);
                iv_next_episode_notification.setSelected(false);
                iv_next_episode_notification.setClickable(false);

                // rebind once the live episode has ended
                mHandler.removeCallbacks(mRunnable);
                // Delay is end + 1 - now. The extra millisecond lands the rebind past end, where
                // filterOutdatedEPG's end >= now test drops this episode. Example: an end 10,000
                // ms away gives a 10,001 ms delay.
                mHandler.postDelayed(mRunnable, Math.abs((nextEpg.getEnd() + 1) - System.currentTimeMillis()));
            }
            else {
                // The icon's tag carries the upcoming EPG; it is set to null only when no episode
                // remains.
                iv_next_episode_notification.setTag(nextEpg);
                iv_next_episode_notification.setImageResource(R.drawable.epgitem_reminder_selector);
                iv_next_episode_notification.setClickable(true);
                // Today and tomorrow use a localized day word plus the time formatted in English;
                // later dates fall through to a weekday pattern.
                if (Util.isToday(nextEpg.getStart())) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.prog_detail__next_episode_time), Locale.ENGLISH);
                    tv_next_episode_time.setText(String.format(getResources().getString(R.string.prog_detail__next_episode),
                            nextEpg.getChannelId(), String.format(getResources().getString(R.string.prog_detail__next_episode_string_time),
                                    getResources().getString(R.string.article__today), timeFormat.format(new Date(nextEpg.getStart())))));
                }
                else if (Util.isTomorrow(nextEpg.getStart())) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.prog_detail__next_episode_time), Locale.ENGLISH);
                    tv_next_episode_time.setText(String.format(getResources().getString(R.string.prog_detail__next_episode),
                            nextEpg.getChannelId(), String.format(getResources().getString(R.string.prog_detail__next_episode_string_time),
                                    getResources().getString(R.string.article__tomorrow), timeFormat.format(new Date(nextEpg.getStart())))));
                }
                else {
                    Date date = new Date(nextEpg.getStart());
                    SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.prog_detail__next_episode_time), Locale.ENGLISH);
                    // The time text is formatted first and spliced into the weekday pattern
                    // string, which then formats the same date in the app's current locale.
                    SimpleDateFormat weekFormat = new SimpleDateFormat(String.format(getResources().getString(R.string.prog_detail__next_episode_weekday_time), timeFormat.format(date)), Util.getCurrentLocale(getContext()));
                    tv_next_episode_time.setText(String.format(getResources().getString(R.string.prog_detail__next_episode),
                            nextEpg.getChannelId(), weekFormat.format(date)));
                }

                // rebind once the next episode starts
                mHandler.removeCallbacks(mRunnable);
                // Delay is the time until start, so the view switches to the live state once
                // airing begins; Math.abs keeps the delay non-negative if start is already past.
                // Example: a start 90 s away gives 90,000 ms.
                mHandler.postDelayed(mRunnable, Math.abs(nextEpg.getStart() - System.currentTimeMillis()));
            }
        }
    }

    /**
     * Keeps episodes whose end is at or after now, in input order; a null list yields an empty
     * list, so the caller can test size without a null check.
     */
    private List<EPG> filterOutdatedEPG(List<EPG> epgList) {
        List<EPG> result = new ArrayList<>();
        long timeNow = System.currentTimeMillis();

        if (epgList != null) {
            for (EPG epg : epgList) {
                if (epg.getEnd() >= timeNow) {
                    result.add(epg);
                }
            }
        }

        return result;
    }

    public void setBookmarkStatus(boolean isbookmarked) {
        iv_bookmark.setSelected(isbookmarked);
    }

    @Override
    public void onClick(View v) {
        // Only the title row is handled, and it is registered solely in bindModel's
        // phone-with-synopsis branch; each tap flips the detail section and swaps the icon between
        // collapse and expand.
        switch (v.getId()) {
            case R.id.ll_program_name:

                if (ll_more_detail.getVisibility() == VISIBLE) {
                    iv_more.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_expand));
                    ll_more_detail.setVisibility(GONE);
                }
                else {
                    iv_more.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_collapse));
                    ll_more_detail.setVisibility(VISIBLE);
                }
                break;
        }
    }

    public void setBookmarkClickListener(OnClickListener bookMarkClickListener) {
        iv_bookmark.setOnClickListener(bookMarkClickListener);
    }

    public void setNextEpisodeNotificationClickListener(OnClickListener clickListener) {
        iv_next_episode_notification.setOnClickListener(clickListener);
    }

    /**
     * The spinner and the reminder icon swap places: true displays the spinner and hides the icon,
     * false does the reverse.
     */
    public void showProgressBar(boolean show) {
        progress_next_episode_notification.setVisibility(show ? VISIBLE : GONE);
        iv_next_episode_notification.setVisibility(!show ? VISIBLE : GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending rebind so that bindModel is not called on a view that has left the
        // window.
        mHandler.removeCallbacks(mRunnable);
    }
}
