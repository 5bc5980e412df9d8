/*
 * Keeps the signed-in user's state in one private preferences group: a stored session JSON, a user
 * id, and a comma-separated list of booked EPG ids. The single shared User holds no fields of its
 * own and reads every value fresh from SharedPreferences, so each call needs a Context. Adding or
 * removing bookings rewrites the list and sets the reload flag to "1". The auth header comes from
 * parsing the session JSON with Gson.
 */
package com.solrebex.widget.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class User {

    private static User instance;
    private static String DefaultPreference_Group = "group.tv.viu.solrebex";
    private static String DEFAULT_PREFERENCE_SESSION = "DEFAULT_PREFERENCE_SESSION";
    private static String DEFAULT_PREFERENCE_USER_ID = "DEFAULT_PREFERENCE_USER_ID";
    private static String DEFAULT_PREFERENCE_EPGS = "DEFAULT_PREFERENCE_EPGS";
    private static String DEFAULT_PREFERENCE_IS_NEED_RELOAD = "DEFAULT_PREFERENCE_IS_NEED_RELOAD";

    private User(){

    }

    /**
     * Creates the instance lazily, without synchronization.
     */
    public static User getInstance() {

        if (instance == null) {
            instance = new User();
        }

        return instance;
    }


    public boolean isLogined(Context context) {

        String session = getPreferences(context).getString(this.DEFAULT_PREFERENCE_SESSION, null);

        // An empty session string counts as logged out, the same as a missing key.
        if (session != null && !session.equals("")) {
            return true;
        }

        return false;
    }

    public void addBookings(Context context, String epg) {

        String epgs = getPreferences(context).getString(this.DEFAULT_PREFERENCE_EPGS, null);
        // Duplicates are not checked, so adding "a" to "a" stores "a,a"; removeBookings later
        // drops both entries.
        if (epgs != null && !epgs.equals(""))
            epgs = epgs + "," + epg;
        else {
            epgs = epg;  // add first item
        }
        // Each getEditor call opens a new editor, so the list and the reload flag are committed as
        // two separate writes.
        getEditor(context).putString(this.DEFAULT_PREFERENCE_EPGS, epgs).commit();
        getEditor(context).putString(this.DEFAULT_PREFERENCE_IS_NEED_RELOAD, "1").commit();
    }

    public void removeBookings(Context context, String epg) {


        String epgs = getPreferences(context).getString(this.DEFAULT_PREFERENCE_EPGS, null);
        // When the list is missing or empty, nothing is written and the reload flag is left
        // unchanged.
        if (epgs != null && !epgs.equals("")) {
            // Removes every entry equal to epg, so removing "a" from "a,b" leaves "b".
            StringBuilder kept = new StringBuilder();
            for (String item : epgs.split(",")) {
                if (!item.equals(epg)) {
                    if (kept.length() > 0) kept.append(",");
                    kept.append(item);
                }
            }
            epgs = kept.toString();
            getEditor(context).putString(this.DEFAULT_PREFERENCE_EPGS, epgs).commit();
            getEditor(context).putString(this.DEFAULT_PREFERENCE_IS_NEED_RELOAD, "1").commit();
        }
    }

    public String getAuthHeader(Context context) {

        String sessionJson = getPreferences(context).getString(this.DEFAULT_PREFERENCE_SESSION, null);

        if (sessionJson != null && !sessionJson.equals("")) {
            // If the JSON has no access_token, the field stays null and the method falls through
            // to return "".
            User.Session session =  new Gson().fromJson(sessionJson, User.Session.class);

            String access_token = session.access_token;
            if (access_token != null && !access_token.equals("")) {
                return "Bearer " + session. access_token;
            }
        }
        return "";
    }

    public boolean bookingIsExist(Context context, String epg) {
        if (!isLogined(context)) {
            return false;
        }

        String epgs = getPreferences(context).getString(this.DEFAULT_PREFERENCE_EPGS, null);
        if (epgs != null && !epgs.equals("")) {
            // Only whole entries match, so "12" is not found in "112,3".
            return Arrays.asList(epgs.split(",")).contains(epg);
        }
        return false;
    }

    public String getUserId(Context context) {

        String userId = getPreferences(context).getString(this.DEFAULT_PREFERENCE_USER_ID, "");
        if (userId == null)
            return "";

        return userId;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(this.DefaultPreference_Group, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Only access_token is read from the stored JSON; Gson skips any other fields it contains.
     */
    class Session {

        @Expose
        public String  access_token;
    }

}
