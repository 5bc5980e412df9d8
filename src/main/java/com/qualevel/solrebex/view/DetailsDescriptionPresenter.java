/*
 * Fills the title and subtitle of a Leanback details description for two kinds of item. An Episode
 * shows its programme title, then either its episode number or its on-air day and month, followed
 * by the episode name. A Channel shows its current programme with a start–end time range, then the
 * title of the programme after it, or just the channel name when no programme is current. Channel
 * times go through one static formatter built from a string resource and the zone from Constants.
 */
package com.qualevel.solrebex.view;

import android.content.Context;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    /**
     * Static, so every instance shares it, and each constructor call replaces it with one built
     * from that instance's context; only the Channel branch reads it.
     */
    private static SimpleDateFormat sDateFormat;
    private Context context;

    public DetailsDescriptionPresenter(Context context)
    {
        this.context = context;
        sDateFormat = new SimpleDateFormat(
                context.getResources().getString(R.string.epg__time_format), Locale.getDefault());
        sDateFormat.setTimeZone(Constants.getTimeZone());
    }

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {

        // Items that are neither Episode nor Channel leave the holder's views untouched.
        if(item instanceof Episode)
        {
            Episode episode = (Episode)item;

            viewHolder.getTitle().setText(episode.getProgram_title());

            String episodeMeta;
            // Episode number 0 means there is no number to show, so the on-air date is used
            // instead.
            if(episode.getEpisodeNum()!=0)
            {
                episodeMeta = String.format(context.getResources().getString(R.string.program_hot__episodeno), Integer.toString(episode.getEpisodeNum()));
            }
            else
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(episode.getOnAirStartDate());
                SimpleDateFormat sdf;
                // Pattern "d/L" gives the day, then the numeric month, so an on-air time of 5
                // March becomes "5/3"; only the locale depends on the language setting.
                if(Util.getCurrentLanguage(context).equals(context.getString(R.string.sp__zhhk)))
                    sdf = new SimpleDateFormat("d/L", Locale.TRADITIONAL_CHINESE);
                else
                    sdf = new SimpleDateFormat("d/L", Locale.ENGLISH);
                episodeMeta = sdf.format(calendar.getTime());
            }


            String episodeMetaName = episodeMeta+" - "+episode.getEpisodeNameU3();
            viewHolder.getSubtitle().setText(episodeMetaName);
        }
        else if(item instanceof Channel)
        {
            Channel channel = (Channel)item;

            if(channel.getCurrentEPG()!=null)
            {
                Date startDate = new Date(channel.getCurrentEPG().getStart());
                Date endDate = new Date(channel.getCurrentEPG().getEnd());

                viewHolder.getTitle().setText(String.format(context.getString(R.string.player__live_current_programme), channel.getCurrentEPG().getProgram_title(), sDateFormat.format(startDate), sDateFormat.format(endDate)));

                List<EPG> epgs = channel.getEpgs();
                String nextProgramTitle = "";

                if (epgs != null && epgs.size() > 0) {
                    // Takes the entry after the current one. When the current one is last, the
                    // title stays empty; when indexOf returns -1, index 0 is taken, so the first
                    // entry's title is shown.
                    int currentEPGIndex = epgs.indexOf(channel.getCurrentEPG());
                    if (currentEPGIndex + 1 < epgs.size()) {
                        nextProgramTitle = epgs.get(currentEPGIndex + 1).getProgram_title();
                    }
                }
                viewHolder.getSubtitle().setText(String.format(context.getString(R.string.player__live_play_next), nextProgramTitle));

            }
            else
            {
                // With no current programme, the card falls back to the channel name and clears
                // the subtitle.
                viewHolder.getTitle().setText(channel.getName());
                viewHolder.getSubtitle().setText(null);
            }
        }
    }
}
