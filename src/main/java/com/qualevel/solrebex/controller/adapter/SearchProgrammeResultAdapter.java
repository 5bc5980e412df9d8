/*
 * Lists programme search results, binding each HotProgramme in mResultList to a ProgramItemView
 * row. Unlike the episode and clip search adapters, there is no underline calculation; the row
 * receives its position, the item and a fixed true flag. A click on a phone opens
 * ProgramDetailsActivity for the programme's slug. On a tablet hosted by TabSearchActivity, the
 * same extras are set as the result and the search screen finishes.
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
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.program.ProgramItemView;

import java.util.List;

public class SearchProgrammeResultAdapter extends RecyclerView.Adapter {

    //LOCAL
    private static String TAG = SearchProgrammeResultAdapter.class.getSimpleName();

    //MODEL
    List<HotProgramme> mResultList;
    /**
     * Provides the context for new item views and is the activity that launches the detail page or
     * returns the result.
     */
    Activity mActivity;
    User mUser;

    public SearchProgrammeResultAdapter(Activity activity, User mUser, List<HotProgramme> mResultList) {
        this.mActivity = activity;
        this.mUser = mUser;
        this.mResultList = mResultList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ProgramItemView mSearchEpisodeItemView = new ProgramItemView(mActivity);
        mSearchEpisodeItemView.setLayoutParams(mParams);
        SearchProgramItemViewHolder mSearchEpisodeItemViewHolder = new SearchProgramItemViewHolder(mSearchEpisodeItemView);
        return mSearchEpisodeItemViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mViewHolder, final int position) {
        // Position indexes the caller's list directly and must be within 0..getItemCount()-1.
        final HotProgramme result = mResultList.get(position);

        if (mViewHolder instanceof SearchProgramItemViewHolder)
        {
            //program grid
            ((SearchProgramItemViewHolder)mViewHolder).programItemView.bindModel(position, result, true);
            ((SearchProgramItemViewHolder)mViewHolder).programItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Constants.isTablet)
                    {
                        Intent mIntent = new Intent();
                        mIntent.setClass(mActivity, ProgramDetailsActivity.class);
                        // Only the programme slug identifies the target; the episode and clip
                        // extras carry the literal string "Null".
                        mIntent.putExtra("programmesSlug", result.getSlug());
                        mIntent.putExtra("episodeSlug", "Null");
                        mIntent.putExtra("clipSlug", "Null");
                        // The source extra records that the detail page was reached from search.
                        mIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
                        mActivity.startActivity(mIntent);
                    }
                    else{
                        // On a tablet with any other host activity the click has no effect.
                        if(mActivity instanceof TabSearchActivity){
                            Intent mIntent = new Intent();
                            mIntent.putExtra("programmesSlug", result.getSlug());
                            mIntent.putExtra("episodeSlug", "Null");
                            mIntent.putExtra("clipSlug", "Null");
                            mIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
                            // The request-code value from Util is used as the result code, which
                            // the caller checks in onActivityResult.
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
        // The count tracks the current list, so an empty result list shows no rows.
        return mResultList.size();
    }

    private class SearchProgramItemViewHolder extends RecyclerView.ViewHolder
    {
        ProgramItemView programItemView;
        public SearchProgramItemViewHolder(ProgramItemView mItemView)
        {
            super(mItemView);
            this.programItemView = mItemView;
        }
    }
}
