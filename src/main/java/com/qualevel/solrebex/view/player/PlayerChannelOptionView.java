/*
 * Overlay that lists live channels in a vertical RecyclerView and reports the chosen one to a
 * registered listener. show stores the channel list and the current channel 99 EPG entry in fields
 * that the inner adapter reads on every bind, then refreshes the adapter and makes the overlay
 * visible; the close area hides it again. A listener is expected to be registered through
 * OnOptionItemClickListenerRegister before rows are tapped, because the row click handler calls it
 * directly.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class PlayerChannelOptionView extends RelativeLayout {
    RecyclerView rv_channel_option;
    LinearLayout ll_channel_option_close;
    ChannelOptionViewAdapter adapter;
    /**
     * Supplies the titles for the channel 99 row; while it is null that row's text is cleared.
     */
    EPG ch99CurrentEPG;

    OnChannelOptionItemClickListener mOnChannelOptionItemClickListener;
    /**
     * Backing list for the adapter; it starts empty, so getItemCount returns zero before the first
     * show.
     */
    List<AbsLiveChannel> liveChannels;

    public PlayerChannelOptionView(Context context) {
        super(context);
        initial(context);
    }

    public PlayerChannelOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public PlayerChannelOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public PlayerChannelOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * These fields have no InjectView annotation, so they are found with findViewById after
     * inflating. The adapter is attached once here and afterwards only told to refresh.
     */
    protected void initial(Context context) {
        inflate(context, R.layout.view_live_channel_option, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        rv_channel_option = (RecyclerView) findViewById(R.id.rv_channel_option);
        ll_channel_option_close = (LinearLayout) findViewById(R.id.ll_channel_option_close);
        liveChannels = new ArrayList<AbsLiveChannel>();
        rv_channel_option.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChannelOptionViewAdapter();
        rv_channel_option.setAdapter(adapter);
        ll_channel_option_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

    }

    private void updateList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list becomes an empty one, so the adapter never reads null. A non-null list is kept
     * by reference, so the caller's later changes appear at the next refresh. The EPG entry is
     * stored before updateList because the rows rebound after the refresh read it.
     */
    public void show(List<AbsLiveChannel> channels, EPG ch99CurrentEPG) {
        if (channels == null) {
            liveChannels = new ArrayList<AbsLiveChannel>();
        } else {
            liveChannels = channels;
        }
        this.ch99CurrentEPG = ch99CurrentEPG;
        updateList();
        setVisibility(VISIBLE);
    }

    public void OnOptionItemClickListenerRegister(OnChannelOptionItemClickListener listener) {
        mOnChannelOptionItemClickListener = listener;
    }

    public interface OnChannelOptionItemClickListener {
        public void onChannelClicked(AbsLiveChannel channel);
    }

    public class ChannelOptionViewAdapter extends RecyclerView.Adapter<ChannelOptionViewAdapter.OptionViewHolder> {
        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with no parent, so layout attributes on its root are not applied
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_option_item, null);
            OptionViewHolder viewHolder = new OptionViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            final AbsLiveChannel channel = liveChannels.get(position);
            // Facebook and ad hoc live types are matched by type before channel 99. A channel
            // matching none of these branches gets no icon or text set here.
            if (channel.getLiveType() == AbsLiveChannel.LiveType.FbLive) {
                holder.iv_channelInd.setImageResource(R.drawable.facebook_black);
                holder.tv_channelName.setText(channel.getChannelName());
            } else if (channel.getLiveType() == AbsLiveChannel.LiveType.Adhoc) {
                holder.iv_channelInd.setImageResource(R.drawable.live_black);
                holder.tv_channelName.setText(channel.getChannelName());
            } else if (channel.getLiveType() == AbsLiveChannel.LiveType.Ch99) {
                holder.iv_channelInd.setImageResource(R.drawable.ch99_black);
                if (ch99CurrentEPG != null) {
                    // If the episode title is the literal string "Null", only the program title is
                    // shown. Otherwise both appear on two lines: a program "News" with episode
                    // "Part 2" reads "News", then "Part 2".
                    holder.tv_channelName.setText(ch99CurrentEPG.getEpisode_title().equals("Null") ? ch99CurrentEPG.getProgram_title() : ch99CurrentEPG.getProgram_title() + "\n" + ch99CurrentEPG.getEpisode_title());
                } else {
                    holder.tv_channelName.setText(null);
                }
            }
            // The channel is a final local, so a tap reports the channel from this row's latest
            // bind.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnChannelOptionItemClickListener.onChannelClicked(channel);
                }
            });
        }

        @Override
        public int getItemCount() {
            return liveChannels.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            protected ImageView iv_channelInd;
            protected TextView tv_channelName;

            public OptionViewHolder(View itemView) {
                super(itemView);
                iv_channelInd = (ImageView) itemView.findViewById(R.id.iv_channel_ind);
                tv_channelName = (TextView) itemView.findViewById(R.id.tv_channel_title);
            }
        }
    }
}
