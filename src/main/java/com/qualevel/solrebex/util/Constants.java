package com.qualevel.solrebex.util;

import android.os.Build;

import java.util.TimeZone;

public class Constants {

    public static final String SOURCE_KEY = "SOURCE_KEY";
    public static final String GENRE_SLUG_KEY = "GENRE_ID_KEY";
    public static final String PREV_EPISODE_KEY = "PREV_EPISODE_KEY";

    public static final String PREF_USERINFO = "PREF_USERINFO";
    public static final String PREF_USER = "PREF_USER";
    public static final String PREF_COOKIES = "PREF_COOKIES";


    /**
     * 10 * 60 * 1000 = 600,000 ms, ten minutes. The long suffix keeps the product in long.
     */
    public static final long SLATE_REFRESH_INTERVAL = 10 * 60 * 1000L;
    public static final long CHANNELS_REFRESH_INTERVAL = 10 * 60 * 1000L;
    public static final long CHANNEL_EPG_REFRESH_INTERVAL = 10 * 60 * 1000L;

    /**
     * Mutable statics, not constants; any class can change them at runtime.
     */
    public static boolean isDebuging = false;
    public static boolean isTablet = true;

    public static String getWebEndpoint() {
        return "http://www.streamco.example";
    }

    public static String getAPIPath() {
        return "/production";
    }

    /**
     * The API host: the system property solrebex.api where it is set (a local stand-in server),
     * else the production host.
     */
    public static String getAPIEndpoints() {
        return System.getProperty("solrebex.api", "https://api.streamco.example");
    }

    /**
     * The web sign-in host: the version reply's sign-in paths (solrebex.url.*) are relative to it.
     * The API host serves the sign-in pages too.
     */
    public static String getLoginAPIEndpoint() {
        return getAPIEndpoints();
    }

    /**
     * The scheme of the video host calls; the host itself comes from the version reply. It
     * follows the API host's scheme.
     */
    public static String getVideoAPIEndpoint() {
        return getAPIEndpoints().substring(0, getAPIEndpoints().indexOf("://") + 3);
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone("Asia/Hong_Kong");
    }

    public static Boolean isForNowOne() {
        // Any model name starting with "BCM" counts, not one exact model.
        if (Build.MODEL.startsWith("BCM")) {
            return true;
        }
        return false;
    }

    public static Boolean isForMagicTV() {
        if (Build.BRAND.equals("MagicTV") && Build.DEVICE.equals("m9")) {
            return true;
        }
        return false;
    }

    /**
     * True when either device check matches.
     */
    public static Boolean isNeedBypassForceUpdate() {
        if (isForNowOne()) {
            return true;
        }
        if( isForMagicTV() ){
            return true;
        }
        return false;
    }
}
