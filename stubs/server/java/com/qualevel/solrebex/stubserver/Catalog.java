// Stands in for the app's content API: the catalogue (data set, EPG, slates, search, filters).
package com.qualevel.solrebex.stubserver;

import com.google.gson.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

/**
 * Builds an in-memory catalogue from JSON resources under /stubserver/, expanding each programme
 * into generated episodes and clips whose air dates count back from the start of today in Hong
 * Kong, and indexing programmes by slug and videos by slug and product id. Programmes are loaded
 * first because topics and articles resolve their references through those two maps. Query methods
 * filter, sort or page the lists, while articles and EPG entries are rebuilt from the clock on
 * each call. An hourly slot's programme and episode follow from the hour number and the channel's
 * position, so the same hour and channel give the same entry.
 */
class Catalog {
    static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    static final DateTimeFormatter SLATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyyMMddHH");

    final JsonObject taxonomy = load("taxonomy").getAsJsonObject();
    final JsonObject channelData = load("channels").getAsJsonObject();
    final JsonObject version = load("version").getAsJsonObject();
    final JsonArray userSeed = load("users").getAsJsonArray();
    final List<JsonObject> programmes = new ArrayList<>(), episodes = new ArrayList<>(), clips = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>(), topics = new ArrayList<>(), articleDefs = new ArrayList<>();
    final Map<String, JsonObject> programmeBySlug = new HashMap<>(), videos = new HashMap<>();

    Catalog() {
        long today = LocalDate.now(HK).atStartOfDay(HK).toInstant().toEpochMilli();
        for (JsonElement g : taxonomy.getAsJsonArray("genres")) {
            // the genre list reads genreId and nodeId, the rest id
            g.getAsJsonObject().add("genreId", g.getAsJsonObject().get("id"));
            g.getAsJsonObject().add("nodeId", g.getAsJsonObject().get("id"));
        }
        int n = 0;
        for (JsonElement e : load("programmes").getAsJsonArray()) addProgramme(e.getAsJsonObject(), ++n, today);
        for (JsonElement e : load("banners").getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            String img = str(b, "image");
            b.add("image", obj("app_phone", image(img + "-phone"), "app_tablet", image(img + "-tablet")));
            banners.add(b);
        }
        for (JsonElement e : load("topics").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            t.add("video", pick(t.getAsJsonArray("video"), videos));
            t.add("programme", pick(t.getAsJsonArray("programme"), programmeBySlug));
            topics.add(t);
        }
        for (JsonElement e : load("articles").getAsJsonArray()) articleDefs.add(e.getAsJsonObject());
    }

    static JsonElement load(String name) {
        InputStream in = Catalog.class.getResourceAsStream("/stubserver/" + name + ".json");
        if (in == null) throw new IllegalStateException("missing resource /stubserver/" + name + ".json");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    // JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(tree(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String str(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static JsonObject image(String name) {
        return obj("filename", name + ".png", "originalname", name + ".png", "path", "/img/" + name + ".png",
                "size", ContentServer.PNG.length, "filetype", "image/png", "url", "//{host}/img/" + name + ".png");
    }

    // Absolute: the app hands these to the image loader as they are (only the banner's ImageType adds a scheme)
    static String img(String name) {
        return "http://{host}/img/" + name + ".png";
    }

    static JsonObject target(String api) {
        return obj("api", api, "web", "http://{host}/web" + api);
    }

    static JsonObject social(String title, String path) {
        return obj("web_og_title", title, "web_og_description", title, "share_url", path, "share_title", title);
    }

    static JsonObject adSpec() {
        // one pre-roll for the players (whose stand-in plays it without asking an ad server); no other ad tags
        JsonObject block = obj("splash", obj("code", "", "size", ""));
        for (String k : new String[]{"prerolls", "midrolls", "postrolls", "banners"}) block.add(k, new JsonArray());
        block.getAsJsonArray("prerolls").add(obj("code", "preroll", "size", "640x480", "target", new JsonObject()));
        for (String k : new String[]{"preroll", "sponsor", "bottomBanner"}) block.add(k, obj("code", "", "size", "", "target", new JsonObject()));
        return obj("ad_id", "", "referer", "", "android", block, "androidtv", block, "tablet", block);
    }

    private static JsonArray pick(JsonArray keys, Map<String, JsonObject> from) {
        JsonArray a = new JsonArray();
        for (JsonElement k : keys) if (from.containsKey(k.getAsString())) a.add(from.get(k.getAsString()));
        return a;
    }

    private JsonArray terms(String kind, JsonArray slugs) {
        JsonArray a = new JsonArray();
        for (JsonElement s : slugs)
            for (JsonElement t : taxonomy.getAsJsonArray(kind))
                if (str(t.getAsJsonObject(), "slug").equals(s.getAsString())) a.add(t);
        return a;
    }

    private void addProgramme(JsonObject src, int n, long today) {
        String slug = str(src, "slug"), title = str(src, "title"), syn = str(src, "synopsis"), lang = str(src, "languages");
        JsonArray genres = terms("genres", src.getAsJsonArray("genres"));
        JsonArray one = new JsonArray();
        one.add(src.get("type"));
        JsonArray types = terms("types", one);
        one.set(0, src.get("nature"));
        JsonArray actors = new JsonArray();
        for (String a : str(src, "actors").split(","))
            if (!a.trim().isEmpty()) {
                String aslug = a.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
                actors.add(obj("id", "actor-" + aslug, "name", a.trim(), "slug", aslug));
            }
        JsonObject meta = obj("actors", actors, "genre", genres, "type", types, "nature", terms("natures", one));
        JsonObject p = obj("programmeId", "p" + n, "nodeId", "p" + n, "_id", "p" + n, "slug", slug, "name", title,
                "title", title, "synopsis", syn, "description", syn, "actors", str(src, "actors"),
                "landscapeImage", img(slug + "-landscape"), "portraitImage", img(slug + "-portrait"),
                "avatar", img(slug + "-avatar"), "seriesBrandName", title, "admin_ui_name", title,
                "view_count", src.get("view_count"), "languages", lang, "subtitleLanguage", str(src, "productSubtitle"),
                "originalLanguage", lang, "audioLanguage", lang, "seasonNo", "1", "displayOrder", String.valueOf(n),
                "libId", "lib" + n, "sponsor", "", "topicArn", "", "isDirty", false, "__footers", new JsonArray(),
                "onAirDates", new JsonArray(), "genre", genres.size() > 0 ? genres.get(0) : null, "genres", genres,
                "programmeMeta", meta, "ad_spec", adSpec(), "__target", target("/programmes/" + slug),
                "social", social(title, "/programmes/" + slug), "cc", str(src, "cc"),
                "hot", src.has("hot") && src.get("hot").getAsBoolean(), "adult", src.has("adult") && src.get("adult").getAsBoolean());
        JsonArray names = src.getAsJsonArray("episodes"), eps = new JsonArray(), cl = new JsonArray();
        int fresh = src.get("freshDays").getAsInt(), count = names.size();
        for (int i = 0; i < count; i++) {
            long onAir = today - (fresh + 7L * (count - 1 - i)) * DAY;
            JsonObject e = video(p, slug + "-e" + (i + 1), String.format("PRD%02d%02d", n, i + 1), "master", i + 1,
                    names.get(i).getAsString(), onAir, 1800, str(src, "productSubtitle"));
            eps.add(e);
            episodes.add(e);
        }
        JsonArray clipNames = src.getAsJsonArray("clips");
        for (int i = 0; i < clipNames.size(); i++) {
            JsonObject c = video(p, slug + "-c" + (i + 1), String.format("PRD%02d%02d", n, 51 + i), "trailer", 0,
                    clipNames.get(i).getAsString(), today - fresh * DAY, 120, "");
            cl.add(c);
            clips.add(c);
        }
        p.add("episodes", eps);
        p.add("clips", cl);
        p.addProperty("episodeCount", count);
        p.add("fresh", obj("episode", eps.get(count - 1)));
        programmes.add(p);
        programmeBySlug.put(slug, p);
    }

    private JsonObject video(JsonObject p, String slug, String productId, String type, int num, String name,
                             long onAir, int seconds, String subtitles) {
        String pslug = str(p, "slug");
        JsonArray genres = p.getAsJsonArray("genres");
        JsonObject e = obj("slug", slug, "productId", productId, "cid", "c" + productId, "productType", type,
                "programme_slug", pslug, "program_title", str(p, "title"), "episodeNum", num, "seasonNo", 1,
                "episodeNameU3", name, "episodeTitle", name, "webSynopsis", str(p, "title") + ": " + name,
                "subGenre", genres.size() > 0 ? str(genres.get(0).getAsJsonObject(), "name") : "",
                "duration", seconds, "totalDurationSec", seconds, "onAirStartDate", onAir, "offAirDate", onAir + 365 * DAY,
                "isNPVR", false, "image", img(slug), "landscapeImage", img(slug), "avatar", img(slug),
                "program_landscapeImage", img(pslug + "-landscape"), "productSubtitle", subtitles,
                "midroll_adbreaks", new JsonArray(), "programmeMeta", p.get("programmeMeta"), "isAdultContent", p.get("adult"),
                "social", social(str(p, "title") + ": " + name, "/programmes/" + pslug + (num > 0 ? "/episodes/" : "/clips/") + slug));
        videos.put(slug, e);
        videos.put(productId, e);
        return e;
    }

    // Programme lists: filters progGenre/progType/progNature (id or slug), sort "[-]field", skip, limit

    List<JsonObject> programmes(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : programmes)
            if (tagged(p, "genre", q.get("progGenre")) && tagged(p, "type", q.get("progType"))
                    && tagged(p, "nature", q.get("progNature"))) list.add(p);
        String sort = q.get("sort");
        if (sort != null && !sort.isEmpty()) {
            final boolean desc = sort.startsWith("-");
            final String key = desc ? sort.substring(1) : sort;
            Collections.sort(list, (a, b) -> {
                Object x = sortKey(a, key), y = sortKey(b, key);
                int c = x instanceof Double && y instanceof Double ? Double.compare((Double) x, (Double) y)
                        : x.toString().compareToIgnoreCase(y.toString());
                return desc ? -c : c;
            });
        }
        return page(list, q);
    }

    static <T> List<T> page(List<T> list, Map<String, String> q) {
        int skip = Math.max(0, num(q.get("skip"), 0)), limit = num(q.get("limit"), list.size());
        if (skip >= list.size() || limit <= 0) return new ArrayList<>();
        return new ArrayList<>(list.subList(skip, Math.min(list.size(), skip + limit)));
    }

    static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Object sortKey(JsonObject p, String key) {
        JsonElement v = "freshOnAirStartDate".equals(key)
                ? p.getAsJsonObject("fresh").getAsJsonObject("episode").get("onAirStartDate") : p.get(key);
        if (v == null || !v.isJsonPrimitive()) return "";
        return v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsDouble() : v.getAsString();
    }

    static boolean tagged(JsonObject p, String kind, String idOrSlug) {
        if (idOrSlug == null || idOrSlug.isEmpty()) return true;
        for (JsonElement t : p.getAsJsonObject("programmeMeta").getAsJsonArray(kind)) {
            JsonObject o = t.getAsJsonObject();
            if (idOrSlug.equals(str(o, "id")) || idOrSlug.equals(str(o, "slug"))) return true;
        }
        return false;
    }

    JsonObject genre(String idOrSlug) {
        for (JsonElement g : taxonomy.getAsJsonArray("genres")) {
            JsonObject o = g.getAsJsonObject();
            if (idOrSlug.equals(str(o, "id")) || idOrSlug.equals(str(o, "slug"))) {
                JsonObject r = o.deepCopy();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : programmes) if (tagged(p, "genre", idOrSlug)) list.add(p);
                r.add("programmes", tree(list));
                return r;
            }
        }
        return null;
    }

    List<JsonObject> hot() {
        Map<String, String> q = new HashMap<>();
        q.put("sort", "-view_count");
        List<JsonObject> list = programmes(q);
        list.removeIf(p -> !p.get("hot").getAsBoolean());
        return list;
    }

    // TV home rows: the channels (today's EPG), the newest episodes, then each topic's programmes
    JsonObject homeRows() {
        List<JsonObject> channels = new ArrayList<>(), latest = new ArrayList<>(episodes);
        String day = broadcastDay(System.currentTimeMillis());
        for (JsonElement c : channelData.getAsJsonArray("channels")) channels.add(channel(c.getAsJsonObject(), day));
        latest.sort((a, b) -> Long.compare(b.get("onAirStartDate").getAsLong(), a.get("onAirStartDate").getAsLong()));
        List<JsonObject> rows = new ArrayList<>();
        rows.add(obj("title", "Live channels", "channels", channels));
        rows.add(obj("title", "New episodes", "episodes", latest.subList(0, Math.min(10, latest.size()))));
        for (JsonObject t : topics) rows.add(obj("title", str(t, "title"), "programmes", t.get("programme")));
        return obj("rows", rows);
    }

    // Search: case-insensitive substring on titles, names and the programme's actors

    List<JsonObject> search(String type, String keyword) {
        String kw = keyword.toLowerCase(Locale.ROOT).trim();
        List<JsonObject> out = new ArrayList<>();
        if ("programme".equals(type)) {
            for (JsonObject p : programmes) if (matches(p, kw, "title", "name", "actors")) out.add(p);
        } else if ("episode".equals(type) || "clip".equals(type)) {
            for (JsonObject e : "episode".equals(type) ? episodes : clips)
                if (matches(e, kw, "episodeNameU3", "episodeTitle", "program_title")
                        || matches(programmeBySlug.get(str(e, "programme_slug")), kw, "actors")) out.add(e);
        } else if ("article".equals(type)) {
            for (JsonObject a : articles()) if (matches(a, kw, "title")) out.add(a);
        }
        return out;
    }

    private static boolean matches(JsonObject o, String kw, String... keys) {
        for (String k : keys) if (str(o, k).toLowerCase(Locale.ROOT).contains(kw)) return true;
        return false;
    }

    // Banners by type and location; the ones marked event go to the events list

    List<JsonObject> banners(String type, String location, boolean events) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : banners) {
            boolean event = b.has("event") && b.get("event").getAsBoolean();
            if (event == events && str(b, "bannerType").equalsIgnoreCase(type == null ? "" : type)
                    && str(b, "locationSlug").equals(location == null ? "" : location)) out.add(b);
        }
        return out;
    }

    // Articles; the ones tied to an EPG get the slot at their hour offset from now on channel 99

    List<JsonObject> articles() {
        long today = LocalDate.now(HK).atStartOfDay(HK).toInstant().toEpochMilli();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : articleDefs) {
            String slug = str(d, "slug"), title = str(d, "title");
            long published = today - d.get("daysAgo").getAsLong() * DAY + 9 * HOUR;
            JsonObject a = obj("slug", slug, "title", title, "excerpt", title + ". Read more inside.",
                    "content", "<p>" + title + ".</p><p>A stand-in article from the content API.</p>",
                    "associateTo", str(d, "associateTo"), "publishedDate", published, "archivedDate", published + 365 * DAY,
                    "taskLastUpdateTime", published, "workflowState", 2, "state", "published", "sid", slug,
                    "mandarin_slug", slug + "-zh", "avatar", img("article-" + slug), "thumbnail", obj("url", img("article-" + slug)),
                    "tags", d.get("tags"), "articlecategory", tree(Collections.singletonList(obj("key", "news", "name", "News"))),
                    "social", social(title, "/articles/" + slug), "__target", target("/articles/" + slug), "willReleaseVOD", true);
            JsonObject ep = videos.get(str(d, "episode"));
            if (ep != null) {
                a.add("episode", ep);
                a.add("video", ep);
                JsonObject p = programmeBySlug.get(str(ep, "programme_slug"));
                a.add("programme", obj("__target", p.get("__target"), "slug", str(p, "slug"), "name", str(p, "title")));
            }
            if (d.has("epgHours"))
                a.add("epg", epgAt("99", System.currentTimeMillis() + d.get("epgHours").getAsLong() * HOUR));
            out.add(a);
        }
        return out;
    }

    JsonObject article(String slug) {
        for (JsonObject a : articles()) if (str(a, "slug").equals(slug)) return a;
        return null;
    }

    // Channels and EPG: 1-hour slots from 06:00 yesterday to 06:00 the day after tomorrow (Hong Kong time)

    JsonObject channelDef(String slug) {
        for (JsonElement c : channelData.getAsJsonArray("channels"))
            if (str(c.getAsJsonObject(), "slug").equals(slug)) return c.getAsJsonObject();
        return null;
    }

    JsonObject channelByNo(String no) {
        for (JsonElement c : channelData.getAsJsonArray("channels")) {
            JsonObject o = c.getAsJsonObject();
            if (no.equals(str(o, "channelNoForVod")) || no.equals(str(o, "channelNo")) || no.equals(str(o, "slug"))) return o;
        }
        return null;
    }

    JsonObject channel(JsonObject def, String date) {
        String slug = str(def, "slug"), name = str(def, "name");
        return obj("nodeId", "ch" + slug, "channelNo", str(def, "channelNo"), "channelNoForVod", str(def, "channelNoForVod"),
                "slug", slug, "name", name, "channelName", name, "channelLogoLink", img("channel-" + slug),
                "requiredLogin", def.get("requiredLogin"), "social", social(name, "/live/" + slug),
                "__target", target("/channels/" + slug), "ad_spec", adSpec(),
                "currentEPG", epgAt(slug, System.currentTimeMillis()), "epgs", tree(epgs(slug, date)));
    }

    static String broadcastDay(long time) {
        return Instant.ofEpochMilli(time).atZone(HK).minusHours(6).toLocalDate().toString();
    }

    List<JsonObject> epgs(String channel, String date) {
        ZonedDateTime base = LocalDate.now(HK).minusDays(1).atTime(6, 0).atZone(HK);
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < 72; i++) {
            long start = base.plusHours(i).toInstant().toEpochMilli();
            if (date == null || date.isEmpty() || broadcastDay(start).equals(date)) out.add(epgAt(channel, start));
        }
        return out;
    }

    // A programme's coming airings on every channel (not started yet), for the reminder on its page
    JsonArray airings(String programme) {
        JsonArray out = new JsonArray();
        for (JsonElement c : channelData.getAsJsonArray("channels"))
            for (JsonObject e : epgs(str(c.getAsJsonObject(), "slug"), null))
                if (programme.equals(str(e, "programme_slug")) && e.get("start").getAsLong() > System.currentTimeMillis()) out.add(e);
        return out;
    }

    JsonObject epgAt(String channel, long time) {
        int ci = 0;
        for (JsonElement c : channelData.getAsJsonArray("channels")) {
            if (str(c.getAsJsonObject(), "slug").equals(channel)) break;
            ci++;
        }
        long h = time / HOUR, start = h * HOUR, end = start + HOUR;
        JsonObject p = programmes.get((int) ((h + 3L * ci) % programmes.size()));
        JsonArray eps = p.getAsJsonArray("episodes");
        JsonObject e = eps.get((int) ((h / 24) % eps.size())).getAsJsonObject();
        return obj("slug", channel + "-" + Instant.ofEpochMilli(start).atZone(HK).format(SLOT), "start", start, "end", end,
                "program_title", str(p, "title"), "episode_title", str(e, "episodeNameU3"), "episode_number", e.get("episodeNum"),
                "programme_slug", str(p, "slug"), "video", str(e, "slug"), "productId", str(e, "productId"),
                "channelId", channel, "cc", str(p, "cc"), "subtitle_language", str(p, "subtitleLanguage"), "sponsor", "",
                "social", p.get("social"), "vod", end <= System.currentTimeMillis(),
                "live", tagged(p, "type", "live"), "bilingual", str(p, "languages").contains(","),
                "date", broadcastDay(start));
    }

    // Widget items: channel 99 from two hours ago to six hours ahead
    List<JsonObject> epgWidget() {
        long now = System.currentTimeMillis();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        List<JsonObject> out = new ArrayList<>();
        for (long t = now - 2 * HOUR; t < now + 6 * HOUR; t += HOUR) {
            JsonObject epg = epgAt("99", t), p = programmeBySlug.get(str(epg, "programme_slug")), e = videos.get(str(epg, "video"));
            ZonedDateTime s = Instant.ofEpochMilli(epg.get("start").getAsLong()).atZone(HK);
            out.add(obj("start", epg.get("start"), "end", epg.get("end"), "video", str(e, "slug"),
                    "episode_title", str(epg, "episode_title"), "program_title", str(epg, "program_title"),
                    "slug", str(epg, "slug"), "episodeNo", e.get("episodeNum"),
                    "programme", obj("slug", str(p, "slug"), "avatar", str(p, "avatar"), "title", str(p, "title")),
                    "videoMeta", obj("tagline", str(p, "title"), "comments", "", "title", str(e, "episodeNameU3"),
                            "duration", e.get("totalDurationSec"), "productSubtitle", str(e, "productSubtitle"),
                            "photoThumbnail", obj("filename", str(e, "slug") + ".png", "url", str(e, "image"),
                                    "size", ContentServer.PNG.length, "path", "/img/" + str(e, "slug") + ".png", "mimetype", "image/png")),
                    "startTime", s.format(hm), "endTime", s.plusHours(1).format(hm), "date", s.toLocalDate().toString(),
                    "epgroup", "99", "pMediaId", str(e, "productId")));
        }
        return out;
    }

    // Slates: minute offsets from the start of the current hour
    List<JsonObject> slates(String channel) {
        ZonedDateTime hour = ZonedDateTime.now(HK).truncatedTo(ChronoUnit.HOURS);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement s : channelData.getAsJsonArray("slates")) {
            JsonObject d = s.getAsJsonObject();
            if (channel != null && !channel.isEmpty() && !channel.equals(str(d, "channel"))) continue;
            out.add(obj("startDate", hour.plusMinutes(d.get("from").getAsLong()).format(SLATE_TIME),
                    "endDate", hour.plusMinutes(d.get("to").getAsLong()).format(SLATE_TIME),
                    "nature", str(d, "nature"), "msg", str(d, "msg"), "channel_slug", str(d, "channel")));
        }
        return out;
    }

    // Subtitle codes the player asks for, from names such as "English,Chinese"
    static Map<String, String> subtitleCodes(String names) {
        String[][] known = {{"english", "GBR", "en"}, {"chinese", "TRD", "zh-Hant"}, {"italian", "ITA", "it"},
                {"japanese", "JAP", "ja"}, {"french", "FRA", "fr"}, {"german", "DEU", "de"}, {"spanish", "ESP", "es"}};
        Map<String, String> out = new LinkedHashMap<>();
        for (String n : names.split(","))
            for (String[] k : known) if (k[0].equalsIgnoreCase(n.trim())) out.put(k[1], k[2]);
        return out;
    }
}
