/*
 * Shows one tutorial step: a title, an animated GIF, a description and a small note, all taken
 * from resource ids held in an OldTutorialItem. The constructors inflate the layout and then let
 * RoboGuice fill the @InjectView fields, so those fields can only be used after construction.
 * bindModel loads the GIF bytes from a raw resource into the GifImageView, while startAnimation
 * and stopAnimation control its playback separately.
 */
package com.qualevel.solrebex.view.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.OldTutorialItem;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class OldTutorialItemView extends LinearLayout {

    private static String TAG = "TutorialItemView";

    @InjectView(R.id.tv_tutorialitemview_title)
    TextView mTv_tutorialitemview_title;

    @InjectView(R.id.giv_tutorialitemview_icon)
    GifImageView mGiv_tutorialitemview_icon;

    @InjectView(R.id.tv_tutorialitemview_description)
    TextView mTv_tutorialitemview_description;

    @InjectView(R.id.tv_tutorialitemview_smalltext)
    TextView mTv_tutorialitemview_smalltext;

    public OldTutorialItemView(Context context) {
        super(context);
        initial(context);
    }

    public OldTutorialItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public OldTutorialItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(22)
    public OldTutorialItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        // Must come before injectViewMembers, which looks up the annotated ids among the inflated
        // children.
        inflate(context, R.layout.view_tutroialitem, this);

        // init injector
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    public void bindModel(OldTutorialItem oldTutorialItem) {
        // title, description and smalltext hold string resource ids, not text.
        mTv_tutorialitemview_title.setText(getContext().getResources().getString(oldTutorialItem.title));

        // resourcesid names a raw resource; openRawResource throws if the id does not exist, and
        // it is called before the try block.
        InputStream inputStream = getResources().openRawResource(oldTutorialItem.resourcesid);

        try {
            // Reads the whole GIF into one array, because setBytes takes the complete data.
            byte[] gifData = IOUtils.toByteArray(inputStream);
            mGiv_tutorialitemview_icon.setBytes(gifData);
        } catch (IOException e) {
            // A read failure is only logged; the icon keeps what it showed before, and the text
            // fields below are still set.
            Log.e(TAG, e.toString());
        } finally {
            // Closes the stream on both paths without throwing from close.
            IOUtils.closeQuietly(inputStream);
        }

        mTv_tutorialitemview_description.setText(getContext().getResources().getString(oldTutorialItem.description));
        mTv_tutorialitemview_smalltext.setText(getContext().getResources().getString(oldTutorialItem.smalltext));
    }

    public void startAnimation() {
        // Guards against restarting a GIF that is already playing.
        if (!mGiv_tutorialitemview_icon.isAnimating()) {
            mGiv_tutorialitemview_icon.startAnimation();
        }
    }

    public void stopAnimation() {
        mGiv_tutorialitemview_icon.stopAnimation();
    }
}
