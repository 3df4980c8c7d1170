/*
 * Holds one track's address, texts and kind, and answers what the player, cache and share code ask
 * of it: is it bundled, downloadable or shareable, and is it the same track as another. The kind
 * is a TrackType looked up by its lowercase name, and identity is the kind plus the URI, never the
 * texts.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is an asset file name inside the playlist folder, or the URL
 * of a remote file or a live stream; it also keys the track in the audio cache. Items travel in
 * intents and in the instance bundle, hence Parcelable.
 */
public final class AudioItem implements Parcelable {

    /**
     * The kinds named in the track type arrays. Only assets are local; a live stream has no fixed
     * file.
     */
    public enum TrackType {
        /**
         * The lowercase strings are what fromName matches; the constant names are what the parcel
         * carries.
         */
        ASSET("asset"),
        REMOTE("remote"),
        LIVE("live");

        private final String typeName;

        TrackType(String typeName) {
            this.typeName = typeName;
        }

        public boolean isLocal() {
            return this == ASSET;
        }

        public boolean isLiveStream() {
            return this == LIVE;
        }

        /**
         * Throws IllegalArgumentException for a name that is none of the three.
         */
        public static TrackType fromName(String name) {
            // A linear, case-sensitive match: "remote" gives REMOTE, while "Remote" or null falls
            // through to the exception.
            for (TrackType type : values()) {
                if (type.typeName.equals(name)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown track type: " + name);
        }

        public String getName() {
            return typeName;
        }
    }

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;

    public AudioItem(String uri, String title, String description, TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }

    static AudioItem createEmpty() {
        // A placeholder with empty texts and URI, typed ASSET so isAsset is true for it.
        return new AudioItem("", "", "", TrackType.ASSET);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    /**
     * Tracks built from the resource arrays carry no artist, album or year; the track info dialog
     * reads those from the file itself.
     */
    public String getArtist() {
        return null;
    }

    public String getAlbum() {
        return null;
    }

    public String getYear() {
        return null;
    }

    public boolean isAsset() {
        return trackType.isLocal();
    }

    /**
     * Only a remote file can be copied into the audio cache.
     */
    public boolean isDownloadable() {
        return trackType == TrackType.REMOTE;
    }

    /**
     * An asset name means nothing outside the app, so only remote addresses are shared.
     */
    public boolean shouldShareUri() {
        return !trackType.isLocal();
    }

    public boolean isSameAs(AudioItem other) {
        // Titles and descriptions are ignored: the same URL under two titles counts as one track,
        // while the same URI as ASSET and as REMOTE does not.
        return other != null && trackType == other.trackType && uri.equals(other.uri);
    }

    /**
     * Null-safe isSameAs: two nulls match.
     */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        // The constant name, for example "REMOTE", is written rather than the lowercase type name,
        // which is why CREATOR reads it back with valueOf and not fromName.
        dest.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            // The three string reads must follow the write order uri, title, description; Java
            // evaluates arguments left to right, so each lands in the matching parameter.
            return new AudioItem(source.readString(), source.readString(), source.readString(),
                    TrackType.valueOf(source.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
