/*
 * Plain holder of an int count c plus a name and a type, all public and printed by toString.
 */
package com.qualevel.solrebex.model.solrebex.search.group;

public class Result {
    public int c;
    public String name;
    public String type;

    @Override
    public String toString() {
        return "Result{" +
                "c=" + c +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
