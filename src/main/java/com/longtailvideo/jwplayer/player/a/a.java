/*
 * Converts captions between the player's Caption objects and ExoPlayer subtitle configurations and
 * formats. b() turns a sideloaded Caption into a subtitle configuration, and c() encodes one as
 * "SIDELOADED" plus its JSON. a(Format, String) recognises that prefix and parses the JSON back;
 * otherwise it builds a Caption from the format's label, language, id and selection flags.
 * a(Caption) rewrites relative paths to asset URIs, and a(Format) picks out CEA-608/708 formats.
 */
package com.longtailvideo.jwplayer.player.a;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.MimeTypes;
import com.jwplayer.a.c.a.h;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.longtailvideo.jwplayer.o.k;

import java.util.Locale;

import org.json.JSONException;

public final class a {

  private static final h a = new h();

  public static Caption a(Caption caption) {
    // A path with no leading slash and no "//" is looked up in the asset manager.
    final String file = caption.getFile();
    if (!file.startsWith("/") && !file.contains("//")) {
      return new Caption.Builder(caption).file("asset:///" + file).build();
    } else {
      return caption;
    }
  }

  public static MediaItem.SubtitleConfiguration b(Caption caption) {
    MediaItem.SubtitleConfiguration.Builder builder =
        new MediaItem.SubtitleConfiguration.Builder(Uri.parse(caption.getFile()));
    // Left empty when the file extension is not recognised
    String mime = "";
    final String file = caption.getFile();
    if (file != null && !file.isEmpty()) {
      // Extensions are matched as substrings anywhere in the path and checked in this order, so
      // "a.vtt?x=1" and "a.vtt.srt" are both VTT.
      if (file.contains(".vtt")) {
        mime = MimeTypes.TEXT_VTT;
      } else if (file.contains(".srt") || file.contains(".txt")) {
        mime = MimeTypes.APPLICATION_SUBRIP;
      } else if (file.contains(".xml") || file.contains(".dfxp")) {
        mime = MimeTypes.APPLICATION_TTML;
      }
    }
    // A default caption gets the DEFAULT flag and any other gets AUTOSELECT; a(Format, String)
    // reads these flags back.
    return builder
        .setMimeType(mime)
        .setSelectionFlags(caption.isDefault() ? C.SELECTION_FLAG_DEFAULT : C.SELECTION_FLAG_AUTOSELECT)
        .setLabel(caption.getLabel())
        .setLanguage(null)
        .build();
  }

  public static String c(Caption caption) {
    return "SIDELOADED" + a.toJson(caption);
  }

  public static Caption a(Format fmt, String lang) {
    if (null == fmt || fmt.sampleMimeType == null) {
      return null;
    }

    final boolean isSideloaded = fmt.id != null && fmt.id.startsWith("SIDELOADED");
    if (isSideloaded) {
      // 10 is the length of "SIDELOADED", so what remains is exactly the JSON that c() appended.
      final String json = fmt.id.substring(10);
      try {
        final Caption caption = a.parseJson(json);
        return caption.getLabel() == null
            ? new Caption.Builder(caption).label(lang).build()
            : caption;
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }

    String label = fmt.label;
    String language = k.a(fmt.language, lang);
    String defLang = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);

    // if no label is provided, fall back to the language name
    if (fmt.label == null) {
      label = language;
    }

    final CaptionType kind = CaptionType.CAPTIONS;
    final String fileName = fmt.id;
    // if the id carries a name that contains the label, use this instead
    if (fmt.id != null && fmt.id.contains(":")) {
      // Example: id "2:English (CC)" with label "English" gives parts ["2", "English (CC)"], and
      // because that text contains the label it becomes the new label.
      String[] parts = fmt.id.split(":");
      String fromLabel = parts.length > 1 ? parts[1] : "";
      if (label != null && fromLabel.contains(label)) {
        label = fromLabel;
      }
    }
    // compute default flag
    boolean def;
    // AUTOSELECT takes precedence: such a caption is default only when language equals the English
    // display name of the device locale's language, e.g. "French" on a French device.
    if ((fmt.selectionFlags & C.SELECTION_FLAG_AUTOSELECT) != 0) {
      def = defLang.equals(language);
    } else {
      def = (fmt.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
    }

    return new Caption.Builder()
        .isDefault(def)
        .kind(kind)
        .file(fileName)
        .label(label)
        .build();
  }

  /**
   * True only for CEA-608 or CEA-708; a null format or a null MIME type gives false.
   */
  public static boolean a(Format format) {
    if (format != null && format.sampleMimeType != null) {
      return format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)
          || format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA708);
    }
    return false;
  }
}
