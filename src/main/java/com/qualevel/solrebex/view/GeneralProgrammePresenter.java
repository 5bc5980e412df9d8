/*
 * Shows programmes as Leanback image cards. A Chase is first unwrapped to its programme; the card
 * then gets the title, a line built from the programme's fresh episode, and a Glide-loaded poster.
 * Card colours live in static fields that onCreateViewHolder refreshes and the card's setSelected
 * override applies. Login-required programmes load into a custom target that fades from the
 * placeholder to the poster with a premium overlay on top; others load straight into the image
 * view. The context field is protected so subclasses such as HotProgrammePresenter can use it when
 * binding.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GeneralProgrammePresenter extends Presenter {
    private static final String TAG = "GeneralProgrammePresent";

    /**
     * Shared by all instances and reloaded each time a view holder is created.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;

    protected Context context;

    public GeneralProgrammePresenter(Context context) {
        this.context = context;
    }

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Set both the card and its info field background.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Here the selected colour is the primary colour.
        sDefaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.colorPrimary);
        // Wrapped in SingleLineCardTheme for that style; overriding setSelected keeps the
        // background in step with selection.
        ImageCardView cardView = new ImageCardView(new ContextThemeWrapper(parent.getContext(), R.style.SingleLineCardTheme)) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Paints the unselected colour at once so a new card starts with the default background.
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {

        // object maybe a Chase object.
        // if so, unpack the programme object from chase
        if(item instanceof Chase)
            item = ((Chase)item).programme;

        if (item instanceof Programme) {
            Programme programme = (Programme) item;
            ImageCardView cardView = (ImageCardView) viewHolder.view;

            cardView.setTitleText(programme.getTitle());
            // The content line needs a fresh episode with a non-zero on-air date; otherwise it is
            // set to empty, so a reused card shows no old text.
            if(programme.getFresh()!=null && programme.getFresh().getEpisode()!=null && programme.getFresh().getEpisode().getOnAirStartDate()!=0) {
                if(programme.getFresh().getEpisode().getEpisodeNum()!=0)
                {
                    Episode episode = programme.getFresh().getEpisode();

                    String episodeName;
                    // The literal string "Null" stands for a missing episode name, so episode 12
                    // then uses the number-only resource instead of number-and-name.
                    if("Null".equals(episode.getEpisodeNameU3()))
                        episodeName = String.format(context.getResources().getString(R.string.program_hot__episodeno), Integer.toString(episode.getEpisodeNum()));
                    else
                        episodeName = String.format(context.getResources().getString(R.string.program_hot__episodeno_name), Integer.toString(episode.getEpisodeNum()), episode.getEpisodeNameU3());
                    cardView.setContentText(episodeName);
                }
                else
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(programme.getFresh().getEpisode().getOnAirStartDate());
                    SimpleDateFormat sdf;
                    // Episode number 0 shows the on-air day and month with spaces around the
                    // slash, so 5 March gives "5 / 3".
                    if(Util.getCurrentLanguage(context).equals(context.getResources().getString(R.string.sp__zhhk)))
                        sdf = new SimpleDateFormat("d / L", Locale.TRADITIONAL_CHINESE);
                    else
                        sdf = new SimpleDateFormat("d / L", Locale.ENGLISH);
                    cardView.setContentText(sdf.format(calendar.getTime()));
                }
            }
            else
                cardView.setContentText("");

            int width = (int) context.getResources().getDimension(R.dimen.icon_image_card_width);
            int height = (int) context.getResources().getDimension(R.dimen.icon_image_card_height);
            // The placeholder is set directly first so the premium transition below has a drawable
            // to fade from.
            cardView.getMainImageView().setImageDrawable(context.getDrawable(R.drawable.placeholder_program));
            cardView.setMainImageDimensions(width, height);
            if(programme.programmeMeta!=null && programme.programmeMeta.getRequiredLogin())
            {
                // A custom ViewTarget receives the loaded drawable instead of letting Glide set
                // it, so the overlay can be added before display.
                final ViewTarget<ImageView, Drawable> target = new ViewTarget<ImageView, Drawable>(cardView.getMainImageView()) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition ) {

                        // Layer 0 is what the image view shows now; layer 1 stacks the loaded
                        // poster under the premium overlay.
                        Drawable[] layers9 = new Drawable[2];
                        layers9[0] = cardView.getMainImage();
                        Drawable[] layers10 = new Drawable[2];
                        layers10[0] = resource.getCurrent();
                        layers10[1] = context.getDrawable(R.drawable.premium_overlay);
                        layers9[1] = new LayerDrawable(layers10);

                        // Any exception here is swallowed, leaving the previous image in place.
                        try {
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers9);
                            cardView.getMainImageView().setImageDrawable(transitionDrawable);
                            // Fades from the old image to the poster with its overlay over 250 ms.
                            transitionDrawable.startTransition(250);
                        }catch(Exception e){};

                    }


                };

                // This request has no placeholder because one was already set on the image view
                // above.
                Glide.with(context)
                        .load(programme.getAvatar())
                        .centerCrop()
                        .override(width, height)
                        .transition(new DrawableTransitionOptions().crossFade()).into(target);
            }
            else {
                RequestBuilder<Drawable> picRequestBuilder = Glide.with(context)
                        .load(programme.getAvatar())
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_program)
                        .override(width, height);

                picRequestBuilder.transition(new DrawableTransitionOptions().crossFade()).into(cardView.getMainImageView());
            }

        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Setting the drawable to null drops the reference so the reused card no longer holds the
        // poster.
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clear the image reference.
        cardView.getMainImageView().setImageDrawable(null);
    }
}
