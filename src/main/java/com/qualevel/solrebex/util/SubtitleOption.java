package com.qualevel.solrebex.util;

/**
 * One caption choice of a video: a language, or off. Two options of the same type are equal, so an
 * option from one list finds its twin in another.
 */
public class SubtitleOption {

    /**
     * Each language carries the code of its sidecar file on the video host.
     */
    public enum SubtitleOptionType {
        OFF(""),
        CHINESE("TRD"),
        ENGLISH("GBR"),
        GERMAN("DEU"),
        SPANISH("ESP"),
        FRENCH("FRA"),
        ITALIAN("ITA"),
        JAPANESE("JAP");

        final String code;

        SubtitleOptionType(String code) {
            this.code = code;
        }
    }

    SubtitleOptionType type;

    public SubtitleOption(SubtitleOptionType type) {
        this.type = type;
    }

    /**
     * The option of a subtitle code such as "GBR", or null for a code no type has.
     */
    public static SubtitleOption fromCode(String code) {
        for (SubtitleOptionType type : SubtitleOptionType.values()) {
            if (type != SubtitleOptionType.OFF && type.code.equals(code)) {
                return new SubtitleOption(type);
            }
        }
        return null;
    }

    public SubtitleOptionType getType() {
        return type;
    }

    /**
     * The captions beside an HLS stream: ".../PRD0101.m3u8" gives ".../PRD0101-GBR.srt".
     */
    public String getSrtUrl(String videoUrl) {
        return videoUrl.replace(".m3u8", "-" + type.code + ".srt");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubtitleOption && ((SubtitleOption) o).type == type;
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }
}
