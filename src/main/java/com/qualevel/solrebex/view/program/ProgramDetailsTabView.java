/*
 * Inflates the tab layout into itself in each constructor, then has RoboGuice fill the title and
 * count TextViews, so bindModel can be called as soon as construction returns.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Custom view of one programme-detail tab: the title and, beside it, the number of items. The
 * page bolds the title of the selected tab through its id.
 */
public class ProgramDetailsTabView extends LinearLayout {
    /**
     * Both fields are null until initial has inflated the layout and run injectViewMembers.
     */
    @InjectView(R.id.tv_underlinetabview_title)
    TextView mTv_underlinetabview_title;
    @InjectView(R.id.tv_underlinetabview_count)
    TextView mTv_underlinetabview_count;

    public ProgramDetailsTabView(Context context) {
        super(context);
        initial(context);
    }

    public ProgramDetailsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgramDetailsTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgramDetailsTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Inflation must come before injection, because the injected ids exist only once the layout's
     * children are attached to this view.
     */
    protected void initial(Context context) {
        inflate(context, R.layout.view_programdetailstab, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * Both values are shown exactly as given; the count arrives as a String, so any number
     * formatting is left to the caller.
     */
    public void bindModel(String title, String count) {
        mTv_underlinetabview_title.setText(title);
        mTv_underlinetabview_count.setText(count);
    }
}
