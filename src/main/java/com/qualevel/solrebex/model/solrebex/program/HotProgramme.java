/*
 * Holds a featured programme's summary (slug, title, images, latest Fresh entry, target and meta)
 * and can turn it into a Programme. The slug, title and image getters return the literal text
 * "Null" for missing values, while getFresh, getAvatar, get__target and getProgrammeMeta return
 * the raw fields, which may be null.
 */
package com.qualevel.solrebex.model.solrebex.program;

import com.qualevel.solrebex.model.solrebex.Target;

public class HotProgramme {
    String slug;
    Target __target;
    String title;
    Fresh fresh;
    String landscapeImage;
    String avatar;
    ProgrammeMeta programmeMeta;

    @Override
    public String toString() {
        return "HotProgramme{" +
                "slug='" + slug + '\'' +
                ", __target=" + __target +
                ", title='" + title + '\'' +
                ", fresh=" + fresh +
                ", landscapeImage='" + landscapeImage + '\'' +
                ", avatar='" + avatar + '\'' +
                ", programmeMeta='" + programmeMeta + '\'' +
                '}';
    }

    public String getLandscapeImage() {
        // Avatar wins over landscapeImage: with avatar "a.jpg" and landscapeImage "b.jpg" it
        // returns "a.jpg"; with avatar null it returns "b.jpg"; with both null it returns "Null".
        return avatar != null ? avatar: landscapeImage != null ? landscapeImage: "Null";
    }

    public String getSlug() {
        return slug != null ? slug: "Null";
    }

    public Fresh getFresh() {
        return fresh;
    }

    public Target get__target() {
        return __target;
    }

    public String getTitle() {
        return title != null ? title: "Null";
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLandscapeImage(String landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public void setFresh(Fresh fresh) {
        this.fresh = fresh;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void set__target(Target __target) {
        this.__target = __target;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Copies only slug, title, landscapeImage and avatar, as raw fields, so nulls stay null in the
     * new Programme; fresh, __target and programmeMeta are not carried over.
     */
    public Programme toProgramme() {
        Programme pro = new Programme();
        pro.setSlug(this.slug);
        pro.setTitle(this.title);
        pro.setLandscapeImage(this.landscapeImage);
        pro.setAvatar(this.avatar);
        return pro;
    }

    public ProgrammeMeta getProgrammeMeta() {
        return programmeMeta;
    }
}
