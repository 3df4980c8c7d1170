/*
 * An immutable triple of tag values, built from a prepared MediaMetadataRetriever or directly.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.media.MediaMetadataRetriever;

/**
 * Artist, album and year of an audio file. Absent values are "".
 */
final class TrackInfo {

    private final String artist;

    private final String album;

    private final String year;

    TrackInfo(String artist, String album, String year) {
        // Nulls become "", so callers can show the values without checking them.
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /**
     * Reads the three values from a retriever whose data source is already set.
     */
    static TrackInfo from(MediaMetadataRetriever retriever) {
        // extractMetadata returns null for a missing tag, and the constructor maps that null to
        // "". The year is kept as the raw text the file holds.
        return new TrackInfo(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
