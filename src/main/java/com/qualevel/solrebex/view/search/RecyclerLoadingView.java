/*
 * Inflates the loading layout into itself on construction and then runs RoboGuice member and view
 * injection. It declares no injected fields and no methods, so everything it shows comes from the
 * layout.
 */
package com.qualevel.solrebex.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;

import roboguice.RoboGuice;

/**
 * Footer row of a paged list: a spinner shown while more results remain to be loaded.
 */
public class RecyclerLoadingView extends LinearLayout {
    private static String TAG = RecyclerLoadingView.class.getSimpleName();

    public RecyclerLoadingView(Context context) {
        super(context);
        initial(context);
    }

    public RecyclerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public RecyclerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public RecyclerLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Private, unlike the protected setup of the sibling views, so a subclass cannot replace this
     * step; each constructor calls it once, after super.
     */
    private void initial(Context context) {
        inflate(context, R.layout.view_recyclerloading, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }
}
