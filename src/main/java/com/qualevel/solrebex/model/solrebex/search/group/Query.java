/*
 * Holds only a language string, null until assigned, and prints it quoted in toString.
 */
package com.qualevel.solrebex.model.solrebex.search.group;

public class Query {
    public String lang;

    @Override
    public String toString() {
        return "Query{" +
                "lang='" + lang + '\'' +
                '}';
    }
}
