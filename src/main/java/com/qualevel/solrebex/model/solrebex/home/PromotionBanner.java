package com.qualevel.solrebex.model.solrebex.home;

import com.qualevel.solrebex.model.solrebex.banner.Image;

import java.io.Serializable;

/**
 * Java serialization also needs the class of image to be Serializable whenever image is non-null.
 */
public class PromotionBanner implements Serializable {

    Image image;

    String slug;
    String tagline;
    String subTagline;
    String target;
    String navigationType;

    @Override
    public String toString() {
        return "PromotionBanner{" +
                "image=" + image +
                ", slug='" + slug + '\'' +
                ", tagline='" + tagline + '\'' +
                ", subTagline='" + subTagline + '\'' +
                ", target='" + target + '\'' +
                ", navigationType='" + navigationType + '\'' +
                '}';
    }

    public Image getImage() {
        return image;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    /**
     * Tagline and sub-tagline default to "" so they can be shown directly. slug, target and
     * navigationType default to the literal "Null" instead.
     */
    public String getSubTagline() {
        return subTagline == null ? "" : subTagline;
    }

    public String getTagline() {
        return tagline == null ? "" : tagline;
    }

    public String getTarget() {
        return target == null ? "Null" : target;
    }

    public String getNavigationType() {
        return navigationType == null ? "Null" : navigationType;
    }
}
