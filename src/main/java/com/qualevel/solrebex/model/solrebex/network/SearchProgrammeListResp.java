package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.search.list.Params;
import com.qualevel.solrebex.model.solrebex.search.list.Query;

import java.util.List;

/**
 * Description: Search results as a programme list
 */

public class SearchProgrammeListResp {
    /**
     * Same shape as SearchEpisodeListResp with search.list Params and Query, but result holds
     * HotProgramme (the list item the search rows bind) instead of Episode.
     */
    public Params params;
    public Query query;
    public List<HotProgramme> result;

    @Override
    public String toString() {
        return "SearchListResp{" +
                "params=" + params +
                ", query=" + query +
                ", result=" + result +
                '}';
    }
}
