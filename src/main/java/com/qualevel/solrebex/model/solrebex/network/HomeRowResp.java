package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Programme;

import java.util.List;

/**
 * Reply of the TV home rows call (GET /home): the home page's rows, top to bottom. Each row has a
 * title and one kind of item: live channels, episodes or programmes.
 */
public class HomeRowResp {
    public List<Row> rows;

    public static class Row {
        public String title;
        public List<Channel> channels;
        public List<Episode> episodes;
        public List<Programme> programmes;
    }
}
