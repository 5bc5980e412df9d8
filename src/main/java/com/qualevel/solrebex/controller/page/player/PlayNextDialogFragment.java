/*
 * newInstance packs the next episode's texts and picture into arguments and keeps the delegate in
 * a field. onCreateView fills the views, focuses play and starts a five-second timer whose finish
 * calls the same selectPlayNext as the play button. The isSelected flag lets one outcome through:
 * the first of play, replay or timeout dismisses the dialog and calls the delegate, and any later
 * one returns at once. The timer is cancelled when the view is destroyed, so a dialog closed by
 * back does not play next afterwards.
 */
package com.qualevel.solrebex.controller.page.player;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;

/**
 * Offered in the last seconds of an episode: the next episode's picture and name, a countdown, and
 * "play now" / "watch again" buttons. When the countdown runs out the next episode plays, as if
 * "play now" had been chosen. Going back just closes the offer.
 */
public class PlayNextDialogFragment extends DialogFragment {
    private static final String ARG_PROGRAMME_TITLE = "programmeTitle";
    private static final String ARG_EPISODE_TITLE = "episodeTitle";
    private static final String ARG_AVATAR = "avatar";
    /**
     * Five seconds, which is also the first number shown: 5000 / 1000 = 5.
     */
    private static final long COUNTDOWN_MILLIS = 5 * 1000L;

    public interface PlayNextDialogFragmentDelegate {
        void didSelectPlayNext();

        void didSelectReplay();
    }

    /**
     * Set only by newInstance and may be null, in which case a choice just closes the dialog.
     */
    private PlayNextDialogFragmentDelegate delegate;
    private CountDownTimer countDownTimer;
    /**
     * Guards against a second outcome, for example the timer finishing just as a button is
     * clicked.
     */
    private boolean isSelected = false;

    public static PlayNextDialogFragment newInstance(Context context, Episode nextEpisode, PlayNextDialogFragmentDelegate delegate) {
        PlayNextDialogFragment fragment = new PlayNextDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROGRAMME_TITLE, nextEpisode.getProgram_title());
        // A dated episode (number 0) shows its name only.
        args.putString(ARG_EPISODE_TITLE, nextEpisode.getEpisodeNum() != 0
                ? context.getString(R.string.program_hot__episodeno_name, String.valueOf(nextEpisode.getEpisodeNum()), nextEpisode.getEpisodeNameU3())
                : nextEpisode.getEpisodeNameU3());
        args.putString(ARG_AVATAR, nextEpisode.getAvatar());
        fragment.setArguments(args);
        fragment.delegate = delegate;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play_next, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.play_next_image);
        TextView programmeTitleView = (TextView) rootView.findViewById(R.id.play_next_programme_title);
        TextView episodeTitleView = (TextView) rootView.findViewById(R.id.play_next_episode_title);
        final TextView countdownView = (TextView) rootView.findViewById(R.id.play_next_countdown);
        Button playButton = (Button) rootView.findViewById(R.id.play_next_btn_play);
        Button replayButton = (Button) rootView.findViewById(R.id.play_next_btn_replay);

        programmeTitleView.setText(getArguments().getString(ARG_PROGRAMME_TITLE));
        episodeTitleView.setText(getArguments().getString(ARG_EPISODE_TITLE));
        // Glide's load follows this fragment's lifecycle, and an avatar that fails to load shows
        // the placeholder picture.
        Glide.with(this)
                .load(getArguments().getString(ARG_AVATAR))
                .centerCrop()
                .error(R.drawable.placeholder_program)
                .into(imageView);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlayNext();
            }
        });
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-shot rule as selectPlayNext, but it ends in didSelectReplay.
                if (isSelected) {
                    return;
                }
                isSelected = true;
                dismissAllowingStateLoss();
                if (delegate != null) {
                    delegate.didSelectReplay();
                }
            }
        });
        // Focus starts on play, so confirming without moving picks the next episode.
        playButton.requestFocus();

        countdownView.setText(getString(R.string.player__play_next_countdown, (int) (COUNTDOWN_MILLIS / 1000)));
        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            // For example, 4990 ms left gives (4990 + 999) / 1000 = 5, and 3200 ms left gives 4.
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick still shows the full count.
                countdownView.setText(getString(R.string.player__play_next_countdown, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // Running out counts as choosing play next, unless a button already made a choice.
                selectPlayNext();
            }
        };
        countDownTimer.start();
        return rootView;
    }

    private void selectPlayNext() {
        if (isSelected) {
            return;
        }
        isSelected = true;
        // The dialog is dismissed first, then the delegate is told.
        dismissAllowingStateLoss();
        if (delegate != null) {
            delegate.didSelectPlayNext();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled and dropped here, so a closed dialog's timer never reaches onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }
}
