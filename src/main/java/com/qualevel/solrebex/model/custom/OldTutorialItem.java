/*
 * Tutorial entry whose four fields are all ints. Its toString output is labelled "TutorialItem",
 * the same label the string-based TutorialItem uses.
 */
package com.qualevel.solrebex.model.custom;

public class OldTutorialItem {

    public int description;

    public int title;

    public int resourcesid;

    public int smalltext;

    @Override
    public String toString() {
        return "TutorialItem{" +
                "description=" + description +
                ", title='" + title + '\'' +
                ", resourcesid=" + resourcesid +
                ", smalltext='" + smalltext + '\'' +
                '}';
    }
}
