/*
 * Placeholder shown when a program section has no content. It inflates view_programempty and sets
 * its single TextView either from a type code mapped to a string resource or from caller text.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;

public class ProgramEmptyView extends LinearLayout {
    TextView mTv_programemptyview;
    private static String TAG = "ProgramEmptyView";

    public ProgramEmptyView(Context context) {
        super(context);
        initial(context);
    }

    public ProgramEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgramEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgramEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_programempty, this);
        // Found by id after inflation, and both bindModel overloads write to this field.
        mTv_programemptyview = (TextView) findViewById(R.id.tv_programemptyview);
    }

    public void bindModel(int type) {
        // type: 0 = episodes, 1 = clips, 2 = articles
        switch(type) {
            case 0:
                mTv_programemptyview.setText(getContext().getResources().getString(R.string.prog_detail__episode_empty_placeholder));
                break;
            case 1:
                mTv_programemptyview.setText(getContext().getResources().getString(R.string.prog_detail__clips_empty_placeholder));
                break;
            case 2:
                mTv_programemptyview.setText(getContext().getResources().getString(R.string.prog_detail__article_empty_placeholder));
                break;
        }
    }
    public void bindModel(String text) {
        // Overload for free text that has no fixed type code, which overwrites whatever a typed
        // bind set.
        mTv_programemptyview.setText(text);
    }
}
