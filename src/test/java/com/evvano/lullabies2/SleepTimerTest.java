/*
 * Robolectric tests of the sleep timer. Before each test the stream service and main activity are
 * started and play is clicked. The tests then set the timer through the time picker dialog or
 * straight on the service, and move the main looper's clock in whole seconds to check the
 * countdown text, the fade volume and the stop. The service, controller, activity and decor view
 * are shared fields rebuilt for each test. Several steps reach private fields by name through
 * reflection ("player", "currentM", "currentH"), so renaming those fields breaks the tests.
 */
package com.evvano.lullabies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.TimePickerDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private StreamService service;
    private ActivityController<NewMainActivity> controller;
    private NewMainActivity a;
    private View screen;

    @Before
    public void setUp() {
        service = AppHost.start();
        controller = AppHost.launch(NewMainActivity.class, null);
        a = controller.get();
        screen = a.getWindow().getDecorView();
        // Runs before every test, so each test begins after this click.
        click(screen, R.id.buttonPlay);
    }

    /** 0 h 2 min counts down on the player, fades the volume over the last 30 s and stops playback at 0. */
    @Test
    public void timerCountsDownFadesAndStops() {
        click(screen, R.id.buttonPlayPause);
        // idleUntil gives false if PLAYING never arrives, and the assertion then fails here rather
        // than later at the first timer check.
        assertTrue(AppHost.idleUntil(() -> StreamService.State.PLAYING == service.getState().getValue()));
        TimePickerDialogFragment d = openPicker();
        RecyclerView hours = d.requireView().findViewById(R.id.recyclerHours);
        RecyclerView mins = d.requireView().findViewById(R.id.recyclerMins);
        // The picker offers hours 0 to 23 and minutes 0 to 59, and rows show two-digit text such
        // as "00".
        assertEquals(24, hours.getAdapter().getItemCount());
        assertEquals(60, mins.getAdapter().getItemCount());
        assertEquals("00", row(hours, 0));
        assertEquals("23", row(hours, 23));
        assertEquals("59", row(mins, 59));
        // Sets the dialog's minute selection, held in its currentM field, to 2, so OK starts a 0 h
        // 2 min timer.
        AppHost.pickTime(d, mins, "currentM", 2);
        d.requireView().findViewById(R.id.buttonOk).performClick();

        TextView timer = a.findViewById(R.id.textTimer);
        assertEquals("00:02:00", timer.getText().toString());
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player"));
        AppHost.idle();
        // The displayed time drops from 00:02:00 to 00:01:59 once the pending tick has run.
        assertEquals("00:01:59", timer.getText().toString());
        // 119 - 89 leaves 30 s, the fade's start, so the volume must still be exactly 1.
        advance(89);
        assertEquals("00:00:30", timer.getText().toString());
        assertEquals(1f, player.getLeftVolume(), 0f);
        advance(15);
        assertEquals("00:00:15", timer.getText().toString());
        // 15 s into a 30 s fade leaves half volume, 0.5 within 0.01.
        assertEquals(0.5f, player.getLeftVolume(), 0.01f);
        // 15 s remained, so 16 s passes zero by one second and playback must be stopped.
        advance(16);
        assertEquals(StreamService.State.STOPPED, service.getState().getValue());
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(0L, (long) service.getTimerRemainingMillis().getValue());
        // Reaching zero clears the duration held in the view model as well as the service's
        // remaining time.
        assertEquals(0L, (long) viewModel(a).getTimerDuration().getValue());
    }

    /** A timer cancelled while paused leaves full volume and no loop, and one ends with its service. */
    @Test
    public void timerEndsOnCancelWhilePausedAndWithService() {
        click(screen, R.id.buttonPlayPause);
        assertTrue(AppHost.idleUntil(() -> StreamService.State.PLAYING == service.getState().getValue()));
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        service.setSleepTimer(60_000);
        // 60 - 45 leaves 15 s, inside the fade window, and the player loops while the timer runs.
        advance(45);
        assertTrue(player.isLooping());
        service.pauseStream();
        AppHost.idle();
        // Cancelling while paused must still undo the loop and the half-done fade, which resume
        // checks next.
        service.setSleepTimer(0);
        service.resumeStream();
        assertFalse(player.isLooping());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        service.setSleepTimer(60_000);
        service.onDestroy();
        // No assertion follows, so this part passes only if ticks due after onDestroy raise no
        // exception.
        advance(61);
    }

    /** Cancel keeps the chosen duration, and a restarted app reads it back. */
    @Test
    public void cancelKeepsDurationAcrossRestart() {
        TimePickerDialogFragment d = openPicker();
        AppHost.pickTime(d, d.requireView().findViewById(R.id.recyclerMins), "currentM", 5);
        click(d.requireView(), R.id.buttonOk);
        // 5 min is 5 × 60 × 1000 = 300_000 ms.
        assertEquals(300_000L, (long) viewModel(a).getTimerDuration().getValue());
        d = openPicker();
        AppHost.pickTime(d, d.requireView().findViewById(R.id.recyclerHours), "currentH", 1);
        click(d.requireView(), R.id.buttonCancel);
        assertNull(AppHost.find(a, TimePickerDialogFragment.class));
        // Choosing 1 h and then Cancel must leave the earlier 5 min in place.
        assertEquals(300_000L, (long) viewModel(a).getTimerDuration().getValue());

        controller.pause().stop().destroy();
        NewMainActivity b = AppHost.launch(NewMainActivity.class, null).get();
        // b is a new activity with its own ViewModel store, so the 300_000 must come back from
        // storage rather than from memory.
        assertEquals(300_000L, (long) viewModel(b).getTimerDuration().getValue());
    }

    private TimePickerDialogFragment openPicker() {
        click(screen, R.id.buttonTimer);
        return AppHost.find(a, TimePickerDialogFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a fresh holder of view type 0 reads any position, such as 59, even
        // when that row is not laid out. The cast assumes each row's item view is a TextView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    private static void advance(int seconds) {
        // idleFor moves Robolectric's clock forward and runs every main-thread task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.idle();
    }

    private static PlayerViewModel viewModel(NewMainActivity activity) {
        // Gives the activity-scoped instance, the same one the activity's own code uses.
        return new ViewModelProvider(activity).get(PlayerViewModel.class);
    }
}
