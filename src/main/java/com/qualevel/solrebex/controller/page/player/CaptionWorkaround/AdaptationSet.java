/*
 * Plain holder pairing a MIME type and language with one Representation.
 */
package com.qualevel.solrebex.controller.page.player.CaptionWorkaround;

public class AdaptationSet {
    public String mimeType;
    public String lang;
    public Representation representation;

}
