/*
 * Shows each channel as a card in a RecyclerView, with its name, logo, the programme on air now
 * and, when known, the programme after it. updateChannels refills the adapter's list and redraws
 * it. For each row, onCreateViewHolder inflates the cell and builds a ChannelViewHolder.
 * onBindViewHolder then calls bind to fill the cell's views from the Channel. The holder keeps one
 * date formatter for the cell's whole life. It reuses that formatter for the time ranges on every
 * rebind. Clicking a row opens LiveVideoPlaybackActivity for that channel's slug.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.player.LiveVideoPlaybackActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter type, so the overridden methods deal in the base ViewHolder
 * class and must cast to reach ChannelViewHolder.
 */
public class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * The same list object handed to the constructor; updateChannels mutates it in place, so the
     * caller's list changes with it.
     */
    private List<Channel> channelList;

    public ChannelAdapter(List<Channel> channelList) {
        this.channelList = channelList;
    }

    /**
     * Replaces the contents rather than the reference, then redraws every row, because
     * notifyDataSetChanged carries no per-item change detail.
     */
    public void updateChannels(List<Channel> channels) {
        channelList.clear();
        channelList.addAll(channels);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_channel_cell, parent, false);
        return new ChannelViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ChannelViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Channel channel = channelList.get(position);
        ((ChannelViewHolder) holder).bind(channel);
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    /**
     * Inner (non-static) class; it looks up all child views once in the constructor so that bind
     * only sets their content.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {

        private final TextView channelNameTextView;
        private final TextView currentEpgNameTextView;
        private final TextView currentEpgTimeTextView;
        private final TextView nextEpgTitleTextView;
        private final TextView nextEpgNameTextView;
        private final TextView nextEpgTimeTextView;
        private final ImageView channelImageView;
        private final CardView channelLeftContainer;

        /**
         * One formatter per holder, built with the cell's time-format string and the zone from
         * Constants.getTimeZone(), so every cell shows times in that zone rather than the
         * device's.
         */
        private final SimpleDateFormat sDateFormat;

        ChannelViewHolder(View itemView) {
            super(itemView);

            channelLeftContainer = (CardView) itemView.findViewById(R.id.ll_channel_left_container);
            channelNameTextView = (TextView) itemView.findViewById(R.id.textview_channel_cell_name);
            channelImageView = (ImageView) itemView.findViewById(R.id.imageview_channel_cell);
            // Clips the logo to the view's outline, so the image follows the shape given by its
            // background.
            channelImageView.setClipToOutline(true);
            currentEpgNameTextView = (TextView) itemView.findViewById(R.id.textview_channel_cell_now_playing_epg_name);
            currentEpgTimeTextView = (TextView) itemView.findViewById(R.id.textview_channel_cell_now_playing_epg_interval);
            nextEpgTitleTextView = (TextView) itemView.findViewById(R.id.textview_channel_cell_next_playing_title);
            nextEpgNameTextView = (TextView) itemView.findViewById(R.id.textview_channel_cell_next_playing_epg_name);
            nextEpgTimeTextView = (TextView) itemView.findViewById(R.id.textview_channel_cell_next_playing_epg_interval);

            // Focusable in touch mode as well, so the cell can take focus both from key navigation
            // and from touch.
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            // Only the left card reacts to focus: it is raised, tinted blue and scaled to 110%.
            // Losing focus reverses all three back to 0 elevation, transparent and 100%.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        channelLeftContainer.setElevation(3f);
                        channelLeftContainer.setCardBackgroundColor(view.getResources().getColor(R.color.ccl_blue));
                        ViewCompat.animate(channelLeftContainer)
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .start();
                    } else {
                        channelLeftContainer.setElevation(0);
                        channelLeftContainer.setCardBackgroundColor(view.getResources().getColor(R.color.transparent));
                        ViewCompat.animate(channelLeftContainer)
                                .scaleX(1f)
                                .scaleY(1f)
                                .start();
                    }
                }
            });

            // Built once here rather than in bind, because bind runs on every recycle.
            sDateFormat = new SimpleDateFormat(itemView.getContext()
                    .getResources().getString(R.string.epg__time_format), Locale.getDefault());
            sDateFormat.setTimeZone(Constants.getTimeZone());
        }

        /**
         * Every view is set on both branches of each null check, since a recycled holder still
         * shows the previous channel's values.
         */
        void bind(Channel channel) {
            channelNameTextView.setText(channel.getName());
            // Glide replaces any pending load on this ImageView. It shows the placeholder until
            // the logo arrives.
            Glide.with(channelImageView.getContext())
                    .load(channel.getChannelLogoLink())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_program)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(channelImageView);
            EPG currentEPG = channel.getCurrentEPG();
            if (currentEPG != null) {
                currentEpgNameTextView.setText(currentEPG.displayName());
                currentEpgTimeTextView.setText(displayedEpgTime(currentEPG));
            } else {
                // Without a current EPG, the name falls back to getChannelName(), which is a
                // different getter from the getName() used for the title. The time text is
                // blanked.
                currentEpgNameTextView.setText(channel.getChannelName());
                currentEpgTimeTextView.setText("");
            }
            EPG nextEPG = channel.getNextEPG();
            // The three next-programme views are toggled together, because the title label alone
            // would be meaningless when there is no next EPG.
            if (nextEPG != null) {
                nextEpgTitleTextView.setVisibility(View.VISIBLE);
                nextEpgNameTextView.setVisibility(View.VISIBLE);
                nextEpgTimeTextView.setVisibility(View.VISIBLE);
                nextEpgNameTextView.setText(nextEPG.displayName());
                nextEpgTimeTextView.setText(displayedEpgTime(nextEPG));
            } else {
                nextEpgTitleTextView.setVisibility(View.GONE);
                nextEpgNameTextView.setVisibility(View.GONE);
                nextEpgTimeTextView.setVisibility(View.GONE);
            }

            // Set again on every bind so the listener captures the channel now bound to this
            // holder rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("ChannelAdapter", "onItemClicked: live" + channel);
                    Intent intent = new Intent(itemView.getContext(), LiveVideoPlaybackActivity.class);
                    intent.putExtra("channel_slug", channel.getSlug());
                    // A fixed value sent with every channel, whichever channel was clicked.
                    intent.putExtra("default_channel_slug", "99");
                    intent.putExtra("require_login", channel.getRequireLogin());
                    itemView.getContext().startActivity(intent);
                }
            });
        }

        /**
         * Start and end go through the Date(long) constructor, so they are taken as epoch
         * milliseconds. Both are formatted with sDateFormat and placed into the epg__time_range
         * pattern as its two arguments, start first.
         */
        private String displayedEpgTime(EPG epg) {
            Date startDate = new Date(epg.getStart());
            Date endDate = new Date(epg.getEnd());

            return String.format(itemView.getContext().getResources().getString(R.string.epg__time_range), sDateFormat.format(startDate), sDateFormat.format(endDate));
        }
    }
}
