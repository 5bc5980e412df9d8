/*
 * Inflates the play-all layout into itself from each of the four constructors. It keeps no state
 * and has no binding method, so all of its content comes from that layout.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;

/**
 * The "play all" row at the top of a programme's episode list; the adapter sets its click
 * listener.
 */
public class ProgrammePlayallView extends LinearLayout {

    public ProgrammePlayallView(Context context) {
        super(context);
        initial(context);
    }

    public ProgrammePlayallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgrammePlayallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgrammePlayallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Unlike the sibling views, nothing is injected here, because the class has no view fields to
     * fill; the layout is attached with this view as its parent.
     */
    protected void initial(Context context) {
        inflate(context, R.layout.view_programmeplayall, this);
    }
}
