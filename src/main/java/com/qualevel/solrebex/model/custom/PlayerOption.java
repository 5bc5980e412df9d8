/*
 * One row of a player options list, made of an index, a type, a display name, a header flag and a
 * current-choice flag. toString prints all five fields.
 */
package com.qualevel.solrebex.model.custom;

public class PlayerOption {
    public int index;
    public String type;
    public boolean isHeader;
    public String name;

    @Override
    public String toString() {
        return "PlayerOption{" +
                "index=" + index +
                ", type='" + type + '\'' +
                ", isHeader='" + isHeader + '\'' +
                ", name='" + name + '\'' +
                ", isCurrent=" + isCurrent +
                '}';
    }

    public boolean isCurrent;
}
