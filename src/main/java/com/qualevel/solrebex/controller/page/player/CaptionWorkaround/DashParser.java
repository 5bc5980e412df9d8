/*
 * parse opens a pull parser on the stream, moves to the root tag and walks down through readDash,
 * readPeriod and readAdaptationSet. Each of these loops until its own end tag and hands every
 * element it does not use to skip. Later Periods and later Representations are skipped whole. The
 * stream is closed in every case, and a parse error reaches the caller as an exception.
 */
package com.qualevel.solrebex.controller.page.player.CaptionWorkaround;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a DASH manifest (MPD) into the Dash model: its first Period, and of each AdaptationSet the
 * mime type, the language and the first Representation. A set without a mime type takes its
 * representation's, and an absent one is read as "".
 */
public class DashParser {
    /**
     * A null namespace works because namespace processing is off, so require and getAttributeValue
     * match plain names.
     */
    private static final String ns = null;

    public Dash parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag passes over the declaration and whitespace to the first start tag, which
            // readDash then requires to be MPD, or an XmlPullParserException is thrown.
            parser.nextTag();
            return readDash(parser);
        } finally {
            in.close();
        }
    }

    private Dash readDash(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "MPD");
        Dash dash = new Dash();
        // The first END_TAG that next returns is MPD's own, because readPeriod and skip each
        // consume their element through its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Once a Period has been read, any further Period fails the null check and is skipped
            // with its contents.
            if (dash.period == null && parser.getName().equals("Period")) {
                dash.period = readPeriod(parser);
            } else {
                skip(parser);
            }
        }
        return dash;
    }

    private Period readPeriod(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "Period");
        Period period = new Period();
        // A Period with no sets gives an empty list, not null.
        period.adaptationSets = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("AdaptationSet")) {
                period.adaptationSets.add(readAdaptationSet(parser));
            } else {
                skip(parser);
            }
        }
        return period;
    }

    private AdaptationSet readAdaptationSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "AdaptationSet");
        AdaptationSet set = new AdaptationSet();
        // getAttributeValue returns null when the attribute is absent, so both fields may be null.
        set.mimeType = parser.getAttributeValue(ns, "mimeType");
        set.lang = parser.getAttributeValue(ns, "lang");
        String representationMimeType = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Only the first Representation's attributes are read here. That element, like every
            // other child, is then skipped by the next line.
            if (set.representation == null && parser.getName().equals("Representation")) {
                representationMimeType = parser.getAttributeValue(ns, "mimeType");
                Representation representation = new Representation();
                representation.id = parser.getAttributeValue(ns, "id");
                set.representation = representation;
            }
            // Runs for every child start tag, including the Representation just read, so the loop
            // always resumes at that child's end tag.
            skip(parser);
        }
        // The set's own mime type wins. Otherwise the first representation's is used, or an empty
        // string if neither has one.
        if (set.mimeType == null) {
            set.mimeType = representationMimeType != null ? representationMimeType : "";
        }
        return set;
    }

    // Skips the element the parser is on, with everything inside it
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a start tag, or the depth count below would not match the tree.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements. For <a><b/></a> entered at a, b's start makes 2, b's end
        // makes 1 and a's end makes 0, so the parser stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
