/*
 * Plays lullaby tracks through one MediaPlayer inside a service and mirrors the playback state
 * into a media session, a media-style notification and LiveData. Playback requests come from bound
 * clients, from notification PendingIntents through onStartCommand, and from media-session
 * callbacks. They all meet in playStream, pauseStream, resumeStream and stopStreaming, which move
 * a shared State through updateState. Each state change reaches an internal observer that queues
 * one main-thread notification rebuild, and that rebuild waits until the track's artwork bitmap is
 * cached. A sleep timer sets the player to loop, fades the volume over its last 30 seconds and
 * then stops playback.
 */
package com.evvano.lullabies.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.LruCache;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The service is its own prepared, error and completion listener. A track moves from playStream
 * through prepareAsync to onPrepared, or to onError on failure, and then on to onCompletion.
 */
public class StreamService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * PREPARING lasts from the start of playStream until onPrepared, onError or a stop. COMPLETED
     * is only posted when a track ends while someone is observing getState().
     */
    public enum State {PAUSED, STOPPED, PLAYING, PREPARING, COMPLETED}

    /**
     * Boolean extra set to true on every activity launch from the notification's content intent.
     */
    public static final String KEY_IS_FROM_NOTIFICATION = "isFromNotification";

    /**
     * Action strings route PendingIntents back into handleIntent. Each PendingIntent shares the
     * request code NOTIFY_ID, and the different action is what keeps them from replacing one
     * another.
     */
    public static final String ACTION_PLAY = "action_play";
    private static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_STOP = "action_stop";
    private static final String ACTION_SKIP_PREVIOUS = "action_skip_previous";
    private static final String ACTION_SKIP_NEXT = "action_skip_next";

    /**
     * Built once in onCreate and reused each time updateNotification rebuilds the action buttons.
     */
    private PendingIntent playIntent;
    private PendingIntent stopIntent;
    private PendingIntent pauseIntent;
    private PendingIntent skipPrevIntent;
    private PendingIntent skipNextIntent;

    /**
     * Local broadcast sent once per load attempt. Its boolean extra is true from onPrepared and
     * false when setDataSource throws or onError runs.
     */
    public static final String STREAM_DONE_LOADING_SUCCESS = "stream_done_loading_success";
    public static final String STREAM_DONE_LOADING_INTENT = "stream_done_loading_intent";

    /**
     * The update broadcast carries the remaining milliseconds, cast to int, once per timer tick.
     * The done broadcast is sent once when the timer finishes.
     */
    public static final String TIMER_UPDATE_INTENT = "timer_update_intent";
    public static final String TIMER_DONE_INTENT = "timer_done_intent";
    public static final String TIMER_UPDATE_VALUE = "timer_update_value";

    /**
     * Full volume. playStream and stopSleepTimer restore it after a sleep-timer fade.
     */
    private final float MAX_VOLUME = 1f;

    private static final String TAG = "StreamService";

    /**
     * Public state for clients. Its hasActiveObservers result decides in onCompletion whether the
     * service advances tracks itself.
     */
    private final MutableLiveData<State> state = new MutableLiveData<>();
    /**
     * Carries the same values as state, but the service observes only this one forever. Because of
     * that, state.hasActiveObservers counts only outside observers.
     */
    private final MutableLiveData<State> internalState = new MutableLiveData<>();
    private final MutableLiveData<Long> timerRemainingMillis = new MutableLiveData<>();

    private final IBinder streamBinder = new StreamBinder();
    private MediaSessionCompat mediaSession;
    private NotificationCompat.Builder mediaSessionNotificationBuilder;

    /**
     * Holds up to 8 artwork bitmaps keyed by track id, because LruCache counts each entry as size
     * 1 by default.
     */
    private final LruCache<Integer, Bitmap> notificationBitmapCache = new LruCache<>(8);
    /**
     * Picasso holds targets weakly, so artwork targets are held here until their load ends.
     */
    private final Set<Target> artworkTargets = new HashSet<>();
    private MediaPlayer player;
    private CountDownTimer countDownTimer;
    private LullabyTrack currentLullabyTrack;

    private LocalBroadcastManager broadcastManager;

    private static final int NOTIFY_ID = 1;

    private static final int MSG_START_OR_UPDATE_NOTIFICATION = 0;
    /**
     * Runs on the main looper with handleMessage as its callback, so every notification rebuild
     * happens on the main thread.
     */
    private final Handler notificationHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    /**
     * Local binding only: clients in the same process get the service instance directly.
     */
    public class StreamBinder extends Binder {
        public StreamService getService() {
            return StreamService.this;
        }
    }

    /**
     * Refreshes the notification on every posted state, whether or not any client is observing.
     */
    private final Observer<State> internalStateObserver = new Observer<State>() {
        @Override
        public void onChanged(State state) {
            postUpdateNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Each later intent copies the previous one and changes only the action, so all five
        // target this service.
        Intent intent = new Intent(getApplicationContext(), StreamService.class);
        intent.setAction(ACTION_PLAY);
        playIntent = PendingIntent.getService(getApplicationContext(), NOTIFY_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        intent = new Intent(intent).setAction(ACTION_STOP);
        stopIntent = PendingIntent.getService(getApplicationContext(), NOTIFY_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        intent = new Intent(intent).setAction(ACTION_PAUSE);
        pauseIntent = PendingIntent.getService(getApplicationContext(), NOTIFY_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        intent = new Intent(intent).setAction(ACTION_SKIP_PREVIOUS);
        skipPrevIntent = PendingIntent.getService(getApplicationContext(), NOTIFY_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        intent = new Intent(intent).setAction(ACTION_SKIP_NEXT);
        skipNextIntent = PendingIntent.getService(getApplicationContext(), NOTIFY_ID, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // Seeds both LiveData values. Until this value arrives, updateNotification returns early.
        updateState(State.STOPPED);
        Log.d(TAG, "onCreate: ");

        // One player lives for the whole life of the service. Each track is loaded with reset and
        // setDataSource rather than a new player.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // set player event listeners
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Media-button and session controls call the same methods as the notification actions.
        // With no current track, skipping starts track id 1.
        mediaSession = new MediaSessionCompat(this, "Lullabies");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                resumeStream();
            }

            @Override
            public void onPause() {
                pauseStream();
            }

            @Override
            public void onSkipToNext() {
                if (currentLullabyTrack != null) {
                    playStream(LullabyTrackList.getInstance().getNextTrack(currentLullabyTrack.getId()));
                } else {
                    playStream(LullabyTrackList.getInstance().getTrackById(1));
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (currentLullabyTrack != null) {
                    playStream(LullabyTrackList.getInstance().getPreviousTrack(currentLullabyTrack.getId()));
                } else {
                    playStream(LullabyTrackList.getInstance().getTrackById(1));
                }
            }
        });
        final String channelId = getPackageName() + ".playback";

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken());
        // Index 1 is the middle action, play or pause, because every action list is built in the
        // order previous, play or pause, next.
        mediaStyle.setShowActionsInCompactView(1);

        // Notification channels exist only from Android O. IMPORTANCE_LOW shows the playback
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Lullaby Playback", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Intent to open the app (selecting the notification).
        Intent notificationIntent = new Intent(this, findMainActivityClassOrThrow());
        // The activity class is found by reflection, and a RuntimeException is thrown if neither
        // candidate exists.
        notificationIntent.putExtra(KEY_IS_FROM_NOTIFICATION, true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Create initial notification.
        mediaSessionNotificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_music_note)
                .setStyle(mediaStyle)
                .setContentIntent(contentIntent)
                .setContentTitle(currentLullabyTrack != null ? currentLullabyTrack.getTitle() : getString(R.string.app_name))
                .addAction(R.drawable.ic_skip_previous, "Previous", skipPrevIntent)
                .addAction(R.drawable.ic_pause_notification, "Play", playIntent)
                .addAction(R.drawable.ic_skip_next, "Next", skipNextIntent);
        // Must come after the builder is assigned, since the observer's rebuild uses
        // mediaSessionNotificationBuilder.
        internalState.observeForever(internalStateObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return streamBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // A returning client brings the service back to the foreground. This runs only because
        // onUnbind returns true.
        toForeground();
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Is the intent a media button action? If not - treat it as an app action.
        if (MediaButtonReceiver.handleIntent(mediaSession, intent) == null) {
            // Reached only when MediaButtonReceiver returns null, which happens when the intent
            // carries no media-button key event.
            handleIntent(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // move the service out of foreground when no one is talking with it.
    private void toBackground() {
        stopForeground(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // isPlaying can throw IllegalStateException in some player states. Any exception counts as
        // not playing.
        boolean isPlaying;
        try {
            isPlaying = player.isPlaying();
        } catch (Exception e) {
            isPlaying = false;
        }
        if (isPlaying || State.PREPARING.equals(state.getValue())) {
            toForeground();
        }
        // Returning true asks the system to call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    // move to foreground to manage notification and let the service run forever
    private void toForeground() {
        Intent notificationIntent = new Intent(this, findMainActivityClassOrThrow());
        notificationIntent.putExtra(KEY_IS_FROM_NOTIFICATION, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        final String channelId = getPackageName() + ".playback";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Lullaby Playback", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Posts the builder's current contents as the foreground notification under NOTIFY_ID, the
        // same id updateNotification uses.
        startForeground(NOTIFY_ID, mediaSessionNotificationBuilder.build());
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            // A paused track resumes in place. Otherwise the current track restarts from the
            // beginning, or track id 1 starts if none has played.
            case ACTION_PLAY:
                if (State.PAUSED.equals(state.getValue())) {
                    resumeStream();
                } else if (currentLullabyTrack != null) {
                    playStream(currentLullabyTrack);
                } else {
                    playStream(LullabyTrackList.getInstance().getTrackById(1));
                }
                break;
            case ACTION_PAUSE:
                pauseStream();
                break;
            case ACTION_STOP:
                stopStreaming();
                break;
            case ACTION_SKIP_NEXT:
                if (currentLullabyTrack != null) {
                    playStream(LullabyTrackList.getInstance().getNextTrack(currentLullabyTrack.getId()));
                } else {
                    playStream(LullabyTrackList.getInstance().getTrackById(1));
                }
                break;
            case ACTION_SKIP_PREVIOUS:
                if (currentLullabyTrack != null) {
                    playStream(LullabyTrackList.getInstance().getPreviousTrack(currentLullabyTrack.getId()));
                } else {
                    playStream(LullabyTrackList.getInstance().getTrackById(1));
                }
                break;
        }
    }

    public LiveData<State> getState() {
        return state;
    }

    public LiveData<Long> getTimerRemainingMillis() {
        return timerRemainingMillis;
    }

    /**
     * Returns early once onDestroy has released the player and set it to null. A null track throws
     * inside the try, so it ends in a failure broadcast and STOPPED.
     */
    public void playStream(LullabyTrack lullabyTrack) {
        if (player == null) {
            return;
        }

        // Reset clears any previous track so setDataSource is allowed in every player state.
        player.reset();
        try {
            updateState(State.PREPARING);
            player.setDataSource(this, lullabyTrack.getUri());
            player.setLooping(false);
            player.setVolume(MAX_VOLUME, MAX_VOLUME);
            // Assigned only after the data source succeeds, so a failed load keeps the previous
            // track as current.
            currentLullabyTrack = lullabyTrack;
        } catch (Exception e) {
            Log.e(TAG, "playStream: ", e);
            notifyStreamLoaded(false);
            updateState(State.STOPPED);
            return;
        }
        // Completion arrives later in onPrepared or onError. Until then the state stays PREPARING.
        player.prepareAsync();

        mediaSession.setMetadata(
                new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, lullabyTrack.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, lullabyTrack.getArtist())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, lullabyTrack.getMainArtUri().toString())
                        .build()
        );

        postUpdateNotification();
        toForeground();
    }

    /**
     * Because updateState uses postValue, a pause called right after playStream can still read the
     * earlier state and do nothing.
     */
    public void pauseStream() {
        // we can pause only playing stream
        if (State.PLAYING.equals(state.getValue())) {
            player.pause();
            updateState(State.PAUSED);
            postUpdateNotification();
        }
    }

    /**
     * PREPARING, PLAYING and COMPLETED all fall through with no effect.
     */
    public void resumeStream() {
        // we can resume only if it was paused
        if (State.PAUSED.equals(state.getValue())) {
            player.start();
            updateState(State.PLAYING);
            postUpdateNotification();
        } else if (State.STOPPED.equals(state.getValue())) {
            // A stopped service restarts its last track from the beginning, or track id 1 if
            // nothing has played.
            playStream(this.currentLullabyTrack != null ? currentLullabyTrack : LullabyTrackList.getInstance().getTrackById(1));
        }
    }

    public void stopStreaming() {
        // stop is only valid on a started or paused player. A preparing player is reset, so
        // onPrepared never starts it. In other states only the notification is refreshed and the
        // service is stopped.
        if (State.PLAYING.equals(state.getValue()) || State.PAUSED.equals(state.getValue())) {
            player.stop();
            player.reset();
            updateState(State.STOPPED);
        } else if (State.PREPARING.equals(state.getValue())) {
            player.reset();
            updateState(State.STOPPED);
        }
        postUpdateNotification();
        // Stops the started service. Bound clients still keep it alive until they unbind.
        stopSelf();
    }

    public LullabyTrack getPlayingStream() {
        // Returns null while preparing, stopped or completed, so callers see a track only once it
        // is actually loaded.
        if (State.PLAYING.equals(state.getValue()) || State.PAUSED.equals(state.getValue())) {
            return currentLullabyTrack;
        }
        return null;
    }

    /**
     * Calling it again replaces the running timer. Zero cancels the timer and publishes 0 without
     * changing playback.
     */
    public void setSleepTimer(long millis) {
        Log.i(TAG, "setSleepTimer: setting sleep timer for " + millis + "ms");
        stopSleepTimer();

        if (millis == 0) {
            timerRemainingMillis.setValue(0L);
            return;
        }

        timerRemainingMillis.setValue(millis);

        // Looping makes the current track repeat until the timer ends, rather than advancing
        // through onCompletion.
        player.setLooping(true);
        // Ticks about once every 1000 ms. timerRemainingMillis is updated on each tick and on
        // finish.
        countDownTimer = new CountDownTimer(millis, 1000) {

            // 30 seconds = maximum time for player to fade out before sleep timer is done
            final long maxFadoutTime = TimeUnit.SECONDS.toMillis(30);

            public void onTick(long millisUntilFinished) {
                timerRemainingMillis.setValue(millisUntilFinished);
                Intent intent = new Intent(TIMER_UPDATE_INTENT);
                intent.putExtra(TIMER_UPDATE_VALUE, (int) millisUntilFinished);
                broadcastManager.sendBroadcast(intent);
                // The fade starts below 30000 ms. For example, 15500 ms left gives 15 seconds and
                // a volume of 15/30 = 0.5, and the last tick under 1000 ms gives 0.
                if (millisUntilFinished < maxFadoutTime) {
                    int seconds = (int) (millisUntilFinished / TimeUnit.SECONDS.toMillis(1));
                    lowerVolume(seconds);
                }
            }

            public void onFinish() {
                timerRemainingMillis.setValue(0L);
                // Stopping first means isPlaying is false in stopSleepTimer, so the faded volume
                // of a playing track is left as is. playStream restores full volume on the next
                // track.
                stopStreaming();
                stopSleepTimer();
                timerDoneBroadcast();
            }
        }.start();
    }

    private void lowerVolume(int seconds) {
        // Values follow the timer downward from about 29/30 toward 0. Any exception, including a
        // null player after onDestroy, is swallowed.
        float volume = seconds / 30f;
        try {
            player.setVolume(volume, volume);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancelling first keeps a pending tick from lowering the volume after it has been restored.
     */
    private void stopSleepTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        try {
            // Volume and looping are restored only on a playing or paused player. isPlaying throws
            // IllegalStateException in some states, which is ignored.
            if (player != null && (player.isPlaying() || State.PAUSED.equals(state.getValue()))) {
                player.setVolume(MAX_VOLUME, MAX_VOLUME);
                player.setLooping(false);

            }
        } catch (IllegalStateException ignored) {
        }
    }

    private void timerDoneBroadcast() {
        Log.i(TAG, "setSleepTimer: sleep timer is done, notifying bindings.");
        Intent intent = new Intent(TIMER_DONE_INTENT);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // a looping player (sleep timer running) does not complete the track
        if (!mp.isLooping()) {
            // if no one observes the state, continue with the next track
            if (state.hasActiveObservers()) {
                // An observing client gets COMPLETED and decides what plays next.
                updateState(State.COMPLETED);
            } else {
                // currentLullabyTrack is set, since a completion follows a successful
                // setDataSource in playStream.
                playStream(LullabyTrackList.getInstance().getNextTrack(currentLullabyTrack.getId()));
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError: " + what + ", " + extra);
        // Reset puts the player back in its idle state, so the next playStream can load a new
        // source.
        mp.reset();
        notifyStreamLoaded(false);
        updateState(State.STOPPED);
        // Returning true keeps MediaPlayer from also calling onCompletion, which would move on to
        // the next track.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Success is broadcast before start, and state becomes PLAYING only after start.
        notifyStreamLoaded(true);
        mp.start();
        updateState(State.PLAYING);
        postUpdateNotification();
    }

    private void notifyStreamLoaded(boolean success) {
        Intent intent = new Intent(STREAM_DONE_LOADING_INTENT);
        intent.putExtra(STREAM_DONE_LOADING_SUCCESS, success);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Order matters here: stopSleepTimer still needs a valid player to restore volume, and
        // release must come last.
        stopForeground(true);
        Log.d(TAG, "onDestroy: ");
        stopSleepTimer();
        mediaSession.release();
        player.release();
        // Setting player to null makes later playStream calls return early.
        player = null;
    }

    /**
     * Returns with no change until the track's artwork is cached. The load started here calls
     * postUpdateNotification again once it finishes.
     */
    public void updateNotification() {
        // Only update notification if it is initialized (Non-Null)
        if (internalState.getValue() == null) {
            return;
        }

        // Fall back to the first track when nothing has been played yet.
        LullabyTrack track = currentLullabyTrack != null
                ? currentLullabyTrack
                : LullabyTrackList.getInstance().getTrackById(1);

        int id = track.getId();
        Bitmap largeIconArtBitmap = getOrLoadTrackArtworkBitmap(id, true);
        if (largeIconArtBitmap == null) {
            return;
        }

        NotificationManager notificationManager = ContextCompat.getSystemService(this, NotificationManager.class);
        mediaSessionNotificationBuilder.setContentTitle(currentLullabyTrack != null ? currentLullabyTrack.getTitle() : getString(R.string.app_name))
                .setLargeIcon(largeIconArtBitmap);

        // Preloads neighbours without triggering a rebuild, so skipping finds their bitmaps
        // already cached.
        LullabyTrack next = LullabyTrackList.getInstance().getNextTrack(id);
        // load next art so we could show it on player skip next
        getOrLoadTrackArtworkBitmap(next.getId(), false);

        LullabyTrack prev = LullabyTrackList.getInstance().getPreviousTrack(id);
        // load previous art so we could show it on player skip previous
        getOrLoadTrackArtworkBitmap(prev.getId(), false);

        // Actions are rebuilt in the same order every time, keeping play or pause at compact-view
        // index 1.
        mediaSessionNotificationBuilder.clearActions();
        mediaSessionNotificationBuilder.addAction(R.drawable.ic_skip_previous, "Previous", skipPrevIntent);

        if (State.PLAYING.equals(internalState.getValue())) {
            mediaSessionNotificationBuilder.addAction(R.drawable.ic_pause_notification, "Pause", pauseIntent);

            // The session reports position 0 at speed 0. Only the playing or paused flag and the
            // allowed actions carry meaning.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
                    .build());

        } else {
            mediaSessionNotificationBuilder.addAction(R.drawable.ic_play_arrow, "Play", playIntent);

            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                    .build());
        }

        mediaSessionNotificationBuilder.addAction(R.drawable.ic_skip_next, "Next", skipNextIntent);

        // Do not send updates after stopped.
        if (!State.STOPPED.equals(internalState.getValue())) {
            notificationManager.notify(NOTIFY_ID, mediaSessionNotificationBuilder.build());
        }

    }

    /**
     * Tries the package's NewMainActivity first and falls back to MainActivity.
     */
    public Class<?> findMainActivityClassOrThrow() {
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(getPackageName() + ".NewMainActivity");
        } catch (ClassNotFoundException e) {
            try {
                activityClass = Class.forName(getPackageName() + ".MainActivity");
            } catch (ClassNotFoundException ex) {
                // The exception wraps only the second lookup's failure.
                throw new RuntimeException(ex);
            }
        }
        return activityClass;
    }

    /**
     * postValue delivers on the main thread later, and if several posts arrive before delivery,
     * observers see only the last value.
     */
    private void updateState(State state) {
        internalState.postValue(state);
        this.state.postValue(state);
    }

    /**
     * Returns the cached bitmap, or starts an asynchronous Picasso load and returns null. A
     * finished load stores the bitmap under the id. When the flag is set, it also queues a
     * notification rebuild.
     */
    private Bitmap getOrLoadTrackArtworkBitmap(int id, boolean forceUpdateAtLoadedNotification) {
        Bitmap bitmap = notificationBitmapCache.get(id);
        if (bitmap != null) {
            return bitmap;
        }

        LullabyTrack lullabyTrack = LullabyTrackList.getInstance().getTrackById(id);
        Uri uri = lullabyTrack.getSmallArtUri() != null
                ? lullabyTrack.getSmallArtUri()
                : lullabyTrack.getMainArtUri();

        // tag(this) groups every artwork request under this service in Picasso.
        Picasso.get().load(uri).tag(this).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                artworkTargets.remove(this);
                notificationBitmapCache.put(id, loadedBitmap);
                if (forceUpdateAtLoadedNotification) {
                    postUpdateNotification();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                artworkTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Called just before the load is submitted.
                artworkTargets.add(this);
            }
        });
        // Null tells updateNotification to wait for the load callback.
        return null;
    }

    /**
     * At most one rebuild message is pending at a time, so several state changes in a row produce
     * one rebuild.
     */
    private void postUpdateNotification() {
        if (!notificationHandler.hasMessages(MSG_START_OR_UPDATE_NOTIFICATION)) {
            notificationHandler.sendEmptyMessage(MSG_START_OR_UPDATE_NOTIFICATION);
        }
    }

    /**
     * Rebuilds the notification and then posts it again through startForeground. Returning true
     * marks the message as handled.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_START_OR_UPDATE_NOTIFICATION) {
            updateNotification();
            toForeground();
            return true;
        }
        return false;
    }
}
