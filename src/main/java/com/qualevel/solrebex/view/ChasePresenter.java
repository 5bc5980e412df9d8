/*
 * Shows chased programmes as Leanback image cards. onCreateViewHolder reads the normal and accent
 * colours into static fields and builds a card that repaints when selected. onBindViewHolder sets
 * the programme title and either the fresh episode number or its on-air date. It then passes the
 * episode avatar, the card size and the login flag to Util.addPremiumOverlay. Unbinding does
 * nothing.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChasePresenter extends Presenter {
    private static final String TAG = "GeneralProgrammePresenter";
    private Context context;
    /**
     * Shared by all instances and refreshed on every onCreateViewHolder call.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private static final int IMAGE_RESIZE_WIDTH = 300;
    private static final int IMAGE_RESIZE_HEIGHT = 168;

    private static final int DEFAULT_CARD_WIDTH = 300;
    /**
     * Cards use the 300 by 168 size also used for image resizing.
     */
    private static final int DEFAULT_CARD_HEIGHT = IMAGE_RESIZE_HEIGHT;

    public ChasePresenter(Context context) {
        this.context = context;
    }

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Color both the card and its info field.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        sDefaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.colorAccent);

        // setSelected is overridden so that selection repaints the card and its info field before
        // the base class handles it.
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
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        // Items must be Chase objects with a programme whose fresh episode is set; any other item
        // fails the cast.
        Chase chase = (Chase) item;
        final ImageCardView cardView = (ImageCardView) holder.view;

        cardView.setTitleText(chase.programme.getTitle());
        // An episode number of 0 is taken to mean none, so the card shows the on-air date instead.
        if (chase.programme.getFresh().getEpisode().getEpisodeNum() != 0) {
            cardView.setContentText(String.format(
                    context.getResources().getString(R.string.program_hot__episodeno),
                    Integer.toString(chase.programme.getFresh().getEpisode().getEpisodeNum())));
        } else {
            // The on-air start is read as epoch milliseconds in the device's default time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(chase.programme.getFresh().getEpisode().getOnAirStartDate());
            SimpleDateFormat sdf;

            if (Util.getCurrentLanguage(context).equals(context.getResources().getString(R.string.sp__zhhk))) {
                // The pattern "d / L" gives the day and then the numeric month, so 5 March prints
                // as 5 / 3; only the locale depends on the app language.
                sdf = new SimpleDateFormat("d / L", Locale.TRADITIONAL_CHINESE);
            } else {
                sdf = new SimpleDateFormat("d / L", Locale.ENGLISH);
            }
            cardView.setContentText(sdf.format(cal.getTime()));
        }

        // A programme with no meta counts as not premium.
        final boolean isPremiumProgram =
            (chase.programme.programmeMeta != null) && chase.programme.programmeMeta.getRequiredLogin();

        // The image is sized by the card constants, not by anything in the item.
        Util.addPremiumOverlay(cardView.getContext(),
                               isPremiumProgram,
                               cardView,
                               chase.programme.getFresh().getEpisode().getAvatar(),
                               DEFAULT_CARD_WIDTH,
                               DEFAULT_CARD_HEIGHT,
                               true);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
    }
}
