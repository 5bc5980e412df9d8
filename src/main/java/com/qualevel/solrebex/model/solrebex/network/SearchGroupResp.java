package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.search.group.Params;
import com.qualevel.solrebex.model.solrebex.search.group.Query;
import com.qualevel.solrebex.model.solrebex.search.group.Result;

import java.util.List;

/**
 * Description: Search results grouped
 */
public class SearchGroupResp {

    /**
     * Params, Query and Result come from search.group. This Result is not the
     * com.qualevel.solrebex.model.solrebex.Result used by the upsert responses.
     */
    public Params params;

    /** query result */
    public List<Result> result;

    public Query query;

    @Override
    public String toString() {
        return "SearchGroupResp{" +
                "params=" + params +
                ", query=" + query +
                ", result=" + result +
                '}';
    }
}
