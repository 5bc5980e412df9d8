/*
 * Keeps the signed-in user's id, tokens, birthday and three lists (histories, follow-ups, chases)
 * as one process-wide instance. The data is saved as JSON under the key "PREF_USERINFO" in the
 * default SharedPreferences. getInstance builds the instance once, its constructor loads whatever
 * JSON is stored, and commit writes back only the @Expose fields. Each list has a companion map
 * keyed by slug, rebuilt whenever the list is replaced, so lookups like chaseIsExist need no scan.
 * logout wipes everything and stores the empty state, and fetchUserProfile refreshes the birthday
 * from the server and commits it.
 */
package com.qualevel.solrebex.model.solrebex.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.qualevel.solrebex.controller.HomeScreenChannelHelper;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.UserProfileResp;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.SolreBexTracker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfo implements Parcelable{
    private static UserInfo INSTANCE;

    @Expose private String userId;
    @Expose private String accessToken;
    @Expose private String refreshToken;
    /**
     * Lists start empty rather than null, and these defaults remain when nothing is stored.
     */
    @Expose private List<History> histories = new ArrayList<>();
    @Expose private List<History> followUps = new ArrayList<>();
    @Expose private List<Chase> chases = new ArrayList<>();

    /**
     * Raw maps keyed by slug; after a setter or addToSet rebuilds them, their values are History
     * objects.
     */
    @Expose public HashMap historyMap = new HashMap();
    @Expose public HashMap followUpsMap = new HashMap();
    /**
     * Maps programme slug to its notify_before_start flag; addChases and removeChases change only
     * this map and leave the chases list as it is.
     */
    @Expose public HashMap<String, Boolean> chasesMap = new HashMap<>();
    private SharedPreferences sharedPreferences;
    @Expose private String birthday;

    /**
     * Private, so the only way to get an instance is getInstance; it copies fields from a
     * temporary UserInfo parsed out of preferences.
     */
    private UserInfo(Context context){
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // With no stored value, getString returns null, Gson then returns null, and the early
            // return keeps the empty defaults.
            UserInfo retrievedUserInfo = new Gson().fromJson(sharedPreferences.getString("PREF_USERINFO", null), UserInfo.class);

            if(null == retrievedUserInfo) return;

            userId = retrievedUserInfo.userId;
            accessToken = retrievedUserInfo.accessToken;
            refreshToken = retrievedUserInfo.refreshToken;
            userId = retrievedUserInfo.userId;
            histories = retrievedUserInfo.histories;
            followUps = retrievedUserInfo.followUps;
            chases = retrievedUserInfo.chases;
            historyMap = retrievedUserInfo.historyMap;
            chasesMap = retrievedUserInfo.chasesMap;
            followUpsMap = retrievedUserInfo.followUpsMap;
            birthday = retrievedUserInfo.birthday;

            // JSON written without one of the maps gives null here; addToSet then rebuilds all
            // three maps from the lists so later lookups find a map.
            if(null == historyMap || null == chasesMap || null == followUpsMap){
                addToSet();
            }
        }catch (Exception e){
            // Any failure while loading is printed and swallowed, leaving whatever fields were
            // copied before it.
            e.printStackTrace();
        }
    }

    /**
     * The Context is read only on the first call; later calls return the same object and ignore
     * their argument.
     */
    public static UserInfo getInstance(Context context){
        if(null == INSTANCE){
            INSTANCE = new UserInfo(context);
        }

        return INSTANCE;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", histories=" + histories +
                ", chases=" + chases +
                ", historyMap=" + historyMap +
                ", chasesMap=" + chasesMap +
                ", sharedPreferences=" + sharedPreferences +
                ", birthday=" + birthday +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public List<History> getHistories() {
        return histories;
    }

    /**
     * Replaces the list and rebuilds historyMap from scratch, keyed by each entry's video slug; if
     * two entries share a slug, the later one wins. A null or empty list leaves the map empty.
     * Nothing is persisted until commit is called.
     */
    public void setHistories(List<History> histories) {
        this.histories = histories;
        historyMap = new HashMap();

        if(null == histories || histories.size() == 0) return;

        for(int i = 0 ; i < histories.size() ; i++){
            History tmpHistory = histories.get(i);
            historyMap.put(tmpHistory.video.getSlug(), tmpHistory);
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public List<History> getFollowUps() {
        return followUps;
    }

    /**
     * Same rebuild as setHistories, applied to followUpsMap.
     */
    public void setFollowUps(List<History> followUps) {
        this.followUps = followUps;
        followUpsMap = new HashMap();

        if(null == followUps || followUps.size() == 0) return;

        for(int i = 0 ; i < followUps.size() ; i++){
            History tmpHistory = followUps.get(i);
            followUpsMap.put(tmpHistory.video.getSlug(), tmpHistory);
        }
    }

    public List<Chase> getChases() {
        return chases;
    }

    /**
     * Rebuilds chasesMap as slug to notify flag; if two chases share a programme slug, the later
     * flag wins. Not persisted until commit.
     */
    public void setChases(List<Chase> chases) {
        this.chases = chases;
        chasesMap = new HashMap<>();

        if(null == chases || chases.size() == 0) return;
        for(int i = 0 ; i < chases.size() ; i++){
            chasesMap.put(chases.get(i).programme.getSlug(), chases.get(i).notify_before_start);
        }
    }

    /**
     * Logged-in state depends only on userId being non-null, not on any token.
     */
    public boolean isLogined(){
        return userId != null;
    }

    /**
     * Rebuilds all three maps from the current lists and skips null or empty lists; only the
     * constructor calls it.
     */
    private void addToSet(){
        chasesMap = new HashMap();
        historyMap = new HashMap();
        followUpsMap = new HashMap();

        if(null != chases && chases.size() != 0){
            for(int i = 0 ; i < chases.size() ; i++){
                chasesMap.put(chases.get(i).programme.getSlug(), chases.get(i).notify_before_start);
            }
        }

        if(null != histories && histories.size() != 0){
            for(int i = 0 ; i < histories.size() ; i++){
                History tmpHistory = histories.get(i);
                historyMap.put(tmpHistory.video.getSlug(), tmpHistory);
            }
        }

        if(null != followUps && followUps.size() != 0){
            for(int i = 0 ; i < followUps.size() ; i++){
                History tmpHistory = followUps.get(i);
                followUpsMap.put(tmpHistory.video.getSlug(), tmpHistory);
            }
        }
    }

    /**
     * Clears identity, tokens, birthday and all lists and maps, then updates storage, the tracker
     * and the home screen channel. Returns this so calls can be chained.
     */
    public UserInfo logout(Context applicationContext) {
        userId = null;
        chases = null;

        accessToken = null;
        refreshToken = null;

        chases = new ArrayList<>();
        chasesMap = new HashMap<>();

        histories = new ArrayList<>();
        historyMap = new HashMap();

        followUps = new ArrayList<>();
        followUpsMap = new HashMap();
        birthday = null;

        // The key is removed and then commit writes the cleared state back under it, so afterwards
        // the stored JSON holds empty lists and no user id.
        sharedPreferences.edit().remove("PREF_USERINFO").commit();
        commit();
        SolreBexTracker.getInstance(applicationContext).setTrackerUserId(null);

        new HomeScreenChannelHelper(applicationContext.getApplicationContext()).displayHotProgrammes(new ArrayList<>());

        return this;
    }

    public void commit() {
        String userInfoStr = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        sharedPreferences.edit().putString("PREF_USERINFO", userInfoStr).commit();
    }

    /**
     * A null map counts as no chase, so the method returns false instead of throwing.
     */
    public boolean chaseIsExist(String slug){
        if(null == chasesMap){
            return false;
        }

        return chasesMap.containsKey(slug);
    }

    /**
     * Adds only a slug that is not yet present, so an existing notify flag is never overwritten;
     * it persists only when something changed.
     */
    public void addChases(String slug, boolean notify){
        if(!chaseIsExist(slug)){
            chasesMap.put(slug, notify);
            commit();
        }
    }

    /**
     * Removes and persists only if the slug is present; otherwise nothing is written.
     */
    public void removeChases(String slug){
        if(chaseIsExist(slug)){
            chasesMap.remove(slug);
            commit();

        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(new Gson().toJson(this));
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            String json = in.readString();
            // Builds a new object through Gson rather than getInstance, so it is separate from the
            // singleton and its sharedPreferences is null.
            return new Gson().fromJson(json, UserInfo.class);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public History getMatchFollowUp(Episode episode) {
        return getMatchItem(episode, getFollowUps());
    }

    public History getMatchHistory(Episode episode) {
        return getMatchItem(episode, getHistories());
    }

    /**
     * Linear scan that compares the episode's slug with each entry's video slug. The first match
     * in list order is returned, and a null list or no match returns null.
     */
    private History getMatchItem(Episode episode, List<History> list) {
        History history;

        if(list != null){
            for(int i = 0 ; i < list.size() ; i++){
                history = list.get(i);

                if(episode.getSlug().equals(history.video.getSlug())){
                    return history;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the singleton instead of using this, so the result always lands on the shared
     * instance.
     */
    public void fetchUserProfile(final Context context, final Callable onCompleteCallable, final Callable onErrorCallable){
        Log.d("UserInfo","fetchUserProfile() called");
        final UserInfo userInfo = UserInfo.getInstance(context);

        // Seconds since the epoch as text: 1234567 milliseconds gives "1234".
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        String nonce = null;

        try {
            // The nonce is derived from the timestamp, an empty string and the access token; if
            // encoding fails, the method returns without calling either callback.
            nonce = Util.getNonce(timestamp,"",userInfo.getAccessToken());
        } catch (UnsupportedEncodingException e) {
            return;
        }

        // The request runs on the io scheduler and its callbacks arrive on the Android main
        // thread; onBackpressureBuffer holds items that arrive faster than they are consumed.
        APIManagerV2.getInstance(context).getSolreBexService().retrieveUserProfileObservable("Bearer " + userInfo.getAccessToken(), timestamp, nonce)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserProfileResp>() {
                    // Exceptions thrown by either callback are caught and dropped, so they never
                    // reach the Rx chain.
                    @Override
                    public void onCompleted() {
                        if(onCompleteCallable != null){
                            try {
                                onCompleteCallable.call();
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(onErrorCallable != null){
                            try {
                                onErrorCallable.call();
                            } catch (Exception e1) {

                            }
                        }
                    }

                    @Override
                    public void onNext(UserProfileResp userProfileResp) {
                        // Only the birthday is taken from the response, and it is committed at
                        // once, before onCompleted runs.
                        UserInfo userInfo = UserInfo.getInstance(context);
                        userInfo.setBirthday(userProfileResp.user.birthday);
                        userInfo.commit();
                    }
                });
    }
}
