package com.evvano.lullabies.core;

import android.net.Uri;

/**
 * One lullaby: its sound, its art and the words shown for it.
 */
public class LullabyTrack {
    private final int id;
    private final String title;
    private final String artist;
    private final Uri uri;
    private final Uri mainArtUri;
    private final Uri smallArtUri;

    public LullabyTrack(int id, String title, String artist, Uri uri, Uri mainArtUri, Uri smallArtUri) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.uri = uri;
        this.mainArtUri = mainArtUri;
        this.smallArtUri = smallArtUri;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The sound.
     */
    public Uri getUri() {
        return uri;
    }

    public Uri getMainArtUri() {
        return mainArtUri;
    }

    /**
     * May be null; the main art stands in for it then.
     */
    public Uri getSmallArtUri() {
        return smallArtUri;
    }
}
