/*
 * An immutable holder of the seven values in a SHOUTcast /7.html reply. parse pulls the body text
 * out with a regex and splits it into at most seven comma fields, returning null on any malformed
 * input. The constructor never stores a null song, and the getters return the stored values
 * unchanged.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Status of a SHOUTcast v1 server as given by its /7.html page. empty() is the one shared
 * instance meaning "no stream data"; callers compare it by reference.
 */
final class StreamMetadata {

    /**
     * All counts are zero and the song is empty. Because callers compare by reference, a parsed
     * reply with identical values still does not count as empty().
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    /**
     * The lazy .*? stops at the first </body>. DOTALL lets the body span several lines, and
     * CASE_INSENSITIVE accepts <BODY>.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final int currentListeners;

    private final int status;

    private final int peakListeners;

    private final int maxListeners;

    private final int uniqueListeners;

    private final int bitrate;

    private final String currentSong;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String currentSong) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null song is stored as "", so getCurrentSong never returns null.
        this.currentSong = currentSong != null ? currentSong : "";
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Parses a /7.html page. The text inside body is "currentListeners,status,peak,max,unique,
     * bitrate,song"; the song may itself hold commas. Returns null when there is no body, fewer
     * than seven fields or a number that does not parse.
     */
    static StreamMetadata parse(String html) {
        // html must not be null, because Pattern.matcher throws NullPointerException for a null
        // input.
        Matcher matcher = BODY.matcher(html);
        if (!matcher.find()) {
            return null;
        }
        // The limit of 7 keeps commas inside the song. For example, "5,1,9,100,7,128,Artist,
        // Title" gives six numbers and the song "Artist, Title".
        String[] fields = matcher.group(1).trim().split(",", 7);
        // A short reply such as "5,1,9" gives three fields and is rejected.
        if (fields.length < 7) {
            return null;
        }
        try {
            // Each number is trimmed, so spaces around the commas are accepted. A value too large
            // for int also throws NumberFormatException and yields null.
            return new StreamMetadata(
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()),
                    fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getCurrentSong() {
        return currentSong;
    }
}
