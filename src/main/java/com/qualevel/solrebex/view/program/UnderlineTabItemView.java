/*
 * Renders one tab of the underlined tab strip as a title with a count beneath it. Each constructor
 * calls initial, which inflates the tab layout and injects both text views. One bindModel overload
 * takes a ProgramTap and, on tablets, sets text sizes by the current language. The other sets the
 * title and count directly and leaves the sizes unchanged.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.ProgramTap;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class UnderlineTabItemView extends LinearLayout {
    @InjectView(R.id.tv_underlinetabview_title)
    TextView mTv_underlinetabview_title;
    @InjectView(R.id.tv_underlinetabview_count)
    TextView mTv_underlinetabview_count;

    public UnderlineTabItemView(Context context) {
        super(context);
        initial(context);
    }

    public UnderlineTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public UnderlineTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public UnderlineTabItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Injection follows inflate so that the title and count views can be resolved.
     */
    protected void initial(Context context){
        inflate(context, R.layout.view_tab, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    public void bindModel(ProgramTap obj){
        // On tablets, Chinese text gets larger sizes than other languages
        if(Constants.isTablet){
            // The current language is compared with a string resource. A match gives 16sp title
            // and 12sp count, and otherwise 14sp and 10sp. On phones no size is set here, so the
            // layout's own sizes apply.
            if(Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk)))
            {
                mTv_underlinetabview_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mTv_underlinetabview_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }else
            {
                mTv_underlinetabview_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mTv_underlinetabview_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
        }
        mTv_underlinetabview_title.setText(obj.name);
        // The count is concatenated with "" because TextView.setText(int) would treat a bare int
        // as a string resource id.
        mTv_underlinetabview_count.setText(""+obj.count);
    }

    /**
     * This overload sets only the text, with no tablet or language sizing, so the sizes stay as
     * the layout or an earlier bind left them.
     */
    public void bindModel(String title,int count){
        mTv_underlinetabview_title.setText(title);
        mTv_underlinetabview_count.setText(""+count);
    }
}
