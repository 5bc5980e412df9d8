/*
 * LinearLayout card that inflates an icon-and-label layout into itself and exposes the two child
 * views for a presenter to fill. Each of the four constructors ends in initialize, which writes
 * the class-wide static colours and alphas, inflates the layout, looks up the children and paints
 * the default text and background colours. onSelected, called from the presenter's setSelected
 * override, changes only the background.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualevel.solrebex.R;

public class IconLabelPresenterLayout extends LinearLayout {

    private Context context;
    /**
     * Static, so shared by every card; each construction rewrites them from the creating context's
     * resources, and the most recently built card's context decides the values all cards read.
     */
    public static int sSelectedBackgroundColor, sDefaultBackgroundColor;
    public static int sSelectedTextColor, sDefaultTextColor;
    public static float sSelectedIconAlpha, sDefaultIconAlpha;

    public ImageView mIconImageView;
    public TextView mLabelTextView;

    public IconLabelPresenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public IconLabelPresenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public IconLabelPresenterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IconLabelPresenterLayout(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context){
        this.context = context;
        sSelectedIconAlpha = 1f;
        sSelectedTextColor = Color.WHITE;
        // Resolved per construction because the colour comes from the app's resources and needs a
        // Context.
        sSelectedBackgroundColor = context.getResources().getColor(R.color.colorPrimary);
        sDefaultIconAlpha = 0.5f;
        sDefaultTextColor = Color.WHITE;
        sDefaultBackgroundColor = context.getResources().getColor(R.color.grey_93);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below can find them; if either id is missing, the field is null and setTextColor
        // throws.
        inflater.inflate(R.layout.layout_icon_label_presenter, this, true);
        mIconImageView = (ImageView) findViewById(R.id.layout_icon_label_presenter_icon_iv);
        mLabelTextView = (TextView) findViewById(R.id.layout_icon_label_presenter_label_tv);

        mLabelTextView.setTextColor(sDefaultTextColor);
        mLabelTextView.setVisibility(VISIBLE);
        this.setBackgroundColor(sDefaultBackgroundColor);
    }

    /**
     * True paints the colorPrimary background, false returns to the grey_93 default; the icon
     * alpha and text colour are left as they are.
     */
    public void onSelected(boolean isSelected) {
        if (isSelected) {
            this.setBackgroundColor(sSelectedBackgroundColor);
        } else {
            this.setBackgroundColor(sDefaultBackgroundColor);
        }
    }
}
