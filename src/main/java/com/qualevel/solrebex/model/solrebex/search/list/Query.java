/*
 * Public holder for a language string and two ints named skip and limit, which stay zero unless
 * assigned.
 */
package com.qualevel.solrebex.model.solrebex.search.list;

public class Query {
    public String lang;
    public int skip;
    public int limit;

    @Override
    public String toString() {
        return "Query{" +
                "lang='" + lang + '\'' +
                ", skip=" + skip +
                ", limit=" + limit +
                '}';
    }
}
