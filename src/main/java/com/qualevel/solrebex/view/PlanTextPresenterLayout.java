/*
 * LinearLayout cell that inflates a one-label layout and switches between a highlighted and a
 * plain look. initialize writes the shared static colours (white text on colorPrimary for focus,
 * grey text on transparent otherwise), inflates, finds the label and applies the plain look.
 * onFocused, driven by PlanTextPresenter's focus listener, changes text and background colour
 * together.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualevel.solrebex.R;

public class PlanTextPresenterLayout extends LinearLayout {

    private Context context;
    /**
     * Static and rewritten by every new cell; separate from IconLabelPresenterLayout's fields of
     * the same names.
     */
    public static int sSelectedBackgroundColor, sDefaultBackgroundColor;
    public static int sSelectedTextColor, sDefaultTextColor;

    public TextView mLabelTextView;

    public PlanTextPresenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public PlanTextPresenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public PlanTextPresenterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PlanTextPresenterLayout(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        sSelectedTextColor = Color.WHITE;
        sSelectedBackgroundColor = context.getResources().getColor(R.color.colorPrimary);
        sDefaultTextColor = Color.GRAY;
        sDefaultBackgroundColor = Color.TRANSPARENT;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated views to this layout so the label id can be found; if it is
        // absent, the field is null and setTextColor throws.
        inflater.inflate(R.layout.layout_plan_text_presenter, this, true);
        mLabelTextView = (TextView) findViewById(R.id.layout_plan_text_presenter_label_tv);

        mLabelTextView.setTextColor(sDefaultTextColor);
        this.setBackgroundColor(sDefaultBackgroundColor);
    }

    /**
     * Both branches set text and background together, so the look always matches the last focus
     * event; the plain state's transparent background lets whatever lies behind the cell show
     * through.
     */
    public void onFocused(boolean isFocused) {
        if (isFocused) {
            mLabelTextView.setTextColor(sSelectedTextColor);
            this.setBackgroundColor(sSelectedBackgroundColor);
        } else {
            mLabelTextView.setTextColor(sDefaultTextColor);
            this.setBackgroundColor(sDefaultBackgroundColor);
        }
    }
}
