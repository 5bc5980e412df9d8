/*
 * Renders one programme tile (title, thumbnail and an optional episode label) from one of three
 * models, each handled by its own bindModel overload. Every overload replaces the view's layout
 * params with margins chosen for its item, loads the image with Glide using the same placeholder
 * while loading and on failure, and then decides the label. The label appears only when the model
 * has a fresh episode with a non-zero on-air start. Episode number 0 shows today's date, and any
 * other number is formatted through a string resource. The constructors inflate the layout and
 * inject the view fields before any bindModel call.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.program.Programmes;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ProgramItemView extends LinearLayout {
    private static String TAG = ProgramItemView.class.getSimpleName();

    @InjectView(R.id.iv_programitemview_thumbnail)
    ImageView mIv_programitemview_thumbnail;

    @InjectView(R.id.tv_programitemview_number)
    TextView mTv_programitemview_number;

    @InjectView(R.id.tv_programitemview_name)
    TextView mTv_programitemview_name;

    public ProgramItemView(Context context) {
        super(context);
        initial(context);
    }

    public ProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgramItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgramItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_programitem, this);

        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * Margins are in dp via Util.getDP, in the order left, top, right, bottom. In a tablet search
     * list, items form two columns. Positions 0 and 1 are the top row with no top margin. Even
     * positions sit on the left (8 outer, 4 inner) and odd positions on the right (4 inner, 8
     * outer); example: position 3 gets 4, 4, 8, 4. Elsewhere, position 0 gets 8, 0, 8, 4 and every
     * other position gets 8, 4, 8, 4.
     */
    public void bindModel(int position, HotProgramme hotProgramme, boolean isSearch) {

        if (position == 0) {
            if (Constants.isTablet&&isSearch) {
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                // Inside this branch Constants.isTablet is already true, so the right margin
                // resolves to 4 dp, giving 8, 0, 4, 4.
                lps.setMargins(Util.getDP(getContext().getResources(), 8), 0, Constants.isTablet ? Util.getDP(getContext().getResources(), 4) : Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4));
                setLayoutParams(lps);
            }
            else {
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                lps.setMargins(Util.getDP(getContext().getResources(), 8), 0, Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4));
                setLayoutParams(lps);
            }
        }
        else {
            if (Constants.isTablet&&isSearch&&position==1) {
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                lps.setMargins(Util.getDP(getContext().getResources(), 4), 0, Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4));
                setLayoutParams(lps);
            }
            else if  (Constants.isTablet&&isSearch) {
                if (position%2==0) {
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    lps.setMargins(Util.getDP(getContext().getResources(), 8),Util.getDP(getContext().getResources(), 4), Util.getDP(getContext().getResources(), 4), Util.getDP(getContext().getResources(), 4));
                    setLayoutParams(lps);
                }
                else {
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    lps.setMargins(Util.getDP(getContext().getResources(), 4),Util.getDP(getContext().getResources(), 4), Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4));
                    setLayoutParams(lps);
                }
            }
            else {
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                lps.setMargins(Util.getDP(getContext().getResources(), 8),Util.getDP(getContext().getResources(), 4), Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(),4));
                setLayoutParams(lps);
            }
        }

        mTv_programitemview_name.setText(hotProgramme.getTitle());

        Glide.with(getContext())
                .load(hotProgramme.getLandscapeImage())
                .placeholder(R.drawable.placeholder_program)
                .error(R.drawable.placeholder_program)
                .into(mIv_programitemview_thumbnail);
        // Each link of the fresh-episode chain is null-checked; an on-air start of 0 counts as no
        // episode and hides the label.
        if (hotProgramme.getFresh() != null &&
                hotProgramme.getFresh().getEpisode() != null &&
                (hotProgramme.getFresh().getEpisode().getOnAirStartDate() != 0))
        {
            // Number 0 shows the current date from Calendar.getInstance, not a date taken from the
            // episode. When the current language equals the sp__zhhk string, the pattern gives day
            // slash numeric month (5 / 3 for 5 March); otherwise it gives day and short English
            // month (5 Mar).
            switch (hotProgramme.getFresh().getEpisode().getEpisodeNum()) {
                case 0:
                    SimpleDateFormat simpleDateFormat;
                    Calendar calendar = Calendar.getInstance();
                    if (Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk))) {
                        simpleDateFormat = new SimpleDateFormat("d / L", Locale.CHINESE);
                    }
                    else {
                        simpleDateFormat = new SimpleDateFormat("d LLL", Locale.ENGLISH);
                    }
                    mTv_programitemview_number.setText(simpleDateFormat.format(calendar.getTime()));
                    break;
                default:
                    // Any non-zero number, negatives included, is passed to the
                    // program_hot__episodeno format.
                    mTv_programitemview_number.setText(String.format(getContext().getResources().getString(R.string.program_hot__episodeno), hotProgramme.getFresh().getEpisode().getEpisodeNum()));
                    break;
            }
            // Visibility is set in both branches, so a rebound view never keeps the previous
            // item's label.
            mTv_programitemview_number.setVisibility(VISIBLE);
        }
        else{
            mTv_programitemview_number.setVisibility(GONE);
        }


    }

    /**
     * Follows the HotProgramme overload without the tablet-search grid: position 0 gets 8, 0, 8, 4
     * dp margins and every other position 8, 4, 8, 4.
     */
    public void bindModel(int position, Programmes programmes) {
        if (position == 0) {
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            lps.setMargins(Util.getDP(getContext().getResources(), 8), 0, Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4));
            setLayoutParams(lps);
        }
        else {
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            lps.setMargins(Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4), Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(),4));
            setLayoutParams(lps);
        }

        mTv_programitemview_name.setText(programmes.getTitle());

        Glide.with(getContext())
                .load(programmes.getLandscapeImage())
                .placeholder(R.drawable.placeholder_program)
                .error(R.drawable.placeholder_program)
                .into(mIv_programitemview_thumbnail);
        if (programmes.getFresh() != null &&
                programmes.getFresh().getEpisode() != null &&
                (programmes.getFresh().getEpisode().getOnAirStartDate() != 0))
        {
            switch (programmes.getFresh().getEpisode().getEpisodeNum()) {
                case 0:
                    SimpleDateFormat simpleDateFormat;
                    Calendar calendar = Calendar.getInstance();
                    if (Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk))) {
                        simpleDateFormat = new SimpleDateFormat("d / L", Locale.CHINESE);
                    }
                    else {
                        simpleDateFormat = new SimpleDateFormat("d LLL", Locale.ENGLISH);
                    }
                    mTv_programitemview_number.setText(simpleDateFormat.format(calendar.getTime()));
                    break;
                default:
                    mTv_programitemview_number.setText(String.format(getContext().getResources().getString(R.string.program_hot__episodeno), programmes.getFresh().getEpisode().getEpisodeNum()));
                    break;
            }
            mTv_programitemview_number.setVisibility(VISIBLE);
        }
        else{
            mTv_programitemview_number.setVisibility(GONE);
        }
    }

    /**
     * Gives every position fixed 8, 4, 8, 4 dp margins, loads the programme's avatar instead of
     * its landscape image, and dims the tile to half opacity when the programme is flagged dirty;
     * chase.programme must be non-null.
     */
    public void bindModel(Chase chase) {
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        lps.setMargins(Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(), 4), Util.getDP(getContext().getResources(), 8), Util.getDP(getContext().getResources(),4));
        setLayoutParams(lps);
        // Alpha is set in both branches, so a dimmed state does not carry over to a later bind.
        if(chase.programme.getIsDirty()){
            setAlpha(0.5f);
        }
        else {
            setAlpha(1f);
        }
        mTv_programitemview_name.setText(chase.programme.getTitle());

        Glide.with(getContext())
                .load(chase.programme.getAvatar())
                .placeholder(R.drawable.placeholder_program)
                .error(R.drawable.placeholder_program)
                .into(mIv_programitemview_thumbnail);
        if (chase.programme.getFresh() != null &&
                chase.programme.getFresh().getEpisode() != null &&
                (chase.programme.getFresh().getEpisode().getOnAirStartDate()!=0))
        {
            switch (chase.programme.getFresh().getEpisode().getEpisodeNum()) {
                case 0:
                    SimpleDateFormat simpleDateFormat;
                    Calendar calendar = Calendar.getInstance();
                    if (Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk))) {
                        simpleDateFormat = new SimpleDateFormat("d / L", Locale.CHINESE);
                    }
                    else {
                        simpleDateFormat = new SimpleDateFormat("d LLL", Locale.ENGLISH);
                    }
                    mTv_programitemview_number.setText(simpleDateFormat.format(calendar.getTime()));
                    break;
                default:
                    mTv_programitemview_number.setText(String.format(getContext().getResources().getString(R.string.program_hot__episodeno), chase.programme.getFresh().getEpisode().getEpisodeNum()));
                    break;
            }
            mTv_programitemview_number.setVisibility(VISIBLE);
        }
        else{
            mTv_programitemview_number.setVisibility(GONE);
        }
    }
}
