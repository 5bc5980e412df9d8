package com.qualevel.solrebex.view.view_tablet;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Custom view of one tablet genre tab: the tab text over an underline indicator that shows while
 * the tab is selected.
 */
public class TabCustomView extends LinearLayout {
    @InjectView(R.id.tv_tabcustomview_text)
    TextView mTv_tabcustomview_text;
    @InjectView(R.id.v_tabcustomview_indicator)
    View mV_tabcustomview_indicator;

    public TabCustomView(Context context) {
        super(context);
        initial(context);
    }

    public TabCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public TabCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TabCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_tab_custom, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
        setSelected(false);
    }

    public void setTabText(String text) {
        mTv_tabcustomview_text.setText(text);
    }

    /**
     * Width of the text as it would be laid out on one line. The tab is not laid out yet when its
     * text is set, so the text view is measured here.
     */
    public int getTextViewWidth() {
        mTv_tabcustomview_text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mTv_tabcustomview_text.getMeasuredWidth();
    }

    /**
     * Width in pixels of the underline.
     */
    public void setIndicatorWidth(int width) {
        ViewGroup.LayoutParams params = mV_tabcustomview_indicator.getLayoutParams();
        params.width = width;
        mV_tabcustomview_indicator.setLayoutParams(params);
    }

    /**
     * The underline shows only on the selected tab; the text takes its selected colour from its
     * colour selector.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mV_tabcustomview_indicator.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
