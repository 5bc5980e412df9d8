/*
 * Builds focusable Leanback cards from an inflated episode layout and binds either an Episode or a
 * watch-History entry to them: title, episode text, duration and a Glide-loaded thumbnail.
 * onCreateView reads the default and selected background colours into static fields, and the
 * card's setSelected override uses them, so cards must be created through it before selection
 * colouring works. An optional current episode, passed to the second constructor, is compared by
 * slug during binding to mark the card as now playing. History items also show a progress bar of
 * how far the video was watched.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Generates episode cards and binds Episode or History items to them.
 * It contains a BaseCardView.
 */
public class GeneralEpisodePresenter extends AbstractCardPresenter<BaseCardView> {

    private static final String TAG = "GeneralEpisodePresenter";

    private static final int CARD_WIDTH = 300;
    private static final int CARD_HEIGHT = 168;
    private static final int IMAGE_RESIZE_WIDTH = 300;
    private static final int IMAGE_RESIZE_HEIGHT = 168;
    /**
     * Static and reloaded on each onCreateView, so every instance of this presenter shares the
     * colours read most recently.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;

    private Context context;
    /**
     * Stays null with the one-argument constructor, which turns off the now-playing marker.
     */
    private Episode mCurrentEpisode;

    public GeneralEpisodePresenter(Context context) {
        super(context);
    }

    public GeneralEpisodePresenter(Context context, Episode episode) {
        super(context);
        mCurrentEpisode = episode;
    }

    /**
     * Updates the card background color when it's selected state changes.
     */
    private static void updateCardBackgroundColor(final BaseCardView view, final boolean selected) {
        // Picks one of the two static colours; both stay 0 until onCreateView has run.
        final int selectedBackgroundColor =
                selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(selectedBackgroundColor);
        // The layout's info container is painted too, so the whole card changes colour and not
        // just the outer frame.
        view.findViewById(R.id.info_container).setBackgroundColor(selectedBackgroundColor);
    }

    @Override
    protected BaseCardView onCreateView() {
        sDefaultBackgroundColor = getContext().getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = getContext().getResources().getColor(R.color.colorPrimary);
        // Overriding setSelected hooks the colour change into Leanback's normal selection call, so
        // no separate listener is needed.
        BaseCardView mCardView = new BaseCardView(getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        mCardView.setFocusable(true);
        mCardView.setFocusableInTouchMode(true);
        // Inflated with a null parent, then added as a child of the card.
        mCardView.addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_episode_presenter, null));
        return mCardView;
    }

    @Override
    public void onBindViewHolder(Object item, BaseCardView view) {
        // Episode and History are checked separately; any other item type binds nothing.
        if(item instanceof Episode)
        {
            Episode episode = (Episode)item;

            ImageView iconImageView = view.findViewById(R.id.layout_episode_presenter_icon_iv);
            ImageView playImageView = view.findViewById(R.id.layout_episode_presenter_play_iv);
            ImageView premiumImageView = view.findViewById(R.id.layout_episode_presenter_premium_iv);
            TextView title = view.findViewById(R.id.layout_episode_presenter_title);
            TextView content = view.findViewById(R.id.layout_episode_presenter_content);
            TextView duration = view.findViewById(R.id.layout_episode_presenter_duration_tv);
            RelativeLayout playingTextContainer = (RelativeLayout)view.findViewById(R.id.playing_text_container);

            title.setText(episode.getProgram_title());
            // The default text is the bare episode name; it is replaced below when an episode
            // number exists.
            content.setText(episode.getEpisodeNameU3());

            // if episode no = 0 , show start date
            if(episode.getEpisodeNum()!=0) {
                // Fills the number-and-name string resource with the episode number and its name.
                content.setText(String.format(getContext().getResources().getString(R.string.program_hot__episodeno_name), Integer.toString(episode.getEpisodeNum()), episode.getEpisodeNameU3()));
            }
            else
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(episode.getOnAirStartDate());
                SimpleDateFormat sdf;
                // Day and numeric month, so 5 March gives "5/3"; the locale follows the current
                // language.
                if(Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk)))
                    sdf = new SimpleDateFormat("d/L", Locale.TRADITIONAL_CHINESE);
                else
                    sdf = new SimpleDateFormat("d/L", Locale.ENGLISH);
                duration.setText(sdf.format(calendar.getTime()));
            }

            // The duration string from Util is set after the date branch, so it is what this view
            // shows once binding ends.
            duration.setText(Util.getFormattedMinsSecs(episode.getDuration()));

            // Resource dimensions are truncated to whole pixels for Glide's override size.
            int width = (int) getContext().getResources().getDimension(R.dimen.episode_image_width);
            int height = (int) getContext().getResources().getDimension(R.dimen.episode_image_height);
            RequestBuilder<Drawable> picRequestBuilder = Glide.with(view.getContext())
                .load(episode.getAvatar())
                .centerCrop()
                .placeholder(R.drawable.placeholder_program)
                .override(width, height);
            // Crossfades from the placeholder into the loaded thumbnail.
            picRequestBuilder.transition(new DrawableTransitionOptions().crossFade()).into(iconImageView);

            // premium tag
            if(episode.getProgrammeMeta()!=null && episode.getProgrammeMeta().getRequiredLogin()) {
                premiumImageView.setVisibility(View.VISIBLE);
                playImageView.setVisibility(View.GONE);
            }

            // mark the episode that is currently playing
            if(mCurrentEpisode!=null && mCurrentEpisode.getSlug().equals(episode.getSlug()))
            {
                playingTextContainer.setVisibility(View.VISIBLE);
                duration.setVisibility(View.GONE);
                playImageView.setVisibility(View.GONE);
            }
        }
        if(item instanceof History)
        {
            History mhistory = (History)item;

            ImageView iconImageView = view.findViewById(R.id.layout_episode_presenter_icon_iv);
            TextView title = view.findViewById(R.id.layout_episode_presenter_title);
            TextView content = view.findViewById(R.id.layout_episode_presenter_content);
            TextView duration = view.findViewById(R.id.layout_episode_presenter_duration_tv);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_episode);
            progressBar.setVisibility(View.VISIBLE);
            // The bar's maximum is the video's total seconds and its progress is last_stop_at,
            // both narrowed to int; a total of 1800 with a stop at 900 fills half the bar.
            progressBar.setMax((int)mhistory.video.getTotalDurationSec());
            progressBar.setProgress((int)mhistory.last_stop_at); // last watched position

            title.setText(mhistory.video.getProgram_title());
            content.setText(mhistory.video.getEpisodeNameU3());

            // if episode no = 0 , show start date
            if(mhistory.video.getEpisodeNum()!=0) {
                content.setText(String.format(this.getContext().getResources().getString(R.string.program_hot__episodeno_name), Integer.toString(mhistory.video.getEpisodeNum()), mhistory.video.getEpisodeNameU3()));
            }
            else
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mhistory.video.getOnAirStartDate());
                SimpleDateFormat sdf;
                if(Util.getCurrentLanguage(this.getContext()).equals(this.getContext().getResources().getString(R.string.sp__zhhk)))
                    sdf = new SimpleDateFormat("d/L", Locale.TRADITIONAL_CHINESE);
                else
                    sdf = new SimpleDateFormat("d/L", Locale.ENGLISH);
                duration.setText(sdf.format(calendar.getTime()));
            }

            // As in the Episode branch, this string is the duration view's final text.
            duration.setText(Util.getFormattedMinsSecs(mhistory.video.getDuration()));
            int width = (int) getContext().getResources().getDimension(R.dimen.episode_image_width);
            int height = (int) getContext().getResources().getDimension(R.dimen.episode_image_height);
            RequestBuilder<Drawable> picRequestBuilder = Glide.with(view.getContext())
                    .load(mhistory.video.getAvatar())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_program)
                    .override(width, height);
            picRequestBuilder.transition(new DrawableTransitionOptions().crossFade()).into(iconImageView);
        }
    }
}
