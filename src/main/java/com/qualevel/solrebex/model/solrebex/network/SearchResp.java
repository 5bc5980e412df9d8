package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.episode.Episode;

import java.util.List;

/**
 * Keyword search for the TV's global search: the matching episodes.
 */
public class SearchResp {
    public Result result;

    public static class Result {
        public List<Episode> episodes;
    }
}
