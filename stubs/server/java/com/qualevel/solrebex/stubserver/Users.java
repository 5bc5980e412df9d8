// Stands in for the app's content API: per-user state, tokens and TV sign-in codes, kept in memory.
package com.qualevel.solrebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.*;

import static com.qualevel.solrebex.stubserver.Catalog.obj;
import static com.qualevel.solrebex.stubserver.Catalog.str;

/**
 * Keeps users, tokens and TV sign-in codes in memory, seeding users from the catalogue's user
 * data. Tokens are random hex strings mapped to a user id; refresh drops the used refresh token
 * and all of that user's access tokens before issuing a new pair. A TV asks for a six-digit code
 * lasting five minutes, the web side pairs it with a user, and tvSignin reports no code or pending
 * as status 1, expiry as 2, and success as 0, removing the code and issuing tokens. The reply
 * methods turn user state into JSON through the catalogue's indexes.
 */
class Users {
    static final String DEFAULT_USER = "u1";

    static class User {
        String id, password, email, first, last, language, birthday = "";
        boolean promotion = true, live = true, update = true, edm = false;
        final Map<String, Boolean> chases = new LinkedHashMap<>();
        final Map<String, long[]> watches = new LinkedHashMap<>(); // video slug -> {last_stop_at s, last_watch_on ms}
        final Set<String> bookings = new LinkedHashSet<>();
        final List<String> devices = new ArrayList<>();
        JsonObject photo;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> access = new HashMap<>(), refresh = new HashMap<>();
    final Map<String, String[]> tvCodes = new HashMap<>(); // tvid -> {code, expires at ms, userId or null}
    final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    final Map<String, Object[]> files = new HashMap<>(); // path -> {content type, bytes}
    private final SecureRandom random = new SecureRandom();

    Users(Catalog catalog) {
        for (JsonElement e : catalog.userSeed) {
            User u = new Gson().fromJson(e, User.class);
            users.put(u.id, u);
        }
    }

    User find(String idOrEmail) {
        if (idOrEmail == null) return null;
        for (User u : users.values()) if (u.id.equals(idOrEmail) || u.email.equalsIgnoreCase(idOrEmail)) return u;
        return null;
    }

    String newToken(int bytes) {
        StringBuilder sb = new StringBuilder();
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String[] issueTokens(String userId) {
        String[] t = {newToken(16), newToken(16)};
        access.put(t[0], userId);
        refresh.put(t[1], userId);
        return t;
    }

    // Rotates: the old refresh token and the user's old access tokens stop working
    String[] refresh(String refreshToken) {
        String userId = refreshToken == null ? null : refresh.remove(refreshToken);
        if (userId == null) return null;
        access.values().removeAll(Collections.singleton(userId));
        return issueTokens(userId);
    }

    // TV sign-in: a code per device, paired by the web page, then traded for tokens
    String[] tvCode(String tvid) {
        String code = String.format("%06d", random.nextInt(1000000));
        String[] entry = {code, String.valueOf(System.currentTimeMillis() + 300000L), null};
        tvCodes.put(tvid, entry);
        return entry;
    }

    boolean pairTv(String code, String userId) {
        for (String[] e : tvCodes.values())
            if (e[0].equals(code) && Long.parseLong(e[1]) > System.currentTimeMillis()) {
                e[2] = userId;
                return true;
            }
        return false;
    }

    // LoginValidationResp: {params:{tvid}, result:LoginResult, access_token, refresh_token}
    JsonObject tvSignin(String tvid) {
        String[] e = tvCodes.get(tvid);
        JsonObject params = obj("tvid", tvid);
        if (e == null) return obj("params", params, "result", obj("status", 1, "msg", "No code issued", "isLogined", false));
        long left = (Long.parseLong(e[1]) - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            tvCodes.remove(tvid);
            return obj("params", params, "result", obj("status", 2, "msg", "Code expired", "code", e[0], "expire", 0, "isLogined", false));
        }
        if (e[2] == null)
            return obj("params", params, "result", obj("status", 1, "msg", "pending", "code", e[0], "expire", left, "isLogined", false));
        tvCodes.remove(tvid);
        String[] t = issueTokens(e[2]);
        return obj("params", params, "result", obj("status", 0, "msg", "success", "code", e[0], "expire", left, "isLogined", true,
                "userid", e[2]), "access_token", t[0], "refresh_token", t[1], "token_type", "bearer");
    }

    // Replies

    static JsonObject result(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    JsonObject userResult(User u, Catalog c) {
        List<JsonObject> chases = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : u.chases.entrySet())
            chases.add(obj("programme", c.programmeBySlug.get(e.getKey()), "notify_before_start", e.getValue()));
        return obj("_id", u.id, "userId", u.id, "email", u.email, "language", u.language,
                "promotion_messages", u.promotion, "live_remainders", u.live, "update_remainders", u.update, "edm", u.edm,
                "services", obj("facebook", obj("isConfigured", false)), "chases", chases, "histories", histories(u, c),
                "devices", u.devices, "name", obj("first", u.first, "last", u.last), "photo", u.photo,
                "avatar", u.photo == null ? "" : str(u.photo, "url"), "birthday", u.birthday == null || u.birthday.isEmpty() ? null : u.birthday, "status", 0, "msg", "success");
    }

    // Newest first
    List<JsonObject> histories(User u, Catalog c) {
        List<Map.Entry<String, long[]>> list = new ArrayList<>(u.watches.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue()[1], a.getValue()[1]));
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, long[]> e : list)
            out.add(obj("video", c.videos.get(e.getKey()), "last_stop_at", e.getValue()[0], "last_watch_on", e.getValue()[1]));
        return out;
    }

    // One entry per programme, from its latest watch: the next episode once that one is 90% watched
    List<JsonObject> followUps(User u, Catalog c) {
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : histories(u, c)) {
            JsonObject v = h.getAsJsonObject("video");
            String pslug = str(v, "programme_slug");
            if (!seen.add(pslug) || !"master".equals(str(v, "productType"))) continue;
            if (h.get("last_stop_at").getAsLong() >= 0.9 * v.get("totalDurationSec").getAsLong()) {
                int next = v.get("episodeNum").getAsInt();
                JsonArray eps = c.programmeBySlug.get(pslug).getAsJsonArray("episodes");
                if (next >= eps.size()) continue;
                h = obj("video", eps.get(next), "last_stop_at", 0, "last_watch_on", h.get("last_watch_on"));
            }
            out.add(h);
        }
        return out;
    }
}
