/*
 * Search response giving its results as an episode list, with the search.list params and query
 * returned alongside.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.search.list.Params;
import com.qualevel.solrebex.model.solrebex.search.list.Query;

import java.util.List;

/**
 * Description: Search results as an episode list
 */
public class SearchEpisodeListResp {
    public Params params;
    public Query query;
    public List<Episode> result;

    /**
     * Uses the label SearchListResp, the same label SearchProgrammeListResp prints, so a log line
     * alone does not tell the two apart.
     */
    @Override
    public String toString() {
        return "SearchListResp{" +
                "params=" + params +
                ", query=" + query +
                ", result=" + result +
                '}';
    }
}
