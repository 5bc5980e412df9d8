/*
 * Tutorial entry that keeps its title, description and small text as strings and gifImage as an
 * int. toString prints all four fields.
 */
package com.qualevel.solrebex.model.custom;

public class TutorialItem {

    public String description;

    public String title;

    public int gifImage;

    public String smalltext;

    @Override
    public String toString() {
        return "TutorialItem{" +
                "description=" + description +
                ", title='" + title + '\'' +
                ", gifImage=" + gifImage +
                ", smalltext='" + smalltext + '\'' +
                '}';
    }
}
