/*
 * Holds the search keyword; getKeyword returns the literal string "Null" instead of null when no
 * keyword is set.
 */
package com.qualevel.solrebex.model.solrebex.search.group;

public class Params {
    String keyword;

    @Override
    public String toString() {
        return "Params{" +
                "keyword='" + keyword + '\'' +
                '}';
    }

    public String getKeyword() {
        return null == keyword ? "Null" : keyword;
    }
}
