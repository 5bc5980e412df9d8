/*
 * Section header that shows a name, underlined when the name equals the localized more-button
 * text. It inflates view_programheader, runs RoboGuice injection, then finds the name TextView by
 * id.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;

import roboguice.RoboGuice;

public class ProgramHeaderView extends LinearLayout {

    TextView mTv_programheaderview_name;
    private static String TAG = "ProgramHeaderView";

    public ProgramHeaderView(Context context) {
        super(context);
        initial(context);
    }

    public ProgramHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgramHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgramHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_programheader, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
        // No field in this class carries @InjectView, so the TextView is fetched with findViewById
        // after the injector runs.
        mTv_programheaderview_name = (TextView) findViewById(R.id.tv_programheaderview_name);
    }

    public void bindModel(String name) {
        // Compares against the string for the active locale, so the underline depends on the
        // current resources. A null name throws on equals.
        if(name.equals(getContext().getString(R.string.program_hot__more_btn))) {
            SpannableString content = new SpannableString(getContext().getString(R.string.program_hot__more_btn));
            // The span covers the whole string, from 0 to its length, with no flags.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mTv_programheaderview_name.setText(content);
        } else {
            mTv_programheaderview_name.setText(name);
        }
    }
}
