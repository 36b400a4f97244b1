/*
 * Drives MainActivity under Robolectric by clicking its views, then checks the shown title, the
 * background bitmap and the StreamService state. Each test starts the service with AppHost.start,
 * launches the activity, and stores both in the fields that the private helpers read, so those
 * helpers work only after a test has assigned them. click performs a click and then idles. pick
 * opens the drawer and taps a playlist row. The assert helpers poll through AppHost.idleUntil
 * because image loading and playback state change after the click returns.
 */
package com.evvano.lullabies2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvano.lullabies.core.StreamService;
import com.evvano.lullabies2.screen.TimePickerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigned only in playsAndBrowsesTracks, the one test that calls assertPlaying, which reads
     * it.
     */
    private StreamService service;
    /**
     * Activity under test; every helper except settle and listIn looks its views up here.
     */
    private MainActivity a;

    /** Title and background per track, drawer playlist, play toggle, next/previous wrap, light toggle. */
    @Test
    public void playsAndBrowsesTracks() {
        service = AppHost.start();
        a = AppHost.launch(MainActivity.class, null).get();
        // The title is checked by prefix, so later checks pass only the number, such as "15. ".
        assertShows("1. Hush, Little Star", "image1");
        TextView light = a.findViewById(R.id.buttonLightToggle);
        assertEquals("Light off", light.getText().toString());

        // Previous from track 1 wraps to the last of the 15 tracks, and next from 15 wraps back to
        // 1.
        click(R.id.previous);
        assertShows("15. ", "image15");
        click(R.id.next);
        assertShows("1. ", "image1");

        // Picking while stopped only changes the shown track; the service stays STOPPED until play
        // is clicked.
        pick(5);
        assertShows("5. ", "image5");
        assertEquals(StreamService.State.STOPPED, service.getState().getValue());
        click(R.id.play);
        assertPlaying(5);
        // A pick while playing switches playback straight to the picked track.
        pick(7);
        assertPlaying(7);
        click(R.id.next);
        assertPlaying(8);
        assertShows("8. ", "image8");
        // Play toggles, so a second click stops playback.
        click(R.id.play);
        assertTrue(AppHost.idleUntil(() -> service.getState().getValue() == StreamService.State.STOPPED));

        // With the light on, the background becomes the night image while track 8 stays shown.
        click(R.id.buttonLightToggle);
        assertEquals("Light on", light.getText().toString());
        assertShows("8. ", "background_night");
    }

    /** The timer picker tints the timer button while a timer is set; the settings popup's rate, share and feedback, double back to exit. */
    @Test
    public void timerSettingsAndBack() {
        AppHost.start();
        a = AppHost.launch(MainActivity.class, null).get();
        TextView timer = a.findViewById(R.id.buttonTimer);
        assertNotNull(timer.getCompoundDrawablesRelative()[0]);
        // Two rounds: 1 minute sets a timer and tints the button with the accent color, then 0
        // minutes clears it and turns it white. The main looper clock is moved one second before
        // each click.
        for (int minutes = 1; minutes >= 0; minutes--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(R.id.buttonTimer);
            TimePickerDialogFragment picker = (TimePickerDialogFragment) a.getSupportFragmentManager()
                    .findFragmentByTag(TimePickerDialogFragment.TAG);
            AppHost.pickTime(picker, picker.requireView().findViewById(R.id.recyclerMins), "currentM", minutes);
            picker.requireView().findViewById(R.id.buttonOk).performClick();
            AppHost.idle();
            assertEquals(a.getColor(minutes > 0 ? R.color.colorAccent : R.color.colorWhite), timer.getCurrentTextColor());
        }

        // Expected action and data URI for the three popup entries in menu order; share carries no
        // data URI.
        String[][] items = {{Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.evvano.lullabies2"},
                {Intent.ACTION_SEND, null}, {Intent.ACTION_SENDTO, "mailto:feedback@lullabies.example.com"}};
        for (int i = 0; i < items.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(R.id.settings);
            // The popup is its own window and the activity gives no handle to it, so the newest
            // window view is read from WindowManagerGlobal by reflection and searched for its
            // ListView.
            List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
            ListView menu = listIn(windows.get(windows.size() - 1));
            assertEquals(3, menu.getCount());
            menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            AppHost.idle();
            // getNextStartedActivity consumes the intent, so each round sees only the one its own
            // click started.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(items[i][0], intent.getAction());
            assertEquals(items[i][1], intent.getDataString());
        }

        // The first back only shows a toast.
        a.onBackPressed();
        assertEquals("Tap back again to exit", ShadowToast.getTextOfLatestToast());
        // 2.1 s after the first press the second does not exit, so the exit window is shorter than
        // that, and this press starts a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // 1.9 s after the previous press, inside the window, the third press finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * The background is matched on the shadow bitmap description, and \b keeps "image1" from
     * matching a description naming image15.
     */
    private void assertShows(String title, String background) {
        String shownTitle = ((TextView) a.findViewById(R.id.title)).getText().toString();
        assertTrue(shownTitle, shownTitle.startsWith(title));
        ImageView image = a.findViewById(R.id.image);
        assertTrue(background, AppHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription()
                        .matches("^Bitmap for resource:[^/]*/" + background + "\\b.*")));
    }

    /**
     * Playback starts after the click returns, so this polls for PLAYING with the stream id equal
     * to track.
     */
    private void assertPlaying(int track) {
        assertTrue(AppHost.idleUntil(() -> service.getState().getValue() == StreamService.State.PLAYING
                && service.getPlayingStream().getId() == track));
    }

    /**
     * Track is 1-based, so track 5 is adapter position 4. The drawer must open with 15 entries and
     * then close after the tap.
     */
    private void pick(int track) {
        click(R.id.list);
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        RecyclerView list = a.findViewById(R.id.recyclerPlaylist);
        assertTrue(settle(drawer, true));
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(track - 1);
        AppHost.idle();
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, which is why
        // the scroll and idle come first.
        list.findViewHolderForAdapterPosition(track - 1).itemView.performClick();
        assertTrue(settle(drawer, false));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped through computeScroll, as a draw would. */
    private static boolean settle(DrawerLayout drawer, boolean open) {
        return AppHost.idleUntil(() -> {
            drawer.computeScroll();
            // Opening waits for a fully open drawer; closing waits until no part of it is visible,
            // not merely until it is no longer open.
            return open ? drawer.isDrawerOpen(GravityCompat.START) : !drawer.isDrawerVisible(GravityCompat.START);
        });
    }

    /**
     * Follows the first child down from the window root until it reaches a ListView; a leaf that
     * is not a ListView fails the ViewGroup cast.
     */
    private static ListView listIn(View view) {
        return view instanceof ListView ? (ListView) view : listIn(((ViewGroup) view).getChildAt(0));
    }

    /**
     * Idles so work posted by the click runs before the caller asserts.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }
}
