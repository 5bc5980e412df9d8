// Stands in for the app's content API: the video host's files (HLS playlists, segments, subtitles, DASH).
package com.qualevel.solrebex.stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the video host's files from fixed templates instead of stored media: HLS playlists always
 * list three six-second segments, subtitle files hold two placeholder cues, and DASH manifests
 * point at fixed video and audio files. Every other path, including any unknown name, gets the
 * same few MPEG-TS bytes, whereas a real host serves distinct media for each segment and has no
 * file for a name it lacks.
 */
final class Media {
    private static final Pattern SUBTITLE = Pattern.compile("(.+)-([A-Za-z]{3})\\.(srt|vtt)");
    private static final byte[] TS = new byte[188 * 4];

    static {
        // MPEG-TS null packets
        Arrays.fill(TS, (byte) 0xFF);
        for (int i = 0; i < TS.length; i += 188) {
            TS[i] = 0x47;
            TS[i + 1] = 0x1F;
            TS[i + 3] = 0x10;
        }
    }

    private Media() {
    }

    static ContentServer.Out file(String[] s, Catalog catalog) {
        String f = s.length > 1 ? s[1] : "";
        if (s.length == 2 && f.endsWith(".m3u8")) return playlist(s[0].equals("live"), f.substring(0, f.length() - 5));
        Matcher m = SUBTITLE.matcher(f);
        if (s.length == 2 && m.matches()) return subtitles(m.group(1), m.group(2).toUpperCase(), m.group(3).equals("vtt"));
        return ContentServer.Out.bytes("video/MP2T", TS);
    }

    // Live playlists slide with the clock; VOD ones end
    static ContentServer.Out playlist(boolean live, String name) {
        long seq = live ? System.currentTimeMillis() / 6000 : 0;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        if (!live) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long i = seq; i < seq + 3; i++) sb.append("#EXTINF:6.0,\n").append(name).append('/').append(i).append(".ts\n");
        if (!live) sb.append("#EXT-X-ENDLIST\n");
        return ContentServer.Out.text("application/vnd.apple.mpegurl", sb.toString());
    }

    static ContentServer.Out subtitles(String name, String code, boolean vtt) {
        String sep = vtt ? "." : ",";
        String[] lines = {name + " [" + code + "]", "Stand-in subtitles"};
        StringBuilder sb = new StringBuilder(vtt ? "WEBVTT\n\n" : "");
        for (int i = 0; i < lines.length; i++) {
            if (!vtt) sb.append(i + 1).append('\n');
            sb.append(String.format("00:00:%02d%s000 --> 00:00:%02d%s000\n%s\n\n", 1 + 5 * i, sep, 5 + 5 * i, sep, lines[i]));
        }
        return ContentServer.Out.text(vtt ? "text/vtt; charset=utf-8" : "application/x-subrip; charset=utf-8", sb.toString());
    }

    // One video and one audio set, plus a text/vtt set per subtitle code (representation id = code)
    static ContentServer.Out mpd(String[] s, Catalog catalog) {
        String f = s.length > 1 ? s[1] : "";
        if (s.length != 2 || !f.endsWith(".mpd")) throw ContentServer.fail(404, "No such manifest");
        String name = f.substring(0, f.length() - 4);
        JsonObject video = catalog.videos.get(name);
        Map<String, String> subs = video != null ? Catalog.subtitleCodes(Catalog.str(video, "productSubtitle"))
                : Collections.singletonMap("TRD", "zh-Hant");
        String base = "http://{host}/" + (video != null ? "video/" : "live/") + name;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\""
                + " mediaPresentationDuration=\"PT18S\" minBufferTime=\"PT2S\">\n <Period id=\"0\">\n"
                + "  <AdaptationSet id=\"1\" mimeType=\"video/mp4\" contentType=\"video\">\n"
                + "   <ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>\n"
                + "   <Representation id=\"video\" bandwidth=\"800000\" width=\"640\" height=\"360\" codecs=\"avc1.42c01e\">"
                + "<BaseURL>" + base + "/video.mp4</BaseURL></Representation>\n  </AdaptationSet>\n"
                + "  <AdaptationSet id=\"2\" mimeType=\"audio/mp4\" contentType=\"audio\" lang=\"yue\">\n"
                + "   <Representation id=\"audio\" bandwidth=\"96000\" codecs=\"mp4a.40.2\"><BaseURL>" + base
                + "/audio.mp4</BaseURL></Representation>\n  </AdaptationSet>\n");
        int id = 3;
        for (Map.Entry<String, String> e : subs.entrySet())
            sb.append("  <AdaptationSet id=\"").append(id++).append("\" mimeType=\"text/vtt\" contentType=\"text\" lang=\"")
                    .append(e.getValue()).append("\">\n   <Representation id=\"").append(e.getKey())
                    .append("\" bandwidth=\"256\"><BaseURL>").append(base).append('-').append(e.getKey())
                    .append(".vtt</BaseURL></Representation>\n  </AdaptationSet>\n");
        return ContentServer.Out.text("application/dash+xml", sb.append(" </Period>\n</MPD>\n").toString());
    }
}
