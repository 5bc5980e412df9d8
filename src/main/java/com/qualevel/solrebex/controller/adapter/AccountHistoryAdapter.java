/*
 * Lists the History entries of a User built from the hosting activity, one HistoryItemView created
 * in code per row. Tapping a row first checks the video's off-air time, and once it has passed
 * only an alert is shown. Otherwise the programme slug, the episode or clip slug, and last_stop_at
 * as the start position go to programme details. On phones that screen is started, and on tablets
 * the values are returned as the activity result.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.account.HistoryItemView;

import java.util.Calendar;
import java.util.List;

import roboguice.RoboGuice;

public class AccountHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    User user;
    Activity context;

    List<History> historyList;

    public AccountHistoryAdapter(Activity context) {
        // RoboGuice fills the injected fields first; a new User is then built from the activity
        // and its histories list kept, so the rows show that list as it stood at construction.
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        this.context = context;

        user = new User(this.context);
        historyList = user.histories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is created without a parent, so its size is set here: full width, with height
        // fitting its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        HistoryItemView historyItemView = new HistoryItemView(context);
        historyItemView.setLayoutParams(layoutParams);
        return new HistoryItemViewHolder(historyItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final History history = historyList.get(position);
        ((HistoryItemViewHolder) holder).historyItemView.bindModel(history);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                // Both values are compared in epoch milliseconds. For example, off-air 1000 with
                // now 2000 shows the alert and opens nothing, while equal values still open the
                // video.
                if (history.video.getOffAirDate() < calendar.getTimeInMillis()) {
                    Util.showAlertDialog(context, context.getResources().getString(R.string.account__video_offair));
                } else {

                    if (!Constants.isTablet) {
                        Intent intent = new Intent();
                        intent.setClass(context, ProgramDetailsActivity.class);
                        intent.putExtra("programmesSlug", history.video.getProgramme_slug());
                        // Only one of episodeSlug and clipSlug is set, chosen by isEpisode.
                        if (history.video.isEpisode())
                            intent.putExtra("episodeSlug", history.video.getSlug());
                        else
                            intent.putExtra("clipSlug", history.video.getSlug());
                        // last_stop_at is passed so details can resume where viewing stopped.
                        intent.putExtra("startPosition", history.last_stop_at);
                        intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.History);
                        context.startActivity(intent);

                    } else {
                        // On tablets the selection is handed back to the calling activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("programmesSlug", history.video.getProgramme_slug());
                        if (history.video.isEpisode())
                            returnIntent.putExtra("episodeSlug", history.video.getSlug());
                        else
                            returnIntent.putExtra("clipSlug", history.video.getSlug());
                        returnIntent.putExtra("startPosition", history.last_stop_at);
                        returnIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.History);
                        // The result is set before finish() so it goes back with the closing
                        // activity.
                        context.setResult(Activity.RESULT_OK, returnIntent);
                        context.finish();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Keeps a typed reference so binding reaches the HistoryItemView without casting itemView.
     */
    public class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        protected HistoryItemView historyItemView;

        public HistoryItemViewHolder(HistoryItemView historyItemView) {
            super(historyItemView);
            this.historyItemView = historyItemView;
        }
    }
}
