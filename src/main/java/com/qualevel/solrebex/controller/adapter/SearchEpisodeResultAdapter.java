/*
 * Lists episode search results as SearchEpisodeItemView rows, one per Episode in mResultList.
 * Binding computes an underline flag from the row's position, the list size and whether the device
 * is a tablet, then binds the row with the user and sets its click handler. A phone click starts
 * ProgramDetailsActivity with the programme and episode slugs. A tablet click inside
 * TabSearchActivity hands those extras back through setResult and closes the search screen.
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

public class SearchEpisodeResultAdapter extends RecyclerView.Adapter {

    //LOCAL
    private static String TAG = SearchEpisodeResultAdapter.class.getSimpleName();

    //MODEL
    List<Episode> mResultList;
    /**
     * Serves as the context for item views and as the activity that is started from, or finished
     * with a result.
     */
    Activity mActivity;
    User mUser;


    public SearchEpisodeResultAdapter(Activity activity, User mUser,  List<Episode> mResultList) {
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
        // The episode is read before the holder type check, so the position must be valid even for
        // a holder of another type.
        final Episode episode = mResultList.get(position);
        if (mViewHolder instanceof SearchEpisodeItemViewHolder)
        {
            boolean isUnderline = false;
            // On tablets an even count flags the last two rows and an odd count flags only the
            // last; with 4 results positions 2 and 3 are flagged, and with 3 results only position
            // 2.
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
                // On phones only the last position is flagged, for example position 4 of 5.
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
                public void onClick(View view) {
                    if (!Constants.isTablet)
                    {
                        // Phone path: the detail screen is launched as a new activity.
                        Intent mIntent = new Intent();
                        mIntent.setClass(mActivity, ProgramDetailsActivity.class);
                        mIntent.putExtra("programmesSlug", episode.getProgramme_slug());
                        mIntent.putExtra("episodeSlug", episode.getSlug());
                        // The literal string "Null" marks that no clip is chosen, so the detail
                        // page is keyed by the episode slug.
                        mIntent.putExtra("clipSlug", "Null");
                        mIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
                        mActivity.startActivity(mIntent);
                    }
                    else {
                        // Tablet clicks only act when the search screen is TabSearchActivity;
                        // under any other host nothing happens.
                        if(mActivity instanceof TabSearchActivity){
                            Intent mIntent = new Intent();
                            mIntent.putExtra("programmesSlug", episode.getProgramme_slug());
                            mIntent.putExtra("episodeSlug", episode.getSlug());
                            mIntent.putExtra("clipSlug", "Null");
                            mIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
                            // The result code comes from Util.getTabSearchProgrammesRequestCode,
                            // and the caller receives these extras in onActivityResult after
                            // finish.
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
        // Row count equals the result list size, with no header or empty row.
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
