/*
 * Binds HotProgramme items onto the image cards built by GeneralProgrammePresenter, reusing its
 * card creation, selection colouring and unbind clearing, and sharing its protected context. Only
 * the title and poster are set, with no episode line. Login-required programmes get the same fade
 * the parent uses, from placeholder to poster with the premium overlay; others load through a
 * plain Glide request with a placeholder.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;

public class HotProgrammePresenter extends GeneralProgrammePresenter {
    private static final String TAG = "HotProgrammePresenter";

    public HotProgrammePresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        // The parent is not called, so a Programme or Chase passed here binds nothing.
        if (item instanceof HotProgramme) {
            HotProgramme programme = (HotProgramme) item;
            ImageCardView cardView = (ImageCardView) viewHolder.view;

            cardView.setTitleText(programme.getTitle());

            int width = (int) context.getResources().getDimension(R.dimen.icon_image_card_width);
            int height = (int) context.getResources().getDimension(R.dimen.icon_image_card_height);
            // Setting the placeholder first gives the premium transition its first layer.
            cardView.getMainImageView().setImageDrawable(context.getDrawable(R.drawable.placeholder_program));
            cardView.setMainImageDimensions(width, height);
            if(programme.getProgrammeMeta()!=null && programme.getProgrammeMeta().getRequiredLogin())
            {
                final ViewTarget<ImageView, Drawable> target = new ViewTarget<ImageView, Drawable>(cardView.getMainImageView()) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition ) {

                        // Layer 0 is the current image; layer 1 is the loaded poster under the
                        // premium overlay.
                        Drawable[] layers9 = new Drawable[2];
                        layers9[0] = cardView.getMainImage();
                        Drawable[] layers10 = new Drawable[2];
                        layers10[0] = resource.getCurrent();
                        layers10[1] = context.getDrawable(R.drawable.premium_overlay);
                        layers9[1] = new LayerDrawable(layers10);

                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers9);
                        cardView.getMainImageView().setImageDrawable(transitionDrawable);
                        // Cross-fades between the two layers over 250 ms.
                        transitionDrawable.startTransition(250);

                    }


                };

                // Loads into the custom target, which sets the image itself, so no placeholder is
                // given here.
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
}
