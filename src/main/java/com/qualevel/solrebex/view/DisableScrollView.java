/*
 * A ScrollView that ignores touch scrolling until setEnableScrolling(true) is called. While the
 * flag is false, both touch hooks return false without calling the ScrollView code, so drags never
 * scroll it.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DisableScrollView extends ScrollView {
    /**
     * Starts false, so a newly created or inflated view does not scroll by touch.
     */
    private boolean enableScrolling = false;
    public boolean isAdAlreadyScaled = false;

    public DisableScrollView(Context context) {
        super(context);
    }

    public DisableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture with the child views instead of this view
        // claiming it for a scroll.
        return isEnableScrolling() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnableScrolling() ? super.onTouchEvent(ev) : false;
    }
}
