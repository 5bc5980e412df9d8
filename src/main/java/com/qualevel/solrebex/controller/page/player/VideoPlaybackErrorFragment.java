/*
 * The host fills errorMsg and retryButtonMsg before the view is created, since onCreateView reads
 * them only once. It may also set the activity. Retry uses the set activity, falls back to the one
 * the fragment is attached to, and does nothing when neither exists. The retry button takes focus
 * so it can be pressed at once.
 */
package com.qualevel.solrebex.controller.page.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualevel.solrebex.R;

/**
 * Covers a player that failed with a message and a retry button. Retry starts the player activity
 * again with the intent it was opened with and closes the failed one.
 */
public class VideoPlaybackErrorFragment extends Fragment {
    /**
     * Read only in onCreateView; later changes do not reach the view.
     */
    public String errorMsg;
    public String retryButtonMsg;

    private Activity videoPlaybackActivity;

    public void setVideoPlaybackActivity(Activity activity) {
        this.videoPlaybackActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_playback_error, container, false);
        TextView messageView = (TextView) rootView.findViewById(R.id.video_playback_error_msg);
        Button retryButton = (Button) rootView.findViewById(R.id.video_playback_error_retry);
        messageView.setText(errorMsg);
        retryButton.setText(retryButtonMsg);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = videoPlaybackActivity != null ? videoPlaybackActivity : getActivity();
                if (activity == null) {
                    return;
                }
                // The intent is taken before finishing, so the new start carries the same extras
                // the failed player was opened with.
                Intent intent = activity.getIntent();
                // Finishing first and then starting from the same activity replaces the failed
                // player rather than stacking a second one above it.
                activity.finish();
                activity.startActivity(intent);
            }
        });
        retryButton.requestFocus();
        return rootView;
    }
}
