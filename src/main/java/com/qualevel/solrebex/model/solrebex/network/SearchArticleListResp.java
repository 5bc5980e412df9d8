/*
 * Article search response: the matching Articles in result plus Params and Query objects. toString
 * labels it SearchListResp.
 */
package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.model.solrebex.search.list.Params;
import com.qualevel.solrebex.model.solrebex.search.list.Query;

import java.util.List;

public class SearchArticleListResp {

    public List<Articles> result;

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
