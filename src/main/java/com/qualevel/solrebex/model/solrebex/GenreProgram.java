/*
 * Plain record for a programme listed under a genre, with every field public and mutable, and a
 * toString that prints each of them. Every field except episodeCount is a String, including
 * displayOrder and the image heights and widths. Sorting or sizing by those fields therefore needs
 * parsing first.
 */
package com.qualevel.solrebex.model.solrebex;

public class GenreProgram {
    public String _id;
    public String image;
    /**
     * The only numeric field, which is 0 when not set.
     */
    public int episodeCount;
    public String paymentType;
    public String languages;
    public String libId;
    /**
     * Because this is a String, ordering by it compares text, so "10" sorts before "9".
     */
    public String displayOrder;
    public String description;
    public String synopsis;
    /**
     * There are two image slots, and each keeps its path, height and width as strings.
     */
    public String hdImg2PathHeight;
    public String hdImg2PathWidth;
    public String hdImg2Path;
    public String hdImg1PathHeight;
    public String hdImg1PathWidth;
    public String hdImg1Path;
    public String name;

    @Override
    public String toString() {
        return "GenreProgram{" +
                "_id='" + _id + '\'' +
                ", image='" + image + '\'' +
                ", episodeCount=" + episodeCount +
                ", paymentType='" + paymentType + '\'' +
                ", languages='" + languages + '\'' +
                ", libId='" + libId + '\'' +
                ", displayOrder='" + displayOrder + '\'' +
                ", description='" + description + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", hdImg2PathHeight='" + hdImg2PathHeight + '\'' +
                ", hdImg2PathWidth='" + hdImg2PathWidth + '\'' +
                ", hdImg2Path='" + hdImg2Path + '\'' +
                ", hdImg1PathHeight='" + hdImg1PathHeight + '\'' +
                ", hdImg1PathWidth='" + hdImg1PathWidth + '\'' +
                ", hdImg1Path='" + hdImg1Path + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
