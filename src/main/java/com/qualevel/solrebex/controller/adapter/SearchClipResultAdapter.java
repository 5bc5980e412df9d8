/*
 * Shows clip search results as a list of SearchEpisodeItemView rows, one per Episode in
 * mResultList. Each bind works out an underline flag from the row's position and the device type,
 * then attaches a click handler. On phones a click opens ProgramDetailsActivity for the clip's
 * programme with the clip slug. On tablets, when the host is TabSearchActivity, the same extras
 * are returned as the activity result and the search screen finishes.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.search.TabSearchActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.search.SearchEpisodeItemView;

import java.util.List;

public class SearchClipResultAdapter extends RecyclerView.Adapter {
    //LOCAL
    private static String TAG = SearchClipResultAdapter.class.getSimpleName();

    //MODEL
    List<Episode> mResultList;
    /**
     * Used both as the context for new item views and as the target of startActivity, or of
     * setResult and finish.
     */
    Activity mActivity;
    User mUser;

    public SearchClipResultAdapter(Activity activity, User mUser, List<Episode> mResultList) {
        this.mActivity = activity;
        this.mUser = mUser;
        this.mResultList = mResultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        SearchEpisodeItemView mSearchEpisodeItemView = new SearchEpisodeItemView(mActivity);
        mSearchEpisodeItemView.setLayoutParams(mParams);
        SearchEpisodeItemViewHolder mSearchEpisodeItemViewHolder = new SearchEpisodeItemViewHolder(mSearchEpisodeItemView);
        return mSearchEpisodeItemViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mViewHolder, final int position) {
        if (mViewHolder instanceof SearchEpisodeItemViewHolder)
        {
            // The position indexes the caller's list directly, because the adapter keeps that list
            // reference rather than its own copy.
            final Episode episode = mResultList.get(position);

            boolean isUnderline = false;
            // On tablets with an even count the last two positions are flagged, and with an odd
            // count only the last: 6 results flag positions 4 and 5, while 5 results flag only
            // position 4.
            if(Constants.isTablet){
                if(mResultList.size()%2 ==0){
                    if(mResultList.size()- 2 == position){
                        isUnderline = true;
                    }
                    else if (mResultList.size()- 1 == position){
                        isUnderline = true;
                    }
                }
                else if (mResultList.size()- 1 == position){
                    isUnderline = true;
                }
                else{
                    isUnderline = false;
                }
            }

            else {
                // On phones only the final row is flagged, for example position 3 of 4 results.
                if (mResultList.size()- 1 == position){
                    isUnderline = true;
                }
                else{
                    isUnderline = false;
                }
            }

            ((SearchEpisodeItemViewHolder)mViewHolder).searchEpisodeItemView.bindModel(mUser, episode, isUnderline);
            ((SearchEpisodeItemViewHolder)mViewHolder).searchEpisodeItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Constants.isTablet)
                    {
                        // On phones the detail page is opened directly from the search screen.
                        Intent mIntent = new Intent();
                        mIntent.setClass(mActivity, ProgramDetailsActivity.class);
                        mIntent.putExtra("programmesSlug", episode.getProgramme_slug());
                        // The literal string "Null" stands for no episode; the clip slug
                        // identifies the chosen item.
                        mIntent.putExtra("episodeSlug", "Null");
                        mIntent.putExtra("clipSlug", episode.getSlug());
                        // The source extra tags the detail page visit as coming from search.
                        mIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
                        mActivity.startActivity(mIntent);
                    }
                    else {
                        // On a tablet whose host is any other activity, the click does nothing.
                        if(mActivity instanceof TabSearchActivity){
                            Intent mIntent = new Intent();
                            mIntent.putExtra("programmesSlug", episode.getProgramme_slug());
                            mIntent.putExtra("episodeSlug", "Null");
                            mIntent.putExtra("clipSlug", episode.getSlug());
                            mIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
                            // The value from Util.getTabSearchProgrammesRequestCode is passed as
                            // the result code, so the caller's onActivityResult has to compare
                            // resultCode against it.
                            mActivity.setResult(Util.getTabSearchProgrammesRequestCode(), mIntent);
                            mActivity.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the current list, so an empty result list shows no rows.
        return mResultList.size();
    }

    private class SearchEpisodeItemViewHolder extends RecyclerView.ViewHolder
    {
        SearchEpisodeItemView searchEpisodeItemView;
        public SearchEpisodeItemViewHolder(SearchEpisodeItemView mItemView)
        {
            super(mItemView);
            this.searchEpisodeItemView = mItemView;
        }
    }
}
