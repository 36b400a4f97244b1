package com.evvano.lullabies.core;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's tracks, ids 1 to 15. Track N plays raw resource sound<N> and shows drawable image<N>
 * of the app. Skipping wraps over the free tracks 1 to 10 until premium is enabled, then over all.
 */
public class LullabyTrackList {
    private static final int FREE_TRACK_COUNT = 10;

    private static LullabyTrackList instance;

    private final List<LullabyTrack> tracks = new ArrayList<>();
    private boolean premiumEnabled;

    private LullabyTrackList(Context context, String[] titles, String artist) {
        String packageName = context.getPackageName();
        for (int id = 1; id <= titles.length; id++) {
            tracks.add(new LullabyTrack(id, titles[id - 1], artist,
                    resourceUri(context, packageName, "raw", "sound" + id),
                    resourceUri(context, packageName, "drawable", "image" + id),
                    null));
        }
    }

    /**
     * Builds the list from the app's package and resources; called once at app start.
     */
    public static void init(Context context, String[] titles, String artist) {
        instance = new LullabyTrackList(context, titles, artist);
    }

    public static LullabyTrackList getInstance() {
        return instance;
    }

    private static Uri resourceUri(Context context, String packageName, String type, String name) {
        int resId = context.getResources().getIdentifier(name, type, packageName);
        return Uri.parse(String.format(Locale.US, "android.resource://%s/%s/%d", packageName, type, resId));
    }

    public LullabyTrack getTrackById(int id) {
        return tracks.get(id - 1);
    }

    public LullabyTrack getNextTrack(int id) {
        return getTrackById(id >= lastTrackId() ? 1 : id + 1);
    }

    public LullabyTrack getPreviousTrack(int id) {
        return getTrackById(id <= 1 || id > lastTrackId() ? lastTrackId() : id - 1);
    }

    public void setPremiumEnabled(boolean premiumEnabled) {
        this.premiumEnabled = premiumEnabled;
    }

    private int lastTrackId() {
        return premiumEnabled ? tracks.size() : Math.min(FREE_TRACK_COUNT, tracks.size());
    }
}
