/*
 * WebView subclass whose only change is measurement: it lets the view take a height large enough
 * to show all of its content, so the page never scrolls inside the view. The four constructors
 * just forward to WebView.
 */
package com.qualevel.solrebex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoScrollWebView extends WebView {

    /**
     * The four-argument WebView constructor exists only from API 21, and the lint check is
     * silenced here, so callers must use it only on such devices.
     */
    @SuppressLint("NewApi")
    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the view grow to its full content height so it never scrolls internally
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 (1073741823) is the largest size a MeasureSpec holds, since its
        // top two bits store the mode; AT_MOST lets WebView pick its content height up to that
        // bound.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
