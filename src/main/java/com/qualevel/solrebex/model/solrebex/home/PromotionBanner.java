package com.qualevel.solrebex.model.solrebex.home;

import android.content.Context;
import android.net.Uri;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.banner.Image;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Java serialization also needs the classes of image and epg to be Serializable whenever they are
 * non-null.
 */
public class PromotionBanner implements Serializable {

    Image image;

    String slug;
    String tagline;
    String subTagline;
    String target;
    String navigationType;
    /** The airing the banner promotes, if any. */
    EPG epg;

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

    /**
     * Where a tap goes: a web address (opened in the web page screen) or an in-app path (mapped
     * by Util.redirection); null when the banner has no target.
     */
    public String getNavTarget() {
        return target;
    }

    /**
     * The target as a web page for this user: a path is put under the web link endpoint saved
     * from the version reply, and a signed-in user's id is added as the userId parameter.
     */
    public String getTargetWithUserId(User user, Context context) {
        String url = target;
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String endpoint = Util.getWeblinkPreference(context, context.getString(R.string.key__endpoint), Constants.getWebEndpoint());
            url = endpoint + (url.startsWith("/") ? "" : "/") + url;
        }
        if (user != null && user.isLogined()) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("userId", user.userId).build().toString();
        }
        return url;
    }

    /**
     * When the promoted airing starts, e.g. "Today 21:30", "Tomorrow 21:30" or "Sat 21:30"; ""
     * when the banner has no airing or it has already started.
     */
    public String getEPGDependedStr(Context context) {
        if (epg == null || epg.getStart() <= Util.getCurrentTimeInLong()) {
            return "";
        }
        String time = Util.getStrTime(epg.getStart());
        if (Util.isToday(epg.getStart())) {
            return context.getString(R.string.banner__airs_today, time);
        } else if (Util.isTomorrow(epg.getStart())) {
            return context.getString(R.string.banner__airs_tomorrow, time);
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Util.getCurrentLocale(context));
        dayFormat.setTimeZone(Constants.getTimeZone());
        return context.getString(R.string.banner__airs_on_day, dayFormat.format(new Date(epg.getStart())), time);
    }
}
