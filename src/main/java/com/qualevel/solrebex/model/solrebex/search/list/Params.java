/*
 * Public holder for a keyword and a type, both null until assigned; toString prints them quoted.
 */
package com.qualevel.solrebex.model.solrebex.search.list;

public class Params {
    public String keyword;
    public String type;

    @Override
    public String toString() {
        return "Params{" +
                "keyword='" + keyword + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
