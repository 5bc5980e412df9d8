/*
 * A search bar that inflates its layout and injects its views through RoboGuice, then, after
 * bindModel, handles the back area, the clear button and the keyboard's search action. bindModel
 * must be called before use: it stores the activity that the back area finishes and attaches every
 * listener. A search action with non-blank text goes to the one registered
 * OnSearchKeywordsChangeListener, while a blank one shows a reused Toast with the placeholder
 * text. getKeyword reads the current text at any time.
 */
package com.qualevel.solrebex.view.search;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class SearchToolbarView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private static String TAG = "SearchToolBarView";
    /**
     * Set only by bindModel, which is also where the click listener that finishes it is installed.
     */
    private Activity mActivity;

    @InjectView(R.id.iv_searchtoolbarview_return)
    ImageView mIv_searchtoolbarview_return;

    @InjectView(R.id.ed_searchtoobarview)EditText mEd_searchtoobarview;

    @InjectView(R.id.iv_searchtoobarview_clear)ImageView mIv_searchtoobarview_clear;
    @InjectView(R.id.rl_searchtoolbarview_return) RelativeLayout mRl_searchtoolbarview_return;

    /**
     * Kept across searches, so repeated blank searches reuse one Toast instead of creating a new
     * one each time.
     */
    Toast mToast;
    OnSearchKeywordsChangeListener mOnSearchKeywordsChangeListener;

    public SearchToolbarView(Context context) {
        super(context);
        initial(context);
    }

    public SearchToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public SearchToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SearchToolbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_searchtoolbar, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    public void bindModel(Activity activity) {
        mActivity = activity;
        // Tablets show a cancel icon and phones a back arrow; both finish the activity when
        // tapped.
        if (Constants.isTablet) {
            mIv_searchtoolbarview_return.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_top_cancel));
        }else {
            mIv_searchtoolbarview_return.setImageDrawable(activity.getResources().getDrawable(R.drawable.ab_back));
        }
        // The listener is on the surrounding layout rather than the icon, so the whole return area
        // responds to taps.
        mRl_searchtoolbarview_return.setOnClickListener(this);
        mIv_searchtoobarview_clear.setOnClickListener(this);
        mEd_searchtoobarview.addTextChangedListener(this);
        mEd_searchtoobarview.setOnEditorActionListener(this);
        // Focus goes to the text field so that typing can start at once.
        mEd_searchtoobarview.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_searchtoolbarview_return: {
                mActivity.finish();
            }
            break;

            case R.id.iv_searchtoobarview_clear: {
                // Clearing the text fires onTextChanged with an empty sequence, which hides the
                // clear button again.
                mEd_searchtoobarview.setText("");
            }
            break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Clear button is shown only while the field has text
        mIv_searchtoobarview_clear.setVisibility(charSequence.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; blank means empty after trim, so "  " shows the
        // toast, yet the untrimmed text is what the listener receives.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if(v.getText().toString().trim().length()>0){
                if(mOnSearchKeywordsChangeListener!=null){
                    mOnSearchKeywordsChangeListener.OnSearchClicked(mEd_searchtoobarview.getText().toString());
                    // The keyboard is hidden and focus cleared only when a listener exists to take
                    // the search.
                    Util.hideSoftKeyboardWithoutView(getContext());
                    mEd_searchtoobarview.clearFocus();
                }
            }else {
                if(mToast==null){
                    mToast = Toast.makeText(getContext(),getContext().getResources().getString(R.string.search__textbox_placeholder), Toast.LENGTH_SHORT);
                    mToast.show();
                }else {
                    // The window visibility of the toast's view tells whether the reused toast is
                    // still showing before it is shown again.
                    if(mToast.getView().getWindowVisibility()==View.VISIBLE){
                        mToast.cancel();
                    }
                    mToast.show();
                }
            }
            }
        // Returning false leaves the action unconsumed, so the EditText's default handling still
        // runs.
        return false;
    }

    /**
     * One listener is held at a time, so a new registration replaces the old one.
     */
    public void OnSearchKeywordsChangeListenerRegister(OnSearchKeywordsChangeListener onSearchKeywordsChangeListener) {
        this.mOnSearchKeywordsChangeListener = onSearchKeywordsChangeListener;
    }
    public String getKeyword(){
        return mEd_searchtoobarview.getText().toString();
    }

    public interface OnSearchKeywordsChangeListener {
        public void OnSearchClicked(String eventText);
    }
}
