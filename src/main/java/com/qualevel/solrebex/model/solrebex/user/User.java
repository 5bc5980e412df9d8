package com.qualevel.solrebex.model.solrebex.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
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

    @Inject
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

    /**
     * The profile photo, or the literal "Null" when there is none.
     */
    public String getPhotoUrl() {
        return photoUrl == null ? "Null" : photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    // ------ chases: programmes the user follows, keyed by programme slug ------

    public boolean chaseIsExist(String slug) {
        return findChase(slug) != null;
    }

    /**
     * Follows the programme, or updates the notify flag of an existing chase, and saves.
     */
    public void addChases(String slug, boolean notify) {
        Chase chase = findChase(slug);
        if (chase == null) {
            chase = new Chase();
            chase.programme = new Programme();
            chase.programme.setSlug(slug);
            chases.add(0, chase);
        }
        chase.notify_before_start = notify;
        commit();
    }

    public void removeChases(String slug) {
        Chase chase = findChase(slug);
        if (chase != null) {
            chases.remove(chase);
            commit();
        }
    }

    private Chase findChase(String slug) {
        if (chases == null || slug == null) return null;
        for (Chase chase : chases) {
            if (chase.programme != null && slug.equals(chase.programme.getSlug())) return chase;
        }
        return null;
    }

    // ------ bookings: EPG slots the user is reminded of, by EPG slug ------

    public boolean bookingIsExist(String slug) {
        return bookings != null && bookings.contains(slug);
    }

    public void addBookings(String slug) {
        if (!bookingIsExist(slug)) {
            bookings.add(slug);
            commit();
        }
    }

    public void removeBookings(String slug) {
        if (bookings != null && bookings.remove(slug)) {
            commit();
        }
    }

    // ------ watch history, newest first ------

    /**
     * The history entry of the video with this slug, or null when it was never watched.
     */
    public History historyIsExist(String slug) {
        if (histories == null || slug == null) return null;
        for (History history : histories) {
            if (history.video != null && slug.equals(history.video.getSlug())) return history;
        }
        return null;
    }

    /**
     * Records that the episode was watched up to lastStopAt (seconds) at watchedOn (epoch ms):
     * the entry moves to the front of the list, and the user is saved.
     */
    public void addHistories(Episode episode, long lastStopAt, long watchedOn) {
        History history = historyIsExist(episode.getSlug());
        if (history != null) {
            histories.remove(history);
        } else {
            history = new History();
        }
        history.video = episode;
        history.last_stop_at = lastStopAt;
        history.last_watch_on = watchedOn;
        histories.add(0, history);
        commit();
    }

    /**
     * The most recently watched entry among the programme's episodes and clips, or null.
     */
    public History getLatestHistoryEpisodeInProgramme(String programmeSlug) {
        History latest = null;
        if (histories == null || programmeSlug == null) return null;
        for (History history : histories) {
            if (history.video != null && programmeSlug.equals(history.video.getProgramme_slug())
                    && (latest == null || history.last_watch_on > latest.last_watch_on)) {
                latest = history;
            }
        }
        return latest;
    }
}
