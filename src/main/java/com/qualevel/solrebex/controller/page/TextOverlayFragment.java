package com.qualevel.solrebex.controller.page;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualevel.solrebex.R;

/**
 * A message centred over a page, e.g. when a page has nothing to show.
 */
public class TextOverlayFragment extends Fragment {

    private String mMessage = "";
    private TextView mMessageTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMessageTextView = new TextView(inflater.getContext());
        mMessageTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMessageTextView.setGravity(Gravity.CENTER);
        mMessageTextView.setTextColor(getResources().getColor(R.color.white));
        mMessageTextView.setTextSize(20);
        mMessageTextView.setText(mMessage);
        return mMessageTextView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMessageTextView = null;
    }

    /**
     * May be called before the view exists (the add transaction runs later); the message is kept
     * and shown when it does.
     */
    public void setMessage(String message) {
        mMessage = message;
        if (mMessageTextView != null) {
            mMessageTextView.setText(message);
        }
    }
}
