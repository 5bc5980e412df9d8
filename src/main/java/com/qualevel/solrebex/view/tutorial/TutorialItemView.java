package com.qualevel.solrebex.view.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.TutorialItem;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Tutorial page showing a title, an animated GIF, a description and small text, all taken from
 * a TutorialItem.
 */
public class TutorialItemView extends LinearLayout {
    private static String TAG = "TutorialItemView";
    TutorialItem mTutorialItem;
    @InjectView(R.id.tv_tutorialitemview_title)
    TextView mTv_tutorialitemview_title;
    @InjectView(R.id.tv_tutorialitemview_smalltext)
    TextView mTv_tutorialitemview_smalltext;
    @InjectView(R.id.giv_tutorialitemview_icon)
    GifImageView mGiv_tutorialitemview_icon;
    @InjectView(R.id.tv_tutorialitemview_description)
    TextView mTv_tutorialitemview_description;
    GifDrawable mGIfDrawable;
    public TutorialItemView(Context context) {
        super(context);
        initial(context);
    }

    public TutorialItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public TutorialItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TutorialItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context)
    {
        inflate(context, R.layout.view_tutroialitem, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }
    /**
     * title, description and smalltext are the texts and gifImage is the raw GIF's id. If the GIF
     * fails to load, the previous drawable stays and the text is still set.
     */
    public void bindModel(TutorialItem tutorialItem)
    {
        mTutorialItem=tutorialItem;
        mTv_tutorialitemview_title.setText(mTutorialItem.title);
        try
        {
            mGIfDrawable=new GifDrawable(getContext().getResources(), mTutorialItem.gifImage);
            mGiv_tutorialitemview_icon.setImageDrawable(mGIfDrawable);
        }
        catch (IOException | LinkageError e)
        {
            // LinkageError: the GIF decoder's native library is missing (e.g. on a JVM host)
            e.printStackTrace();
        }
        mTv_tutorialitemview_description.setText(mTutorialItem.description);
            mTv_tutorialitemview_smalltext.setText(mTutorialItem.smalltext);
    }

    /**
     * Requires bindModel to have run first, otherwise mTutorialItem is null. Building a new
     * drawable makes playback start again from the first frame.
     */
    public void startAnimation()
    {
            try {
                //Just to reset the animation
                mGIfDrawable = new GifDrawable(getContext().getResources(), mTutorialItem.gifImage);
                mGiv_tutorialitemview_icon.setImageDrawable(mGIfDrawable);
            } catch (IOException | LinkageError e) {
                e.printStackTrace();
            }
    }

}
