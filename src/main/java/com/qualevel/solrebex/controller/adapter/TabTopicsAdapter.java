/*
 * Shows topics in a sectioned RecyclerView for tablets. Each topic is one section: a header with
 * its title, then its videos and programmes as items. The first header also carries the rotating
 * promotion banners and an optional event banner. The section library sizes the list through
 * getSectionCount and getItemCount, asks onCreateViewHolder for a header or item holder by view
 * type, and then calls the bind methods. onBindViewHolder resolves each slot through getItem and
 * passes item clicks to OnItemClickListener, while a tap on the event banner opens a web activity.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.topic.Topic;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.topic.TopicItemView;
import com.qualevel.solrebex.view.view_tablet.TabletSwitchBannerView;

import java.util.List;

public class TabTopicsAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private static String TAG = "TabTopicsAdapter";


    /**
     * Used for inflating layouts, loading images with Glide and starting the web activity from the
     * event banner.
     */
    Activity mActivity;

    /**
     * Shown only in the first section header, through TabletSwitchBannerView.
     */
    List<PromotionBanner> mPromotionBannerList;
    /**
     * May be null; in that case the first header hides its event image.
     */
    PromotionBanner eventBanner;
    /**
     * One section per entry, so the order of this list is the order of sections on screen.
     */
    List<Topic> mTopicList;


    /**
     * May be null; item clicks then do nothing.
     */
    OnItemClickListener mOnItemClickListener;

    public TabTopicsAdapter(Activity activity, List<PromotionBanner> promotionBannerList, PromotionBanner eventBanner, List<Topic> topicList, OnItemClickListener onItemClickListener) {
        mActivity = activity;
        mPromotionBannerList = promotionBannerList;
        this.eventBanner = eventBanner;
        mTopicList = topicList;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getSectionCount() {
        return mTopicList.size();
    }

    @Override
    public int getItemCount(int section) {

        // A missing list counts as zero: video with 3 entries and programme null gives 3 items for
        // the section.
        Topic topic = mTopicList.get(section);

        int programmeCount = topic.programme == null? 0 : topic.programme.size();
        int videoCount = topic.video == null? 0 : topic.video.size();

        return programmeCount + videoCount;
    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int section) {
        // Binds only header holders; other holder types are ignored.
        if (holder instanceof SectionHeaderViewHolder){
            final SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;

            // Header holders are recycled between sections, so section 0 turns the banners on and
            // every other section must turn them off again in the else branch.
            if (section == 0) {
                sectionHeaderViewHolder.tab_switchBannerView.setVisibility(View.VISIBLE);
                sectionHeaderViewHolder.tab_switchBannerView.onBindView(mActivity, mPromotionBannerList);

                sectionHeaderViewHolder.ll_section_banner.setVisibility(View.VISIBLE);

                // When there is no event banner the image is hidden, so a recycled header never
                // shows a stale banner.
                if (eventBanner != null){
                    sectionHeaderViewHolder.iv_eventBanner.setVisibility(View.VISIBLE);
                    Glide.with(mActivity).load(eventBanner.getImage().getApp_tablet().getUrl())
                            .placeholder(R.drawable.placeholder_program)
                            .error(R.drawable.placeholder_program)
                            .fitCenter()
                            .dontAnimate()
                            .into(sectionHeaderViewHolder.iv_eventBanner);

                    sectionHeaderViewHolder.iv_eventBanner.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The User is built at click time, so the target URL carries the user
                            // id current at the moment of the tap.
                            User user = new User(sectionHeaderViewHolder.iv_eventBanner.getContext());
                            mActivity.startActivity(Util.directToWebActivity(mActivity, "", eventBanner.getTargetWithUserId(user, sectionHeaderViewHolder.iv_eventBanner.getContext())));
                        }
                    });
                }else {
                    sectionHeaderViewHolder.iv_eventBanner.setVisibility(View.GONE);
                }

            }else{
                sectionHeaderViewHolder.tab_switchBannerView.setVisibility(View.GONE);
                sectionHeaderViewHolder.ll_section_banner.setVisibility(View.GONE);
            }

            sectionHeaderViewHolder.tv_title.setText(mTopicList.get(section).title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // Only item holders are bound here; headers go through onBindHeaderViewHolder.
        if (holder instanceof TopicItemViewHolder){

            Object object = getItem(section, relativePosition);

            if (object instanceof Episode) {
                final Episode episode = (Episode) object;

                ((TopicItemViewHolder) holder).mTopicItemView.bindEpisodeModel(episode);
                ((TopicItemViewHolder) holder).mTopicItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onClickTopicVideoItem(episode);
                    }
                    }
                });
            }else {
                // Anything that is not an Episode is cast to Programme, which relies on getItem
                // returning only entries from the video or programme lists.
                final Programme programme = (Programme) object;

                ((TopicItemViewHolder) holder).mTopicItemView.bindProgrammeModel(programme);
                ((TopicItemViewHolder) holder).mTopicItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onClickTopicProgrammeItem(programme);
                    }
                    }
                });
            }

            // Gravity alternates by position within the section: 0, 2 and 4 get END, 1 and 3 get
            // START, so every section starts with END.
            if (relativePosition % 2 == 0){
                ((TopicItemViewHolder) holder).mTopicItemView.mRl_articleitemview_container.setGravity(GravityCompat.END);
            }else{
                ((TopicItemViewHolder) holder).mTopicItemView.mRl_articleitemview_container.setGravity(GravityCompat.START);
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_HEADER comes from the library base class; every other view type gets a topic
        // item view.
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.section_text, parent, false);
            return new SectionHeaderViewHolder(v);
        } else {
            // Item views are built in code rather than inflated, so full width and wrap-content
            // height must be set on them explicitly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TopicItemView topicItemView = new TopicItemView(mActivity);
            topicItemView.setLayoutParams(layoutParams);
            return new TopicItemViewHolder(topicItemView);
        }
    }

    // Videos come first in a section, followed by programmes
    private Object getItem(int sectionIndex, int itemRelativePosition){

        Topic topic = mTopicList.get(sectionIndex);

        int videoCount = topic.video == null? 0 : topic.video.size();


        // With 2 videos and 3 programmes, positions 0–1 map to video[0] and video[1], and
        // positions 2–4 map to programme[0..2] through position minus 2.
        if (itemRelativePosition < videoCount){
            return topic.video.get(itemRelativePosition);
        }else {
            return topic.programme.get(itemRelativePosition - videoCount);
        }

    }

    /**
     * Holds the TopicItemView so the bind code can reach its bind methods and its container
     * without a cast.
     */
    private class TopicItemViewHolder extends RecyclerView.ViewHolder {
        TopicItemView mTopicItemView;

        public TopicItemViewHolder(TopicItemView view) {
            super(view);
            mTopicItemView = view;
        }
    }

    /**
     * Looks up the header's child views once per holder, so rebinding only changes their content
     * and visibility.
     */
    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_section_banner;
        TabletSwitchBannerView tab_switchBannerView;
        TextView tv_title;
        ImageView iv_eventBanner;


        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            ll_section_banner = (LinearLayout) itemView.findViewById(R.id.ll_section_banner);
            tab_switchBannerView = (TabletSwitchBannerView) itemView.findViewById(R.id.tab_switchBannerView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_eventBanner = (ImageView) itemView.findViewById(R.id.iv_tab_event_banner);
        }
    }

    /**
     * Receives item taps: video entries arrive as Episode and programme entries arrive as
     * Programme.
     */
    public interface OnItemClickListener{
        void onClickTopicVideoItem(Episode episode);
        void onClickTopicProgrammeItem(Programme programme);
    }

}
