/*
 * Holds the player screen's state as LiveData. Track, light and timer values are seeded from
 * PreferenceRepository on creation and written back on each change; playback state is not stored.
 * Track ids wrap within 1..15 whenever they are set or skipped. Two one-shot events, track
 * selected and stop if playing, carry requests to NewMainActivity, which observes them.
 */
package com.evvano.lullabies2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evvano.lullabies2.util.SingleLiveEvent;

public class PlayerViewModel extends AndroidViewModel {

    public PlayerViewModel(Application application) {
        super(application);
        // The cast requires the Application to be a LullabiesApp.
        this.preferences = ((LullabiesApp) application).getPreferenceRepository();
        currentTrackId.setValue(preferences.getLatestTrackId());
        // The LiveData holds true for light on, while the stored flag is its inverse, "light off".
        lightToggle.setValue(!preferences.isLightOff());
        // Holds 0 when no duration was ever stored.
        timerDuration.setValue(preferences.getTimerDuration());
    }

    public enum PlayerState {
        PLAYING, STOPPED, END_OF_TRACK
    }

    private final PreferenceRepository preferences;

    private final MutableLiveData<Integer> currentTrackId = new MutableLiveData<>();
    private final MutableLiveData<PlayerState> playerState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> lightToggle = new MutableLiveData<>();
    private final MutableLiveData<Long> timerDuration = new MutableLiveData<>();

    private final SingleLiveEvent<Integer> trackSelectedEvent = new SingleLiveEvent<>();

    private final SingleLiveEvent<Void> stopIfPlayingEvent = new SingleLiveEvent<>();

    public void setCurrentTrackId(int newTrackId) {
        // Wraps around the track range 1..15
        if (newTrackId < 1) {
            // Example: skipping down from 1 gives 0, which wraps to 15; skipping up from 15 gives
            // 16, which wraps to 1.
            newTrackId = 15;
        } else if (newTrackId > 15) {
            newTrackId = 1;
        }
        // setValue, so that getValue right after this call, as in skipTrack, returns the new id.
        currentTrackId.setValue(newTrackId);
        preferences.persistLatestTrackId(newTrackId);
    }

    public void skipTrack(boolean up) {
        if (currentTrackId.getValue() == null) return;

        setCurrentTrackId(currentTrackId.getValue() + (up ? 1 : -1));
    }

    public LiveData<Integer> getCurrentTrackId() {
        return currentTrackId;
    }

    public LiveData<PlayerState> getPlayerState() {
        return playerState;
    }

    public LiveData<Boolean> getLightToggle() {
        return lightToggle;
    }

    public LiveData<Long> getTimerDuration() {
        return timerDuration;
    }

    public void setTimerDuration(long durationMillis) {
        // Any explicit set makes isFirstTimerEmission report false from then on.
        isFirstTimerEmission = false;
        timerDuration.setValue(durationMillis);
        preferences.persistTimerDuration(durationMillis);
    }

    /**
     * Example with totalAmount 15: track 7 gives {6, 8}, track 15 gives {14, 1}, and track 1 gives
     * {15, 2}.
     */
    public int[] getAdjacentTrackIds(int trackNumber, int totalAmount) {
        int previousTrack;
        int nextTrack;

        // A trackNumber below 1 is handled like the last track, and one above totalAmount like the
        // first; for example, 0 with 15 tracks gives {14, 1}.
        if (trackNumber < 1 || trackNumber == totalAmount) {
            previousTrack = totalAmount - 1;
            nextTrack = 1;
        } else if (trackNumber == 1 || trackNumber > totalAmount) {
            previousTrack = totalAmount;
            nextTrack = 2;
        } else {
            previousTrack = trackNumber - 1;
            nextTrack = trackNumber + 1;
        }

        return new int[]{previousTrack, nextTrack};
    }

    public void togglePlayback() {
        // A null state counts as not playing, so the first toggle sets PLAYING.
        if (PlayerState.PLAYING.equals(playerState.getValue())) {
            playerState.setValue(PlayerState.STOPPED);
        } else {
            playerState.setValue(PlayerState.PLAYING);
        }
    }

    public void toggleLight() {
        // A null value counts as off, so the first toggle turns the light on, and the stored flag
        // becomes false.
        boolean setTo = !(lightToggle.getValue() != null && lightToggle.getValue());
        lightToggle.setValue(setTo);
        preferences.persistLightOff(!setTo);
    }

    /**
     * True until setTimerDuration is called on this instance; a newly created ViewModel starts out
     * true again.
     */
    private boolean isFirstTimerEmission = true;

    public boolean isFirstTimerEmission() {
        return isFirstTimerEmission;
    }

    public void fireTrackSelectedEvent(Integer newValue) {
        trackSelectedEvent.setValue(newValue);
    }

    public MutableLiveData<Integer> getTrackSelectedEvent() {
        return trackSelectedEvent;
    }

    public void fireStopIfPlayingEvent() {
        stopIfPlayingEvent.call();
    }

    public LiveData<Void> getStopIfPlayingEvent() {
        return stopIfPlayingEvent;
    }
}
