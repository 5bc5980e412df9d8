/*
 * Shows watch-history entries as Leanback image cards: the programme title, then the episode name
 * with watched and total durations, and an image set up by Util.addPremiumOverlay with a premium
 * flag. Card colours are static fields that onCreateViewHolder refreshes and the card's
 * setSelected override applies; the selected colour is the accent colour, not the primary one.
 */
package com.qualevel.solrebex.view;

import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.util.Util;

public class HistoryPresenter extends Presenter {
    private static final String TAG = "GeneralProgrammePresent";

    /**
     * The fixed size passed to Util.addPremiumOverlay for every history card.
     */
    private static final int DEFAULT_CARD_WIDTH = 300;
    private static final int DEFAULT_CARD_HEIGHT = 168;
    private static final int IMAGE_RESIZE_WIDTH = 300;
    private static final int IMAGE_RESIZE_HEIGHT = 168;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Set both the card and its info field background.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        sDefaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.colorAccent);
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {

        if (item instanceof History) {
            History mhistory = (History) item;
            ImageCardView cardView = (ImageCardView) viewHolder.view;

            // watched position / total duration
            String secMinutes = Util.getFormattedMinsSecs(mhistory.last_stop_at) + "/" + Util.getFormattedMinsSecs(mhistory.video.getDuration());
            cardView.setTitleText(mhistory.video.getProgram_title());
            cardView.setContentText(mhistory.video.getEpisodeNameU3()+"  "+secMinutes);

            // set image
            boolean isPremium = mhistory.video.getProgrammeMeta()==null ? false : mhistory.video.getProgrammeMeta().getRequiredLogin();
            Util.addPremiumOverlay(cardView.getContext(), isPremium, cardView, mhistory.video.getAvatar(), DEFAULT_CARD_WIDTH, DEFAULT_CARD_HEIGHT, true);

        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Only logs; the card's image is left as it is on unbind.
        Log.d(TAG, "onUnbindViewHolder");
    }
}
