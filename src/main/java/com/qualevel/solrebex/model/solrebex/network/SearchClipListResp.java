/*
 * Clip search response: the matching Episode list in result plus Params and Query objects.
 * toString labels it SearchListResp.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.search.list.Params;
import com.qualevel.solrebex.model.solrebex.search.list.Query;

import java.util.List;

public class SearchClipListResp {

    public List<Episode> result;

    public Params params;
    public Query query;

    @Override
    public String toString() {
        return "SearchListResp{" +
                "params=" + params +
                ", query=" + query +
                ", result=" + result +
                '}';
    }

}
