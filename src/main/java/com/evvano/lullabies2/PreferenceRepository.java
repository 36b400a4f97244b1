/*
 * Wraps a SharedPreferences instance with typed getters and persisters for the player settings, a
 * track-list selection counter, and whether the user pressed rate. Writes use apply, so they go to
 * disk asynchronously while reads right after already see the new in-memory value. When nothing is
 * stored, the defaults are light on, timer 0 ms, track 1, count 0 and rate not pressed.
 */
package com.evvano.lullabies2;

import android.content.SharedPreferences;

public class PreferenceRepository {
    private static final String KEY_TIMER_DURATION_MS = "timerDurationMillis";
    private static final String KEY_LATEST_TRACK_ID = "latestTrackId";
    private static final String KEY_IS_LIGHT_OFF = "isLightOff";
    private static final String KEY_SELECTION_COUNT = "tracklistSelectionCount";
    private static final String KEY_USER_PRESSED_RATE = "userPressedRate";

    private final SharedPreferences preferences;

    public PreferenceRepository(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isLightOff() {
        return preferences.getBoolean(KEY_IS_LIGHT_OFF, false);
    }

    public void persistLightOff(boolean isLightOff) {
        preferences.edit().putBoolean(KEY_IS_LIGHT_OFF, isLightOff).apply();
    }

    public long getTimerDuration() {
        return preferences.getLong(KEY_TIMER_DURATION_MS, 0L);
    }

    public void persistTimerDuration(long millis) {
        preferences.edit().putLong(KEY_TIMER_DURATION_MS, millis).apply();
    }

    public int getLatestTrackId() {
        return preferences.getInt(KEY_LATEST_TRACK_ID, 1);
    }

    public void persistLatestTrackId(int trackId) {
        preferences.edit().putInt(KEY_LATEST_TRACK_ID, trackId).apply();
    }

    public int getSelectionCount() {
        return preferences.getInt(KEY_SELECTION_COUNT, 0);
    }

    private static final int MAX_SELECTIONS = 4;

    // Returns true and resets the counter once it has reached MAX_SELECTIONS
    public boolean incrementSelectionCount() {
        SharedPreferences.Editor editor = preferences.edit();
        int selectionCount = getSelectionCount();
        // With MAX_SELECTIONS at 4, calls store 1, 2, 3 and 4 and return false; the fifth call
        // resets to 0 and returns true. True therefore comes on every fifth call.
        if (selectionCount >= MAX_SELECTIONS) {
            editor.putInt(KEY_SELECTION_COUNT, 0).apply();
            return true;
        } else {
            editor.putInt(KEY_SELECTION_COUNT, ++selectionCount).apply();
            return false;
        }
    }

    public void persistUserPressedRate() {
        // There is only a setter to true; nothing here clears the flag.
        preferences.edit().putBoolean(KEY_USER_PRESSED_RATE, true).apply();
    }

    public boolean getUserPressedRate() {
        return preferences.getBoolean(KEY_USER_PRESSED_RATE, false);
    }
}
