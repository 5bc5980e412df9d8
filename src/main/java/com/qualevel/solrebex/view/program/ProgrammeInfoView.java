/*
 * Fills the header of a programme page with the sponsor subtitle, title, synopsis and actors, and
 * a bookmark button for following the programme. initial builds a User, inflates the layout,
 * injects most views and looks up the remaining three by id. bindModel decides which sections are
 * visible. On phones the name row becomes a tap target that expands and collapses the details,
 * while on tablets the details stay open. The caller supplies the bookmark click handler. Around
 * that work the caller uses startBookmarkLoading and hideBookmarkLoading, and updateChaseUI
 * refreshes the selected state from mUser.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ProgrammeInfoView extends LinearLayout implements View.OnClickListener {
    private static String TAG = "ProgramInfoView";

    /**
     * These two fields and the bookmark container have no annotation and are assigned by
     * findViewById in initial.
     */
    TextView mTv_programinfoview_subtitle;
    TextView mTv_programinfoview_name;
    @InjectView(R.id.tv_programinfoview_description)
    TextView mTv_programinfoview_description;
    @InjectView(R.id.tv_programinfoview_actors)
    TextView mTv_programinfoview_actors;
    @InjectView(R.id.ll_programinfoview_name)
    public LinearLayout mLl_programinfoview_name;
    @InjectView(R.id.ll_programinfoview_details)
    public LinearLayout mLl_programinfoview_details;
    @InjectView(R.id.ll_programinfoview_description)
    LinearLayout mLl_programinfoview_description;

    @InjectView(R.id.ll_programinfoview_actors)
    LinearLayout mLl_programinfoview_actors;
    @InjectView(R.id.iv_programinfoview_description)
    ImageView mIv_programinfoview_description;
    /**
     * This field stays null until initial looks it up, and setBookmarkClickListener depends on it.
     */
    public RelativeLayout mRl_programinfoview_bookmark;
    @InjectView(R.id.iv_programinfoview_bookmark)
    public ImageView mIv_programinfoview_bookmark;
    @InjectView(R.id.pb_programinfoview_bookmark)
    public ProgressBar mPb_programinfoview_bookmark;

    User mUser;
    SharedPreferences mSharedPreferences;

    public ProgrammeInfoView(Context context) {
        super(context);
        initial(context);
    }

    public ProgrammeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgrammeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgrammeInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * The findViewById calls only work after inflate has added the layout. mUser is created once
     * here and is reused by bindModel and updateChaseUI for chase lookups.
     */
    protected void initial(Context context){
        mUser = new User(context);
        inflate(context, R.layout.view_programinfo, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
        mRl_programinfoview_bookmark = (RelativeLayout)findViewById(R.id.rl_programinfoview_bookmark);
        mTv_programinfoview_subtitle = (TextView) findViewById(R.id.tv_programinfoview_subtitle);
        mTv_programinfoview_name = (TextView) findViewById(R.id.tv_programinfoview_name);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void bindModel(Programme programme,boolean needDisplay){
        // An empty sponsor string hides the subtitle entirely, and any other value is shown.
        if(programme.getSponsor().equals("")){
            mTv_programinfoview_subtitle.setVisibility(GONE);
        }
        else{
            mTv_programinfoview_subtitle.setText(programme.getSponsor());
            mTv_programinfoview_subtitle.setVisibility(VISIBLE);
        }
        mTv_programinfoview_name.setText(programme.getTitle());

        // When both synopsis and actors are empty there is nothing to expand. The arrow icon is
        // hidden and the name row stops listening for taps.
        if(programme.getSynopsis().equals("") && programme.getActors().equals("")){
            mIv_programinfoview_description.setVisibility(GONE);
            mLl_programinfoview_name.setOnClickListener(null);
        }else{
            mLl_programinfoview_name.setOnClickListener(this);
            mIv_programinfoview_description.setVisibility(VISIBLE);
        }
        // The button shows as selected when the user already follows this programme's slug.
        mIv_programinfoview_bookmark.setSelected(mUser.chaseIsExist(programme.getSlug()));
        // Each detail section is hidden on its own when its text is empty.
        if(programme.getSynopsis().equals("")){
            mLl_programinfoview_description.setVisibility(GONE);
        }else{
            mTv_programinfoview_description.setText(programme.getSynopsis());
            mLl_programinfoview_description.setVisibility(VISIBLE);
        }
        if(programme.getActors().equals("")){
            mLl_programinfoview_actors.setVisibility(GONE);
        }else{
            mTv_programinfoview_actors.setText(programme.getActors());
            mLl_programinfoview_actors.setVisibility(VISIBLE);
        }
        // Tablets always show the details and cannot collapse them
        if(Constants.isTablet){
            mIv_programinfoview_description.setVisibility(GONE);
            mLl_programinfoview_name.setOnClickListener(null);
            mLl_programinfoview_details.setVisibility(VISIBLE);
        }else{
            // Each bind on a phone starts collapsed, so a previously expanded state is reset.
            collapseDetails();
        }
    }

    /**
     * This swaps the bookmark icon for the spinner. INVISIBLE keeps the icon's space, so the
     * button does not change size.
     */
    public void startBookmarkLoading(){
        mPb_programinfoview_bookmark.setVisibility(VISIBLE);
        mIv_programinfoview_bookmark.setVisibility(INVISIBLE);

    }

    public void hideBookmarkLoading(){
        mPb_programinfoview_bookmark.setVisibility(INVISIBLE);
        mIv_programinfoview_bookmark.setVisibility(VISIBLE);
    }
    @Override
    public void onClick(View v) {
        // Only the name row registers this listener, in bindModel. Taps toggle the details and
        // swap the arrow between the collapse and expand drawables.
        switch (v.getId()){
            case R.id.ll_programinfoview_name:
                if(mLl_programinfoview_details.getVisibility() == VISIBLE){
                    collapseDetails();
                }
                else{
                    mLl_programinfoview_details.setVisibility(VISIBLE);
                    mIv_programinfoview_description.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_collapse));
                }
                break;

        }
    }

    /**
     * The details are hidden and the arrow is set to the expand drawable. onClick and every phone
     * bind use this method.
     */
    public void collapseDetails(){
        mLl_programinfoview_details.setVisibility(GONE);
        mIv_programinfoview_description.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_expand));
    }

    /**
     * Re-reads the chase state for the slug after a bookmark change. It uses the same User
     * instance that was created in initial.
     */
    public void updateChaseUI(Programme programme){
        mIv_programinfoview_bookmark.setSelected(mUser.chaseIsExist(programme.getSlug()));
    }

    public void setBookmarkClickListener(OnClickListener bookMarkClickListener){
        mRl_programinfoview_bookmark.setOnClickListener(bookMarkClickListener);
    }






}
