package com.qualevel.solrebex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.qualevel.solrebex.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * App-wide helpers: preferences, language, device identity and request signing.
 */
public class Util {

    private static final String PREF_SESSION = "PREF_SESSION";
    private static final Random random = new Random();

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void savePreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Switches are stored as the strings sp__true and sp__false; anything else reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getString(R.string.sp__true).equals(getPreference(context, key, context.getString(R.string.sp__false)));
    }

    /**
     * The UI language the user chose, sp__zhhk (the default) or sp__enhk. It is also the
     * Accept-Language of every API call.
     */
    public static String getCurrentLanguage(Context context) {
        return getPreference(context, context.getString(R.string.sp__language), context.getString(R.string.sp__zhhk));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The video host's session id of this installation, made once and kept.
     */
    public static String getSession(Context context) {
        String session = getPreference(context, PREF_SESSION, null);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
            savePreference(context, PREF_SESSION, session);
        }
        return session;
    }

    /**
     * A fresh reference for one call to the video host: the time to the second and six random
     * digits.
     */
    public static String getCallReferenceNumber() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
    }

    /**
     * Signs a call: the SHA-1 hex of the timestamp, the slug it is about ("" for none) and the user
     * id or access token.
     */
    public static String getNonce(String timestamp, String slug, String userIdOrToken) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((timestamp + ":" + slug + ":" + userIdOrToken).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seconds to milliseconds.
     */
    public static long getTimeInMills(long seconds) {
        return seconds * 1000;
    }

    /**
     * Head of the article pages: scales to the screen width and keeps images inside it.
     */
    public static String getWebviewHeader() {
        return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img,iframe{max-width:100%;height:auto;}body{margin:8px;word-wrap:break-word;}</style>";
    }
}
