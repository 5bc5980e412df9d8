/*
 * Holds the tab strip and the "play all" label above a programme's episode lists. initial inflates
 * the layout and injects both child views. bindModel keeps the activity and programme and passes
 * the programme to the tab strip to build its tabs. The two getters expose the child views so that
 * callers can attach their own listeners.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.program.Programme;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ProgrammeTabHolderView extends LinearLayout implements View.OnClickListener {
    private static String TAG = "ProgrammeTabHolderView";

    @InjectView(R.id.utv_programmetabholderview)
    UnderlineTapView mUtv_programmetabholderview;
    @InjectView(R.id.tv_programmetabholderview_playall)
    TextView mTv_programmetabholderview_playall;
    PromotionBanner mPromotionBanner;
    Activity mActivity;
    Programme mProgramme;

    public ProgrammeTabHolderView(Context context) {
        super(context);
        initial(context);
    }

    public ProgrammeTabHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgrammeTabHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgrammeTabHolderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }



    /**
     * Inflating must come before the view injection, or the annotated fields would find nothing.
     */
    private void initial(Context context){
        inflate(context, R.layout.view_programtab, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * The tab strip builds its tabs from the programme here. The activity and programme are also
     * kept in fields.
     */
    public void bindModel(Activity activity,Programme programme,PromotionBanner promotionBanner){
        mActivity = activity;
        mProgramme = programme;
        mUtv_programmetabholderview.bindModel(programme);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * This getter and getPlayAll return the injected children, so callers can wire tab selection
     * and play-all handling themselves.
     */
    public UnderlineTapView getProgramTapView() {
        return mUtv_programmetabholderview;
    }

    public TextView getPlayAll() {
        return mTv_programmetabholderview_playall;
    }
}
