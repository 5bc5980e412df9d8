// Stands in for the app's content API: serves the API routes under /production, the video host
// (stream-URL calls, HLS, subtitles, DASH), the web pages (sign-in, links) and images, on loopback.
package com.qualevel.solrebex.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.qualevel.solrebex.stubserver.Catalog.*;
import static com.qualevel.solrebex.stubserver.Users.result;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's requests from in-memory state: the Catalog, the Users and the review list.
 * That state lasts only as long as the process. Before a reply goes out, every literal {host} in
 * its text or headers is replaced with the caller's Host header, so links point back at whatever
 * loopback address the client used rather than at production hosts.
 */
public class ContentServer {
    static final String API = "/production";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String LOOPBACK = loopbackHost();

    final Catalog catalog = new Catalog();
    final Users users = new Users(catalog);
    private final HttpServer http;
    private final ExecutorService pool;
    private boolean tvSearch;
    private final List<JsonObject> reviews = new ArrayList<>();

    private ContentServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given port on loopback; 0 picks a free port. */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    public String baseUrl() {
        return "http://" + LOOPBACK + ":" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        ContentServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // What the server recorded, for tests

    public synchronized Set<String> bookings(String userId) {
        Users.User u = users.users.get(userId);
        return u == null ? Collections.<String>emptySet() : new LinkedHashSet<>(u.bookings);
    }

    /** {last_stop_at in s, last_watch_on in ms}, or null. */
    public synchronized long[] lastWatch(String userId, String videoSlug) {
        Users.User u = users.users.get(userId);
        long[] w = u == null ? null : u.watches.get(videoSlug);
        return w == null ? null : w.clone();
    }

    public synchronized Map<String, Boolean> chases(String userId) {
        Users.User u = users.users.get(userId);
        return u == null ? Collections.<String, Boolean>emptyMap() : new LinkedHashMap<>(u.chases);
    }

    /** Devices registered through POST /device/{slug}, with their form fields. */
    public synchronized List<Map<String, String>> devices() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> d : users.devices.values()) out.add(new LinkedHashMap<>(d));
        return out;
    }

    /** Every access token issued so far answers 401 from now on; refresh tokens still work. */
    public synchronized void expireTokens() {
        users.access.clear();
    }

    /** {access token, refresh token} for a user, as a TV sign-in would give. */
    public synchronized String[] issueTokens(String userId) {
        return users.issueTokens(userId);
    }

    /** Reviews posted to /review (rating, comment), oldest first. */
    public synchronized List<JsonObject> reviews() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : reviews) out.add(o.deepCopy());
        return out;
    }

    /**
     * GET /search/{kw} answers the TV's shape {result:{episodes}} instead of the phone's groups. Both clients send
     * the same request, so the host sets it from the device it runs (TestServer, for tests and the start command).
     */
    public synchronized void setTvSearch(boolean on) {
        tvSearch = on;
    }

    // HTTP plumbing

    static final class Out {
        int code = 200;
        String type, text;
        byte[] bytes = new byte[0];
        final Map<String, String> headers = new HashMap<>();

        static Out json(int code, JsonElement e) {
            Out o = text("application/json; charset=utf-8", GSON.toJson(e));
            o.code = code;
            return o;
        }

        static Out text(String type, String text) {
            Out o = new Out();
            o.type = type;
            o.text = text;
            return o;
        }

        static Out bytes(String type, byte[] b) {
            Out o = new Out();
            o.type = type;
            o.bytes = b;
            return o;
        }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Out out;

        Fail(Out out) {
            super(null, null, false, false);
            this.out = out;
        }
    }

    static Out json(JsonElement e) {
        return Out.json(200, e);
    }

    static Fail fail(int code, String msg) {
        return new Fail(Out.json(code, obj("status", code, "msg", msg, "error", msg, "result", result(code, msg))));
    }

    static final class Req {
        final String method, path, host;
        final Map<String, String> query;
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex, int port) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            query = parse(ex.getRequestURI().getRawQuery());
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null && h.matches("[A-Za-z0-9.:\\[\\]-]+") ? h : LOOPBACK + ":" + port;
            body = readAll(ex.getRequestBody());
        }

        String[] seg(int from) {
            List<String> out = new ArrayList<>();
            for (String s : path.substring(from).split("/")) if (!s.isEmpty()) out.add(decode(s));
            return out.toArray(new String[0]);
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        Map<String, String> form() {
            return parse(new String(body, UTF_8));
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (JsonParseException ignored) {
                // answered below
            }
            throw fail(400, "Expected a JSON object");
        }

        String lang() {
            String l = header("Accept-Language");
            return l == null || l.isEmpty() ? "en" : l;
        }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String loopbackHost() {
        String h = InetAddress.getLoopbackAddress().getHostAddress();
        return h.contains(":") ? "[" + h + "]" : h;
    }

    private void handle(HttpExchange ex) throws IOException {
        Out out;
        String host = LOOPBACK + ":" + port();
        try {
            Req r = new Req(ex, port());
            host = r.host;
            out = dispatch(r);
        } catch (Fail f) {
            out = f.out;
        } catch (RuntimeException e) {
            out = Out.json(500, obj("status", 500, "msg", String.valueOf(e)));
        }
        byte[] body = out.text != null ? out.text.replace("{host}", host).getBytes(UTF_8) : out.bytes;
        for (Map.Entry<String, String> h : out.headers.entrySet())
            ex.getResponseHeaders().set(h.getKey(), h.getValue().replace("{host}", host));
        if (out.type != null) ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private Out dispatch(Req r) {
        if (r.path.startsWith(API + "/")) {
            synchronized (this) {
                return api(r, r.seg(API.length()));
            }
        }
        String[] s = r.seg(0);
        String first = s.length > 0 ? s[0] : "", last = s.length > 0 ? s[s.length - 1] : "";
        if (last.equalsIgnoreCase("getVodUrl") || last.equalsIgnoreCase("getLiveURL")) {
            synchronized (this) {
                return streamUrl(r, last.equalsIgnoreCase("getVodUrl"));
            }
        }
        switch (first) {
            case "img":
                // Every path under /img gets the same embedded PNG, whatever image it names, where
                // a real image host serves the file that was asked for.
                return Out.bytes("image/png", PNG);
            case "uploads":
                synchronized (this) {
                    Object[] f = users.files.get(r.path);
                    if (f == null) throw fail(404, "No such file");
                    return Out.bytes((String) f[0], (byte[]) f[1]);
                }
            case "video":
            case "live":
                return Media.file(s, catalog);
            case "dash":
                return Media.mpd(s, catalog);
            case "now":
                // Any path under /now answers 200 with no body.
                return Out.bytes("application/octet-stream", new byte[0]);
            case "web":
                synchronized (this) {
                    return web(r, s.length > 1 ? s[1] : "");
                }
            default:
                throw fail(404, "Not found: " + r.path);
        }
    }

    // API routes under /production

    private Out api(Req r, String[] s) {
        int n = s.length;
        String a = n > 0 ? s[0] : "", m = r.method;
        if (a.equals("auth-server")) return token(r);
        String auth = r.header("Authorization"), bearerUser = null;
        if (auth != null && !auth.isEmpty()) {
            bearerUser = users.access.get(auth.startsWith("Bearer ") ? auth.substring(7).trim() : "");
            if (bearerUser == null) {
                Out o = Out.json(401, obj("error", "invalid_token", "error_description", "Unknown or expired access token"));
                o.headers.put("WWW-Authenticate", "Bearer realm=\"solrebex\", error=\"invalid_token\"");
                throw new Fail(o);
            }
        }
        if (a.equals("me")) return me(r, s, users.users.get(bearerUser != null ? bearerUser : Users.DEFAULT_USER));
        if (m.equals("POST") && a.equals("device") && n == 2) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("device_slug", s[1]);
            d.putAll(r.form());
            users.devices.put(s[1], d);
            return json(obj("results", result(0, "success")));
        }
        if (m.equals("POST") && a.equals("review") && n == 1) {
            reviews.add(r.json());
            return json(obj("result", result(0, "success")));
        }
        if (m.equals("POST") && a.equals("session") && n == 4 && s[2].equals("signin")) return json(users.tvSignin(s[3]));
        if (!m.equals("GET")) throw fail(404, "No route " + m + " " + r.path);
        switch (a) {
            case "channels":
            case "epgs":
                if (n == 1 && a.equals("channels")) {
                    List<JsonObject> list = new ArrayList<>();
                    String day = Catalog.broadcastDay(System.currentTimeMillis());
                    for (JsonElement c : catalog.channelData.getAsJsonArray("channels"))
                        list.add(catalog.channel(c.getAsJsonObject(), day));
                    return json(obj("channels", list, "fblives", catalog.channelData.get("fblives")));
                }
                if (n != 2) break;
                JsonObject ch = catalog.channel(need(catalog.channelDef(s[1]), "channel"), r.query.get("date"));
                return json(obj("channel", ch, "ad_spec", adSpec(), "epgs", ch.get("epgs")));
            case "slates":
                return json(obj("slates", catalog.slates(r.query.get("channel_slug"))));
            case "epgwidget":
                return json(obj("epgs", catalog.epgWidget()));
            case "carousel": {
                String type = r.query.get("bannerType"), loc = r.query.get("locationSlug");
                return json(obj("banners", catalog.banners(type, loc, false), "events", catalog.banners(type, loc, true)));
            }
            case "genres":
                if (n == 2) return json(obj("ad_spec", adSpec(), "genre", need(catalog.genre(s[1]), "genre")));
                return json(obj("genres", catalog.taxonomy.get("genres")));
            case "programmes":
                if (n == 1) return json(obj("programmes", catalog.programmes(r.query), "ad_spec", adSpec()));
                if (s[1].equals("filters")) {
                    JsonObject t = catalog.taxonomy;
                    return json(obj("ProgGenre", t.get("genres"), "ProgNature", t.get("natures"), "ProgType", t.get("types")));
                }
                JsonObject prog = need(catalog.programmeBySlug.get(s[1]), "programme").deepCopy();
                prog.add("epgs", catalog.airings(s[1]));
                return json(obj("ad_spec", adSpec(), "programme", prog));
            case "programmes_by_genre": {
                JsonArray rows = new JsonArray();
                for (JsonElement g : catalog.taxonomy.getAsJsonArray("genres")) {
                    JsonObject genre = catalog.genre(str(g.getAsJsonObject(), "slug"));
                    JsonArray list = genre.getAsJsonArray("programmes");
                    genre.remove("programmes");
                    if (list.size() > 0) rows.add(obj("genre", genre, "programmes", list));
                }
                return json(rows);
            }
            case "hot":
                return json(obj("ad_spec", adSpec(), "results", catalog.hot()));
            case "home":
                return json(catalog.homeRows());
            case "topics":
                return json(obj("topics", catalog.topics, "ad_spec", adSpec()));
            case "articles":
                if (n == 2) return json(obj("article", need(catalog.article(s[1]), "article")));
                return json(obj("ad_spec", adSpec(), "articles", page(catalog.articles(), r.query)));
            case "search":
                if (n == 2) return searchGroups(r, s[1]);
                break;
            case "Programme":
            case "Episode":
            case "Clip":
            case "Article":
                if (n == 3 && s[1].equals("search")) {
                    String type = a.toLowerCase(Locale.ROOT);
                    List<JsonObject> all = catalog.search(type, s[2]);
                    Map<String, String> q = new HashMap<>(r.query);
                    int skip = Math.max(0, Catalog.num(q.get("skip"), 0)), limit = Catalog.num(q.get("limit"), 10);
                    q.put("limit", String.valueOf(limit));
                    return json(obj("params", obj("keyword", s[2], "type", type),
                            "query", obj("lang", r.lang(), "skip", skip, "limit", limit), "result", page(all, q)));
                }
                break;
            case "version":
            case "android": {
                JsonObject v = catalog.version.deepCopy();
                v.add("ad_spec", adSpec());
                return json(v);
            }
            case "session":
                if (n == 4 && s[2].equals("getCode")) {
                    String[] c = users.tvCode(s[3]);
                    return json(obj("code", c[0], "expire", 300));
                }
                break;
            default:
        }
        throw fail(404, "No route " + m + " " + r.path);
    }

    static JsonObject need(JsonObject o, String what) {
        if (o == null) throw fail(404, "No such " + what);
        return o;
    }

    private Out searchGroups(Req r, String kw) {
        if (tvSearch) return json(obj("params", obj("keyword", kw), "result", obj("episodes", catalog.search("episode", kw))));
        String[][] groups = {{"programme", "Programmes"}, {"episode", "Episodes"}, {"clip", "Clips"}, {"article", "Articles"}};
        List<JsonObject> result = new ArrayList<>();
        for (String[] g : groups) result.add(obj("c", catalog.search(g[0], kw).size(), "name", g[1], "type", g[0]));
        return json(obj("params", obj("keyword", kw), "query", obj("lang", r.lang()), "result", result));
    }

    private Out token(Req r) {
        Map<String, String> f = r.form();
        String grant = f.get("grant_type");
        String[] t = null;
        if ("refresh_token".equals(grant)) t = users.refresh(f.get("refresh_token"));
        if ("password".equals(grant)) {
            Users.User u = users.find(f.get("username"));
            if (u != null && u.password.equals(f.get("password"))) t = users.issueTokens(u.id);
        }
        if (!r.method.equals("POST") || t == null)
            return Out.json(400, obj("error", "invalid_grant", "error_description", "Bad credentials or refresh token"));
        // expires_in always says 3600 seconds, but the token check in api only looks the token up
        // and reads no clock. Within this class, access tokens stop working only when expireTokens
        // clears them.
        return json(obj("access_token", t[0], "token_type", "bearer", "refresh_token", t[1], "expires_in", 3600));
    }

    // /me routes: the user is the Bearer token's, else the default user

    private Out me(Req r, String[] s, Users.User u) {
        int n = s.length;
        String m = r.method, what = n > 1 ? s[1] : "";
        JsonObject ok = result(0, "success");
        if (m.equals("GET") && n == 3) {
            JsonObject ur = users.userResult(u, catalog);
            return json(obj("result", ur, "user", ur));
        }
        if (m.equals("GET") && n == 2) {
            if (what.equals("history")) return json(obj("histories", users.histories(u, catalog)));
            if (what.equals("follow-up")) return json(obj("followUps", users.followUps(u, catalog)));
            if (what.equals("favourite")) return json(obj("chases", users.userResult(u, catalog).get("chases")));
        }
        if (m.equals("POST") && n == 1) {
            u.birthday = str(r.json(), "birthday");
            return json(obj("result", ok));
        }
        if (m.equals("POST") && n == 4) {
            if (what.equals("photo")) return photo(r, u, ok);
            Map<String, String> f = r.form();
            boolean on = "1".equals(f.get("is_on")) || "true".equalsIgnoreCase(f.get("is_on"));
            if (what.matches("prog_update_reminder|live_reminder|promotion_msg|edm")) {
                if (what.startsWith("prog")) u.update = on;
                else if (what.startsWith("live")) u.live = on;
                else if (what.startsWith("promotion")) u.promotion = on;
                else u.edm = on;
                return json(obj("result", ok));
            }
            switch (what) {
                case "name": {
                    String name = f.get("name");
                    JsonObject res = name == null || name.trim().isEmpty() ? result(1, "Name is empty") : ok;
                    if (res == ok) {
                        u.first = name.trim();
                        u.last = "";
                    }
                    return json(obj("result", res, "params", obj("nonce", s[3], "timestamp", s[2])));
                }
                case "password": {
                    String pw = f.get("password"), confirm = f.get("password_confirm");
                    JsonObject res = ok;
                    if (!u.password.equals(f.get("old_password"))) res = result(1, "Old password is incorrect");
                    else if (pw == null || pw.isEmpty()) res = result(2, "New password is empty");
                    else if (confirm != null && !confirm.equals(pw)) res = result(3, "Passwords do not match");
                    else u.password = pw;
                    return json(obj("params", obj("timestamp", s[2], "nonce", s[3]), "result", res, "query", new JsonObject()));
                }
                default:
            }
        }
        if (n == 5 && (m.equals("POST") || m.equals("DELETE"))) {
            boolean add = m.equals("POST");
            String key = s[2];
            switch (what) {
                case "using":
                    if (add) {
                        if (!u.devices.contains(key)) u.devices.add(key);
                        return json(obj("result", ok));
                    }
                    JsonObject res = u.devices.remove(key) ? ok : result(1, "No user is associated");
                    return json(obj("result", res, "status", res.get("status"), "msg", res.get("msg")));
                case "booking":
                    if (add) u.bookings.add(key);
                    else u.bookings.remove(key);
                    return json(obj("result", ok));
                case "chase": {
                    String slug = str(need(catalog.programmeBySlug.get(key), "programme"), "slug");
                    if (!add) {
                        u.chases.remove(slug);
                        return json(obj("result", ok));
                    }
                    String notify = r.form().get("notify_before_start");
                    u.chases.put(slug, notify != null ? Boolean.valueOf(notify) : u.chases.getOrDefault(slug, true));
                    return json(obj("chaseParms", obj("nonce", s[4], "programme_slug", slug, "timestamp", s[3]), "result", ok));
                }
                case "watch": {
                    if (!add) break;
                    String slug = str(need(catalog.videos.get(key), "video"), "slug");
                    String ct = r.header("Content-Type");
                    JsonObject b = ct != null && ct.contains("json") ? r.json() : null;
                    Map<String, String> f = b == null ? r.form() : new HashMap<>();
                    long stop = b != null ? b.get("last_stop_at").getAsLong() : Long.parseLong(f.get("last_stop_at"));
                    long on = b != null ? b.get("last_watch_on").getAsLong() : Long.parseLong(f.get("last_watch_on"));
                    u.watches.remove(slug);
                    u.watches.put(slug, new long[]{stop, on});
                    return json(obj("result", ok));
                }
                default:
            }
        }
        throw fail(404, "No route " + m + " " + r.path);
    }

    private Out photo(Req r, Users.User u, JsonObject ok) {
        Object[] part = multipart(r).get("photo");
        if (part == null) throw fail(400, "Missing photo part");
        String name = part[0] == null ? "photo.jpg" : (String) part[0], type = part[1] == null ? "image/jpeg" : (String) part[1];
        byte[] bytes = (byte[]) part[2];
        String path = "/uploads/" + u.id + "/" + (users.files.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        users.files.put(path, new Object[]{type, bytes});
        u.photo = obj("filename", path.substring(path.lastIndexOf('/') + 1), "originalname", name, "path", path,
                "size", bytes.length, "filetype", type, "url", "http://{host}" + path);
        return json(obj("result", ok, "photo", u.photo));
    }

    // name -> {filename, content type, bytes}
    static Map<String, Object[]> multipart(Req r) {
        String ct = r.header("Content-Type");
        int i = ct == null ? -1 : ct.indexOf("boundary=");
        if (i < 0) throw fail(400, "Expected multipart/form-data");
        byte[] delim = ("--" + ct.substring(i + 9).split(";")[0].trim().replace("\"", "")).getBytes(ISO_8859_1);
        byte[] body = r.body, crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        Map<String, Object[]> parts = new HashMap<>();
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int head = pos + delim.length, headEnd = indexOf(body, crlf2, head);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
            if (next < 0) break;
            String h = new String(body, head, headEnd - head, ISO_8859_1);
            parts.put(match(h, "[; ]name=\"([^\"]*)\""), new Object[]{match(h, "[; ]filename=\"([^\"]*)\""),
                    match(h, "(?im)^content-type:\\s*(\\S+)"), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2))});
            pos = next;
        }
        return parts;
    }

    static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // Video host: stream-URL calls answer plain HLS, or a DASH manifest when the request asks with DRM

    private Out streamUrl(Req r, boolean vod) {
        JsonObject b = r.json();
        String name;
        if (vod) {
            JsonObject v = catalog.videos.get(str(b, "productId"));
            if (v == null) return Out.json(404, obj("responseCode", "PRODUCT_NOT_FOUND"));
            name = str(v, "productId");
        } else {
            JsonObject c = catalog.channelByNo(str(b, "channelno"));
            if (c == null) return Out.json(404, obj("responseCode", "CHANNEL_NOT_FOUND"));
            name = "ch" + str(c, "slug");
        }
        // elapsedTime is the fixed value 1 rather than a measured time. serverReferenceNo is just
        // a fresh token from users.newToken.
        JsonObject reply = obj("responseCode", "SUCCESS", "serviceName", vod ? "getVodURL" : "getLiveURL",
                "callerReferenceNo", str(b, "callerReferenceNo"), "serverReferenceNo", users.newToken(6), "elapsedTime", 1);
        if (b.has("contentType")) {
            reply.add("asset", Catalog.tree(Collections.singletonList("http://{host}/dash/" + name + ".mpd")));
            // The DRM token is a fixed text built from the stream name, not a licence that a DRM
            // service would issue.
            reply.addProperty("drmToken", "stub-drm-" + name);
        } else {
            List<String> url = Collections.singletonList("http://{host}/" + (vod ? "video/" : "live/") + name + ".m3u8");
            reply.add("asset", obj("hls", obj("adaptive", url, "fix", obj("1", url, "2", url))));
        }
        return json(reply);
    }

    // Web pages: sign-in (phone), TV code pairing, and plain pages for the links

    private Out web(Req r, String page) {
        Map<String, String> f = new HashMap<>(r.query);
        if (r.method.equals("POST")) f.putAll(r.form());
        String user = f.get("user"), pw = f.get("password");
        Users.User u = users.find(user);
        boolean known = u != null && (pw == null || u.password.equals(pw));
        String form = "<form method=\"post\">" + (page.equals("tv") ? "<p>Code <input name=\"code\"></p>" : "")
                + "<p>User <input name=\"user\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>"
                + (page.equals("login") ? "<p><a href=\"" + str(catalog.version.getAsJsonObject("solrebex").getAsJsonObject("url"),
                "user_signin_attempt_via_facebook") + "\">Log in with Facebook</a></p>" : "");
        if (page.equals("login")) {
            if (user == null) return html("Sign in", form);
            if (!known) return html("Sign in", "<p id=\"error\">Wrong user or password.</p>" + form);
            String success = str(catalog.version.getAsJsonObject("solrebex").getAsJsonObject("url"), "user_signin_success_as_visitor");
            Out o = Out.text("text/html; charset=utf-8", "");
            o.code = 302;
            o.headers.put("Location", "http://{host}" + success + "#" + u.id);
            return o;
        }
        if (page.equals("tv")) {
            String code = f.get("code");
            if (code == null) return html("TV sign in", form);
            if (known && users.pairTv(code.trim(), u.id)) return html("TV sign in", "<p id=\"done\">Your TV is signed in.</p>");
            return html("TV sign in", "<p id=\"error\">Wrong code, user or password.</p>" + form);
        }
        // Any page name other than login or tv gets a placeholder page that shows the name with
        // its unusual characters stripped, instead of real content.
        return html(page, "<p>Stand-in page for " + page.replaceAll("[^A-Za-z0-9 _-]", "") + ".</p>");
    }

    static Out html(String title, String body) {
        title = title.replaceAll("[^A-Za-z0-9 _-]", "");
        return Out.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}
