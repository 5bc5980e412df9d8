package com.qualevel.solrebex.model.solrebex.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone and tablet user: who is signed in, their profile, switches, chases, bookings and
 * watch history. Each new User reads the saved state (JSON under PREF_USER); commit() saves it.
 */
public class User {
    public String userId;
    public String first;
    public String email;
    public String birthday;
    String photoUrl;
    public boolean edm;
    public boolean live_remainders;
    public boolean update_remainders;
    public boolean promotion_messages;
    public List<Chase> chases = new ArrayList<>();
    public List<String> bookings = new ArrayList<>();
    public List<History> histories = new ArrayList<>();

    private transient SharedPreferences sharedPreferences;

    public User(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        User saved = new Gson().fromJson(sharedPreferences.getString(Constants.PREF_USER, null), User.class);
        if (saved != null) {
            userId = saved.userId;
            first = saved.first;
            email = saved.email;
            birthday = saved.birthday;
            photoUrl = saved.photoUrl;
            edm = saved.edm;
            live_remainders = saved.live_remainders;
            update_remainders = saved.update_remainders;
            promotion_messages = saved.promotion_messages;
            if (saved.chases != null) chases = saved.chases;
            if (saved.bookings != null) bookings = saved.bookings;
            if (saved.histories != null) histories = saved.histories;
        }
    }

    public boolean isLogined() {
        return userId != null && !userId.isEmpty();
    }

    /**
     * Takes the profile of a successful login reply; bookings are kept, as the reply has none.
     */
    public User setLoginResponse(Context context, LoginResp response) {
        UserResult result = response.result;
        first = result.name != null ? result.name.first : null;
        email = result.email;
        birthday = result.birthday;
        photoUrl = result.photo != null ? result.photo.url : result.avatar;
        edm = result.edm;
        live_remainders = result.live_remainders;
        update_remainders = result.update_remainders;
        promotion_messages = result.promotion_messages;
        chases = result.chases != null ? result.chases : new ArrayList<Chase>();
        histories = result.histories != null ? result.histories : new ArrayList<History>();
        return this;
    }

    public User commit() {
        sharedPreferences.edit().putString(Constants.PREF_USER, new Gson().toJson(this)).commit();
        return this;
    }

    /**
     * Forgets the user and all their state, saved state included.
     */
    public User logout(Context context) {
        userId = null;
        first = null;
        email = null;
        birthday = null;
        photoUrl = null;
        edm = live_remainders = update_remainders = promotion_messages = false;
        chases = new ArrayList<>();
        bookings = new ArrayList<>();
        histories = new ArrayList<>();
        sharedPreferences.edit().remove(Constants.PREF_USER).commit();
        return this;
    }
}
