/*
 * Checks StreamService playback driven from NewMainActivity, from the notification's actions and
 * from the service alone. setUp starts the service before each test and keeps it in the field that
 * the helpers read. State is read from the service's LiveData. Notification actions fire by
 * passing the intent saved in their PendingIntent to onStartCommand, and the notification with id
 * 1 is read from the shadow NotificationManager. Waits that depend on preparation or on a track
 * ending go through AppHost.idleUntil.
 */
package com.evvano.lullabies2;

import static com.evvano.lullabies.core.StreamService.State.PAUSED;
import static com.evvano.lullabies.core.StreamService.State.PLAYING;
import static com.evvano.lullabies.core.StreamService.State.PREPARING;
import static com.evvano.lullabies.core.StreamService.State.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.evvano.lullabies.core.LullabyTrackList;
import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.PlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private StreamService service;

    @Before
    public void setUp() {
        service = AppHost.start();
    }

    /** Track 3 plays with a notification whose actions pause, resume and stop it and whose tap opens the player. */
    @Test
    public void serviceActionsAndNotification() {
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        // After one idle the service is still PREPARING; PLAYING is seen later, when the
        // notification's middle action turns to Pause.
        a.setToPlaying(3);
        AppHost.idle();
        assertEquals(PREPARING, service.getState().getValue());
        assertTrue(AppHost.idleUntil(() -> "Pause".equals(action(1).title.toString())));
        assertEquals(PLAYING, service.getState().getValue());
        assertEquals(3, service.getPlayingStream().getId());
        // Actions run previous, play/pause, next, so index 1 is the toggle throughout.
        assertEquals("Previous", action(0).title.toString());
        assertEquals("Next", action(2).title.toString());

        // The pause shows in the state at once, but the notification title changes later and is
        // polled.
        send(action(1).actionIntent);
        assertEquals(PAUSED, service.getState().getValue());
        assertTrue(AppHost.idleUntil(() -> "Play".equals(action(1).title.toString())));
        send(action(1).actionIntent);
        assertEquals(PLAYING, service.getState().getValue());
        assertEquals(3, service.getPlayingStream().getId());
        // Stop goes straight to onStartCommand with ACTION_STOP; the service must reach STOPPED
        // and stop itself.
        service.onStartCommand(new Intent(a, StreamService.class).setAction(StreamService.ACTION_STOP), 0, 3);
        AppHost.idle();
        assertEquals(STOPPED, service.getState().getValue());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The notification's content intent, relaunched, must open on the player screen.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        NewMainActivity b = AppHost.launch(NewMainActivity.class, open).get();
        assertTrue(AppHost.content(b) instanceof PlayerFragment);
    }

    /** At a track's end the watching player moves on (10 to 1); with no screen the service does (1 to 2). */
    @Test
    public void trackEndAdvances() {
        ActivityController<NewMainActivity> c = AppHost.launch(NewMainActivity.class, null);
        NewMainActivity a = c.get();
        // Play opens the player screen, so the player is showing when track 10 ends.
        click(a, R.id.buttonPlay);
        a.setToPlaying(10);
        // The first wait sees track 10 start; the second sees the advance wrap to track 1, which
        // the player title also shows.
        assertTrue(AppHost.idleUntil(() -> playing() == 10));
        assertTrue(AppHost.idleUntil(() -> playing() == 1));
        assertEquals("1. Hush, Little Star", title(a));
        // Pausing and stopping the activity removes the screen, so the next advance, 1 to 2, comes
        // from the service alone.
        c.pause().stop();
        assertTrue(AppHost.idleUntil(() -> playing() == 2));
    }

    /** A track that fails to prepare stays stopped with no screen, and a stop while preparing holds. */
    @Test
    public void failedOrStoppedPreparationStaysStopped() {
        // No activity exists yet; the service is asked for track 3 directly.
        service.playStream(LullabyTrackList.getInstance().getTrackById(3));
        AppHost.idle();
        assertEquals(PREPARING, service.getState().getValue());
        // Fires the error listener on the MediaPlayer held in the service's "player" field, read
        // by reflection.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player")).invokeErrorListener(1, 0);
        assertTrue(AppHost.idleUntil(() -> STOPPED == service.getState().getValue()));
        // The extra idle checks that nothing posted after the error restarts playback.
        AppHost.idle();
        assertEquals(STOPPED, service.getState().getValue());

        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        a.setToPlaying(4);
        AppHost.idle();
        assertEquals(PREPARING, service.getState().getValue());
        // A stop that arrives while still PREPARING must hold; the two idles let any pending
        // preparation work run before the check.
        service.onStartCommand(new Intent(a, StreamService.class).setAction(StreamService.ACTION_STOP), 0, 4);
        AppHost.idle();
        AppHost.idle();
        assertEquals(STOPPED, service.getState().getValue());
    }

    /** Play/stop and next/previous on the player, wrapping over 1-10, and 1-15 with premium. */
    @Test
    public void playerButtons() throws Exception {
        // Without premium the player wraps over tracks 1-10: previous from 1 shows 10, and next
        // from 10 plays 1.
        NewMainActivity a = AppHost.launch(NewMainActivity.class, null).get();
        click(a, R.id.buttonPlay);
        click(a, R.id.buttonPrevTrack);
        assertEquals("10. Dreams of Clouds", title(a));
        // Changing track while stopped does not start playback.
        assertEquals(STOPPED, service.getState().getValue());
        click(a, R.id.buttonPlayPause);
        assertTrue(AppHost.idleUntil(() -> playing() == 10));
        click(a, R.id.buttonNextTrack);
        assertTrue(AppHost.idleUntil(() -> playing() == 1));
        // On a playing track this button stops playback rather than pausing it.
        click(a, R.id.buttonPlayPause);
        assertEquals(STOPPED, service.getState().getValue());

        // Hands the billing holder a purchase whose JSON names the premium product id, as if the
        // billing library had reported it.
        new ViewModelProvider(a).get(BillingStateHolder.class).onPurchasesUpdated(List.of(new Purchase(
                "{\"productIds\":[\"" + BillingStateHolder.SKU_PREMIUM + "\"],\"purchaseState\":1}", "")));
        AppHost.idle();
        // With premium the range is 1-15, so previous from 1 shows 15 and next wraps back to 1,
        // still stopped.
        click(a, R.id.buttonPrevTrack);
        assertEquals("15. Goodnight, Sun", title(a));
        click(a, R.id.buttonNextTrack);
        assertEquals("1. Hush, Little Star", title(a));
        assertEquals(STOPPED, service.getState().getValue());
    }

    /**
     * Gives 0 when nothing plays, so the polls compare ids without a null check.
     */
    private int playing() {
        return service.getPlayingStream() == null ? 0 : service.getPlayingStream().getId();
    }

    private static void click(NewMainActivity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    private static String title(NewMainActivity a) {
        return ((TextView) a.findViewById(R.id.textTrackTitle)).getText().toString();
    }

    private Notification notification() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private Notification.Action action(int i) {
        return notification().actions[i];
    }

    /**
     * Delivers a notification action as the system would, by passing the PendingIntent's saved
     * intent to onStartCommand, then idles so the change is applied.
     */
    private void send(PendingIntent pendingIntent) {
        service.onStartCommand(shadowOf(pendingIntent).getSavedIntent(), 0, 2);
        AppHost.idle();
    }
}
