package com.qualevel.solrebex.model.solrebex.topic;

import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Programme;

import java.util.List;

/**
 * A titled section of the tablet home: its videos first, then its programmes. Either list may be
 * null.
 */
public class Topic {
    public String title;
    public List<Episode> video;
    public List<Programme> programme;

    @Override
    public String toString() {
        return "Topic{title='" + title + "', video=" + video + ", programme=" + programme + '}';
    }
}
