/*
 * Lists a programme's content under three tabs (episodes, clips and articles), keyed on the tab
 * that mUnderlineTapView reports at each call. getItemCount and getItemViewType work out rows from
 * that tab and the programme's lists; onCreateViewHolder builds a view for each type, and
 * onBindViewHolder binds models and forwards taps to the registered EpisodeSelectedListener. The
 * episodes tab has a leading Play All row, so episode rows are shifted by one, and an empty tab
 * shows one placeholder row. sendWatchRequest records watch history locally and sends it to the
 * server, retrying once on failure. setLastEpisode moves the marked episode and refreshes the
 * list.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.UpsertWatchResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.program.ProgramEmptyView;
import com.qualevel.solrebex.view.program.ProgrammeClipItemView;
import com.qualevel.solrebex.view.program.ProgrammeEpisodeItemView;
import com.qualevel.solrebex.view.program.ProgrammePlayallView;
import com.qualevel.solrebex.view.program.UnderlineTapView;
import com.qualevel.solrebex.view.topic.TopicItemView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Calendar;

public class TabProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = TabProgramAdapter.class.getSimpleName();

    Activity mActivity;
    Programme mProgramme;
    /**
     * Rows whose episode slug matches this one are bound with isLastEpisode true.
     */
    Episode mLastEpisode;
    User mUser;

    /**
     * Optional; while null, taps on rows and on Play All do nothing.
     */
    EpisodeSelectedListener mEpisodeSelectedListener;

    UnderlineTapView mUnderlineTapView;

    SpiceManager mSpiceManager;

    JWPlayerView mJwPlayerView;

    public TabProgramAdapter(Activity activity, SpiceManager spiceManager, User user, Programme programme, JWPlayerView jwPlayerView, UnderlineTapView underlineTapView) {
        mActivity = activity;
        mSpiceManager = spiceManager;
        mUser = user;
        mProgramme = programme;
        // Starts as the first episode, or null when the programme has no episodes.
        mLastEpisode = programme.getEpisodes().size() == 0 ? null : programme.getEpisodes().get(0);
        mJwPlayerView = jwPlayerView;
        mUnderlineTapView = underlineTapView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Views here are created in code with no parent, so each is given full width and content
        // height explicitly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A view type outside 0 to 4 falls through every case and returns null.
        RecyclerView.ViewHolder itemViewHolder = null;

        // view types: 0 episode, 1 clip, 2 article, 3 no record, 4 play all
        switch (viewType) {
            case 0:
                ProgrammeEpisodeItemView programmeEpisodeItemView = new ProgrammeEpisodeItemView(mActivity);
                programmeEpisodeItemView.setLayoutParams(lp);
                itemViewHolder = new ProgrammeEpisodeItemViewHolder(programmeEpisodeItemView);
                break;
            case 1:
                ProgrammeClipItemView programmeClipItemView = new ProgrammeClipItemView(mActivity);
                programmeClipItemView.setLayoutParams(lp);
                itemViewHolder = new ProgrammeClipItemViewHolder(programmeClipItemView);
                break;
            case 2:
                TopicItemView topicItemView = new TopicItemView(mActivity);
                topicItemView.setLayoutParams(lp);
                itemViewHolder = new ArticleItemViewHolder(topicItemView);
                break;
            case 3:
                ProgramEmptyView programEmptyView = new ProgramEmptyView(mActivity);
                programEmptyView.setLayoutParams(lp);
                itemViewHolder = new ProgramEmptyViewHolder(programEmptyView);
                break;
            case 4:
                ProgrammePlayallView programmePlayallView = new ProgrammePlayallView(mActivity);
                programmePlayallView.setLayoutParams(lp);
                itemViewHolder = new ProgrammePlayallViewHolder(programmePlayallView);
                break;
        }

        return itemViewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ProgrammePlayallViewHolder) {
            ((ProgrammePlayallViewHolder) holder).programmePlayallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mEpisodeSelectedListener != null) {
                        mEpisodeSelectedListener.onPlayAllClicked();
                    }
                }
            });
        } else if (holder instanceof ProgrammeEpisodeItemViewHolder) {
            // Position 0 is the Play All row, so episode rows map to position - 1. With 3 episodes
            // the count is 4, and positions 1 to 3 bind episodes 0 to 2.
            if (position - 1 < mProgramme.getEpisodes().size()) { // Play All handling
                // show as Episodes
                final Episode episodeItem = mProgramme.getEpisodes().get(position - 1);

                // The last bindModel argument is true only on the final row, where position equals
                // the episode count.
                boolean isLastEpisode = episodeItem.getSlug().equals(mLastEpisode.getSlug());

                ((ProgrammeEpisodeItemViewHolder) holder).programmeEpisodeItemView.bindModel(mUser, episodeItem, isLastEpisode, mProgramme.getEpisodes().size() == position);
                ((ProgrammeEpisodeItemViewHolder) holder).programmeEpisodeItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // send message to activity
                        if (mEpisodeSelectedListener != null) {
                            // The listener receives the index in the episode list, not the adapter
                            // position.
                            mEpisodeSelectedListener.onEpisodeSelected(episodeItem, position - 1);
                        }
                    }
                });
            }

        } else if (holder instanceof ProgrammeClipItemViewHolder) {
            // show as Clips
            final Episode episodeItem = mProgramme.getClips().get(position);

            boolean isLastEpisode = false;
            if (mLastEpisode != null) {
                isLastEpisode = episodeItem.getSlug().equals(mLastEpisode.getSlug());
            }

            // With 5 clips, only position 4 is flagged as the last clip.
            boolean isLastClip = (mProgramme.getClips().size() - 1) == position;

            ((ProgrammeClipItemViewHolder) holder).programmeClipItemView.bindModel(mUser, episodeItem, isLastEpisode, isLastClip);
            ((ProgrammeClipItemViewHolder) holder).programmeClipItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // send message to activity
                    if (mEpisodeSelectedListener != null) {
                        // position is captured at bind time, so the index sent is the one this row
                        // was bound at.
                        mEpisodeSelectedListener.onClipSelected(episodeItem, position);
                    }

                }
            });
        } else if (holder instanceof ProgramEmptyViewHolder) {
            ((ProgramEmptyViewHolder) holder).programEmptyView.bindModel(mUnderlineTapView.getSelectedTabPosition());
        }
    }

    @Override
    public int getItemCount() {

        int count = 0;
        switch (mUnderlineTapView.getSelectedTabPosition()) {
            case 0:
                // No episodes gives 1 placeholder row; 4 episodes give 5 rows, counting Play All.
                count = mProgramme.getEpisodes().size() == 0 ? 1 : mProgramme.getEpisodes().size() + 1; // Extra 1 for Play All
                break;
            case 1:
                count = mProgramme.getClips().size() == 0 ? 1 : mProgramme.getClips().size();
                break;
            case 2:
                count = mProgramme.getArticles().size() == 0 ? 1 : mProgramme.getArticles().size();
                break;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        int type = -1;
        // A tab index other than 0 to 2 leaves the type at -1. On the episodes tab with items,
        // position 0 becomes the Play All type 4.
        switch (mUnderlineTapView.getSelectedTabPosition()) {
            case 0:
                type = mProgramme.getEpisodes().size() == 0 ? 3 : 0;
                if (type == 0 && position == 0) {
                    type = 4;
                }
                break;
            case 1:
                type = mProgramme.getClips().size() == 0 ? 3 : 1;
                break;
            case 2:
                type = mProgramme.getArticles().size() == 0 ? 3 : 2;
                break;
        }

        return type;
    }

    private class ProgrammeEpisodeItemViewHolder extends RecyclerView.ViewHolder {

        ProgrammeEpisodeItemView programmeEpisodeItemView;

        public ProgrammeEpisodeItemViewHolder(ProgrammeEpisodeItemView programmeEpisodeItemView) {
            super(programmeEpisodeItemView);
            this.programmeEpisodeItemView = programmeEpisodeItemView;
        }
    }

    private class ProgrammeClipItemViewHolder extends RecyclerView.ViewHolder {

        ProgrammeClipItemView programmeClipItemView;

        public ProgrammeClipItemViewHolder(ProgrammeClipItemView programmeClipItemView) {
            super(programmeClipItemView);
            this.programmeClipItemView = programmeClipItemView;
        }
    }

    /**
     * Holder for article rows, built for view type 2.
     */
    private class ArticleItemViewHolder extends RecyclerView.ViewHolder {

        TopicItemView mTopicItemView;

        public ArticleItemViewHolder(TopicItemView topicItemView) {
            super(topicItemView);
            mTopicItemView = topicItemView;
        }
    }

    private class ProgramEmptyViewHolder extends RecyclerView.ViewHolder {

        ProgramEmptyView programEmptyView;

        public ProgramEmptyViewHolder(ProgramEmptyView programEmptyView) {
            super(programEmptyView);
            this.programEmptyView = programEmptyView;
        }
    }

    private class ProgrammePlayallViewHolder extends RecyclerView.ViewHolder {

        ProgrammePlayallView programmePlayallView;

        public ProgrammePlayallViewHolder(ProgrammePlayallView programmePlayallView) {
            super(programmePlayallView);
            this.programmePlayallView = programmePlayallView;
        }
    }

    public void sendWatchRequest(final Programme program, final Episode episode, final long historyMin, boolean isResend) {
        // Nothing is sent for a signed-out user or a missing programme or episode. The history
        // entry is added locally first, and the request reuses the same Calendar time.
        if (mUser.isLogined() && program != null && episode != null) {
            final Calendar cal = Calendar.getInstance();
            mUser.addHistories(episode, historyMin, cal.getTimeInMillis());

            // The phone's route: no bearer token (the API takes the signed-in phone user), a nonce
            // signed with the user id.
            final String ts = String.valueOf(System.currentTimeMillis() / 1000);
            RetrofitSpiceRequest<UpsertWatchResp, SolreBexAPIInterface> upsertWatchRequest = new RetrofitSpiceRequest<UpsertWatchResp, SolreBexAPIInterface>(UpsertWatchResp.class, SolreBexAPIInterface.class) {
                @Override
                public UpsertWatchResp loadDataFromNetwork() throws Exception {
                    return getService().upsertWatch(episode.getSlug(), cal.getTimeInMillis(), historyMin, ts, Util.getNonce(ts, episode.getSlug(), mUser.userId));
                }
            };
            mSpiceManager.execute(upsertWatchRequest, "upsertWatchRequest", -1L, new UpsertWatchRequestListener(program, episode, historyMin, isResend));
        }
    }

    /**
     * Keeps the original arguments so a failed request can be sent again.
     */
    private class UpsertWatchRequestListener implements RequestListener<UpsertWatchResp> {

        Programme programme;
        Episode episode;
        long duration;
        boolean isResend;

        public UpsertWatchRequestListener(Programme program, Episode episode, long historyDuration, boolean isResend) {
            this.programme = program;
            this.episode = episode;
            this.duration = historyDuration;
            this.isResend = isResend;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // Resent once, unless the session has expired.
            if (!Util.spaceExceptionHandling(e, mActivity, mUser) && !isResend) {
                // The retry passes isResend true, so a second failure stops there. The retry goes
                // back through sendWatchRequest, so addHistories runs again with a new time.
                sendWatchRequest(programme, episode, duration, true);
            }
        }

        @Override
        public void onRequestSuccess(UpsertWatchResp upsertWatchResp) {
        }
    }

    /**
     * Implemented by the hosting screen to learn which row was tapped.
     */
    public interface EpisodeSelectedListener {
        void onEpisodeSelected(Episode episode, int index);

        void onClipSelected(Episode episode, int index);

        void onPlayAllClicked();
    }

    public void setLastEpisode(Episode episode) {
        // A null episode is ignored, and an episode with the same slug as the current one causes
        // no refresh. Only a new slug, or a first assignment when none was set, rebinds the list.
        if (episode != null) {

            if (mLastEpisode != null && !mLastEpisode.getSlug().equals(episode.getSlug())) {
                mLastEpisode = episode;
                notifyDataSetChanged();
            } else if (mLastEpisode == null) {
                mLastEpisode = episode;
                notifyDataSetChanged();
            }
        }
    }


    public void registerEpisodeSelectedListener(EpisodeSelectedListener episodeSelectedListener) {
        // Replaces any previously registered listener; only one is kept.
        mEpisodeSelectedListener = episodeSelectedListener;
    }

}
