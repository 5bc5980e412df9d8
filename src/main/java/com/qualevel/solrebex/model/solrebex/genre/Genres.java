/*
 * Genre entry with id, slug, name and node id. Each getter returns the string "Null" in place of
 * null, while toString prints the raw values.
 */
package com.qualevel.solrebex.model.solrebex.genre;

public class Genres {

    String genreId;
    String slug;

    String name;
    String nodeId;

    @Override
    public String toString() {
        return "Genres{" +
                "genreId='" + genreId + '\'' +
                ", slug='" + slug + '\'' +
                ", name='" + name + '\'' +
                ", nodeId='" + nodeId + '\'' +
                '}';
    }

    public String getName() {
        return name == null ? "Null" : name;
    }

    public String getNodeId() {
        return nodeId == null ? "Null" : nodeId;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public String getGenreId() {
        return genreId == null ? "Null" : genreId;
    }


}
