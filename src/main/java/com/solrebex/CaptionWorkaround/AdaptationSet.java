/*
 * Plain data holder: a MIME type, a language and one Representation.
 */
package com.solrebex.CaptionWorkaround;

public class AdaptationSet {
  public String mimeType;
  public String lang;
  public Representation representation;
}
