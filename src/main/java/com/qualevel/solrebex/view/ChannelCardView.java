package com.qualevel.solrebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import com.qualevel.solrebex.R;

/**
 * Card of a live channel: the channel logo above its now-playing programme (or its name) and
 * time range.
 */
public class ChannelCardView extends ImageCardView {

    public ChannelCardView(Context context) {
        super(context);
    }

    public ChannelCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How many lines the title may take, e.g. two for a channel name with no time below it.
     */
    public void setTitleViewMaxLine(int maxLines) {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setMaxLines(maxLines);
        }
    }
}
