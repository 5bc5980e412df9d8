/*
 * Fills a list of episode cells from a List of Episode for a given user. getView reuses recycled
 * views through a tag-stored EpisodesViewHolder. It inflates a new one only when no view is
 * supplied. A new view gets a focus listener and is dimmed with a lock icon when the content is
 * premium and the user is not logged in. Each call then runs bind, which sets the episode number
 * or air date, title, duration and image. bind also shows a progress bar when the user's history
 * matches the episode.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EpisodeListAdapter extends ArrayAdapter {

    private List<Episode> episodes;
    private UserInfo user;
    /**
     * Unboxed in getView, so it must not be null when a view is first inflated.
     */
    private Boolean isPremiumContent;
    private LayoutInflater mInflater;

    /**
     * The same list is given to the ArrayAdapter superclass and kept here; getCount and getItem
     * read this field.
     */
    public EpisodeListAdapter(Context context, List<Episode> episodes, UserInfo user,Boolean isPremiumContent) {
        super(context, R.layout.layout_episode_cell, episodes);
        this.episodes = episodes;
        this.isPremiumContent = isPremiumContent;
        this.user = user;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Episode getItem(int i) {
        return episodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids do not stay with an episode if the list changes.
        return i;
    }

    /**
     * Standard convertView reuse: only a fresh inflation builds a holder and listener, and every
     * call rebinds the holder to the episode at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodesViewHolder vh;
        Episode episode = episodes.get(position);

        if (convertView == null) {
            // Inflated with no parent, so the root layout parameters in the XML are not applied
            // against the list.
            convertView = mInflater.inflate(R.layout.item_episodes, null);
            convertView.setFocusableInTouchMode(true);
            convertView.setFocusable(true);
            convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // On API 21 and up, translationZ lifts the focused cell. Older versions
                        // have no Z ordering, so the parent is re-laid-out and redrawn to show the
                        // scaled cell.
                        if(Build.VERSION.SDK_INT >= 21){
                            ViewCompat.animate(view).scaleX(1.1f).scaleY(1.1f).translationZ(1.0f).start();
                        } else {
                            ViewCompat.animate(view).scaleX(1.1f).scaleY(1.1f).start();
                            ViewGroup parent = (ViewGroup) view.getParent();
                            parent.requestLayout();
                            parent.invalidate();
                        }
                        // The focused cell's detail container gets the highlight drawable. The
                        // unfocused branch resets it to transparent.
                        RelativeLayout v = view.findViewById(R.id.programme_detail_container);
                        v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.programme_detail_item_bg));
                    } else {
                        if(Build.VERSION.SDK_INT >= 21) {
                            ViewCompat.animate(view).scaleX(1f).scaleY(1f).translationZ(0.0f).start();
                        } else {
                            ViewCompat.animate(view).scaleX(1f).scaleY(1f).start();
                            ViewGroup parent = (ViewGroup) view.getParent();
                            parent.requestLayout();
                            parent.invalidate();
                        }
                        RelativeLayout v = view.findViewById(R.id.programme_detail_container);
                        v.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                    }
                }
            });

            // The lock state is computed once per inflated view and never changes on rebind. It
            // depends on the login state at the moment the view is created.
            vh = new EpisodesViewHolder(convertView,isPremiumContent && !user.isLogined());
            convertView.setTag(vh);
        } else {
            vh = (EpisodesViewHolder)convertView.getTag();
        }

        vh.bind(episode,user);
        return convertView;
    }

    class EpisodesViewHolder {
        public TextView
                mEpisodeNum,mEpisodeTitle,
                mDuration,
                mTag;
        public ImageView
                mEpisodeImage,
                mLockImage;
        public ProgressBar mProgressBar;


        /**
         * Progress bar and tag start hidden. A locked cell dims every text and image to 50% and
         * shows the lock icon.
         */
        EpisodesViewHolder(View view,Boolean isLock) {
            mEpisodeNum = view.findViewById(R.id.tv_episodeNum);
            mEpisodeTitle = view.findViewById(R.id.tv_episode_title);
            mDuration = view.findViewById(R.id.tv_duration);
            mEpisodeImage = view.findViewById(R.id.iv_episode);
            mProgressBar = view.findViewById(R.id.progressBar_episode);
            mTag = view.findViewById(R.id.tv_tag);
            mLockImage = view.findViewById(R.id.iv_lock);

            mProgressBar.setVisibility(View.GONE);
            mTag.setVisibility(View.GONE);

            if(isLock) {
                mEpisodeNum.setAlpha(0.5f);
                mEpisodeTitle.setAlpha(0.5f);
                mDuration.setAlpha(0.5f);
                mEpisodeImage.setAlpha(0.5f);
                mProgressBar.setAlpha(0.5f);
                mTag.setAlpha(0.5f);
                mLockImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Binds content only; the lock dimming from the constructor is left as is.
         */
        void bind(Episode episode,UserInfo user){
            // A non-zero episode number is shown through the program_hot__episodeno pattern. A
            // zero number falls back to the air date.
            if(episode.getEpisodeNum()!=0){
                String numText = String.format(getContext().getResources().getString(R.string.program_hot__episodeno),Integer.toString(episode.getEpisodeNum()));
                mEpisodeNum.setText(numText);
            }else{
                // The air date uses the pattern d/L, day then standalone month number. For
                // example, an on-air start of 5 March gives "5/3". The locale is Traditional
                // Chinese when the current language equals the sp__zhhk string, and English
                // otherwise.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(episode.getOnAirStartDate());
                SimpleDateFormat dateFormat = (Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk)))?
                        new SimpleDateFormat("d/L", Locale.TRADITIONAL_CHINESE):
                        new SimpleDateFormat("d/L", Locale.ENGLISH);
                String numText = dateFormat.format(cal.getTime());
                mEpisodeNum.setText(numText);
            }

            mEpisodeTitle.setText(episode.getEpisodeNameU3());

            // getFormattedMinsSecs turns the raw duration value into the displayed
            // minutes-and-seconds text.
            mDuration.setText(Util.getFormattedMinsSecs(episode.getDuration()));

            Glide.with(getContext())
                    .load(episode.getAvatar())
                    .into(this.mEpisodeImage);

            // Looks up this user's viewing history for the episode. When there is none, the bar is
            // hidden again so a recycled view does not keep the last episode's progress.
            History history = user.getMatchHistory(episode);

            if(history!=null){
                mProgressBar.setVisibility(View.VISIBLE);
                // Both values are cast to int, which truncates. For example, a total of 1800
                // seconds with last_stop_at 900 fills half the bar.
                mProgressBar.setMax((int) history.video.getTotalDurationSec());
                mProgressBar.setProgress((int) history.last_stop_at);

            }else{
                mProgressBar.setVisibility(View.GONE);
                mTag.setVisibility(View.GONE);
            }

        }
    }
}
