/*
 * Shows TV channels as focusable cards in a Leanback row. Creating a holder reads the normal and
 * selected colours into static fields and builds a card whose setSelected repaints it. Binding
 * fills the title and time range from the current EPG entry when there is one, otherwise the
 * channel name, then loads the logo with Glide. Logos of login-required channels go through a
 * custom target kept in the card's tag, which clearLogoTarget cancels before each rebind and on
 * unbind.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChannelPresenter extends Presenter {
    private static final String TAG = "ChannelPresenter";
    private Context context;
    /**
     * Static, so every ChannelPresenter shares the colours last read in onCreateViewHolder; they
     * stay zero until a holder is first created.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private static final int DEFAULT_CARD_WIDTH = 300;
    private static final int DEFAULT_CARD_HEIGHT = 168;
    /**
     * Static and replaced by each constructor, so the most recently built presenter's format
     * string and locale apply to all instances.
     */
    private static SimpleDateFormat sDateFormat;

    public ChannelPresenter(Context context) {
        this.context = context;
        sDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.epg__time_format), Locale.getDefault());
        // Times print in the zone from Constants, not the device default.
        sDateFormat.setTimeZone(Constants.getTimeZone());
    }

    private static void updateCardBackgroundColor(ChannelCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Color both the card and its info field.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        sDefaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.colorPrimary);

        // Overriding setSelected keeps the card and its info field coloured to match selection
        // before the base class handles it.
        ChannelCardView cardView = new ChannelCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // New cards start in the unselected colour, since setSelected has not been called yet.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        // Non-Channel items leave the card untouched, still showing whatever it held before.
        if (!(item instanceof Channel)) {
            return;
        }

        Channel channel = (Channel) item;
        final ChannelCardView cardView = (ChannelCardView) holder.view;
        // Set texts
        if (channel.getCurrentEPG() != null) {
            cardView.setTitleText(channel.getCurrentEPG().getProgram_title());
            // Show time
            Date startTime = new Date(channel.getCurrentEPG().getStart());
            Date endTime = new Date(channel.getCurrentEPG().getEnd());
            cardView.setContentText(String.format(context.getResources().getString(R.string.epg__time_range), sDateFormat.format(startTime), sDateFormat.format(endTime)));
            // One title line leaves room for the time range; without an EPG entry the name may use
            // two lines.
            cardView.setTitleViewMaxLine(1);
        } else {
            cardView.setTitleText(channel.getName());
            cardView.setContentText(null);
            cardView.setTitleViewMaxLine(2);
        }

        // Set Image
        Log.d(TAG, "onBindViewHolder: channel logo: " + channel.getChannelLogoLink());
        // Cancels a logo load left by an earlier bind of this recycled card, so a late result
        // cannot replace the new channel's image.
        clearLogoTarget(cardView);
        // Resets the card to a white background and the placeholder, which is the image the login
        // fade below starts from.
        cardView.getMainImageView().setBackgroundColor(context.getResources().getColor(R.color.white));
        cardView.getMainImageView().setImageDrawable(context.getDrawable(R.drawable.placeholder_program));
        cardView.setMainImageDimensions(DEFAULT_CARD_WIDTH, DEFAULT_CARD_HEIGHT);


        // Logon required channels
        if (channel.getRequireLogin()) {
            SimpleTarget target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Cross-fades over 250 ms from the image currently shown to the logo with the
                    // premium overlay layered on top.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                            cardView.getMainImage(),
                            new LayerDrawable(new Drawable[]{
                                    resource.getCurrent(),
                                    context.getDrawable(R.drawable.premium_overlay_small)
                            })
                    });
                    cardView.getMainImageView().setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(250);
                }
            };
            Glide.with(context)
                    .load(channel.getChannelLogoLink())
                    .centerCrop()
                    .override(DEFAULT_CARD_WIDTH, DEFAULT_CARD_HEIGHT)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(target);
            // Keeping the target in the tag lets clearLogoTarget cancel it later.
            cardView.setTag(target);
        } else {
            // Without login the logo loads straight into the ImageView and no tag is set, so
            // clearLogoTarget has nothing to cancel for these cards.
            Glide.with(context)
                    .load(channel.getChannelLogoLink())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_program)
                    .override(DEFAULT_CARD_WIDTH, DEFAULT_CARD_HEIGHT)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(cardView.getMainImageView());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        ChannelCardView cardView = (ChannelCardView) holder.view;
        clearLogoTarget(cardView);
        // Dropping the drawable releases the shown image while the card is out of use.
        cardView.getMainImageView().setImageDrawable(null);
    }

    /**
     * Only a SimpleTarget found in the tag is cleared; the tag is reset to null either way.
     */
    private void clearLogoTarget(ChannelCardView cardView) {
        Object previous = cardView.getTag();
        if (previous instanceof SimpleTarget) {
            Glide.with(context).clear((SimpleTarget) previous);
        }
        cardView.setTag(null);
    }
}
