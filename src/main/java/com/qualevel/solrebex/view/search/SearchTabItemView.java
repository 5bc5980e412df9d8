/*
 * A tab item that inflates a small layout and shows a title with a count. Its two text views are
 * looked up by id right after inflation, so bindModel works on any instance built through a
 * constructor.
 */
package com.qualevel.solrebex.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;

import roboguice.RoboGuice;

public class SearchTabItemView extends LinearLayout {
    private static String TAG = SearchTabItemView.class.getSimpleName();
    TextView mTv_searhrabitemview_name;
    TextView mTv_searhrabitemview_count;

    public SearchTabItemView(Context context) {
        super(context);
        initial(context);
    }

    public SearchTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public SearchTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SearchTabItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    private void initial(Context context) {
        inflate(context, R.layout.view_searchtabitem, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        // These fields have no injection annotations, so they are found by id here, and the
        // inflation above must come first for the lookup to find them.
        mTv_searhrabitemview_name =(TextView) this.findViewById(R.id.tv_searhrabitemview_name);
        mTv_searhrabitemview_count =(TextView) this.findViewById(R.id.tv_searhrabitemview_count);
    }

    /**
     * The count is converted to text by concatenation, because setText with a bare int would be
     * read as a string resource id.
     */
    public void bindModel(String title,int count){
        mTv_searhrabitemview_name.setText(title);
        mTv_searhrabitemview_count.setText(""+count);
    }
}
