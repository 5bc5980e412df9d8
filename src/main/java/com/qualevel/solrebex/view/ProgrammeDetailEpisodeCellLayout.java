/*
 * RelativeLayout episode cell that inflates a layout with title, episode number, duration and
 * play-symbol views and exposes them for outside code to fill. No text is set here; the cell only
 * reacts to focus through its own listener. When focused it shows black title and number text and
 * the play symbol in place of the duration; when unfocused it shows white text and the duration.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualevel.solrebex.R;

public class ProgrammeDetailEpisodeCellLayout extends RelativeLayout {

    /**
     * Public so the code that binds episodes can write text directly; all four are assigned in
     * initialize.
     */
    public TextView mTitleTextView;
    public TextView mEpisodeNumTextView;
    public TextView mDurationTextView;
    public ImageView mPlaySymbolImageView;

    public ProgrammeDetailEpisodeCellLayout(Context context) {
        super(context);
        initialize(context);
    }

    public ProgrammeDetailEpisodeCellLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ProgrammeDetailEpisodeCellLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public ProgrammeDetailEpisodeCellLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_episode_cell, this, true);

        mTitleTextView = (TextView) findViewById(R.id.layout_episode_cell_lb_title);
        mEpisodeNumTextView = (TextView) findViewById(R.id.layout_episode_cell_lb_episode_num);
        mDurationTextView = (TextView) findViewById(R.id.layout_episode_cell_lb_duration);
        mPlaySymbolImageView = (ImageView) findViewById(R.id.layout_episode_cell_lb_play_symbol);

        // Starts with the unfocused visibility; the text colours stay as the XML defines them
        // until the first focus change.
        mDurationTextView.setVisibility(VISIBLE);
        mPlaySymbolImageView.setVisibility(INVISIBLE);

        // A View holds one OnFocusChangeListener, so a caller that sets its own replaces this one
        // and stops the swap.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEpisodeNumTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                    mTitleTextView.setTextColor(getResources().getColor(R.color.black_opaque));
                    // INVISIBLE rather than GONE keeps the hidden view's space, so siblings placed
                    // relative to it do not move when duration and play symbol swap.
                    mDurationTextView.setVisibility(INVISIBLE);
                    mPlaySymbolImageView.setVisibility(VISIBLE);
                } else {
                    mEpisodeNumTextView.setTextColor(getResources().getColor(R.color.white));
                    mTitleTextView.setTextColor(getResources().getColor(R.color.white));
                    mDurationTextView.setVisibility(VISIBLE);
                    mPlaySymbolImageView.setVisibility(INVISIBLE);
                }
            }
        });
    }
}
